package com.tortarel.JustErp.app.wms.erp.photosearch.model.event;

/**
 * Posted on the EventBus when a photo of skuId has been added to the image library.
 */
public class ImageAddEvent {
    public String skuId;
    public String url;

    public ImageAddEvent(String skuId, String url) {
        this.skuId = skuId;
        this.url = url;
    }
}
