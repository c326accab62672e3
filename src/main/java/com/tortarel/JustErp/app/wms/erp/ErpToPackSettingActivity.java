/*
 * Screen that lets the user turn packing options on or off and keeps each choice in the app's
 * key-value settings store. onCreate finds the views and wires a listener to each SlideSwitch. It
 * then loads the saved values into the boolean fields and sets each switch to match. While the
 * screen is open, the switch listeners keep the booleans current, and some switches change others:
 * confirm-box and batch packing exclude each other. Leaving through back, or through the top back
 * button, writes all nine booleans back to the store and returns them to the caller as result code
 * 100.
 */
package com.tortarel.JustErp.app.wms.erp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch.SlideListener;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch.SlideSwitchListener;

import net.jaltador.small.Small;

//装箱设置
public class ErpToPackSettingActivity extends ErpBaseActivity {
	/**
	 * Layout rows looked up in initComponse; only plLayout and setting_allow_mixed are shown or
	 * hidden later, the others are only looked up.
	 */
	public View backBtn,qcLayout,printLayout,plLayout,spplierLayout,
	outsideLayout,mixedLayoutm,oldPackLayout,setting_allow_mixed;
	private SlideSwitch plSlideSwitch,
	qcSlideSwitch,
	printSlideSwitch,
	mixedSlideSwitch,
	outsideSlideSwitch,
	bthSlideSwitch,negativeSlideSwitch,settingAffirmBoxStatus,settingInitiativePrintstatus;
	/**
	 * Working copy of the nine settings. It is loaded from the store in initValue, changed by the
	 * switch listeners, and saved by onBackPressed.
	 */
	private boolean isPL,isQC,isPrint,isMixed,isOutside,isBluePrint,isNegative,isAffirmBox,isInitPrint;
	private RelativeLayout settingAffirmBox,settingInitiativePrint;
	private TextView titleTxt;
	private String _Type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_erp_to_pack_in_setting);
		// getExtras() must be non-null, so the launching intent has to carry at least one extra.
		_Type=this.getIntent().getExtras().getString("type");
		// initComponse has to run before initValue, because initValue uses the views and switches
		// it finds.
		initComponse();
		//UI
		this.initValue();

		// With produced-batch management on, the allow-mixed row is hidden. The stored isMixed
		// value is still loaded and saved.
		if(_WMSSetting.EnableProducedBatch){
			setting_allow_mixed.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the title, which comes from the "title" extra if there is one and otherwise a default,
	 * then binds every view and listener.
	 */
	private void initComponse() {
		if(this.getIntent().hasExtra("title")){
			this.setTitle(this.getIntent().getStringExtra("title"));
		}else{
			this.setTitle("装箱设置");
		}
		settingAffirmBox=(RelativeLayout)findViewById(R.id.setting_affirm_box);
		settingInitiativePrint=(RelativeLayout)findViewById(R.id.setting_initiative_print);
		titleTxt=(TextView)findViewById(R.id.top_title);
		oldPackLayout=this.findViewById(R.id.setting_oldpack_layout);
		spplierLayout=this.findViewById(R.id.setting_supplier_layout);
		setting_allow_mixed=this.findViewById(R.id.setting_allow_mixed);
		plLayout=this.findViewById(R.id.setting_pl);
		plLayout.setVisibility(View.VISIBLE);
		plSlideSwitch=(SlideSwitch)this.findViewById(R.id.setting_pl_status);
		plSlideSwitch.setSlideListener(new SlideListener() {
			@Override
			public void open() {
				// With produced-batch management enabled, batch packing is refused: an error
				// dialog appears, the switch is set back to off and isPL stays false.
				if(_WMSSetting.EnableProducedBatch){
					DialogJst.showError(mBaseActivity,"开启生产批次管理，不能启用批量装箱",3);
					isPL=false;
					plSlideSwitch.setState(false);
				}else{
					isPL=true;
				}
			}

			@Override
			public void close() {
				isPL=false;
			}
		});
		qcLayout=this.findViewById(R.id.setting_qc);
		qcLayout.setVisibility(View.VISIBLE);
		qcSlideSwitch=(SlideSwitch)this.findViewById(R.id.setting_qc_status);
		qcSlideSwitch.setSlideListener(new SlideListener() {
			@Override
			public void open() {
				isQC=true;
			}

			@Override
			public void close() {
				isQC=false;
			}
		});
		printLayout=this.findViewById(R.id.setting_print);
		printLayout.setVisibility(View.VISIBLE);
		printSlideSwitch=(SlideSwitch)this.findViewById(R.id.setting_print_status);
		printSlideSwitch.setSlideListener(new SlideListener() {
			@Override
			public void open() {
				isPrint=true;
			}

			@Override
			public void close() {
				isPrint=false;
			}
		});

		mixedSlideSwitch=(SlideSwitch)this.findViewById(R.id.setting_allow_mixed_status);
		mixedSlideSwitch.setSlideListener(new SlideListener() {
			@Override
			public void open() {
				isMixed=true;
			}

			@Override
			public void close() {
				isMixed=false;
			}
		});


		outsideSlideSwitch=(SlideSwitch)this.findViewById(R.id.setting_allow_use_outside_pack_status);

		outsideSlideSwitch.setSlideListener(new SlideListener() {
			@Override
			public void open() {
				isOutside=true;
			}

			@Override
			public void close() {
				isOutside=false;
			}
		});

		bthSlideSwitch=(SlideSwitch)this.findViewById(R.id.setting_print_useblt);
		bthSlideSwitch.setSlideListener(new SlideListener() {
			@Override
			public void open() {
				// An empty stored printer MAC means no Bluetooth printer is set up, so the switch
				// is set back to off and isBluePrint keeps its earlier value.
				if(StringUtil.isEmpty(mSp.getJustSetting("BLUETH_PRINTER_MAC_ADDRESS"))){

					//提示不开启
					bthSlideSwitch.setState(false);
					// If the user confirms, the Small router opens the Bluetooth printer setup
					// page with a right-to-left slide. Returning from that page does not turn this
					// switch on again.
					DialogJst.sendConfrimMessage(mBaseActivity, "蓝牙打印机尚未配置，是否现在配置？", new Handler() {
						@Override
						public void handleMessage(Message msg) {
						Small.openUri("about/bthprint", ErpToPackSettingActivity.this);	
						ErpToPackSettingActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);	
						}
					});
				}else{
					isBluePrint=true;	
				}
			}

			@Override
			public void close() {
				isBluePrint=false;
			}
		});


		negativeSlideSwitch=(SlideSwitch)this.findViewById(R.id.setting_negative_status);

		negativeSlideSwitch.setSlideSwitchListener(new SlideSwitchListener() {
			@Override
			public void open(SlideSwitch sw) {
				isNegative=true;
			}

			@Override
			public void close(SlideSwitch sw) {
				isNegative=false;
			}
		});
		
		settingAffirmBoxStatus=(SlideSwitch)this.findViewById(R.id.setting_affirm_box_status);

		settingAffirmBoxStatus.setSlideListener(new SlideListener() {
			@Override
			public void open() {
				// Confirm-box mode shows the initiative-print row and hides batch packing. It also
				// clears isPL and turns its switch off, so the two modes are never on together.
				isAffirmBox=true;
				settingInitiativePrint.setVisibility(View.VISIBLE);
				plLayout.setVisibility(View.GONE);
				isPL=false;
				plSlideSwitch.setState(false);
			}
			@Override
			public void close() {
				// Turning confirm-box off hides initiative print and clears it, so isInitPrint can
				// only be true while isAffirmBox is true. It also shows the batch-packing row
				// again.
				isAffirmBox=false;
				settingInitiativePrint.setVisibility(View.GONE);
				isInitPrint=false;
				settingInitiativePrintstatus.setState(false);
				plLayout.setVisibility(View.VISIBLE);
			}
		});
		
		settingInitiativePrintstatus=(SlideSwitch)this.findViewById(R.id.setting_initiative_printstatus);
		
		settingInitiativePrintstatus.setSlideListener(new SlideListener() {
			@Override
			public void open() {
				isInitPrint=true;
			}
			@Override
			public void close() {
				isInitPrint=false;
			}
		});

	}

	private void initValue() {
		// Only the text "true", in any letter case, counts as on; any other stored value gives
		// false. getJustSetting must return non-null here, or equalsIgnoreCase would throw.
		if(mSp.getJustSetting("isPL_ToPack").equalsIgnoreCase("true")){
			isPL=true;
		}else{
			isPL=false;
		}
		if(mSp.getJustSetting("isQC_ToPack").equalsIgnoreCase("true")){
			isQC=true;
		}else{
			isQC=false;
		}
		if(mSp.getJustSetting("isPrint_ToPack").equalsIgnoreCase("true")){
			isPrint=true;
		}else{
			isPrint=false;
		}
		if(mSp.getJustSetting("isMixed_ToPack").equalsIgnoreCase("true")){
			isMixed=true;
		}else{
			isMixed=false;
		}
		if(mSp.getJustSetting("isOutside_ToPack").equalsIgnoreCase("true")){
			isOutside=true;
		}else{
			isOutside=false;
		}
		if(mSp.getJustSetting("INCOUNT_USE_BLUETOOTH_PRINT").equalsIgnoreCase("true")){
			isBluePrint=true;
		}else{
			isBluePrint=false;
		}
		if(mSp.getJustSetting("isNegative_ToPack").equalsIgnoreCase("true")){
			isNegative=true;
		}else{
			isNegative=false;
		}		
		// Sets the row visibility straight away for the stored value, because the visibility
		// listener may not run when setState is called below.
		if(mSp.getJustSetting("isAffirmBox_ToPack").equalsIgnoreCase("true")){
			isAffirmBox=true;
			settingInitiativePrint.setVisibility(View.VISIBLE);
			plLayout.setVisibility(View.GONE);
		}else{
			isAffirmBox=false;
			settingInitiativePrint.setVisibility(View.GONE);
			plLayout.setVisibility(View.VISIBLE);
		}
		if(mSp.getJustSetting("isInitPrint_ToPack").equalsIgnoreCase("true")){
			isInitPrint=true;
		}else{
			isInitPrint=false;
		}
		// Sets each switch to the loaded values only after all nine have been read.
		plSlideSwitch.setState(isPL);
		qcSlideSwitch.setState(isQC);
		printSlideSwitch.setState(isPrint);
		mixedSlideSwitch.setState(isMixed);
		outsideSlideSwitch.setState(isOutside);
		bthSlideSwitch.setState(isBluePrint);
		negativeSlideSwitch.setState(isNegative);
		settingAffirmBoxStatus.setState(isAffirmBox);
		settingInitiativePrintstatus.setState(isInitPrint);
	}
	/**
	 *@Description ：退出
	 */
	@Override
	public void onBackPressed() {
		// Saves with String.valueOf, which writes "true" or "false"; initValue reads those same
		// strings back on the next open.
		mSp.addJustSetting("isAffirmBox_ToPack", String.valueOf(isAffirmBox));
		mSp.addJustSetting("isInitPrint_ToPack", String.valueOf(isInitPrint));
		mSp.addJustSetting("isPL_ToPack", String.valueOf(isPL));
		mSp.addJustSetting("isQC_ToPack", String.valueOf(isQC));
		mSp.addJustSetting("isPrint_ToPack", String.valueOf(isPrint));
		mSp.addJustSetting("isMixed_ToPack", String.valueOf(isMixed));
		mSp.addJustSetting("isOutside_ToPack", String.valueOf(isOutside));
		mSp.addJustSetting("INCOUNT_USE_BLUETOOTH_PRINT", String.valueOf(isBluePrint));
		mSp.addJustSetting("isNegative_ToPack", String.valueOf(isNegative));
		// The extras use the same keys as the stored settings, so the caller can read either
		// source the same way.
		Intent data=new Intent();
		data.putExtra("isPL_ToPack", isPL);
		data.putExtra("isQC_ToPack", isQC);
		data.putExtra("isPrint_ToPack", isPrint);
		data.putExtra("isMixed_ToPack", isMixed);
		data.putExtra("isOutside_ToPack", isOutside);
		data.putExtra("INCOUNT_USE_BLUETOOTH_PRINT", isBluePrint);
		data.putExtra("isNegative_ToPack", isNegative);
		data.putExtra("isAffirmBox_ToPack", isAffirmBox);
		data.putExtra("isInitPrint_ToPack", isInitPrint);
		// The caller sees result code 100, not RESULT_OK, and must check for that code to pick up
		// these values.
		this.setResult(100, data);
		this.finish();
		this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//返回事件
		this.backBtn=findViewById(R.id.top_back_btn);
		backBtn.setOnClickListener(backClick);
	}
	@Override
	protected void onDestroy() {
		this.plSlideSwitch=null;
		this.qcSlideSwitch=null;
		this.printSlideSwitch=null;
		this.mixedSlideSwitch=null;
		this.outsideSlideSwitch=null;
		this.bthSlideSwitch=null;	
		// Before super.onDestroy, six switch references are cleared and the content view is
		// replaced with an empty View.
		View noShowView=new View(this.getBaseContext());
		this.setContentView(noShowView);
		super.onDestroy();
	}
	/**
	 *@Description ：事件处理
	 */
	View.OnClickListener backClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Runs the full back path (save, result, finish, transition) only when the clicked
			// view is the stored backBtn.
			if (v == backBtn) {
				ErpToPackSettingActivity.this.onBackPressed();
			}
		}
	};


}
