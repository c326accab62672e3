/*
 * Lets the user turn weighing options on and off. Each option is read from the preference store
 * JustSP under a key containing _weight, with a default of false, and is written back as soon as
 * its switch changes. initComponse binds all the switches, then initValue sets each switch's
 * starting state before attaching its listener. The listeners also keep rules between keys:
 * package entry needs packer entry, and each of the two weight checks has a pair of type switches
 * (by weight, by percent) that are shown only while that check is on and are kept opposite to each
 * other.
 */
package com.tortarel.JustErp.app.wms.erp.weight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

/**
 * 称重模块配置
 */
public class ErpWeightSetSettingActivity extends ErpBaseActivity {
    private SettingSwitchItem mSwitchPacker;// 录入打包员
    private SettingSwitchItem mSwitchPackage;// 录入包装材料
    private SettingSwitchItem mSwitchWeightCheck;// 开启称重复核
    private SettingSwitchItem mSwitchWeightCheckByWeight;// 称重复核类型-按重量
    private SettingSwitchItem mSwitchWeightCheckByPercent;// 称重复核类型-按百分比
    private SettingSwitchItem mSwitchBatchWeight;// 批量称重
    private SettingSwitchItem mSwitchExpressWeightCheckByWeight;// 快递面单称重复核 - 按重量
    private SettingSwitchItem mSwitchExpressWeightCheckByPercent;// 快递面单称重复核 - 按百分比

    private SettingSwitchItem mSwitchInternationalLic;
    private SettingSwitchItem mSwitchExpressWeightCheck;// 快递面单称重复核
    private SettingSwitchItem mSwitchChannelWeightVerify;// 渠道称重校验

