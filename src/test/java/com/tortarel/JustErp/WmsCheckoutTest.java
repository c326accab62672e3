package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckout2Activity;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutMultiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Checking an order's goods before it is packed (一单多货验货). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsCheckoutTest extends ServerTestBase {

    /** 一单多货验货's 查看商品 (商品信息) lets a tap-checking user (IsPdaClickGoodCheckout) tick the order's goods with 验货; leaving hands them back, they are checked and the order is done. */
    @Test
    public void goodsTickedInTheGoodsListAreCheckedAndFinishTheOrder() throws Exception {
        Activity check = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "tapcheck", "tapcheck123"), "验货")), "一单多货验货"));
        WmsSteps.scan(check.findViewById(R.id.et_lid), "ZT7700000001");
        WmsSteps.await(check, () -> WmsSteps.textView(check, "已验商品：0/1") != null);
        check.findViewById(R.id.btn_gotosku).performClick();
        Intent listIntent = WmsSteps.nextStarted(check);
        Activity list = WmsSteps.open(listIntent);
        WmsSteps.control(list, "验货").performClick();
        list.findViewById(R.id.top_back_btn).performClick();
        org.robolectric.Shadows.shadowOf(check).receiveResult(listIntent, org.robolectric.Shadows.shadowOf(list).getResultCode(), org.robolectric.Shadows.shadowOf(list).getResultIntent());
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "ZT7700000001"));
    }

    @Test
    public void checkingAnOrderFromTheHomeMenuMarksItChecked() throws Exception {
        Activity check = WmsSteps.menuScreen(server, "验货", "一单多货验货", ErpCheckoutMultiActivity.class);
        EditText lid = check.findViewById(R.id.et_lid);
        EditText sku = check.findViewById(R.id.et_sku_id);

        WmsSteps.scan(lid, "");
        WmsSteps.await(check, () -> WmsSteps.told("请扫描快递单号"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(lid, "ZT7700000001");
        WmsSteps.await(check, () -> WmsSteps.textView(check, "已验商品：0/1") != null);
        WmsSteps.scan(sku, "JN002-BLU-32");
        WmsSteps.await(check, () -> WmsSteps.told("订单不需要该商品[JN002-BLU-32]"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(sku, "TS001-RED-M");
        Screens.screenshot(check, "wms_checkout");
        // The order is checked: it can now be shipped.
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "ZT7700000001"));
    }

    /** The older 一单多货验货 (oldmulti): the waybill brings its order, and its one piece scanned checks it. */
    @Test
    public void theOlderMultiCheckoutChecksAnOrderByItsWaybillAndGoods() throws Exception {
        Intent next = WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "oldmulti", "oldmulti123"), "验货")), "一单多货验货");
        assertEquals(ErpCheckout2Activity.class.getName(), next.getComponent().getClassName());
        Activity check = WmsSteps.open(next);
        WmsSteps.scan(check.findViewById(R.id.checkout2_lid_edit), "ZT7700000001");
        EditText sku = check.findViewById(R.id.checkout2_sku_id_edit);
        WmsSteps.await(check, () -> WmsSteps.textView(check, "内部订单号 : 50003") != null && sku.hasFocus());
        WmsSteps.scan(sku, "TS001-RED-M");
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "ZT7700000001"));
    }

    /** lidmulti's 一单多货验货 (scan-lid on): an order that does not print express is checked without a waybill print, so no printer is asked for. */
    @Test
    public void theOlderMultiCheckoutInScanLidModeDoesNotPrintAnOrderWithoutExpressPrinting() throws Exception {
        Activity check = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "lidmulti", "lidmulti123"), "验货")), "一单多货验货"));
        WmsSteps.scan(check.findViewById(R.id.checkout2_lid_edit), "ZT7700000001");
        EditText sku = check.findViewById(R.id.checkout2_sku_id_edit);
        WmsSteps.await(check, () -> WmsSteps.textView(check, "内部订单号 : 50003") != null && sku.hasFocus());
        WmsSteps.scan(sku, "TS001-RED-M");
        // checked, and the screen has moved on to the next order
        WmsSteps.await(check, () -> WmsSteps.shipped(server, "ZT7700000001"));
        WmsSteps.await(check, () -> WmsSteps.textView(check, "内部订单号") == null);
        assertFalse(WmsSteps.told("打印尚未设置"));
    }

    /** oldmulti's 一单多货验货: __PRINT__ scanned before any waybill has no order to print and asks for one. */
    @Test
    public void theOlderMultiCheckoutAsksForAnOrderWhenPrintIsScannedFirst() throws Exception {
        Activity check = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "oldmulti", "oldmulti123"), "验货")), "一单多货验货"));
        WmsSteps.scan(check.findViewById(R.id.checkout2_sku_id_edit), "__PRINT__");
        WmsSteps.await(check, () -> WmsSteps.told("请先扫描验货信息"));
    }

    /**
     * The older 一单多货验货 (oldmulti's IsOldCheckoutMulti, who keeps goods by serial number): a scanned serial brings the order
     * waiting for its goods and checks its piece there, and 验货设置's 扫描快递单号 is kept as the user's switch (ScanLid) on the server.
     */
    @Test
    public void theOlderMultiCheckoutLoadsTheOrderOfAScannedSerialAndKeepsTheWaybillScanSwitch() throws Exception {
        Activity home = WmsSteps.wmsHome(server, "oldmulti", "oldmulti123");
        Intent next = WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(home, "验货")), "一单多货验货");
        assertEquals(ErpCheckout2Activity.class.getName(), next.getComponent().getClassName());
        Activity check = WmsSteps.open(next);
        EditText sku = check.findViewById(R.id.checkout2_sku_id_edit);
        WmsSteps.scan(sku, "SN250110999");
        WmsSteps.await(check, () -> WmsSteps.told("序列号【SN250110999】不存在"));
        WmsSteps.dismissDialog();
        // SN250110102 is a TS001-BLK-M; order 50004 (ZT7700000002) waits for one.
        WmsSteps.scan(sku, "SN250110102");
        EditText waybill = check.findViewById(R.id.checkout2_lid_edit);
        WmsSteps.await(check, () -> "ZT7700000002".equals(waybill.getText().toString()));
        Screens.screenshot(check, "wms_checkout2_serial");
        // the serial is its order's piece (by the number its unique codes begin with): the order is checked
        WmsSteps.await(check, () -> ((JSONObject) aspx(server, "/mobile/service/order/order.aspx", "GetOrderDetail", "50004")).getBooleanValue("checked"));

        check.findViewById(R.id.top_right_setting).performClick();
        Activity settings = WmsSteps.open(WmsSteps.nextStarted(check));
        ((com.tortarel.JustErp.lib.style.view.SettingSwitchItem) settings.findViewById(R.id.mScanExp)).setChecked(true);
        WmsSteps.await(settings, () -> ((JSONObject) aspx(server, "/mobile/service/base/config.aspx", "GetAppConfig")).getJSONObject("WMSSetting").getBooleanValue("ScanLid"));
    }

    /** oldmulti's 一单多货验货: a serial checked into its order (SN250110102 into 50004) is that order's; scanned again it is refused, and 50231 stays unchecked. */
    @Test
    public void theOlderMultiCheckoutRefusesASerialAlreadyCheckedIntoItsOrder() throws Exception {
        Activity check = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "oldmulti", "oldmulti123"), "验货")), "一单多货验货"));
        EditText sku = check.findViewById(R.id.checkout2_sku_id_edit);
        WmsSteps.scan(sku, "SN250110102");
        WmsSteps.await(check, () -> WmsSteps.told("打印尚未设置"));
        WmsSteps.dismissDialog();
        WmsSteps.await(check, () -> WmsSteps.textView(check, "内部订单号") == null);
        WmsSteps.scan(sku, "SN250110102");
        WmsSteps.await(check, () -> WmsSteps.told("订单【50004】已验货"));
        assertEquals(false, ((JSONObject) aspx(server, "/mobile/service/order/order.aspx", "GetOrderDetail", "50231")).getBooleanValue("checked"));
    }
}
