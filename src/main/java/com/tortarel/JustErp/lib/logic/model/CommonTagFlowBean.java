/*
 * Display item for a tag flow: name, optional sub-name, image, checked state, optional suffix icon
 * and an attached object. The fluent methods set a field and return this for chaining. equals
 * compares only mName and tag, so items that differ only in checked state or subName are equal.
 */
package com.tortarel.JustErp.lib.logic.model;

import android.text.TextUtils;

public class CommonTagFlowBean{

    public String mName;
    public String subName;
    public String imageUrl;
    public boolean isChecked;
    public boolean isShowSuffix;
    /**
     * tag区分
     */
    public String tag;
    public String localPingYin;
    public String localPingYinFirst;
    public int suffixResId;
    public Object objTag;

    public CommonTagFlowBean(){
    }

    public CommonTagFlowBean(String name) {
        this.mName = name;
    }

    public CommonTagFlowBean(String name,boolean isChecked) {
        this.mName = name;
        this.isChecked = isChecked;
    }

    public CommonTagFlowBean(String name, String tag,  boolean isChecked) {
        this.mName = name;
        this.isChecked = isChecked;
        this.tag = tag;
    }

    /**
     * Turns the suffix on and records its resource id in one step; no method here turns it off
     * again.
     */
    public CommonTagFlowBean showSuffix(int resId) {
        isShowSuffix = true;
        suffixResId= resId;
        return this;
    }

    public CommonTagFlowBean subName(String name) {
        this.subName = name;
        return this;
    }

    public CommonTagFlowBean objTag(Object objTag) {
        this.objTag = objTag;
        return this;
    }

    @Override
    public boolean equals( Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommonTagFlowBean that = (CommonTagFlowBean) o;
        // TextUtils.equals treats two nulls as equal, so two beans whose name and tag are both
        // null compare equal.
        return TextUtils.equals(mName, that.mName) && TextUtils.equals(tag, that.tag) ;
    }
}
