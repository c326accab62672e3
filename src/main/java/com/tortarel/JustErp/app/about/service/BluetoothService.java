/*
 * Bound Android service that owns one Bluetooth LE GATT connection and reports its events as
 * app-wide broadcasts. A client binds, gets the instance through Mybind, calls initialize() to
 * obtain the adapter, then connect(address). The GATT callback turns connection changes,
 * successful service discovery and characteristic notifications into intents carrying the ACTION_
 * constants. Notification data travels in EXTRA_DATA, either as a number, as raw text plus a hex
 * dump, or, for frames that pass a length and checksum test, as decoded payload text.
 * mBluetoothGatt and mBluetoothDeviceAddress are the state that connect, disconnect and the query
 * methods share.
 */
package com.tortarel.JustErp.app.about.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tortarel.JustErp.common.util.StringUtil;

import java.util.List;

public class BluetoothService extends Service {

    public final static String ACTION_GATT_CONNECTED = "com.tortarel.JustErp.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.tortarel.JustErp.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.tortarel.JustErp.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.tortarel.JustErp.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.tortarel.JustErp.le.EXTRA_DATA";
    private final static String UUID_PRIIOR = "0000fff4-0000-1000-8000-00805f9b34fb";
    private Mybind mybind;

    @Override
    public void onCreate() {
        super.onCreate();
        mybind = new Mybind();
    }

    public class Mybind extends Binder {
        /**
         * Lets a client bound in the same process call the service's public methods directly.
         */
        public BluetoothService getBlutoothService() {
            return BluetoothService.this;
        }
    }


    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    /**
     * Each callback only forwards a broadcast. The status of a connection change is not checked:
     * newState alone picks the action, and intermediate states send nothing.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        // 特征值的改变
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };


    /**
     * 获得支持的服务
     */
    public List<BluetoothGattService> getSuppordBluetoothGattServices() {
        // Null before connect has opened a GATT and again after disconnect.
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mybind;
    }

    /**
     * Must succeed before connect, which returns false while mBluetoothAdapter is null. Returns
     * false if the device has no Bluetooth manager or adapter, and repeated calls reuse the cached
     * objects.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            }
        }

        return true;
    }

    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Same address with a live GATT: reconnects on that GATT instead of opening a new one, and
        // returns connect()'s own result.
        if (mBluetoothAdapter != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // A true result only means the attempt started; the outcome arrives later as
        // ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }


    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        // Nulling the field makes the next connect open a fresh GATT, even for the same address.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }


    public void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        if (UUID_PRIIOR.equals(characteristic.getUuid())) {
            int flag = characteristic.getProperties();
            int format = -1;
            // The lowest property bit chooses a 16-bit or 8-bit unsigned read at byte offset 1.
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            final int heartRate = characteristic.getIntValue(format, 1);
            intent.putExtra(EXTRA_DATA, String.valueOf(heartRate));
        } else {
            // Writes the data as text followed by its HEX form.
            final byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                // Each byte becomes two upper-case hex digits and a space; negative bytes print
                // unsigned, so -1 gives "FF ".
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                intent.putExtra(EXTRA_DATA, new String(data) + "\n" +
                        stringBuilder.toString());
                String cc = stringBuilder.toString();
                // Frames that start with 40, end with 2A and contain 53 01 replace EXTRA_DATA with
                // the decoded payload once they pass checkCurrentNumber.
                if (cc.contains("53 01 ") && cc.startsWith("40") && cc.endsWith("2A ")) {
                    if (checkCurrentNumber(cc)) {
                        cc = getCurrentNumberString(cc);
                        intent.putExtra(EXTRA_DATA, cc);
                        stringBuilder.delete(0, stringBuilder.length());
                    }
                }
            }
        }
        sendBroadcast(intent);
    }

    public boolean checkCurrentNumber(String mm) {
        // A frame passes when its token count minus 4 equals byte 1, and the sum of bytes 1
        // through n-3, minus byte n-2, is a multiple of 16. For example, 40 04 53 01 31 32 BB 2A
        // has 8 tokens, and 8-4 matches 04. The sum 4+83+1+49+50 is 187, and 187 minus 0xBB (187)
        // is 0, so it passes.
        String[] str = mm.split(" ");
        int[] a = new int[str.length];
        for (int i = 0; i < str.length; i++) {
            a[i] = Integer.parseInt(str[i], 16);
        }
        int sum = 0;
        for (int i = 1; i < str.length - 2; i++) {
            sum = sum + a[i];
        }
        if (str.length - 4 == a[1] && (sum - a[str.length - 2]) % 16 == 0) {
            return true;
        }
        return false;
    }

    public String getCurrentNumberString(String mm) {
        // Drops the first four bytes and the last three of the spaced-out frame. For
        // 400453013132BB2A, indices 8 to 9 remain ("31"), which decodes to "1".
        mm = mm.replaceAll(" ", "");
        char[] tt = mm.toCharArray();
        mm = "";
        for (int i = 8; i < tt.length - 6; i++) {
            mm += tt[i];
        }
        return toStringHex1(mm);
    }

    public static String toStringHex1(String s) {
        // An odd-length input ignores its last character. A pair that fails to parse leaves that
        // byte 0, and if decoding fails the hex input is returned unchanged.
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "ASCII");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }


    /**
     * 建立一个notfication
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        // Ignored unless initialize and connect have both run.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }
}
