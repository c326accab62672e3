/*
 * Child row (item type 1) under an ExpressPackage. It holds one SKU line with its serial numbers,
 * quantities, order links and scan-time fields. Two rows are equal when sku_id and o_id match, and
 * ExpressPackage.addItem relies on this to skip duplicates. isSkuSn reports whether a scanned id
 * differs from this row's sku_id.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ExpressSku implements MultiItemEntity {
    public boolean hasAsId;
    public long o_id;
    public String type = "";
    public String sku_id;
    public String i_id;
    public boolean is_sku_sn;
    public boolean is_sku_sn_intemp;
    public boolean is_sku_sn_indb;
    /**
     * Starts empty, so addSkuSns can be called straight away. Duplicates are skipped there.
     */
    public List<String> skusns = new ArrayList<>();
    public String combine_sku_id;
    public String status = "";
    public String name;
    public String sku_name;
    public String properties_value;
    public long qty;
    public String spec;
    public float weight;
    public String pic;
    public String supplier_name;
    public String produced_date;
    public String so_id;
    public String as_id;
    public int asi_id;
    public String expiration_date;
    public int register_qty;
    /**
     * A boxed Boolean, so it can be null as well as true or false. Unboxing it while null throws.
     */
    public Boolean is_gift;
    public String batch_id;
    public String amount;
    public long defective_qty;

    public int enabled;
    public String pic_big;
    /**
     * Points back to the owning package. Nothing in this class sets it.
     */
    public ExpressPackage expressPackage;
    public String bins;
    public String order_remark;
    public String shop_name;
    public String shop_sku_id;
    public String scan_sku_id;
    public int stock;
    public int r_qty;
    public int outer_oi_id;
    // ErpAfterScanActivity's scan and save fields
    public long id1;
    private String quesiton_type;
    private String changeScanSkuId;
    private String changePropertiesValue;

    public String getSku_id() { return sku_id; }
    public String getScan_sku_id() { return scan_sku_id; }
    public String getI_id() { return i_id; }
    public String getName() { return name; }
    public String getSpec() { return spec; }
    public String getPic() { return pic; }
    public String getBins() { return bins; }
    public long getId1() { return id1; }
    public long getQty() { return qty; }
    public void setQty(long qty) { this.qty = qty; }
    public String getQuesiton_type() { return quesiton_type; }
    public void setQuesiton_type(String quesiton_type) { this.quesiton_type = quesiton_type; }
    public String getChangeScanSkuId() { return changeScanSkuId; }
    public void setChangeScanSkuId(String changeScanSkuId) { this.changeScanSkuId = changeScanSkuId; }
    public String getChangePropertiesValue() { return changePropertiesValue; }
    public void setChangePropertiesValue(String changePropertiesValue) { this.changePropertiesValue = changePropertiesValue; }

    /**
     * Returns false only when skuId equals sku_id ignoring case. For example, with sku_id "A1",
     * isSkuSn("a1") is false and isSkuSn("B2") is true. A null sku_id also gives true, while a
     * null skuId throws.
     */
    public boolean isSkuSn(String skuId) {
        if (skuId.equalsIgnoreCase(sku_id)) {
            return false;
        }
        return true;
    }

    public void addSkuSns(String skuSn) {
        if (!skusns.contains(skuSn)) {
            skusns.add(skuSn);
        }
    }

    /**
     * Compares sku_id with equals, so a null sku_id on this object throws, and o_id by value. A
     * non-ExpressSku argument falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExpressSku) {
            ExpressSku sku = (ExpressSku) obj;
            return this.sku_id.equals(sku.sku_id) && this.o_id == sku.o_id;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // For example, sku_id "A1", is_sku_sn true, serials [sn1] and o_id 5 print as
        // "<A1/true[sn1]/5>".
        return "<" + sku_id + "/" + is_sku_sn + skusns + "/" + o_id + ">";
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {

    }

    @Override
    public int getItemType() {
        return 1;
    }
}
