/*
 * Settings screen for two inbound-count flows, chosen by the intent extra "type". "2" is the
 * to-pack flow and "1", the default, is the plain count flow. Each flow has its own boolean fields
 * and preference keys: pack keys are unsuffixed and count keys mostly end in "_1". onCreate looks
 * up views, then attaches switch listeners, then loads stored values into the switches. Because
 * the listeners are already attached when values are loaded, those setChecked calls run the
 * listeners and their cross-switch rules. Some listeners write preferences at once; the rest fill
 * fields that onBackPressed saves, after which a before/after snapshot decides the isChangeSetting
 * result extra.
 */
package com.tortarel.JustErp.app.wms.erp.incount.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.incount.adapter.ErpCustomLabelAdapter;
import com.tortarel.JustErp.app.wms.erp.incount.constant.InCountConstant;
import com.tortarel.JustErp.app.wms.erp.incount.model.CustomLabelResBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.style.view.MTextView;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 入库点数、入库装箱选项
 */
public class ErpInCountSettingActivity extends ErpBaseActivity implements View.OnClickListener {

    /**
     * Top back button. Its click, and a PDA back key routed through finish(), both lead to
     * onBackPressed, where the mode's fields are saved.
     */
    private View backBtn;
    private SwitchCompat supplierSlideSwitch;
    private RelativeLayout spplierLayout;
    private SwitchCompat oldpackSlideSwitch;
    private RelativeLayout oldPackLayout;
    private SwitchCompat adjustSlideSwitch;
    private RelativeLayout bymuchLayout;
    private SwitchCompat bymuchSlideSwitch;
    private SwitchCompat inputQcSlideSwitch;
    private SwitchCompat productSlideSwitch;
    private RelativeLayout productLayout;
    private SwitchCompat inputLockSwitch;
    private RelativeLayout printPackListLayout;
    private SwitchCompat printPackListSwitch;
    //自动打印箱码
    private View autoPrintBoxContainer;
    /**
     * Backed directly by the preference "incuont_box_auto_print" with no field, so toggling it is
     * saved at once rather than in onBackPressed.
     */
    private SwitchCompat autoPrintBoxSwitch;

    private RelativeLayout onShelvesLayout;
    private SwitchCompat wareHouseOnShelvesSwitch;

    /**
     * The zhujian group: the switch sets isZhujian and shows or hides the edit box, the box holds
     * the count, and the confirm button is visible only while the box has focus or until a valid
     * count is confirmed.
     */
    private LinearLayout ll_zhujian;
    private SwitchCompat mZhujianQtySlide;
    private EditText mZhujianEditText;
    private Button mZhujianQtyConfirmBtn;

    /**
     * Plain per-mode flags: each listener sets the unsuffixed field in pack mode or the "_1" field
     * in normal mode, and nothing else.
     */
    private SwitchCompat deliverynoSwitch;
    private SwitchCompat backupSwitch;
    /**
     * moSwitch, bioSwitch, mSsMatchLid and mSsMatchOuterPoId are kept mutually exclusive by their
     * listeners: checking any one unchecks the other three.
     */
    private SwitchCompat moSwitch;
    private SwitchCompat bioSwitch;
    private SwitchCompat mSsMatchLid;//匹配lid
    private SwitchCompat mSsMatchOuterPoId;//外部单号匹配
    private RelativeLayout layout_sn_check;
    private RelativeLayout layout_input_sn;
    /**
     * Checking inputSnSwitch reveals layout_sn_check. Unchecking it hides that row and also
     * unchecks snCheckSwitch, so SN checking can never stay on without SN input.
     */
    private SwitchCompat inputSnSwitch;
    private SwitchCompat snCheckSwitch;
    /**
     * Checked means isByPo (or isByPo_1) is true. Its listener hides the supplier, supplier-match
     * and input-lock rows and clears their flags; unchecking shows them again.
     */
    private SwitchCompat incountSlideSwitch;
    /**
     * rlMinLifecycle and isMinLifecycleToggle stay null unless produced-batch is enabled, because
     * the minLifecycle stub is inflated only then in initListener. Code that touches them must
     * check for null.
     */
    private RelativeLayout rlMinLifecycle;
    private RelativeLayout layoutInputLock;
    private SwitchCompat isMinLifecycleToggle;
    /**
     * The purchase-tip row is shown only while the inbound switch is checked. Its switch state
     * lives in the preference "incount_purchase_ordermark".
     */
    private RelativeLayout mPurchaseTipContianer;
    private SwitchCompat mPurchaseTipSwitch;

    //是否开启匹配缺货单
    private RelativeLayout mLackOrderContainer;
    /**
     * Backed by the preference "incount_match_lack_order". Its row appears only in normal mode
     * when the server config enables automatic matching.
     */
    private SwitchCompat mLackOrderSwitch;


    /**
     * Inflated only when isProductOpen is true. Before that, and when it is false, the
     * min-lifecycle row does not exist.
     */
    private ViewStub minLifecycle;
    private ViewStub checkSupplier; // 以进项单号 匹配供应商

    private RelativeLayout rlCheckSupplier; // 以进项单号 匹配供应商
    /**
     * Unlike most flags, its state is saved immediately in its listener as the string "true" or
     * "false" under isCheckSupplier or isCheckSupplier_1, not in onBackPressed.
     */
    private SwitchCompat isCheckSupplierToggle;


    /**
     * Result sent back in onBackPressed: true when the mode's settings snapshot differs from the
     * one taken at the start of initValue.
     */
    private boolean isChangeSetting;

    /**
     * On means the preference INCOUNT_USE_BLUETOOTH_PRINT holds a non-empty string; initValue
     * derives the switch state from exactly that.
     */
    private SwitchCompat bthSlideSwitch;

    /**
     * Print-count box, shown only while Bluetooth printing is on. Its button appears only while
     * the box has focus and saves a per-mode count.
     */
    private EditText mEtPrintNum;
    private Button mBtPrintNum;
    private SwitchCompat allowMixSwitch;
    private RelativeLayout mLayoutAllowMix;
    private MTextView mTvPurchaseChange;//自定义标签选择
    private RelativeLayout mLayoutPurchaseSetting;
    private TextView mTvPurchaseSettingInfo;

    //入库点数是否都可以编辑数量
    private RelativeLayout mLlCanEditQty;
    private SwitchCompat mSsCanEditQty;
    private RelativeLayout mRlDirectAllowIn;
    private SwitchCompat mSsDirectAllowIn;
    //匹配外部推单号的开关
    private RelativeLayout mRlMatchOuterPoId;

    private SwitchCompat inputWarehouseSwitch; // 匹配货位

    /**
     * Recreated on each showDialog call over the shared mCustomLabelList. Its selectedModel is
     * what the dialog's commit button reads.
     */
    private ErpCustomLabelAdapter mCustomLabelAdapter;

    private SettingSwitchItem mScanPrintSwitch;//扫码打印
    private SettingSwitchItem mPriceSwitch;//记录价格
    /**
     * Writes "key_incount_input_bind_bin" with no mode suffix. It is hidden in pack mode and shown
     * in normal mode only under the config and menu conditions in initValue.
     */
    private SettingSwitchItem mSsInputBindBin;//采购进项+扫码绑定库位

    /**
     * Writes a per-mode key at once. When checked it unchecks inputWarehouseSwitch and, in normal
     * mode, the on-shelves switch; those two uncheck it in turn when dynamic bins are supported.
     */
    private SettingSwitchItem mSsiDynamicBin;//动态库位

    /**
     * Saved in onBackPressed under "isWarehouseEntryZhuJian", a key with no mode suffix, so both
     * modes share one zhujian on/off setting.
     */
    private boolean isZhujian;

    private boolean isInputLock;              //是否采购进仓
    private boolean isInputSn;              //是否录入SN号
    private boolean isCheckSn;              //是否校验SN号
    /**
     * Working copies for the to-pack mode (type "2"). initValue loads them from unsuffixed keys
     * and onBackPressed writes them back. isOldPack is forced to false and its row is hidden.
     */
    private boolean isProduct, isOldPack, isByPo, isByMuch, inputQC, isAdjust, isInputWarehouse, isSupplier, isBackup,
            isDeliveryNo, isPrintPackList, isMo, isBio, isCheckSupplier, isAllowMix, isLId;
    /**
     * Snapshot from getSettingDataStr, taken at the start of initValue before any setChecked call
     * can write preferences; onBackPressed compares against it.
     */
    private String mSettingDateStr;
    /**
     * Copied from _WMSSetting.EnableProducedBatch before the views are built. It decides whether
     * the product row is shown and whether the min-lifecycle stub is inflated.
     */
    private boolean isProductOpen;

