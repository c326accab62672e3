package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.android.cameraview.CameraView;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.PhotoCollectMainActivity;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.SkuImageManagerActivity;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.TakePhotoWithSkuActivity;

import erpserver.ErpStubServer;

/**
 * WMS part 3: photo entry (图片录入) and the workload entry types (工作量补入), from the app's start: login on the
 * stand-in server, the WMS home (app.wms.MainActivity, what /wms/main opens), its menu tile, then the job's screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsPhotoWorkloadTest {

    private ErpStubServer server;

    @Before
    public void startServer() {
        server = ErpStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in, opens the WMS home, taps the tile CODE and returns the Intent it starts. */
    private Intent menu(String code) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), com.tortarel.JustErp.app.wms.MainActivity.class));
        View[] tile = new View[1];
        Screens.waitFor(() -> {
            layOut(home);
            return (tile[0] = find(home.getWindow().getDecorView(), code)) != null;
        });
        if (tile[0].hasOnClickListeners()) {
            tile[0].performClick();
        } else {
            // the menu layouts name gotoInfo(View) as the tile's onClick
            home.getClass().getMethod("gotoInfo", View.class).invoke(home, tile[0]);
        }
        return next(home);
    }

    private static Intent next(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 8000);
    }

    private static View find(View view, String code) {
        if (view.getTag() instanceof NavInfo && code.equals(((NavInfo) view.getTag()).getHref())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), code);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds the screen of INTENT and shows its window without running the looper to idle (loading spinners never let it idle). */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).create().start().resume().get();
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        return activity;
    }

    /** Asks the stand-in server a webapi call with DATA (JSON) and returns its data (or its msg when it fails). */
    private String api(String path, String data) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return answer.getIntValue("code") == 0 ? answer.getString("data") : answer.getString("msg");
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks the stand-in server an aspx form call, as the app does, and returns its ReturnValue (or its Message when it fails). */
    private String aspx(String page, String method, Object... args) {
        String param = JSON.toJSONString(new JSONObject(java.util.Map.of("Method", method, "Args", java.util.Arrays.asList(args))));
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + page).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(("__CALLBACKPARAM=" + java.net.URLEncoder.encode(param, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return answer.getBooleanValue("IsSuccess") ? answer.getString("ReturnValue") : answer.getString("Message");
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app shows MESSAGE (a part of it), as a toast or in a dialog. */
    private static void waitForMessage(String message) throws Exception {
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(message)
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
    }

    private static String text(View view) {
        StringBuilder b = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(' ').append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private static void scan(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The workload entry screen of the type NAME (工作量补入 -> type), keyed by the number kind whose row ROW is. */
    private Activity workloadEntry(String name, int row) throws Exception {
        Activity types = open(menu("gongzuoliangburu"));
        RecyclerView grid = types.findViewById(R.id.lv_work_add_type);
        View[] cell = new View[1];
        Screens.waitFor(() -> {
            layOut(types);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (text(grid.getChildAt(i)).contains(name)) cell[0] = grid.getChildAt(i).findViewById(R.id.layout_work_add_type);
            }
            return cell[0] != null;
        });
        cell[0].performClick();
        Activity list = open(next(types));
        Screens.waitFor(() -> list.findViewById(row).getVisibility() == View.VISIBLE);
        list.findViewById(row).performClick();
        return open(next(list));
    }

    @Test
    public void pickEntryByWaveNumberCreditsTheWaveOnce() throws Exception {
        Activity register = workloadEntry("拣货补入", R.id.layout_pick_wave_number);
        EditText number = register.findViewById(R.id.edit_expressNumber);
        scan(number, "");
        waitForMessage("输入不能为空");
        scan(number, "60099");
        waitForMessage("拣货批次号或快递单号不存在");
        ShadowDialog.getLatestDialog().dismiss();

        // a waybill of one of the wave's orders names the wave
        scan(number, "ZT7700000002");
        waitForMessage("补入成功");
        assertEquals("1", ((TextView) register.findViewById(R.id.tv_packageNum)).getText().toString());
        scan(number, "60001");
        waitForMessage("订单重复登记");
        assertTrue(api("/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"拣货补入\"]}").contains("批次60001"));
    }

    @Test
    public void checkEntryByInternalOrderNumberTakesOnlyNumbers() throws Exception {
        Activity register = workloadEntry("验货补入", R.id.layout_order_number);
        EditText number = register.findViewById(R.id.edit_expressNumber);
        scan(number, "ZT7700000001");
        waitForMessage("请输入正确的内部订单号");
        scan(number, "50001");
        waitForMessage("内部订单号【50001】不存在");
        ShadowDialog.getLatestDialog().dismiss();

        scan(number, "50003");
        waitForMessage("补入成功");
        assertTrue(api("/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"验货补入\"]}").contains("订单50003"));
    }

    @Test
    public void photoEntryUploadsTheSkusPhotoAndMarksItPhotographed() throws Exception {
        PhotoCollectMainActivity main = open(menu("tupianluru"));
        TextView have = main.findViewById(R.id.have_photo_num_tv);
        Screens.waitFor(() -> "0".equals(have.getText().toString()));
        EditText sku = main.findViewById(R.id.search_keywords_text);
        scan(sku, "");
        waitForMessage("请输入商品编码");
        scan(sku, "NOPE-001");
        waitForMessage("【NOPE-001】不存在");

        scan(sku, "TS001-RED-M");
        SkuImageManagerActivity manager = open(next(main));
        assertEquals("TS001-RED-M", ((TextView) manager.findViewById(R.id.sku_sn)).getText().toString());
        manager.findViewById(R.id.take_photo_btn).performClick();
        // the device has a back camera and the app may use it
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        TakePhotoWithSkuActivity camera = open(next(manager));
        camera.findViewById(R.id.take_picture).performClick();
        // the camera's frame, as the camera library hands it to the screen's callback
        CameraView view = camera.findViewById(R.id.camera);
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(720, 720, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(android.graphics.Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        java.util.List<CameraView.Callback> callbacks = ReflectionHelpers.getField(view, "callbacks");
        for (CameraView.Callback callback : callbacks) callback.onPictureTaken(view, jpeg.toByteArray());

        Screens.waitFor(() -> api("/webapi/ItemApi/ImageSearch/GetSkuImages", "{\"skuId\":\"TS001-RED-M\"}").contains(".jpg")
                && JSON.parseArray(aspx("/mobile/service/sku/sku.aspx", "GetLabelQty")).getJSONObject(0).getString("qty").equals("1"));
    }
}
