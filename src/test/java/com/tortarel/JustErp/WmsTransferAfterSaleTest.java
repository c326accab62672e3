package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterExpressRegisterActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterUploadPicActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpSendWhAfterSaleScanActivity;
import com.tortarel.JustErp.app.wms.erp.allocate.activity.ErpAllocateInActivity;
import com.tortarel.JustErp.app.wms.erp.allocate.activity.ErpAllocateOutActivity;
import com.tortarel.JustErp.app.wms.erp.manufactureout.ui.ChangeSkuOutActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutSkuActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpExceptionOrderToWave;
import com.tortarel.JustErp.app.wms.erp.purchaseback.ui.activity.ErpPurchaseBackPackActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import erpserver.ErpStubServer;

/**
 * WMS part 3, from the app's start: login on the stand-in server, the WMS home, its menu tile and sub-menu tile,
 * then the job's screen: transfers between warehouses, returns to suppliers, the replenish wave of exception orders,
 * after-sale registration, photos and bulk scans, and change-code processing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsTransferAfterSaleTest {

    private ErpStubServer server;

    @Before
    public void startServer() {
        server = ErpStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in, opens the WMS home, taps the tile CODE (and in its sub-menu the tile CHILD) and returns the Intent it starts. */
    private Intent menu(String code, String child) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), com.tortarel.JustErp.app.wms.MainActivity.class));
        Intent next = click(home, code);
        if (child == null) {
            return next;
        }
        assertEquals(JstWdaListViewComActivity.class.getName(), next.getComponent().getClassName());
        Activity sub = open(next);
        return click(sub, child);
    }

    /** Waits for the menu tile of CODE, taps it and returns the Intent that the tap starts. */
    private static Intent click(Activity activity, String code) throws Exception {
        View[] tile = new View[1];
        Screens.waitFor(() -> {
            activity.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            activity.getWindow().getDecorView().layout(0, 0, 480, 8000);
            return (tile[0] = find(activity.getWindow().getDecorView(), code)) != null;
        });
        if (tile[0].hasOnClickListeners()) {
            tile[0].performClick();
        } else {
            // the menu layouts name gotoInfo(View) as the tile's onClick
            activity.getClass().getMethod("gotoInfo", View.class).invoke(activity, tile[0]);
        }
        return started(activity);
    }

    private static Intent started(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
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

    /** Opens the screen that ACTIVITY started for a result, lets PICK choose in it, and hands its result back. */
    private static void pickFor(Activity activity, java.util.function.Consumer<Activity> pick) throws Exception {
        Intent intent = started(activity);
        Activity picker = open(intent);
        pick.accept(picker);
        Screens.waitFor(picker::isFinishing);
        Shadows.shadowOf(activity).receiveResult(intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
    }

    /** Asks the stand-in server an aspx form call, as the app does, and returns its ReturnValue (or its Message when it fails). */
    private String aspx(String page, String method, Object... args) {
        String param = JSON.toJSONString(new JSONObject(Map.of("Method", method, "Args", Arrays.asList(args))));
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + page).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(("__CALLBACKPARAM=" + URLEncoder.encode(param, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = http.getInputStream()) {
                JSONObject answer = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return answer.getBooleanValue("IsSuccess") ? answer.getString("ReturnValue") : answer.getString("Message");
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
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

    /** Waits until the app shows MESSAGE, as a toast or in a dialog. */
    private static void waitForMessage(String message) throws Exception {
        Screens.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
    }

    /** Waits for the confirm dialog that asks QUESTION and confirms it. */
    private static void confirm(String question) throws Exception {
        waitForMessage(question);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String dialogText(View view) {
        StringBuilder b = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(' ').append(dialogText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types TEXT into the field and presses Enter, as a scanner does. */
    private static void scan(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void transferOutSendsTheScannedBoxToTheBranchWarehouse() throws Exception {
        ErpAllocateOutActivity out = open(menu("diaobo", "kuacangdiaobochu"));
        out.findViewById(R.id.bin_select_btn).performClick();
        pickFor(out, chooser -> {
            try {
                Screens.waitFor(() -> Screens.texts(chooser).contains("演示上海分仓"));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            WmsSteps.layOut(chooser);
            WmsSteps.row(chooser, "演示上海分仓").performClick();
        });
        assertEquals("演示上海分仓:进货仓", text(out, R.id.scan_type).getText().toString());

        EditText pack = out.findViewById(R.id.pack_edit);
        scan(pack, "P09999");
        waitForMessage("箱号【P09999】不存在或不在库内");
        ShadowDialog.getLatestDialog().dismiss();

        scan(pack, "P00001");
        Screens.waitFor(() -> "1".equals(text(out, R.id.total_pack_text).getText().toString()));
        String ioId = text(out, R.id.ioid_text).getText().toString();
        out.findViewById(R.id.allocate_submit_btn).performClick();
        waitForMessage("调拨已确认");
        assertEquals("E:箱号【P00001】不存在", aspx("/app/wms/otherOut/workservice.aspx", "CheckPack", "P00001"));
        assertTrue(ioId.startsWith("98"));
    }
    @Test
    public void transferOutAsksBeforeTakingABoxAnotherTransferHolds() throws Exception {
        ErpAllocateOutActivity out = open(menu("diaobo", "kuacangdiaobochu"));
        String held = api("/webapi/WmsApi/Allocate/CreateAllocateByPack", "{\"PackId\":\"P00001\",\"IOId\":\"0\",\"LinkCoId\":\"10002\",\"LinkWhId\":\"3\"}");
        String ioId = JSON.parseObject(held).getString("ioId");
        out.findViewById(R.id.bin_select_btn).performClick();
        pickFor(out, chooser -> {
            try {
                Screens.waitFor(() -> Screens.texts(chooser).contains("演示上海分仓"));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            WmsSteps.layOut(chooser);
            WmsSteps.row(chooser, "演示上海分仓").performClick();
        });
        scan(out.findViewById(R.id.pack_edit), "P00001");
        confirm("此箱已调拨，是否继续调拨?");
        Screens.waitFor(() -> ioId.equals(text(out, R.id.ioid_text).getText().toString()));
        assertEquals("1", text(out, R.id.total_pack_text).getText().toString());
    }

    @Test
    public void transferInReceivesTheWholeTransferOfTheScannedBox() throws Exception {
        ErpAllocateInActivity in = open(menu("diaobo", "kuacangdiaoboru"));
        EditText pack = in.findViewById(R.id.pack_edit);
        scan(pack, "P00001");
        waitForMessage("箱【P00001】不是调入本仓的调拨箱");
        ShadowDialog.getLatestDialog().dismiss();

        scan(pack, "DB00001");
        Screens.waitFor(() -> "98001".equals(text(in, R.id.ioid_text).getText().toString()));
        assertEquals("演示上海分仓", text(in, R.id.out_wh_id_text).getText().toString());
        in.findViewById(R.id.allocate_submit_btn).performClick();
        waitForMessage("调拨已确认");
        assertEquals("调拨单【98001】已入库", aspx("/app/wms/pack/Allocate.aspx", "CheckAllocatePack", "DB00001"));
    }

    @Test
    public void returnByBoxSendsTheBoxBackToTheSupplier() throws Exception {
        ErpPurchaseBackPackActivity back = open(menu("caigoutuihuo", "caigoutuihuo-ax"));
        back.findViewById(R.id.purchaseback_sub_btn).performClick();
        waitForMessage("请先添加箱数据!");

        EditText supplier = back.findViewById(R.id.supplier_edit);
        scan(supplier, "NOSUCH");
        Screens.waitFor(() -> "供应商【NOSUCH】不存在".equals(text(back, R.id.error_info_text).getText().toString()));
        scan(supplier, "HZZZ");
        Screens.waitFor(() -> "30001;杭州织造服饰厂".equals(text(back, R.id.suppliername_txt).getText().toString()));

        EditText pack = back.findViewById(R.id.pack_edit);
        scan(pack, "P00001");
        Screens.waitFor(() -> "1".equals(text(back, R.id.count_packnum_txt).getText().toString()));
        assertEquals("6", text(back, R.id.packsumnum_txt).getText().toString());
        back.findViewById(R.id.purchaseback_sub_btn).performClick();
        Screens.waitFor(() -> text(back, R.id.count_packnum_txt).getText().toString().isEmpty());
        assertEquals("E:箱号【P00001】不存在", aspx("/app/wms/otherOut/workservice.aspx", "CheckPack", "P00001"));
    }

    @Test
    public void replenishRegisterPutsTheCodeIntoAReplenishWaveForTheShortOrder() throws Exception {
        ErpExceptionOrderToWave register = open(menu("buhuodengji", null));
        EditText bin = register.findViewById(R.id.wave_bin_edit);
        scan(bin, "SW-99");
        waitForMessage("批次货位【SW-99】没有要补货的订单");
        ShadowDialog.getLatestDialog().dismiss();

        scan(bin, "SW-01");
        EditText sn = register.findViewById(R.id.sn_edit);
        Screens.waitFor(sn::hasFocus);
        scan(sn, "SN250110101");
        Screens.waitFor(() -> "90002".equals(text(register, R.id.io_id_txt).getText().toString()));
        String wave = text(register, R.id.wave_id_txt).getText().toString();
        assertEquals("1", text(register, R.id.order_total_qty_txt).getText().toString());
        assertEquals("1", text(register, R.id.order_instock_qty_txt).getText().toString());
        assertEquals("唯一码【SN250110101】已登记到补货批次" + wave,
                aspx("/app/wms/wave/seedwave.aspx", "CreateReplenishWave", "{\"wave_id\":0,\"io_id\":0,\"sku_sn\":\"SN250110101\",\"original_wave_id\":60001}"));
    }

    @Test
    public void afterSalePhotosAreUploadedAndAttachedToTheReturn() throws Exception {
        ErpAfterActivity after = open(menu("shouhousaomiao", null));
        after.findViewById(R.id.tv_after_sale_pic_upload).performClick();
        ErpAfterUploadPicActivity upload = open(started(after));
        upload.findViewById(R.id.btn_commit).performClick();
        waitForMessage("请输入单号");

        scan(upload.findViewById(R.id.ed_aftersale_code), "YT7000000088");
        Screens.waitFor(() -> "售后单号：88001".equals(text(upload, R.id.tv_after_num).getText().toString()));
        upload.findViewById(R.id.btn_commit).performClick();
        waitForMessage("请至少上传一张图片");

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "parcel88001.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        upload.findViewById(R.id.layout_pic).performClick();
        Shadows.shadowOf(upload).receiveResult(started(upload), Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        upload.findViewById(R.id.btn_commit).performClick();
        waitForMessage("上传成功");

        assertTrue(api("/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"售后图片\"]}").contains("售后单88001 上传图片1张"));
    }

    @Test
    public void replenishRegisterRefusesARepeatedOrUnknownCode() throws Exception {
        ErpExceptionOrderToWave register = open(menu("buhuodengji", null));
        scan(register.findViewById(R.id.wave_bin_edit), "SW-01");
        EditText sn = register.findViewById(R.id.sn_edit);
        Screens.waitFor(sn::hasFocus);
        scan(sn, "SN250110999");
        waitForMessage("唯一码【SN250110999】不存在");
        ShadowDialog.getLatestDialog().dismiss();

        scan(sn, "SN250110101");
        Screens.waitFor(() -> "90002".equals(text(register, R.id.io_id_txt).getText().toString()));
        scan(sn, "SN250110101");
        waitForMessage("【SN250110101】已扫描");
        assertEquals("1", text(register, R.id.order_instock_qty_txt).getText().toString());
    }

    @Test
    public void expressRegisterRecordsTheReturnedParcelOnce() throws Exception {
        ErpAfterActivity after = open(menu("shouhousaomiao", null));
        after.findViewById(R.id.tv_express_register).performClick();
        ErpAfterExpressRegisterActivity register = open(started(after));
        EditText code = register.findViewById(R.id.ed_express_code);
        scan(code, "YT9000000001");
        waitForMessage("请选择快递公司");

        register.findViewById(R.id.layout_choose_express).performClick();
        pickFor(register, list -> {
            ListView companies = list.findViewById(R.id.listview);
            try {
                Screens.waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 3);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            companies.performItemClick(companies.getAdapter().getView(1, null, companies), 1, 1);
        });
        assertEquals("圆通速递", text(register, R.id.tv_ecompany).getText().toString());
        scan(code, "YT9000000001");
        waitForMessage("登记成功");
        assertEquals("YT9000000001", text(register, R.id.tv_ls_last).getText().toString());
        assertEquals("快递单号【YT9000000001】已登记", aspx("/mobile/service/aftersale/pda.aspx", "ExpressScanSaveData", "圆通速递", "YT9000000001"));
    }

    @Test
    public void bulkAfterSaleScanReceivesTheReturnOrdersGoods() throws Exception {
        ErpAfterActivity after = open(menu("shouhousaomiao", null));
        after.findViewById(R.id.tv_send_warehouse_after_sale_scan).performClick();
        ErpSendWhAfterSaleScanActivity bulk = open(started(after));
        bulk.findViewById(R.id.after_scan_confirm).performClick();
        waitForMessage("没有收货商品，不能执行此操作!");
        ShadowDialog.getLatestDialog().dismiss();

        scan(bulk.findViewById(R.id.ed_expressId), "VTH250110001");
        Screens.waitFor(() -> "演示旗舰店".equals(text(bulk, R.id.ed_shop).getText().toString()));
        EditText sku = bulk.findViewById(R.id.ed_skuId);
        scan(sku, "6901234500011");
        EditText qty = bulk.findViewById(R.id.ed_qty);
        Screens.waitFor(qty::hasFocus);
        scan(qty, "2");
        Screens.waitFor(() -> "0".equals(text(bulk, R.id.tv_different_qty).getText().toString()));
        bulk.findViewById(R.id.after_scan_confirm).performClick();
        waitForMessage("确认收货成功!退货单号:88101");
        assertTrue(aspx("/mobile/service/aftersale/pda.aspx", "BigScanLoadByPlateAsId", "VTH250110001", "true").contains("\"r_qty\":2"));
    }

    @Test
    public void changeCodeTurnsTheBinsGoodsIntoAnotherSku() throws Exception {
        ChangeSkuOutActivity change = open(menu("gaimajiagong", null));
        scan(change.findViewById(R.id.mSupplierEdit), "HZZZ");
        EditText bin = change.findViewById(R.id.mOriginBinEdit);
        Screens.waitFor(bin::hasFocus);
        scan(bin, "A-01-01");
        EditText origin = change.findViewById(R.id.mOriginSkuEdit);
        Screens.waitFor(origin::hasFocus);
        scan(origin, "6901234500035");
        waitForMessage("仓位不包含该商品");
        ShadowDialog.getLatestDialog().dismiss();

        scan(origin, "6901234500011");
        EditText target = change.findViewById(R.id.mTargetSkuEdit);
        Screens.waitFor(target::hasFocus);
        assertEquals("40", text(change, R.id.mBinStockTV).getText().toString());
        scan(target, "TS001-RED-L");
        EditText qty = change.findViewById(R.id.mQtyEdit);
        Screens.waitFor(qty::hasFocus);
        scan(qty, "41");
        waitForMessage("超出仓位库存数，请输入正确的数量");
        scan(qty, "3");
        Screens.waitFor(() -> "-".equals(text(change, R.id.mBinStockTV).getText().toString()));
        String bins = aspx("/app/wms/Combine.aspx", "GetSkuByBin", "A-01-01");
        assertTrue(bins, bins.contains("\"skuId\":\"TS001-RED-M\"") && bins.contains("\"qty\":37") && bins.contains("\"skuId\":\"TS001-RED-L\""));
    }

    @Test
    public void otherOutBySkuTakesTheScannedGoodsOut() throws Exception {
        ErpOtherOutSkuActivity out = open(menu("qitachuruku", "qitachuku-anshangpin"));
        out.findViewById(R.id.otherout_submit_btn).performClick();
        waitForMessage("尚未添加商品!");

        EditText sku = ReflectionHelpers.getField(out, "skuEdit");
        scan(sku, "SK003-WHT");
        EditText qty = ReflectionHelpers.getField(out, "numEdit");
        WmsSteps.await(out, qty::hasFocus);
        scan(qty, "2");
        WmsSteps.await(out, () -> sku.hasFocus() && sku.getText().length() == 0);
        out.findViewById(R.id.otherout_submit_btn).performClick();
        confirm("确认出库？");
        waitForMessage("出库成功！");
        assertEquals(3, JSON.parseObject(aspx("/app/wms/OtherInOut/OtherOutCount.aspx", "LoadSkuInfoInDefaultPack", "SK003-WHT", "1")).getIntValue("fromPackQty"));
    }
}
