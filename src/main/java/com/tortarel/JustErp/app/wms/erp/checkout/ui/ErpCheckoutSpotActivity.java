/*
 * Runs the batch spot-check screen. The user enters a batch id, then an express id, then a SKU and
 * (unless by-each mode is on) a quantity. Each Enter hands the input to ErpCheckoutSpotPresenter,
 * which answers through the ErpCheckoutSpotView callbacks below to move focus, clear fields,
 * update the labels or open a dialog. hasContinueShow and isChooseSkuCode are shared across these
 * callbacks and cleared by reset() and needJumpSkuList. The presenter must exist before reset()
 * runs, because reset() also resets the presenter.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.CheckoutHelper;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.mvp.presenter.ErpCheckoutSpotPresenter;
import com.tortarel.JustErp.app.wms.erp.mvp.view.ErpCheckoutSpotView;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;

public class ErpCheckoutSpotActivity extends ErpBaseActivity implements View.OnClickListener, ErpCheckoutSpotView, TextView.OnEditorActionListener {
    /**
     * Request code for the ErpSkuListActivity picker opened by needJumpSkuList; onActivityResult
     * puts the chosen code into the SKU field.
     */
    private static final int REQUEST_SKU_LIST_CODE = 105;
    private EditText mEtBatchId;
    private EditText mEtExpressId;
    private EditText mEtSkuId;
    private EditText mEtQty;
    private ImageView mExpressIdScan;
    private ImageView mSkuIdScan;
    private TextView mTvCheckSkuCount;
    private TextView mTvExpressTip;
    private TextView mTvInnerOrderTip;
    private TextView mTvShouldCheckQty;
    private TextView mTvHasCheckQty;
    private Button mBtnSkuInfo;
    private Button mBtnReset;

    /**
     * Set once the continue dialog has been shown for the current batch, so later status 1 or 3
     * results skip the dialog and go straight to the next express; reset() clears it.
     */
    private boolean hasContinueShow;
    /**
     * True after a code was picked from the SKU list, so the following needJumpSkuList call does
     * not reopen the picker; cleared whenever needJumpSkuList returns false.
     */
    private boolean isChooseSkuCode;
    private RelativeLayout mRlQty;

    private LinearLayout mLlCheckGift;
    private TextView mTvGiftInfo;
    private SwitchCompat mSsCheckGift;

    private ErpCheckoutSpotPresenter mSpotPresenter;

    @Override
    protected String pageName() {
        return "批次抽验";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener and initData, since both use the fields it
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_check_out_spot);
        initView();
        initListener();
        initData();
    }

    @Override
    public ErpBaseActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getEachTag() {
        return "SPOT_CHECK_EACH";
    }

    private void initView() {
        mEtBatchId = findViewById(R.id.et_batch_id);
        mEtExpressId = findViewById(R.id.et_express_id);
        mEtSkuId = findViewById(R.id.et_sku_id);
        mEtQty = findViewById(R.id.et_qty);

        mExpressIdScan = findViewById(R.id.iv_express_id_scan);
        mSkuIdScan = findViewById(R.id.iv_sku_id_scan);

        mTvCheckSkuCount = findViewById(R.id.tv_check_sku_count);
        mTvExpressTip = findViewById(R.id.tv_express_tip);
        mTvInnerOrderTip = findViewById(R.id.tv_inner_order_tip);
        mTvShouldCheckQty = findViewById(R.id.tv_should_check_qty);
        mTvHasCheckQty = findViewById(R.id.tv_has_check_qty);

        mBtnSkuInfo = findViewById(R.id.btn_sku_info);
        mBtnReset = findViewById(R.id.btn_reset);

        mRlQty = findViewById(R.id.rl_qty);

        mLlCheckGift = findViewById(R.id.ll_check_gift);
        mSsCheckGift = findViewById(R.id.ss_check_gift);
        mTvGiftInfo = findViewById(R.id.tv_gift_tip);
    }

    private void initListener() {
        addEditChangTextListener(mEtBatchId);
        addEditChangTextListener(mEtExpressId);
        addEditChangTextListener(mEtSkuId);
        addEditChangNumTextListener(mEtQty);
        mExpressIdScan.setOnClickListener(this);
        mSkuIdScan.setOnClickListener(this);
        mBtnSkuInfo.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);

        // zhuTxt comes from the base activity; clicking it toggles by-each mode in onClick.
        zhuTxt.setOnClickListener(this);
    }

    private void initData() {
        setTitle(getString(R.string.batch_spot_check, mSp.getUserName()));

        // Created before reset() below, which calls mSpotPresenter.reset() and would fail on a
        // null presenter.
        mSpotPresenter = new ErpCheckoutSpotPresenter(this);
        mSpotPresenter.onCreate();

        changeByEach();

        reset();
        mEtBatchId.setOnEditorActionListener(this);
        mEtExpressId.setOnEditorActionListener(this);
        mEtSkuId.setOnEditorActionListener(this);

        //抽验赠品
        mLlCheckGift.setVisibility(_WMSSetting.GifeCheckout ? View.VISIBLE : View.GONE);

        // When setNumEditView delivers a message, the trimmed quantity text is sent to the
        // presenter.
        setNumEditView(mEtQty, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mSpotPresenter.loadQty(mEtQty.getText().toString().trim());
                return true;
            }
        }));

        // Gift checking is on only when the warehouse setting allows it and the saved preference
        // is true; the switch is set before its listener is attached, so this initial value is not
        // written back.
        boolean checkGift = _WMSSetting.GifeCheckout && JustSP.get().getBoolean("spot_checkout_gift");
        mSpotPresenter.setCheckGift(checkGift);
        mSsCheckGift.setChecked(checkGift);
        mSsCheckGift.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle saves the choice under the same key read above, so the next launch
                // restores it.
                if (isChecked) {
                    JustSP.get().putBoolean("spot_checkout_gift", true);
                    mSpotPresenter.setCheckGift(true);
                } else {
                    JustSP.get().putBoolean("spot_checkout_gift", false);
                    mSpotPresenter.setCheckGift(false);
                }
            }
        });
    }

    private void changeByEach() {
        // In by-each mode every scanned SKU counts as one (onSkuIdLoad submits "1"), so the
        // quantity row is hidden.
        if (isByEach) {
            mRlQty.setVisibility(View.GONE);
        } else {
            mRlQty.setVisibility(View.VISIBLE);
        }
    }

    private void reset() {
        // Cleared so the continue dialog can appear again for the next batch.
        hasContinueShow = false;

        mEtBatchId.setText("");
        mEtExpressId.setText("");
        mEtSkuId.setText("");
        mEtQty.setText("");

        mTvCheckSkuCount.setText(getString(R.string.proportion, 0, 0));
        mTvExpressTip.setText("");
        mTvInnerOrderTip.setText("");
        mTvShouldCheckQty.setText(getString(R.string.should_check_qty, 0));
        mTvHasCheckQty.setText(getString(R.string.has_check_qty, 0));

        setFocus(mEtBatchId);
        mSpotPresenter.reset();
    }

    @Override
    public void onClick(View v) {
        if (v == mExpressIdScan || v == mSkuIdScan) {
            // Both scan icons share request code 6; onActivityResult writes the result into
            // whichever of the express or SKU field has focus, and drops it if neither does.
            RouterUtil.gotoZxing(this, 6);
        } else if (v == mBtnSkuInfo) {
            // The SKU list needs the presenter's order model, which is handed over through the
            // CheckoutHelper singleton and released in onDestroy.
            if (mSpotPresenter.getCheckoutOrderModel() == null) {
                return;
            }
            CheckoutHelper.getInstance().setCheckOutOrder(mSpotPresenter.getCheckoutOrderModel());
            // Request 101 is answered with result code 301 and a "skuId" extra, handled first in
            // onActivityResult.
            RouterUtil.startActivityForResult(this, "/wms/checkout/checkoutSkuList?from=1", 101);
        } else if (v == mBtnReset) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    reset();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v == zhuTxt) {
            switchByeach();
            changeByEach();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every editor action, so the event is consumed whether or not it counted
        // as Enter.
        if (isKeyEnter(actionId, event)) {
            String input = v.getText().toString().trim();
            if (v == mEtBatchId) {
                // carrier code input: unbind instead of loading a batch
                if (input.toLowerCase().startsWith("jb--cc--")) {
                    String code = input.substring(8);
                    mSpotPresenter.unBindCarrayCode(code);
                } else {
                    mSpotPresenter.loadBatchInfo(input);
                }

            } else if (v == mEtExpressId) {
                mSpotPresenter.loadExpressInfo(input);
            } else if (v == mEtSkuId) {
                mSpotPresenter.loadSkuInfo(mEtSkuId.getText().toString().trim(), Utility.formatSkuId(mEtSkuId));
            }

        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the RESULT_OK branch because 301 is a custom result code; the quantity is
        // cleared and the SKU is resubmitted through the editor action listener.
        if (requestCode == 101 && resultCode == 301 && data != null && !StringUtil.isEmpty(data.getStringExtra("skuId"))) {
            mEtSkuId.setText(data.getStringExtra("skuId"));
            mEtQty.setText("");
            setFocus(mEtSkuId);
            mEtSkuId.onEditorAction(KeyEvent.KEYCODE_ENTER);
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                if (data != null) {
                    String stringExtra = data.getStringExtra("text");
                    if (mEtExpressId.isFocused()) {
                        mEtExpressId.setText(stringExtra);
                        mEtExpressId.onEditorAction(KeyEvent.KEYCODE_ENTER);
                    } else if (mEtSkuId.isFocused()) {
                        mEtSkuId.setText(stringExtra);
                        mEtSkuId.onEditorAction(KeyEvent.KEYCODE_ENTER);
                    }
                }
            } else if (requestCode == REQUEST_SKU_LIST_CODE) {
                if (data != null) {
                    String skuCode = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuCode)) {
                        // Marks the code as picked from the list so needJumpSkuList lets it
                        // through instead of reopening the picker.
                        isChooseSkuCode = true;
                        mEtSkuId.setText(skuCode);
                        mEtSkuId.onEditorAction(KeyEvent.KEYCODE_ENTER);
                    }
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSpotPresenter != null) {
            mSpotPresenter.onDestroy();
        }
        // Releases the order model passed to the SKU list screen.
        CheckoutHelper.getInstance().release();
    }

    @Override
    public void onBatchIdLoad(int errorNo) {
        // -1 clears the batch field and keeps focus there; any other value moves on to the express
        // field.
        if (errorNo == -1) {
            setFocusAndSetTextNoDelay(mEtBatchId, "");
        } else {
            setFocus(mEtExpressId);
        }
    }

    @Override
    public void onExpressIdLoad(int errorNo) {
        // Same rule as onBatchIdLoad: -1 retries the express id, anything else moves on to the SKU
        // field.
        if (errorNo == -1) {
            setFocusAndSetTextNoDelay(mEtExpressId, "");
        } else {
            setFocus(mEtSkuId);
        }
    }

    @Override
    public void onSkuIdLoad(String sku_id) {
        mEtSkuId.setText(sku_id);
        // An empty result keeps focus on the SKU field; in by-each mode a quantity of 1 is
        // submitted at once instead of waiting for input.
        if (StringUtil.isEmpty(sku_id)) {
            setFocus(mEtSkuId);
        } else {
            if (isByEach) {
                mSpotPresenter.loadQty("1");
            } else {
                setFocus(mEtQty);
            }
        }
    }

    @Override
    public boolean needJumpSkuList(SkuInfo sku) {
        // Opens the picker only when the setting is on, the SKU was not just picked, and it has
        // more than one code. The codes travel as JSON through JustSP temp data. Returning true
        // tells the caller to stop the current lookup.
        if (_WMSSetting.checkoutonetomoreskupick && !isChooseSkuCode &&
                sku != null && sku.skuCodeItems != null && sku.skuCodeItems.size() > 1) {
            Intent intent = new Intent();
            intent.setClass(this, ErpSkuListActivity.class);
            Bundle extras = new Bundle();
            extras.putString("skuCodeItems", "1");
            intent.putExtras(extras);
            JustSP.get().saveTempData(sku.skuCodeItems.toJSONString());
            startActivityForResult(intent, REQUEST_SKU_LIST_CODE);
            setFocusAndSetTextNoDelay(mEtSkuId, "");
            return true;
        } else {
            isChooseSkuCode = false;
            return false;
        }
    }

    @Override
    public void onQtyLoad(boolean success) {
        // On success, SKU and quantity are cleared for the next scan; on failure, only the
        // quantity is cleared for re-entry.
        if (success) {
            mEtSkuId.setText("");
            mEtQty.setText("");
            setFocus(mEtSkuId);
        } else {
            setFocusAndSetTextNoDelay(mEtQty, "");
        }
    }

    @Override
    public void onExpressChecked(int check_status) {
        // 0 ends the whole batch; 1 and 3 ask whether to continue, with different messages; 2
        // moves to the next express; any other value is ignored.
        if (check_status == 0) {
            showError("该批次已全部校验结束", 1);
            reset();
        } else if (check_status == 1 || check_status == 3) {
            showContinueDialog(check_status);
        } else if (check_status == 2) {
            nextExpress();
        }
    }

    @Override
    public void updateUI(String sqm, String expressLabel, String skulabel, String lidLabel, String ldLabel, String gift) {
        mTvCheckSkuCount.setText(sqm);
        mTvExpressTip.setText(expressLabel);
        mTvInnerOrderTip.setText(skulabel);
        mTvShouldCheckQty.setText(lidLabel);
        mTvHasCheckQty.setText(ldLabel);
        mTvGiftInfo.setText(gift);
    }

    @Override
    public void carrayUnbind(boolean result, String msg) {
        // The batch field is cleared after 100 ms whatever the result; only failure shows a
        // dialog.
        setFocusAndSetText(mEtBatchId, "", 100L);
        if (result) {
            showToast("解绑成功");
        } else {
            DialogJst.showError(this, msg, 2);
        }
    }

    @Override
    public void showError(Object message, int color) {
        DialogJst.showError(mBaseActivity, message, color);
    }

    /**
     * Keeps the batch id and clears only the per-express fields.
     */
    private void nextExpress() {
        mEtExpressId.setText("");
        mEtSkuId.setText("");
        mEtQty.setText("");
        setFocus(mEtExpressId);
    }

    private void showContinueDialog(final int check_status) {
        // After the first dialog for this batch, later completion statuses advance without asking.
        if (hasContinueShow) {
            nextExpress();
        } else {
            hasContinueShow = true;
            String msg;
            if (check_status == 1) {
                msg = "批次抽验完成，是否继续抽验该批次";
            } else {
                msg = "批次无需抽验，是否继续抽验该批次";
            }
            SoundUtil.getInstance().playTip();
            // Confirm continues with the next express in the same batch; cancel resets the whole
            // screen.
            DialogJst.sendConfrimMessageWithCancel(this, msg, true, new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    nextExpress();
                }

                @Override
                public void onCancel() {
                    reset();
                }
            });
        }
    }
}
