/*
 * Runs the bin-by-bin stock count for one inventory count task on a handheld scanner screen. The
 * user scans a bin, which loads that bin's expected stock from the server into a two-column grid.
 * The user then scans packs or SKUs and enters or auto-fills quantities, and these accumulate in
 * mSkuCacheBean. Confirming posts the counts and moves on to the next bin the server reports, or
 * closes the screen when none remain. mSkuCacheBean is the state shared by every step: it is
 * restored from aCache in initValue and written back in onPause, so an interrupted count of the
 * same task can resume at its bin.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.TaskItemSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.SkuSnEntity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.TaskItemSkuCacheBean;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.response.InventoryCountItemRespBean;
import com.tortarel.JustErp.app.wms.model.BinSkuItem;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.inventorycount.StockPlanDetail;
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
import com.tortarel.JustErp.lib.style.bintable.TableItemDecoration;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErpTaskItemActivity extends ErpBaseActivity {
    /**
     * Request code for the common settings screen. When that screen returns, the remark row
     * visibility is re-read and nothing else changes.
     */
    private static final int REQUEST_INVENTORY_SETTING = 2001;

    private EditText binEdit;
    /**
     * Accepts either a pack number or a SKU code. A failed pack lookup falls back to treating the
     * text as a SKU, and counts entered from here go to bin level.
     */
    private EditText packOrSkuEdit;
    /**
     * Used only while a pack is open (lastPackQty set). Counts entered here are added to that
     * pack's SkuQtys instead of the bin-level list.
     */
    private EditText skuEdit;
    private EditText skuQtyEdit;
    private View resetBtn;
    private View confirmBtn;
    private TextView titleTxt;
    private TextView sanTxt;
    /**
     * Running quantity of the current SKU and batch in multiple-batch mode. appandSkuExInfo sets
     * it, getCheckedSkuQty and notifySkuList read it, and reSet puts it back to zero.
     */
    private BigDecimal mCurrentQty = BigDecimal.ZERO;
    private TextView subPackQtyText;
    private EditText backup_edit;
    private IatUtil mIatUtil;
    private ImageView btn_speech;
    /**
     * Its parent row is shown only when isOpenPack is "true". Clicking it drops the open pack so
     * later scans count at bin level again.
     */
    private View nextPackBtn;

    private RelativeLayout rl_sku;
    //批号
    private View ll_batch_info;
    private ImageView btn_batch_info;
    private TextView txt_batch_info;
    private TextView txt_batch_info_title;
    private TextView mTvAllType;
    private TextView mTvAllTypeChecked;
    private LinearLayout mLlAllTypeCheck;
    private LinearLayout mLlStockAllQty;
    private TextView mTvAllStockQty;
    private TextView mTvAllStockQtyChecked;

    private LinearLayout mLlStockSkuQty;
    private TextView mTvSkuStockQty;
    private TextView tvSkuStockQtyChecked;
    //是否扫描批号
    private boolean mIsEnableProductionBatch = false;
    /**
     * Batch number format of the current SKU, passed to the batch info screen. loadSkuInfo empties
     * it before each lookup.
     */
    private String mProductionBatchFormat = "";
    //编号+名称复合控件
    private ProductViewV2 mProductViewDst;
    //称重输入组件
    private WeightInputView mWeightInputView;
    private RelativeLayout mRlRemark;
    private View qtyParentView;

    /**
     * Pack sent with the default-pack batch request. It comes from the bin info when batch
     * settings are on, or from the last pack scanned.
     */
    private String mPackId = "";
    /**
     * Compared with "Pack" in every produced-batch rule. It is filled from the bin info only when
     * produced batches are enabled.
     */
    private String mPackType = "";
    /**
     * A non-empty value means a pack was already scanned on this bin. While produced batches are
     * enabled, loadPackInfo refuses a second pack.
     */
    private String mLastPackId = "";
    /**
     * Sum of expected quantities for the bin, built in getPlanDetailByBin. It is the target that
     * the counted total is coloured against.
     */
    private BigDecimal mTotalQty = BigDecimal.ZERO;//中间值
    /**
     * Expected quantity of the SKU last passed to showScanCount. notifySkuList copies it into a
     * new grid row.
     */
    private BigDecimal mSkuTotalQty = BigDecimal.ZERO;
    /**
     * One JSON object per SKU and batch with its accumulated qty. It is filled only in
     * multiple-batch mode and is sent in saveJSON as MultipleBatchItems or batchItems.
     */
    private JSONArray mBatchList = new JSONArray();
    private RecyclerView mRvSku;
    private TaskItemSkuAdapter mSkuAdapter;
    /**
     * Rows of the two-column grid. An empty BinSkuItem pads the list to an even length so the last
     * row is complete.
     */
    private final List<BinSkuItem> mSkuList = new ArrayList<>();
    /**
     * Bins still to count, as returned by GetUnPackAllPlans. After a successful save the saved bin
     * is taken out and the first remaining entry becomes the next bin.
     */
    private final List<String> mBinList = new ArrayList<>();
    /**
     * Both reSet and a change of bin clear it. removeScannedSn deletes an entry once its last SN
     * is gone, so that SKU can be scanned by plain code again.
     */
    private final HashMap<String, Integer> skuSnState = new HashMap<>(); // 条码跟sn混扫先从这里拦截，-1：存在sn 1：不存在sn
    private LinearLayout mSelectSkuBtn;
    /**
     * SKU ids of the bin kept out of the grid when packs are not activated and show type is 1.
     * They are offered to the SKU list picker when the grid is empty.
     */
    private final List<String> mChooseSkuList = new ArrayList<>();
    private ImageView mIvSetting;

    /**
     * Value 2 shows the expected and checked quantity panels and keeps the grid updated after each
     * count. Value 1 skips grid updates in notifySkuList.
     */
    private int mShowSkuType = 1;

    //二维码中带出的数量
    private BigDecimal scanSkuQty = BigDecimal.ZERO;
    /**
     * Set when the user picked a SKU from a list screen, so the multi-code chooser is skipped for
     * that one lookup. It is cleared once the lookup succeeds.
     */
    private boolean isChooseSkuCode = false;
    private boolean isEndDate = false;
    private boolean isInputEndDate = false;
    /**
     * Becomes true after the first accepted count and false on reset. onBatchListLoaded uses it to
     * decide whether cached rows need the new batch.
     */
    private boolean isUpdate = false;
    private boolean isShowRemark = true;

    /**
     * Holds the bin being counted, the bin-level and per-pack quantities, the scanned SNs and the
     * open pack. Every count reads or writes this object.
     */
    private TaskItemSkuCacheBean mSkuCacheBean;
    /**
     * Kept as the raw intent string and compared with "true" ignoring case, both to show the pack
     * controls and to choose how a scanned pack is counted.
     */
    private String mTaskId, mIsOpenPack;

    public static final String CACHE_TASK_ITEM_KEY = "ErpTaskItemData";//ACache记录

    /**
     * Plan detail of the bin last loaded. Confirm, the SKU picker and analysisSkuInfo all depend
     * on it, and recordStartTime reads its StockPlan.
     */
    private StockPlanDetail mPlanDetail;

    /**
     * Number of SKU rows before padding, the target for the checked type count.
     */
    private int mTypeQty;

    @Override
    public String getEachTag() {
        return "INVENTORY_EACH";
    }

    @Override
    protected String pageName() {
        return "仓位盘点（盘点任务）";
    }

    @Override
    protected Map<String, Object> pageExt() {
        // Adds the task id to the page map built by the superclass.
        Map<String, Object> map = super.pageExt();
        map.put("task_id", mTaskId);
        return map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: handleIntent must run before initComponse because the adapter takes
        // mShowSkuType, and initValue needs both the views and mTaskId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_stocktask_item);
        setUpIat();
        handleIntent();
        initComponse();
        initValue();
    }


    private void handleIntent() {
        // mShowSkuType defaults to 1 when the extra is absent.
        mTaskId = getIntent().getStringExtra("taskId");
        mIsOpenPack = getIntent().getStringExtra("isOpenPack");
        mShowSkuType = getIntent().getIntExtra("showSkuType", 1);
    }

    private void initValue() {
        // In pack mode the next-pack row is shown. Otherwise the separate SKU field row is hidden
        // and all scans go through the pack/SKU field.
        titleTxt.setText("仓位盘点(单号:" + mTaskId + ")");
        if (mIsOpenPack.equalsIgnoreCase("true")) {
            ((LinearLayout) nextPackBtn.getParent()).setVisibility(View.VISIBLE);
        }
        if (!mIsOpenPack.equalsIgnoreCase("true")) {
            rl_sku.setVisibility(View.GONE);
        }
        setFocusAndSetText(binEdit, "");
        // Kept so the by-each toggle and initial layout can hide the whole quantity row, not just
        // the field.
        qtyParentView = (View) skuQtyEdit.getParent();
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        // A cache that cannot be parsed is only logged. The bean stays null and a fresh one for
        // this task is created below.
        try {
            String json = aCache.getAsString(CACHE_TASK_ITEM_KEY);
            mSkuCacheBean = JSON.parseObject(json, TaskItemSkuCacheBean.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (mSkuCacheBean == null) {
            mSkuCacheBean = new TaskItemSkuCacheBean();
            mSkuCacheBean.taskId = mTaskId;
        }
        mSkuCacheBean.initCheck();
        //1.任务ID与任务ID一致，默认显示缓存中的仓位
        if (mSkuCacheBean.validCheck(mTaskId)) {
            binEdit.setText(mSkuCacheBean.bin);
            getPlanDetailByBin(binEdit.getText().toString(), true);
        }

        //2.任务ID与订单ID不一致，默认显示第一个仓位
        //3.判断当前是否有进行中的盘点单，如果有继续盘点，如果没有新增盘点单
        else {
            // Otherwise the cache is taken over for this task and emptied. clearStockPlan runs
            // only if a bin and plan detail are already held. Failing that, the next bin comes
            // from GetNextPlan when packs are activated, or from GetUnPackAllPlans when they are
            // not.
            mSkuCacheBean.taskId = mTaskId;
            reSet(false);

            if (StringUtil.isNotEmpty(mSkuCacheBean.bin) && mPlanDetail != null && mPlanDetail.StockPlan != null) {
                clearStockPlan();
            } else if (WmsConfig.getInstance().getConfig().PackActivated) {
                getNextPlan();
            } else {
                getUnPackAllPlans();
            }
        }
        //称重下单需求 判断开关 并判断是否开启了按个下单
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);

        mLlStockAllQty.setVisibility(mShowSkuType == 2 ? View.VISIBLE : View.GONE);
        mLlStockSkuQty.setVisibility(mShowSkuType == 2 ? View.VISIBLE : View.GONE);
        mLlAllTypeCheck.setVisibility(mShowSkuType == 2 ? View.VISIBLE : View.GONE);

        // Both flags shape how batch information is shown and which batch fields are stored with a
        // count.
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
        isInputEndDate = JustSP.get().getBoolean("key_expiration_date", false);

        // A setting can forbid picking SKUs from a list, which hides the picker button.
        mSelectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);

        initSwitchShow();
    }

    @Override
    protected void onPause() {
        // Progress is saved on every pause so that leaving and returning resumes at the same bin.
        // A cache that no longer matches this task is deleted instead.
        super.onPause();
        //退出回来从缓存中拿数据
        if (mSkuCacheBean.validCheck(mTaskId)) {
            aCache.put(CACHE_TASK_ITEM_KEY, JSON.toJSONString(mSkuCacheBean)); //先更新缓存
        } else {
            aCache.remove(CACHE_TASK_ITEM_KEY); //出现异常移除
        }
    }

    private void initComponse() {
        // Binds the views and attaches every listener. None of these listeners work until this has
        // run.
        titleTxt = findViewById(R.id.top_title);
        mTvAllType = findViewById(R.id.tv_all_type);
        mTvAllTypeChecked = findViewById(R.id.tv_all_type_checked);
        sanTxt = findViewById(R.id.san_goods_no_text);
        subPackQtyText = findViewById(R.id.txt_SubPackQty);
        backup_edit = findViewById(R.id.backup_edit);
        binEdit = findViewById(R.id.bin_edit);

        rl_sku = findViewById(R.id.rl_sku);
        ll_batch_info = findViewById(R.id.ll_batch_info);
        btn_batch_info = findViewById(R.id.btn_batch_info);
        txt_batch_info = findViewById(R.id.txt_batch_info);
        txt_batch_info_title = findViewById(R.id.txt_batch_info_title);
        mTvAllStockQty = findViewById(R.id.tv_stock_all_qty);
        mTvAllStockQtyChecked = findViewById(R.id.tv_stock_all_qty_checked);
        mTvSkuStockQty = findViewById(R.id.tv_stock_sku_qty);
        tvSkuStockQtyChecked = findViewById(R.id.tv_stock_sku_qty_checked);
        mLlStockAllQty = findViewById(R.id.ll_stock_all_qty);
        mLlStockSkuQty = findViewById(R.id.ll_stock_sku_qty);
        mLlAllTypeCheck = findViewById(R.id.ll_all_type_check);
        mProductViewDst = findViewById(R.id.product_view_dst);
        mWeightInputView = findViewById(R.id.weight_input_view);
        mRlRemark = findViewById(R.id.rl_remark);
        mIvSetting = findViewById(R.id.top_right_setting);
        mSelectSkuBtn = findViewById(R.id.incount_goods_select_btn);

        // When both settings are on, the second title wins because it is set last.
        if (JustSP.get().getBoolean("key_expiration_date", false)) {
            txt_batch_info_title.setText("生产批次/生产日期/有效期至/供应商");
        }
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false)) {
            txt_batch_info_title.setText("生产批次/生产日期/供应商");
        }

        skuEdit = findViewById(R.id.goods_no_edit);
        packOrSkuEdit = findViewById(R.id.goods_position_edit);
        skuQtyEdit = findViewById(R.id.goods_count_edit);

        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(btnClick);

        addEditChangTextListener(binEdit);
        addEditChangTextListener(packOrSkuEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(skuQtyEdit);
        addEditChangTextListener(mWeightInputView.getEditor());

        nextPackBtn = findViewById(R.id.next_pack_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
        resetBtn = findViewById(R.id.reset_btn);
        btn_speech = findViewById(R.id.btn_speech);

        packOrSkuEdit.setOnEditorActionListener(enterListener);
        binEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);
        // The header toggle switches by-each counting. The quantity row and, when enabled, the
        // weight field are hidden in by-each mode and shown otherwise, and any typed quantity is
        // cleared either way.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //按个盘点时隐藏数量输入框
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
            }
        });

        //设置焦点
        setNumEditView(skuQtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String skuQty = skuQtyEdit.getText().toString().trim();
                BigDecimal countBig = DecimalUtil.toBigDecimal(skuQty);
                if (StringUtil.isEmpty(skuQty)) {
                    showToast("请输入盘点数量");
                    return true;
                }
                if (DecimalUtil.smallerThanZero(countBig)) {
                    skuQtyEdit.setText("");
                    showToast("请输入正确的盘点数量");
                    return true;

                }
                //数量达到预设上限时需确认
                if (DecimalUtil.greaterOrEqualThan(countBig, mSp.getSkuQtyLimit())) {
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
                    return true;
                } else {
                    doCountEnter();
                    return true;
                }
            }
        }));

        //设置重量焦点
        setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                        setFocusAndSetText(skuQtyEdit, "");
                    } else {
                        String weightqty = mWeightInputView.getEditor().getText().toString().trim();
                        Float qty = StringUtil.toFloat(weightqty);
                        if (mSkuInfo != null && mSkuInfo.Weight > 0 && qty >= mSkuInfo.Weight) {
                            float fq = qty / mSkuInfo.Weight;
                            skuQtyEdit.setText(StringUtil.FloatSaveOne(fq) + "");
                            skuQtyEdit.setHint(StringUtil.FloatSaveOne(fq) + "");
                            setFocus(skuQtyEdit);
                        } else {
                            mWeightInputView.getEditor().setText("");
                            showToast("请输入正确的商品重量");
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }
        }), "numberDecimal");
        // Loaded batch dates lead straight to quantity entry. Choosing the batch list opens the
        // batch id screen for the current SKU; its result comes back through the product view.
        // Once a batch is picked and counting has started with batch mode on, the batch id, date,
        // expiry and supplier are copied into every cached bin-level row of that SKU.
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
                intent.setClass(ErpTaskItemActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                showBatchInfo();
                String skuId = data.getStringExtra("sku_id");
                //修改批次库存结束后，需将批次对应的库存更新到缓存中
                if (isUpdate && isProductBatchOpen()) {
                    for (int i = 0; i < mSkuCacheBean.skuQtyList.size(); i++) {
                        if (mSkuCacheBean.skuQtyList.get(i).sku_id.equalsIgnoreCase(skuId)) {
                            TaskItemSkuCacheBean.SkuQty skuQty = mSkuCacheBean.skuQtyList.get(i);
                            skuQty.batch_id = mProductViewDst.getBatchId();
                            skuQty.created = mProductViewDst.getProducedDate();
                            if (isInputEndDate) {
                                skuQty.expiration_date = mProductViewDst.getExpirationDate();
                            }
                            skuQty.supplier_id = mProductViewDst.getSupplierId();
                            skuQty.supplier_name = mProductViewDst.getSupplierName();
                        }
                    }
                }
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo)
                        .supportEditConfig(true);
            }
        });

        //初始化库存的RecyclerView
        mRvSku = findViewById(R.id.rv_sku);
        mRvSku.setLayoutManager(new GridLayoutManager(this, 2));
        mRvSku.addItemDecoration(new TableItemDecoration());
        mSkuAdapter = new TaskItemSkuAdapter(mSkuList, this, new TaskItemSkuAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(BinSkuItem binSkuItem) {
                // Padding rows have no sku_id, so a long press on them does nothing.
                if (StringUtil.isEmpty(binSkuItem.sku_id)) return;
                RouterUtil.startActivity(ErpTaskItemActivity.this, "/wms/searchSkuDetail?skuId=" + binSkuItem.sku_id);
            }
        });
        mSkuAdapter.setShowSkuType(mShowSkuType);
        mRvSku.setAdapter(mSkuAdapter);

        confirmBtn.setOnClickListener(btnClick);
        resetBtn.setOnClickListener(btnClick);
        btn_speech.setOnClickListener(btnClick);
        nextPackBtn.setOnClickListener(btnClick);
        btn_batch_info.setOnClickListener(btnClick);
        mSelectSkuBtn.setOnClickListener(btnClick);
    }


    //扫码控件
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Enter action is handled. The same listener serves the bin, pack/SKU and SKU
            // fields, told apart by view id, and it reports the event as handled in every case.
            if (isKeyEnter(actionId, event)) {
                if (v.getId() == binEdit.getId()) {
                    String bin = StringUtil.formatInput(binEdit.getText().toString());
                    if (bin.isEmpty()) {
                        showToast("请扫描库位");
                        setFocusAndSetText(binEdit, "");
                        return true;
                    }
                    // Special bin codes are refused while produced batches are enabled.
                    if (WhIdTypeUtil.isSpecialCode(bin) && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                        DialogJst.showError(mBaseActivity, "开启生产批次暂不支持盘点暂存位库存", 3);
                        return true;
                    }
                    // Scanning a different bin discards the SN state and the cached progress
                    // before the new bin loads, so counts never carry over between bins.
                    if (mSkuCacheBean.bin == null || !StringUtil.equalsIgnoreCase(bin, StringUtil.formatInput(mSkuCacheBean.bin))) {
                        skuSnState.clear();
                        mSkuCacheBean.remove(false);
                    }
                    getPlanDetailByBin(bin, false);

                } else if (v.getId() == packOrSkuEdit.getId()) {
                    // A pack lookup is tried first. loadPackInfo falls back to a SKU lookup when
                    // the code is not a pack.
                    String packCode = Utility.formatSkuId(packOrSkuEdit);
                    if (packCode.isEmpty()) {
                        showToast("请扫描箱号或条码");
                        return true;
                    }
                    sanTxt.setText(packCode);
                    UMengEvent.taskItemScanSku(mTaskId, packCode);
                    loadPackInfo(packCode);

                } else if (v.getId() == skuEdit.getId()) {
                    // bin holds the raw text of the SKU field and is what loadSkuInfo receives as
                    // its binId argument.
                    String bin = skuEdit.getText().toString().trim();
                    String skuId = Utility.formatSkuId(skuEdit);
                    if (skuId.isEmpty()) {
                        showToast("请扫描商品编号");
                        return true;
                    }
                    if (!checkSkuId(skuId)) return true;
                    sanTxt.setText(skuId);
                    UMengEvent.taskItemScanSku(mTaskId, skuId);
                    // A scanned code may carry both a SKU id and a quantity. The id replaces the
                    // field text, and a quantity above zero is kept in scanSkuQty so goQty can
                    // submit it without typing.
                    JSONObject object = CommonRequest.skuScanInfoParse(skuId);
                    scanSkuQty = StringUtil.getBigDecimal(object, "Qty");
                    skuId = StringUtil.getString(object, "SkuId", "");
                    skuEdit.setText(skuId);
                    loadSkuInfo(bin, skuEdit);
                }
            }
            return true;
        }
    };

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == confirmBtn) {
                // Confirm needs a loaded plan. With nothing counted, the user confirms counting
                // the bin as empty. Otherwise the warning depends on settings: with packs and
                // produced batches both on, uncounted batch stock is reported as becoming empty;
                // with packs only, uncounted stock; otherwise a plain confirmation.
                if (mPlanDetail == null || mPlanDetail.StockPlan == null) {
                    showToast("请扫描仓位");
                    return;
                }
                if (mSkuCacheBean.skuQtyList.isEmpty() && mSkuCacheBean.packQtyList.isEmpty()) {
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
                    String tip = WmsConfig.getInstance().getConfig().PackActivated && WmsConfig.getInstance().getConfig().EnableProducedBatch ?
                            "PDA未盘点的商品批次库存会盘点为空,确认盘点？" :
                            WmsConfig.getInstance().getConfig().PackActivated && (!WmsConfig.getInstance().getConfig().EnableProducedBatch) ?
                                    "PDA未盘点的商品库存会盘点为空,确认盘点？" :
                                    "确认盘点？";
                    DialogJst.sendConfrimMessage(mBaseActivity, tip, new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            saveJSON();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

            } else if (v == resetBtn) {
                // Reset asks first, then clears every count for the bin through reSet(true), which
                // reloads the same bin when packs are not activated.
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        playEnd();
                        reSet(true);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else if (v == btn_speech) {
                // Speech input starts only once the audio permission check passes. The recognised
                // text fills the remark field.
                if (PermissionsUtil.checkAudioPermission(ErpTaskItemActivity.this)) {
                    mIatUtil.ofSpeechRecord();
                }

            } else if (v == nextPackBtn) {
                // Closing a pack only clears the open-pack reference. The pack's counts stay in
                // packQtyList, and later scans count at bin level.
                if (mSkuCacheBean.lastPackQty != null) {
                    mSkuCacheBean.lastPackQty = null;
                    setFocusAndSetText(packOrSkuEdit, "");
                } else {
                    ToastUtil.getInstance().showToast("当前不是箱盘点");
                }

            } else if (v == btn_batch_info) {
                // Opens the batch info screen with the current batch values. Its result, request
                // 1001, is applied by handleResultIntent. The end date is sent only when end dates
                // are derived from the produced date.
                String bin = StringUtil.formatInput(binEdit.getText().toString());
                Intent intent = new Intent(ErpTaskItemActivity.this, ErpBatchInfoActivity.class);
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
                intent.putExtra("ProductionBatchFormat", mProductionBatchFormat);
                intent.putExtra("isCheckEnableEdit", true);
                startActivityForResult(intent, 1001);

            } else if (v == mIvSetting) {
                RouterUtil.startActivityForResult(ErpTaskItemActivity.this, "/wms/inventory/commonsetting", REQUEST_INVENTORY_SETTING);

            } else if (v == mSelectSkuBtn) {
                // The SKU picker needs a scanned bin and a loaded plan. For the unbound-bin
                // placeholder, the list screen gets the grid's SKU ids, or mChooseSkuList when the
                // grid is empty, and returns on request 109. Any other bin opens the SKU info
                // screen on request 108, queried by pack id when the bin holds a default pack.
                String bin = binEdit.getText().toString().trim();
                if (TextUtils.isEmpty(bin)) {
                    showToast("请扫描仓位");
                    return;
                }

                if (mPlanDetail == null) return;
                if ("未绑定仓位".equalsIgnoreCase(bin)) {
                    Bundle bundle = new Bundle();
                    ArrayList<String> skuIds = new ArrayList<>();
                    if (mSkuList.size() > 0) {
                        for (int index = 0; index < mSkuList.size(); index++) {
                            if (StringUtil.isNotEmpty(mSkuList.get(index).sku_id)) {
                                skuIds.add(mSkuList.get(index).sku_id);
                            }
                        }
                    }
                    if (mSkuList.isEmpty() && mChooseSkuList.size() > 0) {
                        skuIds.addAll(mChooseSkuList);
                    }
                    if (!skuIds.isEmpty()) {
                        bundle.putStringArrayList("skuids", skuIds);
                    }
                    bundle.putString("from", "taskitem");
                    RouterUtil.startActivityForResult(ErpTaskItemActivity.this, "/mobile/skulist", bundle, 109);
                } else {
                    String binOrPackNo = bin;
                    //默认箱时按箱号查询商品
                    if (mPlanDetail != null && mPlanDetail.StockPlan != null && StringUtil.equalsIgnoreCase(mPlanDetail.StockPlan.pack_type, "DefaultPack")) {
                        binOrPackNo = mPlanDetail.StockPlan.pack_id;
                    }
                    Intent intent = new Intent(ErpTaskItemActivity.this, ErpSkuInfoActivity.class);
                    intent.putExtra("bin", binOrPackNo);
                    startActivityForResult(intent, 108);
                }
            }
        }
    };

    //初始化标识设置
    private void initSwitchShow() {
        // Turning the remark off also clears it, so saveJSON sends an empty remark.
        isShowRemark = mSp.getBoolean("inventory_count_input_remark", true);
        if (isShowRemark) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
            backup_edit.setText("");
        }

    }

    private void setUpIat() {
        // Speech results replace the remark text and log an analytics event. Errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
                UMengEvent.xunfeiOcr("商品盘点");
            }

            @Override
            public void onError(String errorInfo) {

            }
        });
    }

    /**
     * Validates and scales a typed quantity before it is recorded. The checks are repeated here
     * because the scanned-quantity path in goQty calls this directly.
     */
    private void doCountEnter() {
        //盘点数量判定
        String skuQty = skuQtyEdit.getText().toString().trim();
        BigDecimal countBig = DecimalUtil.toBigDecimal(skuQty);
        if (StringUtil.isEmpty(skuQty)) {
            showToast("请输入盘点数量");
            return;
        }
        if (DecimalUtil.smallerThanZero(countBig)) {
            skuQtyEdit.setText("");
            showToast("请输入正确的盘点数量");
            return;
        }
        // A SKU with produced batches under pack or bin batch rules cannot be counted without a
        // batch id.
        if (mIsEnableProductionBatch && (TextUtils.equals(mPackType, "Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin) && StringUtil.isEmpty(mProductViewDst.getBatchId())) {
            showToast("当前商品必须填入生产批次信息");
            return;
        }

        // The SKU comes from the SKU field when a pack is open, or from the pack/SKU field
        // otherwise.
        String sku = skuEdit.getText().toString();
        if (StringUtil.isEmpty(sku))
            sku = packOrSkuEdit.getText().toString();


        //判断是否开启了商品箱规并且商品箱等于大于 1 如果是 则需要计算出对应商品的箱子数量
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            // With the pack rule on, the entered figure is a number of packs and the label "X n"
            // gives the pack size. For example, 3 entered with "X 12" records 36.
            countBig = DecimalUtil.multiply(countBig, subPackQtyText.getText().toString().replace("X ", ""));
        }

        // Checked again after scaling, so a multiplied value above the input maximum is rejected.
        if (DecimalUtil.smallerThanZero(countBig) || DecimalUtil.greaterThan(countBig, StringUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            return;
        }
        mWeightInputView.getEditor().setText("");

        doCountEnterInner(sku, countBig);
    }

    /**
     * Records the quantity and refreshes the counts and grid. appandSkuExInfo returns false only
     * when batch information is missing. In that case an SN that analysisSkuInfo already marked as
     * scanned is removed again, so it can be rescanned.
     */
    private void doCountEnterInner(String sku, BigDecimal qty) {
        if (appandSkuExInfo(sku, qty)) {
            playEnd();
            isUpdate = true;
            mIsEnableProductionBatch = false;
        } else if (mSkuInfo != null && mSkuInfo.isSkuSn() && StringUtil.isNotEmpty(mSkuInfo.srcScanTxt)) {
            removeScannedSn(mSkuInfo.SkuId, mSkuInfo.srcScanTxt);
        }
        //查找并显示当前仓位【本任务】sku已扫描数量 tvSkuStockQty tvSkuCountChecked
        showScanCount(sku);
        //更新sku列表
        notifySkuList(sku, mSkuTotalQty, getCheckedSkuQty(sku));
        // Afterwards the quantity, pack-size label and batch display are cleared for the next
        // scan.
        skuQtyEdit.setText("");
        skuQtyEdit.setHint("");
        subPackQtyText.setVisibility(View.GONE);
        subPackQtyText.setText("");
        mProductViewDst.init(false);
        mIsEnableProductionBatch = false;
        ll_batch_info.setVisibility(View.GONE);
        txt_batch_info.setText("");
    }

    /**
     * Takes one SN out of the scanned set and out of its SKU's entity. When the entity becomes
     * empty it is dropped, and the SKU's SN state is cleared with it.
     */
    private void removeScannedSn(String skuId, String sn) {
        mSkuCacheBean.skuSnSet.remove(sn);
        if (mSkuCacheBean.skuSnEntityList == null) return;
        for (int i = 0; i < mSkuCacheBean.skuSnEntityList.size(); i++) {
            SkuSnEntity entity = mSkuCacheBean.skuSnEntityList.get(i);
            if (TextUtils.equals(entity.sku_id, skuId)) {
                entity.sns.remove(sn);
                if (entity.sns.isEmpty()) {
                    mSkuCacheBean.skuSnEntityList.remove(i);
                    skuSnState.remove(skuId);
                }
                break;
            }
        }
    }

    /**
     * Refreshes the three count panels. The given SKU's counted quantity is summed over bin-level
     * rows and over every pack. The type count adds the bin-level rows to each pack's row count,
     * so a SKU in two places counts twice: 2 bin rows and a pack with 3 rows give 5. An empty
     * skuId skips the per-SKU figures.
     */
    private void showScanCount(String skuId) {
        BigDecimal skuQtyCount = BigDecimal.ZERO;
        if (!StringUtil.isEmpty(skuId)) {
            for (int i = 0; i < mSkuCacheBean.skuQtyList.size(); i++) {
                if (mSkuCacheBean.skuQtyList.get(i).sku_id.equalsIgnoreCase(skuId)) {
                    skuQtyCount = DecimalUtil.add(skuQtyCount, mSkuCacheBean.skuQtyList.get(i).qty);
                }
            }
        }
        int sku_type = mSkuCacheBean.skuQtyList.size();
        int total = 0;
        for (int i = 0; i < mSkuCacheBean.packQtyList.size(); i++) {
            TaskItemSkuCacheBean.PackQty packQty = mSkuCacheBean.packQtyList.get(i);
            for (int k = 0; k < packQty.SkuQtys.size(); k++) {
                if (!StringUtil.isEmpty(skuId) && skuId.equalsIgnoreCase(packQty.SkuQtys.get(k).sku_id)) {
                    skuQtyCount = DecimalUtil.add(skuQtyCount, packQty.SkuQtys.get(k).qty);
                }
            }
            total = total + packQty.SkuQtys.size();
        }
        //商品种类
        sku_type = sku_type + total;
        // The type count is coloured against mTypeQty, the number of expected SKU rows.
        showCheckedQty(mTvAllTypeChecked, DecimalUtil.toBigDecimal(mTypeQty), DecimalUtil.toBigDecimal(sku_type));

        //本次任务中仓位当前sku的总数量
        boolean isExit = false; //商品是否存在所选仓位
        // The expected quantity comes from the grid row of the SKU, or zero when the SKU is not
        // expected on this bin.
        for (BinSkuItem item : mSkuList) {
            if (item != null && !StringUtil.isEmpty(item.sku_id) && item.sku_id.equalsIgnoreCase(skuId)) {
                isExit = true;
                mSkuTotalQty = item.qty;
                mTvSkuStockQty.setText(String.valueOf(item.qty));
                break;
            }
        }
        if (!isExit) {
            mSkuTotalQty = BigDecimal.ZERO;
            mTvSkuStockQty.setText("0");

        }

        //本次任务中仓位当前sku的已盘点数量
        if (!StringUtil.isEmpty(skuId)) {
            showCheckedQty(tvSkuStockQtyChecked, mSkuTotalQty, skuQtyCount);
        } else {
            tvSkuStockQtyChecked.setText("0");
            tvSkuStockQtyChecked.setTextColor(getResources().getColor(R.color.black_text));
        }
        // The overall counted total is compared with mTotalQty. Any failure while summing shows a
        // black zero.
        try {
            BigDecimal total_qty = BigDecimal.ZERO;
            for (int i = 0; i < mSkuCacheBean.skuQtyList.size(); i++) {
                total_qty = DecimalUtil.add(total_qty, mSkuCacheBean.skuQtyList.get(i).qty);
            }
            for (int i = 0; i < mSkuCacheBean.packQtyList.size(); i++) {
                TaskItemSkuCacheBean.PackQty packQty = mSkuCacheBean.packQtyList.get(i);
                for (int j = 0; j < packQty.SkuQtys.size(); j++) {
                    total_qty = DecimalUtil.add(total_qty, packQty.SkuQtys.get(j).qty);
                }
            }
            showCheckedQty(mTvAllStockQtyChecked, mTotalQty, total_qty);
        } catch (Throwable t) {
            t.printStackTrace();
            mTvAllStockQtyChecked.setTextColor(getResources().getColor(R.color.black_text));
            mTvAllStockQtyChecked.setText("0");
        }
    }

    /**
     * Clears every count, SN and display value for the bin. With is_reset true and packs not
     * activated, the same bin is reloaded, or the unbound-bin placeholder when the field is empty.
     * In all other cases the bin field is emptied for a new scan.
     */
    private void reSet(boolean is_reset) {
        isUpdate = false;
        mCurrentQty = BigDecimal.ZERO;
        mLastPackId = "";
        packOrSkuEdit.setText("");
        skuEdit.setText("");
        skuQtyEdit.setHint("");
        // In by-each mode the quantity field holds 1.
        if (isByEach) {
            skuQtyEdit.setText("1");
        } else {
            skuQtyEdit.setText("");
        }
        sanTxt.setText("-------");
        cleanSkuInfo();//清除商品信息
        skuSnState.clear(); //清空商品SN状态
        mWeightInputView.getEditor().setText("");
        backup_edit.setText("");
        mTvAllType.setText("0");
        mTvAllTypeChecked.setText("0");
        mTvAllTypeChecked.setTextColor(getResources().getColor(R.color.black_text));
        mSkuCacheBean.skuQtyList.clear();
        mSkuCacheBean.packQtyList.clear();
        mSkuCacheBean.skuSnSet.clear();
        mSkuCacheBean.skuSnEntityList.clear();
        mSkuCacheBean.lastPackQty = null;
        //重置且不开启箱盘点 此时从缓存中的binEdit的文本去请求明细
        if (is_reset && !WmsConfig.getInstance().getConfig().PackActivated) {
            if (StringUtil.isEmpty(binEdit.getText().toString())) {
                binEdit.setText("未绑定仓位");
            }
            getPlanDetailByBin(binEdit.getText().toString(), false);
        } else {
            setFocusAndSetText(binEdit, "");
        }
        mBatchList.clear();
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

        mSkuList.clear();
        mSkuAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server whether the code is a pack. A null result or a failed request treats the
     * code as a SKU instead. A found pack is reused from packQtyList when scanned before, or
     * created and added, and becomes the open pack.
     */
    private void loadPackInfo(final String packNo) {
        List<Object> request = new ArrayList<>();
        request.add(packNo);
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckPack", request,
                new RequestCallBack<InventoryCountItemRespBean>() {
                    @Override
                    public void onSuccess(InventoryCountItemRespBean result, String msg) {
                        if (result == null) {
                            onFailure(-1, null);
                            return;
                        }
                        // While produced batches are enabled, only one pack per bin may be
                        // counted.
                        if (StringUtil.isNotEmpty(mLastPackId) && WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                            DialogJst.showError(ErpTaskItemActivity.this, "开启生产批次，暂不支持盘点仓位多箱号！", 3);
                            return;
                        }
                        // A pack the system holds as empty is refused, and the user must count it
                        // as a pack.
                        if (CommonUtil.isEmptyList(result.items)) {
                            DialogJst.showError(ErpTaskItemActivity.this, "此箱在系统中为空箱，如有实物请对此箱做盘点", 3);
                            setFocusAndSetText(packOrSkuEdit, null);
                            return;
                        }

                        //此箱在在这个仓位上并且是第一次扫描盘点则创建箱数据并存入缓存中，显示汇总时显示缓存中的商品数量
                        recordStartTime();
                        mSkuCacheBean.lastPackQty = null;
                        for (int i = 0; i < mSkuCacheBean.packQtyList.size(); i++) {
                            TaskItemSkuCacheBean.PackQty packQty = mSkuCacheBean.packQtyList.get(i);
                            if (packQty.packId.equalsIgnoreCase(packNo)) {
                                mSkuCacheBean.lastPackQty = packQty; //这个箱子之前已经扫描过一次
                                break;
                            }
                        }
                        if (mSkuCacheBean.lastPackQty == null) {
                            mSkuCacheBean.lastPackQty = new TaskItemSkuCacheBean.PackQty();
                            mSkuCacheBean.lastPackQty.packId = packNo;
                            mSkuCacheBean.lastPackQty.SkuQtys = new ArrayList<>();
                            mSkuCacheBean.packQtyList.add(mSkuCacheBean.lastPackQty);
                        }
                        playEnd();
                        mPackId = packNo;
                        mLastPackId = packNo;

                        // In open-pack mode the user then scans the SKUs inside the pack.
                        // Otherwise the system contents are copied in as its counted quantities;
                        // for example, a pack holding 4 of A and 2 of B adds rows A=4 and B=2.
                        if (mIsOpenPack.equalsIgnoreCase("true")) {
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            setFocusAndSetText(packOrSkuEdit, "");
                            for (int i = 0; i < result.items.size(); i++) {
                                InventoryCountItemRespBean.Item item = result.items.get(i);
                                TaskItemSkuCacheBean.SkuQty skuQty = new TaskItemSkuCacheBean.SkuQty();
                                skuQty.sku_id = item.sku_id;
                                skuQty.qty = item.qty;
                                mSkuCacheBean.lastPackQty.SkuQtys.add(skuQty);
                            }
                            showScanCount("");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loadSkuInfo(packNo, packOrSkuEdit);
                    }
                });
    }

    /**
     * Looks up the SKU typed in editText. The batch flags are cleared before the request so the
     * previous SKU's batch state cannot carry over, and a quantity carried by a code scanned in
     * the SKU field is dropped when the SKU comes from the pack/SKU field.
     */
    private void loadSkuInfo(String binId, final EditText editText) {
        final String key = editText.getText().toString().trim();
        mIsEnableProductionBatch = false;
        mProductionBatchFormat = "";
        // A quantity carried by a scanned code applies only to the SKU field.
        if (editText == packOrSkuEdit) scanSkuQty = BigDecimal.ZERO;
        CommonRequest.getSkuInfo(this, Scan.Stock, binId, key, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo info) {
                // A null info is dropped without a message.
                if (info == null) return;
                if (!info.IsSuccess) {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                    setFocusAndSetText(editText, "");
                    return;
                }
                mSkuInfo = (SkuInfo) info.Obj;
                if (mSkuInfo == null) {
                    DialogJst.showError(mBaseActivity, "服务器请求数据异常", 3);
                    setFocusAndSetText(editText, "");
                    return;
                }

                //仓内操作强制扫描唯一码
                if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                    DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                    setFocusAndSetText(skuEdit, "");
                    return;
                }

                //如果一标多码并且存在多个商品时跳转到新的界面
                if (WmsConfig.getInstance().getConfig().OneToMoreSkuPick && mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
                    Intent intent = new Intent();
                    intent.setClass(ErpTaskItemActivity.this, ErpSkuListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("skuCodeItems", "1");
                    intent.putExtras(bundle);
                    JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
                    startActivityForResult(intent, editText == packOrSkuEdit ? 107 : 105);
                    setFocusAndSetText(editText, "");
                } else {
                    // A disabled SKU needs confirmation first. Scanned from the pack/SKU field, it
                    // closes any open pack so the count is made at bin level.
                    editText.setText(mSkuInfo.SkuId);
                    isChooseSkuCode = false;
                    skuEnableTip(mSkuInfo, new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            if (editText == packOrSkuEdit) mSkuCacheBean.lastPackQty = null;
                            analysisSkuInfo();
                        }

                        @Override
                        public void onCancel() {
                            setFocusAndSetText(editText, "");
                        }
                    });

                }
            }
        });
    }

    /**
     * Checks that the looked-up SKU may be counted here, records its SN if one was scanned, and
     * loads default batch data. It then either fetches per-batch stock or goes to quantity entry.
     */
    private void analysisSkuInfo() {
        String skuId = mSkuInfo.SkuId;
        recordStartTime();
        // Without packs, a plan that lists SKU quantities only accepts SKUs from that list. The
        // message differs for the unbound-bin placeholder.
        if (!WmsConfig.getInstance().getConfig().PackActivated && mPlanDetail.skuQtys != null && !mPlanDetail.skuQtys.containsKey(skuId)) {
            String errMsg = "未绑定仓位".equalsIgnoreCase(binEdit.getText().toString()) ? "该商品不属于当前盘点任务" : "该商品不属于当前仓位或盘点任务";
            DialogJst.showError(mBaseActivity, errMsg, 1);
            setSkuFocusAndText();
            return;
        }

        Integer hasSnInt = skuSnState.get(mSkuInfo.SkuId);

        // A SKU is counted either by SN or by plain code, never both on one bin. If it was already
        // counted by code, an SN scan is refused, and a repeated SN is refused. A new SN is stored
        // in the scanned set and under its SKU's entity.
        if (StringUtil.isNotEmpty(mSkuInfo.srcScanTxt) && mSkuInfo.isSkuSn()) {
            if (hasSnInt != null && hasSnInt == 1) {
                // 条码不用跨扫
                DialogJst.showError(mBaseActivity, "盘点任务暂不支持商品编码与唯一码混扫", 1);
                setSkuFocusAndText();
                return;
            }

            if (mSkuCacheBean.skuSnSet.contains(mSkuInfo.srcScanTxt)) {
                DialogJst.showError(mBaseActivity, "唯一码已扫描", 1);
                setSkuFocusAndText();
                return;
            }
            skuSnState.put(mSkuInfo.SkuId, -1);
            mSkuCacheBean.skuSnSet.add(mSkuInfo.srcScanTxt);

            if (mSkuCacheBean.skuSnEntityList == null) {
                mSkuCacheBean.skuSnEntityList = new ArrayList<>();
            }
            boolean isExits = false;
            for (int i = 0; i < mSkuCacheBean.skuSnEntityList.size(); i++) {
                if (TextUtils.equals(mSkuCacheBean.skuSnEntityList.get(i).sku_id, mSkuInfo.SkuId)) {
                    isExits = true;
                    mSkuCacheBean.skuSnEntityList.get(i).sns.add(mSkuInfo.srcScanTxt);
                    break;
                }
            }
            if (!isExits) {
                SkuSnEntity skuSnEntity = new SkuSnEntity();
                skuSnEntity.sku_id = mSkuInfo.SkuId;
                skuSnEntity.sns.add(mSkuInfo.srcScanTxt);
                mSkuCacheBean.skuSnEntityList.add(skuSnEntity);
            }
        } else {
            // 前面没有扫码
            if (hasSnInt != null && hasSnInt == -1) {
                // 条码不用跨扫
                DialogJst.showError(mBaseActivity, "盘点任务暂不支持商品编码与唯一码混扫", 1);
                setSkuFocusAndText();
                return;
            }
            skuSnState.put(mSkuInfo.SkuId, 1);
        }
        //如果该仓位当前任务对应账户开启了生产批次且设置了生产批次有箱+品时，需要判断该商品是否启用批次，需要手动录入生产批次信息；
        //如果该仓位当前任务对应账户开启了生产批次且设置了生产批次只按仓库+品时，不需要判断该商品是否启用了批次，因为实际也扫描不到批次，传默认值即可。
        if (_WMSSetting.EnableProducedBatch && (TextUtils.equals(mPackType, "Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin)) {
            mIsEnableProductionBatch = mSkuInfo.IsEnableProductionBatch;
            mProductionBatchFormat = mSkuInfo.ProductionBatchFormat;
            ll_batch_info.setVisibility(mIsEnableProductionBatch ? View.VISIBLE : View.GONE);
            if (mIsEnableProductionBatch) {
                boolean isExist = false;
                String batchId = null, produceDate = null, endDate = null, supplierName = null;
                int supplierId = 0;
                for (int i = 0; i < mSkuCacheBean.skuQtyList.size(); i++) {
                    TaskItemSkuCacheBean.SkuQty skuQty = mSkuCacheBean.skuQtyList.get(i);
                    if (skuQty.sku_id.equalsIgnoreCase(skuId)) {
                        isExist = true;
                        batchId = skuQty.batch_id;
                        produceDate = skuQty.created;
                        endDate = skuQty.expiration_date;
                        supplierId = skuQty.supplier_id;
                        supplierName = skuQty.supplier_name;
                        break;
                    }
                }
                //扫描之后判断有没有在本地缓存的库存列表中
                if (!isExist) {
                    //判断API返回的SKU（不管是盘点时新增的SKU还是商品启禁用状态下新增的SKU，都需要取得该SKU的默认生产批次信息.）
                    if (mPlanDetail.binInfo != null && mPlanDetail.binInfo.items != null) {
                        for (int i = 0; i < mPlanDetail.binInfo.items.size(); i++) {
                            StockPlanDetail.BinInfo.Item item = mPlanDetail.binInfo.items.get(i);
                            if (StringUtil.equalsIgnoreCase(item.sku_id, skuId)) {
                                isExist = true;
                                batchId = item.pb_id;
                                produceDate = item.pb_date;
                                endDate = isInputEndDate ? item.expiration_date : null;
                                supplierId = item.pb_supplier;
                                supplierName = item.pb_supplier_name;
                                break;
                            }
                        }
                    }
                }

                if (isExist) {
                    mProductViewDst.initWithValue(true, batchId, produceDate, endDate, supplierId, supplierName);
                }
                showBatchInfo();
            }
        }

        //通过开关来进行仓位盘点家箱规的这个功能的逻辑处理
        if(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack&& mSkuInfo.SubPackQty>0){
            //隐藏手持数量的按个盘点的时候不显示箱规UI
            if(!isByEach){
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
            }
        }else{
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
        }
        //扫描商品后显示商品的编号在箱盘点中扫描的商品
        if (mSkuCacheBean.lastPackQty != null && !StringUtil.isEmpty(mSkuCacheBean.lastPackQty.packId)) {
            skuEdit.setText(skuId);
        } else {
            packOrSkuEdit.setText(skuId);
        }
        showSkuInfo(mSkuInfo);

        //需要请求箱是否为多批次库存 按生产批次盘点
        if (isAllowMultipleBatchByBinAndEnable()) {
            CommonRequest.getDefaultPackItemsBatchInfo(this, "default", mPackId, mSkuInfo.SkuId, false, new CommonRequest.OnDefaultPackItemsBatchListener() {
                @Override
                public void onBatchLoaded(int excResult, DefaultPackBatchBean result) {
                    if (excResult == 0) {
                        //按生产批次盘点需要隐藏扫描批次
                        btn_batch_info.setVisibility(View.GONE);
                        mProductViewDst.init(true);
                    } else {
                        //失败后的焦点
                        setSkuFocusAndText();
                    }
                }
            });
        } else {
            if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                mProductViewDst.init(false);
            }
            goQty();
        }
    }

    private void goQty() {
        // In by-each mode or for SN SKUs no quantity is typed. One unit is recorded at once, or
        // the pack size when the pack rule applies; for example, a pack size of 6 records 6. This
        // path skips the checks in doCountEnter.
        if (isByEach || (this.mSkuInfo != null && this.mSkuInfo.isSkuSn())) {
            BigDecimal skuNum = BigDecimal.ONE;
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                skuNum = DecimalUtil.toBigDecimal(Integer.valueOf(mSkuInfo.SubPackQty));
            }
            doCountEnterInner(mSkuInfo.SkuId, skuNum);
        } else {
            // Otherwise focus goes to the weight field when weight input is enabled, or to the
            // quantity field. A quantity carried by the scanned code is filled in and submitted.
            setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : skuQtyEdit);
            //判断是否是扫描二维码直接带出的数量
            if (DecimalUtil.greaterThanZero(scanSkuQty)) {
                skuQtyEdit.setText(scanSkuQty + "");
                doCountEnter();
            }
        }
        showScanCount(mSkuInfo.SkuId);
    }

    //更新完成后查询用以确认指定仓位的下个任务
    private void getNextPlan() {
        List<Object> request = new ArrayList<>();
        JSONObject data = new JSONObject();
        data.put("taskId", mTaskId);
        request.add(data.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "GetNextPlan", request,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String bin, String msg) {
                        if (StringUtil.isEmpty(bin)) {//盘点结束，下一个仓位不存在
                            if (StringUtil.isEmpty(msg)) {
                                ToastUtil.getInstance().showToast("盘点任务结束！");
                            } else {
                                ToastUtil.getInstance().showToast(msg);
                            }
                            finish();
                            mSkuCacheBean.remove(true);
                        } else {
                            binEdit.setHint(bin);
                            setFocusAndSetText(binEdit, "");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 3);
                        setFocusAndSetText(binEdit, "");
                    }
                });
    }

    //每次进入盘点任务需要获取当前任务unpack仓与非unpack仓
    private void getUnPackAllPlans() {
        List<Object> request = new ArrayList<>();
        JSONObject data = new JSONObject();
        data.put("taskId", mTaskId);
        request.add(data.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "GetUnPackAllPlans", request,
                new RequestCallBack<List<String>>() {
                    @Override
                    public void onSuccess(List<String> result, String msg) {
                        //盘点结束，下一个仓位不存在
                        if (result.isEmpty()) {
                            if (StringUtil.isEmpty(msg)) {
                                ToastUtil.getInstance().showToast("盘点任务结束！");
                            } else {
                                ToastUtil.getInstance().showToast(msg);
                            }
                            finish();
                        } else {
                            mBinList.clear();
                            mBinList.addAll(result);
                            if ("未绑定仓位".equalsIgnoreCase(result.get(0))) {
                                binEdit.setText(result.get(0));
                                getPlanDetailByBin("", false);
                            } else {
                                binEdit.setHint(result.get(0));
                                setFocusAndSetText(binEdit, "");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 3);
                        setFocusAndSetText(binEdit, "");
                    }
                });
    }

    //根据条码查询仓位信息
    private void getPlanDetailByBin(String binId, boolean isFromLoad) {
        String bin = "未绑定仓位".equalsIgnoreCase(binId) ? "" : binId;
        List<Object> request = new ArrayList<>();
        JSONObject data = new JSONObject();
        data.put("taskId", mTaskId);
        data.put("bin", bin);
        data.put("isUseTaskShowSkuType", true);
        request.add(data.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "GetPlanDetailByBin", request,
                new RequestCallBack<StockPlanDetail>() {
                    @Override
                    public void onSuccess(StockPlanDetail result, String msg) {
                        if (result == null) {
                            DialogJst.showError(mBaseActivity, StringUtil.isEmpty(msg) ? "当前仓位不在任务内，请按提示盘点！" : msg, 2);
                            setFocusAndSetText(binEdit, "");
                        } else {
                            mPlanDetail = result;
                            // With batch settings on, the pack type and id come from the bin info,
                            // and the pack-scan marker is cleared for the new bin.
                            if (_WMSSetting.EnableProducedBatch && (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack) && result.binInfo != null) {
                                mPackType = result.binInfo.pack_type;
                                mPackId = result.binInfo.pack_id;
                                mLastPackId = "";
                            }

                            mSkuList.clear();
                            mChooseSkuList.clear();
                            BigDecimal allQty = BigDecimal.ZERO;
                            //筛选初次获取的sku列表
                            if (result.skuQtys != null) {
                                for (Map.Entry<String, BigDecimal> item : result.skuQtys.entrySet()) {
                                    BinSkuItem skuItem = new BinSkuItem();
                                    skuItem.sku_id = item.getKey();
                                    skuItem.qty = DecimalUtil.toBigDecimal(item.getValue());
                                    skuItem.isInventory = false;
                                    if (result.binInfo != null && !CommonUtil.isEmptyList(result.binInfo.items))
                                        for (int j = 0; j < result.binInfo.items.size(); j++) {
                                            StockPlanDetail.BinInfo.Item binInfoBatchItem = result.binInfo.items.get(j);
                                            if (isAllowMultipleBatchByBin() && StringUtil.equalsIgnoreCase(binInfoBatchItem.sku_id, skuItem.sku_id) && DecimalUtil.greaterThanZero(binInfoBatchItem.qty)) {
                                                BinSkuItem skuBatchItem = new BinSkuItem();
                                                skuBatchItem.pb_id = binInfoBatchItem.pb_id;
                                                skuBatchItem.pb_date = binInfoBatchItem.pb_date;
                                                skuBatchItem.pb_expiration_date = binInfoBatchItem.expiration_date;
                                                skuBatchItem.pb_supplier_name = binInfoBatchItem.pb_supplier_name;
                                                skuBatchItem.binQty = binInfoBatchItem.qty;
                                                skuItem.batchInfoList.add(skuBatchItem);
                                            }
                                        }
                                    // Without packs and with show type 1, the bin's SKUs go to the
                                    // picker list instead of the grid, but their quantities still
                                    // count toward the expected total.
                                    if (!WmsConfig.getInstance().getConfig().PackActivated && 1 == mShowSkuType) {
                                        mChooseSkuList.add(skuItem.sku_id);
                                    } else {
                                        mSkuList.add(skuItem);
                                    }
                                    allQty = DecimalUtil.add(allQty, skuItem.qty);
                                }
                                mTvAllType.setText(String.valueOf(mSkuList.size()));
                            }
                            if (!CommonUtil.isEmptyList(result.packQtys)) {
                                for (int i = 0; i < result.packQtys.size(); i++) {
                                    for (Map.Entry<String, BigDecimal> item : result.packQtys.get(i).skuQtys.entrySet()) {
                                        if (DecimalUtil.greaterThanZero(item.getValue())) {
                                            BinSkuItem skuItem = new BinSkuItem();
                                            skuItem.sku_id = item.getKey();
                                            skuItem.qty = DecimalUtil.toBigDecimal(item.getValue());
                                            skuItem.isInventory = false;
                                            mSkuList.add(skuItem);
                                            allQty = DecimalUtil.add(allQty, skuItem.qty);
                                        }
                                    }
                                }
                                mTvAllType.setText(String.valueOf(mSkuList.size()));
                            }

                            // Under multiple batches the SKU id list may repeat a SKU, so
                            // duplicates are removed before rows are made.
                            if (isAllowMultipleBatchByBin() && !CommonUtil.isEmptyList(result.Skuids)) {
                                result.Skuids = deleteSameSkuId(result.Skuids);
                            }

                            if (!CommonUtil.isEmptyList(result.Skuids)) {
                                for (int i = 0; i < result.Skuids.size(); i++) {
                                    BinSkuItem skuItem = new BinSkuItem();
                                    skuItem.sku_id = result.Skuids.get(i);
                                    skuItem.isInventory = false;
                                    if (result.binInfo != null && !CommonUtil.isEmptyList(result.binInfo.items)) {
                                        for (int k = 0; k < result.binInfo.items.size(); k++) {
                                            StockPlanDetail.BinInfo.Item binInfoBatchItem = result.binInfo.items.get(k);
                                            if (isAllowMultipleBatchByBin() && StringUtil.equalsIgnoreCase(binInfoBatchItem.sku_id, skuItem.sku_id) && DecimalUtil.greaterThanZero(binInfoBatchItem.qty)) {
                                                BinSkuItem skuBatchItem = new BinSkuItem();
                                                skuBatchItem.pb_id = binInfoBatchItem.pb_id;
                                                skuBatchItem.pb_date = binInfoBatchItem.pb_date;
                                                skuBatchItem.pb_expiration_date = binInfoBatchItem.expiration_date;
                                                skuBatchItem.pb_supplier_name = binInfoBatchItem.pb_supplier_name;
                                                skuItem.batchInfoList.add(skuBatchItem);
                                            }
                                        }
                                    }
                                    mSkuList.add(skuItem);
                                }
                                mTvAllType.setText(String.valueOf(mSkuList.size()));
                            }

                            //当为历史任务的时候 查询下对应的商品列表 提交前数据是缓存到本地的
                            //盘点时候新增的商品不会存进去 需要单独遍历进行处理 增加标识进行缓存 显示在最上面进行区分
                            if (isFromLoad) {
                                if (!mSkuCacheBean.skuQtyList.isEmpty()) {
                                    Set<String> sets = new HashSet<>();
                                    for (int i = 0; i < mSkuCacheBean.skuQtyList.size(); i++) {
                                        sets.add(mSkuCacheBean.skuQtyList.get(i).sku_id);
                                    }

                                    for (BinSkuItem item : mSkuList) {
                                        if (item == null || StringUtil.isEmpty(item.sku_id))
                                            continue;
                                        if (sets.remove(item.sku_id)) {
                                            item.isInventory = true;
                                            item.localInputQty = getCheckedSkuQty(item.sku_id);
                                        }
                                    }
                                    for (String sku_id : sets) {
                                        BinSkuItem binStockItem = new BinSkuItem();
                                        binStockItem.sku_id = sku_id;
                                        binStockItem.localInputQty = getCheckedSkuQty(binStockItem.sku_id);
                                        binStockItem.isLocalNewSku = true;
                                        mSkuList.add(binStockItem);
                                    }
                                    mSkuAdapter.notifyDataSetChanged();
                                }
                            }

                            // Taken after merging and before padding, so the empty filler row is
                            // not counted as a type.
                            mTypeQty = mSkuList.size();//商品种类总数

                            //数量不为2的倍数，则再添加一个item
                            if (mSkuList.size() % 2 != 0) {
                                mSkuList.add(new BinSkuItem());
                            }
                            mTotalQty = allQty; //商品总数
                            mTvAllStockQty.setText(String.valueOf(allQty));
                            mSkuAdapter.notifyDataSetChanged();
                            setFocusAndSetText(packOrSkuEdit, "");
                            //扫描箱之后将箱号回填到输入框中 扫描sku 不会回填
                            if (mSkuCacheBean.lastPackQty != null) {
                                packOrSkuEdit.setText(mSkuCacheBean.lastPackQty.packId);
                            }
                            // Counts are redrawn only on resume, because only then can the cache
                            // already hold quantities.
                            if (isFromLoad) {
                                showScanCount("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 3);
                        setFocusAndSetText(binEdit, "");
                        //如果是箱盘点 此处查询下一仓位的
                        if (WmsConfig.getInstance().getConfig().PackActivated)
                            getNextPlan();
                    }
                });
    }

    /**
     * Tells the server counting of this bin's plan has started, which needs a loaded StockPlan.
     * Without packs the task and bin are sent too. A "true" answer stores the bin in the cache,
     * which is what lets initValue resume at that bin.
     */
    private void recordStartTime() {
        List<Object> request = new ArrayList<>();
        JSONObject data = new JSONObject();
        data.put("spId", mPlanDetail.StockPlan.sp_id);
        if (!WmsConfig.getInstance().getConfig().PackActivated) {
            data.put("stId", mTaskId);
            data.put("bin", binEdit.getText().toString());
        }
        request.add(data.toJSONString());
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "RecordStartTime", request,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        if (result.equalsIgnoreCase("true")) {
                            if (mSkuCacheBean != null) {
                                mSkuCacheBean.bin = binEdit.getText().toString();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }
                });
    }

    /**
     * Clears the stock plan on the server and, on "true", fetches the next bin the way the current
     * pack setting requires.
     */
    private void clearStockPlan() {
        List<Object> request = new ArrayList<>();
        JSONObject requestData = new JSONObject();
        requestData.put("spId", mPlanDetail.StockPlan.sp_id);
        request.add(requestData.toJSONString());

        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", "ClearStockPlan", request,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result, String msg) {
                        if (result.equalsIgnoreCase("true")) {
                            //开启箱盘点就需要获取当前任务的下个任务
                            if (WmsConfig.getInstance().getConfig().PackActivated) {
                                getNextPlan();
                            } else {
                                getUnPackAllPlans();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 3);
                        setFocusAndSetText(skuEdit, "");
                    }
                });
    }

    private void saveJSON() {
        // Outside open-pack mode each pack's SkuQtys is emptied before sending, so packs are
        // submitted by id only.
        if (!mIsOpenPack.equalsIgnoreCase("true")) {
            for (int i = 0; i < mSkuCacheBean.packQtyList.size(); i++) {
                mSkuCacheBean.packQtyList.get(i).SkuQtys = new ArrayList<>();
            }
        }
        List<Object> request = new ArrayList<>();
        JSONObject requestData = new JSONObject();
        JSONArray packQtys = new JSONArray();
        // Plan id 0 is sent when the plan has no StockPlan.
        requestData.put("spId", mPlanDetail.StockPlan != null ? mPlanDetail.StockPlan.sp_id : 0L);
        requestData.put("stId", mTaskId);
        requestData.put("remark", backup_edit.getText().toString().trim());
        requestData.put("snList", mSkuCacheBean.skuSnEntityList);
        JSONObject skuQtys = new JSONObject();
        JSONObject batchItems = new JSONObject();
        // Bin-level counts are sent as a map from SKU id to qty. appandSkuExInfo merges counts by
        // SKU, so each SKU has one row here.
        for (int i = 0; i < mSkuCacheBean.skuQtyList.size(); i++) {
            skuQtys.put(mSkuCacheBean.skuQtyList.get(i).sku_id, mSkuCacheBean.skuQtyList.get(i).qty);
            batchItems.put(mSkuCacheBean.skuQtyList.get(i).sku_id, mSkuCacheBean.skuQtyList.get(i));
        }
        for (int i = 0; i < mSkuCacheBean.packQtyList.size(); i++)//箱号与条码混用追加箱号商品单独更新
        {
            JSONObject packQty = new JSONObject();
            packQty.put("packId", mSkuCacheBean.packQtyList.get(i).packId);
            // Per-pack batch data is the shared batch list in multiple-batch mode, or the pack's
            // own rows when produced batches are open.
            if (isAllowMultipleBatchByBin()) {
                packQty.put("MultipleBatchItems", JSONObject.toJSONString(mBatchList));
            } else if (isProductBatchOpen()) {
                packQty.put("BatchItems", mSkuCacheBean.packQtyList.get(i).SkuQtys);
            }

            JSONObject sq = new JSONObject();
            for (int k = 0; k < mSkuCacheBean.packQtyList.get(i).SkuQtys.size(); k++) {
                sq.put(mSkuCacheBean.packQtyList.get(i).SkuQtys.get(k).sku_id, mSkuCacheBean.packQtyList.get(i).SkuQtys.get(k).qty);
            }
            packQty.put("SkuQtys", sq);
            packQtys.add(packQty);
        }

        // Top-level batch data takes three shapes: the batch list as a JSON string for multiple
        // batches outside open-pack mode, the SKU-keyed batch map as a string for multiple batches
        // in open-pack mode, or that map as an object otherwise.
        if (isProductBatchOpen()) {
            if (isAllowMultipleBatchByBin() && !mIsOpenPack.equalsIgnoreCase("true")) {
                requestData.put("batchItems", JSONObject.toJSONString(mBatchList));
            } else {
                requestData.put("batchItems", isAllowMultipleBatchByBin() ? JSONObject.toJSONString(batchItems) : batchItems);
            }
        }

        requestData.put("skuQtys", skuQtys);
        requestData.put("packQtys", packQtys);
        requestData.put("bin", binEdit.getText().toString());
        request.add(requestData.toJSONString());
        // Multiple-batch mode posts to a separate save method.
        JustRequestUtil.post(this, "/app/wms/stockTask/stockTaskList.aspx#isAllowReturnValue=true", isAllowMultipleBatchByBin() ? "StockTakeSaveJSON" : "SaveJSON", request, new RequestCallBack() {
            @Override
            public void onSuccess(Object result, String msg) {
                // A "true" result means saved. The toast shows the total counted over bin-level
                // and pack rows. With packs the screen resets and asks for the next bin. Without
                // packs the saved bin is taken out of mBinList, and the task ends when the list is
                // empty; otherwise the next entry is loaded directly for the placeholder, or
                // offered as the bin hint.
                boolean isEnd = Boolean.parseBoolean(result.toString());
                playEnd();
                if (isEnd) {
                    BigDecimal count = BigDecimal.ZERO;
                    for (int i = 0; i < mSkuCacheBean.skuQtyList.size(); i++) {
                        count = DecimalUtil.add(count, mSkuCacheBean.skuQtyList.get(i).qty);
                    }
                    for (int i = 0; i < mSkuCacheBean.packQtyList.size(); i++) {
                        if (mSkuCacheBean.packQtyList.get(i).SkuQtys == null) {
                            mSkuCacheBean.packQtyList.get(i).SkuQtys = new ArrayList<>();
                        }
                        for (int j = 0; j < mSkuCacheBean.packQtyList.get(i).SkuQtys.size(); j++) {
                            count = DecimalUtil.add(count, mSkuCacheBean.packQtyList.get(i).SkuQtys.get(j).qty);
                        }
                    }
                    showToast("已更新，盘点数量：[" + DecimalUtil.getShowBigDecimal(count)+"]");
                    if (WmsConfig.getInstance().getConfig().PackActivated) {
                        reSet(false);
                        getNextPlan();
                    } else {
                        for (int i = 0; i < mBinList.size(); i++) {
                            if (mBinList.get(i).equalsIgnoreCase(binEdit.getText().toString())) {
                                mBinList.remove(i);
                            }
                        }
                        if (mBinList.isEmpty()) {
                            if (StringUtil.isEmpty(msg)) {
                                ToastUtil.getInstance().showToast("盘点任务结束！");
                            } else {
                                ToastUtil.getInstance().showToast(msg);
                            }
                            mSkuCacheBean.remove(true);
                            finish();
                        } else {
                            if ("未绑定仓位".equalsIgnoreCase(mBinList.get(0))) {
                                reSet(false);
                                binEdit.setText("未绑定仓位");
                                getPlanDetailByBin("", false);
                            } else {
                                reSet(false);
                                binEdit.setHint(mBinList.get(0));
                                setFocusAndSetText(binEdit, "");
                            }
                        }
                    }
                } else {
                    setFocusAndSetText(skuEdit, "");
                    showToast("操作失败");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                setFocusAndSetText(skuEdit, "");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech recogniser.
        mIatUtil.ofDestroy();
    }

    /**
     * Adds a counted quantity to the cache and returns false only when batch information is
     * required but both batch id and produced date are empty. In multiple-batch mode it also
     * updates the SKU and batch entry in mBatchList: with 3 already there and 2 counted, the entry
     * becomes 5 and mCurrentQty becomes 5.
     */
    private boolean appandSkuExInfo(String skuId, BigDecimal count) {
        if (mIsEnableProductionBatch && StringUtil.isEmpty(mProductViewDst.getBatchId())
                && StringUtil.isEmpty(mProductViewDst.getProducedDate())
                && (StringUtil.equalsIgnoreCase(mPackType, "Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin)) {
            showToast("当前商品必须填入生产批次信息");
            UMengEvent.taskItemBatchInfoError(mTaskId, skuId);
            return false;
        }

        JSONObject jo = new JSONObject();
        jo.put("sku_id", skuId);
        if (mIsEnableProductionBatch) {
            jo.put("batch_id", mProductViewDst.getBatchId());
            jo.put("created", mProductViewDst.getProducedDate());
            if (isInputEndDate) jo.put("expiration_date", mProductViewDst.getExpirationDate());
            jo.put("supplier_id", mProductViewDst.getSupplierId());
        }

        if (isAllowMultipleBatchByBin()) {
            BigDecimal qty = BigDecimal.ZERO;
            int i = 0;
            // Looks up the cached bin-level qty of the same SKU, batch and date to seed a new
            // batch entry. Without batch mode no row matches, so the seed is just the count.
            while (i < mSkuCacheBean.skuQtyList.size()) {
                TaskItemSkuCacheBean.SkuQty skuQty = mSkuCacheBean.skuQtyList.get(i);
                if (mIsEnableProductionBatch && skuQty.sku_id.equalsIgnoreCase(skuId) && mProductViewDst.getBatchId().equalsIgnoreCase(skuQty.batch_id) && mProductViewDst.getProducedDate().equalsIgnoreCase(skuQty.created)) {
                    qty = skuQty.qty;
                }
                i++;
            }
            qty = DecimalUtil.add(qty, count);
            //关联父级最新实时库存数量
            jo.put("qty", qty);

            mCurrentQty = qty;
            i = 0;
            boolean exist = false;
            while (i < mBatchList.size()) {
                JSONObject b = mBatchList.getJSONObject(i);
                // Without batch mode, entries match on SKU alone.
                if (TextUtils.equals(b.getString("sku_id"), skuId) &&
                        (mIsEnableProductionBatch ? (
                                        TextUtils.equals(b.getString("batch_id"), mProductViewDst.getBatchId()) &&
                                                TextUtils.equals(b.getString("created"), mProductViewDst.getProducedDate())
                                )
                                : true
                        )
                ) {
                    exist = true;
                    //增加单批次的库存
                    BigDecimal total = StringUtil.getBigDecimal(b, "qty");
                    total = DecimalUtil.add(total, count);
                    mCurrentQty = total;
                    b.put("qty", total);
                    break;
                }
                i++;
            }
            if (!exist) {
                mBatchList.add(jo);
            }
        }
        TaskItemSkuCacheBean.SkuQty skuQty = new TaskItemSkuCacheBean.SkuQty();
        skuQty.sku_id = skuId;
        if (mIsEnableProductionBatch) {
            skuQty.batch_id = mProductViewDst.getBatchId();
            skuQty.created = mProductViewDst.getProducedDate();
            if (isInputEndDate) skuQty.expiration_date = mProductViewDst.getExpirationDate();
            skuQty.supplier_id = mProductViewDst.getSupplierId();
            skuQty.supplier_name = mProductViewDst.getSupplierName();
        }
        skuQty.qty = count;

        // With a pack open the count goes into that pack, otherwise into the bin-level list.
        // Either way rows merge by SKU id alone, so 4 counted earlier plus 2 gives 6 and keeps the
        // first row's batch fields.
        if (mSkuCacheBean.lastPackQty != null && !StringUtil.isEmpty(mSkuCacheBean.lastPackQty.packId)) {
            int j = 0;
            boolean isExit = false;
            // An empty list is replaced with a new one before adding.
            if (mSkuCacheBean.lastPackQty.SkuQtys.isEmpty()) {
                mSkuCacheBean.lastPackQty.SkuQtys = new ArrayList<>();
            }
            while (j < mSkuCacheBean.lastPackQty.SkuQtys.size()) {
                if (mSkuCacheBean.lastPackQty.SkuQtys.get(j).sku_id.equalsIgnoreCase(skuId)) {
                    mSkuCacheBean.lastPackQty.SkuQtys.get(j).qty = DecimalUtil.add(skuQty.qty, mSkuCacheBean.lastPackQty.SkuQtys.get(j).qty);
                    isExit = true;
                }
                j++;
            }
            if (!isExit) {
                mSkuCacheBean.lastPackQty.SkuQtys.add(skuQty);
            }
            setFocusAndSetText(skuEdit, "");
            return true;
        } else {
            int i = 0;
            boolean isExit = false; //商品是否存在所选仓位
            while (i < mSkuCacheBean.skuQtyList.size()) {
                if (mSkuCacheBean.skuQtyList.get(i).sku_id.equalsIgnoreCase(skuId)) {
                    mSkuCacheBean.skuQtyList.get(i).qty = DecimalUtil.add(mSkuCacheBean.skuQtyList.get(i).qty, skuQty.qty);
                    isExit = true;
                }
                i++;
            }
            if (!isExit) {
                //新sku
                mSkuCacheBean.skuQtyList.add(skuQty);
            }
            setFocusAndSetText(packOrSkuEdit, "");
            return true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product view handles its own batch requests first. Everything else is ignored unless
        // the result is OK.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Applies the batch chosen on the batch info screen.
            case 1001:
                if (data != null) {
                    handleResultIntent(data);
                    showBatchInfo();
                }
                break;
            // For requests 105 and 106, the chosen SKU is written into the field and the Enter
            // action runs again through enterListener.
            case 105:
                if (data != null) {
                    String skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        isChooseSkuCode = true;
                        skuEdit.setText(skuId);
                        skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                    }
                }
                break;
            case 106:
                if (data != null) {
                    String skuid = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuid)) {
                        isChooseSkuCode = true;
                        packOrSkuEdit.setText(skuid);
                        packOrSkuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                    }
                }
                break;
            // For requests 107, 108 and 109, the chosen SKU is looked up directly, with its id
            // also passed as the binId argument. A missing intent only refreshes the remark
            // setting.
            case 107:
                if (data != null) {
                    String skuid = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuid)) {
                        isChooseSkuCode = true;
                        packOrSkuEdit.setText(skuid);
                        loadSkuInfo(skuid, packOrSkuEdit);
                    }
                } else {
                    initSwitchShow();
                }
                break;
            case 108:
                if (data != null) {
                    String skuid = data.getStringExtra("skuId");
                    if (!StringUtil.isEmpty(skuid)) {
                        isChooseSkuCode = true;
                        packOrSkuEdit.setText(skuid);
                        loadSkuInfo(skuid, packOrSkuEdit);
                    }
                } else {
                    initSwitchShow();
                }
                break;
            case 109:
                if (data != null) {
                    String skuCodeFromList = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuCodeFromList)) {
                        isChooseSkuCode = true;
                        packOrSkuEdit.setText(skuCodeFromList);
                        loadSkuInfo(skuCodeFromList, packOrSkuEdit);
                    }
                } else {
                    initSwitchShow();
                }
                break;
            case REQUEST_INVENTORY_SETTING:
                initSwitchShow();
                break;
        }
    }

    /**
     * A SKU whose EnableString is "-1" needs the user's confirmation before the callback
     * continues. Any other SKU, or null, continues at once.
     */
    private void skuEnableTip(SkuInfo mSkuInfo, DialogJst.OnActionListener callback) {
        if (mSkuInfo != null && TextUtils.equals(mSkuInfo.EnableString, "-1")) {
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
     * Shows a checked value coloured against its target: above uses the full-rate colour, below
     * red, equal black. For example, 12 checked against 10 expected shows 12 in the full-rate
     * colour.
     */
    private void showCheckedQty(TextView textView, BigDecimal total, BigDecimal checked) {
        if (DecimalUtil.greaterThan(checked, total)) {
            textView.setTextColor(getResources().getColor(R.color.color_rate_100));
        } else if (DecimalUtil.smallerThan(checked, total)) {
            textView.setTextColor(Color.RED);
        } else {
            textView.setTextColor(getResources().getColor(R.color.black_text));
        }
        textView.setText(DecimalUtil.getShowBigDecimal(checked));
    }

    /**
     * In multiple-batch mode this returns mCurrentQty, the running batch quantity, whatever skuId
     * is. Otherwise it sums the SKU over bin-level rows and all packs, replacing null pack lists
     * with empty ones.
     */
    private BigDecimal getCheckedSkuQty(String skuId) {
        BigDecimal total = BigDecimal.ZERO;
        if (isAllowMultipleBatchByBin()) {
            total = mCurrentQty;
        } else if (!StringUtil.isEmpty(skuId)) {
            for (int i = 0; i < mSkuCacheBean.skuQtyList.size(); i++) {
                if (mSkuCacheBean.skuQtyList.get(i).sku_id.equalsIgnoreCase(skuId)) {
                    total = DecimalUtil.add(total, mSkuCacheBean.skuQtyList.get(i).qty);
                }
            }

            for (int i = 0; i < mSkuCacheBean.packQtyList.size(); i++) {
                if (mSkuCacheBean.packQtyList.get(i).SkuQtys == null) {
                    mSkuCacheBean.packQtyList.get(i).SkuQtys = new ArrayList<>();
                }
                for (int j = 0; j < mSkuCacheBean.packQtyList.get(i).SkuQtys.size(); j++) {
                    if (mSkuCacheBean.packQtyList.get(i).SkuQtys.get(j).sku_id.equalsIgnoreCase(skuId)) {
                        total = DecimalUtil.add(total, mSkuCacheBean.packQtyList.get(i).SkuQtys.get(j).qty);
                    }
                }
            }
        }
        return total;
    }

    /**
     * Puts a count into the grid. A matching row is marked counted, and in multiple-batch mode its
     * batch sub-row is updated or added. An unknown SKU fills a trailing padding row when there is
     * one, or is appended with new padding: [A, B, C, empty] gets D in the empty slot, while [A,
     * B] becomes [A, B, D, empty].
     */
    private void notifySkuList(String skuId, BigDecimal skuTotalQty, BigDecimal checkedQty) {
        if (mShowSkuType == 1)//显示所有sku盘点时，不用去更新列表
            return;
        boolean isExit = false;
        String batchId = mProductViewDst.getBatchId();
        String produceDate = mProductViewDst.getProducedDate();
        String expirationDate = mProductViewDst.getExpirationDate();
        String supplierName = mProductViewDst.getSupplierName();
        for (BinSkuItem item : mSkuList) {
            if (item == null || StringUtil.isEmpty(item.sku_id))
                continue;
            if (item.sku_id.equalsIgnoreCase(skuId)) {
                item.localInputQty = checkedQty;
                item.isInventory = true;

                if (!isAllowMultipleBatchByBinAndEnable() || item.batchInfoList.isEmpty()) {
                    isExit = true;
                    break;
                } else {
                    for (int i = 0; i < item.batchInfoList.size(); i++) {
                        if (TextUtils.equals(item.batchInfoList.get(i).pb_id, batchId)
                                && TextUtils.equals(item.batchInfoList.get(i).pb_date, produceDate)) {
                            item.batchInfoList.get(i).qty = mCurrentQty;
                            isExit = true;
                            break;
                        }
                    }
                    if (!isExit) {
                        BinSkuItem skuBatchItem = new BinSkuItem();
                        skuBatchItem.pb_id = batchId; //生产批次
                        skuBatchItem.pb_date = produceDate; //生产日期
                        skuBatchItem.pb_expiration_date = expirationDate; //有效期
                        skuBatchItem.pb_supplier_name = supplierName; //供应商
                        skuBatchItem.qty = mCurrentQty;
                        item.batchInfoList.add(skuBatchItem);
                        isExit = true;
                        break;
                    }
                }

            }
        }
        if (!isExit) {
            BinSkuItem skuItem = null;
            if (!mSkuList.isEmpty()) {
                skuItem = mSkuList.get(mSkuList.size() - 1);
            }
            if (skuItem == null || StringUtil.isNotEmpty(skuItem.sku_id)) {//获取最后一个item，追加数据
                skuItem = new BinSkuItem();
                mSkuList.add(skuItem);
                if (mSkuList.size() % 2 != 0) {
                    mSkuList.add(new BinSkuItem());
                }
            }
            skuItem.sku_id = skuId;
            skuItem.qty = skuTotalQty;
            skuItem.localInputQty = checkedQty;
            if (isAllowMultipleBatchByBinAndEnable()) {
                BinSkuItem skuBatchItem = new BinSkuItem();
                skuBatchItem.pb_id = batchId; //生产批次
                skuBatchItem.pb_date = produceDate; //生产日期
                skuBatchItem.pb_expiration_date = expirationDate; //有效期
                skuBatchItem.pb_supplier_name = supplierName; //供应商
                skuBatchItem.qty = mCurrentQty;
                skuItem.batchInfoList.add(skuBatchItem);
            }
            skuItem.isLocalNewSku = true;
        }
        mSkuAdapter.notifyDataSetChanged();
    }

    private boolean isProductBatchOpen() {
        // Produced batches count only when bin batches or the simplified pack rule are also on.
        return _WMSSetting.EnableProducedBatch &&
                (_WMSSetting.EnableProducedBatchByBin || _WMSSetting.WmsSimplifyPack);
    }

    private boolean isAllowMultipleBatchByBinAndEnable() {
        // True only when the inherited multiple-batch check passes and the current SKU uses
        // produced batches under the pack or bin batch rule.
        return isAllowMultipleBatchByBin()
                && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch
                && ((StringUtil.equalsIgnoreCase(mPackType, "Pack") && _WMSSetting.WmsSimplifyPack)
                || _WMSSetting.EnableProducedBatchByBin);
    }

    /**
     * Drops repeated SKU ids without regard to case and keeps the first spelling in order; for
     * example, ["a", "A", "b"] becomes ["a", "b"].
     */
    private List<String> deleteSameSkuId(List<String> fromSkuIds) {
        List<String> skuIds = new ArrayList<>();
        for (int i = 0; i < fromSkuIds.size(); i++) {
            boolean isSame = false;
            for (int j = 0; j < skuIds.size(); j++) {
                if (skuIds.get(j).equalsIgnoreCase(fromSkuIds.get(i))) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                skuIds.add(fromSkuIds.get(i));
            }
        }
        return skuIds;
    }

    private void handleResultIntent(Intent data) {
        // The produced date is read from "created", falling back to "produced_date". A missing
        // expiry becomes an empty string.
        String batchId = data.getStringExtra("batch_id");
        String producedDate = data.getStringExtra("created");
        if (StringUtil.isEmpty(producedDate)) {
            producedDate = data.getStringExtra("produced_date");
        }
        String expirationDate = StringUtil.isEmpty(data.getStringExtra("expiration_date")) ? "" : data.getStringExtra("expiration_date");
        int supplierId = data.getIntExtra("supplier_id", 0);
        String supplierName = data.getStringExtra("supplier_name");
        mProductViewDst.initWithValue(true, batchId, producedDate, expirationDate, supplierId, supplierName);
    }

    /**
     * Builds the batch summary line. A hidden product view or an empty batch id shows nothing. The
     * expiry goes in brackets when end dates are derived, or after a slash when it is only input.
     * The supplier is appended when the warehouse batch rule is 2. For example, batch P1 with date
     * D and expiry E gives "P1 /D(E)".
     */
    private void showBatchInfo() {
        if (mProductViewDst.getVisibility() == View.GONE) {
            txt_batch_info.setText(null);
            return;
        }
        if (StringUtil.isEmpty(mProductViewDst.getBatchId())) {
            txt_batch_info.setText(null);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(mProductViewDst.getBatchId());
            sb.append(" /");
            sb.append(mProductViewDst.getProducedDate());
            if (isEndDate) {
                sb.append("(");
                sb.append(mProductViewDst.getExpirationDate());
                sb.append(")");
            }
            //连同生产日期一起设置并且显示
            if (!isEndDate && isInputEndDate) {
                sb.append(" /");
                sb.append(mProductViewDst.getExpirationDate());
            }
            if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2 && StringUtil.isNotEmpty(mProductViewDst.getSupplierName())) {
                sb.append(" /");
                sb.append(mProductViewDst.getSupplierName());
            }
            txt_batch_info.setText(sb.toString());
        }
    }

    /**
     * Focus goes back to the SKU field while a pack is open, or to the pack/SKU field otherwise.
     */
    private void setSkuFocusAndText() {
        if (mSkuCacheBean.lastPackQty != null && !StringUtil.isEmpty(mSkuCacheBean.lastPackQty.packId)) {
            setFocusAndSetText(skuEdit, "");
        } else {
            setFocusAndSetText(packOrSkuEdit, "");
        }
    }
}
