/*
 * Drives the screen for checking out an order that has several goods. An order is loaded by
 * express tracking number, by a unique-code scan or by an order code. Its lines are kept in
 * mCheckOutOrder and also handed to CheckoutHelper for the item list screen. Each scan from the
 * sku field, the serial field or the package field is resolved through server lookups
 * (loadSkuInfo, loadPackInfo, getSn) and findItem to one order line; checkout and renderItem then
 * add to checked_qty, lower left_qty and attach serials, box codes and sub-pack counts. After each
 * counted scan, preCheckout asks checkFinish whether all counted lines are done; if so, checkOut
 * posts the lines, and on success showFinish and a delayed initCheckout clear the state for the
 * next order. Hang, load-hang, give-up and forced completion come from buttons, the operation menu
 * or reserved barcodes typed into the sku field.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.adapter.Checkout2SkuAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.ContansConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.PackSearchModel;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;
import com.tortarel.JustErp.lib.logic.model.erp.OnceSkusModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.Utility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import android.content.Intent;
import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.lib.logic.model.AjaxInfo;
import com.tortarel.JustErp.lib.logic.util.CommonRequest;
import com.tortarel.JustErp.lib.logic.util.SkuUtil;
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan;
import com.tortarel.JustErp.lib.small.RouterUtil;
import android.app.Activity;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.JustErp.app.wms.erp.checkout.CheckoutHelper;
import com.tortarel.JustErp.lib.logic.model.erp.PackSnModel;
import com.tortarel.JustErp.lib.logic.model.erp.SrcInfoModel;
import com.tortarel.JustErp.lib.utils.NeatKeyMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map.Entry;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import android.text.TextUtils;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import java.util.HashMap;
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckOutByPackBean;
import com.tortarel.JustErp.lib.utils.weak.WeakHandlerCallback;
import java.util.Arrays;
import com.tortarel.JustErp.app.wms.erp.checkout.model.Checkout2InfoBean;
import com.tortarel.JustErp.app.wms.model.SearchSkuByAll;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;

/**
 * Scan state is kept in fields rather than passed along. A lookup sets mSkuInfo, SubPackQty,
 * OnceSkuIdBySub, mSupplierCode and mItem, and the later renderItem and preCheckout calls read
 * them. A new lookup therefore has to finish counting before the next scan overwrites that state.
 * Server replies arrive through Handler objects created on the UI thread, so these fields are only
 * touched from that thread.
 */
