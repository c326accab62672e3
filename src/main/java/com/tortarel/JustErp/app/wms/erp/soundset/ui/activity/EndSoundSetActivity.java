/*
 * Lets the user pick one of up to six sound options for the prompt selected by the "index" intent
 * extra. The choice is stored in shared preferences as a digit string, and each click plays a
 * sample. onCreate reads index, which picks the preference key, the title and which buttons are
 * visible, and pre-checks the button for the stored value. onClick uses the same index to choose
 * the key to write and the sample to play. Buttons 3 to 5 are made visible only for
 * INDEX_SEED_NUM.
 */
package com.tortarel.JustErp.app.wms.erp.soundset.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.logic.util.WaveSound;

public class EndSoundSetActivity extends ErpBaseActivity implements View.OnClickListener {
    /**
     * Button order maps to stored values: btn0 is "0" through btn5 is "5".
     */
    private RadioButton btn0, btn1, btn2, btn3, btn4, btn5;
    WaveSound waveSound;
    /**
     * Set once in onCreate from the intent; an index matching none of the three constants leaves
     * value unread and makes clicks store and play nothing.
     */
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_sound_set);
        btn0 = findViewById(R.id.btn_0);
        btn1 = findViewById(R.id.btn_1);
        btn2 = findViewById(R.id.btn_2);
        btn3 = findViewById(R.id.btn_3);
        btn4 = findViewById(R.id.btn_4);
        btn5 = findViewById(R.id.btn_5);

        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);

        String value = "";

        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent.
        index = intent.getIntExtra("index", 0);

        if (index == SoundSetListActivity.INDEX_SEED) {
            setTitle("播种提示音设置");
            value = mSp.getString(JustSP.KEY_SEED_END_SOUND_INDEX);
        } else if (index == SoundSetListActivity.INDEX_SEED_NUM) {
            setTitle("播种数字提示音设置");
            value = mSp.getString(JustSP.KEY_SEED_NUM_SOUND_INDEX);
            // Only the seed-number screen reveals these three; the other screens keep whatever
            // visibility the layout gives them.
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);
            btn5.setVisibility(View.VISIBLE);
        } else if (index == SoundSetListActivity.INDEX_YANHUO) {
            setTitle("验货提示音设置");
            value = mSp.getString(JustSP.KEY_END_SOUND_INDEX);

        }

        waveSound = WaveSound.getInstance();
        // An unset preference counts as "0", so btn0 is checked by default; a stored value outside
        // "0" to "5" leaves every button unchecked.
        if (StringUtil.isEmpty(value)) {
            value = "0";

        }

        if (value.equals("0"))
            btn0.setChecked(true);
        else if (value.equals("1"))
            btn1.setChecked(true);
        else if (value.equals("2"))
            btn2.setChecked(true);
        else if (value.equals("3"))

            btn3.setChecked(true);
        else if (value.equals("4"))
            btn4.setChecked(true);
        else if (value.equals("5"))
            btn5.setChecked(true);

        ViewUtil.setRightBtnImg(btn0, 0, 0, 16, 16);
        ViewUtil.setRightBtnImg(btn1, 0, 0, 16, 16);
        ViewUtil.setRightBtnImg(btn2, 0, 0, 16, 16);
        ViewUtil.setRightBtnImg(btn3, 0, 0, 16, 16);
        ViewUtil.setRightBtnImg(btn4, 0, 0, 16, 16);
        ViewUtil.setRightBtnImg(btn5, 0, 0, 16, 16);
    }

    @Override
    public void onClick(View view) {

        // Stays "0" for any view that is not one of the six buttons.
        String value = "0";

        if (view == btn0)
            value = "0";
        else if (view == btn1)
            value = "1";
        else if (view == btn2)
            value = "2";
        else if (view == btn3)
            value = "3";
        else if (view == btn4)
            value = "4";
        else if (view == btn5)
            value = "5";

        // Writes under the same key that onCreate read for this index, so reopening the screen
        // checks the last choice.
        if (index == SoundSetListActivity.INDEX_SEED) {
            mSp.putString(JustSP.KEY_SEED_END_SOUND_INDEX, value);
            // The sample plays only after the new value has been stored.
            waveSound.playSeedFinish(this);
        } else if (index == SoundSetListActivity.INDEX_SEED_NUM) {
            mSp.putString(JustSP.KEY_SEED_NUM_SOUND_INDEX, value);
            // "4" and "5" get their own playback; every other value plays the loaded sample "25",
            // e.g. clicking btn4 stores "4" and calls speak("25").
            if (value.equalsIgnoreCase("4"))
                speak("25");
            else if (value.equalsIgnoreCase("5")) {
                waveSound.loadAndPlay("3-1", 300);

            } else {
                waveSound.loadAndPlay("25");
            }

        } else if (index == SoundSetListActivity.INDEX_YANHUO) {
            mSp.putString(JustSP.KEY_END_SOUND_INDEX, value);
            waveSound.playCheckoutFinish(this);
        }

    }
}
