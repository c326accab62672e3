/*
 * Drives the shipping screens in Robolectric against the test server from ServerTestBase: each
 * test opens a screen from the home tiles or menus, scans into its fields, and waits for the
 * dialog, toast or text the screen shows. Where the screen's word is not enough, the test reads
 * the server back through aspx calls (FindOrder, CheckIOIdPage) or edits the server's db directly.
 * Some tests check out 90001 first so that only that order of wave 60001 counts as checked.
 * ServicesPrint.taskPrint is a static list shared by all tests, so the print tests clear it before
 * and after use. The Bluetooth tests use the static socket of the Bluetooth device shadow.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpCheangePrintExpressActivity;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpExpressCheckActivity;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpSendsAnpiciActivity;
import com.tortarel.JustErp.app.wms.erp.topack.ui.ErpToShippingPackActivity;
import com.tortarel.JustErp.app.wms.erp.weight.ErpWeightSetActivity;
import com.tortarel.JustErp.app.wms.erp.zubao.ui.ErpAssemblePackActivity;
import com.tortarel.JustErp.app.wms.erp.wmssetting.ErpPrintExpressActivity;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Shipping by wave, courier change, waybill check, weighing, waybill printing, shipping cartons, small-parcel packs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsShipMoreTest extends ServerTestBase {

    /** The order's status as the search screen's FindOrder shows it. */
    private String status(String waybill) throws Exception {
        // Reads idList.status from FindOrder's answer for the waybill. Tests compare it with 已发货
        // to see whether a screen really shipped the order on the server.
        return ((JSONObject) aspx(server, "/app/wms/Combine.aspx", "FindOrder", waybill)).getJSONObject("idList").getString("status");
    }

    /**
     * Scanning the waybill of the unchecked order 90002 still ships the wave: the checked 90001 is
     * sent, and 90002 is listed with its reason.
     */
    @Test
    public void shippingByWaveSendsTheCheckedOrdersOfTheWaveAndListsTheOthers() throws Exception {
        // Wave 60001 holds 90001 (checked) and 90002 (not checked).
        aspx(server, "/app/wms/outcheck/CheckoutWave.aspx", "Checkout", "90001");
        Activity send = WmsSteps.menuScreen(server, "发货", "快递发货（按批次）", ErpSendsAnpiciActivity.class);
        EditText waybill = send.findViewById(R.id.send_express_order_edit);

        // A lone space gets the same empty-waybill message as an empty scan.
        WmsSteps.scan(waybill, " ");
        WmsSteps.await(send, () -> WmsSteps.told("快递单号不能为空！"));

        WmsSteps.scan(waybill, "ZT7700000002");
        TextView total = send.findViewById(R.id.tv_total_qty);
        // The count is awaited first, then the row that names the unsent waybill with its reason,
        // so both parts of the reply have arrived.
        WmsSteps.await(send, () -> total.getText().toString().equals("已发货：1"));
        WmsSteps.await(send, () -> WmsSteps.textView(send, "未验货，不能发货") != null && WmsSteps.textView(send, "ZT7700000002") != null);
        Screens.screenshot(send, "wms_ship_wave");
        // The server confirms that only the checked order's waybill changed to 已发货.
        assertEquals("已发货", status("ZT7700000001"));
        assertNotEquals("已发货", status("ZT7700000002"));
    }

    @Test
    public void changingTheCourierGivesTheOrderANewWaybillOfTheChosenCourier() throws Exception {
        Activity change = WmsSteps.menuScreen(server, "发货", "快递转发", ErpCheangePrintExpressActivity.class);
        Spinner couriers = change.findViewById(R.id.bth_express_list_spinner);
        // The courier list fills from the server. Choosing from it before its three entries arrive
        // would find no 圆通速递.
        WmsSteps.await(change, () -> couriers.getAdapter() != null && couriers.getAdapter().getCount() == 3);
        EditText waybill = change.findViewById(R.id.search_keywords_text);

        // An empty string here, where the other screens are given a space: both give the same
        // refusal.
        WmsSteps.scan(waybill, "");
        WmsSteps.await(change, () -> WmsSteps.told("快递单号不能为空！"));

        // SF1000000006 belongs to an order already shipped, so the courier cannot be changed. The
        // dialog is closed so the next scan's reply can be seen.
        WmsSteps.scan(waybill, "SF1000000006");
        WmsSteps.await(change, () -> WmsSteps.told("已发货，不能转快递"));
        WmsSteps.dismissDialog();

        // Chooses the spinner entry by its text. The loop does not stop at a match, so if several
        // entries matched, the last one would be selected.
        for (int i = 0; i < couriers.getAdapter().getCount(); i++) if ("圆通速递".equals(couriers.getAdapter().getItem(i))) couriers.setSelection(i);
        WmsSteps.scan(waybill, "ZT7700000001");
        TextView newWaybill = change.findViewById(R.id.send_change_express_new_no_txt);
        // Only a non-empty new waybill is awaited. Its value is then looked up on the server, not
        // compared with a fixed string.
        WmsSteps.await(change, () -> newWaybill.getText().length() > 0);
        assertEquals("圆通速递", ((TextView) change.findViewById(R.id.send_change_express_new_txt)).getText().toString());
        assertEquals("中通快递", ((TextView) change.findViewById(R.id.send_change_express_yuan_txt)).getText().toString());
        // The new waybill must resolve to the same order 90001, now carrying the chosen courier.
        // This shows the order got a new waybill and no new order was made.
        JSONObject order = ((JSONObject) aspx(server, "/app/wms/Combine.aspx", "FindOrder", newWaybill.getText().toString())).getJSONObject("idList");
        assertEquals("90001", order.getString("ioid"));
        assertEquals("圆通速递", order.getString("exLServiceName"));
    }

    @Test
    public void checkingWaybillsTellsTheCourierAndRefusesUnknownAndRepeatedOnes() throws Exception {
        Activity check = WmsSteps.menuScreen(server, "发货", "快递校验", ErpExpressCheckActivity.class);
        EditText waybill = check.findViewById(R.id.ed_express_order);
        TextView result = check.findViewById(R.id.tv_check_result);

        WmsSteps.scan(waybill, " ");
        WmsSteps.await(check, () -> WmsSteps.told("快递单号不能为空！"));

        // An unknown waybill is named in the refusal. The dialog is closed so the following scan
        // is read on the screen.
        WmsSteps.scan(waybill, "XX0000000009");
        WmsSteps.await(check, () -> WmsSteps.told("未找到快递单号【XX0000000009】"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(waybill, "ZT7700000001");
        // A known waybill shows its courier name, then the waybill in brackets, then its refund
        // state.
        WmsSteps.await(check, () -> result.getText().toString().equals("中通快递[ZT7700000001]无退款"));

        // Scanning the same waybill again within the screen is refused as a repeat.
        WmsSteps.scan(waybill, "ZT7700000001");
        WmsSteps.await(check, () -> WmsSteps.told("重复扫描快递单号"));
        // A check ships nothing.
        assertNotEquals("已发货", status("ZT7700000001"));
    }

    @Test
    public void weighingAParcelByHandAsksForWeightAndWaybillAndRecordsTheWeightOnce() throws Exception {
        // 90001 is checked so it may be weighed. 90002 stays unchecked for the refusal further
        // down.
        aspx(server, "/app/wms/outcheck/CheckoutWave.aspx", "Checkout", "90001");
        Activity home = WmsSteps.wmsHome(server);
        Intent intent = WmsSteps.clickTile(home, "快递称重");
        assertEquals(ErpWeightSetActivity.class.getName(), intent.getComponent().getClassName());
        Activity weigh = WmsSteps.open(intent);
        Spinner types = weigh.findViewById(R.id.bth_weight_type_spinner);
        // The weighing-type list must hold its three entries before the fields are used.
        WmsSteps.await(weigh, () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        EditText weight = weigh.findViewById(R.id.bth_weight_kg_edit);
        EditText waybill = weigh.findViewById(R.id.bth_weight_express_edit);

        // The scale's reading, typed in by hand.
        WmsSteps.scan(weight, "");
        // The weight is required before the waybill: an empty weight is refused first.
        WmsSteps.await(weigh, () -> WmsSteps.told("请先填写重量"));
        WmsSteps.scan(weight, "0.5");
        // With a weight entered, an empty waybill gets its own message.
        WmsSteps.scan(waybill, "");
        WmsSteps.await(weigh, () -> WmsSteps.told("请扫描快递单号"));

        // A scale that reads nothing is refused before any call.
        weight.setText("0");
        WmsSteps.scan(waybill, "ZT7700000001");
        // A zero reading gets the same message as a negative one.
        WmsSteps.await(weigh, () -> WmsSteps.told("请检查蓝牙称，当前称值为负数"));
        WmsSteps.dismissDialog();
        // The weight is restored so the following scans pass the weight check.
        weight.setText("0.5");

        // After checkout only: 90002 is not checked.
        WmsSteps.scan(waybill, "ZT7700000002");
        // The weight is valid here, so the refusal comes from the order's check state.
        WmsSteps.await(weigh, () -> WmsSteps.told("未验货，不能称重"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(waybill, "ZT7700000001");
        TextView parcels = weigh.findViewById(R.id.tvPackageNum);
        // One parcel is counted, and the courier name comes from the order.
        WmsSteps.await(weigh, () -> parcels.getText().toString().equals("包裹数：1"));
        assertEquals("中通快递", ((TextView) weigh.findViewById(R.id.tv_express_name)).getText().toString());

        // Weighing the same waybill again only updates its weight, so the parcel count stays at 1.
        WmsSteps.scan(waybill, "ZT7700000001");
        WmsSteps.await(weigh, () -> WmsSteps.told("重复称重，已更新重量"));
        assertEquals("包裹数：1", parcels.getText().toString());
    }

    @Test
    public void printingAWaybillNeedsAPrinterAndSendsTheServersLabelToIt() throws Exception {
        // taskPrint is static. Clearing it first makes the size checks count only this test's
        // jobs, and clearing it at the end keeps them out of later tests.
        ServicesPrint.taskPrint.clear();
        Activity home = WmsSteps.wmsHome(server);
        Intent intent = WmsSteps.clickTile(home, "快递打印");
        assertEquals(ErpPrintExpressActivity.class.getName(), intent.getComponent().getClassName());
        ErpPrintExpressActivity print = WmsSteps.open(intent);
        EditText scan = print.findViewById(R.id.ed_search);

        WmsSteps.scan(scan, " ");
        WmsSteps.await(print, () -> WmsSteps.told("查询信息不能为空！"));
        WmsSteps.scan(scan, "ZT7700000001");
        // A real waybill is still refused while no printer is set in PrinterSetting.
        WmsSteps.await(print, () -> WmsSteps.told("打印尚未设置"));
        WmsSteps.dismissDialog();

        // A network printer for ZTO, as the printer settings screen saves it.
        print.addConfData("PrinterSetting", "{\"ZTO\":{\"id\":\"1\",\"text\":\"127.0.0.1:9100(76*130)\",\"ip\":\"127.0.0.1\",\"port\":\"9100\"}}", true);
        // With a printer set, the unknown waybill's failure goes to the error field, prefixed with
        // the scanned text.
        TextView error = print.findViewById(R.id.search_error_result_text);
        WmsSteps.scan(scan, "XX0000000009");
        WmsSteps.await(print, () -> error.getText().toString().equals("XX0000000009发货失败：未找到【XX0000000009】对应的订单"));

        WmsSteps.scan(scan, "ZT7700000001");
        TextView info = print.findViewById(R.id.search_result_text);
        // Awaits the order's details in the result field, which show that the server's answer
        // arrived.
        WmsSteps.await(print, () -> info.getText().toString().contains("运单号:ZT7700000001"));
        // The order's shop number and goods, and no check time yet (not checked).
        assertTrue(info.getText().toString(), info.getText().toString().contains("订单号:TB20250109003") && info.getText().toString().contains("订单明细:TS001-RED-M*1")
                && !info.getText().toString().contains("null"));
        // Exactly one job was queued. Its port 9100 comes from the ZTO entry of the saved setting,
        // and its print code carries the waybill.
        assertEquals(1, ServicesPrint.taskPrint.size());
        assertEquals(9100, ServicesPrint.taskPrint.get(0).port);
        assertTrue(ServicesPrint.taskPrint.get(0).printCode.contains("ZT7700000001"));
        ServicesPrint.taskPrint.clear();
    }

    @Test
    public void packingAnOutboundOrderIntoACartonRefusesForeignGoodsAndCountsThePackedOnes() throws Exception {
        Activity pack = WmsSteps.menuScreen(server, "装箱", "发货装箱", ErpToShippingPackActivity.class);
        EditText order = pack.findViewById(R.id.toshipping_ioid_edit);
        EditText sku = pack.findViewById(R.id.sku_edit);

        // An unknown outbound order is refused by its number.
        WmsSteps.scan(order, "XX0000000009");
        WmsSteps.await(pack, () -> WmsSteps.told("出库单【XX0000000009】不存在"));
        WmsSteps.dismissDialog();

        // Order 50005: JN002-BLU-32 x1, TS001-RED-L x2.
        WmsSteps.scan(order, "YT8800000003");
        TextView expected = pack.findViewById(R.id.info_send_qty_text);
        // 3 is the order's full quantity, 1 pair of jeans plus 2 shirts.
        WmsSteps.await(pack, () -> expected.getText().toString().equals("3"));
        // Goods the order does not hold are refused.
        WmsSteps.scan(sku, "CAP004-BLK");
        WmsSteps.await(pack, () -> WmsSteps.told("出库单中不存在该商品"));
        WmsSteps.scan(sku, "TS001-RED-L");
        // The scan carries no quantity: it is typed in.
        EditText qty = pack.findViewById(R.id.goods_count_edit);
        // Once the goods are accepted, focus moves to the quantity field. Scanning the quantity
        // before that would not reach it.
        WmsSteps.await(pack, () -> qty.hasFocus());
        WmsSteps.scan(qty, "1");
        TextView thisPack = pack.findViewById(R.id.info_pack_qty_text);
        // The current carton holds one piece; nothing is saved yet.
        WmsSteps.await(pack, () -> thisPack.getText().toString().equals("1"));

        // An empty scan saves the carton, after its question.
        WmsSteps.scan(sku, "");
        // The empty scan asks 确认装箱？, and the positive button on the next line answers it.
        WmsSteps.await(pack, () -> WmsSteps.dialogText().contains("确认装箱？"));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TextView packed = pack.findViewById(R.id.info_hassum_gty_text);
        // The packed total on the screen shows the saved carton.
        WmsSteps.await(pack, () -> packed.getText().toString().equals("1"));
        // 90003 is the outbound id of order 50005. The server holds one packed piece in one
        // carton.
        JSONObject io = (JSONObject) aspx(server, "/app/wms/ToPack/ShippingPack.aspx", "CheckIOIdPage", "90003", false, false);
        assertEquals(1, io.getIntValue("TotalPackQty"));
        assertEquals(1, io.getIntValue("PackCount"));
    }

    @Test
    public void assemblingParcelsPutsEachInItsCouriersBagAndSavesTheBigPackOnce() throws Exception {
        // The tile shows only for cross-border companies (IsCb): the second company's user.
        Activity assemble = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "组包"));
        // The tile must open the assembly screen itself, not a list or a menu.
        assertEquals(ErpAssemblePackActivity.class, assemble.getClass());
        EditText scan = assemble.findViewById(R.id.search_keywords_text);

        WmsSteps.scan(scan, "XX0000000009");
        WmsSteps.await(assemble, () -> WmsSteps.told("未找到订单【XX0000000009】"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(scan, "ZT7700000001");
        TextView bag = assemble.findViewById(R.id.tag_title_tv);
        // The first ZTO parcel opens bag 1 and the YTO parcel opens bag 2. The second ZTO parcel
        // goes back to bag 1, since bags are kept per courier.
        WmsSteps.await(assemble, () -> bag.getText().toString().equals("请将该包裹放入1号袋"));
        WmsSteps.scan(scan, "YT8800000003");
        WmsSteps.await(assemble, () -> bag.getText().toString().equals("请将该包裹放入2号袋"));
        WmsSteps.scan(scan, "ZT7700000002");
        WmsSteps.await(assemble, () -> bag.getText().toString().equals("请将该包裹放入1号袋"));
        WmsSteps.scan(scan, "ZT7700000001");
        // A parcel already in a bag is refused.
        WmsSteps.await(assemble, () -> WmsSteps.told("该订单已被组包!"));
        WmsSteps.dismissDialog();

        androidx.recyclerview.widget.RecyclerView bags = assemble.findViewById(R.id.recycler_view);
        assemble.findViewById(R.id.move_to_pack_btn).performClick();
        // Moving with nothing selected is refused, and the screen stays on 组包.
        WmsSteps.await(assemble, () -> WmsSteps.told("请至少选择一个进行组包!"));
        assertEquals("组包", WmsSteps.text(assemble, R.id.top_title));
        View box = bags.getChildAt(0).findViewById(R.id.checked_tv);
        // The check boxes must have width, that is, be laid out and tappable, before they are
        // clicked.
        assertTrue(box.getWidth() > 0 && assemble.findViewById(R.id.checked_all_tv).getWidth() > 0);
        box.performClick();
        assemble.findViewById(R.id.move_to_pack_btn).performClick();
        // With one bag selected and moved, one bag is left. 全选 then moves the rest.
        WmsSteps.await(assemble, () -> bags.getAdapter().getItemCount() == 1);
        assemble.findViewById(R.id.checked_all_tv).performClick();
        assemble.findViewById(R.id.move_to_pack_btn).performClick();
        WmsSteps.await(assemble, () -> bags.getAdapter().getItemCount() == 0);

        WmsSteps.scan(scan, "ZT7700000002");
        // Once packed, ZT7700000002 is refused by its order number, 50004.
        WmsSteps.await(assemble, () -> WmsSteps.told("订单【50004】已组包"));

        // The settings, the search type and, with weighing on, the weight with its unit and the scale's state are worded.
        assertEquals("设置", WmsSteps.text(assemble, R.id.top_right_setting));
        assertEquals("国际运单号", WmsSteps.text(assemble, R.id.tv_keytype));
        // Turning weighing on shows the weight controls. The layout pass gives them sizes to
        // compare.
        assemble.findViewById(R.id.check_weight_btn).performClick();
        WmsSteps.layOut(assemble);
        assertTrue(assemble.findViewById(R.id.weight_setting).getWidth() > 0);
        // The weight field and its unit must sit on one row, within 60 pixels of each other.
        assertEquals(assemble.findViewById(R.id.weight_et).getTop(), assemble.findViewById(R.id.weight_kg).getTop(), 60);
        assemble.findViewById(R.id.top_right_setting).performClick();
        Activity settings = WmsSteps.open(WmsSteps.nextStarted(assemble));
        // The settings screen opened from 设置 labels its operator field by its hint.
        assertEquals("操作人", ((EditText) settings.findViewById(R.id.edit_userName)).getHint().toString());
    }

    /** Bag 1 emptied, an uploaded parcel of channel 16 over 50 kg is refused; the next parcel that needs a new bag still gets bag 1. */
    @Test
    public void aParcelRefusedForItsWeightLeavesTheFreedBagNumberForTheNext() throws Exception {
        Activity assemble = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "组包"));
        EditText scan = assemble.findViewById(R.id.search_keywords_text);
        TextView bag = assemble.findViewById(R.id.tag_title_tv);
        WmsSteps.scan(scan, "ZT7700000001");
        WmsSteps.await(assemble, () -> bag.getText().toString().equals("请将该包裹放入1号袋"));
        WmsSteps.scan(scan, "YT8800000003");
        WmsSteps.await(assemble, () -> bag.getText().toString().equals("请将该包裹放入2号袋"));
        androidx.recyclerview.widget.RecyclerView bags = assemble.findViewById(R.id.recycler_view);
        WmsSteps.layOut(assemble);
        // Selects bag 1, the ZTO bag, and deletes it after the 是否删除 question, which leaves bag 2.
        bags.getChildAt(0).findViewById(R.id.checked_tv).performClick();
        assemble.findViewById(R.id.del_btn).performClick();
        WmsSteps.confirm("是否删除");
        WmsSteps.await(assemble, () -> bags.getAdapter().getItemCount() == 1);

        // Edits the server's order record in place, through its private db, so the next lookup
        // sees it as uploaded, on channel 16, with weight 60000, which the assembly check counts
        // as over 50 kg.
        for (Object o : ((JSONObject) ReflectionHelpers.getField(server, "db")).getJSONArray("orders")) {
            if ("ZT7700000001".equals(((JSONObject) o).getString("l_id"))) ((JSONObject) o).fluentPut("isupload", true).fluentPut("match_channel_id", 16).put("weight", 60000);
        }
        WmsSteps.scan(scan, "ZT7700000001");
        // The heavy parcel is refused, so bag 1 is not given to it.
        WmsSteps.await(assemble, () -> WmsSteps.told("单个大包发货不能超过50KG!"));
        WmsSteps.dismissDialog();
        WmsSteps.scan(scan, "ZT7700000002");
        // ZT7700000002 still gets bag 1, the number freed by the delete.
        WmsSteps.await(assemble, () -> bag.getText().toString().equals("请将该包裹放入1号袋"));
    }

    /** 组包's scale dialog, opened the first time on a handheld with Bluetooth, once its first search has ended. */
    private android.app.Dialog scaleDialog() throws Exception {
        Activity assemble = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "组包"));
        // Bluetooth is switched on before the weighing switch and the settings tap, so the dialog
        // finds it when first shown.
        org.robolectric.Shadows.shadowOf(assemble.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH, true);
        assemble.findViewById(R.id.check_weight_btn).performClick();
        assemble.findViewById(R.id.weight_setting).performClick();
        // The dialog opened by the settings tap is the most recent one.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Spinner scales = dialog.findViewById(R.id.bth_weight_list_spinner);
        // The scale list gets its adapter when the first search ends. Returning earlier would let
        // the tests count receivers too soon.
        WmsSteps.await(assemble, () -> scales.getAdapter() != null);
        return dialog;
    }

    /** The scale searches that listen for found devices. */
    private static long scaleSearches() {
        // Counts receiver registrations on the application whose class is the dialog's
        // BluetoothReceiver. Two live searches would count as 2.
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver.getClass().getName().endsWith("BluetoothWeightConnDialog$BluetoothReceiver")).count();
    }

    /** 组包's scale dialog, opened the first time on a handheld with Bluetooth, looks for scales once. */
    @Test
    public void theScaleDialogSearchesForScalesOnceWhenFirstShown() throws Exception {
        scaleDialog();
        // One search, so one receiver, after the first showing.
        assertEquals(1, scaleSearches());
    }

    @Test
    public void searchingForScalesAgainListensOnceAndClosingTheDialogStopsListening() throws Exception {
        android.app.Dialog dialog = scaleDialog();
        dialog.findViewById(R.id.bth_weight_search_btn).performClick();
        // A second search leaves one receiver, so the earlier listener was removed or reused, not
        // doubled.
        assertEquals(1, scaleSearches());
        dialog.findViewById(R.id.back_btn).performClick();
        // The back button unregisters the receiver.
        assertEquals(0, scaleSearches());
    }

    @Test
    public void connectingToTheScaleAgainClosesTheEarlierConnection() throws Exception {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        // A bonded device at this address gives the connect button a scale to reach.
        org.robolectric.Shadows.shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:66")));
        android.app.Dialog dialog = scaleDialog();
        dialog.findViewById(R.id.bth_weight_connect_btn).performClick();
        Screens.waitFor(() -> socket() != null && socket().isConnected());
        // The first socket is kept, to check after the reconnect.
        android.bluetooth.BluetoothSocket first = socket();
        // A real device gives a new socket for each connection.
        ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowBluetoothDevice.class, "bluetoothSocket", null);
        dialog.findViewById(R.id.bth_weight_connect_btn).performClick();
        Screens.waitFor(() -> socket() != null && socket().isConnected());
        // The newest socket is closed by the test. The first must already be closed by the screen.
        socket().close();
        assertFalse(first.isConnected());
    }

    /** The socket that the shadowed scale gave last. */
    private static android.bluetooth.BluetoothSocket socket() {
        // Reads the shadow's static socket. It is null until a connection is made, and after the
        // reset above.
        return ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowBluetoothDevice.class, "bluetoothSocket");
    }

    @Test
    public void theAssemblySettingsChooseAPlatformFromTheShopsSites() throws Exception {
        Activity assemble = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "组包"));
        assemble.findViewById(R.id.top_right_setting).performClick();
        Activity settings = WmsSteps.openShown(WmsSteps.nextStarted(assemble));
        View platforms = settings.findViewById(R.id.recycler_platform);
        // The platform list is hidden until the platform row is tapped.
        assertEquals(View.GONE, platforms.getVisibility());

        // The click listener may sit on a parent of the text, so the tap goes to the nearest view
        // that takes clicks.
        tappable(WmsSteps.textView(settings, "不限")).performClick();
        WmsSteps.await(settings, () -> platforms.getVisibility() == View.VISIBLE && WmsSteps.textView(settings, "天猫") != null);
        tappable(WmsSteps.textView(settings, "天猫")).performClick();
        // Choosing 天猫 writes it into the platform field and hides the list again.
        assertEquals("天猫", WmsSteps.text(settings, R.id.platform_tv));
        assertEquals(View.GONE, platforms.getVisibility());
    }

    /** The view around V that takes taps, as a finger on V reaches it. */
    private static View tappable(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // Fails when neither the view nor any parent takes clicks.
        assertNotNull(v);
        return v;
    }

    @Test
    public void aCartonTakesNoMoreOfALineThanIsLeftToPack() throws Exception {
        // Order 50005 has TS001-RED-L x2; one is packed already.
        JSONObject line = new JSONObject();
        // One shirt line; the carton below packs it through the server, as the screen would.
        line.put("sku_id", "TS001-RED-L");
        line.put("qty", 1);
        JSONObject carton = new JSONObject();
        carton.put("ioId", "90003");
        carton.put("packId", "");
        carton.put("packCount", 1);
        // The line list is sent as a JSON string inside the carton's JSON, not as a nested array.
        carton.put("list", "[" + line.toJSONString() + "]");
        // After this call, one of the order's two shirts counts as packed.
        aspx(server, "/app/wms/ToPack/ShippingPack.aspx", "NewShippingPack", carton.toJSONString());
        // Opens the packing screen straight from home, without the menu.
        Activity pack = WmsSteps.open(new Intent(WmsSteps.wmsHome(server), ErpToShippingPackActivity.class));
        // The outbound id 90003 is scanned in place of a waybill.
        WmsSteps.scan(pack.findViewById(R.id.toshipping_ioid_edit), "90003");
        TextView packed = pack.findViewById(R.id.info_hassum_gty_text);
        // The packed total shows the carton saved before the screen opened.
        WmsSteps.await(pack, () -> packed.getText().toString().equals("1"));
        WmsSteps.scan(pack.findViewById(R.id.sku_edit), "TS001-RED-L");
        EditText qty = pack.findViewById(R.id.goods_count_edit);
        WmsSteps.await(pack, () -> qty.hasFocus());

        WmsSteps.scan(qty, "2");
        // Two shirts are asked but only one is left, so the scan is refused with the remainder,
        // and the current carton stays at 0.
        WmsSteps.await(pack, () -> WmsSteps.told("当前商品数量不足，剩余可装箱数量 1"));
        assertEquals("0", ((TextView) pack.findViewById(R.id.info_pack_qty_text)).getText().toString());
    }

    @Test
    public void aCartonsLabelsPrintOnThePackPrinterAndARepackLeavesItsGoodsToPackAgain() throws Exception {
        ServicesPrint.taskPrint.clear();
        // The cast gives access to addConfData, called on the saved printer setting below.
        ErpToShippingPackActivity pack = (ErpToShippingPackActivity) WmsSteps.menuScreen(server, "装箱", "发货装箱", ErpToShippingPackActivity.class);
        // A network box-label printer (PACK), as the printer settings screen saves it.
        pack.addConfData("PrinterSetting", "{\"PACK\":{\"id\":\"2\",\"text\":\"127.0.0.1:9101\",\"ip\":\"127.0.0.1\",\"port\":\"9101\"}}", true);
        // Order 50005 (JN002-BLU-32 x1, TS001-RED-L x2): its jeans go into a carton.
        WmsSteps.scan(pack.findViewById(R.id.toshipping_ioid_edit), "YT8800000003");
        // The order's three pieces are expected; the jeans are packed and saved as one carton
        // below.
        WmsSteps.await(pack, () -> "3".equals(WmsSteps.text(pack, R.id.info_send_qty_text)));
        WmsSteps.scan(pack.findViewById(R.id.sku_edit), "JN002-BLU-32");
        EditText qty = pack.findViewById(R.id.goods_count_edit);
        WmsSteps.await(pack, () -> qty.hasFocus());
        WmsSteps.scan(qty, "1");
        WmsSteps.await(pack, () -> "1".equals(WmsSteps.text(pack, R.id.info_pack_qty_text)));
        WmsSteps.scan(pack.findViewById(R.id.sku_edit), "");
        WmsSteps.await(pack, () -> WmsSteps.dialogText().contains("确认装箱？"));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved carton shows in the packed total.
        WmsSteps.await(pack, () -> "1".equals(WmsSteps.text(pack, R.id.info_hassum_gty_text)));

        // 已装箱明细: the carton, its box label and its packing list.
        pack.findViewById(R.id.lookPackedBtn).performClick();
        Activity packed = WmsSteps.open(WmsSteps.nextStarted(pack));
        androidx.recyclerview.widget.RecyclerView cartons = packed.findViewById(R.id.packed_items_ry);
        // The packed-details screen lists the one carton. The layout pass makes its row readable.
        WmsSteps.await(packed, () -> cartons.getAdapter().getItemCount() == 1);
        WmsSteps.layOut(packed);
        // The carton's number is read from its row, so the label can be checked against it.
        String cartonId = ((TextView) cartons.getChildAt(0).findViewById(R.id.packNo)).getText().toString();
        assertEquals("1", ((TextView) cartons.getChildAt(0).findViewById(R.id.qty)).getText().toString());
        // The carton is selected before the print buttons, which act on the selection.
        cartons.getChildAt(0).findViewById(R.id.root_view).performClick();
        packed.findViewById(R.id.printWPHBtn).performClick();
        WmsSteps.await(packed, () -> ServicesPrint.taskPrint.size() == 1);
        // The box label carries both the carton number and the outbound id.
        assertTrue(ServicesPrint.taskPrint.get(0).printCode.contains(cartonId) && ServicesPrint.taskPrint.get(0).printCode.contains("90003"));
        packed.findViewById(R.id.printListBtn).performClick();
        WmsSteps.await(packed, () -> ServicesPrint.taskPrint.size() == 2);
        // The packing list is the second job, its data naming the jeans. Its port 9101 is the PACK
        // printer's.
        assertTrue(ServicesPrint.taskPrint.get(1).dataList.get(0).contains("JN002-BLU-32"));
        assertEquals(9101, ServicesPrint.taskPrint.get(1).port);
        Screens.screenshot(packed, "wms_ship_pack_packed");
        ServicesPrint.taskPrint.clear();

        // 重装 empties the carton: the order's goods are all to pack again.
        packed.findViewById(R.id.repackBtn).performClick();
        // 重装 removes the carton from the details list.
        WmsSteps.await(packed, () -> cartons.getAdapter().getItemCount() == 0);
        // On the server, nothing of 90003 counts as packed any more.
        JSONObject io = (JSONObject) aspx(server, "/app/wms/ToPack/ShippingPack.aspx", "CheckIOIdPage", "90003", false, false);
        assertEquals(0, io.getIntValue("TotalPackQty"));
        pack.findViewById(R.id.lookUnpackBtn).performClick();
        Activity unpacked = WmsSteps.open(WmsSteps.nextStarted(pack));
        androidx.recyclerview.widget.RecyclerView lines = unpacked.findViewById(R.id.unpack_items_ry);
        // The unpacked screen lists both of the order's lines again.
        WmsSteps.await(unpacked, () -> lines.getAdapter().getItemCount() == 2);
    }
}
