/*
 * Collects a production batch for one item (batch id, produced date, expiration date, supplier)
 * and reports back through OnProductViewListener. Pressing Enter on the batch field checks the id,
 * then fills dates parsed from it, queries the server for a matching batch, or opens a date
 * picker. The date handlers check each date against today and against each other, and
 * doBatchFinish then moves focus to the next missing input, fetches default pack batch info, or
 * fires onBatchDateLoaded. The m* value fields mirror the views: init clears them, and setValue
 * fills them and locks the inputs. The host sets a listener before any click or Enter, and
 * forwards results to onActivityResult_2.
 */
package com.tortarel.JustErp.app.wms.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.ProductionBatchUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.HideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 生产日期、有效期、批次号、供应商选择自定义控件
 */
public class ProductViewV2 extends LinearLayout {

    /**
     * Callbacks the host implements. getDataBean is read on almost every branch, so it should
     * return the bean for the item being edited right now.
     */
    public abstract static class OnProductViewListener {

        /**
         * Fired by the batch list button. A host that starts a picker with CODE_REQUEST_BATCH_LIST
         * gets its result filled in by onActivityResult_2.
         */
        public abstract void onGoToBatchList();

        /**
         * Receives the raw result Intent of the batch list. It is called just before
         * onBatchDateLoaded, so the host can read extra fields first.
         */
        public abstract void onBatchListLoaded(Intent data);

        /**
         * Completion signal. It means the required batch inputs are filled and the getters below
         * return usable values.
         */
        public abstract void onBatchDateLoaded();

        /**
         * Supplies the page flags (search mode, supported settings, formats, shelf life, sku and
         * pack ids) that drive visibility, validation and requests.
         */
        public abstract ProductViewDataBean getDataBean();

        /**
         * 通过暂存位参数的pack_id获取默认暂存位商品生产信息
         */
        public void onDefaultPackItemsBatchInfoLoaded(BatchIdListModel defaultPackItemsBatchInfo) {
        }
    }

    /**
     * Tags passed to showTimeSelector to choose which date the picker edits. They are compared by
     * value with StringUtil.equals.
     */
    public static String
            TYPE_PRODUCED_DATE = "producedDate",
            TYPE_EXPIRATION_DATE = "expirationDate";
    /**
     * Request code the host should use when opening the batch list. onActivityResult_2 only
     * handles results that carry this code.
     */
    public static int CODE_REQUEST_BATCH_LIST = 9000;
    /**
     * Used when the supplier list is started from mLlSelectSupplier, and matched again in
     * onActivityResult_2.
     */
    private static final int CODE_REQUEST_SUPPLIER_LIST = 9001;

    private EditText mEtBatchId;
    private EditText mEtSupplier;

    private TextView mTvProducedDate, mTvExpirationDate;

    private OnProductViewListener mListener;

    private ErpBaseActivity mActivity;

    /**
     * Committed values. These hold the full date strings, while the date TextViews may show only
     * the year or year-month part, so read values from these fields and not from the views.
     */
    private String mBatchId = "", mProducedDate = "";
    private String mExpirationDate = "";
    private String mSupplierName = "";
    /**
     * Zero means no supplier is chosen. doBatchFinish treats any value <= 0 as missing when
     * supplier input is required.
     */
    private int mSupplierId = 0;
    private LinearLayout mLlSelectBatchId;
    private LinearLayout mLlSelectProducedData;
    private LinearLayout mLlSelectExpiration;
    private LinearLayout mLlSelectSupplier;
    /**
     * Hidden when values are only being displayed (isSetValueOnly), shown otherwise.
     */
    private LinearLayout mLlContainer;

    //是否需要录入有效期；是否由有效期反算生产日期
    private final boolean isInputExpirationDate = JustSP.get().getBoolean("key_expiration_date", false);
    /**
     * Both flags are read once, when the view is built, so a preference changed later does not
     * affect a view that already exists.
     */
    private final boolean isEndDateProductDate = JustSP.get().getBoolean("ENDDATE_PRODUCTDATE", false);

    public ProductViewV2(Context context) {
        super(context);
        init(context);
    }

    public ProductViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * mActivity is set only when the context is an ErpBaseActivity. It is used for toasts, focus
     * and requests throughout. initView must run before initListener because the listeners attach
     * to the fields it finds.
     */
    private void init(Context context) {
        if (context instanceof ErpBaseActivity)
            mActivity = (ErpBaseActivity) context;
        LayoutInflater.from(context).inflate(R.layout.view_product_layout_v2, this);
        initView();
        initListener();
    }

