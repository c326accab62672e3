/*
 * Builds a settings screen of on/off switches for handheld warehouse workflows, each backed by a
 * key in JustSP preferences. onCreate inflates the layout, initComponse binds every view to a
 * field, and initValue then loads each switch's stored state and attaches listeners that write
 * every change back at once. Many items are gated by server-side flags from _WMSSetting or
 * WmsConfig: when a flag is off the item is hidden, and in most cases its key is forced to false
 * so screens that read it do not act on a stale true. Some keys are stored as the strings
 * "true"/"false" and others as booleans, and each key is read here with the same type it is
 * written. A numeric field edits a maximum quantity, and onResume can open the log upload screen
 * once storage permission is granted.
 */
package com.tortarel.JustErp.app.about;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talnoto.permission.FloatPermissionManager;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

public class JstQuickSettingActivity extends AboutBaseActivity {
    /**
     * Shared click handler; only the back button is registered with it, and the identity check
     * makes any other view a no-op.
     */
    View.OnClickListener btnClick = new View.OnClickListener() {
        public void onClick(View view) {
            if (view != backBtn) {
                return;
            }
            finish();
            // Called right after finish() so the closing transition slides the screen out to the
            // right, mirroring the slide-in used when opening the log screen.
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        }
    };
    /**
     * Every SettingSwitchItem field is null until initComponse runs and is configured only in
     * initValue, so that call order in onCreate must be kept.
     */
    private SettingSwitchItem mAutoFillSkuIdItem;
    private SettingSwitchItem mPdaSendTcpItem;
    private SettingSwitchItem mPickAutoFillPickNumItem;
    private SettingSwitchItem mPickScanCarrayCodeItem;
    private SettingSwitchItem mPickSeedShowLabelItem;
    private SettingSwitchItem mPackageSkuTypeInItemMulti;
    private SettingSwitchItem mPickSkipDelayItem;
    private SettingSwitchItem mPurchaseInAutoFillNumItem;
    private SettingSwitchItem mPackageSkuTypeInItem;
    private SettingSwitchItem mWmsConameReplaceItem;
    private SettingSwitchItem mWmsBatchItem;
    private SettingSwitchItem mEndDate2ProduceDateItem;
    private SettingSwitchItem mMixPickShowRecomPackItem;
    private SettingSwitchItem mDescSortItem;
    private SettingSwitchItem mFloatSearchSwitch;
    private SettingSwitchItem mSeedPick2SeedBinEnableItem;
    private SettingSwitchItem mHideSeedListSwitch;
    private SettingSwitchItem mFillRecomBinSwitch;
    private SettingSwitchItem mPickGuideItem;
    private SettingSwitchItem mPickPrinterSwitch;
    private SettingSwitchItem mCheckNumLayout;
    private SettingSwitchItem mSwitchShowSurplus;
    private SettingSwitchItem mSwitchWeightChangeQty;
    private SettingSwitchItem switch_on_shelves_warehouse;
    private SettingSwitchItem mBinLockSwitch;
    private SettingSwitchItem mSwitchExpirationDate;
    private SettingSwitchItem mSwitchScanPick;
    private SettingSwitchItem mSwitchCheckOutSn;
    private SettingSwitchItem mSwitchAddPickTip;
    private SettingSwitchItem mSwitchBinSkuBind;
    private SettingSwitchItem mSwitchOldTaskToBin;
    private View backBtn;
    private TextView titleTxt;
    private SettingSwitchItem mSwitchOnShelfSameskuLockBin;
    private SettingSwitchItem mSwitchCapacity;
    private SettingSwitchItem mSwitchShowHotSale;
    private SettingSwitchItem mSwitchPickChangeBin;
    private SettingSwitchItem mSwitchReceiveSkusnCancel;
    private SettingSwitchItem mSwitchPickOpenPackScanSku;
    private SettingSwitchItem mCheckInDetailSwitch;
    private SettingSwitchItem mSwitchOnShelfClealPack;
    private SettingSwitchItem mSwitchOnShelvesNote;
    private SettingSwitchItem mSwitchShowOther1;
    private SettingSwitchItem mSwitchOnShelvesShowStock;
    private SettingSwitchItem mSwitchOnShelvesShowZeroBin;
    private SettingSwitchItem mSwitchOnShelvesShowBoxNum;
    private SettingSwitchItem mSwitchOldPick;
    private SettingSwitchItem mSwitchOldOnShelves;
    private SettingSwitchItem mSwitchOfflineOnShelves;

