/*
 * Runs the handheld put-away screen, which moves scanned goods from a staging stock onto storage
 * bins. Intent extras and the to-bin type choose the variant: receipt, sales return, defective,
 * box replenishment, pick return, initialisation, combined items or a chosen staging warehouse.
 * Input goes through up to four edit fields in order (box, SKU, quantity, bin), and each Enter
 * handler either checks the value and moves focus on or calls save. The presenter resolves codes
 * and submits requests, then calls onSkuLoaded and onOnShelvesLoad back with results that fill the
 * bin table and running totals. reSetPage clears that shared per-item state, while the bin-lock
 * and box-lock switches carry some of it across items.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.LockWhView;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuInfoActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.common.util.WhIdTypeUtil;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.OfflineBinListBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.GetPackQtyReqBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinByWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.GetPackQtyRespBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.OnShelvesRespBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.presenter.ErpOnShelvesPresenter;
import com.tortarel.JustErp.app.wms.erp.onshelves.ui.dialog.ErpStockCapacityEditDialog;
import com.tortarel.JustErp.app.wms.erp.onshelves.ui.dialog.OnShelvesErrorDialog;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.BinInfoDialog;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.model.SkuBinInfoEntity;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.DefaultPackBatchBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.CompanyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jaltador.small.Small;

/**
 * Acts as the presenter's view, so SKU lookups, staging-quantity loads and put-away submissions,
 * online or queued offline, all report back through the overridden callbacks. It is also the
 * single click listener shared by the header buttons and most toolbar views.
 */
public class ErpOnShelvesCommonActivity extends ErpBaseActivity implements View.OnClickListener, ErpOnShelvesPresenter.OfflineOnShelvesView {

    private static final String TAG = "ErpOnShelvesCommonActivity";

    /**
     * Request codes passed to startActivityForResult. onActivityResult re-reads the switches for
     * the settings codes, switches the staging warehouse for REQUEST_CODE_GET_WAREHOUSE, and hands
     * a SKU picked from the offline list straight to the presenter for
     * REQUEST_CODE_OFFLINE_SKU_LIST.
     */
    public static final int REQUEST_CODE_SETTING_OTHER = 1000;
    public static final int REQUEST_CODE_SETTING_IN = 1001;
    public static final int REQUEST_CODE_SETTING_RETURN = 1002;
    public static final int REQUEST_CODE_SETTING_DEFECTIVE = 1003;
    public static final int REQUEST_CODE_GET_WAREHOUSE = 1010;
    public static final int REQUEST_CODE_OFFLINE_SKU_LIST = 1011;

    /**
     * Partner warehouse menu built from the GetWMSPartners reply as objects holding text and
     * warehouseId. It stays null until the first successful load, and once it is non-empty
     * getWarehouseData reuses it instead of requesting again.
     */
    private JSONArray warehouseJson;
    private TextView moveInTxt;
    private EditText qtyEdit, binEdit;
    private ImageView btn_speech;
    private TextView goodsNoTxt;
    private EditText skuEdit;
    private ImageView mCameraBtn;
    private TextView mScanTextTV;
    private TextView mLastScanTextTV;
    private View resetBtn, mZeroBinBtn;
    private View mSalesLayout;
    private TextView mSalesTv;
    private View qtyLayout;
    private TextView titleTxt;
    /**
     * Staging type that selects the page variant, the request fields and the warehouse id. It
     * comes from the default_pack_type extra or the saved staging warehouse, and the warehouse
     * choosers may replace it later, which always forces a page reset.
     */
    protected String mToBinType = "";
    /**
     * Partner id from the co_id extra. "-1" means no partner: every request builder sets
     * PartnerBId only when the value differs from it.
     */
    protected String mCoId = "-1";
    private View onShelevesPositionLayout;
    private TextView txt_on_sheleves_position, tv_batch_info;
    private TextView packQtyTxt;
    private LockWhView mLwvVirtual;

    protected String mChooseWhName = "";
    private ProductViewV2 mProductView, mProductViewDst;
    private View selectSkuBtn;
    private WeightInputView mWeightInputView;
    private LinearLayout mLlOther1, mLlPickStockQty, mLlStockCapacityInfo, mLlSupplierName;
    private TextView mTvWarehouseName;
    private LinearLayout mOrderLockNumLl;
    private TextView mOrderLockNumTv;
    private TextView mTvOther1, mTvPickQtyValue, mTvStockQtyValue, mTvStockCapacity, mTvPickTempQty, mTvSupplierName;
    /**
     * mBinName is the bin the next save targets. mPackId is the scanned box, or the pack id taken
     * from the first batch row in loadData. mPackIdDst is the pack picked from a batch list and is
     * sent as fromPackId when production batches apply.
     */
    private String mBinName = "", mPackId = "", mPackIdDst = "";
    /**
     * Serial codes scanned since the last reset. doSkuScanSuccess rejects a repeat, a failed
     * submission removes its serial so it can be scanned again, and reSetPage swaps in a new empty
     * set.
     */
    private Set<Object> mSkuSNList = new HashSet<Object>();
    /**
     * Bin rows for the current SKU, grouped by warehouse id. The list is final, so every load
     * clears and refills it in place. showBinList renders it, and doSaveSuccess and the offline
     * callback patch the quantities inside it.
     */
    private final List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<>();
    private String mSkuId = "", mSkuSN = "";
    /**
     * SKU and bin of the last successful put-away. checkLastSku uses them to decide whether the
     * next scan of a SKU reuses the same bin.
     */
    private String lastSkuid = "", lastBin = "";
    /**
     * Sent as reqBean.step. It becomes 1 when the server replies with code "1" or when the user
     * accepts a proposed existing batch, and it returns to 0 at the start of every success and in
     * reSetPage.
     */
    private int step = 0;
    private ImageView lockTxt;
    private ImageView mRecordBtn;
    private ImageView mIvLockPack;
    private ImageView mIvSetting;
    private String mOtherBin = "";
    private TextView multipleText;

    private View mPackLayout, mPackStandNumLayout;
    private EditText mPackEdit;
    private TextView mTvPackStandNum;

    private RelativeLayout mLayoutBin;
    private TextView mTvStockName;
    private RelativeLayout mRlWarehouseChoose;
    private BinTableView mBinTableView;

    private RelativeLayout mRlRemark;
    private EditText backup_edit;


    private ProgressDialog mProDialog;    //请求遮罩
    private TextView mTvOnShelvesSum;
    /**
     * Total quantity put away since the last forced reset, shown in mTvOnShelvesSum. Online and
     * offline completions both add to it.
     */
    private BigDecimal skuSum = BigDecimal.ZERO;
    /**
     * mFromPackQty is the staging quantity of the current SKU, from the bin query or the offline
     * pack-quantity load, and checkQty uses it as the upper limit. mBatchPackQty is the staging
     * quantity of the chosen batch, the limit when batches follow the default pack.
     */
    private BigDecimal mFromPackQty = BigDecimal.ZERO, mBatchPackQty = BigDecimal.ZERO;
    private boolean isPackToBin, isLockBin, isBySkuSN, mIsEnableProductionBatch, isChooseSkuCode, isEndDate, isSkuInputSn, isChooseBatch;
    private String mTotalEvent = "on_shelves_in_total";
    private String mRecommendBinInfo = "";
    private TextView mTvInitTip;

    /**
     * Warehouse ids whose bins are queried and submitted. initToBinWhIds fills it from
     * preferences, and because it is final the same list object reaches the presenter and every
     * request.
     */
    private final List<Integer> mToBinWhIds = new ArrayList<>();
    private String pageName = "进仓上架";
    private List<PackSearchModel.PackItemsBean> mSkuList = new ArrayList<>();
    protected boolean isInit = false;
    protected boolean isZu = false;
    protected boolean isWarehouse = false; //是否是暂存仓入口
    private View mSelectWarehouseBtn;
    private TextView mWarehouseTxt;

    /**
     * Tags for the input that triggered a save. The success and failure handlers use them to
     * decide which field to clear and where focus goes next.
     */
    private static final int From_Sku = 1;
    private static final int From_Qty = 2;
    private static final int From_Bin = 3;
    /**
     * Set when a bin is entered by double-clicking the bin table. It is reported in the put-away
     * timing event and cleared on reset and on each newly loaded SKU.
     */
    private boolean isBinTableClick;

    private ErpOnShelvesPresenter mOnShelvesPresenter;
    private OnShelvesErrorDialog mErrorDialog;
    /**
     * Whether the presenter runs in offline put-away mode. It is computed once in initData and
     * also reported through pageExt.
     */
    private boolean isOffline;

    protected View mFastShippingLayout;
    protected TextView mFastShippingOrderTv;

    /**
     * Capacity limit of the current SKU. It is shown on the page and passed as the start value to
     * the capacity edit dialog, and it is 0 when no capacity info was returned.
     */
    private int mCapacityMaxQty;
    /**
     * True when the presenter resolved the current SKU offline. In that case the bin query is
     * skipped, offlineLocationBin feeds the recommendation, and checkQty does not enforce the
     * staging-quantity limit.
     */
    private boolean isSkuOffline;
    private String offlineLocationBin;
    /**
     * Bound bin from the latest bin query or offline lookup. showScanInfo shows it as the fallback
     * recommendation, and one branch of checkBin compares the entered bin against it.
     */
    private String defaultBin;
    private boolean isBindBin;
    private boolean isLockPack;
    private boolean isAcrossStorehouse;
    private String warehouseId;
    private boolean isInputVirtual;
    private String mWhId;

    private IatUtil mIatUtil;


