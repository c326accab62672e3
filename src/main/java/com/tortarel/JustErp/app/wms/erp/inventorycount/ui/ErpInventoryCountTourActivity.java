/*
 * Runs a bin-level stock count: the user scans a bin, the server's CheckBin reply supplies the
 * bin's stock rows and totals, and each scanned, picked or typed SKU is added to a local count
 * list that is posted as a stock take on confirm. A SKU scan goes through skuEditEnter,
 * loadSkuInfo and analysisSkuInfo, which set the current SKU and its expected quantity. goQty then
 * either adds one unit at once (per-each mode or serial items) or waits for a typed or weighed
 * quantity handled by doCountEnter, and both routes end in appendSkuListItem. The list, the
 * running total goodsCount and the two serial structures change together and are copied to a
 * cache, so an interrupted count can be resumed the next time the screen opens. The bin must be
 * checked before any SKU is counted, because the pack id, pack type and stock rows used later all
 * come from that reply.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.erp.inventorycount.adapter.ErpInventorySkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.SkuSnEntity;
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
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.DialogJst.OnActionListener;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 盘点
 */
public class ErpInventoryCountTourActivity extends ErpBaseActivity implements OnClickListener {

    /**
     * Cache keys for resuming an unsubmitted count: the bin text, the goods list as JSON, the set
     * of counted serials and the per-SKU serial lists. initValue offers to resume only when both
     * the bin and goods entries exist, and reset and the resume-cancel branch remove all four.
     */
    private static final String CACHE_GOODS_KEY = "ErpInventoryCountTour_Goods";
    private static final String CACHE_BIN_KEY = "ErpInventoryCountTour_Bin";
    private static final String CACHE_SNS_KEY = "ErpInventoryCountTour_Sns";
    private static final String CACHE_SNLIST_KEY = "ErpInventoryCountTour_SnList";

    /**
     * Request code for the count settings page; an OK result re-reads the remark switch through
     * initSwitchShow.
     */
    private static final int REQUEST_INVENTORY_SETTING = 2001;

    private TextView titleTxt;

    private EditText skuEdit, skuQtyEdit;
    private ScanEditText goodsPositionEdit;

    private View qtyParentView;

    private View confirmBtn;
    private View resetBtn;
    private View selectSkuBtn;
    private View mSkuScanBtn;
    private View ll_batch_info;

    private ImageView btn_speech, btn_batch_info;
    private IatUtil mIatUtil;
    private TextView sanTxt;
    private TextView subPackQtyText;
    private TextView txt_batch_info_title;
    private TextView txt_batch_info;
    private TextView mTvAllStockQty;
    private TextView mTvAllStockQtyChecked;
    private TextView mTvSkuQty;
    private TextView mTvSkuQtyChecked;
    private TextView mTvAllType;
    private TextView mTvAllTypeChecked;
    private RelativeLayout mRlRemark;
    private TextView mPreLockQtyTV;
    private View mPreLockLayout;

    /**
     * Counted lines. There is one entry per SKU, or one per SKU, batch id and produced date when
     * multi-batch-by-bin applies (see getSkuInfoById). saveJSON builds the request from this list,
     * and onPause caches it.
     */
    private final List<SkuInfo> mSkuList = new ArrayList<SkuInfo>();
    private HeaderAndFooterWrapper mAdapterWrapper;
    private ErpInventorySkuListAdapter mAdapter;
    private RecyclerView mRvContent;
    private WeightInputView mWeightInputView;
    private ProductViewV2 mProductViewDst;

    //总数量
    private BigDecimal goodsCount = BigDecimal.ZERO;
    //扫码解析出的商品数量
    private BigDecimal skuQty = BigDecimal.ZERO;

    /**
     * Set from the CheckBin reply; pack_type falls back to "bin". mPackId is sent as packId when
     * saving, and a "Pack" type together with the simplified-pack setting is one of the ways batch
     * handling is switched on.
     */
    private String mPackId = "", mPackType = "";

    /**
     * Stock rows of the checked bin, read by sku_id, qty, pb_id, pb_date, pre_reduce_stock and
     * supplier fields. It stays null until a bin check succeeds, so most readers test for null
     * first.
     */
    private JSONArray mItems = null;

    /**
     * Taken from the current SKU in analysisSkuInfo only when the batch rules apply. It is cleared
     * after each counted entry, on every new SKU scan and on reset, and is passed to the batch
     * info page.
     */
    private boolean mIsEnableProductionBatch = false;
    private String mProductionBatchFormat = "";
    /**
     * Every serial text counted so far, used to reject a repeated serial scan. On resume it is
     * replaced by the cached set. recordSkuSn and removeSkuSns keep it in step with mSnList.
     */
    private Set<Object> mSkuSNList = new HashSet<Object>();

    //仓位库存总数量
    private BigDecimal mTotalQty = BigDecimal.ZERO;
    //单个商品数量
    private BigDecimal mSingleQty = BigDecimal.ZERO;
    /*
     * 记录每个sku扫描的sn列表
     */
    private final List<SkuSnEntity> mSnList = new ArrayList<SkuSnEntity>();
    /**
     * Header inflated in initComponse and added to the list wrapper, so the bin and SKU summary
     * widgets scroll together with the counted rows.
     */
    private View mHeaderView;
    /**
     * Set after the user picks one SKU from a multi-code list (request 105), so the next
     * analysisSkuInfo skips the chooser once; it is cleared right after that check.
     */
    private boolean isChooseSkuCode = false;
    private ImageView mIvSetting;
    private EditText backup_edit;
    /**
     * Becomes true once a count has been appended and stays true until reset. While it is true, a
     * batch picked from the batch list is written back onto the matching counted entry.
     */
    private boolean isUpdate = false;
    /**
     * 是否有维护保质期
     */
    private boolean isEndDate = false;
    /**
     * 是否录入有效期
     */
    private boolean isInputEndDate = false;
    /**
     * 是否显示备注
     */
    private boolean isShowRemark = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initComponse binds every view before initValue reads them (for example the parent of
        // skuQtyEdit and the header view); setUpIat only stores a callback that touches the remark
        // field later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_tour);
        setUpIat();
        initComponse();
        initValue();
    }

