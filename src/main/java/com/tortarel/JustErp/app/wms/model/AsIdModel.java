/*
 * Plain getter and setter bean carrying identifiers, shop id and name, an int code, SKU lists, box
 * id lists and a long co_id. Every field is private and reached only through its paired accessor.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.List;

public class AsIdModel {

    private String as_id;
    private String outer_as_id;
    private String shop_id;
    private String shop_name;
    private int code;
    /**
     * Typed as Object, so it holds whatever shape it was given and callers must cast it.
     */
    private Object as_list;
    private List<String> skus;
    private List<String> box_ids;
    /**
     * Kept separate from box_ids, so the two lists can be held and compared independently.
     */
    private List<String> scaned_box_ids;
    /**
     * A long, unlike the int co_id fields in other models in this package.
     */
    private long co_id;

    public String getAs_id() {
        return as_id;
    }

    public void setAs_id(String as_id) {
        this.as_id = as_id;
    }

    public String getOuter_as_id() {
        return outer_as_id;
    }

    public void setOuter_as_id(String outer_as_id) {
        this.outer_as_id = outer_as_id;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getAs_list() {
        return as_list;
    }

    public void setAs_list(Object as_list) {
        this.as_list = as_list;
    }

    public List<String> getSkus() {
        return skus;
    }

    public void setSkus(List<String> skus) {
        this.skus = skus;
    }

    public List<String> getBox_ids() {
        return box_ids;
    }

    public void setBox_ids(List<String> box_ids) {
        this.box_ids = box_ids;
    }

    public List<String> getScaned_box_ids() {
        return scaned_box_ids;
    }

    public void setScaned_box_ids(List<String> scaned_box_ids) {
        this.scaned_box_ids = scaned_box_ids;
    }

    public long getCo_id() {
        return co_id;
    }

    public void setCo_id(long co_id) {
        this.co_id = co_id;
    }
}
