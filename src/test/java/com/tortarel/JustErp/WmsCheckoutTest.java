package com.tortarel.JustErp;

import android.app.Activity;
import android.widget.EditText;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutMultiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Checking an order's goods before it is packed (一单多货验货). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsCheckoutTest extends ServerTestBase {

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
}
