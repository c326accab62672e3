/*
 * Lets a user view and delete the stored photos of one SKU in a three-column grid, under a header
 * showing the SKU's name, code, spec, bin and main picture. The SKU arrives as a parcelable intent
 * extra, and a server call refreshes its bin. Its photo URLs and object names come from
 * OssPicHelper and are kept in two index-aligned lists. Each single or full delete first checks
 * training status; when the SKU would be left with no photos, it relabels the SKU as not
 * photographed on the server before removing files. Results are broadcast over EventBus, and an
 * ImageAddEvent for the same SKU triggers a reload.
 */
package com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.photosearch.JumpUtils;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.OssPicHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.ImageListItem;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.event.ImageAddEvent;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.event.ImageDeleteEvent;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.event.PhotoStatusChangeEvent;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.adapter.SkuPhotoManagerAdpater;
import com.tortarel.JustErp.app.wms.model.TakePhotoStatusReqBean;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.wms.SkuMsgModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.jaltador.small.Small;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SkuImageManagerActivity extends ErpBaseActivity implements View.OnClickListener {
    private static final String TAG = "SkuImageManagerActivity";

    /**
     * These are the server-side photo-status labels: not photographed, photographed and no photo;
     * both delete paths ask changeStatus to add LABEL_WILL and remove the other two.
     */
    private static final String LABEL_WILL = "未拍照";
    private static final String LABEL_HAVE = "已拍照";
    private static final String LABEL_NEVER = "不拍照";


    private SkuItemBean mSkuInfo;
    private String mSkuId;
    private RecyclerView mRecyclerView;
    private SkuPhotoManagerAdpater mAdapter;
    /**
     * Storage object names, index-aligned with mData, so entry i of both lists describes the same
     * photo and every removal must hit both lists at the same position.
     */
    private List<String> mObjNames = new ArrayList<>();
    private ArrayList<String> mData = new ArrayList<>(); //图片列表

    //titles
    private TextView mPageTitleTV;
    private View mTopBackBtn;
    //sku info
    private ImageView mSkuImageIV; //商品主图
    private View mTakePhotoBtn; //去拍照
    private TextView mTitleTV; //商品标题
    private TextView mSkuIdTV; //商品编码
    private TextView mStyleTV; //商品规格
    private TextView mBinTV; //货位字段
    //清空按钮
    private View mClearAllBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_image_manager_layout);

        initView();
        // initData also runs from onNewIntent, so the page is rebuilt from whichever intent
        // arrived last.
        initData(getIntent());
        //EventBus注册
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.d("-photosearch- skuImageMange onNewIntent");
        //刷新页面
        initData(intent);
    }

    private void initView() {
        //标题
        mTopBackBtn = findViewById(R.id.top_back_btn);
        mPageTitleTV = findViewById(R.id.top_title);
        //商品信息
        mSkuImageIV = findViewById(R.id.sku_image);
        mTakePhotoBtn = findViewById(R.id.take_photo_btn);
        mTitleTV = findViewById(R.id.sku_name);
        mSkuIdTV = findViewById(R.id.sku_sn);
        mStyleTV = findViewById(R.id.sku_style);
        mBinTV = findViewById(R.id.sku_location);
        //清空按钮
        mClearAllBtn = findViewById(R.id.clear_all_btn);
        //图片列表
        mRecyclerView = findViewById(R.id.image_rv);
        //add listener
        mTopBackBtn.setOnClickListener(this);
        // All three clicks go to onClick, which tells the views apart by comparing references.
        mTakePhotoBtn.setOnClickListener(this);
        mClearAllBtn.setOnClickListener(this);

    }

    private void initData(Intent intent) {
        mPageTitleTV.setText("修改");
        //商品信息
        mSkuInfo = (SkuItemBean) intent.getParcelableExtra("sku_info");
        if (mSkuInfo == null) {
            showToast("无商品数据");
            finish();
            return;
        } else {
            mSkuId = mSkuInfo.sku_id;
            loadSkuBin();
        }
        //图片列表
        mAdapter = new SkuPhotoManagerAdpater(getApplicationContext());
        mAdapter.setOnItemManagerListener(new SkuPhotoManagerAdpater.OnItemManagerListener() {
            @Override
            public void onItemDelete(final int position, String url) {
                // 提示框
                DialogJst.sendConfrimMessage(SkuImageManagerActivity.this, "是否确认删除?", new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        //删除逻辑
                        DialogJst.startLoading(SkuImageManagerActivity.this);
                        //①先调接口查询训练状态
                        OssPicHelper.getInstance().getTrainStatus(new OssPicHelper.OssCallback() {
                            @Override
                            public void onCallback(boolean success, String msg, Object o) {
                                DialogJst.stopLoading();
                                if (success == false) {
                                    //接口异常
                                    showToast("接口异常，请稍候再试");
                                } else {
                                    //②执行删除,只删一张
                                    deleteImage(position);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(SkuImageManagerActivity.this, PhotoBrowerActitivty.class);
                // The browser gets the adapter's current URL list together with the tapped index,
                // so it can open on that image.
                intent.putStringArrayListExtra("image_list", mAdapter.getData());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        //update header
        updateSkuInfo();
        //load image
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        mRecyclerView.setAdapter(mAdapter);
        loadImageData();
    }

    private void updateSkuInfo() {
        // Guarded because the loadSkuBin callback also calls this and may run after mSkuInfo was
        // set.
        if (mSkuInfo == null) return;

        mTitleTV.setText(mSkuInfo.name);
        mSkuIdTV.setText(mSkuInfo.sku_id);
        mStyleTV.setText(mSkuInfo.properties_value);
        mBinTV.setText(mSkuInfo.bin);
        loadImage(mSkuInfo.pic, mSkuImageIV);
    }

    private void loadSkuBin() {
        List<Object> param = new ArrayList<>();
        param.add(mSkuId);
        // Posts the SKU id to the NewLook method. On success, a non-empty bin from the response
        // overwrites the intent's bin and the header is redrawn, while an empty bin keeps the old
        // value. Failures are ignored, so the intent's bin stays on screen.
        JustRequestUtil.post(Small.getContext(), "/app/wms/Combine.aspx", "NewLook", param, new RequestCallBack<SkuMsgModel>() {
            @Override
            public void onSuccess(SkuMsgModel skuMsgModel, String msg) {
                if (skuMsgModel == null) {
                    return;
                }
                String bin = skuMsgModel.bin;
                if (mSkuInfo != null) {
                    if (!TextUtils.isEmpty(bin)) {
                        mSkuInfo.bin = bin;
                    }
                    updateSkuInfo();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }


    /**
     * Loads the URL as a bitmap fitted into the view and shows good_logo until it arrives;
     * Glide.with(this) ties the request to this activity's lifecycle.
     */
    public void loadImage(String imageUrl, ImageView image) {
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.good_logo)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(this).asBitmap().apply(options).load(imageUrl).into(image);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shows a loading dialog and asks OssPicHelper for the SKU's images. On success both lists are
     * emptied and refilled in one pass, keeping url and name at the same index; the cast expects
     * data to be a list of ImageListItem. On failure a non-empty message is shown as a toast and
     * the grid keeps its current content.
     */
    private void loadImageData() {
        //请求接口
        DialogJst.startLoading(this);
        OssPicHelper.getInstance().getImageListBySkuid(mSkuId, new OssPicHelper.OssCallback() {
            @Override
            public void onCallback(boolean success, String msg, Object data) {
                DialogJst.stopLoading();
                if (success) {
                    if (mData == null) {
                        mData = new ArrayList<>();
                    } else {
                        mData.clear();
                    }
                    if (mObjNames == null) {
                        mObjNames = new ArrayList<>();
                    } else {
                        mObjNames.clear();
                    }
                    for (ImageListItem item : (List<ImageListItem>) data) {
                        mData.add(item.url);
                        mObjNames.add(item.name);
                    }

                    refreshUI(mData);
                } else {
                    if (StringUtil.isNotEmpty(msg)) {
                        showToast(msg);
                    }
                }
            }
        });

    }

    /**
     * Stops the loading dialog a second time. An empty or null list shows a no-images toast but is
     * still handed to the adapter, so the grid is emptied too.
     */
    private void refreshUI(final ArrayList<String> take_popular) {
        DialogJst.stopLoading();
        if (take_popular == null || take_popular.isEmpty()) {
            ToastUtil.getInstance().showToast("暂无图片");
        }
        DebugLog.d("-photosearch- loadImage callback: " + (take_popular == null ? 0 : take_popular.size()));
        mAdapter.refreshData(take_popular);
    }

    @Override
    public void onClick(View v) {
        if (v == mTopBackBtn) {
            //back
            finish();
        } else if (v == mClearAllBtn) {
            //清空列表按钮
            if (mData == null || mData.isEmpty()) return;

            //提示框
            DialogJst.sendConfrimMessage(mBaseActivity, "是否删除所有图片", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    DialogJst.startLoading(SkuImageManagerActivity.this);
                    //①先调接口查询训练状态
                    OssPicHelper.getInstance().getTrainStatus(new OssPicHelper.OssCallback() {
                        @Override
                        public void onCallback(boolean success, String msg, Object o) {
                            DialogJst.stopLoading();
                            if (success == false) {
                                //接口异常
                                showToast("接口异常，请稍候再试");
                            } else {
                                //②执行删除所有图片
                                batchDelete();
                            }
                        }
                    });

                }
            });
        } else if (v == mTakePhotoBtn) {
            // jump to take photo
            JumpUtils.jump2TakePhotoWithSku(this, mSkuId, mSkuInfo, 21);
        }
    }


    /**
     * With one image left, deleting it would leave the SKU without photos, so the server label is
     * first switched to not photographed. Other screens are notified and the image removed only
     * after that call succeeds; if it fails, a toast appears and nothing is deleted. Example:
     * mData of size 1 takes the changeStatus path, while size 3 deletes directly.
     */
    private void deleteImage(final int position) {
        if (mData != null && mData.size() == 1) {
            //最后一张图片删除
            changeStatus(LABEL_WILL, new String[]{LABEL_HAVE, LABEL_NEVER}, new OnStatusChangedListener() {
                @Override
                public void onStatusChanged(String label) {
                    //通知组外面也更新
                    DebugLog.d("-photosearch- delete the last / clear; -- skuimageManage photoStatusChange");
                    EventBus.getDefault().post(new PhotoStatusChangeEvent(mSkuId, LABEL_WILL));
                    //刷新UI和删除oss文件
                    refreshUiAndSingleDelete(position);
                }
            });
        } else {
            //正常删除
            refreshUiAndSingleDelete(position);
        }
    }

    /**
     * Name and URL are removed at the same index and the grid redrawn before storage confirms the
     * delete. An out-of-range position throws from the first remove, which is caught and printed,
     * leaving both lists and storage as they were.
     */
    private void refreshUiAndSingleDelete(int position) {
        try {
            String objName = mObjNames.remove(position);
            String deleteurl = mData.remove(position);
            mAdapter.refreshData(mData);

            //实际删除
            deleteOssFile(objName, deleteurl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the event depends on what is left. An empty list posts an ImageDeleteEvent with
     * an empty string and also removes the SKU's whole directory without a callback. Otherwise the
     * now-first URL is passed; for example, deleting index 0 of [a, b, c] leaves [b, c] and posts
     * b.
     */
    private void deleteOssFile(final String objName, final String deleteurl) {
        DialogJst.startLoading(SkuImageManagerActivity.this);
        OssPicHelper.getInstance().deleteFile(mSkuId, objName, new OssPicHelper.OssCallback() {
            @Override
            public void onCallback(boolean success, String msg, Object o) {
                DialogJst.stopLoading();
                if (success) {
                    showToast("删除完成");

                    if (mData == null || mData.isEmpty()) {
                        EventBus.getDefault().post(new ImageDeleteEvent(mSkuId, deleteurl, "", 19, 17));
                        OssPicHelper.getInstance().deleteDir(mSkuId, null);
                    } else {
                        //通知外部更新图片
                        ImageDeleteEvent event = new ImageDeleteEvent(mSkuId, deleteurl, mData.get(0), 19, 18);
                        EventBus.getDefault().post(event);
                    }
                } else {
                    showToast("删除失败，请稍候再试");
                }
            }
        });
    }


    /**
     * Uses the same label switch as the last-image delete. After it succeeds, the names are copied
     * before both lists are cleared and the empty grid is shown, and the copy goes to the storage
     * delete.
     */
    private void batchDelete() {
        changeStatus(LABEL_WILL, new String[]{LABEL_HAVE, LABEL_NEVER}, new OnStatusChangedListener() {
            @Override
            public void onStatusChanged(String label) {
                //通知外部更新
                DebugLog.d("-photosearch- batch clear all -- skuimageManage photoStatusChange");
                EventBus.getDefault().post(new PhotoStatusChangeEvent(mSkuId, LABEL_WILL));

                List<String> tempNames = new ArrayList<>(mObjNames);

                mObjNames.clear();
                mData.clear();
                mAdapter.refreshData(mData);

                //实际删除
                batchDeleteOssFile(tempNames);
            }
        });
    }

    /**
     * Deletes the SKU's entire storage directory in one call rather than object by object, then
     * posts the shorter ImageDeleteEvent form on success.
     */
    private void batchDeleteOssFile(List<String> tempNames) {
        DialogJst.startLoading(SkuImageManagerActivity.this);
        OssPicHelper.getInstance().deleteDir(mSkuId, new OssPicHelper.OssCallback() {
            @Override
            public void onCallback(boolean success, String msg, Object o) {
                DialogJst.stopLoading();
                if (success) {
                    showToast("删除完成");
                    EventBus.getDefault().post(new ImageDeleteEvent(mSkuId, 19, 17));
                } else {
                    showToast("删除失败，请稍候再试");
                }
            }
        });
    }


    /**
     * Runs on the main thread because it reloads the grid and shows a dialog. Events for other
     * SKUs are ignored, and TextUtils.equals also treats two nulls as equal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleImageAddEvent(ImageAddEvent event) {
        DebugLog.d("-photosearch- onImageAddEvent sn: " + event.skuId);
        String skuId = event.skuId;
        if (TextUtils.equals(mSkuId, skuId)) {
            DebugLog.d("-photosearch- onImageAddEvent");
            loadImageData();
        }
    }


    /**
     * Builds a request with one label to add and the given labels to remove, serialises it with
     * fastjson and posts it as the single parameter of SaveItemLable. The callback runs only on
     * success and receives addlabel. On failure only a toast is shown, so the caller's follow-up
     * steps never run.
     */
    private void changeStatus(final String addlabel, String[] removelabel, final OnStatusChangedListener callback) {
        TakePhotoStatusReqBean param = new TakePhotoStatusReqBean();
        param.SkuId = mSkuId;
        List<String> list = new ArrayList<>();

        list.add(addlabel);
        param.AddLabels = list;
        // Arrays.asList gives a fixed-size list backed by the passed array.
        param.RemoveLabels = Arrays.asList(removelabel);

        String json = JSONObject.toJSON(param).toString();

        List<Object> parms = new LinkedList<>();
        parms.add(json);
        JustRequestUtil.post(this, "/mobile/service/sku/sku.aspx", "SaveItemLable", parms,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object o, String msg) {
                        if (callback != null) {
                            callback.onStatusChanged(addlabel);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        //接口异常，请稍后再试
                        showToast("接口异常，请稍候再试");
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //EventBus取消注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Continuation for changeStatus, called with the label that was added once the server call
     * succeeds.
     */
    public interface OnStatusChangedListener {
        void onStatusChanged(String label);
    }
}
