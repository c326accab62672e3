/*
 * Drives the stall screens end to end. Each test logs in, opens the WMS home, uses its stall tile
 * to reach the stall home, and then opens one job screen from the home's grid. The screens are
 * built by hand with Robolectric controllers, and results pass between them through receiveResult,
 * because no activity stack runs. Helpers at the bottom type into fields and press Enter as a
 * scanner does, pick entries in search lists, confirm dialogs and read private fields by
 * reflection. Outcomes are checked on screen and against the server through direct aspx calls,
 * such as bin and shop stock or saved addresses. The static current holds the job screen whose
 * fields await prints on a time-out.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.stalls.AddSupplierActivity;
import com.tortarel.JustErp.app.stalls.AddressListActivity;
import com.tortarel.JustErp.app.stalls.ErpStoreFrontBillDistributionActivity;
import com.tortarel.JustErp.app.stalls.ErpStoreFrontBillPayActivity;
import com.tortarel.JustErp.app.stalls.JstSearchListActivity;
import com.tortarel.JustErp.app.stalls.JstSearchListNewActivity;
import com.tortarel.JustErp.app.stalls.NhkdActivity;
import com.tortarel.JustErp.app.stalls.PayActivity;
import com.tortarel.JustErp.app.stalls.PfkdActivity;
import com.tortarel.JustErp.app.stalls.ShipmentChooseActivity;
import com.tortarel.JustErp.app.stalls.diaobo.DiaoboActivity;
import com.tortarel.JustErp.app.stalls.diaobo.WareHouseListActivity;
import com.tortarel.JustErp.app.stalls.pandian.ErpStallCountActivity;
import com.tortarel.JustErp.app.stalls.pandian.PandianDetailActivity;
import com.tortarel.JustErp.app.stalls.pandian.PandianListActivity;
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;
import com.tortarel.JustErp.lib.style.address.widget.AddressSelectorBottomDialog;
import com.tortarel.JustErp.lib.utils.com.SlideSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The stall jobs: the stall home that the WMS menu opens, the counter pickup sale, the wholesale sale with
 * its checkout arithmetic, the stall transfer, the stall count and the count list with its detail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StallsTest extends ServerTestBase {

    /** The job screen under test, whose state a time-out reports. */
    private static Activity current;

    /**
     * The grid's names are read from its adapter's MenuModel items in adapter order, so the
     * expected list pins both which stall entries this user gets and their order.
     */
    @Test
    public void wmsMenuOpensTheStallHomeWithTheUsersStallEntries() throws Exception {
        com.tortarel.JustErp.app.stalls.MainActivity home = stallHome();

        List<String> names = new ArrayList<>();
        GridView grid = home.findViewById(R.id.main_gradview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((MenuModel) grid.getAdapter().getItem(i)).getName());
        }
        assertEquals(List.of("分销报货", "拿货开单", "批发开单", "档口调拨", "库存盘点", "档口盘点"), names);
        // open builds whatever class the tapped entry's Intent names, so comparing the class
        // checks the entry's routing.
        assertEquals(NhkdActivity.class, open(home, "拿货开单").getClass());
    }

    @Test
    public void counterPickupSaleTakesTheGoodsOffTheirBinAtCheckout() throws Exception {
        NhkdActivity nhkd = open(stallHome(), "拿货开单");
        // A filled tv_fencang shows that the screen's first load has answered; scanning before
        // that could reach a screen that is not ready.
        await(() -> text(nhkd, R.id.tv_fencang).length() > 0);

        EditText sku = view(nhkd, R.id.ed_sku_search);
        // A code scanned before any distributor is chosen is refused with the distributor prompt.
        enter(sku, "TS001-RED-M");
        assertShows("请选择分销商");

        choose(nhkd, R.id.layout_drp_choose, "城东服饰店");
        // This is the barcode of the same SKU. The screen first asks for a bin by starting a
        // search list titled 选择仓位; the test peeks at it, so that pick can still take it.
        enter(sku, "6901234500011");
        await(() -> "选择仓位".equals(Shadows.shadowOf(nhkd).peekNextStartedActivityForResult().intent.getStringExtra("title")));
        pick(nhkd, "A-01-01");
        androidx.recyclerview.widget.RecyclerView lines = view(nhkd, R.id.recycler);
        await(() -> ((BaseQuickAdapter<?, ?>) lines.getAdapter()).getData().size() == 1);
        // Three units at 59 each give the 177.0 amount.
        enter(view(nhkd, R.id.ed_count), "3");
        await(() -> text(nhkd, R.id.tv_count).equals("3"));
        assertEquals("177.0", text(nhkd, R.id.tv_ammount));

        PayActivity pay = checkout(nhkd);
        // The amount due is 177.0 less the 10 that this distributor's checkout takes off;
        // tv_youhui shows that 10 in the saleTotals test.
        assertEquals("167.0", text(pay, R.id.edit_need_pay_amount));
        pay.findViewById(R.id.btn_submit).performClick();
        await(() -> Shadows.shadowOf(pay).getResultCode() == Activity.RESULT_OK);
        // Submitting takes the 3 units off bin A-01-01. The server's bin lookup then reports 37
        // for it.
        assertEquals("37", binQty("TS001-RED-M", "A-01-01"));
    }

    @Test
    public void wholesaleSaleChecksOutItsGoods() throws Exception {
        PfkdActivity pfkd = open(stallHome(), "批发开单");
        await(() -> text(pfkd, R.id.tv_fencang).length() > 0);
        choose(pfkd, R.id.layout_drp_choose, "西湖精品屋");

        // A quantity entered before any goods is refused with the prompt to enter a code and press
        // Enter.
        enter(view(pfkd, R.id.ed_count), "2");
        assertShows("请输入商品编码，并回车");
        sell(pfkd, "JN002-BLU-32", "2");
        // Two units at 129 each make 258.0.
        assertEquals("258.0", text(pfkd, R.id.tv_ammount));

        PayActivity pay = checkout(pfkd);
        // This distributor gets no discount, so the amount due equals the bill's amount.
        assertEquals("258.0", text(pay, R.id.edit_need_pay_amount));
        // The receipt goes to the bound Bluetooth printer (the print switch is on by default).
        Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JustSP.get().addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", "00:11:22:33:44:55");
        pay.findViewById(R.id.btn_submit).performClick();
        await(() -> Shadows.shadowOf(pay).getResultCode() == Activity.RESULT_OK);
        // The goods are taken from their bin B-01-02, which the server then reports at 8.
        assertEquals("8", binQty("JN002-BLU-32", "B-01-02"));
        await(() -> !ServicesBlueThPrint.printThList.isEmpty());
        // The queued receipt must carry the line as code, "x" quantity and unit price.
        assertTrue(ServicesBlueThPrint.printThList.get(0), ServicesBlueThPrint.printThList.get(0).contains("JN002-BLU-32 x2 129.0"));
    }

    @Test
    public void saleTotalsCountReturnsNegativeAndCheckoutTakesOffTheDiscountAndGivesChange() throws Exception {
        PfkdActivity pfkd = open(stallHome(), "批发开单");
        await(() -> text(pfkd, R.id.tv_fencang).length() > 0);
        choose(pfkd, R.id.layout_drp_choose, "城东服饰店");
        // The same SKU is sold twice, 2 and then 1. The switch is then set off, which makes the
        // next line a return that counts negative.
        sell(pfkd, "TS001-RED-M", "2");
        sell(pfkd, "TS001-RED-M", "1");
        ((SlideSwitch) view(pfkd, R.id.switch_sale_type)).setState(false);
        sell(pfkd, "SK003-WHT", "1");
        // 2 + 1 − 1 = 2 pieces.
        assertEquals("2", text(pfkd, R.id.tv_count));
        // 3 × 59 = 177.0, less the returned SK003-WHT, gives 157.1, which puts that line at 19.9.
        assertEquals("157.1", text(pfkd, R.id.tv_ammount));

        PayActivity pay = checkout(pfkd);
        assertEquals("10", text(pay, R.id.tv_youhui));
        // 157.1 − 10 = 147.1 due.
        assertEquals("147.1", text(pay, R.id.edit_need_pay_amount));
        ((EditText) pay.findViewById(R.id.edit_amount)).setText("200");
        // The change follows the paid field as it is typed: 200 − 147.1 = 52.9.
        assertEquals("52.9", text(pay, R.id.tv_exchange));
    }

    @Test
    public void pickUpChosenAfterExpressMakesTheAmountDueTheBillsAmountAgain() throws Exception {
        PfkdActivity pfkd = open(stallHome(), "批发开单");
        await(() -> text(pfkd, R.id.tv_fencang).length() > 0);
        choose(pfkd, R.id.layout_drp_choose, "城东服饰店");
        sell(pfkd, "TS001-RED-M", "3");
        PayActivity pay = checkout(pfkd);
        // 3 × 59 = 177 less 10.
        assertEquals("167.0", text(pay, R.id.edit_need_pay_amount));

        // 快递 to the distributor's default address, whose courier charges 8
        pay.findViewById(R.id.layout_shipment_choose).performClick();
        Intent express = Shadows.shadowOf(pay).getNextStartedActivityForResult().intent;
        ShipmentChooseActivity ship = start(ShipmentChooseActivity.class, express);
        // The test waits for the courier price first, so that the 8 is part of the shipment handed
        // back.
        await(() -> text(ship, R.id.edit_freight).equals("8"));
        ship.findViewById(R.id.btn_ship_get_express).performClick();
        ship.findViewById(R.id.btn_submit).performClick();
        // The chooser's result Intent is handed to the checkout as onActivityResult would get it.
        // The freight of 8 makes the amount due 175.0.
        Shadows.shadowOf(pay).receiveResult(express, Activity.RESULT_OK, Shadows.shadowOf(ship).getResultIntent());
        assertEquals("175.0", text(pay, R.id.edit_need_pay_amount));

        // then 现场取货
        pay.findViewById(R.id.layout_shipment_choose).performClick();
        Intent pickUp = Shadows.shadowOf(pay).getNextStartedActivityForResult().intent;
        ShipmentChooseActivity again = start(ShipmentChooseActivity.class, pickUp);
        again.findViewById(R.id.btn_ship_get_local).performClick();
        again.findViewById(R.id.btn_submit).performClick();
        Shadows.shadowOf(pay).receiveResult(pickUp, Activity.RESULT_OK, Shadows.shadowOf(again).getResultIntent());
        assertEquals("现场取货", text(pay, R.id.tv_shipment));
        // Pickup on site drops the freight again, back to 167.0, rather than keeping the 8 from
        // the earlier choice.
        assertEquals("167.0", text(pay, R.id.edit_need_pay_amount));
    }

    @Test
    public void distributorOrderingSendsAPurchaseOrderToTheSupplier() throws Exception {
        ErpStoreFrontBillDistributionActivity order = open(stallHome(), "分销报货");
        EditText sku = view(order, R.id.edit_wholesale_sku);
        enter(sku, "TS001-RED-M");
        // A code scanned before a supplier is chosen is refused.
        assertShows("请选择供应商");

        chooseSupplier(order, "杭州织造服饰厂");
        enter(sku, "TS001-RED-M");
        // The SKU code and then its barcode each add one unit of the same goods, so the total goes
        // 1, then 2.
        await(() -> text(order, R.id.sale_total_qty_txt).equals("1"));
        enter(sku, "6901234500011");
        await(() -> text(order, R.id.sale_total_qty_txt).equals("2"));

        order.findViewById(R.id.sale_submit_btn).performClick();
        Intent next = Shadows.shadowOf(order).getNextStartedActivityForResult().intent;
        ErpStoreFrontBillPayActivity pay = start(ErpStoreFrontBillPayActivity.class, next);
        await(() -> text(pay, R.id.text_payment).length() > 0);
        // 2 × 59 = 118.0.
        assertEquals("118.0", text(pay, R.id.edit_pay_amount));
        // the pay methods list the supplier's account for its bank card
        pay.findViewById(R.id.btn_payment).performClick();
        // The pay methods go to the method chooser as a JSON string in the jsonStr extra. It must
        // offer the supplier's bank card account alongside cash.
        String methods = Shadows.shadowOf(pay).getNextStartedActivityForResult().intent.getStringExtra("jsonStr");
        assertTrue(methods, methods.contains("\"text\":\"银行卡:6222021000003001\"") && methods.contains("\"text\":\"现金\""));
        Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        JustSP.get().addJustSetting("BLUETH_PRINTER_MAC_ADDRESS", "00:11:22:33:44:55");
        pay.findViewById(R.id.btn_submit).performClick();
        await(() -> Shadows.shadowOf(pay).getResultCode() == Activity.RESULT_OK);
        // Once paid, a dialog reports the number of the purchase order that was made.
        await(() -> shownDialog().contains("已生成订单："));
        String message = shownDialog();
        // The order id is the text after 已生成订单：, which is 6 characters long, up to the first
        // whitespace. The server's purchase detail for that id must contain the SKU.
        String poId = message.substring(message.indexOf("已生成订单：") + 6).split("\\s")[0];
        JSONObject po = (JSONObject) aspx(server, "/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", poId);
        assertTrue(po.toJSONString(), po.toJSONString().contains("TS001-RED-M"));
        // its receipt prints from the purchase
        await(() -> !ServicesBlueThPrint.printThList.isEmpty());
        // The receipt line shows the two units at 59.0.
        assertTrue(ServicesBlueThPrint.printThList.get(0), ServicesBlueThPrint.printThList.get(0).contains("TS001-RED-M x2 59.0"));
    }

    @Test
    public void stallTransferMovesTheGoodsFromTheShopToTheWarehouse() throws Exception {
        DiaoboActivity diaobo = open(stallHome(), "档口调拨");
        enter(view(diaobo, R.id.ed_sku_search), "TS001-RED-M");
        // Without a destination warehouse, the scan is refused.
        assertShows("请选择调入仓");

        transferToMain(diaobo, "3");
        assertShows("操作成功");
        // After a successful transfer, the screen resets its piece count to 0.
        assertEquals("0", text(diaobo, R.id.tv_count));

        // The shop held 8 and 3 moved out, leaving 5.
        assertEquals("5", shopQty("TS001-RED-M"));
    }

    @Test
    public void stallBillsShowTheServersRefusalOfUnknownGoodsAndOfMoreThanTheShopHolds() throws Exception {
        com.tortarel.JustErp.app.stalls.MainActivity home = stallHome();
        NhkdActivity nhkd = open(home, "拿货开单");
        await(() -> text(nhkd, R.id.tv_fencang).length() > 0);
        choose(nhkd, R.id.layout_drp_choose, "城东服饰店");
        enter(view(nhkd, R.id.ed_sku_search), "NOPE001");
        // The server's refusal of an unknown code is shown with the code quoted.
        assertShows("商品编码【NOPE001】不存在");

        DiaoboActivity diaobo = open(home, "档口调拨");
        transferToMain(diaobo, "20");
        // 20 is more than the 8 the shop holds. The refusal names what is there, the entered count
        // stays on screen, and the stock stays at 8.
        assertShows("商品【TS001-RED-M】可调拨数量不足，现有8");
        assertEquals("20", text(diaobo, R.id.tv_count));
        assertEquals("8", shopQty("TS001-RED-M"));
    }

    @Test
    public void aCounterLinesQuantityWithDecimalsIsRefusedAndAddsNothing() throws Exception {
        NhkdActivity nhkd = open(stallHome(), "拿货开单");
        await(() -> text(nhkd, R.id.tv_fencang).length() > 0);
        choose(nhkd, R.id.layout_drp_choose, "城东服饰店");
        enter(view(nhkd, R.id.ed_sku_search), "6901234500011");
        await(() -> "选择仓位".equals(Shadows.shadowOf(nhkd).peekNextStartedActivityForResult().intent.getStringExtra("title")));
        pick(nhkd, "A-01-01");
        androidx.recyclerview.widget.RecyclerView lines = view(nhkd, R.id.recycler);
        await(() -> ((BaseQuickAdapter<?, ?>) lines.getAdapter()).getData().size() == 1);

        enter(view(nhkd, R.id.ed_count), "2.5");
        assertShows("请输入正确的数量");
        // 2.5 is refused, and the total stays 0 because no unit was added.
        assertEquals("0", text(nhkd, R.id.tv_count));
    }

    @Test
    public void stallCountSavesAnOrderThatTheCountListShowsByStatusAndConfirms() throws Exception {
        ErpStallCountActivity count = open(stallHome(), "档口盘点");
        // The stall's name in goods_position_edit shows that the screen's first load has answered.
        await(() -> text(count, R.id.goods_position_edit).equals("演示档口"));
        count.findViewById(R.id.confirm_btn).performClick();
        // Confirming with nothing counted is refused.
        assertShows("没有盘点数据");

        enter(view(count, R.id.goods_no_edit), "TS001-RED-M");
        // The scanned goods show their book stock of 8 before the count is entered.
        await(() -> text(count, R.id.info_goods_stock_qty_text).equals("8"));
        enter(view(count, R.id.goods_count_edit), "6");
        await(() -> text(count, R.id.info_goods_scan_total_text).equals("6"));
        count.findViewById(R.id.confirm_btn).performClick();
        // The first confirm saves the order. The second dialog offers to go and check the count
        // order, and confirming it starts the count list.
        confirmDialog();
        await(() -> shownDialog().contains("去校验审核盘点单"));
        confirmDialog();
        // lastStarted only peeks, so the Intent is still queued for getNextStartedActivity below.
        await(() -> PandianListActivity.class.getName().equals(lastStarted(count)));
        Intent next = Shadows.shadowOf(count).getNextStartedActivity();

        PandianListActivity list = start(PandianListActivity.class, next);
        androidx.recyclerview.widget.RecyclerView orders = list.findViewById(R.id.recyclerView);
        await(() -> ((BaseQuickAdapter<?, ?>) orders.getAdapter()).getData().size() == 1);
        // A RecyclerView makes its rows only once it has been measured and laid out. 480 by 800
        // gives room for the single order row that getChildAt(0) then taps.
        orders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        orders.layout(0, 0, 480, 800);
        orders.getChildAt(0).performClick();
        Intent opened = Shadows.shadowOf(list).getNextStartedActivity();
        PandianDetailActivity detail = start(PandianDetailActivity.class, opened);
        await(() -> text(detail, R.id.tv_count).equals("6"));
        // btn_ruku stores the count. The bottom bar hides once that has been done, and the shop
        // stock becomes the counted 6.
        detail.findViewById(R.id.btn_ruku).performClick();
        await(() -> detail.findViewById(R.id.layout_bottom).getVisibility() == View.GONE);
        assertEquals("6", shopQty("TS001-RED-M"));

        // The detail's result code goes back to the list, which reloads. The stored order drops
        // out of the rows shown, and btn_1 brings back a list where it shows again.
        Shadows.shadowOf(list).receiveResult(opened, Shadows.shadowOf(detail).getResultCode(), null);
        await(() -> ((BaseQuickAdapter<?, ?>) orders.getAdapter()).getData().isEmpty());
        list.findViewById(R.id.btn_1).performClick();
        await(() -> ((BaseQuickAdapter<?, ?>) orders.getAdapter()).getData().size() == 1);
    }

    /** 库存盘点's order opened while the server cannot be reached: the screen tells so and closes on its confirm. */
    @Test
    public void countOrderThatFailsToLoadTellsSoAndCloses() throws Exception {
        // The row's Intent is taken while the server still answers. Stopping the server afterwards
        // makes the detail's own load fail.
        Intent opened = countOrderRow("TS001-RED-M", "6");
        server.stop();
        PandianDetailActivity detail = start(PandianDetailActivity.class, opened);
        await(() -> WmsSteps.errorShown() != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the error dialog must close the screen.
        await(detail::isFinishing);
    }

    /** 库存盘点's order of two goods: deleting one line leaves the totals of the other. */
    @Test
    public void deletingACountLineRecountsTheOrdersTotals() throws Exception {
        // Two goods counted at 6 and 2 make a total of 8.
        PandianDetailActivity detail = start(PandianDetailActivity.class, countOrderRow("TS001-RED-M", "6", "JN002-BLU-32", "2"));
        TextView total = (TextView) field(detail, "totalCountText");
        await(() -> total.getText().toString().equals("8"));
        // Edit mode is turned on before the rows are read, as the test then taps a row's
        // iv_delete.
        detail.findViewById(R.id.btn_edit).performClick();
        androidx.recyclerview.widget.RecyclerView lines = detail.findViewById(R.id.recyclerView);
        // The rows are laid out 1600 high, leaving room for both rows, so that children 0 and 1
        // exist.
        lines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 480, 1600);
        // The count of the second row is read before the first row is deleted. After the delete,
        // the total must equal that row's count alone.
        String kept = ((TextView) lines.getChildAt(1).findViewById(R.id.tv_count)).getText().toString();
        lines.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        confirmDialog();
        await(() -> ((BaseQuickAdapter<?, ?>) lines.getAdapter()).getData().size() == 1);
        assertEquals(kept, total.getText().toString());
    }

    @Test
    public void stallCountAsksForTheGoodsBeforeACountAndKeepsNoGoodsWhoseCountIsRefused() throws Exception {
        ErpStallCountActivity count = open(stallHome(), "档口盘点");
        await(() -> text(count, R.id.goods_position_edit).equals("演示档口"));
        enter(view(count, R.id.goods_count_edit), "6");
        // A count entered before any goods is scanned is refused.
        assertShows("请扫描商品编号");

        enter(view(count, R.id.goods_no_edit), "TS001-RED-M");
        await(() -> text(count, R.id.info_goods_stock_qty_text).equals("8"));
        enter(view(count, R.id.goods_count_edit), "-2");
        // A negative count is refused and keeps nothing, so confirming afterwards still finds no
        // data.
        assertShows("数量不能小于0");
        count.findViewById(R.id.confirm_btn).performClick();
        assertShows("没有盘点数据");
    }

    @Test
    public void expressShipmentTakesTheDistributorsDefaultAddressPricesItsCourierAndSavesTheAddress() throws Exception {
        ShipmentChooseActivity ship = shipment();
        // The distributor's default address fills the receiver before anything is tapped.
        await(() -> text(ship, R.id.edit_receiver_name).equals("周老板"));
        // 中通快递: 3 × 0.2 kg lie within the first kilogram.
        await(() -> text(ship, R.id.edit_freight).equals("8"));

        ship.findViewById(R.id.btn_ship_get_express).performClick();
        // Once express is chosen, the screen holds the three couriers in lcList.
        await(() -> ((JSONArray) field(ship, "lcList")).size() == 3);
        ship.findViewById(R.id.btn_ship_expess_info).performClick();
        Intent couriers = Shadows.shadowOf(ship).getNextStartedActivityForResult().intent;
        JstSearchListActivity list = start(JstSearchListActivity.class, couriers);
        ((EditText) list.findViewById(R.id.search_keywords_text)).setText("顺丰速运");
        await(list::isFinishing);
        Shadows.shadowOf(ship).receiveResult(couriers, 100, Shadows.shadowOf(list).getResultIntent());
        // The other courier charges 12 for the same weight.
        await(() -> text(ship, R.id.edit_freight).equals("12"));

        ((EditText) ship.findViewById(R.id.edit_address)).setText("解放路200号");
        ship.findViewById(R.id.btn_submit).performClick();
        // Submitting saves the typed street and the chosen courier's id into address A1 on the
        // server; the test reads it back through LoadAddressPc.
        await(() -> "解放路200号".equals(address("A1").getString("receiver_address")));
        assertEquals("SF", address("A1").getString("lc_id"));
    }

    @Test
    public void addressBookMakesAnotherAddressTheDefaultDeletesOneAndHandsTheChosenOneBack() throws Exception {
        ShipmentChooseActivity ship = shipment();
        ship.findViewById(R.id.btn_select).performClick();
        Intent opened = Shadows.shadowOf(ship).getNextStartedActivityForResult().intent;
        AddressListActivity book = start(AddressListActivity.class, opened);
        androidx.recyclerview.widget.RecyclerView rows = book.findViewById(R.id.recyclerView);
        // The book loads the distributor's two addresses.
        await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 2);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);

        // Checking the second row makes A2 the default and clears A1's default flag on the server.
        rows.getChildAt(1).findViewById(R.id.check).performClick();
        await(() -> address("A2").getBooleanValue("is_default"));
        assertTrue(!address("A1").getBooleanValue("is_default"));
        // The first row's delete asks for confirmation. After it, A1 no longer comes back from the
        // server.
        rows.getChildAt(0).findViewById(R.id.btn_del).performClick();
        confirmDialog();
        await(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
        assertEquals(null, address("A1"));

        // A second layout pass brings the rows in line with the shrunken data, so child 0 is the
        // remaining address.
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).performClick();
        Shadows.shadowOf(ship).receiveResult(opened, Activity.RESULT_OK, Shadows.shadowOf(book).getResultIntent());
        // The book's result fills the receiver from the chosen address, and its courier prices the
        // shipment at 12.
        assertEquals("周小妹", text(ship, R.id.edit_receiver_name));
        await(() -> text(ship, R.id.edit_freight).equals("12"));
    }

    @Test
    public void expressAddressChooserListsTheAreasAndSavesTheProvinceCityAndDistrictTapped() throws Exception {
        ShipmentChooseActivity ship = shipment();
        await(() -> text(ship, R.id.edit_freight).equals("8"));
        ship.findViewById(R.id.btn_ship_get_express).performClick();
        ship.findViewById(R.id.btn_ship_expess_pcr).performClick();
        // The dialog is found as the latest dialog shown, right after the area button was tapped.
        AddressSelectorBottomDialog chooser = (AddressSelectorBottomDialog) ShadowDialog.getLatestDialog();
        // The area list sits inside the dialog's selector, reached through its mSelector and
        // mListView fields. Each tap replaces the rows with the next level down, so the same
        // ListView is tapped three times.
        ListView areas = (ListView) field(field(chooser, "mSelector"), "mListView");
        tapRow(areas, "浙江省");
        tapRow(areas, "杭州市");
        tapRow(areas, "西湖区");
        // The three chosen areas show joined by spaces.
        assertEquals("浙江省 杭州市 西湖区", text(ship, R.id.txt_ship_expess_pcr));

        ship.findViewById(R.id.btn_submit).performClick();
        await(() -> "西湖区".equals(address("A1").getString("receiver_district")));
        // They are saved separately, as state, city and district.
        assertEquals("浙江省 杭州市", address("A1").getString("receiver_state") + " " + address("A1").getString("receiver_city"));
    }

    @Test
    public void wholesaleGoodsScreenShowsTheShowcaseAndAStyleAddedToIt() throws Exception {
        PfkdActivity pfkd = open(stallHome(), "批发开单");
        await(() -> text(pfkd, R.id.tv_fencang).length() > 0);
        choose(pfkd, R.id.layout_drp_choose, "西湖精品屋");
        view(pfkd, R.id.layout_sku_choose).performClick();
        com.tortarel.JustErp.app.stalls.PfkdProductsActivity goods = start(com.tortarel.JustErp.app.stalls.PfkdProductsActivity.class,
                Shadows.shadowOf(pfkd).getNextStartedActivityForResult().intent);
        androidx.recyclerview.widget.RecyclerView rows = goods.findViewById(R.id.rv_product_list);
        // The showcase lists only TS001 at first.
        await(() -> styles(rows).equals(List.of("TS001")));

        ((android.widget.RadioButton) goods.findViewById(R.id.btn_all)).setChecked(true);
        // btn_all lists every style, including JN002, which is not in the showcase.
        await(() -> styles(rows).contains("JN002"));
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        // JN002's row is picked by its index in styles(); its add button asks for confirmation
        // before the style is added.
        rows.getChildAt(styles(rows).indexOf("JN002")).findViewById(R.id.btn_add).performClick();
        confirmDialog();
        assertShows("添加成功!");

        ((android.widget.RadioButton) goods.findViewById(R.id.btn_chu)).setChecked(true);
        await(() -> styles(rows).size() == 2);
        // The showcase view now lists both styles, in this order.
        assertEquals(List.of("TS001", "JN002"), styles(rows));
        // a style's goods, opened, show their stock
        rows.getChildAt(0).performClick();
        // The rows are laid out again inside the condition, so that the goods rows the tap opened
        // are made before their texts are read.
        await(() -> {
            WmsSteps.layOut(goods);
            return textsOf(rows).toString().contains("实际库存:");
        });
        // No stock field may have been filled from a missing value as "null".
        assertTrue(textsOf(rows).toString(), !textsOf(rows).toString().contains("null"));
    }

    @Test
    public void countGoodsListNarrowsByTheChosenCategory() throws Exception {
        PandianListActivity counts = open(stallHome(), "库存盘点");
        // btn_add starts the goods list for a new count order.
        counts.findViewById(R.id.btn_add).performClick();
        await(() -> com.tortarel.JustErp.app.stalls.pandian.StockGoodsListActivity.class.getName().equals(lastStarted(counts)));
        com.tortarel.JustErp.app.stalls.pandian.StockGoodsListActivity goods = start(com.tortarel.JustErp.app.stalls.pandian.StockGoodsListActivity.class,
                Shadows.shadowOf(counts).getNextStartedActivity());
        android.widget.RadioGroup categories = goods.findViewById(R.id.btngroup);
        await(() -> textsOf(categories).contains("裤装"));
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) field(goods, "mAdapter");
        await(() -> iIds(list).contains("TS001"));
        WmsSteps.settle();
        for (int i = 0; i < categories.getChildCount(); i++) {
            // The category is the radio child whose texts include its name; clicking it must
            // narrow the list down to JN002.
            if (textsOf(categories.getChildAt(i)).contains("裤装")) categories.getChildAt(i).performClick();
        }
        await(() -> !iIds(list).contains("TS001"));
        // The lists are compared as sets, so the order of the goods does not matter.
        assertEquals(java.util.Set.of("JN002"), new java.util.HashSet<>(iIds(list)));
    }

    @Test
    public void newDistributorIsAddedFromTheDistributorChooser() throws Exception {
        AddSupplierActivity add = addDistributor();
        ((EditText) add.findViewById(R.id.ed_phone)).setText("13700001111");
        ((EditText) add.findViewById(R.id.ed_name)).setText("滨江新店");
        add.findViewById(R.id.btn_2).performClick();
        // Committing adds the distributor and closes the screen. The server's GetDrpList must then
        // include the new name.
        add.findViewById(R.id.btn_commit).performClick();
        await(add::isFinishing);
        assertTrue(drpNames().contains("滨江新店"));
    }

    @Test
    public void aRegisteredMobilesCompanyIsBoundAsDistributorByTheSmsCode() throws Exception {
        AddSupplierActivity add = addDistributor();
        ((EditText) add.findViewById(R.id.ed_phone)).setText("13800000030");
        add.findViewById(R.id.btn_0).performClick();
        // btn_0 with a phone number that is already registered looks up the company, and
        // committing shows its name.
        add.findViewById(R.id.btn_commit).performClick();
        await(() -> text(add, R.id.tv_name_binded).equals("商家名称：全功能演示公司"));

        ((EditText) add.findViewById(R.id.ed_code)).setText("123456");
        // A code typed before any code was sent is refused. After btn_code sends one, the same
        // typed code binds the company as a distributor.
        add.findViewById(R.id.btn_bind).performClick();
        assertShows("验证码错误");
        add.findViewById(R.id.btn_code).performClick();
        assertShows("验证码已发送，请注意查收！");
        add.findViewById(R.id.btn_bind).performClick();
        await(add::isFinishing);
        assertTrue(drpNames().contains("全功能演示公司"));
    }

    @Test
    public void distributionGoodsListShowsTheSuppliersGoodsWithTheStockItLetsShow() throws Exception {
        // Only one style is expected from this supplier.
        View style = distributionGoodsOf("杭州织造服饰厂", 1).get(0);
        assertEquals("TS001", ((TextView) style.findViewById(R.id.item_sku_main_properties)).getText().toString());
        // close_btn opens the style's lines, whose texts then show the stock as this supplier lets
        // it show.
        style.findViewById(R.id.close_btn).performClick();
        await(() -> textsOf(style).contains("红色;M;库存:可售"));
        // a line is covered by 无库存 only when it has no stock and stock is checked
        assertEquals(View.GONE, style.findViewById(R.id.item_disabled_view).getVisibility());
    }

    /** 分销报货 from 义乌小商品配饰行, which checks stock (its stock in the 进货仓): its goods without stock there (SK003) are covered by 无库存, those with stock (CAP004) not. */
    @Test
    public void distributionGoodsOfASupplierThatChecksStockShowNoStockOnTheGoodsWithout() throws Exception {
        // This supplier's list has two styles, and each one is checked the same way.
        for (View style : distributionGoodsOf("义乌小商品配饰行", 2)) {
            String iId = ((TextView) style.findViewById(R.id.item_sku_main_properties)).getText().toString();
            style.findViewById(R.id.close_btn).performClick();
            await(() -> textsOf(style).stream().anyMatch(t -> t.contains("库存:")));
            // The style's code is the assertion message. Only SK003, which has no stock, is
            // covered.
            assertEquals(iId, iId.equals("SK003") ? View.VISIBLE : View.GONE, style.findViewById(R.id.item_disabled_view).getVisibility());
        }
    }

    // ---------------------------------------------------------------- steps of the distributor's pages

    /** 分销报货 from the named supplier: its goods chooser searched, and the style rows it lists once they are n. */
    private List<View> distributionGoodsOf(String supplier, int n) throws Exception {
        // Opens the supplier's distribution order, searches its goods chooser, and returns the
        // first n style rows once the adapter holds exactly n.
        ErpStoreFrontBillDistributionActivity order = open(stallHome(), "分销报货");
        chooseSupplier(order, supplier);

        view(order, R.id.btn_wholesale_select_add).performClick();
        com.tortarel.JustErp.app.stalls.ErpStoreFrontBillSelectProductActivity2 goods = start(com.tortarel.JustErp.app.stalls.ErpStoreFrontBillSelectProductActivity2.class,
                Shadows.shadowOf(order).getNextStartedActivityForResult().intent);
        // Searching with the search field left untouched loads the supplier's goods list.
        view(goods, R.id.search_btn).performClick();
        ListView rows = goods.findViewById(R.id.bill_sku_select_productlv);
        android.widget.BaseAdapter styles = (android.widget.BaseAdapter) field(goods, "myadapter");
        await(() -> styles.getCount() == n);
        List<View> r = new ArrayList<>();
        // The rows are made straight from the adapter, not read from the ListView, so they exist
        // without a layout pass. They are not attached to the list.
        for (int i = 0; i < n; i++) r.add(styles.getView(i, null, rows));
        return r;
    }

    /** Taps the distribution order's supplier row, types the supplier's name into the list it opens and hands the choice back. */
    private static void chooseSupplier(ErpStoreFrontBillDistributionActivity order, String name) throws Exception {
        // The supplier list is loaded before the row is tapped, so that the chooser it opens has
        // entries to search.
        await(() -> field(order, "drpList") != null);
        order.findViewById(R.id.btn_wholesale_select_drp).performClick();
        Intent chooser = Shadows.shadowOf(order).getNextStartedActivityForResult().intent;
        JstSearchListActivity list = start(JstSearchListActivity.class, chooser);
        ((EditText) list.findViewById(R.id.search_keywords_text)).setText(name);
        await(list::isFinishing);
        // The supplier list answers with result code 100, which is what the order screen takes
        // from it.
        Shadows.shadowOf(order).receiveResult(chooser, 100, Shadows.shadowOf(list).getResultIntent());
    }

    /** A wholesale bill of 3 TS001-RED-M for 城东服饰店, checked out, and its 货运方式 opened from the checkout. */
    private ShipmentChooseActivity shipment() throws Exception {
        PfkdActivity pfkd = open(stallHome(), "批发开单");
        await(() -> text(pfkd, R.id.tv_fencang).length() > 0);
        choose(pfkd, R.id.layout_drp_choose, "城东服饰店");
        sell(pfkd, "TS001-RED-M", "3");
        PayActivity pay = checkout(pfkd);
        pay.findViewById(R.id.layout_shipment_choose).performClick();
        ShipmentChooseActivity ship = start(ShipmentChooseActivity.class, Shadows.shadowOf(pay).getNextStartedActivityForResult().intent);
        // This becomes current so that a time-out in await dumps this screen's fields.
        current = ship;
        return ship;
    }

    /** 拿货开单's distributor chooser, its 新增 tapped: the new-distributor screen. */
    private AddSupplierActivity addDistributor() throws Exception {
        NhkdActivity nhkd = open(stallHome(), "拿货开单");
        // The distributor list must be loaded before its chooser opens.
        await(() -> field(nhkd, "drpModels") != null);
        view(nhkd, R.id.layout_drp_choose).performClick();
        JstSearchListNewActivity list = start(JstSearchListNewActivity.class, Shadows.shadowOf(nhkd).getNextStartedActivityForResult().intent);
        // The title's right-hand text opens the screen for a new distributor.
        list.findViewById(R.id.right_title_text_view).performClick();
        AddSupplierActivity add = start(AddSupplierActivity.class, Shadows.shadowOf(list).getNextStartedActivityForResult().intent);
        current = add;
        return add;
    }

    /** The styles (i_id) the goods screen lists, in its order. */
    private static List<String> styles(androidx.recyclerview.widget.RecyclerView rows) {
        List<String> ids = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData()) {
            Object data = ((com.tortarel.JustErp.app.stalls.GroupItem) o).getData();
            // Rows whose data is not a ProductModel are skipped, so only style rows add an i_id.
            if (data instanceof com.tortarel.JustErp.app.stalls.refactor.model.ProductModel) ids.add(((com.tortarel.JustErp.app.stalls.refactor.model.ProductModel) data).i_id);
        }
        return ids;
    }

    private static List<String> iIds(BaseQuickAdapter<?, ?> list) {
        List<String> ids = new ArrayList<>();
        // Each item is turned into JSON and read back, so any item type with an i_id property
        // works.
        for (Object o : list.getData()) ids.add(JSON.parseObject(JSON.toJSONString(o)).getString("i_id"));
        return ids;
    }

    /** The distributor address of that key, as the address book loads it, or null. */
    private JSONObject address(String key) {
        // Every address of the distributor is loaded and searched by key. A null answer is how the
        // test proves that a deletion happened.
        for (Object o : (JSONArray) aspx(server, "/app/storefront/bill/sale_new.aspx", "LoadAddressPc", "80001", "{}")) {
            if (key.equals(((JSONObject) o).getString("key"))) return (JSONObject) o;
        }
        return null;
    }

    /** The names of the distributors the bills offer. */
    private String drpNames() {
        // The whole answer is returned as JSON text, so contains can find a name anywhere in it.
        return ((JSONObject) aspx(server, "/app/storefront/bill/sale_new.aspx", "GetDrpList")).toJSONString();
    }

    @Test
    public void aUnitTakenOffACounterLineWithPickBackOnGoesBackToItsBin() throws Exception {
        // The setting is stored before the screen opens, so the screen opens with pick-back on.
        JustSP.get().putString("NHKD_PICK_BACK", "true");
        NhkdActivity nhkd = open(stallHome(), "拿货开单");
        await(() -> text(nhkd, R.id.tv_fencang).length() > 0);
        choose(nhkd, R.id.layout_drp_choose, "城东服饰店");
        enter(view(nhkd, R.id.ed_sku_search), "6901234500011");
        await(() -> "选择仓位".equals(Shadows.shadowOf(nhkd).peekNextStartedActivityForResult().intent.getStringExtra("title")));
        pick(nhkd, "A-01-01");
        androidx.recyclerview.widget.RecyclerView lines = view(nhkd, R.id.recycler);
        await(() -> ((BaseQuickAdapter<?, ?>) lines.getAdapter()).getData().size() == 1);
        enter(view(nhkd, R.id.ed_count), "3");
        await(() -> text(nhkd, R.id.tv_count).equals("3"));

        lines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 480, 1600);
        // The last child is the line just added; its subtract button takes one unit off.
        lines.getChildAt(lines.getChildCount() - 1).findViewById(R.id.sku_subtract_btn).performClick();
        // The dialog names the SKU, the bin and the one unit going back.
        await(() -> shownDialog().contains("TS001-RED-M:A-01-01(1)"));
        assertEquals("2", text(nhkd, R.id.tv_count));
        // The server's work log must record the unit returned to its bin.
        assertTrue(WmsSteps.workLog(server, "拣货归还").toJSONString().contains("TS001-RED-M x1 归还到A-01-01"));
    }

    @Test
    public void changingABillsPriceAsksForTheCompanysPricePassword() throws Exception {
        View price = wholesaleBillLine().findViewById(R.id.tv_sku_price);

        price.performClick();
        await(() -> shownDialog().contains("验证改价密码"));
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) prompt.findViewById(R.id.ed_input)).setText("1111");
        prompt.findViewById(R.id.btn_sure).performClick();
        assertShows("密码错误");
        price.performClick();
        // The test waits for a new prompt whose decor differs from the first one, so that the
        // dismissed prompt is not mistaken for it.
        await(() -> shownDialog().contains("验证改价密码") && ShadowDialog.getLatestDialog().getWindow().getDecorView() != prompt);
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) again.findViewById(R.id.ed_input)).setText("8888");
        again.findViewById(R.id.btn_sure).performClick();
        // The right password opens the dialog that edits price and quantity.
        await(() -> shownDialog().contains("修改价格和数量"));
    }

    @Test
    public void aBillLinesQuantityThatIsNoNumberIsRefusedByTheDialog() throws Exception {
        wholesaleBillLine().findViewById(R.id.tv_sku_qty).performClick();
        await(() -> shownDialog().contains("修改价格和数量"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText qty = dialog.findViewById(R.id.item_sku_qty_edit);

        // "-" is no number. Both add and subtract refuse it, and subtract leaves the text as it
        // was.
        qty.setText("-");
        dialog.findViewById(R.id.sku_add_btn).performClick();
        assertShows("请输入正确的数量");
        dialog.findViewById(R.id.sku_substr_btn).performClick();
        assertEquals("-", qty.getText().toString());
        // The toasts are cleared so that the next assertShows needs a toast raised by the positive
        // button itself.
        ShadowToast.reset();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertShows("请输入正确的数量");
    }

    // ---------------------------------------------------------------- steps

    /** Opens 批发开单 for 西湖精品屋 and sells two JN002-BLU-32; returns the bill's last line, laid out. */
    private View wholesaleBillLine() throws Exception {
        PfkdActivity pfkd = open(stallHome(), "批发开单");
        await(() -> text(pfkd, R.id.tv_fencang).length() > 0);
        choose(pfkd, R.id.layout_drp_choose, "西湖精品屋");
        sell(pfkd, "JN002-BLU-32", "2");
        androidx.recyclerview.widget.RecyclerView lines = view(pfkd, R.id.recycler);
        lines.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 480, 1600);
        // The last child is the line the sale just added.
        return lines.getChildAt(lines.getChildCount() - 1);
    }

    /** Logs in, opens the WMS home and taps its stall entry; returns the stall home it opens. */
    private com.tortarel.JustErp.app.stalls.MainActivity stallHome() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        // The WMS home is built directly once the login has handed on.
        com.tortarel.JustErp.app.wms.MainActivity wms = start(com.tortarel.JustErp.app.wms.MainActivity.class);
        // Each menu tile carries its NavInfo as the tag that gotoInfo reads (the tile layout's click); the home keeps them by code.
        await(() -> JustSP.get().getString("key_stall_menu").length() > 0 && ((java.util.Map<?, ?>) field(wms, "mWMSMenus")).get("nahuokaidan") != null);
        // A bare View carrying that NavInfo as its tag is all gotoInfo reads.
        View tile = new View(wms);
        tile.setTag(((java.util.Map<?, ?>) field(wms, "mWMSMenus")).get("nahuokaidan"));
        wms.gotoInfo(tile);
        Intent next = Shadows.shadowOf(wms).getNextStartedActivity();
        assertEquals(com.tortarel.JustErp.app.stalls.MainActivity.class.getName(), next.getComponent().getClassName());
        return start(com.tortarel.JustErp.app.stalls.MainActivity.class, next);
    }

    /** Counts each goods with its count on 档口盘点, saves the order and taps its row in the count list; returns the Intent of the order's screen. */
    private Intent countOrderRow(String... goodsAndCounts) throws Exception {
        ErpStallCountActivity count = open(stallHome(), "档口盘点");
        await(() -> text(count, R.id.goods_position_edit).equals("演示档口"));
        // The arguments come in pairs of goods and count, so their number must be even.
        for (int i = 0; i < goodsAndCounts.length; i += 2) {
            String goods = goodsAndCounts[i], qty = goodsAndCounts[i + 1];
            enter(view(count, R.id.goods_no_edit), goods);
            // The test waits until the scanned goods show, so that the count goes to them and not
            // to the goods before.
            await(() -> text(count, R.id.info_goods_no_text).equals(goods));
            enter(view(count, R.id.goods_count_edit), qty);
            await(() -> text(count, R.id.info_goods_scan_total_text).equals(qty));
        }
        count.findViewById(R.id.confirm_btn).performClick();
        confirmDialog();
        await(() -> shownDialog().contains("去校验审核盘点单"));
        confirmDialog();
        await(() -> PandianListActivity.class.getName().equals(lastStarted(count)));
        PandianListActivity list = start(PandianListActivity.class, Shadows.shadowOf(count).getNextStartedActivity());
        androidx.recyclerview.widget.RecyclerView orders = list.findViewById(R.id.recyclerView);
        await(() -> ((BaseQuickAdapter<?, ?>) orders.getAdapter()).getData().size() == 1);
        orders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        orders.layout(0, 0, 480, 800);
        orders.getChildAt(0).performClick();
        return Shadows.shadowOf(list).getNextStartedActivity();
    }

    /** Builds the screen up to resumed; its loading spinner keeps the main looper busy, so it is not made visible. */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // create, start and resume, but not visible: the screens here are left unshown, as this
        // helper's own comment gives the reason.
        return Robolectric.buildActivity(screen, intent).create().start().resume().get();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).create().start().resume().get();
    }

    /** Taps the stall home's entry of that name and returns the screen it opens. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(com.tortarel.JustErp.app.stalls.MainActivity home, String name) throws Exception {
        GridView grid = home.findViewById(R.id.main_gradview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((MenuModel) grid.getAdapter().getItem(i)).getName())) {
                // The click uses a fresh view made by the adapter. The loop does not stop, so
                // every entry with that name is clicked.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        // The screen is built from the class named in the started Intent, so the caller gets
        // whatever the entry opens.
        Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
        T opened = start(screen, next);
        current = opened;
        return opened;
    }

    /** Taps the chooser row, types the entry's name into the search list it opens and hands the choice back. */
    private static void choose(Activity screen, int row, String name) throws Exception {
        // The distributor list must be loaded before its chooser opens.
        await(() -> field(screen, "drpModels") != null);
        view(screen, row).performClick();
        pick(screen, name);
    }

    /** Types the entry's name into the search list the screen has opened and hands the choice back. */
    private static void pick(Activity screen, String name) throws Exception {
        // The started Intent is taken, not peeked, so it is gone from the queue afterwards.
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        JstSearchListNewActivity list = start(JstSearchListNewActivity.class, chooser);
        ((EditText) list.findViewById(R.id.search_keywords_text)).setText(name);
        await(list::isFinishing);
        // The chosen entry goes back as RESULT_OK with the list's result Intent.
        Shadows.shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
    }

    /** 档口调拨 of TS001-RED-M from 演示档口 to 主仓: the places chosen, the goods and their count entered, then submitted. */
    private static void transferToMain(DiaoboActivity diaobo, String count) throws Exception {
        pickPlace(diaobo, R.id.layout_warehouse_choose, "演示档口");
        pickPlace(diaobo, R.id.layout_drp_choose, "主仓");
        enter(view(diaobo, R.id.ed_sku_search), "TS001-RED-M");
        // The scanned SKU must be found before its count is entered, or the count has nothing to
        // apply to.
        await(() -> field(diaobo, "curSearchSkuModel") != null);
        enter(view(diaobo, R.id.ed_count), count);
        diaobo.findViewById(R.id.btn_submit).performClick();
    }

    /** Taps the warehouse row, then the named place in the list it opens, and hands it back. */
    private static void pickPlace(Activity screen, int row, String name) throws Exception {
        view(screen, row).performClick();
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        WareHouseListActivity places = start(WareHouseListActivity.class, chooser);
        ListView list = places.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (textsOf(item).contains(name)) {
                list.performItemClick(item, i, i);
                break;
            }
        }
        // Tapping a row must close the place list at once; if no row matched, this fails here.
        assertTrue(places.isFinishing());
        Shadows.shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, Shadows.shadowOf(places).getResultIntent());
    }

    /** Taps the list's row that shows the name; fails with the rows it shows when none does. */
    private static void tapRow(ListView list, String name) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (textsOf(item).contains(name)) {
                list.performItemClick(item, i, i);
                return;
            }
            // The texts of the rows that did not match are collected only for the failure message.
            rows.addAll(textsOf(item));
        }
        throw new AssertionError("no row " + name + " among " + rows);
    }

    /** Scans a SKU into the wholesale screen and enters its quantity. */
    private static void sell(PfkdActivity pfkd, String sku, String qty) throws Exception {
        enter(view(pfkd, R.id.ed_sku_search), sku);
        // The scanned SKU's info must load before the quantity is entered.
        await(() -> field(pfkd, "curSkuInfoModel") != null);
        enter(view(pfkd, R.id.ed_count), qty);
    }

    /** Submits the bill (confirming where the screen asks) and returns the checkout screen it opens, loaded. */
    private static PayActivity checkout(Activity bill) throws Exception {
        bill.findViewById(R.id.btn_submit).performClick();
        // Some bills open the checkout at once, while others ask first. The dialog is confirmed
        // only when the checkout has not started yet.
        java.util.function.BooleanSupplier payOpened = () -> PayActivity.class.getName().equals(lastStarted(bill));
        if (!payOpened.getAsBoolean()) {
            confirmDialog();
            await(payOpened);
        }
        // The started Intent is taken off the queue here.
        Intent next = Shadows.shadowOf(bill).getNextStartedActivityForResult().intent;
        PayActivity pay = start(PayActivity.class, next);
        // A filled tv_payment shows that the checkout's first load has answered.
        await(() -> text(pay, R.id.tv_payment).length() > 0);
        return pay;
    }

    /** The class name of the screen the app started last, or "". */
    private static String lastStarted(Activity screen) {
        // Peeking leaves the Intent queued for a later getNextStartedActivity.
        Intent last = Shadows.shadowOf(screen).peekNextStartedActivity();
        return last == null || last.getComponent() == null ? "" : last.getComponent().getClassName();
    }

    /** Types the text into the field and presses Enter, as the scanner does. */
    private static void enter(EditText field, String text) {
        field.setText(text);
        // IME_ACTION_DONE runs the field's editor-action listener, the same path a scanner's Enter
        // takes.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Screens show both framework and AppCompat alert dialogs, so the positive button is found
        // through the matching type.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Waits for the app (see Screens.waitFor); on time-out tells what the screen last said. */
    private static void await(java.util.function.BooleanSupplier condition) throws Exception {
        try {
            Screens.waitFor(condition);
        } catch (AssertionError e) {
            StringBuilder state = new StringBuilder();
            // On a time-out, the screen's class chain is walked up to Object. Every primitive
            // field, and every field whose name starts with cur, is written out as JSON.
            for (Class<?> type = current == null ? Object.class : current.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (java.lang.reflect.Field f : type.getDeclaredFields()) {
                    if (f.getType().isPrimitive() || f.getName().startsWith("cur")) {
                        state.append(f.getName()).append('=').append(JSON.toJSONString(field(current, f.getName()))).append(' ');
                    }
                }
            }
            throw new AssertionError("timed out; last dialog: " + shownDialog() + "; last toast: " + ShadowToast.getTextOfLatestToast() + "; screen: " + state, e);
        }
    }

    /** Waits until the screen shows the message, in its latest dialog or toast. */
    private static void assertShows(String expected) throws Exception {
        try {
            // The message counts as shown when it appears in the latest dialog's texts or equals
            // the latest toast.
            Screens.waitFor(() -> shownDialog().contains(expected) || expected.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // If nothing matched in time, the comparison fails and shows what the dialog or the
            // toast said instead.
            assertEquals(expected, shownDialog().isEmpty() ? ShadowToast.getTextOfLatestToast() : shownDialog());
        }
    }

    /** The texts of the latest dialog while it shows, else "". */
    private static String shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The dialog's texts are joined by newlines, so contains can match across them.
            return String.join("\n", textsOf(dialog.getWindow().getDecorView()));
        }
        return "";
    }

    /** The screen's view of that id, also when it sits in a list header that is not laid out yet. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity screen, int id) {
        View found = screen.findViewById(id);
        // When findViewById misses, the view is sought in the headView field, or else in the
        // header layout of mAdapter when that is a BaseQuickAdapter.
        Object head = found == null ? field(screen, "headView") : null;
        if (found == null && head == null && field(screen, "mAdapter") instanceof BaseQuickAdapter) {
            head = ((BaseQuickAdapter<?, ?>) field(screen, "mAdapter")).getHeaderLayout();
        }
        return (T) (found != null ? found : ((View) head).findViewById(id));
    }

    /** The value of the screen's field of that name (declared in its class or a superclass), or null when none has it. */
    private static Object field(Object owner, String name) {
        // The field is looked up in each class from the owner's class upward. The first
        // declaration found wins, even a private one.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        // Unlike Screens.texts, this includes views that are not visible, keeps texts untrimmed,
        // and goes depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    // ---------------------------------------------------------------- the server's next answers

    /** The bin's quantity of the SKU, as the stall sale's bin lookup answers it. */
    private String binQty(String sku, String bin) throws Exception {
        // Each bin row of the SKU is searched for the bin's id.
        for (Object o : ((JSONObject) aspx(server, "/app/storefront/bill/sale_new.aspx", "FindSkuBin", sku, "")).getJSONArray("data")) {
            if (bin.equals(((JSONObject) o).getString("bin_id"))) {
                return ((JSONObject) o).getString("qty");
            }
        }
        // A bin without a row for the SKU reads as "0".
        return "0";
    }

    /** The stall shop's stock of the SKU, as the stall goods search answers it. */
    private String shopQty(String sku) throws Exception {
        JSONObject filter = new JSONObject();
        filter.put("sku_id", sku);
        filter.put("wms_co_id", "-40002");
        // Page 1 of 10 rows, filtered to the SKU and warehouse.
        JSONArray rows = ((JSONObject) aspx(server, "/app/storefront/bill/sale_new.aspx", "SearchItemPageAppNoDrp", 1, 10, filter.toJSONString(), "")).getJSONArray("datas");
        // The first row's qty is taken as the shop's stock.
        return rows.getJSONObject(0).getString("qty");
    }

    /** 分销报货 from 义乌小商品配饰行 by code: its goods with the stock of its 进货仓 (SK003-WHT none, CAP004-BLK 20); another supplier's goods refused. */
    @Test
    public void distributionCodesTakeTheSuppliersGoodsWithTheStockOfItsWarehouse() throws Exception {
        ErpStoreFrontBillDistributionActivity order = open(stallHome(), "分销报货");
        chooseSupplier(order, "义乌小商品配饰行");
        EditText sku = view(order, R.id.edit_wholesale_sku);
        enter(sku, "SK003-WHT");
        // SK003-WHT has no stock in the supplier's warehouse and is refused.
        assertShows("抱歉，该商品库存不足！");
        enter(sku, "TS001-RED-M");
        // A code that belongs to another supplier is refused.
        assertShows("商品【TS001-RED-M】不是供应商【义乌小商品配饰行】的商品");
        enter(sku, "CAP004-BLK");
        // CAP004-BLK has stock, so it is added as one unit.
        await(() -> text(order, R.id.sale_total_qty_txt).equals("1"));
    }
}
