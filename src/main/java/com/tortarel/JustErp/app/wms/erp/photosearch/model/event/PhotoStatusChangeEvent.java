package com.tortarel.JustErp.app.wms.erp.photosearch.model.event;

/**
 * Posted on the EventBus when the photo label of skuId changed to label (已拍照, 未拍照, 不拍照).
 */
public class PhotoStatusChangeEvent {
    public String skuId;
    public String label;

    public PhotoStatusChangeEvent(String skuId, String label) {
        this.skuId = skuId;
        this.label = label;
    }
}
