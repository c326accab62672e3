package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.sp.SPUtil;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import erpserver.ErpStubServer;

/**
 * WMS part 2, from the app's start: login on the stand-in server, the WMS home (app.wms.MainActivity, what /wms/main
 * opens), its menu tile and sub-menu tile, then the job's screen: receiving purchases, putting away, moving stock and
 * counting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsInboundTest {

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
    }

    /** Logs in, opens the WMS home, taps the tile CODE (and in its sub-menu the tile CHILD) and returns the Intent it starts. */
    private Intent menu(String code, String child) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        // With a cached config the WMS home fills its menu from a runnable posted to its window, which is never attached
        // here (a loading spinner keeps Robolectric from showing it); without one it asks the server (GetAppConfig).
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

    /** Waits for the menu tile of CODE, taps it and returns the Intent that the tap starts. */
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

    /** Starts the screen of the Intent the menu built. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).create().start().resume().get();
    }

    /** Types TEXT into the edit field ID and presses Enter, the way the handheld scanner hands in a code. */
    private static void scan(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The stand-in server's answer (ReturnValue) to the aspx call PAGE / METHOD with ARGS: the next query a screen makes. */
    private Object query(String page, String method, Object... args) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + page).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String param = JSON.toJSONString(new JSONObject().fluentPut("Method", method).fluentPut("Args", args));
        try (OutputStream out = http.getOutputStream()) {
            out.write(("__CALLBACKPARAM=" + URLEncoder.encode(param, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = JSON.parseObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return reply.get("ReturnValue");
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

    private static void settle() throws InterruptedException {
        long until = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > until);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The quantity of SKU at the location (bin, pack or staging) as the server's CheckBin shows it. */
    private BigDecimal stock(String location, String sku) throws Exception {
        JSONObject bin = (JSONObject) query("/app/wms/Pack/ItemCount.aspx", "CheckBin", location);
        for (Object row : bin.getJSONArray("items")) {
            if (sku.equals(((JSONObject) row).getString("sku_id"))) {
                return ((JSONObject) row).getBigDecimal("qty");
            }
        }
        return BigDecimal.ZERO;
    }

    /** W27: receive goods against purchase order 70001 (默认进仓): the order, a SKU, its quantity, then 入库. */
    @Test
    public void receivePurchase() throws Exception {
        Activity screen = open(menu("jincang", "morenjincang"));
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        confirmDialog();
        settle();
        assertEquals("当前没有扫描商品", toast());

        scan(screen, R.id.incount_plus_order_edit, "70001");
        settle();
        assertTrue(Screens.texts(screen).contains("70001"));
        scan(screen, R.id.incount_goods_no_edit, "6901234500011");
        settle();
        scan(screen, R.id.incount_goods_num_edit, "3");
        settle();
        assertTrue(Screens.texts(screen).contains("入库清单（3）"));
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        confirmDialog();
        Screens.waitFor(() -> "保存成功".equals(toast()));

        JSONObject po = (JSONObject) query("/app/wms/InCount/InCount.aspx", "LoadPurchaseInDetails", "70001");
        assertEquals(47, po.getJSONObject("unIOItems").getIntValue("TS001-RED-M"));
        assertEquals(new BigDecimal(13), stock("进货暂存位", "TS001-RED-M"));
    }

    /** W36: put goods from the receiving staging area on a bin (进仓上架): SKU, quantity, bin. */
    @Test
    public void putAway() throws Exception {
        Intent intent = menu("shangjia", "jincangshangjia");
        assertEquals("in", intent.getStringExtra("default_pack_type"));
        Activity screen = open(intent);
        settle();
        scan(screen, R.id.on_shelves_no_edit, "");
        settle();
        assertEquals("商品编码不能为空！", toast());

        scan(screen, R.id.on_shelves_no_edit, "6901234500011");
        settle();
        scan(screen, R.id.on_shelves_num_edit, "5");
        settle();
        scan(screen, R.id.on_shelves_in_edit, "A-01-01");
        Screens.waitFor(() -> stockOrZero("A-01-01").intValue() == 45);

        assertEquals(new BigDecimal(5), stock("进货暂存位", "TS001-RED-M"));
    }

    private BigDecimal stockOrZero(String bin) {
        try {
            return stock(bin, "TS001-RED-M");
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** W46: move goods from one bin to another (移货): out-bin, SKU, quantity, in-bin. */
    @Test
    public void moveGoods() throws Exception {
        Activity screen = open(menu("yihuo", null));
        settle();
        scan(screen, R.id.move_goods_out_edit, "");
        settle();
        assertEquals("移出位不能为空！", toast());

        scan(screen, R.id.move_goods_out_edit, "A-01-01");
        settle();
        scan(screen, R.id.move_goods_no_edit, "6901234500011");
        settle();
        scan(screen, R.id.move_goods_num_edit, "4");
        settle();
        scan(screen, R.id.move_goods_in_edit, "A-01-02");
        Screens.waitFor(() -> String.valueOf(toast()).startsWith("移入成功"));

        assertEquals(new BigDecimal(36), stock("A-01-01", "TS001-RED-M"));
        assertEquals(new BigDecimal(4), stock("A-01-02", "TS001-RED-M"));
    }

    /** W55: count a bin (商品盘点): bin, SKU, counted quantity, then 确定. */
    @Test
    public void countBin() throws Exception {
        Activity screen = open(menu("pandian", "shangpinpandian"));
        settle();
        scan(screen, R.id.goods_position_edit, "A-01-01");
        settle();
        scan(screen, R.id.goods_no_edit, "");
        settle();
        assertEquals("请扫描商品编号", toast());

        scan(screen, R.id.goods_no_edit, "6901234500011");
        settle();
        scan(screen, R.id.goods_count_edit, "38");
        settle();
        screen.findViewById(R.id.confirm_btn).performClick();
        confirmDialog();
        Screens.waitFor(() -> String.valueOf(toast()).startsWith("已更新"));

        assertEquals(new BigDecimal(38), stock("A-01-01", "TS001-RED-M"));
    }

    /** The order field: an over-long number is refused on the handheld; unknown and unconfirmed orders by the server. */
    @Test
    public void purchaseOrderScanRejectsWrongOrders() throws Exception {
        Activity screen = open(menu("jincang", "morenjincang"));
        scan(screen, R.id.incount_plus_order_edit, "1234567890123456789");
        settle();
        assertEquals("采购单号长度最大为18位！", toast());
        scan(screen, R.id.incount_plus_order_edit, "99999");
        settle();
        assertEquals("采购单【99999】不存在", errorShown());
        scan(screen, R.id.incount_plus_order_edit, "70003");
        settle();
        assertEquals("采购单【70003】状态为待审核，不能入库", errorShown());
        assertEquals("", ((EditText) screen.findViewById(R.id.incount_plus_order_edit)).getText().toString());
    }

    /** Put-away: no bin, and more than the staging area holds, are refused before anything is sent. */
    @Test
    public void putAwayRefusesMissingBinAndTooMuch() throws Exception {
        Activity screen = open(menu("shangjia", "jincangshangjia"));
        settle();
        scan(screen, R.id.on_shelves_no_edit, "6901234500011");
        settle();
        scan(screen, R.id.on_shelves_num_edit, "5");
        settle();
        scan(screen, R.id.on_shelves_in_edit, "");
        settle();
        assertEquals("请扫描仓位", toast());
        scan(screen, R.id.on_shelves_num_edit, "500");
        settle();
        assertEquals("上架数量不能大于暂存位数量", toast());
        assertEquals(new BigDecimal(10), stock("进货暂存位", "TS001-RED-M"));
    }

    /** Moving stock: an unknown out-bin and a SKU that the out-bin does not hold are refused with the server's word. */
    @Test
    public void moveRefusesUnknownBinAndSkuNotInBin() throws Exception {
        Activity screen = open(menu("yihuo", null));
        settle();
        scan(screen, R.id.move_goods_out_edit, "ZZ-99-99");
        settle();
        assertEquals("仓位【ZZ-99-99】不存在", errorShown());
        scan(screen, R.id.move_goods_out_edit, "A-01-01");
        settle();
        scan(screen, R.id.move_goods_no_edit, "6901234500042");
        settle();
        assertEquals("移出位[A-01-01]中不存在商品[JN002-BLU-30]", errorShown());
        assertEquals(new BigDecimal(40), stock("A-01-01", "TS001-RED-M"));
    }
}
