/*
 * Drives a scanner-based quick purchase put-away screen: an optional order number and supplier
 * come first, then a SKU or whole pack is scanned, a quantity and optional price are entered, and
 * a bin is scanned before a FastToBin request is posted. A SKU scan passes through doSkuEnter,
 * analysisSkuInfo, doSkuScanSuccess and checkSkuEdit, and the bin query result reaches
 * afterGetSkuBinInfo. That method either saves at once or moves focus on through doSkuIdDone,
 * doQtyDone and the quantity, price and bin editor listeners. save is gated by isCheckPurchase, so
 * calculatePurchaseIn runs the purchase check first and then calls save again. Fields such as
 * mSkuInfo, mSkuId, mBinName, step, isLoading and the mode flags are shared by all these callbacks
 * and cleared by resetPage. Mode switches come from preferences in initFastSwitch and are applied
 * to the views in initFastSwitchView.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ProductViewV2;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpBatchIdListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseInReqBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.PurchaseOrderDetailEntity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinByWhIdBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.app.wms.erp.purchase.ui.PurchaseGoodsActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.BinInfoDialog;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.model.SkuBinInfoEntity;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.CheckPoId;
import com.tortarel.JustErp.app.wms.model.FastToBinRequest;
import com.tortarel.JustErp.app.wms.model.ProductViewDataBean;
import com.tortarel.JustErp.app.wms.model.ScanModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.QtyUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.BaseResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.jaltador.small.Small;

/**
 * Serves as the click listener only for the reset, settings, speech, supplier and zero-bin
 * buttons; every other view gets its own anonymous listener in initComponse.
 */
public class QuickOnShelvesActivity extends ErpBaseActivity implements View.OnClickListener {
    private static final String TAG = QuickOnShelvesActivity.class.getSimpleName();

    /**
     * "-1" means no partner; any other value is sent as PartnerBId in the bin query, the whId
     * reload and save, and is passed to the supplier and batch screens.
     */
    protected String mCoId = "-1";
    private EditText poidEdit;
    private LinearLayout incount_order_select_btn;
    private LinearLayout mLayoutLockWhId;
    private View selectSkuBtn;
    private View selectSupplierBtn;
    private View mZeroBinBtn;
    private ImageView lockTxt;
    private View resetBtn;
    private RelativeLayout mRlSku;
    private RelativeLayout mRlPack2;
    private TextView titleTxt;
    private TextView goodsNoTxt;
    private TextView moveInTxt;
    private TextView poidText;
    private TextView mScanTextTV;
    private TextView mLastScanTextTV;
    private EditText skuEdit;
    private EditText binEdit;
    private EditText qtyEdit;
    private EditText pack2Edit;
    private BinTableView mBinTableView;
    private EditText backup_edit;
    private View poidLayout;
    private ImageView mCameraBtn;
    private View qtyLayout;
    private View mSalesLayout;
    private TextView mSalesTv;
    private View mPriceLayout;
    private EditText mPriceEdit;

    private WeightInputView mWeightInputView;
    /**
     * Target bin for save; set from binEdit on bin Enter, in toBin, or on a SKU scan, and kept
     * across SKUs while the bin is locked or checkLastSku matches.
     */
    private String mBinName = "";// 当前扫描仓位
    /**
     * Bin bound to the scanned SKU, from the bin query; showScanInfo falls back to it when no
     * stocked bin exists, and resetLockBin clears it.
     */
    private String defaultBin;
    /**
     * Pack number from a pack scan or from loadData; a SKU scan whose formatted text equals it is
     * treated as a whole-pack put-away, and mProductViewDst uses it to request a default batch.
     */
    private String mPackId = "";
    private ImageView btn_speech;
    /**
     * Unique codes scanned in the current cycle; checkSkuEdit refuses a code already present, a
     * successful save clears it, a full reset replaces it, and calculatePurchaseIn reads it.
     */
    private Set<Object> mSkuSNList = new HashSet<>();
    private EditText et_gys;
    private View layout_gys;
    private View layout_input_sn;
    private EditText et_input_sn;
    private View layout_sn_check;
    private TextView tv_batch_info;
    private EditText mEtSnSub;
    private EditText mEtSnNumber;
    private View mBtnClear;
    private RelativeLayout mLayoutBin;
    /**
     * Per-warehouse bin groups from the last bin query; showBinList renders them and a successful
     * save overwrites their quantities with the ones the server returns.
     */
    private final List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<>();
    private ProductViewV2 mProductView;
    private ProductViewV2 mProductViewDst;
    /**
     * Server-resolved SKU id that save sends; in whole-pack mode save overwrites it with mBinName
     * before building the request.
     */
    private String mSkuId = "";
    /**
     * Unique code taken from the scan when the SKU is serial-locked or isSkuInputSn is set; save
     * sends it as SkuSn only when mSn is empty.
     */
    private String mSkuSN = "";
    /**
     * With lastBin, recorded after each successful save so checkLastSku can refill the same bin
     * when the same SKU is scanned again.
     */
    private String lastSkuid = "";
    private String lastBin = "";
    /**
     * 0 normally; set to 1 once the server has asked for batch data or an existing batch was
     * accepted, and sent as Step; each successful response and resetPage put it back to 0.
     */
    private int step = 0;
    private String supplierName = "";
    /**
     * Sent as the "uuid" header on FastToBin and regenerated only after a successful save, so a
     * request repeated after a failure carries the same id.
     */
    private String uuid = UUID.randomUUID().toString();
    /**
     * Set when a whole-pack put-away is confirmed; makes doSkuIdDone jump to the bin field and
     * save send the bin name as SkuId.
     */
    private boolean isPackToBin;
    /**
     * Persisted under "ErpOnShelvesLockBin"; while set, scans keep the bin typed in binEdit
     * instead of clearing or reusing lastBin.
     */
    private boolean isLockBin;

    /**
     * Serial number accepted from et_input_sn; it takes precedence over mSkuSN as SkuSn in save
     * and is cleared after each successful save.
     */
    private String mSn = "";
    /**
     * Prefix rule and digit-count rule for serial checking, copied from their fields when a serial
     * is entered and cleared by the clear button.
     */
    private String mSnSub = "";
    private String mSnNumber = "";
    /**
     * Loaded order, set by the order lookup; its unIOItems map of remaining quantities is read by
     * doSkuIdDone and checkQty and decremented after each save.
     */
    private PurchaseOrderDetailEntity mPurchaseOrderDetailEntity = null;
    private List<PurchaseOrderDetailEntity.PItemsBean> mPOItems = new ArrayList<>();
    private boolean isInputGys;
    /**
     * Text of replenishment bins from the bin query; getBinItem tags any bin contained in it as
     * "[补]".
     */
    private String mOtherBin = "";
    private boolean mIsEnableProductionBatch;
    private TextView mTvOther1;

    /**
     * Parallel lists filled by getLockWhIdList with a blank entry at index 0; the spinner position
     * indexes both, and position 0 means nothing chosen.
     */
    private final List<String> mLockWhIdList = new ArrayList<>();
    private final List<String> mLockWhNameList = new ArrayList<>();

    /**
     * Running total of quantities saved since the last full reset, shown in mTvOnShelvesSum.
     */
    private BigDecimal skuSum = BigDecimal.ZERO;
    private TextView mTvOnShelvesSum;
    /**
     * True when the SKU came from a picker screen; analysisSkuInfo then skips the multi-code
     * picker once, clears the flag, and delays the quality prompt by 200 ms.
     */
    private boolean isChooseSkuCode;
    private boolean isBySkuSN;
    private boolean isEndDate;
    private boolean isInputSn;
    private RelativeLayout mRlRemark;
    private boolean isChecked;
    private ImageView mIvSetting;
    private boolean isSkuInputSn;
    /**
     * Its tag holds the sub-pack multiplier as an Integer (0 means none); save and
     * calculatePurchaseIn multiply the quantity by it when ProducedBatchSkuPack is on and the text
     * is non-empty.
     */
    private TextView multipleText;

    private Spinner mSpinnerWhName;
    private ArrayAdapter<String> lockAdapter;
    private TextView mTvQtyHint;
    /**
     * 是否按采购单时上架
     */
    private boolean isInByPO = false;
    /**
     * 是否整个上架
     */
    private boolean isShelvesAll = false;

    private boolean isInputLock = false;
    /**
     * 选择批次后不允许再进行扫码
     */
    private boolean isChooseBatch = false;

    private IatUtil mIatUtil;
    /**
     * 采购单上架时 校验实际未入库数量和扫码数量
     */
    private boolean isCheckPurchase = false;

    private boolean isCheckSupplier;

    /**
     * True only when both the remote and local price preferences are on; it shows the price field,
     * sends Price in save, and routes quantity entry to the price field.
     */
    private boolean recordPrice = true;

    /**
     * 记录推荐的仓位
     */
    private String mRecommendBinInfo = "";

    /**
     * Stops a second FastToBin while one is in flight; both response callbacks and resetPage clear
     * it.
     */
    private boolean isLoading = false;
    /**
     * Supplier id from the supplier code check or the supplier picker; when positive it overrides
     * the order's supplier in save and is passed to getSkuInfo if isCheckSupplier is on.
     */
    private int supplierId;
    private boolean isMo;
    private boolean isBio;

