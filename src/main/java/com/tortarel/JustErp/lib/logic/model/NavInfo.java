package com.tortarel.JustErp.lib.logic.model;

import com.alibaba.fastjson.JSONObject;

/**
 * A row or tile of the menu lists and simple pick lists (WMS home menus, settings lists, choice
 * lists): text and value, the href it opens, and its display flags.
 */
public class NavInfo {

    /** shown text */
    private String text;
    /** what the tile opens: a menu code, a type id or a key */
    private String href;
    /** value shown or returned with the text */
    private String value;
    /** url from the server menu */
    private String url;
    /** may be opened under a proxy login */
    private boolean proxy;
    /** has a sub-menu (the children are in jsonObj "items") */
    private boolean nav;
    /** the menu entry this tile was built from */
    private JSONObject jsonObj;
    /** href of the parent menu */
    private String parentHref;
    /** badge count (0 = no badge) */
    private int count;
    /** a separator row instead of an item */
    private boolean spt;
    private boolean selected;
    /** background colour, e.g. "#ff8800" */
    private String bgColor;
    /** a read-only information row */
    private boolean info;
    /** last row of its group */
    private boolean last;
    /** SKU whose picture the row shows */
    private String skuId;
    private String status;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    public boolean isNav() {
        return nav;
    }

    public void setNav(boolean nav) {
        this.nav = nav;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }

    public String getParentHref() {
        return parentHref;
    }

    public void setParentHref(String parentHref) {
        this.parentHref = parentHref;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSpt() {
        return spt;
    }

    public void setSpt(boolean spt) {
        this.spt = spt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isInfo() {
        return info;
    }

    public void setInfo(boolean info) {
        this.info = info;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