    private void initView() {

        mTvProducedDate = (TextView) findViewById(R.id.tv_produced_date);
        mEtBatchId = (EditText) findViewById(R.id.et_batch_id);
        mEtSupplier = (EditText) findViewById(R.id.et_supplier);

        mLlSelectBatchId = (LinearLayout) findViewById(R.id.ll_select_batch_id);
        mLlSelectProducedData = (LinearLayout) findViewById(R.id.ll_select_produced_data);
        mLlSelectExpiration = (LinearLayout) findViewById(R.id.ll_select_expiration);

        mTvExpirationDate = (TextView) findViewById(R.id.tv_expiration_date);
        mLlSelectSupplier = (LinearLayout) findViewById(R.id.ll_select_supplier);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_container);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Row visibility is worked out on every attach from the listener's bean and the global
        // config. A listener set after attach leaves these rows as computed without it, where
        // isBatchIdUnable is false and the date rows follow only the two preference flags.
        findViewById(R.id.rl_batch_id).setVisibility(isBatchIdUnable() ? GONE : VISIBLE);
        findViewById(R.id.rl_produced_date).setVisibility(isProducedDateEditShow() ? VISIBLE : GONE);
        findViewById(R.id.rl_expiration_date).setVisibility(isExpirationDateEditShow() ? VISIBLE : GONE);
        findViewById(R.id.rl_supplier).setVisibility(isInputSupplier() ? VISIBLE : GONE);

        // The picker buttons beside the dates appear only in search mode. In that mode the
        // produced-date text itself does not open a picker (see its click handler).
        mLlSelectProducedData.setVisibility(mListener != null && mListener.getDataBean().isSearchBatchId ? VISIBLE : GONE);
        mLlSelectExpiration.setVisibility(mListener != null && mListener.getDataBean().isSearchBatchId ? VISIBLE : GONE);

        mActivity.addEditChangTextListener(mEtBatchId);
        mActivity.addEditChangTextListener(mEtSupplier);