    /**
     * Numeric input for the maximum quantity; it becomes focusable only when touched and is made
     * unfocusable again after a valid value is saved.
     */
    private EditText mEtMaxNumber;
    private SettingSwitchItem mSwitchOffline;
    private SettingSwitchItem mSwitchOfflineSeed;
    private SettingSwitchItem mSwitchWmsScan;
    /**
     * Read and cleared by onResume; while it is false, onResume skips the storage permission check
     * entirely.
     */
    private boolean requestPermission = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initComponse, otherwise every findViewById call returns
        // null.
        setContentView(R.layout.activity_setting_quick);
        // Views are bound first because initValue dereferences every field without null checks.
        initComponse();
        initValue();
    }

    /**
     * Binds each field to its layout id; apart from the back button listener, no listeners or
     * values are set here.
     */
    private void initComponse() {
        mAutoFillSkuIdItem = findViewById(R.id.rl_wms_default_picksku);
        mPdaSendTcpItem = findViewById(R.id.rl_pda_send_tcp);
        mPickAutoFillPickNumItem = findViewById(R.id.rl_wms_default_picknum);
        mPickScanCarrayCodeItem = findViewById(R.id.rl_pick_carry_code);
        mPickSkipDelayItem = findViewById(R.id.rl_skip);
        mPurchaseInAutoFillNumItem = findViewById(R.id.rl_conceal_purchaseIn);
        mPackageSkuTypeInItem = findViewById(R.id.rl_package_sku);
        mPackageSkuTypeInItemMulti = findViewById(R.id.rl_package_sku_multi);
        mWmsConameReplaceItem = findViewById(R.id.switch_wms_co_name_change);
        mWmsBatchItem = findViewById(R.id.switch_wms_batch);
        mEndDate2ProduceDateItem = findViewById(R.id.switch_enddate_productdate);

        mMixPickShowRecomPackItem = findViewById(R.id.layout_show_pack);
        mDescSortItem = findViewById(R.id.layout_desc);
        mFloatSearchSwitch = findViewById(R.id.switch_float_search);
        mSeedPick2SeedBinEnableItem = findViewById(R.id.layout_seed_look_pick);
        mHideSeedListSwitch = findViewById(R.id.switch_seed_hide);
        mFillRecomBinSwitch = findViewById(R.id.switch_fill_recombin);
        mPickGuideItem = findViewById(R.id.pick_guide_hide_item);
        mPickPrinterSwitch = findViewById(R.id.switch_pick_printer);
        mSwitchShowSurplus = findViewById(R.id.switch_show_surplus);
        mCheckNumLayout = findViewById(R.id.layout_check_fill_num);
        mCheckInDetailSwitch = findViewById(R.id.switch_check_subpage);

        mSwitchWeightChangeQty = findViewById(R.id.switch_weight_change_qty);
        switch_on_shelves_warehouse = findViewById(R.id.switch_on_shelves_warehouse);
        mBinLockSwitch = findViewById(R.id.switch_bin_lock);
        mSwitchExpirationDate = findViewById(R.id.switch_expiration_date);
        mPickSeedShowLabelItem = findViewById(R.id.rl_wms_pick_seed_show_label);
        mEtMaxNumber = findViewById(R.id.et_max_number);
        mSwitchScanPick = findViewById(R.id.switch_scan_pick);
        mSwitchCheckOutSn = findViewById(R.id.switch_checkout_sn);

        backBtn = findViewById(R.id.top_back_btn);
        titleTxt = findViewById(R.id.top_title);

        mSwitchAddPickTip = findViewById(R.id.switch_add_pick_tip);
        mSwitchShowHotSale = findViewById(R.id.switch_show_hot_sale);
        mSwitchCapacity = findViewById(R.id.switch_search_modif_capacity);
        mSwitchPickChangeBin = findViewById(R.id.switch_pick_change_bin);


        // The back button gets its listener here rather than in initValue, so it works as soon as
        // the views are bound.
        backBtn.setOnClickListener(btnClick);
        mSwitchOnShelfSameskuLockBin = findViewById(R.id.switch_shangjia_samesku_lockbin);
        mSwitchReceiveSkusnCancel = findViewById(R.id.switch_receive_sn_cancel);
        mSwitchPickOpenPackScanSku = findViewById(R.id.switch_pick_open_pack_scan_sku);
        mSwitchOnShelfClealPack = findViewById(R.id.switch_onshelf_noclear_pack);
        mSwitchOnShelvesNote = findViewById(R.id.switch_on_shelves_note);
        mSwitchShowOther1 = findViewById(R.id.switch_show_other_1);
        mSwitchOnShelvesShowStock = findViewById(R.id.switch_on_shelves_show_patch_stock);
        mSwitchOnShelvesShowZeroBin = findViewById(R.id.switch_on_shelves_show_zero_bin);
        mSwitchOnShelvesShowBoxNum = findViewById(R.id.switch_on_shelves_show_box_num);
        mSwitchBinSkuBind = findViewById(R.id.switch_bin_sku_bind);
        mSwitchOldTaskToBin = findViewById(R.id.switch_old_task_to_bin);
        mSwitchOldPick = findViewById(R.id.switch_pick_home);
        mSwitchOldOnShelves = findViewById(R.id.switch_old_on_shelves);
        mSwitchOfflineOnShelves = findViewById(R.id.switch_offline_on_shelves);
        mSwitchOffline = findViewById(R.id.switch_offline_pick);
        mSwitchOfflineSeed = findViewById(R.id.switch_offline_seed);
        mSwitchWmsScan = findViewById(R.id.switch_wms_qrscan);
    }

    /**
     * Applies the same pattern to each item: check a feature flag, hide the item and reset its key
     * when the flag is off, otherwise show it, load the stored value and persist every toggle.
     */
    private void initValue() {
        titleTxt.setText("方便性开关");

        // Falls back to the global WmsConfig when the inherited setting is not yet loaded; the
        // later reads of _WMSSetting fields depend on this, while several other checks below read
        // WmsConfig.getInstance().getConfig() directly.
        if (_WMSSetting == null) {
            _WMSSetting = WmsConfig.getInstance().getConfig();
        }

        // Only the tips icon is wired for this item in this activity; tapping it opens a confirm
        // dialog with the explanatory string.
        mAutoFillSkuIdItem.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_autofillskuid_tips));
            }
        });
        // With no seed send address configured, sending over TCP is hidden and its key is forced
        // to false, so a value stored earlier cannot stay active.
        if (TextUtils.isEmpty(_WmsSeedSendIpAndPort)) {
            mPdaSendTcpItem.setVisibility(View.GONE);
            mPdaSendTcpItem.setChecked(false);
            JustSP.get().putBoolean("PDA_SEND_TCP", false);
        } else {
            mPdaSendTcpItem.setVisibility(View.VISIBLE);
            mPdaSendTcpItem.setChecked(JustSP.get().getBoolean("PDA_SEND_TCP"));
            mPdaSendTcpItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isCheck) {
                    JustSP.get().putBoolean("PDA_SEND_TCP", isCheck);
                }
            });
        }
        // Here the flag hides the item when true, the reverse of most gates below; the key is then
        // reset to the string "false".
        if (_PDAConcealPickWaveSetting) {
            mPickAutoFillPickNumItem.setVisibility(View.GONE);
            mPickAutoFillPickNumItem.setChecked(false);
            JustSP.get().putString("AUTO_FILLING_NUM_FLAG", "false");
        } else {
            mPickAutoFillPickNumItem.setVisibility(View.VISIBLE);
            // This key is stored as a string, so the switch is on only when the stored text equals
            // "true"; any other text, such as "false", leaves it off.
            mPickAutoFillPickNumItem.setChecked(JustSP.get().getString("AUTO_FILLING_NUM_FLAG").equals("true") ? true : false);

            mPickAutoFillPickNumItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isCheck) {
                    // Writes the string form to keep the key's type consistent with the read
                    // above.
                    JustSP.get().putString("AUTO_FILLING_NUM_FLAG", isCheck ? "true" : "false");
                }
            });
        }
        // Shows the label option only when the seed-pick bin flag is on; otherwise the boolean key
        // is cleared.
        if (!_WMSSetting.WmsPickSeedShowBin) {
            mPickSeedShowLabelItem.setVisibility(View.GONE);
            mPickSeedShowLabelItem.setChecked(false);
            JustSP.get().putBoolean("PICK_SEED_SHOW_LABEL", false);
        } else {
            mPickSeedShowLabelItem.setVisibility(View.VISIBLE);
            mPickSeedShowLabelItem.setChecked(JustSP.get().getBoolean("PICK_SEED_SHOW_LABEL", false));
            mPickSeedShowLabelItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isCheck) {
                    JustSP.get().putBoolean("PICK_SEED_SHOW_LABEL", isCheck);
                }
            });
        }
        // Ungated switch; its key comes from SpConstant and is stored as the string "true" or
        // "false".
        mPickScanCarrayCodeItem.setChecked(JustSP.get().getString(SpConstant.AUTO_PICK_CARRY_CODE).equals("true") ? true : false);
        mPickScanCarrayCodeItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isCheck) {
                JustSP.get().putString(SpConstant.AUTO_PICK_CARRY_CODE, isCheck ? "true" : "false");
            }
        });
        // Ungated string-valued switch; same "true"/"false" convention as the one above.
        mPickSkipDelayItem.setChecked(JustSP.get().getString("AUTO_PICK_SKIP").equals("true") ? true : false);
        mPickSkipDelayItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isCheck) {
                JustSP.get().putString("AUTO_PICK_SKIP", isCheck ? "true" : "false");
            }
        });
        // When this flag is set the item is hidden and the key reset to "false"; the switch itself
        // is not unchecked in this branch.
        if (_PDAConcealPurchaseInSetting) {
            mPurchaseInAutoFillNumItem.setVisibility(View.GONE);
            JustSP.get().putString("AUTO_INPUT_NUM", "false");
        } else {
            mPurchaseInAutoFillNumItem.setVisibility(View.VISIBLE);
            mPurchaseInAutoFillNumItem.setChecked(JustSP.get().getString("AUTO_INPUT_NUM").equals("true") ? true : false);
            mPurchaseInAutoFillNumItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isCheck) {
                    JustSP.get().putString("AUTO_INPUT_NUM", isCheck ? "true" : "false");
                }
            });
        }
        // The parent packing-material item; when the feature is off its string key is reset, which
        // the check for the multi item further down relies on.
        if (!_WMSSetting.AutoChoosePackingMaterial) {
            mPackageSkuTypeInItem.setVisibility(View.GONE);
            JustSP.get().putString("INPUT_PACKAGE_SKUID", "false");
        } else {
            mPackageSkuTypeInItem.setVisibility(View.VISIBLE);
            mPackageSkuTypeInItem.setChecked(JustSP.get().getString("INPUT_PACKAGE_SKUID").equals("true") ? true : false);
        }

        // Attached in both branches above; turning the parent off also hides the multi-select item
        // and clears its boolean key, so the child is never left on without its parent.
        mPackageSkuTypeInItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isCheck) {
                JustSP.get().putString("INPUT_PACKAGE_SKUID", isCheck ? "true" : "false");
                mPackageSkuTypeInItemMulti.setVisibility(isCheck ? View.VISIBLE : View.GONE);
                if (!isCheck) {
                    mPackageSkuTypeInItemMulti.setChecked(false);
                    JustSP.get().putBoolean("INPUT_PACKAGE_SKUID_MULTI", false);
                }
            }
        });
        // Runs after the parent's key may have been reset above, so for example with
        // AutoChoosePackingMaterial false the key now reads "false", this test fails, and the
        // multi key is cleared.
        if (_WMSSetting.AutoChoosePackingMaterial && JustSP.get().getString("INPUT_PACKAGE_SKUID").equals("true")) {
            //可多选编码
            mPackageSkuTypeInItemMulti.setVisibility(View.VISIBLE);
            mPackageSkuTypeInItemMulti.setChecked(JustSP.get().getBoolean("INPUT_PACKAGE_SKUID_MULTI"));
        } else {
            mPackageSkuTypeInItemMulti.setVisibility(View.GONE);
            JustSP.get().putBoolean("INPUT_PACKAGE_SKUID_MULTI", false);
        }
        // Persists the multi-select choice as a boolean, unlike the parent's string key.
        mPackageSkuTypeInItemMulti.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isCheck) {
                JustSP.get().putBoolean("INPUT_PACKAGE_SKUID_MULTI", isCheck);
            }
        });
        // The key is read and written with this exact spelling; screens that read this preference
        // must use the same string.
        mWmsConameReplaceItem.setChecked(JustSP.get().getString("CO_NAME_CHNANG").equals("true") ? true : false);
        mWmsConameReplaceItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isCheck) {
                JustSP.get().putString("CO_NAME_CHNANG", isCheck ? "true" : "false");
            }
        });

        // The first of three items gated on EnableProducedBatch; each hides and clears its own
        // boolean key when the flag is off.
        if (!WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            mWmsBatchItem.setVisibility(View.GONE);
            JustSP.get().putBoolean("WMS_BATCH_FORMAT", false);
        } else {
            mWmsBatchItem.setVisibility(View.VISIBLE);
            // Unlike the other switches on this screen, this one defaults to on when no value has
            // been stored yet.
            mWmsBatchItem.setChecked(JustSP.get().getBoolean("WMS_BATCH_FORMAT", true));

            mWmsBatchItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isCheck) {
                    JustSP.get().putBoolean("WMS_BATCH_FORMAT", isCheck);
                }
            });
        }
        if (!WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            mEndDate2ProduceDateItem.setVisibility(View.GONE);
            JustSP.get().putBoolean("ENDDATE_PRODUCTDATE", false);
        } else {
            // In the enabled branch the item's visibility is not changed here, so it keeps
            // whatever visibility the layout gives it.
            mEndDate2ProduceDateItem.setChecked(JustSP.get().getBoolean("ENDDATE_PRODUCTDATE", false));

            mEndDate2ProduceDateItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isCheck) {
                    JustSP.get().putBoolean("ENDDATE_PRODUCTDATE", isCheck);
                    // Turning this on switches off the expiration-date item and clears its key, so
                    // toggling here leaves at most one of the two date options on.
                    if (isCheck) {
                        mSwitchExpirationDate.setChecked(false);
                        JustSP.get().putBoolean("key_expiration_date", false);
                    }
                }
            });
        }
        if (!WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            mSwitchExpirationDate.setVisibility(View.GONE);
            JustSP.get().putBoolean("key_expiration_date", false);
        } else {
            mSwitchExpirationDate.setVisibility(View.VISIBLE);
            mSwitchExpirationDate.setChecked(JustSP.get().getBoolean("key_expiration_date", false));
            mSwitchExpirationDate.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    // The mirror of the rule above: enabling the expiration-date option clears the
                    // end-date-to-produce-date switch and its key.
                    JustSP.get().putBoolean("key_expiration_date", isChecked);
                    if (isChecked) {
                        mEndDate2ProduceDateItem.setChecked(false);
                        JustSP.get().putBoolean("ENDDATE_PRODUCTDATE", false);
                    }
                }
            });
        }
        // Shows the recommended-pack option only when hybrid open-pack picking is enabled;
        // otherwise the string key is set to "false".
        if (!_WMSSetting.HybridOpenPackPick) {
            mMixPickShowRecomPackItem.setVisibility(View.GONE);
            JustSP.get().putString("SHOW_PACK", "false");
        } else {
            mMixPickShowRecomPackItem.setVisibility(View.VISIBLE);
            // Putting the constant first means a null stored value simply compares false instead
            // of throwing.
            mMixPickShowRecomPackItem.setChecked("true".equals(JustSP.get().getString("SHOW_PACK")) ? true : false);

            mMixPickShowRecomPackItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    // Writes through the inherited mSp rather than JustSP.get(), with the same key
                    // and string values as the read above.
                    mSp.putString("SHOW_PACK", isChecked ? "true" : "false");
                }
            });
        }
        // Visibility is the inverse of the batch flag: the sort item is shown only when produced
        // batches are disabled, and only its tips icon is wired here.
        mDescSortItem.setVisibility(WmsConfig.getInstance().getConfig().EnableProducedBatch ? View.GONE : View.VISIBLE);
        mDescSortItem.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_desc_sort_tips));
            }
        });
        // The floating search option appears when the menu map holds the "chaxun" entry or when
        // isDstVer is set; the null check guards the map lookup.
        if ((mWMSMenus != null && mWMSMenus.containsKey("chaxun")) || isDstVer) {
            mFloatSearchSwitch.setVisibility(View.VISIBLE);
            mFloatSearchSwitch.setChecked(JustSP.get().getBoolean("key_float_search", false));
            mFloatSearchSwitch.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    mSp.putBoolean("key_float_search", isChecked);
                    // The float window request runs on every toggle, on or off, right after the
                    // key is saved.
                    FloatPermissionManager.getInstance().applyFloatWindow(JstQuickSettingActivity.this);
                }
            });
        } else {
            mFloatSearchSwitch.setVisibility(View.GONE);
        }
        // Inverted gate: when SKU serial numbers are active, the seed-to-pick option is hidden and
        // its key forced to false.
        if (_WMSSetting.SkuSnActivated) {
            mSeedPick2SeedBinEnableItem.setVisibility(View.GONE);
            mSeedPick2SeedBinEnableItem.setChecked(false);
            JustSP.get().putBoolean("SEED_LOOK_PICK", false);
        } else {
            mSeedPick2SeedBinEnableItem.setVisibility(View.VISIBLE);
            mSeedPick2SeedBinEnableItem.setChecked(mSp.getBoolean("SEED_LOOK_PICK", false));

            mSeedPick2SeedBinEnableItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    JustSP.get().putBoolean("SEED_LOOK_PICK", isChecked);
                }
            });

        }
        // Ungated boolean switch; it defaults to off when nothing is stored.
        mHideSeedListSwitch.setChecked(JustSP.get().getBoolean("key_hide_seed_list", false));
        mHideSeedListSwitch.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("key_hide_seed_list", isChecked);
            }
        });

        // The recommended-bin fill option is usable only when the server shows a default shelving
        // bin.
        if (WmsConfig.getInstance().getConfig().IsPDADisplayShelveDefaultBin) {
            mFillRecomBinSwitch.setChecked(JustSP.get().getBoolean("key_fill_recom_bin", false));
            mFillRecomBinSwitch.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    JustSP.get().putBoolean("key_fill_recom_bin", isChecked);
                }
            });
        } else {
            // The key is cleared before the switch is unchecked and hidden, so the stored value is
            // false even though this item never gets a listener.
            JustSP.get().putBoolean("key_fill_recom_bin", false);
            mFillRecomBinSwitch.setChecked(false);
            mFillRecomBinSwitch.setVisibility(View.GONE);
        }
        // A PickGuide value of 0 hides the option; any other value, such as 1, shows it with the
        // stored state.
        if (_WMSSetting.PickGuide == 0) {
            mPickGuideItem.setVisibility(View.GONE);
            mPickGuideItem.setChecked(false);
            JustSP.get().putBoolean("key_hide_pick_guide", false);
        } else {
            mPickGuideItem.setVisibility(View.VISIBLE);
            mPickGuideItem.setChecked(JustSP.get().getBoolean("key_hide_pick_guide", false));
            mPickGuideItem.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    JustSP.get().putBoolean("key_hide_pick_guide", isChecked);
                }
            });
        }
        // Ungated boolean switches follow; each defaults to off and writes its key on every
        // change.
        mPickPrinterSwitch.setChecked(JustSP.get().getBoolean("key_pick_scan_printer", false));
        mPickPrinterSwitch.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("key_pick_scan_printer", isChecked);
            }
        });

        mSwitchShowSurplus.setChecked(JustSP.get().getBoolean("key_show_surplus", false));
        mSwitchShowSurplus.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("key_show_surplus", isChecked);
            }
        });

        // The fill-number option for checking only applies when quantity checking is on; otherwise
        // it is hidden and cleared.
        if (!_WMSSetting.CheckQty) {
            mCheckNumLayout.setVisibility(View.GONE);
            mCheckNumLayout.setChecked(false);
            JustSP.get().putBoolean("key_check_fill_num", false);
        } else {
            mCheckNumLayout.setVisibility(View.VISIBLE);
            mCheckNumLayout.setChecked(JustSP.get().getBoolean("key_check_fill_num", false));
            mCheckNumLayout.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    JustSP.get().putBoolean("key_check_fill_num", isChecked);
                }
            });
        }
        // The key name comes from SpConstant, so readers elsewhere share the same constant.
        mSwitchWeightChangeQty.setChecked(JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false));
        mSwitchWeightChangeQty.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, isChecked);
            }
        });
        // Only the tips dialog is wired for this item here; its checked state is not read or
        // stored in this activity.
        switch_on_shelves_warehouse.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_return_tips));
            }
        });

        // As above, this item only gets a tips dialog in this activity.
        mBinLockSwitch.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_desc_hide_bin_lock));
            }
        });
        // Ungated sound-tip switch stored as a boolean that defaults to off.
        mSwitchScanPick.setChecked(JustSP.get().getBoolean("SCAN_PICK_SOUND_TIP", false));
        mSwitchScanPick.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("SCAN_PICK_SOUND_TIP", isChecked);
            }
        });

        // Shown only when both serial-number flags are true; unlike the gated items above, hiding
        // it leaves CHECKOUT_SN as stored and the listener is still attached.
        mSwitchCheckOutSn.setVisibility(WmsConfig.getInstance().getConfig().SkuSnActivated && WmsConfig.getInstance().getConfig().GetSeriesNumberSku ? View.VISIBLE : View.GONE);
        mSwitchCheckOutSn.setChecked(JustSP.get().getBoolean("CHECKOUT_SN", false));
        mSwitchCheckOutSn.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("CHECKOUT_SN", isChecked);
            }
        });

        // Ungated boolean switch for the extra pick tip.
        mSwitchAddPickTip.setChecked(JustSP.get().getBoolean("ADD_PICK_TIP", false));
        mSwitchAddPickTip.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("ADD_PICK_TIP", isChecked);
            }
        });

        // Ungated switch; the key name differs from the field name and must be matched exactly by
        // its readers.
        mSwitchOnShelfSameskuLockBin.setChecked(JustSP.get().getBoolean("onshelf_samesku_change_bin", false));
        mSwitchOnShelfSameskuLockBin.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("onshelf_samesku_change_bin", isChecked);
            }
        });
        // Visibility follows the intelligence-wave flag, but the stored value is loaded and saved
        // regardless of whether the item is shown.
        mSwitchShowHotSale.setVisibility(WmsConfig.getInstance().getConfig().IsIntelligenceWave ? View.VISIBLE : View.GONE);
        mSwitchShowHotSale.setChecked(JustSP.get().getBoolean("SHOW_HOT_SALE", false));
        mSwitchShowHotSale.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("SHOW_HOT_SALE", isChecked);
            }
        });

        // Ungated boolean switch with default off.
        mSwitchCapacity.setChecked(JustSP.get().getBoolean("search_modify_capacity", false));
        mSwitchCapacity.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("search_modify_capacity", isChecked);
            }
        });

        // Tips-only wiring; no checked-state listener is attached to this item here.
        mSwitchPickChangeBin.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_pick_changebin_tips));
            }
        });

        // The receive serial-number cancel tip is offered only when P2DEnable is on; when off, the
        // switch is unchecked and its key cleared.
        if (_WMSSetting.P2DEnable) {
            mSwitchReceiveSkusnCancel.setVisibility(View.VISIBLE);
            mSwitchReceiveSkusnCancel.setChecked(JustSP.get().getBoolean("p2d_receive_sn_cancel_tip"));
            mSwitchReceiveSkusnCancel.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    JustSP.get().putBoolean("p2d_receive_sn_cancel_tip", isChecked);
                }
            });
        } else {
            mSwitchReceiveSkusnCancel.setVisibility(View.GONE);
            mSwitchReceiveSkusnCancel.setChecked(false);
            JustSP.get().putBoolean("p2d_receive_sn_cancel_tip", false);
        }

        // The following items only get tips dialogs in this activity, each showing its own string
        // resource.
        mSwitchPickOpenPackScanSku.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_pick_openpack_force_sku));
            }
        });

        mCheckInDetailSwitch.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_checkout_bysku));
            }
        });

        mSwitchOnShelfClealPack.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_by_pack_tips));
            }
        });

        mSwitchOnShelvesNote.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_on_shelves_tips));
            }
        });

        // Reuses the same tips string as the on-shelves note item above.
        mSwitchShowOther1.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_on_shelves_tips));
            }
        });

        mSwitchOnShelvesShowStock.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_in_tips));
            }
        });

        // The zero-bin option is the one on-shelves display item here that also stores a checked
        // state.
        mSwitchOnShelvesShowZeroBin.setChecked(JustSP.get().getBoolean("on_shelves_show_zero_bin", false));
        mSwitchOnShelvesShowZeroBin.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("on_shelves_show_zero_bin", isChecked);
            }
        });

        // Reuses the pack tips string already shown by the on-shelf clear-pack item.
        mSwitchOnShelvesShowBoxNum.setOnTipsClickListener(new SettingSwitchItem.OnTipsClickListener() {
            @Override
            public void onTipsClick() {
                DialogJst.sendConfrimMessage(JstQuickSettingActivity.this, JstQuickSettingActivity.this.getString(R.string.setting_quick_by_pack_tips));
            }
        });

        // Read without an explicit default, so the initial state depends on JustSP's own default
        // for missing keys.
        mSwitchBinSkuBind.setChecked(JustSP.get().getBoolean("bin_sku_bind_switch"));
        mSwitchBinSkuBind.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("bin_sku_bind_switch", isChecked);
            }
        });

        // Ungated boolean switches, both defaulting to off.
        mSwitchOldTaskToBin.setChecked(JustSP.get().getBoolean("switch_old_task_to_bin", false));
        mSwitchOldTaskToBin.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("switch_old_task_to_bin", isChecked);
            }
        });

        mSwitchOldPick.setChecked(JustSP.get().getBoolean("old_pick", false));
        mSwitchOldPick.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("old_pick", isChecked);
            }
        });

        // Offline wave picking is offered only when the server enables it; otherwise the switch is
        // unchecked and its key forced to false.
        if (WmsConfig.getInstance().getConfig().IsOpenPickWaveOffline) {
            mSwitchOffline.setVisibility(View.VISIBLE);
            mSwitchOffline.setChecked(JustSP.get().getBoolean("switch_offline_pick", false));
            mSwitchOffline.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    JustSP.get().putBoolean("switch_offline_pick", isChecked);
                }
            });
        } else {
            mSwitchOffline.setVisibility(View.GONE);
            mSwitchOffline.setChecked(false);
            JustSP.get().putBoolean("switch_offline_pick", false);
        }

        // The hint shows the current limit from mSp, so an empty field still displays the value in
        // effect.
        mEtMaxNumber.setHint(String.valueOf(mSp.getSkuQtyLimit()));
        mEtMaxNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The field is made focusable only on touch, so it does not take focus or raise
                // the keyboard when the screen opens.
                mEtMaxNumber.setFocusable(true);
                mEtMaxNumber.setFocusableInTouchMode(true);
                mEtMaxNumber.requestFocus();
                showIme(mEtMaxNumber);

                // Returning true consumes the touch, so the field's default touch handling does
                // not run after this.
                return true;
            }
        });
        mEtMaxNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any editor action that isKeyEnter rejects is ignored, but it is still consumed
                // by the return at the end.
                if (isKeyEnter(actionId, keyEvent)) {
                    String number = textView.getText().toString().trim();
                    // Accepts only non-empty text whose StringUtil.toInt result is above zero; for
                    // example "  12 " is trimmed to "12" and saved, while text that converts to 0
                    // triggers the error toast.
                    if (!TextUtils.isEmpty(number) && StringUtil.toInt(number) > 0) {
                        // Saved as the trimmed string, not as an int, under AUTO_MAX_NUMBER.
                        mSp.putString("AUTO_MAX_NUMBER", number);

                        // Dropping focusability ends editing until the next touch re-enables it.
                        mEtMaxNumber.setFocusable(false);
                        mEtMaxNumber.setFocusableInTouchMode(false);
                        mEtMaxNumber.requestFocus();
                        // The hint is updated to the new value so it shows what was just saved.
                        mEtMaxNumber.setHint(number);
                        ToastUtil.getInstance().showToast("修改成功");
                        hideIme();
                    } else {
                        ToastUtil.getInstance().showToast("请输入正确的数量");
                    }
                }

                // Always returns true, so the keyboard's own handling of the action never runs for
                // this field.
                return true;
            }
        });

        // When offline shelving is disabled the key is cleared before it is read below, so the
        // hidden switch loads as off.
        if (WmsConfig.getInstance().getConfig().IsOpenSkuShelveOffLine) {
            mSwitchOfflineOnShelves.setVisibility(View.VISIBLE);
        } else {
            mSwitchOfflineOnShelves.setVisibility(View.GONE);
            JustSP.get().putBoolean("switch_offline_on_shelves_off", false);
        }
        // Loaded after the gate, and the listener is attached whether or not the item is visible.
        mSwitchOfflineOnShelves.setChecked(JustSP.get().getBoolean("switch_offline_on_shelves_off", false));
        mSwitchOfflineOnShelves.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("switch_offline_on_shelves_off", isChecked);
            }
        });

        // Offline seeding needs the new seed web API and the offline seed flag both on, and serial
        // numbers off; failing any of the three hides the item and clears its key.
        if (WmsConfig.getInstance().getConfig().IsOpenWmsSeedWebApiNew && WmsConfig.getInstance().getConfig().IsOpenWmsSeedOffline && !WmsConfig.getInstance().getConfig().SkuSnActivated) {
            mSwitchOfflineSeed.setVisibility(View.VISIBLE);
        } else {
            mSwitchOfflineSeed.setVisibility(View.GONE);
            JustSP.get().putBoolean("switch_offline_seed_off", false);
        }
        // Read after the possible reset above, so a hidden item always loads unchecked.
        mSwitchOfflineSeed.setChecked(JustSP.get().getBoolean("switch_offline_seed_off", false));
        mSwitchOfflineSeed.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("switch_offline_seed_off", isChecked);
            }
        });

        // Ungated switch read without an explicit default, like the bin-SKU bind item.
        mSwitchWmsScan.setChecked(JustSP.get().getBoolean("switch_wms_qrscan"));
        mSwitchWmsScan.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("switch_wms_qrscan", isChecked);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the storage check only once per request: the flag is cleared below whether the
        // permission was granted, denied or the check threw.
        if (requestPermission) {
            try {
                // The log screen opens only when the storage permission has been granted;
                // otherwise the user stays on this screen.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    enterLogActivity();
                }
            } catch (Exception e) {
                // A failure in the permission check is printed and swallowed, so the flag is still
                // reset and onResume completes.
                e.printStackTrace();
            }
            requestPermission = false;
        }
    }

    /**
     * Opens the log upload screen with a slide-in from the right, the reverse of the back
     * animation used in btnClick.
     */
    private void enterLogActivity() {
        Intent intent = new Intent(this, JstPostLogFileActivity.class);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
    }
}
