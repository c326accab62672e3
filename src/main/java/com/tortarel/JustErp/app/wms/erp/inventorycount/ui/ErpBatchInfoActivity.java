/*
 * Lets the user enter or edit a production batch for a SKU: a batch number, a production date (or
 * an expiry date instead, when the "ENDDATE_PRODUCTDATE" preference is on), an optional expiration
 * date and, under one warehouse rule, a supplier. Starting values come from the launching Intent
 * and are copied into string and int fields, which the editor listeners, the date picker callbacks
 * and the picker results from two sub-screens (request codes 110 and 301) all read and overwrite.
 * Confirming runs a chain of checks and a confirm dialog, then update() derives the created and
 * end dates and returns them as RESULT_OK extras before finishing. Reset clears every field and
 * puts the cursor back on the batch number.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ProductionBatchUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for a single batch entry; layout binding happens in initComponse and must run before
 * initValue, which writes into those views.
 */
public class ErpBatchInfoActivity extends ErpBaseActivity {
    public LinearLayout layout_select_btn;
    private TextView titleTxt, mTvProducedDate, mTvExpirationDate, tv_product_date_title;
    private Button confirmBtn;
    private View gysLayout, resetBtn, selectSupplierBtn;
    public TimeSelector timeSelector;
    public EditText mEtSupplierName, mEtBatchId;
    /**
     * Dates are kept as dash-separated strings; every comparison strips the dashes and parses the
     * rest as a long, so they must be purely numeric after that. mDate holds whichever date this
     * screen edits: the expiry date in ENDDATE_PRODUCTDATE mode, otherwise the production date.
     */
    private String mSkuId = "", mBatchId = "", mCreated = "", mExpirationDate = "", mEndDate = "", mDate = "";
    /**
     * ShelfLife stays 0 when the Intent has no "ShelfLife" extra; 0 turns off the screen-level
     * shelf-life paths in update() and getProductDate(), and under some settings blocks the
     * batch-number flow.
     */
    private int mSupplierId = 0, ShelfLife = 0;
    private String mSupplierName = "";

    /**
     * These flags and the format string come only from the Intent; the format decides the picker
     * mode (Y, YM or YMD) and how picked values are padded to a full day.
     */
    private boolean mIsEnableProductionBatch = false;
    private boolean isGj = false;
    private boolean isUseSameBatch = false;
    private String mProductionBatchFormat = "";

    private RelativeLayout mLayoutExpirationDate;

