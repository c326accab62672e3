package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import erpserver.ErpStubServer;

/** W13, W14, W16, W17, W18: the other checkout screens of the WMS home's checkout menu (验货). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsCheckoutMoreTest {

    private ErpStubServer server;

    @Before
    public void startServer() {
        server = ErpStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The checkout menu's entry with this text, opened. */
    private Activity checkoutScreen(String entry, Class<? extends Activity> screen) throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Activity menu = WmsSteps.open(WmsSteps.clickTile(home, "验货"));
        Intent intent = WmsSteps.clickTile(menu, entry);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return WmsSteps.open(intent);
    }

    @Test
    public void singleItemOrdersOfAWaveAreCheckedByTheirGoods() throws Exception {
        Activity check = checkoutScreen("一单一货验货", ErpCheckoutSingleActivity.class);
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
        WmsSteps.await(check, () -> shipped("ZT7700000001"));
    }

    private boolean shipped(String waybill) {
        try {
            WmsSteps.rpc(server, "/app/wms/send/send.aspx", "PdaSend", waybill);
            return true;
        } catch (Exception | AssertionError e) {
            return false;
        }
    }
}
