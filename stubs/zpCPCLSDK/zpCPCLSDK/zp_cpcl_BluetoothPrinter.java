// Stand-in for the Zhiping CPCL printer SDK (zpCPCLSDK, vendor jar, not served): only the members this app calls.
// No printer device is reachable: connect() fails, and with no connection Write() sends nothing.
package zpCPCLSDK.zpCPCLSDK;

import android.content.Context;

public class zp_cpcl_BluetoothPrinter {
    private final Context context;
    private boolean connected;

    public zp_cpcl_BluetoothPrinter(Context context) {
        this.context = context;
    }

    /** Connects to the printer at this Bluetooth address; false when it cannot be reached. */
    public boolean connect(String address) {
        connected = false;
        return false;
    }

    /** Sends raw CPCL bytes; false when not connected. */
    public boolean Write(byte[] data) {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
