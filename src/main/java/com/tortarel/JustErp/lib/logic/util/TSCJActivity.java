package com.tortarel.JustErp.lib.logic.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The port to a Bluetooth label printer (TSC command set) over the serial port profile: open it by
 * MAC address, send commands, close it. Only one printer is connected at a time.
 */
public class TSCJActivity {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket mSocket;
    private OutputStream mOutput;
    private String mDeviceAddress = "";

    public interface OnConnectedListener {
        void onConnect();

        void connectFail();
    }

    /**
     * Connects on a new thread (connecting blocks) and then calls the listener on that thread.
     */
    public void openport(final String macAddress, final OnConnectedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connect(macAddress)) {
                    if (listener != null) listener.onConnect();
                } else {
                    if (listener != null) listener.connectFail();
                }
            }
        }).start();
    }

    private synchronized boolean connect(String macAddress) {
        closeport();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return false;
        }
        try {
            adapter.cancelDiscovery();
            BluetoothDevice device = adapter.getRemoteDevice(macAddress);
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket = socket;
            socket.connect();
            mOutput = socket.getOutputStream();
            mDeviceAddress = macAddress;
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            closeport();
            return false;
        }
    }

    public synchronized boolean isConnected() {
        return mSocket != null && mSocket.isConnected() && mOutput != null;
    }

    /** MAC address of the connected printer, "" when none. */
    public synchronized String getDeviceAddress() {
        return mDeviceAddress;
    }

    /** Sends raw command bytes; false when not connected or the write fails. */
    public synchronized boolean sendcommand(byte[] command) {
        if (!isConnected()) return false;
        try {
            mOutput.write(command);
            mOutput.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Clears the printer's image buffer (TSC "CLS"). */
    public boolean clearbuffer() {
        return sendcommand("CLS\r\n".getBytes());
    }

    public synchronized void closeport() {
        try {
            if (mOutput != null) mOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (mSocket != null) mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOutput = null;
        mSocket = null;
        mDeviceAddress = "";
    }
}
