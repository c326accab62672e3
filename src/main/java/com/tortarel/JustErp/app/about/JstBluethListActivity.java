/*
 * Lists BLE devices found by timed scans and lets the user mark one as the stored "blueth_w16"
 * device. onCreate builds the views and adapter and looks up the Bluetooth adapter. onResume and
 * the start button call scanLeDevice(true), which starts a scan after a delay and schedules
 * stopScan later. Each result goes through mLeScanCallback onto the UI thread and into MyAdapter,
 * which keeps every device only once. Checking a row's box writes its address and name into
 * AppConfig, and unchecking removes them. gotoInfo opens JstBlueToothConnectActivity for the row
 * whose position is stored in the clicked view's tag.
 */
package com.tortarel.JustErp.app.about;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import java.util.ArrayList;
import java.util.List;

public class JstBluethListActivity extends AboutBaseActivity {

    /**
	 * 蓝牙
	 */
 	private BluetoothAdapter mBluetoothAdapter;
 	private boolean mScan;
 	/**
 	 * Ensures the system enable prompt is started at most once for each instance of this activity.
 	 */
 	private boolean enablePromptShown;
 	private static final int REQUEST_ENABLE_BT = 1;//打开蓝牙请求码
    private static final long SCAN_PERIOD = 1000; //延迟1000ms后开始扫描
 	
 
	
