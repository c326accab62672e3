/*
 * Drives the app's replenishment screens under Robolectric against the stub server from
 * ServerTestBase, each test entering through the WMS home's 补货 group tile. The tests tap through
 * the older list, the wave list, the newer list with its strategy chooser, urgent and normal tabs
 * and bin-limit settings, and the off-shelf and put-away screens. They then check both what the
 * screens show and what the server holds, using aspx, api, binQty and workLog calls. Some tests
 * seed the server first, with SaveSkuCapacity limits or a CreateAddWave call, so the list loaded
 * afterwards reflects that state. The two private helpers at the end walk the older list's detail
 * to its pick screen and render a view into a bitmap for pixel comparison.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.activity.AddWaveListActivity;
import com.tortarel.JustErp.app.wms.erp.buhuo.ui.activity.ErpAddStockListActivity;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity.AddStockSettingActivity;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity.ErpAddStockV2Activity;
import com.tortarel.JustErp.app.wms.erp.buhuov2.ui.fragment.AddStockV3Frgment;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpReplenishToBinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntSupplier;

/**
 * Replenishment: from the WMS home's 补货列表 tile, the older replenishment list
 * (ErpAddStockListActivity, the new-replenishment setting being off) lists what the pick bins lack,
 * and the chosen rows become a replenish wave on the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsReplenishTest extends ServerTestBase {

    @Test
    public void replenishListCreatesAWaveOfTheChosenRows() throws Exception {
        // wmsHome(server) with no credentials logs in as the default user, whose buhuoliebiao
        // entry resolves to the older ErpAddStockListActivity. The tests that log in as allon
        // reach ErpAddStockV2Activity from the same entry instead.
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server), "补货"));
        Intent next = WmsSteps.click(group, "buhuoliebiao");
        assertEquals(ErpAddStockListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = WmsSteps.open(next);

        // TS001-RED-M has 40 on its pick bin A-01-01 (lower limit 50, upper 80) and 20 in reserve on B-01-02;
        // TS001-RED-L is above its lower limit and is not listed.
        WmsSteps.await(list, () -> WmsSteps.textView(list, "TS001-RED-M") != null);
        // textView returns null when no view shows the text, so comparing to null asserts that the
        // SKU is absent from the list.
        assertTrue(WmsSteps.textView(list, "TS001-RED-L") == null);
        assertTrue(WmsSteps.textView(list, "B-01-02") != null);
        TextView skuCount = list.findViewById(R.id.sku_count_tv);
        TextView total = list.findViewById(R.id.total_count_tv);
        // Before anything is selected, the counter reads "0". Select-all turns it to "1" because
        // TS001-RED-M is the only row listed.
        assertEquals("0", skuCount.getText().toString());

        list.findViewById(R.id.selectall_btn).performClick();
        assertEquals("1", skuCount.getText().toString());
        // The total of 20 after select-all equals the 20 held in reserve on B-01-02, as given in
        // the comment above.
        assertEquals("20", total.getText().toString());

        list.findViewById(R.id.create_wave_btn).performClick();
        // getTextOfLatestToast is null until some toast has shown, so it is checked for null
        // before toString is called.
        WmsSteps.await(list, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().toString().startsWith("已创建批次"));
        // The list reloads: the wave covers the whole lack, so nothing is left to replenish.
        WmsSteps.await(list, () -> list.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);

        // Reads the waves back from the server with the wavetype filter. Exactly one must come
        // back, so the single tap on create_wave_btn posted one wave only.
        JSONObject query = new JSONObject();
        query.put("wavetype", "8");
        JSONArray waves = (JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesForPageNew", query.toJSONString());
        assertEquals(1, waves.size());
        // The toast must carry the wave_id that the server assigned, tying the on-screen message
        // to the stored wave.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains(waves.getJSONObject(0).getString("wave_id")));
        // The wave's content text must carry the selected quantity, written as "20件".
        assertTrue(waves.getJSONObject(0).getString("content").contains("20件"));
    }

    /**
     * Simulates a rotation by hand. State is saved from the first controller, that activity is
     * destroyed, and a new one is built from the same Intent with create(saved) and
     * restoreInstanceState(saved). If the screen always added its list fragment in onCreate, the
     * restored fragment and a new one would both sit in m_container. The count of 1 at the end
     * catches that case.
     */
    @Test
    public void theOlderListRecreatedAfterARotationShowsOneList() throws Exception {
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server), "补货"));
        Intent next = WmsSteps.click(group, "buhuoliebiao");
        org.robolectric.android.controller.ActivityController<ErpAddStockListActivity> screen =
                org.robolectric.Robolectric.buildActivity(ErpAddStockListActivity.class, next).create().start().resume();
        WmsSteps.await(screen.get(), () -> WmsSteps.textView(screen.get(), "TS001-RED-M") != null);
        // turned: the screen is built again from its saved state, over the list its fragment manager restores
        android.os.Bundle saved = new android.os.Bundle();
        // The calls follow the platform order: pause, then save state, then stop, then destroy.
        screen.pause().saveInstanceState(saved).stop().destroy();
        FragmentActivity list = org.robolectric.Robolectric.buildActivity(ErpAddStockListActivity.class, next)
                .create(saved).start().restoreInstanceState(saved).resume().get();
        WmsSteps.await(list, () -> WmsSteps.textView(list, "TS001-RED-M") != null);
        WmsSteps.settle();
        // Fragments are counted by the container id they sit in, not by class, so any fragment
        // placed in m_container counts toward the total.
        int shown = 0;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.m_container) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void replenishWavesListTheNewWaveAndOpenItsPicking() throws Exception {
        // The wave is created straight through the server's CreateAddWave before any screen opens.
        // ids keeps the returned id, which the waveId extra must match when the row is tapped.
        JSONArray ids = (JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "CreateAddWave", "[{\"SkuId\":\"TS001-RED-M\",\"Qty\":20}]");
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server), "补货"));
        Intent next = WmsSteps.click(group, "buhuopici");
        assertEquals(AddWaveListActivity.class.getName(), next.getComponent().getClassName());
        Activity waves = WmsSteps.open(next);

        // The row is found by the label built from the wave's content: 0 orders and 20 pieces,
        // matching the Qty posted above.
        WmsSteps.await(waves, () -> WmsSteps.row(waves, "补货 0单 20件") != null);
        assertEquals(null, WmsSteps.textView(waves, "缺货"));
        Screens.screenshot(waves, "wms_replenish_waves");
        WmsSteps.row(waves, "补货 0单 20件").performClick();
        Intent pick = WmsSteps.nextStarted(waves);
        assertEquals(ErpOfflinePickActivity.class.getName(), pick.getComponent().getClassName());
        // getIntExtra falls back to 0 when the extra is absent, so a missing waveId fails this
        // check unless the server's id were 0.
        assertEquals(ids.getIntValue(0), pick.getIntExtra("waveId", 0));
    }

    /**
     * The list is loaded first and the same SKU is replenished through the server afterwards, so
     * the rows on screen are stale when create_wave_btn is tapped.
     */
    @Test
    public void aWaveCreatedMeanwhileElsewhereShowsTheServersRefusal() throws Exception {
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server), "补货"));
        Activity list = WmsSteps.open(WmsSteps.click(group, "buhuoliebiao"));
        WmsSteps.await(list, () -> WmsSteps.textView(list, "TS001-RED-M") != null);

        // another device replenishes the same SKU after this list was loaded
        aspx(server, "/app/wms/wave/pickwave.aspx", "CreateAddWave", "[{\"SkuId\":\"TS001-RED-M\",\"Qty\":20}]");
        list.findViewById(R.id.selectall_btn).performClick();
        list.findViewById(R.id.create_wave_btn).performClick();
        WmsSteps.await(list, () -> WmsSteps.dialogText().contains("商品【TS001-RED-M】不需要补货"));
        // After the refusal dialog, the stale row must still be listed.
        assertTrue(WmsSteps.textView(list, "TS001-RED-M") != null);
    }

    /**
     * The capacity limits are saved before login, so the newer list loads with them in place.
     * Under its default strategy it shows 0 SKUs, and TS001-RED-M appears only after the chooser's
     * second row, 按库容下限补货, is applied.
     */
    @Test
    public void theStrategyChosenInTheChooserReloadsTheListByIt() throws Exception {
        // TS001-RED-M has 40 on its pick bin, under the lower limit set here, and 20 in reserve; no order lacks it.
        WmsSteps.api(server, "/webapi/WmsApi/SkuCapacity/SaveSkuCapacity", "{\"skuId\":\"TS001-RED-M\",\"maxQty\":80,\"minQty\":50}");
        // The second company replenishes through the newer list (IsEnableWmsAddwaveUpgrade).
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "补货"));
        Intent next = WmsSteps.click(group, "buhuoliebiao");
        assertEquals(ErpAddStockV2Activity.class.getName(), next.getComponent().getClassName());
        Activity list = WmsSteps.openShown(next);
        WmsSteps.await(list, () -> WmsSteps.text(list, R.id.sku_count_tv).equals("0"));
        assertTrue(WmsSteps.textView(list, "TS001-RED-M") == null);

        TextView strategy = list.findViewById(R.id.strategy_tv);
        strategy.performClick();
        WmsSteps.await(list, () -> WmsSteps.dialogText().contains("按库容下限补货"));
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView rows = chooser.findViewById(R.id.recycler_view);
        // getChildAt(1) is the second row currently laid out in the chooser's RecyclerView. It is
        // null unless at least two rows have been laid out.
        rows.getChildAt(1).performClick();
        // The chosen row's mark is drawn apart from the other row's.
        WmsSteps.await(list, () -> rows.getChildAt(1).findViewById(R.id.check_box).isSelected());
        // drawn() renders each check box to pixels, so the selected state must change what is
        // painted, not only the isSelected flag.
        assertFalse(drawn(rows.getChildAt(1).findViewById(R.id.check_box)).sameAs(drawn(rows.getChildAt(0).findViewById(R.id.check_box))));
        TextView confirm = chooser.findViewById(R.id.tv_close);
        assertEquals("确定", confirm.getText().toString());
        // With more than ten strategies the dialog is sized to the screen and 确定 stays on it below the rows.
        int[] at = new int[2];
        confirm.getLocationOnScreen(at);
        // The y position from getLocationOnScreen plus the button's height must not exceed the
        // display height in pixels. That means 确定 is fully on screen, not clipped below the rows.
        assertTrue(confirm.isShown() && confirm.getHeight() > 0 && at[1] + confirm.getHeight() <= list.getResources().getDisplayMetrics().heightPixels);
        confirm.performClick();

        WmsSteps.await(list, () -> WmsSteps.textView(list, "TS001-RED-M") != null);
        assertEquals("按库容下限补货", strategy.getText().toString());
        // Applying the strategy through 确定 also closes the chooser dialog.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void theNewerListOpensOnItsUrgentTabAndItsSettingsKeepTheBinLimits() throws Exception {
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "补货"));
        Activity list = WmsSteps.openShown(WmsSteps.click(group, "buhuoliebiao"));
        // the tab type of the list fragment shown
        IntSupplier shownTab = () -> {
            for (Fragment f : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) {
                    return f.getArguments().getInt("type");
                }
            }
            return -1;
        };
        assertEquals("补货列表", WmsSteps.text(list, R.id.top_title));
        RadioButton normal = list.findViewById(R.id.normal_add);
        RadioButton urgent = list.findViewById(R.id.urgent_add);
        assertEquals("普通补货|紧急补货", normal.getText() + "|" + urgent.getText());
        // It opens on the urgent list, and its tab shows checked.
        assertTrue(urgent.isChecked() && !normal.isChecked());
        // Before any tap, the visible fragment must already be the urgent tab.
        assertEquals(AddStockV3Frgment.TAB_URGENT, shownTab.getAsInt());

        normal.performClick();
        WmsSteps.await(list, () -> shownTab.getAsInt() == AddStockV3Frgment.TAB_NORMAL);
        assertTrue(normal.isChecked() && !urgent.isChecked());
        urgent.performClick();
        WmsSteps.await(list, () -> shownTab.getAsInt() == AddStockV3Frgment.TAB_URGENT);

        View settingBtn = list.findViewById(R.id.mSettingBtn);
        // A non-zero width and height show that the settings button is laid out with a size, not
        // merely present in the layout.
        assertTrue(settingBtn.getWidth() > 0 && settingBtn.getHeight() > 0);
        settingBtn.performClick();
        Intent next = WmsSteps.nextStarted(list);
        assertEquals(AddStockSettingActivity.class.getName(), next.getComponent().getClassName());
        Activity settings = WmsSteps.openShown(next);
        EditText pickBin = settings.findViewById(R.id.limit_pick_bin);
        EditText stockBin = settings.findViewById(R.id.limit_stock_bin);
        assertEquals("补货设置", WmsSteps.text(settings, R.id.top_title));
        assertEquals("限定拣货位|限定存储位", pickBin.getHint() + "|" + stockBin.getHint());
        // The limits are typed and the screen is finished with no save button pressed, so the
        // screen itself must store them while it closes.
        pickBin.setText("A-01-01");
        stockBin.setText("B-01-02");
        settings.finish();

        // Opened again, the screen reads both limits back from where it stored them.
        Activity again = WmsSteps.openShown(new Intent(list, AddStockSettingActivity.class));
        assertEquals("A-01-01", WmsSteps.text(again, R.id.limit_pick_bin));
        assertEquals("B-01-02", WmsSteps.text(again, R.id.limit_stock_bin));
    }

    @Test
    public void theBinLimitsOfTheSettingsNarrowTheNewerList() throws Exception {
        // Each under its lower limit: TS001-RED-M (pick bin A-01-01) with 20 on B-01-02, TS001-RED-L (A-01-02) with 5 in box P00002
        // on M-CART-01, JN002-BLU-30 (B-01-01) with 6 in box P00001.
        WmsSteps.api(server, "/webapi/WmsApi/SkuCapacity/SaveSkuCapacity", "{\"skuId\":\"TS001-RED-M\",\"maxQty\":80,\"minQty\":50}");
        WmsSteps.api(server, "/webapi/WmsApi/SkuCapacity/SaveSkuCapacity", "{\"skuId\":\"TS001-RED-L\",\"maxQty\":40,\"minQty\":30}");
        WmsSteps.api(server, "/webapi/WmsApi/SkuCapacity/SaveSkuCapacity", "{\"skuId\":\"JN002-BLU-30\",\"maxQty\":30,\"minQty\":20}");
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "补货"));
        Activity list = WmsSteps.openShown(WmsSteps.click(group, "buhuoliebiao"));
        list.findViewById(R.id.strategy_tv).performClick();
        WmsSteps.await(list, () -> WmsSteps.dialogText().contains("按库容下限补货"));
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((RecyclerView) chooser.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        chooser.findViewById(R.id.tv_close).performClick();
        // Both rows must be present before the settings change, so their later disappearance comes
        // from the limits and not from a list still loading.
        WmsSteps.await(list, () -> WmsSteps.textView(list, "TS001-RED-L") != null && WmsSteps.row(list, "JN002-BLU-30") != null);

        list.findViewById(R.id.mSettingBtn).performClick();
        Activity settings = WmsSteps.openShown(WmsSteps.nextStarted(list));
        ((EditText) settings.findViewById(R.id.limit_pick_bin)).setText("A");
        ((EditText) settings.findViewById(R.id.limit_stock_bin)).setText("B");
        // Nothing reloads the list explicitly. The wait below relies on the list refreshing itself
        // when the settings screen closes.
        settings.finish();

        // JN002-BLU-30's pick bin lies outside A, and TS001-RED-L's box sits outside B.
        WmsSteps.await(list, () -> WmsSteps.textView(list, "TS001-RED-M") != null
                && WmsSteps.textView(list, "TS001-RED-L") == null && WmsSteps.textView(list, "JN002-BLU-30") == null);
    }

    @Test
    public void replenishPickingFromANewerListRowTakesItsBoxOffTheStorageBin() throws Exception {
        // JN002-BLU-30 is under its lower limit on its pick bin, with 6 in box P00001 on the storage bin B-01-01.
        WmsSteps.api(server, "/webapi/WmsApi/SkuCapacity/SaveSkuCapacity", "{\"skuId\":\"JN002-BLU-30\",\"maxQty\":30,\"minQty\":20}");
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "补货"));
        Activity list = WmsSteps.openShown(WmsSteps.click(group, "buhuoliebiao"));
        list.findViewById(R.id.strategy_tv).performClick();
        WmsSteps.await(list, () -> WmsSteps.dialogText().contains("按库容下限补货"));
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((RecyclerView) chooser.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        chooser.findViewById(R.id.tv_close).performClick();
        WmsSteps.await(list, () -> WmsSteps.row(list, "JN002-BLU-30") != null);
        View row = WmsSteps.row(list, "JN002-BLU-30");
        assertEquals("B-01-01", ((TextView) row.findViewById(R.id.stock_bin_tv)).getText().toString());

        // The row's mask_iv opens AddStockOffActivity with the row's storage bin already filled
        // into bin_edit.
        row.findViewById(R.id.mask_iv).performClick();
        Intent next = WmsSteps.nextStarted(list);
        assertEquals(com.tortarel.JustErp.app.wms.erp.buhuov2.ui.activity.AddStockOffActivity.class.getName(), next.getComponent().getClassName());
        Activity off = WmsSteps.openShown(next);
        assertEquals("B-01-01", WmsSteps.text(off, R.id.bin_edit));
        EditText sku = off.findViewById(R.id.goods_no_edit);
        EditText qty = off.findViewById(R.id.qty_edit);
        WmsSteps.scan(off.findViewById(R.id.pack_edit), "P00001");
        // Each scan waits for focus to reach the next field: box, then SKU, then quantity. Every
        // input is therefore handled before the next one is typed.
        WmsSteps.await(off, sku::hasFocus);
        WmsSteps.scan(sku, "JN002-BLU-30");
        WmsSteps.await(off, qty::hasFocus);
        WmsSteps.layOut(off);
        Screens.screenshot(off, "wms_replenish_pick");
        WmsSteps.scan(qty, "6");
        // Entering the full 6 finishes the screen. After that the box must hold 0 and the
        // replenish staging bin 6, so the whole box moved.
        WmsSteps.await(off, off::isFinishing);
        assertEquals(0, WmsSteps.binQty(server, "P00001", "JN002-BLU-30"));
        assertEquals(6, WmsSteps.binQty(server, "补货暂存位", "JN002-BLU-30"));
        // The list reloads: nothing is left in reserve to replenish it from.
        WmsSteps.await(list, () -> WmsSteps.row(list, "JN002-BLU-30") == null);
    }

    @Test
    public void replenishPickingFromTheOlderListsDetailTakesGoodsOffTheStorageBin() throws Exception {
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server), "补货"));
        Activity list = WmsSteps.openShown(WmsSteps.click(group, "buhuoliebiao"));
        Activity off = pickFromTheOlderDetail(list);
        EditText qty = off.findViewById(R.id.qty_edit);
        // the goods scanned where a box would be: there is no box, they lie on the bin itself
        WmsSteps.scan(off.findViewById(R.id.pack_edit), "TS001-RED-M");
        WmsSteps.await(off, qty::hasFocus);
        WmsSteps.scan(qty, "15");
        WmsSteps.await(off, off::isFinishing);
        // Worked through: 20 on B-01-02 minus the 15 taken leaves 5, and the 15 land on 补货暂存位.
        assertEquals(5, WmsSteps.binQty(server, "B-01-02", "TS001-RED-M"));
        assertEquals(15, WmsSteps.binQty(server, "补货暂存位", "TS001-RED-M"));
        // The list reloads: the 15 on their way leave 5 of the lack to replenish.
        WmsSteps.await(list, () -> "5".equals(WmsSteps.text(list, R.id.plan_tv)));
    }

    @Test
    public void replenishPickingTakesTheGoodsScannedByTheirBarcode() throws Exception {
        Activity group = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.wmsHome(server), "补货"));
        Activity list = WmsSteps.openShown(WmsSteps.click(group, "buhuoliebiao"));
        Activity off = pickFromTheOlderDetail(list);
        EditText qty = off.findViewById(R.id.qty_edit);
        // TS001-RED-M's barcode, not its SKU id
        WmsSteps.scan(off.findViewById(R.id.pack_edit), "6901234500011");
        WmsSteps.await(off, qty::hasFocus);
        WmsSteps.scan(qty, "15");
        WmsSteps.await(off, off::isFinishing);
        assertEquals(15, WmsSteps.binQty(server, "补货暂存位", "TS001-RED-M"));
    }

    /** 补货上架 of task 72403 (no menu entry starts this screen): the goods scanned, the quantity left empty, a valid bin posts nothing and clears the bin. */
    @Test
    public void replenishPutAwayWithoutAQuantityPostsNothing() throws Exception {
        // The screen is started directly with the task id as a String extra, using the home
        // activity only as the Context for the Intent.
        Activity screen = WmsSteps.openShown(new Intent(WmsSteps.wmsHome(server), ErpReplenishToBinActivity.class).putExtra("wave_id", "72403"));
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "CAP004-BLK") != null);
        EditText qty = screen.findViewById(R.id.goods_count_edit);
        // Scanning the SKU into the box field moves focus to the quantity. The quantity is then
        // left empty and the bin scanned at once.
        WmsSteps.scan(screen.findViewById(R.id.on_shelves_box_no_edit), "CAP004-BLK");
        WmsSteps.await(screen, qty::hasFocus);
        EditText bin = screen.findViewById(R.id.bin_edit);
        WmsSteps.scan(bin, "A-01-02");
        WmsSteps.settle();
        // The server's work log, filtered to 上架任务, must not mention 任务72403. Passing the log as
        // the assertion message prints it if it does.
        String log = WmsSteps.workLog(server, "上架任务").toJSONString();
        assertFalse(log, log.contains("任务72403"));
        WmsSteps.await(screen, () -> bin.getText().length() == 0);
        // Staging still holds 6, its count before any put-away. The kind-90 test in the other
        // put-away class moves 4 of them and leaves 2.
        assertEquals(6, WmsSteps.binQty(server, "补货暂存位", "CAP004-BLK"));
    }

    /** 补货上架 of task 72403 for uniquecode (unique codes on): a unique code whose bin is refused is not put away, so scanned again it is taken and waits for its bin. */
    @Test
    public void replenishPutAwayTakesAgainAUniqueCodeNotPutAway() throws Exception {
        Activity screen = WmsSteps.openShown(new Intent(WmsSteps.wmsHome(server, "uniquecode", "uniquecode123"), ErpReplenishToBinActivity.class).putExtra("wave_id", "72403"));
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "CAP004-BLK") != null);
        EditText goods = screen.findViewById(R.id.goods_no_edit);
        EditText bin = screen.findViewById(R.id.bin_edit);
        WmsSteps.scan(goods, "SN250120201");
        // Scanning the unique code moves focus to the bin field. The unknown bin ZZ-99-99 is then
        // refused.
        WmsSteps.await(screen, bin::hasFocus);
        WmsSteps.scan(bin, "ZZ-99-99");
        WmsSteps.await(screen, () -> WmsSteps.told("仓位【ZZ-99-99】不存在"));
        // The same code is scanned again after the refusal. It must be taken again, with focus
        // back on the bin, rather than reported as already scanned.
        WmsSteps.scan(goods, "SN250120201");
        WmsSteps.await(screen, bin::hasFocus);
        WmsSteps.settle();
        // dialogText is the failure message, so a wrong dialog shows its text when the assertion
        // fails.
        assertFalse(WmsSteps.dialogText(), WmsSteps.told("该唯一码已扫描"));
    }

    /** From the older replenishment LIST, TS001-RED-M's detail, its one bin chosen and 下架 tapped: the pick screen. */
    private static Activity pickFromTheOlderDetail(Activity list) throws Exception {
        WmsSteps.await(list, () -> WmsSteps.row(list, "TS001-RED-M") != null);
        WmsSteps.row(list, "TS001-RED-M").findViewById(R.id.mask_iv).performClick();
        Activity detail = WmsSteps.openShown(WmsSteps.nextStarted(list));
        RecyclerView bins = detail.findViewById(R.id.bin_rv);
        // The detail must list exactly one bin before its row is tapped, which also makes sure the
        // RecyclerView has laid it out.
        WmsSteps.await(detail, () -> bins.getChildCount() == 1);
        bins.getChildAt(0).findViewById(R.id.content_tv).performClick();
        // Tapping content_tv chooses the bin, then btn_off opens the pick screen, which this
        // helper returns already shown.
        detail.findViewById(R.id.btn_off).performClick();
        return WmsSteps.openShown(WmsSteps.nextStarted(detail));
    }

    /** What VIEW draws. */
    private static Bitmap drawn(View view) {
        // createBitmap throws when the width or height is 0, so the view must already be laid out.
        // The bitmap captures its state at the time of the call.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
