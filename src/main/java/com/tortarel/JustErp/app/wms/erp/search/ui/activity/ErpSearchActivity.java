package com.tortarel.JustErp.app.wms.erp.search.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountDstActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountWarehouseActivity;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpNullBinAdapter;
import com.tortarel.JustErp.app.wms.erp.search.adapter.ErpSearchAdapter;
import com.tortarel.JustErp.app.wms.model.ErpNullBinModel;
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.erp.SeedWaveModel;
import com.tortarel.JustErp.lib.logic.model.wms.CapacityBean;
import com.tortarel.JustErp.lib.logic.model.wms.SkuLocationModel;
import com.tortarel.JustErp.lib.logic.model.wms.SkuMsgModel;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.view.CpButton;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.FixedTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search screen: one click handler serves the action buttons, and the class also takes
 * refresh/load-more and adapter action callbacks.
 */
public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener,
        OnRefreshLoadMoreListener, ErpSearchAdapter.OnActionListener {
    /**
     * Values 6 to 12 match the TYPE_ constants of the same name. The three outbound menus (3 to 5)
     * have no TYPE_ of their own here.
     */
    private static final int MENU_SKU = 1;// 商品明细
    private static final int MENU_BIN_PACK = 2;// 箱位库存
    private static final int MENU_LID = 3;// 按拣货单出库
    private static final int MENU_OID = 4;// 按订单出库
    private static final int MENU_IOID = 5;// 按售后出/入库
    private static final int MENU_EMPTY_BIN = 6; // 空仓位
    private static final int MENU_BIN = 7; // 非空仓位
    private static final int MENU_EXLID = 8; // 按波次出/入库
    private static final int MENU_IID = 9; // 按入库单查商品库存
    private static final int MENU_PICK_AREA = 10; // 拣货明细
    private static final int MENU_SEED_INFO = 11; // 播种明细
    private static final int MENU_P2D_SPEED = 12; // pda收货、出库耗时
    protected static final int TYPE_SKU = 1;
    private static final int TYPE_BIN_PACK = 2;
    private static final int TYPE_ID = 3;
    private static final int TYPE_EMPTY_BIN = 6; // 空格子
    private static final int TYPE_BIN = 7; // 非空仓位
    private static final int TYPE_EXLID = 8; // 波次
    private static final int TYPE_IID = 9; // 入库单
    private static final int TYPE_PICK_AREA = 10; // 拣货明细
    private static final int TYPE_SEED_INFO = 11; // 播种明细
    private static final int TYPE_P2D_SPEED = 12; // pda收货、出库耗时

    protected View mFastShippingLayout;
    protected TextView mFastShippingOrderTv;
    private TextView mTvJumpStock;
    private CpButton mBtnInventory;
    private CpButton mBtnMoveGoods;
    private CpButton mBtnOffShelves;
    private CpButton mBtnOnShelves;
    private RelativeLayout mRlProductLabel;
    private TextView mTvLabelModify;
    private TextView mTvLabelSale;
    private TextView mTvLabelValue;
    private View mSkuInfoContent;
    private View mSkuInfoBar;
    private View mJumpSku;
    private View mRlSale;
    private TextView mTvSale;
    private View mCapacityLayout;
    private View mCapacityModifyBtn;
    private TextView mCapacityPack;
    private TextView mCapacityMax;
    private TextView mCapacityMin;
    private CommonMenuPop mMenuPop = null;

    private List<ErpNullBinModel> nullBinModels = new ArrayList<>();
    private RecyclerView mRvNullBin;
    private LinearLayout layout_keytype_select;
    private TextView keyTypeText;
    private ImageView settingBtn;
    private ImageView mScan;
    private ImageView mIvChangeMerchant;
    private View selectSkuBtn;
    private View btnsLayout;
    private ListView mListView;
    private ErpNullBinAdapter binAdapter;
    private SmartRefreshLayout mRefreshLayout;
    protected View headerView;
    protected ErpSearchAdapter mAdapter;
    protected ScanEditText searchEdit;
    private View mSkuInfoCard;
    private TextView mSkuSearchKey;
    private ImageView skuImg;
    private View mSkuInfoMore;
    private View mPickAreaLayout;
    @Deprecated
    private TextView mTvJumpSku;
    private FixedTextView searchInfoText;
    private FixedTextView searchTitle;
    private FixedTextView search_stock_text;
    private ImageView rightBtn;
    private RecyclerView mPickAreaRV;
    private TextView mPickAreaTV;
    private View mPickAreaColumnView;
    private TextView titleTxt;
    private String cacheStr;
    private String mSkuId = "";
    private String mSkuIId = "";
    protected int mType = TYPE_SKU;

    private int mMenuType = MENU_SKU; // 菜单的type
    private ArrayList<String> mLabelList;
    private String mCondition = "";
    private int mOrderCondition = 0;
    /**
     * The order l_id, o_id, io_id follows MENU_LID, MENU_OID and MENU_IOID.
     */
    private String[] mConditionValues = new String[]{"l_id", "o_id", "io_id"};
    private String mPartnerBId = "";
    public String from = "";
    private long cpOidTs;
    private long cpLidTs;
    private long cpBinTs;
    private long cpEmpBinTs;
    private long cpSkuTs;
    private long cpPackTs;
    private long cpIoIdTs;
    private long cpExlidTs;
    private long cpIIdTs;
    private long cpPickAreaTs;
    private long cpSeedTs;
    private long cpP2DTs;

    public String packId = "";
    public boolean isDst = false;
    public boolean isYiHuo = true;
    public boolean isXiaJia = true;
    public boolean isPandian = true;
    public boolean isShangJia = true;
    private boolean isChooseSkuCode = false;
    private boolean isFromSkuChoose = false;
    private boolean isSearchAll = true;
    private boolean isShowSupplierInfo = true;
    private String styleNumber;
    private ArrayList<String> subStrArray = new ArrayList<>();
    private boolean isSearchingIId = false;
    private boolean isFindSku = false;
    private boolean isSkuSoundProperties = false;
    private boolean isSkuSoundBindBin = false;
    private boolean isSkuSoundIntroduceBin = false;
    private boolean isSkuSoundOpen = false;

    private int mIIdPageNo = 1;
    ArrayList<SkuLocationModel> mIIdData = new ArrayList<>();
    private SkuMsgModel mOrderSearchResult = null;

    String recommendBin;

    private CapacityBean mCapacityBean;
    private SeedWaveModel seedWaveModel;
    /**
     * 仓位是否需要反查
     */
    String searchBin = "";

    /**
     * initData runs before the view setup, so the permission flags and isShowSupplierInfo already
     * hold their final values when initComponse and initValue run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_search_new);
        initData();
        initComponse();
        initValue();
    }

    /**
     * A missing extra makes getStringExtra return null, which replaces the "" defaults of from and
     * packId.
     */
    @Override
    protected void obtinIntentData() {
        super.obtinIntentData();
        isDst = getIntent().getBooleanExtra("isDst", false);
        from = getIntent().getStringExtra("from");
        packId = getIntent().getStringExtra("pack_id");
    }

    /**
     * The four permission flags start as true and are only narrowed when mWMSMenus is present.
     * With no menu map, every action stays enabled.
     */
    protected void initData() {
        if (mWMSMenus != null) {
            isXiaJia = mWMSMenus.containsKey("xiajia");
            isYiHuo = mWMSMenus.containsKey("yihuo");
            isPandian = hasPanDian();
            isShangJia = mWMSMenus.containsKey("shangjia");
        }

        // owner_co_id may hold two ids joined by a comma. "100,100" collapses to "100" and is then
        // compared with ucoid. "100,200" hides supplier info at once and skips the ucoid check.
        String oid = AppConfig.getMapVal("owner_co_id");
        if (oid.contains(",")) {
            String[] id = oid.split(",");
            if (!id[0].equals(id[1])) {
                isShowSupplierInfo = false;
                return;
            }
            oid = id[0];
        }
        if (!mSp.getString("ucoid").equals(oid)) {
            isShowSupplierInfo = false;
        }
    }

    /**
     * Shared handler for the on-shelves, move, off-shelves, inventory and photo buttons.
     */
    View.OnClickListener handleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A selected row's skuId takes precedence over the sku found by the search. An empty
            // row id keeps the earlier value.
            if (mAdapter.selectedModel != null && !StringUtil.isEmpty(mAdapter.selectedModel.skuId)) {
                mSkuId = mAdapter.selectedModel.skuId;
            }
            // The current search type is attached to every CpButton before its branch runs.
            if (v instanceof CpButton) {
                Map<String, Object> customDatas = new HashMap<>();
                customDatas.put("type", getSearchTypeName());
                ((CpButton) v).putExtra(customDatas);
            }
            // On-shelves is checked before the selection and sku checks, so it opens even when
            // nothing is selected. It uses the server's "shangjia" menu when present, and the
            // built-in list otherwise.
            if (v == mBtnOnShelves) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                String menuJson = mWMSMenus != null && mWMSMenus.get("shangjia") != null &&
                        mWMSMenus.get("shangjia").getJsonObj() != null ?
                        mWMSMenus.get("shangjia").getJsonObj().toJSONString() : "{\"items\":[{\"menu_id\":532,\"tag\":\"\",\"team\":\"\",\"url\":\"\",\"name\":\"@进仓上架\",\"sort\":1,\"pic\":\"\",\"code\":\"jincangshangjia\"},{\"menu_id\":533,\"tag\":\"\",\"team\":\"\",\"url\":\"\",\"name\":\"@普通上架\",\"sort\":2,\"pic\":\"\",\"code\":\"putongshangjia\"},{\"menu_id\":534,\"tag\":\"\",\"team\":\"\",\"url\":\"\",\"name\":\"@销退上架\",\"sort\":3,\"pic\":\"\",\"code\":\"xiaotuishangjia\"},{\"menu_id\":535,\"tag\":\"\",\"team\":\"\",\"url\":\"\",\"name\":\"@次品上架\",\"sort\":4,\"pic\":\"\",\"code\":\"cipinshangjia\"},{\"menu_id\":535,\"tag\":\"1\",\"team\":\"\",\"url\":\"\",\"name\":\"@暂存位上架\",\"sort\":4,\"pic\":\"\",\"code\":\"zancunweishangjia\"},{\"menu_id\":536,\"tag\":\"\",\"team\":\"\",\"url\":\"\",\"name\":\"@按箱上架\",\"sort\":5,\"pic\":\"\",\"code\":\"anxiangshangjia\"},{\"menu_id\":537,\"tag\":\"\",\"team\":\"\",\"url\":\"\",\"name\":\"@唯一码上架\",\"sort\":6,\"pic\":\"\",\"code\":\"weiyimashangjia\"},{\"menu_id\":538,\"tag\":\"\",\"team\":\"\",\"url\":\"\",\"name\":\"@快速采购上架\",\"sort\":7,\"pic\":\"\",\"code\":\"kuaisushangjia\"},{\"menu_id\":538,\"tag\":\"\",\"team\":\"\",\"url\":\"\",\"name\":\"@快速采购上架V2\",\"sort\":7,\"pic\":\"\",\"code\":\"kuaisushangjiav2\"},{\"menu_id\":1099,\"tag\":\"1\",\"team\":\"\",\"url\":\"\",\"name\":\"@组合装上架\",\"sort\":8,\"pic\":\"\",\"code\":\"zuhezhuangshangjia\"},{\"menu_id\":1099,\"tag\":\"\",\"team\":\"\",\"url\":\"\",\"name\":\"@上架任务\",\"sort\":9,\"pic\":\"\",\"code\":\"shangjiarenwu\"}],\"menu_id\":234,\"tag\":\"\",\"team\":\"3\",\"url\":\"\",\"name\":\"@上架\",\"sort\":7,\"pic\":\"\",\"code\":\"shangjia\"}";
                bundle.putString("menuJson", menuJson);
                bundle.putString("title", "上架");
                intent.putExtras(bundle);
                intent.setClass(ErpSearchActivity.this, JstWdaListViewComActivity.class);
                startActivity(intent);
            } else if (v == rightBtn) {
                takePhoto2();
            } else if (mAdapter.selectedModel == null && _WMSSetting.PackActivated) {
                showToast("请选择仓位");
            } else if (StringUtil.isEmpty(mSkuId)) {
                showToast("请输入商品编码");
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (_WMSSetting.PackActivated) {
                    if (!StringUtil.isEmpty(mAdapter.selectedModel.skuId)) {
                        mSkuId = mAdapter.selectedModel.skuId;
                    }
                    bundle.putSerializable("model", mAdapter.selectedModel);
                }
                bundle.putString("skuId", mSkuId);
                // Batch, dates and supplier are only passed when produced batches are enabled and
                // a row is selected. Otherwise the target screen gets only the sku and item ids.
                if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                    if (mAdapter != null && mAdapter.selectedModel != null) {
                        bundle.putString("batch_id", mAdapter.selectedModel.batchid);
                        bundle.putString("produced_date", mAdapter.selectedModel.produced_date);
                        bundle.putString("expiration_date", mAdapter.selectedModel.expiration_date);
                        bundle.putInt("supplier_id", mAdapter.selectedModel.supplierId);
                    }
                }
                // i_id is only put when known, so the target sees a missing key rather than an
                // empty string.
                if (!TextUtils.isEmpty(mSkuIId)) {
                    bundle.putString("i_id", mSkuIId);
                }
                // All three actions start with request code 99, so one result path handles their
                // return.
                if (v == mBtnMoveGoods) {
                    // In bin views, a selected row with a bin and zero quantity cannot be moved.
                    // This stops the flow before any screen opens.
                    if (mType == TYPE_BIN || mType == TYPE_BIN_PACK) {
                        if (mAdapter.selectedModel != null && DecimalUtil.equalToZero(mAdapter.selectedModel.qty) && StringUtil.isNotEmpty(mAdapter.selectedModel.bin)) {
                            DialogJst.showError(ErpSearchActivity.this, "0库存商品不支持移货", 1);
                            return;
                        }
                    }
                    RouterUtil.startActivityForResult(ErpSearchActivity.this, "/wms/moveGood", bundle, 99);
                } else if (v == mBtnOffShelves) {
                    // The same zero-quantity rule applies to off-shelving.
                    if (mType == TYPE_BIN || mType == TYPE_BIN_PACK) {
                        if (mAdapter.selectedModel != null && DecimalUtil.equalToZero(mAdapter.selectedModel.qty) && StringUtil.isNotEmpty(mAdapter.selectedModel.bin)) {
                            DialogJst.showError(ErpSearchActivity.this, "0库存商品不支持下架", 1);
                            return;
                        }
                    }
                    RouterUtil.startActivityForResult(ErpSearchActivity.this, "/wms/offShelves", bundle, 99);
                } else if (v == mBtnInventory) {
                    // Pack mode counts by bin through the router. Otherwise the batch count screen
                    // is used only when batches are enabled and not force-closed, and the
                    // warehouse count screen in all other cases.
                    if (WmsConfig.getInstance().getConfig().PackActivated) {
                        RouterUtil.startActivityForResult(ErpSearchActivity.this, "/wms/inventBinSku", bundle, 99);
                    } else {
                        intent.setClass(ErpSearchActivity.this, _WMSSetting.EnableProducedBatch && !_WMSSetting.IsForcedClosureBatch ? ErpInventoryCountDstActivity.class : ErpInventoryCountWarehouseActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 99);
                    }
                }
            }
        }
    };

}
