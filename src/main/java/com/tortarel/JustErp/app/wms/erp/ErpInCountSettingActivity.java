/*
 * Shows and saves the switch settings for one of two inbound modes, chosen by the "type" extra:
 * "2" for packing and "1" for counting. Each mode has its own flag fields (plain names for "2",
 * names ending in _1 for "1") and its own stored keys. onCreate calls initComponse to find the
 * views and attach listeners that flip those flags, then initValue to load the saved values into
 * the flags and switches while recording them in the setting string. On leaving by the top back
 * button, or by the hardware back key on a PDA, backClick stores every flag, rebuilds the same
 * string from the current flags, and returns the flags with an isChangeSetting result. The
 * minimum-lifecycle toggle exists only when produced batches are enabled, and SlideCallback reads
 * and writes it by reflection.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch.SlideListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.jaltador.small.Small;

/**
 * mSp (the settings store behind getJustSetting/addJustSetting), _WMSSetting and mBaseActivity are
 * not declared here, so they come from the base class; every flag survives between screens only
 * through mSp string values "true"/"false".
 */
public class ErpInCountSettingActivity extends ErpBaseActivity {

    /**
     * Stored-setting keys for the minimum-lifecycle toggle, which are also the names of the
     * boolean fields that hold it. SlideCallback picks index 0 when _Type is "2" and index 1
     * otherwise, and getField finds the field by the exact string, so renaming either field breaks
     * the lookup.
     */
    public static final String[] configKeys = new String[]{
        "isMinLifecycle",// 入库装箱
        "isMinLifecycle_1"// 入库点数
    };

    /* 入库方式 */
    private String _Type = "1";
    /* 顶部标题 */
    private TextView titleTxt;
    /* 是否关联了采购单入库 */
    private boolean isByPo, isByPo_1;
    /* 是否按单品拆箱 */
    private boolean isByEach, isByEach_1;
    /* 按多种商品拆箱 */
    private boolean isByMuch, isByMuch_1;
    /* 是否是调整入库 */
    private boolean isAdjust, isAdjust_1;
    /* 是否输入质差 */
    private boolean inputQC, inputQC_1;
    /* 是否输入供应商 */
    private boolean isSupplier, isSupplier_1;
    /* 是否采用旧包装箱 */
    private boolean isOldPack, isOldPack_1;
    /* 是否输入生产批次 */
    private boolean isProduct, isProduct_1;
    /* 是否输入过包装清单 */
    private boolean isPrintPackList;
    /* 是否启用生产批次 */
    private boolean isProductOpen;
    /* 是否上架 */
    private boolean isOnShelves_1;
    /* 是否输入物流单号 */
    private boolean isDeliveryNo, isDeliveryNo_1;
    /* 是否输入包材 */
    private boolean isBackup, isBackup_1;

    /* 是否加工 */
    private boolean isMo, isMo_1;
    /* 是否二次加工 */
    private boolean isBio, isBio_1;
    /* 是否需要输入商品序列号 */
    private boolean isInputSn, isInputSn_1;
    /* 是否需要验证序列号 */
    private boolean isChecked, isChecked_1;
    /* 是否需要输入运输 */
    private boolean isInputLock, isInputLock_1;

    /* 最低效期开关状态，通过反射读写 */
    private boolean isMinLifecycle, isMinLifecycle_1;

    /**
     * Snapshot built in initValue as comma-terminated name_value tokens, such as
     * "isByPo_true,isByEach_false,...". backClick compares it case-insensitively with a string
     * rebuilt from the current flags to decide isChangeSetting.
     */
    private String setting = "";

    /**
     * True when the exit string differs from the snapshot. It is sent back in the result Intent so
     * the caller can tell whether anything was changed.
     */
    private boolean isChangeSetting;
    /**
     * Set by onKeyDown only for a back key on a PDA device. finish() checks it to route that exit
     * through backClick so the settings get saved, and backClick clears it before calling finish()
     * again.
     */
    private boolean isOnKeyBack;// 是否拦截物理返回键

    /**
     * backBtn is looked up in onResume. finish() passes it to backClick so that the v == backBtn
     * check passes on the hardware-back path.
     */
    public View backBtn, oldPackLayout, spplierLayout;
    private SlideSwitch incountSlideSwitch, adjustSlideSwitch, bymuchSlideSwitch, productSlideSwitch, bthSlideSwitch,
            supplierSlideSwitch, oldpackSlideSwitch, inputQcSlideSwitch, printPackListSwitch, wareHouseOnShelvesSwitch,
            deliverynoSwitch, backupSwitch, moSwitch, bioSwitch, inputSnSwitch, snCheckSwitch, inputLockSwitch,isMinLifecycleToggle;