    private boolean isInputLock_1;              //是否采购进仓
    private boolean isInputSn_1;              //是否录入SN号
    private boolean isCheckSn_1;              //是否校验SN号
    /**
     * Working copies for the normal count mode (type "1"), loaded from and saved to the "_1" keys.
     * isOnShelves_1 exists only in this group because the on-shelves row shows only in normal
     * mode.
     */
    private boolean isProduct_1, isOldPack_1, isByPo_1, isByMuch_1, inputQC_1, isAdjust_1, isInputWarehouse_1, isSupplier_1,
            isBackup_1, isDeliveryNo_1, isOnShelves_1, isMo_1, isBio_1, isCheckSupplier_1, isLId_1;
    /**
     * Outer-order match flags. They are saved under in_count_is_outer_po_id and
     * in_count_is_outer_po_id_1, not under a key named after the field.
     */
    private boolean isOuterPoId;
    private boolean isOuterPOId_1;
    /**
     * "1" selects the normal count flow and "2" the to-pack flow. onCreate may replace it from the
     * intent extra "type".
     */
    private String mType = "1";
    /**
     * Set by onKeyDown for a back key on a PDA device. While true, finish() is redirected through
     * the back button so settings are saved first.
     */
    private boolean isOnKeyBack;
    /**
     * 导入自定义标签名称列表
     */
    private List<CustomLabelResBean.ItemBean> mCustomLabelList = new ArrayList<>();

    /**
     * The three init steps must run in this order. Views are looked up first, listeners are
     * attached next, and values are applied last, so that initValue's setChecked calls trigger the
     * dependency rules in the listeners. mType and isProductOpen must be set before initComponse,
     * because the mode picks the title and rows there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount_setting);
        this.isProductOpen = _WMSSetting.EnableProducedBatch;
        // Without a "type" extra, mType keeps its default "1", the normal count mode.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
            mType = getIntent().getExtras().getString("type");
        }
        this.initComponse();
        this.initListener();
        this.initValue();
    }

    /**
     * Only "2" counts as pack mode and only "1" as normal mode. With any other type both helpers
     * return false, so the mode branches in the listeners update no field.
     */
    private boolean isToPackMode() {
        return mType.equals("2");
    }

    private boolean isNormalMode() {
        return mType.equals("1");
    }

    /**
     * Looks up every view used later and sets the title by mode. Apart from bymuchSlideSwitch and
     * printPackListSwitch, which initListener looks up, all later view references come from here.
     */
    private void initComponse() {
        this.ll_zhujian = (LinearLayout) this.findViewById(R.id.ll_zhujian);
        this.mZhujianQtySlide = (SwitchCompat) this.findViewById(R.id.zhujianQtySlide);
        this.mZhujianEditText = (EditText) this.findViewById(R.id.zhujianEditText);
        this.mZhujianQtyConfirmBtn = (Button) this.findViewById(R.id.zhujianQtyConfirmBtn);

        oldPackLayout = (RelativeLayout) findViewById(R.id.setting_oldpack_layout);
        spplierLayout = (RelativeLayout) findViewById(R.id.setting_supplier_layout);
        productLayout = (RelativeLayout) findViewById(R.id.layout_inCount_product);
        minLifecycle = (ViewStub) findViewById(R.id.minLifecycle);
        layout_sn_check = (RelativeLayout) findViewById(R.id.layout_sn_check);
        layoutInputLock= (RelativeLayout) findViewById(R.id.layout_input_lock);
        checkSupplier = (ViewStub) findViewById(R.id.rl_checksupplier);

        backBtn = findViewById(R.id.top_back_btn);

        supplierSlideSwitch = (SwitchCompat) findViewById(R.id.setting_supplier_status);
        oldpackSlideSwitch = (SwitchCompat) findViewById(R.id.setting_oldpack_status);
        adjustSlideSwitch = (SwitchCompat) findViewById(R.id.setting_adjustment_status);
        bymuchLayout = (RelativeLayout) findViewById(R.id.setting_bymuch);
        inputQcSlideSwitch = (SwitchCompat) findViewById(R.id.setting_input_pc);
        productSlideSwitch = (SwitchCompat) findViewById(R.id.setting_product_number);
        this.inputLockSwitch = (SwitchCompat) findViewById(R.id.slide_input_lock);
        printPackListLayout = (RelativeLayout) findViewById(R.id.layout_inCount_print_pack_list);
        onShelvesLayout = (RelativeLayout) findViewById(R.id.layout_inCount_warehouse_onShelves);

        deliverynoSwitch = (SwitchCompat) findViewById(R.id.setting_warehouse_deliveryno);
        backupSwitch = (SwitchCompat) findViewById(R.id.setting_warehouse_backup);
        moSwitch = (SwitchCompat) findViewById(R.id.setting_mo);
        bioSwitch = (SwitchCompat) findViewById(R.id.setting_bio);
        mSsMatchLid = (SwitchCompat) findViewById(R.id.ss_match_lid);
        mSsMatchOuterPoId = (SwitchCompat) findViewById(R.id.ss_match_ex_oid);
        this.layout_input_sn = (RelativeLayout) this.findViewById(R.id.layout_input_sn);
        inputSnSwitch = (SwitchCompat) findViewById(R.id.setting_input_sn);
        snCheckSwitch = (SwitchCompat) findViewById(R.id.setting_sn_check);

        this.incountSlideSwitch = (SwitchCompat) this.findViewById(R.id.setting_incount_status);
        mPurchaseTipContianer = (RelativeLayout) findViewById(R.id.purchase_tip_contianer);
        mPurchaseTipSwitch = (SwitchCompat) findViewById(R.id.purchase_tip_switch);
        mLackOrderContainer = (RelativeLayout) findViewById(R.id.ll_lack_order);
        mLackOrderSwitch = (SwitchCompat) findViewById(R.id.switch_lack_order);

        autoPrintBoxContainer = findViewById(R.id.autoprint_box_layout);
        autoPrintBoxSwitch = (SwitchCompat) findViewById(R.id.autoprint_box_slide);

        this.bthSlideSwitch = (SwitchCompat) this.findViewById(R.id.setting_print_useblt);
        this.mEtPrintNum = (EditText) this.findViewById(R.id.et_print_num);
        this.mBtPrintNum = (Button) this.findViewById(R.id.btn_print_num);
        this.mLlCanEditQty = (RelativeLayout) this.findViewById(R.id.rl_can_edit_qty);
        this.mSsCanEditQty = (SwitchCompat) this.findViewById(R.id.switch_can_edit_qty);
        this.mRlDirectAllowIn = (RelativeLayout) this.findViewById(R.id.rl_direct_allow_in);
        this.mSsDirectAllowIn = (SwitchCompat) this.findViewById(R.id.switch_direct_allow_in);
        this.mLayoutAllowMix = (RelativeLayout) this.findViewById(R.id.layout_allow_mix);
        this.allowMixSwitch = (SwitchCompat) this.findViewById(R.id.setting_allow_mix);
        //匹配外部推单号的开关
        this.mRlMatchOuterPoId = (RelativeLayout) this.findViewById(R.id.rl_match_ex_oid);

        // The supplier-match stub is inflated here unconditionally, so rlCheckSupplier and its
        // toggle are non-null for all later code, unlike the min-lifecycle stub.
        this.rlCheckSupplier = (RelativeLayout) this.checkSupplier.inflate();

        this.isCheckSupplierToggle = (SwitchCompat) this.rlCheckSupplier.findViewById(R.id.setting_checksupplier_status);
        this.inputWarehouseSwitch = (SwitchCompat) this.findViewById(R.id.switch_rl_input_warehouse); //匹配货位


        mPriceSwitch = (SettingSwitchItem) this.findViewById(R.id.record_price);
        mSsInputBindBin = (SettingSwitchItem) this.findViewById(R.id.ss_input_bind_bin);//采购进项+扫码绑定库位
        mScanPrintSwitch = (SettingSwitchItem) this.findViewById(R.id.ss_scan_print);//扫码打印
        mSsiDynamicBin = (SettingSwitchItem) this.findViewById(R.id.ssi_dynamic_bin);
        this.wareHouseOnShelvesSwitch = (SwitchCompat) this.findViewById(R.id.setting_warehouse_onShelves);

        this.mTvPurchaseChange = (MTextView) this.findViewById(R.id.tv_purchase_setting_change);
        mLayoutPurchaseSetting = (RelativeLayout) this.findViewById(R.id.layout_purchase_setting);
        mTvPurchaseSettingInfo = (TextView) this.findViewById(R.id.tv_purchase_setting_info);
        // The price row appears only when the remote flag "key_incount_price_remote" is true. Its
        // on/off value is a separate per-mode local key set in initListener.
        this.mPriceSwitch.setVisibility(JustSP.get().getBoolean("key_incount_price_remote") ? View.VISIBLE : View.GONE);
        // A type other than "1" or "2" leaves the title unchanged.
        if (this.isToPackMode()) {
            this.setTitle("入库装箱设置");
        } else if (this.isNormalMode()) {
            this.setTitle("入库点数设置");
        }


    }

