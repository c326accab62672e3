/*
 * Runs a warehouse lookup screen. The user picks a search type from a drop-down, scans or types a
 * key, and the activity posts that key to the server action for the type. The reply is drawn as
 * header text plus rows in one shared list adapter, or in the empty-bin or pick-area lists that
 * replace it. mType chooses the branch in search() and how rows are drawn, while mMenuType keeps
 * the exact drop-down id for labels and timing. Bottom buttons pass the selected row to stock
 * operations with request code 99, and that result reruns the last key saved in cacheStr.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import java.util.LinkedHashMap;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.search.ui.dialog.CapacityModifyDialog;
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import android.graphics.Color;
import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.lib.logic.util.SoundUtil;
import android.os.Handler;
import com.tortarel.JustErp.app.wms.model.FastSendResult;
import com.tortarel.JustErp.lib.logic.model.wms.Sku;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseResponse;
import java.math.BigDecimal;
import java.util.Iterator;
import net.nightwhistler.htmlspanner.HtmlSpanner;
import android.text.Html;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SkuItemBean;
import com.tortarel.JustErp.app.wms.erp.search.model.PickAreaBean;
import com.tortarel.JustErp.app.wms.erp.search.ui.dialog.PickAreaDialog;
import com.tortarel.JustErp.app.wms.model.SkuListRequestBean;
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter;
import com.tortarel.JustErp.lib.style.RecyclerViewHolder;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.model.BinMsgModel;
import com.tortarel.JustErp.app.wms.model.PackMsgModel;
import com.tortarel.JustErp.app.wms.model.SearchSkuByAll;
import android.app.Activity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import android.os.Message;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookSkuSeededLastActivity;
import com.tortarel.JustErp.app.wms.erp.search.model.P2DSpeedRespBean;
import com.tortarel.JustErp.app.wms.erp.search.model.StockDeleteReqBean;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.erp.InoutItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Acts as its own click listener for the header widgets, as the refresh/load-more listener of the
 * SmartRefreshLayout (used only by the style-number search), and as the row action listener of
 * ErpSearchAdapter, whose delete action arrives in onDelete.
 */
