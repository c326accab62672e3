/*
 * Runs the single-item order checkout screen in two modes chosen by mWaveType: mode 1 checks one
 * order per scan, and mode 2 (continuous printing) checks a scanned item with a quantity and
 * prints every matching order's express label. A scan goes through the sku edit listener or
 * skuIdKeyPress, then optionally the server SKU lookup and bin check, and ends in findOrder1.
 * findOrder1 posts Checkout1, parses the first returned order into mCurrentCheckoutOrder and
 * prints the labels. In mode 1, gift scans then reduce left_qty through checkout() until
 * checkoutFinish() clears the order. Wave loading, wave finishing and the recheck of the last
 * tracking number share the wave id edit, mOrders and the boolean flags. When cameras are
 * configured, each batch of orders starts a timer and video() uploads the recording details;
 * finish() waits for that upload.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.PackageView;
import com.tortarel.JustErp.app.wms.erp.checkout.adapter.ErpAsItemListViewAdapter;
import com.tortarel.JustErp.app.wms.erp.checkout.dialog.CheckoutInvalidOrderDialog;
import com.tortarel.JustErp.app.wms.erp.checkout.model.InvalidIoBean;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpResultListActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.app.wms.model.IpcVideoBean;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.activity.CameraListActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.contans.ContansCommon;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.model.AsSkuItem;
import com.tortarel.JustErp.lib.logic.model.LoadAsIdResBean;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.PrintUtil;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.Utility;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.nightwhistler.htmlspanner.HtmlSpanner;
import net.jaltador.small.Small;

/**
 * 一单一货验货
 */

public class ErpCheckout1Activity extends ErpBaseActivity {
    /**
     * Tick interval of the recording countdown; onTick does nothing, so only the end of COUNT_TIME
     * matters.
     */
    private static final long ONE_SECOND = 1000L;
    private static final int REQUEST_CAMERA_CODE = 1005;
    private static final int REQUEST_CAMERA_PREVIEW = 1006;
    /**
     * Recording length: the configured video time in minutes turned into milliseconds, e.g. 5
     * gives 5 * 60 * 1000 = 300000 ms. It is read once, when the class is initialised, because the
     * field is static final.
     */
    private static final long COUNT_TIME = WmsConfig.getInstance().getConfig().getVideoTime() * 60L * 1000L;
    private View expressBtn;
    private View giftLayout;
    private Button rePrintBtn;
    private Button stopBtn;
    private EditText skuEdit;
    private EditText qtyEdit;
    private EditText checkExpressEdit;
    private EditText waveIdEdit;
    private EditText lastLidEdit;
    private TextView multipleText;
    private Button unbindWaveBtn;
    private TextView product_info_txt;
    private LinearLayout ll_product_info;
    private LinearLayout checkGiftLayout;
    private SwitchCompat checkGiftSlide;
    private TextView tv_SkusTxt;
    private TextView titleTxt;
    private TextView selectExpressTxt;
    private TextView orderTotalTxt;
    private TextView orderInfoText;
    private TextView scanedTxt;
    private TextView lastExpressTxt;
    private TextView giftListText;
    private TextView lidText;
    private TextView oidText;
    private TextView lastLidTxt;
    private TextView currentCheckTypeTxt;
    private TextView tv_show_sku_info;
    private TextView tv_qty_all;
    private TextView waveRemarkTxt;
    //一物一码
    private RelativeLayout mLayoutSn;
    private EditText mEtSn;
    private TextView mTvMultiple;
    private TextView mTvInvalidOrder; // 作废单据

    private View anLayout;
    private ErpAsItemListViewAdapter mAdapter;
    private ListView listLayout;
    private LinearLayout mLlMultiPackageInfo;
    private TextView mTvMultiPackageInfo;
    private PackageView mPackageView;
    private ImageView mTvCamera;

    private View reprintLayout;
    private View type1Layout;
    private View type2Layout; //连打可点击查看类型
    private View checkLayout;
    private View type2InfoLayout;
    private View qtyLayout;
    private View lidLayout;
    private View oidLayout;
    private View waveIdLayout;
    private View lastLidLayout;

    /**
     * Checkout mode: 1 is one order per scan, 2 is continuous printing, and 15 is taken from the
     * wave_type that LoadWaveInfo returns. It picks the layout in initValue and the branch in
     * doCountEditEnter, skuIdKeyPress and findOrder1.
     */
    private int mWaveType = 1;
    /**
     * Filled with the lc_id of the first order each Checkout1 returns. Requests do not read it,
     * because getmLcid returns mCheckLcid.
     */
    private String mLcid = "lc_AUTO";//面单选择结果
    /**
     * Express company that is sent as LcId. It is set by the pick list (request 100) or by a
     * scanned "_LC_" code, and it stays empty until one of these runs.
     */
    private String mCheckLcid = "";//复核面单选择结果
    /**
     * Set to the first key of SkuPickedQtys when a wave loads. findItem declares a local variable
     * of the same name, which hides this field inside that method.
     */
    private String scanSkuId = ""; //扫描商品条码或者外部码
    /**
     * Holds the latest Checkout1 order array under the key "orders". It is cleared at the start of
     * every Checkout1 response and by reset(). The last-tracking-number check, lastLIdKeyPress and
     * printNextOrders read it.
     */
    private JSONObject mOrders = null;
    private JSONObject mCheckLidTypes = null; //复核方式下拉
    /**
     * Order whose items are still being checked. While it is non-null, skuIdKeyPress treats a scan
     * as an item of this order; null makes the next scan search for a new order.
     */
    private CheckoutOrderModel mCurrentCheckoutOrder = null;
    /**
     * Last order returned by Checkout1. The reprint button reads its io_id even after
     * mCurrentCheckoutOrder has been cleared.
     */
    private CheckoutOrderModel mLastCheckoutOrder = null;
    private JSONArray mCheckTypeList = null;
    private JSONArray mLcs = null;
    private JSONArray mCheckLidTypeTextInfo = null;
    /**
     * Express company ids that the last wave load returned, passed to checkLcSetting.
     */
    private JSONArray lcIdsArr;
    private String mSupplierCode = "";
    private List<AsSkuItem> mMenuList = new ArrayList<>();
    private String mSkusTxt = "";
    /**
     * Raw scanned text, kept only when Utility.formatSkuId changed it (ignoring case). It is sent
     * as OnceSkuIdBySub and cleared by reset().
     */
    private String OnceSkuIdBySub = "";
    /**
     * Serial number sent as SkuSn. This class only ever sets it to an empty string, in showFinish.
     */
    private String mSkuSn = "";
    /**
     * Serial numbers typed into mEtSn, sent as SkuSns. It is cleared after an order is parsed in
     * mode 1 and by showFinish.
     */
    private String mSkuSns = "";
    private String mCoId = "";
    /**
     * Store pick entries from the wave's CoidSkuInfoDic, flattened into one array and keeping only
     * entries whose Qty is above zero. It is shown by ErpSkuListActivity under request 205.
     */
    private JSONArray mCoIdSkuInfoDicList = new JSONArray();

    /**
     * Turns the batch and production-date HTML snippets into styled text for product_info_txt.
     */
    HtmlSpanner htmlSpanner = new HtmlSpanner();
    /**
     * Start of the current recording in epoch milliseconds. Zero means nothing is pending, so
     * video() does nothing and finish() closes at once.
     */
    private long mCameraStartTime;
    /**
     * The five mLast* lists run in parallel: index i of each list describes the same order, and
     * video() reads them by one shared index. They are filled only when camera config is present.
     */
    private List<Long> mLastOIdList = new ArrayList<>();
    private List<Long> mLastIoIdList = new ArrayList<>();
    private List<Long> mLastCoIdList = new ArrayList<>();
    private List<Long> mLastOwnerCoIdList = new ArrayList<>();
    private List<Long> mLastWmsCoIdList = new ArrayList<>();
    private CountDownTimer countDownTimer;


    private boolean isCheckLid = true; //是否复核
    private boolean isOpenBindWaveId = false; //是否开启批次绑定
    private boolean isMustCheckGift = true;//是否必检赠品
    private boolean isANPick = false;
    private boolean isAllScan = false;
    private boolean isInputPackageSkuId = false; //录入商品是否输入包装材料
    private boolean isChooseSkuCode = false; //是否选择某个skuId
    private boolean isFindedSku = false; //此条码是否是基础品条码
    private boolean isPaperPick = false; //是否纸质拣货

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Check type labels and the express list are built before the views. initComponse must run
        // before initView and initValue, because those two use the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_check_out1);
        // Maps a recheck type id to its label. parseCheckType and request 200 use it as the hint
        // and the display text of checkExpressEdit.
        mCheckLidTypes = new JSONObject();
        mCheckLidTypes.put("check_print", "复核并打印余单");
        mCheckLidTypes.put("only_check", "仅复核提示");
        mCheckLidTypes.put("disable_check", "不复核");

        // Builds the express pick list once, from the inherited company map. If the map is empty,
        // the list is empty and an error is shown.
        mLcs = getLogisicsCompany();

