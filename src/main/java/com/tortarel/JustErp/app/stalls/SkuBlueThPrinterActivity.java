/*
 * Lets the user choose the Bluetooth printer for item-code labels from the paired devices and
 * saves its address under "BLUETH_SKU_PRINTER_MAC_ADDRESS". onCreate binds the views and reads the
 * saved address. Each onResume either asks once to turn Bluetooth on or, after 500 ms, lists the
 * bonded devices, marks the saved one and starts discovery. Tapping a row stores that address
 * straight away and moves the mark. onDestroy cancels the pending listing and any running
 * discovery.
 */
package com.tortarel.JustErp.app.stalls;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.adapter.ErpSettingAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 件码蓝牙打印机选择页面
 */
public class SkuBlueThPrinterActivity extends ErpBaseActivity {

	private ListView mListView;

	private List<NavInfo> menuList = new ArrayList<NavInfo>();
	
	private ErpSettingAdapter menuAdapter;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Keyed by MAC address so repeated onResume calls do not add the same device twice.
	 */
	private Map<String,String> data = new HashMap<String,String>();
	/**
	 * Used only to pre-mark the saved printer when rows are built.
	 */
	private String printerMacAddress;
	private Handler mHandler = new Handler();
	/**
	 * Launches the enable request at most once per activity instance, so coming back with
	 * Bluetooth still off does not open it again.
	 */
	private boolean enablePromptShown;

	
	private View backBtn ;
	private TextView titleTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sku_blueth_result_list);
        
        initComponse();

        initValue();
    }



    private void initComponse(){
    	
    	mListView = (ListView) findViewById(R.id.phone_menu_list);

    	backBtn = findViewById(R.id.top_back_btn);
    	titleTxt =(TextView) findViewById(R.id.top_title);


    	backBtn.setOnClickListener(btnClick);
    	
    	mListView.setOnItemClickListener(itemClick);
    	
    }
    
    private void initValue(){
    	
    	menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
    	mListView.setAdapter(menuAdapter);
    	
    	titleTxt.setText("选择件码蓝牙打印机");

    	menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
    	mListView.setAdapter(menuAdapter);

		// Read here, before onResume's delayed initBlueTh compares device addresses against it.
		printerMacAddress = mSp.getString("BLUETH_SKU_PRINTER_MAC_ADDRESS");
    }

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			// Single selection: every mark is cleared before the tapped row is marked.
			for(NavInfo info:menuList){
				info.setSelected(false);
			}
			NavInfo info = menuList.get(position);
			// Saved on tap with no confirm step; later label prints read this key.
			mSp.putString("BLUETH_SKU_PRINTER_MAC_ADDRESS",info.getValue());
			info.setSelected(true);
			menuAdapter.changeListData(menuList);
		}
	};

	private void searchBth() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothAdapter.startDiscovery();

	}
	private void initBlueTh() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// With no bonded devices the list stays empty and discovery never starts.
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				String name = device.getAddress();
				if (!data.containsKey(name)) {
					NavInfo info = new NavInfo();
					info.setText(device.getName());
					info.setValue(name);
					if(name.equals(printerMacAddress)){
						info.setSelected(true);
					}
					data.put(name, device.getName());
					menuList.add(info);
				}
			}
			// The adapter is rebuilt so the newly added rows appear.
			menuAdapter = new ErpSettingAdapter(mBaseContext, menuList);
			mListView.setAdapter(menuAdapter);
			searchBth();
		}
	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any initBlueTh still pending so it cannot run after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);

		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			if (!enablePromptShown) {
				enablePromptShown = true;
				startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			}
		} else {

			this.showToastNoSound("蓝牙正在检测已配对的设备，请确保您的打印是否配对！");
			// Waits 500 ms after the toast before reading the bonded devices.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initBlueTh();
				}
			}, 500);
		}
	}

	// 返回按钮的点击事件
	View.OnClickListener btnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
		}
	};

}
