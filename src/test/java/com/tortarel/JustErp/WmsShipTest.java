package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpSendsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import erpserver.ErpStubServer;

/** Shipping checked orders by their waybill numbers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsShipTest {

    private ErpStubServer server;

    @Before
    public void startServer() {
        server = ErpStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void shippingByWaybillFromTheHomeMenuSendsTheOrderOnce() throws Exception {
        // Order 90001 (waybill ZT7700000001) has been checked.
        WmsSteps.rpc(server, "/app/wms/outcheck/CheckoutWave.aspx", "Checkout", "90001");
        Activity home = WmsSteps.wmsHome(server);
        Activity menu = WmsSteps.open(WmsSteps.clickTile(home, "发货"));
        Intent intent = WmsSteps.clickTile(menu, "快递发货（按单）");
        assertEquals(ErpSendsActivity.class.getName(), intent.getComponent().getClassName());
        Activity send = WmsSteps.open(intent);
        EditText waybill = send.findViewById(R.id.send_express_order_edit);

        WmsSteps.scan(waybill, " ");
        WmsSteps.await(send, () -> WmsSteps.told("快递单号不能为空！"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(waybill, "ZT7700000002");
        WmsSteps.await(send, () -> WmsSteps.told("未验货，不能发货"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(waybill, "ZT7700000001");
        TextView result = send.findViewById(R.id.send_result_text);
        WmsSteps.await(send, () -> result.getText().toString().contains("ZT7700000001发货成功!"));
        Screens.screenshot(send, "wms_ship");

        WmsSteps.scan(waybill, "ZT7700000001");
        WmsSteps.await(send, () -> WmsSteps.told("已发货"));
    }
}