        mCheckTypeList = ContansConfig.getCheckTypeArr();
        mCheckLidTypeTextInfo = ContansConfig.getCheckLidTypeArr();
        initComponse();
        initView();
        initValue();
        registerPrintBroadcast();
    }

    private void initComponse() {
        multipleText = findViewById(R.id.tv_multiple);
        // The tag carries the pack multiplier as an Integer. findOrder1 casts the tag to int, so
        // it must be set here, before any scan, to avoid unboxing null.
        multipleText.setTag(0);

        unbindWaveBtn = findViewById(R.id.checkout_unbind_wave_btn);
        waveIdLayout = findViewById(R.id.checkout_wave_id_layout);
        giftLayout = findViewById(R.id.checkout_order_gift_layout);
        giftListText = findViewById(R.id.checkout_order_gift_txt);
        qtyLayout = findViewById(R.id.checkout_qty_layout);

        type1Layout = findViewById(R.id.checkout_type1_layout);
        type2Layout = findViewById(R.id.checkout_type2_layout);
        checkLayout = findViewById(R.id.checkout_check_layout);
        reprintLayout = findViewById(R.id.checkout_reprint_layout);
        type2InfoLayout = findViewById(R.id.checkout_check_type2_info_txt);
        lidLayout = findViewById(R.id.checkout_lid_layout);
        lidText = findViewById(R.id.checkout_lid_txt);
        oidLayout = findViewById(R.id.checkout_order_info_layout);
        oidText = findViewById(R.id.checkout_oid_txt);
        lastLidLayout = findViewById(R.id.checkout_last_lid_layout);

        expressBtn = findViewById(R.id.check_select_btn);
        selectExpressTxt = findViewById(R.id.checkout_select_express_txt);

        orderTotalTxt = findViewById(R.id.checkout_order_total_txt);
        waveRemarkTxt = findViewById(R.id.check_wave_remark);

        scanedTxt = findViewById(R.id.checkout_scaned_txt);
        lastLidTxt = findViewById(R.id.checkout_last_express_txt);
        currentCheckTypeTxt = findViewById(R.id.check_current_checktype_txt);

        anLayout = findViewById(R.id.ll_an);
        // The adapter is given mMenuList itself. Wave type 15 refills that same list and then
        // calls refreshData.
        mAdapter = new ErpAsItemListViewAdapter(this, mMenuList);
        listLayout = (ListView) findViewById(R.id.lv_as);
        tv_SkusTxt = (TextView) findViewById(R.id.tv_SkusTxt);
        ll_product_info = (LinearLayout) findViewById(R.id.ll_product_info);
        product_info_txt = (TextView) findViewById(R.id.product_info_txt);
        listLayout.setAdapter(mAdapter);

        rePrintBtn = findViewById(R.id.checkout_reprint_btn);
        stopBtn = findViewById(R.id.checkout_stop_btn);

        skuEdit = findViewById(R.id.checkout_sku_id_edit);
        qtyEdit = findViewById(R.id.checkout_qty_edit);
        checkExpressEdit = findViewById(R.id.checkout_check_express_edit);
        waveIdEdit = findViewById(R.id.checkout_wave_id_edit);
        lastLidEdit = findViewById(R.id.checkout_reprint_last_lid_edit);

        mPackageView = findViewById(R.id.package_view);
        checkGiftSlide = findViewById(R.id.checkGiftSlide);
        checkGiftLayout = findViewById(R.id.check_gift_layout);
        tv_show_sku_info = findViewById(R.id.tv_show_sku_info);
        tv_qty_all = findViewById(R.id.tv_qty_all);
        mEtSn = findViewById(R.id.et_input_sn);
        mLayoutSn = findViewById(R.id.layout_input_sn);
        mTvMultiple = findViewById(R.id.tv_sn_multiple);
        mTvInvalidOrder = findViewById(R.id.tv_show_invalid_order);

        mLlMultiPackageInfo = findViewById(R.id.ll_input_multi_package);
        mTvMultiPackageInfo = findViewById(R.id.tv_multi_package);
        mTvCamera = findViewById(R.id.top_right_camera);
        mTvCamera.setVisibility(View.GONE);
        mTvCamera.setOnClickListener(btnClick);
        rePrintBtn.setOnClickListener(btnClick);
        expressBtn.setOnClickListener(btnClick);
        type2Layout.setOnClickListener(btnClick);
        stopBtn.setOnClickListener(btnClick);
        unbindWaveBtn.setOnClickListener(btnClick);
        tv_show_sku_info.setOnClickListener(btnClick);
        mTvInvalidOrder.setOnClickListener(btnClick);

        // Registers the base activity's text watchers on each input; the quantity edit gets the
        // numeric variant.
        addEditChangTextListener(waveIdEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(checkExpressEdit);
        addEditChangNumTextListener(qtyEdit);
        addEditChangTextListener(lastLidEdit);
        addEditChangTextListener(mEtSn);

        // The handler runs doCountEditEnter when the numeric quantity edit is submitted.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                doCountEditEnter();
            }
        });
        // Enter on the wave edit loads the wave only when the trimmed text is not empty. The
        // listener always returns true, so the key event is consumed.
        waveIdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    if (!StringUtil.isEmpty(StringUtil.formatInput(waveIdEdit.getText().toString())))//触发事件
                        waveIdKeyPress();
                }
                return true;
            }
        });

        // Main scanner input. A scan may be an express selection code, go straight to
        // skuIdKeyPress, or first be resolved through a server SKU lookup, depending on settings.
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    UMengEvent.checkoutSkuScanEvent("checkout_single_scan_sku_num", false);
                    if (StringUtil.isEmpty(skuEdit.getText().toString())) {
                        showToast("请扫描商品编码");
                    } else {
                        // Example: if the raw text and its formatted form differ only in letter
                        // case, OnceSkuIdBySub is cleared; if formatting removed characters, the
                        // raw text is kept and sent.
                        OnceSkuIdBySub = skuEdit.getText().toString();
                        String skuId = Utility.formatSkuId(skuEdit);
                        if (OnceSkuIdBySub.equalsIgnoreCase(skuId)) {
                            OnceSkuIdBySub = "";
                        }

                        if (skuId.length() > 0) {
                            // checkSkuId can reject the code; the scan then stops here and the
                            // edit keeps its text.
                            if (!checkSkuId(skuId))
                                return true;
                            stopLoading();
                            // A code such as "_LC_abc" selects express company "ABC" from the
                            // inherited company map and clears the edit for the next scan.
                            if (skuId.startsWith("_LC_")) {
                                mCheckLcid = skuId.substring(4).toUpperCase();
                                selectExpressTxt.setText(_LogisticsCompanys.get(mCheckLcid));
                                setFocusAndSetText(skuEdit, "");
                            } else if (!StringUtil.isEmpty(mLcid) && skuId.equals("__CLOSE_CHECK__") && skuId.equals("__OPEN_CHECK__")) {
                                showToast("请先选择快递公司");
                            } else if (!_WMSSetting.ProducedBatchSkuPack &&
                                    !WmsConfig.getInstance().getConfig().checkoutonetomoreskupick &&
                                    WmsConfig.getInstance().getConfig().GetSkuSnControlStatus != 3 &&
                                    !(JustSP.get().getBoolean("CHECKOUT_SN", false) &&
                                            WmsConfig.getInstance().getConfig().GetSeriesNumberSku) &&
                                    !WmsConfig.getInstance().getConfig().SkuSnActivated) {
                                // This branch is taken when batch packs, one-to-many codes, serial
                                // status 3, serial checkout and serial activation are all off. The
                                // scan then skips the server lookup. If packing material must be
                                // entered first, the package view opens, and its onPackageFinish
                                // callback resumes with skuIdKeyPress.
                                if (mPackageView.isInputPackage()) {
                                    setFocus(skuEdit, false);
                                    mPackageView.init(true);
                                    mTvMultiPackageInfo.setText(null);
                                    mLlMultiPackageInfo.setVisibility(View.GONE);
                                } else {
                                    skuIdKeyPress("");
                                }
                            } else {
                                UMengEvent.checkoutSkuScanEvent("checkout_single_scan_sku_load_num", false);
                                // Otherwise the code is resolved on the server for the current
                                // owner company. The result is stored in the inherited mSkuInfo,
                                // which the serial edit and the package callback read later.
                                CommonRequest.getSkuInfoJson(ErpCheckout1Activity.this, Scan.Checkout, skuId,
                                        AppConfig.getMapVal("owner_co_id"),
                                        AppConfig.getMapVal("owner_co_name"), true, new CommonRequest.OnSkuLoadListener() {
                                            @Override
                                            public void onSkuLoaded(AjaxInfo ajaxinfo) {
                                                // The callback can arrive after the activity has
                                                // closed and onDestroy has nulled skuEdit, so it
                                                // stops early in that case.
                                                if (isFinishing() || skuEdit == null) {
                                                    return;
                                                }
                                                if (ajaxinfo == null) {
                                                    skuEdit.setText("");
                                                    DialogJst.showError(mBaseActivity, "获取商品信息失败", 3);
                                                    return;
                                                }
                                                if (!ajaxinfo.IsSuccess) {
                                                    skuEdit.setText("");
                                                    DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                                                    return;
                                                }
                                                try {
                                                    mSkuInfo = (SkuInfo) ajaxinfo.Obj;
                                                    // Items that must be checked out by serial number
                                                    // are refused when their plain code is scanned.
                                                    if (SkuUtil.isInvalidByCheckoutMustScanSn(mSkuInfo)) {
                                                        DialogJst.showError(mBaseActivity, "开启验货出库强制扫描唯一码，请扫描唯一码/序列号", 3);
                                                        setFocusAndSetText(skuEdit, "");
                                                        return;
                                                    }
                                                    // With serial control status 3, a serial-numbered
                                                    // item first has its bin checked in loadSkuSnBins,
                                                    // which calls analysisSkuInfo only if the check
                                                    // passes.
                                                    if (SkuUtil.isSkuSn(mSkuInfo) && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                                                        loadSkuSnBins(mSkuInfo.srcScanTxt);
                                                    } else {
                                                        analysisSkuInfo();
                                                    }
                                                } catch (Exception ex) {
                                                    DialogJst.showError(mBaseActivity, ex, 4);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }

                return true;
            }
        });
        // Second step for serial-number items. Once skuIdKeyPress shows this layout, the typed
        // serials go into mSkuSns and findOrder1 runs with the SkuId of the SKU looked up earlier
        // and quantity 1.
        mEtSn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (isKeyEnter(i, keyEvent)) {
                    if (StringUtil.isEmpty(textView.getText().toString().trim())) {
                        showToast("请扫描序列号");
                        setFocusAndSetText(mEtSn, "");
                        return false;
                    }

                    mSkuSns = Utility.formatSkuId(mEtSn);
                    findOrder1(mSkuInfo.SkuId, 1);
                }
                return true;
            }
        });

        // Recheck step of continuous mode: the scanned tracking number must equal the l_id of the
        // last order returned. A match finishes the batch; a mismatch warns, and with check_print
        // it reprints the orders after the scanned one.
        checkExpressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    String l_id = StringUtil.formatInput(checkExpressEdit.getText().toString());
                    if (l_id.length() > 0) {
                        // Without a Checkout1 result there is nothing to compare, so the scan is
                        // refused.
                        JSONArray orderArr = mOrders == null ? null : mOrders.getJSONArray("orders");
                        if (CommonUtil.isEmptyList(orderArr)) {
                            showToast("还没检验任何订单");
                            return false;
                        }
                        if (!StringUtil.isEmpty(l_id)) {
                            l_id = StringUtil.replaceAllExceptMathLetter(l_id);
                            // The expected number is the l_id of the last element, which is also
                            // the one shown in lastLidTxt.
                            String lid1 = orderArr.getJSONObject(orderArr.size() - 1).getString("l_id");

                            if (l_id.equalsIgnoreCase(lid1)) {
                                hideInputSoft(skuEdit);
                                hideInputSoft(qtyEdit);
                                hideInputSoft(waveIdEdit);
                                setEndInfoPlay("验货完成");
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
                                // reset() also clears the wave id and puts focus back on the wave
                                // edit, so the next batch starts with a wave entry.
                                reset();
                            } else {
                                String errorMsg = "扫描的快递单号【" + l_id + "】不是预期的单号【" + lid1 + "】，请查看打印的快递单是否全部正确，如果错误，请选择【重新打印】。`请注意不管最后单号是否检验成功，所有提交打印的订单均已出库！";
                                DialogJst.showError(mBaseActivity, errorMsg, 3);
                                if (_CheckLidType.equalsIgnoreCase("check_print")) {
                                    // Example: with orders L1, L2 and L3 and L1 scanned, the
                                    // labels of L2 and L3 are sent again.
                                    printNextOrders(l_id);
                                }
                                setFocus(lastLidEdit);
                            }

                        }
                    }
                }
                return true;
            }
        });
        lastLidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int eventId, KeyEvent arg2) {
                if (isKeyEnter(eventId, arg2)) {
                    lastLIdKeyPress();
                }
                return true;
            }
        });
        // After packing material is entered, the stored scan resumes. Without SKU info, or for an
        // activated serial item, an empty id makes skuIdKeyPress read the edit again; otherwise
        // the resolved SkuId is used.
        mPackageView.setListener(new PackageView.OnPackageViewListener() {
            @Override
            public void onPackageFinish() {
                if (mSkuInfo == null || StringUtil.isEmpty(mSkuInfo.SkuId)) {
                    skuIdKeyPress("");
                } else {
                    if (_WMSSetting.SkuSnActivated && mSkuInfo.isSkuSn()) {
                        skuIdKeyPress("");
                    } else {
                        skuIdKeyPress(mSkuInfo.SkuId);
                    }
                }
            }

            @Override
            public void onShowInfo(StringBuilder result) {
                if (StringUtil.isNotEmpty(result)) {
                    mTvMultiPackageInfo.setText(result);
                    mLlMultiPackageInfo.setVisibility(View.VISIBLE);
                } else {
                    mTvMultiPackageInfo.setText("");
                    mLlMultiPackageInfo.setVisibility(View.GONE);
                }
            }
        });
        // Starts with the package view in its idle state and the multi-package summary hidden,
        // until a scan needs packing material.
        mPackageView.init(false);
        mTvMultiPackageInfo.setText(null);
        mLlMultiPackageInfo.setVisibility(View.GONE);

        // When packing material is not chosen automatically, the stored INPUT_PACKAGE_SKUID flag
        // is forced to "false". initValue later reads that flag into isInputPackageSkuId.
        if (!_WMSSetting.AutoChoosePackingMaterial) {
            mSp.putString("INPUT_PACKAGE_SKUID", "false");
        }
    }

    /**
     * The red icon shows that at least one camera is configured, which means every checked batch
     * will be recorded.
     */
    private void showCameraStatus() {
        if (JustSP.get().getCameraConfig().isEmpty()) {
            mTvCamera.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_white));
        } else {
            mTvCamera.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_red));
        }
    }

    /**
     * 分析商品扫描获取的SkuInfo
     */
    private void analysisSkuInfo() {
        // When a code maps to more than one SKU, ErpSkuListActivity lets the user pick one
        // (request 105) and the scan edit is cleared. The pick comes back through
        // onActivityResult.
        if (WmsConfig.getInstance().getConfig().checkoutonetomoreskupick && mSkuInfo.skuCodeItems != null
                && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("skuCodeItems", "1");
            intent.putExtras(bundle);
            intent.setClass(this, ErpSkuListActivity.class);
            // The candidate list is handed over through JustSP temporary storage rather than the
            // intent; the extra only marks the mode.
            JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
            startActivityForResult(intent, 105);
            setFocusAndSetText(skuEdit, "");
        } else {
            // One SKU, or a SKU already chosen: check for packing material first, then pass on the
            // scan.
            isChooseSkuCode = false;
            if (mPackageView.isInputPackage()) {
                setFocus(skuEdit, false);
                mPackageView.init(true);
                mTvMultiPackageInfo.setText(null);
                mLlMultiPackageInfo.setVisibility(View.GONE);
            } else {
                // For an activated serial item an empty id is passed, so skuIdKeyPress uses the
                // scanned serial text from the edit instead of the base SkuId.
                if (_WMSSetting.SkuSnActivated && mSkuInfo.isSkuSn()) {
                    skuIdKeyPress("");
                } else {
                    skuIdKeyPress(mSkuInfo.SkuId);
                }
            }
        }
    }

    /**
     * 一物一码 限制验货商品必须扫描唯一码
     */
    private void loadSkuSnBins(final String skuSn) {
        // Checks one scanned serial against the server's bin records before it can be used.
        List<String> arr = new ArrayList<>();
        arr.add(skuSn);
        CommonRequest.loadSkuSnBins(this, arr, new CommonRequest.OnCommonLoadListener() {
            @Override
            public void onCommonLoaded(AjaxInfo ajaxInfo) {
                if (ajaxInfo.IsSuccess) {
                    // A successful call with an empty return value ends the scan without any
                    // message or further step.
                    if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
                        return;
                    }
                    JSONObject jsonObj = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
                    // An empty or unreadable object means no bin information, so the scan goes on
                    // to analysisSkuInfo.
                    if (jsonObj == null || jsonObj.isEmpty()) {
                        analysisSkuInfo();
                        return;
                    }
                    String val = StringUtil.getString(jsonObj, skuSn);
                    // When forced pack scanning and serial status 3 are on and the serial has a
                    // bin value, the scan is refused, the message names that bin, and the edit is
                    // cleared.
                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack && mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 && !StringUtil.isEmpty(val)) {
                        DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt +
                                (StringUtil.isEmpty(val) ? " 不在仓位上，不允许操作" : " 属于仓位" + val + "，不允许操作"), 3);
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
     * Handles the entered quantity. Only an integer from 1 to 499 is accepted: 0 and 500 are
     * rejected and the quantity edit is cleared.
     */
    private void doCountEditEnter() {
        int intval;
        String qty = StringUtil.formatInput(qtyEdit.getText().toString());
        String skuId = Utility.formatSkuId(skuEdit);
        try {
            if (!StringUtil.isEmpty(qty) && StringUtil.isInteger(qty)) {
                intval = StringUtil.toInt(qty);

                if (intval <= 0 || intval >= 500) {
                    setErrorInfo("请输入正确的数量，并且数量不能大于500");
                    setFocusAndSetText(qtyEdit, "");
                    return;
                }
                // In mode 1 the quantity counts against the open order through checkout(). This is
                // how a gift line with more than one unit is checked in one entry.
                if (mWaveType == 1) {
                    if (checkout(skuId, intval)) {
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        setFocusAndSetText(qtyEdit, "");
                    }
                } else {
                    // For wave type 15 the fixed items are marked one by one, and isAllScan is the
                    // AND of every item's isScan. Example: with fixed items A and B, scanning A
                    // leaves B unscanned, so the prompt still asks for fixed items.
                    if (isANPick && !isAllScan) {
                        isAllScan = true;
                        String info = "";
                        for (AsSkuItem item : mMenuList) {
                            if (item.sku_id.equalsIgnoreCase(skuId)) {
                                item.isScan = true;
                                info = String.format("固定商品 %s 数量 %d 个.", item.sku_id, item.as_qty);
                            }
                            isAllScan = isAllScan & item.isScan;
                        }

                        info += isAllScan ? "请扫描搭配商品" : "请扫描固定项商品";
                        scanedTxt.setText(info);
                        return;
                    }

                    // Other modes send the item and quantity to the server as a new order search.
                    findOrder1(skuId, intval);
                }
            }
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
            setFocusAndSetText(qtyEdit, "");
        }
    }

    /**
     * Reads the mode from the intent extras and sets the layout, title, wave entry and focus to
     * match the settings.
     */
    private void initValue() {
        Bundle bundle = this.getIntent().getExtras();
        // Wave1_Type is used only when it parses as an integer; otherwise the mode stays 1.
        if (bundle != null && bundle.containsKey("Wave1_Type")) {
            String paramStr = bundle.getString("Wave1_Type");
            if (!StringUtil.isEmpty(paramStr) && StringUtil.isInteger(paramStr))
                mWaveType = StringUtil.toInt(paramStr);
        }

        // Mode 1 hides the quantity, recheck and reprint areas and shows the order number, the
        // express number and the inherited lvSku list.
        if (mWaveType == 1) {
            qtyLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            reprintLayout.setVisibility(View.GONE);

            type2Layout.setVisibility(View.GONE);
            type2InfoLayout.setVisibility(View.GONE);
            lastLidLayout.setVisibility(View.GONE);
            oidLayout.setVisibility(View.VISIBLE);
            lvSku.setVisibility(View.VISIBLE);
            lidLayout.setVisibility(View.VISIBLE);
            // The flag is stored as the string "true", so any other stored value counts as false.
            isInputPackageSkuId = mSp.getString("INPUT_PACKAGE_SKUID").equals("true");
            setTitle("一单一货验货(" + mSp.getUserName() + ")");
        } else {
            rePrintBtn.setVisibility(View.GONE);
            oidLayout.setVisibility(View.GONE);
            lidLayout.setVisibility(View.GONE);
            setTitle("一单一货连打验货(" + mSp.getUserName() + ")");
        }

        if (_WMSSetting.SkuSnActivated && _WMSSetting.SingleWaveBindOrder) {
            waveIdEdit.setHint("0不绑定批次;-1根据唯一码获取批次");
        } else {
            waveIdEdit.setHint("输入0不绑定批次");
        }
        // With serial numbers activated, the wave id is skipped and scanning starts with the item.
        if (_WMSSetting.SkuSnActivated) {
            setFocus(waveIdEdit, false);
            setFocus(skuEdit);
        } else {
            // A waveId extra is loaded right away, as if the user had typed it and pressed Enter.
            String waveid = bundle.getString("waveId");

            if (StringUtil.isEmpty(waveid)) {
                setFocus(waveIdEdit);
            } else {
                waveIdEdit.setText(waveid);
                waveIdKeyPress();
            }
        }

        // When serials are activated and orders are bound to waves, the toggle button decides
        // whether a wave id can be entered.
        if (_WMSSetting.SkuSnActivated) {
            if (_SingleWaveBindOrder) {
                unbindWaveBtn.setVisibility(View.VISIBLE);
                showOpenMatchOrderBtn();
            } else {
                unbindWaveBtn.setVisibility(View.GONE);
            }
        }
        // Without wave binding, the wave row is hidden and focus goes to the item edit.
        if (!_WMSSetting.SingleWaveBindOrder) {
            waveIdLayout.setVisibility(View.GONE);
            setFocus(skuEdit);
        }
        // Only continuous mode uses the recheck type, so its label and hint are set only here.
        if (mWaveType == 2) {
            parseCheckType();
        }

        if (_WMSSetting.NotAllowFinishWave) {
            stopBtn.setVisibility(View.GONE);
        } else {
            stopBtn.setVisibility(View.VISIBLE);
        }

        mTvInvalidOrder.setText(Html.fromHtml(getString(R.string.view_invalid_order)));
        if (mWaveType == 1) {
            mPackageView.setShowInfo(true);
        }
        // When a camera is configured, checkCamera in the base activity runs at start-up.
        showCameraStatus();
        if (!JustSP.get().getCameraConfig().isEmpty()) {
            checkCamera(this);
        }
    }

    @Override
    protected String pageName() {
        // Screen name reported by the base activity, chosen by mode.
        return mWaveType == 1 ? "一单一货验货" : "一单一货连打验货";
    }

    /**
     * Restores the stored wave id toggle and applies it to the button, the layout and the focus.
     * isOpenBindWaveId mirrors the button's selected state.
     */
    private void showOpenMatchOrderBtn() {
        boolean unbindWaveSelected = JustSP.get().getBoolean("checkout_open_wave_id");

        unbindWaveBtn.setSelected(unbindWaveSelected);
        unbindWaveBtn.setText(unbindWaveSelected ? "关闭输入批次号" : "开启输入批次号");
        waveIdLayout.setVisibility(unbindWaveSelected ? View.VISIBLE : View.GONE);
        if (unbindWaveSelected) {
            setFocus(waveIdEdit);
        } else {
            setFocus(skuEdit);
        }
        waveIdEdit.setText("");
        isOpenBindWaveId = unbindWaveBtn.isSelected();
    }

    private void changeWaveBtn() {
        // Flips the toggle and stores it, so showOpenMatchOrderBtn restores it next time. The wave
        // edit and the invalid-document link are cleared because the old wave no longer applies.
        boolean unbindWaveSelected = !unbindWaveBtn.isSelected();
        JustSP.get().putBoolean("checkout_open_wave_id", unbindWaveSelected);

        unbindWaveBtn.setSelected(unbindWaveSelected);
        unbindWaveBtn.setText(unbindWaveSelected ? "关闭输入批次号" : "开启输入批次号");
        waveIdLayout.setVisibility(unbindWaveSelected ? View.VISIBLE : View.GONE);
        if (unbindWaveSelected) {
            setFocus(waveIdEdit);
        } else {
            setFocus(skuEdit);
        }
        waveIdEdit.setText("");
        isOpenBindWaveId = unbindWaveBtn.isSelected();
        mTvInvalidOrder.setVisibility(View.GONE);
    }

    /**
     * One listener serves all clickable views; it compares the view reference to find the button.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == rePrintBtn) {
                // Reprinting is possible only after some order has been checked, because it prints
                // the io_id of mLastCheckoutOrder.
                DialogJst.sendConfrimMessage(mBaseActivity, "确定重新打印？", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (mLastCheckoutOrder != null) {
                            List<String> ioids = new ArrayList<>();
                            ioids.add(String.valueOf(mLastCheckoutOrder.io_id));
                            rePrintExpress(ioids);
                        } else {
                            setErrorInfo("没有检测到刚验货的订单，不能补打印");
                        }
                    }
                });

            } else if (v == expressBtn) {
                // Opens the express pick list for request 100. Its returned index points into
                // mLcs, where index 0 is the auto-match entry.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择快递");
                bundle.putString("menuJson", mLcs.toJSONString());
                intent.setClass(ErpCheckout1Activity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
            } else if (v == type2Layout) {
                // The menu comes from mCheckTypeList, but the result is looked up in
                // mCheckLidTypeTextInfo. Both come from ContansConfig, so they must list the check
                // types in the same order.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择复核方式");
                bundle.putString("menuJson", mCheckTypeList.toJSONString());
                intent.setClass(ErpCheckout1Activity.this, ErpResultListActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
                overridePendingTransition(R.anim.anim_from_right,
                        R.anim.anim_to_left);
            } else if (v == stopBtn) {
                // The finished marker or "0" means there is no open wave, so the button offers to
                // close the page. Otherwise it asks to finish the wave, with the remaining-order
                // prompt.
                String wave_id = StringUtil.formatInput(waveIdEdit.getText().toString());
                if (wave_id.equals("--验货完成--") || wave_id.equals("0")) {
                    DialogJst.sendConfrimMessage(mBaseActivity, "验货已完成，是否关闭此页面？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            finish();
                            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                        }
                    });
                } else {
                    DialogJst.sendConfrimMessage(mBaseActivity, "确定结束批次？", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            finishWave(false);
                        }
                    });
                }
            } else if (v == unbindWaveBtn) {
                changeWaveBtn();
            } else if (v == tv_show_sku_info) {  //查看门店拣货信息
                // Reopens the store pick list loaded with the wave (request 205). The chosen
                // store's partner id is then sent with the next order search.
                if (mCoIdSkuInfoDicList != null && mCoIdSkuInfoDicList.size() > 0 && !isChooseSkuCode) {
                    Intent intent1 = new Intent();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("CoidSkuInfoDic", mCoIdSkuInfoDicList.toJSONString());
                    intent1.putExtras(bundle1);
                    intent1.setClass(ErpCheckout1Activity.this, ErpSkuListActivity.class);
                    startActivityForResultAni(intent1, 205);
                    setFocusAndSetText(skuEdit, "");
                }
            } else if (v == mTvInvalidOrder) {
                // A manual click shows the invalid-document dialog for the wave id currently
                // typed.
                doInvalidIosCheck(waveIdEdit.getText().toString().toString(), true);
            } else if (v == mTvCamera) {
                Intent intent = new Intent();
                intent.setClass(ErpCheckout1Activity.this, CameraListActivity.class);
                startActivityForResultAni(intent, REQUEST_CAMERA_CODE);
            }
        }
    };

    /**
     * Quantity of the latest findOrder1 call after the pack multiplier; the Checkout1 callback
     * reads it for scanedTxt. Because it is a field, a newer search overwrites it before an older
     * reply arrives.
     */
    int qty = 0;

    @Override
    protected void onDestroy() {
        // Nulling views lets late callbacks check for null. The timer is stopped so onFinish
        // cannot start an upload on a destroyed screen, and the print receiver registered in
        // onCreate is removed.
        expressBtn = null;
        titleTxt = null;
        selectExpressTxt = null;
        orderTotalTxt = null;
        lastExpressTxt = null;
        rePrintBtn = null;
        stopBtn = null;
        skuEdit = null;
        checkExpressEdit = null;
        waveIdEdit = null;
        stopTimer();
        setContentView(new View(getBaseContext()));
        unRegisterPrintBroadcast();
        super.onDestroy();
    }

    /**
     * Returns the screen to its start state for a new wave, including the store pick state and the
     * paper-pick flag. mCurrentCheckoutOrder and mLastCheckoutOrder are kept.
     */
    private void reset() {
        mOrders = null;
        skuEdit.setText("");
        qtyEdit.setText("");
        checkExpressEdit.setText("");
        lastLidEdit.setText("");
        waveIdEdit.setText("");
        orderTotalTxt.setText("");
        waveRemarkTxt.setText("");
        scanedTxt.setText("-----");
        tv_qty_all.setText("");
        lastLidTxt.setText("");
        currentCheckTypeTxt.setText("");
        giftListText.setText("");
        oidText.setText("0");
        OnceSkuIdBySub = "";
        mCoIdSkuInfoDicList.clear();// 拣货门店数组
        tv_show_sku_info.setVisibility(View.GONE);// 查看商品按钮
        mCoId = "";
        isFindedSku = false;
        isPaperPick = false;
        setFocus(waveIdEdit);
        mTvInvalidOrder.setVisibility(View.GONE);
    }


    /**
     * Handles the results of the express pick (100), the recheck type (200), the SKU code choice
     * (105), the store pick (205) and the camera screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (intent != null) {
                String index = intent.getStringExtra("index");
                if (!StringUtil.isEmpty(index)) {
                    int intIndex = StringUtil.toInt(index);
                    // The index comes from the list built by getLogisicsCompany, e.g. index 0
                    // selects "lc_AUTO".
                    if (mLcs != null && mLcs.size() > 0) {
                        JSONObject obj = mLcs.getJSONObject(intIndex);
                        mCheckLcid = StringUtil.getString(obj, "id", "");
                        selectExpressTxt.setText("当前：" + StringUtil.getString(obj, "text", ""));
                        // Focus goes back to the wave edit only when it is empty and a wave can be
                        // entered, that is when serials are off or the wave toggle is on;
                        // otherwise scanning goes on.
                        if (StringUtil.isEmpty(StringUtil.formatInput(waveIdEdit.getText().toString())) && (!_SkuSnActivated || isOpenBindWaveId)) {
                            setFocusAndSetText(waveIdEdit, "");
                        } else {
                            setFocusAndSetText(skuEdit, "");
                        }
                    }
                }
            }
        } else if (requestCode == 200) {
            if (intent != null) {
                String index = intent.getStringExtra("index");
                if (!StringUtil.isEmpty(index)) {
                    int intIndex = StringUtil.toInt(index);
                    // Saves the chosen recheck type in the inherited _CheckLidType, which the
                    // mismatch path of checkExpressEdit reads.
                    JSONObject obj = mCheckLidTypeTextInfo.getJSONObject(intIndex);
                    _CheckLidType = StringUtil.getString(obj, "id", "");
                    checkExpressEdit.setHint(mCheckLidTypes.getString(_CheckLidType));
                    currentCheckTypeTxt.setText(mCheckLidTypes.getString(_CheckLidType));
                }
            }
        } else if (requestCode == 105) {
            // The chosen code is handled as if it had been scanned. isChooseSkuCode is cleared so
            // that later multi-code scans show the list again.
            if (intent != null) {
                String skuid = intent.getStringExtra("skuid");
                isChooseSkuCode = false;
                if (!StringUtil.isEmpty(skuid)) {
                    skuEdit.setText(skuid);
                    skuIdKeyPress(skuid);
                }
            }
        } else if (requestCode == 205) {// 查看拣货门店
            // The partner id becomes mCoId (sent as TPWSelectedCoid) and isFindedSku marks the
            // code as a base item. The Checkout1 callback clears both.
            if (intent != null) {
                String skuid = intent.getStringExtra("skuid");
                mCoId = intent.getStringExtra("partner_id");
                isChooseSkuCode = false;
                if (!StringUtil.isEmpty(skuid)) {
                    skuEdit.setText(skuid);
                    isFindedSku = true;
                    skuIdKeyPress(skuid);
                }
            }
        } else if (requestCode == REQUEST_CAMERA_CODE) {
            showCameraStatus();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CAMERA_PREVIEW) {
            Intent videoIntent = new Intent();
            videoIntent.setClass(ErpCheckout1Activity.this, CameraListActivity.class);
            startActivityForResultAni(videoIntent, REQUEST_CAMERA_CODE);
        }
    }

    /**
     * Resolves the wave id field. A carry code is looked up on the server, "0", "-1" or an
     * order-code setup skip straight to item scanning, and any other integer loads the wave's
     * details.
     */
    protected void waveIdKeyPress() {
        mTvInvalidOrder.setVisibility(View.GONE);
        String waveText = StringUtil.formatInput(waveIdEdit.getText().toString());
        if (StringUtil.isEmpty(waveText)) {
            setFocus(waveIdEdit);
            return;
        }
        // 批次为c---前缀为一物一码模式 需要查询对应得批次
        if (waveText.startsWith("c---") || waveText.startsWith("C---")) {
            List<Object> params = new ArrayList<>();
            params.add(waveText.substring(4));

            try {
                post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadWaveByCarryCode", params, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            AjaxInfo ajax = (AjaxInfo) msg.obj;
                            if (ajax.IsSuccess) {
                                playEnd();
                                WaveSound.getInstance().playCheckoutFinish(mBaseContext);
                                JSONObject resultJson = (JSONObject) ajax.Obj;
                                if (!StringUtil.isEmpty(resultJson.getString("lcids"))) {
                                    setFocus(skuEdit);
                                }
                                if (resultJson.containsKey("lcids")) {
                                    // lcids is used only when fastjson returns it as an array; the
                                    // class name test matches names such as JSONArray that contain
                                    // "Array" after the first character.
                                    if (resultJson.get("lcids").getClass().getName().indexOf("Array") > 0) {
                                        lcIdsArr = resultJson.getJSONArray("lcids");
                                        checkLcSetting(lcIdsArr);
                                    }
                                }
                                waveIdEdit.setText(resultJson.getString("wave_id"));
                                waveRemarkTxt.setText(resultJson.getString("remark"));
                            } else {
                                setFocusAndSetText(waveIdEdit, "");
                                DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
                            }
                        } catch (Exception e) {
                            setErrorInfo(e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                setErrorInfo(e.getMessage());
            }
            return;
        }

        // "0" means no wave and "-1" means the wave is found from the serial number. A hidden wave
        // row or order-code mode also need no lookup.
        if (waveText.equals("0") || waveIdLayout.getVisibility() == View.GONE || waveText.equals("-1") || _OrderCode) {
            setFocus(skuEdit);
            return;
        }

        if (!StringUtil.isInteger(waveText)) {
            showToast("请输入正确的批次号");
            return;
        }

        List<Object> params = new ArrayList<>();
        params.add(waveText);
        try {
            // LoadWaveInfo returns the express companies, the paper-pick flag, the wave remark,
            // the item text, the picked quantities, the wave type and the store pick entries.
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadWaveInfo", params, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo result = (AjaxInfo) msg.obj;

                        if (result.IsSuccess) {
                            playEnd();
                            JSONObject resultJson = (JSONObject) result.Obj;
                            if (resultJson.containsKey("lcids")) {
                                if (resultJson.get("lcids").getClass().getName().indexOf("Array") > 0) {
                                    lcIdsArr = resultJson.getJSONArray("lcids");
                                    checkLcSetting(lcIdsArr);
                                }
                            }
                            // 是否纸质拣货
                            if (resultJson.containsKey("is_paper_pick")) {
                                isPaperPick = resultJson.getBoolean("is_paper_pick");
                            }

                            waveIdEdit.setText(resultJson.getString("wave_id"));
                            waveRemarkTxt.setText(resultJson.getString("remark"));
                            // Stored and sent as the A field of every Checkout1 request.
                            mSkusTxt = StringUtil.getString(resultJson, "SkusTxt", "");
                            if (resultJson.containsKey("SkuPickedQtys")) {
                                JSONObject skuPickedQtys = resultJson.getJSONObject("SkuPickedQtys");
                                if (skuPickedQtys.keySet().size() > 0) {
                                    scanSkuId = skuPickedQtys.keySet().iterator().next();
                                }
                            }
                            setFocus(skuEdit);

                            // Wave type 15 switches the screen to fixed-item picking. mWaveType
                            // stays 15 until another mode is set, and the fixed items come from
                            // the As array.
                            int waveType = StringUtil.getIntValue(resultJson, "wave_type", 1);
                            if (waveType == 15) {
                                mWaveType = 15;
                                isANPick = true;
                                isAllScan = false;
                                anLayout.setVisibility(View.VISIBLE);
                                scanedTxt.setText("请扫描固定项商品");
                                tv_SkusTxt.setText(StringUtil.getString(resultJson, "SkusTxt", ""));
                                mMenuList.clear();
                                mMenuList.addAll(JSON.parseArray(StringUtil.getString(resultJson, "As", "[]"), AsSkuItem.class));
                                mAdapter.refreshData(mMenuList);
                            } else {
                                anLayout.setVisibility(View.GONE);
                                isANPick = false;
                            }

                            // Example: {"11":[{"Qty":2},{"Qty":0}]} adds only the first entry;
                            // null entries are skipped.
                            mCoIdSkuInfoDicList.clear();// 拣货门店数组
                            if (resultJson.containsKey("CoidSkuInfoDic")) {
                                JSONObject coidSkuInfoDic = resultJson.getJSONObject("CoidSkuInfoDic");
                                for (String coid : coidSkuInfoDic.keySet()) {
                                    for (int i = 0; i < coidSkuInfoDic.getJSONArray(coid).size(); i++) { // 添加件数大于0的集合
                                        if (coidSkuInfoDic.getJSONArray(coid).getJSONObject(i) != null) {
                                            if (coidSkuInfoDic.getJSONArray(coid).getJSONObject(i).getIntValue("Qty") > 0) {
                                                mCoIdSkuInfoDicList.add(coidSkuInfoDic.getJSONArray(coid).getJSONObject(i));
                                            }
                                        }
                                    }
                                }
                            }
                            tv_show_sku_info.setVisibility(mCoIdSkuInfoDicList != null && mCoIdSkuInfoDicList.size() > 0 ? View.VISIBLE : View.GONE);// 查看拣货信息按钮
                            // When store entries exist, the store list opens by itself after a
                            // wave loads, so a store can be chosen before the first scan.
                            if (mCoIdSkuInfoDicList != null && mCoIdSkuInfoDicList.size() > 0 && !isChooseSkuCode) { // 默认显示门店列表数据
                                Intent intent1 = new Intent();
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("CoidSkuInfoDic", mCoIdSkuInfoDicList.toJSONString());
                                intent1.putExtras(bundle1);
                                intent1.setClass(ErpCheckout1Activity.this, ErpSkuListActivity.class);
                                startActivityForResult(intent1, 205);
                                setFocusAndSetText(skuEdit, "");
                            }
                        } else {
                            setFocus(waveIdEdit);
                            DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * Sends a scan to the right step: control codes, a pre-counted code in mode 2, the items of an
     * open order, a new order search, or a SKU lookup before the quantity entry in mode 2.
     */
    protected void skuIdKeyPress(String skuId) {
        if (TextUtils.isEmpty(skuId)) {
            // With prefix codes on, the supplier prefix is split off and kept in mSupplierCode
            // until a Checkout1 succeeds; only the SKU part stays in the edit.
            if (_WMSSetting.PrefixCode) {
                Map<String, String> fisrt = Utility.formatSkuIdWithPerfix(skuEdit);
                if (fisrt.get("perFix").length() > 0) {
                    mSupplierCode = fisrt.get("perFix");
                }
                skuId = fisrt.get("sku");
                skuEdit.setText(fisrt.get("sku"));
            } else {
                skuId = Utility.formatSkuId(skuEdit);
            }
            if (StringUtil.isEmpty(skuId) || skuId.equals(""))
                return;
        }
        // A scanned code can carry a quantity. In mode 2, such a code fills both edits and goes
        // through doCountEditEnter, except for "O---" order codes.
        JSONObject json = CommonRequest.skuScanInfoParse(skuId);
        if (json != null && json.getIntValue("Qty") > 0 && mWaveType == 2 && !skuId.toUpperCase().startsWith("O---")) {
            skuEdit.setText(json.getString("SkuId"));
            qtyEdit.setText(json.getString("Qty"));
            doCountEditEnter();
        } else {
            // Control codes: __FINISH__ checks the wave finish without asking to force it, and the
            // other two switch the tracking number recheck on or off on the server.
            if (skuId.equals("__FINISH__")) {
                finishWave(true);
            } else if (skuId.equals("__CLOSE_CHECK__")) {
                setCheckLid(false);
            } else if (skuId.equals("__OPEN_CHECK__")) {
                setCheckLid(true);
            } else if ((mWaveType == 1 || mWaveType == 15) || skuId.toUpperCase().startsWith("O---")) {
                // With no open order the scan starts a search. An "O---" code searches by order
                // with quantity 1 and no LcId.
                if (mCurrentCheckoutOrder == null) {
                    if (skuId.toUpperCase().startsWith("O---")) {
                        findOrder1(skuId, 1);
                    } else {
                        // Without parsed scan info there is no SkuId to search for, so the scan is
                        // dropped silently.
                        if (json == null)
                            return;
                        if (isANPick && !isAllScan) {
                            isAllScan = true;
                            String info = "";
                            for (AsSkuItem item : mMenuList) {
                                if (item.sku_id.equalsIgnoreCase(json.getString("SkuId"))
                                        || item.sku_code.equalsIgnoreCase(json.getString("SkuId"))
                                        || item.other_sku_ids.contains(json.getString("SkuId"))) {
                                    // Scanning a fixed item a second time clears isAllScan and
                                    // rejects the scan, so the fixed items must still be
                                    // completed.
                                    if (item.isScan) {
                                        isAllScan = false;
                                        setErrorInfo("该商品已扫描");
                                        scanedTxt.setText("请扫描固定项商品");
                                        setFocusAndSetText(skuEdit, "");
                                        return;
                                    }
                                }
                                if (item.sku_id.equalsIgnoreCase(json.getString("SkuId"))
                                        || item.sku_code.equalsIgnoreCase(json.getString("SkuId"))
                                        || item.other_sku_ids.contains(json.getString("SkuId"))) {
                                    item.isScan = true;
                                    info = String.format("固定商品 %s 数量 %d 个.\n", item.sku_id, item.as_qty);
                                }
                                // isAllScan stays true only if every fixed item, not only the
                                // scanned one, has been marked.
                                isAllScan = isAllScan & item.isScan;
                            }

                            info += isAllScan ? "请扫描搭配商品" : "请扫描固定项商品";
                            scanedTxt.setText(info);
                            setFocusAndSetText(skuEdit, "");
                            return;
                        }
                        // 验货出库输入序列号
                        if (JustSP.get().getBoolean("CHECKOUT_SN", false) && WmsConfig.getInstance().getConfig().GetSeriesNumberSku &&
                                mSkuInfo != null && mSkuInfo.IsSerialNumber) {
                            // For series-number items with serial checkout on, the search waits
                            // for serials in mEtSn, whose Enter handler calls findOrder1.
                            mLayoutSn.setVisibility(View.VISIBLE);
                            setFocusAndSetText(mEtSn, "");
                        } else {
                            // Any other item starts the order search with quantity 1.
                            findOrder1(json.getString("SkuId"), 1);
                        }
                    }
                } else {
                    // With an open order, the scan is counted against its remaining lines, which
                    // in mode 1 are the gifts.
                    if (json == null)
                        return;
                    CheckoutOrderItemModel item = findItem(json.getString("SkuId"));
                    if (item != null) {
                        // 开启是否检验赠品
                        if (isMustCheckGift) {
                            // When the matched gift has more than one unit and the scan equals its
                            // sku_id, the quantity is entered in qtyEdit instead. Otherwise one
                            // unit is checked. With gift checking off, nothing is counted here.
                            if (getGiftQty(json.getString("SkuId")) > 1 && item.sku_id.equalsIgnoreCase(json.getString("SkuId"))) {
                                setFocusAndSetText(qtyEdit, "");
                            } else {
                                checkout(skuId, 1);
                                setFocusAndSetText(skuEdit, "");
                            }
                        }
                        //出货完成
                        if (checkoutFinish()) {
                            // Once every required line is done, the order is closed and the next
                            // scan starts a new search; the reprint button is shown again.
                            mCurrentCheckoutOrder = null;
                            oidText.setText("");
                            giftListText.setText("");
                            giftLayout.setVisibility(View.GONE);
                            oidLayout.setVisibility(View.GONE);
                            rePrintBtn.setVisibility(View.VISIBLE);
                            if (isMustCheckGift) {
                                showToast("赠品已全部扫描");
                            }
                        }
                        // The finish sound plays for every matched scan, not only when the order
                        // is complete.
                        WaveSound.getInstance().playCheckoutFinish(mBaseContext);
                    } else {
                        setErrorInfo("该商品已扫描或订单不需要该商品");
                        setFocusAndSetText(skuEdit, "");
                    }
                }
            } else {
                // In mode 2, an item without a quantity is resolved on the server, and focus moves
                // to the quantity edit so doCountEditEnter can submit it.
                UMengEvent.checkoutSkuScanEvent("checkout_single_scan_sku_load_num", false);
                CommonRequest.getSkuInfoJson(this, Scan.Checkout, skuId, AppConfig.getMapVal("owner_co_id"),
                        AppConfig.getMapVal("owner_co_name"), true, new CommonRequest.OnSkuLoadListener() {
                            @Override
                            public void onSkuLoaded(AjaxInfo result) {
                                if (result.IsSuccess) {
                                    SkuInfo skuInfo = (SkuInfo) result.Obj;
                                    if (skuInfo == null)
                                        return;

                                    showSkuInfo(skuInfo);

                                    // Example: SubPackQty 6 puts 6 in the tag, so with batch packs
                                    // on, findOrder1 turns a quantity of 2 into 12.
                                    if (skuInfo.SubPackQty > 0) {
                                        multipleText.setText("X " + skuInfo.SubPackQty);
                                        multipleText.setTag(skuInfo.SubPackQty);
                                        skuInfo.ScanSkuId = skuInfo.SkuId;
                                        skuEdit.setText(skuInfo.ScanSkuId);
                                    }
                                    skuEdit.setText(skuInfo.SkuId);
                                    setFocus(qtyEdit);
                                } else {
                                    // With series-number items on, a failed lookup leaves the edit
                                    // as it is and shows no error.
                                    if (!_WMSSetting.GetSeriesNumberSku) {
                                        DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                                        skuEdit.setText("");
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * 完成单据的检验
     * 不检验赠品时跳过赠品，其余商品均无剩余数量即为验货完成
     *
     * @return 是否验货完
     */
    protected boolean checkoutFinish() {
        // Example: with item A at left 0 and gift G at left 1, the result is true when gifts are
        // optional and false when they must be checked. With no open order it returns false.
        boolean result = true;
        if (mCurrentCheckoutOrder != null && mCurrentCheckoutOrder.Items != null) {
            for (CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items) {
                if (isMustCheckGift || !item.is_gift) {
                    //商品未检验完成
                    if (item.left_qty > 0) {
                        result = false;
                        break;
                    }
                }
            }
        } else
            return false;
        return result;
    }

    /**
     * 结束批次
     */
    protected void finishWave(final boolean CheckFinishWaveFlag) {
        // The finish request needs a real wave. An empty field warns only while the wave row is
        // shown; "0" and the finished marker return quietly.
        final String waveId = StringUtil.formatInput(waveIdEdit.getText().toString());
        if (StringUtil.isEmpty(waveId) || waveId.equals("0") || waveId.equals("--验货完成--")) {
            if (!waveId.equals("--验货完成--") && !waveId.equals("0") && waveIdLayout.getVisibility() != View.GONE) {
                showToast("请输入批次号");
            }
            return;
        }
        List<Object> params = new ArrayList<>();
        params.add(waveId);
        try {
            // CheckFinishWave returns how many orders of the wave are still unchecked; an empty
            // result means none are left.
            postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckFinishWave", params, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo ajax = (AjaxInfo) msg.obj;

                        if (ajax.IsSuccess) {
                            if (ajax.Obj == null || ajax.Obj.toString().equals("")) {
                                // A scanned finish code marks the page as finished; the stop
                                // button plays the end sound and resets for a new wave.
                                if (CheckFinishWaveFlag) {
                                    showFinish();
                                } else {
                                    playPiciEnd();
                                    reset();
                                }
                            } else {
                                // With orders left, a scanned finish code does nothing. The stop
                                // button asks whether to force the finish, which then calls
                                // finishWave(int).
                                if (CheckFinishWaveFlag) {
                                    return;
                                }
                                String msg1 = "该批次还余" + ajax.Obj.toString() + "单没有检验出库，请确认是否需要强制结束批次";
                                DialogJst.sendConfrimMessage(mBaseActivity, msg1, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // 调用结束批次方法
                                        finishWave(StringUtil.toInt(waveId));
                                    }
                                });
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * Writes the finished marker into both edits; the stop button and finishWave(boolean) check
     * for it to skip further finishing.
     */
    protected void showFinish() {
        skuEdit.setText("--验货完成--");
        waveIdEdit.setText("--验货完成--");
        mSkuSn = "";
        mSkuSns = "";
        setFocus(qtyEdit, false);
        setFocus(waveIdEdit, false);
        setFocus(skuEdit, false);
        playPiciEnd();
        // Removes focus from the item edit again after one second.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                setFocus(skuEdit, false);
            }
        }, 1000);
    }

    /**
     * 结束批次
     *
     * @param waveId
     */
    protected void finishWave(int waveId) {
        // Forces the wave finish and passes the current mode as PDAPageFrom; on success the wave
        // field is cleared for the next wave.
        List<Object> params = new ArrayList<>();
        JSONObject data = new JSONObject();
        data.put("WaveId", waveId);
        data.put("PDAPageFrom", mWaveType);
        params.add(data.toJSONString());
        JustRequestUtil.post(this, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "FinishWaves", params, new RequestCallBack() {
            @Override
            public void onSuccess(Object resultObj, String result) {
                setFocusAndSetText(waveIdEdit, "");
            }

            @Override
            public void onFailure(int statecode, String errmsg) {
                DialogJst.showError(mBaseActivity, errmsg, 3);
            }
        });
    }


    /**
     * Stores the recheck switch on the server; on success the current mode is applied again and
     * focus returns to scanning.
     */
    protected void setCheckLid(final boolean isCheckLid) {
        List<Object> params = new ArrayList<>();
        params.add(isCheckLid);
        try {
            postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "SetCheckLid", params, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo result = (AjaxInfo) msg.obj;
                        if (result.IsSuccess) {
                            Wave1Set(mWaveType);
                            setFocus(skuEdit);
                        } else {
                            DialogJst.showError(mBaseActivity, result.ErrorMsg, 3);
                        }
                    } catch (Exception e) {
                        setErrorInfo(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            setErrorInfo(e.getMessage());
        }
    }

    /**
     * 设置验货类型
     *
     * @param itype
     */
    public void Wave1Set(int itype) {
        // Mode 1 also fills "1" into the quantity edit; other values leave the mode unchanged.
        if (itype == 1) {
            mWaveType = 1;
            qtyEdit.setText("1");
        } else if (itype == 2) mWaveType = 2;
    }

    /**
     * Sends one scan to Checkout1 and applies the reply: it prints labels, starts recording, opens
     * the order for gift checks and updates the order, express and batch views.
     */
    protected void findOrder1(final String skuId, int qty) {
        if (StringUtil.isEmpty(skuId)) {
            showToast("必须输入商品编码");
            return;
        }

        // The pack multiplier applies only when batch packs are on and the multiplier text and tag
        // are both set.
        this.qty = qty;
        String multipleStr = multipleText.getText().toString();
        int mul = (int) multipleText.getTag();
        if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack && !StringUtil.isEmpty(multipleStr) && mul > 0) {
            this.qty = qty * mul;
        }

        // The quantity after multiplying must be between 1 and StringUtil.MaxInputCount; nothing
        // is sent otherwise.
        if (this.qty <= 0 || this.qty > StringUtil.MaxInputCount) {
            showToast(R.string.err_number_out);
            return;
        }

        String waveId = StringUtil.formatInput(waveIdEdit.getText().toString());
        // "-1" asks the server to find the wave from the serial number, which is allowed only when
        // single waves are bound to orders.
        if (!_SingleWaveBindOrder && waveId.equals("-1")) {
            showToast("一单一货不绑定批次");
            return;
        }

        // An empty wave id becomes "-1" when serials are activated with wave binding, and "0" (no
        // wave) otherwise.
        if (StringUtil.isEmpty(waveId))
            if (_SingleWaveBindOrder && _SkuSnActivated) {
                waveId = "-1";
            } else {
                waveId = "0";// 输入0表示不绑定批次
            }

        // Order-code scans send no express company, so the order's own company is used.
        String lcid = skuId.toUpperCase().startsWith("O---") ? "" : getmLcid();

        JSONObject obj = new JSONObject();
        obj.put("LcId", lcid);
        obj.put("A", mSkusTxt);
        obj.put("WaveType", mWaveType);
        obj.put("WaveId", waveId);
        obj.put("SkuId", skuId);
        obj.put("SkuSn", mSkuSn); // 出库需要填唯一码
        obj.put("SkuSns", mSkuSns); // 多件连续唯一码
        obj.put("Qty", this.qty);
        obj.put("OnceSkuIdBySub", OnceSkuIdBySub);
        // Fixed field values: Checkout1Type is always 0 here, and the supplier prefix comes from
        // the last prefix scan.
        obj.put("Checkout1Type", 0);
        obj.put("SupplierCode", mSupplierCode);
        // When packing material is required but none was scanned, the request is dropped and the
        // package view opens again.
        if (mPackageView.isInputPackage()) {
            if (mPackageView.getPackageMaterial().isEmpty()) {
                showToast("请先扫描包装材料");
                mPackageView.init(true);
                mTvMultiPackageInfo.setText(null);
                mLlMultiPackageInfo.setVisibility(View.GONE);
                return;
            }
            obj.put("PackageMaterial", JSON.toJSONString(mPackageView.getPackageMaterial()));
        }
        obj.put("TPWSelectedCoid", mCoId); // 是否参照拣货门店的partner_id
        obj.put("IsFindedSku", isFindedSku);
        obj.put("IsPaperPick", isPaperPick); // 是否纸质拣货

        List<Object> params = new ArrayList<>();
        params.add(obj.toJSONString());
        // The reply is handled on the main thread through a Handler callback, which returns false.
        post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "Checkout1", params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    // Per-scan state is cleared before the result is read, so the pack multiplier,
                    // the store pick, mOrders and the package view reset even when the request
                    // fails.
                    multipleText.setText("");
                    multipleText.setTag(0);
                    product_info_txt.setText("");
                    ll_product_info.setVisibility(View.GONE);
                    // 重置成员变量
                    isFindedSku = false;
                    mCoId = "";
                    mOrders = null;
                    setFocus(skuEdit, false);
                    setFocus(qtyEdit, false);
                    setFocus(mEtSn, false);
                    mPackageView.init(false);
                    mTvMultiPackageInfo.setText(null);
                    mLlMultiPackageInfo.setVisibility(View.GONE);
                    qtyEdit.setText("");
                    AjaxInfo ajax = (AjaxInfo) message.obj;
                    if (ajax.IsSuccess) {
                        mSupplierCode = "";// 及时清空多包装数据
                        // A null result means the server found no order for this item.
                        if (ajax.Obj == null) {
                            setFocusAndSetText(skuEdit, "");
                            setErrorInfo("商品编码:" + skuId + ",未找到验货的订单");
                            return false;
                        }
                        scanedTxt.setText(skuId + "*" + String.valueOf(ErpCheckout1Activity.this.qty));
                        JSONArray orders = (JSONArray) ajax.Obj;
                        // renderOrders stores the array in a new mOrders and returns it, so the
                        // recheck step can compare tracking numbers later.
                        JSONObject jobj = renderOrders(orders, mWaveType == 2);
                        if (jobj.containsKey("orders") && !StringUtil.isEmpty(StringUtil.getString(jobj, "orders", ""))) {
                            orders = jobj.getJSONArray("orders");
                            if (mWaveType == 2 && orders.size() > 0) {
                                lastLidTxt.setText(orders.getJSONObject(orders.size() - 1).getString("l_id"));
                            }
                        } else {
                            orders = null;
                        }
                        if (orders != null && orders.size() != 0) {
                            WaveSound.getInstance().playCheckoutFinish(mBaseContext);
                            mLcid = orders.getJSONObject(0).getString("lc_id");
                            List<String> prints = new ArrayList<>();
                            // video() uploads the previous batch before the lists are cleared, so
                            // it still reads the earlier orders' ids; the lists are then filled
                            // with this batch.
                            if (!JustSP.get().getCameraConfig().isEmpty()) {
                                video(false);
                                mLastOIdList.clear();
                                mLastIoIdList.clear();
                                mLastCoIdList.clear();
                                mLastWmsCoIdList.clear();
                                mLastOwnerCoIdList.clear();
                            }
                            String lIds = "";
                            // Collects every io_id for printing and joins every l_id with line
                            // breaks for the video watermark.
                            for (int i = 0; i < orders.size(); i++) {
                                JSONObject order = orders.getJSONObject(i);
                                prints.add(order.getString("io_id"));
                                lIds += order.getString("l_id") + "\n";
                                if (!JustSP.get().getCameraConfig().isEmpty()) {
                                    mLastOIdList.add(order.getLongValue("o_id"));
                                    mLastIoIdList.add(order.getLongValue("io_id"));
                                    mLastCoIdList.add(StringUtil.getLongValue(order, "co_id", 0));
                                    mLastOwnerCoIdList.add(StringUtil.getLongValue(order, "owner_co_id", 0));
                                    mLastWmsCoIdList.add(StringUtil.getLongValue(order, "wms_co_id", 0));
                                }
                            }
                            // The new recording starts now and is uploaded when the timer ends,
                            // when the next batch arrives, or on finish().
                            if (!JustSP.get().getCameraConfig().isEmpty()) {
                                waterMark(lIds);
                                mCameraStartTime = System.currentTimeMillis();
                                startTimer();
                            }
                            if (prints.size() > 0) {
                                // Only continuous mode tells the user how many labels are being
                                // printed.
                                if (mWaveType != 1 && mWaveType != 15) {
                                    String str = "当前打印快递(" + prints.size() + ")份";
                                    showToast("" + str);
                                }
                                printExpress(prints);
                            }
                            // The total use quantity is read from the first item of the first
                            // order only when that item sets is_order_use_qty.
                            if (orders.getJSONObject(0).containsKey("items")) {
                                JSONArray its = orders.getJSONObject(0).getJSONArray("items");
                                if (its.getJSONObject(0).containsKey("is_order_use_qty") && its.getJSONObject(0).getBoolean("is_order_use_qty")) {
                                    if (its.getJSONObject(0).containsKey("total_use_qty")) {
                                        tv_qty_all.setText(DecimalUtil.getShowBigDecimal(its.getJSONObject(0).getString("total_use_qty")));
                                    }
                                }
                            }
                            if (mWaveType == 2) {
                                orderTotalTxt.setText(String.valueOf(orders.size()));
                                // Without order codes and with rechecking on, focus moves to the
                                // tracking number edit for the final check.
                                if (_OrderCode || !isCheckLid) {
                                    showWaitPrint();
                                } else {
                                    setFocus(checkExpressEdit);
                                }
                                //解析订单信息
                                parseCheckoutOrder(orders.getJSONObject(0));
                                // parseCheckoutOrder fills the existing model when there is one;
                                // the order is saved as the last order for reprinting.
                                if (mCurrentCheckoutOrder != null) {
                                    mLastCheckoutOrder = mCurrentCheckoutOrder;
                                    //显示当前订单信息
                                    showOrderSkuInfo(skuId);
                                    showOrderInfo(mCurrentCheckoutOrder);
                                    // 加载商品批次条码到页面
                                    if (!StringUtil.isEmpty(mCurrentCheckoutOrder.batchIds)) {
                                        ll_product_info.setVisibility(View.VISIBLE);
                                        // Batch and production date are shown in red unless the
                                        // order is marked as not limited by production batch.
                                        if (!mCurrentCheckoutOrder.notLimitBatchProduced) {
                                            product_info_txt.setText(htmlSpanner.fromHtml(String.format("<b><font color='red'>%s / %s</font></b>",
                                                    mCurrentCheckoutOrder.batchIds, formatProductionBatch(mCurrentCheckoutOrder.producedDates, true, ""))));
                                        } else {
                                            product_info_txt.setText(htmlSpanner.fromHtml(String.format("<b><font>%s / %s</font></b>",
                                                    mCurrentCheckoutOrder.batchIds, formatProductionBatch(mCurrentCheckoutOrder.producedDates, true, ""))));
                                        }
                                    } else {
                                        ll_product_info.setVisibility(View.GONE);
                                    }
                                } else {
                                    setErrorInfo("商品编码:" + skuId + ",验货订单解析错误");
                                }
                            } else if (mWaveType == 1 || mWaveType == 15) {
                                // Mode 1 and wave type 15 show the order number and the gift list
                                // for the order just found.
                                oidLayout.setVisibility(View.VISIBLE);
                                giftLayout.setVisibility(View.VISIBLE);
                                //解析订单信息
                                parseCheckoutOrder(orders.getJSONObject(0));
                                if (mCurrentCheckoutOrder != null) {
                                    mLastCheckoutOrder = mCurrentCheckoutOrder;
                                    //显示当前订单信息
                                    showOrderSkuInfo(skuId);
                                    showOrderInfo(mCurrentCheckoutOrder);
                                    showGift();
                                    // 加载商品批次条码到页面
                                    if (!StringUtil.isEmpty(mCurrentCheckoutOrder.batchIds)) {
                                        ll_product_info.setVisibility(View.VISIBLE);
                                        if (!mCurrentCheckoutOrder.notLimitBatchProduced) {
                                            product_info_txt.setText(htmlSpanner.fromHtml(String.format("<b><font color='red'>%s / %s</font></b>",
                                                    mCurrentCheckoutOrder.batchIds, formatProductionBatch(mCurrentCheckoutOrder.producedDates, true, ""))));
                                        } else {
                                            product_info_txt.setText(htmlSpanner.fromHtml(String.format("<b><font>%s / %s</font></b>",
                                                    mCurrentCheckoutOrder.batchIds, formatProductionBatch(mCurrentCheckoutOrder.producedDates, true, ""))));
                                        }
                                    } else {
                                        ll_product_info.setVisibility(View.GONE);
                                    }
                                    // 重置序列号输入
                                    mLayoutSn.setVisibility(View.GONE);
                                    mEtSn.setText("");
                                    mSkuSns = "";
                                    // 赠品检验
                                    int giftQty = getTotalGiftQty();
                                    // When gifts must be checked, the scanned item is counted and
                                    // the order stays open so the next scans go to the gifts. The
                                    // gift sound plays 500 ms after the finish sound. With no
                                    // gifts, the order closes at once.
                                    if (giftQty > 0 && isMustCheckGift) {
                                        if (giftQty > 1) {
                                            // The quantity row appears only when the gifts total
                                            // more than one unit.
                                            qtyLayout.setVisibility(View.VISIBLE);
                                        }
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                WaveSound.getInstance().playHasGift(mBaseContext);
                                            }
                                        }, 500);
                                        checkout(skuId, 1);
                                        showToast("已检验出库，请继续扫描赠品");
                                    } else {
                                        mCurrentCheckoutOrder = null;
                                    }
                                    setFocusAndSetText(skuEdit, "");
                                } else {
                                    setErrorInfo("商品编码:" + skuId + ",验货订单解析错误");
                                }
                            }
                        } else {
                            setErrorInfo("商品编码:" + skuId + ",没有找到符合条件的订单");
                        }
                        setFocusAndSetText(skuEdit, "");
                        // 检验批次是否存在作废单据
                        String batchIdCheck = waveIdEdit.getText().toString().trim();
                        // In continuous mode with a real wave id, the wave is checked in the
                        // background for invalid documents after each search.
                        if (mWaveType == 2 && waveIdLayout.getVisibility() == View.VISIBLE && !StringUtil.equals(batchIdCheck, "0") && !StringUtil.equals(batchIdCheck, "-1")) {
                            doInvalidIosCheck(batchIdCheck, false);
                        }
                    } else {
                        setFocusAndSetText(skuEdit, "");
                        DialogJst.showError(mBaseActivity, ajax.ErrorMsg, 3);
                    }
                } catch (Exception e) {
                    setErrorInfo(e.getMessage());
                }
                return false;
            }}));

    }

    /**
     * //显示当前订单信息
     *
     * @param order
     */
    protected void showOrderInfo(CheckoutOrderModel order) {
        // Shows the order number and the express company followed by its tracking number.
        oidText.setText(String.valueOf(order.o_id));
        lidText.setText(order.lc_name + " " + order.l_id);
    }

    protected void showOrderSkuInfo(String skuId) {
        CheckoutOrderItemModel item = findItem(skuId);
        showSkuInfo(item);
    }

    /**
     * 显示赠品列表
     */
    protected void showGift() {
        // Lists the open order's gift lines as "sku | properties * qty", marks the ones already
        // checked, and shows "（无）" when there are none.
        if (mCurrentCheckoutOrder == null || mCurrentCheckoutOrder.Items == null)
            return;
        List<CheckoutOrderItemModel> list = mCurrentCheckoutOrder.Items;
        String giftListStr = "";

        // 合并相同skuId的商品
        if (_WMSSetting.GetCheckout2GroupSkuSetting) {
            // With grouping on, lines sharing a sku_id are summed into the first such line, e.g.
            // gift G with 1 and 2 units shows as G * 3. The "checked" mark follows that first
            // line's left_qty.
            List<CheckoutOrderItemModel> groupList = new ArrayList<>();
            for (CheckoutOrderItemModel model : list) {
                boolean has = false;
                if (groupList.size() > 0) {
                    for (CheckoutOrderItemModel item2 : groupList) {
                        if (item2.sku_id.equalsIgnoreCase(model.sku_id)) {
                            item2.qty += model.qty;
                            has = true;
                            break;
                        }
                    }
                }
                if (!has) {
                    groupList.add(model);
                }
            }
            for (CheckoutOrderItemModel item : groupList) {
                if (item.is_gift) {
                    if (!StringUtil.isEmpty(giftListStr)) giftListStr += " , ";
                    if (item.left_qty == 0)
                        giftListStr += item.sku_id + " | " + item.properties_value + " * " + String.valueOf(item.qty) + " (已全部验货)";
                    else
                        giftListStr += item.sku_id + " | " + item.properties_value + " * " + String.valueOf(item.qty);
                }
            }
        } else {
            for (CheckoutOrderItemModel item : list) {
                if (item.is_gift) {
                    if (!StringUtil.isEmpty(giftListStr)) giftListStr += " , ";
                    if (item.left_qty == 0)
                        giftListStr += item.sku_id + " | " + item.properties_value + " * " + String.valueOf(item.qty) + " (已全部验货)";
                    else
                        giftListStr += item.sku_id + " | " + item.properties_value + " * " + String.valueOf(item.qty);
                }
            }
        }
        if (StringUtil.isEmpty(giftListStr))
            giftListStr = "（无）";
        giftListText.setText(giftListStr);
    }

    /**
     * 检验并减少商品数量
     *
     * @return 检验是否成功
     */
    protected boolean checkout(String skuId, int qty) {
        // Example: a line with 3 left checked with 2 ends at 1 left and 2 more checked; checking 4
        // is refused and nothing changes.
        CheckoutOrderItemModel item = findItem(skuId);
        if (item != null) {
            if (item.left_qty >= qty) {
                item.left_qty = item.left_qty - qty;
                item.checked_qty = item.checked_qty + qty;
                return true;
            } else
                setErrorInfo("扫描数量已大于未检验商品数量");
        } else
            setErrorInfo("该商品已扫描或订单不需要该商品");
        return false;
    }

    /**
     * 查找是否有相同商品
     *
     * @param skuId
     * @return
     */
    protected CheckoutOrderItemModel findItem(String skuId) {
        // Finds the first order line still to check whose sku_id, sku_code or num_sku_id equals
        // the code, ignoring case.
        CheckoutOrderItemModel result = null;
        String scanSkuId = skuId;
        String srcSkuSn = null;
        // Outside order-code mode, a serial number is mapped to its SKU code first; the raw serial
        // is tried only when the mapped code matches nothing.
        if (!_OrderCode && isSkuSN(skuId, null)) {
            scanSkuId = calcScanSkuId(skuId);
            srcSkuSn = skuId;
        }

        if (mCurrentCheckoutOrder != null) {
            List<CheckoutOrderItemModel> items = mCurrentCheckoutOrder.Items;
            if (items == null) {
                return null;
            }

            for (CheckoutOrderItemModel item : items) {
                // Lines with nothing left are skipped unless the inherited _IsPos is set, so a
                // finished line cannot be checked twice.
                if (!(item.left_qty <= 0 && !_IsPos) && (
                        scanSkuId.equalsIgnoreCase(item.sku_id) ||
                                scanSkuId.equalsIgnoreCase(item.sku_code) ||
                                scanSkuId.equalsIgnoreCase(item.num_sku_id)
                )) {
                    return item;
                }
            }
            if (!StringUtil.isEmpty(srcSkuSn)) {
                for (CheckoutOrderItemModel item : items) {
                    if (!(item.left_qty <= 0 && !_IsPos) && (
                            srcSkuSn.equalsIgnoreCase(item.sku_id) ||
                                    srcSkuSn.equalsIgnoreCase(item.sku_code) ||
                                    srcSkuSn.equalsIgnoreCase(item.num_sku_id)
                    )) {
                        return item;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 查看是否有赠品
     *
     * @return
     */
    protected boolean hasGift() {
        // True as soon as any line of the open order is a gift.
        if (mCurrentCheckoutOrder != null && mCurrentCheckoutOrder.Items != null) {
            for (CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items) {
                if (item.is_gift)
                    return true;
            }
        }
        return false;
    }

    /**
     * Adds up the full qty, not left_qty, of gift lines that match the code and still have units
     * left (or any matching gift line when _IsPos is set).
     */
    protected int getGiftQty(String skuId) {
        int qty = 0;
        if (mCurrentCheckoutOrder != null && mCurrentCheckoutOrder.Items != null) {
            for (CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items) {
                if (item.is_gift && ((item.left_qty > 0 || _IsPos) &&
                        (skuId.equalsIgnoreCase(item.sku_id) ||
                                skuId.equalsIgnoreCase(item.sku_code) ||
                                skuId.equalsIgnoreCase(item.num_sku_id)))) {
                    qty += item.qty;
                }
            }
        }
        return qty;
    }

    /**
     * Total gift units ordered, whatever has been checked; findOrder1 uses it to decide whether to
     * wait for gift scans.
     */
    protected int getTotalGiftQty() {
        int qty = 0;
        if (mCurrentCheckoutOrder != null && mCurrentCheckoutOrder.Items != null) {
            for (CheckoutOrderItemModel item : mCurrentCheckoutOrder.Items) {
                if (item.is_gift) {
                    qty += item.qty;
                }
            }
        }
        return qty;
    }

    /**
     * 获取快递公司代码
     *
     * @return
     */
    protected String getmLcid() {
        // Returns the manually selected company, not the lc_id of the last order.
        return mCheckLcid;
    }

    /**
     * 解析出库预览的订单对象
     *
     * @param data
     */
    protected void parseCheckoutOrder(JSONObject data) {
        // Updates the shared order model in place. The item list is replaced only when the data
        // has an "items" key, so a reply without items keeps the earlier list.
        if (mCurrentCheckoutOrder == null)
            mCurrentCheckoutOrder = new CheckoutOrderModel();

        mCurrentCheckoutOrder.io_id = StringUtil.getLongValue(data, "io_id", 0);
        mCurrentCheckoutOrder.o_id = StringUtil.getLongValue(data, "o_id", 0);
        mCurrentCheckoutOrder.lc_id = StringUtil.getString(data, "lc_id", "");
        mCurrentCheckoutOrder.l_id = StringUtil.getString(data, "l_id", "");
        mCurrentCheckoutOrder.batchIds = StringUtil.getString(data, "batch_id", "");
        mCurrentCheckoutOrder.producedDates = StringUtil.getString(data, "produced_date", "");
        mCurrentCheckoutOrder.lc_name = StringUtil.getString(data, "logistics_company", "");
        mCurrentCheckoutOrder.notLimitBatchProduced = StringUtil.getBooleanValue(data, "notLimitBatchProduced", false);
        if (data.containsKey("items")) {
            List<CheckoutOrderItemModel> list = new ArrayList<>();
            JSONArray its = data.getJSONArray("items");
            if (its != null) {
                for (int j = 0; j < its.size(); j++) {
                    JSONObject io = its.getJSONObject(j);
                    CheckoutOrderItemModel im = new CheckoutOrderItemModel();
                    im.is_gift = StringUtil.getBooleanValue(io, "is_gift", false);
                    im.sku_id = StringUtil.getString(io, "sku_id", "");
                    im.qty = StringUtil.getIntValue(io, "qty", 0);
                    im.checked_qty = StringUtil.getIntValue(io, "checked_qty", 0);
                    // Units still to check: e.g. qty 3 with 1 already checked leaves 2.
                    im.left_qty = im.qty - im.checked_qty;
                    im.num_sku_id = StringUtil.getString(io, "num_sku_id", "");
                    im.sku_code = StringUtil.getString(io, "sku_code", "");
                    im.properties_value = StringUtil.getString(io, "properties_value", "");
                    im.name = StringUtil.getString(io, "name", "");
                    im.i_id = StringUtil.getString(io, "i_id", "");
                    im.pic = StringUtil.getString(io, "pic", "");

                    im.labels = JSON.parseArray(StringUtil.getString(io, "labels", "[]"), String.class);
                    list.add(im);
                }
            }
            mCurrentCheckoutOrder.Items = list;
        }
    }

    /**
     * 订单列表渲染
     *
     * @param data
     */
    protected JSONObject renderOrders(JSONArray data, boolean addCheckbox) {
        // Puts the reply under "orders" in mOrders, creating the object when it is null, and
        // returns that same object.
        if (mOrders == null)
            mOrders = new JSONObject();
        mOrders.put("orders", data);
        return mOrders;
    }

    /**
     * 显示待打发货单
     */
    protected void showWaitPrint() {
        // Rechecking is skipped in this case, so the scan edit is just cleared for the next item.
        setFocusAndSetText(skuEdit, "");
    }

    /**
     * 打印指定快递单号之后的订单，单号为空时打印全部订单
     */
    protected void printNextOrders(String lid) {
        // Example: for orders with tracking numbers L1, L2 and L3, "L1" prints L2 and L3, null
        // prints all three, and an unknown number prints nothing and shows an error. Callers make
        // sure mOrders is not null.
        boolean isPrint = StringUtil.isEmpty(lid);
        List<String> prints = new ArrayList<>();
        if (mOrders.containsKey("orders") && !StringUtil.isEmpty(mOrders.getString("orders"))) {
            JSONArray orders = mOrders.getJSONArray("orders");
            for (int i = 0; i < orders.size(); i++) {
                JSONObject item = orders.getJSONObject(i);
                if (isPrint) {
                    prints.add(item.getString("io_id"));
                } else if (!StringUtil.isEmpty(lid) && lid.equalsIgnoreCase(item.getString("l_id"))) {
                    isPrint = true;
                }
            }
        }

        if (prints.size() == 0) {
            setErrorInfo("未找到任何需要打印的订单");
        } else {
            printExpress(prints);
        }
    }

    /**
     * 解析复核信息
     */
    protected void parseCheckType() {
        // Applies the inherited _CheckLidType: "disable_check" hides the type selector and turns
        // off the tracking number recheck after printing.
        currentCheckTypeTxt.setText(mCheckLidTypes.getString(_CheckLidType));
        checkExpressEdit.setHint(mCheckLidTypes.getString(_CheckLidType));
        if ("disable_check".equals(_CheckLidType)) {
            type2Layout.setVisibility(View.GONE);
            isCheckLid = false;
        } else {
            type2Layout.setVisibility(View.VISIBLE);
            isCheckLid = true;
        }
    }

    /**
     * 快递列表
     *
     * @return {id: '', text: ''}
     */
    protected JSONArray getLogisicsCompany() {
        // The list starts with "lc_AUTO" at index 0, followed by each company with the next index
        // in the map's key order. An empty map gives an empty list and an error.
        JSONArray arr = new JSONArray();
        if (_LogisticsCompanys == null || _LogisticsCompanys.keySet() == null || _LogisticsCompanys.keySet().size() == 0) {
            setErrorInfo("未绑定快递公司.请先到ERP->设置->物流(快递)公司及打印模版 绑定快递,然后退出APP");
        } else {
            Set<String> keSet = _LogisticsCompanys.keySet();
            JSONObject data = new JSONObject();
            data.put("id", "lc_AUTO");
            data.put("index", 0);
            data.put("text", "- 自动匹配 -");
            arr.add(data);
            int i = 1;
            for (String l : keSet) {
                data = new JSONObject();
                data.put("id", l);
                data.put("index", i);
                data.put("text", _LogisticsCompanys.get(l));
                arr.add(data);
                i++;
            }
        }
        return arr;
    }

    protected void lastLIdKeyPress() {
        // Reprinting needs a checked batch. __PRINT_ALL__ or a confirmed empty entry prints every
        // order; any other value prints the orders after that tracking number.
        if (mOrders == null || !mOrders.containsKey("orders")) {
            setErrorInfo("还没检验任何订单");
            return;
        }
        final String sKey2 = StringUtil.formatInput(lastLidEdit.getText().toString());
        if (!StringUtil.isEmpty(sKey2)) {
            if (sKey2.equals("__PRINT_ALL__")) {
                printNextOrders(null);
            } else {
                printNextOrders(sKey2);
            }
        } else {

            DialogJst.sendConfrimMessage(mBaseActivity, "没有输入已打印的最后一个快递单号，请确认需要重新打印全部订单", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    printNextOrders(null);
                }
            });
        }
    }


    private void initView() {
        // Only mode 1 and wave type 15 check gifts, so other modes hide the gift switch.
        if (mWaveType != 1 && mWaveType != 15) {
            checkGiftLayout.setVisibility(View.GONE);
        }
        // The gift switch is stored under a key made from the class name; any stored value other
        // than "true" or "false" means gifts are not required.
        String checkGiftSlideStr = mSp.getString(ErpCheckout1Activity.class.getSimpleName() + "checkGiftSlide");
        if (checkGiftSlideStr.equalsIgnoreCase("true") || checkGiftSlideStr.equalsIgnoreCase("false")) {
            isMustCheckGift = Boolean.valueOf(checkGiftSlideStr);
        } else {
            isMustCheckGift = false;
        }
        checkGiftSlide.setChecked(isMustCheckGift);

        checkGiftSlide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isMustCheckGift = b;
                mSp.putString(ErpCheckout1Activity.class.getSimpleName() + "checkGiftSlide", String.valueOf(isMustCheckGift));
            }
        });
    }

    /**
     * Gets the print commands of the given outbound orders and sends them to the printer. The
     * request is marked with the page title followed by a reprint suffix.
     */
    protected void rePrintExpress(List<String> printIds) {
        if (printIds == null || printIds.size() == 0) {
            setErrorInfo("没有需要打印的快递单");
            return;
        }
        // With no printer set up, the printer setup opens and nothing is requested.
        HashMap<String, Integer> scrs = getPrinterSet();
        if (scrs.size() == 0) {
            setExpressPrinter();
            return;
        }
        String scrColletion = JSONObject.toJSON(scrs).toString();
        List<Object> params = new ArrayList<>();
        params.add(StringUtil.listToString(printIds, ","));
        params.add(scrColletion);
        TextView title = (TextView) findViewById(R.id.top_title);
        String titleStr = title != null ? title.getText().toString() + "（补打）" : "";
        params.add("PDA" + titleStr);
        WMSHttpUtil.postObject("/app/wms/print/ExpressPrint.aspx", "GetExpressPrintCmd5WithRemarkByAndroid", params, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {

                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                if (ajaxInfo.IsSuccess) {
                    try {
                        PrintUtil pu = WMSHttpUtil.getPrintUtil();
                        JSONArray printArr = (JSONArray) ajaxInfo.Obj;
                        for (int i = 0; i < printArr.size(); i++) {
                            // Each returned express company must have a printer set up; if any
                            // lacks one, the whole batch stops and the setup opens.
                            JSONObject express = (JSONObject) printArr.get(i);
                            String lcid = express.getString("lc_id");
                            String pointPath = ContansCommon.getExpressId(lcid);
                            if (pu.GetPrintInfo(pointPath) == null) {
                                playAir();
                                setExpressPrinter();

                                return;
                            }
                        }
                        sendToPrint(printArr, pu);

                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                } else {
                    DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                }
            }
        });
    }

    /**
     * 作废单据
     */
    private void doInvalidIosCheck(String batchId, boolean isClick) {
        // Asks the server whether the wave has invalid documents. A manual click opens the list
        // dialog; an automatic check shows a short error only.
        if (StringUtil.isEmpty(batchId)) {
            return;
        }

        BaseReqBean reqBean = new BaseReqBean(batchId);
        // A manual check uses this activity as context; an automatic check uses the context given
        // by Small.
        Context context = isClick ? this : Small.getContext();

        JustRequestUtil.postWebapiList(context, "/webapi/WmsApi/CheckOut/CheckInoutErrInfoByWaveId", reqBean, new DataListListener<InvalidIoBean>() {
            @Override
            public void onSuccess(int eventId, BaseListResponse<InvalidIoBean> response) {
                if (response != null && response.isSuccess()) {
                    if (CommonUtil.isEmptyList(response.data)) {
                        return;
                    }
                    // The answer is ignored when the wave field has changed since the request, so
                    // an old wave's warning is not shown on a new wave.
                    if (!StringUtil.equals(batchId, waveIdEdit.getText().toString().trim())) {
                        return;
                    }

                    mTvInvalidOrder.setVisibility(View.VISIBLE);
                    if (isClick) {
                        CheckoutInvalidOrderDialog dialog = new CheckoutInvalidOrderDialog(ErpCheckout1Activity.this, response.data);
                        dialog.show();
                    } else {
                        DialogJst.showError(ErpCheckout1Activity.this, "存在作废单据", 1);
                    }
                }
            }

            @Override
            public void onFailure(int eventId, BaseListResponse<InvalidIoBean> response) {

            }
        });
    }


    /**
     * Builds one business record per recorded order from the parallel lists, adds every configured
     * camera id and the elapsed time, and uploads them. It runs only while a recording is pending.
     */
    private void video(boolean isToast) {
        if (mCameraStartTime > 0) {
            stopTimer();
            IpcVideoBean ipcVideoBean = new IpcVideoBean();
            for (int i = 0; i < mLastOIdList.size(); i++) {
                IpcVideoBean.ItemsBean itemsBean = new IpcVideoBean.ItemsBean();
                itemsBean.type = "出库单";
                itemsBean.bizId = mLastIoIdList.get(i);
                itemsBean.oId = mLastOIdList.get(i);
                itemsBean.operation = mWaveType == 1 ? "一单一货验货" : "一单一货连打验货";
                itemsBean.coId = mLastCoIdList.get(i);
                itemsBean.wmsCoId = mLastWmsCoIdList.get(i);
                itemsBean.ownerCoId = mLastOwnerCoIdList.get(i);
                ipcVideoBean.bizInfoList.add(itemsBean);
            }
            IpcVideoBean.IpcVideoAddInfoBean ipcVideoAddInfo = new IpcVideoBean.IpcVideoAddInfoBean();
            List<LoadAsIdResBean> dIds = new ArrayList<>();
            dIds.addAll(JustSP.get().getCameraConfig());
            for (int i = 0; i < dIds.size(); i++) {
                ipcVideoAddInfo.dIds.add(dIds.get(i).dId);
            }
            // Elapsed seconds round down and then add one, e.g. 90500 ms gives 90 + 1 = 91.
            ipcVideoAddInfo.spentTimeStamp = Math.abs(System.currentTimeMillis() - mCameraStartTime) / 1000 + 1;
            ipcVideoBean.ipcVideoAddInfo = ipcVideoAddInfo;
            doIpcVideo(ipcVideoBean, isToast);
        }
    }

    private void doIpcVideo(IpcVideoBean ipcVideoBean, boolean isToast) {
        JustRequestUtil.postWebapi(this, "/webapi/aftersaleapi/ipcVideo/BatchAddWithBizInfo", new BaseReqBean(ipcVideoBean), new DataListener<String>() {
            @Override
            public void onSuccess(int eventId, BaseResponse<String> response) {
                // When called from finish(), the page closes after the upload whether it succeeded
                // or failed; clearing the start time lets the next finish() call reach
                // super.finish().
                if (isToast) {
                    mCameraStartTime = 0;
                    finish();
                }
            }

            @Override
            public void onFailure(int eventId, BaseResponse<String> response) {
                if (isToast) {
                    mCameraStartTime = 0;
                    finish();
                }
            }
        });
    }

    private void startTimer() {
        // One recording lasts at most COUNT_TIME. When it ends without a new batch, the recording
        // is uploaded and the start time cleared.
        countDownTimer = new CountDownTimer(COUNT_TIME, ONE_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                video(false);
                mCameraStartTime = 0;
            }
        }.start();
    }

    /**
     * Cancels a running countdown so it cannot upload; the object itself is kept.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void finish() {
        // A pending recording delays closing: video(true) uploads first and calls finish() again
        // once the start time is cleared.
        if (mCameraStartTime > 0) {
            video(true);
        } else {
            super.finish();
        }
    }
}
