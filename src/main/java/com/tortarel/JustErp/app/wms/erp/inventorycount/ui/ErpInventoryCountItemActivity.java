/*
 * Runs a stock count for one bin or pack: the user scans a location, the server returns its system
 * stock, and the user then scans SKUs, each checked, given batch data and a quantity before it
 * joins a running list. The location result lives in mItemRespBean, the current SKU in mSkuInfo,
 * and the scanned list with its serial sets, bin and pack id in mItemCacheBean. That cache is
 * written to aCache on pause and offered back when the screen is next created. A location must be
 * loaded before any SKU can be appended, since appendSku resets the screen when mItemRespBean is
 * null. The confirm button sends the list to one of two StockTake endpoints, and on success the
 * screen resets.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.erp.inventorycount.adapter.ErpInventorySkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.InventoryCountItemCacheBean;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.SkuSnEntity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.response.InventoryCountItemRespBean;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.recycleutils.HeaderAndFooterWrapper;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The single onClick handler serves every button wired up in initComponse and tells them apart by
 * view identity, so a new button needs both a setOnClickListener call and a branch there.
 */
public class ErpInventoryCountItemActivity extends ErpBaseActivity implements View.OnClickListener {
    /**
     * aCache key for the serialized mItemCacheBean; initValue reads it, onPause writes or removes
     * it, and declining the resume dialog removes it.
     */
    public static final String CACHE_INVENTORY_COUNT_ITEM_KEY = "ErpInventoryCountItemData";
    private TextView titleTxt, sanTxt, subPackQtyText;
    private View ll_batch_info;
    private TextView mTvSkuQty, mTvSkuQtyChecked, mTvAllType, mTvAllTypeChecked, mPreLockQtyTV, mTvFreezeQty;
    private TextView mTvAllStockQty, mTvAllStockQtyChecked;
    private EditText skuEdit, backup_edit, skuQtyEdit;
    private ScanEditText goodsPositionEdit;
    private Spinner mSpinnerWhName;
    private View confirmBtn, resetBtn, selectSkuBtn;
    private LinearLayout mLlFreezeQty;
    /**
     * Quantity embedded in the scanned code, parsed in skuEditEnter; goQty counts it straight away
     * when it is above zero and otherwise asks the user for a quantity.
     */
    private BigDecimal skuQty = BigDecimal.ZERO;
    private IatUtil mIatUtil;
    private ImageView btn_speech, btn_batch_info;
    private TextView txt_batch_info_title, txt_batch_info;
    /**
     * Whether the current SKU uses production batches, set in analysisSkuInfo only when the batch
     * rules apply; it is cleared on every new scan, append and reset, and appendSku relies on it
     * to require a batch id.
     */
    private boolean mIsEnableProductionBatch = false;
    /**
     * Set when a code is picked from the multi-code list (request 105) so that analysisSkuInfo
     * skips the chooser once for that pick; analysisSkuInfo clears it again.
     */
    private boolean isChooseSkuCode = false;
    /**
     * Becomes true after the first appendSku and false on reset; while true, batch results from
     * the batch screens also rewrite the batch fields of that SKU's entry already in the list.
     */
    private boolean isUpdate = false;
    /**
     * Handles Enter only for skuEdit and returns true for every action, so the default editor
     * behaviour never runs; the raw field text and the formatted code travel together into
     * skuEditEnter.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView actionView, int actionId, KeyEvent event) {
            // isKeyEnter and the id check keep other editors that might share this listener from
            // starting a SKU lookup.
            if (isKeyEnter(actionId, event) && actionView.getId() == skuEdit.getId()) {

                String viewSku = skuEdit.getText().toString().trim();
                // viewSku keeps the text as typed, while sku is the formatted form used for checks
                // and for parsing the SkuId and embedded quantity.
                String sku = Utility.formatSkuId(skuEdit);

                if (sku.isEmpty()) {
                    showToast("请扫描商品编号");
                    return true;
                }
                // A code that checkSkuId rejects ends handling here with the action still
                // consumed.
                if (!checkSkuId(sku)) {
                    return true;
                }
                skuEditEnter(viewSku, sku);
            }
            return true;
        }
    };
    /**
     * Row that opens the label screen; it is visible only when the mark-label setting is on.
     */
    private RelativeLayout mRlMarkLabel;
    private TextView mTvMarkLabel;
    /**
     * When the lock setting is on, the virtual-warehouse picker is shown, saveJSON refuses picker
     * position 0, and it sends the selected lockWhId.
     */
    private boolean isInputLock = false;
    private View mHeaderView;
    private HeaderAndFooterWrapper mAdapterWrapper;
    private RecyclerView mRvContent;
    private ErpInventorySkuListAdapter mAdapter;
    /**
     * System stock for the scanned location; it is null until searchPositionInfo succeeds and
     * again after reset, and appendSku, remove and edit all refuse to work without it.
     */
    private InventoryCountItemRespBean mItemRespBean;
    /**
     * Holds everything counted so far: the SKU list, the unit and pack serial lists with their
     * duplicate-check sets, the bin text and the pack id; it is never null after initValue.
     */
    private InventoryCountItemCacheBean mItemCacheBean;
    /**
     * The ENDDATE_PRODUCTDATE setting; it changes the batch title, shows the expiration in
     * brackets in showBatchInfo and adds end_date to the batch screen intents.
     */
    private boolean isEndDate = false;
    /**
     * Labels returned by the label screen (request 20001); sent as "labels" only while isMarkLabel
     * is on and the list is not empty.
     */
    private ArrayList<String> mLabelList;
    private boolean isMarkLabel = false;
    private boolean isShowRemark = false;
    private RelativeLayout mRlRemark;
    private LockWhView mLockWhView;
    /**
     * When true, the expiration date is copied from the product view into each SkuInfo and sent as
     * expiration_date in batch payloads.
     */
    private boolean isInputEndDate = false;
    /**
     * In by-each mode each scan counts mZhuDefaultNum units when this flag is on, and one unit
     * otherwise.
     */
    private boolean isZhuDefaultNum = false;
    /**
     * When on, a batch SKU reuses the batch already in the list for that SKU or is sent to
     * goChangeBatch (request 1002), and the per-SKU batch button is hidden.
     */
    private boolean isUseSameBatch = false;
    /**
     * Parent row of the quantity field, hidden in by-each mode unless a custom default quantity is
     * in use; it is assigned in initValue before initSwitchShow needs it.
     */
    private View qtyParentView;
    private String mZhuDefaultNum = "1";
    private ImageView mIvSetting;
    private WeightInputView mWeightInputView;
    private View mSkuScanBtn;
    /**
     * Holds the batch id, produced date, expiration and supplier for the current SKU; appendSku
     * copies these into mSkuInfo and then clears the view.
     */
    private ProductViewV2 mProductViewDst;

    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_item);
        setUpIat();
        initComponse();
        initValue();
    }

    /**
     * Restores any unsent count, applies the saved settings to the UI, and builds the list adapter
     * with the stock header as its first row.
     */
    private void initValue() {
        titleTxt.setText("商品盘点");
        setFocus(goodsPositionEdit);
        qtyParentView = (View) skuQtyEdit.getParent();
        // A missing or unparsable cache leaves mItemCacheBean null, and the block below replaces
        // it with a fresh bean.
        try {
            mItemCacheBean = JSON.parseObject(aCache.getAsString(CACHE_INVENTORY_COUNT_ITEM_KEY), InventoryCountItemCacheBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mItemCacheBean == null) {
            mItemCacheBean = new InventoryCountItemCacheBean();
            mItemCacheBean.initCheck();
        }
        // A valid cached count triggers a prompt to resume it; declining clears the bean and
        // deletes the cached copy, so the prompt does not come back.
        if (mItemCacheBean.validCheck()) {
            DialogJst.sendConfrimMessage(this, "发现有未提交的盘点记录，是否继续上一次盘点？(取消后不再提示)", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    try {
                        goodsPositionEdit.setText(mItemCacheBean.bin);
                        searchPositionInfo();
                        mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());
                    } catch (Throwable e) {
                        onCancel();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    mItemCacheBean.clear();
                    aCache.remove(CACHE_INVENTORY_COUNT_ITEM_KEY);
                }
            });
        }

        isInputEndDate = JustSP.get().getBoolean("key_expiration_date", false);
        // Runs before mAdapter exists, which is why initSwitchShow checks mAdapter for null before
        // notifying it.
        initSwitchShow();
        // The weight input is shown only when the weight-to-quantity setting is on and the screen
        // is not in by-each mode.
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);
        mAdapter = new ErpInventorySkuListAdapter(this, 1);
        mAdapterWrapper = new HeaderAndFooterWrapper(mAdapter);
        mAdapterWrapper.addHeaderView(mHeaderView);
        // Tells the adapter that one header row sits before its items inside the wrapper.
        mAdapter.setHeaderCount(1);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mRvContent.setAdapter(mAdapterWrapper);
        // A row delete asks for confirmation before removing the SKU and its serials, while a
        // quantity edit applies at once through updateSkuListAndSource.
        mAdapter.setSkuRemoveListener(new ErpInventorySkuListAdapter.SkuEditListener() {
            @Override
            public void onSkuRemove(final int position, final SkuInfo bean) {
                DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        removeSkuListAndSource(bean);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }

            @Override
            public void onSkuQtyEdit(final int position, final SkuInfo bean) {
                updateSkuListAndSource(bean);
            }
        });
        selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);
    }

    /**
     * Re-reads the toggles from preferences and shows or hides their views; it is called at
     * start-up and again after the settings screen returns OK.
     */
    private void initSwitchShow() {
        isInputLock = mSp.getBoolean("inventory_input_lock", false);
        mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);

        isMarkLabel = mSp.getBoolean("inventory_count_mark_label", false);
        mRlMarkLabel.setVisibility(isMarkLabel ? View.VISIBLE : View.GONE);
        // Turning label marking off drops any labels already chosen, so none can be sent later.
        if (!isMarkLabel && mLabelList != null) {
            mLabelList.clear();
        }
        updateLabelText();

        isShowRemark = mSp.getBoolean("inventory_count_input_remark", true);
        isUseSameBatch = JustSP.get().getBoolean("inventory_count_input_remark") && WmsConfig.getInstance().getConfig().EnableProducedBatch && WmsConfig.getInstance().getConfig().EnableProducedBatchByBin;
        mRlRemark.setVisibility(isShowRemark ? View.VISIBLE : View.GONE);
        // Hiding the remark row also clears its text, because saveJSON always sends the remark
        // field.
        if (!isShowRemark) {
            backup_edit.setText("");
        }

        isZhuDefaultNum = JustSP.get().getBoolean("key_is_inventory_count_by_each_num");
        mZhuDefaultNum = JustSP.get().getString("key_inventory_count_by_each_num", "1");
        updateZhuView();

        // Null on the first call from initValue; on later calls it redraws the rows under the new
        // settings.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shapes the quantity field for the current mode: in by-each mode it is prefilled with the
     * default count and hidden unless a custom default is on, while in normal mode it is left
     * empty for typing.
     */
    private void updateZhuView() {
        if (isByEach) {
            qtyParentView.setVisibility(isZhuDefaultNum ? View.VISIBLE : View.GONE);
            // For example, with a custom default of "3" the field shows 3 and stays visible;
            // without a custom default it holds "1" and the row is hidden.
            skuQtyEdit.setText(isZhuDefaultNum ? mZhuDefaultNum : "1");
            mWeightInputView.setVisibility(View.GONE);
        } else {
            qtyParentView.setVisibility(View.VISIBLE);
            skuQtyEdit.setText("");
            if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                mWeightInputView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds views in two groups: stock counters and SKU-info views come from the header inflated
     * into the list, and the entry fields and buttons come from the activity layout.
     */
    private void initComponse() {
        // Inflated with no parent, so explicit RecyclerView layout params are set to make the
        // header fill the list's width.
        mHeaderView = getLayoutInflater().inflate(R.layout.item_erp_inventory_count_header, null);
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        sanTxt = mHeaderView.findViewById(R.id.san_goods_no_text);
        ll_batch_info = mHeaderView.findViewById(R.id.ll_batch_info);
        txt_batch_info_title = mHeaderView.findViewById(R.id.txt_batch_info_title);
        txt_batch_info = mHeaderView.findViewById(R.id.txt_batch_info);
        btn_batch_info = mHeaderView.findViewById(R.id.btn_batch_info);
        mTvAllStockQty = mHeaderView.findViewById(R.id.info_goods_count_stock_text);
        mTvAllStockQtyChecked = mHeaderView.findViewById(R.id.info_goods_count_san_text);
        mTvSkuQty = mHeaderView.findViewById(R.id.info_sku_count_stock_text);
        mTvSkuQtyChecked = mHeaderView.findViewById(R.id.info_sku_count_san_text);
        mTvAllType = mHeaderView.findViewById(R.id.tv_all_type);
        mTvAllTypeChecked = mHeaderView.findViewById(R.id.tv_all_type_checked);
        // The pre-lock quantity row is shown only when the wave pre-reduce stock option is on,
        // matching the check in hasPreLockTip.
        mHeaderView.findViewById(R.id.pre_lock_layout).setVisibility(WmsConfig.getInstance().getConfig().IsWavePreReduceStock ? View.VISIBLE : View.GONE);
        mPreLockQtyTV = mHeaderView.findViewById(R.id.prelock_qty);
        mLlFreezeQty = mHeaderView.findViewById(R.id.ll_freeze_qty);
        mTvFreezeQty = mHeaderView.findViewById(R.id.tv_freeze_qty);

        lvSku = mHeaderView.findViewById(R.id.layout_sku_info);
        skuInfoText = mHeaderView.findViewById(R.id.sku_info);
        skuOtherInfoText = mHeaderView.findViewById(R.id.sku_other_info);
        skuIdText = mHeaderView.findViewById(R.id.sku_id);
        skuImg = mHeaderView.findViewById(R.id.sku_img);
        mIvExpend = mHeaderView.findViewById(R.id.iv_expend);
        // Runs after lvSku, skuInfoText, skuOtherInfoText, skuIdText, skuImg and mIvExpend have
        // been taken from the header.
        initErpViewData();

        titleTxt = (TextView) findViewById(R.id.top_title);
        subPackQtyText = findViewById(R.id.txt_SubPackQty);
        backup_edit = findViewById(R.id.backup_edit);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        goodsPositionEdit = (ScanEditText) findViewById(R.id.goods_position_edit);
        skuQtyEdit = (EditText) findViewById(R.id.goods_count_edit);
        mSpinnerWhName = (Spinner) findViewById(R.id.spinner_wh_name);
        mLockWhView = (LockWhView) findViewById(R.id.LockWhView);
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);

        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        mWeightInputView = findViewById(R.id.weight_input_view);
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mProductViewDst = findViewById(R.id.product_view_dst);
        mSkuScanBtn.setOnClickListener(this);
        mRlMarkLabel = (RelativeLayout) findViewById(R.id.rl_mark_label);
        mTvMarkLabel = (TextView) findViewById(R.id.tv_mark_label);
        mRvContent = (RecyclerView) findViewById(R.id.rv_sku_list);
        mRlRemark = (RelativeLayout) findViewById(R.id.rl_remark);

        addEditChangTextListener(goodsPositionEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(skuQtyEdit);
        addEditChangTextListener(mWeightInputView.getEditor());
        // The batch title grows with the expiration setting; when ENDDATE_PRODUCTDATE is also on,
        // the second title below replaces it.
        if (JustSP.get().getBoolean("key_expiration_date", false)) {
            txt_batch_info_title.setText(WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2 ? "生产批次/生产日期/有效期至/供应商" : "生产批次/生产日期/有效期至");
        }
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
        if (isEndDate) {
            txt_batch_info_title.setText(WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2 ? "生产批次/生产日期/供应商" : "生产批次/生产日期");
        }
        goodsPositionEdit.setInputType(ScanEditText.InputType.PICK_ID);
        // A completed scan in the bin field starts the location lookup straight away.
        goodsPositionEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                searchPositionInfo();
            }
        });
        mIvSetting = (ImageView) findViewById(R.id.top_right_setting);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);
        skuEdit.setOnEditorActionListener(enterListener);
        // Toggling by-each mode reshapes the quantity field and then clears the current SKU entry,
        // so a half-entered SKU is never counted under the other mode.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchByeach();
                updateZhuView();
                resetValues();
            }
        });

        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                //qty 变化
                mTvSkuQty.setText(DecimalUtil.getShowBigDecimal(getSkuBinQty()));
                //goqty
                goQty();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", false);
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                intent.putExtra("fromPackId", "");
                intent.setClass(ErpInventoryCountItemActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                showBatchInfo();
                final String skuId = data.getStringExtra("sku_id");
                //修改按仓位多批次
                if (isUpdate) {
                    if (isProductBatchOpen()) {
                        SkuInfo watchSku = mItemCacheBean.skuScanList.getSkuInfo(skuId);
                        if (watchSku != null) {
                            watchSku.BatchId = mProductViewDst.getBatchId();
                            watchSku.producedDate = mProductViewDst.getProducedDate();
                            if (isInputEndDate) {
                                watchSku.expirationDate = mProductViewDst.getExpirationDate();
                            }
                            watchSku.SupplierId = mProductViewDst.getSupplierId();
                        }
                    }
                }
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo).supportEditConfig(true);
            }
        });
        setNumEditView(skuQtyEdit,
                new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        String watchTxt = skuQtyEdit.getText().toString().trim();
                        if (StringUtil.isEmpty(watchTxt)) {
                            showToast("请输入盘点数量");
                            return true;
                        }

                        if (DecimalUtil.smallerThanZero(watchTxt)) {
                            skuQtyEdit.setText("");
                            showToast("请输入正确的盘点数量");
                            return true;
                        }
                        if (DecimalUtil.greaterOrEqualThan(watchTxt, mSp.getSkuQtyLimit())) {
                            DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    doCountEnter();
                                }

                                @Override
                                public void onCancel() {
                                    skuQtyEdit.setText("");
                                }
                            });
                        } else {
                            doCountEnter();
                        }
                        return true;
                    }
                }));
        /*
        称重输入框开回车事件
         */
        setNumEditView(mWeightInputView.getEditor(),
                new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {

                        // Turns a weight into a quantity: weight / unit weight, formatted by
                        // FloatSaveOne. For example, 2.5 / 0.5 gives 5. A weight below one unit,
                        // a SKU without a unit weight, or no SKU loaded, is refused.
                        try {
                            // Clearing the weight also clears the quantity and puts focus there.
                            if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                                setFocusAndSetText(skuQtyEdit, "");
                            } else {
                                float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                                if (mSkuInfo != null && mSkuInfo.Weight > 0 && weight >= mSkuInfo.Weight) {
                                    skuQtyEdit.setText(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));
                                    skuQtyEdit.setHint(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));
                                    setFocus(skuQtyEdit);
                                } else {
                                    mWeightInputView.getEditor().setText("");
                                    showToast("请输入正确的商品重量");
                                }
                            }
                        } catch (NumberFormatException e) {
                            // A weight that cannot be parsed is shown as an error dialog rather
                            // than being treated as zero.
                            e.printStackTrace();
                            DialogJst.showError(mBaseActivity, e, 4);
                        }
                        return true;
                    }
                }), "numberDecimal");

        // Wires the remaining controls to the shared onClick handler.
        confirmBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        selectSkuBtn.setOnClickListener(this);
        btn_batch_info.setOnClickListener(this);
        mRlMarkLabel.setOnClickListener(this);

        // Sets the starting quantity in by-each mode before updateZhuView runs from initValue.
        if (isByEach) {
            skuQtyEdit.setText(isZhuDefaultNum ? mZhuDefaultNum : "1");
        }

    }

    private void setUpIat() {
        // Speech results fill the remark field and log an analytics event; recognition errors are
        // ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String text) {
                backup_edit.setText(text);
                UMengEvent.xunfeiOcr("商品盘点");
            }

            @Override
            public void onError(String text) {
            }
        });
    }

    /**
     * Validates the typed quantity, scales it by the sub-pack multiplier, checks the SKU's new
     * total against the allowed range, and hands the SKU to appendSku; it expects mSkuInfo to be
     * loaded.
     */
    private void doCountEnter() {
        String skuCount = skuQtyEdit.getText().toString().trim();
        BigDecimal skuNum = DecimalUtil.toBigDecimal(skuCount);
        if (StringUtil.isEmpty(skuCount)) {
            showToast("请输入盘点数量");
            setFocusAndSetText(skuQtyEdit, "");
            return;
        }
        if (DecimalUtil.smallerThanZero(skuNum)) {
            skuQtyEdit.setText("");
            showToast("请输入正确的盘点数量");
            setFocusAndSetText(skuQtyEdit, "");
            return;
        }
        // DecimalUtil.MaxInputCount caps a single entry; the same cap is checked again below on
        // the SKU's running total.
        if (DecimalUtil.greaterThan(skuNum, DecimalUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            setFocusAndSetText(skuQtyEdit, "");
            return;
        }

        String sku = skuEdit.getText().toString().trim();

        // With sub-pack mode on, the entry counts packs: the label "X 6" and an entry of 2 give 12
        // units.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            skuNum = DecimalUtil.
                    multiply(skuNum, StringUtil.toInt(subPackQtyText.getText().toString().trim().replace("X ", "")));
        }

        // Adds the entry to what the list already holds for this SKU; with 5 already counted and 3
        // entered, 8 is the value checked against the cap.
        BigDecimal skuCountSum = DecimalUtil.add(mItemCacheBean.skuScanList.getQty(sku), skuNum);
        if (DecimalUtil.smallerThanZero(skuCountSum) || DecimalUtil.greaterThan(skuCountSum, DecimalUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            setFocusAndSetText(skuQtyEdit, "");
            return;
        }

        // Clears the weight so the next SKU does not reuse it, then stores the final quantity on
        // mSkuInfo, where appendSku reads it.
        mWeightInputView.getEditor().setText("");
        mSkuInfo.Qty = skuNum;
        appendSku();
    }

    /*
    重置 仓位下批次信息 by_each
     */
    private void resetValues() {
        // Clears the SKU entry but keeps the bin and the counted list; focus returns to the bin
        // field if it is empty, and to the SKU field otherwise.
        setFocusAndSetText(StringUtil.isEmpty(goodsPositionEdit.getText().toString().trim()) ? goodsPositionEdit : skuEdit, "");

        skuEdit.setText("");
        skuQtyEdit.setHint("");
        skuQtyEdit.setText(isByEach ? (isZhuDefaultNum ? mZhuDefaultNum : "1") : "");

        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
        mWeightInputView.getEditor().setText("");
    }

    /**
     * Returns the screen to its starting state: it clears the bin, every counter and colour, the
     * batch view, labels, mItemRespBean and the counted list, so the next step must be a new
     * location scan.
     */
    private void reset() {
        isUpdate = false;
        skuEdit.setText("");
        skuQtyEdit.setHint("");
        goodsPositionEdit.setText("");
        skuQtyEdit.setText(isByEach ? (isZhuDefaultNum ? mZhuDefaultNum : "1") : "");
        sanTxt.setText("-------");
        if (mLockWhView.mSpinnerWhName != null) {
            mLockWhView.mSpinnerWhName.setSelection(0);
        }
        cleanSkuInfo();
        backup_edit.setText("");
        mTvAllStockQty.setText("0");
        mTvAllStockQtyChecked.setText("0");
        mTvSkuQtyChecked.setText("0");
        mTvAllType.setText("0");
        mTvAllTypeChecked.setText("0");
        mTvAllTypeChecked.setTextColor(getResources().getColor(R.color.black_text));
        mTvSkuQty.setText("0");
        mSpinnerWhName.setSelection(0);

        mPreLockQtyTV.setText("0");
        mTvFreezeQty.setText("0");
        mLlFreezeQty.setVisibility(View.GONE);

        mTvSkuQtyChecked.setTextColor(getResources().getColor(R.color.black_text));
        mTvAllStockQtyChecked.setTextColor(getResources().getColor(R.color.black_text));

        // Only the bin field can take focus until searchPositionInfo succeeds and switches focus
        // to the SKU field.
        goodsPositionEdit.setFocusable(true);
        skuEdit.setFocusable(false);
        skuQtyEdit.setFocusable(false);
        mItemRespBean = null;
        setFocus(goodsPositionEdit);
        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
        mProductViewDst.init(false);
        if (mLabelList != null) {
            mLabelList.clear();
            updateLabelText();
        }
        // Clearing the bean also empties what onPause would save, so a reset count is not offered
        // again.
        mItemCacheBean.clear();
        mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());
    }

    /**
     * Looks up system stock for the scanned bin or pack and shows its totals beside whatever has
     * already been counted.
     */
    private void searchPositionInfo() {
        final String inputVal = StringUtil.formatInput(goodsPositionEdit.getText().toString().trim());
        if (inputVal.isEmpty()) {
            showToast("请扫描箱或者库位");
            setFocusAndSetText(goodsPositionEdit, "");
            return;
        }
        // Special codes are refused while production batches are on, before any request is made.
        if (WhIdTypeUtil.isSpecialCode(inputVal) && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            DialogJst.showError(mBaseActivity, "开启生产批次暂不支持盘点暂存位库存", 3);
            return;
        }
        String apiUrl;
        String forCode;
        sanTxt.setText(inputVal);
        // A code that CommonRequest.isBin recognises is sent to CheckBin as typed; anything else
        // is normalised as a pack id, written back into the field, and sent to CheckPack.
        if (CommonRequest.isBin(inputVal)) {
            forCode = inputVal;
            apiUrl = "CheckBin";
        } else {
            forCode = formatPackId(inputVal);
            if (StringUtil.isEmpty(forCode)) {
                setErrorInfo("扫描箱号错误");
                return;
            }
            goodsPositionEdit.setText(forCode);
            apiUrl = "CheckPack";
        }
        List<Object> objects = new ArrayList<>();
        objects.add(forCode);
        // Both lookups post one argument, the code, to the same page, and only the method name
        // differs.
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", apiUrl, objects, new RequestCallBack<InventoryCountItemRespBean>() {
            @Override
            public void onSuccess(InventoryCountItemRespBean result, String statusText) {
                try {
                    // Records the bin text and the server's pack id in the cache bean, so saveJSON
                    // can still send a pack id after a resumed session.
                    mItemCacheBean.bin = goodsPositionEdit.getText().toString().trim();
                    mItemRespBean = result;
                    if (mItemRespBean != null) {
                        mItemCacheBean.packId = mItemRespBean.pack_id;
                        mTvAllStockQty.setText(DecimalUtil.getShowBigDecimal(mItemRespBean.TotalQty));
                        // The type total counts only rows with quantity above zero, while the
                        // checked-type colour compares against the full row count.
                        mTvAllType.setText(String.valueOf(getAllTypeCount()));
                        showCheckedQty(mTvAllStockQtyChecked, mItemRespBean.TotalQty, mItemCacheBean.skuScanList.getSumQty());
                        int sumType = mItemRespBean.items != null ? mItemRespBean.items.size() : 0;
                        showCheckedQty(mTvAllTypeChecked,
                                DecimalUtil.toBigDecimal(sumType),
                                DecimalUtil.toBigDecimal(mItemCacheBean.skuScanList.getSkuList().size()));
                        // Locks the bin field and moves focus to SKU entry.
                        goodsPositionEdit.setFocusable(false);
                        skuEdit.setFocusable(true);
                        setFocus(skuEdit);
                    } else {
                        DialogJst.showError(mBaseActivity, "返回信息错误");
                        setFocusAndSetText(goodsPositionEdit, null);
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the stock total shows 0 and the bin field is cleared for a new scan.
                mTvAllStockQty.setText("0");
                setFocusAndSetText(goodsPositionEdit, "");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Confirm with an empty list means recording the location as empty; that is refused when
        // multiple batches per bin are allowed, and otherwise needs confirmation.
        if (v == confirmBtn) {
            if (mItemCacheBean.skuScanList.getSkuList().isEmpty()) {
                if (isAllowMultipleBatchByBin()) {
                    DialogJst.showError(mBaseActivity, "开启了仓位多批次，商品盘点不允许整仓盘", 3);
                    return;
                }
                DialogJst.sendConfrimMessage(mBaseActivity, "未扫描商品,确认盘空仓位", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        saveJSON();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                // With SKUs counted, the pre-lock warning (if any) must be accepted first, then a
                // second confirmation, before saveJSON runs.
                hasPreLockTip(new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        DialogJst.sendConfrimMessage(ErpInventoryCountItemActivity.this,
                                "确认盘点？", new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        saveJSON();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        } else if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    // playEnd runs before reset, which empties the list and the location.
                    playEnd();
                    reset();
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (v == btn_speech) {
            //语音权限检测
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == btn_batch_info) {
            // Opens the batch editor for the current SKU with its current batch values; it reads
            // mSkuInfo, so a SKU must be loaded, and the result returns as request 1001.
            String inputVal = StringUtil.formatInput(goodsPositionEdit.getText().toString().trim());
            Intent intent = new Intent(this, ErpBatchInfoActivity.class);
            intent.putExtra("bin", inputVal);
            intent.putExtra("sku_id", mSkuInfo.SkuId);
            intent.putExtra("batch_id", mProductViewDst.getBatchId());
            intent.putExtra("created", mProductViewDst.getProducedDate());
            intent.putExtra("expiration_date", mProductViewDst.getExpirationDate());
            if (isEndDate) {
                intent.putExtra("end_date", getEndDate(mSkuInfo.SkuId, mProductViewDst.getProducedDate()));
            }
            intent.putExtra("supplier_id", mProductViewDst.getSupplierId());
            intent.putExtra("supplier_name", mProductViewDst.getSupplierName());
            intent.putExtra("ShelfLife", mSkuInfo.ShelfLife);
            intent.putExtra("IsEnableProductionBatch", mIsEnableProductionBatch);
            intent.putExtra("ProductionBatchFormat", mSkuInfo.ProductionBatchFormat);
            intent.putExtra("isCheckEnableEdit", true); // 盘点,isCheckEnableEdit启用的时候说明要开启效期编辑
            startActivityForResult(intent, 1001);
        } else if (v == mIvSetting) {//设置
            Intent intent2 = new Intent();
            intent2.setClass(this, ErpInventorySettingActivity.class);
            startActivityForResult(intent2, 100);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == selectSkuBtn) {
            // Picking a SKU from the location's stock works only while the SKU field has focus and
            // a bin or pack has been entered; the pick returns as request 106.
            if (!skuEdit.isFocused()) {
                return;
            }
            String mCurrentPositionCode = goodsPositionEdit.getText().toString().trim();
            if (TextUtils.isEmpty(mCurrentPositionCode)) {
                ToastUtil.getInstance().showToast("请扫描箱或仓位");
                return;
            }
            Intent intent3 = new Intent(this, ErpSkuInfoActivity.class);
            intent3.putExtra("bin", mCurrentPositionCode);
            startActivityForResult(intent3, 106);
        } else if (v == mSkuScanBtn) {
            RouterUtil.gotoZxing(this, 6);
        } else if (v == mRlMarkLabel) {
            ErpInventoryLabelActivity.launchActivity(this, mLabelList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product view gets the first look at every result, and a result it consumes goes no
        // further.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        // Results that are not OK are dropped, including the settings screen (100), so its changes
        // are applied only when it returns OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 6:
                if (data == null) {
                    return;
                }
                // Text from the camera scanner (request 6) goes through the SKU field's Enter
                // path, as a typed code would.
                String customScanhandel = data.getStringExtra("text");
                skuEdit.setText(customScanhandel);
                skuEdit.onEditorAction(66);
                break;
            case 105:
                if (data != null) {
                    // A code picked from the multi-code list (request 105) sets isChooseSkuCode so
                    // that analysisSkuInfo does not open the chooser again for it.
                    String skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        skuEdit.setText(skuId);
                        isChooseSkuCode = true;
                        skuEdit.onEditorAction(66);
                    }
                }
                break;
            case 106:
                if (data != null) {
                    String skuId = data.getStringExtra("skuId");
                    if (!StringUtil.isEmpty(skuId)) {
                        // A SKU picked from the location's stock (request 106) is already an id,
                        // so it serves as both the raw and the parsed code.
                        skuEditEnter(skuId, skuId);
                    }
                }
                break;
            case 1001:
                // sku 选择批次号回调
                if (data != null) {
                    final String skuId = data.getStringExtra("sku_id");
                    // A batch from the editor (request 1001) is loaded with the first argument
                    // true, unlike the false used for request 1002.
                    handleResultIntent(data);
                    showBatchInfo();
                    //修改按仓位多批次
                    if (isUpdate) {
                        if (isProductBatchOpen()) {
                            SkuInfo watchSku = mItemCacheBean.skuScanList.getSkuInfo(skuId);
                            if (watchSku != null) {
                                watchSku.BatchId = mProductViewDst.getBatchId();
                                watchSku.producedDate = mProductViewDst.getProducedDate();
                                if (isInputEndDate) {
                                    watchSku.expirationDate = mProductViewDst.getExpirationDate();
                                }
                                watchSku.SupplierId = mProductViewDst.getSupplierId();
                            }
                        }
                    }
                    //每件回车 doQty
                    if (isByEach) {
                        doCountEnter();
                    }
                }
                break;
            case 1002:
                if (data != null) {
                    String batchId = data.getStringExtra("batch_id");
                    String produceDate = data.getStringExtra("created");
                    if (StringUtil.isEmpty(produceDate)) {
                        produceDate = data.getStringExtra("produced_date");
                    }
                    String expirationDate = data.getStringExtra("expiration_date");
                    if (StringUtil.isEmpty(expirationDate)) {
                        expirationDate = "";
                    }
                    int supplierId = data.getIntExtra("supplier_id", 0);
                    String supplierName = data.getStringExtra("supplier_name");

                    // The same-batch picker (request 1002) loads its values and then goes on with
                    // the scan through goQty, which sets the quantity.
                    mProductViewDst.initWithValue(false,batchId,produceDate,expirationDate,supplierId,supplierName);

                    goQty();
                }
                break;
            case 100:
                // When the lock option has just been turned on, the warehouse picker opens so the
                // user chooses a warehouse straight away.
                isInputLock = mSp.getBoolean("inventory_input_lock", false);
                if (isInputLock) {
                    mLockWhView.mSpinnerWhName.performClick();
                }
                initSwitchShow();
                break;
            case 20001:
                if (data != null) {
                    mLabelList = data.getStringArrayListExtra("extra_data");
                    updateLabelText();
                }
                break;
            default:
                break;
        }
    }

    /*填充UI*/
    private void showBatchInfo() {
        // Builds the batch summary; a hidden product view or an empty batch id leaves it blank.
        if (mProductViewDst.getVisibility() == View.GONE) {
            txt_batch_info.setText(null);
            return;
        }
        if (StringUtil.isEmpty(mProductViewDst.getBatchId())) {
            txt_batch_info.setText(null);
            return;
        }
        //填入批次信息
        final StringBuilder batchInfoText = new StringBuilder();
        // Format, using B for the batch id, P for the produced date and E for the expiration: with
        // isEndDate it reads "B /P(E)", with only isInputEndDate it reads "B /P /E", and under
        // warehouse rule 2 " /supplier" is added when a supplier name exists.
        batchInfoText.append(mProductViewDst.getBatchId()).append(" /").append(mProductViewDst.getProducedDate());
        if (isEndDate) {
            batchInfoText.append("(").append(mProductViewDst.getExpirationDate()).append(")");
        }
        if (!isEndDate && isInputEndDate) {
            batchInfoText.append(" /").append(mProductViewDst.getExpirationDate());
        }
        if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2 && StringUtil.isNotEmpty(mProductViewDst.getSupplierName())) {
            batchInfoText.append(" /").append(mProductViewDst.getSupplierName());
        }
        txt_batch_info.setText(batchInfoText.toString());

    }


    /**
     * Reads a batch result into the product view; "created" wins over "produced_date", a missing
     * expiration becomes an empty string, and a missing supplier id becomes 0.
     */
    private void handleResultIntent(Intent data) {
        final String batchId = data.getStringExtra("batch_id");
        String produceDate = data.getStringExtra("created");
        if (StringUtil.isEmpty(produceDate)) {
            produceDate = data.getStringExtra("produced_date");
        }
        String expirationDate = data.getStringExtra("expiration_date");
        if (StringUtil.isEmpty(expirationDate)) {
            expirationDate = "";
        }
        int supplierId = data.getIntExtra("supplier_id", 0);
        String supplierName = data.getStringExtra("supplier_name");

        mProductViewDst.initWithValue(true,batchId,produceDate,expirationDate,supplierId,supplierName);
    }

    /**
     * Starts a SKU lookup: the quantity and SkuId are parsed from the scanned text, and the
     * pre-lock, freeze and batch state of the previous SKU is cleared before the request.
     */
    private void skuEditEnter(final String viewSku, final String sku) {
        sanTxt.setText(sku);

        JSONObject skuInfo = CommonRequest.skuScanInfoParse(sku);
        //合并Qty
        skuQty = StringUtil.getBigDecimal(skuInfo, "Qty");

        final String skuId = StringUtil.getString(skuInfo, "SkuId", "");

        mIsEnableProductionBatch = false;
        mPreLockQtyTV.setText("0");
        mTvFreezeQty.setText("0");
        mLlFreezeQty.setVisibility(View.GONE);
        loadSkuInfo(viewSku, skuId);
    }

    private void saveJSON() {
        // A batch SKU needs a non-zero shelf life when dates are derived from the produced date;
        // the check looks only at the SKU loaded last.
        if (isEndDate && _WMSSetting.EnableProducedBatch && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch) {
            if (mSkuInfo.ShelfLife == 0) {
                DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
                return;
            }
        }

        // Picker position 0 counts as no warehouse chosen, and the same position indexes
        // mLockWhIdList below.
        final int pos = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        if (pos == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }

        // Simple serial mode sends no pack serials, so any that were gathered are dropped here.
        if (WmsConfig.getInstance().getConfig().IsSkuSnSimple) {
            // 清空不使用的数据
            mItemCacheBean.mPackSnList.clear();
        }

        JSONObject params = new JSONObject();
        // Uses the live server pack id when one is loaded, and the cached one after a resume.
        params.put("packId", mItemRespBean != null ? mItemRespBean.pack_id : mItemCacheBean.packId);

        JSONArray batchJsonArray = new JSONArray();
        JSONObject itemsJsonObject = new JSONObject();
        // Payload shapes: without batches, "items" maps each SkuId to its quantity; with batches
        // on, "batchItems" maps each SkuId to an object holding batch, dates, supplier and
        // quantity; in multi-batch mode every object goes into an array sent as a JSON string.
        // Entries that share a SkuId overwrite one another in the map but all stay in the array.
        for (SkuInfo skuInfo : mItemCacheBean.skuScanList.getSkuList()) {
            if (!isAllowMultipleBatchByBinAndEnable() && !isProductBatchOpen()) {
                itemsJsonObject.put(skuInfo.SkuId, skuInfo.Qty);
            } else {
                JSONObject item = new JSONObject();
                item.put("sku_id", skuInfo.SkuId);
                item.put("batch_id", skuInfo.BatchId);
                item.put("created", skuInfo.producedDate);
                if (isInputEndDate) {
                    item.put("expiration_date", skuInfo.expirationDate);
                }
                item.put("supplier_id", skuInfo.SupplierId);
                item.put("qty", skuInfo.Qty);
                batchJsonArray.add(item);
                itemsJsonObject.put(skuInfo.SkuId, item);
            }
        }
        // The multi-batch choice reads mSkuInfo, so the SKU loaded last decides both the payload
        // shape and the endpoint.
        if (isAllowMultipleBatchByBinAndEnable()) {
            params.put("batchItems", JSONObject.toJSONString(batchJsonArray));
        } else {
            params.put(isProductBatchOpen() ? "batchItems" : "items", itemsJsonObject);
        }

        if (isInputLock && mLockWhView.mLockWhIdList.size() > 0) {
            params.put("lockWhId", mLockWhView.mLockWhIdList.get(pos));
        }
        params.put("remark", backup_edit.getText().toString().trim());
        params.put("isNewBatch", true);
        params.put("snList", mItemCacheBean.mSnList);
        params.put("packSnList", mItemCacheBean.mPackSnList);
        if (isMarkLabel && !CommonUtil.isEmptyList(mLabelList)) {
            params.put("labels", mLabelList);
        }
        // Multi-batch counts go to the batch endpoint with event code 10011, and all other counts
        // go to the per-SKU endpoint with 10010.
        String apiUrl = isAllowMultipleBatchByBinAndEnable() ? "/webapi/WmsApi/StockTake/StockTakeByBatchSku" : "/webapi/WmsApi/StockTake/StockTakeBySku";
        JustRequestUtil.postWebapi(ErpInventoryCountItemActivity.this,
                isAllowMultipleBatchByBinAndEnable() ? 10011 : 10010,
                apiUrl, params, new DataListener<Object>() {
                    @Override
                    public void onSuccess(int eventCode, BaseResponse<Object> result) {
                        // A non-zero code is an error with a message; otherwise the data is read
                        // as a boolean success flag.
                        if (result.code != 0) {
                            DialogJst.showError(mBaseActivity, result.msg, 3);
                            return;
                        }
                        boolean isOk = Boolean.parseBoolean(result.data.toString());
                        playEnd();
                        if (isOk) {
                            // The total is read for the toast before reset empties the list.
                            showToast("已更新，盘点数量：[" + DecimalUtil.getShowBigDecimal(mItemCacheBean.skuScanList.getSumQty()) + "]");
                            reset();
                        } else {
                            showToast("操作失败");
                        }
                    }

                    @Override
                    public void onFailure(int eventCode, BaseResponse<Object> result) {
                        String errMsg = result.msg;
                        DialogJst.showError(mBaseActivity, errMsg, 3);
                    }
                });
    }

    /**
     * When wave pre-reduction is on, compares each counted quantity with the stock already
     * reserved for that SKU and asks for confirmation if any count falls below it; with no
     * shortfall, or with the feature off, the callback runs at once.
     */
    private void hasPreLockTip(final DialogJst.OnActionListener callback) {
        if (!WmsConfig.getInstance().getConfig().IsWavePreReduceStock) {
            callback.onConfirm();
            return;
        }
        boolean hasTip = false;
        String positionCode = goodsPositionEdit.getText().toString().trim();
        StringBuilder tips = new StringBuilder();
        tips.append("仓位：").append(positionCode).append("\n");
        BigDecimal totalTipQty = BigDecimal.ZERO;
        for (SkuInfo info : mItemCacheBean.skuScanList.getSkuList()) {
            BigDecimal tipQty = info.Qty;
            BigDecimal preLockStockQty = getSystemPreLockStock(info.SkuId);
            // For example, a count of 3 against a reservation of 5 adds that SKU to the warning,
            // while a count equal to the reservation does not.
            if (DecimalUtil.smallerThan(tipQty, preLockStockQty)) {
                hasTip = true;
                tips.append("商品编码：").append(info.SkuId)
                        .append("盘点后库存").append(DecimalUtil.getShowBigDecimal(tipQty))
                        .append("少于库存预占数量").append(DecimalUtil.getShowBigDecimal(preLockStockQty))
                        .append(";\n");
            }
        }
        tips.append("确认要盘点吗？");
        if (hasTip) {
            DialogJst.sendConfrimMessage(this, tips.toString(), callback);
        } else {
            callback.onConfirm();
        }
    }

    private void skuEnableTip(SkuInfo skuInfo, final DialogJst.OnActionListener callback) {
        // A SKU whose EnableString is "-1" needs confirmation before counting; the choice is
        // passed on to the callback either way.
        if (TextUtils.equals(skuInfo.EnableString, "-1")) {
            DialogJst.sendConfrimMessage(this, "商品禁用，确认要盘点吗？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    callback.onConfirm();
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        } else {
            callback.onConfirm();
        }
    }

    /**
     * Returns the reservation from the last matching server row, or zero when no row matches; a
     * missing server result throws and is caught, which also gives zero.
     */
    private BigDecimal getSystemPreLockStock(String skuId) {
        BigDecimal preLockQty = BigDecimal.ZERO;
        try {
            for (InventoryCountItemRespBean.Item item : mItemRespBean.items) {
                if (StringUtil.equalsIgnoreCase(item.sku_id, skuId)) {
                    preLockQty = item.pre_reduce_stock;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return preLockQty;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech helper created in setUpIat.
        mIatUtil.ofDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the unsent count so initValue can offer to resume it, or deletes the saved copy
        // when there is nothing to keep.
        if (mItemCacheBean.validCheck()) {
            aCache.put(CACHE_INVENTORY_COUNT_ITEM_KEY, JSON.toJSONString(mItemCacheBean));
        } else {
            aCache.remove(CACHE_INVENTORY_COUNT_ITEM_KEY);
        }
    }

    /**
     * Fetches the SKU from the server; a null result, a failed request, a missing SKU, or a SKU
     * that must be scanned by serial is refused, and any other SKU goes through the disabled-SKU
     * prompt before analysisSkuInfo.
     */
    private void loadSkuInfo(String skuId, final String sku) {
        CommonRequest.getSkuInfo(this, Scan.Stock, skuId, sku, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo == null) {
                    skuEdit.setText("");
                    DialogJst.showError(mBaseActivity, "请求异常，请稍候再试", 3);
                    return;
                }
                if (!ajaxInfo.IsSuccess) {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                    return;
                }
                //请求结果
                mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                if (mSkuInfo == null) {
                    DialogJst.showError(mBaseActivity, "服务器请求数据异常", 3);
                    setFocusAndSetText(skuEdit, "");
                    return;
                }
                if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                    DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                    setFocusAndSetText(skuEdit, "");
                    return;
                }
                // 所有商品都需要判断是否禁用
                skuEnableTip(mSkuInfo, new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        analysisSkuInfo();
                    }

                    @Override
                    public void onCancel() {
                        setFocusAndSetText(skuEdit, "");
                    }
                });
            }
        });
    }

    /**
     * Validates the loaded SKU and prepares it for counting: it handles multi-code choice and
     * duplicate serials, shows system and reserved stock, fills in batch data, and then ends in
     * one of three paths that set the batch before counting.
     */
    private void analysisSkuInfo() {
        // More than one code for a SKU opens the chooser (request 105) unless the user has just
        // picked one.
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            gotoChooseSku(mSkuInfo);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        skuEdit.setText(mSkuInfo.SkuId);
        isChooseSkuCode = false;
        // In full serial mode each serial can be counted only once; it is added to the set used
        // for duplicate checks and grouped under its SkuId in mSnList.
        if (mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().IsSkuSnSimple == false) {
            // 判断是否已经存在唯一码
            if (mItemCacheBean.skuSnSet.contains(mSkuInfo.srcScanTxt)) {
                DialogJst.showError(mBaseActivity, "唯一码已扫描", 1);
                setFocusAndSetText(skuEdit, "");
                return;
            }
            mItemCacheBean.skuSnSet.add(mSkuInfo.srcScanTxt);
            SkuSnEntity skuSn = null;
            for (SkuSnEntity child : mItemCacheBean.mSnList) {
                if (StringUtil.equalsIgnoreCase(child.sku_id, mSkuInfo.SkuId)) {
                    skuSn = child;
                    break;
                }
            }
            if (skuSn == null) {
                skuSn = new SkuSnEntity();
                skuSn.sku_id = mSkuInfo.SkuId;
                mItemCacheBean.mSnList.add(skuSn);
            }
            skuSn.sns.add(mSkuInfo.srcScanTxt);
        }
        // Pack serials follow the same rule with their own set and list.
        if (SkuUtil.isFromPackSn(mSkuInfo)) {
            // 判断是否已经存在箱唯一码
            if (mItemCacheBean.packSnSet.contains(mSkuInfo.srcScanTxt)) {
                DialogJst.showError(mBaseActivity, "箱唯一码已扫描", 1);
                setFocusAndSetText(skuEdit, "");
                return;
            }
            mItemCacheBean.packSnSet.add(mSkuInfo.srcScanTxt);
            SkuSnEntity skuSn = null;
            for (SkuSnEntity child : mItemCacheBean.mPackSnList) {
                if (StringUtil.equalsIgnoreCase(child.sku_id, mSkuInfo.SkuId)) {
                    skuSn = child;
                    break;
                }
            }
            if (skuSn == null) {
                skuSn = new SkuSnEntity();
                skuSn.sku_id = mSkuInfo.SkuId;
                mItemCacheBean.mPackSnList.add(skuSn);
            }
            skuSn.sns.add(mSkuInfo.srcScanTxt);
            skuEdit.setText(mSkuInfo.SkuId);
        }
        //设置该商品在系统的库存
        BigDecimal stockQty = null;
        if (mItemRespBean != null && mItemRespBean.items != null) {
            for (InventoryCountItemRespBean.Item item : mItemRespBean.items) {
                if (StringUtil.equalsIgnoreCase(item.sku_id, mSkuInfo.SkuId)) {
                    // In multi-batch mode the system quantity stays blank here, because it depends
                    // on the batch and onBatchDateLoaded fills it later.
                    stockQty = isAllowMultipleBatchByBinAndEnable() ? null : item.qty;
                    BigDecimal preLockQty = item.pre_reduce_stock;
                    mPreLockQtyTV.setText(DecimalUtil.getShowBigDecimal(preLockQty));
                    // Frozen quantity is shown only with pack freeze on, and its row only when the
                    // amount is above zero.
                    if (_WMSSetting.IsOpenWmsPackFreeze) {
                        BigDecimal freezeQty = item.freeze_qty;
                        mTvFreezeQty.setText(DecimalUtil.getShowBigDecimal(freezeQty));
                        mLlFreezeQty.setVisibility(DecimalUtil.greaterThanZero(freezeQty) ? View.VISIBLE : View.GONE);
                    }
                    break;
                }
            }
        }
        mTvSkuQty.setText(DecimalUtil.getShowBigDecimal(stockQty));
        // Batch data is used for a simplified-pack pack or when batches are tracked by bin.
        if (_WMSSetting.EnableProducedBatch && mItemRespBean != null
                && (StringUtil.equalsIgnoreCase(mItemRespBean.pack_type, "Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin)) {
            mIsEnableProductionBatch = mSkuInfo.IsEnableProductionBatch;
            ll_batch_info.setVisibility(mIsEnableProductionBatch ? View.VISIBLE : View.GONE);
            if (mIsEnableProductionBatch && !isUseSameBatch) {
                Integer supplierId = null;
                boolean findSource = false;
                String batchId = null;
                String produceDate = null;
                String expirationDate = null;
                String supplierName = null;
                // An earlier entry for this SKU in the list gives its batch first; failing that,
                // the server row for the SKU supplies batch, date, supplier and, when enabled,
                // expiration.
                SkuInfo curSkuInfo = mItemCacheBean.skuScanList.getSkuInfo(mSkuInfo.SkuId);
                if (curSkuInfo != null) {
                    findSource = true;
                    batchId = curSkuInfo.BatchId;
                    produceDate = curSkuInfo.producedDate;
                    expirationDate = curSkuInfo.expirationDate;
                    supplierId = curSkuInfo.SupplierId;
                    supplierName = curSkuInfo.SupplierName;
                }

                if (!findSource) {
                    //优先显示mItemCacheBean
                    if (mItemRespBean.items != null) {
                        for (InventoryCountItemRespBean.Item item : mItemRespBean.items) {
                            if (StringUtil.equalsIgnoreCase(item.sku_id, mSkuInfo.SkuId)) {
                                findSource = true;
                                batchId = item.pb_id;
                                produceDate = item.pb_date;
                                if (isInputEndDate) {
                                    expirationDate = item.expiration_date;
                                }
                                supplierId = item.pb_supplier;
                                supplierName = item.pb_supplier_name;
                                break;
                            }
                        }
                    }

                }
                if (findSource) {
                    mProductViewDst.initWithValue(true,batchId,produceDate,expirationDate,supplierId,supplierName);
                }
                showBatchInfo();
            }
        }
        //显示同商品merge后的数量
        SkuInfo findSkuInfo = mItemCacheBean.skuScanList.getSkuInfo(mSkuInfo.SkuId);
        // Shows the running count for this SKU, coloured against its system quantity.
        if (findSkuInfo != null) {
            showCheckedQty(mTvSkuQtyChecked, getSkuBinQty(), findSkuInfo.Qty);
        }
        // Sub-pack mode shows the "X n" multiplier only in normal mode; doCountEnter later
        // multiplies by it.
        if (_WMSSetting.ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
            if (isByEach) {
            } else {
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
            }
        } else {
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }

        skuEdit.setText(mSkuInfo.SkuId);
        showSkuInfo(mSkuInfo);
        // Same-batch mode takes the batch of the listed entry and counts straight away, or asks
        // for a batch through goChangeBatch when the SKU is not in the list yet.
        if (isUseSameBatch && mSkuInfo.IsEnableProductionBatch) {
            btn_batch_info.setVisibility(View.GONE);
            Integer supplierId = 0;
            boolean findSource = false;
            String batchId = null;
            String produceDate = null;
            String expirationDate = null;
            String supplierName = null;
            SkuInfo curSkuInfo = mItemCacheBean.skuScanList.getSkuInfo(mSkuInfo.SkuId);
            if (curSkuInfo != null) {
                findSource = true;
                batchId = mItemCacheBean.skuScanList.getSkuInfo(mSkuInfo.SkuId).BatchId;
                produceDate = mItemCacheBean.skuScanList.getSkuInfo(mSkuInfo.SkuId).producedDate;
                expirationDate = mItemCacheBean.skuScanList.getSkuInfo(mSkuInfo.SkuId).expirationDate;
                supplierId = mItemCacheBean.skuScanList.getSkuInfo(mSkuInfo.SkuId).SupplierId;
                supplierName = mItemCacheBean.skuScanList.getSkuInfo(mSkuInfo.SkuId).SupplierName;
            }
            if (findSource) {
                mProductViewDst.initWithValue(false, batchId, produceDate, expirationDate, supplierId, supplierName);
                goQty();
            } else {
                goChangeBatch();
            }
        } else if (mItemRespBean != null && isAllowMultipleBatchByBinAndEnable()) {//按仓位多批次，每个仓位初始化修改加批次
            CommonRequest.getDefaultPackItemsBatchInfo(ErpInventoryCountItemActivity.this,
                    "default", mItemRespBean.pack_id,
                    skuEdit.getText().toString().trim(), false,
                    new CommonRequest.OnDefaultPackItemsBatchListener() {
                        @Override
                        public void onBatchLoaded(int pbStatus, DefaultPackBatchBean defaultPackBatchBean) {
                            if (pbStatus == 0) {
                                btn_batch_info.setVisibility(View.GONE);
                                mProductViewDst.init(true);
                            } else {
                                setFocusAndSetText(skuEdit, null);
                            }
                        }
                    });
        } else {
            // In every other case the batch view is cleared for SKUs without batches before moving
            // on to the quantity.
            if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                mProductViewDst.init(false);
            }
            goQty();
        }
    }

    /**
     * Decides the quantity for the loaded SKU: in normal mode a known quantity is counted at once
     * and otherwise focus goes to an input; in by-each or full serial mode the quantity is fixed
     * and the SKU is appended.
     */
    private void goQty() {
        showBatchInfo();

        if (!isByEach && (!mSkuInfo.isSkuSn() || _WMSSetting.IsSkuSnSimple == true)) {
            // A pack serial with one item counts that item's quantity in place of any code
            // quantity.
            if (SkuUtil.isFromPackSn(mSkuInfo) && mSkuInfo.getSinglePackItem() != null) {
                skuQty = mSkuInfo.getSinglePackItem().qty;
            }
            if (DecimalUtil.greaterThanZero(skuQty)) {
                skuQtyEdit.setText(DecimalUtil.getShowBigDecimal(skuQty));
                doCountEnter();
            } else {
                // With no known quantity, focus goes to the weight field when weight entry is on,
                // and to the quantity field otherwise.
                setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : skuQtyEdit);
            }
        } else {
            // Serial SKUs always count 1; otherwise the custom default applies, or 1 when unset or
            // unparsable. A pack serial item's quantity, or the sub-pack size, overrides this, so
            // a sub-pack of 6 counts 6 per scan.
            BigDecimal qty = DecimalUtil.toBigDecimal(mSkuInfo.isSkuSn() || !isZhuDefaultNum ? 1 : StringUtil.toInt(mZhuDefaultNum, 1));
            if (SkuUtil.isFromPackSn(mSkuInfo) && mSkuInfo.getSinglePackItem() != null) {
                qty = mSkuInfo.getSinglePackItem().qty;
            } else if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                qty = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            }
            mSkuInfo.Qty = qty;
            appendSku();
        }
    }

    /**
     * Adds mSkuInfo with its Qty to the counted list, refreshes the counters, and clears the
     * inputs for the next scan.
     */
    private void appendSku() {
        // Without a location result the whole screen resets, so every count stays tied to a
        // looked-up location.
        if (mItemRespBean == null) {
            DialogJst.showError(mBaseActivity, "数据异常，请先输入箱或仓位", 3);
            reset();
            return;
        }
        if (isProductBatchOpen()) {
            // A batch SKU without a batch id is refused under the same pack and bin conditions
            // that made batches apply in analysisSkuInfo.
            if (mIsEnableProductionBatch && StringUtil.isEmpty(mProductViewDst.getBatchId())) {
                if (StringUtil.equalsIgnoreCase(mItemRespBean.pack_type, "Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin) {
                    showToast("当前商品必须填入生产批次信息");
                    return;
                }
            }
            mSkuInfo.BatchId = mProductViewDst.getBatchId();
            mSkuInfo.producedDate = mProductViewDst.getProducedDate();
            if (isInputEndDate) {
                mSkuInfo.expirationDate = mProductViewDst.getExpirationDate();
            }
            mSkuInfo.SupplierId = mProductViewDst.getSupplierId();
        }
        // InQty records the system quantity at append time for display against the count;
        // appendSkuInfo returns the merged entry for this SKU.
        mSkuInfo.InQty = getSkuBinQty();
        SkuInfo appendInfo = mItemCacheBean.skuScanList.appendSkuInfo(mSkuInfo);
        showCheckedQty(mTvSkuQtyChecked,
                mSkuInfo.InQty,
                DecimalUtil.toBigDecimal(appendInfo == null ? 0 : appendInfo.Qty));
        showCheckedQty(mTvAllTypeChecked,
                DecimalUtil.toBigDecimal(mItemRespBean.items == null ? 0 : mItemRespBean.items.size()),
                DecimalUtil.toBigDecimal(mItemCacheBean.skuScanList.getSkuList().size()));
        mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());
        isUpdate = true;
        skuEdit.setText("");
        showCheckedQty(mTvAllStockQtyChecked, mItemRespBean.TotalQty, mItemCacheBean.skuScanList.getSumQty());
        skuQtyEdit.setText("");
        skuQtyEdit.setHint("");
        subPackQtyText.setVisibility(View.GONE);
        subPackQtyText.setText("");
        mProductViewDst.init(false);
        // Takes focus off the quantity field before moving it to the SKU field for the next scan.
        setFocus(skuQtyEdit, false);
        setFocus(skuEdit);
        mIsEnableProductionBatch = false;
        playEnd();
    }

    /**
     * Removes the entry and its serials from the cache, then recalculates the total and type
     * counters.
     */
    private void removeSkuListAndSource(SkuInfo bean) {
        if (mItemRespBean == null) {
            showToast("删除失败，获取仓位数据异常");
            return;
        }

        mItemCacheBean.skuScanList.removeSkuInfo(bean);
        mItemCacheBean.removeSnInfo(bean);

        mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());
        showCheckedQty(mTvAllStockQtyChecked, mItemRespBean.TotalQty, mItemCacheBean.skuScanList.getSumQty());
        int itemSize = mItemRespBean.items == null ? 0 : mItemRespBean.items.size();
        int skuSize = mItemCacheBean.skuScanList.getSkuList().size();
        showCheckedQty(mTvAllTypeChecked, DecimalUtil.toBigDecimal(itemSize), DecimalUtil.toBigDecimal(skuSize));
    }

    /**
     * Applies a quantity edited in a list row to the cache and refreshes the totals; the per-SKU
     * counter changes only when the edited row is the SKU on show.
     */
    private void updateSkuListAndSource(SkuInfo bean) {
        if (mItemRespBean == null) {
            showToast("删除失败，获取仓位数据异常");
            return;
        }
        mItemCacheBean.skuScanList.updateSkuInfo(bean, false);

        mAdapter.refreshData(mItemCacheBean.skuScanList.getSkuList());
        showCheckedQty(mTvAllStockQtyChecked, mItemRespBean.TotalQty, mItemCacheBean.skuScanList.getSumQty());
        int itemSize = mItemRespBean.items != null ? mItemRespBean.items.size() : 0;
        int skuSize = mItemCacheBean.skuScanList.getSkuList().size();
        showCheckedQty(mTvAllTypeChecked, DecimalUtil.toBigDecimal(itemSize), DecimalUtil.toBigDecimal(skuSize));
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, bean.SkuId)) {
            showCheckedQty(mTvSkuQtyChecked, getSkuBinQty(), bean.Qty);
        }
    }

    /**
     * Hands the SKU's code list to the list screen through preferences temp data; only a flag
     * travels in the intent.
     */
    private void gotoChooseSku(SkuInfo skuInfo) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("skuCodeItems", "1");
        intent.putExtras(b);
        intent.setClass(this, ErpSkuListActivity.class);
        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
        startActivityForResult(intent, 105);
    }

    /**
     * True only when multiple batches per bin are allowed, the loaded SKU uses batches, and the
     * location is a simplified-pack pack or batches are tracked by bin; it reads mItemRespBean, so
     * a location must be loaded.
     */
    private boolean isAllowMultipleBatchByBinAndEnable() {
        if (!isAllowMultipleBatchByBin() || mSkuInfo == null || !mSkuInfo.IsEnableProductionBatch) {
            return false;
        }
        return (StringUtil.equalsIgnoreCase(mItemRespBean.pack_type, "Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin);
    }

    /**
     * Colours the count against the target: with a target of 10, a count of 12 takes
     * color_rate_100, 8 turns red, and 10 stays black.
     */
    private void showCheckedQty(TextView tv, BigDecimal destQty, BigDecimal checkedQty) {
        if (DecimalUtil.greaterThan(checkedQty, destQty)) {
            tv.setTextColor(getResources().getColor(R.color.color_rate_100));
        } else if (DecimalUtil.smallerThan(checkedQty, destQty)) {
            tv.setTextColor(Color.RED);
        } else {
            tv.setTextColor(getResources().getColor(R.color.black_text));
        }
        tv.setText(DecimalUtil.getShowBigDecimal(checkedQty));
    }

    /**
     * Counts only server rows with quantity above zero, so empty rows do not add to the type
     * total.
     */
    private int getAllTypeCount() {
        int count = 0;
        if (mItemRespBean.items != null) {
            for (InventoryCountItemRespBean.Item item : mItemRespBean.items) {
                if (DecimalUtil.greaterThanZero(item.qty)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Lists the chosen labels after the prefix, separated by full-width commas, so labels A and B
     * read "当前：A，B"; with marking off only the prefix is shown.
     */
    private void updateLabelText() {
        StringBuilder builder = new StringBuilder();
        builder.append("当前：");
        if (isMarkLabel) {
            for (int i = 0; mLabelList != null && i < mLabelList.size(); i++) {
                builder.append(mLabelList.get(i));
                if (i != mLabelList.size() - 1) {
                    builder.append("，");
                }
            }
        }
        mTvMarkLabel.setText(builder);
    }

    /**
     * Batches apply when production batches are on and are tracked by bin or simplified packs are
     * used.
     */
    private boolean isProductBatchOpen() {
        return _WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack);
    }

    /**
     * Returns the system quantity for the loaded SKU; in multi-batch mode the row must also match
     * the product view's batch id and produced date, and a missing location, row or SKU gives
     * zero.
     */
    private BigDecimal getSkuBinQty() {
        if (mItemRespBean == null || mItemRespBean.items == null || mSkuInfo == null) {
            return BigDecimal.ZERO;
        }
        for (InventoryCountItemRespBean.Item item : mItemRespBean.items) {
            if (StringUtil.equalsIgnoreCase(item.sku_id, mSkuInfo.SkuId)) {
                if (isAllowMultipleBatchByBin()) {
                    if (StringUtil.equalsIgnoreCase(item.pb_id, mProductViewDst.getBatchId()) && StringUtil.equalsIgnoreCase(item.pb_date, mProductViewDst.getProducedDate())) {
                        return item.qty;
                    }
                } else {
                    return item.qty;
                }
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Opens the batch editor like the batch button does, but flags same-batch use and returns as
     * request 1002, whose handler goes on to goQty.
     */
    private void goChangeBatch() {
        String inputVal = StringUtil.formatInput(goodsPositionEdit.getText().toString().trim());
        Intent intent = new Intent(this, ErpBatchInfoActivity.class);
        intent.putExtra("bin", inputVal);
        intent.putExtra("sku_id", mSkuInfo.SkuId);
        intent.putExtra("batch_id", mProductViewDst.getBatchId());
        intent.putExtra("created", mProductViewDst.getProducedDate());
        intent.putExtra("expiration_date", mProductViewDst.getExpirationDate());
        if (isEndDate) {
            intent.putExtra("end_date", getEndDate(mSkuInfo.SkuId, mProductViewDst.getProducedDate()));
        }
        intent.putExtra("supplier_id", mProductViewDst.getSupplierId());
        intent.putExtra("supplier_name", mProductViewDst.getSupplierName());
        intent.putExtra("ShelfLife", mSkuInfo.ShelfLife);
        intent.putExtra("IsEnableProductionBatch", mIsEnableProductionBatch);
        intent.putExtra("ProductionBatchFormat", mSkuInfo.ProductionBatchFormat);
        intent.putExtra("isCheckEnableEdit", true); // 盘点,isCheckEnableEdit启用的时候说明要开启效期编辑
        intent.putExtra("isUseSameBatch", true);
        startActivityForResult(intent, 1002);
    }
}
