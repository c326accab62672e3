/*
 * Runs the supplier packing screen: the user scans an optional QC operator, a bin, a box, then
 * SKUs and quantities, and the activity turns them into per-box lines (mScanItems) and display
 * rows (mSkuItems) that the presenter saves. Flags read from JustSP choose the flow.
 * SKU_TOTAL_SKU_QTY, SKU_TOTAL_PACK_QTY and SKU_QTY_PACK_QTY decide how a quantity is split into
 * boxes. ONE_PACK, PACK_SEND, CHOOSE_PLUS_ORDER and CHOOSE_PURCHASE add single-box,
 * send-existing-box, purchase-order and purchaser steps. Server replies come back through the
 * ErpSupplierPackView callbacks (onCheckBin, onCheckPo, onGetDefaultPackItem, onSavePackInfo and
 * others), which write the same shared fields the input handlers read. resetPage returns that
 * state to its starting values after a save or a reset.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpToPackSkuAdapter;
import com.tortarel.JustErp.app.wms.customview.ProductView;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.purchase.ui.PurchaseGoodsActivity;
import com.tortarel.JustErp.app.wms.erp.topack.presenter.ErpSupplierPackPresenter;
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ErpToPackItem;
import com.tortarel.JustErp.app.wms.model.ToPack.SupplierPackInfo;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ScrollView;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.customview.OnBatchChangeListener;
import com.tortarel.JustErp.app.wms.customview.OnExpirationDateChangeListener;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.view.SVSwipeMenuListView;
import com.tortarel.JustErp.common.util.DateUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import android.view.ViewGroup;
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel;
import com.tortarel.JustErp.lib.logic.model.TaskPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import java.util.HashMap;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.app.wms.model.ErpToPackRequestModel;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.nestia.biometriclib.BiometricSPUtils;
import android.widget.ImageView;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.model.ErpToPackCheckPackResponseModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import java.text.SimpleDateFormat;
import java.util.Date;
import net.jaltador.small.Small;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.JustErp.app.wms.erp.topack.model.BoxMarkPrint;
import com.tortarel.JustErp.app.wms.model.PrintBinListModel;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import android.app.Activity;

/**
 * Implements ErpSupplierPackView so that ErpSupplierPackPresenter can hand back its server results
 * through the on* callbacks below. Every callback runs against the same mutable fields that the
 * scan handlers fill, so the order of scans and replies decides what gets packed.
 */
public class ErpSupplierPackActivity extends ErpBaseActivity implements ErpSupplierPackView {

    private View resetBtn;
    private View toPackBinRegion;
    private ScanEditText packEdit; //条码输入框
    private EditText binEdit; //库位输入框
    private EditText skuEdit; //商品条码SKU编辑框
    private EditText qcEdit; //质检员编号输入框
    private EditText mEtGys;
    private EditText gysEdit;

    private RelativeLayout packageLayout; //包装布局
    private RelativeLayout packageCountLayout; //包装数量
    private RelativeLayout qcLayout; //质检员布局
    private RelativeLayout mLayoutPack;
    private RelativeLayout mLayoutSkuQty;
    private RelativeLayout mLayoutPlusOrder;
    private RelativeLayout mLayoutPackSkuQty;
    private RelativeLayout mLayoutPackQty;
    private RelativeLayout mLayoutPurchase;
    private RelativeLayout mLayoutGysDst;
    private RelativeLayout gysLayout;
    private LinearLayout piliangMsgLayout; //批量模式id布局
    private LinearLayout listLayout;
    private LinearLayout mLayoutPrintPack;
    private ProductView mProductView;
    private ProductView mProductViewDst;
    private RelativeLayout mLayoutSkuEdit;

    private TextView subPackQtyText;
    private TextView binStockView; //仓位库存
    private TextView packStockView; //包装库存
    private TextView packInStockView; //包装入库
    private TextView totalTxt;
    private TextView piliangResultText; //批量模式id
    private EditText packCountEdit; //包装数量编辑框
    private EditText qtyEdit; //数量编辑框
    private View qtyParentView;

    private ErpToPackSkuAdapter skuAdapter;
    private AutofitTextView settingTxt;
    private Button printPackBtn;

    private EditText mEtPurchase;
    private EditText mEtPlusOrder;

    private EditText mEtPackQty;
    private TextView mTvPackQty;
    private EditText mEtPackSkuQty;
    private TextView mTvPackSkuQty;
    private TextView mTvSkuQty;

    private LinearLayout singleMsgLayout; //单件模式主layout

    private ScanEditText mEtPack;
    private LinearLayout mIncountGoodsSelectBtn;
    /**
     * Comes from the "pack_type" intent extra and is empty by default. It picks the warehouse
     * label in initValue and the wh_id passed to the SKU list. It is also the pack_type sent to
     * the NewPack, CheckPackJson and batch pack requests. When it and ibinId are both empty,
     * getDefaultPackItemsBatchInfo skips the presenter query and handles the batch locally.
     */
    protected String mPackType = "";
    /**
     * Set from the "type" intent extra. The value "bin" makes the goods-select button open
     * ErpSkuInfoActivity for the entered bin. Opening the destination batch list sets it to
     * "default".
     */
    protected String mToBinType = "supplier";
    /**
     * Bin id returned by onCheckBin. While it is non-empty, goodsIdEnter resolves scans through
     * loadSkuInfo and the CheckBinSku request instead of the purchase-order or purchaser paths.
     */
    private String ibinId = "";
    private TextView mTvWarehouseType;
    private LinearLayout mLayoutPackSendInfo;

    /**
     * Holds the scanned code only when it was a unique (serial) code. goodsIdEnter sets it back to
     * null before each lookup, so a plain SKU scan leaves it null.
     */
    private String activeSkuSn = null; // 现有扫描商品sku信息
    /**
     * SKU id of the row most recently added by addSkuInfo. submit compares list rows against it,
     * so it must be set before submit runs.
     */
    private String activeSkuid = null;   // 当前扫描商品的sku
    /**
     * Box currently being filled or sent. Pack checks and save responses set it, and the print
     * steps use it in their messages and requests.
     */
    private String activePackId; // 当前扫描的条码
    /**
     * Holds "init" when the screen was opened with type "init" and is otherwise empty. It is
     * appended as the type query parameter of the batch pack URL.
     */
    private String sInit = "";
    /**
     * Sum of all batch-list quantities, rebuilt from zero by updateScanitemInfo for the list
     * header.
     */
    BigDecimal total = BigDecimal.ZERO;
    /**
     * Purchase order id parsed in onCheckPo. checkPoSku uses it when no purchaser company is
     * chosen.
     */
    private long mPOId = 0;
    /**
     * Quantity already in the current box. It is rebuilt from the server items when a box is
     * checked, and submit adds to it. goodsQtyEnter rejects an entry whose sum with it would fall
     * below zero, and printItemInfo does nothing while it is zero or less.
     */
    private BigDecimal packQty = BigDecimal.ZERO; //当前所输入的商品数量
    /**
     * Quantity scanned since the last batch lookup. onSubmitAffirmBin shows it, and it is zeroed
     * whenever a new batch quantity is loaded.
     */
    private BigDecimal scanQty = BigDecimal.ZERO;
    /**
     * Quantity of the chosen batch on the staging bin. goodsQtyEnter uses it as the upper bound
     * when the destination batch view is active in default-pack mode.
     */
    private BigDecimal mBatchPackQty = BigDecimal.ZERO;
    /**
     * Unique codes already scanned. goodsIdEnter and analysisSkuInfo both reject a code that is
     * already in this list.
     */
    private final List<String> skuSnList = new ArrayList<>();
    /**
     * Rows shown by skuAdapter. addSkuInfo inserts the current SKU at index 0, and addScanItem
     * relies on that position when it fills in the first box of a split.
     */
    private final List<ErpToPackItem> mSkuItems = new ArrayList<ErpToPackItem>();
    private String lastSku = ""; //上一次扫描的商品的SKU信息，默认为空
    /**
     * Operator id taken from onCheckQc. getArgjson sends it as qcId only while QC entry is on, and
     * sends 0 otherwise.
     */
    private long _QcId = 0;
    /**
     * Box ids returned by a save or by a batch pack.
     */
    private ArrayList<String> packArray = new ArrayList<>();
    /**
     * Quantity after the sub-pack multiplier. goodsQtyEnter uses it in place of the raw field
     * value for batch-mode lines.
     */
    private BigDecimal sub_qty = BigDecimal.ZERO;
    /**
     * Batch-mode lines, one per SKU after addSkuToList merges repeats. getArgjson serializes them
     * for the batch pack request.
     */
    private final ArrayList<SkuInfo> skuInfoList = new ArrayList<>();
    /**
     * SKU whose details are on screen. It is also the fallback that analysisSkuInfo restores when
     * a scan is rejected for mixing.
     */
    private SkuInfo curSkuInfo = null;//当前商品信息
    /**
     * Shared by both batch views and every builder of box lines. Many steps clear or overwrite it,
     * so the value in use is whatever the last scan, list choice or server reply left here.
     */
    private String batchId = "";//商品批次号
    /**
     * Dates are kept as text with dashes. The date listeners remove the dashes and compare the
     * results as numbers, which keeps the correct order for year-month-day text.
     */
    private String producedDate = "";
    private String expirationDate = "";
    private String supplierName = "";
    /**
     * Supplier written into every SupplierPackInfo box line. It is filled from the purchase order,
     * the purchase-order picker or the chosen purchaser.
     */
    private String mPoSupplierName = "";
    /**
     * Company id of the chosen purchaser. When it is non-empty, SKU lookups go through the
     * purchaser's catalog or the locally loaded order lines, and savePackInfo receives it.
     */
    private String mCoId = "";
    private int mPoSupplierId;
    /**
     * Supplier of the current batch, as opposed to mPoSupplierId, which comes from the order.
     */
    private int supplierId;
    private JSONObject purchaseObject = null;
    /**
     * Purchase order lines, the "pItems" of the checked order or the lines returned by the order
     * picker. goodsIdEnter matches scans against their sku_id.
     */
    private JSONArray mPOItems = new JSONArray();
    /**
     * Reply of CheckBinSku for the last bin scan, with the scanned code and its unique-code flag
     * added by goodsIdEnterByBin.
     */
    private JSONObject mSkuBinInfo = new JSONObject();
    /**
     * Box lines sent by savePackInfo. addScanItem adds one entry per box. resetPage leaves this
     * list alone, so the reset paths clear it themselves.
     */
    private final ArrayList<SupplierPackInfo> mScanItems = new ArrayList<>();
    /**
     * Passed to savePackInfo together with mScanItems.
     */
    private final JSONArray mMixScanItems = new JSONArray();
    /**
     * Batches of the current SKU on the staging bin, as returned to onGetDefaultPackItem and read
     * by checkSkuBatchByBin.
     */
    private List<BatchIdListModel> mBatchInfoList = new ArrayList<>();
    /**
     * Purchaser matches converted to string maps. The first entry's name and companyid become the
     * active purchaser.
     */
    private final ArrayList<Map<String, String>> beanList = new ArrayList<Map<String, String>>();

    private ErpSupplierPackPresenter mPresenter = null;

    /**
     * In PACK_SEND mode it holds the single box id scanned for sending. It is cleared after each
     * save attempt and on reset.
     */
    private ArrayList<String> mPackList = new ArrayList<>();
    /**
     * PACK_SEND running totals of item quantity and boxes sent, shown in the send panel until
     * resetPage zeroes them.
     */
    private BigDecimal mPackSkuQty = BigDecimal.ZERO;
    private BigDecimal mPackQty = BigDecimal.ZERO;
    /**
     * Start time of a save, in milliseconds. A value above zero means a duration event is still
     * pending, and the success callbacks report it and set it back to zero.
     */
    private long mPackStart = 0;
    private boolean isInit = false;
    /**
     * Batch mode. Scans go into skuInfoList and are packed in one request by box count, instead of
     * building mScanItems.
     */
    private boolean isPL = false;
    private boolean isQC = false;
    private boolean isPrint = false;
    /**
     * Allows different SKUs in one box. It is forced off when produced batches are on and the bin
     * does not allow several batches.
     */
    private boolean isMixed = false;
    /**
     * External box numbers are accepted without the server box check.
     */
    private boolean isOutside = false;
    private boolean isBluePrint = false;
    /**
     * Whether the batch list holds unique codes. The first scan into an empty skuInfoList decides
     * it, and later scans of the other kind are refused.
     */
    private boolean isSkuSN = false;
    /**
     * Set after a batch pack succeeds so that the next addSkuToList clears the old batch layout
     * before it adds anything.
     */
    private boolean needClearPiliangData = false;
    /**
     * True when the checked box already carried a batch from the server. The batch views are then
     * locked to that batch.
     */
    private boolean isHaveBatch = false; //是否含有批次
    /**
     * Set when the SKU came from a picker, so the multi-code chooser is skipped once for that SKU.
     */
    private boolean isChooseSkuCode = false;
    /**
     * When on, the pack check stops before it loads the box's existing items into the list.
     */
    private boolean isAffirmBox = false;
    private boolean isInitPrint = false;
    /**
     * Returned by the list's touch listener. True consumes the touch events.
     */
    private boolean isForbidRoll = true;
    /**
     * Set when a batch was picked from a list. getArgjson then sends the picked produced date and
     * the expiration date.
     */
    private boolean isChooseBatch = false;
    private boolean isFirstByEach = true;
    private boolean isNegative;
    private static final int REQUEST_QUERY_CODE = 107;


    /**
     * Builds the single swipe action of each row: a red delete item 90dp wide, which the menu
     * click listener sees as index 0.
     */
    private final SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(DensityUtil.dp2px(90));
            deleteItem.setTitle("删 除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound by initComponse before initValue runs, because initValue changes
        // their visibility and calls resetPage, which reads almost every field set up there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_supplier_pack);
        mPresenter = new ErpSupplierPackPresenter(this);
        initComponse();
        initValue();
    }

