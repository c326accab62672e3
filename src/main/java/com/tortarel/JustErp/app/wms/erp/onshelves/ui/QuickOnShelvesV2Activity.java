/*
 * Runs a quick purchase putaway screen. The operator may load a purchase, processing or
 * appointment order and a supplier, then scans a SKU, enters a quantity (and optionally a price or
 * serial number) and scans a bin. Each entry is merged into mSkuInfoList, and the whole list is
 * submitted in one request. A scan passes through doSkuEnter, analysisSkuInfo, doSkuScanSuccess,
 * checkSkuEdit and afterGetSkuBinInfo, then through checkQty, handleQty or the bin field into
 * addScanSkuItem. Mode flags are read from preferences by initFastSwitch and applied to views by
 * initFastSwitchView. Saving first runs calculatePurchaseIn, which sets isCheckPurchase and calls
 * saveAll again.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.WeightInputView;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.incount.model.PurchaseInReqBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.adapter.ErpOnShelvesListViewAdapter;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.PurchaseOrderDetailEntity;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean;
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinByWhIdBean;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.erp.photosearch.helper.PhotoSearchHelper;
import com.tortarel.JustErp.app.wms.erp.photosearch.model.SimilarEntity;
import com.tortarel.JustErp.app.wms.erp.purchase.ui.PurchaseGoodsActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.BinInfoDialog;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.model.SkuBinInfoEntity;
import com.tortarel.JustErp.app.wms.model.BatchIdListModel;
import com.tortarel.JustErp.app.wms.model.CheckPoId;
import com.tortarel.JustErp.app.wms.model.onshelves.BinInfoModel;
import com.tortarel.JustErp.app.wms.model.onshelves.SkuInfoModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.PermissionsUtil;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.bintable.BinItem;
import com.tortarel.JustErp.lib.style.bintable.BinTableView;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ListScrollView;
import com.tortarel.JustErp.lib.utils.speechiat.IatUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.BaseResponse;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jaltador.small.Small;

/**
 * @description: 快速采购上架 V2版本
 */
public class QuickOnShelvesV2Activity extends ErpBaseActivity implements View.OnClickListener {
    private static final String TAG = "QuickOnShelvesV2Activity";

    /**
     * The value "-1" means no partner is set. It is replaced only from the intent's co_id extra in
     * initData. Bin lookups add PartnerBId only when it differs from "-1", and it is also passed
     * to the supplier list and the SKU code picker.
     */
    protected String mCoId = "-1";
    private TextView goodsNoTxt;//货号标签
    private TextView moveInTxt;
    private EditText skuEdit;//货号编辑框
    private EditText binEdit;//库位编辑框
    private RelativeLayout mLayoutBin;//库位布局
    private View qtyLayout;
    private EditText qtyEdit;//数量编辑框
    private View saveBtn;
    private TextView poidText;
    private ImageView lockTxt;// 是否锁定库位
    private EditText poidEdit;//采购单号
    private View poidLayout;//采购单布局
    /**
     * Non-null once LoadPurchaseByPoType succeeds for the typed order number. While it is null in
     * order mode, initFastSwitchView keeps focus on the order field. saveAll and
     * calculatePurchaseIn take the order id and supplier from it. A full reset nulls it when the
     * order is cleared.
     */
    private CheckPoId checkPoId;
    private TextView titleTxt;//title文本
    private ListScrollView scrollView;
    private BinTableView mBinTableView;
    private View resetBtn;
    private View selectSkuBtn;
    private SwipeMenuListView listLayout;
    private ErpOnShelvesListViewAdapter mAdapter;
    private EditText backup_edit;
    private View mZeroBinBtn;
    private ImageView btn_speech;
    private IatUtil mIatUtil;
    private View layout_gys;
    private EditText et_gys;
    /**
     * Set by the supplier code check and by the supplier list result. doSkuEnter passes it to the
     * SKU lookup only when isCheckSupplier is on; otherwise it sends 0.
     */
    private int supplierId; //选中的供应商ID
    /**
     * The tag holds the integer pack multiple, with 0 meaning none. addScanSkuItem casts the tag
     * to int and multiplies the quantity by it when ProducedBatchSkuPack is on and the text is
     * non-empty. Every reset path puts text "" and tag 0 back together.
     */
    private TextView multipleText;//倍数、箱数
    private TextView mTvTotal;
    private LinearLayout mLayoutLockWhId;
    private Spinner mSpinnerWhName;
    private WeightInputView mWeightInputView;
    private LinearLayout incount_order_select_btn;
    private RelativeLayout mRlRemark;
    private ArrayAdapter<String> lockAdapter;
    private View selectSupplierBtn;
    private TextView mLastScanTextTV;//上一次扫描结果
    private TextView mScanTextTV;//本次扫描结果
    private TextView mTvOther1;
    private TextView mTvQtyHint;
    private View mSalesLayout;
    private TextView mSalesTv;
    private TextView mTvByIId;
    private TextView mTvBySku;
    /**
     * Result of the server bin check for the first accepted bin. Its wh_id fixes the warehouse for
     * later bins. A full reset clears it only when the bin is not locked.
     */
    private BinInfoModel mBinInfoModel;

    /**
     * The bin the next entry goes to. An empty value sends the flow to the bin field instead of
     * adding the entry, and it forms the list key together with mSkuId.
     */
    private String mBinName = "";
    /**
     * Compared with each scanned code to start whole-pack putaway. In the shown code only loadData
     * fills it, and reSetPage clears it.
     */
    private String mPackId = "";
    /**
     * Every unique code and serial recorded this session, used to refuse repeats. Only a reset
     * with isReset true replaces it, so it survives saves and partial resets.
     */
    private Set<Object> mSkuSNList = new HashSet<>();
    /**
     * Bound bin from the last bin lookup. showScanInfo shows it when no stock bin is returned;
     * resetLockBin clears it.
     */
    private String defaultBin;// 归属库位
    /**
     * Per-warehouse bin data from the last lookup. The first warehouse's first bin is the
     * displayed and recommended bin, and checkBin matches against that warehouse's bins.
     */
    private List<SkuBinInfoWhIdBean.SkuBinItem> mBinList = new ArrayList<>();
    /**
     * SKU id of the entry being built. It keys mSkuInfoList together with mBinName, and keys the
     * order's remaining-quantity map.
     */
    private String mSkuId = "";
    /**
     * Serial or unique code of the current entry. addScanSkuItem appends it to the entry's SnList
     * only when it is non-empty, and reSetPage and doBinDone clear it.
     */
    private String mSkuSN = "";
    /**
     * checkLastSku compares this field and lastBin with the new SKU; resetLockBin clears both.
     */
    private String lastSkuid = "";
    private String lastBin = "";
    private JSONArray mTempBatchInfoList = new JSONArray();
    /**
     * Supplier sent with the save and the order check when not in order mode. It is 0 after a full
     * reset.
     */
    private int mInputSupplierId;
    private String supplierName = "";

    /**
     * The putaway list, with one entry per SKU and bin pair compared case-insensitively. The most
     * recently added or updated entry sits at index 0, and the whole list is submitted as Items.
     */
    private final List<SkuInfoModel> mSkuInfoList = new ArrayList<>();
    /**
     * Loaded order details. Its unIOItems map SKU id to remaining quantity as a string.
     * addScanSkuItem lowers that quantity and removeListItem raises it again when overInIsAlert is
     * on.
     */
    private PurchaseOrderDetailEntity mPurchaseOrderDetailEntity = null;
    /**
     * Order lines used by checkIsInByPO and handed to the goods picker. A full reset replaces it
     * with an empty list when the order is cleared.
     */
    private List<PurchaseOrderDetailEntity.PItemsBean> mPOItems = new ArrayList<>();

    /**
     * Replenishment bin text from the bin lookup. getBinItem tags any bin whose name it contains.
     */
    private String mOtherBin = "";
    private View mPriceLayout;
    private EditText mPriceEdit;
    private ImageView mIvSetting, mCameraBtn;

    //region flag
    private List<String> mLockWhIdList = new ArrayList<>();
    /**
     * Parallel to mLockWhIdList, with index 0 a blank placeholder. The spinner position indexes
     * both lists.
     */
    private List<String> mLockWhNameList = new ArrayList<>();
    /**
     * Bin chosen by showScanInfo. fillRecommendBinInfo copies it into the bin field when it is a
     * valid bin.
     */
    private String mRecommendBinInfo = "";
    /**
     * Warehouse ids sent with each bin lookup, rebuilt by initToBinWhIds from preferences.
     */
    private List<Integer> mToBinWhIds = new ArrayList<>();
    private View layout_input_sn, layout_sn_check;
    private EditText et_input_sn, mEtSnSub, mEtSnNumber;
    private View mBtnClear;
    /**
     * Prefix rule for serial validation, copied from its field on each serial Enter. The clear
     * button empties it together with mSnNumber.
     */
    private String mSnSub = "";
    private String mSnNumber = "";
    /**
     * Set when a scanned code equals mPackId and the whole-pack dialog is confirmed.
     * addScanSkuItem then stores the bin name as the entry's SKU id. Every reSetPage clears it.
     */
    private boolean isPackToBin = false;//标示整箱上架
    /**
     * When true, the bin field is kept across entries and bin lookups can be skipped. It is
     * persisted as the string "true" or "false" under ErpOnShelvesLockBin.
     */
    private boolean isLockBin = false;//是否锁定库位，默认不锁定
    /**
     * Recomputed by doSkuScanSuccess for each SKU. afterGetSkuBinInfo declares a local variable of
     * the same name, so its uses there read the local value.
     */
    private boolean isBySkuSN = false;//是否转入序列号商品
    private boolean isInputGys = false;//是否启用手动录入供应商
    /**
     * Set when a SKU comes back from a picker, so analysisSkuInfo does not reopen the SKU code
     * picker for that same SKU. analysisSkuInfo resets it to false after reading it.
     */
    private boolean isChooseSkuCode = false;//是否重新选择过商品编码
    /**
     * Copied from mSkuInfo.isSn in analysisSkuInfo. afterGetSkuBinInfo then forces quantity 1 and
     * records the scanned code as the serial.
     */
    private boolean isSkuInputSn = false;//是否录入序列号（转入序列号商品时判断）
    private boolean isInByPO = false;//采购单上架
    private boolean isInputLock = false;// 启用虚拟仓
    private boolean isMo;//启用上架加工单
    private boolean isBio;//启用上架预约单
    /**
     * False until the order quantity check passes. saveAll runs calculatePurchaseIn first while it
     * is false, and only reSetPage sets it back to false.
     */
    private boolean isCheckPurchase = false;
    /**
     * When true, a full data reset also clears the loaded order. When false, the order survives a
     * save unless the reset button is used.
     */
    private boolean isClearPoV2 = true;//是否清除采购单，默认开启
    /**
     * True only when both the remote and local price switches are on. The price field then becomes
     * a required step after the quantity.
     */
    private boolean recordPrice = true;//是否录入价格
    private boolean isInputSn = false;//是否录序列号
    private boolean isCheckSupplier;
    /**
     * Enables the prefix and length check on typed serials. It requires GetSeriesNumberSku.
     */
    private boolean isChecked = false;
    /**
     * Selects how the list is shown: grouped by item id (iId), or one row per SKU and bin entry.
     * See getAdapterData.
     */
    private boolean isByIId;

