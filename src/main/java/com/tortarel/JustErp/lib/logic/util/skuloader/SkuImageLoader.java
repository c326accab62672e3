/*
 * Loads SKU thumbnails into an ImageView and makes them open a full-screen viewer. The two skuId
 * methods fetch the SKU through CommonRequest and, on success with a non-empty pic, hand the URL
 * to gotoShowImgActUrl. That method resizes the URL, loads it, and attaches the click handler. A
 * stored IMAGE_LOAD_ISUSE_FLAG of "true" turns loading off both here and in getImageUrl.
 */
package com.tortarel.JustErp.lib.logic.util.skuloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.activity.ShowImageActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

public class SkuImageLoader {
    // 得到原图片地址的方法
    public static String getImageUrl(String originUrl){
        // When IMAGE_LOAD_ISUSE_FLAG is stored as "true", image loading is off, so an empty string
        // is returned in place of originUrl.
        return JustSP.get().getString("IMAGE_LOAD_ISUSE_FLAG").equals("true") ? "" : originUrl ;
    }
    /**
     * skuid获取图片地址
     * @param context
     * @param skuId
     * @param skuImg
     * @param isShowBig true:大图；false:小图；
     */
    public static void gotoShowImgAct(final Context context, final String skuId, final ImageView skuImg, final boolean isShowBig){
        // Reset to the placeholder and make the view unclickable before the async request, so a
        // previous image or click action does not stay while it runs.
        skuImg.setImageResource(R.drawable.erp_msg_logo);
        skuImg.setClickable(false);
        if(StringUtil.isEmpty(skuId)) {
            return;
        }
        // The application context goes to the request, but the original context is kept for
        // gotoShowImgActUrl, which may need it as an Activity for dialogs and launching.
        CommonRequest.getSkuImg(context.getApplicationContext(), skuId, "", new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    SkuInfo info = (SkuInfo)ajaxInfo.Obj;
                    String url = info.pic;
                    if(!StringUtil.isEmpty(url)) {
                        gotoShowImgActUrl(context, url, skuImg,isShowBig);
                    }
                }
            }
        });
    }

    /**
     * skuid获取图片地址
     * @param context
     * @param skuId
     * @param skuImg
     * @param isShowBig true:大图；false:小图；
     */
    public static void gotoShowImgActJson(final Context context, final String skuId, final String PartnerBId, final String PartnerBName, final ImageView skuImg, final boolean isShowBig){
        skuImg.setImageResource(R.drawable.erp_msg_logo);
        skuImg.setClickable(false);
        if(StringUtil.isEmpty(skuId)) {
            return;
        }
        // Same flow as gotoShowImgAct, except the partner id and name are also sent with the
        // request.
        CommonRequest.getSkuImgJson(context.getApplicationContext(), skuId, "",PartnerBId,PartnerBName, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    SkuInfo info = (SkuInfo)ajaxInfo.Obj;
                    String url = info.pic;
                    if(!StringUtil.isEmpty(url)) {
                        gotoShowImgActUrl(context, url, skuImg, isShowBig);
                    }
                }
            }
        });
    }

    /**
     *
     * @param context
     * @param url 图片地址
     * @param skuImg
     * @param isShowBig true:大图；false:小图；
     */
    public static void gotoShowImgActUrl(final Context context, String url, final ImageView skuImg,final boolean isShowBig){
        // Delegates with no RequestOptions for the image loader.
        gotoShowImgActUrl(context,url,skuImg,isShowBig,null);
    }

    public static void gotoShowImgActUrl(final Context context, String url, final ImageView skuImg,final boolean isShowBig,final RequestOptions requestOptions){

        if (skuImg == null){
            return;
        }
        // Clear any earlier click handler and show good_logo first, so every early return below
        // leaves a plain placeholder.
        skuImg.setOnClickListener(null);
        skuImg.setImageResource(R.drawable.good_logo);
        if(StringUtil.isEmpty(url)) {
            return;
        }
        if (JustSP.get().getString("IMAGE_LOAD_ISUSE_FLAG").equals("true")){

            return;
        }
        // Only absolute http(s) URLs that StringUtil accepts are loaded; other strings keep the
        // placeholder and stay unclickable.
        if (url.startsWith("http") && StringUtil.isURI(url)){
            skuImg.setVisibility(View.VISIBLE);

            if(url.endsWith("_120x120.jpg") || url.endsWith("_120X120.jpg")){
                url = url.replace("_120x120.jpg", "").replace("_120X120.jpg","");
            }

            final String newUrl = isShowBig ? url.replace("30x30", "120x120").replace("30X30", "120x120") :
                    url.replace("30x30","64x64").replace("30X30", "64x64");


            ImageLoaderManager.loadImage(context,newUrl,skuImg,requestOptions);
            skuImg.setClickable(true);
            skuImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (StringUtil.isEmpty(newUrl)) {
                        if (context instanceof Activity){
                            DialogJst.showError((Activity) context, "打开商品图片链接失效！", 1);
                        }
                    } else {

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("imgurl", newUrl);
                        intent.setClass(context, ShowImageActivity.class);
                        intent.putExtras(bundle);
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        if(!(context instanceof Activity)){
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            });
        }
    }


}
