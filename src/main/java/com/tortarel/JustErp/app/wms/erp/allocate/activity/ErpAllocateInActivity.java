/*
 * Drives cross-warehouse allocation receiving in one of two modes, chosen from the
 * "allocate_in_bill" preference. In pack mode, scanned box codes are checked against the server
 * and the linked allocation is then confirmed. In bill mode, an allocation order is loaded, its
 * SKUs are scanned and counted, and the counted quantities are submitted. Pack mode keeps its
 * state between scans in ioId, packList and mPackInfo, and bill mode in mAllocateDetail, mData,
 * mInputType, mSkuSNList and mPackSnMap; Reset clears both sets. onResume re-reads the preferences
 * each time the screen returns and resets when the stored mode changed; initComponse must run
 * before initValue, which uses the views it looks up.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnoto.view.NormalItemDecoration;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.allocate.adapter.AllocateSkuListAdapter;
import com.tortarel.JustErp.app.wms.erp.allocate.adapter.ErpAllocateInAdapter;
import com.tortarel.JustErp.app.wms.erp.allocate.model.AllocateBean;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.ErpLiveAllotActivity;
import com.tortarel.JustErp.app.wms.model.AllocateInModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 跨仓调拨入库
 */
public class ErpAllocateInActivity extends ErpBaseActivity implements OnClickListener
{
    /**
     * Values of mMode; checkLimitNumDialog compares mMode against the literal 1, which is
     * MODE_ALLOCT.
     */
    public static final int MODE_PACK = 0;
    public static final int MODE_ALLOCT = 1;

    private ScanEditText packEdit;
    private TextView sanPackTxt;
    private TextView ioIdTxt;
    private TextView totalQtyTxt;
    private TextView outWhIdText;
    private TextView totalPackTxt;
    private Button allocateSubmitBtn;
    private Button resetBtn;
    private LinearLayout mLayoutQty;// 已包数量layout
    private LinearLayout mLayoutPackQty;// 已包箱数layout
    private Button goLiveAllotBtn;
    private TextView mTvPickedPack;
    private TextView mTvPicked;
    private ImageView mIvScan;

    /**
     * Bill-mode rows, at most one per SkuId because saveDataByAlloc merges repeat scans;
     * commitAllocateSkuInfo submits them and checkDataQty compares them with the order.
     */
    private List<SkuInfo> mData = new ArrayList<SkuInfo>();

