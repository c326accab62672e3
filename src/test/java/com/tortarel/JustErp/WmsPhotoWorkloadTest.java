/*
 * Drives the WMS app under Robolectric against the local server that ServerTestBase holds, through
 * two workload-entry screens and the photo-entry job. Each test reaches its screen through
 * WmsSteps helpers that log in and follow menu tiles, scans codes into EditTexts and awaits the
 * app's messages. Results are then checked on screen and again through the server's web APIs. The
 * private photograph helper stands in for the camera: it registers a back camera, grants the
 * permission, opens the camera screen the caller started and passes a JPEG straight to the
 * CameraView's callbacks, so an upload runs with no camera hardware.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import com.google.android.cameraview.CameraView;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.PhotoCollectMainActivity;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.SkuImageManagerActivity;
import com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.TakePhotoWithSkuActivity;

/**
 * Photo entry (图片录入) and the workload entry types (工作量补入), from the app's start: login on the
 * stand-in server, the WMS home (app.wms.MainActivity, what /wms/main opens), its menu tile, then the job's screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsPhotoWorkloadTest extends ServerTestBase {

    @Test
    public void pickEntryByWaveNumberCreditsTheWaveOnce() throws Exception {
        // workloadEntry opens the workload screen for the type "拣货补入" and picks the layout that
        // takes a wave number or a waybill.
        Activity register = WmsSteps.workloadEntry(server, "拣货补入", R.id.layout_pick_wave_number);
        EditText number = register.findViewById(R.id.edit_expressNumber);
        // An empty scan is refused with "输入不能为空" before any number is looked up by the test's
        // later steps.
        WmsSteps.scan(number, "");
        WmsSteps.waitForMessage("输入不能为空");
        WmsSteps.scan(number, "60099");
        WmsSteps.waitForMessage("拣货批次号或快递单号不存在");
        // The not-found message leaves a dialog open; it is closed before the next scan.
        ShadowDialog.getLatestDialog().dismiss();

        // a waybill of one of the wave's orders names the wave
        WmsSteps.scan(number, "ZT7700000002");
        WmsSteps.waitForMessage("补入成功");
        // One credited wave makes the package count read 1.
        assertEquals("1", ((TextView) register.findViewById(R.id.tv_packageNum)).getText().toString());
        // 60001 is the wave the earlier waybill resolved to, so scanning the wave itself is
        // refused as a duplicate; the log query below proves the waybill was credited under
        // 批次60001.
        WmsSteps.scan(number, "60001");
        WmsSteps.waitForMessage("订单重复登记");
        // The work log is filtered to the "拣货补入" type, so the match can only come from this
        // screen's entry.
        assertTrue(WmsSteps.api(server, "/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"拣货补入\"]}").contains("批次60001"));
    }

    @Test
    public void checkEntryByInternalOrderNumberTakesOnlyNumbers() throws Exception {
        Activity register = WmsSteps.workloadEntry(server, "验货补入", R.id.layout_order_number);
        EditText number = register.findViewById(R.id.edit_expressNumber);
        // This layout wants an internal order number, so a waybill-shaped code is refused with
        // "请输入正确的内部订单号".
        WmsSteps.scan(number, "ZT7700000001");
        WmsSteps.waitForMessage("请输入正确的内部订单号");
        WmsSteps.scan(number, "50001");
        WmsSteps.waitForMessage("内部订单号【50001】不存在");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(number, "50003");
        WmsSteps.waitForMessage("补入成功");
        // The accepted order shows in the work log of "验货补入" as 订单50003.
        assertTrue(WmsSteps.api(server, "/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"验货补入\"]}").contains("订单50003"));
    }

    @Test
    public void photoEntryUploadsTheSkusPhotoAndMarksItPhotographed() throws Exception {
        // Logs in as allon and opens the "tupianluru" tile; openShown returns the photo-entry main
        // screen once it is shown.
        PhotoCollectMainActivity main = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "tupianluru", null));
        TextView have = main.findViewById(R.id.have_photo_num_tv);
        // The photographed count must first read 0, so the later checks see a change made by this
        // test.
        Screens.waitFor(() -> "0".equals(have.getText().toString()));
        EditText sku = main.findViewById(R.id.search_keywords_text);
        WmsSteps.scan(sku, "");
        WmsSteps.waitForMessage("请输入商品编码");
        WmsSteps.scan(sku, "NOPE-001");
        WmsSteps.waitForMessage("【NOPE-001】不存在");

        WmsSteps.scan(sku, "TS001-RED-M");
        // A known SKU starts the image manager, and its sku_sn field echoes the scanned code.
        SkuImageManagerActivity manager = WmsSteps.openShown(WmsSteps.nextStarted(main));
        assertEquals("TS001-RED-M", ((TextView) manager.findViewById(R.id.sku_sn)).getText().toString());
        manager.findViewById(R.id.take_photo_btn).performClick();
        photograph(manager);

        // Both conditions must hold at once: the SKU's image list names a .jpg file, and
        // GetLabelQty's first row reports a qty of "1", which marks the SKU as photographed.
        Screens.waitFor(() -> WmsSteps.api(server, "/webapi/ItemApi/ImageSearch/GetSkuImages", "{\"skuId\":\"TS001-RED-M\"}").contains(".jpg")
                && ((JSONArray) aspx(server, "/mobile/service/sku/sku.aspx", "GetLabelQty")).getJSONObject(0).getString("qty").equals("1"));
    }

    @Test
    public void photoTaskQueuesTheRowsThatMovedUpWhenPhotographedSkusLeftTheList() throws Exception {
        // 51 SKUs not photographed (the 7 of the stand-in and 44 more): a page of 50 and one row more
        for (int i = 1; i <= 44; i++) WmsSteps.api(server, "/webapi/ItemApi/Mobile/CreateOrEditMobileItemSkuInfo", "{\"skuId\":\"PHOTO-" + i + "\"}");
        // Scanning a bin on the photo-entry screen starts its task list of SKUs still to be
        // photographed.
        PhotoCollectMainActivity main = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "tupianluru", null));
        WmsSteps.scan(main.findViewById(R.id.bin_text), "A-01-01");
        Activity tasks = WmsSteps.openShown(WmsSteps.nextStarted(main));
        Screens.waitFor(() -> WmsSteps.textView(tasks, "TS001-RED-M") != null);
        WmsSteps.row(tasks, "TS001-RED-M").findViewById(R.id.x_take_photo_btn).performClick();
        // photograph returns the camera screen, which the loop below keeps driving through the
        // rest of the page.
        TakePhotoWithSkuActivity camera = photograph(tasks);
        // Waits until the server counts the photographed SKU, so the list has shrunk before the
        // page is walked.
        Screens.waitFor(() -> ((JSONArray) aspx(server, "/mobile/service/sku/sku.aspx", "GetLabelQty")).getJSONObject(0).getString("qty").equals("1"));
        // settle lets the app's pending work finish before the finish clicks start.
        WmsSteps.settle();

        // 完成 through the page's other 49 SKUs; at its last one the screen fetches the list's next row
        for (int i = 0; i < 49; i++) camera.findViewById(R.id.finish_tv).performClick();
        // With 51 rows and pages of 50, photographing one leaves 50, so the former 51st row slides
        // onto the first page. The screen must still queue that single row rather than fetch an
        // empty second page.
        Screens.waitFor(() -> camera.getLastSkuSize() == 1);
    }

    /** Opens the camera screen that FROM started, on a device with a back camera that the app may use, and takes a photo. */
    private static TakePhotoWithSkuActivity photograph(Activity from) throws Exception {
        // Registering a back-facing camera at index 0 gives the camera screen a device to open
        // under Robolectric.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Granting CAMERA up front keeps the screen from stopping at a permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        TakePhotoWithSkuActivity camera = WmsSteps.openShown(WmsSteps.nextStarted(from));
        // The shutter click alone yields no picture under Robolectric; the frame below is
        // delivered by hand.
        camera.findViewById(R.id.take_picture).performClick();
        // the camera's frame, as the camera library hands it to the screen's callback
        CameraView view = camera.findViewById(R.id.camera);
        // A 720 by 720 red bitmap compressed as JPEG at quality 90 gives real JPEG bytes for the
        // upload.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(720, 720, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(android.graphics.Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The CameraView's private "callbacks" list is read by reflection, and every registered
        // callback gets onPictureTaken, just as the library would call it after a shot.
        java.util.List<CameraView.Callback> callbacks = ReflectionHelpers.getField(view, "callbacks");
        for (CameraView.Callback callback : callbacks) callback.onPictureTaken(view, jpeg.toByteArray());
        return camera;
    }
}
