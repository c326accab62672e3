/*
 * Runs a warehouse off-shelf-and-pack screen, where stock is taken from a source bin and packed
 * into a box. The operator scans an optional QC inspector, then a bin, then a target box (single
 * mode only), then SKUs and quantities. Each scan goes to a server check, and the replies fill
 * shared fields (ibinId, mBinItems, activePackId, packQty, mSkuInfo, lastSku) that later steps
 * read, so the inputs only work in that order. In single mode a quantity is either posted at once
 * through the presenter or, in affirm/auto-print mode, merged into the local mSkuItems list and
 * submitted as one request. Batch mode (isPL) collects skuInfoList and posts it once with a box
 * count. Presenter callbacks carry the flow on, and resetPage sends focus back to the first input.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.erp.topack.presenter.ErpToPackPresenter;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpToPackView;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackCheckPackResponseModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.ErpToPackRequestModel;
import com.tortarel.JustErp.app.wms.model.PrintBinListModel;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.ToPack.SupplierPackInfo;
import com.tortarel.JustErp.app.wms.view.SVSwipeMenuListView;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErpToPackByBinActivity extends ErpBaseActivity implements ErpToPackView {
    /**
     * Request code for the bin's SKU query screen; its result is handled in onActivityResult,
     * which puts the returned skuId in the SKU field and runs handleSkuInput.
     */
    private static final int REQUEST_QUERY_CODE = 107;
    /**
     * Set from the "pack_type" intent extra. It picks the wh_id the SKU picker opens with and is
     * sent with batch lookups; getSubmitPackType replaces it with isToPackByBinPackType once a bin
     * has set that.
     */
    protected String mPackType = ""; //箱的类型
    /**
     * When this is "bin", the goods-select button opens the scanned bin's SKU list. Any other
     * value opens a warehouse SKU picker chosen by mPackType. The destination batch view switches
     * it to "default" when its batch list opens.
     */
    protected String mToBinType = "bin"; //来源类型，默认 bin
    /**
     * Bin id that onCheckBin takes from the bin check reply. It is sent as fromPackId, and it
     * stays empty until a bin passes the check.
     */
    private String ibinId = ""; //来源仓位
    /**
     * Box id set by packEnter or packEnterCheck. While it is empty, printing and affirm submission
     * stop with a toast, and resetPage clears it in QC mode.
     */
    private String activePackId; //当前扫描的箱号
    private String activeSkuSn = null; //当前商品的唯一码
    private String activeSkuid = ""; //当前扫描的sku_id
    /**
     * Rebuilt by updateScanitemInfo as the sum of every skuInfoList quantity; PackListActivity
     * receives it as "count".
     */
    BigDecimal total = BigDecimal.ZERO; //批量装箱清单的扫描总数
    /**
     * Running quantity in the target box. It is seeded from the box contents when a box is
     * scanned, raised after each successful pack and zeroed by resetPage. goodsQtyEnter uses it to
     * reject entries that would push the box below zero, and printItemInfo skips printing while it
     * is zero or less.
     */
    private BigDecimal packQty = BigDecimal.ZERO; //当前箱内合计的数量
    /**
     * Session total shown in packInStockView. resetPage leaves it alone; it is zeroed only when a
     * batch quantity is loaded for the destination batch.
     */
    private BigDecimal scanQty = BigDecimal.ZERO; //扫描数量
    /**
     * Quantity available in the chosen or default batch. goodsQtyEnter uses it as the upper bound
     * for a batch-managed SKU in multi-batch mode.
     */
    private BigDecimal mBatchPackQty = BigDecimal.ZERO; //当前批次可装箱数量
    /**
     * Unique codes already accepted. goodsIdEnter and goodsIdEnterByBin check it so the same code
     * cannot be scanned twice.
     */
    private final List<String> skuSnList = new ArrayList<>();
    /**
     * Lines shown by skuAdapter. In affirm mode they are the whole payload built by getToPackList;
     * otherwise they mirror the box contents.
     */
    private final List<ErpToPackItem> mSkuItems = new ArrayList<>();
    /**
     * SKU the box is locked to when mixing is off. It is set from the first item of a scanned box
     * or from the last accepted SKU, and cleared by packEnter and resetPage. An empty value lets
     * any SKU through.
     */
    private String lastSku = "";
    /**
     * Inspector user id from onCheckQc. Payloads send it as qcId only when isQC is on, and 0
     * otherwise.
     */
    private long _QcId = 0;
    /**
     * Box ids handed to PackListActivity in batch mode; while it is null or empty the print button
     * only shows a toast.
     */
    private ArrayList<String> packArray = new ArrayList<>();
    /**
     * Quantity after the sub-pack factor is applied. goodsQtyEnter sets it, and getTopackjson
     * sends it instead of the raw input whenever a factor is shown.
     */
    private BigDecimal sub_qty = BigDecimal.ZERO; // 下架转换基本数量

    private final ArrayList<SkuInfo> skuInfoList = new ArrayList<>(); //批量装箱中，已录入的商品与其数量，编码相同时，数量累加
    /**
     * SKU most recently accepted. The freeze-stock lookups and the same-supplier check read it,
     * and resetPlLayout clears it.
     */
    private SkuInfo curSkuInfo = null; // 当前商品

    private String supplierName = "";
    /**
     * Parsed CheckBinSku reply for the current SKU. goQty reads SkuId and SubPackQty from it, and
     * the batch routing reads IsEnableProductionBatch.
     */
    private JSONObject mSkuBinInfo = new JSONObject();

    /**
     * Only its emptiness is read: the setting screen receives it as isHaveScanItems. Reset and the
     * each-mode toggle clear it.
     */
    private final ArrayList<SupplierPackInfo> mScanItems = new ArrayList<>();
    private List<BatchIdListModel> mBatchInfoList = new ArrayList<>(); // 批次列表

    /**
     * Pack type derived from the scanned bin's wh_id. When it is non-empty it overrides mPackType
     * in every submission.
     */
    private String isToPackByBinPackType = "";

    private ErpToPackPresenter mPresenter = null;

    /**
     * Maps a SKU id to the first bin listed for it, filled by onLoadSkuBins.
     */
    private HashMap<String, String> bins = new HashMap<>();

    // 当前仓位的商品明细
    private JSONArray mBinItems;
    //region 页面属性
    private EditText binEdit;
    private ScanEditText packEdit;
    private EditText skuEdit;
    private EditText mEtPurchase;
    private EditText qtyEdit;
    private EditText packCountEdit;
    private EditText qcEdit;

    // 冻结数量
    private BigDecimal mFreezeQty;
    /**
     * Bin stock of the current SKU, taken from mBinItems. The freeze check subtracts entered
     * quantities from it; resetPage sets it to zero.
     */
    private BigDecimal mSkuBinQty;

    private LinearLayout mIncountGoodsSelectBtn;
    private TextView binStockView;
    private TextView packStockView;
    private TextView packInStockView;
    private TextView subPackQtyText;
    private TextView mTvWarehouseType;
    private ProductViewV2 mProductView;
    private ProductViewV2 mProductViewDst;
    private EditText mEtPlusOrder; // 支持+单的单据编号

    private EditText mEtPackQty;
    private EditText mEtPackSkuQty;
    private View qtyParentView;

    private LinearLayout mLlFreezeQty;
    private TextView mTvFreezeQty;

    private View resetBtn;
    private Button printPackBtn;
    private AutofitTextView settingTxt;
    private RelativeLayout packageLayout;
    private RelativeLayout packageCountLayout;
    private RelativeLayout qcLayout;
    private LinearLayout singleMsgLayout;
    private LinearLayout piliangMsgLayout;
    private LinearLayout listLayout;
    private TextView totalTxt;
    private TextView piliangResultText;
    private RelativeLayout mLayoutPlusOrder;
    private RelativeLayout mLayoutPurchase; // 采购单

    private ErpToPackSkuAdapter skuAdapter;
    //endregion

    private boolean isPL = false; //是否启用批量装箱功能
    /**
     * Turns on the inspector step: resetPage shows the QC field and puts focus there before the
     * bin field.
     */
    private boolean isQC = false;
    private boolean isPrint = false; //是否打印装箱清单
    private boolean isMixed = false; //箱内是否允许混装
    private boolean isOutside = false;
    private boolean isBluePrint = false;
    private boolean isNegative;
    /**
     * Whether the current batch list holds unique codes. The first scan into an empty skuInfoList
     * decides it, and later scans of the other kind are rejected in batch mode.
     */
    private boolean isSkuSN = false; //是否启用商品唯一码
    /**
     * Set after a batch pack succeeds, so the next addSkuToList clears the earlier batch list
     * before it adds anything.
     */
    private boolean needClearPiliangData = false;
    /**
     * True when the scanned box already carries a batch. goodsQtyEnter then skips opening the
     * source batch editor in single mode.
     */
    private boolean isHaveBatch = false;
    /**
     * Marks a SKU that came from a picker, so loadSkuInfo does not open the multi-code picker
     * again for it; cleared once the SKU is accepted.
     */
    private boolean isChooseSkuCode = false; //用户选择过额外码
    private boolean isAffirmBox = false; // 确认装箱模式
    private boolean isAutoPrintBoxMark = false; // （确认装箱情况下）点击后自动打印箱标
    /**
     * Returned from the list's touch listener. While true, touches are consumed, so the list
     * neither scrolls nor swipes. showSettingInfo clears it only in affirm mode, where
     * swipe-to-delete is needed.
     */
    private boolean isForbidRoll = true;
    /**
     * Set when a batch is picked from the list. The produced date then comes from that batch
     * instead of today, and the expiration date is sent.
     */
    private boolean isChooseBatch = false;
    private boolean isSameSupplier = false;

    /**
     * Builds one red "delete" item, 90dp wide, for each list row. It is menu index 0 in the click
     * listener below.
     */
    private final SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            openItem.setWidth(DensityUtil.dp2px(90));
            openItem.setTitle("删 除");
            openItem.setTitleSize(18);
            openItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(openItem);
        }
    };

    /**
     * Shared click handler for the reset, print and goods-select buttons, told apart by comparing
     * the view reference.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == resetBtn) {
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        // Full reset after confirmation. Besides resetPage it clears the
                        // plus-order, pack quantity and SKU quantity fields and both scan lists.
                        resetPage();
                        mEtPackQty.setText("");
                        mEtPackSkuQty.setText("");
                        mEtPlusOrder.setText("");
                        mScanItems.clear();
                        mSkuItems.clear();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else if (v == printPackBtn) {
                // Batch mode opens the pack list screen. It passes a single skuInfo only when
                // exactly one SKU was entered, with the total count and the box ids.
                if (isPL) {
                    if (packArray == null || packArray.isEmpty()) {
                        showToast("请先装箱");
                    } else {
                        Intent intentPl = new Intent(ErpToPackByBinActivity.this, PackListActivity.class);
                        if (skuInfoList.size() == 1) {
                            intentPl.putExtra("skuInfo", (Serializable) skuInfoList.get(0));
                        }
                        intentPl.putExtra("count", total);
                        intentPl.putExtra("packList", packArray);
                        intentPl.putExtra("isPrint", isPrint);
                        startActivity(intentPl);
                    }
                } else {
                    // Single mode needs a box first. Affirm mode submits the local line list;
                    // otherwise the box mark prints, followed by the packing list when isPrint is
                    // on.
                    if (StringUtil.isEmpty(activePackId)) {
                        showToast("箱号不存在，不能打印!");
                    } else {
                        // 确认装箱模式
                        if (isAffirmBox) {
                            // An empty local list has nothing to confirm, so the request is not
                            // sent.
                            if (mSkuItems.isEmpty()) {
                                showToast("请先录入装箱信息");
                            } else {
                                mPresenter.submitAffirmBin(mBaseActivity, getToPackList());
                            }
                        } else {
                            // 打印箱唛
                            mPresenter.printBin(ErpToPackByBinActivity.this, isBluePrint, activePackId);
                            // 打印装箱清单
                            if (isPrint) {
                                // printItemInfo does nothing while packQty is zero or below.
                                printItemInfo(activePackId);
                            }
                        }
                    }
                }
            } else if (v == mIncountGoodsSelectBtn) {

                // Picking a SKU only makes sense while the SKU field has focus, so taps elsewhere
                // in the flow are ignored.
                if (!skuEdit.hasFocus()) {
                    return;
                }

                String bin = binEdit.getText().toString().trim();
                // In bin mode a bin must be typed first. Its SKU list opens with
                // REQUEST_QUERY_CODE.
                if (mToBinType.equals("bin")) {
                    if (TextUtils.isEmpty(bin)) {
                        ToastUtil.getInstance().showToast("请先输入仓位");
                        return;
                    }
                    Intent siteIntent = new Intent(ErpToPackByBinActivity.this, ErpSkuInfoActivity.class);
                    siteIntent.putExtra("bin", bin);
                    startActivityForResult(siteIntent, REQUEST_QUERY_CODE);
                } else {
                    // Other modes open the picker only when the SKU field is empty. Each known
                    // pack type passes its own wh_id, unknown types go through the router, and
                    // every branch returns under request code 105.
                    if (StringUtil.isEmpty(skuEdit.getText().toString().trim())) {
                        switch (mPackType) {
                            case "in":
                                Intent skuInIntent = new Intent();
                                Bundle skuInBundleData = new Bundle();
                                skuInBundleData.putString("wh_id", "3");
                                skuInIntent.putExtras(skuInBundleData);
                                skuInIntent.setClass(ErpToPackByBinActivity.this, ErpSkuListActivity.class);
                                startActivityForResult(skuInIntent, 105);
                                break;
                            case "return":
                                Intent skuReturenIntent = new Intent();
                                Bundle skuReturnBundleData = new Bundle();
                                skuReturnBundleData.putString("wh_id", "2");
                                skuReturenIntent.putExtras(skuReturnBundleData);
                                skuReturenIntent.setClass(ErpToPackByBinActivity.this, ErpSkuListActivity.class);
                                startActivityForResult(skuReturenIntent, 105);
                                break;
                            case "defective":
                                Intent skuDefectiveIntent = new Intent();
                                Bundle skuDefectiveBundleData = new Bundle();
                                skuDefectiveBundleData.putString("wh_id", "4");
                                skuDefectiveIntent.putExtras(skuDefectiveBundleData);
                                skuDefectiveIntent.setClass(ErpToPackByBinActivity.this, ErpSkuListActivity.class);
                                startActivityForResult(skuDefectiveIntent, 105);
                                break;
                            case "pick":
                                Intent skuPickIntent = new Intent();
                                Bundle skuPickBundleData = new Bundle();
                                skuPickBundleData.putString("wh_id", "0");
                                skuPickIntent.putExtras(skuPickBundleData);
                                skuPickIntent.setClass(ErpToPackByBinActivity.this, ErpSkuListActivity.class);
                                startActivityForResult(skuPickIntent, 105);
                                break;
                            case "default":
                                Intent skuDefaultIntent = new Intent();
                                Bundle skuDefaultBundleData = new Bundle();
                                skuDefaultBundleData.putString("wh_id", "1");
                                skuDefaultIntent.putExtras(skuDefaultBundleData);
                                skuDefaultIntent.setClass(ErpToPackByBinActivity.this, ErpSkuListActivity.class);
                                startActivityForResult(skuDefaultIntent, 105);
                                break;
                            default:
                                RouterUtil.startActivityForResult(ErpToPackByBinActivity.this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Order matters: the presenter must exist before the listeners that call it fire. initValue
     * needs the views from initComponse, and it ends by calling resetPage.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_pack_by_bin);
        mPresenter = new ErpToPackPresenter(this);
        initComponse();
        initValue();
        bindPrintSearvice();
    }

    private void setByEach() {
        // In each-scan mode every scan counts as 1 (see goQty), so the quantity row is hidden.
        qtyParentView = (View) qtyEdit.getParent();
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }

    /**
     * Finds the views and wires every listener. Field listeners route enter keys through
     * enterListener, the quantity and box-count fields through Handler callbacks, and the two
     * product views through ProductViewV2 listeners.
     */
    private void initComponse() {
        mIncountGoodsSelectBtn = (LinearLayout) findViewById(R.id.incount_goods_select_btn);
        resetBtn = findViewById(R.id.reset_btn);
        binStockView = (TextView) findViewById(R.id.info_bin_stock_text);
        packStockView = (TextView) findViewById(R.id.info_pack_stock_text);
        packInStockView = (TextView) findViewById(R.id.info_pack_count_text);
        printPackBtn = (Button) findViewById(R.id.print_pack_btn);
        settingTxt = (AutofitTextView) findViewById(R.id.tv_setting);
        RelativeLayout settingLayout = (RelativeLayout) findViewById(R.id.layout_setting);
        packageLayout = (RelativeLayout) findViewById(R.id.layout_package);
        packageCountLayout = (RelativeLayout) findViewById(R.id.layout_count_package);
        qcLayout = (RelativeLayout) findViewById(R.id.layout_qc);
        subPackQtyText = (TextView) findViewById(R.id.txt_SubPackQty);
        mTvWarehouseType = (TextView) findViewById(R.id.tv_warehouseType);
        binEdit = (EditText) findViewById(R.id.bin_edit);
        packEdit = (ScanEditText) findViewById(R.id.pack_edit);
        skuEdit = (EditText) findViewById(R.id.goods_no_edit);
        qtyEdit = (EditText) findViewById(R.id.goods_count_edit);
        packCountEdit = (EditText) findViewById(R.id.package_count_edit);
        qcEdit = (EditText) findViewById(R.id.ed_qc);
        // 冻结数量
        mLlFreezeQty = (LinearLayout) findViewById(R.id.ll_freeze_qty);
        mTvFreezeQty = (TextView) findViewById(R.id.tv_freeze_qty);
        singleMsgLayout = (LinearLayout) findViewById(R.id.layout_msg_single);
        piliangMsgLayout = (LinearLayout) findViewById(R.id.layout_msg_piliang);
        listLayout = (LinearLayout) findViewById(R.id.incount_inlist_layout);
        totalTxt = (TextView) findViewById(R.id.scan_total_text);
        piliangResultText = (TextView) findViewById(R.id.send_result_text);
        // 商品批次组件
        mProductView = findViewById(R.id.product_view);
        mProductViewDst = findViewById(R.id.product_view_dst);
        mLayoutPlusOrder = findViewById(R.id.layout_plus_order);
        SVSwipeMenuListView skuListView = findViewById(R.id.rv_sku);
        ScrollView scrollView = findViewById(R.id.scrollview);
        mEtPlusOrder = (EditText) findViewById(R.id.et_plus_order);
        mEtPackQty = (EditText) findViewById(R.id.et_pack_qty);
        mEtPackSkuQty = (EditText) findViewById(R.id.et_pack_sku_qty);
        mEtPurchase = (EditText) findViewById(R.id.et_purchase);
        mLayoutPurchase = (RelativeLayout) findViewById(R.id.layout_purchase);
        // The list sits inside a ScrollView, and the swipe list is given that ScrollView.
        skuListView.setScrollView(scrollView);
        // 装箱明细adapter
        skuListView.setAdapter(skuAdapter = new ErpToPackSkuAdapter(mSkuItems, this));
        // 设置删除按钮
        skuListView.setMenuCreator(creator);
        // Rows only open their menu when swiped left.
        skuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        skuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item. After confirmation the row is removed from
                // mSkuItems; packQty and scanQty keep what was already added.
                switch (index) {
                    case 0:
                        // 删除
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                mSkuItems.remove(position);
                                skuAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                        break;
                }
                // Returning false lets the list close the swipe menu after the click.
                return false;
            }
        });

        skuListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // True blocks scrolling and swiping of the detail list (see isForbidRoll).
                return isForbidRoll;
            }
        });

        // Both batch views start hidden. initValue may show the source view, and the destination
        // view is only shown when a box locked to a batch gets more of the same SKU.
        mProductView.setVisibility(View.GONE);
        mProductViewDst.setVisibility(View.GONE);

        //输入框数据改变事件
        addEditChangTextListener(binEdit);
        // The text-change listeners are added here, before the enter handlers below are set.
        addEditChangTextListener(packEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(qcEdit);
        addEditChangTextListener(mEtPurchase);
        addEditChangNumTextListener(qtyEdit);
        addEditChangNumTextListener(packCountEdit);

        // IME_ACTION_DONE lets enterListener react to the soft keyboard's action key as well as a
        // hardware enter.
        binEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        skuEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        qtyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packCountEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // The setting screen returns under request code 100, and the flags are reloaded there.
        settingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToPackSetting();
            }
        });
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchByeach flips each-scan mode; the quantity row follows it, and the page
                // resets because half-entered quantities no longer fit the mode.
                if (ErpToPackByBinActivity.this.switchByeach()) {
                    skuEdit.setHint("");
                    qtyParentView.setVisibility(View.GONE);
                } else {
                    skuEdit.setHint("");
                    qtyParentView.setVisibility(View.VISIBLE);
                }
                resetPage();
                mEtPackQty.setText("");
                mEtPackSkuQty.setText("");
                mEtPlusOrder.setText("");
                mScanItems.clear();
            }
        });
        binEdit.setOnEditorActionListener(enterListener);
        // The box field is treated as a pick-id scan field. A scan completes through the callback
        // into packEnter, as an enter key does.
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        packEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                packEnter();
            }
        });
        qcEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);

        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Quantity check: a number, negatives allowed; then QtyUtil.checkQty. Only on
                // success does goodsQtyEnter run, and on failure the field is cleared.
                String qtyText = qtyEdit.getText().toString().trim();
                if (!StringUtil.isQtyIncludeMinus(qtyText)) {
                    showToast("请输入正确的数量！");
                    qtyEdit.setText("");
                } else {
                    QtyUtil.checkQty(ErpToPackByBinActivity.this, qtyText, new QtyUtil.OnQtyCheckListener() {
                        @Override
                        public void onSuccess() {
                            goodsQtyEnter();
                        }

                        @Override
                        public void onFail() {
                            qtyEdit.setText("");
                        }
                    });
                }
                return false;
            }
        }));
        // 批量装箱
        setNumEditView(packCountEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Box count must be a positive integer. Unique-code batches allow exactly 1, and
                // the freeze limit is checked before the batch request is sent with the current
                // batch JSON.
                if (StringUtil.toInt(packCountEdit.getText().toString().trim()) <= 0) {
                    showToast("请输入正确的数量！");
                    packCountEdit.setText("");
                    return false;
                }
                // The raw text is compared with "1", so an input such as "01" is also rejected
                // here.
                if (isSkuSN && !packCountEdit.getText().toString().equals("1")) {
                    showToast("唯一码装箱只能装1箱");
                    return false;
                }
                // isLimitPlFreezeQty multiplies each SKU quantity by the box count and compares
                // the result with bin stock minus frozen stock.
                if (isLimitPlFreezeQty()) {//装箱数量超过仓位库存-冻结库存时，直接提示
                    DialogJst.showError(ErpToPackByBinActivity.this, "下架数量必须小于等于仓位库存-冻结库存");
                    return false;
                }

                BigDecimal packCount = BigDecimal.ZERO;
                String packCountString = packCountEdit.getText().toString();
                // The positive-integer test above already passed, so packCount normally gets the
                // parsed value; zero is only a fallback.
                if (StringUtil.isPositiveInteger(packCountString)) {
                    packCount = DecimalUtil.toBigDecimal(packCountString);
                }
                // type=false is part of the batch pack endpoint's query string, alongside the
                // effective pack type.
                String path = "/app/wms/ToPack/ToPack.aspx?pack_type=" + getSubmitPackType() + "&type=false";
                mPresenter.batchToPack(mBaseActivity, getJson(), path, packCount);
                return false;
            }
        }));

        resetBtn.setOnClickListener(btnClick);
        printPackBtn.setOnClickListener(btnClick);
        mIncountGoodsSelectBtn.setOnClickListener(btnClick);

        /**
         * 商品和批次的监听函数
         */
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {
            // Fires once the source batch and date are filled in. Batch mode then locks the batch
            // and moves to the box count; single mode submits.
            @Override
            public void onBatchDateLoaded() {
                if (isPL) {
                    doProductPlEnter();
                } else {
                    submit();
                }
            }

            @Override
            public void onGoToBatchList() {
                // Opens the batch list for the current SKU. Its reply comes back through
                // onActivityResult to this view's onActivityResult_2.
                Intent intent = new Intent();
                intent.setClass(ErpToPackByBinActivity.this, ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", mSkuInfo.SkuId);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                // A picked batch marks isChooseBatch, which changes the produced and expiration
                // dates sent, and its quantity becomes the limit.
                isChooseBatch = true;
                String whQty = data.getStringExtra("qty");
                mBatchPackQty = DecimalUtil.toBigDecimal(whQty);
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // The batch id and date can be edited only in multi-batch mode; otherwise the
                // fields are just shown.
                return ProductViewDataBean.build(mSkuInfo)
                        .supportBatchIdUnable(!isProducedBatchByDefaultPack())
                        .supportDateUnable(!isProducedBatchByDefaultPack())
                        .supportEditConfig(true);
            }
        });
        // The source batch editor opens up front only when produced batches are on, multi-batch
        // mode is off and batches are not matched by bin.
        if (_WMSSetting.EnableProducedBatch && !isProducedBatchByDefaultPackOrAllowMultiple() && !_WMSSetting.EnableProducedBatchByBin) {
            mProductView.init(true);
        }

        /**
         * 商品和批次的监听函数(目标商品、目标批次)
         */
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                // Copies the destination batch, dates and supplier into mSkuInfo before the line
                // is added, so addSkuInfoOffBin and the payload see the chosen batch.
                if (mSkuInfo != null) {
                    mSkuInfo.BatchId = mProductViewDst.getBatchId();
                    mSkuInfo.producedDate = mProductViewDst.getProducedDate();
                    mSkuInfo.expirationDate = mProductViewDst.getExpirationDate();
                    mSkuInfo.SupplierId = mProductViewDst.getSupplierId();
                    mSkuInfo.SupplierName = mProductViewDst.getSupplierName();
                }
                addSkuInfoOffBin();
                goQty();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                // Opening the destination batch list switches the source type to "default"; later
                // goods-select taps then use the warehouse picker.
                mToBinType = "default";
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", !isProducedBatchByDefaultPackOrAllowMultiple());
                intent.putExtra("skuId", skuEdit.getText().toString());
                // binType "1" asks for the batch total across the warehouse. wareHouseType is
                // added only for batch-managed SKUs in multi-batch mode.
                intent.putExtra("binType", "1");// 去仓库获取批次库存总数
                // 开启批次的商品，按仓库类型查询批次
                if (isProducedBatchByDefaultPack() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch) {
                    intent.putExtra("wareHouseType", mPackType);
                }
                // The source bin id goes along so the list can be filtered to that bin.
                intent.putExtra("fromPackId", ibinId);
                intent.setClass(ErpToPackByBinActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                String whQty = data.getStringExtra("qty");
                mBatchPackQty = DecimalUtil.toBigDecimal(whQty);
                // A newly picked batch restarts scanQty, and the bin stock label shows the batch
                // quantity instead of the bin total.
                scanQty = BigDecimal.ZERO;
                binStockView.setText(DecimalUtil.getShowBigDecimal(mBatchPackQty));
            }

            @Override
            public ProductViewDataBean getDataBean() {

                // Unlike the source view, this one also asks for the default batch of the pack
                // type when isProBatchOrPackBatch is true.
                return ProductViewDataBean.build(mSkuInfo)
                        .supportBatchIdUnable(!isProducedBatchByDefaultPack())
                        .supportDateUnable(!isProducedBatchByDefaultPack())
                        .supportEditConfig(true)
                        .needRequestDefaultBatch(isProBatchOrPackBatch(), null, mPackType);
            }

            @Override
            public void onDefaultPackItemsBatchInfoLoaded(BatchIdListModel data) {
                super.onDefaultPackItemsBatchInfoLoaded(data);
                // The default batch's quantity becomes the limit that goodsQtyEnter checks.
                mBatchPackQty = data.qty;
            }
        });
    }

    /**
     * Sends the pack type and whether scan items exist. Request code 100 makes onActivityResult
     * reload every flag and reset.
     */
    private void goToPackSetting() {
        Intent intent = new Intent();
        Bundle bundleData = new Bundle();
        bundleData.putString("type", mPackType);
        bundleData.putString("title", "装箱设置");
        bundleData.putBoolean("isHaveScanItems", !mScanItems.isEmpty());
        intent.setClass(ErpToPackByBinActivity.this, ErpToPackSettingActivity.class);
        intent.putExtras(bundleData);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Prints a box mark through the generic print request. Network print tasks are grouped by
     * printer IP so each printer gets one job; on success the page resets unless the packing list
     * is also to be printed.
     */
    private void printBin(List<Object> param) {
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPackWithType", param, this,
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        // ErrorMsg is shown for three seconds when the request fails.
                        if (!ajaxInfo.IsSuccess) {
                            String content = ajaxInfo.ErrorMsg;
                            DialogJst.showError(mBaseActivity, content, 3);
                        } else {
                            PrintUtil mPrintUtil = (PrintUtil) ajaxInfo.Obj;
                            if (isBluePrint) {
                                // Bluetooth printing sends the reply's printCode straight to the
                                // Bluetooth service.
                                String cms = ((JSONObject) mPrintUtil.ReAjaxObj).getString("printCode");
                                ServicesBlueThPrint.startPrint(mBaseActivity, cms);
                            } else {
                                TaskPrint mTaskPrint = mPrintUtil.GetTaskPrint();
                                if (mTaskPrint == null) {
                                    DialogJst.showError(mBaseActivity, "箱[" + activePackId + "]未找到打印机!", 3);
                                    return false;
                                }
                                // Grouping example: three tasks, two on one IP and one on another,
                                // become two jobs; the first holds two print codes in dataList.
                                List<TaskPrint> printList = mPrintUtil.GetTaskPrintList(mTaskPrint, 1, 1);
                                Map<String, TaskPrint> maps = new HashMap<String, TaskPrint>();
                                for (TaskPrint print : printList) {
                                    String key = print.ip;
                                    TaskPrint printOne = new TaskPrint();
                                    if (maps.containsKey(key)) {
                                        printOne = maps.get(key);
                                        if (printOne != null) {
                                            printOne.dataList.add(print.printCode);
                                        }
                                    } else {
                                        printOne.ip = print.ip;
                                        printOne.port = print.port;
                                        printOne.printCode = "";
                                        printOne.dataList.add(print.printCode);
                                        maps.put(key, printOne);
                                    }
                                }
                                for (String key : maps.keySet()) {
                                    TaskPrint print = maps.get(key);
                                    if (print != null) {
                                        ServicesPrint.startPrint(mBaseContext, print);
                                    }
                                }
                                playEnd();
                                showToast("箱[" + activePackId + "]已发送打印!");
                                if (!isPrint) {
                                    resetPage();
                                }
                            }
                        }
                        return false;
                    }
                }));
    }

    /**
     * Builds the affirm-box payload from mSkuItems: one entry per line with its SKU, quantity,
     * unique codes, batch and supplier. The top-level batch fields come from the first line only.
     */
    private String getToPackList() {
        JSONObject paramterObject = new JSONObject();
        paramterObject.put("isInit", false);
        paramterObject.put("packType", getSubmitPackType());
        // fromPackId is sent as an empty string while no bin has passed the check.
        paramterObject.put("fromPackId", StringUtil.isEmpty(String.valueOf(ibinId)) ? "" : String.valueOf(ibinId));
        paramterObject.put("toPackId", StringUtil.formatInput(formatPackId(packEdit.getText().toString())));
        JSONArray skuArray = new JSONArray();
        JSONObject skuObject;
        for (int i = 0; i < mSkuItems.size(); i++) {
            skuObject = new JSONObject();
            skuObject.put("skuId", mSkuItems.get(i).skuId);
            skuObject.put("qty", mSkuItems.get(i).skuCount);
            skuObject.put("skuSn", mSkuItems.get(i).skuSn);
            skuObject.put("skuSnList", mSkuItems.get(i).getSkuSnList());
            skuObject.put("batchId", mSkuItems.get(i).batchId);
            skuObject.put("producedDate", mSkuItems.get(i).producedDate);
            skuObject.put("expirationDate", mSkuItems.get(i).expirationDate);
            skuObject.put("supplierId", mSkuItems.get(i).supplierId);
            skuArray.add(skuObject);
        }
        paramterObject.put("skuinfo", skuArray);
        // 批次ID 生产日期
        if (!mSkuItems.isEmpty() && StringUtil.isNotEmpty(mSkuItems.get(0).batchId)) {
            // The top-level batch id is taken from the first line and only when that line has one.
            paramterObject.put("batchId", mSkuItems.get(0).batchId);
            // Without produced batches, the produced date is today unless the operator picked a
            // batch.
            if (!_WMSSetting.EnableProducedBatch) {
                paramterObject.put("producedDate", isChooseBatch ? mSkuItems.get(0).producedDate : getNowTime());
            } else {
                paramterObject.put("producedDate", mSkuItems.get(0).producedDate);
            }
            // The expiration date is sent only when the expiration setting is on or a batch was
            // picked.
            if (JustSP.get().getBoolean("key_expiration_date", false) || isChooseBatch) {
                paramterObject.put("expirationDate", mSkuItems.get(0).expirationDate);
            }
        }
        // 供应商ID
        paramterObject.put("supplierId", getSupplierId());
        // qcId is 0 unless inspector mode is on.
        paramterObject.put("qcId", isQC ? _QcId : 0);
        // isSysPackId mirrors the outside-box-id setting.
        paramterObject.put("isSysPackId", isOutside);
        return paramterObject.toJSONString();
    }

    /**
     * Clears all per-box and per-SKU state and inputs. It sets focus on the first step (QC or
     * bin), switches the layout between single and batch modes and relabels the print button.
     */
    private void resetPage() {
        mSkuInfo = null;
        binEdit.setText("");
        packEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");

        binStockView.setText("");
        packStockView.setText("");
        mEtPlusOrder.setText("");
        mEtPurchase.setText("");

        isHaveBatch = false;

        qcEdit.setText("");
        // init(false) empties both batch editors without opening them.
        mProductView.init(false);
        mProductViewDst.init(false);
        // Clearing lastSku lifts the no-mix lock for the next box.
        lastSku = "";

        isChooseBatch = false;

        cleanSkuInfo();
        // 重置首要值
        packQty = BigDecimal.ZERO;
        // The inspector id is cleared; in QC mode focus returns to the QC field so it is entered
        // again.
        _QcId = 0;
        sub_qty = BigDecimal.ZERO;

        // 重置冻结数量
        mFreezeQty = BigDecimal.ZERO;
        // Freeze data is zeroed and hidden until the next SKU's bin row is read.
        mSkuBinQty = BigDecimal.ZERO;
        mTvFreezeQty.setText("");
        mLlFreezeQty.setVisibility(View.GONE);

        // In QC mode the box id is dropped as well, which forces the full sequence from inspector
        // onward.
        if (isQC) { //录入质检员
            activePackId = "";
            qcLayout.setVisibility(View.VISIBLE);
            setFocus(qcEdit);
        } else {
            qcLayout.setVisibility(View.GONE);
            setFocusAndSetText(binEdit, "");
        }
        // Batch mode hides the box field and shows the box-count field and the batch summary. The
        // print button becomes a "view box marks" button.
        if (isPL) {
            packageLayout.setVisibility(View.GONE);
            packageCountLayout.setVisibility(View.VISIBLE);
            skuEdit.setHint("直接回车则到箱数");
            singleMsgLayout.setVisibility(View.GONE);
            piliangMsgLayout.setVisibility(View.VISIBLE);
            printPackBtn.setText("查看箱唛");
        } else {
            packageLayout.setVisibility(View.VISIBLE);
            packageCountLayout.setVisibility(View.GONE);
            skuEdit.setHint("");
            singleMsgLayout.setVisibility(View.VISIBLE);
            piliangMsgLayout.setVisibility(View.GONE);
            // Affirm mode relabels the button as confirm, or confirm-and-print when auto-print is
            // on.
            if (isAffirmBox) {
                //确认装箱模式下，相关逻辑变更
                String key = isAutoPrintBoxMark ? "确认装箱并打印" : "确认装箱";
                printPackBtn.setText(key);
            } else {
                printPackBtn.setText("打印箱唛");
            }
        }

        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);

        // The plus-order and purchase rows are always hidden on reset.
        mLayoutPlusOrder.setVisibility(View.GONE);
        mLayoutPurchase.setVisibility(View.GONE);

        // Also clears the batch list, curSkuInfo and the batch summary views.
        resetPlLayout();

        // The adapter is notified only when the list actually had rows.
        if (mSkuItems.size() != 0) {
            mSkuItems.clear();
            skuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads intent extras and persisted settings, works out the flags that depend on the batch
     * settings, shows the setting summary and resets.
     */
    private void initValue() {
        // When the intent carries the extra checked here, the type and pack_type extras are
        // ignored and the defaults stay.
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getString("type") != null) {
                    mToBinType = bundle.getString("type");
                }
                if (bundle.getString("pack_type") != null) {
                    mPackType = bundle.getString("pack_type");
                }
            }
        }
        setTitle("下架装箱");
        // 拿回焦点
        setFocus(binEdit, true);

        // Applies each-scan visibility before the flags are read.
        setByEach();
        isAffirmBox = JustSP.get().getBoolean("isAffirmBox", false);
        isAutoPrintBoxMark = JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false);
        isPL = JustSP.get().getBoolean("isPL", false);
        isQC = JustSP.get().getBoolean("isQC", false);
        isPrint = JustSP.get().getBoolean("isPrint", false);
        //混装判断
        isMixed = JustSP.get().getBoolean("isMixed", false) && (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin());
        // isMixed, set just above, counts only when produced batches are off or multiple batches
        // per bin are allowed.
        isBluePrint = JustSP.get().getBoolean("USE_BLUETOOTH_PRINT", false);
        isOutside = JustSP.get().getBoolean("isOutside", false);
        isNegative = JustSP.get().getBoolean("isNegative", false);
        isSameSupplier = JustSP.get().getBoolean("key_to_pack_same_supplier", false);
        // When produced batches are on, the source batch view shows only in the single-batch mode
        // that is not matched by bin.
        if (_WMSSetting.EnableProducedBatch) {
            mProductView.setVisibility((_WMSSetting.EnableProducedBatchByBin || isProducedBatchByDefaultPackOrAllowMultiple()) ? View.GONE : View.VISIBLE);
        }
        // Also sets isForbidRoll from the affirm flag.
        showSettingInfo();
        resetPage();
    }

    /**
     * Routes enter or done on the QC, bin, box and SKU fields by view id. It returns true, so the
     * action is always consumed.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String editText = v.getText().toString().trim();
                int id = v.getId();

                // An empty inspector field stops with a toast; onCheckQc carries on when the check
                // passes.
                if (id == qcEdit.getId()) {
                    if (StringUtil.isEmpty(editText)) {
                        showToast("请扫描质检员编号");
                        return true;
                    }
                    mPresenter.checkQc(mBaseActivity, editText);

                } else if (id == binEdit.getId()) {
                    // The bin check result arrives in onCheckBin, which stores the bin id and
                    // items and moves focus on.
                    String binText = binEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(binText)) {
                        showToast("请扫描仓位");
                        return false;
                    }
                    mPresenter.checkBin(mBaseActivity, binText);
                } else if (id == packEdit.getId()) {
                    // Same path as a scanner callback on the box field.
                    packEnter();
                } else if (id == skuEdit.getId()) {

                    /**如果是批量装箱并且商品编码为空**/
                    if (isPL && skuEdit.getText().toString().equals("")) {
                        // In batch mode an enter on an empty SKU field moves to the box count, but
                        // only after a SKU is shown in skuIdText. Unique-code batches fill in 1.
                        if (skuIdText.getText().equals("")) {
                            showToast("请先商品装箱，才能输入箱数");
                        } else {
                            if (isSkuSN) { //开启唯一码时，只能装1箱
                                packCountEdit.setText("1");
                            }
                            setFocus(packCountEdit);
                        }
                    } else {
                        // Any other enter loads the typed SKU.
                        String skuId = skuEdit.getText().toString().trim();
                        goodsIdEnter(skuId);
                    }
                }
            }
            // Returning true keeps the IME from taking its default action.
            return true;
        }
    };

    /**
     * Checks the entered quantity in a fixed order: format, sign, batch limit, freeze limit,
     * maximum. Then it either adds to the batch list (batch mode) or opens the batch editor or
     * submits (single mode).
     */
    private void goodsQtyEnter() {
        String skuQtyStr = qtyEdit.getText().toString().trim();
        if (!StringUtil.isQtyIncludeMinus(skuQtyStr)) {
            showToast("请输入正确的数量！");
            qtyEdit.setText("");
            return;
        }
        BigDecimal skuQty = DecimalUtil.toBigDecimal(skuQtyStr);
        // When a sub-pack factor is shown, the input counts packs. Example: 3 with "X 12" becomes
        // 36, and sub_qty stores 36.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            skuQty = DecimalUtil.multiply(skuQty, subPackQtyText.getText().toString().replace("X ", ""));
            sub_qty = skuQty;
        }

        // Unless negatives are allowed, the box may not go below zero and the quantity may not be
        // negative. Example: packQty 5 and input -7 give -2, which is rejected.
        if (!isNegative) {
            //加上箱中已有的数量
            if (DecimalUtil.smallerThanZero(DecimalUtil.add(skuQty, packQty))) {
                showToast("当前可操作数量不足！");
                qtyEdit.setText("");
                return;
            }
            // This second test stops a negative input even when the box total would stay positive.
            if (DecimalUtil.smallerThanZero(skuQty)) {
                showToast("入库数量必须大于0");
                qtyEdit.setText("");
                return;
            }
        }
        // A batch-managed SKU in multi-batch mode cannot exceed the quantity of its chosen batch.
        if (mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && isProducedBatchByDefaultPackOrAllowMultiple() && DecimalUtil.greaterThan(skuQty, mBatchPackQty)) {
            qtyEdit.setText("");
            showToast("装箱数量必须小于仓位商品批次数量");
            return;
        }
        //检查数量是否小于等于可操作数量
        if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(mFreezeQty)
                && DecimalUtil.smallerThan(DecimalUtil.subtract(mSkuBinQty, skuQty, getCurrentSkuItemQty()), mFreezeQty)) {
            // Freeze rule: bin stock minus the new quantity minus what is already entered for this
            // SKU must not fall below frozen stock. Example: stock 20, entered 8, new 10 leaves 2,
            // below a freeze of 5, so the entry is rejected.
            qtyEdit.setText("");
            DialogJst.showError(this, "下架数量必须小于等于仓位库存-冻结库存");
            return;
        }
        // Quantities above StringUtil.MaxInputCount are refused.
        if (DecimalUtil.greaterThan(skuQty, StringUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            qtyEdit.setText("");
            return;
        }

        if (isPL) {
            // 批量装箱
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                // Batch mode stores the factored quantity when a sub-pack factor is shown, and the
                // raw input otherwise.
                curSkuInfo.Qty = sub_qty;
            } else {
                curSkuInfo.Qty = DecimalUtil.toBigDecimal(skuQtyStr);
            }
            // addSkuToList merges the quantity into an existing entry with the same SkuId.
            addSkuToList(curSkuInfo);

            // Where a source batch is needed it opens the editor; doProductPlEnter then moves to
            // the box count. Otherwise the inputs clear and focus returns to the SKU field.
            if (_WMSSetting.EnableProducedBatch && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && !isProducedBatchByDefaultPackOrAllowMultiple() && !_WMSSetting.EnableProducedBatchByBin) {
                mProductView.init(true);
            } else {
                qtyEdit.setText("");
                //清空目标批次信息
                mProductViewDst.init(false);
                setFocusAndSetText(skuEdit, "");
            }
            // Redraws the batch summary and recomputes total.
            updateScanitemInfo();
        } else {
            // Single mode opens the source batch editor only when the box has no batch yet and the
            // SKU needs one; otherwise it submits at once.
            if (_WMSSetting.EnableProducedBatch && !isHaveBatch && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch && !isProducedBatchByDefaultPackOrAllowMultiple() && !_WMSSetting.EnableProducedBatchByBin) {
                mProductView.init(true);
            } else {
                submit();
            }
        }
    }

    /**
     * 确认装箱或自动打印箱标时，在本地累加装箱明细；否则直接提交装箱
     **/
    private void submit() {
        // Local accumulation: packQty and scanQty go up now, and the scan merges into the first
        // line that matches or starts a new line. Nothing is sent until the confirm button.
        if (isAffirmBox || isAutoPrintBoxMark) { // 本地进行提交
            sub_qty = BigDecimal.ZERO;

            // The factor is applied again from the label rather than taken from sub_qty, which was
            // zeroed just above.
            BigDecimal subPackQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                subPackQty = DecimalUtil.multiply(subPackQty, subPackQtyText.getText().toString().replace("X ", ""));
            }
            packQty = DecimalUtil.add(packQty, subPackQty);
            scanQty = DecimalUtil.add(scanQty, subPackQty);
            packStockView.setText(String.valueOf(packQty));

            ErpToPackItem item = new ErpToPackItem();
            // 是否可以继续叠加数量
            boolean _continue = false;
            // Only the first line that matches takes the quantity; the break below stops the loop
            // after it.
            for (ErpToPackItem sItem : mSkuItems) {
                // Multi-batch mode for this SKU: a lone line without a batch, or a line with the
                // same SKU, batch and produced date, takes the scan and is restamped with the
                // current batch.
                if (isAllowMultipleBatchByBinAndEnable()) {
                    if ((mSkuItems.size() == 1 && StringUtil.isEmpty(sItem.batchId))) {
                        _continue = true;
                    } else if (activeSkuid.equals(sItem.skuId) && TextUtils.equals(sItem.batchId, getBatchId()) && TextUtils.equals(sItem.producedDate, getProducedDate())) {
                        _continue = true;
                    } else {
                        continue;
                    }
                    // The matched line takes the new quantity and the current unique code, batch,
                    // dates and supplier.
                    sItem.skuCount = DecimalUtil.add(sItem.skuCount, subPackQty);
                    sItem.skuSn = activeSkuSn;
                    sItem.batchId = getBatchId();
                    sItem.producedDate = getProducedDate();
                    sItem.expirationDate = getExpirationDate();
                    sItem.supplierId = getSupplierId();
                    skuAdapter.notifyDataSetChanged();
                } else if (isProducedBatchByDefaultPackOrAllowMultiple() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch) {
                    // The scan merges only into a line with the same sku, batch id and produced
                    // date.
                    if ((activeSkuid.equals(sItem.skuId) && TextUtils.equals(sItem.batchId, getBatchId()) && TextUtils.equals(sItem.producedDate, getProducedDate()))) {
                        // 同商品同批次，叠加数量
                    } else if (activeSkuid.equals(sItem.skuId)) {
                        // 同商品不同批次：沿用商品展示信息，另起一行
                        item.skuColor = sItem.skuColor;
                        // The new line copies the display fields of a line with the same SKU but a
                        // different batch, because the lookups that fill them ran only once.
                        item.skuName = sItem.skuName;
                        item.skuPicture = sItem.skuPicture;
                        item.skuStyle = sItem.skuStyle;
                        item.skuStandardNum = sItem.skuStandardNum;
                        skuAdapter.notifyDataSetChanged();
                        continue;
                    } else {
                        continue;
                    }
                    // Reached only when SKU, batch and produced date all match.
                    _continue = true;
                    sItem.skuCount = DecimalUtil.add(sItem.skuCount, subPackQty);
                    sItem.skuSn = activeSkuSn;
                    sItem.batchId = getBatchId();
                    sItem.producedDate = getProducedDate();
                    sItem.expirationDate = getExpirationDate();
                    sItem.supplierId = getSupplierId();
                    skuAdapter.notifyDataSetChanged();
                } else {
                    // Plain mode merges by SKU alone. Batch fields are refreshed only when the SKU
                    // is batch-managed and batches are matched by bin.
                    if (!activeSkuid.equals(sItem.skuId)) {
                        continue;
                    }
                    _continue = true;
                    sItem.skuCount = DecimalUtil.add(sItem.skuCount, subPackQty);
                    sItem.skuSn = activeSkuSn;
                    // 【仓位匹配商品批次】商品有批次属性 & 商品匹配仓位
                    if (mSkuInfo.IsEnableProductionBatch && WmsConfig.getInstance().getConfig().EnableProducedBatchByBin) {
                        // The line takes the batch of the current scan, so the last scan decides
                        // the batch of a merged line.
                        sItem.batchId = getBatchId();
                        sItem.producedDate = getProducedDate();
                        sItem.expirationDate = getExpirationDate();
                        sItem.supplierId = getSupplierId();
                    }
                    // Adds this scan's unique code to the line's code list, which the payload
                    // sends as skuSnList.
                    sItem.appendSkusn(activeSkuSn);
                    skuAdapter.notifyDataSetChanged();
                }
                break;
            }
            // No line took the scan, so a new line is added at the end with the SKU data and batch
            // values from the visible batch view.
            if (!_continue) {
                item.skuId = skuEdit.getText().toString().trim();
                item.skuSn = activeSkuSn;
                item.skuCount = subPackQty;
                item.batchId = getBatchId();
                item.producedDate = getProducedDate();
                item.expirationDate = getExpirationDate();
                item.supplierId = getSupplierId();
                // mSkuInfo is read here, so submit relies on a SKU having been loaded.
                item.skuName = mSkuInfo.Name;
                item.skuColor = mSkuInfo.PropertiesValue;
                item.skuStyle = mSkuInfo.IId;
                item.bin = mSkuInfo.bin;
                mSkuItems.add(item);
                skuAdapter.notifyDataSetChanged();
            }
            // 清空目标批次信息，焦点回到商品
            mProductViewDst.init(false);
            // Clears the quantity, the destination batch and the sub-pack label so the next SKU
            // starts clean.
            qtyEdit.setText("");
            setFocusAndSetText(skuEdit, "");
            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        } else {
            // Direct mode sends one SKU at once; onToPack updates the totals when the reply
            // arrives.
            mPresenter.toPack(getTopackjson(), getApplicationContext());
        }
    }

    /**
     * Builds the single-SKU pack payload from the active SKU, unique code, quantity, batch, dates,
     * supplier and inspector.
     */
    private String getTopackjson() {
        JSONObject paramterObject = new JSONObject();
        paramterObject.put("isInit", false);
        paramterObject.put("packType", getSubmitPackType());
        paramterObject.put("fromPackId", StringUtil.isEmpty(String.valueOf(ibinId)) ? "" : String.valueOf(ibinId));
        paramterObject.put("toPackId", StringUtil.formatInput(formatPackId(packEdit.getText().toString())));
        paramterObject.put("skuId", activeSkuid);
        paramterObject.put("skuSn", !StringUtil.isEmpty(activeSkuSn) ? activeSkuSn : "");
        // With a sub-pack factor shown, sub_qty (packs × factor) is sent; otherwise the raw text.
        // Example: 3 and "X 12" send 36.
        paramterObject.put("qty", WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0 ? sub_qty : qtyEdit.getText().toString().trim());
        // The batch id and dates go only when the visible batch view has a batch id.
        if (StringUtil.isNotEmpty(getBatchId())) {
            paramterObject.put("batchId", getBatchId());
            if (!_WMSSetting.EnableProducedBatch) {
                // Without produced batches the produced date defaults to today (yyyy-MM-dd) unless
                // a batch was picked.
                paramterObject.put("producedDate", isChooseBatch ? getProducedDate() : getNowTime());
            } else {
                paramterObject.put("producedDate", getProducedDate());
            }
            // The expiration date needs a value and either the expiration setting or a picked
            // batch.
            if (StringUtil.isNotEmpty(getExpirationDate()) && (JustSP.get().getBoolean("key_expiration_date", false) || isChooseBatch)) {
                paramterObject.put("expirationDate", getExpirationDate());
            }
        }
        // 供应商ID
        paramterObject.put("supplierId", getSupplierId());
        paramterObject.put("qcId", isQC ? _QcId : 0);
        paramterObject.put("isSysPackId", isOutside);
        return paramterObject.toJSONString();
    }

    /**
     * Asks the server whether the scanned code and SKU exist in the typed bin. It then applies the
     * mixing and unique-code rules and decides how the batch is set before moving to quantity
     * entry.
     */
    private void goodsIdEnterByBin(final SkuInfo sku, final String scanSkuId) {
        List<Object> param = new ArrayList<Object>();
        param.add(StringUtil.formatInput(binEdit.getText().toString()));
        param.add(scanSkuId);
        param.add(sku.SkuId);
        // The parameters are the formatted bin text, the raw scanned code and the resolved SKU id,
        // in that order.
        CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBinSku", param, this, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bundle responseData = msg.getData();
                boolean isSuccess = responseData.getBoolean("IsSuccess");
                if (!isSuccess) {
                    String content = responseData.getString("errorMsg");
                    DialogJst.showError(mBaseActivity, content, 3);
                } else {
                    String returnValue = responseData.getString("returnValue");
                    if (!StringUtil.isEmpty(returnValue)) {
                        // A return value starting with "E" is an error message from the server and
                        // is shown as one.
                        if (returnValue.startsWith("E")) {
                            DialogJst.showError(mBaseActivity, returnValue, 3);
                        } else {
                            // Unique-code scans store the scanned code as skuSn, and every reply
                            // gets the IsSkuSN flag.
                            mSkuBinInfo = JSONObject.parseObject(returnValue);
                            if (sku.isSkuSn()) {
                                mSkuBinInfo.put("skuSn", scanSkuId);
                            }
                            mSkuBinInfo.put("IsSkuSN", sku.isSkuSn());

                            // 等于相同id或者允许混装便可过，否则不能过
                            if (!isMixed && !StringUtil.isEmpty(lastSku) && !mSkuBinInfo.getString("SkuId").equalsIgnoreCase(lastSku)) {
                                // With mixing off, a box already locked to another SKU rejects
                                // this one, and the SKU field clears.
                                DialogJst.showError(mBaseActivity, "不允许混装", 2);
                                setFocusAndSetTextNoDelay(skuEdit, "");
                            } else {
                                //显示冻结数量
                                showFreezeInfoIfNeed();
                                // Accepting the SKU locks the box to it.
                                lastSku = sku.SkuId;
                                // The scanned code is added to the SKU's code list, which getJson
                                // sends as skuSns.
                                mSkuInfo.skuSnsList.add(mSkuInfo.ScanSkuId);
                                if (mSkuInfo.isSkuSn()) {
                                    // A unique code seen before is rejected, even though the
                                    // server accepted it.
                                    if (skuSnList.contains(mSkuInfo.ScanSkuId)) {
                                        skuEdit.setText("");
                                        subPackQtyText.setVisibility(View.GONE);
                                        subPackQtyText.setText("");
                                        DialogJst.showError(mBaseActivity, "唯一码[" + mSkuInfo.ScanSkuId + "]已扫描", 3);
                                        return;
                                    } else {
                                        // The first entry of a batch decides the mode. Later in
                                        // batch mode, a unique code cannot join a list of plain
                                        // codes, and the reverse case below is refused the same
                                        // way.
                                        if (skuInfoList.isEmpty()) {//这里不检测是否批量装箱
                                            isSkuSN = true;
                                        } else if (!isSkuSN && isPL) { //已经进入商品编码模式，再扫唯一码时限制
                                            showToast("唯一码与商品编码不能混装，请扫唯一码");
                                            skuEdit.setText("");
                                            subPackQtyText.setVisibility(View.GONE);
                                            subPackQtyText.setText("");
                                            return;
                                        }
                                        // Remembers the code so it cannot be scanned again, and
                                        // makes it the active unique code.
                                        skuSnList.add(mSkuInfo.ScanSkuId);
                                        activeSkuSn = mSkuInfo.ScanSkuId;
                                    }
                                } else {
                                    // A plain code on an empty list sets plain-code mode.
                                    if (skuInfoList.isEmpty()) {//这里不检测是否批量装箱
                                        isSkuSN = false;
                                    } else if (isSkuSN && isPL) { //已经进入唯一码模式，再扫商品编码时限制
                                        showToast("唯一码与商品编码不能混装，请扫商品编码");
                                        skuEdit.setText("");
                                        subPackQtyText.setVisibility(View.GONE);
                                        subPackQtyText.setText("");
                                        return;
                                    }
                                }

                                // Three routes. A locked box with a known batch shows the
                                // destination batch view and adds the line. A batch-managed SKU in
                                // multi-batch or by-bin mode fetches its default batch first.
                                // Anything else adds the line directly.
                                if (StringUtil.isNotEmpty(lastSku) && !isMixed && StringUtil.isNotEmpty(getBatchId())) {
                                    mProductViewDst.setVisibility(View.VISIBLE);
                                    // 添加商品到装箱明细
                                    addSkuInfoOffBin();
                                    goQty();
                                } else if ((isAllowMultipleBatchByBin() || _WMSSetting.EnableProducedBatchByBin) && StringUtil.getBooleanValue(mSkuBinInfo, "IsEnableProductionBatch", false)) {
                                    // Without a bin id there is no default batch to look up, so
                                    // only the quantity step runs and no line is added.
                                    if (StringUtil.isNotEmpty(ibinId)) {
                                        CommonRequest.getDefaultPackItemsBatchInfo(ErpToPackByBinActivity.this, mPackType, ibinId, mSkuInfo.SkuId, new CommonRequest.OnDefaultPackItemsBatchListener() {
                                            @Override
                                            public void onBatchLoaded(int resultCode, DefaultPackBatchBean data) {
                                                // Result 0 with data fills the destination view and
                                                // mSkuInfo, then adds the line. Result 0 without
                                                // data opens the editor for manual entry. Any other
                                                // result clears the SKU field.
                                                if (resultCode == 0) {
                                                    if (data != null) {
                                                        mProductViewDst.initWithValue(data.batch_id, data.created, data.expiration_date, data.supplier_id, data.supplier_name);
                                                        mBatchPackQty = data.qty;
                                                        // scanQty restarts because the bin stock label now
                                                        // shows this batch's quantity.
                                                        scanQty = BigDecimal.ZERO;
                                                        binStockView.setText(DecimalUtil.getShowBigDecimal(mBatchPackQty));
                                                        if (mSkuInfo != null) {
                                                            mSkuInfo.BatchId = data.batch_id;
                                                            mSkuInfo.producedDate = data.created;
                                                            mSkuInfo.expirationDate = data.expiration_date;
                                                            mSkuInfo.SupplierId = data.supplier_id;
                                                            mSkuInfo.SupplierName = data.supplier_name;
                                                        }
                                                        addSkuInfoOffBin();
                                                        goQty();
                                                    } else {
                                                        mProductViewDst.init(true);//手动，支持修改
                                                    }
                                                } else {
                                                    setFocusAndSetText(skuEdit, null);
                                                }
                                            }
                                        });
                                    } else {
                                        goQty();
                                    }
                                } else {
                                    addSkuInfoOffBin();
                                    goQty();
                                }

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示冻结数量
     */
    private void showFreezeInfoIfNeed() {
        // Finds the current SKU's row in the bin items (case-insensitive, first match). It shows
        // that row's stock and, when freeze is on, its frozen quantity, showing the freeze row
        // only when it is above zero.
        if (mBinItems == null || curSkuInfo == null || StringUtil.isEmpty(curSkuInfo.SkuId)) {
            return;
        }
        for (int i = 0; i < mBinItems.size(); i++) {
            JSONObject item = mBinItems.getJSONObject(i);
            String skuId = StringUtil.getString(item, "sku_id");
            // 获取当前仓位这个商品的库存和冻结库存
            if (curSkuInfo.SkuId.equalsIgnoreCase(skuId)) {
                BigDecimal qty = StringUtil.getBigDecimal(item, "qty");
                mSkuBinQty = qty;
                binStockView.setText(String.valueOf(qty));
                if (_WMSSetting.IsOpenWmsPackFreeze) {
                    BigDecimal freeze_qty = StringUtil.getBigDecimal(item, "freeze_qty");
                    mFreezeQty = freeze_qty;
                    mTvFreezeQty.setText(String.valueOf(freeze_qty));
                    // A frozen quantity of zero keeps the freeze row hidden.
                    mLlFreezeQty.setVisibility(DecimalUtil.greaterThanZero(mFreezeQty) ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
    }

    /**
     * 批量装箱数量是否超过可操作数量（仓位库存-冻结库存）
     */
    private boolean isLimitPlFreezeQty() {
        // True when any entered SKU needs more than bin stock minus frozen stock for the given box
        // count. Only rows where both quantities are above zero are checked.
        if (!_WMSSetting.IsOpenWmsPackFreeze) {
            return false;
        }

        if (mBinItems == null) {
            return false;
        }

        // packCount   1箱 2箱
        // skuInfoList 1商品 10个  2商品 6个
        String packCountStr = packCountEdit.getText().toString();
        // A count that is not a positive integer is left to the caller's own check, so this
        // returns false.
        if (!StringUtil.isPositiveInteger(packCountStr)) {
            return false;
        }
        BigDecimal packCount = DecimalUtil.toBigDecimal(packCountStr);

        for (SkuInfo skuInfo : skuInfoList) {
            if (skuInfo == null) {
                continue;
            }
            for (int i = 0; i < mBinItems.size(); i++) {
                JSONObject item = mBinItems.getJSONObject(i);
                if (skuInfo.SkuId.equalsIgnoreCase(StringUtil.getString(item, "sku_id"))) {
                    BigDecimal qty = StringUtil.getBigDecimal(item, "qty");
                    BigDecimal freeze_qty = StringUtil.getBigDecimal(item, "freeze_qty");
                    // Example: 2 boxes × 10 per box = 20 needed; stock 25 minus freeze 8 leaves
                    // 17, so this returns true.
                    if (DecimalUtil.greaterThanZero(freeze_qty) && DecimalUtil.greaterThanZero(qty) && DecimalUtil.greaterThan(DecimalUtil.multiply(skuInfo.Qty, packCount), DecimalUtil.subtract(qty, freeze_qty))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 当前商品已录入的数量
     */
    private BigDecimal getCurrentSkuItemQty() {
        // Returns what is already entered for the current SKU: the batch-list quantity in batch
        // mode, the first matching line's count otherwise, and zero when nothing matches.
        if (curSkuInfo == null || StringUtil.isEmpty(curSkuInfo.SkuId)) {
            return BigDecimal.ZERO;
        }
        if (isPL) {
            for (SkuInfo item : skuInfoList) {
                if (item == null) {
                    continue;
                }
                if (curSkuInfo.SkuId.equalsIgnoreCase(item.SkuId)) {
                    return item.Qty;
                }
            }
        } else {
            for (ErpToPackItem item : mSkuItems) {
                if (item == null) {
                    continue;
                }
                if (curSkuInfo.SkuId.equalsIgnoreCase(item.skuId)) {
                    return item.skuCount;
                }
            }
        }

        return BigDecimal.ZERO;
    }

    /**
     * 添加商品
     */
    private void addSkuInfoOffBin() {
        // Puts a line for mSkuInfo at the top of mSkuItems. A matching line is swapped to index 0
        // (e.g. [A,B,C] with C gives [C,B,A]); with no match a new line is inserted at 0. Then the
        // SKU becomes the active one.
        ErpToPackItem item = getErpToPackItem(mSkuInfo);
        // Unique-code SKUs carry the formatted SKU field text as their code.
        if (mSkuInfo.isSkuSn()) {
            item.skuSn = Utility.formatSkuId(skuEdit);
        }
        boolean _continue = false;
        int i = 0;
        // Index of the matching line, later swapped to the front.
        int foundIndex = 0;
        for (; i < mSkuItems.size(); i++) {
            // Multi-batch mode walks the list from the end and matches only lines whose SKU, batch
            // id and produced date are all non-empty and equal, ignoring case.
            if (isAllowMultipleBatchByBinAndEnable()) {
                // 从列表末尾往前匹配同商品、同批次、同生产日期的明细
                if (item.skuId.equalsIgnoreCase(mSkuItems.get(mSkuItems.size() - i - 1).skuId) && StringUtil.isNotEmpty(item.batchId) && StringUtil.isNotEmpty(mSkuItems.get(mSkuItems.size() - i - 1).batchId) && item.batchId.equalsIgnoreCase(mSkuItems.get(mSkuItems.size() - i - 1).batchId) && StringUtil.isNotEmpty(item.producedDate) && StringUtil.isNotEmpty(mSkuItems.get(mSkuItems.size() - i - 1).producedDate) && item.producedDate.equalsIgnoreCase(mSkuItems.get(mSkuItems.size() - i - 1).producedDate)) {
                    foundIndex = mSkuItems.size() - i - 1;
                    _continue = true;
                    break;
                }
            } else {
                // Other modes match by SKU alone, ignoring case; foundIndex equals i when this
                // breaks.
                if (item.skuId.equalsIgnoreCase(mSkuItems.get(i).skuId)) {
                    _continue = true;
                    break;
                }
            }
            // Counts rows passed without a match; a match resets it only in multi-batch mode.
            foundIndex++;
        }
        if (_continue) {
            // The existing line keeps its quantity; only its place changes.
            Collections.swap(mSkuItems, foundIndex, 0);
        } else {
            mSkuItems.add(0, item);
        }
        skuAdapter.notifyDataSetChanged();

        // Sets the no-mix lock, the active SKU used for merging, and the current SKU used by the
        // freeze checks.
        lastSku = mSkuInfo.SkuId;
        activeSkuid = mSkuInfo.SkuId;
        curSkuInfo = mSkuInfo;
        showSkuInfo(mSkuInfo);
    }

    /**
     * Checks a scanned code and starts loading it. Empty input is reported, a unique code already
     * scanned is rejected, and codes that fail checkSkuId clear the field.
     */
    private void goodsIdEnter(final String scanSkuId) {
        String skuId = Utility.formatSkuId(skuEdit);
        // Decides from the formatted text alone whether the code is a unique code.
        boolean isSkuSn = CommonRequest.isSkuSN(Utility.formatSkuId(skuEdit), null);
        if (StringUtil.isEmpty(skuId)) {
            DialogJst.showError(mBaseActivity, "请先输入商品编码", 3);
        }
        // 判断唯一码是否已经扫描过
        else if (isSkuSn && skuSnList.contains(skuId)) {
            skuEdit.setText("");
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
            DialogJst.showError(mBaseActivity, "唯一码[" + skuId + "]已扫描", 3);
        } else if (!StringUtil.isEmpty(skuId)) {
            if (!checkSkuId(skuId)) {
                skuEdit.setText("");
                subPackQtyText.setVisibility(View.GONE);
                subPackQtyText.setText("");
            } else {
                // Clears the active SKU and unique code before the async load, so a failed load
                // leaves no stale values to merge into.
                activeSkuSn = null;
                activeSkuid = "";
                // The raw argument is passed as the lookup input, and the formatted field text as
                // the scanned code.
                loadSkuInfo(scanSkuId, skuId);
            }
        }
    }

    /**
     * After a SKU is accepted: in each-scan mode, or for a unique code, the quantity is fixed at 1
     * and processed at once. Otherwise focus moves to the quantity field. Either way the sub-pack
     * label is set from SubPackQty.
     */
    private void goQty() {
        Utility.formatSkuId(skuEdit);
        if (isByEach || mSkuInfo.isSkuSn()) {
            qtyEdit.setText("1");

            // A SubPackQty above zero (with ProducedBatchSkuPack on) shows "X n". The SKU field
            // then shows the resolved SkuId, because the scan may have been a pack barcode.
            int subPackQty = StringUtil.getIntValue(mSkuBinInfo, "SubPackQty", 0);

            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQty > 0) {
                skuEdit.setText(mSkuBinInfo.getString("SkuId"));
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + subPackQty);
            } else {
                subPackQtyText.setVisibility(View.GONE);
                subPackQtyText.setText("");
            }
            goodsQtyEnter();
        } else {
            // Manual quantity entry: the keyboard hides on the SKU field and focus moves to the
            // empty quantity field.
            qtyEdit.setText("");
            hideInputSoft(skuEdit);
            setFocus(skuEdit, false);
            setFocus(qtyEdit, true);

            int subPackQty = StringUtil.getIntValue(mSkuBinInfo, "SubPackQty", 0);

            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQty > 0) {
                skuEdit.setText(mSkuBinInfo.getString("SkuId"));
                subPackQtyText.setVisibility(View.VISIBLE);
                subPackQtyText.setText("X " + subPackQty);
            } else {
                subPackQtyText.setVisibility(View.GONE);
                subPackQtyText.setText("");
            }
        }
    }

    /**
     * Each product view gets the first chance to handle a batch-list result. Then the request code
     * picks the follow-up: 100 settings, 105/106 picked SKU, 107 bin query, 108 plain SKU.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens return no data and are ignored.
        if (data == null) {
            return;
        }

        // 处理批次选择返回
        if (mProductView.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == 100) { //装箱设置返回
            // Stores the current each-mode setting before the flags are reloaded.
            AppConfig.setMapVal("is_to_pack_by_each_bin", isByEach);
            isAffirmBox = JustSP.get().getBoolean("isAffirmBox", false);
            isAutoPrintBoxMark = JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false);
            isPL = JustSP.get().getBoolean("isPL", false);
            isQC = JustSP.get().getBoolean("isQC", false);
            isPrint = JustSP.get().getBoolean("isPrint", false);
            // Same mixing rule as in initValue.
            isMixed = JustSP.get().getBoolean("isMixed", false) && (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin());
            isBluePrint = JustSP.get().getBoolean("USE_BLUETOOTH_PRINT", false);
            isOutside = JustSP.get().getBoolean("isOutside", false);
            isNegative = JustSP.get().getBoolean("isNegative", false);
            isSameSupplier = JustSP.get().getBoolean("key_to_pack_same_supplier", false);
            showSettingInfo();
            // A settings change can switch the mode, so everything entered so far is dropped.
            resetPage();

        } else if (requestCode == 105) {
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                // A SKU picked from a list counts as the code choice, so loadSkuInfo will not open
                // the multi-code picker again.
                isChooseSkuCode = true;
                skuEdit.setText(skuId);
                goodsIdEnter(skuId);
            }

        } else if (requestCode == 106) {
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                isChooseSkuCode = true;
                skuEdit.setText(skuId);
                goodsIdEnter(skuId);
            }

        } else if (requestCode == REQUEST_QUERY_CODE) {// 商品返回
            // The bin query returns "skuId" (note the case) and goes through the same enter
            // handling as the keyboard.
            String skuid = data.getStringExtra("skuId");
            skuEdit.setText(skuid);

            qtyEdit.setText("");

            setFocus(skuEdit);

            handleSkuInput();

        } else if (requestCode == 108) {
            // Request 108 feeds the returned sku_id straight into goodsIdEnter.
            String skuId = data.getStringExtra("sku_id");
            skuEdit.setText(skuId);
            goodsIdEnter(skuId);

        }

    }

    private void doProductPlEnter() {
        // 锁定批次，焦点到箱数
        mProductView.setEnabled(false);
        // Focus moves to the box count so batch mode can finish.
        setFocus(packCountEdit, true);
    }

    /**
     * 箱子输入后回车
     */
    private void packEnter() {
        // Accepts the box field. An empty field asks the server for a new box id; a typed id is
        // checked, unless outside box ids are in use. Each path clears the no-mix lock first.
        lastSku = "";
        final String packId = packEdit.getText().toString().trim();
        if (StringUtil.isEmpty(packId)) {
            // NewPack takes no parameters except the pack type in the URL.
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx?pack_type=" + getSubmitPackType(), "NewPack", null, this, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    Bundle responseData = msg.getData();
                    boolean isSuccess = responseData.getBoolean("IsSuccess");
                    if (!isSuccess) {
                        String content = responseData.getString("errorMsg");
                        DialogJst.showError(mBaseActivity, content, 3);
                    } else {
                        // packId is empty here, so this keeps the field empty and the check below
                        // takes the returned value as the new box id.
                        packEdit.setText(packId);
                        isHaveBatch = false;
                        String returnValue = responseData.getString("returnValue");
                        if (!StringUtil.isEmpty(returnValue)) {
                            if (returnValue.startsWith("E")) {
                                DialogJst.showError(mBaseActivity, returnValue, 3);
                            } else {
                                if (StringUtil.isEmpty(packEdit.getText().toString().trim())) {
                                    activePackId = returnValue;
                                    packEdit.setText(returnValue);
                                } else {
                                    activePackId = packEdit.getText().toString().trim();
                                    packQty = BigDecimal.ZERO;
                                    // For a box id already in the field, the reply is read as an
                                    // array of items, and their qty values add up to packQty.
                                    JSONArray array = JSONObject.parseArray(returnValue);
                                    for (JSONObject object : array.toJavaList(JSONObject.class)) {
                                        packQty = DecimalUtil.add(packQty, object.getBigDecimal("qty"));
                                    }
                                    packStockView.setText(String.valueOf(packQty));
                                }
                                // 拿回焦点
                                ErpToPackByBinActivity.this.setFocus(packEdit, false);
                                ErpToPackByBinActivity.this.setFocus(skuEdit, true);
                            }
                        }
                    }
                    return false;
                }
            }));
        } else {
            // An id that formatPackId rejects clears the field and stops with a toast.
            String checkPackIdStr = formatPackId(packId);
            if (StringUtil.isEmpty(checkPackIdStr)) {
                showToast("箱号扫描错误");
                setFocusAndSetTextNoDelay(packEdit, "");
                return;
            }
            // Outside box ids are accepted unverified, and focus moves to the SKU field.
            if (isOutside) {
                // 使用外部箱号时不校验箱号，直接录入商品
                activePackId = packEdit.getText().toString().trim();
                // 拿回焦点
                ErpToPackByBinActivity.this.setFocus(packEdit, false);
                ErpToPackByBinActivity.this.setFocus(skuEdit, true);
                return;
            }
            // The check request sends the formatted id, the pack type and whether the id is a
            // system one.
            ErpToPackRequestModel model = new ErpToPackRequestModel();
            model.pack_id = checkPackIdStr;
            model.pack_type = mPackType;
            //isSysPackId 表示是否为系统箱号
            model.isSysPackId = !isOutside;
            List<Object> param = new ArrayList<>();
            param.add(JSONObject.toJSONString(model));
            // packEnterCheck fills the box state and focus from the reply.
            packEnterCheck(param);
        }
    }

    // region Other Code

    /**
     * 箱子检查，检查通过本地赋值商品信息
     *
     * @param param 请求参数
     */
    private void packEnterCheck(List<Object> param) {
        // Loads an existing box. It sets activePackId and packQty, locks the box to its first SKU,
        // adopts its batch into the source view and, unless in affirm mode, replaces the detail
        // list with the box contents.
        JustRequestUtil.post(this, "/app/wms/ToPack/ToPack.aspx", "CheckPackJson", param, new RequestCallBack<ErpToPackCheckPackResponseModel>() {
            @Override
            public void onSuccess(ErpToPackCheckPackResponseModel data, String skus) {
                // An empty field takes the server's box id. Otherwise packQty becomes the sum of
                // the returned items, e.g. items of 3 and 4 give 7.
                if (StringUtil.isEmpty(packEdit.getText().toString().trim())) {
                    activePackId = data.getPack_id();
                    packEdit.setText(activePackId);
                } else {
                    activePackId = packEdit.getText().toString().trim();
                    packQty = BigDecimal.ZERO;
                    int len = data.getItems().size();
                    for (int i = 0; i < len; i++) {
                        packQty = DecimalUtil.add(packQty, data.getItems().get(i).getQty());
                    }
                    packStockView.setText(DecimalUtil.getShowBigDecimal(packQty));
                }
                // The box is locked to its first item's SKU, which drives the no-mix check.
                if (data.getItems() != null && data.getItems().size() > 0) {
                    lastSku = data.getItems().get(0).getSku_id();
                }
                // When the first item has a batch, the box counts as batched. Outside ids never
                // do, and the batch is copied into the source view only in the single-batch,
                // not-by-bin mode.
                if (!data.getItems().isEmpty() && StringUtil.isNotEmpty(data.getItems().get(0).getPb_id())) {
                    ErpToPackCheckPackResponseModel.ItemsBean item = data.getItems().get(0);
                    if (isOutside) {
                        isHaveBatch = false;
                    } else {
                        // 开启了批次管理的，非默认仓！
                        if (!isProducedBatchByDefaultPackOrAllowMultiple() && !_WMSSetting.EnableProducedBatchByBin && StringUtil.isNotEmpty(item.getPb_id())) {
                            mProductView.initWithValue(item.getPb_id(), StringUtil.getBatchDate(item.getPb_date()), StringUtil.getBatchDate(item.getExpiration_date()), data.getSupplier_id(), "");
                        }
                        isHaveBatch = true;
                        // The source batch is locked so later scans into this box keep its batch.
                        mProductView.setEnabled(false);
                    }
                }
                // 拿回焦点
                ErpToPackByBinActivity.this.setFocus(packEdit, false);
                ErpToPackByBinActivity.this.setFocus(skuEdit, true);

                // 确认装箱功能
                if (isAffirmBox) {
                    // Affirm mode keeps the local list it is building and does not load the box
                    // contents.
                    return;
                }

                // The list is replaced by the box's current items, so it shows what is already
                // inside.
                if (data.getItems() != null && data.getItems().size() != 0) {
                    mSkuItems.clear();
                    for (ErpToPackCheckPackResponseModel.ItemsBean item : data.getItems()) {
                        final ErpToPackItem bean = new ErpToPackItem();
                        bean.skuId = item.getSku_id();
                        // The short name is preferred, with the full name as fallback.
                        bean.skuName = TextUtils.isEmpty(item.getShort_name()) ? StringUtil.getDefaultString(item.getName(), "") : item.getShort_name();
                        bean.skuColor = item.getProperties_value();
                        bean.skuCount = item.getQty();//返回的是数字
                        bean.skuStyle = item.getI_id();
                        bean.skuStandardNum = DecimalUtil.getShowBigDecimal(item.getPack_qty());

                        // Batch fields are filled only when produced batches are enabled.
                        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                            bean.batchId = item.getPb_id();
                            bean.producedDate = StringUtil.getBatchDate(item.getPb_date());
                            bean.expirationDate = StringUtil.getBatchDate(item.getExpiration_date());
                        }
                        // Pictures load asynchronously and refresh the list per item as they
                        // arrive.
                        CommonRequest.getSkuImg(mBaseActivity.getApplication(), item.getSku_id(), "", new CommonRequest.OnSkuLoadListener() {
                            @Override
                            public void onSkuLoaded(AjaxInfo info) {
                                if (info.IsSuccess) {
                                    SkuInfo sku = (SkuInfo) info.Obj;
                                    String graph = sku.pic;
                                    if (!StringUtil.isEmpty(graph)) {
                                        bean.skuPicture = graph;
                                        skuAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                        mSkuItems.add(bean);
                    }
                    skuAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // With outside ids a failed check still accepts the typed id and moves on to SKU
                // entry.
                if (isOutside) {
                    // 使用外部箱号时不校验箱号，直接录入商品
                    activePackId = packEdit.getText().toString().trim();
                    // 拿回焦点
                    ErpToPackByBinActivity.this.setFocus(packEdit, false);
                    ErpToPackByBinActivity.this.setFocus(skuEdit, true);
                } else {
                    DialogJst.showError(ErpToPackByBinActivity.this, errorMsg, 3);

                }
            }
        });
    }

    /**
     * Same value as isAllowMultipleBatchByBin.
     */
    private boolean isProducedBatchByDefaultPackOrAllowMultiple() {
        return isAllowMultipleBatchByBin();
    }

    /**
     * 批量装箱时，将已经录入的商品数量累加
     *
     * @param skuInfo 录入的商品
     */
    private void addSkuToList(SkuInfo skuInfo) {
        // The first entry after a finished batch clears the old batch list first.
        if (needClearPiliangData) {
            resetPlLayout();
            needClearPiliangData = false;
        }
        //新增通过编码进行区别
        boolean hasAdd = true;
        // Matching by SkuId here is case-sensitive. The loop does not stop, so every equal entry
        // takes the quantity and the scanned code.
        for (int i = 0; i < skuInfoList.size(); i++) {
            SkuInfo exitSkuInfo = skuInfoList.get(i);
            if (exitSkuInfo.SkuId.equals(skuInfo.SkuId)) {
                exitSkuInfo.Qty = DecimalUtil.add(exitSkuInfo.Qty, skuInfo.Qty);
                exitSkuInfo.skuSnsList.add(skuInfo.ScanSkuId);
                hasAdd = false;
            }
        }
        // A SKU not seen before is added as it is; that SkuInfo object then stays in the list.
        if (hasAdd) {
            skuInfoList.add(skuInfo);
        }

    }

    /**
     * 更新已录入商品面板
     */
    private void updateScanitemInfo() {
        // Rebuilds the batch summary: one inflated row per SKU with its image, id, properties and
        // quantity, while total sums the quantities.
        listLayout.removeAllViews();
        total = BigDecimal.ZERO;
        for (int i = 0; i < skuInfoList.size(); i++) {
            final SkuInfo item = skuInfoList.get(i);
            View addView = getLayoutInflater().inflate(R.layout.layout_erp_incount_item, null);
            TextView skuIdText = (TextView) addView.findViewById(R.id.menu_item_sku);
            TextView infoText = (TextView) addView.findViewById(R.id.menu_item_info);
            TextView countText = (TextView) addView.findViewById(R.id.menu_item_num);
            ImageView img = (ImageView) addView.findViewById(R.id.sku_item_img);
            gotoShowImgAct(item.SkuId, img, false);
            skuIdText.setText(item.SkuId);
            infoText.setText(item.PropertiesValue);
            countText.setText(DecimalUtil.getShowBigDecimal(item.Qty));
            total = DecimalUtil.add(total, item.Qty);
            listLayout.addView(addView);
        }
        // Example: entries of 10 and 6 make the header show 16.
        String strTotal = "入库清单（" + (DecimalUtil.getShowBigDecimal(total)) + "）";
        totalTxt.setText(strTotal);
    }

    /**
     * Empties the batch list and its summary views, and clears the box count and the result text.
     */
    private void resetPlLayout() {
        skuInfoList.clear();
        curSkuInfo = null;
        listLayout.removeAllViews();
        String strTotal = "入库清单（" + 0 + "）";
        totalTxt.setText(strTotal);
        packCountEdit.setText("");
        piliangResultText.setText("");
    }

    /**
     * Same logic as the SKU branch of enterListener, used after the bin query returns a SKU.
     */
    private void handleSkuInput() {
        if (isPL && skuEdit.getText().toString().equals("")) {
            if (skuIdText.getText().equals("")) {
                showToast("请先商品装箱，才能输入箱数");
            } else {
                if (isSkuSN) { //开启唯一码时，只装1箱
                    packCountEdit.setText("1");
                }
                setFocus(packCountEdit);
            }
        } else {
            goodsIdEnter(skuEdit.getText().toString().trim());
        }
    }

    /**
     * 获得当前日期
     *
     * @return yyyy-MM-dd 格式的日期
     */
    private String getNowTime() {
        // Today's date as yyyy-MM-dd in the device's time zone, used as a default produced date.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd");
        return !StringUtil.isEmpty(simpl.format(date)) ? simpl.format(date) : "";
    }

    /**
     * 显示设置
     */
    private void showSettingInfo() {
        // Builds the "current settings" label. Every enabled flag adds ",name", and the first
        // comma is removed: affirm plus batch show "当前:确认装箱,批量装箱". It also sets isForbidRoll.
        StringBuffer settingInfoSbBuffer = new StringBuffer();
        settingInfoSbBuffer.append("当前:");
        StringBuilder settingInfoSb = new StringBuilder();
        if (isAffirmBox) {
            settingInfoSb.append(",").append("确认装箱");
            isForbidRoll = false;
        } else {
            isForbidRoll = true;
        }
        if (isAutoPrintBoxMark) {
            settingInfoSb.append(",").append("自动打印装箱");
        }
        if (isPL) {
            settingInfoSb.append(",").append("批量装箱");
        }
        if (isQC) {
            settingInfoSb.append(",").append("录入质检员");
        }
        if (isPrint) {
            settingInfoSb.append(",").append("打印装箱清单");
        }
        if (isMixed) {
            settingInfoSb.append(",").append("混装");
        }
        if (isOutside) {
            settingInfoSb.append(",").append("使用系统外部箱号");
        }
        if (isBluePrint) {
            settingInfoSb.append(",").append("蓝牙打印");
        }
        if (isNegative) {
            settingInfoSb.append(",").append("调整，数量允许负数");
        }
        if (isSameSupplier) {
            settingInfoSb.append(",").append("同供应商装箱");
        }
        String showSettingInfo = settingInfoSb.toString();
        if (StringUtil.isNotEmpty(showSettingInfo)) {
            // With no flag on, the label stays "当前:".
            settingInfoSbBuffer.append(showSettingInfo.substring(1));
        }
        settingTxt.setText(settingInfoSbBuffer);
    }

    /**
     * 装箱清单打印
     *
     * @param pack_id 箱号
     */
    private void printItemInfo(final String pack_id) {
        // An empty or negative box has nothing to list.
        if (DecimalUtil.smallerAndEqualZero(packQty)) {
            return;
        }
        JSONArray array = new JSONArray();
        // The box id is sent as a JSON array string inside packIds.
        array.add(pack_id);

        PrintBinListModel model = new PrintBinListModel();
        model.packIds = array.toString();
        String jsonString = JSON.toJSONString(model);
        // onPrintItemInfo receives the print result.
        mPresenter.printItemInfo(mBaseActivity, jsonString);
    }

    /**
     * Loads SKU data for off-shelving. A code with several SKUs may open a picker (request 106).
     * Otherwise the no-mix and same-supplier rules are applied before the bin check.
     */
    private void loadSkuInfo(String input, final String scanSkuId) {
        CommonRequest.getSkuInfo(this, Scan.OffShelve, input, scanSkuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    SkuInfo sku = (SkuInfo) ajaxInfo.Obj;
                    // The picker opens only when more than one code matches, the operator has not
                    // chosen yet, and OneToMoreSkuPick is on. The code list is handed over through
                    // temporary storage.
                    if (sku.skuCodeItems != null && sku.skuCodeItems.size() > 1 && !isChooseSkuCode && _WMSSetting.OneToMoreSkuPick) {
                        Intent intent = new Intent();
                        intent.setClass(ErpToPackByBinActivity.this, ErpSkuListActivity.class);
                        Bundle data = new Bundle();
                        data.putString("skuCodeItems", "1");
                        intent.putExtras(data);
                        JustSP.get().saveTempData(sku.skuCodeItems.toJSONString());
                        startActivityForResult(intent, 106);
                        setFocusAndSetTextNoDelay(skuEdit, "");
                    } else {
                        skuEdit.setText(sku.SkuId);
                        // The field already shows the resolved SkuId; a SKU other than the locked
                        // one is refused when mixing is off.
                        if (!isMixed && !StringUtil.isEmpty(lastSku) && !sku.SkuId.equalsIgnoreCase(lastSku)) {
                            DialogJst.showError(mBaseActivity, "不允许混装", 2);
                            setFocusAndSetTextNoDelay(skuEdit, "");
                        } else if (isSameSupplier && curSkuInfo != null && sku.SupplierId != curSkuInfo.SupplierId) {
                            // With same-supplier packing on, a SKU from another supplier than the
                            // current one is refused.
                            DialogJst.showError(mBaseActivity, "不同供应商不允许混装", 2);
                            skuEdit.setText("");
                        } else {
                            // The SKU is accepted: the choice flag clears, and it becomes both
                            // mSkuInfo and curSkuInfo before the bin check.
                            isChooseSkuCode = false;
                            mSkuInfo = sku;
                            activeSkuid = mSkuInfo.SkuId;
                            // 当前sku
                            curSkuInfo = sku;

                            // goodsIdEnterByBin continues with the bin check.
                            goodsIdEnterByBin(mSkuInfo, scanSkuId);
                        }
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

    /**
     * Builds the batch pack payload: the source bin, the box count text as packQty, and each SKU
     * with its quantity and scanned codes. Batch fields come from the first SKU only.
     */
    private String getJson() {
        JSONObject paramterObject = new JSONObject();
        paramterObject.put("fromPackId", ibinId);
        // packQty here is the number of boxes as typed, not an item quantity.
        paramterObject.put("packQty", packCountEdit.getText().toString());
        //sku集合处理
        JSONArray skulist = new JSONArray();
        JSONObject sku;
        SkuInfo item;
        for (int i = 0; i < skuInfoList.size(); i++) {
            item = skuInfoList.get(i);
            sku = new JSONObject();
            sku.put("skuId", item.SkuId);
            sku.put("qty", item.Qty);
            // skuSns holds every code scanned for that SKU, including plain barcodes.
            JSONArray skuSnArr = new JSONArray();
            skuSnArr.addAll(item.skuSnsList);
            sku.put("skuSns", skuSnArr);
            skulist.add(sku);
        }
        paramterObject.put("skuList", skulist);
        // 批次ID 生产日期
        if (!skuInfoList.isEmpty() && StringUtil.isNotEmpty(skuInfoList.get(0).BatchId)) {
            // Produced and expiration dates are sent only when non-empty.
            paramterObject.put("batchId", skuInfoList.get(0).BatchId);
            if (StringUtil.isNotEmpty(skuInfoList.get(0).producedDate)) {
                paramterObject.put("producedDate", skuInfoList.get(0).producedDate);
            }
            if (StringUtil.isNotEmpty(skuInfoList.get(0).expirationDate)) {
                paramterObject.put("expirationDate", skuInfoList.get(0).expirationDate);
            }
        }
        // 供应商ID
        paramterObject.put("supplierId", getSupplierId());
        // The batch payload has no isSysPackId field, unlike the single-mode payloads.
        paramterObject.put("qcId", isQC ? _QcId : 0);
        return paramterObject.toJSONString();
    }

    /**
     * The bin's own pack type wins once a bin has set it; before that the intent's pack type is
     * used.
     */
    private String getSubmitPackType() {
        return StringUtil.isEmpty(isToPackByBinPackType) ? mPackType : isToPackByBinPackType;
    }

    // endregion

    // =======================服务层=============================

    @Override
    public void onSubmitAffirmBin(ArrayList<String> mLocalPrintCmds) {
        // 确认装箱
        packInStockView.setText(DecimalUtil.getShowBigDecimal(scanQty));
        // After confirmation, auto-print mode prints the box mark and, when set, the packing list
        // for activePackId. Then the page resets.
        setEndInfo("操作成功");
        if (isAutoPrintBoxMark) {
            mPresenter.printBin(ErpToPackByBinActivity.this, isBluePrint, activePackId);
            // 打印装箱清单
            if (isPrint) {
                printItemInfo(activePackId);
            }
        }
        resetPage();
    }

    /**
     * The inspector's name replaces the scanned code, and focus moves to the bin field.
     */
    @Override
    public void onCheckQc(JSONObject json) {
        _QcId = StringUtil.getLongValue(json, "u_id", 0);
        qcEdit.setText(StringUtil.getString(json, "name", ""));
        setFocus(binEdit);
    }

    /**
     * Handles the bin check. It shows the bin total, stores the bin id and item rows, moves focus
     * to the box (or to the SKU in batch mode) and derives the pack type from the bin's wh_id.
     */
    @Override
    public void onCheckBin(String returnValue) {

        // An empty reply does nothing; a reply starting with "E" is an error message.
        if (!StringUtil.isEmpty(returnValue)) {
            if (returnValue.startsWith("E")) {
                DialogJst.showError(mBaseActivity, returnValue, 3);
            } else {
                JSONObject binInfo = JSONObject.parseObject(returnValue);
                binStockView.setText(StringUtil.getString(binInfo, "bin_total_qty", "0"));
                ibinId = binInfo.getString("bin_id");
                // If reading the items array throws, mBinItems keeps its earlier value and the
                // freeze checks use that.
                try {
                    JSONArray localBinItems = binInfo.getJSONArray("items");
                    mBinItems = localBinItems;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                // Batch mode has no box field, so the SKU field takes focus.
                if (isPL) {
                    setFocus(skuEdit, true);
                } else {
                    setFocus(packEdit, true);
                }
                // 根据仓位的 wh_id 确定装箱类型
                isToPackByBinPackType = WhIdTypeUtil.whIdToType(binInfo.getString("wh_id"));
            }
        }
    }

    @Override
    public void onBatchToPack(ArrayList<String> mLocalPrintCmds, BigDecimal lastQty) {
        // 批量装箱 完成调用
        scanQty = DecimalUtil.add(scanQty, lastQty);
        // The boxes just packed add to the session total, and needClearPiliangData makes the next
        // entry start a fresh list.
        packInStockView.setText(String.valueOf(scanQty));
        showToast("装箱成功");
        needClearPiliangData = true;
        resetPage();
    }


    @Override
    public void showError(Object messageObj, int raw) {

    }

    /**
     * 记录商品所在的仓位（多个仓位时取第一个）
     *
     * @param data 商品仓位信息
     */
    @Override
    public void onLoadSkuBins(JSONObject data) {
        // Keeps the first bin for each SKU: "A-01,B-02" is stored as "A-01". The single form keys
        // by mSkuInfo, the map form by each entry's key.
        if (data != null) {
            if (data.containsKey("bins")) {
                String binStr = data.getString("bins");
                if (!StringUtil.isEmpty(binStr)) {
                    if (binStr.contains(",")) {
                        binStr = binStr.substring(0, binStr.indexOf(","));
                    }
                    bins.put(mSkuInfo.SkuId, binStr);
                }
            } else if (data.containsKey("skuItems")) {
                JSONObject skuItems = data.getJSONObject("skuItems");
                for (Map.Entry<String, Object> item : skuItems.entrySet()) {
                    JSONObject skuInfo = (JSONObject) item.getValue();
                    String binStr = skuInfo.getString("bins");
                    if (!StringUtil.isEmpty(binStr)) {
                        if (binStr.contains(",")) {
                            binStr = binStr.substring(0, binStr.indexOf(","));
                        }
                        bins.put(item.getKey(), binStr);
                    }
                }
            }
        }
    }

    /**
     * Prints the box mark. Over Bluetooth, print type "2" uses the local commands and others the
     * server's printCode. Network printing groups tasks by printer IP, and the page resets unless
     * the packing list is also to be printed.
     */
    @Override
    public void onPrintBin(PrintUtil mPrintUtil, ArrayList<String> mLocalPrintCmds) {
        // Stops only when both inputs are null; each branch below reads just one of them.
        if (mPrintUtil == null && mLocalPrintCmds == null) {
            return;
        }
        if (isBluePrint) {
            String printType = JustSP.get().getPrintType();
            if (TextUtils.equals("2", printType)) {
                print(mLocalPrintCmds);
            } else {
                String cms = ((JSONObject) mPrintUtil.ReAjaxObj).getString("printCode");
                ServicesBlueThPrint.startPrint(mBaseActivity, cms);
            }
        } else {
            TaskPrint mTaskPrint = mPrintUtil.GetTaskPrint();
            if (mTaskPrint == null) {
                DialogJst.showError(mBaseActivity, "箱[" + activePackId + "]未找到打印机!", 3);
                return;
            }
            List<TaskPrint> printList = mPrintUtil.GetTaskPrintList(mTaskPrint, 1, 1);
            Map<String, TaskPrint> maps = new HashMap<String, TaskPrint>();
            // Each IP gets one job; later tasks for the same IP append their print code to that
            // job's dataList.
            for (TaskPrint print : printList) {
                String key = print.ip;
                TaskPrint printOne = new TaskPrint();
                if (maps.containsKey(key)) {
                    printOne = maps.get(key);
                    if (printOne != null) {
                        printOne.dataList.add(print.printCode);
                    }
                } else {
                    printOne.ip = print.ip;
                    printOne.port = print.port;
                    printOne.printCode = "";
                    printOne.dataList.add(print.printCode);
                    maps.put(key, printOne);
                }
            }
            for (String key : maps.keySet()) {
                TaskPrint print = maps.get(key);
                if (print != null) {
                    ServicesPrint.startPrint(mBaseContext, print);
                }
            }
            playEnd();
            showToast("箱[" + activePackId + "]已发送打印!");
            // When the packing list is also printed, onPrintItemInfo does the reset instead.
            if (!isPrint) {
                resetPage();
            }
        }
    }

    /**
     * Sends the packing list with the same per-IP grouping (arguments 1 and 5 to
     * GetTaskPrintList), then resets. Without a printer it reports an error and keeps the page.
     */
    @Override
    public void onPrintItemInfo(PrintUtil mPrintUtil) {
        if (mPrintUtil == null) {
            return;
        }

        TaskPrint mTaskPrint = mPrintUtil.GetTaskPrint();
        if (mTaskPrint != null) {
            List<TaskPrint> printList = mPrintUtil.GetTaskPrintList(mTaskPrint, 1, 5);
            Map<String, TaskPrint> maps = new HashMap<String, TaskPrint>();
            for (TaskPrint print : printList) {
                String key = print.ip;
                TaskPrint printOne = new TaskPrint();
                if (maps.containsKey(key)) {
                    printOne = maps.get(key);
                    if (printOne != null) {
                        printOne.dataList.add(print.printCode);
                    }
                } else {
                    printOne.ip = print.ip;
                    printOne.port = print.port;
                    printOne.printCode = "";
                    printOne.dataList.add(print.printCode);
                    maps.put(key, printOne);
                }
            }
            for (String key : maps.keySet()) {
                TaskPrint print = maps.get(key);
                if (print != null) {
                    ServicesPrint.startPrint(mBaseContext, print);
                }
            }
            showToast("已发送装箱清单打印!");
            resetPage();
        } else {
            DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
        }
    }

    /**
     * True for batch-managed SKUs in multi-batch mode when either the pack type is "Pack"
     * (ignoring case) with simplified packing on, or batches are matched by bin. && binds tighter
     * than ||.
     */
    private boolean isAllowMultipleBatchByBinAndEnable() {
        return isAllowMultipleBatchByBin() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch
                && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack || _WMSSetting.EnableProducedBatchByBin);
    }

    @Override
    public void onToPack(boolean isSuccess, String msg, JSONObject data) {
        // On failure the quantity and SKU fields clear, and focus returns to the SKU field.
        if (!isSuccess) {
            DialogJst.showError(ErpToPackByBinActivity.this, msg, 3);
            qtyEdit.setText("");
            skuEdit.setText("");
            setFocus(skuEdit);
        } else {
            // On success the same factored quantity is added to the box total, the session total
            // and the first line with the active SKU.
            sub_qty = BigDecimal.ZERO;
            BigDecimal subPackQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                subPackQty = DecimalUtil.multiply(subPackQty, subPackQtyText.getText().toString().replace("X ", ""));
            }
            packQty = DecimalUtil.add(packQty, subPackQty);
            scanQty = DecimalUtil.add(scanQty, subPackQty);
            packStockView.setText(DecimalUtil.getShowBigDecimal(packQty));
            packInStockView.setText(DecimalUtil.getShowBigDecimal(scanQty));
            // Only the first matching line takes the quantity; lines for the same SKU with other
            // batches stay unchanged.
            for (ErpToPackItem item : mSkuItems) {
                if (activeSkuid.equals(item.skuId)) {
                    item.skuCount = DecimalUtil.add(item.skuCount, subPackQty);
                    skuAdapter.notifyDataSetChanged();
                    break;
                }
            }
            setEndInfo("操作成功");
            qtyEdit.setText("");
            skuEdit.setText("");

            //清空目标批次信息
            mProductViewDst.init(false);

            // The source batch is cleared only for manual-quantity plain codes and only while the
            // session total is not positive; otherwise it stays for the next scan.
            if (!isByEach && !isSkuSN && !DecimalUtil.greaterThanZero(scanQty)) {
                mProductView.init(false);
            }
            isChooseBatch = false;

            setFocus(skuEdit);

            subPackQtyText.setText("");
            subPackQtyText.setVisibility(View.GONE);
        }
    }

    /**
     * Batch values come from the destination view while it is visible, and from the source view
     * otherwise; the three getters below follow the same rule.
     */
    private String getBatchId() {
        return (mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst : mProductView).getBatchId();
    }

    private String getProducedDate() {
        return (mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst : mProductView).getProducedDate();
    }

    private String getExpirationDate() {
        return (mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst : mProductView).getExpirationDate();
    }

    private int getSupplierId() {
        return (mProductViewDst.getVisibility() == View.VISIBLE ? mProductViewDst : mProductView).getSupplierId();
    }

    @Override
    public ErpBaseActivity getActivity() {
        return this;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * Tag used by the each-scan mode handling.
     */
    @Override
    public String getEachTag() {
        return "IN_BOX_EACH";
    }

    @Override
    public void onCheckSupplierCode(JSONObject json) {

    }

    @Override
    public void onGetDefaultPackItem(ArrayList<BatchIdListModel> printCmds, BatchIdInfoModel mBatchModel) {

    }

}
