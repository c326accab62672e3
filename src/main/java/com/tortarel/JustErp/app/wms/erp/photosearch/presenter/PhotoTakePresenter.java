package com.tortarel.JustErp.app.wms.erp.photosearch.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.OssPicHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.ImageListItem;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.event.ImageAddEvent;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.event.PhotoStatusChangeEvent;
import com.tortarel.JustErp.app.wms.model.SkuListRequestBean;
import com.tortarel.JustErp.app.wms.model.TakePhotoStatusReqBean;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.jaltador.small.Small;

import org.greenrobot.eventbus.EventBus;

/**
 * Camera screen logic of photo entry: each photo taken is uploaded into the SKU's image library;
 * the SKU's first photo labels it 已拍照. A SKU holds at most PHOTO_LIMIT photos, counting those
 * already in the library. When a run of SKUs from a task list is nearly used up, the next rows of
 * that list are fetched and queued on the view.
 */
public class PhotoTakePresenter {
    private static final int PHOTO_LIMIT = 10;
    private static final int PAGE_SIZE = 50;
    private static final String LABEL_HAVE = "已拍照";
    private static final String LABEL_WILL = "未拍照";
    private static final String LABEL_NEVER = "不拍照";

    private final IPhotTakeView mView;
    private String mSkuId;
    private String mPhotoStatus;
    private String mListStatus;
    private int mPageNo;
    private String mBin;
    /** photos the SKU already has in the library */
    private int mOssCount;
    /** photos uploaded on this screen for the SKU */
    private int mLocalCount;
    /** SKUs marked 已拍照 here: they have left the task list, which is filtered by its label */
    private final Set<String> mLeftSkuIds = new HashSet<>();
    /** how many of mLeftSkuIds had left the list when mPageNo was fetched */
    private int mLeftCounted;

    public interface IPhotTakeView {
        /**
         * SKUs still queued after the current one, -1 when the screen has no queue.
         */
        int getLastSkuSize();

        void updateSkuIds(List<SkuItemBean> skuList);
    }

    public PhotoTakePresenter(IPhotTakeView view) {
        mView = view;
    }

    public void setData(String skuId, String photoStatus, int pageNo, String bin) {
        mSkuId = skuId;
        mPhotoStatus = photoStatus;
        mListStatus = photoStatus;
        mPageNo = pageNo;
        mBin = bin;
        resetSkuLocalRecord();
        resetSkuOssData();
    }

    /**
     * Forgets the library count and reads it again for the current SKU.
     */
    public void resetSkuOssData() {
        mOssCount = 0;
        if (TextUtils.isEmpty(mSkuId)) {
            return;
        }
        final String skuId = mSkuId;
        OssPicHelper.getInstance().getImageListBySkuid(skuId, new OssPicHelper.OssCallback() {
            @Override
            public void onCallback(boolean success, String msg, Object data) {
                if (success && TextUtils.equals(skuId, mSkuId)) {
                    mOssCount = ((List<?>) data).size();
                }
            }
        });
    }

    public void resetSkuLocalRecord() {
        mLocalCount = 0;
    }

    public boolean isTouchLimit() {
        return mOssCount + mLocalCount >= PHOTO_LIMIT;
    }

    /**
     * The camera screen moved on to skuId; when that was the last queued SKU the next page of the
     * task list is fetched.
     */
    public void onNextSku(String skuId) {
        mSkuId = skuId;
        mPhotoStatus = mListStatus;
        resetSkuLocalRecord();
        resetSkuOssData();
        if (mPageNo > 0 && mView.getLastSkuSize() == 0) {
            loadNextPage();
        }
    }

    public void uploadPhoto(String path) {
        final String skuId = mSkuId;
        final String photoStatus = mPhotoStatus;
        OssPicHelper.getInstance().uploadFile(skuId, path, new OssPicHelper.OssCallback() {
            @Override
            public void onCallback(boolean success, String msg, Object data) {
                if (!success) {
                    ToastUtil.getInstance().showToast(TextUtils.isEmpty(msg) ? "图片上传失败" : msg);
                    return;
                }
                if (TextUtils.equals(skuId, mSkuId)) {
                    mLocalCount++;
                }
                EventBus.getDefault().post(new ImageAddEvent(skuId, ((ImageListItem) data).url));
                if (!TextUtils.equals(TextUtils.equals(skuId, mSkuId) ? mPhotoStatus : photoStatus, LABEL_HAVE)) {
                    markPhotographed(skuId);
                }
            }
        });
    }

    private void markPhotographed(final String skuId) {
        TakePhotoStatusReqBean bean = new TakePhotoStatusReqBean();
        bean.SkuId = skuId;
        bean.AddLabels = Arrays.asList(LABEL_HAVE);
        bean.RemoveLabels = Arrays.asList(LABEL_WILL, LABEL_NEVER);
        List<Object> params = new LinkedList<>();
        params.add(JSONObject.toJSON(bean).toString());
        JustRequestUtil.post(Small.getContext(), "/mobile/service/sku/sku.aspx", "SaveItemLable", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o, String msg) {
                if (TextUtils.equals(skuId, mSkuId)) {
                    mPhotoStatus = LABEL_HAVE;
                }
                mLeftSkuIds.add(skuId);
                EventBus.getDefault().post(new PhotoStatusChangeEvent(skuId, LABEL_HAVE));
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.getInstance().showToast(msg);
            }
        });
    }

    private void loadNextPage() {
        // The SKUs marked 已拍照 since mPageNo was fetched left the list, so the rows not fetched yet
        // moved forward by as many: ask for the page that now holds the first of them and drop the
        // rows before it, which were fetched already.
        final int left = mLeftSkuIds.size();
        final int fetched = mPageNo * PAGE_SIZE - (left - mLeftCounted);
        final int pageNo = fetched / PAGE_SIZE + 1;
        SkuListRequestBean request = new SkuListRequestBean();
        request.bin = mBin;
        request.lable = mListStatus;
        request.PageIndex = pageNo;
        request.PageSize = PAGE_SIZE;
        request.show_bin = true;
        List<Object> params = new ArrayList<>();
        params.add(JSONObject.toJSON(request).toString());
        JustRequestUtil.post(Small.getContext(), "/mobile/service/sku/sku.aspx", "GetSkuList", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(Object o, String msg) {
                mPageNo = pageNo;
                mLeftCounted = left;
                List<SkuItemBean> list = JSON.parseArray(JSON.parseArray(o.toString()).toString(), SkuItemBean.class);
                list = list.subList(Math.min(fetched % PAGE_SIZE, list.size()), list.size());
                for (SkuItemBean bean : list) {
                    bean.photoStatus = mListStatus;
                }
                mView.updateSkuIds(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.getInstance().showToast(msg);
            }
        });
    }
}
