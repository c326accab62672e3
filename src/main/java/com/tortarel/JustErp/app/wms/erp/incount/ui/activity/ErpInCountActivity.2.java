package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 入库点数界面
 */
public class ErpInCountActivity extends ErpBaseActivity implements View.OnClickListener {

    private RelativeLayout layout_input_sn, layout_sn_check;
    private EditText gycEdit;
    private IatUtil mIatUtil;// 语音转换
    private TextView selectTxt;
    private TextView skuTxt;
    private TextView msgTxt;//收货结果显示
    private TextView totalTxt;//信息统计
    private TextView resetBtn;//重置
    private TextView moreRateTxt;
    private TextView confirmBtn; //确认入单
    private View setBtn;// 入单设置

    private SwipeMenuListView listLayout;
    private EditText poEdit;
    private RelativeLayout deliverynoLayout;
    private EditText deliverynoEdit;
    private EditText skuEdit, qtyEdit;
    private TextView qtyHintTxt;
    private WeightInputView mWeightInputView;
    private TextView subPackQtyText;

    private EditText qcEdit;
    private View qcLayout, gyclayout, polayout, qtylayout;

    private JSONArray mScanItems = new JSONArray();
    private List<String> allowOverInSkuList = null;//允许超额入库的商品
    private ErpIncountListViewExAdapter mAdapter;
    private List<SkuItem> mMenuList = new ArrayList<>();

    private ProductViewV2 mProductView;
    private View mSkuScanBtn;

    private EditText backup_edit;
    private RelativeLayout backupLayout;

    private View convert;
    private View selectOrderBtn;
    private View selectSupplierBtn;
    private View selectSkuBtn;

    private boolean isDefaultNum = false;
    private ImageView btn_speech;
    private ImageView bthPrintIcon;
    private ImageView mIvSetting;

    private TextView orderTxt;

    private boolean recordPrice = true;

    private MRelativeLayout mLayoutChooseExp;
    private TextView mPurchaseTipTV;
    private TextView mTvLoadPurchase;
    private TextView mTvExpress;
    protected TextView mFastShippingOrderTv;
    protected View mFastShippingLayout;
    private RelativeLayout mLayoutPurchaseSetting;
    private TextView mTvPurchaseSetting;
    private LinearLayout mLayoutLockWhId;
    private Spinner mSpinnerWhName;
    private RelativeLayout mRlChooseWarehouse;
    private TextView mTvChooseWarehouse;
    private TextView mTvWhValue;

    /**
     * 装载时，是否切换旧任务到库位上
     */
    private boolean isSwitchOldTaskToBin = false;