public class ErpCheckout2Activity extends ErpBaseActivity implements
        View.OnClickListener {

    private View           statusLayout;
    private View           lidLayout;
    private View           qtyLayout;

    private ImageView      mIvRightBtn2;
    private ImageView      mIvLock;
    private View           mBtnOperate;
    private View           mBtnReset;
    private View           mBtnHangon;
    private View           mBtnGotosku;

    private TextView       scanedCheckoutText;
    private TextView       waveRemarkText;
    private TextView       checkedText;
    private TextView       mIvPackSn;
    private TextView       leftQtyText;
    private TextView       numberText;
    private TextView       binShowText;
    private TextView       orderInfoText;
    private TextView       mRemarkTV;
    private TextView       giftListText;
    private TextView       statusText;
    private EditText       lidEdit;
    private EditText       skuEdit;
    private TextView       mTvPartnerName;
    private EditText       qtyEdit;
    private EditText       et_package_sku;
    private View           mExpressScanBtn;
    private RelativeLayout rl_package_sku;
    private LinearLayout   mLayoutPartner;
    private EditText       mEtSn;
    private RelativeLayout mLayoutSn;

    private View           mSkuScanBtn;

    private TextView       multipleText;
    private ScrollView     mSvMain;
    private RecyclerView   mRvCheckInfo;
    /**
     * Result of the latest sku lookup. skuIdKeyPress, checkout and renderItem test isSkuSn,
     * isFromPackSn and getSinglePackItem on it, so it describes the scan being counted until the
     * next lookup replaces it.
     */
    private SkuInfo        mSkuInfo;
    private TextView       mTvTotalQty;
    private Checkout2SkuAdapter mCheckInfoAdapter;

    private JSONObject Skusns;

    private CheckoutOrderModel mCheckOutOrder       = null;
    /**
     * Set by findItem and findItemSn for the current scan: mSkuSn is the raw unique code that was
     * turned into a sku id, and mSkuOrderCode is the raw order code. Both are cleared at the start
     * of every lookup and again by initCheckout.
     */
    private String        mSkuSn                    = null;
    private String        mSkuOrderCode             = null;
    private String        mSn                       = "";
    private JSONArray     operateList               = null;
    /**
     * Orders finished in this session, shown in numberText. A successful submit or an
     * already-checked order adds one, giveUpCheckout sets it to 0, and hangCheckout and loadHang
     * save and restore it through mTempNumber.
     */
    private int           mNumber                   = 0;
    private int           mTempNumber               = 0;
    /**
     * Units per scanned sub-pack barcode. When it is above zero, checkout multiplies the counted
     * quantity by it, so 2 scans of a 6-unit pack count 12. It goes back to 0 after a rejected
     * quantity, after a submit reply and in the non-lock branch of preCheckout.
     */
    private int           SubPackQty                = 0;
    /**
     * Prefix split off the scanned code when PrefixCode is on. The next matched line gets it
     * appended to perCodes and then it is emptied; buildSkusnData counts those entries into
     * PreCodes.
     */
    private String        mSupplierCode             = "";
    /**
     * Raw sub-pack barcode of the current scan, or empty. renderItem uses it as the key of the
     * per-line OnceSkus totals.
     */
    private String        OnceSkuIdBySub            = "";
    /**
     * History of sub-pack counts for the whole order, across all lines. Each new count is appended
     * as a running total, and showFinish clears it.
     */
    private List<OnceSkusModel> mOnceSkusList       = new ArrayList<>();
    /**
     * Line waiting for a serial number. skuIdKeyPress stores it before it opens the serial field,
     * checkOutSn counts it, and preCheckout reads its left_qty to decide whether the serial field
     * keeps focus. It starts as an empty model so that those reads work before any serial scan.
     */
    private CheckoutOrderItemModel mItem            = new CheckoutOrderItemModel();

    /**
     * Raw "scanEms" preference text, compared with "true" in several places. doCheckoutOption
     * reads it back after writing the preference, so the string and isScanEms stay in step.
     */
    private String        isScanEmsStr;
    /**
     * Serials and box codes already scanned for the current order, used to reject repeats.
     * initCheckout and renderOrder clear it.
     */
    private List<String>  mSnList                   = new ArrayList<>();
    /**
     * Lines of the last box returned by loadPackInfo, replaced on each box scan.
     */
    private List<PackSearchModel.PackItemsBean> mSkuList = new ArrayList<>();
    /**
     * True when the order has to be found by express number. initValue sets it from
     * _SkuSnActivated, _OrderCode and _ScanLid. When it is true, initCheckout puts focus in the
     * express field, and checkOut skips printing for orders that do not print express labels.
     */
    private boolean       isCheckout2ScanLid        = false;
    private boolean       isScanEms                 = false;
    private boolean       isMustCheckGift           = true;
    /**
     * Marks that the current code already had its supplier prefix split off, so that skuIdKeyPress
     * does not split it a second time.
     */
    private boolean       isSplite                  = false;
    private boolean       isScanSn                  = false;
    /**
     * Set when a sku was picked from the all-company chooser or found uniquely by searchSkuByAll.
     * analysisSkuInfo then skips the chooser for barcodes shared by several skus.
     */
    private boolean       isChooseSkuCode           = false;
    private boolean       hasGift                   = false;
    private boolean       isCodeQ                   = false;
    private boolean       isOpenProductStyle        = false;
    /**
     * Set once loadPackInfo has answered for the current scan, so the follow-up skuIdKeyPress does
     * not send the same code back to loadPackInfo. The sku listener clears it for every new scan.
     */
    private boolean       isLoadPackInfo            = false;
    /**
     * When true, the serial field takes box unique codes, which are looked up by
     * getSkuInfoByPackSn and stored as packSnList entries instead of sku_sn.
     */
    private boolean       isInputPackSn             = false;
    /**
     * When true together with serial input, preCheckout keeps focus in the serial field while
     * mItem still has units left, so several serials can be scanned for one line without scanning
     * the sku again.
     */
    private boolean       isLockBin                 = false;
    // boxes already scanned for this order
    private List<String>  mPackList                 = new ArrayList<>();
    /**
     * Start time in milliseconds of the current sku lookup. When a scan ends in quantity entry,
     * the elapsed time goes to checkout2SkuCost and this is set back to 0. Failures also reset it,
     * so no duration is reported for them.
     */
    private long          skuTs                     = 0L;

    /**
     * Operation menu, created on first use and reused afterwards.
     */
    private CheckoutOperatePop mMenuPop             = null;

    // orders items by remaining quantity when one of them is fully checked
    private Comparator<CheckoutOrderItemModel> checkInfoComparator = new Comparator<CheckoutOrderItemModel>() {
        @Override
        public int compare(CheckoutOrderItemModel o1, CheckoutOrderItemModel o2) {
            // Lines with nonzero remaining quantity compare as equal, so the stable
            // Collections.sort in renderOrder keeps their relative order. A line with 0 left sorts
            // before one with units left: qty 3 checked 3 gives 0, qty 5 checked 2 gives 3, and
            // compare returns -3.
            int o1Ret = o1.qty - o1.checked_qty;
            int o2Ret = o2.qty - o2.checked_qty;
            return (o1Ret != 0 && o2Ret != 0) ? 0 : o1Ret - o2Ret;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        operateList = ContansConfig.getCheckout2Operate(_SkuSnActivated);
        setContentView(R.layout.activity_erp_check_out2);

        // When automatic packing material is off, the package-code preference is forced to "false"
        // before initComponse reads it to hide rl_package_sku.
        if(_WMSSetting.AutoChoosePackingMaterial == false){
            mSp.putString("INPUT_PACKAGE_SKUID","false");
        }

        isOpenProductStyle = JustSP.get().getBoolean("checkout2_product_style");
        // initComponse has to run first, because initValue writes to the views it looks up and
        // calls initCheckout. isScanEmsStr, which the sku listener reads, is assigned in initValue
        // before any key event can arrive.
        initComponse();
        initValue();
        registerPrintBroadcast();
    }

    /**
     * Looks up the views, wires each input's enter key to its handler and restores the two
     * persisted toggles, box-code input and bin lock, from JustSP.
     */
    private void initComponse() {
        statusLayout = findViewById(R.id.checkout2_status_layout);
        lidLayout = findViewById(R.id.checkout2_lid_layout);
        qtyLayout = findViewById(R.id.checkout2_qty_layout);
        scanedCheckoutText = (TextView) findViewById(R.id.checkout2_scaned_checkout_text);
        waveRemarkText = (TextView) findViewById(R.id.checkout2_wave_remark_text);
        checkedText = (TextView) findViewById(R.id.checkout2_checkout_text);
        leftQtyText = (TextView) findViewById(R.id.checkout_left_qty_txt);
        numberText = (TextView) findViewById(R.id.checkout2_order_info_number_text);
        binShowText = (TextView) findViewById(R.id.checkout2_bin_show_text);
        orderInfoText = (TextView) findViewById(R.id.checkout2_order_info_text);
        giftListText = (TextView) findViewById(R.id.checkout2_gift_list_text);
        lidEdit = (EditText) findViewById(R.id.checkout2_lid_edit);
        skuEdit = (EditText) findViewById(R.id.checkout2_sku_id_edit);
        qtyEdit = (EditText) findViewById(R.id.checkout2_qty_edit);
        statusText = (TextView) findViewById(R.id.checkout2_status);
        rl_package_sku = (RelativeLayout) findViewById(R.id.rl_package_sku);
        et_package_sku = (EditText) findViewById(R.id.et_package_sku);
        mExpressScanBtn = findViewById(R.id.express_scan);
        mRemarkTV = (TextView) findViewById(R.id.checkout2_order_remark_text);
        mSkuScanBtn = findViewById(R.id.sku_scan);
        mSkuScanBtn.setOnClickListener(this);
        mLayoutPartner = (LinearLayout)findViewById(R.id.layout_partner);
        mTvPartnerName = (TextView)findViewById(R.id.tv_partner_name);
        mEtSn = (EditText)findViewById(R.id.et_input_sn);
        mLayoutSn = (RelativeLayout)findViewById(R.id.layout_input_sn);

        multipleText = (TextView) findViewById(R.id.tv_multiple);
        mIvRightBtn2 = (ImageView) findViewById(R.id.top_right_setting);

        mSvMain = (ScrollView) findViewById(R.id.main_scroll_view);
        mRvCheckInfo = (RecyclerView) findViewById(R.id.rv_check_info);
        mIvPackSn = (TextView) findViewById(R.id.iv_pack_sn);
        mTvTotalQty = (TextView) findViewById(R.id.tv_total_qty);
        mRvCheckInfo.setLayoutManager(new LinearLayoutManager(this));

        multipleText.setTag(0);
        mExpressScanBtn.setOnClickListener(this);

        mIvRightBtn2.setOnClickListener(this);
        mIvRightBtn2.setVisibility(View.VISIBLE);

        mBtnOperate = findViewById(R.id.btn_operate);
        mBtnReset = findViewById(R.id.btn_reset);
        mBtnHangon = findViewById(R.id.btn_hangon);
        mBtnGotosku = findViewById(R.id.btn_gotosku);
        mIvLock = (ImageView) findViewById(R.id.iv_lock);

        mBtnOperate.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mBtnHangon.setOnClickListener(this);
        mBtnGotosku.setOnClickListener(this);

        addEditChangTextListener(lidEdit);
        addEditChangTextListener(skuEdit);
        addEditChangTextListener(mEtSn);
        addEditChangNumTextListener(qtyEdit);

        lidEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode,
                                          KeyEvent arg2) {
                // Enter on the express field loads the order through lidKeyPress. The listener
                // always returns true, so it consumes every editor action.
                if (isKeyEnter(keycode, arg2)) {
                    lidKeyPress();
                }
                return true;
            }
        });

        // sku input: barcode operation commands, order lookup or sku scan
        skuEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode,
                                          KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    String value = skuEdit.getText().toString();
                    // An empty scan is refused with a prompt, and the field is cleared for the
                    // next scan.
                    if(StringUtil.isEmpty(value)){
                        showToast("\u8bf7\u626b\u63cf\u5546\u54c1\u7f16\u7801");
                        setFocusAndSetTextNoDelay(skuEdit,"");
                        return false;
                    }

                    // Reserved barcodes act as commands and are tested before any sku processing.
                    // Printing by barcode is ignored while the EMS preference is "true".
                    if (value.equals("__PRINT__") && !isScanEmsStr.equals("true")) {
                        // Prints the express label for the loaded order only, so nothing is
                        // printed before an order is loaded.
                        if (mCheckOutOrder == null) {
                            showToast("请先扫描验货信息");
                            return false;
                        }
                        List itemSelect = new ArrayList<>();
                        itemSelect.add(String.valueOf(mCheckOutOrder.io_id));
                        printExpress(itemSelect);
                        return false;
                    }
                    if (value.equals("__LOAD__")) {
                        loadHang();
                        return false;
                    }
                    if (value.equals("__GIVEUP__")) {
                        giveUpCheckout();
                        return false;
                    }
                    if (value.equals("__HANG__")) {
                        hangCheckout();
                        return false;
                    }
                    // In POS mode "__CHECK_OUT__" is consumed with no action. Outside POS it falls
                    // through and is handled like an ordinary code.
                    if (value.equals("__CHECK_OUT__") && _IsPos) {
                        return false;
                    }
                    if (value.equals("__X_CONFIRM__")) {
                        checkOut(true);
                        return false;
                    }
                    if (value.equals("__CHECK_COMPLETE__")) {
                        finishCheckOut();
                        return false;
                    }

                    // Cleared for every scan, so that box mode sends the new code to loadPackInfo
                    // before anything else.
                    isLoadPackInfo = false;
                    // The server path runs when any of four settings is on: one-to-many pick,
                    // forced unique codes, unique codes activated, or batch packs. Otherwise
                    // skuIdKeyPress matches the typed text against the loaded lines without a
                    // lookup.
                    if (_WMSSetting.checkoutonetomoreskupick ||
                        WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut ||
                        WmsConfig.getInstance().getConfig().SkuSnActivated ||
                        WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                    ) {
                        String skuId = Utility.formatSkuId(skuEdit);
                        // split a supplier prefix off the scanned code once
                        if (_WMSSetting.PrefixCode && isSplite != true) {
                            // formatSkuIdWithPerfix returns the prefix under "perFix" and the rest
                            // under "sku". The field is rewritten to the rest, so later steps see
                            // only the sku part. isSplite toggles here: a scan that arrives while
                            // it is still true is not split, and it is cleared.
                            Map<String, String> skuPrefix = Utility.formatSkuIdWithPerfix(skuEdit);
                            if (skuPrefix.get("perFix").length() > 0) {
                                mSupplierCode = skuPrefix.get("perFix");
                            }
                            skuId = skuPrefix.get("sku");
                            skuEdit.setText(skuPrefix.get("sku"));
                            isSplite = true;
                        } else {
                            isSplite = false;
                        }

                        if(StringUtil.isEmpty(skuId)){
                            showToast("\u8bf7\u626b\u63cf\u5546\u54c1\u7f16\u7801");
                            return false;
                        }

                        // With no order loaded, the first code doubles as the order key. A unique
                        // code loads the order through loadOrderBySkusn and an order code through
                        // loadOrderByOrderCode. Each of them then feeds the same code back through
                        // skuIdKeyPress so that it is counted against the new order.
                        if (_SkuSnActivated && !StringUtil.isEmpty(skuId) && mCheckOutOrder == null) {
                            loadOrderBySkusn(skuId);
                            return false;
                        }

                        if (_OrderCode && !StringUtil.isEmpty(skuId) && mCheckOutOrder == null) {
                            loadOrderByOrderCode(skuId);
                            return false;
                        }

                        // In box mode every new code goes to loadPackInfo first. A code already in
                        // mPackList is rejected, so the same box cannot be counted twice.
                        if(WmsConfig.getInstance().getConfig().IsMultiplePack && !isLoadPackInfo){

                            if(mPackList.contains(skuId)){
                                DialogJst.showError(mBaseActivity,"\u5df2\u626b\u63cf\u7bb1\u53f7\uff1a" + skuId,3);
                                setFocusAndSetText(skuEdit,"");
                                return false;
                            }else {
                                loadPackInfo(skuId);
                                return false;
                            }
                        }

                        // All-company mode applies when the owner company equals AllCoId. A
                        // single-line order resolves the code within the order's company;
                        // otherwise IsAutoMultipleOwner matches locally, and without it
                        // searchSkuByAll asks which companies own the code.
                        if (AppConfig.getMapVal("owner_co_id").equalsIgnoreCase(WmsConfig.getInstance().getConfig().AllCoId)) {
                            if (mCheckOutOrder != null && mCheckOutOrder.Items != null && mCheckOutOrder.Items.size() == 1) {
                                searchSkuScanByAll(mCheckOutOrder.co_id, getPartnerName(mCheckOutOrder.co_id));
                            } else if (WmsConfig.getInstance().getConfig().IsAutoMultipleOwner) {
                                skuIdKeyPress();
                                return false;
                            } else {
                                searchSkuByAll(skuId);
                            }
                        } else {
                            // The raw text and the formatted id are both sent; the formatted id
                            // goes into the pack_id argument of getSkuInfo.
                            loadSkuInfo(value, skuId);
                        }
                    } else {
                        skuIdKeyPress();
                    }
                }
                return true;
            }
        });

        et_package_sku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int keycode, KeyEvent arg2) {
                if (isKeyEnter(keycode, arg2)) {
                    if(StringUtil.isEmpty(et_package_sku.getText().toString())){
                        showToast("\u8bf7\u626b\u63cf\u5305\u6750");
                        return true;
                    }

                    // When unique codes drive order loading and EMS scanning is off, the package
                    // code stays in its field and focus moves to skuEdit. loadOrderBySkusn reads
                    // that field and looks the code up once the order exists.
                    if (_SkuSnActivated && !isScanEms) {
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        if(StringUtil.isEmpty(et_package_sku.getText().toString())){
                            return true;
                        }

                        // A visible package field together with _CheckOnlyLid submits the material
                        // directly with checkPackaged. mCheckOutOrder.io_id is read here, so an
                        // order has to be loaded before this field is used.
                        if(rl_package_sku.getVisibility() == View.VISIBLE && _CheckOnlyLid){
                            checkPackaged(mCheckOutOrder.io_id, et_package_sku.getText().toString().trim());
                        }else {
                            // Otherwise the code goes to getSkuInfo, and doSkuLoad adds it to the
                            // order as a packing-material line.
                            getSkuInfo(et_package_sku.getText().toString());
                        }
                    }
                }

                return true;
            }
        });

        mEtSn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(isKeyEnter(i, keyEvent)){
                    String sn = textView.getText().toString().trim();

                    // An empty entry is accepted only in box-code mode.
                    if(!isInputPackSn && StringUtil.isEmpty(sn)){
                        showToast("\u8bf7\u626b\u63cf\u5e8f\u5217\u53f7");
                        setFocusAndSetTextNoDelay(mEtSn,"");
                        return false;
                    }

                    // formatSkuId also rewrites the field text, so the duplicate check and the
                    // lookup both use the formatted code.
                    sn = Utility.formatSkuId(mEtSn);

                    // reject a serial or box code that was already scanned
                    if(mSnList != null && !mSnList.isEmpty() && mSnList.contains(sn)){
                        showToast(isInputPackSn ?"\u7bb1\u552f\u4e00\u7801\u91cd\u590d\u626b\u63cf":"\u5e8f\u5217\u53f7\u91cd\u590d\u626b\u63cf");
                        setFocusAndSetTextNoDelay(mEtSn,"");
                        return true;
                    }

                    // A box code is looked up before it is counted. A plain serial goes straight
                    // to checkOutSn, which counts one unit on mItem.
                    if(isInputPackSn){
                        getSkuInfoByPackSn(sn);
                    }else {
                        checkOutSn(sn);
                    }
                }

                return true;
            }
        });

        // Enter in the quantity field counts the typed amount for the sku still shown in skuEdit.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                numEnter();
            }
        });

        // The status row is shown only when WmsCheckoutAfterSend is set. The package row follows
        // the preference that onCreate may have forced to "false".
        statusLayout.setVisibility(_WMSSetting.WmsCheckoutAfterSend ? View.VISIBLE : View.GONE);
        rl_package_sku.setVisibility(mSp.getString("INPUT_PACKAGE_SKUID").equals("true") ? View.VISIBLE : View.GONE);

        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switchByeach();
            }
        });

        // The box-code toggle is shown only when PackSkuSnActivated is set. Its selected state,
        // its background and isInputPackSn all mirror the key_check_out_pack_sn preference, and
        // the click handler below keeps the three in step.
        mIvPackSn.setVisibility(WmsConfig.getInstance().getConfig().PackSkuSnActivated ? View.VISIBLE : View.GONE);
        mIvPackSn.setSelected(JustSP.get().getBoolean("key_check_out_pack_sn"));
        mIvPackSn.setBackgroundResource(
            JustSP.get().getBoolean("key_check_out_pack_sn") ?
                R.drawable.shape_roundconer_bluebg_4px :
                R.drawable.shape_roundconer_graybg_deep_4px
        );
        isInputPackSn = JustSP.get().getBoolean("key_check_out_pack_sn");
        mIvPackSn.setOnClickListener(view -> {
            isInputPackSn = !isInputPackSn;
            if(isInputPackSn){
                mIvPackSn.setBackgroundResource(R.drawable.shape_roundconer_bluebg_4px);
                mIvPackSn.setSelected(true);
                JustSP.get().putBoolean("key_check_out_pack_sn",true);
            }else {
                mIvPackSn.setBackgroundResource(R.drawable.shape_roundconer_graybg_deep_4px);
                mIvPackSn.setSelected(false);
                JustSP.get().putBoolean("key_check_out_pack_sn",false);
            }
        });

        // The lock icon is shown only when the CHECKOUT_SN preference is on. The same rule as the
        // box-code toggle keeps isLockBin, the icon and key_check_out_lock in step.
        mIvLock.setVisibility(JustSP.get().getBoolean("CHECKOUT_SN",false) ? View.VISIBLE:View.GONE);
        mIvLock.setSelected(JustSP.get().getBoolean("key_check_out_lock"));
        mIvLock.setImageResource(
            JustSP.get().getBoolean("key_check_out_lock") ?
                R.drawable.ic_lock : R.drawable.ic_unlock
        );
        isLockBin = JustSP.get().getBoolean("key_check_out_lock");
        mIvLock.setOnClickListener(view -> {
            isLockBin = !isLockBin;
            if(isLockBin){
                mIvLock.setImageResource(R.drawable.ic_lock);
                mIvLock.setSelected(true);
                JustSP.get().putBoolean("key_check_out_lock",true);
            }else {
                mIvLock.setImageResource(R.drawable.ic_unlock);
                mIvLock.setSelected(false);
                JustSP.get().putBoolean("key_check_out_lock",false);
            }
        });
    }
	/**
	 * 获取箱信息
	 */
	private void loadPackInfo(final String packId) {
		// A null reply is treated as a load failure. An unsuccessful reply means the code is not a
		// box, so it is retried as a sku code through loadSkuInfo, with isLoadPackInfo already set
		// so that the retry is not sent back here. A successful reply without a model means an
		// empty box.
		CommonRequest.getPackInfo(packId,this, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				AjaxInfo ajaxinfo = (AjaxInfo) msg.obj;
				if (ajaxinfo == null) {
					DialogJst.showError(mBaseActivity, "加载数据异常，请重试", 3);
					setFocusAndSetText(skuEdit, "");
					return false;
				}
				// From here on, skuIdKeyPress treats the same code as a sku instead of another
				// box.
				isLoadPackInfo =true;
				if (!ajaxinfo.IsSuccess) {
					loadSkuInfo(packId,packId);
				} else {
					skuEdit.setText(packId);
					PackSearchModel model = JSON.parseObject(ajaxinfo.SrcReturnValue, PackSearchModel.class);
					if (model == null) {
						DialogJst.showError(mBaseActivity, "请勿扫描空箱", 3);
						setFocusAndSetText(skuEdit, "");
						return false;
					}
					analysisPackInfo(model);
				}
				return false;
			}
		}));
	}

	/**
	 * Each box line is matched against the order lines by sku id, ignoring case. The first
	 * matching line whose left_qty covers the box quantity takes it: the box is recorded in
	 * mPackList and the quantity is counted. Example: a box holding A×2 against line A with 3 left
	 * is counted and leaves 1; with 1 left, qty_flag becomes false and the over-quantity dialog
	 * shows. A later successful box line sets qty_flag back to true, and the box id is added once
	 * per matched box line.
	 */
	private void analysisPackInfo(PackSearchModel packModel) {
		/**
		 * 按箱验货
		 * 1.箱中商品在订单内且数量不大于订单剩余数量 ---> 记录箱号并验货
		 * 2.箱中商品在订单内不存在  ---> 提示箱内不存在需要验货的商品
		 * 3.箱中商品数量大于订单数量  ---> 提示验货失败，箱中商品数量大于订单数量
		 */

		mSkuList =packModel.pack_items;
		// err1
		boolean qty_flag = true;
		// err2
		boolean contain_flag = false;

		for (int i = 0; i < mSkuList.size(); i++) {
			for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
				if (!item.sku_id.equalsIgnoreCase(mSkuList.get(i).sku_id)) {
					continue;
				}
				// 订单明细剩余商品数量 < 箱中商品数量
				else if(item.left_qty < mSkuList.get(i).qty.intValue()){
					qty_flag =false;
					continue;
				}
				// 验货
				else {
					mPackList.add(packModel.pack_id);
					// checkout(String,int) runs its own findItem lookup for the sku instead of
					// using the item compared here.
					checkout(mSkuList.get(i).sku_id, mSkuList.get(i).qty.intValue());
					qty_flag =true;
					contain_flag =true;
					break;
				}
			}
		}

		// The over-quantity message takes priority; the not-in-order message shows only when no
		// box line matched at all.
		if(!qty_flag){
			DialogJst.showError(mBaseActivity,"验货失败，箱中商品数量大于订单数量",3);
			setFocusAndSetText(skuEdit,"");
		}
		else if(!contain_flag){
			DialogJst.showError(mBaseActivity, "箱号["+packModel.pack_id+"]内不存在需要验货的商品，请重新扫描",3);
			setFocusAndSetText(skuEdit,"");
		}

	}

	/**
	 * 获取商品信息
	 */
	private void loadSkuInfo(String scanCode,String pack_id) {

		// Timing for checkout2SkuCost starts here and ends when the scan reaches quantity entry.
		skuTs = System.currentTimeMillis();
		CommonRequest.getSkuInfo(this,Scan.Checkout, scanCode, pack_id, true, new CommonRequest.OnSkuLoadListener(){
			@Override
			public void onSkuLoaded(AjaxInfo ajaxinfo){

				if (ajaxinfo == null) {
					skuEdit.setText("");
					DialogJst.showError(mBaseActivity, "加载商品信息失败，请重试", 3);
					skuTs = 0;
				} else {
					if (!ajaxinfo.IsSuccess) {
						skuEdit.setText("");
						DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
						skuTs = 0;
					} else {
						try {
							mSkuInfo = (SkuInfo) ajaxinfo.Obj;
							if (mSkuInfo == null) {
								setFocusAndSetText(skuEdit, "");
								return;
							}

							if (SkuUtil.isInvalidByCheckoutMustScanSn(mSkuInfo)) {
								DialogJst.showError(mBaseActivity, "开启验货出库强制扫描唯一码，请扫描唯一码/序列号", 3);
								setFocusAndSetText(skuEdit, "");
								skuTs = 0;
								return;
							}

							// When unique codes are forced, GetSkuSnControlStatus equals 3 and the
							// scan is a unique code, the code's bin is checked first by
							// loadSkuSnBins, which continues to analysisSkuInfo only when no
							// blocking bin is found.
							if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut
									&& WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3
									&& mSkuInfo.isSkuSn()) {
								loadSkuSnBins(mSkuInfo.srcScanTxt);
							} else {
								analysisSkuInfo();
							}
						} catch (Exception e) {
							DialogJst.showError(mBaseActivity, e, 4);
						}
					}
				}
			}
		});
	}

	/**
	 * Resolves one lookup result to a line. A barcode shared by several skus is narrowed to the
	 * skus present in the order: none gives an error; exactly one is put into skuEdit and matched;
	 * two or more are saved with saveTempData and offered in ErpSkuListActivity, whose answer
	 * arrives as result 105. Other results go through analysisSkuInfoBySmallPack and then
	 * skuIdKeyPress, with justSkuId true for unique codes and single-sku box codes, so that only
	 * exact lines match them.
	 */
	private void analysisSkuInfo() {
		if (mSkuInfo != null && mSkuInfo.skuCodeItems != null && mSkuInfo.skuCodeItems.size() > 1 && !isChooseSkuCode) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("skuCodeItems", "1");
			intent.putExtras(bundle);
			intent.setClass(this, ErpSkuListActivity.class);
			if (mCheckOutOrder != null && mCheckOutOrder.Items != null) {
				JSONArray skuCodeItems = new JSONArray();
				for (int i = 0; i < mSkuInfo.skuCodeItems.size(); i++) {
					String sku_id = StringUtil.getString(mSkuInfo.skuCodeItems.getJSONObject(i), "sku_id");
					// A candidate is added once even when the order has several lines of that
					// sku, such as a gift and a paid line.
					for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
						if (StringUtil.equalsIgnoreCase(item.sku_id, sku_id)) {
							skuCodeItems.add(mSkuInfo.skuCodeItems.getJSONObject(i));
							break;
						}
					}
				}
				// Each candidate is added once even if the order lists its sku on several lines,
				// because the inner loop breaks on the first hit.
				if (skuCodeItems.isEmpty()) {
					DialogJst.showError(mBaseActivity, "没有任何订单需要该国标码" + mSkuInfo.SkuCode, 3);
					setFocusAndSetTextNoDelay(skuEdit, "");
					return;
				} else {
					// The candidate list goes through JustSP temp data; the intent carries only
					// the "skuCodeItems" flag.
					JustSP.get().saveTempData(skuCodeItems.toJSONString());
				}
				if (skuCodeItems.size() == 1) {

					isChooseSkuCode = false;
					skuEdit.setText(StringUtil.getString(skuCodeItems.getJSONObject(0), "sku_id"));
					skuIdKeyPress();
					return;
				}
			} else {
				// With no order loaded, every candidate from the lookup is offered.
				JustSP.get().saveTempData(mSkuInfo.skuCodeItems.toJSONString());
			}
			startActivityForResult(intent, 105);
			setFocusAndSetText(skuEdit, "");
			skuTs = 0;
		} else {
			// Clearing the flag here means the next shared barcode opens the chooser again.
			isChooseSkuCode = false;
			analysisSkuInfoBySmallPack();
			if (mSkuInfo != null && (mSkuInfo.IsSkuSN() || (mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null))) {
				if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {

					if (mSkuInfo != null && mSkuInfo.isFromPackSn()) {
						// A box unique code is refused when mSnList already holds it, that is,
						// when it was counted earlier in this order.
						if (mSnList != null && !mSnList.isEmpty() && mSnList.contains(mSkuInfo.srcScanTxt)) {
							setErrorInfo("箱唯一码重复扫描");
							setFocusAndSetTextNoDelay(skuEdit, "");
							return;
						}
					}
					// The box code in the field is replaced by the single sku id it holds, so the
					// line is matched by sku.
					skuEdit.setText(mSkuInfo.SkuId);
				}
				skuIdKeyPress(true);
			} else {
				skuIdKeyPress();
			}
		}
	}

	/**
	 * 获取唯一码/序列号所在仓位
	 *
	 * @param skuSn
	 */
	private void loadSkuSnBins(final String skuSn) {
		// Asks the server which bin holds the unique code. An empty reply stops the scan and only
		// resets skuTs. An empty object means there is no bin data and the scan continues. A named
		// bin blocks the scan when IsForceScanSkuSnByPack, a unique code and control status 3
		// apply together; otherwise analysisSkuInfo continues.
		List<String> skuSns = new ArrayList<>();
		skuSns.add(skuSn);

		CommonRequest.loadSkuSnBins(this, skuSns, new CommonRequest.OnCommonLoadListener() {
			@Override
			public void onCommonLoaded(AjaxInfo ajaxInfo) {
				if (ajaxInfo.IsSuccess) {

					if (StringUtil.isEmpty(ajaxInfo.SrcReturnValue)) {
						skuTs = 0;
						return;
					}

					JSONObject jsonObject = JSONObject.parseObject(ajaxInfo.SrcReturnValue);
					if (jsonObject == null || jsonObject.isEmpty()) {
						analysisSkuInfo();
						return;
					}

					String binName = StringUtil.getString(jsonObject, skuSn);

					if (mSkuInfo != null && WmsConfig.getInstance().getConfig().IsForceScanSkuSnByPack
							&& mSkuInfo.isSkuSn() && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
						if (!StringUtil.isEmpty(binName)) {
							DialogJst.showError(mBaseActivity, "唯一码/序列号 " + mSkuInfo.srcScanTxt + (StringUtil.isEmpty(binName) ? " 不在仓位上，不允许操作" : " 属于仓位" + binName + "，不允许操作"), 3);
							setFocusAndSetText(skuEdit, "");
							skuTs = 0;
							return;
						}
					}
					analysisSkuInfo();
				} else {
					DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
					setFocusAndSetText(skuEdit, "");
					skuTs = 0;
				}
			}
		});
	}

	@Override
	protected void initErpComponse() {
		super.initErpComponse();

		// The back button leaves at once when canBack allows it, and otherwise asks for
		// confirmation before finishing with the same slide animation.
		findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(canBack()){
					finish();
					overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
				}else{
					DialogJst.sendConfrimMessage(ErpCheckout2Activity.this, "有未完成订单，是否确认退出?", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							finish();
							overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
						}
					}, null);
				}
			}
		});
	}

	/**
	 * Leaving needs no confirmation when no order is loaded or when every non-combined line has
	 * left_qty of 0 or less. Combined lines are skipped because their parts are separate lines.
	 * Example: a line with qty 3 and checked 1 (2 left) makes this false.
	 */
	private boolean canBack(){
		if(mCheckOutOrder==null){
			return true;
		}
		else if(mCheckOutOrder.Items!=null){
			for (CheckoutOrderItemModel item:mCheckOutOrder.Items){
				if(item.srcInfoModels==null||item.srcInfoModels.size()<=0){
					if(item.left_qty>0){
						return false;
					}
				}
			}
		}
		return true;
	}

	private void numEnter() {
		// The sku is taken from skuEdit again, so the quantity applies to whatever code is still
		// shown there. A value that StringUtil.isQty rejects shows an error and sends focus back
		// to skuEdit without counting anything.
		String skuid = Utility.formatSkuId(skuEdit);
		String qty = StringUtil.formatInput(qtyEdit.getText().toString());
		if (StringUtil.isQty(qty)) {
			checkout(skuid, StringUtil.toInt(qty));
		} else {
			setEndInfo("商品数量必须大于0小于1亿");
			setFocus(skuEdit);

		}
	}

	/**
	 * Returns the screen to its waiting state. It chooses the first input to focus (express field,
	 * package field or sku field, depending on the mode), clears the order texts and drops
	 * mCheckOutOrder, the converted codes and the serial list. mNumber is kept, and mPackList and
	 * mOnceSkusList are cleared by showFinish rather than here.
	 */
	protected void initCheckout() {
		
		if (!_WMSSetting.CheckQty) {
			qtyLayout.setVisibility(View.GONE);

		}
		
		if (isCheckout2ScanLid) {
			setFocusAndSetTextNoDelay(lidEdit, "");
			statusText.setText("");
			if (skuEdit != null)
				skuEdit.setText("");
			if (qtyEdit != null)
				qtyEdit.setText("");
			mLayoutPartner.setVisibility(View.GONE);
			mTvPartnerName.setText("");
		} else {
			if (_SkuSnActivated && isScanEms) {
				lidLayout.setVisibility(View.VISIBLE);
				setFocusAndSetTextNoDelay(lidEdit, "");
				mLayoutPartner.setVisibility(View.GONE);
				mTvPartnerName.setText("");
				statusText.setText("");
				skuEdit.setText("");
			} else {
				lidLayout.setVisibility(View.GONE);
				if (mSp.getString("INPUT_PACKAGE_SKUID").equals("true")) {
					setFocusAndSetTextNoDelay(et_package_sku, "");
				} else {
					setFocusAndSetTextNoDelay(skuEdit, "");
				}
			}
			if (qtyEdit != null)
				qtyEdit.setText("");
		}

		if (waveRemarkText != null)
			waveRemarkText.setText("");
		if (binShowText != null)
			binShowText.setText("");
		if (giftListText != null)
			giftListText.setText("");
		if (orderInfoText != null)
			orderInfoText.setText("");
		if (scanedCheckoutText != null)
			scanedCheckoutText.setText("");
		if (checkedText != null)
			checkedText.setText("");
		if(multipleText!=null)
			multipleText.setText("");
		if(mTvTotalQty!=null)
			mTvTotalQty.setText("");
		mCheckOutOrder = null;
		mSkuSn=null;
		mSkuOrderCode=null;
		numberText.setText(mNumber + "");
		mLayoutSn.setVisibility(View.GONE);
		mEtSn.getText().clear();
		mSnList.clear();
		updateProductUi();
	}

	private void initValue() {
		numberText.setText(mNumber + "");
		setTitle("一单多货验货" + "(" + mSp.getUserName() + ")");
		isMustCheckGift = JustSP.get().isTrueFromString(ErpCheckout2Activity.class.getSimpleName() + "checkGiftSlide");
		isScanEmsStr = mSp.getString("scanEms");
		isScanEms = _SkuSnActivated && isScanEmsStr.equals("true");
		// && binds before ||, so this is true either when neither unique codes nor order codes are
		// active, or when _ScanLid is set. With _SkuSnActivated true and _ScanLid false it is
		// false.
		isCheckout2ScanLid = !_SkuSnActivated && !_OrderCode || _ScanLid;
		initCheckout();
		// In unique-code mode the express field is shown only when EMS scanning is on, and
		// setScanLid then reports that choice to the server.
		if (_SkuSnActivated) {
			if (isScanEmsStr.equals("true")) {
				lidLayout.setVisibility(View.VISIBLE);
				mLayoutPartner.setVisibility(View.GONE);
				mTvPartnerName.setText("");
				statusText.setText("");
				setScanLid(isScanEms);
			} else {
				lidLayout.setVisibility(View.GONE);
				if (mSp.getString("INPUT_PACKAGE_SKUID").equals("true")) {
					setFocusAndSetText(et_package_sku, "", 100L);
				} else {
					setFocusAndSetText(skuEdit, "", 100L);
				}
			}
		}

		initMerchantByThird();
	}

	@Override
	public void onClick(View v) {
		// The menu's type ids map to actions: 1 gives up, 2 hangs, and 3 forces completion after a
		// confirmation dialog through checkOut(true). The listener is reassigned each time the
		// menu opens.
		if(v == mBtnOperate){
			if(mMenuPop ==null){
				mMenuPop =new CheckoutOperatePop(this);
			}
			mMenuPop.setOnPopItemClickedListener(new CheckoutOperatePop.onPopItemClickListener() {
				@Override
				public void onPopItemClick(int position, int typeId) {
					switch (typeId){
						case 1:
							giveUpCheckout();
							break;
						case 2:
							hangCheckout();
							break;
						case 3:
							DialogJst.sendConfrimMessage(ErpCheckout2Activity.this, "是否强制验货完成？", new DialogJst.OnActionListener() {
								@Override
								public void onConfirm() {
									checkOut(true);
								}

								@Override
								public void onCancel() {

								}
							});
							break;
					}
				}
			});
			mMenuPop.showTop(mBtnOperate);
		}
		else if (v == mBtnReset) {
			giveUpCheckout();
		}
		else if (v == mBtnHangon){
			hangCheckout();
		}
		else if (v == mBtnGotosku) {
			showItems();
		}
		else if (v == mExpressScanBtn) {
			// Request code 107 brings the camera result back to the express field, and 6 brings it
			// back to the sku field. Both are handled in onActivityResult.
			RouterUtil.gotoZxing(this, 107);
		}
		else if (v == mSkuScanBtn) {
			RouterUtil.gotoZxing(this, 6);
		}
		else if (v == mIvRightBtn2){
			startActivityForResultAni(new Intent(this,ErpCheckout2SettingActivity.class), 202);
		}
	}

	/**
	 * Product style shows the hang button together with either the operation menu (when
	 * IsEnableXCheckout is set) or a plain reset button. List style shows the item-list button and
	 * the operation menu.
	 */
	private void updateBottomBar() {
		if (JustSP.get().getBoolean("checkout2_product_style")) {
			mBtnHangon.setVisibility(View.VISIBLE);
			mBtnGotosku.setVisibility(View.GONE);
			if (WmsConfig.getInstance().getConfig().IsEnableXCheckout){
				mBtnOperate.setVisibility(View.VISIBLE);
				mBtnReset.setVisibility(View.GONE);
			}else {
				mBtnOperate.setVisibility(View.GONE);
				mBtnReset.setVisibility(View.VISIBLE);
			}

		} else {
			mBtnGotosku.setVisibility(View.VISIBLE);
			mBtnHangon.setVisibility(View.GONE);
			mBtnOperate.setVisibility(View.VISIBLE);
			mBtnReset.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are routed by request code. A null intent is ignored, so a screen closed without
		// data changes nothing.
		if (data == null)
			return;
		// Result 202 comes from the settings screen. Each changed setting is applied through
		// doCheckoutOption or the adapter, and the gift rule is read again because it may have
		// changed.
		if (requestCode == 202) {
			if (data.getBooleanExtra("scan_exp_change", false)) {
				doCheckoutOption(JustSP.get().isTrueFromString("scanEms") ? "open_scan_lid"
						: "close_scan_lid");
			}
			if (data.getBooleanExtra("sku_list_change", false)) {
				doCheckoutOption(JustSP.get().getBoolean("checkout2_product_style")
						? "open_product_style" : "close_product_style");
			}
			if (data.getBooleanExtra("supplier_show_change", false)) {
				if (mCheckInfoAdapter != null) {
					mCheckInfoAdapter.setShowSkuCode(JustSP.get().getBoolean("checkout2_product_show_supplier"));
					mCheckInfoAdapter.notifyDataSetChanged();
				}
			}

			updateBottomBar();
			isMustCheckGift = JustSP.get().isTrueFromString(
					ErpCheckout2Activity.class.getSimpleName() + "checkGiftSlide");

		} else if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {
				// The list screen works on the order held by CheckoutHelper, so the order is taken
				// back from it. "has_operated" means lines were checked there, and the finish test
				// then runs without sound.
				mCheckOutOrder = CheckoutHelper.getInstance().getCheckOutOrder();
				if (data.hasExtra("has_operated")) {
					boolean hasOperated = data.getBooleanExtra("has_operated",
							false);
					if (hasOperated) {
						preCheckout(true);
					}
				}
				if (data.hasExtra("skuId")) {
					String sku = data.getStringExtra("skuId");
					if (!StringUtil.isEmpty(sku)) {
						skuEdit.setText(sku);
					}
				}
			}
		} else if (requestCode == 105) {
			// Result 105 comes from the sku code chooser. The chosen sku is matched with justSkuId
			// true, so only exact lines count.
			String barCode = data.getStringExtra("skuid");
			isChooseSkuCode = false;
			if (!StringUtil.isEmpty(barCode)) {
				skuEdit.setText(barCode);
				skuIdKeyPress(true);
			}
		} else if (requestCode == 107) { // 快递单号扫描返回
			String snNO = data.getStringExtra("text");
			if (!StringUtil.isEmpty(snNO)) {
				lidEdit.setText(snNO);
				lidKeyPress();
			}
		} else if (requestCode == 6) {
			String barCode = data.getStringExtra("text");
			skuEdit.setText(barCode);
			// This replays the sku field's editor action, so a camera scan goes through the same
			// command and lookup path as a typed one.
			skuEdit.onEditorAction(66);
		} else if (requestCode == 120) {
			// Result 120 comes from the all-company chooser. isChooseSkuCode is set so that
			// analysisSkuInfo does not open the code chooser again, and the sku is loaded for the
			// chosen company.
			String barCode = data.getStringExtra("skuid");
			if (!StringUtil.isEmpty(barCode)) {
				isChooseSkuCode = true;
				skuEdit.setText(barCode);
				Utility.formatSkuId(skuEdit);
				String partner_id = data.getStringExtra("partner_id");
				String partner_name = data.getStringExtra("partner_name");
				searchSkuScanByAll(partner_id, partner_name);
			}
		}
	}

	private void doCheckoutOption(String item) {
		// Maps a setting or command key to its action. The scan-lid keys update the server flag
		// through setScanLid, the isScanEms field and the "scanEms" preference together. Unknown
		// keys are ignored.
		switch (item) {
			case "ConfirmCheckOut":
				checkOut(true);
				break;
			case "HangCheckout":
				hangCheckout();
				break;
			case "LoadHang":
				loadHang();
				break;
			case "GiveUpCheckout":
				giveUpCheckout();
				break;
			case "open_product_style":
				isOpenProductStyle = true;
				JustSP.get().putBoolean("checkout2_product_style", true);
				updateProductUi();
				break;
			case "close_product_style":
				isOpenProductStyle = false;
				JustSP.get().putBoolean("checkout2_product_style", false);
				updateProductUi();
				break;
			case "close_scan_lid":

				setScanLid(false);
				isScanEms = false;
				// 更新sp
				mSp.putString("scanEms", "false");
				isScanEmsStr = mSp.getString("scanEms");
				break;
			case "open_scan_lid":
				setScanLid(true);
				isScanEms = true;
				// 更新sp
				mSp.putString("scanEms", "true");
				isScanEmsStr = mSp.getString("scanEms");
				break;

		}
	}

	/**
	 * Loads the order for an express number. The input is formatted, reduced by
	 * replaceAllExceptMathLetter and sent to LoadOrderByLidNew with its spaces removed. On
	 * success, parseCheckoutOrder fills mCheckOutOrder before renderOrder and setPartnerName draw
	 * it. A failure or an exception clears the field and the status text, ready for a new scan.
	 */
	protected void lidKeyPress() {
		String lid = lidEdit.getText().toString();
		lid = StringUtil.formatInput(lid);
		if (StringUtil.isEmpty(lid)) {
			showToast("请扫描快递单号");
			return;
		}
		lid=StringUtil.replaceAllExceptMathLetter(lid);
		// isCodeQ makes checkOut use OtherOutCheckOut with unique-code data only. It stays set
		// until showFinish clears it.
		isCodeQ = lid.toLowerCase().startsWith("q---");
		List<Object> params = new ArrayList<Object>();
		JSONObject obj = new JSONObject();
		obj.put("lid", lid.replaceAll(" ", ""));
		obj.put("showDisplayPicker", _WMSSetting.ShowDisplayPicker);

		params.add(obj.toJSONString());

		setFocus(lidEdit, false);

		try {
			post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderByLidNew", params, new Handler() {
				public void handleMessage(Message msg) {
					try {
						AjaxInfo rspInfo = (AjaxInfo) msg.obj;

						if (rspInfo.IsSuccess) {
							playEnd();
							JSONObject object = (JSONObject) rspInfo.Obj;

							// parseCheckoutOrder reuses the existing order object, so fields that
							// it does not assign keep their earlier values.
							parseCheckoutOrder(object);

							renderOrder();
							setPartnerName();
						} else {
							DialogJst.showError(mBaseActivity, rspInfo.ErrorMsg, 3);
							setFocusAndSetText(lidEdit, "");
							statusText.setText("");
						}
					} catch (Exception ex) {
						setFocusAndSetText(lidEdit, "");
						statusText.setText("");
						setErrorInfo(ex.getMessage());
					}
				}
			});
		} catch (Exception ex) {
			setErrorInfo(ex.getMessage());

			setFocusAndSetText(lidEdit, "");
			statusText.setText("");
		}
	}

	/**
	 * Draws a freshly loaded order. left_qty is recomputed for non-combined lines, hasGift notes
	 * any gift line, status codes map to display labels and the serial state is cleared. An order
	 * already checked out only adds to mNumber and waits for a package code or a new express
	 * number. Otherwise focus goes to the scan field and the gift and remark sounds play; the
	 * remark sound waits 1000 ms instead of 500 when a gift sound plays first. Finally the lines
	 * are sorted so that those with 0 left come first.
	 */
	protected void renderOrder() {
		hasGift = false;
		for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
			if (item.srcInfoModels != null && item.srcInfoModels.size() > 0)
				continue;
			item.left_qty = item.qty - item.checked_qty;
			if (item.is_gift && !hasGift) {
				hasGift = item.is_gift;
			}
		}


		boolean isShowRemark = StringUtil
				.isNotEmpty(mCheckOutOrder.Remark);
		if (isShowRemark) {
			mRemarkTV.setText("备注: " + mCheckOutOrder.Remark);
			mRemarkTV.setVisibility(View.VISIBLE);
		} else {
			mRemarkTV.setText("");
			mRemarkTV.setVisibility(View.GONE);
		}

		binShowText.setText(getSeedBin(mCheckOutOrder.bin_id));
		StringBuilder orderBuffer = new StringBuilder();
		orderBuffer.append(mCheckOutOrder.lc_name + " : " + mCheckOutOrder.l_id);
		orderBuffer.append("\r\n");
		orderBuffer.append("内部订单号 : " + mCheckOutOrder.o_id);
		if (!StringUtil.isEmpty(mCheckOutOrder.Picker)) {
			orderBuffer.append("\n\n拣货人 : " + mCheckOutOrder.Picker);
		}
		orderInfoText.setText(orderBuffer.toString());
		// A status outside this list, including the default "None" from parseCheckoutOrder, leaves
		// the status text empty.
		if (mCheckOutOrder.status.equalsIgnoreCase("Creatting")) {
			statusText.setText("草拟");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("Modifing")) {
			statusText.setText("变更");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("WaitConfirm")) {
			statusText.setText("待出库");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("OuterConfirming")) {
			statusText.setText("外部发货中");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("intransit")) {
			statusText.setText("已确认");
		}  else if (mCheckOutOrder.status.equalsIgnoreCase("Confirmed")) {
			statusText.setText("已出库");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("Archive")) {
			statusText.setText("归档");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("Cancelled")) {
			statusText.setText("取消");
		} else if (mCheckOutOrder.status.equalsIgnoreCase("Delete")) {
			statusText.setText("作废");
		} else {
			statusText.setText("");
		}
		mLayoutSn.setVisibility(View.GONE);
		mEtSn.getText().clear();
		mSnList.clear();

		showQtyInfo();
		showGift();

		waveRemarkText.setText(mCheckOutOrder.WaveRemark);
		long delay=500;
		// An already-checked order needs no scanning: focus goes to the package field if it is
		// shown; otherwise onlyScanExpress ends the order at once.
		if (mCheckOutOrder.is_checkout) {
			if (rl_package_sku.getVisibility() == View.VISIBLE) {
				setFocusAndSetTextNoDelay(et_package_sku, "");
			} else {
				onlyScanExpress();
			}
			mNumber++;
			numberText.setText(mNumber + "");
		} else {
			if (mSp.getString("INPUT_PACKAGE_SKUID").equals("true")) {
				setFocusAndSetTextNoDelay(et_package_sku, "");

			} else {
				setFocusAndSetTextNoDelay(skuEdit, "");
				playGift(500);
				if (hasGift){
					delay=1000;
				}
			}
		}
		if (isShowRemark) {
			numberText.postDelayed(new Runnable() {
				@Override
				public void run() {
					speak("有备注");
				}
			},delay);
		}

		// Lines labelled as not needing inspection are counted in full with isPartner true, so
		// renderItem skips its own finish test, and preCheckout(true) then runs once for all of
		// them. This is skipped when the package field is in use, because doSkuLoad does the same
		// after the package is scanned.
		if (WmsConfig.getInstance().getConfig().IsNeedCheckItemLabels) {
			if (mCheckOutOrder != null && !mCheckOutOrder.is_checkout) {
				// 设置改行的状态
				if (mCheckOutOrder.labelItems != null
						&& !mCheckOutOrder.labelItems.isEmpty()) {
					if (!mSp.getString("INPUT_PACKAGE_SKUID").equals("true")) {
						for (int i = 0; i < mCheckOutOrder.labelItems.size(); i++) {
							renderItem(mCheckOutOrder.labelItems.get(i),
									mCheckOutOrder.labelItems.get(i).qty, true);
						}
						// 重新设置剩余数量
						leftQtyText.setText(mCheckOutOrder.labelItems
								.get(mCheckOutOrder.labelItems.size() - 1).left_qty
								+ "");
						// Running the finish test here can submit the order at once when only
						// labelled lines remain.
						preCheckout(true);
					}
				}
			}
		}
		//排序
		Collections.sort(mCheckOutOrder.Items, checkInfoComparator);
		updateProductUi();
	}

	/**
	 * Copies the reply into mCheckOutOrder, creating it if absent, and rebuilds Items and
	 * labelItems from scratch. Combined products come from SrcSkuItems, a map from the combined
	 * sku id to its component list, with the code and quantity taken from CombineItems by sku id;
	 * they are marked isShow false. Ordinary lines come from Items. The finished order is also
	 * stored in CheckoutHelper for the item list screen.
	 */
	protected void parseCheckoutOrder(JSONObject order) {

		if (mCheckOutOrder == null) {
			mCheckOutOrder = new CheckoutOrderModel();
		}
		mCheckOutOrder.co_id = StringUtil.getString(order, "co_id", "");
		mCheckOutOrder.io_id = StringUtil.getLongValue(order, "io_id", 0L);
		mCheckOutOrder.o_id = StringUtil.getLongValue(order, "o_id", 0L);
		mCheckOutOrder.lc_id = StringUtil.getString(order, "lc_id", "");
		mCheckOutOrder.l_id = StringUtil.getString(order, "l_id", "");
		mCheckOutOrder.lc_name = StringUtil.getString(order, "lc_name", "");
		mCheckOutOrder.bin_id = StringUtil.getIntValue(order, "bin_id", 0);

		mCheckOutOrder.WaveRemark = StringUtil.getString(order, "WaveRemark",
				"");
		mCheckOutOrder.PrintExpress = StringUtil.getBooleanValue(order,
				"PrintExpress", false);
		mCheckOutOrder.is_checkout = StringUtil.getBooleanValue(order,
				"is_checkout", false);
		// A missing status becomes "None", which renderOrder shows as an empty status.
		mCheckOutOrder.status = StringUtil.getString(order, "status", "None");
		mCheckOutOrder.Picker = StringUtil.getString(order, "Picker", "");
		mCheckOutOrder.qty = StringUtil.getIntValue(order, "qty", 0);

		mCheckOutOrder.Skusns = StringUtil.getJSONObject(order, "Skusns", null);
		mCheckOutOrder.Remark = StringUtil.getString(order, "Remark", null);

		List<CheckoutOrderItemModel> Items = new ArrayList<CheckoutOrderItemModel>();

		List<CheckoutOrderItemModel> labelItems = new ArrayList<CheckoutOrderItemModel>();

		if (order != null && order.containsKey("SrcSkuItems") && !StringUtil.isEmpty(order.getString("SrcSkuItems"))) {
			Map<String, List<SrcInfoModel>> srcSkuItems = JSON.parseObject(order.getString("SrcSkuItems"), new TypeReference<Map<String, List<SrcInfoModel>>>() {
			});
			JSONArray combineItems = StringUtil.getJSONArray(order, "CombineItems", new JSONArray());
			// A missing "CombineItems" array gives 0 here, so combined lines get no code and their
			// quantity comes from StringUtil.toInt of a missing value.
			int combineItemsCount = (combineItems == null ? 0
					: combineItems.size());

			NeatKeyMap<String, String> maps = new NeatKeyMap<String, String>();
			NeatKeyMap<String, String> quantity = new NeatKeyMap<String, String>();
			for (int i = 0; i < combineItemsCount; i++) {
				JSONObject item = (JSONObject) combineItems.get(i);
				if (item != null) {
					maps.put(StringUtil.getString(item, "sku_id"),
							StringUtil.getString(item, "sku_code"));
					quantity.put(StringUtil.getString(item, "sku_id"),
							StringUtil.getString(item, "qty"));
				}
			}

			// One line is built per map entry. Its qty and left_qty start equal, because a
			// combined line has no checked count from the server.
			Iterator<Entry<String, List<SrcInfoModel>>> entries = srcSkuItems.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, List<SrcInfoModel>> entry = entries.next();
				CheckoutOrderItemModel newItem = new CheckoutOrderItemModel();

				newItem.sku_id = entry.getKey();
				newItem.srcInfoModels = entry.getValue();
				newItem.sku_code = maps.get(newItem.sku_id);
				if (newItem.other_skuids == null) {
					newItem.other_skuids = new JSONArray();
				}
				newItem.qty = StringUtil.toInt(quantity.get(newItem.sku_id));
				newItem.left_qty = StringUtil.toInt(quantity.get(newItem.sku_id));
				newItem.isShow=false;
				Items.add(newItem);
			}

		}

		if (order != null && order.containsKey("Items")) {
			JSONArray items = order.getJSONArray("Items");
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					JSONObject item = items.getJSONObject(i);
					CheckoutOrderItemModel newItem = new CheckoutOrderItemModel();
					newItem.is_gift = StringUtil.getBooleanValue(item,
							"is_gift", false);
					newItem.sku_id = StringUtil.getString(item, "sku_id", "");
					newItem.qty = StringUtil.getIntValue(item, "qty", 0);
					newItem.checked_qty = StringUtil.getIntValue(item,
							"checked_qty", 0);
					newItem.num_sku_id = StringUtil.getString(item,
							"num_sku_id", "");
					newItem.sku_code = StringUtil.getString(item, "sku_code",
							"");
					newItem.name = StringUtil.getString(item, "name", "");
					newItem.properties_value = StringUtil.getString(item,
							"properties_value", "");
					newItem.combine_sku_id = StringUtil.getString(item,
							"combine_sku_id", "");
					newItem.combine_sku_qty = StringUtil.getIntValue(item,
							"combine_sku_qty", 0);
					newItem.producedDates = StringUtil.getString(item,
							"producedDates", "");
					newItem.batchIds = StringUtil.getString(item, "batchIds",
							"");
					newItem.batchIdAndProducedDates = StringUtil.getString(
							item, "batchIdAndProducedDates", "");
					newItem.limitBatchProduced = StringUtil.getBooleanValue(
							item, "limitBatchProduced", false);
					newItem.IsSeriesNumber = StringUtil.getBooleanValue(item,
							"IsSeriesNumber", false);
					newItem.sku_labels = StringUtil.getString(item,
							"sku_labels", "");
					newItem.pic = StringUtil.getString(item, "pic", "");
					newItem.isShow=true;
					newItem.other_skuids = item.getJSONArray("other_skuids");
					if (newItem.other_skuids == null) {
						newItem.other_skuids = new JSONArray();
					}
					// Serials already recorded on the server are loaded with empty strings
					// removed, so verifySkuSn treats them as scanned.
					if (item.containsKey("sku_sn") && item.getJSONArray("sku_sn") != null && item.getJSONArray("sku_sn").size() > 0) {
						List<String> list = JSON.parseArray(String.valueOf(item.getJSONArray("sku_sn")), String.class);
						List<String> listRemove = new ArrayList<>();
						listRemove.add("");
						list.removeAll(listRemove);
						newItem.sku_sn = new ArrayList<>();
						newItem.sku_sn.addAll(list);
					}

					// Box codes already recorded on the server are kept as PackSnModel entries,
					// and the submit payloads send them back.
					if (item.containsKey("packsnlist") && item.getJSONArray("packsnlist") != null && item.getJSONArray("packsnlist").size() > 0) {
						List<PackSnModel> list = JSON.parseArray(String.valueOf(item.getJSONArray("packsnlist")), PackSnModel.class);
						newItem.packSnList = new ArrayList<>();
						newItem.packSnList.addAll(list);
					}
					Items.add(newItem);
					// 设置改行的状态
					if (WmsConfig.getInstance().getConfig().IsNeedCheckItemLabels) {
						// A labelled line is auto-counted only when it is not a serial-number item
						// under forced unique codes; such serial lines still have to be scanned.
						if (newItem.sku_labels.contains("不需要验货")) {
							if (!newItem.IsSeriesNumber || !WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut) {
								labelItems.add(newItem);
							}
						}
					}
					newItem.IsOrderUseQty = StringUtil.getBooleanValue(item, "IsOrderUseQty");
					newItem.UseQty = StringUtil.getBigDecimal(item, "UseQty");
					newItem.TotalUseQty = StringUtil.getBigDecimal(item, "TotalUseQty");
				}
			}
		}


		// Both lists are replaced as a whole, so a reload drops everything counted on the device
		// for the previous copy of the order.
		mCheckOutOrder.Items = Items;
		mCheckOutOrder.labelItems = labelItems;
		CheckoutHelper.getInstance().setCheckOutOrder(mCheckOutOrder);
	}

	private String getSeedBin(int bin) {
		// Bins outside 0 to 9999, or a missing order, give an empty string. The bin argument is
		// only range-checked; the order's bin_id is what calcSeedBin formats with seed_bin_id.
		if (bin < 0 || bin >= 10000 || null == mCheckOutOrder) {
			return "";
		}
		return getString(R.string.seed_bin_id, calcSeedBin(mCheckOutOrder.bin_id));
	}

    protected void showQtyInfo(){
        // Sums qty and checked_qty over non-gift lines without item_type and writes "checked /
        // total". It also refreshes left_qty for every non-combined line, gifts and packing
        // material included. Example: line A with qty 2 and checked 1 plus a gift with qty 1 gives
        // "1 / 2".
        if (mCheckOutOrder == null) {
            return;
		}
		int qty = 0;
		int checked_qty = 0;

        if (mCheckOutOrder.Items != null) {
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {

                // 组合商品不参与统计
                if (item.srcInfoModels != null && item.srcInfoModels.size() > 0) {
                    continue;
                }

                if (item.is_gift == false && StringUtil.isEmpty(item.item_type)) {

                    qty += item.qty;
                    checked_qty += item.checked_qty;
                }

                item.left_qty = item.qty - item.checked_qty;
            }
        }
		
		if(checkedText != null){
			checkedText.setText(String.valueOf(checked_qty)+" / "+String.valueOf(qty));
		}
	}

	/**
	 * 显示赠品信息
	 */
	protected void showGift(){
		
		String giftInfo = getGiftInfo();

		giftListText.setText(giftInfo);
		
	}

	/**
	 * Lists gift lines as sku*qty after a heading, separated by commas, and adds the checked
	 * suffix when left_qty is 0. Combined and non-gift lines are skipped, and when no gift remains
	 * the fixed no-gift text is returned. Example: gift G1 qty 1 fully checked and G2 qty 2 give
	 * the heading, then G1*1 with the suffix, then ",G2*2".
	 */
	private String getGiftInfo(){
		
		String giftInfo = "";
		
		if(mCheckOutOrder == null || mCheckOutOrder.Items == null) return giftInfo;

		for (CheckoutOrderItemModel itemModel : mCheckOutOrder.Items) {

			if ((itemModel.srcInfoModels != null && itemModel.srcInfoModels.size() > 0) || !itemModel.is_gift) {
				continue;
			}

			if (StringUtil.isEmpty(giftInfo))
			{
				giftInfo += "赠品：";
			} else {
				giftInfo += ",";
			}
			
			if(itemModel.left_qty == 0) {
				giftInfo += itemModel.sku_id + "*" + String.valueOf(itemModel.qty) +" 已验货";
			}else{
				giftInfo += itemModel.sku_id + "*" + String.valueOf(itemModel.qty);
			}
				
		}
		
		if(StringUtil.isEmpty(giftInfo)) giftInfo = "赠品：（无）";
		
		return giftInfo;
		
	}

    /**
     * 解析包装条码，记录包装内的商品数量
     */
	private void analysisSkuInfoBySmallPack() {
		// A SubPackQty above zero marks the scanned barcode as a pack of that many units. The raw
		// barcode is kept in OnceSkuIdBySub and the count in SubPackQty, and skuEdit is replaced
		// with the inner sku id so that matching uses the sku. The multiplier label appears only
		// when serial input, serial numbers, GetSeriesNumberSku and ProducedBatchSkuPack are all
		// on.
		if (mSkuInfo == null)
			return;

		WMSSettingModel config = _WMSSetting;
		if (mSkuInfo.SubPackQty > 0) {

			OnceSkuIdBySub = Utility.formatSkuId(skuEdit);
			SubPackQty = mSkuInfo.SubPackQty;
			skuEdit.setText(mSkuInfo.SkuId);

			if(JustSP.get().getBoolean("CHECKOUT_SN",false)&&mSkuInfo.IsSerialNumber&&config.GetSeriesNumberSku&&config.ProducedBatchSkuPack){
				multipleText.setText("X "+mSkuInfo.SubPackQty);
				multipleText.setTag(mSkuInfo.SubPackQty);
			}

		} else {
			OnceSkuIdBySub = "";
			SubPackQty = 0;
		}
	}

	/**
	 * Plain entry point: justSkuId false also lets a match on sku_code count.
	 */
	protected void skuIdKeyPress() {
		skuIdKeyPress(false);
	}

	/**
	 * Matches the text in skuEdit to an order line and counts it. After prefix splitting and
	 * checkSkuId, reserved command codes run their action. Otherwise a missing order starts order
	 * loading, box mode goes to loadPackInfo, and findItem picks the line. The next step depends
	 * on the mode: unique codes are stored on the line, serial items open the serial field, and
	 * CheckQty either counts a last unit, counts one in per-unit mode or asks for a quantity;
	 * everything else counts one unit.
	 */
	protected void skuIdKeyPress(final boolean justSkuId) {

		String skuid = "";

		// Without one-to-many pick the field is formatted here. With it, the field is formatted in
		// the else-if below, unless the prefix split handles the text first.
		if (!_WMSSetting.checkoutonetomoreskupick) {
			skuid = Utility.formatSkuId(skuEdit);
		}

		if (_WMSSetting.PrefixCode && !isSplite) {
			Map<String, String> other = Utility.formatSkuIdWithPerfix(skuEdit);
			if (other != null && other.get("perFix").length() > 0) {
				mSupplierCode = other.get("perFix");
			}
			skuid = other.get("sku");
			skuEdit.setText(other.get("sku"));
			isSplite = true;
		}else if(_WMSSetting.checkoutonetomoreskupick){

			skuid = Utility.formatSkuId(skuEdit);
			isSplite = false;
		}else{
			isSplite = false;
		}

		if (!StringUtil.isEmpty(skuid)) {

			if (!checkSkuId(skuid)){
				return;
			}

			// The code is shown as the last scan before any command or matching runs.
			scanedCheckoutText.setText(skuid);

			// These are the same reserved codes the sku listener handles. They are repeated here
			// for paths that reach skuIdKeyPress directly, such as the non-server branch, the
			// chooser results and the codes fed back after an order load.
			if (skuid.equals("__PRINT__") && !isScanEmsStr.equals("true")){
				List<String> ids =new ArrayList<String>();
				ids.add(String.valueOf(mCheckOutOrder.io_id));
				printExpress(ids);
			} else if (skuid.equals("__LOAD__")){
				loadHang();

			} else if (skuid.equals("__GIVEUP__")) {

				giveUpCheckout();

			} else if (skuid.equals("__HANG__")) {

				hangCheckout();

			} else if (skuid.equals("__CHECK_OUT__") && _IsPos) {

				// 该指令在此不做处理

			} else if (skuid.equals("__X_CONFIRM__")) {

				checkOut(true);

			} else if (skuid.equals("__CHECK_COMPLETE__")) {

				finishCheckOut();

			} else {

				if (_SkuSnActivated && !StringUtil.isEmpty(skuid) && mCheckOutOrder == null) {
					loadOrderBySkusn(skuid);
					return;
				}

				if (_OrderCode && !StringUtil.isEmpty(skuid) && mCheckOutOrder == null) {
					loadOrderByOrderCode(skuid);
					return;
				}

				if (WmsConfig.getInstance().getConfig().IsMultiplePack && !isLoadPackInfo) {
					if (mPackList.contains(skuid)) {
						DialogJst.showError(mBaseActivity, "已扫描箱号：" + skuid, 3);
						setFocusAndSetText(skuEdit, "");
						return;
					}
					loadPackInfo(skuid);
					return;
				}

				// The finished marker that showFinish writes into skuEdit is ignored, so pressing
				// enter after completion does nothing.
				if(StringUtil.isEmpty(skuid) || skuid.equals("--验货完成--")){
					return;
				}

				String tempSkuid = skuid;

				findItem(justSkuId, skuid, item -> {
					// findItem calls back synchronously with null when no line matched. With
					// justSkuId the scan fails at once; otherwise labelled lines, serial seeds,
					// quantity entry and the no-order mode are tried before the common not-found
					// handling below.
					if (item == null) {
						if (justSkuId) {
							setErrorInfo("订单不需要该商品[" + tempSkuid + "]或者已经完成验货");
							setFocusAndSetText(skuEdit, "");
							return;
						}
						WMSSettingModel config = _WMSSetting;

						if(WmsConfig.getInstance().getConfig().IsNeedCheckItemLabels&&mCheckOutOrder!=null&&mCheckOutOrder.labelItems!=null
                                &&!mCheckOutOrder.labelItems.isEmpty()){
                            for(int i=0;i<mCheckOutOrder.labelItems.size();i++){
                                if(tempSkuid.equalsIgnoreCase(mCheckOutOrder.labelItems.get(i).sku_id)
                                        ||tempSkuid.equalsIgnoreCase(mCheckOutOrder.labelItems.get(i).sku_code)){
                                    setErrorInfo("商品"+tempSkuid+"不需要验货");
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }
                            }
                        }
						// findSeedSkuId maps a scanned serial to its sku through the order's
						// Skusns. An unchanged code is not in that map and is sent to the server
						// through getSn; a mapped code is matched again with findItemSn.
						if (config.GetSeriesNumberSku) {
							String tSkuId = findSeedSkuId(tempSkuid);
							if (tempSkuid.equals(tSkuId)) {
								getSn(tempSkuid);
								return;
							} else {
								item = findItemSn(tSkuId);
							}
						} else if (config.CheckQty && !isByEach) {
							// In quantity mode outside per-unit scanning, focus moves to the
							// quantity field and the lookup time is reported. The null check below
							// then runs as it does for any unmatched code.
							setFocusAndSetText(qtyEdit, "");
							if (skuTs > 0) {
								UMengEvent.checkout2SkuCost(System.currentTimeMillis() - skuTs);
								skuTs = 0;
							}
						}else if(noOrderCheck()){
                            // In no-order mode an unknown sku becomes a new line fetched from the
                            // server with quantity 1.
                            findAndBuildNoOrderItem(tempSkuid, 1);
                            return;
                        }
					}

					// An unmatched code gets one of three outcomes. It shows a forced-unique-code
					// message when serial input is off; it shows not-needed when box checkout is
					// off; with box checkout on, checkOutByPackSingle submits the text as a box
					// id.
					if (item == null) {
						WMSSettingModel _setting = WmsConfig.getInstance().getConfig();

						if (_WMSSetting.IsForceScanSkuSnByCheckOut && !JustSP.get().getBoolean("CHECKOUT_SN", false)
								&& _WMSSetting.GetSeriesNumberSku) {
							setErrorInfo("必须扫描唯一码（序列号）");
							setFocusAndSetText(skuEdit, "");
						} else if (!_setting.WmsCheckoutByPack) {
							setErrorInfo("订单不需要该商品[" + tempSkuid + "]或者已经完成验货");
							setFocusAndSetText(skuEdit, "");
						} else {
							checkOutByPackSingle();
						}
						return;
					}

					// The supplier prefix goes to the first line matched after the split and is
					// then cleared, so each scan adds at most one entry to perCodes.
					if (mSupplierCode.length() > 0) {
						if (item.perCodes == null)
							item.perCodes = new ArrayList<String>();
						item.perCodes.add(mSupplierCode);
						mSupplierCode = "";
						isSplite = false;
					}

					if (_WMSSetting.SkuSnActivated) {

						// verifySkuSn returns false when the code is already on a line. That is
						// allowed when the current lookup says the scan is not a unique code,
						// because a plain sku code may be scanned many times.
						if (!verifySkuSn(tempSkuid)) {
							if (mSkuInfo != null && !mSkuInfo.isSkuSn()) {

							} else {
								setErrorInfo("该唯一码已扫描");
								setFocusAndSetText(skuEdit, "");
								return;
							}
						}

						// Text that is not the line's own id, code or alternate id is treated as a
						// unique code and stored on the line. A plain code for a serial item with
						// serial input on instead opens the serial field and keeps the line in
						// mItem until a serial arrives.
						boolean isSkuMatch = tempSkuid.equalsIgnoreCase(item.sku_id) || tempSkuid.equalsIgnoreCase(item.sku_code)
								|| (item.other_skuids != null && item.other_skuids.contains(tempSkuid.toUpperCase()));

						if (!isSkuMatch && (mSkuInfo == null || mSkuInfo.isSkuSn())) {
							// 扫描的是唯一码，记录下来
							if (item.sku_sn == null)
								item.sku_sn = new ArrayList<String>();
							item.sku_sn.add(tempSkuid);
						} else if (JustSP.get().getBoolean("CHECKOUT_SN", false)
								&& WmsConfig.getInstance().getConfig().GetSeriesNumberSku
								&& mSkuInfo != null && mSkuInfo.IsSerialNumber) {
							mLayoutSn.setVisibility(View.VISIBLE);
							setFocusAndSetText(mEtSn, "");
							mItem = item;
							return;
						}

						// A box code that holds a single sku counts that sku's quantity in the
						// box. A box of 10 therefore counts 10 in one scan.
						int scanQty = 1;
						if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null) {
							scanQty = DecimalUtil.getIntValue(mSkuInfo.getSinglePackItem().qty);
						}

						// With CheckQty and a lookup that is not a unique code, a box holding more
						// than is left is refused and anything else goes on to the quantity logic.
						// Unique codes, and every code when CheckQty is off, are counted at once.
						if (_WMSSetting.CheckQty && (mSkuInfo != null && !mSkuInfo.isSkuSn())) {
							if (mSkuInfo != null && mSkuInfo.isFromPackSn() && mSkuInfo.getSinglePackItem() != null
									&& DecimalUtil.greaterThan(mSkuInfo.getSinglePackItem().qty, item.left_qty)) {
								setErrorInfo("该商品验货数量大于订单的商品数");
								setFocusAndSetText(skuEdit, "");
								return;
							}
						} else {
							checkout(item, scanQty);
							return;
						}

						// The last unit is counted directly. Otherwise per-unit mode and
						// single-sku box codes count immediately, and plain codes open the
						// quantity field. With key_check_fill_num that field is prefilled with the
						// remaining amount and selected, so that typing replaces it.
						if (item.left_qty == 1) {
							checkout(item, scanQty);
							return;
						} else {
							if (leftQtyText != null)
								leftQtyText.setText(String.valueOf(item.left_qty));
							if (isByEach) {
								checkout(item, scanQty);
							} else {
								if(mSkuInfo!=null&&mSkuInfo.isFromPackSn()&&mSkuInfo.getSinglePackItem()!=null){
									checkout(item, scanQty);
									return;
								}
								if (JustSP.get().getBoolean("key_check_fill_num", false)) {
									setFocusAndSetTextNoDelay(qtyEdit, String.valueOf(item.left_qty));
									qtyEdit.setSelection(0, qtyEdit.getText().toString().length());
								} else {
									qtyLayout.setVisibility(View.VISIBLE);
									setFocusAndSetText(qtyEdit, "");
								}
							}
							if (skuTs > 0) {
								UMengEvent.checkout2SkuCost(System.currentTimeMillis() - skuTs);
								skuTs = 0;
							}
						}

					} else {

						// Without unique codes the same quantity rules apply, minus the box-code
						// cases, and each scan counts 1.
						if (_WMSSetting.CheckQty){

							if (item.left_qty == 1) {

								checkout(item, 1);

							} else {

								if (leftQtyText != null) leftQtyText.setText(String.valueOf(item.left_qty));
								if (isByEach) {

									checkout(item, 1);

								} else {

									if (JustSP.get().getBoolean("key_check_fill_num", false)) {

										setFocusAndSetTextNoDelay(qtyEdit, String.valueOf(item.left_qty));

										qtyEdit.setSelection(0, qtyEdit.getText().toString().length());

									} else {

										setFocusAndSetText(qtyEdit, "");
									}
								}

								if (skuTs > 0) {
									UMengEvent.checkout2SkuCost(System.currentTimeMillis() - skuTs);
									skuTs = 0;
								}
							}

						} else {

							checkout(item, 1);
						}

					}
				});
			}

		} else {

			showToast("请扫描商品");
		}
	}

    /**
     * Tests for the reserved command codes ignoring case, while the handlers above compare them
     * with case-sensitive equals.
     */
    private boolean isSpecialCheckCode(String code){

	    if (code.equalsIgnoreCase("__PRINT__") || code.equalsIgnoreCase("__LOAD__") || code.equalsIgnoreCase("__GIVEUP__")
                || code.equalsIgnoreCase("__HANG__") || code.equalsIgnoreCase("__CHECK_OUT__") || code.equalsIgnoreCase("__X_CONFIRM__")||code.equalsIgnoreCase("__CHECK_COMPLETE__"))
                return true;

	    return false;
    }

	/**
	 * Resolves the sku with findItem (justSkuId false, so a sku_code match is accepted) and counts
	 * qty on the result. When no line matches, no-order mode builds a line from the server;
	 * otherwise an error is shown.
	 */
	private void checkout(final String skuid,final int qty){
        findItem(false, skuid, item -> {
            if (item == null) {
                if(noOrderCheck()){
                    findAndBuildNoOrderItem(skuid,qty);
                    return;
                }
                setErrorInfo("订单不需要该商品[" + skuid + "]或者已经完成验货");
                setFocusAndSetText(skuEdit, "");
                return;
            }
            checkout(item, qty);
        });
	}

	/**
	 * Last quantity check before renderItem. The quantity is first multiplied by SubPackQty. For a
	 * combined product, every component line (combine_sku_id equal to this sku) must still hold
	 * the component quantity times qty: 3 sets of a kit with 2 of part P need P.left_qty of at
	 * least 6. A plain line refuses quantities above 1 that exceed left_qty; a quantity of 1 is
	 * not compared here. A refusal resets SubPackQty and sends focus to the field to retype in.
	 */
	private void checkout(CheckoutOrderItemModel item,int qty){

		if(SubPackQty > 0){
			qty = qty*SubPackQty;
		}

		if(item.srcInfoModels!=null&&item.srcInfoModels.size()>0){
			for(CheckoutOrderItemModel itemModel :  mCheckOutOrder.Items){
				if(item.sku_id.equalsIgnoreCase(itemModel.combine_sku_id)){
					for(SrcInfoModel srcInfo:item.srcInfoModels){
						if(srcInfo.src_sku_id .equals(itemModel.sku_id)) {
							if(srcInfo.qty*qty> itemModel.left_qty){
								setErrorInfo("子商品【"+itemModel.name+"】验货数量大于订单的商品数");
                                if (_SkuSnActivated&&mSkuInfo!=null&&mSkuInfo.isSkuSn()) {
                                    setFocusAndSetText(skuEdit,  "");
                                }else if (_WMSSetting.CheckQty) {
                                    setFocusAndSetText(isByEach ? skuEdit : qtyEdit, "");
                                } else {
                                    setFocusAndSetText(skuEdit, "");
                                }
								SubPackQty = 0;
								return;
							}
						}
					}
				}
			}
		}

		if (qty > 1&&qty>item.left_qty) {
            setErrorInfo("该商品验货数量大于订单的商品数");
            if (_SkuSnActivated&&mSkuInfo!=null&&(mSkuInfo.isSkuSn()||mSkuInfo.isFromPackSn())) {
                setFocusAndSetText(skuEdit,  "");
            }else if (_WMSSetting.CheckQty) {
                setFocusAndSetText(isByEach ? skuEdit : qtyEdit, "");
            } else {
                setFocusAndSetText(skuEdit, "");
            }
            SubPackQty = 0;
            return;
        }

		renderItem(item, qty);
	}

    /**
     * 扫描商品无订单查找商品信息
     */
    private void findAndBuildNoOrderItem(String skuid, final int defaultQty){

        // Asks LoadNoOrderSkuInfo for a line that the order does not list, passing the sku and the
        // negated io_id (io_id 15 is sent as -15). The new line is counted with defaultQty through
        // renderItem, and its finish test follows. mCheckOutOrder must already be loaded, because
        // its io_id and Items are read.
        List<Object> parameters = new ArrayList<>();
        parameters.add(skuid);
        parameters.add(0L - mCheckOutOrder.io_id);

        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadNoOrderSkuInfo", parameters,
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                AjaxInfo info = (AjaxInfo) msg.obj;
                                if (info.IsSuccess) {
                                    JSONObject json = (JSONObject) info.Obj;

                                    CheckoutOrderItemModel item = new CheckoutOrderItemModel();
                                    item.qty = StringUtil.getIntValue(json, "qty");
                                    item.checked_qty = StringUtil.getIntValue(json, "checked_qty");
                                    item.left_qty = StringUtil.getIntValue(json, "left_qty");
                                    item.is_gift = StringUtil.getBooleanValue(json, "is_gift");
                                    item.sku_id = StringUtil.getString(json, "sku_id", skuid);

                                    // The built item is appended to the order, so later totals and
                                    // lookups include it. It carries the sku id, the quantities and
                                    // the gift flag.
                                    mCheckOutOrder.Items.add(item);

                                    renderItem(item, defaultQty);
                                } else {
                                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                                }
                                setFocus(skuEdit);
                            } catch (Exception ex) {
                                setErrorInfo(ex.getMessage());
                            }
                            return true;
                        }
                    }));
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Normal counting: isPartner is false, so the remaining quantity is shown and the finish test
     * runs after each line.
     */
    protected void renderItem(CheckoutOrderItemModel item, int qty){
        renderItem(item,qty,false);
    }

	/**
	 * Applies qty to a line and to everything that depends on it. For a combined product, each
	 * component line moves by the component quantity times qty: a kit holding 2 of P, counted 3
	 * times, adds 6 to P. Sub-pack scans update OnceSkus, box-code scans record the code in
	 * mSnList and sku_sn, and text left in mEtSn is stored as a serial or as a box code entry.
	 */
	protected void renderItem(CheckoutOrderItemModel model,
							  int qty, boolean isPartner) {
		if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {

			for (CheckoutOrderItemModel  item : mCheckOutOrder.Items) {
				if (model.sku_id.equalsIgnoreCase(item.combine_sku_id)) {
					for (SrcInfoModel srcInfo : model.srcInfoModels) {
						if (srcInfo.src_sku_id.equals(item.sku_id)) {
							item.checked_qty += srcInfo.qty * qty;
							item.left_qty -= srcInfo.qty * qty;
						}
					}
				}
			}
		}
		model.checked_qty += qty;
		model.left_qty = model.left_qty - qty;
		// Example: the first scan of pack P for sku A with qty 6 stores {P:6}. A second scan adds
		// an entry of 12, and OnceSkus becomes {P:12}.
		if (!StringUtil.isEmpty(OnceSkuIdBySub) && qty>0){
			List<OnceSkusModel> list =new ArrayList<>();
			if (mOnceSkusList.size() > 0){
				boolean isSame = false;
				// Searches from the newest entry for the same barcode, whatever its sku, and
				// appends a new entry holding that running total plus qty.
				for (int i = mOnceSkusList.size() - 1; i >= 0; i--) {
					if (mOnceSkusList.get(i).onceSkuId.equalsIgnoreCase(OnceSkuIdBySub)){
						OnceSkusModel onceSkusModel = new OnceSkusModel();
						onceSkusModel.onceSkuId = OnceSkuIdBySub;
						onceSkusModel.qty = mOnceSkusList.get(i).qty+qty;
						onceSkusModel.skuId = model.sku_id;
						mOnceSkusList.add(onceSkusModel);
						isSame = true;
						break;
					}
				}
				if (!isSame){
					OnceSkusModel onceSkusModel = new OnceSkusModel();
					onceSkusModel.onceSkuId = OnceSkuIdBySub;
					onceSkusModel.qty = qty;
					onceSkusModel.skuId = model.sku_id;
					mOnceSkusList.add(onceSkusModel);
				}
				// All entries for this sku are collected in order. Later entries overwrite earlier
				// keys in the JSONObject, so each barcode ends with its latest running total.
				for (int i = 0; i < mOnceSkusList.size(); i++) {
					if (mOnceSkusList.get(i).skuId.equalsIgnoreCase(model.sku_id)){
						list.add(mOnceSkusList.get(i));
					}
				}
				JSONObject j = new JSONObject();
				for (int i = 0; i < list.size(); i++) {
					j.put(list.get(i).onceSkuId,list.get(i).qty);
				}
				model.OnceSkus=j;

			}else {
				OnceSkusModel onceSkusModel = new OnceSkusModel();
				onceSkusModel.onceSkuId = OnceSkuIdBySub;
				onceSkusModel.qty = qty;
				onceSkusModel.skuId = model.sku_id;
				mOnceSkusList.add(onceSkusModel);
				list.add(onceSkusModel);
				JSONObject j = new JSONObject();
				for (int i = 0; i < list.size(); i++) {
					j.put(list.get(i).onceSkuId,list.get(i).qty);
				}
				model.OnceSkus=j;
			}
		}
		if (mSkuInfo != null && mSkuInfo.isFromPackSn()) {
			if (mSnList == null) {
				mSnList = new ArrayList<String>();
			}
			if (StringUtil.isNotEmpty(mSkuInfo.srcScanTxt)) {
				mSnList.add(mSkuInfo.srcScanTxt);
				if (model.sku_sn == null) {
					model.sku_sn = new ArrayList<>();
				}
				model.sku_sn.add(mSkuInfo.srcScanTxt);
			}
		}


		// The serial field is read here and cleared later by preCheckout, so counting has to
		// happen before that reset or the serial would be lost.
		if(JustSP.get().getBoolean("CHECKOUT_SN",false) && !StringUtil.isEmpty(mEtSn.getText().toString().trim())){
			if (!isInputPackSn){
				if (model.sku_sn == null) {
					model.sku_sn = new ArrayList<>();
				}
				model.sku_sn.add(mEtSn.getText().toString().trim());
			}else{
				if (model.packSnList == null) {
					model.packSnList = new ArrayList<>();
				}
				PackSnModel packSnModel = new PackSnModel();
				packSnModel.sku_id = model.sku_id;
				packSnModel.qty = qty;
				packSnModel.pack_sn = mEtSn.getText().toString().trim();
				model.packSnList.add(packSnModel);
			}
		}

		// The total-use label always reflects the line counted last, and it is hidden for lines
		// without IsOrderUseQty.
		mTvTotalQty.setText(model.IsOrderUseQty ? "总用量：" + DecimalUtil.getShowBigDecimal(model.TotalUseQty) : "");
		mTvTotalQty.setVisibility(model.IsOrderUseQty ? View.VISIBLE : View.GONE);
		sortSkuItems(model);

		// Batch callers pass isPartner true and run preCheckout once for all lines they count.
		if (!isPartner) {
			leftQtyText.setText(String.valueOf(model.left_qty));
			updateProductUi();
			preCheckout(false);
		}
	}

	/**
	 * Moves a line that has just reached 0 left to the end of Items, so the product list shows
	 * unfinished lines first. Lines with units left keep their place.
	 */
	private void sortSkuItems(CheckoutOrderItemModel model) {
		if (mCheckOutOrder != null && mCheckOutOrder.Items != null) {
			if (model.left_qty == 0) {
				mCheckOutOrder.Items.remove(model);
				mCheckOutOrder.Items.add(model);
			}
		}
	}

	/**
	 * Runs after each count. A finished order goes straight to checkOut(false). Otherwise it plays
	 * the continue sound (unless isPartner), refreshes the totals and chooses focus. With serial
	 * input and the bin lock on, and mItem still short, focus stays in the serial field for the
	 * next serial of the same line. Otherwise the serial row closes and per-scan state (isScanSn,
	 * SubPackQty) is reset.
	 */
	private void preCheckout(boolean isPartner) {
		if (checkFinish()) {
			checkOut(false);
		} else {
			// 合并商品提交会进来，这里屏蔽音效
			if (!isPartner) {
				playEnd();
				showToast("请继续扫描下一件!");
			}
			showQtyInfo();
			showGift();
			//如果开启了序列号 并且当前商品还有数量，且需要扫描商品才锁库位
			if(JustSP.get().getBoolean("CHECKOUT_SN",false) && mItem.left_qty > 0 && isLockBin){
				if(qtyEdit != null){
					qtyEdit.setText("");
				}
				setFocusAndSetTextNoDelay(mEtSn,"");
			} else {
				mLayoutSn.setVisibility(View.GONE);
				mEtSn.getText().clear();
				setFocusAndSetText(skuEdit, "");
				isScanSn = false;
				SubPackQty = 0;
			}
		}
	}

	/**
	 * Submits the order. Box mode with scanned boxes uses CheckoutByPack. With isCodeQ set,
	 * OtherOutCheckOut receives only the unique-code data from buildItemInfo. Otherwise Checkout
	 * gets io_id, the full line data from buildSkusnData and isConfirm, which is true for forced
	 * completion. Success prints unless printing is off for the mode, adds to mNumber and resets
	 * the screen 100 ms later.
	 */
	private void checkOut(final boolean isConfirm) {
		if (mCheckOutOrder == null) {
			showToast("请先扫描验货信息");
			return;
		}

		setFocus(skuEdit, false);

		if (WmsConfig.getInstance().getConfig().IsMultiplePack && !mPackList.isEmpty()) {
			checkOutByPack();
			return;
		}

		String url = "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true";

		List<Object> postParams = new ArrayList<Object>();
		String methodName = "Checkout";
		if (isCodeQ) {
			JSONObject obj = new JSONObject();
			obj.put("ioid", mCheckOutOrder.io_id);
			obj.put("ItemInfo", buildItemInfo().toJSONString());
			postParams.add(obj.toJSONString());
			methodName = "OtherOutCheckOut";
		} else {
			postParams.add(mCheckOutOrder.io_id);
			postParams.add(buildSkusnData().toJSONString());
			postParams.add(isConfirm);
		}

		try {
			postString(url, methodName, postParams, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					try {
						SubPackQty = 0;
						AjaxInfo info = (AjaxInfo) message.obj;
						if (info.IsSuccess) {
							//订单祝贺音效
							playEnd();
							// Express printing is skipped when scan-lid mode is on and the order
							// does not print express, or when EMS scanning is on.
							if((isCheckout2ScanLid && !mCheckOutOrder.PrintExpress) || isScanEmsStr.equals("true")){
                            } else{
							    long ordId = mCheckOutOrder.io_id;
								List<String> idList = new ArrayList<>();
								idList.add(String.valueOf(ordId));
								printExpress(idList);
                            }
							showQtyInfo();
							showGift();
							mNumber++;
							showFinish();
							asyncInitCheckout();
						} else {
							DialogJst.showError(ErpCheckout2Activity.this, info!=null && !TextUtils.isEmpty(info.ErrorMsg) ? info.ErrorMsg : "数据异常，请稍候再试");
							// After a refused submit, the order is loaded again by the express
							// number in lidEdit, so the screen shows the server's counts.
							lidKeyPress();
						}
					} catch (Exception e) {
						setErrorInfo(e.getMessage());
					}
					return true;
				}
			}));
		} catch (Exception e) {
			setErrorInfo(e.getMessage());
		}
	}

	/**
	 * Treats the text in skuEdit as one box id and submits the order by box with no packing
	 * material and no forced confirmation. Success runs the same finish steps as checkOut.
	 */
	private void checkOutByPackSingle() {
		List<Object> postParams = new ArrayList<>();
		JSONObject object = new JSONObject();
		object.put("IOId", mCheckOutOrder.io_id);
		object.put("PackId", skuEdit.getText().toString());
		object.put("PackageMaterials", "");
		object.put("XConfirm", false);
		postParams.add(object.toJSONString());

		JustRequestUtil.post(this, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
				"CheckoutByPack", postParams, new RequestCallBack() {
					@Override
					public void onSuccess(Object data, String msg) {
						playEnd();

						// As in the Checkout branch, this skips printing when scan-lid mode is on
						// and the order does not print express.
						if((isCheckout2ScanLid && !mCheckOutOrder.PrintExpress) || isScanEmsStr.equals("true")) {

                        } else{
							long ordId = mCheckOutOrder.io_id;
							List<String> idList = new ArrayList<>();
							idList.add(String.valueOf(ordId));
							printExpress(idList);
						}
						showQtyInfo();
						showGift();
						mNumber++;
						showFinish();
						asyncInitCheckout();
					}

					@Override
					public void onFailure(int code, String msg) {

						setErrorInfo(msg);
						setFocusAndSetText(skuEdit, "");
					}
				});
	}

	/**
	 * Submits by box with every id in mPackList and the per-line counts from checkOutByPackBean.
	 * Success runs the same finish steps as checkOut, and failure keeps the order loaded for
	 * another try.
	 */
	private void checkOutByPack() {
		List<Object> params = new ArrayList<>();
		params.add(JSONObject.toJSONString(checkOutByPackBean()));

		JustRequestUtil.post(this, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
				"CheckoutByPack", params, new RequestCallBack() {

					@Override
					public void onSuccess(Object data, String msg) {
						SubPackQty = 0;
						playEnd();

						if((isCheckout2ScanLid && !mCheckOutOrder.PrintExpress) || isScanEmsStr.equals("true")){

                        } else{
							long ordId = mCheckOutOrder.io_id;
							List<String> idList = new ArrayList<>();
							idList.add(String.valueOf(ordId));
							printExpress(idList);
                        }
						showQtyInfo();
						showGift();
						mNumber++;
						showFinish();
						asyncInitCheckout();
					}

					@Override
					public void onFailure(int code, String msg) {
						DialogJst.showError(ErpCheckout2Activity.this,
								TextUtils.isEmpty(msg) ? "数据异常，请稍候再试" : msg);
						setFocusAndSetText(skuEdit, "");
					}
				});
	}

	/**
	 * 检查是否完成
	 */
	private boolean checkFinish() {
		// True when every non-combined line has left_qty of 0 or less. Gift lines are exempt only
		// when GifeCheckout is on and isMustCheckGift is off; with those two settings, a gift line
		// with 1 left still allows completion. Returns false when no order or no item list is
		// loaded.
		if(mCheckOutOrder == null || mCheckOutOrder.Items == null) return false;

		for(CheckoutOrderItemModel item : mCheckOutOrder.Items){
			if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
				continue;
			}
			if(!_WMSSetting.GifeCheckout || isMustCheckGift || !item.is_gift){//不开启显示赠品就正常判断
				if(item.left_qty > 0) return false;
			}

		}
		return true;
	}

	/**
	 * 显示单据完成信息
	 */
	protected void showFinish() {
		// Writes the finished marker into both input fields, which skuIdKeyPress then ignores,
		// clears the box and sub-pack history and chooses the next focus: package field, express
		// field in EMS mode, or sku field. isCodeQ is cleared here, so the next order starts with
		// the normal submit method.
		skuEdit.setText("--验货完成--");
		lidEdit.setText("--验货完成--");
		leftQtyText.setText("");
		multipleText.setText("");

		numberText.setText(mNumber+"");
		setFocus(qtyEdit, false);
		setFocus(skuEdit, false);
		mLayoutPartner.setVisibility(View.GONE);
		mTvPartnerName.setText("");
		mOnceSkusList.clear();
		mPackList.clear();
		//指定输入光标
		if(!isScanEms && mSp.getString("INPUT_PACKAGE_SKUID").equals("true")){
			setFocusAndSetTextNoDelay(et_package_sku, "");
		} else if(isScanEms){
			setFocusAndSetTextNoDelay(lidEdit, "");
		} else{
			setFocusAndSetTextNoDelay(skuEdit, "");
		}
		statusText.setText("");
		if (mSp.getString("INPUT_PACKAGE_SKUID").equals("true")){
			et_package_sku.setText("");
		}
		WaveSound.getInstance().playCheckoutFinish(mBaseContext);

		isCodeQ = false;
	}

	/**
	 * 异步加载执行初始化订单
	 */
	private void asyncInitCheckout(){
		// The reset runs 100 ms later on a new Handler. Until then the finished texts and the
		// finish sound stay in effect.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				hideInputSoft(qtyEdit);
				hideInputSoft(skuEdit);
				initCheckout();
			}
		};
		handler.postDelayed(runnable,100);
	}

	/**
	 * 构造已扫描数据
	 */
	protected JSONArray buildCheckedData() {
		// Line data for HangCheckout: sku, quantities, name, properties, serials joined by commas
		// with the trailing comma removed, box codes and price. Combined lines are left out.
		// Example: serials [S1,S2] give "S1,S2".
		JSONArray array = new JSONArray();
		for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
			if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
				continue;
			}
			JSONObject object = new JSONObject();
			object.put("sku_id", item.sku_id);
			object.put("qty", item.qty);
			object.put("checked_qty", item.checked_qty);
			object.put("name", item.name);
			object.put("properties_value", item.properties_value);
			StringBuilder sb = new StringBuilder();
			if(item.sku_sn != null && item.sku_sn.size() > 0){
				for(String sn : item.sku_sn){
					sb.append(sn + ",");
				}
				 sb.deleteCharAt(sb.length()-1);
			}
			if(item.packSnList != null && item.packSnList.size() > 0){
				object.put("packSnList",item.packSnList);
			}
			object.put("sku_sn",sb);
			object.put("price",item.price);
			array.add(object);
		}
		return array;
	}

	//强制发货
	private void finishCheckOut(){
		// Marks every non-combined line as fully checked and submits without forced confirmation.
		// With no order loaded, checkOut shows its own prompt.
		if (mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
			for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
				if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
					continue;
				}
				item.checked_qty = item.qty;
				item.left_qty = 0;
			}
		}
		checkOut(false);
	}

	/**
	 * 构造已扫描序列号数据
	 */
	protected JSONArray buildSkusnData() {
		// Per-line payload for Checkout: serials joined by commas or empty, box codes, quantities,
		// price as text, OnceSkus, a packing-material item_type for lines that have one, and
		// PreCodes counted per supplier prefix. Combined lines are skipped because their
		// components are separate lines.
		JSONArray array = new JSONArray();

		if (mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
			for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
				if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
					continue;
				}
				JSONObject object = new JSONObject();
				object.put("sku_id", item.sku_id);
				if(item.sku_sn != null && item.sku_sn.size() > 0){
					object.put("sku_sn", StringUtil.listToString(item.sku_sn, ","));
				}else{
					object.put("sku_sn", "");
				}
				if(item.packSnList != null && item.packSnList.size() > 0){
					object.put("packSnList", item.packSnList);
				}
				object.put("checked_qty", item.checked_qty);
				object.put("qty", item.qty);
				object.put("price",item.price+"");

				object.put("OnceSkus", item.OnceSkus);
				if (!StringUtil.isEmpty(item.item_type)){
					object.put("item_type", "包材");
				}

				//按批次效期编码统计数量
				if(item.perCodes != null && item.perCodes.size() > 0) {
					// Each prefix is counted by occurrence: perCodes ["A","A","B"] becomes
					// {"A":2,"B":1} under PreCodes.
					Map<String, Integer> perCodeMap = new HashMap<>();
					for (String code : item.perCodes) {
						if (perCodeMap.containsKey(code)) {
							int qty = perCodeMap.get(code) + 1;
							perCodeMap.put(code, qty);
							continue;
						}
						perCodeMap.put(code, 1);
					}
					String json = JSON.toJSONString(perCodeMap);
					JSONObject prejson = JSONObject.parseObject(json);
					object.put("PreCodes", prejson);
				}
				array.add(object);
			}
		}
		return array;
	}

	/**
	 * 构造条码数据
	 */
	protected JSONArray buildItemInfo() {
		// Keeps only lines that carry serials or box codes, and drops entries that would be empty.
		// This is the ItemInfo that OtherOutCheckOut receives.
		JSONArray array = new JSONArray();

		if (mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
			for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
				if(item.srcInfoModels != null && item.srcInfoModels.size() > 0){
					continue;
				}
				JSONObject object = new JSONObject();

				if(item.sku_sn != null && item.sku_sn.size() > 0){
					object.put("sku_id", item.sku_id);
					object.put("sku_sn", StringUtil.listToString(item.sku_sn, ","));
				}
				if(item.packSnList != null && item.packSnList.size() > 0){
					object.put("packSnList",item.packSnList);
				}
				if (!object.isEmpty()){
					array.add(object);
				}
			}
		}

		return array;
	}

    /**
     * Builds the CheckoutByPack request. PackIds is assigned the mPackList object itself, and each
     * non-combined line contributes its quantities, serials, price and packing-material marker.
     */
    protected CheckOutByPackBean checkOutByPackBean(){
        CheckOutByPackBean checkOutByPackBean=new CheckOutByPackBean();
        checkOutByPackBean.IOId=mCheckOutOrder.io_id;
        checkOutByPackBean.PackIds=mPackList;
        checkOutByPackBean.PackageMaterials="";
        checkOutByPackBean.XConfirm=false;
        checkOutByPackBean.LcIds="";
        List<CheckOutByPackBean.ItemBean> list=new ArrayList<>();
        if(mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                if (item.srcInfoModels != null && item.srcInfoModels.size() > 0) {
                    continue;
                }
                CheckOutByPackBean.ItemBean itemBean = new CheckOutByPackBean.ItemBean();
                itemBean.sku_id = item.sku_id;
                itemBean.i_id = "";
                itemBean.qty = item.qty;
                itemBean.checked_qty = item.checked_qty;
                itemBean.r_qty = 0;
                itemBean.sku_sn = (item.sku_sn != null && item.sku_sn.size() > 0) ? StringUtil.listToString(item.sku_sn, ",") : "";
                itemBean.price = item.price;
                itemBean.item_type = StringUtil.isEmpty(item.item_type) ? "" : "包材";
                list.add(itemBean);
            }
        }
        checkOutByPackBean.Items=list;
        return checkOutByPackBean;
    }

    /**
     * Returns false when any non-combined line already holds the exact code in sku_sn, which is a
     * case-sensitive list lookup; true means the code is new for this order.
     */
    protected boolean verifySkuSn(String skuSn) {
        if (mCheckOutOrder != null && !mCheckOutOrder.Items.isEmpty()) {
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                if ((item.srcInfoModels != null && item.srcInfoModels.size() > 0) || item.sku_sn == null)
                    continue;
                if (item.sku_sn.contains(skuSn)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Loads the order that holds a unique code and draws it, then looks up any package code
     * waiting in et_package_sku. Finally it puts the code back into skuEdit and runs
     * skuIdKeyPress, so the same scan is counted against the new order.
     */
    protected void loadOrderBySkusn(final String sku) {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(sku);

        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderBySkusn", parameters, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            // A successful reply without an order object leaves the screen
                            // unchanged and shows an error.
                            if (info.Obj == null) {
                                setErrorInfo("805接口返回参数错误,请重新扫描或检查网络");
                                return;
                            }

                            parseCheckoutOrder((JSONObject) info.Obj);
                            lidEdit.setText(mCheckOutOrder.l_id);
                            renderOrder();
                            setPartnerName();
                            if(!StringUtil.isEmpty(et_package_sku.getText().toString())){
                                getSkuInfo(et_package_sku.getText().toString());
                            }
                            isScanSn=true;
                            skuEdit.setText(sku);
                            skuIdKeyPress();
                        } else {
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception err) {
                        setErrorInfo(err.getMessage());
                    }
                }
            });
        } catch (Exception err) {
            setErrorInfo(err.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Same flow as loadOrderBySkusn for an order code, without the package lookup and without
     * setting isScanSn.
     */
    protected void loadOrderByOrderCode(final String code) {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(code);

        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadOrderByOrderCode", parameters, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        AjaxInfo info = (AjaxInfo) msg.obj;
                        if (info.IsSuccess) {
                            if (info.Obj == null) {
                                setErrorInfo("844接口返回参数错误,请重新扫描或检测网络");
                                return;
                            }

                            parseCheckoutOrder((JSONObject) info.Obj);
                            lidEdit.setText(mCheckOutOrder.l_id);
                            renderOrder();
                            setPartnerName();
                            skuEdit.setText(code);
                            skuIdKeyPress();
                        } else {
                            DialogJst.showError(mBaseActivity, info.ErrorMsg, 3);
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception err) {
                        setErrorInfo(err.getMessage());
                    }
                }
            });
        } catch (Exception err) {
            setErrorInfo(err.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Receives the result of findItem; null means that no line matched.
     */
    public interface InnerCallback {
        void callback(CheckoutOrderItemModel item);
    }

    /**
     * Translates the scan and finds its line, reporting through callback synchronously. An order
     * code is looked up in OrderCodes and recorded there; a unique code is kept in mSkuSn and
     * converted to its sku by calcScanSkuId. Unique codes are first matched against lines with
     * units left. Then lines are scanned in order: a combined product matching by id or code is
     * returned even with nothing left, and other lines with 0 left are skipped unless _IsPos. The
     * first line matching by id, alternate id or num_sku_id wins; when justSkuId is false, a
     * sku_code match counts too.
     */
    protected void findItem(boolean justSkuId, String skuid, final InnerCallback callback) {
        mSkuSn = null;
        mSkuOrderCode = null;
        if (_OrderCode) {
            if (scanedOrderCode(skuid)) {
                setErrorInfo("该订单码已扫描");
                if (callback != null) {
                    callback.callback(null);
                    return;
                }
            }

            mSkuOrderCode = skuid;
            skuid = calcOrderCode(skuid);
            if (StringUtil.isEmpty(skuid)) {
                setErrorInfo("错误的该订单码");
                if (callback != null) {
                    callback.callback(null);
                    return;
                }
            }
        } else if (isSKUSN(skuid, null)) {
            mSkuSn = skuid;
            skuid = calcScanSkuId(skuid);
        }

        // The code is stored with a null value, so scanedOrderCode reports it as used on the next
        // scan.
        if (mCheckOutOrder != null) {
            if (!StringUtil.isEmpty(mSkuOrderCode))
                mCheckOutOrder.OrderCodes.put(mSkuOrderCode, null);

            if (mCheckOutOrder.Items == null) {
                if (callback != null) {
                    callback.callback(null);
                    return;
                }
            }

            // 扫描的是序列号时先按序列号匹配
            if (!StringUtil.isEmpty(mSkuSn)) {
                // Which match is allowed depends on the settings. Serial items outside forced mode
                // and non-serial items match by id, code, alternate id or num_sku_id prefix.
                // Serial items under forced mode need a num_sku_id unique code, unless serial
                // input is on as well.
                for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                    if (item.left_qty <= 0 && !_IsPos) {
                        continue;
                    }
                    if (((!_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber && isSkuJudgeWithSkucode(mSkuSn, item))
                            || ((!_WMSSetting.GetSeriesNumberSku || !item.IsSeriesNumber) && isSkuJudgeWithSkucode(mSkuSn, item))
                            || (_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber && isSkuSn(mSkuSn, item.num_sku_id))
                            || (_WMSSetting.IsForceScanSkuSnByCheckOut && _WMSSetting.GetSeriesNumberSku && JustSP.get().getBoolean("CHECKOUT_SN", false) && isSkuJudgeWithSkucode(mSkuSn, item)))
                            && callback != null) {
                        callback.callback(item);
                        return;
                    }
                }
            }

            CheckoutOrderItemModel r = null;
            boolean isScaned = false;
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                // A combined product is matched only by its own id or code, before the
                // left-quantity skip, so a kit can be scanned even though its own count is not
                // tracked.
                if ((!item.IsSeriesNumber || !_WMSSetting.IsForceScanSkuSnByCheckOut)
                        && !StringUtil.isEmpty(skuid) && (skuid.equalsIgnoreCase(item.sku_id) || skuid.equalsIgnoreCase(item.sku_code))
                        && item.srcInfoModels != null && item.srcInfoModels.size() > 0) {
                    if (callback != null) {
                        callback.callback(item);
                        return;
                    }
                }

                if ((item.left_qty <= 0 && !_IsPos)) {
                    continue;
                }

                if ((_WMSSetting.IsForceScanSkuSnByCheckOut == false && item.IsSeriesNumber && isSkuJudgeNormal(skuid, item))
                        || ((!_WMSSetting.GetSeriesNumberSku || item.IsSeriesNumber == false) && isSkuJudgeNormal(skuid, item))
                        || (_WMSSetting.IsForceScanSkuSnByCheckOut && item.IsSeriesNumber && isSkuSn(skuid, item.num_sku_id))
                        || (_WMSSetting.IsForceScanSkuSnByCheckOut && _WMSSetting.GetSeriesNumberSku && JustSP.get().getBoolean("CHECKOUT_SN", false) && isSkuJudgeWithSkucode(skuid, item))
                ) {
                    if (callback != null) {
                        callback.callback(item);
                        return;
                    }

                    continue;
                }

                // 按商品编码匹配时取第一个
                if ((!justSkuId
                        && !(item.left_qty <= 0 && !_IsPos)
                        && skuid.equalsIgnoreCase(item.sku_code))) {
                    // Reaching this point means the normal test failed, so a sku_code-only match
                    // is taken and the loop stops at the first such line.
                    r = item;
                    isScaned = true;
                    break;
                }
            }

            if (isScaned && callback != null) {
                callback.callback(r);
                return;
            }
        }

        if (callback != null)
            callback.callback(null);
    }

    /**
     * Same as isSkuJudgeNormal, plus a match on sku_code. Alternate ids are compared with the
     * uppercased scan, so only uppercase entries in other_skuids can match.
     */
    private boolean isSkuJudgeWithSkucode(String skuid,CheckoutOrderItemModel item){
        boolean flag=skuid.equalsIgnoreCase(item.sku_id) || skuid.equalsIgnoreCase(item.sku_code)
                || (item.other_skuids != null && item.other_skuids.contains(skuid.toUpperCase()))
                || isSkuSn(skuid, item.num_sku_id);
       return flag;
    }

    /**
     * Matches by sku id ignoring case, by alternate id, or as a unique code built from num_sku_id;
     * sku_code is not accepted here.
     */
    private boolean isSkuJudgeNormal(String skuid,CheckoutOrderItemModel item){
        boolean flag=skuid.equalsIgnoreCase(item.sku_id)
                || (item.other_skuids != null && item.other_skuids.contains(skuid.toUpperCase()))
                || isSkuSn(skuid, item.num_sku_id);
        return flag;
    }

    /**
     * A unique code is num_sku_id followed by exactly NumSkuSNLength digits. Example: num_sku_id
     * "AB12" and length 4 accept "AB120007" (8 = 4 + 4, and "0007" is an integer) but refuse
     * "AB12007".
     */
    private boolean isSkuSn(String skuid, String numSkuid) {
        if (!StringUtil.isEmpty(numSkuid)
                && StringUtil.containsIgnoreCase(skuid, numSkuid)
                && skuid.length() == numSkuid.length() +
                _WMSSetting.NumSkuSNLength.intValue()
                && StringUtil.isInteger(skuid.substring(numSkuid.length()))) {
            return true;
        }
        return false;
    }

    /**
     * Synchronous lookup used after findSeedSkuId. The first loop returns the first line that is
     * either a matching combined product or has units left (or POS) and matches by id, code,
     * alternate id or num_sku_id substring. The second loop retries with the raw unique code held
     * in mSkuSn.
     */
    protected CheckoutOrderItemModel findItemSn(String skuid) {
        mSkuSn = null;
        mSkuOrderCode = null;

        if (_OrderCode) {
            if (scanedOrderCode(skuid)) {
                setErrorInfo("该订单码已扫描");
                return null;
            }

            mSkuOrderCode = skuid;
            skuid = calcOrderCode(skuid);
            if (StringUtil.isEmpty(skuid)) {
                setErrorInfo("错误的该订单码");
                return null;
            }
        } else if (isSKUSN(skuid, null)) {
            mSkuSn = skuid;
            skuid = calcScanSkuId(skuid);
        }

        if (mCheckOutOrder != null) {
            if (!StringUtil.isEmpty(mSkuOrderCode))
                mCheckOutOrder.OrderCodes.put(mSkuOrderCode, null);

            if (mCheckOutOrder.Items == null)
                return null;

            // 有来源信息且编码一致的商品直接返回，否则按编码、其他编码或序列号前缀匹配
            for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                if ((item.IsSeriesNumber && _WMSSetting.IsForceScanSkuSnByCheckOut == false)
                        || (!item.sku_id.equalsIgnoreCase(skuid) && !item.sku_code.equalsIgnoreCase(skuid))
                        || item.srcInfoModels == null || item.srcInfoModels.size() <= 0) {
                    if ((item.left_qty <= 0 && !_IsPos)
                            || (!skuid.equalsIgnoreCase(item.sku_id) && !skuid.equalsIgnoreCase(item.sku_code)
                            && (item.other_skuids == null || !item.other_skuids.contains(skuid.toUpperCase()))
                            && (StringUtil.isEmpty(item.num_sku_id) || !skuid.contains(item.num_sku_id)))) {
                        continue;
                    }
                    return item;
                }
                return item;
            }

            if (!StringUtil.isEmpty(mSkuSn)) {
                for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                    if ((item.left_qty <= 0 && !_IsPos)
                            || (!mSkuSn.equalsIgnoreCase(item.sku_id) && !mSkuSn.equalsIgnoreCase(item.sku_code) &&
                            (item.other_skuids == null || !item.other_skuids.contains(skuid.toUpperCase()))
                            && (StringUtil.isEmpty(item.num_sku_id) || !skuid.contains(item.num_sku_id)))) {
                        continue;
                    }
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * After formatting, the code must be longer than _NumSkuSNLength and end in that many digits.
     * When sn is given, the part before those digits must equal sn ignoring case. Example with
     * length 4: "SKU10042" and sn "SKU1" pass; sn "SKU2" fails.
     */
    public boolean isSKUSN(String skuid, String sn) {
        if (StringUtil.isEmpty(skuid))
            return false;

        skuid = skuid.trim();
        if (_SkuSnActivated == false)
            return false;

        skuid = Utility.formatSkuSn(skuid);
        if (skuid.length() <= _NumSkuSNLength)
            return false;

        if (StringUtil.isInteger(skuid.substring(skuid.length() - _NumSkuSNLength)) == false)
            return false;

        if (!StringUtil.isEmpty(sn)) {
            sn = sn.trim();
            if (skuid.length() != sn.length() + _NumSkuSNLength)
                return false;

            return skuid.substring(0, skuid.length() - _NumSkuSNLength).equalsIgnoreCase(sn);
        }

        return true;
    }

    /**
     * Checks only whether the code is a key of OrderCodes, whatever value it holds.
     */
    protected boolean scanedOrderCode(final String code) {
        if (mCheckOutOrder == null)
            return false;

        return mCheckOutOrder.OrderCodes.containsKey(code);
    }

    /**
     * Returns the value stored for the code, or null when no order is loaded or the code is
     * absent. findItem treats a null or empty result as an invalid code.
     */
    protected String calcOrderCode(final String code) {
        if (mCheckOutOrder != null) {
            final JSONObject data = mCheckOutOrder.OrderCodes;

            if (data.containsKey(code))
                return StringUtil.getString(data, code, "");
        }

        return null;
    }

    /**
     * No-order mode is on when the express field holds the fixed marker text, and unknown skus are
     * then fetched and added as new lines.
     */
    protected boolean noOrderCheck() {
        String l_id = lidEdit.getText().toString();
        l_id=StringUtil.formatInput(l_id);
        return  l_id.equals("-无订单直接验货-");
    }

    /**
     * 打开订单商品列表
     */
    protected void showItems() {
        // Hands the order to the list screen through CheckoutHelper. Result 101 brings back the
        // edited order and any sku picked there.
        if (mCheckOutOrder == null) {
            showToast("请输入快递单号确定订单");
            setFocus(lidEdit);
            return;
        }

        final JSONArray data = new JSONArray();
        int i = 0;
        for (CheckoutOrderItemModel model : mCheckOutOrder.Items) {
            if (model.srcInfoModels != null && model.srcInfoModels.size() > 0) {
                continue;
            }
            final JSONObject item = new JSONObject();
            String batch = "";
            if (!StringUtil.isEmpty(model.batchIdAndProducedDates)) {
                if (model.limitBatchProduced) {
                    batch = String.format("<br/><font color='red'>%s</font>", model.batchIdAndProducedDates);
                } else {
                    batch = String.format("<br/>%s", model.batchIdAndProducedDates);
                }
            }
            item.put("text",
                    (model.is_gift ? "[赠]" : "")
                            + (!StringUtil.isEmpty(model.combine_sku_id) ? ("[组]" + model.combine_sku_id + " ") : "")
                            + model.sku_id
                            + "  (" + model.checked_qty + "/" + model.qty + ")  "
                            + "<br/>" + model.name + ":" + model.properties_value
                            + batch
            );
            item.put("id", i);
            item.put("value", model.sku_id);
            // Fully checked lines get a highlight colour.
            if(model.checked_qty==model.qty){
                item.put("bgColor", "#c6fcbe");
            }
            data.add(item);
            i++;
        }
        if(mCheckOutOrder==null){
            showToast("订单信息为空，请重新扫描获取");
        }else {
            CheckoutHelper.getInstance().setCheckOutOrder(mCheckOutOrder);
            RouterUtil.startActivityForResult(this, "/wms/checkout/checkoutSkuList", 101);
        }
    }

    /**
     * Sends the scan-lid choice to the server and changes the layout only after a successful
     * reply: opening shows the express field and focuses it, closing hides it and focuses the
     * package or sku field.
     */
    protected void setScanLid(final boolean opened) {
        List<Object> parameters = new ArrayList<Object>();
        parameters.add(opened);

        try {
            postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "SetScanLid", parameters,
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ret = (AjaxInfo) msg.obj;
                                if (ret.IsSuccess) {
                                    if (opened) {
                                        lidLayout.setVisibility(View.VISIBLE);
                                        setFocusAndSetText(lidEdit, "", 100L);

                                        mLayoutPartner.setVisibility(View.GONE);
                                        mTvPartnerName.setText("");
                                        statusText.setText("");
                                    } else {
                                        lidLayout.setVisibility(View.GONE);
                                        setFocusAndSetText(mSp.getString("INPUT_PACKAGE_SKUID").equals("true")?et_package_sku:skuEdit, "", 100L);
                                    }
                                }
                            } catch (Exception err) {
                                setErrorInfo(err.getMessage());
                            }
                        }
                    });
        } catch (Exception err) {
            setErrorInfo(err.getMessage());
        }
    }

    /***
     * 挂起当前的验货单
     */
    protected void hangCheckout() {
        // After confirmation, posts the checked data with the order id. On success the current
        // count is saved in mTempNumber and the screen is reset. A second null check inside the
        // dialog handler covers an order that was cleared while the dialog was open.
        if (mCheckOutOrder == null) {
            setErrorInfo("并未开始需要验货的订单");
            return;
        }
        DialogJst.sendConfrimMessage(mBaseActivity, "请确认挂起正在验货的订单", new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mCheckOutOrder == null) {
                    return;
                }
                List<Object> parameters = new ArrayList<Object>();
                parameters.add(mCheckOutOrder.io_id);
                parameters.add(buildCheckedData().toJSONString());
                try {
                    postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "HangCheckout",
                            parameters, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    try {
                                        AjaxInfo ret = (AjaxInfo) msg.obj;
                                        if (ret.IsSuccess) {
                                            mTempNumber = mNumber;
                                            numberText.setText(""
                                                    + mNumber);
                                            initCheckout();
                                        }
                                    } catch (Exception err) {
                                        setErrorInfo(err.getMessage());
                                    }
                                }
                            });
                } catch (Exception err) {
                    setErrorInfo(err.getMessage());
                }
            }
        });
    }

    /**
     * Needs a loaded order to know its io_id. The hung counts are laid back onto its lines,
     * mNumber is restored from mTempNumber and the order is drawn again.
     */
    protected void loadHang() {
        if (mCheckOutOrder == null) {
            setErrorInfo("未扫描快递单或者不存在开始验货的订单,不能加载挂起");
            return;
        }
        List<Object> args = new ArrayList<>();
        args.add(mCheckOutOrder.io_id);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "LoadHang", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        @SuppressWarnings("static-access")
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            // 查看挂起订单详情
                            final JSONArray jaArr = (JSONArray) ajaxInfo.Obj;
                            parseHangItems(jaArr);
                            mNumber = mTempNumber;
                            numberText.setText(mNumber + "");
                            renderOrder();
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                        }
                    } catch (Exception ex) {
                        setErrorInfo(ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
        }
    }

    /**
     * With a real io_id, each non-combined line is reset and then takes up to its qty from the
     * first hung record for its sku, and the record is reduced by that amount. Example: lines A
     * qty 2 and A qty 3 with a record of 4: the first takes 2 (record now 2), the second takes 2
     * and has 1 left. Otherwise the lines are rebuilt from the records and marked fully checked.
     */
    protected void parseHangItems(JSONArray jaArr) {
        List<CheckoutOrderItemModel> modelItems = mCheckOutOrder.Items;
        if (mCheckOutOrder.io_id > 0) {
            for (CheckoutOrderItemModel item : modelItems) {
                if(item.srcInfoModels != null && item.srcInfoModels.size() > 0)
                    continue;

                item.checked_qty = 0;
                item.left_qty = item.qty;
                JSONObject jo = findHangItem(item, jaArr);
                item.sku_sn = null;
                if (jo != null) {
                    int qty = jo.getIntValue("qty");
                    if (qty > item.left_qty) {
                        qty = item.left_qty;
                    }
                    jo.put("qty", jo.getInteger("qty") - qty);
                    item.checked_qty = qty;
                    item.left_qty = item.qty - item.checked_qty;

                    String sns = jo.getString("sku_sns");
                    if (!StringUtil.isEmpty(sns)) {
                        item.sku_sn = new ArrayList<>();
                        item.sku_sn.addAll(Arrays.asList(sns.split(",")));
                    }
                }
            }
        } else {
            List<CheckoutOrderItemModel> modelItems2 = new ArrayList<>();
            for (int i = 0; i < jaArr.size(); i++) {
                JSONObject jibo = jaArr.getJSONObject(i);
                CheckoutOrderItemModel item = new CheckoutOrderItemModel();
                item.is_gift = jibo.getBooleanValue("is_gift");
                item.sku_id = jibo.getString("sku_id");
                item.qty = jibo.getIntValue("qty");
                item.checked_qty = jibo.getIntValue("qty");
                item.name = StringUtil.getString(jibo, "name", "");
                item.properties_value = StringUtil.getString(jibo, "properties_value", "");
                item.left_qty = item.qty - item.checked_qty;
                modelItems2.add(item);
            }
            mCheckOutOrder.Items = modelItems2;
        }
    }

    /**
     * Returns the first record for the sku that still has a positive qty. Because parseHangItems
     * reduces the records it uses, duplicate lines share a record until it runs out.
     */
    protected JSONObject findHangItem(CheckoutOrderItemModel orderItem, JSONArray jaArr) {
        for (int i = 0; i < jaArr.size(); i++) {
            JSONObject jibo = jaArr.getJSONObject(i);
            if (jibo.getInteger("qty") > 0) {
                String skuId = StringUtil.getString(jibo, "sku_id", "");
                if (skuId.equalsIgnoreCase(orderItem.sku_id)) {
                    return jibo;
                }
            }
        }
        return null;
    }

    /**
     * After confirmation, asks the server to discard the counts for this order. On success mNumber
     * goes back to 0 and the screen is reset.
     */
    protected void giveUpCheckout() {
        if (mCheckOutOrder == null) {
            setErrorInfo("并未开始需要验货的订单");
            return;
        }
        DialogJst.sendConfrimMessage(mBaseActivity, "请确认放弃已验并重新验货", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<Object> args = new ArrayList<>();
                long io_id = mCheckOutOrder == null ? 0 : mCheckOutOrder.io_id;
                args.add(io_id);
                try {
                    postString("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "GiveUpCheckout", args, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            try {
                                AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                                if (ajaxInfo.IsSuccess) {
                                    mNumber = 0;
                                    initCheckout();
                                }
                            } catch (Exception ex) {
                                setErrorInfo(ex.getMessage());
                            }
                        }
                    });
                } catch (Exception ex) {
                    setErrorInfo(ex.getMessage());
                }
            }
        });
    }

    /**
     * The gift rule and the bottom bar are read again on every resume, because the settings screen
     * may have changed them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isMustCheckGift = JustSP.get().isTrueFromString(ErpCheckout2Activity.class.getSimpleName() + "checkGiftSlide");

        updateBottomBar();
    }

    /**
     * Records the serial or box code as used, then counts one unit on mItem. In box-code mode with
     * CheckQty, focus moves to the quantity field instead, and the code stays in mEtSn until
     * renderItem stores it.
     */
    private void checkOutSn(String sku_sn) {
        if (mSnList == null) {
            mSnList = new ArrayList<>();
        }
        if (StringUtil.isNotEmpty(sku_sn)) {
            mSnList.add(sku_sn);
        }

        if(isInputPackSn && _WMSSetting.CheckQty){
            setFocusAndSetTextNoDelay(qtyEdit, "");
        } else {
            checkout(mItem, 1);
        }
    }

    //通过箱唯一码获取商品信息
    private void getSkuInfoByPackSn(final String barCode){
        // In all-company mode the lookup carries the owner company id and name; otherwise the code
        // is sent in both code arguments.
        if (AppConfig.getMapVal("owner_co_id").equalsIgnoreCase(WmsConfig.getInstance().getConfig().AllCoId)) {
            CommonRequest.getSkuInfoJson(this, Scan.Checkout, barCode, AppConfig.getMapVal("owner_co_id"), AppConfig.getMapVal("owner_co_name"), true, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                    doSkuLoadByPackSn(ajaxInfo, barCode);
                }
            });
        } else {
            CommonRequest.getSkuInfo(this, Scan.Checkout, barCode, barCode, true, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                    doSkuLoadByPackSn(ajaxInfo, barCode);
                }
            });
        }
    }

    /**
     * A successful lookup must be a box code to be counted. A failed lookup still counts the text
     * as a plain serial through checkOutSn.
     */
    private void doSkuLoadByPackSn(AjaxInfo ajaxInfo, String barCode){
        if (ajaxInfo.IsSuccess) {
            try {
                mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                if(mSkuInfo == null){
                    DialogJst.showError(mBaseActivity, "服务器请求数据异常，请退出重试", 3);
                    setFocusAndSetTextNoDelay(mEtSn, "");
                } else if(mSkuInfo.isFromPackSn()){//通过箱唯一码
                    checkOutSn(barCode);
                } else {
                    DialogJst.showError(mBaseActivity, "请扫描正确的箱唯一码", 3);
                    setFocusAndSetTextNoDelay(mEtSn, "");
                }
            } catch (Exception ex) {
                DialogJst.showError(mBaseActivity, ex, 4);
            }
        } else {
            checkOutSn(barCode);
        }
    }

    /**
     * Looks up a scanned packing material with the same company rule as getSkuInfoByPackSn;
     * doSkuLoad handles the reply.
     */
    private void getSkuInfo(String barCode) {
        if (AppConfig.getMapVal("owner_co_id").equalsIgnoreCase(WmsConfig.getInstance().getConfig().AllCoId)) {
            CommonRequest.getSkuInfoJson(this, Scan.Checkout, barCode, AppConfig.getMapVal("owner_co_id"), AppConfig.getMapVal("owner_co_name"), true, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                    doSkuLoad(ajaxInfo);
                }
            });
        } else {
            CommonRequest.getSkuInfo(this, Scan.Checkout, barCode, barCode, true, new CommonRequest.OnSkuLoadListener() {
                @Override
                public void onSkuLoaded(AjaxInfo ajaxInfo) {
                    doSkuLoad(ajaxInfo);
                }
            });
        }
    }

    /**
     * A found material becomes a line with item_type set, qty and checked equal to the order qty
     * and 0 left. For an order qty of 5 that line reads 5/5 and is skipped by totals and the gift
     * list, while buildSkusnData tags it. Labelled lines are then auto-counted, as in renderOrder.
     */
    private void doSkuLoad(AjaxInfo ajaxInfo) {
        if (ajaxInfo.IsSuccess) {
            try {
                mSkuInfo = (SkuInfo) ajaxInfo.Obj;
                if(mSkuInfo == null){
                    DialogJst.showError(mBaseActivity, "服务器请求数据异常，请退出重试", 3);
                    setFocus(skuEdit, true);
                    return;
                }

                String skuId = mSkuInfo.SkuId;
                et_package_sku.setText(skuId);
                if (mCheckOutOrder != null && mCheckOutOrder.Items != null) {
                    CheckoutOrderItemModel itemModel = new CheckoutOrderItemModel();
                    itemModel.qty = mCheckOutOrder.qty;
                    itemModel.checked_qty = mCheckOutOrder.qty;
                    itemModel.left_qty = 0;
                    itemModel.is_gift = false;
                    itemModel.item_type = "包材";
                    itemModel.sku_id = et_package_sku.getText().toString();
                    mCheckOutOrder.Items.add(itemModel);
                }

                setFocus(et_package_sku, false);

                if (WmsConfig.getInstance().getConfig().IsNeedCheckItemLabels && mCheckOutOrder != null && !mCheckOutOrder.is_checkout && mCheckOutOrder.labelItems != null && !mCheckOutOrder.labelItems.isEmpty()) {
                    for (int i = 0; i < mCheckOutOrder.labelItems.size(); i++) {
                        renderItem(mCheckOutOrder.labelItems.get(i), mCheckOutOrder.labelItems.get(i).qty, true);
                    }

                    leftQtyText.setText(String.valueOf(mCheckOutOrder.labelItems.get(mCheckOutOrder.labelItems.size() - 1).left_qty));
                    updateProductUi();
                    preCheckout(true);
                } else {
                    setFocus(skuEdit, true);
                }
            } catch (Exception ex) {
                DialogJst.showError(mBaseActivity, ex, 4);
            }
        } else {
            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
            setFocusAndSetText(et_package_sku, "");
        }
    }

    /**
     * Asks CheckAndGetSkuSn which sku a serial belongs to. The last line with that sku and units
     * left (or POS) is used, because the loop does not stop at the first match. The serial is
     * stored unless it equals the line's id, code or alternate id, and the quantity rules follow.
     */
    private void getSn(final String barcode) {
        List<Object> args = new ArrayList<>();
        args.add(barcode);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "CheckAndGetSkuSn", args, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        @SuppressWarnings("static-access")
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            String skuid = ajaxInfo.SrcReturnValue;
                            if (!StringUtil.isEmpty(skuid)) {
                                CheckoutOrderItemModel find_item = null;//先看这个sn能否找到商品
                                for (CheckoutOrderItemModel item : mCheckOutOrder.Items) {
                                    if ((item.left_qty > 0 || _IsPos) && skuid.equalsIgnoreCase(item.sku_id)) {
                                        find_item = item;
                                    }
                                }

                                if (find_item != null) {
                                    if (mSupplierCode.length() > 0) {
                                        if (null == find_item.perCodes) {
                                            find_item.perCodes = new ArrayList<>();
                                        }
                                        find_item.perCodes.add(mSupplierCode);
                                        mSupplierCode = "";
                                        isSplite = false;
                                    }
                                    // The duplicate check and serial storage apply only to unique
                                    // codes, not to box codes.
                                    if (_WMSSetting.SkuSnActivated && (mSkuInfo == null || mSkuInfo.isSkuSn())) {//扫描的标识不是箱唯一码才走去重逻辑
                                        if (!verifySkuSn(barcode)) {
                                            setErrorInfo("该唯一码已扫描");
                                            setFocusAndSetText(skuEdit, "");
                                            return;
                                        }

                                        if (!(barcode.equalsIgnoreCase(find_item.sku_id) || barcode.equalsIgnoreCase(find_item.sku_code)) && (null == find_item.other_skuids || !find_item.other_skuids.contains(barcode.toUpperCase()))) {
                                            // 存储商品的sn
                                            if (find_item.sku_sn == null) {
                                                find_item.sku_sn = new ArrayList<>();
                                            }
                                            find_item.sku_sn.add(barcode);
                                        }
                                    }
                                    if (_WMSSetting.CheckQty && WmsConfig.getInstance().getConfig().SkuSnActivated) {
                                        if (find_item.left_qty == 1) {
                                            checkout(find_item, 1);
                                        } else {
                                            if (leftQtyText != null) {
                                                leftQtyText.setText(String.valueOf(find_item.left_qty));
                                            }
                                            if(isByEach){
                                                checkout(find_item, 1);
                                            } else if(JustSP.get().getBoolean("key_check_fill_num", false)){
                                                setFocusAndSetTextNoDelay(qtyEdit, String.valueOf(find_item.left_qty));
                                                qtyEdit.setSelection(0, qtyEdit.getText().toString().length());
                                            } else {
                                                qtyLayout.setVisibility(View.VISIBLE);
                                                setFocusAndSetText(qtyEdit, "");
                                            }
                                        }
                                    } else {
                                        checkout(find_item, 1);
                                    }
                                } else {
                                    // With no line found, a repeated serial is reported first,
                                    // then box checkout is tried, and otherwise the code is
                                    // reported as not needed.
                                    if (_WMSSetting.SkuSnActivated && !verifySkuSn(barcode)) {
                                        setErrorInfo("该唯一码(序列号)已扫描");
                                        setFocusAndSetText(skuEdit, "");
                                    } else if(WmsConfig.getInstance().getConfig().WmsCheckoutByPack){
                                        checkOutByPackSingle();
                                    } else {
                                        setErrorInfo("订单不需要该商品[" + barcode + "]或者已经完成验货");
                                        setFocusAndSetText(skuEdit, "");
                                    }
                                }
                            } else {
                                setErrorInfo("扫描的唯一码错误");
                                setFocusAndSetText(skuEdit, "");
                            }
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            setFocusAndSetText(skuEdit, "");
                        }
                    } catch (Exception ex) {
                        setErrorInfo(ex.getMessage());
                        setFocusAndSetText(skuEdit, "");
                    }
                }
            });
        } catch (Exception ex) {
            setErrorInfo(ex.getMessage());
            setFocusAndSetText(skuEdit, "");
        }
    }

    /**
     * Maps a scanned code to its sku through the order's Skusns, trying the exact key and then the
     * uppercase key. Example: Skusns {"SN001":"A"} turns "sn001" into "A"; an unknown code comes
     * back unchanged.
     */
    public String findSeedSkuId(String skId) {
        JSONObject skusn = mCheckOutOrder.Skusns;
        if (null != skusn) {
            if (skusn.containsKey(skId)) {
                return StringUtil.getString(skusn, skId, "");
            } else {
                String skId2 = skId.toUpperCase();
                if (skusn.containsKey(skId2)) {
                    skId = StringUtil.getString(skusn, skId2, "");
                }
            }
        }
        return skId;
    }

    //是否播放有赠品
    private void playGift(long delay) {
        // Plays the gift sound after the delay only when the loaded order has a gift line.
        if (hasGift) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WaveSound.getInstance().playHasGift(mBaseContext);
                }
            }, delay);
        }
    }

    //只扫描快递单时的完成处理
    private void onlyScanExpress() {
        // Ends an already-checked order: shows the success note, clears the express field and
        // partner row, and plays the finish and gift sounds.
        setEndInfo("操作成功，请确认是否有赠品并手工添加");
        setFocusAndSetText(lidEdit, "");
        mLayoutPartner.setVisibility(View.GONE);
        mTvPartnerName.setText("");

        statusText.setText("");

        WaveSound.getInstance().playCheckoutFinish(this);
        playGift(1000);
    }

    //提交包材
    private void checkPackaged(long io_id, String packageSn) {
        // Submits a packing material for the order. The reply handler holds the activity through
        // WeakHandlerCallback and drops the reply when the activity is gone.
        final List<Object> args = new ArrayList<>();
        args.add(io_id);
        args.add(packageSn);
        try {
            post("/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "Package", args, new Handler(new WeakHandlerCallback<ErpCheckout2Activity>(this) {
                @Override
                public boolean handleMessage(Message msg) {
                    final ErpCheckout2Activity activity = mContext.get();
                    if (activity == null) {
                        return true;
                    }

                    try {
                        @SuppressWarnings("static-access")
                        AjaxInfo ajaxInfo = (AjaxInfo) msg.obj;
                        if (ajaxInfo.IsSuccess) {
                            activity.setFocus(et_package_sku, false);
                            activity.et_package_sku.setText("");
                            activity.onlyScanExpress();
                        } else {
                            DialogJst.showError(mBaseActivity, ajaxInfo.ErrorMsg, 3);
                            activity.setFocusAndSetText(et_package_sku, "");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        activity.setErrorInfo(ex.getMessage());
                        activity.setFocusAndSetText(et_package_sku, "");
                    }

                    return true;
                }
            }
            ));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The partner row is shown only when merged delivery is on and the owner company equals
     * AllCoId; it then names the order's company.
     */
    private void setPartnerName() {
        if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
            mLayoutPartner.setVisibility(View.VISIBLE);
            mTvPartnerName.setText(mCheckOutOrder != null ? getPartnerName(mCheckOutOrder.co_id) : "");
        } else {
            mLayoutPartner.setVisibility(View.GONE);
            mTvPartnerName.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // The shared order in CheckoutHelper is released after super.onDestroy, so the list screen
        // cannot read an order left over from this screen.
        unRegisterPrintBroadcast();

        super.onDestroy();

        // 清除
        CheckoutHelper.getInstance().release();
    }

    /**
     * 更新商品视图
     */
    private void updateProductUi() {
        // Product style swaps the scroll view for the list and rebuilds its data on every call.
        // The adapter is created once and keeps its listeners.
        if (isOpenProductStyle) {
            mSvMain.setVisibility(View.GONE);
            mRvCheckInfo.setVisibility(View.VISIBLE);

            if (mCheckInfoAdapter == null) {
                mCheckInfoAdapter = new Checkout2SkuAdapter(this);
                mCheckInfoAdapter.setShowSkuCode(JustSP.get().getBoolean("checkout2_product_show_supplier"));
                mRvCheckInfo.setAdapter(mCheckInfoAdapter);

                // Tapping "check out" on a row marks the line fully checked, moves it to the end
                // and runs the finish test silently. A long press copies the sku into skuEdit only
                // when IsPdaClickGoodCheckout is set and skuEdit has focus.
                mCheckInfoAdapter.setOnActionListener(new Checkout2SkuAdapter.OnActionListener() {
                    @Override
                    public void onCheckOut(int position, CheckoutOrderItemModel model) {
                        // 出完
                        model.checked_qty = model.qty;
                        model.left_qty = 0;

                        //开启商品模式,点击依次 置顶 刷新
                        sortSkuItems(model);
                        mCheckInfoAdapter.refreshData(transformCheckData());

                        preCheckout(true);

                    }

                    @Override
                    public void onLongClick(int position, CheckoutOrderItemModel model) {
                        if (!WmsConfig.getInstance().getConfig().IsPdaClickGoodCheckout) {
                            return;
                        }
                        if (!skuEdit.isFocused())
                            return;

                        if (!StringUtil.isEmpty(model.sku_id)) {
                            // 扫码框输入商品条码
                            skuEdit.setText(model.sku_id);
                            skuEdit.setSelection(model.sku_id.length());
                        }

                    }
                });

            }
            mCheckInfoAdapter.refreshData(transformCheckData());


        } else {
            mSvMain.setVisibility(View.VISIBLE);
            mRvCheckInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list rows: one header row of type 1 with totals and order details, then one row
     * of type 2 per line, combined and packing lines included. Items is copied before iterating,
     * so the list is built from a snapshot.
     */
    private ArrayList<DataWrapperItem> transformCheckData() {
        ArrayList<DataWrapperItem> ret = new ArrayList<>();

        Checkout2InfoBean infoBean = new Checkout2InfoBean();
        if (mCheckOutOrder == null) {
            infoBean.productCheckedText = getString(R.string.product_checked_number, 0, 0);
            infoBean.orderCheckedText = getString(R.string.order_checked_number, mNumber);
            ret.add(new DataWrapperItem(1, infoBean));

        } else {
            if (WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) {
                infoBean.partnerText = getString(R.string.partner_name, getPartnerName(mCheckOutOrder.co_id));
            }

            int qty = 0;
            int checkedQty = 0;
            if (mCheckOutOrder.Items != null) {
                for (CheckoutOrderItemModel itemModel : mCheckOutOrder.Items) {
                    // 带来源明细、赠品及特殊类型的明细不计入统计
                    if ((itemModel.srcInfoModels != null && itemModel.srcInfoModels.size() > 0)) {
                        continue;
                    }
                    if (itemModel.is_gift) {
                        continue;
                    }
                    if (!StringUtil.isEmpty(itemModel.item_type)) {
                        continue;
                    }

                    qty += itemModel.qty;
                    checkedQty += itemModel.checked_qty;
                }
            }

            infoBean.productCheckedText = getString(R.string.product_checked_number, checkedQty, qty);
            infoBean.orderCheckedText = getString(R.string.order_checked_number, mNumber);
            infoBean.oIdText = getString(R.string.inner_order_id, String.valueOf(mCheckOutOrder.o_id));
            infoBean.binIdText = getSeedBin(mCheckOutOrder.bin_id);
            infoBean.lcText = mCheckOutOrder.lc_name + "：" + mCheckOutOrder.l_id;
            infoBean.giftText = getGiftInfo();
            if (!StringUtil.isEmpty(mCheckOutOrder.Picker)) {
                infoBean.pickUserText = getString(R.string.picked_user, mCheckOutOrder.Picker);
            }
            if (!StringUtil.isEmpty(mCheckOutOrder.Remark)) {
                infoBean.remarkText = getString(R.string.remark, mCheckOutOrder.Remark);
            }

            ret.add(new DataWrapperItem(1, infoBean));

            if (mCheckOutOrder.Items != null) {
                // Iterating over a copy keeps the loop unaffected if a handler changes Items
                // during the same call.
                for (CheckoutOrderItemModel itemModel : new ArrayList<>(mCheckOutOrder.Items)) {
                    if (itemModel == null)
                        continue;
                    ret.add(new DataWrapperItem(2, itemModel));
                }
            }

        }

        return ret;
    }

    private void searchSkuByAll(final String skuId) {
        List<Object> params = new ArrayList<>();

        JSONObject postData = new JSONObject();

        // The server receives both the converted sku id from calcScanSkuId and the raw scanned
        // text.
        postData.put("skuid", calcScanSkuId(skuId));
        postData.put("scanSkuId", skuId);

        params.add(postData.toJSONString());

        JustRequestUtil.post(ErpCheckout2Activity.this,
                "/app/wms/Combine.aspx", "GetSkuInfoForAllCompanyMode", params,
                new RequestCallBack<ArrayList<SearchSkuByAll>>() {
                    @Override
                    public void onSuccess(ArrayList<SearchSkuByAll> searchSkuByAllList, String responseString) {
                        try {
                            // Several matches open the company chooser with request 120. A single
                            // match loads the sku for its company. No match reports an unknown
                            // code.
                            if (!searchSkuByAllList.isEmpty() && searchSkuByAllList.size() > 1) {
                                //多个结果时打开商品列表选择

                                Intent intent2 = new Intent();
                                Bundle data2 = new Bundle();
                                data2.putParcelableArrayList("SearchSkuByAll", searchSkuByAllList);
                                data2.putString("CoId", mCheckOutOrder != null ? mCheckOutOrder.co_id : "");
                                intent2.putExtras(data2);
                                intent2.setClass(ErpCheckout2Activity.this,
                                        ErpSkuListActivity.class);
                                startActivityForResult(intent2, 120);

                                setFocusAndSetText(skuEdit, "");

                            } else if (!searchSkuByAllList.isEmpty()) {

                                String newSkuId = searchSkuByAllList.get(0).skuId;
                                if (!StringUtil.isEmpty(newSkuId)) {
                                    isChooseSkuCode = true;
                                    skuEdit.setText(newSkuId);
                                    Utility.formatSkuId(skuEdit);
                                    searchSkuScanByAll(searchSkuByAllList.get(0).coid,searchSkuByAllList.get(0).coidName);
                                }

                            } else {
                                setFocusAndSetTextNoDelay(skuEdit, "");
                                DialogJst.showError(mBaseActivity, "商品不存在或商品编码不正确！", 3);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        setFocusAndSetTextNoDelay(skuEdit, "");
                        DialogJst.showError(mBaseActivity, strMsg, 3);
                    }
                }
        );
    }

    private void searchSkuScanByAll(final String coid,final String coidName) {
        // Loads the sku text currently in skuEdit for the given company, then follows the same
        // unique-code and bin checks as loadSkuInfo before analysisSkuInfo.
        CommonRequest.getSkuInfoJson(ErpCheckout2Activity.this, Scan.Checkout, skuEdit.getText().toString()
                        .trim(), coid, "",true,
                new CommonRequest.OnSkuLoadListener() {
                    @Override
                    public void onSkuLoaded(AjaxInfo ajaxinfo) {
                        if (ajaxinfo == null) {
                            skuEdit.setText("");
                            DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 3);
                        } else if (!ajaxinfo.IsSuccess) {
                            skuEdit.setText("");
                            DialogJst.showError(mBaseActivity, ajaxinfo.ErrorMsg, 3);
                        } else {
                            try {

                                mSkuInfo = ((SkuInfo) ajaxinfo.Obj);
                                if (mSkuInfo == null) {
                                    setFocusAndSetText(skuEdit, "");
                                    DialogJst.showError(mBaseActivity, "数据异常，请稍候重试", 3);
                                } else if(SkuUtil.isInvalidByCheckoutMustScanSn(mSkuInfo)){
                                    DialogJst.showError(mBaseActivity, "开启验货出库强制扫描唯一码，请扫描唯一码/序列号", 3);
                                    setFocusAndSetText(skuEdit, "");
                                    return;
                                }else{
                                    if (WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3
                                            && mSkuInfo.isSkuSn()) {
                                        //扫描的是唯一码时,先加载唯一码对应的储位
                                       loadSkuSnBins(mSkuInfo.srcScanTxt);
                                    } else {
                                        analysisSkuInfo();
                                    }
                                }
                            } catch (Exception ex) {
                                DialogJst.showError(mBaseActivity, ex, 4);
                            }
                        }

                    }

                });
    }

    @Override
    public String getEachTag() {
        return "CHECKOUT_PICK_EACH";
    }

    @Override
    protected String pageName() {
        return "一单多货验货";
    }
}
