/*
 * Holds one detail row in private fields behind get/set pairs; each getter returns its field
 * unchanged and each setter assigns without checks. Many fields are typed Object, so whatever a
 * deserializer stores there comes back unconverted, and callers must check its type before use.
 * Numbers are spread over int, long, double and String. The int fields default to 0 and the Object
 * and String fields to null, so an unset int cannot be told apart from a real zero.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import java.util.List;

public class StorageDetailBean {

    /**
     * An int here, while StorageBean keeps io_id as a String, so moving a value between them needs
     * parsing.
     */
    private int io_id;
    private String o_id;
    private String presend_status;
    private String io_date;
    /**
     * Typed Object, so getF_status may return a value of any type, or null when never set.
     */
    private Object f_status;
    /**
     * A long, the only 64-bit integer field here, so it can hold values above Integer.MAX_VALUE
     * (2147483647), which the int fields cannot.
     */
    private long ioi_id;
    private Object pic;
    private int co_id;
    private String sku_id;
    /**
     * An int, so it holds whole quantities only and reads 0 when never set.
     */
    private int qty;
    private Object pack_id;
    private String name;
    private String created;
    private String modified;
    private int qty_type;
    /**
     * A String, while cost_amount is a double, so the two cannot be compared without parsing.
     */
    private String cost_price;
    /**
     * sale_price and sale_amount are ints, so they hold whole numbers only, unlike the double
     * cost_amount.
     */
    private int sale_price;
    private double cost_amount;
    private int sale_amount;
    private Object pay_amount;
    private Object unit;
    private Object remark;
    private Object r_qty;
    private String properties_value;
    private Object sale_base_price;
    private Object skus_del;
    private String i_id;
    private Object is_gift;
    private Object batch_id;
    private Object il_id;
    private Object raw_so_id;
    private Object oi_id;
    private Object invoiced_qty_del;
    private Object combine_sku_id;
    private Object produced_date;
    private Object processing_charges;
    private Object entry_amount;
    private Object volume;
    private String supplier_i_id;
    private String supplier_sku_id;
    private int free_amount; //名义数量
    /**
     * taxAfterPrice and taxAfterAmount are Strings, unlike the numeric cost_amount and
     * sale_amount.
     */
    private String taxAfterPrice;
    private String taxAfterAmount;
    /**
     * Set by no constructor, so it stays false until setAffirm is called.
     */
    private boolean isAffirm;
    /**
     * Holds a list reference; nothing here copies it.
     */
    private List<Integer> ts;
    /**
     * Named isAffirm rather than getIsAffirm, the usual boolean accessor form, and paired with
     * setAffirm.
     */
    public boolean isAffirm() {
        return isAffirm;
    }

    /**
     * Assigns the flag directly; no other field changes with it.
     */
    public void setAffirm(boolean affirm) {
        isAffirm = affirm;
    }

    public int getIo_id() {
        return io_id;
    }

    public void setIo_id(int io_id) {
        this.io_id = io_id;
    }

    public String getO_id() {
        return o_id;
    }

    public void setO_id(String o_id) {
        this.o_id = o_id;
    }

    public String getPresend_status() {
        return presend_status;
    }

    public void setPresend_status(String presend_status) {
        this.presend_status = presend_status;
    }

    public String getIo_date() {
        return io_date;
    }

    public void setIo_date(String io_date) {
        this.io_date = io_date;
    }

    /**
     * Returns the raw Object, so callers must cast it to the type they expect.
     */
    public Object getF_status() {
        return f_status;
    }

    public void setF_status(Object f_status) {
        this.f_status = f_status;
    }

    /**
     * Returns a long; narrowing it to int loses values above 2147483647.
     */
    public long getIoi_id() {
        return ioi_id;
    }

    public void setIoi_id(long ioi_id) {
        this.ioi_id = ioi_id;
    }

    /**
     * Returns the raw Object, which may be null or any type stored by whoever filled the bean.
     */
    public Object getPic() {
        return pic;
    }

    public void setPic(Object pic) {
        this.pic = pic;
    }

    public int getCo_id() {
        return co_id;
    }

    public void setCo_id(int co_id) {
        this.co_id = co_id;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    /**
     * Returns 0 both for a stored zero and for a bean whose qty was never set.
     */
    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public Object getPack_id() {
        return pack_id;
    }

    public void setPack_id(Object pack_id) {
        this.pack_id = pack_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getQty_type() {
        return qty_type;
    }

    public void setQty_type(int qty_type) {
        this.qty_type = qty_type;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public int getSale_price() {
        return sale_price;
    }

    /**
     * Takes an int, so a fractional price must be rounded or truncated by the caller before it is
     * set.
     */
    public void setSale_price(int sale_price) {
        this.sale_price = sale_price;
    }

    public double getCost_amount() {
        return cost_amount;
    }

    /**
     * The only double setter, so the cost amount can keep fractional parts that the int sale
     * fields cannot.
     */
    public void setCost_amount(double cost_amount) {
        this.cost_amount = cost_amount;
    }

    public int getSale_amount() {
        return sale_amount;
    }

    public void setSale_amount(int sale_amount) {
        this.sale_amount = sale_amount;
    }

    public Object getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(Object pay_amount) {
        this.pay_amount = pay_amount;
    }

    public Object getUnit() {
        return unit;
    }

    public void setUnit(Object unit) {
        this.unit = unit;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    public Object getR_qty() {
        return r_qty;
    }

    public void setR_qty(Object r_qty) {
        this.r_qty = r_qty;
    }

    public String getProperties_value() {
        return properties_value;
    }

    public void setProperties_value(String properties_value) {
        this.properties_value = properties_value;
    }

    public Object getSale_base_price() {
        return sale_base_price;
    }

    public void setSale_base_price(Object sale_base_price) {
        this.sale_base_price = sale_base_price;
    }

    public Object getSkus_del() {
        return skus_del;
    }

    public void setSkus_del(Object skus_del) {
        this.skus_del = skus_del;
    }

    public String getI_id() {
        return i_id;
    }

    public void setI_id(String i_id) {
        this.i_id = i_id;
    }

    public Object getIs_gift() {
        return is_gift;
    }

    public void setIs_gift(Object is_gift) {
        this.is_gift = is_gift;
    }

    public Object getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(Object batch_id) {
        this.batch_id = batch_id;
    }

    public Object getIl_id() {
        return il_id;
    }

    public void setIl_id(Object il_id) {
        this.il_id = il_id;
    }

    public Object getRaw_so_id() {
        return raw_so_id;
    }

    public void setRaw_so_id(Object raw_so_id) {
        this.raw_so_id = raw_so_id;
    }

    public Object getOi_id() {
        return oi_id;
    }

    public void setOi_id(Object oi_id) {
        this.oi_id = oi_id;
    }

    public Object getInvoiced_qty_del() {
        return invoiced_qty_del;
    }

    public void setInvoiced_qty_del(Object invoiced_qty_del) {
        this.invoiced_qty_del = invoiced_qty_del;
    }

    public Object getCombine_sku_id() {
        return combine_sku_id;
    }

    public void setCombine_sku_id(Object combine_sku_id) {
        this.combine_sku_id = combine_sku_id;
    }

    public Object getProduced_date() {
        return produced_date;
    }

    public void setProduced_date(Object produced_date) {
        this.produced_date = produced_date;
    }

    public Object getProcessing_charges() {
        return processing_charges;
    }

    public void setProcessing_charges(Object processing_charges) {
        this.processing_charges = processing_charges;
    }

    public Object getEntry_amount() {
        return entry_amount;
    }

    public void setEntry_amount(Object entry_amount) {
        this.entry_amount = entry_amount;
    }

    public Object getVolume() {
        return volume;
    }

    public void setVolume(Object volume) {
        this.volume = volume;
    }

    public String getSupplier_i_id() {
        return supplier_i_id;
    }

    public void setSupplier_i_id(String supplier_i_id) {
        this.supplier_i_id = supplier_i_id;
    }

    public String getSupplier_sku_id() {
        return supplier_sku_id;
    }

    public void setSupplier_sku_id(String supplier_sku_id) {
        this.supplier_sku_id = supplier_sku_id;
    }

    /**
     * Returns an int that defaults to 0 when never set.
     */
    public int getFree_amount() {
        return free_amount;
    }

    public void setFree_amount(int free_amount) {
        this.free_amount = free_amount;
    }

    public String getTaxAfterPrice() {
        return taxAfterPrice;
    }

    public void setTaxAfterPrice(String taxAfterPrice) {
        this.taxAfterPrice = taxAfterPrice;
    }

    public String getTaxAfterAmount() {
        return taxAfterAmount;
    }

    public void setTaxAfterAmount(String taxAfterAmount) {
        this.taxAfterAmount = taxAfterAmount;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean.
     */
    public List<Integer> getTs() {
        return ts;
    }

    /**
     * Stores the given reference without copying, so later changes to that list show through
     * getTs.
     */
    public void setTs(List<Integer> ts) {
        this.ts = ts;
    }
}
