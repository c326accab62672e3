/*
 * Tests express shipping by waybill from the WMS home menu against the stub server. The test first
 * checks order 90001 on the server, then opens the shipping screen from the 发货 tile and scans four
 * waybills: blank, unchecked, checked, and the checked one again. Each dialog is dismissed so that
 * the next told check cannot match its text.
 */
package com.tortarel.JustErp;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpSendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Shipping checked orders by their waybill numbers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsShipTest extends ServerTestBase {

    @Test
    public void shippingByWaybillFromTheHomeMenuSendsTheOrderOnce() throws Exception {
        // Order 90001 (waybill ZT7700000001) has been checked.
        aspx(server, "/app/wms/outcheck/CheckoutWave.aspx", "Checkout", "90001");
        Activity send = WmsSteps.menuScreen(server, "发货", "快递发货（按单）", ErpSendsActivity.class);
        EditText waybill = send.findViewById(R.id.send_express_order_edit);

        // A waybill of only a space must be refused as empty.
        WmsSteps.scan(waybill, " ");
        WmsSteps.await(send, () -> WmsSteps.told("快递单号不能为空！"));
        WmsSteps.dismissDialog();

        // This waybill was never checked, so shipping it must be refused.
        WmsSteps.scan(waybill, "ZT7700000002");
        WmsSteps.await(send, () -> WmsSteps.told("未验货，不能发货"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(waybill, "ZT7700000001");
        TextView result = send.findViewById(R.id.send_result_text);
        WmsSteps.await(send, () -> result.getText().toString().contains("ZT7700000001发货成功!"));
        Screens.screenshot(send, "wms_ship");

        // Scanning the shipped waybill again must answer 已发货, so the order ships only once.
        WmsSteps.scan(waybill, "ZT7700000001");
        WmsSteps.await(send, () -> WmsSteps.told("已发货"));
    }
}