    /**
     * rlMinLifecycle is only created when produced batches are enabled. Otherwise it stays null,
     * and every use of it, and of isMinLifecycleToggle, is behind a null check.
     */
    private RelativeLayout bymuchLayout, productLayout, printPackListLayout,
            onShelvesLayout, layout_input_sn, layout_sn_check, layoutInputLock,rlMinLifecycle;
    /**
     * A stub is used so the minimum-lifecycle row is inflated only in the batch-enabled case.
     * inflate() replaces the stub and returns the row, and it may be called only once.
     */
    private ViewStub minLifecycle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_incount_setting);

        // Must be read before initComponse, because that method decides from it whether to inflate
        // the minimum-lifecycle row and create its toggle.
        isProductOpen = _WMSSetting.EnableProducedBatch;

        // getExtras() gives null when the starting Intent has no extras, so callers must always
        // supply the "type" extra.
        Bundle _Bundle = this.getIntent().getExtras();
        _Type = _Bundle.getString("type");// 1 入库点数 2 入库装箱
        // Order matters here: initComponse finds the switches and sets up the SlideCallback tag,
        // and initValue then relies on those switches and that tag to push in the saved values.
        initComponse();
        initValue();
    }

    /**
     * Finds the views, then attaches a listener to each switch for the current mode. Every
     * listener writes only that mode's flag fields (plain for "2", _1 for "1"), and nothing is
     * persisted until backClick runs.
     */
    private void initComponse() {
        titleTxt = (TextView) this.findViewById(R.id.top_title);
        oldPackLayout = this.findViewById(R.id.setting_oldpack_layout);
        spplierLayout = this.findViewById(R.id.setting_supplier_layout);
        productLayout = (RelativeLayout) findViewById(R.id.layout_inCount_product);
        minLifecycle = (ViewStub) findViewById(R.id.minLifecycle);
        layout_sn_check = (RelativeLayout) findViewById(R.id.layout_sn_check);
        layoutInputLock = (RelativeLayout) findViewById(R.id.layout_input_lock);

        // With batches enabled, the batch row is shown and the minimum-lifecycle row is inflated
        // but kept hidden. It stays hidden until the product-batch switch is opened.
        if (isProductOpen) {
            productLayout.setVisibility(View.VISIBLE);
            rlMinLifecycle = (RelativeLayout) minLifecycle.inflate();
            rlMinLifecycle.setVisibility(View.GONE);
            isMinLifecycleToggle = (SlideSwitch) rlMinLifecycle.findViewById(R.id.toggle_minlifecycle);
        } else {
            // 不启用商品批次
            productLayout.setVisibility(View.GONE);
        }
        // Must run after the toggle is assigned above. It stores the SlideCallback as the toggle's
        // tag, which initValue and backClick later fetch with getTag(R.id.slideTagKey).
        initSlideListener();
        if (_Type.equals("2")) {
            this.setTitle("入库装箱设置");

            //不支持商品序列号（装箱）
            if (!_WMSSetting.GetSeriesNumberSku) {
                isInputSn = false;
            }
            supplierSlideSwitch = (SlideSwitch) findViewById(R.id.setting_supplier_status);
            // Like most listeners below, it only mirrors the switch into a flag field. The flag is
            // saved and compared only when the screen is left through backClick.
            supplierSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isSupplier = true;
                }

                @Override
                public void close() {
                    isSupplier = false;
                }
            });

            oldpackSlideSwitch = (SlideSwitch) findViewById(R.id.setting_oldpack_status);
            oldpackSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isOldPack = true;
                }

                @Override
                public void close() {
                    isOldPack = false;
                }
            });
            incountSlideSwitch = (SlideSwitch) findViewById(R.id.setting_incount_status);
            // Linking to a purchase order hides the supplier and lock rows and forces both off.
            // inputLockSwitch is assigned further down this method; that works because the
            // listener reads the field only when it fires, not when it is attached.
            incountSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isByPo = true;
                    // _Type is always "1" or "2" in the branches that attach this listener.
                    if (_Type.equals("1") || _Type.equals("2")) {
                        spplierLayout.setVisibility(View.GONE);
                        isSupplier = false;
                        supplierSlideSwitch.setState(false);
                        layoutInputLock.setVisibility(View.GONE);
                        isInputLock = false;
                        inputLockSwitch.setState(false);
                    }
                }

                @Override
                public void close() {
                    isByPo = false;
                    if (_Type.equals("1") || _Type.equals("2")) {
                        spplierLayout.setVisibility(View.VISIBLE);
                        // On unlinking, the supplier row comes back, but the lock row is shown
                        // only when PurchaseIntoWarehouse is enabled. The same rule decides its
                        // visibility in initValue.
                        layoutInputLock.setVisibility(_WMSSetting.PurchaseIntoWarehouse ? View.VISIBLE : View.GONE);
                    }
                }
            });
            adjustSlideSwitch = (SlideSwitch) findViewById(R.id.setting_adjustment_status);
            adjustSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isAdjust = true;
                }

                @Override
                public void close() {
                    isAdjust = false;
                }
            });
            bymuchLayout = (RelativeLayout) findViewById(R.id.setting_bymuch);
            // The multi-product unpacking row is shown only for packing. The counting branch hides
            // it and forces isByMuch_1 to false.
            bymuchLayout.setVisibility(View.VISIBLE);
            bymuchSlideSwitch = (SlideSwitch) findViewById(R.id.setting_bymuch_status);
            bymuchSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isByMuch = true;
                }

                @Override
                public void close() {
                    isByMuch = false;
                }
            });
            inputQcSlideSwitch = (SlideSwitch) findViewById(R.id.setting_input_pc);
            inputQcSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    inputQC = true;
                }

                @Override
                public void close() {
                    inputQC = false;
                }
            });
            productSlideSwitch = (SlideSwitch) findViewById(R.id.setting_product_number);
            productSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isProduct = true;
                    // 规则为2时，启用生产批次就默认打开供应商开关
                    if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                        supplierSlideSwitch.setState(true);
                    }

                    // Opening batch input reveals the minimum-lifecycle row when it exists.
                    if (rlMinLifecycle != null) {
                        rlMinLifecycle.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void close() {
                    isProduct = false;

                    // rlMinLifecycle and isMinLifecycleToggle are assigned together in
                    // initComponse, so they are both null or both set. Closing batch input hides
                    // the row and turns the toggle off.
                    if(isMinLifecycleToggle != null){
                        rlMinLifecycle.setVisibility(View.GONE);
                        isMinLifecycleToggle.setState(false);
                    }
                }
            });
            inputLockSwitch = (SlideSwitch) findViewById(R.id.slide_input_lock);
            inputLockSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isInputLock = true;
                }

                @Override
                public void close() {
                    isInputLock = false;
                }
            });
            bthSlideSwitch = (SlideSwitch) findViewById(R.id.setting_print_useblt);
            bthSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    // Unlike the other switches, Bluetooth printing is saved in mSp at once rather
                    // than in backClick. If no printer MAC address is stored, the user is asked
                    // whether to configure one.
                    mSp.addJustSetting("INCOUNT_USE_BLUETOOTH_PRINT", "true");
                    String macAddress = mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
                    if (StringUtil.isEmpty(macAddress)) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "蓝牙打印机尚未配置，是否现在配置？", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // Runs when the confirm dialog's handler gets its message. It
                                // opens the Bluetooth printer settings page through Small and
                                // plays the slide-in animation.
                                Small.openUri("about/bthprint", ErpInCountSettingActivity.this);
                                ErpInCountSettingActivity.this.overridePendingTransition(R.anim.anim_from_right,
                                        R.anim.anim_to_left);
                            }
                        });
                    }
                }

                @Override
                public void close() {
                    // Removing the key switches printing off, because initValue treats any
                    // non-empty stored value as on.
                    mSp.removeJustSetting("INCOUNT_USE_BLUETOOTH_PRINT");
                }
            });
            printPackListLayout = (RelativeLayout) findViewById(R.id.layout_inCount_print_pack_list);
            // The pack-list row is hidden, but its switch is still wired here and set in
            // initValue. In counting mode the switch is never looked up, so printPackListSwitch
            // stays unassigned there.
            printPackListLayout.setVisibility(View.GONE);
            printPackListSwitch = (SlideSwitch) findViewById(R.id.setting_print_pack_list);
            printPackListSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isPrintPackList = true;
                }

                @Override
                public void close() {
                    isPrintPackList = false;
                }
            });
            onShelvesLayout = (RelativeLayout) findViewById(R.id.layout_inCount_warehouse_onShelves);
            // The shelving option belongs only to counting mode: hidden here, shown with its own
            // switch in the "1" branch.
            onShelvesLayout.setVisibility(View.GONE);
            deliverynoSwitch = (SlideSwitch) findViewById(R.id.setting_warehouse_deliveryno);
            deliverynoSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isDeliveryNo = true;
                }

                @Override
                public void close() {
                    isDeliveryNo = false;
                }
            });

            backupSwitch = (SlideSwitch) findViewById(R.id.setting_warehouse_backup);
            backupSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isBackup = true;
                }

                @Override
                public void close() {
                    isBackup = false;
                }
            });

            moSwitch = (SlideSwitch) findViewById(R.id.setting_mo);
            moSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isMo = true;
                    // Processing and secondary processing exclude each other: opening one turns
                    // the other off. bioSwitch is assigned below and is read only when this
                    // listener fires.
                    bioSwitch.setState(false);
                }

                @Override
                public void close() {
                    isMo = false;
                }
            });

            bioSwitch = (SlideSwitch) findViewById(R.id.setting_bio);
            bioSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isBio = true;
                    moSwitch.setState(false);
                }

                @Override
                public void close() {
                    isBio = false;
                }
            });
            layout_input_sn = (RelativeLayout) findViewById(R.id.layout_input_sn);
            // The serial-number row exists only when the server setting supports serial numbers.
            layout_input_sn.setVisibility(_WMSSetting.GetSeriesNumberSku ? View.VISIBLE : View.GONE);
            inputSnSwitch = (SlideSwitch) findViewById(R.id.setting_input_sn);
            inputSnSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isInputSn = true;
                    // Serial verification depends on serial input. The check row is shown only
                    // while input is on, and closing input also clears the check switch and flag.
                    layout_sn_check.setVisibility(View.VISIBLE);
                }

                @Override
                public void close() {
                    isInputSn = false;
                    layout_sn_check.setVisibility(View.GONE);
                    snCheckSwitch.setState(false);
                    isChecked = false;
                }
            });

            snCheckSwitch = (SlideSwitch) findViewById(R.id.setting_sn_check);
            snCheckSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isChecked = true;
                }

                @Override
                public void close() {
                    isChecked = false;
                }
            });

        } else if (_Type.equals("1")) {

            // The counting branch mirrors the packing branch but writes the _1 flags. Its
            // differences are that multi-product unpacking is hidden, the on-shelves switch is
            // added, and there is no pack-list switch.
            this.setTitle("入库点数设置");

            //不支持商品序列号（点数）
            if (!_WMSSetting.GetSeriesNumberSku) {
                isInputSn_1 = false;
            }
            supplierSlideSwitch = (SlideSwitch) findViewById(R.id.setting_supplier_status);
            supplierSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isSupplier_1 = true;
                }

                @Override
                public void close() {
                    isSupplier_1 = false;
                }
            });

            oldpackSlideSwitch = (SlideSwitch) findViewById(R.id.setting_oldpack_status);
            oldpackSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isOldPack_1 = true;
                }

                @Override
                public void close() {
                    isOldPack_1 = false;
                }
            });
            incountSlideSwitch = (SlideSwitch) findViewById(R.id.setting_incount_status);
            incountSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    // Same linkage as in packing mode: a linked purchase order hides and resets
                    // the supplier and lock options, here for the _1 flags.
                    isByPo_1 = true;
                    if (_Type.equals("1") || _Type.equals("2")) {
                        spplierLayout.setVisibility(View.GONE);
                        isSupplier_1 = false;
                        supplierSlideSwitch.setState(false);
                        layoutInputLock.setVisibility(View.GONE);
                        isInputLock_1 = false;
                        inputLockSwitch.setState(false);
                    }
                }

                @Override
                public void close() {
                    isByPo_1 = false;
                    if (_Type.equals("1") || _Type.equals("2")) {
                        spplierLayout.setVisibility(View.VISIBLE);
                        layoutInputLock.setVisibility(_WMSSetting.PurchaseIntoWarehouse ? View.VISIBLE : View.GONE);
                    }
                }
            });
            adjustSlideSwitch = (SlideSwitch) findViewById(R.id.setting_adjustment_status);
            adjustSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isAdjust_1 = true;
                }

                @Override
                public void close() {
                    isAdjust_1 = false;
                }
            });
            bymuchLayout = (RelativeLayout) findViewById(R.id.setting_bymuch);
            bymuchLayout.setVisibility(View.GONE);
            // Forced off because its row is hidden in counting mode. initValue may still load a
            // stored "true" for it afterwards.
            isByMuch_1 = false;
            bymuchSlideSwitch = (SlideSwitch) findViewById(R.id.setting_bymuch_status);
            bymuchSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isByMuch_1 = true;
                }

                @Override
                public void close() {
                    isByMuch_1 = false;
                }
            });
            inputQcSlideSwitch = (SlideSwitch) findViewById(R.id.setting_input_pc);
            inputQcSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    inputQC_1 = true;
                }

                @Override
                public void close() {
                    inputQC_1 = false;
                }
            });
            productSlideSwitch = (SlideSwitch) findViewById(R.id.setting_product_number);
            productSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    // Same rule as in packing mode: with ProducedBatchWarehouseRules equal to 2,
                    // enabling batch input also switches the supplier option on.
                    isProduct_1 = true;
                    // 规则为2时，启用生产批次就默认打开供应商开关
                    if (_WMSSetting.ProducedBatchWarehouseRules == 2) {
                        supplierSlideSwitch.setState(true);
                    }

                    if (rlMinLifecycle != null) {
                        rlMinLifecycle.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void close() {
                    isProduct_1 = false;

                    if(isMinLifecycleToggle != null){
                        rlMinLifecycle.setVisibility(View.GONE);
                        isMinLifecycleToggle.setState(false);
                    }
                }
            });
            inputLockSwitch = (SlideSwitch) findViewById(R.id.slide_input_lock);
            inputLockSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isInputLock_1 = true;
                }

                @Override
                public void close() {
                    isInputLock_1 = false;
                }
            });
            bthSlideSwitch = (SlideSwitch) findViewById(R.id.setting_print_useblt);
            bthSlideSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    // Same Bluetooth handling as in packing mode. Both modes share the
                    // INCOUNT_USE_BLUETOOTH_PRINT key, so changing it in one mode also changes it
                    // for the other.
                    mSp.addJustSetting("INCOUNT_USE_BLUETOOTH_PRINT", "true");
                    String macAddress = mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS");
                    if (StringUtil.isEmpty(macAddress)) {
                        DialogJst.sendConfrimMessage(mBaseActivity, "蓝牙打印机尚未配置，是否现在配置？", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Small.openUri("about/bthprint", ErpInCountSettingActivity.this);
                                ErpInCountSettingActivity.this.overridePendingTransition(R.anim.anim_from_right,
                                        R.anim.anim_to_left);
                            }
                        });
                    }
                }

                @Override
                public void close() {
                    mSp.removeJustSetting("INCOUNT_USE_BLUETOOTH_PRINT");
                }
            });

            onShelvesLayout = (RelativeLayout) findViewById(R.id.layout_inCount_warehouse_onShelves);
            // Only counting mode shows the shelving option. Its flag is cleared here and then
            // loaded from mSp in initValue.
            onShelvesLayout.setVisibility(View.VISIBLE);
            isOnShelves_1 = false;
            wareHouseOnShelvesSwitch = (SlideSwitch) findViewById(R.id.setting_warehouse_onShelves);
            wareHouseOnShelvesSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isOnShelves_1 = true;
                }

                @Override
                public void close() {
                    isOnShelves_1 = false;
                }
            });
            printPackListLayout = (RelativeLayout) findViewById(R.id.layout_inCount_print_pack_list);
            printPackListLayout.setVisibility(View.GONE);

            deliverynoSwitch = (SlideSwitch) findViewById(R.id.setting_warehouse_deliveryno);
            deliverynoSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isDeliveryNo_1 = true;
                }

                @Override
                public void close() {
                    isDeliveryNo_1 = false;
                }
            });

            backupSwitch = (SlideSwitch) findViewById(R.id.setting_warehouse_backup);
            backupSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isBackup_1 = true;
                }

                @Override
                public void close() {
                    isBackup_1 = false;
                }
            });

            moSwitch = (SlideSwitch) findViewById(R.id.setting_mo);
            moSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isMo_1 = true;
                    // Keeps processing and secondary processing exclusive for the counting flags
                    // as well.
                    bioSwitch.setState(false);
                }

                @Override
                public void close() {
                    isMo_1 = false;
                }
            });

            bioSwitch = (SlideSwitch) findViewById(R.id.setting_bio);
            bioSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isBio_1 = true;
                    moSwitch.setState(false);
                }

                @Override
                public void close() {
                    isBio_1 = false;
                }
            });
            layout_input_sn = (RelativeLayout) findViewById(R.id.layout_input_sn);
            // The serial-number row again follows GetSeriesNumberSku. The check row follows the
            // input switch below.
            layout_input_sn.setVisibility(_WMSSetting.GetSeriesNumberSku ? View.VISIBLE : View.GONE);
            inputSnSwitch = (SlideSwitch) findViewById(R.id.setting_input_sn);
            inputSnSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isInputSn_1 = true;
                    layout_sn_check.setVisibility(View.VISIBLE);
                }

                @Override
                public void close() {
                    isInputSn_1 = false;
                    layout_sn_check.setVisibility(View.GONE);
                    snCheckSwitch.setState(false);
                    isChecked_1 = false;
                }
            });

            snCheckSwitch = (SlideSwitch) findViewById(R.id.setting_sn_check);
            snCheckSwitch.setSlideListener(new SlideListener() {

                @Override
                public void open() {
                    isChecked_1 = true;
                }

                @Override
                public void close() {
                    isChecked_1 = false;
                }
            });
        }
    }

    /**
     * 初始化设置，get set 配置
     */
    private void initValue() {
        // The minimum-lifecycle token comes first, because backClick starts its string with the
        // same configKeys entry. For example, with type "1" and a stored "true" the token is
        // "isMinLifecycle_1_true,". getToggleChar also sets the field and the toggle.
        if(isMinLifecycleToggle != null){
            // 初始化最低效期
            setting += ((SlideCallback)isMinLifecycleToggle.getTag(R.id.slideTagKey)).getToggleChar();
        }


        // Each option counts as on only if its stored value equals "true" ignoring case; any other
        // value gives false. Every result is both assigned to its flag and appended as a token, in
        // the same order that backClick rebuilds them, because the two strings are compared as a
        // whole.
        if (_Type.equals("2")) {
            // incount
            if (mSp.getJustSetting("isByPo").equalsIgnoreCase("true")) {
                setting += "isByPo_true,";
                isByPo = true;
            } else {
                setting += "isByPo_false,";
                isByPo = false;
            }
            // isByEach has no switch or stored key, so its token always reflects the field's
            // current value.
            setting += isByEach ? "isByEach_true," : "isByEach_false,";

            if (mSp.getJustSetting("isByMuch").equalsIgnoreCase("true")) {
                setting += "isByMuch_true,";
                isByMuch = true;
            } else {
                setting += "isByMuch_false,";
                isByMuch = false;
            }

            if (mSp.getJustSetting("isAdjust").equalsIgnoreCase("true")) {
                setting += "isAdjust_true,";
                isAdjust = true;
            } else {
                setting += "isAdjust_false,";
                isAdjust = false;
            }
            // qc
            if (mSp.getJustSetting("inputQC").equalsIgnoreCase("true")) {
                setting += "inputQC_true,";
                inputQC = true;
            } else {
                setting += "inputQC_false,";
                inputQC = false;
            }

            // oldpack
            if (mSp.getJustSetting("isOldPack").equalsIgnoreCase("true")) {
                setting += "isOldPack_true,";
                isOldPack = true;
            } else {
                setting += "isOldPack_false,";
                isOldPack = false;
            }

            // product
            if (mSp.getJustSetting("isProduct").equalsIgnoreCase("true") && _WMSSetting.EnableProducedBatch) {
                setting += "isProduct_true,";
                isProduct = true;
            } else {
                setting += "isProduct_false,";
                isProduct = false;
            }

            // supplier
            if (mSp.getJustSetting("isSupplier").equalsIgnoreCase("true")) {
                setting += "isSupplier_true,";
                isSupplier = true;
            } else {
                setting += "isSupplier_false,";
                isSupplier = false;
            }

            // printlist
            if (mSp.getJustSetting("isPrintPackList").equalsIgnoreCase("true")) {
                setting += "isPrintPackList_true,";
                isPrintPackList = true;
            } else {
                setting += "isPrintPackList_false,";
                isPrintPackList = false;
            }

            if (mSp.getJustSetting("isDeliveryNo").equalsIgnoreCase("true")) {
                setting += "isDeliveryNo_true,";
                isDeliveryNo = true;
            } else {
                setting += "isDeliveryNo_false,";
                isDeliveryNo = false;
            }

            if (mSp.getJustSetting("isBackup").equalsIgnoreCase("true")) {
                setting += "isBackup_true,";
                isBackup = true;
            } else {
                setting += "isBackup_false,";
                isBackup = false;
            }

            if (mSp.getJustSetting("isMo").equalsIgnoreCase("true")) {
                setting += "isMo_true,";
                isMo = true;
            } else {
                setting += "isMo_false,";
                isMo = false;
            }

            if (mSp.getJustSetting("isBio").equalsIgnoreCase("true")) {
                setting += "isBio_true,";
                isBio = true;
            } else {
                setting += "isBio_false,";
                isBio = false;
            }

            // Serial input and serial check load as on only when GetSeriesNumberSku is enabled, so
            // a stored "true" cannot reveal an option the server does not support.
            if (mSp.getJustSetting("isInputSn").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku) {
                setting += "isInputSn_true,";
                isInputSn = true;
            } else {
                setting += "isInputSn_false,";
                isInputSn = false;
            }

            if (mSp.getJustSetting("isCheckSn").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku) {
                setting += "isCheckSn_true,";
                isChecked = true;
            } else {
                setting += "isCheckSn_false,";
                isChecked = false;
            }

            // The lock option loads as on only when PurchaseIntoWarehouse is enabled. This matches
            // the visibility rule for its row.
            if (mSp.getJustSetting("isInputLock").equalsIgnoreCase("true") && _WMSSetting.PurchaseIntoWarehouse) {
                setting += "isInputLock_true,";
                isInputLock = true;
            } else {
                setting += "isInputLock_false,";
                isInputLock = false;
            }

            // Pushes the loaded flags into the switches. This happens after all tokens are
            // appended, so the snapshot reflects the stored values, not anything the switches do
            // afterwards.
            incountSlideSwitch.setState(isByPo);
            adjustSlideSwitch.setState(isAdjust);
            productSlideSwitch.setState(isProduct);
            bymuchSlideSwitch.setState(isByMuch);
            inputQcSlideSwitch.setState(inputQC);
            printPackListSwitch.setState(isPrintPackList);
            deliverynoSwitch.setState(isDeliveryNo);
            backupSwitch.setState(isBackup);
            moSwitch.setState(isMo);
            bioSwitch.setState(isBio);
            inputSnSwitch.setState(isInputSn);
            snCheckSwitch.setState(isChecked);
            inputLockSwitch.setState(isInputLock);
            // The serial-check row follows the loaded serial-input flag, as the input listener
            // does.
            layout_sn_check.setVisibility(isInputSn ? View.VISIBLE : View.GONE);
            if ((!_Type.equals("1") && !_Type.equals("2"))) {
                oldPackLayout.setVisibility(View.VISIBLE);
                oldpackSlideSwitch.setState(isOldPack);
            } else {
                // In this branch the old-pack option is hidden and forced off. The supplier and
                // lock rows then follow the loaded purchase-order flag, with the same rules as the
                // purchase-order listener.
                isOldPack = false;
                oldPackLayout.setVisibility(View.GONE);
                oldpackSlideSwitch.setState(isOldPack);
                if (!isByPo) {
                    spplierLayout.setVisibility(View.VISIBLE);
                    supplierSlideSwitch.setState(isSupplier);
                    layoutInputLock.setVisibility(_WMSSetting.PurchaseIntoWarehouse ? View.VISIBLE : View.GONE);
                } else {
                    spplierLayout.setVisibility(View.GONE);
                    supplierSlideSwitch.setState(isSupplier);
                    layoutInputLock.setVisibility(View.GONE);
                }
            }
            // 蓝牙功能默认关闭
            if (!StringUtil.isEmpty(mSp.getJustSetting("INCOUNT_USE_BLUETOOTH_PRINT"))) {
                bthSlideSwitch.setState(true);
            } else {
                bthSlideSwitch.setState(false);
            }
        } else {
            // incount
            if (mSp.getJustSetting("isByPo_1").equalsIgnoreCase("true")) {
                setting += "isByPo_1_true,";
                isByPo_1 = true;
            } else {
                setting += "isByPo_1_false,";
                isByPo_1 = false;
            }
            setting += isByEach_1 ? "isByEach_1_true," : "isByEach_1_false,";

            if (mSp.getJustSetting("isAdjust_1").equalsIgnoreCase("true")) {
                setting += "isAdjust_1_true,";
                isAdjust_1 = true;
            } else {
                setting += "isAdjust_1_false,";
                isAdjust_1 = false;
            }

            if (mSp.getJustSetting("isByMuch_1").equalsIgnoreCase("true")) {
                setting += "isByMuch_1_true,";
                isByMuch_1 = true;
            } else {
                setting += "isByMuch_1_false,";
                isByMuch_1 = false;
            }

            // qc
            if (mSp.getJustSetting("inputQC_1").equalsIgnoreCase("true")) {
                setting += "inputQC_1_true,";
                inputQC_1 = true;
            } else {
                setting += "inputQC_1_false,";
                inputQC_1 = false;
            }
            // oldpack
            if (mSp.getJustSetting("isOldPack_1").equalsIgnoreCase("true")) {
                setting += "isOldPack_1_true,";
                isOldPack_1 = true;
            } else {
                setting += "isOldPack_1_false,";
                isOldPack_1 = false;
            }

            // product
            if (mSp.getJustSetting("isProduct_1").equalsIgnoreCase("true") && _WMSSetting.EnableProducedBatch) {
                setting += "isProduct_1_true,";
                isProduct_1 = true;
            } else {
                setting += "isProduct_1_false,";
                isProduct_1 = false;
            }

            // supplier
            if (mSp.getJustSetting("isSupplier_1").equalsIgnoreCase("true")) {
                setting += "isSupplier_1_true,";
                isSupplier_1 = true;
            } else {
                setting += "isSupplier_1_false,";
                isSupplier_1 = false;
            }

            // onShelves
            if (mSp.getJustSetting("isOnShelves_1").equalsIgnoreCase("true")) {
                setting += "isOnShelves_1_true,";
                isOnShelves_1 = true;
            } else {
                setting += "isOnShelves_1_false,";
                isOnShelves_1 = false;
            }

            if (mSp.getJustSetting("isDeliveryNo_1").equalsIgnoreCase("true")) {
                setting += "isDeliveryNo_1_true,";
                isDeliveryNo_1 = true;
            } else {
                setting += "isDeliveryNo_1_false,";
                isDeliveryNo_1 = false;
            }

            if (mSp.getJustSetting("isBackup_1").equalsIgnoreCase("true")) {
                setting += "isBackup_1_true,";
                isBackup_1 = true;
            } else {
                setting += "isBackup_1_false,";
                isBackup_1 = false;
            }

            if (mSp.getJustSetting("isMo_1").equalsIgnoreCase("true")) {
                setting += "isMo_1_true,";
                isMo_1 = true;
            } else {
                setting += "isMo_1_false,";
                isMo_1 = false;
            }

            if (mSp.getJustSetting("isBio_1").equalsIgnoreCase("true")) {
                setting += "isBio_1_true,";
                isBio_1 = true;
            } else {
                setting += "isBio_1_false,";
                isBio_1 = false;
            }

            // Serial options here are gated by GetSeriesNumberSku, and the lock option by
            // PurchaseIntoWarehouse, exactly as in packing mode.
            if (mSp.getJustSetting("isInputSn_1").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku) {
                setting += "isInputSn_1_true,";
                isInputSn_1 = true;
            } else {
                setting += "isInputSn_1_false,";
                isInputSn_1 = false;
            }

            if (mSp.getJustSetting("isCheckSn_1").equalsIgnoreCase("true") && _WMSSetting.GetSeriesNumberSku) {
                setting += "isCheckSn_1_true,";
                isChecked_1 = true;
            } else {
                setting += "isCheckSn_1_false,";
                isChecked_1 = false;
            }

            if (mSp.getJustSetting("isInputLock_1").equalsIgnoreCase("true") && _WMSSetting.PurchaseIntoWarehouse) {
                setting += "isInputLock_1_true,";
                isInputLock_1 = true;
            } else {
                setting += "isInputLock_1_false,";
                isInputLock_1 = false;
            }

            // wareHouseOnShelvesSwitch is used here in place of printPackListSwitch, matching the
            // switches the counting branch of initComponse looked up.
            incountSlideSwitch.setState(isByPo_1);
            adjustSlideSwitch.setState(isAdjust_1);
            productSlideSwitch.setState(isProduct_1);
            bymuchSlideSwitch.setState(isByMuch_1);
            inputQcSlideSwitch.setState(inputQC_1);
            wareHouseOnShelvesSwitch.setState(isOnShelves_1);
            deliverynoSwitch.setState(isDeliveryNo_1);
            backupSwitch.setState(isBackup_1);
            moSwitch.setState(isMo_1);
            bioSwitch.setState(isBio_1);
            inputSnSwitch.setState(isInputSn_1);
            snCheckSwitch.setState(isChecked_1);

            inputLockSwitch.setState(isInputLock_1);
            layout_sn_check.setVisibility(isInputSn_1 ? View.VISIBLE : View.GONE);

            if ((!_Type.equals("1") && !_Type.equals("2"))) {
                oldPackLayout.setVisibility(View.VISIBLE);
                oldpackSlideSwitch.setState(isOldPack_1);
            } else {
                // As in packing mode, old-pack is forced off and hidden, and the supplier and lock
                // rows follow isByPo_1.
                isOldPack_1 = false;
                oldPackLayout.setVisibility(View.GONE);
                oldpackSlideSwitch.setState(isOldPack_1);
                if (!isByPo_1) {
                    spplierLayout.setVisibility(View.VISIBLE);
                    supplierSlideSwitch.setState(isSupplier_1);
                    layoutInputLock.setVisibility(_WMSSetting.PurchaseIntoWarehouse ? View.VISIBLE : View.GONE);
                } else {
                    spplierLayout.setVisibility(View.GONE);
                    supplierSlideSwitch.setState(isSupplier_1);
                    layoutInputLock.setVisibility(View.GONE);
                }
            }

            // 蓝牙功能默认关闭
            if (!StringUtil.isEmpty(mSp.getJustSetting("INCOUNT_USE_BLUETOOTH_PRINT"))) {
                bthSlideSwitch.setState(true);
            } else {
                bthSlideSwitch.setState(false);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up on every resume. finish() depends on backBtn being set so that the
        // hardware-back path passes the check in backClick.
        backBtn = this.findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backClick);
    }

    /**
     * 返回按钮事件：保存设置并回传结果
     */
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                // Cleared before the finish() call below, so that call reaches super.finish()
                // instead of coming back here.
                isOnKeyBack = false;
                if (_Type.equals("2")) {
                    // Stored keys match the names initValue reads. isChecked is stored under
                    // "isCheckSn", so a rename must be made in both places.
                    mSp.addJustSetting("isByPo", String.valueOf(isByPo));
                    mSp.addJustSetting("isByMuch", String.valueOf(isByMuch));
                    mSp.addJustSetting("isAdjust", String.valueOf(isAdjust));
                    mSp.addJustSetting("inputQC", String.valueOf(inputQC));
                    mSp.addJustSetting("isOldPack", String.valueOf(isOldPack));
                    mSp.addJustSetting("isProduct", String.valueOf(isProduct));
                    mSp.addJustSetting("isSupplier", String.valueOf(isSupplier));
                    mSp.addJustSetting("isPrintPackList", String.valueOf(isPrintPackList));
                    mSp.addJustSetting("isDeliveryNo", String.valueOf(isDeliveryNo));
                    mSp.addJustSetting("isBackup", String.valueOf(isBackup));
                    mSp.addJustSetting("isMo", String.valueOf(isMo));
                    mSp.addJustSetting("isBio", String.valueOf(isBio));
                    mSp.addJustSetting("isInputSn", String.valueOf(isInputSn));
                    mSp.addJustSetting("isCheckSn", String.valueOf(isChecked));
                    mSp.addJustSetting("isInputLock", String.valueOf(isInputLock));
                    // The result extras use the same names as the stored keys, including
                    // "isCheckSn" for isChecked. The minimum-lifecycle extra is added later by
                    // saveToggleState.
                    Intent intent = new Intent();
                    intent.putExtra("isByPo", isByPo);
                    intent.putExtra("isByMuch", isByMuch);
                    intent.putExtra("isAdjust", isAdjust);
                    intent.putExtra("inputQC", inputQC);
                    intent.putExtra("isSupplier", isSupplier);
                    intent.putExtra("isOldPack", isOldPack);
                    intent.putExtra("isProduct", isProduct);
                    intent.putExtra("isPrintPackList", isPrintPackList);
                    intent.putExtra("isDeliveryNo", isDeliveryNo);
                    intent.putExtra("isBackup", isBackup);
                    intent.putExtra("isMo", isMo);
                    intent.putExtra("isBio", isBio);
                    intent.putExtra("isInputSn", isInputSn);
                    intent.putExtra("isCheckSn", isChecked);
                    intent.putExtra("isInputLock", isInputLock);
                    // The string starts with the same minimum-lifecycle token that initValue put
                    // first, or with nothing when the toggle does not exist. The other tokens
                    // follow in initValue's order, so unchanged flags give an equal string.
                    String set_New = isMinLifecycleToggle != null ? configKeys[0] + "_" + isMinLifecycle + "," : "";
                    if (isByPo) {
                        set_New += "isByPo_true,";
                    } else {
                        set_New += "isByPo_false,";
                    }

                    if (isByEach) {
                        set_New += "isByEach_true,";
                    } else {
                        set_New += "isByEach_false,";
                    }

                    if (isByMuch) {
                        set_New += "isByMuch_true,";
                    } else {
                        set_New += "isByMuch_false,";
                    }

                    if (isAdjust) {
                        set_New += "isAdjust_true,";
                    } else {
                        set_New += "isAdjust_false,";
                    }
                    if (inputQC) {
                        set_New += "inputQC_true,";
                    } else {
                        set_New += "inputQC_false,";
                    }

                    if (isOldPack) {
                        set_New += "isOldPack_true,";

                    } else {
                        set_New += "isOldPack_false,";
                    }
                    if (isProduct) {
                        set_New += "isProduct_true,";
                    } else {
                        set_New += "isProduct_false,";
                    }
                    if (isSupplier) {
                        set_New += "isSupplier_true,";
                    } else {
                        set_New += "isSupplier_false,";
                    }

                    if (isPrintPackList) {
                        set_New += "isPrintPackList_true,";
                    } else {
                        set_New += "isPrintPackList_false,";
                    }

                    if (isDeliveryNo) {
                        set_New += "isDeliveryNo_true,";
                    } else {
                        set_New += "isDeliveryNo_false,";
                    }

                    if (isBackup) {
                        set_New += "isBackup_true,";
                    } else {
                        set_New += "isBackup_false,";
                    }
                    if (isMo) {
                        set_New += "isMo_true,";
                    } else {
                        set_New += "isMo_false,";
                    }
                    if (isBio) {
                        set_New += "isBio_true,";
                    } else {
                        set_New += "isBio_false,";
                    }
                    if (isInputSn) {
                        set_New += "isInputSn_true,";
                    } else {
                        set_New += "isInputSn_false,";
                    }
                    if (isChecked) {
                        set_New += "isCheckSn_true,";
                    } else {
                        set_New += "isCheckSn_false,";
                    }
                    if (isInputLock) {
                        set_New += "isInputLock_true,";
                    } else {
                        set_New += "isInputLock_false,";
                    }

                    // Any differing token marks a change. For example, loading isByPo as true and
                    // switching it off turns "isByPo_true," into "isByPo_false,", which sets
                    // isChangeSetting to true.
                    if (setting.equalsIgnoreCase(set_New)) {
                        isChangeSetting = false;
                    } else {
                        isChangeSetting = true;
                    }

                    // Writes the minimum-lifecycle value to mSp under its configKeys entry and
                    // adds it to the Intent under the name before the first "_".
                    if (isMinLifecycleToggle != null) {
                        ((SlideCallback) isMinLifecycleToggle.getTag(R.id.slideTagKey)).saveToggleState(intent, set_New);
                    }

                    // Both strings are logged at error level on every exit, which makes mismatched
                    // tokens easy to see.
                    Log.e("set_New:", set_New);
                    Log.e("setting:", setting);
                    intent.putExtra("isChangeSetting", isChangeSetting);
                    // The result must be set before finish() for the caller to receive it. The
                    // animation then reverses the one used on entry.
                    ErpInCountSettingActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left,
                            R.anim.anim_to_right);
                } else if (_Type.equals("1")) {

                    // Counting-mode save: the same steps as above but with the _1 keys, and with
                    // on-shelves in place of the pack-list option.
                    mSp.addJustSetting("isByPo_1", String.valueOf(isByPo_1));
                    mSp.addJustSetting("isAdjust_1", String.valueOf(isAdjust_1));
                    mSp.addJustSetting("isByMuch_1", String.valueOf(isByMuch_1));
                    mSp.addJustSetting("inputQC_1", String.valueOf(inputQC_1));
                    mSp.addJustSetting("isOldPack_1", String.valueOf(isOldPack_1));
                    mSp.addJustSetting("isProduct_1", String.valueOf(isProduct_1));
                    mSp.addJustSetting("isSupplier_1", String.valueOf(isSupplier_1));
                    mSp.addJustSetting("isOnShelves_1", String.valueOf(isOnShelves_1));
                    mSp.addJustSetting("isDeliveryNo_1", String.valueOf(isDeliveryNo_1));
                    mSp.addJustSetting("isBackup_1", String.valueOf(isBackup_1));
                    mSp.addJustSetting("isMo_1", String.valueOf(isMo_1));
                    mSp.addJustSetting("isBio_1", String.valueOf(isBio_1));
                    mSp.addJustSetting("isInputSn_1", String.valueOf(isInputSn_1));
                    mSp.addJustSetting("isCheckSn_1", String.valueOf(isChecked_1));
                    mSp.addJustSetting("isInputLock_1", String.valueOf(isInputLock_1));

                    Intent intent = new Intent();
                    intent.putExtra("isByPo_1", isByPo_1);
                    intent.putExtra("isAdjust_1", isAdjust_1);
                    intent.putExtra("isByMuch_1", isByMuch_1);
                    intent.putExtra("inputQC_1", inputQC_1);
                    intent.putExtra("isOldPack_1", isOldPack_1);
                    intent.putExtra("isProduct_1", isProduct_1);
                    intent.putExtra("isSupplier_1", isSupplier_1);
                    intent.putExtra("isOnShelves_1", isOnShelves_1);
                    intent.putExtra("isDeliveryNo_1", isDeliveryNo_1);
                    intent.putExtra("isBackup_1", isBackup_1);
                    intent.putExtra("isMo_1", isMo_1);
                    intent.putExtra("isBio_1", isBio_1);
                    intent.putExtra("isInputSn_1", isInputSn_1);
                    intent.putExtra("isCheckSn_1", isChecked_1);
                    intent.putExtra("isInputLock_1", isInputLock_1);

                    // Starts with configKeys[1], matching the key that SlideCallback chose in
                    // counting mode, so an unchanged toggle gives the same first token as
                    // initValue.
                    String set_New = isMinLifecycleToggle != null ? configKeys[1] + "_" + isMinLifecycle_1 + "," : "";
                    if (isByPo_1) {
                        set_New += "isByPo_1_true,";
                    } else {
                        set_New += "isByPo_1_false,";
                    }


                    if (isByEach_1) {
                        set_New += "isByEach_1_true,";
                    } else {
                        set_New += "isByEach_1_false,";
                    }

                    if (isAdjust_1) {
                        set_New += "isAdjust_1_true,";
                    } else {
                        set_New += "isAdjust_1_false,";
                    }

                    if (isByMuch_1) {
                        set_New += "isByMuch_1_true,";
                    } else {
                        set_New += "isByMuch_1_false,";
                    }

                    if (inputQC_1) {
                        set_New += "inputQC_1_true,";
                    } else {
                        set_New += "inputQC_1_false,";
                    }

                    if (isOldPack_1) {
                        set_New += "isOldPack_1_true,";
                    } else {
                        set_New += "isOldPack_1_false,";
                    }
                    if (isProduct_1) {
                        set_New += "isProduct_1_true,";
                    } else {
                        set_New += "isProduct_1_false,";
                    }
                    if (isSupplier_1) {
                        set_New += "isSupplier_1_true,";
                    } else {
                        set_New += "isSupplier_1_false,";
                    }

                    if (isOnShelves_1) {
                        set_New += "isOnShelves_1_true,";
                    } else {
                        set_New += "isOnShelves_1_false,";
                    }

                    if (isDeliveryNo_1) {
                        set_New += "isDeliveryNo_1_true,";
                    } else {
                        set_New += "isDeliveryNo_1_false,";
                    }

                    if (isBackup_1) {
                        set_New += "isBackup_1_true,";
                    } else {
                        set_New += "isBackup_1_false,";
                    }

                    if (isMo_1) {
                        set_New += "isMo_1_true,";
                    } else {
                        set_New += "isMo_1_false,";
                    }

                    if (isBio_1) {
                        set_New += "isBio_1_true,";
                    } else {
                        set_New += "isBio_1_false,";
                    }

                    if (isInputSn_1) {
                        set_New += "isInputSn_1_true,";
                    } else {
                        set_New += "isInputSn_1_false,";
                    }

                    if (isChecked_1) {
                        set_New += "isCheckSn_1_true,";
                    } else {
                        set_New += "isCheckSn_1_false,";
                    }

                    if (isInputLock_1) {
                        set_New += "isInputLock_1_true,";
                    } else {
                        set_New += "isInputLock_1_false,";
                    }

                    // Here the toggle is saved before the comparison, while the packing branch
                    // saves it after.
                    if (isMinLifecycleToggle != null) {
                        ((SlideCallback) isMinLifecycleToggle.getTag(R.id.slideTagKey)).saveToggleState(intent, set_New);
                    }
                    Log.e("set_New:", set_New);
                    Log.e("setting:", setting);
                    if (setting.equalsIgnoreCase(set_New)) {
                        isChangeSetting = false;
                    } else {
                        isChangeSetting = true;
                    }
                    intent.putExtra("isChangeSetting", isChangeSetting);
                    ErpInCountSettingActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.anim_from_left,
                            R.anim.anim_to_right);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on a PDA device does the back key mark the exit for saving. On other devices a back
        // press finishes without going through backClick.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSp.isPdaDevice()) {
            isOnKeyBack = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // A marked back-key exit is sent through backClick, which clears the flag, stores the
        // settings, sets the result and then calls finish() again to actually close.
        if (isOnKeyBack) {
            backClick.onClick(backBtn);
        } else {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the switch references and swaps the content view for an empty View before the base
        // class tears down.
        incountSlideSwitch = null;
        adjustSlideSwitch = null;
        bymuchSlideSwitch = null;
        inputQcSlideSwitch = null;
        productSlideSwitch = null;
        printPackListSwitch = null;
        wareHouseOnShelvesSwitch = null;
        moSwitch = null;
        bioSwitch = null;
        inputSnSwitch = null;
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }

    /**
     * Creates the minimum-lifecycle callback only when the toggle exists. It serves both as the
     * toggle's listener and as its tag, so later code gets the same instance back with
     * getTag(R.id.slideTagKey).
     */
    private void initSlideListener() {
        if(isMinLifecycleToggle != null){
            SlideCallback callback = new SlideCallback(this, configKeys);
            isMinLifecycleToggle.setSlideListener(callback);
            isMinLifecycleToggle.setTag(R.id.slideTagKey, callback);
        }
    }

    /**
     * Sets a boolean field named by a string. A wrong name or a non-boolean field only prints a
     * stack trace and leaves the state unchanged.
     */
    private void changeState(String name, boolean value) {
        try {
            Field field = getField(name);
            field.setBoolean(this, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * getDeclaredField searches only fields declared on this instance's runtime class, not
     * inherited ones. setAccessible lets the private flag fields be read and written.
     */
    private Field getField(String key) throws NoSuchFieldException {
        Field field = this.getClass().getDeclaredField(key);
        field.setAccessible(true);
        return field;
    }

    /**
     * Listener for the minimum-lifecycle toggle. It maps the mode to one configKeys entry and
     * reads or writes the matching field and stored setting through reflection. It holds the
     * activity weakly, so every method quietly does nothing once the activity has been collected.
     */
    private static final class SlideCallback implements SlideListener {
        private final WeakReference<ErpInCountSettingActivity> activity;
        private final String key;

        private SlideCallback(ErpInCountSettingActivity activity, String[] keys) {
            this.activity = new WeakReference<>(activity);
            String k = "";
            try {
                // "2" selects configKeys[0] (isMinLifecycle) and any other type selects
                // configKeys[1] (isMinLifecycle_1). The key is fixed when the callback is built,
                // which is why _Type must already be set.
                k = "2".equals(activity._Type) ? keys[0] : keys[1];
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            key = k;
        }

        /**
         * Switching on sets the mode's field to true through changeState and then calls the
         * otherDeal hook.
         */
        public final void open() {
            change(true);
            otherDeal(true);
        }

        public final void close() {
            change(false);
            otherDeal(false);
        }

        /**
         * Called after every open and close. Its body is empty, so the toggle only updates the
         * field.
         */
        protected void otherDeal(boolean open) {

        }

        /**
         * Loads the stored value for the key, writes it into the matching field and the toggle,
         * and returns the token that initValue puts at the front of the snapshot. It returns "" if
         * the activity has been collected.
         */
        public final String getToggleChar() {
            ErpInCountSettingActivity activity = this.activity.get();

            if (activity == null) {
                return "";
            }

            String value = activity.mSp.getJustSetting(key);
            // Only "true", in any case, counts as on. Any other stored value leaves the toggle
            // off.
            boolean open = value.equalsIgnoreCase("true");

            try {
                Field field = activity.getField(key);
                field.setBoolean(activity, open);

                // 根据key 查找相近的开关控件
                // 去掉 "_" 及其后缀得到开关字段名前缀
                int index = key.indexOf("_");
                // The toggle's field name is the key's text before the first "_" plus "Toggle".
                // For example, "isMinLifecycle_1" has "_" at index 14, giving
                // "isMinLifecycleToggle". "isMinLifecycle" has no "_", so the whole key is used
                // and the result is the same field.
                Field toggle = activity.getField((index > 0 ? key.substring(0, index) : key) + "Toggle");
                Class<?> cls = toggle.getType();
                // 刷新
                Method method = cls.getDeclaredMethod("setState", boolean.class);
                method.invoke(toggle.get(activity), open);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // The token has the form key_value, for example "isMinLifecycle_false,". Its trailing
            // comma matches the tokens backClick builds.
            return key + "_" + open + ",";
        }

        /**
         * Reads the current field value, stores it in mSp under the key, and puts it in the result
         * Intent under the key's text before the first "_". Both modes therefore return it as the
         * "isMinLifecycle" extra.
         */
        public final void saveToggleState(Intent intent, String setting) {
            ErpInCountSettingActivity activity = this.activity.get();
            if (activity == null) {
                return;
            }

            try {
                Field field = activity.getField(key);
                boolean open = field.getBoolean(activity);
                // 保存设置
                activity.mSp.addJustSetting(key, String.valueOf(open));

                setting += key + "_" + open;
                int index = key.indexOf("_");
                intent.putExtra(index > 0 ? key.substring(0, index) : key, open);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shared by open and close. It forwards to changeState with the fixed key, and does
         * nothing if the activity is gone.
         */
        private void change(boolean open) {
            ErpInCountSettingActivity activity = this.activity.get();
            if (activity == null) {
                return;
            }
            activity.changeState(key, open);
        }
    }
}