    /**
     * Allocation id returned by the server after a box scan; 0 means no box has been accepted,
     * which is what onBackPressed tests before asking to confirm leaving.
     */
    private long ioId = 0;
    /**
     * Upper-cased box codes already accepted. They are used to reject repeat scans and, in by-each
     * mode, their count is compared with mPackInfo to decide whether every box of the allocation
     * was scanned.
     */
    private List<String> packList = new ArrayList<String>();
    /**
     * Read from the "isPackByEach" string preference, which holds "true" or "false"; when set, the
     * first box loads the whole box list and later boxes are matched locally.
     */
    private boolean isPackByEach = false;// 记录是否逐件出库的变量
    /**
     * Loaded from "allocate_in_bill_qty" in onResume; sent as isBatchIn and enables the difference
     * check in checkDataQty.
     */
    private boolean isCheckQty = false;// 是否按单校验
    /**
     * Boxes of the current allocation as returned by LoadAllocatePacks; replaced on the first
     * by-each scan and cleared by Reset.
     */
    private List<AllocateInModel.PackInfoBean> mPackInfo = new ArrayList<>();
    /**
     * Running totals for by-each mode: the summed pack_qty of accepted boxes and how many there
     * are, shown in mTvPicked and mTvPickedPack.
     */
    private BigDecimal mPickedQty = BigDecimal.ZERO;
    private int mPickedPackQty = 0;
    private int mMode = MODE_PACK;// 当前展示模式
    private AllocateBean mAllocateDetail = null;// 调拨单据详情
    /**
     * Kind of code scanned so far in bill mode: -1 before any row exists, 1 for serial or
     * pack-serial codes, 0 for plain SKU codes. The first accepted scan fixes it, and the two
     * kinds cannot mix until the list empties or Reset runs.
     */
    private int mInputType = -1;
    /**
     * Upper-cased serial and pack-serial codes already scanned across all rows, so a code is
     * counted only once; entries are dropped when their row is deleted.
     */
    private final Set<Object> mSkuSNList = new HashSet<>();
    /**
     * Pack-serial codes per SkuId, kept apart from each row's skuSnsList and sent as packSns on
     * submit.
     */
    private final Map<String, List<String>> mPackSnMap = new HashMap<>();
    private ImageView mIvSetting;
    /**
     * Inflates the layout, then binds views and listeners before initValue reads the mode-specific
     * roots and sets the list adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_allocate_in_pack);
        initComponse();
        initValue();
    }

    /**
     * Shows the root layout for the current mode, puts focus on that mode's first input and builds
     * the bill-mode list adapter; onResume calls it again on a mode change, so each switch
     * installs a new adapter.
     */
    private void initValue() {
        mPackModeRoot.setVisibility(mMode == MODE_PACK ? View.VISIBLE : View.GONE);
        mAlloctModeRoot.setVisibility(mMode == MODE_ALLOCT ? View.VISIBLE : View.GONE);
        if (mMode == MODE_PACK) {
            setFocus(packEdit);
            // The preference holds the text "true" or "false"; the picked-quantity rows appear
            // only in by-each mode.
            isPackByEach = mSp.getString("isPackByEach").equalsIgnoreCase("true");
            mLayoutQty.setVisibility(isPackByEach ? View.VISIBLE : View.GONE);
            mLayoutPackQty.setVisibility(isPackByEach ? View.VISIBLE : View.GONE);
        } else {
            setFocus(mAlloctEt);
        }
        // 初始化列表
        mAdapter = new AllocateSkuListAdapter(getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);
        // Deleting a row asks for confirmation, then removes every row with that SkuId and frees
        // its serial codes so they can be scanned again.
        mAdapter.setOnDeleteListener(new AllocateSkuListAdapter.OnDeleteListener() {
            @Override
            public void onDelete(final String skuId) {
                DialogJst.sendConfrimMessage(ErpAllocateInActivity.this,"确认删除？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        for (int i = 0; i < mData.size(); i++) {
                            if (TextUtils.equals(skuId,mData.get(i).SkuId)) {
                                SkuInfo skuInfo = mData.remove(i);
                                // Steps the index back after the removal so the element that slid
                                // into slot i is not skipped.
                                i--;
                                if (skuInfo.skuSnsList != null) {
                                    for (String sn : skuInfo.skuSnsList) {
                                        mSkuSNList.remove(sn);
                                    }
                                }
                                // Pack-serial codes are held per SkuId in mPackSnMap, so they are
                                // released from the shared set here as well.
                                List<String> packSns = mPackSnMap.remove(skuId);
                                if (packSns != null) {
                                    for (String sn : packSns) {
                                        mSkuSNList.remove(sn);
                                    }
                                }
                            }
                        }
                        // With no rows left, the next scan may again be either a serial or a plain
                        // code.
                        if (mData.size() == 0) {
                            mInputType = -1;
                        }
                        refreshUI();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Applies server config to the stored preferences, picks the mode, looks up the views of both
     * modes, and wires scanning, quantity entry and the box detail list.
     */
    private void initComponse() {
        mIvSetting = (ImageView) findViewById(R.id.top_right_setting);
        mIvSetting.setVisibility(View.VISIBLE);
        // When merged delivery is on or packing is not activated, bill mode is forced and by-each
        // box receiving is turned off.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery || !WmsConfig.getInstance().getConfig().PackActivated) {
            JustSP.get().putBoolean("allocate_in_bill", true);
            JustSP.get().putString("isPackByEach", String.valueOf(false));
        }
        // Without server support for confirming by received quantity, the check-by-order
        // preference is turned off, and onResume then reads it as false.
        if (!WmsConfig.getInstance().getConfig().IsAllocateInConfirmByRqty) {
            JustSP.get().putBoolean("allocate_in_bill_qty", false);
        }
        // The mode is read after the overrides above, so a forced bill mode takes effect at once.
        mMode = JustSP.get().getBoolean("allocate_in_bill", false) ? MODE_ALLOCT : MODE_PACK;
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
        setTitle("跨仓调拨入");
        mPackModeRoot = findViewById(R.id.pack_mode_layout);
        mAlloctModeRoot = findViewById(R.id.alloct_mode_layout);
        packEdit = (ScanEditText) findViewById(R.id.pack_edit);
        sanPackTxt = (TextView) findViewById(R.id.san_text);
        ioIdTxt = (TextView) findViewById(R.id.ioid_text);
        totalQtyTxt = (TextView) findViewById(R.id.total_qty_text);
        outWhIdText = (TextView) findViewById(R.id.out_wh_id_text);
        totalPackTxt = (TextView) findViewById(R.id.total_pack_text);
        allocateSubmitBtn = (Button) findViewById(R.id.allocate_submit_btn);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        mLayoutQty = (LinearLayout) findViewById(R.id.layout_picked_qty);
        mLayoutPackQty = (LinearLayout) findViewById(R.id.layout_picked_pack_qty);
        goLiveAllotBtn = (Button) findViewById(R.id.go_live_allot_btn);
        mTvPickedPack = (TextView)findViewById(R.id.tv_picked_pack_qty);
        mTvPicked = (TextView) findViewById(R.id.tv_picked_qty);
        mIvScan = (ImageView) findViewById(R.id.iv_scan);

        addEditChangTextListener(packEdit);
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        // Handles a box code once scanning finishes: blanks and repeats are rejected, then the
        // code goes down the by-each path or the single-check path.
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                if (StringUtil.isEmpty(packEdit.getText().toString())) {
                    showToast("请扫描箱号");
                    return;
                }
                // Compares the upper-cased code because packList stores codes upper-cased.
                if (packList.contains(packEdit.getText().toString().toUpperCase())) {
                    DialogJst.showError(mBaseActivity,"该箱已扫描，请勿重复扫描", 3);
                    setFocusAndSetText(packEdit,"");
                    return;
                }
                if (isPackByEach) {//按件出库
                    // The first box in by-each mode fetches the allocation and its box list
                    // through LoadAllocatePacks; each later box is matched against that cached
                    // list without another server call.
                    if (packList.size() > 0) {
                        boolean isScan = false;
                        // Finds the box in mPackInfo case-insensitively; a match adds its pack_qty
                        // to the total and bumps the box count, so boxes of 12 and 8 give a total
                        // of 20 over 2 boxes.
                        for (int i = 0; i < mPackInfo.size(); i++) {
                            if (!mPackInfo.get(i).pack_id.equalsIgnoreCase(packEdit.getText().toString())) {
                                continue;
                            }
                            if (packList.contains(packEdit.getText().toString().toUpperCase())) {
                                continue;
                            } else {
                                isScan = true;
                            }
                            packList.add(packEdit.getText().toString().toUpperCase());
                            mPickedQty = DecimalUtil.add(mPickedQty, mPackInfo.get(i).pack_qty);
                            mTvPicked.setText(DecimalUtil.getShowBigDecimal(mPickedQty));
                            mPickedPackQty++;
                            mTvPickedPack.setText(String.valueOf(mPickedPackQty));
                            break;
                        }
                        // isScan stays false when no box in mPackInfo matches, and the error then
                        // names the current allocation id; the scanned text and box detail are
                        // shown either way.
                        if (!isScan) {
                            DialogJst.showError(mBaseActivity,"调拨单" + ioId + "不存在该箱，请重新扫描", 3);
                        } else {
                            playEnd();
                        }
                        sanPackTxt.setText(packEdit.getText().toString());
                        loadPackDetail(packEdit.getText().toString());
                        setFocusAndSetText(packEdit, "");
                    } else {//逐件出库时要保证第一次是按单出库
                        LoadAllocatePacks();
                    }
                } else {
                    // Without by-each, every box is checked with the server on its own.
                    checkAllocatePack();
                }
            }
        });

        allocateSubmitBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        goLiveAllotBtn.setOnClickListener(this);
        mIvScan.setOnClickListener(this);
        // The live-allocation button shows only when the AllocateSyncConfirm setting is on.
        goLiveAllotBtn.setVisibility(_WMSSetting.AllocateSyncConfirm ? View.VISIBLE : View.GONE);
        mPackDetailLayout = findViewById(R.id.pack_detail_layout);
        mPackStockTv = (TextView) findViewById(R.id.pack_stock_text);
        mPackDetailRv = (RecyclerView) findViewById(R.id.rv_pack_detail);
        mPackDetailRv.setNestedScrollingEnabled(false);
        mPackDetailRv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mPackDetailRv.addItemDecoration(new NormalItemDecoration(ContextCompat.getColor(this, R.color.gray)));

        // 单据模式组件
        mAlloctEt = (EditText) findViewById(R.id.allc_alloct_et);
        mAlloctSelBtn = findViewById(R.id.allc_choose_allot_btn);
        mSkuEdit = (EditText) findViewById(R.id.allc_sku_id_et);
        mSkuSelBtn = findViewById(R.id.allc_choose_sku_btn);
        mQtyLayout = findViewById(R.id.qty_layout);
        mNumEdit = (EditText) findViewById(R.id.allc_allot_num_edit);
        mAllcTvMultiple = findViewById(R.id.allc_tv_multiple);
        mListCountTV =(TextView)findViewById(R.id.allc_list_count);
        mRecyclerView = (RecyclerView)findViewById(R.id.allc_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mAlloctSelBtn.setOnClickListener(this);
        mSkuSelBtn.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        addEditChangTextListener(mAlloctEt);
        addEditChangTextListener(mSkuEdit);
        addEditChangNumTextListener(mNumEdit);
        // 调拨单输入框
        mAlloctEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every action returns true, so the editor consumes it; only an enter key loads
                // the typed allocation order.
                if (isKeyEnter(actionId, event)) {
                    String text = mAlloctEt.getText().toString().trim();
                    loadAlloctDetail(text);
                }
                return true;
            }
        });
        // 商品输入框
        mSkuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the raw text and the formatted SKU code go to loadSkuInfo.
                if (isKeyEnter(actionId, event)) {
                    String scanSkuId = mSkuEdit.getText().toString().trim();
                    loadSkuInfo(scanSkuId, Utility.formatSkuId(mSkuEdit));
                }
                return true;
            }
        });


        // The quantity row is hidden in by-each counting, where each scan adds 1. Tapping zhuTxt
        // flips the mode and clears all scanned data through Reset.
        mQtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        zhuTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isByEach = switchByeach();
                if (isByEach) {
                    mQtyLayout.setVisibility(View.GONE);
                } else {
                    mQtyLayout.setVisibility(View.VISIBLE);
                }
                Reset();
            }
        });

        // Runs when a quantity is entered: non-quantity text is rejected, then QtyUtil.checkQty
        // decides. Only on success is the amount added to the current SKU and focus sent back to
        // the SKU field for the next scan.
        setNumEditView(mNumEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                final String value = mNumEdit.getText().toString().trim();
                if (!StringUtil.isQty(value)) {
                    showToast("请输入正确的数量！");
                    mNumEdit.setText("");
                    return true;
                }
                QtyUtil.checkQty(ErpAllocateInActivity.this, value, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        BigDecimal qty = DecimalUtil.toBigDecimal(value);
                        saveDataByAlloc(qty);
                        mNumEdit.setText("");
                        setFocusAndSetText(mSkuEdit, "");
                    }

                    @Override
                    public void onFail() {
                        mNumEdit.setText("");
                    }
                });
                return true;
            }
        }));

        // Binds one box-detail item; the batch line shows only when produced batches are enabled
        // and the item has a pb_id.
        mPackItemAdapter = new BaseRecyclerAdapter<PackSearchModel.PackItemsBean>(this, R.layout.adapter_allocatein_pack_item_layout) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, PackSearchModel.PackItemsBean item) {
                holder.setText(R.id.sku_id,item.sku_id);
                holder.setText(R.id.sku_num,DecimalUtil.getShowBigDecimal(item.qty));
                holder.setText(R.id.sku_info,item.i_id + "/" + item.properties_value);
                holder.setText(R.id.sku_name,item.name);
                holder.setText(R.id.sku_id,item.sku_id);
                if(WmsConfig.getInstance().getConfig().EnableProducedBatch && StringUtil.isNotEmpty(item.pb_id)){
                    holder.setVisibility(R.id.tv_batch_info,View.VISIBLE);
                    holder.setText(R.id.tv_batch_info,item.pb_id + "/" + item.pb_date);
                }else{
                    holder.setVisibility(R.id.tv_batch_info,View.GONE);
                }
                holder.setText(R.id.sku_id,item.sku_id);
            }
        };
        mPackDetailRv.setAdapter(mPackItemAdapter);
    }

    private View mPackModeRoot;             // 箱模式根布局
    private View mAlloctModeRoot;           // 单据模式根部局
    private View mPackDetailLayout;         // 箱详情view
    private TextView mPackStockTv;          // 箱库存
    private RecyclerView mPackDetailRv;     // 箱内数据
    private BaseRecyclerAdapter<PackSearchModel.PackItemsBean> mPackItemAdapter; // 箱包含商品数据列表适配器
    /**
     * Items of the last box whose detail was loaded; cleared and refilled on each load.
     */
    public List<PackSearchModel.PackItemsBean> mPackItems;

    /**
     * 加载箱内详情
     *
     * @param packId 箱条码
     */
    private void loadPackDetail(String packId) {
        // Box detail is fetched only when the "allocate_in_pack_detail" preference is on, the same
        // flag onResume uses to show the detail panel.
        if (!JustSP.get().getBoolean("allocate_in_pack_detail")) {
            return;
        }
        // On success the items replace the shown list and their qty values are summed for the
        // stock line, so items of 3 and 5 show 8. A null result object leaves the previous detail
        // in place.
        CommonRequest.loadPackInfo(this, packId, true, true, new CommonRequest.OnPackLoadListener() {
            @Override
            public void onPackLoaded(AjaxInfo ajaxInfo) {
                if (!ajaxInfo.IsSuccess) {
                    DialogJst.showError(ErpAllocateInActivity.this, ajaxInfo.ErrorMsg, 8);
                    return;
                } else {
                    PackSearchModel packSearchModel = (PackSearchModel) ajaxInfo.Obj;
                    if (packSearchModel != null) {
                        if (mPackItems == null) {
                            mPackItems = new ArrayList<>();
                        }
                        mPackItems.clear();
                        if (packSearchModel.pack_items != null) {
                            mPackItems.addAll(packSearchModel.pack_items);
                        }
                        mPackItemAdapter.clearAndAddList(mPackItems);
                        BigDecimal qty = BigDecimal.ZERO;
                        for (PackSearchModel.PackItemsBean packItemsBean : mPackItems) {
                            qty = DecimalUtil.add(qty, packItemsBean.qty);
                        }
                        mPackStockTv.setText(DecimalUtil.getShowBigDecimal(qty));
                    }
                }
            }
        });
    }

    private EditText mAlloctEt;             // 调拨单输入框
    private View mAlloctSelBtn;             // 调拨选择按钮
    private EditText mSkuEdit;              // 商品输入框
    private View mSkuSelBtn;                // 商品选择按钮
    private View mQtyLayout;                // 数量根布局View
    private EditText mNumEdit;              // 输入数量的editText
    private View mAllcTvMultiple;           // 点数按钮
    private RecyclerView mRecyclerView;     // 已扫描的商品列表
    private TextView mListCountTV;          // 列表对应数量
    private AllocateSkuListAdapter mAdapter;
    /**
     * Set when a SKU comes back from a picker, so loadSkuInfo skips the code picker once.
     */
    private boolean isChooseSkuCode;

    /**
     * 加载对应商品信息，并进入相对应的扫描输入模式
     *
     * @param srcScanSkuId
     * @param skuID
     */
    private void loadSkuInfo(final String srcScanSkuId, final String skuID) {
        // Loads the scanned code, then checks in order. It asks the user to pick when there are
        // several SKU codes, requires a loaded order that lists the SKU, keeps serial and plain
        // scans from mixing and rejects repeated serials. Last, it adds the quantity directly or
        // moves focus to the quantity field.
        CommonRequest.getSkuInfo(this, Scan.Incount, srcScanSkuId, skuID, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (!ajaxInfo.IsSuccess) {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        setFocusAndSetText(mSkuEdit, "");
                    return;
                } else {
                    SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                        // Several SKU codes for one scan open ErpSkuListActivity with request 105,
                        // passing the items through temp data. The chosen skuid comes back in
                        // onActivityResult, which sets isChooseSkuCode so this branch is skipped
                        // on the reload.
                        if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {//弹出框中选择单品编码
                            Intent intent = new Intent();
                            intent.setClass(ErpAllocateInActivity.this, ErpSkuListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("skuCodeItems", "1");
                            intent.putExtras(bundle);
                            JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                            startActivityForResult(intent, 105);
                            setFocusAndSetTextNoDelay(mSkuEdit, "");
                            return;
                        }
                        mSkuEdit.setText(skuInfo.SkuId);
                        // The picker flag is used once and cleared here.
                        isChooseSkuCode = false;
                        // A SKU can be counted only against a loaded order that has items;
                        // otherwise focus returns to the order field.
                        if (mAllocateDetail == null) {
                            mSkuEdit.setText("");
                            setFocusAndSetTextNoDelay(mAlloctEt, "");
                            showToast("请输入正确的调拨单号");
                            return;
                        } else if (mAllocateDetail.Items == null || mAllocateDetail.Items.isEmpty()) {
                            mSkuEdit.setText("");
                            setFocusAndSetTextNoDelay(mAlloctEt, "");
                            showToast("当前调拨单无商品，请输入正确的调拨单号");
                            return;
                        }
                        // The SKU must appear in the order's Items, compared case-insensitively.
                        boolean hasSku = false;
                        for (AllocateBean.SkuInfo item : mAllocateDetail.Items) {
                            if (StringUtil.equalsIgnoreCase(item.SkuId, skuInfo.SkuId)) {
                                hasSku = true;
                                continue;
                            }
                        }
                        if (!hasSku) {
                            setFocusAndSetTextNoDelay(mSkuEdit, "");
                            showToast("当前调拨单无该商品，请输入正确的商品编码");
                            return;
                        }
                        mSkuInfo = skuInfo;
                        // Serial and pack-serial codes count as type 1 and plain codes as 0; the
                        // first accepted type holds until the list is cleared.
                        final int skuType = mSkuInfo.isSkuSn() || mSkuInfo.isFromPackSn() ? 1 : 0;
                        if (mInputType == -1) {
                            mInputType = skuType;
                        }
                        if (mInputType != skuType) {
                            showToast("唯一码和非唯一码不能混合扫，请确认!");
                            mSkuEdit.setText("");
                            setFocus(mSkuEdit);
                            return;
                        }
                        // Serial codes are compared upper-cased, matching how saveDataByAlloc
                        // stores them.
                        if ((mSkuInfo.isSkuSn() || mSkuInfo.isFromPackSn()) && mSkuSNList.contains(mSkuInfo.ScanSkuId.toUpperCase())) {
                            if (_WMSSetting.GetSeriesNumberSku) {
                                showToast("唯一码(序列号)已扫描");
                            } else {
                                showToast("唯一码已扫描");
                            }
                            mSkuEdit.setText("");
                            setFocus(mSkuEdit);
                            return;
                        }

                        // A pack-serial code adds the quantity of its single pack item in one
                        // step.
                        if (mSkuInfo.isFromPackSn()) {
                            saveDataByAlloc(mSkuInfo.getSinglePackItem().qty);
                            setFocusAndSetTextNoDelay(mSkuEdit, "");
                            return;
                        }

                        // By-each counting and serial codes add exactly 1; otherwise the quantity
                        // comes from mNumEdit, whose handler calls saveDataByAlloc.
                        if (isByEach || mSkuInfo.isSkuSn()) {
                            saveDataByAlloc(BigDecimal.ONE);
                            setFocusAndSetTextNoDelay(mSkuEdit, "");
                        } else {
                            setFocusAndSetTextNoDelay(mNumEdit, "");
                        }
                    }
            }
        });
    }

    /**
     * Adds qty for the current mSkuInfo to mData, merging into an existing row with the same
     * SkuId, so 3 and then 2 of one SKU leave a single row of 5. The first scan of a SKU stores
     * the mSkuInfo object itself as its row.
     */
    private void saveDataByAlloc(BigDecimal qty) {
        mSkuInfo.Qty = qty;
        if (mData == null) {
            mData = new ArrayList<>();
        }
        SkuInfo existSkuInfo = null;
        for (SkuInfo item : mData) {
            if (TextUtils.equals(item.SkuId, mSkuInfo.SkuId)) {
                existSkuInfo = item;
                break;
            }
        }
        // existSkuInfo ends up pointing at the row that now holds the total, so the serial codes
        // below are attached to that row.
        if (existSkuInfo != null) {
            existSkuInfo.Qty = DecimalUtil.add(existSkuInfo.Qty, qty);
        } else {
            mData.add(mSkuInfo);
            existSkuInfo = mSkuInfo;
        }
        // Plain serial codes go to the row's skuSnsList and pack-serial codes go to mPackSnMap
        // under the SkuId; both kinds enter mSkuSNList for the duplicate check.
        if (mSkuInfo.isSkuSn()) {
            existSkuInfo.skuSnsList.add(mSkuInfo.ScanSkuId.toUpperCase());
            mSkuSNList.add(mSkuInfo.ScanSkuId.toUpperCase());
        } else if (mSkuInfo.isFromPackSn()) {
            List<String> snList = mPackSnMap.get(mSkuInfo.SkuId);
            if (snList == null) {
                snList = new ArrayList<>();
                mPackSnMap.put(mSkuInfo.SkuId,snList);
            }
            // Each pack-serial code is stored once in a SKU's list.
            if (!snList.contains(mSkuInfo.ScanSkuId.toUpperCase())) {
                snList.add(mSkuInfo.ScanSkuId.toUpperCase());
            }
            mSkuSNList.add(mSkuInfo.ScanSkuId.toUpperCase());
        }
        refreshUI();
        // Runs after every addition, so the row-limit prompt appears as soon as the list reaches
        // the limit.
        checkLimitNumDialog();
    }

    /**
     * Moves the last scanned SKU to the top, pushes mData to the adapter and shows the summed Qty
     * of all rows, so rows of 5 and 2 show 7.
     */
    private void refreshUI() {
        // Reset nulls mSkuInfo first, so no reordering is attempted on an emptied list.
        if (mSkuInfo != null) {
        // 已扫的商品排在最前
            moveToTop(mSkuInfo.SkuId);
        }
        if (mAdapter != null) {
            mAdapter.refreshData(mData);
        }
        if (mData != null) {
            BigDecimal totalQty = BigDecimal.ZERO;
            for (SkuInfo item : mData) {
                totalQty = DecimalUtil.add(totalQty,item.Qty);
            }
            mListCountTV.setText(DecimalUtil.getShowBigDecimal(totalQty));
        }
    }

    /**
     * 把商品列表中当前商品放到最前显示
     *
     * @param skuId
     */
    private void moveToTop(String skuId) {
        try {
            if (mData == null || mData.isEmpty()) {
                return;
            }
            // If the SKU is no longer in the list, position stays -1 and remove throws. The catch
            // absorbs it and leaves the order as is, which is what happens after that row was
            // deleted.
            int position = -1;
            for (int i = 0; i < mData.size(); i++) {
                if (TextUtils.equals(mData.get(i).SkuId, skuId)) {
                    position = i;
                    break;
                }
            }
            SkuInfo skuInfo = mData.remove(position);
            mData.add(0, skuInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the order whose id was typed or picked; the parsed AllocateBean becomes
     * mAllocateDetail, which loadSkuInfo and checkDataQty read.
     */
    private void loadAlloctDetail(String ioId) {
        List<Object> valueList = new ArrayList<Object>();
        JSONObject value = new JSONObject();
        value.put("IoId", ioId);
        valueList.add(value.toString());
        JustRequestUtil.post(this, "/app/wms/allocate/allocate.aspx", "GetInoutItemSku", valueList, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String message) {
                // An empty reply leaves any earlier mAllocateDetail in place and shows the server
                // message or a default.
                if (data == null || StringUtil.isEmpty(data.toString())) {
                    showToast(StringUtil.isEmpty(message) ? "数据异常，请稍候再试" : message);
                    return;
                }
                mAllocateDetail = JSONObject.parseObject(data.toString(), AllocateBean.class);
                // Once the order is loaded, focus moves to the SKU field after a short delay.
                setFocusAndSetText(mSkuEdit, "", 100L);
            }

            @Override
            public void onFailure(int i, String s) {
                // On failure the order field is cleared for another try.
                setFocusAndSetTextNoDelay(mAlloctEt, "");
                showToast(s);
            }
        });
    }

    /**
     * 提交单据模式下已扫描的商品数据
     */
    private void commitAllocateSkuInfo() {
        // Builds one request from mData and mPackSnMap. For rows A qty 2 with serials S1 and S2,
        // and B qty 5, items become A:2 and B:5 and skuSns maps S1 and S2 to A; packSns maps each
        // pack-serial code to its SkuId.
        JSONObject value = new JSONObject();
        value.put("io_id", mAlloctEt.getText().toString().trim());
        JSONArray items = new JSONArray();
        JSONObject skuSns = new JSONObject();
        // Nothing is sent when no rows have been scanned.
        if (mData == null || mData.isEmpty()) {
            showToast("暂无需要提交的数据");
            return;
        }
        for (SkuInfo info : mData) {
            JSONObject object = new JSONObject();
            object.put("sku_id", info.SkuId);
            object.put("qty", info.Qty);
            items.add(object);
            for (String sn : info.skuSnsList) {
                skuSns.put(sn, info.SkuId);
            }
        }
        value.put("items", items);
        value.put("skuSns", skuSns);

        JSONObject packSns = new JSONObject();
        for (String skuId : mPackSnMap.keySet()) {
            List<String> snList = mPackSnMap.get(skuId);
            if (snList == null) {
                continue;
            }
            for (String sn : snList) {
                packSns.put(sn, skuId);
            }
        }
        value.put("packSns", packSns);
        // isBatchIn carries the check-by-order preference read in onResume.
        value.put("isBatchIn", isCheckQty);

        List<Object> valueList = new ArrayList<Object>();
        valueList.add(value.toString());

        JustRequestUtil.post(this, "/app/wms/allocate/allocate.aspx", "SaveRqty", valueList, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String message) {
                try {
                    // Only a reply whose data text is exactly "true" counts as success and clears
                    // the screen. Any other reply shows the server message or a default and keeps
                    // the scanned data for another try.
                    if (data != null && data.toString().equals("true")) {
                        playEnd();
                        showToast("调拨成功");
                        Reset();
                    } else {
                        showToast(StringUtil.isEmpty(message) ? "提交失败" : message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(StringUtil.isEmpty(message) ? "提交失败" : message);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                showToast(s);
            }
        });
    }

    /**
     * Re-reads the mode and pack settings each time the screen returns, so changes made in the
     * settings screen opened from mIvSetting take effect. A mode change also clears any data
     * scanned in the old mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 是否单据模式进入
        int mode = JustSP.get().getBoolean("allocate_in_bill", false) ? MODE_ALLOCT : MODE_PACK;
        if (mode != mMode) {
            mMode = mode;
            initValue();
            Reset();
        }

        isPackByEach = mSp.getString("isPackByEach").equalsIgnoreCase("true");
        mLayoutQty.setVisibility(isPackByEach ? View.VISIBLE : View.GONE);
        mLayoutPackQty.setVisibility(isPackByEach ? View.VISIBLE : View.GONE);
        // Check-by-order is read only here, so it changes only when the screen resumes.
        isCheckQty = JustSP.get().getBoolean("allocate_in_bill_qty", false);
        mPackDetailLayout.setVisibility(JustSP.get().getBoolean("allocate_in_pack_detail") ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the state and displays of both modes, then puts focus on the active mode's first
     * input. mInputType and the serial sets are cleared too, so the next scan starts with no type
     * fixed.
     */
    private void Reset() {
        ioId = 0;
        sanPackTxt.setText("-------");
        packEdit.setText("");
        ioIdTxt.setText("0");
        totalQtyTxt.setText("0");
        outWhIdText.setText("0");
        totalPackTxt.setText("0");
        mTvPicked.setText("0");
        mTvPickedPack.setText("0");
        packList.clear();
        mPackInfo.clear();
        mPickedQty = BigDecimal.ZERO;
        mPickedPackQty = 0;
        mAlloctEt.setText("");
        mSkuEdit.setText("");
        mNumEdit.setText("");
        mData.clear();
        mSkuInfo = null;
        mAllocateDetail = null;
        // Runs with mData empty and mSkuInfo null, so the list and total show as empty.
        refreshUI();
        if (mMode == MODE_PACK) {
            setFocus(packEdit);
        } else {
            setFocus(mAlloctEt);
        }
        mInputType = -1;
        mSkuSNList.clear();
        mPackSnMap.clear();
    }

    /**
     * Dispatches clicks for both modes. Pickers return through onActivityResult: 201 for an
     * allocation order, 105 for a SKU and 6 for a camera-scanned box code.
     */
    @Override
    public void onClick(View v) {
        if (v == mAlloctSelBtn) {
            // The order picker opens only while the order field has focus.
            if (mAlloctEt.hasFocus()) {
                startActivityForResult(new Intent(this, AlloctListActivity.class),201);
            }
        } else if (v == mSkuSelBtn) {
            // SKU selection needs a loaded order; its IoId, or an empty text, is passed to the
            // picker.
            if (mAllocateDetail != null) {
                Intent intent = new Intent(this, AllocateSkuListActivity.class);
                intent.putExtra("alloc_id", mAllocateDetail.IoId == null ? "" : mAllocateDetail.IoId);
                startActivityForResult(intent, 105);
            } else {
                showToast("暂无有效的调拨单");
            }
        } else if (v == allocateSubmitBtn) {// 调拨确认
            // In bill mode, when scanned and order quantities differ under
            // check-by-order, the user must confirm. Confirming submits the scanned quantities,
            // and the rest is split into a new pending order.
            if (mMode == MODE_ALLOCT) {
                String overQty = checkDataQty();
                if (StringUtil.isNotEmpty(overQty)) {
                    DialogJst.sendConfrimMessage(this,
                            "按点数数量入库(未入库数量拆分成新的单据)","　　当前调拨入单据的扫描数量和入库数量存在差异，请确认是否按照扫描数量入库，另外未入库或超入商品拆分生成一张新的待入库单据\n商品编码*差异数量：" + overQty,
                            new DialogJst.OnActionListener() {
                                @Override
                                public void onConfirm() {
                                    commitAllocateSkuInfo();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    return;
                }
                commitAllocateSkuInfo();
            } else {
                // By-each mode confirms at once only when every cached box was scanned; otherwise
                // showDialog first lists the missing boxes. An empty mPackInfo also leads to the
                // dialog.
                if (isPackByEach) {//按件出库
                    if (mPackInfo.size() > 0 && mPackInfo.size() == packList.size()) {
                        ConfirmAllocateScanPack();
                    } else {
                        showDialog();
                    }
                } else {
                    // Without by-each, the allocation id from the last box check is confirmed as a
                    // whole, and a response code of 0 means success.
                    JSONObject value = new JSONObject();
                    value.put("LinkIoId", ioId);
                    JustRequestUtil.postWebapi(this, 10008, "/webapi/WmsApi/Allocate/ConfirmQuterAllocateIn", value, new DataListener<Object>() {
                        @Override
                        public void onSuccess(int action_id, BaseResponse<Object> response) {
                            if (response.code != 0) {
                                DialogJst.showError(mBaseActivity, response.msg, 3);
                            } else {
                                playEnd();
                                showToast("调拨已确认");
                                Reset();
                            }
                        }

                        @Override
                        public void onFailure(int action_id, BaseResponse<Object> response) {
                            DialogJst.showError(mBaseActivity, response.msg, 4);
                        }
                    });
                }

            }

        } else if (v == resetBtn) {
            // Reset runs only after the user confirms.
            DialogJst.sendConfrimMessage(mBaseActivity,"是否重置？", new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    Reset();
                }
            });
        } else if (v == goLiveAllotBtn) {
            Intent intent = new Intent();
            intent.setClass(this, ErpLiveAllotActivity.class);
            startActivity(intent);
        } else if (v == backBtn) {
            onBackPressed();
        } else if (v == mIvScan) {
            // Opens the camera scanner with request 6, which onActivityResult handles.
            RouterUtil.gotoZxing(this,6);
        } else if (v == mIvSetting) {// 设置
            startActivity(new Intent(this,AllocateInSettingActivity.class));
        }
    }

    /**
     * Asks before leaving only when a box check has set ioId. Bill-mode scans do not set it, so
     * leaving with only bill-mode data needs no confirmation.
     */
    @Override
    public void onBackPressed() {
        if (ioId != 0) {
            DialogJst.sendConfrimMessage(mBaseActivity,"跨仓调拨入有扫描数据，是否确认退出？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    ErpAllocateInActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Sends one box code to CheckAllocatePack; on success it fills ioId, the allocation totals and
     * the partner, then loads the box detail.
     */
    private void checkAllocatePack() {
        // The formatted code is what gets shown, sent and later used for the detail load.
        final String packId = formatPackId(StringUtil.formatInput(packEdit.getText().toString()));
        sanPackTxt.setText(packId);
        List<Object> valueList = new ArrayList<Object>();
        valueList.add(packId);
        WMSHttpUtil.postObject("/app/wms/pack/Allocate.aspx", "CheckAllocatePack", valueList, this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo != null) {
                    // A failed check returns before any field changes, so the previous ioId stays
                    // and no box detail is loaded.
                    if (!ajaxInfo.IsSuccess) {
                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        return true;
                    }
                    JSONObject obj = (JSONObject) ajaxInfo.Obj;
                    ioId = obj.getLongValue("IOId");
                    ioIdTxt.setText(String.valueOf(ioId));
                    totalQtyTxt.setText(obj.getString("OutSkuQty"));
                    outWhIdText.setText(obj.getString("OutPartner"));
                    totalPackTxt.setText(obj.getString("OutPackQty"));
                    playEnd();
                    setFocus(packEdit, false);
                }
                // Also reached when no result object arrives.
                loadPackDetail(packId);
                return true;
            }
        }));
    }

    /**
     * Handles the first box of a by-each session: loads the allocation and its full box list,
     * records this box as scanned and starts the totals from its quantity.
     */
    private void LoadAllocatePacks() {
        final String packId = formatPackId(formatPackId(StringUtil.formatInput(packEdit.getText().toString())));
        // An empty code after formatting is rejected before any request.
        if (packId.isEmpty()) {
            showToast("请扫描箱号");
            return;
        }
        sanPackTxt.setText(packId);
        List<Object> valueList = new ArrayList<Object>();
        valueList.add(packId);
        JustRequestUtil.post(this, "/app/wms/pack/Allocate.aspx", "LoadAllocatePacks", valueList, new RequestCallBack<AllocateInModel>() {

            @Override
            public void onSuccess(final AllocateInModel model, String message) {
                // The box is recorded only after the server accepts it, so a failed first scan
                // leaves packList empty and the next scan takes this path again.
                packList.add(packId.toUpperCase());
                ioId = model.IOId;
                ioIdTxt.setText(String.valueOf(ioId));
                totalQtyTxt.setText(String.valueOf(model.OutSkuQty));
                outWhIdText.setText(model.OutPartner);
                totalPackTxt.setText(String.valueOf(model.OutPackQty));
                // The cached list replaces the old one; later by-each scans are matched against
                // it.
                mPackInfo = model.packInfo;
                // The total is set to the quantity of the box just scanned rather than added,
                // since this is the first box; a box of 12 starts the total at 12.
                for (int i = 0; i < mPackInfo.size(); i++) {
                    if (mPackInfo.get(i).pack_id.equalsIgnoreCase(packId)) {
                        mPickedQty = mPackInfo.get(i).pack_qty;
                    }
                }
                mTvPicked.setText(String.valueOf(mPickedQty));
                // After Reset this takes the counter from 0 to 1.
                mPickedPackQty++;
                mTvPickedPack.setText(String.valueOf(mPickedPackQty));
                playEnd();
                setFocusAndSetText(packEdit,"");
                loadPackDetail(packId);
            }

            @Override
            public void onFailure(int i, String s) {
                DialogJst.showError(mBaseActivity, s, 3);
                setFocus(packEdit);
            }
        });
    }

    /**
     * Confirms the allocation with the list of scanned box codes. Success needs a response code of
     * 0 and data "true", after which the screen is reset.
     */
    private void ConfirmAllocateScanPack() {
        JSONObject value = new JSONObject();
        value.put("LinkIoId", ioId);
        value.put("ListPackIds", packList);
        JustRequestUtil.postWebapi(this, 10012, "/webapi/WmsApi/Allocate/ConfirmAllocateScanPack", value, new DataListener<String>() {
            @Override
            public void onSuccess(int action_id, BaseResponse<String> response) {
                if (response.code != 0) {
                    DialogJst.showError(mBaseActivity, response.msg, 3);
                    setFocus(packEdit);
                    return;
                }
                if (StringUtil.equalsIgnoreCase(response.data, "true")) {
                    showToast("调拨已确认");
                    Reset();
                    playEnd();
                    packList.clear();
                } else {
                    showToast(response.msg);
                }
            }

            @Override
            public void onFailure(int action_id, BaseResponse<String> response) {
                DialogJst.showError(mBaseActivity, response.msg, 3);
                setFocus(packEdit);
            }
        });
    }

    /**
     * Shows the boxes in mPackInfo that are not yet scanned, compared upper-cased. Confirming
     * submits the scanned boxes anyway; cancelling closes the dialog and scanning can go on.
     */
    private void showDialog() {
        List<String> undatas = new ArrayList<>();
        for (int i = 0; i < mPackInfo.size(); i++) {
            if (!packList.contains(mPackInfo.get(i).pack_id.toUpperCase())) {
                undatas.add(mPackInfo.get(i).pack_id);
            }
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_allocate_in);
        RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.rv_pack);
        Button confirmBtn = (Button) window.findViewById(R.id.btn_commit);
        Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ErpAllocateInAdapter adapter = new ErpAllocateInAdapter(this);
        adapter.setDataList(undatas);
        recyclerView.setAdapter(adapter);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmAllocateScanPack();
                alertDialog.cancel();
            }
        });
        // Clearing these flags lets the dialog window take focus and show the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the three pickers; any result without data is ignored, whatever its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }
        if (requestCode == 201) {// 单号选择完成
            String allocateId = data.getStringExtra("io_id");
            mAlloctEt.setText(allocateId);
            // Code 66 is passed to the order field's editor-action listener, so the chosen order
            // loads through the same listener as typed input.
            mAlloctEt.onEditorAction(66);
        } else if (requestCode == 105) {// 商品选择完成
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                mSkuEdit.setText(skuId);
                // Marks the SKU as already chosen so loadSkuInfo does not reopen the code picker;
                // both SKU pickers share request 105.
                isChooseSkuCode =true;
                loadSkuInfo(skuId, skuId);
            }
        } else if (requestCode == 6 && resultCode == Activity.RESULT_OK) {// 扫箱号扫码
                // Only an OK result from the scanner fills the box field; the code is then passed
                // to the box field's editor action with code 66.
                if (data != null) {
                    String code = data.getStringExtra("text");
                    if (!StringUtil.isEmpty(code)) {
                        packEdit.setText(code);
                        packEdit.setSelection(code.length());
                        packEdit.onEditorAction(66);
                    }
                }
            }
    }

    @Override
    public String getEachTag() {
        return "ALLOCATE_IN";
    }

    /**
     * 数据条数达到上限时提示提交
     */
    private void checkLimitNumDialog(){
        // Applies only in bill mode (1) with the item limit enabled. From 1000 rows on, each
        // addition offers to submit, and confirming clicks the submit button so the normal submit
        // checks run.
        if (mMode == 1 && WmsConfig.getInstance().getConfig().IsInoutItemLimitCount && mData.size() >= 1000){
            DialogJst.sendConfrimMessage(this,getString(R.string.data_list_limit_num_and_bill), "提交",false, new DialogJst.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    allocateSubmitBtn.performClick();
                }
            });
        }
    }

    /**
     * Lists the SKUs whose scanned quantity differs from the order as "SkuId*difference" entries
     * joined by commas; null or empty text means no confirmation is needed.
     */
    private String checkDataQty() {
        // 不按单验收不强制按点数数量入库
        if (!isCheckQty || mAllocateDetail == null || !CommonUtil.isNotEmptyList(mData)) {
            return null;
        }
        if (mAllocateDetail.Items == null) {
            mAllocateDetail.Items = new ArrayList<>();
        }
        StringBuilder overQty = new StringBuilder();
        // At most five gaps are listed. With seven mismatching lines, the loop stops once a
        // sixth is found and the text gets "...." appended, so the user sees that more exist.
        int maxIndex = 5;// 最大显示条数
        // Only order lines are walked, so the comparison is driven by what the order lists.
        for (AllocateBean.SkuInfo orderItem : mAllocateDetail.Items) {
            if (maxIndex < 0) {
                break;
            }
            boolean has = false;
            for (SkuInfo item : mData) {
                if (!StringUtil.equalsIgnoreCase(item.SkuId, orderItem.SkuId)) {
                    continue;
                }
                has = true;
                // A scanned row with a different quantity adds its SkuId and the subtractToStr
                // result of the ordered and scanned amounts.
                if (!DecimalUtil.equalTo(item.Qty, orderItem.Qty)) {
                    maxIndex--;
                    if (maxIndex >= 0) {
                        overQty.append(item.SkuId).append("*").append(DecimalUtil.subtractToStr(orderItem.Qty, item.Qty)).append(",");
                    }
                }
                break;
            }
            // An order line with a positive quantity and no scanned row counts as a gap of its
            // full ordered quantity, so 4 ordered and none scanned adds that SKU with 4.
            if (!has && DecimalUtil.greaterThanZero(orderItem.Qty)) {
                maxIndex--;
                if (maxIndex >= 0) {
                    overQty.append(orderItem.SkuId).append("*").append(DecimalUtil.getShowBigDecimal(orderItem.Qty)).append(",");
                }
            }
        }
        String result = overQty.toString();
        // Drops the trailing comma left by the last entry.
        if (result.endsWith(",")) {
            result = overQty.substring(0, overQty.length() - 1);
        }
        // A negative maxIndex means a sixth difference was found, so "...." marks the list as cut
        // off.
        return maxIndex < 0 ? result + "...." : result;
    }
}
