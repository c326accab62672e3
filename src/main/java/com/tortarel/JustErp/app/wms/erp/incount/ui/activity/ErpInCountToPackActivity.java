package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.delivery.adapter.WarehousePersonListAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpIncountListViewExAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpSnUpdateAdapter;
import com.tortarel.JustErp.app.wms.model.OnceSkusModel;
import com.tortarel.JustErp.app.wms.presenters.instore.CheckSupplierPresent;
import com.tortarel.JustErp.app.wms.presenters.instore.MinLifecyclePresent;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.SkuItem;
import com.tortarel.JustErp.lib.style.view.MRelativeLayout;
import com.tortarel.JustErp.lib.utils.DelayedTrigger;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ErpInCountToPackActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * The two request codes must differ from each other so a returned scan result can be told
     * apart as a pack scan or a SKU scan.
     */
    private static final int PACK_SCAN_REQ_CODE = 103;
    private static final int SKU_SCAN_REQ_CODE = 104;
    private static final String TAG = "ErpInCountToPackActivity";
    private long mQcId = 0;

    private String supplierName = "";
    private String OnceSkuIdBySub = "";
    /**
     * Quantities are held as BigDecimal to keep decimal amounts exact. Compare them with compareTo
     * rather than equals, because equals also compares scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal skuQty = BigDecimal.ZERO;

    private boolean isDefaultNum = false;
    /**
     * 记录扫描条码数据
     */
    private JSONArray mScanItems = new JSONArray();
    private JSONArray mPackItems = new JSONArray();
    /**
     * A HashSet silently ignores duplicates, so adding a serial number that is already present
     * does not change the set. Elements are matched by equals, so the string "1" and the integer 1
     * count as different entries.
     */
    private Set<Object> mSkuSNList = new HashSet<>();
    private List<SkuItem> mMenuList = new ArrayList<>();
    private List<OnceSkusModel> mOnceSkusList = new ArrayList<>();
    private ErpIncountListViewExAdapter mAdapter;
    private WarehousePersonListAdapter adapter;
    private JSONObject mUnIoItems = new JSONObject();
    /**
     * 采购入库，采购单原商品信息
     */
    private JSONArray mPOItems = new JSONArray();
    private String mPOId;
    private int firstScan = 0;
    /**
     * 商品列表
     */
    private SwipeMenuListView listLayout;
    /**
     * 列表项的左滑删除菜单
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem item = new SwipeMenuItem(ErpInCountToPackActivity.this.getApplicationContext());
            // The red-orange background marks the item as a destructive action.
            item.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
            // The 90 dp width is converted using the screen density, so at density 3.0 the item is
            // 270 px wide.
            item.setWidth(DensityUtil.dp2px(90.0F));
            item.setTitle("\u5220 \u9664");
            item.setTitleSize(18);
            // -1 is the ARGB int 0xFFFFFFFF, so the title is drawn in opaque white.
            item.setTitleColor(-1);
            menu.addMenuItem(item);
        }
    };
    private String mPackId = "";
    private String mBatchId = "";
    private ImageView btn_speech;
    private ImageView bthPrintIcon;
    private ProductViewV2 mProductView;
    // 采购单号
    private EditText poEdit;
    // 供应商
    private EditText gycEdit;
    // 商品编码
    private EditText skuEdit;
    // 商品数量
    private EditText qtyEdit, packQtyEdit;
    private ImageView imgView;
    private Bitmap img = null;
    private CheckSupplierPresent checkSupplierPresent;
    private int supplierId;
    private TextView qtyHintTxt;

    private String mPackIds = "";
    private String mInId = "0";
    private JSONObject purchaseObject = null;
    private int mLastSupplierId = 0;
    private TextView orderTxt, skuTxt, msgTxt, totalTxt;
    private boolean isAdjust = false;
    private boolean isInByPO = false;
    private boolean isAllowMix = false;
    private boolean isInByMuch = false;
    // 质检入库开关
    private boolean isInputQc = false;
    // 按旧箱号开关
    private boolean isInByOldPack = false;
    // 按供应商采购开关
    private boolean isInSupplier = false;
    // 选品入库开关
    private boolean isInProduct = false;
    // 批量上架开启
    private boolean isInOnShelves = false;
    private boolean isInPrintPackList = false;
    private TextView selectTxt;
    //重置按钮
    private TextView resetBtn;
    //确认上传按钮
    private TextView confirmBtn;
    // 输入旧箱号
    private EditText packEdit;
    private View selectOrderBtn;
    private View setBtn;
    private TextView mTvLoadPurchase;
    //查看更多
    private TextView moreRateTxt;
    private View convert;
    // 扫描采购单
    private View polayout;
    private View gyclayout;
    private View qtylayout;
    // 扫描旧箱号
    private View packlayout;
    private View selectSupplierBtn;
    private View selectSkuBtn;
    private View packQtylayout;
    private View mPriceLayout;
    // 按SKU采购入库
    private TextView mTvBySku;
    // 商品价格
    private EditText mPriceEdit;
    //按IId采购入库
    private TextView mTvByIId;
    private View mSkuScanBtn;
    private View mPackScanBtn;
    private TextView mTvWhValue;
    private RelativeLayout mRlChooseWarehouse;
    private TextView mTvChooseWarehouse;
    private EditText mEtSnNumber;
    private EditText mEtSnSub;
    private RelativeLayout layout_input_sn;
    private RelativeLayout layout_sn_check;
    private EditText et_input_sn;
    private boolean isInputSn = false;
    private boolean isNeedSn = false;
    private Button mBtnClear;
    private boolean isChecked = false;
    private boolean isInputLock = false;

    private RelativeLayout mRlDynamicBin;
    private EditText mEtDynamicBin;
    private ImageView mIvDynamicBinLock;

    private boolean isDynamicBin = false;
    private boolean isLockDynamicBin = false;
    private IatUtil mIatUtil;
    private boolean isSwitchOldTaskToBin = false;

    // 单据最少批次有效期限
    private EditText etMinLifecycle;
    private RelativeLayout rlMinLifecycle;
    private MinLifecyclePresent minLifecyclePresent;

    //锁定仓
    private LinearLayout mLayoutLockWhId;
    private EditText etLockWhId;
    private List<String> mLockWhIdList = new ArrayList<>();
    private List<String> mLockWhNameList = new ArrayList<>();
    private ArrayAdapter<String> lockAdapter;

    private boolean isInputWarehouse = false;

    private RelativeLayout backupLayout;
    private EditText backup_edit;
    private boolean isBackup = false;

    private EditText qcEdit;
    private View qcLayout;
    private EditText deliverynoEdit;
    private RelativeLayout deliverynoLayout;
    private boolean isDeliveryNo = false;

    private boolean isByIId = false;

    private boolean isMo = false;

    private boolean isBio = false;

    private boolean isLid = false;
    /**
     * 是否使用外部采购单号
     */
    private boolean isOuterPoId = false;

    private boolean isSplite = false;
    private boolean isScanSkuSn = false;
    private boolean isChooseSkuCode = false;

    private TextView subPackQtyText;
    private MRelativeLayout mLayoutChooseExp;
    private TextView mTvExpress;
    private EditText mEtPrint;
    private RelativeLayout mLayoutPrint;
    private WeightInputView mWeightInputView;
    private ImageView ivExpanded;
    private TextView mPurchaseTipTV;
    private boolean isEndDate = false;
    private Spinner mSpinnerWhName;

    /**
     * Price recording is on unless something switches it off.
     */
    private boolean recordPrice = true;//默认记录
    /**
     * The flag starts as true, meaning nothing is treated as waiting to be printed.
     */
    private boolean isScanPrint = true;//是否已打印


    /**
     * This starts as an empty object rather than null, so lookups on it return null instead of
     * throwing.
     */
    private JSONObject mLackOrderCache = new JSONObject();
    private List<SkuInfo> mScanSkuInfoList = new ArrayList<>();

    /**
     * 存货位
     */
    private HashMap<String, String> bins = new HashMap<>();
    /**
     * This list starts as null rather than empty, so any code that reads it must check for null
     * before using it.
     */
    private List<String> allowOverInSkuList = null;
    private String overMsgStr = "";

    private JSONArray mTempBatchInfoList = new JSONArray();

    private String mWhId = "";
    private int LockWhId = 0;

    private String mSn = "";
    private String mSupplierCode = "";
    private int mSupplierId = 0;
    private TimeSelector timeSelector;
    private boolean isDateSelect = false;
    private ErpSnUpdateAdapter mErpSnUpdateAdapter;
    private DelayedTrigger trigger;
}
