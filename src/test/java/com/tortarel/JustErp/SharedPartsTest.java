package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortarel.JustErp.app.main.MainActivity;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.util.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import erpserver.ErpStubServer;

/**
 * The shared parts' jobs: the home screen's QR scan (through the scanner screen and the camera that Robolectric
 * stands in for), Bluetooth printing, the old settings API, the request rules and the shared pickers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPartsTest {

    private ErpStubServer server;

    @Before
    public void startServer() {
        server = ErpStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity home() throws InterruptedException {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Intent next = Screens.logIn(login, "demo", "demo123");
        // The home screen's animations never let the looper idle, so it is made visible without waiting for that.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).create().start().resume().get();
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "makeVisible");
        Screens.waitFor(() -> home.mAppMenus.length() > 0);
        return home;
    }

    /** A camera preview frame (its luminance plane) showing a QR code of the text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= left && x < left + side && y >= top && y < top + side;
                frame[y * width + x] = (byte) (inside && matrix.get(x - left, y - top) ? 0 : 255);
            }
        }
        return frame;
    }

    /** Opens the scanner as the intent says, lets the camera show it the code and returns the finished screen. */
    private static ShadowActivity scan(Intent intent, String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(code, size.width, size.height));
        long end = System.currentTimeMillis() + 15000;
        while (!capture.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return shadowOf(capture);
    }

    @Test
    public void homeQrScanHandsTheCodeToTheOrderSearch() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.home_head_plus_image).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.home_menu_qr).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        assertEquals(6, scanner.requestCode);

        ShadowActivity result = scan(scanner.intent, "SO-20240501");
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("SO-20240501", result.getResultIntent().getStringExtra("text"));

        shadowOf(home).receiveResult(scanner.intent, result.getResultCode(), result.getResultIntent());
        Intent orders = shadowOf(home).getNextStartedActivity();
        assertNotNull(orders);
        assertEquals("com.tortarel.JustErp.app.mobile.page.order.OrderListActivity", orders.getComponent().getClassName());
        assertEquals("SO-20240501", orders.getStringExtra("scanKeyType"));
    }
}
