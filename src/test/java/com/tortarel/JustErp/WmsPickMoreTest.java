/*
 * Drives the WMS app's picking variants, pick return, goods moves and seeding under Robolectric,
 * against the server ServerTestBase holds, which one test stops and restarts with
 * ErpStubServer.start. A test logs in through WmsSteps, clicks a home or pick-menu tile and
 * asserts which activity the returned Intent names. It then opens that screen, scans codes into
 * EditTexts and awaits a message, a focus change or a quantity read back from the server.
 * Robolectric neither launches started activities nor delivers their results, so the tests open
 * each started Intent themselves and pass child results back with receiveResult. Private helpers
 * open the pick menu and the door wave's pick screen, build the seeding grid's first page, check
 * cell bounds and read waves or seeded quantities through aspx.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.about.JstQuickSettingActivity;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.agv.activity.AGVWaveListActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.ui.ErpPickReturnActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpQuickSeedActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.BlindPickActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpChangeCodeActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpFreePickActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickListActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOnShelvesMoveCommodityActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.HotPickActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.HotScanWaveActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ListPickActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedActivity;
import com.tortarel.JustErp.app.wms.erp.seed.activity.ErpSeedLookPickActivity;
import com.tortarel.JustErp.app.wms.erp.wave.ui.ErpWaveListActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.braletro.app.lib.utils.commons.MD5Utils;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import erpserver.ErpStubServer;

/** The picking variants (by order, from a bin, by list, hot sellers, blind, an AGV robot's wave, the offline queue), returning picked goods to a bin, and seeding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsPickMoreTest extends ServerTestBase {

    @Test
    public void seedingAPickedWaveIntoItsOrdersReachesTheServer() throws Exception {
        // wmsHome logs in and returns the WMS home, whose tiles lead to every screen below.
        Activity home = WmsSteps.wmsHome(server);
        // 方便性开关's 一对多拣播 on: a SKU going into several orders opens the one-to-many grid.
        Activity quick = WmsSteps.open(new Intent(home, JstQuickSettingActivity.class));
        quick.findViewById(R.id.layout_seed_look_pick).findViewById(R.id.right_switch).performClick();
        // clickTile returns the Intent the tile started, so the target class is checked before the
        // screen is opened.
        Intent next = WmsSteps.clickTile(home, "播种");
        assertEquals(ErpWaveListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = WmsSteps.open(next);
        // The row is matched by its full text: a multi-piece wave of 2 orders and 3 pieces, all 3
        // picked.
        WmsSteps.await(list, () -> WmsSteps.row(list, "多件 2单 3件 已拣3") != null);
        WmsSteps.row(list, "多件 2单 3件 已拣3").performClick();
        Intent seedIntent = WmsSteps.nextStarted(list);
        assertEquals(ErpSeedActivity.class.getName(), seedIntent.getComponent().getClassName());
        Activity seed = WmsSteps.open(seedIntent);
        TextView progress = seed.findViewById(R.id.tv_wave_seed_qty);
        // "0/3" means none of the wave's 3 pieces is seeded yet.
        WmsSteps.await(seed, () -> progress.getText().toString().equals("0/3"));
        Screens.screenshot(seed, "wms_seed");

        EditText sku = seed.findViewById(R.id.seed_sku_edit);
        // A SKU that none of the wave's orders needs is refused with a dialog, which is dismissed
        // before the next scan.
        WmsSteps.scan(sku, "JN002-BLU-32");
        WmsSteps.await(seed, () -> WmsSteps.told("没有任何订单需要该商品"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(sku, "SK003-WHT");
        // SK003-WHT belongs to a single order, so it is sown at once into order 90150 without
        // opening the grid.
        WmsSteps.await(seed, () -> seededQty("90150", "SK003-WHT") == 1);

        // TS001-RED-L goes into both orders: the one-to-many grid opens with its bottom bar and a cell for each order's bin, which shows the piece it gets.
        WmsSteps.scan(sku, "TS001-RED-L");
        // A SKU wanted by more than one order starts the one-to-many grid instead of being sown
        // straight away.
        Intent gridIntent = WmsSteps.nextStarted(seed);
        Activity grid = WmsSteps.openShown(gridIntent);
        assertEquals(ErpSeedLookPickActivity.class.getName(), grid.getClass().getName());
        assertTrue(WmsSteps.visible(grid.findViewById(R.id.layout_bottom)));
        ViewPager pager = grid.findViewById(R.id.viewpager);
        GridView cells = firstPage(grid, pager);
        Screens.screenshot(grid, "wms_seed_grid");
        // Two orders want the SKU, so the first page holds exactly two cells.
        assertEquals(2, cells.getChildCount());
        for (int i = 0; i < 2; i++) {
            View cell = cells.getChildAt(i);
            // Each cell's second text shows the single piece that order gets.
            assertEquals("1", ((TextView) cell.findViewById(R.id.layout_normal_text2)).getText().toString());
            assertTrue(insidePager(cell, pager));
        }

        // The handheld's back key leaves the grid with its quantities, which the seed screen sows into both orders.
        grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The grid's result code and intent are handed to the seed screen as onActivityResult
        // would receive them, since Robolectric does not return them by itself.
        Shadows.shadowOf(seed).receiveResult(gridIntent, Shadows.shadowOf(grid).getResultCode(), Shadows.shadowOf(grid).getResultIntent());
        // Both orders of wave 60150 must show one TS001-RED-L sown; seededQty always reads that
        // wave.
        WmsSteps.await(seed, () -> seededQty("90150", "TS001-RED-L") == 1 && seededQty("90151", "TS001-RED-L") == 1);

        // A SKU going into five orders: the grid's one page shows the five orders' bins whole inside the pager, under the phone's title and controls.
        WmsSteps.row(list, "多件 5单 5件 已拣5").performClick();
        Activity fiveSeed = WmsSteps.open(WmsSteps.nextStarted(list));
        WmsSteps.await(fiveSeed, () -> WmsSteps.text(fiveSeed, R.id.tv_wave_seed_qty).equals("0/5"));
        WmsSteps.scan((EditText) fiveSeed.findViewById(R.id.seed_sku_edit), "TS001-RED-L");
        Activity fiveGrid = WmsSteps.openShown(WmsSteps.nextStarted(fiveSeed));
        ViewPager fivePager = fiveGrid.findViewById(R.id.viewpager);
        GridView fiveCells = firstPage(fiveGrid, fivePager);
        // The grid's header reports a seed count of 5, one for each order.
        assertEquals("播种数:5", WmsSteps.text(fiveGrid, R.id.wave_setting_txt));
        // The adapter holds five items, and all five are laid out as children, so none is off the
        // page; the loop then checks that each lies wholly inside the pager.
        assertEquals(5, fiveCells.getAdapter().getCount());
        assertEquals(5, fiveCells.getChildCount());
        for (int i = 0; i < 5; i++) assertTrue("cell " + i, insidePager(fiveCells.getChildAt(i), fivePager));
    }

    /**
     * 播种 with 一对多拣播 on, wave 60153 (TS001-RED-L for five orders, one each): on the one-to-many grid a shortage of 1 is entered
     * on the first cell, then on the second; back and confirmed, the three other orders get their piece and the two short ones none.
     */
    @Test
    public void shortagesEnteredOnTheSeedingGridLeaveTheOtherOrdersTheirPieces() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Activity quick = WmsSteps.open(new Intent(home, JstQuickSettingActivity.class));
        quick.findViewById(R.id.layout_seed_look_pick).findViewById(R.id.right_switch).performClick();
        Activity list = WmsSteps.open(WmsSteps.clickTile(home, "播种"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "多件 5单 5件 已拣5") != null);
        WmsSteps.row(list, "多件 5单 5件 已拣5").performClick();
        Activity seed = WmsSteps.open(WmsSteps.nextStarted(list));
        // Wave 60153 has five orders, one piece each, so the progress starts at "0/5".
        WmsSteps.await(seed, () -> WmsSteps.text(seed, R.id.tv_wave_seed_qty).equals("0/5"));
        WmsSteps.scan((EditText) seed.findViewById(R.id.seed_sku_edit), "TS001-RED-L");
        Intent gridIntent = WmsSteps.nextStarted(seed);
        // The grid gets its extras parceled, as a device hands them over, not the seed screen's own lists.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        gridIntent.writeToParcel(parcel, 0);
        // The read position is reset to the start, because after writing it sits at the end of the
        // data.
        parcel.setDataPosition(0);
        Activity grid = WmsSteps.openShown(Intent.CREATOR.createFromParcel(parcel));
        // The parcel is recycled only after the copied Intent has been built from it.
        parcel.recycle();
        GridView cells = firstPage(grid, grid.findViewById(R.id.viewpager));
        // A long press on a cell opens its 缺货 window, filled with the cell's piece.
        for (int i = 0; i < 2; i++) {
            // The long press targets the cell's inner layout, which opens the 缺货 popup for that
            // cell.
            cells.getChildAt(i).findViewById(R.id.layout_look_sku_seed_new).performLongClick();
            // The popup shown last belongs to the cell just pressed; its shortage field receives
            // 1, the cell's whole piece.
            View lack = Shadows.shadowOf(grid.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) lack.findViewById(R.id.tv_lack_number)).setText("1");
            lack.findViewById(R.id.btn_commit).performClick();
        }
        // The back key raises a confirmation popup, and its commit button confirms the shortages.
        grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Shadows.shadowOf(grid.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_commit).performClick();
        // The confirmed result goes back to the seed screen by hand, and the seed screen then
        // reports "播种成功".
        Shadows.shadowOf(seed).receiveResult(gridIntent, Shadows.shadowOf(grid).getResultCode(), Shadows.shadowOf(grid).getResultIntent());
        WmsSteps.await(seed, () -> WmsSteps.told("播种成功"));
        java.util.Map<String, Integer> sown = new java.util.TreeMap<>();
        // Work-log lines of type "播种" are summed per order id; the TreeMap sorts the ids, so the
        // map prints in a fixed order.
        for (Object line : WmsSteps.workLog(server, "播种")) sown.merge(((JSONObject) line).getString("ioId"), ((JSONObject) line).getIntValue("qty"), Integer::sum);
        // Five orders less the two marked short leaves three, each with one piece; the short
        // orders have no log line at all.
        assertEquals("{90155=1, 90156=1, 90157=1}", sown.toString());
    }

    /** The grid's first page of cells, once the pager has built it in the shown window. */
    private static GridView firstPage(Activity grid, ViewPager pager) throws InterruptedException {
        // The pager builds its page when it is measured in an attached window: once the window is, it is laid out again.
        WmsSteps.await(grid, pager::isAttachedToWindow);
        // The pager builds its page only when measured in an attached window, so a fresh layout is
        // requested once it is attached.
        pager.requestLayout();
        WmsSteps.await(grid, () -> pager.getChildCount() > 0);
        // The first child is taken as the page's GridView, which is why the caller must wait for
        // the pager to have children.
        return (GridView) pager.getChildAt(0);
    }

    /** Whether the cell is shown and lies wholly inside the pager's bounds in the window. */
    private static boolean insidePager(View cell, View pager) {
        // Both positions are in window coordinates, so the comparison is unaffected by where the
        // window sits.
        int[] at = new int[2], pagerAt = new int[2];
        cell.getLocationInWindow(at);
        pager.getLocationInWindow(pagerAt);
        // For example, a pager at (0,100) sized 720x1000 and a cell at (10,120) sized 200x300: 210
        // <= 720 and 420 <= 1100, so the cell counts as inside. A cell that is hidden fails
        // whatever its bounds.
        return cell.isShown() && at[0] >= pagerAt[0] && at[1] >= pagerAt[1]
                && at[0] + cell.getWidth() <= pagerAt[0] + pager.getWidth() && at[1] + cell.getHeight() <= pagerAt[1] + pager.getHeight();
    }

    @Test
    public void pickingByOrderMakesTheOrdersWaveAndReachesTheServer() throws Exception {
        Activity menu = pickMenu();
        // Order picking opens ErpOfflinePickActivity, the same pick screen that the AGV flow
        // reaches later on.
        Intent next = WmsSteps.clickTile(menu, "订单拣货");
        assertEquals(ErpOfflinePickActivity.class.getName(), next.getComponent().getClassName());
        Activity pick = WmsSteps.open(next);
        EditText order = pick.findViewById(R.id.et_order_no);
        // An unknown waybill is refused with "未找到订单", and that dialog is closed before the real
        // order is scanned.
        WmsSteps.scan(order, "ZT7700009999");
        WmsSteps.await(pick, () -> WmsSteps.told("未找到订单【ZT7700009999】"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(order, "ZT7700000152");
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        // The pick screen shows its first line, JN002-BLU-30, only after it has built the order's
        // wave.
        WmsSteps.await(pick, () -> sku.getText().toString().contains("JN002-BLU-30"));
        WmsSteps.scan(pick.findViewById(R.id.et_pick_sku), "JN002-BLU-30");
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "1");
        // orderWave finds the wave made for the order through the server; picked_qty 1 confirms
        // the pick reached it.
        WmsSteps.await(pick, () -> orderWave("ZT7700000152").getIntValue("picked_qty") == 1);
    }

    /** 订单商品信息 of an order pick lists the order's goods with what is picked of them. */
    @Test
    public void anOrderPicksMenuListsTheOrdersGoods() throws Exception {
        Activity pick = WmsSteps.open(WmsSteps.clickTile(pickMenu(), "订单拣货"));
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_order_no), "ZT7700000152");
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        WmsSteps.await(pick, () -> sku.getText().toString().contains("JN002-BLU-30"));
        // pickMenuEntry finds the pick screen's menu item by its title.
        WmsSteps.pickMenuEntry(pick, "订单商品信息").performClick();
        Activity info = WmsSteps.open(WmsSteps.nextStarted(pick));
        WmsSteps.await(info, () -> WmsSteps.row(info, "JN002-BLU-30") != null);
        // The single line of the order reads 0 picked and 1 unpicked, because nothing has been
        // scanned yet.
        assertTrue(Screens.texts(info).containsAll(java.util.List.of("已拣数：0", "未拣数：1")));
    }

    /** The door wave 60170's pick screen, opened from 波次拣货 and showing its first line. */
    private Activity doorWavePick() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(pickMenu(), "波次拣货"));
        // The door wave's row is matched by its text "现场取货或大单".
        WmsSteps.await(list, () -> WmsSteps.row(list, "现场取货或大单") != null);
        WmsSteps.row(list, "现场取货或大单").performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        // The screen has loaded the wave once its first line names TS001-RED-M.
        WmsSteps.await(pick, () -> WmsSteps.text(pick, R.id.tv_pick_sku).contains("TS001-RED-M"));
        return pick;
    }

    /** The door wave 60170's pick menu 去打包 opens 装箱信息: 本箱已装 tells that nothing is packed yet, 查看已装 opens the order's 已装箱明细. */
    @Test
    public void aDoorWavesPackInfoOpensWhatIsPacked() throws Exception {
        Activity pick = doorWavePick();
        WmsSteps.pickMenuEntry(pick, "去打包").performClick();
        Activity pack = WmsSteps.open(WmsSteps.nextStarted(pick));
        // The pack screen has loaded once its order info text is no longer empty.
        WmsSteps.await(pack, () -> !WmsSteps.text(pack, R.id.info_order_text).isEmpty());
        Screens.screenshot(pack, "wms_pick_to_pack");
        View box = WmsSteps.control(pack, "本箱已装"), packed = WmsSteps.control(pack, "查看已装");
        // A width above zero shows that both controls were laid out, not just inflated.
        assertTrue(box.getWidth() > 0 && packed.getWidth() > 0);
        box.performClick();
        // Nothing is packed yet, so 本箱已装 answers with "尚未装箱" instead of opening a list.
        WmsSteps.await(pack, () -> WmsSteps.told("尚未装箱"));
        packed.performClick();
        // Only the started Intent is checked; the packed-details screen itself is not opened.
        assertEquals(com.tortarel.JustErp.app.wms.erp.topack.ui.ErpToShippingPackPackedActivity.class.getName(), WmsSteps.nextStarted(pack).getComponent().getClassName());
    }

    @Test
    public void freePickingFromABinReachesTheServer() throws Exception {
        Activity menu = pickMenu();
        Intent next = WmsSteps.clickTile(menu, "自由拣");
        assertEquals(ErpFreePickActivity.class.getName(), next.getComponent().getClassName());
        Activity pick = WmsSteps.open(next);
        // Scanning a bin first moves focus to the SKU field; each await below waits for the focus
        // to move before the next scan.
        WmsSteps.scan(pick.findViewById(R.id.wave_pack_edit), "A-01-01");
        EditText sku = pick.findViewById(R.id.wave_sku_edit);
        EditText qty = pick.findViewById(R.id.wave_qty_edit);
        WmsSteps.await(pick, () -> sku.hasFocus());
        WmsSteps.scan(sku, "JN002-BLU-32");
        WmsSteps.await(pick, () -> qty.hasFocus());
        WmsSteps.scan(qty, "1");
        // Bin A-01-01 holds none of JN002-BLU-32 to spare, so the quantity is refused.
        WmsSteps.await(pick, () -> WmsSteps.told("【A-01-01】商品【JN002-BLU-32】库存不足"));
        WmsSteps.dismissDialog();

        // After the refusal the entry starts over from the bin scan.
        WmsSteps.scan(pick.findViewById(R.id.wave_pack_edit), "A-01-01");
        WmsSteps.await(pick, () -> sku.hasFocus());
        WmsSteps.scan(sku, "TS001-RED-M");
        WmsSteps.await(pick, () -> qty.hasFocus());
        WmsSteps.scan(qty, "2");
        // 38 is what the server holds in A-01-01 for TS001-RED-M once the 2 are taken.
        WmsSteps.await(pick, () -> WmsSteps.binQty(server, "A-01-01", "TS001-RED-M") == 38);
    }

    @Test
    public void returningPickedGoodsToABinReachesTheServer() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Intent next = WmsSteps.clickTile(home, "拣货归还");
        assertEquals(ErpPickReturnActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = WmsSteps.open(next);
        EditText sku = screen.findViewById(R.id.move_goods_no_edit);
        WmsSteps.scan(sku, "JN002-BLU-32");
        // Goods with no picked-but-unreturned quantity are refused straight at the SKU scan.
        WmsSteps.await(screen, () -> WmsSteps.told("商品【JN002-BLU-32】没有拣货未归还的数量"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(sku, "SK003-WHT");
        EditText qty = screen.findViewById(R.id.move_goods_num_edit);
        // Focus moves from SKU to quantity to bin, and each field is scanned only once it has
        // focus.
        WmsSteps.await(screen, () -> qty.hasFocus());
        WmsSteps.scan(qty, "1");
        EditText bin = screen.findViewById(R.id.move_goods_in_edit);
        WmsSteps.await(screen, () -> bin.hasFocus());
        WmsSteps.scan(bin, "A-02-02");
        // Returning the 1 piece leaves A-02-02 holding 101 of SK003-WHT.
        WmsSteps.await(screen, () -> WmsSteps.binQty(server, "A-02-02", "SK003-WHT") == 101);
    }

    @Test
    public void listPickingAWaveReachesTheServer() throws Exception {
        // The user's switch that turns offline picking off: the wave list opens list picking.
        JustSP.get().putBoolean("switch_offline_pick", true);
        Activity list = WmsSteps.open(WmsSteps.clickTile(pickMenu(), "波次拣货"));
        // "1单 3件" is the one-order, three-piece wave, 60002 in the server check below.
        WmsSteps.await(list, () -> WmsSteps.row(list, "1单 3件") != null);
        WmsSteps.row(list, "1单 3件").performClick();
        Intent next = WmsSteps.nextStarted(list);
        assertEquals(ListPickActivity.class.getName(), next.getComponent().getClassName());
        Activity pick = WmsSteps.open(next);
        // The list has loaded once bin A-01-02 appears in it.
        WmsSteps.await(pick, () -> WmsSteps.textView(pick, "A-01-02") != null);

        EditText scan = pick.findViewById(R.id.mEdit);
        WmsSteps.scan(scan, "JN002-BLU-32");
        // A SKU not on the list is refused with "请扫描正确的商品".
        WmsSteps.await(pick, () -> WmsSteps.told("请扫描正确的商品"));

        WmsSteps.scan(scan, "TS001-RED-L");
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60002", "TS001-RED-L") > 0);
    }

    @Test
    public void quickSeedingSowsEachScanIntoAnOrderOnTheServer() throws Exception {
        // This test logs in as allon, the user who gets the 快速播种 tile.
        Activity home = WmsSteps.wmsHome(server, "allon", "allon123");
        Intent next = WmsSteps.clickTile(home, "快速播种");
        assertEquals(ErpQuickSeedActivity.class.getName(), next.getComponent().getClassName());
        Activity seed = WmsSteps.open(next);
        EditText sku = seed.findViewById(R.id.seed_sku_edit);
        WmsSteps.scan(sku, "JN002-BLU-32");
        // A SKU with no order to seed is refused at once.
        WmsSteps.await(seed, () -> WmsSteps.told("商品【JN002-BLU-32】没有需要播种的订单"));

        WmsSteps.scan(sku, "TS001-RED-L");
        // The scan sows TS001-RED-L straight into order 90150 of wave 60150, with no grid or wave
        // choice in between.
        WmsSteps.await(seed, () -> seededQty("90150", "TS001-RED-L") == 1);
        TextView cell = seed.findViewById(R.id.seed_sku_bin_txt);
        // The bin cell shows 1, the quantity just sown.
        WmsSteps.await(seed, () -> cell.getText().toString().equals("1"));
    }

    @Test
    public void pickingAHotSellerWaveByItsListReachesTheServer() throws Exception {
        Intent next = WmsSteps.clickTile(pickMenu(), "爆款拣货");
        assertEquals(HotScanWaveActivity.class.getName(), next.getComponent().getClassName());
        Activity claim = WmsSteps.open(next);
        EditText wave = claim.findViewById(R.id.mEdit);
        // A wave number the server does not know, 69999, gets "暂无批次，请重新扫描".
        WmsSteps.scan(wave, "69999");
        WmsSteps.await(claim, () -> WmsSteps.told("暂无批次，请重新扫描"));
        // A known wave goes straight on to HotPickActivity.
        WmsSteps.scan(wave, "60002");
        Intent pickIntent = WmsSteps.nextStarted(claim);
        assertEquals(HotPickActivity.class.getName(), pickIntent.getComponent().getClassName());
        Activity pick = WmsSteps.open(pickIntent);
        WmsSteps.await(pick, () -> WmsSteps.row(pick, "A-01-02") != null);

        // The row's pick button opens a quantity dialog instead of picking at once.
        WmsSteps.row(pick, "A-01-02").findViewById(R.id.pick_btn).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText count = dialog.findViewById(R.id.tv_lack_number);
        // A quantity of 0 is refused with "请输入正确的数量", and the dialog stays open for a second try.
        count.setText("0");
        dialog.findViewById(R.id.btn_commit).performClick();
        WmsSteps.await(pick, () -> WmsSteps.told("请输入正确的数量"));
        count.setText("2");
        dialog.findViewById(R.id.btn_commit).performClick();
        // The accepted 2 show on the server as the wave line's picked quantity.
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60002", "TS001-RED-L") == 2);
    }

    @Test
    public void blindPickingFromTheReturnStagingFillsAWavesLine() throws Exception {
        Activity menu = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "拣货"));
        Intent next = WmsSteps.clickTile(menu, "盲拣");
        assertEquals(BlindPickActivity.class.getName(), next.getComponent().getClassName());
        Activity pick = WmsSteps.open(next);
        EditText scan = pick.findViewById(R.id.mSkuEdit);
        WmsSteps.scan(scan, "TS001-BLK-M");
        // A goods scan before any cart is refused with "请先扫描车号".
        WmsSteps.await(pick, () -> WmsSteps.told("请先扫描车号"));
        WmsSteps.scan(scan, "C---CART01");
        // Scanning the cart loads its blind wave, and the title then starts with that wave's
        // label.
        WmsSteps.await(pick, () -> pick.getTitle().toString().startsWith("盲拣批次(6"));

        WmsSteps.scan(scan, "TS001-BLK-M");
        EditText qty = pick.findViewById(R.id.mQtyEdit);
        WmsSteps.await(pick, () -> qty.hasFocus());
        WmsSteps.scan(qty, "1");
        // The piece fills the line of wave 60001 on the server.
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60001", "TS001-BLK-M") == 1);
    }

    @Test
    public void pickingTheWaveOfAnAgvRobotReachesTheServer() throws Exception {
        Activity home = WmsSteps.wmsHome(server, "allon", "allon123");
        Activity menu = WmsSteps.open(WmsSteps.clickTile(home, "AGV"));
        Intent next = WmsSteps.clickTile(menu, "AGV拣货");
        assertEquals(AGVWaveListActivity.class.getName(), next.getComponent().getClassName());
        Activity robots = WmsSteps.open(next);
        EditText robot = robots.findViewById(R.id.robot_id);
        // A robot with no wave gets a message that names the robot.
        WmsSteps.scan(robot, "R9");
        WmsSteps.await(robots, () -> WmsSteps.told("机器人【R9】没有分配拣货批次"));
        // A single scan carries the robot and a bin, separated by a comma.
        WmsSteps.scan(robot, "R7,A-01-02");
        Intent pickIntent = WmsSteps.nextStarted(robots);
        // The robot's wave opens in the same offline pick screen that order picking uses.
        assertEquals(ErpOfflinePickActivity.class.getName(), pickIntent.getComponent().getClassName());
        Activity pick = WmsSteps.open(pickIntent);
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        WmsSteps.await(pick, () -> sku.getText().toString().contains("TS001-RED-L"));
        WmsSteps.scan(pick.findViewById(R.id.et_pick_sku), "TS001-RED-L");
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "2");
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60002", "TS001-RED-L") == 2);
    }

    @Test
    public void aPickKeptWhileTheServerIsDownIsSentAgainFromTheOfflineQueue() throws Exception {
        Activity menu = pickMenu();
        Activity list = WmsSteps.open(WmsSteps.clickTile(menu, "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "单件 2单") != null);
        WmsSteps.row(list, "单件 2单").performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        WmsSteps.await(pick, () -> sku.getText().toString().contains("TS001-RED-M"));
        // The port is kept, because the restarted server must listen where the app already points.
        int port = server.port();
        server.stop();
        // With the server down, the pick is kept in the app's offline queue instead of being sent.
        WmsSteps.scan(pick.findViewById(R.id.et_pick_sku), "TS001-RED-M");
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "1");

        // Reopening the menu from a copy of its Intent makes a fresh screen that checks the queue
        // and shows the bubble.
        Activity again = WmsSteps.open(new Intent(menu.getIntent()));
        View bubble = again.findViewById(R.id.rl_offline_wave_bubble);
        WmsSteps.await(again, () -> bubble.getVisibility() == View.VISIBLE);
        bubble.performClick();
        Intent next = WmsSteps.nextStarted(again);
        assertEquals(ErpOfflinePickListActivity.class.getName(), next.getComponent().getClassName());
        Activity queue = WmsSteps.open(next);
        // Sent again at once, and refused while the server is still down.
        WmsSteps.await(queue, () -> WmsSteps.dialogText().startsWith("错误"));
        WmsSteps.dismissDialog();

        // The field is reassigned so that the later server checks query the restarted instance.
        server = ErpStubServer.start(port);
        WmsSteps.await(queue, () -> WmsSteps.row(queue, "60001") != null);
        // Each queued wave has its own commit button in its row.
        WmsSteps.row(queue, "60001").findViewById(R.id.btn_commit).performClick();
        WmsSteps.await(queue, () -> WmsSteps.told("重新提交拣货成功"));
        // Only the single resent piece is counted on the server.
        assertEquals(1, WmsSteps.pickedQty(server, "60001", "TS001-RED-M"));
    }

    /** Wave 60002 picked while the server is down, TS001-RED-L one piece at a time twice: the wave kept offline counts both pieces. */
    @Test
    public void twoPiecesOfTheSameGoodsPickedWhileTheServerIsDownAreBothCountedOffline() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(pickMenu(), "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "1单 3件") != null);
        WmsSteps.row(list, "1单 3件").performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        WmsSteps.await(pick, () -> sku.getText().toString().contains("TS001-RED-L"));
        // The server is stopped after the screen has loaded, so both picks below are kept offline.
        server.stop();
        // Offline picks are stored under a key made of the backup constant and the MD5 of the user
        // id, so each user has their own store.
        String key = SpConstant.SWITCH_OFFLINE_PICK_BACKUP_DATA + MD5Utils.md5(JustSP.get().getUserID());
        for (int picked = 1; picked <= 2; picked++) {
            WmsSteps.scan(pick.findViewById(R.id.et_pick_sku), "TS001-RED-L");
            WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "1");
            // The loop counter is copied to a final local so the lambda can use it.
            int count = picked;
            // Waits until the first stored wave lists as many picked lines as pieces picked so
            // far, 1 and then 2.
            WmsSteps.await(pick, () -> JSON.parseArray(JustSP.get().getString(key), OfflinePickBean.class).get(0).PickSkuList.size() == count);
        }
        // Both pieces add up in the stored wave's total: 1 + 1 = 2.
        assertEquals(2, JSON.parseArray(JustSP.get().getString(key), OfflinePickBean.class).get(0).qtyTotal.intValue());
    }

    @Test
    public void freePickingByBoxTakesAWholeBoxOrGoodsOfABox() throws Exception {
        Activity pick = WmsSteps.open(WmsSteps.clickTile(pickMenu(), "自由拣"));
        EditText box = pick.findViewById(R.id.wave_pack_edit);
        // By 仓位 a box's code takes the whole box: its 6 of JN002-BLU-30.
        WmsSteps.scan(box, "P00001");
        // In bin mode a box code takes the whole box, and the message counts its 6 pieces.
        WmsSteps.await(pick, () -> WmsSteps.told("已拣6件"));
        WmsSteps.dismissDialog();
        // The box is emptied and the staging position 拣货暂存位 gains the 6.
        assertEquals(0, WmsSteps.binQty(server, "P00001", "JN002-BLU-30"));
        assertEquals(6, WmsSteps.binQty(server, "拣货暂存位", "JN002-BLU-30"));

        // By 箱 goods are taken out of the box scanned.
        pick.findViewById(R.id.btn_box).performClick();
        EditText sku = pick.findViewById(R.id.wave_sku_edit);
        EditText qty = pick.findViewById(R.id.wave_qty_edit);
        // In box mode, scanning the box moves focus to the goods field rather than taking the box.
        WmsSteps.scan(box, "P00002");
        WmsSteps.await(pick, sku::hasFocus);
        WmsSteps.scan(sku, "TS001-RED-L");
        WmsSteps.await(pick, qty::hasFocus);
        // layOut measures the screen so the screenshot shows it as laid out.
        WmsSteps.layOut(pick);
        Screens.screenshot(pick, "wms_free_pick_box");
        WmsSteps.scan(qty, "2");
        // Taking 2 leaves 3 in box P00002, and the staging position then holds 4.
        WmsSteps.await(pick, () -> WmsSteps.binQty(server, "P00002", "TS001-RED-L") == 3);
        assertEquals(4, WmsSteps.binQty(server, "拣货暂存位", "TS001-RED-L"));
    }

    @Test
    public void aResetBlindPickGivesItsGoodsBackAndASubmittedOneEnds() throws Exception {
        Activity menu = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "拣货"));
        Activity pick = WmsSteps.open(WmsSteps.clickTile(menu, "盲拣"));
        EditText scan = pick.findViewById(R.id.mSkuEdit);
        EditText qty = pick.findViewById(R.id.mQtyEdit);
        // Both rounds scan the same cart and pick the same piece; only the first round is reset.
        for (int round = 0; round < 2; round++) {
            WmsSteps.scan(scan, "C---CART01");
            WmsSteps.await(pick, () -> pick.getTitle().toString().startsWith("盲拣批次(6"));
            // the title of the first round's wave stays; the cart's new wave comes meanwhile
            WmsSteps.settle();
            WmsSteps.scan(scan, "TS001-BLK-M");
            WmsSteps.await(pick, qty::hasFocus);
            WmsSteps.scan(qty, "1");
            // Each round must reach 1 picked on the server before going on.
            WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60001", "TS001-BLK-M") == 1);
            if (round == 0) {
                // 重置: the wave line waits again and the goods go back to the return staging.
                pick.findViewById(R.id.mResetBtn).performClick();
                // confirm accepts the dialog whose text is given.
                WmsSteps.confirm("是否结束批次并归还库存");
                WmsSteps.await(pick, () -> WmsSteps.told("已归还1件"));
                // Resetting empties the line again and puts the piece back in 销退暂存位, which then
                // holds 2.
                assertEquals(0, WmsSteps.pickedQty(server, "60001", "TS001-BLK-M"));
                assertEquals(2, WmsSteps.binQty(server, "销退暂存位", "TS001-BLK-M"));
                // The reset is logged once as "盲拣重置".
                assertEquals(1, WmsSteps.workLog(server, "盲拣重置").size());
            }
        }
        // 提交 ends the cart's blind wave with the line filled.
        pick.findViewById(R.id.mCommitBtn).performClick();
        // 提交 ends the wave and reports it with a message starting "盲拣批次6".
        WmsSteps.await(pick, () -> WmsSteps.told("盲拣批次6"));
        assertEquals(1, WmsSteps.workLog(server, "盲拣完成").size());
        assertEquals(1, WmsSteps.pickedQty(server, "60001", "TS001-BLK-M"));
        // The staging position went from 2 after the reset to 1 when the second round took its
        // piece.
        assertEquals(1, WmsSteps.binQty(server, "销退暂存位", "TS001-BLK-M"));
    }

    @Test
    public void aMoveWaveMovesItsGoodsOutOfOneBinAndIntoAnother() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(pickMenu(), "波次拣货"));
        // "移货 0单 8件" is a move wave with no orders and 8 pieces.
        WmsSteps.await(list, () -> WmsSteps.row(list, "移货 0单 8件") != null);
        WmsSteps.row(list, "移货 0单 8件").performClick();
        Intent next = WmsSteps.nextStarted(list);
        assertEquals(ErpOnShelvesMoveCommodityActivity.class.getName(), next.getComponent().getClassName());
        Activity move = WmsSteps.open(next);
        TextView bin = move.findViewById(R.id.binText);
        EditText goods = move.findViewById(R.id.goods_code_edit);
        // Out of B-01-02 onto the cart, then from the cart into A-02-01.
        WmsSteps.await(move, () -> "B-01-02".equals(bin.getText().toString()));
        WmsSteps.scan(goods, "JN002-BLU-32");
        // After the source scan, the shown bin switches to the destination A-02-01.
        WmsSteps.await(move, () -> "A-02-01".equals(bin.getText().toString()));
        // The goods left B-01-02 while the screen waited at the destination, and 6 remain there.
        assertEquals(6, WmsSteps.binQty(server, "B-01-02", "JN002-BLU-32"));
        WmsSteps.layOut(move);
        Screens.screenshot(move, "wms_move_wave");
        WmsSteps.scan(goods, "JN002-BLU-32");
        // The goods are scanned again at the destination, then the bin, which completes the task.
        WmsSteps.scan(move.findViewById(R.id.bin_edit), "A-02-01");
        WmsSteps.await(move, () -> WmsSteps.told("任务60240 已完成"));
        // A-02-01 holds 4 of JN002-BLU-32 once the move is done.
        assertEquals(4, WmsSteps.binQty(server, "A-02-01", "JN002-BLU-32"));
    }

    /** The pick sub-menu of the WMS home. */
    private Activity pickMenu() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        return WmsSteps.open(WmsSteps.clickTile(home, "拣货"));
    }

    /** The list row of the wave an order is picked in. */
    private JSONObject orderWave(String lId) {
        try {
            // LoadWavesByCode takes the order code and returns an array; the first row is taken as
            // that order's wave.
            return ((JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", lId)).getJSONObject(0);
        } catch (Exception e) {
            // Any failure becomes an AssertionError that carries its cause, so the method needs no
            // throws clause and can be called inside the lambdas passed to await.
            throw new AssertionError(e);
        }
    }

    /** The seeded quantity of a SKU in an order of wave 60150, as the seed screen loads it. */
    private int seededQty(String ioId, String skuId) {
        try {
            // Always reads wave 60150, whatever the order, so it only suits orders of that wave.
            JSONObject wave = (JSONObject) aspx(server, "/app/wms/wave/seedwave.aspx", "LoadWave", "60150");
            for (Object o : wave.getJSONArray("Inouts")) {
                JSONObject io = (JSONObject) o;
                if (!ioId.equals(io.getString("io_id"))) continue;
                for (Object i : io.getJSONArray("items")) {
                    // The first item with the SKU in the matching order gives the result.
                    if (skuId.equals(((JSONObject) i).getString("sku_id"))) return ((JSONObject) i).getIntValue("seed_qty");
                }
            }
            // -1 means the order or the SKU was not found, which never equals an awaited quantity
            // such as 1.
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** With 装箱信息's 拣货装箱 on, the piece the door wave 60170's pick screen picks is listed under 本箱已装. */
    @Test
    public void withPickToPackOnWhatIsPickedIsInTheBox() throws Exception {
        Activity pick = doorWavePick();
        WmsSteps.pickMenuEntry(pick, "去打包").performClick();
        // Turns on 拣货装箱 on the pack screen before anything is picked, so the pick below goes into
        // the box.
        WmsSteps.open(WmsSteps.nextStarted(pick)).findViewById(R.id.setting_pick_to_pack).performClick();
        WmsSteps.scan(pick.findViewById(R.id.et_pick_sku), "TS001-RED-M");
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "1");
        // The wave's line shows 2 picked after this one piece, which the progress below reports as
        // 2 of 3.
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60170", "TS001-RED-M") == 2);
        // The pick screen moves on to its next line, JN002-BLU-30.
        WmsSteps.await(pick, () -> WmsSteps.text(pick, R.id.tv_pick_sku).contains("JN002-BLU-30"));
        assertEquals("已拣 2 / 3", WmsSteps.text(pick, R.id.tv_pick_progress));
        WmsSteps.pickMenuEntry(pick, "去打包").performClick();
        Activity pack = WmsSteps.open(WmsSteps.nextStarted(pick));
        WmsSteps.control(pack, "本箱已装").performClick();
        Activity box = WmsSteps.open(WmsSteps.nextStarted(pack));
        WmsSteps.await(box, () -> WmsSteps.row(box, "TS001-RED-M") != null);
        // The box lists 1 even though 2 are picked: only the piece picked with 拣货装箱 on went into
        // it.
        assertEquals("1", ((TextView) WmsSteps.row(box, "TS001-RED-M").findViewById(R.id.qty)).getText().toString());
    }

    /** 改码 of a pick line of 10: 4 entered, that row set to 0 (which deletes it), then 10 entered is taken as one row of 10. */
    @Test
    public void changeCodeTakesTheWholeQuantityAgainAfterARowIsDeleted() throws Exception {
        // Logs in as the basic user on the server's port, then opens 改码 directly from the login
        // screen.
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "basic", "basic123");
        // No screen opens 改码 now; the Intent carries the pick line it reads: bin, goods and quantity.
        Activity screen = WmsSteps.open(new Intent(login, ErpChangeCodeActivity.class)
                .putExtra("bin", "A-01-02").putExtra("skuId", "TS001-RED-L").putExtra("qty", "10").putExtra("waveId", 60401));
        WmsSteps.scan(screen, R.id.et_sku_id, "TS001-BLK-M");
        // A valid SKU moves focus to the quantity field.
        WmsSteps.await(screen, () -> screen.findViewById(R.id.et_qty).isFocused());
        WmsSteps.scan(screen, R.id.et_qty, "4");
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "商品编码：TS001-BLK-M") != null);
        assertEquals("4", ((TextView) WmsSteps.row(screen, "商品编码：TS001-BLK-M").findViewById(R.id.tv_qty)).getText().toString());

        // Tapping the row's quantity opens the "修改商品数量" dialog.
        WmsSteps.row(screen, "商品编码：TS001-BLK-M").findViewById(R.id.layout_qty).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("修改商品数量"));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_qty)).setText("0");
        WmsSteps.confirmDialog();
        // Setting 0 and confirming deletes the row, which the await checks.
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "商品编码：TS001-BLK-M") == null);

        WmsSteps.scan(screen, R.id.et_sku_id, "TS001-BLK-M");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.et_qty).isFocused());
        WmsSteps.scan(screen, R.id.et_qty, "10");
        // The wait ends on either outcome, the new row or the too-many message, so a failure shows
        // at the asserts instead of stalling.
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "商品编码：TS001-BLK-M") != null || WmsSteps.told("输入的数量不能大于应拣数"));
        // The toast text is given as the failure message if the too-many message appears.
        assertFalse(WmsSteps.toast(), WmsSteps.told("输入的数量不能大于应拣数"));
        // The deleted row's 4 no longer count against the line's 10, so all 10 are taken as one
        // row.
        assertEquals("10", ((TextView) WmsSteps.row(screen, "商品编码：TS001-BLK-M").findViewById(R.id.tv_qty)).getText().toString());
    }
}
