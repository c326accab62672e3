/*
 * Runs each warehouse job screen in Robolectric on the main looper. WmsSteps.menuShown logs in and
 * walks the menu to the job, and the test then drives the screen by scans, clicks and dialog
 * answers. Each test ends by reading the server's state through aspx or WmsSteps.api, such as a
 * bin quantity, a weight, a box's contents or an order status. The UI waits come first, so the
 * server is only read once the screen shows that its request has returned. The server field comes
 * from ServerTestBase, and waitLong is the one local helper.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterActivity;
import com.tortarel.JustErp.app.wms.erp.aftersale.activity.ErpAfterScanV4Activity;
import com.tortarel.JustErp.app.wms.erp.manufactureout.ui.ManufactureOutWhActivity;
import com.tortarel.JustErp.app.wms.erp.other_out_in_warehouse.ErpLiveAllotActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherInSkuActivity;
import com.tortarel.JustErp.app.wms.erp.otherinout.ui.ErpOtherOutActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpReceiveGoodsActivity;
import com.tortarel.JustErp.app.wms.erp.weight.ErpWeightSkuActivity;
import com.tortarel.JustErp.lib.small.RouterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The other warehouse jobs, from the app's start: login on the stand-in server, the WMS home (app.wms.MainActivity, what /wms/main
 * opens), its menu tile and sub-menu tile, then the job's screen: other in/out, transfers, replenishment, after-sale,
 * quick sale, manufacturing and weighing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsOtherTest extends ServerTestBase {

    /** Screens.waitFor with a longer limit, for a list that reloads behind its dialog's and pull-to-refresh animations. */
    private static void waitLong(BooleanSupplier condition) throws InterruptedException {
        // Steps the paused main looper by hand, so queued UI work such as adapter refreshes and
        // dialog callbacks runs between checks of the condition.
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // The deadline is 45000 ms, 45 seconds. Past it the wait throws AssertionError, so the
        // test fails instead of hanging.
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Runs one task only when the looper reports a next scheduled time. A zero duration is
            // taken as an empty queue, and the loop then only sleeps.
            if (looper.getNextScheduledTaskTime().toMillis() > 0) {
                looper.runOneTask();
            }
            // The short sleep lets background threads, such as HTTP replies, post their results to
            // the looper before the next check.
            Thread.sleep(5);
        }
    }

    @Test
    public void weighSkuSubmitsTheScaleWeight() throws Exception {
        // The menu key and the null sub-menu open the weighing screen directly, and openShown
        // gives back the typed activity.
        ErpWeightSkuActivity weigh = WmsSteps.openShown(WmsSteps.menuShown(server, "shangpinchengzhong", null));
        EditText sku = weigh.findViewById(R.id.bth_weight_sku_edit);
        // A done action on the empty code field must bring the scan prompt. waitForWholeMessage
        // expects exactly this text.
        sku.onEditorAction(EditorInfo.IME_ACTION_DONE);
        WmsSteps.waitForWholeMessage("请扫描商品编码");

        ((EditText) weigh.findViewById(R.id.bth_weight_kg_edit)).setText("0.35");
        WmsSteps.scan(weigh, R.id.bth_weight_sku_edit, "6901234500011");
        // The counter reads "1个" once the barcode 6901234500011 has resolved and been listed.
        Screens.waitFor(() -> "1个".equals(WmsSteps.text(weigh, R.id.scan_result_text)));
        weigh.findViewById(R.id.bth_weight_submit_btn).performClick();
        // The counter returns to "0个" only after the submit's reply clears the list. The server is
        // therefore read after this wait.
        Screens.waitFor(() -> "0个".equals(WmsSteps.text(weigh, R.id.scan_result_text)));

        // The barcode resolves to the code TS001-RED-M, and the server's goods info must now hold
        // the submitted 0.35 as its Weight.
        assertEquals("0.35", ((JSONObject) aspx(server, "/app/wms/Combine.aspx", "AutoLoadSkuInfoJson", "TS001-RED-M")).getString("Weight"));
    }

    /** 商品称重: a listed goods scanned again by its own code (TS001-RED-M after its barcode) takes the new weight once the overwrite is confirmed. */
    @Test
    public void weighingAListedGoodsAgainByItsCodeOverwritesItsWeight() throws Exception {
        // The intent is taken first so the Bluetooth feature and the stored scale name below are
        // in place before the activity is created at openShown.
        android.content.Intent next = WmsSteps.menuShown(server, "shangpinchengzhong", null);
        // a handheld with Bluetooth and the scale it was paired with before, so the screen stays open to ask
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH, true);
        // The stored pairing name under "bluetooth_weight_name" is what the screen reads when it
        // starts.
        com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP.get().putString("bluetooth_weight_name", "W16-:-AA:BB:CC:DD:EE:01");
        ErpWeightSkuActivity weigh = WmsSteps.openShown(next);
        EditText kg = weigh.findViewById(R.id.bth_weight_kg_edit);
        kg.setText("0.35");
        WmsSteps.scan(weigh, R.id.bth_weight_sku_edit, "6901234500011");
        Screens.waitFor(() -> "1个".equals(WmsSteps.text(weigh, R.id.scan_result_text)));
        // The new weight is typed before the second scan, so the overwrite takes 0.5 and not the
        // earlier 0.35.
        kg.setText("0.5");
        WmsSteps.scan(weigh, R.id.bth_weight_sku_edit, "TS001-RED-M");
        // Scanning TS001-RED-M matches the line already added by its barcode, so the screen asks
        // whether to overwrite. The test must answer that dialog before submitting.
        WmsSteps.confirm("该商品编码已经称重，是否覆盖原有商品重量？");
        // settle lets the confirmation's callbacks finish before the submit click.
        WmsSteps.settle();
        weigh.findViewById(R.id.bth_weight_submit_btn).performClick();
        Screens.waitFor(() -> "0个".equals(WmsSteps.text(weigh, R.id.scan_result_text)));
        // Only the overwritten 0.5 is kept, so one line went to the server and not two.
        assertEquals("0.5", ((JSONObject) aspx(server, "/app/wms/Combine.aspx", "AutoLoadSkuInfoJson", "TS001-RED-M")).getString("Weight"));
    }

    @Test
    public void otherOutByBoxTakesTheWholeBoxOut() throws Exception {
        ErpOtherOutActivity out = WmsSteps.openShown(WmsSteps.menuShown(server, "qitachuruku", "qitachuku-anxiang"));
        // Submitting with no box is checked locally: the message is asserted at once, with no
        // wait.
        out.findViewById(R.id.other_out_submit_btn).performClick();
        assertEquals("箱号不能为空!", WmsSteps.text(out, R.id.other_out_showmsg_txt));

        WmsSteps.scan(out, R.id.other_out_pack_edit, "P00001");
        // The box info is filled only after the server returns the box's contents, here six of
        // JN002-BLU-30.
        Screens.waitFor(() -> WmsSteps.text(out, R.id.other_out_packinfo_txt).contains("JN002-BLU-30 x6"));
        out.findViewById(R.id.other_out_submit_btn).performClick();
        // "已出库" appears once the submit's reply arrives.
        Screens.waitFor(() -> WmsSteps.text(out, R.id.other_out_packinfo_txt).contains("已出库"));

        // After the whole box has gone out, CheckPack answers with an error that the box does not
        // exist.
        assertEquals("E:箱号【P00001】不存在", aspx(server, "/app/wms/otherOut/workservice.aspx", "CheckPack", "P00001"));
    }

    /** 按仓位出库: each added line is drawn in the list below the fields, and the submit takes the lines out of their bin. */
    @Test
    public void otherOutByBinTakesTheAddedLinesOutOfTheBin() throws Exception {
        Activity out = WmsSteps.openShown(WmsSteps.menuShown(server, "qitachuruku", "qitachuku-ancw"));
        // The by-bin screen offers both entry modes, found by their labels.
        assertTrue(WmsSteps.textView(out, "按商品") != null && WmsSteps.textView(out, "按款式") != null);
        WmsSteps.scan(out, R.id.otherout_bin_edit, "A-01-01");
        EditText sku = out.findViewById(R.id.otherout_bin_no_edit);
        // Focus moves from the bin field to the goods field only after the bin is accepted.
        // Waiting for it keeps the next scan from landing in the wrong field.
        WmsSteps.await(out, sku::hasFocus);
        WmsSteps.scan(sku, "6901234500011");
        EditText qty = out.findViewById(R.id.otherout_bin_num_edit);
        WmsSteps.await(out, qty::hasFocus);
        WmsSteps.scan(qty, "2");
        ListView lines = out.findViewById(R.id.rv_sku);
        // A quantity scan adds one line, and the list must show exactly one row.
        WmsSteps.await(out, () -> lines.getChildCount() == 1);
        // The row must have a real height and the list must be at least that tall, so the line is
        // visible under the fields.
        assertTrue(lines.getChildAt(0).getHeight() > 0 && lines.getHeight() >= lines.getChildAt(0).getHeight());

        out.findViewById(R.id.otherout_submit_btn).performClick();
        // The submit asks "确认出库？" before it sends anything.
        WmsSteps.confirm("确认出库？");
        WmsSteps.waitForMessage("出库成功");
        // The test expects 38 of TS001-RED-M left in A-01-01 once the 2 scanned pieces leave. This
        // is the same count the other A-01-01 tests reach after taking 2.
        assertEquals(38, WmsSteps.binQty(server, "A-01-01", "TS001-RED-M"));
    }

    @Test
    public void liveTransferMovesABoxOfAnotherWarehouseIntoThisOne() throws Exception {
        ErpLiveAllotActivity allot = WmsSteps.openShown(WmsSteps.menuShown(server, "qitachuruku", "qtcrk_xianchang"));
        WmsSteps.scan(allot, R.id.pack_edit, "P00001");
        // P00001 already belongs to the main warehouse, so the transfer refuses it with this exact
        // message.
        WmsSteps.waitForWholeMessage("箱【P00001】已在主仓");

        WmsSteps.scan(allot, R.id.pack_edit, "P00301");
        // total_qty_text counts boxes, 1 here, while tv_sku_totalNum sums their pieces: the box
        // holds 3 of TS001-RED-L.
        Screens.waitFor(() -> "1".equals(WmsSteps.text(allot, R.id.total_qty_text)));
        assertEquals("3", WmsSteps.text(allot, R.id.tv_sku_totalNum));

        // The moved box now sits in 通用暂存位 with its 3 pieces.
        assertEquals("箱P00301 仓位通用暂存位：TS001-RED-L x3；", aspx(server, "/app/wms/otherOut/workservice.aspx", "CheckPack", "P00301"));
    }

    @Test
    public void liveTransferLeavesABoxOnItsWayToTransferIn() throws Exception {
        ErpLiveAllotActivity allot = WmsSteps.openShown(WmsSteps.menuShown(server, "qitachuruku", "qtcrk_xianchang"));
        WmsSteps.scan(allot, R.id.pack_edit, "DB00001");
        // A box in transit is refused and sent to cross-warehouse transfer-in.
        WmsSteps.waitForWholeMessage("箱【DB00001】在调拨在途，请用跨仓调拨入收货");

        // The refused box keeps its 调拨在途 bin and 12 pieces, so the scan changed nothing on the
        // server.
        assertEquals("箱DB00001 仓位调拨在途：SK003-WHT x12；", aspx(server, "/app/wms/otherOut/workservice.aspx", "CheckPack", "DB00001"));
    }

    @Test
    public void pickupRegistrationAddsToTheSuppliersDay() throws Exception {
        ErpReceiveGoodsActivity receive = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "nahuodengji", null));
        ListView list = receive.findViewById(R.id.listview);
        // Waits until more than three suppliers are listed, so the first row is loaded.
        Screens.waitFor(() -> list.getAdapter().getCount() > 3);
        // The row is built fresh from the adapter rather than taken from the list's children, so
        // it needs no layout pass.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("杭州织造服饰厂", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // The first supplier starts the day with nothing registered.
        assertEquals("今日登记数:0", ((TextView) first.findViewById(R.id.tv_num3)).getText().toString());

        // The first click opens the quantity dialog, and confirming it empty must be refused.
        list.performItemClick(first, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        WmsSteps.waitForWholeMessage("数量不能为空");

        // Each click opens a new dialog, so the second one is fetched again with getLatestDialog.
        list.performItemClick(first, 0, 0);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.item_purchased_qty)).setText("8");
        ((EditText) again.findViewById(R.id.item_purchased_amount)).setText("176");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the registration to reach the server before waiting on the list. This split
        // shows whether a failure is in the request or in the refresh.
        Screens.waitFor(() -> String.valueOf(aspx(server, "/mobile/service/scm/purchase.aspx", "GetPurchaseSumList", "{}")).contains("\"purchased_qty\":\"8\""));
        // The list reloads behind the dialog and the pull-to-refresh animation, hence the longer
        // wait.
        waitLong(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_num3)).getText().toString().equals("今日登记数:8"));
        // The amount typed, 176, is shown with the quantity 8 on the same row.
        assertEquals("登记金额:176", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_num4)).getText().toString());
    }

    @Test
    public void aSortChosenAfterASupplierSearchKeepsTheSearch() throws Exception {
        ErpReceiveGoodsActivity receive = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "nahuodengji", null));
        ListView list = receive.findViewById(R.id.listview);
        Screens.waitFor(() -> list.getAdapter().getCount() > 3);
        // 快捷查询: 显示所有供应商
        receive.findViewById(R.id.layout_quicksearch).performClick();
        // The quick-search menu is a PopupWindow, reached through the application shadow's latest
        // popup.
        Shadows.shadowOf(receive.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_showall).performClick();
        WmsSteps.settle();
        WmsSteps.scan(receive, R.id.ed_input, "广州");
        // Typing 广州 must leave only the Guangzhou supplier: the Hangzhou one is gone and the other
        // is shown.
        WmsSteps.await(receive, () -> WmsSteps.textView(receive, "杭州织造服饰厂") == null && WmsSteps.textView(receive, "广州牛仔制衣有限公司") != null);
        // 排序: the supplier code ascending
        receive.findViewById(R.id.layout_order).performClick();
        // The sort option is in a second popup, again the latest one.
        Shadows.shadowOf(receive.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.box_up_supplier_code).performClick();
        WmsSteps.settle();
        // After the sort the search text is still in the field.
        assertEquals("广州", WmsSteps.text(receive, R.id.ed_input));
        // The filter is also still applied, since the Hangzhou supplier stays hidden while the
        // Guangzhou one remains.
        assertEquals(null, WmsSteps.textView(receive, "杭州织造服饰厂"));
        assertNotNull(WmsSteps.textView(receive, "广州牛仔制衣有限公司"));
    }

    @Test
    public void afterSaleScanReceivesTheReturnedGoodsOfTheParcel() throws Exception {
        ErpAfterActivity after = WmsSteps.openShown(WmsSteps.menuShown(server, "shouhousaomiao", null));
        after.findViewById(R.id.tv_after_scan_v2).performClick();
        // The v2 scan entry starts ErpAfterScanV4Activity, taken from the after-sale screen's next
        // started intent.
        ErpAfterScanV4Activity scan = WmsSteps.openShown(Shadows.shadowOf(after).getNextStartedActivity());
        WmsSteps.scan(scan, R.id.after_scan_express_edit, "SF1000000006");
        // The parcel SF1000000006 resolves to its shop, and the goods scans below are matched
        // against this parcel.
        Screens.waitFor(() -> "演示旗舰店".equals(WmsSteps.text(scan, R.id.shop_name_tv)));

        WmsSteps.scan(scan, R.id.after_scan_goods_no_edit, "TS001-RED-M");
        // A code that no shipped order of this parcel contains is refused with this message.
        WmsSteps.waitForWholeMessage("未找到含商品【TS001-RED-M】的已发货订单");

        WmsSteps.scan(scan, R.id.after_scan_goods_no_edit, "CAP004-BLK");
        Screens.waitFor(() -> WmsSteps.text(scan, R.id.tv_skuInfo).startsWith("CAP004-BLK"));
        // The order's free gift is drawn too, at its order amount.
        WmsSteps.layOut(scan);
        assertNotNull(WmsSteps.textView(scan, "SK003-WHT 运动短袜"));
        WmsSteps.scan(scan, R.id.after_scan_goods_num_edit, "1");
        // The scanned quantity of 1 shows in tv_qty before the confirm is sent.
        Screens.waitFor(() -> "1".equals(WmsSteps.text(scan, R.id.tv_qty)));
        scan.findViewById(R.id.after_scan_confirm).performClick();
        // Waits until the search by this parcel number answers with a JSON array, taken as proof
        // that the return was recorded.
        Screens.waitFor(() -> WmsSteps.api(server, "/webapi/afterSaleApi/scanning/search/lid", "{\"lId\":\"SF1000000006\"}").startsWith("["));
    }

    @Test
    public void manufactureOutTakesTheBinsGoodsToTheSupplier() throws Exception {
        ManufactureOutWhActivity out = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "jiagongchucang", null));
        EditText supplier = out.findViewById(R.id.supplier_edit);
        // A done action on the empty supplier field must prompt for a supplier.
        supplier.onEditorAction(EditorInfo.IME_ACTION_DONE);
        WmsSteps.waitForWholeMessage("请输入供应商");
        WmsSteps.scan(out, R.id.supplier_edit, "HZZZ");
        EditText bin = out.findViewById(R.id.bin_edit);
        // Each accepted field moves focus to the next: supplier, then bin, then goods, then
        // quantity. Every scan waits for that focus first.
        Screens.waitFor(bin::hasFocus);
        WmsSteps.scan(out, R.id.bin_edit, "A-01-01");
        EditText sku = out.findViewById(R.id.goods_no_edit);
        Screens.waitFor(sku::hasFocus);
        WmsSteps.scan(out, R.id.goods_no_edit, "6901234500035");
        // Barcode 6901234500035 is not in A-01-01, so the goods scan is refused.
        WmsSteps.waitForWholeMessage("仓位或箱未包含该商品");

        WmsSteps.scan(out, R.id.goods_no_edit, "6901234500011");
        EditText qty = out.findViewById(R.id.qty_edit);
        Screens.waitFor(qty::hasFocus);
        WmsSteps.scan(out, R.id.qty_edit, "2");
        // out_list_num shows the listed pieces, 2 after this scan.
        Screens.waitFor(() -> "2".equals(WmsSteps.text(out, R.id.out_list_num)));
        out.findViewById(R.id.submit_btn).performClick();
        // Once the submit lands, the bin's listing shows qty 38 for the goods.
        Screens.waitFor(() -> String.valueOf(aspx(server, "/app/wms/Combine.aspx", "GetSkuByBin", "A-01-01")).contains("\"qty\":38"));
    }

    /** 加工出仓 of one SKU from two bins: each bin gives up what was scanned in it, though the list shows the SKU once. */
    @Test
    public void manufactureOutOfOneSkuFromTwoBinsTakesEachBinsOwnQuantity() throws Exception {
        ManufactureOutWhActivity out = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "jiagongchucang", null));
        WmsSteps.scan(out, R.id.supplier_edit, "HZZZ");
        EditText bin = out.findViewById(R.id.bin_edit);
        EditText qty = out.findViewById(R.id.qty_edit);
        // Each line holds a bin, the quantity scanned there and the expected list total. The total
        // goes 2, then 2 + 1 = 3, because the list merges the one SKU while each bin keeps its own
        // share.
        String[][] lines = {{"A-01-01", "2", "2"}, {"B-01-02", "1", "3"}};
        for (String[] line : lines) {
            Screens.waitFor(bin::hasFocus);
            WmsSteps.scan(out, R.id.bin_edit, line[0]);
            // The goods field is looked up again on each pass rather than held.
            Screens.waitFor(() -> out.findViewById(R.id.goods_no_edit).hasFocus());
            WmsSteps.scan(out, R.id.goods_no_edit, "6901234500011");
            Screens.waitFor(qty::hasFocus);
            WmsSteps.scan(out, R.id.qty_edit, line[1]);
            Screens.waitFor(() -> line[2].equals(WmsSteps.text(out, R.id.out_list_num)));
        }
        out.findViewById(R.id.submit_btn).performClick();
        // Waits on B-01-02 first, which must end at 19 after giving up its 1.
        Screens.waitFor(() -> WmsSteps.binQty(server, "B-01-02", "TS001-RED-M") == 19);
        // A-01-01 gives up only the 2 scanned in it, leaving 38, so the merged list did not take
        // all 3 from one bin.
        assertEquals(38, WmsSteps.binQty(server, "A-01-01", "TS001-RED-M"));
    }

    @Test
    public void o2oPickScreenTakesTheOrderFromItsRoute() throws Exception {
        // Logs in on the login screen directly, on this server's port, rather than through
        // menuShown.
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        // Opens the O2O pick route with its order, out-order and has_delivery parameters.
        // has_delivery=true is what makes the delivery tab appear.
        RouterUtil.startActivity(login, "/mobile/order/o2o/pick?o_id=50001&io_id=80001&has_delivery=true");
        Activity pick = WmsSteps.openShown(Shadows.shadowOf(login).getNextStartedActivity());

        assertEquals(View.VISIBLE, pick.findViewById(com.tortarel.JustErp.app.mobile.R.id.tab_pick).getVisibility());
        assertEquals(View.VISIBLE, pick.findViewById(com.tortarel.JustErp.app.mobile.R.id.tab_delivery).getVisibility());
        pick.findViewById(com.tortarel.JustErp.app.mobile.R.id.tab_delivery).performClick();
        // The delivery tab lists its order with a "去拣货" action once it has loaded.
        WmsSteps.await(pick, () -> WmsSteps.textView(pick, "去拣货") != null);
    }

    /** 订单拣货 (O2O), the second company's tile: an order is confirmed from the list, picked from its bins on the pick screen and leaves. */
    @Test
    public void o2oOrderIsConfirmedPickedAndLeavesItsBins() throws Exception {
        Activity list = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "jianhuo", "dingdanjianhuo"));
        TextView toPick = list.findViewById(com.tortarel.JustErp.app.mobile.R.id.tab_wait_pick);
        // The waiting tab's text carries the count and label on two lines: two orders wait, and
        // order 52001's row must be listed.
        WmsSteps.await(list, () -> toPick.getText().toString().equals("2\n待拣货") && WmsSteps.row(list, "52001 | DY20261214001") != null);
        Screens.screenshot(list, "o2o_order_list");
        assertNotNull(WmsSteps.textView(list, "去拣货"));
        WmsSteps.row(list, "52001 | DY20261214001").performClick();
        // Tapping the row starts the pick screen, taken from the list's next started intent.
        Activity pick = WmsSteps.openShown(WmsSteps.nextStarted(list));
        WmsSteps.await(pick, () -> WmsSteps.textView(pick, "商品编码：TS001-RED-M") != null);
        Screens.screenshot(pick, "o2o_order_pick");

        View confirm = pick.findViewById(com.tortarel.JustErp.app.mobile.R.id.confirm_btn);
        confirm.performClick();
        WmsSteps.waitForMessage("出库成功");
        // The confirm button is hidden once the order has gone out.
        WmsSteps.await(pick, () -> confirm.getVisibility() == View.GONE);
        assertEquals(38, WmsSteps.binQty(server, "A-01-01", "TS001-RED-M"));
        // The order takes goods from two bins: 2 of TS001-RED-M from A-01-01, leaving 38, and one
        // count from A-02-02 leaving 99 of SK003-WHT.
        assertEquals(99, WmsSteps.binQty(server, "A-02-02", "SK003-WHT"));
        // Out-order 92001 no longer needs picking.
        assertTrue(WmsSteps.api(server, "/webapi/WmsApi/O2OSendOut/LoadInoutPickInfo", "{\"ioIds\":[\"92001\"]}").contains("\"needPick\":false"));
    }

    /** 订单拣货 (O2O) 配送: a delivery order's 配送下单 books its waybill and opens its 配送 tab, whose 获取运单 loads the order's delivery page. */
    @Test
    public void o2oDeliveryTabShowsTheWaybillPage() throws Exception {
        Activity list = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "jianhuo", "dingdanjianhuo"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "52002 | DY20261214002") != null);
        // The place-order button sits inside the row of order 52002, not in the list's toolbar.
        WmsSteps.row(list, "52002 | DY20261214002").findViewById(com.tortarel.JustErp.app.mobile.R.id.place_order).performClick();
        Activity delivery = WmsSteps.openShown(WmsSteps.nextStarted(list));
        // The delivery page holds a WebView, found by its type.
        WmsSteps.await(delivery, () -> !WmsSteps.find(delivery, v -> v instanceof android.webkit.WebView).isEmpty());
        android.webkit.WebView web = (android.webkit.WebView) WmsSteps.find(delivery, v -> v instanceof android.webkit.WebView).get(0);

        delivery.findViewById(com.tortarel.JustErp.app.mobile.R.id.getexpress_btn).performClick();
        // The delivery page's URL is built from this server's port and the order number.
        String url = "http://127.0.0.1:" + server.port() + "/mobile/o2o/delivery.aspx?o_id=52002";
        // Waits until the WebView's last loaded URL is that delivery page.
        WmsSteps.await(delivery, () -> url.equals(Shadows.shadowOf(web).getLastLoadedUrl()));
        // The waybill booking is written to the work log under "配送下单", and its first entry names
        // the order and waybill.
        assertEquals("订单52002 配送下单 SF7700052002", WmsSteps.workLog(server, "配送下单").getJSONObject(0).getString("description"));
    }

    @Test
    public void otherInBySkuPutsTheGoodsIntoTheWarehouse() throws Exception {
        ErpOtherInSkuActivity in = WmsSteps.openShown(WmsSteps.menuShown(server, "qitachuruku", "qitaruku"));
        // The screen loads its current warehouse before anything is scanned.
        Screens.waitFor(() -> WmsSteps.text(in, R.id.wh_type).equals("当前：主仓"));
        in.findViewById(R.id.otherin_sub_btn).performClick();
        WmsSteps.confirm("确认提交？");
        // An empty submit still asks for confirmation, and then it is refused with "暂无填写数据".
        WmsSteps.waitForWholeMessage("暂无填写数据");

        WmsSteps.scan(in, R.id.otherin_sku_edit, "6901234500011");
        EditText qty = in.findViewById(R.id.otherin_qty_edit);
        Screens.waitFor(qty::hasFocus);
        WmsSteps.scan(in, R.id.otherin_qty_edit, "3");
        // The list title carries the total pieces, 3 after one line of 3.
        Screens.waitFor(() -> WmsSteps.text(in, R.id.scan_total_text).equals("入库清单（3）"));
        in.findViewById(R.id.otherin_sub_btn).performClick();
        WmsSteps.confirm("确认提交？");
        // Once submitted, the default pack holds 3 of TS001-RED-M.
        Screens.waitFor(() -> ((JSONObject) aspx(server, "/app/wms/OtherInOut/OtherOutCount.aspx", "LoadSkuInfoInDefaultPack", "TS001-RED-M", "1")).getIntValue("qty") == 3);
    }

    @Test
    public void otherInIntoABoxBooksTheGoodsIntoTheNewBox() throws Exception {
        Activity in = WmsSteps.openShown(WmsSteps.menuShown(server, "qitachuruku", "qitaruku-zhuangxiang"));
        Screens.waitFor(() -> WmsSteps.text(in, R.id.wh_type).equals("当前：主仓"));
        // In box mode the box is scanned first, and focus then moves to the goods field.
        WmsSteps.scan(in.findViewById(R.id.otherin_pack_edit), "B7001");
        EditText sku = in.findViewById(R.id.otherin_sku_edit);
        Screens.waitFor(sku::hasFocus);
        WmsSteps.scan(sku, "6901234500059");
        EditText qty = in.findViewById(R.id.otherin_qty_edit);
        Screens.waitFor(qty::hasFocus);
        WmsSteps.scan(qty, "2");
        // The title only has to contain 2, the pieces of the one line.
        Screens.waitFor(() -> WmsSteps.text(in, R.id.scan_total_text).contains("2"));
        in.findViewById(R.id.otherin_sub_btn).performClick();
        // After the submit the screen shows the box that the goods were booked into.
        WmsSteps.await(in, () -> "B7001".equals(WmsSteps.text(in, R.id.otherin_packno_txt)));
        // The new box B7001 holds the 2 of JN002-BLU-32 in 通用暂存位.
        assertEquals("箱B7001 仓位通用暂存位：JN002-BLU-32 x2；", aspx(server, "/app/wms/otherOut/workservice.aspx", "CheckPack", "B7001"));
    }

    /** 其它入库 with 输入单号 on: a confirmed order is refused; the waiting order 94901 takes the goods scanned and is confirmed. */
    @Test
    public void otherInFillsAWaitingOrder() throws Exception {
        android.content.Intent next = WmsSteps.menuShown(server, "qitachuruku", "qitaruku");
        // The flag that shows the order-number field is stored after the intent is taken but
        // before the screen is created, so the screen reads it when it starts.
        com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP.get().putBoolean("other_in_sku_io_id", true);
        ErpOtherInSkuActivity in = WmsSteps.openShown(next);
        WmsSteps.scan(in, R.id.et_io_id, "95001");
        // Order 95001 is not a waiting order and is refused.
        WmsSteps.waitForWholeMessage("非待审核出库单");
        // The refusal dialog is dismissed so the next scan is not blocked.
        ShadowDialog.getLatestDialog().dismiss();
        WmsSteps.scan(in, R.id.et_io_id, "94901");
        EditText sku = in.findViewById(R.id.otherin_sku_edit);
        Screens.waitFor(sku::hasFocus);
        WmsSteps.scan(sku, "6901234500028");
        EditText qty = in.findViewById(R.id.otherin_qty_edit);
        Screens.waitFor(qty::hasFocus);
        WmsSteps.scan(qty, "2");
        // Barcode 6901234500028 with quantity 2 gives a list of 2.
        Screens.waitFor(() -> WmsSteps.text(in, R.id.scan_total_text).equals("入库清单（2）"));
        WmsSteps.layOut(in);
        Screens.screenshot(in, "WmsOtherTest-otherInOrder");
        in.findViewById(R.id.otherin_sub_btn).performClick();
        WmsSteps.confirm("确认提交？");
        // The order's status turns to Confirmed once the submit is done.
        Screens.waitFor(() -> "Confirmed".equals(((com.alibaba.fastjson.JSONArray) aspx(server, "/app/wms/otherOut/OtherOut.aspx", "LoadOtherInList", "{\"io_id\":\"94901\"}")).getJSONObject(0).getString("status")));
        // compareTo is used rather than equals, so a stock of 2 counts as equal whatever its
        // BigDecimal scale, such as 2.00.
        assertEquals(0, new java.math.BigDecimal(2).compareTo(WmsSteps.stock(server, "通用暂存位", "TS001-RED-L")));
    }
}