    private EditText et_input_sn;
    private EditText mEtSnSub, mEtSnNumber;
    private EditText mPriceEdit;
    private View mPriceLayout;
    private TextView mTvBySku, mTvByIId;
    private Button mBtnClear;
    private EditText mEtDynamicBin;
    private EditText mEtBindBin;
    private RelativeLayout mRlBindBin, mRlDynamicBin;
    private ImageView mIvDynamicBinLock;

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String content) {
                // The recognized speech replaces the remark text rather than appending to it.
                // Nothing is written if the remark field is not bound yet.
                if (backup_edit != null) backup_edit.setText(content);
                UMengEvent.xunfeiOcr("入库点数");
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Loads settings into the bound views. allowOverInSkuList is replaced with an empty list on
     * every call.
     */
    private void initValue() {
        // Prices are recorded only when both the local and the remote price switches are on.
        recordPrice = JustSP.get().getBoolean("key_incount_price_local_1") && JustSP.get().getBoolean("key_incount_price_remote");
        setTitle("入库点数");
        confirmBtn.setText("入库");
        initRightText();
        getSetting();
        allowOverInSkuList = new ArrayList<>();
        mTvExpress.setText(JustSP.get().getString("incount_express"));
        isSwitchOldTaskToBin = JustSP.get().getBoolean("switch_old_task_to_bin", false);
        loadWhList();
    }

    private void initRightText() {
        String echoSns = mSp.getString(AbstractSP.KEY_ECHO_SNS);
        // The duplicate-code entry in the title bar appears only when the stored echo-SNS string
        // is longer than 10 characters.
        if (echoSns.length() > 10) {
            TextView mRightTV = (TextView) findViewById(R.id.right_title_text_view_2);
            mRightTV.setVisibility(View.VISIBLE);
            mRightTV.setText("重复码");
            mRightTV.setOnClickListener(v -> startActivity(new Intent(this, EchoListActivity.class)));
        }
    }

    /**
     * Binds views and listeners. This must run before initValue, which writes to confirmBtn and
     * mTvExpress that are assigned here.
     */
    private void initComponse() {
        mPriceLayout = findViewById(R.id.layout_incount_price_edit);
        mPriceEdit = findViewById(R.id.incount_price_edit);
        mTvBySku = findViewById(R.id.tv_by_sku);
        mTvByIId = findViewById(R.id.tv_by_iid);
        mRlBindBin = findViewById(R.id.rl_bind_bin);
        mEtBindBin = findViewById(R.id.et_bind_bin);
        mRlDynamicBin = findViewById(R.id.rl_dynamic_bin);
        mEtDynamicBin = findViewById(R.id.et_dynamic_bin);
        mIvDynamicBinLock = findViewById(R.id.iv_dynamic_bin_lock);
        ImageView mImageView = findViewById(R.id.top_home_btn);
        // The camera button is shown only when image recognition is enabled in the WMS settings.
        mImageView.setVisibility(_WMSSetting.AppImageRecognition ? View.VISIBLE : View.GONE);
        mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
        mImageView.setOnClickListener(v -> takePhoto2());
        // A long press opens the similar-SKU list only if an earlier photo search left results.
        // Returning true consumes the press, so the click action does not also fire.
        mImageView.setOnLongClickListener(v -> {
            LinkedHashMap<String, SimilarEntity> maps = PhotoSearchHelper.getInstance(ErpInCountActivity.this).getSimilarEntityMap();
            if (maps == null || maps.isEmpty()) {
                ToastUtil.getInstance().showToast("无图片数据，请先拍照");
            } else {
                PhotoSearchHelper.getInstance(ErpInCountActivity.this).gotoSimilarSkuListActivity();
            }
            return true;
        });
        mProductView = findViewById(R.id.product_view);
        mWeightInputView = findViewById(R.id.weight_input_view);
        subPackQtyText = findViewById(R.id.txt_SubPackQty);

        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        //打开订单商品的包就隐藏重新扫描按钮
        mSkuScanBtn.setVisibility(WmsConfig.getInstance().getConfig().PackActivated ? View.GONE : View.VISIBLE);
        mIvSetting = findViewById(R.id.top_right_setting);
        mIvSetting.setVisibility(View.VISIBLE);
        mLayoutPurchaseSetting = findViewById(R.id.layout_purchase_setting);
        mTvPurchaseSetting = findViewById(R.id.tv_purchase_setting);
        deliverynoLayout = findViewById(R.id.incount_plus_deliveryno_layout);
        deliverynoEdit = findViewById(R.id.incount_plus_deliveryno_edit);
        setBtn = findViewById(R.id.incount_setting_btn);
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        selectOrderBtn = findViewById(R.id.incount_order_select_btn);

        selectSupplierBtn = findViewById(R.id.incount_supplier_select_btn);
        qcLayout = findViewById(R.id.incount_qc_layout);
        gyclayout = findViewById(R.id.incount_gyc_layout);
        polayout = findViewById(R.id.incount_plus_order_layout);
        qtylayout = findViewById(R.id.layout_incount_goods_num_edit);
        selectTxt = findViewById(R.id.incount_setting_txt);
        skuTxt = findViewById(R.id.incount_goods_scan_txt);
        msgTxt = (TextView) findViewById(R.id.send_result_text);
        totalTxt = (TextView) findViewById(R.id.scan_total_text);
        moreRateTxt = findViewById(R.id.incount_out_bit_text);
        confirmBtn = (TextView) findViewById(R.id.pick_checkout_stop_btn);
        resetBtn = (TextView) findViewById(R.id.pick_checkout_reprint_btn);
        listLayout = (SwipeMenuListView) findViewById(R.id.incount_inlist_layout);
        backupLayout = (RelativeLayout) findViewById(R.id.incount_backup_layout);

        orderTxt = (TextView) findViewById(R.id.incount_plus_order_txt);// 关联采购单/入库单
        mFastShippingLayout = findViewById(R.id.fast_shipping_layout);
        mFastShippingOrderTv = findViewById(R.id.tv_car_title);
        poEdit = (EditText) findViewById(R.id.incount_plus_order_edit);// 关联订单编号
        skuEdit = (EditText) findViewById(R.id.incount_goods_no_edit); //商品编码编辑
        qtyEdit = (EditText) findViewById(R.id.incount_goods_num_edit);// 商品数量编辑
        qtyHintTxt = findViewById(R.id.tv_qty_hint);//商品数量编辑Hint
        qcEdit = (EditText) findViewById(R.id.incount_qc_edit);
        gycEdit = (EditText) findViewById(R.id.incount_gyc_edit);
        layout_sn_check = findViewById(R.id.layout_sn_check);
        layout_input_sn = findViewById(R.id.layout_input_sn);
        et_input_sn = findViewById(R.id.et_input_sn); //序列号输入框
        mEtSnSub = findViewById(R.id.et_sn_sub);
        mEtSnNumber = findViewById(R.id.et_sn_number);
        mBtnClear = findViewById(R.id.btn_clear);
        mLayoutLockWhId = findViewById(R.id.layout_lockWhId);
        mSpinnerWhName = findViewById(R.id.spinner_wh_name);
        mPurchaseTipTV = findViewById(R.id.purchase_mark_info);
        mTvExpress = findViewById(R.id.tv_express);
        mLayoutChooseExp = findViewById(R.id.layout_choose_express);
        // The chosen express company comes back through onActivityResult with request code 400.
        mLayoutChooseExp.setOnClickListener(v -> RouterUtil.startActivityForResult(ErpInCountActivity.this, "/wms/expresschoose?includeEmpty=true", 400));
        mTvLoadPurchase = findViewById(R.id.tv_load_purchase);
        mRlChooseWarehouse = findViewById(R.id.rl_choose_warehouse);
        mTvChooseWarehouse = findViewById(R.id.tv_choose_warehouse);
        mTvWhValue = findViewById(R.id.tv_wh_value);

        // Clears both the serial prefix and the digit count together.
        mBtnClear.setOnClickListener(v -> {
            mEtSnSub.setText("");
            mEtSnNumber.setText("");
        });

        mEtSnSub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the serial prefix at (digit count - 1) characters, e.g. a digit count of 6
                // cuts a 7-character prefix to 5. The setText inside this watcher fires it again,
                // but the second pass stops because the length is then within the limit. A digit
                // count of 1 empties the prefix.
                if (!StringUtil.isEmpty(mEtSnNumber.getText().toString()) && s.toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                    mEtSnSub.setText(mEtSnSub.getText().toString().substring(0, Integer.parseInt(mEtSnNumber.getText().toString()) - 1));
                    showToast("前缀长度必须小于位数");
                }
            }
        });

        mEtSnNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rejects a digit count that starts with 0, such as 0 or 05, so the count stays at
                // least 1 for the prefix checks above. Clearing the field re-runs this watcher on
                // an empty string, which ends the loop.
                if (s.toString().startsWith("0")) {
                    mEtSnNumber.setText("");
                }
            }
        });
        mEtSnNumber.setOnFocusChangeListener((v, hasFocus) -> {
            // The prefix watcher only runs when the prefix changes. This check catches the other
            // order, where the digit count is lowered after the prefix was typed, and it runs when
            // the count field loses focus.
            if (!hasFocus && !StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString()) && mEtSnSub.getText().toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                mEtSnNumber.setText("");
                showToast("位数必须大于前缀长度");
            }
        });

        // All scan fields share one enter-key listener, which has to tell them apart by the view
        // it receives.
        deliverynoEdit.setOnEditorActionListener(mEditEnterListener);
        poEdit.setOnEditorActionListener(mEditEnterListener);
        skuEdit.setOnEditorActionListener(mEditEnterListener);
        qcEdit.setOnEditorActionListener(mEditEnterListener);
        gycEdit.setOnEditorActionListener(mEditEnterListener);
        // 序列号确认事件
        et_input_sn.setOnEditorActionListener(mEditEnterListener);
        mPriceEdit.setOnEditorActionListener(mEditEnterListener);
        mEtBindBin.setOnEditorActionListener(mEditEnterListener);
        mEtDynamicBin.setOnEditorActionListener(mEditEnterListener);

        // Text listeners are attached here, and the quantity field gets the numeric variant.
        addEditChangTextListener(gycEdit);
        addEditChangTextListener(poEdit);
        addEditChangTextListener(deliverynoEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(et_input_sn);
        addEditChangTextListener(mWeightInputView.getEditor());
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(mPriceEdit);
        addEditChangTextListener(mEtBindBin);
        addEditChangTextListener(mEtDynamicBin);

        mPriceEdit.setFilters(new InputFilter[]{decimalLengthFilter});

        mAdapter = new ErpIncountListViewExAdapter(mBaseContext, true, getAdapterData());
        mAdapter.setUpdateSn(new ErpIncountListViewExAdapter.updateSn() {
            @Override
            public void update(final int position) {
                // Gathers serials from every scan entry whose sku_id matches this row's SKU,
                // ignoring case. Several scan entries for the same SKU are merged into one list.
                List<String> snCodes = new ArrayList<>();
                for (int i = 0; i < mScanItems.size(); i++) {
                    JSONObject menu = mScanItems.getJSONObject(i);
                    String skuId = menu.getString("sku_id");
                    if (skuId.equalsIgnoreCase(mMenuList.get(position).skuId)) {//根据skuid获取序列号的列表
                        JSONArray snArray = menu.getJSONArray("snCode");
                        for (int j = 0; j < snArray.size(); j++) {
                            snCodes.add(snArray.get(j).toString());
                        }
                    }
                }
                // The row position is passed along so the dialog can update that row.
                updateSnShowDialog(snCodes, position);
            }

            @Override
            public void updateQty(SkuItem item) {
                // The totals are refreshed first, then the new quantity is written back into the
                // scan entries.
                updateTotal();//更新数量统计
                updateScanItemsQty(item);//更新录入数量
            }
        });
        listLayout.setAdapter(mAdapter);
        listLayout.setMenuCreator(creator);
        listLayout.setOnMenuItemClickListener((position, menu, index) -> {
            // Menu index 0 is delete. The row is removed only after the user confirms.
            if (index == 0) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        removeListItem(position);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            return false;
        });

        listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

        backup_edit = (EditText) findViewById(R.id.backup_edit);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        convert = findViewById(R.id.convert);//备注转换按钮
        bthPrintIcon = findViewById(R.id.top_right_btn2);

        // The buttons are made non-focusable so focus, and with it scanner input, stays in the
        // edit fields.
        mTvLoadPurchase.setFocusable(false);
        mTvLoadPurchase.setOnClickListener(this);
        bthPrintIcon.setFocusable(false);
        bthPrintIcon.setOnClickListener(this);
        setBtn.setFocusable(false);
        confirmBtn.setFocusable(false);
        confirmBtn.setOnClickListener(this);
        resetBtn.setFocusable(false);
        resetBtn.setOnClickListener(this);
        selectSkuBtn.setFocusable(false);
        selectSkuBtn.setOnClickListener(this);
        btn_speech.setFocusable(false);
        btn_speech.setOnClickListener(this);
        selectOrderBtn.setFocusable(false);
        selectOrderBtn.setOnClickListener(this);
        selectSupplierBtn.setFocusable(false);
        selectSupplierBtn.setOnClickListener(this);
        mRlChooseWarehouse.setFocusable(false);
        mRlChooseWarehouse.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);
        mIvDynamicBinLock.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);

        // Handles entry of the quantity. Invalid text is cleared and returns true. Valid text goes
        // through QtyUtil.checkQty, and only its onSuccess callback submits the quantity.
        setNumEditView(qtyEdit, new Handler(msg -> {
            try {
                final String qty = qtyEdit.getText().toString().trim();
                if (!StringUtil.isQtyIncludeMinus(qty)) {
                    qtyEdit.setText("");
                    showToast("请输入正确的商品数量！");
                    return true;
                } else {
                    QtyUtil.checkQty(ErpInCountActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                        @Override
                        public void onSuccess() {
                            BigDecimal decimalShouldDelivery = DecimalUtil.toBigDecimal(qty);
                            // With batch sub-packs on, the typed count is multiplied by the pack
                            // size shown as "X n". For example, 3 typed with "X 12" shown gives
                            // 36.
                            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                    && subPackQtyText.getText().length() > 0) {
                                decimalShouldDelivery = DecimalUtil.multiply(decimalShouldDelivery, subPackQtyText.getText().toString().replace("X ", ""));
                            }
                            checkQty(decimalShouldDelivery);
                        }

                        @Override
                        public void onFail() {
                            qtyEdit.setText("");
                        }
                    });
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                DialogJst.showError(mBaseActivity, e, 4);
            }
            return false;
        }));

        // Converts a weight to a quantity as weight / unit weight, kept to one decimal place by
        // FloatSaveOne. For example, 5.0 over a unit weight of 2.0 gives 2.5.
        setNumEditView(mWeightInputView.getEditor(), new Handler(msg -> {
            try {
                if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                    setFocus(qtyEdit);
                } else {
                    final float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                    // This needs a loaded SKU and a weight of at least one unit, so the quantity
                    // is never below 1. Otherwise the weight is cleared. An empty weight just
                    // moves focus to the quantity field.
                    if (mSkuInfo != null && weight >= mSkuInfo.Weight) {
                        String num = StringUtil.FloatSaveOne(weight / mSkuInfo.Weight);
                        qtyEdit.setText(num);
                        qtyEdit.setHint(num);
                        setFocus(qtyEdit);
                    } else {
                        mWeightInputView.getEditor().setText("");
                        showToast("请输入正确的商品重量");
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                DialogJst.showError(mBaseActivity, e, 4);
            }
            return false;
        }), "numberDecimal");

        initProductView();
        // The weight input is shown only when the weight-to-quantity setting is on.
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? View.VISIBLE : View.GONE);
        // The preset-count flag is stored as text and counts as true only for "true" in any case.
        isDefaultNum = JustSP.get().getString("isWarehouseEntryZhuJian").equalsIgnoreCase("true");
        // Toggles per-piece mode. When it is on, the quantity field shows the preset count if
        // isDefaultNum is set, and is otherwise emptied and hidden. Weight input is hidden in this
        // mode and shown again on leaving it, but only when the weight setting is on.
        zhuTxt.setOnClickListener(v -> {
            if (switchByeach()) {
                if (isDefaultNum) {
                    qtyEdit.setText(mSp.getString("warehouseEntryZhuJianCount"));
                    qtylayout.setVisibility(View.VISIBLE);
                } else {
                    qtyEdit.setText("");
                    qtylayout.setVisibility(View.GONE);
                }
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mWeightInputView.setVisibility(View.GONE);
                }

            } else {
                qtyEdit.setText("");
                qtylayout.setVisibility(View.VISIBLE);
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mWeightInputView.setVisibility(View.VISIBLE);
                }
            }

        });

    }
}
