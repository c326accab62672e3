/*
 * Runs Bluetooth discovery and RFCOMM client connections as a started Android service that is
 * driven entirely through EventBus. Instruction events arriving on the main thread trigger either
 * a ten-second discovery or a connection attempt on a fresh background thread. Discovery collects
 * distinct devices through a broadcast receiver. Progress is reported by changing one shared
 * BlueToothCallBackModel and posting it again; its state reads 1 for discovery started, 2 for
 * discovery finished with the device list, 3 for connecting, 4 for connected with the socket and 6
 * for a failed connection. The service must be created, which registers it with EventBus, before
 * any instruction can reach it.
 */
package com.tortarel.JustErp.lib.logic.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import com.tortarel.JustErp.common.util.ToastUtil;
import com.tortarel.JustErp.lib.utils.model.BlueToothCallBackModel;
import com.tortarel.JustErp.lib.utils.model.BlueToothServiceInstructModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlueToothService3_0 extends Service{

    /**
     * One instance is reused and reposted for every state change, so subscribers see the same
     * object with its fields overwritten.
     */
    private BlueToothCallBackModel blueToothCallBackModel;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Accumulates devices found by discovery, one entry per hardware address; it is handed out as
     * the model's device list when discovery ends.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    private BluetoothDevice mDevice;
    private BluetoothSocket socket = null;
    private ClientThread clientThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed; no intent extras are read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(blueToothCallBackModel==null){
            blueToothCallBackModel = new BlueToothCallBackModel();
        }
        // Thread.start may run only once, so connectDevice starts a new ClientThread for each
        // connect.
        if(clientThread==null){
            clientThread = new ClientThread();
        }
        EventBus.getDefault().register(this);
    }

    private void initBluetoothAdapter() {
        bluetoothAdapter = getBluetoothAdapter();
    }

    /**
     * 获取BluetoothAdapter适配器
     */
    private BluetoothAdapter getBluetoothAdapter() {
        // Returns null and shows a toast at the first failing check: no BLE feature, no Bluetooth
        // system service, or no adapter.
        BluetoothAdapter adapter = null;
        //判断当前设备是否支持BLE蓝牙通信
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            ToastUtil.getInstance().showToast("当前设备不支持BLE协议");
            return null;
        }
        //检查设备蓝牙是否可用
		BluetoothManager manager =
				(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null){
            ToastUtil.getInstance().showToast("蓝牙服务无法开启！");
            return null;
        }

        adapter = manager.getAdapter();
        if(adapter == null){
            ToastUtil.getInstance().showToast("手机不支持蓝牙！");
            return  null;
        }

        return adapter;
    }

    /**
     * 开始搜索蓝牙设备信息
     */
    public void startDiscover(){
        initBluetoothAdapter();
        if(bluetoothAdapter==null){
            return;
        }
        //启动搜索
        bluetoothAdapter.startDiscovery();
        //注册广播接收者，获取扫描到的BluetoothDevice
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(new BluetoothReceiver(), filter);

        // State 1 is posted right after discovery is requested, before any device has been found.
        blueToothCallBackModel.state = 1;
        postBlueToothCallBackModel();

        //开始搜索10秒钟后自动关闭搜索
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ten seconds after the request, discovery is cancelled and the whole accumulated
                // list is posted with state 2.
                bluetoothAdapter.cancelDiscovery();
                blueToothCallBackModel.state = 2;
                blueToothCallBackModel.deviceList = deviceList;
                postBlueToothCallBackModel();
            }
        },10*1000);
    }

    /**
     * 蓝牙广播接收类
     */
    private class BluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Linear scan by address: a device already listed is dropped, so finding A, B and
                // A again yields [A, B].
                for(int i=0;i<deviceList.size();i++){
                    BluetoothDevice d = deviceList.get(i);
                    if(d.getAddress().equals(device.getAddress())){
                        return;
                    }
                }
                deviceList.add(device);
            }
        }

    }

    /**
     * 根据设备信息连接
     */
    public void connectDevice(BluetoothDevice device){
        mDevice = device;
        // State 3 is posted here on the main thread and once more by ClientThread after the socket
        // is created.
        blueToothCallBackModel.state = 3;
        postBlueToothCallBackModel();
        clientThread = new ClientThread();
        clientThread.setDevice(mDevice);
        clientThread.start();
    }

    class ClientThread extends Thread{

        BluetoothDevice device;

        public void setDevice(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Builds an RFCOMM client socket for the fixed service UUID; connect() below
                // blocks this background thread until the link is made or an IOException is
                // thrown.
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                blueToothCallBackModel.state = 3;
                postBlueToothCallBackModel();

                socket.connect();

                // On success the open socket travels to subscribers inside the model with state 4.
                if (socket.isConnected()) {
                    //连接成功
                    blueToothCallBackModel.state = 4;
                    blueToothCallBackModel.socket = socket;
                    postBlueToothCallBackModel();
                }

            } catch(IOException e) {
                // Any IOException from creating or connecting the socket reports state 6, then the
                // socket is closed and cleared.
                e.printStackTrace();
                //连接失败
                blueToothCallBackModel.state = 6;
                postBlueToothCallBackModel();
                try {
                    if (socket != null) {
                        socket.close();
                    }
                    socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BlueToothServiceInstructModel instructModel){
        // Instruction 1 starts discovery and 2 connects to the device carried in the event; other
        // values are ignored.
        switch (instructModel.instruct){
            case 2:
                connectDevice(instructModel.bluetoothDevice);
                break;
            case 1:
                startDiscover();
                break;
        }
    }

    public void postBlueToothCallBackModel(){
        // Posted from whichever thread calls it, including ClientThread; each subscriber chooses
        // its own delivery thread.
        EventBus.getDefault().post(blueToothCallBackModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
