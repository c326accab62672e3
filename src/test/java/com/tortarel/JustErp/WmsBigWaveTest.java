package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpBigWaveActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpPickBigWaveActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Combined (big-wave) picking: the big-wave list, then picking its goods unit by unit by their unique codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsBigWaveTest extends ServerTestBase {

    @Test
    public void pickingABigWaveByUniqueCodesReachesTheServer() throws Exception {
        ErpPickBigWaveActivity pick = openBigWave();
        TextView qty = pick.findViewById(R.id.wave_pick_qty_txt);
        EditText sku = pick.findViewById(R.id.wave_sku_edit);

        // A plain SKU code is no unique code: the screen posts nothing and leaves it in the field.
        WmsSteps.scan(sku, "TS001-BLK-M");
        assertEquals("TS001-BLK-M", sku.getText().toString());
        // A code of the goods' form that is not one of theirs is refused by the server.
        WmsSteps.scan(sku, "TS001BLKM0009");
        WmsSteps.await(pick, () -> WmsSteps.told("唯一码【TS001BLKM0009】不属于商品【TS001-BLK-M】"));
        WmsSteps.dismissDialog();
        assertTrue(bigWaveText().contains("已拣0/3"));

        WmsSteps.scan(sku, "TS001BLKM0001");
        WmsSteps.await(pick, () -> qty.getText().toString().equals("1"));
        assertTrue(bigWaveText().contains("已拣1/3"));
    }

    @Test
    public void aBigWaveIsScannedByIdAndEndsWhenItsLastUnitIsPicked() throws Exception {
        ErpPickBigWaveActivity pick = openBigWave();
        EditText waveId = pick.findViewById(R.id.big_wave_id_edit);
        WmsSteps.scan(waveId, "7999");
        WmsSteps.await(pick, () -> WmsSteps.told("大批次【7999】不存在"));
        WmsSteps.dismissDialog();
        TextView bin = pick.findViewById(R.id.wave_bin_txt);
        EditText sku = pick.findViewById(R.id.wave_sku_edit);
        WmsSteps.scan(waveId, "7001");
        WmsSteps.await(pick, () -> sku.hasFocus());

        WmsSteps.scan(sku, "TS001BLKM0001");
        WmsSteps.await(pick, () -> ((TextView) pick.findViewById(R.id.wave_pick_qty_txt)).getText().toString().equals("1"));
        // A code picked once is refused the second time.
        WmsSteps.scan(sku, "TS001BLKM0001");
        WmsSteps.await(pick, () -> WmsSteps.told("唯一码【TS001BLKM0001】已拣货"));
        WmsSteps.dismissDialog();
        // The goods' last unit moves the screen on to the next goods and bin.
        WmsSteps.scan(sku, "TS001BLKM0002");
        WmsSteps.await(pick, () -> bin.getText().toString().equals("A-02-02"));
        WmsSteps.scan(sku, "SK003WHT0001");
        WmsSteps.await(pick, () -> WmsSteps.told("拣货结束"));
        assertEquals("--已经结束--", sku.getText().toString());
        JSONObject open = (JSONObject) aspx(server, "/app/wms/Wave/BigWave/BigWave.aspx", "LoadBigWaves");
        assertTrue(open.toJSONString(), open.isEmpty());
        // Each unit left its bin's stock and was picked in its own wave.
        assertEquals(28, WmsSteps.binQty(server, "A-02-01", "TS001-BLK-M"));
        assertEquals(99, WmsSteps.binQty(server, "A-02-02", "SK003-WHT"));
        assertEquals(1, WmsSteps.pickedQty(server, "60231", "TS001-BLK-M"));
        assertEquals(1, WmsSteps.pickedQty(server, "60232", "TS001-BLK-M"));
        assertEquals(1, WmsSteps.pickedQty(server, "60232", "SK003-WHT"));
    }

    @Test
    public void aContainerScannedWhilePickingIsBoundToTheBigWavesWaves() throws Exception {
        ErpPickBigWaveActivity pick = openBigWave();
        // CART01 carries wave 60001, still being picked.
        JSONObject carry = new JSONObject();
        carry.put("wave_id", "60001");
        carry.put("carry_id", "CART01");
        aspx(server, "/app/wms/wave/pickwave.aspx", "SetCarryId", carry.toJSONString());
        EditText sku = pick.findViewById(R.id.wave_sku_edit);
        WmsSteps.scan(sku, "C---CART01");
        WmsSteps.await(pick, () -> WmsSteps.told("容器【CART01】已绑定批次【60001】"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(sku, "C---CART07");
        WmsSteps.await(pick, () -> "CART07".equals(carryCode("60231")));
        assertEquals("CART07", carryCode("60232"));
    }

    /** Logs in, opens 组合拣货 from the WMS home with unique codes on, and taps big wave 7001: its first target shows. */
    private ErpPickBigWaveActivity openBigWave() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Intent next = WmsSteps.clickTile(home, "组合拣货");
        assertEquals(ErpBigWaveActivity.class.getName(), next.getComponent().getClassName());
        WmsConfig.getInstance().getConfig().SkuSnActivated = true;
        Activity list = WmsSteps.open(next);
        WmsSteps.await(list, () -> WmsSteps.row(list, "大批次7001") != null);
        ListView waves = list.findViewById(R.id.wave_list);
        waves.performItemClick(WmsSteps.row(list, "大批次7001"), 0, 0);
        Intent pickIntent = WmsSteps.nextStarted(list);
        assertEquals("7001", pickIntent.getStringExtra("bigWaveId"));
        ErpPickBigWaveActivity pick = WmsSteps.open(pickIntent);
        TextView bin = pick.findViewById(R.id.wave_bin_txt);
        WmsSteps.await(pick, () -> bin.getText().toString().equals("A-02-01"));
        assertEquals("2", ((TextView) pick.findViewById(R.id.wave_pick_qty_txt)).getText().toString());
        // the bin's stock, as the other picks see it
        assertEquals("30", ((TextView) pick.findViewById(R.id.wave_bin_qty_txt)).getText().toString());
        return pick;
    }

    private String bigWaveText() {
        try {
            JSONObject waves = (JSONObject) aspx(server, "/app/wms/Wave/BigWave/BigWave.aspx", "LoadBigWaves");
            return String.valueOf(waves.get("7001"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The container a wave is bound to, as list picking loads the wave. */
    private String carryCode(String waveId) {
        JSONObject wave = new JSONObject();
        wave.put("wave_id", waveId);
        return ((JSONObject) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadPickInfoList", wave.toJSONString())).getString("CarryCode");
    }
}
