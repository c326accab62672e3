package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.customview.ScanEditText;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterScanV4Activity;
import com.tortarel.JustErp.app.wms.erp.manufactureout.ui.ManufactureOutWhActivity;
import com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.ErpLiveAllotActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherInSkuActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpReceiveGoodsActivity;
import com.tortarel.JustErp.app.wms.erp.weight.ErpWeightSkuActivity;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.small.RouterUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import erpserver.ErpStubServer;

/**
 * WMS part 3, from the app's start: login on the stand-in server, the WMS home (app.wms.MainActivity, what /wms/main
 * opens), its menu tile and sub-menu tile, then the job's screen: other in/out, transfers, replenishment, after-sale,
 * quick sale, manufacturing and weighing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsOtherTest {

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

    /**
     * Builds the screen of INTENT and shows its window as ActivityController.visible() does, but without running the
     * looper to idle: the screens' loading spinners never let it idle.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).create().start().resume().get();
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "makeVisible");
        return activity;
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

    /** Screens.waitFor with a longer limit, for a list that reloads behind its dialog's and pull-to-refresh animations. */
    private static void waitLong(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            if (looper.getNextScheduledTaskTime().toMillis() > 0) {
                looper.runOneTask();
            }
            Thread.sleep(5);
        }
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void weighSkuSubmitsTheScaleWeight() throws Exception {
        ErpWeightSkuActivity weigh = open(menu("shangpinchengzhong", null));
        EditText sku = weigh.findViewById(R.id.bth_weight_sku_edit);
        sku.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage("请扫描商品编码");

        ((EditText) weigh.findViewById(R.id.bth_weight_kg_edit)).setText("0.35");
        sku.setText("6901234500011");
        sku.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> "1个".equals(text(weigh, R.id.scan_result_text).getText().toString()));
        weigh.findViewById(R.id.bth_weight_submit_btn).performClick();
        Screens.waitFor(() -> "0个".equals(text(weigh, R.id.scan_result_text).getText().toString()));

        assertEquals("0.35", JSON.parseObject(aspx("/app/wms/Combine.aspx", "AutoLoadSkuInfoJson", "TS001-RED-M")).getString("Weight"));
    }

    @Test
    public void otherOutByBoxTakesTheWholeBoxOut() throws Exception {
        ErpOtherOutActivity out = open(menu("qitachuruku", "qitachuku-anxiang"));
        out.findViewById(R.id.other_out_submit_btn).performClick();
        assertEquals("箱号不能为空!", text(out, R.id.other_out_showmsg_txt).getText().toString());

        EditText pack = out.findViewById(R.id.other_out_pack_edit);
        pack.setText("P00001");
        pack.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> text(out, R.id.other_out_packinfo_txt).getText().toString().contains("JN002-BLU-30 x6"));
        out.findViewById(R.id.other_out_submit_btn).performClick();
        Screens.waitFor(() -> text(out, R.id.other_out_packinfo_txt).getText().toString().contains("已出库"));

        assertEquals("E:箱号【P00001】不存在", aspx("/app/wms/otherOut/workservice.aspx", "CheckPack", "P00001"));
    }

    @Test
    public void liveTransferMovesABoxOfAnotherWarehouseIntoThisOne() throws Exception {
        ErpLiveAllotActivity allot = open(menu("qitachuruku", "qtcrk_xianchang"));
        ScanEditText pack = allot.findViewById(R.id.pack_edit);
        pack.setText("P00001");
        pack.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage("箱【P00001】已在主仓");

        pack.setText("P00301");
        pack.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> "1".equals(text(allot, R.id.total_qty_text).getText().toString()));
        assertEquals("3", text(allot, R.id.tv_sku_totalNum).getText().toString());

        assertEquals("箱P00301 仓位通用暂存位：TS001-RED-L x3；", aspx("/app/wms/otherOut/workservice.aspx", "CheckPack", "P00301"));
    }

    @Test
    public void pickupRegistrationAddsToTheSuppliersDay() throws Exception {
        ErpReceiveGoodsActivity receive = open(menu("nahuodengji", null));
        ListView list = receive.findViewById(R.id.listview);
        Screens.waitFor(() -> list.getAdapter().getCount() > 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("杭州织造服饰厂", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("今日登记数:0", ((TextView) first.findViewById(R.id.tv_num3)).getText().toString());

        list.performItemClick(first, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMessage("数量不能为空");

        list.performItemClick(first, 0, 0);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.item_purchased_qty)).setText("8");
        ((EditText) again.findViewById(R.id.item_purchased_amount)).setText("176");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> aspx("/mobile/service/scm/purchase.aspx", "GetPurchaseSumList", "{}").contains("\"purchased_qty\":\"8\""));
        waitLong(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_num3)).getText().toString().equals("今日登记数:8"));
        assertEquals("登记金额:176", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_num4)).getText().toString());
    }

    @Test
    public void afterSaleScanReceivesTheReturnedGoodsOfTheParcel() throws Exception {
        ErpAfterActivity after = open(menu("shouhousaomiao", null));
        after.findViewById(R.id.tv_after_scan_v2).performClick();
        ErpAfterScanV4Activity scan = open(Shadows.shadowOf(after).getNextStartedActivity());
        EditText express = scan.findViewById(R.id.after_scan_express_edit);
        express.setText("SF1000000006");
        express.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> Screens.texts(scan).contains("演示旗舰店"));

        EditText sku = scan.findViewById(R.id.after_scan_goods_no_edit);
        sku.setText("TS001-RED-M");
        sku.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage("未找到含商品【TS001-RED-M】的已发货订单");

        sku.setText("CAP004-BLK");
        sku.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> text(scan, R.id.tv_skuInfo).getText().toString().startsWith("CAP004-BLK"));
        EditText qty = scan.findViewById(R.id.after_scan_goods_num_edit);
        qty.setText("1");
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> "1".equals(text(scan, R.id.tv_qty).getText().toString()));
        scan.findViewById(R.id.after_scan_confirm).performClick();
        Screens.waitFor(() -> api("/webapi/afterSaleApi/scanning/search/lid", "{\"lId\":\"SF1000000006\"}").startsWith("["));
    }

    @Test
    public void manufactureOutTakesTheBinsGoodsToTheSupplier() throws Exception {
        ManufactureOutWhActivity out = open(menu("jiagongchucang", null));
        EditText supplier = out.findViewById(R.id.supplier_edit);
        supplier.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage("请输入供应商");
        supplier.setText("HZZZ");
        supplier.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText bin = out.findViewById(R.id.bin_edit);
        Screens.waitFor(bin::hasFocus);
        bin.setText("A-01-01");
        bin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText sku = out.findViewById(R.id.goods_no_edit);
        Screens.waitFor(sku::hasFocus);
        sku.setText("6901234500035");
        sku.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage("仓位或箱未包含该商品");

        sku.setText("6901234500011");
        sku.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText qty = out.findViewById(R.id.qty_edit);
        Screens.waitFor(qty::hasFocus);
        qty.setText("2");
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> "2".equals(text(out, R.id.out_list_num).getText().toString()));
        out.findViewById(R.id.submit_btn).performClick();
        Screens.waitFor(() -> aspx("/app/wms/Combine.aspx", "GetSkuByBin", "A-01-01").contains("\"qty\":38"));
    }

    @Test
    public void o2oPickScreenTakesTheOrderFromItsRoute() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        RouterUtil.startActivity(login, "/mobile/order/o2o/pick?o_id=50001&io_id=80001&has_delivery=true");
        Activity pick = open(Shadows.shadowOf(login).getNextStartedActivity());

        assertEquals(View.VISIBLE, pick.findViewById(com.tortarel.JustErp.app.mobile.R.id.tab_pick).getVisibility());
        assertEquals(View.VISIBLE, pick.findViewById(com.tortarel.JustErp.app.mobile.R.id.tab_delivery).getVisibility());
    }

    @Test
    public void otherInBySkuPutsTheGoodsIntoTheWarehouse() throws Exception {
        ErpOtherInSkuActivity in = open(menu("qitachuruku", "qitaruku"));
        Screens.waitFor(() -> text(in, R.id.wh_type).getText().toString().equals("当前：主仓"));
        in.findViewById(R.id.otherin_sub_btn).performClick();
        confirm("确认提交？");
        waitForMessage("暂无填写数据");

        EditText sku = in.findViewById(R.id.otherin_sku_edit);
        sku.setText("6901234500011");
        sku.onEditorAction(EditorInfo.IME_ACTION_DONE);
        EditText qty = in.findViewById(R.id.otherin_qty_edit);
        Screens.waitFor(qty::hasFocus);
        qty.setText("3");
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> text(in, R.id.scan_total_text).getText().toString().equals("入库清单（3）"));
        in.findViewById(R.id.otherin_sub_btn).performClick();
        confirm("确认提交？");
        Screens.waitFor(() -> JSON.parseObject(aspx("/app/wms/OtherInOut/OtherOutCount.aspx", "LoadSkuInfoInDefaultPack", "TS001-RED-M", "1")).getIntValue("qty") == 3);
    }
}
