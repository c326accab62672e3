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

/**
 * Checkout screen driven by scanner input. Codes typed into the lid, sku, serial and
 * packing-material fields are routed by the Enter handlers set up in initComponse, and several
 * switches are persisted in JustSP so they survive a restart.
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
    private SkuInfo        mSkuInfo;
    private TextView       mTvTotalQty;
    private Checkout2SkuAdapter mCheckInfoAdapter;

    private JSONObject Skusns;

    private CheckoutOrderModel mCheckOutOrder       = null;
    private String        mSkuSn                    = null;
    private String        mSkuOrderCode             = null;
    private String        mSn                       = "";
    private JSONArray     operateList               = null;
    private int           mNumber                   = 0;
    private int           mTempNumber               = 0;
    private int           SubPackQty                = 0;
    private String        mSupplierCode             = "";
    private String        OnceSkuIdBySub            = "";
    private List<OnceSkusModel> mOnceSkusList       = new ArrayList<>();
    private CheckoutOrderItemModel mItem            = new CheckoutOrderItemModel();

    private String        isScanEmsStr;
    private List<String>  mSnList                   = new ArrayList<>();
    private List<PackSearchModel.PackItemsBean> mSkuList = new ArrayList<>();
    private boolean       isCheckout2ScanLid        = false;
    private boolean       isScanEms                 = false;
    private boolean       isMustCheckGift           = true;
    private boolean       isSplite                  = false;
    private boolean       isScanSn                  = false;
    private boolean       isChooseSkuCode           = false;
    private boolean       hasGift                   = false;
    private boolean       isCodeQ                   = false;
    private boolean       isOpenProductStyle        = false;
    private boolean       isLoadPackInfo            = false;
    private boolean       isInputPackSn             = false;
    private boolean       isLockBin                 = false;
    // boxes already scanned for this order
    private List<String>  mPackList                 = new ArrayList<>();
    private long          skuTs                     = 0L;

    private CheckoutOperatePop mMenuPop             = null;

    // orders items by remaining quantity when one of them is fully checked
    private Comparator<CheckoutOrderItemModel> checkInfoComparator = new Comparator<CheckoutOrderItemModel>() {
        @Override
        public int compare(CheckoutOrderItemModel o1, CheckoutOrderItemModel o2) {
            int o1Ret = o1.qty - o1.checked_qty;
            int o2Ret = o2.qty - o2.checked_qty;
            // With non-negative remaining counts, two unfinished items compare equal and a fully
            // checked item sorts ahead of an unfinished one. For example, remaining 0 against
            // remaining 3 gives -3. Two unfinished items with remaining 2 and 5 give 0, so a
            // stable sort keeps their order.
            return (o1Ret != 0 && o2Ret != 0) ? 0 : o1Ret - o2Ret;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        operateList = ContansConfig.getCheckout2Operate(_SkuSnActivated);
        setContentView(R.layout.activity_erp_check_out2);

        // This must run before initComponse, which reads INPUT_PACKAGE_SKUID to decide whether the
        // packing-material row is shown. With automatic packing material off, that row always
        // starts hidden.
        if(_WMSSetting.AutoChoosePackingMaterial == false){
            mSp.putString("INPUT_PACKAGE_SKUID","false");
        }

        // Read before initComponse and initValue so both see the stored style choice.
        isOpenProductStyle = JustSP.get().getBoolean("checkout2_product_style");
        initComponse();
        initValue();
        registerPrintBroadcast();
    }

    /**
     * Binds views and wires every input listener. It reads _WMSSetting, WmsConfig and JustSP, so
     * those must already be populated when onCreate calls it.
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
                if (isKeyEnter(keycode, arg2)) {
                    lidKeyPress();
                }
                // Always consumes the editor action, Enter or not, so the lid field never passes
                // the key on.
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
                    // An empty scan clears the field and returns false without touching any state.
                    if(StringUtil.isEmpty(value)){
                        showToast("\u8bf7\u626b\u63cf\u5546\u54c1\u7f16\u7801");
                        setFocusAndSetTextNoDelay(skuEdit,"");
                        return false;
                    }

                    // Command codes are matched exactly, case-sensitively, on the raw text before
                    // prefix splitting. __PRINT__ is a command only when isScanEmsStr is not
                    // "true". __CHECK_OUT__ is a command only when _IsPos is set. Otherwise both
                    // fall through and are handled as ordinary codes.
                    if (value.equals("__PRINT__") && !isScanEmsStr.equals("true")) {
                        List itemSelect = new ArrayList<>();
                        // Prints the express label for the loaded order only, so mCheckOutOrder
                        // must be non-null here.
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

                    // Cleared on every scan. With IsMultiplePack on, every code that gets past the
                    // two order lookups below is treated as a box code.
                    isLoadPackInfo = false;
                    if (_WMSSetting.checkoutonetomoreskupick ||
                        WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut ||
                        WmsConfig.getInstance().getConfig().SkuSnActivated ||
                        WmsConfig.getInstance().getConfig().ProducedBatchSkuPack
                    ) {
                        String skuId = Utility.formatSkuId(skuEdit);
                        // split a supplier prefix off the scanned code once
                        if (_WMSSetting.PrefixCode && isSplite != true) {
                            Map<String, String> skuPrefix = Utility.formatSkuIdWithPerfix(skuEdit);
                            // An empty prefix leaves the supplier code from an earlier scan in
                            // place rather than clearing it.
                            if (skuPrefix.get("perFix").length() > 0) {
                                mSupplierCode = skuPrefix.get("perFix");
                            }
                            skuId = skuPrefix.get("sku");
                            // The field now holds the code without its prefix, so later reads of
                            // skuEdit see the stripped code. value still holds the raw scan.
                            skuEdit.setText(skuPrefix.get("sku"));
                            isSplite = true;
                        } else {
                            isSplite = false;
                        }

                        if(StringUtil.isEmpty(skuId)){
                            showToast("\u8bf7\u626b\u63cf\u5546\u54c1\u7f16\u7801");
                            return false;
                        }

                        // While no order is loaded, a code is first tried as a sku serial, then as
                        // an order code. The first enabled lookup wins, and the scan is not
                        // checked as a sku.
                        if (_SkuSnActivated && !StringUtil.isEmpty(skuId) && mCheckOutOrder == null) {
                            loadOrderBySkusn(skuId);
                            return false;
                        }

                        if (_OrderCode && !StringUtil.isEmpty(skuId) && mCheckOutOrder == null) {
                            loadOrderByOrderCode(skuId);
                            return false;
                        }

                        if(WmsConfig.getInstance().getConfig().IsMultiplePack && !isLoadPackInfo){

                            // A box code already in mPackList is rejected before any lookup, so
                            // the same box cannot be counted twice for one order.
                            if(mPackList.contains(skuId)){
                                DialogJst.showError(mBaseActivity,"\u5df2\u626b\u63cf\u7bb1\u53f7\uff1a" + skuId,3);
                                setFocusAndSetText(skuEdit,"");
                                return false;
                            }else {
                                loadPackInfo(skuId);
                                return false;
                            }
                        }

                        // The multi-owner path applies when the current owner equals AllCoId,
                        // compared ignoring case. A single-item order is searched under that
                        // order's co_id. Other cases either auto-pick the owner or search all
                        // owners by sku.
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
                            // Gets both the raw scan and the formatted code, so any supplier
                            // prefix is still available there.
                            loadSkuInfo(value, skuId);
                        }
                    } else {
                        // None of the four serial or batch settings is on, so the plain sku scan
                        // handles the code.
                        skuIdKeyPress();
                    }
                }
                // The sku path consumes the action, while command codes above return false.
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

                    // In sku-serial mode without express scanning, a packing-material scan is not
                    // looked up. It only clears the sku field and puts the cursor back there.
                    if (_SkuSnActivated && !isScanEms) {
                        setFocusAndSetText(skuEdit, "");
                    } else {
                        if(StringUtil.isEmpty(et_package_sku.getText().toString())){
                            return true;
                        }

                        if(rl_package_sku.getVisibility() == View.VISIBLE && _CheckOnlyLid){
                            // Checks the material against the current order's io_id, so an order
                            // must already be loaded when the row is visible and only the lid is
                            // checked.
                            checkPackaged(mCheckOutOrder.io_id, et_package_sku.getText().toString().trim());
                        }else {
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

                    // In box-code mode an empty scan is not rejected here and goes on to the box
                    // lookup.
                    if(!isInputPackSn && StringUtil.isEmpty(sn)){
                        showToast("\u8bf7\u626b\u63cf\u5e8f\u5217\u53f7");
                        setFocusAndSetTextNoDelay(mEtSn,"");
                        return false;
                    }

                    // Replaces the trimmed text with the formatted code, so the duplicate check
                    // and both lookups use the formatted form.
                    sn = Utility.formatSkuId(mEtSn);

                    // reject a serial or box code that was already scanned
                    if(mSnList != null && !mSnList.isEmpty() && mSnList.contains(sn)){
                        showToast(isInputPackSn ?"\u7bb1\u552f\u4e00\u7801\u91cd\u590d\u626b\u63cf":"\u5e8f\u5217\u53f7\u91cd\u590d\u626b\u63cf");
                        setFocusAndSetTextNoDelay(mEtSn,"");
                        return true;
                    }

                    // The box-code switch decides whether the scan is a box code or an item
                    // serial. Both share mSnList for the duplicate check.
                    if(isInputPackSn){
                        getSkuInfoByPackSn(sn);
                    }else {
                        checkOutSn(sn);
                    }
                }

                return true;
            }
        });

        // Any message posted to this handler confirms the quantity field.
        setNumEditView(qtyEdit, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                numEnter();
            }
        });

        // The status row is shown only when goods are sent after checkout.
        statusLayout.setVisibility(_WMSSetting.WmsCheckoutAfterSend ? View.VISIBLE : View.GONE);
        // Only the exact stored string "true" shows the packing-material row. Any other value
        // hides it.
        rl_package_sku.setVisibility(mSp.getString("INPUT_PACKAGE_SKUID").equals("true") ? View.VISIBLE : View.GONE);

        zhuTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switchByeach();
            }
        });

        mIvPackSn.setVisibility(WmsConfig.getInstance().getConfig().PackSkuSnActivated ? View.VISIBLE : View.GONE);
        mIvPackSn.setSelected(JustSP.get().getBoolean("key_check_out_pack_sn"));
        mIvPackSn.setBackgroundResource(
            JustSP.get().getBoolean("key_check_out_pack_sn") ?
                R.drawable.shape_roundconer_bluebg_4px :
                R.drawable.shape_roundconer_graybg_deep_4px
        );
        // The box-code mode follows the stored preference even when the toggle button is hidden
        // because PackSkuSnActivated is off.
        isInputPackSn = JustSP.get().getBoolean("key_check_out_pack_sn");
        mIvPackSn.setOnClickListener(view -> {
            // Each tap flips the mode and writes it back to the same key read above. The next
            // launch then starts in the mode last chosen.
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

        // The lock button is visible only when CHECKOUT_SN is stored as true. isLockBin still
        // follows its own stored key either way.
        mIvLock.setVisibility(JustSP.get().getBoolean("CHECKOUT_SN",false) ? View.VISIBLE:View.GONE);
        mIvLock.setSelected(JustSP.get().getBoolean("key_check_out_lock"));
        mIvLock.setImageResource(
            JustSP.get().getBoolean("key_check_out_lock") ?
                R.drawable.ic_lock : R.drawable.ic_unlock
        );
        isLockBin = JustSP.get().getBoolean("key_check_out_lock");
        mIvLock.setOnClickListener(view -> {
            // Flips and persists the lock the same way as the box-code toggle, with the icon kept
            // in step with the stored value.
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
}
