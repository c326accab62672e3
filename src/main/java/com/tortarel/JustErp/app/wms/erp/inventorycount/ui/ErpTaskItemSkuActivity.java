/*
 * Runs a bin-by-bin stock count for one count task. The user scans a bin, the server returns that
 * bin's planned SKUs, and each scanned SKU (by code or by unique serial) is checked against the
 * plan and added to a running tally. The tally, the counted bin, the serial set and the per-SKU
 * serial lists live in mSkuCacheBean, which is written to the activity cache on pause and read
 * back on create, so an interrupted count resumes. mData mirrors the plan plus the counted
 * quantities, and feeds both the list adapter and the target-versus-checked counters. Submitting
 * posts the tally; on success the form resets and the server is asked for the next bin, and when
 * no bin remains the screen closes.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.model.SkuInfoItem;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.erp.inventorycount.adapter.ErpInventoryTaskSkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.SkuSnEntity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.TaskItemSkuCacheBean;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.TaskItemSkuInfoBean;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.response.TaskItemSkuRespBean;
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
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Result codes handled in onActivityResult are 1001 for the batch info editor, 106 for the SKU
 * code chooser, 108 for the bin SKU picker and REQUEST_INVENTORY_SETTING for settings. The product
 * view's batch list code is offered to mProductViewDst before any of these.
 */
public class ErpTaskItemSkuActivity extends ErpBaseActivity implements View.OnClickListener {
    private static final int REQUEST_INVENTORY_SETTING = 2001;

    /**
     * Fixed key of the single cache slot that holds mSkuCacheBean as JSON, whichever task wrote
     * it. On reload, validCheck against the current task id decides whether the stored tally is
     * used.
     */
    public static final String CACHE_TASK_ITEM_SKU_KEY = "ErpTaskItemSkuData";

    private EditText backup_edit;
    private ImageView btn_speech;
    private TextView sanTxt;
    private EditText binEdit;// 库位
    // 商品（标签）
    private EditText skuEdit;

    // 数量
    private EditText qtyEdit;

    private View resetBtn, confirmBtn;

    private TextView titleTxt, subPackQtyText;

    /**
     * Maps a SKU id to how it was first scanned in the current bin: 1 for a plain code and -1 for
     * a unique serial. analysisSkuInfo refuses a later scan of the other kind. The map is cleared
     * on reset and when a different bin is entered. It is not part of the cached bean, so after a
     * reload the mixing rule starts empty.
     */
    private final HashMap<String, Integer> skuSnState = new HashMap<>();
    private IatUtil mIatUtil;
    private ImageView btn_batch_info;
    private TextView txt_batch_info;
    private TextView txt_batch_info_title;
    private View ll_batch_info;
    private View qtyParentView;
    private TextView mTvAllStockQty;

    private TextView mTvAllStockQtyChecked;

    private TextView mTvSkuStockQty;

    private TextView tvSkuStockQtyChecked;

    private LinearLayout mLlStockAllQty;

    private LinearLayout mLlStockSkuQty;

    private TextView mTvAllType;

    private TextView mTvAllTypeChecked;

    private LinearLayout mLlAllTypeCheck;

    /**
     * Read from the intent, with 2 as the default. Only at 2 are the stock total, SKU stock and
     * type counter rows shown and the adapter allowed to show quantities.
     */
    private int mShowSkuType = 2;

    /**
     * Set by showScanCount from the matching mData row's InQty, or zero when no row matches. It is
     * used as the target for the per-SKU checked counter and as InQty for rows that notifySkuList
     * adds.
     */
    private BigDecimal mSkuTotalQty;//当前商品库存数
    /**
     * Sum of binSkuQty over every plan of the loaded bin, set in getPlanDetailByBin. It is the
     * target compared with getAllQty in the all-stock checked counter.
     */
    private BigDecimal mTotalQty;//商品盘点总数
    /**
     * Size of mData after a bin loads, including rows added for cached SKUs that are outside the
     * plan. It is the target for the type checked counter.
     */
    private int mTypeQty;//商品种类

    private RecyclerView mRvSku;

    private ErpInventoryTaskSkuListAdapter mAdapter;

    /**
     * Stays null until a bin loads with a non-empty plan. Confirm and the SKU picker stop while it
     * is null.
     */
    private TaskItemSkuRespBean mSkuRespBean;//当前任务详细
    /**
     * Never null once initValue has run; it is either parsed from the cache or newly created for
     * this task.
     */
    private TaskItemSkuCacheBean mSkuCacheBean;//暂存信息
    /**
     * mPackType and mPackId are filled from binInfo only when produced batches are on together
     * with bin batches or simplified pack. Otherwise they stay empty, so every comparison against
     * "Pack" is false.
     */
    private String mTaskId, mPackId = "", mPackType = "";
    /**
     * Copied from the scanned SKU in analysisSkuInfo when batch mode applies. It is cleared after
     * each count entry and on reset, so it always describes the SKU currently being counted.
     */
    private boolean mIsEnableProductionBatch = false;//是否开启生产批次

    private String mProductionBatchFormat = "";//生产批次格式
    private WeightInputView mWeightInputView;
    private LinearLayout mSelectSkuBtn;//选择商品列表按钮
    private ImageView mIvSetting;
    /**
     * Rows shown in the list. Each row is either one plan SKU, one positive-quantity batch of a
     * plan SKU, or a counted SKU that was not in the plan.
     */
    private List<TaskItemSkuInfoBean> mData = new ArrayList<>();
    private ProductViewV2 mProductViewDst;
    private RelativeLayout mRlRemark;
    /**
     * Set when a SKU id comes back from the chooser (106) or the picker (108), so that the re-run
     * of analysisSkuInfo skips the multi-code chooser once. analysisSkuInfo clears it after that
     * check.
     */
    private boolean isChooseSkuCode = false;
    private boolean isEndDate = false;//是否启用生产日期
    private boolean isInputEndDate = false;//是否开启有效期录入
    /**
     * Becomes true after the first accepted count entry and false on reset. Until then,
     * onBatchListLoaded leaves the tally's batch fields alone.
     */
    private boolean isUpdate = false;
    private boolean isShowRemark = true;

