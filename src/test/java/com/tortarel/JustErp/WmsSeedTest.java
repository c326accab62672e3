package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpNewLookSkuNoSeededActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedProActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.FinishSowConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The seeding screens (播种): the webapi seeding screen with its reset and finish, and seeding by unique code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsSeedTest extends ServerTestBase {

    /** seedpro has the webapi seeding screen on: a wave from the list is sown, sown again from the start (also from its unseeded goods), and finished with an order left open. */
    @Test
    public void seedingOnTheWebapiScreenSowsResetsAndFinishesTheWave() throws Exception {
        Activity home = WmsSteps.wmsHome(server, "seedpro", "seedpro123");
        Activity list = WmsSteps.open(WmsSteps.clickTile(home, "播种"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "2单 4件") != null);
        WmsSteps.row(list, "2单 4件").performClick();
        Intent next = WmsSteps.nextStarted(list);
        assertEquals(ErpSeedProActivity.class.getName(), next.getComponent().getClassName());
        Activity seed = WmsSteps.open(next);
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/4"));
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
     * uniquecode seeds by unique code: the code finds its wave and is sown into an order, and is refused when scanned again; a seeding
     * cart scanned is bound to the wave, and 重新播种 unseeds it, after which the code finds its wave and is sown again.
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
    }

    /** demo seeds a wave from the wave list: 重新播种 unseeds it and the screen loads the wave again, so the next goods scanned is sown. */
    @Test
    public void aWaveResetFromTheWaveListIsSownAgain() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "播种"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "2单 4件") != null);
        WmsSteps.row(list, "2单 4件").performClick();
        Activity seed = WmsSteps.open(WmsSteps.nextStarted(list));
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/4"));
        EditText sku = seed.findViewById(R.id.seed_sku_edit);
        WmsSteps.scan(sku, "JN002-BLU-30");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "JN002-BLU-30") == 1);

        WmsSteps.scan(sku, "__GIVEUP__");
        WmsSteps.confirm("请确认需要重新播种");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "JN002-BLU-30") == 0 && WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/4"));
        WmsSteps.scan(sku, "JN002-BLU-30");
        WmsSteps.await(seed, () -> seeded("60160", "90160", "JN002-BLU-30") == 1);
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