        // The inverse of the check in init(boolean, boolean, boolean). A pro config without pack
        // activation locks the inputs unless the page forces editing.
        if (WmsConfig.getInstance().getConfig().IsAppPro && !WmsConfig.getInstance().getConfig().PackActivated && !isForceEditConfig())
            //旗舰版未开通且未强制可编辑时，不可编辑
            setEnable(false);

    }

    private void initListener() {
        // Click handlers read mListener when they run, so they rely on setListener having been
        // called by then.
        mLlSelectBatchId.setOnClickListener(view -> mListener.onGoToBatchList());
        mLlSelectProducedData.setOnClickListener(view -> showTimeSelector(TYPE_PRODUCED_DATE));
        mLlSelectExpiration.setOnClickListener(view -> showTimeSelector(TYPE_EXPIRATION_DATE));
        // Skipped in search mode because the separate picker button is shown for that case.
        mTvProducedDate.setOnClickListener(arg0 -> {
            if (!mListener.getDataBean().isSearchBatchId) {
                showTimeSelector(TYPE_PRODUCED_DATE);
            }
        });
        mTvExpirationDate.setOnClickListener(arg0 -> showTimeSelector(TYPE_EXPIRATION_DATE));
        // Appends co_id only when the bean carries a supplierSearchCoId. The chosen supplier
        // returns through onActivityResult_2 under CODE_REQUEST_SUPPLIER_LIST.
        mLlSelectSupplier.setOnClickListener(v -> RouterUtil.startActivityForResult(mActivity,
                "/mobile/supplierList?from=js" + (StringUtil.isEmpty(mListener.getDataBean().supplierSearchCoId) ? "" : ("&co_id=" + mListener.getDataBean().supplierSearchCoId)),
                CODE_REQUEST_SUPPLIER_LIST));


        // Returns true on every action, so the IME never moves focus on its own. Only Enter runs
        // the checks.
        mEtBatchId.setOnEditorActionListener((v, actionId, event) -> {
            if (CommonUtil.isKeyEnter(actionId, event)) {
                String batchId = Utility.formatSkuId(mEtBatchId);

                if (StringUtil.isEmpty(batchId)) {
                    mActivity.showToast("生产批次号不允许为空！");
                    return true;
                }

                // An empty or too-long id is rejected with a toast, and mBatchId keeps its earlier
                // value.
                if (batchId.length() > 50) {
                    mActivity.showToast("批次号允许最大长度50！");
                    return true;
                }

                // Stored before branching because every later path ends in doBatchFinish, which
                // refocuses the batch field while mBatchId is empty.
                mBatchId = batchId;
                HideUtil.hideSoftInput(mActivity, mEtBatchId.getWindowToken());
                // When dates are turned off, the batch id alone is enough to finish.
                if (isBatchDateUnable()) {
                    // 不需要录入生产批次日期
                    doBatchFinish();
                    return true;
                }

                // A non-empty result is a date taken from the id. With reverse calculation on,
                // that date is treated as the expiration date and the produced date is derived
                // from it.
                String productDate = ProductionBatchUtil.checkProductDate(batchId);
                if (!StringUtil.isEmpty(productDate)) {
                    //从批次号解析出日期后自动填充
                    if (isEndDateProductDate)
                        //如果过期日期反算生产日期打开
                        doExpirationData(productDate);
                    else
                        doProducedData(productDate);
                } else if (mListener.getDataBean().isSearchBatchId)
                    //查询批次效期
                    getBatchIdInfoList(mBatchId);
                else
                    showTimeSelectorByAuto();
            }
            return true;
        });

        // The server checks the typed code. On success the returned id and name replace the typed
        // text and the flow finishes. On failure the field is cleared and refocused, and
        // mSupplierId keeps its earlier value.
        mEtSupplier.setOnEditorActionListener((v, actionId, event) -> {
            if (CommonUtil.isKeyEnter(actionId, event)) {
                String supplier = v.getText().toString().trim();

                if (StringUtil.isEmpty(supplier)) {
                    DialogJst.showError(mActivity, "请输入供应商", 3);
                    mActivity.setFocus(mEtSupplier);
                    return true;
                }

                List<Object> args = new ArrayList<>();
                args.add(supplier);
                JustRequestUtil.post(mActivity, "/app/wms/InCount/InCount.aspx",
                        "CheckSupplierCode", args, new RequestCallBack<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject, String msg) {
                                mSupplierId = StringUtil.getIntValue(jsonObject, "id");
                                mSupplierName = StringUtil.getString(jsonObject, "name");
                                mEtSupplier.setText(mSupplierName);

                                doBatchFinish();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                mActivity.setFocusAndSetText(mEtSupplier, null);
                                DialogJst.showError(mActivity, msg, 3);
                            }
                        });
            }

            return true;
        });
    }

    /**
     * Shows the container and editors, without isSetValueOnly.
     */
    public void initWithValue(String batchId, String producedDate, String expirationDate, int supplierId, String supplierName) {
        initWithValue(false, batchId, producedDate, expirationDate, supplierId, supplierName);
    }

    /**
     * Clears and shows the view without taking focus, then setValue fills it and locks the inputs.
     */
    public void initWithValue(boolean isSetValueOnly, String batchId, String producedDate, String expirationDate, int supplierId, String supplierName) {
        init(true, isSetValueOnly, false);
        setValue(batchId, producedDate, expirationDate, supplierId, supplierName);
    }

    /**
     * true shows the view and moves focus to the first input needed; false hides it. Either way
     * every stored value and text field is cleared.
     */
    public void init(boolean isAuto) {
        init(isAuto, false, true);
    }

    private void init(boolean isAuto, boolean isSetValueOnly, boolean needFocus) {
        if (isAuto) {
            setVisibility(VISIBLE);
            if (needFocus)
                post(() -> {
                    // Focus goes in entry order: batch id first, then a date picker when dates are
                    // enabled, then supplier.
                    if (!isBatchIdUnable()) {
                        mActivity.setFocus(mEtBatchId);
                    } else if (!isBatchDateUnable()) {
                        showTimeSelectorByAuto();
                    } else if (isInputSupplier()) {
                        mActivity.setFocus(mEtSupplier);
                    }
                });
        } else
            setVisibility(GONE);

        mLlContainer.setVisibility(isSetValueOnly ? GONE : VISIBLE);

        // Both the fields and the views are reset. This keeps them in step, since the getters read
        // only the fields.
        mBatchId = "";
        mProducedDate = "";
        mExpirationDate = "";
        mSupplierId = 0;
        mSupplierName = "";
        mTvProducedDate.setText(null);
        mEtBatchId.setText(null);
        mTvExpirationDate.setText(null);
        mEtSupplier.setText(null);

        // Re-enables the inputs under the inverse of the lock condition in onAttachedToWindow.
        // setEnable still ANDs this with isCanInput.
        if (!WmsConfig.getInstance().getConfig().IsAppPro || WmsConfig.getInstance().getConfig().PackActivated || isForceEditConfig())
            //非旗舰版、已开通或强制可编辑时，可编辑
            setEnable(true);
    }

    /**
     * The produced date is preferred. If neither date row is shown, nothing opens.
     */
    private void showTimeSelectorByAuto() {
        if (isProducedDateEditShow()) {
            showTimeSelector(TYPE_PRODUCED_DATE);
        } else if (isExpirationDateEditShow()) {
            showTimeSelector(TYPE_EXPIRATION_DATE);
        }
    }

    /**
     * showPickerType holds the initial text handed to show, startDate holds the title, and endDate
     * holds the format that picks the wheel mode. The callback pads partial dates and routes them
     * to doProducedData or doExpirationData.
     */
    private void showTimeSelector(final String type) {


        TimeSelector timeSelector = new TimeSelector(getContext(), time -> {
            if (StringUtil.equals(type, TYPE_PRODUCED_DATE)) {
                if (mListener.getDataBean().isEnableProductionBatch() && StringUtil.isNotEmpty(mListener.getDataBean().getProductionBatchFormat())) {
                    //按年或年月选择时，补足成完整日期
                    if (mListener.getDataBean().getProductionBatchFormat().equalsIgnoreCase("年")) {
                        // A year-only pick such as 2021 becomes 2021-01-01, and a year-month pick
                        // such as 2021-05 becomes 2021-05-01. This way the stored date always has
                        // day precision.
                        time = time + "-01-01";
                    }
                    if (mListener.getDataBean().getProductionBatchFormat().equalsIgnoreCase("年月")) {
                        time = time + "-01";
                    }
                }
                doProducedData(time);
            } else if (StringUtil.equals(type, TYPE_EXPIRATION_DATE)) {
                if (mListener.getDataBean().isEnableProductionBatch() && StringUtil.isNotEmpty(mListener.getDataBean().getExpirationDateFormat())) {
                    //按年或年月选择时，补足成完整日期
                    if (mListener.getDataBean().getExpirationDateFormat().equalsIgnoreCase("年")) {
                        time = time + "-01-01";
                    }
                    if (mListener.getDataBean().getExpirationDateFormat().equalsIgnoreCase("年月")) {
                        time = time + "-01";
                    }
                }
                doExpirationData(time);
            }
        }, "");
        String showPickerType = null;
        String startDate = null;
        String endDate = null;
        if (StringUtil.equals(type, TYPE_PRODUCED_DATE)) {
            if (mListener.getDataBean().isEnableProductionBatch() && StringUtil.isNotEmpty(mListener.getDataBean().getProductionBatchFormat())) {
                //选择器的日期格式
                endDate = mListener.getDataBean().getProductionBatchFormat();
            }
            showPickerType = mTvProducedDate.getText().toString();
            startDate = "请选择生产日期时间";
        } else if (StringUtil.equals(type, TYPE_EXPIRATION_DATE)) {
            if (mListener.getDataBean().isEnableProductionBatch() && StringUtil.isNotEmpty(mListener.getDataBean().getExpirationDateFormat())) {
                //选择器的日期格式
                endDate = mListener.getDataBean().getExpirationDateFormat();
            }
            // With no expiration yet, the picker starts from the produced date.
            if (StringUtil.isEmpty(mTvExpirationDate.getText().toString()))
                showPickerType = mTvProducedDate.getText().toString();
            else
                showPickerType = mTvExpirationDate.getText().toString();

            startDate = "请选择有效期至时间";
        }

        // A null format or any other value falls back to year-month-day mode.
        if ("年".equalsIgnoreCase(endDate)) {
            timeSelector.setMode(TimeSelector.MODE.Y);
        } else if ("年月".equalsIgnoreCase(endDate)) {
            timeSelector.setMode(TimeSelector.MODE.YM);
        } else {
            timeSelector.setMode(TimeSelector.MODE.YMD);
        }
        timeSelector.setTitle(startDate);
        timeSelector.show(showPickerType);

    }

    /**
     * Dates are compared as numbers after removing dashes: 2024-03-05 becomes 20240305, so a later
     * day gives a larger number.
     */
    private void doProducedData(String nowProducedData) {
        if (StringUtil.isEmpty(nowProducedData)) {
            mActivity.showToast("选择日期不能为空");

            return;
        }

        long now = StringUtil.str2Long(ProductionBatchUtil.getNowTime());
        long selectedTime = StringUtil.str2Long(nowProducedData.replaceAll("-", ""));
        // A future date always shows a warning, but it is rejected only when
        // IsBatchProducedDateLessThanToday is set. Otherwise processing continues.
        if (now < selectedTime) {
            mActivity.showToast("录入生产批次日期不能晚于当天！");
            if (WmsConfig.getInstance().getConfig().IsBatchProducedDateLessThanToday)
                return;
        }

        //录入生产日期后自动填充过期日期并保持可手动修改 = 生产日期+保质期
        setProducedDateText(nowProducedData);
        // A positive shelf life auto-fills the expiration date, overwriting any value entered
        // before. The user can still change it.
        if (mListener.getDataBean().getShelfLife() > 0) {
            String anotherDate = ProductionBatchUtil.calcExpirationDate(mProducedDate, mListener.getDataBean().getShelfLife());
            setExpirationDataText(anotherDate);
        }
        // When expiration entry is required and no expiration is set, a computed value is
        // prefilled and the picker opens. The return means finishing then happens in
        // doExpirationData once the user confirms.
        if (isInputExpirationDate) {
            if (StringUtil.isEmpty(mExpirationDate)) {

                String anotherDate = ProductionBatchUtil.calcExpirationDate(mProducedDate, mListener.getDataBean().getShelfLife());
                setExpirationDataText(anotherDate);
                showTimeSelector(TYPE_EXPIRATION_DATE);
                return;
            }

            long selectedTime2 = StringUtil.str2Long(mExpirationDate.replaceAll("-", ""));
            // An expiration earlier than the new produced date is replaced by the computed one,
            // and the picker reopens.
            if (selectedTime > selectedTime2) {
                mActivity.showToast("录入有效期至时不能小于生产日期！");

                String anotherDate = ProductionBatchUtil.calcExpirationDate(mProducedDate, mListener.getDataBean().getShelfLife());
                setExpirationDataText(anotherDate);
                showTimeSelector(TYPE_EXPIRATION_DATE);
                return;
            }
        }
        doBatchFinish();
    }

    private void doExpirationData(String nowExpirationDate) {
        if (StringUtil.isEmpty(nowExpirationDate)) {
            mActivity.showToast("选择日期不能为空");
            return;
        }

        if (StringUtil.isNotEmpty(mProducedDate)) {
            long selectedTime = StringUtil.str2Long(mProducedDate.replaceAll("-", ""));
            long selectedTime2 = StringUtil.str2Long(nowExpirationDate.replaceAll("-", ""));
            // An expiration earlier than the produced date is reset to the produced date, and the
            // flow stops without finishing.
            if (selectedTime > selectedTime2) {
                setExpirationDataText(mProducedDate);
                mActivity.showToast("录入有效期至时不能小于生产日期！");
                return;
            }
        }

        long now = StringUtil.str2Long(ProductionBatchUtil.getNowTime());
        long selectedTime2 = StringUtil.str2Long(nowExpirationDate.replaceAll("-", ""));
        // A past expiration only shows a warning and does not block.
        if (now > selectedTime2) {
            mActivity.showToast("录入有效期至时不能小于当天！");
        }

        // With reverse calculation on, the produced date is derived from the sku and the chosen
        // expiration, replacing any earlier produced date.
        if (isEndDateProductDate) {
            String nowpackProducedData = ProductionBatchUtil.getProductDate(mListener.getDataBean().getSkuId(), nowExpirationDate);//根据过期日期更新生产日期
            setProducedDateText(nowpackProducedData);
        }

        setExpirationDataText(nowExpirationDate);
        doBatchFinish();
    }

    /**
     * Public hook for the host. If a required batch id is still empty, the batch field is
     * refocused and the inputs are re-enabled, subject to isCanInput.
     */
    public void checkBatch() {
        if (!isBatchIdUnable() && StringUtil.isEmpty(mBatchId)) {
            mActivity.setFocus(mEtBatchId);
            setEnable(true);
        }
    }

    /**
     * Completion gate. It checks for a missing batch id first and then for a missing supplier, and
     * each stops by moving focus. Only then does it either fetch default pack batch info or notify
     * the host directly.
     */
    private void doBatchFinish() {
        if (!isBatchIdUnable() && StringUtil.isEmpty(mBatchId)) {
            mActivity.setFocus(mEtBatchId);
            return;
        }
        if (isInputSupplier() && mSupplierId <= 0) {
            mActivity.setFocus(mEtSupplier);
            return;
        }
        // Default batch lookup runs only on pages that ask for it and only when the config is not
        // pro or pack is activated.
        if (mListener.getDataBean().isNeedRequestDefaultBatch && (!WmsConfig.getInstance().getConfig().IsAppPro || WmsConfig.getInstance().getConfig().PackActivated)) {
            /**
             * 仅需要获取默认批次信息的页面在此获取
             */
            getDefaultPackItemsBatchInfo();
        } else {
            mListener.onBatchDateLoaded();
        }
    }

    /**
     * Returns true when the request code belongs to this view, even if the result was cancelled,
     * so the host can stop dispatching. A hidden view handles nothing.
     */
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        if (getVisibility() != VISIBLE)
            return false;

        if (requestCode == CODE_REQUEST_BATCH_LIST) {
            // A result without produced_date is ignored, but it still counts as handled.
            if (resultCode == Activity.RESULT_OK && data != null && StringUtil.isNotEmpty(data.getStringExtra("produced_date"))) {
                setValue(Utility.formatSkuId(data.getStringExtra("batch_id")),
                        data.getStringExtra("produced_date"),
                        data.getStringExtra("expiration_date"),
                        data.getIntExtra("supplier_id", 0),
                        data.getStringExtra("supplier_name")
                );

                // This path calls the host directly and does not go through doBatchFinish, so the
                // supplier check and the default batch lookup are not applied here.
                mListener.onBatchListLoaded(data);

                mListener.onBatchDateLoaded();
            }
            return true;
        }
        if (requestCode == CODE_REQUEST_SUPPLIER_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String supplyId = StringUtil.getDefaultString(data.getStringExtra("supplyId"), "");
                // Any supplyId that StringUtil.isQty does not accept is refused, and the supplier
                // field is cleared.
                if (!StringUtil.isQty(supplyId)) {
                    DialogJst.showError(mActivity, "供应商编码异常，请重新选择供应商", 3);
                    mActivity.setFocusAndSetText(mEtSupplier, null);
                    return true;
                }
                mSupplierId = StringUtil.toInt(data.getStringExtra("supplyId"));
                mSupplierName = data.getStringExtra("name");
                mEtSupplier.setText(mSupplierName);
                doBatchFinish();
            }
            return true;
        }
        return false;
    }


    /**
     * 根据批次号查询批次信息，唯一匹配时自动填充
     */
    private void getBatchIdInfoList(String batchId) {
        // The request carries one argument, a JSON string that asks for batches by batch id with
        // isByProducedDate set.
        List<Object> args = new ArrayList<>();
        JSONObject params = new JSONObject();
        params.put("isByProducedDate", true);
        params.put("batchId", batchId);
        args.add(params.toJSONString());

        JustRequestUtil.post(mActivity, "/app/wms/ToPack/ToBin.aspx", "GetBatchInfoListJson", args, new RequestCallBack<List<BatchIdListModel>>() {
            @Override
            public void onSuccess(List<BatchIdListModel> batchIdListModels, String msg) {
                // Zero matches, or more than one, leave the choice to the user through the date
                // picker.
                if (batchIdListModels == null || batchIdListModels.size() != 1) {
                    /*
                    未唯一匹配到批次时，直接弹日期选择
                     */
                    showTimeSelectorByAuto();
                    return;
                }

                BatchIdListModel batchIdListModel = batchIdListModels.get(0);

                // Dates pass through StringUtil.getBatchDate before storing. setValue also locks
                // the inputs.
                setValue(batchIdListModel.batch_id,
                        StringUtil.getBatchDate(batchIdListModel.produced_date)
                        , StringUtil.getBatchDate(batchIdListModel.expiration_date),
                        batchIdListModel.supplier_id, batchIdListModel.supplier_name);

                doBatchFinish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed lookup does not show an error; it falls back to manual date entry.
                showTimeSelectorByAuto();
            }
        });
    }

    /**
     * 通过暂存位参数的pack_id获取默认暂存位商品生产信息
     */
    private void getDefaultPackItemsBatchInfo() {
        // batchInfo stays null when there is no batch id. Otherwise it serialises the current
        // batch values, supplier included.
        String batchInfo = null;
        if (StringUtil.isNotEmpty(mBatchId)) {
            BatchIdInfoModel batchIdInfo = new BatchIdInfoModel();
            batchIdInfo.batchId = mBatchId;
            batchIdInfo.producedDate = mProducedDate;
            batchIdInfo.expirationDate = mExpirationDate;
            batchIdInfo.supplierId = mSupplierId;
            batchInfo = JSON.toJSONString(batchIdInfo);
        }

        List<Object> args = new ArrayList<>();
        JSONObject params = new JSONObject();
        params.put("warehouseType", StringUtil.getDefaultString(mListener.getDataBean().warehouseType, ""));
        params.put("skuId", mListener.getDataBean().getSkuId());
        params.put("fromPackId", StringUtil.getDefaultString(mListener.getDataBean().fromPackId, ""));
        params.put("batchInfo", batchInfo);
        args.add(params.toJSONString());

        JustRequestUtil.post(mActivity, "/app/wms/ToPack/ToBin.aspx", "GetPackItemsBatchInfo", args, new RequestCallBack<List<BatchIdListModel>>() {
            @Override
            public void onSuccess(List<BatchIdListModel> batchIdListModels, String msg) {
                // An empty result shows a toast worded for bin or pack location, depending on
                // warehouseType. init(true) then clears everything and refocuses.
                if (CommonUtil.isEmptyList(batchIdListModels)) {
                    mActivity.showToast(StringUtil.isEmpty(mListener.getDataBean().warehouseType) ? "仓位上不存在该生产批次" : "暂存位上不存在该生产批次");
                    init(true);
                    return;
                }

                // Only the first returned entry is passed to the host, followed by the completion
                // signal.
                mListener.onDefaultPackItemsBatchInfoLoaded(batchIdListModels.get(0));

                mListener.onBatchDateLoaded();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mActivity.showToast(msg);

                init(true);
            }
        });
    }

    /**
     * Writes every value to both field and view. It then disables the inputs, so a filled batch
     * stays read-only until init enables them again.
     */
    private void setValue(String batchId, String producedDate, String expirationDate, int supplierId, String supplierName) {
        mBatchId = batchId;
        mEtBatchId.setText(batchId);
        setProducedDateText(producedDate);
        setExpirationDataText(expirationDate);
        mSupplierId = supplierId;
        mSupplierName = supplierName;
        mEtSupplier.setText(supplierName);
        setEnable(false);
    }

    /**
     * mProducedDate keeps the full string while the view may be shortened: 2020-12-31 shows as
     * 2020 with format 年, or 2020-12 with 年月. The catch covers strings shorter than the cut, which
     * keep the full text on screen.
     */
    private void setProducedDateText(String producedDate) {
        mProducedDate = producedDate;
        mTvProducedDate.setText(producedDate);
        try {
            if (StringUtil.isNotEmpty(mProducedDate) && StringUtil.isNotEmpty(mListener.getDataBean().getProductionBatchFormat())) {
                //按年或年月格式截取显示
                if (mListener.getDataBean().getProductionBatchFormat().equalsIgnoreCase("年")) {
                    //只显示年，例如"2020"
                    mTvProducedDate.setText(mProducedDate.substring(0, 4));
                }
                if (mListener.getDataBean().getProductionBatchFormat().equalsIgnoreCase("年月")) {
                    //只显示年月，例如"2020-12"
                    mTvProducedDate.setText(mProducedDate.substring(0, 7));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as setProducedDateText, driven by the expiration date format.
     */
    private void setExpirationDataText(String expirationData) {
        mExpirationDate = expirationData;
        mTvExpirationDate.setText(expirationData);
        try {
            if (StringUtil.isNotEmpty(mExpirationDate) && StringUtil.isNotEmpty(mListener.getDataBean().getExpirationDateFormat())) {
                //按年或年月格式截取显示
                if (mListener.getDataBean().getExpirationDateFormat().equalsIgnoreCase("年")) {
                    //只显示年，例如"2020"
                    mTvExpirationDate.setText(mExpirationDate.substring(0, 4));
                }
                if (mListener.getDataBean().getExpirationDateFormat().equalsIgnoreCase("年月")) {
                    //只显示年月，例如"2020-12"
                    mTvExpirationDate.setText(mExpirationDate.substring(0, 7));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The requested state is ANDed with isCanInput, so passing true can still leave the fields
     * disabled. The picker and list buttons are not touched.
     */
    private void setEnable(Boolean enable) {
        Boolean canInput = enable && isCanInput();
        mEtBatchId.setEnabled(canInput);
        mTvProducedDate.setEnabled(canInput);
        mTvExpirationDate.setEnabled(canInput);
        mEtSupplier.setEnabled(canInput);
    }

    /**
     * Shows or hides the batch list button.
     */
    public void setCanSelectBatchId(boolean canSelect) {
        mLlSelectBatchId.setVisibility(canSelect ? VISIBLE : GONE);
    }

    /**
     * Should be called before the view is attached, since onAttachedToWindow and every click
     * handler read the listener.
     */
    public void setListener(OnProductViewListener listener) {
        mListener = listener;
    }

    /**
     * @return 如果控件不可见：空
     * 如果不录入批次号且批次号为空：混批时为当前时间，否则为有效期（或由生产日期推算的有效期）
     */
    public String getBatchId() {
        if (getVisibility() != VISIBLE) {
            return "";
        }

        if (isBatchIdUnable() && StringUtil.isEmpty(mBatchId)) {
            if (isBatchDateUnable())
                return ProductionBatchUtil.getNowTime();

            // In this branch dates are enabled, so getExpirationDate returns the stored value
            // rather than today.
            if (StringUtil.isNotEmpty(getExpirationDate()))
                return ProductionBatchUtil.formatDate(getExpirationDate());

            // getProducedDate also returns the stored value here, because dates are enabled in
            // this branch.
            return ProductionBatchUtil.formatDate(ProductionBatchUtil.getEndDate(mListener.getDataBean().getSkuId(), getProducedDate()));
        } else {
            return mBatchId;
        }
    }

    /**
     * @return 如果控件不可见：空
     * 如果不录入日期且生产日期为空：当前日期
     */
    public String getProducedDate() {
        if (getVisibility() != VISIBLE) {
            return "";
        }

        // Falls back to today in yyyy-MM-dd form.
        if (isBatchDateUnable() && StringUtil.isEmpty(mProducedDate)) {
            return DateUtil.getNowTime("yyyy-MM-dd");
        } else {
            return mProducedDate;
        }
    }

    /**
     * @return 如果控件不可见：空
     * 如果不录入日期且有效期为空：当前日期
     */
    public String getExpirationDate() {
        if (getVisibility() != VISIBLE) {
            return "";
        }

        // Falls back to today in yyyy-MM-dd form.
        if (isBatchDateUnable() && StringUtil.isEmpty(mExpirationDate)) {
            return DateUtil.getNowTime("yyyy-MM-dd");
        } else {
            return mExpirationDate;
        }
    }

    /**
     * @return 如果控件不可见：空
     */
    public String getSupplierName() {
        if (getVisibility() != VISIBLE) {
            return "";
        }
        return mSupplierName;
    }

    /**
     * @return 如果控件不可见：0
     */
    public int getSupplierId() {
        if (getVisibility() != VISIBLE) {
            return 0;
        }
        return mSupplierId;
    }

    /**
     * 是否可编辑：不支持编辑配置，或未打开禁止录入生产批次的设置
     */
    private boolean isCanInput() {
        // False while no listener is set, so setEnable(true) called before setListener still
        // leaves the fields disabled.
        return mListener != null && (
                !mListener.getDataBean().isSupportEditConfig ||
                        !WmsConfig.getInstance().getConfig().IsOpenDisableInputProduceBatch);
    }

    /**
     * 是否强制可编辑
     */
    private boolean isForceEditConfig() {
        return mListener != null && mListener.getDataBean().isForceCanEdit;
    }

    /**
     * 是否生产批次号不可录入
     */
    private boolean isBatchIdUnable() {
        // Needs both the page's support flag and the global setting.
        return mListener != null && mListener.getDataBean().isSupportBatchIdUnable && WmsConfig.getInstance().getConfig().getProducedBatchVisiableSetting().BatchIdUnabled;
    }

    /**
     * 是否生产批次日期不可录入
     */
    private boolean isBatchDateUnable() {
        // Needs both the page's support flag and the global setting.
        return mListener != null && mListener.getDataBean().isSupportDateUnable && WmsConfig.getInstance().getConfig().getProducedBatchVisiableSetting().DateUnabled;
    }

    /**
     * Supplier input is needed only when the page supports it and the warehouse rule equals 2.
     */
    private boolean isInputSupplier() {
        return mListener != null && mListener.getDataBean().isSupportSupplier &&
                WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2;
    }

    /**
     * The produced date row is hidden when it is derived from the expiration date or when dates
     * are turned off.
     */
    private boolean isProducedDateEditShow() {
        return !isEndDateProductDate && !isBatchDateUnable();
    }
    /**
     * The expiration row is shown when it must be entered or when it drives the produced date,
     * unless dates are turned off.
     */
    private boolean isExpirationDateEditShow() {
        return (isInputExpirationDate || isEndDateProductDate) && !isBatchDateUnable();
    }
}
