/*
 * An SKU inventory query built on RequestBaseBean. The keyword and warehouse fields and the
 * category, brand, label and virtual lists start empty, while LabelStr starts null, making it the
 * only list here that can be null before anything sets it.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;

import java.util.ArrayList;

public class SkuInventoryRequestBean extends RequestBaseBean {
    public String IId = "";//关键字模糊查询、包含款式编码、款式名称、sku编码、商品编码。
    public ArrayList<String> Categorys = new ArrayList<String>();;//类目
    public ArrayList<String> Brands = new ArrayList<String>();//品牌
    public ArrayList<String> SkuItemLabels = new ArrayList<String>();//品类筛选
    public ArrayList<String> LabelStr;//品类仓选择
    public ArrayList<String> virtual = new ArrayList<String>();//虚拟分类
    public String WmsCoId = "";//仓库id
    public String WmsCoName = "";//仓库名称
}
