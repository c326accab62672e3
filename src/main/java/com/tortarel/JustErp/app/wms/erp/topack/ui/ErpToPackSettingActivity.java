/*
 * Settings screen for a packing workflow that shows one switch per option. Each switch is loaded
 * from the JustSP preference store and writes its changes straight back, so the packing screens
 * that read those keys see the new values. The caller's extras decide which switches appear. A
 * "supplier" pack type gets the three exclusive packing modes and the plus-order, purchaser and
 * pack-send options. Other types get QC, print, outside-pack, adjust and supplier options. On
 * back, the stored settings are compared with the caller's snapshot, and a result with code 100
 * tells the caller whether the packing setup changed and, after confirmation, whether scanned
 * items must be reset.
 */
package com.tortarel.JustErp.app.wms.erp.topack.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

public class ErpToPackSettingActivity extends ErpBaseActivity {

    /**
     * Each switch here is backed by one JustSP key. ssPrintCode is shown only for the pack types
     * accepted by isFromWhToPack, and only while confirm or batch packing is stored on.
     */
    private SettingSwitchItem mSwitchConfirmPack, mSwitchPLPack, mSwitchQC, mSwitchPrintPackList, mSwitchAllowMixed
            , mSwitchAllowUseOutsidePack, mSwitchAdjustQty, mSwitchSkuTotalSkuQty, mSwitchSkuTotalPackQty, mSwitchSkuQtyPackQty, mSwitchChoosePlusQty, mSwitchAutoPrintPack, mSwitchChoosePurchase, mSwitchPackSend, mSwitchOnePack
            , mSwitchSameSupplier, mSwitchInputSupplier, ssPrintCode;
    private SwitchCompat mSwitchBluePrint;
    private EditText mEtPrintNum;
    private Button mBtPrintNum;

