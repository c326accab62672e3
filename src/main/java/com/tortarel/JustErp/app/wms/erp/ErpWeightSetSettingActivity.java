/*
 * Lets the user switch six weighing-related flags with slide switches, storing them as string
 * settings in mSp. initValue reads each setting, where only "true" in any letter case counts as
 * on, and shows it on its switch. The switch listeners keep the boolean fields current, and
 * nothing is saved until the back button is pressed. The back listener, attached in onResume,
 * writes all six settings back and returns them as boolean extras with result code 100. The packer
 * and package switches are linked so package is never left on while packer is off.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

public class ErpWeightSetSettingActivity extends ErpBaseActivity {

    /**
     * These fields mirror the switches and are saved only when the back button listener runs.
     */
    private boolean isExpressWeightCheck;
    private boolean isWeightCheck;
    private boolean isPacker;
    private boolean isPackage;
    private boolean isInternationalLic;
    private boolean isChannelWeightVerify;
    private SlideSwitch slide_setting_express_weight_check,slide_setting_packer,
            slide_setting_package,slide_setting_track_number,slide_setting_weight_check,
            slide_setting_channel_weight;
    private RelativeLayout mLayoutChannelWeight;

	//定义返回按钮点击监听
	View.OnClickListener backClick = new View.OnClickListener() {
        
        // Clicks on any view other than backBtn are ignored.
        @Override
        public void onClick(View view) {
        	//基本按钮响应
	        if(view == backBtn){
	        	// Values are stored as the strings "true" or "false", which is the form initValue
	        	// compares against.
	        	mSp.addJustSetting("isPackage",String.valueOf(isPackage));
	            mSp.addJustSetting("isPacker",String.valueOf(isPacker));
	            mSp.addJustSetting("isExpressWeightCheck",String.valueOf(isExpressWeightCheck));
	            mSp.addJustSetting("isWeightCheck",String.valueOf(isWeightCheck));
	            mSp.addJustSetting("isInternationalLic",String.valueOf(isInternationalLic));
	            mSp.addJustSetting("isChannelWeightVerify",String.valueOf(isChannelWeightVerify));
			    Intent resultIntent=new Intent();
                resultIntent.putExtra("isPackage",isPackage);
                resultIntent.putExtra("isPacker",isPacker);
                resultIntent.putExtra("isExpressWeightCheck",isExpressWeightCheck);
                resultIntent.putExtra("isWeightCheck",isWeightCheck);
                resultIntent.putExtra("isInternationalLic",isInternationalLic);
                resultIntent.putExtra("isChannelWeightVerify",isChannelWeightVerify);
				// The caller receives all six flags directly in the result, so it can use them
				// without reading the settings again.
				setResult(100,resultIntent);
	           finish();
	           overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
        	}
    	}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//设置窗口布局,并绑定视图
        setContentView(R.layout.activity_erp_weight_set_setting);		
        initComponse();
        initValue();
	}
    
    /**
     * 初始化组件
     */
	private void initComponse() {
        this.setTitle("称重开关设置");
        slide_setting_weight_check = (SlideSwitch) findViewById(R.id.slide_setting_weight_check);
        slide_setting_weight_check.setSlideListener(new SlideSwitch.SlideListener(){
            @Override
            public void open() {
                isWeightCheck=true;
            }

            @Override
            public void close() {
                isWeightCheck=false;
            }
        });
        slide_setting_express_weight_check = (SlideSwitch) findViewById(R.id.slide_setting_express_weight_check);
        slide_setting_express_weight_check.setSlideListener(new SlideSwitch.SlideListener(){
            @Override
            public void open() {
                isExpressWeightCheck=true;
            }

            @Override
            public void close() {
                isExpressWeightCheck=false;
            }
        });
        slide_setting_packer = (SlideSwitch) findViewById(R.id.slide_setting_packer);
        slide_setting_packer.setSlideListener(new SlideSwitch.SlideListener(){
            @Override
            public void open() {
                isPacker=true;
            }

            @Override
            public void close() {
                // Turning packer off also turns package off, keeping the rule that package is on
                // only while packer is on.
                if(isPackage){
                    slide_setting_package.setState(false);
                    isPackage=false;
                    isPacker=false;
                }else{
                    isPacker=false;
                }
            }
        });
        slide_setting_package = (SlideSwitch) findViewById(R.id.slide_setting_package);
        slide_setting_package.setSlideListener(new SlideSwitch.SlideListener(){
            @Override
            public void open() {
                // Turning package on also forces packer on, for the same rule seen from the other
                // side.
                isPackage=true;
                isPacker=true;
                slide_setting_packer.setState(true);
            }
            @Override
            public void close() {
                isPackage=false;
            }
        });
        slide_setting_track_number = (SlideSwitch) findViewById(R.id.slide_setting_track_number);
        slide_setting_track_number.setSlideListener(new SlideSwitch.SlideListener(){
            @Override
            public void open() {
                isInternationalLic=true;
            }

            @Override
            public void close() {
                isInternationalLic=false;
            }
        });
        //服务参数设置,是否显示渠道重量校验
        mLayoutChannelWeight = (RelativeLayout) findViewById(R.id.setting_channel_weight);
        // The channel weight row is shown only when _WMSSetting.IsCb is set, but its flag is still
        // loaded and saved when the row is hidden.
        mLayoutChannelWeight.setVisibility(_WMSSetting.IsCb?View.VISIBLE:View.GONE);
        slide_setting_channel_weight = (SlideSwitch) findViewById(R.id.slide_setting_channel_weight);
        slide_setting_channel_weight.setSlideListener(new SlideSwitch.SlideListener(){
            @Override
            public void open() {
                isChannelWeightVerify=true;
            }

            @Override
            public void close() {
                isChannelWeightVerify=false;
            }
        });

    }
    
	/**
	 * 初始化组件值
	 */
	private void initValue() {
        // Any stored value other than "true" in some letter case counts as off; for example "TRUE"
        // gives true, while "1" or "" gives false.
        if(mSp.getJustSetting("isPackage").equalsIgnoreCase("true")){
            isPackage=true;
        }else{
            isPackage=false;
        }
        if(mSp.getJustSetting("isPacker").equalsIgnoreCase("true")){
            isPacker=true;
        }else{
            isPacker=false;
        }
        if(mSp.getJustSetting("isExpressWeightCheck").equalsIgnoreCase("true")){
            isExpressWeightCheck=true;
        }else{
            isExpressWeightCheck=false;
        }
        if(mSp.getJustSetting("isWeightCheck").equalsIgnoreCase("true")){
            isWeightCheck=true;
        }else{
            isWeightCheck=false;
        }
        if(mSp.getJustSetting("isInternationalLic").equalsIgnoreCase("true")){
            isInternationalLic=true;
        }else{
            isInternationalLic=false;
        }
        if(mSp.getJustSetting("isChannelWeightVerify").equalsIgnoreCase("true")){
            isChannelWeightVerify=true;
        }else{
            isChannelWeightVerify=false;
        }
        // The switches are set only after all six fields are read, so each switch shows the saved
        // value.
        slide_setting_weight_check.setState(isWeightCheck);
        slide_setting_express_weight_check.setState(isExpressWeightCheck);
        slide_setting_packer.setState(isPacker);
        slide_setting_package.setState(isPackage);
        slide_setting_track_number.setState(isInternationalLic);
        slide_setting_channel_weight.setState(isChannelWeightVerify);
	}
    
	@Override
	protected void onResume() {
        super.onResume();
        // backBtn is looked up again and given the saving listener each time the screen resumes.
        backBtn= findViewById(R.id.top_back_btn);
		backBtn.setOnClickListener(backClick);
	}
	
	@Override
	protected void onDestroy() {
        // The switch references are dropped and the content is swapped for an empty View before
        // the base teardown runs.
        slide_setting_weight_check=null;
        slide_setting_express_weight_check=null;
        slide_setting_packer=null;
        slide_setting_package=null;
        slide_setting_track_number=null;
        slide_setting_channel_weight=null;
		setContentView(new View(getBaseContext()));
		super.onDestroy();
	}
}
