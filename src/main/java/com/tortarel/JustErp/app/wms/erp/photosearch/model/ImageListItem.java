package com.tortarel.JustErp.app.wms.erp.photosearch.model;

/**
 * One photo of a SKU in the image library: its object name (used to delete it) and its url.
 */
public class ImageListItem {
    public String name;
    public String url;
}
