package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpLookSkuSeededTableActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpNewLookSkuNoSeededActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeed2Activity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedProActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.FinishSowConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The seeding screens (播种): the webapi seeding screen with its reset and finish, a second-pass wave by area, seeding by order code and by unique code, and pick-and-seed's 已播 table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsSeedTest extends ServerTestBase {

    /** seedpro has the webapi seeding screen on: a wave from the list is sown, sown again from the start (also from its unseeded goods), and finished with an order left open. */
    @Test
    public void seedingOnTheWebapiScreenSowsResetsAndFinishesTheWave() throws Exception {
        Activity seed = seedWave60160("seedpro", "seedpro123", ErpSeedProActivity.class);
        EditText sku = seed.findViewById(R.id.seed_sku_edit);
        WmsSteps.scan(sku, "TS001-BLK-M");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "TS001-BLK-M") == 1);

        // 重新播种: the server unseeds the wave and the screen lets it go.
        WmsSteps.scan(sku, "__GIVEUP__");
        WmsSteps.confirm("请确认需要重新播种");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "TS001-BLK-M") == 0 && WmsSteps.text(seed, R.id.seed_wave_id_edit).isEmpty());

        WmsSteps.scan(seed.findViewById(R.id.seed_wave_id_edit), "60160");
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/4"));

        // 查看未播种 lists the goods still to sow per cell with the bin each is kept in; its 播种 sows one, and going back reloads the wave.
        seed.findViewById(R.id.look_unseeded_btn).performClick();
        Intent unseededIntent = WmsSteps.nextStarted(seed);
        assertEquals(ErpNewLookSkuNoSeededActivity.class.getName(), unseededIntent.getComponent().getClassName());
        Activity unseeded = WmsSteps.open(unseededIntent);
        WmsSteps.await(unseeded, () -> WmsSteps.textView(unseeded, "黑色;M (A-02-01)") != null);
        WmsSteps.layOut(unseeded);
        Screens.screenshot(unseeded, "wms_seed_unseeded");
        WmsSteps.find(unseeded, v -> v.getId() == R.id.btn_seed && v.getVisibility() == View.VISIBLE).get(0).performClick();
        WmsSteps.await(unseeded, () -> seeded("60160", "90160", "TS001-BLK-M") == 1);
        unseeded.onBackPressed();
        Shadows.shadowOf(seed).receiveResult(unseededIntent, Shadows.shadowOf(unseeded).getResultCode(), null);
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("1/3"));
        WmsSteps.scan(sku, "JN002-BLU-30");
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("2/2"));
        Screens.screenshot(seed, "wms_seed_pro");

        // 结束播种 with 90161 not sown: the confirmation lists it, and confirming ends the wave, the full order checked.
        WmsSteps.scan(sku, "__FINISH__");
        Intent confirm = WmsSteps.nextStarted(seed);
        assertEquals(FinishSowConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        Activity finish = WmsSteps.open(confirm);
        assertEquals("未播种完成订单数：1", WmsSteps.text(finish, R.id.tv_undoneOrderCount));
        finish.findViewById(R.id.btn_confirm).performClick();
        WmsSteps.await(finish, () -> "Checked".equals(cell("60160", "90160").getString("status")));
        assertEquals("WaitConfirm", cell("60160", "90161").getString("status"));
    }

    /** A dynamic wave (动态播种): the server chooses the cells; a scan sows one piece, and 查看未播种 sows the rest, which ends the wave's seeding. */
    @Test
    public void seedingADynamicWaveLetsTheServerChooseTheCells() throws Exception {
        Activity home = WmsSteps.wmsHome(server, "seedpro", "seedpro123");
        Activity list = WmsSteps.open(WmsSteps.clickTile(home, "播种"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "2单 5件") != null);
        WmsSteps.row(list, "2单 5件").performClick();
        Activity seed = WmsSteps.open(WmsSteps.nextStarted(list));
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/5"));
        WmsSteps.scan((EditText) seed.findViewById(R.id.seed_sku_edit), "SK003-WHT");
        WmsSteps.await(seed, () -> seeded("60161", "90162", "SK003-WHT") == 1 && WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("1/4"));

        seed.findViewById(R.id.look_unseeded_btn).performClick();
        Activity unseeded = WmsSteps.open(WmsSteps.nextStarted(seed));
        WmsSteps.await(unseeded, () -> WmsSteps.textView(unseeded, "SK003-WHT*4") != null);
        WmsSteps.layOut(unseeded);
        WmsSteps.find(unseeded, v -> v.getId() == R.id.btn_seed && v.getVisibility() == View.VISIBLE).get(0).performClick();
        WmsSteps.await(unseeded, () -> "Checked".equals(cell("60161", "90163").getString("status")));
        assertEquals(2, seeded("60161", "90162", "SK003-WHT"));
        assertEquals("Checked", cell("60161", "90162").getString("status"));
    }

    /**
     * seedpro sows a second-pass wave (二次播种) by seeding area: the area's order sown finishes the area only, its printer prints the area's labels
     * and its check printer checks the area's sown order; area B sown then finishes the wave.
     */
    @Test
    public void aSecondPassWaveIsSownAndPrintedByArea() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "seedpro", "seedpro123"), "播种"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "2单 2件") != null);
        WmsSteps.row(list, "2单 2件").performClick();
        Activity seed = WmsSteps.open(WmsSteps.nextStarted(list));
        EditText area = seed.findViewById(R.id.seed_area_id_edit);
        WmsSteps.await(seed, () -> WmsSteps.visible(area) && area.hasFocus());
        WmsSteps.scan(area, "A");
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/1"));
        WmsSteps.scan((EditText) seed.findViewById(R.id.seed_sku_edit), "TS001-RED-M");
        WmsSteps.await(seed, () -> seeded("60440", "90440", "TS001-RED-M") == 1 && area.hasFocus() && WmsSteps.told("播种区【A】已完成播种"));
        assertEquals("", WmsSteps.text(seed, R.id.seed_sku_edit));
        WmsSteps.dismissDialog();
        WmsSteps.scan((EditText) seed.findViewById(R.id.wave_printcode_edit), "printer---P01");
        WmsSteps.await(seed, () -> WmsSteps.told("请等待打印"));
        WmsSteps.dismissDialog();
        WmsSteps.scan((EditText) seed.findViewById(R.id.wave_printcode_edit), "checkprinter---P02");
        WmsSteps.await(seed, () -> WmsSteps.told("请等待系统将自动验货并打印"));
        assertEquals("Checked", cell("60440", "90440").getString("status"));
        assertEquals("WaitConfirm", cell("60440", "90441").getString("status"));
        assertEquals("P01", WmsSteps.workLog(server, "播种打印").getJSONObject(0).getString("printer"));
        assertEquals("A", WmsSteps.workLog(server, "播种验货打印").getJSONObject(0).getString("seedArea"));
        WmsSteps.dismissDialog();

        // area B loaded (its order only), the goods field takes the next scan
        WmsSteps.scan(area, "B");
        WmsSteps.await(seed, () -> seed.findViewById(R.id.seed_sku_edit).hasFocus());
        WmsSteps.scan((EditText) seed.findViewById(R.id.seed_sku_edit), "TS001-RED-M");
        WmsSteps.await(seed, () -> seeded("60440", "90441", "TS001-RED-M") == 1 && WmsSteps.text(seed, R.id.seed_sku_edit).equals("--播种完成--"));
    }

    /** ordercodepro, with order codes and the webapi seeding screen on, sows by order code: a piece's code sows it into the first order that lacks it, and the screen shows that order's cell. */
    @Test
    public void anOrderCodeSowsIntoItsOrdersCellOnTheWebapiScreen() throws Exception {
        sowByOrderCode("ordercodepro", "ordercodepro123", ErpSeedProActivity.class);
    }

    /** ordercode, with order codes on the older seeding screen, sows by order code as the webapi screen does. */
    @Test
    public void anOrderCodeSowsIntoItsOrdersCell() throws Exception {
        sowByOrderCode("ordercode", "ordercode123", ErpSeedActivity.class);
    }

    /**
     * seedsn has unique codes and the webapi seeding screen on: 播种 opens that screen at once; a unique code finds its wave and is sown into an order,
     * and a code sown already is refused; opened again, the screen itself refuses a sown code and shows the cell that holds it.
     */
    @Test
    public void theSeedingTileOpensTheWebapiScreenForUniqueCodes() throws Exception {
        Intent next = WmsSteps.clickTile(WmsSteps.wmsHome(server, "seedsn", "seedsn123"), "播种");
        assertEquals(ErpSeedProActivity.class.getName(), next.getComponent().getClassName());
        Activity seed = WmsSteps.open(next);
        WmsSteps.await(seed, () -> seed.findViewById(R.id.seed_sku_edit).hasFocus());
        EditText sku = seed.findViewById(R.id.seed_sku_edit);
        WmsSteps.scan(sku, "SN250110101");
        // the code finds its wave and stays in the field; scanned again, it is sown into the cell of the order that lacks its goods
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/4"));
        WmsSteps.scan(sku, "SN250110101");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "TS001-BLK-M") == 1);
        assertEquals("3", WmsSteps.text(seed, R.id.seed_sku_bin_txt));
        // a second code goes into the next order that lacks the goods; scanned again, it is refused and its cell stays shown
        WmsSteps.scan(sku, "SN250110102");
        WmsSteps.await(seed, () -> seeded("60160", "90161", "TS001-BLK-M") == 1);
        WmsSteps.scan(sku, "SN250110102");
        WmsSteps.await(seed, () -> WmsSteps.told("唯一码【SN250110102】重复播种，请放回指定柜号"));
        assertEquals("4", WmsSteps.text(seed, R.id.seed_sku_bin_txt));
        assertEquals(1, seeded("60160", "90161", "TS001-BLK-M"));
        WmsSteps.dismissDialog();

        // opened again, the wave comes with the codes sown: the first code, scanned again, is refused by the screen, which shows the cell that holds it
        Activity again = WmsSteps.open(next);
        EditText sku2 = again.findViewById(R.id.seed_sku_edit);
        WmsSteps.scan(sku2, "SN250110101");
        WmsSteps.await(again, () -> WmsSteps.text(again, R.id.tv_wave_seed_qty).equals("2/2"));
        WmsSteps.scan(sku2, "SN250110101");
        WmsSteps.await(again, () -> "重复播种，请放回指定柜号".equals(WmsSteps.errorShown()));
        assertEquals("3", WmsSteps.text(again, R.id.seed_sku_bin_txt));
        assertEquals("TS001-BLK-M", WmsSteps.text(again, R.id.seed_sku_id_text));
        assertEquals(1, seeded("60160", "90160", "TS001-BLK-M"));
    }

    /** seedsn, wave 60140 loaded by its cap's unique code SN250120201: the T-shirt's code SN250110101 is not taken for the cap, and the cap's code is sown into 90140. */
    @Test
    public void aUniqueCodeIsSownAsItsOwnGoodsOnly() throws Exception {
        Activity seed = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "seedsn", "seedsn123"), "播种"));
        EditText sku = seed.findViewById(R.id.seed_sku_edit);
        WmsSteps.await(seed, sku::hasFocus);
        WmsSteps.scan(sku, "SN250120201");
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/2"));
        WmsSteps.scan(sku, "SN250110101");
        WmsSteps.await(seed, () -> WmsSteps.told("没有任何订单需要该商品"));
        WmsSteps.dismissDialog();
        assertEquals(0, seeded("60140", "90140", "CAP004-BLK"));
        WmsSteps.scan(sku, "SN250120201");
        WmsSteps.await(seed, () -> seeded("60140", "90140", "CAP004-BLK") == 1);
    }

    /** seedtable shows pick-and-seed's 已播 as a table: a piece picked of wave 60401, 已播 lists the cell of the order that wants it. */
    @Test
    public void pickAndSeedsSownGoodsShowAsATable() throws Exception {
        Activity pick = WmsSteps.pickOfWave60401(server, "seedtable", "seedtable123");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "TS001-RED-L");
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_qty), "1");
        Activity seed = WmsSteps.open(WmsSteps.nextStarted(pick));
        seed.findViewById(R.id.wave_show_seeded_btn).performClick();
        Intent next = WmsSteps.nextStarted(seed);
        assertEquals(ErpLookSkuSeededTableActivity.class.getName(), next.getComponent().getClassName());
        Activity table = WmsSteps.open(next);
        WmsSteps.await(table, () -> WmsSteps.row(table, "2") != null);
        Screens.screenshot(table, "wms_seed_table");
    }

    /**
     * uniquecode seeds by unique code: the code finds its wave and is sown into an order, and is refused when scanned again; a seeding
     * cart scanned is bound to the wave, and 重新播种 unseeds it, after which the code finds its wave and is sown again. Opened again, the
     * screen finds the code among the wave's sown codes: it refuses it and shows the cell that holds it.
     */
    @Test
    public void aUniqueCodeLoadsItsWaveAndIsSownIntoAnOrder() throws Exception {
        Activity home = WmsSteps.wmsHome(server, "uniquecode", "uniquecode123");
        Intent next = WmsSteps.clickTile(home, "播种");
        assertEquals(ErpSeedActivity.class.getName(), next.getComponent().getClassName());
        Activity seed = WmsSteps.open(next);
        EditText sku = seed.findViewById(R.id.seed_sku_edit);
        WmsSteps.scan(sku, "SN250110101");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "TS001-BLK-M") == 1 && WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("1/3"));
        Screens.screenshot(seed, "wms_seed_unique_code");
        WmsSteps.scan(sku, "SN250110101");
        WmsSteps.await(seed, () -> WmsSteps.told("唯一码【SN250110101】重复播种，请放回指定柜号"));
        WmsSteps.dismissDialog();
        assertEquals(0, seeded("60160", "90161", "TS001-BLK-M"));

        WmsSteps.scan(sku, "c---SC01");
        WmsSteps.await(seed, () -> "已绑定容器 SC01".equals(WmsSteps.toast()));
        JSONObject wave = (JSONObject) aspx(server, "/app/wms/wave/seedwave.aspx", "LoadSeedWaveByCarryCode", "SC01");
        assertEquals(60160, wave.getIntValue("wave_id"));

        WmsSteps.scan(sku, "__GIVEUP__");
        WmsSteps.confirm("请确认需要重新播种");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "TS001-BLK-M") == 0 && WmsSteps.text(seed, R.id.seed_wave_id_edit).isEmpty());
        WmsSteps.scan(sku, "SN250110101");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "TS001-BLK-M") == 1);

        Activity again = WmsSteps.open(next);
        WmsSteps.scan((EditText) again.findViewById(R.id.seed_sku_edit), "SN250110101");
        WmsSteps.await(again, () -> "重复播种，请放回指定柜号".equals(WmsSteps.errorShown()));
        assertEquals("3", WmsSteps.text(again, R.id.seed_sku_bin_txt));
        assertEquals("TS001-BLK-M", WmsSteps.text(again, R.id.seed_sku_id_text));
        assertEquals(1, seeded("60160", "90160", "TS001-BLK-M"));
    }

    /** demo seeds a wave from the wave list: 重新播种 unseeds it and the screen loads the wave again, so the next goods scanned is sown. */
    @Test
    public void aWaveResetFromTheWaveListIsSownAgain() throws Exception {
        Activity seed = seedWave60160("demo", "demo123", ErpSeedActivity.class);
        EditText sku = seed.findViewById(R.id.seed_sku_edit);
        WmsSteps.scan(sku, "JN002-BLU-30");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "JN002-BLU-30") == 1);

        WmsSteps.scan(sku, "__GIVEUP__");
        WmsSteps.confirm("请确认需要重新播种");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "JN002-BLU-30") == 0 && WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/4"));
        WmsSteps.scan(sku, "JN002-BLU-30");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "JN002-BLU-30") == 1);
    }

    /** A cart bound to wave 60160, nothing sown yet, loads the wave on the older seeding screen (ErpSeed2Activity): the wave is not shown as sown, and the goods field waits for a scan. */
    @Test
    public void aWaveLoadedByItsCartWithNothingSownIsNotShownAsSown() throws Exception {
        Activity seed = seedWave60160("demo", "demo123", ErpSeedActivity.class);
        WmsSteps.scan((EditText) seed.findViewById(R.id.seed_sku_edit), "c---SC01");
        WmsSteps.await(seed, () -> "已绑定容器 SC01".equals(WmsSteps.toast()));
        // No screen opens ErpSeed2Activity now; opened without a wave, it takes the cart's code in its wave field.
        Activity seed2 = WmsSteps.open(new Intent(seed, ErpSeed2Activity.class));
        WmsSteps.scan((EditText) seed2.findViewById(R.id.seed_wave_id_edit), "c---SC01");
        WmsSteps.await(seed2, () -> WmsSteps.text(seed2, R.id.seed_wave_id_edit).equals("60160"));
        assertEquals("", WmsSteps.text(seed2, R.id.seed_sku_edit));
        assertNull(WmsSteps.errorShown());
        assertTrue(WmsSteps.visible(seed2.findViewById(R.id.seed_end_print_btn)));
    }

    /** Logs in as USER, opens wave 60160 from the 播种 tile's wave list on SCREEN, and waits for its goods to load. */
    private Activity seedWave60160(String user, String password, Class<? extends Activity> screen) throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, user, password), "播种"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "2单 4件") != null);
        WmsSteps.row(list, "2单 4件").performClick();
        Intent next = WmsSteps.nextStarted(list);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity seed = WmsSteps.open(next);
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/4"));
        return seed;
    }

    /** On SCREEN, wave 60160 open, the code SN250110102 is sown into 90160, the first order that lacks its goods, and the screen shows that order's cell and the wave's progress, no error. */
    private void sowByOrderCode(String user, String password, Class<? extends Activity> screen) throws Exception {
        Activity seed = seedWave60160(user, password, screen);
        WmsSteps.scan((EditText) seed.findViewById(R.id.seed_sku_edit), "SN250110102");
        WmsSteps.await(seed, () -> !WmsSteps.text(seed, R.id.seed_sku_bin_txt).isEmpty());
        WmsSteps.settle();
        assertNull(WmsSteps.errorShown());
        assertEquals("3", WmsSteps.text(seed, R.id.seed_sku_bin_txt));
        assertEquals("1/3", WmsSteps.text(seed, R.id.tv_wave_seed_qty));
        assertEquals(1, seeded("60160", "90160", "TS001-BLK-M"));
    }

    /** The order's cell in the wave as the seed screen loads it. */
    private JSONObject cell(String waveId, String ioId) {
        JSONObject wave = (JSONObject) aspx(server, "/app/wms/wave/seedwave.aspx", "LoadWave", waveId);
        for (Object o : wave.getJSONArray("Inouts")) if (ioId.equals(((JSONObject) o).getString("io_id"))) return (JSONObject) o;
        throw new AssertionError("no order " + ioId);
    }

    private int seeded(String waveId, String ioId, String skuId) {
        for (Object i : cell(waveId, ioId).getJSONArray("items")) if (skuId.equals(((JSONObject) i).getString("sku_id"))) return ((JSONObject) i).getIntValue("seed_qty");
        return -1;
    }
}
