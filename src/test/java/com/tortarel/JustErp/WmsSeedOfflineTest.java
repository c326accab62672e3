/*
 * Tests the offline seed store OfflineSeedUtil.INSTANCE together with its list screen. Two tests
 * put a record straight into the store, reach the list through the 播种 wave list's badge, then
 * resubmit or delete the record and check the store's size. The third test seeds wave 60160 on the
 * live seeding screen after emptying that wave's orders in the server's in-memory db, so the
 * server refuses the seed and the store keeps it. seededQty reads the wave back through LoadWave
 * to confirm that a resubmit reached the server.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedOfflineWaveListActivity;
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqBean;
import com.tortarel.JustErp.app.wms.erp.seed.presenter.OfflineSeedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Queue;

/** The offline seeding list (/wms/seed/offlineWaveList) that the seeding wave list's badge opens for a user with offline seeding on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsSeedOfflineTest extends ServerTestBase {

    /**
     * The record for order 90150 on wave 60150 is accepted. The store empties, and the order's
     * TS001-RED-L seed_qty on the server becomes 1, the record's qty.
     */
    @Test
    public void resubmittingASavedOfflineSeedReachesTheServerAndEmptiesTheList() throws Exception {
        ErpSeedOfflineWaveListActivity screen = openWithRecord(90150);
        assertTrue(WmsSteps.texts(screen.getWindow().getDecorView()).toString().contains("60150"));
        click(screen, R.id.btn_commit);
        // Resubmission finishes asynchronously, so the test waits for the store to empty instead
        // of checking it at once.
        WmsSteps.await(screen, () -> OfflineSeedUtil.INSTANCE.query().isEmpty());
        assertEquals(1, seededQty("60150", 90150, "TS001-RED-L"));
    }

    /**
     * The record for order 90003 is refused with the cancellation message. The wait accepts that
     * message either as a dialog or as a text view on the screen.
     */
    @Test
    public void aRejectedResubmitKeepsTheRecordAndDeleteRemovesIt() throws Exception {
        ErpSeedOfflineWaveListActivity screen = openWithRecord(90003);
        click(screen, R.id.btn_commit);
        WmsSteps.await(screen, () -> WmsSteps.told("出库单【90003】已经被取消本次拣货任务")
                || WmsSteps.textView(screen, "出库单【90003】已经被取消本次拣货任务") != null);
        // After the refusal the record must still be in the store.
        assertEquals(1, OfflineSeedUtil.INSTANCE.query().size());
        WmsSteps.dismissDialog();
        click(screen, R.id.ll_delete);
        // The check follows the click with no wait, so deleting must empty the store within the
        // click itself.
        assertTrue(OfflineSeedUtil.INSTANCE.query().isEmpty());
    }

    /** Seeding wave 60160 offline, a seed that the server refuses (its orders left the wave meanwhile) stays kept offline to be sent again. */
    @Test
    public void anOfflineSeedTheServerRefusesStaysKeptOffline() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "seedoffline", "seedoffline123"), "播种"));
        // The wave row reading 2单 4件 is picked, and its seeding screen must start at 0/4 before
        // any scan.
        WmsSteps.await(list, () -> WmsSteps.row(list, "2单 4件") != null);
        WmsSteps.row(list, "2单 4件").performClick();
        Activity seed = WmsSteps.open(WmsSteps.nextStarted(list));
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/4"));
        // The wave's orders are cleared in the server's private db through reflection after the
        // screen has loaded. The screen still holds the orders, but the server no longer does, so
        // it refuses the seed.
        for (Object w : ((JSONObject) ReflectionHelpers.getField(server, "db")).getJSONArray("waves")) {
            if (((JSONObject) w).getIntValue("wave_id") == 60160) ((JSONObject) w).put("io_ids", new JSONArray());
        }
        WmsSteps.scan((EditText) seed.findViewById(R.id.seed_sku_edit), "TS001-BLK-M");
        // The presenter's mTaskQueue is read by reflection. The wait ends only once the queue has
        // drained and the store has gained a record, meaning the send has finished and its refusal
        // was kept.
        Queue<?> sending = ReflectionHelpers.getField(ReflectionHelpers.getField(seed, "mPresenter"), "mTaskQueue");
        WmsSteps.await(seed, () -> sending.isEmpty() && !OfflineSeedUtil.INSTANCE.query().isEmpty());
    }

    /**
     * Logs in as seedoffline (offline seeding on), saves one offline seed of wave 60150 as the seeding screen keeps it, and
     * opens the list from the 播种 tile's wave list through its badge of seeds kept offline.
     */
    private ErpSeedOfflineWaveListActivity openWithRecord(long ioId) throws Exception {
        // Logging in as seedoffline is what makes the wave list show the offline badge.
        Activity home = WmsSteps.wmsHome(server, "seedoffline", "seedoffline123");
        SeedReqBean reqBean = new SeedReqBean();
        reqBean.wave_id = 60150;
        reqBean.seedType = 2;
        reqBean.seedSkus = new ArrayList<>();
        SeedReqBean.SeedSku sku = new SeedReqBean.SeedSku();
        sku.io_id = ioId;
        sku.sku_id = "TS001-RED-L";
        // The record seeds qty 1, which is the number resubmission is expected to add on the
        // server.
        sku.qty = 1;
        reqBean.seedSkus.add(sku);
        OfflineSeedUtil.INSTANCE.add(reqBean);
        Activity list = WmsSteps.open(WmsSteps.clickTile(home, "播种"));
        View badge = list.findViewById(R.id.rl_offline_bubble);
        // The test waits for the badge to be visible and to count 1 before clicking it.
        WmsSteps.await(list, () -> WmsSteps.visible(badge) && WmsSteps.text(list, R.id.tv_offline_bubble_num).equals("1"));
        badge.performClick();
        Intent next = WmsSteps.nextStarted(list);
        assertEquals(ErpSeedOfflineWaveListActivity.class.getName(), next.getComponent().getClassName());
        ErpSeedOfflineWaveListActivity screen = WmsSteps.open(next);
        // The screen is laid out before it is returned, so click can find its views in the
        // laid-out tree.
        WmsSteps.layOut(screen);
        return screen;
    }

    /**
     * Lays the screen out again, then takes the first view anywhere in its tree that has the id.
     * If there is none, get(0) throws instead of clicking.
     */
    private static void click(ErpSeedOfflineWaveListActivity screen, int id) {
        WmsSteps.layOut(screen);
        View view = WmsSteps.find(screen, v -> v.getId() == id).get(0);
        view.performClick();
    }

    /**
     * Finds the order by io_id in the loaded wave, then the SKU in that order's items. If either
     * is missing it returns -1, which never matches an expected quantity.
     */
    private int seededQty(String waveId, long ioId, String skuId) throws Exception {
        JSONObject wave = (JSONObject) aspx(server, "/app/wms/wave/seedwave.aspx", "LoadWave", waveId);
        for (Object o : wave.getJSONArray("Inouts")) {
            if (((JSONObject) o).getLongValue("io_id") != ioId) continue;
            for (Object i : ((JSONObject) o).getJSONArray("items")) {
                if (skuId.equals(((JSONObject) i).getString("sku_id"))) return ((JSONObject) i).getIntValue("seed_qty");
            }
        }
        return -1;
    }
}