    /**
     * mPackType stays null when the caller passes no "type", which makes every
     * TextUtils.equals(mPackType, "supplier") check false. mGysPackType holds the caller's
     * packing-mode code, which onBackPressed compares with the "0" to "3" code built from the
     * stored modes.
     */
    private String mPackType, mGysPackType = "";
    /**
     * Snapshot of the caller's state, read once from the extras; onBackPressed compares these with
     * the stored settings to decide whether the packing setup changed.
     */
    private boolean isHaveScanItems = false, isPlusOrder = false, isChoosePurchase = false, isChooseOnePack = false;
    public View backBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_to_pack_in_setting);
        // Extras must be read before initComponse, because its visibility and default rules all
        // depend on mPackType.
        getBundle();
        initComponse();
    }

    /**
     * Copies the caller's extras into the fields. A key that is missing or holds an empty string
     * leaves the field at its default, and the title falls back to the built-in text. With no
     * extras at all, no title is set here.
     */
    private void getBundle() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            setTitle(mBundle.containsKey("title") && StringUtil.isNotEmpty(mBundle.getString("title")) ? mBundle.getString("title") : "装箱设置");//1.如果有title 参数则使用 2.没有则使用默认
            if (mBundle.containsKey("type") && StringUtil.isNotEmpty(mBundle.getString("type")))
                mPackType = mBundle.getString("type");
            if (mBundle.containsKey("gysPackType") && StringUtil.isNotEmpty(mBundle.getString("gysPackType")))
                mGysPackType = mBundle.getString("gysPackType");
            if (mBundle.containsKey("isHaveScanItems"))
                isHaveScanItems = mBundle.getBoolean("isHaveScanItems");
            if (mBundle.containsKey("isPlusOrder"))
                isPlusOrder = mBundle.getBoolean("isPlusOrder");
            if (mBundle.containsKey("isChoosePurchase"))
                isChoosePurchase = mBundle.getBoolean("isChoosePurchase");
            if (mBundle.containsKey("isChooseOnePack"))
                isChooseOnePack = mBundle.getBoolean("isChooseOnePack");
        }

    }

    /**
     * Binds each switch to its JustSP key. For most switches the stored value is applied before
     * the listener is attached, so loading does not write back. Cross-switch rules: confirm and
     * batch packing exclude each other, and batch packing with production batches excludes mixing.
     * The supplier modes are kept to one on, and pack-send turns off confirm packing, printing and
     * the modes.
     */
    private void initComponse() {
        mSwitchConfirmPack = findViewById(R.id.switch_confirm_pack);
        mSwitchPLPack = findViewById(R.id.switch_pl_pack);
        mSwitchQC = findViewById(R.id.switch_qc);
        mSwitchPrintPackList = findViewById(R.id.switch_print_pack_list);
        mSwitchAllowMixed = findViewById(R.id.switch_allow_mixed);
        mSwitchAllowUseOutsidePack = findViewById(R.id.switch_allow_use_outside_pack);
        mSwitchBluePrint = findViewById(R.id.setting_print_useblt);
        mSwitchAdjustQty = findViewById(R.id.switch_adjust_qty);
        mSwitchSkuTotalSkuQty = findViewById(R.id.switch_sku_total_sku_qty);
        mSwitchSkuTotalPackQty = findViewById(R.id.switch_sku_total_pack_qty);
        mSwitchSkuQtyPackQty = findViewById(R.id.switch_sku_qty_pack_qty);
        mSwitchChoosePlusQty = findViewById(R.id.switch_choose_plus_order);
        mSwitchAutoPrintPack = findViewById(R.id.switch_auto_print_pack);
        mSwitchChoosePurchase = findViewById(R.id.switch_choose_purchase);
        mSwitchPackSend = findViewById(R.id.switch_pack_send);
        mSwitchOnePack = findViewById(R.id.switch_one_pack);

        mSwitchSameSupplier = findViewById(R.id.switch_same_supplier);
        mSwitchInputSupplier = findViewById(R.id.switch_input_supplier);
        ssPrintCode = findViewById(R.id.switch_printer_code);

        mEtPrintNum = findViewById(R.id.et_print_num);
        mBtPrintNum = findViewById(R.id.btn_print_num);

        //供应商默认开启
        if (TextUtils.equals(mPackType, "supplier") && !JustSP.get().getBoolean("PACK_SEND",false)) {
            JustSP.get().putBoolean("isAffirmBox", true);
            mSwitchConfirmPack.setChecked(true);
        }

        mSwitchConfirmPack.setChecked(JustSP.get().getBoolean("isAffirmBox", false));
        mSwitchConfirmPack.setOnCheckedChangeListener(isChecked -> {
            JustSP.get().putBoolean("isAffirmBox", isChecked);
            // Confirm packing and batch packing exclude each other. Turning confirm on clears and
            // hides batch packing and reveals auto-print, which applies only to confirmed packs.
            if (isChecked) {
                JustSP.get().putBoolean("isPL", false);
                mSwitchPLPack.setChecked(false);
                mSwitchPLPack.setVisibility(View.GONE);
                mSwitchAutoPrintPack.setVisibility(View.VISIBLE);
            } else {
                // For suppliers confirm pack cannot be turned off while PACK_SEND is off. The switch
                // and the stored value are put back to true.
                if (TextUtils.equals(mPackType, "supplier") && !JustSP.get().getBoolean("PACK_SEND", false)) {
                    JustSP.get().putBoolean("isAffirmBox", true);
                    mSwitchConfirmPack.setChecked(true);
                } else {
                    // Turning confirm off also stores auto-print as off and hides it, since it is
                    // offered only with confirm packing, and shows batch packing again.
                    JustSP.get().putBoolean("AUTO_PRINT_PACK_TO_PACK", false);
                    mSwitchAutoPrintPack.setChecked(false);
                    mSwitchAutoPrintPack.setVisibility(View.GONE);
                    mSwitchPLPack.setVisibility(View.VISIBLE);
                }
            }
            // The print-code switch follows the stored confirm and batch flags, so it is
            // recomputed whenever either flag changes; the same rule runs in the batch listener
            // and at the end of initComponse.
            if (isFromWhToPack() && (JustSP.get().getBoolean("isAffirmBox") || JustSP.get().getBoolean("isPL"))){
                ssPrintCode.setVisibility(View.VISIBLE);
            } else{
                ssPrintCode.setVisibility(View.GONE);
            }
        });

        // Batch packing is hidden while confirm packing is stored on, and always hidden for
        // suppliers.
        mSwitchPLPack.setVisibility(!JustSP.get().getBoolean("isAffirmBox", false) && !TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
        // Shown unchecked when production batches are enabled and either mixing is stored on or
        // any pack type was passed; the stored isPL is not rewritten here. Example: isPL stored
        // true, type "in" and EnableProducedBatch true give an unchecked switch.
        mSwitchPLPack.setChecked(((JustSP.get().getBoolean("isMixed", false) || StringUtil.isNotEmpty(mPackType)) && _WMSSetting.EnableProducedBatch) ? false : JustSP.get().getBoolean("isPL", false));
        //开启生产批次不能同时开启批量装箱
        mSwitchPLPack.setOnCheckedChangeListener(isChecked -> {
            // Refuses to turn batch packing on under the same condition used when loading, shows
            // an error and stores false.
            if (isChecked && (JustSP.get().getBoolean("isMixed", false) || StringUtil.isNotEmpty(mPackType)) && _WMSSetting.EnableProducedBatch) {
                DialogJst.showError(mBaseActivity, "开启生产批次管理，不能启用批量装箱", 3);
                JustSP.get().putBoolean("isPL", false);
                mSwitchPLPack.setChecked(false);
            } else
                JustSP.get().putBoolean("isPL", isChecked);
            if (isFromWhToPack() && (JustSP.get().getBoolean("isAffirmBox") || JustSP.get().getBoolean("isPL"))){
                ssPrintCode.setVisibility(View.VISIBLE);
            } else{
                ssPrintCode.setVisibility(View.GONE);
            }
        });

        // QC, pack-list printing, outside-pack and adjust-quantity switches are hidden for
        // suppliers but are still loaded and wired.
        mSwitchQC.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.GONE : View.VISIBLE);
        mSwitchQC.setChecked(JustSP.get().getBoolean("isQC", false));
        mSwitchQC.setOnCheckedChangeListener(isChecked -> JustSP.get().putBoolean("isQC", isChecked));

        mSwitchPrintPackList.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.GONE : View.VISIBLE);
        mSwitchPrintPackList.setChecked(JustSP.get().getBoolean("isPrint", false));
        mSwitchPrintPackList.setOnCheckedChangeListener(isChecked -> JustSP.get().putBoolean("isPrint", isChecked));

        // Mixing cannot be turned on while batch packing is stored on with production batches
        // enabled; the switch is reset without writing isMixed. This listener is attached before
        // the stored value is loaded below, so that load can pass through it.
        mSwitchAllowMixed.setOnCheckedChangeListener(isChecked -> {
            if (isChecked && JustSP.get().getBoolean("isPL", false) && _WMSSetting.EnableProducedBatch) {
                showToast("开启生产批次和批量装箱，不支持混装");
                mSwitchAllowMixed.setChecked(false);
            } else
                JustSP.get().putBoolean("isMixed", isChecked);
        });
        // Mixing is offered only when the warehouse config allows it and either production batches
        // are off or isAllowMultipleBatchByBin() returns true.
        mSwitchAllowMixed.setVisibility(WmsConfig.getInstance().getConfig().AllowMixed
                && (!_WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin()) ?
                View.VISIBLE : View.GONE);
        mSwitchAllowMixed.setChecked(JustSP.get().getBoolean("isMixed", false));

        //批量装箱情况不能混装
        if (JustSP.get().getBoolean("isPL", false)) {
            JustSP.get().putBoolean("isMixed", false);
            mSwitchAllowMixed.setChecked(false);
        }

        mSwitchAllowUseOutsidePack.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.GONE : View.VISIBLE);
        mSwitchAllowUseOutsidePack.setChecked(JustSP.get().getBoolean("isOutside", false));
        mSwitchAllowUseOutsidePack.setOnCheckedChangeListener(isChecked -> JustSP.get().putBoolean("isOutside", isChecked));

        // Attached before the stored value is applied. If the stored value differs from the
        // switch's initial state, the setChecked call below runs this listener, which reveals the
        // copy-count field and, when on, may prompt for printer setup.
        mSwitchBluePrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtPrintNum.setVisibility(View.VISIBLE);
                    JustSP.get().putBoolean("USE_BLUETOOTH_PRINT", isChecked);
                    mEtPrintNum.setHint("请设置打印份数，默认打印1份");
                    // With no stored Bluetooth printer address, a confirmation dialog offers the
                    // printer setup screen; the Handler callback runs that navigation through
                    // RouterUtil.
                    if (StringUtil.isEmpty(mSp.getString("BLUETH_PRINTER_MAC_ADDRESS"))) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "蓝牙打印机尚未配置，是否现在配置？", new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                RouterUtil.gotoBthPrinterSet(ErpToPackSettingActivity.this);
                                return false;
                            }
                        }));
                    }
                } else {
                    // Turning Bluetooth printing off hides both the count field and its save
                    // button and closes the keyboard.
                    JustSP.get().putBoolean("USE_BLUETOOTH_PRINT", isChecked);
                    mEtPrintNum.setVisibility(View.GONE);
                    mBtPrintNum.setVisibility(View.GONE);
                    hideInputSoft(mEtPrintNum);
                }
            }
        });
        mSwitchBluePrint.setChecked(JustSP.get().getBoolean("USE_BLUETOOTH_PRINT", false));
        mEtPrintNum.setText(JustSP.get().getString("key_to_pack_print_num"));
        // The save button for the copy count is visible only while the count field has focus.
        mEtPrintNum.setOnFocusChangeListener((v, hasFocus) -> mBtPrintNum.setVisibility(hasFocus ? View.VISIBLE : View.GONE));
        mBtPrintNum.setOnClickListener(v -> {
            String printCount = mEtPrintNum.getText().toString().trim();
            // An empty entry is saved as is, which clears the stored count. Any other text is
            // saved only if StringUtil.isPositiveIntegerNoZero accepts it; otherwise the field is
            // emptied, a toast is shown and nothing is stored.
            if (StringUtil.isEmpty(printCount) || StringUtil.isPositiveIntegerNoZero(printCount)) {
                mSp.putString("key_to_pack_print_num", printCount);
                mBtPrintNum.setVisibility(View.GONE);
                mEtPrintNum.clearFocus();
                hideInputSoft(mEtPrintNum);
            } else {
                mEtPrintNum.setText(null);
                showToast("请设置有效的数量！");
            }
        });
        mSwitchAdjustQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.GONE : View.VISIBLE);
        mSwitchAdjustQty.setChecked(JustSP.get().getBoolean("isNegative", false));
        mSwitchAdjustQty.setOnCheckedChangeListener(isChecked -> JustSP.get().putBoolean("isNegative", isChecked));
        //仅开启确认装箱才显示
        mSwitchAutoPrintPack.setVisibility(JustSP.get().getBoolean("isAffirmBox", false) ? View.VISIBLE : View.GONE);
        mSwitchAutoPrintPack.setChecked(JustSP.get().getBoolean("AUTO_PRINT_PACK_TO_PACK", false));
        mSwitchAutoPrintPack.setOnCheckedChangeListener(isChecked -> JustSP.get().putBoolean("AUTO_PRINT_PACK_TO_PACK", isChecked));
        // The one-pack option belongs to the SKU_TOTAL_PACK_QTY mode, so for suppliers it is shown
        // only while that mode is stored on. The other two mode listeners hide and clear it.
        mSwitchOnePack.setVisibility(TextUtils.equals(mPackType, "supplier") && JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false) ? View.VISIBLE : View.GONE);
        mSwitchOnePack.setChecked(JustSP.get().getBoolean("ONE_PACK", false));
        mSwitchOnePack.setOnCheckedChangeListener(isChecked -> JustSP.get().putBoolean("ONE_PACK", isChecked));
        mSwitchSkuTotalSkuQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
        mSwitchSkuTotalSkuQty.setChecked(JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false));
        // The three supplier modes are exclusive: turning one on stores it first and then unchecks
        // and clears the other two. Storing it first matters because, if unchecking a sibling runs
        // that sibling's listener, isSupplierPack then sees a mode still on and the sibling does
        // not force itself back on.
        mSwitchSkuTotalSkuQty.setOnCheckedChangeListener(isChecked -> {
            if (isChecked) {
                mSwitchOnePack.setVisibility(View.GONE);
                mSwitchOnePack.setChecked(false);
                JustSP.get().putBoolean("ONE_PACK", false);
                JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", true);
                mSwitchSkuTotalPackQty.setChecked(false);
                JustSP.get().putBoolean("SKU_TOTAL_PACK_QTY", false);
                mSwitchSkuQtyPackQty.setChecked(false);
                JustSP.get().putBoolean("SKU_QTY_PACK_QTY", false);
            } else if (isSupplierPack("SKU_TOTAL_SKU_QTY")) {
                showToast("至少选择一种装箱方式");
                JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", true);
                mSwitchSkuTotalSkuQty.setChecked(true);
            }
        });
        mSwitchSkuTotalPackQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
        mSwitchSkuTotalPackQty.setChecked(JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false));
        mSwitchSkuTotalPackQty.setOnCheckedChangeListener(isChecked -> {
            if (isChecked) {
                // Unlike the other two modes, this one reveals the one-pack option instead of
                // clearing it.
                mSwitchOnePack.setVisibility(View.VISIBLE);
                JustSP.get().putBoolean("SKU_TOTAL_PACK_QTY", true);
                mSwitchSkuQtyPackQty.setChecked(false);
                JustSP.get().putBoolean("SKU_QTY_PACK_QTY", false);
                mSwitchSkuTotalSkuQty.setChecked(false);
                JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", false);
            } else if (isSupplierPack("SKU_TOTAL_PACK_QTY")) {
                showToast("至少选择一种装箱方式");
                JustSP.get().putBoolean("SKU_TOTAL_PACK_QTY", true);
                mSwitchSkuTotalPackQty.setChecked(true);
            }
        });
        mSwitchSkuQtyPackQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
        mSwitchSkuQtyPackQty.setChecked(JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false));
        mSwitchSkuQtyPackQty.setOnCheckedChangeListener(isChecked -> {
            if (isChecked) {
                mSwitchOnePack.setVisibility(View.GONE);
                mSwitchOnePack.setChecked(false);
                JustSP.get().putBoolean("ONE_PACK", false);
                JustSP.get().putBoolean("SKU_QTY_PACK_QTY", true);
                mSwitchSkuTotalPackQty.setChecked(false);
                JustSP.get().putBoolean("SKU_TOTAL_PACK_QTY", false);
                mSwitchSkuTotalSkuQty.setChecked(false);
                JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", false);
            } else if (isSupplierPack("SKU_QTY_PACK_QTY")) {
                showToast("至少选择一种装箱方式");
                JustSP.get().putBoolean("SKU_QTY_PACK_QTY", true);
                mSwitchSkuQtyPackQty.setChecked(true);
            }
        });
        // Default mode on open: when a supplier without pack-send has no mode stored,
        // SKU_TOTAL_SKU_QTY is turned on and stored. One-pack is hidden because it needs the
        // SKU_TOTAL_PACK_QTY mode.
        if (isSupplierPack("All")) {
            mSwitchSkuTotalSkuQty.setChecked(true);
            JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", true);
            mSwitchOnePack.setVisibility(View.GONE);
        }

        mSwitchChoosePlusQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
        mSwitchChoosePlusQty.setChecked(JustSP.get().getBoolean("CHOOSE_PLUS_ORDER", false));
        mSwitchChoosePlusQty.setOnCheckedChangeListener(isChecked -> JustSP.get().putBoolean("CHOOSE_PLUS_ORDER", isChecked));

        mSwitchChoosePurchase.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
        mSwitchChoosePurchase.setChecked(JustSP.get().getBoolean("CHOOSE_PURCHASE", false));
        mSwitchChoosePurchase.setOnCheckedChangeListener(isChecked -> {
            if (isChecked) {
                JustSP.get().putBoolean("CHOOSE_PURCHASE", true);
            } else {
                // The purchaser choice cannot be turned off while pack-send is stored on. The
                // switch is put back on and the stored CHOOSE_PURCHASE value is not touched.
                if (JustSP.get().getBoolean("PACK_SEND",false)){
                    showToast("开启已有箱号送货必须开启选择采购商");
                    mSwitchChoosePurchase.setChecked(true);
                }else{
                    JustSP.get().putBoolean("CHOOSE_PURCHASE", false);
                }

            }
        });

        mSwitchPackSend.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
        // The stored pack-send state is applied through isPackSendOpen before this switch is
        // loaded and before its listener is attached. Opening the screen therefore does not run
        // the turn-on or turn-off branches below, which would overwrite more settings.
        isPackSendOpen(JustSP.get().getBoolean("PACK_SEND", false));
        mSwitchPackSend.setChecked(JustSP.get().getBoolean("PACK_SEND", false));
        mSwitchPackSend.setOnCheckedChangeListener(isChecked -> {
            // PACK_SEND is stored first so that, if unchecking confirm packing runs its listener,
            // that listener does not find a supplier without pack-send and force confirm back on.
            // The branch then clears confirm, batch, auto-print, Bluetooth printing, all three
            // modes and plus-order, and forces the purchaser choice on.
            if (isChecked) {
                JustSP.get().putBoolean("PACK_SEND", true);
                mSwitchAutoPrintPack.setVisibility(View.GONE);
                mSwitchAutoPrintPack.setChecked(false);
                JustSP.get().putBoolean("isAffirmBox", false);
                mSwitchConfirmPack.setVisibility(View.GONE);
                mSwitchConfirmPack.setChecked(false);
                JustSP.get().putBoolean("isPL", false);
                mSwitchPLPack.setChecked(false);
                mSwitchPLPack.setVisibility(View.GONE);
                JustSP.get().putBoolean("AUTO_PRINT_PACK_TO_PACK", false);
                mSwitchBluePrint.setVisibility(View.GONE);
                mSwitchBluePrint.setChecked(false);
                JustSP.get().putBoolean("USE_BLUETOOTH_PRINT", false);
                mSwitchSkuTotalSkuQty.setVisibility(View.GONE);
                mSwitchSkuTotalSkuQty.setChecked(false);
                JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", false);
                mSwitchSkuTotalPackQty.setVisibility(View.GONE);
                mSwitchSkuTotalPackQty.setChecked(false);
                JustSP.get().putBoolean("SKU_TOTAL_PACK_QTY", false);
                mSwitchSkuQtyPackQty.setVisibility(View.GONE);
                mSwitchSkuQtyPackQty.setChecked(false);
                JustSP.get().putBoolean("SKU_QTY_PACK_QTY", false);
                mSwitchChoosePlusQty.setVisibility(View.GONE);
                mSwitchChoosePlusQty.setChecked(false);
                JustSP.get().putBoolean("CHOOSE_PLUS_ORDER", false);
                mSwitchChoosePurchase.setVisibility(View.VISIBLE);
                mSwitchChoosePurchase.setChecked(true);
                JustSP.get().putBoolean("CHOOSE_PURCHASE", true);
            } else {
                // Turning pack-send off restores confirm packing and picks SKU_TOTAL_SKU_QTY as
                // the mode, so the supplier rules of confirm on and one mode on hold again.
                // PACK_SEND is stored false only after the confirm switch is set, and the confirm
                // listener does not read it on its checked path.
                mSwitchConfirmPack.setVisibility(View.VISIBLE);
                JustSP.get().putBoolean("isAffirmBox", true);
                mSwitchConfirmPack.setChecked(true);
                JustSP.get().putBoolean("PACK_SEND", false);
                mSwitchAutoPrintPack.setVisibility(JustSP.get().getBoolean("isAffirmBox", false) ? View.VISIBLE : View.GONE);
                mSwitchBluePrint.setVisibility(View.VISIBLE);
                mSwitchSkuTotalSkuQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
                mSwitchSkuTotalSkuQty.setChecked(true);
                JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", true);
                mSwitchSkuTotalPackQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
                mSwitchSkuQtyPackQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
                mSwitchChoosePlusQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
            }
        });

        // Same-supplier and input-supplier options apply only to non-supplier pack types.
        mSwitchSameSupplier.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.GONE : View.VISIBLE);
        mSwitchSameSupplier.setChecked(JustSP.get().getBoolean("key_to_pack_same_supplier",false));
        mSwitchSameSupplier.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("key_to_pack_same_supplier", isChecked);
            }
        });

        mSwitchInputSupplier.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.GONE : View.VISIBLE);
        mSwitchInputSupplier.setChecked(JustSP.get().getBoolean("key_to_pack_input_supplier",false));
        mSwitchInputSupplier.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("key_to_pack_input_supplier", isChecked);
            }
        });

        ssPrintCode.setCheckedByInit(JustSP.get().getBoolean("key_topack_scanprintcode"));
        ssPrintCode.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("key_topack_scanprintcode",isChecked);
            }
        });

        // Example: type "pick" with isAffirmBox stored true shows the print-code switch, while
        // type "supplier" hides it regardless of the flags.
        if (isFromWhToPack()) {
            if (JustSP.get().getBoolean("isAffirmBox") || JustSP.get().getBoolean("isPL")) {
                ssPrintCode.setVisibility(View.VISIBLE);
            }else{
                ssPrintCode.setVisibility(View.GONE);
            }
        }else{
            ssPrintCode.setVisibility(View.GONE);
        }
    }



    /**
     * Case-insensitive match of mPackType against the warehouse pack types "in", "default",
     * "return" and "pick". Any other value, including "supplier", returns false.
     */
    private boolean isFromWhToPack(){
        return StringUtil.equalsIgnoreCase(mPackType, "in")||StringUtil.equalsIgnoreCase(mPackType, "default")
                ||StringUtil.equalsIgnoreCase(mPackType, "return")||StringUtil.equalsIgnoreCase(mPackType, "default")
                ||StringUtil.equalsIgnoreCase(mPackType, "pick");
    }

    /**
     * Runs only at open. When on, it hides and unchecks the confirm, auto-print, Bluetooth, mode
     * and plus-order switches and stores them false. Because isOpen comes from the stored
     * PACK_SEND, any listener that runs on unchecking sees pack-send on and does not force its
     * switch back. When off, it restores visibility only and leaves stored values alone. Unlike
     * the pack-send listener, it never touches CHOOSE_PURCHASE.
     */
    private void isPackSendOpen(boolean isOpen) {//供应商有箱号送货后的显示逻辑
        if (isOpen) {
            mSwitchConfirmPack.setVisibility(View.GONE);
            mSwitchConfirmPack.setChecked(false);
            JustSP.get().putBoolean("isAffirmBox", false);
            mSwitchAutoPrintPack.setVisibility(View.GONE);
            mSwitchAutoPrintPack.setChecked(false);
            JustSP.get().putBoolean("AUTO_PRINT_PACK_TO_PACK", false);
            mSwitchBluePrint.setVisibility(View.GONE);
            mSwitchBluePrint.setChecked(false);
            JustSP.get().putBoolean("USE_BLUETOOTH_PRINT", false);
            mSwitchSkuTotalSkuQty.setVisibility(View.GONE);
            mSwitchSkuTotalSkuQty.setChecked(false);
            JustSP.get().putBoolean("SKU_TOTAL_SKU_QTY", false);
            mSwitchSkuTotalPackQty.setVisibility(View.GONE);
            mSwitchSkuTotalPackQty.setChecked(false);
            JustSP.get().putBoolean("SKU_TOTAL_PACK_QTY", false);
            mSwitchSkuQtyPackQty.setVisibility(View.GONE);
            mSwitchSkuQtyPackQty.setChecked(false);
            JustSP.get().putBoolean("SKU_QTY_PACK_QTY", false);
            mSwitchChoosePlusQty.setVisibility(View.GONE);
            mSwitchChoosePlusQty.setChecked(false);
            JustSP.get().putBoolean("CHOOSE_PLUS_ORDER", false);
        } else {
            mSwitchConfirmPack.setVisibility(View.VISIBLE);
            mSwitchAutoPrintPack.setVisibility(JustSP.get().getBoolean("isAffirmBox", false) ? View.VISIBLE : View.GONE);
            mSwitchBluePrint.setVisibility(View.VISIBLE);
            mSwitchSkuTotalSkuQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
            mSwitchSkuTotalPackQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
            mSwitchSkuQtyPackQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
            mSwitchChoosePlusQty.setVisibility(TextUtils.equals(mPackType, "supplier") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 至少一个切只有一个开关打开
     *
     * @param type String
     * @return boolean
     */
    private boolean isSupplierPack(String type) {
        // Returns true only when the pack type is "supplier", pack-send is off and no mode other
        // than the named one is stored on. "All" checks all three modes, and any unknown type
        // returns true. Example: supplier, pack-send off, SKU_TOTAL_PACK_QTY and SKU_QTY_PACK_QTY
        // both false gives true for "SKU_TOTAL_SKU_QTY", so that switch is turned back on.
        switch (type) {
            case "SKU_TOTAL_SKU_QTY":
                return !(JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                        || JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)
                        || !TextUtils.equals(mPackType, "supplier") || JustSP.get().getBoolean("PACK_SEND",false));
            case "SKU_TOTAL_PACK_QTY":
                return !(JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                        || JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)
                        || !TextUtils.equals(mPackType, "supplier") || JustSP.get().getBoolean("PACK_SEND",false));
            case "SKU_QTY_PACK_QTY":
                return !(JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                        || JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                        || !TextUtils.equals(mPackType, "supplier") || JustSP.get().getBoolean("PACK_SEND",false));
            case "All":
                return !(JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)
                        || JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)
                        || JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)
                        || !TextUtils.equals(mPackType, "supplier") || JustSP.get().getBoolean("PACK_SEND",false));
            default:
                return true;
        }
    }

    /**
     * Builds the result for the caller from the stored settings; the top-bar back button also
     * comes here through backClick.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        // Packing-mode code from the stored modes is "1", "2", "3", or "0" when none is on. Later
        // checks win, so with SKU_TOTAL_SKU_QTY and SKU_QTY_PACK_QTY both stored the code is "3".
        String packCode = JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false) ? "1" : "0";
        packCode = JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false) ? "2" : packCode;
        packCode = JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false) ? "3" : packCode;
        // True only for suppliers, when the caller's mode code is non-empty and differs, or when
        // the plus-order, one-pack or purchaser choice differs from the caller's snapshot.
        // Example: mGysPackType "1", and the user switched to SKU_TOTAL_PACK_QTY, giving "2", so
        // the flag is true.
        mBundle.putBoolean("isChangePackType", TextUtils.equals(mPackType, "supplier")
                && (StringUtil.isNotEmpty(mGysPackType) && !TextUtils.equals(mGysPackType, packCode)
                || isPlusOrder != JustSP.get().getBoolean("CHOOSE_PLUS_ORDER", false)
                || isChooseOnePack != JustSP.get().getBoolean("ONE_PACK", false)
                || isChoosePurchase != JustSP.get().getBoolean("CHOOSE_PURCHASE", false)));
        // With scanned items present, a mode, plus-order or purchaser change needs confirmation
        // before leaving; a one-pack change alone does not prompt. Cancelling keeps the user on
        // this screen, and confirming adds isReset to the same bundle.
        if (TextUtils.equals(mPackType, "supplier")
                && isHaveScanItems
                && (StringUtil.isNotEmpty(mGysPackType) && !TextUtils.equals(mGysPackType, packCode)//装箱方式发生了改变
                || isPlusOrder != JustSP.get().getBoolean("CHOOSE_PLUS_ORDER", false)//是否选择越单方式发生了改变
                || isChoosePurchase != JustSP.get().getBoolean("CHOOSE_PURCHASE", false)//是否选择采购商发生了改变
                )) {
            goToPackSettingTip(new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    mBundle.putBoolean("isReset", true);
                    mIntent.putExtras(mBundle);
                    // Result code 100 is set on both exit paths. The caller receives
                    // isChangePackType either way, and isReset only after confirmation.
                    setResult(100, mIntent);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            mIntent.putExtras(mBundle);
            setResult(100, mIntent);
            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }
    /**
     * Wraps the confirmation dialog so the given callback receives confirm and cancel unchanged.
     */
    private void goToPackSettingTip(final DialogJst.OnActionListener callback) {
        DialogJst.sendConfrimMessage(this, "有装箱清单未保存或打印，是否清空并切换录入方式？", new DialogJst.OnActionListener() {
            @Override
            public void onConfirm() {
                callback.onConfirm();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * Routes the top-bar back button through onBackPressed, so it returns the same result and
     * prompt as the system back key.
     */
    View.OnClickListener backClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                onBackPressed();
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // The back button is looked up and wired again on every resume.
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backClick);
    }

    @Override
    protected void onDestroy() {
        // Replaces the content view with an empty View before the base teardown, which removes the
        // inflated layout from the window.
        View view =  new View(getBaseContext() );
        setContentView(view);
        super.onDestroy();
    }
}
