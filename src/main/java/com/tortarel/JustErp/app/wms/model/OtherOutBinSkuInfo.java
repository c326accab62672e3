/*
 * Describes one SKU in one bin as a plain bean with private fields and matching getters and
 * setters. It holds the quantity, SKU id, serial numbers, bin, name, properties text, batch,
 * production and expiration dates, and a picture. No field has an initializer, so every getter
 * returns null until its setter has been called. The accessors only read and assign, with no
 * checks or conversions, so callers must handle null or empty values themselves.
 */
package com.tortarel.JustErp.app.wms.model;

import java.math.BigDecimal;
import java.util.List;

public class OtherOutBinSkuInfo {
    /**
     * The quantity is a BigDecimal, so fractional amounts are kept exactly, and it is null rather
     * than zero when never set.
     */
    private BigDecimal qty;
    private String sku_id;
    private List<String> skusns;
    private String bin;
    private String name;
    private String propertiesValue;
    private String iId;
    private String batch_id;
    private String produced_date;
    private String expiration_date;
    private String pic;

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference show up in
     * this object.
     */
    public List<String> getSkusns() {
        return skusns;
    }

    /**
     * Stores the caller's list reference as it is, without copying it, so later changes by the
     * caller are seen here too.
     */
    public void setSkusns(List<String> skusns) {
        this.skusns = skusns;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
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

    /**
     * The accessor names use a lowercase i after get and set, matching the field iId rather than
     * the usual bean naming pattern.
     */
    public String getiId() {
        return iId;
    }

    public void setiId(String iId) {
        this.iId = iId;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getProduced_date() {
        return produced_date;
    }

    public void setProduced_date(String produced_date) {
        this.produced_date = produced_date;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
