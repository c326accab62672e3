/*
 * Lets the user choose one of up to five completion sounds for the scenario given by the "index"
 * extra: seeding finish, seeding numbers or inspection finish. onCreate reads the stored choice
 * for that scenario, treats an empty value as "0", and checks the matching radio button. onClick
 * saves the clicked button's number under the same key and plays a sample. Buttons 3 and 4 are
 * made visible only for the seeding-number scenario.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.logic.util.WaveSound;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class EndSoundSetActivity extends ErpBaseActivity implements View.OnClickListener {
    WaveSound waveSound;
    private RadioButton btn0;
    private RadioButton btn1;
    private RadioButton btn2;
    private RadioButton btn3;
    private RadioButton btn4;
    /**
     * Scenario selector, compared with SoundSetListActivity's INDEX_ constants. A value matching
     * none of them leaves the title unset and makes clicks save nothing.
     */
    private int index;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_sound_set);

        btn0 = (RadioButton) findViewById(R.id.btn_0);
        btn1 = (RadioButton) findViewById(R.id.btn_1);
        btn2 = (RadioButton) findViewById(R.id.btn_2);
        btn3 = (RadioButton) findViewById(R.id.btn_3);
        btn4 = (RadioButton) this.findViewById(R.id.btn_4);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);


        index = getIntent().getIntExtra("index", 0);
        String index_str = "";
        if (index == SoundSetListActivity.INDEX_SEED) {
            setTitle("播种提示音设置");
            index_str = mSp.getJustSetting(JustSP.KEY_SEED_END_SOUND_INDEX);
        } else if (index == SoundSetListActivity.INDEX_SEED_NUM) {
            setTitle("播种数字提示音设置");
            index_str = mSp.getJustSetting(JustSP.KEY_SEED_NUM_SOUND_INDEX);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);
        } else if (index == SoundSetListActivity.INDEX_YANHUO) {
            setTitle("验货提示音设置");
            index_str = mSp.getJustSetting(JustSP.KEY_END_SOUND_INDEX);
        }

        waveSound = WaveSound.getInstance();

        // An empty setting means nothing has been stored yet, and it is treated as the first
        // option.
        if (StringUtil.isEmpty(index_str)) {
            index_str = "0";
        }

        // A stored value outside "0" to "4" leaves every button unchecked.
        if (index_str.equals("0")) {
            btn0.setChecked(true);
        } else if (index_str.equals("1")) {
            btn1.setChecked(true);
        } else if (index_str.equals("2")) {
            btn2.setChecked(true);
        } else if (index_str.equals("3")) {
            btn3.setChecked(true);
        } else if (index_str.equals("4")) {
            btn4.setChecked(true);
        }

        ViewUtil.setRightBtnImg(btn0, 0, 0, 16, 16);
        ViewUtil.setRightBtnImg(btn1, 0, 0, 16, 16);
        ViewUtil.setRightBtnImg(btn2, 0, 0, 16, 16);
        ViewUtil.setRightBtnImg(btn3, 0, 0, 16, 16);
        ViewUtil.setRightBtnImg(btn4, 0, 0, 16, 16);
    }

    @Override
    public void onClick(View v) {
        // Falls back to "0" when the view is none of the five buttons. This local hides the
        // scenario field, which is why this.index is used below.
        String index = "0";
        if (v == btn0) {
            index = "0";

        } else if (v == btn1) {
            index = "1";
        } else if (v == btn2) {
            index = "2";
        } else if (v == btn3) {
            index = "3";
        } else if (v == btn4) {
            index = "4";
        }
        // In every branch the choice is saved before the sample plays.
        if (this.index == SoundSetListActivity.INDEX_SEED) {
            mSp.addJustSetting(JustSP.KEY_SEED_END_SOUND_INDEX, index);
            waveSound.playSeedFinish(this);
        } else if (this.index == SoundSetListActivity.INDEX_SEED_NUM) {
            mSp.addJustSetting(JustSP.KEY_SEED_NUM_SOUND_INDEX, index);
            // Option 4 goes through the activity's speak method and the others through WaveSound.
            // Both use the sample number "25".
            if (index.equalsIgnoreCase("4")) {
                speak("25");
            } else {
                waveSound.loadAndPlay("25");
            }
        } else if (this.index == SoundSetListActivity.INDEX_YANHUO) {
            mSp.addJustSetting(JustSP.KEY_END_SOUND_INDEX, index);
            waveSound.playCheckoutFinish(this);
        }


    }
}
