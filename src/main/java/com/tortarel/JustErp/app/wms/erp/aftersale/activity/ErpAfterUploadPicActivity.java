/*
 * Attaches up to nine photos to one after-sale order and uploads them. The order id comes from one
 * of two lookups. One sends an express number to a web API and may get several ids back, which the
 * user then picks from. The other checks that a typed or scanned order number exists. The chosen
 * id is kept in afterNumText's tag. Picked images live in localMediaList and as thumbnails in
 * picLayout, and picCount hides the add button at nine. Commit hands the id and image paths to
 * AfterSalePicPresenter, whose callbacks drive a progress dialog and then reset the form.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter;
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop;
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 售后上传图片
 */
public class ErpAfterUploadPicActivity extends ErpBaseActivity implements AfterSalePicPresenter.IUploadPicView, View.OnClickListener {
    private TextView mTypeDescTV;
    private View mTypeSelBtn;
    public PictureSelectorHelper picPickHeleper;
    private View addPicBtn;
    /**
     * How many images the next picker call may return; recomputed as 9 minus picCount just before
     * each pick.
     */
    private int limit = 9;
    /**
     * Number of thumbnails currently in picLayout; it rises in addPicItem, falls on delete and
     * returns to 0 in doRest.
     */
    private int picCount = 0;
    /**
     * Selected media in the order they were added; it feeds both the upload paths on commit and
     * the preview list when a thumbnail is tapped.
     */
    private List<LocalMedia> localMediaList = new ArrayList<LocalMedia>();
    private ViewGroup picLayout;
    private ArrayList<String> urlArray = new ArrayList<String>();
    /**
     * Rebuilt from localMediaList on every commit and passed to the presenter.
     */
    ArrayList<String> picPathArray = new ArrayList<>();
    private ScanEditText codeEdit;
    private View progressLayout;
    private TextView progressTipText;
    private TextView afterNumText;
    /**
     * These two values are the item ids of the lookup menu; SEARCH_MODE holds the picked one and
     * decides whether Enter or a scan result runs the express lookup or the order-exists check.
     */
    private static final int MODE_EXPID = 0;
    private static final int MODE_ASID = 2;
    /**
     * Created on first use and reused; its data and listener are set again each time it opens.
     */
    private CommonMenuPop mMenuPop = null;
    private int SEARCH_MODE = MODE_EXPID;
    private AfterSalePicPresenter mPicPresenter = null;
    private View commitBtn;
    private ProgressDialog mPd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_after_upload_pic);
        init();
    }


    private void init() {
        initTitleLayout("售后上传图片");
        codeEdit = findViewById(R.id.ed_aftersale_code);
        mTypeDescTV = findViewById(R.id.tv_keytype);
        mTypeSelBtn = findViewById(R.id.layout_keytype_select);
        mTypeSelBtn.setOnClickListener(this);
        picPickHeleper = PictureSelectorHelper.getInstance();
        picPickHeleper.init(this);
        addPicBtn = findViewById(R.id.layout_pic);
        addPicBtn.setOnClickListener(this);
        picLayout = findViewById(R.id.layout_parent);
        findViewById(R.id.btn_reset).setOnClickListener(this);
        commitBtn = findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(this);
        findViewById(R.id.iv_scan).setOnClickListener(this);
        progressLayout = findViewById(R.id.layout_progerss);
        progressTipText = findViewById(R.id.tv_tip_progress);
        /**
         * 进度提示面板不消耗事件
         */
        progressLayout.setOnTouchListener(null);
        afterNumText = findViewById(R.id.tv_after_num);
        // Enter runs the lookup chosen by SEARCH_MODE on the field's text. Returning true consumes
        // every editor action, not only Enter.
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (isKeyEnter(actionId, event)) {
                    if (SEARCH_MODE == MODE_EXPID) {
                        loadAsViaExp(codeEdit.getText().toString());
                    } else {
                        queryCode(codeEdit.getText().toString());
                    }
                    // Cleared after the text has been read and passed on, so the next scan starts
                    // from an empty field.
                    codeEdit.getText().clear();
                }
                return true;
            }
        });
    }

    /**
     * Posts the express number as "data" and receives a list of order ids. Exactly one id fills
     * the label and tag directly, and several open the choice dialog. A successful reply with no
     * data changes nothing.
     */
    private void loadAsViaExp(String expressId) {
        JSONObject object = new JSONObject();
        object.put("data", expressId);
        JustRequestUtil.postWebapi(this, "/webapi/afterSaleApi/scanning/search/lid", object, new DataListener<IoIds>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<IoIds> response) {
                if (response.isSuccess() && response.hasData()) {
                    if (response.data.size() == 1) {
                        String s = response.data.get(0);
                        afterNumText.setText("售后单号：" + s);
                        afterNumText.setTag(s);
                    } else {
                        //  选择哪一个？
                        showPacksPop(response.data);
                    }
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<IoIds> response) {
                DialogJst.showError(ErpAfterUploadPicActivity.this, response.msg, 2);
            }
        });
    }

    /**
     * The list opens with index 0 preselected, but the tag is set only when an item is tapped. For
     * ids ["A1","A2"], tapping the second row sets the tag to "A2". Closing without a tap keeps
     * the previous tag.
     */
    private void showPacksPop(List<String> asIds) {
        final String[] asArray = new String[asIds.size()];
        asIds.toArray(asArray);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择售后单");
        builder.setSingleChoiceItems(asArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                afterNumText.setText("售后单号：" + asArray[which]);
                afterNumText.setTag(asArray[which]);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A second tap while the menu is showing just closes it. Picking an item stores its id (0 or
     * 2) in SEARCH_MODE and shows its title in the type label.
     */
    private void showSelPop() {
        if (mMenuPop != null && mMenuPop.isShowing()) {
            mMenuPop.dismiss();
            return;
        }
        if (mMenuPop == null) {
            mMenuPop = new CommonMenuPop(this, 1L, 0);
        }
        List<CommonPopItemBean> reSendList = new ArrayList<>();
        reSendList.add(new CommonPopItemBean(MODE_EXPID, "快递单号"));
        reSendList.add(new CommonPopItemBean(MODE_ASID, "售后单号"));
        mMenuPop.setData(reSendList);
        mMenuPop.setOnPopItemClickedListener(new CommonMenuPop.onPopItemClickListener() {
            @Override
            public void onPopItemClick(int pos, int id, CommonPopItemBean item) {
                SEARCH_MODE = id;
                mTypeDescTV.setText(item.getTitle());
            }
        });
        mMenuPop.showAsDropDown(mTypeSelBtn);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v == mTypeSelBtn) {
            showSelPop();
        } else if (id == R.id.layout_pic) {
            // For example, with 3 thumbnails shown the picker is allowed 6 more.
            limit = 9 - picCount;
            picPickHeleper.choosePic(this, limit);
        } else if (id == R.id.btn_commit) {
            // The button is disabled for 2 seconds to absorb repeated taps. The delayed re-enable
            // still runs when the checks below return early.
            commitBtn.setClickable(false);
            commitBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    commitBtn.setClickable(true);
                }
            }, 2000);
            // The order id is read only from the tag; the label text is for display. After a reset
            // the tag is "", which fails this check.
            if (StringUtil.isEmpty((String) afterNumText.getTag())) {
                showToast("请输入单号");
                return;
            }
            if (localMediaList.isEmpty()) {
                showToast("请至少上传一张图片");
                return;
            }
            // Both lists are emptied first so paths from an earlier commit are not sent again.
            picPathArray.clear();
            urlArray.clear();
            for (LocalMedia item : localMediaList) {
                picPathArray.add(item.getPath());
            }
            if (mPicPresenter == null) {
                mPicPresenter = new AfterSalePicPresenter(this);
            }
            mPicPresenter.startUploadPics((String) afterNumText.getTag(), picPathArray);
        } else if (id == R.id.btn_reset) {
            DialogJst.sendConfrimMessage(this, "确认重置？", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    doRest();
                }
            });
        } else if (id == R.id.iv_scan) {
            RouterUtil.gotoZxing(mBaseActivity, 0);
        }
    }

    /**
     * removeAllViews also takes out the add-button container, so it is added back and made visible
     * again. SEARCH_MODE is not changed by a reset.
     */
    private void doRest() {
        codeEdit.setText("");
        afterNumText.setText("售后单号：");
        afterNumText.setTag("");
        localMediaList.clear();
        picPathArray.clear();
        urlArray.clear();
        picLayout.removeAllViews();
        picCount = 0;
        // Re-added first, so thumbnails picked later appear after it.
        picLayout.addView((View) addPicBtn.getParent());
        ((View) addPicBtn.getParent()).setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选图回调
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia item : selectList) {
                localMediaList.add(item);
                addPicItem(item);
            }
        } else if (requestCode == 0) {
            // Request code 0 matches the scanner started in onClick. The scanned "text" goes into
            // the field and runs the same lookup Enter would.
            if (data != null) {
                String text = data.getStringExtra("text");
                codeEdit.setText(text);
                // 开始查询
                if (SEARCH_MODE == MODE_EXPID) {
                    loadAsViaExp(codeEdit.getText().toString());
                } else {
                    queryCode(codeEdit.getText().toString());
                }
            }
        }
    }

    /**
     * Builds one thumbnail item. Tapping the image previews the whole list from this image's
     * position. Tapping delete removes the item view and its media and lowers picCount.
     */
    private void addPicItem(LocalMedia media) {
        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.item_add_pic, null);
        ImageView imageView = layout.findViewById(R.id.iv_goods);
        // The layout id is used as the tag key, and the click handler reads the media back with
        // the same key.
        imageView.setTag(R.layout.item_add_pic, media);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalMedia media = (LocalMedia) v.getTag(R.layout.item_add_pic);
                // indexOf on the live list keeps the preview index right after earlier deletions.
                PictureSelector.create(ErpAfterUploadPicActivity.this).externalPicturePreview(localMediaList.indexOf(media), localMediaList, 0);
            }
        });
        Glide.with(this).load(media.getPath()).into(imageView);
        View delBtn = layout.findViewById(R.id.iv_delete);
        delBtn.setTag(media);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parentView = (View) v.getParent();
                picLayout.removeView(parentView);
                // Going from 9 back to 8 makes the add container visible again.
                picCount--;
                if (((View) addPicBtn.getParent()).getVisibility() == View.GONE) {
                    ((View) addPicBtn.getParent()).setVisibility(View.VISIBLE);
                }
                LocalMedia item = (LocalMedia) v.getTag();
                if (localMediaList.contains(item)) {
                    localMediaList.remove(item);
                }
            }
        });
        picLayout.addView(layout);
        picCount++;
        // Only exactly nine hides the add container. For example, 7 shown plus 2 picked reaches 9.
        if (picCount == 9) {
            ((View) addPicBtn.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Asks the "Exist" method whether the number is a known order. On success the number itself
     * becomes the label and tag, and a sound plays. The field is cleared on both outcomes.
     */
    private void queryCode(final String num) {
        List<Object> params = new ArrayList<>();
        params.add(num);
        JustRequestUtil.post(this, "/mobile/service/aftersale/api.aspx", "Exist", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                afterNumText.setText("售后单号：" + num);
                afterNumText.setTag(num);
                codeEdit.setText("");
                SoundUtil.getInstance().playEnd();
            }

            @Override
            public void onFailure(int err, String msg) {
                codeEdit.setText("");
                DialogJst.showError(ErpAfterUploadPicActivity.this, msg, 2);
            }
        });
    }

    /**
     * runOnUiThread lets the three loading helpers be called from any thread. The dialog is made
     * once, cannot be closed by an outside touch, and only has its message changed while it is
     * already showing.
     */
    private void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPd == null) {
                    mPd = new ProgressDialog(ErpAfterUploadPicActivity.this);
                    mPd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    mPd.setCanceledOnTouchOutside(false);
                }
                mPd.setMessage(msg);
                if (!mPd.isShowing()) {
                    mPd.show();
                }
            }
        });

    }

    /**
     * Does nothing if showLoading has not yet created the dialog.
     */
    private void updateLoadingMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPd != null) {
                    mPd.setMessage(msg);
                }
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPd != null) {
                    mPd.dismiss();
                }
            }
        });

    }

    @Override
    public void onUploadLoopStart() {
        showLoading("开始上传");
    }

    @Override
    public void onShowTip(String desc) {
        updateLoadingMsg(desc);
    }

    /**
     * Whatever the valid flag, the dialog is closed and the whole form is reset.
     */
    @Override
    public void onUploadLoopComplete(boolean valid) {
        hideLoading();
        localMediaList.clear();
        doRest();
    }

    /**
     * The presenter gets this activity as its context.
     */
    @Override
    public ErpBaseActivity getContext() {
        return this;
    }

    @Override
    public void onNext() {

    }



    /**
     * A named list-of-strings type used as the DataListener's data type for the express lookup;
     * its entries are read as order ids.
     */
    public static class IoIds extends ArrayList<String> {
    }

}
