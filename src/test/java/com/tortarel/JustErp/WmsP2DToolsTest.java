package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpFullPickActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpQuickSaleBySnActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpQuickSalePickActivity;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.activity.ErpTopSpeedSaleLabelScanActivity;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.activity.PickupArrivedActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import erpserver.ErpStubServer;

/**
 * WMS part 3, quick sale (P2D) and the tools, from the app's start: login on the stand-in server, the WMS home
 * (app.wms.MainActivity, what /wms/main opens), its menu tile (and sub-menu tile), then the job's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsP2DToolsTest {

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
        return click(open(next), child);
    }

    /** Waits for the menu tile of CODE, taps it and returns the Intent that the tap starts. */
    private static Intent click(Activity activity, String code) throws Exception {
        View[] tile = new View[1];
        Screens.waitFor(() -> {
            layOut(activity);
            return (tile[0] = find(activity.getWindow().getDecorView(), code)) != null;
        });
        if (tile[0].hasOnClickListeners()) {
            tile[0].performClick();
        } else {
            // the menu layouts name gotoInfo(View) as the tile's onClick
            activity.getClass().getMethod("gotoInfo", View.class).invoke(activity, tile[0]);
        }
        return next(activity);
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

    /** Waits until the app shows MESSAGE (a part of it), as a toast or in a dialog. */
    private static void waitForMessage(String message) throws Exception {
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(message)
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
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

    private static void scan(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Taps the grid cell that shows TEXT. */
    private static void tapCell(Activity activity, RecyclerView grid, String text) throws Exception {
        View[] cell = new View[1];
        Screens.waitFor(() -> {
            layOut(activity);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (dialogText(grid.getChildAt(i)).contains(text)) cell[0] = grid.getChildAt(i);
            }
            return cell[0] != null;
        });
        cell[0].performClick();
    }

    /** The row of the seeding list that shows SKU. */
    private static View seedRow(Activity activity, RecyclerView rows, String sku) {
        layOut(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView id = rows.getChildAt(i).findViewById(R.id.tv_sku_id);
            if (id != null && id.getText().toString().equals(sku)) return rows.getChildAt(i);
        }
        return null;
    }

    private String fullPickBins() {
        return aspx("/app/wms/P2D/CreateCheckout.aspx", "DistrictList", "{\"SendMode\":\"full_send\",\"OrderRange\":\"0\"}");
    }

    @Test
    public void quickSaleFullPickScansTheOrdersCodesAndFinishesTheBatch() throws Exception {
        ErpFullPickActivity zones = open(menu("kuaixiaojianhuo", "zhengdanjianxuan"));
        tapCell(zones, zones.findViewById(R.id.zoom_ry), "快销A区");
        RecyclerView boxes = zones.findViewById(R.id.box_ry);
        tapCell(zones, boxes, "KX-A-01");
        layOut(zones);
        assertEquals(1, boxes.getAdapter().getItemCount());

        ErpQuickSalePickActivity pick = open(next(zones));
        Screens.waitFor(() -> "KX-A-01".equals(((TextView) pick.findViewById(R.id.tv_pick_bin)).getText().toString()));
        EditText sn = pick.findViewById(R.id.edit_sku);
        scan(sn, "KX250003");
        waitForMessage("扫描唯一码有误，正确的唯一码为KX250001");
        ShadowDialog.getLatestDialog().dismiss();

        scan(sn, "KX250001");
        assertEquals("1", ((TextView) pick.findViewById(R.id.tv_pick_qty)).getText().toString());
        scan(sn, "KX250002");
        Screens.waitFor(pick::isFinishing);
        assertEquals("[]", fullPickBins());
    }

    @Test
    public void uniqueCodeRegistrationCompletesTheOrderForWholePicking() throws Exception {
        ErpQuickSaleBySnActivity register = open(menu("weiyimasaomiao", null));
        EditText sn = register.findViewById(R.id.sn_edit);
        scan(sn, "");
        waitForMessage("请确认是否是唯一码");
        scan(sn, "KX259999");
        waitForMessage("唯一码【KX259999】不存在");
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(!fullPickBins().contains("KX-A-02"));

        scan(sn, "KX250004");
        TextView info = register.findViewById(R.id.tv_info);
        Screens.waitFor(() -> info.getText().toString().equals("唯一码【KX250004】到货登记成功"));
        assertTrue(fullPickBins().contains("KX-A-02"));
        scan(sn, "kx250004");
        waitForMessage("唯一码[kx250004] 已扫描！");
    }

    @Test
    public void labelScanWithCabinetCheckTakesOnlyTheCabinetsOwnLabels() throws Exception {
        ErpTopSpeedSaleLabelScanActivity scan = open(menu("kxbqsm", null));
        ((CompoundButton) scan.findViewById(R.id.sc_check_bind_id)).setChecked(true);
        EditText sn = scan.findViewById(R.id.sn_edit);
        scan(sn, "");
        waitForMessage("校验播种柜不能为空！");
        Screens.waitFor(() -> ReflectionHelpers.getField(scan, "mBindIdList") != null);
        scan(sn, "KX250004");
        waitForMessage("请先扫描播种柜！");

        scan(sn, "KX-A-01");
        TextView cabinet = scan.findViewById(R.id.tv_sn_info);
        assertEquals("KX-A-01", cabinet.getText().toString());
        scan(sn, "KX250004");
        waitForMessage("快销标签【KX250004】属于播种柜KX-A-02，不是KX-A-01");
        ShadowDialog.getLatestDialog().dismiss();

        scan(sn, "KX-A-02");
        scan(sn, "KX250004");
        TextView info = scan.findViewById(R.id.tv_info);
        Screens.waitFor(() -> info.getText().toString().equals("唯一码【KX250004】已到货，放入播种柜KX-A-02"));
        assertEquals("已扫描：1", ((TextView) scan.findViewById(R.id.tv_check_sku_qty)).getText().toString());
        assertTrue(fullPickBins().contains("KX-A-02"));
    }

    @Test
    public void stallPickupArrivalAsksTheQuantityOfAScannedSku() throws Exception {
        PickupArrivedActivity arrived = open(menu("nhbqsm", null));
        EditText code = arrived.findViewById(R.id.sn_edit);
        scan(code, "");
        waitForMessage("请扫描");
        TextView info = arrived.findViewById(R.id.tv_info);
        scan(code, "6901234500011");
        Screens.waitFor(() -> info.getText().toString().equals("【6901234500011】没有待到仓的拿货"));

        scan(code, "6901234500035");
        Screens.waitFor(() -> info.getText().toString().equals("请输入到仓数量，待到仓5件"));
        EditText qty = arrived.findViewById(R.id.arrive_num_edit);
        scan(qty, "6");
        Screens.waitFor(() -> info.getText().toString().equals("到仓数量6超过待到仓数量5"));
        scan(qty, "3");
        Screens.waitFor(() -> "已到货数量：3".equals(((TextView) arrived.findViewById(R.id.tv_check_sku_qty)).getText().toString()));
        assertTrue(api("/webapi/WmsApi/PDAP2DSkuSn/StallInReceive", "{\"skuSn\":\"TS001-BLK-M\"}").contains("待到仓2件"));
    }

    @Test
    public void quickSaleSeedingSeedsTheWaitingPiecesIntoTheCabinet() throws Exception {
        Activity seed = open(menu("kxbzcx", null));
        RecyclerView rows = seed.findViewById(R.id.rv_p2d_seed);
        View[] row = new View[1];
        WmsSteps.await(seed, () -> (row[0] = seedRow(seed, rows, "SK003-WHT")) != null);
        assertEquals("1", ((TextView) row[0].findViewById(R.id.tv_wait_seed_qty)).getText().toString());
        row[0].findViewById(R.id.tv_seed).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("待播：1", ((TextView) dialog.findViewById(R.id.tv_seed_status)).getText().toString());
        dialog.findViewById(R.id.iv_add).performClick();
        waitForMessage("数量不能超过待播种数");

        dialog.findViewById(R.id.ll_sure).performClick();
        waitForMessage("播种成功");
        Screens.waitFor(() -> seedRow(seed, rows, "SK003-WHT").findViewById(R.id.tv_seed_done).getVisibility() == View.VISIBLE);
        assertTrue(api("/webapi/WmsApi/PDAP2DSkuSn/LoadBindManager", "{\"isComplete\":1}").contains("\"skuId\":\"SK003-WHT\""));
    }

    @Test
    public void operationLogListsTheScannedSkusOperations() throws Exception {
        aspx("/app/scm/PurchaseWave/CancelSkuSn.aspx", "RegisterSkusn", "KX250004", true);
        Activity log = open(menu("caozuorizhi", null));
        EditText sku = log.findViewById(R.id.ed_input);
        TextView count = log.findViewById(R.id.op_count_tv);
        scan(sku, "CAP004-BLK");
        Screens.waitFor(() -> count.getText().toString().equals("操作条数：0"));

        scan(sku, "SK003-WHT");
        Screens.waitFor(() -> count.getText().toString().equals("操作条数：1"));
        RecyclerView list = log.findViewById(R.id.task_list);
        Screens.waitFor(() -> {
            layOut(log);
            return list.getChildCount() == 1;
        });
        assertEquals("唯一码登记：SK003-WHT", ((TextView) list.getChildAt(0).findViewById(R.id.operate_tv)).getText().toString());
    }

    @Test
    public void quickSaleScanSoundSettingsAreKept() throws Exception {
        Activity sounds = open(menu("tishiyinshezhi", null));
        sounds.findViewById(R.id.btn_speed_label_scan).performClick();
        Intent settings = Shadows.shadowOf(sounds).getNextStartedActivity();
        Activity speed = open(settings);
        ((CompoundButton) speed.findViewById(R.id.ss_search_sound)).setChecked(true);
        soundOption(speed, "播报柜号").performClick();

        Activity again = open(settings);
        assertTrue(((CompoundButton) again.findViewById(R.id.ss_search_sound)).isChecked());
        assertTrue(soundOption(again, "播报柜号").isChecked());
        assertTrue(!soundOption(again, "店铺简称").isChecked());
    }

    /** The check box of the sound option named DESC. */
    private static CompoundButton soundOption(Activity activity, String desc) throws Exception {
        RecyclerView options = activity.findViewById(R.id.mrv_sound_content);
        CompoundButton[] box = new CompoundButton[1];
        Screens.waitFor(() -> {
            layOut(activity);
            for (int i = 0; i < options.getChildCount(); i++) {
                if (((TextView) options.getChildAt(i).findViewById(R.id.item_desc)).getText().toString().equals(desc)) {
                    box[0] = options.getChildAt(i).findViewById(R.id.item_cb);
                }
            }
            return box[0] != null;
        });
        return box[0];
    }

    @Test
    public void perItemScanDefaultIsKeptAndShownAgain() throws Exception {
        Intent intent = menu("zhuojiansaomiao", null);
        Activity settings = open(intent);
        settingSwitch(settings, "入库逐件扫描").setChecked(true);
        assertEquals("true", JustSP.get().getString("IN_COUNT_EACH"));

        Activity again = open(intent);
        assertTrue(settingSwitch(again, "入库逐件扫描").isChecked());
        assertTrue(!settingSwitch(again, "出库逐件扫描").isChecked());
        assertEquals("false", JustSP.get().getString("OUT_COUNT_EACH"));
    }

    private static CompoundButton settingSwitch(Activity activity, String text) {
        ViewGroup list = activity.findViewById(R.id.scan_each_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.each_scan_info_txt)).getText().toString().equals(text)) {
                return list.getChildAt(i).findViewById(R.id.each_scan_info_slide);
            }
        }
        throw new AssertionError("no setting " + text);
    }

    @Test
    public void skuCapacitySetsTheLimitsOfABin() throws Exception {
        // The capacity tile shows only with the upgraded replenishment, which the stand-in company has off.
        ((JSONObject) ReflectionHelpers.getField(server, "db")).getJSONObject("wmsSettingH20").put("IsEnableWmsAddwaveUpgrade", true);
        Activity capacity = open(menu("shangpinkurong", null));
        EditText sku = capacity.findViewById(R.id.et_sku);
        EditText bin = capacity.findViewById(R.id.et_bin);
        scan(bin, "A-01-01");
        waitForMessage("请先扫描商品");
        ShadowDialog.getLatestDialog().dismiss();

        scan(sku, "6901234500011");
        TextView limits = capacity.findViewById(R.id.tv_sku_capacity);
        Screens.waitFor(() -> limits.getText().toString().startsWith("商品库容"));
        scan(bin, "A-01-01");
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("仓位【A-01-01】库容", Shadows.shadowOf(dialog).getTitle().toString());
        EditText[] edits = editTexts(dialog.getWindow().getDecorView());
        edits[0].setText("5");
        edits[1].setText("8");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMessage("下限不能大于上限");
        ShadowDialog.getLatestDialog().dismiss();

        scan(bin, "A-01-01");
        android.app.AlertDialog second = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText[] limitsEdit = editTexts(second.getWindow().getDecorView());
        limitsEdit[0].setText("50");
        limitsEdit[1].setText("10");
        second.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> api("/webapi/WmsApi/SkuCapacity/GetSkuCapacity", "{\"skuId\":\"TS001-RED-M\"}")
                .contains("{\"bin\":\"A-01-01\",\"maxQty\":50,\"minQty\":10}"));
    }

    /** The text fields of a dialog, in order. */
    private static EditText[] editTexts(View root) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (!todo.isEmpty()) {
            View v = todo.pollFirst();
            if (v instanceof EditText) found.add((EditText) v);
            if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) todo.addFirst(((ViewGroup) v).getChildAt(i));
        }
        return found.toArray(new EditText[0]);
    }

    @Test
    public void labelReprintSendsTheLabelsPrintCommand() throws Exception {
        Activity reprint = open(menu("kxbqbd", null));
        EditText code = reprint.findViewById(R.id.ed_search);
        scan(code, "KX250001");
        waitForMessage("请配置打印信息");
        assertEquals("com.tortarel.JustErp.app.mobile.page.other.ui.PrintSetActivity", next(reprint).getComponent().getClassName());

        // the label template and printer, as the print settings store them for quick-sale labels
        JustSP.get().putString(QrSettingBean.getKeyTemplateId("快销采购"), "3");
        JustSP.get().putString(QrSettingBean.getKeyBrandId("快销采购"), "1");
        JustSP.get().putString(QrSettingBean.getKeyModelId("快销采购"), "TSC-244");
        scan(code, "KX259999");
        waitForMessage("商品编码【KX259999】不存在");
        ShadowDialog.getLatestDialog().dismiss();

        scan(code, "KX250001");
        Screens.waitFor(() -> api("/webapi/WmsApi/WorkLog/GetWorkLog", "{\"SkuIds\":[\"TS001-RED-M\"]}").contains("补打快销标签KX250001 播种柜KX-A-01"));
        Screens.waitFor(() -> code.getText().toString().isEmpty());
    }

    @Test
    public void hotSellerGroupBecomesAPickWave() throws Exception {
        Activity hot = open(menu("baokuan", null));
        RecyclerView groups = hot.findViewById(R.id.recycler_view);
        View[] row = new View[1];
        WmsSteps.await(hot, () -> {
            layOut(hot);
            for (int i = 0; i < groups.getChildCount(); i++) {
                if (dialogText(groups.getChildAt(i)).contains("SK003-WHT")) row[0] = groups.getChildAt(i);
            }
            return row[0] != null;
        });
        assertEquals("待成批3单", ((TextView) row[0].findViewById(R.id.tv_order_nub)).getText().toString());
        row[0].performClick();
        waitForMessage("SK003-WHT*3,共3单是否生成销售波次批次");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        Intent pick = next(hot);
        assertEquals("com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickActivity", pick.getComponent().getClassName());
        assertTrue(!aspx("/app/wms/Wave/IntelligenceWave.aspx", "LoadSimulationData").contains("SK003-WHT"));
    }

    @Test
    public void expressPrinterSettingKeepsTheChosenPrinter() throws Exception {
        Activity settings = open(menu("dayinshezhi", null));
        ListView companies = settings.findViewById(R.id.phone_menu_list);
        Screens.waitFor(() -> companies.getAdapter().getCount() > 3);
        companies.performItemClick(null, row(companies, "顺丰速运"), 0);
        waitForMessage("服务器暂无打印机配置~");
        ShadowDialog.getLatestDialog().dismiss();

        companies.performItemClick(null, row(companies, "中通快递"), 0);
        waitForMessage("请选择打印机");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> dialogText(companies.getAdapter().getView(row(companies, "中通快递"), null, companies)).contains("192.168.1.51:9100(76*130)"));
        assertTrue(AppConfig.getMapVal("PrinterSetting").contains("\"ip\":\"192.168.1.51\""));
    }

    /** The position of the list row that shows TEXT. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (dialogText(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void packRegistrationByExpressNumberCountsTheParcelOnce() throws Exception {
        Activity types = open(menu("gongzuoliangburu", null));
        RecyclerView grid = types.findViewById(R.id.lv_work_add_type);
        View[] cell = new View[1];
        Screens.waitFor(() -> {
            layOut(types);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (dialogText(grid.getChildAt(i)).contains("打包登记")) cell[0] = grid.getChildAt(i).findViewById(R.id.layout_work_add_type);
            }
            return cell[0] != null;
        });
        cell[0].performClick();
        Activity list = open(next(types));
        list.findViewById(R.id.layout_express_number).performClick();
        Activity register = open(next(list));
        EditText express = register.findViewById(R.id.edit_expressNumber);
        scan(express, "ZT7799999999");
        waitForMessage("快递单号【ZT7799999999】不存在");
        ShadowDialog.getLatestDialog().dismiss();

        scan(express, "ZT7700000001");
        waitForMessage("补入成功");
        assertEquals("1", ((TextView) register.findViewById(R.id.tv_packageNum)).getText().toString());
        scan(express, "ZT7700000001");
        waitForMessage("订单重复登记");
        assertTrue(api("/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"打包登记\"]}").contains("快递单ZT7700000001"));
    }

    @Test
    public void splitPickOffersTheBinsWithTheLowestArrivalRateAsked() throws Exception {
        ErpFullPickActivity split = open(menu("kuaixiaojianhuo", "chaidanjianxuan"));
        RecyclerView boxes = split.findViewById(R.id.box_ry);
        Screens.waitFor(() -> boxes.getAdapter().getItemCount() == 2);
        EditText minimum = split.findViewById(R.id.mini_edit);
        scan(minimum, "");
        waitForMessage("数量信息不能为空！");

        scan(minimum, "60");
        Screens.waitFor(() -> boxes.getAdapter().getItemCount() == 1);
        tapCell(split, boxes, "KX-A-01");
        assertEquals("split_send", next(split).getStringExtra("mSendMode"));
    }
}
