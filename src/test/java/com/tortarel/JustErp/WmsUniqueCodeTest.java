package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
 * WMS part 2: the unique-code jobs, returns to the supplier by unique code (退货登记) and put-away by unique code (唯一码上架);
 * from the app's start: login on the stand-in server as the keeper whose company setting has unique codes on (SkuSnActivated),
 * the WMS home (app.wms.MainActivity), its menu tile and sub-menu tile, then the job's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsUniqueCodeTest {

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
        AppConfig.setMapVal("PrinterSetting", "");
    }

    /** Logs in as the unique-code keeper, opens the WMS home, taps the tile CODE (and in its sub-menu CHILD); returns the Intent it starts. */
    private Intent menu(String code, String child) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "uniquecode", "uniquecode123");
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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** W35: returns by unique code (退货登记): a plain goods code refused, a unique code collected with its supplier, the return registered. */
    @Test
    public void returnByUniqueCode() throws Exception {
        Activity screen = WmsSteps.open(menu("tuihuobysn", null));
        BigDecimal before = stock("进货暂存位", "CAP004-BLK");
        scan(screen, R.id.goods_no_edit, "CAP004-BLK");
        WmsSteps.await(screen, () -> WmsSteps.told("必须扫描唯一码"));
        WmsSteps.dismissDialog();

        scan(screen, R.id.goods_no_edit, "SN250110201");
        WmsSteps.await(screen, () -> "1".equals(text(screen, R.id.back_qty_text)));
        assertEquals("[SN250110201]添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(screen, R.id.supplier_edit).length() > 0);

        screen.findViewById(R.id.confirm_btn).performClick();
        confirmDialog();
        WmsSteps.await(screen, () -> "".equals(text(screen, R.id.back_qty_text)));
        assertTrue(workLog("采购退货").getJSONObject(0).getString("description").endsWith("1种商品（按唯一码）"));
        assertEquals(before.subtract(BigDecimal.ONE), stock("进货暂存位", "CAP004-BLK"));
    }

    /** W38: put-away by unique code (唯一码上架): an empty scan refused, a unique code from the staging area put on a bin. */
    @Test
    public void putAwayByUniqueCode() throws Exception {
        Activity screen = WmsSteps.open(menu("shangjia", "weiyimashangjia"));
        BigDecimal before = stock("A-01-01", "CAP004-BLK");
        scan(screen, R.id.on_shelves_no_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("商品编码不能为空"));

        scan(screen, R.id.on_shelves_no_edit, "SN250110201");
        WmsSteps.await(screen, () -> text(screen, R.id.on_shelves_pack_qty_text).equals("(20)"));
        scan(screen, R.id.on_shelves_in_edit, "A-01-01");
        WmsSteps.await(screen, () -> WmsSteps.told("商品上架成功"));
        assertEquals(before.add(BigDecimal.ONE), stock("A-01-01", "CAP004-BLK"));
        assertEquals(new BigDecimal(19), stock("进货暂存位", "CAP004-BLK"));
    }

    /** Returns by unique code: confirming with nothing scanned asks nothing; a code scanned twice is counted once. */
    @Test
    public void returnCountsEachCodeOnce() throws Exception {
        Activity screen = WmsSteps.open(menu("tuihuobysn", null));
        screen.findViewById(R.id.confirm_btn).performClick();
        assertFalse(WmsSteps.dialogText().contains("确认退货"));

        scan(screen, R.id.goods_no_edit, "SN250110201");
        WmsSteps.await(screen, () -> "1".equals(text(screen, R.id.back_qty_text)));
        scan(screen, R.id.goods_no_edit, "SN250110201");
        WmsSteps.await(screen, () -> WmsSteps.told("唯一码已扫描"));
        assertEquals("1", text(screen, R.id.back_qty_text));
    }

    /** Put-away by unique code: a bin code without its parts refused; a code that lies in no staging area refused by the server. */
    @Test
    public void putAwayRefusesWrongBinAndCodeNotWaiting() throws Exception {
        Activity screen = WmsSteps.open(menu("shangjia", "weiyimashangjia"));
        scan(screen, R.id.on_shelves_in_edit, "A0101");
        WmsSteps.await(screen, () -> WmsSteps.told("仓位扫描错误"));

        scan(screen, R.id.on_shelves_no_edit, "SN250110101");
        WmsSteps.await(screen, () -> WmsSteps.told("唯一码【SN250110101】不在暂存位，不能上架"));
        assertEquals("", text(screen, R.id.on_shelves_no_edit));
    }
}
