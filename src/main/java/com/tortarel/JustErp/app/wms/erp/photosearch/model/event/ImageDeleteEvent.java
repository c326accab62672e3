package com.tortarel.JustErp.app.wms.erp.photosearch.model.event;

/**
 * Posted on the EventBus when photos of skuId were deleted. from names the screen that deleted
 * them; type 17 means every photo is gone, 18 that removedUrl was deleted and placeholderUrl is
 * the SKU's first photo now.
 */
public class ImageDeleteEvent {
    public String skuId;
    public String removedUrl;
    public String placeholderUrl;
    public int from;
    public int type;

    public ImageDeleteEvent(String skuId, String removedUrl, String placeholderUrl, int from, int type) {
        this.skuId = skuId;
        this.removedUrl = removedUrl;
        this.placeholderUrl = placeholderUrl;
        this.from = from;
        this.type = type;
    }

    public ImageDeleteEvent(String skuId, int from, int type) {
        this(skuId, "", "", from, type);
    }
}
