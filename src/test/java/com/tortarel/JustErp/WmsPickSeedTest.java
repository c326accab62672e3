package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.adapter.ErpLookSkuSeedNewAdapter;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.IErpLookSkuSeededNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;

/** Pick-and-seed (边拣边播): the wave pick screen sows each pick into the cells of the wave's orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsPickSeedTest extends ServerTestBase {

    /** Wave 60403's line of the combined goods JN002-SET3 (JN002-BLU-32 x1 + TS001-RED-M x2): 批次商品信息 lists the set with its order's cell; picked, the seed screen counts the cell in sets and sows the parts. */
    @Test
    public void aCombinedGoodsPickedAsItsPartsIsSownAsItsParts() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "demo", "demo123"), "拣货")), "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "多件 1单 1件") != null);
        WmsSteps.row(list, "多件 1单 1件").performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        WmsSteps.await(pick, () -> WmsSteps.text(pick, R.id.tv_pick_sku).contains("JN002-SET3"));
        // 批次商品信息 shows the set once, named, with order 50405's cell 1 taking one set, and no nameless part rows
        WmsSteps.pickMenuEntry(pick, "批次商品信息").performClick();
        Activity info = WmsSteps.open(WmsSteps.nextStarted(pick));
        WmsSteps.await(info, () -> WmsSteps.row(info, "JN002-SET3") != null);
        List<String> set = WmsSteps.texts(WmsSteps.row(info, "JN002-SET3")), all = WmsSteps.texts(info.getWindow().getDecorView());
        assertEquals(List.of("B-01-02", "1", " x1"), set.subList(2, set.size()));
        assertEquals(true, set.get(1).contains("牛仔裤配T恤三件套"));
        assertEquals(1, all.stream().filter(t -> t.contains("JN002-SET3")).count());
        assertEquals(false, all.toString().contains("null"));
        Screens.screenshot(info, "wms_pick_info_combined");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "JN002-SET3");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_qty), "1");
        // the cell holds the set's three pieces, counted as one set
        Intent toSeed = WmsSteps.nextStarted(pick);
        Activity seed = WmsSteps.open(toSeed);
        assertEquals("应拣数:1 仓位：B-01-02", WmsSteps.text(seed, R.id.wave_setting_txt));
        seed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        WmsSteps.await(seed, () -> sown("60403", "TS001-RED-M").getIntValue("seededQty") == 2 && sown("60403", "JN002-BLU-32").getIntValue("seededQty") == 1);
        // the wave's end (拣货完成, closed with the back key) leaves it a pick-and-seed wave: 批次商品信息 still shows the set's cell
        WmsSteps.await(seed, seed::isFinishing);
        Shadows.shadowOf(pick).receiveResult(toSeed, Shadows.shadowOf(seed).getResultCode(), Shadows.shadowOf(seed).getResultIntent());
        WmsSteps.await(pick, () -> WmsSteps.told("拣货完成"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("--已经结束--", WmsSteps.text(pick, R.id.et_pick_sku));
        WmsSteps.pickMenuEntry(pick, "批次商品信息").performClick();
        Activity after = WmsSteps.open(WmsSteps.nextStarted(pick));
        WmsSteps.await(after, () -> WmsSteps.row(after, "JN002-SET3") != null);
        List<String> ended = WmsSteps.texts(WmsSteps.row(after, "JN002-SET3"));
        assertEquals(List.of("B-01-02", "1", " x1"), ended.subList(2, ended.size()));
    }

    @Test
    public void aPickOfAPickAndSeedWaveIsSownIntoTheCellOfItsOrder() throws Exception {
        Activity pick = WmsSteps.pickOfWave60401(server, "demo", "demo123");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "TS001-RED-L");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_qty), "1");

        // wave 60401's second order (cell 2) wants the piece; leaving the seed screen sows it there
        Activity seed = WmsSteps.open(WmsSteps.nextStarted(pick));
        assertEquals(IErpLookSkuSeededNewActivity.class, seed.getClass());
        WmsSteps.layOut(seed);
        Screens.screenshot(seed, "wms_pick_seed");
        seed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        WmsSteps.await(seed, () -> sown("60401", "TS001-RED-L").getIntValue("seededQty") == 1);
        assertEquals(1, WmsSteps.pickedQty(server, "60401", "TS001-RED-L"));
        assertEquals(90402L, sown("60401", "TS001-RED-L").getJSONArray("Inouts").getJSONObject(0).getLongValue("io_id"));
    }

    /** A cell of the seed screen whose text colour is none the app can read (orange) is still drawn, in the layout's colour. */
    @Test
    public void aSeedCellWithAnUnreadableTextColourIsStillDrawn() throws Exception {
        Activity pick = WmsSteps.pickOfWave60401(server, "demo", "demo123");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "TS001-RED-L");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_qty), "1");
        Activity seed = WmsSteps.open(WmsSteps.nextStarted(pick));
        HashMap<String, String> cell = new HashMap<>();
        cell.put("text", "2");
        cell.put("color", "orange");
        View drawn = new ErpLookSkuSeedNewAdapter(seed, List.of(cell), 0, 1, 100).getView(0, null, new FrameLayout(seed));
        assertEquals("2", ((TextView) drawn.findViewById(R.id.text)).getText().toString());
    }

    /** The pick screen's menu names each of its entries; 批次商品信息 lists wave 60401's goods, each with its bin and the cells of the orders it goes to, with how many. */
    @Test
    public void thePickMenuNamesItsEntriesAndListsTheWavesGoods() throws Exception {
        Activity pick = WmsSteps.pickOfWave60401(server, "demo", "demo123");
        for (String word : new String[]{"去上一波次", "种子货位设置", "非拣货批次商品信息", "拣货缺货再计算"}) assertNotNull(word, WmsSteps.pickMenuEntry(pick, word));
        WmsSteps.pickMenuEntry(pick, "批次商品信息").performClick();
        Activity info = WmsSteps.open(WmsSteps.nextStarted(pick));
        WmsSteps.await(info, () -> WmsSteps.row(info, "SK003-WHT") != null && WmsSteps.row(info, "TS001-RED-L") != null);
        // after its goods' lines, each row shows its bin and the cells it goes to, each with how many: SK003-WHT 2 into cell 1 (90401) and 1 into cell 2 (90402)
        List<String> socks = WmsSteps.texts(WmsSteps.row(info, "SK003-WHT")), shirt = WmsSteps.texts(WmsSteps.row(info, "TS001-RED-L"));
        assertEquals(List.of("A-02-02", "1", " x2", "2", " x1"), socks.subList(2, socks.size()));
        assertEquals(List.of("A-01-02", "2", " x1"), shirt.subList(2, shirt.size()));
        Screens.screenshot(info, "wms_pick_info");
    }

    /** 非拣货批次商品信息 lists the bins where wave 60401's goods are still to pick, with how many. */
    @Test
    public void theUnpickedGoodsOfAWaveAreListedByBin() throws Exception {
        Activity pick = WmsSteps.pickOfWave60401(server, "demo", "demo123");
        WmsSteps.pickMenuEntry(pick, "非拣货批次商品信息").performClick();
        Activity info = WmsSteps.open(WmsSteps.nextStarted(pick));
        WmsSteps.await(info, () -> WmsSteps.row(info, "A-02-02") != null && WmsSteps.row(info, "A-01-02") != null);
        assertEquals("批次未拣仓位信息", info.getTitle().toString());
    }

    /** 已播种 of the next goods' seed step shows the cell (2, order 90402) that TS001-RED-L was just sown into, with its piece. */
    @Test
    public void theSeededCellsShowWhatWasJustSown() throws Exception {
        Activity pick = pickAndSowTheShirt();
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        WmsSteps.await(pick, () -> sku.getText().toString().contains("SK003-WHT"));
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "SK003-WHT");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_qty), "1");
        Activity nextSeed = WmsSteps.open(WmsSteps.nextStarted(pick));
        nextSeed.findViewById(R.id.wave_show_seeded_btn).performClick();
        Activity seeded = WmsSteps.open(WmsSteps.nextStarted(nextSeed));
        WmsSteps.scan((EditText) seeded.findViewById(R.id.wave_sku_search_edit), "TS001-RED-L");
        GridView cells = seeded.findViewById(R.id.seedGridView);
        WmsSteps.await(seeded, () -> cells.getChildCount() == 2 && "1".equals(((TextView) cells.getChildAt(1).findViewById(R.id.text2)).getText().toString()));
        assertEquals("2", ((TextView) cells.getChildAt(1).findViewById(R.id.text)).getText().toString());
    }

    /** Once TS001-RED-L is sown into cell 2, 批次商品信息 shows that cell on green; each cell's number reads on its cell's colour (4.5:1 at least). */
    @Test
    public void eachCellNumberOfTheWavesGoodsReadsOnItsColour() throws Exception {
        Activity pick = pickAndSowTheShirt();
        WmsSteps.pickMenuEntry(pick, "批次商品信息").performClick();
        Activity info = WmsSteps.open(WmsSteps.nextStarted(pick));
        WmsSteps.await(info, () -> WmsSteps.row(info, "SK003-WHT") != null && WmsSteps.row(info, "TS001-RED-L") != null);
        Screens.screenshot(info, "wms_pick_info_sown");
        List<Integer> colours = new java.util.ArrayList<>();
        for (android.view.View cell : WmsSteps.find(info, v -> v.getId() == R.id.tv_bin_id)) {
            android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            cell.draw(new android.graphics.Canvas(drawn));
            int colour = drawn.getPixel(cell.getWidth() / 2, 2);
            colours.add(colour);
            org.junit.Assert.assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(((TextView) cell).getCurrentTextColor(), colour) >= 4.5);
        }
        org.junit.Assert.assertTrue(colours.contains(info.getResources().getColor(R.color.green_text)));
    }

    /** Opens wave 60401's pick screen, picks one TS001-RED-L and leaves the seed screen, which sows it into cell 2; returns the pick screen, handed the seed screen's result. */
    private Activity pickAndSowTheShirt() throws Exception {
        Activity pick = WmsSteps.pickOfWave60401(server, "demo", "demo123");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "TS001-RED-L");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_qty), "1");
        Intent seedIntent = WmsSteps.nextStarted(pick);
        Activity seed = WmsSteps.open(seedIntent);
        seed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        WmsSteps.await(seed, seed::isFinishing);
        Shadows.shadowOf(pick).receiveResult(seedIntent, Shadows.shadowOf(seed).getResultCode(), Shadows.shadowOf(seed).getResultIntent());
        return pick;
    }

    /** What the server holds as sown of a goods in a wave, with its cells. */
    private JSONObject sown(String waveId, String skuId) {
        return (JSONObject) aspx(server, "/app/wms/wave/seedwave.aspx", "LoadSeededQtyJson", "{\"WaveId\":\"" + waveId + "\",\"SkuId\":\"" + skuId + "\"}");
    }
}