 	private View backBtn;
 	private TextView titleTxt;
 	private View startBtn;
 	private View stopBtn;
 	private MyAdapter adapter;
	private ListView mListView;
	/**
	 * Created during construction on the main thread, so the delayed scan start and stopScan run
	 * on the UI thread; the stop button clears everything it has queued.
	 */
	private Handler mHandler = new Handler();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blueth_scan);
        initComponse();
        initValue(); 
        initBlueTooth();
    }

    private void initComponse(){
    	 backBtn=findViewById(R.id.top_back_btn);
    	 titleTxt=(TextView)findViewById(R.id.top_title);
    	 
    	 startBtn=findViewById(R.id.startsearchBuleooth);
    	 stopBtn=findViewById(R.id.stopsearchBuleooth);
    	 mListView=(ListView)findViewById(R.id.buleooth_listview);
    	 
    	 backBtn.setOnClickListener(btnClick);
    	 startBtn.setOnClickListener(btnClick);
    	 stopBtn.setOnClickListener(btnClick);
     }
    private void initValue(){
    	titleTxt.setText("获取蓝牙扫描设备");
    	adapter=new MyAdapter();
        mListView.setAdapter(adapter);
    }
    
    
    private void initBlueTooth(){
       // Without the BLE feature, or without an adapter, a toast is shown and callOnClick on the
       // back button finishes the activity.
       if( !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ){
      		  showToast("当前设备不支持BLE协议");
      		  backBtn.callOnClick();
      	}else{
      		//获取蓝牙对象
      		final BluetoothManager mBluetoothManager =
      		(BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
      		mBluetoothAdapter = mBluetoothManager.getAdapter();
      		if(mBluetoothAdapter==null){
      			showToast("手机不支持蓝牙！");
      			backBtn.callOnClick();
      		}
      	}
    	 
    }
   
    
    View.OnClickListener btnClick = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		if(v==backBtn){
    			finish();
    			JstBluethListActivity.this.overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
    		}else if(v==startBtn){
    			// Shows the loading dialog, requests a scan and dims the start button to half
    			// opacity.
    			DialogJst.startLoading(JstBluethListActivity.this);
    			scanLeDevice(true);
    			startBtn.setAlpha(0.5f);
    		}else if(v==stopBtn){
    			DialogJst.stopLoading();
    			// Dropping every queued callback cancels both a scan start that has not fired yet
    			// and the pending stopScan, so no later stop or start runs after this tap.
    			mHandler.removeCallbacksAndMessages(null);
    			scanLeDevice(false);
    			startBtn.setAlpha(1f);
    		}
    	}
    };
    
    /**
     * Runs six seconds after a scan begins; it closes the loading dialog and stops the scan
     * through the same callback instance.
     */
    Runnable stopScan=new Runnable() {
		@Override
		public void run() {
			DialogJst.stopLoading();
			scanLeDevice(false);
		}
	};
	
	//扫描回调，开始与停止扫描使用同一实例
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
    	@Override
		public void onLeScan( final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
    		runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					adapter.addDevice(bluetoothDevice);
                	adapter.notifyDataSetChanged();
				}
			});
		
		}
	};
	
	//扫描设备
    private void scanLeDevice(final boolean enable) {
        // startLeScan and stopLeScan exist from API level 18; on older systems this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= 18) {
        	if (enable) {
	            // Timing example: a request at t = 0 ms starts the scan at 1000 ms, and stopScan
	            // fires at 1000 + 6000 = 7000 ms. Every request queues its own start and stop
	            // pair.
	            mHandler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                    mBluetoothAdapter.startLeScan(mLeScanCallback);
	                	
	                	mHandler.postDelayed(stopScan, 1000*6);
	                }
	            }, SCAN_PERIOD);
	        } else {
        		mBluetoothAdapter.stopLeScan(mLeScanCallback);
        	
        }
       }
    }
    
    public void gotoInfo(View view){
    	// The tag is the Integer position set on readBtn in getView; it indexes the adapter's
    	// device list.
    	int tag=(Integer)view.getTag();
    	
    	Intent intent=new Intent(this, JstBlueToothConnectActivity.class);
		//传递参数
		intent.putExtra("bAddress", adapter.getDevice(tag).getAddress());
		intent.putExtra("bName", adapter.getDevice(tag).getName());
		startActivity(intent);
		JstBluethListActivity.this.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
		
	}
    
    /**
     * Holds the discovered devices in the order they were found and binds each one to a row with
     * name, address and a selection checkbox.
     */
    public class MyAdapter extends BaseAdapter { 
    	private LayoutInflater mInflater; 
    	private List<BluetoothDevice> mListDivice ;  
    
    	
    	public MyAdapter() { 
              mListDivice=new ArrayList<BluetoothDevice>();
              mInflater=LayoutInflater.from(JstBluethListActivity.this);
        } 
    	
    	/**
    	 * contains relies on BluetoothDevice.equals, which compares addresses, so repeated
    	 * advertisements from one device add only one row.
    	 */
    	public void addDevice(BluetoothDevice device){
    		if(!mListDivice.contains(device)){
    			String name=device.getName();
    			if(!StringUtil.isEmpty(name)){}
    			mListDivice.add(device);
    		}
    	} 
        
       
		/**
		 * position must lie between 0 and size minus 1, or List.get throws
		 * IndexOutOfBoundsException.
		 */
		public BluetoothDevice getDevice(int position){
    		return mListDivice.get(position);
    	}
        
        public void clear() {
        	mListDivice.clear();
        }
    
        
        @Override 
        public int getCount() { 
    		return mListDivice.size(); 
    	}              
		@Override 
		public Object getItem(int position) {  
			return mListDivice.get(position); 
		} 

		@Override 
		public long getItemId(int position) {  
			return position; 
		} 
		
		@Override 
		public View getView(final int position, View convertView, ViewGroup parent) { 
			Holder mHolder;  
			// Rows are recycled: a new view gets a Holder stored in its tag, and a reused view
			// gets its Holder back from that tag.
			if (convertView == null) {  
				convertView =mInflater.inflate(R.layout.layout_blueth_itme, null);   
				mHolder=new Holder(convertView);    
				convertView.setTag(mHolder);  
			} else {   
				mHolder=(Holder) convertView.getTag();
			} 

			mHolder.readBtn.setTag(position);
			
			//解析devicesdata
			final BluetoothDevice device=mListDivice.get(position);
			
			// A null or empty device name is shown as "未设置" (not set).
			String name=device.getName();
			if(StringUtil.isEmpty(name)){
				name="未设置";
			}
			if(device!=null&&name.length()>0){
				mHolder.tName.setText(name);
			}
			mHolder.tAdress.setText(device.getAddress());
			
			// The checked state depends on whether the stored w16 address belongs to this device.
			Boolean flag=device.getAddress().equals(AppConfig.map.get("blueth_w16_address"));
			// The old listener is detached before setChecked, so that refreshing a recycled row
			// does not fire the previous row's listener and rewrite or remove the stored address.
			mHolder.mCheckBox.setOnCheckedChangeListener(null);
			if(flag){
				mHolder.mCheckBox.setChecked(true);
			}else{
				mHolder.mCheckBox.setChecked(false);
			}
			
			mHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking stores this device and refreshes the list. Every other row is then
					// rebound with its listener detached and unchecked, because its address no
					// longer matches, so at most one row stays checked. Unchecking removes both
					// keys from the map directly and does not refresh.
					if(isChecked){
						AppConfig.setMapVal("blueth_w16_address",device.getAddress());
						AppConfig.setMapVal("blueth_w16_name",device.getName());
						notifyDataSetChanged();
					}else{
						AppConfig.map.remove("blueth_w16_address");
						AppConfig.map.remove("blueth_w16_name");

					}
				}
			});
			
			return convertView; 
		} 

	} 
    
	@Override
    protected void onResume() {
        super.onResume();
        // If enable() returns false, the system prompt is shown once to switch Bluetooth on. A scan
        // is requested on every resume either way.
        if(!mBluetoothAdapter.enable() && !enablePromptShown){
      	  enablePromptShown=true;
      	  Intent	enableBtIntent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      	  startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
   	    }
        // Runs on every resume, so returning from the connect screen starts a new timed scan.
        scanLeDevice(true);
	}

	/**
	 * Caches the four child views of one row; readBtn is the view whose tag gotoInfo reads.
	 */
	class Holder {
		TextView tName;
		TextView tAdress;
		View readBtn;
		CheckBox mCheckBox;
		
		public Holder(View view){
			tName=(TextView) view.findViewById(R.id.t_name);
			tAdress=(TextView)view.findViewById(R.id.t_adress);
			readBtn=view.findViewById(R.id.linearLayout1);
			mCheckBox=(CheckBox) view.findViewById(R.id.b_checkbox);
		}
		
	}
	

    
}
