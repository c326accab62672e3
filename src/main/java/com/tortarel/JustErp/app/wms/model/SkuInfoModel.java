/*
 * Holds one SKU's catalogue record: identifiers, naming, category and brand text, supplier,
 * prices, weight, status flags and audit fields. Each of the 31 fields is private and has a
 * matching getter and setter pair, with no validation or derived values. The accessor names keep
 * the snake_case of the fields, so a bean-based JSON mapper sees property names equal to the field
 * names, such as "sku_id" through setSku_id. Nothing here links one field to another.
 */
package com.tortarel.JustErp.app.wms.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Extending fastjson's JSON class gives each instance toJSONString, and toString delegates to it,
 * so printing or logging an instance yields its JSON text rather than an identity string.
 */
public class SkuInfoModel extends JSON {
    /**
     * Numeric fields default to 0 when never set, so a missing value cannot be told apart from a
     * real zero.
     */
    private int autoid;
    private String brand;
    private int c_id;
    private String category;
    private int co_id;
    /**
     * Prices and weight are plain ints, so they hold whole numbers only; any fractional amount has
     * to be scaled by whoever fills them.
     */
    private int cost_price;
    /**
     * Kept as raw text with no parsing or format check, so ordering or comparing these timestamps
     * here is purely textual.
     */
    private String created;
    private int creator;
    /**
     * Flags such as enabled, is_area_sale and is_tm_direct are ints rather than booleans, so any
     * value other than the expected codes is stored unchanged.
     */
    private int enabled;
    private String i_id;
    private int is_area_sale;
    private int is_tm_direct;
    private String item_type;
    private int list_status;
    private String modified;
    private int modifier;
    private String name;
    private String pic;
    private String properties_id;
    private String properties_value;
    private int sale_price;
    /**
     * String fields stay null until set, and their getters return null rather than an empty
     * string.
     */
    private String sku_code;
    private String sku_id;
    private String sku_type;
    private int stock_disabled;
    private int stock_status;
    private String supplier_i_id;
    private int supplier_id;
    private String supplier_name;
    /**
     * Null until setTs is called.
     */
    private List<Integer> ts;
    private int weight;

    public String getSku_code() {
        return sku_code;
    }

    public void setSku_code(String sku_code) {
        this.sku_code = sku_code;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public void setSupplier_name(String supplier_name) {
        this.supplier_name = supplier_name;
    }

    public int getStock_status() {
        return stock_status;
    }

    public void setStock_status(int stock_status) {
        this.stock_status = stock_status;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getCost_price() {
        return cost_price;
    }

    public void setCost_price(int cost_price) {
        this.cost_price = cost_price;
    }

    public String getProperties_id() {
        return properties_id;
    }

    public void setProperties_id(String properties_id) {
        this.properties_id = properties_id;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public int getC_id() {
        return c_id;
    }

    public void setC_id(int c_id) {
        this.c_id = c_id;
    }

    public int getIs_area_sale() {
        return is_area_sale;
    }

    public void setIs_area_sale(int is_area_sale) {
        this.is_area_sale = is_area_sale;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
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

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getAutoid() {
        return autoid;
    }

    public void setAutoid(int autoid) {
        this.autoid = autoid;
    }

    public int getIs_tm_direct() {
        return is_tm_direct;
    }

    public void setIs_tm_direct(int is_tm_direct) {
        this.is_tm_direct = is_tm_direct;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getI_id() {
        return i_id;
    }

    public void setI_id(String i_id) {
        this.i_id = i_id;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getSku_type() {
        return sku_type;
    }

    public void setSku_type(String sku_type) {
        this.sku_type = sku_type;
    }

    public int getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getSupplier_i_id() {
        return supplier_i_id;
    }

    public void setSupplier_i_id(String supplier_i_id) {
        this.supplier_i_id = supplier_i_id;
    }

    public int getList_status() {
        return list_status;
    }

    public void setList_status(int list_status) {
        this.list_status = list_status;
    }

    public int getStock_disabled() {
        return stock_disabled;
    }

    public void setStock_disabled(int stock_disabled) {
        this.stock_disabled = stock_disabled;
    }

    public String getSku_id() {
        return sku_id;
    }

    public void setSku_id(String sku_id) {
        this.sku_id = sku_id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getSale_price() {
        return sale_price;
    }

    public void setSale_price(int sale_price) {
        this.sale_price = sale_price;
    }

    public int getCo_id() {
        return co_id;
    }

    public void setCo_id(int co_id) {
        this.co_id = co_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Returns the held list itself, not a copy, so changes made through the result show up in this
     * object.
     */
    public List<Integer> getTs() {
        return ts;
    }

    /**
     * Stores the caller's reference as is; null is accepted.
     */
    public void setTs(List<Integer> ts) {
        this.ts = ts;
    }
}
