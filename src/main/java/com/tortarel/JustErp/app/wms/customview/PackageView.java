/*
 * Compound view that collects packing-material scans and reports them through
 * OnPackageViewListener. Enter in the input sends the code to a SKU lookup, and each resolved id
 * is merged into mPackageList with a count. In single mode the first resolved scan finishes input
 * at once; in multi mode scans accumulate until the _Enter_ code finishes them. Both modes, and
 * whether the row shows at all, follow the AutoChoosePackingMaterial config flag plus two stored
 * settings. The host must be an ErpBaseActivity and must set the listener before init(boolean) or
 * any scan.
 */
package com.tortarel.JustErp.app.wms.customview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.delivery.model.MultiPackageBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageView extends LinearLayout {
    private RelativeLayout mLayoutPackage;
    private EditText mEtPackage;
    private LinearLayout mLlMultiPackageInfo;
    private TextView mTvMultiPackageInfo;

    /**
     * One bean per distinct package id, compared ignoring case; Qty counts its scans, e.g.
     * scanning A, a, B gives A*2 and B*1.
     */
    private List<MultiPackageBean> mPackageList = new ArrayList<>();   //多包包材列表

    /**
     * When false, the default, the summary is not shown here but handed to the listener's
     * onShowInfo.
     */
    private boolean isShowInfo; //包材下方信息展示

    private OnPackageViewListener mListener;
    private ErpBaseActivity mActivity;

    public interface OnPackageViewListener {
        public abstract void onShowInfo(StringBuilder packageId);

        public abstract void onPackageFinish();
    }

    public PackageView(Context context) {
        super(context);
        init(context);
    }

    public PackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (context instanceof ErpBaseActivity) {
            // Only an ErpBaseActivity is kept; toasts, focus helpers and onAttachedToWindow all go
            // through mActivity.
            this.mActivity = (ErpBaseActivity) context;
        }
        LayoutInflater.from(context).inflate(R.layout.view_package, this);
        initView();
        initListener();
    }

    public EditText getEtPackage() {
        return mEtPackage;
    }

    private void initView() {
        mLayoutPackage = findViewById(R.id.layout_package);
        mEtPackage = findViewById(R.id.et_package);
        mLlMultiPackageInfo = findViewById(R.id.ll_input_multi_package);
        mTvMultiPackageInfo = findViewById(R.id.tv_multi_package);

        mLayoutPackage.setVisibility(isInputPackage() ? View.VISIBLE : View.GONE);

        //多包包材需要添加hint提示
        if (isInputPackageMulti()) {
            SpannableString ss = new SpannableString("多包材模式下，录入完后请扫描_Enter_结束");
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(14, true);
            // The span covers all 23 characters of the hint, sizing it at 14dp since the second
            // AbsoluteSizeSpan argument asks for dip units.
            ss.setSpan(span, 0, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEtPackage.setHint(new SpannedString(ss));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the input with the activity's text-change handling once the view is in a
        // window.
        mActivity.addEditChangTextListener(mEtPackage);
    }

    private void initListener() {
        mEtPackage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action returns true, so non-Enter actions are consumed as well.
                if (CommonUtil.isKeyEnter(actionId, event)) {
                    //扫描包材
                    String packageId = mEtPackage.getText().toString();
                    if (StringUtil.isEmpty(packageId)) {
                        mActivity.showToast("请扫描包装材料");
                        return true;
                    }

                    //多包材模式下录入完成包材后，扫描了_Enter_需要特殊处理
                    if (isInputPackageMulti() && StringUtil.equalsIgnoreCase(packageId, "_Enter_") && mPackageList.isEmpty()) {
                        mActivity.showToast("请先扫描包装材料");
                        return true;
                    } else if (isInputPackageMulti() && StringUtil.equalsIgnoreCase(packageId, "_Enter_") && !mPackageList.isEmpty()) {
                        //完成多包材录入
                        doPackageFinish();
                        return true;
                    } else {
                        getSkuInfo(packageId);
                    }
                }
                return true;
            }
        });
    }

    /**
     * TOGO:获取sku信息
     */
    private void getSkuInfo(final String inputSkuId) {
        // The typed code is passed as both id arguments; the result comes back asynchronously to
        // doSkuLoad.
        CommonRequest.getSkuInfo(mActivity, Scan.Out, inputSkuId, inputSkuId, true, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                doSkuLoad(ajaxInfo);
            }
        });
    }


    /**
     * TOGO:查询商品信息后的接收数据
     */
    private void doSkuLoad(AjaxInfo ajaxInfo) {
        if (ajaxInfo.IsSuccess) {
            SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
            // A successful reply without a SkuInfo object shows an error and refocuses, leaving
            // the list unchanged.
            if (skuInfo == null) {
                DialogJst.showError(mActivity, "服务器请求数据异常，请退出重试", 3);
                mActivity.setFocus(mEtPackage, true);
                return;
            }

            // Shows the id the server resolved, which may differ from the scanned text.
            mEtPackage.setText(skuInfo.SkuId);

            MultiPackageBean packageBean = null;
            for (MultiPackageBean bean : mPackageList) {
                if (StringUtil.equalsIgnoreCase(bean.PackageId, skuInfo.SkuId)) {
                    packageBean = bean;
                    break;
                }
            }
            if (packageBean == null) {
                packageBean = new MultiPackageBean();
                packageBean.PackageId = skuInfo.SkuId;
                mPackageList.add(packageBean);
            }

            // The increment applies to both a newly added bean and an existing one.
            packageBean.Qty++;

            //单一包材模式则不用继续输入
            if (isInputPackageMulti()) {
                showMultiPackageInfo();
                mActivity.setFocusAndSetText(mEtPackage, "");
            } else {
                doPackageFinish();
            }
        } else {
            DialogJst.showError(mActivity, ajaxInfo.ErrorMsg, 3);
            mActivity.setFocusAndSetText(mEtPackage, "");
        }
    }

    /**
     * 是否录入包材
     */
    public boolean isInputPackage() {
        // The row shows if either mode is on; single mode reads a string setting equal to "true",
        // multi mode a boolean one. If both are on, scan handling follows multi mode, since only
        // isInputPackageMulti is checked there.
        return WmsConfig.getInstance().getConfig().AutoChoosePackingMaterial &&
                (JustSP.get().getString("INPUT_PACKAGE_SKUID").equals("true") || JustSP.get().getBoolean("INPUT_PACKAGE_SKUID_MULTI"));
    }

    /**
     * 是否录入单一包材
     */
    public boolean isInputPackageSingle() {
        return WmsConfig.getInstance().getConfig().AutoChoosePackingMaterial && JustSP.get().getString("INPUT_PACKAGE_SKUID").equals("true");
    }

    /**
     * 是否录入多包材
     */
    public boolean isInputPackageMulti() {
        return WmsConfig.getInstance().getConfig().AutoChoosePackingMaterial && JustSP.get().getBoolean("INPUT_PACKAGE_SKUID_MULTI");
    }

    /**
     * TOGO:初始化包材界面
     */
    public void init(boolean isFocusEt) {
        // Resets between jobs: visibility is rechecked against current settings, the list emptied
        // and the summary redrawn, which with an empty list calls onShowInfo with empty text.
        mLayoutPackage.setVisibility(isInputPackage() ? View.VISIBLE : View.GONE);
        //初始数据为空
        mPackageList.clear();
        mEtPackage.setText("");
        mActivity.setFocus(mEtPackage, isFocusEt);
        showMultiPackageInfo();
    }

    /**
     * TOGO:获取多包材信息
     */
    public List<MultiPackageBean> getPackageMaterial() {
        // Returns the live list, so a later init(boolean) clears what the caller holds.
        return mPackageList;
    }

    public void setShowInfo(boolean isShowInfo) {
        this.isShowInfo = isShowInfo;
    }

    /**
     * TOGO:显示多包材录入信息
     */
    private void showMultiPackageInfo() {
        // Builds id*qty pairs joined by a full-width comma, e.g. A*2，B*1.
        StringBuilder packageInfo = new StringBuilder();
        for (int i = 0; i < mPackageList.size(); i++) {
            if (i != 0) {
                packageInfo.append("，");
            }
            MultiPackageBean bean = mPackageList.get(i);
            packageInfo.append(bean.PackageId);
            packageInfo.append("*");
            packageInfo.append(bean.Qty);
        }
        // The else branch covers both the hidden-info and the empty-list case; the listener then
        // receives the same text, possibly empty.
        if (isShowInfo && !StringUtil.isEmpty(packageInfo)) {
            mTvMultiPackageInfo.setText(packageInfo);
            mLlMultiPackageInfo.setVisibility(View.VISIBLE);
        } else {
            mTvMultiPackageInfo.setText(null);
            mLlMultiPackageInfo.setVisibility(View.GONE);
            mListener.onShowInfo(packageInfo);
        }
    }

    /**
     * 完成包材扫描
     */
    private void doPackageFinish() {
        mListener.onPackageFinish();
    }

    public void setListener(OnPackageViewListener listener) {
        this.mListener = listener;
    }
}