    /**
     * The order matters. handleIntent must run before initComponse, because the adapter reads
     * mShowSkuType there. initValue comes last because it fills and toggles the views that
     * initComponse looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_stocktask_sku_item);
        setUpIat();
        handleIntent();
        initComponse();
        initValue();
    }

    @Override
    protected Map<String, Object> pageExt() {
        Map<String, Object> map = super.pageExt();
        map.put("task_id", mTaskId);
        return map;
    }

    private void handleIntent() {
        Intent intent = getIntent();
        mTaskId = intent.getStringExtra("taskId");
        mShowSkuType = intent.getIntExtra("showSkuType", 2);
    }

    /**
     * Restores or starts the count, then sets the visibility of the optional rows from settings.
     * The bin edit is focused first and the qty row is hidden in by-each mode, where goQty records
     * each scan as one unit.
     */
    private void initValue() {
        titleTxt.setText("仓位商品盘点" + "(单号:" + mTaskId + ")");
        setFocusAndSetText(binEdit, "");
        qtyParentView = (View) qtyEdit.getParent();
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        try {
            // A missing or unparsable entry leaves mSkuCacheBean null; the exception is only
            // printed, and the null check below then builds a new bean for this task.
            String json = aCache.getAsString(CACHE_TASK_ITEM_SKU_KEY);
            mSkuCacheBean = JSON.parseObject(json, TaskItemSkuCacheBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (mSkuCacheBean == null) {
            mSkuCacheBean = new TaskItemSkuCacheBean();
            mSkuCacheBean.taskId = mTaskId;
        }
        mSkuCacheBean.initCheck();
        boolean validCache = mSkuCacheBean.validCheck(mTaskId);
        // A cache that belongs to this task restores its bin and reloads the plan with isFromCache
        // true, so the cached counts are merged into the list. Otherwise the form and tally are
        // cleared and the server is asked which bin to count next.
        if (validCache) {
            binEdit.setText(mSkuCacheBean.bin);
            getPlanDetailByBin(binEdit.getText().toString(), true);
        } else {
            mSkuCacheBean.taskId = mTaskId;
            reSet();
            getNextPlan();
        }
        // The weight-to-qty input is shown only when that setting is on and the screen is not in
        // by-each mode.
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);
        mLlStockAllQty.setVisibility(mShowSkuType == 2 ? View.VISIBLE : View.GONE);
        mLlStockSkuQty.setVisibility(mShowSkuType == 2 ? View.VISIBLE : View.GONE);
        mLlAllTypeCheck.setVisibility(mShowSkuType == 2 ? View.VISIBLE : View.GONE);
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
        isInputEndDate = JustSP.get().getBoolean("key_expiration_date", false);
        mSelectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);
        initSwitchShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSkuCacheBean.validCheck(mTaskId)) {
            aCache.put(CACHE_TASK_ITEM_SKU_KEY, JSON.toJSONString(mSkuCacheBean));
        } else {
            aCache.remove(CACHE_TASK_ITEM_SKU_KEY);
        }
    }

    /**
     * Looks up views, wires listeners and sets up the numeric submit handlers for the qty and
     * weight fields. It also sets up the product view callbacks and the SKU list adapter.
     */
    private void initComponse() {
        titleTxt = (TextView) findViewById(R.id.top_title);
        mTvAllType = (TextView) findViewById(R.id.tv_all_type);
        mTvAllTypeChecked = (TextView) findViewById(R.id.tv_all_type_checked);
        sanTxt = (TextView) findViewById(R.id.san_goods_no_text);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        backup_edit = (EditText) findViewById(R.id.backup_edit);

        binEdit = (EditText) findViewById(R.id.bin_edit);
        ll_batch_info = findViewById(R.id.ll_batch_info);
        btn_batch_info = (ImageView) findViewById(R.id.btn_batch_info);
        txt_batch_info = (TextView) findViewById(R.id.txt_batch_info);
        txt_batch_info_title = (TextView) findViewById(R.id.txt_batch_info_title);
        mTvAllStockQty = (TextView) findViewById(R.id.tv_stock_all_qty);
        mTvAllStockQtyChecked = (TextView) findViewById(R.id.tv_stock_all_qty_checked);
        mTvSkuStockQty = (TextView) findViewById(R.id.tv_stock_sku_qty);
        tvSkuStockQtyChecked = (TextView) findViewById(R.id.tv_stock_sku_qty_checked);
        mLlStockAllQty = (LinearLayout) findViewById(R.id.ll_stock_all_qty);
        mLlStockSkuQty = (LinearLayout) findViewById(R.id.ll_stock_sku_qty);
        mLlAllTypeCheck = (LinearLayout) findViewById(R.id.ll_all_type_check);
        mProductViewDst = (ProductViewV2) findViewById(R.id.product_view_dst);
        mRlRemark = (RelativeLayout) findViewById(R.id.rl_remark);
        mIvSetting = (ImageView) findViewById(R.id.top_right_setting);
        mSelectSkuBtn = (LinearLayout) findViewById(R.id.incount_goods_select_btn);
        // When both flags are set, the produced-date title below overwrites this one, because it
        // is applied last.
        if (JustSP.get().getBoolean("key_expiration_date", false)) {
            txt_batch_info_title.setText("生产批次/生产日期/有效期至/供应商");
        }
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            txt_batch_info_title.setText("生产批次/生产日期/供应商");
        }
        skuEdit = (EditText) findViewById(R.id.goods_position_edit);

        qtyEdit = (EditText) findViewById(R.id.goods_count_edit);
        mWeightInputView = findViewById(R.id.weight_input_view);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(mWeightInputView.getEditor());
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = (ImageView) findViewById(R.id.btn_speech);
        skuEdit.setOnEditorActionListener(enterListener);
        binEdit.setOnEditorActionListener(enterListener);
        zhuTxt.setOnClickListener(this);
        // Runs when the qty field is submitted. Empty and negative input are refused here.
        // Otherwise QtyUtil.checkQty vets the value: on success doCountEnter records it, and on
        // failure the field is emptied. The handler returns true in every case.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                final String qtyStr = qtyEdit.getText().toString().trim();
                if (StringUtil.isEmpty(qtyStr)) {
                    showToast("请输入盘点数量");
                    return true;
                }
                if (DecimalUtil.smallerThanZero(qtyStr)) {
                    qtyEdit.setText("");
                    showToast("请输入正确的盘点数量");
                    return true;
                }
                final BigDecimal qty = DecimalUtil.toBigDecimal(qtyStr);
                QtyUtil.checkQty(ErpTaskItemSkuActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        doCountEnter(qty);
                    }

                    @Override
                    public void onFail() {
                        qtyEdit.setText("");
                    }
                });
                return true;

            }
        }));

        // Converts weight to qty as weight / unit weight. For example, 2.5 / 0.5 gives 5. Weights
        // below one unit, a SKU without a unit weight, or no current SKU, are refused.
        setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                try {
                    if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                        setFocusAndSetText(qtyEdit, "");
                        return true;
                    }
                    Float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                    if (mSkuInfo == null || mSkuInfo.Weight <= 0 || weight < mSkuInfo.Weight) {
                        mWeightInputView.getEditor().setText("");
                        showToast("请输入正确的商品重量");
                        return true;
                    }
                    // FloatSaveOne formats the quotient for both the text and the hint. Focus then
                    // moves to the qty field, whose own submit handler validates and records it.
                    qtyEdit.setText(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight) + "");
                    qtyEdit.setHint(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight) + "");
                    setFocus(qtyEdit);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }
        }), "numberDecimal");
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                goQty();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", false);
                intent.putExtra("skuId", mSkuInfo.SkuId);
                intent.putExtra("binType", "1");
                intent.putExtra("fromPackId", "");
                intent.setClass(ErpTaskItemSkuActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent extraData) {
                showBatchInfo();
                final String skuId = extraData.getStringExtra("sku_id");
                if (isUpdate && isProductBatchOpen()) {
                    TaskItemSkuCacheBean.SkuQty skuQty = getSkuQtyByIdWithBatch(skuId, mProductViewDst.getBatchId(), mProductViewDst.getProducedDate());
                    if (skuQty != null) {
                        skuQty.batch_id = mProductViewDst.getBatchId();
                        skuQty.created = mProductViewDst.getProducedDate();
                        if (JustSP.get().getBoolean("key_expiration_date", false)) {
                            skuQty.expiration_date = mProductViewDst.getExpirationDate();
                        }
                        skuQty.supplier_id = mProductViewDst.getSupplierId();
                        skuQty.supplier_name = mProductViewDst.getSupplierName();
                    }
                }
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // Builds the product view's data from the current SKU with editing enabled.
                return ProductViewDataBean.build(mSkuInfo).supportEditConfig(true);
            }
        });

        mRvSku = findViewById(R.id.rv_sku);
        mRvSku.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built with mode 2. Quantities are hidden when the screen was opened with
        // a show type other than 2.
        mAdapter = new ErpInventoryTaskSkuListAdapter(this, 2);
        if (mShowSkuType != 2) {
            mAdapter.setShowQty(false);
        }
        mRvSku.setAdapter(mAdapter);

        confirmBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        btn_speech.setOnClickListener(this);
        btn_batch_info.setOnClickListener(this);
        mSelectSkuBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles confirm, reset, speech, batch info, settings, the SKU picker and the by-each
        // toggle; each is matched by comparing the view reference.
        if (v == confirmBtn) {
            // There is nothing to submit before a bin's plan has loaded.
            if (mSkuRespBean == null) {
                showToast("请扫描仓位");
                return;
            }
            String msgInfo = "";
            // The confirmation text depends on whether anything was scanned and on the pack and
            // produced-batch config flags. Only confirming posts the tally through saveJSON.
            if (mSkuCacheBean.skuQtyList.isEmpty()) {
                msgInfo = "未扫描商品,确认盘空仓位";
            } else if (WmsConfig.getInstance().getConfig().PackActivated && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                msgInfo = "PDA未盘点的商品批次库存会盘点为空,确认盘点？";
            } else if (WmsConfig.getInstance().getConfig().PackActivated && !WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                msgInfo = "PDA未盘点的商品库存会盘点为空,确认盘点？";
            } else {
                msgInfo = "确认盘点?";
            }
            DialogJst.sendConfrimMessage(mBaseActivity, msgInfo, new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    saveJSON();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity,
                    "是否重置？", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming a reset clears the tally, the serial state and the list
                            // through reSet. The loaded plan in mSkuRespBean is left as it is.
                            playEnd();
                            reSet();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else if (v == btn_speech) {
            // Voice input starts only when audio permission is granted; its recognised text is
            // written into the remark field by setUpIat.
            boolean checkAudioPermissionPass = PermissionsUtil.checkAudioPermission(ErpTaskItemSkuActivity.this);
            if (checkAudioPermissionPass) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == btn_batch_info) {
            // Passes the current bin, SKU and the product view's batch fields to the batch info
            // editor. end_date is added only when the produced-date setting is on. The result is
            // handled under 1001.
            String bin = StringUtil.formatInput(binEdit.getText().toString());
            Intent intent = new Intent(ErpTaskItemSkuActivity.this, ErpBatchInfoActivity.class);
            intent.putExtra("bin", bin);
            intent.putExtra("sku_id", mSkuInfo != null ? mSkuInfo.SkuId : "");
            intent.putExtra("batch_id", mProductViewDst.getBatchId());
            intent.putExtra("created", mProductViewDst.getProducedDate());
            intent.putExtra("expiration_date", mProductViewDst.getExpirationDate());
            if (isEndDate) {
                intent.putExtra("end_date", getEndDate(mSkuInfo.SkuId, mProductViewDst.getProducedDate()));
            }
            intent.putExtra("supplier_id", mProductViewDst.getSupplierId());
            intent.putExtra("supplier_name", mProductViewDst.getSupplierName());
            intent.putExtra("IsEnableProductionBatch", mIsEnableProductionBatch);
            intent.putExtra("ProductionBatchFormat", mProductionBatchFormat);//生产批次格式
            intent.putExtra("isCheckEnableEdit", true);//是否判断商品开启生产批次
            startActivityForResult(intent, 1001);
        } else if (v == mIvSetting) {
            RouterUtil.startActivityForResult(this, "/wms/inventory/commonsetting", REQUEST_INVENTORY_SETTING);

        } else if (v == mSelectSkuBtn) {
            // Needs a typed bin and a loaded plan. The plan rows are turned into SkuInfoItem
            // entries and handed over through the shared temp data store, not through the intent.
            // The chosen SKU id comes back under 108.
            String binStr = binEdit.getText().toString().trim();
            if (TextUtils.isEmpty(binStr)) {
                showToast("请扫描仓位");
                return;
            }
            if (mSkuRespBean == null) {
                return;
            }
            boolean isHasData = false;
            List<SkuInfoItem> data = new ArrayList<>();
            if (mSkuRespBean != null && !CommonUtil.isEmptyList(mSkuRespBean.StockPlans)) {
                isHasData = true;
                for (TaskItemSkuRespBean.StockPlan stock : mSkuRespBean.StockPlans) {
                    SkuInfoItem item = new SkuInfoItem();
                    item.setSkuId(stock.sku_id);
                    item.setIid(stock.i_id == null ? "" : stock.i_id);
                    item.setName(stock.name == null ? "" : stock.name);
                    item.setPropertiesValue(stock.properties_value == null ? "" : stock.properties_value);
                    item.setPic(stock.pic == null ? "" : stock.pic);
                    item.setQty(String.valueOf(stock.binSkuQty));
                    data.add(item);
                }
                JustSP.get().saveTempData(JSON.toJSONString(data));
            }
            Intent intent = new Intent(ErpTaskItemSkuActivity.this, ErpSkuInfoActivity.class);
            intent.putExtra("bin", binStr);
            intent.putExtra("hasData", isHasData);
            startActivityForResult(intent, 108);
        } else if (v == zhuTxt) {
            // When switchByeach returns true, the qty row is hidden as in initValue's by-each
            // layout; otherwise it is shown. In both cases the qty text is cleared. The weight
            // input follows the qty row only when its setting is on.
            if (switchByeach()) {
                qtyEdit.setText("");
                qtyParentView.setVisibility(View.GONE);
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mWeightInputView.setVisibility(View.GONE);
                }
            } else {
                qtyEdit.setText("");
                qtyParentView.setVisibility(View.VISIBLE);
                if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                    mWeightInputView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reads the remark toggle, which defaults to shown. When hidden, the remark text is also
     * cleared, so saveJSON sends an empty remark.
     */
    private void initSwitchShow() {
        isShowRemark = mSp.getBoolean("inventory_count_input_remark", true);
        if (isShowRemark) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
            backup_edit.setText("");
        }
    }

    private void setUpIat() {
        // Each speech recognition result replaces the remark text. Errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {

            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
                UMengEvent.xunfeiOcr("商品盘点");
            }

            @Override
            public void onError(String errorDes) {

            }
        });
    }

    /**
     * Handles the enter action for the bin and SKU fields and consumes every editor action by
     * returning true. Picker results also enter here through onEditorAction.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == binEdit.getId()) {
                    String bin = StringUtil.formatInput(binEdit.getText().toString());
                    if (bin.isEmpty()) {
                        showToast("请扫描库位");
                        setFocusAndSetText(binEdit, "");
                        return true;
                    }
                    // Special codes recognised by WhIdTypeUtil are refused while produced batches
                    // are enabled.
                    if (WhIdTypeUtil.isSpecialCode(bin) && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                        DialogJst.showError(mBaseActivity, "开启生产批次暂不支持盘点暂存位库存",
                                3);
                        return true;
                    }
                    // A bin that differs, case-insensitively, from the cached bin discards the
                    // tally and the serial state before loading. Entering the same bin again keeps
                    // the counts. The load runs with isFromCache false, so no cached counts are
                    // merged into the list.
                    if (mSkuCacheBean.bin == null || !StringUtil.equalsIgnoreCase(bin, StringUtil.formatInput(mSkuCacheBean.bin))) {
                        skuSnState.clear();
                        mSkuCacheBean.remove(false);
                    }
                    getPlanDetailByBin(bin, false);
                } else if (v.getId() == skuEdit.getId()) {
                    // The raw text and the formatted id are both sent to the SKU lookup.
                    final String enterSkuid = skuEdit.getText().toString().trim();
                    String scanSkuId = Utility.formatSkuId(skuEdit);
                    if (scanSkuId.isEmpty()) {
                        showToast("请扫描箱号或条码");
                        return true;
                    }
                    sanTxt.setText(scanSkuId);
                    // The lookup result passes four gates in order: server success, a non-null
                    // SkuInfo, the rule that requires a unique serial inside the warehouse, and
                    // the disabled-SKU confirmation. Only then does analysisSkuInfo run. Each
                    // failure clears the SKU field for a new scan.
                    CommonRequest.getSkuInfo(ErpTaskItemSkuActivity.this, Scan.Stock, enterSkuid, scanSkuId, new CommonRequest.OnSkuLoadListener() {
                        @Override
                        public void onSkuLoaded(AjaxInfo ajaxInfo) {
                            if (!ajaxInfo.IsSuccess) {
                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg,
                                        3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                            if (mSkuInfo == null) {
                                DialogJst.showError(mBaseActivity, "服务器请求数据异常",
                                        3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
                            if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                                DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                                setFocusAndSetText(skuEdit, "");
                                return;
                            }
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
            }
            return true;
        }
    };

    /**
     * 盘点确认逻辑
     */
    private void doCountEnter(BigDecimal qty) {
        String qtyStr = qtyEdit.getText().toString().trim();
        if (StringUtil.isEmpty(qtyStr)) {
            showToast("请输入盘点数量");
            return;
        }
        if (!StringUtil.isInteger(qtyStr)) {
            qtyEdit.setText("");
            showToast("请输入正确的盘点数量");
            return;
        }
        if (!StringUtil.isInt(qtyStr)) {
            showToast(R.string.err_number_out);
            qtyEdit.setText("");
            return;
        }
        // A SKU that uses production batches cannot be counted without a batch id when bin
        // batches, or simplified pack on a "Pack" bin, are on.
        if (mIsEnableProductionBatch) {
            boolean isOpenBatch = (TextUtils.equals(mPackType, "Pack") && _WMSSetting.WmsSimplifyPack) || _WMSSetting.EnableProducedBatchByBin;
            if (isOpenBatch && StringUtil.isEmpty(mProductViewDst.getBatchId())) {
                showToast("当前商品必须填入生产批次信息");
                return;
            }
        }

        String goodsId = skuEdit.getText().toString();
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            qty = DecimalUtil.multiply(qty, Integer.parseInt(subPackQtyText.getText().toString().replace("X ", "")));
        }
        if (DecimalUtil.smallerThanZero(qty) || DecimalUtil.greaterThan(qty, StringUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            return;
        }

        mWeightInputView.getEditor().setText("");
        // appendSkuExInfo returns false only when a required batch is missing. In that case no
        // serial is stored and no sound plays, but the counters, list and inputs below are still
        // refreshed and cleared.
        if (appendSkuExInfo(goodsId, qty)) {
            addSkuSn();
            playEnd();
            isUpdate = true;
            mIsEnableProductionBatch = false;
        }
        // The counters and the list row are refreshed while the product view still holds this
        // entry's batch and date. notifySkuList reads those fields, so init(false) must come after
        // it.
        showScanCount(goodsId);
        notifySkuList(goodsId, mSkuTotalQty, getSkuQtyByIdWithBatchQty(goodsId, mProductViewDst.getBatchId(), mProductViewDst.getProducedDate()));
        qtyEdit.setText("");
        qtyEdit.setHint("");
        subPackQtyText.setVisibility(View.GONE);
        subPackQtyText.setText("");
        mProductViewDst.init(false);
        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
    }

    /**
     * Updates the three checked counters. The per-SKU count sums every tally entry of the SKU
     * across batches. The type count is the number of tally entries, so a SKU split over two
     * batches counts twice. The SKU's target is the first mData row matching the SKU id, and also
     * the batch and date when multiple batches apply, or zero when no row matches.
     */
    private void showScanCount(String scanSkuId) {
        BigDecimal curQty = BigDecimal.ZERO;
        if (!StringUtil.isEmpty(scanSkuId)) {
            for (TaskItemSkuCacheBean.SkuQty skuQty : getSkuQtyById(scanSkuId)) {
                curQty = DecimalUtil.add(curQty, skuQty.qty);
            }
        }
        int typeQty = mSkuCacheBean.skuQtyList.size();
        showCheckedQty(mTvAllTypeChecked, DecimalUtil.toBigDecimal(mTypeQty), DecimalUtil.toBigDecimal(typeQty));
        boolean find = false;
        for (TaskItemSkuInfoBean bean : mData) {
            if (bean == null || StringUtil.isEmpty(bean.SkuId)) {
                continue;
            }
            if (isAllowMultipleBatchByBinAndEnable()) {
                if (StringUtil.equalsIgnoreCase(bean.SkuId, scanSkuId)
                        && StringUtil.equalsIgnoreCase(bean.BatchId, mProductViewDst.getBatchId())
                        && StringUtil.equalsIgnoreCase(bean.producedDate, mProductViewDst.getProducedDate())) {
                    mSkuTotalQty = bean.InQty;
                    mTvSkuStockQty.setText(String.valueOf(bean.InQty));
                    find = true;
                    break;
                }
            } else {
                if (StringUtil.equalsIgnoreCase(bean.SkuId, scanSkuId)) {
                    mSkuTotalQty = bean.InQty;
                    mTvSkuStockQty.setText(String.valueOf(bean.InQty));
                    find = true;
                    break;
                }
            }

        }
        if (!find) {
            mSkuTotalQty = BigDecimal.ZERO;
            mTvSkuStockQty.setText("0");
        }
        // An empty SKU id, as after a cache reload, shows 0 in black, and mSkuTotalQty becomes
        // zero because no row can match.
        if (!StringUtil.isEmpty(scanSkuId)) {
            showCheckedQty(tvSkuStockQtyChecked, mSkuTotalQty, curQty);
        } else {
            tvSkuStockQtyChecked.setText("0");
            tvSkuStockQtyChecked.setTextColor(getResources().getColor(R.color.black_text));
        }
        showCheckedQty(mTvAllStockQtyChecked, mTotalQty, getAllQty());
    }

    /**
     * Clears the inputs, the serial state, the tally, the batch fields, the counters and the list,
     * and puts focus on the bin field. mSkuRespBean, mPackId and mPackType are not touched here.
     */
    private void reSet() {
        isUpdate = false;
        skuEdit.setText("");
        qtyEdit.setHint("");
        // In by-each mode the qty field is prefilled with 1, the amount each scan adds.
        if (isByEach) {
            qtyEdit.setText("1");
        } else {
            qtyEdit.setText("");
        }
        sanTxt.setText("-------");
        cleanSkuInfo();
        skuSnState.clear();
        mWeightInputView.getEditor().setText("");
        backup_edit.setText("");
        mTvAllType.setText("0");
        mTvAllTypeChecked.setText("0");
        mTvAllTypeChecked.setTextColor(getResources().getColor(R.color.black_text));

        setFocusAndSetText(binEdit, "");
        mSkuCacheBean.remove(false);
        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
        mProductViewDst.init(false);
        mTvAllStockQty.setText("0");
        mTvAllStockQtyChecked.setText("0");
        mTvSkuStockQty.setText("0");
        tvSkuStockQtyChecked.setText("0");
        mTvAllStockQtyChecked.setTextColor(getResources().getColor(R.color.black_text));
        tvSkuStockQtyChecked.setTextColor(getResources().getColor(R.color.black_text));
        mData.clear();
        if (mAdapter != null) {
            mAdapter.refreshData(mData);
        }
    }

    /**
     * Only a SKU whose EnableString is exactly "-1" asks for confirmation. A null SKU or any other
     * value continues straight to the confirm path.
     */
    private void skuEnableTip(SkuInfo skuInfo, final DialogJst.OnActionListener callback) {
        if (skuInfo == null || !TextUtils.equals(skuInfo.EnableString, "-1")) {
            callback.onConfirm();
        } else {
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
        }
    }

    /**
     * Takes a looked-up SKU through the plan check, the start-time record, the serial mixing
     * rules, batch prefill and the pack multiplier, and then into either the batch lookup or
     * goQty.
     */
    private void analysisSkuInfo() {
        // 商品有多个商品编码时
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent1 = new Intent();
            intent1.setClass(ErpTaskItemSkuActivity.this, ErpSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent1.putExtras(bundle);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent1, 106);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        isChooseSkuCode = false;
        skuEdit.setText(mSkuInfo.SkuId);

        String checkSkuId = mSkuInfo.SkuId;
        boolean verifyPlan = false;
        // Only SKUs present in the loaded bin's plan are accepted, compared case-insensitively.
        for (TaskItemSkuRespBean.StockPlan stockPlan : mSkuRespBean.StockPlans) {
            if (StringUtil.equalsIgnoreCase(stockPlan.sku_id, checkSkuId)) {
                verifyPlan = true;
                break;
            }
        }

        if (!verifyPlan) {
            DialogJst.showError(mBaseActivity, "该商品不在盘点任务中，请按照盘点商品列表进行盘点",
                    2);
            setFocusAndSetText(skuEdit, "");
            return;
        }

        // The start time is posted for every accepted scan, before the serial checks below. Its
        // success is what stores the bin in the cache.
        recordStartTime(checkSkuId);

        Integer oldState = skuSnState.get(mSkuInfo.SkuId);
        // Counts as a serial scan when the scanned text is present and the SKU is serial-tracked.
        // Such a scan must not be mixed with code scans of the same SKU, and each serial may
        // appear only once in skuSnSet.
        final boolean isFromOpenSn = StringUtil.isNotEmpty(mSkuInfo.srcScanTxt) && mSkuInfo.isSkuSn(); // 扫码有可能是商品编码也有可能是SN

        // 唯一码
        if (isFromOpenSn) {
            if (oldState != null && oldState == 1) {
                DialogJst.showError(mBaseActivity,
                        "盘点任务暂不支持商品编码与唯一码混扫", 1);
                setFocusAndSetText(skuEdit, "");
                return;
            } else if (mSkuCacheBean.skuSnSet.contains(mSkuInfo.srcScanTxt)) {
                DialogJst.showError(mBaseActivity, "唯一码已扫描", 1);
                setFocusAndSetText(skuEdit, "");
                return;
            } else {
                skuSnState.put(mSkuInfo.SkuId, -1);
            }
        } else {
            if (oldState != null && oldState == -1) {
                DialogJst.showError(mBaseActivity,
                        "盘点任务暂不支持商品编码与唯一码混扫", 1);
                setFocusAndSetText(skuEdit, "");
                return;
            } else {
                skuSnState.put(mSkuInfo.SkuId, 1);
            }
        }
        // Batch fields are prefilled from the first tally entry of this SKU, because null batch
        // and date match any entry. Failing that, they come from the first binInfo item for the
        // SKU, whose expiration is used only when expiration input is on. With neither source, the
        // product view keeps its state.
        boolean isOpenBatch = (TextUtils.equals(mPackType, "Pack") && _WMSSetting.WmsSimplifyPack) || _WMSSetting.EnableProducedBatchByBin;
        if (_WMSSetting.EnableProducedBatch && isOpenBatch) {//开启生产批次
            mIsEnableProductionBatch = mSkuInfo.IsEnableProductionBatch;
            mProductionBatchFormat = mSkuInfo.ProductionBatchFormat;
            ll_batch_info.setVisibility(mIsEnableProductionBatch ? View.VISIBLE : View.GONE);
            if (mIsEnableProductionBatch) {
                String batchId = null, producedDate = null, expirationDate = null;
                int supplierId = 0;
                String supplierName = null;
                boolean find = false;
                TaskItemSkuCacheBean.SkuQty qty = getSkuQtyByIdWithBatch(checkSkuId, null, null);
                if (qty != null) {
                    find = true;
                    batchId = qty.batch_id;
                    producedDate = qty.created;
                    expirationDate = qty.expiration_date;
                    supplierId = qty.supplier_id;
                    supplierName = qty.supplier_name;
                }
                if (!find && mSkuRespBean.binInfo != null && mSkuRespBean.binInfo.items != null) {
                    for (TaskItemSkuRespBean.BinInfo.BatchInfo batchInfo : mSkuRespBean.binInfo.items) {
                        if (StringUtil.equalsIgnoreCase(batchInfo.sku_id, checkSkuId)) {
                            find = true;
                            batchId = batchInfo.pb_id;
                            producedDate = batchInfo.pb_date;
                            expirationDate = isInputEndDate ? batchInfo.expiration_date : expirationDate;
                            supplierId = batchInfo.pb_supplier;
                            supplierName = batchInfo.pb_supplier_name;
                            break;
                        }
                    }
                }
                if (find) {
                    mProductViewDst.initWithValue(true, batchId, producedDate, expirationDate, supplierId, supplierName);
                }
                showBatchInfo();
            }
        }
        // The "X n" multiplier is shown only outside by-each mode. In by-each mode goQty records
        // SubPackQty directly instead.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
            if (!isByEach) {
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
            }
        } else {
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }
        skuEdit.setText(checkSkuId);
        showSkuInfo(mSkuInfo);
        // In multi-batch mode the default pack batch info is fetched. Index 0 hides the batch info
        // button and initialises the product view for editing, and any other index clears the SKU
        // field. goQty is not called on this path; the listener's onBatchDateLoaded is the shown
        // route that continues to it.
        if (isAllowMultipleBatchByBinAndEnable()) {
            CommonRequest.getDefaultPackItemsBatchInfo(this, "default", mPackId, skuEdit.getText().toString().trim(), false, new CommonRequest.OnDefaultPackItemsBatchListener() {
                @Override
                public void onBatchLoaded(int currIndex, DefaultPackBatchBean model) {
                    if (currIndex == 0) {
                        btn_batch_info.setVisibility(View.GONE);
                        mProductViewDst.init(true);
                    } else {
                        setFocusAndSetText(skuEdit, null);
                    }
                }
            });
        } else {
            // SKUs without production batches get a cleared product view before quantity entry.
            if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                mProductViewDst.init(false);
            }
            goQty();
        }
    }

    /**
     * In by-each mode, or for a serial-tracked SKU, one unit is recorded at once. If
     * ProducedBatchSkuPack is on, SubPackQty is positive and no multiplier text is shown, that
     * amount is used instead: SubPackQty 6 records 6. Otherwise focus goes to the weight field or
     * the qty field for manual entry. The SKU's counters are refreshed either way, which requires
     * mSkuInfo to be non-null.
     */
    private void goQty() {
        if (isByEach || (mSkuInfo != null && mSkuInfo.isSkuSn())) {
            // 逐件模式 || 唯一码
            BigDecimal qty2 = BigDecimal.ONE;
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0
                    && subPackQtyText.getText().length() == 0) {
                qty2 = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            }
            qtyEdit.setText(DecimalUtil.getShowBigDecimal(qty2));
            doCountEnter(qty2);
        } else {
            setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit);

        }
        showScanCount(mSkuInfo.SkuId);
    }

    /**
     * 获取下一条盘点计划
     */
    private void getNextPlan() {
        List<Object> objs = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("taskId", mSkuCacheBean.taskId);
        objs.add(param.toJSONString());
        JustRequestUtil.post(ErpTaskItemSkuActivity.this,
                "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "GetNextPlan",
                objs, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String bin, String errorMessage) {
                        if (StringUtil.isEmpty(bin)) {
                            // 没有下一条盘点计划
                            if (StringUtil.isEmpty(errorMessage)) {
                                ToastUtil.getInstance().showToast("盘点任务结束！");
                            } else {
                                ToastUtil.getInstance().showToast(errorMessage);
                            }
                            finish();
                            mSkuCacheBean.remove(true);
                        } else {
                            binEdit.setHint(bin);
                            setFocusAndSetText(binEdit, "");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        DialogJst.showError(mBaseActivity, errorMessage,
                                3);
                        setFocusAndSetText(binEdit, "");
                    }
                });
    }

    /**
     * 根据库位获取商品信息
     */
    private void getPlanDetailByBin(String bin, final boolean isFromCache) {
        if ("未绑定仓位".equalsIgnoreCase(bin)) {
            bin = "";
        }
        final String binStr = bin;
        List<Object> objs = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("taskId", mSkuCacheBean.taskId);
        param.put("isUseTaskShowSkuType", true);
        param.put("bin", binStr);
        objs.add(param.toJSONString());
        JustRequestUtil.post(ErpTaskItemSkuActivity.this,
                "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "GetPlanDetailByBin",
                objs, new RequestCallBack<TaskItemSkuRespBean>() {

                    @Override
                    public void onSuccess(TaskItemSkuRespBean taskItemSkuRespBean, String errorMessage) {
                        if (taskItemSkuRespBean == null) {
                            // 获取盘点计划失败
                            if (StringUtil.isEmpty(errorMessage)) {
                                errorMessage = "当前仓位不在任务内，请按提示盘点！";
                            }
                            DialogJst.showError(mBaseActivity, errorMessage,
                                    2);
                            setFocusAndSetText(binEdit, "");
                        } else if (CommonUtil.isEmptyList(taskItemSkuRespBean.StockPlans)) {
                            DialogJst.showError(mBaseActivity, "该盘点任务商品数据异常",
                                    2);
                            setFocusAndSetText(binEdit, "");
                        } else {
                            mSkuRespBean = taskItemSkuRespBean;
                            // The pack type and id are taken only when produced batches are on
                            // together with bin batches or simplified pack, the same condition as
                            // isProductBatchOpen.
                            if (_WMSSetting.EnableProducedBatch
                                    && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack)
                                    && taskItemSkuRespBean.binInfo != null) {
                                mPackType = mSkuRespBean.binInfo.pack_type;
                                mPackId = mSkuRespBean.binInfo.pack_id;
                            }
                            mData.clear();
                            BigDecimal totalQty = BigDecimal.ZERO;
                            // In batch mode each plan SKU gets one row per binInfo batch with
                            // positive qty, and a plan SKU with no such batch gets no row.
                            // Otherwise there is one row per plan with its binSkuQty. totalQty
                            // always adds binSkuQty: a plan of 5 split into batches of 3 and 2
                            // gives two rows and adds 5.
                            for (TaskItemSkuRespBean.StockPlan plan : mSkuRespBean.StockPlans) {
                                if (isProductBatchOpen() && taskItemSkuRespBean.binInfo != null && !CommonUtil.isEmptyList(taskItemSkuRespBean.binInfo.items)) {
                                    for (TaskItemSkuRespBean.BinInfo.BatchInfo batchInfo : taskItemSkuRespBean.binInfo.items) {
                                        if (StringUtil.equalsIgnoreCase(batchInfo.sku_id, plan.sku_id) && DecimalUtil.greaterThanZero(batchInfo.qty)) {
                                            TaskItemSkuInfoBean skuInfo = new TaskItemSkuInfoBean();
                                            skuInfo.SkuId = plan.sku_id;
                                            skuInfo.Name = plan.name;
                                            skuInfo.pic = plan.pic;
                                            skuInfo.PropertiesValue = plan.properties_value;
                                            skuInfo.BatchId = batchInfo.pb_id;
                                            skuInfo.producedDate = batchInfo.pb_date;
                                            skuInfo.expirationDate = batchInfo.expiration_date;
                                            skuInfo.SupplierName = batchInfo.pb_supplier_name;
                                            skuInfo.InQty = batchInfo.qty;
                                            skuInfo.name = batchInfo.name;
                                            mData.add(skuInfo);
                                        }
                                    }
                                } else {
                                    TaskItemSkuInfoBean skuInfo = new TaskItemSkuInfoBean();
                                    skuInfo.SkuId = plan.sku_id;
                                    skuInfo.Name = plan.name;
                                    skuInfo.pic = plan.pic;
                                    skuInfo.PropertiesValue = plan.properties_value;
                                    skuInfo.InQty = plan.binSkuQty;
                                    mData.add(skuInfo);
                                }
                                totalQty = DecimalUtil.add(totalQty, plan.binSkuQty);
                            }
                            // The expected type count is shown before the cache merge below.
                            // mTypeQty is taken after it, so the two can differ when cached SKUs
                            // fall outside the plan.
                            mTvAllType.setText(String.valueOf(mData.size()));//应盘种类
                            // Each cached SKU marks only the first row with its id as counted,
                            // because skuSet.remove succeeds once. That row holds the sum of all
                            // the SKU's tally entries. Cached SKUs with no row are added as rows
                            // that carry only the id and qty.
                            if (isFromCache && !mSkuCacheBean.skuQtyList.isEmpty()) {
                                Set<String> skuSet = new HashSet<>();
                                for (TaskItemSkuCacheBean.SkuQty skuQty : mSkuCacheBean.skuQtyList) {
                                    skuSet.add(skuQty.sku_id);
                                }
                                for (TaskItemSkuInfoBean bean : mData) {
                                    if (bean == null || StringUtil.isEmpty(bean.SkuId)) {
                                        continue;
                                    }
                                    if (skuSet.remove(bean.SkuId)) {
                                        bean.isInventory = true;
                                        BigDecimal qty = BigDecimal.ZERO;
                                        for (TaskItemSkuCacheBean.SkuQty skuQty : getSkuQtyById(bean.SkuId)) {
                                            qty = DecimalUtil.add(qty, skuQty.qty);
                                        }
                                        bean.Qty = qty;
                                    }
                                }
                                for (String skuId : skuSet) {
                                    TaskItemSkuInfoBean bean = new TaskItemSkuInfoBean();
                                    bean.SkuId = skuId;
                                    BigDecimal qty = BigDecimal.ZERO;
                                    for (TaskItemSkuCacheBean.SkuQty skuQty : getSkuQtyById(bean.SkuId)) {
                                        qty = DecimalUtil.add(qty, skuQty.qty);
                                    }
                                    bean.Qty = qty;
                                    mData.add(bean);
                                }
                            }
                            mTypeQty = mData.size();
                            mTotalQty = totalQty;
                            mTvAllStockQty.setText(String.valueOf(totalQty));
                            if (mAdapter != null) {
                                mAdapter.refreshData(mData);
                            }
                            setFocusAndSetText(skuEdit, "");
                            if (isFromCache) {
                                // After a reload no SKU is current, so the counters are shown with
                                // an empty id: the per-SKU counter shows 0, and the type and total
                                // counters reflect the restored tally.
                                showScanCount("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        DialogJst.showError(mBaseActivity, errorMessage,
                                3);
                        setFocusAndSetText(binEdit, "");
                        getNextPlan();
                    }
                });
    }

    /**
     * 盘点开始记录开始时间
     *
     * @param skuid 获取盘点计划ID
     */
    private void recordStartTime(String skuid) {
        List<Object> objs = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("spId", getPlanSpIdWithSkuId(skuid));
        param.put("bin", binEdit.getText().toString());
        objs.add(param.toJSONString());
        JustRequestUtil.post(ErpTaskItemSkuActivity.this,
                "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "RecordStartTime",
                objs, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String para, String errorMessage) {
                        if (StringUtil.equalsIgnoreCase(para, "true")) {
                            mSkuCacheBean.bin = binEdit.getText().toString();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        DialogJst.showError(mBaseActivity, errorMessage,
                                3);
                    }
                });
    }

    /**
     * Posts the whole tally. spId comes from the first plan, because a null SKU matches it.
     * skuQtys maps SKU id to qty through JSONObject.put, so for a SKU with several batch entries
     * the last entry's qty is the one kept under that key. In multi-batch mode the full entry list
     * is sent as a JSON string to StockTakeSaveJSON; otherwise batch data goes to SaveJSON keyed
     * by SKU.
     */
    private void saveJSON() {
        List<Object> list_postData = new ArrayList<>();
        JSONObject obj = new JSONObject();
        JSONObject skuQtyListObj = new JSONObject();
        for (int i = 0; i < mSkuCacheBean.skuQtyList.size(); i++) {
            skuQtyListObj.put(mSkuCacheBean.skuQtyList.get(i).sku_id, mSkuCacheBean.skuQtyList.get(i));
        }
        obj.put("spId", getPlanSpIdWithSkuId(null));
        obj.put("stId", mSkuCacheBean.taskId);
        obj.put("remark", backup_edit.getText().toString().trim());
        obj.put("snList", mSkuCacheBean.skuSnEntityList);
        // batchItems is added only in batch mode. skuQtyListObj has the same last-entry-wins
        // keying as skuQtys.
        if (isProductBatchOpen()) {
            obj.put("batchItems", isAllowMultipleBatchByBin() ? JSON.toJSONString(mSkuCacheBean.skuQtyList) : skuQtyListObj);
        }
        JSONObject skuQtyObj = new JSONObject();
        for (TaskItemSkuCacheBean.SkuQty skuQty : mSkuCacheBean.skuQtyList) {
            skuQtyObj.put(skuQty.sku_id, skuQty.qty);
        }
        obj.put("skuQtys", skuQtyObj);
        obj.put("bin", binEdit.getText().toString());
        list_postData.add(obj.toJSONString());

        JustRequestUtil.post(ErpTaskItemSkuActivity.this,
                "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", isAllowMultipleBatchByBin() ? "StockTakeSaveJSON" : "SaveJSON",
                list_postData, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result, String errorMessage) {
                        // The total is read before the cache is emptied, so the toast can still
                        // report it. The cache is kept when the server answers false.
                        BigDecimal allQty = getAllQty();
                        boolean isSaveJSONresult = Boolean
                                .parseBoolean(result.toString());
                        playEnd();
                        if (isSaveJSONresult) {
                            mSkuCacheBean.remove(false);
                            showToast("已更新，盘点数量：[" + allQty + "]");
                            reSet();
                            getNextPlan();
                        } else {
                            showToast("操作失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        DialogJst.showError(mBaseActivity, errorMessage,
                                3);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Releases the speech recognizer that setUpIat created.
        super.onDestroy();
        mIatUtil.ofDestroy();
    }

    /**
     * 合并商品盘点信息
     */
    private boolean appendSkuExInfo(String skuid, BigDecimal qty) {
        TaskItemSkuCacheBean.SkuQty skuQty = new TaskItemSkuCacheBean.SkuQty();
        skuQty.sku_id = skuid;
        skuQty.qty = qty;
        List<TaskItemSkuCacheBean.SkuQty> skuQtyList = getSkuQtyById(skuid);
        if (isProductBatchOpen()) {
            if (mIsEnableProductionBatch && StringUtil
                    .isEmpty(mProductViewDst.getBatchId())
                    && CommonUtil.isEmptyList(skuQtyList)) {
                boolean isOpenBatch = (StringUtil.equalsIgnoreCase(mPackType, "Pack") && _WMSSetting.WmsSimplifyPack) || _WMSSetting.EnableProducedBatchByBin;
                if (isOpenBatch) {
                    showToast("当前商品必须填入生产批次信息");
                    return false;
                }
            }
            skuQty.batch_id = mProductViewDst.getBatchId();
            skuQty.created = mProductViewDst.getProducedDate();
            if (JustSP.get().getBoolean("key_expiration_date", false)) {
                skuQty.expiration_date = mProductViewDst.getExpirationDate();
            }
            skuQty.supplier_id = mProductViewDst.getSupplierId();
            skuQty.supplier_name = mProductViewDst.getSupplierName();
            TaskItemSkuCacheBean.SkuQty skuQty1 = getSkuQtyByIdWithBatch(skuQty.sku_id, skuQty.batch_id, skuQty.created);
            if (skuQty1 != null) {
                skuQty1.qty = DecimalUtil.add(skuQty1.qty, skuQty.qty);
            } else {
                mSkuCacheBean.skuQtyList.add(skuQty);
            }
        } else {
            if (CommonUtil.isEmptyList(skuQtyList)) {
                mSkuCacheBean.skuQtyList.add(skuQty);
            } else {
                skuQtyList.get(0).qty = DecimalUtil.add(skuQtyList.get(0).qty, skuQty.qty);
            }
        }
        setFocusAndSetText(skuEdit, "");
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product view consumes its own request codes first, so they never reach the switch.
        // Every other code is handled only on RESULT_OK.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // Edited batch fields go into the product view, and from there onto every
                    // mData row whose SKU matches the returned sku_id, before the list redraws.
                    if (data != null) {
                        handleResultIntent(data);
                        showBatchInfo();
                        for (int i = 0; i < mData.size(); i++) {
                            if (StringUtil.isNotEmpty(data.getStringExtra("sku_id")) && StringUtil.equalsIgnoreCase(mData.get(i).SkuId, data.getStringExtra("sku_id"))) {
                                mData.get(i).BatchId = mProductViewDst.getBatchId();
                                mData.get(i).producedDate = mProductViewDst.getProducedDate();
                                mData.get(i).expirationDate = mProductViewDst.getExpirationDate();
                                mData.get(i).SupplierId = mProductViewDst.getSupplierId();
                                mData.get(i).SupplierName = mProductViewDst.getSupplierName();
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.refreshData(mData);
                        }
                    }
                    break;
                case 106:
                    if (data != null) {
                        // A chosen code is written into the SKU field, and the editor action fires
                        // with the same code as the 108 branch, routing it through enterListener.
                        // isChooseSkuCode set here skips the multi-code chooser on that pass.
                        String skuid = data.getStringExtra("skuid");
                        if (!StringUtil.isEmpty(skuid)) {
                            isChooseSkuCode = true;
                            skuEdit.setText(skuid);
                            skuEdit.onEditorAction(66);
                        }
                    }
                    break;
                case 108:
                    if (data != null) {
                        String skuId = data.getStringExtra("skuId");
                        if (!StringUtil.isEmpty(skuId)) {
                            isChooseSkuCode = true;
                            skuEdit.setText(skuId);
                            skuEdit.onEditorAction(66);
                        }
                    }
                    break;
                case REQUEST_INVENTORY_SETTING:
                    // Re-reads the remark toggle that the settings screen may have changed.
                    initSwitchShow();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Shows checkedQty colored against its target: the rate color when above, red when below and
     * black when equal. For a target of 10, 12 is the rate color, 7 is red and 10 is black.
     */
    private void showCheckedQty(TextView textView, BigDecimal targetQty, BigDecimal checkedQty) {
        if (DecimalUtil.greaterThan(checkedQty, targetQty)) {
            textView.setTextColor(getResources().getColor(R.color.color_rate_100));
        } else if (DecimalUtil.smallerThan(checkedQty, targetQty)) {
            textView.setTextColor(Color.RED);
        } else {
            textView.setTextColor(getResources().getColor(R.color.black_text));
        }
        textView.setText(String.valueOf(checkedQty));
    }

    /**
     * Marks the matching mData row counted and stores curQty in it. curQty is the qty of a single
     * tally entry, not the SKU's sum across batches. In multi-batch mode the row must also match
     * the product view's batch and date. A miss adds a row built from mSkuInfo, with qty as InQty
     * and batch fields when batch mode is on. Nothing happens while mData is empty.
     */
    private void notifySkuList(String skuId, BigDecimal qty, BigDecimal curQty) {
        if (mData.size() <= 0) {
            return;
        }
        String batchId = mProductViewDst.getBatchId();
        String producedDate = mProductViewDst.getProducedDate();
        String expirationDate = mProductViewDst.getExpirationDate();
        String supplierName = mProductViewDst.getSupplierName();
        boolean find = false;
        for (TaskItemSkuInfoBean bean : mData) {
            if (bean == null || StringUtil.isEmpty(bean.SkuId)) {
                continue;
            }
            if (StringUtil.equalsIgnoreCase(bean.SkuId, skuId)) {
                if (isAllowMultipleBatchByBinAndEnable()) {
                    if (TextUtils.equals(bean.BatchId, batchId) && TextUtils.equals(bean.producedDate, producedDate)) {
                        bean.isInventory = true;
                        bean.Qty = curQty;
                        find = true;
                        break;
                    }
                } else {
                    bean.isInventory = true;
                    bean.Qty = curQty;
                    find = true;
                    break;
                }
            }
        }
        if (!find) {
            TaskItemSkuInfoBean bean = new TaskItemSkuInfoBean();
            bean.SkuId = skuId;
            bean.InQty = qty;
            bean.Qty = curQty;
            bean.Name = mSkuInfo.getName();
            bean.pic = mSkuInfo.pic;
            bean.isInventory = true;
            bean.PropertiesValue = mSkuInfo.PropertiesValue;
            if (isProductBatchOpen()) {
                bean.BatchId = batchId;
                bean.producedDate = producedDate;
                bean.expirationDate = expirationDate;
                bean.SupplierName = supplierName;
            }
            mData.add(bean);
        }
        if (mAdapter != null) {
            mAdapter.refreshData(mData);
        }
    }

    /**
     * True when produced batches are on together with bin batches or simplified pack. This
     * condition decides whether batch fields are stored and sent.
     */
    private boolean isProductBatchOpen() {
        return _WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack);
    }

    /**
     * Narrows multi-batch mode to a current SKU that uses production batches, on a bin where bin
     * batches are on or which is a "Pack" under simplified pack.
     */
    private boolean isAllowMultipleBatchByBinAndEnable() {
        return isAllowMultipleBatchByBin() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch
                && ((StringUtil.equalsIgnoreCase(mPackType, "Pack") && _WMSSetting.WmsSimplifyPack) || _WMSSetting.EnableProducedBatchByBin);
    }

    /**
     * Returns the tally's own entry objects for the SKU, compared case-insensitively, so callers
     * that change an entry's qty change the tally itself. The result is empty when the SKU has no
     * entry.
     */
    private List<TaskItemSkuCacheBean.SkuQty> getSkuQtyById(String skuId) {
        List<TaskItemSkuCacheBean.SkuQty> skuQtyList = new ArrayList<>();
        for (TaskItemSkuCacheBean.SkuQty skuQty : mSkuCacheBean.skuQtyList) {
            if (StringUtil.equalsIgnoreCase(skuQty.sku_id, skuId)) {
                skuQtyList.add(skuQty);
            }
        }
        return skuQtyList;
    }

    /**
     * Returns the first entry of the SKU whose batch and date both match, case-insensitively. When
     * either batchId or createDate is empty, the first entry of the SKU is returned whatever its
     * batch. The result is null when the SKU has no entry.
     */
    private TaskItemSkuCacheBean.SkuQty getSkuQtyByIdWithBatch(String skuId, String batchId, String createDate) {
        for (TaskItemSkuCacheBean.SkuQty skuQty : mSkuCacheBean.skuQtyList) {
            if (StringUtil.equalsIgnoreCase(skuQty.sku_id, skuId)) {
                // 批次号或生产日期为空时按商品匹配
                if (!StringUtil.isNotEmpty(batchId) || !StringUtil.isNotEmpty(createDate)
                        || (StringUtil.equalsIgnoreCase(skuQty.batch_id, batchId)
                        && StringUtil.equalsIgnoreCase(skuQty.created, createDate))) {
                    return skuQty;
                }
            }
        }
        return null;
    }

    private BigDecimal getSkuQtyByIdWithBatchQty(String skuId, String batchId, String createDate) {
        // Zero when no entry matches, so a new row shows nothing counted.
        TaskItemSkuCacheBean.SkuQty skuQty = getSkuQtyByIdWithBatch(skuId, batchId, createDate);
        return skuQty == null ? BigDecimal.ZERO : skuQty.qty;
    }

    private void addSkuSn() {
        // A serial is stored once: in skuSnSet for the duplicate check, and in the SkuSnEntity of
        // its SKU, which is created on the first serial. These lists are sent as snList in
        // saveJSON.
        if (mSkuInfo == null || !mSkuInfo.isSkuSn() || StringUtil.isEmpty(mSkuInfo.srcScanTxt)
                || mSkuCacheBean.skuSnSet.contains(mSkuInfo.srcScanTxt)) {
            return;
        }
        mSkuCacheBean.skuSnSet.add(mSkuInfo.srcScanTxt);
        boolean isCache = false;
        for (int i = 0; i < mSkuCacheBean.skuSnEntityList.size(); i++) {
            if (TextUtils.equals(mSkuCacheBean.skuSnEntityList.get(i).sku_id, mSkuInfo.SkuId)) {
                mSkuCacheBean.skuSnEntityList.get(i).sns.add(mSkuInfo.srcScanTxt);
                isCache = true;
                break;
            }
        }
        if (!isCache) {
            SkuSnEntity skuSnEntity = new SkuSnEntity();
            skuSnEntity.sku_id = mSkuInfo.SkuId;
            skuSnEntity.sns.add(mSkuInfo.srcScanTxt);
            mSkuCacheBean.skuSnEntityList.add(skuSnEntity);
        }
    }

    /**
     * Sum of every tally entry, shown as the all-stock checked count and in the success toast.
     */
    private BigDecimal getAllQty() {
        BigDecimal qty = BigDecimal.ZERO;
        for (TaskItemSkuCacheBean.SkuQty skuQty : mSkuCacheBean.skuQtyList) {
            qty = DecimalUtil.add(qty, skuQty.qty);
        }
        return qty;
    }

    /**
     * A null skuid returns the first plan's sp_id. Otherwise the first plan whose SKU matches is
     * used. The result is 0 when no plan matches or no bin has loaded.
     */
    private long getPlanSpIdWithSkuId(String skuid) {
        if (mSkuRespBean != null) {
            for (TaskItemSkuRespBean.StockPlan plan : mSkuRespBean.StockPlans) {
                if (skuid == null) {
                    return plan.sp_id;
                } else {
                    if (StringUtil.equalsIgnoreCase(skuid, plan.sku_id)) {
                        return plan.sp_id;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }

    /**
     * Loads the editor's returned batch fields into the product view. "created" falls back to
     * "produced_date", a missing expiration becomes an empty string and a missing supplier id
     * becomes 0.
     */
    private void handleResultIntent(Intent intent) {
        String batchId = intent.getStringExtra("batch_id");
        String producedDate = intent.getStringExtra("created");
        if (StringUtil.isEmpty(producedDate)) {
            producedDate = intent.getStringExtra("produced_date");
        }

        String expirationDate = StringUtil.isEmpty(intent.getStringExtra("expiration_date")) ? "" : intent.getStringExtra("expiration_date");
        int supplierId = intent.getIntExtra("supplier_id", 0);
        String supplierName = intent.getStringExtra("supplier_name");
        mProductViewDst.initWithValue(true, batchId, producedDate, expirationDate, supplierId, supplierName);
    }

    /**
     * Shows a summary of the product view's batch, or nothing when the view is hidden or has no
     * batch id. The format is "batch /date", followed by "(expiration)" under the produced-date
     * setting or " /expiration" under expiration input alone. The supplier is appended when
     * ProducedBatchWarehouseRules equals 2 and a name is present. Batch B1, date D and expiration
     * E under the produced-date setting give "B1 /D(E)".
     */
    private void showBatchInfo() {
        if (mProductViewDst.getVisibility() == View.GONE) {
            txt_batch_info.setText(null);
            return;
        }
        if (StringUtil.isEmpty(mProductViewDst.getBatchId())) {
            txt_batch_info.setText(null);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(mProductViewDst.getBatchId()).append(" /").append(mProductViewDst.getProducedDate());
        if (isEndDate) {
            sb.append("(").append(mProductViewDst.getExpirationDate()).append(")");
        }
        if (!isEndDate && isInputEndDate) {
            sb.append(" /").append(mProductViewDst.getExpirationDate());
        }
        if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
            if (StringUtil.isNotEmpty(mProductViewDst.getSupplierName())) {
                sb.append(" /").append(mProductViewDst.getSupplierName());
            }
        }
        txt_batch_info.setText(sb.toString());
    }

    @Override
    protected String pageName() {
        return "仓位商品盘点（盘点任务）";
    }
}
