package com.tortarel.JustErp.app.wms.erp.photosearch.model;

/**
 * One hit of a photo search: the SKU, how alike its library photo is (text such as "87.5%") and
 * the url of that photo.
 */
public class SimilarEntity {
    public String sku_id;
    public String similarity;
    public String url;
}