    private void initValue() {
        // The bin field gets focus first because the pack id, pack type and stock rows needed for
        // SKU counting come from checking a bin.
        titleTxt.setText("巡仓盘点");

        setFocus(goodsPositionEdit);

        // The quantity row is the parent of skuQtyEdit. It is hidden in per-each mode because each
        // scan then counts a fixed quantity instead of a typed one.
        qtyParentView = (View) skuQtyEdit.getParent();
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        // The resume prompt needs both the cached bin and the cached goods list. A cached serial
        // set with no goods list is not enough to offer a resume.
        if (aCache.getAsString(CACHE_BIN_KEY) != null && aCache.getAsString(CACHE_GOODS_KEY) != null) {
            DialogJst.sendConfrimMessage(this, "发现有未提交的盘点记录，是否继续上一次盘点？(取消后不再提示)", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    // On resume the cached goods list is parsed first. If parsing gives null,
                    // nothing is restored and the cache entries remain.
                    List<SkuInfo> mList = JSON.parseArray(aCache.getAsString(CACHE_GOODS_KEY), SkuInfo.class);
                    if (mList == null) {
                        return;
                    }
                    goodsPositionEdit.setText(aCache.getAsString(CACHE_BIN_KEY));
                    mSkuList.addAll(mList);
                    for (SkuInfo skuInfo : mSkuList) {
                        // goodsCount is rebuilt as the sum of the restored quantities, because
                        // only the list is cached, not the total. For example, cached rows of 3
                        // and 4 give 7.
                        goodsCount = DecimalUtil.add(goodsCount, skuInfo.Qty);
                    }
                    // The serial set is replaced by the cached one, or by an empty set when none
                    // was cached, so duplicate checks continue across the restart.
                    mSkuSNList = aCache.getAsSet(CACHE_SNS_KEY);
                    if (mSkuSNList == null) {
                        mSkuSNList = new HashSet<Object>();
                    }
                    List<SkuSnEntity> list = JSONObject.parseArray(aCache.getAsString(CACHE_SNLIST_KEY), SkuSnEntity.class);
                    if (!CommonUtil.isEmptyList(list)) {
                        mSnList.addAll(list);
                    }
                    // The bin is checked again with the restored text, so mItems, mTotalQty and
                    // the pack fields are current before more SKUs are counted.
                    searchPositionInfo();
                    mAdapter.refreshData(mSkuList);
                }

                @Override
                public void onCancel() {
                    // Declining drops all four cache entries, so the prompt does not appear again
                    // for this count.
                    aCache.remove(CACHE_BIN_KEY);
                    aCache.remove(CACHE_GOODS_KEY);
                    aCache.remove(CACHE_SNS_KEY);
                    aCache.remove(CACHE_SNLIST_KEY);
                }
            });
        }


        // These two flags choose which date fields appear in the batch text, whether expiration
        // dates are copied onto counted entries, and whether saveJSON asks for a shelf life.
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
        isInputEndDate = JustSP.get().getBoolean("key_expiration_date", false);

        // The weight field is offered only when the weight-to-quantity setting is on and per-each
        // mode is off, since per-each mode never asks for a quantity.
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);

        // The header count of 1 matches the single header view added to the wrapper below.
        mAdapter = new ErpInventorySkuListAdapter(this, 3);
        mAdapterWrapper = new HeaderAndFooterWrapper(mAdapter);
        mAdapterWrapper.addHeaderView(mHeaderView);
        mAdapter.setHeaderCount(1);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mRvContent.setAdapter(mAdapterWrapper);
        // Removing a row asks for confirmation first and then goes through removeSkuListAndSource.
        // A quantity edit from the adapter is applied at once through updateSkuListAndSource.
        mAdapter.setSkuRemoveListener(new ErpInventorySkuListAdapter.SkuEditListener() {
            @Override
            public void onSkuRemove(int position, final SkuInfo bean) {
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
            public void onSkuQtyEdit(int position, final SkuInfo bean) {
                updateSkuListAndSource(position, bean);
            }
        });

        // The manual SKU picker is hidden when the setting forbids selecting SKUs on the handheld,
        // which leaves scanning or typing as the only input.
        selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);

        initSwitchShow();

    }

    private void initComponse() {
        // Header widgets are looked up in the separately inflated mHeaderView rather than the
        // activity layout, and the SKU info fields are assigned before initErpViewData runs.
        mHeaderView = getLayoutInflater().inflate(R.layout.item_erp_inventory_count_tour_header, null);
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
        mPreLockLayout = mHeaderView.findViewById(R.id.pre_lock_layout);
        // The pre-lock row appears only when wave pre-reduce stock is configured; hasPreLockTip
        // checks the same flag before warning on confirm.
        mPreLockLayout.setVisibility(WmsConfig.getInstance().getConfig().IsWavePreReduceStock ? View.VISIBLE : View.GONE);
        mPreLockQtyTV = mHeaderView.findViewById(R.id.prelock_qty);
        lvSku = mHeaderView.findViewById(R.id.layout_sku_info);
        skuInfoText = mHeaderView.findViewById(R.id.sku_info);
        skuOtherInfoText = mHeaderView.findViewById(R.id.sku_other_info);
        skuIdText = mHeaderView.findViewById(R.id.sku_id);
        skuImg = mHeaderView.findViewById(R.id.sku_img);
        mIvExpend = mHeaderView.findViewById(R.id.iv_expend);

        initErpViewData();

        titleTxt = (TextView) findViewById(R.id.top_title);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        backup_edit = (EditText) findViewById(R.id.backup_edit);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        goodsPositionEdit = (ScanEditText) findViewById(R.id.goods_position_edit);
        skuQtyEdit = (EditText) findViewById(R.id.goods_count_edit);
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        mWeightInputView = findViewById(R.id.weight_input_view);
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mProductViewDst = (ProductViewV2) findViewById(R.id.product_view_dst);
        mRvContent = findViewById(R.id.rv_content_list);
        mIvSetting = findViewById(R.id.top_right_setting);
        mRlRemark = findViewById(R.id.rl_remark);

        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);
        mSkuScanBtn.setOnClickListener(this);
        addEditChangTextListener(goodsPositionEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(skuQtyEdit);
        addEditChangTextListener(mWeightInputView.getEditor());
        //显示生产批次内容
        if (JustSP.get().getBoolean("key_expiration_date", false)) {
            // With expiration entry on, the batch title lists batch, produced date and expiry.
            // Warehouse rule 2 adds a supplier column, which matches the supplier name that
            // showBatchInfo appends under the same rule.
            txt_batch_info_title.setText(WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2 ?
                    "生产批次/生产日期/有效期至/供应商" : "生产批次/生产日期/有效期至");
        }
        // This check runs second, so when both settings are on, this title replaces the one set
        // above.
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            txt_batch_info_title.setText(WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2 ?
                    "生产批次/生产日期/供应商" : "生产批次/生产日期");
        }

        goodsPositionEdit.setInputType(ScanEditText.InputType.PICK_ID);
        // A completed scan in the bin field goes straight to the bin check.
        goodsPositionEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                searchPositionInfo();
            }
        });
        skuEdit.setOnEditorActionListener(enterListener);
        // The mode toggle clears the typed quantity and then calls resetValues, so a SKU
        // half-entered under the old mode is dropped. When switchByeach returns true, the quantity
        // row and weight field are hidden; otherwise they are shown again.
        zhuTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (switchByeach()) {
                    skuQtyEdit.setText("");
                    qtyParentView.setVisibility(View.GONE);

                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                        mWeightInputView.setVisibility(View.GONE);
                    }
                } else {
                    skuQtyEdit.setText("");
                    qtyParentView.setVisibility(View.VISIBLE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                        mWeightInputView.setVisibility(View.VISIBLE);
                    }
                }
                resetValues();
            }
        });
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {

            @Override
            public void onBatchListLoaded(Intent data) {
                // After a batch is picked, the batch text is refreshed. If something has already
                // been counted and batch mode is on, the entry found for this SKU (matched on the
                // newly picked batch and date in multi-batch mode) takes the new batch id, dates
                // and supplier.
                showBatchInfo();
                String skuId = data.getStringExtra("sku_id");
                if (isUpdate && isProductBatchOpen()) {
                    SkuInfo skuInfo = getSkuInfoById(skuId);
                    if (skuInfo != null) {
                        skuInfo.BatchId = mProductViewDst.getBatchId();
                        skuInfo.producedDate = mProductViewDst.getProducedDate();
                        if (isInputEndDate) {
                            skuInfo.expirationDate = mProductViewDst.getExpirationDate();
                        }
                        skuInfo.SupplierId = mProductViewDst.getSupplierId();
                    }
                }
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // The product view reads the current SKU through this bean, with editing enabled.
                return ProductViewDataBean.build(mSkuInfo).supportEditConfig(true);
            }

            @Override
            public void onGoToBatchList() {
                // The batch list is started with the product view's own request code, so
                // onActivityResult_2 consumes its result before the screen's own switch.
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", false);
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                intent.putExtra("fromPackId", "");
                intent.setClass(ErpInventoryCountTourActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchDateLoaded() {
                // Once a batch and date are set, the expected quantity is the bin row matching
                // SKU, batch and date, and goQty continues the count. In multi-batch mode
                // analysisSkuInfo leaves mSingleQty at zero and does not call goQty itself, and
                // this listener is the one that does.
                mSingleQty = getMultipleBatchSingleQty();
                mTvSkuQty.setText(DecimalUtil.getShowBigDecimal(mSingleQty));
                goQty();
            }
        });

        // Runs when the quantity field is submitted. An empty value only shows a toast, a negative
        // one is cleared, and a value at or above the stored limit needs confirmation before
        // doCountEnter.
        setNumEditView(skuQtyEdit, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                String goods = skuQtyEdit.getText().toString().trim();
                if (StringUtil.isEmpty(goods)) {
                    showToast("请输入盘点数量");
                    return true;
                }
                if (DecimalUtil.smallerThanZero(goods)) {
                    skuQtyEdit.setText("");
                    showToast("请输入正确的盘点数量");
                } else {
                    // For example, with a limit of 500, entering 600 asks whether the number is
                    // right. Confirming counts it, and cancelling clears the field.
                    if (StringUtil.toInt(goods) >= mSp.getSkuQtyLimit()) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new OnActionListener() {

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
                }
                return true;
            }
        }));

        setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // An empty weight clears the quantity field and moves focus there, so the user
                    // can type a quantity instead.
                    if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                        setFocusAndSetText(skuQtyEdit, "");
                    } else {
                        float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                        if (mSkuInfo != null && mSkuInfo.Weight > 0 && weight >= mSkuInfo.Weight) {
                            // Converts weight to units using the SKU's unit weight. For example,
                            // 2.5 with a unit weight of 0.5 gives 5. Weights below one unit, or
                            // SKUs without a unit weight, are rejected, so the result is at least 1.
                            skuQtyEdit.setText(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));
                            skuQtyEdit.setHint(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));

                            setFocus(skuQtyEdit);
                        } else {
                            // A weight below one unit, or a SKU with no unit weight, clears the
                            // weight field so a fresh weight can be entered.
                            mWeightInputView.getEditor().setText("");
                            showToast("请输入正确的商品重量");
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // A weight text that cannot be parsed ends here with an error dialog, and the
                    // fields stay as they are.
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }

        }), "numberDecimal");

        confirmBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        selectSkuBtn.setOnClickListener(this);
        btn_batch_info.setOnClickListener(this);
        // In per-each mode the quantity starts at 1, matching the one unit each scan adds.
        if (isByEach) {
            skuQtyEdit.setText("1");
        }
    }


    /**
     * Handles Enter on the SKU field only, and returns true in every case, so the key never falls
     * through to default handling.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
            if (isKeyEnter(actionId, keyEvent)) {
                if (v.getId() == skuEdit.getId()) {
                    // The raw text and the formatted id are both kept. loadSkuInfo receives the
                    // raw text as skuIdOrg, while the formatted id is validated and parsed.
                    String skuIdOrg = skuEdit.getText().toString().trim();
                    String skuId = Utility.formatSkuId(skuEdit);
                    //判断是否为空
                    if (skuId.isEmpty()) {
                        showToast("请扫描商品编号");
                        return true;
                    }
                    if (!checkSkuId(skuId)) {
                        return true;
                    }
                    skuEditEnter(skuIdOrg, skuId);
                }
            }
            return true;
        }
    };

    private void initSwitchShow() {
        // The remark switch defaults to shown. When it is hidden the remark text is also cleared,
        // so saveJSON then sends an empty remark.
        isShowRemark = mSp.getBoolean("inventory_count_input_remark", true);
        if (isShowRemark) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
            backup_edit.setText("");
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setUpIat() {
        // Speech results replace the remark text rather than adding to it, and recognition errors
        // are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    private void doCountEnter() {
        // Checks run in order: empty, negative, then above DecimalUtil.MaxInputCount. Each failure
        // stops before anything is counted, and the last two also clear the field.
        String qty = skuQtyEdit.getText().toString().trim();
        BigDecimal number = DecimalUtil.toBigDecimal(qty);
        if (StringUtil.isEmpty(qty)) {
            showToast("请输入盘点数量");
            return;
        }
        if (DecimalUtil.smallerThanZero(number)) {
            skuQtyEdit.setText("");
            showToast("请输入正确的盘点数量");
            return;
        }
        if (DecimalUtil.greaterThan(number, DecimalUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            skuQtyEdit.setText("");
            return;
        }
        // The sub-pack label reads "X n", and the typed quantity is multiplied by n. For example,
        // typing 3 with "X 12" counts 36.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            number = DecimalUtil.multiply(number, subPackQtyText.getText().toString().trim().replace("X ", ""));
        }
        mWeightInputView.getEditor().setText("");
        // Totals and fields change only when the entry was accepted. If appendSkuListItem refuses
        // it (for example, a required batch is missing), the typed quantity stays for another try.
        if (appendSkuListItem(number)) {
            isUpdate = true;
            goodsCount = DecimalUtil.add(goodsCount, number);
            skuEdit.setText("");
            // The counted total is compared with the bin's total stock, and showCheckedQty colours
            // the figure by that comparison.
            showCheckedQty(mTvAllStockQtyChecked, mTotalQty, goodsCount);
            skuQtyEdit.setText("");
            skuQtyEdit.setHint("");
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
            mProductViewDst.init(false);
            setFocus(skuEdit);
            // The batch flag is cleared so that the next SKU derives it again in analysisSkuInfo.
            mIsEnableProductionBatch = false;
        }
    }

    private void resetValues() {
        // Focus returns to the bin field when it is empty, otherwise to the SKU field. Unlike
        // reset, this keeps the bin, the counted list and the totals.
        setFocusAndSetText(StringUtil.isEmpty(goodsPositionEdit.getText().toString().trim()) ? goodsPositionEdit : skuEdit, "");
        skuEdit.setText("");
        skuQtyEdit.setHint("");
        skuQtyEdit.setText(isByEach ? "1" : "");
        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
        mWeightInputView.getEditor().setText("");
    }

    /**
     * Full reset back to the state before any bin check: every counter and list is emptied, all
     * four cache entries are removed, and only the bin field stays focusable.
     */
    private void reset() {
        isUpdate = false;
        skuEdit.setText("");
        skuQtyEdit.setHint("");
        goodsPositionEdit.setText("");
        skuQtyEdit.setText(isByEach ? "1" : "");
        sanTxt.setText("-------");
        cleanSkuInfo();
        backup_edit.setText("");
        mTvAllStockQty.setText("0");
        mTvAllStockQtyChecked.setText("0");
        mTvSkuQtyChecked.setText("0");
        mTvAllType.setText("0");
        mTvAllTypeChecked.setText("0");
        // The checked figures are set back to black because their earlier colour came from
        // showCheckedQty comparisons that no longer apply.
        mTvAllTypeChecked.setTextColor(getResources().getColor(R.color.black_text));
        mTvSkuQty.setText("0");
        mPreLockQtyTV.setText("0");
        mTvSkuQtyChecked.setTextColor(getResources().getColor(R.color.black_text));
        mTvAllStockQtyChecked.setTextColor(getResources().getColor(R.color.black_text));
        goodsPositionEdit.setFocusable(true);
        skuEdit.setFocusable(false);
        skuQtyEdit.setFocusable(false);
        mTotalQty = BigDecimal.ZERO;
        mSingleQty = BigDecimal.ZERO;
        //总数要清除
        goodsCount = BigDecimal.ZERO;
        mPackId = "";
        if (mSkuSNList != null && !mSkuSNList.isEmpty()) {
            mSkuSNList.clear();
        }
        if (mSnList != null && !mSnList.isEmpty()) {
            mSnList.clear();
        }
        setFocus(goodsPositionEdit);
        aCache.remove(CACHE_BIN_KEY);
        aCache.remove(CACHE_GOODS_KEY);
        aCache.remove(CACHE_SNS_KEY);
        aCache.remove(CACHE_SNLIST_KEY);
        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
        mProductViewDst.init(false);
        mSkuList.clear();
        mAdapter.refreshData(mSkuList);
    }

    private void searchPositionInfo() {
        // The bin text is normalised first. An empty result only asks for a bin scan and clears
        // the field, without any request.
        final String position = StringUtil.formatInput(goodsPositionEdit.getText().toString().trim());
        if (position.isEmpty()) {
            showToast("请扫描仓位");
            setFocusAndSetText(goodsPositionEdit, "");
            return;
        }
        // Special bin codes cannot be counted while produced batches are on, so the check stops
        // before any request is sent.
        if (WhIdTypeUtil.isSpecialCode(position) && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            DialogJst.showError(mBaseActivity, "开启生产批次暂不支持盘点暂存位库存", 3);
            return;
        }
        sanTxt.setText(position);
        List<Object> list = new ArrayList<Object>();
        list.add(position);
        // CheckBin takes one parameter, the bin code, sent as a single-element list.
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", list, new RequestCallBack() {

            @Override
            public void onSuccess(Object data, String msg) {
                try {
                    // The bin text is cached only after a successful reply, so a failed check
                    // never leaves a bin that initValue would offer to resume.
                    aCache.put(CACHE_BIN_KEY, goodsPositionEdit.getText().toString().trim());
                    JSONObject obj = JSONObject.parseObject(data.toString());

                    if (obj != null) {
                        mPackId = StringUtil.getString(obj, "pack_id", "");
                        mPackType = StringUtil.getString(obj, "pack_type", "bin");
                        mItems = obj.getJSONArray("items");
                        mTotalQty = StringUtil.getBigDecimal(obj, "TotalQty");


                        mTvAllStockQty.setText(DecimalUtil.getShowBigDecimal(mTotalQty));
                        if (mItems != null) {
                            // The expected type count includes only rows with a positive qty (see
                            // getAllTypeCount). The colour of the counted type figure below is
                            // measured against all rows.
                            mTvAllType.setText(String.valueOf(getAllTypeCount()));
                        }

                        showCheckedQty(mTvAllStockQtyChecked, mTotalQty, goodsCount);
                        int count = mItems == null ? 0 : mItems.size();
                        int size = mSkuList.size();
                        showCheckedQty(mTvAllTypeChecked, DecimalUtil.toBigDecimal(count), DecimalUtil.toBigDecimal(size));

                        // After a good bin check, the bin field is locked and the SKU field
                        // becomes the input. reset reverses this.
                        goodsPositionEdit.setFocusable(false);
                        skuEdit.setFocusable(true);
                        setFocus(skuEdit);
                    } else {
                        DialogJst.showError(mBaseActivity, "返回信息错误");
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                }

            }

            @Override
            public void onFailure(int tag, String msg) {
                // On failure the stock total shows 0 and the bin field is cleared for a new scan,
                // while the counted list is kept.
                mTvAllStockQty.setText("0");
                setFocusAndSetText(goodsPositionEdit, "");
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == confirmBtn) {
            // With nothing counted, confirming records the bin as empty. That is refused when
            // multiple batches per bin are allowed; otherwise saveJSON sends an empty items
            // object.
            if (CommonUtil.isEmptyList(mSkuList)) {
                if (isAllowMultipleBatchByBin()) {
                    DialogJst.showError(mBaseActivity, "开启了仓位多批次，商品盘点不允许整仓盘", 3);
                    return;
                }
                DialogJst.sendConfrimMessage(mBaseActivity, "未扫描商品,确认盘空仓位", new OnActionListener() {
                    @Override
                    public void onConfirm() {
                        saveJSON();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                // With counted lines, the pre-lock warning (if any) must be accepted before the
                // final confirmation, so both dialogs stand between the button and saveJSON.
                hasPreLockTip(new OnActionListener() {
                    @Override
                    public void onConfirm() {


                        DialogJst.sendConfrimMessage(ErpInventoryCountTourActivity.this, "确认盘点？", new OnActionListener() {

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
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new OnActionListener() {

                @Override
                public void onConfirm() {
                    // The end sound plays before reset clears the screen and cache.
                    playEnd();
                    reset();
                }

                @Override
                public void onCancel() {

                }
            });

        } else if (v == btn_speech) {
            // Speech input starts only when the audio permission check passes.
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == btn_batch_info) {
            String position = StringUtil.formatInput(goodsPositionEdit.getText().toString().trim());
            // The batch info page opens with the current bin, SKU and batch values, and its result
            // comes back as request 1001.
            Intent intent = new Intent(this, ErpBatchInfoActivity.class);
            intent.putExtra("bin", position);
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
            intent.putExtra("ProductionBatchFormat", mProductionBatchFormat);
            intent.putExtra("isCheckEnableEdit", true);
            startActivityForResult(intent, 1001);
        } else if (v == selectSkuBtn) {
            String position = goodsPositionEdit.getText().toString().trim();
            // Picking a SKU needs a bin, because the picker is scoped to the bin text passed to
            // it.
            if (TextUtils.isEmpty(position)) {
                ToastUtil.getInstance().showToast("请扫描箱或仓位");
                return;
            }
            Intent intent = new Intent(this, ErpSkuInfoActivity.class);
            intent.putExtra("bin", position);
            startActivityForResult(intent, 106);
        } else if (v == mSkuScanBtn) {
            RouterUtil.gotoZxing(this, 6);
        } else if (v == mIvSetting) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            RouterUtil.startActivityForResult(this, "/wms/inventory/commonsetting", bundle, REQUEST_INVENTORY_SETTING);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product view handles its own request codes first; anything it consumes stops here.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        // Cancelled or failed results are ignored for every screen-owned request code below.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            //盘点设置页面
            case REQUEST_INVENTORY_SETTING:
                initSwitchShow();
                break;
            case 6:
                if (data == null) {
                    return;
                }
                String text = data.getStringExtra("text");
                //条码扫描识别后自动触发
                skuEdit.setText(text);
                // The scanned text is handed to the SKU field's editor action, so enterListener
                // processes it exactly as typed input.
                skuEdit.onEditorAction(66);
                break;
            case 1001:
                if (data != null) {
                    // The batch info result is loaded into the product view before showBatchInfo
                    // reads it back.
                    handleResultIntent(data);
                    showBatchInfo();
                    String skuId = data.getStringExtra("sku_id");
                    // In multi-batch mode the counted entry matching the SKU and the returned
                    // batch and date is updated, including the supplier name.
                    if (isAllowMultipleBatchByBinAndEnable()) {
                        SkuInfo skuInfo = getSkuInfoById(skuId);
                        if (skuInfo != null) {
                            skuInfo.BatchId = mProductViewDst.getBatchId();
                            skuInfo.producedDate = mProductViewDst.getProducedDate();
                            if (isInputEndDate) {
                                skuInfo.expirationDate = mProductViewDst.getExpirationDate();
                            }
                            skuInfo.SupplierId = mProductViewDst.getSupplierId();
                            skuInfo.SupplierName = mProductViewDst.getSupplierName();
                        }
                    }
                    // In per-each mode the quantity is already 1, so a returned batch counts
                    // immediately.
                    if (isByEach) {
                        doCountEnter();
                    }
                }
                break;
            case 105:
                if (data != null) {
                    String skuCode = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuCode)) {
                        skuEdit.setText(skuCode);
                        // The flag makes analysisSkuInfo accept this code without reopening the
                        // multi-code chooser.
                        isChooseSkuCode = true;
                        loadSkuInfo(skuCode, skuCode);
                    }
                }
                break;
            case 106:
                if (data != null) {
                    String sku = data.getStringExtra("skuId");
                    if (!StringUtil.isEmpty(sku)) {
                        // A picked SKU goes through skuEditEnter, just like a typed one.
                        skuEditEnter(sku, sku);
                    }
                }
                break;
        }
    }

    private void handleResultIntent(Intent data) {

        String batch_id = data.getStringExtra("batch_id");
        // The produced date comes from "created" when present, otherwise from "produced_date". A
        // missing expiration date becomes an empty string, and the supplier id defaults to 0.
        String produced_date = StringUtil.isEmpty(data.getStringExtra("created")) ? data.getStringExtra("produced_date") : data.getStringExtra("created");
        String expiration_date = StringUtil.isEmpty(data.getStringExtra("expiration_date")) ? "" : data.getStringExtra("expiration_date");
        int supplier_id = data.getIntExtra("supplier_id", 0);
        String supplier_name = data.getStringExtra("supplier_name");
        mProductViewDst.initWithValue(true, batch_id, produced_date, expiration_date, supplier_id, supplier_name);
    }

    private void skuEditEnter(String skuIdOrg, String skuId) {
        // The scan text may carry its own SKU id and quantity. skuQty keeps the quantity, and
        // goQty later fills it in automatically when it is above zero.
        sanTxt.setText(skuId);
        JSONObject obj = CommonRequest.skuScanInfoParse(skuId);
        skuQty = StringUtil.getBigDecimal(obj, "Qty");
        skuId = StringUtil.getString(obj, "SkuId", "");
        // Batch state and the pre-lock figure are cleared so nothing from the previous SKU carries
        // over if this lookup fails.
        mIsEnableProductionBatch = false;
        mProductionBatchFormat = "";
        mPreLockQtyTV.setText("0");
        loadSkuInfo(skuIdOrg, skuId);
    }

    private void saveJSON() {
        // The shelf-life check looks only at the SKU currently shown, not at every counted entry.
        if (isEndDate && _WMSSetting.EnableProducedBatch && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && mSkuInfo.ShelfLife == 0) {
            DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
        } else {
            JSONObject pactInfo = new JSONObject();
            pactInfo.put("packId", mPackId);
            // In batch mode each entry is keyed by SKU id, batch id and produced date joined with
            // "※", so one SKU counted in two batches stays as two entries. Entries with the same
            // key overwrite each other.
            if (isProductBatchOpen()) {
                JSONObject jBatch = new JSONObject();
                for (SkuInfo skuInfo : mSkuList) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("sku_id", skuInfo.SkuId);
                    jObject.put("qty", skuInfo.Qty);
                    jObject.put("batch_id", skuInfo.BatchId);
                    jObject.put("created", skuInfo.producedDate);
                    jObject.put("supplier_id", skuInfo.SupplierId);
                    jBatch.put(skuInfo.SkuId + "※" +
                            skuInfo.BatchId + "※" + skuInfo.producedDate, jObject);
                }
                pactInfo.put("batchItems", jBatch);
            } else {
                // Without batches, items maps each SKU id to its counted quantity. A later entry
                // with the same SKU id would overwrite an earlier one.
                JSONObject jBatch = new JSONObject();
                for (SkuInfo skuInfo : mSkuList) {
                    jBatch.put(skuInfo.SkuId, skuInfo.Qty);
                }
                pactInfo.put("items", jBatch);
            }
            pactInfo.put("remark", backup_edit.getText().toString().trim());
            // The per-SKU serial lists are always sent, even when empty.
            pactInfo.put("snList", mSnList);
            JustRequestUtil.postWebapi(this, 0, "webapi/WmsApi/StockTake/CreateStockTakeByPack", pactInfo, new DataListener<Object>() {
                @Override
                public void onSuccess(int tag, BaseResponse<Object> response) {
                    if (response.code == 0) {
                        // Only the bin and goods caches are removed here; reset on success removes
                        // the serial keys too.
                        aCache.remove(CACHE_BIN_KEY);
                        aCache.remove(CACHE_GOODS_KEY);
                        // The reply data is read as a boolean. The success toast is built from
                        // goodsCount before reset sets it to zero.
                        boolean isOK = Boolean.parseBoolean(response.data.toString());
                        playEnd();
                        if (isOK) {
                            showToast("已更新，盘点数量：[" + DecimalUtil.getShowBigDecimal(goodsCount) + "]");
                            reset();
                        } else {
                            showToast("操作失败");
                        }
                    } else {
                        DialogJst.showError(mBaseActivity, response.msg, 3);
                    }
                }

                @Override
                public void onFailure(int tag, BaseResponse<Object> response) {
                    DialogJst.showError(mBaseActivity, response.msg, 3);
                }
            });
        }
    }

    private void hasPreLockTip(final OnActionListener onActionListener) {
        // With pre-reduce stock off, the caller continues at once.
        if (!WmsConfig.getInstance().getConfig().IsWavePreReduceStock) {
            onActionListener.onConfirm();
            return;
        }
        String position = goodsPositionEdit.getText().toString().trim();
        boolean hasPreLockTip = false;
        StringBuilder StrBuHump = new StringBuilder();
        StrBuHump.append("仓位：").append(position).append("\n");
        // Each counted SKU whose counted quantity is below its pre-locked stock is listed. For
        // example, counting 3 against a pre-lock of 5 adds a line, while counting 5 does not.
        for (SkuInfo skuInfo : mSkuList) {
            BigDecimal qty = skuInfo.Qty;
            BigDecimal preQty = getSystemPreLockStock(skuInfo.SkuId);
            if (DecimalUtil.smallerThan(qty, preQty)) {
                hasPreLockTip = true;
                StrBuHump.append("商品编码：")
                        .append(skuInfo.SkuId)
                        .append("盘点后库存").append(DecimalUtil.getShowBigDecimal(qty)).append("少于库存预占数量").append(preQty).append(";\n");
            }
        }
        StrBuHump.append("确认要盘点吗？");
        // The dialog appears only when at least one SKU is listed; otherwise the caller continues
        // without a prompt.
        if (hasPreLockTip) {
            DialogJst.sendConfrimMessage(this, StrBuHump.toString(), onActionListener);
        } else {
            onActionListener.onConfirm();
        }
    }

    private void skuEnableTip(SkuInfo skuInfo, final OnActionListener onActionListener) {
        // An EnableString of "-1" asks for confirmation and passes either answer on; any other
        // value continues directly.
        if (skuInfo != null && TextUtils.equals(skuInfo.EnableString, "-1")) {
            DialogJst.sendConfrimMessage(this, "商品禁用，确认要盘点吗？", new OnActionListener() {

                @Override
                public void onConfirm() {
                    onActionListener.onConfirm();
                }

                @Override
                public void onCancel() {
                    onActionListener.onCancel();
                }
            });
        } else {
            onActionListener.onConfirm();
        }
    }


    /**
     * 获取系统预锁定库存
     */
    private BigDecimal getSystemPreLockStock(String skuId) {
        // When several rows match, the last one wins. Any failure while reading the rows,
        // including no rows loaded yet, leaves the result at zero.
        BigDecimal res = BigDecimal.ZERO;
        try {
            for (int i = 0; i < mItems.size(); i++) {
                JSONObject object = mItems.getJSONObject(i);
                String objectSkuId = object.getString("sku_id");
                if (TextUtils.equals(objectSkuId, skuId)) {
                    res = StringUtil.getBigDecimal(object, "pre_reduce_stock");
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return res;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Speech recognition is released after the base class has been destroyed.
        mIatUtil.ofDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The goods list is cached only here, while the bin is cached in searchPositionInfo and
        // the serials in recordSkuSn. An empty list removes the goods entry, so no resume is
        // offered later.
        if (mSkuList.size() > 0) {
            aCache.put(CACHE_GOODS_KEY, JSON.toJSONString(mSkuList));
        } else {
            aCache.remove(CACHE_GOODS_KEY);
        }
    }

    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }

    /**
     * 获取并显示商品内容
     *
     * @param skuIdOrg 传入的值
     * @param skuIdStr 处理后的值
     */
    private void loadSkuInfo(String skuIdOrg, String skuIdStr) {
        // A null reply, a failed reply, a missing SKU object, or a SKU that must be counted by
        // serial scan each show an error and clear the SKU field. Only a valid SKU reaches the
        // disabled-SKU check and then analysisSkuInfo.
        CommonRequest.getSkuInfo(this, Scan.Stock, skuIdOrg, skuIdStr, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ds) {
                if (ds != null) {
                    if (ds.IsSuccess) {
                        mSkuInfo = (SkuInfo) ds.Obj;
                        if (mSkuInfo == null) {
                            DialogJst.showError(mBaseActivity, "服务器请求数据异常", 3);
                            setFocusAndSetText(skuEdit, "");
                        } else if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                            //仓内操作强制扫描SN时，不允许直接输入商品库存/编号
                            DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                            // mSkuInfo has already been replaced at this point, even though the
                            // entry is refused.
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            skuEnableTip(mSkuInfo, new OnActionListener() {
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

                    } else {
                        DialogJst.showError(mBaseActivity, ds.ErrorMsg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }
                } else {
                    skuEdit.setText("");
                    DialogJst.showError(mBaseActivity, "请求异常，请稍候再试", 3);
                }
            }
        });
    }

    private void analysisSkuInfo() {
        //多个条码对应商品时先选择商品
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            // When one code matches several SKUs, the chooser opens and this scan stops; the pick
            // comes back as request 105.
            gotoChooseSku(mSkuInfo);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        skuEdit.setText(mSkuInfo.SkuId);
        isChooseSkuCode = false;
        //是唯一码
        if (mSkuInfo.IsSkuSN || mSkuInfo.isSn) {
            // 唯一码判重
            if (mSkuSNList.contains(mSkuInfo.srcScanTxt)) {
                // A serial already in mSkuSNList is refused. The set gets the serial only in
                // recordSkuSn, after a count succeeds.
                DialogJst.showError(mBaseActivity, "唯一码已扫描", 1);
                setFocusAndSetText(skuEdit, "");
                return;
            }
        }
        // The expected quantity comes from the bin row for this SKU, except in multi-batch mode,
        // where it stays zero here and onBatchDateLoaded computes it for the chosen batch.
        boolean isInBin = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                JSONObject obj = mItems.getJSONObject(i);
                if (StringUtil.getString(obj, "sku_id", "").equalsIgnoreCase(mSkuInfo.SkuId)) {
                    isInBin = !isAllowMultipleBatchByBinAndEnable();
                    if (isInBin) {
                        mSingleQty = StringUtil.getBigDecimal(obj, "qty");
                    }
                    String preReduceStock = StringUtil.getString(obj, "pre_reduce_stock", "");
                    // The pre-lock figure is shown only when the row's value parses as an integer;
                    // anything else shows 0.
                    int preQty = StringUtil.isInt(preReduceStock) ? Integer.parseInt(StringUtil.getString(obj, "pre_reduce_stock", "")) : 0;
                    mPreLockQtyTV.setText(String.valueOf(preQty));
                    break;
                }
            }
        }
        if (!isInBin) {
            mSingleQty = BigDecimal.ZERO;
        }
        mTvSkuQty.setText(DecimalUtil.getShowBigDecimal(mSingleQty));

        // Because && binds tighter than ||, this means batches are on, and either the bin is a
        // "Pack" with simplified packs or batches are kept by bin. The same test appears in
        // appendSkuListItem and isAllowMultipleBatchByBinAndEnable.
        if (_WMSSetting.EnableProducedBatch && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin)) {
            mIsEnableProductionBatch = mSkuInfo.IsEnableProductionBatch;
            mProductionBatchFormat = mSkuInfo.ProductionBatchFormat;
            ll_batch_info.setVisibility(mIsEnableProductionBatch ? View.VISIBLE : View.GONE);
            if (mIsEnableProductionBatch) {
                boolean hasProducedBatch = false;
                String batchId = null;
                String producedDate = null;
                String endDate = null;
                int supplierId = 0;
                String supplierName = null;
                // Batch values are prefilled from an existing counted entry first; a matching bin
                // row then overrides them.
                SkuInfo info = getSkuInfoById(mSkuInfo.SkuId);
                if (info != null) {
                    hasProducedBatch = true;
                    batchId = info.BatchId;
                    producedDate = info.producedDate;
                    endDate = info.expirationDate;
                    supplierId = info.SupplierId;
                    supplierName = info.SupplierName;
                }
                //仓位库存中有该商品时以其生产批次为准
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        JSONObject item = mItems.getJSONObject(i);
                        if (StringUtil.getString(item, "sku_id", "").equalsIgnoreCase(mSkuInfo.SkuId)) {
                            hasProducedBatch = true;
                            batchId = StringUtil.getString(item, "pb_id", "");
                            producedDate = StringUtil.getString(item, "pb_date", "");
                            // The bin row's expiration date is used only when expiration entry is
                            // on; otherwise the value from the counted entry, or null, is kept.
                            endDate = isInputEndDate ? StringUtil.getString(item, "expiration_date", "") : endDate;
                            supplierId = StringUtil.getIntValue(item, "pb_supplier", 0);
                            supplierName = StringUtil.getString(item, "pb_supplier_name", "");
                            break;
                        }
                    }
                }
                // The product view is filled only when some batch source exists. Otherwise it
                // keeps whatever it held.
                if (hasProducedBatch) {
                    mProductViewDst.initWithValue(true, batchId, producedDate, endDate, supplierId, supplierName);
                }
                showBatchInfo();
            }
        }
        SkuInfo info = getSkuInfoById(mSkuInfo.SkuId);
        // The checked figure compares what has been counted so far for this SKU with its expected
        // quantity, and shows zero if it has not been counted yet.
        showCheckedQty(mTvSkuQtyChecked, mSingleQty, info == null ? BigDecimal.ZERO : info.Qty);
        //显示子装数量
        if (_WMSSetting.ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
            //非纯条码模式显示
            if (!isByEach) {
                // The "X n" label is shown only outside per-each mode; doCountEnter multiplies
                // typed quantities by n.
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
            }
        } else {
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }
        skuEdit.setText(mSkuInfo.SkuId);
        showSkuInfo(mSkuInfo);
        //初始化生产批次信息
        if (isAllowMultipleBatchByBinAndEnable()) {
            // In multi-batch mode the bin's default batch info is loaded, and goQty is not called
            // here. Status 0 hides the batch info button and resets the product view for batch
            // entry, while any other status clears the SKU field.
            CommonRequest.getDefaultPackItemsBatchInfo(this, "default",
                    mPackId, skuEdit.getText().toString().trim(), false,
                    new CommonRequest.OnDefaultPackItemsBatchListener() {
                        @Override
                        public void onBatchLoaded(int status, DefaultPackBatchBean variable) {
                            if (status == 0) {
                                btn_batch_info.setVisibility(View.GONE);
                                mProductViewDst.init(true);
                            } else {
                                setFocusAndSetText(skuEdit, null);
                            }
                        }
                    });
        } else {
            // The product view is reset only for SKUs without production batches; a batch SKU
            // keeps the values prefilled above.
            if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                mProductViewDst.init(false);
            }
            goQty();
        }
    }

    private void goQty() {
        showBatchInfo();
        // Per-each mode and serial SKUs add a fixed quantity at once, without a typed number.
        if (isByEach || mSkuInfo.isSkuSn()) {
            BigDecimal count = BigDecimal.ONE;
            // The fixed quantity is the sub-pack size when one is set. For example, SubPackQty 6
            // adds 6 per scan; otherwise 1 is added.
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                count = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            }
            if (appendSkuListItem(count)) {
                goodsCount = DecimalUtil.add(goodsCount, count);
                skuEdit.setText("");
                showCheckedQty(mTvAllStockQtyChecked, mTotalQty, goodsCount);
                setFocus(goodsPositionEdit, false);
                setFocus(skuEdit);
                playEnd();
            }
        } else {
            // Otherwise focus goes to the weight field when weight conversion is on, or to the
            // quantity field.
            setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : skuQtyEdit);
            //接口扫描时自动填入商品数量
            if (DecimalUtil.greaterThanZero(skuQty)) {
                // A quantity embedded in the scan is filled in and submitted without waiting for
                // the user, so it goes through the same checks as a typed quantity.
                skuQtyEdit.setText(DecimalUtil.getShowBigDecimal(skuQty));
                doCountEnter();
            }
        }
    }

    private boolean appendSkuListItem(BigDecimal qty) {

        // Nothing is counted until a SKU with an id has been loaded.
        if (mSkuInfo == null || mSkuInfo.SkuId == null) {
            return false;
        }
        SkuInfo info = getSkuInfoById(mSkuInfo.SkuId);
        //启用生产批次的商品首次盘点时必须有生产批次
        if (mIsEnableProductionBatch && StringUtil.isEmpty(mProductViewDst.getBatchId()) &&//商品启用生产批次，未获取生产批次
                info == null &&//商品未盘过
                (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin)) {
            // A batch SKU counted for the first time under batch rules needs a batch id. Later
            // counts of the same entry may reuse the stored batch.
            showToast("当前商品必须填入生产批次信息");
            return false;
        }

        // The existing quantity is range-checked before the addition, so an entry already outside
        // 0 to MaxInputCount blocks any further counting of it.
        BigDecimal curQty = (info == null) ? BigDecimal.ZERO : info.Qty;

        if (DecimalUtil.smallerThanZero(curQty) || DecimalUtil.greaterThan(curQty, DecimalUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            return false;
        }
        // A new entry copies the SKU fields and records mSingleQty as InQty, its expected
        // quantity. The list and colouring use it later as the reference.
        if (info == null) {
            info = new SkuInfo();
            info.SkuId = mSkuInfo.SkuId;
            info.IId = mSkuInfo.getIId();
            info.PropertiesValue = mSkuInfo.PropertiesValue;
            info.Name = mSkuInfo.getName();
            info.pic = mSkuInfo.pic;
            info.Qty = qty;
            info.InQty = mSingleQty;
            if (isProductBatchOpen()) {
                info.BatchId = mProductViewDst.getBatchId();
                info.producedDate = mProductViewDst.getProducedDate();
                info.expirationDate = mProductViewDst.getExpirationDate();
                info.SupplierId = mProductViewDst.getSupplierId();
            }
            mSkuList.add(info);
        } else {
            // Repeat counts add to the entry; for example, 4 counted before plus 2 gives 6. In
            // batch mode the entry's batch fields are overwritten with the current product view
            // values.
            info.Qty = DecimalUtil.add(info.Qty, qty);
            if (isProductBatchOpen()) {
                info.BatchId = mProductViewDst.getBatchId();
                info.producedDate = mProductViewDst.getProducedDate();
                info.expirationDate = mProductViewDst.getExpirationDate();
                info.SupplierId = mProductViewDst.getSupplierId();
            }
        }
        showCheckedQty(mTvSkuQtyChecked, info.InQty, info.Qty);
        showCheckedQty(mTvAllTypeChecked, DecimalUtil.toBigDecimal(mItems == null ? 0 : mItems.size()), DecimalUtil.toBigDecimal(mSkuList.size()));
        mAdapter.refreshData(mSkuList);
        // The serial is recorded only after the entry is accepted, so a refused count never marks
        // its serial as scanned.
        recordSkuSn();
        return true;
    }

    /**
     * Records the current serial once the count has been added.
     */
    private void recordSkuSn() {
        // Non-serial SKUs return here, and so does a serial already in the set, because Set.add
        // returns false for it. The add on a new serial also records it as scanned.
        if (!(mSkuInfo.IsSkuSN || mSkuInfo.isSn) || !mSkuSNList.add(mSkuInfo.srcScanTxt)) {
            return;
        }
        // Serials are grouped under one SkuSnEntity per SKU; the first serial of a SKU creates its
        // entry.
        boolean hasSku = false;
        if (!mSnList.isEmpty()) {
            for (int i = 0; i < mSnList.size(); i++) {
                if (TextUtils.equals(mSnList.get(i).sku_id, mSkuInfo.SkuId)) {
                    hasSku = true;
                    mSnList.get(i).sns.add(mSkuInfo.srcScanTxt);
                    break;
                }
            }

        }
        if (!hasSku) {
            SkuSnEntity skuSnEntity = new SkuSnEntity();
            skuSnEntity.sku_id = mSkuInfo.SkuId;
            skuSnEntity.sns.add(mSkuInfo.srcScanTxt);
            mSnList.add(skuSnEntity);
        }
        // Both serial structures are cached on every counted serial, unlike the goods list, which
        // is cached only in onPause. A resumed count can then reject serials that were
        // already scanned.
        aCache.put(CACHE_SNS_KEY, mSkuSNList);
        aCache.put(CACHE_SNLIST_KEY, JSON.toJSONString(mSnList));
    }

    /**
     * Drops the serials of a SKU once no entry of that SKU is left in the list.
     */
    private void removeSkuSns(String skuId) {
        // While any counted entry for this SKU remains (another batch in multi-batch mode, for
        // example), its serials are kept.
        for (SkuInfo e : mSkuList) {
            if (e != null && TextUtils.equals(e.SkuId, skuId)) {
                return;
            }
        }
        // The loop runs backwards so that removing an element does not shift the next index to be
        // checked.
        for (int i = mSnList.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(mSnList.get(i).sku_id, skuId)) {
                mSkuSNList.removeAll(mSnList.get(i).sns);
                mSnList.remove(i);
            }
        }
        // Both caches are rewritten, so a resumed count no longer treats these serials as scanned.
        aCache.put(CACHE_SNS_KEY, mSkuSNList);
        aCache.put(CACHE_SNLIST_KEY, JSON.toJSONString(mSnList));
    }

    /**
     * Returns the last matching entry, or null when the SKU has not been counted.
     */
    private SkuInfo getSkuInfoById(String skuId) {
        SkuInfo info = null;
        for (SkuInfo e : mSkuList) {
            if (e == null) {
                continue;
            }
            // In multi-batch mode an entry matches only when its batch id and produced date equal
            // the product view's current values, so the result changes whenever a different batch
            // is picked.
            if (isAllowMultipleBatchByBinAndEnable()) {
                if (TextUtils.equals(skuId, e.SkuId) &&
                        TextUtils.equals(mProductViewDst.getBatchId(), e.BatchId) &&
                        TextUtils.equals(mProductViewDst.getProducedDate(), e.producedDate)) {
                    info = e;
                }
            } else {
                if (TextUtils.equals(skuId, e.SkuId)) {
                    info = e;
                }
            }
        }
        return info;
    }

    private void removeSkuListAndSource(SkuInfo item) {
        if (item == null) {
            return;
        }
        // The entry is removed before removeSkuSns runs, so that method can see whether any entry
        // of the SKU is left.
        mSkuList.remove(item);
        removeSkuSns(item.SkuId);
        mAdapter.refreshData(mSkuList);
        // The removed entry's quantity is subtracted from the running total.
        goodsCount = DecimalUtil.subtract(goodsCount, item.Qty);
        showCheckedQty(mTvAllStockQtyChecked, mTotalQty, goodsCount);
        int count = 0;
        if (mItems != null) {
            count = mItems.size();
        }
        showCheckedQty(mTvAllTypeChecked, DecimalUtil.toBigDecimal(count), DecimalUtil.toBigDecimal(mSkuList.size()));
    }

    private void updateSkuListAndSource(int position, SkuInfo item) {
        if (item == null) {
            return;
        }
        // The adapter hands back the edited entry with its row position, and the entry at that
        // position is replaced.
        mSkuList.set(position, item);
        mAdapter.refreshData(mSkuList);
        // The total is recomputed from the list instead of adjusted, since the entry's old
        // quantity is not available here.
        goodsCount = getGoodsCount();
        showCheckedQty(mTvAllStockQtyChecked, mTotalQty, goodsCount);
        // The SKU figure in the header is refreshed only when the edited entry is the SKU
        // currently shown.
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, item.SkuId)) {
            showCheckedQty(mTvSkuQtyChecked, mSingleQty, item.Qty);
        }
        int count = 0;
        if (mItems != null) {
            count = mItems.size();
        }
        showCheckedQty(mTvAllTypeChecked, DecimalUtil.toBigDecimal(count), DecimalUtil.toBigDecimal(mSkuList.size()));
    }

    private BigDecimal getGoodsCount() {
        BigDecimal result = BigDecimal.ZERO;
        // An empty list gives zero; otherwise the result is the sum of every entry's Qty.
        if (mSkuList != null && !mSkuList.isEmpty()) {
            for (SkuInfo skuInfo : mSkuList) {
                result = DecimalUtil.add(result, skuInfo.Qty);
            }
        } else {
            return BigDecimal.ZERO;
        }
        return result;
    }

    private void gotoChooseSku(SkuInfo info) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The flag extra tells the list screen to load SKU codes; the codes themselves are passed
        // through temporary stored data rather than the intent.
        bundle.putString("skuCodeItems", "1");
        intent.putExtras(bundle);
        intent.setClass(this, ErpSkuListActivity.class);
        JustSP.get().saveTempData(info.skuCodeItems.toJSONString());
        startActivityForResult(intent, 105);
    }

    /**
     * All four conditions must hold: multiple batches per bin are allowed, a SKU is loaded, that
     * SKU uses production batches, and the same pack or by-bin batch test as elsewhere passes.
     */
    private boolean isAllowMultipleBatchByBinAndEnable() {
        //开启仓库 - 多批次仓位 开启生产批次 扫码2维时
        return isAllowMultipleBatchByBin() &&
                mSkuInfo != null &&
                mSkuInfo.IsEnableProductionBatch &&
                (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin);
    }

    private void showCheckedQty(TextView textView, BigDecimal allQty, BigDecimal preQty) {
        // The counted figure is coloured against the expected one: more than expected uses
        // color_rate_100, fewer is red, and equal is black. For example, 8 counted of 10 shows a
        // red 8.
        if (DecimalUtil.greaterThan(preQty, allQty)) {
            textView.setTextColor(getResources().getColor(R.color.color_rate_100));
        } else if (DecimalUtil.smallerThan(preQty, allQty)) {
            textView.setTextColor(Color.RED);
        } else {
            textView.setTextColor(getResources().getColor(R.color.black_text));
        }
        textView.setText(DecimalUtil.getShowBigDecimal(preQty));
    }

    private int getAllTypeCount() {
        int count = 0;
        if (mItems == null) {
            return count;
        }
        // Null rows are skipped, and only rows whose qty is above zero count as a type.
        for (int i = 0; i < mItems.size(); i++) {
            JSONObject data = mItems.getJSONObject(i);
            if (data == null) {
                continue;
            }
            if (DecimalUtil.greaterThanZero(StringUtil.getBigDecimal(data, "qty"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * 是否开启生产多批次
     */
    private boolean isProductBatchOpen() {
        // This looks only at warehouse settings, not at the SKU's own flag. It chooses the
        // saveJSON payload shape and whether batch fields are copied onto counted entries.
        return _WMSSetting.EnableProducedBatch &&
                (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack);
    }

    /**
     * 当前仓位多批次商品数量
     */
    private BigDecimal getMultipleBatchSingleQty() {
        if (mItems == null) {
            return BigDecimal.ZERO;
        }
        // Returns the qty of the first row matching SKU, batch id and produced date. It returns
        // zero when no row matches or no rows are loaded.
        for (int i = 0; i < mItems.size(); i++) {
            JSONObject data = mItems.getJSONObject(i);
            if (!StringUtil.getString(data, "sku_id", "").equalsIgnoreCase(mSkuInfo.SkuId)) {
                continue;
            }
            if (TextUtils.equals(StringUtil.getString(data, "pb_id"), mProductViewDst.getBatchId()) &&
                    TextUtils.equals(StringUtil.getString(data, "pb_date"), mProductViewDst.getProducedDate())) {
                return StringUtil.getBigDecimal(data, "qty");
            }
        }
        return BigDecimal.ZERO;
    }

    private void showBatchInfo() {
        // Nothing is shown while the product view is hidden or has no batch id.
        if (mProductViewDst.getVisibility() == View.GONE) {
            txt_batch_info.setText(null);
            return;
        }
        if (StringUtil.isEmpty(mProductViewDst.getBatchId())) {
            txt_batch_info.setText(null);
            return;
        }
        // The text starts as batch " /" produced date. For example, batch B1 with expiry shown by
        // isEndDate and supplier S becomes "B1 /date(expiry) /S".
        StringBuilder sb = new StringBuilder();
        sb.append(mProductViewDst.getBatchId()).append(" /").
                append(mProductViewDst.getProducedDate());
        if (isEndDate) {
            sb.append("(").append(mProductViewDst.getExpirationDate()).append(")");
        }
        // The two expiry formats exclude each other: isEndDate puts it in parentheses, and only
        // without it does expiry entry add it as a separate " /" field.
        if (!isEndDate && isInputEndDate) {
            sb.append(" /").append(mProductViewDst.getExpirationDate());
        }
        if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2 &&
                StringUtil.isNotEmpty(mProductViewDst.getSupplierName())) {
            sb.append(" /").append(mProductViewDst.getSupplierName());
        }
        txt_batch_info.setText(sb.toString());
    }

}