    /**
     * Set while BatchFastToBin is in flight, so a second tap on save returns early. Both callbacks
     * and reSetPage clear it.
     */
    private boolean isLoading = false;
    //endregion

    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        // Builds the single swipe item, 90 dp wide. Because it is the only item, onMenuItemClick
        // treats index 0 as delete.
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem itemDelete = new SwipeMenuItem(getApplicationContext());
            itemDelete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            itemDelete.setWidth(DensityUtil.dp2px(90));
            itemDelete.setTitle("删 除");
            itemDelete.setTitleSize(18);
            itemDelete.setTitleColor(Color.WHITE);
            menu.addMenuItem(itemDelete);

        }
    };

    /**
     * The call order matters. initComponse binds the views that initData writes to. initData runs
     * initFastSwitch, which sets the flags initPage applies through initFastSwitchView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_quick_on_shelves_v2);

        setUpIat();
        initComponse();
        initData();
        initPage();
    }

    /**
     * Sets the title and remark visibility, applies the mode flags with initial focus, and shows
     * the zero-stock bin button only when packing is active and its preference is on.
     */
    private void initPage() {
        showRemarkIfNeed();
        titleTxt.setText("快速采购上架");
        UMengEvent.onShelvesClick("快速采购上架V2");
        initFastSwitchView(true);
        if(_WMSSetting.PackActivated&& JustSP.get().getBoolean("on_shelves_show_zero_bin",false)){
            mZeroBinBtn.setVisibility(View.VISIBLE);
        }else {
            mZeroBinBtn.setVisibility(View.GONE);
        }
        initByStatus();
    }

    /**
     * Speech recognition results replace the remark text; recognition errors are ignored.
     */
    private void setUpIat() {
        mIatUtil = new IatUtil(this, new IatUtil.OnIatResult() {
            @Override
            public void onResult(String results) {
                backup_edit.setText(results);
                if (titleTxt != null) {
                    UMengEvent.xunfeiOcr(titleTxt.getText().toString());
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /**
     * Reads the partner id and lock state, wires the camera button and the per-scan icon, then
     * starts loading the virtual warehouse list and builds the target warehouse ids.
     */
    private void initData() {
        // co_id is read only when the intent lacks this particular extra; otherwise mCoId stays
        // "-1".
        if (!getIntent().hasExtra("NTeRQWvye18AkPd6G")) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("co_id")) {
                    mCoId = bundle.getString("co_id", "-1");
                }
            }
        }
        // The lock icon is usable only when a bin may hold multiple SKUs and the lock display
        // preference is on. Otherwise the lock is forced off. setLockBinTxt also persists the
        // state and clears the current bin.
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

        mCameraBtn = (ImageView) findViewById(R.id.top_home_btn);
        mCameraBtn.setVisibility(_WMSSetting.AppImageRecognition ? View.VISIBLE : View.GONE);
        mCameraBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_white_path));
        // A tap opens the photo capture. A long press opens the similar-SKU list only if an
        // earlier photo search left results.
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto2();
            }
        });
        mCameraBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LinkedHashMap<String, SimilarEntity> similarEntityMap = PhotoSearchHelper.getInstance(QuickOnShelvesV2Activity.this).getSimilarEntityMap();
                if (similarEntityMap != null && !similarEntityMap.isEmpty()) {
                    PhotoSearchHelper.getInstance(QuickOnShelvesV2Activity.this).gotoSimilarSkuListActivity();
                } else {
                    ToastUtil.getInstance().showToast("无图片数据，请先拍照");
                }

                return true;
            }
        });
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }

        // Manual SKU selection is hidden when the setting forbids it. The bin row appears only
        // when packing (bins) is active.
        selectSkuBtn.setVisibility(_WMSSetting.IsPDANotAllowSelectSku ? View.GONE : View.VISIBLE);
        mLayoutBin.setVisibility(_WMSSetting.PackActivated ? View.VISIBLE : View.GONE);
        // Asynchronous; the virtual warehouse spinner stays empty until the response arrives.
        getLockWhIdList();
        initToBinWhIds();
    }

    /**
     * Reads all mode switches from preferences. When adding stock without an order is not allowed,
     * it first forces order mode on and turns supplier entry and the virtual warehouse off in
     * preferences, so those values win.
     */
    private void initFastSwitch() {
        if (!WmsConfig.getInstance().getConfig().AddInWithoutPurchase) {
            mSp.putBoolean("setting_input_putaway_orders_v2", true);
            mSp.putBoolean("setting_input_gys_v2", false);
            mSp.putBoolean("shelves_setting_is_all_v2", false);
            mSp.putBoolean("setting_input_lock_v2", false);
        }
        isInByPO = mSp.getBoolean("setting_input_putaway_orders_v2", false);
        isInputGys = mSp.getBoolean("setting_input_gys_v2", false);
        isInputLock = mSp.getBoolean("setting_input_lock_v2", false);
        isMo = mSp.getBoolean("fast_shelves_setting_mo_v2");
        isBio = mSp.getBoolean("fast_shelves_setting_bio_v2");
        isClearPoV2 = mSp.getBoolean("key_on_shelves_clear_po_v2", true);
        isCheckSupplier = mSp.getBoolean("key_quick_on_shelves_v2_check_supplier");
        // Serial entry and serial checking both require GetSeriesNumberSku, whatever the stored
        // preference says.
        recordPrice = JustSP.get().getBoolean("key_incount_price_remote") && JustSP.get().getBoolean("key_incount_price_local_onshelve");
        isInputSn = _WMSSetting.GetSeriesNumberSku && mSp.getBoolean("shelves_setting_input_sn_v2", false);
        isChecked = _WMSSetting.GetSeriesNumberSku && mSp.getBoolean("shelves_setting_sn_check_v2", false);
    }

    /**
     * Applies the mode flags to the views and picks where focus goes. The SKU field is the
     * default. The supplier field wins when supplier entry is on and both the list and the field
     * are empty. Order mode then overrides both and points at the order field until an order is
     * loaded.
     */
    private void initFastSwitchView(boolean isFocus) {
        EditText focusView = skuEdit;
        if (isInputSn) {
            layout_input_sn.setVisibility(View.VISIBLE);
            zhuTxt.setClickable(false);
            // Serial entry forces per-scan mode and disables the per-scan toggle, because each
            // serial counts as one unit.
            isByEach = true;
        } else {
            layout_input_sn.setVisibility(View.GONE);
            zhuTxt.setClickable(true);
        }
        if (isInputGys) {
            layout_gys.setVisibility(View.VISIBLE);
            if (mSkuInfoList.size() == 0 && StringUtil.isEmpty(et_gys.getText().toString())) {
                focusView = et_gys;
            }
        } else {
            layout_gys.setVisibility(View.GONE);
        }
        if (isInByPO) {
            poidLayout.setVisibility(View.VISIBLE);
            incount_order_select_btn.setVisibility(View.VISIBLE);
            focusView = checkPoId == null ? poidEdit : skuEdit;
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
        if (isFocus) {
            setFocus(focusView);
        }
        if (isByEach) {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu);
        } else {
            zhuTxt.setImageResource(R.drawable.icon_scan_zhu_off);
        }
        // Quantity is hidden in per-scan mode, since each scan then adds 1.
        qtyLayout.setVisibility(isByEach?View.GONE:View.VISIBLE);
        mLayoutLockWhId.setVisibility(isInputLock?View.VISIBLE:View.GONE);
        mPriceLayout.setVisibility(recordPrice?View.VISIBLE:View.GONE);
        layout_sn_check.setVisibility(isChecked?View.VISIBLE:View.GONE);
    }
    //囤货分仓 选项
    private void initToBinWhIds() {
        // Example: with the main-warehouse preference at its default true and the other-warehouse
        // id at its default -99, the list is [1]; with another id of 5 it becomes [1, 5].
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

    /**
     * Dispatches the toolbar and list buttons. The settings screen returns with request 100 and
     * the supplier list with 301. The two mode tabs rebuild the adapter rows from mSkuInfoList.
     */
    @Override
    public void onClick(View v) {
        if (v == resetBtn) {
            // After confirmation, clears the remembered bin and runs a full reset, which also
            // empties the scanned-code set and the order.
            DialogJst.sendConfrimMessage(mBaseActivity, "是否重置？", new Handler() {
                public void handleMessage(Message msg) {
                    resetLockBin();
                    reSetPage(true, true);
                }
            });
        } else if (v == mIvSetting) {
            // Type "14" is passed to the settings screen; onActivityResult re-reads the switches
            // when request 100 returns.
            Intent intent = new Intent();
            intent.putExtra("type", "14");
            intent.setClass(this, ErpShelvesSettingActivity.class);
            startActivityForResult(intent, 100);
        } else if (v == btn_speech) {
            if (PermissionsUtil.checkAudioPermission(this)) {
                mIatUtil.ofSpeechRecord();
            }
        } else if (v == saveBtn) {
            saveAll();
        } else if (v == selectSupplierBtn) {
            Intent intent = new Intent();
            intent.setClassName(this, "com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity");
            Bundle bundle = new Bundle();
            bundle.putString("from", "js");
            bundle.putString("co_id", mCoId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 301);
            this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
        } else if (v == mZeroBinBtn) {
            loadZeroBin();
        }else if(v==mTvBySku){
            // Tapping the tab that is already active does nothing. Otherwise the mode flips and
            // the same entries are regrouped.
            if (!isByIId){
                return;
            }
            isByIId = false;
            initByStatus();
            mAdapter.changeListData(getAdapterData());
        }else if(v==mTvByIId){
            if (isByIId){
                return;
            }
            isByIId = true;
            initByStatus();
            mAdapter.changeListData(getAdapterData());
        }
    }

    /**
     * Asks for confirmation before leaving while the list has rows, because unsaved entries are
     * lost on exit.
     */
    @Override
    public void onBackPressed() {
        if (null != mAdapter && mAdapter.getCount() > 0) {
            DialogJst.sendConfrimMessage(this, "上架清单中有扫描商品是否确认退出", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    QuickOnShelvesV2Activity.super.onBackPressed();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            super.onBackPressed();
        }
    }

    private void initByStatus(){
        if (isByIId){
            mTvByIId.setSelected(true);
            mTvBySku.setSelected(false);
        }else{
            mTvByIId.setSelected(false);
            mTvBySku.setSelected(true);
        }
    }

    /**
     * Binds every view and installs the Enter handlers that drive the scan flow: order, supplier,
     * SKU, quantity or weight, price, serial and bin.
     */
    private void initComponse() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        multipleText = findViewById(R.id.tv_multiple);
        // addScanSkuItem casts this tag to int, so it must hold an integer before the first entry
        // is added.
        multipleText.setTag(0);
        mLastScanTextTV = findViewById(R.id.last_scan_result_text);
        mScanTextTV = findViewById(R.id.scan_result_text);
        incount_order_select_btn = findViewById(R.id.incount_order_select_btn);
        selectSupplierBtn = findViewById(R.id.incount_supplier_select_btn);
        qtyLayout = findViewById(R.id.on_shelves_num_layout);
        poidLayout = findViewById(R.id.on_poid_layout);
        titleTxt = findViewById(R.id.top_title);
        goodsNoTxt = findViewById(R.id.on_shelves_no_text);
        moveInTxt = findViewById(R.id.on_shelves_out_stock_text);
        mBinTableView = findViewById(R.id.bin_table_view);
        // A double-tapped bin in the table fills the bin field only while that field has focus.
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
        saveBtn = findViewById(R.id.on_shelves_save);
        lockTxt = findViewById(R.id.lock_txt);
        poidText = findViewById(R.id.poid_text);
        skuEdit = findViewById(R.id.on_shelves_no_edit);
        qtyEdit = findViewById(R.id.on_shelves_num_edit);
        binEdit = findViewById(R.id.on_shelves_in_edit);
        poidEdit = findViewById(R.id.on_poid_edit);
        backup_edit = findViewById(R.id.backup_edit);
        btn_speech = findViewById(R.id.btn_speech);
        layout_gys = findViewById(R.id.layout_gys);
        et_gys = findViewById(R.id.et_gys);
        mLayoutBin = findViewById(R.id.layout_bin);
        listLayout = findViewById(R.id.incount_inlist_layout);
        scrollView = findViewById(R.id.scrollView);
        mTvTotal = findViewById(R.id.scan_total_text);
        mLayoutLockWhId = findViewById(R.id.layout_lockWhId);
        mSpinnerWhName = findViewById(R.id.spinner_wh_name);
        mWeightInputView = findViewById(R.id.weight_input_view);
        mRlRemark = findViewById(R.id.rl_remark);
        mTvOther1 = findViewById(R.id.tv_other_1);

        mZeroBinBtn = findViewById(R.id.zero_bin_btn);
        mSalesLayout = findViewById(R.id.sales_layout);
        mSalesTv = findViewById(R.id.sales_tv);

        mIvSetting = findViewById(R.id.top_right_setting);
        mPriceLayout = findViewById(R.id.layout_incount_price_edit);
        mPriceEdit = findViewById(R.id.incount_price_edit);
        layout_input_sn = findViewById(R.id.layout_input_sn);
        layout_sn_check = findViewById(R.id.layout_sn_check);
        et_input_sn = findViewById(R.id.et_input_sn);
        mEtSnSub = findViewById(R.id.et_sn_sub);
        mEtSnNumber = findViewById(R.id.et_sn_number);
        mBtnClear = findViewById(R.id.btn_clear);
        mTvBySku = findViewById(R.id.tv_by_sku);
        mTvByIId = findViewById(R.id.tv_by_iid);
        mTvQtyHint = findViewById(R.id.tv_qty_hint);

        addEditChangTextListener(poidEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(et_input_sn);
        addEditChangTextListener(binEdit);
        addEditChangTextListener(et_gys);
        addEditChangTextListener(mWeightInputView.getEditor());
        // Quantity and price get the numeric listener; the other fields get the text listener.
        addEditChangNumTextListener(qtyEdit);
        addEditChangNumTextListener(mPriceEdit);

        scrollView.setListView(listLayout);
        listLayout.setMenuCreator(creator);
        // Deletion asks for confirmation, then removeListItem updates the list, the adapter and
        // the totals.
        listLayout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        DialogJst.sendConfrimMessage(mBaseActivity, "确认删除？", new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                removeListItem(position);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        break;
                }
                return false;
            }
        });
        // 只允许向左滑动展示菜单
        listLayout.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // Starts empty because mSkuInfoList is empty at this point.
        mAdapter = new ErpOnShelvesListViewAdapter(mBaseContext, getAdapterData());
        listLayout.setAdapter(mAdapter);

        btn_speech.setOnClickListener(this);
        selectSupplierBtn.setOnClickListener(this);
        mZeroBinBtn.setOnClickListener(this);
        mTvBySku.setOnClickListener(this);
        mTvByIId.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        mIvSetting.setVisibility(View.VISIBLE);
        mIvSetting.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        setFocus(poidEdit, false);
        // Weight entry replaces typed quantity only when its preference is on and per-scan mode is
        // off.
        mWeightInputView.setVisibility(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)
                && !isByEach ? View.VISIBLE : View.GONE);
        // When switchByeach returns true the quantity row (and the weight row, if weight entry is
        // enabled) is hidden, matching per-scan mode; otherwise they are shown again.
        zhuTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (switchByeach()) {
                    qtyLayout.setVisibility(View.GONE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)){
                        mWeightInputView.setVisibility(View.GONE);
                    }
                } else {
                    qtyLayout.setVisibility(View.VISIBLE);
                    if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)){
                        mWeightInputView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Unlike setLockBinTxt, this toggle keeps the current bin, so a bin already scanned
        // becomes the locked bin.
        lockTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLockBin = !isLockBin;
                if (isLockBin) {
                    lockTxt.setImageResource(R.drawable.ic_lock);
                    lockTxt.setSelected(true);
                } else {
                    lockTxt.setImageResource(R.drawable.ic_unlock);
                    lockTxt.setSelected(false);
                }
                mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));
            }
        });
        setNumEditView(mWeightInputView.getEditor(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    if (StringUtil.isEmpty(mWeightInputView.getEditor().getText().toString())) {
                        setFocus(qtyEdit);
                    } else {
                        // Quantity is the weight divided by the SKU's unit weight, rounded by
                        // FloatSaveOne. Example: 2.5 divided by 0.5 gives 5.0. A weight below one
                        // unit, or a SKU without a weight, is refused and the field is cleared.
                        Float weight = StringUtil.toFloat(mWeightInputView.getEditor().getText().toString().trim());
                        if (mSkuInfo != null && mSkuInfo.Weight > 0 && weight >= mSkuInfo.Weight) {
                            qtyEdit.setText(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight) + "");
                            qtyEdit.setHint(StringUtil.FloatSaveOne(weight / mSkuInfo.Weight) + "");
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
        }), "numberDecimal");
        // Runs when a quantity is entered. Zero or negative values are refused. Values above the
        // stored limit need confirmation, and cancelling clears the field. Accepted values go to
        // checkQty.
        setNumEditView(qtyEdit, new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                final BigDecimal qty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
                if (DecimalUtil.smallerAndEqualZero(qty)) {
                    showToast("请输入正确的数量！");
                    qtyEdit.setText("");
                    return true;
                }
                if (DecimalUtil.greaterThan(qty, mSp.getSkuQtyLimit())) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "数量超过预设值，是否确认输入准确？", new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            checkQty(qty);
                            return true;
                        }
                    }), new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            qtyEdit.setText("");
                            return true;
                        }
                    }));
                } else {
                    checkQty(qty);
                }
                return true;
            }
        }));

        // The price is required. If a bin is already known, the entry is added with the typed
        // quantity; otherwise doQtyDone moves on to the bin step.
        mPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    if (StringUtil.isEmpty(mPriceEdit.getText().toString().trim())) {
                        showToast("请输入价格");
                        return true;
                    }
                    if (!StringUtil.isEmpty(mBinName)) {
                        BigDecimal skuQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString().trim());
                        addScanSkuItem(skuQty);
                    } else {
                        doQtyDone();
                    }
                }
                return true;
            }
        });
        // Dispatches a SKU scan. Two special texts open the camera when image recognition is on.
        // Order mode skips the prefix handling and the pack check and goes straight to the lookup.
        // Otherwise, with PrefixCode on, the raw text stays in realSkuId and the prefix-stripped
        // SKU goes in perfixSkuId.
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    String skuID = skuEdit.getText().toString().trim();
                    String realSkuId = skuEdit.getText().toString().trim();
                    if ((realSkuId.equalsIgnoreCase("-photograph-") || realSkuId.equalsIgnoreCase("-photograph2-")) && _WMSSetting.AppImageRecognition) {
                        takePhoto2();
                        setFocusAndSetText(skuEdit, "");
                        return true;
                    } else {
                        if (isInByPO) {
                            if (TextUtils.isEmpty(realSkuId)) {
                                setFocusAndSetText(skuEdit, "");
                                return true;
                            }
                            doSkuEnter(skuID, Utility.formatSkuId(skuEdit), "");
                            return true;
                        }
                        String perfixSkuId = "";
                        if (_WMSSetting.PrefixCode) {
                            perfixSkuId = Utility.formatSkuIdWithPerfix(skuEdit).get("sku");
                        } else {
                            realSkuId = Utility.formatSkuId(skuEdit);
                        }
                        if (StringUtil.isEmpty(realSkuId)) {
                            showToast("商品编码不能为空！");
                            setFocus(skuEdit);
                            return true;
                        }
                        // A code equal to the known pack id means whole-pack putaway, unless that
                        // feature is closed.
                        if (!StringUtil.isEmpty(mPackId) && formatPackId(realSkuId).equals(String.valueOf(mPackId))) {
                            if (_WMSSetting.WmsClosePackToBin) {
                                showToast("整箱上架功能未开启");
                                skuEdit.setText("");
                            } else {
                                DialogJst.sendConfrimMessage(QuickOnShelvesV2Activity.this, "确认是否整个箱商品上架？", new DialogJst.OnActionListener() {
                                    @Override
                                    public void onConfirm() {
                                        isPackToBin = true;
                                        // With a locked, non-empty bin, the pack is added at once
                                        // with quantity zero; otherwise focus moves to the bin
                                        // field.
                                        if (isLockBin && !StringUtil.isEmpty(mBinName)) {
                                            addScanSkuItem(BigDecimal.ZERO);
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
                        // 检测商品编码
                        if (!checkSkuId(realSkuId)) {
                            return true;
                        }
                        doSkuEnter(skuID, realSkuId, perfixSkuId);
                    }
                }
                return true;
            }
        });

        // Runs when a bin is entered. An empty bin or a bin in the wrong format is refused locally
        // before the server CheckBin request. Only a successful check continues.
        binEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    final String binStr = binEdit.getText().toString().trim();
                    if (StringUtil.isEmpty(binStr)) {
                        showToast("请扫描仓位");
                        return true;
                    }
                    boolean isBin = Utility.isBin(binStr);
                    if (!isBin) {
                        showToast("仓位扫描错误");
                        return true;
                    }

                    loadBinInfo(binStr, new CheckBinCallback() {
                        @Override
                        public void onCheckBin(BinInfoModel binInfoModel) {
                            // Example: if the first accepted bin is in warehouse "1", a later bin
                            // in warehouse "2" is refused and the field is cleared. mBinInfoModel
                            // only changes once the warehouse matches.
                            String oldWhId = mBinInfoModel == null ? "" : mBinInfoModel.wh_id;
                            if (StringUtil.isNotEmpty(oldWhId) && !StringUtil.equalsIgnoreCase(oldWhId, binInfoModel.wh_id)) {
                                DialogJst.showError(QuickOnShelvesV2Activity.this, "扫描仓位所在仓库不同，不允许上架", 2);
                                setFocusAndSetTextNoDelay(binEdit, "");
                                return;
                            }
                            mBinInfoModel = binInfoModel;
                            BigDecimal skuQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());

                            mBinName = binStr;
                            hideInputSoft(binEdit);
                            // SKUs that need a bound bin go through checkBin; other SKUs are added
                            // at once with the typed quantity.
                            if (SkuUtil.isNeedCheckBin(mSkuInfo)) {//判断sku和bin的关联关系
                                checkBin(skuQty);
                            } else {
                                addScanSkuItem(skuQty);
                            }
                        }
                    });
                }
                return true;
            }
        });
        // The server checks the supplier code and returns its id and optional name. The id is
        // stored both as the lookup filter and as the supplier sent on save. A failure clears the
        // field and keeps focus there.
        et_gys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String gysText = et_gys.getText().toString();
                    if (StringUtil.isEmpty(gysText)) {
                        DialogJst.showError(mBaseActivity, "请输入供应商", 3);
                        setFocus(et_gys, true);
                    } else {
                        List<Object> list = new ArrayList<>();
                        list.add(gysText);
                        post("/app/wms/InCount/InCount.aspx", "CheckSupplierCode", list, new Handler(new Handler.Callback() {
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
                                    JSONObject jo = (JSONObject) ajaxInfo.Obj;
                                    supplierId = jo.getIntValue("id");
                                    mInputSupplierId = supplierId;
                                    if (jo.containsKey("name")) {
                                        et_gys.setText(jo.getString("name"));
                                    }
                                    setFocus(skuEdit, true);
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
                return true;
            }
        });
        // In order mode, the order lines are passed to the goods picker through a preference key.
        // Otherwise the generic SKU list opens. Both return through request 105.
        selectSkuBtn = findViewById(R.id.incount_goods_select_btn);
        selectSkuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInByPO) {
                    if (mPOItems != null && !mPOItems.isEmpty()) {
                        Intent intent = new Intent(mBaseContext, PurchaseGoodsActivity.class);
                        JustSP.get().putString("key_temp_data_transter", JSONArray.toJSONString(mPOItems));
                        startActivityForResultAni(intent, 105);
                        return;
                    }
                    if (isMo) {
                        showToast("此加工单无商品");
                    } else if (isBio) {
                        showToast("此预约单无商品");
                    } else {
                        showToast("此采购单无商品");
                    }
                    return;
                }

                RouterUtil.startActivityForResult(QuickOnShelvesV2Activity.this, "/mobile/skulist" + "?from=incount&hidePrice=true", 105);
            }
        });
        //单号框
        poidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Numbers longer than 18 characters are refused before any request. The type sent
                // is "mo" if isMo, else "bio" if isBio, else "po".
                if (isKeyEnter(actionId, event)) {
                    final String poid = v.getText().toString().trim();
                    if (StringUtil.isEmpty(poid)) {
                        showToast("采购单号不能为空！");
                        return true;
                    } else if (poid.length() > 18) {
                        showToast("采购单号长度最大为18位！");
                        return true;
                    }

                    List<Object> list = new ArrayList<>();
                    list.add(poid);
                    list.add(isMo ? "mo" : isBio ? "bio" : "po");
                    post("/app/wms/InCount/InCount.aspx", "LoadPurchaseByPoType", list, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                            if (!ajaxInfo.IsSuccess) {
                                setFocusAndSetText(poidEdit, "");
                                DialogJst.showError(QuickOnShelvesV2Activity.this.mBaseActivity, ajaxInfo.ErrorMsg, 3);
                                return true;
                            }
                            try {
                                // Any parse failure, including in Integer.valueOf of the typed
                                // number, is caught and shown. In that case the previous checkPoId
                                // is not replaced.
                                mPurchaseOrderDetailEntity = JSON.parseObject(ajaxInfo.Obj.toString(), PurchaseOrderDetailEntity.class);
                                checkPoId = new CheckPoId();
                                checkPoId.setPo_id(Integer.valueOf(poid));
                                checkPoId.setSupplier_id(mPurchaseOrderDetailEntity.SupplierId);
                                checkPoId.setSupplier_name(mPurchaseOrderDetailEntity.SupplierName);
                                parsePurchase();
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
                return true;
            }
        });
        // Opens the order list of the current type; request 205 returns the chosen number, which
        // then replays the order field's Enter handler.
        incount_order_select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(QuickOnShelvesV2Activity.this, "com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSampleListActivity");
                intent.putExtra("TYPE", isMo ? "mo" : isBio ? "bio" : "po");
                intent.putExtras(new Bundle());
                startActivityForResult(intent, 205);
            }
        });
        // An empty serial sends focus back to the SKU field. With checking on, a serial must start
        // with the prefix and have exactly the set length. Example: with prefix "AB" and length
        // 10, "AB12345678" passes and "AC12345678" is refused.
        et_input_sn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (isKeyEnter(i, keyEvent)) {
                    String sn = textView.getText().toString().trim();
                    if (StringUtil.isEmpty(sn)) {
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        if (isChecked) {
                            mSnSub = mEtSnSub.getText().toString();
                            mSnNumber = mEtSnNumber.getText().toString();
                            if (!StringUtil.isEmpty(mSnSub) && !sn.startsWith(mSnSub)) {
                                showToast("扫描的序列不符合校验规则");
                                setFocusAndSetText(et_input_sn, "");
                                return true;
                            }
                            if (!StringUtil.isEmpty(mSnNumber) && sn.length() != Integer.parseInt(mSnNumber)) {
                                showToast("扫描的序列不符合校验规则");
                                setFocusAndSetText(et_input_sn, "");
                                return true;
                            }
                        }
                        doInputSnEnter(sn);
                    }
                }
                return true;
            }
        });
        // Keeps the prefix shorter than the length. Example: with length 6, a longer prefix is cut
        // to its first 5 characters.
        mEtSnSub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = mEtSnNumber.getText().toString();
                if (!StringUtil.isEmpty(num) && s.toString().length() > Integer.parseInt(num) - 1) {
                    mEtSnSub.setText(mEtSnSub.getText().toString().substring(0, Integer.parseInt(num) - 1));
                    showToast("前缀长度必须小于位数");
                }
            }
        });
        // Same rule from the length side: a length that is not greater than the prefix length is
        // cleared, both on Enter and when the field loses focus.
        mEtSnNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isKeyEnter(actionId, event)) {
                    String snNumber = mEtSnNumber.getText().toString();
                    if (!StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(snNumber)) {
                        if (mEtSnSub.getText().toString().length() > Integer.parseInt(snNumber) - 1) {
                            mEtSnNumber.setText("");
                            showToast("位数必须大于前缀长度");
                        }
                    }
                }
                return true;
            }
        });
        mEtSnNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (!StringUtil.isEmpty(mEtSnSub.getText().toString()) && !StringUtil.isEmpty(mEtSnNumber.getText().toString())) {
                        if (mEtSnSub.getText().toString().length() > Integer.parseInt(mEtSnNumber.getText().toString()) - 1) {
                            mEtSnNumber.setText("");
                            showToast("位数必须大于前缀长度");
                        }
                    }
                }
            }
        });
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtSnSub.setText("");
                mEtSnNumber.setText("");
                mSnSub = "";
                mSnNumber = "";
            }
        });
    }

    /**
     * A repeated serial is refused. A new one becomes mSkuSN, joins the scanned set and is counted
     * as quantity 1 through checkQty.
     */
    private void doInputSnEnter(String sn) {
        if (mSkuSNList.contains(sn)) {
            setFocusAndSetText(et_input_sn, "");
            showToast("序列号已扫描");
            return;
        }
        mSkuSN = sn;
        mSkuSNList.add(sn);
        checkQty(BigDecimal.ONE);
    }

    private void takePhoto2() {
        PhotoSearchHelper.getInstance(this).gotoTakePhoto();
    }

    /**
     * Only the order lines are taken; the remaining-quantity map stays on
     * mPurchaseOrderDetailEntity.
     */
    private void parsePurchase() {
        if (mPurchaseOrderDetailEntity == null) {
            return;
        }
        mPOItems = mPurchaseOrderDetailEntity.pItems;
    }

    /**
     * The callback runs only on success. On failure the error is shown and the bin field is
     * cleared, which ends that bin attempt.
     */
    private void loadBinInfo(String bin, CheckBinCallback callback) {
        List<Object> list = new ArrayList<>();
        list.add(bin);
        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "CheckBin", list, new RequestCallBack<BinInfoModel>() {
            @Override
            public void onSuccess(BinInfoModel binInfoModel, String msg) {
                if (callback != null) {
                    callback.onCheckBin(binInfoModel);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(mBaseActivity, msg, 4);
                setFocusAndSetText(binEdit, "");
            }
        });
    }


    /**
     * 验证商品编码信息
     *
     * @param skuId
     */
    private void checkSkuEdit(final String skuId, final String skuID) {
        // skuId is the scanned code and skuID the resolved SKU id. If skuScanInfoParse decodes the
        // code, its SkuId and Qty replace the defaults: the raw code and zero.
        BigDecimal skuQty = BigDecimal.ZERO;
        JSONObject jo = CommonRequest.skuScanInfoParse(skuId);
        String sid = skuId;
        if (jo != null) {
            sid = jo.getString("SkuId");
            skuQty = jo.getBigDecimal("Qty");
        }
        // A code already in the scanned set is refused before any bin lookup.
        if (mSkuSNList.contains(sid)) {
            if (_WMSSetting.GetSeriesNumberSku) {
                showToast("唯一码(序列号)已扫描");
            } else {
                showToast("唯一码已扫描");
            }
            skuEdit.setText("");
            return;
        }
        // A pack serial brings its own quantity and is recorded in the scanned set.
        if (mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
            skuQty = mSkuInfo.getSinglePackItem().qty;
            qtyEdit.setText(String.valueOf(skuQty));
            mSkuSNList.add(mSkuInfo.ScanSkuId);
        }

        // With a locked, non-empty bin and no pack id, the bin lookup is skipped and
        // afterGetSkuBinInfo receives null, so the earlier bin data stays.
        if (isLockBinEffective() && TextUtils.isEmpty(mPackId)) {
            afterGetSkuBinInfo(null, sid, skuQty);
        } else {
            LoadSkuBinBean loadSkuBinBean = new LoadSkuBinBean();
            loadSkuBinBean.IsInit = true;
            loadSkuBinBean.SkuId = skuID;
            loadSkuBinBean.PackId = "";
            loadSkuBinBean.FromWarehouseType = "";
            loadSkuBinBean.IsPurchaseInAndToBin = true;
            if (!TextUtils.equals(mCoId,"-1")){
                loadSkuBinBean.PartnerBId = mCoId;
            }
            // The serial is sent only when the scanned SKU is the current unique-code SKU.
            if (mSkuInfo != null && StringUtil.equalsIgnoreCase(mSkuInfo.SkuId,skuID) && mSkuInfo.isSkuSn()){
                loadSkuBinBean.SkuSn = sid;
            }
            loadSkuBinBean.IsCombine = false;
            loadSkuBinBean.ToBinWhIds = mToBinWhIds;
            // Effectively final copies are needed because the anonymous listener reads them.
            String finalSid = sid;
            BigDecimal finalSkuQty = skuQty;
            JustRequestUtil.postWebapi(this, 10005, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", loadSkuBinBean, new DataListener<SkuBinInfoWhIdBean>() {
                @Override
                public void onSuccess(int eventId, BaseResponse<SkuBinInfoWhIdBean> response) {
                    try {
                        // A non-zero code, a null body or an exception clears the pack multiple
                        // (text and tag together) and shows the error.
                        if (response.code != 0) {
                            skuEdit.setText("");
                            multipleText.setText("");
                            multipleText.setTag(0);
                            DialogJst.showError(mBaseActivity, response.msg, 4);
                            return;
                        }
                        SkuBinInfoWhIdBean skuBins = response.data;
                        if (skuBins == null) {
                            multipleText.setText("");
                            multipleText.setTag(0);
                            DialogJst.showError(mBaseActivity, "返回信息解析失败，请重新扫描商品。", 4);
                            return;
                        }
                        // Sales quantity is shown only when the server sets a non-zero display
                        // type.
                        if (skuBins.showSalesQtyType != 0){
                            mSalesTv.setText("("+DecimalUtil.getShowBigDecimal(skuBins.SalesQty)+")");
                            mSalesLayout.setVisibility(View.VISIBLE);
                        }else{
                            mSalesTv.setText("()");
                            mSalesLayout.setVisibility(View.GONE);
                        }
                        afterGetSkuBinInfo(skuBins, finalSid, finalSkuQty);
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
    }

    /**
     * Applies the bin lookup (or null in the locked-bin path), fixes mSkuId, decides the bin and
     * quantity, and routes the flow: to the bin table or quantity step when the bin or quantity is
     * missing, to the serial field, to checkQty, or straight to addScanSkuItem.
     */
    private void afterGetSkuBinInfo(SkuBinInfoWhIdBean skuBins,final String skuId,BigDecimal skuQty){
        try {
            if (skuBins != null) {
                defaultBin = skuBins.bin;
                mBinList.clear();
                mBinList.addAll(skuBins.sku_bin_items);
                mSkuId = skuBins.sku_id;
                mOtherBin = skuBins.other_bin;
            } else {
                mSkuId = mSkuInfo.SkuId;
                multipleText.setText("");
                multipleText.setTag(0);
            }

            skuEdit.setText(mSkuId);
            // Unlocked and same SKU as before: the last bin is reused. Unlocked and a different
            // SKU: the bin and last bin are cleared. Locked: the bin is whatever the field holds.
            if (checkLastSku(mSkuId) && !isLockBin) {
                mBinName = lastBin;
                binEdit.setText(mBinName);
            } else if (!checkLastSku(mSkuId) && !isLockBin) {
                mBinName = "";
                lastBin = "";
                binEdit.setText("");
            } else {
                mBinName = binEdit.getText().toString().trim();
            }
            showScanInfo("#FFA500");

            boolean isBySkuSN = mSkuInfo.isSkuSn() && !WmsConfig.getInstance().getConfig().IsSkuSnSimple;

            if (!isBySkuSN) { //如果不是序列号清空  为真是保存mSkuSn
                mSkuSN = "";
            }
            // Unique-code, per-scan and serial-input SKUs count 1 per scan, or the pack serial's
            // own quantity. Unique-code and serial-input codes are also recorded as mSkuSN.
            if (isBySkuSN || this.isByEach || isSkuInputSn) {
                skuQty = BigDecimal.ONE;
                if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
                    skuQty = DecimalUtil.toBigDecimal(mSkuInfo.getSinglePackItem().qty);
                }
                qtyEdit.setText(DecimalUtil.getShowBigDecimal(skuQty));
                if (isBySkuSN || isSkuInputSn) {
                    mSkuSN = skuId;
                    mSkuSNList.add(skuId);
                }
            }
            if (isInputSn && !mSkuInfo.IsSerialNumber) {
                showToast("序列号未开启");
                speak("序列号未开启");
            }
            // Example: with a locked bin "A-01" in per-scan mode, the quantity is 1 and the bin is
            // set, so the last branch adds the entry at once. With no bin and no quantity, the bin
            // table is shown and focus goes to the quantity.
            if (mBinName.equals("") || DecimalUtil.smallerAndEqualZero(skuQty)) {
                showBinList(false);
                if (DecimalUtil.greaterThanZero(skuQty)) {
                    qtyEdit.setText(String.valueOf(skuQty));
                    checkQty(skuQty);
                } else {
                    doSkuIdDone();
                }
            } else {
                // Serial entry mode with a serialised SKU still needs a serial, so doSkuIdDone
                // focuses the serial field. Other SKUs in that mode go through checkQty.
                if (isInputSn && !isBySkuSN && mSkuInfo.IsSerialNumber) {
                    doSkuIdDone();
                } else if(isInputSn) {

                    qtyEdit.setText(String.valueOf(skuQty));
                    checkQty(skuQty);
                }else {
                    addScanSkuItem(skuQty);
                }
            }
        }catch (Exception e){
            skuEdit.setText("");
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    private void fillRecommendBinInfo() {
        // The field is filled only when the config shows default bins and the user preference is
        // on. selectAll lets the next scan overwrite the suggestion.
        if (WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin && JustSP.get().getBoolean("key_fill_recom_bin", false)) {
            if (!TextUtils.isEmpty(mRecommendBinInfo) && CommonRequest.isBin(mRecommendBinInfo)) {
                binEdit.setText(mRecommendBinInfo);
                binEdit.selectAll();
            } else {
                binEdit.setText("");
            }
        }
    }

    /**
     * 将扫描结果渲染到 【商品扫描结果字段】
     * 包括兼容仓位信息
     */
    private void showScanInfo(String color) {
        // Priority: the first stock bin of the first warehouse, then the bound bin, then a prompt
        // to choose a bin. The chosen bin also becomes the recommendation.
        if (mBinList.size() > 0 && mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
            String bin = mBinList.get(0).SkuBinItemsWhId.get(0).bin;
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
        goodsNoTxt.setTextColor(Color.parseColor(color));
    }

    /**
     * 商品编码输入成功
     */
    private void doSkuIdDone() {
        // A whole pack needs only a bin. Per-unit flows go to the serial field, to the bin field
        // if no bin is set, or back to the SKU field.
        if (isPackToBin) {
            setFocusAndSetText(binEdit, "");
            fillRecommendBinInfo();
        } else {
            if ((this.isBySkuSN || this.isByEach || !mSkuSN.equals(""))) {
                if(isInputSn && mSkuInfo.IsSerialNumber  && !isBySkuSN){
                    //检查序列号切片
                    setFocus(et_input_sn);
                }else {
                    if (StringUtil.isEmpty(mBinName)) {
                        setFocusAndSetText(binEdit, "");
                        fillRecommendBinInfo();
                    }else {
                        setFocusAndSetText(skuEdit, "");
                    }
                }
            } else {
                // In order mode, the quantity hint shows the SKU's remaining quantity, or 0 when
                // none remains.
                if(isInByPO){
                    if (mPurchaseOrderDetailEntity != null && mPurchaseOrderDetailEntity.unIOItems.containsKey(mSkuId)){
                        BigDecimal qty = DecimalUtil.toBigDecimal(mPurchaseOrderDetailEntity.unIOItems.get(mSkuId));
                        mTvQtyHint.setText(DecimalUtil.greaterThanZero(qty)?"待入:"+qty:"待入:0");
                        mTvQtyHint.setVisibility(View.VISIBLE);
                    }
                }
                // Focus goes to the weight editor when weight entry is on, otherwise to the
                // quantity field.
                setFocusAndSetTextNoDelay(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY,false)?mWeightInputView.getEditor():qtyEdit, "");
            }
        }
    }

    /**
     * 商品数量输入成功
     */
    private void doQtyDone() {
        // A serialised SKU in serial entry mode still needs its serial first. Without packing
        // there is no bin step, so per-scan mode returns to the SKU field and other modes reset
        // the entry. With packing, focus goes to the bin field after 200 ms.
        if(isInputSn && mSkuInfo.IsSerialNumber && !isBySkuSN && StringUtil.isEmpty(mSkuSN)){
            setFocusAndSetTextNoDelay(et_input_sn, "");
        }else {
            if (!_WMSSetting.PackActivated) {
                if (isByEach) {
                    setFocusAndSetText(skuEdit, "");
                } else {
                    reSetPage(false, false);
                }
            }else {
                setFocusAndSetText(binEdit, "", 200);
                fillRecommendBinInfo();
            }
        }
    }

    /**
     * 仓位输入成功
     */
    private void doBinDone() {
        // After an entry is added, a serialised SKU in serial entry mode waits for its next
        // serial. Everything else gets a partial reset that keeps the list and any locked bin.
        if (isInputSn && mSkuInfo != null && mSkuInfo.IsSerialNumber) {
            mSkuSN = "";
            setFocusAndSetText(et_input_sn, "",200);
        } else {
            reSetPage(false, false);
        }
    }


    /**
     * Builds one table row per stock bin of each warehouse, then its empty bin. isLock only
     * suppresses the unbound-bin row. The row count, including that extra row, is shown next to
     * the table.
     */
    private void showBinList(boolean isLock) {
        List<BinItem> lists = new ArrayList<>();
        boolean isFrozen = false;
        boolean isSimpleBin = false;
        if (mBinList.size() > 0) {
            for (int i = 0; i < mBinList.size(); i++) {
                SkuBinInfoWhIdBean.SkuBinItem skuBinItem = mBinList.get(i);
                for (int j = 0; skuBinItem.SkuBinItemsWhId != null && j < skuBinItem.SkuBinItemsWhId.size(); j++) {
                    SkuBinInfoWhIdBean.SkuItem skuItem = skuBinItem.SkuBinItemsWhId.get(j);
                    if (skuItem == null) {
                        continue;
                    }
                    if (StringUtil.isEmpty(skuItem.bin)) {
                        continue;
                    }
                    // One frozen bin is enough to switch the table to two columns.
                    if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(skuItem.freezeQty)) {
                        isFrozen = true;
                    }
                    if (WmsConfig.getInstance().getConfig().WmsSimplifyPack &&
                            "Bin".equals(skuItem.binType)) {
                        isSimpleBin = true;
                    }
                    lists.add(getBinItem(skuBinItem.WhId, skuItem));
                }

                if (skuBinItem.SkuEmptyBinWhId != null && !StringUtil.isEmpty(skuBinItem.SkuEmptyBinWhId.bin)) {
                    lists.add(getBinItem(skuBinItem.WhId, skuBinItem.SkuEmptyBinWhId));
                }
            }
        }

        // The unbound-bin row is added when binding is checked under simplified packing and none
        // of the bins has type "Bin".
        if (!isLock && WmsConfig.getInstance().getConfig().IsCheckBindBin && WmsConfig.getInstance().getConfig().WmsSimplifyPack &&
                !isSimpleBin) {
            lists.add(new BinItem("", "[拣]仓位未绑定"));
        }
        showTable(lists, isFrozen);
        showScanInfo("#2F4F4F");
        int totalMoveCount = lists.size();
        moveInTxt.setText("(" + totalMoveCount + ")");
    }

    /**
     * Builds a row's HTML text in this order: empty or replenish tag, warehouse tag, bin type tag,
     * bold bin, quantity, shortage, batch, frozen. Example: warehouse 2, bin "A-01", quantity 5,
     * no other flags gives "[销]<strong>A-01</strong>(5) ".
     */
    private BinItem getBinItem(int whId, SkuBinInfoWhIdBean.SkuItem skuItem) {
        String binQty = "(" + skuItem.qty + ") ";
        String bmm = skuItem.isEmptyBin ? "[空]" : "";
        if (!StringUtil.isEmpty(mOtherBin)) {
            // The replenish tag replaces the empty tag whenever the bin name appears anywhere in
            // mOtherBin.
            if (mOtherBin.contains(skuItem.bin)) {
                bmm = "[补]";
            }
        }
        // Only warehouse ids 2, 3, 4, 6, 7 and 8 get a tag; any other id gets none.
        String isSale = whId == 2 ? "[销]" : whId == 3 ? "[进]" : whId == 4 ? "[次]" : whId == 6 ? "[自1]" : whId == 7 ? "[自2]" : whId == 8 ? "[自3]" : "";
        String descStr = "<strong>" + skuItem.bin + "</strong>";

        String binInit = bmm + isSale;
        String batchStr = "";
        // Batch text needs produced batches enabled, batch-by-bin on, and a non-empty batch id on
        // the row.
        if (_WMSSetting.EnableProducedBatch && StringUtil.isNotEmpty(WmsConfig.getInstance().getConfig().EnableProducedBatchByBin ? skuItem.batchId : "")) {
            batchStr = showBatchInfo(skuItem);
        }
        if (StringUtil.isNotEmpty(batchStr)) {
            batchStr += " ";
        }

        String frozenStr = "";
        if (_WMSSetting.IsOpenWmsPackFreeze && DecimalUtil.greaterThanZero(skuItem.freezeQty)) {
            frozenStr = "<font size=\"3\" color=\"red\"> 冻结库存:" + DecimalUtil.getShowBigDecimal(skuItem.freezeQty) + "</font>";
        }

        String stockOutQtyStr = "";
        // The "缺" shortage marker added here is what showTable uses to move rows to the front.
        if (_WMSSetting.IsWavePreReduceStock && DecimalUtil.greaterThanZero(skuItem.stockOutQty)) {
            stockOutQtyStr = "<font size=\"3\" color=\"red\">缺:" + DecimalUtil.getShowBigDecimal(skuItem.stockOutQty) + "</font> ";
        }

        String simpleType = skuItem.binType;
        String simpleStr = "";
        // Type "Tran" and "Pack" get their own tags; any other non-empty type gets the picking
        // tag.
        if (_WMSSetting.WmsSimplifyPack) {
            if (!StringUtil.isEmpty(simpleType)) {
                simpleStr = simpleType.equals("Tran") ? "[中转]" : simpleType.equals("Pack") ? "[存]" : "[拣]";
            }
        }
        String allDesc = binInit + simpleStr + descStr + binQty + stockOutQtyStr + batchStr + frozenStr;
        return new BinItem(skuItem.bin, allDesc);
    }

    /**
     * Rows containing "缺" move to the front; order is otherwise kept. The table uses two columns
     * when batch-by-bin is active or any bin is frozen, and three otherwise.
     */
    private void showTable(List<BinItem> binItems, boolean isFrozen) {
        List<BinItem> firstList = new ArrayList<>();
        List<BinItem> secondList = new ArrayList<>();
        for (BinItem binItem : binItems) {
            if (binItem.desc.contains("缺")) {
                firstList.add(binItem);
            } else {
                secondList.add(binItem);
            }
        }

        int col = 3;
        if ((_WMSSetting.EnableProducedBatch && _WMSSetting.EnableProducedBatchByBin) || isFrozen) {
            col = 2;
        }

        firstList.addAll(secondList);
        mBinTableView.setBinList(firstList, col);
    }

    /**
     * 是否锁定库位有效，锁定状态，切库位不为空
     *
     * @return
     */
    private boolean isLockBinEffective() {
        // Effective only when the lock is on and the bin field is non-empty after trimming.
        if (binEdit == null) {
            return false;
        }
        return isLockBin && StringUtil.isNotEmpty(binEdit.getText().toString().trim());
    }

    /**
     * 重置当前页面获得焦点的条目 isReset是否是也有状态包括复位按钮(可以全选时第一个获得焦点)
     *
     * @param isReset
     * @param isClearDate 包括表格、备注、上架清单是否清空 不包括扫描框
     */
    private void reSetPage(boolean isReset, boolean isClearDate) {
        // Always clears the current entry and its inputs. isReset also clears the scan texts and
        // the scanned-code set. isClearDate also empties the list, supplier, remark and table, and
        // the bin unless locked. initFastSwitchView finally restores mode views and focus.
        isLoading = false;
        isPackToBin = false;
        isCheckPurchase = false;
        multipleText.setText("");
        multipleText.setTag(0);
        mPackId = "";
        mSkuId = "";
        mSkuSN = "";
        if (isReset) {
            mLastScanTextTV.setText("------");
            mScanTextTV.setText("------");
        }
        mPriceEdit.setText("");
        skuEdit.setText("");
        qtyEdit.setText("");
        mWeightInputView.getEditor().setText("");
        qtyEdit.setHint("");
        mTvQtyHint.setText("");
        mTvQtyHint.setVisibility(View.GONE);
        mWeightInputView.getEditor().setText("");
        et_input_sn.setText("");
        // These three calls drop focus; initFastSwitchView at the end sets the real focus.
        setFocus(binEdit, false);
        setFocus(qtyEdit, false);
        setFocus(skuEdit, false);

        if (WmsConfig.getInstance().getConfig().PackActivated) {
            goodsNoTxt.setText("------");
            goodsNoTxt.setTextColor(getResources().getColor(R.color.black_text));
        }
        // Hidden here and shown again by initFastSwitchView when order mode is on.
        poidLayout.setVisibility(View.GONE);
        if (isReset) {
            mSkuSNList = new HashSet<>();
            ToastUtil.getInstance().showToast("重置成功！");
        }
        if (isClearDate) {
            // The order is kept across saves unless clearing is enabled or the reset button was
            // used.
            if (isClearPoV2 || isReset) {
                poidEdit.setText("");
                checkPoId = null;
                mPOItems = new ArrayList<>();
                mTempBatchInfoList.clear();
            }
            mSpinnerWhName.setSelection(0);
            et_gys.setText("");
            mInputSupplierId = 0;
            backup_edit.setText("");
            mSkuInfoList.clear();
            mAdapter = new ErpOnShelvesListViewAdapter(mBaseContext, getAdapterData());
            listLayout.setAdapter(mAdapter);
            reflashTotal();
            if (!isLockBin) {
                mBinName = "";
                mBinInfoModel=null;
                binEdit.setText("");
            }
            // Current SKU info is kept only while a locked bin is in effect.
            if (!isLockBinEffective()) {
                cleanSkuInfo();
            }
            moveInTxt.setText("(" + 0 + ")");
            mBinList.clear();
            mBinTableView.reset();
        }
        initFastSwitchView(true);
    }

    /**
     * 上架数量验证：必须大于0
     *
     * @param skuQty
     */
    private void checkQty(final BigDecimal skuQty) {
        // Quantity must be positive and within MaxInputCount. In order mode, refusal rejects
        // quantities above the remaining amount, while the alert only asks for confirmation.
        // Example: remaining 3, entered 5 triggers the refusal dialog or the confirmation.
        if (DecimalUtil.smallerAndEqualZero(skuQty)) {
            qtyEdit.setText("");
            showToast("上架数量必须大于0");
            return;
        }

        if (DecimalUtil.greaterThan(skuQty, DecimalUtil.MaxInputCount)) {
            qtyEdit.setText("");
            showToast(R.string.err_number_out);
            return;
        }

        if (WmsConfig.getInstance().getConfig().overInIsRefuse() && isInByPO) {
            //采购单超量拒绝
            if (mPurchaseOrderDetailEntity != null && mPurchaseOrderDetailEntity.unIOItems != null && mPurchaseOrderDetailEntity.unIOItems.get(mSkuId) != null) {
                BigDecimal qty = DecimalUtil.toBigDecimal(mPurchaseOrderDetailEntity.unIOItems.get(mSkuId));
                if (DecimalUtil.greaterThan(skuQty, qty)) {
                    DialogJst.sendConfrimMessage(this, "商品扫描数量[" + skuQty + "]已大于剩余未进仓数量[" + qty + "],不允许继续入库", new DialogJst.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            qtyEdit.setText("");
                        }
                    });
                    return;
                }
            }
        }

        if (WmsConfig.getInstance().getConfig().overInIsAlert() && isInByPO) {
            //采购单超量提示
            if (mPurchaseOrderDetailEntity != null && mPurchaseOrderDetailEntity.unIOItems != null && mPurchaseOrderDetailEntity.unIOItems.get(mSkuId) != null) {
                int qty_r = StringUtil.toInt(mPurchaseOrderDetailEntity.unIOItems.get(mSkuId));
                if (DecimalUtil.greaterThan(skuQty, qty_r)) {
                    DialogJst.sendConfrimMessage(this, "商品扫描数量[" + skuQty + "]已大于剩余未进仓数量[" + qty_r + "],是否允许继续入库?", new DialogJst.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            handleQty(skuQty);
                        }

                        @Override
                        public void onCancel() {
                            qtyEdit.setText("");
                        }
                    });
                } else {
                    handleQty(skuQty);
                }
            } else {
                handleQty(skuQty);
            }
        } else {
            handleQty(skuQty);
        }
    }

    /**
     * The price step comes first when enabled. Otherwise the entry is added if a bin is known, or
     * the flow moves to the bin step.
     */
    private void handleQty(BigDecimal skuQty) {
        if (recordPrice) {
            setFocusAndSetTextNoDelay(mPriceEdit, "");
        } else {
            if (!StringUtil.isEmpty(mBinName)) {
                addScanSkuItem(skuQty);
            } else {
                doQtyDone();
            }
        }
    }

    /**
     * 手工上架
     */
    private void toBin() {
        // Adds the typed quantity to the typed bin, or asks for a bin when the field is empty.
        String bin = binEdit.getText().toString().trim();
        if (!StringUtil.isEmpty(bin)) {
            mBinName = bin;
            BigDecimal skuQty = DecimalUtil.toBigDecimal(qtyEdit.getText().toString());
            addScanSkuItem(skuQty);
        } else {
            showToast("请扫描仓位");
        }
    }

    /**
     * 数量确认以及调用上架方法
     *
     * @param skuQty
     */
    private void addScanSkuItem(BigDecimal skuQty) {
        // Example: with quantity 2 and a multiple tag of 12, 24 is added when ProducedBatchSkuPack
        // is on.
        String str = multipleText.getText().toString();
        int value = (int) multipleText.getTag();
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(str) && value > 0) {
            skuQty = DecimalUtil.multiply(skuQty, value);
        }

        // For a whole pack, the bin name is stored as the entry's SKU id.
        if (isPackToBin) {
            mSkuId = mBinName;
        }

        // Entries merge on SKU and bin ignoring case. A new entry is inserted at index 0. An
        // existing one is swapped with index 0, so [X, Y, Z] with Z matched becomes [Z, Y, X].
        SkuInfoModel skuInfoModel = getSkuInfoModel(mSkuId, mBinName);
        if (skuInfoModel == null) {
            skuInfoModel = new SkuInfoModel();
            skuInfoModel.SkuId = mSkuId;
            if (recordPrice) {
                skuInfoModel.Price = mPriceEdit.getText().toString().trim();
            }
            skuInfoModel.bin = mBinName;
            if (mSkuInfo != null) {
                skuInfoModel.name = mSkuInfo.name;
                skuInfoModel.PropertiesValue = mSkuInfo.PropertiesValue;
                skuInfoModel.iId = mSkuInfo.getIId();
            }
            mSkuInfoList.add(0, skuInfoModel);
        } else {
            Collections.swap(mSkuInfoList, 0, mSkuInfoList.indexOf(skuInfoModel));
        }
        // The latest typed price overwrites the entry's price.
        if (recordPrice) {
            skuInfoModel.Price = mPriceEdit.getText().toString().trim();
        }
        if (!StringUtil.isEmpty(mSkuSN)) {
            skuInfoModel.SnList.add(mSkuSN);
        }
        // Pack serial scans also record the original scanned text on the entry.
        if (mSkuInfo!=null&&"packsn".equalsIgnoreCase(mSkuInfo.fromType)){
            skuInfoModel.PackSnList.add(mSkuInfo.srcScanTxt);
        }
        skuInfoModel.Qty = DecimalUtil.add(skuInfoModel.Qty, skuQty);
        // 扣减采购单 批次中未进仓的数量
        if (WmsConfig.getInstance().getConfig().overInIsAlert()) {
            // Only under the alert rule is the remaining quantity lowered. Example: remaining "10"
            // plus an added 3 leaves "7". removeListItem adds it back.
            if (mPurchaseOrderDetailEntity != null && mPurchaseOrderDetailEntity.unIOItems != null && mPurchaseOrderDetailEntity.unIOItems.get(mSkuId) != null) {
                BigDecimal qty = DecimalUtil.toBigDecimal(mPurchaseOrderDetailEntity.unIOItems.get(mSkuId));
                mPurchaseOrderDetailEntity.unIOItems.put(mSkuId, DecimalUtil.subtractToStr(qty, skuQty));

            }
        }
        // doBinDone runs before the list refresh, so focus moves on whatever the adapter shows.
        doBinDone();
        mAdapter.changeListData(getAdapterData());
        reflashTotal();
    }

    /**
     * 锁定库位对应启用的情况判断与拼接上架清单的数据作关联使用
     */
    private boolean checkLastSku(String lastSkuId) {
        // True only when the last SKU, last bin and new SKU are all set and either the SKUs match
        // ignoring case with the same-SKU bin change preference off, or the bin is locked.
        if (StringUtil.isEmpty(lastSkuid)) {
            return false;
        }
        if (StringUtil.isEmpty(lastBin)) {
            return false;
        }
        if (StringUtil.isEmpty(lastSkuId)) {
            return false;
        }
        if (lastSkuId.equalsIgnoreCase(lastSkuid)
                && !JustSP.get().getBoolean("onshelf_samesku_change_bin", false)) {
            return true;
        }
        if (isLockBin) {
            return true;
        }
        return false;
    }

    /**
     * 设置锁定库位显示
     *
     * @param isLock 是否锁定
     */
    private void setLockBinTxt(boolean isLock) {
        // Besides updating the icon, it persists the state and clears the last SKU, the bin and
        // the bound bin.
        if (isLock) {
            lockTxt.setImageResource(R.drawable.ic_lock);
            lockTxt.setSelected(true);
        } else {
            lockTxt.setImageResource(R.drawable.ic_unlock);
            lockTxt.setSelected(false);
        }
        isLockBin = isLock;
        mSp.putString("ErpOnShelvesLockBin", String.valueOf(isLockBin));
        resetLockBin();
    }

    //重置库位和绑定库位等
    private void resetLockBin() {
        this.lastSkuid = "";
        this.lastBin = "";
        binEdit.setText("");
        mBinName = "";
        defaultBin = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Requests 105 and 33 return a chosen SKU id, which is looked up like a scan. The flag
            // stops analysisSkuInfo from reopening the code picker.
            if (requestCode == 105 || requestCode == 33) {//SKU列表返回
                if (data != null) {
                    String skuid = data.getStringExtra("skuid");
                    if (StringUtil.isEmpty(skuid)) {
                        return;
                    }
                    skuEdit.setText(skuid);
                    //选择了sku，取消requestFocus
                    isChooseSkuCode = true;
                    doSkuEnter(skuid, skuid, "");
                }
            } else if (requestCode == 2) {
                PhotoSearchHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 100) {
                // The old flags are compared with preferences before initFastSwitch re-reads them.
                // A change of order mode, order type, supplier entry or serial entry forces a full
                // reset; other changes only refresh the views.
                handleCommonSetting();
                boolean isChangePo = isInByPO != mSp.getBoolean("setting_input_putaway_orders_v2", false);
                boolean isChangeType = isMo != mSp.getBoolean("fast_shelves_setting_mo_v2") || isBio != mSp.getBoolean("fast_shelves_setting_bio_v2");
                boolean isChangeSup = isInputGys != mSp.getBoolean("setting_input_gys_v2", false);
                boolean isChangeInputSn = isInputSn != (_WMSSetting.GetSeriesNumberSku && mSp.getBoolean("shelves_setting_input_sn_v2", false));
                initFastSwitch();
                if (isChangeSup || isChangePo || isChangeType || isChangeInputSn) {
                    reSetPage(true, true);
                } else {
                    initFastSwitchView(false);
                }
            } else if (requestCode == 301) {//供应商返回
                // A supplier id that is not numeric is refused. The name is then shown and the id
                // stored.
                String supplyId = StringUtil.getDefaultString(data.getStringExtra("supplyId"), "");
                if (!StringUtil.isQty(supplyId)) {
                    DialogJst.showError(mBaseActivity, "供应商编码异常，请重新选择供应商", 3);
                    return;
                }
                String supplyName = data.getStringExtra("name");
                String supplyCode = data.getStringExtra("supplyCode");
                int supplierId_t = StringUtil.isQty(data.getStringExtra("supplyId"))
                        ? Integer.valueOf(data.getStringExtra("supplyId")) : 0;
                this.searchGys(supplierId_t, supplyName, supplyCode);
            } else if (requestCode == 205) {//采购单返回
                // Filling the field and firing its Enter action reuses the order field's loading
                // handler.
                String poId = data != null ? data.getStringExtra("poId") : "";
                if (!StringUtil.isEmpty(poId) && poidEdit != null) {
                    poidEdit.setText(poId);
                    setFocusAndSetTextNoDelay(poidEdit, poId);
                    poidEdit.onEditorAction(KeyEvent.KEYCODE_ENTER);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the photo helper and the speech helper before the base teardown.
        PhotoSearchHelper.getInstance(this).release();
        if (mIatUtil != null) {
            mIatUtil.ofDestroy();
        }
        super.onDestroy();
    }

    /**
     * 供应商搜索
     *
     * @param supplyId
     * @param supplyName
     * @param supplyCode
     */
    private void searchGys(final int supplyId, final String supplyName, String supplyCode) {
        // No request is made here: it stores the chosen supplier as both the lookup filter and the
        // saved supplier, then moves focus to the SKU field.
        try {
            supplierId = supplyId;
            mInputSupplierId = supplyId;
            et_gys.setText(supplyName);
            setFocus(skuEdit, true);
        } catch (Exception e) {
            DialogJst.showError(mBaseActivity, e, 3);
            et_gys.setText("");
            setFocus(et_gys, true);
        }
    }

    /**
     * The server returns a map from code to bin. An empty response ends the scan silently. An
     * empty map continues normally. Under the strong unique-code check, a code recorded on a bin
     * is refused and the SKU field is cleared.
     */
    private void loadSkuSnBins(final String skuSn) {
        List<String> skuSns = new ArrayList<String>();
        skuSns.add(skuSn);
        CommonRequest.loadSkuSnBins(this, skuSns, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }
                    JSONObject jo = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    if (jo == null || jo.isEmpty()) {
                        analysisSkuInfo();
                        return;
                    }
                    String binCode = StringUtil.getString(jo, skuSn);
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3
                            && !StringUtil.isEmpty(binCode)) {
                        //强校验检查 唯一码必须拣货仓
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(binCode)
                                ? " 不在仓位上，不允许操作" : " 属于仓位" + binCode + "，不允许操作"), 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    analysisSkuInfo();
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                    setFocusAndSetText(skuEdit, "");
                }
            }
        });
    }

    /**
     * 提交扫描后查询商品信息请求并作接口反馈处理
     *
     * @param skuEdit_t     扫描数据
     * @param skuID         商品编码
     * @param perfixSkuId
     */
    private void doSkuEnter(String skuEdit_t, final String skuID, String perfixSkuId) {
        // The previous scan text moves to the last-scan label before the new one is shown.
        mLastScanTextTV.setText(mScanTextTV.getText());
        mScanTextTV.setText(skuID);
        // The supplier filter is sent only when supplier checking is on; otherwise 0 is sent.
        CommonRequest.getSkuInfo(this, Scan.Incount, skuEdit_t, skuID, perfixSkuId, isCheckSupplier ? supplierId : 0, new CommonRequest.OnSkuLoadListener() {
            @Override
            public void onSkuLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                    if (mSkuInfo == null) {
                        DialogJst.showError(mBaseActivity, "服务器返回数据异常，请退出重试", 3);
                        setFocusAndSetText(skuEdit, "");
                        return;
                    }
                    // For a pack serial, the field shows the resolved SKU id instead of the
                    // scanned text.
                    if (mSkuInfo.isFromPackSn()) {
                        skuEdit.setText(mSkuInfo.SkuId);
                    }

                    // SKUs that must be scanned by unique code are refused unless serial entry
                    // mode is on.
                    if (SkuUtil.isInvalidByInMustScanSn(mSkuInfo) || SkuUtil.isInvalidByBinMustScanSn(mSkuInfo)) {
                        if (!isInputSn){
                            DialogJst.showError(mBaseActivity, (WmsConfig.getInstance().getConfig().PurchaseInMustScanSN ? "开启进仓入库强制扫描唯一码" : "开启仓内操作强制扫描唯一码") + "，请扫描唯一码/序列号", 3);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                    }
                    // Under the strong unique-code check, the code's bin is verified before
                    // analysis continues.
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        //强校验检查 唯一码必须拣货仓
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
        //商品SKU对照表
        if (mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            // A SKU with several codes opens a picker, unless one was just chosen. The codes are
            // passed through temporary storage and the choice returns on request 105.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            bundle.putString("co_id", mCoId);
            intent.putExtras(bundle);
            intent.setClass(this, ErpSkuListActivity.class);
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetText(skuEdit, "");
            return;
        }
        //展示商品基本信息
        showSkuInfo(mSkuInfo);

        // The picker flag is read once and cleared, so only this scan speaks the quality prompt
        // with a delay.
        boolean isSelected = isChooseSkuCode;
        isChooseSkuCode = false;
        //判断采购单商品
        if (!checkIsInByPO(mSkuInfo.SkuId)
                && (!WmsConfig.getInstance().getConfig().PurchaseInOverInbSetting.equalsIgnoreCase("allow") || !WmsConfig.getInstance().getConfig().PurchaseInAllowOutSku)) {
            // Outside order mode checkIsInByPO passes everything. Inside it, a SKU missing from
            // the order is refused unless over-inbound is "allow" and out-of-order SKUs are also
            // allowed.
            skuEdit.setText("");
            DialogJst.showError(mBaseActivity, "该单据不包含此商品。", 3);
            return;
        }
        //采购单质检提示
        checkQualitySpeak(mSkuInfo.SkuId, isSelected);
        //- 判断商品禁用状态，禁用状态处理
        if (mSkuInfo.EnableString.equals("-1")) {
            // A disabled SKU plays a warning sound. Confirming continues directly to
            // doSkuScanSuccess, without the weight check below.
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
            return;
        }
        // Weight entry needs a unit weight. Unique-code SKUs and per-scan mode are exempt because
        // they count units.
        if (JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false) && !mSkuInfo.isSkuSn() && !isByEach) {
            if (mSkuInfo.Weight == 0) {
                DialogJst.showError(mBaseActivity, "商品编码：" + mSkuInfo.SkuId + "，无重量，请在商品资料中维护商品净重", 3);
                setFocusAndSetTextNoDelay(skuEdit, "");
                return;
            }
        }
        isSkuInputSn = mSkuInfo.isSn;
        doSkuScanSuccess(mSkuInfo);
    }

    /**
     * Sets the unique-code flag, applies any pack multiple and other attribute, and starts the bin
     * lookup. When a multiple applies, ScanSkuId is replaced with SkuId, so checkSkuEdit receives
     * the SKU id as the scanned code.
     */
    private void doSkuScanSuccess(SkuInfo skuInfo) {
        mSkuInfo = skuInfo;
        isBySkuSN = !WmsConfig.getInstance().getConfig().IsSkuSnSimple && mSkuInfo.isSkuSn();
        if (_WMSSetting.ProducedBatchSkuPack && skuInfo.SubPackQty > 0) {
            multipleText.setText("X " + skuInfo.SubPackQty);
            multipleText.setTag(skuInfo.SubPackQty);
            skuInfo.ScanSkuId = skuInfo.SkuId;
            skuEdit.setText(skuInfo.ScanSkuId);
        }
        if (JustSP.get().getBoolean("show_product_other_1", false) && !StringUtil.isEmpty(mSkuInfo.other_1)) {
            mTvOther1.setText("其他属性：" + mSkuInfo.other_1);
            mTvOther1.setVisibility(View.VISIBLE);
        } else {
            mTvOther1.setVisibility(View.GONE);
        }
        checkSkuEdit(skuInfo.ScanSkuId, skuInfo.SkuId);
    }

    /**
     * 上架确定提交操作
     */
    private void saveAll() {
        // Saving takes two passes: while isCheckPurchase is false, calculatePurchaseIn checks
        // quantities against the order and calls saveAll again.
        if (mSkuInfoList.size() == 0) {
            DialogJst.showError(this, "上架数据为空!", 2);
            return;
        }
        if (!isCheckPurchase) {
            calculatePurchaseIn();
            return;
        }
        // 将上传数据包封装成json格式 put一些基本数据
        JSONObject jsonObject = new JSONObject();
        // BinName comes from the first, most recently touched entry; each item also carries its
        // own bin.
        jsonObject.put("BinName", mSkuInfoList.iterator().next().bin);
        jsonObject.put("FastType", "1");
        jsonObject.put("Remark", backup_edit.getText().toString());
        jsonObject.put("Items", mSkuInfoList);
        if (WmsConfig.getInstance().getConfig().PurchaseAutoIn){
            jsonObject.put("isAutoMatch", JustSP.get().getBoolean("key_on_shelves_auto_in" + JustSP.get().getUserName(),true));//自动匹配开关
        }
        //put是否采购单相关数据
        if (isInByPO) {
            // Order mode sends the loaded order and its supplier; otherwise the entered supplier
            // is sent.
            if (checkPoId != null) {
                jsonObject.put("poId", checkPoId.getPo_id());
                jsonObject.put("supplierId", checkPoId.getSupplier_id());
            }
        } else {
            jsonObject.put("supplierId", mInputSupplierId);
        }
        if (isBio) {
            jsonObject.put("inType", "bio");
        } else {
            if (isMo) {
                jsonObject.put("inType", "mo");
            }
        }

        // Position 0 is the blank placeholder, so a real virtual warehouse must be chosen when the
        // option is on. The id at the same index is sent.
        int selectedItemPosition = mSpinnerWhName.getSelectedItemPosition();
        if (selectedItemPosition == 0 && isInputLock) {
            showToast("请选择虚拟仓");
            return;
        }
        if (isInputLock && mLockWhIdList.size() > 0) {
            jsonObject.put("LockWhId", mLockWhIdList.get(selectedItemPosition));

        }
        // Merging is on by default; only turning the per-user preference off sends IsNotMerge.
        if (!JustSP.get().getBoolean("key_on_shelves_v2_auto_merge" + JustSP.get().getUserName(), true)) {
            jsonObject.put("IsNotMerge", true);
        }
        List<Object> list = new ArrayList<>();
        list.add(jsonObject.toJSONString());
        // isCheckPurchase is cleared only by reSetPage, so after a failed submission a retry goes
        // straight to BatchFastToBin.
        if (isLoading) {
            return;
        }
        isLoading = true;
        JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx", "BatchFastToBin", list, new RequestCallBack() {
            @Override
            public void onSuccess(Object o, String msg) {
                // Success empties the list and runs a data reset without isReset, so the
                // scanned-code set and scan labels are kept.
                isLoading = false;
                playEnd();
                ToastUtil.getInstance().showToast("商品上架成功！");
                mSkuInfoList.clear();
                reSetPage(false, true);
            }

            @Override
            public void onFailure(int code, String msg) {
                isLoading = false;
                DialogJst.showError(mBaseActivity, msg, 3);
            }
        });
    }

    /**
     * 获取虚拟仓信息
     */
    private void getLockWhIdList() {
        // Index 0 of both lists is a blank placeholder. Each map entry adds its key as an id and
        // its value as a name, in the map's iteration order. Failures are ignored, which leaves
        // the spinner unchanged.
        ArrayList<Object> list = new ArrayList<>();
        JustRequestUtil.post(Small.getContext(), "/app/wms/InCount/InCount.aspx", "LoadLockWarehouseData", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject jsonObject, String msg) {

                try {
                    mLockWhIdList.clear();
                    mLockWhNameList.clear();
                    //默认
                    mLockWhNameList.add("");
                    mLockWhIdList.add("");

                    for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                        mLockWhIdList.add(entry.getKey().toString());
                        mLockWhNameList.add(entry.getValue().toString());
                    }

                    lockAdapter = new ArrayAdapter<>(
                            QuickOnShelvesV2Activity.this,
                            android.R.layout.simple_spinner_item,
                            mLockWhNameList);

                    // 设置下拉视图的样式
                    lockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // 为spinner绑定我们定义好的数据适配器
                    mSpinnerWhName.setAdapter(lockAdapter);
                    mSpinnerWhName.setSelection(0);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void reflashTotal() {
        // The total is the sum of every entry's quantity, whatever the display mode.
        BigDecimal qty = BigDecimal.ZERO;
        for (SkuInfoModel item : mSkuInfoList) {
            qty= DecimalUtil.add(qty, item.Qty);
        }
        mTvTotal.setText("入库清单（" + DecimalUtil.getShowBigDecimal(qty) + "）");
    }

    /**
     * Receives the server bin check result; loadBinInfo calls it only on success.
     */
    public interface CheckBinCallback {
        void onCheckBin(BinInfoModel binInfoModel);
    }

    /**
     * Stores the pack id of the first returned row, if any, in mPackId for the whole-pack check.
     */
    private void loadData(final String skuId, String type) {
        List<Object> arrayList = new ArrayList<Object>();
        arrayList.add(skuId);
        arrayList.add(type);
        JustRequestUtil.post(this, "/app/wms/Pack/ItemCount.aspx?isByProducedDate=true&&isAllowReturnValue=true", "GetSkuBin",
                arrayList, new RequestCallBack<List<BatchIdListModel>>() {
                    @Override
                    public void onSuccess(List<BatchIdListModel> fileInfoModelList, String msg) {
                        try {
                            if (fileInfoModelList.size() > 0) {
                                if (fileInfoModelList.size() > 0) {
                                    BatchIdListModel binL = fileInfoModelList.get(0);
                                    mPackId = binL.pack_id;
                                }
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, e, 3);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        DialogJst.showError(mBaseActivity, msg, 3);
                    }
                });
    }

    /**
     * 加载0库存的仓位
     */
    private void loadZeroBin() {
        // Needs a current SKU and focus in the bin field. The chosen bin fills the field only if
        // it still has focus.
        try {
            if (StringUtil.isEmpty(mSkuId)) {
                return;
            }
            if (!binEdit.isFocused()){
                return;
            }
            List<Object> list = new ArrayList<>();
            JSONObject obj = new JSONObject();
            obj.put("IsInit", "false");
            obj.put("SkuId", mSkuId);
            obj.put("FromWarehouseType", "default");
            list.add(obj.toJSONString());
            JustRequestUtil.post(this, "/app/wms/ToPack/ToBin.aspx"
                    , "GetEmptyStockJson", list, new RequestCallBack<SkuBinInfoEntity>() {
                        @Override
                        public void onSuccess(SkuBinInfoEntity bean, String msg) {
                            if (bean == null || bean.pack_item == null || bean.pack_item.isEmpty()) {
                                ToastUtil.getInstance().showToast("[" + mSkuId + "]暂无库存为0的仓位");
                                return;
                            }
                            List<BinItem> binItems = new ArrayList<>();
                            for (SkuBinInfoEntity.PackItemBean packItem : bean.pack_item) {
                                binItems.add(new BinItem(packItem.bin, packItem.bin + "(" + packItem.qty + ")"));
                            }
                            BinInfoDialog binInfoDialog = new BinInfoDialog(QuickOnShelvesV2Activity.this);
                            binInfoDialog.setOnBinSelectedListener(new BinInfoDialog.OnBinSelectedListener() {
                                @Override
                                public void onBinSelected(String bin) {
                                    if (binEdit.isFocused()){
                                        binEdit.setText(bin);
                                    }
                                    binInfoDialog.dismiss();
                                }
                            });
                            binInfoDialog.show(binItems);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtil.getInstance().showToast(msg);
                        }
                    });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 验证采购单是否包含
     *
     * @param skuId 商品编码
     */
    private boolean checkIsInByPO(String skuId) {
        // Outside order mode every SKU passes. In order mode, an empty SKU or an order without
        // lines fails, and matching ignores case.
        if (!isInByPO) {
            return true;
        }
        if (StringUtil.isEmpty(skuId)) {
            return false;
        }
        if (mPOItems == null || mPOItems.isEmpty()) {
            return false;
        }
        for (PurchaseOrderDetailEntity.PItemsBean item : mPOItems) {
            if (item == null) {
                continue;
            }
            if (skuId.equalsIgnoreCase(item.sku_id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否展示备注
     */
    private void showRemarkIfNeed() {
        // The remark row is shown unless the preference turns it off.
        boolean isShowRemark = JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE", true);
        if (isShowRemark) {
            mRlRemark.setVisibility(View.VISIBLE);
        } else {
            mRlRemark.setVisibility(View.GONE);
        }
    }

    /**
     * 基础设置
     */
    private void handleCommonSetting() {
        // With a SKU shown and the SKU field not focused, the bin table is reloaded only if the
        // target warehouse ids changed. Example: "[1]" becoming "[1,5]" triggers the reload.
        // Otherwise the ids are just rebuilt.
        showRemarkIfNeed();
        if(!StringUtil.isEmpty(skuEdit.getText().toString())&&!skuEdit.isFocused()){
            String oldToWhViews = JSON.toJSON(mToBinWhIds).toString();
            initToBinWhIds();
            if (!oldToWhViews.equals(JSON.toJSON(mToBinWhIds).toString())) {
                LoadSkuBinByWhIdBean loadSkuBinByWhIdBean = new LoadSkuBinByWhIdBean();
                if (!TextUtils.equals(mCoId,"-1")){
                    loadSkuBinByWhIdBean.PartnerBId = mCoId;
                }
                List<String> skuIds = new ArrayList<>();
                skuIds.add(mSkuId);
                loadSkuBinByWhIdBean.SkuIds = skuIds;
                loadSkuBinByWhIdBean.IsCombine = false;
                loadSkuBinByWhIdBean.ToBinWhIds = mToBinWhIds;
                JustRequestUtil.postWebapiList(this, 10006, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfosByWhId", loadSkuBinByWhIdBean, new DataListListener<SkuBinInfoWhIdBean.SkuBinItem>() {
                    @Override
                    public void onSuccess(int eventId, BaseListResponse<SkuBinInfoWhIdBean.SkuBinItem> response) {
                        if (response.code == 0 && response.data != null) {
                            mBinList.clear();
                            mBinList.addAll(response.data);
                            showBinList(false);
                        } else {
                            ToastUtil.getInstance().showToast(getString(R.string.error_msg));
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseListResponse<SkuBinInfoWhIdBean.SkuBinItem> response) {
                        ToastUtil.getInstance().showToast(getString(R.string.error_msg));
                    }
                });
            }
        }else {
            initToBinWhIds();
        }
    }

    /**
     * 强校验 绑定仓位
     * @param skuQty
     */
    private void checkBin(BigDecimal skuQty){
        // The loop leaves bin as the matching bound bin, or as the last bin of the first
        // warehouse. Example: bound A and B, scanned C gives B, so the scan is refused.
        String bin = "";
        if (mBinList.size() > 0 && mBinList.get(0).SkuBinItemsWhId != null && mBinList.get(0).SkuBinItemsWhId.size() > 0) {
            for (int i = 0; i < mBinList.get(0).SkuBinItemsWhId.size(); i++) {
                bin = mBinList.get(0).SkuBinItemsWhId.get(i).bin;
                if (StringUtil.equalsIgnoreCase(mBinName, bin)) {
                    break;
                }
            }
        }
        // A bin differing from every bound bin is refused and the field cleared. When no bound bin
        // is found, any bin is accepted.
        if (StringUtil.isNotEmpty(bin)&&!StringUtil.equalsIgnoreCase(mBinName,bin)){
            showToast("当前仓位与绑定仓位不一致，不允许操作！");
            setFocusAndSetText(binEdit,"");
        }else {
            addScanSkuItem(skuQty);
        }
    }

    /**
     * 采购单相关校验
     */
    private void calculatePurchaseIn() {
        int currentQty = StringUtil.toInt(qtyEdit.getText().toString());
        String str = multipleText.getText().toString();
        int value = StringUtil.toInt(multipleText.getTag().toString());
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(str)) {
            currentQty = currentQty * value;
        }
        // Each entry becomes a SkuId and Qty item. Serials from every entry are gathered into one
        // object keyed by serial.
        JSONArray items = new JSONArray();
        JSONObject snJO = new JSONObject();
        JSONArray snItems = new JSONArray();
        for (SkuInfoModel item : mSkuInfoList) {
            if (item == null) {
                continue;
            }
            JSONObject obj = new JSONObject();
            obj.put("SkuId", item.SkuId);
            obj.put("Qty", item.Qty);
            for (Object sn : item.SnList) {
                snJO.put(sn.toString(), mSkuId);
            }
            obj.put("sn", snItems);
            items.add(obj);
        }
        if (items.size() < 1) {
            showToast("当前没有扫描商品");
            return;
        }
        PurchaseInReqBean incountJsBean = new PurchaseInReqBean();
        // For appointment orders the id goes in BioId and PoId is "0". Otherwise PoId gets the
        // order id, or "0" when no order is loaded.
        if (isBio) {
            incountJsBean.BioId = checkPoId != null ? String.valueOf(checkPoId.getPo_id()) : "0";
            incountJsBean.PoId = "0";
        } else {
            incountJsBean.PoId = checkPoId != null ? String.valueOf(checkPoId.getPo_id()) : "0";
        }
        incountJsBean.IsBulkPack = false;
        incountJsBean.PackQty = 0;
        if (isBio) {
            incountJsBean.InType = "bio";
        } else if (isMo) {
            incountJsBean.InType = "mo";
        }
        if (!snJO.isEmpty()) {
            incountJsBean.SkuSns = snJO.toJSONString();
        }
        incountJsBean.Items = items.toJSONString();

        if (isInByPO && checkPoId != null) {
            incountJsBean.SupplierId = checkPoId.getSupplier_id();
        } else {
            incountJsBean.SupplierId = mInputSupplierId;
        }
        List<Object> list = new ArrayList<>();
        list.add(JSON.toJSONString(incountJsBean));
        // A null or empty notinsku list passes the check. Otherwise each over-quantity SKU is
        // listed and the user confirms. Confirming sets isCheckPurchase and saves; cancelling
        // returns focus to the bin field.
        JustRequestUtil.post(this, "/app/wms/InCount/InCount.aspx", "CheckPurchaseIn", list, new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jo, String msg) {
                JSONArray skuSets = jo.getJSONArray("notinsku");
                if (skuSets == null) {
                    isCheckPurchase = true;
                    saveAll();
                    return;
                } else {
                    if (skuSets.size() > 0) {
                        String text = "";
                        for (int i = 0; i < skuSets.size(); i++) {
                            JSONObject jsonObject = skuSets.getJSONObject(i);
                            text += "【" + jsonObject.getString("sku_id") + "】已超采购单数量" + jsonObject.getInteger("qty") + "\n";
                        }
                        text += "是否允许快速采购上架？";
                        DialogJst.sendConfrimMessage(QuickOnShelvesV2Activity.this, text, new DialogJst.OnActionListener() {
                            @Override
                            public void onConfirm() {
                                isCheckPurchase = true;
                                saveAll();
                            }

                            @Override
                            public void onCancel() {
                                setFocusAndSetTextNoDelay(binEdit, "");
                            }
                        });
                    } else {
                        isCheckPurchase = true;
                        saveAll();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(QuickOnShelvesV2Activity.this, msg, 3);
                setFocusAndSetTextNoDelay(binEdit, "");
            }
        });
    }

    /**
     * Speaks the quality-check prompt when the SKU is in the order's QualitySku list. The delay is
     * 200 ms when the SKU came from a picker and 0 otherwise.
     */
    private void checkQualitySpeak(String skuId, boolean isForceSpeak) {
        if (skuId == null || !isInByPO || mPurchaseOrderDetailEntity == null || CommonUtil.isEmptyList(mPurchaseOrderDetailEntity.QualitySku)) {
            return;
        }
        for (String qualitySkuId : mPurchaseOrderDetailEntity.QualitySku) {
            if (StringUtil.equalsIgnoreCase(qualitySkuId, skuId)) {
                skuEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speak(getString(R.string.need_check_quality));
                    }
                }, isForceSpeak ? 200 : 0);
                return;
            }
        }
    }

    /**
     * Item-id mode merges entries with the same iId (ignoring case) into rows of type 1 and sums
     * their quantities. Example: two entries of iId P with 2 and 3 give one row P with 5. SKU mode
     * gives one type 0 row per entry, in list order.
     */
    private List<DataWrapperItem> getAdapterData() {
        List<DataWrapperItem> list = new ArrayList<>();
        if (isByIId){
            for (SkuInfoModel item : mSkuInfoList) {
                boolean isAdded = false;
                for (DataWrapperItem dw : list) {
                    IIdBean bean = (IIdBean) dw.data;
                    if (StringUtil.equalsIgnoreCase(bean.iid, item.iId)) {
                        bean.qty = DecimalUtil.add(bean.qty, item.Qty);
                        isAdded = true;
                    }
                }
                if (!isAdded) {
                    IIdBean iIdBean = new IIdBean();
                    iIdBean.iid = item.iId;
                    iIdBean.qty = item.Qty;
                    list.add(new DataWrapperItem(1, iIdBean));
                }
            }
        }else {
            for (SkuInfoModel item : mSkuInfoList) {
                list.add(new DataWrapperItem(0, item));
            }
        }
        return list;
    }

    /**
     * In item-id mode, every entry with that iId is removed and its remaining order quantity is
     * restored. In SKU mode, the row position equals the mSkuInfoList index because rows mirror
     * the list order.
     */
    private void removeListItem(int position) {
        if(isByIId){
            DataWrapperItem dataItem = mAdapter.getItem(position);
            if (dataItem.type != 1) {
                return;
            }
            IIdBean bean = (IIdBean) dataItem.data;
            Iterator<SkuInfoModel> iterator = mSkuInfoList.iterator();
            while (iterator.hasNext()) {
                SkuInfoModel item = iterator.next();
                if (StringUtil.equalsIgnoreCase(bean.iid, item.iId)) {
                    iterator.remove();
                    // 返回填加的采购单批次的采购单中未入库的数量
                    if (WmsConfig.getInstance().getConfig().overInIsAlert()) {
                        if (mPurchaseOrderDetailEntity != null && mPurchaseOrderDetailEntity.unIOItems != null && mPurchaseOrderDetailEntity.unIOItems.get(item.SkuId) != null) {
                            BigDecimal qty = DecimalUtil.toBigDecimal(mPurchaseOrderDetailEntity.unIOItems.get(item.SkuId));
                            mPurchaseOrderDetailEntity.unIOItems.put(item.SkuId, DecimalUtil.addToStr(qty, item.Qty));
                        }
                    }
                    removeSkuInfoModel(item.SkuId,item.bin);
                }
            }
        }else {
            if (WmsConfig.getInstance().getConfig().overInIsAlert()) {
                if (mPurchaseOrderDetailEntity != null && mPurchaseOrderDetailEntity.unIOItems != null && mPurchaseOrderDetailEntity.unIOItems.get(mSkuInfoList.get(position).SkuId) != null) {
                    int qty_r = StringUtil.toInt(mPurchaseOrderDetailEntity.unIOItems.get(mSkuInfoList.get(position).SkuId));
                    mPurchaseOrderDetailEntity.unIOItems.put(mSkuInfoList.get(position).SkuId, DecimalUtil.addToStr(qty_r, mSkuInfoList.get(position).Qty));
                }
            }
            removeSkuInfoModel(mSkuInfoList.get(position).SkuId,mSkuInfoList.get(position).bin);
        }
        // The adapter row is removed directly, so the display stays in step without being rebuilt.
        mAdapter.getData().remove(position);
        mAdapter.notifyDataSetChanged();
        reflashTotal();
    }

    /**
     * Returns an HTML fragment starting with a line break: the batch id unless batches are
     * disabled, then the expiry text from getEndDate, then the supplier on its own line.
     */
    private String showBatchInfo(SkuBinInfoWhIdBean.SkuItem item){
        String str = "<br/>";
        if(!isBatchIdUnable() && !StringUtil.isEmpty(item.batchId)){
            str += item.batchId + " , ";
        }
        str += getEndDate(mSkuId,!StringUtil.isEmpty(item.created)&&!isDateUnable() ? item.created : "");
        str += !StringUtil.isEmpty(item.supplierName)?"<br/>"+item.supplierName:"";
        return str;
    }

    /**
     * Returns the first entry matching both SKU and bin ignoring case, or null.
     */
    private SkuInfoModel getSkuInfoModel(String skuId,String bin){
        for (SkuInfoModel model:mSkuInfoList){
            if (StringUtil.equalsIgnoreCase(model.SkuId,skuId)&&StringUtil.equalsIgnoreCase(model.bin,bin)){
                return model;
            }
        }
        return null;
    }

    /**
     * Removes only the first matching entry and stops.
     */
    private void removeSkuInfoModel(String skuId,String bin){
        for (SkuInfoModel model:mSkuInfoList){
            if (StringUtil.equalsIgnoreCase(model.SkuId,skuId)&&StringUtil.equalsIgnoreCase(model.bin,bin)){
                mSkuInfoList.remove(model);
                return;
            }
        }
    }

    @Override
    protected String pageName() {
        return "快速采购上架V2";
    }

    @Override
    public String getEachTag() {
        return "ON_SHELVES_EACH";
    }
}
