/*
 * A full-screen dialog finds Bluetooth devices, lets the user pick one, connects over RFCOMM and
 * streams weight readings to an OnWeightChangedListener. onCreate and the first show() schedule a
 * search 2 s later. A search lists bonded devices at once, lets BluetoothReceiver add discovered
 * ones, and fills the spinner after 8 s. The connect button starts a reader thread that polls the
 * socket and runs each chunk of text through a chain of format parsers, the first match sending a
 * weight to dealHandle. dealHandle applies the unit setting and calls the listener on its own
 * thread.
 */
package com.tortarel.JustErp.app.wms.erp.zubao.ui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.common.util.ToastUtil;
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
 * Receiver registration, the loading indicator and error messages all go through the Activity kept
 * in mContext, not the dialog's own context.
 */
public class BluetoothWeightConnDialog extends Dialog implements
        View.OnClickListener {
    private View mBackBtn;
    private Spinner mDeviceSpinner;
    private View mSearchBtn;
    private View mConnectBtn;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Spinner labels built by each search. It is null until the first search runs, and onClick
     * checks that before connecting.
     */
    private ArrayList<String> mDataList;
    /**
     * Devices the connect button picks from by spinner position. Each search replaces this list
     * with a new one instead of clearing it.
     */
    private ArrayList<BluetoothDevice> mDeviceList;
    private ArrayAdapter<String> mDeviceAdapter;
    /**
     * Socket of the latest connect attempt. The reader thread writes it, and the next connect
     * closes it so the previous reader's loop ends.
     */
    private BluetoothSocket mBluetoothSocket;
    private BluetoothReceiver mBlutetoothReceiver;
    /**
     * Bound to the looper of the thread that builds the dialog, where the delayed scan and the 8 s
     * discovery timeout run.
     */
    private Handler mHandler = new Handler();

    private Activity mContext;
    /**
     * Last parsed weight, written only by the reader thread before each MSG_UPDATE_WEIGHT. The
     * message carries a boxed copy, so the handler never reads this field.
     */
    private float mCurrentWeight;

    private OnWeightChangedListener onWeightChangedListener;

    /**
     * Every callback is made from dealHandle, so it runs on that handler's looper thread and never
     * on the reader thread.
     */
    public interface OnWeightChangedListener {
        /**
         * Receives the weight as text, already scaled for the configured unit, e.g. "12.5".
         */
        public void onWeightUpdated(String weightDesc);

        public void onConnectSuccess();

        public void onConnectFail();

        /**
         * Receives the String carried by an MSG_DEBUG_INFO message.
         */
        public void onWeightSourceDataUpdated(String data);
    }

    public BluetoothWeightConnDialog(Activity context) {
        super(context);
        this.mContext = context;
    }

    public void setOnWeightChangedListener(
            OnWeightChangedListener onWeightChangedListener) {
        this.onWeightChangedListener = onWeightChangedListener;
    }

    /**
     * Becomes true once searchBluetooth passes its checks. From then on, show() no longer
     * schedules a scan and dismiss() no longer cancels one.
     */
    private boolean hasInited = false;

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first show, so the startScan below replaces the task
        // onCreate just posted. Later shows after a search keep the current device list.
        super.show();
        if (!hasInited) {
            startScan();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only a scan still waiting out its 2 s delay is cancelled here.
        if (!hasInited) {
            mHandler.removeCallbacks(mScanTask);
        }
        // The null check and reset keep a second dismiss from unregistering the same receiver
        // again, which Context.unregisterReceiver rejects with an exception.
        if (mBlutetoothReceiver != null) {
            mContext.unregisterReceiver(mBlutetoothReceiver);
            mBlutetoothReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_weight_setting_layout);
        mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mDeviceSpinner = (Spinner) findViewById(R.id.bth_weight_list_spinner);
        mSearchBtn = findViewById(R.id.bth_weight_search_btn);
        mConnectBtn = findViewById(R.id.bth_weight_connect_btn);

        mSearchBtn.setOnClickListener(this);
        mConnectBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        // The gray background and MATCH_PARENT layout make the dialog cover the whole screen
        // instead of wrapping its content.
        this.getWindow().setBackgroundDrawable(
                new ColorDrawable(getContext().getResources().getColor(R.color.gray)));
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // This scan and the one show() schedules right after collapse into a single pending task,
        // because startScan removes the earlier one.
        startScan();
    }

    /**
     * The search runs 2000 ms after this call, through mScanTask. Using one shared Runnable lets
     * dismiss() remove it with removeCallbacks, and lets a second call (onCreate, then show() on
     * the first show) replace the pending scan instead of adding another.
     */
    private void startScan() {
        ToastUtil.getInstance().showToast( "2秒后自动查找蓝牙设备！");
        mHandler.removeCallbacks(mScanTask);
        mHandler.postDelayed(mScanTask, 2000);
    }

    private final Runnable mScanTask = new Runnable() {
        @Override
        public void run() {
            searchBluetooth();
        }
    };

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in onCreate.
        if (v == mBackBtn) {
            dismiss();
        } else if (v == mSearchBtn) {
            searchBluetooth();
        } else if (v == mConnectBtn) {
            // mDataList is null before the first search and empty when nothing was listed. In
            // either case no connect is attempted.
            if (mDataList != null && mDataList.size() >= 1) {
                // The loading started here is stopped when dealHandle handles MSG_CONNECT_SUCCESS
                // or MSG_CONNECT_FAIL from the reader thread.
                DialogJst.startLoading(mContext);
                // INVALID_POSITION (-1) maps to 0, and a position past the end maps to the last
                // device. For example, position 4 with 3 devices connects to index 2.
                int targetPos = mDeviceSpinner.getSelectedItemPosition();
                if (targetPos >= 0) {
                    if (targetPos >= mDeviceList.size()) {
                        targetPos = mDeviceList.size() - 1;
                    }
                } else {
                    targetPos = 0;
                }
                connect(mDeviceList.get(targetPos));
            } else {
                showToast("尚未搜找到蓝牙设备！");
            }
        }
    }

    /**
     * Bonded devices are listed at once. Devices found by discovery are added by
     * BluetoothReceiver. After 8 s discovery is cancelled and the spinner is rebuilt from
     * mDataList. Both lists are replaced on every search, so earlier results are dropped. The
     * receiver of an earlier search is unregistered first, and dismiss() unregisters the last one.
     */
    private void searchBluetooth() {
        if (!checkBlueTooth()) {
            return;
        }
        // Set before any device is listed, so show() stops rescheduling even when the search finds
        // nothing.
        hasInited = true;
        // Stopped by initBlueToothListView when the 8 s timer fires.
        DialogJst.startLoading(mContext);
        mDeviceList = new ArrayList<BluetoothDevice>();
        mDataList = new ArrayList<String>();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.startDiscovery();
        // Bonded devices are listed without waiting for discovery, so a paired device can be
        // picked even if discovery finds nothing.
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            // Spinner labels are "name address". BluetoothReceiver relabels every device in the
            // form "name address", with an empty name for a device that has none.
            mDataList.add(device.getName() + " " + device.getAddress());
            mDeviceList.add(device);
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        if (mBlutetoothReceiver != null) {
            mContext.unregisterReceiver(mBlutetoothReceiver);
        }
        mBlutetoothReceiver = new BluetoothReceiver();
        mContext.registerReceiver(mBlutetoothReceiver, filter);

        // Runs on mHandler's thread after 8 s. Until then the spinner keeps whatever adapter it
        // had before.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.cancelDiscovery();
                initBlueToothListView();
            }
        }, 8 * 1000);
    }

    private void initBlueToothListView() {
        DialogJst.stopLoading();
        mBluetoothAdapter.cancelDiscovery();
        // ArrayAdapter keeps the given list itself, so the spinner shows the mDataList that was
        // current when the timer fired.
        mDeviceAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, mDataList);
        mDeviceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (mDeviceSpinner != null && mDeviceAdapter != null) {
            mDeviceSpinner.setAdapter(mDeviceAdapter);
        }
        DialogJst.stopLoading();
    }

    /**
     * Returns false, after showing a message, when the device lacks the Bluetooth feature, has no
     * Bluetooth service or adapter, or any of these checks throws.
     */
    private boolean checkBlueTooth() {
        try {
            if (!getContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH)) {
                showToast("当前设备不支持蓝牙");
                callOnbackClick();
                return false;
            }
            BluetoothManager btManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (btManager == null) {
                showToast("蓝牙服务无法开启！");
                callOnbackClick();
                return false;
            } else {
                // This adapter only passes the null check. searchBluetooth then replaces it with
                // BluetoothAdapter.getDefaultAdapter().
                mBluetoothAdapter = btManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    showToast("手机不支持蓝牙！");
                    callOnbackClick();
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            showToast("蓝牙服务异常，请检查您的蓝牙设置！");
            return false;
        }
    }

    /**
     * Its body is empty, so the failure branches of checkBlueTooth only show their message and
     * return false.
     */
    private void callOnbackClick() {
    }

    /**
     * Built without an explicit Looper, so messages sent by the reader thread are handled on the
     * looper of the thread that created the dialog. Loading, messages and listener calls all
     * happen there.
     */
    Handler dealHandle = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returns true for every what value, so each message counts as handled.
            switch (msg.what) {
                case MSG_CONNECT_SUCCESS:
                    DialogJst.stopLoading();
                    showToast("连接成功");
                    onConnectSuccess();
                    break;
                case MSG_CONNECT_FAIL:
                    DialogJst.stopLoading();
                    showToast("蓝牙因信号问题连接失败，请多尝试几次连接！");
                    onConnectFail();
                    break;
                case MSG_UPDATE_WEIGHT:
                    // The unit is read from WmsConfig for every reading, so a changed setting
                    // applies to the next message. Any unit other than "g" leaves the kilogram
                    // value unchanged.
                    String unit = WmsConfig.getInstance()
                            .getConfig().getWeightName();
                    // Parsers store kilograms and each message carries its own value. For the "g"
                    // unit that value is scaled here, e.g. 1.25 becomes 1250.0.
                    float weight = (Float) msg.obj;
                    switch (unit) {
                        case "g":
                            weight *= 1000;
                            break;
                    }
                    // String.valueOf gives Java float text, e.g. 12.5f becomes "12.5".
                    String desc = String.valueOf(weight);
                    onWeightUpdated(desc);
                    break;
                case MSG_DEBUG_INFO:
                    // The cast requires the sender to put a String in obj.
                    String info = (String) msg.obj;
                    onWeightSourceDataUpdated(info);
                    break;
            }
            return true;
        }
    });

    /**
     * These four protected hooks forward to the listener only when one is set, and drop the event
     * otherwise. A subclass can override them.
     */
    protected void onConnectSuccess() {
        if (onWeightChangedListener != null) {
            onWeightChangedListener.onConnectSuccess();
        }
    }

    protected void onConnectFail() {
        if (onWeightChangedListener != null) {
            onWeightChangedListener.onConnectFail();
        }
    }

    protected void onWeightUpdated(String desc) {
        if (onWeightChangedListener != null) {
            onWeightChangedListener.onWeightUpdated(desc);
        }
    }

    protected void onWeightSourceDataUpdated(String data) {
        if (onWeightChangedListener != null) {
            onWeightChangedListener.onWeightSourceDataUpdated(data);
        }
    }

    /**
     * Connects on a new thread and then polls the socket until it disconnects or a read throws.
     * Each parsed frame sets mCurrentWeight and sends it with MSG_UPDATE_WEIGHT. A failed connect,
     * or an IOException while reading from a still connected socket, sends MSG_CONNECT_FAIL.
     */
    private void connect(final BluetoothDevice device1) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The label is rebuilt with an empty name for unnamed devices. Its start later
                    // decides whether the YaoHua branches apply.
                    String devName = device1.getName();
                    if (StringUtil.isEmpty(devName)) {
                        devName = "";
                    }
                    String cueStr = devName + " " + device1.getAddress();
                    DebugLog.e(cueStr + "  即将通讯连接！");
                    // Fixed service UUID passed to createRfcommSocketToServiceRecord.
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    // An open connection is closed first, so that its reader thread ends.
                    if (mBluetoothSocket != null) {
                        mBluetoothSocket.close();
                    }
                    BluetoothSocket socket = device1.createRfcommSocketToServiceRecord(
                            uuid);
                    // Stored before connect() so that a following connect call can close this
                    // socket even while it is still connecting.
                    mBluetoothSocket = socket;
                    try {
                        socket.connect();
                        // Success is posted before the read loop starts, so the listener learns of
                        // the connection before the first weight.
                        dealHandle.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                        DebugLog.d("owen", "Connected!");
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Failure is posted before close() and again if close() throws, so one
                        // attempt can produce two onConnectFail calls.
                        try {
                            dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                            DebugLog.d("owen", "failed to connect");
                            socket.close();
                        } catch (IOException closeException) {
                            dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                        }
                        return;
                    }
                    if (socket.isConnected()) {
                        DebugLog.e("已连接");
                    } else {
                        DebugLog.e("连接失败");
                        dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                        return;
                    }
                    // Each pass parses the bytes available at that moment as one string. The
                    // parsers below are tried in order, and the first that matches sends a weight
                    // and continues, skipping the sleep.
                    while (socket.isConnected()) {
                        try {
                            InputStream is = socket.getInputStream();
                            // available() does not block. With no data, len is 0 and value is an
                            // empty string. A frame split across two reads is parsed as two
                            // separate pieces.
                            int len = is.available();
                            byte[] re = new byte[len];
                            is.read(re, 0, len);
                            // Decoded with the platform default charset.
                            String value = new String(re);
                            boolean isYaoHua = false;
                            // Checked against the start of the device label, case sensitive.
                            if (!StringUtil.isEmpty(cueStr) && cueStr.startsWith("YaoHua")) {
                                isYaoHua = true;
                            }
                            if (isYaoHua && !StringUtil.isEmpty(value)) {
                                DebugLog.e("value:+", value);
                                // Takes the text between the first two "=" signs, or after the
                                // only one, and strips leading zeros. For example, "=012.50="
                                // gives "12.50".
                                if (value.contains("=")) {
                                    value = value.substring(value.indexOf("=") + 1,
                                            value.length());
                                    if (value.contains("=")) {
                                        value = value.substring(0, value.indexOf("="));
                                    }
                                    value = value.replaceFirst("^0*", "");
                                    mCurrentWeight = StringUtil.toFloat(value);
                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                    continue;
                                } else if (value.contains("+")
                                        && value.toLowerCase().indexOf("kg") > 0) {
                                    String tmpStr = Tools
                                            .filterUnNumber(value.toLowerCase());
                                    String[] weights = tmpStr.split(" ");
                                    if (weights.length > 1) {
                                        mCurrentWeight = StringUtil.toFloat(weights[1]);
                                        dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                        continue;
                                    }
                                }
                            }

                            /****** "wn...kg" 格式解析 ******/
                            int wnPos = value.indexOf("wn");
                            int kgPos = value.indexOf("kg");
                            // Needs "wn" before the first lowercase "kg", and that "kg" must start
                            // at index 4 or later. For example, "wn0012.34kg\r\n" has kgPos 9, and
                            // substring(2, 9) gives "0012.34".
                            if (wnPos >= 0 && kgPos >= 4 && kgPos < value.length() - 1) {
                                if (wnPos < kgPos) {
                                    value = value.substring(wnPos + 2, kgPos);
                                    mCurrentWeight = StringUtil.toFloat(value);
                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                    continue;
                                }
                            }

                            /****** "+...kg" 格式解析 ******/
                            String xpValue = value.replaceAll("\\+", "xp");
                            boolean isYuYing = xpValue.contains("xp");
                            int xpPos = xpValue.indexOf("xp");
                            int xpKgPos = xpValue.indexOf("kg");
                            if (isYuYing & xpPos >= 0 && xpKgPos >= 4 && xpKgPos < value.length() - 1) {
                                if (xpPos < xpKgPos) {
                                    value = xpValue.substring(xpPos + 2, xpKgPos).trim();
                                    mCurrentWeight = StringUtil.toFloat(value);
                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                    continue;
                                }
                            }

                            /****** [0.65kg] 解析 ******/
                            String patternStr = "\r\n(.*)kg\r\n";
                            if (value.matches(patternStr)) {
                                Pattern p = Pattern.compile(patternStr);
                                Matcher m = p.matcher(value);
                                m.matches();
                                value = m.group(1);
                                mCurrentWeight = StringUtil.toFloat(value);
                                dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                continue;
                             }

                            /****** "ST,NT" / "US,NT" 格式解析 ******/
                            String valueWithoutSpace = value.replaceAll("\\s+", "");
                            boolean verify = valueWithoutSpace.contains("ST,NT") || valueWithoutSpace.contains("US,NT");
                            int size = 7;
                            int first = valueWithoutSpace.indexOf("ST,NT,+");
                            if (first < 1) {
                                first = valueWithoutSpace.indexOf("ST,NT,");
                                if (valueWithoutSpace.contains("US,NT,")) {
                                    size = 6;
                                    first = valueWithoutSpace.indexOf("US,NT,");
                                }
                            }
                            int last = valueWithoutSpace.indexOf("kg");
                            if (verify & first >= 0 && last >= 4
                                    && last < valueWithoutSpace.length() - 1) {
                                if (first < last) {
                                    value = valueWithoutSpace.substring(first + size, last).trim();
                                    mCurrentWeight = StringUtil.toFloat(value);
                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                    continue;
                                }
                            }

                            /****** 反序 "=" 格式解析 *****/
                            if (!isYaoHua && !StringUtil.isEmpty(value) && value.contains("=")) {
                                DebugLog.e("value:+", value);
                                value = value.substring(value.indexOf("=") + 1);
                                if (value.contains("=")) {
                                    value = value.substring(0, value.indexOf("="));
                                }
                                value = new StringBuffer(value).reverse().toString();
                                mCurrentWeight = StringUtil.toFloat(value);
                                dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                continue;
                            }

                            /****** "+" 后定长数值解析 ******/
                            int firstFlag = value.indexOf("+");
                            int lastFlag = firstFlag + 7;
                            if (firstFlag > 0 && lastFlag <= value.length()) {
                                if (value.contains("+")
                                        && value.toLowerCase().indexOf("kg") > 0) {
                                    String tmpStr = Tools
                                            .filterUnNumber(value.toLowerCase());
                                    String[] weights = tmpStr.split(" ");
                                    if (weights.length > 1) {
                                        mCurrentWeight = StringUtil.toFloat(weights[1]);
                                        dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                        continue;
                                    }
                                } else {
                                    value = value.substring(firstFlag + 1, lastFlag);
                                    mCurrentWeight = StringUtil.toFloat(value);
                                    mCurrentWeight = mCurrentWeight / 100;
                                    dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                    continue;
                                }
                            } else {
                                // Used when there is no "+" after index 0 or fewer than six
                                // characters follow it. The second filterUnNumber token counts as
                                // kilograms if "kg" appears after index 0, and is otherwise
                                // divided by 1000, e.g. 1250 becomes 1.25. Exceptions here are
                                // printed and the loop moves on to the sleep.
                                try {
                                    String tmpStr = value.toLowerCase();
                                    boolean isKg = tmpStr.indexOf("kg") > 0;
                                    tmpStr = Tools.filterUnNumber(tmpStr);
                                    String[] weights = tmpStr.split(" ");
                                    if (weights.length > 1) {
                                        mCurrentWeight = StringUtil.toFloat(weights[1]);
                                        if (!isKg) {
                                            mCurrentWeight = mCurrentWeight / 1000;
                                        }
                                        dealHandle.obtainMessage(MSG_UPDATE_WEIGHT, mCurrentWeight).sendToTarget();
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Reached only when no parser sent a weight. An InterruptedException
                            // from this sleep goes to the outer catch and is reported as a
                            // failure.
                            Thread.sleep(100);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A socket closed on purpose is no longer connected and is not
                            // reported as a failure.
                            if (socket.isConnected()) {
                                dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                            }
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DebugLog.e("连接失败");
                    dealHandle.sendEmptyMessage(MSG_CONNECT_FAIL);
                }
            }
        }).start();
    }

    /**
     * Shows the text through DialogJst.showError on mContext. It is called only from UI-thread
     * paths and dealHandle, never from the reader thread.
     */
    public void showToast(String str) {
        DialogJst.showError(mContext, str, 1);
    }

    /**
     * what codes shared by the reader thread and dealHandle. MSG_UPDATE_WEIGHT carries a Float in
     * obj, and MSG_DEBUG_INFO carries a String.
     */
    private static final int MSG_CONNECT_SUCCESS = 1;
    private static final int MSG_CONNECT_FAIL = 2;
    private static final int MSG_UPDATE_WEIGHT = 3;
    private static final int MSG_DEBUG_INFO = 4;

    /**
     * Adds each discovered device not yet listed to mDeviceList. It then relabels the whole list, so
     * mDataList holds one label per device in the same order and a spinner position names its device.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // BluetoothDevice.equals compares addresses, so a device already listed, whether
                // bonded or found earlier, is not added twice.
                if (!mDeviceList.contains(device)) {
                    mDeviceList.add(device);
                }
                // Cleared and rebuilt instead of appended to, so bonded entries get the receiver's
                // label form too. A label equal to one already present is added only once.
                mDataList.clear();
                for (BluetoothDevice dev : mDeviceList) {
                    String cueStr = dev.getName();
                    if (StringUtil.isEmpty(cueStr)) {
                        cueStr = "";
                    }
                    cueStr += " " + dev.getAddress();
                    if (!mDataList.contains(cueStr)) {
                        mDataList.add(cueStr);
                    }
                }
            }
        }
    }
}
