package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.onshelves.presenter.OfflineOnShelvesHelper;
import com.tortarel.JustErp.app.wms.erp.onshelves.ui.ErpOnShelvesCommonActivity;
import com.tortarel.JustErp.app.wms.erp.onshelves.ui.OfflineOnShelvesListActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpScatteredToBinActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpScatteredToBinTaskListActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpToBinSkuListActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpToBinTaskInCountActivity;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.ErpToBinTaskScatteredActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;

import erpserver.ErpStubServer;

/**
 * Put-away tasks: from login through the WMS home and its put-away sub-menu (shangjia) to the task list
 * (上架任务) and a scattered-goods task (散货上架) worked on a bin.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsPutawayTasksTest extends ServerTestBase {

    private static final String PAGE = "/app/wms/ToBin/ScatteredToBin.aspx";

    private org.robolectric.android.controller.ActivityController<JstWdaListViewComActivity> subMenuScreen;

    /** Logs in as USER, opens the WMS home, taps the tile CODE and returns the sub-menu it opens. */
    private Activity subMenu(String user, String password, String code) throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, user, password);
        JustSP.get().putString("WMS_SETTING_INFO", "");
        Activity home = Robolectric.buildActivity(com.tortarel.JustErp.app.wms.MainActivity.class).create().start().resume().get();
        Intent next = WmsSteps.click(home, code);
        assertEquals(JstWdaListViewComActivity.class.getName(), next.getComponent().getClassName());
        subMenuScreen = Robolectric.buildActivity(JstWdaListViewComActivity.class, next).create().start().resume();
        return subMenuScreen.get();
    }

    /** The task list as the screen asks for it (every kind). */
    private JSONArray openTasks() throws Exception {
        return (JSONArray) aspx(server, PAGE, "ScatteredToBinTaskListJSON", "{\"types\":[\"88\",\"89\",\"90\"],\"search\":\"\",\"minid\":\"\"}");
    }

    /** From the put-away sub-menu's list ITEM (as demo), taps the task's ROW and returns the Intent of the screen it opens. */
    private Intent task(String item, String row) throws Exception {
        Activity list = WmsSteps.open(WmsSteps.click(subMenu("demo", "demo123", "shangjia"), item));
        WmsSteps.await(list, () -> WmsSteps.row(list, row) != null);
        WmsSteps.row(list, row).performClick();
        return WmsSteps.nextStarted(list);
    }

    /** From the put-away task list (上架任务) opens the scattered-goods task 72402 the way its row does. */
    private Activity scatteredTask() throws Exception {
        Activity screen = WmsSteps.open(task("shangjiarenwu", "72402:散货上架"));
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "A-01-02") != null);
        return screen;
    }

    /** The put-away task list (上架任务), a scattered-goods task: a wrong SKU is refused, then SKU, quantity, bin; the task closes. */
    @Test
    public void scatteredPutAwayTask() throws Exception {
        Intent intent = WmsSteps.click(subMenu("demo", "demo123", "shangjia"), "shangjiarenwu");
        assertEquals(ErpScatteredToBinTaskListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = WmsSteps.open(intent);
        WmsSteps.await(list, () -> WmsSteps.row(list, "72402:散货上架") != null);
        WmsSteps.row(list, "72402:散货上架").performClick();
        Intent next = WmsSteps.nextStarted(list);
        assertEquals(ErpToBinTaskScatteredActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("72402", next.getStringExtra("wave_id"));

        Activity screen = WmsSteps.open(next);
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "A-01-02") != null);
        WmsSteps.scan(screen.findViewById(R.id.goods_no_edit), "6901234500011");
        WmsSteps.await(screen, () -> WmsSteps.told("该商品不是提示商品！"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(screen.findViewById(R.id.goods_no_edit), "6901234500073");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "6");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.bin_edit), "A-01-02");
        WmsSteps.await(screen, () -> WmsSteps.told("任务72402 已完成"));

        assertEquals(new BigDecimal(6), WmsSteps.stock(server, "A-01-02", "CAP004-BLK"));
        assertEquals(new BigDecimal(14), WmsSteps.stock(server, "进货暂存位", "CAP004-BLK"));
        assertFalse(openTasks().toJSONString().contains("72402"));
    }

    /** The older scattered list (散货上架): the goods' staging stock caps the count; the goods go to another bin and the task closes. */
    @Test
    public void scatteredPutAwayFromTheOlderListCountsTheStagingStock() throws Exception {
        Intent next = task("sanhuoshangjia", "72402:散货上架");
        assertEquals(ErpScatteredToBinActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = WmsSteps.open(next);
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "CAP004-BLK") != null);
        WmsSteps.settle();
        assertFalse(WmsSteps.dialogText(), WmsSteps.dialogText().contains("GetSkuBinInfoJson"));
        WmsSteps.scan(screen.findViewById(R.id.on_shelves_box_no_edit), "");
        WmsSteps.scan(screen.findViewById(R.id.goods_no_edit), "6901234500073");
        WmsSteps.settle();
        // 20 lie on the inbound staging.
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "21");
        WmsSteps.await(screen, () -> WmsSteps.told("箱及暂存位数量为20"));
        WmsSteps.dismissDialog();
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "6");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.bin_edit), "B-01-01");
        WmsSteps.await(screen, () -> WmsSteps.told("任务72402 已完成"));

        assertEquals(new BigDecimal(6), WmsSteps.stock(server, "B-01-01", "CAP004-BLK"));
        assertEquals(new BigDecimal(14), WmsSteps.stock(server, "进货暂存位", "CAP004-BLK"));
    }

    /** 拣货归还 for pickreturn (IsUseSkuPickReturn): the put-away screen in pick mode puts goods of the pick staging area back on a bin. */
    @Test
    public void pickReturnThroughThePutAwayScreen() throws Exception {
        Intent next = WmsSteps.clickTile(WmsSteps.wmsHome(server, "pickreturn", "pickreturn123"), "拣货归还");
        assertEquals(ErpOnShelvesCommonActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = WmsSteps.open(next);
        assertEquals("拣货归还", WmsSteps.text(screen, R.id.top_title));
        WmsSteps.settle();
        WmsSteps.putAway(screen, "6901234500066", "1", "A-02-02");
        WmsSteps.await(screen, () -> WmsSteps.binQty(server, "A-02-02", "SK003-WHT") == 101);
        Screens.screenshot(screen, "wms_pick_return_common");
        assertEquals(0, WmsSteps.binQty(server, "拣货暂存位", "SK003-WHT"));
    }

    /** 上架任务, a receipt task (进仓上架, kind 89): its SKU shows; SKU, quantity and bin put the task's goods away on the server. */
    @Test
    public void inCountPutAwayTask() throws Exception {
        Activity screen = WmsSteps.open(task("shangjiarenwu", "72401:进仓上架"));
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "A-01-01(40)") != null);
        WmsSteps.scan(screen.findViewById(R.id.goods_no_edit), "6901234500011");
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "TS001-RED-M") != null);
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "4");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.bin_edit), "A-01-01");
        WmsSteps.await(screen, () -> WmsSteps.stockOrZero(server, "A-01-01", "TS001-RED-M").intValue() == 44);
        assertEquals(new BigDecimal(6), WmsSteps.stock(server, "进货暂存位", "TS001-RED-M"));
    }

    /** 上架任务 of kind 90 (补货上架) opens the replenish screen with its SKU; goods from the replenish staging go onto the bin. */
    @Test
    public void replenishPutAwayTask() throws Exception {
        Activity screen = WmsSteps.openShown(task("shangjiarenwu", "72403:补货上架"));
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "CAP004-BLK") != null);
        WmsSteps.scan(screen.findViewById(R.id.goods_no_edit), "6901234500073");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "4");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.bin_edit), "A-01-02");
        WmsSteps.await(screen, () -> WmsSteps.binQty(server, "A-01-02", "CAP004-BLK") == 4);
        assertEquals(2, WmsSteps.binQty(server, "补货暂存位", "CAP004-BLK"));
    }

    /**
     * Offline put-away (离线上架, on for the picker on the server): a put-away made while the server cannot be
     * reached stays queued; the bubble of the put-away sub-menu opens the offline list, and tapping the row sends it again.
     */
    @Test
    public void offlinePutAwayQueue() throws Exception {
        int port = server.port();
        Activity sub = subMenu("picker", "picker123", "shangjia");
        Activity screen = WmsSteps.open(WmsSteps.click(sub, "jincangshangjia"));
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.on_shelves_no_edit), "TS001-RED-M");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.on_shelves_num_edit), "3");
        WmsSteps.settle();
        // Offline the screen counts the staging area itself: 10 there, 3 about to go.
        assertNotNull(WmsSteps.textView(screen, "(10)"));
        server.stop();
        WmsSteps.scan(screen.findViewById(R.id.on_shelves_in_edit), "A-01-01");
        // The queued put-away fails to reach the server: its error dialog shows it.
        WmsSteps.await(screen, () -> WmsSteps.dialogText().contains("A-01-01"));
        WmsSteps.dismissDialog();
        screen.finish();
        server = ErpStubServer.start(port);

        // Back on the sub-menu.
        subMenuScreen.pause().resume();
        View bubble = sub.findViewById(R.id.rl_offline_bubble);
        assertTrue(WmsSteps.visible(bubble));
        assertEquals("1", ((android.widget.TextView) sub.findViewById(R.id.tv_offline_bubble_num)).getText().toString());
        bubble.performClick();
        Intent next = WmsSteps.nextStarted(sub);
        assertEquals(OfflineOnShelvesListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = WmsSteps.open(next);
        WmsSteps.await(list, () -> WmsSteps.row(list, "A-01-01") != null);
        WmsSteps.row(list, "A-01-01").performClick();
        WmsSteps.await(list, () -> OfflineOnShelvesHelper.getInstance().getSize() == 0);
        assertEquals(new BigDecimal(43), WmsSteps.stock(server, "A-01-01", "TS001-RED-M"));
        assertEquals(new BigDecimal(7), WmsSteps.stock(server, "进货暂存位", "TS001-RED-M"));
    }

    /** The task list: each kind opens its own screen (the SKU list for kind 89 when that switch is on), a search narrows the list, and the older scattered list (散货上架) shows only scattered tasks. */
    @Test
    public void taskListOpensEachKindsScreen() throws Exception {
        Activity sub = subMenu("demo", "demo123", "shangjia");
        Activity older = WmsSteps.open(WmsSteps.click(sub, "sanhuoshangjia"));
        WmsSteps.await(older, () -> WmsSteps.row(older, "72402:散货上架") != null);
        assertNull(WmsSteps.row(older, "72401:进仓上架"));

        Activity list = WmsSteps.open(WmsSteps.click(sub, "shangjiarenwu"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "72401:进仓上架") != null);
        WmsSteps.row(list, "72401:进仓上架").performClick();
        assertEquals(ErpToBinTaskInCountActivity.class.getName(), WmsSteps.nextStarted(list).getComponent().getClassName());
        ((CompoundButton) list.findViewById(R.id.ss_sku_list_show)).setChecked(true);
        WmsSteps.row(list, "72401:进仓上架").performClick();
        assertEquals(ErpToBinSkuListActivity.class.getName(), WmsSteps.nextStarted(list).getComponent().getClassName());
        WmsSteps.row(list, "72402:散货上架").performClick();
        assertEquals(ErpToBinTaskScatteredActivity.class.getName(), WmsSteps.nextStarted(list).getComponent().getClassName());

        WmsSteps.scan(list.findViewById(R.id.satter_search_edit), "72401");
        WmsSteps.await(list, () -> WmsSteps.row(list, "72402:散货上架") == null);
        assertNotNull(WmsSteps.row(list, "72401:进仓上架"));
    }

    /** A scattered task refuses more than the task holds, a zero quantity, an empty or unknown bin; a part put away leaves the task open with the rest. */
    @Test
    public void scatteredTaskRefusesBadQuantityAndBin() throws Exception {
        Activity screen = scatteredTask();
        WmsSteps.scan(screen.findViewById(R.id.goods_no_edit), "6901234500073");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "7");
        WmsSteps.await(screen, () -> WmsSteps.told("数量大于上架任务中商品数量"));
        WmsSteps.dismissDialog();
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "0");
        WmsSteps.await(screen, () -> WmsSteps.told("数量超出范围"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "2");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.bin_edit), "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描仓位！"));
        WmsSteps.dismissDialog();
        WmsSteps.scan(screen.findViewById(R.id.bin_edit), "Z-99-99");
        WmsSteps.await(screen, () -> WmsSteps.told("仓位【Z-99-99】不存在"));
        WmsSteps.dismissDialog();
        WmsSteps.scan(screen.findViewById(R.id.bin_edit), "A-01-02");
        WmsSteps.await(screen, () -> WmsSteps.stockOrZero(server, "A-01-02", "CAP004-BLK").intValue() == 2);

        JSONArray rest = (JSONArray) aspx(server, PAGE, "CalcToBinPDA", "72402");
        assertEquals(2, rest.getJSONObject(0).getJSONArray("items").getJSONObject(0).getIntValue("picked_qty"));
        assertTrue(openTasks().toJSONString().contains("72402"));
    }

    /** 上架任务, a scattered task whose goods go away in any order (72404): 下一个 on its first goods, none of it put away, moves on to the second. */
    @Test
    public void freePickTaskMovesOnFromAGoodsLeftUntouched() throws Exception {
        Activity screen = WmsSteps.open(task("shangjiarenwu", "72404:自由上架"));
        // The first goods, TS001-RED-M, lists its stock bin.
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "A-01-01(40)") != null);
        screen.findViewById(R.id.next_btn).performClick();
        WmsSteps.confirm("当前商品未完成，确定进入下一商品？");
        // The second, TS001-RED-L, lists its own.
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "A-01-02(25)") != null);
    }

    /** 上架任务 with the SKU list on: a receipt task lists its goods; a row's 上架 opens the task's screen for them, and back on the list the rest shows. */
    @Test
    public void taskSkuListShowsWhatIsLeft() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.click(subMenu("demo", "demo123", "shangjia"), "shangjiarenwu"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "72401:进仓上架") != null);
        ((CompoundButton) list.findViewById(R.id.ss_sku_list_show)).setChecked(true);
        WmsSteps.row(list, "72401:进仓上架").performClick();
        Activity skus = WmsSteps.openShown(WmsSteps.nextStarted(list));
        WmsSteps.await(skus, () -> skus.findViewById(R.id.tv_qty) != null && "4".equals(WmsSteps.text(skus, R.id.tv_qty)));
        WmsSteps.layOut(skus);
        Screens.screenshot(skus, "WmsPutawayTasksTest-skuList");
        skus.findViewById(R.id.tv_on_shelves).performClick();
        Intent next = WmsSteps.nextStarted(skus);
        assertEquals(ErpToBinTaskInCountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TS001-RED-M", next.getStringExtra("sku_id"));

        Activity screen = WmsSteps.open(next);
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "TS001-RED-M") != null);
        WmsSteps.scan(screen.findViewById(R.id.goods_no_edit), "6901234500011");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.goods_count_edit), "3");
        WmsSteps.settle();
        WmsSteps.scan(screen.findViewById(R.id.bin_edit), "A-01-01");
        WmsSteps.await(screen, () -> WmsSteps.stockOrZero(server, "A-01-01", "TS001-RED-M").intValue() == 43);
        org.robolectric.Shadows.shadowOf(skus).receiveResult(next, Activity.RESULT_OK, null);
        WmsSteps.await(skus, () -> "1".equals(WmsSteps.text(skus, R.id.tv_qty)));
    }
}