    /**
     * Tag returned to the base activity for this screen.
     */
    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }

    /**
     * The order matters: the layout must be set before initComponse looks up views, and initValue
     * fills the views that initComponse bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_erp_batchinfo);
        initComponse();
        initValue();
    }

    /**
     * Reads the Intent extras into fields, fills the views and wires the batch-list and
     * supplier-picker buttons; it expects initComponse to have run first.
     */
    private void initValue() {
        titleTxt.setText("生产批次信息");
        mSkuId = getIntent().getStringExtra("sku_id");
        mBatchId = getIntent().getStringExtra("batch_id");
        mCreated = getIntent().getStringExtra("created");
        mExpirationDate = getIntent().getStringExtra("expiration_date");
        mEndDate = getIntent().getStringExtra("end_date");
        ShelfLife = getIntent().getIntExtra("ShelfLife", 0);
        // 以有效期至代替生产日期时，日期取有效期至
        mDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false) ? mEndDate : mCreated;

        // supplier_id defaults to 0 when absent; a 0 id is sent back unchanged by update().
        mSupplierName = getIntent().getStringExtra("supplier_name");
        mSupplierId = getIntent().getIntExtra("supplier_id", 0);
        mIsEnableProductionBatch = getIntent().getBooleanExtra("IsEnableProductionBatch", false);
        mProductionBatchFormat = getIntent().getStringExtra("ProductionBatchFormat");
        // The containsKey guards keep the defaults (false, or the "sku_id" value) when these
        // optional extras are missing.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isGJ")) {
            isGj = getIntent().getExtras().getBoolean("isGJ");
        }

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isUseSameBatch")) {
            isUseSameBatch = getIntent().getExtras().getBoolean("isUseSameBatch");
        }

        // When both keys are present, "skuId" replaces the value read from "sku_id".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("skuId")) {
            mSkuId = getIntent().getExtras().getString("skuId");
        }

        // Fixed-batch mode only relabels the title and the confirm button; validation and update
        // stay the same.
        if (isUseSameBatch) {
            titleTxt.setText("录入固定生产批次信息");
            confirmBtn.setText("确定");
        }
        getIntent().getBooleanExtra("isCheckEnableEdit", false);
        // With no batch id, the date and supplier views start empty; otherwise the stored date is
        // shown through formatProductionBatch using the Intent's batch settings, and the
        // expiration date is filled in as well.
        if (StringUtil.isEmpty(mBatchId)) {
            mTvProducedDate.setText("");
            mEtSupplierName.setText("");
        } else {
            mTvProducedDate.setText(this.formatProductionBatch(mDate, mIsEnableProductionBatch, mProductionBatchFormat));
            mEtSupplierName.setText(mSupplierName);
            mTvExpirationDate.setText(mExpirationDate);
        }
        // The supplier row is shown only under rule 2, which is also the only rule where confirm
        // requires a supplier and where date picks move focus to the supplier field.
        if (_WMSSetting.ProducedBatchWarehouseRules != 2) {
            findViewById(R.id.rl_supplier).setVisibility(View.GONE);
        }

        // The batch-id field is asked for focus after the supplier field, so it is the last field
        // requested.
        setFocus(mEtSupplierName, true);
        mEtBatchId.setText(mBatchId);

        setFocus(mEtBatchId, true);

        // Opens the batch list for this SKU with request code 110; a pick that carries a
        // production date is applied and returned at once in onActivityResult.
        layout_select_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(ErpBatchInfoActivity.this, ErpBatchIdListActivity.class);
                if (mSkuInfo != null) {
                    bundle.putString("skuInfo", mSkuInfo.toString());
                }

                bundle.putString("skuId", mSkuId);
                bundle.putBoolean("isGJ", isGj);
                intent.putExtras(bundle);
                startActivityForResult(intent, 110);
            }
        });

        selectSupplierBtn.setOnClickListener(btnClick);

        // The same "key_expiration_date" flag decides whether the expiration row is shown here,
        // whether confirm requires it and whether picking a production date chains into the expiry
        // picker.
        mLayoutExpirationDate.setVisibility(JustSP.get().getBoolean("key_expiration_date", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by the confirm, reset and supplier-select buttons; confirm is matched by view id, the
     * other two by view reference.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The checks run in a fixed order and stop at the first failure: batch number, date,
            // expiration date (when enabled), then supplier (rule 2 only).
            if (v.getId() == confirmBtn.getId()) {
                if (StringUtil.isEmpty(mEtBatchId.getText().toString())) {
                    DialogJst.showError(mBaseActivity, "生产批次号不能为空", 3);
                    return;
                }

                // The check reads the mDate field, not the text view, so a date only counts once a
                // picker callback, the batch-number flow or a list pick has stored it.
                if (StringUtil.isEmpty(mDate)) {
                    DialogJst.showError(mBaseActivity, "生产日期不能为空", 3);
                    return;
                }

                if (JustSP.get().getBoolean("key_expiration_date", false) && StringUtil.isEmpty(mExpirationDate)) {
                    DialogJst.showError(mBaseActivity, "有效期至不能为空", 3);
                    return;
                }

                if (_WMSSetting.ProducedBatchWarehouseRules == 2
                        && StringUtil.isEmpty(mSupplierName)) {
                    DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
                    // Clears the supplier field and gives it focus so the user can type a code and
                    // press enter.
                    setFocusAndSetTextNoDelay(mEtSupplierName, "");
                    return;
                }

                // Nothing is returned until the user commits the dialog, which then calls
                // update().
                showLayoutDialog("确认修改?", "update");
            } else if (v == resetBtn) {
                showLayoutDialog("是否重置?", "reset");
            } else if (v == selectSupplierBtn) {

                Intent intent = new Intent();
                // Launched by class name with "from" set to "js"; its result arrives with request
                // code 301 as "name" and "supplyId" extras.
                intent.setClassName(ErpBatchInfoActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle extras = new Bundle();
                extras.putString("from", "js");
                intent.putExtras(extras);
                startActivityForResult(intent, 301);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);

            }
        }
    };

    /**
     * Binds the views and installs the click and editor-action listeners that drive the date and
     * supplier flows.
     */
    private void initComponse() {
        layout_select_btn = (LinearLayout) findViewById(R.id.layout_select_btn);

        titleTxt = (TextView) findViewById(R.id.top_title);
        gysLayout = findViewById(R.id.incount_gyc_layout);

        mEtSupplierName = (EditText) findViewById(R.id.et_supplier_name);
        mEtBatchId = (EditText) findViewById(R.id.ed_product_num);

        mTvProducedDate = (TextView) findViewById(R.id.tv_product_date);

        mTvExpirationDate = (TextView) findViewById(R.id.tv_expiration_date);

        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);

        mLayoutExpirationDate = (RelativeLayout) findViewById(R.id.layout_expiration_date);

        tv_product_date_title = (TextView) findViewById(R.id.tv_product_date_title);

        // In ENDDATE_PRODUCTDATE mode the same date row is relabelled, because mDate then holds
        // the expiry date.
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            tv_product_date_title.setText("有效期至");
        }


        selectSupplierBtn = findViewById(R.id.supplier_select_btn);

        addEditChangTextListener(mEtSupplierName);

        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);

        mTvProducedDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showTimeSelector("producedDate");
            }
        });

        mTvExpirationDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showTimeSelector("expirationDate");
            }
        });

        // On enter, the batch number is normalised and checked. If checkProductDate returns a date
        // for it, that date fills the field directly (or the picker opens for non-day formats).
        // Otherwise the picker opens so the user can choose a date by hand.
        mEtBatchId.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    if (StringUtil.isEmpty(mEtBatchId.getText().toString())) {
                        DialogJst.showError(mBaseActivity, "生产批次号不能为空", 3);
                        return true;
                    }

                    // The normalised value becomes mBatchId only after it passes the format check
                    // below.
                    String batchIdStr = Utility.formatSkuId(mEtBatchId);

                    // A true result from Tools.checkBatchId is treated as an invalid format and
                    // stops the flow.
                    if (Tools.checkBatchId(batchIdStr)) {
                        DialogJst.showError(mBaseActivity, "批次号格式不正确", 3);
                        return true;
                    } else {
                        mBatchId = batchIdStr;
                    }

                    // A non-empty result is treated as a date carried by the batch number; an
                    // empty one falls through to the manual picker.
                    String date = checkProductDate(mBatchId);
                    if (!StringUtil.isEmpty(date)) {// 如果是日期

                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        String today = formatter.format(new Date());
                        // Removing the dashes turns the date into the same yyyyMMdd digits as
                        // today, so a plain long comparison orders them by day.
                        String dateStr = date.replaceAll("-", "");

                        // In end-date mode a date before today only shows a warning and the flow
                        // continues.
                        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && Long.valueOf(today) > Long.valueOf(dateStr)) {
                            showToast("录入有效期至时不能小于当天");
                        }

                        // In production-date mode a date after today always warns, and it stops
                        // the flow only when the IsBatchProducedDateLessThanToday config flag is
                        // set.
                        if (!mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && (Long.valueOf(today) < Long.valueOf(dateStr))) {
                            showToast(R.string.batch_error_less_today);
                            if (WmsConfig.getInstance().getConfig().IsBatchProducedDateLessThanToday) {
                                return true;
                            }
                        }

                        // When batch tracking uses a year-only or year-month format, the derived
                        // date is not used directly; the picker opens so the user confirms the
                        // date in that format.
                        if (mIsEnableProductionBatch && !StringUtil.isEmpty(mProductionBatchFormat)
                                && !mProductionBatchFormat.equalsIgnoreCase("年月日")) {
                            showTimeSelector("producedDate");
                        } else {

                            mTvProducedDate.setText(date);
                            // mDate is read back from the view, so it holds exactly the text
                            // shown.
                            mDate = mTvProducedDate.getText().toString();

                            if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                setFocusAndSetText(mEtSupplierName, mSupplierName);
                            }
                        }
                        return true;
                    }

                    // 判断是否设置保质期
                    if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false) && _WMSSetting.EnableProducedBatch && mIsEnableProductionBatch
                            && ShelfLife == 0) {
                        DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
                        return true;
                    }

                    setFocus(mTvProducedDate, true);
                    showTimeSelector("producedDate");
                }
                return true;
            }
        });

        // On enter, the typed supplier code is checked by the server; only a successful answer
        // replaces mSupplierId and mSupplierName.
        mEtSupplierName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String supplier_code = mEtSupplierName.getText().toString();

                    if (StringUtil.isEmpty(supplier_code)) {
                        DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
                    } else {
                        List<Object> lst = new ArrayList<Object>();
                        lst.add(supplier_code);
                        // Sends the code as the only argument of CheckSupplierCode; the handler
                        // receives an AjaxInfo in msg.obj.
                        post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", lst, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                AjaxInfo ai = (AjaxInfo) msg.obj;
                                // A failure shows the server message and clears the field but
                                // keeps the previous mSupplierId and mSupplierName; a success
                                // takes "id" as an int and "name" with an empty default.
                                if (!ai.IsSuccess) {
                                    DialogJst.showError(mBaseActivity, ai.ErrorMsg, 3);
                                    mEtSupplierName.setText("");
                                } else {

                                    JSONObject jobj = (JSONObject) ai.Obj;
                                    mSupplierId = jobj.getIntValue("id");
                                    mSupplierName = StringUtil.getString(jobj, "name", "");
                                    mEtSupplierName.setText(mSupplierName);
                                }
                            }
                        });
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Each call builds a new TimeSelector whose handler captures this call's type, sets its mode
     * and title, and shows it starting from the current text. The handler checks the picked value,
     * stores it in mDate or mExpirationDate and may reopen the picker for the expiry date.
     */
    public void showTimeSelector(final String type) {
        if (null == timeSelector) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {

                    // Year-only and year-month picks are padded with "-01-01" and "-01" so every
                    // stored value is a full day and compares correctly once the dashes are
                    // removed.
                    if (mIsEnableProductionBatch && mProductionBatchFormat != null) {
                        if (mProductionBatchFormat.equalsIgnoreCase("年")) {
                            time = time + "-01-01";
                        } else if (mProductionBatchFormat.equalsIgnoreCase("年月")) {
                            time = time + "-01";
                        }
                    }

                    // Today as yyyyMMdd digits, the same shape as a picked date with its dashes
                    // removed.
                    String now = DateUtil.getNowTime("yyyyMMdd");

                    switch (type) {
                        case "producedDate":

                            // In end-date mode a past date only warns; it is still stored.
                            if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
                                if (Long.valueOf(now) > Long.valueOf(time.replaceAll("-", ""))) {
                                    showToast("录入有效期至时不能小于当天");
                                }
                            }

                            // A production date after today warns, and returns with focus on the
                            // batch number only when the IsBatchProducedDateLessThanToday config
                            // flag is set, leaving mDate unchanged.
                            if (!mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
                                if (Long.valueOf(now) < Long.valueOf(time.replaceAll("-", ""))) {
                                    showToast(R.string.batch_error_less_today);

                                    if (WmsConfig.getInstance().getConfig().IsBatchProducedDateLessThanToday) {
                                        setFocus(mEtBatchId);
                                        return;
                                    }
                                }
                            }

                            mDate = time;
                            mTvProducedDate.setText(mDate);

                            // With expiration tracking on and no expiry yet, an expiry is filled
                            // from the production date plus ShelfLife, and the expiry picker opens
                            // at once so the user can adjust it.
                            if (JustSP.get().getBoolean("key_expiration_date", false) && StringUtil.isEmpty(mExpirationDate)) {
                                mExpirationDate = ProductionBatchUtil.calcExpirationDate(mDate, ShelfLife);
                                mTvExpirationDate.setText(mExpirationDate);
                                showTimeSelector("expirationDate");
                            } else if (JustSP.get().getBoolean("key_expiration_date", false)
                                    && !StringUtil.isEmpty(mExpirationDate) && (Long.valueOf(mDate.replaceAll("-", ""))
                                    > Long.valueOf(mExpirationDate.replaceAll("-", "")))) {
                                showToast("录入有效期至时不能小于生产日期");
                                setFocus(mEtBatchId);

                                mExpirationDate = "";
                                mTvExpirationDate.setText("");
                                showTimeSelector("expirationDate");
                            } else if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                setFocusAndSetText(mEtSupplierName, mSupplierName);
                            }


                            // In end-date mode the expiration field mirrors mDate, so update()
                            // returns the same value for both.
                            if (JustSP.get().getBoolean("ENDDATE_PRODUCTDATE")) {
                                mExpirationDate = mDate;
                            }
                            break;
                        // An expiry earlier than a stored production date is rejected without
                        // storing it; an expiry before today only warns.
                        case "expirationDate":
                            if (!StringUtil.isEmpty(mDate) && (Long.valueOf(mDate.replaceAll("-", ""))
                                    > Long.valueOf(time.replaceAll("-", "")))) {
                                showToast("录入有效期至时不能小于生产日期");
                                setFocus(mEtBatchId);
                                return;
                            }

                            if (Long.parseLong(now) > Long.valueOf(time.replaceAll("-", ""))) {
                                showToast("录入有效期至时不能小于当天");
                            }


                            mExpirationDate = time;
                            mTvExpirationDate.setText(mExpirationDate);
                            if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                setFocusAndSetText(mEtSupplierName, mSupplierName);
                            }
                            break;
                    }
                }
            }, "");
        } else {
            // Same validation and storage as the first branch, used when a selector from an
            // earlier call already exists; it too is replaced by a new instance.
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {


                    if (mIsEnableProductionBatch && mProductionBatchFormat != null) {
                        if (mProductionBatchFormat.equalsIgnoreCase("年")) {
                            time = time + "-01-01";
                        } else if (mProductionBatchFormat.equalsIgnoreCase("年月")) {
                            time = time + "-01";
                        }
                    }

                    String now = DateUtil.getNowTime("yyyyMMdd");

                    switch (type) {
                        case "producedDate":

                            if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
                                if (Long.valueOf(now) > Long.valueOf(time.replaceAll("-", ""))) {
                                    showToast("录入有效期至时不能小于当天");
                                }
                            }

                            if (!mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
                                if (Long.valueOf(now) < Long.valueOf(time.replaceAll("-", ""))) {
                                    showToast(R.string.batch_error_less_today);

                                    if (WmsConfig.getInstance().getConfig().IsBatchProducedDateLessThanToday) {
                                        setFocus(mEtBatchId);
                                        return;
                                    }
                                }
                            }

                            mDate = time;
                            mTvProducedDate.setText(mDate);

                            if (JustSP.get().getBoolean("key_expiration_date", false) && StringUtil.isEmpty(mExpirationDate)) {
                                mExpirationDate = ProductionBatchUtil.calcExpirationDate(mDate, ShelfLife);
                                mTvExpirationDate.setText(mExpirationDate);
                                showTimeSelector("expirationDate");
                            } else if (JustSP.get().getBoolean("key_expiration_date", false) && !StringUtil.isEmpty(mExpirationDate)
                                    && (Long.valueOf(mDate.replaceAll("-", ""))
                                    > Long.valueOf(mExpirationDate.replaceAll("-", "")))) {
                                showToast("录入有效期至时不能小于生产日期");
                                setFocus(mEtBatchId);

                                mExpirationDate = "";
                                mTvExpirationDate.setText("");
                                showTimeSelector("expirationDate");
                            } else if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                setFocusAndSetText(mEtSupplierName, mSupplierName);
                            }

                            if (JustSP.get().getBoolean("ENDDATE_PRODUCTDATE")) {
                                mExpirationDate = mDate;
                            }
                            break;
                        case "expirationDate":
                            if (!StringUtil.isEmpty(mDate) && (Long.valueOf(mDate.replaceAll("-", ""))
                                    > Long.valueOf(time.replaceAll("-", "")))) {
                                showToast("录入有效期至时不能小于生产日期");
                                setFocus(mEtBatchId);
                                return;
                            }

                            if (Long.valueOf(now) > Long.valueOf(time.replaceAll("-", ""))) {
                                showToast("录入有效期至时不能小于当天");
                            }

                            mExpirationDate = time;
                            mTvExpirationDate.setText(mExpirationDate);

                            if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                setFocusAndSetText(mEtSupplierName, mSupplierName);
                            }

                            break;
                    }
                }
            }, "");
        }
        // The mode is set only when batch tracking is enabled and a format is given; any format
        // other than year or year-month selects full day mode.
        if (mIsEnableProductionBatch) {
            if (mProductionBatchFormat != null) {
                if (mProductionBatchFormat.equalsIgnoreCase("年")) {
                    timeSelector.setMode(TimeSelector.MODE.Y);
                } else if (mProductionBatchFormat.equalsIgnoreCase("年月")) {
                    timeSelector.setMode(TimeSelector.MODE.YM);
                } else {
                    timeSelector.setMode(TimeSelector.MODE.YMD);
                }
            }
        }
        // The title depends on what mDate holds: the expiry date in end-date mode, otherwise the
        // production date.
        switch (type) {
            case "producedDate":

                String title = "请选择有效期至时间";

                if(!mSp.getBoolean("ENDDATE_PRODUCTDATE", false)){
                    title = "请选择生产日期时间" ;
                }
                timeSelector.setTitle(title);
                timeSelector.show(mTvProducedDate.getText().toString());
                break;
            case "expirationDate":
                timeSelector.setTitle("请选择有效期至时间");
                // With no expiry shown yet, the picker starts from the production date.
                if (StringUtil.isEmpty(mTvExpirationDate.getText().toString())) {
                    timeSelector.show(mTvProducedDate.getText().toString());
                } else {
                    timeSelector.show(mTvExpirationDate.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a commit and cancel dialog; type "update" runs update(), "reset" runs reset(), and
     * cancel only dismisses it.
     */
    private void showLayoutDialog(String textInfo, String type) {
        // 创建对话框视图
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_layout, null);
        TextView textContent = (TextView) dialogView.findViewById(R.id.text_content);
        Button commitBtn = (Button) dialogView.findViewById(R.id.btn_commit);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(ErpBatchInfoActivity.this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        textContent.setText(textInfo);
        commitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (type.equalsIgnoreCase("update")) {
                    dialog.dismiss();
                    update();
                } else if (type.equalsIgnoreCase("reset")) {
                    dialog.dismiss();
                    reset();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the result extras and finishes with RESULT_OK. The created and end dates are derived
     * from mDate: in end-date mode mDate is the end date and the created date comes from
     * getProductDate; otherwise mDate is the created date and the end date comes from the shelf
     * life.
     */
    private void update() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The batch id is taken from the field text as it stands, not from mBatchId, so a typed
        // value that never passed the enter check is still returned.
        mBatchId = mEtBatchId.getText().toString();
        bundle.putString("batch_id", mBatchId);
        bundle.putInt("supplier_id", mSupplierId);
        bundle.putString("supplier_name", mSupplierName);
        bundle.putString("sku_id", mSkuId);


        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            mCreated = getProductDate(mSkuId, mDate);
            mEndDate = mDate;
        } else {
            mCreated = mDate;
            // A positive shelf life from the Intent is used directly; with 0, getEndDate is called
            // with the SKU id instead.
            if (ShelfLife > 0) {
                mEndDate = getEndDate(this.ShelfLife, mDate);
            } else {
                mEndDate = getEndDate(mSkuId, mDate);
            }
        }

        bundle.putString("created", mCreated);
        // expiration_date and end_date are separate extras: expiration_date is the picked or
        // calculated expiry, end_date is the value derived above.
        bundle.putString("expiration_date", mExpirationDate);
        bundle.putString("end_date", mEndDate);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * In end-date mode this turns the given date into a production date using a shelf life: the
     * cached SKU's settings when the cache has the SKU, otherwise this screen's ShelfLife when it
     * is positive. In every other case the input comes back unchanged.
     */
    @Override
    public String getProductDate(String skuId, String producedDate) {
        // 以有效期至代替生产日期时，按保质期推算生产日期
        if(mSp.getBoolean("ENDDATE_PRODUCTDATE", false)
                && !StringUtil.isEmpty(producedDate)){

            // Values shorter than four characters are returned as they are, without any lookup.
            if(producedDate.length() < 4){
                return producedDate;
            }

            // When the cache has the SKU, its own shelf life and batch format are used instead of
            // the values from the Intent.
            SkuInfo skuInfo = CommonRequest.getSkuInfoCache(skuId);
            if (null == skuInfo) {
                return this.ShelfLife > 0 ? this.formatProductionBatch(producedDate, this.ShelfLife, this.mIsEnableProductionBatch, this.mProductionBatchFormat) : producedDate;

            }else{
                String productDate =  this.formatProductionBatch(producedDate, skuInfo.ShelfLife,
                        skuInfo.IsEnableProductionBatch, skuInfo.ProductionBatchFormat);
                return productDate ;
            }
        }else{
            return producedDate ;
        }
    }

    /**
     * Clears every batch, date and supplier field and view, then puts the empty batch-number field
     * back in focus for a fresh scan.
     */
    private void reset() {
        playEnd();

        mBatchId = "";
        mCreated = "";
        mExpirationDate = "";
        mEndDate = "";
        mDate = "";

        mSupplierName = "";
        mSupplierId = 0;
        mTvProducedDate.setText("");
        mTvExpirationDate.setText(mExpirationDate);
        mEtSupplierName.setText(mSupplierName);
        setFocusAndSetText(mEtBatchId, mBatchId);
    }

    /**
     * Handles the batch list (110) and the supplier picker (301); a result other than RESULT_OK,
     * or one with no data, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    switch (requestCode) {
                        case 110:
                            if (data != null) {
                                extras = data.getExtras();
                                if (extras != null) {

                                    // A list pick is applied only when it carries a produced_date;
                                    // it fills every field and calls update() straight away, so
                                    // the screen returns the picked batch without asking for
                                    // confirmation.
                                    if (!StringUtil.isEmpty(extras.getString("produced_date"))) {

                                        mBatchId = extras.getString("batch_id");
                                        // The picked date goes into mDate as it is, even in
                                        // end-date mode, where update() treats mDate as the expiry
                                        // date.
                                        mDate = extras.getString("produced_date");
                                        mExpirationDate = extras.getString("expiration_date");

                                        mSupplierId = extras.getInt("supplier_id");
                                        mSupplierName = extras.getString("supplier_name");

                                        // The picked batch id goes through the same normalisation
                                        // as a typed one before it is shown and returned.
                                        mBatchId = Utility.formatSkuId(mBatchId);

                                        mEtBatchId.setText(mBatchId);
                                        mTvProducedDate.setText(mDate);
                                        mTvExpirationDate.setText(mExpirationDate);

                                        mEtSupplierName.setText(mSupplierName);
                                        update();
                                    }
                                }
                            }
                            break;
                        case 301:
                            // The supplier id arrives as a string and is converted with
                            // StringUtil.toInt; an empty id leaves the current supplier as it was.
                            String supplyName = data.getStringExtra("name");
                            String skuClassId = data.getStringExtra("supplyId");
                            if (!TextUtils.isEmpty(skuClassId)) {
                                mSupplierId = StringUtil.toInt(skuClassId);
                                mSupplierName = supplyName;
                                mEtSupplierName.setText(supplyName);
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }
}
