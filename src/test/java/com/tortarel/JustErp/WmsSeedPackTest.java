/*
 * Drives three packing screens against the test server and checks each result by reading the box
 * back from Combine.aspx LoadPackInfoJson. Values are scanned into the fields in the order the
 * screens take them: bin, then box, then SKU, then counts. An empty scan into the box field makes
 * the screen fill in a new box id, which the tests then read. packedQty wraps that server read so
 * the tests can poll it inside a wait.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.wmssetting.ErpInputPackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Boxes on bins: registering a bin's initial box, packing goods taken from a bin, and a supplier's packing into a box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsSeedPackTest extends ServerTestBase {

    /**
     * The 初始化 tile opens a JstWdaListViewComActivity submenu, whose 初始化箱登记 entry must start
     * ErpInputPackActivity.
     */
    @Test
    public void registeringAnInitialBoxOnABinReachesTheServer() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Intent sub = WmsSteps.clickTile(home, "初始化");
        assertEquals(JstWdaListViewComActivity.class.getName(), sub.getComponent().getClassName());
        Activity menu = WmsSteps.open(sub);
        Intent next = WmsSteps.clickTile(menu, "初始化箱登记");
        assertEquals(ErpInputPackActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = WmsSteps.open(next);

        EditText bin = screen.findViewById(R.id.txtBin);
        WmsSteps.scan(bin, "X1");
        // X1 is not a bin, so it is refused. After the dialog the bin field must be empty again.
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描仓位X1"));
        WmsSteps.dismissDialog();
        assertEquals("", bin.getText().toString());

        WmsSteps.scan(bin, "A-01-01");
        // Once a valid bin is in place, scanning box P99001 registers it. The server then reports
        // A-01-01 as that box's bin.
        WmsSteps.scan(screen.findViewById(R.id.txtPackId), "P99001");
        WmsSteps.await(screen, () -> WmsSteps.dialogText().contains("操作成功"));
        JSONObject pack = (JSONObject) aspx(server, "/app/wms/Combine.aspx", "LoadPackInfoJson", "P99001");
        assertEquals("A-01-01", pack.getString("bin"));
    }

    @Test
    public void packingGoodsTakenFromABinReachesTheServer() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Activity menu = WmsSteps.open(WmsSteps.clickTile(home, "装箱"));
        Activity screen = WmsSteps.open(WmsSteps.clickTile(menu, "下架装箱"));
        EditText bin = screen.findViewById(R.id.bin_edit);
        // An empty bin scan is refused before any box or goods can be entered.
        WmsSteps.scan(bin, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描仓位"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(bin, "A-01-01");
        TextView binStock = screen.findViewById(R.id.info_bin_stock_text);
        // The bin's stock of 40 comes from the server, and it shows only after the bin has been
        // accepted.
        WmsSteps.await(screen, () -> binStock.getText().toString().equals("40"));
        EditText pack = screen.findViewById(R.id.pack_edit);
        WmsSteps.scan(pack, "");
        // The empty box scan waits until the screen has filled in a new box id. That id is kept to
        // query the server later.
        WmsSteps.await(screen, () -> !pack.getText().toString().isEmpty());
        String packId = pack.getText().toString();
        WmsSteps.scan(screen.findViewById(R.id.goods_no_edit), "TS001-RED-M");
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "纯棉圆领T恤") != null);
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "2");
        // No save button is pressed: scanning the count itself packs the goods. The test polls the
        // server until the new box holds 2.
        WmsSteps.await(screen, () -> packedQty(packId, "TS001-RED-M") == 2);
    }

    /** 供应商装箱: the bin's stock and a new box from the server, the SKU shown, its total and per-box quantity make a row of the box; saved, the box holds the goods on the server. */
    @Test
    public void supplierPackPutsTheGoodsIntoABox() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Activity menu = WmsSteps.open(WmsSteps.clickTile(home, "装箱"));
        Activity screen = WmsSteps.open(WmsSteps.clickTile(menu, "供应商装箱"));
        WmsSteps.scan(screen.findViewById(R.id.bin_edit), "A-01-01");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.info_bin_stock_text).equals("40"));
        EditText pack = screen.findViewById(R.id.pack_edit);
        WmsSteps.scan(pack, "");
        WmsSteps.await(screen, () -> !pack.getText().toString().isEmpty());
        WmsSteps.scan(screen.findViewById(R.id.goods_no_edit), "TS001-RED-M");
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "纯棉圆领T恤") != null);
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "2");
        EditText perBox = screen.findViewById(R.id.et_pack_sku_qty);
        // After the total, focus moves to the per-box quantity. Scanning 2 there adds the row and
        // sends focus back to an empty SKU field.
        WmsSteps.await(screen, perBox::hasFocus);
        WmsSteps.scan(perBox, "2");
        EditText sku = screen.findViewById(R.id.goods_no_edit);
        WmsSteps.await(screen, () -> sku.hasFocus() && sku.getText().length() == 0);
        assertNotNull(WmsSteps.row(screen, "TS001/红色;M/"));
        screen.findViewById(R.id.print_pack_btn).performClick();
        WmsSteps.await(screen, () -> "装箱成功".equals(WmsSteps.toast()));
        // The box id is taken from the first 供应商装箱 entry in the server's work log, not from the
        // screen.
        String box = WmsSteps.workLog(server, "供应商装箱").getJSONObject(0).getString("packId");
        assertEquals(2, packedQty(box, "TS001-RED-M"));
    }

    /**
     * A missing SKU reads as 0 through fastjson's getIntValue. Any failure in the server call
     * becomes an AssertionError, so the method can be used inside a wait's lambda.
     */
    private int packedQty(String packId, String skuId) {
        try {
            JSONObject pack = (JSONObject) aspx(server, "/app/wms/Combine.aspx", "LoadPackInfoJson", packId);
            return pack.getJSONObject("items").getIntValue(skuId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
