/*
 * Drives the WMS search screen against the test server: each test chooses a search type, scans a
 * keyword and waits for the server's answer to show before checking it. One test follows a
 * style-number result into the SKU detail screen, checking the started intent before opening it.
 * The others search a bin, the gathering areas and a wave's seeding, and each ends with a
 * screenshot of what it found. Every test starts again from the home screen, so the tests share
 * only the server from ServerTestBase.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.search.ui.activity.ErpSearchSkuDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The SKU details that the search screen's style-number results open; the search by bin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsSearchMoreTest extends ServerTestBase {

    /**
     * Searching by 款式编码 for TS001 lists the style's SKUs. Clicking one must start
     * ErpSearchSkuDetailActivity with the SKU in the "skuId" extra, and the detail screen must
     * name that SKU first and list bin A-01-01.
     */
    @Test
    public void aSkuOfAStyleSearchOpensItsDetailsWithTheBinsThatHoldIt() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Activity search = WmsSteps.open(WmsSteps.clickTile(home, "查询"));
        WmsSteps.chooseType(search, "款式编码");

        WmsSteps.scan(search.findViewById(R.id.search_keywords_text), "TS001");
        // The result list arrives from the server asynchronously, so the click must wait until the
        // row exists or it would hit null.
        WmsSteps.await(search, () -> WmsSteps.textView(search, "商品编码:TS001-RED-M") != null);
        WmsSteps.textView(search, "商品编码:TS001-RED-M").performClick();
        // The click only records the started intent. Its target and extra are checked before the
        // test opens the screen itself.
        Intent intent = WmsSteps.nextStarted(search);
        assertEquals(ErpSearchSkuDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("TS001-RED-M", intent.getStringExtra("skuId"));

        Activity detail = WmsSteps.open(intent);
        TextView info = detail.findViewById(R.id.sku_detail_info_text);
        // The info text is filled once the server answers, so the test waits for it to begin with
        // the SKU id.
        WmsSteps.await(detail, () -> info.getText().toString().startsWith("TS001-RED-M"));
        WmsSteps.await(detail, () -> WmsSteps.textView(detail, "A-01-01") != null);
        Screens.screenshot(detail, "wms_search_sku_detail");
    }

    /** 查询 by 仓位/箱号: an unknown bin is refused; a bin shows its totals, its boxes with their goods and its loose goods. */
    @Test
    public void aBinSearchShowsItsLooseGoodsAndItsBoxes() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Activity search = WmsSteps.open(WmsSteps.clickTile(home, "查询"));
        WmsSteps.chooseType(search, "仓位/箱号");
        EditText field = search.findViewById(R.id.search_keywords_text);
        WmsSteps.scan(field, "Z-09-09");
        WmsSteps.await(search, () -> WmsSteps.told("仓位【Z-09-09】不存在"));
        // The refusal dialog must be closed before the same field takes the next scan.
        WmsSteps.dismissDialog();

        WmsSteps.scan(field, "B-01-01");
        WmsSteps.await(search, () -> WmsSteps.textView(search, "箱号：P00001") != null);
        String shown = WmsSteps.textView(search, "箱号：P00001").getText().toString();
        // The totals add up: one box holding 6 plus 12 loose make the 库存总数 of 18.
        assertTrue(shown, shown.startsWith("查询仓位【B-01-01】信息") && shown.contains("库存总数：18") && shown.contains("已装1箱共6个；未装箱12个"));
        // The loose row's quantity is read from the server's own bin stock for B-01-01, so the
        // check follows the seeded data rather than a fixed number.
        assertNotNull(WmsSteps.textView(search, "商品数量：" + WmsSteps.binQty(server, "B-01-01", "JN002-BLU-30")));
        Screens.screenshot(search, "wms_search_bin");
    }

    /** 查询 by 集货区: 0 lists every gathering area with the wave it holds; an area's number opens that area alone. */
    @Test
    public void theGatheringAreasShowTheWavesTheyHold() throws Exception {
        Activity search = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "查询"));
        WmsSteps.chooseType(search, "集货区");
        WmsSteps.scan(search.findViewById(R.id.search_keywords_text), "0");
        // The test waits for both a held wave (60153) and a 空闲 area, so the screenshot shows the
        // list with an occupied and a free area.
        WmsSteps.await(search, () -> WmsSteps.textView(search, "60153") != null && WmsSteps.textView(search, "空闲") != null);
        Screens.screenshot(search, "wms_search_pick_areas");
        // Only the area-number view inside the 60153 row is clicked, and that click opens the
        // area's dialog.
        WmsSteps.row(search, "60153").findViewById(R.id.area_num_tv).performClick();
        WmsSteps.await(search, () -> WmsSteps.dialogText().contains("集货信息：2号集货区") && WmsSteps.dialogText().contains("60153"));
    }

    /** 查询 by 播种信息: wave 60102 opens its seeding, whose goods list (选择商品) holds the wave's goods. */
    @Test
    public void aWavesSeedingShowsItsGoods() throws Exception {
        Activity search = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "查询"));
        WmsSteps.chooseType(search, "播种信息");
        WmsSteps.scan(search.findViewById(R.id.search_keywords_text), "60102");
        // Scanning the wave starts the seeding screen directly, with no result list in between.
        Activity seeded = WmsSteps.open(WmsSteps.nextStarted(search));
        seeded.findViewById(R.id.incount_goods_select_btn).performClick();
        Activity goods = WmsSteps.open(WmsSteps.nextStarted(seeded));
        // Both SKUs of the wave must be listed before the screenshot is taken.
        WmsSteps.await(goods, () -> WmsSteps.textView(goods, "TS001-RED-L") != null && WmsSteps.textView(goods, "SK003-WHT") != null);
        Screens.screenshot(goods, "wms_search_seed_goods");
    }
}
