/*
 * Describes one SKU line as it moves through a warehouse step: display data, several separate
 * counts, a bin and box reference, a check flag, and a list of serial numbers. Plain getters and
 * setters cover each field. The serial list is created on first use by addSkusn, which drops empty
 * values and duplicates. Counts are ints and stock is text, and nothing in the class keeps the
 * counts consistent with one another.
 */
package com.tortarel.JustErp.app.wms.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is a String, int, boolean or List<String>, and the ArrayList that addSkusn creates
 * is serializable. A list passed to setSkusns must be serializable too, or serializing the object
 * fails.
 */
public class SkuItemModel implements Serializable {


    private String sku_id;
    /**
     * qty, register_qty and r_qty are separate counts, and no method here relates or caps one
     * against another.
     */
    private int qty;
    private String i_id;
    private int register_qty;
    private String name;//商品名称
    private String pic;
    private String properties_value;
    /**
     * False by default.
     */
    private boolean ischeck;
    /**
     * Held as text, so callers must parse it before doing arithmetic.
     */
    private String stock;//库存
    private int r_qty;

    /**
     * 普通货位id，唯一标识
     */
    private String bins;
    /**
     * 是否强制加
     */
    private boolean isOther;
    /**
     * 箱id
     */
    private String box_id;

    /**
     * Null until addSkusn or setSkusns runs, so getSkusns can return null.
     */
    private List<String> skusns;

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getRegister_qty() {
        return register_qty;
    }

    public void setRegister_qty(int register_qty) {
        this.register_qty = register_qty;
    }

    public int getR_qty() {
        return r_qty;
    }

    public void setR_qty(int r_qty) {
        this.r_qty = r_qty;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProperties_value() {
        return properties_value;
    }

    public void setProperties_value(String properties_value) {
        this.properties_value = properties_value;
    }

    public String getI_id() {
        return i_id;
    }

    public void setI_id(String i_id) {
        this.i_id = i_id;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public List<String> getSkusns() {
        return skusns;
    }

    public void setSkusns(List<String> skusns) {
        this.skusns = skusns;
    }

    /**
     * Adds a serial only if it is non-empty and not already present. The match is case-sensitive
     * String equality, so adding "A1", "A1" and then "a1" leaves ["A1", "a1"].
     */
    public void addSkusn(String skusn){
        if(StringUtil.isEmpty(skusn)){
            return;
        }
        // Lazily creates the list, so the first accepted serial never fails on a null list.
        if(skusns==null){
            skusns=new ArrayList<>();
        }
        // contains is a linear scan, so adding n serials one by one costs on the order of n
        // squared comparisons.
        if(!skusns.contains(skusn)){
            skusns.add(skusn);
        }
    }

    public String getBins() {
        return bins;
    }

    public void setBins(String bins) {
        this.bins = bins;
    }

    /**
     * These accessors are named for a bean property "other", not "isOther", which matters to any
     * mapper that binds by getter and setter names.
     */
    public boolean isOther() {
        return isOther;
    }

    public void setOther(boolean other) {
        isOther = other;
    }

    public String getBox_id() {
        return box_id;
    }

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }
}