    /**
     * Only the top back button is handled here. It finishes with result code 100 and an intent
     * with no extras, because every setting has already been saved by its listener.
     */
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                Intent intent = new Intent();
                setResult(100, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_weight_set_setting);
        // initComponse must run first, because initValue dereferences every switch field.
        initComponse();
        initValue();
    }

    private void initComponse() {
        setTitle("称重开关设置");
        mSwitchPacker = (SettingSwitchItem) findViewById(R.id.switch_packer);
        mSwitchPackage = (SettingSwitchItem) findViewById(R.id.switch_package);
        mSwitchWeightCheck = (SettingSwitchItem) findViewById(R.id.switch_weight_check);
        mSwitchWeightCheckByWeight = (SettingSwitchItem) findViewById(R.id.switch_weight_check_by_weight);
        mSwitchWeightCheckByPercent = (SettingSwitchItem) findViewById(R.id.switch_weight_check_by_percent);
        mSwitchBatchWeight = (SettingSwitchItem) findViewById(R.id.switch_batch_weight);
        mSwitchExpressWeightCheckByWeight = (SettingSwitchItem) findViewById(R.id.switch_express_weight_check_by_weight);
        mSwitchExpressWeightCheckByPercent = (SettingSwitchItem) findViewById(R.id.switch_express_weight_check_by_percent);
        mSwitchInternationalLic = (SettingSwitchItem) findViewById(R.id.switch_international_lic);
        mSwitchExpressWeightCheck = (SettingSwitchItem) findViewById(R.id.switch_express_weight_check);
        mSwitchChannelWeightVerify = (SettingSwitchItem) findViewById(R.id.switch_channel_weight_verify);
    }

    private void initValue() {
        // 录入打包员：默认关闭(false)
        mSwitchPacker.setChecked(JustSP.get().getBoolean("isPacker_weight", false));
        // Each switch gets its stored state before its listener is attached, so that first
        // setChecked is neither written back nor checked against the other switches.
        mSwitchPacker.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // 逻辑判断：开启包装材料登记，必须开启录入打包员
                if (!checked && mSwitchPackage.isChecked()) {
                    // Turning packer off while package entry is on is refused: the switch is set
                    // back on, a toast explains why, and isPacker_weight is not written. Example:
                    // with package on, the user turns packer off, and the stored packer value
                    // stays true.
                    mSwitchPacker.setChecked(true);
                    showToast("开启包装材料登记，必须开启录入打包员");
                } else {
                    JustSP.get().putBoolean("isPacker_weight", checked);
                }
            }
        });

        // 录入包装材料：默认关闭(false)
        mSwitchPackage.setChecked(JustSP.get().getBoolean("isPackage_weight", false));
        mSwitchPackage.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isPackage_weight", checked);
                // 开启包装材料时同时开启录入打包员
                if (checked) {
                    // Enabling package entry also stores isPacker_weight true directly, so storage
                    // keeps the rule whether or not setChecked on the packer switch triggers its
                    // listener. Turning package off leaves packer unchanged.
                    mSwitchPacker.setChecked(true);
                    JustSP.get().putBoolean("isPacker_weight", true);
                }
            }
        });

        // 开启称重复核 默认关闭(false)
        mSwitchWeightCheck.setChecked(JustSP.get().getBoolean("isWeightCheck_weight", false));
        // 设置称重复核类型 是否显示
        mSwitchWeightCheckByWeight.setVisibility(JustSP.get().getBoolean("isWeightCheck_weight", false) ? View.VISIBLE
                : View.GONE);
        // Both type switches are visible only while the check is on. Their visibility is read from
        // the stored flag, since the check's listener is not attached yet.
        mSwitchWeightCheckByPercent.setVisibility(JustSP.get().getBoolean("isWeightCheck_weight", false) ? View.VISIBLE
                : View.GONE);
        mSwitchWeightCheck.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isWeightCheck_weight", checked);

                // 设置称重复核类型 是否显示
                mSwitchWeightCheckByWeight.setVisibility(checked ? View.VISIBLE : View.GONE);
                mSwitchWeightCheckByPercent.setVisibility(checked ? View.VISIBLE : View.GONE);
                // 未选择类型时 默认按照重量
                if (checked && !JustSP.get().getBoolean("isWeightCheck_weight_by_weight", false)
                        && !JustSP.get().getBoolean("isWeightCheck_weight_by_percent", false)) {
                    // When neither type is stored, enabling the check selects by weight: the key
                    // is saved and the switch is checked, so the check starts with a type already
                    // chosen.
                    JustSP.get().putBoolean("isWeightCheck_weight_by_weight", true);
                    mSwitchWeightCheckByWeight.setChecked(true);
                }

                // 关闭时重置称重复核类型
                if (!checked) {
                    // Turning the check off clears both type keys, so the next time it is enabled
                    // the default above applies again and by weight is selected.
                    JustSP.get().putBoolean("isWeightCheck_weight_by_weight", false);
                    JustSP.get().putBoolean("isWeightCheck_weight_by_percent", false);
                }
            }
        });

        // 是否称重复核 - 按重量 - 默认关闭(false)
        mSwitchWeightCheckByWeight.setChecked(JustSP.get().getBoolean("isWeightCheck_weight_by_weight", false));
        // The two type switches are kept opposite: changing one writes both keys, the changed one
        // with its new value and the other with the inverse, and flips the other switch. Example:
        // turning by weight on stores by_weight true and by_percent false, and unchecks by
        // percent; turning it off instead selects by percent.
        mSwitchWeightCheckByWeight.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isWeightCheck_weight_by_weight", checked);
                JustSP.get().putBoolean("isWeightCheck_weight_by_percent", !checked);
                mSwitchWeightCheckByPercent.setChecked(!checked);
            }
        });
        // 是否称重复核 - 按照百分比 - 默认关闭(false)
        mSwitchWeightCheckByPercent.setChecked(JustSP.get().getBoolean("isWeightCheck_weight_by_percent", false));
        // Same as the by-weight listener with the roles swapped, so the two keys stay inverse
        // whichever switch the user touches.
        mSwitchWeightCheckByPercent.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isWeightCheck_weight_by_percent", checked);
                JustSP.get().putBoolean("isWeightCheck_weight_by_weight", !checked);
                mSwitchWeightCheckByWeight.setChecked(!checked);
            }
        });

        // 开启快递面单称重复核 默认关闭(false)
        mSwitchExpressWeightCheck.setChecked(JustSP.get().getBoolean("isExpressWeightCheck_weight", false));
        // 设置称重复核类型 是否显示
        mSwitchExpressWeightCheckByWeight.setVisibility(JustSP.get().getBoolean("isExpressWeightCheck_weight", false)
                ? View.VISIBLE : View.GONE);
        // The express weight check follows the same scheme with its own keys beginning with
        // isExpressWeightCheck. Its type switches are shown from the stored flag, enabling it with
        // no type stored selects by weight, and disabling it clears both type keys.
        mSwitchExpressWeightCheckByPercent.setVisibility(JustSP.get().getBoolean("isExpressWeightCheck_weight", false)
                ? View.VISIBLE : View.GONE);
        mSwitchExpressWeightCheck.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isExpressWeightCheck_weight", checked);

                // 设置称重复核类型 是否显示
                mSwitchExpressWeightCheckByWeight.setVisibility(checked ? View.VISIBLE : View.GONE);
                mSwitchExpressWeightCheckByPercent.setVisibility(checked ? View.VISIBLE : View.GONE);
                // 未选择类型时 默认按照重量
                if (checked && !JustSP.get().getBoolean("isExpressWeightCheck_weight_by_weight", false)
                        && !JustSP.get().getBoolean("isExpressWeightCheck_weight_by_percent", false)) {
                    // Same default as the plain weight check: when no express type is stored, by
                    // weight is saved and checked.
                    JustSP.get().putBoolean("isExpressWeightCheck_weight_by_weight", true);
                    mSwitchExpressWeightCheckByWeight.setChecked(true);
                }

                // 关闭时重置称重复核类型
                if (!checked) {
                    // Clearing both express type keys here lets the next enable fall back to by
                    // weight.
                    JustSP.get().putBoolean("isExpressWeightCheck_weight_by_weight", false);
                    JustSP.get().putBoolean("isExpressWeightCheck_weight_by_percent", false);
                }
            }
        });

        // 是否快递面单称重复核 - 按重量 - 默认关闭(false)
        mSwitchExpressWeightCheckByWeight.setChecked(JustSP.get().getBoolean(
                "isExpressWeightCheck_weight_by_weight", false));
        // Keeps the express type keys and switches inverse, exactly as the plain by-weight and
        // by-percent pair does.
        mSwitchExpressWeightCheckByWeight.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isExpressWeightCheck_weight_by_weight", checked);
                JustSP.get().putBoolean("isExpressWeightCheck_weight_by_percent", !checked);
                mSwitchExpressWeightCheckByPercent.setChecked(!checked);
            }
        });
        // 是否快递面单称重复核 - 按照百分比 - 默认关闭(false)
        mSwitchExpressWeightCheckByPercent.setChecked(JustSP.get().getBoolean(
                "isExpressWeightCheck_weight_by_percent", false));
        mSwitchExpressWeightCheckByPercent.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isExpressWeightCheck_weight_by_percent", checked);
                JustSP.get().putBoolean("isExpressWeightCheck_weight_by_weight", !checked);
                mSwitchExpressWeightCheckByWeight.setChecked(!checked);
            }
        });

        // A plain toggle: the stored state is loaded and every change is written straight back,
        // with no rule tied to the other switches.
        mSwitchInternationalLic.setChecked(JustSP.get().getBoolean("isInternationalLic_weight", false));
        mSwitchInternationalLic.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isInternationalLic_weight", checked);
            }
        });

        // 渠道称重校验
        mSwitchChannelWeightVerify.setChecked(JustSP.get().getBoolean("isChannelWeightVerify_weight", false));
        // Independent toggle under isChannelWeightVerify_weight. Nothing else on this screen reads
        // or changes it.
        mSwitchChannelWeightVerify.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isChannelWeightVerify_weight", checked);
            }
        });

        // 批量称重
        mSwitchBatchWeight.setChecked(JustSP.get().getBoolean("isBatchWeight_weight", false));
        // Batch weighing is likewise independent, a direct read and write of isBatchWeight_weight.
        mSwitchBatchWeight.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                JustSP.get().putBoolean("isBatchWeight_weight", checked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back button is looked up and wired again on every resume. backClick compares the
        // clicked view against this same reference.
        backBtn = (ImageView) findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backClick);
    }

    @Override
    protected void onDestroy() {
        // Nothing needs saving on teardown, because each listener has already stored its change.
        super.onDestroy();
    }
}