    /**
     * Null until an order loads; initFastSwitchView uses it to choose between the order field and
     * the SKU field as first focus, and a full reset nulls it.
     */
    private CheckPoId checkPoId;
    /**
     * Warehouse ids sent as ToBinWhIds in bin queries; rebuilt by initToBinWhIds from two
     * preferences.
     */
    private final List<Integer> mToBinWhIds = new ArrayList<>(); // 整箱上架查询指定仓区
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_quick_on_shelves);
        setUpIat();
        initComponse();
        initData();
        initPage();
    }

    /**
     * Title, remark row and mode-dependent views; the title text is also passed to
     * UMengEvent.onShelvesClick.
     */
    private void initPage() {
        showRemarkIfNeed();
        titleTxt.setText("快速采购上架");
        UMengEvent.onShelvesClick(titleTxt.getText().toString());
        initFastSwitchView();
        // The zero-stock bin button appears only when bins are in use and the
        // "on_shelves_show_zero_bin" preference is on.
        if (_WMSSetting.PackActivated && JustSP.get().getBoolean("on_shelves_show_zero_bin", false)) {
            mZeroBinBtn.setVisibility(View.VISIBLE);
        } else {
            mZeroBinBtn.setVisibility(View.GONE);
        }
    }

    private void setUpIat() {
        // Recognised speech is written into the remark field backup_edit, which save sends as
        // Remark; errors are ignored.
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String result) {
                backup_edit.setText(result);
                if (titleTxt != null) {
                    UMengEvent.xunfeiOcr(titleTxt.getText().toString());
                }
            }

            @Override
            public void onError(String tip) {

            }
        });
    }

    private void initData() {
        // co_id is read only when the intent lacks that extra key; otherwise mCoId keeps its "-1"
        // default.
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("co_id"))
                mCoId = bundle.getString("co_id", "-1");
        }

        // 包日期
        if (mSp.getBoolean("ENDDATE_PRODUCTDATE", false))
            isEndDate = true;
        // The lock toggle is shown only with BinMultipleSku and isBinLockShow; in every other case
        // the lock is forced off, and setLockBinTxt persists the state and clears the current bin.
        if (_WMSSetting.BinMultipleSku) {
            if (JustSP.get().isBinLockShow()) {
                lockTxt.setVisibility(View.VISIBLE);
                setLockBinTxt(mSp.getString("ErpOnShelvesLockBin").equalsIgnoreCase("true"));
            } else {
                lockTxt.setVisibility(View.INVISIBLE);
                setLockBinTxt(false);
            }
        } else {
            lockTxt.setVisibility(View.INVISIBLE);
            setLockBinTxt(false);
        }
        initFastSwitch();

        mCameraBtn = findViewById(R.id.top_home_btn);
        mCameraBtn.setVisibility(_WMSSetting.AppImageRecognition ? View.VISIBLE : View.GONE);
        mCameraBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto2();
            }
        });
        // A long press reopens the similar-SKU list only if an earlier photo search left results;
        // otherwise the user is told to take a photo first.
        mCameraBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LinkedHashMap<String, SimilarEntity> similarts = PhotoSearchHelper.getInstance(QuickOnShelvesActivity.this).getSimilarEntityMap();
                if (similarts != null && !similarts.isEmpty()) {
                    PhotoSearchHelper.getInstance(QuickOnShelvesActivity.this).gotoSimilarSkuListActivity();
                } else {
                    ToastUtil.getInstance().showToast("无图片数据，请先拍照");
                }
                return true;
            }
        });
        selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);
        // Keeps the serial prefix shorter than the required digit count; with a count of 6, a
        // 6-character prefix is cut back to its first 5 characters.
        mEtSnSub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                    if (s.toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                        mEtSnSub.setText(mEtSnSub.getText().toString().substring(0, Integer.parseInt(mEtSnNumber.getText().toString()) - 1));
                        showToast("前缀长度必须小于位数");
                    }
                }
            }
        });
        mEtSnNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A digit count starting with "0" is cleared, so the value parsed later is never 0
                // or zero-padded.
                if (s.toString().startsWith("0")) {
                    mEtSnNumber.setText("");
                }
            }
        });
        // On Enter, a prefix that is not shorter than the digit count clears the count instead of
        // the prefix; true is returned in every case.
        mEtSnNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    if (!StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                        if (mEtSnSub.getText().toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                            mEtSnNumber.setText("");
                            showToast("位数必须大于前缀长度");
                        }
                    }
                }
                return true; //隐藏软件盘
            }
        });
        // The same prefix-length check runs when the count field loses focus, so the rule holds
        // even without Enter.
        mEtSnNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                    if (mEtSnSub.getText().toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                        mEtSnNumber.setText("");
                        showToast("位数必须大于前缀长度");
                    }
                }
            }
        });

        // The bin row is shown only when bins are in use (PackActivated); without it doQtyDone and
        // others skip the bin step.
        mLayoutBin.setVisibility(_WMSSetting.PackActivated ? View.VISIBLE : View.GONE);
        // Loads the lock-warehouse spinner asynchronously and builds the warehouse ids before any
        // SKU can be scanned.
        getLockWhIdList();
        initToBinWhIds();
    }

    private void initFastSwitch() {
        // When adding without a purchase order is not allowed, order mode is forced on and
        // supplier entry, whole-pack and lock-warehouse modes off; these writes persist, so the
        // settings screen reads them back.
        if (!WmsConfig.getInstance().getConfig().AddInWithoutPurchase) {
            mSp.putBoolean("setting_input_putaway_orders", true);
            mSp.putBoolean("setting_input_gys", false);
            mSp.putBoolean("shelves_setting_is_all", false);
            mSp.putBoolean("setting_input_lock", false);
        }

        isInByPO = mSp.getBoolean("setting_input_putaway_orders", false);
        isShelvesAll = mSp.getBoolean("shelves_setting_is_all", false);
        isInputGys = mSp.getBoolean("setting_input_gys", false);
        // Serial entry and serial checking both also require GetSeriesNumberSku; the preference
        // alone does not enable them.
        isInputSn = _WMSSetting.GetSeriesNumberSku && mSp.getBoolean("shelves_setting_input_sn", false);
        isChecked = _WMSSetting.GetSeriesNumberSku && mSp.getBoolean("shelves_setting_sn_check", false);
        isInputLock = mSp.getBoolean("setting_input_lock", false);
        isMo = mSp.getBoolean("fast_shelves_setting_mo");
        isBio = mSp.getBoolean("fast_shelves_setting_bio");
        isCheckSupplier = mSp.getBoolean("key_quick_on_shelves_check_supplier");
        recordPrice = JustSP.get().getBoolean("key_incount_price_remote")
                && JustSP.get().getBoolean("key_incount_price_local_onshelve");
    }

    private void initFastSwitchView() {
        // Picks the first focused field; later branches override earlier ones, so with order mode
        // on, an order loaded and an empty supplier, focus ends on skuEdit because the order
        // branch runs last.
        EditText firstView = skuEdit;
        // Serial entry forces per-piece mode and disables the per-piece toggle so it cannot be
        // switched back.
        if (isInputSn) {
            layout_input_sn.setVisibility(View.VISIBLE);
            zhuTxt.setClickable(false);
            isByEach = true;
        } else {
            layout_input_sn.setVisibility(View.GONE);
            zhuTxt.setClickable(true);
        }
        // Whole-pack mode hides SKU, quantity and price rows and shows the pack field instead.
        if (isShelvesAll) {// 整箱上架
            mRlSku.setVisibility(View.GONE);
            qtyLayout.setVisibility(View.GONE);
            mRlPack2.setVisibility(View.VISIBLE);
            mPriceLayout.setVisibility(View.GONE);
            firstView = pack2Edit;
        } else {
            mRlSku.setVisibility(View.VISIBLE);
            qtyLayout.setVisibility(isByEach ? View.GONE : View.VISIBLE);
            mRlPack2.setVisibility(View.GONE);
            mPriceLayout.setVisibility(recordPrice ? View.VISIBLE : View.GONE);
        }
        if (isInputGys) {
            layout_gys.setVisibility(View.VISIBLE);
            if (StringUtil.isEmpty(et_gys.getText().toString())) {
                firstView = et_gys;
            }
        } else {
            layout_gys.setVisibility(View.GONE);
        }
        if (isInByPO) {
            poidLayout.setVisibility(View.VISIBLE);
            incount_order_select_btn.setVisibility(View.VISIBLE);

            firstView = checkPoId == null ? poidEdit : skuEdit;
            if (isMo) {
                poidText.setText("加工单");
            } else if (isBio) {
                poidText.setText("预约单");
            } else {
                poidText.setText("采购单");
            }
        } else {
            poidLayout.setVisibility(View.GONE);
            incount_order_select_btn.setVisibility(View.GONE);
        }

        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }

        mLayoutLockWhId.setVisibility(isInputLock ? View.VISIBLE : View.GONE);
        layout_sn_check.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        setFocus(firstView);
    }

    private void initToBinWhIds() {
        // Warehouse 1 is included while the main-warehouse preference is on (default true); the
        // other id is added only if positive, so its -99 default adds nothing; main on and other 5
        // gives [1, 5].
        boolean mainSetting = JustSP.get().getBoolean("key_on_shelves_main_stat", true);
        int otherSetting = JustSP.get().getInt("key_on_shelves_other_whid", -99);
        mToBinWhIds.clear();
        if (mainSetting) {
            mToBinWhIds.add(1);
        }
        if (otherSetting > 0) {
            mToBinWhIds.add(otherSetting);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == resetBtn) {// 重置
            // Reset asks for confirmation, then clears the remembered bin and SKU and performs a
            // full reset including the bin table.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new DialogJst.OnActionListener() {

                @Override
                public void onConfirm() {
                    resetLockBin();
                    resetPage(true, true);
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (view == mIvSetting) {
            // Settings return with request code 100, which reloads preferences and fully resets
            // the page in onActivityResult.
            Intent intent = new Intent();
            intent.putExtra("type", "4");
            intent.setClass(this, ErpShelvesSettingActivity.class);
            startActivityForResult(intent, 100);
        } else if (view == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (view == selectSupplierBtn) {// 供应商列表
            // Supplier picker is opened by class name with the partner id; its result arrives with
            // request code 301.
            Intent intent = new Intent();
            intent.setClassName(this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
            Bundle bundle = new Bundle();
            bundle.putString("from", "js");
            bundle.putString("co_id", mCoId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 301);
            overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (view == mZeroBinBtn) {// 库存为0仓位
            loadZeroBin();
        }
    }

    private void initComponse() {
        multipleText = findViewById(R.id.tv_multiple);
        // save casts this tag to Integer, so it starts at 0 and is only ever set to a whole
        // number.
        multipleText.setTag(0);// 设置默认值为0
        mLastScanTextTV = findViewById(R.id.last_scan_result_text);
        mScanTextTV = findViewById(R.id.scan_result_text);
        mTvOnShelvesSum = findViewById(R.id.tv_on_shelves_sum);
        incount_order_select_btn = findViewById(R.id.incount_order_select_btn);
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        selectSupplierBtn = findViewById(R.id.incount_supplier_select_btn);
        qtyLayout = findViewById(R.id.on_shelves_num_layout);
        poidLayout = findViewById(R.id.on_poid_layout);
        titleTxt = findViewById(R.id.top_title);
        goodsNoTxt = findViewById(R.id.on_shelves_no_text);
        moveInTxt = findViewById(R.id.on_shelves_out_stock_text);
        mBinTableView = findViewById(R.id.bin_table_view);
        // A double tap on a bin cell fills binEdit only while that field has focus, so it cannot
        // overwrite other inputs.
        mBinTableView.setOnDoubleClickListener(new BinTableView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(String bin) {
                if (binEdit.isFocused()) {
                    binEdit.setText(bin);
                    binEdit.setSelection(bin.length());
                }
            }
        });
        resetBtn = findViewById(R.id.on_shelves_rest);
        lockTxt = findViewById(R.id.lock_txt);
        poidText = findViewById(R.id.poid_text);
        mRlSku = findViewById(R.id.rl_on_shelves_no);
        skuEdit = findViewById(R.id.on_shelves_no_edit);
        qtyEdit = findViewById(R.id.on_shelves_num_edit);
        binEdit = findViewById(R.id.on_shelves_in_edit);
        mRlPack2 = findViewById(R.id.rl_on_shelves_packet);
        pack2Edit = findViewById(R.id.on_shelves_packet_edit);
        poidEdit = findViewById(R.id.on_poid_edit);
        backup_edit = findViewById(R.id.backup_edit);
        btn_speech = findViewById(R.id.btn_speech);
        layout_gys = findViewById(R.id.layout_gys);
        et_gys = findViewById(R.id.et_gys);
        et_input_sn = findViewById(R.id.et_input_sn);
        mProductView = findViewById(R.id.product_view);
        mProductViewDst = findViewById(R.id.product_view_dst);
        layout_input_sn = findViewById(R.id.layout_input_sn);
        layout_sn_check = findViewById(R.id.layout_sn_check);

        tv_batch_info = findViewById(R.id.tv_batch_info);
        mEtSnSub = findViewById(R.id.et_sn_sub);
        mEtSnNumber = findViewById(R.id.et_sn_number);
        mBtnClear = findViewById(R.id.btn_clear);
        mLayoutBin = findViewById(R.id.layout_bin);
        mLayoutLockWhId = findViewById(R.id.layout_lockWhId);
        mSpinnerWhName = findViewById(R.id.spinner_wh_name);
        mWeightInputView = findViewById(R.id.weight_input_view);
        mRlRemark = findViewById(R.id.rl_remark);
        mTvOther1 = findViewById(R.id.tv_other_1);
        mZeroBinBtn = findViewById(R.id.zero_bin_btn);
        mSalesLayout = findViewById(R.id.sales_layout);
        mSalesTv = findViewById(R.id.sales_tv);
        mIvSetting = findViewById(R.id.top_right_setting);
        mTvQtyHint = findViewById(R.id.tv_qty_hint);
        mPriceLayout = findViewById(R.id.layout_incount_price_edit);
        mPriceEdit = findViewById(R.id.incount_price_edit);

        addEditChangTextListener(poidEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(et_input_sn);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(pack2Edit);
        addEditChangTextListener(et_gys);
        addEditChangTextListener(mWeightInputView.getEditor());
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(mPriceEdit);
        // decimalLengthFilter limits the decimal places a price may have.
        mPriceEdit.setFilters(new InputFilter[]{decimalLengthFilter});

        btn_speech.setOnClickListener(this);
        selectSupplierBtn.setOnClickListener(this);
        mZeroBinBtn.setOnClickListener(this);

        initProductView();
        initProductViewDst();
        resetBtn.setOnClickListener(this);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);
        setFocus(poidEdit, false);
        // The weight input replaces manual quantity only when the weight-to-quantity preference is
        // on and per-piece mode is off.
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !isByEach ? View.VISIBLE : View.GONE);

        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // switchByeach returns the new per-piece state; per-piece mode hides quantity and
                // weight rows since each scan counts as one, and the bin memory plus per-scan
                // fields are then cleared.
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false))
                        mWeightInputView.setVisibility(View.GONE);
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false))
                        mWeightInputView.setVisibility(View.VISIBLE);
                }
                resetLockBin();
                resetPage(false, true);
            }

        });

        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the lock persists the new state and clears the current bin, so a locked
                // bin always comes from a fresh scan or entry.
                isLockBin = !isLockBin;
                if (isLockBin) {
                    lockTxt.setImageResource(R.drawable.ic_lock);
                    lockTxt.setSelected(true);
                } else {
                    lockTxt.setImageResource(R.drawable.ic_unlock);
                    lockTxt.setSelected(false);
                }

                mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));
                resetLockBin();
                resetPage(false, true);
            }
        });

        // 重量输入完毕后的事件
        final Handler mEditHandler_number = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String weightStr = mWeightInputView.getEditor().getText().toString();
                    if (StringUtil.isEmpty(weightStr)) {
                        setFocus(qtyEdit);
                    } else {
                        float weight = StringUtil.toFloat(weightStr.trim());
                        if (mSkuInfo != null && mSkuInfo.Weight > 0 && weight >= mSkuInfo.Weight) {
                            qtyEdit.setText("" + StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));
                            qtyEdit.setHint("" + StringUtil.FloatSaveOne(weight / mSkuInfo.Weight));
                            setFocus(qtyEdit);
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
        });

        setNumEditView(mWeightInputView.getEditor(), mEditHandler_number, "numberDecimal");

        // Quantity Enter: zero or negative values are cleared at once, otherwise QtyUtil.checkQty
        // validates the text asynchronously and only its success path reaches checkQty.
        final Handler mEditHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final String temp_qty = qtyEdit.getText().toString().trim();
                final BigDecimal qty = DecimalUtil.toBigDecimal(temp_qty);
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    showToast("请输入正确的数量！");
                    qtyEdit.setText("");
                    return true;
                }
                QtyUtil.checkQty(QuickOnShelvesActivity.this, temp_qty, new QtyUtil.OnQtyCheckListener() {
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
        });

        setNumEditView(qtyEdit, mEditHandler);
        mPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Price is required; with no bin yet while bins are in use, focus moves to the bin
                // field, otherwise save runs with from=2.
                if (isKeyEnter(actionId, event)) {
                    if (StringUtil.isEmpty(mPriceEdit.getText().toString().trim())) {
                        showToast("请输入价格");
                        return true;
                    }
                    if (StringUtil.isEmpty(mBinName) && _WMSSetting.PackActivated) {
                        doQtyDone();
                    } else {
                        BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
                        save(qty, 2);
                    }
                }
                return true;
            }
        });
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    // rawSkuId keeps the unformatted scan for getSkuInfo, while input is
                    // reformatted below.
                    String rawSkuId = skuEdit.getText().toString().trim();
                    String input = skuEdit.getText().toString().trim();
                    // The two photo keywords, when image recognition is on, open the camera
                    // instead of looking up a SKU.
                    if ((input.equalsIgnoreCase("-photograph-") || input.equalsIgnoreCase("-photograph2-")) && _WMSSetting.AppImageRecognition) {
                        takePhoto2();
                        setFocusAndSetText(skuEdit, "");
                        return true;
                    }
                    // Order mode skips prefix and pack handling and sends the formatted code
                    // directly to doSkuEnter; an empty scan just refocuses the SKU field.
                    if (isInByPO) {
                        if (TextUtils.isEmpty(input)) {
                            setFocusAndSetText(skuEdit, "");
                        } else {
                            doSkuEnter(rawSkuId, Utility.formatSkuId(skuEdit), "");
                        }
                        return true;
                    }
                    String calSkuId = "";
                    // When a prefix is found, the field is rewritten to "SU---" plus the prefix
                    // and calSkuId takes the sku part; the next block parses the rewritten text
                    // again.
                    if (_WMSSetting.PrefixCode) {
                        Map map = Utility.formatSkuIdWithPerfix(skuEdit);
                        if (map.get("perFix") != null && ((String) map.get("perFix")).length() > 0) {
                            skuEdit.setText("SU---" + map.get("perFix"));
                            calSkuId = (String) map.get("sku");
                        }
                    }
                    // In prefix mode input stays the raw trimmed text; otherwise it becomes the
                    // formatted SKU id used for the pack comparison and checkSkuId.
                    if (_WMSSetting.PrefixCode) {
                        calSkuId = Utility.formatSkuIdWithPerfix(skuEdit).get("sku");
                    } else {
                        input = Utility.formatSkuId(skuEdit);
                    }

                    if (StringUtil.isEmpty(input)) {
                        showToast("商品编码不能为空！");
                        setFocus(skuEdit);
                        return true;
                    }
                    // A scan equal to the current pack number asks to put the whole pack away;
                    // with a locked bin already set, or with bins not in use, it saves at once
                    // with quantity 0 and from=3, otherwise it moves to the bin field.
                    if ((!StringUtil.isEmpty(mPackId))
                            && (formatPackId(input).equals(String.valueOf(mPackId)))) {// 整箱上架
                        if (_WMSSetting.WmsClosePackToBin) {
                            showToast("整箱上架功能未开启");
                            skuEdit.setText("");
                        } else {
                            DialogJst.sendConfrimMessage(QuickOnShelvesActivity.this, "确认是否整个箱商品上架？", new DialogJst.OnActionListener() {

                                @Override
                                public void onConfirm() {
                                    isPackToBin = true;
                                    if (isLockBin && !StringUtil.isEmpty(mBinName) || !_WMSSetting.PackActivated) {
                                        save(BigDecimal.ZERO, 3);
                                    } else {
                                        doSkuIdDone();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    skuEdit.setText("");
                                }
                            });
                        }
                        return true;
                    }
                    // Input rejected by checkSkuId stops here with the keyboard hidden.
                    if (!checkSkuId(input))
                        return true;
                    doSkuEnter(rawSkuId, input, calSkuId);
                }
                return true;// 隐藏软件盘
            }
        });

        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    // Bin Enter: the bin must be non-empty and pass Utility.isBin before it
                    // becomes mBinName.
                    String temp_bin = binEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(temp_bin)) {
                        showToast("请扫描仓位");
                        return true;
                    }
                    if (!Utility.isBin(temp_bin)) {
                        showToast("仓位扫描错误");
                        return true;
                    }
                    BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
                    mBinName = temp_bin;
                    hideInputSoft(binEdit);
                    // Whole-pack mode needs a valid pack number; pack and bin are then posted
                    // together by saveAll instead of save.
                    if (isShelvesAll) {// 整箱保存
                        String packStr = pack2Edit.getText().toString();
                        if (StringUtil.isEmpty(packStr)) {
                            showToast("请扫描箱号");
                            setFocus(pack2Edit);
                            return false;
                        }
                        String packID = getPackId(packStr);
                        if (StringUtil.isEmpty(packID)) {
                            showToast("扫描箱号错误");
                            return false;
                        }
                        pack2Edit.setText(packID);
                        mPackId = packID;
                        List<Object> paramList = new ArrayList<>();
                        paramList.add(mPackId);// 箱号
                        paramList.add(mBinName);// 仓位号
                        saveAll(paramList);
                        return true;
                    }
                    // SKUs that need a bin check go through checkBin, which refuses a bin other
                    // than the bound one; the rest save directly with from=3.
                    if (SkuUtil.isNeedCheckBin(mSkuInfo)) {
                        checkBin(qty);
                        return false;
                    } else {
                        save(qty, 3);
                    }
                }

                return true;// 隐藏软件盘
            }
        });

        pack2Edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                // Pack Enter first posts the pack with an empty bin; on success, with no bin yet,
                // doQtyDone moves focus to the bin field, otherwise saveAll posts the pack again
                // with mBinName.
                if (isKeyEnter(keycode, event)) {
                    String packStr = pack2Edit.getText().toString();
                    if (StringUtil.isEmpty(packStr)) {
                        showToast("请扫描箱号");
                        setFocus(pack2Edit);
                        return false;
                    }
                    String packID = getPackId(packStr);
                    if (StringUtil.isEmpty(packID)) {
                        showToast("扫描箱号错误");
                        return false;
                    }
                    pack2Edit.setText(packID);
                    mPackId = packID;
                    List<Object> paramList = new ArrayList<>();
                    paramList.add(mPackId);// 箱号
                    paramList.add("");
                    JustRequestUtil.post(QuickOnShelvesActivity.this, "/app/wms/ToPack/ToBin.aspx", "PurchaseAutoInAndToBinPlus", paramList, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object json, String desc) {
                            try {
                                List<Object> params = new ArrayList<>();
                                params.add(mPackId);
                                if (StringUtil.isEmpty(mBinName)) {
                                    doQtyDone();
                                } else {
                                    params.add(mBinName);
                                    saveAll(params);
                                }
                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 4);
                            }
                        }

                        @Override
                        public void onFailure(int status, String content) {
                            // On failure the pack field is cleared and refocused so the next scan
                            // starts clean.
                            pack2Edit.setText("");
                            setFocus(pack2Edit);
                            DialogJst.showError(mBaseActivity, content, 3);
                        }
                    });
                }
                return true; // 隐藏软件盘
            }
        });

        et_gys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Supplier code Enter: the server check returns the supplier id and canonical
                // name; success moves to the pack or SKU field, failure clears the field and keeps
                // focus there.
                if (isKeyEnter(actionId, event)) {
                    String gys = et_gys.getText().toString();
                    if (StringUtil.isEmpty(gys)) {
                        DialogJst.showError(mBaseActivity, "请输入供应商", 3);
                        setFocus(et_gys, true);
                    } else {
                        List<Object> paramList = new ArrayList<>();
                        paramList.add(gys);
                        post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", paramList, new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (!ajaxInfo.IsSuccess) {
                                    et_gys.setText("");
                                    setFocus(et_gys, true);
                                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                    return true;
                                }

                                try {
                                    JSONObject jsonObject = (JSONObject) ajaxInfo.Obj;
                                    supplierId = jsonObject.getIntValue("id");
                                    if (jsonObject.containsKey("name"))
                                        et_gys.setText(jsonObject.getString("name"));
                                    if (isShelvesAll) {
                                        setFocus(pack2Edit);
                                    } else {
                                        setFocus(skuEdit, true);
                                    }

                                } catch (Exception e) {
                                    DialogJst.showError(mBaseActivity, e, 3);
                                    et_gys.setText("");
                                    setFocus(et_gys, true);
                                }
                                return true;
                            }
                        }));

                    }
                }
                return true; // 隐藏软件盘
            }
        });
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both serial check rules from the fields and the copies used when
                // validating.
                mEtSnSub.setText("");
                mEtSnNumber.setText("");
                mSnSub = "";
                mSnNumber = "";
            }
        });
        et_input_sn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Non-Enter events are swallowed; an empty serial sends focus back to the SKU
                // field.
                if (!isKeyEnter(i, keyEvent)) {
                    return true;
                }
                String sn = textView.getText().toString().trim();
                if (StringUtil.isEmpty(sn)) {
                    setFocusAndSetText(skuEdit, "");
                } else {
                    // With serial checking on, prefix "AB" and length 8 accept "AB123456" and
                    // refuse "AB12345"; when both rules are set and pass, the serial is stored and
                    // focus moves to the bin field.
                    if (isChecked) {
                        mSnSub = mEtSnSub.getText().toString();
                        mSnNumber = mEtSnNumber.getText().toString();
                        if (!StringUtil.isEmpty(mSnSub) && !StringUtil.isEmpty(mSnNumber)) {
                            if (et_input_sn.getText().toString().startsWith(mSnSub) && et_input_sn.getText().toString().length() == Integer.parseInt(mSnNumber)) {
                                mSn = sn;
                                setFocus(binEdit);
                            } else {
                                showToast("扫描的序列不符合校验规则");
                                setFocus(et_input_sn);
                            }
                        } else if (!StringUtil.isEmpty(mSnSub)) {
                            if (et_input_sn.getText().toString().startsWith(mSnSub)) {
                                mSn = sn;
                                if (mBinName.equals("") && _WMSSetting.PackActivated) {
                                    setFocus(binEdit);
                                } else {
                                    save(BigDecimal.ONE, 3);
                                }
                            } else {
                                showToast("扫描的序列不符合校验规则");
                                setFocus(et_input_sn);
                            }
                        } else if (!StringUtil.isEmpty(mSnNumber)) {
                            if (et_input_sn.getText().toString().length() == Integer.parseInt(mSnNumber)) {
                                mSn = sn;
                                if (mBinName.equals("") && _WMSSetting.PackActivated) {
                                    setFocus(binEdit);
                                } else {
                                    save(BigDecimal.ONE, 3);
                                }
                            } else {
                                showToast("扫描的序列不符合校验规则");
                                setFocus(et_input_sn);
                            }
                        } else {
                            mSn = sn;
                            if (mBinName.equals("") && _WMSSetting.PackActivated) {
                                setFocusAndSetText(binEdit, "");
                            } else {
                                save(BigDecimal.ONE, 3);
                            }
                        }
                    } else {
                        // Without serial checking, any non-empty serial is accepted under the same
                        // save-or-bin rule.
                        mSn = sn;
                        if (mBinName.equals("") && _WMSSetting.PackActivated) {
                            setFocusAndSetText(binEdit, "");
                        } else {
                            save(BigDecimal.ONE, 3);
                        }
                    }

                }
                return false;
            }
        });

        selectSkuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In order mode the order's items are passed to the goods picker through a
                // preference as JSON; otherwise the generic SKU list opens; both return with
                // request code 105.
                if (isInByPO) {
                    if (mPOItems != null && !mPOItems.isEmpty()) {
                        Intent intent = new Intent(mBaseContext, PurchaseGoodsActivity.class);
                        JustSP.get().putString("key_temp_data_transter", JSONArray.toJSONString(mPOItems));
                        startActivityForResultAni(intent, 105);
                    } else {
                        if (isMo) {
                            showToast("此加工单无商品");
                        } else if (isBio) {
                            showToast("此预约单无商品");
                        } else {
                            showToast("此采购单无商品");
                        }
                    }
                } else {
                    RouterUtil.startActivityForResult(QuickOnShelvesActivity.this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
                }
            }
        });

        // 单号
        poidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    // Order Enter: empty input is refused before the length check and the lookup.
                    final String arg = v.getText().toString().trim();
                    if (StringUtil.isEmpty(arg)) {
                        showToast("采购单号不能为空！");
                        return true;
                    }
                    // Numbers of more than 18 characters are turned away before the request.
                    if (arg.length() > 18) {
                        showToast("采购单号长度最大为18位！");
                        return true;
                    }
                    List<Object> params = new ArrayList<>();
                    params.add(arg);
                    // Order type is "mo" when processing-order mode is on, else "bio" for booking
                    // mode, else "po"; the processing flag wins if both are set.
                    params.add(isMo ? "mo" : isBio ? "bio" : "po");
                    post("/app/wms/InCount/InCount.aspx", "LoadPurchaseByPoType", params, new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            final AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (!ajaxInfo.IsSuccess) {
                                setFocusAndSetText(poidEdit, "");
                                DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                return true;
                            }
                            try {
                                // Integer.valueOf throws for non-numeric text; the catch below
                                // shows that as an error dialog.
                                mPurchaseOrderDetailEntity = JSON.parseObject(ajaxInfo.Obj.toString(), PurchaseOrderDetailEntity.class);
                                checkPoId = new CheckPoId();
                                checkPoId.setPo_id(Integer.valueOf(arg));
                                checkPoId.setSupplier_id(mPurchaseOrderDetailEntity.SupplierId);
                                checkPoId.setSupplier_name(mPurchaseOrderDetailEntity.SupplierName);
                                parsePurchase();
                                // After a loaded order, focus goes to supplier entry when it is
                                // enabled, otherwise to the SKU field.
                                if (isInputGys) {
                                    setFocus(et_gys);
                                } else {
                                    setFocus(skuEdit);
                                }
                            } catch (Exception e) {
                                DialogJst.showError(mBaseActivity, e, 3);
                            }
                            return true;
                        }
                    }));
                }
                return true; // 隐藏软件盘
            }
        });
        incount_order_select_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(QuickOnShelvesActivity.this, "com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
                intent.putExtra("TYPE", isMo ? "mo" : isBio ? "bio" : "po");
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivityForResult(intent, 205);
            }
        });
    }

    private void initProductView() {
        // Source batch view: once batch data is loaded, toBin saves again with the current bin and
        // quantity, which is how a save that asked for batch details is completed.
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
                intent.putExtra("skuInfo", mSkuInfo);
                intent.setClass(QuickOnShelvesActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                //从productView批次列表返回，一次性收货 入参不为null
                isChooseBatch = true;
            }

            @Override
            public ProductViewDataBean getDataBean() {
                // Batch id and dates can be edited only when the default pack uses produced
                // batches; otherwise both are shown as unable.
                return ProductViewDataBean.build(mSkuInfo)
                        .supportBatchIdUnable(!isProducedBatchByDefaultPack())
                        .supportDateUnable(!isProducedBatchByDefaultPack())
                        .supplierSearchCoId(mCoId)
                        .forceCanEdit(true);
            }
        });
    }

    private void initProductViewDst() {
        // Destination batch view for multi-batch SKUs: in quantity mode loading leads to the
        // quantity prompt, while per-piece and serial modes put quantity 1 straight through
        // checkQty.
        mProductViewDst.setListener(new ProductViewV2.OnProductViewListener() {
            @Override
            public void onBatchDateLoaded() {
                if (!isBySkuSN && !isInputSn && !isByEach) {
                    doSkuIdDone();
                } else {
                    qtyEdit.setText(String.valueOf(1));
                    checkQty(BigDecimal.ONE);
                }
            }

            @Override
            public void onGoToBatchList() {
                Intent intent = new Intent();
                intent.putExtra("skuInfo", mSkuInfo);
                intent.putExtra("coId", mCoId);
                intent.putExtra("isGJ", !isProducedBatchByDefaultPack());
                intent.putExtra("skuId", skuEdit.getText().toString());
                intent.putExtra("binType", "1");
                // An empty wareHouseType is passed only when the default pack uses produced
                // batches and the SKU has multi-batch enabled.
                if (isProducedBatchByDefaultPack() && mIsEnableProductionBatch) {
                    intent.putExtra("wareHouseType", "");
                }
                intent.setClass(QuickOnShelvesActivity.this, ErpBatchIdListActivity.class);
                startActivityForResult(intent, ProductViewV2.CODE_REQUEST_BATCH_LIST);
            }

            @Override
            public void onBatchListLoaded(Intent data) {
                //从productView批次列表返回，一次性收货 入参不为null
                isChooseBatch = true;
            }

            @Override
            public ProductViewDataBean getDataBean() {
                return ProductViewDataBean.build(mSkuInfo)
                        .supportBatchIdUnable(!isProducedBatchByDefaultPack())
                        .supportDateUnable(!isProducedBatchByDefaultPack())
                        .supplierSearchCoId(mCoId)
                        .needRequestDefaultBatch(StringUtil.isNotEmpty(mPackId) && isProBatchOrPackBatch(), mPackId, "")
                        .forceCanEdit(true);
            }
        });
    }

    /**
     * 拍照方式2
     */
    private void takePhoto2() {
        // Results of the camera come back through onActivityResult with request code 2.
        PhotoSearchHelper.getInstance(this).gotoTakePhoto();
    }

    private void parsePurchase() {
        // Nothing is loaded until an order has been parsed; mPOItems then shares the entity's item
        // list, so updates after saves show in both.
        if (mPurchaseOrderDetailEntity == null)
            return;
        mPOItems = mPurchaseOrderDetailEntity.pItems;
    }

    /**
     * 验证重复扫描再次调取接口
     *
     * @param inputSkuCode 扫描到的商品编码
     * @param skuId        调用扫码接口传入的商品编码
     */
    private void checkSkuEdit(String inputSkuCode, String skuId) {
        // Reads SkuId and Qty from structured scan text, refuses a unique code already scanned in
        // this cycle, then queries the SKU's bins and hands the result to afterGetSkuBinInfo.
        BigDecimal qty = BigDecimal.ZERO;
        JSONObject jsonObject = CommonRequest.skuScanInfoParse(inputSkuCode);
        if (jsonObject != null) {
            inputSkuCode = jsonObject.getString("SkuId");
            qty = jsonObject.getBigDecimal("Qty");
        }
        if (mSkuSNList.contains(inputSkuCode)) {
            if (_WMSSetting.GetSeriesNumberSku) {
                showToast("唯一码(序列号)已扫描");
            } else {
                showToast("唯一码已扫描");
            }
            skuEdit.setText("");
            return;
        }

        // For a code scanned from a pack serial, the quantity becomes that pack item's quantity
        // and the scan id is recorded as used.
        if (mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
            qty = mSkuInfo.getSinglePackItem().qty;
            qtyEdit.setText(String.valueOf(qty));
            mSkuSNList.add(mSkuInfo.ScanSkuId);
        }
        final LoadSkuBinBean loadSkuBinBean = new LoadSkuBinBean();
        loadSkuBinBean.IsInit = true;
        loadSkuBinBean.SkuId = skuId;
        loadSkuBinBean.PackId = "";
        loadSkuBinBean.FromWarehouseType = "";
        loadSkuBinBean.IsPurchaseInAndToBin = true;
        if (!TextUtils.equals(mCoId, "-1")) {// 非采购入库
            loadSkuBinBean.PartnerBId = mCoId;
        }

        // The scanned text is sent as SkuSn only when the loaded SKU is the one queried and is
        // serial-tracked.
        if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId, skuId) && mSkuInfo.isSkuSn()) {
            loadSkuBinBean.SkuSn = inputSkuCode;
        }
        loadSkuBinBean.IsCombine = false;
        loadSkuBinBean.ToBinWhIds = mToBinWhIds;
        final String finalSkuId = inputSkuCode;
        final BigDecimal finalQty = qty;
        JustRequestUtil.postWebapi(this, 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", loadSkuBinBean, new DataListener<SkuBinInfoWhIdBean>() {

            @Override
            public void onSuccess(int requestCode, BaseResponse<SkuBinInfoWhIdBean> response) {
                try {
                    // A non-zero response code clears the scan and the multiplier so the next scan
                    // starts fresh.
                    if (response.code != 0) {
                        skuEdit.setText("");
                        multipleText.setText("");
                        multipleText.setTag(0);
                        DialogJst.showError(mBaseActivity, response.msg, 4);
                        return;
                    }

                    SkuBinInfoWhIdBean data = response.data;
                    if (data == null) {
                        multipleText.setText("");
                        multipleText.setTag(0);
                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。", 4);
                        return;
                    }
                    // Daily sales are shown only when the server sets showSalesQtyType to a
                    // non-zero value.
                    if (data.showSalesQtyType != 0) { // 显示日均销量
                        mSalesTv.setText("(" + DecimalUtil.getShowBigDecimal(data.SalesQty) + ")");
                        mSalesLayout.setVisibility(View.VISIBLE);
                    } else {
                        mSalesTv.setText("()");
                        mSalesLayout.setVisibility(View.GONE);
                    }
                    afterGetSkuBinInfo(data, finalSkuId, finalQty);
                } catch (Exception e) {
                    skuEdit.setText("");
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int requestCode, BaseResponse<SkuBinInfoWhIdBean> response) {
                skuEdit.setText("");
                multipleText.setText("");
                multipleText.setTag(0);
                DialogJst.showError(mBaseActivity, response.msg, 4);
            }
        });
    }

    /**
     * Decides the bin and quantity for a scanned SKU, then either saves at once (from=1) or asks
     * for the missing input; e.g. unlocked, same SKU as last with lastBin "A-01", per-piece mode:
     * bin "A-01", quantity 1, hasBin true, save runs.
     */
    private void afterGetSkuBinInfo(SkuBinInfoWhIdBean binInfoBean, String skuId, BigDecimal convertQty) {
        try {
            if (binInfoBean != null) {
                defaultBin = binInfoBean.bin;
                mBinList.clear();
                mBinList.addAll(binInfoBean.sku_bin_items);
                mSkuId = binInfoBean.sku_id;
                mOtherBin = binInfoBean.other_bin;
            } else {
                mSkuId = mSkuInfo.SkuId;
                multipleText.setText("");
                multipleText.setTag(0);
            }

            skuEdit.setText(mSkuId);
            // Three bin cases: same SKU as last and unlocked reuses lastBin, a different SKU
            // unlocked clears bin memory, and a locked bin takes whatever binEdit holds.
            if (checkLastSku(mSkuId) && !isLockBin) {
                mBinName = lastBin;
                binEdit.setText(lastBin);
            } else if (!checkLastSku(mSkuId) && !isLockBin) {
                mBinName = "";
                lastBin = "";
                binEdit.setText("");
            } else {// 手动锁定
                mBinName = binEdit.getText().toString().trim();
            }
            showScanInfo("#FFA500");
            // A serial-tracked SKU outside simple serial mode is locked to quantity 1 and its code
            // is kept as mSkuSN.
            boolean isLock = (mSkuInfo.isSkuSn() && !WmsConfig.getInstance().getConfig().IsSkuSnSimple);
            if (!isLock) {
                mSkuSN = "";
            }
            // Per-piece and serial scans count as 1, except a pack-serial item, which uses its own
            // quantity, e.g. 12 for a pack of 12.
            if (isLock || isByEach || isSkuInputSn) {
                convertQty = BigDecimal.ONE;
                if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
                    convertQty = DecimalUtil.toBigDecimal(mSkuInfo.getSinglePackItem().qty);
                }
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(convertQty));
                if (isLock || isSkuInputSn) {
                    mSkuSNList.add(skuId);
                    mSkuSN = skuId;
                }
            } else {
                mSkuSN = "";
            }

            // Serial entry with a SKU that has no serial numbers only warns by toast and voice;
            // the flow continues.
            if (isInputSn && !mSkuInfo.IsSerialNumber) {
                showToast("序列号未开启");
                speak("序列号未开启");
            }

            // hasBin needs both a bin and a positive quantity; in quantity mode convertQty is
            // usually 0, so even with a bin the quantity is asked for first.
            boolean hasBin = !mBinName.equals("") && DecimalUtil.greaterThanZero(convertQty); // 用当前界面的仓位校验为准,取商品列表带出的数量优先赋值

            if (hasBin) {
                // In serial-entry mode a non-locked serial SKU with a bin still needs its serial,
                // so control goes to doSkuIdDone instead of saving.
                if (isInputSn && !isLock && mSkuInfo.IsSerialNumber) {
                    doSkuIdDone();
                    return;
                }
            } else {
                showBinList(false);
            }

            // Produced-batch SKUs take a separate path: multi-batch SKUs open the destination
            // batch view, others load the pack number asynchronously with loadData and then follow
            // the same save-or-ask rules.
            if (isProBatch()) {//生产批次号
                if (mIsEnableProductionBatch) {//多批次上架
                    goProductViewDst();
                } else {
                    loadData(mSkuId, "1");
                    if (hasBin) {//选择仓位后直接上架
                        save(convertQty, 1);
                    } else {
                        if (DecimalUtil.greaterThanZero(convertQty)) {
                            qtyEdit.setText(String.valueOf(convertQty));
                            checkQty(convertQty);
                        } else {
                            doSkuIdDone();
                        }
                    }
                }
                return;
            }
            if (isProducedBatchByDefaultPack() && mIsEnableProductionBatch) {//默认包装使用生产批次号且启用多批次
                goProductViewDst();
                return;
            }
            if (hasBin) {//选择仓位后直接上架
                save(convertQty, 1);
            } else {
                if (DecimalUtil.greaterThanZero(convertQty)) {
                    qtyEdit.setText(String.valueOf(convertQty));
                    checkQty(convertQty);
                } else {
                    doSkuIdDone();
                }
            }
        } catch (Exception e) {
            skuEdit.setText("");
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    /**
     * 填充推荐的仓位到界面上
     */
    private void fillRecommendBinInfo() {
        // Fills the recommended bin only when the server config and the local preference both
        // allow it; an empty or invalid recommendation clears the field instead.
        if (WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin
                && JustSP.get().getBoolean("key_fill_recom_bin", false)) { // 默认填充第一个仓位
            // 判断是否是合法的仓位码再进行填充
            if (!TextUtils.isEmpty(mRecommendBinInfo) && CommonRequest.isBin(mRecommendBinInfo)) {
                binEdit.setText(mRecommendBinInfo);
                binEdit.selectAll();
            } else {
                binEdit.setText("");
            }
        }
    }

    /**
     * 弹出上架商品信息显示
     *
     * @param color 文字颜色
     */
    private void showScanInfo(String color) {
        // Priority for the hint: first bin of the first warehouse group, then the bound bin, then
        // a prompt to choose a bin, which also clears the recommendation.
        if (mBinList.size() > 0 && mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
            String bin = mBinList.get(0).SkuBinItemsWhId.get(0).bin;
            if (!StringUtil.isEmpty(bin)) {
                goodsNoTxt.setText("所在仓位：" + bin);
                mRecommendBinInfo = bin;
            }
        } else if (!StringUtil.isEmpty(defaultBin)) {
            goodsNoTxt.setText("绑定仓位：" + defaultBin);
            mRecommendBinInfo = defaultBin;
        } else {// 暂无库存或没有库存
            mRecommendBinInfo = "";
            goodsNoTxt.setText("请自行选择仓位");
        }

        goodsNoTxt.setTextColor(Color.parseColor(color));
    }

    private void doSkuIdDone() {
        // Chooses the next input after a SKU: whole-pack goes to the bin, per-piece or serial goes
        // to the serial field or to bin or SKU, quantity mode shows the order's remaining quantity
        // and focuses quantity or weight.
        if (isPackToBin) {
            setFocusAndSetText(binEdit, "");
            fillRecommendBinInfo();
        } else if (isBySkuSN || isByEach || !mSkuSN.equals("")) {
            if (isInputSn && mSkuInfo.IsSerialNumber && !isBySkuSN) {
                setFocus(et_input_sn);
            } else {
                if (StringUtil.isEmpty(mBinName)) {
                    setFocusAndSetText(binEdit, "");
                    fillRecommendBinInfo();
                } else {
                    setFocusAndSetText(skuEdit, "");
                }
            }
        } else {
            if (isInByPO && mPurchaseOrderDetailEntity != null && mPurchaseOrderDetailEntity.unIOItems.containsKey(mSkuId)) {
                BigDecimal unIo = DecimalUtil.toBigDecimal(mPurchaseOrderDetailEntity.unIOItems.get(mSkuId));
                // A zero or negative remaining quantity is shown as 0 rather than as the raw
                // value.
                mTvQtyHint.setText(DecimalUtil.greaterThanZero(unIo) ? "待入:" + unIo : "待入:0");
                mTvQtyHint.setVisibility(View.VISIBLE);
            }
            EditText numView = JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit;
            setFocusAndSetTextNoDelay(numView, ""); // 输入数量
        }
    }

    private void doQtyDone() {
        // Next input after a quantity: serial entry comes first for serial SKUs; without bins,
        // per-piece returns to the SKU field and other modes reset; with bins, focus moves to the
        // bin after 150 ms.
        if (isInputSn && mSkuInfo.IsSerialNumber && !isBySkuSN) {
            setFocusAndSetTextNoDelay(et_input_sn, "");
        } else {
            if (!_WMSSetting.PackActivated) { // 不启用仓位,快速完成上架
                if (isByEach) {
                    setFocusAndSetText(skuEdit, ""); // 单件扫码时跳转到扫描商品栏位
                } else {
                    resetPage(false, false);
                }
            } else {
                setFocusAndSetText(binEdit, "", 150);
                fillRecommendBinInfo();
            }
        }
    }

    private void doBinDone() {
        // After a bin save, per-piece and serial modes keep the page and clear serial state,
        // returning to the serial field only with a locked bin in serial mode; other modes do a
        // partial reset.
        if (isBySkuSN || isByEach || isSkuInputSn) {
            if (isInputSn && isLockBin && mSkuInfo.IsSerialNumber) {
                mSn = "";
                mSkuSN = "";
                setFocusAndSetText(et_input_sn, "");
            } else {
                mSn = "";
                mSkuSN = "";
                et_input_sn.setText("");
                setFocusAndSetText(skuEdit, "");
            }
            resetProduct();
        } else {
            resetPage(false, false);
        }
    }


    /**
     * 填充仓位列表到界面上
     *
     * @param isResetSku 是否为重置而展示仓位列表，重置时不添加[拣]仓位未绑定
     */
    private void showBinList(boolean isResetSku) {
        // Flattens all warehouse groups into table rows, appending each group's empty bin; the
        // unbound picking placeholder is added only outside a reset when the bind check and
        // simplified packing are on and no picking bin exists.
        List<BinItem> binList = new ArrayList<>();
        boolean isExistPickingBin = false;
        boolean hasFreezeQty = false;
        if (mBinList.size() > 0) {
            for (int i = 0; i < mBinList.size(); i++) {
                SkuBinInfoWhIdBean.SkuBinItem skuBinItem = mBinList.get(i);
                for (int j = 0; skuBinItem.SkuBinItemsWhId != null && j < skuBinItem.SkuBinItemsWhId.size(); j++) {
                    SkuBinInfoWhIdBean.SkuItem skuItem = skuBinItem.SkuBinItemsWhId.get(j);
                    if (skuItem != null && !StringUtil.isEmpty(skuItem.bin)) {
                        if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(skuItem.freezeQty)) {
                            hasFreezeQty = true;
                        }
                        if (WmsConfig.getInstance().getConfig().WmsSimplifyPack && "Bin".equals(skuItem.binType)) {
                            isExistPickingBin = true;
                        }
                        binList.add(getBinItem(skuBinItem.WhId, skuItem));
                    }
                }
                if(skuBinItem.SkuEmptyBinWhId != null && !StringUtil.isEmpty(skuBinItem.SkuEmptyBinWhId.bin)) {
                    binList.add(getBinItem(skuBinItem.WhId, skuBinItem.SkuEmptyBinWhId));
                }
            }
        }
        if (!isResetSku && WmsConfig.getInstance().getConfig().IsCheckBindBin
                && WmsConfig.getInstance().getConfig().WmsSimplifyPack && !isExistPickingBin) {
            binList.add(new BinItem("", "[拣]仓位未绑定"));
        }
        showTable(binList, hasFreezeQty);
        showScanInfo("#2F4F4F");
        int count = binList.size();
        moveInTxt.setText("(" + count + ")");
    }

    private BinItem getBinItem(int storeType, SkuBinInfoWhIdBean.SkuItem skuItem) {
        // Builds the HTML label of a bin row: empty or replenish tag, store tag, bin type, bold
        // bin, quantity, stock-out, batch and frozen quantity; store type 2 with bin "A-01" and
        // quantity 5 gives "[销]<strong>A-01</strong>(5) ".
        String freezeBinText = "";
        String emptyBinText = "";
        if (skuItem.isEmptyBin) {
            emptyBinText = "[空]";
        }
        // The replenish tag replaces the empty tag whenever the bin text appears in mOtherBin.
        if (!StringUtil.isEmpty(mOtherBin) && mOtherBin.contains(skuItem.bin)) {
            emptyBinText = "[补]";
        }
        String storeText = "";
        if (storeType == 2) {
            storeText = "[销]";
        } else if (storeType == 3) {
            storeText = "[进]";
        } else if (storeType == 4) {
            storeText = "[次]";
        } else if (storeType == 6) {
            storeText = "[自1]";
        } else if (storeType == 7) {
            storeText = "[自2]";
        } else if (storeType == 8) {
            storeText = "[自3]";
        }
        String binHtml = "<strong>" + skuItem.bin + "</strong>";
        String qty = "(" + skuItem.qty + ") ";
        String productInfo = "";
        // Batch details appear only when produced batches are on and, with by-bin batching, the
        // row has a batch id.
        if (_WMSSetting.EnableProducedBatch && StringUtil.isNotEmpty(WmsConfig.getInstance().getConfig().EnableProducedBatchByBin ? skuItem.batchId : "")) {
            productInfo = showBatchInfo(skuItem);
        }
        if (StringUtil.isNotEmpty(productInfo)) {
            productInfo = productInfo + " ";
        }
        String stockOutStr = "";
        if (_WMSSetting.IsWavePreReduceStock && DecimalUtil.greaterThanZero(skuItem.stockOutQty)) {
            stockOutStr = "<font size=\"3\" color=\"red\">" + "缺:" + DecimalUtil.getShowBigDecimal(skuItem.stockOutQty) + "</font> ";
        }

        String pickingBinText = skuItem.binType;
        // Under simplified packing, bin type "Tran" and "Pack" get their own tags, any other
        // non-empty type is tagged as picking, and an empty type adds nothing.
        String freezeQty = emptyBinText + storeText + (_WMSSetting.WmsSimplifyPack ? (StringUtil.isEmpty(pickingBinText) ? "" : pickingBinText.equals("Tran") ? "[中转]" : pickingBinText.equals("Pack") ? "[存]" : "[拣]") : "") + binHtml + qty + stockOutStr + productInfo +
                (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(skuItem.freezeQty) ? "<font size=\"3\" color=\"red\"> 冻结库存:" + DecimalUtil.getShowBigDecimal(skuItem.freezeQty) + "</font> " : freezeBinText);
        BinItem binItem = new BinItem(skuItem.bin, freezeQty);
        return binItem;
    }

    private void showTable(List<BinItem> binItemList, boolean hasFreezeQty) {
        // Rows whose label contains the stock-out marker "缺" are listed first; two columns are
        // used when batch-by-bin or frozen stock needs wider cells, otherwise three.
        List<BinItem> binList = new ArrayList<>();
        List<BinItem> subList = new ArrayList<>();
        for (BinItem binItem : binItemList) {
            if (binItem.desc.contains("缺")) {
                binList.add(binItem);
            } else {
                subList.add(binItem);
            }
        }

        int colNum = 3;
        if ((_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) || hasFreezeQty) {
            colNum = 2;
        }
        binList.addAll(subList);
        mBinTableView.setBinList(binList, colNum);
    }

    /**
     * The lock only counts when a bin is actually typed in binEdit.
     */
    private boolean isLockBinEffective() {
        if (binEdit == null)
            return false;
        return isLockBin && StringUtil.isNotEmpty(binEdit.getText().toString().trim());
    }

    /**
     * Always clears per-scan state; isAllPage also clears order, supplier, scanned codes, total,
     * remark and, if unlocked, the bin; isClearBin also drops the bin table and, unless the lock
     * is in effect, the SKU info.
     */
    private void resetPage(boolean isAllPage, boolean isClearBin) {
        step = 0;
        isLoading = false;
        isPackToBin = false;
        isChooseBatch = false;
        isCheckPurchase = false;
        multipleText.setText("");
        multipleText.setTag(0);
        mPackId = "";
        mSkuId = "";
        mSkuSN = "";

        tv_batch_info.setText("");
        tv_batch_info.setVisibility(View.GONE);
        mPriceEdit.setText("");
        if (isAllPage) {
            mLastScanTextTV.setText("------");
            mScanTextTV.setText("------");
        }
        mSn = "";
        mSpinnerWhName.setSelection(0);
        skuEdit.setText("");
        qtyEdit.setText("");
        mTvQtyHint.setText("");
        mTvQtyHint.setVisibility(View.GONE);
        mWeightInputView.getEditor().setText("");
        qtyEdit.setHint("");
        pack2Edit.setText("");
        et_input_sn.setText("");
        mWeightInputView.getEditor().setText("");
        // Focus is cleared from each input here; initFastSwitchView at the end picks the field
        // that receives focus.
        setFocus(binEdit, false);
        setFocus(qtyEdit, false);
        setFocus(skuEdit, false);
        setFocus(et_input_sn, false);
        if (WmsConfig.getInstance().getConfig().PackActivated) {
            goodsNoTxt.setText("------");
            goodsNoTxt.setTextColor(getResources().getColor(R.color.black_text));
        }
        if (WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            resetProduct();
        }
        resetProduct();
        // The order row is hidden here and shown again by initFastSwitchView when order mode is
        // on.
        poidLayout.setVisibility(View.GONE);
        if (isAllPage) {
            poidEdit.setText("");
            checkPoId = null;
            mPOItems = new ArrayList<>();
            et_gys.setText("");

            mSkuSNList = new HashSet<>();
            backup_edit.setText("");

            skuSum = BigDecimal.ZERO;
            mTvOnShelvesSum.setText("(0)");

            if (!isLockBin) {
                mBinName = "";
                binEdit.setText("");
            }

            ToastUtil.getInstance().showToast("重置成功！");
        }
        if (isClearBin) {
            if (!isLockBinEffective()) {// 判断仓位是否锁定,否清空SKU锁定清空
                cleanSkuInfo();
            }
            mBinList.clear();
            moveInTxt.setText("(0)");
            mBinTableView.reset();
        }
        initFastSwitchView();
    }

    /**
     * 商品上架数量校验
     *
     * @param qty 上架数量
     */
    private void checkQty(final BigDecimal qty) {
        // Quantities must be positive and within MaxInputCount; with the over-receipt alert on, a
        // quantity above the order's remaining one needs confirmation, e.g. 12 against "10" asks
        // before handleQty.
        if (DecimalUtil.smallerAndEqualZero(qty)) {
            qtyEdit.setText("");
            showToast("上架数量必须大于0");
        } else if (DecimalUtil.greaterThan(qty, DecimalUtil.MaxInputCount)) {// 判断数量是否大于输入最大限制数量
            qtyEdit.setText("");
            showToast(R.string.err_number_out);
        } else if (WmsConfig.getInstance().getConfig().overInIsAlert()) {//设置了超进包括超收入库强提醒
            //根据实收数量和入库单未完成数量判断是否允许入库
            if (mPurchaseOrderDetailEntity != null
                    && mPurchaseOrderDetailEntity.unIOItems != null
                    && mPurchaseOrderDetailEntity.unIOItems.get(mSkuId) != null) {
                final BigDecimal unIO = DecimalUtil.toBigDecimal(mPurchaseOrderDetailEntity.unIOItems.get(mSkuId));
                if (DecimalUtil.greaterThan(qty, unIO)) {
                    DialogJst.sendConfrimMessage(this, "商品扫描数量[" + DecimalUtil.getShowBigDecimal(qty) + "]已大于剩余未进仓数量[" + DecimalUtil.getShowBigDecimal(unIO) + "],是否允许继续入库?", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            handleQty(qty);
                        }

                        @Override
                        public void onCancel() {
                            qtyEdit.setText("");
                        }
                    });
                } else {
                    handleQty(qty);
                }
            } else {
                handleQty(qty);
            }
        } else {
            handleQty(qty);
        }
    }

    private void handleQty(BigDecimal qty) {
        // When the default pack needs a produced batch and bins cannot hold several batches, the
        // chosen bin is cleared so a new one is scanned.
        if (!isAllowMultipleBatchByBin() && isProducedBatchByDefaultPack() && null != mSkuInfo && mSkuInfo.IsEnableProductionBatch) {//默认包装需要批次时，清空已有的仓位
            mBinName = "";
            binEdit.setText("");
        }
        // With prices recorded, focus moves to the price field and its Enter handler saves;
        // otherwise a missing bin leads to the bin field, else save runs with from=2.
        if (recordPrice) {
            setFocusAndSetTextNoDelay(mPriceEdit, "");
        } else {
            if (StringUtil.isEmpty(mBinName) && _WMSSetting.PackActivated) {
                doQtyDone();
            } else {
                save(qty, 2);
            }
        }
    }

    /**
     * 检验仓位是否符合入库要求
     */
    private void toBin() {
        // Saves with the bin field and the quantity field; whole-pack mode only records the bin,
        // since saveAll handles that save.
        String temp_bin = binEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(temp_bin)) {
            mBinName = temp_bin;
            if (!isShelvesAll) {
                save(DecimalUtil.toBigDecimal(qtyEdit.getText().toString()), 3);
            }
        } else {
            showToast("请扫描仓位");
        }
    }

    /**
     * 保存。
     * 如扫码直接保存，from=1
     * 如数量直接保存，from=2
     * 如仓位直接保存，from=3
     *
     * @param qty  上架数量
     * @param from 触发保存的来源
     */
    private void save(BigDecimal qty, final int from) {
        // The first call of a cycle runs calculatePurchaseIn and returns; that check sets
        // isCheckPurchase and calls save again, which then reaches the request.
        if (!isCheckPurchase) {
            calculatePurchaseIn();
            return;
        }
        String multipleString = multipleText.getText().toString();
        int multiple = (Integer) multipleText.getTag();
        // A sub-pack multiplier scales the quantity, so quantity 3 with tag 4 is sent as 12.
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && (!StringUtil.isEmpty(multipleString)) && multiple > 0) {
            qty = DecimalUtil.multiply(qty, multiple);
        }
        if (isPackToBin) {// 箱号走skuid参数
            mSkuId = mBinName;
        }

        final List<Object> paramList = new ArrayList<>();
        int lockPosition = mSpinnerWhName.getSelectedItemPosition();

        // With lock-warehouse mode on, position 0 is the blank entry, so a real warehouse must be
        // chosen first.
        if (lockPosition == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }
        FastToBinRequest fastToBinRequest = new FastToBinRequest();
        // Supplier id precedence: the order's supplier, then a positive supplierId, then a
        // positive supplier from the batch view below.
        if (checkPoId != null) {
            fastToBinRequest.PoId = checkPoId.getPo_id();
            fastToBinRequest.SupplierId = checkPoId.getSupplier_id();
        }
        if (isBio) {
            fastToBinRequest.inType = "bio";
        } else if (isMo) {
            fastToBinRequest.inType = "mo";
        }
        if (supplierId > 0) {
            fastToBinRequest.SupplierId = supplierId;
        }
        fastToBinRequest.BinName = mBinName;
        fastToBinRequest.SkuId = mSkuId;
        if (recordPrice) {
            fastToBinRequest.Price = mPriceEdit.getText().toString().trim();
        }
        if (!StringUtil.isEmpty(mSn)) {
            fastToBinRequest.SkuSn = mSn;
        } else {
            fastToBinRequest.SkuSn = mSkuSN;
        }
        if (isInputLock && mLockWhIdList.size() > 0) {
            fastToBinRequest.LockWhId = mLockWhIdList.get(lockPosition);
        }
        fastToBinRequest.Qty = qty;
        fastToBinRequest.BAutoIn = false;
        if (WmsConfig.getInstance().getConfig().PurchaseAutoIn) {
            // Auto-matching is stored per user name and defaults to true; it is sent only when
            // PurchaseAutoIn is on.
            fastToBinRequest.isAutoMatch = JustSP.get().getBoolean("key_on_shelves_auto_in" + JustSP.get().getUserName(), true);
        }
        fastToBinRequest.Remark = backup_edit.getText().toString();
        if (!TextUtils.equals(mCoId, "-1")) {// 非采购入库
            fastToBinRequest.PartnerBId = mCoId;
        }
        if (mSkuInfo != null && "packsn".equalsIgnoreCase(mSkuInfo.fromType)) {
            fastToBinRequest.packSkuSn = mSkuInfo.srcScanTxt;
        }
        // Batch fields are checked and sent only under these batch configurations; the checks
        // apply only while the source batch view is visible.
        if ((_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch)
                || (!_WMSSetting.WmsSimplifyPack && _WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin)
                || isProBatchOrPackBatch()) {
            if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(mProductView.getBatchId())) {
                DialogJst.showError(mBaseActivity, "操作提示:生产批次号必须填写！", 3);
                return;
            }
            if (mProductView.getVisibility() == View.VISIBLE && (JustSP.get().getBoolean("key_expiration_date", false) && StringUtil.isEmpty(mProductView.getExpirationDate()) || StringUtil.isEmpty(mProductView.getProducedDate()) && JustSP.get().getBoolean("ENDDATE_PRODUCTDATE", false))) {
                DialogJst.showError(mBaseActivity, "操作提示:有效期至必须填写！", 3);
                return;
            }
            if (mProductView.getVisibility() == View.VISIBLE && StringUtil.isEmpty(mProductView.getProducedDate())) {
                DialogJst.showError(mBaseActivity, "操作提示:生产日期必须填写！", 3);
                return;
            }
            fastToBinRequest.BatchId = currentProductView().getBatchId();
            fastToBinRequest.ProducedDate = currentProductView().getProducedDate();
            if (JustSP.get().getBoolean("key_expiration_date", false) || isChooseBatch) {
                fastToBinRequest.ExpirationDate = currentProductView().getExpirationDate();
            }
            if (currentProductView().getSupplierId() > 0) {
                fastToBinRequest.SupplierId = currentProductView().getSupplierId();
            }
            // Multi-batch default packs always send step 1; other SKUs send the current step.
            fastToBinRequest.Step = (isProducedBatchByDefaultPack() && mIsEnableProductionBatch) ? 1 : step;
        }
        paramList.add(JSON.toJSONString(fastToBinRequest));
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("uuid", uuid);
        // The request is built before this check, but a second save while one is pending is
        // dropped here.
        if (isLoading) {
            return;
        }
        isLoading = true;
        final BigDecimal finalQty = qty;
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx?isCombine=false", "FastToBin", paramList, headers, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject obj, String json) {
                step = 0;
                isLoading = false;
                // A "Code" reply means the bin needs batch data: "2" asks the user first, any
                // other value opens batch entry at once, and step 1 marks the next save.
                if (obj.containsKey("Code")) {
                    String code = obj.getString("Code");
                    if (code.equalsIgnoreCase("2")) {
                        DialogJst.sendConfrimMessage(QuickOnShelvesActivity.this, "当前仓位商品没有批次信息，是否输入批次信息?", new DialogJst.OnActionListener() {

                            @Override
                            public void onConfirm() {
                                step = 1;
                                mProductView.init(true);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        step = 1;
                        mProductView.init(true);
                    }
                    return;
                }
                // A "Date" reply proposes the batch already on the bin; confirming fills the batch
                // view and saves again through toBin, declining returns to the bin field.
                if (obj.containsKey("Date")) {//校验当前生产批次保质期和后台配置保质期是否相等
                    String prefix = "";
                    if (isBatchIdUnable() || isDateUnable()) {
                        prefix = "已有";
                    }
                    final String batchId = StringUtil.getString(obj, "BatchId");
                    String dateStr = StringUtil.getString(obj, "Date");
                    // Any time part after the first space is dropped, so only the date portion is
                    // shown and stored.
                    final String date = dateStr.contains(" ") ? dateStr.substring(0, dateStr.indexOf(" ")) : dateStr;
                    String expirationDateStr = StringUtil.getString(obj, "ExpirationDate");
                    final String expirationDate = expirationDateStr.contains(" ") ? expirationDateStr.substring(0, expirationDateStr.indexOf(" ")) : expirationDateStr;
                    final int supplierId = StringUtil.getIntValue(obj, "SupplierId");
                    final String supplierName = StringUtil.getString(obj, "SupplierName");
                    if (!StringUtil.isEmpty(batchId) && !isBatchIdUnable())
                        prefix += "生产批次号：" + batchId + ", ";
                    if (!isDateUnable()) {
                        if (!isEndDate) {// 生产日期
                            prefix += "生产日期：" + date + ", ";
                        }
                        if (StringUtil.isNotEmpty(expirationDate)) {
                            prefix += "有效期至：" + expirationDate + ", ";
                        }
                    }
                    if (!StringUtil.isEmpty(supplierName)) {
                        // The supplier name is shown only when batch warehouse rule 2 is set.
                        if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                            prefix += "供应商名称：" + supplierName + ", ";
                        }
                    }
                    String msg = StringUtil.isEmpty(prefix) ? "是否采用仓位上已有生产批次?" : prefix + "是否采用此生产批次?";
                    DialogJst.sendConfrimMessage(QuickOnShelvesActivity.this, msg, new DialogJst.OnActionListener() {

                        @Override
                        public void onConfirm() {
                            mProductView.initWithValue(true, batchId, date, expirationDate, supplierId, supplierName);
                            step = 1;
                            toBin();
                        }

                        @Override
                        public void onCancel() {
                            fillRecommendBinInfo();
                            setFocus(binEdit);
                        }
                    });

                } else {
                    // The batch line uses the batch view's supplier when it has one, otherwise the
                    // supplierName field.
                    String supplierName = currentProductView().getSupplierId() > 0 ? currentProductView().getSupplierName() : QuickOnShelvesActivity.this.supplierName;
                    if (!StringUtil.isEmpty(currentProductView().getBatchId())) {
                        if (!StringUtil.isEmpty(currentProductView().getExpirationDate())) {
                            tv_batch_info.setText(
                                    String.format(
                                            "批次号: %s  生产日期: %s  有效期至: %s  供应商: %s",
                                            currentProductView().getBatchId(),
                                            currentProductView().getProducedDate(),
                                            currentProductView().getExpirationDate(),
                                            supplierName
                                    ));
                        } else {
                            tv_batch_info.setText(
                                    String.format(
                                            "批次号: %s  生产日期: %s  供应商: %s",
                                            currentProductView().getBatchId(),
                                            currentProductView().getProducedDate(),
                                            supplierName));
                        }
                        tv_batch_info.setVisibility(View.VISIBLE);
                    } else {
                        tv_batch_info.setText("");
                        tv_batch_info.setVisibility(View.GONE);
                    }
                    resetProduct();
                    multipleText.setTag(0);
                    multipleText.setText("");
                    // Remembered for checkLastSku so the next scan of the same SKU can reuse this
                    // bin.
                    lastSkuid = mSkuId;
                    lastBin = mBinName;
                    try {
                        // A success without sku_items is reported and stops here, before totals,
                        // order quantities or focus are updated.
                        if (!obj.containsKey("sku_items")) {
                            DialogJst.showError(mBaseActivity, "操作提示:返回数据异常！", 3);
                            return;
                        }

                        JSONArray skubinitems = obj.getJSONArray("sku_items");

                        // Updates the shown bin quantities by bin name across all groups,
                        // including empty bins, so the table reflects the new stock.
                        for (int j = 0; j < skubinitems.size(); j++) {
                            JSONObject skubinitem = skubinitems.getJSONObject(j);
                            String bin = skubinitem.getString("bin");// 库存仓位
                            BigDecimal qty = skubinitem.getBigDecimal("qty");// 商品数量

                            if (!StringUtil.isEmpty(bin)) {
                                for (int i = 0; i < mBinList.size(); i++) {
                                    SkuBinInfoWhIdBean.SkuBinItem binItemWhId = mBinList.get(i);
                                    if (binItemWhId != null) {
                                        for (int l = 0; (binItemWhId.SkuBinItemsWhId != null && l < binItemWhId.SkuBinItemsWhId.size()); l++) {
                                            SkuBinInfoWhIdBean.SkuItem skuBinItem = binItemWhId.SkuBinItemsWhId.get(l);
                                            if (skuBinItem != null && bin.equals(skuBinItem.bin)) {
                                                skuBinItem.qty = qty;
                                            }
                                        }
                                        if(binItemWhId.SkuEmptyBinWhId != null && bin.equals(binItemWhId.SkuEmptyBinWhId.bin)) {
                                            binItemWhId.SkuEmptyBinWhId.qty = qty;
                                        }
                                    }
                                }
                            }
                        }

                        playEnd();
                        mPriceEdit.setText("");
                        skuSum = DecimalUtil.add(skuSum, finalQty);
                        mTvOnShelvesSum.setText("(" + DecimalUtil.getShowBigDecimal(skuSum) + ")");
                        showToast("商品上架成功！");

                        // Order accounting: ioQty grows and the remaining quantity shrinks by the
                        // saved amount, so "10" with 4 saved becomes "6".
                        if (isInByPO && null != mPOItems) {
                            for (int i = 0; i < mPOItems.size(); i++) {
                                PurchaseOrderDetailEntity.PItemsBean poItemsBean = mPOItems.get(i);
                                if (StringUtil.equalsIgnoreCase(poItemsBean.sku_id, mSkuId)) {
                                    poItemsBean.ioQty = DecimalUtil.add(poItemsBean.ioQty, finalQty);
                                    if (mPurchaseOrderDetailEntity != null && mPurchaseOrderDetailEntity.unIOItems != null && mPurchaseOrderDetailEntity.unIOItems.get(mSkuId) != null) {
                                        mPurchaseOrderDetailEntity.unIOItems.put(mSkuId, DecimalUtil.subtract(DecimalUtil.toBigDecimal(mPurchaseOrderDetailEntity.unIOItems.get(mSkuId)), finalQty).toString());
                                    }
                                }
                            }
                        }
                        et_input_sn.setText("");
                        mSn = "";
                        mSkuSNList.clear();
                        // from selects the next input: a scan save goes to doSkuIdDone, a quantity
                        // save goes to the bin or quantity step, and a bin save goes to doBinDone.
                        if (from == 1) {// 商品完成上架
                            doSkuIdDone();
                        } else if (from == 2) {
                            if (!StringUtil.isEmpty(binEdit.getText().toString())) {// 仓位不为空
                                doBinDone();
                            } else {
                                doQtyDone();// 数量完成上架
                            }


                        } else if (from == 3) {// 仓位完成上架
                            doBinDone();
                        }
                        uuid = UUID.randomUUID().toString();
                        showBinList(true);
                    } catch (Exception e) {
                        MyLog.e("error", e);
                        DialogJst.showError(mBaseActivity, e, 4);
                    }

                    String single = poidEdit != null ? poidEdit.getText().toString().trim() : "";
                    // With the over-receipt alert on and an order shown, 66 is passed to
                    // poidEdit.onEditorAction, which calls its editor listener, so the order
                    // reload runs if isKeyEnter accepts that code.
                    if (WmsConfig.getInstance().getConfig().overInIsAlert() && poidLayout != null && poidLayout.getVisibility() == View.VISIBLE && StringUtil.isNotEmpty(single)) {//处理连续扫码上架多个单
                        poidEdit.onEditorAction(66);
                    }

                }
            }

            @Override
            public void onFailure(int status, String content) {
                isLoading = false;
                DialogJst.showError(mBaseActivity, content, 3);
                // The multiplier survives a failed bin save or a locked bin, so a retry keeps it.
                if (from != 3 && !isLockBin) {
                    multipleText.setTag(0);
                    multipleText.setText("");
                }
                if (from == 1) {
                    skuEdit.setText("");
                    setFocus(skuEdit);
                } else if (from == 2) {
                    qtyEdit.setText("");
                    setFocus(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) ? mWeightInputView.getEditor() : qtyEdit);
                } else if (from == 3) {
                    // A failed bin save clears the bin; the source batch view is reopened if
                    // shown, otherwise an unlocked bin is re-entered, while a locked bin returns
                    // to the SKU field.
                    mBinName = "";
                    if (mProductView.getVisibility() == View.VISIBLE) {
                        mProductView.init(true);
                    } else if (!isLockBin) {
                        binEdit.setText("");
                        fillRecommendBinInfo();
                        setFocus(binEdit);
                    } else {//锁仓
                        skuEdit.setText("");
                        setFocus(skuEdit);
                    }
                }
                String single = poidEdit != null ? poidEdit.getText().toString().trim() : "";
                if (WmsConfig.getInstance().getConfig().overInIsAlert() && poidLayout != null && poidLayout.getVisibility() == View.VISIBLE && StringUtil.isNotEmpty(single)) {//处理连续扫码上架多个单
                    poidEdit.onEditorAction(66);
                }
            }

        });
    }

    // 整箱上架保存
    private void saveAll(List<Object> paramList) {
        // Posts pack and bin together; success clears the pack field and, unless the bin is
        // locked, the bin, then waits for the next pack.
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx?isCombine=false", "PurchaseAutoInAndToBinPlus", paramList, new RequestCallBack() {
            @Override
            public void onSuccess(Object json, String paramString) {
                try {
                    JSONObject binResult = JSONObject.parseObject(json.toString());
                    if (binResult == null) {
                        DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫箱号。[PurchaseAutoInAndToBinPlus]", 4);
                        return;
                    }
                    playEnd();
                    showToast("上架成功！");

                    // 重置整箱界面
                    pack2Edit.setText("");
                    if (!isLockBin) {
                        binEdit.setText("");
                        mBinName = "";
                    }
                    setFocusAndSetText(pack2Edit, "");
                } catch (Exception e) {
                    pack2Edit.setText("");
                    setFocus(pack2Edit);
                    DialogJst.showError(mBaseActivity, e, 4);
                }
            }

            @Override
            public void onFailure(int status, String content) {
                pack2Edit.setText("");
                setFocus(pack2Edit);
                DialogJst.showError(mBaseActivity, content, 3);
            }
        });
    }

    /**
     * 是否与上次上架的商品相同
     */
    private boolean checkLastSku(String skuid) {
        // Returns true only with a last SKU, last bin and current SKU; "A1" after "a1" matches
        // case-insensitively unless the change-bin preference is on, and a locked bin also returns
        // true.
        if (StringUtil.isEmpty(lastSkuid))
            return false;

        if (StringUtil.isEmpty(lastBin))
            return false;

        if (StringUtil.isEmpty(skuid))
            return false;

        if (skuid.equalsIgnoreCase(lastSkuid)
                && !JustSP.get().getBoolean("onshelf_samesku_change_bin", false)) {// 如果一致,且没有勾选必须变化仓位
            return true;
        } else if (isLockBin) {// 如果锁仓，直接返回
            return true;
        }

        return false;
    }

    private void setLockBinTxt(boolean bLock) {
        // Persists the state and clears the bin memory, so switching the lock never leaves an old
        // bin behind.
        if (bLock) {
            lockTxt.setImageResource(R.drawable.ic_lock);
            lockTxt.setSelected(true);
        } else {
            lockTxt.setImageResource(R.drawable.ic_unlock);
            lockTxt.setSelected(false);
        }

        isLockBin = bLock;
        mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));

        resetLockBin();
    }

    private void resetLockBin() {
        // Clears remembered SKU, bin and bound bin as well as the bin field.
        lastSkuid = "";
        lastBin = "";
        binEdit.setText("");
        mBinName = "";
        defaultBin = "";
    }

    /**
     * 获取箱号码
     *
     * @param id 扫描内容
     * @return 箱号
     */
    private String getPackId(String id) {
        // A JSON scan is read for its pack_id; any other text falls back to formatting the raw
        // scan.
        try {
            ScanModel m = JSON.parseObject(id, ScanModel.class);
            return formatPackId(m.pack_id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatPackId(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both batch views may consume the result first; only RESULT_OK results reach the switch
        // below.
        if (mProductView.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (mProductViewDst.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                PhotoSearchHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
                break;
            case 205: // 选择采购入库单
                // A picked order is filled in and looked up through the same editor action as a
                // typed one.
                String po_id = data != null ? data.getStringExtra("poId") : "";
                if (!StringUtil.isEmpty(po_id) && poidEdit != null) {
                    poidEdit.setText(po_id);
                    setFocusAndSetTextNoDelay(poidEdit, po_id);
                    poidEdit.onEditorAction(66);
                }
                break;
            case 100:
                // After settings return, preferences are reread, the page fully reset, and the
                // lock-warehouse spinner opened when that mode is on.
                handleCommonSetting();
                initFastSwitch();
                resetPage(true, true);
                if (isInputLock) {
                    mSpinnerWhName.performClick();
                }
                break;
            case 33://单独选择sku  response
            case 105:
                // A picked SKU is looked up with isChooseSkuCode set, so the multi-code picker is
                // not shown again.
                if (data != null) {
                    String skuId = data.getStringExtra("skuid");
                    if (!StringUtil.isEmpty(skuId)) {
                        skuEdit.setText(skuId);
                        isChooseSkuCode = true;
                        doSkuEnter(skuId, skuId, "");
                    }
                }
                break;
            case 301:// 供应商
                // supplyId must be numeric; any other value is refused before searchGys.
                if (!StringUtil.isQty(StringUtil.getDefaultString(data.getStringExtra("supplyId"), ""))) {
                    DialogJst.showError(mBaseActivity, "供应商编码异常，请重新选择供应商", 3);
                    return;
                }

                searchGys(
                        StringUtil.isQty(data.getStringExtra("supplyId")) ? (Integer
                                .valueOf(data.getStringExtra("supplyId")).intValue())
                                : 0,
                        data.getStringExtra("name"),
                        data.getStringExtra("supplyCode"));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        PhotoSearchHelper.getInstance(this).release();
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
        super.onDestroy();
    }

    /**
     * 设置选中的供应商
     */
    private void searchGys(final int supply_id, final String supply_name, final String supply_code) {
        // Stores the picked supplier and moves on to the pack field in whole-pack mode, else to
        // the SKU field.
        try {
            supplierId = supply_id;
            et_gys.setText(supply_name);
            if (isShelvesAll) {// 整箱上架
                setFocus(pack2Edit);
            } else {
                setFocus(skuEdit, true);
            }
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
            et_gys.setText("");
            setFocus(et_gys, true);
        }
    }

    /**
     * 加载唯一码所在仓位
     */
    private void loadSkuSnBins(final String skuSn) {
        // An empty reply stops the flow; an empty object goes on to analysisSkuInfo; a code
        // already on a bin is refused under forced pack-serial control 3.
        List<String> skuSns = new ArrayList<>();
        skuSns.add(skuSn);
        CommonRequest.loadSkuSnBins(this, skuSns, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }
                    JSONObject jsonObject = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (jsonObject == null || jsonObject.isEmpty()) {
                        analysisSkuInfo();
                    } else {
                        String binInfo = StringUtil.getString(jsonObject, skuSn);
                        if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
                                && mSkuInfo.isSkuSn()
                                && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3
                                && !StringUtil.isEmpty(binInfo)) {
                            DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(binInfo) ? " 不在仓位上，不允许操作" : " 属于仓位" + binInfo + "，不允许操作"), 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                        analysisSkuInfo();
                    }

                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    /**
     * 加载商品信息
     */
    private void doSkuEnter(final String skuInputValue, final String skuid, final String calSkuId) {

        // The previous scan moves to the last-scan line before the lookup; the supplier id is
        // passed only when supplier checking is on, else 0.
        mLastScanTextTV.setText(mScanTextTV.getText());
        mScanTextTV.setText(skuid);
        CommonRequest.getSkuInfo(this, Scan.Incount, skuInputValue, skuid, calSkuId, isCheckSupplier ? supplierId : 0, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if (mSkuInfo == null) {
                        DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }

                    // In serial-entry mode, a SKU that has neither a serial code nor serial
                    // numbers is refused when serial scanning is enforced.
                    if ((WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
                            || WmsConfig.getInstance().getConfig().PurchaseInMustScanSN)
                            && !mSkuInfo.isSkuSn()
                            && WmsConfig.getInstance().getConfig().GetSeriesNumberSku
                            && !mSkuInfo.IsSerialNumber
                            && isInputSn) {
                        DialogJst.showError(mBaseActivity, "商品未开启序列号", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }

                    if (mSkuInfo.isFromPackSn()) {
                        skuEdit.setText(mSkuInfo.SkuId);
                    }
                    // SKUs that must be scanned by unique code are refused unless serial entry is
                    // on.
                    if (SkuUtil.isInvalidByInMustScanSn(mSkuInfo) || SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                        if (!isInputSn) {
                            String msg = WmsConfig.getInstance().getConfig().PurchaseInMustScanSN ? "开启进仓入库强制扫描唯一码" : "开启仓内操作强制扫描唯一码";
                            DialogJst.showError(mBaseActivity, msg + "，请扫描唯一码/序列号", 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                    }

                    // Under forced pack-serial control 3, the code's current bin is checked before
                    // the SKU is accepted.
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
                            && mSkuInfo.isSkuSn()
                            && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        loadSkuSnBins(mSkuInfo.srcScanTxt);
                    } else {
                        analysisSkuInfo();
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg == null ? "商品信息不存在" : ajaxInfo.ErrorMsg, 3);
                    skuEdit.setText("");
                }
            }
        });
    }

    private void analysisSkuInfo() {
        // A code matching several SKUs opens the SKU chooser once, with the candidates passed as
        // temp data; the chosen SKU returns with request code 105.
        if (null != mSkuInfo.skuCodeItems && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            bundle.putString("co_id", mCoId);
            intent.putExtras(bundle);
            intent.setClass(this, ErpSkuListActivity.class);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetText(skuEdit, "");

        } else {
            showSkuInfo(mSkuInfo);
            boolean useAllSkuCodes = isChooseSkuCode;
            isChooseSkuCode = false;
            if (_WMSSetting.EnableProducedBatch) {
                mIsEnableProductionBatch = mSkuInfo.IsEnableProductionBatch;
            }
            // In order mode a SKU outside the order is refused unless over-receipt is "allow" and
            // out-of-order SKUs are allowed.
            if (!checkIsInByPO(mSkuInfo.SkuId) &&
                    !(WmsConfig.getInstance().getConfig().PurchaseInOverInbSetting.equalsIgnoreCase("allow")
                            && WmsConfig.getInstance().getConfig().PurchaseInAllowOutSku)) {
                skuEdit.setText("");
                DialogJst.showError(mBaseActivity, "该单据不包含此商品。", 3);
                return;
            }
            checkQualitySpeak(mSkuInfo.SkuId, useAllSkuCodes);

            // EnableString "-1" marks a disabled SKU; it plays a warning and continues only after
            // confirmation.
            if (mSkuInfo.EnableString.equals("-1")) {
                WaveSound.getInstance().playSkuForbidNoMax(mBaseContext);
                DialogJst.sendConfrimMessage(mBaseActivity, "商品禁用,是否继续操作？", new DialogJst.OnActionListener() {

                    @Override
                    public void onConfirm() {
                        doSkuScanSuccess(mSkuInfo);
                    }

                    @Override
                    public void onCancel() {
                        skuEdit.setText("");
                    }
                });

            } else {
                // Blocks produced-batch SKUs without shelf life when end dates are used, and SKUs
                // with no weight when quantity comes from weight.
                if (isEndDate && _WMSSetting.EnableProducedBatch && mSkuInfo.IsEnableProductionBatch && mSkuInfo.ShelfLife == 0) {
                    DialogJst.showError(mBaseActivity, "请先设置保质期", 3);
                    setFocusAndSetText(skuEdit, "");
                } else if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !mSkuInfo.isSkuSn() && !isByEach && mSkuInfo.Weight == 0) {
                    DialogJst.showError(mBaseActivity, "商品编码：" + mSkuInfo.SkuId + "，无重量，请在商品资料中维护商品净重", 3);
                    setFocusAndSetTextNoDelay(skuEdit, "");

                } else {
                    isSkuInputSn = mSkuInfo.isSn;
                    doSkuScanSuccess(mSkuInfo);
                }
            }

        }
    }

    private void doSkuScanSuccess(SkuInfo skuInfo) {

        mSkuInfo = skuInfo;
        // Serial mode per scan applies only to serial-tracked SKUs outside simple serial mode.
        isBySkuSN = !WmsConfig.getInstance().getConfig().IsSkuSnSimple && mSkuInfo.isSkuSn();
        // A sub-pack quantity sets the multiplier shown as "X n" and replaces the scanned code
        // with the base SKU id.
        if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
            multipleText.setText("X " + skuInfo.SubPackQty);
            multipleText.setTag(skuInfo.SubPackQty);
            //本来的商品编码缺少会导致保存的时候找不到原始商品，所以这里更新为原始的商品编码
            skuInfo.ScanSkuId = skuInfo.SkuId;
            skuEdit.setText(skuInfo.ScanSkuId);
        }
        //检查单件或多件重复扫描
        checkSkuEdit(skuInfo.ScanSkuId, skuInfo.SkuId);
        if (JustSP.get().getBoolean("show_product_other_1", false) && !StringUtil.isEmpty(mSkuInfo.other_1)) {
            mTvOther1.setText("其他属性：" + mSkuInfo.other_1);
            mTvOther1.setVisibility(View.VISIBLE);
        } else {
            mTvOther1.setVisibility(View.GONE);
        }
    }

    private void getLockWhIdList() {

        List<Object> paramList = new ArrayList<>();
        JustRequestUtil.post(Small.getContext(), "/app/wms/InCount/InCount.aspx", "LoadLockWarehouseData", paramList, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject jsonObject, String s) {
                try {

                    // Index 0 of both lists is blank to match the spinner's empty first choice;
                    // entries follow the order of the returned JSON object.
                    mLockWhIdList.clear();
                    mLockWhNameList.clear();
                    mLockWhNameList.add("");
                    mLockWhIdList.add("");
                    Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
                    for (Map.Entry entry : entrySet) {
                        mLockWhIdList.add(entry.getKey().toString());
                        mLockWhNameList.add(entry.getValue().toString());
                    }

                    lockAdapter = new ArrayAdapter<String>(QuickOnShelvesActivity.this, android.R.layout.simple_spinner_item, mLockWhNameList);
                    lockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSpinnerWhName.setAdapter(lockAdapter);
                    mSpinnerWhName.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }


    /**
     * 加载箱号信息
     */
    private void loadData(String arg, String type) {
        // Looks up the SKU's pack and batch records and keeps the first record's pack id in
        // mPackId.
        List<Object> paramList = new ArrayList<>();
        paramList.add(arg);
        paramList.add(type);
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx?isByProducedDate=true&&isAllowReturnValue=true", "GetSkuBin", paramList,
                new RequestCallBack<List<BatchIdListModel>>() {
                    @Override
                    public void onSuccess(final List<BatchIdListModel> mList, String desc) {
                        try {

                            if (mList.size() > 0 && mList.size() > 0) {
                                BatchIdListModel batchIdListModel = mList.get(0);
                                mPackId = batchIdListModel.pack_id;
                            }

                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 3);
                        }
                    }

                    @Override
                    public void onFailure(int status, String content) {
                        DialogJst.showError(mBaseActivity, content, 3);
                    }
                });
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }

    @Override
    protected String pageName() {
        return "快速采购上架";
    }

    private void resetProduct() {
        // Each batch view is reset only while it is visible.
        if (mProductView.getVisibility() == View.VISIBLE) {
            mProductView.init(false);
        }
        if (mProductViewDst.getVisibility() == View.VISIBLE) {
            mProductViewDst.init(false);
        }
    }

    /**
     * 加载库存为0的仓位
     */
    private void loadZeroBin() {
        try {
            // Empty-stock bins are listed only for a known SKU while the bin field has focus; a
            // picked bin fills the field only if it still has focus.
            if (StringUtil.isEmpty(mSkuId) || !binEdit.isFocused())
                return;

            List<Object> params = new ArrayList<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("IsInit", "false");
            jsonObject.put("SkuId", mSkuId);
            jsonObject.put("FromWarehouseType", "default");
            params.add(jsonObject.toJSONString());

            JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "GetEmptyStockJson",
                    params, new RequestCallBack<SkuBinInfoEntity>() {
                        @Override
                        public void onSuccess(final SkuBinInfoEntity skuBinInfoModel, String desc) {
                            if (skuBinInfoModel == null || skuBinInfoModel.pack_item == null || skuBinInfoModel.pack_item.isEmpty()) {
                                showToast("[" + mSkuId + "]暂无库存为0的仓位");
                                return;
                            }

                            List<BinItem> binItemList = new ArrayList<>();
                            for (SkuBinInfoEntity.PackItemBean packItemBean : skuBinInfoModel.pack_item) {
                                BinItem binItem = new BinItem(packItemBean.bin, packItemBean.bin + "(" + packItemBean.qty + ")");
                                binItemList.add(binItem);
                            }
                            final BinInfoDialog dialog = new BinInfoDialog(QuickOnShelvesActivity.this);
                            dialog.setOnBinSelectedListener(new BinInfoDialog.OnBinSelectedListener() {
                                @Override
                                public void onBinSelected(String binStr) {
                                    if (binEdit.isFocused()) {
                                        binEdit.setText(binStr);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show(binItemList);
                        }

                        @Override
                        public void onFailure(int status, String content) {
                            showToast(content);
                        }
                    });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    private boolean checkIsInByPO(String skuId) {
        // Outside order mode every SKU passes; in order mode the SKU must match an order item,
        // ignoring case.
        if (!isInByPO) {
            return true;
        }
        if (!StringUtil.isEmpty(skuId) && mPOItems != null && !mPOItems.isEmpty()) {
            for (PurchaseOrderDetailEntity.PItemsBean poItemsBean : mPOItems) {
                if (poItemsBean != null && skuId.equalsIgnoreCase(poItemsBean.sku_id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void showRemarkIfNeed() {
        // The remark row is shown by default.
        if (JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true)) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
        }
    }

    private void handleCommonSetting() {
        showRemarkIfNeed();
        //选中sku以后，不再刷新商品数据
        if (StringUtil.isEmpty(skuEdit.getText().toString()) || skuEdit.isFocused()) {
            initToBinWhIds(); // 仅处理仓区选择改变的配置
            return;
        }
        String oldToBinWhIds = JSON.toJSON(mToBinWhIds).toString();
        initToBinWhIds();
        if (!oldToBinWhIds.equals(JSON.toJSON(mToBinWhIds).toString())) {
            LoadSkuBinByWhIdBean loadSkuBinByWhIdBean = new LoadSkuBinByWhIdBean();
            if (!TextUtils.equals(mCoId, "-1")) {// 非采购入库
                loadSkuBinByWhIdBean.PartnerBId = mCoId;
            }
            List<String> skuIds = new ArrayList<>();
            skuIds.add(mSkuId);
            loadSkuBinByWhIdBean.SkuIds = skuIds;
            loadSkuBinByWhIdBean.IsCombine = false;
            loadSkuBinByWhIdBean.ToBinWhIds = mToBinWhIds;
            JustRequestUtil.postWebapiList(this, 10006, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfosByWhId", loadSkuBinByWhIdBean, new DataListListener<SkuBinInfoWhIdBean.SkuBinItem>() {
                @Override
                public void onSuccess(int requestCode, BaseListResponse<SkuBinInfoWhIdBean.SkuBinItem> response) {
                    if (response.code == 0 && response.data != null) {
                        mBinList.clear();
                        mBinList.addAll(response.data);
                        showBinList(false);
                        return;
                    }
                    showToast(getString(R.string.error_msg));
                }

                @Override
                public void onFailure(int requestCode, BaseListResponse<SkuBinInfoWhIdBean.SkuBinItem> response) {
                    showToast(getString(R.string.error_msg));
                }
            });
        }
    }

    /**
     * strbin ends as the bin of the first warehouse group matching the scanned bin, or else its
     * last bin. A different scanned bin is refused; with no bound bin the save goes on.
     */
    private void checkBin(final BigDecimal qty) {
        String strbin = "";
        // Only the first group is searched: with bins A, B, C, scanning B leaves strbin B and
        // saves, while scanning D leaves C and is refused.
        if (mBinList.size() > 0 && mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
            for (int j = 0; j < mBinList.get(0).SkuBinItemsWhId.size(); j++) {
                strbin = mBinList.get(0).SkuBinItemsWhId.get(j).bin;
                if (StringUtil.equalsIgnoreCase(mBinName, strbin)) {
                    break;
                }
            }
        }

        if (StringUtil.isNotEmpty(strbin) && !StringUtil.equalsIgnoreCase(mBinName, strbin)) {
            showToast("当前仓位与绑定仓位不一致，不允许操作！");
            setFocusAndSetText(binEdit, "");
            return;
        }
        save(qty, 3);
    }

    private void afterQtyCheckAndHandle() {

    }

    private void calculatePurchaseIn() {
        // Quantity is read as an int from qtyEdit and scaled by the multiplier; batch fields come
        // from the visible batch view.
        int qty = StringUtil.toInt(qtyEdit.getText().toString());
        String multipleString = multipleText.getText().toString();
        int multiple = StringUtil.toInt(multipleText.getTag().toString());
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                && (!StringUtil.isEmpty(multipleString))
                && multiple > 0) {
            qty *= multiple;
        }

        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();
        JSONObject sn = new JSONObject();
        JSONArray snArr = new JSONArray();
        item.put("SkuId", mSkuId);
        item.put("Qty", qty);
        item.put("BatchId", currentProductView().getBatchId());
        item.put("ProducedDate", currentProductView().getProducedDate());
        if (!StringUtil.isEmpty(currentProductView().getExpirationDate())) {
            item.put("ExpirationDate", currentProductView().getExpirationDate());
        }
        for (Object o : mSkuSNList) {
            sn.put(o.toString(), mSkuId);
        }
        item.put("sn", snArr);
        items.add(item);
        if (items.size() < 1) {
            showToast("当前没有扫描商品");
            return;
        }

        PurchaseInReqBean req = new PurchaseInReqBean();
        // In booking mode the order id goes out as BioId with PoId "0"; in every other mode it
        // goes out as PoId, defaulting to "0".
        if (isBio) {
            req.BioId = checkPoId != null ? String.valueOf(checkPoId.getPo_id()) : "0";
            req.PoId = "0";
        } else {
            req.PoId = checkPoId != null ? String.valueOf(checkPoId.getPo_id()) : "0";
        }
        req.SupplierId = checkPoId != null ? checkPoId.getSupplier_id() : 0;
        req.IsBulkPack = false;
        req.PackQty = 0;
        if (isBio) {
            req.InType = "bio";
        } else if (isMo) {
            req.InType = "mo";
        }
        if (!sn.isEmpty()) {
            req.SkuSns = sn.toJSONString();
        }
        req.Items = items.toJSONString();

        List<Object> paramList = new ArrayList<>();
        paramList.add(JSON.toJSONString(req));

        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "CheckPurchaseIn", paramList, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json, String desc) {
                // A missing or empty notinsku list lets save proceed; otherwise each over-order
                // SKU is listed and confirmation is required. The repeated save always uses
                // from=3.
                JSONArray notInSku = json.getJSONArray("notinsku");
                if (notInSku == null) {
                    isCheckPurchase = true;
                    save(DecimalUtil.toBigDecimal(qtyEdit.getText().toString()), 3);
                    return;
                }
                if (notInSku.size() > 0) {
                    String message = "";
                    for (int i = 0; i < notInSku.size(); i++) {
                        JSONObject skuItem = notInSku.getJSONObject(i);
                        message += "【" + skuItem.getString("sku_id") + "】" + "已超采购单数量" + skuItem.getInteger("qty") + "\n";
                    }
                    message += "是否允许快速采购上架？";
                    DialogJst.sendConfrimMessage(QuickOnShelvesActivity.this, message, new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            isCheckPurchase = true;
                            save(DecimalUtil.toBigDecimal(qtyEdit.getText().toString()), 3);
                        }

                        @Override
                        public void onCancel() {
                            setFocusAndSetTextNoDelay(binEdit, "");
                        }
                    });
                } else {
                    isCheckPurchase = true;
                    save(DecimalUtil.toBigDecimal(qtyEdit.getText().toString()), 3);
                }
            }

            @Override
            public void onFailure(int status, String content) {
                DialogJst.showError(QuickOnShelvesActivity.this, content, 3);
                setFocusAndSetTextNoDelay(binEdit, "");
            }
        });
    }

    private void checkQualitySpeak(String skuId, boolean userAllSkuCodes) {
        // In order mode a SKU on the order's quality list triggers a spoken prompt, delayed 200 ms
        // for picker selections.
        if (null != skuId) {
            if (isInByPO && mPurchaseOrderDetailEntity != null && !CommonUtil.isEmptyList(mPurchaseOrderDetailEntity.QualitySku)) {
                for (String qsSkuID : mPurchaseOrderDetailEntity.QualitySku) {
                    if (StringUtil.equalsIgnoreCase(qsSkuID, skuId)) { // 需要质检商品
                        skuEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                speak(getString(R.string.need_check_quality));
                            }
                        }, userAllSkuCodes ? 200 : 0);

                        return;
                    }
                }
            }
        }
    }

    /**
     * 单独处理多批次商品上架
     */
    private void goProductViewDst() {
        // Collects the order's batches for this SKU; exactly one batch is applied directly,
        // otherwise the destination batch view opens for manual entry.
        List<BatchIdListModel> miles = new ArrayList<>();
        if (!mPOItems.isEmpty()) {
            for (int i = 0; i < mPOItems.size(); i++) {
                if (StringUtil.isNotEmpty(mPOItems.get(i).batch_id) && mPOItems.get(i).sku_id.equalsIgnoreCase(mSkuInfo.SkuId)) {
                    BatchIdListModel model = new BatchIdListModel();
                    model.batch_id = mPOItems.get(i).batch_id;
                    model.produced_date = StringUtil.subStringSpace(mPOItems.get(i).produced_date);
                    model.expiration_date = StringUtil.subStringSpace(mPOItems.get(i).expiration_date);
                    model.supplier_id = mPOItems.get(i).supplier_id;
                    model.supplier_name = mPOItems.get(i).supplier_name;
                    model.isByPo = true;
                    model.status = "Confirmed";
                    miles.add(model);
                }
            }
        }
        if (miles.size() == 1) {
            isChooseBatch = true;
            if (isProBatchOrPackBatch()) {
                mProductViewDst.initWithValue(miles.get(0).batch_id, miles.get(0).produced_date, miles.get(0).expiration_date, miles.get(0).supplier_id, miles.get(0).supplier_name);
                //isByEach 单件模式不需要填写数量
                if (!isBySkuSN && !isInputSn && !isByEach) {
                    doSkuIdDone();
                } else {
                    qtyEdit.setText(String.valueOf(1));
                    checkQty(BigDecimal.ONE);
                }
            }
        } else {
            mProductViewDst.init(true);
        }
    }
    
    private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem item) {
        // Builds the HTML batch part of a bin row: batch id, the date produced by getEndDate, and
        // supplier name on its own line.
        String productStr = "<br/>";
        String batchId = isBatchIdUnable() ? "" : StringUtil.isEmpty(item.batchId) ? "" : item.batchId + " , ";
        productStr += batchId;
        String date = (StringUtil.isEmpty(item.created) || isDateUnable()) ? "" : item.created;
        String producedDate = getEndDate(mSkuId, date);
        productStr += producedDate;
        String supplierName = StringUtil.isEmpty(item.supplierName) ? "" : "<br/>" + item.supplierName;
        productStr += supplierName;
        return productStr;
    }

    private ProductViewV2 currentProductView() {
        // The source view wins while it is visible; otherwise batch data comes from the
        // destination view.
        if (mProductView.getVisibility() == View.VISIBLE) {
            return mProductView;
        }
        return mProductViewDst;
    }
}
