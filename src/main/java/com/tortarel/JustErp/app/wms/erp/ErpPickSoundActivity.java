/*
 * Lets a user set up spoken prompts for picking: whether sound is on, which item fields are read
 * aloud, and the voice's audio stream, gender, style, speed, pitch and volume. onCreate looks up
 * the views, then initValue loads values from two stores: the PREFER_NAME preferences file for
 * voice parameters, and the getJustSetting store for on/off flags. The per-field switches sit in a
 * three-column grid backed by ErpSoundSortAdapter, and every toggle writes all six field flags at
 * once. The master switch, numeric fields and spinner choices are saved only when the user leaves
 * by the toolbar back button or the back key.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ErpSoundSortAdapter;
import com.tortarel.JustErp.lib.utils.SettingTextWatcher;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

public class ErpPickSoundActivity extends ErpBaseActivity {

    /**
     * Name of the SharedPreferences file holding the voice parameters (stream, gender, style,
     * speed, pitch, volume). initValue reads it and both exit paths write it.
     */
    public static final String PREFER_NAME = "com.iflytek.setting";

    /**
     * In-memory copies of the on/off flags, loaded in initValue. The six isPlay* flags are saved
     * on every switch change, while isOpenSound is saved only on exit.
     */
    private boolean isOpenSound = false;
    private boolean isPlayBin = false;
    private boolean isPlaySku = false;
    private boolean isPlayQty = false;
    private boolean isPlaySkuName = false;
    private boolean isPlayColor = false;
    private boolean isPlayPickSeedQty = false;

    /**
     * Ids that tie each SoundNode to one isPlay* flag. onSwitchChange matches on these values, so
     * each id must stay unique and match the node built for it in initPickSoundData.
     */
    private static final int PICK_SEED = 1;
    private static final int BIN = 2;
    private static final int SKUID = 3;
    private static final int NAME = 4;
    private static final int COLOR = 5;
    private static final int QTY = 6;

    /**
     * Spinner for the audio stream. Its selected position, not its label, is what gets stored
     * under stream_preference.
     */
    private Spinner sp_scream;
    private List<String> screamArr;
    private ArrayAdapter<String> screamAdapter;

    private Spinner sp_sex;
    private List<String> sexArr;
    private ArrayAdapter<String> sexAdapter;

    private Spinner sp_style;
    private List<String> styleArr;
    private ArrayAdapter<String> styleAdapter;

    /**
     * Master sound switch. Its listener only updates isOpenSound, so the choice is lost unless the
     * screen is left through one of the two saving exits.
     */
    private SlideSwitch slide_open_sound_status;

    private EditText ed_speed;
    private EditText ed_pitch;
    private EditText ed_volume;

    private RecyclerView mSoundRV;

    private ErpSoundSortAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_sound);
        // initView must run first, because initValue fills the views that initView looks up and
        // attaches listeners to them.
        initView();
        initValue();
    }

    private void initView() {

        setTitle("拣货提示音设置");

        sp_scream = (Spinner) findViewById(R.id.sp_scream);
        sp_sex = (Spinner) findViewById(R.id.sp_sex);
        sp_style = (Spinner) findViewById(R.id.sp_style);
        slide_open_sound_status = (SlideSwitch) findViewById(R.id.slide_open_sound_status);
        ed_speed = (EditText) findViewById(R.id.ed_speed);
        ed_pitch = (EditText) findViewById(R.id.ed_pitch);
        ed_volume = (EditText) findViewById(R.id.ed_volume);

        mSoundRV = (RecyclerView) findViewById(R.id.sound_sort_container);


    }

    /**
     * Fills every control from storage and attaches listeners. Spinner values are stored as
     * positions written with String.valueOf, so Integer.parseInt reads each one back to the same
     * index.
     */
    private void initValue() {

        SharedPreferences sp = getSharedPreferences(PREFER_NAME, MODE_PRIVATE);

        screamArr = new ArrayList<String>();
        screamArr.add("通话");
        screamArr.add("系统");
        screamArr.add("铃声");
        screamArr.add("音乐");
        screamArr.add("闹铃");
        screamArr.add("通知");
        screamAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, screamArr);
        screamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_scream.setAdapter(screamAdapter);
        // With no stored value, the default "3" selects position 3, which is the fourth entry in
        // screamArr.
        String screamType = sp.getString("stream_preference", "3");
        int screamIndex = Integer.parseInt(screamType);
        sp_scream.setSelection(screamIndex);

        sexArr = new ArrayList<String>();
        sexArr.add("女声");
        sexArr.add("男声");
        sexAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, sexArr);
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sex.setAdapter(sexAdapter);
        String sexType = sp.getString("sex_preference", "0");
        int sexIndex = Integer.parseInt(sexType);
        sp_sex.setSelection(sexIndex);

        // The style list holds one entry, so index 0 is the only position it offers.
        styleArr = new ArrayList<String>();
        styleArr.add("普通话");

        styleAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, styleArr);
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_style.setAdapter(styleAdapter);
        String styleType = sp.getString("style_preference", "0");
        int styleIndex = Integer.parseInt(styleType);
        sp_style.setSelection(styleIndex);


        // A flag turns on only when its stored text equals "true", ignoring case; any other text
        // leaves it false.
        isOpenSound = mSp.getJustSetting("isOpenSound").equalsIgnoreCase("true");
        isPlayPickSeedQty = mSp.getJustSetting("isPlayPickSeedQty").equalsIgnoreCase("true");
        isPlayBin = mSp.getJustSetting("isPlayBin").equalsIgnoreCase("true");
        isPlaySku = mSp.getJustSetting("isPlaySku").equalsIgnoreCase("true");
        isPlaySkuName = mSp.getJustSetting("isPlaySkuName").equalsIgnoreCase("true");
        isPlayColor = mSp.getJustSetting("isPlayColor").equalsIgnoreCase("true");
        isPlayQty = mSp.getJustSetting("isPlayQty").equalsIgnoreCase("true");

        // Must follow the flag loading above, because each SoundNode copies its checked state from
        // these fields when it is built.
        this.initPickSoundData();

        slide_open_sound_status.setState(isOpenSound);
        slide_open_sound_status.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                isOpenSound = true;
            }

            @Override
            public void close() {
                isOpenSound = false;
            }
        });


        // Speed, pitch and volume default to "50". They are stored as raw strings and shown in the
        // fields unchanged.
        final String speed = sp.getString("speed_preference", "50");
        final String pitch = sp.getString("pitch_preference", "50");
        final String volume = sp.getString("volume_preference", "50");


        ed_speed.setText(speed);
        ed_pitch.setText(pitch);
        ed_volume.setText(volume);


        // Speed accepts whole numbers from 0 to 200. beforeTextChanged records where the edit
        // starts and how many characters it inserts; afterTextChanged checks the whole new text
        // and strips that insertion if the result is non-numeric or out of range. Example: with
        // "15" shown, typing "0" gives "150", which stays. Typing another "0" gives "1500", so
        // delete(3, 4) brings it back to "150" and the range toast appears.
        ed_speed.addTextChangedListener(new TextWatcher() {

            int minValue = 0;
            int maxValue = 200;

            private int editStart;
            private int editCount;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                editStart = start;
                editCount = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is left as it is. Clearing the field therefore passes unchecked,
                // and an empty string is what the exit paths save.
                if (TextUtils.isEmpty(s)) return;
                String content = s.toString();
                if (SettingTextWatcher.isNumeric(content)) {
                    int tmpPosition = Integer.parseInt(content);
                    if (tmpPosition > maxValue || tmpPosition < minValue) {
                        // editStart and editCount are the start and length of the text being
                        // inserted, recorded in beforeTextChanged. This deletes that span from the
                        // new text before it is written back.
                        s.delete(editStart, editStart + editCount);
                        // Both the edit to s and setText run this watcher again. The nested calls
                        // see the trimmed text, which passes the checks when the earlier text was
                        // in range, so the recursion stops there.
                        ed_speed.setText(s);
                        // 新值不在取值范围内
                        showToast("超出有效值范围");
                    }
                } else {
                    // Example: typing "a" after "50" inserts at editStart 2 with editCount 1.
                    // Deleting that span leaves "50" and shows the digits-only toast.
                    s.delete(editStart, editStart + editCount);
                    ed_speed.setText(s);
                    showToast("只能输入数字哦");
                }

            }
        });


        // Pitch uses the same insertion-stripping scheme as speed, but with a range of 0 to 100.
        // With "10" shown, adding "0" gives "100", which is kept; adding another gives "1000",
        // which is stripped back to "100".
        ed_pitch.addTextChangedListener(new TextWatcher() {

            int minValue = 0;
            int maxValue = 100;

            private int editStart;
            private int editCount;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                editStart = start;
                editCount = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) return;
                String content = s.toString();
                if (SettingTextWatcher.isNumeric(content)) {
                    int tmpPosition = Integer.parseInt(content);
                    if (tmpPosition > maxValue || tmpPosition < minValue) {
                        s.delete(editStart, editStart + editCount);
                        ed_pitch.setText(s);
                        // 新值不在取值范围内
                        showToast("超出有效值范围");
                    }
                } else {
                    s.delete(editStart, editStart + editCount);
                    ed_pitch.setText(s);
                    showToast("只能输入数字哦");
                }

            }
        });


        // Volume repeats the pitch watcher: a range of 0 to 100 and the same stripping of the last
        // insertion on bad input.
        ed_volume.addTextChangedListener(new TextWatcher() {

            int minValue = 0;
            int maxValue = 100;


            private int editStart;
            private int editCount;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                editStart = start;
                editCount = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) return;
                String content = s.toString();
                if (SettingTextWatcher.isNumeric(content)) {
                    int tmpPosition = Integer.parseInt(content);
                    if (tmpPosition > maxValue || tmpPosition < minValue) {
                        s.delete(editStart, editStart + editCount);
                        ed_volume.setText(s);
                        // 新值不在取值范围内
                        showToast("超出有效值范围");
                    }
                } else {
                    s.delete(editStart, editStart + editCount);
                    ed_volume.setText(s);
                    showToast("只能输入数字哦");
                }

            }
        });


    }

    /**
     * Builds one SoundNode per field in a fixed order and shows the nodes in a three-column grid.
     * The pick-seed quantity node is added only when _WMSSetting.WmsPickNew is true, which gives
     * six nodes; otherwise there are five, a row of three and a row of two. Its flag is loaded and
     * saved either way.
     */
    private void initPickSoundData() {

        List<ErpSoundSortAdapter.SoundNode> mDatas = new ArrayList<>();
        if (_WMSSetting.WmsPickNew) {
            ErpSoundSortAdapter.SoundNode mPlayPickSeedQty = new ErpSoundSortAdapter.SoundNode();
            mPlayPickSeedQty.id = PICK_SEED;
            mPlayPickSeedQty.desc = "播种柜数量";
            mPlayPickSeedQty.checked = isPlayPickSeedQty;
            mDatas.add(mPlayPickSeedQty);
        }

        ErpSoundSortAdapter.SoundNode mPlayBin = new ErpSoundSortAdapter.SoundNode();
        mPlayBin.id = BIN;
        mPlayBin.desc = "仓位号";
        mPlayBin.checked = isPlayBin;
        mDatas.add(mPlayBin);

        ErpSoundSortAdapter.SoundNode mPlaySku = new ErpSoundSortAdapter.SoundNode();
        mPlaySku.id = SKUID;
        mPlaySku.desc = "商品编码";
        mPlaySku.checked = isPlaySku;
        mDatas.add(mPlaySku);

        ErpSoundSortAdapter.SoundNode mPlaySkuName = new ErpSoundSortAdapter.SoundNode();
        mPlaySkuName.id = NAME;
        mPlaySkuName.desc = "商品简称";
        mPlaySkuName.checked = isPlaySkuName;
        mDatas.add(mPlaySkuName);

        ErpSoundSortAdapter.SoundNode mPlayColor = new ErpSoundSortAdapter.SoundNode();
        mPlayColor.id = COLOR;
        mPlayColor.desc = "颜色规格";
        mPlayColor.checked = isPlayColor;
        mDatas.add(mPlayColor);

        ErpSoundSortAdapter.SoundNode mPlayQty = new ErpSoundSortAdapter.SoundNode();
        mPlayQty.id = QTY;
        mPlayQty.desc = "数量";
        mPlayQty.checked = isPlayQty;
        mDatas.add(mPlayQty);

        mAdapter = new ErpSoundSortAdapter(getApplicationContext(), mDatas);
        mAdapter.setOnSwitchListner(new ErpSoundSortAdapter.onSwitchListner() {
            @Override
            public void onSwitchChange(int id, boolean isOpen) {

                // An id outside 1 to 6 changes no flag, but it still rewrites all six settings
                // with their current values.
                if (id == PICK_SEED) {
                    isPlayPickSeedQty = isOpen;
                } else if (id == BIN) {
                    isPlayBin = isOpen;
                } else if (id == SKUID) {
                    isPlaySku = isOpen;
                } else if (id == NAME) {
                    isPlaySkuName = isOpen;
                } else if (id == COLOR) {
                    isPlayColor = isOpen;
                } else if (id == QTY) {
                    isPlayQty = isOpen;
                }

                // All six flags are written on every toggle, not only the changed one, so the
                // store matches the in-memory fields after any switch.
                mSp.addJustSetting("isPlayPickSeedQty", String.valueOf(isPlayPickSeedQty));
                mSp.addJustSetting("isPlayBin", String.valueOf(isPlayBin));
                mSp.addJustSetting("isPlaySku", String.valueOf(isPlaySku));
                mSp.addJustSetting("isPlaySkuName", String.valueOf(isPlaySkuName));
                mSp.addJustSetting("isPlayColor", String.valueOf(isPlayColor));
                mSp.addJustSetting("isPlayQty", String.valueOf(isPlayQty));

            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        mSoundRV.setLayoutManager(layoutManager);
        mSoundRV.setAdapter(mAdapter);


    }


    /**
     * Looked up in onResume rather than initView. backClick compares the clicked view against it
     * by identity.
     */
    private View backBtn;

    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == backBtn) {

                // The master switch goes to the getJustSetting store, while the voice values go to
                // PREFER_NAME. The text fields are saved exactly as shown, including an empty
                // string.
                mSp.addJustSetting("isOpenSound", String.valueOf(isOpenSound));

                SharedPreferences mPreferences = getSharedPreferences(PREFER_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("speed_preference", ed_speed.getText().toString());// 语速
                editor.putString("pitch_preference", ed_pitch.getText().toString());// 音调
                editor.putString("volume_preference", ed_volume.getText().toString());// 音量


                // Spinner positions are saved as strings so that initValue can parse them back
                // with Integer.parseInt.
                int screamIndex = sp_scream.getSelectedItemPosition();
                int sexIndex = sp_sex.getSelectedItemPosition();
                int styleIndex = sp_style.getSelectedItemPosition();
                // 输入音频流类型
                editor.putString("stream_preference", String.valueOf(screamIndex));
                editor.putString("sex_preference", String.valueOf(sexIndex));
                editor.putString("style_preference", String.valueOf(styleIndex));

                // commit writes synchronously, so the values are stored before finish closes the
                // screen.
                editor.commit();


                finish();
                overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Found and bound again on every resume, always with the same backClick listener.
        backBtn = (View) findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Repeats the saving sequence of backClick, so both exits store the same values; a change
        // to one should be mirrored in the other.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            mSp.addJustSetting("isOpenSound", String.valueOf(isOpenSound));

            SharedPreferences mPreferences = getSharedPreferences(PREFER_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("speed_preference", ed_speed.getText().toString());// 语速
            editor.putString("pitch_preference", ed_pitch.getText().toString());// 音调
            editor.putString("volume_preference", ed_volume.getText().toString());// 音量


            int screamIndex = sp_scream.getSelectedItemPosition();
            int sexIndex = sp_sex.getSelectedItemPosition();
            int styleIndex = sp_style.getSelectedItemPosition();
            // 输入音频流类型
            editor.putString("stream_preference", String.valueOf(screamIndex));
            editor.putString("sex_preference", String.valueOf(sexIndex));
            editor.putString("style_preference", String.valueOf(styleIndex));

            editor.commit();

            finish();
            overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
            // Returns false after finish instead of calling super, so the base class's back-key
            // handling does not run for this key. Any other key goes to super below.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


}
