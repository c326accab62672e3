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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.sp.SPUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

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

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import erpserver.ErpStubServer;

/**
 * WMS part 2, third round: receiving into boxes and by box label, quality inspection, box labels, receipt by unique code,
 * and the put-away variants (by box, quick, by inbound order, from a mobile bin, AGV); from the app's start: login on the stand-in server, the WMS home
 * (app.wms.MainActivity), its menu tile and sub-menu tile, then the job's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsInboundPutawayTest {

    private ErpStubServer server;

    @Before
    public void startServer() throws Exception {
        server = ErpStubServer.start(0);
        // Each test is a fresh start of the app: the process-wide preference stores of an earlier test are let go.
        for (Class<?> store : new Class<?>[]{JustSP.class, SPUtil.class}) {
            Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        // The printer setting lives in a process-wide map: the next test starts without it.
        AppConfig.setMapVal("PrinterSetting", "");
    }

    /** Logs in, opens the WMS home, taps the tile CODE (and in its sub-menu the tile CHILD); returns the Intent it starts. */
    private Intent menu(String code, String child) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        JustSP.get().putString("WMS_SETTING_INFO", "");
        Activity home = Robolectric.buildActivity(com.tortarel.JustErp.app.wms.MainActivity.class).create().start().resume().get();
        Intent next = click(home, code);
        if (child == null) {
            return next;
        }
        assertEquals(JstWdaListViewComActivity.class.getName(), next.getComponent().getClassName());
        Activity sub = Robolectric.buildActivity(JstWdaListViewComActivity.class, next).create().start().resume().get();
        return click(sub, child);
    }

    private static Intent click(Activity activity, String code) throws Exception {
        View[] tile = new View[1];
        Screens.waitFor(() -> {
            activity.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            activity.getWindow().getDecorView().layout(0, 0, 480, 8000);
            return (tile[0] = find(activity.getWindow().getDecorView(), code)) != null;
        });
        // The tile's layout hands its click to the screen's gotoInfo(View) (android:onClick).
        activity.getClass().getMethod("gotoInfo", View.class).invoke(activity, tile[0]);
        return WmsSteps.nextStarted(activity);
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

    private static void settle() throws InterruptedException {
        long until = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > until);
    }

    /** Types TEXT into the edit field ID and presses Enter, the way the handheld scanner hands in a code. */
    private static void scan(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Presses the positive button of the dialog on top (the screens' "确认"). */
    private static void confirmDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The message of the error dialog on top (ErrorInfoUtil's dialog_mesage_txt). */
    private static String errorShown() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView text = dialog.findViewById(R.id.dialog_mesage_txt);
        return text == null ? null : text.getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The quantity of SKU at the location (bin, box or staging area) as the server's CheckBin shows it. */
    private BigDecimal stock(String location, String sku) throws Exception {
        JSONObject bin = (JSONObject) WmsSteps.rpc(server, "/app/wms/Pack/ItemCount.aspx", "CheckBin", location);
        for (Object row : bin.getJSONArray("items")) {
            if (sku.equals(((JSONObject) row).getString("sku_id"))) {
                return ((JSONObject) row).getBigDecimal("qty");
            }
        }
        return BigDecimal.ZERO;
    }

    /** W28: receive a purchase into a new box (进仓装箱): nothing scanned refused, then order, new box, SKU and quantity; the box holds them. */
    @Test
    public void receiveIntoBox() throws Exception {
        Activity screen = WmsSteps.open(menu("jincang", "jincangzhuangxian"));
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        confirmDialog();
        settle();
        WmsSteps.await(screen, () -> WmsSteps.told("当前没有扫描商品"));

        scan(screen, R.id.incount_plus_order_edit, "70001");
        settle();
        scan(screen, R.id.incount_box_no_edit, "");
        settle();
        scan(screen, R.id.incount_goods_no_edit, "6901234500011");
        settle();
        scan(screen, R.id.incount_goods_num_edit, "3");
        settle();
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "保存成功，箱号为：") != null);
        String packId = WmsSteps.textView(screen, "保存成功，箱号为：").getText().toString().replaceAll(".*箱号为：", "").trim();
        assertEquals(new BigDecimal(3), stock(packId, "TS001-RED-M"));
    }

    /** W29: receive a supplier's box by its label (按箱进仓): the box's goods come in and show; a box already in is refused. */
    @Test
    public void receiveByBoxLabel() throws Exception {
        Activity screen = WmsSteps.open(menu("jincang", "anxiangjincang"));
        scan(screen, R.id.incount_box_no_edit, "XP7000101");
        WmsSteps.await(screen, () -> "1".equals(((TextView) screen.findViewById(R.id.count)).getText().toString()));
        assertEquals(new BigDecimal(10), stock("XP7000101", "TS001-RED-M"));

        scan(screen, R.id.incount_box_no_edit, "XP7000101");
        WmsSteps.await(screen, () -> errorShown() != null);
        assertEquals("箱【XP7000101】已入库", errorShown());
        assertEquals("1", ((TextView) screen.findViewById(R.id.count)).getText().toString());
    }

    /** A print job went to the network printer's service (ServicesPrint); the screens' other services are passed over. */
    private static boolean printed() {
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ServicesPrint.class.getName().equals(next.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** W31: reprint a box label (补打箱唛): an empty scan refused, then the box's bin shown and its label sent to the printer. */
    @Test
    public void reprintBoxLabel() throws Exception {
        Activity screen = WmsSteps.open(menu("jincang", "budaxiangmai"));
        // The box-label printer (PACK), as the print settings screen keeps it.
        AppConfig.setMapVal("PrinterSetting", new JSONObject().fluentPut("PACK", new JSONObject().fluentPut("id", 3).fluentPut("ip", "127.0.0.1").fluentPut("port", 9100)).toJSONString());
        scan(screen, R.id.mark_print_pack_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请先扫描箱号|商品唯一码"));

        scan(screen, R.id.mark_print_pack_edit, "P00001");
        WmsSteps.await(screen, () -> printed());
        assertEquals("B-01-01", ((TextView) screen.findViewById(R.id.mark_print_bin_text)).getText().toString());
        assertEquals("补打箱唛 P00001", workLog("箱唛").getJSONObject(0).getString("description"));
    }

    /** W32: a batch of box labels (批量打印箱唛): a wrong count refused, then three empty boxes made and their labels sent to the printer. */
    @Test
    public void printBatchOfBoxLabels() throws Exception {
        Activity screen = WmsSteps.open(menu("jincang", "piliangdayinmai"));
        // The box-label printer (PACK), as the print settings screen keeps it.
        AppConfig.setMapVal("PrinterSetting", new JSONObject().fluentPut("PACK", new JSONObject().fluentPut("id", 3).fluentPut("ip", "127.0.0.1").fluentPut("port", 9100)).toJSONString());
        scan(screen, R.id.mark_print_batch_num_edit, "0");
        WmsSteps.await(screen, () -> WmsSteps.told("请输入正确的数量"));

        scan(screen, R.id.mark_print_start_pack_edit, "XM");
        scan(screen, R.id.mark_print_batch_num_edit, "3");
        settle();
        screen.findViewById(R.id.mark_print_confirm_btn).performClick();
        WmsSteps.await(screen, () -> printed());
        assertEquals("新建空箱3个并打印箱唛", workLog("箱唛").getJSONObject(0).getString("description"));
    }

    /** W34: receive goods by unique code (收货登记): an empty scan refused, a piece registered into the receiving staging area. */
    @Test
    public void receiveByUniqueCode() throws Exception {
        Activity screen = WmsSteps.open(menu("shouhuobysn", null));
        BigDecimal before = stock("进货暂存位", "TS001-BLK-M");
        scan(screen, R.id.sn_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请确认是否是唯一码"));

        scan(screen, R.id.sn_edit, "SN250110101");
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "登记成功") != null);
        assertTrue(WmsSteps.textView(screen, "登记成功").getText().toString().contains("【SN250110101】收货成功"));
        assertEquals(before.add(BigDecimal.ONE), stock("进货暂存位", "TS001-BLK-M"));

        scan(screen, R.id.sn_edit, "SN250110201");
        WmsSteps.await(screen, () -> errorShown() != null);
        assertEquals("唯一码【SN250110201】已收货", errorShown());
    }

    /** The operation log lines of this TYPE that the server's work-log query (/webapi/WmsApi/WorkLog/GetWorkLog) shows. */
    private JSONArray workLog(String type) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/webapi/WmsApi/WorkLog/GetWorkLog").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        String body = new JSONObject().fluentPut("data", new JSONObject().fluentPut("Types", new JSONArray(List.of(type))).fluentPut("PageSize", 50)).toJSONString();
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = JSON.parseObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        Object data = reply.get("data");
        return data instanceof JSONArray ? (JSONArray) data : ((JSONObject) data).getJSONArray(((JSONObject) data).containsKey("data") ? "data" : "list");
    }

    /** W30: quality-inspection entry (质检录入): nothing scanned and an unknown inspector refused, then a SKU's inspection saved. */
    @Test
    public void qualityInspectionEntry() throws Exception {
        Activity screen = WmsSteps.open(menu("jincang", "zhijianluru"));
        screen.findViewById(R.id.btn_confirm).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("当前没有扫描商品"));
        scan(screen, R.id.et_qc_input, "nobody");
        WmsSteps.await(screen, () -> errorShown() != null);
        assertEquals("质检员【nobody】不存在", errorShown());
        WmsSteps.dismissDialog();

        scan(screen, R.id.et_qc_input, "demo");
        WmsSteps.await(screen, () -> "演示管理员".equals(((EditText) screen.findViewById(R.id.et_qc_input)).getText().toString()));
        scan(screen, R.id.et_sku, "6901234500011");
        settle();
        scan(screen, R.id.et_qty, "3");
        settle();
        screen.findViewById(R.id.btn_confirm).performClick();
        WmsSteps.await(screen, () -> "质检录入成功".equals(toast()));
        assertEquals("质检录入 1种商品", workLog("质检").getJSONObject(0).getString("description"));
    }

    /** W37: put a box away whole (按箱上架): the box, its own code as the goods, then the bin; the box stands on the bin. */
    @Test
    public void putAwayByBox() throws Exception {
        WmsSteps.rpc(server, "/app/wms/InCount/InCount.aspx", "CheckPackAndIn", new JSONObject().fluentPut("pack_id", "XP7000101").toJSONString());
        Activity screen = WmsSteps.open(menu("shangjia", "anxiangshangjia"));
        settle();
        scan(screen, R.id.on_shelves_box_no_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描箱号"));

        scan(screen, R.id.on_shelves_box_no_edit, "XP7000101");
        settle();
        scan(screen, R.id.on_shelves_no_edit, "XP7000101");
        settle();
        scan(screen, R.id.on_shelves_in_edit, "A-02-02");
        WmsSteps.await(screen, () -> "A-02-02".equals(packBin("XP7000101")));
    }

    /** W39: quick put-away (快速上架): an empty SKU refused, then SKU and quantity received straight onto a bin. */
    @Test
    public void quickPutAway() throws Exception {
        Activity screen = WmsSteps.open(menu("shangjia", "kuaisushangjia"));
        settle();
        scan(screen, R.id.on_shelves_no_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("商品编码不能为空！"));

        scan(screen, R.id.on_shelves_no_edit, "6901234500011");
        settle();
        scan(screen, R.id.on_shelves_num_edit, "2");
        settle();
        scan(screen, R.id.on_shelves_in_edit, "A-01-01");
        WmsSteps.await(screen, () -> WmsSteps.told("商品上架成功！"));
        assertEquals(new BigDecimal(42), stock("A-01-01", "TS001-RED-M"));
    }

    /** W40: put away by inbound order (按单上架): its lines, more than the staging area holds refused, then a quantity onto a bin. */
    @Test
    public void putAwayByOrder() throws Exception {
        JSONObject in = (JSONObject) WmsSteps.rpc(server, "/app/wms/InCount/InCount.aspx", "InCount", new JSONObject().fluentPut("poId", "70001")
                .fluentPut("items", new JSONArray(List.of(new JSONObject().fluentPut("SkuId", "TS001-RED-L").fluentPut("Qty", 4)))).toJSONString());
        Activity screen = WmsSteps.open(menu("shangjia", "andanshangjia"));
        scan(screen, R.id.et_io_id, in.getString("io_id"));
        settle();
        scan(screen, R.id.et_sku_id, "6901234500028");
        settle();
        scan(screen, R.id.et_qty, "5");
        WmsSteps.await(screen, () -> WmsSteps.told("暂存位数量不足"));
        WmsSteps.dismissDialog();

        scan(screen, R.id.et_qty, "3");
        settle();
        scan(screen, R.id.et_sku_id, "");
        scan(screen, R.id.et_bin, "A-01-02");
        WmsSteps.await(screen, () -> WmsSteps.told("商品上架成功！"));
        assertEquals(new BigDecimal(28), stock("A-01-02", "TS001-RED-L"));
        assertEquals(BigDecimal.ONE, stock("进货暂存位", "TS001-RED-L"));
    }

    /** W41: put away from a mobile bin (移动仓位上架): no mobile bin refused, then a SKU from the cart onto a bin. */
    @Test
    public void putAwayFromMobileBin() throws Exception {
        BigDecimal before = stock("A-02-02", "SK003-WHT");
        Activity screen = WmsSteps.open(menu("shangjia", "ydcwsj"));
        settle();
        scan(screen, R.id.et_dynamic_bin, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描移动仓位"));

        scan(screen, R.id.et_dynamic_bin, "M-CART-01");
        settle();
        scan(screen, R.id.et_sku_id, "6901234500066");
        settle();
        scan(screen, R.id.et_qty, "2");
        settle();
        scan(screen, R.id.et_bin, "A-02-02");
        WmsSteps.await(screen, () -> stockOrZero("A-02-02", "SK003-WHT").compareTo(before.add(new BigDecimal(2))) == 0);
        assertEquals(new BigDecimal(4), stock("M-CART-01", "SK003-WHT"));
    }

    /** W43: AGV put-away (AGV上架): no box refused, then a box's transport task from its bin; the AGV task list holds it. */
    @Test
    public void agvPutAway() throws Exception {
        Activity screen = WmsSteps.open(menu("agv", "agvshangjia"));
        settle();
        scan(screen, R.id.on_shelves_packet_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描箱号"));

        scan(screen, R.id.on_shelves_packet_edit, "P00001");
        settle();
        scan(screen, R.id.on_shelves_from_edit, "B-01-01");
        settle();
        scan(screen, R.id.on_shelves_to_edit, "A-02-02");
        WmsSteps.await(screen, () -> WmsSteps.told("指令发送成功！"));
        JSONObject tasks = (JSONObject) WmsSteps.rpc(server, "/app/wms/ToPack/ToBin.aspx", "LoadAGVTasks",
                new JSONObject().fluentPut("page_index", 1).fluentPut("page_size", 25).fluentPut("status", "WaitReception").toJSONString());
        assertEquals("P00001", tasks.getJSONArray("datas").getJSONObject(0).getString("pack_id"));
        assertEquals("A-02-02", tasks.getJSONArray("datas").getJSONObject(0).getString("end_point"));
    }

    private BigDecimal stockOrZero(String location, String sku) {
        try {
            return stock(location, sku);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** The bin the server's box lookup (Combine.aspx LoadPackInfo) gives for this box. */
    private String packBin(String packId) {
        try {
            Object info = WmsSteps.rpc(server, "/app/wms/Combine.aspx", "LoadPackInfo", packId);
            return info instanceof JSONObject ? ((JSONObject) info).getString("bin") : String.valueOf(info);
        } catch (Exception e) {
            return null;
        }
    }
}
