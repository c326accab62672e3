package com.tortarel.JustErp.lib.utils.model;

import android.bluetooth.BluetoothDevice;

/**
 * An order to the Bluetooth service, posted on EventBus: instruct 1 searches for devices,
 * 2 connects to bluetoothDevice.
 */
public class BlueToothServiceInstructModel {
    public int instruct;
    public BluetoothDevice bluetoothDevice;
}
