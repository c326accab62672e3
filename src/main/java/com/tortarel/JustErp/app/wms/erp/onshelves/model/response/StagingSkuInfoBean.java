/*
 * Staging-area stock for one SKU. It holds product details, quantity, supplier, sub-packs and a
 * serial-number flag. A BinInfo adds the recommended bin and per-bin stock rows.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

//查询暂存区库存
public class StagingSkuInfoBean implements Serializable {
    public String iId;
    public String skuId;
    public String skuCode;
    public String name;
    public String pic;
    public String propertiesValue;
    public List<String> Labels;
    public String other1;
    public List<String> otherCode;
    public float weight;
    public BigDecimal qty; //暂存区库存
    /**
     * Despite the plural name this holds a single BinInfo, and that object's items list carries
     * the per-bin rows.
     */
    public BinInfo binInfos; //暂存区库位信息
    public int supplierId;
    public String supplierName;
    public List<SubPack> skuPacks;
    public boolean IsSerialNumber; //是否要序列号 true 需要输入序列号 false 表示不用输入 。


    /**
     * Has the same three fields as DynamicBinDataRespBean.Sku.SubPack but is a separate class.
     */
    public static class SubPack {
        public String subPackId;
        public String subPackUnit;
        public int subPackQty;
    }

    public static class BinInfo {
        public String recommendBin;//推荐库位
        public boolean isBindBin;//是否绑定库位
        public List<Item> items;
    }

    public static class Item {
        public int whId;//库位id
        public String bin;//库位
        public String binType;//库位类型
        public BigDecimal qty;//实际库存
        public BigDecimal stockOutQty;//预计出库库存
        public BigDecimal freezeQty;//冻结库存
    }
}
