/*
 * Single-SKU shelving request covering bin, quantity, batch, dates and supplier. It also carries
 * fields for queuing the request offline and tracking its upload result, including a per-instance
 * id, a status code and an error message.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;

public class OnShelvesReqBean implements Serializable {
    public String fromCoId; //公司的id LoadSkuBin 请求回来的FromCoId
    public String partnerBId;  //供应商j_id
    public String defaultPackType;
    public String remark;
    public String lwhId; //仓的id
    public String fromPackId;//包装策略id，后台返回
    public String skuId;
    public String skuSn;
    public String bin;//库位
    public int supplierId; //供应商id
    public BigDecimal qty;
    public String expirationDate;
    public String producedDate;
    public String batchId;
    public boolean isCombine;//是否合箱;
    public boolean isInit;
    public boolean IsMatchDefaultPackProducedBatch; //是否匹配小包装，默认包装唯一性，默认false
    //离线入库参数
    public String localUuid = UUID.randomUUID().toString();//离线id
    public boolean isOffline;
    /**
     * The codes are the same as the constants in OfflineConstant, so compare against those names
     * rather than raw numbers.
     */
    public int localStatus = 0;//0:离线等待中，1:离线上传中，2:离线入库成功,-1:离线上传失败,3:离线入库不知道结果的异常，需要配合localErrorMsg明确提示
    public int hasProduce; //0：待排产，1：完成排产 适用于离线创建任务
    public int localSubPackQty;//大包装时候的比例
    public String packSkuSn; //大包装时候用到的skuSn
    public String localErrorMsg; //离线错误码，出现需要明确提示

    public int step;

    public boolean IsCheckProducedBatch = true; //是否需要判断唯一性和生产日期时间戳
    public boolean isBindSkuBin; //是否绑定记忆库位
}