    /**
     * Shared click handler for the reset, save and goods-select buttons, told apart by comparing
     * the clicked view.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == resetBtn) { //重置按钮
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        // resetPage clears mSkuItems only when it is non-empty. The box lines in
                        // mScanItems are not touched by resetPage, so they are cleared here as
                        // well.
                        resetPage(false);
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
            } else if (v == printPackBtn) { //保存按钮
                // A normal save needs at least one box line. A PACK_SEND save needs a scanned box
                // id instead. Each check only applies in its own mode.
                if (mScanItems.isEmpty() && !JustSP.get().getBoolean("PACK_SEND", false)) {
                    showToast("没有可保存的数据！");
                    return;
                }
                if (mPackList.isEmpty() && JustSP.get().getBoolean("PACK_SEND", false)) {
                    showToast("没有可保存的数据！");
                    return;
                }
                // In single-box mode the box count field is set to 1 before saving.
                if (JustSP.get().getBoolean("ONE_PACK", false)) {
                    mEtPackQty.setText("1");
                }
                // Records the start time so onSavePackInfo can report how long the save took.
                mPackStart = System.currentTimeMillis();
                mPresenter.savePackInfo(mBaseActivity, mScanItems, mMixScanItems, mCoId, mPackList);
            } else if (v == mIncountGoodsSelectBtn) {
                // Does nothing unless the SKU field has focus.
                if (!skuEdit.hasFocus())
                    return;
                String s = binEdit.getText().toString().trim();
                // Picks the source of the SKU list in order: the purchase order lines (result
                // 105), the purchaser's catalog (result 108), the bin's contents when the type is
                // "bin" (result 107), and otherwise the warehouse list for the pack type.
                if (isPurchaseOrderOn()) {
                    if (mPOItems == null || mPOItems.size() == 0) {
                        showToast("请获取采购单");
                        return;
                    }
                    Intent intent = new Intent(mBaseContext, PurchaseGoodsActivity.class);
                    // Order lines are handed to the picker through a shared-preference key, not
                    // through intent extras.
                    JustSP.get().putString("key_temp_data_transter", mPOItems.toString());
                    startActivityForResult(intent, 105);

                } else if (isChoosePurchaseOn()) {
                    Intent intent = new Intent(ErpSupplierPackActivity.this, ErpScmSkuListActivity.class);
                    intent.putExtra("co_id",mCoId);
                    startActivityForResult(intent, 108);

                } else if (mToBinType.equals("bin")) {
                    if (TextUtils.isEmpty(s)) {
                        ToastUtil.getInstance().showToast("请先输入仓位");
                        return;
                    }
                    Intent intent = new Intent(ErpSupplierPackActivity.this, ErpSkuInfoActivity.class);
                    intent.putExtra("bin", s);
                    startActivityForResult(intent, REQUEST_QUERY_CODE);
                } else {
                    // Opens the list only while the SKU field is empty. The pack type selects
                    // wh_id: in→3, defective→4, return→2, pick→0, default→1. Any other type opens
                    // the routed SKU list. Every case returns with request code 105.
                    if (StringUtil.isEmpty(skuEdit.getText().toString().trim())) {
                        switch (mPackType) {
                            case "in":
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("wh_id", "3");
                                intent.putExtras(bundle);
                                intent.setClass(ErpSupplierPackActivity.this, com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity.class);
                                startActivityForResult(intent, 105);
                                break;
                            case "defective":
                                Intent intent1 = new Intent();
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("wh_id", "4");
                                intent1.putExtras(bundle1);
                                intent1.setClass(ErpSupplierPackActivity.this, com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity.class);
                                startActivityForResult(intent1, 105);
                                break;
                            case "return":
                                Intent intent2 = new Intent();
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("wh_id", "2");
                                intent2.putExtras(bundle2);
                                intent2.setClass(ErpSupplierPackActivity.this, com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity.class);
                                startActivityForResult(intent2, 105);
                                break;
                            case "pick":
                                Intent intent21 = new Intent();
                                Bundle bundle21 = new Bundle();
                                bundle21.putString("wh_id", "0");
                                intent21.putExtras(bundle21);
                                intent21.setClass(ErpSupplierPackActivity.this, com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity.class);
                                startActivityForResult(intent21, 105);
                                break;
                            case "default":
                                Intent intent3 = new Intent();
                                Bundle bundle3 = new Bundle();
                                bundle3.putString("wh_id", "1");
                                intent3.putExtras(bundle3);
                                intent3.setClass(ErpSupplierPackActivity.this, com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity.class);
                                startActivityForResult(intent3, 105);
                                break;
                            default:
                                RouterUtil.startActivityForResult(ErpSupplierPackActivity.this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Enter handler shared by the QC, bin, box and SKU fields. The view id chooses the action, and
     * key events that are not enter still return true.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String text = textView.getText().toString().trim();
                if (textView.getId() == qcEdit.getId()) { //输入质检员
                    if (StringUtil.isEmpty(text)) {
                        showToast("请扫描质检员编号");
                        return true;
                    }
                    mPresenter.checkQc(mBaseActivity, text);
                } else if (textView.getId() == binEdit.getId()) {
                    String bin = binEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(bin)) {
                        showToast("请扫描仓位");
                        // An empty bin returns false here, unlike the empty-QC case, so the event
                        // is not reported as consumed.
                        return false;
                    }
                    // The reply arrives in onCheckBin, which stores ibinId and moves the focus on.
                    mPresenter.checkBin(mBaseActivity, bin);
                } else if (textView.getId() == packEdit.getId()) {

                    packEnter();

                } else if (textView.getId() == skuEdit.getId()) { //输入商品条码

                    handleSkuInput();
                }
            }
            return true;
        }
    };

    /**
     * Caches the parent of the quantity field for the zhuTxt toggle, so it has to run before that
     * toggle can be clicked. initValue calls it first.
     */
    private void setByEach() {
        qtyParentView = (View) qtyEdit.getParent();
        // 逐件模式下隐藏数量输入行
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }
    /**
     * Binds every view and registers all input listeners. Nothing here talks to the server until
     * the user acts.
     */
    private void initComponse() {
        mIncountGoodsSelectBtn = findViewById(R.id.incount_goods_select_btn);
        resetBtn = findViewById(R.id.reset_btn);
        binStockView = findViewById(R.id.info_bin_stock_text);
        packStockView = findViewById(R.id.info_pack_stock_text);
        packInStockView = findViewById(R.id.info_pack_count_text);
        toPackBinRegion = findViewById(R.id.to_pack_bin_region);
        printPackBtn = findViewById(R.id.print_pack_btn);
        mLayoutPrintPack = findViewById(R.id.layout_print_pack);
        settingTxt = findViewById(R.id.tv_setting);
        mLayoutPack = findViewById(R.id.layout_pack);
        mEtPack = findViewById(R.id.et_pack);
        mTvPackQty = findViewById(R.id.tv_pack_qty);
        mTvPackSkuQty = findViewById(R.id.tv_pack_sku_qty);
        mLayoutPackSendInfo = findViewById(R.id.layout_pack_send_info);
        RelativeLayout mLayoutSetting = findViewById(R.id.layout_setting);
        packageLayout = findViewById(R.id.layout_package);
        mLayoutSkuEdit = findViewById(R.id.layout_sku_edit);
        packageCountLayout = findViewById(R.id.layout_count_package);
        qcLayout = findViewById(R.id.layout_qc);
        subPackQtyText = findViewById(R.id.txt_SubPackQty);
        mTvWarehouseType = findViewById(R.id.tv_warehouseType);
        binEdit = findViewById(R.id.bin_edit);
        packEdit = findViewById(R.id.pack_edit);
        skuEdit = findViewById(R.id.goods_no_edit);
        qtyEdit = findViewById(R.id.goods_count_edit);

        packCountEdit = findViewById(R.id.package_count_edit);
        qcEdit = findViewById(R.id.ed_qc);

        singleMsgLayout = findViewById(R.id.layout_msg_single);
        piliangMsgLayout = findViewById(R.id.layout_msg_piliang);

        listLayout = findViewById(R.id.incount_inlist_layout);
        totalTxt = findViewById(R.id.scan_total_text);
        piliangResultText = findViewById(R.id.send_result_text);
        gysLayout = findViewById(R.id.incount_gyc_layout);
        mProductView = findViewById(R.id.product_view);
        gysEdit = findViewById(R.id.gys_edit);
        mEtGys = findViewById(R.id.et_gys_dst);
        mLayoutGysDst = findViewById(R.id.layout_gys_dst);
        mLayoutGysDst.setVisibility(View.GONE);
        LinearLayout mLayoutSelectSupplier = findViewById(R.id.layout_select_supplier);
        mProductViewDst = findViewById(R.id.product_view_dst);
        mLayoutPlusOrder = findViewById(R.id.layout_plus_order);
        mLayoutPackQty = findViewById(R.id.layout_pack_qty);
        mLayoutPackSkuQty = findViewById(R.id.layout_pack_sku_qty);
        LinearLayout mLayoutPlusOrderSelect = findViewById(R.id.layout_plus_order_select);
        mLayoutSkuQty = findViewById(R.id.layout_sku_qty);
        SVSwipeMenuListView BuyMgmtSvListView = findViewById(R.id.rv_sku);
        ScrollView scrollview = findViewById(R.id.scrollview);
        mEtPlusOrder = findViewById(R.id.et_plus_order);
        mEtPackQty = findViewById(R.id.et_pack_qty);
        mEtPackSkuQty = findViewById(R.id.et_pack_sku_qty);
        mTvSkuQty = findViewById(R.id.tv_sku_qty);
        mEtPurchase = findViewById(R.id.et_purchase);
        mLayoutPurchase = findViewById(R.id.layout_purchase);
        LinearLayout mLayoutSupplierSelect = findViewById(R.id.layout_supplier_select);
        LinearLayout mLayoutPurchaseSelect = findViewById(R.id.layout_purchase_select);

        // Links the list to its surrounding scroll view so the two share touch handling.
        BuyMgmtSvListView.setScrollView(scrollview);
        skuAdapter = new ErpToPackSkuAdapter(mSkuItems, this);
        BuyMgmtSvListView.setAdapter(skuAdapter);
        BuyMgmtSvListView.setMenuCreator(creator);
        BuyMgmtSvListView.setSwipeDirection(1);
        BuyMgmtSvListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？",
                                new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Removes the row from the display list mSkuItems only.
                                        mSkuItems.remove(position);
                                        skuAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                        break;
                    default:
                        break;
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });
        BuyMgmtSvListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While isForbidRoll is true the list consumes every touch. showSettingInfo sets
                // it to true.
                return isForbidRoll;
            }
        });

        mProductView.setVisibility(View.GONE);
        mProductViewDst.setVisibility(View.GONE);
        gysLayout.setVisibility(View.GONE);
        mLayoutSupplierSelect.setOnClickListener(btnClick);
        // Text listeners go on the scan fields and the batch-id editor. The numeric variant below
        // goes on the two quantity fields.
        addEditChangTextListener(binEdit);
        addEditChangTextListener(packEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(gysEdit);
        addEditChangTextListener(qcEdit);
        addEditChangTextListener(mEtGys);
        addEditChangTextListener(mEtPurchase);
        addEditChangTextListener(mProductView.getBatchIdEditer());
        addEditChangNumTextListener(qtyEdit);
        addEditChangNumTextListener(packCountEdit);

        // IME action Done lets the enter checks treat the soft keyboard's action key as enter.
        binEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        skuEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        qtyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        packCountEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Purchaser code entry. A non-empty code goes to checkPurchaseCode, which answers in
        // onCheckPurchaseCode. An empty code is consumed with a toast.
        mEtPurchase.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    if (StringUtil.isEmpty(mEtPurchase.getText().toString().trim())) {
                        showToast("采购商不能为空！");
                        return true;
                    }
                    mPresenter.checkPurchaseCode(mBaseActivity, mEtPurchase.getText().toString().trim());
                }
                return false;
            }
        });
        mEtPlusOrder.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnterNew(actionId, event)) {
                    if (StringUtil.isEmpty(mEtPlusOrder.getText().toString().trim())) {
                        showToast("采购单号不能为空！");
                        return true;
                    }
                    // Only purchase order numbers of at most 18 characters are sent to checkPo.
                    if (mEtPlusOrder.getText().toString().trim().length() > 18) {
                        showToast("采购单号长度最大为18位！");
                        return true;
                    }
                    // The order reply arrives in onCheckPo, which loads the order lines and moves
                    // the focus to the SKU field.
                    mPresenter.checkPo(mBaseActivity, mEtPlusOrder.getText().toString().trim());
                }
                return false;
            }
        });
        mLayoutPurchaseSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchaser list opens only while the field is empty. Its result, request 202,
                // sets mCoId and mPoSupplierName.
                if (StringUtil.isEmpty(mEtPurchase.getText().toString().trim()))
                    RouterUtil.startActivityForResult(ErpSupplierPackActivity.this, "/mobile/PurchaserList?from=supplierPack", 202);
            }
        });
        mLayoutPlusOrderSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order picker is started by class name, with the current mCoId, and returns
                // with request 205.
                if (StringUtil.isEmpty(mEtPlusOrder.getText().toString().trim())) {
                    Intent mIntent = new Intent();
                    mIntent.setClassName(ErpSupplierPackActivity.this, "com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
                    mIntent.putExtra("TYPE", "po");
                    mIntent.putExtra("co_id", mCoId);
                    mIntent.putExtras(new Bundle());
                    startActivityForResult(mIntent, 205);
                }
            }
        });

        mLayoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPackSetting();
            }
        });
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When switchByeach reports by-each mode on, the quantity row is hidden, as
                // setByEach does. Either way the page and the box lines are cleared, because
                // quantities already entered no longer fit the new mode.
                if (switchByeach()) {
                    skuEdit.setHint("");
                    qtyParentView.setVisibility(View.GONE);

                } else {
                    skuEdit.setHint("");
                    qtyParentView.setVisibility(View.VISIBLE);
                }
                resetPage(false);
                mEtPackQty.setText("");
                mEtPackSkuQty.setText("");
                mEtPlusOrder.setText("");
                mScanItems.clear();
            }
        });
        mLayoutSelectSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索供应商的页面
                Intent intent = new Intent();
                // Opens the supplier list for the source batch view. Its result, request 303, goes
                // to searchGysProduct.
                intent.setClassName(ErpSupplierPackActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle args = new Bundle();
                args.putString("from", "js");
                intent.putExtras(args);
                startActivityForResult(intent, 303);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
        binEdit.setOnEditorActionListener(enterListener);
        packEdit.setInputType(ScanEditText.InputType.PICK_ID);
        // A hardware scan on the box field runs the same packEnter as pressing enter.
        packEdit.setOnScanHandleCallBack(() -> packEnter());/*箱号enter事件*/
        mEtPack.setInputType(ScanEditText.InputType.PICK_ID);
        // The PACK_SEND box field uses its own handler, which checks the box and saves it straight
        // away.
        mEtPack.setOnScanHandleCallBack(() -> packEnterByPurchase());/*箱号enter事件*/
        qcEdit.setOnEditorActionListener(enterListener);
        skuEdit.setOnEditorActionListener(enterListener);
        // Quantity field. The value must pass both isQty and isQtyIncludeMinus, and then
        // QtyUtil.checkQty asynchronously, before goodsQtyEnter runs. Any failure clears the
        // field.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                String qty = qtyEdit.getText().toString().trim();
                if (!StringUtil.isQty(qty)) {
                    showToast("请输入正确的数量！");
                    qtyEdit.setText("");
                } else {
                    if (!StringUtil.isQtyIncludeMinus(qty)) {
                        showToast("请输入正确的数量！");
                        qtyEdit.setText("");
                        return false;
                    }
                    QtyUtil.checkQty(ErpSupplierPackActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                        @Override
                        public void onSuccess() {
                            goodsQtyEnter();/*数量enter事件*/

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
        // Box count field: a positive integer other than zero. In per-box-quantity mode it only
        // moves the focus to the per-box field. In total-by-boxes mode it builds the boxes, or
        // asks for a batch first.
        setNumEditView(mEtPackQty, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (!StringUtil.isPositiveIntegerNoZero(mEtPackQty.getText().toString().trim())) {
                    showToast("请输入正确的数量！");
                    mEtPackQty.setText("");
                } else {
                    if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
                        setFocus(mEtPackSkuQty, true);
                    } else if (JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)) {
                        // With whole-number inventory the total may not be smaller than the box
                        // count. For example, 5 items over 6 boxes is refused, because every box
                        // needs at least one item.
                        if (!WmsConfig.getInstance().getConfig().IsInventoryQtyUseDecimal && DecimalUtil.smallerThan(qtyEdit.getText().toString(), mEtPackQty.getText().toString())) {
                            DialogJst.showError(mBaseActivity, "箱数不能大于商品总数", 3);
                            setFocusAndSetTextNoDelay(mEtPackQty, "");
                            return false;
                        }

                        // A batch must be entered first when produced batches are on, the box
                        // brought no batch, the SKU uses batches and default-pack mode is off. The
                        // source batch view is opened and cleared, and the date listener later
                        // completes the box through addScanItem.
                        if (_WMSSetting.EnableProducedBatch && !isHaveBatch && mProductView.isEnableProductionBatch() && !isProducedBatchByDefaultPackOrAllowMultiple()) {
                            mProductView.initOpenAndReset();
                            batchId = "";
                            producedDate = "";
                            expirationDate = "";
                            // 生产日期的供应商清空并隐藏
                            if (StringUtil.isNotEmpty(mPoSupplierName) && (isPurchaseOrderOn() || isChoosePurchaseOn())) {
                            } else {
                                mPoSupplierId = 0;
                                mPoSupplierName = "";
                            }
                            gysEdit.setText("");
                            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2 && !isProducedBatchByDefaultPackOrAllowMultiple() ? View.VISIBLE : View.GONE);
                            mProductView.setIsChoose(true);
                            setFocus(mProductView.getBatchIdEditer(), true);
                        } else {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");
                        }

                    }

                }
                return false;
            }
        }));
        // Per-box quantity field. In total-by-per-box mode and in per-box-times-boxes mode it
        // finishes the entry in the same way: ask for a batch when one is needed, otherwise build
        // the boxes and return the focus to the SKU field.
        setNumEditView(mEtPackSkuQty, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (!StringUtil.isQty(mEtPackSkuQty.getText().toString().trim())) {
                    showToast("请输入正确的数量！");
                    mEtPackSkuQty.setText("");
                } else {
                    if (JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)) {
                        if (_WMSSetting.EnableProducedBatch && !isHaveBatch && mProductView.isEnableProductionBatch() && !isProducedBatchByDefaultPackOrAllowMultiple()) {
                            mProductView.initOpenAndReset();
                            batchId = "";
                            producedDate = "";
                            expirationDate = "";
                            // 生产日期的供应商清空并隐藏
                            if (StringUtil.isNotEmpty(mPoSupplierName) && (isPurchaseOrderOn() || isChoosePurchaseOn())) {
                            } else {
                                mPoSupplierId = 0;
                                mPoSupplierName = "";
                            }
                            gysEdit.setText("");
                            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2 && !isProducedBatchByDefaultPackOrAllowMultiple() ? View.VISIBLE : View.GONE);
                            mProductView.setIsChoose(true);
                            setFocus(mProductView.getBatchIdEditer(), true);
                        } else {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");
                        }
                    } else if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
                        if (_WMSSetting.EnableProducedBatch && !isHaveBatch && mProductView.isEnableProductionBatch() && !isProducedBatchByDefaultPackOrAllowMultiple()) {
                            mProductView.initOpenAndReset();
                            batchId = "";
                            producedDate = "";
                            expirationDate = "";
                            // 生产日期的供应商清空并隐藏
                            if (StringUtil.isNotEmpty(mPoSupplierName) && (isPurchaseOrderOn() || isChoosePurchaseOn())) {
                            } else {
                                mPoSupplierId = 0;
                                mPoSupplierName = "";
                            }
                            gysEdit.setText("");
                            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2 && !isProducedBatchByDefaultPackOrAllowMultiple() ? View.VISIBLE : View.GONE);
                            mProductView.setIsChoose(true);
                            setFocus(mProductView.getBatchIdEditer(), true);
                        } else {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");
                        }
                    }

                }
                return false;
            }
        }));
        // Batch-mode box count. Unique-code batches may only fill one box. The whole skuInfoList
        // is sent in one request, and its result comes back in onBatchToPack.
        setNumEditView(packCountEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                if (!StringUtil.isPositiveInteger(packCountEdit.getText().toString().trim())) {
                    showToast("请输入正确的数量！");
                    packCountEdit.setText("");
                } else {
                    if (isSkuSN && !packCountEdit.getText().toString().equals("1")) {
                        showToast("唯一码装箱只能装1箱");
                        return false;
                    }
                    // The request is sent when no batch number is entered, or when a produced date
                    // is set. A batch number without a date is refused.
                    if (StringUtil.isEmpty(mProductView.getNumber()) || !StringUtil.isEmpty(mProductView.getDate())) {
                        mPackStart = System.currentTimeMillis();
                        mPresenter.batchToPack(mBaseActivity, getArgjson(), "/app/wms/ToPack/ToPack.aspx?pack_type=" + getSubmitPackType() + "&type=" + sInit);
                    } else {
                        showToast("请选择生产日期");
                    }


                }
                return false;
            }
        }));
        resetBtn.setOnClickListener(btnClick);
        printPackBtn.setOnClickListener(btnClick);
        mIncountGoodsSelectBtn.setOnClickListener(btnClick);
        // Source batch view. It tracks the batch id typed in, and after a produced date is chosen
        // it decides the next step.
        mProductView.setOnBatchChangeListener(new OnBatchChangeListener() {
            @Override
            public void onTextChanged(String batchid) {
                batchId = batchid;
            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);
            }

            @Override
            public void onPatternDate() {
                setFocus(gysEdit);
            }

            @Override
            public void onDateChanged(String date) {

                // Both dates have their dashes removed and are compared as numbers. A produced
                // date later than the expiration date is refused, and the view is put back to the
                // values it had before.
                if (StringUtil.isNotEmpty(expirationDate)) {//判断日期大小
                    if (StringUtil.str2Long(expirationDate.replaceAll("-", "")) < StringUtil.str2Long(date.replaceAll("-", ""))) {
                        showToast("录入生产日期时不能大于有效期至");
                        mProductView.setValue(batchId, producedDate, expirationDate);
                        setFocus(mProductView.getBatchIdEditer());
                        return;
                    }
                }

                producedDate = date;
                mProductView.setValue(batchId, producedDate);
                if (StringUtil.isEmpty(batchId)) {
                    setFocus(mProductView.getBatchIdEditer());
                } else {
                    // With expiration tracking on and no expiration set, the expiration date is
                    // worked out from the SKU's shelf life and the picker is opened. The flow then
                    // continues in the expiration listener.
                    if (JustSP.get().getBoolean("key_expiration_date", false)) {
                        if (StringUtil.isEmpty(expirationDate)) {
                            expirationDate = mProductView.calcExpirationDate(producedDate, mSkuInfo.ShelfLife);
                            mProductView.setValue(batchId, producedDate, expirationDate);
                            mProductView.showTimeSelector("expirationDate");
                            return;
                        }
                    }
                    // Next step after the date: if the supplier row is shown, add the box at once
                    // when an order supplier is known, or else ask for the supplier. In batch
                    // mode, lock the batch and move to the box count. In all other cases submit
                    // the row.
                    if (gysLayout.getVisibility() == View.VISIBLE) {

                        if (StringUtil.isNotEmpty(supplierName) && isPurchaseOrderOn()) {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");

                        } else setFocus(gysEdit);
                    } else if (isPL) {
                        mProductView.setEnabled(false);
                        setFocus(gysEdit, false);
                        setFocus(packCountEdit, true);
                    } else {
                        submit();
                    }
                }

            }
        });
        // Expiration listener of the source batch view. A date earlier than the produced date is
        // refused and replaced by the produced date. A date earlier than today only warns and is
        // still accepted.
        mProductView.setOnExpirationDateChangeListener(new OnExpirationDateChangeListener() {

            @Override
            public void onTextChanged(String batchid) {
                batchId = batchid;
            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);
            }

            @Override
            public void onDateChanged(String date) {
                // Today as yyyyMMdd, compared as a number with the dash-free input.
                String str = DateUtil.getNowTime("yyyyMMdd");
                if (StringUtil.str2Long(producedDate.replaceAll("-", "")) > StringUtil.str2Long(date.replaceAll("-", ""))) {
                    showToast("录入有效期至时不能小于生产日期");
                    expirationDate = producedDate;
                    mProductView.setValue(batchId, producedDate, expirationDate);
                    setFocus(mProductView.getBatchIdEditer());
                    return;
                } else if (StringUtil.str2Long(str) > StringUtil.str2Long(date.replaceAll("-", ""))) {
                    showToast("录入有效期至时不能小于当天");
                }
                expirationDate = date;
                mProductView.setValue(batchId, producedDate, expirationDate);
                if (StringUtil.isEmpty(batchId)) {
                    setFocus(mProductView.getBatchIdEditer());
                } else {
                    if (gysLayout.getVisibility() == View.VISIBLE) {

                        if (StringUtil.isNotEmpty(supplierName) && isPurchaseOrderOn()) {
                            addScanItem();//增加箱子内容
                            resetQtyAndProduct();
                            setFocusAndSetTextNoDelay(skuEdit, "");

                        } else setFocus(gysEdit);
                    } else if (isPL) {
                        mProductView.setEnabled(false);
                        setFocus(gysEdit, false);
                        setFocus(packCountEdit, true);
                    } else {
                        submit();
                    }
                }

            }

            @Override
            public void onPatternDate() {

            }
        });
        // Lets the source batch view pick an existing batch. The result, request 110, fills in the
        // batch and adds the box.
        mProductView.setGotoList(new ProductView.onBtnGo() {
            @Override
            public void gotoList() {
                Intent intent = new Intent();
                intent.setClass(ErpSupplierPackActivity.this, ErpBatchIdListActivity.class);
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("skuId", skuEdit.getText().toString());
                startActivityForResult(intent, 110);
            }
        });
        // Starting state of the batch view when produced batches are on and the screen is not in
        // box-send mode.
        if (_WMSSetting.EnableProducedBatch && !JustSP.get().getBoolean("PACK_SEND", false)) {
            mProductView.initOpenAndReset();
            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2 && !isProducedBatchByDefaultPackOrAllowMultiple() ? View.VISIBLE : View.GONE);
        }
        // Supplier code entry for the source batch. CheckSupplierCode resolves the id and name.
        // The batch number and produced date must both be present before addScanItem builds the
        // box.
        gysEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String data = gysEdit.getText().toString();
                    if (StringUtil.isEmpty(data)) {
                        DialogJst.showError(mBaseActivity, "供应商编码不能为空", 3);
                        setFocusAndSetTextNoDelay(gysEdit, "");
                    } else {
                        List<Object> ps = new ArrayList<>();
                        ps.add(data);
                        post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", ps, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (!ajaxInfo.IsSuccess) {
                                    gysEdit.setText("");
                                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                } else {
                                    try {
                                        JSONObject json = (JSONObject) ajaxInfo.Obj;
                                        supplierId = json.getIntValue("id");
                                        if (json.containsKey("name")) {
                                            gysEdit.setText(json.getString("name"));
                                        }
                                        if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(batchId)) {
                                            DialogJst.showError(mBaseActivity, "生产批次号不能为空", 3);
                                            setFocus(mProductView.getBatchIdEditer());
                                            return false;
                                        }
                                        if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(producedDate)) {
                                            DialogJst.showError(mBaseActivity, "生产日期不能为空", 3);
                                            setFocus(mProductView.getBatchIdEditer());
                                            return false;
                                        }
                                        addScanItem();//增加箱子内容
                                        resetQtyAndProduct();
                                        setFocusAndSetTextNoDelay(skuEdit, "");
                                    } catch (Exception e) {
                                        DialogJst.showError(mBaseActivity, e, 3);
                                        gysEdit.setText("");
                                    }
                                }
                                return false;
                            }
                        }));
                    }
                }
                return true;
            }
        });
        // Destination batch view, used when picking from batches on the staging bin. A produced
        // date missing from the fields is taken from the view, and a date that fails the check is
        // handled as a conflict.
        mProductViewDst.setOnBatchChangeListener(new OnBatchChangeListener() {
            @Override
            public void onTextChanged(String batchid) {
                batchId = batchid;
            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);
            }

            @Override
            public void onPatternDate() {
                if (mLayoutGysDst.getVisibility() == View.VISIBLE) {
                    setFocus(mEtGys);
                }
            }

            @Override
            public void onDateChanged(String date) {
                // 录入的生产日期
                if (StringUtil.isEmpty(producedDate)) {
                    if (StringUtil.isNotEmpty(mProductViewDst.getDate())) {
                        producedDate = mProductViewDst.getDate();
                    }
                }
                // 判断日期大小

                if (!mProductViewDst.checkExpirationDateAndProducedDate(date, producedDate, ProductView.TYPE_EXPIRATION_DATE)) {
                    // 有效期至时间
                    if (mProductViewDst.checkExpirationDate(date)) {
                        expirationDate = date;
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        if (StringUtil.isEmpty(batchId)) {
                            setFocus(mProductViewDst.getBatchIdEditer());
                        } else {
                            judgeSetFocusDst(ProductView.TYPE_EXPIRATION_DATE, date);
                        }
                    } else {
                        expirationDate = producedDate;
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        setFocus(mProductViewDst.getBatchIdEditer());
                    }
                } else {
                    // 录入生产日期与有效期至日期校验
                    expirationDate = producedDate;
                    mProductViewDst.setValue(batchId, producedDate, expirationDate);
                    setFocus(mProductViewDst.getBatchIdEditer());
                }

            }

        });


        // Same checks as the destination view's batch listener, applied when the expiration date
        // changes.
        mProductViewDst.setOnExpirationDateChangeListener(new OnExpirationDateChangeListener() {

            @Override
            public void onTextChanged(String batchid) {
                batchId = batchid;

            }

            @Override
            public void onShowMsg(String msg) {
                showToast(msg);

            }

            @Override
            public void onPatternDate() {
                if (mLayoutGysDst.getVisibility() == View.VISIBLE) {
                    setFocus(mEtGys);
                }
            }

            @Override
            public void onDateChanged(String date) {
                // 录入的生产日期
                if (StringUtil.isEmpty(producedDate)) {
                    if (StringUtil.isNotEmpty(mProductViewDst.getDate())) {
                        producedDate = mProductViewDst.getDate();
                    }
                }
                // 判断日期大小

                if (!mProductViewDst.checkExpirationDateAndProducedDate(date, producedDate, ProductView.TYPE_EXPIRATION_DATE)) {
                    // 有效期至时间
                    if (mProductViewDst.checkExpirationDate(date)) {
                        expirationDate = date;
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        if (StringUtil.isEmpty(batchId)) {
                            setFocus(mProductViewDst.getBatchIdEditer());
                        } else {
                            judgeSetFocusDst(ProductView.TYPE_EXPIRATION_DATE, date);
                        }
                    } else {
                        expirationDate = producedDate;
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        setFocus(mProductViewDst.getBatchIdEditer());
                    }
                } else {
                    // 录入生产日期与有效期至日期校验
                    expirationDate = producedDate;
                    mProductViewDst.setValue(batchId, producedDate, expirationDate);
                    setFocus(mProductViewDst.getBatchIdEditer());
                }

            }

        });
        // Lists the SKU's batches for the destination view, with request 120. The warehouse type
        // is passed only when default-pack mode is on and the SKU uses production batches.
        mProductViewDst.setGotoList(new ProductView.onBtnGo() {
            @Override
            public void gotoList() {
                Intent intent = new Intent();
                mToBinType = "default";
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("isGJ", !isProducedBatchByDefaultPackOrAllowMultiple());
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                if (isProducedBatchByDefaultPack() && mSkuInfo.IsEnableProductionBatch) {
                    intent.putExtra("wareHouseType", mPackType);
                }
                intent.putExtra("fromPackId", ibinId);
                intent.setClass(ErpSupplierPackActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, 120);
            }
        });
        // Supplier entry for the destination batch. The reply arrives in onCheckSupplierCode.
        mEtGys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String data = mEtGys.getText().toString().trim();
                    if (StringUtil.isEmpty(data)) {
                        DialogJst.showError(mBaseActivity, "供应商不能为空", 3);
                    } else {
                        mPresenter.checkSupplierCode(mBaseActivity, data);
                    }
                }
                return true;
            }
        });
        // Opens the supplier list for the destination batch. Its result, request 302, goes to
        // searchGysDst.
        mLayoutSupplierSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索供应商的页面
                Intent intent = new Intent();
                intent.setClassName(ErpSupplierPackActivity.this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
                Bundle args = new Bundle();
                args.putString("from", "js");
                intent.putExtras(args);
                startActivityForResult(intent, 302);
                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
            }
        });
    }

    //初 始 化
    private void initValue() {
        // Intent extras are read only when the intent lacks the extra checked here. A type of
        // "init" sets both mToBinType and the init flags.
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle data = getIntent().getExtras();
            if (data != null) {
                if (data.getString("type") != null) {
                    mToBinType = data.getString("type");
                }
                if (data.getString("pack_type") != null) {
                    mPackType = data.getString("pack_type");
                }
                if (TextUtils.equals(data.getString("type"), "init")) {
                    sInit = "init";
                    isInit = true;
                }
            }
        }

        setTitle("供应商装箱");

        toPackBinRegion.setVisibility(View.GONE);

        setByEach();

        // Pack type selects the stock label. Any other type leaves the label unchanged.
        switch (mPackType) {
            case "in":
                mTvWarehouseType.setText("进货暂存位库存");
                break;
            case "return":
                mTvWarehouseType.setText("销退暂存位库存");
                break;
            case "defective":
                mTvWarehouseType.setText("次品暂存位库存");
                break;
            case "pick":
                mTvWarehouseType.setText("拣货暂存位库存");
                break;
            case "default":
                mTvWarehouseType.setText("通用暂存位库存");
                break;
        }

        // Settings are read from JustSP. Confirm-box is off in box-send mode, and mixing is
        // allowed only when produced batches are off or the bin allows several batches.
        // onActivityResult applies the same rule after the settings screen closes.
        isAffirmBox = JustSP.get().getBoolean("isAffirmBox", false) && !JustSP.get().getBoolean("PACK_SEND", false);
        isInitPrint = JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false);
        isQC = JustSP.get().getBoolean("isQC", false);
        isPrint = JustSP.get().getBoolean("isPrint", false);
        isMixed = JustSP.get().getBoolean("isMixed", false)
                && (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin());
        isBluePrint = JustSP.get().getBoolean("USE_BLUETOOTH_PRINT", false);
        isOutside = JustSP.get().getBoolean("isOutside", false);
        isNegative = JustSP.get().getBoolean("isNegative", false);

        if (_WMSSetting.EnableProducedBatch && !JustSP.get().getBoolean("PACK_SEND", false)) {   //开启生产批号
            // The source batch view is hidden in default-pack mode and in total-by-per-box mode.
            mProductView.setVisibility(!isProducedBatchByDefaultPackOrAllowMultiple() && !JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false) ? View.VISIBLE : View.GONE);
            gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules == 2
                    && !isProducedBatchByDefaultPackOrAllowMultiple()
                    && !JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false) ? View.VISIBLE : View.GONE);
        }

        // Makes sure one of the three quantity modes is on, falling back to total-by-per-box.
        if (!JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                && !JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                && !JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
            JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", true);
        }

        showSettingInfo();

        resetPage(false);
    }

    //重 置 页 面
    private void resetPage(boolean isPackSetting) {
        mSkuInfo = null;
        binEdit.setText("");
        packEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        binStockView.setText("");
        packStockView.setText("");
        mEtPlusOrder.setText("");
        mEtPurchase.setText("");
        mEtPack.setText("");
        mCoId = "";
        isHaveBatch = false;
        qcEdit.setText("");
        mProductView.reset();
        mProductViewDst.reset();
        mProductViewDst.setVisibility(View.GONE);
        mLayoutGysDst.setVisibility(View.GONE);
        mEtGys.setText("");
        gysEdit.setText("");

        supplierId = 0;
        batchId = "";
        mPoSupplierId = 0;
        mPoSupplierName = "";
        producedDate = "";
        expirationDate = "";

        lastSku = "";
        isChooseBatch = false;
        mPackList.clear();
        mPackSkuQty = BigDecimal.ZERO;
        mPackQty = BigDecimal.ZERO;
        mTvPackQty.setText("");
        mTvPackSkuQty.setText("");

        cleanSkuInfo();
        packQty = BigDecimal.ZERO;

        _QcId = 0;
        sub_qty = BigDecimal.ZERO;

        // Without QC entry the QC row is hidden and the active box id is left as it was.
        if (isQC) {
            activePackId = "";

            qcLayout.setVisibility(View.VISIBLE);
            setFocusAndSetTextNoDelay(qcEdit, "");
        } else {
            qcLayout.setVisibility(View.GONE);
            setFocusAndSetTextNoDelay(binEdit, "");
        }

        // Per-box-quantity mode shrinks the by-each toggle to zero width and forces by-each off.
        // Otherwise the toggle is made square and shows the current state.
        if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
            zhuTxt.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams param = zhuTxt.getLayoutParams();
            param.width = 0;
            zhuTxt.setLayoutParams(param);
            isByEach = false;
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        } else {
            zhuTxt.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams param = zhuTxt.getLayoutParams();
            param.width = param.height;
            zhuTxt.setLayoutParams(param);
            zhuTxt.setImageResource(isByEach ? R.drawable.icon_scan_zhu : R.drawable.icon_scan_zhu_off);
        }

        // Box-send mode shows the send panel and box field and hides the single-SKU inputs and the
        // print-box row.
        mLayoutPackSendInfo.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.VISIBLE : View.GONE);
        singleMsgLayout.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.GONE : View.VISIBLE);
        packageLayout.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.GONE : View.VISIBLE);
        mLayoutSkuEdit.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.GONE : View.VISIBLE);
        mLayoutPack.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.VISIBLE : View.GONE);
        printPackBtn.setText(JustSP.get().getBoolean("PACK_SEND", false) ? "装箱出库" : "保存箱信息");
        // Java gives && priority over ||. So the box count row is shown only when per-box-quantity
        // or total-by-boxes mode is on, and neither single-box nor box-send mode is on.
        mLayoutPackQty.setVisibility(!JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)
                && !JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                || JustSP.get().getBoolean("ONE_PACK", false)
                || JustSP.get().getBoolean("PACK_SEND", false)
                ? View.GONE : View.VISIBLE);
        // The per-box quantity row is shown in per-box-quantity or total-by-per-box mode, but not
        // while box-send mode is on.
        mLayoutPackSkuQty.setVisibility(!JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)
                && !JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                || JustSP.get().getBoolean("PACK_SEND", false)
                ? View.GONE : View.VISIBLE);
        // The total quantity row is shown in either total mode, unless by-each or box-send mode is
        // on.
        mLayoutSkuQty.setVisibility(!JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                && !JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                || isByEach
                || JustSP.get().getBoolean("PACK_SEND", false)
                ? View.GONE : View.VISIBLE);
        mTvSkuQty.setText(JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                || JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                ? JustSP.get().getBoolean("PACK_SEND", false)
                ? "数量" : "商品总数" : "数量");

        skuEdit.setHint("");
        mLayoutPrintPack.setVisibility(JustSP.get().getBoolean("PACK_SEND", false) ? View.GONE : View.VISIBLE);

        // Focus priority: QC field first, then purchaser, then order number, then SKU.
        if (isQC) {
            setFocusAndSetTextNoDelay(qcEdit, "");
        } else if (isChoosePurchaseOn()) {
            setFocusAndSetTextNoDelay(mEtPurchase, "");
        } else {
            setFocusAndSetTextNoDelay(isPurchaseOrderOn() ? mEtPlusOrder : skuEdit, "");
        }

        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);

        mLayoutPlusOrder.setVisibility(isPurchaseOrderOn() ? View.VISIBLE : View.GONE);
        mLayoutPurchase.setVisibility(isChoosePurchaseOn() ? View.VISIBLE : View.GONE);

        resetPlLayout();

        // Display rows are cleared only on a full reset that found rows to clear. The quantity and
        // order fields are emptied along with them.
        if (!isPackSetting && mSkuItems.size() != 0) {
            mSkuItems.clear();
            mEtPackQty.setText("");
            mEtPackSkuQty.setText("");
            mEtPlusOrder.setText("");
            skuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the next step after a destination expiration date: the supplier field if it is
     * shown, a batch lookup in default-pack mode, and otherwise quantity entry.
     */
    private void judgeSetFocusDst(String type, String cache) {
        if (mLayoutGysDst.getVisibility() == View.VISIBLE) {
            setFocus(mEtGys);

        } else if (isProducedBatchByDefaultPackOrAllowMultiple()) {
            final BatchIdInfoModel mBatchModel = new BatchIdInfoModel();
            mBatchModel.batchId = batchId;
            mBatchModel.producedDate = producedDate;

            if (type.equalsIgnoreCase(ProductView.TYPE_EXPIRATION_DATE)) {
                mBatchModel.expirationDate = expirationDate;
            }

            mBatchModel.skuId = skuEdit.getText().toString().trim();

            getDefaultPackItemsBatchInfo(mBatchModel);

        } else {
            goQty();
        }
    }

    /**
     * Reply to a destination supplier code. It stores the id and name, then either looks up the
     * staging batches for that batch and supplier or goes to quantity entry.
     */
    @Override
    public void onCheckSupplierCode(JSONObject data) {
        supplierId = StringUtil.getIntValue(data, "id");

        if (data != null && data.containsKey("name")) {
            supplierName = StringUtil.getString(data, "name");
            mEtGys.setText(data.getString("name"));

        }

        if (isProducedBatchByDefaultPackOrAllowMultiple()) {
            final BatchIdInfoModel mBatchModel = new BatchIdInfoModel();
            mBatchModel.batchId = batchId;
            mBatchModel.producedDate = producedDate;
            mBatchModel.expirationDate = expirationDate;
            mBatchModel.supplierId = supplierId;
            mBatchModel.skuId = skuEdit.getText().toString().trim();

            getDefaultPackItemsBatchInfo(mBatchModel);
        } else
            goQty();
    }

    //设 置 装 箱 设 置
    private void goToPackSetting() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String gysPackType = JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false) ? "1" : "0";
        gysPackType = JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false) ? "2" : gysPackType;
        gysPackType = JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false) ? "3" : gysPackType;
        bundle.putString("type", mPackType);
        bundle.putString("title", "装箱设置");
        bundle.putBoolean("isHaveScanItems", !mScanItems.isEmpty());
        bundle.putBoolean("isPlusOrder", JustSP.get().getBoolean("CHOOSE_PLUS_ORDER", false));
        bundle.putBoolean("isChoosePurchase", JustSP.get().getBoolean("CHOOSE_PURCHASE", false));
        bundle.putBoolean("isChooseOnePack", JustSP.get().getBoolean("ONE_PACK", false));
        bundle.putString("gysPackType", gysPackType);
        intent.setClass(this, ErpToPackSettingActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
        this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Prints the box label. Bluetooth sends the returned printCode. The other printers receive one
     * job per printer IP, with all print data for that IP gathered in its dataList: three tasks on
     * two IPs become two jobs.
     */
    private void printBin(List<Object> paramList) {
        printPack("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPackWithType", paramList, this, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                final AjaxInfo result = (AjaxInfo) msg.obj;
                if (!result.IsSuccess) {
                    DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                    return false;
                }

                final PrintUtil printUtil = (PrintUtil) result.Obj;
                if (isBluePrint) {
                    ServicesBlueThPrint.startPrint(
                            mBaseActivity,
                            ((JSONObject) printUtil.ReAjaxObj).getString("printCode")
                    );
                } else {
                    final TaskPrint mainTask = printUtil.GetTaskPrint();
                    if (mainTask == null) {
                        DialogJst.showError(mBaseActivity,
                                "箱[" + activePackId + "]未找到打印机!",
                                3);
                        return false;
                    }
                    final List<TaskPrint> taskList = printUtil.GetTaskPrintList(mainTask, 1, 1);

                    // 按打印机 ip 合并打印数据
                    final Map<String, TaskPrint> printMap = new HashMap<>();

                    for (final TaskPrint taskPrint : taskList) {
                        final String printCode = taskPrint.ip; // 键
                        TaskPrint item = new TaskPrint();

                        if (printMap.containsKey(printCode)) {
                            // 包含
                            item = printMap.get(printCode);

                            if (item != null) {

                                item.dataList.add(taskPrint.printCode);
                            }

                        } else {
                            item.ip = taskPrint.ip;
                            item.port = taskPrint.port;
                            item.printCode = "";

                            item.dataList.add(taskPrint.printCode);

                            // 放入集合
                            printMap.put(printCode, item);
                        }
                    }

                    for (final String printCode : printMap.keySet()) {
                        final TaskPrint taskPrint = printMap.get(printCode);
                        if (taskPrint != null)
                            ServicesPrint.startPrint(mBaseContext, taskPrint);
                    }

                    playEnd();
                    showToast("箱[" + activePackId + "]已发送打印!");
                    // The page is reset here only when list printing is off. onSubmitAffirmBin
                    // resets the page after both print calls in either case.
                    if (!isPrint) {
                        resetPage(false);
                    }
                }

                return false;
            }
        }));
    }

    /**
     * Arguments of the box label request: the printer type, then the box id.
     */
    private List<Object> initPrintList() {
        final List<Object> result = new ArrayList<Object>();
        result.add(isBluePrint ? "Gprint" : "Zprint"); // 打印机类型
        result.add(activePackId);// 箱条码

        return result;
    }

    /**
     * Checks the typed quantity, applies the sub-pack multiplier and range limits, then hands the
     * quantity to batch mode or to the box builder.
     */
    private void goodsQtyEnter() {
        String sQty = qtyEdit.getText().toString().trim();
        if (StringUtil.isQtyIncludeMinus(sQty) == false) {
            showToast("请输入正确的数量！");
            qtyEdit.setText("");
            return;
        }

        BigDecimal mQty = DecimalUtil.toBigDecimal(sQty);
        // The sub-pack text has the form "X n". For example, a quantity of 2 with "X 6" becomes
        // 12.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            mQty = DecimalUtil.multiply(mQty, subPackQtyText.getText().toString().replace("X ", ""));
            sub_qty = mQty;
        }
        if (!isNegative) {
            // Unless negatives are allowed, the box may not end below zero. With packQty 0, an
            // entry of -3 is refused. Outside init mode any negative entry is refused as well.
            if (DecimalUtil.smallerThanZero(DecimalUtil.add(mQty, packQty))) {
                showToast("当前可操作数量不足！");
                qtyEdit.setText("");
                return;
            }
            // 判断是负数
            if (DecimalUtil.smallerThanZero(mQty) && !isInit) {
                showToast("入库数量必须大于0");
                qtyEdit.setText("");
                return;
            }
        }

        /** 判断商品是否启用生产批次 **/
        if (mProductViewDst.isEnableProductionBatch()) {
            //默认装箱和允许多批次时，装箱的数量不能大于批次数量
            if (isProducedBatchByDefaultPackOrAllowMultiple()) {
                // A quantity above the staging batch quantity is refused outside init mode. With 8
                // on the bin, 9 is rejected.
                if (DecimalUtil.greaterThan(mQty, mBatchPackQty) && !isInit) {
                    qtyEdit.setText("");
                    showToast("装箱数量必须小于暂存位商品批次数量");
                    return;
                }
            }

        }
        if (DecimalUtil.greaterThan(mQty, StringUtil.MaxInputCount)) {
            showToast(R.string.err_number_out);
            qtyEdit.setText("");
            return;
        }
        // Batch mode adds the line to skuInfoList. If a batch is still needed, the focus goes to
        // the batch field. Otherwise the fields clear for the next scan.
        if (isPL) {
            // 有子包装数量时取换算后的数量
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
                curSkuInfo.Qty = sub_qty;
            } else {
                curSkuInfo.Qty = DecimalUtil.toBigDecimal(sQty);
            }
            addSkuToList(curSkuInfo);

            if (_WMSSetting.EnableProducedBatch && mProductView.isEnableProductionBatch()
                    && !isProducedBatchByDefaultPackOrAllowMultiple()) {// 启用生产批次且不按默认装箱/多批次处理
                setFocus(qtyEdit, false);
                setFocus(skuEdit, false);
                gysLayout.setVisibility(_WMSSetting.ProducedBatchWarehouseRules != 2 ||
                        isProducedBatchByDefaultPackOrAllowMultiple() ? View.GONE : View.VISIBLE);
                setFocus(mProductView.getBatchIdEditer(), true);
            } else {
                skuEdit.setText("");
                qtyEdit.setText("");
                mProductViewDst.reset();
                mProductViewDst.setVisibility(View.GONE);
                mLayoutGysDst.setVisibility(View.GONE);
                mEtGys.setText("");
                setFocus(qtyEdit, false);
                setFocus(skuEdit, true);
            }

            updateScanitemInfo();
        } else {
            // Single-box mode builds the box at once. Otherwise the focus moves to the per-box
            // quantity field or the box count field, depending on the mode.
            boolean isAddScnaitem = JustSP.get().getBoolean("ONE_PACK", false);
            if (isAddScnaitem) {
                // 直接加到装箱明细中
                addScanItem();

                resetQtyAndProduct();
                mProductViewDst.reset();
                mProductViewDst.setVisibility(View.GONE);
                mLayoutGysDst.setVisibility(View.GONE);
                mEtGys.setText("");
                setFocusAndSetTextNoDelay(skuEdit, "");
            } else {
                boolean isMultiScan = JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false);
                if (isMultiScan) {
                    setFocusAndSetTextNoDelay(mEtPackSkuQty, "");
                } else {
                    boolean packByQty = JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false);
                    if (packByQty) {
                        setFocusAndSetTextNoDelay(mEtPackQty, "");
                    }
                }
            }

        }
    }

    /**
     * Adds the entered quantity to the box totals and merges it into the display rows. Three
     * matching rules apply: bin multi-batch, default-pack batch, and plain SKU. If no row matches,
     * a new row is added.
     */
    private void submit() {
        sub_qty = BigDecimal.ZERO;
        boolean found = false;  // 标记是否已找到相同项

        BigDecimal qQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && subPackQtyText.getText().length() > 0) {
            qQty = DecimalUtil.multiply(qQty, subPackQtyText.getText().toString().replace("X ", ""));
        }
        packQty = DecimalUtil.add(packQty, qQty);
        scanQty = DecimalUtil.add(scanQty, qQty);
        packStockView.setText(DecimalUtil.getShowBigDecimal(packQty));
        ErpToPackItem item = new ErpToPackItem();
        for (ErpToPackItem mSkuItem : mSkuItems) {
            // 根据货位批次规则过滤--允许在相同货位存储多个生产日期的商品
            if (isAllowMultipleBatchByBinAndEnable()) {
                // && binds tighter than ||. So a lone row without a batch is merged, as is any row
                // with the same SKU, batch and produced date.
                if (mSkuItems.size() == 1 && StringUtil.isEmpty(mSkuItem.batchId)
                        || (activeSkuid.equals(mSkuItem.skuId) && TextUtils.equals(mSkuItem.batchId, batchId) && TextUtils.equals(mSkuItem.producedDate, producedDate))) {
                    found = true;  // 标记为已找到相同项
                    mSkuItem.skuCount = DecimalUtil.add(mSkuItem.skuCount, qQty);
                    mSkuItem.skuSn = activeSkuSn;
                    mSkuItem.batchId = batchId;
                    mSkuItem.producedDate = producedDate;
                    mSkuItem.expirationDate = expirationDate;
                    mSkuItem.supplierId = supplierId;
                    skuAdapter.notifyDataSetChanged();
                    break;
                }
            } else if (isProducedBatchByDefaultPackOrAllowMultiple() && mProductViewDst.isEnableProductionBatch()) {
                // 启用了默认装箱规则或多批次，并且商品启用了生产批次
                if ((activeSkuid.equals(mSkuItem.skuId) && TextUtils.equals(mSkuItem.batchId, batchId) && TextUtils.equals(mSkuItem.producedDate, producedDate))) {
                    found = true;  // 标记为已找到相同项
                    /**如果之前输入的批次为空，则更新一下批次**/
                    if (StringUtil.isEmpty(mSkuItem.batchId)) {
                        mSkuItem.skuCount = DecimalUtil.add(mSkuItem.skuCount, qQty);
                        mSkuItem.skuSn = activeSkuSn;
                        mSkuItem.batchId = batchId;
                        mSkuItem.producedDate = producedDate;
                        mSkuItem.expirationDate = expirationDate;
                        mSkuItem.supplierId = supplierId;
                        skuAdapter.notifyDataSetChanged();
                        break;
                    } else {
                        mSkuItem.skuCount = DecimalUtil.add(mSkuItem.skuCount, qQty);
                        mSkuItem.skuSn = activeSkuSn;
                        skuAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                //不同批次下，如果以前有扫描过这个商品，则后生成另一个记录
                else if (activeSkuid.equals(mSkuItem.skuId)) {
                    item.skuColor = mSkuItem.skuColor;
                    item.skuName = mSkuItem.skuName;
                    item.skuPicture = mSkuItem.skuPicture;
                    item.skuStyle = mSkuItem.skuStyle;
                    item.skuStandardNum = mSkuItem.skuStandardNum;
                    skuAdapter.notifyDataSetChanged();
                }
            } else {
                if (activeSkuid.equals(mSkuItem.skuId)) {
                    found = true;  // 标记为已找到相同项
                    mSkuItem.skuCount = DecimalUtil.add(mSkuItem.skuCount, qQty);
                    mSkuItem.skuSn = activeSkuSn;
                    mSkuItem.appendSkusn(activeSkuSn);
                    skuAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        if (!found) {
            item.skuId = skuEdit.getText().toString().trim();
            item.skuSn = activeSkuSn;
            item.skuCount = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
            item.batchId = batchId;
            item.producedDate = producedDate;
            item.expirationDate = expirationDate;
            item.supplierId = supplierId;
            item.skuName = mSkuInfo.Name;
            item.skuColor = mSkuInfo.PropertiesValue;
            item.skuStyle = mSkuInfo.IId;
            item.bin = mSkuInfo.bin;
            mSkuItems.add(item);

            skuAdapter.notifyDataSetChanged();
        }

        //还原成默认状态 供应商和供应商编辑框影藏
        mProductViewDst.reset();
        mProductViewDst.setVisibility(View.GONE);
        mLayoutGysDst.setVisibility(View.GONE);
        mEtGys.setText("");

        qtyEdit.setText("");
        skuEdit.setText("");
        setFocus(skuEdit);
        subPackQtyText.setText("");
        subPackQtyText.setVisibility(View.GONE);
    }

    /*
     * 获取json数据
     */
    private String getArgjson() {
        JSONObject jo_arg = new JSONObject();

        jo_arg.put("fromPackId", "");

        jo_arg.put("packQty", packCountEdit.getText().toString());

        JSONArray ja_skuList = new JSONArray();
        for (int i = 0; i < skuInfoList.size(); i++) {
            SkuInfo mItem = this.skuInfoList.get(i);
            JSONObject jo_skuobj = new JSONObject();
            jo_skuobj.put("skuId", mItem.SkuId);
            jo_skuobj.put("qty", mItem.Qty);

            JSONArray ja_skuSns = new JSONArray();
            ja_skuSns.addAll(mItem.skuSnsList);
            jo_skuobj.put("skuSns", ja_skuSns);

            ja_skuList.add(jo_skuobj);
        }

        jo_arg.put("skuList", ja_skuList);
        if (StringUtil.isNotEmpty(batchId)) {
            jo_arg.put("batchId", batchId);
            //判断是否开启生产批次，未开启且未选择批次时，生产日期默认为当前日期
            if (!_WMSSetting.EnableProducedBatch) {
                // With produced batches off and no batch picked, the produced date sent is today
                // in yyyy-MM-dd form.
                String mProducedDate = this.isChooseBatch ? producedDate : getNowTime();
                jo_arg.put("producedDate", mProducedDate);
            } else {
                String mProducedDate = this.isChooseBatch ? producedDate : producedDate;
                jo_arg.put("producedDate", mProducedDate);
            }
            //开启有效期提交
            if (JustSP.get().getBoolean("key_expiration_date", false)
                    || this.isChooseBatch) {
                jo_arg.put("expirationDate", expirationDate);
            }

        }
        jo_arg.put("supplierId", supplierId);
        jo_arg.put("qcId", isQC ? _QcId : 0L);
        return jo_arg.toJSONString();
    }

    /**
     * Checks a scan against the bin through CheckBinSku, sending the bin, the scanned code and the
     * SKU id. A reply starting with "E" is an error. Any other reply is the bin's JSON for that
     * SKU.
     */
    private void goodsIdEnterByBin(final SkuInfo skuInfo, final String scanSkuId) {

        List<Object> argList = new ArrayList<Object>();
        argList.add(StringUtil.formatInput(binEdit.getText().toString()));
        argList.add(scanSkuId);
        argList.add(skuInfo.SkuId);
        CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx", "CheckBinSku",
                argList, this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        Bundle bundle = msg.getData();
                        boolean isSuccess = bundle.getBoolean("IsSuccess");
                        if (!isSuccess) {
                            DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                            return;
                        }

                        String result = bundle.getString("returnValue");
                        if (StringUtil.isEmpty(result)) return;

                        if (result.startsWith("E")) {
                            DialogJst.showError(mBaseActivity, result, 3);
                        } else {
                            // 解析该货位上的商品信息
                            mSkuBinInfo = JSONObject.parseObject(result);
                            if (skuInfo.IsSkuSN) {
                                mSkuBinInfo.put("skuSn", scanSkuId);
                            }
                            mSkuBinInfo.put("IsSkuSN", skuInfo.IsSkuSN);
                            // Mixing is refused when the bin's SKU differs from the previous SKU
                            // in this box.
                            if (!isMixed && !StringUtil.isEmpty(lastSku)
                                    && !mSkuBinInfo.getString("SkuId").equalsIgnoreCase(lastSku)) {
                                DialogJst.showError(mBaseActivity, "不允许混装", 2);

                                skuEdit.setText("");
                                return;
                            }

                            lastSku = mSkuInfo.SkuId;

                            // A box that already carries a batch reuses it: the destination view
                            // is opened and filled with the batch, and the flow goes straight to
                            // quantity entry.
                            if (StringUtil.isNotEmpty(lastSku) && !isMixed && StringUtil.isNotEmpty(batchId)) {//存在生产批次
                                mProductViewDst.initOpen();
                                // 开启占用展现供应商
                                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                                    mEtGys.setText(supplierName);
                                    mEtGys.setVisibility(View.VISIBLE);
                                    setFocus(mEtGys, false);
                                    mLayoutGysDst.setVisibility(View.VISIBLE);
                                }
                                mProductViewDst.setValue(batchId, producedDate, expirationDate);
                                goQty();
                            } else if (isAllowMultipleBatchByBin() && StringUtil.getBooleanValue(mSkuBinInfo, "IsEnableProductionBatch", false)) {
                                BatchIdInfoModel mBatchModel = new BatchIdInfoModel();
                                getDefaultPackItemsBatchInfo(mBatchModel);
                            } else {
                                addSkuInfo();
                                goQty();
                            }
                        }

                    }
                });
    }

    /**
     * Resolves a scan to a SKU. The route is the bin path when a bin is set, otherwise the
     * purchase order (local lines or server), the purchaser catalog, or the general lookup. Each
     * route ends in analysisSkuInfo or goodsIdEnterByBin.
     */
    private void goodsIdEnter(String input) {
        String skuId = Utility.formatSkuId(skuEdit);
        boolean isSkuSN = CommonRequest.isSkuSN(Utility.formatSkuId(skuEdit), null);
        if (StringUtil.isEmpty(skuId)) {
            DialogJst.showError(mBaseActivity, "请先输入商品编码", 3);
            return;
        }

        // A unique code already scanned is refused before any lookup.
        if (isSkuSN && skuSnList.contains(skuId)) {
            skuEdit.setText("");
            subPackQtyText.setVisibility(View.GONE);
            subPackQtyText.setText("");
            DialogJst.showError(mBaseActivity, "唯一码[" + skuId + "]已扫描", 3);
            return;
        }

        if (!StringUtil.isEmpty(skuId)) {
            if (!this.checkSkuId(skuId)) {
                skuEdit.setText("");
                subPackQtyText.setVisibility(View.GONE);
                subPackQtyText.setText("");
                return;
            } else {
                activeSkuSn = null;
                activeSkuid = null;

                if (!StringUtil.isEmpty(ibinId)) {
                    loadSkuInfo(input, skuId);
                } else {
                    if (isPurchaseOrderOn()) {
                        if (StringUtil.isNotEmpty(mCoId)) {
                            // With a purchaser set, the order lines loaded earlier are searched
                            // locally, and the last matching line wins.
                            for (int i = 0; i < mPOItems.size(); i++) {
                                JSONObject jsonObject = mPOItems.getJSONObject(i);
                                if (TextUtils.equals(StringUtil.getString(jsonObject, "sku_id"), skuId)) {
                                    SkuInfo skuInfo = new SkuInfo();
                                    skuInfo.SkuId = StringUtil.getString(jsonObject, "sku_id");
                                    skuInfo.name = StringUtil.getString(jsonObject, "name");
                                    skuInfo.Qty = StringUtil.getBigDecimal(jsonObject, "qty");
                                    skuInfo.PropertiesValue = StringUtil.getString(jsonObject, "properties_value");
                                    skuInfo.pic = StringUtil.getString(jsonObject, "pic");
                                    skuInfo.IId = StringUtil.getString(jsonObject, "i_id");
                                    skuInfo.Price = StringUtil.getFloatValue(jsonObject, "price");
                                    skuInfo.IsEnableProductionBatch = StringUtil.getBooleanValue(jsonObject, "isEnableProductionBatch");
                                    mSkuInfo = skuInfo;
                                }
                            }
                            if (mSkuInfo == null) {//没有找到商品
                                showToast("商品不在采购单中");
                                return;
                            } else {
                                analysisSkuInfo();
                            }


                        } else {
                            // Without a purchaser the order SKU is checked on the server, and the
                            // reply arrives in onCheckPoSku.
                            mPresenter.checkPoSku(this, skuId, mPOId);
                        }
                    } else {
                        if (StringUtil.isNotEmpty(mCoId)) {
                            List<Object> obs = new ArrayList<>();
                            JSONObject param = new JSONObject();
                            param.put("sku_id", skuId);
                            param.put("mode", "scm");
                            param.put("co_id", mCoId);
                            // Only the first match of the purchaser's catalog is requested and
                            // used.
                            param.put("PageIndex", 1);
                            param.put("PageSize", 1);
                            obs.add(param.toJSONString());

                            JustRequestUtil.post(this, "/mobile/service/sku/sku.aspx", "GetScmModeSkuList", obs, new RequestCallBack() {
                                @Override
                                public void onSuccess(Object readData, String returnString) {
                                    try {
                                        List<SkuInfo> skuInfoList = JSON.parseArray(readData.toString(), SkuInfo.class);
                                        if (skuInfoList.isEmpty()) {
                                            setFocusAndSetTextNoDelay(skuEdit, "");
                                            DialogJst.showError(ErpSupplierPackActivity.this, "该采购商不存在商品" + skuId + "，请重新扫描", 2);
                                        } else {
                                            SkuInfo skuInfo = skuInfoList.get(0);
                                            if (skuInfo == null)
                                                return;
                                            mSkuInfo = skuInfo;
                                            checkSkuEnableAndParse();

                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int request_code, String errorInfo) {
                                    setFocusAndSetTextNoDelay(skuEdit, "");
                                    DialogJst.showError(ErpSupplierPackActivity.this, errorInfo, 2);
                                }
                            });
                        } else {

                            CommonRequest.getSkuInfo(this, Scan.OnlyQuery, input, skuId, new CommonRequest.OnSkuLoadListener() {
                                @Override
                                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                                    if (ajaxInfo.IsSuccess) {
                                        SkuInfo skuInfo = (SkuInfo) ajaxInfo.Obj;
                                        if (skuInfo == null)
                                            return;
                                        // In single-box mode the mixing check runs here, before
                                        // any SKU state is changed.
                                        if (JustSP.get().getBoolean("ONE_PACK", false)) {
                                            if (!isMixed && !StringUtil.isEmpty(lastSku)
                                                    && !skuInfo.SkuId.equalsIgnoreCase(lastSku)) {
                                                DialogJst.showError(mBaseActivity, "不允许混装", 2);
                                                skuEdit.setText("");
                                                return;
                                            }
                                        }
                                        mSkuInfo = skuInfo;
                                        checkSkuEnableAndParse();
                                    } else {
                                        setFocusAndSetTextNoDelay(skuEdit, "");
                                        subPackQtyText.setVisibility(View.GONE);
                                        subPackQtyText.setText("");
                                        DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                    }
                                }
                            });
                        }
                    }
                }

                // The stock lookup is started for every valid scan, whichever route resolved it.
                getSkuBinInfoJson(skuId);
            }
        }
    }

    /**
     * 是否开启采购单流程
     */
    private boolean isPurchaseOrderOn() {
        return JustSP.get().getBoolean("CHOOSE_PLUS_ORDER", false);
    }

    /**
     * 是否开启关联采购流程
     */
    private boolean isChoosePurchaseOn() {
        return JustSP.get().getBoolean("CHOOSE_PURCHASE", false);
    }

    /**
     * When the SKU's EnableString is "-1", the dialog reports the item as disabled and packing
     * goes on only after the user confirms.
     */
    private void checkSkuEnableAndParse() {
        if (TextUtils.equals(mSkuInfo.EnableString, "-1")) {
            skuEnableTip(new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    analysisSkuInfo();
                }

                @Override
                public void onCancel() {
                    setFocusAndSetTextNoDelay(skuEdit, "");
                }
            });
        } else {
            analysisSkuInfo();
        }
    }

    private void skuEnableTip(DialogJst.OnActionListener callback) {
        DialogJst.sendConfrimMessage(this, "商品禁用，确认要装箱吗？", new DialogJst.OnActionListener() {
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

    /**
     * Applies a resolved SKU. It offers a chooser when the SKU has several codes, enforces the
     * mixing, by-each and unique-code rules, sets the batch formats, and then adds the row or asks
     * for a batch.
     */
    private void analysisSkuInfo() {
        // 如果有多个商品编码，进入列表选择
        if (null != mSkuInfo.skuCodeItems && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent it2 = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            it2.putExtras(bundle);
            it2.setClass(this, ErpSkuListActivity.class);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(it2, 105);
            setFocusAndSetTextNoDelay(skuEdit, "");
        } else {

            isChooseSkuCode = false;

            if (!isMixed && !StringUtil.isEmpty(lastSku) && !mSkuInfo.SkuId.equalsIgnoreCase(lastSku)) {
                DialogJst.showError(mBaseActivity, "不允许混装", 2);
                setFocusAndSetTextNoDelay(skuEdit, "");
                // The rejected SKU is replaced by the one still on screen.
                mSkuInfo = curSkuInfo;
                return;
            }

            // In by-each mode a different SKU is refused while the current one still has a
            // quantity entered, unless single-box mode is on.
            if (isByEach && (!lastSku.equalsIgnoreCase(mSkuInfo.SkuId))) {
                if (StringUtil.isNotEmpty(qtyEdit.getText().toString()) && !JustSP.get().getBoolean("ONE_PACK", false)) {
                    showToast("开启逐件扫描，请先操作完当前商品" + lastSku);
                    setFocusAndSetTextNoDelay(skuEdit, "");
                    return;
                }
            }

            mProductView.setBatchEnableAndFormat(mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat, mSkuInfo.ExpirationDateFormat);//根据商品设置生产批号的可见性和日期控件的格式
            mProductViewDst.setBatchEnableAndFormat(mSkuInfo.IsEnableProductionBatch, mSkuInfo.ProductionBatchFormat, mSkuInfo.ExpirationDateFormat);//根据商品设置生产批号的可见性和日期控件的格式

            // Every scanned code is recorded on the SKU. getArgjson sends these as skuSns.
            mSkuInfo.skuSnsList.add(mSkuInfo.ScanSkuId);
            if (mSkuInfo.IsSkuSN) { // 扫到sku码是唯一码
                if (skuSnList.contains(mSkuInfo.ScanSkuId)) {
                    skuEdit.setText("");
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                    DialogJst.showError(mBaseActivity, "唯一码[" + mSkuInfo.ScanSkuId + "]已扫描", 3);
                    return;
                }

                // 混装时，不能混装唯一码或商品
                if (skuInfoList.isEmpty()) {
                    isSkuSN = true;
                } else if (!isSkuSN && isPL) {
                    showToast("唯一码与商品编码不能混装，请扫唯一码");
                    skuEdit.setText("");
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                    return;
                }
                skuSnList.add(mSkuInfo.ScanSkuId);
                activeSkuSn = mSkuInfo.ScanSkuId;
            } else {
                // 扫到的是商品编码
                if (skuInfoList.isEmpty()) {
                    isSkuSN = false;
                } else if (isSkuSN && isPL) {
                    showToast("唯一码与商品编码不能混装，请扫商品编码");
                    skuEdit.setText("");
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                    return;
                }
            }
            // 生产批号
            if (StringUtil.isNotEmpty(lastSku) && !isMixed && StringUtil.isNotEmpty(producedDate)
                    && isProducedBatchByDefaultPackOrAllowMultiple()) {// 有上次的sku和批号,没有开启混装条件
                mProductViewDst.initOpen();
                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                    mEtGys.setText(supplierName);
                    mEtGys.setVisibility(View.VISIBLE);
                    setFocus(mEtGys, false);
                    mLayoutGysDst.setVisibility(View.VISIBLE);
                }
                mProductViewDst.setValue(batchId, producedDate, expirationDate);
                goQty();
            } else if (isProducedBatchByDefaultPackOrAllowMultiple() && mSkuInfo.IsEnableProductionBatch) {//开启多批次，没有上次的批号
                getDefaultPackItemsBatchInfo(new BatchIdInfoModel());
            } else {
                addSkuInfo();
                goQty();
            }
        }
    }

    /**
     * Puts the SKU at the top of the display list. addScanItem and getErpToPackItem users rely on
     * index 0 being the SKU currently in progress.
     */
    private void addSkuInfo() {
        ErpToPackItem item = getErpToPackItem(mSkuInfo);
        if (mSkuInfo.IsSkuSN) {
            item.skuSn = Utility.formatSkuId(skuEdit);
        }
        mSkuItems.add(0, item);// 最新加到列表
        skuAdapter.notifyDataSetChanged();
        lastSku = mSkuInfo.SkuId;
        activeSkuid = mSkuInfo.SkuId;
        curSkuInfo = mSkuInfo;//用来显示商品
        showSkuInfo(mSkuInfo);
    }

    /**
     * 跳转到数量里
     */
    private void goQty() {
        // Quantity embedded in the scanned code, if the code format carries one.
        BigDecimal qty = StringUtil.getBigDecimal(CommonRequest.skuScanInfoParse(mSkuInfo.ScanSkuId), "Qty");

        if (isByEach || mSkuInfo.IsSkuSN) {
            // By-each scans and unique codes count as one unit, or as the sub-pack size when
            // sub-packs are on and SubPackQty is above zero (SubPackQty 6 gives 6).
            curSkuInfo.Qty = DecimalUtil.toBigDecimal(WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && (mSkuInfo.SubPackQty > 0) ? mSkuInfo.SubPackQty : 1);
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && (mSkuInfo.SubPackQty > 0)) {//带出箱规数
                skuEdit.setText(mSkuInfo.SkuId);
                subPackQtyText.setVisibility(View.VISIBLE);
                String text = "X " + mSkuInfo.SubPackQty;
                subPackQtyText.setText(text);
            } else {
                subPackQtyText.setVisibility(View.GONE);
                subPackQtyText.setText("");
            }
            if (isByEach) {
                // By-each sets the field to 1 when empty, or adds one to it. The box is built at
                // once, and resetQtyAndProduct then empties the field.
                if (StringUtil.isEmpty(qtyEdit.getText().toString())) {
                    qtyEdit.setText("1");
                } else {
                    BigDecimal tempText = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
                    qtyEdit.setText(DecimalUtil.getShowBigDecimal(DecimalUtil.add(tempText, 1)));
                }
                skuEdit.setHint(JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)?"按回车跳转到每箱数量输入框":"按回车跳转到箱数输入框");

                addScanItem();
                resetQtyAndProduct();
                setFocusAndSetTextNoDelay(skuEdit, "");


            } else {
                qtyEdit.setText("1");
                goodsQtyEnter();
            }
        } else {
            // A quantity in the scanned code is used directly. Otherwise the focus goes to the
            // per-box field or the quantity field for typing.
            if (DecimalUtil.greaterThanZero(qty)) { // 扫描信息中带有数量
                curSkuInfo.Qty = qty;
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(qty));
                goodsQtyEnter();
            } else {
                // 如果二维码规则中不包含数量，手动输入数量
                if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {//焦点放在每箱数量
                    hideInputSoft(skuEdit);
                    setFocusAndSetTextNoDelay(mEtPackQty,"");
                } else {
                    hideInputSoft(skuEdit);
                    setFocusAndSetTextNoDelay(qtyEdit,"");
                }
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && (mSkuInfo.SubPackQty > 0)) {//带出箱规数
                    skuEdit.setText(mSkuInfo.SkuId);
                    subPackQtyText.setVisibility(View.VISIBLE);
                    String text = "X " + mSkuInfo.SubPackQty;
                    subPackQtyText.setText(text);
                } else {
                    subPackQtyText.setVisibility(View.GONE);
                    subPackQtyText.setText("");
                }
            }
        }
    }

    /**
     * Dispatches picker results by request code: 100 settings, 110 and 120 batch lists,
     * 105/106/107/108 SKU pickers, 303 and 302 suppliers, 205 purchase order, 202 purchaser. A
     * null data intent ends it with no effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        if (data == null) {
            return;
        }

        if (requestCode == 100) {
            extras = data.getExtras();
            AppConfig.setMapVal("is_to_pack_by_each_defautpack", isByEach);
            isAffirmBox = JustSP.get().getBoolean("isAffirmBox", false) && !JustSP.get().getBoolean("PACK_SEND", false);
            isInitPrint = JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false);
            isQC = JustSP.get().getBoolean("isQC", false);
            isPrint = JustSP.get().getBoolean("isPrint", false);
            // Settings are read again, and mixing is turned back off when produced batches are on
            // without bin multi-batch, as in initValue.
            isMixed = JustSP.get().getBoolean("isMixed", false);
            // 启用生产批次且库位不允许多批次时，不允许混批
            if (isMixed && _WMSSetting.EnableProducedBatch && !isAllowMultipleBatchByBin()) {
                isMixed = false;
            }
            isBluePrint = JustSP.get().getBoolean("USE_BLUETOOTH_PRINT", false);
            isOutside = JustSP.get().getBoolean("isOutside", false);
            isNegative = JustSP.get().getBoolean("isNegative", false);
            showSettingInfo();
            // The box-send panel is visible while PACK_SEND is now false, meaning box-send mode
            // was just switched off, so the page is fully reset. Otherwise the settings screen's
            // isReset or isChangePackType extra decides how much is cleared.
            if (mLayoutPack.getVisibility() == View.VISIBLE && !JustSP.get().getBoolean("PACK_SEND", false)) {
                resetPage(false);
            } else {
                if (extras != null && extras.containsKey("isReset")) {
                    if (extras.getBoolean("isReset")) {
                        resetPage(false);
                        mScanItems.clear();
                    } else {
                        resetPage(true);
                    }
                } else if (extras != null && extras.containsKey("isChangePackType") && extras.getBoolean("isChangePackType")) {
                    mSkuItems.clear();
                    mEtPackQty.setText("");
                    mEtPackSkuQty.setText("");
                    mEtPlusOrder.setText("");
                    skuAdapter.notifyDataSetChanged();
                    resetPage(true);
                }
            }
        } else if (requestCode == 110) {
            extras = data.getExtras();
            // The batch counts as picked even when the reply carries no produced date.
            isChooseBatch = true;
            if (extras != null) {
                if (!StringUtil.isEmpty(extras.getString("produced_date"))) {
                    batchId = extras.getString("batch_id");
                    producedDate = extras.getString("produced_date");
                    if (extras.containsKey("expiration_date")) {
                        expirationDate = extras.getString("expiration_date");
                    }
                    supplierId = extras.getInt("supplier_id");
                    supplierName = extras.getString("supplier_name");
                    batchId = Utility.formatSkuId(batchId);
                    gysEdit.setText(supplierName);
                    // With the ENDDATE_PRODUCTDATE preference on, the view shows the batch and
                    // produced date without an expiration date.
                    if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false))
                        mProductView.setValue(batchId, producedDate);
                    else {
                        if (JustSP.get().getBoolean("key_expiration_date", false))
                            mProductView.setValue(batchId, producedDate, expirationDate);
                        else
                            mProductView.setValue(batchId, producedDate);
                    }
                    addScanItem();
                    resetQtyAndProduct();
                    //批次输入完毕后，切换焦点到SKU输入框
                    setFocusAndSetTextNoDelay(skuEdit, "");
                }
            }
        } else if (requestCode == 120) {
            extras = data.getExtras();
            isChooseBatch = true;
            if (extras != null) {
                if (!StringUtil.isEmpty(extras.getString("produced_date"))) {
                    batchId = extras.getString("batch_id");
                    producedDate = extras.getString("produced_date");
                    if (extras.containsKey("expiration_date")) {
                        expirationDate = extras.getString("expiration_date");
                    }
                    supplierId = extras.getInt("supplier_id");
                    supplierName = extras.getString("supplier_name");
                    batchId = Utility.formatSkuId(batchId);
                    mEtGys.setText(supplierName);
                    if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false))
                        mProductViewDst.setValue(batchId, producedDate);
                    else {
                        if (JustSP.get().getBoolean("key_expiration_date", false))
                            mProductViewDst.setValue(batchId, producedDate, expirationDate);
                        else
                            mProductViewDst.setValue(batchId, producedDate);

                    }
                    // Outside init mode the picked batch quantity becomes the limit for this SKU,
                    // and scanQty restarts at zero. The batch is copied onto the SKU before its
                    // row is added. In init mode the row was already added by
                    // getDefaultPackItemsBatchInfo.
                    if (!isInit) {
                        mBatchPackQty = DecimalUtil.toBigDecimal(extras.getString("qty"));
                        scanQty = BigDecimal.ZERO;
                        binStockView.setText(DecimalUtil.getShowBigDecimal(mBatchPackQty));
                        mProductViewDst.initOpen();
                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                            mEtGys.setText(supplierName);
                            mEtGys.setVisibility(View.VISIBLE);
                            setFocus(mEtGys, false);
                            mLayoutGysDst.setVisibility(View.VISIBLE);
                        }

                        mProductViewDst.setIsChoose(false);
                        mProductViewDst.setValue(batchId, producedDate, expirationDate);

                        if (mSkuInfo != null) {
                            mSkuInfo.BatchId = batchId;
                            mSkuInfo.producedDate = producedDate;
                            mSkuInfo.expirationDate = expirationDate;
                            mSkuInfo.SupplierId = supplierId;
                            mSkuInfo.SupplierName = supplierName;
                        }
                        addSkuInfo();
                    }
                    goQty();
                }
            }
        } else if (requestCode == 105) {
            // The by-each guard from analysisSkuInfo is repeated here so that a picked SKU cannot
            // replace one still being counted.
            String skuId = data.getStringExtra("skuid");
            if (!StringUtil.isEmpty(skuId)) {
                isChooseSkuCode = true;
                if (isByEach && !lastSku.equalsIgnoreCase(skuId) && StringUtil.isNotEmpty(qtyEdit.getText().toString()) && !JustSP.get().getBoolean("ONE_PACK", false)) {
                    showToast("开启逐件扫描，请先操作完当前商品" + lastSku);
                } else {
                    skuEdit.setText(skuId);
                    goodsIdEnter(skuId);
                }
            }
        } else if (requestCode == 106) {
            String skuId = data.getStringExtra("skuid");

            if (!StringUtil.isEmpty(skuId)) {
                isChooseSkuCode = true;
                skuEdit.setText(skuId);
                goodsIdEnter(skuId);
            }
        } else if (requestCode == 107) {
            String skuId = data.getStringExtra("skuId");
            skuEdit.setText(skuId);
            qtyEdit.setText("");
            setFocus(skuEdit);
            handleSkuInput();

        } else if (requestCode == 108) {
            String skuId = data.getStringExtra("sku_id");
            if (isByEach && !lastSku.equalsIgnoreCase(skuId) && StringUtil.isNotEmpty(qtyEdit.getText().toString()) && !JustSP.get().getBoolean("ONE_PACK", false)) {
                showToast("开启逐件扫描，请先操作完当前商品" + lastSku);
            } else {
                skuEdit.setText(skuId);
                goodsIdEnter(skuId);
            }

        } else if (requestCode == 303) {
            String supplyId = data.getStringExtra("supplyId");
            String name = data.getStringExtra("name");
            searchGysProduct(StringUtil.toInt(supplyId), name);
        } else if (requestCode == 302) {
            // The supplier id must be numeric, or the selection is refused and the field cleared.
            if (!StringUtil.isQty(StringUtil.getDefaultString(data.getStringExtra("supplyId"), ""))) {
                DialogJst.showError(mBaseActivity, "供应商编码异常，请重新选择供应商", 3);
                setFocusAndSetTextNoDelay(mEtGys, "");
                return;
            }
            String supplyId = data.getStringExtra("supplyId");
            String name = data.getStringExtra("name");
            searchGysDst(StringUtil.isQty(supplyId) ? StringUtil.toInt(supplyId) : 0, name);
        } else if (requestCode == 205) {
            String poId = data.getStringExtra("poId");
            if (!StringUtil.isEmpty(poId)) {
                mEtPlusOrder.setText(poId);
                // Without a purchaser, an editor action is passed to the order field so its
                // listener checks the order. With a purchaser, the order lines are read from the
                // shared store under that key and the focus moves to the SKU field.
                if (StringUtil.isEmpty(mCoId)) {
                    mEtPlusOrder.onEditorAction(66);
                } else {
                    String json = (String) BiometricSPUtils.get(this, "jst_temp_data", "key_temp_data_transter", "");
                    mPoSupplierId = data.getIntExtra("supplierId", 0);
                    mPoSupplierName = data.getStringExtra("supplierName");
                    mPOItems = JSONArray.parseArray(json);
                    setFocusAndSetTextNoDelay(skuEdit, "");
                }
            }
        } else if (requestCode == 202) {
            mPoSupplierName = data.getStringExtra("name");
            mCoId = data.getStringExtra("co_id");
            mEtPurchase.setText(mPoSupplierName);
            if (JustSP.get().getBoolean("PACK_SEND", false)) {
                setFocusAndSetTextNoDelay(mEtPack, "");
            } else {
                setFocusAndSetTextNoDelay(isPurchaseOrderOn() ? mEtPlusOrder : skuEdit, "");
            }
        }
    }

    /**
     * Applies a supplier picked for the source batch. The batch number and produced date must both
     * be set before the box is built.
     */
    private void searchGysProduct(int supplyId, String name) {
        try {
            supplierId = supplyId;
            gysEdit.setText(name);
            supplierName = gysEdit.getText().toString();

            if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(batchId)) {
                DialogJst.showError(mBaseActivity, "生产批次号不能为空", 3);
                setFocus(mProductView.getBatchIdEditer());
                return;
            }
            if (mProductView.isEnableProductionBatch() && StringUtil.isEmpty(producedDate)) {
                DialogJst.showError(mBaseActivity, "生产日期不能为空", 3);
                setFocus(mProductView.getBatchIdEditer());
                return;
            }

            addScanItem();
            resetQtyAndProduct();
            setFocusAndSetTextNoDelay(skuEdit, "");
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
            gysEdit.setText("");
            setFocus(gysEdit, true);
        }
    }

    /**
     * Applies a supplier picked for the destination batch. In default-pack mode with a
     * batch-enabled SKU, the staging batches are looked up with this supplier. Otherwise the flow
     * goes to quantity entry.
     */
    private void searchGysDst(int supplierId, String name) {
        try {
            this.supplierId = supplierId;
            this.supplierName = name;
            mEtGys.setText(name);

            if (isProducedBatchByDefaultPackOrAllowMultiple() && mProductViewDst.isEnableProductionBatch()) {
                BatchIdInfoModel mBatchModel = new BatchIdInfoModel();
                mBatchModel.batchId = this.batchId;
                mBatchModel.producedDate = this.producedDate;
                mBatchModel.expirationDate = this.expirationDate;
                mBatchModel.supplierId = supplierId;
                getDefaultPackItemsBatchInfo(mBatchModel);
            } else {
                goQty();
            }
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
            mEtGys.setText("");
            setFocus(mEtGys, true);
        }
    }

    /**
     * Handles the box field. An empty field asks NewPack for a new box. A typed box is formatted
     * and checked with CheckPackJson, or accepted as-is for external boxes. lastSku is cleared
     * first, so the box's own first item decides the mixing check.
     */
    private void packEnter() {
        lastSku = "";
        final String packId = packEdit.getText().toString().trim();
        if (StringUtil.isEmpty(packId)) {
            CommonRequest.getCommonRequest("/app/wms/ToPack/ToPack.aspx?pack_type=" + getSubmitPackType(),
                    "NewPack", null, this, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            boolean flag = bundle.getBoolean("IsSuccess");
                            if (flag) {
                                // packId is empty in this branch, so the field is cleared first
                                // and the returned value becomes the box id.
                                packEdit.setText(packId);
                                isHaveBatch = false;
                                String remsg = bundle.getString("returnValue");
                                if (!StringUtil.isEmpty(remsg)) {
                                    if (remsg.startsWith("E")) {
                                        DialogJst.showError(mBaseActivity, remsg, 3);
                                        return false;
                                    }
                                    if (StringUtil.isEmpty(packEdit.getText().toString().trim())) {
                                        activePackId = remsg;
                                        packEdit.setText(remsg);
                                    } else {
                                        activePackId = packEdit.getText().toString().trim();
                                        packQty = BigDecimal.ZERO;
                                        JSONArray items = JSONObject.parseArray(remsg);
                                        for (Object item : items) {
                                            JSONObject jsonObject = (JSONObject) item;
                                            packQty = DecimalUtil.add(packQty, jsonObject.getBigDecimal("qty"));
                                        }
                                        packStockView.setText(String.valueOf(packQty));
                                    }
                                    setFocus(packEdit, false);
                                    setFocus(skuEdit, true);
                                }
                            } else {
                                DialogJst.showError(mBaseActivity, bundle.getString("errorMsg"), 3);
                            }
                            return false;
                        }
                    }));
        } else {
            // A scan that formats to nothing is refused as an invalid box.
            String commandPackId = formatPackId(packId);
            if (StringUtil.isEmpty(commandPackId)) {
                showToast("箱号扫描错误");
                setFocusAndSetTextNoDelay(packEdit, "");
                return;
            }

            // External box numbers skip the server check.
            if (isOutside) {
                activePackId = packEdit.getText().toString().trim();
                setFocus(packEdit, false);
                setFocus(skuEdit, true);
                return;
            }
            // 检查箱号输入
            ErpToPackRequestModel model = new ErpToPackRequestModel();
            model.pack_id = commandPackId;
            model.pack_type = mPackType;
            model.isSysPackId = !isOutside;
            // 请求检查箱码
            List<Object> objList = new ArrayList<>();
            objList.add(JSONObject.toJSONString(model));
            packEnterCheck(objList);
        }
    }

    /**
     * 采购上架回车
     */
    private void packEnterByPurchase() {
        lastSku = "";
        String packId = mEtPack.getText().toString().trim();
        if (StringUtil.isEmpty(packId)) {
            showToast("请扫描箱号");
            return;
        }
        String commandPackId = formatPackId(packId);
        if (StringUtil.isEmpty(commandPackId)) {
            showToast("箱号扫描错误");
            setFocusAndSetTextNoDelay(packEdit, "");
            return;
        }
        // 检查箱号输入
        ErpToPackRequestModel model = new ErpToPackRequestModel();
        model.pack_id = commandPackId;
        model.pack_type = mPackType;
        model.isSysPackId = !isOutside;
        // 请求检查箱码
        List<Object> objList = new ArrayList<>();
        objList.add(JSONObject.toJSONString(model));
        packEnterCheck(objList);
    }

    /**
     * Sends the box check. In box-send mode it records the box and saves it. Otherwise it loads
     * the box: its quantity, its first SKU as lastSku, its batch, and, unless confirm-box is on,
     * its items as display rows.
     */
    private void packEnterCheck(List<Object> packids) {
        JustRequestUtil.post(this, "/app/wms/ToPack/ToPack.aspx",
                "CheckPackJson", packids,
                new RequestCallBack<ErpToPackCheckPackResponseModel>() {
                    @Override
                    public void onSuccess(
                            final ErpToPackCheckPackResponseModel result,
                            String msg) {
                        if (JustSP.get().getBoolean("PACK_SEND")) {
                            ErpSupplierPackActivity.this.activePackId = ErpSupplierPackActivity.this.mEtPack
                                    .getText().toString().trim();
                            ErpSupplierPackActivity.this.mPackList.clear();
                            ErpSupplierPackActivity.this.mPackList
                                    .add(ErpSupplierPackActivity.this.activePackId);

                            for (int i = 0, size = result.getItems().size(); i < size; i++) {
                                // Item quantities of each sent box are added to the running total,
                                // which resetPage sets back to zero.
                                ErpSupplierPackActivity.this.mPackSkuQty = DecimalUtil
                                        .add(ErpSupplierPackActivity.this.mPackSkuQty,
                                                result.getItems().get(i)
                                                        .getQty());
                            }

                            ErpSupplierPackActivity.this.mPackStart = System
                                    .currentTimeMillis();
                            ErpSupplierPackActivity.this.mPresenter
                                    .savePackInfo(
                                            ErpSupplierPackActivity.this.mBaseActivity,
                                            ErpSupplierPackActivity.this.mScanItems,
                                            ErpSupplierPackActivity.this.mMixScanItems,
                                            ErpSupplierPackActivity.this.mCoId,
                                            ErpSupplierPackActivity.this.mPackList);
                        } else {
                            if (StringUtil.isEmpty(ErpSupplierPackActivity.this.packEdit
                                    .getText().toString().trim())) {
                                ErpSupplierPackActivity.this.activePackId = result
                                        .getPack_id();
                                ErpSupplierPackActivity.this.packEdit
                                        .setText(ErpSupplierPackActivity.this.activePackId);
                            } else {
                                ErpSupplierPackActivity.this.activePackId = ErpSupplierPackActivity.this.packEdit
                                        .getText().toString().trim();
                                ErpSupplierPackActivity.this.packQty = BigDecimal.ZERO;
                                // The box's current quantity is rebuilt as the sum of its items.
                                for (int i = 0, size = result.getItems().size(); i < size; i++) {
                                    ErpSupplierPackActivity.this.packQty = DecimalUtil
                                            .add(ErpSupplierPackActivity.this.packQty,
                                                    result.getItems().get(i)
                                                            .getQty());
                                }
                                ErpSupplierPackActivity.this.packStockView
                                        .setText(String
                                                .valueOf(ErpSupplierPackActivity.this.packQty));
                            }
                            if (!(result.getItems() == null || result.getItems()
                                    .size() <= 0)) {
                                ErpSupplierPackActivity.this.lastSku = result
                                        .getItems().get(0).getSku_id();
                            }
                            // 判断是否存在批次号
                            if (!result.getItems().isEmpty()
                                    && StringUtil.isNotEmpty(result.getItems()
                                    .get(0).getPb_id())) {
                                ErpToPackCheckPackResponseModel.ItemsBean pbBean = result
                                        .getItems().get(0);
                                // External boxes keep the batch editable. System boxes take their
                                // batch, produced date and supplier from the first item, and the
                                // batch views are locked.
                                if (ErpSupplierPackActivity.this.isOutside) {
                                    // 外部箱号 允许编辑批次
                                    ErpSupplierPackActivity.this.isHaveBatch = false;
                                    ErpSupplierPackActivity.this.mProductView
                                            .setEnable(true);
                                    ErpSupplierPackActivity.this.gysEdit.setEnabled(true);
                                } else {
                                    //是否有默认包材
                                    if (!isProducedBatchByDefaultPack()) {
                                        // 不是默认包材 箱号自带的批次 配置为自动填写
                                        ErpSupplierPackActivity.this.gysLayout.
                                                setVisibility(View.GONE);
                                        // 生产日期/批号是否开启
                                        if (ErpSupplierPackActivity.this._WMSSetting.
                                                EnableProducedBatch) {
                                            ErpSupplierPackActivity.this.mProductView.initOpenAndReset();
                                            // 是否展示供应商
                                            ErpSupplierPackActivity.this.gysLayout.
                                                    setVisibility((ErpSupplierPackActivity.
                                                            this._WMSSetting.ProducedBatchWarehouseRules == 2
                                                            && !isProducedBatchByDefaultPackOrAllowMultiple()) ?
                                                            View.VISIBLE : View.GONE);
                                        }
                                        ErpSupplierPackActivity.this.producedDate = StringUtil
                                                .getBatchDate(pbBean.getPb_date());
                                        ErpSupplierPackActivity.this.mProductView
                                                .setDate(ErpSupplierPackActivity.this.producedDate);
                                        // 是否开启效期设置
                                        if (JustSP.get().getBoolean("key_expiration_date", false)) {
                                            ErpSupplierPackActivity.this.expirationDate = StringUtil
                                                    .getBatchDate(pbBean.getExpiration_date());
                                        }
                                    }

                                    ErpSupplierPackActivity.this.supplierId = pbBean
                                            .getPb_supplier();
                                    if (!StringUtil.isEmpty(pbBean.getPb_id())) {
                                        ErpSupplierPackActivity.this.batchId = pbBean
                                                .getPb_id();
                                        ErpSupplierPackActivity.this.mProductView.setBatchId(ErpSupplierPackActivity.this.batchId);
                                    }
                                    ErpSupplierPackActivity.this.isHaveBatch = true;
                                    ErpSupplierPackActivity.this.mProductView
                                            .setEnable(false);
                                    ErpSupplierPackActivity.this.gysEdit.setEnabled(false);
                                }
                            }


                            ErpSupplierPackActivity.this.setFocus(
                                    ErpSupplierPackActivity.this.packEdit, false);
                            ErpSupplierPackActivity.this.setFocus(
                                    ErpSupplierPackActivity.this.skuEdit, true);

                            // Confirm-box mode stops here without loading the existing items.
                            if (ErpSupplierPackActivity.this.isAffirmBox) {
                                return;
                            }
                            if (result.getItems() == null
                                    || result.getItems().size() == 0) {
                                return;
                            }
                            // The display list is replaced by the box contents, and each picture
                            // is filled in when its lookup replies.
                            ErpSupplierPackActivity.this.mSkuItems.clear();
                            for (final ErpToPackCheckPackResponseModel.ItemsBean dto : result
                                    .getItems()) {
                                final ErpToPackItem item = new ErpToPackItem();
                                item.skuId = dto.getSku_id();
                                item.skuName = TextUtils.isEmpty(dto.getShort_name()) ? StringUtil.getDefaultString(dto.getName(), "") : dto.getShort_name();

                                item.skuColor = dto.getProperties_value();
                                item.skuCount = dto.getQty();
                                item.skuStyle = dto.getI_id();
                                item.skuStandardNum = String.valueOf(dto
                                        .getPack_qty());
                                if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                                    item.batchId = dto.getPb_id();
                                    item.producedDate = StringUtil
                                            .getBatchDate(dto.getPb_date());
                                    item.expirationDate = StringUtil
                                            .getBatchDate(dto
                                                    .getExpiration_date());
                                }
                                CommonRequest.getSkuImg(getApplicationContext(),
                                        dto.getSku_id(), "",
                                        new CommonRequest.OnSkuLoadListener() {
                                            @Override
                                            public void onSkuLoaded(
                                                    AjaxInfo result) {
                                                if (result.IsSuccess) {
                                                    SkuInfo dto = (SkuInfo) result.Obj;
                                                    String picture = dto.pic;
                                                    if (!StringUtil
                                                            .isEmpty(picture)) {
                                                        item.skuPicture = picture;
                                                    }
                                                }
                                            }
                                        });
                                ErpSupplierPackActivity.this.mSkuItems.add(item);
                            }
                            ErpSupplierPackActivity.this.skuAdapter
                                    .notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // For external boxes a failed check still accepts the typed box.
                        if (ErpSupplierPackActivity.this.isOutside) {
                            ErpSupplierPackActivity.this.activePackId = ErpSupplierPackActivity.this.packEdit
                                    .getText().toString().trim();
                            ErpSupplierPackActivity.this.setFocus(
                                    ErpSupplierPackActivity.this.packEdit, false);
                            ErpSupplierPackActivity.this.setFocus(
                                    ErpSupplierPackActivity.this.skuEdit, true);
                        } else {
                            DialogJst.showError(ErpSupplierPackActivity.this,
                                    msg, 3);
                        }

                    }
                });
    }

    private boolean isProducedBatchByDefaultPackOrAllowMultiple() {
        return isProducedBatchByDefaultPack();
    }

    /**
     * Merges a batch-mode line into skuInfoList by SkuId. isfound stays true only when no entry
     * matched, and only then is the SKU appended. For example, A(2) merged with A(3) gives one
     * A(5).
     */
    private void addSkuToList(SkuInfo skuInfo) {
        if (this.needClearPiliangData) {
            resetPlLayout();
            this.needClearPiliangData = false;
        }
        boolean isfound = true;
        for (int i = 0; i < skuInfoList.size(); i++) {
            SkuInfo info = skuInfoList.get(i);
            if (info.SkuId.equals(skuInfo.SkuId)) {
                info.Qty = DecimalUtil.add(info.Qty, skuInfo.Qty);
                info.skuSnsList.add(skuInfo.ScanSkuId);
                isfound = false;
            }
        }
        if (isfound) {
            skuInfoList.add(skuInfo);
        }
    }

    /**
     * Rebuilds the batch list rows and the total header. Lines of 2 and 3 show a total of 5.
     */
    private void updateScanitemInfo() {
        listLayout.removeAllViews();
        total = BigDecimal.ZERO;
        for (int i = 0, size = skuInfoList.size(); i < size; i++) {
            SkuInfo info = skuInfoList.get(i);

            View child = getLayoutInflater().inflate(
                    R.layout.layout_erp_incount_item, null);
            TextView skuIdTxt = child.findViewById(R.id.menu_item_sku);
            TextView colorTxt = child.findViewById(R.id.menu_item_info);
            TextView countTxt = child.findViewById(R.id.menu_item_num);
            ImageView imgItem = child
                    .findViewById(R.id.sku_item_img);
            gotoShowImgAct(info.SkuId, imgItem, false);
            skuIdTxt.setText(info.SkuId);
            colorTxt.setText(info.PropertiesValue);
            countTxt.setText(DecimalUtil.getShowBigDecimal(info.Qty));
            total = DecimalUtil.add(total, info.Qty);

            listLayout.addView(child);
        }
        String str = "入库清单（" + DecimalUtil.getShowBigDecimal(total) + "）";
        totalTxt.setText(str);
    }

    /**
     * 重置批量布局显示
     */
    private void resetPlLayout() {
        skuInfoList.clear();
        this.curSkuInfo = null;
        listLayout.removeAllViews();
        totalTxt.setText("入库清单（0）");
        packCountEdit.setText("");
        piliangResultText.setText("");
    }

    /**
     * Enter on the SKU field has three cases. In batch mode with an empty field and produced
     * batches off, it jumps to the box count when a SKU is shown. In by-each mode with a quantity
     * typed, an empty field and single-box mode off, it finishes the current SKU through
     * goodsQtyEnter. Every other case resolves the scan.
     */
    private void handleSkuInput() {
        if (this.isPL && this.skuEdit.getText().toString().equals("") && !this._WMSSetting.EnableProducedBatch) {
            if (!this.skuIdText.getText().equals("")) {
                if (this.isSkuSN) {
                    // A unique-code batch always fills exactly one box.
                    this.packCountEdit.setText("1");
                }
                setFocus(this.packCountEdit);
                return;
            }
            showToast("请先商品装箱，才能输入箱数");
            return;
        } else if (!this.isByEach ||
                !StringUtil.isNotEmpty(this.qtyEdit.getText().toString())
                || !StringUtil.isEmpty(this.skuEdit.getText().toString().trim()) ||
                JustSP.get().getBoolean("ONE_PACK", false)) {
            goodsIdEnter(this.skuEdit.getText().toString().trim());
            return;
        } else {
            this.skuEdit.setHint("");
            goodsQtyEnter();
        }

    }

    // 根据商品Id获取在该仓库的库存
    private void getSkuBinInfoJson(String skuId) {

        // Asks the web API for the SKU's bin stock and shows the fromPackQty it returns. A failed
        // request leaves the field as it was.
        final LoadSkuBinBean loadSkuBinBean = new LoadSkuBinBean();
        loadSkuBinBean.IsInit = false;
        loadSkuBinBean.SkuId = skuId;
        loadSkuBinBean.IsPurchaseInAndToBin = false;
        loadSkuBinBean.ToBinWhIds = new ArrayList<>();
        loadSkuBinBean.ToBinWhIds.add(StringUtil.toInt("1"));
        JustRequestUtil.postWebapi(Small.getContext(),
                "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos",
                new BaseReqBean(loadSkuBinBean), new DataListener<SkuBinInfoWhIdBean>() {
                    @Override
                    public void onSuccess(int requestCode, BaseResponse<SkuBinInfoWhIdBean> response) {
                        if (response.isSuccess() && response.hasData()) {
                            binStockView.setText(DecimalUtil.getShowBigDecimal(response.data.fromPackQty));
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, BaseResponse<SkuBinInfoWhIdBean> response) {

                    }
                });
    }

    /**
     * Today's date as yyyy-MM-dd, used when produced batches are off and no batch was picked.
     */
    private String getNowTime() {
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String binDate = "";
        if (!StringUtil.isEmpty(df.format(dt))) {
            binDate = df.format(dt);
        }
        return binDate;
    }

    /**
     * Shows the active settings after a prefix as a comma list. Each item is added with a leading
     * comma, and substring(1) drops the first one, so QC plus single-box shows the two labels
     * separated by one comma.
     */
    private void showSettingInfo() {

        StringBuffer settingBuffer = new StringBuffer();
        settingBuffer.append("当前:");
        StringBuilder qqq = new StringBuilder();
        if (isAffirmBox) {
            qqq.append(",确认装箱");
        }
        // Row touches are consumed again each time the settings summary is rebuilt.
        isForbidRoll = true;
        if (isInitPrint) {
            qqq.append(",自动打印装箱");
        }
        if (isPL) {
            qqq.append(",批量装箱");
        }
        if (isQC) {
            qqq.append(",录入质检员");
        }
        if (isPrint) {
            qqq.append(",打印装箱清单");
        }
        if (isMixed && !_WMSSetting.EnableProducedBatch) {
            qqq.append(",混装");
        }
        if (isOutside) {
            qqq.append(",使用系统外部箱号");
        }
        if (isBluePrint) {
            qqq.append(",蓝牙打印");
        }
        if (isNegative) {
            qqq.append(",调整，数量允许负数");
        }
        if (JustSP.get().getBoolean(
                "ONE_PACK", false)) {
            qqq.append(",单箱");
        }
        if (JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                && !JustSP.get().getBoolean("PACK_SEND", false)) {
            qqq.append(",商品总数+每箱数量");
        }
        if (JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)) {
            qqq.append(",商品总数+箱数");
        }
        if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
            qqq.append(",每箱数量+箱数");
        }
        if (isPurchaseOrderOn()) {
            qqq.append(",采购单号");
        }

        if (isChoosePurchaseOn()) {
            qqq.append(",采购商");
        }

        if (JustSP.get().getBoolean("PACK_SEND", false)) {
            qqq.append(",已有箱号送货");
        }
        String str = qqq.toString();
        if (StringUtil.isNotEmpty(str)) {
            str = str.substring(1);
            settingBuffer.append(str);
        }
        settingTxt.setText(settingBuffer);
    }

    /**
     * 打印装箱信息
     * @param pack_id
     */
    private void printItemInfo(String pack_id){
        // Nothing is printed for an empty box.
        if (DecimalUtil.smallerAndEqualZero(packQty))
            return;
        List<Object> objects = new ArrayList<>();
        JSONArray ids = new JSONArray();
        ids.add(pack_id);
        PrintBinListModel printBinListModel = new PrintBinListModel();
        printBinListModel.packIds = ids.toString();
        objects.add(JSON.toJSONString(printBinListModel));
        // Prints the box contents list. Print data is gathered per printer IP as in printBin, and
        // the page is reset once the jobs are sent.
        this.printPack("/app/wms/print/ExpressPrint.aspx","GetPrintPackItemsCommand",objects,this,new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                AjaxInfo response = (AjaxInfo) msg.obj;
                if(response.IsSuccess){
                    PrintUtil printUtil = (PrintUtil) response.Obj;
                    TaskPrint taskPrint = printUtil.GetTaskPrint();
                    if(taskPrint != null){
                        List<TaskPrint> taskPrintList = printUtil.GetTaskPrintList(taskPrint,1,5);
                        Map<String, TaskPrint> map = new HashMap<>();

                        // 按打印机ip合并打印内容
                        for (TaskPrint entryValue : taskPrintList) {
                            String key = entryValue.ip;
                            TaskPrint tp = new TaskPrint();
                            if (map.containsKey(key)) {
                                tp = map.get(key);
                                if(tp != null)
                                  tp.dataList.add(entryValue.printCode);

                            } else {
                                tp.ip = entryValue.ip;
                                tp.port = entryValue.port;
                                tp.printCode = "";
                                tp.dataList.add(entryValue.printCode);
                                map.put(key, tp);
                            }
                        }

                        for (String key : map.keySet()) {
                            TaskPrint entryValue = map.get(key);
                            if (entryValue != null) {
                                ServicesPrint.startPrint(mBaseContext, entryValue);
                            }
                        }
                        showToast("已发送装箱清单打印!");
                        resetPage(false);
                    } else{
                        DialogJst.showError(mBaseActivity, "未找到打印机!", 3);
                    }
                }else{
                    DialogJst.showError(mBaseActivity, response.ErrorMsg, 3);
                }
                return false;
            }
        }));
    }

    /**
     * 根据条码获取商品信息
     *
     * @param skuCode
     */
    private void loadSkuInfo(final String skuCode, final String scanSkuId) {
        // Resolves a scan for the bin route. The multi-code chooser (request 106) is offered only
        // when the one-to-many SKU setting is on. The field is then set to the resolved SKU id,
        // mixing is checked, and goodsIdEnterByBin validates the scan against the bin.
        CommonRequest.getSkuInfo(this, Scan.OnlyQuery, skuCode, scanSkuId, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo response) {
                if (response.IsSuccess) {
                    SkuInfo skuInfo = (SkuInfo) response.Obj;
                    if (skuInfo == null) {
                        DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode && _WMSSetting.OneToMoreSkuPick) {
                        Intent intent = new Intent();
                        intent.setClass(ErpSupplierPackActivity.this, ErpSkuListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        intent.putExtras(bundle);
                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(intent, 106);
                        setFocusAndSetTextNoDelay(skuEdit, "");
                        return;
                    }

                    skuEdit.setText(skuInfo.SkuId);
                    if (!isMixed && !StringUtil.isEmpty(lastSku) && !skuInfo.SkuId.equalsIgnoreCase(lastSku)) {
                        DialogJst.showError(mBaseActivity, "不允许混装", 2);
                        skuEdit.setText("");
                        return;
                    }
                    isChooseSkuCode = false;
                    mSkuInfo = skuInfo;
                    curSkuInfo = skuInfo;
                    goodsIdEnterByBin(mSkuInfo, scanSkuId);
                } else {
                    DialogJst.showError(mBaseActivity, response.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

    @Override
    public void onCheckPo(JSONObject obj,String poId) {
        try{
            // A non-numeric order id throws, and the error dialog shows it. The order is then not
            // loaded.
            mPOId = Long.parseLong(poId);
            purchaseObject = obj;
            parsePurchase();
            setFocusAndSetTextNoDelay(skuEdit, "");
        }catch (Exception e){
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    @Override
    public void onCheckPoSku(String poSku, String skuCode) {
        // An empty reply shows an error, but parsing still goes ahead with it.
        if (StringUtil.isEmpty(poSku)) {
            DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
        }
        mSkuInfo = CommonRequest.parseSkuInfo(poSku, skuCode, false);
        analysisSkuInfo();
    }

    /**
     * Copies the order lines and supplier out of the checked order. Any key missing from the reply
     * leaves its field unchanged.
     */
    private void parsePurchase() {
        if (purchaseObject == null)
            return;
        if(purchaseObject.containsKey("pItems"))
            mPOItems =  purchaseObject.getJSONArray("pItems");
        if(purchaseObject.containsKey("SupplierId"))
            mPoSupplierId =  purchaseObject.getInteger("SupplierId");
        if(purchaseObject.containsKey("SupplierName"))
            mPoSupplierName =  purchaseObject.getString("SupplierName");
    }

    @Override
    public void onSavePackInfo(ArrayList<String> packInfoList, boolean isSuccess, String message) {
        try{
            // A failed save in box-send mode drops the scanned box and asks for a new one.
            if (!isSuccess) {
                DialogJst.showError(mBaseActivity, message, 3);
                if (JustSP.get().getBoolean("PACK_SEND", false)) {
                    setFocusAndSetTextNoDelay(mEtPack, "");
                    mPackList.clear();
                }
                return;
            }
            // Builds one label per saved box: its QR map from pack_prekey, and its SKU lines from
            // items, or from the box's own fields when items is empty.
            List list = new ArrayList<>();
            if(!packInfoList.isEmpty()){
                for (int i = 0; i < packInfoList.size(); i++) {
                    BoxMarkPrint markPrint = new BoxMarkPrint();
                    JSONObject obj = JSONObject.parseObject(packInfoList.get(i));
                    packArray.add(obj.getString("pack_id"));
                    activePackId = obj.getString("pack_id");
                    markPrint.QRCode = JSONObject.parseObject(obj.getJSONObject("pack_prekey").toJSONString(),new TypeReference<Map<String,String>>(){});
                    markPrint.PackageNo = obj.getString("pack_id");
                    List<BoxMarkPrint.SkuPrint> skuLists = new ArrayList<>();
                    JSONArray items = obj.getJSONArray("items");
                    if(items == null || items.isEmpty()){
                        BoxMarkPrint.SkuPrint skuPrint = new BoxMarkPrint.SkuPrint();
                        skuPrint.SkuCode = obj.getString("skuid");
                        skuPrint.ColorCode = obj.getString("properties_value");
                        skuPrint.Qty = obj.getBigDecimal("qty");
                        skuLists.add(skuPrint);
                    }else{
                        for (int j = 0; j < items.size(); j++) {
                            JSONObject item = items.getJSONObject(j);
                            BoxMarkPrint.SkuPrint skuPrint = new BoxMarkPrint.SkuPrint();
                            skuPrint.SkuCode = item.getString("SkuId");
                            skuPrint.ColorCode = item.getString("PropertiesValue");
                            skuPrint.Qty = item.getBigDecimal("Qty");
                            skuLists.add(skuPrint);
                        }

                    }
                    markPrint.Skus = skuLists;
                    list.add(markPrint);
                }
            }
            showToast("装箱成功");
            if (mPackStart > 0) {
                UMengEvent.supplierPack(Math.abs(System.currentTimeMillis() - mPackStart));
                mPackStart = 0;
            }
            // With auto print on, labels go out only by Bluetooth. If Bluetooth is not on, a toast
            // is shown and the method returns before the page is reset.
            if(isInitPrint ){
                if(JustSP.get().getBoolean("USE_BLUETOOTH_PRINT", false)){
                    if(!JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false) || list.isEmpty())
                        return;
                    mPresenter.printByBluetooth(mBaseActivity, list);
                }else {
                    showToast("请先开启蓝牙打印");
                    return;
                }
            }

            // In box-send mode the send totals go up by one box and the box field clears.
            // Otherwise the whole page is reset.
            if (JustSP.get().getBoolean("PACK_SEND", false)) {
                mTvPackSkuQty.setText(DecimalUtil.getShowBigDecimal(mPackSkuQty));
                mPackQty = DecimalUtil.add(mPackQty, 1);
                mTvPackQty.setText(DecimalUtil.getShowBigDecimal(mPackQty));
                setFocusAndSetTextNoDelay(mEtPack, "");
                mPackList.clear();
            } else {
                resetPage(false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 构建装箱单的子项
     */
    private void addScanItem() {
        // 按sku数量
        if (JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)) {
            // Splits the total into boxes of the per-box quantity, with the remainder in the last
            // box. A total of 10 at 4 per box gives 4, 4 and 2, with index_id 1 to 3.
            BigDecimal mQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
            BigDecimal mSkuQty = DecimalUtil.toBigDecimal(mEtPackSkuQty.getText().toString());

            ErpToPackItem erpToPackItem = new ErpToPackItem();
            boolean isFirst = true;
            int index=1;
            while (DecimalUtil.greaterThanZero(mQty)) {
                SupplierPackInfo supplierPackInfo = new SupplierPackInfo();
                supplierPackInfo.skuid = mSkuInfo.SkuId;
                supplierPackInfo.supplierid = mPoSupplierId;
                supplierPackInfo.suppliername = mPoSupplierName;
                supplierPackInfo.batch_id = batchId;
                supplierPackInfo.produce_date = producedDate;
                supplierPackInfo.expiration_date = expirationDate;
                supplierPackInfo.color=mSkuInfo.PropertiesValue;
                supplierPackInfo.qty = mQty.min(mSkuQty);
                supplierPackInfo.index_id = index++;
                supplierPackInfo.i_id = mSkuInfo.getIId();
                supplierPackInfo.bin = isPurchaseOrderOn() ? mEtPlusOrder.getText().toString().trim() : "";
                mScanItems.add(supplierPackInfo);
                if (isFirst) {
                    // The first box updates the SKU row that addSkuInfo put at index 0. Every
                    // further box adds a copy of that row through addSkuItems.
                    ErpToPackItem item = mSkuItems.get(0);
                    item.skuCount = mQty.min(mSkuQty);
                    item.qty = item.skuCount;
                    item.skuSn = activeSkuSn;
                    item.batchId = batchId;
                    item.producedDate = producedDate;
                    item.expirationDate = expirationDate;
                    item.supplierId = supplierId;
                    initErpToPack(erpToPackItem, item);
                    isFirst = false;
                } else {
                    addSkuItems(erpToPackItem, mQty.min(mSkuQty));
                }
                mQty = DecimalUtil.subtract(mQty, mSkuQty);
            }
        }

        // 装箱规则 按【商品总数除以装箱量】平均装箱
        if (JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)) {
            // Spreads the total over the boxes, dividing what is left by the boxes left. 12 over 3
            // boxes gives 4, 4 and 4. Single-box mode always uses one box.
            BigDecimal mQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
            BigDecimal mPackQty = DecimalUtil.toBigDecimal(JustSP.get().getBoolean("ONE_PACK", false) ? "1" : mEtPackQty.getText().toString());
            ErpToPackItem erpToPackItem = new ErpToPackItem();
            boolean isFirst = true;
            int index=1;

            while (DecimalUtil.greaterThanZero(mPackQty)) {
                SupplierPackInfo info = new SupplierPackInfo();
                boolean isExist=false;
                for (int i = 0; i < mScanItems.size(); i++) {
                    // In single-box by-each mode a repeated SKU adds to its existing box line
                    // instead of making a new one.
                    if(TextUtils.equals(mScanItems.get(i).skuid,mSkuInfo.SkuId) && JustSP.get().getBoolean("ONE_PACK", false) && isByEach){
                        mScanItems.get(i).qty=DecimalUtil.add(mScanItems.get(i).qty,DecimalUtil.divide(mQty, mPackQty));
                        isExist=true;
                        break;
                    }
                }
                if(!isExist){
                    info.skuid = mSkuInfo.SkuId;
                    info.supplierid = mPoSupplierId;
                    info.suppliername = mPoSupplierName;
                    info.batch_id = batchId;
                    info.produce_date = producedDate;
                    info.expiration_date = expirationDate;
                    info.qty = DecimalUtil.divide(mQty, mPackQty);
                    info.index_id=index++;
                    info.i_id = mSkuInfo.getIId();
                    mScanItems.add(info);
                }

                if (isFirst) {
                    ErpToPackItem item = mSkuItems.get(0);
                    item.skuCount = DecimalUtil.divide(mQty, mPackQty);
                    item.qty = item.skuCount;
                    item.skuSn = activeSkuSn;
                    item.batchId = batchId;
                    item.producedDate = producedDate;
                    item.expirationDate = expirationDate;
                    item.supplierId = supplierId;
                    initErpToPack(erpToPackItem, item);
                    isFirst = false;
                } else {
                    addSkuItems(erpToPackItem, DecimalUtil.divide(mQty, mPackQty));
                }
                mQty = DecimalUtil.subtract(mQty, DecimalUtil.divide(mQty, mPackQty));
                mPackQty = DecimalUtil.subtract(mPackQty,1);
            }
            // Merges rows of the same SKU when produced batches are off.
            sortSkuItems();
        }

        // 按数量装箱
        if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) {
            // Makes one box line per box with the same per-box quantity. 3 boxes at 5 give three
            // lines of 5.
            BigDecimal mSkuQty = DecimalUtil.toBigDecimal(mEtPackSkuQty.getText().toString());
            BigDecimal mPackQty = DecimalUtil.toBigDecimal(mEtPackQty.getText().toString());
            ErpToPackItem erpToPackItem = new ErpToPackItem();
            boolean isFirst = true;
            int index=1;
            while (DecimalUtil.greaterThanZero(mPackQty)) {
                SupplierPackInfo info = new SupplierPackInfo();
                info.skuid = mSkuInfo.SkuId;
                info.supplierid = mPoSupplierId;
                info.suppliername = mPoSupplierName;
                info.batch_id = batchId;
                info.produce_date = producedDate;
                info.expiration_date = expirationDate;
                info.qty = mSkuQty;
                info.index_id = index++;
                info.i_id = mSkuInfo.getIId();
                info.bin = isPurchaseOrderOn() ? mEtPlusOrder.getText().toString().trim() : "";
                mScanItems.add(info);
                if (isFirst) {
                    ErpToPackItem item = mSkuItems.get(0);
                    item.skuCount = mSkuQty;
                    item.qty = item.skuCount;
                    item.skuSn = activeSkuSn;
                    item.batchId = batchId;
                    item.producedDate = producedDate;
                    item.expirationDate = expirationDate;
                    item.supplierId = supplierId;
                    initErpToPack(erpToPackItem, item);
                    isFirst = false;
                } else {
                    addSkuItems(erpToPackItem, mSkuQty);
                }
                mPackQty = DecimalUtil.subtract(mPackQty, 1);
            }
        }
        // After every build this flag becomes the opposite of the single-box setting.
        isFirstByEach = !JustSP.get().getBoolean("ONE_PACK", false);
        skuAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the display fields of the first row into a template for the further boxes. The batch
     * and supplier come from the current fields.
     */
    private void initErpToPack(ErpToPackItem skuItem, ErpToPackItem erpToPack) {
        skuItem.skuId = erpToPack.skuId;
        skuItem.skuColor = erpToPack.skuColor;
        skuItem.skuName = erpToPack.skuName;
        skuItem.skuPicture = erpToPack.skuPicture;
        skuItem.skuStyle = erpToPack.skuStyle;
        skuItem.skuStandardNum = erpToPack.skuStandardNum;
        skuItem.skuSn = erpToPack.skuSn;
        skuItem.batchId = batchId;
        skuItem.producedDate = producedDate;
        skuItem.expirationDate = expirationDate;
        skuItem.supplierId = supplierId;
    }

    @Override
    public void onAddSkuItems(ErpToPackItem skuItem) {
        // Lets the presenter append a row to the display list.
        this.mSkuItems.add(skuItem);
    }

    @Override
    public void onGetDefaultPackItem(ArrayList<BatchIdListModel> supplierListModelList, BatchIdInfoModel mBatchModel) {
        try {
            if (supplierListModelList.isEmpty()) {
                showToast("暂存位上不存在该商品生产批次");
                resetProduct();
                EditText scanEditText;
                if (StringUtil.isNotEmpty(mBatchModel.batchId)) {
                    scanEditText = mProductViewDst.getBatchIdEditer();
                } else {
                    scanEditText = skuEdit;
                }
                setFocusAndSetTextNoDelay(scanEditText, "");
                return;
            }
            if (StringUtil.isNotEmpty(mBatchModel.batchId) || supplierListModelList.size() == 1) {
                scanQty = BigDecimal.ZERO;
                mBatchPackQty = supplierListModelList.get(0).qty;
                binStockView.setText(DecimalUtil.getShowBigDecimal(mBatchPackQty));
            }
            mBatchInfoList = supplierListModelList;
            checkSkuBatchByBin();
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
        }
    }

    /**
     * With no pack type and no bin there is nothing to look up. In init mode without a batch the
     * row is added and batch entry is opened. Otherwise the flow goes to quantity entry. In all
     * other cases the presenter asks the server and replies in onGetDefaultPackItem.
     */
    private void getDefaultPackItemsBatchInfo(BatchIdInfoModel mBatchModel) {
        if (!StringUtil.isNotEmpty(mPackType) && !StringUtil.isNotEmpty(ibinId)) {
            if (isInit && StringUtil.isEmpty(mBatchModel.batchId)) {
                addSkuInfo();
                mProductViewDst.initOpen();
                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                    mEtGys.setText("");
                    mEtGys.setVisibility(View.VISIBLE);
                    setFocus(mEtGys, false);
                    mLayoutGysDst.setVisibility(View.VISIBLE);
                }
                mProductViewDst.setIsChoose(true);
                mProductViewDst.setEnable(true);
                setFocus(mProductViewDst.getBatchIdEditer(), true);
            } else {
                goQty();
            }
        } else {
            mPresenter.getDefaultPackItemsBatchInfo(mBaseActivity, mPackType, skuEdit.getText().toString().trim(), ibinId, mBatchModel);
        }
    }

    private void checkSkuBatchByBin() {
        if (!mBatchInfoList.isEmpty()) {
            int batchInfoCount = 0;
            for (int i = 0; i < mBatchInfoList.size(); i++) {
                batchInfoCount++;
                // The loop keeps the last entry's values. Date text is cut at the first space,
                // dropping any time part.
                batchId = mBatchInfoList.get(i).batch_id;
                producedDate = mBatchInfoList.get(i).created != null && mBatchInfoList.get(i).created.contains(" ") ?
                        mBatchInfoList.get(i).created.substring(0, mBatchInfoList.get(i).created.indexOf(" ")) : mBatchInfoList.get(i).created;
                expirationDate = mBatchInfoList.get(i).expiration_date != null && mBatchInfoList.get(i).expiration_date.contains(" ") ?
                        mBatchInfoList.get(i).expiration_date.substring(0, mBatchInfoList.get(i).expiration_date.indexOf(" ")) : mBatchInfoList.get(i).expiration_date;
                supplierId = mBatchInfoList.get(i).supplier_id;
                supplierName = mBatchInfoList.get(i).supplier_name;
            }

            // With several batches the dates and supplier of the last entry are cleared, and the
            // batch view is opened for the user to choose rather than filled in.
            if (batchInfoCount > 1) {
                producedDate = "";
                expirationDate = "";
                supplierId = 0;
                supplierName = "";
                mProductViewDst.initOpen();
                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                    mEtGys.setText("");
                    mEtGys.setVisibility(View.VISIBLE);
                    setFocus(mEtGys, false);
                    mLayoutGysDst.setVisibility(View.VISIBLE);
                }
                mProductViewDst.setIsChoose(true);
                mProductViewDst.setEnable(true);
                setFocus(mProductViewDst.getBatchIdEditer(), true);
            } else if (batchInfoCount == 1 && StringUtil.isNotEmpty(batchId)) {
                mProductViewDst.initOpen();
                if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                    mEtGys.setText(supplierName);
                    mEtGys.setVisibility(View.VISIBLE);
                    setFocus(mEtGys, false);
                    mLayoutGysDst.setVisibility(View.VISIBLE);
                }
                mProductViewDst.setIsChoose(false);
                mProductViewDst.setValue(batchId, producedDate, expirationDate);

                if (mSkuInfo != null) {
                    mSkuInfo.BatchId = batchId;
                    mSkuInfo.producedDate = producedDate;
                    mSkuInfo.expirationDate = expirationDate;
                    mSkuInfo.SupplierId = supplierId;
                    mSkuInfo.SupplierName = supplierName;
                }
                addSkuInfo();
                goQty();
            } else {
                addSkuInfo();
                goQty();
            }
        } else {
            addSkuInfo();
            goQty();
        }
    }

    /**
     * Clears the destination batch, its supplier and the batch quantity limit.
     */
    private void resetProduct() {
        mProductViewDst.reset();
        batchId = "";
        producedDate = "";
        expirationDate = "";
        supplierId = 0;
        supplierName = "";
        mEtGys.setText("");
        mBatchPackQty = BigDecimal.ZERO;
    }

    /**
     * Clears the quantity fields and both batch views after a box is built, ready for the next
     * SKU.
     */
    private void resetQtyAndProduct() {
        mEtPackQty.setText("");
        mEtPackSkuQty.setText("");
        qtyEdit.setText("");
        mProductView.reset();
        gysEdit.setText("");
        mProductViewDst.reset();
        mProductViewDst.setVisibility(View.GONE);
        mLayoutGysDst.setVisibility(View.GONE);
        mEtGys.setText("");
    }

    private String getSubmitPackType() {
        return mPackType;
    }

    @Override
    public void onCheckPurchaseCode(ArrayList<JSONObject> jsonObjects, boolean success, String error) {
        if (!success) {
            DialogJst.showError(mBaseActivity, error, 3);
            setFocusAndSetTextNoDelay(mEtPurchase, "");
        } else {
            beanList.clear();
            if (jsonObjects != null && jsonObjects.size() > 0) {
                for (int i = 0; i < jsonObjects.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject selected = jsonObjects.get(i);
                    for (String key : selected.keySet()) {
                        map.put(key, selected.getString(key));
                    }
                    beanList.add(map);
                }
            }
            if (!beanList.isEmpty()) {
                mPoSupplierName = beanList.get(0).get("name");
                mCoId = beanList.get(0).get("companyid");
                mEtPurchase.setText(mPoSupplierName);
                if (JustSP.get().getBoolean("PACK_SEND", false)) {
                    setFocusAndSetTextNoDelay(mEtPack, "");
                } else {
                    setFocusAndSetTextNoDelay(isPurchaseOrderOn() ? mEtPlusOrder : skuEdit, "");
                }
            } else {
                DialogJst.showError(mBaseActivity, "未查询到采购商，请确认是否输入正确", 3);
                setFocusAndSetTextNoDelay(mEtPurchase, "");
            }
        }

    }

    @Override
    public void onSubmitAffirmBin() {
        packInStockView.setText(DecimalUtil.getShowBigDecimal(scanQty));
        setEndInfo("操作成功");
        if (isInitPrint) {
            printBin(initPrintList());
            if (isPrint) {
                printItemInfo(activePackId);
            }
        }
        resetPage(false);
    }

    @Override
    public void onCheckQc(JSONObject qcObject) {
        _QcId = StringUtil.getLongValue(qcObject, "u_id", 0L);
        qcEdit.setText(StringUtil.getString(qcObject, "name", ""));
        setFocus(isPurchaseOrderOn() ? mEtPlusOrder : skuEdit);
    }

    @Override
    public void onCheckBin(String rvData) {
        if (StringUtil.isEmpty(rvData)) {
            return;
        }
        if (rvData.startsWith("E")) {
            DialogJst.showError(mBaseActivity, rvData, 3);
        } else {
            JSONObject packRet = JSONObject.parseObject(rvData);
            binStockView.setText(StringUtil.getString(packRet, "bin_total_qty", "0"));
            ibinId = packRet.getString("bin_id");
            setFocus(isPL && !_WMSSetting.EnableProducedBatch ? skuEdit : packEdit, true);
        }

    }

    @Override
    public void onBatchToPack(ArrayList<String> data) {
        packArray = data;
        showToast("装箱成功");
        needClearPiliangData = true;
        resetPage(false);
        setFocus(skuEdit, true);
        if (mPackStart > 0) {
            UMengEvent.supplierPack(Math.abs(System.currentTimeMillis() - mPackStart));
            mPackStart = 0L;
        }
    }

    /**
     * Java gives && priority over ||. So this needs bin multi-batch and a batch-enabled SKU, and
     * then either the simplified-pack setting with pack type "Pack", or batches tracked by bin.
     */
    private boolean isAllowMultipleBatchByBinAndEnable() {
        return isAllowMultipleBatchByBin() && mSkuInfo != null
                && mSkuInfo.IsEnableProductionBatch
                && (mPackType.equalsIgnoreCase("Pack") && _WMSSetting.WmsSimplifyPack
                || _WMSSetting.EnableProducedBatchByBin);
    }

    /**
     * Appends a further box row copied from the template, with that box's quantity.
     */
    private void addSkuItems(ErpToPackItem erpToPack, BigDecimal skuQty) {
        ErpToPackItem skuItem = new ErpToPackItem();
        skuItem.skuId = erpToPack.skuId;
        skuItem.skuColor = erpToPack.skuColor;
        skuItem.skuName = erpToPack.skuName;
        skuItem.skuPicture = erpToPack.skuPicture;
        skuItem.skuStyle = erpToPack.skuStyle;
        skuItem.skuStandardNum = erpToPack.skuStandardNum;
        skuItem.skuSn = erpToPack.skuSn;
        skuItem.skuCount = skuQty;
        skuItem.qty = skuItem.skuCount;
        skuItem.batchId = erpToPack.batchId;
        skuItem.producedDate = erpToPack.producedDate;
        skuItem.expirationDate = erpToPack.expirationDate;
        this.mSkuItems.add(skuItem);
    }

    /**
     * Returns early when produced batches are on. Otherwise rows are merged by SKU id, ignoring
     * case: A(4), B(1), A(4) become A(8) and B(1).
     */
    private void sortSkuItems() {
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            return;
        }

        List<ErpToPackItem> packItems = new ArrayList<>();
        for (ErpToPackItem skuItem : mSkuItems) {
            boolean isAdd = false;
            for (ErpToPackItem packItem : packItems) {
                if (StringUtil.equalsIgnoreCase(packItem.skuId, skuItem.skuId)) {
                    packItem.qty = DecimalUtil.add(packItem.qty, skuItem.qty);
                    packItem.skuCount = DecimalUtil.add(packItem.skuCount, skuItem.skuCount);
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                packItems.add(skuItem);
            }
        }
        mSkuItems.clear();
        mSkuItems.addAll(packItems);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public ErpBaseActivity getActivity() {
        return null;
    }

    @Override
    public Activity getContext() {
        // Gives the presenter this activity as its context.
        return ErpSupplierPackActivity.this;
    }

    @Override
    public void showError(Object val, int timeout_sound) {

    }

    @Override
    public String getEachTag() {
        return "IN_BOX_EACH";
    }
}
