/*
 * Provides a slide-down filter panel for a print-wave list. setData fills the wave list. show()
 * takes the bean returned by the request's build(), fills the fields and slides the content in
 * from above. The Sure button checks the index range, writes the fields back into that bean,
 * passes it to FilterListener and slides the panel away. The default batch id is captured on the
 * first show and is what Reset restores. The scan button starts a scanner with request code 7, and
 * the host activity must forward the result through onActivityResult_2 to fill the SKU field.
 */
package com.tortarel.JustErp.app.mobile.page.supply.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchasePrintListReqBean;
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchasePrintWaveBean;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.animation.SimpleAnimatorListener;
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter;
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.small.RouterUtil;

import java.util.ArrayList;
import java.util.List;

public class P2DPrintWaveSearchView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    /**
     * Single animator shared by show and hide; each cancels a running one first, and onClick and
     * canBack ignore input while it runs.
     */
    private Animator viewAnimator = null;

    /**
     * Working filter state: replaced by show and by Reset, and written by tag clicks and by Sure.
     */
    private P2DPurchasePrintListReqBean mReqBean = new P2DPurchasePrintListReqBean();
    private FilterListener mFilterListener;
    private final List<P2DPurchasePrintWaveBean> mPrintWaveList = new ArrayList<>();

    private RelativeLayout mRlContent;
    private LinearLayout mLlExpend;
    private ImageView mIvExpendArrow;
    private TagFlowLayout mTflWaveId;
    private EditText mEtStart;
    private EditText mEtEnd;
    private EditText mEtSkuId;
    private ImageView mIvScan;
    private CpButton mCbReset;
    private CpButton mCbSure;
    private View mVStub;
    private CommonTagFlowAdapter waveAdapter;
    /**
     * Null until the first show; after that it holds that show's batch id, which Reset puts back.
     */
    private String mDefaultBatchId;
    /**
     * Two thirds of the screen height, used both as the content height and as the slide distance.
     */
    private int mHeight;
    /**
     * When false, only the first six wave tags are built.
     */
    private boolean isExpend = false;

    public P2DPrintWaveSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public P2DPrintWaveSearchView(Context context) {
        this(context, null);
    }

    public P2DPrintWaveSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.view_p2d_print_wave_search, this);
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);

        mLlExpend = (LinearLayout) findViewById(R.id.ll_expend);
        mIvExpendArrow = (ImageView) findViewById(R.id.iv_expend_arrow);
        mTflWaveId = (TagFlowLayout) findViewById(R.id.tfl_wave_id);
        mEtStart = (EditText) findViewById(R.id.et_start);
        mEtEnd = (EditText) findViewById(R.id.et_end);
        mEtSkuId = (EditText) findViewById(R.id.et_sku_id);
        mIvScan = (ImageView) findViewById(R.id.iv_scan);
        mCbReset = (CpButton) findViewById(R.id.cb_reset);
        mCbSure = (CpButton) findViewById(R.id.cb_sure);
        mVStub = findViewById(R.id.view_stub);
        mLlExpend.setOnClickListener(this);
        mIvScan.setOnClickListener(this);
        mCbReset.setOnClickListener(this);
        mCbSure.setOnClickListener(this);
        mVStub.setOnClickListener(this);

        // The division comes first, so a screen height of 1000 gives 333 * 2 = 666, not 667.
        mRlContent.getLayoutParams().height = mHeight = ScreenUtil.getInstance(mContext).getScreenHeight() / 3 * 2;
        // Consuming every touch on the content keeps it from being passed to views beneath the
        // panel.
        mRlContent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                return true;//拦截
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        waveAdapter = new CommonTagFlowAdapter(mContext, mTflWaveId);
        // With single check on, a tap stores that tag's name, which is the wave's batchId, as the
        // selected batch.
        waveAdapter.setSingleCheck(true);
        mTflWaveId.setAdapter(waveAdapter);
        waveAdapter.setOnTagClickListener(new CommonTagFlowAdapter.OnCommonTagClickListener() {
            @Override
            public void onTagClick(int position, CommonTagFlowBean tagBean) {
                mReqBean.batchId = tagBean.mName;
            }
        });
    }

    public void setFilterListener(FilterListener lis) {
        this.mFilterListener = lis;
    }

    /**
     * The list is copied into the final field, so later changes to the caller's list have no
     * effect here.
     */
    public void setData(List<P2DPurchasePrintWaveBean> list) {
        mPrintWaveList.clear();
        mPrintWaveList.addAll(list);
    }

    /**
     * 显示数据
     */
    private void initDataShow() {
        // A non-positive index shows as an empty field instead of 0.
        mEtStart.setText(mReqBean.beginIdx > 0 ? String.valueOf(mReqBean.beginIdx) : null);
        mEtEnd.setText(mReqBean.endIdx > 0 ? String.valueOf(mReqBean.endIdx) : null);
        mEtSkuId.setText(mReqBean.skuId);
        initWaveTfl();
    }

    /**
     * 更新批次列表
     */
    private void initWaveTfl() {
        // Each tag is checked when its batchId matches the selection, ignoring case. With 10 waves
        // and the panel collapsed, the loop stops at 6 tags; expanded, it builds all 10.
        List<CommonTagFlowBean> list = new ArrayList<>();
        for (P2DPurchasePrintWaveBean b : mPrintWaveList) {
            list.add(new CommonTagFlowBean(b.batchId, StringUtil.equalsIgnoreCase(mReqBean.batchId, b.batchId)));
            if (!isExpend && list.size() == 6) {
                break;
            }
        }
        waveAdapter.setDate(list);
        waveAdapter.notifyDataChanged();
    }

    /**
     * 显示
     */
    public void show(P2DPurchasePrintListReqBean reqBean) {
        mReqBean = reqBean.build();
        // This runs only on the first show, so the reorder below happens once.
        if (mDefaultBatchId == null) {
            mDefaultBatchId = mReqBean.batchId;
            // i stays 0 when no wave matches or the match is already first; with duplicates the
            // last match wins. Moving the match to the front keeps it among the six collapsed
            // tags.
            int i = 0;
            for (int j = 0; j < mPrintWaveList.size(); j++) {
                if (StringUtil.equals(mPrintWaveList.get(j).batchId, mReqBean.batchId)) {
                    i = j;
                }
            }
            if (i != 0) {
                P2DPurchasePrintWaveBean df = mPrintWaveList.remove(i);
                mPrintWaveList.add(0, df);
            }
        }

        // The expand control appears only when collapsing would hide tags, meaning more than six
        // waves.
        mLlExpend.setVisibility(mPrintWaveList.size() > 6 ? VISIBLE : GONE);

        initDataShow();

        if (viewAnimator != null && viewAnimator.isRunning()) {
            // Cancelling also fires the old animator's end callback, so a cancelled hide sets GONE
            // just before this animation's start sets VISIBLE again.
            viewAnimator.cancel();
        }
        // Slides from one panel height above its place down to 0; visibility is set at animation
        // start so the panel appears as it begins moving.
        viewAnimator = ObjectAnimator.ofFloat(mRlContent, TRANSLATION_Y, -mHeight, 0);
        viewAnimator.setDuration(300);
        viewAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewAnimator.removeListener(this);
            }
        });
        viewAnimator.start();
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (viewAnimator != null && viewAnimator.isRunning()) {
            viewAnimator.cancel();
        }
        // Reverse of show: slides up by the panel height and only sets GONE once the slide ends.
        viewAnimator = ObjectAnimator.ofFloat(mRlContent, TRANSLATION_Y, 0, -mHeight);
        viewAnimator.setDuration(300);
        viewAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
                viewAnimator.removeListener(this);
            }
        });
        viewAnimator.start();
    }

    /**
     * 处理返回键
     */
    public boolean canBack() {
        // Returns true, letting the back press through, only when the panel is idle and not
        // visible; otherwise it takes the press and starts hiding if shown.
        if (viewAnimator != null && viewAnimator.isRunning()) {
            return false;
        } else if (getVisibility() == VISIBLE) {
            hide();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (viewAnimator != null && viewAnimator.isRunning()) {
            return;
        }
        if (v == mVStub) {
            hide();
        } else if (v == mLlExpend) {
            isExpend = !isExpend;
            // The arrow is at 0 degrees when expanded and 180 when collapsed.
            mIvExpendArrow.setRotation(isExpend ? 0 : 180);
            initWaveTfl();

        } else if (v == mIvScan) {
            // Request code 7 must match the case in onActivityResult_2.
            RouterUtil.gotoZxing(mContext, 7);

        } else if (v == mCbReset) {
            // Reset keeps only the default batch and rebuilds the fields; it neither notifies the
            // listener nor hides, so nothing applies until Sure.
            mReqBean = new P2DPurchasePrintListReqBean();
            mReqBean.batchId = mDefaultBatchId;
            isExpend = false;
            mIvExpendArrow.setRotation(180);
            initDataShow();

        } else if (v == mCbSure) {
            String startStr = mEtStart.getText().toString();
            String endStr = mEtEnd.getText().toString();
            // The checks run in order: start below 1, end below 1, then start above end. Empty
            // fields skip them; start 5 and end 3 shows the error and keeps both fields.
            if (StringUtil.isNotEmpty(startStr) && StringUtil.toInt(startStr) < 1) {
                DialogJst.showError((Activity) mContext, "序号从1开始", 1);
                mEtStart.setText(null);
            } else if (StringUtil.isNotEmpty(endStr) && StringUtil.toInt(endStr) < 1) {
                DialogJst.showError((Activity) mContext, "序号从1开始", 1);
                mEtEnd.setText(null);
            } else if (StringUtil.isNotEmpty(startStr) && StringUtil.isNotEmpty(endStr)
                    && StringUtil.toInt(startStr) > StringUtil.toInt(endStr)) {
                DialogJst.showError((Activity) mContext, "开始序号不能大于结束序号", 1);
            } else {
                // The bean is written only after every check passes.
                mReqBean.beginIdx = StringUtil.toInt(startStr);
                mReqBean.endIdx = StringUtil.toInt(endStr);
                mReqBean.skuId = Utility.formatSkuId(mEtSkuId);
                if (mFilterListener != null) {
                    mFilterListener.onCallBack(mReqBean);
                }
                hide();
            }
        }
    }

    //-------活动回调-------

    /**
     * 界面返回
     */
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returns true for code 7 even on cancel or empty data, so the caller knows the result
            // was handled.
            case 7://扫描
                if (Activity.RESULT_OK == resultCode && data != null) {
                    String output = data.getStringExtra("text");
                    mEtSkuId.setText(output);
                }
                return true;
        }
        return false;
    }

    //-------内部接口-------
    public interface FilterListener {
        void onCallBack(P2DPurchasePrintListReqBean bean);
    }

}