    //region LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. initComponse must bind the views before initData toggles them, and
        // initData must set isInit, isZu and mToBinType before initPage derives the title and
        // event name from them.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_erp_on_shelves_common);
        initComponse();
        initData();
        initPage();
        this.setUpIat();
    }


    /**
     * Also re-run by every reSetPage, so the title, labels and visibility always follow the
     * current mToBinType, for example after a warehouse chooser changes it.
     */
    private void initPage() {
        showSettingConfigIfNeed();
        setFocus(skuEdit);
        // Precedence is init, then combined, then staging-warehouse entry, and only then the
        // to-bin type. An init page stays "初始化上架" whatever its type.
        if(isInit){
            pageName = "初始化上架";
            mTotalEvent = "on_shelves_init_total";
        }else if(isZu){
            pageName = "组合装上架";
            mTotalEvent = "on_shelves_zu_total";
        }else if (isWarehouse) {
            pageName = "暂存位上架";
            mTotalEvent = "on_shelves_warehouse_total";
        }else{
            if ("in".equals(mToBinType)) {
                pageName = "进仓上架";
                mTotalEvent = "on_shelves_in_total";
            } else if ("return".equals(mToBinType)) {
                pageName = "销退上架";
                mTotalEvent = "on_shelves_return_total";
            } else if ("defective".equals(mToBinType)) {
                pageName = "次品上架";
                mTotalEvent = "on_shelves_defective_total";
            }else if("bin.1.add".equals(mToBinType)){
                pageName = "补货上架";
                mTotalEvent = "on_shelves_buhuo_total";
                // Replenishment pages show the box field and move focus to it. This overrides the
                // SKU focus set above, so a box is scanned first.
                mPackLayout.setVisibility(View.VISIBLE);
                setFocus(mPackEdit);
            }else if("pick".equals(mToBinType)){
                pageName = "拣货归还";
                mTotalEvent = "on_shelves_pick_total";
            }else{
                pageName = "普通上架";
                mTotalEvent = "on_shelves_default_total";
            }
        }


        titleTxt.setText(pageName);
        UMengEvent.onShelvesClick(pageName);
        // Cleared on every page init. doSkuScanSuccess sets it again from each scanned SKU's
        // serial flag.
        isBySkuSN = false;
        zhuTxt.setImageResource(isByEach ? R.drawable.icon_scan_zhu : R.drawable.icon_scan_zhu_off);
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);

        //暂存位库存
        String stockName = "";
        // With packs activated the label is always the generic staging one. Otherwise it names the
        // warehouse that matches the to-bin type.
        if (!_WMSSetting.PackActivated) {
            if ("in".equals(mToBinType)) {
                stockName = "进货仓库存";
            } else if ("return".equals(mToBinType)) {
                stockName = "销退仓库存";
            } else if ("default".equals(mToBinType)) {
                stockName = "主仓库存";
            } else if ("defective".equals(mToBinType)) {
                stockName = "次品仓库存";
            } else if ("pick".equals(mToBinType)) {
                stockName = "拣货仓库存";
            }else{
                stockName = "暂存位库存";
            }
        } else {
            stockName = "暂存位库存";
        }
        mTvStockName.setText(stockName);
        if (isNeedShowStock()) {
            mLlPickStockQty.setVisibility(View.VISIBLE);
        } else {
            mLlPickStockQty.setVisibility(View.GONE);
        }
        // The zero-stock bin button needs packs activated, a page that is neither init nor
        // combined, and the on_shelves_show_zero_bin preference, which defaults to false.
        mZeroBinBtn.setVisibility(_WMSSetting.PackActivated && !isInit && !isZu && JustSP.get().getBoolean("on_shelves_show_zero_bin", false) ? View.VISIBLE : View.GONE);
        mLlStockCapacityInfo.setVisibility(isShowStockCapacity() ? View.VISIBLE : View.GONE);
        mTvStockCapacity.setText(getString(R.string.stock_capacity_max, 0));
        mTvPickTempQty.setText(getString(R.string.pick_temp_stock_qty, "0"));
        if ("defective".equals(mToBinType)) {
            mLlSupplierName.setVisibility(View.VISIBLE);
        } else {
            mLlSupplierName.setVisibility(View.GONE);
        }
        mOrderLockNumLl.setVisibility(isInit || isZu ? View.GONE : View.VISIBLE);

        // The init tip appears only on init pages when the server config turns on inventory-count
        // generation for initial put-away.
        mTvInitTip.setVisibility(isInit && WmsConfig.getInstance().getConfig().IsInitShelveGenerateInventoryCount ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String pageName() {
        return pageName;
    }

    /**
     * Adds the offline flag to the base page parameters so that page-level reporting can tell
     * offline sessions apart.
     */
    @Override
    protected Map<String, Object> pageExt() {
        Map<String, Object> params = super.pageExt();
        params.put("isOffline", isOffline);
        return params;
    }


    /**
     * Speech recognition writes its result into the remark field, replacing what was there, and
     * logs an event with the current title. Recognition errors are ignored.
     */
    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String resultString) {
                backup_edit.setText(resultString);
                if (titleTxt != null) {
                    UMengEvent.xunfeiOcr(titleTxt.getText().toString());
                }
            }

            @Override
            public void onError(String code) {

            }
        });
    }

    /**
     * Extras are read only when the intent lacks the key tested here. When it is present, mCoId,
     * mToBinType and the mode flags keep their field defaults.
     */
    private void initData() {
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Only the presence of the zu and isInit keys counts; their values are never read.
                isZu = extras.containsKey("zu");
                if (extras.containsKey("co_id")) {
                    mCoId = extras.getString("co_id", "-1");
                }
                isInit = extras.containsKey("isInit");
                if (extras.containsKey("default_pack_type")) {
                    mToBinType = extras.getString("default_pack_type");
                }
                if (extras.containsKey("text")) {
                    mChooseWhName = extras.getString("text");
                }
                isWarehouse = extras.getBoolean("isWarehouse");
            }
        }
        // Must run before the staging block below, because isAcrossStorehouse is read there.
        initSwitchValue();
        if (isWarehouse) {
            // A staging warehouse chosen earlier is saved as JSON under custom_wh_onshelves. With
            // none saved, or with the cross-warehouse mode on, the page falls back to the generic
            // staging type "default" with warehouse id "1".
            WhInfo whInfo = JSONObject.parseObject(JustSP.get().getString("custom_wh_onshelves"), WhInfo.class);
            if (whInfo == null || isAcrossStorehouse) {
                mToBinType = "default";
                mTvWarehouseName.setText("通用暂存位");
                mWhId = "1";
            } else {
                mToBinType = whInfo.wh_type;
                mWhId = whInfo.wh_id;
                mTvWarehouseName.setText(whInfo.name);
            }
            mRlWarehouseChoose.setVisibility(View.VISIBLE);
        } else {
            // Non-staging entries derive the warehouse id from the to-bin type.
            mWhId = WhIdTypeUtil.typeToWhId(mToBinType);
        }
        isEndDate = mSp.getBoolean("ENDDATE_PRODUCTDATE", false);
        // The bin lock is offered only when bins may hold several SKUs and the lock switch is
        // shown. Otherwise it is forced off, and setLockBinTxt persists false and clears any
        // remembered bin.
        if (_WMSSetting.BinMultipleSku) {
            if (JustSP.get().isBinLockShow()) {
                lockTxt.setVisibility(View.VISIBLE);
                setLockBinTxt(mSp.getString(getLockBinSpKey()).equalsIgnoreCase("true") ? true : false);
            } else {
                lockTxt.setVisibility(View.INVISIBLE);
                setLockBinTxt(false);
            }
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
            setLockBinTxt(false);
        }

        if (isInit) {
            // This is the same top_home_btn view that initComponse set up as the log button.
            // Setting a new listener replaces that one, so on init pages the button opens the
            // camera and its visibility follows the image-recognition setting.
            mCameraBtn = (ImageView) this.findViewById(R.id.top_home_btn);
            mCameraBtn.setVisibility(_WMSSetting.AppImageRecognition ? View.VISIBLE : View.GONE);
            mCameraBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
            mCameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoSearchHelper.getInstance(ErpOnShelvesCommonActivity.this).gotoTakePhoto();
                }
            });
            // A long press opens the similar-SKU list only when an earlier photo left results;
            // otherwise it asks for a photo first.
            mCameraBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    LinkedHashMap<String, SimilarEntity> entities = PhotoSearchHelper.getInstance(ErpOnShelvesCommonActivity.this).getSimilarEntityMap();
                    if (entities == null || entities.isEmpty()) {
                        ToastUtil.getInstance().showToast("无图片数据，请先拍照");
                    } else {
                        PhotoSearchHelper.getInstance(ErpOnShelvesCommonActivity.this).gotoSimilarSkuListActivity();
                    }
                    return true;
                }
            });
        }
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
        selectSkuBtn.setVisibility((isZu || _WMSSetting.IsPDANotAllowSelectSku) ? View.GONE : View.VISIBLE);

        if (isZu) {
            onShelevesPositionLayout.setVisibility(View.VISIBLE);
            txt_on_sheleves_position.setText(mChooseWhName);
        }
        mLayoutBin.setVisibility(isNeedInputBin() ? View.VISIBLE : View.GONE);
        warehouseId = mSp.getString("ucoid");
        initToBinWhIds();
        // Offline put-away needs the server switch on and the local switch_offline_on_shelves_off
        // preference false, and it is never used on combined, init or replenishment pages.
        isOffline = WmsConfig.getInstance().getConfig().IsOpenSkuShelveOffLine && !JustSP.get().getBoolean("switch_offline_on_shelves_off", false) && !isZu && !isInit && !StringUtil.equals(mToBinType, "bin.1.add");
        // Created only after mToBinType, mToBinWhIds and isOffline are final for this launch,
        // since all three are passed in. Later changes reach it through setAcrossStorehouse and
        // updateToBinType.
        mOnShelvesPresenter = new ErpOnShelvesPresenter(this, mToBinType, mToBinWhIds, isOffline);
        mOnShelvesPresenter.setAcrossStorehouse(isAcrossStorehouse);
        mOnShelvesPresenter.onCreate();
        if (isAcrossStorehouse) {
            getWarehouseData();
        }
        initLockPack();
        mLwvVirtual.setType("lock_defective");
    }

    /**
     * The pick-return page keeps its own lock preference key, so its bin lock is remembered apart
     * from the other variants, which share one key.
     */
    private String getLockBinSpKey() {
        return "pick".equals(mToBinType) ? "ErpOnShelvesLockBin_" + mToBinType : "ErpOnShelvesLockBin";
    }

    /**
     * Example: main stat on and other warehouse id 6 gives [1, 6]. Main stat off with the default
     * -99 gives an empty list, because only positive other ids are added.
     */
    private void initToBinWhIds() {
        boolean isMainStat = JustSP.get().getBoolean("key_on_shelves_main_stat", true);
        int otherWhId = JustSP.get().getInt("key_on_shelves_other_whid", -99);
        mToBinWhIds.clear();
        if (isMainStat) {
            mToBinWhIds.add(1);
        }
        if (otherWhId > 0) {
            mToBinWhIds.add(otherWhId);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mRecordBtn) {
            RouterUtil.startActivity(this, "/wms/Log");
        } else if (view == resetBtn) {
            // After confirmation the remembered bin is cleared as well, and then a forced reset
            // also drops the running total, the remark and the scan history.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    resetLockBin();
                    reSetPage(true);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (view == mIvSetting) {
            // The settings screen depends on the variant. Staging-warehouse entry and sales
            // returns share the return settings, with from left empty for the staging entry. Every
            // result code is handled in onActivityResult.
            if (isWarehouse || "return".equals(mToBinType)) {
                RouterUtil.startActivityForResult(this, "/wms/onShelves/return?from=" + (isWarehouse ? "" : "return"), REQUEST_CODE_SETTING_RETURN);
            } else if ("in".equals(mToBinType)) {
                RouterUtil.startActivityForResult(this, "/wms/onShelves/settingin", REQUEST_CODE_SETTING_IN);
            } else if ("defective".equals(mToBinType)) {
                RouterUtil.startActivityForResult(this, "/wms/onShelves/settingDefective", REQUEST_CODE_SETTING_DEFECTIVE);
            } else {
                RouterUtil.startActivityForResult(this, "/wms/onShelves/other?isZu=" + isZu + "&isInit=" + isInit + "&toBinType=" + mToBinType, REQUEST_CODE_SETTING_OTHER);
            }
        } else if (view == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(ErpOnShelvesCommonActivity.this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (view == onShelevesPositionLayout) {
            String path = "";
            // When a SKU may have only one bin, the chooser gets a fixed one-item list of bin
            // put-away, URL-encoded into the query. Otherwise it loads its own choices.
            if (WmsConfig.getInstance().getConfig().SkuOnlyOneBin) {
                List<WhInfo> whInfoList = new ArrayList<>();
                WhInfo whInfo = new WhInfo();
                whInfo.wh_id = "1";
                whInfo.name = "仓位上架";
                whInfo.wh_type = "bin";
                whInfoList.add(whInfo);
                path = "?dataType=2&dataJson=" + Uri.encode(JSON.toJSONString(whInfoList));

            }
            RouterUtil.startActivityForResult(this, "/wms/whidchoose" + path, 101);
        } else if (view == mSelectWarehouseBtn) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("title", "选择仓库");
            bundle.putString("menuJson", warehouseJson != null ? warehouseJson.toJSONString() : "");
            intent.setClass(this, ErpResultListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 304);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (view == mZeroBinBtn) {
            // 加载库存为 0 的仓位
            loadZeroBin();
        } else if (view == mTvStockCapacity) { // 设置库存容量
            // Editing capacity needs a loaded SKU, because modifyStockCapacity posts the current
            // mSkuId.
            if (StringUtil.isEmpty(mSkuId)) {
                return;
            }
            new ErpStockCapacityEditDialog(this, mCapacityMaxQty, new ErpStockCapacityEditDialog.OnNumberConfirmListener() {
                @Override
                public void onNumberConfirm(int number) {
                    modifyStockCapacity(number);
                }
            }).show();
        } else if (view == backBtn) {
            doBackPressed();
        } else if (view == mRlWarehouseChoose) {
            // The timing clock starts only if it is not already running, so choosing a warehouse
            // mid-task does not restart the measurement.
            mTotalCostTime = mTotalCostTime == 0 ? System.currentTimeMillis() : mTotalCostTime;
            RouterUtil.startActivityForResult(this, "/wms/whidchoose" + (isAcrossTheStorehouse() ? "?fromCoId=" + warehouseId : ""), REQUEST_CODE_GET_WAREHOUSE);
        } else if (view == mIvLockPack) {
            // The box-lock toggle is persisted and applied to the hint at once. It decides whether
            // reSetPage keeps the current box between items.
            isLockPack = !isLockPack;
            JustSP.get().putBoolean("key_on_shelves_add_lock_pack", isLockPack);
            initLockPack();
        }
    }

    /**
     * The reply maps partner warehouse ids to names. With more than one entry the menu is built
     * and the select button shown; with one entry, such as only the own warehouse, the button
     * stays hidden.
     */
    private void getWarehouseData() {
        if (CommonUtil.isEmptyList(warehouseJson)) {
            JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "GetWMSPartners", new RequestCallBack() {
                @Override
                public void onSuccess(Object obj, String msg) {
                    JSONObject jsonObject = JSONObject.parseObject(obj.toString());
                    if (jsonObject == null) {
                        DialogJst.showError(mBaseActivity, "ReturnValue为空，数据非法。", 4);
                        return;
                    }
                    mWarehouseTxt.setText("当前：本仓");
                    if (jsonObject.size() > 1) {
                        mSelectWarehouseBtn.setVisibility(View.VISIBLE);
                        warehouseJson = new JSONArray();
                        for (String name : jsonObject.keySet()) {
                            JSONObject json = new JSONObject();
                            json.put("text", jsonObject.getString(name));
                            json.put("warehouseId", name);
                            warehouseJson.add(json);
                        }
                    } else {
                        mSelectWarehouseBtn.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    DialogJst.showError(mBaseActivity, msg, 4);
                }
            });
        } else {
            mSelectWarehouseBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view and attaches the Enter and click handlers. It runs before initData, so the
     * handlers must not rely on the mode flags until an event actually arrives.
     */
    private void initComponse() {
        mRecordBtn = (ImageView) this.findViewById(R.id.top_home_btn);
        mRecordBtn.setImageResource(R.mipmap.icon_log);
        mRecordBtn.setVisibility(CompanyUtil.isPenetrate() ? View.GONE : View.VISIBLE);
        mRecordBtn.setOnClickListener(this);
        multipleText = (TextView) this.findViewById(R.id.tv_multiple);
        // The tag holds the integer pack multiplier and 0 means none. save casts the tag to int,
        // so every path that resets it stores an int.
        multipleText.setTag(0);
        mLastScanTextTV = (TextView) this.findViewById(R.id.last_scan_result_text);
        mScanTextTV = (TextView) this.findViewById(R.id.scan_result_text);

        mSelectWarehouseBtn = this.findViewById(R.id.select_warehouse_btn);
        mWarehouseTxt = (TextView) this.findViewById(R.id.warehouse_txt);
        mTvOnShelvesSum = (TextView) this.findViewById(R.id.tv_on_shelves_sum);
        onShelevesPositionLayout = this.findViewById(R.id.rl_on_sheleves_position);
        qtyLayout = this.findViewById(R.id.on_shelves_num_layout);
        titleTxt = (TextView) this.findViewById(R.id.top_title);

        goodsNoTxt = (TextView) this.findViewById(R.id.on_shelves_no_text);
        moveInTxt = (TextView) this.findViewById(R.id.on_shelves_out_stock_text);
        mBinTableView = this.findViewById(R.id.bin_table_view);
        // A double-click in the bin table fills the bin field only while that field has focus, so
        // a stray tap cannot overwrite another input.
        mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(String bin) {
                if (binEdit.isFocused()) {
                    binEdit.setText(bin);
                    binEdit.setSelection(bin.length());
                    isBinTableClick = true;
                }
            }
        });
        packQtyTxt = (TextView) this.findViewById(R.id.on_shelves_pack_qty_text);
        resetBtn = this.findViewById(R.id.on_shelves_rest);
        lockTxt = (ImageView) this.findViewById(R.id.lock_txt);

        skuEdit = (EditText) this.findViewById(R.id.on_shelves_no_edit);
        qtyEdit = (EditText) this.findViewById(R.id.on_shelves_num_edit);

        binEdit = (EditText) this.findViewById(R.id.on_shelves_in_edit);
        backup_edit = (EditText) this.findViewById(R.id.backup_edit);
        btn_speech = (ImageView) this.findViewById(R.id.btn_speech);

        txt_on_sheleves_position = (TextView) this.findViewById(R.id.txt_on_sheleves_position);
        mProductView = (ProductViewV2) this.findViewById(R.id.product_view);
        mProductViewDst = (ProductViewV2) this.findViewById(R.id.product_view_dst);
        tv_batch_info = this.findViewById(R.id.tv_batch_info);

        mLayoutBin = this.findViewById(R.id.layout_bin);
        mTvStockName = this.findViewById(R.id.tv_stock_name);
        mWeightInputView = findViewById(R.id.weight_input_view);
        mRlRemark = findViewById(R.id.rl_remark);

        mOrderLockNumLl = findViewById(R.id.ll_order_lock_num);
        mOrderLockNumTv = findViewById(R.id.tv_order_lock_num);
        mLlOther1 = findViewById(R.id.ll_other_1);
        mTvOther1 = findViewById(R.id.tv_other_1);
        mLlPickStockQty = findViewById(R.id.ll_pick_stock_qty);
        mTvPickQtyValue = findViewById(R.id.tv_pick_qty_value);
        mTvStockQtyValue = findViewById(R.id.tv_stock_qty_value);
        mSalesLayout = findViewById(R.id.sales_layout);
        mSalesTv = findViewById(R.id.sales_tv);
        mZeroBinBtn = findViewById(R.id.zero_bin_btn);
        mLlStockCapacityInfo = findViewById(R.id.ll_stock_capacity_info);
        mTvStockCapacity = findViewById(R.id.tv_stock_capacity_max);
        mTvPickTempQty = findViewById(R.id.tv_pick_temp_qty);

        mIvSetting = findViewById(R.id.top_right_setting);
        mRlWarehouseChoose = findViewById(R.id.rl_warehouse_choose);
        mTvWarehouseName = findViewById(R.id.tv_warehouse_name);

        mLlSupplierName = findViewById(R.id.ll_supplier_name);
        mTvSupplierName = findViewById(R.id.tv_supplier_name);
        mPackLayout = findViewById(R.id.rl_on_shelves_pack);
        mPackEdit = findViewById(R.id.on_shelves_pack_edit);
        mPackStandNumLayout = findViewById(R.id.xianggui_layout);
        mTvPackStandNum = findViewById(R.id.xianggui_tv);
        mTvInitTip = findViewById(R.id.tv_init_tip);
        mIvLockPack = findViewById(R.id.iv_lock_pack);
        mLwvVirtual = findViewById(R.id.lwv_virtual);

        mFastShippingLayout = findViewById(R.id.fast_shipping_layout);
        mFastShippingOrderTv = findViewById(R.id.tv_car_title);

        addEditChangTextListener(mPackEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(mWeightInputView.getEditor());
        addEditChangNumTextListener(qtyEdit);

        btn_speech.setOnClickListener(this);
        mZeroBinBtn.setOnClickListener(this);
        mTvStockCapacity.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mRlWarehouseChoose.setOnClickListener(this);
        mIvLockPack.setOnClickListener(this);
        initProductView();
        initProductViewDst();
        resetBtn.setOnClickListener(this);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);
        // The weight field appears only when weight-to-quantity conversion is on and the page is
        // not in each mode, in which the quantity is always 1.
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);

        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When switchByeach returns true the quantity row and weight field are hidden,
                // otherwise shown. Either way the remembered bin is dropped and a soft reset
                // starts the item over.
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                        mWeightInputView.setVisibility(View.GONE);
                    }
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)) {
                        mWeightInputView.setVisibility(View.VISIBLE);
                    }
                }
                resetLockBin();
                reSetPage(false);
            }
        });

        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The lock state is persisted per page key. Toggling it also clears the last bin,
                // so the new state starts from an empty bin.
                isLockBin = !isLockBin;
                if (isLockBin) {
                    lockTxt.setImageResource(R.drawable.ic_lock);
                    lockTxt.setSelected(true);
                } else {
                    lockTxt.setImageResource(R.drawable.ic_unlock);
                    lockTxt.setSelected(false);
                }
                mSp.putString(getLockBinSpKey(), String.valueOf(isLockBin));
                resetLockBin();
                reSetPage(false);
            }
        });
        setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                        setFocus(qtyEdit);
                    } else {
                        // The quantity is the entered weight divided by the unit weight, rounded
                        // to one decimal. For example 2.5 with a unit weight of 0.5 gives 5.0. A
                        // weight below one unit, or an unknown unit weight, clears the field
                        // instead.
                        Float weightInput = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());

                        if (mSkuInfo == null || mSkuInfo.Weight <= 0 || weightInput < mSkuInfo.Weight) {
                            mWeightInputView.getEditor().setText("");
                            showToast("请输入正确的商品重量");
                        } else {
                            qtyEdit.setText(StringUtil.FloatSaveOne(weightInput / mSkuInfo.Weight));
                            qtyEdit.setHint(StringUtil.FloatSaveOne(weightInput / mSkuInfo.Weight));
                            setFocus(qtyEdit);
                        }

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    DialogJst.showError(mBaseActivity, e, 4);
                }
                return true;
            }
        }), "numberDecimal");
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Zero, negative or unparsable input is rejected here. Positive values then go
                // through QtyUtil.checkQty and, only if that succeeds, through checkQty, which
                // applies the page's own limits.
                final BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    showToast("请输入正确的数量！");
                    qtyEdit.setText("");
                    return true;
                }
                QtyUtil.checkQty(ErpOnShelvesCommonActivity.this, qty, new QtyUtil.OnQtyCheckListener() {
                    @Override
                    public void onSuccess() {
                        checkQty(qty);
                    }
                    @Override
                    public void onFail() {
                        qtyEdit.setText("");
                    }
                });
                return true;
            }
        }));

        mPackEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    // Each new box scan drops the previous box's items and id before the lookup,
                    // so a failed lookup never leaves the old box active.
                    mSkuList.clear();
                    mPackId = "";

                    // An empty Enter on the box field skips the box and moves straight to SKU
                    // entry.
                    if (StringUtil.isEmpty(mPackEdit.getText().toString().trim())) {
                        mPackEdit.setText("");
                        setFocusAndSetTextNoDelay(skuEdit, "");
                        return true;
                    }

                    String packCode = formatPackId(mPackEdit.getText().toString());
                    List<String> packCodeList = new ArrayList<String>();
                    JSONObject object = new JSONObject();
                    object.put("pack_id", packCode);
                    packCodeList.add(JSONObject.toJSONString(object));

                    CommonRequest.getPackInfo(ErpOnShelvesCommonActivity.this, packCode, new CommonRequest.OnPackLoadListener() {
                        @Override
                        public void onPackLoaded(AjaxInfo ajaxInfo) {
                            try {
                                // When the lookup returns nothing or fails, the text is treated as
                                // a SKU code: it is moved into the SKU field and that field's
                                // Enter handler is fired.
                                if (ajaxInfo == null || StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                                    skuEdit.setText(mPackEdit.getText().toString());
                                    mPackEdit.setText("");
                                    skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                                    return;
                                }

                                if (!ajaxInfo.IsSuccess) {
                                    skuEdit.setText(mPackEdit.getText().toString());
                                    mPackEdit.setText("");
                                    skuEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                                    return;
                                }

                                PackSearchModel packSearchModel = JSON.parseObject(ajaxInfo.SrcReturnValue, PackSearchModel.class);
                                if (packSearchModel == null) {
                                    DialogJst.showError(ErpOnShelvesCommonActivity.this, TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱为空" : ajaxInfo.ErrorMsg, 2);
                                    setFocusAndSetText(mPackEdit, "");
                                    return;
                                }

                                // The box must sit on the replenishment staging type, whatever the
                                // page type, or it is rejected.
                                if (!StringUtil.equalsIgnoreCase(packSearchModel.wh_type, "bin.1.add")) {
                                    DialogJst.showError(mBaseActivity, "箱[" + mPackEdit.getText().toString() + "]不在当前暂存位上。", 3);
                                    setFocusAndSetTextNoDelay(mPackEdit, "");
                                    return;
                                }

                                if (packSearchModel.pack_items != null) {
                                    mSkuList.addAll(packSearchModel.pack_items);
                                }

                                if (mSkuList.isEmpty()) {
                                    DialogJst.showError(ErpOnShelvesCommonActivity.this, TextUtils.isEmpty(ajaxInfo.ErrorMsg) ? "箱为空" : ajaxInfo.ErrorMsg, 2);
                                    setFocusAndSetText(mPackEdit, "");
                                    return;
                                }
                                // The box id is stored only after its item list proved non-empty.
                                // Replenishment pages then load bins for the whole box.
                                mPackId = packSearchModel.pack_id;
                                if ("bin.1.add".equals(mToBinType)) {
                                    loadPackBinList();
                                }
                                setFocusAndSetText(skuEdit, "");
                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 1);
                                setFocusAndSetTextNoDelay(mPackEdit, "");
                            }
                        }
                    });
                }
                return true;
            }
        });

        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    mTotalCostTime = mTotalCostTime == 0 ? System.currentTimeMillis() : mTotalCostTime;
                    String inputSkuId = skuEdit.getText().toString().trim();
                    String skuId = skuEdit.getText().toString().trim();
                    // On init pages with image recognition, the two photograph keywords open the
                    // camera instead of a SKU lookup.
                    if (isInit && (skuId.equalsIgnoreCase("-photograph-") || skuId.equalsIgnoreCase("-photograph2-")) && _WMSSetting.AppImageRecognition) {
                        PhotoSearchHelper.getInstance(ErpOnShelvesCommonActivity.this).gotoTakePhoto();
                        setFocusAndSetText(skuEdit, "");
                        return true;
                    }
                    String calSkuId;
                    // With prefix codes, calSkuId is the SKU part split from the scanned text.
                    // Otherwise the raw code is normalised in place and calSkuId stays empty.
                    if (_WMSSetting.PrefixCode) {
                        calSkuId = Utility.formatSkuIdWithPerfix(skuEdit).get("sku");
                    } else {
                        skuId = Utility.formatSkuId(skuEdit);
                        calSkuId = "";
                    }
                    // On a replenishment page with a locked box, an empty Enter in the SKU field
                    // means moving to the next box, so focus returns to the box field.
                    if ("bin.1.add".equals(mToBinType) && CommonUtil.isNotEmptyList(mSkuList) && StringUtil.isEmpty(skuId) && isLockPack) {
                        setFocusAndSetTextNoDelay(mPackEdit, null);
                        return true;
                    }
                    if (!StringUtil.isEmpty(skuId)) {
                        // Scanning the current box id again starts a whole-box put-away. With a
                        // locked, known bin it saves at once with quantity 0; otherwise it loads
                        // the box's bins and moves on to bin entry.
                        if (!StringUtil.isEmpty(mPackId) && formatPackId(skuId).equals(String.valueOf(mPackId))) {
                            if (_WMSSetting.WmsClosePackToBin) {
                                showToast("整箱上架功能未开启");
                                skuEdit.setText("");
                            } else {
                                isPackToBin = true;
                                if (isLockBin && !StringUtil.isEmpty(mBinName)) {
                                    save(BigDecimal.ZERO, From_Bin);
                                } else {
                                    loadPackBinList();
                                    doSkuIdDone();
                                }
                            }
                            return true;
                        }

                        if (!checkSkuId(skuId)) {
                            return true;
                        }
                        doSkuEnter(inputSkuId, skuId, calSkuId);
                    } else {
                        showToast("商品编码不能为空！");
                        setFocus(skuEdit);
                    }
                }
                return true;
            }
        });

        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    // mBinName is set only after the bin passes the format check. checkBin returns
                    // true when it already saved, rejected or started an asynchronous check; only
                    // a false result leads to the direct save here.
                    String bin = binEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(bin)) {
                        showToast("请扫描仓位");
                        return true;
                    }
                    if (!Utility.isBin(bin)) {
                        showToast("仓位扫描错误");
                        return true;
                    }
                    final BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
                    mBinName = bin;
                    hideInputSoft(binEdit);
                    if (checkBin(qty, From_Bin)) { //校验
                        return true;
                    }
                    save(qty, From_Bin);
                }
                return true;
            }
        });
        mSelectWarehouseBtn.setOnClickListener(this);
        onShelevesPositionLayout.setOnClickListener(this);
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        selectSkuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With a box loaded, the picker lists that box's contents. Init pages use the
                // plain SKU list, and other pages filter it by warehouse id, partner and, across
                // warehouses, the partner warehouse.
                if (StringUtil.isNotEmpty(mPackId)) {
                    Intent intent = new Intent(ErpOnShelvesCommonActivity.this, ErpSkuInfoActivity.class);
                    intent.putExtra("bin", mPackId);
                    startActivityForResult(intent, 104);
                } else if (isInit) {
                    RouterUtil.startActivityForResult(ErpOnShelvesCommonActivity.this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if ("bin.1.add".equals(mToBinType)) {
                        bundle.putString("wh_type", "bin.1.add");
                    }
                    bundle.putString("wh_id", mWhId);
                    bundle.putBoolean("zu", isZu);
                    bundle.putString("co_id", mCoId);
                    if (isAcrossTheStorehouse()) {
                        bundle.putString("wms_co_id", warehouseId);
                    }
                    intent.putExtras(bundle);
                    intent.setClass(ErpOnShelvesCommonActivity.this, ErpSkuListActivity.class);
                    startActivityForResult(intent, 105);
                }
            }
        });
        backup_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                // Only starts the timing clock. Returning false leaves the remark field's normal
                // editor action in place.
                mTotalCostTime = mTotalCostTime == 0 ? System.currentTimeMillis() : mTotalCostTime;
                return false;
            }
        });
    }

    /**
     * Bin query for a whole box on replenishment. It replaces mBinList and the bound bin, then
     * shows the returned SKU id and properties. Failures are ignored, so the old table stays.
     */
    private void loadPackBinList() {
        LoadSkuBinBean loadSkuBinBean = new LoadSkuBinBean();
        loadSkuBinBean.FromWarehouseType = mToBinType;
        loadSkuBinBean.PackId = mPackId;
        loadSkuBinBean.IsPurchaseInAndToBin = false;
        if (!TextUtils.equals(mCoId, "-1")) {
            loadSkuBinBean.PartnerBId = mCoId;
        }
        loadSkuBinBean.ToBinWhIds = mToBinWhIds;
        JustRequestUtil.postWebapi(Small.getContext(), 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", loadSkuBinBean, new DataListener<SkuBinInfoWhIdBean>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {
                if (response.isSuccess() && response.hasData()) {
                    SkuBinInfoWhIdBean result = response.data;
                    defaultBin = result.bin;
                    mBinList.clear();
                    mBinList.addAll(result.sku_bin_items);
                    showBinList(false);

                    JSONObject resObj = new JSONObject();
                    resObj.put("sku_id", result.sku_id);
                    resObj.put("properties_value", result.properties_value);
                    showSkuInfo(resObj);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {

            }
        });

    }

    //产品信息
    private void initProductView() {
        // The main product view appears when a save came back with code "1", asking for batch
        // fields. Once they are filled, onBatchDateLoaded retries the save to the bin in the bin
        // field.
        mProductView.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                toBin();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuId", mSkuId);
                intent.putExtra("coId", mCoId);
                intent.setClass(ErpOnShelvesCommonActivity.this, ErpBatchIdListActivity.class).putExtra("skuInfo", mSkuInfo);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                Bundle bundle = data.getExtras();
                if (bundle != null && !StringUtil.isEmpty(bundle.getString("produced_date"))) {
                    isChooseBatch = true;
                    mPackIdDst = bundle.getString("pack_id");
                    mBatchPackQty = DecimalUtil.toBigDecimal(bundle.getString("qty"));
                    packQtyTxt.setText("(" + bundle.getString("qty") + ")");
                    packQtyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                }
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // Batch id and date are editable only when batches are not taken from the default
                // pack.
                return ProductViewDataBean.build(mSkuInfo)
                        .supportEditConfig(true)
                        .supportBatchIdUnable(!isProducedBatchByDefaultPack())
                        .supportDateUnable(!isProducedBatchByDefaultPack())
                        .supplierSearchCoId(mCoId);
            }
        });
    }

    private void initProductViewDst() {
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                doDstBatchDateLoaded();
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();

                // The batch list gets "1" by default, "3" when the title contains the receipt page
                // word and "2" when it contains the return word. The later check wins if both
                // match.
                String binType = "1";
                if (titleTxt.getText().toString().contains("进仓")) {
                    binType = "3";
                }
                if (titleTxt.getText().toString().contains("销退")) {
                    binType = "2";
                }

                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("coId", mCoId);
                intent.putExtra("isGJ", !isProducedBatchByDefaultPack());
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", binType);
                // The batch list is filtered by staging type only when batches follow the default
                // pack, the SKU uses production batches and the page is not combined.
                boolean needFilterWareHouseType = isProducedBatchByDefaultPack() && mIsEnableProductionBatch && !isZu;
                if (needFilterWareHouseType) {
                    intent.putExtra("wareHouseType", mToBinType);
                }
                intent.setClass(ErpOnShelvesCommonActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                Bundle bundle = data.getExtras();
                if (bundle != null && !StringUtil.isEmpty(bundle.getString("produced_date"))) {
                    isChooseBatch = true;
                    mPackIdDst = bundle.getString("pack_id");
                    mBatchPackQty = DecimalUtil.toBigDecimal(bundle.getString("qty"));
                    packQtyTxt.setText("(" + bundle.getString("qty") + ")");
                    packQtyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                }
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo)
                        .supportEditConfig(true)
                        .supportBatchIdUnable(!isProducedBatchByDefaultPack())
                        .supportDateUnable(!isProducedBatchByDefaultPack())
                        .supplierSearchCoId(mCoId)
                        .needRequestDefaultBatch((StringUtil.isNotEmpty(mToBinType) || StringUtil.isNotEmpty(mPackId)) && isProBatchOrPackBatch(), mPackId, mToBinType);
            }

            @Override
            public void onDefaultPackItemsBatchInfoLoaded(BatchIdListModel model) {
                super.onDefaultPackItemsBatchInfoLoaded(model);
                // Keeps the batch's staging quantity as the limit that checkQty later enforces.
                mBatchPackQty = model.qty;
            }
        });
    }

    private void doDstBatchDateLoaded() {
        // Serial-tracked and each-mode scans always put away one unit, so the quantity is filled
        // and checked at once. Other scans move focus to the next input.
        if (isBySkuSN || isByEach) {
            qtyEdit.setText(String.valueOf(1));
            checkQty(BigDecimal.ONE);
            return;
        }
        doSkuIdDone();
    }


    // region Presenter Controller
    private void getSkuBinInfoJson(final String skuSn, final BigDecimal oqty, final String skuid) {
        LoadSkuBinBean loadSkuBinBean = new LoadSkuBinBean();
        loadSkuBinBean.IsInit = isInit;
        loadSkuBinBean.SkuId = skuid;
        loadSkuBinBean.PackId = mPackId;
        loadSkuBinBean.FromWarehouseType = mToBinType;
        loadSkuBinBean.IsPurchaseInAndToBin = false;
        if (!TextUtils.equals(mCoId, "-1")) {
            loadSkuBinBean.PartnerBId = mCoId;
        }
        loadSkuBinBean.IsShowTotalCount = isNeedShowStock();
        // The serial is attached only when the loaded SKU matches the requested id and is
        // serial-tracked, so stale serials never travel with another SKU.
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuid) && mSkuInfo.isSkuSn()) {
            loadSkuBinBean.SkuSn = skuSn;
        }
        loadSkuBinBean.IsCombine = isZu;
        loadSkuBinBean.ToBinWhIds = mToBinWhIds;
        if (isAcrossTheStorehouse()) {
            loadSkuBinBean.FromCoId = warehouseId;
        }
        JustRequestUtil.postWebapi(this, 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", loadSkuBinBean, new DataListener<SkuBinInfoWhIdBean>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {
                try {
                    // A non-zero code clears the SKU field and the pack multiplier before showing
                    // the server message, so the next scan starts clean.
                    if (response.code != 0) {
                        skuEdit.setText("");
                        multipleText.setText("");
                        multipleText.setTag(0);
                        DialogJst.showError(mBaseActivity, response.msg, 4);
                        return;
                    }
                    SkuBinInfoWhIdBean result = response.data;
                    if (result == null) {
                        if (isInit) {
                            multipleText.setText("");
                            multipleText.setTag(0);
                        }
                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。", 4);
                        return;
                    }
                    if (result.showSalesQtyType != 0) {
                        mSalesTv.setText("(" + DecimalUtil.getShowBigDecimal(result.SalesQty) + ")");
                        mSalesLayout.setVisibility(View.VISIBLE);
                    } else {
                        mSalesTv.setText("()");
                        mSalesLayout.setVisibility(View.GONE);
                    }
                    // The standard box quantity is shown only on replenishment pages and only when
                    // positive.
                    if ("bin.1.add".equals(mToBinType) && result.standardQty > 0) {
                        mPackStandNumLayout.setVisibility(View.VISIBLE);
                        mTvPackStandNum.setText("(" + result.standardQty + ")");
                    } else {
                        mPackStandNumLayout.setVisibility(View.GONE);
                        mTvPackStandNum.setText("(0)");
                    }

                    mFromPackQty = result.fromPackQty;

                    // Replenishment with box stock shows loose and box quantities separately.
                    // Elsewhere a zero staging quantity stops the flow, except on init pages,
                    // which may put away stock that is not staged.
                    if (mToBinType.equals("bin.1.add") && DecimalUtil.greaterThanZero(result.packQty)) {
                        packQtyTxt.setText("(散货:" + DecimalUtil.getShowBigDecimal(result.binQty) + ",箱:" + DecimalUtil.getShowBigDecimal(result.packQty) + ")");
                        packQtyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                    } else {
                        if (DecimalUtil.equalToZero(mFromPackQty) && !isInit) {
                            showToast("商品" + skuid + "暂存位数量为0，无法上架");
                            setFocusAndSetText(skuEdit, null);
                            return;
                        }
                        packQtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(mFromPackQty) + ")");
                        packQtyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    }
                    defaultBin = result.bin;
                    mBinList.clear();
                    mBinList.addAll(result.sku_bin_items);
                    mSkuId = result.sku_id;
                    // Other-bin text, stock totals, capacity and order locks are read only outside
                    // init. Init pages keep their reset values.
                    if (!isInit) {
                        mOtherBin = result.other_bin;
                        mTvPickQtyValue.setText("(" + DecimalUtil.getShowBigDecimal(result.TotalBinCount) + ")");
                        mTvStockQtyValue.setText("(" + DecimalUtil.getShowBigDecimal(result.TotalPackCount) + ")");
                        if (isShowStockCapacity()) {
                            if (result.sku_capacity_info != null) {
                                mCapacityMaxQty = result.sku_capacity_info.max_qty;
                                mTvStockCapacity.setText(getString(R.string.stock_capacity_max, mCapacityMaxQty));
                                mTvPickTempQty.setText(getString(R.string.pick_temp_stock_qty, DecimalUtil.getShowBigDecimal(result.sku_capacity_info.pick_and_Staging_qty)));
                            } else {
                                mTvStockCapacity.setText(getString(R.string.stock_capacity_max, 0));
                                mTvPickTempQty.setText(getString(R.string.pick_temp_stock_qty, "0"));
                            }
                        }
                        mOrderLockNumTv.setText("(" + DecimalUtil.getShowBigDecimal(result.order_lock) + ")");
                    }
                    doSkuBinInfoSuccess(skuSn, oqty, skuid);
                } catch (Exception e) {
                    skuEdit.setText("");
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {
                skuEdit.setText("");
                multipleText.setText("");
                multipleText.setTag(0);
                DialogJst.showError(mBaseActivity, response.msg, 4);
            }

        });
    }

    private void doSkuBinInfoSuccess(String skuSn, BigDecimal oqty, String skuid) {
        // The SKU field is rewritten with the resolved SKU id, replacing the scanned code or
        // serial.
        this.skuEdit.setText(mSkuId);

        BigDecimal qty = oqty;
        // Init pages: with no lock, a repeat of the last SKU reuses its bin and a different SKU
        // clears the bin memory. With the lock on, the bin comes from the bin field.
        // Serial-tracked, each-mode and serial-input SKUs get quantity 1, and serials are
        // recorded.
        if (isInit) {
            if (checkLastSku(mSkuId) && !isLockBin) {
                mBinName = lastBin;
                binEdit.setText(mBinName);
            } else if (checkLastSku(mSkuId) == false && !isLockBin) {
                mBinName = "";
                lastBin = "";
                binEdit.setText(mBinName);
            } else {
                mBinName = binEdit.getText().toString().trim();
            }
            boolean hasSN = mSkuInfo.isSkuSn();
            if (hasSN == false) {
                mSkuSN = "";
            }
            if (hasSN == true || isByEach || isSkuInputSn) {
                qty = BigDecimal.ONE;
                if (hasSN || isSkuInputSn) {
                    mSkuSNList.add(skuid);
                    mSkuSN = skuid;
                }
            }
        } else {
            // Other pages reuse the last bin when checkLastSku allows it; otherwise both the
            // current and the remembered bin are cleared.
            if (checkLastSku(mSkuId)) {
                mBinName = lastBin;
            } else {
                mBinName = "";
                lastBin = "";
            }
            if (isBySkuSN == false) {
                mSkuSN = "";
            }
            // Serial, each-mode and serial-input scans put away one unit, except a box serial,
            // which takes its single pack item's quantity. For example, a box serial holding 12
            // fills 12.
            if (isBySkuSN == true || isByEach || isSkuInputSn) {
                qty = BigDecimal.ONE;

                if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
                    qty = mSkuInfo.getSinglePackItem().qty;
                }
                qtyEdit.setText(qty + "");
                if (isBySkuSN || isSkuInputSn) {
                    mSkuSNList.add(skuSn);
                    mSkuSN = skuSn;
                }
            } else if (mSkuSN != "") {
                mSkuSN = "";
            } else {
                // For a box scan, a quantity is prefilled only when the box holds exactly one of
                // this SKU. With 3 in the box, qty stays as passed and the user types it.
                if (StringUtil.isNotEmpty(mPackId) && !mSkuList.isEmpty()) { //箱扫码
                    for (PackSearchModel.PackItemsBean entity : mSkuList) {
                        if (StringUtil.equalsIgnoreCase(entity.sku_id, mSkuInfo.SkuId)) {
                            if (DecimalUtil.equalTo(entity.qty, 1)) {
                                qty = DecimalUtil.toBigDecimal(entity.qty);
                            }
                            break;
                        }
                    }
                    if (DecimalUtil.equalTo(qty, 1)) {
                        qtyEdit.setText("1");
                    }
                }

            }
        }
        showBinList(false);
        boolean byBin = !mBinName.equals("");
        boolean isAddTrue = DecimalUtil.greaterThanZero(qty);
        // The next step is chosen in this order: manual production batches open the batch view, or
        // for non-batch SKUs look up a pack via loadData. Default-pack batches fetch their default
        // batch. An init page with a bin and a quantity saves at once, a known quantity is
        // checked, and otherwise focus moves on.
        if (isProBatch() && !isAutoBatch()) {
            if (mIsEnableProductionBatch) {
                mProductViewDst.init(true);
            } else {
                String binType = "1";
                if (titleTxt.getText().toString().contains("进仓")) {
                    binType = "3";
                }
                if (titleTxt.getText().toString().contains("销退")) {
                    binType = "2";
                }
                final BigDecimal loadQty = qty;
                loadData(mSkuId, binType, new Runnable() {
                    @Override
                    public void run() {
                        if (isInit && byBin && isAddTrue) {
                            save(loadQty, From_Sku);
                        } else if (isAddTrue) {
                            qtyEdit.setText(DecimalUtil.getShowBigDecimal(loadQty));
                            checkQty(loadQty);
                        } else {
                            doSkuIdDone();
                        }
                    }
                });

            }
        }
        else if (isProducedBatchByDefaultPack() && mIsEnableProductionBatch && !isZu && !isAutoBatch()) {
            CommonRequest.getDefaultPackItemsBatchInfo(ErpOnShelvesCommonActivity.this, mToBinType, ("bin.1.add".equals(mToBinType) && StringUtil.isNotEmpty(mPackId)) ? mPackId : "", mSkuId, new CommonRequest.OnDefaultPackItemsBatchListener() {
                @Override
                public void onBatchLoaded(int errorCode, DefaultPackBatchBean skuBatchInfo) {
                    // A returned default batch fills the batch view and moves on. No batch opens
                    // it for manual entry, and a request error returns to SKU entry.
                    if (errorCode == 0) {
                        if (skuBatchInfo != null) {
                            mBatchPackQty = skuBatchInfo.qty;
                            mProductViewDst.initWithValue(skuBatchInfo.batch_id, skuBatchInfo.created, skuBatchInfo.expiration_date, skuBatchInfo.supplier_id, skuBatchInfo.supplier_name);
                            doDstBatchDateLoaded();
                        } else {
                            mProductViewDst.init(true);
                        }
                    } else {
                        setFocusAndSetText(skuEdit, null);
                    }

                }
            });
        } else if (isInit && byBin && isAddTrue) {
            save(qty, From_Sku);
        } else if (isAddTrue) {
            qtyEdit.setText(DecimalUtil.getShowBigDecimal(qty));
            checkQty(qty);
        } else {
            doSkuIdDone();
        }

    }

    private void fillRecommendBinInfo() {
        // Prefilling needs both the server display switch and the key_fill_recom_bin preference. A
        // recommendation that does not look like a bin clears the field rather than leaving stale
        // text.
        if (WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin && JustSP.get().getBoolean("key_fill_recom_bin", false)) {
            if (!TextUtils.isEmpty(mRecommendBinInfo) && CommonRequest.isBin(mRecommendBinInfo)) {
                binEdit.setText(mRecommendBinInfo);
                binEdit.selectAll();
            } else {
                binEdit.setText("");
            }
        }
    }

    private void showScanInfo(String txtColor) {
        // The recommendation priority is the offline location bin, then the first bin of the first
        // warehouse group, then the bound bin, then a prompt to pick one. The chosen bin is also
        // stored for fillRecommendBinInfo.
        String bin = null;
        if (isSkuOffline) {
            bin = offlineLocationBin;
        } else if (mBinList.size() > 0) {
            if (mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
                bin = mBinList.get(0).SkuBinItemsWhId.get(0).bin;
            }
        }
        if (StringUtil.isNotEmpty(bin)) {
            if (!StringUtil.isEmpty(bin)) {
                goodsNoTxt.setText("所在仓位：" + bin);
                mRecommendBinInfo = bin;
            }
        } else if (!StringUtil.isEmpty(defaultBin)) {
            goodsNoTxt.setText("绑定仓位：" + defaultBin);
            mRecommendBinInfo = defaultBin;
        } else {
            mRecommendBinInfo = "";
            goodsNoTxt.setText("请自行选择仓位");
        }
        goodsNoTxt.setTextColor(Color.parseColor(txtColor));
    }

    private void doSkuIdDone() {
        // Whole-box put-away goes straight to the bin. A plain scan needs a quantity (by weight
        // when that conversion is on). Single-unit scans go to the bin unless one is already
        // remembered, in which case the next SKU is scanned.
        if (isPackToBin) {
            setFocusAndSetText(binEdit, "");
            fillRecommendBinInfo();
        } else if (!isBySkuSN && !isByEach && mSkuSN.equals("")) {
            setFocusAndSetTextNoDelay(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit, "");
        } else {
            if (StringUtil.isEmpty(mBinName)) {
                setFocusAndSetText(binEdit, "");
                fillRecommendBinInfo();
            } else {
                setFocusAndSetText(skuEdit, "");
            }
        }

    }

    private void doQtyDone() {
        // When no bin is needed, each mode scans the next SKU and other modes soft-reset.
        // Otherwise focus moves to the bin with a short delay and the recommendation is filled.
        if (!isNeedInputBin()) {
            if (isByEach) {
                setFocusAndSetText(skuEdit, "");
            } else {
                reSetPage(false);
            }
        } else {
            setFocusAndSetText(binEdit, "", 100);
            fillRecommendBinInfo();
        }
    }

    private void doBinDone() {
        // Single-unit modes keep the bin and the SKU details and only clear the SKU field and
        // batch views for the next unit. Other modes soft-reset but keep the bin list.
        if (isBySkuSN == true || isByEach || isSkuInputSn) {
            mSkuSN = "";
            setFocusAndSetTextNoDelay(skuEdit, "");
            resetProduct();
        } else {
            reSetPage(false, true, false);
        }
    }

    // endregion

    private void showBinList(boolean tag) {
        // Flattens every warehouse group into table rows, adding each group's empty bin as well,
        // and notes whether any row carries frozen stock or a pick bin.
        List<BinItem> binTableList = new ArrayList<>();
        boolean isSkuFreezeQtyWhId = false;
        boolean isSimplifyPack = false;
        if (mBinList.size() > 0) {
            for (int i = 0; i < mBinList.size(); i++) {
                SkuBinInfoWhIdBean.SkuBinItem skuBinItem = mBinList.get(i);
                if (skuBinItem.SkuBinItemsWhId != null) {
                    for (int j = 0; j < skuBinItem.SkuBinItemsWhId.size(); j++) {
                        SkuBinInfoWhIdBean.SkuItem skuItem = skuBinItem.SkuBinItemsWhId.get(j);
                        if (skuItem != null && !StringUtil.isEmpty(skuItem.bin)) {
                            if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(skuItem.freezeQty)) {
                                isSkuFreezeQtyWhId = true;
                            }
                            if (WmsConfig.getInstance().getConfig().WmsSimplifyPack && "Bin".equals(skuItem.binType)) {
                                isSimplifyPack = true;
                            }
                            binTableList.add(getBinItem(skuBinItem.WhId, skuItem));
                        }
                    }
                }
                if (skuBinItem.SkuEmptyBinWhId != null && !StringUtil.isEmpty(skuBinItem.SkuEmptyBinWhId.bin)) {
                    binTableList.add(getBinItem(skuBinItem.WhId, skuBinItem.SkuEmptyBinWhId));
                }
            }
        }
        // The unbound-pick placeholder row is added only on fresh loads (tag false), not on the
        // refresh after a put-away, and only when bound-bin checks are on, the simplified pack
        // layout is on and no pick bin was found.
        if (!tag && WmsConfig.getInstance().getConfig().IsCheckBindBin && WmsConfig.getInstance().getConfig().WmsSimplifyPack && !isSimplifyPack) {
            binTableList.add(new BinItem("", "[拣]仓位未绑定"));
        }
        showTable(binTableList, isSkuFreezeQtyWhId);
        showScanInfo("#2F4F4F");
        moveInTxt.setText("(" + binTableList.size() + ")");
    }

    private BinItem getBinItem(int whid, SkuBinInfoWhIdBean.SkuItem skuItem) {
        // Example: an empty bin A1 in warehouse 3 with quantity 0 gives
        // "[空][进]<strong>A1</strong>(0) ". A bin contained in the other-bin string is marked "[补]"
        // instead; the match is a substring test.
        String othertext = skuItem.isEmptyBin ? "[空]" : "";
        if (!StringUtil.isEmpty(mOtherBin) && mOtherBin.contains(skuItem.bin)) {
            othertext = "[补]";
        }
        String whName = "";
        if (whid == 2) {
            whName = "[销]";
        } else if (whid == 3) {
            whName = "[进]";
        } else if (whid == 4) {
            whName = "[次]";
        } else if (whid == 6) {
            whName = "[自1]";
        } else if (whid == 7) {
            whName = "[自2]";
        } else if (whid == 8) {
            whName = "[自3]";
        }
        String binType = skuItem.binType;
        String simplifyPack = "";
        if (_WMSSetting.WmsSimplifyPack && !StringUtil.isEmpty(binType)) {
            // With the simplified pack layout, Tran and Pack bins get their own marks and any
            // other non-empty type is marked as a pick bin.
            simplifyPack = binType.equals("Tran") ? "[中转]" : binType.equals("Pack") ? "[存]" : "[拣]";
        }
        String productDate = "";
        if (_WMSSetting.EnableProducedBatch) {
            if ((WmsConfig.getInstance().getConfig().EnableProducedBatchByBin && StringUtil.isNotEmpty(skuItem.batchId))) {
                productDate = showBatchInfo(skuItem);
            } else if (_WMSSetting.WmsSimplifyPack && StringUtil.isNotEmpty(binType) && binType.equals("Pack")) {
                productDate = showBatchInfo(skuItem);
            }
        }
        if (StringUtil.isNotEmpty(productDate)) {
            productDate = productDate + " ";
        }

        // The capacity text joins available capacity and the upper limit, and each part appears
        // only when positive.
        String availableCapacityQty = "";
        if (skuItem.availableCapacityQty > 0) {
            availableCapacityQty = "可用库容:" + skuItem.availableCapacityQty + " ";
        }
        if (skuItem.maxCapacityQty > 0) {
            availableCapacityQty += ("上限:" + skuItem.maxCapacityQty + " ");
        }
        String addQtyStr = "";
        if(WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade && skuItem.addQty > 0){
            addQtyStr = "补货:" + skuItem.addQty + " ";
        }
        String stockOutQtyStr = "";
        if(_WMSSetting.IsWavePreReduceStock && DecimalUtil.greaterThanZero(skuItem.stockOutQty)){
            stockOutQtyStr = "<font size=\"3\" color=\"red\">" + "缺:" + DecimalUtil.getShowBigDecimal(skuItem.stockOutQty) + "</font> ";
        }
        String freezeQtyStr = "";
        if(_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(skuItem.freezeQty)){
            freezeQtyStr = "<font size=\"3\" color=\"red\">" + "冻结:" + DecimalUtil.getShowBigDecimal(skuItem.freezeQty) + "</font> ";
        }
        String s = othertext + whName + simplifyPack + "<strong>" + skuItem.bin + "</strong>" + "(" + skuItem.qty + ") " + availableCapacityQty;
        String capacityQtyStr = freezeQtyStr + addQtyStr+ stockOutQtyStr + productDate;
        // Freeze, replenishment, shortage and batch details go on a second line, added only when
        // at least one of them is present.
        if(StringUtil.isNotEmpty(capacityQtyStr)){
            return new BinItem(skuItem.bin, s + "<br/>" + capacityQtyStr);
        }
        return new BinItem(skuItem.bin, s);
    }

    private void showTable(List<BinItem> binTableList, boolean isSkuFreezeQtyWhId) {
        List<BinItem> stockOut = new ArrayList<>();
        List<BinItem> otherOut = new ArrayList<>();
        for (BinItem item : binTableList) { // 缺货的仓位排在前面
            if (item.desc.contains("缺")) {
                stockOut.add(item);
            } else {
                otherOut.add(item);
            }
        }
        // Three columns by default. Two when rows carry batch details, frozen stock or
        // replenishment quantities, since those labels run to two lines.
        int columns = 3;
        if (_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin
                || isSkuFreezeQtyWhId || WmsConfig.getInstance().getConfig().IsEnableWmsAddwaveUpgrade ) {
            columns = 2;
        }
        // Shortage rows are placed first and the rest follow in their original order.
        stockOut.addAll(otherOut);
        mBinTableView.setBinList(stockOut, columns);
    }

    /**
     * The lock counts only while the bin field actually holds a bin.
     */
    private boolean isLockBinEffective() {
        if (binEdit == null) {
            return false;
        }
        return isLockBin && StringUtil.isNotEmpty(binEdit.getText().toString().trim()) ? true : false;
    }

    private void reSetPage(boolean force) {
        reSetPage(force, true);
    }

    private void reSetPage(boolean force, boolean isShowToast) {
        reSetPage(force, isShowToast, true);
    }

    /**
     * force drops everything, including the remembered bin when unlocked, the scan history, the
     * remark and the running total. Soft resets keep the bin. clearSkuInfo false also keeps the
     * bin list and counters, as used after a bin put-away and offline completion.
     */
    private void reSetPage(boolean force, boolean isShowToast, boolean clearSkuInfo) {
        mFastShippingLayout.setVisibility(View.GONE);
        step = 0;
        mFromPackQty = BigDecimal.ZERO;
        mBatchPackQty = BigDecimal.ZERO;
        isPackToBin = false;
        isChooseBatch = false;
        multipleText.setText("");
        multipleText.setTag(0);
        mPackIdDst = "";
        // The box survives a soft reset only while box lock is on and isPackFinish finds items
        // left. force always clears it.
        if (!isLockPack || isPackFinish() || force) {
            mPackId = "";
            mPackEdit.setText("");
        }
        mSkuSNList = new HashSet<>();
        mSkuId = "";
        mSkuSN = "";
        tv_batch_info.setText("");
        tv_batch_info.setVisibility(View.GONE);
        if (force == true) {
            mLastScanTextTV.setText("------");
            mScanTextTV.setText("------");
        }
        if (!isLockBin && force == true) {
            mBinName = "";
        }
        skuEdit.setText("");
        qtyEdit.setText("");
        mWeightInputView.getEditor().setText("");
        qtyEdit.setHint("");
        setFocus(binEdit, false);
        setFocus(qtyEdit, false);
        setFocus(skuEdit, false);
        if (WmsConfig.getInstance().getConfig().PackActivated) {
            goodsNoTxt.setText("------");
            goodsNoTxt.setTextColor(getResources().getColor(R.color.black_text));
        }
        if (clearSkuInfo) {
            if (!isLockBinEffective()) {
                cleanSkuInfo();
            }
            packQtyTxt.setText("(0)");
            mOrderLockNumTv.setText("(0)");
            moveInTxt.setText("(0)");
            mBinList.clear();
            mBinTableView.reset();

        }
        mTvPickQtyValue.setText("(0)");
        mTvStockQtyValue.setText("(0)");
        resetProduct();
        // Re-derives the title, labels and visibility, because the mode fields may have changed
        // since the last scan.
        initPage();
        if (force) {
            backup_edit.setText("");
            skuSum = BigDecimal.ZERO;
            mTvOnShelvesSum.setText("(0)");
            if (isShowToast) {
                ToastUtil.getInstance().showToast("重置成功！");
            }
        }

        selectSkuBtn.setVisibility((isZu || _WMSSetting.IsPDANotAllowSelectSku) ? View.GONE : View.VISIBLE);
        mTvStockCapacity.setText(getString(R.string.stock_capacity_max, 0));
        mTvPickTempQty.setText(getString(R.string.pick_temp_stock_qty, "0"));
        mCapacityMaxQty = 0;
        mTvSupplierName.setText(null);
        mTvOther1.setText(null);
        mTvPackStandNum.setText("(0)");

        isBinTableClick = false;
        // Puts the virtual warehouse spinner back on its first entry, which save treats as no
        // virtual warehouse chosen.
        mLwvVirtual.mSpinnerWhName.setSelection(0);
    }

    private void checkQty(final BigDecimal qty2) {
        // Checks run in order: positive quantity unless init, the input ceiling, then the box or
        // staging limit, then the batch limit.
        if (DecimalUtil.smallerAndEqualZero(qty2) && !isInit) {
            qtyEdit.setText("");
            showToast("上架数量必须大于0");
            return;
        }

        if (DecimalUtil.greaterThan(qty2, DecimalUtil.MaxInputCount)) {
            qtyEdit.setText("");
            showToast(R.string.err_number_out);
            return;
        }
        // With a box loaded, the limit is the box's quantity for this SKU. For example, 5 in the
        // box and 6 entered is rejected. A SKU missing from the box, or with count 0, is not
        // capped here.
        if (StringUtil.isNotEmpty(mPackId) && !mSkuList.isEmpty()) {
            BigDecimal count = BigDecimal.ZERO;
            for (PackSearchModel.PackItemsBean entity : mSkuList) {
                if (StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, entity.sku_id)) {
                    count = entity.qty;
                    break;
                }
            }
            if (!DecimalUtil.equalToZero(count) && DecimalUtil.greaterThan(qty2, count)) {
                DialogJst.showError(ErpOnShelvesCommonActivity.this, "箱内库存数量不足", 3);
                setFocusAndSetTextNoDelay(qtyEdit, "");
                return;
            }

        } else if (!isZu && !isInit && !isSkuOffline && DecimalUtil.greaterThan(qty2, mFromPackQty) && isInputVirtual == false) {
            showToast("上架数量不能大于暂存位数量");
            setFocusAndSetTextNoDelay(qtyEdit, "");
            return;
        }

        if (DecimalUtil.greaterThan(qty2, mBatchPackQty) && isProducedBatchByDefaultPack()
                && mIsEnableProductionBatch && !isZu && !isInit && !isAutoBatch()) {
            setFocusAndSetTextNoDelay(qtyEdit, "");
            showToast("上架数量必须小于商品批次暂存位数量");
            return;
        }
        // When one bin may not hold several batches of a SKU, the remembered bin is dropped, so a
        // bin is scanned again for each batch.
        if (!isAllowMultipleBatchByBin() && isProducedBatchByDefaultPack() && mSkuInfo != null && mSkuInfo.IsEnableProductionBatch) {
            mBinName = "";
            binEdit.setText("");
        }
        // Saves immediately when a bin is known, or when no bin is needed and the title is one of
        // the five standard pages. A known bin first passes checkBin, which saves by itself when
        // it applies.
        if (StringUtil.isNotEmpty(mBinName) || (!isNeedInputBin() && (TextUtils.equals(titleTxt.getText().toString(), "销退上架") || TextUtils.equals(titleTxt.getText().toString(), "普通上架") || TextUtils.equals(titleTxt.getText().toString(), "进仓上架") ||TextUtils.equals(titleTxt.getText().toString(), "次品上架") || TextUtils.equals(titleTxt.getText().toString(), "初始化上架")))) {
            if (isNeedInputBin() && !StringUtil.isEmpty(mBinName)) {
                if (checkBin(qty2, From_Qty)) {
                    return;
                }
            }
            save(qty2, From_Qty);
            return;
        }
        // Otherwise the fast-shipping check runs first and then moves on to bin entry, which it
        // skips if fast-shipping orders exist.
        if (mSkuInfo != null && StringUtil.isNotEmpty(mSkuInfo.SkuId)) {
            loadFastShipping(mSkuInfo.SkuId, qty2, new Runnable() {
                @Override
                public void run() {
                    doQtyDone();
                }
            });
        }
    }

    private void toBin() {
        // Retries a save using whatever is in the bin and quantity fields, typically after batch
        // fields have been filled.
        final String bin = binEdit.getText().toString().trim();
        if (StringUtil.isEmpty(bin)) {
            showToast("请扫描仓位");
            return;
        }
        mBinName = bin;
        BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
        save(qty, From_Bin);
    }

    private boolean isAcrossTheStorehouse() {
        // Counts as cross-warehouse only when the mode is on and the selected partner warehouse
        // differs from the own company id, which is the authorised company when penetrating.
        return isAcrossStorehouse && !TextUtils.equals(CompanyUtil.isPenetrate() ? CompanyUtil.getAuthorizeCoId() : CompanyUtil.getUcoid(), warehouseId);
    }

    private void save(final BigDecimal qty, final int type) {
        final int selectedItemPosition = mLwvVirtual.mSpinnerWhName.getSelectedItemPosition();
        // In virtual-warehouse mode, the first spinner entry means nothing was chosen, so the save
        // is refused.
        if(selectedItemPosition == 0 && isInputVirtual) {
            showToast("请选择虚拟仓");
            return;
        }
        String multiple = multipleText.getText().toString();
        int copyLock = (int) multipleText.getTag();
        // Applies the pack multiplier only when ProducedBatchSkuPack is on and a multiplier is
        // shown. For example, quantity 2 with tag 6 submits 12.
        final BigDecimal finalQty = WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(multiple) && copyLock > 0 ?
                DecimalUtil.multiply(qty, copyLock) : qty;

        if (isPackToBin) {
            mSkuId = mBinName;
        }

        // The batch checks run only while the main product view is visible, which is after the
        // server asked for batch data. The order of messages is batch id, then expiration or end
        // date, then produced date.
        if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(mProductView.getBatchId())) {
            DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
            return;
        }

        if (mProductView.getVisibility() == View.VISIBLE && (JustSP.get().getBoolean("key_expiration_date", false) && StringUtil.isEmpty(mProductView.getExpirationDate()) || (StringUtil.isEmpty(mProductView.getProducedDate()) && isEndDate))) {
            DialogJst.showError(mBaseActivity, "操作提示:有效期至必须填写！", 3);
            return;
        }

        if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(mProductView.getProducedDate())) {
            DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
            return;
        }
        final OnShelvesReqBean reqBean = new OnShelvesReqBean();
        reqBean.defaultPackType = mToBinType;
        reqBean.isInit = isInit;
        reqBean.isCombine = isZu;
        reqBean.bin = _WMSSetting.PackActivated ? mBinName : "";
        // The source pack is the box on batch-enabled replenishment with a box, the batch-list
        // pack for other batch-enabled pages, and otherwise the scanned box.
        if ("bin.1.add".equals(mToBinType) && mIsEnableProductionBatch && (isProBatch() || WmsConfig.getInstance().getConfig().ProducedBatchByDefaultPack) && StringUtil.isNotEmpty(mPackId)) {
            reqBean.fromPackId = mPackId;
        } else if (mIsEnableProductionBatch && (isProBatch() || WmsConfig.getInstance().getConfig().ProducedBatchByDefaultPack)) {
            reqBean.fromPackId = mPackIdDst;
        } else {
            reqBean.fromPackId = mPackId;
        }
        reqBean.skuId = mSkuId;
        reqBean.skuSn = mSkuSN;
        reqBean.qty = finalQty;
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            reqBean.batchId = currentProductView().getBatchId();
            reqBean.producedDate = currentProductView().getProducedDate();
            if (JustSP.get().getBoolean("key_expiration_date", false) || isChooseBatch) {
                reqBean.expirationDate = currentProductView().getExpirationDate();
            }
            reqBean.supplierId = currentProductView().getSupplierId();
            // hasProduce carries the supplier id under the simplified pack layout with batches, or
            // for batch-per-bin SKUs.
            if(_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch || isProBatch() && _WMSSetting.EnableProducedBatchByBin){
                reqBean.hasProduce = currentProductView().getSupplierId();
            }
        }
        // Default-pack batch pages always submit step 1. Others submit the current step, which a
        // server batch prompt may have raised.
        reqBean.step = isProducedBatchByDefaultPack() && mIsEnableProductionBatch && !isZu ? 1 : step;
        reqBean.remark = backup_edit.getText().toString();
        reqBean.isBindSkuBin = isBindBin;
        if (isAcrossTheStorehouse()) {
            reqBean.fromCoId = warehouseId;
            reqBean.IsCheckProducedBatch = false;
        }
        if (!TextUtils.equals(mCoId, "-1")) {
            reqBean.partnerBId = mCoId;
        }
        if (mSkuInfo != null && "packsn".equalsIgnoreCase(mSkuInfo.fromType)) {
            reqBean.packSkuSn = mSkuInfo.srcScanTxt;
        }
        if (isInputVirtual && mLwvVirtual.mLockWhIdList.size() > 0) {
            reqBean.lwhId = mLwvVirtual.mLockWhIdList.get(selectedItemPosition);
        }
        if (isAutoBatch()) {
            reqBean.IsMatchDefaultPackProducedBatch = JustSP.get().getBoolean("on_shelves_auto_batch", false);
        }
        reqBean.isOffline = isSkuOffline;
        // Saves started from the SKU or quantity first pass the fast-shipping check, which cancels
        // the submission when orders exist. Saves started from the bin submit directly.
        if (type == From_Sku || type == From_Qty) {
            loadFastShipping(mSkuId, finalQty, new Runnable() {
                @Override
                public void run() {
                    mOnShelvesPresenter.doOnShelves(type, reqBean);
                }
            });
        } else {
            mOnShelvesPresenter.doOnShelves(type, reqBean);
        }
    }

    private void doSaveSuccess(int type,final  OnShelvesReqBean req, OnShelvesRespBean result) {
        step = 0;
        // Code "1" means the server wants batch fields. The main product view opens and the flow
        // stops until onBatchDateLoaded retries the save.
        if ("1".equals(result.code)) {
            step = 1;
            mProductView.init(true);
            return;
        } else {
            // A returned date means the bin already holds a batch. The user may adopt it, which
            // fills the view and retries with step 1, or decline and pick another bin.
            if (StringUtil.isNotEmpty(result.date)) {
                String shiftTo = (isBatchIdUnable() || isDateUnable()) ? "已有" : "";
                String batchId = result.batchId;
                String producedDate = result.date;
                // Dates are cut at the first space, dropping any time part. A null expiration date
                // stays null.
                String producedDateFilter = producedDate.contains(" ") ? producedDate.substring(0, producedDate.indexOf(" ")) : producedDate;
                String expirationDate = result.expirationDate;
                String expirationDateFilter = expirationDate != null && expirationDate.contains(" ") ? expirationDate.substring(0, expirationDate.indexOf(" ")) : expirationDate;
                int supplierId = result.supplierId;
                String supplierName = result.supplierName;
                if (!StringUtil.isEmpty(batchId) && !isBatchIdUnable()) {
                    shiftTo += "生产批次号：" + batchId + ", ";
                }
                if (!isDateUnable()) {
                    if (!isEndDate) {
                        shiftTo += "生产日期：" + producedDateFilter + ", ";
                    }
                    if (StringUtil.isNotEmpty(expirationDateFilter)) {
                        shiftTo += "有效期至：" + expirationDateFilter + ", ";
                    }
                }
                if (!StringUtil.isEmpty(supplierName) && _WMSSetting.ProducedBatchWarehouseRules == 2) {
                    shiftTo += "供应商名称：" + supplierName + ", ";
                }
                DialogJst.sendConfrimMessage(this, StringUtil.isEmpty(shiftTo) ? "是否采用仓位上已有生产批次?" : shiftTo + "是否采用此生产批次?", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        mProductView.initWithValue(true, result.batchId, producedDateFilter, expirationDateFilter, supplierId, supplierName);
                        step = 1;
                        toBin();
                    }

                    @Override
                    public void onCancel() {
                        fillRecommendBinInfo();
                        setFocus(binEdit);
                    }
                });
                return;
            } else {
                // Without the bin lock, the batch just used is shown beneath the form as a
                // reminder.
                if (!isLockBin) {
                    if (!StringUtil.isEmpty(currentProductView().getBatchId())) {
                        if (!StringUtil.isEmpty(currentProductView().getExpirationDate())) {
                            tv_batch_info.setText(String.format("批次号: %s  生产日期: %s  有效期至: %s  供应商: %s",
                                    currentProductView().getBatchId(), currentProductView().getProducedDate(), currentProductView().getExpirationDate(), currentProductView().getSupplierName()));
                        } else {
                            tv_batch_info.setText(String.format("批次号: %s  生产日期: %s  供应商: %s",
                                    currentProductView().getBatchId(), currentProductView().getProducedDate(), currentProductView().getSupplierName()));
                        }
                        tv_batch_info.setVisibility(View.VISIBLE);
                    } else {
                        tv_batch_info.setText("");
                        tv_batch_info.setVisibility(View.GONE);
                    }
                }
                resetProduct();
                multipleText.setTag(0);
                multipleText.setText("");
            }
        }
        lastSkuid = mSkuId;
        lastBin = mBinName;
        try {
            // Copies the server's new per-bin quantities into mBinList. Bin names match
            // case-insensitively, and rows without a bin are skipped.
            if (!CommonUtil.isEmptyList(result.sku_items)) {
                for (OnShelvesRespBean.Item item : result.sku_items) {
                    String bin = item.bin;
                    if (StringUtil.isEmpty(bin)) {
                        continue;
                    }
                    for (int i = 0; i < mBinList.size(); i++) {
                        SkuBinInfoWhIdBean.SkuBinItem skuBinItem = mBinList.get(i);
                        if (skuBinItem == null) {
                            continue;
                        }
                        if (skuBinItem.SkuBinItemsWhId != null) {
                            for (int j = 0; j < skuBinItem.SkuBinItemsWhId.size(); j++) {
                                SkuBinInfoWhIdBean.SkuItem skuItem = skuBinItem.SkuBinItemsWhId.get(j);
                                if (skuItem != null && bin.equalsIgnoreCase(skuItem.bin)) {
                                    skuItem.qty = item.qty;
                                }
                            }
                        }
                        if (skuBinItem.SkuEmptyBinWhId != null && bin.equalsIgnoreCase(skuBinItem.SkuEmptyBinWhId.bin)) {
                            skuBinItem.SkuEmptyBinWhId.qty = item.qty;
                        }
                    }
                }
            }
            playEnd();
            skuSum = DecimalUtil.add(skuSum, req.qty);
            mTvOnShelvesSum.setText("(" + DecimalUtil.getShowBigDecimal(skuSum) + ")");
            // Shows the staging quantity minus this put-away. mFromPackQty itself is not lowered,
            // so each display subtracts only the latest quantity.
            packQtyTxt.setText("(" + DecimalUtil.subtractToStr(mFromPackQty, req.qty) + ")");
            ToastUtil.getInstance().showToast("商品上架成功！");
            // Focus follows the trigger. A quantity-triggered save with a bin already filled acts
            // like a bin-triggered one.
            if (type == From_Sku) {
                doSkuIdDone();
            } else if (type == From_Qty) {
                if (!StringUtil.isEmpty(binEdit.getText().toString())) {
                    doBinDone();
                } else {
                    doQtyDone();
                }
            } else if (type == From_Bin) {
                doBinDone();
            }
            showBinList(true);
            // Replenishment adds the quantity to the box item's local count. With box lock, the
            // next SKU is scanned until isPackFinish reports the box complete, and then the next
            // box.
            if ("bin.1.add".equals(mToBinType)) {
                for (PackSearchModel.PackItemsBean packItemsBean : mSkuList) {
                    if (StringUtil.equalsIgnoreCase(packItemsBean.sku_id, req.skuId)) {
                        packItemsBean.localQty = DecimalUtil.add(packItemsBean.localQty, req.qty);
                    }
                }
                if (isLockPack) {
                    setFocusAndSetTextNoDelay(isPackFinish() ? mPackEdit : skuEdit, null);
                } else {
                    setFocusAndSetTextNoDelay(mPackEdit, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogJst.showError(mBaseActivity, e, 4);
        }

        // 耗时统计
        if (mTotalCostTime > 0) {
            UMengEvent.onShelvesCostEvent(mTotalEvent, System.currentTimeMillis() - mTotalCostTime, req.isOffline, isBinTableClick, false, isBinTableClick, mBinTableView.containsBin(lastBin));
            mTotalCostTime = 0;
        }
    }

    private void doSaveFail(int type, String errorMsg) {
        DialogJst.showError(mBaseActivity, errorMsg, 3);
        // The pack multiplier is cleared after SKU or quantity failures unless the bin is locked,
        // since the user rescans. Bin failures keep it for another bin.
        if(type != From_Bin){
            if (!isLockBin) {
                multipleText.setTag(0);
                multipleText.setText("");
            }
        }
        if (type == From_Sku) {
            skuEdit.setText("");
            setFocus(skuEdit);
        } else if (type == From_Qty) {
            qtyEdit.setText("");
            setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit);
        } else if (type == From_Bin) {
            // After a bin failure the bin is forgotten. If the batch view is open it reopens for
            // entry; otherwise an unlocked page asks for another bin and a locked page asks for
            // the next SKU.
            mBinName = "";
            if (mProductView.getVisibility() == View.VISIBLE) {
                mProductView.init(true);
            } else {
                if (!isLockBin) {
                    binEdit.setText("");
                    fillRecommendBinInfo();
                    setFocus(binEdit);
                } else {
                    skuEdit.setText("");
                    setFocus(skuEdit);
                }
            }
        }
    }

    /**
     * Persists the state under the page's lock key and always clears the remembered bin, so the
     * new lock state starts without a stale bin.
     */
    private void setLockBinTxt(boolean bool) {
        if (bool) {
            lockTxt.setImageResource(R.drawable.ic_lock);
            lockTxt.setSelected(true);
        } else {
            lockTxt.setImageResource(R.drawable.ic_unlock);
            lockTxt.setSelected(false);
        }
        isLockBin = bool;
        mSp.putString(getLockBinSpKey(), String.valueOf(isLockBin));
        resetLockBin();
    }

    private void resetLockBin() {
        lastSkuid = "";
        lastBin = "";
        binEdit.setText("");
        mBinName = "";
        defaultBin = "";
    }

    /**
     * Examples with last SKU A on bin B1: scanning A again with onshelf_samesku_change_bin off
     * gives true. Scanning C with the bin lock on gives true. Any empty value, or a different SKU
     * without the lock, gives false.
     */
    private boolean checkLastSku(String skuid) {
        if (StringUtil.isEmpty(lastSkuid)) {
            return false;
        }
        if (StringUtil.isEmpty(lastBin)) {
            return false;
        }
        if (StringUtil.isEmpty(skuid)) {
            return false;
        }
        if (skuid.equalsIgnoreCase(lastSkuid) && !JustSP.get().getBoolean("onshelf_samesku_change_bin", false)) {
            return true;
        }
        if (isLockBin) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product views get the result first so their batch-list replies are consumed there.
        // After that, only RESULT_OK is handled.
        if (mProductView.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 101: {
                if (data == null) {
                    return;
                }
                WhInfo whInfo = (WhInfo) data.getSerializableExtra("wh_info");
                // Choosing the warehouse type that is already active changes nothing. A different
                // one changes the type and force-resets the page.
                if (whInfo != null && !StringUtil.equals(whInfo.wh_type, mToBinType)) {
                    txt_on_sheleves_position.setText(whInfo.name);
                    mToBinType = whInfo.wh_type;
                    reSetPage(true);
                }
                break;
            }
            case 104: {
                if (data != null) {
                    String skuid = data.getStringExtra("skuId");
                    if (!StringUtil.isEmpty(skuid)) {
                        // The SKU chosen in a picker is processed like a scan. isChooseSkuCode
                        // keeps analysisSkuInfo from opening the code chooser for it again.
                        skuEdit.setText(skuid);
                        isChooseSkuCode = true;
                        doSkuEnter(skuid, skuid, "");
                    }
                }
                break;
            }
            case 105: {
                if (data != null) {
                    String skuid = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuid)) {
                        skuEdit.setText(skuid);
                        isChooseSkuCode = true;
                        doSkuEnter(skuid, skuid, "");
                    }
                }
                break;
            }
            case 33: {
                if (data != null) {
                    String skuid = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuid)) {
                        skuEdit.setText(skuid);
                        isChooseSkuCode = true;
                        doSkuEnter(skuid, skuid, "");
                    }
                }
                break;
            }
            case 2:
                PhotoSearchHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
                break;
            case 304: {
                if (data != null) {
                    String json = data.getStringExtra("value");
                    if (json != null) {
                        // Switching partner warehouse resets only when the id actually changes. In
                        // the staging entry with the cross-warehouse mode, the page also returns
                        // to generic staging.
                        JSONObject jsonObj = JSONObject.parseObject(json);
                        if (!StringUtil.equalsIgnoreCase(StringUtil.getString(jsonObj, "warehouseId"), warehouseId)) {
                            warehouseId = StringUtil.getString(JSONObject.parseObject(json), "warehouseId");
                            mWarehouseTxt.setText("当前：" + StringUtil.getString(jsonObj, "text"));
                            if (isWarehouse && isAcrossStorehouse) {
                                mToBinType = "default";
                                mTvWarehouseName.setText("通用暂存位");
                                mWhId = "1";
                            }
                            reSetPage(true);
                        }
                    }
                }
                break;
            }
            case REQUEST_CODE_SETTING_OTHER:
            case REQUEST_CODE_SETTING_IN:
            case REQUEST_CODE_SETTING_DEFECTIVE:
                initSwitchValue();
                handleCommonSetting();
                break;
            case REQUEST_CODE_SETTING_RETURN: {
                // Return settings may turn the cross-warehouse mode on or off. Only a change
                // reloads or hides the partner menu and resets quietly.
                boolean isAllowAcrossStorehouse = isAcrossStorehouse;
                initSwitchValue();
                if (isAcrossStorehouse != isAllowAcrossStorehouse) {
                    mOnShelvesPresenter.setAcrossStorehouse(isAcrossStorehouse);
                    if (isAcrossStorehouse) {
                        getWarehouseData();
                    } else {
                        mSelectWarehouseBtn.setVisibility(View.GONE);
                    }
                    reSetPage(true, false);
                }
                handleCommonSetting();
                break;
            }
            case REQUEST_CODE_GET_WAREHOUSE: {
                if (data != null) {
                    WhInfo warehouse = (WhInfo) data.getSerializableExtra("wh_info");
                    // A new staging warehouse is saved for next launch unless the cross-warehouse
                    // mode is on, and the presenter is told before the page resets.
                    if (warehouse != null && !StringUtil.equals(warehouse.wh_type, mToBinType)) {
                        mTvWarehouseName.setText(warehouse.name);
                        mToBinType = warehouse.wh_type;
                        mWhId = warehouse.wh_id;
                        if (isAcrossStorehouse) {
                            getWarehouseData();
                        } else {
                            JustSP.get().putString("custom_wh_onshelves", JSONObject.toJSONString(warehouse));
                            mSelectWarehouseBtn.setVisibility(View.GONE);
                        }
                        mOnShelvesPresenter.updateToBinType(mToBinType);
                        reSetPage(true);
                    }
                }
                break;
            }
            case REQUEST_CODE_OFFLINE_SKU_LIST: {
                if (data != null) {
                    String skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        skuEdit.setText(skuId);
                        // SKUs picked from the offline list go to the presenter with the offline
                        // flag set, bypassing doSkuEnter's scan history.
                        mOnShelvesPresenter.doSkuEnter(skuId, skuId, "", true);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the photo helper, speech recognition and presenter before the base teardown.
        PhotoSearchHelper.getInstance(this).release();
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
        mOnShelvesPresenter.onDestroy();
        super.onDestroy();
    }

    // endregion

    private long mTotalCostTime;
    /**
     * The reply maps serial codes to bins. An empty map continues normally, and an empty return
     * value stops with no message. With forced scanning and control status 3, a serial that
     * already sits on a bin is refused.
     */
    private void loadSkuSnBins(final String skuSn) {
        List<String> skuSns = new ArrayList<>();
        skuSns.add(skuSn);
        CommonRequest.loadSkuSnBins(this, skuSns, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }
                    JSONObject object = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (object == null || object.isEmpty()) {
                        analysisSkuInfo();
                        return;
                    }
                    String wh = StringUtil.getString(object, skuSn);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(wh)) {

                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(wh) ? " 不在仓位上，不允许操作" : " 属于仓位" + wh + "，不允许操作"), 3);
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        analysisSkuInfo();
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    private void doSkuEnter(String input, String skuId, String calSkuId) {
        // Shifts the scan history, moving the current text to the "last" row, before handing off
        // to the presenter.
        mLastScanTextTV.setText(mScanTextTV.getText());
        mScanTextTV.setText(skuId);
        mOnShelvesPresenter.doSkuEnter(input, skuId, calSkuId, false);

    }

    private void analysisSkuInfo() {
        // A scan matching several SKU codes opens the code chooser. Its choice comes back through
        // case 105 with isChooseSkuCode set, which skips this branch.
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            bundle.putString("co_id", mCoId);
            intent.putExtras(bundle);
            intent.setClass(ErpOnShelvesCommonActivity.this, ErpSkuListActivity.class);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetText(skuEdit, "");
        } else {
            //箱扫码的时候，判断下skuid是否在箱里面，再往下走
            if (StringUtil.isNotEmpty(mPackId) && !mSkuList.isEmpty()) {
                // The SKU must appear among the loaded box items; otherwise it is refused and
                // focus returns to the SKU field.
                boolean isExist = false;
                for (PackSearchModel.PackItemsBean entity : mSkuList) {
                    if (StringUtil.equalsIgnoreCase(entity.sku_id, mSkuInfo.SkuId)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    DialogJst.showError(this, "商品[" + mSkuInfo.SkuId + "]不在箱内", 2);
                    setFocusAndSetTextNoDelay(skuEdit, "");
                    return;
                }
            }
            showSkuInfo(mSkuInfo);
            mTvSupplierName.setText(StringUtil.isEmpty(mSkuInfo.SupplierName) ? null : "(" + mSkuInfo.SupplierName + ")");
            isChooseSkuCode = false;
            // The SKU's batch flag counts only when the company enables production batches;
            // otherwise the previous value stays.
            if (_WMSSetting.EnableProducedBatch) {
                mIsEnableProductionBatch = mSkuInfo.IsEnableProductionBatch;
            }
            // A disabled SKU (EnableString "-1") plays a warning and continues only after
            // confirmation.
            if ("-1".equals(mSkuInfo.EnableString)) {
                WaveSound.getInstance().playSkuForbidNoMax(mBaseContext);
                final SkuInfo skuInfo = mSkuInfo;
                DialogJst.sendConfrimMessage(mBaseActivity, "商品禁用,是否继续操作？", new DialogJst.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        doSkuScanSuccess(skuInfo);
                    }

                    @Override
                    public void onCancel() {
                        skuEdit.setText("");
                    }
                });
            } else {
                doSkuScanSuccess(mSkuInfo);
            }
        }
    }

    private void doSkuScanSuccess(SkuInfo skuInfo) {
        // End-date mode needs a shelf life to compute dates, so a batch-enabled SKU without one is
        // refused unless batches are matched automatically.
        if (isEndDate && _WMSSetting.EnableProducedBatch && skuInfo.IsEnableProductionBatch && skuInfo.ShelfLife == 0 && !isAutoBatch()) {
            DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
            setFocusAndSetText(skuEdit, "");
            return;
        }

        // Weight conversion needs a unit weight, except for serial or each-mode scans, which
        // always use 1.
        if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !skuInfo.isSkuSn() && !isByEach && skuInfo.Weight == 0) {
            DialogJst.showError(mBaseActivity, "商品编码：" + skuInfo.SkuId + "，无重量，请在商品资料中维护商品净重", 3);
            setFocusAndSetTextNoDelay(skuEdit, "");
            return;
        }
        // Re-derived from each scanned SKU's type, so the combined flag follows the item rather
        // than the page entry.
        isZu = "combine".equalsIgnoreCase(skuInfo.sku_type);
        isSkuInputSn = skuInfo.isSn;
        if (isZu && !"combine".equalsIgnoreCase(skuInfo.sku_type)) {//进入组合装流程，但商品非组合装商品
            DialogJst.showError(mBaseActivity, skuInfo.SkuId + "非组合装商品", 2);
            skuEdit.setText("");
        } else {
            isBySkuSN = skuInfo.isSkuSn();
            // Pack-multiplier SKUs show "X n" and keep n in the tag for save.
            if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
                multipleText.setText("X " + skuInfo.SubPackQty);
                multipleText.setTag(skuInfo.SubPackQty);
                skuInfo.ScanSkuId = skuInfo.SkuId;
                skuEdit.setText(skuInfo.ScanSkuId);
            }
            mTvOther1.setText(StringUtil.isEmpty(skuInfo.other_1) ? null : "(" + skuInfo.other_1 + ")");
            String skuid = skuInfo.ScanSkuId;
            BigDecimal qty = BigDecimal.ZERO;

            // skuScanInfoParse may split the scanned text into a SKU id and a quantity. When it
            // returns null, the scan id and zero quantity are used.
            JSONObject object = CommonRequest.skuScanInfoParse(skuInfo.ScanSkuId);
            if (object != null) {
                skuid = object.getString("SkuId");
                qty = object.getBigDecimal("Qty");
            }
            if (mSkuSNList.contains(skuid)) { // 唯一码
                if (_WMSSetting.GetSeriesNumberSku) {
                    showToast("唯一码(序列号)已扫描");
                } else {
                    showToast("唯一码已扫描");
                }
                skuEdit.setText("");
                return;
            }
            if (skuInfo.isFromPackSn() && skuInfo.getSinglePackItem() != null) {
                qty = skuInfo.getSinglePackItem().qty;
                qtyEdit.setText(String.valueOf(qty));
                mSkuSNList.add(skuInfo.ScanSkuId);
            }
            // Offline-resolved SKUs skip the server bin query and continue with the locally loaded
            // bins.
            if (isSkuOffline) {
                mSkuId = skuInfo.SkuId;
                doSkuBinInfoSuccess(skuid, qty, skuInfo.SkuId);
            }else{
                getSkuBinInfoJson(skuid, qty, skuInfo.SkuId);
            }

        }
    }

    /**
     * Takes the pack id from the first batch row, if any, and then continues. Parse errors and
     * request failures stop without running next.
     */
    private void loadData(String skuId, String binType, final Runnable next) {
        List<Object> ps = new ArrayList<>();
        ps.add(skuId);
        ps.add(binType);
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx?isByProducedDate=true&&isAllowReturnValue=true", "GetSkuBin", ps, new RequestCallBack<List<BatchIdListModel>>() {
            @Override
            public void onSuccess(List<BatchIdListModel> batchList, String msg) {
                try {
                    if (batchList.size() > 0) {
                        BatchIdListModel model = batchList.get(0);
                        mPackId = model.pack_id;
                    }
                } catch (Exception e) {
                    DialogJst.showError(mBaseActivity, e, 3);
                    return;
                }
                next.run();
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    private void resetProduct() {
        // Only visible batch views are reset, so the hidden ones keep their state.
        if (mProductView.getVisibility() == View.VISIBLE) {
            mProductView.init(false);
        }
        if (mProductViewDst.getVisibility() == View.VISIBLE) {
            mProductViewDst.init(false);
        }
    }

    private void showSettingConfigIfNeed() {
        mRlRemark.setVisibility(JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true) ? View.VISIBLE : View.GONE);
        mLlOther1.setVisibility(JustSP.get().getBoolean("show_product_other_1", false) ? View.VISIBLE : View.GONE);
        mLlPickStockQty.setVisibility(isNeedShowStock() ? View.VISIBLE : View.GONE);
        mLwvVirtual.setVisibility(isInputVirtual ? View.VISIBLE:View.GONE);
    }

    private void initSwitchValue() {
        // Cross-warehouse put-away applies only to staging or return pages, only when production
        // batches are off, and only with the preference set.
        isAcrossStorehouse = (isWarehouse || "return".equals(mToBinType)) && !WmsConfig.getInstance().getConfig().EnableProducedBatch && JustSP.get().getBoolean(SpConstant.KEY_SHOW_ON_SHELVES_WAREHOUSE, false);
        isBindBin = !isInit && !isZu && WmsConfig.getInstance().getConfig().PackActivated && WmsConfig.getInstance().getConfig().IsOnlyShowBindBin &&
                JustSP.get().getBoolean("on_shelves_input_bind_bin", false) && mWMSMenus.containsKey("chushihua-cwspbd");
        isLockPack = JustSP.get().getBoolean("key_on_shelves_add_lock_pack");
        // Virtual warehouse entry applies only to defective pages opened outside the staging
        // entry, and only with both the server switch and the preference on.
        isInputVirtual = WmsConfig.getInstance().getConfig().IsLockDefectiveCreatedChildLwh && !isWarehouse
                && "defective".equals(mToBinType) && JustSP.get().getBoolean("on_shelves_defective_input_virtual");
    }

    private void initLockPack() {
        // Box lock applies only to replenishment pages.
        if (!"bin.1.add".equals(mToBinType)) {
            return;
        }
        mIvLockPack.setSelected(isLockPack);
        skuEdit.setHint(isLockPack ? "回车继续下一箱" : null);
    }

    private void handleCommonSetting() {
        showSettingConfigIfNeed();
        // With no SKU loaded, or the SKU field in focus, the warehouse list is simply re-read.
        // Otherwise the bins are reloaded, but only when the list's JSON changed.
        if (StringUtil.isEmpty(skuEdit.getText().toString()) || skuEdit.isFocused()) {
            initToBinWhIds();
        } else {
            String whJson = JSON.toJSON(mToBinWhIds).toString();
            initToBinWhIds();
            if (!whJson.equals(JSON.toJSON(mToBinWhIds).toString())) {
                LoadSkuBinByWhIdBean param = new LoadSkuBinByWhIdBean();
                if (!TextUtils.equals(mCoId, "-1")) {
                    param.PartnerBId = mCoId;
                }
                List<String> skuIds = new ArrayList<>();
                skuIds.add(mSkuId);
                param.SkuIds = skuIds;
                param.IsCombine = isZu;
                param.ToBinWhIds = mToBinWhIds;
                JustRequestUtil.postWebapiList(ErpOnShelvesCommonActivity.this, 10006, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfosByWhId", param, new DataListListener<SkuBinInfoWhIdBean.SkuBinItem>() {
                    @Override
                    public void onSuccess(int eventId, BaseListResponse<SkuBinInfoWhIdBean.SkuBinItem> response) {
                        if (response.code == 0 && response.data != null) {
                            mBinList.clear();
                            mBinList.addAll(response.data);
                            showBinList(false);
                        } else {
                            DialogJst.showError(ErpOnShelvesCommonActivity.this, response.msg, 1);
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseListResponse<SkuBinInfoWhIdBean.SkuBinItem> response) {
                        DialogJst.showError(ErpOnShelvesCommonActivity.this, response.msg, 1);
                    }
                });
            }
        }
        mOnShelvesPresenter.updateStagingSkuInfo(1);
    }

    //region back pressed
    public void doBackPressed() {
        // Leaving is blocked while the presenter still has put-aways to submit; a dialog shows how
        // many.
        if (!mOnShelvesPresenter.canBack()) {
            showRequestLoading(mOnShelvesPresenter.getDataCount() +"条上架数据正在提交中，请等待");
            return;
        }
        finish();
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    //endregion back pressed

    //region API CallBack

    @Override
    public void showError(Object msg, int type) {
        DialogJst.showError(this, msg, type);
    }

    @Override
    public ErpBaseActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getPageName() {
        return pageName();
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

    @Override
    public void onSkuLoaded(boolean isOffline, SkuInfo skuInfo, OfflineBinListBean binListBean, String msg) {
        // A null SKU shows the presenter's message or a generic error. Offline results also bring
        // bins, and the recommended bin becomes the bound bin or the location bin according to
        // isBindBin.
        isBinTableClick = false;
        mSkuInfo = skuInfo;
        if (mSkuInfo == null) {
            DialogJst.showError(mBaseActivity, StringUtil.isEmpty(msg) ? getString(R.string.error_msg) : msg, 3);
            setFocusAndSetText(skuEdit, "");
        }else{
            this.isSkuOffline = isOffline;
            if(isOffline){
                mOnShelvesPresenter.loadPackQty(new GetPackQtyReqBean(mToBinType, mSkuInfo.SkuId, isNeedShowStock(), isShowStockCapacity()));
                mBinList.clear();
                mBinList.addAll(binListBean.binList);
                if(binListBean.isBindBin){
                    defaultBin = binListBean.recommendBin;
                }else{
                    offlineLocationBin = binListBean.recommendBin;
                }
            }
            // A box serial resolves to its SKU id, shown in the field for later requests.
            if(mSkuInfo.isFromPackSn()){
                //箱唯一码直接跟商品编码去请求
                skuEdit.setText(mSkuInfo.SkuId);
            }
            // Rules that force serial scanning reject plain codes here. With forced box serial
            // control, the serial's bin is checked before going on.
            if(SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)){
                DialogJst.showError(mBaseActivity, "开启仓内操作强制扫描唯一码，请扫描唯一码/序列号", 3);
                setFocusAndSetText(skuEdit, "");
            }else{
                if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                    loadSkuSnBins(mSkuInfo.srcScanTxt);
                } else {
                    analysisSkuInfo();
                }
            }
        }
    }

    @Override
    public void onPackQtyLoaded(String skuId, GetPackQtyRespBean data) {
        // Results for a SKU other than the current one are ignored, so a late reply cannot
        // overwrite newer data.
        if(mSkuInfo != null && StringUtil.equalsIgnoreCase(skuId,mSkuInfo.SkuId)){
            mFromPackQty = data.totalDefaultPackCount;
            packQtyTxt.setText("(" + DecimalUtil.getShowBigDecimal(data.totalDefaultPackCount) + ")");
            packQtyTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            mTvPickQtyValue.setText("(" + DecimalUtil.getShowBigDecimal(data.totalBinCount) + ")");
            mTvStockQtyValue.setText("(" + DecimalUtil.getShowBigDecimal(data.totalPackCount) + ")");
            if (data.skuCapacityInfo != null) {
                mCapacityMaxQty = data.skuCapacityInfo.maxQty;
                mTvStockCapacity.setText(getString(R.string.stock_capacity_max, mCapacityMaxQty));
                mTvPickTempQty.setText(getString(R.string.pick_temp_stock_qty, DecimalUtil.getShowBigDecimal(data.skuCapacityInfo.pickAndStagingQty)));
            }else{
                mCapacityMaxQty = 0;
                mTvStockCapacity.setText(getString(R.string.stock_capacity_max, 0));
                mTvPickTempQty.setText(getString(R.string.pick_temp_stock_qty, "0"));

            }
            mOrderLockNumTv.setText("(" + DecimalUtil.getShowBigDecimal(data.orderLock) + ")");
            if (data.showSalesQtyType != 0) {
                mSalesTv.setText("(" + DecimalUtil.getShowBigDecimal(data.SalesQty) + ")");
                mSalesLayout.setVisibility(View.VISIBLE);
            } else {
                mSalesTv.setText("()");
                mSalesLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onOnShelvesLoad(int errorCode, int from, OnShelvesReqBean request, BaseResponse<OnShelvesRespBean> response) {
        // Offline submissions complete locally. The bin memory, total, staging display and table
        // are updated, with the quantity added to the matching bin and an empty bin row set to it,
        // and the page soft-resets but keeps the bins.
        if(request.isOffline){
            lastSkuid = mSkuId;
            lastBin = mBinName;
            skuSum = DecimalUtil.add(request.qty, skuSum);
            mTvOnShelvesSum.setText("(" + DecimalUtil.getShowBigDecimal(skuSum) + ")");
            packQtyTxt.setText("(" + DecimalUtil.subtractToStr(mFromPackQty, request.qty) + ")");
            for (int i = 0; i < mBinList.size(); i++) {
                SkuBinInfoWhIdBean.SkuBinItem item = mBinList.get(i);
                if (item != null) {
                    if (item.SkuBinItemsWhId != null) {
                        for (int j = 0; j < item.SkuBinItemsWhId.size(); j++) {
                            SkuBinInfoWhIdBean.SkuItem skuItem = item.SkuBinItemsWhId.get(j);
                            if (skuItem != null && lastBin.equalsIgnoreCase(skuItem.bin)) {
                                skuItem.qty = DecimalUtil.add(skuItem.qty, request.qty);
                            }
                        }
                    }
                    if (item.SkuEmptyBinWhId != null && lastBin.equalsIgnoreCase(item.SkuEmptyBinWhId.bin)) {
                        item.SkuEmptyBinWhId.qty = request.qty;
                    }
                }
            }
            showBinList(true);
            playEnd();
            reSetPage(false,false, false);
        }else{
            if (errorCode == 0) {
                doSaveSuccess(from, request, response.data);
            } else {
                // A failed submission frees its serial so it can be scanned again.
                mSkuSNList.remove(request.skuSn);
                doSaveFail(from, response.msg);
            }
        }
    }

    @Override
    public void onStagingLoaded(int errorCode) {
    }

    @Override
    public void onOfflineRealOnShelvesLoad(int ret, OnShelvesReqBean request) {
        // Reports background offline submissions. The waiting dialog closes once nothing is
        // pending, otherwise its count is refreshed, and any failure is added to the error dialog.
        if (mProDialog != null && mProDialog.isShowing()) {
            if (mOnShelvesPresenter.canBack()) {
                mProDialog.dismiss();
            } else {
                showRequestLoading(mOnShelvesPresenter.getDataCount() + "条上架数据正在提交中，请等待");
            }
        }
        if (ret != 0) {
            showOnShelvesErrorDialog(request);
        }
    }

    public void showRequestLoading(String errorOrLoadingMsg) {
        // One dialog is reused. Background submit closes the page without waiting, and
        // continue-wait only hides the dialog.
        if (isFinishing()) {
            return;
        }
        if (null == mProDialog) {
            mProDialog = new ProgressDialog(this);
        }
        mProDialog.setTitle("正在上架提交，请耐心等待，并保持网络畅通");
        mProDialog.setCanceledOnTouchOutside(false);
        mProDialog.setCancelable(false);
        mProDialog.setMessage(errorOrLoadingMsg);
        mProDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.background_submit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        });
        mProDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.continue_wait), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProDialog.dismiss();
            }
        });
        mProDialog.show();
    }

    private void showOnShelvesErrorDialog(OnShelvesReqBean saveRequest) {
        if (null == mErrorDialog) {
            mErrorDialog = new OnShelvesErrorDialog(this);
        }
        // Failures arriving while the dialog is open are appended to it. A new dialog plays an
        // alert.
        if (mErrorDialog.isShowing()) {
            mErrorDialog.appendData(saveRequest);
        } else {
            mErrorDialog.setDate(saveRequest);
            mErrorDialog.show();
            playAir();
        }
    }

    /**
     * Returns true when it handled the bin: it saved, refused, or started an asynchronous check
     * that saves on success. False means no bin check applies and the caller saves.
     */
    private boolean checkBin(BigDecimal qty, int from) {
        // With packs activated and a SKU that needs checking, the bin must match the first bin of
        // the first warehouse group, when one exists.
        if (_WMSSetting.PackActivated && SkuUtil.isNeedCheckBin(mSkuInfo)) {
            String defaultBin = "";
            if (!CommonUtil.isEmptyList(mBinList) && !CommonUtil.isEmptyList(mBinList.get(0).SkuBinItemsWhId)) {
                defaultBin = mBinList.get(0).SkuBinItemsWhId.get(0).bin;
            }
            if (StringUtil.isNotEmpty(defaultBin) && !StringUtil.equalsIgnoreCase(mBinName, defaultBin)) {
                showToast("当前仓位与绑定仓位不一致，不允许操作！");
                setFocusAndSetText(binEdit, "");
                return true;
            }
            save(qty, from);
            return true;
        } else if (!_WMSSetting.PackActivated && WmsConfig.getInstance().getConfig().IsCheckBindBin) {
            if (!StringUtil.isEmpty(defaultBin)) {
                if (!mBinName.equalsIgnoreCase(defaultBin)) {
                    showToast("当前仓位与绑定仓位不一致，不允许操作！");
                    setFocusAndSetText(binEdit, "");
                    return true;
                } else {
                    save(qty, from);
                }
            } else {
                List<Object> ps = new ArrayList<Object>();
                ps.add(mBinName);
                JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "CheckBin", ps, new RequestCallBack<BinInfoModel>() {
                    @Override
                    public void onSuccess(BinInfoModel result, String msg) {
                        save(qty, from);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        DialogJst.showError(mBaseActivity, errorMsg, 4);
                        setFocusAndSetText(binEdit, "");
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A bin is required whenever packs are activated or bound-bin checks are on.
     */
    private boolean isNeedInputBin() {
        return _WMSSetting.PackActivated || WmsConfig.getInstance().getConfig().IsCheckBindBin;
    }

    private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem skuItem) {
        // Gives a line break, the batch id when shown, the date text from getEndDate, and the
        // supplier on its own line.
        String batchStr = "<br/>";
        if (!isBatchIdUnable() && !StringUtil.isEmpty(skuItem.batchId))
            batchStr += skuItem.batchId + " , ";
        String productDate1 = getEndDate(mSkuId, !StringUtil.isEmpty(skuItem.created) && !isDateUnable() ? skuItem.created : "");
        batchStr += productDate1;
        String supplierName1 = !StringUtil.isEmpty(skuItem.supplierName) ? "<br/>" + skuItem.supplierName : "";
        batchStr += supplierName1;
        return batchStr;
    }


    /**
     * True when every box item's local count has reached its quantity, and also for an empty list,
     * so with no box loaded reSetPage always clears it.
     */
    private boolean isPackFinish() {
        for (PackSearchModel.PackItemsBean entity : mSkuList) {
            if (DecimalUtil.smallerThan(entity.localQty, entity.qty)) {
                return false;
            }
        }
        return true;
    }

    private boolean isAutoBatch() {
        // Automatic batch matching needs default-pack batches, the server and preference switches,
        // and the replenishment type.
        return isProducedBatchByDefaultPack() && WmsConfig.getInstance().getConfig().ShelveMatchDefaultPackPB && JustSP.get().getBoolean("on_shelves_auto_batch", false) && StringUtil.equalsIgnoreCase(mToBinType, "bin.1.add");
    }

    private ProductViewV2 currentProductView() {
        // The main view is used when it was opened for a server batch prompt, otherwise the
        // destination view.
        return mProductView.getVisibility() == View.VISIBLE ? mProductView : mProductViewDst;
    }

    private void loadFastShipping(String skuId, BigDecimal qty, Runnable finallyBlock) {
        // Runs only on return pages with both the fast-shipping config and preference on. A
        // non-zero order count shows the banner, speaks and clears the SKU without running
        // finallyBlock, which stops the put-away. Zero, an error or a failed request continue.
        boolean fastShippingReturn = JustSP.get().getFastShippingConfig().isPDAReturnUp && JustSP.get().getBoolean("Fast_Shipping_return", true) && "return".equals(mToBinType);
        if (fastShippingReturn) {
            JSONObject object = new JSONObject();
            object.put("skuId", skuId);
            object.put("qty", qty);
            object.put("type", 1);
            object.put("platform", 0);
            JustRequestUtil.postWebapi(ErpOnShelvesCommonActivity.this, "/webapi/WmsApi/CheckOut/GetFastDeliveryOrderCount", object, new DataListener<String>() {
                @Override
                public void onSuccess(int eventId, BaseResponse<String> response) {
                    if (response.isSuccess() && !StringUtil.equals(response.data, "0")) {
                        mFastShippingOrderTv.setText("可极速发货，订单数：" + response.data);
                        mFastShippingLayout.setVisibility(View.VISIBLE);
                        speak("极速发");
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        mFastShippingLayout.setVisibility(View.GONE);
                        mFastShippingOrderTv.setText("");
                        if (finallyBlock != null) {
                            finallyBlock.run();
                        }
                    }
                }

                @Override
                public void onFailure(int eventId, BaseResponse<String> response) {
                    mFastShippingLayout.setVisibility(View.GONE);
                    mFastShippingOrderTv.setText("");
                    if (finallyBlock != null) {
                        finallyBlock.run();
                    }
                }
            });
        } else {
            mFastShippingLayout.setVisibility(View.GONE);
            if (finallyBlock != null) {
                finallyBlock.run();
            }
        }
    }

    private boolean isNeedShowStock() {
        // 进仓上架时是否显示库存，默认不显示
        return !isZu && "in".equals(mToBinType) && JustSP.get().getBoolean("on_shelves_show_stock", false);
    }

    /**
     * Needs a loaded SKU and the bin field in focus, since a picked bin is written there. The
     * query always uses the default type, whatever the page.
     */
    private void loadZeroBin() {
        if (StringUtil.isEmpty(mSkuId)) {
            return;
        }

        if (!binEdit.isFocused()) {
            return;
        }
        List<Object> ps = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("IsInit", "false");
        object.put("SkuId", mSkuId);
        object.put("FromWarehouseType", "default");
        ps.add(object.toJSONString());
        JustRequestUtil.post(ErpOnShelvesCommonActivity.this, "/app/wms/ToPack/ToBin.aspx", "GetEmptyStockJson", ps, new RequestCallBack<SkuBinInfoEntity>() {
            @Override
            public void onSuccess(SkuBinInfoEntity entity, String msg) {
                if (entity != null && entity.pack_item != null && !entity.pack_item.isEmpty()) {
                    List<BinItem> binTableList = new ArrayList<>();
                    for (SkuBinInfoEntity.PackItemBean itemBean : entity.pack_item) {
                        binTableList.add(new BinItem(itemBean.bin, itemBean.bin + "(" + itemBean.qty + ")"));
                    }
                    final BinInfoDialog dialog = new BinInfoDialog(ErpOnShelvesCommonActivity.this);
                    dialog.setOnBinSelectedListener(new BinInfoDialog.OnBinSelectedListener() {
                        @Override
                        public void onBinSelected(String bin) {
                            if (binEdit.isFocused()) {
                                binEdit.setText(bin);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show(binTableList);
                } else {
                    ToastUtil.getInstance().showToast("[" + mSkuId + "]暂无库存为0的仓位");
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ToastUtil.getInstance().showToast(errorMsg);
            }
        });
    }

    /**
     * The displayed limit and mCapacityMaxQty change only after the server confirms the update.
     */
    private void modifyStockCapacity(final int finalMaxQty) {
        List<Object> ps = new ArrayList<>();
        JSONObject object = new JSONObject();
        object.put("skuId", mSkuId);
        object.put("qty", finalMaxQty);
        ps.add(object.toJSONString());
        JustRequestUtil.post(mBaseActivity, "/app/wms/Wave/IntelligenceWave.aspx", "SaveSkuStore", ps, new RequestCallBack() {
            @Override
            public void onSuccess(Object obj, String msg) {
                mTvStockCapacity.setText(getString(R.string.stock_capacity_max, finalMaxQty));
                mCapacityMaxQty = finalMaxQty;
                ToastUtil.getInstance().showToast("修改成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 4);
            }
        });
    }

    private boolean isShowStockCapacity() {
        // Capacity applies only with intelligent replenishment, on non-combined default or return
        // pages.
        return _WMSSetting.IsOpenIntelliJAdd && !isZu && ("default".equals(mToBinType) || "return".equals(mToBinType));
    }

    //endregion API CallBack
}
