package com.tortarel.JustErp.app.wms.erp.common.model;

/**
 * One SKU row offered by the SKU chooser (ErpSkuInfoActivity). Callers hand the rows over as a
 * JSON array, so the getters and setters name the JSON keys.
 */
public class SkuInfoItem {
    private String skuId;
    private String iid;
    private String name;
    private String propertiesValue;
    private String pic;
    private String qty;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPropertiesValue() {
        return propertiesValue;
    }

    public void setPropertiesValue(String propertiesValue) {
        this.propertiesValue = propertiesValue;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }
}
