package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckout1Activity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutGroupActivity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutSingleActivity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutSingleContinuousActivity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutSpotActivity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutTotalCountActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The other checkout screens of the WMS home's checkout menu (验货). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsCheckoutMoreTest extends ServerTestBase {

    @Test
    public void singleItemOrdersOfAWaveAreCheckedByTheirGoods() throws Exception {
        Activity check = WmsSteps.menuScreen(server, "验货", "一单一货验货", ErpCheckoutSingleActivity.class);
        EditText wave = check.findViewById(R.id.et_wave_id);
        EditText sku = check.findViewById(R.id.et_sku_id);

        WmsSteps.scan(wave, "");
        WmsSteps.await(check, () -> WmsSteps.told("请扫描批次号"));
        WmsSteps.scan(wave, "60001");
        WmsSteps.await(check, () -> "60001".equals(wave.getText().toString()) && sku.hasFocus());

        WmsSteps.scan(sku, "JN002-BLU-32");
        WmsSteps.await(check, () -> WmsSteps.told("没有待验货的商品【JN002-BLU-32】订单"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(sku, "TS001-RED-M");
        WmsSteps.await(check, () -> "50003".equals(((android.widget.TextView) check.findViewById(R.id.tv_o_id)).getText().toString()));
        Screens.screenshot(check, "wms_checkout_single");
        // The order is checked: it can now be shipped.
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "ZT7700000001"));
    }

    /** Wave 60140's order holds a cap and a gift: the cap checks it out, the gift row names the gift, and the order is checked on the server. */
    @Test
    public void aSingleItemOrderWithAGiftShowsItsGift() throws Exception {
        Activity check = WmsSteps.menuScreen(server, "验货", "一单一货验货", ErpCheckoutSingleActivity.class);
        EditText sku = check.findViewById(R.id.et_sku_id);
        WmsSteps.scan(check.findViewById(R.id.et_wave_id), "60140");
        WmsSteps.await(check, () -> sku.hasFocus());
        WmsSteps.scan(sku, "6901234500073");
        WmsSteps.await(check, () -> "50140".equals(WmsSteps.text(check, R.id.tv_o_id)));
        Screens.screenshot(check, "wms_checkout_single_gift");
        assertEquals(true, WmsSteps.visible(check.findViewById(R.id.ll_gift)));
        assertEquals("SK003-WHT | 白色;均码 * 1", WmsSteps.text(check, R.id.tv_gift));
        assertEquals(true, WmsSteps.shipped(server, "ZT7700000140"));
    }

    /** The older single checkout (oldcheck's localDirectOldCheckoutSingle) with 检验赠品 on: wave 60140's cap and then its gift sock check the order out, with no error. */
    @Test
    public void theOlderSingleCheckoutChecksTheGoodsAndThenTheGift() throws Exception {
        Activity check = oldCheckout("一单一货验货");
        check.findViewById(R.id.checkGiftSlide).performClick();
        EditText sku = check.findViewById(R.id.checkout_sku_id_edit);
        WmsSteps.scan(check.findViewById(R.id.checkout_wave_id_edit), "60140");
        WmsSteps.await(check, () -> sku.hasFocus());
        WmsSteps.scan(sku, "6901234500073");
        WmsSteps.await(check, () -> WmsSteps.told("已检验出库，请继续扫描赠品"));
        assertFalse(WmsSteps.dialogText().contains("该商品已扫描或订单不需要该商品"));
        WmsSteps.scan(sku, "6901234500066");
        WmsSteps.await(check, () -> WmsSteps.told("赠品已全部扫描"));
        assertEquals(true, WmsSteps.shipped(server, "ZT7700000140"));
    }

    /** The older batch checkout (oldcheck's 批量验货): wave 60101's socks check two of its orders at once, and the last waybill printed ends the round. */
    @Test
    public void theOlderBatchCheckoutChecksACountOfOrdersAndTheLastWaybill() throws Exception {
        Activity check = oldCheckout("批量验货");
        assertEquals("一单一货连打验货(验货员老张)", WmsSteps.text(check, R.id.top_title));
        EditText sku = check.findViewById(R.id.checkout_sku_id_edit);
        WmsSteps.scan(check.findViewById(R.id.checkout_wave_id_edit), "60101");
        WmsSteps.await(check, () -> sku.hasFocus());
        WmsSteps.scan(sku, "6901234500066");
        EditText qty = check.findViewById(R.id.checkout_qty_edit);
        WmsSteps.await(check, () -> qty.hasFocus());
        WmsSteps.scan(qty, "2");
        WmsSteps.await(check, () -> WmsSteps.told("当前打印快递(2)份"));
        assertEquals("2", WmsSteps.text(check, R.id.checkout_order_total_txt));
        EditText wave = check.findViewById(R.id.checkout_wave_id_edit);
        WmsSteps.scan(check.findViewById(R.id.checkout_check_express_edit), "ZT7700000102");
        // The last order's waybill ends the round: the screen is cleared for the next wave.
        WmsSteps.await(check, () -> wave.hasFocus() && wave.getText().length() == 0);
        Screens.screenshot(check, "wms_checkout1_batch");
        assertTrue(WmsSteps.shipped(server, "ZT7700000101") && WmsSteps.shipped(server, "ZT7700000102"));
        assertFalse(WmsSteps.shipped(server, "ZT7700000103"));
    }

    /**
     * The older single checkout (oldcheck) of wave 60490, whose two sock orders are kept for two companies: the wave lists its goods by
     * company at once, 查看商品 lists them again, and the sock chosen of 演示上海分仓 checks that company's order out, not the other.
     */
    @Test
    public void theOlderSingleCheckoutListsAWavesGoodsByCompanyAndChecksTheChosenOnesOrder() throws Exception {
        Activity check = oldCheckout("一单一货验货");
        WmsSteps.scan(check.findViewById(R.id.checkout_wave_id_edit), "60490");
        assertEquals(ErpSkuListActivity.class.getName(), WmsSteps.nextStarted(check).getComponent().getClassName());
        WmsSteps.textView(check, "查看商品").performClick();
        Intent asked = WmsSteps.nextStarted(check);
        Activity goods = WmsSteps.open(asked);
        WmsSteps.await(goods, () -> WmsSteps.row(goods, "演示商贸有限公司") != null && WmsSteps.row(goods, "演示上海分仓") != null);
        android.widget.ListView list = goods.findViewById(R.id.sku_list_listview);
        View row = WmsSteps.row(goods, "演示上海分仓");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Shadows.shadowOf(check).receiveResult(asked, Shadows.shadowOf(goods).getResultCode(), Shadows.shadowOf(goods).getResultIntent());
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "ZT7700000491"));
        assertFalse(WmsSteps.shipped(server, "ZT7700000490"));
    }

    /** 批量验货 of wave 60490 at a phone's size: the screen scrolls to 查看商品 below its goods field, and the tap lists the wave's goods by company. */
    @Test
    public void theOlderBatchCheckoutScrollsToItsShowGoodsControl() throws Exception {
        Activity check = oldCheckout("批量验货");
        WmsSteps.scan(check.findViewById(R.id.checkout_wave_id_edit), "60490");
        WmsSteps.nextStarted(check);
        View show = WmsSteps.textView(check, "查看商品");
        show.requestRectangleOnScreen(new android.graphics.Rect(0, 0, show.getWidth(), show.getHeight()), true);
        WmsSteps.layOut(check);
        int[] at = new int[2];
        show.getLocationOnScreen(at);
        assertTrue(show.getHeight() > 0 && at[1] + show.getHeight() <= check.getResources().getDisplayMetrics().heightPixels);
        Screens.screenshot(check, "wms_checkout1_batch_show_goods");
        show.performClick();
        Activity goods = WmsSteps.open(WmsSteps.nextStarted(check));
        WmsSteps.await(goods, () -> WmsSteps.row(goods, "演示商贸有限公司") != null && WmsSteps.row(goods, "演示上海分仓") != null);
    }

    /** 批量验货 with the courier 圆通速递 chosen and then the check type 仅复核提示: the order checked goes with 圆通速递. */
    @Test
    public void theOlderBatchCheckoutKeepsTheChosenCourierWhenACheckTypeIsChosen() throws Exception {
        Activity check = oldCheckout("批量验货");
        check.findViewById(R.id.check_select_btn).performClick();
        Intent asked = WmsSteps.nextStarted(check);
        Activity couriers = WmsSteps.open(asked);
        android.widget.ListView rows = couriers.findViewById(R.id.phone_menu_list);
        WmsSteps.await(couriers, () -> WmsSteps.row(couriers, "圆通速递") != null);
        rows.performItemClick(WmsSteps.row(couriers, "圆通速递"), rows.getPositionForView(WmsSteps.row(couriers, "圆通速递")), 0);
        Screens.waitFor(couriers::isFinishing);
        Shadows.shadowOf(check).receiveResult(asked, Shadows.shadowOf(couriers).getResultCode(), Shadows.shadowOf(couriers).getResultIntent());

        check.findViewById(R.id.checkout_type2_layout).performClick();
        asked = WmsSteps.nextStarted(check);
        Activity types = WmsSteps.open(asked);
        android.widget.ListView typeRows = types.findViewById(R.id.phone_menu_list);
        WmsSteps.await(types, () -> WmsSteps.row(types, "余单人工选择补打") != null);
        typeRows.performItemClick(WmsSteps.row(types, "余单人工选择补打"), typeRows.getPositionForView(WmsSteps.row(types, "余单人工选择补打")), 0);
        Screens.waitFor(types::isFinishing);
        Shadows.shadowOf(check).receiveResult(asked, Shadows.shadowOf(types).getResultCode(), Shadows.shadowOf(types).getResultIntent());
        assertEquals("仅复核提示", WmsSteps.text(check, R.id.check_current_checktype_txt));

        EditText sku = check.findViewById(R.id.checkout_sku_id_edit);
        WmsSteps.scan(check.findViewById(R.id.checkout_wave_id_edit), "60101");
        WmsSteps.await(check, () -> sku.hasFocus());
        WmsSteps.scan(sku, "6901234500066");
        EditText qty = check.findViewById(R.id.checkout_qty_edit);
        WmsSteps.await(check, () -> qty.hasFocus());
        WmsSteps.scan(qty, "1");
        WmsSteps.await(check, () -> WmsSteps.told("当前打印快递(1)份"));
        assertEquals("YTO", ((com.alibaba.fastjson.JSONArray) aspx(server, "/app/wms/print/ExpressPrint.aspx", "GetExpressPrintCmdByType",
                "{\"Type\":\"LId\",\"ScanText\":\"ZT7700000101\"}")).getJSONObject(0).getString("lc_id"));
    }

    /** Logs in as oldcheck (the older checkouts) and opens 验货's ENTRY, which is the older single checkout screen. */
    private Activity oldCheckout(String entry) throws Exception {
        Intent next = WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "oldcheck", "oldcheck123"), "验货")), entry);
        assertEquals(ErpCheckout1Activity.class.getName(), next.getComponent().getClassName());
        return WmsSteps.open(next);
    }

    @Test
    public void aCartBoundToAWaveWhilePickingBringsItsWaveToCheckout() throws Exception {
        // The picker bound cart CART7 to wave 60001 on the pick screen (SetCarryId).
        aspx(server, "/app/wms/wave/pickwave.aspx", "SetCarryId", "{\"wave_id\":\"60001\",\"carry_id\":\"CART7\"}");
        Activity check = WmsSteps.menuScreen(server, "验货", "一单一货验货", ErpCheckoutSingleActivity.class);
        EditText wave = check.findViewById(R.id.et_wave_id);
        EditText sku = check.findViewById(R.id.et_sku_id);
        WmsSteps.scan(wave, "C---CART9");
        WmsSteps.await(check, () -> WmsSteps.told("未找到载具【CART9】绑定的批次"));
        WmsSteps.dismissDialog();
        WmsSteps.scan(wave, "C---CART7");
        WmsSteps.await(check, () -> "60001".equals(wave.getText().toString()) && sku.hasFocus());
        WmsSteps.scan(sku, "TS001-RED-M");
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "ZT7700000001"));
    }

    @Test
    public void endingAWaveWithOrdersLeftAsksFirstAndThenRefusesTheWave() throws Exception {
        Activity check = WmsSteps.menuScreen(server, "验货", "一单一货验货", ErpCheckoutSingleActivity.class);
        EditText wave = check.findViewById(R.id.et_wave_id);
        EditText sku = check.findViewById(R.id.et_sku_id);
        WmsSteps.scan(wave, "60001");
        WmsSteps.await(check, () -> sku.hasFocus());
        WmsSteps.scan(sku, "TS001-RED-M");
        WmsSteps.await(check, () -> "50003".equals(((android.widget.TextView) check.findViewById(R.id.tv_o_id)).getText().toString()));

        check.findViewById(R.id.cbt_stop_wave).performClick();
        WmsSteps.await(check, () -> WmsSteps.told("确定结束批次？"));
        WmsSteps.confirmDialog();
        // One order of the wave is not checked yet.
        WmsSteps.await(check, () -> WmsSteps.told("该批次还余1单没有检验出库，请确认是否需要强制结束批次"));
        WmsSteps.confirmDialog();
        WmsSteps.await(check, () -> !loading() && wave.hasFocus() && wave.getText().length() == 0);
        // The wave's checkout is over: it is not loaded again.
        WmsSteps.scan(wave, "60001");
        WmsSteps.await(check, () -> WmsSteps.told("批次【60001】已结束验货"));
    }

    @Test
    public void batchCheckoutChecksACountOfSingleItemOrdersAndRechecksTheLastWaybill() throws Exception {
        Activity check = WmsSteps.menuScreen(server, "验货", "批量验货", ErpCheckoutSingleContinuousActivity.class);
        EditText wave = check.findViewById(R.id.et_wave_id);
        EditText sku = check.findViewById(R.id.et_sku_id);
        EditText qty = check.findViewById(R.id.et_qty);

        WmsSteps.scan(wave, "60101");
        WmsSteps.await(check, () -> "60101".equals(wave.getText().toString()) && sku.hasFocus());
        WmsSteps.scan(sku, "6901234500066");
        WmsSteps.await(check, () -> qty.hasFocus());
        // The wave has three orders waiting.
        WmsSteps.scan(qty, "5");
        WmsSteps.await(check, () -> WmsSteps.told("输入数量5超过验货数量3"));

        WmsSteps.scan(qty, "2");
        EditText recheck = check.findViewById(R.id.et_lid_recheck);
        WmsSteps.await(check, () -> WmsSteps.told("当前打印快递(2)份") && recheck.hasFocus());
        WmsSteps.scan(recheck, "ZT7700000102");
        WmsSteps.await(check, () -> wave.hasFocus() && wave.getText().length() == 0);
        Screens.screenshot(check, "wms_checkout_batch");
        // Two of the wave's orders are checked, the third is not.
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "ZT7700000101") && WmsSteps.shipped(server, "ZT7700000102"));
        assertEquals(false, WmsSteps.shipped(server, "ZT7700000103"));
    }

    @Test
    public void groupCheckoutChecksTheWavesOrdersByCount() throws Exception {
        Activity check = WmsSteps.menuScreen(server, "验货", "组团验货", ErpCheckoutGroupActivity.class);
        EditText wave = check.findViewById(R.id.et_wave_id);
        EditText count = check.findViewById(R.id.et_order_qty);
        // The warehouse's express companies are offered (none bound would be told at once): SF is chosen.
        assertEquals(false, WmsSteps.told("未绑定快递公司"));
        check.findViewById(R.id.rl_express_choose).performClick();
        Intent chooser = WmsSteps.nextStarted(check);
        Activity companies = WmsSteps.open(chooser);
        android.widget.ListView rows = companies.findViewById(R.id.phone_menu_list);
        WmsSteps.await(companies, () -> WmsSteps.row(companies, "顺丰速运") != null);
        int sf = rows.getPositionForView(WmsSteps.row(companies, "顺丰速运"));
        rows.performItemClick(WmsSteps.row(companies, "顺丰速运"), sf, sf);
        Screens.waitFor(companies::isFinishing);
        org.robolectric.Shadows.shadowOf(check).receiveResult(chooser, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(companies).getResultIntent());
        assertEquals("当前：顺丰速运", ((android.widget.TextView) check.findViewById(R.id.tv_express_name)).getText().toString());

        WmsSteps.scan(wave, "");
        WmsSteps.await(check, () -> WmsSteps.told("组团批次号不能为空！"));
        // A wave of different orders is no group wave.
        WmsSteps.scan(wave, "60001");
        WmsSteps.await(check, () -> WmsSteps.told("批次【60001】不是组团批次"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(wave, "60102");
        WmsSteps.await(check, () -> count.hasFocus());
        WmsSteps.scan(count, "4");
        WmsSteps.await(check, () -> WmsSteps.told("数量超过该批次订单数"));
        WmsSteps.scan(count, "2");
        // Two orders are checked, and the wave is asked again (its loading dialog gone): one order is left.
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "YT8800000111") && WmsSteps.shipped(server, "YT8800000112"));
        assertEquals("SF", ((com.alibaba.fastjson.JSONArray) aspx(server, "/app/wms/print/ExpressPrint.aspx", "GetExpressPrintCmdByType",
                "{\"Type\":\"LId\",\"ScanText\":\"YT8800000111\"}")).getJSONObject(0).getString("lc_id"));
        WmsSteps.await(check, () -> !loading() && count.hasFocus() && count.getText().length() == 0);
        WmsSteps.scan(count, "1");
        WmsSteps.await(check, () -> check.findViewById(R.id.et_print).hasFocus());
        Screens.screenshot(check, "wms_checkout_group");
        assertEquals(true, WmsSteps.shipped(server, "YT8800000113"));
        // The checked order's package material: the carton that fits its T-shirt and socks.
        WmsSteps.await(check, () -> "包材信息：快递纸箱;小号;30×20×10cm".equals(WmsSteps.text(check, R.id.tv_package_suggest)));
    }

    @Test
    public void checkoutByQuantityTakesTheOrdersPieceCount() throws Exception {
        Activity check = WmsSteps.menuScreen(server, "验货", "按商品数量验货", ErpCheckoutTotalCountActivity.class);
        EditText waybill = check.findViewById(R.id.checkout2_lid_edit);
        EditText count = check.findViewById(R.id.checkout2_sku_id_edit);

        WmsSteps.scan(waybill, "");
        WmsSteps.await(check, () -> WmsSteps.told("请扫描快递单号"));
        WmsSteps.scan(waybill, "YT8800000003");
        WmsSteps.await(check, () -> count.hasFocus());
        // The order holds three pieces.
        WmsSteps.scan(count, "2");
        WmsSteps.await(check, () -> WmsSteps.told("数量不符：订单共3件，输入2件"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(count, "3");
        WmsSteps.await(check, () -> "1".equals(((android.widget.TextView) check.findViewById(R.id.checkout2_order_info_number_text)).getText().toString()));
        Screens.screenshot(check, "wms_checkout_by_quantity");
        assertEquals(true, WmsSteps.shipped(server, "YT8800000003"));
    }

    @Test
    public void spotCheckOfAWaveChecksAnOrdersGoodsAgain() throws Exception {
        Activity check = WmsSteps.menuScreen(server, "验货", "批次抽验", ErpCheckoutSpotActivity.class);
        EditText wave = check.findViewById(R.id.et_batch_id);
        EditText waybill = check.findViewById(R.id.et_express_id);
        EditText sku = check.findViewById(R.id.et_sku_id);
        EditText qty = check.findViewById(R.id.et_qty);

        WmsSteps.scan(wave, "60001");
        WmsSteps.await(check, () -> waybill.hasFocus());
        WmsSteps.scan(waybill, "YT8800000003");
        WmsSteps.await(check, () -> WmsSteps.told("快递单号【YT8800000003】不在批次60001中"));
        WmsSteps.dismissDialog();
        WmsSteps.scan(waybill, "ZT7700000001");
        WmsSteps.await(check, () -> sku.hasFocus());
        WmsSteps.scan(sku, "JN002-BLU-32");
        WmsSteps.await(check, () -> WmsSteps.told("订单中未包含该商品"));
        WmsSteps.dismissDialog();

        // The goods are picked from the order's list instead of scanned.
        check.findViewById(R.id.btn_sku_info).performClick();
        Intent listIntent = WmsSteps.nextStarted(check);
        assertEquals(ErpCheckoutSkuListActivity.class.getName(), listIntent.getComponent().getClassName());
        Activity list = WmsSteps.open(listIntent);
        android.widget.ListView rows = list.findViewById(R.id.phone_menu_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        org.robolectric.shadows.ShadowActivity listShadow = org.robolectric.Shadows.shadowOf(list);
        assertEquals("TS001-RED-M", listShadow.getResultIntent().getStringExtra("skuId"));
        org.robolectric.Shadows.shadowOf(check).receiveResult(listIntent, listShadow.getResultCode(), listShadow.getResultIntent());
        WmsSteps.await(check, () -> qty.hasFocus());
        WmsSteps.scan(qty, "1");
        // One order of the wave's two is to be checked: the spot check is done.
        WmsSteps.await(check, () -> WmsSteps.told("批次抽验完成，是否继续抽验该批次"));
        Screens.screenshot(check, "wms_checkout_spot");
        com.alibaba.fastjson.JSONObject info = (com.alibaba.fastjson.JSONObject) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadSpotCheckWaveInfo", "{\"waveId\":\"60001\"}");
        assertEquals(1, info.getIntValue("AlreadySpotCheckQty"));
    }

    /**
     * A camera is chosen where the app offers the camera list (验货补入's camera button); the single-item checkout then records the
     * checked order's video under it, and the order's waybill prints on the courier's printer.
     */
    @Test
    public void aChosenCameraRecordsTheCheckoutAndTheCheckedOrdersWaybillPrints() throws Exception {
        ServicesPrint.taskPrint.clear();
        Activity register = WmsSteps.workloadEntry(server, "验货补入", R.id.layout_order_number);
        register.findViewById(R.id.top_right_camera).performClick();
        Activity cameras = WmsSteps.openShown(WmsSteps.nextStarted(register));
        androidx.recyclerview.widget.RecyclerView grid = cameras.findViewById(R.id.rv_camera);
        // The company's enabled cameras; the disabled one at the door is not offered.
        WmsSteps.await(cameras, () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        WmsSteps.layOut(cameras);
        WmsSteps.row(cameras, "验货台1号").findViewById(R.id.layout_info).performClick();
        WmsSteps.await(cameras, () -> ((android.widget.CheckBox) WmsSteps.row(cameras, "验货台1号").findViewById(R.id.cb_check)).isChecked());
        Screens.screenshot(cameras, "wms_camera_list");
        // The chosen camera is kept with its recorder's setting, once that has come.
        WmsSteps.settle();
        cameras.findViewById(R.id.btn_save).performClick();
        WmsSteps.await(cameras, () -> !JustSP.get().getCameraConfig().isEmpty());
        assertEquals("8011", JustSP.get().getCameraConfig().get(0).dId);
        assertEquals("192.168.1.64", JustSP.get().getCameraConfig().get(0).address);

        // Back on the WMS home, the same user checks out: the order's waybill goes to the ZTO network printer set up before.
        JustSP.get().putString("WMS_SETTING_INFO", "");
        Activity home = WmsSteps.open(new Intent(register, com.tortarel.JustErp.app.wms.MainActivity.class));
        Intent next = WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(home, "验货")), "一单一货验货");
        assertEquals(ErpCheckoutSingleActivity.class.getName(), next.getComponent().getClassName());
        Activity check = WmsSteps.open(next);
        ((com.tortarel.JustErp.lib.logic.BaseActivity) check).addConfData("PrinterSetting", "{\"ZTO\":{\"id\":\"1\",\"text\":\"127.0.0.1:9100(76*130)\",\"ip\":\"127.0.0.1\",\"port\":\"9100\"}}", true);
        EditText sku = check.findViewById(R.id.et_sku_id);
        WmsSteps.scan(check.findViewById(R.id.et_wave_id), "60001");
        WmsSteps.await(check, () -> sku.hasFocus());
        WmsSteps.scan(sku, "TS001-RED-M");
        WmsSteps.await(check, () -> ServicesPrint.taskPrint.size() == 1);
        assertEquals(9100, ServicesPrint.taskPrint.get(0).port);
        assertTrue(ServicesPrint.taskPrint.get(0).dataList.get(0).contains("ZT7700000001"));
        ServicesPrint.taskPrint.clear();
        // Leaving the screen ends the recording: the checked order's video is kept under the chosen camera.
        check.finish();
        WmsSteps.await(check, () -> check.isFinishing());
        com.alibaba.fastjson.JSONArray videos = WmsSteps.workLog(server, "监控录像");
        assertEquals(1, videos.size());
        assertTrue(videos.getJSONObject(0).getString("description"), videos.getJSONObject(0).getString("description").contains("一单一货验货 出库单90001")
                && videos.getJSONObject(0).getString("description").contains("验货台1号"));
    }

    private static boolean loading() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /**
     * 批量验货 of 固定项 wave 60158: both fixed goods (cap and socks) are listed and scanned first, a second scan of one is refused,
     * then the black T-shirt checks out its order (not the one with the jeans).
     */
    @Test
    public void theOlderBatchCheckoutOfAFixedItemsWaveScansTheFixedGoodsFirst() throws Exception {
        Activity check = oldCheckout("批量验货");
        EditText sku = check.findViewById(R.id.checkout_sku_id_edit);
        WmsSteps.scan(check.findViewById(R.id.checkout_wave_id_edit), "60158");
        WmsSteps.await(check, () -> sku.hasFocus() && WmsSteps.visible(check.findViewById(R.id.ll_an)));
        assertEquals("CAP004-BLK*1,SK003-WHT*1", WmsSteps.text(check, R.id.tv_SkusTxt));
        Screens.screenshot(check, "wms_checkout1_fixed_items");
        assertTrue(WmsSteps.textView(check, "棒球帽") != null && WmsSteps.textView(check, "运动短袜") != null);
        WmsSteps.scan(sku, "6901234500073");
        WmsSteps.await(check, () -> WmsSteps.text(check, R.id.checkout_scaned_txt).startsWith("固定商品 CAP004-BLK 数量 1 个."));
        WmsSteps.scan(sku, "CAP004-BLK");
        WmsSteps.await(check, () -> WmsSteps.told("该商品已扫描"));
        WmsSteps.dismissDialog();
        WmsSteps.scan(sku, "6901234500066");
        WmsSteps.await(check, () -> WmsSteps.text(check, R.id.checkout_scaned_txt).endsWith("请扫描搭配商品"));
        WmsSteps.scan(sku, "6901234500035");
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "ZT7700000158"));
        assertFalse(WmsSteps.shipped(server, "ZT7700000159"));
    }
}