public class ErpSearchActivity extends ErpBaseActivity implements View.OnClickListener,
        OnRefreshLoadMoreListener, ErpSearchAdapter.OnActionListener {
    /**
     * Menu ids match the ids of the CommonPopItemBean entries built in showCommonPop; they are
     * what mMenuType holds. getSearchTypeName and searchOrder compare mMenuType against the same
     * numbers written as literals, so a renumbering has to be mirrored there.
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
    /**
     * Values that mType takes. Drop-down ids 3, 4 and 5 all map to TYPE_ID (3), and
     * mOrderCondition then tells which order field is searched. Ids 10 to 12 carry the same number
     * as their menu id.
     */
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

    /**
     * Shown by loadFastShipping when the server reports orders for the scanned SKU. search() hides
     * it and clears its text before each new lookup so a stale count is not left on screen.
     */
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
    /**
     * Created lazily on first open and then reused, so its constructor gets the mMenuType of that
     * first open. Its item list is rebuilt on every open.
     */
    private CommonMenuPop mMenuPop = null;

    /**
     * Backing list shared by reference with binAdapter; searchNullBin clears it and adds two
     * sections, then calls notifyDataSetChanged. Replacing the list object instead of mutating it
     * would detach the adapter.
     */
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
    /**
     * Inflated without a parent and added as the ListView header, so it scrolls with the result
     * rows.
     */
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
    /**
     * Holds the key of the last successful SKU, order, bin or waybill search. It is saved just
     * before the input box is cleared, and onActivityResult writes it back and reruns the search
     * when a stock operation returns with code 99.
     */
    private String cacheStr;
    /**
     * SKU id of the current result. search() resets it to empty, searchSku fills it, and a
     * selected adapter row can override it in handleListener. The stock operations and the detail
     * jumps refuse to start while it is empty.
     */
    private String mSkuId = "";
    /**
     * Style number of the last SKU found; handleListener passes it on as "i_id" when it is not
     * empty.
     */
    private String mSkuIId = "";
    /**
     * Active search type (see TYPE_*). It is set only in dispatchTypeSelected and is read by
     * search(), the result renderers and handleBottomActionMenu.
     */
    protected int mType = TYPE_SKU;

    /**
     * Exact drop-down id picked last. It differs from mType for ids 4 and 5, which share mType 3,
     * so order timing and analytics labels use this field.
     */
    private int mMenuType = MENU_SKU; // 菜单的type
    private ArrayList<String> mLabelList;
    /**
     * Filter condition returned by the SKU list screen (request codes 105, 33 and 120) and sent
     * back to it on the next open, so that screen reopens with the same filter.
     */
    private String mCondition = "";
    /**
     * Index into mConditionValues: drop-down 3 sets 0 (l_id), 4 sets 1 (o_id) and 5 sets 2
     * (io_id). searchOrder sends the chosen value as "condition".
     */
    private int mOrderCondition = 0;
    private String[] mConditionValues = new String[]{"l_id", "o_id", "io_id"};
    private String mPartnerBId = "";
    public String from = "";
    /**
     * Start times in milliseconds for each kind of search. A callback reports the elapsed time to
     * the analytics event and then sets the field to 0, and the "> 0" checks make sure one request
     * is reported at most once, even when several paths end it.
     */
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

    /**
     * Box id passed in by the caller; initValue searches it straight away when "from" is
     * "ToShippingPackPacked".
     */
    public String packId = "";
    /**
     * Read from the intent. When true, initComponse hides the bottom buttons, turns off
     * isSearchAll and shows the camera-scan icon, and searchSku shows only the bound bin.
     */
    public boolean isDst = false;
    /**
     * Permission flags used to enable the move, off-shelf, count and on-shelf buttons. They start
     * true and are overwritten by initData only when the base class has loaded a menu map.
     */
    public boolean isYiHuo = true;
    public boolean isXiaJia = true;
    public boolean isPandian = true;
    public boolean isShangJia = true;
    /**
     * Set when the SKU id comes from a selection screen, so the multi-barcode chooser in
     * searchSkuScan/searchSkuScanByAll is skipped. It is reset to false once a SKU is resolved.
     */
    private boolean isChooseSkuCode = false;
    /**
     * Sent to the server as "is_sku_id" in searchSku. The scan callback sets it false, and a pick
     * from the SKU list (codes 33/105) sets it true.
     */
    private boolean isFromSkuChoose = false;
    /**
     * Chooses between the "bin/box" and "empty bin" drop-down entries (true) and the plain "bin"
     * entry (false). initComponse turns it off for isDst or when boxes are not activated.
     */
    private boolean isSearchAll = true;
    /**
     * Cleared in initData when the configured owner company does not match the user's company;
     * searchSku then leaves out supplier name and code.
     */
    private boolean isShowSupplierInfo = true;
    /**
     * Style number of the last SKU; the SKU-selection button sends it to the list screen so the
     * list opens filtered to that style.
     */
    private String styleNumber;
    /**
     * Sub-pack texts collected while rendering a box reply; afterwards every occurrence is
     * coloured in searchInfoText. It is cleared at the start of each box render.
     */
    private ArrayList<String> subStrArray = new ArrayList<>();
    /**
     * True while a style-number page request is in flight, so pull gestures do not send
     * overlapping requests. search() resets it before a new style search, so a fresh search is not
     * blocked by a stale flag.
     */
    private boolean isSearchingIId = false;
    /**
     * Set by searchSkuScan when a style search fell back to a SKU lookup and then reissued the
     * style search with the SKU's style. It stops searchIId from falling back a second time on an
     * empty result.
     */
    private boolean isFindSku = false;
    /**
     * Voice-prompt switches read from preferences in initValue; doSkuSearchSpeak uses them to
     * decide which parts of a SKU result are spoken.
     */
    private boolean isSkuSoundProperties = false;
    private boolean isSkuSoundBindBin = false;
    private boolean isSkuSoundIntroduceBin = false;
    private boolean isSkuSoundOpen = false;

    /**
     * One-based page of the style search, 20 rows per page. onRefresh and search() reset it to 1,
     * onLoadMore increments it, and a short page steps it back by one.
     */
    private int mIIdPageNo = 1;
    /**
     * Accumulated rows of the style search across pages. It is cleared when page 1 arrives and
     * passed to the adapter after each page.
     */
    ArrayList<SkuLocationModel> mIIdData = new ArrayList<>();
    /**
     * Last order reply. The "unseeded list" link in searchOrder reads this field when tapped, and
     * the scan callback sets it to null, so after a new scan the link no longer opens the dialog.
     */
    private SkuMsgModel mOrderSearchResult = null;

    /**
     * Recommended bin from the last SKU reply. searchSku clears it before each request; it is
     * shown with the bound bin in box mode and can be spoken by doSkuSearchSpeak.
     */
    String recommendBin;

    /**
     * Bin capacity returned when "search_modify_capacity" is on. The capacity dialog edits this
     * object in place before it is posted, and a failed post sets it to null so the edit button
     * does nothing.
     */
    private CapacityBean mCapacityBean;
    /**
     * Created once and reused: parseSeedWave overwrites its fields for each wave searched, and
     * searchSeedInfo() reads it to build the extras for the wave screen.
     */
    private SeedWaveModel seedWaveModel;
    /**
     * 仓位是否需要反查
     */
    String searchBin = "";

    /**
     * Order matters: initData computes the permission flags that initComponse uses to enable
     * buttons, and initValue needs the views bound by initComponse.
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
     * getStringExtra returns null for an absent extra, so from and packId can be null here even
     * though the fields start as empty strings.
     */
    @Override
    protected void obtinIntentData() {
        super.obtinIntentData();
        isDst = getIntent().getBooleanExtra("isDst", false);
        from = getIntent().getStringExtra("from");
        packId = getIntent().getStringExtra("pack_id");
    }

    /**
     * Reads menu permissions, then decides whether supplier details may be shown. Example:
     * owner_co_id "12,34" has two different parts, so supplier info is hidden at once; "12,12"
     * reduces to "12", which must then equal the stored "ucoid".
     */
    protected void initData() {
        if (mWMSMenus != null) {
            isXiaJia = mWMSMenus.containsKey("xiajia");
            isYiHuo = mWMSMenus.containsKey("yihuo");
            isPandian = hasPanDian();
            isShangJia = mWMSMenus.containsKey("shangjia");
        }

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
     * Shared handler for the four stock buttons and the camera button. A selected row's SKU id
     * first overrides mSkuId, and each CpButton is tagged with the current search type name.
     * On-shelf and camera need no selection; the other buttons need a selected row in box mode and
     * a SKU id, and are launched with request code 99 so the search reruns on return.
     */
    View.OnClickListener handleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAdapter.selectedModel != null && !StringUtil.isEmpty(mAdapter.selectedModel.skuId)) {
                mSkuId = mAdapter.selectedModel.skuId;
            }
            if (v instanceof CpButton) {
                Map<String, Object> customDatas = new HashMap<>();
                customDatas.put("type", getSearchTypeName());
                ((CpButton) v).putExtra(customDatas);
            }
            if (v == mBtnOnShelves) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Uses the server's on-shelf menu when present and otherwise falls back to a
                // built-in menu definition; the list screen renders whichever JSON it receives.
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
                // Batch, dates and supplier of the selected row are sent only when produced
                // batches are enabled, so the target screen can act on that exact batch.
                if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
                    if (mAdapter != null && mAdapter.selectedModel != null) {
                        bundle.putString("batch_id", mAdapter.selectedModel.batchid);
                        bundle.putString("produced_date", mAdapter.selectedModel.produced_date);
                        bundle.putString("expiration_date", mAdapter.selectedModel.expiration_date);
                        bundle.putInt("supplier_id", mAdapter.selectedModel.supplierId);
                    }
                }
                if (!TextUtils.isEmpty(mSkuIId)) {
                    bundle.putString("i_id", mSkuIId);
                }
                // For bin or bin/box searches, a selected row with zero quantity and a bin name is
                // refused. Box rows built in searchPack have an empty bin and skip this check.
                if (v == mBtnMoveGoods) {
                    if (mType == TYPE_BIN || mType == TYPE_BIN_PACK) {
                        if (mAdapter.selectedModel != null && DecimalUtil.equalToZero(mAdapter.selectedModel.qty) && StringUtil.isNotEmpty(mAdapter.selectedModel.bin)) {
                            DialogJst.showError(ErpSearchActivity.this, "0库存商品不支持移货", 1);
                            return;
                        }
                    }
                    RouterUtil.startActivityForResult(ErpSearchActivity.this, "/wms/moveGood", bundle, 99);
                } else if (v == mBtnOffShelves) {
                    if (mType == TYPE_BIN || mType == TYPE_BIN_PACK) {
                        if (mAdapter.selectedModel != null && DecimalUtil.equalToZero(mAdapter.selectedModel.qty) && StringUtil.isNotEmpty(mAdapter.selectedModel.bin)) {
                            DialogJst.showError(ErpSearchActivity.this, "0库存商品不支持下架", 1);
                            return;
                        }
                    }
                    RouterUtil.startActivityForResult(ErpSearchActivity.this, "/wms/offShelves", bundle, 99);
                } else if (v == mBtnInventory) {
                    // In box mode counting goes to the routed bin-SKU count screen. Otherwise the
                    // batch-aware count screen is used when batches are on and not forced closed,
                    // and the warehouse count screen in all other cases.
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
    private static final String KEY_SKU_INFO_EXPAND = "search_sku_expand";

    /**
     * Binds views, wires listeners and applies visibility rules. Later blocks here can overwrite
     * visibility set by earlier ones, so the last matching block decides what is shown.
     */
    protected void initComponse() {
        mPickAreaColumnView = findViewById(R.id.pick_area_colurm);
        mPickAreaLayout = findViewById(R.id.pick_area_all_layout);
        mPickAreaRV = (RecyclerView) findViewById(R.id.pick_area_all_rv);
        mPickAreaRV.setLayoutManager(new LinearLayoutManager(this));
        mPickAreaTV = (TextView) findViewById(R.id.area_num_tv);

        mRvNullBin = (RecyclerView) findViewById(R.id.rv_null_bin);
        mRvNullBin.setLayoutManager(new LinearLayoutManager(this));
        binAdapter = new ErpNullBinAdapter(nullBinModels, this);
        mRvNullBin.setAdapter(binAdapter);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_layout);
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setDividerHeight(0);
        btnsLayout = findViewById(R.id.layout_btns);
        mAdapter = new ErpSearchAdapter(this);
        mAdapter.setOnActionListener(this);
        mIvChangeMerchant = (ImageView) findViewById(R.id.wms_change_btn);
        settingBtn = (ImageView) findViewById(R.id.top_right_setting);
        settingBtn.setOnClickListener(this);
        // The settings icon is shown only when the stored fast-shipping config asks for reminders;
        // it opens ErpSearchSettingActivity.
        settingBtn.setVisibility(JustSP.get().getFastShippingConfig().isRemind ? View.VISIBLE : View.GONE);
        rightBtn = (ImageView) findViewById(R.id.top_home_btn);
        headerView = getLayoutInflater().inflate(R.layout.item_search_header, null);
        mFastShippingLayout = findViewById(R.id.fast_shipping_layout);
        mFastShippingOrderTv = (TextView) findViewById(R.id.tv_car_title);
        // The header and an empty footer are added before setAdapter, so the adapter's rows sit
        // between them.
        mListView.addHeaderView(headerView);
        mListView.addFooterView(new View(this, null, 0));
        mListView.setAdapter(mAdapter);
        titleTxt = (TextView) findViewById(R.id.top_title);
        mSkuInfoCard = findViewById(R.id.skuinfo_card);
        mSkuInfoBar = findViewById(R.id.search_bar);
        mSkuInfoMore = findViewById(R.id.skuinfo_more);
        mSkuSearchKey = (TextView) findViewById(R.id.search_key);
        mSkuSearchKey.setOnClickListener(this);
        mSkuInfoContent = findViewById(R.id.skuinfo_layout);
        // Selected state means collapsed; it is the inverse of the stored expanded flag, matching
        // the toggle in onClick.
        mSkuInfoMore.setSelected(!JustSP.get().getBoolean("search_sku_expand"));

        searchInfoText = (FixedTextView) findViewById(R.id.search_result_text);
        searchTitle = (FixedTextView) findViewById(R.id.search_title_text);
        searchEdit = (ScanEditText) findViewById(R.id.search_keywords_text);
        search_stock_text = (FixedTextView) findViewById(R.id.search_stock_text);
        mCapacityLayout = findViewById(R.id.storage_capacity_layout);
        mCapacityMax = (TextView) findViewById(R.id.max_limit_tv);
        mCapacityMin = (TextView) findViewById(R.id.min_limit_tv);
        mCapacityPack = (TextView) findViewById(R.id.stand_pack_num_tv);
        mCapacityModifyBtn = findViewById(R.id.modify_btn);
        skuImg = (ImageView) findViewById(R.id.sku_img);

        mRlProductLabel = (RelativeLayout) findViewById(R.id.rl_product_label);
        mTvLabelValue = (TextView) findViewById(R.id.tv_label_value);
        mTvLabelModify = (TextView) findViewById(R.id.tv_label_modify);
        mRlSale = findViewById(R.id.rl_product_sale);
        mTvLabelSale = (TextView) findViewById(R.id.tv_sale_name);
        mTvSale = (TextView) findViewById(R.id.tv_sale_value);
        mTvJumpSku = (TextView) findViewById(R.id.tv_jump_sku_info);
        mJumpSku = findViewById(R.id.search_tag);
        mJumpSku.setOnClickListener(this);
        mTvJumpStock = (TextView) findViewById(R.id.tv_jump_sku_stock);

        //图片识别
        rightBtn.setVisibility(_WMSSetting.AppImageRecognition ? View.VISIBLE : View.GONE);
        // A tap goes through handleListener to the photo search; a long press reopens the last
        // photo matches.
        rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
        rightBtn.setOnClickListener(handleListener);
        // Opens the list of similar SKUs from the last photo search if the helper still holds
        // results; otherwise a toast asks the user to take a photo first.
        rightBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LinkedHashMap<String, SimilarEntity> similarEntityMap = PhotoSearchHelper.getInstance(ErpSearchActivity.this).getSimilarEntityMap();
                if (null != similarEntityMap && !similarEntityMap.isEmpty()) {
                    PhotoSearchHelper.getInstance(ErpSearchActivity.this).gotoSimilarSkuListActivity();
                } else {
                    ToastUtil.getInstance().showToast("无图片数据，请先拍照");
                }
                return true;
            }
        });

        mScan = (ImageView) findViewById(R.id.skulist_scan);
        mIvChangeMerchant.setOnClickListener(this);
        mBtnOnShelves = (CpButton) findViewById(R.id.btn_up);
        mBtnOffShelves = (CpButton) findViewById(R.id.btn_down);
        mBtnMoveGoods = (CpButton) findViewById(R.id.btn_move);
        mBtnInventory = (CpButton) findViewById(R.id.btn_pandian);
        mBtnOnShelves.setOnClickListener(handleListener);
        mBtnOffShelves.setOnClickListener(handleListener);
        mBtnMoveGoods.setOnClickListener(handleListener);
        mBtnInventory.setOnClickListener(handleListener);
        layout_keytype_select = (LinearLayout) findViewById(R.id.layout_keytype_select);
        layout_keytype_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showCommonPop();
            }
        });

        // Enabled state follows the menu permissions from initData; visibility is set separately
        // below and in later methods.
        mBtnOffShelves.setEnabled(isXiaJia);
        mBtnMoveGoods.setEnabled(isYiHuo);
        mBtnInventory.setEnabled(isPandian);
        mBtnOnShelves.setEnabled(isShangJia);

        // In all-company mode (merge delivery is on and the current owner equals the all-company
        // id) stock operations and the stock jump are hidden, because results can span several
        // owners.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"),
                WmsConfig.getInstance().getConfig().AllCoId)) {
            mBtnOnShelves.setVisibility(View.GONE);
            mBtnOffShelves.setVisibility(View.GONE);
            mBtnMoveGoods.setVisibility(View.GONE);
            mBtnInventory.setVisibility(View.GONE);
            mTvJumpStock.setVisibility(View.GONE);
        } else {
            // Without boxes, on/off-shelf are hidden and move is INVISIBLE, so it keeps its space
            // in the layout. The non-dst branch further down sets these buttons visible again.
            if (!_WMSSetting.PackActivated) {
                mBtnOnShelves.setVisibility(View.GONE);
                mBtnOffShelves.setVisibility(View.GONE);
                mBtnMoveGoods.setVisibility(View.INVISIBLE);
                mBtnInventory.setVisibility(View.VISIBLE);
                mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
            }
        }

        // Label editing needs both the product-data menu and the SKU edit permission, and is
        // hidden when isFC is set.
        mTvLabelModify.setVisibility(RoleUtil.isHasMenuAction("ptspzl") && RoleUtil.isHasSkuAction("编辑商品") && !isFC ? View.VISIBLE : View.GONE);
        mCapacityModifyBtn.setOnClickListener(this);
        mTvLabelModify.setOnClickListener(this);
        mTvJumpSku.setOnClickListener(this);
        mTvJumpStock.setOnClickListener(this);

        // Registered before the scan callback below, so the box is watched before any search can
        // run.
        addEditChangTextListener(searchEdit);

        // Runs when a scan or enter completes in the input box. It refuses an empty key, clears
        // the previous order result and capacity panel, and hides SKU-only widgets for non-SKU
        // types. The photo keywords start a photo search instead; any other key records the type
        // in analytics and calls search().
        searchEdit.setOnScanHandleCallBack(new ScanEditText.OnScanHandleCallBack() {
            @Override
            public void callBack() {
                isFromSkuChoose = false;
                String key = searchEdit.getText().toString().trim();
                if (StringUtil.isEmpty(key)) {
                    showToast("查询信息不能为空！");
                    setFouct();
                    return;
                }
                // Capacity is hidden here because a reply without capacity data would otherwise
                // leave the previous SKU's values on screen.
                mOrderSearchResult = null;//每次重新搜索都先将模型置空 || 搜索的时候一定要隐藏容量的布局（无数据的不隐藏则会显示上一次的数据）
                mCapacityLayout.setVisibility(View.GONE);
                if (mType != 1) {//查单、箱等信息时，隐藏sku标签信息
                    mRlProductLabel.setVisibility(View.GONE);
                    mTvJumpStock.setVisibility(View.GONE);
                }
                // The two photo keywords are matched ignoring case and act only when image
                // recognition is enabled; with it off they are searched like any other key.
                if ((key.equalsIgnoreCase("-photograph-") || key.equalsIgnoreCase("-photograph2-")) && _WMSSetting.AppImageRecognition) {
                    takePhoto2();
                    setFocusAndSetText(searchEdit, "");
                } else {
                    UMengEvent.onSearchType(mMenuType + "", getSearchTypeName());
                    search();
                }
            }
        });

        // Opens the routed SKU list for picking a SKU, with the last condition and style number.
        // The pick returns with request code 105, which fills the box and searches.
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        selectSkuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Example: mCondition "abc" and no style number give
                // "?from=incount&hidePrice=true&condition=abc&styleNumber=&keepCondition2UI=true".
                String url = "?from=incount&hidePrice=true&condition=" + mCondition + "&styleNumber=" + (StringUtil.isEmpty(styleNumber) ? "" : styleNumber) + "&keepCondition2UI=true";
                RouterUtil.startActivityForResult(ErpSearchActivity.this, "/mobile/skulist" + url, 105);
            }
        });

        keyTypeText = (TextView) findViewById(R.id.tv_keytype);
        keyTypeText.setText("商品编码");
        // The try covers the whole type-specific setup, so an exception in any step skips the
        // steps after it in this block and is only printed.
        try {
            // Dst mode turns off isSearchAll, so the drop-down offers the plain bin entry, hides
            // stock buttons and always shows the camera-scan icon.
            if (isDst) {
                isSearchAll = false;
                btnsLayout.setVisibility(View.GONE);
                mScan.setVisibility(View.VISIBLE);
                mScan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouterUtil.gotoZxing(mBaseActivity, 7);
                    }
                });
            } else {
                // Without boxes the bin/box and empty-bin search types are not offered.
                if (!_PackActivated) {
                    isSearchAll = false;
                }
                if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"),
                        WmsConfig.getInstance().getConfig().AllCoId)) {
                    btnsLayout.setVisibility(View.GONE);
                    mBtnOnShelves.setVisibility(View.GONE);
                    mBtnOffShelves.setVisibility(View.GONE);
                    mBtnMoveGoods.setVisibility(View.GONE);
                    mBtnInventory.setVisibility(View.GONE);
                    mTvJumpStock.setVisibility(View.GONE);
                } else {
                    btnsLayout.setVisibility(View.VISIBLE);
                    mBtnOnShelves.setVisibility(View.VISIBLE);
                    mBtnOffShelves.setVisibility(View.VISIBLE);
                    mBtnMoveGoods.setVisibility(View.VISIBLE);
                    mBtnInventory.setVisibility(View.VISIBLE);
                    mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
                }
                // PDA devices have a hardware scanner, so the camera-scan icon is hidden;
                // elsewhere it opens the barcode scanner with request code 7, whose result is
                // searched in onActivityResult.
                if (mSp.isPdaDevice()) {
                    mScan.setVisibility(View.GONE);
                } else {
                    mScan.setVisibility(View.VISIBLE);
                    mScan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RouterUtil.gotoZxing(mBaseActivity, 7);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索不是商品的结果时，隐藏卡片
     */
    private void updateSearchSkuUI(boolean isSku) {
        // The framed card with a collapsible body is used only for SKU results. Other results get
        // a transparent background, no bar and an always-visible body; the SKU body's expanded
        // state comes from preferences and defaults to expanded.
        if (isSku && mType == 1) {
            mSkuInfoCard.setBackgroundResource(com.tortarel.JustErp.app.wms.R.drawable.shape_white_corner_6);
            mSkuInfoBar.setVisibility(View.VISIBLE);
            mSkuInfoContent.setVisibility(JustSP.get().getBoolean("search_sku_expand", true) ? View.VISIBLE : View.GONE);
        } else {
            mSkuInfoCard.setBackgroundResource(com.tortarel.JustErp.app.wms.R.color.transparent);
            mSkuInfoBar.setVisibility(View.GONE);
            mSkuInfoContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears per-search state, then dispatches on mType. Every branch sets the adapter's picture
     * flag and row type before its request, because the async callbacks render into the same
     * adapter.
     */
    private void search() {
        mFastShippingLayout.setVisibility(View.GONE);
        mFastShippingOrderTv.setText("");
        updateSearchSkuUI(false);
        mSkuId = "";
        // Bin/box type: a key Utility.isBin rejects is treated as a box id and goes to searchPack;
        // a bin key goes to searchBinOrPack.
        if (mType == 2) {//仓位
            mAdapter.showPic = true;
            mAdapter.mType = 2;//仓位搜索
            if (!Utility.isBin(searchEdit.getText().toString())) {
                // 箱
                searchPack();
            } else {
                // 仓位
                searchBinOrPack();
            }
            // Clears the list at once; the reply arrives later and fills it again through
            // changeData.
            mAdapter.changeData(null, 0, null);
        } else if (mType == 1) {
            // SKU type: in all-company mode the key is resolved across companies first; otherwise
            // the normal barcode lookup runs.
            updateSearchSkuUI(true);
            mAdapter.showPic = false;
            mAdapter.mType = 0;
            // key is taken before formatSkuId rewrites the box; searchSkuScan gets this raw key as
            // its first argument and reads the formatted text from the box itself.
            String key = searchEdit.getText().toString().trim();
            Utility.formatSkuId(searchEdit);
            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"),
                    WmsConfig.getInstance().getConfig().AllCoId)) {
                searchSkuByAll();
            } else {
                searchSkuScan(key);
            }
        } else if (mType == 3) {
            mAdapter.showPic = true;
            mAdapter.mType = 3;
            searchOrder();
        } else if (mType == 6) {//空仓位sku
            mAdapter.showPic = true;
            mAdapter.mType = 0;
            searchNullBin();
        } else if (mType == 7) {//箱/仓位->单据
            mAdapter.showPic = true;
            mAdapter.mType = 2;
            searchBinOrPack();
        } else if (mType == 8) {//国际运单号->sku
            mAdapter.showPic = true;
            mAdapter.mType = 0;
            searchExlId();
        } else if (mType == 9) {//款号
            mAdapter.showPic = true;
            mAdapter.mType = 9;
            // Style searches are the only paged type: pull-to-refresh is turned on, load-more
            // stays off until a full page of 20 arrives, and the page and in-flight flag are reset
            // so the new search starts at page 1.
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadMore(false);
            mIIdPageNo = 1;
            isSearchingIId = false;
            searchIId();
        } else if (mType == 10) {
            searchPickArea();
        } else if (mType == 11) {//播种信息
            searchSeedInfo(searchEdit.getText().toString().trim());
        } else if (mType == 12) {//快销标签
            mAdapter.mType = 12;
            mAdapter.showPic = true;
            searchP2DSpeed();
        }
    }

    /**
     * Maps the drop-down id to the label sent with analytics events and the stock buttons. Id 1
     * and any unknown id fall through to the SKU label.
     */
    private String getSearchTypeName() {
        switch (mMenuType) {
            case 9:
                return "查款号";
            case 8:
                return "查国际运单号";
            case 7:
                return "查仓位";
            case 6:
                return "查空仓位";
            case 5:
                return "出库单号";
            case 4:
                return "内部订单号";
            case 3:
                return "快递单号";
            case 2:
                return "查仓位或箱号";
            case 10:
                return "查仓集货区";
            case 11:
                return "查播种信息";
            case 12:
                return "快销标签";
            default:
                return "查商品";
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the searched key toggles the SKU detail body and stores the new state, so the
        // next SKU search opens the same way.
        if (v == mSkuSearchKey) {
            if (mSkuInfoContent.getVisibility() == View.VISIBLE) {
                mSkuInfoContent.setVisibility(View.GONE);
                mSkuInfoMore.setSelected(true);
            } else {
                mSkuInfoContent.setVisibility(View.VISIBLE);
                mSkuInfoMore.setSelected(false);
            }
            JustSP.get().putBoolean(KEY_SKU_INFO_EXPAND,
                    mSkuInfoContent.getVisibility() == View.VISIBLE);
        } else if (v == mJumpSku) {
            // The SKU detail jump needs the product-data menu, is blocked in all-company mode and
            // needs a current SKU id.
            if (!RoleUtil.isHasMenuAction("ptspzl")) {
                return;
            }
            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                    && TextUtils.equals(AppConfig.getMapVal("owner_co_id")
                    , WmsConfig.getInstance().getConfig().AllCoId)) {
                return;
            }
            if (StringUtil.isEmpty(mSkuId)) {
                return;
            }
            if (!StringUtil.isEmpty(mSkuId)) {
                Bundle bundle = new Bundle();
                bundle.putString("skuId", mSkuId);
                RouterUtil.startActivity(this, "/mobile/skuinfo", bundle);
            }
        } else if (v == settingBtn) {
            startActivity(new Intent(this, ErpSearchSettingActivity.class));
        } else if (v == mIvChangeMerchant) {
            showOwnerByThird();
        } else if (v == mCapacityModifyBtn) {
            // Edits go into mCapacityBean, then the panel is refreshed and the change posted. A
            // failed post hides the panel and drops the bean.
            if (mCapacityBean == null) {
                return;
            }
            CapacityModifyDialog capacityModifyDialog = new CapacityModifyDialog(this, mCapacityBean);
            capacityModifyDialog.setOnCapacityComfirmListener(new CapacityModifyDialog.OnCapacityComfirmListener() {
                @Override
                public void onCapacityConfirm(String maxQty, String minQty, String packQty) {
                    mCapacityBean.MaxQty = maxQty;
                    mCapacityBean.MinQty = minQty;
                    mCapacityBean.PackQty = packQty;
                    updateCapacity();
                    commitCapacity();
                }
            });
            capacityModifyDialog.show();
        } else if (v == mTvLabelModify) {
            // An empty list is passed when there are no labels yet, so the label screen never gets
            // null.
            if (mLabelList == null) {
                mLabelList = new ArrayList<>();
            }
            ErpProductLabelActivity.launchActivity(this, mLabelList, mSkuId);
        } else if (v == mTvJumpSku) {
            if (!StringUtil.isEmpty(mSkuId)) {
                Bundle bundle = new Bundle();
                bundle.putString("skuId", mSkuId);
                RouterUtil.startActivity(this, "/mobile/skuinfo", bundle);
            }
        } else if (v == mTvJumpStock) {
            if (!StringUtil.isEmpty(mSkuId)) {
                Bundle bundle = new Bundle();
                bundle.putString("skuId", mSkuId);
                RouterUtil.startActivity(this, "/mobile/stock/skuDetail", bundle);
            }
        }
    }

    /**
     * Joins the labels with a full-width comma and skips empty ones. Example: ["A", "", "B"] gives
     * "A，B", because the separator is added after every label except the one at the last index.
     */
    private void updateProductLabel() {
        mRlProductLabel.setVisibility(View.VISIBLE);
        if (CommonUtil.isEmptyList(mLabelList)) {
            mTvLabelValue.setText("");
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mLabelList.size(); i++) {
                String label = mLabelList.get(i);
                if (StringUtil.isEmpty(label)) {
                    continue;
                }
                sb.append(label);
                if (i != mLabelList.size() - 1) {
                    sb.append("，");
                }
            }
            mTvLabelValue.setText(sb);
        }
    }

    /**
     * Fills the three capacity fields from the bean and shows the panel; it does nothing when
     * there is no bean.
     */
    private void updateCapacity() {
        if (mCapacityBean == null) {
            return;
        }
        mCapacityMax.setText(String.valueOf(mCapacityBean.MaxQty));
        mCapacityMin.setText(String.valueOf(mCapacityBean.MinQty));
        mCapacityPack.setText(String.valueOf(mCapacityBean.PackQty));
        mCapacityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the whole bean as one JSON string argument. The reply text "true" means success; any
     * other reply shows the server's description or a generic retry message.
     */
    private void commitCapacity() {
        List<Object> list = new ArrayList<>();
        list.add(JSONObject.toJSONString(mCapacityBean));

        JustRequestUtil.post(this, "/mobile/service/sku/itemskuqty.aspx", "SetSkuBinCapacity", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String desc) {
                try {
                    if (TextUtils.equals(o.toString(), "true")) {
                        showToast("修改成功");
                    } else {
                        showToast(TextUtils.isEmpty(desc) ? "修改失败，请稍候再试" : desc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure shows the error, hides the capacity block and drops the unsaved values.
                mCapacityLayout.setVisibility(View.GONE);
                mCapacityBean = null;
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * Sets the title, loads merchants for the owner switcher, reads the voice-prompt switches and,
     * when opened from the packing flow, searches the given box straight away.
     */
    private void initValue() {
        titleTxt.setText("查询");

        initMerchantByThird();
        // The owner switch icon appears only with merge delivery on and at least one owner loaded
        // by initMerchantByThird.
        mIvChangeMerchant.setVisibility(!mOwners.isEmpty() && WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ? View.VISIBLE : View.GONE);

        isSkuSoundOpen = mSp.getBoolean("search_sound_switch");
        isSkuSoundBindBin = mSp.getBoolean("search_sound_bind_bin");
        isSkuSoundIntroduceBin = mSp.getBoolean("search_sound_introduce_bin");
        isSkuSoundProperties = mSp.getBoolean("search_sound_properties");
        // dispatchTypeSelected switches to bin/box type, the box id is typed in and the same
        // editor action used after a camera scan starts the search. mMenuType is set afterwards,
        // so the analytics label follows whether the bin/box entry would be offered.
        if (StringUtil.equals(from, "ToShippingPackPacked")) {
            dispatchTypeSelected(new CommonPopItemBean(2,"仓位/箱号"));
            searchEdit.setText(packId);
            searchEdit.onEditorAction(66);
            mMenuType = !isSearchAll ? 7 : 2;
        }
    }

    //查询包装
    private void searchPack() {
        // Searches a box id (or, on the "Look" action, a bin or unique code) on the combined
        // endpoint. It shows a header summary plus one list row per item, or a plain list of lines
        // when the reply is an array, and reports the time taken.
        String text = searchEdit.getText().toString();
        hideInputSoft(searchEdit);
        text = text.trim();
        String action = "";
        String postString = "";

        // The start time is set only for a non-empty key, so the early return leaves no timer
        // running.
        if (StringUtil.isEmpty(text)) {
            searchInfoText.setText("");
            showToast("查询信息不能为空！");
            setFouct();
            return;
        } else {
            cpPackTs = System.currentTimeMillis();
        }
        // With unique codes active the key is normalised first. For "Look" this normalised text is
        // the whole request; a box id replaces it with a JSON request below.
        if (_SkuSnActivated) {
            text = Utility.formatSkuSn(text);
            postString = text;
        }

        // A key that is not a bin is a box: the id is normalised and sent as JSON with
        // "isNotCheckWarehouse" true, so the box is looked up regardless of warehouse.
        if (mType == 2 && !Utility.isBin(text)) {
            text = formatPackId(text);
            action = "LoadPackInfoJson";
            JSONObject json = new JSONObject();
            json.put("packId", formatPackId(text));
            json.put("isNotCheckWarehouse", true);
            postString = json.toJSONString();
        } else {
            action = "Look";
        }

        if (mType == 3) {
            JSONObject json = new JSONObject();
            json.put("scanText", text);
            json.put("condition", mConditionValues[mOrderCondition]);
            text = json.toJSONString();
            action = "FindOrder";
            postString = text;
        }
        // The input box loses focus before the request so a second scan cannot start while this
        // one is pending; setFouct gives focus back when the reply is handled.
        searchEdit.clearFocus();
        List<Object> postData = new ArrayList<Object>();
        postData.add(postString);

        searchInfoText.setText("");
        searchTitle.setText("");
        search_stock_text.setText("");
        final String searchKey = text;

        // Shows the result area, clears the key and the selected row, then parses the reply. Any
        // exception while rendering shows an error dialog, returns focus and clears the box.
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", action, postData, new RequestCallBack() {
            @Override
            public void onSuccess(Object data, String msg) {
                mRvNullBin.setVisibility(View.GONE);
                mPickAreaLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                mAdapter.selectedModel = null;
                try {
                    StringBuffer info = new StringBuffer();
                    boolean isJsonObject = false;
                    // 若为商品查询
                    if (mType == 1) {
                        searchTitle.setText("查询商品【" + searchKey + "】信息");
                    } else if (mType == 2) {
                        // A key with no dash is read as a box, whose reply is one JSON object; a
                        // dashed key is a bin whose reply is an array of lines. Example: "P100"
                        // splits into one part (box), "A-01-02" into three (bin).
                        if (searchKey.split("-").length <= 1) {
                            isJsonObject = true;
                            searchTitle.setText("查询箱【" + searchKey + "】信息");
                        } else {
                            searchTitle.setText("查询仓位【" + searchKey + "】信息");
                        }
                    }
                    // The image is hidden and shown again only by gotoShowImgAct on the array
                    // path.
                    skuImg.setVisibility(View.GONE);
                    final String result = data.toString();
                    // An empty reply ends the search with an error and still reports the elapsed
                    // time.
                    if (StringUtil.isEmpty(result)) {
                        DialogJst.showError(mBaseActivity, searchKey + "查询失败：无返回信息！", 3);
                        setFouct();
                        if (cpPackTs > 0) {
                            UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                            cpPackTs = 0;
                        }
                        return;
                    }
                    // 查询为单个结果
                    if (isJsonObject) {
                        // An empty object is reported as "no information" with severity 1, unlike
                        // the empty-reply error above.
                        JSONObject object = JSONObject.parseObject(result);
                        if(object.isEmpty()){
                            DialogJst.showError(mBaseActivity, searchKey + "查询结果：无返回信息！", 1);
                            setFouct();
                            if (cpPackTs > 0) {
                                UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                                cpPackTs = 0;
                            }
                            return;
                        }
                        //显示货主
                        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                            // In all-company mode the box header starts with its owner's name.
                            info.append("货主:" + object.getString("coidName") + "\r\n");
                        }

                        info.append("所在位置:" + object.getString("position") + "\r\n");
                        // Box-level batch lines are shown only when a bin may not hold several
                        // batches, and each line only when batches are on and the field is present
                        // and non-empty.
                        if (!isAllowMultipleBatchByBin()) {
                            if (_WMSSetting.EnableProducedBatch && object.containsKey("batch_id") && !StringUtil.isEmpty(object.getString("batch_id"))) {
                                info.append("生产批次号：" + object.getString("batch_id") + "\n");
                            }
                            if (_WMSSetting.EnableProducedBatch && object.containsKey("produced_date") && !StringUtil.isEmpty(object.getString("produced_date"))) {
                                info.append("生产日期：" + object.getString("produced_date") + "\n");
                            }
                            if (_WMSSetting.EnableProducedBatch && object.containsKey("expiration_date") && !StringUtil.isEmpty(object.getString("expiration_date"))) {
                                info.append("有效期至：" + object.getString("expiration_date") + "\n");
                            }
                        }

                        // The sub-pack strings of the previous box are dropped so only this box's
                        // strings get highlighted.
                        subStrArray.clear();
                        JSONObject skupacklist = null;
                        if (object.containsKey("SkuPackList")) skupacklist = object.getJSONObject("SkuPackList");
                        JSONArray array = object.getJSONArray("pack_items");
                        StringBuilder sb = new StringBuilder();
                        int qty = 0;
                        // First pass over the items: collects the sub-pack text of each item and
                        // adds up its integer quantity for the "stock in box" line.
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject entity = array.getJSONObject(i);
                            sb.append("\n\n商品名称:" + ((StringUtil.isEmpty(entity.getString("name"))) ? "" : entity.getString("name")) + "\r\n");

                            sb.append("商品编码:" + ((StringUtil.isEmpty(entity.getString("sku_id"))) ? "" : entity.getString("sku_id")) + "\r\n");
                            sb.append("商品款号:" + ((StringUtil.isEmpty(entity.getString("i_id"))) ? "" : entity.getString("i_id")) + "\r\n");
                            sb.append("颜色规格:" + (StringUtil.isEmpty(entity.getString("properties_value")) ? "" : entity.getString("properties_value")) + "\r\n");
                            String subQtyStr = "商品数量:" + DecimalUtil.getShowBigDecimal(entity.getString("qty"));
                            // Sub-pack text needs produced batches on and a SkuPackList in the
                            // reply; getSubPackStr returns "" when no default pack matches.
                            if (_WMSSetting.EnableProducedBatch && skupacklist != null) {
                                String subStr = getSubPackStr(skupacklist, entity.getString("sku_id"), entity.getInteger("qty"));
                                subStrArray.add(subStr);
                                subQtyStr += subStr;
                            }
                            if (!StringUtil.isEmpty(entity.getString("freeze_qty")) && !DecimalUtil.equalToZero(entity.getString("freeze_qty"))&& WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                                sb.append(subQtyStr + "　　　　冻结库存:"
                                        + DecimalUtil.getShowBigDecimal(entity.getString("freeze_qty")) + "\r\n");
                            } else {
                                sb.append(subQtyStr + "\r\n");
                            }
                            qty += entity.getIntValue("qty");
                        }
                        // Rendering errors in this block are handled here, so the list is not
                        // replaced and the header text stays as it was before this search.
                        try {
                            info.append("箱内库存:" + qty + "\r\n");
                            if (qty > 0) {
                                info.append("箱内商品信息:\r\n");
                            }
                            // Second pass builds one adapter row per item; the row text is HTML
                            // using <br> line breaks.
                            ArrayList<SkuLocationModel> list = new ArrayList<SkuLocationModel>();
                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject entity = array.getJSONObject(i);
                                    final String name = ((StringUtil.isEmpty(entity.getString("name"))) ? "" : entity.getString("name"));
                                    final String code = entity.getString("sku_code");//国标码
                                    // The national barcode line is added only for bin/box searches
                                    // and only when the item has one.
                                    String sku_code = (mType == 2 && !StringUtil.isEmpty(code)) ? "<br>国标码：" + code : "";
                                    String qtyStr = "";
                                    if (!StringUtil.isEmpty(entity.getString("freeze_qty")) && !DecimalUtil.equalToZero(entity.getString("freeze_qty"))&& WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                                        qtyStr += "<br>商品数量：" + DecimalUtil.getShowBigDecimal(entity.getString("qty")) + "　　　　冻结库存:"
                                                + DecimalUtil.getShowBigDecimal(entity.getString("freeze_qty"));
                                    } else {
                                        qtyStr += "<br>商品数量：" + DecimalUtil.getShowBigDecimal(entity.getString("qty"));
                                    }

                                    final String text = "" + "商品名称：" + name
                                            + "<br>商品编号：" + entity.getString("sku_id") + sku_code
                                            + ((entity.getString("i_id") == null) ? "" : "<br>商品款号：" + entity.getString("i_id"))
                                            + "<br>颜色规格：" + ((StringUtil.isEmpty(entity.getString("properties_value"))) ? "" : entity.getString("properties_value")) + qtyStr;
                                    //生产批次
                                    String batchText = text;
                                    // With default-pack batches each row also lists batch, dates
                                    // and supplier. A date holding a space keeps only the text
                                    // before the first space, which drops a time-of-day part.
                                    if (isProducedBatchByDefaultPack()) {
                                        String pb_id = "";
                                        if (StringUtil.isNotEmpty(entity.getString("pb_id"))) {
                                            pb_id = entity.getString("pb_id");
                                        }
                                        String supplier_name = "";
                                        if (StringUtil.isNotEmpty(entity.getString("supplier_name"))) {
                                            supplier_name = entity.getString("supplier_name");
                                        }
                                        String pb_date = "";
                                        if (StringUtil.isNotEmpty(entity.getString("pb_date")) && entity.getString("pb_date").contains(" ")) {
                                            String pb_date1 = entity.getString("pb_date");
                                            pb_date = pb_date1.substring(0, pb_date1.indexOf(" "));
                                        } else {
                                            pb_date = entity.getString("pb_date");
                                        }
                                        // The empty branch is intentional: a non-empty date is
                                        // kept and a null or empty one becomes "".
                                        if (StringUtil.isNotEmpty(pb_date)) {
                                        } else {
                                            pb_date = "";
                                        }
                                        String expiration_date = "";
                                        if (StringUtil.isNotEmpty(entity.getString("expiration_date")) && entity.getString("expiration_date").contains(" ")) {
                                            String expiration_date1 = entity.getString("expiration_date");
                                            expiration_date = expiration_date1.substring(0, expiration_date1.indexOf(" "));
                                        } else {
                                            expiration_date = entity.getString("expiration_date");
                                        }
                                        if (StringUtil.isNotEmpty(expiration_date)) {
                                        } else {
                                            expiration_date = "";
                                        }

                                        batchText = batchText
                                                + "<br>生产批次号：" + pb_id
                                                + "<br>生产日期：" + pb_date
                                                + "<br>有效期至：" + expiration_date
                                                + "<br>供应商：" + supplier_name;
                                    }
                                    // name holds the searched key and bin stays empty, so the
                                    // zero-stock guard in handleListener does not apply to these
                                    // rows. The batch fields are copied so the stock buttons can
                                    // pass them on.
                                    final SkuLocationModel model = new SkuLocationModel();
                                    model.name = searchKey;
                                    model.skuId = entity.getString("sku_id");
                                    model.qty = DecimalUtil.getShowBigDecimal(entity.getString("qty"));
                                    model.bin = "";
                                    model.pic = "";
                                    model.created = batchText;
                                    if (entity.containsKey("pb_id")) {
                                        model.batchid = entity.getString("pb_id");
                                    }
                                    if (entity.containsKey("pb_date")) {
                                        model.produced_date = StringUtil.getBatchDate(entity.getString("pb_date"));
                                    }
                                    if (entity.containsKey("expiration_date")) {
                                        //有效期至
                                        model.expiration_date = StringUtil.getBatchDate(entity.getString("expiration_date"));
                                    }
                                    if (entity.containsKey("supplier_name")) {
                                        model.supplierName= entity.getString("supplier_name");
                                    }
                                    if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                                        // The owner is taken from the box object, not the item, so
                                        // every row of one box shows the same owner.
                                        model.coid = StringUtil.getString(object, "coid", "");
                                        model.coidName = StringUtil.getString(object, "coidName", "");
                                    }
                                    list.add(model);
                                }
                            }
                            // Dividers are drawn only when there are rows; an empty list shows
                            // none.
                            if (list.size() > 0) {
                                mListView.setDividerHeight(1);
                            } else{
                                mListView.setDividerHeight(0);
                            }

                            if (cpPackTs > 0) {
                                UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                                cpPackTs = 0;
                            }
                            // No SKU header and zero bin rows are passed, so the adapter treats
                            // every row as a box item.
                            mAdapter.changeData(null, 0, list);
                        } catch (Exception e) {
                            stopLoading();
                            DialogJst.showError(mBaseActivity, searchKey + "查询失败：" + e.getMessage(), 4);
                            e.printStackTrace();
                            setFouct();
                            searchEdit.setText("");
                            return;
                        }
                    } else {
                        // 返回结果为数组
                        JSONArray array = JSONArray.parseArray(result);
                        // An empty array is reported as "no information" and ends the search with
                        // the timer reported.
                        if(array.isEmpty()){
                            DialogJst.showError(mBaseActivity, searchKey + "查询结果：无返回信息！", 3);
                            setFouct();
                            if (cpPackTs > 0) {
                                UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                                cpPackTs = 0;
                            }
                            return;
                        }
                        // Each array element becomes one line of the info text, in server order.
                        for (int i = 0; i < array.size(); i++) {
                            info.append(array.getString(i) + "\r\n");
                        }
                        // The searched key is passed to the image loader, which shows the result
                        // in skuImg.
                        gotoShowImgAct(searchKey, skuImg, true);
                    }
                    // Shared tail for both reply shapes: it sets the info text, hides it when
                    // empty, highlights sub-pack text, plays the end sound and reports the timer.
                    stopLoading();
                    searchInfoText.setText(info);
                    searchInfoText.setVisibility(StringUtil.isEmpty(info.toString()) ? View.GONE : View.VISIBLE);

                    // The highlight is applied after setText because it styles the text already in
                    // the view; setting the text again would drop the colour.
                    if (!subStrArray.isEmpty()) {
                        String[] strs = new String[subStrArray.size()];
                        strs = subStrArray.toArray(strs);
                        StringUtil.setSignedTxtSpan(searchInfoText, 0, Color.parseColor("#FF3600"), 0, strs);
                    }
                    setEndInfo("查询成功");
                    setFouct();
                    SoundUtil.getInstance().playEnd();
                    if (cpPackTs > 0) {
                        UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                        cpPackTs = 0;
                    }
                } catch (Exception e) {
                    // A parsing failure is reported with the exception message and the box is
                    // cleared for the next scan.
                    stopLoading();
                    DialogJst.showError(mBaseActivity, searchKey + "查询失败：" + e.getMessage(), 4);
                    e.printStackTrace();
                    setFouct();
                    searchEdit.setText("");
                }
            }

            @Override
            public void onFailure(int status, String msg) {
                // Network or server failure: the box is cleared and the error dialog is tied to
                // the input box, and the timer is still reported.
                stopLoading();
                searchEdit.setText("");
                DialogJst.showError(mBaseActivity, msg, 3, searchEdit);
                if (cpPackTs > 0) {
                    UMengEvent.searchPackCost(System.currentTimeMillis() - cpPackTs);
                    cpPackTs = 0;
                }
            }
        });
    }

    /**
     * Finds the default sub-pack entry for the SKU (matched ignoring case) and writes the quantity
     * as whole packs plus loose units. Example: qty 25, SubPackQty 12, unit "U" gives "
     * 2U+1(12/U)". A missing field or a zero pack size throws, the catch returns "", and the
     * remaining entries are not checked.
     */
    private String getSubPackStr(JSONObject sucJson, String skuId, int qty) {
        for (String key : sucJson.keySet()) {
            JSONObject json = sucJson.getJSONObject(key);
            try {
                if (json.getString("SkuId").equalsIgnoreCase(skuId) && json.getBoolean("IsDefault")) {
                    int packNum = qty / json.getInteger("SubPackQty");
                    int singleNum = qty % json.getInteger("SubPackQty");
                    return "    " + packNum + json.getString("SubPackUnit") + "+" + singleNum + "(" + json.getInteger("SubPackQty") + "/" + json.getString("SubPackUnit") + ")";
                }
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Focus comes back to the input box 800 ms later on a Handler for the current thread, after
     * the dialogs and text updates of the current pass.
     */
    private void setFouct() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setFocus(searchEdit);
            }
        }, 800);
    }

    /**
     * Looks up empty bins for the typed item. The reply carries two arrays, bins with a
     * recommended SKU and plain empty bins, shown as two titled sections in place of the main
     * list.
     */
    private void searchNullBin() {
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            searchInfoText.setText("");
            showToast("查询信息不能为空！");
            setFouct();
            return;
        }

        // The timer starts only after the empty check, so a refused search reports nothing.
        cpEmpBinTs = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        // The untrimmed text is sent, while the empty check above uses the trimmed text.
        final String articleNo = searchEdit.getText().toString();
        list.add(articleNo);
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "FindEmptyBinInfo", list, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(Object msg, String invalid) {
                mRvNullBin.setVisibility(View.VISIBLE);
                mPickAreaLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.GONE);


                // Old sections and header texts are cleared first, so an empty reply leaves an
                // empty list.
                nullBinModels.clear();
                searchInfoText.setText("");// 商品信息
                search_stock_text.setText("");// 商品库存
                searchTitle.setText("");//查询单号信息
                searchEdit.setText("");
                skuImg.setVisibility(View.GONE);

                JSONObject jsonObject = (JSONObject) msg;
                // Both sections are added even if one array is missing or empty; setBins then gets
                // whatever the reply holds for that key.
                if (!jsonObject.isEmpty()) {
                    JSONArray beBin = (JSONArray) jsonObject.get("RecordBinName");
                    ErpNullBinModel nullModel = new ErpNullBinModel();
                    nullModel.setTitle("有推荐商品的空仓位");
                    nullModel.setBins(beBin);
                    nullBinModels.add(nullModel);

                    JSONArray emptyBin = (JSONArray) jsonObject.get("EmptyBinName");
                    ErpNullBinModel emptyModel = new ErpNullBinModel();
                    emptyModel.setTitle("空仓位");
                    emptyModel.setBins(emptyBin);
                    nullBinModels.add(emptyModel);
                }
                binAdapter.notifyDataSetChanged();

                if (cpEmpBinTs > 0) {
                    UMengEvent.searchEmptyBinCost(System.currentTimeMillis() - cpEmpBinTs); //埋点
                    cpEmpBinTs = 0;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                if (cpEmpBinTs > 0) {
                    UMengEvent.searchEmptyBinCost(System.currentTimeMillis() - cpEmpBinTs); //埋点
                    cpEmpBinTs = 0;
                }
            }
        });

    }

    /**
     * Searches an international waybill through FindOrder with condition "exl_id". It shows the
     * order's ids and status in the header and its SKUs as rows; cancelled or pending orders are
     * spoken and suppress the end sound.
     */
    private void searchExlId() {
        // 查询快递单号进行查询
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            searchInfoText.setText("");
            searchTitle.setText("");
            showToast("查询信息不能为空！");
            setFouct();
            return;
        }
        // Timer starts after the empty check so refused searches are not counted.
        cpExlidTs = System.currentTimeMillis();
        List<Object> list = new ArrayList<>();
        // The SKU formatter runs before the key is read, then all spaces are removed, so "AB 12"
        // is sent as "AB12".
        Utility.formatSkuId(searchEdit);
        JSONObject jo = new JSONObject();
        jo.put("scanText", searchEdit.getText().toString().replaceAll(" ", ""));
        jo.put("condition", "exl_id");
        list.add(jo.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "FindOrder", list, new RequestCallBack<SkuMsgModel>() {

            @Override
            public void onSuccess(SkuMsgModel msg, String invalid) {
                mRvNullBin.setVisibility(View.GONE);
                mPickAreaLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                searchInfoText.setText("");// 商品信息
                search_stock_text.setText("");// 商品库存
                searchTitle.setText("");//查询单号信息
                skuImg.setVisibility(View.GONE);

                SkuMsgModel skuMsgModel = msg;
                boolean isException = false;
                // The header is HTML so the status colours survive; HtmlSpanner turns it into
                // styled text.
                HtmlSpanner htmlSpanner = new HtmlSpanner();
                // The box still holds the key here; it is cleared only at the end of this callback
                // after being saved in cacheStr.
                String message = "查询单号【" + searchEdit.getText().toString() + "】信息";
                // Each id line falls back to "-" when the field is missing from idList.
                if (skuMsgModel.idList != null) {
                    message += "<br/><br/>内部订单号：" + StringUtil.getString(skuMsgModel.idList, "oid", "-");
                    message += "<br/>物流公司：" + StringUtil.getString(skuMsgModel.idList, "exLServiceType", "-");
                    message += "<br/>物流渠道：" + StringUtil.getString(skuMsgModel.idList, "exLServiceName", "-");
                    message += "<br/>国际运单号：" + StringUtil.getString(skuMsgModel.idList, "exLid", "-");
                    message += "<br/>快递单号：" + StringUtil.getString(skuMsgModel.idList, "lid", "-");
                    message += "<br/>出库单号：" + StringUtil.getString(skuMsgModel.idList, "ioid", "-");
                    String idListStatus = StringUtil.getString(skuMsgModel.idList, "status", "-");
                    // Void or cancelled orders are red and spoken as an exception; shipped orders
                    // are blue; pending orders are spoken and also flagged, so the normal end
                    // sound is not played for them.
                    if (idListStatus.equalsIgnoreCase("作废") || idListStatus.equalsIgnoreCase("取消")) {
                        idListStatus = String.format("<font color='red'>%s</font>", idListStatus);
                        speak("有异常");
                        isException = true;
                    } else if (idListStatus.equalsIgnoreCase("已出库")) {
                        idListStatus = String.format("<font color='#0c9af8'>%s</font>", idListStatus);
                    } else if (idListStatus.equalsIgnoreCase("待出库")) {
                        idListStatus = String.format("<font>%s</font>", idListStatus);
                        speak("戴出库");
                        isException = true;
                    }
                    message += "<br/>单据状态：" + idListStatus;
                }

                // The total quantity shows "0" when the reply has qtyInfo but no qty.
                if (skuMsgModel.qtyInfo != null) {
                    message += "<br/><br/>商品总数量：" + (skuMsgModel.qtyInfo.qty == null ? "0" : skuMsgModel.qtyInfo.qty);
                }
                // Every unseeded SKU entry is listed as key and value, in the map's own order.
                if (skuMsgModel.noSeed != null) {
                    message += "<br/><br/>未播种商品";
                    Iterator iterator = skuMsgModel.noSeed.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry next = (Map.Entry) iterator.next();
                        message += "<br/>" + next.getKey() + "：" + next.getValue();
                    }
                }

                searchTitle.setText(htmlSpanner.fromHtml(message));

                // One row per SKU with name, id, style, spec, order quantity and bin. Row name and
                // bin are both the SKU's bin.
                ArrayList<SkuLocationModel> locationModelArrayList = new ArrayList<>();
                if (skuMsgModel.skuList != null) {
                    for (Sku sku : skuMsgModel.skuList) {
                        String created = "";
                        String skuName = StringUtil.isEmpty(sku.name) ? "" : sku.name;
                        created += "商品名称：" + skuName + "<br>" + "商品编号：" + sku.skuId +
                                (sku.i_id == null ? "" : "<br>商品款号：" + sku.i_id) +
                                "<br>颜色规格：" + sku.propertiesValue +
                                "<br>订单数量：" + sku.qty +
                                "<br>仓位：" + sku.bin;
                        final SkuLocationModel skuLocationModel = new SkuLocationModel();
                        skuLocationModel.name = sku.bin;
                        skuLocationModel.skuId = sku.skuId;
                        skuLocationModel.qty = sku.qty;
                        skuLocationModel.bin = sku.bin;
                        skuLocationModel.pic = sku.pic;
                        // With sub-pack display on and a pack size above zero, index records where
                        // the pack text starts and the quantity is split. Example: qty "25",
                        // subPackQty 12 gives 2 packs and remainder 1, shown as "    2U+1(12/U)".
                        boolean wms = WmsConfig.getInstance().getConfig().ProducedBatchSkuPack;
                        if (wms && !StringUtil.isEmpty(sku.subPackUnit) && sku.subPackQty > 0) {
                            skuLocationModel.index = created.length();
                            int packNum = DecimalUtil.divide(sku.qty, sku.subPackQty + "").intValue();
                            BigDecimal singleBig = DecimalUtil.subtract(new BigDecimal(sku.qty), DecimalUtil.multiply(sku.subPackQty + "", packNum + ""));
                            String singleNum = singleBig.stripTrailingZeros().toPlainString();
                            created += "    " + packNum + sku.subPackUnit + "+" + singleNum + "(" + sku.subPackQty + "/" + sku.subPackUnit + ")";
                        }
                        skuLocationModel.created = created;
                        locationModelArrayList.add(skuLocationModel);

                    }

                }
                // No SKU and no SKU list means nothing was found: a toast and the empty sound.
                // Otherwise the end sound plays unless the status was flagged above.
                if (skuMsgModel == null || (skuMsgModel.sku == null && skuMsgModel.skuList == null)) {
                    showToast("未查到相关数据");
                    playAir();
                } else if (!isException) {
                    playEnd();
                }
                if (locationModelArrayList.size() > 0) {
                    mListView.setDividerHeight(1);
                } else {
                    mListView.setDividerHeight(0);
                }
                // Sub-pack settings of the top-level SKU are copied onto every row so the adapter
                // can draw pack counts.
                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuMsgModel.sku != null && !StringUtil.isEmpty(skuMsgModel.sku.subPackUnit) && skuMsgModel.sku.SubPackQty > 0) {
                    for (SkuLocationModel skuLocationModel : locationModelArrayList) {
                        skuLocationModel.subPackQty = skuMsgModel.sku.SubPackQty;
                        skuLocationModel.subPackUnit = skuMsgModel.sku.subPackUnit;
                    }
                }
                // Row type 2 replaces the type 0 that search() set for this search type, so these
                // rows are drawn like bin rows.
                mAdapter.showPic = true;
                mAdapter.mType = 2;
                mAdapter.changeData(skuMsgModel.sku, 0, locationModelArrayList);

                // The key is saved for the rerun after a stock operation, then the box and the
                // selected row are cleared.
                cacheStr = searchEdit.getText().toString();
                searchEdit.setText("");
                mAdapter.selectedModel = null;
                if (cpExlidTs > 0) {
                    UMengEvent.searchExLidCost(System.currentTimeMillis() - cpExlidTs); //埋点
                    cpExlidTs = 0;
                }
            }

            // On failure the error is shown, the box is cleared and refocused, and the timer is
            // reported.
            @Override
            public void onFailure(int errorCode, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                setFocusAndSetText(searchEdit, "");
                if (cpExlidTs > 0) {
                    UMengEvent.searchExLidCost(System.currentTimeMillis() - cpExlidTs); //埋点
                    cpExlidTs = 0;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the shared photo-search helper of this activity before the base class tears
        // down.
        PhotoSearchHelper.getInstance(this).release();
        super.onDestroy();
    }

    private void loadFastShipping(String skuid) {
        // Nothing is requested when the local fast-shipping switch is off; the layout then stays
        // hidden, as search() left it.
        if (!JustSP.get().getBoolean(SpConstant.Fast_Shipping_local)) {  //不开启不检测
            return;
        }
        JSONObject param = new JSONObject();
        param.put("sku_id", skuid);
        param.put("type", 0);
        param.put("platform", 0);
        // Asks the web API how many orders of this SKU can ship fast. type and platform are fixed
        // at 0.
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/CheckOut/GetFastDeliveryOrderCountV2", param, new DataListener<FastSendResult>() {
            @Override
            public void onSuccess(int taskId, BaseResponse<FastSendResult> bodyMsg) {
                // A failed or empty reply hides the layout and clears its text so no old count
                // stays visible.
                if (!bodyMsg.isSuccess() || !bodyMsg.hasData()) {
                    mFastShippingLayout.setVisibility(View.GONE);
                    mFastShippingOrderTv.setText("");
                    return;
                }

                // The banner shows only when the count is above zero and order info exists; it
                // shows the first carrier name if there is one and speaks a short alert.
                if (StringUtil.toInt(bodyMsg.data.orderCount) > 0 && bodyMsg.data.orderInfo != null && !bodyMsg.data.orderInfo.isEmpty()) {
                    String expressCompanyName = bodyMsg.data.getFirstExpressName();
                    mFastShippingOrderTv.setText("可极速发货，订单数:" + bodyMsg.data.orderCount + (StringUtil.isEmpty(expressCompanyName) ? "" : "  [" + expressCompanyName + "]"));
                    mFastShippingLayout.setVisibility(View.VISIBLE);

                    speak("极速发," + StringUtil.getDefaultString(expressCompanyName, ""));
                } else {
                    mFastShippingLayout.setVisibility(View.GONE);
                    mFastShippingOrderTv.setText("");
                }
            }

            @Override
            public void onFailure(int taskId, BaseResponse<FastSendResult> bodyMsg) {
                mFastShippingLayout.setVisibility(View.GONE);
                mFastShippingOrderTv.setText("");
            }
        });
    }

    /**
     * 查询商品SKU
     */
    protected void searchSku(final String sku, final String mCoId, final String mCoIdName) {
        // Loads full SKU details: stock totals, bins, boxes, labels, sales and capacity. The
        // fast-shipping check runs in parallel with the main request.
        loadFastShipping(sku);
        // Cleared before the request so a failed search does not leave the previous recommended
        // bin for the voice prompt.
        recommendBin = null;

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("skuId", sku);//商品id放进jsonObject
        // The owner id is sent only in all-company mode, where searchSkuScanByAll has chosen the
        // company.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            jsonObject.put("PartnerBId", mCoId);//货主id
        }

        // Recommended bin and PDA-shaped data are always requested; bin capacity only when the
        // capacity setting is on.
        jsonObject.put("isNeedRecommendBin", true);
        jsonObject.put("isPDASearch", true);
        jsonObject.put("is_sku_id", isFromSkuChoose);
        jsonObject.put("isNeedSkuBin", JustSP.get().getBoolean("search_modify_capacity", false));//是否返回仓位容量信息
        UMengEvent.searchSkuIdEvent();
        List<Object> parames = new ArrayList<>();
        parames.add(jsonObject.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx", "NewLookJson", parames, new RequestCallBack<SkuMsgModel>() {

            @Override
            public void onSuccess(SkuMsgModel skuMsgModel, String msg) {
                // The whole render sits in one try, so an exception part-way leaves the remaining
                // widgets of this result unset; the timer below is still reported.
                try {
                    mRvNullBin.setVisibility(View.GONE);
                    mPickAreaLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);//打开展示商品库存的view
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    searchInfoText.setText("");
                    searchTitle.setText("");//清空商品信息
                    search_stock_text.setText("");//清空库存
                    skuImg.setVisibility(View.GONE);//关闭图片显示
                    ArrayList<SkuLocationModel> tempList = new ArrayList<>();
                    // The key shown on the SKU card is the box text, read before it is cleared at
                    // the end of this callback.
                    mSkuSearchKey.setText(searchEdit.getText().toString());//扫码框搜索内容
                    styleNumber = "";//清空款号
                    recommendBin = skuMsgModel.recommendBin;//保存推荐仓位
                    // A reply without capacity hides the panel; with capacity the panel is filled
                    // and shown.
                    mCapacityBean = skuMsgModel.skuBins;//保存仓位容量信息

                    //更新仓位容量显示
                    if (mCapacityBean == null) {
                        mCapacityLayout.setVisibility(View.GONE);
                    } else {
                        updateCapacity();
                    }

                    // The SKU block is HTML built line by line. Most lines are added only when
                    // their value is non-empty, and the <br> before the first line is left out
                    // when nothing precedes it.
                    String msgHtml = "";//界面显示的商品信息
                    if (skuMsgModel.sku != null) {
                        // mSkuId is set only when the reply has a SKU, so the stock buttons stay
                        // blocked after a search with no result.
                        mSkuId = skuMsgModel.sku.SkuId;
                        String propertieValue = (skuMsgModel.sku.PropertiesValue == null ? "" : skuMsgModel.sku.PropertiesValue);//保存规格
                        String name;//品名
                        if (StringUtil.isEmpty(skuMsgModel.sku.name))
                            name = "";
                        else
                            name = skuMsgModel.sku.name;

                        String iId; //款号 商品款号
                        if (skuMsgModel.sku.iId == null)
                            iId = "";
                        else
                            iId = skuMsgModel.sku.iId;

                        String bindBin; //商品仓位
                        if (skuMsgModel.sku.bindBin == null)
                            bindBin = "";
                        else
                            bindBin = skuMsgModel.sku.bindBin;

                        String recBin; //绑定仓位
                        if (skuMsgModel.bin == null)
                            recBin = "";
                        else
                            recBin = skuMsgModel.bin;

                        String otherBin;//补充仓位
                        if (skuMsgModel.other_bin == null)
                            otherBin = "";
                        else
                            otherBin = skuMsgModel.other_bin;

                        String supplier_name; //供应商名称
                        if (skuMsgModel.sku.SupplierName == null)
                            supplier_name = "";
                        else
                            supplier_name = skuMsgModel.sku.SupplierName;

                        // The style number is stored for the stock buttons even when empty;
                        // styleNumber gets it only when non-empty.
                        mSkuIId = iId;
                        // In all-company mode the image is requested with the chosen company's id.
                        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                            gotoShowImgActJson(skuMsgModel.sku.SkuId, mCoId, "", skuImg, true);//获取商品图片
                        } else {
                            gotoShowImgAct(skuMsgModel.sku.SkuId, skuImg, true);//获取商品图片
                        }


                        // A unique-code bin, when present, comes first in the block.
                        if (!StringUtil.isEmpty(skuMsgModel.sku.skuSn_bin)) {
                            msgHtml += "<font color='#666666'>查询唯一码仓位：</font>" + skuMsgModel.sku.skuSn_bin;
                        }
                        if (!StringUtil.isEmpty(iId)) {
                            styleNumber = iId;
                        }
                        // The owner line appears only when a company name was passed, which
                        // happens on the all-company path.
                        if (StringUtil.isNotEmpty(mCoIdName)) {//展示货主
                            msgHtml += (StringUtil.isEmpty(msgHtml) ? "" : "<br>") + "<font color='#666666'>货主：</font>" + mCoIdName;
                        }
                        msgHtml += (StringUtil.isEmpty(msgHtml) ? "" : "<br>") + "<font color='#666666'>商品编号："
                                + "</font>" + skuMsgModel.sku.SkuId +
                                "<br><font color='#666666'>颜色规格："
                                + "</font>" + propertieValue +
                                "<br><font color='#666666'>商品名称："
                                + "</font>" + name +
                                "<br><font color='#666666'>商品款号：</font>" + iId;

                        if (!TextUtils.isEmpty(skuMsgModel.sku.production_licence)) {//展示生产许可证
                            msgHtml += "<br><font color='#666666'>生产许可证：</font>" + skuMsgModel.sku.production_licence;
                        }

                        //商品仓位
                        if (!_PackActivated && !bindBin.equals(""))
                            msgHtml += "<br>商品仓位：" + "</font>" + bindBin;

                        // The tag price is shown with two decimals. A value that is not a number
                        // throws here, and the catch below then leaves the rest of this result
                        // undrawn.
                        if (!StringUtil.isEmpty(skuMsgModel.sku.market_price)) {//如果商品吊牌价不为空
                            msgHtml += "<br><font color='#666666'>吊牌价："
                                    + "</font>" + String.format("%.2f", Double.parseDouble(skuMsgModel.sku.market_price));
                        }


                        // Dst mode shows only the bound bin. Otherwise box mode shows
                        // "bound/recommended", e.g. "A-1/" when no bin is recommended, and non-box
                        // mode shows the bound bin alone; the extra bin line follows in both.
                        if (isDst) {
                            if (!TextUtils.isEmpty(recBin))//如果绑定仓位为空，不展示
                                msgHtml += "<br><font color='#666666'>绑定仓位：</font>" + recBin;

                        } else {
                            // The pair is shown if either bin exists; a missing bound bin gives a
                            // leading "/" such as "/B-2".
                            if (_PackActivated) {
                                if (!TextUtils.isEmpty(recBin) || !TextUtils.isEmpty(recommendBin))//如果绑定仓位和推荐仓位都为空，不展示
                                    msgHtml += "<br><font color='#666666'>绑定仓位/推荐仓位：</font>" + recBin + "/" + (TextUtils.isEmpty(recommendBin) ? "" : recommendBin);
                            } else {
                                if (!TextUtils.isEmpty(recBin))//如果绑定仓位为空，不展示
                                    msgHtml += "<br><font color='#666666'>绑定仓位：</font>" + recBin;
                            }
                            //补充仓位
                            if (!TextUtils.isEmpty(otherBin))//如果补充仓位为空，不展示
                                msgHtml += "<br><font color='#666666'>补充仓位：</font>" + otherBin;
                        }

                        // mSkuInfo is the lookup result stored by the scan path before searchSku;
                        // it supplies the national barcode and auxiliary codes.
                        if (mSkuInfo != null && !StringUtil.isEmpty(mSkuInfo.SkuCode)) {//如果国标码不为空
                            msgHtml += "<br><font color='#666666'>国标码：</font>" + mSkuInfo.SkuCode;
                        }

                        //拼接辅助码，以逗号分隔
                        if (mSkuInfo != null && mSkuInfo.OtherSkus != null && !mSkuInfo.OtherSkus.isEmpty()) {
                            // Codes are joined with commas and the final comma is cut off.
                            // Example: ["X", "Y"] gives "X,Y".
                            StringBuilder otherSku = new StringBuilder();
                            for (String sk : mSkuInfo.OtherSkus) {
                                otherSku.append(sk);
                                otherSku.append(",");
                            }
                            msgHtml += "<br><font color='#666666'>辅助码：</font>" + otherSku.toString().substring(0, otherSku.toString().length() - 1);
                        }

                        // The sub-pack size line needs sub-pack display on and a size above zero.
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuMsgModel.sku.SubPackQty > 0)
                            msgHtml += "<br><font color='#666666'>小包箱大小：</font>" + skuMsgModel.sku.SubPackQty;

                        //仅当设置为能显示时才展示供应商名和供应商编码
                        if (isShowSupplierInfo) {
                            // Supplier name and code appear only when isShowSupplierInfo allows it
                            // and each value is non-empty.
                            if (!StringUtil.isEmpty(supplier_name)) {
                                msgHtml += "<br><font color='#666666'>供应商名称：</font>" + supplier_name;
                            }

                            if (!StringUtil.isEmpty(skuMsgModel.sku.supplierCode)) {
                                msgHtml += "<br><font color='#666666'>供应商编号：</font>" + skuMsgModel.sku.supplierCode;
                            }
                        }

                        if (!StringUtil.isEmpty(skuMsgModel.sku.brand)) {//如果品牌不为空
                            msgHtml += "<br><font color='#666666'>品牌：</font>" + skuMsgModel.sku.brand;
                        }

                        if (!StringUtil.isEmpty(skuMsgModel.sku.supplier_i_id))//如果供应商商品款号不为空
                            msgHtml += "<br><font color='#666666'>供应商商品款号：</font>" + skuMsgModel.sku.supplier_i_id;

                        if (!StringUtil.isEmpty(skuMsgModel.sku.supplier_sku_id))//如果供应商商品编码不为空
                            msgHtml += "<br><font color='#666666'>供应商商品编码：</font>" + skuMsgModel.sku.supplier_sku_id;



                        // Speaks the chosen fields after the text is built; recommendBin was
                        // already updated above.
                        doSkuSearchSpeak(skuMsgModel);

                        // The stock jump appears once a SKU is found, except in all-company mode.
                        mTvJumpStock.setVisibility(WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId) ? View.GONE : View.VISIBLE);
                    }

                    String stockHtml = "";//界面显示的库存信息

                    // The stock summary is shown in its own view; box totals are added only in box
                    // mode.
                    if (skuMsgModel.qtyInfo != null) {
                        stockHtml += "<br><font color='#666666'>库存总数：</font><font color='#F8650C'>" + (skuMsgModel.qtyInfo.qty == null ? "0" : DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.qty)) + "</font>" +
                                "<font color='#666666'>　　　　主仓实际库存：</font><font color='#F8650C'>" + (skuMsgModel.qtyInfo.mainQty != null ? DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.mainQty) : "0") + "</font>";
                        if (_PackActivated)
                            stockHtml += "<br>已装<font color='#0C9AF8'>" + DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.totalPackQty) + "</font>箱 " +
                                    "共<font color='#0C9AF8'>" + DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.totalPackSkuQty) + "</font>个；" +
                                    "未装箱<font color='#0C9AF8'>" + DecimalUtil.getShowBigDecimal(skuMsgModel.qtyInfo.totalUnPackSkuQty) + "</font>个";
                    }
                    // The end sound plays if either a SKU or a SKU list came back; otherwise a "no
                    // data" toast is shown.
                    if(skuMsgModel.sku != null || skuMsgModel.skuList != null){//查到数据时播放
                        SoundUtil.getInstance().playEnd();
                    }else {
                        showToast("未查到相关数据");

                    }

                    // An empty summary hides the stock view instead of leaving a blank line.
                    search_stock_text.setText(Html.fromHtml(stockHtml));//展示库存控件展示库存字符
                    search_stock_text.setVisibility(StringUtil.isEmpty(stockHtml) ? View.GONE : View.VISIBLE);
                    searchTitle.setText(Html.fromHtml(msgHtml));//展示商品信息
                    // Labels come straight from the reply and are shown at once; a null list shows
                    // an empty label value.
                    mLabelList = skuMsgModel.labels;
                    updateProductLabel();//更新商品的标签
                    // Sales type 0 hides the sales row, 1 to 4 pick a 3, 7, 15 or 30 day window,
                    // and any other value hides the row as well.
                    if (skuMsgModel.showSalesQtyType == 0) {//不展示销量
                        mRlSale.setVisibility(View.GONE);
                        mTvLabelSale.setText("");
                    } else if (skuMsgModel.showSalesQtyType == 1) {
                        mRlSale.setVisibility(View.VISIBLE);
                        mTvLabelSale.setText("3天销量：");
                        mTvSale.setText(DecimalUtil.getShowBigDecimal(skuMsgModel.salesQty));
                    } else if (skuMsgModel.showSalesQtyType == 2) {
                        mRlSale.setVisibility(View.VISIBLE);
                        mTvLabelSale.setText("7天销量：");
                        mTvSale.setText(DecimalUtil.getShowBigDecimal(skuMsgModel.salesQty));
                    } else if (skuMsgModel.showSalesQtyType == 3) {
                        mRlSale.setVisibility(View.VISIBLE);
                        mTvLabelSale.setText("15天销量：");
                        mTvSale.setText(DecimalUtil.getShowBigDecimal(skuMsgModel.salesQty));
                    } else if (skuMsgModel.showSalesQtyType == 4) {
                        mRlSale.setVisibility(View.VISIBLE);
                        mTvLabelSale.setText("30天销量：");
                        mTvSale.setText(DecimalUtil.getShowBigDecimal(skuMsgModel.salesQty));
                    } else {
                        mRlSale.setVisibility(View.GONE);
                        mTvLabelSale.setText("");
                    }

                    // Bin rows go first in tempList and box rows after them. binCount tells the
                    // adapter how many of the leading rows are bins.
                    int binCount = 0;//仓位数量
                    if (skuMsgModel.binList != null) {
                        binCount = skuMsgModel.binList.size();
                        tempList.addAll(skuMsgModel.binList);//保存仓位列表
                    }

                    if (skuMsgModel.packList != null) {
                        tempList.addAll(skuMsgModel.packList);
                    }

                    if (tempList.size() > 0)
                        mListView.setDividerHeight(1);
                    else
                        mListView.setDividerHeight(0);

                    // As in the other renderers, the top-level SKU's sub-pack settings are copied
                    // to every row.
                    if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && skuMsgModel.sku != null && !StringUtil.isEmpty(skuMsgModel.sku.subPackUnit) && skuMsgModel.sku.SubPackQty > 0) {
                        for (SkuLocationModel skuLocationModel : tempList) {
                            skuLocationModel.subPackQty = skuMsgModel.sku.SubPackQty;
                            skuLocationModel.subPackUnit = skuMsgModel.sku.subPackUnit;
                        }
                    }
                    // The adapter's batch flag follows the SKU lookup result of this search, not
                    // the menu setting.
                    mAdapter.isEnableProductionBatch = mSkuInfo != null && mSkuInfo.IsEnableProductionBatch;
                    mAdapter.changeData(skuMsgModel.sku, binCount, tempList);
                    // The key is saved for the rerun after a stock operation, then the box and the
                    // selected row are cleared.
                    cacheStr = searchEdit.getText().toString();
                    searchEdit.setText("");
                    mAdapter.selectedModel = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reported outside the try so the timer is reported even when rendering threw.
                if (cpSkuTs > 0) {
                    UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                    cpSkuTs = 0;
                }
            }

            @Override
            public void onFailure(int statusCode, String strErrMsg) {
                DialogJst.showError(mBaseActivity, strErrMsg, 3);
                if (cpSkuTs > 0) {
                    UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                    cpSkuTs = 0;
                }
            }
        });
    }

    /**
     * Looks up waves by gathering-area number. The spitPickCode value is fixed, and an empty box
     * sends "0". A non-empty result replaces the main list with the area list; an empty one shows
     * the server message.
     */
    private void searchPickArea() {
        String area = searchEdit.getText().toString().trim();
        List<Object> pars = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("spitPickCode", "__DIS_AREA__");
        jo.put("number", StringUtil.isEmpty(area) ? "0" : area);
        pars.add(jo.toJSONString());
        // This timer starts even for an empty key, since an empty key is sent as "0" instead of
        // being refused.
        cpPickAreaTs = System.currentTimeMillis();
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "GetPickAreaList", pars, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String msg) {
                // The reply text is parsed as an array of PickAreaBean.
                List<PickAreaBean> list = JSONArray.parseArray(obj.toString(), PickAreaBean.class);
                if (list != null && !list.isEmpty()){
                    mRvNullBin.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.GONE);
                    mPickAreaLayout.setVisibility(View.VISIBLE);
                    showPickArea(area, list);
                }
                else {
                    DialogJst.showError(mBaseActivity, msg, 3);
                }
                if (cpPickAreaTs > 0) {
                    UMengEvent.searchPickAreaCost(System.currentTimeMillis() - cpPickAreaTs);
                    cpPickAreaTs = 0;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
                if (cpPickAreaTs > 0) {
                    UMengEvent.searchPickAreaCost(System.currentTimeMillis() - cpPickAreaTs);
                    cpPickAreaTs = 0;
                }
            }
        });
    }

    private void showPickArea(final String area, List<PickAreaBean> arrayList){
        if (arrayList != null && !arrayList.isEmpty()){
            // "-999" marks a result without area numbers
            final String number = arrayList.get(0).number;
            // The first row's number decides the layout for the whole list. With real numbers the
            // column header is shown; with the marker a single summary line names the searched
            // area instead.
            if (!TextUtils.equals(number, "-999")){
                mPickAreaTV.setVisibility(View.GONE);
                mPickAreaColumnView.setVisibility(View.VISIBLE);
            }else {
                mPickAreaTV.setVisibility(View.VISIBLE);
                mPickAreaColumnView.setVisibility(View.GONE);
                mPickAreaTV.setText("集货信息：" + area + "号集货区");
            }
            // A new adapter is made for every result. Each row shows its area number underlined,
            // its wave and its status.
            BaseRecyclerAdapter<PickAreaBean> adapter = new BaseRecyclerAdapter<PickAreaBean>(this, R.layout.adapter_search_pickarea_layout) {
                @Override
                public void bindData(RecyclerViewHolder holder, int position, final PickAreaBean item_bean) {
                    if (TextUtils.equals(number, "-999")){
                        holder.setVisibility(R.id.area_num_tv, View.GONE);
                    }else {
                        holder.setVisibility(R.id.area_num_tv, View.VISIBLE);
                    }
                    holder.setText(R.id.area_num_tv, Html.fromHtml("<u>" + item_bean.number + "</u>"));
                    holder.setText(R.id.wave_id_tv, item_bean.wave_id);
                    holder.setText(R.id.status_tv, item_bean.statusText);
                    // Tapping an area number fetches that area's waves into a dialog.
                    holder.setOnClickListener(R.id.area_num_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPickAreaDetail(item_bean.number);
                        }
                    });
                }
            };
            mPickAreaRV.setAdapter(adapter);
            adapter.clearAndAddList(arrayList);
        }
    }

    /**
     * Same request as searchPickArea but for one area number. The result goes into a
     * PickAreaDialog, which is shown before it is filled.
     */
    private void loadPickAreaDetail(final String area){
        List<Object> pars = new ArrayList<>();
        JSONObject jo = new JSONObject();
        jo.put("spitPickCode", "__DIS_AREA__");
        jo.put("number", area);
        pars.add(jo.toJSONString());
        JustRequestUtil.post(this, "/app/wms/wave/pickwave.aspx", "GetPickAreaList", pars, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String msg) {
                List<PickAreaBean> list = JSONArray.parseArray(obj.toString(), PickAreaBean.class);
                if (list != null && !list.isEmpty()){
                    PickAreaDialog dialog = new PickAreaDialog(ErpSearchActivity.this);
                    dialog.show();
                    dialog.showPickArea(area, list);
                }
                else {
                    DialogJst.showError(ErpSearchActivity.this, msg, 3);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(ErpSearchActivity.this, msg, 3);
            }
        });
    }

    private void searchIId() {
        // A request already in flight makes this call return at once; the flag is cleared in both
        // callbacks.
        if (isSearchingIId){
            return;
        }
        cpIIdTs = System.currentTimeMillis();
        final String iid = searchEdit.getText().toString().trim();
        List<Object> pars = new ArrayList<>();
        SkuListRequestBean para = new SkuListRequestBean();
        para.i_id = iid;
        // Each call fetches the page in mIIdPageNo with 20 rows and bin data included.
        para.PageIndex = mIIdPageNo;
        para.PageSize = 20;
        para.show_bin = true;
        String data = JSONObject.toJSONString(para);
        pars.add(data);
        isSearchingIId = true;
        mAdapter.mType = 9;
        JustRequestUtil.post(this, "/mobile/service/sku/sku.aspx", "GetSkuList", pars, new RequestCallBack<List<SkuItemBean>>() {
            @Override
            public void onSuccess(List<SkuItemBean> list, String msg) {
                // Both pull indicators are stopped first, whichever gesture started the request.
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                isSearchingIId = false;
                try {
                    mRvNullBin.setVisibility(View.GONE);
                    mPickAreaLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    searchInfoText.setText("");
                    searchTitle.setText("");
                    search_stock_text.setText("");
                    skuImg.setVisibility(View.GONE);
                    searchTitle.setText("查询款号【" + iid + "】信息");
                    // Page 1 replaces the accumulated rows; later pages add to them.
                    if (mIIdPageNo == 1) {
                        mIIdData.clear();
                        mAdapter.changeData(null, 0, mIIdData);
                    }
                    // A short page means there are no more rows: load-more is turned off and the
                    // page number steps back. Example: page 3 returning 4 rows sets the page to 2;
                    // page 1 returning 5 rows sets it to 0 until the next refresh.
                    if (list.size() < 20) {
                        mIIdPageNo--;
                        mRefreshLayout.setEnableLoadMore(false);
                    } else
                        mRefreshLayout.setEnableLoadMore(true);
                    // Each SKU becomes a plain-text row with name, code, style, spec and quantity,
                    // plus frozen stock when pack freezing is on and the value is non-zero.
                    for (SkuItemBean model : list) {
                        SkuLocationModel mobile = new SkuLocationModel();
                        mobile.created = "商品名称:" + model.name + "\r\n"
                                + "商品编码:" + model.sku_id + "\r\n"
                                + "商品款号:" + model.i_id + "\r\n"
                                + "颜色规格:" + model.properties_value + "\r\n"
                                + "商品数量:" + DecimalUtil.getShowBigDecimal(model.sku_qty);
                        if (!StringUtil.isEmpty(model.freeze_qty)
                                && !DecimalUtil.equalToZero(model.freeze_qty)
                                && WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze){
                            mobile.created += "　　　　冻结库存：" + DecimalUtil.getShowBigDecimal(model.freeze_qty);
                        }
                        mobile.skuId = model.sku_id;
                        mobile.pic = model.pic;
                        mIIdData.add(mobile);
                    }
                    if (mIIdData.size() > 0)
                        mListView.setDividerHeight(1);
                    else
                        mListView.setDividerHeight(0);

                    // nothing found by item number: fall back to a SKU search
                    if (mIIdData.size() == 0 && !isFindSku) {
                        // The fallback sends the typed style text to searchSkuScan. If that finds
                        // a SKU while the type is still 9, it sets isFindSku, puts the SKU's style
                        // in the box and calls this method again. The style timer is cleared
                        // without being reported.
                        mIIdPageNo = 1;
                        searchSkuScan(iid);
                        cpIIdTs = 0;
                    } else {
                        // Either rows were found or this was already the retry after a SKU lookup,
                        // so the flag is cleared and the rows are shown.
                        isFindSku = false;
                        mAdapter.changeData(null, 0, mIIdData);
                        if (cpIIdTs > 0) {
                            UMengEvent.searchIIdCost(System.currentTimeMillis() - cpIIdTs);
                            cpIIdTs = 0;
                        }
                        // A SKU timer is pending only when the fallback above ran, so both timers
                        // are reported here.
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                            cpSkuTs = 0;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e.getMessage(), 3);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // The in-flight flag and both indicators are reset first, so the next pull can
                // retry.
                isSearchingIId = false;
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                DialogJst.showError(mBaseActivity, msg, 3);
                if (cpIIdTs > 0) {
                    UMengEvent.searchIIdCost(System.currentTimeMillis() - cpIIdTs);
                    cpIIdTs = 0;
                }
                if (cpSkuTs > 0) {
                    UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                    cpSkuTs = 0;
                }
            }
        });
    }

    // 按单号查询订单，展示单据信息与商品列表，并统计查询耗时
    private void searchOrder()
    {
        // The timer that starts depends on the exact drop-down id, so tracking, order and outbound
        // numbers are measured separately.
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim()))
        {
            // 不允许为空时 将搜索框显示内容清空
            searchInfoText.setText("");
            showToast("查询信息不能为空！");
            setFouct();
            return;
        }
        switch (mMenuType) {
            case 3:
                cpLidTs = System.currentTimeMillis();
                break;
            case 4:
                cpOidTs = System.currentTimeMillis();
                break;
            case 5:
                cpIoIdTs = System.currentTimeMillis();
                break;
            default:
                break;
        }
        List<Object> param = new ArrayList<Object>();
        Utility.formatSkuId(searchEdit);
        JSONObject pResult = new JSONObject();
        pResult.put("scanText", searchEdit.getText().toString());
        // condition is "l_id", "o_id" or "io_id" depending on which order entry was picked.
        pResult.put("condition", mConditionValues[mOrderCondition]);
        param.add(pResult.toJSONString());
        JustRequestUtil.post(this, "/app/wms/Combine.aspx",
                "FindOrder", param, new RequestCallBack<SkuMsgModel>()
                {
                    @Override
                    public void onSuccess(SkuMsgModel model, String message) {
                        //加载单条信息
                        mOrderSearchResult = model;
                        // Stored first so the "unseeded list" link below can read it when tapped.
                        mRvNullBin.setVisibility(View.GONE);
                        mPickAreaLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                        searchInfoText.setText("");
                        //清空上次搜索结果数据
                        search_stock_text.setText("");
                        searchTitle.setText("");
                        skuImg.setVisibility(View.GONE);
                        // Text parts are appended to one SpannableStringBuilder so the HTML parts
                        // and the clickable link share one view.
                        HtmlSpanner htmlSpanner = new HtmlSpanner();
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        String content = "查询单号【" + searchEdit.getText().toString() + "】信息";
                        boolean warning = false;
                        // In all-company mode the owner name comes before the internal order id.
                        if (model.idList != null) {
                            if(WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)){
                                content += "<br/><br/>货主：" + StringUtil.getString(model.idList, "coidName", "-");
                                content += "<br/>内部订单号：" + StringUtil.getString(model.idList, "oid", "-");
                            } else {
                                content += "<br/><br/>内部订单号：" + StringUtil.getString(model.idList, "oid", "-");
                            }
                            content += "<br/>快递单号：" + StringUtil.getString(model.idList, "lid", "-");
                            content += "<br/>出库单号：" + StringUtil.getString(model.idList, "ioid", "-");

                            // Void or cancelled orders are red and spoken, and set warning so the
                            // end sound is not played. Pending orders are spoken and set warning
                            // too; shipped orders are blue.
                            String status = StringUtil.getString(model.idList, "status", "-");
                            if (status.equalsIgnoreCase("作废") || status.equalsIgnoreCase("取消")) {
                                warning = true;
                                status = String.format("<font color='red'>%s</font>", status);
                                speak("有异常");
                            } else if (status.equalsIgnoreCase("已出库")) {
                                status = String.format("<font color='#0c9af8'>%s</font>", status);
                            } else if(status.equalsIgnoreCase("待出库")){
                                warning = true;
                                status = String.format("<font>%s</font>", status);
                                speak("戴出库");
                            }
                            content += "<br/>单据状态：" + status;

                            // Measured and estimated weights share one line, each showing "-" when
                            // missing.
                            content += "<br/>实称重量：" + StringUtil.getString(model.idList, "f_weight", "-") + " 预估重量：" + StringUtil.getString(model.idList, "weight", "-");

                            content += "<br/>买家留言：" + StringUtil.getString(model.idList, "buyer_message", "-");
                            content += "<br/>备注：" + StringUtil.getString(model.idList, "remark", "-");
                        }
                        // The picker, checker and packer lines appear only when the reply has
                        // IsPublishOrderTrace set.
                        if (model.IsPublishOrderTrace) {
                            content += "<br/>拣货员：" + (StringUtil.isEmpty(model.pickCreatorName) ? "-" : model.pickCreatorName);
                            content += "<br/>验货员：" + (StringUtil.isEmpty(model.checkoutCreatorName) ? "-" : model.checkoutCreatorName);
                            content += "<br/>打包员：" + (StringUtil.isEmpty(model.packageCreatorName) ? "-": model.packageCreatorName);
                        }
                        // 解析html样式
                        builder.append(htmlSpanner.fromHtml(content));
                        // The link text is five characters long, so the span covers the whole of
                        // it. Tapping it shows every unseeded entry of mOrderSearchResult in a
                        // dialog.
                        if (model.noSeed != null && !model.noSeed.isEmpty()) {
                            builder.append(htmlSpanner.fromHtml("<br/><br/>"));
                            SpannableString textSpan = new SpannableString("未播种清单");
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // The dialog reads the field at tap time, so a later scan,
                                    // which sets the field to null, makes the old link do nothing.
                                    if(mOrderSearchResult != null && mOrderSearchResult.noSeed != null) {
                                        StringBuilder stringBuilder = new StringBuilder();
                                        for (Map.Entry<String, Object> entry : mOrderSearchResult.noSeed.entrySet()) {
                                            stringBuilder.append(entry.getKey()).append("：").append(entry.getValue()).append("<br/>");
                                        }
                                        DialogJst.sendConfrimMessage(ErpSearchActivity.this, "未播种商品", Html.fromHtml(stringBuilder.toString()));
                                    }
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    //设置颜色为蓝色
                                    ds.setColor(getResources().getColor(R.color.blue_text));
                                    //是否显示下划线
                                    ds.setUnderlineText(false);
                                }
                            };
                            textSpan.setSpan(clickableSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.append(textSpan);
                        }
                        // The total line is added only when qtyInfo exists; an empty string is
                        // appended otherwise.
                        builder.append(htmlSpanner.fromHtml(model.qtyInfo != null ? "<br/><br/>商品总数量：" + (model.qtyInfo.qty == null ? "0" : DecimalUtil.getShowBigDecimal(model.qtyInfo.qty)) : ""));
                        searchTitle.setText(builder);
                        // LinkMovementMethod is what passes taps on to the ClickableSpan; without
                        // it the link text would show but do nothing.
                        searchTitle.setMovementMethod(LinkMovementMethod.getInstance());

                        // One row per order SKU, with id, style, spec, name and the recommended
                        // and pick bins when present.
                        ArrayList<SkuLocationModel> locatiionList = new ArrayList<SkuLocationModel>();
                        if (model.skuList != null)
                        {
                            for (Sku sku : model.skuList)
                            {
                                String skuName = StringUtil.isEmpty(sku.name) ? "" : sku.name;
                                String stockShow = "";
                                String skuId = String.format("<font color='#0c9af8'>%s</font>", sku.skuId);
                                String iId = String.format("<br/><font color='#34AF35'>%s</font>", sku.i_id);
                                stockShow += skuId + iId + " / " + sku.propertiesValue + String.format("<br/>%s", skuName);
                                if (!StringUtil.isEmpty(sku.recommend_bin)) {
                                    stockShow += String.format("<br/>推荐仓位：<font color='#FF3600'>%s</font>", sku.recommend_bin);
                                }
                                if (!StringUtil.isEmpty(sku.bin)) {
                                    stockShow += String.format("<br/>拣货仓位：%s ", sku.bin);
                                }
                                SkuLocationModel loc = new SkuLocationModel();
                                loc.name = sku.bin;
                                loc.skuId = sku.skuId;
                                loc.qty = sku.qty;
                                loc.bin = sku.bin;
                                loc.pic = sku.pic;
                                // Pack split as in the waybill search. Example: qty "25" with
                                // subPackQty 12 and unit "U" shows "    2U+1(12/U)" in red.
                                if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(sku.subPackUnit) && sku.subPackQty > 0) {
                                    int qty = DecimalUtil.divide(sku.qty, sku.subPackQty + "").intValue();
                                    String remainder = DecimalUtil.subtract(new BigDecimal(sku.qty), DecimalUtil.multiply(sku.subPackQty + "", qty + "")).stripTrailingZeros().toPlainString();
                                    String packagQty = "    " + qty + sku.subPackUnit + "+" + remainder + "(" + sku.subPackQty + "/" + sku.subPackUnit + ")";// 89包装,2/瓶
                                    stockShow += String.format("<font color='#FF3600'>%s</font>", packagQty);
                                }
                                loc.created = stockShow;

                                locatiionList.add(loc);
                            }
                        }
                        // No SKU and no list means a "no data" toast and the empty sound;
                        // otherwise the end sound plays unless warning was set.
                        if (model.sku == null && model.skuList == null)
                        {
                            showToast("未查到相关数据");
                            playAir();
                        } else if (!warning)
                        {
                            playEnd();
                        }

                        if (locatiionList.size() > 0)
                        {
                            mListView.setDividerHeight(1);
                        } else
                        {
                            mListView.setDividerHeight(0);
                        }
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && model.sku != null && !StringUtil.isEmpty(model.sku.subPackUnit) && model.sku.SubPackQty > 0) {
                            for (SkuLocationModel skuLocationModel : locatiionList) {
                                skuLocationModel.subPackQty = model.sku.SubPackQty;
                                skuLocationModel.subPackUnit = model.sku.subPackUnit;
                            }
                        }
                        // Adapter row type stays 3 from search() for these order rows.
                        mAdapter.changeData(model.sku, 0, locatiionList);

                        // The key is saved for the rerun after a stock operation, then the box and
                        // the selected row are cleared.
                        cacheStr = searchEdit.getText().toString();
                        searchEdit.setText("");
                        mAdapter.selectedModel = null;

                        // Reports the timer of the drop-down id that started this search; other
                        // ids started no timer.
                        switch (mMenuType) {
                            case 3:
                                if (cpLidTs > 0) {
                                    UMengEvent.searchLidCost(System.currentTimeMillis() - cpLidTs);
                                    cpLidTs = 0;
                                }
                                break;
                            case 4:
                                if (cpOidTs > 0) {
                                    UMengEvent.searchOidCost(System.currentTimeMillis() - cpOidTs);
                                    cpOidTs = 0;
                                }
                                cpOidTs = System.currentTimeMillis();
                                break;
                            case 5:
                                if (cpIoIdTs > 0) {
                                    UMengEvent.searchIoIdCost(System.currentTimeMillis() - cpIoIdTs);
                                    cpIoIdTs = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String error) {
                        // The failure path reports the same per-type timers as the success path.
                        DialogJst.showError(mBaseActivity, error, 3);
                        switch (mMenuType) {
                            case 3:
                                if (cpLidTs > 0) {
                                    UMengEvent.searchLidCost(System.currentTimeMillis() - cpLidTs);
                                    cpLidTs = 0;
                                }
                                break;
                            case 4:
                                if (cpOidTs > 0) {
                                    UMengEvent.searchOidCost(System.currentTimeMillis() - cpOidTs);
                                    cpOidTs = 0;
                                }
                                cpOidTs = System.currentTimeMillis();
                                break;
                            case 5:
                                if (cpIoIdTs > 0) {
                                    UMengEvent.searchIoIdCost(System.currentTimeMillis() - cpIoIdTs);
                                    cpIoIdTs = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    // 按仓位或箱号查询
    private void searchBinOrPack() {
        // An empty key returns without a message here, unlike the other searches.
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            return;
        }
        cpBinTs = System.currentTimeMillis();
        String searchString = searchEdit.getText().toString();
        // searchBin keeps the raw key so onCoidChanged can repeat this search after the owner
        // changes.
        searchBin = searchString;
        List<Object> data = new ArrayList<Object>();
        String method;
        // A key Utility.isBin rejects is sent as a box id, after normalising; a bin is sent with
        // full data for PDA display.
        if (!Utility.isBin(searchString)) {
            JSONObject jSONObject = new JSONObject();
            searchString = formatPackId(searchString);
            jSONObject.put("packId", searchString);
            jSONObject.put("isNotCheckWarehouse", true);
            data.add(jSONObject.toJSONString());
            method = "LoadPackInfoJson";
        } else {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("bin", searchString);
            jSONObject.put("isFullData", true);
            jSONObject.put("isPDASearch", true);
            data.add(jSONObject.toJSONString());
            method = "NewLookJson";
        }
        // The normalised value is kept for the row models and the bind-list link; the box still
        // holds the raw key until the end of this callback.
        final String finalSearchValue = searchString;
        JustRequestUtil.post(ErpSearchActivity.this, "/app/wms/Combine.aspx", method, data, new RequestCallBack<BinMsgModel>() {
            @Override
            public void onSuccess(BinMsgModel binMsgModel, String msg) {
                mRvNullBin.setVisibility(View.GONE);
                mPickAreaLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
                searchInfoText.setText("");
                searchTitle.setText("");
                search_stock_text.setText("");
                skuImg.setVisibility(View.GONE);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Titles are chosen from the box text; type 1 writes the key to the SKU card
                // instead.
                if (mType == 1) {
                    mSkuSearchKey.setText(searchEdit.getText().toString());
                } else if (mType == 2) {
                    if (Utility.isBin(searchEdit.getText().toString())) {
                        builder.append("查询仓位【" + searchEdit.getText().toString() + "】信息");
                    } else {
                        builder.append("查询箱【" + searchEdit.getText().toString() + "】信息");
                    }
                } else if (mType == 7) {
                    builder.append("查询仓位【" + searchEdit.getText().toString() + "】信息");
                }
                boolean hasData;
                // The reply counts as empty when it has no totals, no SKUs and no boxes; a toast
                // is shown but the rest still renders.
                if (binMsgModel.qtyInfo == null && (binMsgModel.skuList == null || binMsgModel.skuList.isEmpty())
                        && (binMsgModel.packList == null || binMsgModel.packList.isEmpty())) {
                    showToast("未查到相关数据");
                    hasData = false;
                } else {
                    hasData = true;
                }
                // The link to bin-bound SKUs is offered for bin searches with data, in bin/box
                // type for real bins or in plain bin type, and not in all-company mode.
                if (hasData && (mType == 2 && Utility.isBin(searchEdit.getText().toString()) || mType == 7)
                        && (!WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                        || !TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId))) {
                    // 可点击的“查询仓位绑定商品”链接
                    SpannableString bindLink = new SpannableString("查询仓位绑定商品");
                    // The span covers all eight characters of the link text and opens the
                    // bound-SKU list for the searched bin.
                    bindLink.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(ErpSearchActivity.this, BinBindSkuListActivity.class);
                            intent.putExtra("bin", finalSearchValue);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.blue_text));
                            ds.setUnderlineText(false);
                        }
                    }, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append("\n");
                    builder.append(bindLink);
                }
                // "Overflow" is added before the total when the bin is marked as overflowing; box
                // totals follow in box mode.
                if (binMsgModel.qtyInfo != null) {
                    String totalQty = binMsgModel.qtyInfo.qty == null ? "0" : DecimalUtil.getShowBigDecimal(binMsgModel.qtyInfo.qty);
                    builder.append((binMsgModel.qtyInfo.packOverFlow ? "\n\n仓位属性：溢出" : "\n") + "\n库存总数：" + totalQty);
                    if (_PackActivated) {
                        builder.append("\n已装" + DecimalUtil.getShowBigDecimal(binMsgModel.qtyInfo.totalPackQty)
                                + "箱共" + DecimalUtil.getShowBigDecimal(binMsgModel.qtyInfo.totalPackSkuQty)
                                + "个；未装箱" + DecimalUtil.getShowBigDecimal(binMsgModel.qtyInfo.totalUnPackSkuQty) + "个");
                    }
                }
                // The end sound plays whether or not data was found.
                SoundUtil.getInstance().playEnd();
                // One row per loose SKU in the bin, with name, barcode, ids, spec, quantity,
                // frozen stock, batch and trimmed dates.
                ArrayList<SkuLocationModel> list = new ArrayList<SkuLocationModel>();
                if (binMsgModel.skuList != null) {
                    for (Sku sku : binMsgModel.skuList) {
                        String name = StringUtil.isEmpty(sku.name) ? "" : sku.name;
                        String owner = WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                                && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)
                                ? "货主：" + sku.coidName + "<br>" : "";
                        String skuCode = StringUtil.isEmpty(sku.sku_code) ? "" : "<br>国标码：" + sku.sku_code;
                        String text = owner + "商品名称：" + name + skuCode
                                + "<br>商品编号：" + (StringUtil.isEmpty(sku.skuId) ? "" : sku.skuId)
                                + "<br>商品款号：" + (StringUtil.isEmpty(sku.i_id) ? "" : sku.i_id)
                                + "<br>颜色规格：" + (StringUtil.isEmpty(sku.propertiesValue) ? "" : sku.propertiesValue)
                                + "<br>商品数量：" + DecimalUtil.getShowBigDecimal(sku.qty);
                        if (!StringUtil.isEmpty(sku.freeze_qty) && !DecimalUtil.equalToZero(sku.freeze_qty)
                                && WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                            text = text + "\u3000\u3000\u3000\u3000冻结库存：" + DecimalUtil.getShowBigDecimal(sku.freeze_qty);
                        }
                        if (!StringUtil.isEmpty(sku.batch_id)) {
                            text = text + "<br>生产批次号：" + sku.batch_id;
                        }
                        if (!StringUtil.isEmpty(sku.produced_date)) {
                            text = text + "<br>生产日期：" + (sku.produced_date.contains(" ")
                                    ? sku.produced_date.substring(0, sku.produced_date.indexOf(" ")) : sku.produced_date);
                        }
                        if (!StringUtil.isEmpty(sku.expiration_date)) {
                            text = text + "<br>有效期至：" + (sku.expiration_date.contains(" ")
                                    ? sku.expiration_date.substring(0, sku.expiration_date.indexOf(" ")) : sku.expiration_date);
                        }
                        SkuLocationModel tmodel = new SkuLocationModel();
                        tmodel.name = finalSearchValue;
                        tmodel.skuId = sku.skuId;
                        tmodel.qty = sku.qty;
                        // Bin id and, in simplified box mode, the bin's pack type come from the
                        // bin totals, so rows carry them only when totals exist.
                        if (binMsgModel.qtyInfo != null) {
                            tmodel.bin_id = binMsgModel.qtyInfo.bin_id;
                            if (WmsConfig.getInstance().getConfig().WmsSimplifyPack) {
                                tmodel.binType = binMsgModel.qtyInfo.packType;
                            }
                        }
                        tmodel.bin = finalSearchValue;
                        // Box rule example: qty "25" with subPackQty 12 and unit "U" adds
                        // "<br>箱规：2U+1(12/U)". index is the text length after that line is added.
                        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                                && !StringUtil.isEmpty(sku.subPackUnit) && sku.subPackQty > 0) {
                            // 箱规：整箱数 + 零头
                            int boxCount = DecimalUtil.divide(sku.qty, "" + sku.subPackQty).intValue();
                            String remainder = DecimalUtil.subtract(new BigDecimal(sku.qty),
                                    DecimalUtil.multiply("" + sku.subPackQty, "" + boxCount)).stripTrailingZeros().toPlainString();
                            text = text + "<br>箱规：" + boxCount + sku.subPackUnit + "+" + remainder
                                    + "(" + sku.subPackQty + "/" + sku.subPackUnit + ")";
                            tmodel.index = text.length();
                        }
                        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery
                                && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                            tmodel.coid = sku.coid;
                            tmodel.coidName = sku.coidName;
                        }
                        tmodel.created = text;
                        // packItemId is what onDelete sends to the server to remove a zero-stock
                        // row.
                        tmodel.packItemId = sku.packItemId;
                        list.add(tmodel);
                    }
                }
                // The adapter is filled before boxes are handled; box contents go only into the
                // header text, not into list rows.
                mAdapter.changeData(binMsgModel.sku, 0, list);
                if (binMsgModel.packList != null) {
                    for (PackMsgModel pack : binMsgModel.packList) {
                        // A pack with a null skuList is skipped; the packs after it are still
                        // added to the text.
                        if (pack.skuList == null) {
                            continue;
                        }
                        builder.append("\n\n箱号：" + pack.packId);
                        // A box's batch line appears only with produced batches on and a non-empty
                        // batch id.
                        if (_WMSSetting.EnableProducedBatch && pack.batchId != null && !StringUtil.isEmpty(pack.batchId)) {
                            builder.append("\n生产批次号：" + pack.batchId + "\n");
                        }
                        // Each SKU in the box is appended to the header with the same fields as a
                        // row. Dates are shown only when a batch id is present.
                        for (Sku sku : pack.skuList) {
                            String name = StringUtil.isEmpty(sku.name) ? "" : sku.name;
                            builder.append("\n\n商品名称：" + name
                                    + "\n商品编号：" + sku.skuId
                                    + (sku.i_id == null ? "" : "\n商品款号：" + sku.i_id)
                                    + "\n颜色规格：" + (StringUtil.isEmpty(sku.propertiesValue) ? "" : sku.propertiesValue)
                                    + "\n商品数量：" + (StringUtil.isEmpty(sku.qty) ? "" : DecimalUtil.getShowBigDecimal(sku.qty)));
                            if (!StringUtil.isEmpty(sku.freeze_qty) && !DecimalUtil.equalToZero(sku.freeze_qty)
                                    && WmsConfig.getInstance().getConfig().IsOpenWmsPackFreeze) {
                                builder.append("\u3000\u3000\u3000\u3000冻结库存：" + DecimalUtil.getShowBigDecimal(sku.freeze_qty));
                            }
                            if (StringUtil.isNotEmpty(sku.batch_id)) {
                                builder.append("\n生产批次号：" + sku.batch_id);
                                if (StringUtil.isNotEmpty(sku.produced_date)) {
                                    builder.append("\n生产日期：" + (sku.produced_date.contains(" ")
                                            ? sku.produced_date.substring(0, sku.produced_date.indexOf(" ")) : sku.produced_date));
                                }
                                if (StringUtil.isNotEmpty(sku.expiration_date)) {
                                    builder.append("\n有效期至：" + (sku.expiration_date.contains(" ")
                                            ? sku.expiration_date.substring(0, sku.expiration_date.indexOf(" ")) : sku.expiration_date));
                                }
                            }
                        }
                    }
                }
                // Set once after all parts are appended, then made clickable for the bind-list
                // link.
                searchTitle.setText(builder);
                searchTitle.setMovementMethod(LinkMovementMethod.getInstance());
                // The raw key is saved for the rerun after a stock operation, then the box and the
                // selected row are cleared.
                cacheStr = searchEdit.getText().toString();
                searchEdit.setText("");
                mAdapter.selectedModel = null;
                if (cpBinTs > 0) {
                    UMengEvent.searchBinCost(System.currentTimeMillis() - cpBinTs);
                    cpBinTs = 0;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (cpBinTs > 0) {
                    UMengEvent.searchBinCost(System.currentTimeMillis() - cpBinTs);
                    cpBinTs = 0;
                }
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    // 全公司模式查询商品
    private void searchSkuByAll() {
        // All-company SKU search: the server lists matching SKUs across companies. Several matches
        // open a chooser (code 120), one match goes on to the SKU lookup for that company, and
        // none shows an error.
        cpSkuTs = System.currentTimeMillis();
        String searchString = searchEdit.getText().toString();
        List<Object> data = new ArrayList<Object>();
        JSONObject jSONObject = new JSONObject();
        // Both the SKU id derived from the scan and the original scan text are sent.
        String skuId = calcScanSkuId(searchString);
        jSONObject.put("skuid", skuId);
        jSONObject.put("scanSkuId", searchString);  //扫描的原始内容
        data.add(jSONObject.toJSONString());
        JustRequestUtil.post(ErpSearchActivity.this, "/app/wms/Combine.aspx", "GetSkuInfoForAllCompanyMode", data, new RequestCallBack<ArrayList<SearchSkuByAll>>() {
            @Override
            public void onSuccess(ArrayList<SearchSkuByAll> model, String msg) {
                try {
                    // More than one match opens the company chooser and reports the timer; the
                    // pick comes back in onActivityResult as code 120.
                    if (!model.isEmpty() && model.size() > 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("SearchSkuByAll", model);
                        intent.putExtras(bundle);
                        intent.setClass(ErpSearchActivity.this, ErpSkuListActivity.class);
                        startActivityForResult(intent, 120);
                        setFocusAndSetText(searchEdit, "");
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                            cpSkuTs = 0;
                        }
                    } else if (!model.isEmpty()) {
                        String skuId = model.get(0).skuId;
                        if (!StringUtil.isEmpty(skuId)) {
                            // Marked as chosen so the barcode chooser does not open again for this
                            // SKU.
                            isChooseSkuCode = true;
                            searchEdit.setText(skuId);
                            Utility.formatSkuId(searchEdit);
                            searchSkuScanByAll(model.get(0).coid, model.get(0).coidName);
                        }
                    } else {
                        // No match clears the box without delay and reports the timer.
                        setFocusAndSetTextNoDelay(searchEdit, "");
                        DialogJst.showError(mBaseActivity, "商品不存在或商品编码不正确！", 3);
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                            cpSkuTs = 0;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                setFocusAndSetTextNoDelay(searchEdit, "");
                DialogJst.showError(mBaseActivity, msg, 3);
                if (cpSkuTs > 0) {
                    UMengEvent.searchSkuCost(System.currentTimeMillis() - cpSkuTs);
                    cpSkuTs = 0;
                }
            }
        });
    }

    /**
     * Tapping the type selector while the menu is open closes it. Otherwise the menu's entries are
     * rebuilt from the current flags and it is shown below the selector.
     */
    private void showCommonPop() {
        if (mMenuPop != null && mMenuPop.isShowing()) {
            mMenuPop.dismiss();
            return;
        }

        if (mMenuPop == null) {
            mMenuPop = new CommonMenuPop(this, 1L, mMenuType);
        }

        List<CommonPopItemBean> dataList = new ArrayList<>();
        dataList.add(new CommonPopItemBean(1, "商品编码/\n唯一码"));

        dataList.add(new CommonPopItemBean(9, "款式编码"));

        // isSearchAll chooses between the bin/box and empty-bin entries or the plain bin entry;
        // the two sets are never offered together.
        if (isSearchAll) {
            dataList.add(new CommonPopItemBean(2, "仓位/箱号"));
        }
        dataList.add(new CommonPopItemBean(3, "快递单号"));
        dataList.add(new CommonPopItemBean(4, "内部订单号"));
        dataList.add(new CommonPopItemBean(5, "出库单号"));

        if (isSearchAll) {
            dataList.add(new CommonPopItemBean(6, "空仓位"));
        }
        if (!isSearchAll) {
            dataList.add(new CommonPopItemBean(7, "仓位"));
        }

        // The waybill entry needs the cross-border setting; the quick-sale tag entry needs
        // P2DSpeedFunction.
        if (_WMSSetting.IsCb) {
            dataList.add(new CommonPopItemBean(8, "国际运单号"));
        }
        dataList.add(new CommonPopItemBean(10, "集货区"));
        dataList.add(new CommonPopItemBean(11, "播种信息"));

        if (WmsConfig.getInstance().getConfig().P2DSpeedFunction) {
            dataList.add(new CommonPopItemBean(12, "快销标签"));
        }
        mMenuPop.setData(dataList);

        // mMenuType is set before dispatching, so later timing and labels use the new id.
        mMenuPop.setOnPopItemClickedListener(new CommonMenuPop.onPopItemClickListener() {
            @Override
            public void onPopItemClick(int pos, int id, CommonPopItemBean commonPopItemBean) {
                mMenuType = commonPopItemBean.getId();
                dispatchTypeSelected(commonPopItemBean);
            }
        });

        mMenuPop.showAsDropDown(layout_keytype_select);

    }

    /**
     * 集合所有 选择的类型
     *
     * @param bean 当前选中的实体;
     */
    private void dispatchTypeSelected(CommonPopItemBean bean) {

        // Switches the search type: the box is cleared when the type changes while text is
        // present, pull gestures are turned off, and input type and SKU-select button are set.
        // Example: in type 3 with tracking condition 0, picking id 4 clears the box and sets
        // condition 1.
        String keyword = searchEdit.getText().toString();//获取搜索框中的关键字
        // The selector shows the entry's title; ids 1 and 2 replace it with a shorter label below.
        keyTypeText.setText(bean.getTitle());
        //设置不可刷新、不可以加载更多
        mRefreshLayout.setEnableLoadMore(false);
        // Refresh is turned off for every type; search() turns it back on for style searches.
        mRefreshLayout.setEnableRefresh(false);

        //商品
        if (bean.getId() == 1) {
            //在切换搜索类型前，先判断搜索框中是否有内容
            if (mType != 1 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            keyTypeText.setText("商品编码");
            mType = 1;
            // SKU type is the only one that shows the SKU-select button.
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.VISIBLE);
        } else if (bean.getId() == 9) {
            //在切换搜索类型前，先判断搜索框中是否有内容
            if (mType != 9 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            mType = 9;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 2) {
            // Bin/box types use the pick-id input type instead of the general one.
            if (mType != 2 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            keyTypeText.setText("仓|箱");
            mType = 2;
            searchEdit.setInputType(ScanEditText.InputType.PICK_ID);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 3) {
            if (mType != 3 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            // Within the order type, changing the field also clears the box, since the old key was
            // for another field.
            if (mType == 3 && mOrderCondition != 0 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            mType = 3;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);
            mOrderCondition = 0;//表示是快递单号
        } else if (bean.getId() == 4) {
            if (mType != 3 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            if (mType == 3 && mOrderCondition != 1 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            mType = 3;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);
            mOrderCondition = 1;//表示是内部订单号
        } else if (bean.getId() == 5) {
            if (mType != 3 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            if (mType == 3 && mOrderCondition != 2 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }

            mType = 3;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);
            mOrderCondition = 2;//表示是出库单号
        } else if (bean.getId() == 6) {

            if (mType != 6 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            mType = 6;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 7) {
            if (mType != 7 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            mType = 7;
            searchEdit.setInputType(ScanEditText.InputType.PICK_ID);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 8) {
            if (mType != 8 && keyword.length() > 0) {
                searchEdit.setText("");
                searchInfoText.setText("查询信息");
            }
            mType = 8;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);
        } else if (bean.getId() == 10) {
            // Area, seed and quick-sale types keep the current text when selected.
            mType = 10;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 11) {
            mType = 11;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        } else if (bean.getId() == 12) {
            mType = 12;
            searchEdit.setInputType(ScanEditText.InputType.OBJECT);
            selectSkuBtn.setVisibility(View.GONE);

        }
        // Button visibility is updated after every type change.
        handleBottomActionMenu();
    }

    /**
     * 处理底部action_menu
     */
    private void handleBottomActionMenu() {
        //款式编码、集货区、快销标签不显示底部按钮
        if (mType == 9 || mType == 10 || mType == 12) {

            // Style, area and quick-sale results have no stock row to act on, so the bottom bar is
            // hidden.
            btnsLayout.setVisibility(View.GONE);

            mBtnOnShelves.setVisibility(View.GONE);
            mBtnOffShelves.setVisibility(View.GONE);
            mBtnMoveGoods.setVisibility(View.GONE);
            mBtnInventory.setVisibility(View.GONE);
            mTvJumpStock.setVisibility(View.GONE);
            return;
        }

        // All-company mode hides stock actions for every type.
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            btnsLayout.setVisibility(View.GONE);

            mBtnOnShelves.setVisibility(View.GONE);
            mBtnOffShelves.setVisibility(View.GONE);
            mBtnMoveGoods.setVisibility(View.GONE);
            mBtnInventory.setVisibility(View.GONE);
            mTvJumpStock.setVisibility(View.GONE);
            return;
        }
        // For all other types every stock button is shown; the stock jump needs a SKU id, and the
        // SKU detail jump also needs SKU type.
        btnsLayout.setVisibility(View.VISIBLE);

        mBtnOnShelves.setVisibility(View.VISIBLE);
        mBtnOffShelves.setVisibility(View.VISIBLE);
        mBtnMoveGoods.setVisibility(View.VISIBLE);
        mBtnInventory.setVisibility(View.VISIBLE);

        mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
        mTvJumpSku.setVisibility(StringUtil.isNotEmpty(mSkuId) && mType == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled child screens leave the screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7://扫描二维码
                    if (data != null) {
                        UMengEvent.searchSkuIdByZxingEvent();
                        String content = data.getStringExtra("text");
                        // A camera scan is written into the box and the same editor action as a
                        // hardware scan starts the search.
                        searchEdit.setText(content);
                        searchEdit.onEditorAction(66);//扫描后模拟回车触发搜索
                    }
                    break;
                case 2:
                    // Code 2 belongs to the photo helper, which handles the captured image itself.
                    PhotoSearchHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
                    break;
                // Codes 33 and 105 carry a picked SKU. It is marked as chosen and as coming from
                // the picker, then searched with the current type.
                case 33:
                case 105:
                    if (data == null) {
                        return;
                    }
                    String skuIdSelected = data.getStringExtra("skuid");
                    mCondition = data.getStringExtra("condition");
                    if (!StringUtil.isEmpty(skuIdSelected)) {
                        UMengEvent.searchSkuIdByChooseEvent();
                        isChooseSkuCode = true;
                        searchEdit.setText(skuIdSelected);
                        isFromSkuChoose = true;
                        search();
                    }
                    break;
                // The label screen returns the edited label list, which is shown at once.
                case 20001:
                    if (data == null) {
                        return;
                    }
                    mLabelList = data.getStringArrayListExtra("extra_data");
                    updateProductLabel();
                    break;
                case 99:
                    // Reruns the last key after a stock operation. Only SKU, bin/box and order
                    // types are repeated, and an empty cache only clears the box.
                    searchEdit.setText(cacheStr);
                    if (StringUtil.isEmpty(cacheStr)) break;
                    switch (mType) {
                        case 1://商品编号
                            // The SKU rerun calls searchSku with no owner and does not repeat the
                            // barcode lookup or the fast-shipping banner reset done by search().
                            Utility.formatSkuId(searchEdit);
                            searchSku(searchEdit.getText().toString().trim(), "", "");
                            break;
                        case 2:
                            // Bin/box reruns go to searchBinOrPack, which handles both bins and
                            // boxes.
                            searchBinOrPack();
                            break;
                        case 3:
                            searchOrder();
                            break;
                    }
                    break;
                case 120:
                    if (data == null) return;
                    String isSkuId = data.getStringExtra("skuid");
                    mCondition = data.getStringExtra("condition");
                    if (!StringUtil.isEmpty(isSkuId)) {
                        isChooseSkuCode = true;
                        searchEdit.setText(isSkuId);
                        Utility.formatSkuId(searchEdit);
                        // The company chooser returns SKU id and partner id and name, which set
                        // the owner for the lookup.
                        searchSkuScanByAll(data.getStringExtra("partner_id"), data.getStringExtra("partner_name"));
                    }
                    break;
            }
        }
    }

    /**
     * 按指定公司查询扫描的商品
     */
    private void searchSkuScanByAll(final String mCoId, final String coIdName) {
        // Resolves the typed code within the given company. Several barcodes open the chooser
        // unless a SKU was already chosen; one result goes on to searchSku with that company.
        mAdapter.showPic = false;
        mAdapter.mType = 0;
        // Scan.OnlyQuery is passed as the scan mode, together with the company id and true.
        CommonRequest.getSkuInfoJson(ErpSearchActivity.this, Scan.OnlyQuery, searchEdit.getText().toString().trim(), mCoId, "", true, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                // A null result and an unsuccessful result both clear the box, show an error and
                // report the timer.
                if (ajaxinfo == null) {
                    searchEdit.setText("");
                    DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 3);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                    return;
                }
                if (!ajaxinfo.IsSuccess) {
                    searchEdit.setText("");
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                    return;
                }
                try {
                    SkuInfo skuInfo = (SkuInfo) ajaxinfo.Obj;
                    // Several barcodes and no prior choice: the codes are saved as temp data for
                    // the list screen, which returns the pick with code 105.
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {//需要进行选择sku的条码
                        Intent ordersIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        ordersIntent.putExtras(bundle);
                        ordersIntent.setClass(ErpSearchActivity.this, ErpSkuListActivity.class);
                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(ordersIntent, 105);
                        setFocusAndSetText(searchEdit, "");
                        //查询耗时统计
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                            cpSkuTs = 0;
                        }
                    } else {
                        // The lookup result is kept for barcode and batch details in searchSku,
                        // and the chosen flag is reset for the next scan.
                        mSkuInfo = skuInfo;
                        isChooseSkuCode = false;
                        searchSku(skuInfo.SkuId, mCoId, coIdName);
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                }
            }
        });
    }

    /**
     * Starts the SKU timer and resolves the box text to a SKU, then runs the SKU search, or the
     * style search when the type is 9. The first argument is passed to the lookup as its prefix
     * type.
     */
    private void searchSkuScan(String prefixType) {
        cpSkuTs = System.currentTimeMillis();//查询商品开始计时
        mAdapter.showPic = false;
        mAdapter.mType = 0;
        // The lookup reads the box again here, after search() has formatted it.
        CommonRequest.getSkuInfo(ErpSearchActivity.this, prefixType, searchEdit.getText().toString().trim(), new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                if (ajaxinfo == null) {
                    searchEdit.setText("");
                    DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 3);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                    return;
                }
                if (!ajaxinfo.IsSuccess) {
                    searchEdit.setText("");
                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                    return;
                }
                try {
                    SkuInfo skuInfo = (SkuInfo) ajaxinfo.Obj;
                    // Same chooser rule as in searchSkuScanByAll: several barcodes and no prior
                    // choice open the list with code 105.
                    if (skuInfo.skuCodeItems != null && skuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {//需要进行选择sku的条码
                        Intent ordersIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("skuCodeItems", "1");
                        ordersIntent.putExtras(bundle);
                        ordersIntent.setClass(ErpSearchActivity.this, ErpSkuListActivity.class);
                        JustSP.get().saveTempData(skuInfo.skuCodeItems.toJSONString());
                        startActivityForResult(ordersIntent, 105);
                        setFocusAndSetText(searchEdit, "");
                        //查询耗时统计
                        if (cpSkuTs > 0) {
                            UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                            cpSkuTs = 0;
                        }
                    } else {
                        mSkuInfo = skuInfo;
                        isChooseSkuCode = false;
                        //选择了款式编码条件再搜索款式；
                        if (mType == 9) {
                            // Style type: the SKU's style replaces the key and the style search
                            // runs again; isFindSku stops a second fallback if it still finds
                            // nothing.
                            isFindSku = true;
                            searchEdit.setText(skuInfo.getIId());
                            searchIId();
                        } else {
                            // No owner is passed, so the SKU search shows no owner line.
                            searchSku(skuInfo.SkuId, "", "");
                        }
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 4);
                    if (cpSkuTs > 0) {
                        UMengEvent.searchSkuCost((System.currentTimeMillis() - cpSkuTs));
                        cpSkuTs = 0;
                    }
                }
            }
        });
    }

    /**
     * 打开拍照搜索页面
     */
    private void takePhoto2() {
        // Opens the camera through the shared helper; its result comes back as request code 2.
        PhotoSearchHelper.getInstance(this).gotoTakePhoto();
    }

    /**
     * Owner changed: button visibility is set again for the new owner, and a bin search is
     * repeated if one was run before.
     */
    @Override
    protected void onCoidChanged(String coid) {
        super.onCoidChanged(coid);
        //合并发货且当前为总仓时隐藏底部按钮
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            btnsLayout.setVisibility(View.GONE);
            mBtnOnShelves.setVisibility(View.GONE);
            mBtnOffShelves.setVisibility(View.GONE);
            mBtnMoveGoods.setVisibility(View.GONE);
            mBtnInventory.setVisibility(View.GONE);
            mTvJumpStock.setVisibility(View.GONE);
        } else {
            // Without boxes only counting is offered; move is INVISIBLE, keeping its space in the
            // bar.
            if (!_WMSSetting.PackActivated) {
                btnsLayout.setVisibility(View.VISIBLE);
                mBtnOnShelves.setVisibility(View.GONE);
                mBtnOffShelves.setVisibility(View.GONE);
                mBtnMoveGoods.setVisibility(View.INVISIBLE);
                mBtnInventory.setVisibility(View.VISIBLE);
                mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
            } else {
                btnsLayout.setVisibility(View.VISIBLE);
                mBtnOnShelves.setVisibility(View.VISIBLE);
                mBtnOffShelves.setVisibility(View.VISIBLE);
                mBtnMoveGoods.setVisibility(View.VISIBLE);
                mBtnInventory.setVisibility(View.VISIBLE);
                mTvJumpStock.setVisibility(StringUtil.isNotEmpty(mSkuId) ? View.VISIBLE : View.GONE);
            }

        }


        // The saved raw key is put back and searched again, since owner-specific results may
        // differ.
        if (StringUtil.isNotEmpty(searchBin)) {
            searchEdit.setText(searchBin);
            searchBinOrPack();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Paging reads the key still in the box; searchIId leaves the box text in place, so it is
        // there for the next page.
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            ToastUtil.getInstance().showToast("请输入关键字");
            mRefreshLayout.finishLoadMore();
            return;
        }

        // Only style searches page; for other types the gesture does nothing and its indicator is
        // not stopped here.
        if (mType == 9) {
            mIIdPageNo++;
            searchIId();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (StringUtil.isEmpty(searchEdit.getText().toString().trim())) {
            ToastUtil.getInstance().showToast("请输入关键字");
            mRefreshLayout.finishRefresh();
            return;
        }

        // Refresh reloads the style search from page 1, which replaces the accumulated rows.
        if (mType == 9) {
            mIIdPageNo = 1;
            searchIId();
        }
    }

    /**
     * Builds the spoken text from the enabled parts in order: bound bin, recommended bin (box mode
     * only), then spec, joined by commas. Example: "A1", "B2" and "Red" give "A1,B2,Red". It is
     * spoken 500 ms later and only for SKU type.
     */
    private void doSkuSearchSpeak(final SkuMsgModel model) {
        if (isSkuSoundOpen && mType == 1) {
            final StringBuilder speakStr = new StringBuilder();
            if (isSkuSoundBindBin && model != null && !StringUtil.isEmpty(model.bin)) {
                speakStr.append(model.bin);
            }
            if (isSkuSoundIntroduceBin && _PackActivated && !StringUtil.isEmpty(recommendBin)) {
                speakStr.append(StringUtil.isEmpty(speakStr.toString()) ? "" : ",").append(recommendBin);
            }
            if (isSkuSoundProperties && model != null && model.sku != null && !StringUtil.isEmpty(model.sku.PropertiesValue)) {
                speakStr.append(StringUtil.isEmpty(speakStr.toString()) ? "" : ",").append(model.sku.PropertiesValue);
            }
            final String speak = speakStr.toString();
            if (!StringUtil.isEmpty(speak)) {
                titleTxt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speak(speak);
                    }
                }, 500);
            }
        }
    }

    //查询批次播种信息
    private void searchSeedInfo(String waveId) {
        // Loads a wave by id and opens the wave's seeding screen. This uses the base class post
        // with a Handler callback instead of JustRequestUtil.
        cpSeedTs = System.currentTimeMillis();


        List<Object> list = new ArrayList<>();
        list.add(waveId);
        try {
            post("/app/wms/wave/seedwave.aspx", "LoadAnyWave", list, new Handler() {
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo result = (AjaxInfo) msg.obj;
                        // A successful result is parsed into seedWaveModel, which opens the
                        // seeding screen; a failure refocuses the box and shows the server
                        // message.
                        if (result.IsSuccess) {
                            // 取出数据
                            parseSeedWave((JSONObject) result.Obj);

                        } else {
                            setFocus(searchEdit);
                            DialogJst.showError(mBaseActivity, result.ErrorMsg, 4);

                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                    // Reported after both outcomes and after a parsing exception.
                    if (cpSeedTs > 0) {
                        UMengEvent.searchSeedInfoCost(System.currentTimeMillis() - cpSeedTs);
                        cpSeedTs = 0;
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    //p2d 查询快销信息
    private void searchP2DSpeed() {
        // Looks up a quick-sale tag on the web API (request id 10023) and shows its order details
        // in the header and its items as rows with arrival, cancel and status data.
        cpP2DTs = System.currentTimeMillis();

        String skuSn = searchEdit.getText().toString().trim();
        JSONObject object = new JSONObject();
        object.put("skuSn", skuSn);
        JustRequestUtil.postWebapi(this, 10023, "/webapi/WmsApi/PDAP2DSkuSn/LoadP2DSkusnWithOrder", object, new DataListener<P2DSpeedRespBean>() {
            @Override
            public void onSuccess(int reqId, BaseResponse<P2DSpeedRespBean> resp) {
                // A failed or empty reply shows a generic error, leaves the previous result on
                // screen and does not report the timer.
                if (resp.isSuccess() && resp.hasData()) {
                    P2DSpeedRespBean data = resp.data;
                    mRvNullBin.setVisibility(View.GONE);
                    mPickAreaLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.VISIBLE);

                    searchInfoText.setText("");
                    searchTitle.setText("");
                    search_stock_text.setText("");
                    skuImg.setVisibility(View.GONE);

                    StringBuilder sb = new StringBuilder();
                    // Every missing field shows "-"; the internal order line comes from a string
                    // resource with the id inserted.
                    sb.append("查询快销标签【").append(searchEdit.getText().toString()).append("】信息").append("\n")
                            .append("\n").append("标签类型：").append(StringUtil.isEmpty(data.pKey) ? "-" : data.pKey).append("\n")
                            .append(getResources().getString(R.string.inner_order_id, StringUtil.isEmpty(data.fromOId) ? "-" : data.fromOId)).append("\n")
                            .append("快递单号：").append(StringUtil.isEmpty(data.lId) ? "-" : data.lId).append("\n")
                            .append("买家留言：").append(StringUtil.isEmpty(data.buyerMessage) ? "-" : data.buyerMessage).append("\n")
                            .append("备注：").append(StringUtil.isEmpty(data.remark) ? "-" : data.remark).append("\n")
                            .append("分拣柜号：").append(StringUtil.isEmpty(data.binId) ? "-" : data.binId).append("\n")
                            .append("商品数量：").append(data.count);
                    searchTitle.setText(sb);
                    ArrayList<SkuLocationModel> skuList = new ArrayList<>();
                    // Each tag item becomes a row carrying arrival, cancel and status fields,
                    // which the adapter's type 12 draws.
                    if (!CommonUtil.isEmptyList(data.item)) {
                        for (P2DSpeedRespBean.SnInfo item : data.item) {
                            SkuLocationModel model = new SkuLocationModel();
                            model.skuId = item.skuId;
                            model.pic = item.pic;
                            model.name = item.name;
                            model.isArrival = item.isArrival;
                            model.isCancelled = item.isCancelled;
                            model.skuSnStatus = item.skuSnStatus;
                            model.skuSnStatusColor = item.skuSnStatusColor;
                            model.created = "快销标签：" + StringUtil.getDefaultString(item.skuSn, "") + "<br>" +
                                    "商品名称：" + StringUtil.getDefaultString(item.name, "") + "<br>" +
                                    "商品编号：" + StringUtil.getDefaultString(item.skuId, "") + "<br>" +
                                    "商品款号：" + StringUtil.getDefaultString(item.iid, "") + "<br>" +
                                    "颜色规格：" + StringUtil.getDefaultString(item.propertiesValue, "");
                            skuList.add(model);
                        }
                    }
                    // The quick-sale reply is shown without a SKU header, and the box and the
                    // selected row are cleared. Unlike the other searches, cacheStr is not
                    // updated.
                    mAdapter.changeData(null, 0, skuList);
                    searchEdit.setText("");
                    mAdapter.selectedModel = null;
                    if (cpP2DTs > 0) {
                        UMengEvent.searchSeedInfoCost(System.currentTimeMillis() - cpP2DTs);
                        cpP2DTs = 0;
                    }
                } else {
                    DialogJst.showError(mBaseActivity, getResources().getString(R.string.error_msg), 3);

                }
            }

            @Override
            public void onFailure(int reqId, BaseResponse<P2DSpeedRespBean> resp) {
                if (cpP2DTs > 0) {
                    UMengEvent.searchSeedInfoCost(System.currentTimeMillis() - cpP2DTs);
                    cpP2DTs = 0;
                }
                DialogJst.showError(mBaseActivity, resp.msg, 3);

            }
        });
    }

    /**
     * Copies the wave reply into seedWaveModel. Optional parts are read only when present and
     * non-empty; each inout and its items are rebuilt. A wave without inouts is refused with an
     * error, otherwise the seeding screen opens.
     */
    private void parseSeedWave(JSONObject result) {
        if (result == null) {
            return;
        }


        // The model is reused, so SkuMaps and Pick2SkuSns keep the previous wave's values when
        // this reply lacks them.
        if (seedWaveModel == null) {
            seedWaveModel = new SeedWaveModel();
        }

        // A missing remark becomes a row of dashes; missing numbers become 0.
        seedWaveModel.remark = StringUtil.getString(result, "remark", "-------");

        seedWaveModel.wave_id = StringUtil.getIntValue(result, "wave_id", 0);

        if (!StringUtil.isEmpty(StringUtil.getString(result, "SkuMaps", ""))) {
            seedWaveModel.SkuMaps = result.getJSONObject("SkuMaps");
        }

        if (!StringUtil.isEmpty(StringUtil.getString(result, "Pick2SkuSns", ""))) {
            seedWaveModel.Pick2SkuSns = result.getJSONArray("Pick2SkuSns");
        }

        seedWaveModel.seed_begin = StringUtil.getIntValue(result, "seed_begin", 0);

        JSONArray inoutArray = null;

        if (!StringUtil.isEmpty(StringUtil.getString(result, "Inouts", ""))) {
            inoutArray = result.getJSONArray("Inouts");
        }

        List<InoutModel> inouts = new ArrayList<>();

        if (inoutArray != null) {
            int count = inoutArray.size();
            for (int i = 0; i < count; i++) {
                JSONObject obj = inoutArray.getJSONObject(i);
                InoutModel inout = new InoutModel();
                // Missing ids and indexes default to 0 and missing strings to "", so a 0 idx sends
                // calcSeedIndex to the bin id.
                inout.bin_id = StringUtil.getIntValue(obj, "bin_id", 0);
                inout.idx = StringUtil.getIntValue(obj, "idx", 0);
                inout.status = StringUtil.getString(obj, "status", "");
                inout.items = new ArrayList<>();
                inout.io_id = StringUtil.getLongValue(obj, "io_id", 0L);
                inout.lc_id = StringUtil.getString(obj, "lc_id", "");
                inout.co_id = StringUtil.getString(obj, "co_id", "");
                inouts.add(inout);

                // Each inout is expected to carry an "items" array.
                JSONArray items = obj.getJSONArray("items");
                int itemCount = items.size();

                for (int j = 0; j < itemCount; j++) {
                    JSONObject item = items.getJSONObject(j);
                    InoutItemModel itemModel = new InoutItemModel();
                    itemModel.ioi_id = StringUtil.getLongValue(item, "ioi_id", 0L);
                    itemModel.properties_value = StringUtil.getString(item, "properties_value", "");
                    itemModel.name = StringUtil.getString(item, "name", "");
                    itemModel.sku_id = StringUtil.getString(item, "sku_id", "");
                    itemModel.seed_qty = StringUtil.getBigDecimal(item, "seed_qty");
                    itemModel.qty = StringUtil.getBigDecimal(item, "qty");
                    // The company id of each item is taken from its parent inout.
                    itemModel.co_id = StringUtil.getString(obj,"co_id","");
                    inout.items.add(itemModel);
                }
            }
        }

        seedWaveModel.Inouts = inouts;


        // A wave with no inouts cannot be seeded, so an error is shown and the box is cleared.
        if (seedWaveModel.Inouts.isEmpty()) {
            DialogJst.showError(mBaseActivity, "该批次不支持查询播种信息", 3);
            setFocusAndSetText(searchEdit, "");
            return;
        }

        searchSeedInfo();
    }

    /**
     * Builds the menu for the seeding screen: one entry per inout with a one-based index and the
     * bin text from calcSeedBin. An empty array is returned when no wave is loaded.
     */
    protected JSONArray getSkuSeeded() {
        JSONArray menu = new JSONArray();

        if (seedWaveModel == null) return menu;

        if (seedWaveModel.Inouts != null) {
            for (InoutModel item : seedWaveModel.Inouts) {
                int index = calcSeedIndex(item);
                String bin = calcSeedBin(index);
                JSONObject object = new JSONObject();
                object.put("idx", String.valueOf(item.idx + 1));
                object.put("text", bin);
                menu.add(object);
            }
        }
        return menu;
    }

    /**
     * Seat number of an inout. Example: seed_begin 100 and idx 5 give 105; with idx 0 the bin id
     * is used without the offset, so bin_id 7 gives 7.
     */
    protected int calcSeedIndex(InoutModel inout) {
        int begin = seedWaveModel.seed_begin;
        int idx = 0;
        idx = inout.idx;
        if (idx == 0) {
            idx = inout.bin_id;
            begin = 0;
        }

        return begin + idx;
    }

    /**
     * Passes the wave id, the menu and the serialized wave to the seeding screen.
     */
    private void searchSeedInfo() {

        JSONArray menu = getSkuSeeded();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("waveId", String.valueOf(seedWaveModel.wave_id));
        bundle.putString("title", "批次种类");

        if (seedWaveModel != null) {
            bundle.putString("waveObject", getWaveDetail(seedWaveModel));
        }
        bundle.putString("menuJson", menu.toJSONString());
        intent.setClass(ErpSearchActivity.this, ErpLookSkuSeededLastActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }

    /**
     * Serializes the wave for the seeding screen: ids, maps, start seat and every inout with its
     * items. Remark, Pick2SkuSns and item names are not written.
     */
    protected String getWaveDetail(SeedWaveModel item) {
        JSONObject obj = new JSONObject();

        obj.put("wave_id", item.wave_id);
        obj.put("SkuMaps", item.SkuMaps);
        obj.put("seed_begin", item.seed_begin);

        JSONArray inouts = new JSONArray();

        for (InoutModel inout : item.Inouts) {
            JSONObject inoutObj = new JSONObject();
            inoutObj.put("bin_id", inout.bin_id);
            inoutObj.put("idx", inout.idx);
            inoutObj.put("status", inout.status);
            inoutObj.put("io_id", inout.io_id);
            inoutObj.put("lc_id", inout.lc_id);
            inoutObj.put("co_id",inout.co_id);

            JSONArray items = new JSONArray();

            for (InoutItemModel itemModel : inout.items) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("ioi_id", itemModel.ioi_id);
                itemObj.put("properties_value", itemModel.properties_value);
                itemObj.put("sku_id", itemModel.sku_id);
                itemObj.put("seed_qty", itemModel.seed_qty);
                itemObj.put("qty", itemModel.qty);
                items.add(itemObj);
            }

            inoutObj.put("items", items);
            inouts.add(inoutObj);
        }
        obj.put("Inouts", inouts);
        return obj.toJSONString();
    }

    /**
     * Counting is allowed when the count menu exists. Without boxes that alone is enough; with
     * boxes the single-item count entry must appear both in the new menu list and in the count
     * menu's items.
     */
    private boolean hasPanDian() {
        if (mWMSMenus.containsKey("pandian")) {
            if (!WmsConfig.getInstance().getConfig().PackActivated) {
                return true;
            } else {//要支持快销单品盘点
                NavInfo nav = mWMSMenus.get("pandian");
                Map<String, MenuModel> newMenus = getNewMenuList();
                if (nav != null && newMenus.containsKey("kuncundanpinpandian")) {
                    JSONArray jArry = StringUtil.getJSONArray(nav.getJsonObj(), "items", new JSONArray());

                    for (int i = 0; i < jArry.size(); i++) {
                        JSONObject item = jArry.getJSONObject(i);
                        // Entry codes are compared ignoring case.
                        if (StringUtil.equalsIgnoreCase("kuncundanpinpandian", StringUtil.getString(item, "code")))
                            return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Called by the adapter for a zero-stock row. After the user confirms, SKU, bin and box item
     * are sent as one-element lists, and the row is removed from the adapter once the server
     * reports success.
     */
    @Override
    public void onDelete(SkuLocationModel model) {
        DialogJst.sendConfrimMessage(this, "确定删除0库存商品：" + model.skuId, new DialogJst.OnActionListener() {
            @Override
            public void onConfirm() {
                StockDeleteReqBean req = new StockDeleteReqBean();
                req.skuIds.add(model.skuId);
                req.binNames.add(model.bin);
                req.packItemIds.add(model.packItemId);
                // Request id 10018 tags this call on the web API; the reply has no data to read.
                JustRequestUtil.postWebapi(ErpSearchActivity.this, 10018, "/webapi/WmsApi/Stock/delete", req, new DataListener<Object>() {

                    @Override
                    public void onSuccess(int reqId, BaseResponse<Object> resp) {
                        // Success and server errors both appear in the same dialog style; only
                        // success removes the row.
                        if (resp.isSuccess()) {
                            DialogJst.showError(ErpSearchActivity.this, "删除成功", 1);
                            mAdapter.remove(model);
                        } else {
                            DialogJst.showError(ErpSearchActivity.this, resp.msg, 1);
                        }
                    }

                    @Override
                    public void onFailure(int reqId, BaseResponse<Object> resp) {
                        DialogJst.showError(ErpSearchActivity.this, resp.msg, 1);
                    }
                });

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
