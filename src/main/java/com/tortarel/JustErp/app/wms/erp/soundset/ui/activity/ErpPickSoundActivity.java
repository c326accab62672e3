/*
 * Settings screen for the picking module's voice prompts. It loads speech parameters (audio
 * stream, voice, style, two extra speed values, speed, pitch, volume) from a private preference
 * file, and the on/off flag for each spoken field from mSp, then shows them in spinners, edit
 * boxes and a grid of switches. Switch changes are written to mSp as soon as they happen. The
 * spinner positions and typed values are saved to the preference file only when the user leaves
 * through the top back button or the back key. initView must run before initValue, and the flags
 * must be loaded before initPickSoundData builds the grid from them.
 */
package com.tortarel.JustErp.app.wms.erp.soundset.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.DecimalInputTextWatcher;
import com.tortarel.JustErp.app.wms.erp.soundset.adapter.ErpSoundSortAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.ArrayList;
import java.util.List;

//拣货模块 提示音设置
public class ErpPickSoundActivity extends ErpBaseActivity {

    /**
     * Rows that wrap the two extra speed inputs; initView shows or hides both from the stored
     * KEY_END_SYSTEM_SOUND_INDEX value.
     */
    private RelativeLayout mLayoutPickSeedSpeed, mLayoutSpeakContentSpeed;
    private EditText mEdPickSeedSpeed, mEtSpeekContentSpeed, ed_speed, ed_pitch, ed_volume;
    private Spinner sp_scream, sp_sex, sp_style;
    private SwitchCompat slide_open_sound_status;
    private RecyclerView mSoundRV;
    private List<String> screamArr, sexArr, styleArr;
    private ArrayAdapter<String> screamAdapter, sexAdapter, styleAdapter;
    private View backBtn;
    private ErpSoundSortAdapter mAdapter;
    /**
     * In-memory copies of the mSp entries stored under the same names, kept as "true"/"false"
     * strings; they are loaded in initValue and written back on every switch change.
     */
    private boolean isOpenSound = false;
    private boolean isPlayBin = false;
    private boolean isPlayIId = false;
    private boolean isPlaySku = false;
    private boolean isPlayQty = false;
    private boolean isPlayUnit = false;
    private boolean isPlaySkuName = false;
    private boolean isPlayColor = false;
    private boolean isPlayPickSeedQty = false;
    /**
     * Name of the private preference file for the speech parameters. initValue and doBack both
     * open it by this name, so the keys doBack writes are the ones initValue reads on the next
     * launch.
     */
    public static final String PREFER_NAME = "com.iflytek.setting";
    /**
     * Ids given to the SoundNode items and matched in onSwitchChange to choose which flag to
     * update; they must stay distinct, and they are separate from the order in which the items
     * appear in the grid.
     */
    private static final int PICK_SEED = 1; //播种柜数量
    private static final int BIN = 2; // 区位（仓位）
    private static final int SKUID = 3; // 商品编码
    private static final int NAME = 4; // 商品名称
    private static final int COLOR = 5; // 颜色
    private static final int QTY = 6; // 数量
    private static final int UNIT = 7; // 单位
    private static final int IID = 8; // 款式编码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById calls search this
        // content.
        setContentView(R.layout.activity_pick_sound);
        initView();
        initValue();
    }

    private void initView() {
        setTitle("拣货提示音设置");
        sp_scream = (Spinner) findViewById(R.id.sp_scream);
        sp_sex = (Spinner) findViewById(R.id.sp_sex);
        sp_style = (Spinner) findViewById(R.id.sp_style);
        slide_open_sound_status = findViewById(R.id.slide_open_sound_status);
        ed_speed = (EditText) findViewById(R.id.ed_speed);
        ed_pitch = (EditText) findViewById(R.id.ed_pitch);
        ed_volume = (EditText) findViewById(R.id.ed_volume);
        mEdPickSeedSpeed = findViewById(R.id.ed_pick_seed_speed);
        mEtSpeekContentSpeed = findViewById(R.id.et_speak_content_speed);
        mSoundRV = findViewById(R.id.sound_sort_container);
        mLayoutPickSeedSpeed = findViewById(R.id.layout_pick_seed_speed);
        mLayoutSpeakContentSpeed = findViewById(R.id.layout_speak_content_speed);
        // Both speed rows are shown only when the stored index equals "1" (case ignored) and
        // hidden otherwise; the next statement states the same condition in negated form.
        mLayoutPickSeedSpeed.setVisibility(mSp.getString(JustSP.KEY_END_SYSTEM_SOUND_INDEX).equalsIgnoreCase("1") ? View.VISIBLE : View.GONE);
        mLayoutSpeakContentSpeed.setVisibility(!mSp.getString(JustSP.KEY_END_SYSTEM_SOUND_INDEX).equalsIgnoreCase("1") ? View.GONE : View.VISIBLE);
    }

    private void initValue() {
        // Opened in private mode; every speech parameter below is read from this file as a string.
        SharedPreferences sharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);// 设置
        screamArr = new ArrayList<>();// 音频流类型
        screamArr.add("通话");
        screamArr.add("系统");
        screamArr.add("铃声");
        screamArr.add("音乐");
        screamArr.add("闹铃");
        screamArr.add("通知");
        screamAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, screamArr);
        screamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_scream.setAdapter(screamAdapter);
        // Spinner positions are stored as strings, and Integer.parseInt throws
        // NumberFormatException if the stored text is not an integer. With nothing saved, the
        // stream spinner starts at position 3 and the voice spinner at 0.
        String streamStr = sharedPreferences.getString("stream_preference", "3");
        int streamIndex = Integer.parseInt(streamStr);
        sp_scream.setSelection(streamIndex);// 从SharedPreference获取数据
        sexArr = new ArrayList<>();// 性别

        sexArr.add("女声");
        sexArr.add("男声");
        sexAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, sexArr);
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sex.setAdapter(sexAdapter);
        String sexStr = sharedPreferences.getString("sex_preference", "0");
        int sexIndex = Integer.parseInt(sexStr);
        sp_sex.setSelection(sexIndex);// 从SharedPreference获取数据
        // The style list has a single entry, so 0 is the only position it can select.
        styleArr = new ArrayList<String>();// 风格
        styleArr.add("普通话");
        styleAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner_item, styleArr);
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_style.setAdapter(styleAdapter);
        String styleStr = sharedPreferences.getString("style_preference", "0");
        int styleIndex = Integer.parseInt(styleStr);
        sp_style.setSelection(styleIndex);// 从SharedPreference获取数据
        //是否开启声音
        isOpenSound = mSp.getString("isOpenSound").equalsIgnoreCase("true");
        // Each flag is true only when its mSp string equals "true" ignoring case; any other stored
        // value counts as off.
        isPlayPickSeedQty = mSp.getString("isPlayPickSeedQty").equalsIgnoreCase("true");
        isPlayBin = mSp.getString("isPlayBin").equalsIgnoreCase("true");
        isPlayIId = mSp.getString("isPlayIId").equalsIgnoreCase("true");
        isPlaySku = mSp.getString("isPlaySku").equalsIgnoreCase("true");
        isPlaySkuName = mSp.getString("isPlaySkuName").equalsIgnoreCase("true");
        isPlayColor = mSp.getString("isPlayColor").equalsIgnoreCase("true");
        isPlayQty = mSp.getString("isPlayQty").equalsIgnoreCase("true");
        isPlayUnit = mSp.getString("isPlayUnit").equalsIgnoreCase("true");
        // Runs after every flag has been read, because each grid node copies its checked state
        // from these fields.
        initPickSoundData();

        // The checked state is set before the listener is attached, so restoring it does not write
        // the value straight back to mSp.
        slide_open_sound_status.setChecked(isOpenSound);
        slide_open_sound_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isOpenSound = isChecked;
                // Unlike the speech parameters, this is saved at once rather than in doBack.
                mSp.putString("isOpenSound", String.valueOf(isChecked));
            }
        });

        // Defaults used when nothing has been saved yet: "1" and "0.2" for the two extra speeds
        // and "50" for speed, pitch and volume.
        String pick_seed_speed_str = sharedPreferences.getString("pick_seed_speed_preference", "1");
        String speak_content_speed_str = sharedPreferences.getString("speak_content_speed_preference", "0.2");
        String speed_str = sharedPreferences.getString("speed_preference", "50");
        String pitch_str = sharedPreferences.getString("pitch_preference", "50");
        String volume_str = sharedPreferences.getString("volume_preference", "50");
        mEdPickSeedSpeed.setText(pick_seed_speed_str);
        mEtSpeekContentSpeed.setText(speak_content_speed_str);
        ed_speed.setText(speed_str);
        ed_pitch.setText(pitch_str);
        ed_volume.setText(volume_str);

        // The two extra speed fields get a DecimalInputTextWatcher configured with maxValue 60 and
        // minvalue 0; speed, pitch and volume use the inline integer watchers below.
        DecimalInputTextWatcher mWatcher = new DecimalInputTextWatcher(mEdPickSeedSpeed, 1).maxValue(60).minvalue(0);
        mEdPickSeedSpeed.addTextChangedListener(mWatcher);

        DecimalInputTextWatcher mWatcher1 = new DecimalInputTextWatcher(mEtSpeekContentSpeed, 1).maxValue(60).minvalue(0);
        mEtSpeekContentSpeed.addTextChangedListener(mWatcher1);

        // Accepts integers from 0 to 200; pitch and volume use the same logic with an upper bound
        // of 100.
        ed_speed.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editCount;
            int minValue = 0;
            int maxValue = 200;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records where the edit starts and how many characters it inserts, so
                // afterTextChanged can remove exactly that span.
                editStart = start;
                editCount = after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is let through unchecked, and doBack will then save it as an empty
                // string.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                String curInput = s.toString();
                if (StringUtil.isPositiveInteger(curInput)) {
                    int sno = Integer.parseInt(curInput);
                    if (sno > maxValue || sno < minValue) {
                        // Example: the field holds "20" and the user types "5" at the end, giving
                        // "205", editStart 2 and editCount 1. Because 205 > 200, deleting 2..3
                        // restores "20". setText runs this watcher again on "20", which passes.
                        s.delete(editStart, editStart + editCount);
                        ed_speed.setText(s);
                        showToast("超出有效值范围");
                    }
                } else {
                    // Input that StringUtil.isPositiveInteger rejects has its inserted span
                    // removed in the same way, so "5" plus a typed "a" returns to "5".
                    s.delete(editStart, editStart + editCount);
                    ed_speed.setText(s);
                    showToast("只能输入数字哦");
                }
            }
        });

        // Pitch is limited to 0..100: typing "1" after "10" gives "101", which is trimmed back to
        // "10".
        ed_pitch.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editCount;
            int minValue = 0;
            int maxValue = 100;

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
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                String curInput = s.toString();
                if (StringUtil.isPositiveInteger(curInput)) {
                    int sno = Integer.parseInt(curInput);
                    if (sno > maxValue || sno < minValue) {
                        s.delete(editStart, editStart + editCount);
                        ed_pitch.setText(s);
                        showToast("超出有效值范围");
                    }
                } else {
                    s.delete(editStart, editStart + editCount);
                    ed_pitch.setText(s);
                    showToast("只能输入数字哦");
                }
            }
        });

        // Volume uses the same 0..100 bounds and span removal as pitch.
        ed_volume.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editCount;
            int minValue = 0;
            int maxValue = 100;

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
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                String curInput = s.toString();
                if (StringUtil.isPositiveInteger(curInput)) {
                    int sno = Integer.parseInt(curInput);
                    if (sno > maxValue || sno < minValue) {
                        s.delete(editStart, editStart + editCount);
                        ed_volume.setText(s);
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
     * Builds one switch node per spoken field, each carrying an id constant, a label and its
     * current flag.
     */
    private void initPickSoundData() {
        List<ErpSoundSortAdapter.SoundNode> itemData = new ArrayList<>();
        // The seed-count item is added only in the new pick mode, so the grid holds either 8 or 7
        // nodes.
        if (_WMSSetting.WmsPickNew) {//新拣货
            ErpSoundSortAdapter.SoundNode item_0 = new ErpSoundSortAdapter.SoundNode();
            item_0.id = PICK_SEED;
            item_0.desc = "播种柜数量";
            item_0.checked = isPlayPickSeedQty;
            itemData.add(item_0);
        }
        //仓位号
        ErpSoundSortAdapter.SoundNode item_b = new ErpSoundSortAdapter.SoundNode();
        item_b.id = BIN;
        item_b.desc = "仓位号";
        item_b.checked = isPlayBin;
        itemData.add(item_b);
        //款式编码
        ErpSoundSortAdapter.SoundNode item_2 = new ErpSoundSortAdapter.SoundNode();
        item_2.id = IID;
        item_2.desc = "款式编码";
        item_2.checked = isPlayIId;
        itemData.add(item_2);
        //商品编码
        ErpSoundSortAdapter.SoundNode item_0_data = new ErpSoundSortAdapter.SoundNode();
        item_0_data.id = SKUID;
        item_0_data.desc = "商品编码";
        item_0_data.checked = isPlaySku;
        itemData.add(item_0_data);
        //商品简称
        ErpSoundSortAdapter.SoundNode item_1_data = new ErpSoundSortAdapter.SoundNode();
        item_1_data.id = NAME;
        item_1_data.desc = "商品简称";
        item_1_data.checked = isPlaySkuName;
        itemData.add(item_1_data);
        //颜色规格
        ErpSoundSortAdapter.SoundNode item_3_data = new ErpSoundSortAdapter.SoundNode();
        item_3_data.id = COLOR;
        item_3_data.desc = "颜色规格";
        item_3_data.checked = isPlayColor;
        itemData.add(item_3_data);
        //数量
        ErpSoundSortAdapter.SoundNode item_4_data = new ErpSoundSortAdapter.SoundNode();
        item_4_data.id = QTY;
        item_4_data.desc = "数量";
        item_4_data.checked = isPlayQty;
        itemData.add(item_4_data);
        //单位
        ErpSoundSortAdapter.SoundNode item_5_data = new ErpSoundSortAdapter.SoundNode();
        item_5_data.id = UNIT;
        item_5_data.desc = "单位";
        item_5_data.checked = isPlayUnit;
        itemData.add(item_5_data);

        // The order in which nodes were added to itemData is the order the grid shows them in.
        mAdapter = new ErpSoundSortAdapter(getApplicationContext(), itemData);

        mAdapter.setOnSwitchListner(new ErpSoundSortAdapter.onSwitchListner() {
            @Override
            public void onSwitchChange(int id, boolean bool) {
                // The id picks the single flag to change; an id that matches no constant leaves
                // every flag as it was.
                if (id == PICK_SEED) {
                    isPlayPickSeedQty = bool;
                } else if (id == BIN) {
                    isPlayBin = bool;
                } else if (id == IID) {
                    isPlayIId = bool;
                } else if (id == SKUID) {
                    isPlaySku = bool;
                } else if (id == NAME) {
                    isPlaySkuName = bool;
                } else if (id == COLOR) {
                    isPlayColor = bool;
                } else if (id == QTY) {
                    isPlayQty = bool;
                } else if (id == UNIT) {
                    isPlayUnit = bool;
                }
                //声音播报
                mSp.putString("isPlayPickSeedQty", String.valueOf(isPlayPickSeedQty));
                // All eight flags are rewritten on every change, not only the one switched, so mSp
                // always matches the in-memory set, including isPlayPickSeedQty when that item is
                // not shown.
                mSp.putString("isPlayBin", String.valueOf(isPlayBin));
                mSp.putString("isPlayIId", String.valueOf(isPlayIId));
                mSp.putString("isPlaySku", String.valueOf(isPlaySku));
                mSp.putString("isPlaySkuName", String.valueOf(isPlaySkuName));
                mSp.putString("isPlayColor", String.valueOf(isPlayColor));
                mSp.putString("isPlayQty", String.valueOf(isPlayQty));
                mSp.putString("isPlayUnit", String.valueOf(isPlayUnit));
            }
        });

        // Three columns, so 8 nodes fill rows of 3, 3 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        mSoundRV.setLayoutManager(layoutManager);
        mSoundRV.setAdapter(mAdapter);
    }

    /**
     * Reacts only when the clicked view is the backBtn found in onResume.
     */
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backBtn) {
                doBack();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The button is looked up and wired again on each resume, so backBtn is set before any
        // click can reach backClick.
        backBtn = findViewById(R.id.top_back_btn);
        backBtn.setOnClickListener(backClick);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through doBack so the values are saved. Returning false without
        // calling super skips the default back handling, and doBack calls finish itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doBack() {
        // Same preference file that initValue reads from.
        SharedPreferences sharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("pick_seed_speed_preference", mEdPickSeedSpeed.getText().toString());
        String speak_content_speed_str = mEtSpeekContentSpeed.getText().toString();
        // Only this value is checked: text that StringUtil.isFloat rejects is stored as "0". The
        // other fields are saved exactly as typed, even when empty.
        if (!StringUtil.isFloat(speak_content_speed_str)) {
            speak_content_speed_str = "0";
        }
        editor.putString("speak_content_speed_preference", speak_content_speed_str);
        editor.putString("speed_preference", ed_speed.getText().toString());
        editor.putString("pitch_preference", ed_pitch.getText().toString());
        editor.putString("volume_preference", ed_volume.getText().toString());

        // Positions are saved as strings, matching the Integer.parseInt reads in initValue.
        int scream_index = sp_scream.getSelectedItemPosition();// 音频流类型
        int sex_index = sp_sex.getSelectedItemPosition();// 性别
        int style_index = sp_style.getSelectedItemPosition();// 风格

        editor.putString("stream_preference", String.valueOf(scream_index));
        editor.putString("sex_preference", String.valueOf(sex_index));
        editor.putString("style_preference", String.valueOf(style_index));
        // commit writes synchronously, so the values are on disk before the activity finishes.
        editor.commit();

        finish();
        // Plays the slide-out animation pair for this exit, instead of the default transition.
        overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);

    }
}
