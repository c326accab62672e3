/*
 * Edits and stores three seed-cabinet display settings: a column count, a minimum height and
 * whether cells show row/column labels. onCreate binds the views, initComponse attaches the
 * listeners, and initValue then loads the stored values from mSp into the views. Each listener
 * checks its input, writes it back through mSp.addJustSetting, updates the matching inherited
 * field and calls showSetting to refresh the summary line. The summary shows only the column count
 * and the label choice, not the height.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;

public class ErpLookPickSeededSettingActivity extends ErpBaseActivity {
	
	private EditText et_mix_height;
	
	private EditText layerCountEdit;
	private Switch layerShowSwitch;
	private GridView seedGrid;
	private TextView wave_setting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erp_look_pick_seeded_setting);
			
		et_mix_height = (EditText)findViewById(R.id.et_mix_height);
		
		layerCountEdit = (EditText)findViewById(R.id.wave_layer_count_edit);
		layerShowSwitch = (Switch)findViewById(R.id.setting_seed_layer_show);
		wave_setting = (TextView)findViewById(R.id.wave_setting_txt);
		// Listeners are attached before initValue fills the views, so setChecked(true) there fires
		// the switch listener, which writes the same value back to storage.
		initComponse();
		initValue();
	}
	
	private void initValue(){
		// Starts from the inherited _LayerCount and _MixHeight, then lets non-empty stored strings
		// override them; a resulting 0 becomes 1 column or a height of 72, e.g. no stored
		// LayerCount and _LayerCount 0 gives 1.
		int _lCount = _LayerCount;
        int _mHeight = _MixHeight;
        if (!StringUtil.isEmpty(mSp.getJustSetting("LayerCount"))) {
            _lCount = Integer.parseInt(mSp.getJustSetting("LayerCount"));
        }
        if (!StringUtil.isEmpty(mSp.getJustSetting("MixHeight"))) {
        	_mHeight = Integer.parseInt(mSp.getJustSetting("MixHeight"));
        }
        if(_lCount==0)_lCount = 1;
        if(_mHeight==0)_mHeight = 72;
        
        // The switch starts on only for a case-insensitive "true"; a missing or other value leaves
        // it off.
        Boolean _layerS = false;
        if(!StringUtil.isEmpty(mSp.getJustSetting("ShowCellLayer")))_layerS = mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true");
        layerShowSwitch.setChecked(_layerS);
        layerCountEdit.setText(String.valueOf(_lCount));
        et_mix_height.setText(String.valueOf(_mHeight));
        showSetting();
	}
	/**
	 * 初始化控件
	 */
	private void initComponse(){
		this.setTitle("设置");
		
		addEditChangTextListener(layerCountEdit);
		
		layerCountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Acts only when isKeyEnter accepts the action; every path returns true, so the
				// editor action is always consumed.
				if (isKeyEnter(actionId, event)) {
					String _lCount = StringUtil.formatInput(layerCountEdit.getText().toString());
					if (!StringUtil.isEmpty(_lCount)) {
						try {
							// Example: "8" is saved, "25" is rejected by the check below and
							// nothing is stored, "abc" throws and the catch shows an error; 0 or
							// negative numbers pass and are stored.
							int lCount = Integer.parseInt(_lCount);
							if(lCount>20){
								DialogJst.showError(mBaseActivity, "输入的播种柜列数太大界面将无法显示，合理值在10以内");
								return true;
							}
							// The value is stored before the field changes, so showSetting and a
							// later initValue see the same number.
							mSp.addJustSetting("LayerCount", String.valueOf(lCount));
							_LayerCount = lCount;
							DialogJst.showError(mBaseActivity, "设置成功",1);
							showSetting();
						} catch (Exception e) {
							DialogJst.showError(mBaseActivity, "请输入正确的播种柜列数",1);
						}
					}
				}
				return true;
			}
		});
		
		et_mix_height.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (isKeyEnter(actionId, event)) {
					String _text2 = StringUtil.formatInput(et_mix_height.getText().toString());
					if (!StringUtil.isEmpty(_text2)) {
						try {
							// Accepted range is 40 to 120 inclusive: "39" and "121" are rejected
							// without saving, "120" is stored.
							int lCount = Integer.parseInt(_text2);
							if(lCount>120){
								DialogJst.showError(mBaseActivity, "输入的播种柜最小高度不能大于120");
								return true;
							}
							if(lCount<40){
								DialogJst.showError(mBaseActivity, "输入的播种柜最小高度不能小于40");
								return true;
							}
							mSp.addJustSetting("MixHeight", String.valueOf(lCount));
							_MixHeight = lCount;
							DialogJst.showError(mBaseActivity, "设置成功",1);
							showSetting();
						} catch (Exception e) {
							DialogJst.showError(mBaseActivity, "请输入正确的播种柜最小高度",1);
						}
					}
				}
				return true;
			}
		});

		layerShowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// String.valueOf gives "true" or "false", which matches the case-insensitive check
				// in initValue and showSetting.
				mSp.addJustSetting("ShowCellLayer", String.valueOf(isChecked));
				showSetting();
			}
		});
	}
	
	/**
	 * 展示设置
	 */
	private void showSetting(){
		// Example: _LayerCount 4 with ShowCellLayer "true" gives "列数:4,显示:行列", otherwise
		// "列数:4,显示:数字".
		String _s = "列数:"+String.valueOf(_LayerCount)+",显示:";
		if(mSp.getJustSetting("ShowCellLayer").equalsIgnoreCase("true")){
			_s+="行列";
		}else{
			_s+="数字";
		}
		wave_setting.setText(_s);
	}
	
}
