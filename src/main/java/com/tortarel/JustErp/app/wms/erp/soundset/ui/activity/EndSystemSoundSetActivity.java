/*
 * Edits two system prompt settings. A switch saves its state straight to "key_wave_sound_max" on
 * every change, reading true when the key was never set. A two-button choice is stored as "0" or
 * "1" under KEY_END_SYSTEM_SOUND_INDEX. onCreate pre-checks the stored option, using "0" when
 * nothing is saved, and tapping the title speaks the title text.
 */
package com.tortarel.JustErp.app.wms.erp.soundset.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.AbstractSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

public class EndSystemSoundSetActivity extends ErpBaseActivity implements View.OnClickListener {
    private RadioButton btn0, btn1;
    private SwitchCompat mSoundSwitch;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_system_sound_set);
        btn0 = findViewById(R.id.btn_0);
        btn1 = findViewById(R.id.btn_1);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);

        mSoundSwitch = findViewById(R.id.slide_open_sound_status);
        // Defaults to on when the key has never been written.
        mSoundSwitch.setChecked(JustSP.get().getBoolean("key_wave_sound_max", true));
        mSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle, with no separate confirm step.
                JustSP.get().putBoolean("key_wave_sound_max",isChecked);
            }
        });
        setTitle("系统提示音设置");
        findViewById(R.id.top_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speak("系统提示音设置");
            }
        });
        String value = mSp.getString(AbstractSP.KEY_END_SYSTEM_SOUND_INDEX);
        // Empty or unset selects btn0; any value other than "0" or "1" leaves both unchecked.
        if (StringUtil.isEmpty(value))
            value = "0";

        if (value.equals("0"))
            btn0.setChecked(true);
        else if (value.equals("1"))
            btn1.setChecked(true);

    }

    @Override
    public void onClick(View view) {

        String value = "0";

        if (view == btn0)
            value = "0";
        else if (view == btn1)
            value = "1";
        (view == btn0 ? btn1 : btn0).setChecked(false);

        // The value is stored on every click, even when the already checked button is tapped
        // again.
        mSp.putString(JustSP.KEY_END_SYSTEM_SOUND_INDEX, value);

    }
}
