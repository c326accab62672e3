/*
 * Shows a settings screen for inventory counting. Each switch writes its value to stored
 * preferences as soon as it is toggled, so there is no separate save step. onCreate reads the
 * "from" extra first, because initComponse uses mFrom and the WmsConfig flags to decide which
 * switches are visible and which key the quantity-edit switch uses. initValue then loads the
 * stored values into the switches. The per-count number has its own input field, and its confirm
 * button appears only while that field has focus and saves only positive numbers. Either back path
 * returns RESULT_OK.
 */
package com.tortarel.JustErp.app.wms.erp.inventorycount.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

public class ErpInventorySettingActivity extends ErpBaseActivity {

    private TextView mTvTitle;
    public View backBtn;
    private SettingSwitchItem mSsiWarehouse;
    private SettingSwitchItem mSsiInputLock;
    private SettingSwitchItem mSsiMarkLabel;
    private SettingSwitchItem mSsiRemark;
    private SettingSwitchItem mSsiIncrement;
    private SettingSwitchItem mSsiZhuNum;
    private SettingSwitchItem mSsiEditQty;
    private LinearLayout mLlZhuNum;
    private EditText mEtZhuNum;
    private Button mBtnZhuNum;

    private SettingSwitchItem mSsiUseSameBatch;
    /**
     * Holds the caller's "from" extra, or 0 when the extra is absent. The value 1 changes which
     * switches are visible and which quantity-edit preference key is used.
     */
    private int mFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_inventory_count_setting);
        // This must run before initComponse and initValue, because both branch on mFrom.
        handleIntent();
        initComponse();
        initValue();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        mFrom = intent.getIntExtra("from", 0);
    }

    private void initComponse() {
        mSsiWarehouse = findViewById(R.id.ssi_warehouse_count);
        mSsiIncrement = findViewById(R.id.ssi_increment_count);
        mSsiInputLock = findViewById(R.id.ssi_input_lock);
        mSsiMarkLabel = findViewById(R.id.ssi_mark_label);
        mSsiRemark = findViewById(R.id.ssi_remark);
        mSsiZhuNum = findViewById(R.id.ssi_zhu_num);
        mSsiEditQty = findViewById(R.id.edit_qty);
        mLlZhuNum = findViewById(R.id.ll_zhu_num);
        mEtZhuNum = findViewById(R.id.et_zhu_num);
        mBtnZhuNum = findViewById(R.id.btn_zhu_num);

        mSsiUseSameBatch = findViewById(R.id.ssi_use_same_batch);
        // The warehouse and increment switches show only when mFrom is 1 and EnableProducedBatch
        // is off. For example, mFrom 0 hides both whatever the config says.
        mSsiWarehouse.setVisibility(mFrom == 1 && !WmsConfig.getInstance().getConfig().EnableProducedBatch ? View.VISIBLE : View.GONE);

        mSsiIncrement.setVisibility(mFrom == 1 && !WmsConfig.getInstance().getConfig().EnableProducedBatch ? View.VISIBLE : View.GONE);
        // The quantity-edit switch is hidden whenever SkuSnActivated is set.
        mSsiEditQty.setVisibility(WmsConfig.getInstance().getConfig().SkuSnActivated ? View.GONE: View.VISIBLE);

        mSsiWarehouse.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("key_inventory_sku_warehouse", isChecked);
            }
        });
        mSsiIncrement.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("key_inventory_sku_increment", isChecked);
            }
        });

        mSsiInputLock.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                mSp.putBoolean("inventory_input_lock", isChecked);
            }
        });

        mSsiMarkLabel.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                mSp.putBoolean("inventory_count_mark_label", isChecked);
            }
        });

        mSsiRemark.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                mSp.putBoolean("inventory_count_input_remark", isChecked);
            }
        });

        mSsiZhuNum.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Turning the switch on shows the number row and fills it with the stored number,
                // or "1" if none was saved. Turning it off hides the row and the soft keyboard,
                // but the stored number is kept.
                JustSP.get().putBoolean("key_is_inventory_count_by_each_num", isChecked);
                if (isChecked) {
                    mLlZhuNum.setVisibility(View.VISIBLE);
                    mEtZhuNum.setText(JustSP.get().getString("key_inventory_count_by_each_num", "1"));
                } else {
                    mLlZhuNum.setVisibility(View.GONE);
                    hideInputSoft(mEtZhuNum);
                }
            }
        });

        // The confirm button starts hidden, and the focus listener below shows it only while the
        // number field has focus.
        mBtnZhuNum.setVisibility(View.GONE);
        mBtnZhuNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive value is saved, and it is stored as a string: entering 5 stores
                // "5". Zero or a negative result clears the field, shows a toast asking for a
                // valid quantity and returns early, so the button stays visible and the field
                // keeps focus.
                int numZhu = StringUtil.toInt(mEtZhuNum.getText().toString());
                if (numZhu > 0) {
                    JustSP.get().putString("key_inventory_count_by_each_num", String.valueOf(numZhu));
                } else {
                    mEtZhuNum.setText("");
                    showToast("请设置有效的数量！");
                    return;
                }

                // After a save, clearing focus also fires the focus listener, which hides the
                // button as well.
                mBtnZhuNum.setVisibility(View.GONE);
                mEtZhuNum.clearFocus();
                hideInputSoft(mEtZhuNum);
            }
        });

        mEtZhuNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mBtnZhuNum.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        mSsiEditQty.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // This switch writes to one of two keys depending on mFrom. initValue reads from
                // the same choice of key, so the two expressions must stay in step.
                JustSP.get().putBoolean(mFrom == 1 ? "pandian_qty_edit_single_sku":"pandian_qty_edit_binsku", isChecked);
            }
        });

        // This switch uses the opposite condition to the warehouse switch. It is visible only when
        // mFrom is not 1 and both EnableProducedBatch and EnableProducedBatchByBin are on. For
        // example, mFrom 2 with EnableProducedBatchByBin off hides it.
        mSsiUseSameBatch.setVisibility(mFrom == 1 || !WmsConfig.getInstance().getConfig().EnableProducedBatch || !WmsConfig.getInstance().getConfig().EnableProducedBatchByBin ? View.GONE : View.VISIBLE);

        mSsiUseSameBatch.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                mSp.putBoolean("inventory_count_use_same_batch", isChecked);
            }
        });
    }

    private void initValue() {
        mTvTitle = findViewById(R.id.top_title);
        mTvTitle.setText("商品盘点设置");
        mSsiEditQty.setChecked(JustSP.get().getBoolean(mFrom == 1 ? "pandian_qty_edit_single_sku":"pandian_qty_edit_binsku"));
        mSsiInputLock.setChecked(mSp.getBoolean("inventory_input_lock", false));
        mSsiMarkLabel.setChecked(mSp.getBoolean("inventory_count_mark_label", false));
        // If nothing has been saved, remark input shows as on, while the input-lock and mark-label
        // switches show as off.
        mSsiRemark.setChecked(mSp.getBoolean("inventory_count_input_remark", true));

        mSsiWarehouse.setChecked(JustSP.get().getBoolean("key_inventory_sku_warehouse"));
        mSsiIncrement.setChecked(JustSP.get().getBoolean("key_inventory_sku_increment"));

        // The stored flag is applied only under the same conditions that make this switch visible,
        // so a hidden switch is always loaded unchecked.
        mSsiUseSameBatch.setChecked(JustSP.get().getBoolean("inventory_count_use_same_batch")
                && mFrom != 1 && WmsConfig.getInstance().getConfig().EnableProducedBatch && WmsConfig.getInstance().getConfig().EnableProducedBatchByBin);

        // This sets the row's visibility and text directly and uses setCheckedByInit, which
        // reproduces the state the switch listener would produce for the same stored flag.
        if (JustSP.get().getBoolean("key_is_inventory_count_by_each_num")) {
            mLlZhuNum.setVisibility(View.VISIBLE);
            mSsiZhuNum.setCheckedByInit(true);
            mEtZhuNum.setText(JustSP.get().getString("key_inventory_count_by_each_num", "1"));
        } else {
            mLlZhuNum.setVisibility(View.GONE);
            mSsiZhuNum.setCheckedByInit(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back and the title back button return the same result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back button is looked up and wired again on every resume. backClick compares the
        // clicked view against this reference, so it must be assigned before any click is handled.
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backClick);
    }

    /**
     * This listener is created along with the activity instance, before onResume assigns backBtn.
     */
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // This swaps the inflated layout for an empty View before the base class teardown runs, so
        // the settings hierarchy is no longer the activity's content.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }
}
