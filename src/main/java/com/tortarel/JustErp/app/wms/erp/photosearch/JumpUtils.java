package com.tortarel.JustErp.app.wms.erp.photosearch;

import android.app.Activity;
import android.content.Intent;

import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.SkuImageManagerActivity;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.TakePhotoWithSkuActivity;

import java.util.ArrayList;

/**
 * Opens the photo screens. The photo manager and the camera screen open each other, so both are
 * started with CLEAR_TOP | SINGLE_TOP: an instance already in the stack comes back (onNewIntent)
 * instead of a second one being stacked.
 */
public class JumpUtils {

    /**
     * The photos of one SKU.
     */
    public static void jump2SkuImageManager(Activity activity, SkuItemBean skuInfo) {
        Intent intent = new Intent(activity, SkuImageManagerActivity.class);
        intent.putExtra("sku_info", skuInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Photograph one SKU; from tells the camera screen who opened it (21: the photo manager).
     */
    public static void jump2TakePhotoWithSku(Activity activity, String skuId, SkuItemBean skuInfo, int from) {
        Intent intent = new Intent(activity, TakePhotoWithSkuActivity.class);
        intent.putExtra("sku_id", skuId);
        intent.putExtra("sku_info", skuInfo);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Photograph a run of SKUs one after the other (from 22: a photo task list); pageNo is the
     * list page they came from, so the camera screen can fetch the next page when they run out.
     */
    public static void jump2TakePhotoWithSku(Activity activity, int pageNo, ArrayList<SkuItemBean> skuList, int from) {
        Intent intent = new Intent(activity, TakePhotoWithSkuActivity.class);
        intent.putExtra("page_no", pageNo);
        intent.putParcelableArrayListExtra("sku_list", skuList);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
