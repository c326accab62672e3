/*
 * Stores the choice between two system prompt sounds under KEY_END_SYSTEM_SOUND_INDEX. onCreate
 * checks the button that matches the stored value and treats an empty value as "0". Each click on
 * either button writes "0" or "1" back at once, without playing a sample.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class EndSystemSoundSetActivity extends ErpBaseActivity implements View.OnClickListener {
    private RadioButton btn0;
    private RadioButton btn1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_system_sound_set);

        btn0 = (RadioButton) findViewById(R.id.btn_0);
        btn1 = (RadioButton) findViewById(R.id.btn_1);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);

        setTitle("系统提示音设置");
        String index_str = mSp.getJustSetting(JustSP.KEY_END_SYSTEM_SOUND_INDEX);

        if (StringUtil.isEmpty(index_str)) {
            index_str = "0";
        }

        if (index_str.equals("0")) {
            btn0.setChecked(true);
        } else if (index_str.equals("1")) {
            btn1.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        // The default "0" also covers a view that is neither button.
        String index = "0";
        if (v == btn0) {
            index = "0";

        } else if (v == btn1) {
            index = "1";
        }
        mSp.addJustSetting(JustSP.KEY_END_SYSTEM_SOUND_INDEX, index);

    }
}
