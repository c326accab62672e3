/*
 * Settings screen that shows a single slide switch for a pack mode. The caller passes the starting
 * state in the "isByPack" extra. The switch listener keeps isSelect in step with the switch, and
 * the back button returns that value under "isSelect" with result code 100 before finishing.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

public class ErpOffShelvesSettingActivity extends ErpBaseActivity {
    private View backBtn;
    private SlideSwitch padSlideSwitch;
    private TextView titleTxt;

    private boolean isSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_off_shelves_setting);
        initComponse();
        initValue();
    }

    private void initComponse() {
        backBtn = this.findViewById(R.id.top_back_btn);
        titleTxt = (TextView) findViewById(R.id.top_title);
        padSlideSwitch = (SlideSwitch) findViewById(R.id.setting_pda_status);

        padSlideSwitch
                .setSlideListener(new SlideSwitch.SlideListener() {
                    @Override
                    public void open() {
                        isSelect = true;
                    }

                    @Override
                    public void close() {
                        isSelect = false;
                    }
                });

    }

    private void initValue() {
        titleTxt.setText("装箱设置");
        // Needs the launching intent to carry extras; a missing "isByPack" key reads as false.
        isSelect = getIntent().getExtras().getBoolean("isByPack");
        padSlideSwitch.setState(isSelect);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back listener is set in onResume, so it is in place whenever the screen is visible.
        backBtn.setOnClickListener(btnClick);
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {// 返回
                Intent intent = new Intent();
                intent.putExtra("isSelect", isSelect);
                // The caller can tell this result apart by code 100 and read the choice from
                // "isSelect".
                setResult(100, intent);
                finish();
                overridePendingTransition(R.anim.anim_from_left,
                        R.anim.anim_to_right);
            }
        }
    };

    @Override
    protected void onDestroy() {
        backBtn = null;
        padSlideSwitch = null;
        titleTxt = null;
        // Swaps in an empty View so the inflated layout is detached before the base class tears
        // down.
        setContentView(new View(getBaseContext()));
        super.onDestroy();
    }



}
