/*
 * Drives the stall pickup screens under Robolectric: the stall list, one stall's pickup detail
 * with its to-do and exception tabs, the scan screen, the voided-label screen, bills, their detail
 * and the print settings. Each test checks what the screens show in toasts, dialogs and counts
 * against the server's state, read through the API and the work log. openStall opens the stall
 * list by route and taps into one stall's detail. row finds a list row by its text. scan types a
 * label code and fires the done action. The activities that taps start are pulled from the shadow
 * and opened by hand.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PayDetailActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PayHistoryActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupDetailActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupStallListActivity;
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.PickupUnableActivity;
import com.tortarel.JustErp.app.mobile.page.other.ui.PrintChooseActivity;
import com.tortarel.JustErp.app.mobile.page.other.ui.PrintSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The phone ERP's stall pickup: the stalls with goods to pick up, one stall's goods picked and paid, wrong labels refused, a voided label picked up and today's bill. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileStallPickupTest extends MobileTestBase {

    @Test
    public void aStallsGoodsArePickedUpAndPaidThenWrongLabelsAreRefused() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        TextView todo = detail.findViewById(R.id.tab_todo);
        // Stall 101 starts with three labels waiting, and a commit with none chosen is refused
        // with 请选择标签.
        Screens.waitFor(() -> "待拿货(3)".equals(todo.getText().toString()));
        detail.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "请选择标签".equals(toast()));

        // The check-all row chooses every waiting label, and tv_all_check must read 3.
        detail.findViewById(R.id.ll_check).performClick();
        assertEquals("3", ((TextView) detail.findViewById(R.id.tv_all_check)).getText().toString());
        detail.findViewById(R.id.btn_commit).performClick();
        // The confirm dialog both asks for confirmation and offers to change the amount before
        // paying.
        assertTrue(dialogText().contains("是否确认拿货") && dialogText().contains("修改金额"));
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.btn_confirm).performClick();
        // After the pay confirm, the to-do tab drops to 0. The server's pending list for the stall
        // must be empty, and the work log must record 拿货3件.
        Screens.waitFor(() -> "待拿货(0)".equals(todo.getText().toString()));
        assertTrue(api("/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail", "{\"stallId\":\"ST101\",\"supplierCoId\":\"9301\"}")
                .getJSONObject("data").getJSONArray("pendingSkuList").isEmpty());
        assertTrue(api("/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"档口拿货\"]}").toJSONString().contains("拿货3件"));

        detail.findViewById(R.id.goto_pickup).performClick();
        Intent scanIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        // The scan screen opened from a stall's detail is checked by its class name before it is
        // opened.
        assertEquals(PickupActivity.class.getName(), scanIntent.getComponent().getClassName());
        PickupActivity scan = open(PickupActivity.class, scanIntent);
        // Three refusals follow, each naming the code in its toast: NH26010101 was just picked up,
        // NH26020101 belongs to another stall, and NH-NONE is unknown.
        scan(scan, "NH26010101");
        Screens.waitFor(() -> "唯一码已拿货[NH26010101]".equals(toast()));
        scan(scan, "NH26020101");
        Screens.waitFor(() -> "当前标签不属于该档口[NH26020101]".equals(toast()));
        scan(scan, "NH-NONE");
        Screens.waitFor(() -> "唯一码不存在[NH-NONE]".equals(toast()));
    }

    @Test
    public void labelsRegisteredOutOfStockMoveToTheExceptionsAndTheScanRefusesThem() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        TextView todo = detail.findViewById(R.id.tab_todo), exception = detail.findViewById(R.id.tab_exception);
        Screens.waitFor(() -> "待拿货(3)".equals(todo.getText().toString()));
        // Marking labels out of stock with none chosen is refused in the same way as a commit.
        detail.findViewById(R.id.btn_lack).performClick();
        Screens.waitFor(() -> "请选择标签".equals(toast()));

        detail.findViewById(R.id.ll_check).performClick();
        detail.findViewById(R.id.btn_lack).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // All three labels marked out of stock move from the to-do tab to the exception tab, so
        // the counts read 3 and 0.
        Screens.waitFor(() -> "拿货异常(3)".equals(exception.getText().toString()));
        assertEquals("待拿货(0)", todo.getText().toString());

        detail.findViewById(R.id.goto_pickup).performClick();
        PickupActivity scan = open(PickupActivity.class, Shadows.shadowOf(detail).getNextStartedActivity());
        // The scan is repeated inside the wait until the toast reads 档口缺货, so a scan made before
        // the server reports the new status is simply tried again.
        Screens.waitFor(() -> {
            scan(scan, "NH26010102");
            return "档口缺货[NH26010102]".equals(toast());
        });
    }

    @Test
    public void scannedLabelsArePickedUpOnceFromTheScanScreen() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        Screens.waitFor(() -> "待拿货(3)".equals(((TextView) detail.findViewById(R.id.tab_todo)).getText().toString()));
        detail.findViewById(R.id.goto_pickup).performClick();
        PickupActivity scan = open(PickupActivity.class, Shadows.shadowOf(detail).getNextStartedActivity());
        // The count label reads 已选 n（扫码 n，点数 n）: the total chosen, then how many were scanned and
        // how many were counted.
        TextView count = scan.findViewById(R.id.check_total_text);
        // A commit with nothing scanned is refused with 请先扫码拿货.
        scan.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "请先扫码拿货".equals(toast()));

        scan(scan, "NH26010201");
        Screens.waitFor(() -> "已选 1（扫码 1，点数 0）".equals(count.getText().toString()));
        // Scanning the same label a second time is refused as 重复扫描, and the count stays at 1.
        scan(scan, "NH26010201");
        Screens.waitFor(() -> "重复扫描".equals(toast()));
        assertEquals("已选 1（扫码 1，点数 0）", count.getText().toString());
        scan.findViewById(R.id.btn_commit).performClick();
        assertTrue(dialogText().contains("是否确认拿货"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "拿货成功".equals(toast()));
        // After a successful pickup, the scan screen clears its selection back to zero.
        Screens.waitFor(() -> "已选 0（扫码 0，点数 0）".equals(count.getText().toString()));
        // The first pending SKU of stall 101 is expected to keep 2 labels once NH26010201 has been
        // picked up.
        assertEquals(2, api("/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail", "{\"stallId\":\"ST101\",\"supplierCoId\":\"9301\"}")
                .getJSONObject("data").getJSONArray("pendingSkuList").getJSONObject(0).getJSONArray("skuSnList").size());
    }

    @Test
    public void aVoidedLabelIsPickedUpOnTheVoidedLabelScreenAndListedInTodaysBill() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        Screens.waitFor(() -> "待拿货(3)".equals(((TextView) detail.findViewById(R.id.tab_todo)).getText().toString()));
        detail.findViewById(R.id.goto_pickup).performClick();
        PickupActivity scan = open(PickupActivity.class, Shadows.shadowOf(detail).getNextStartedActivity());
        scan(scan, "NH26010103");
        // The ordinary scan screen refuses the voided label NH26010103.
        Screens.waitFor(() -> "标签已作废[NH26010103]".equals(toast()));

        scan.findViewById(R.id.top_right_setting).performClick();            // 废标拿货 from the more menu
        View menu = Shadows.shadowOf(scan.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is measured and laid out by hand, within 1080 by 1920, because a
        // RecyclerView has no child views until it is laid out, and getChildAt(0) needs one.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        ((androidx.recyclerview.widget.RecyclerView) menu.findViewById(R.id.pop_item_rv)).getChildAt(0).performClick();
        Intent next = Shadows.shadowOf(scan).getNextStartedActivity();
        assertEquals(PickupUnableActivity.class.getName(), next.getComponent().getClassName());
        PickupUnableActivity unable = open(PickupUnableActivity.class, next);
        // The voided-label screen refuses a label that is not voided.
        scan(unable, "NH26010101");
        Screens.waitFor(() -> "不是作废标签[NH26010101]".equals(toast()));
        scan(unable, "NH26010103");
        // The voided label is accepted, and the chosen count reads 1.
        Screens.waitFor(() -> "1".equals(((TextView) unable.findViewById(R.id.tv_all_check)).getText().toString()));
        unable.findViewById(R.id.btn_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "拿货成功".equals(toast()));

        unable.findViewById(R.id.right_title_text_view).performClick();       // ￥账单
        PayHistoryActivity bill = open(PayHistoryActivity.class, Shadows.shadowOf(unable).getNextStartedActivity());
        Screens.waitFor(() -> texts(bill).contains("数量：1"));
        JSONObject record = api("/webapi/WmsApi/PDAP2DSkuSn/LoadPayHistory", "{\"stallId\":\"ST101\",\"supplierCoId\":\"9301\"}").getJSONArray("data").getJSONObject(0);
        // compareTo is used instead of equals, so that an amount of 22 written with another scale,
        // such as 22.00, still matches.
        assertEquals(0, new java.math.BigDecimal("22").compareTo(record.getBigDecimal("amount")));
        // The bill screen must show the flow number the server gave to this payment.
        assertTrue(texts(bill).contains("流水号：" + record.getString("payId")));
        // The earlier scan screen is still open, and it now reports the voided label as already
        // picked up.
        scan(scan, "NH26010103");
        Screens.waitFor(() -> "唯一码已拿货[NH26010103]".equals(toast()));
    }

    /** A current-settlement stall's pickup reads unpaid (the stand-in pays nothing online) until today's bill marks it paid offline; the pickup counts in the picker's performance at the prices set in the report. */
    @Test
    public void aCurrentSettlementPickupReadsUnpaidUntilItsBillIsMarkedPaidAndCountsInThePerformance() throws Exception {
        // Stall 105 is used here; its pickup is paid against today's bill rather than paid at
        // once.
        PickupDetailActivity detail = openStall("配饰档口105");
        Screens.waitFor(() -> "待拿货(3)".equals(((TextView) detail.findViewById(R.id.tab_todo)).getText().toString()));
        detail.findViewById(R.id.ll_check).performClick();
        detail.findViewById(R.id.btn_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The pickup is confirmed, but no payment arrives, so a dialog says 未收到付款.
        Screens.waitFor(() -> dialogText().contains("未收到付款"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();          // 确定: today's bill
        PayHistoryActivity bill = open(PayHistoryActivity.class, Shadows.shadowOf(detail).getNextStartedActivity());
        Screens.waitFor(() -> texts(bill).contains("待付款"));
        // Tapping the pay status of the pending bill asks whether it should be marked as paid
        // offline.
        WmsSteps.row(bill, "待付款").findViewById(R.id.pay_status).performClick();
        WmsSteps.confirm("是否标记【线下已打款】");
        Screens.waitFor(() -> texts(bill).contains("支付成功"));
        JSONObject paid = api("/webapi/WmsApi/PDAP2DSkuSn/LoadPayHistory", "{\"stallId\":\"ST105\",\"supplierCoId\":\"9303\"}").getJSONArray("data").getJSONObject(0);
        // The server's pay result for that bill's payId must now be Success.
        assertEquals("Success", api("/webapi/WmsApi/PDAP2DSkuSn/LoadPayResult", "{\"payId\":\"" + paid.getString("payId") + "\"}").getJSONObject("data").getString("status"));

        PickupStallListActivity stalls = open(PickupStallListActivity.class, route("/mobile/jht/pickupList"));
        Screens.waitFor(() -> texts(stalls).contains("织造档口101"));
        stalls.findViewById(R.id.report_tv).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // The report dialog must count the 3 labels picked up today.
        Screens.waitFor(() -> "3".equals(((TextView) report.findViewById(R.id.took_num)).getText().toString()));
        report.findViewById(R.id.btn_confirm).performClick();                              // 设置: the stall and label prices
        Dialog prices = ShadowDialog.getLatestDialog();
        // The stall price starts at 0. It is set to 5, and the label price is set to 0.5.
        Screens.waitFor(() -> "0".equals(((TextView) prices.findViewById(R.id.price_tv)).getText().toString()));
        ((EditText) prices.findViewById(R.id.price_tv)).setText("5");
        ((EditText) prices.findViewById(R.id.remark_tv)).setText("0.5");
        prices.findViewById(R.id.btn_confirm).performClick();
        // today_kpi is expected to read 6.5, which is 5 for one stall plus 0.5 for each of the 3
        // labels.
        Screens.waitFor(() -> "6.5".equals(((TextView) report.findViewById(R.id.today_kpi)).getText().toString()));
        assertEquals("1", ((TextView) report.findViewById(R.id.stall_num)).getText().toString());
    }

    /** A bill's detail: labels given back are pending at their stall again, a SKU's new cost price changes its labels and the bill's amount, and a label is printed on the cloud printer. */
    @Test
    public void aBillsLabelsAreGivenBackItsCostPriceChangedAndALabelPrinted() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        TextView todo = detail.findViewById(R.id.tab_todo);
        Screens.waitFor(() -> "待拿货(3)".equals(todo.getText().toString()));
        detail.findViewById(R.id.ll_check).performClick();
        detail.findViewById(R.id.btn_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "待拿货(0)".equals(todo.getText().toString()));
        // The bill list is opened from the detail's title button, and its pending row leads on to
        // that bill's detail.
        detail.findViewById(R.id.right_title_text_view).performClick();                    // ￥账单
        PayHistoryActivity bills = open(PayHistoryActivity.class, Shadows.shadowOf(detail).getNextStartedActivity());
        Screens.waitFor(() -> texts(bills).contains("待付款"));
        WmsSteps.row(bills, "待付款").performClick();
        PayDetailActivity bill = open(PayDetailActivity.class, Shadows.shadowOf(bills).getNextStartedActivity());
        Screens.waitFor(() -> texts(bill).contains("TS001-BLK-M"));
        // A screenshot of the bill detail is saved under this name.
        Screens.screenshot(bill, "pickup_bill_detail");

        // Only the TS001-RED-M row is checked, so the give-back below applies to its labels only.
        WmsSteps.row(bill, "TS001-RED-M").findViewById(R.id.cb_check_sku).performClick();
        androidx.recyclerview.widget.RecyclerView rows = bill.findViewById(R.id.pay_list);
        // The 撤回 button sits on the list child directly after the SKU's row, so it is reached by
        // that row's index plus one.
        rows.getChildAt(rows.indexOfChild(WmsSteps.row(bill, "TS001-RED-M")) + 1).findViewById(R.id.revert_btn).performClick();   // its footer's 撤回
        WmsSteps.confirm("撤销后请归还商品");
        Screens.waitFor(() -> !texts(bill).contains("TS001-RED-M"));
        // After the give-back, TS001-RED-M is pending again at stall 101 with its 2 labels.
        JSONObject back = api("/webapi/WmsApi/PDAP2DSkuSn/LoadPendingDetail", "{\"stallId\":\"ST101\",\"supplierCoId\":\"9301\"}").getJSONObject("data").getJSONArray("pendingSkuList").getJSONObject(0);
        assertEquals("TS001-RED-M", back.getString("skuId"));
        assertEquals(2, back.getJSONArray("skuSnList").size());

        // TS001-BLK-M's cost price is changed to 20, and the bill's amount must then read 20 on
        // the server.
        WmsSteps.row(bill, "TS001-BLK-M").findViewById(R.id.change_price).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.price_tv)).setText("20");
        price.findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(() -> "改价成功".equals(toast()));
        JSONObject record = api("/webapi/WmsApi/PDAP2DSkuSn/LoadPayHistory", "{\"stallId\":\"ST101\",\"supplierCoId\":\"9301\"}").getJSONArray("data").getJSONObject(0);
        assertEquals(0, new java.math.BigDecimal("20").compareTo(record.getBigDecimal("amount")));

        // Only TS001-BLK-M is checked before printing, so the cloud print should cover one label.
        WmsSteps.row(bill, "TS001-BLK-M").findViewById(R.id.cb_check_sku).performClick();
        bill.findViewById(R.id.print_btn).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // The print choice dialog must offer exactly these three options, in this order.
        assertEquals(java.util.List.of("蓝牙打印", "云打印", "取消"), WmsSteps.texts(choice.getWindow().getDecorView()));
        choice.findViewById(R.id.btn_print_cloud).performClick();
        Screens.waitFor(() -> "请求成功，请等待打印".equals(toast()));
        // The 云打印 work log must record a single pickup label, 拿货标签1张.
        assertTrue(WmsSteps.workLog(server, "云打印").toJSONString().contains("拿货标签1张"));
    }

    /**
     * 打印已选 by 蓝牙打印 is refused and opens 打印设置 while 拿货标签 has no template; there its 纸张, 模板, 品牌 and 型号 are chosen, and
     * the print then makes a print batch of the chosen labels whose print commands go on to the printer (none is bound here); 模板's list
     * holds only the templates of the 纸张 chosen.
     */
    @Test
    @LogInAs(user = "allon", password = "allon123")
    public void chosenLabelsPrintByBluetoothThroughAPrintBatch() throws Exception {
        PickupDetailActivity detail = openStall("织造档口101");
        TextView todo = detail.findViewById(R.id.tab_todo);
        Screens.waitFor(() -> "待拿货(3)".equals(todo.getText().toString()));
        detail.findViewById(R.id.ll_check).performClick();
        // The first Bluetooth print is refused while 拿货标签 has no template, and the print settings
        // screen opens instead.
        printChosenByBluetooth(detail);
        // The print settings screen's texts after the choices are compared as a whole list, which
        // checks both the values chosen and their order.
        assertEquals(java.util.List.of("拿货标签", "纸张：", "60x40", "模板：", "快销标签(60*40)", "品牌：", "TSC", "型号：", "TTP-244 Pro", "清空"),
                Screens.choosePrintSettings(Screens.waitForStarted(PrintSetActivity.class), "拿货标签", "60x40", "快销标签(60*40)", "TSC", "TTP-244 Pro"));
        // With a template now set, the print goes through and makes its print batch, but no
        // printer is bound, so the toast says 请配置打印机.
        printChosenByBluetooth(detail);
        Screens.waitFor(() -> "请配置打印机".equals(toast()));
        assertTrue(WmsSteps.workLog(server, "拿货打印").toJSONString().contains("拿货标签3张"));
        // The template chooser is opened by route, with the print type URL-encoded in the query.
        Activity templates = open(PrintChooseActivity.class, route("/app/print/chooseTemplate?choose=template&stype=" + android.net.Uri.encode("拿货标签")));
        Screens.waitFor(() -> texts(templates).contains("快销标签(60*40)"));
        assertEquals(java.util.List.of("返回", "选择模板", "快销标签(60*40)", "快销标签带价格(60*40)"), Screens.texts(templates));   // not 快销标签(40*30), of another 纸张
    }

    private static void printChosenByBluetooth(PickupDetailActivity detail) {
        // The print button opens a popup, and its choose button leads to a dialog where Bluetooth
        // is picked. The popup is found through the application's shadow.
        detail.findViewById(R.id.btn_print).performClick();
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_choose).performClick();   // 打印已选(3)
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_print_bth).performClick();
    }

    /** The stall list as the ERP tab opens it, and the pickup list of the stall tapped there. */
    private PickupDetailActivity openStall(String name) throws Exception {
        Intent intent = route("/mobile/jht/pickupList");
        assertEquals(PickupStallListActivity.class.getName(), intent.getComponent().getClassName());
        PickupStallListActivity stalls = open(PickupStallListActivity.class, intent);
        Screens.waitFor(() -> texts(stalls).contains(name));
        // The list must also show the second stall, so a list holding only the tapped stall would
        // fail.
        assertTrue(texts(stalls).contains("牛仔档口202"));
        // The row is searched for from the window's decor view, so that any list on the screen is
        // covered.
        row(stalls.getWindow().getDecorView(), name).performClick();
        Intent next = Shadows.shadowOf(stalls).getNextStartedActivity();
        // The tap must start the pickup detail activity, which is then opened by hand.
        assertEquals(PickupDetailActivity.class.getName(), next.getComponent().getClassName());
        return open(PickupDetailActivity.class, next);
    }

    /** The list row (the child of its RecyclerView) that shows this text. */
    private static View row(View view, String text) {
        // A match needs the whole text to be equal. The climb then goes up the parents to the view
        // whose parent is the RecyclerView, so the text must sit inside a list item.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            View v = view;
            while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
            return v;
        }
        // The search is depth-first in child order and returns the first match. It returns null
        // when no view shows the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void scan(Activity screen, String code) {
        EditText input = screen.findViewById(R.id.ed_input);
        input.setText(code);
        // Each scan screen takes a code through the done action of its input field.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void theScanScreenOpenedFromTheStallListTakesAnyStallsLabel() throws Exception {
        PickupStallListActivity stalls = open(PickupStallListActivity.class, route("/mobile/jht/pickupList"));
        Screens.waitFor(() -> texts(stalls).contains("牛仔档口202"));
        // The scan screen is opened from the list itself, so no stall is set.
        stalls.findViewById(R.id.goto_pickup).performClick();
        Intent scanIntent = Shadows.shadowOf(stalls).getNextStartedActivity();
        assertEquals(PickupActivity.class.getName(), scanIntent.getComponent().getClassName());
        PickupActivity scan = open(PickupActivity.class, scanIntent);
        TextView count = scan.findViewById(R.id.check_total_text);
        scan(scan, "NH26020101");
        // The wait ends on either outcome, so a refusal is caught at once instead of timing out.
        // The assertion then requires that it was not a refusal.
        Screens.waitFor(() -> toast().startsWith("当前标签不属于该档口") || "已选 1（扫码 1，点数 0）".equals(count.getText().toString()));
        assertFalse(toast(), toast().startsWith("当前标签不属于该档口"));
        assertEquals("已选 1（扫码 1，点数 0）", count.getText().toString());
    }
}
