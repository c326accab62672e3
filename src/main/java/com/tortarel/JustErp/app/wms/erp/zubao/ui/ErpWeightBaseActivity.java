/*
 * Manages a Bluetooth serial link to a weighing scale and turns its text output into weight
 * readings for subclasses. A subclass either connects straight to a saved bonded device or runs an
 * 8-second discovery that fills two parallel lists and then calls updateDeviceList so the user can
 * pick one. connect opens an RFCOMM socket on a background thread, which polls the stream and
 * tries a chain of text formats on each chunk. Results and connection events go as messages to
 * dealHandle, which runs the abstract callbacks on the activity's thread. onDestroy closes the
 * socket and unregisters the discovery receiver.
 */
package com.tortarel.JustErp.app.wms.erp.zubao.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 称重蓝牙基类<br/>
 */
public abstract class ErpWeightBaseActivity extends ErpBaseActivity {

    /**
     * Runs from dealHandle after the "connected" toast, once the socket's connect call has
     * returned.
     */
    protected abstract void onConnectSuccess();

    protected abstract void onConnectFail();

    /**
     * Receives the weight as text, multiplied by 1000 when the configured weight unit is "g".
     */
    protected abstract void onWeightUpdated(String value);

    /**
     * Receives the String carried by a MSG_DEBUG_INFO message.
     */
    protected abstract void onWeightSourceDataUpdated(String value);

    /**
     * Replaced by autoConnectDevice, searchBluetooth and checkBlueTooth, so it holds whichever
     * adapter was fetched last.
     */
    private BluetoothAdapter mBluetoothAdapter;

    // 蓝牙
    private BluetoothSocket mBluetoothSocket;
    /**
     * Non-null means the receiver is registered; searchBluetooth registers it only while it is
     * null, and onDestroy unregisters it.
     */
    private BluetoothReceiver mBlutetoothReceiver;
    /**
     * Device objects and their "name address" labels, added in step; searchBluetooth resets both
     * lists and the receiver appends to both.
     */
    protected ArrayList<BluetoothDevice> mDeviceList;
    protected ArrayList<String> mDataList;

    /**
     * Created with the activity, so its delayed runnables run on the activity's thread; used for
     * the 8-second discovery timeout.
     */
    private Handler mHandler = new Handler();

    /**
     * Message codes that dealHandle switches on; the reader thread sends the first three.
     */
    private static final int MSG_CONNECT_SUCCESS = 1;
    private static final int MSG_CONNECT_FAIL = 2;
    private static final int MSG_UPDATE_WEIGHT = 3;
    private static final int MSG_DEBUG_INFO = 4;

