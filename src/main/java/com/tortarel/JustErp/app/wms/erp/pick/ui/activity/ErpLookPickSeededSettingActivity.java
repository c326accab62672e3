/*
 * Edits stored settings for the seeding view: a layer count, a minimum height and two on/off
 * flags. Values are kept as strings in mSp under LayerCount, MixHeight, ShowCellLayer and
 * ShowSeedBin, and the two numbers are also copied into _LayerCount and _MixHeight when saved.
 * initComponse attaches the listeners before initValue fills the widgets, and showSetting
 * refreshes the one-line summary after each change that affects it.
 */
package com.tortarel.JustErp.app.wms.erp.pick.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

public class ErpLookPickSeededSettingActivity extends ErpBaseActivity {

    private GridView seedGrid;
    private EditText layerCountEdit;
    private SwitchCompat layerShowSwitch;
    private SwitchCompat switchShowSeedBin;
    private EditText et_mix_height;
    private TextView wave_setting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erp_look_pick_seeded_setting);
        et_mix_height = (EditText) findViewById(R.id.et_mix_height);
        layerCountEdit = (EditText) findViewById(R.id.wave_layer_count_edit);
        layerShowSwitch = (SwitchCompat) findViewById(R.id.setting_seed_layer_show);
        wave_setting = (TextView) findViewById(R.id.wave_setting_txt);
        switchShowSeedBin = (SwitchCompat)findViewById(R.id.switch_show_seed_bin);
        initComponse();
        initValue();
    }

    private void initValue() {
        // Stored strings win over the current _LayerCount and _MixHeight, and a zero after that
        // falls back to 1 and 72. Example: nothing stored and _LayerCount 0 gives 1 in the edit
        // box.
        int layerCount = _LayerCount;
        int mixHeight = _MixHeight;

        if (!StringUtil.isEmpty(mSp.getString("LayerCount"))) {
            layerCount = Integer.parseInt(mSp.getString("LayerCount"));
        }
        if (!StringUtil.isEmpty(mSp.getString("MixHeight"))) {
            mixHeight = Integer.parseInt(mSp.getString("MixHeight"));
        }

        if (layerCount == 0) {
            layerCount = 1;
        }
        if (mixHeight == 0) {
            mixHeight = 72;
        }
        Boolean showCellLayer = false;
        if (!StringUtil.isEmpty(mSp.getString("ShowCellLayer"))) {
            showCellLayer = mSp.getString("ShowCellLayer").equalsIgnoreCase("true");
        }
        // Listeners are already attached, so if these calls change a switch's state they fire and
        // write the same value back, and the layer switch also refreshes the summary.
        layerShowSwitch.setChecked(showCellLayer);
        switchShowSeedBin.setChecked(mSp.getString("ShowSeedBin").equalsIgnoreCase("true"));
        layerCountEdit.setText(String.valueOf(layerCount));
        et_mix_height.setText(String.valueOf(mixHeight));
        showSetting();
    }

    private void initComponse() {
        setTitle("设置");
        addEditChangTextListener(layerCountEdit);

        layerCountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    String inputString = layerCountEdit.getText().toString();
                    inputString = StringUtil.formatInput(inputString);
                    // Blank input is ignored; non-numeric input lands in the catch and shows an
                    // error without saving.
                    if (!StringUtil.isEmpty(inputString)) {
                        try {
                            int layerCount = Integer.parseInt(inputString);
                            // Values above 40 are rejected and nothing is stored; anything else is
                            // saved to mSp and _LayerCount, e.g. 8 is stored as "8".
                            if (layerCount > 40) {
                                DialogJst.showError(mBaseActivity, "输入的播种柜列数太大界面将无法显示，合理值在10以内");
                                return true;
                            } else {
                                mSp.putString("LayerCount", String.valueOf(layerCount));
                                _LayerCount = layerCount;
                                DialogJst.showError(mBaseActivity, "设置成功", 1);
                                showSetting();
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, "请输入正确的播种柜列数", 1);
                        }
                    }
                }
                // Always true, so every editor action is consumed here whether or not Enter was
                // pressed.
                return true;
            }
        });

        et_mix_height.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keycode, KeyEvent event) {
                if (isKeyEnter(keycode, event)) {
                    String inputString = et_mix_height.getText().toString();
                    inputString = StringUtil.formatInput(inputString);
                    if (!StringUtil.isEmpty(inputString)) {
                        try {
                            int topMargin = Integer.parseInt(inputString);
                            // Accepted range is 40 to 1000 inclusive: 30 and 1001 are rejected,
                            // while 72 is saved to mSp and _MixHeight.
                            if (topMargin > 1000) {
                                DialogJst.showError(mBaseActivity, "输入的播种柜最小高度不能大于120");
                                return true;
                            } else if (topMargin < 40) {
                                DialogJst.showError(mBaseActivity, "输入的播种柜最小高度不能小于40");
                                return true;
                            } else {
                                mSp.putString("MixHeight", String.valueOf(topMargin));
                                _MixHeight = topMargin;
                                DialogJst.showError(mBaseActivity, "设置成功", 1);
                                showSetting();
                            }
                        } catch (Exception e) {
                            DialogJst.showError(mBaseActivity, "请输入正确的播种柜最小高度", 1);
                        }
                    }
                }
                return true;
            }
        });

        layerShowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stored as "true" or "false", which showSetting and initValue compare
                // case-insensitively.
                mSp.putString("ShowCellLayer", String.valueOf(b));
                showSetting();
            }
        });

        switchShowSeedBin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only stored; the flag is not part of the summary, so showSetting isn't called.
                if(b){
                    mSp.putString("ShowSeedBin","true");
                }else {
                    mSp.putString("ShowSeedBin","false");
                }
            }
        });
    }

    /**
     * Builds the summary from _LayerCount and the ShowCellLayer flag only; the height and the
     * seed-bin flag are not shown.
     */
    private void showSetting() {
        String showLayer = "数字";
        // Any stored value other than "true" keeps the default label.
        if (mSp.getString("ShowCellLayer").equalsIgnoreCase("true")) {
            showLayer = "行列";
        }
        String setting = "列数:" + String.valueOf(_LayerCount) + ",显示:" + showLayer;
        wave_setting.setText(setting);
    }
}
