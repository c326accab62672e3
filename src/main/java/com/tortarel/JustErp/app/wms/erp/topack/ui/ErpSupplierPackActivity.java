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
     * Empty by default, which sends the goods select button down the router path.
     */
    protected String mPackType = "";
    /**
     * Defaults to "supplier"; the value "bin" makes the goods select button ask for a bin first.
     */
    protected String mToBinType = "supplier";
    private String ibinId = "";
    private TextView mTvWarehouseType;
    private LinearLayout mLayoutPackSendInfo;

    private String activeSkuSn = null; // 现有扫描商品sku信息
    private String activeSkuid = null;   // 当前扫描商品的sku
    private String activePackId; // 当前扫描的条码
    private String sInit = "";
    BigDecimal total = BigDecimal.ZERO;
    private long mPOId = 0;
    private BigDecimal packQty = BigDecimal.ZERO; //当前所输入的商品数量
    private BigDecimal scanQty = BigDecimal.ZERO;
    private BigDecimal mBatchPackQty = BigDecimal.ZERO;
    private final List<String> skuSnList = new ArrayList<>();
    private final List<ErpToPackItem> mSkuItems = new ArrayList<ErpToPackItem>();
    private String lastSku = ""; //上一次扫描的商品的SKU信息，默认为空
    private long _QcId = 0;
    private ArrayList<String> packArray = new ArrayList<>();
    private BigDecimal sub_qty = BigDecimal.ZERO;
    private final ArrayList<SkuInfo> skuInfoList = new ArrayList<>();
    private SkuInfo curSkuInfo = null;//当前商品信息
    private String batchId = "";//商品批次号
    private String producedDate = "";
    private String expirationDate = "";
    private String supplierName = "";
    private String mPoSupplierName = "";
    private String mCoId = "";
    private int mPoSupplierId;
    private int supplierId;
    private JSONObject purchaseObject = null;
    private JSONArray mPOItems = new JSONArray();
    private JSONObject mSkuBinInfo = new JSONObject();
    private final ArrayList<SupplierPackInfo> mScanItems = new ArrayList<>();
    private final JSONArray mMixScanItems = new JSONArray();
    private List<BatchIdListModel> mBatchInfoList = new ArrayList<>();
    private final ArrayList<Map<String, String>> beanList = new ArrayList<Map<String, String>>();

    private ErpSupplierPackPresenter mPresenter = null;

    private ArrayList<String> mPackList = new ArrayList<>();
    private BigDecimal mPackSkuQty = BigDecimal.ZERO;
    private BigDecimal mPackQty = BigDecimal.ZERO;
    private long mPackStart = 0;
    private boolean isInit = false;
    private boolean isPL = false;
    private boolean isQC = false;
    private boolean isPrint = false;
    private boolean isMixed = false;
    private boolean isOutside = false;
    private boolean isBluePrint = false;
    private boolean isSkuSN = false;
    private boolean needClearPiliangData = false;
    private boolean isHaveBatch = false; //是否含有批次
    private boolean isChooseSkuCode = false;
    private boolean isAffirmBox = false;
    private boolean isInitPrint = false;
    private boolean isForbidRoll = true;
    private boolean isChooseBatch = false;
    private boolean isFirstByEach = true;
    private boolean isNegative;
    /**
     * Request code for the bin-based SKU query. The other pickers here use the literal codes 105
     * and 108.
     */
    private static final int REQUEST_QUERY_CODE = 107;


    /**
     * Swipe menu with a single red delete item, 90dp wide.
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_supplier_pack);
        // The presenter exists before initComponse and initValue run.
        mPresenter = new ErpSupplierPackPresenter(this);
        initComponse();
        initValue();
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == resetBtn) { //重置按钮
                DialogJst.sendConfrimMessage(mBaseActivity, "是否重置", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        // Runs only on confirm. After resetPage(false), the pack quantity, pack
                        // SKU quantity and plus-order fields and the scan and SKU lists are
                        // cleared as well.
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
                // With PACK_SEND off, the scanned items are what gets saved, so an empty
                // mScanItems stops the save here.
                if (mScanItems.isEmpty() && !JustSP.get().getBoolean("PACK_SEND", false)) {
                    showToast("没有可保存的数据！");
                    return;
                }
                // With PACK_SEND on, the pack list is checked instead, and an empty mScanItems
                // does not block the save.
                if (mPackList.isEmpty() && JustSP.get().getBoolean("PACK_SEND", false)) {
                    showToast("没有可保存的数据！");
                    return;
                }
                // ONE_PACK overwrites whatever pack quantity was typed with 1 before saving.
                if (JustSP.get().getBoolean("ONE_PACK", false)) {
                    mEtPackQty.setText("1");
                }
                // The save start time is taken just before the presenter call.
                mPackStart = System.currentTimeMillis();
                mPresenter.savePackInfo(mBaseActivity, mScanItems, mMixScanItems, mCoId, mPackList);
            } else if (v == mIncountGoodsSelectBtn) {
                // The select button only acts while the SKU field has focus, and otherwise the tap
                // is ignored without a message.
                if (!skuEdit.hasFocus())
                    return;
                // The bin text is read up front but only used by the bin branch.
                String s = binEdit.getText().toString().trim();
                // The checks run in this order: purchase order mode first, then choose purchase,
                // then bin mode, then the plain SKU list.
                if (isPurchaseOrderOn()) {
                    // The purchase goods picker needs a fetched purchase order, so null or empty
                    // items stop here.
                    if (mPOItems == null || mPOItems.size() == 0) {
                        showToast("请获取采购单");
                        return;
                    }
                    Intent intent = new Intent(mBaseContext, PurchaseGoodsActivity.class);
                    // The purchase items are handed over through shared preferences under this key
                    // rather than as an intent extra.
                    JustSP.get().putString("key_temp_data_transter", mPOItems.toString());
                    startActivityForResult(intent, 105);

                } else if (isChoosePurchaseOn()) {
                    Intent intent = new Intent(ErpSupplierPackActivity.this, ErpScmSkuListActivity.class);
                    intent.putExtra("co_id",mCoId);
                    // Choose purchase mode passes the current mCoId to the SKU list and waits on
                    // request code 108.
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
                    // The SKU list opens only while the SKU field is empty; with text in it the
                    // tap does nothing.
                    if (StringUtil.isEmpty(skuEdit.getText().toString().trim())) {
                        // Each known pack type opens the same SKU list with its own wh_id. Any
                        // other value, including the initial empty mPackType, goes through the
                        // router instead.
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
     * Handles Enter on the QC, bin, pack and SKU fields, told apart by view id.
     */
    TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            if (isKeyEnter(actionId, event)) {
                String text = textView.getText().toString().trim();
                if (textView.getId() == qcEdit.getId()) { //输入质检员
                    // An empty QC number only shows a toast, and the event is still consumed.
                    if (StringUtil.isEmpty(text)) {
                        showToast("请扫描质检员编号");
                        return true;
                    }
                    mPresenter.checkQc(mBaseActivity, text);
                } else if (textView.getId() == binEdit.getId()) {
                    String bin = binEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(bin)) {
                        showToast("请扫描仓位");
                        // An empty bin returns false and leaves the key event unconsumed, unlike
                        // every other path in this listener, which returns true.
                        return false;
                    }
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

    private void setByEach() {
        // The parent is hidden so the whole quantity row goes, not just the edit box. It is looked
        // up again on every call.
        qtyParentView = (View) qtyEdit.getParent();
        // 逐件模式下隐藏数量输入行
        qtyParentView.setVisibility(isByEach ? View.GONE : View.VISIBLE);
    }
}