    /**
     * Written by the reader thread just before each MSG_UPDATE_WEIGHT, which carries the value to
     * dealHandle.
     */
    protected float mCurrentWeight = 13;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The saved key has the form name + "-:-" + address, unlike the space-separated labels in
     * mDataList. Only bonded devices are searched, and only the first match is connected. With no
     * match, nothing happens and no callback fires.
     */
    protected void autoConnectDevice(String defaultDevice) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = null;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice _pair : pairedDevices) {
            if (defaultDevice.equals(_pair.getName() + "-:-" + _pair.getAddress())) {
                device = _pair;
                connect(device);
                break;
            }
        }
    }

    /**
     * Shows a toast now and starts searchBluetooth 2 seconds later through a new Handler, not
     * mHandler, so the delay belongs to the calling thread's looper.
     */
    protected void startScan() {
        showToastNoSound("2秒后自动查找蓝牙设备！");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchBluetooth();
            }
        }, 2000);
    }

    /**
     * Returns early with no lists created if checkBlueTooth fails. Bonded devices go into the
     * lists first, and devices found by discovery are appended by BluetoothReceiver.
     */
    protected void searchBluetooth() {
        if (!checkBlueTooth()) return;
        startLoading();
        mDeviceList = new ArrayList<>();
        mDataList = new ArrayList<>();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.startDiscovery();
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice _pairedDevice : pairedDevices) {
            mDataList.add(_pairedDevice.getName() + " " + _pairedDevice.getAddress());
            mDeviceList.add(_pairedDevice);
        }
        // A later call builds a new filter but keeps the receiver that is already registered; that
        // receiver writes into whichever lists the fields hold at that moment.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        if (mBlutetoothReceiver == null) {
            mBlutetoothReceiver = new BluetoothReceiver();
            this.registerReceiver(mBlutetoothReceiver, filter);
        }
        // After 8 seconds discovery is cancelled and updateDeviceList runs, so subclasses see
        // every device found by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.cancelDiscovery();
                initBlueToothListView();
            }
        }, 8000); // 8秒后停止查找搜索。
    }

    /**
     * Called on the activity's thread once discovery has stopped; it reads mDeviceList and
     * mDataList.
     */
    protected abstract void updateDeviceList();

    /**
     * Closes only a socket that is still connected. The reader loop then stops on its isConnected
     * check or on the IOException from read, which it does not report as a failure. A close error
     * goes to DialogJst.
     */
    protected void closeSocket() {
        try {
            if (mBluetoothSocket != null && mBluetoothSocket.isConnected()) {
                mBluetoothSocket.close();
            }
        } catch (IOException e) {
            DialogJst.showError(mBaseActivity, e, 4);
        }
    }

    /**
     * Starts a new reader thread and overwrites mBluetoothSocket, so an earlier reader can be
     * ended with closeSocket before this is called. Every outcome reaches the UI only through
     * dealHandle messages.
     */
    protected void connect(final BluetoothDevice device) {
        startLoading();

        new Thread(new Runnable() {
            public void run() {
                try {
                    //蓝牙连接
                    String deviceName = "";
                    if (!StringUtil.isEmpty(device.getName())) {
                        deviceName = device.getName();
                    }
                    // This label is used later in the loop to pick the prefix-specific parsing.
                    final String bName = deviceName + " " + device.getAddress();
                    DebugLog.e(bName + "  即将通讯连接！");
                    // Connects to a fixed service UUID through the insecure-free record lookup;
                    // connect() blocks, which is why this runs off the UI thread.
                    mBluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    try {
                        mBluetoothSocket.connect();
                        dealHandle.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                        DebugLog.d("kent", "Connected!");
                    } catch (IOException connectException) {
                        connectException.printStackTrace();
                        // A failed connect sends MSG_CONNECT_FAIL and closes the socket; if
                        // closing also throws, a second fail message is sent.
                        try {
                            dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                            DebugLog.d("kent", "failed to connect");
                            mBluetoothSocket.close();
                        } catch (IOException closeException) {
                            dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                        }
                        return;
                    }
                    if (mBluetoothSocket.isConnected()) {
                        DebugLog.e("已连接");
                        // Polls for as long as the socket field is non-null and connected;
                        // onDestroy nulls it to end the loop.
                        while ((mBluetoothSocket != null) && mBluetoothSocket.isConnected()) {
                            try {
                                InputStream mmInStream = mBluetoothSocket.getInputStream();
                                // Reads only the bytes already buffered, so one chunk may hold
                                // part of a frame or several frames. It is decoded with the
                                // platform's default charset.
                                int count = mmInStream.available();
                                byte[] data = new byte[count];
                                mmInStream.read(data, 0, count);
                                String value = new String(data);
                                // Devices whose label starts with the fixed prefix try two formats
                                // of their own first and fall through to the generic chain if
                                // neither matches.
                                boolean yaoHua = !StringUtil.isEmpty(bName) && bName.startsWith("YaoHua");
                                if (yaoHua && !StringUtil.isEmpty(value)) {
                                    DebugLog.e("value:+", value);
                                    // Takes the text between the first two "=" signs and strips
                                    // leading zeros: "=0012.5=" gives "12.5".
                                    if (value.contains("=")) {
                                        value = value.substring(value.indexOf("=") + 1, value.length());
                                        if (value.contains("=")) {
                                            value = value.substring(0, value.indexOf("="));
                                        }
                                        mCurrentWeight = StringUtil.toFloat(value.replaceFirst("^0*", ""));
                                        dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                        continue;
                                    } else if (value.contains("+") && value.toLowerCase().indexOf("kg") > 0) {
                                        String[] _sp = Tools.filterUnNumber(value.toLowerCase()).split(" ");
                                        if (_sp.length > 1) {
                                            String _w = _sp[1];
                                            mCurrentWeight = StringUtil.toFloat(_w);
                                            dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                            continue;
                                        }
                                    }
                                }

                                //电子称数据 wn144.823kg:: ;
                                int wnCnt = value.indexOf("wn");
                                int kgCnt = value.indexOf("kg");
                                // Needs "wn" before a "kg" at index 4 or later: "wn144.823kg" has
                                // kg at 9, so substring(2, 9) gives "144.823".
                                if (wnCnt >= 0 && kgCnt >= 4 && kgCnt < (value.length() - 1) && wnCnt < kgCnt) {
                                    String _w = value.substring(wnCnt + 2, kgCnt);
                                    mCurrentWeight = StringUtil.toFloat(_w);
                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                    continue;
                                }

                                //秤数据 03693+      kg;
                                String value2 = value.replaceAll("\\+", "xp");
                                boolean xpCnt = value2.contains("xp");
                                int xp2Cnt = value2.indexOf("xp");
                                int kg2Cnt = value2.indexOf("kg");
                                if (xpCnt & xp2Cnt >= 0 && kg2Cnt >= 4 && kg2Cnt < (value.length() - 1) && xp2Cnt < kg2Cnt) {
                                    String _w = value2.substring(xp2Cnt + 2, kg2Cnt).trim();
                                    mCurrentWeight = StringUtil.toFloat(_w);
                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                } else if (value.matches("\r\n.*kg\r\n")) {
                                    Pattern pt = Pattern.compile("\r\n(.*)kg\r\n");
                                    Matcher mc = pt.matcher(value);
                                    String _w = mc.matches() ? mc.group(1) : "";
                                    mCurrentWeight = StringUtil.toFloat(_w);
                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                } else {
                                    //电子称数据 ST,NT,+000.1000kg;
                                    String value4 = value.replaceAll("\\s+", "");
                                    boolean l = value4.contains("ST,NT") || value4.contains("US,NT");
                                    // ss is the prefix length to skip. "US,NT," sets it to 6, so
                                    // the sign stays in the text: "US,NT,+000.1000kg" yields
                                    // "+000.1000".
                                    int ss = 7;
                                    int oo = value4.indexOf("ST,NT,+");
                                    if (oo < 1) {
                                        oo = value4.indexOf("ST,NT,");
                                        if (value4.contains("US,NT,")) {
                                            oo = value4.indexOf("US,NT,");
                                            ss = 6;
                                        }
                                    }
                                    int ll = value4.indexOf("kg");
                                    if (l & oo >= 0 && ll >= 4 && ll < (value4.length() - 1) && oo < ll) {
                                        String _w = value4.substring(oo + ss, ll).trim();
                                        mCurrentWeight = StringUtil.toFloat(_w);
                                        dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                    } else if (!yaoHua && !StringUtil.isEmpty(value) && value.contains("=")) {
                                        DebugLog.e("value:+", value);
                                        value = value.substring(value.indexOf("=") + 1);
                                        if (value.contains("=")) {
                                            value = value.substring(0, value.indexOf("="));
                                        }
                                        StringBuffer sb = new StringBuffer(value);
                                        String newSB = sb.reverse().toString();

                                        mCurrentWeight = StringUtil.toFloat(newSB);
                                        dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                    } else {
                                        //电子称数据 NT000.1000kg;
                                        int commonIndex = value.indexOf("+");
                                        if (commonIndex > 0 && (commonIndex + 7 <= value.length())) {
                                            if (value.contains("+") && value.toLowerCase().indexOf("kg") > 0) {
                                                String[] _sp = Tools.filterUnNumber(value.toLowerCase()).split(" ");
                                                if (_sp.length > 1) {
                                                    String _w = _sp[1];
                                                    mCurrentWeight = StringUtil.toFloat(_w);
                                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                                    continue;
                                                }
                                            } else {
                                                // With no "kg", six characters after the "+" are
                                                // read and divided by 100: "A+012345" gives
                                                // "012345", so 12345 / 100 = 123.45.
                                                String _w = value.substring(commonIndex + 1, commonIndex + 7);
                                                mCurrentWeight = StringUtil.toFloat(_w);
                                                mCurrentWeight = mCurrentWeight / 100;
                                                dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                                continue;
                                            }
                                        } else {
                                            // Reads the second space-separated token of the
                                            // filtered text, and divides it by 1000 when the chunk
                                            // has no "kg" after index 0: a token of "1500" becomes
                                            // 1.5. Any exception here is printed and the loop
                                            // continues.
                                            try {
                                                boolean isG = value.toLowerCase().indexOf("kg") > 0;
                                                String[] _sp = Tools.filterUnNumber(value.toLowerCase()).split(" ");
                                                if (_sp.length > 1) {
                                                    String _w = _sp[1];
                                                    mCurrentWeight = StringUtil.toFloat(_w);
                                                    if (!isG) {
                                                        mCurrentWeight = mCurrentWeight / 1000;
                                                    }
                                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                                    continue;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Reached only when this last branch produced no weight;
                                        // the other branches loop again without pausing.
                                        Thread.sleep(100);
                                    }
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                // A socket closed on purpose (reselect, leaving the screen) is
                                // no longer connected and is not reported as a failure.
                                if (mBluetoothSocket != null && mBluetoothSocket.isConnected()) {
                                    dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                                }
                                return;
                            }
                        }
                    } else {
                        DebugLog.e("连接失败");
                        dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.e("连接失败");
                    dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                }
            }
        }).start();

    }

    /**
     * Built with the activity, so its callback runs on the activity's thread and may touch views
     * and call the abstract hooks.
     */
    Handler dealHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message, weight updates included, clears the loading indicator.
            stopLoading();
            switch (msg.what) {
                case MSG_CONNECT_SUCCESS:
                    stopLoading();
                    showToast("连接成功");
                    onConnectSuccess();
                    break;
                case MSG_CONNECT_FAIL:
                    stopLoading();
                    showToast("蓝牙因信号问题连接失败，请多尝试几次连接！");
                    onConnectFail();
                    break;
                case MSG_UPDATE_WEIGHT:
                    // obtainMessage boxed the float, so the cast to Float gets back the value
                    // parsed at send time, not the current field.
                    float weight = (Float) msg.obj;
                    switch (WmsConfig.getInstance().getConfig().getWeightName()) {
                        // For example 1.25 becomes 1250.0 before it is turned into text.
                        case "g":
                            // Scales the value carried by this message into the configured unit,
                            // leaving mCurrentWeight as parsed.
                            weight = weight * 1000;
                            break;
                    }
                    onWeightUpdated(String.valueOf(weight));
                    break;
                case MSG_DEBUG_INFO:
                    String log = (String) msg.obj;
                    onWeightSourceDataUpdated(log);
                    break;
            }
            return true;
        }
    });

    /**
     * For each found device, the device is added unless the list already holds it, and then every
     * label is rebuilt from mDeviceList.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice _new = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // mDeviceList skips a device it already holds, and mDataList keeps each
                // label once.
                if (!mDeviceList.contains(_new)) {
                    mDeviceList.add(_new);
                }
                for (BluetoothDevice _pairedDevice : mDeviceList) {
                    // A missing name yields a label beginning with a space, matching the label
                    // format connect logs.
                    String deviceName = "";
                    if (!StringUtil.isEmpty(_pairedDevice.getName())) {
                        deviceName = _pairedDevice.getName();
                    }
                    deviceName += " " + _pairedDevice.getAddress();
                    if (!mDataList.contains(deviceName)) {
                        mDataList.add(deviceName);
                    }
                }
            }
        }
    }

    /**
     * Requires the Bluetooth system feature; each failure shows a toast, triggers backBtn and returns
     * false before any scan starts.
     */
    protected boolean checkBlueTooth() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            showToast("当前设备不支持蓝牙");
            if (backBtn != null) backBtn.callOnClick();
            return false;
        }

        // Each check fetches fresh, and a non-null adapter is stored in the field for the search
        // that follows.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            showToast("蓝牙服务无法开启！");
            backBtn.callOnClick();
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {// 蓝牙是否可用，手机不一定有蓝牙功能
            showToast("手机不支持蓝牙！");
            backBtn.callOnClick();
            return false;
        }
        return true;
    }

    /**
     * Cancels discovery again even though the timeout runnable has just done so, then hands the
     * lists to the subclass.
     */
    private void initBlueToothListView() {
        stopLoading();
        mBluetoothAdapter.cancelDiscovery();
        updateDeviceList();
        stopLoading();
    }

    /**
     * Runs after the superclass teardown. The socket is closed whether connected or not and then
     * nulled, which ends the reader loop's null check. The receiver is unregistered only if a
     * search registered it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //断开蓝牙
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mBluetoothSocket = null;
        }
        if (mBlutetoothReceiver != null) {
            this.unregisterReceiver(mBlutetoothReceiver);
        }

    }
}
