/*
 * Drives shared app parts end to end under Robolectric, against the ERP server that ServerTestBase
 * starts for each test: the QR scanner fed a generated camera frame, the Bluetooth print service
 * writing to a shadow socket, the JustSP settings stores, JustRequestUtil's failure and
 * typed-success paths, the OkHttp client's header scoping and the TimeSelector date dialog. Tests
 * that need a session go through home(), which logs in through Screens and forces the home window
 * visible. Both scanner tests share scan(), which returns the finished CaptureActivity's shadow so
 * that its result code and Intent can be read. Print results are read from app statics such as
 * ServicesBlueThPrint.printThList, and settings from the JustSP singleton.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.logic.util.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.Button;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.TimeSelector;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.io.PipedInputStream;
import java.util.ArrayList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shared parts' jobs: the home screen's QR scan (through the scanner screen and the camera that Robolectric
 * stands in for), Bluetooth printing, the old settings API, the request rules and the shared pickers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPartsTest extends ServerTestBase {

    /**
     * Logs in as demo through Screens.home and returns the home screen once its app menus have
     * loaded; a non-empty mAppMenus is the sign that the menu call after the login has answered.
     */
    private MainActivity home() throws InterruptedException {
        // The home screen's animations never let the looper idle, so it is made visible without waiting for that.
        MainActivity home = Screens.home(server.port(), "demo", "demo123");
        // mDecor must be set before makeVisible runs, because makeVisible adds that decor view to
        // the window manager and then shows it; in the other order there would be no decor to add.
        ReflectionHelpers.setField(Activity.class, home, "mDecor", home.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "makeVisible");
        Screens.waitFor(() -> home.mAppMenus.length() > 0);
        return home;
    }

    /** A camera preview frame (its luminance plane) showing a QR code of the text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code is drawn as a square as large as the shorter side and centred. For example, a
        // 640×480 preview gives a 480-pixel square with left 80 and top 0.
        int side = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The frame is sized as a 12-bits-per-pixel YUV frame: width·height luminance bytes plus
        // half as many chroma bytes, which makes 460800 bytes for 640×480. Only the luminance
        // plane is written, so the chroma bytes stay 0.
        byte[] frame = new byte[width * height * 3 / 2];
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= left && x < left + side && y >= top && y < top + side;
                // Dark modules become luminance 0, and everything else becomes 255, including the
                // margins outside the square, so the decoder sees black on white.
                frame[y * width + x] = (byte) (inside && matrix.get(x - left, y - top) ? 0 : 255);
            }
        }
        return frame;
    }

    /** Opens the scanner as the intent says, lets the camera show it the code and returns the finished screen. */
    private static ShadowActivity scan(Intent intent, String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // CAMERA is granted first so that the scanner opens the camera instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // On silent, as the beep's sound file can't be opened as a file descriptor under Robolectric.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).create().start().resume().get();
        // surfaceCreated is called by hand, as no real surface ever gets created here; after it,
        // CameraManager holds the camera that the next line reads.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // The frame is built at the preview size the camera reports, so that its byte count
        // matches what the preview callback delivers.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(code, size.width, size.height));
        // The decoder thread hands the code to the screen's handler (message 1); then the screen takes it.
        long end = System.currentTimeMillis() + 15000;
        // The loop polls wall-clock time rather than the looper, because the message comes from
        // the decoder thread. After 15 s it stops quietly, and Screens.waitFor below then reports
        // the time-out.
        while (!capture.getHandler().hasMessages(1) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Running the looper delivers message 1, after which the screen sets its result and
        // finishes.
        Screens.waitFor(capture::isFinishing);
        return shadowOf(capture);
    }

    @Test
    public void homeQrScanHandsTheCodeToTheOrderSearch() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.home_head_plus_image).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView qr = menu.getContentView().findViewById(R.id.home_menu_qr);
        assertEquals("扫一扫", qr.getText().toString());
        qr.performClick();
        // The menu starts the scanner for a result, so the request code 6 is what the home screen
        // matches when the result comes back.
        ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(6, scanner.requestCode);

        ShadowActivity result = scan(scanner.intent, "SO-20240501");
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("SO-20240501", result.getResultIntent().getStringExtra("text"));

        // The scanner's result is handed to the home screen as onActivityResult would get it. The
        // home screen must answer request 6 with RESULT_OK by opening the order list, passing the
        // scanned text as scanKeyType.
        shadowOf(home).receiveResult(scanner.intent, result.getResultCode(), result.getResultIntent());
        Intent orders = shadowOf(home).getNextStartedActivity();
        assertNotNull(orders);
        assertEquals("com.tortarel.JustErp.app.mobile.page.order.OrderListActivity", orders.getComponent().getClassName());
        assertEquals("SO-20240501", orders.getStringExtra("scanKeyType"));
    }

    @Test
    public void webPageScanAnswersWithResultCode7AndItsCallback() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The %s is left in on purpose: the test expects the string back unchanged in the result's
        // jsFun extra.
        String jsFun = "javascript:app.callback('scan1', %s);";
        // As the web bridge's "scan" command opens the scanner.
        RouterUtil.gotoZxing(page, "?from=js&jsFun=" + jsFun, 0);
        ShadowActivity.IntentForResult scanner = shadowOf(page).getNextStartedActivityForResult();

        ShadowActivity result = scan(scanner.intent, "https://shop.example/item/1");
        assertEquals(7, result.getResultCode());
        assertEquals("https://shop.example/item/1", result.getResultIntent().getStringExtra("text"));
        assertEquals(jsFun, result.getResultIntent().getStringExtra("jsFun"));
    }

    @Test
    public void bluetoothPrintJobReachesThePrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is first disabled, then enabled with no printer bound. Each refusal shows
        // its own toast, and neither one starts the print service.
        shadowOf(adapter).setEnabled(false);
        ServicesBlueThPrint.startPrint(app, "PRINT 1\r\n");
        // Idling runs whatever startPrint queued on the main thread, before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("蓝牙没有开启，不能打印", ShadowToast.getTextOfLatestToast());
        shadowOf(adapter).setEnabled(true);
        ServicesBlueThPrint.startPrint(app, "PRINT 1\r\n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有绑定蓝牙打印机，不能打印", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The printer as the print settings store it (old settings API, own JustSP instance).
        new JustSP(app).addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", "00:11:22:33:44:55");
        // With the adapter on and a printer address stored, startPrint starts the service. Its
        // Intent is taken and run by hand, because Robolectric does not run started services by
        // itself.
        ServicesBlueThPrint.startPrint(app, "PRINT 1\r\n");
        Intent job = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ServicesBlueThPrint.class, job).create().startCommand(0, 1);
        // An empty printThList means the service has taken the queued job off the list.
        Screens.waitFor(() -> ServicesBlueThPrint.printThList.isEmpty());

        // The shadow BluetoothSocket pipes whatever is written to it into this sink, so the bytes
        // read back are exactly what went out.
        BluetoothSocket socket = ReflectionHelpers.getField(ServicesBlueThPrint.printUtils, "mSocket");
        PipedInputStream printer = shadowOf(socket).getOutputStreamSink();
        byte[] printed = new byte[printer.available()];
        printer.read(printed);
        // The job's text must be followed by a CLS line. Both are decoded as GBK, the charset the
        // raw-byte test encodes its job in.
        assertEquals("PRINT 1\r\nCLS\r\n", new String(printed, "GBK"));
    }

    /** A job of raw printer bytes (startPrintByte) reaches the bound printer as it is. */
    @Test
    public void bluetoothPrintOfRawBytesReachesThePrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new JustSP(app).addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", "00:11:22:33:44:55");
        ServicesBlueThPrint.startPrintByte(app, "PRINT 2\r\n".getBytes("GBK"));
        Robolectric.buildService(ServicesBlueThPrint.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // For a byte job, printBytes returning to null is taken as the sign that the service has
        // consumed it.
        Screens.waitFor(() -> ServicesBlueThPrint.printBytes == null);

        BluetoothSocket socket = ReflectionHelpers.getField(ServicesBlueThPrint.printUtils, "mSocket");
        PipedInputStream printer = shadowOf(socket).getOutputStreamSink();
        byte[] printed = new byte[printer.available()];
        printer.read(printed);
        assertEquals("PRINT 2\r\nCLS\r\n", new String(printed, "GBK"));
    }

    @Test
    public void oldSettingsApiReadsAndClearsBothStores() {
        Application app = RuntimeEnvironment.getApplication();
        // A value that an older version kept in the local settings file.
        app.getSharedPreferences("JUST_SYSTEM_CONFIG", Context.MODE_PRIVATE).edit().putString("printType", "2").commit();
        // The shared instance's old read API also finds a value written straight into the
        // JUST_SYSTEM_CONFIG preferences file.
        assertEquals("2", JustSP.get().getJustSetting("printType"));
        new JustSP(app).addJustSetting("printType", "1");
        // A fresh JustSP(app) writes where the shared instance reads, and getPrintType reads that
        // same printType key.
        assertEquals("1", JustSP.get().getPrintType());
        JustSP.get().removeJustSetting("printType");
        // After removal, the old API answers an empty string rather than null, both through get()
        // and through getInstance().
        assertEquals("", JustSP.getInstance().getJustSetting("printType"));

        JustSP.getInstance().addJustSettingBoolean("ENDDATE_PRODUCTDATE", true);
        // Booleans are checked in the other direction: written through getInstance and read
        // through a new instance. The default passed is false, so true proves the stored value was
        // found.
        assertTrue(new JustSP(app).getJustSettingBoolean("ENDDATE_PRODUCTDATE", false));
    }

    @Test
    public void failedCallHandsOnTheServersMessageAndTypedRepliesAreParsed() throws Exception {
        MainActivity home = home();
        String[] failure = new String[1];
        // The code starts at -100, so the asserted 0 can only have come from onFailure.
        int[] code = {-100};
        ArrayList<Object> args = new ArrayList<>();
        args.add("wrong-old-password");
        args.add("new-password");
        // ChangePwd with a wrong old password. The server refuses it, and the callback must
        // receive the server's own Message with error code 0.
        JustRequestUtil.post(home, "/mobile/service/base/user.aspx", "ChangePwd", args, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result, String message) {
                failure[0] = "success";
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                code[0] = errorCode;
                failure[0] = msg;
            }
        });
        Screens.waitFor(() -> failure[0] != null);
        assertEquals("原密码错误", failure[0]);
        assertEquals(0, code[0]);

        JSONObject[] config = new JSONObject[1];
        // This overload takes no arguments, and its RequestCallBack<JSONObject> must receive the
        // ReturnValue parsed as a JSONObject.
        JustRequestUtil.post(home, "/mobile/service/base/config.aspx", "GetAppConfig", new RequestCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, String message) {
                config[0] = result;
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                throw new AssertionError(msg);
            }
        });
        Screens.waitFor(() -> config[0] != null);
        assertTrue(config[0].containsKey("AppMenus"));
    }

    @Test
    public void appHeadersGoOnlyToTheAppsOwnServer() throws Exception {
        home();
        // This is the app's shared OkHttp client, taken after the login has pointed it at
        // 127.0.0.1.
        okhttp3.OkHttpClient client = com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore.newInstance().getClient();
        try (okhttp3.Response own = client.newCall(new okhttp3.Request.Builder().url("http://127.0.0.1:" + server.port() + "/oss/a.jpg").build()).execute();
             okhttp3.Response other = client.newCall(new okhttp3.Request.Builder().url("http://localhost:" + server.port() + "/oss/a.jpg").build()).execute()) {
            assertEquals("1.0", own.request().header("jst-pv"));
            assertNull(other.request().header("jst-pv"));
        }
    }

    @Test
    public void datePickerOpensOnTheShiftedDayAndHandsBackTheChosenDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] chosen = new String[1];
        TimeSelector picker = new TimeSelector(activity, time -> chosen[0] = time, "结束日期");
        picker.setMode(TimeSelector.MODE.YMD);
        // The dialog opens one day after the given date. From a leap day that lands on the first
        // day of the next month, which confirming must hand back unchanged.
        picker.show("2024-02-29", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button ok = null;
        // The confirm button is found by its 确定 text among the dialog's touchable views, with the
        // last match winning.
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) {
                ok = (Button) v;
            }
        }
        ok.performClick();
        assertEquals("2024-03-01", chosen[0]);
        assertFalse(dialog.isShowing());
    }
}
