package com.tortarel.JustErp.app.wms.erp.photosearch.helper;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.ImageListItem;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.SimilarSkuListActivity;
import com.tortarel.JustErp.app.wms.model.SkuListRequestBean;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Search by photo for the scanning screens. gotoTakePhoto opens the camera for request code 2;
 * the screen hands that result to onActivityResult, which uploads the photo, asks the image
 * search for alike SKUs and opens their list (SimilarSkuListActivity) for request code 105, the
 * code under which the screens take a chosen "skuid". The hits of the last search are kept, so a
 * screen can open the list again without a new photo.
 */
public class PhotoSearchHelper {
    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_CHOOSE_SKU = 105;
    private static final String PATH_SEARCH_BY_IMAGE = "/webapi/ItemApi/ImageSearch/SearchByImage";

    private static PhotoSearchHelper sInstance;
    private Activity mActivity;
    private final LinkedHashMap<String, SimilarEntity> mSimilarEntityMap = new LinkedHashMap<>();

    private PhotoSearchHelper() {
    }

    /**
     * The helper works for the activity passed last.
     */
    public static synchronized PhotoSearchHelper getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new PhotoSearchHelper();
        }
        sInstance.mActivity = activity;
        return sInstance;
    }

    /**
     * Hits of the last photo search by sku_id, best first.
     */
    public LinkedHashMap<String, SimilarEntity> getSimilarEntityMap() {
        return mSimilarEntityMap;
    }

    public void gotoTakePhoto() {
        PictureSelector.create(mActivity)
                .openCamera(PictureMimeType.ofImage())
                .compress(true)
                .forResult(REQUEST_TAKE_PHOTO);
    }

    /**
     * Opens the list of the last search's SKUs. "from" names the calling screen, so the list
     * returns the chosen SKU to it instead of opening the SKU page.
     */
    public void gotoSimilarSkuListActivity() {
        SkuListRequestBean condition = new SkuListRequestBean();
        condition.sku_ids = new ArrayList<>(mSimilarEntityMap.keySet());
        Intent intent = new Intent(mActivity, SimilarSkuListActivity.class);
        intent.putExtra("condition", JSON.toJSONString(condition));
        intent.putExtra("from", mActivity.getClass().getSimpleName());
        mActivity.startActivityForResult(intent, REQUEST_CHOOSE_SKU);
    }

    /**
     * Only a photo taken through gotoTakePhoto is handled; other results are left alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        if (medias == null || medias.isEmpty()) {
            return;
        }
        LocalMedia media = medias.get(0);
        String path = media.isCompressed() ? media.getCompressPath() : media.getPath();
        final Activity activity = mActivity;
        DialogJst.startLoading(activity);
        OssPicHelper.getInstance().uploadFile("", path, new OssPicHelper.OssCallback() {
            @Override
            public void onCallback(boolean success, String msg, Object data) {
                if (!success) {
                    DialogJst.stopLoading();
                    ToastUtil.getInstance().showToast(msg == null ? "图片上传失败" : msg);
                    return;
                }
                search(activity, ((ImageListItem) data).url);
            }
        });
    }

    private void search(final Activity activity, String url) {
        JSONObject param = new JSONObject();
        param.put("url", url);
        JustRequestUtil.postWebapi(activity.getApplicationContext(), PATH_SEARCH_BY_IMAGE, param, new DataListener<JSONArray>() {
            @Override
            public void onSuccess(int code, BaseResponse<JSONArray> res) {
                DialogJst.stopLoading();
                if (!res.isSuccess()) {
                    ToastUtil.getInstance().showToast(res.msg);
                    return;
                }
                mSimilarEntityMap.clear();
                if (res.data != null) {
                    for (SimilarEntity entity : JSON.parseArray(res.data.toJSONString(), SimilarEntity.class)) {
                        mSimilarEntityMap.put(entity.sku_id, entity);
                    }
                }
                if (mSimilarEntityMap.isEmpty()) {
                    ToastUtil.getInstance().showToast("未找到相似商品");
                    return;
                }
                if (mActivity == activity) {
                    gotoSimilarSkuListActivity();
                }
            }

            @Override
            public void onFailure(int code, BaseResponse<JSONArray> res) {
                DialogJst.stopLoading();
                ToastUtil.getInstance().showToast(res == null ? "搜索失败" : res.msg);
            }
        });
    }

    /**
     * Called when the screen closes: the helper lets go of it. The last hits stay.
     */
    public void release() {
        mActivity = null;
    }
}
