/*
 * Runs a restock picking screen where an operator takes one expected SKU off a fixed bin, either
 * from a pack or directly. The caller supplies the expected SKU and the bin. The operator then
 * scans a pack code, the SKU and a quantity, and each field's enter action hands off to the next
 * step. checkPackId first tries the scan as a SKU and otherwise loads the pack, keeping its items
 * in mSkuList. loadSkuInfo resolves the SKU scan into mSkuInfo, inputQty checks the quantity
 * against mSkuList, and commitData posts the pick; an empty mSkuList means no pack limit applies.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.AddStockBean;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.OffSuccessEvent;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 补货拣货
 */
public class AddStockOffActivity extends ErpBaseActivity implements View.OnClickListener {
    private View mPackLayout;
    private EditText mBinEdit, mPackEdit, mSkuEdit;
    private EditText mQtyEdit;
    private TextView mResetBtn;
    /**
     * Items of the pack accepted by loadPackInfo. It is emptied when a pack is rejected, on reset
     * and on the SKU-only path. An empty list makes inputQty and loadSkuInfo skip their pack
     * checks.
     */
    private List<PackSearchModel.PackItemsBean> mSkuList = new ArrayList<>();
    private ImageView mSkuImg;
    /**
     * SKU the caller asked to pick, from the "detail" extra. Every resolved scan and every loaded
     * pack is compared with it, ignoring case.
     */
    private String mSourceSkuId;
    /**
     * Set after a code is picked in the chooser so the next loadSkuInfo does not open it again. It
     * is cleared once a lookup result is used or fails.
     */
    private boolean isChooseSkuCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstock_off_layout);
        initView();
        initData();
    }

    /**
     * Expects a serializable AddStockBean under the "detail" extra and a bin string under "bin".
     * It fills the read-only product fields, then focuses the empty pack field so scanning starts
     * there.
     */
    private void initData() {
        AddStockBean detailBean = (AddStockBean) getIntent().getSerializableExtra("detail");
        String bin = getIntent().getStringExtra("bin");
        mSourceSkuId = detailBean.sku_id;
        ImageLoaderManager.loadImage(AddStockOffActivity.this, detailBean.pic, mSkuImg);
        setText(R.id.sku_name, detailBean.name);
        setText(R.id.iid_tv, detailBean.i_id);
        setText(R.id.id_tv, detailBean.sku_id);
        setText(R.id.color_tv, detailBean.properties_value);
        mBinEdit.setText(bin);
        setFocusAndSetTextNoDelay(mPackEdit, "");
    }

    private void initView() {
        setTitle("补货拣货");
        mBinEdit = findViewById(R.id.bin_edit);
        mPackLayout = findViewById(R.id.pack_layout);
        mPackEdit = findViewById(R.id.pack_edit);
        mSkuEdit = findViewById(R.id.goods_no_edit);
        mQtyEdit = findViewById(R.id.qty_edit);
        mSkuImg = findViewById(R.id.sku_img);
        mResetBtn = findViewById(R.id.reset_button);
        mResetBtn.setOnClickListener(this);
        addEditChangTextListener(mBinEdit);
        addEditChangTextListener(mPackEdit);
        addEditChangTextListener(mSkuEdit);
        addEditChangTextListener(mQtyEdit);

        // Each listener returns true, so the editor action is consumed whether or not
        // isKeyEnterNew accepts it.
        mPackEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    String packId = v.getText().toString().trim();
                    checkPackId(packId);
                }
                return true;
            }
        });
        mSkuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    String skuId = v.getText().toString().trim();
                    // Scanning the same text as the pack field commits at once with quantity zero.
                    // Because the two fields match, commitData then sends an empty skuId.
                    if (!TextUtils.isEmpty(skuId) && TextUtils.equals(mPackEdit.getText().toString().trim(), skuId)) {
                        commitData(BigDecimal.ZERO);
                    } else {
                        // loadSkuInfo checks the expected SKU after the server resolves the code.
                        loadSkuInfo(skuId, Utility.formatSkuId(mSkuEdit));
                    }
                }
                return true;
            }
        });
        mQtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    String num = mQtyEdit.getText().toString().trim();
                    // A value rejected by StringUtil.isQty is cleared before QtyUtil sees it.
                    // Accepted text goes on to inputQty for the second check.
                    if (!StringUtil.isQty(num)) {
                        showToast("请输入正确的数量！");
                        mQtyEdit.setText("");
                        return true;
                    }
                    inputQty(num);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mResetBtn) {
            // Reset clears pack, SKU, quantity and the pack's items but keeps the bin, which came
            // from the caller.
            setFocusAndSetTextNoDelay(mPackEdit, "");
            mSkuEdit.setText("");
            mQtyEdit.setText("");
            mSkuList = new ArrayList<>();
        }
    }

    /**
     * Continues only from QtyUtil.checkQty's onSuccess; onFail just clears the field. The text is
     * parsed with DecimalUtil before any comparison.
     */
    private void inputQty(final String value) {
        QtyUtil.checkQty(this, value, new QtyUtil.OnQtyCheckListener() {
            @Override
            public void onSuccess() {
                final BigDecimal qty = DecimalUtil.toBigDecimal(value);
                // With no pack loaded, the quantity is committed unchecked. Otherwise the pack
                // item for mSkuInfo.SkuId must exist and must hold enough.
                if (!(mSkuList == null || mSkuList.isEmpty())) {
                    PackSearchModel.PackItemsBean item = null;
                    for (PackSearchModel.PackItemsBean bean : mSkuList) {
                        if (StringUtil.equalsIgnoreCase(bean.sku_id, mSkuInfo.SkuId)) {
                            item = bean;
                            break;
                        }
                    }

                    if (item == null) {
                        DialogJst.showError(AddStockOffActivity.this, "箱中不存在[" + mSkuInfo.SkuId + "]", 2);
                        setFocusAndSetTextNoDelay(mSkuEdit, "");
                        return;
                    }

                    // Example: the item holds 5 and the operator enters 6. DecimalUtil.greaterThan
                    // reports 6 above 5, the error shows, and the quantity field is cleared for
                    // another entry.
                    if (DecimalUtil.greaterThan(qty, item.qty)) {
                        DialogJst.showError(AddStockOffActivity.this, "箱内数量不足" + qty, 2);
                        setFocusAndSetTextNoDelay(mQtyEdit, "");
                        return;
                    }
                }

                commitData(qty);
            }

            @Override
            public void onFail() {
                mQtyEdit.setText("");
            }
        });
    }

    /**
     * The scanned code is first looked up as a SKU, passed as both the raw and the formatted code.
     * Only a successful lookup matching mSourceSkuId takes the SKU-only path; a failed lookup or
     * any other SKU falls through to loadPackInfo. mSkuInfo is overwritten even when the pack path
     * follows.
     */
    private void checkPackId(final String value) {
        CommonRequest.getSkuInfo(this, Scan.OffShelve, value, value, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSourceSkuId, mSkuInfo.SkuId)) {
                        // The pack field and an earlier pack's items are cleared, so commitData
                        // later sends an empty packId for this SKU-only pick, with no pack limit.
                        mPackEdit.setText("");
                        mSkuList = new ArrayList<>();
                        setFocusAndSetTextNoDelay(mSkuEdit, value);
                        // the scanned code is the SKU itself: trigger the SKU field's action
                        mSkuEdit.onEditorAction(66);
                    } else {
                        loadPackInfo(value);
                    }
                } else {
                    loadPackInfo(value);
                }
            }
        });
    }

    private void loadPackInfo(final String value) {
        // The code passes through formatPackId first. That result is what gets looked up and named
        // in the bin error, while the pack field keeps the scanned text.
        final String packId = formatPackId(value);
        // The reply arrives as a Handler message whose obj is the AjaxInfo. Every branch returns
        // true to mark the message handled.
        CommonRequest.getPackInfo(packId, AddStockOffActivity.this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                    if (ajaxInfo == null) {
                        DialogJst.showError(AddStockOffActivity.this, "箱号异常，请重新扫码");
                        return true;
                    }

                    // An empty raw reply and an unsuccessful reply both count as a bad pack. The
                    // server's ErrorMsg is shown when present, else a fixed message, and the pack
                    // field is cleared for a rescan.
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        String errorMsg = TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱号异常，请重新扫码" : ajaxInfo.ErrorMsg;
                        DialogJst.showError(AddStockOffActivity.this, errorMsg);
                        setFocusAndSetTextNoDelay(mPackEdit, "");
                        return true;
                    }

                    if (!ajaxInfo.IsSuccess) {
                        String errorMsg = TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱号异常，请重新扫码" : ajaxInfo.ErrorMsg;
                        DialogJst.showError(AddStockOffActivity.this, errorMsg);
                        setFocusAndSetTextNoDelay(mPackEdit, "");
                        return true;
                    }

                    PackSearchModel packSearchModel = JSON.parseObject(ajaxInfo.SrcReturnValue, PackSearchModel.class);
                    if (packSearchModel != null) {
                        // The pack must sit on the bin shown on screen, compared ignoring case. On
                        // a mismatch the previous mSkuList is cleared.
                        if (!StringUtil.equalsIgnoreCase(packSearchModel.bin, mBinEdit.getText().toString().trim())) {
                            mSkuList = new ArrayList<>();
                            DialogJst.showError(AddStockOffActivity.this, "箱" + packId + "不在" + mBinEdit.getText().toString().trim() + "上", 2);
                            setFocusAndSetTextNoDelay(mPackEdit, "");
                            return true;
                        }
                        // Pack items replace mSkuList before the empty check. A missing or empty
                        // item list therefore leaves mSkuList null or empty, and inputQty treats
                        // both as no pack limit.
                        mSkuList = packSearchModel.pack_items;
                        if (mSkuList == null || mSkuList.isEmpty()) {
                            String errorMsg = TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱为空" : ajaxInfo.ErrorMsg;
                            DialogJst.showError(AddStockOffActivity.this, errorMsg, 2);
                            setFocusAndSetText(mPackEdit, "");
                            return true;
                        }
                        // The pack must hold the expected SKU. If it does, focus moves to the SKU
                        // field; otherwise the items are dropped and the pack must be scanned
                        // again.
                        boolean isExist = false;
                        for (PackSearchModel.PackItemsBean packItemsBean : mSkuList) {
                            if (StringUtil.equalsIgnoreCase(packItemsBean.sku_id, mSourceSkuId)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (isExist) {
                            setFocusAndSetText(mSkuEdit, "");
                        } else {
                            mSkuList = new ArrayList<>();
                            DialogJst.showError(AddStockOffActivity.this, "箱中没有商品[" + mSourceSkuId + "]");
                            setFocusAndSetText(mPackEdit, "");
                        }
                    } else {
                        String errorMsg = TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱为空" : ajaxInfo.ErrorMsg;
                        DialogJst.showError(AddStockOffActivity.this, errorMsg, 2);
                        setFocusAndSetText(mPackEdit, "");
                    }
                } catch (Exception e) {
                    // Any exception while parsing or checking the reply is shown through
                    // mBaseActivity, and the pack field is reset.
                    DialogJst.showError(mBaseActivity, e, 1);
                    setFocusAndSetTextNoDelay(mPackEdit, "");
                }
                return true;
            }
        }));
    }

    /**
     * srcScanSkuId is the raw scan and skuId the text formatted by Utility.formatSkuId, or the
     * chooser's pick in both places. Checks run in order: the chooser for codes with several
     * items, then the expected SKU, then pack membership. Each failure shows an error and stops
     * before the quantity field gets focus.
     */
    private void loadSkuInfo(String srcScanSkuId, final String skuId) {
        CommonRequest.getSkuInfo(this, Scan.OffShelve, srcScanSkuId, skuId,
                new CommonRequest.OnSkuLoadListener() {
                    @Override
                    public void onSkuLoaded(AjaxInfo ajaxInfo) {
                        if (ajaxInfo.IsSuccess) {
                            final SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                            // When the code maps to more than one item and none has been chosen
                            // yet, the list is saved as JSON in JustSP temp data.
                            // ErpSkuListActivity then opens with request code 105, and
                            // onActivityResult resumes from its pick.
                            if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {//商品编码选择
                                Intent intent = new Intent();
                                intent.setClass(AddStockOffActivity.this,
                                        ErpSkuListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("skuCodeItems", "1");
                                intent.putExtras(bundle);
                                JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                                startActivityForResult(intent, 105);
                                setFocusAndSetTextNoDelay(mSkuEdit, "");
                                return;
                            }
                            // The resolved SkuId replaces the scanned text, so commitData later
                            // sends this id rather than the raw code.
                            mSkuEdit.setText(skuInfo.SkuId);
                            isChooseSkuCode = false;
                            mSkuInfo = skuInfo;
                            if (!StringUtil.equalsIgnoreCase(mSourceSkuId, mSkuInfo.SkuId)) {
                                DialogJst.showError(AddStockOffActivity.this, "不是正确的商品，正确的商品是[" + mSourceSkuId + "]", 2);
                                setFocusAndSetTextNoDelay(mSkuEdit, "");
                                return;
                            }
                            if (!(mSkuList == null || mSkuList.isEmpty())) {
                                boolean isExist = false;
                                for (PackSearchModel.PackItemsBean packItemsBean : mSkuList) {
                                    if (StringUtil.equalsIgnoreCase(packItemsBean.sku_id, mSkuInfo.SkuId)) {
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (isExist) {
                                    setFocusAndSetTextNoDelay(mQtyEdit, "");
                                } else {
                                    // Unlike the other failures, this one does not clear the SKU
                                    // field or move focus.
                                    DialogJst.showError(AddStockOffActivity.this, "箱中不存在[" + mSkuInfo.SkuId + "]", 2);
                                }
                            } else {
                                // No pack is loaded, as on the SKU-only path from checkPackId, so
                                // focus goes straight to the quantity field.
                                setFocusAndSetTextNoDelay(mQtyEdit, "");
                            }
                        } else {
                            // Clearing the flag here means a later scan can open the chooser again
                            // even after a chosen code fails.
                            isChooseSkuCode = false;
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            setFocusAndSetText(mSkuEdit, "");
                        }
                    }
                });
    }

    /**
     * Builds one JSON object from the current field texts, not from mSkuInfo. It posts that object
     * as the single parameter of PickByAddWaveList on pickwave.aspx.
     */
    private void commitData(BigDecimal qty) {
        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        String packId = mPackEdit.getText().toString().trim();
        String skuId = mSkuEdit.getText().toString().trim();
        jsonObject.put("bin", mBinEdit.getText().toString().trim());
        jsonObject.put("packId", packId);
        // Example: pack field "P1" with SKU field "P1" sends skuId ""; pack "P1" with SKU "A-01"
        // sends "A-01". After the SKU-only path the pack field is empty, so packId is sent as "".
        jsonObject.put("skuId", TextUtils.equals(packId, skuId) ? "" : skuId);
        jsonObject.put("qty", qty);
        params.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "PickByAddWaveList", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object jo, String msg) {
                try {
                    // Only a literal "true" response counts as success. Any other reply shows an
                    // error.
                    boolean isReceivePass = jo != null && jo.toString().equals("true");
                    if (isReceivePass) {
                        // finish() only schedules the close, so the event post and field resets
                        // below still run. EventBus subscribers get the OffSuccessEvent after this
                        // screen has been told to close.
                        SoundUtil.getInstance().playEnd();
                        finish();
                        EventBus.getDefault().post(new OffSuccessEvent());
                        mQtyEdit.setText("");
                        setFocusAndSetText(mPackEdit, "");
                    } else {
                        DialogJst.showError(AddStockOffActivity.this, TextUtils.isEmpty(msg) ? "提交失败" : msg, 3);
                    }

                } catch (Throwable e) {
                    // Errors thrown while handling the reply are only printed, and no dialog
                    // appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // Request failures show the message without resetting any field, so the same
                // entries can be submitted again.
                DialogJst.showError(AddStockOffActivity.this, msg, 3);
            }
        });
    }

    /**
     * Only request 105 is handled, and the result code is not looked at. A returned intent
     * carrying a non-empty "skuid" is enough to continue.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent == null) {
            return;
        }
        if (requestCode == 105) {//商品编码选择
            String skuId = intent.getStringExtra("skuid");
            if (StringUtil.isEmpty(skuId)) {
                return;
            }
            mSkuEdit.setText(skuId);
            // The flag is set before the lookup so loadSkuInfo accepts the chosen code without
            // reopening the chooser. The pick is passed as both the raw and the formatted code.
            isChooseSkuCode = true;
            loadSkuInfo(skuId, skuId);
        }
    }
}
