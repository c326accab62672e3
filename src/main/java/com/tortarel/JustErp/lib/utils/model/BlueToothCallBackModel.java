package com.tortarel.JustErp.lib.utils.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.List;

/**
 * Progress of the Bluetooth service, posted on EventBus. state: 1 searching, 2 search finished
 * (deviceList holds the devices found), 3 connecting, 4 connected (socket is the connection),
 * 6 connection failed.
 */
public class BlueToothCallBackModel {
    public int state;
    public List<BluetoothDevice> deviceList;
    public BluetoothSocket socket;
}
