/*
 * Drives the Mine tab's Bluetooth screens and the code scanner under Robolectric, with shadow
 * Bluetooth objects standing in for hardware. Each Bluetooth test logs in through Screens.mineTab
 * against the test server, then goes from screen to screen with open, which clicks a view and
 * builds the activity that the click started. Lists get their rows through layOut before any row
 * is read. Events are fed straight into the callbacks the app registered: the LE scan callback on
 * the adapter's shadow, and the GATT callback read from BluetoothService by reflection. The checks
 * read what the screens show and what they stored in JustSP or AppConfig.map.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.about.JstBlueThPrinterActivity;
import com.tortarel.JustErp.app.about.JstBlueToothConnectActivity;
import com.tortarel.JustErp.app.about.JstBluethListActivity;
import com.tortarel.JustErp.app.about.service.BluetoothService;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.UUID;

/**
 * The Mine tab's Bluetooth pages: choosing the Bluetooth printer that print jobs go to, and finding a
 * BLE scale, whose weight frames reach its device page; and the scanner's message for an empty code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MinePrintersTest extends ServerTestBase {

    /** Clicks a view of the screen and opens the screen its click started. */
    private static <T extends Activity> T open(Activity from, View view, Class<T> expected) throws Exception {
        // The click only records the start of an activity on the shadow; nothing is created until
        // this method builds it below.
        view.performClick();
        Intent[] next = new Intent[1];
        // Polls until the shadow reports a started activity; the one-element array lets the lambda
        // hand out the intent it took, since a lambda cannot assign a local variable.
        Screens.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails here if the click opened some other screen, before any lookup on the wrong
        // activity.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // The new screen is built from the exact intent the click started, so its extras reach it;
        // the screen that was clicked stays resumed.
        return Robolectric.buildActivity(expected, next[0]).create().start().resume().get();
    }

    /** Lays the list out as a shown window does, so that its rows exist. */
    private static void layOut(View view) {
        // Nothing draws these views under Robolectric, so without an exact 1080 by 1920 measure
        // and a layout the list has no child views, and findViewHolderForAdapterPosition or
        // getChildAt would give null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void chosenBluetoothPrinterIsKeptForPrinting() throws Exception {
        // The adapter, its enabled state and the bonded printer are set up before the Mine tab
        // opens, so the printer page finds exactly this one bonded device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("标签打印机");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        MainActivity home = Screens.mineTab(server.port(), "demo", "demo123");

        JstBlueThPrinterActivity page = open(home, home.findViewById(R.id.btn_blueth_printer_info), JstBlueThPrinterActivity.class);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The list fills after the page opens, so the test waits for its single row before laying
        // it out.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 1);
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("标签打印机", ((TextView) row.findViewById(R.id.menu_item_name)).getText().toString());
        // Clicking the row is what chooses the printer; its MAC address is then kept in JustSP
        // under the key checked below.
        row.performClick();
        assertEquals("00:11:22:33:44:55", JustSP.get().getString("BLUETH_PRINTER_MAC_ADDRESS"));
    }

    @Test
    public void foundBleScaleIsKeptAndItsWeightFramesReachItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares BLE support on the package manager; the test then waits at the next step for
        // the list page to register a scan callback.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity home = Screens.mineTab(server.port(), "demo", "demo123");

        JstBluethListActivity page = open(home, home.findViewById(R.id.btn_blueth_list), JstBluethListActivity.class);
        // Reads the page's own adapter by reflection, because the scan callbacks are registered on
        // that adapter's shadow.
        BluetoothAdapter adapter = ReflectionHelpers.getField(page, "mBluetoothAdapter");
        Screens.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice scale = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(scale).setName("W16");
        // getSingleLeScanCallback requires exactly one registered callback, and that is the one
        // used to report devices.
        BluetoothAdapter.LeScanCallback found = shadowOf(adapter).getSingleLeScanCallback();
        found.onLeScan(scale, -60, new byte[0]);
        // The same scale is reported a second time with another signal strength; the wait for a
        // count of 1 shows the list keeps one row per device.
        found.onLeScan(scale, -58, new byte[0]);
        ListView list = page.findViewById(R.id.buleooth_listview);
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        layOut(list);
        View row = list.getChildAt(0);
        assertEquals("W16", ((TextView) row.findViewById(R.id.t_name)).getText().toString());
        // Checking the box stores the scale's address in AppConfig.map under blueth_w16_address.
        row.findViewById(R.id.b_checkbox).performClick();
        assertEquals("AA:BB:CC:DD:EE:01", AppConfig.map.get("blueth_w16_address"));

        // Pauses the Choreographer, so Robolectric stops running frame callbacks while the device
        // page and the service connect.
        ShadowChoreographer.setPaused(true);
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        // Registers the binder of this service instance for its component name, so the device
        // page's bind reaches the same object whose private fields the test reads afterwards.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(null));
        // The device page is opened by clicking the row's layout rather than its checkbox, and it
        // shows the address of that row.
        JstBlueToothConnectActivity device = open(page, row.findViewById(R.id.linearLayout1), JstBlueToothConnectActivity.class);
        assertEquals("AA:BB:CC:DD:EE:01", ((TextView) device.findViewById(R.id.blueth_address_text)).getText().toString());
        // The service has started a GATT connection once its mBluetoothGatt field is set; only
        // then is its callback driven.
        Screens.waitFor(() -> ReflectionHelpers.getField(service, "mBluetoothGatt") != null);

        BluetoothGattCallback gatt = ReflectionHelpers.getField(service, "mGattCallback");
        // The callback is called directly with a null gatt; status 0 is
        // BluetoothGatt.GATT_SUCCESS, and STATE_CONNECTED makes the page show its connected text.
        gatt.onConnectionStateChange(null, 0, BluetoothProfile.STATE_CONNECTED);
        TextView status = device.findViewById(R.id.blueth_status_text);
        Screens.waitFor(() -> "已连接".equals(status.getText().toString()));
        // A weight frame: 40, length 5, 53 01, the payload "12", a byte, the checksum byte, 2A.
        BluetoothGattCharacteristic weight = new BluetoothGattCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        weight.setValue(new byte[]{0x40, 0x05, 0x53, 0x01, 0x31, 0x32, 0x30, 0x0C, 0x2A});
        // The frame arrives through the service's GATT callback, as a notifying characteristic
        // with this UUID would deliver it.
        gatt.onCharacteristicChanged(null, weight);
        TextView data = device.findViewById(R.id.blueth_scan_text);
        // A frame with a valid checksum is shown as its payload alone, here "12".
        Screens.waitFor(() -> "12".equals(data.getText().toString()));
        // A frame whose checksum does not hold is shown as text and hex, not decoded.
        weight.setValue(new byte[]{0x40, 0x05, 0x53, 0x01, 0x31, 0x32, 0x30, 0x0D, 0x2A});
        gatt.onCharacteristicChanged(null, weight);
        // The frame that is not decoded ends with each byte in two-digit hex followed by a space,
        // so the expected suffix ends with "2A ".
        Screens.waitFor(() -> data.getText().toString().endsWith("40 05 53 01 31 32 30 0D 2A "));
        // Its text part starts with "@" because the first byte, 0x40, is "@" in ASCII.
        assertTrue(data.getText().toString().startsWith("@"));
    }

    @Test
    public void scannerShowsItsMessageAndClosesWhenTheCodeReadIsEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted before the capture screen is created.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // On silent, as the beep's sound file can't be opened as a file descriptor under Robolectric.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // A bare Activity serves as the caller, so the route starts the scanner without any other
        // app screen being involved.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        RouterUtil.gotoZxing(page, 0);
        // gotoZxing starts the scanner for a result; the recorded intent is used to build the
        // scanner screen itself.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).create().start().resume().get();
        // What the decoder hands on when it read a code without text.
        capture.handleDecode(new Result("", null, null, BarcodeFormat.QR_CODE), null);
        // Toasts are shown asynchronously, so the test waits for one before it compares the text.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未检测到，请把焦点放在有的一维码或二维码位置!", ShadowToast.getTextOfLatestToast());
        // The screen closes without a result; the caller opens it again.
        assertTrue(capture.isFinishing());
        // No setResult with RESULT_OK took place, so the caller gets RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    @Test
    public void theCheckedBleScaleStaysTheOnlyCheckedOneWhenMoreDevicesAreFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity home = Screens.mineTab(server.port(), "demo", "demo123");

        JstBluethListActivity page = open(home, home.findViewById(R.id.btn_blueth_list), JstBluethListActivity.class);
        BluetoothAdapter adapter = ReflectionHelpers.getField(page, "mBluetoothAdapter");
        Screens.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback found = shadowOf(adapter).getSingleLeScanCallback();
        // Two devices with the same name W16 but different addresses are reported, so the list can
        // only tell them apart by address.
        for (String address : new String[]{"AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"}) {
            BluetoothDevice scale = adapter.getRemoteDevice(address);
            shadowOf(scale).setName("W16");
            found.onLeScan(scale, -60, new byte[0]);
        }
        ListView list = page.findViewById(R.id.buleooth_listview);
        // Both reports become rows, two in total, before the first row's checkbox is clicked.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        layOut(list);
        list.getChildAt(0).findViewById(R.id.b_checkbox).performClick();
        assertEquals("AA:BB:CC:DD:EE:01", AppConfig.map.get("blueth_w16_address"));

        // A third device is reported with no name set and a weaker signal, which refreshes the
        // list after a scale was already chosen.
        found.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:03"), -70, new byte[0]);
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        // The new row has no view until the list is laid out again.
        layOut(list);
        // Finding another device leaves the stored scale address as it was.
        assertEquals("AA:BB:CC:DD:EE:01", AppConfig.map.get("blueth_w16_address"));
        // The row at position 1 shows an unchecked box after the refresh, so the check stays on
        // the chosen device alone.
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.b_checkbox)).isChecked());
    }
}
