/*
 * Shows a read-only list of device and app facts. It has a footer with the device id, which copies
 * that id to the clipboard when tapped. initValue creates mMenuList and gives the same list to
 * PdaInfoAdapter. initData then adds label/value NavInfo rows in a fixed order and passes the list
 * to changeListData to refresh the view. The gateway row is added only when the API root contains
 * "pda-api", so the row count is either eight or nine.
 */
package com.tortarel.JustErp.app.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.app.about.adapter.PdaInfoAdapter;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.SystemUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class JstPdaInfoActivity extends AboutBaseActivity {

	private View backBtn;
	private TextView titleTxt;
	private ListView mListView;
	private List<NavInfo> mMenuList;
	private PdaInfoAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pda_info);
		initComponse();
		initValue();
	}
	
	private void initComponse() {
		backBtn = findViewById(R.id.top_back_btn);
		titleTxt = (TextView) findViewById(R.id.top_title);
		mListView = (ListView) findViewById(R.id.phone_menu_list);
		backBtn.setOnClickListener(btnClick);
	}
	
	private void initValue() {
		titleTxt.setText("机器信息");
		// Shared with mAdapter from construction on; initData appends to this same list.
		mMenuList = new ArrayList<NavInfo>();
		mAdapter = new PdaInfoAdapter(mBaseContext, mMenuList);
		mListView.setAdapter(mAdapter);
		this.initData();
	}

	private void initData() {
		LayoutInflater inflater = this.getLayoutInflater();
		//footer
		View deviceView=inflater.inflate(R.layout.footer_device_id_view,null);
		TextView deviceTv=(TextView) deviceView.findViewById(R.id.device_tv);
		deviceTv.setText(DeviceIDUtil.getDeviceId());
		// The footer is added before any rows exist and stays below them; the click copies the
		// displayed id with surrounding whitespace trimmed.
		mListView.addFooterView(deviceView);
		final TextView device=deviceTv;
		deviceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringUtil.copy2Clipboard(getApplicationContext(),device.getText().toString().trim());
			}
		});

		// APP版本号
		NavInfo appVersion = new NavInfo();
		appVersion.setText("APP版本号");
		appVersion.setValue(SystemUtil.getAPPVersion(mBaseContext));
		mMenuList.add(appVersion);

		//版本标识
		NavInfo pdadeviceinfo = new NavInfo();
		String js_block_version = "2501201350 / 596893cd44";
		pdadeviceinfo.setText("版本标识");
		pdadeviceinfo.setValue(js_block_version);
		mMenuList.add(pdadeviceinfo);
		
		// Android系统版本号
		NavInfo systemVersion = new NavInfo();
		systemVersion.setText("操作系统版本号");
		systemVersion.setValue(SystemUtil.getSystemVersion());
		mMenuList.add(systemVersion);
		
		// PDA编号
		NavInfo pdaNumber = new NavInfo();
		pdaNumber.setText("设备编号");
		// Tools.getUUIDNew is called with an empty second argument; its result is shown as the
		// device number.
		pdaNumber.setValue(Tools.getUUIDNew(this, ""));
		mMenuList.add(pdaNumber);
		
		// PDA型号
		NavInfo pdaNo = new NavInfo();
		pdaNo.setText("PDA型号");
		pdaNo.setValue(SystemUtil.getSystemModel());
		mMenuList.add(pdaNo);
		
		// PDA屏幕分辨率
		NavInfo pdaAnalyze = new NavInfo();
		pdaAnalyze.setText("PDA屏幕分辨率");
		pdaAnalyze.setValue(SystemUtil.getPdaWH(this));
		mMenuList.add(pdaAnalyze);
		
		// 是否支持4G
		NavInfo pdaNet = new NavInfo();
		pdaNet.setText("是否支持4G");
		// The value is "是" (yes) when the app version code is 19 or more, otherwise "否" (no); for
		// example, code 18 gives "否".
		if(SystemUtil.getAPPVersionCode(this)>=19){
			pdaNet.setValue("是");
		}else{
			pdaNet.setValue("否");
		}
		mMenuList.add(pdaNet);
		
		// 网关数据
		if(MapiConfig.getUrlRoot().contains("pda-api")){
			NavInfo gateWay = new NavInfo();
			gateWay.setText("网关地址");
			gateWay.setValue(MapiConfig.getUrlRoot());
			mMenuList.add(gateWay);
		}
		
		// 当前服务器
		NavInfo network = new NavInfo();
		network.setText("当前服务器");
		network.setValue(MapiConfig.getErpRoot());
		mMenuList.add(network);
		
		// Receives the same list the adapter already holds, so this call serves to refresh the
		// displayed rows.
		mAdapter.changeListData(mMenuList);

	}

	/**
	 * Reads versionName for this package from PackageManager; if the package is not found, no row
	 * is added.
	 */
	private void setAppVersion(){
		NavInfo appVersion = new NavInfo();
		PackageManager pm = mBaseContext.getPackageManager();
		try {
			// 获取包信息
			PackageInfo pi = pm.getPackageInfo(mBaseContext.getPackageName(), 0);  
			appVersion.setText("APP版本号");
			appVersion.setValue(pi.versionName);
			mMenuList.add(appVersion);
		} catch (PackageManager.NameNotFoundException e) {  
		} 
	}
	
	private void setOSVersion(){

	}
	
	/**
	 * The back button finishes the activity and plays the left-to-right exit animation.
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
				JstPdaInfoActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}

	};

}
