/*
 * One log record: identifiers, bin and pack, quantity change, operator, warehouse and timestamps.
 * The fields are public, and the only logic picks the action text to display.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog.model;

import com.tortarel.JustErp.common.util.StringUtil;

public class LogItem {
    public int autoid;
    public int coId;// 公司id
    public String traceId;// 订单外部号
    public String id1;// 主键
    public String id2;// 关联主键
    public String packId;// 箱号（如有）
    public String skuId;
    public String bin;// 储位
    /**
     * The change amount is an int, while the before and after quantities are kept as strings.
     */
    public int qty;// 变更数量
    public String oldQty;
    public String afterQty;
    public String type;//类型
    public String typeDescription;//类型描述  目前实际上是 操作动作
    public String qtyType;// 数量类型
    public String ioId;// 入库聚合单号
    public String isWork;// 是否出库
    public String pbId;
    public String pbDate;
    public String s1;
    public String s2;
    public String remark;
    public String waveId;//波次号
    public String subType;// 子类型
    public int creator;// 操作人
    public String userName;// 操作人名称
    public int ownerCoId;// 关联ownerCoId
    public String description;// 描述
    public String created;// 发生时间
    public String whId;//仓库ID
    public String wmsCoId;
    public String extendFlag;
    public String workLog;
    public String expireDate;
    public String creatorName;


    /**
     * Prefers typeDescription and falls back to type when the description is empty, so a record
     * with only type "X" shows "X".
     */
    public String getAction() {
        return StringUtil.isEmpty(typeDescription)
                ? type
                : typeDescription;
    }
}