    /**
     * Attaches every switch listener and decides which rows are visible for the current mode.
     * Switches backed directly by preferences get their stored value before the listener is
     * attached, so loading them writes nothing. Field-backed switches are set later in initValue,
     * after their listeners exist.
     */
    private void initListener() {
        backBtn.setOnClickListener(this);

        /* 采购入库 供应商switch */
        supplierSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking only sets the mode's supplier flag. All the rules sit in the uncheck
                // path below.
                if (isChecked) {
                    if (isToPackMode()) {
                        isSupplier = true;
                    }
                    else if (isNormalMode()) {
                        isSupplier_1 = true;
                    }
                } else {
                    //开启生产批次管控规则-供应商：不能取消这个选项
                    if (isToPackMode() && _WMSSetting.ProducedBatchWarehouseRules == 2 && isProduct && !isByPo || (!isToPackMode() && _WMSSetting.ProducedBatchWarehouseRules == 2 && isProduct_1 && !isByPo_1)) {
                        // The condition groups as (pack mode, rule 2, isProduct, not isByPo) or
                        // (not pack mode, rule 2, isProduct_1, not isByPo_1), because && binds
                        // tighter than ||. When it holds, setChecked(true) reruns this listener's
                        // checked branch, restoring the flag, and a toast explains the refusal.
                        supplierSlideSwitch.setChecked(true);
                        showToast("开启生产批次管控规则-供应商生产批次信息，不能关闭录入供应商功能");
                    } else {
                        // Turning supplier entry off also unchecks the match-by-inbound-order
                        // toggle, whose listener saves "false". The reverse link, where that
                        // toggle being on forces supplier on, sits in the toggle's own listener.
                        if (isToPackMode()) {
                            isSupplier = false;
                        }else if (isNormalMode()) {
                            isSupplier_1 = false;
                        }
                        //isCheckSupplierToggle 以订单号 匹配供应商
                        isCheckSupplierToggle.setChecked(false);
                    }
                }
            }
        });


        /* 返送旧箱码 */
        oldpackSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isToPackMode()) {
                        isOldPack = true;
                    }else if (isNormalMode()) {
                        isOldPack_1 = true;
                    }
                } else {
                    if (isToPackMode()) {
                        isOldPack = false;
                    }else if (isNormalMode()) {
                        isOldPack_1 = false;
                    }
                }
            }
        });

        /* 导入调整单 */
        adjustSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isToPackMode()) {
                        isAdjust = true;
                    }else if (isNormalMode()) {
                        isAdjust_1 = true;
                    }
                } else {
                    if (isToPackMode()) {
                        isAdjust = false;
                    }else if (isNormalMode()) {
                        isAdjust_1 = false;
                    }
                }
            }
        });

        ///  如果是入库装箱设置，多批次装箱开关显示
        if (this.isToPackMode()) {
            // The multi-batch row is only offered in pack mode. Normal mode hides it and clears
            // isByMuch_1 here, although initValue later reloads isByMuch_1 from "isByMuch_1".
            bymuchLayout.setVisibility(View.VISIBLE);
        }else if (isNormalMode()) {
            bymuchLayout.setVisibility(View.GONE);
            this.isByMuch_1 = false;
        }
        // Looked up here rather than in initComponse. It must be assigned before initValue calls
        // setChecked on it.
        bymuchSlideSwitch = (SwitchCompat) findViewById(R.id.setting_bymuch_status);
        /* 允许多批次装箱 */
        bymuchSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isToPackMode()) {
                        isByMuch = true;
                    }else if (isNormalMode()) {
                        isByMuch_1 = true;
                    }
                } else {
                    if (isToPackMode()) {
                        isByMuch = false;
                    }else if (isNormalMode()) {
                        isByMuch_1 = false;
                    }
                }
            }
        });

        /* 入库前箱码校验开关 */
        inputQcSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isToPackMode()) {
                        inputQC = true;
                    }else if (isNormalMode()) {
                        inputQC_1 = true;
                    }
                } else {
                    if (isToPackMode()) {
                        inputQC = false;
                    }else if (isNormalMode()) {
                        inputQC_1 = false;
                    }
                }
            }
        });


		/*生产批号指定成品编号开关*/
        productSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isToPackMode()) {
                        isProduct = true;
                    } else if (isNormalMode()) {
                        isProduct_1 = true;
                    }
                    // With ProducedBatchWarehouseRules 2 and isByPo false, turning product on also
                    // checks the supplier switch. That switch's listener then sets the current
                    // mode's supplier flag.
                    if (_WMSSetting.ProducedBatchWarehouseRules == 2 && !isByPo) {
                        //开启上面功能后，则这个功能支持勾选且必须勾选上
                        supplierSlideSwitch.setChecked(true);
                    }
                    // rlMinLifecycle is null when produced-batch is off, hence the check. This
                    // branch is the only place it becomes visible, including when initValue
                    // restores a stored product flag.
                    if (rlMinLifecycle != null) rlMinLifecycle.setVisibility(View.VISIBLE);
                } else {
                    // When isProducedBatchByDefaultPack() holds, the uncheck is undone.
                    // Re-checking reruns the checked branch above, and the return keeps the
                    // product flag from being cleared.
                    if (isProducedBatchByDefaultPack()) {
                        showToast("开启生产批次到暂存位，入库点数、入库装箱 生产批次为必填项");
                        productSlideSwitch.setChecked(true);
                        return;
                    }
                    if (isToPackMode()) {
                        isProduct = false;
                    } else if (isNormalMode()) {
                        isProduct_1 = false;
                    }

                    // The toggle and rlMinLifecycle are assigned together, so checking one for
                    // null covers both. Unchecking the toggle also saves "false" for it through
                    // its own listener.
                    if (isMinLifecycleToggle != null) {
                        rlMinLifecycle.setVisibility(View.GONE);
                        isMinLifecycleToggle.setChecked(false);
                    }
                }
            }
        });

        /*录入采购进仓开关*/
        this.inputLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isToPackMode()) {
                        isInputLock = true;
                    }else if (isNormalMode()) {
                        isInputLock_1 = true;
                    }
                } else {
                    if (isToPackMode()) {
                        isInputLock = false;
                    }else if (isNormalMode()) {
                        isInputLock_1 = false;
                    }
                }
            }
        });
        // 打印箱单开关
        printPackListLayout.setVisibility(View.GONE);
        if (this.isToPackMode()) {
            // printPackListSwitch is assigned only in pack mode and is null otherwise, which is
            // why only the pack branch of initValue touches it.
            printPackListSwitch = (SwitchCompat) findViewById(R.id.setting_print_pack_list);
            printPackListSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isPrintPackList = isChecked;
                }
            });
        }

        if (isToPackMode()) {
            autoPrintBoxContainer.setVisibility(View.VISIBLE);
            // Seeds the auto-print preference with true the first time, so a missing key reads as
            // on.
            if (!JustSP.get().containsKey("incuont_box_auto_print")) {
                //默认打开
                JustSP.get().putBoolean("incuont_box_auto_print", true);
            }
            autoPrintBoxSwitch.setChecked(JustSP.get().getBoolean("incuont_box_auto_print"));
            autoPrintBoxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JustSP.get().putBoolean("incuont_box_auto_print", isChecked);
                }
            });
        }
        else {
            autoPrintBoxContainer.setVisibility(View.GONE);
        }


        this.autoPrintBoxContainer.setVisibility(View.GONE);

        /* 上架开关 */
        if (isToPackMode()) {
            onShelvesLayout.setVisibility(View.GONE);
        } else if (this.isNormalMode()) {
            onShelvesLayout.setVisibility(View.VISIBLE);
            this.isOnShelves_1 = false;
            wareHouseOnShelvesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isOnShelves_1 = isChecked;
                    // When dynamic bins are supported, on-shelves and dynamic bin cannot both be
                    // on. Checking this switch unchecks the dynamic-bin item, whose listener saves
                    // false.
                    if (isChecked && WmsConfig.getInstance().getConfig().isDynamicBinSupport()) {
                        //动态库位和上架库位只能开一个
                        mSsiDynamicBin.setChecked(false);
                    }
                }
            });
        }

        /* 物流单号开关 */
        deliverynoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Plain per-mode flag. No other switch depends on it.
                if (isChecked) {
                    if (isToPackMode()) {
                        isDeliveryNo = true;
                    }else if (isNormalMode()) {
                        isDeliveryNo_1 = true;
                    }
                } else {
                    if (isToPackMode()) {
                        isDeliveryNo = false;
                    }else if (isNormalMode()) {
                        isDeliveryNo_1 = false;
                    }
                }
            }
        });
        /* 容错数量开关 */
        backupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isToPackMode()) {
                        isBackup = true;
                    }else if (isNormalMode()) {
                        isBackup_1 = true;
                    }
                } else {
                    if (isToPackMode()) {
                        isBackup = false;
                    }else if (isNormalMode()) {
                        isBackup_1 = false;
                    }
                }
            }
        });

        /* 入库点数，生产单号开关 */
        moSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking mo unchecks bio, lid and outer-order, and each of their listeners then
                // clears its own flag. They do the same to mo, so the switch checked last wins.
                // For example, in initValue bio is applied after mo: if both are stored true,
                // bio's listener unchecks mo and isMo ends false.
                if (isChecked) {
                    if (isToPackMode()) {
                        isMo = true;
                    }
                    else if (isNormalMode()) {
                        isMo_1 = true;
                    }
                    //极速入库点数里(点数-按预收货点数)选择生产单开关就不选中批次开关
                    bioSwitch.setChecked(false);
                    mSsMatchLid.setChecked(false);
                    mSsMatchOuterPoId.setChecked(false);
                } else {
                    if (isToPackMode()) {
                        isMo = false;
                    }
                    else if (isNormalMode()) {
                        isMo_1 = false;
                    }
                }
            }
        });

        /* 入库点数，批次开关 */
        bioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the mo rule: checking bio unchecks mo, lid and outer-order, and an
                // uncheck only clears this flag without touching the others.
                if (isChecked) {
                    if (isToPackMode()) {
                        isBio = true;
                    }
                    else if (isNormalMode()) {
                        isBio_1 = true;
                    }
                    //极速入库点数里(点数-按预收货点数)选择批次开关就不选中生产单开关
                    moSwitch.setChecked(false);
                    mSsMatchLid.setChecked(false);
                    mSsMatchOuterPoId.setChecked(false);
                } else {
                    if (isToPackMode()) {
                        isBio = false;
                    }
                    else if (isNormalMode()) {
                        isBio_1 = false;
                    }
                }
            }
        });

        //锁 匹配箱码
        mSsMatchLid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the lid match unchecks mo, bio and outer-order. In initValue it is
                // applied after mo and bio, so a stored lid flag overrides both.
                if (isChecked) {
                    if (isToPackMode()) {
                        isLId = true;
                    }
                    else if (isNormalMode()) {
                        isLId_1 = true;
                    }
                    //极速入库点数里(点数-按预收货点数)选择匹配箱码就不选中生产单和批次开关
                    moSwitch.setChecked(false);
                    bioSwitch.setChecked(false);
                    mSsMatchOuterPoId.setChecked(false);
                } else {
                    if (isToPackMode()) {
                        isLId = false;
                    }
                    else if (isNormalMode()) {
                        isLId_1 = false;
                    }
                }
            }
        });
        //匹配外部推单号的开关
        this.mRlMatchOuterPoId.setVisibility(WmsConfig.getInstance().getConfig().IsTPWMergeDelivery ? View.VISIBLE : View.GONE);
        mSsMatchOuterPoId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking outer-order unchecks mo, bio and lid. It is the last of the four
                // applied in initValue, so a stored true here wins over the others.
                if (isChecked) {
                    if (isToPackMode()) {
                        isOuterPoId = true;
                    }
                    else if (isNormalMode()) {
                        isOuterPOId_1 = true;
                    }
                    //极速入库点数里(点数-按预收货点数)选择外部推单号匹配就不选中生产单和批次开关
                    moSwitch.setChecked(false);
                    bioSwitch.setChecked(false);
                    mSsMatchLid.setChecked(false);
                } else {
                    if (isToPackMode()) {
                        isOuterPoId = false;
                    }
                    else if (isNormalMode()) {
                        isOuterPOId_1 = false;
                    }
                }
            }
        });
        // Without the GetSeriesNumberSku setting, the mode's SN-input flag is cleared. initValue
        // also ANDs the stored value with the same setting, so it cannot come back on.
        if (!this._WMSSetting.GetSeriesNumberSku) {
            if (isToPackMode()) {
                isInputSn = false;
            }
            else if (isNormalMode()) {
                isInputSn_1 = false;
            }
        }
        layout_input_sn.setVisibility(_WMSSetting.GetSeriesNumberSku ? View.VISIBLE : View.GONE);
        inputSnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isToPackMode()) {
                        isInputSn = true;
                    }
                    else if (isNormalMode()) {
                        isInputSn_1 = true;
                    }
                    layout_sn_check.setVisibility(View.VISIBLE);
                } else {
                    // Clears both the input and check flags directly and also unchecks
                    // snCheckSwitch. Its listener would clear the check flag as well, but the
                    // direct write covers the case where it was already unchecked.
                    if (isToPackMode()) {
                        isInputSn = false;
                        isCheckSn = false;
                    }
                    else if (isNormalMode()) {
                        isInputSn_1 = false;
                        isCheckSn_1 = false;
                    }
                    layout_sn_check.setVisibility(View.GONE);
                    snCheckSwitch.setChecked(false);
                }
            }
        });
        snCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isToPackMode()) {
                        isCheckSn = true;
                    }
                    else if (isNormalMode()) {
                        isCheckSn_1 = true;
                    }
                } else {
                    if (isToPackMode()) {
                        isCheckSn = false;
                    }
                    else if (isNormalMode()) {
                        isCheckSn_1 = false;
                    }
                }
            }
        });
        //供应商生产商品/样品：安全期管控，选择样品：SKU录入批次；选择供应商生产商品：SKU可选择录入批次/sn码；->开关
        if (this.isProductOpen) { //后台开关 当开关打开时显示这些针对选项
            // Inflating the stub replaces it in the layout, so this may run only once.
            // rlMinLifecycle starts hidden and appears only when the product switch's checked
            // branch runs.
            productLayout.setVisibility(View.VISIBLE);
            rlMinLifecycle = (RelativeLayout) minLifecycle.inflate();
            rlMinLifecycle.setVisibility(View.GONE);
            isMinLifecycleToggle = (SwitchCompat) rlMinLifecycle.findViewById(R.id.toggle_minlifecycle);
            // Stored as a string and on only when it equals "true". Pack mode uses
            // "isMinLifecycle" and normal mode "isMinLifecycle_1".
            String checked = isToPackMode() ? JustSP.get().getString("isMinLifecycle") : JustSP.get().getString("isMinLifecycle_1");
            isMinLifecycleToggle.setChecked(checked.equals("true"));
            isMinLifecycleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saved immediately on each change, not in onBackPressed. Other code reads the
                    // string key directly.
                    if (isChecked) {
                        if (isToPackMode()) {
                            JustSP.get().putString("isMinLifecycle", "true");
                        }
                        else if (isNormalMode()) {
                            JustSP.get().putString("isMinLifecycle_1", "true");
                        }

                    } else {
                        if (isToPackMode()) {
                            JustSP.get().putString("isMinLifecycle", "false");
                        }
                        else if (isNormalMode()) {
                            JustSP.get().putString("isMinLifecycle_1", "false");
                        }
                    }
                }
            });
        } else {
            this.productLayout.setVisibility(View.GONE);
        }
        this.incountSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sets isByPo for the mode and clears supplier and input-lock, both in the
                // fields and on the switches. In normal mode it also hides the purchase-label row.
                // The purchase tip row is shown in both modes.
                if (isChecked) {
                    //自由入库
                    if (isToPackMode()) {
                        isByPo = true;
                        spplierLayout.setVisibility(View.GONE);
                        // isCheckSupplier(false, false) hides the supplier-match row and unchecks
                        // its toggle. If the toggle was on, its listener saves "false" and clears
                        // isCheckSupplier, so turning the switch back off later restores the
                        // toggle as off.
                        isCheckSupplier(false, false);
                        isSupplier = false;
                        supplierSlideSwitch.setChecked(false);
                        layoutInputLock.setVisibility(View.GONE);
                        isInputLock = false;
                        inputLockSwitch.setChecked(false);
                    }
                    else if (isNormalMode()) {
                        isByPo_1 = true;
                        spplierLayout.setVisibility(View.GONE);
                        isCheckSupplier(false, false);
                        isSupplier_1 = false;
                        supplierSlideSwitch.setChecked(false);
                        layoutInputLock.setVisibility(View.GONE);
                        isInputLock_1 = false;
                        inputLockSwitch.setChecked(false);

                        mLayoutPurchaseSetting.setVisibility(View.GONE);
                    }
                    mPurchaseTipContianer.setVisibility(View.VISIBLE);
                } else {
                    // 采购入库
                    if (isToPackMode()) {
                        isByPo = false;
                        spplierLayout.setVisibility(View.VISIBLE);
                        // The match toggle is restored from the mode's field. The input-lock row
                        // shows only when PurchaseIntoWarehouse is set, and under rule 2 with
                        // product on, supplier is forced back on.
                        isCheckSupplier(true, isCheckSupplier);
                        layoutInputLock.setVisibility(_WMSSetting.PurchaseIntoWarehouse ? View.VISIBLE : View.GONE);
                        if(_WMSSetting.ProducedBatchWarehouseRules == 2&&isProduct){//不能取消供应商管控
                            isSupplier = true;
                            supplierSlideSwitch.setChecked(true);
                        }
                    }
                    else if (isNormalMode()) {
                        isByPo_1 = false;
                        spplierLayout.setVisibility(View.VISIBLE);
                        isCheckSupplier(true, isCheckSupplier_1);
                        layoutInputLock.setVisibility(_WMSSetting.PurchaseIntoWarehouse ? View.VISIBLE : View.GONE);
                        if(_WMSSetting.ProducedBatchWarehouseRules == 2&&isProduct_1){//不能取消供应商管控
                            isSupplier_1 = true;
                            supplierSlideSwitch.setChecked(true);
                        }
                        // The purchase-label row reappears here even when getLabel did not find a
                        // custom setting, because visibility is not rechecked against the server
                        // response.
                        mLayoutPurchaseSetting.setVisibility(View.VISIBLE);
                    }
                    mPurchaseTipContianer.setVisibility(View.GONE);
                }
            }
        });

        // Read before the listener is attached, so loading the stored value does not write it
        // back.
        this.mPurchaseTipSwitch.setChecked(JustSP.get().getBoolean("incount_purchase_ordermark", false));
        this.mPurchaseTipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().putBoolean("incount_purchase_ordermark", isChecked);
            }
        });
        //是否开启匹配缺货单，
        this.mLackOrderContainer.setVisibility(WmsConfig.getInstance().getConfig().IsPurchaseInAutoMatchOutOrder && !isToPackMode() ? View.VISIBLE : View.GONE);
        this.mLackOrderSwitch.setChecked(JustSP.get().getBoolean("incount_match_lack_order", false));
        this.mLackOrderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JustSP.get().putBoolean("incount_match_lack_order", isChecked);
            }
        });


        this.bthSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning Bluetooth printing on stores "true" and shows the count box, with a hint
                // that depends on the mode. If no printer MAC is saved, the user is asked to set
                // one up; the Handler given to the dialog opens the printer settings screen when
                // it handles a message.
                if (isChecked) {
                    mEtPrintNum.setVisibility(View.VISIBLE);
                    mSp.putString("INCOUNT_USE_BLUETOOTH_PRINT", "true");
                    mEtPrintNum.setHint(isNormalMode() ? "自定义打印标商品标签数量" : "请设置打印份数，默认打印1份");
                    // initValue's setChecked(true) also runs this branch, so opening the screen
                    // with Bluetooth printing on and no saved MAC shows this prompt again.
                    if (StringUtil.isEmpty(mSp.getString("BLUETH_PRINTER_MAC_ADDRESS"))) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "蓝牙打印机尚未配置，是否现在配置？", new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                RouterUtil.gotoBthPrinterSet(ErpInCountSettingActivity.this);
                                return false;
                            }
                        }));
                    }
                } else {
                    // Off is represented by removing the key rather than storing "false".
                    // initValue treats any non-empty value as on.
                    mSp.removeJustSetting("INCOUNT_USE_BLUETOOTH_PRINT");
                    mEtPrintNum.setVisibility(View.GONE);
                    mBtPrintNum.setVisibility(View.GONE);
                    hideInputSoft(mEtPrintNum);
                }
            }
        });
        mZhujianQtySlide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only toggles isZhujian and the visible controls. The count itself is saved by
                // the confirm button, and the flag is saved in onBackPressed.
                if (isChecked) {
                    isZhujian = true;
                    mZhujianEditText.setVisibility(View.VISIBLE);
                } else {
                    isZhujian = false;
                    mZhujianEditText.setVisibility(View.GONE);
                    mZhujianQtyConfirmBtn.setVisibility(View.GONE);
                    hideInputSoft(mZhujianEditText);
                }
            }
        });

        mZhujianEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rejects a lone zero: "0" becomes empty, while "10" is kept because its length is
                // 2. This stops the count from starting with 0.
                String zhuJianQuantity = mZhujianEditText.getText().toString().trim();
                if (zhuJianQuantity.length() == 1 && Integer.valueOf(zhuJianQuantity) == 0) {
                    // The watcher removes itself around setText because setText triggers
                    // afterTextChanged again; without that, the call would re-enter this method.
                    mZhujianEditText.removeTextChangedListener(this);
                    mZhujianEditText.setText("");
                    mZhujianEditText.addTextChangedListener(this);
                }
            }
        });
        //入库点数可编辑数量开关
        if (isNormalMode()) {
            mLlCanEditQty.setVisibility(View.VISIBLE);
            mSsCanEditQty.setChecked(JustSP.get().getBoolean("in_count_can_edit_qty", false));
            mSsCanEditQty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JustSP.get().putBoolean("in_count_can_edit_qty", isChecked);
                }
            });
        }
        else {
            mLlCanEditQty.setVisibility(View.GONE);
        }

        //入库点数按预收货入库开关初始化
        if (isNormalMode()) {
            mRlDirectAllowIn.setVisibility(View.VISIBLE);
            mSsDirectAllowIn.setChecked(JustSP.get().getBoolean("direct_allow_in_count"));
            mSsDirectAllowIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    JustSP.get().putBoolean("direct_allow_in_count", isChecked);
                }
            });
        } else {
            mRlDirectAllowIn.setVisibility(View.GONE);
        }
        if (isToPackMode()) {
            // Shown in pack mode when AllowMixed is set and either produced-batch is disabled or
            // isAllowMultipleBatchByBin() holds; isAllowMix is saved in onBackPressed.
            this.mLayoutAllowMix.setVisibility(WmsConfig.getInstance().getConfig().AllowMixed && (!this._WMSSetting.EnableProducedBatch || isAllowMultipleBatchByBin()) ? View.VISIBLE : View.GONE);
            this.allowMixSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isAllowMix = isChecked;
                }
            });
        } else {
            this.mLayoutAllowMix.setVisibility(View.GONE);
        }


        //以进项单号 匹配供应商
        this.isCheckSupplierToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the toggle saves "true" at once under the mode's key and forces
                // supplier entry on, since matching by inbound order needs a supplier. The
                // supplier listener then sets the supplier flag.
                if (isChecked) {
                    if (isToPackMode()) {
                        isCheckSupplier = true;
                        JustSP.get().putString("isCheckSupplier", "true");
                    }
                    else if (isNormalMode()) {
                        isCheckSupplier_1 = true;
                        JustSP.get().putString("isCheckSupplier_1", "true");
                    }

                    // The guard avoids re-checking an already checked supplier switch. If it is
                    // unchecked, checking it runs the supplier listener, which sets the mode's
                    // supplier flag.
                    if (!supplierSlideSwitch.isChecked()) {
                        //在此情况下 录入供应商
                        supplierSlideSwitch.setChecked(true);
                    }
                } else {
                    if (isToPackMode()) {
                        isCheckSupplier = false;
                        JustSP.get().putString("isCheckSupplier", "false");
                    }
                    else if (isNormalMode()) {
                        isCheckSupplier_1 = false;
                        JustSP.get().putString("isCheckSupplier_1", "false");
                    }
                }
            }
        });

        //匹配货位开关
        this.inputWarehouseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When dynamic bins are supported, checking bin matching unchecks dynamic bin; the
                // dynamic-bin listener unchecks this switch in return.
                if (isChecked && WmsConfig.getInstance().getConfig().isDynamicBinSupport()) {
                    //动态库位和入库指定货位，只能开一个
                    mSsiDynamicBin.setChecked(false);
                }
                if (isChecked) {
                    if (isToPackMode()) {
                        isInputWarehouse = true;
                    }
                    else if (isNormalMode()) {
                        isInputWarehouse_1 = true;
                    }
                } else {
                    if (isToPackMode()) {
                        isInputWarehouse = false;
                    }
                    else if (isNormalMode()) {
                        isInputWarehouse_1 = false;
                    }
                }
            }
        });
        // The scan-print item is shown only in pack mode and stored under
        // "key_incount_scan_print".
        mScanPrintSwitch.setVisibility(isToPackMode() ? View.VISIBLE : View.GONE);
        mScanPrintSwitch.setChecked(JustSP.get().getBoolean(isNormalMode() ? "key_incount_scan_print" : "key_incount_scan_print"));
        mScanPrintSwitch.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean check) {
                JustSP.get().putBoolean(isNormalMode() ? "key_incount_scan_print" : "key_incount_scan_print", check);
            }
        });
        // Normal mode stores the price flag under "key_incount_price_local_1" and pack mode under
        // "key_incount_price_local". It is read before the listener is attached.
        mPriceSwitch.setChecked(JustSP.get().getBoolean(isNormalMode() ? "key_incount_price_local_1" : "key_incount_price_local"));
        mPriceSwitch.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean check) {
                JustSP.get().putBoolean(isNormalMode() ? "key_incount_price_local_1" : "key_incount_price_local", check);
            }
        });
        // This listener exists before initValue calls setChecked in normal mode, so loading writes
        // the same value back.
        mSsInputBindBin.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean check) {
                JustSP.get().putBoolean("key_incount_input_bind_bin", check);
            }
        });

        // The key is per mode, with "_1" for normal. It is set before the listener, so only user
        // changes reach the exclusion rule below.
        mSsiDynamicBin.setChecked(JustSP.get().getBoolean(isNormalMode() ? "key_incount_dynamic_bin_1" : "key_incount_dynamic_bin"));
        mSsiDynamicBin.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean check) {
                JustSP.get().putBoolean(isNormalMode() ? "key_incount_dynamic_bin_1" : "key_incount_dynamic_bin", check);
                // Turning dynamic bin on unchecks bin matching and, in normal mode, on-shelves,
                // keeping only one bin rule active. The on-shelves row does not exist in pack
                // mode.
                if (check) {
                    inputWarehouseSwitch.setChecked(false);
                    if (isNormalMode()) {
                        wareHouseOnShelvesSwitch.setChecked(false);
                    }
                }
            }
        });
        mTvPurchaseChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    /**
     * Shows a list dialog over mCustomLabelList. The selection is saved as a group name plus a
     * display suffix, which getLabel later reads back to build the summary text.
     */
    private void showDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before setContentView on its window, because the window only gets
        // its views after show(). getWindow() can still be null, which the next line handles.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window == null) return;
        window.setContentView(R.layout.dialog_purchase_change);
        RecyclerView recyclerView = window.findViewById(R.id.rv_label);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is created each time over the same list, so the checked state comes from
        // the list items, such as the default entry marked in getLabel.
        mCustomLabelAdapter = new ErpCustomLabelAdapter(this);
        mCustomLabelAdapter.setShowCheckBox(true);
        mCustomLabelAdapter.setDataList(mCustomLabelList);
        recyclerView.setAdapter(mCustomLabelAdapter);

        window.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Committing without a selection only shows a toast and keeps the dialog open.
                if (mCustomLabelAdapter.selectedModel == null) {
                    showToast("请选择匹配设置");
                    return;
                }
                String searchText = mCustomLabelAdapter.selectedModel.groupName;
                JustSP.get().putString("key_incount_custom_label", mCustomLabelAdapter.selectedModel.groupName);
                // matchType is compared ignoring case. "exclude" stores and shows "(排除)",
                // "include" stores and shows "(包含)", and anything else stores an empty type, so
                // only the group name is shown.
                if (StringUtil.equalsIgnoreCase(mCustomLabelAdapter.selectedModel.matchType, "exclude")) {
                    JustSP.get().putString("key_incount_custom_label_type", "(排除)");
                    searchText += "(排除)";
                }
                else if (StringUtil.equalsIgnoreCase(mCustomLabelAdapter.selectedModel.matchType, "include")) {
                    JustSP.get().putString("key_incount_custom_label_type", "(包含)");
                    searchText += "(包含)";
                }
                else {
                    JustSP.get().putString("key_incount_custom_label_type", "");
                }
                mTvPurchaseSettingInfo.setText(searchText);
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // Clearing these two flags lets the dialog window take focus and the soft keyboard, and
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void initValue() {
        // The snapshot must be taken before any setChecked below, since several listeners save
        // preferences as they fire and would otherwise end up in the baseline.
        this.mSettingDateStr = getSettingDataStr();

        if (!WmsConfig.getInstance().getConfig().AddInWithoutPurchase) {
            this.incountSlideSwitch.setChecked(false);
        }
        if (this.isToPackMode()) {
            // Stored flags are strings compared with "true" ignoring case. Product, SN and
            // input-lock flags are also ANDed with their server settings, so a disabled feature
            // reads as off.
            isByPo = mSp.getString("isByPo").equalsIgnoreCase("true");
            isByMuch = mSp.getString("isByMuch").equalsIgnoreCase("true");
            isAdjust = mSp.getString("isAdjust").equalsIgnoreCase("true");
            inputQC = mSp.getString("inputQC").equalsIgnoreCase("true");
            isOldPack = mSp.getString("isOldPack").equalsIgnoreCase("true");
            isProduct = mSp.getString("isProduct").equalsIgnoreCase("true") && _WMSSetting.EnableProducedBatch;
            isSupplier = mSp.getString("isSupplier").equalsIgnoreCase("true");
            isPrintPackList = mSp.getString("isPrintPackList").equalsIgnoreCase("true");
            isDeliveryNo = mSp.getString("isDeliveryNo").equalsIgnoreCase("true");
            isBackup = mSp.getString("isBackup").equalsIgnoreCase("true");
            isMo = mSp.getString("isMo").equalsIgnoreCase("true");
            isBio = mSp.getString("isBio").equalsIgnoreCase("true");
            isLId = mSp.getString("in_count_is_lid").equalsIgnoreCase("true");
            isOuterPoId = mSp.getString("in_count_is_outer_po_id").equalsIgnoreCase("true");
            isInputSn = mSp.getString("isInputSn").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku;
            isCheckSn = mSp.getString("isCheckSn").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku;
            isInputLock =mSp.getString("isInputLock").equalsIgnoreCase("true") && _WMSSetting.PurchaseIntoWarehouse;
            isAllowMix = mSp.getString("isAllowMix").equalsIgnoreCase("true");
            isCheckSupplier = mSp.getString("isCheckSupplier").equalsIgnoreCase("true");
            isInputWarehouse = mSp.getString("isInputWarehouse").equalsIgnoreCase("true");
            // Applied first, so its listener can clear supplier and input-lock before they are
            // restored. If the switch is already in the stored state, no listener runs, which is
            // why supplier visibility is set explicitly below.
            this.incountSlideSwitch.setChecked(isByPo);
            adjustSlideSwitch.setChecked(isAdjust);
            // Setting product on can run the supplier cascade: with rule 2 and isByPo false,
            // isSupplier becomes true, and supplierSlideSwitch.setChecked(isSupplier) below keeps
            // it on even if the stored value was false.
            productSlideSwitch.setChecked(isProduct);
            bymuchSlideSwitch.setChecked(isByMuch);
            this.allowMixSwitch.setChecked(this.isAllowMix);
            inputQcSlideSwitch.setChecked(inputQC);
            printPackListSwitch.setChecked(isPrintPackList);
            deliverynoSwitch.setChecked(isDeliveryNo);
            backupSwitch.setChecked(isBackup);
            moSwitch.setChecked(isMo);
            bioSwitch.setChecked(isBio);
            this.inputSnSwitch.setChecked(isInputSn);
            this.snCheckSwitch.setChecked(isCheckSn);
            this.inputLockSwitch.setChecked(isInputLock);
            this.mSsMatchLid.setChecked(isLId);
            this.mSsMatchOuterPoId.setChecked(isOuterPoId);
            this.layout_sn_check.setVisibility(this.isInputSn ? View.VISIBLE : View.GONE);
            // Old-pack is forced off and its row hidden in pack mode, whatever was stored under
            // "isOldPack".
            isOldPack = false;//暂不开放
            oldPackLayout.setVisibility(View.GONE);
            oldpackSlideSwitch.setChecked(isOldPack);
            this.isCheckSupplierToggle.setChecked(this.isCheckSupplier);
            this.inputWarehouseSwitch.setChecked(this.isInputWarehouse);
            // Visibility is set directly here because the inbound switch's listener only runs on a
            // state change, and the default unchecked state needs no change when isByPo is false.
            if (!isByPo) {
                spplierLayout.setVisibility(View.VISIBLE);
                supplierSlideSwitch.setChecked(isSupplier);
                layoutInputLock.setVisibility(_WMSSetting.PurchaseIntoWarehouse ? View.VISIBLE : View.GONE);
            }
            else {
                //关闭采购入库 录入供应商隐藏
                spplierLayout.setVisibility(View.GONE);
                supplierSlideSwitch.setChecked(isSupplier);
                layoutInputLock.setVisibility(View.GONE);
            }
            // Bind-bin is not offered in pack mode.
            mSsInputBindBin.setVisibility(View.GONE);
        }
        else {
            isByPo_1 = mSp.getString("isByPo_1").equalsIgnoreCase("true");
            isByMuch_1 = mSp.getString("isByMuch_1").equalsIgnoreCase("true");
            isAdjust_1 = mSp.getString("isAdjust_1").equalsIgnoreCase("true");
            inputQC_1 = mSp.getString("inputQC_1").equalsIgnoreCase("true");
            isOldPack_1 = mSp.getString("isOldPack_1").equalsIgnoreCase("true");
            isProduct_1 = mSp.getString("isProduct_1").equalsIgnoreCase("true") && _WMSSetting.EnableProducedBatch;
            isSupplier_1 = mSp.getString("isSupplier_1").equalsIgnoreCase("true");
            isOnShelves_1 = mSp.getString("isOnShelves_1").equalsIgnoreCase("true");
            isDeliveryNo_1 = mSp.getString("isDeliveryNo_1").equalsIgnoreCase("true");
            isBackup_1 = mSp.getString("isBackup_1").equalsIgnoreCase("true");
            isMo_1 = mSp.getString("isMo_1").equalsIgnoreCase("true");
            isBio_1 = mSp.getString("isBio_1").equalsIgnoreCase("true");
            isLId_1 = mSp.getString("in_count_is_lid_1").equalsIgnoreCase("true");
            isOuterPOId_1 = mSp.getString("in_count_is_outer_po_id_1").equalsIgnoreCase("true");
            isInputSn_1 = mSp.getString("isInputSn_1").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku;
            isCheckSn_1 = mSp.getString("isCheckSn_1").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku;
            isInputLock_1 = mSp.getString("isInputLock_1").equalsIgnoreCase("true") && _WMSSetting.PurchaseIntoWarehouse;
            isCheckSupplier_1 = mSp.getString("isCheckSupplier_1").equalsIgnoreCase("true");
            isInputWarehouse_1 = mSp.getString("isInputWarehouse_1").equalsIgnoreCase("true");
            this.incountSlideSwitch.setChecked(isByPo_1);
            adjustSlideSwitch.setChecked(isAdjust_1);
            productSlideSwitch.setChecked(isProduct_1);
            bymuchSlideSwitch.setChecked(isByMuch_1);
            inputQcSlideSwitch.setChecked(inputQC_1);
            wareHouseOnShelvesSwitch.setChecked(isOnShelves_1);
            deliverynoSwitch.setChecked(isDeliveryNo_1);
            backupSwitch.setChecked(isBackup_1);
            moSwitch.setChecked(isMo_1);
            bioSwitch.setChecked(isBio_1);
            this.inputSnSwitch.setChecked(isInputSn_1);
            this.snCheckSwitch.setChecked(isCheckSn_1);
            this.inputLockSwitch.setChecked(isInputLock_1);
            this.mSsMatchLid.setChecked(isLId_1);
            this.mSsMatchOuterPoId.setChecked(isOuterPOId_1);
            this.layout_sn_check.setVisibility(this.isInputSn_1 ? View.VISIBLE : View.GONE);
            this.isCheckSupplierToggle.setChecked(this.isCheckSupplier_1);
            this.inputWarehouseSwitch.setChecked(this.isInputWarehouse_1);
            // Bind-bin has one key for both modes and is loaded only here.
            this.mSsInputBindBin.setChecked(JustSP.get().getBoolean("key_incount_input_bind_bin"));
            // In this branch only mType "1" makes this true. With any other type the old-pack row
            // is shown instead.
            if (this.isNormalMode() || this.isToPackMode()) {
                isOldPack_1 = false;//暂不开放
                oldPackLayout.setVisibility(View.GONE);
                oldpackSlideSwitch.setChecked(isOldPack_1);
                if (!isByPo_1) {
                    spplierLayout.setVisibility(View.VISIBLE);
                    supplierSlideSwitch.setChecked(isSupplier_1);
                    layoutInputLock.setVisibility(_WMSSetting.PurchaseIntoWarehouse ? View.VISIBLE : View.GONE);
                }
                else {
                    //关闭采购入库 录入供应商隐藏
                    spplierLayout.setVisibility(View.GONE);
                    supplierSlideSwitch.setChecked(isSupplier_1);
                    layoutInputLock.setVisibility(View.GONE);
                }
            }
            else {
                oldPackLayout.setVisibility(View.VISIBLE);
                oldpackSlideSwitch.setChecked(isOldPack_1);
            }
            // The bind-bin row needs PackActivated to be off, IsOnlyShowBindBin to be on, and the
            // menu key "chushihua-cwspbd" to be present in mWMSMenus.
            this.mSsInputBindBin.setVisibility(!WmsConfig.getInstance().getConfig().PackActivated && WmsConfig.getInstance().getConfig().IsOnlyShowBindBin && this.mWMSMenus.containsKey("chushihua-cwspbd") ? View.VISIBLE : View.GONE);
        }

        // Any non-empty stored value counts as on. The listener is already attached, so turning
        // the switch on here also shows the count box.
        this.bthSlideSwitch.setChecked(!StringUtil.isEmpty(mSp.getString("INCOUNT_USE_BLUETOOTH_PRINT")));
        mZhujianQtyConfirmBtn.setOnClickListener(this);
        // The zhujian count key has no mode suffix, so both modes show and edit the same number.
        String qty = mSp.getString("warehouseEntryZhuJianCount");
        mZhujianEditText.setText(qty);
        boolean isZhuJian = mSp.getString("isWarehouseEntryZhuJian").equalsIgnoreCase("true");
        if (isZhuJian) {
            this.isZhujian = true;
            mZhujianEditText.setVisibility(View.VISIBLE);
        } else {
            this.isZhujian = false;
            mZhujianEditText.setVisibility(View.GONE);
        }
        mZhujianQtySlide.setChecked(this.isZhujian);
        // The confirm button starts hidden and the focus listener below shows it only while the
        // box is focused.
        mZhujianQtyConfirmBtn.setVisibility(View.GONE);
        mZhujianEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mZhujianQtyConfirmBtn.setVisibility(View.VISIBLE);
                } else {
                    mZhujianQtyConfirmBtn.setVisibility(View.GONE);
                }
            }
        });
        // The print count is per mode, stored under "key_in_count_print_num" for normal and
        // "key_in_count_topack_print_num" for pack, and saved only through mBtPrintNum.
        mEtPrintNum.setText(JustSP.get().getString(isNormalMode() ? "key_in_count_print_num" : "key_in_count_topack_print_num"));
        mEtPrintNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                mBtPrintNum.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        mBtPrintNum.setOnClickListener(this);

        this.mSsiDynamicBin.setVisibility(!WmsConfig.getInstance().getConfig().isDynamicBinSupport() ? View.GONE : View.VISIBLE);
        // Custom purchase labels are fetched only when PurchaseAutoIn is set; otherwise the label
        // row keeps the visibility set by the inbound switch.
        if (WmsConfig.getInstance().getConfig().PurchaseAutoIn) {
            this.getLabel();
        }
    }

    /**
     * Serialises the mode's tracked preferences as "key_value," pairs, with string keys first and
     * then boolean keys, from the InCountConstant lists. For example, "isByPo" stored as "true"
     * adds "isByPo_true,". Any other mode yields an empty string.
     */
    private String getSettingDataStr() {
        StringBuilder builder = new StringBuilder();
        if (this.isToPackMode()) {
            for (String s : InCountConstant.TO_PACK_SETTING_STRING) {
                builder.append(s).append("_").append(mSp.getString(s)).append(",");
            }
            for (String s : InCountConstant.TO_PACK_SETTING_BOOLEAN) {
                builder.append(s).append("_").append(mSp.getBoolean(s)).append(",");
            }
        }
        else if (this.isNormalMode()) {
            for (String s : InCountConstant.IN_COUNT_SETTING_STRING) {
                builder.append(s).append("_").append(mSp.getString(s)).append(",");
            }
            for (String s : InCountConstant.IN_COUNT_SETTING_BOOLEAN) {
                builder.append(s).append("_").append(mSp.getBoolean(s)).append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Shows or hides the supplier-match row and sets its toggle. The toggle's listener runs only
     * when the state changes, and then saves the value for the mode.
     */
    private void isCheckSupplier(boolean show, boolean isOpen) {
        if (show) {
            this.rlCheckSupplier.setVisibility(View.VISIBLE);
        } else {
            this.rlCheckSupplier.setVisibility(View.GONE);
        }
        this.isCheckSupplierToggle.setChecked(isOpen);
    }

    /**
     * Saves the mode's fields as "true" or "false" strings, then returns RESULT_OK with
     * isChangeSetting and closes with a slide animation. A type other than "1" or "2" matches
     * neither branch, so nothing is saved and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        // Cleared before finish() so the override below calls super.finish instead of routing back
        // here again.
        this.isOnKeyBack = false;
        if (isToPackMode()) {
            mSp.putString("isByPo", String.valueOf(isByPo));
            mSp.putString("isByMuch", String.valueOf(isByMuch));
            mSp.putString("isAdjust", String.valueOf(isAdjust));
            mSp.putString("inputQC", String.valueOf(inputQC));
            mSp.putString("isOldPack", String.valueOf(isOldPack));
            mSp.putString("isProduct", String.valueOf(isProduct));
            mSp.putString("isSupplier", String.valueOf(isSupplier));
            mSp.putString("isPrintPackList", String.valueOf(isPrintPackList));
            mSp.putString("isDeliveryNo", String.valueOf(isDeliveryNo));
            mSp.putString("isBackup", String.valueOf(isBackup));
            mSp.putString("isMo", String.valueOf(isMo));
            mSp.putString("isBio", String.valueOf(isBio));
            mSp.putString("in_count_is_lid", String.valueOf(isLId));
            mSp.putString("in_count_is_outer_po_id", String.valueOf(isOuterPoId));
            mSp.putString("isInputSn", String.valueOf(isInputSn));
            mSp.putString("isCheckSn", String.valueOf(isCheckSn));
            mSp.putString("isInputLock", String.valueOf(isInputLock));
            mSp.putString("isWarehouseEntryZhuJian", String.valueOf(isZhujian));
            mSp.putString("isAllowMix", String.valueOf(this.isAllowMix));
            mSp.putString("isInputWarehouse", String.valueOf(this.isInputWarehouse));
            Intent intent = new Intent();
            // The snapshot is recomputed only after the puts above. Taking it earlier would
            // compare against old values and miss changes made on this screen.
            this.isChangeSetting = !TextUtils.equals(this.mSettingDateStr, getSettingDataStr());
            intent.putExtra("isChangeSetting", this.isChangeSetting);
            setResult(RESULT_OK, intent);
            this.finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
        else if (isNormalMode()) {
            // Normal mode saves to the "_1" keys, except for isWarehouseEntryZhuJian, which is
            // shared with pack mode. isOnShelves_1 replaces the pack-only print-list and allow-mix
            // flags.
            mSp.putString("isByPo_1", String.valueOf(isByPo_1));
            mSp.putString("isAdjust_1", String.valueOf(isAdjust_1));
            mSp.putString("isByMuch_1", String.valueOf(isByMuch_1));
            mSp.putString("inputQC_1", String.valueOf(inputQC_1));
            mSp.putString("isOldPack_1", String.valueOf(isOldPack_1));
            mSp.putString("isProduct_1", String.valueOf(isProduct_1));
            mSp.putString("isSupplier_1", String.valueOf(isSupplier_1));
            mSp.putString("isOnShelves_1", String.valueOf(isOnShelves_1));
            mSp.putString("isDeliveryNo_1", String.valueOf(isDeliveryNo_1));
            mSp.putString("isBackup_1", String.valueOf(isBackup_1));
            mSp.putString("isMo_1", String.valueOf(isMo_1));
            mSp.putString("isBio_1", String.valueOf(isBio_1));
            mSp.putString("in_count_is_lid_1", String.valueOf(isLId_1));
            mSp.putString("in_count_is_outer_po_id_1", String.valueOf(isOuterPOId_1));
            mSp.putString("isInputSn_1", String.valueOf(isInputSn_1));
            mSp.putString("isCheckSn_1", String.valueOf(isCheckSn_1));
            mSp.putString("isInputLock_1", String.valueOf(isInputLock_1));
            mSp.putString("isWarehouseEntryZhuJian", String.valueOf(isZhujian));
            mSp.putString("isInputWarehouse_1", String.valueOf(this.isInputWarehouse_1));
            Intent intent = new Intent();
            this.isChangeSetting = !TextUtils.equals(this.mSettingDateStr, getSettingDataStr());
            intent.putExtra("isChangeSetting", this.isChangeSetting);
            setResult(RESULT_OK, intent);
            this.finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    }

    /**
     * On a PDA device the back key only raises isOnKeyBack. The default handling still runs, and
     * finish() then diverts to the back button path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSp.isPdaDevice()) {
                this.isOnKeyBack = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While isOnKeyBack is true, finish goes through backBtn's click, which leads to
     * onBackPressed. That method saves the settings and clears the flag before calling finish
     * again, so the second call reaches super.finish without looping.
     */
    @Override
    public void finish() {
        if (this.isOnKeyBack) {
            backBtn.performClick();
        }
        else {
            super.finish();
        }
    }

    /**
     * Handles the back button and the two confirm buttons registered in initListener and
     * initValue; any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            this.onBackPressed();
        }
        else if (v == mZhujianQtyConfirmBtn) {
            // An empty box and a value that StringUtil.toInt turns into 0 both give the same
            // toast. A valid count is saved trimmed, and the button is hidden along with the
            // keyboard.
            if (mZhujianEditText.getText().toString().trim().length() > 0) {
                if (StringUtil.toInt(mZhujianEditText.getText().toString().trim()) == 0) {
                    showToast("请设置有效的数量！");
                    return;
                }
                mSp.putString("warehouseEntryZhuJianCount", mZhujianEditText.getText().toString().trim());
                mZhujianQtyConfirmBtn.setVisibility(View.GONE);
                mZhujianEditText.clearFocus();
                hideInputSoft(mZhujianEditText);
            }
            else {
                showToast("请设置有效的数量！");
            }
        }
        else if (v == this.mBtPrintNum) {
            String quantity = this.mEtPrintNum.getText().toString().trim();
            // An empty value is accepted and saved as empty. Otherwise the value must pass
            // StringUtil.isPositiveIntegerNoZero, so "3" is saved while "0" or "-1" clears the box
            // and shows a toast.
            if (StringUtil.isEmpty(quantity) || StringUtil.isPositiveIntegerNoZero(quantity)) {
                mSp.putString(this.isNormalMode() ? "key_in_count_print_num" : "key_in_count_topack_print_num", quantity);
                this.mBtPrintNum.setVisibility(View.GONE);
                this.mEtPrintNum.clearFocus();
                hideInputSoft(this.mEtPrintNum);
            }
            else {
                this.mEtPrintNum.setText(null);
                showToast("请设置有效的数量！");
            }
        }
    }

    /**
     * 入库-采购入库 获取自定义的标签
     * url：/app/wms/InCount/InCountTrial.aspx?action=GetPurchaseInAutoMatchCustomLabel
     */
    private void getLabel() {
        // Posts an empty parameter list. A successful response decides whether custom
        // purchase-label matching is available and fills the dialog list.
        JustRequestUtil.post(this, "/app/wms/InCount/InCountTrial.aspx", "GetPurchaseInAutoMatchCustomLabel", new ArrayList<>(), new RequestCallBack<CustomLabelResBean>() {
            @Override
            public void onSuccess(CustomLabelResBean response, String sMessage) {
                if (response != null) {
                    // The label row is shown only for settingType "custom" (case ignored) and when
                    // isByPo_1 is false.
                    mLayoutPurchaseSetting.setVisibility(StringUtil.equalsIgnoreCase(response.settingType, "custom") && !isByPo_1 ? View.VISIBLE : View.GONE);
                    if (StringUtil.equalsIgnoreCase(response.settingType, "custom")) {
                        mCustomLabelList.clear();
                        // The first entry is a match-all option with empty labels. It starts
                        // checked only when no label is saved, so the dialog shows a default
                        // selection.
                        CustomLabelResBean.ItemBean itemBean = new CustomLabelResBean.ItemBean();
                        itemBean.labels = "";
                        itemBean.groupName = "匹配所有采购单";
                        if (StringUtil.isEmpty(JustSP.get().getString("key_incount_custom_label"))) {
                            itemBean.isChecked = true;
                        }

                        mCustomLabelList.add(itemBean);
                        // The server's items follow the default entry. The list is cleared first,
                        // so repeated calls do not stack entries.
                        mCustomLabelList.addAll(response.items);
                        String searchText = "匹配所有采购单";
                        // The summary shows the saved group name, or the match-all text if none is
                        // saved, followed by any saved "(排除)" or "(包含)" suffix.
                        if (StringUtil.isNotEmpty(JustSP.get().getString("key_incount_custom_label"))) {
                            searchText = JustSP.get().getString("key_incount_custom_label");
                        }
                        if (StringUtil.isNotEmpty(JustSP.get().getString("key_incount_custom_label_type"))) {
                            searchText += JustSP.get().getString("key_incount_custom_label_type");
                        }
                        mTvPurchaseSettingInfo.setText(searchText);
                    }
                    else {
                        // When the server reports no custom setting, both the saved label and its
                        // type are cleared, so a later custom setting starts from match-all.
                        JustSP.get().putString("key_incount_custom_label", "");
                        JustSP.get().putString("key_incount_custom_label_type", "");
                    }
                }
            }

            @Override
            public void onFailure(int sError, String sMessage) {
                // Failures only show an error dialog with the server message; the label row and
                // list are left unchanged.
                DialogJst.showError(mBaseActivity, sMessage, 3);
            }
        });
    }
}
