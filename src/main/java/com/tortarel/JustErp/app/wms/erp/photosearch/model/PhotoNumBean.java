package com.tortarel.JustErp.app.wms.erp.photosearch.model;

/**
 * One row of sku.aspx GetLabelQty: a photo label (已拍照, 未拍照, 不拍照) and how many SKUs carry it.
 */
public class PhotoNumBean {
    public String label;
    public String qty;
}
