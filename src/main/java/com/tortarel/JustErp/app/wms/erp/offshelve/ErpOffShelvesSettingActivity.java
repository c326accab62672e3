/*
 * A settings screen with a single switch that persists the dynamic-bin input option for
 * off-shelving in shared preferences. It reads the stored value when opened, writes it back on
 * every toggle, and reports RESULT_OK to the caller when closed.
 */
package com.tortarel.JustErp.app.wms.erp.offshelve;

import android.os.Bundle;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.view.SettingSwitchItem;

/**
 * desc   : Erp（下架设置）
 */

public class ErpOffShelvesSettingActivity extends ErpBaseActivity {

    private SettingSwitchItem mSsiDynamicBin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_off_shelves_setting);
        // initView must run first, because initData reads the switch that initView looks up.
        initView();
        initData();
    }

    private void initView() {
        mSsiDynamicBin = findViewById(R.id.ssi_dynamic_bin);
        mSsiDynamicBin.setOnCheckedChangeListener(new SettingSwitchItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                JustSP.get().putBoolean("key_off_shelves_input_dynamic_bin", isChecked);
            }
        });
    }

    private void initData() {
        setTitle("下架设置");
        mSsiDynamicBin.setCheckedByInit(JustSP.get().getBoolean("key_off_shelves_input_dynamic_bin"));
    }

    @Override
    public void finish() {
        // The result is set before super.finish(), since Android ignores a result set after the
        // activity has finished.
        setResult(RESULT_OK);
        super.finish();
        // Called after finish so that the exit animation replaces the default transition.
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
    }
}
