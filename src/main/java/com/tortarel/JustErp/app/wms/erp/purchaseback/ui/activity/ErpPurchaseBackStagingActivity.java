/*
 * Runs a screen for returning purchased goods to suppliers out of a staging location or a chosen
 * warehouse. It loads the enabled warehouses, then takes scans of suppliers and SKU codes, checks
 * each SKU against server stock and supplier rules, and adds accepted quantities to a per-supplier
 * SkuScanBean kept in mSkuScanMap. submit sends those beans as one purchase-out request. Scans
 * pass through mScanQueue, which isSkuLoading guards. Each lookup ends in doScanSkuHandle, which
 * removes the queue head and, in fast mode, starts the next one. When the back type is "qc" and
 * the type selector is shown, scanning and quantities go to ErpQcBackTypePresenter, which reports
 * back through the ErpQcBackTypeView callbacks.
 */
package com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PascalNameFilter;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.mvp.presenter.ErpQcBackTypePresenter;
import com.tortarel.JustErp.app.wms.erp.mvp.view.ErpQcBackTypeView;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;
import com.tortarel.JustErp.app.wms.erp.purchaseback.adapter.ErpPurchaseBackPositionAdapter;
import com.tortarel.JustErp.app.wms.erp.purchaseback.model.PurchaseBackSkuInfo;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.dialog.PurchaseBackTypeDialog;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.PuchaseBackStagingResponseModel;
import com.tortarel.JustErp.app.wms.model.PurchaseBackStagingModel;
import com.tortarel.JustErp.app.wms.model.SkuScanBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.WarehouseInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WarehouseHelper;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jaltador.small.Small;

/**
 * 采购退货（暂存位）
 */

