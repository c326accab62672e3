/*
 * Shows the name and address handed over by the device list, starts and binds BluetoothService,
 * and once bound asks it to connect to that address. The service reports progress as broadcasts
 * with four action strings. mGattUpdateReceiver turns them into the status text, into enabling
 * notifications on one fixed characteristic after service discovery, and into showing received
 * data in the scan text. onCreate starts the bind before it registers the receiver, and onDestroy
 * releases both. Broadcasts are therefore handled only while the activity is alive.
 */
package com.tortarel.JustErp.app.about;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.about.service.BluetoothService;
import com.tortarel.JustErp.common.util.DebugLog;

import java.util.List;

public class JstBlueToothConnectActivity extends AboutBaseActivity {



 	private View backBtn;
 	private TextView titleTxt;
 	private TextView nameText;
 	private TextView addressText;
 	private TextView statusText;
 	private TextView scanText;
 	
 	/**
 	 * Read from the "bAddress" extra; onServiceConnected passes it to connect once the binder
 	 * arrives.
 	 */
 	private String address;
  	/**
  	 * Set only in onServiceConnected, and the services-discovered branch of the receiver
  	 * dereferences it, so that broadcast has to arrive after binding.
  	 */
  	private BluetoothService mBluetoothLeService;
	private List<BluetoothGattService> mBluetoothgattServices ;
	/**
	 * Overwritten on each outer loop pass in the receiver, so after discovery it holds the
	 * characteristic list of the last service visited.
	 */
	private List<BluetoothGattCharacteristic> mBluetoothGattCharacteristics;
 
 	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_blueth_info);
        initComponse();
        initValue(); 
        
        // Paired with unregisterReceiver in onDestroy; registering in any other callback would
        // need a matching unregister there.
        registerReceiver(mGattUpdateReceiver, getmUpIntentFilter());
    }

    private void initComponse(){
    	 backBtn=findViewById(R.id.top_back_btn);
    	 titleTxt=(TextView)findViewById(R.id.top_title);
    	 
    	 nameText=(TextView)findViewById(R.id.blueth_name_text);
    	 addressText=(TextView)findViewById(R.id.blueth_address_text);
    	 statusText=(TextView)findViewById(R.id.blueth_status_text);
    	 scanText=(TextView)findViewById(R.id.blueth_scan_text);
    	
    	 backBtn.setOnClickListener(btnClick);
     }
    private void initValue(){
    	titleTxt.setText("蓝牙设备检测");
    	
    	// The launching intent must carry extras, because getExtras is dereferenced directly;
    	// JstBluethListActivity.gotoInfo supplies both "bName" and "bAddress".
    	Bundle bundle=getIntent().getExtras();
    	String bName=bundle.getString("bName");
    	address=bundle.getString("bAddress");
    	nameText.setText(bName);
    	addressText.setText(address);
    	
    	 // Starting the service as well as binding it keeps it running after unbindService in
    	 // onDestroy, because a started service lives until it is stopped.
    	 Intent gattServiceIntent = new Intent(JstBlueToothConnectActivity.this, BluetoothService.class);
	     startService(gattServiceIntent); // 启动服务
	     bindService(gattServiceIntent, connection,BIND_AUTO_CREATE); // 绑定服务

    }
    
    /**
     * Casts the binder to BluetoothService.Mybind to reach the service instance; if initialize
     * fails, the activity finishes.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
        	DebugLog.i("onServiceConnected", "onServiceConnected");
        	mBluetoothLeService = ((BluetoothService.Mybind) service).getBlutoothService();
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
            // 根据蓝牙地址，连接设备
            mBluetoothLeService.connect(address);

        }
        public void onServiceDisconnected(ComponentName name) {
        	
        }
        
       
        
    };
    
    /**
     * Dispatches on the action string; actions outside the four in getmUpIntentFilter never reach
     * it.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() { 
	        @Override 
	        public void onReceive(Context context, Intent intent) { 
	            final String action = intent.getAction(); 
	            if ("com.tortarel.JustErp.le.ACTION_GATT_CONNECTED".equals(action)) {
	            	
	            	statusText.setText("已连接");
		      	  
	            } else if ("com.tortarel.JustErp.le.ACTION_GATT_DISCONNECTED".equals(action)) { //蓝牙断开 
	            	statusText.setText("未连接");
	            	
	        	}else if ("com.tortarel.JustErp.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) { //收到BLE模块服务 
	        		
	        		// Walks every service and every characteristic in it, and enables notification
	        		// on each characteristic whose UUID string equals the fixed one and whose
	        		// properties have the NOTIFY bit set.
	        		mBluetoothgattServices=mBluetoothLeService.getSuppordBluetoothGattServices();
	        		for (int i = 0; i < mBluetoothgattServices.size(); i++) { 
						List<BluetoothGattCharacteristic> gattCharacteristics = mBluetoothgattServices.get(i).getCharacteristics(); 
						mBluetoothGattCharacteristics=gattCharacteristics; 
						for(int k=0;k<mBluetoothGattCharacteristics.size();k++){
				        	if("0000fff4-0000-1000-8000-00805f9b34fb".equals(mBluetoothGattCharacteristics.get(k).getUuid().toString())){ 
				        		BluetoothGattCharacteristic mBlutoothGattCharact = mBluetoothGattCharacteristics.get(k); 
				        		// For example, properties 0x12 (READ 0x02 plus NOTIFY 0x10) masked
				        		// with 0x10 gives 0x10, which is greater than 0, so notification
				        		// is enabled; properties 0x02 give 0 and the characteristic is
				        		// skipped.
				        		if( ( mBlutoothGattCharact.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0 ){
				        			mBluetoothLeService.setCharacteristicNotification(mBlutoothGattCharact, true);
				        		}
				        	} 
			        	}
					}
	        	}else if ("com.tortarel.JustErp.le.ACTION_DATA_AVAILABLE".equals(action)) { //收到数据包 
	        		// The payload text is read from the "com.tortarel.JustErp.le.EXTRA_DATA" extra
	        		// and replaces the previous scan text.
	        		String tempData = intent.getStringExtra("com.tortarel.JustErp.le.EXTRA_DATA"); 
	        		scanText.setText(tempData);
	        	}  
	        } 
	    };


    View.OnClickListener btnClick = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		if(v==backBtn){
    			finish();
    			JstBlueToothConnectActivity.this.overridePendingTransition(R.anim.anim_from_left,R.anim.anim_to_right);
    		}
    	}
    };
    
    
    /**
     * Must list the same action strings that onReceive compares against, so a new action has to be
     * added in both places.
     */
    private static IntentFilter getmUpIntentFilter() { 
        IntentFilter filter = new IntentFilter(); 
        filter.addAction("com.tortarel.JustErp.le.ACTION_GATT_CONNECTED"); 
        filter.addAction("com.tortarel.JustErp.le.ACTION_GATT_DISCONNECTED"); 
        filter.addAction("com.tortarel.JustErp.le.ACTION_GATT_SERVICES_DISCOVERED"); 
        filter.addAction("com.tortarel.JustErp.le.ACTION_DATA_AVAILABLE"); 
        return filter; 
    }  
    
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unbinding here leaves the service running, since it was also started with startService.
    	unbindService(connection);
    	unregisterReceiver(mGattUpdateReceiver);
    }
    
}