public class ErpPurchaseBackStagingActivity extends ErpBaseActivity implements ErpQcBackTypeView,
        View.OnClickListener, ErpPurchaseBackPositionAdapter.DataCallBack {

    //供应商控件
    private RelativeLayout mRlSupplier;
    private Button resetBtn;
    private Button subBtn;
    private View mSkuScanBtn;
    private TextView binstockTxt;//库存量
    private TextView msgTxt;
    private EditText qtyEdit;  //数量
    private View qtyLayout;
    private EditText backup_edit;  //备注
    private TextView backqtyTxt; //统计
    private RelativeLayout purchaseBtn;
    private TextView purchaseSettingTxt;
    private EditText skuEdit;
    private EditText supplierEdit;//供应商
    private SwipeMenuListView dateiledList;  //列表
    private ImageView btn_speech;
    private LinearLayout selectSupplierBtn;//按钮
    private ProductViewV2 mProductViewDst;
    private RelativeLayout mRlBackType;
    private RelativeLayout mRlPurchaseOrder;
    private EditText mEtPurchaseOrder;

    /**
     * Rebuilt on every Enter in the SKU field. It holds the raw scan text, then ", " and the
     * formatted id. For a scan T that formats to F it ends as "T, F". It is only ever written
     * here.
     */
    private String cpSoureSkuIdInput = "";
    private TextView mTvBackTypeText;
    /**
     * Holds the warehouse list and activeWh. getWarehouse fills it, and results from the settings
     * screen replace activeWh. getBinSku, submit and several messages read activeWh.Wh_id or Name
     * directly, so they rely on a warehouse having been chosen first.
     */
    private WarehouseHelper whHelper = new WarehouseHelper();
    private LinearLayout mLlScanInfo;
    private View ll_gys;//供应商布局
    private TextView gys_info_text;//供应商
    private TextView mTvStockName;
    private TextView subPackQtyText;

    private ErpPurchaseBackPositionAdapter mAdapter;
    /**
     * Bucket for the supplier currently being scanned. reSet, handleSetSupSuccess and
     * analysisSkuInfo replace it. Its activeSkuInfo holds the looked-up SKU that is still waiting
     * for a quantity.
     */
    private SkuScanBean mSkuScan = new SkuScanBean();
    /**
     * Keyed by supplier id. Each value collects one supplier's accepted lines, and submit
     * serializes every non-empty value. A bucket is reused when the same supplier comes up again,
     * so switching back to an earlier supplier keeps its lines.
     */
    private Map<Integer, SkuScanBean> mSkuScanMap = new HashMap<>();
    /**
     * Sum of the server's stock quantities for the SKU just looked up, set in analysisSkuInfo.
     * Unless isReturn is on, checkQty and setQty reject quantities above it.
     */
    private BigDecimal cacheQty = BigDecimal.ZERO;//暂存位库存
    /**
     * Copied from the active warehouse's Wh_type by getPackType before each lookup. It is sent as
     * binOrPack, and the batch picker receives "default" when it is empty.
     */
    private String packType = "";
    /**
     * Upper-cased scan texts of serial-number scans already accepted, added in goQty. When
     * SkuSnActivated is on, a repeat is rejected before any request. reSet and onDestroy empty it.
     */
    private Set<Object> mSkuSNList = new HashSet<Object>(); //已录入的唯一码
    /**
     * The same list object the adapter displays. updateListViewData puts new or re-scanned lines
     * at index 0, and notifyListViewAndCount refills it in qc mode.
     */
    private List<SkuInfo> listData = new ArrayList<SkuInfo>();

    private IatUtil mIatUtil;
    private View mRemarkContainer;
    private PurchaseBackTypeDialog mBackTypeDialog;
    private String mBackType = "ordinary";
    private ErpQcBackTypePresenter mQcBackTypePresenter;
    private LockWhView mLockWhView;
    private TextView mTvWaitCheck;
    /**
     * FIFO of formatted SKU ids waiting for lookup. The head is the scan in flight, and it is
     * removed only by doScanSkuHandle.
     */
    private final Queue<String> mScanQueue = new LinkedList<>();
    /**
     * True while the head of mScanQueue is being looked up. doNextSkuEnter returns early while it
     * is set, so only one lookup runs at a time.
     */
    private final AtomicBoolean isSkuLoading = new AtomicBoolean(false);
    /**
     * Start time in milliseconds of the fast-mode loadSkuInfo request, and the id it was for.
     * doNextSkuEnter uses both to release a request that has been stuck for over 120 seconds. The
     * lookup callback clears them as soon as any response arrives.
     */
    private long mFastInRequestTime;
    private String mFastInSkuText;
    /**
     * Set when the user picked one code from the multi-code list (request 105), so analysisSkuInfo
     * does not open that list again for the same scan. It is cleared once the scan continues.
     */
    private boolean isChooseSkuCode = false;//是否是选择了商品扫码列表中的商品
    /**
     * initSwitchValue recomputes these switches from preferences. isSupplier, isSupplierNotClear,
     * isSupportSupplierCode, isCheckSupSku, isCheckSupSkuSn, isReturn and isFastBack are forced
     * false whenever isBackTypeQc() is true at the moment they are read.
     */
    private boolean isSupplier = false;//是否启用供应商模式
    private boolean isSupplierNotClear = false;//选供应商后，扫描不同供应商的商品时，不清空之前扫描的商品数据
    private boolean isSupportSupplierCode = false;//是否支持扫描供应商商品编码
    private boolean isCheckSupSku = false;//检验商品的供应商
    private boolean isReturn = false;//无库存退货
    private boolean isShowBackType = false;//采购退货类型
    private boolean isShowRemark = false;//备注
    private boolean isCanEditNum = false;//列表可编辑数量
    private boolean isZhuDefaultNum = false;//逐件扫是否使用默认数量
    private boolean isInputLock = false;//是否锁定虚拟仓
    private String mZhuDefaultNum = "1";//逐件扫默认数量
    /**
     * Fast mode also requires EnableProducedBatch to be off. In it, scans are queued instead of
     * replacing each other, by-each scanning is forced, and the SKU field is cleared as soon as a
     * code is entered.
     */
    private boolean isFastBack = false;//极速模式开启采购退货（暂存位一键退）
    private boolean isCheckSupSkuSn = false;//商品唯一码供应商知否支持检验

    /**
     * Builds one red delete item. The menu click listener in initValue handles it as index 0.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            deleteItem.setWidth(DensityUtil.dp2px(90));
            deleteItem.setTitle("删 除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * -1 means no per-SKU ceiling is known. doNextSkuEnter sets it from binSkuListObject, and
     * setQty rejects larger quantities while both values are present.
     */
    BigDecimal curSkuMaxCount = DecimalUtil.toBigDecimal(-1);

    /**
     * Shared by the supplier, SKU and purchase-order fields. Every path returns true, so the
     * editor action is always consumed, and anything that is not an Enter key stops at once.
     */
    TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keycode, KeyEvent arg2) {
            if (!isKeyEnter(keycode, arg2)) {
                return true;
            }
            String mScanEditString = v.getText().toString().trim();
            // The supplier field is checked before the general empty-text check. An empty Enter
            // there can then move focus to the SKU field when the P2D speed supplier check is
            // active.
            if (v.getId() == supplierEdit.getId()) {
                if (StringUtil.isEmpty(mScanEditString)) {
                    if (isP2DSpeedCheckSupplier()) {
                        setFocus(skuEdit);
                    }
                    return true;
                }
                setSup(mScanEditString);
                return true;
            }
            if (StringUtil.isEmpty(mScanEditString)) {
                return true;
            }

            if (v.getId() == skuEdit.getId()) {
                if (whHelper == null) {
                    showWarehouseDialog();
                    return true;
                }
                // Reset before appending so the value reflects only the current scan.
                cpSoureSkuIdInput = "";
                cpSoureSkuIdInput += mScanEditString;
                // checkSkuId comes from the base class. A false result ends handling without
                // queueing anything.
                if (!checkSkuId(mScanEditString)) {
                    return true;
                }
                String skuId = Utility.formatSkuId(skuEdit);
                cpSoureSkuIdInput += (", " + skuId);
                // In qc mode the presenter does its own lookup with both the raw and the formatted
                // id. Otherwise the formatted id enters the scan queue.
                if (isBackTypeQc()) {
                    mQcBackTypePresenter.loadSkuInfo(mScanEditString, skuId);
                } else {
                    doSkuEnter(mScanEditString, skuId);
                }
            } else if (v == mEtPurchaseOrder) {
                // A purchase order entry is only used in qc mode, where the order field is the
                // visible input. The presenter loads it against the active warehouse.
                mQcBackTypePresenter.doPurchaseOrderEnter(mScanEditString, whHelper.activeWh);
            }
            return true;
        }
    };

    /**
     * The skuStocks object from CheckPurchaseOut for the chosen supplier, read as SKU id to
     * quantity. Null means no per-SKU restriction. It is cleared on reset and on every supplier
     * change, and refilled asynchronously.
     */
    JSONObject binSkuListObject = null;

    /**
     * Switches are read before the views are wired, because initValue passes isCanEditNum to the
     * adapter and creates the presenter that reSet calls. getWarehouse is asynchronous and runs
     * reSet again once warehouses arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_purchase_back_staging);
        initSwitchValue();
        initComponse();
        initValue();
        getWarehouse();
        reSet();
    }

    private void initValue() {
        // The title shows the staging-location wording only when PackActivated is on.
        setTitle(_WMSSetting.PackActivated ? "采购退货（暂存位）" : "采购退货");
        mAdapter = new ErpPurchaseBackPositionAdapter(listData, mBaseContext);
        mAdapter.setDataCallBack(this);   //接口回调
        mAdapter.setCanEditNum(isCanEditNum);
        dateiledList.setAdapter(mAdapter);
        dateiledList.setMenuCreator(creator);
        dateiledList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // 监听侧滑菜单点击
        dateiledList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int indexitem) {
                switch (indexitem) {
                    case 0:
                        // 删除
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new Handler() {
                            // Runs after the user confirms. In qc mode the row leaves listData and
                            // the presenter is told the position. Otherwise the line is removed
                            // from its supplier bucket, found through localTempData, which
                            // analysisSkuInfo set to the supplier id. Its Qty is subtracted from
                            // totalQty before the row is removed, because removeShowTotal reads
                            // the row.
                            public void handleMessage(Message msg) {
                                if (isBackTypeQc()) {
                                    if (listData.size() > position) {
                                        listData.remove(position);
                                    }
                                    mQcBackTypePresenter.deleteSkuItem(position);
                                } else {
                                    if (listData.size() > position) {
                                        SkuInfo skuInfo = listData.get(position);
                                        SkuScanBean skuScanBean = mSkuScanMap.get(skuInfo.localTempData);
                                        if (skuScanBean != null) {
                                            skuScanBean.removeSkuInfo(skuInfo);
                                        }
                                    }
                                    removeShowTotal(listData.get(position));
                                    if (listData.size() > position) {
                                        listData.remove(position);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                }
                return false;
            }
        });

        // Created after the adapter and views exist, because reSet and the QC callbacks use both.
        mQcBackTypePresenter = new ErpQcBackTypePresenter(this, _WMSSetting);
        mQcBackTypePresenter.onCreate();
    }


    private void initComponse() {
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        // The camera scan button is hidden when PackActivated is on.
        mSkuScanBtn.setVisibility(WmsConfig.getInstance().getConfig().PackActivated ? View.GONE : View.VISIBLE);
        selectSupplierBtn = findViewById(R.id.supplier_select_btn);
        dateiledList = findViewById(R.id.sales_return_layout);
        binstockTxt = findViewById(R.id.bin_stock_text);
        purchaseBtn = findViewById(R.id.purchase_setting_btn);
        backqtyTxt = findViewById(R.id.back_qty_text);
        msgTxt = findViewById(R.id.error_info_text);
        qtyLayout = findViewById(R.id.purcahse_back_qty_layout);
        purchaseSettingTxt = findViewById(R.id.purchase_back_setting_txt);

        ll_gys = findViewById(R.id.ll_gys);//供应商布局
        gys_info_text = findViewById(R.id.gys_info_text); //逐件扫的供应商
        mTvStockName = findViewById(R.id.tv_stock_name);
        supplierEdit = findViewById(R.id.supplier_edit);//供应商输入框
        skuEdit = findViewById(R.id.goods_no_edit);
        qtyEdit = findViewById(R.id.qty_edit);
        subPackQtyText = findViewById(R.id.txt_SubPackQty);
        mProductViewDst = findViewById(R.id.product_view_dst);
        subBtn = findViewById(R.id.purchasebackstaging_sub_btn);
        resetBtn = findViewById(R.id.reset_btn);
        mRlBackType = findViewById(R.id.rl_back_type);
        mTvBackTypeText = findViewById(R.id.tv_back_type_text);
        mRlSupplier = findViewById(R.id.rl_supplier);
        mRlPurchaseOrder = findViewById(R.id.rl_purchase_order);
        mEtPurchaseOrder = findViewById(R.id.inCount_order_edit);
        mLlScanInfo = findViewById(R.id.ll_scan_info);
        mLockWhView = findViewById(R.id.v_lock_wh);
        mTvWaitCheck = findViewById(R.id.tv_wait_check);
        mRlBackType.setOnClickListener(this);
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles between by-each and normal scanning. Fast mode refuses, because
                // initSettingShow forces by-each there.
                if (isFastBack) {
                    DialogJst.showError(ErpPurchaseBackStagingActivity.this, "极速模式只支持逐件扫", 1);
                } else {
                    switchByeach();
                    updateZhuView();
                }
            }
        });
        mRemarkContainer = findViewById(R.id.remark_layout);
        addEditChangTextListener(mEtPurchaseOrder);//添加变化监听
        addEditChangTextListener(supplierEdit);
        addEditChangTextListener(skuEdit);
        addEditChangNumTextListener(qtyEdit);
        supplierEdit.setOnEditorActionListener(mEditActionListener);
        skuEdit.setOnEditorActionListener(mEditActionListener);
        mEtPurchaseOrder.setOnEditorActionListener(mEditActionListener);
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                // When the product view finishes loading batch dates, the pending scan moves on to
                // the quantity step.
                goQty();
            }

            @Override
            public void onGoToBatchList() {
                // Opens the batch list for the active SKU, and mProductViewDst.onActivityResult_2
                // takes the result. isGJ is the inverse of the default-pack batch rule.
                // wareHouseType is sent only when that rule applies outside return mode, as
                // "default" if packType is empty. supplierId is sent only when
                // ProducedBatchWarehouseRules is 2, and is empty when the bucket has no supplier.
                Intent intent = new Intent();
                String binType = String.valueOf(whHelper.activeWh.Wh_id);
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", !isProducedBatchByDefaultPack());
                intent.putExtra("skuId", mSkuInfo != null ? mSkuInfo.SkuId : "");
                intent.putExtra("binType", binType);
                if (isProducedBatchByDefaultPack() && !isReturn) {
                    intent.putExtra("wareHouseType", TextUtils.equals(packType, "") ? "default" : packType);
                }
                if (WmsConfig.getInstance().getConfig().ProducedBatchWarehouseRules == 2) {
                    intent.putExtra("supplierId", mSkuScan != null && mSkuScan.supplierId != 0 ? String.valueOf(mSkuScan.supplierId) : "");
                }
                intent.setClass(ErpPurchaseBackStagingActivity.this, ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // Asks the product view to request a default batch under the same condition as the
                // batch list, with the same "default" fallback for packType.
                return ProductViewDataBean.build(mSkuInfo).needRequestDefaultBatch(isProducedBatchByDefaultPack() && !isReturn, null, TextUtils.equals(packType, "") ? "default" : packType);
            }
        });
        // Runs when a quantity is confirmed. In qc mode empty text is rejected, and the value is
        // multiplied by the sub-pack factor taken from the "X n" label: an entry of 3 with label
        // "X 12" sends 36 to the presenter.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String qtystr = qtyEdit.getText().toString();
                final BigDecimal qty = DecimalUtil.toBigDecimal(qtystr);
                if (isBackTypeQc()) {
                    if (StringUtil.isEmpty(qtystr)) {
                        qtyEdit.setText("");
                        showToast("请输入正确的数量！");
                        return true;
                    }
                    BigDecimal finalQty = qty;
                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                        String clearSubPackTdx = subPackQtyText.getText().toString().replace("X ", "");
                        finalQty = DecimalUtil.multiply(qty, clearSubPackTdx);
                    }
                    mQcBackTypePresenter.SetQty(finalQty);
                } else {
                    // Normal mode: zero or negative is rejected. A value above
                    // mSp.getSkuQtyLimit() needs confirmation before checkQty, and cancelling
                    // clears the field.
                    if (DecimalUtil.smallerAndEqualZero(qty)) {
                        qtyEdit.setText("");
                        showToast("请输入正确的数量！");
                        return true;
                    }
                    if (DecimalUtil.greaterThan(qty, mSp.getSkuQtyLimit())) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                checkQty(qty);
                            }

                            @Override
                            public void onCancel() {
                                qtyEdit.setText("");
                            }
                        });
                    } else {
                        checkQty(qty);
                    }
                }
                return true;
            }
        }));
        purchaseBtn.setOnClickListener(this);
        subBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        backup_edit = findViewById(R.id.backup_edit);
        btn_speech = findViewById(R.id.btn_speech);
        btn_speech.setOnClickListener(this);
        selectSupplierBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                // A speech result replaces the whole remark text rather than appending to it.
                backup_edit.setText(result);
                UMengEvent.xunfeiOcr("采购退货(暂存位)");
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * 实收数量不能大于暂存位库存的数量
     */
    private void checkQty(BigDecimal qty) {
        // Compares the entered quantity alone with cacheQty. setQty later adds what is already
        // scanned. In by-each mode a failure goes through doScanSkuHandle so the queue moves on.
        // Otherwise the field is cleared with a message. On a pass the sub-pack factor is applied:
        // with cacheQty 10, entry 2 and label "X 6", checkQty passes but setQty gets 12 and
        // rejects it.
        if (!isReturn && DecimalUtil.smallerThan(cacheQty, qty)) {
            String skuCode = mSkuScan.activeSkuInfo != null ? mSkuScan.activeSkuInfo.SkuId : "";
            if (isByEach) {
                String errorMsg = "扫描数量大于暂存位中商品" + skuCode + "数量";
                doScanSkuHandle(false, errorMsg, errorMsg, null);
            } else {
                String errmsg = "商品" + skuCode + "的退货数不能大于暂存位库存，请重新填写";
                showToast(errmsg);
                setMsg(errmsg);
                qtyEdit.setText("");
            }
        } else {
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                String clearSubPackTdx = subPackQtyText.getText().toString().replace("X ", "");
                qty = DecimalUtil.multiply(qty, clearSubPackTdx);
            }
            setQty(qty);
        }
    }

    /**
     * Lowers only the displayed total. Stock figures and buckets are left to the caller.
     */
    private void removeShowTotal(SkuInfo skuInfo) {
        totalQty = DecimalUtil.subtract(totalQty, skuInfo.Qty);
        backqtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(totalQty) + ")");
    }

    /**
     * Returns the screen to its starting state for the current mode. It runs on create, after
     * warehouses load, after a successful submit, on confirmed reset, and when switching to or
     * from qc.
     */
    @Override
    public void reSet() {
        // The back type is read again from preferences so the stored qc or ordinary choice carries
        // over a reset.
        mBackType = getRealBackType();
        mSkuSNList.clear();
        binSkuListObject = null;
        curSkuMaxCount = DecimalUtil.toBigDecimal(-1);
        cacheQty = BigDecimal.ZERO;
        totalQty = BigDecimal.ZERO;
        listData.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        backqtyTxt.setText("");
        binstockTxt.setText("");
        supplierEdit.setText("");
        skuEdit.setText("");
        // In by-each mode with a default number, the quantity field keeps its prefilled default.
        if (!isByEach || !isZhuDefaultNum) {
            qtyEdit.setText("");
        }
        backup_edit.setText("");
        setMsg("");
        gys_info_text.setText("");
        setFocus(skuEdit, false);
        setFocus(qtyEdit, false);
        // Three layouts. qc starts at the purchase-order field. Without supplier mode the supplier
        // comes from each scanned SKU and shows in ll_gys. Supplier mode starts at the supplier
        // field.
        if (isBackTypeQc()) {
            mRlPurchaseOrder.setVisibility(View.VISIBLE);
            mRlSupplier.setVisibility(View.GONE);
            ll_gys.setVisibility(View.GONE);
            mEtPurchaseOrder.setText("");
            setFocus(mEtPurchaseOrder);
            mLlScanInfo.setVisibility(View.GONE);
        } else {
            if (!isSupplier) {
                mRlPurchaseOrder.setVisibility(View.GONE);
                mRlSupplier.setVisibility(View.GONE);
                ll_gys.setVisibility(View.VISIBLE);
                skuEdit.setText("");
                setFocus(skuEdit);
                mLlScanInfo.setVisibility(View.VISIBLE);
            } else {
                mRlPurchaseOrder.setVisibility(View.GONE);
                mRlSupplier.setVisibility(View.VISIBLE);
                ll_gys.setVisibility(View.GONE);
                supplierEdit.setText("");
                setFocus(supplierEdit);
                mLlScanInfo.setVisibility(View.VISIBLE);
            }
        }
        // Return mode switches activeWh to the listed warehouse whose Wh_id is 4, the same id
        // submit sends. If none is listed, activeWh stays as it was.
        if (isReturn && whHelper.WhList.size() > 0) {
            for (WarehouseInfo w : whHelper.WhList) {
                if (w.Wh_id == Integer.parseInt("4")) {
                    whHelper.activeWh = w;
                    break;
                }
            }
        }
        initSettingShow();
        if (isShowBackType) {
            mRlBackType.setVisibility(View.VISIBLE);
        } else {
            mRlBackType.setVisibility(View.GONE);
        }
        // Batch view reset and hidden. Every supplier bucket is dropped and a fresh empty mSkuScan
        // takes over.
        mProductViewDst.init(false);
        mSkuScanMap.clear();
        mProductViewDst.setVisibility(View.GONE);
        mSkuScan = new SkuScanBean();
        // Labels the stock figure by the active warehouse name unless PackActivated is on or no
        // warehouse is set.
        mTvStockName.setText(_WMSSetting.PackActivated || whHelper.activeWh == null ? "暂存位库存" : whHelper.activeWh.Name + "库存");
        cleanSkuInfo();
        resetBackType(mBackType);

        // The presenter, the scan queue, the loading flag, the fast-mode timer and the waiting
        // counter are all cleared, so the next scan starts a fresh lookup.
        mQcBackTypePresenter.resetQc();
        mRemarkContainer.setVisibility(isShowRemark ? View.VISIBLE : View.GONE);
        isSkuLoading.set(false);
        mScanQueue.clear();
        mTvWaitCheck.setText(getString(R.string.wait_check_qty, 0));
        mFastInRequestTime = 0;
        mFastInSkuText = null;
    }

    private void initSettingShow() {
        // Builds the settings summary. The warehouse name appears only when its Index is above 0,
        // followed by one fragment for each enabled check.
        StringBuffer sb = new StringBuffer();
        sb.append("当前:");
        if (whHelper.activeWh != null && whHelper.activeWh.Index > 0) {
            sb.append(whHelper.activeWh.Name);
        }
        if (isCheckSupSku) {
            sb.append(",检验是否当前供应商商品");
        }
        if (isCheckSupSkuSn) {
            sb.append("检验供应商唯一码,");
        }
        if (isSupportSupplierCode) {
            sb.append(",支持扫描供应商商品编码");
        }
        if (isReturn) {
            sb.append(",无库存退货");
        }
        purchaseSettingTxt.setText(sb.toString());
        mLockWhView.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        // Fast mode forces by-each every time the summary is rebuilt and shows the waiting
        // counter. Other modes hide the counter.
        if (isFastBack) {
            isByEach = true;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
            mTvWaitCheck.setVisibility(View.VISIBLE);
        } else {
            mTvWaitCheck.setVisibility(View.GONE);
        }
        updateZhuView();
    }

    /**
     * In by-each mode the quantity row shows only with a default number, and the field is
     * prefilled with mZhuDefaultNum or "1". Normal mode shows an empty field.
     */
    private void updateZhuView() {
        if (isByEach) {
            qtyLayout.setVisibility(isZhuDefaultNum ? View.VISIBLE : View.GONE);
            qtyEdit.setText(isZhuDefaultNum ? mZhuDefaultNum : "1");
        } else {
            qtyLayout.setVisibility(View.VISIBLE);
            qtyEdit.setText("");
        }
    }

    /**
     * Any value other than "qc" or "repair" falls back to "ordinary", so an unknown stored type
     * shows the normal label.
     */
    private void resetBackType(String backType) {
        if ("qc".equals(backType)) {
            mTvBackTypeText.setText(R.string.back_type_qc);
            mBackType = "qc";
        } else if ("repair".equals(backType)) {
            mTvBackTypeText.setText(R.string.back_type_repair);
            mBackType = "repair";
        } else {
            mTvBackTypeText.setText(R.string.back_type_normal);
            mBackType = "ordinary";
        }
    }

    /**
     * On success, null entries are skipped and both Wh_id and Index come from WhId. An empty list
     * shows an error and leaves the old list untouched. A failure offers a retry through
     * showWarehouseDialog.
     */
    private void getWarehouse() {
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEanbledWarehouses", new RequestCallBack<List<WhInfoWarehouse>>() {
            @Override
            public void onSuccess(List<WhInfoWarehouse> data, String msg) {
                if (CommonUtil.isEmptyList(data)) {
                    DialogJst.showError(mBaseActivity, "请先设置仓库后再进行操作!", 2);
                    return;
                }

                whHelper.WhList.clear();
                for (WhInfoWarehouse wh : data) {
                    if (wh == null) {
                        continue;
                    }
                    WarehouseInfo info = new WarehouseInfo();
                    info.Wh_id = info.Index = StringUtil.str2int(wh.WhId);
                    info.Wh_type = wh.WhType;
                    info.Name = wh.Name;
                    whHelper.WhList.add(info);
                }

                // qc mode takes the first warehouse with Wh_id 3 and stops. Otherwise it keeps the
                // last one seen with Wh_id 1, else the first. Ids [1,2,3] pick 3, [2,1] pick 1,
                // and [2,5] fall back to GetFirstWh.
                if (isBackTypeQc()) {
                    if (whHelper.WhList.size() > 0) {
                        WarehouseInfo mWh = null;
                        for (int i = 0; i < whHelper.WhList.size(); i++) {
                            if (whHelper.WhList.get(i).Wh_id == Integer.parseInt("3")) {
                                mWh = whHelper.WhList.get(i);
                                break;
                            } else if (whHelper.WhList.get(i).Wh_id == Integer.parseInt("1")) {
                                mWh = whHelper.WhList.get(i);
                            }
                        }
                        if (mWh == null) {
                            mWh = whHelper.GetFirstWh();
                        }

                        whHelper.activeWh = mWh;
                    }
                } else {
                    if (whHelper.WhList.size() > 0) {
                        WarehouseInfo mWh = whHelper.GetFirstWh();

                        whHelper.activeWh = mWh;
                    }
                }

                // reSet reapplies the state that depends on the warehouse, such as the stock label
                // and the return-mode warehouse.
                reSet();
            }

            @Override
            public void onFailure(int code, String msg) {
                showWarehouseDialog();
            }
        });
    }

    private void doSkuEnter(String mScanEditString, String skuId) {
        // In normal mode a new Enter drops any queued or running scan, so the newest code always
        // wins. Fast mode appends, clears the field at once for the next scan, and updates the
        // waiting counter.
        if (!isFastBack) {
            isSkuLoading.set(false);
            mScanQueue.clear();
            mScanQueue.offer(skuId);
        } else {
            mScanQueue.offer(skuId);
            skuEdit.setText(null);
            if (!skuEdit.isFocused()) {
                setFocus(skuEdit);
            }
            mTvWaitCheck.setText(getString(R.string.wait_check_qty, mScanQueue.size()));
        }
        doNextSkuEnter(mScanEditString);
    }

    private void doNextSkuEnter(String mScanEditString) {
        // Recovery for a stuck fast-mode request. If the head is the id that was requested more
        // than 120000 ms ago, the loading flag is cleared. The same head, still unpolled, is then
        // requested again below. A request started 121 s ago is retried; one started 60 s ago
        // keeps blocking.
        if (isFastBack && isSkuLoading.get() && !mScanQueue.isEmpty() && StringUtil.isNotEmpty(mFastInSkuText) && StringUtil.equals(mFastInSkuText, mScanQueue.peek())) {
            if (mFastInRequestTime > 0 && System.currentTimeMillis() - mFastInRequestTime > 120 * 1000) {
                isSkuLoading.set(false);
            }
        }

        if (isSkuLoading.get()) {
            return;
        }
        if (mScanQueue.isEmpty()) {
            return;
        }
        isSkuLoading.set(true);
        String skuId = mScanQueue.peek();
        // With a supplier stock map, each key is compared with the id, and serial scans also with
        // calcScanSkuId. Every match sets curSkuMaxCount from that key, so the last match wins. No
        // match fails the scan and moves the queue on.
        if (binSkuListObject != null) {
            Boolean skucountResult = false;
            for (String key : binSkuListObject.keySet()) {
                try {
                    boolean isSkuSN = isSkuSN(skuId, null);
                    if (isSkuSN && (key.equalsIgnoreCase(calcScanSkuId(skuId)) || key.equalsIgnoreCase(skuId))) {
                        skucountResult = true;
                        curSkuMaxCount = StringUtil.getBigDecimal(binSkuListObject, key);
                    } else if (key.equalsIgnoreCase(skuId)) {
                        skucountResult = true;
                        curSkuMaxCount = StringUtil.getBigDecimal(binSkuListObject, key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!skucountResult) {
                doScanSkuHandle(false, whHelper.activeWh.Name + "上没有【" + skuId + "】,请重新输入", null, null);
                return;
            }
        }

        // Supplier-code conversion takes priority, then the normal conversion when
        // isNeedRequestAuto holds. Only the direct path checks for duplicate serials here. The
        // conversion paths check later in analysisSkuInfo.
        if (isSupportSupplierCode) {
            loadSkuInfo(mScanEditString, skuId, CommonRequest.Covert.SUPPLIER_CODE);
        } else if (isNeedRequestAuto()) {
            loadSkuInfo(mScanEditString, skuId, CommonRequest.Covert.NORMAL);
        } else {
            if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(skuId.toUpperCase())) {
                doScanSkuHandle(false, "唯一码重复扫描", "", "唯一码重复扫描");
            } else {
                getSkuInfo(skuId);
            }
        }
    }

    /**
     * True for one-to-many picking, for batch-enabled non-pack setups without forced closure, or
     * for the default-pack batch rule outside return mode. These cases need the conversion lookup
     * and the multi-code picker.
     */
    private boolean isNeedRequestAuto() {
        return _WMSSetting.OneToMoreSkuPick
                || (!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch)
                || (isProducedBatchByDefaultPack() && !isReturn);
    }

    @Override
    public void onClick(View view) {
        if (view == purchaseBtn) {
            // Opens the settings screen under request code 101, passing the warehouse menu JSON,
            // the current Index, the back type and the origin 3. onActivityResult compares the
            // stored switches afterwards.
            Intent intent = new Intent();
            intent.putExtra("title", "暂存位退货设置");
            intent.putExtra("menuJson", !StringUtil.isEmpty(whHelper.GetToViewListStr()) ? whHelper.GetToViewListStr() : "");
            intent.putExtra("index", whHelper.activeWh != null ? String.valueOf(whHelper.activeWh.Index) : 0);
            intent.putExtra("backType", mBackType);
            intent.putExtra("from", 3);
            intent.setClass(this, ErpPurchaseSettingActivity.class);
            startActivityForResult(intent, 101);
        } else if (view == subBtn) {
            // In fast mode, queued scans have not yet been added to any bucket, so submitting now
            // would leave them out without confirmation.
            if (isFastBack && mScanQueue.size() > 0) {
                DialogJst.sendConfrimMessage(this, "极速模式还有处理中的缓存数据，确认直接提交？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        submit();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                submit();
            }
        } else if (view == resetBtn) {
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                public void handleMessage(Message msg) {
                    reSet();
                }
            });
        } else if (view == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (view == selectSupplierBtn) {//选择供应商弹窗
            Intent intent = new Intent();
            intent.setClassName(this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
            Bundle bundle = new Bundle();
            bundle.putString("from", "js");
            intent.putExtras(bundle);
            startActivityForResult(intent, 301);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (view == mRlBackType) {
            // The dialog is built once and reused. Switching to or from qc re-reads every switch
            // and resets, because layout and flags depend on qc. Switching between other types
            // only changes the label and mBackType and keeps the list.
            if (null == mBackTypeDialog) {
                mBackTypeDialog = new PurchaseBackTypeDialog(this, 3);
                mBackTypeDialog.setBackTypeListener(new PurchaseBackTypeDialog.BackTypeListener() {
                    @Override
                    public void onClick(String type) {
                        if (!mBackType.equals(type)) {
                            if ("qc".equals(mBackType) || "qc".equals(type)) {
                                initSwitchValue();
                                reSet();
                            } else {
                                resetBackType(type);
                            }
                        }
                    }
                });
            }
            mBackTypeDialog.show();
        } else if (view == backBtn) {
            onBackPressed();
        } else if (view == mSkuScanBtn) {
            // The scanner result returns under request code 7 and is fed back through the SKU
            // field.
            RouterUtil.gotoZxing(mBaseActivity, 7);
        }
    }

    private void initSwitchValue() {
        // mBackType is read first because isBackTypeQc, used in the lines below, depends on it.
        // isShowBackType keeps its earlier value until it is reassigned further down.
        mBackType = getRealBackType();
        // Supplier mode defaults to on when the preference was never saved.
        isSupplier = !isBackTypeQc() && mSp.getString("isSupplier", "true").equalsIgnoreCase("true");
        isSupplierNotClear = !isBackTypeQc() && JustSP.get().getBoolean("key_supplier_not_clear_list");
        isShowRemark = JustSP.get().getBoolean("key_purchaseback_whid");
        isSupportSupplierCode = !isBackTypeQc() && JustSP.get().getBoolean("is_support_supplier_code");
        isCheckSupSku = !isBackTypeQc() && mSp.getString("isCheckSupSku").equalsIgnoreCase("true");
        isCheckSupSkuSn = !isBackTypeQc() && JustSP.get().getBoolean("is_check_sup_sku_sn");
        isShowBackType = JustSP.get().getBoolean("purchase_back_type");
        isReturn = !isBackTypeQc() && mSp.getString("isReturn").equalsIgnoreCase("true");
        // Editing quantities in the list is off whenever serial numbers are active, since serial
        // lines hold one unit each.
        isCanEditNum = !WmsConfig.getInstance().getConfig().SkuSnActivated && JustSP.get().getBoolean("purchase_back_edit_num"); //唯一码无法修改数量
        isZhuDefaultNum = JustSP.get().getBoolean("key_is_purchase_back_by_each_num");
        mZhuDefaultNum = JustSP.get().getString("key_purchase_back_by_each_num", "1");
        isInputLock = mSp.getBoolean("key_purchase_back_lock_wh");
        isFastBack = !isBackTypeQc() && JustSP.get().getBoolean("key_purchase_back_staging_fast") && !WmsConfig.getInstance().getConfig().EnableProducedBatch;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The product view gets the first chance at every result, so batch picker results never
        // reach the branches below.
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }

        // Scanner result: the text goes into the SKU field and Enter is simulated, taking the same
        // path as a typed scan. Without data the text is empty and the listener ignores it.
        if (requestCode == 7) {
            String scanTxt = data != null ? data.getStringExtra("text") : "";
            skuEdit.setText(scanTxt);
            skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
        } else if (requestCode == 101) {
            // Bit flags for what changed in settings. The new preference values are compared with
            // the fields before initSwitchValue overwrites them.
            int whcode = 0;
            if (data != null) {
                String backinfo = data.getStringExtra("value");
                JSONObject jsonObject = JSONObject.parseObject(backinfo);
                int newWhId = StringUtil.getIntValue(jsonObject, "wh_id", 0);
                // A different warehouse id builds a new activeWh from the returned JSON and sets
                // bit 8.
                if (whHelper.activeWh == null || newWhId != whHelper.activeWh.Wh_id) {
                    whcode |= 8;
                    WarehouseInfo whItem = new WarehouseInfo();
                    whItem.Index = StringUtil.getIntValue(jsonObject, "index", 0);
                    whItem.Wh_id = newWhId;
                    whItem.Name = StringUtil.getString(jsonObject, "text", "");
                    whItem.Wh_type = StringUtil.getString(jsonObject, "wh_type", "");
                    whHelper.activeWh = whItem;
                }
            }
            boolean newISn = !isBackTypeQc() && mSp.getString("isSupplier", "true").equalsIgnoreCase("true");
            //是否启用不清空列表
            boolean isSupplierNotClear = !isBackTypeQc() && JustSP.get().getBoolean("key_supplier_not_clear_list");
            boolean newShowRemark = JustSP.get().getBoolean("key_purchaseback_whid");

            boolean newISckeckSupplier = !isBackTypeQc() && mSp.getString("isCheckSupSku").equalsIgnoreCase("true");
            boolean newSkuSn = JustSP.get().getBoolean("is_check_sup_sku_sn");
            boolean newShowBackType = JustSP.get().getBoolean("purchase_back_type");
            boolean newIsReturn = !isBackTypeQc() && mSp.getString("isReturn").equalsIgnoreCase("true");
            boolean newCanEditNum = !WmsConfig.getInstance().getConfig().SkuSnActivated && JustSP.get().getBoolean("purchase_back_edit_num");
            boolean newFast = !isBackTypeQc() && JustSP.get().getBoolean("key_purchase_back_staging_fast") && !WmsConfig.getInstance().getConfig().EnableProducedBatch;
            mRemarkContainer.setVisibility(newShowRemark ? View.VISIBLE : View.GONE);
            if (newCanEditNum != isCanEditNum) {
                mAdapter.setCanEditNum(newCanEditNum);
                mAdapter.notifyDataSetChanged();
            }
            // Leaving fast mode restores the by-each view through the base class.
            if (isFastBack != newFast && !newFast) {
                initByEachView();
            }
            // Flags: 1 supplier mode, 2 back-type visibility, 3 serial supplier check, 4 supplier
            // check, 16 return mode. Changing only the serial check yields 3, and changing only
            // the supplier check yields 4. Either of those alone takes the gentler branch below.
            // Any other combination, such as warehouse plus supplier check giving 12, resets
            // fully.
            if (newISn != isSupplier) {
                whcode |= 1;
            }

            if (newShowBackType != isShowBackType) {
                whcode |= 2;
            }

            if (newSkuSn != isCheckSupSkuSn) {
                whcode |= 3;
            }

            if (newISckeckSupplier != isCheckSupSku) {
                whcode |= 4;
            }

            if (newIsReturn != isReturn) {
                whcode |= 16;
            }

            initSwitchValue();
            if (whcode > 0) {
                // If the keep-list preference read above is on, only the summary is redrawn.
                // Without a chosen supplier there is nothing to compare, so the screen resets.
                if (whcode == 3 || whcode == 4) {//仅供应商校验设置变化
                    if (isSupplierNotClear) {
                        initSettingShow();
                        return;
                    }
                    if (mSkuScan == null || mSkuScan.supplierId == 0) {
                        reSet();
                        initSettingShow();
                        return;
                    }
                    // 已扫商品与供应商不一致时保留数据并关闭校验，否则重置
                    boolean needReset = true;
                    // Turning the supplier check on scans the current bucket. A line whose
                    // SupplierId differs and whose MultiSuppliers lacks the supplier keeps the
                    // list, shows a message, and writes the preference and the field back to
                    // false. Turning a check off leaves needReset true, which clears the list.
                    if (newISckeckSupplier) {
                        for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
                            if (skuInfo.SupplierId == mSkuScan.supplierId
                                    || (skuInfo.MultiSuppliers != null && skuInfo.MultiSuppliers.containsKey(String.valueOf(mSkuScan.supplierId)))) {
                                continue;
                            }
                            setMsg("已扫描的商品供应商与当前供应商不一致!");
                            mSp.putString("isCheckSupSku", "false");
                            needReset = false;
                            isCheckSupSku = false;
                            break;
                        }
                    } else if (newSkuSn) {
                        // Same rule for the serial check, comparing each line's SkuSnSupplierName
                        // with the supplier name, ignoring case.
                        for (SkuInfo skuInfo : mSkuScan.getSkuList()) {
                            if (StringUtil.equalsIgnoreCase(skuInfo.SkuSnSupplierName, mSkuScan.supplierName)) {
                                continue;
                            }
                            setMsg("已扫描的商品供应商与当前供应商不一致!");
                            JustSP.get().putBoolean("is_check_sup_sku_sn", false);
                            needReset = false;
                            isCheckSupSkuSn = false;
                            break;
                        }
                    }
                    if (needReset) {
                        reSet();
                    }
                } else {
                    reSet();
                }
            }
            initSettingShow();
        } else if (requestCode == 105) {
            if (data != null) {
                String skuId = data.getStringExtra("skuid");
                if (!StringUtil.isEmpty(skuId)) {
                    isChooseSkuCode = true;
                    skuEdit.setText(skuId);
                    skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                }
            }
        } else if (requestCode == 301) {
            // Supplier picker result: the id string is converted to int. An empty id is rejected
            // and the supplier field cleared.
            if (data != null) {
                final String supplyCode = data.getStringExtra("supplyCode");
                String supName = data.getStringExtra("name");
                String supId = data.getStringExtra("supplyId");
                if (!TextUtils.isEmpty(supId)) {
                    handleSetSupSuccess(supplyCode, StringUtil.toInt(supId), supName, true);
                } else {
                    showErrorTip("无效的数据!", "无效的数据!", "无效的数据!");
                    setFocus(supplierEdit);
                    supplierEdit.setText("");
                    return;
                }
                return;
            }
        }
    }

    /**
     * Loads the chosen supplier's stock per SKU in the active warehouse. On success
     * binSkuListObject becomes skuStocks when present; otherwise it is null. The call is
     * asynchronous, so scans made before the answer arrives are not limited by it.
     */
    private void getBinSku(String supcode) {
        JSONObject json = new JSONObject();
        json.put("supplierCode", supcode);
        json.put("whId", whHelper.activeWh.Wh_id);

        List<Object> params = new ArrayList<>();
        params.add(json.toJSONString());
        JustRequestUtil.post(this, "/app/wms/OutCount/OutCount.aspx", "CheckPurchaseOut", params, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {
                binSkuListObject = null;
                if (jsonObject == null) {
                    return;
                }
                if (jsonObject.containsKey("skuCount")) {
                }

                if (jsonObject.containsKey("skuStocks")) {
                    binSkuListObject = jsonObject.getJSONObject("skuStocks");
                }

            }

            @Override
            public void onFailure(int code, String msg) {
                binSkuListObject = null;
            }
        });
    }

    /**
     * Resolves a typed supplier code on the server. Success passes the id and name to
     * handleSetSupSuccess. Failure clears the field with a message. Any exception in the handler,
     * such as a bad cast of the result, is only printed.
     */
    private void setSup(final String supcode) {
        List<Object> params = new ArrayList<>();
        params.add(supcode);
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx",
                "CheckSupplier", params, this, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        try {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (ajaxInfo.IsSuccess) {
                                JSONObject str = (JSONObject) ajaxInfo.Obj;
                                int supplierId = StringUtil.toInt(str.getString("SupplierId"));
                                String supplierName = str.getString("SupplierName");
                                handleSetSupSuccess(supcode, supplierId, supplierName, true);
                            } else {
                                showErrorTip(ajaxInfo.ErrorMsg, ajaxInfo.ErrorMsg, "供应商数据异常");
                                setFocus(supplierEdit);
                                supplierEdit.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }));
    }

    private boolean handleSetSupSuccess(String supcode, int supplierId, String supplierName, boolean needFocus) {
        // An empty name rejects the supplier and returns false. The lookup path uses that result
        // to fail the scan.
        if (StringUtil.isEmpty(supplierName)) {
            showErrorTip("供应商名称不能为空!", "供应商名称不能为空!", "供应商名称不能为空!");
            if (needFocus) {
                setFocus(supplierEdit);
                supplierEdit.setText("");
            }
            return false;
        }

        // Reuses the supplier's existing bucket so its earlier lines carry on, or registers a new
        // one.
        if (mSkuScanMap.containsKey(supplierId)) {
            mSkuScan = mSkuScanMap.get(supplierId);
        } else {
            mSkuScan = new SkuScanBean();
            mSkuScan.supplierId = supplierId;
            mSkuScan.supplierName = supplierName;
            mSkuScanMap.put(mSkuScan.supplierId, mSkuScan);
        }


        supplierEdit.setText(supplierName);
        // needFocus is false when called from a SKU lookup. The SKU field and the pending scan are
        // then left alone, and only the supplier name is shown.
        if (needFocus) {
            setMsg("");
            setFocus(supplierEdit, false);
            setFocus(skuEdit);
            skuEdit.setText("");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        }

        // A supplier change always drops the old per-SKU ceiling and asks for the new supplier's
        // stock map.
        curSkuMaxCount = DecimalUtil.toBigDecimal(-1);
        binSkuListObject = null;
        getBinSku(supcode);
        return true;
    }

    public void getSkuInfo(final String scanSkuId) {

        if (StringUtil.isEmpty(scanSkuId)) {
            doScanSkuHandle(false, "商品编码不能为空!", null, null);
            return;
        }
        // skuScanInfoParse splits the scan into SkuId, Qty and Bin, which are used below. A null
        // result fails the scan.
        final JSONObject skuobj = CommonRequest.skuScanInfoParse(scanSkuId);
        if (skuobj == null) {
            doScanSkuHandle(false, "解析商品编码失败!", null, null);
            return;
        }

        getPackType(whHelper.activeWh);
        final String scanSku_Id = skuobj.getString("SkuId");
        PurchaseBackStagingModel purchaseModel = new PurchaseBackStagingModel();
        // The server receives both the serial-resolved id and the parsed SkuId, along with the
        // warehouse type as binOrPack.
        purchaseModel.skuId = CommonRequest.calcScanSkuSN(scanSkuId);
        purchaseModel.scanSkuId = scanSku_Id;
        purchaseModel.loadType = 1;
        purchaseModel.binOrPack = packType;
        purchaseModel.packType = "DefaultPack";
        List<Object> params = new ArrayList<>();
        params.add(JSONObject.toJSONString(purchaseModel));
        JustRequestUtil.post(isFastBack ? Small.getContext() : mBaseActivity, "/app/wms/Combine.aspx", "GetSkuInfoWithQty", params, new RequestCallBack<PuchaseBackStagingResponseModel>() {
            @Override
            public void onSuccess(PuchaseBackStagingResponseModel data, String msg) {
                // The response SkuInfo is serialized again with PascalNameFilter, which
                // capitalizes the first letter of each key, so CommonRequest.parseSkuInfo can read
                // it.
                PurchaseBackSkuInfo info = data.getSkuInfo();
                String skuInfoJson = JSONObject.toJSONString(info, new PascalNameFilter());
                mSkuInfo = CommonRequest.parseSkuInfo(skuInfoJson, scanSku_Id, true);
                // With the P2D speed supplier check and no supplier entered, the supplier comes
                // from the SKU, preferring the serial's supplier when its id is above 0. No
                // supplier at all rejects the scan. With a supplier already entered, only the
                // serial supplier override is applied.
                if (isP2DSpeedCheckSupplier()) {
                    if (StringUtil.isEmpty(supplierEdit.getText().toString())) {
                        if (info == null || (info.SnSupplierId <= 0 && info.SupplierId <= 0)) {
                            String errorMsg = "该商品" + (info != null ? info.ScanSkuId : "") + "无供应商，不允许直接退货!";
                            doScanSkuHandle(false, errorMsg, errorMsg, "该商品无供应商，不允许直接退货!");
                            return;
                        } else {
                            if (info.SnSupplierId > 0) {
                                mSkuInfo.SupplierId = info.SnSupplierId;
                                mSkuInfo.SupplierName = info.SnSupplierName;
                                mSkuInfo.supplierCode = info.SnSupplierCode;
                            }
                            if (!handleSetSupSuccess(mSkuInfo.supplierCode, mSkuInfo.SupplierId, mSkuInfo.SupplierName, false)) {
                                doScanSkuHandle(false, null, null, null);
                                return;
                            }
                        }
                    } else {
                        if (info.SnSupplierId > 0) {
                            mSkuInfo.SupplierId = info.SnSupplierId;
                            mSkuInfo.SupplierName = info.SnSupplierName;
                            mSkuInfo.supplierCode = info.SnSupplierCode;
                        }
                    }
                }
                // scanQty from the barcode later lets goQty skip the quantity prompt. bindBin is
                // filled from the barcode only when the server gave none.
                mSkuInfo.IsSkuSN = isSkuSn();
                mSkuInfo.srcScanTxt = scanSkuId;
                mSkuInfo.scanQty = StringUtil.getBigDecimal(skuobj, "Qty");
                mSkuInfo.scanBin = StringUtil.getString(skuobj, "Bin", "");
                if (StringUtil.isEmpty(mSkuInfo.bindBin)) {
                    mSkuInfo.bindBin = StringUtil.getString(skuobj, "Bin", "");
                }
                if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                    doScanSkuHandle(false, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", null, null);
                    return;
                }
                // With forced serial scanning by pack and control status 3, the serial's bins are
                // checked first. Type 1 resumes with this response.
                if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && isSkuSn()
                        && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                    loadSkuSnBins(mSkuInfo.srcScanTxt, "", data, 1);
                } else {
                    analysisSkuInfo(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure: the server message is shown and the sub-pack label hidden. The short
                // error text uses the message only when it is under 20 characters; a 30-character
                // message becomes the generic text.
                Message message = new Message();
                AjaxInfo tmpaj = new AjaxInfo();
                message.obj = tmpaj;
                tmpaj.IsSuccess = false;
                tmpaj.ErrorMsg = msg;
                tmpaj.SrcReturnValue = "";
                setMsg(tmpaj.ErrorMsg);
                subPackQtyText.setText("");
                subPackQtyText.setVisibility(View.GONE);
                String errorInfo = !StringUtil.isEmpty(msg) && msg.length() < 20 ? msg : "商品数据异常";
                doScanSkuHandle(false, msg, "", errorInfo);
            }
        });
    }

    private void loadSkuSnBins(final String skuSn, final String convertType, final PuchaseBackStagingResponseModel data, final int type) {

        // Type 1 resumes with the response model and type 2 with the conversion type. An empty
        // return value fails the scan. An empty JSON object means the serial sits on no bin and
        // passes.
        final List<String> listSkuSn = new ArrayList<String>();
        listSkuSn.add(skuSn);
        CommonRequest.loadSkuSnBins(isFastBack ? Small.getContext() : this, listSkuSn, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        doScanSkuHandle(false, null, null, null);
                        return;
                    }
                    JSONObject jsonObject = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (jsonObject == null || jsonObject.isEmpty()) {
                        if (type == 1) {
                            analysisSkuInfo(data);
                        } else if (type == 2) {
                            analysisSkuInfo(convertType);
                        }
                        return;
                    }

                    String bins = StringUtil.getString(jsonObject, skuSn);
                    // Under the same config, a serial listed on bins is rejected with a message
                    // naming those bins. An empty bin string passes.
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && isSkuSn()
                            && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(bins)) {
                        doScanSkuHandle(false, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(bins) ? " 不在仓位上，不允许操作" : " 属于仓位" + bins + "，不允许操作"), null, null);
                    } else {
                        if (type == 1) {
                            analysisSkuInfo(data);
                        } else if (type == 2) {
                            analysisSkuInfo(convertType);
                        }
                    }
                } else {
                    doScanSkuHandle(false, ajaxInfo.ErrorMsg, null, null);
                }
            }
        });
    }

    private void analysisSkuInfo(PuchaseBackStagingResponseModel data) {
        // Without supplier mode the bucket follows the SKU's own supplier. Supplier 0 is rejected,
        // and the supplier name is shown and, outside fast mode, spoken.
        if (!isSupplier) {
            if (mSkuInfo.SupplierId == 0) {
                String errorMsg = "该商品" + mSkuInfo.ScanSkuId + "无供应商，不允许直接退货!";
                doScanSkuHandle(false, errorMsg, errorMsg, "该商品无供应商，不允许直接退货!");
                subPackQtyText.setText("");
                subPackQtyText.setVisibility(View.GONE);
                return;
            }
            if (mSkuScanMap.containsKey(mSkuInfo.SupplierId)) {
                mSkuScan = mSkuScanMap.get(mSkuInfo.SupplierId);
            } else {
                mSkuScan = new SkuScanBean();
                mSkuScan.supplierId = mSkuInfo.SupplierId;
                mSkuScan.supplierName = mSkuInfo.SupplierName;
                mSkuScanMap.put(mSkuScan.supplierId, mSkuScan);
            }
            gys_info_text.setText(mSkuScan.supplierName);
            if (!isFastBack) {
                speak(mSkuScan.supplierName);
            }
        } else {
            // In supplier mode the current bucket is registered again under its own id.
            mSkuScanMap.put(mSkuScan.supplierId, mSkuScan);
        }
        boolean activeIsP2DSn = data.getSkuInfo() != null && data.getSkuInfo().IsP2DSn;
        // Unless mixed scanning is allowed, once a bucket has lines every new scan must match
        // their serial-ness. A serial scan into a bucket of plain SKUs is rejected.
        if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn && mSkuScan.getSkuList().size() > 0
                && mSkuScan.isSkuSn() != (isSkuSn() || activeIsP2DSn)) {
            String errmsg = "唯一码和非唯一码不能混合扫，请确认!";
            doScanSkuHandle(false, errmsg, errmsg, "唯一码和非唯一码不能混扫");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }

        // The supplier check passes when the SKU's supplier equals the bucket's supplier and is
        // not 0, or when MultiSuppliers contains the bucket's supplier id as a string.
        if (isSupplier && isCheckSupSku && (mSkuScan.supplierId != mSkuInfo.SupplierId || mSkuInfo.SupplierId == 0)
                && (mSkuInfo.MultiSuppliers == null || !mSkuInfo.MultiSuppliers.containsKey(String.valueOf(mSkuScan.supplierId)))) {
            String errorMsg = "该商品" + mSkuInfo.ScanSkuId + "的供应商与本次退货供应商不一致!";
            doScanSkuHandle(false, errorMsg, errorMsg, "供应商不一致");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }

        // The serial supplier check compares names case-insensitively. An empty serial supplier
        // name always fails.
        if (isSupplier && isCheckSupSkuSn
                && mSkuInfo.isSkuSn() && (!StringUtil.equalsIgnoreCase(mSkuScan.supplierName, mSkuInfo.SkuSnSupplierName) || StringUtil.isEmpty(mSkuInfo.SkuSnSupplierName))) {
            String errorMsg = "该商品" + mSkuInfo.ScanSkuId + "的供应商与本次退货供应商不一致!";
            doScanSkuHandle(false, errorMsg, errorMsg, "供应商不一致");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }

        // A SKU carrying the forbid_purchase_back label text cannot be returned.
        if (!CommonUtil.isEmptyList(mSkuInfo.Labels)) {
            String forbid = getString(R.string.forbid_purchase_back);
            if (mSkuInfo.Labels.contains(forbid)) {
                String formatMsg = "该商品" + mSkuInfo.SkuId + forbid;
                doScanSkuHandle(false, formatMsg, formatMsg, null);
                return;
            }
        }
        mSkuScan.activeSkuInfo = mSkuInfo;
        // Storing the supplier id on the SKU lets a later list deletion find its bucket in
        // mSkuScanMap.
        mSkuScan.activeSkuInfo.localTempData = mSkuScan.supplierId;
        mSkuScan.activeIsP2DSn = activeIsP2DSn;
        cacheQty = BigDecimal.ZERO;

        // cacheQty is the sum over all QtyInfos: entries 3 and 4 give 7.
        if (data.getQtyInfos().size() > 0) {
            for (int i = 0; i < data.getQtyInfos().size(); i++) {
                cacheQty = DecimalUtil.add(cacheQty, data.getQtyInfos().get(i).getQty());
            }
        }

        // Zero stock rejects the scan unless return mode allows returning without stock.
        if (!isReturn && DecimalUtil.equalToZero(cacheQty)) {
            String formaStr = _WMSSetting.PackActivated ? "该商品" + mSkuInfo.ScanSkuId + "在暂存位中的数量为0" : "该商品" + mSkuInfo.ScanSkuId + "在" + whHelper.activeWh.Name + "中的数量为0";
            doScanSkuHandle(false, formaStr, formaStr, null);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            return;
        }
        binstockTxt.setText(DecimalUtil.getShowBigDecimal(cacheQty));

        if (!isFastBack) {
            playEnd();
        }

        // A batch-managed SKU under the default-pack rule shows the batch view first. goQty then
        // runs from onBatchDateLoaded. Otherwise it runs now.
        if (isProducedBatchByDefaultPack() && mSkuInfo.IsEnableProductionBatch && !isReturn) {
            mProductViewDst.init(true);
        } else {
            if (!SkuUtil.isEnableProductionBatch(mSkuInfo)) {
                mProductViewDst.init(false);
            }
            goQty();
        }
    }

    private void goQty() {
        // Serial scans always take quantity 1, and the scan text is recorded for duplicate checks.
        if (isSkuSn() || mSkuScan.activeIsP2DSn) {
            mSkuSNList.add(mSkuInfo.srcScanTxt.toUpperCase());
            setQty(BigDecimal.ONE);
        } else if (isByEach) {
            // By-each uses the default number, or 1, but the sub-pack quantity replaces it when
            // sub-pack config applies: a SubPackQty of 6 adds 6 whatever the default is.
            BigDecimal qty = DecimalUtil.toBigDecimal(isZhuDefaultNum ? StringUtil.toInt(mZhuDefaultNum, 1) : 1);
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                qty = DecimalUtil.toBigDecimal(mSkuInfo.SubPackQty);
            }
            setQty(qty);
        } else {
            // A quantity encoded in the barcode is used at once. Otherwise a batch view may open
            // first, or the user is asked to type a quantity with the "X n" label that the
            // quantity handler multiplies by.
            if (DecimalUtil.greaterThanZero(mSkuInfo.scanQty)) {
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(mSkuInfo.scanQty));
                setQty(mSkuInfo.scanQty);
            } else {
                if (!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch && mSkuInfo.IsEnableProductionBatch && mProductViewDst.getVisibility() != View.VISIBLE) {
                    mProductViewDst.init(true);
                } else {
                    setFocus(skuEdit, false);
                    setFocus(qtyEdit);
                    setMsg("");

                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && mSkuInfo.SubPackQty > 0) {
                        if (!isFastBack) {
                            skuEdit.setText(mSkuInfo.SkuId);
                        }
                        subPackQtyText.setVisibility(View.VISIBLE);
                        subPackQtyText.setText("X " + mSkuInfo.SubPackQty);
                    } else {
                        subPackQtyText.setVisibility(View.GONE);
                        subPackQtyText.setText("");
                    }
                }
            }
        }
    }

    /**
     * Running total of accepted quantities shown in brackets. setQty adds to it, removeShowTotal
     * and onQtyUpdate subtract from it, and reSet zeroes it.
     */
    private BigDecimal totalQty = BigDecimal.ZERO;

    private void setQty(BigDecimal qty) {

        // Accepts only quantities in the range (0, MaxInputCount]. Anything else lands in the
        // final else, which shows an error and puts "1" in the field.
        if (!DecimalUtil.smallerAndEqualZero(qty) && !DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {
            // Outside mixed scanning, a serial line must have quantity 1. Any other value puts "1"
            // back and waits for confirmation.
            if (!WmsConfig.getInstance().getConfig().IsHybridScanSkuIdAndSn && isSkuSn()) {
                if (!DecimalUtil.equalTo(qty, BigDecimal.ONE)) {
                    setMsg(R.string.err_snnum);
                    setFocus(qtyEdit);
                    qtyEdit.setText("1");
                    return;
                }
            }
            // Without an active SKU there is nothing to attach the quantity to, so the screen
            // resets.
            if (mSkuScan.activeSkuInfo == null) {
                reSet();
                return;
            }

            // The supplier stock ceiling applies only when the map exists and doScanSkuHandle is
            // not called, so this rejection leaves the scan at the queue head with the loading
            // flag still set.
            if (binSkuListObject != null && !DecimalUtil.equalTo(curSkuMaxCount, -1)) {
                try {
                    if (DecimalUtil.greaterThan(qty, curSkuMaxCount)) {
                        DialogJst.showError(this, "商品【" + mSkuScan.activeSkuInfo.SkuId + "】在" + whHelper.activeWh.Name + "上数量为" + DecimalUtil.getShowBigDecimal(curSkuMaxCount), 1);
                        return;
                    }
                } catch (Exception e) {

                }

            }
            mSkuScan.activeSkuInfo.Qty = qty;

            if (!isReturn) {
                // When the already-scanned quantity equals stock, nothing more fits. Otherwise the
                // new quantity plus scanned quantity must stay within stock: with cacheQty 5 and 3
                // already scanned, 3 is rejected (6 > 5) and 2 is accepted.
                if (DecimalUtil.equalTo(cacheQty, mSkuScan.getQty(mSkuScan.activeSkuInfo.SkuId))) {
                    String errormsg = "暂存位中商品" + mSkuScan.activeSkuInfo.SkuId + "数量不够";
                    doScanSkuHandle(false, errormsg, errormsg, null);
                    if (!isByEach || !isZhuDefaultNum) {
                        qtyEdit.setText("");
                    }
                    return;
                }

                if (DecimalUtil.smallerThan(cacheQty, DecimalUtil.add(qty, mSkuScan.getQty(mSkuScan.activeSkuInfo.SkuId)))) {
                    if (isByEach) {
                        String formatStr = "扫描数量大于暂存位中商品" + mSkuScan.activeSkuInfo.SkuId + "数量";
                        doScanSkuHandle(false, formatStr, formatStr, null);
                    } else {
                        String errorMsg = "商品" + mSkuScan.activeSkuInfo.SkuId + "的退货数不能大于暂存位库存，请重新填写";
                        showToast(errorMsg);
                        setMsg(errorMsg);
                        if (!isByEach || !isZhuDefaultNum) {
                            qtyEdit.setText("");
                        }
                    }
                    return;
                }
            }
            setMsg("");
            // For batch-managed SKUs the batch, production date and supplier picked in the product
            // view are written onto the line.
            if (_WMSSetting.EnableProducedBatch && mSkuScan.activeSkuInfo.IsEnableProductionBatch) {
                mSkuScan.activeSkuInfo.BatchId = mProductViewDst.getBatchId();
                mSkuScan.activeSkuInfo.producedDate = mProductViewDst.getProducedDate();
                mSkuScan.activeSkuInfo.SupplierId = mProductViewDst.getSupplierId();
                mSkuScan.activeSkuInfo.SupplierName = mProductViewDst.getSupplierName();
            }
            // appendSkuInfo returns the line to display, which moves to the top of the list. The
            // active SKU is then cleared, so the next quantity needs a new scan.
            updateListViewData(mSkuScan.appendSkuInfo(mSkuScan.activeSkuInfo, mSkuScan.activeIsP2DSn));
            mSkuScan.activeSkuInfo = null;
            mSkuScan.activeIsP2DSn = false;
            if (!isFastBack) {
                skuEdit.setText("");
                setFocus(skuEdit);
            }
            if (!isByEach || !isZhuDefaultNum) {
                qtyEdit.setText("");
            }
            totalQty = DecimalUtil.add(totalQty, qty);
            backqtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(totalQty) + ")");
            mProductViewDst.init(false);
            mProductViewDst.setVisibility(View.GONE);
            setFocus(qtyEdit, false);
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            // 判断是否启用 50单 或 1000件限制
            checkLimitNumDialog();
            doScanSkuHandle(true, null, null, null);
        } else {
            setMsg(R.string.err_number_out);
            qtyEdit.setText("1");
            setFocus(qtyEdit);
        }
    }

    private void updateListViewData(SkuInfo skuinfo) {
        // A line matches when SkuUtil.equals holds and it belongs to the same supplier. The match
        // is swapped with index 0, so [A,B,C] re-hitting C becomes [C,B,A]. Unmatched lines are
        // inserted at the top.
        boolean isLocate = false;
        for (int i = 0; i < listData.size(); i++) {
            SkuInfo info = listData.get(i);
            if (SkuUtil.equals(skuinfo, info) && skuinfo.localTempData == info.localTempData) {
                Collections.swap(listData, 0, i);
                isLocate = true;
                break;
            }
        }
        if (!isLocate) {
            listData.add(0, skuinfo);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void submit() {
        // Spinner position 0 means no virtual warehouse was chosen. The same position indexes
        // mLockWhIdList.
        int selectIndex = mLockWhView.mSpinnerWhName.getSelectedItemPosition();
        if (isInputLock && selectIndex == 0) {
            showToast("请选择虚拟仓");
            return;
        }
        final String lockWhId = isInputLock && mLockWhView.mLockWhIdList.size() > 0 ? mLockWhView.mLockWhIdList.get(selectIndex) : null;
        if (isBackTypeQc()) {
            mQcBackTypePresenter.Submit(backup_edit.getText().toString(), false, lockWhId);
        } else {
            // Requires at least one bucket. In supplier mode the current bucket must also hold
            // lines and have a named supplier with a non-zero id.
            if (mSkuScanMap.size() == 0
                    || (isSupplier && mSkuScan.getSkuList().size() == 0)) {
                showErrorTip("", "尚未添加数据!", "尚未添加数据!");
                return;
            }
            if (isSupplier && (mSkuScan.supplierId == 0 || StringUtil.isEmpty(mSkuScan.supplierName))) {
                showErrorTip("", "供应商名称不能为空!", "供应商名称不能为空!");
                return;
            }
            JSONArray jsonArray = new JSONArray();
            Collection<SkuScanBean> beans = mSkuScanMap.values();
            // One entry per supplier with quantities. Empty buckets, such as a supplier chosen but
            // never scanned, are skipped.
            for (SkuScanBean skuScanBean : beans) {
                if (skuScanBean.getSkuQty().size() == 0) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                HashMap<String, String> mapSkuSN = skuScanBean.getSnSku();
                HashMap<String, BigDecimal> mapSku = skuScanBean.getSkuQty();
                jsonObject.put("supplierId", skuScanBean.supplierId);
                jsonObject.put("supplierName", skuScanBean.supplierName);
                // Per-line batch details are added under the same batch conditions that route
                // scans through the conversion lookup.
                if ((!_WMSSetting.PackActivated && _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch) || (isProducedBatchByDefaultPack() && !isReturn)) {
                    JSONArray array = new JSONArray();
                    List<SkuInfo> skuInfos = skuScanBean.getSkuList();
                    for (SkuInfo skuInfo : skuInfos) {
                        JSONObject json = new JSONObject();
                        json.put("qty", skuInfo.Qty);
                        json.put("batch_id", skuInfo.BatchId);
                        json.put("produced_date", skuInfo.producedDate);
                        json.put("supplier_id", skuInfo.SupplierId);
                        json.put("sku_id", skuInfo.SkuId);
                        array.add(json);
                    }
                    jsonObject.put("itemBatchInfo", array.toJSONString());
                }
                jsonObject.put("itemJson", mapSku == null ? null : JSONObject.toJSONString(mapSku));
                jsonObject.put("skusnJson", mapSkuSN == null ? null : JSONObject.toJSONString(mapSkuSN));
                jsonArray.add(jsonObject);
            }
            // "itemJson":{"sku1":"3","sku2":"3"} //商品及数量

            List<Object> params = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();

            // Return mode always submits warehouse id 4, matching the warehouse reSet selects for
            // it.
            jsonObject.put("whId", isReturn ? 4 : whHelper.activeWh.Wh_id); // 添加仓库id wh_id
            jsonObject.put("suppliers", jsonArray.toJSONString());
            jsonObject.put("remark", backup_edit.getText().toString());//备注
            if (isShowBackType) {
                jsonObject.put("purchaseOutType", mBackType);
            }
            if (StringUtil.isNotEmpty(lockWhId)) {
                jsonObject.put("lockWhId", lockWhId);
            }
            jsonObject.put("isReturn", isReturn);
            params.add(jsonObject.toJSONString());
            WMSHttpUtil.postString("/app/wms/OutCount/OutCount.aspx", "CreatePurchaseOutJson", params, this, new CommonRequest.OnCommonLoadListener() {
                @Override
                public void onCommonLoaded(AjaxInfo ajaxInfo) {
                    // Success clears everything and announces completion. Failure keeps the data
                    // and shows the server message.
                    if (ajaxInfo.IsSuccess) {
                        reSet();
                        playEnd(null, "操作成功");
                    } else {
                        DialogJst.showError(ErpPurchaseBackStagingActivity.this, ajaxInfo.ErrorMsg, 2);
                        setMsg(ajaxInfo.ErrorMsg);
                    }
                }
            });
        }
    }

    private void getPackType(WarehouseInfo whInfo) {
        // 获取当前仓库的包装类型
        if (whInfo != null && whInfo.Name != null) {
            packType = whInfo.Wh_type;
        }
    }

    /**
     * 设置提示信息
     *
     * @param txt
     * @param isOK
     */
    @Override
    public void setMsg(String txt, boolean isOK) {
        // Every call also opens an error dialog with the text. The inline line is green for isOK
        // and red otherwise, and is hidden when the text is empty.
        DialogJst.showError(this, txt, 1);
        if (msgTxt == null)
            return;
        if (isOK) {
            msgTxt.setTextColor(getResources().getColor(R.color.green));
        } else {
            msgTxt.setTextColor(getResources().getColor(R.color.red));
        }

        msgTxt.setText(txt);
        if (StringUtil.isEmpty(txt)) {
            msgTxt.setVisibility(View.GONE);
        } else {
            msgTxt.setVisibility(View.VISIBLE);
        }
    }

    private void setMsg(String txt) {
        // Inline red message without a dialog. Empty text hides the line.
        if (msgTxt == null)
            return;
        msgTxt.setTextColor(getResources().getColor(R.color.red));
        msgTxt.setText(txt);
        if (StringUtil.isEmpty(txt)) {
            msgTxt.setVisibility(View.GONE);
        } else {
            msgTxt.setVisibility(View.VISIBLE);
        }
    }

    private void setMsg(int txt) {
        // Takes a string resource id. Zero or negative hides the line and leaves the old text in
        // place.
        if (msgTxt == null)
            return;
        msgTxt.setTextColor(getResources().getColor(R.color.red));
        if (txt <= 0) {
            msgTxt.setVisibility(View.GONE);
        } else {
            msgTxt.setText(txt);
            msgTxt.setVisibility(View.VISIBLE);
        }
    }

    private void loadSkuInfo(String mScanEditString, final String skuId, final CommonRequest.Covert coverType) {
        // Both the success and failure paths end by either continuing the scan or calling
        // doScanSkuHandle. The fast-mode timer is cleared first, so a late response can no longer
        // trigger the 120 s recovery.
        CommonRequest.OnSkuLoadListener listener = new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                mFastInRequestTime = 0;
                mFastInSkuText = null;
                if (ajaxInfo.IsSuccess) {
                    mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    // Same forced-serial checks as getSkuInfo, but type 2 resumes with the
                    // conversion type.
                    if (SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                        doScanSkuHandle(false, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", null, null);
                        return;
                    }

                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && isSkuSn()
                            && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        loadSkuSnBins(mSkuInfo.srcScanTxt, coverType.value, null, 2);
                    } else {
                        analysisSkuInfo(coverType.value);
                    }
                } else {
                    String errorMsg = ajaxInfo.ErrorMsg;
                    String errorInfo = !StringUtil.isEmpty(errorMsg) && errorMsg.length() < 20 ? errorMsg : "商品数据异常";
                    doScanSkuHandle(false, errorMsg, "", errorInfo);
                }
            }
        };
        // Fast mode records when and for which id this request started, and passes the application
        // context.
        if (isFastBack) {
            mFastInRequestTime = System.currentTimeMillis();
            mFastInSkuText = skuId;
            CommonRequest.getSkuInfo(getApplicationContext(), Scan.Out, mScanEditString, skuId, coverType, listener);
        } else {
            CommonRequest.getSkuInfo(this, Scan.Out, mScanEditString, skuId,
                    coverType, listener);
        }
    }

    private void analysisSkuInfo(final String coverType) {  //进行下一步商品校检
        // When several codes match and none has been chosen yet, the list of codes goes to temp
        // storage and the picker opens. The current scan ends without a message so the queue
        // advances, and the choice comes back as request 105.
        if (isNeedRequestAuto() && mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent = new Intent();
            intent.setClass(this, ErpSkuListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            doScanSkuHandle(false, null, null, null);
            return;
        }
        if (!isFastBack) {
            skuEdit.setText(mSkuInfo.SkuId);
        }
        isChooseSkuCode = false;
        // Duplicate serial check for the conversion paths, done before the stock lookup.
        if (_WMSSetting.SkuSnActivated && mSkuSNList.contains(mSkuInfo.srcScanTxt.toUpperCase())) {
            doScanSkuHandle(false, "唯一码重复扫描", "", "唯一码重复扫描");
        } else {
            // A plain item found through a supplier code is looked up by its resolved SkuId.
            // Everything else uses the original scan text.
            if (CommonRequest.Covert.SUPPLIER_CODE.value.equals(coverType) && !isSkuSn()) {
                getSkuInfo(mSkuInfo.SkuId);
            } else {
                getSkuInfo(mSkuInfo.srcScanTxt);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Confirms leaving while data is pending. A bucket created just by choosing a supplier
        // also counts, even with no lines scanned.
        if ((isBackTypeQc() && mQcBackTypePresenter.dataSize() > 0) || mSkuScanMap.size() > 0) {
            DialogJst.sendConfrimMessage(this, "操作未提交，确认退出当前操作？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    ErpPurchaseBackStagingActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the speech recognizer and the presenter, and empties the queue and duplicate
        // set.
        cacheQty = BigDecimal.ZERO;
        mSkuSNList.clear();
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
        mQcBackTypePresenter.onDestroy();
        mScanQueue.clear();
        super.onDestroy();
    }

    @Override
    public String getEachTag() {
        // Fixed tag returned to the base class for by-each handling on this screen.
        return "PURCHASE_OUT_EACH";
    }

    @Override
    public ErpBaseActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    private String getRealBackType() {
        // The qc preference overrides the stored current type, which defaults to "ordinary".
        return mSp.getBoolean("purchase_back_type_qc") ? "qc" : mSp.getString("purchase_back_type_current", "ordinary");
    }

    private boolean isBackTypeQc() {
        // qc applies only while the back type selector is shown. Otherwise even a stored "qc"
        // behaves as the normal flow.
        return isShowBackType && "qc".equals(mBackType);
    }

    @Override
    public void showError(Object message, int type) {
        // Forwards presenter errors to the shared dialog, with the type passed through.
        DialogJst.showError(mBaseActivity, message, type);
    }

    @Override
    public void onQcOrderLoaded(int status, String errorMsg, String txtMsg) {
        // Status 0 means the order loaded, so input moves to the SKU field. Any other status shows
        // the error and clears the order field.
        setMsg(txtMsg);
        if (status == 0) {
            setFocus(skuEdit);
            skuEdit.setText("");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        } else {
            if (!StringUtil.isEmpty(errorMsg)) {
                showError(errorMsg, 1);
            }
            mEtPurchaseOrder.setText("");
        }
    }

    @Override
    public void onQcSkuLoaded(int status, String skuId, String errorMsg, String txtMsg, String subPackQty) {
        // Status 0 moves to quantity entry and shows the presenter's sub-pack label, which the
        // quantity handler later multiplies by.
        if (status == 0) {
            setFocus(qtyEdit);

            if (!StringUtil.isEmpty(skuId)) {
                skuEdit.setText(skuId);
            }
            if (!StringUtil.isEmpty(subPackQty)) {
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText(subPackQty);
            } else {
                subPackQtyText.setVisibility(View.GONE);
            }
        } else {
            skuEdit.setText(skuId);
            if (!StringUtil.isEmpty(errorMsg)) {
                showError(errorMsg, 3);
            }
            setMsg(txtMsg);
        }
    }

    @Override
    public void onQcQtyLoaded(int status, String qty, String countQty, String errorMsg, String txtMsg) {
        // Status 0 means the quantity was accepted. The presenter's total is shown and the screen
        // is ready for the next SKU. When the item limit is on, 1000 or more lines offer
        // submission.
        if (status == 0) {
            backqtyTxt.setText("(" + countQty + ")");
            setFocus(skuEdit);
            skuEdit.setText("");
            cleanSkuInfo();
            if (!isByEach || !isZhuDefaultNum) {
                qtyEdit.setText("");
            }
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
            if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount && mQcBackTypePresenter.dataSize() >= 1000) {
                DialogJst.sendConfrimMessage(this, getString(R.string.data_list_limit_num_and_bill), "提交", false, new DialogJst.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        submit();
                    }
                });
            }
        } else {
            setMsg(txtMsg);
            setFocus(qtyEdit, true);
            if (!isByEach || !isZhuDefaultNum) {
                qtyEdit.setText(qty);
            }
            if (!StringUtil.isEmpty(errorMsg)) {
                showError(errorMsg, 2);
            }
        }
    }

    @Override
    public void notifyListViewAndCount(List<SkuInfo> listData, String sumQtyStr) {
        // Refills the same list object the adapter holds rather than replacing it, so the adapter
        // keeps showing it.
        this.listData.clear();
        this.listData.addAll(listData);
        mAdapter.notifyDataSetChanged();
        backqtyTxt.setText("(" + sumQtyStr + ")");
    }

    @Override
    public void notifyCount(String sumQtyStr) {
        backqtyTxt.setText("(" + sumQtyStr + ")");
    }

    private boolean isP2DSpeedCheckSupplier() {
        // True only when the P2D speed function, supplier mode and the supplier check are all on.
        return _P2DSpeedFunction && isSupplier && isCheckSupSku;
    }

    private boolean isSkuSn() {
        // False until a SKU has been looked up.
        return mSkuInfo != null && mSkuInfo.isSkuSn();
    }

    private void showErrorTip(String toastTip, String textTip, String speakTip) {
        if (StringUtil.isNotEmpty(textTip)) {
            setMsg(textTip);
        }
        // Without _P2DSpeedFunction, or with no speech text, the toast text shows as a dialog.
        // Otherwise it shows as a plain toast and the speech text is spoken.
        if (!_P2DSpeedFunction || !StringUtil.isNotEmpty(speakTip)) {
            if (StringUtil.isNotEmpty(toastTip)) {
                DialogJst.showError(this, toastTip, 1);
            }
        } else {
            if (StringUtil.isNotEmpty(toastTip)) {
                ToastUtil.getInstance().showToast(toastTip);
            }
            if (StringUtil.isNotEmpty(speakTip)) {
                speak(speakTip);
            }
        }
    }

    private void showWarehouseDialog() {
        // Confirming reloads the warehouses. Cancelling leaves the screen without one.
        DialogJst.sendConfrimMessage(this, "仓库信息获取失败，是否重新获取？", new DialogJst.OnActionListener() {
            @Override
            public void onConfirm() {
                getWarehouse();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 判断是否启用50单/1000件限制
     */
    private void checkLimitNumDialog() {
        // Counts buckets and lines across all buckets. 50 suppliers or 1000 lines trigger the
        // dialog, for example 3 suppliers with 400 lines each (1200 lines).
        if (WmsConfig.getInstance().getConfig().IsInoutItemLimitCount) {
            int itemQty = 0;
            Collection<SkuScanBean> beans = mSkuScanMap.values();
            for (SkuScanBean scanBean : beans) {
                List<SkuInfo> infoList = scanBean.getSkuList();
                itemQty += infoList.size();
            }
            if (mSkuScanMap.size() >= 50 || itemQty >= 1000) {
                DialogJst.sendConfrimMessage(this, getString(R.string.data_list_limit_num_and_bill),
                        "提交", false, new DialogJst.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                submit();
                            }
                        });
            }
        }
    }

    /**
     * oldQty is the old quantity less the new one, so taking it off the total brings in the edit.
     */
    @Override
    public void onQtyUpdate(int position, SkuInfo skuInfo , BigDecimal oldQty) {
        // In qc mode the presenter handles the change by position. Otherwise only the displayed
        // total moves.
        if (isBackTypeQc()) {
            mQcBackTypePresenter.modifySkuCount(position, skuInfo, oldQty);
        } else {
            totalQty = DecimalUtil.subtract(totalQty, oldQty);
            backqtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(totalQty) + ")");
        }
    }

    private void doScanSkuHandle(boolean isScanSuccess, String formatMsg, String msgTxt, String speakMsg) {
        // Ends the scan at the queue head. A failure clears the SKU field outside fast mode and
        // shows the tips. Every outcome removes the head and releases the loading flag. Fast mode
        // then starts the next queued id, with empty raw scan text, and updates the waiting
        // counter.
        if (!isScanSuccess) {
            if (!isFastBack) {
                setFocusAndSetText(skuEdit, "");
            }
            showErrorTip(formatMsg, msgTxt, speakMsg);
        }
        mScanQueue.poll();
        isSkuLoading.set(false);
        if (isFastBack) {
            doNextSkuEnter("");
            mTvWaitCheck.setText(getString(R.string.wait_check_qty, mScanQueue.size()));
        }
    }
}
