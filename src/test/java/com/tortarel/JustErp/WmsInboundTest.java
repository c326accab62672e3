package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.page.other.ui.PrintSetActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.incount.ui.dialog.LackOrderTipDialog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/**
 * The inbound and stock jobs, from the app's start: login on the stand-in server, the WMS home (app.wms.MainActivity, what /wms/main
 * opens), its menu tile and sub-menu tile, then the job's screen: receiving purchases, putting away, moving stock and
 * counting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsInboundTest extends ServerTestBase {

    /** Scans a SKU of purchase order 70001 and its quantity 3 into the receiving screen; its list holds them. */
    private static void scanGoodsAndQuantity(Activity screen) throws InterruptedException {
        WmsSteps.scan(screen, R.id.incount_goods_no_edit, "6901234500011");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.incount_goods_num_edit, "3");
        WmsSteps.settle();
        assertTrue(Screens.texts(screen).contains("入库清单（3）"));
    }

    /**
     * Receive goods against purchase order 70001 (默认进仓): 入库 with nothing scanned refused, then the order, a SKU, its
     * quantity and 入库; the order waits for 3 fewer, the receiving staging area holds 3 more.
     */
    @Test
    public void receivePurchase() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "morenjincang"));
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.settle();
        assertEquals("当前没有扫描商品", WmsSteps.toast());

        WmsSteps.switchInSettings(screen, R.id.setting_incount_status, R.id.setting_incount_status);
        WmsSteps.scan(screen, R.id.incount_plus_order_edit, "70001");
        WmsSteps.settle();
        assertTrue(Screens.texts(screen).contains("70001"));
        scanGoodsAndQuantity(screen);
        Screens.screenshot(screen, "wms_receive_purchase");
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
        Screens.waitFor(() -> "保存成功".equals(WmsSteps.toast()));
        JSONObject po = (JSONObject) aspx(server, "/app/wms/InCount/InCount.aspx", "LoadPurchaseInDetails", "70001");
        assertEquals(47, po.getJSONObject("unIOItems").getIntValue("TS001-RED-M"));
        assertEquals(new BigDecimal(13), WmsSteps.stock(server, "进货暂存位", "TS001-RED-M"));
    }

    /**
     * 默认进仓 as lackmatch (IsPurchaseInAutoMatchOutOrder) with 匹配缺货单 switched on: 2 socks received match two of the three orders that
     * wait for socks alone; the tip lists the socks with the 2 orders, 关闭 closes it, and one order is left waiting.
     */
    @Test
    public void receivedGoodsMatchTheOrdersWaitingForThem() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "lackmatch", "lackmatch123", "jincang", "morenjincang"));
        WmsSteps.switchInSettings(screen, R.id.ll_lack_order, R.id.switch_lack_order);
        WmsSteps.scan(screen, R.id.incount_goods_no_edit, "6901234500066");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.incount_goods_num_edit, "2");
        WmsSteps.await(screen, () -> WmsSteps.told("匹配到订单数：2"));
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> ShadowDialog.getLatestDialog() instanceof LackOrderTipDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        View window = tip.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 1080, window.getMeasuredHeight());
        String shown = String.join(" ", WmsSteps.texts(window));
        assertTrue(shown, shown.contains("SK003-WHT 白色;均码 2"));
        tip.findViewById(R.id.tv_close).performClick();
        assertFalse(tip.isShowing());
        JSONObject left = JSONObject.parseObject((String) aspx(server, "/app/wms/InCount/InCount.aspx", "GetOutSingleOrderCount", "{\"SkuId\":\"SK003-WHT\"}"));
        assertEquals(1, left.getIntValue("outSingleOrderCount"));
    }

    /**
     * Receiving into a lock warehouse, as allon, whose company has purchase into warehouse on: the lock warehouse input
     * switched on in the receiving settings (it is offered without a purchase order), the company's lock warehouse of the default kind offered, 入库 refused until it is chosen.
     */
    @Test
    public void receiveIntoLockWarehouse() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "allon", "allon123", "jincang", "morenjincang"));
        WmsSteps.switchInSettings(screen, R.id.slide_input_lock, R.id.slide_input_lock);
        Spinner lock = screen.findViewById(R.id.spinner_wh_name);
        WmsSteps.await(screen, () -> lock.getCount() == 2);
        assertTrue(WmsSteps.visible(lock));
        assertEquals("全功能直播锁定仓", lock.getItemAtPosition(1));

        scanGoodsAndQuantity(screen);
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> "请选择虚拟仓".equals(WmsSteps.toast()));
        lock.setSelection(1);
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
        Screens.waitFor(() -> "保存成功".equals(WmsSteps.toast()));
        assertEquals(new BigDecimal(13), WmsSteps.stock(server, "进货暂存位", "TS001-RED-M"));
    }

    /** 默认进仓: 入库 tapped and confirmed twice, the second save 300 ms after the first, before its reply is read; the goods are received once. */
    @Test
    public void receiveTappedTwiceBeforeTheReplyReceivesOnce() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "morenjincang"));
        scanGoodsAndQuantity(screen);
        View save = screen.findViewById(R.id.pick_checkout_stop_btn);
        save.performClick();
        WmsSteps.confirmDialog();
        save.performClick();
        WmsSteps.confirmDialog();
        Screens.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog)); // the first save goes out, its loading dialog shows
        Thread.sleep(300);
        Screens.waitFor(() -> "保存成功".equals(WmsSteps.toast()));
        WmsSteps.settle();
        assertEquals(new BigDecimal(13), WmsSteps.stock(server, "进货暂存位", "TS001-RED-M"));
    }

    /** 默认进仓: the plain text 12※ scanned as goods, with nothing after its ※, is looked up as a goods code and refused, and the screen goes on receiving. */
    @Test
    public void aGoodsScanEndingInTheSubOrderMarkIsLookedUpAsGoods() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "morenjincang"));
        WmsSteps.scan(screen, R.id.incount_goods_no_edit, "12※");
        WmsSteps.await(screen, () -> WmsSteps.told("商品编码【12※】不存在"));
        WmsSteps.dismissDialog();
        scanGoodsAndQuantity(screen);
    }

    /** Put goods from the receiving staging area on a bin (进仓上架): SKU, quantity, bin. */
    @Test
    public void putAway() throws Exception {
        Intent intent = WmsSteps.menu(server, "shangjia", "jincangshangjia");
        assertEquals("in", intent.getStringExtra("default_pack_type"));
        Activity screen = WmsSteps.open(intent);
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "");
        WmsSteps.settle();
        assertEquals("商品编码不能为空！", WmsSteps.toast());

        WmsSteps.putAway(screen, "6901234500011", "5", "A-01-01");
        Screens.waitFor(() -> WmsSteps.stockOrZero(server, "A-01-01", "TS001-RED-M").intValue() == 45);

        assertEquals(new BigDecimal(5), WmsSteps.stock(server, "进货暂存位", "TS001-RED-M"));
    }

    /**
     * Receive goods as allon, who may enter purchase prices, with 记录价格 switched on in the receiving settings: the price typed
     * after the quantity stays on the inbound order.
     */
    @Test
    public void receiveKeepsTheTypedPrice() throws Exception {
        Activity home = WmsSteps.wmsHomeWithRights(server, "allon", "allon123");
        Activity screen = WmsSteps.open(WmsSteps.click(WmsSteps.open(WmsSteps.click(home, "jincang")), "morenjincang"));
        WmsSteps.switchInSettings(screen, R.id.record_price, R.id.right_switch);
        WmsSteps.scan(screen, R.id.incount_goods_no_edit, "6901234500011");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.incount_goods_num_edit, "3");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.incount_price_edit, "12.5");
        WmsSteps.settle();
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
        Screens.waitFor(() -> "保存成功".equals(WmsSteps.toast()));
        String ioId = WmsSteps.workLog(server, "采购入库").getJSONObject(0).getString("ioId");
        JSONObject io = (JSONObject) aspx(server, "/app/wms/InCount/InCount.aspx", "LoadInoutSkuSnInfo", new JSONObject().fluentPut("ioId", ioId).toJSONString());
        assertEquals("12.5", io.getJSONArray("items").getJSONObject(0).getString("price"));
    }

    /** Put goods from the general staging area on a bin (普通上架) with a remark: the put-away's log line keeps it. */
    @Test
    public void putAwayKeepsItsRemark() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "shangjia", "putongshangjia"));
        WmsSteps.settle();
        ((EditText) screen.findViewById(R.id.backup_edit)).setText("放上层");
        WmsSteps.putAway(screen, "6901234500066", "2", "A-02-02");
        Screens.waitFor(() -> WmsSteps.stockOrZero(server, "通用暂存位", "SK003-WHT").intValue() == 3);
        assertEquals("放上层", WmsSteps.workLog(server, "上架").getJSONObject(0).getString("remark"));
    }

    /**
     * Move goods from one bin to another (移货): an empty out-bin refused, an unknown one and a SKU that the out-bin does not
     * hold refused with the server's word, then out-bin, SKU, quantity, in-bin.
     */
    @Test
    public void moveGoods() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "yihuo", null));
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.move_goods_out_edit, "");
        WmsSteps.settle();
        assertEquals("移出位不能为空！", WmsSteps.toast());
        WmsSteps.scan(screen, R.id.move_goods_out_edit, "ZZ-99-99");
        WmsSteps.settle();
        assertEquals("仓位【ZZ-99-99】不存在", WmsSteps.errorShown());

        WmsSteps.scan(screen, R.id.move_goods_out_edit, "A-01-01");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.move_goods_no_edit, "6901234500042");
        WmsSteps.settle();
        assertEquals("移出位[A-01-01]中不存在商品[JN002-BLU-30]", WmsSteps.errorShown());
        WmsSteps.scan(screen, R.id.move_goods_no_edit, "6901234500011");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.move_goods_num_edit, "4");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.move_goods_in_edit, "A-01-02");
        Screens.waitFor(() -> String.valueOf(WmsSteps.toast()).startsWith("移入成功"));

        assertEquals(new BigDecimal(36), WmsSteps.stock(server, "A-01-01", "TS001-RED-M"));
        assertEquals(new BigDecimal(4), WmsSteps.stock(server, "A-01-02", "TS001-RED-M"));
    }

    /**
     * 移货 with unique codes on: a unique code of the out-bin's T-shirt scanned and left unmoved, then the T-shirt's plain
     * barcode with quantity 4 moves 4, not the unique code.
     */
    @Test
    public void moveGoodsByBarcodeAfterAnUnmovedUniqueCode() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "uniquecode", "uniquecode123", "yihuo", null));
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.move_goods_out_edit, "A-02-01");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.move_goods_no_edit, "SN250110101");
        Screens.waitFor(() -> screen.findViewById(R.id.move_goods_in_edit).hasFocus());
        WmsSteps.scan(screen, R.id.move_goods_no_edit, "6901234500035");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.move_goods_num_edit, "4");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.move_goods_in_edit, "A-01-02");
        Screens.waitFor(() -> String.valueOf(WmsSteps.toast()).startsWith("移入成功"));

        assertEquals(new BigDecimal(4), WmsSteps.stock(server, "A-01-02", "TS001-BLK-M"));
        assertEquals(new BigDecimal(26), WmsSteps.stock(server, "A-02-01", "TS001-BLK-M"));
    }

    /** Count a bin (商品盘点): bin, SKU, counted quantity, then 确定. */
    @Test
    public void countBin() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "pandian", "shangpinpandian"));
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.goods_position_edit, "A-01-01");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.goods_no_edit, "");
        WmsSteps.settle();
        assertEquals("请扫描商品编号", WmsSteps.toast());

        WmsSteps.scan(screen, R.id.goods_no_edit, "6901234500011");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.goods_count_edit, "38");
        WmsSteps.settle();
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "盘点前库存") != null);
        screen.findViewById(R.id.confirm_btn).performClick();
        WmsSteps.confirmDialog();
        Screens.waitFor(() -> String.valueOf(WmsSteps.toast()).startsWith("已更新"));

        assertEquals(new BigDecimal(38), WmsSteps.stock(server, "A-01-01", "TS001-RED-M"));
    }

    /** The order field: an over-long number is refused on the handheld; unknown and unconfirmed orders by the server. */
    @Test
    public void purchaseOrderScanRejectsWrongOrders() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "morenjincang"));
        WmsSteps.scan(screen, R.id.incount_plus_order_edit, "1234567890123456789");
        WmsSteps.settle();
        assertEquals("采购单号长度最大为18位！", WmsSteps.toast());
        WmsSteps.scan(screen, R.id.incount_plus_order_edit, "99999");
        WmsSteps.settle();
        assertEquals("采购单【99999】不存在", WmsSteps.errorShown());
        WmsSteps.scan(screen, R.id.incount_plus_order_edit, "70003");
        WmsSteps.settle();
        assertEquals("采购单【70003】状态为待审核，不能入库", WmsSteps.errorShown());
        assertEquals("", ((EditText) screen.findViewById(R.id.incount_plus_order_edit)).getText().toString());
    }

    /** Put-away: no bin, and more than the staging area holds, are refused before anything is sent. */
    @Test
    public void putAwayRefusesMissingBinAndTooMuch() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "shangjia", "jincangshangjia"));
        WmsSteps.settle();
        WmsSteps.putAway(screen, "6901234500011", "5", "");
        WmsSteps.settle();
        assertEquals("请扫描仓位", WmsSteps.toast());
        WmsSteps.scan(screen, R.id.on_shelves_num_edit, "500");
        WmsSteps.settle();
        assertEquals("上架数量不能大于暂存位数量", WmsSteps.toast());
        assertEquals(new BigDecimal(10), WmsSteps.stock(server, "进货暂存位", "TS001-RED-M"));
    }

    /**
     * 默认进仓 as receiver (一键加载未入库数 on) with 入库并上架 switched on: purchase order 70002, its lines still to receive loaded
     * into the list, 入库; the order is finished and a 进仓上架 task holds its goods.
     */
    @Test
    public void receiveWholeOrderIntoPutAwayTask() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "receiver", "receiver123", "jincang", "morenjincang"));
        WmsSteps.switchInSettings(screen, R.id.layout_inCount_warehouse_onShelves, R.id.setting_warehouse_onShelves);
        WmsSteps.switchInSettings(screen, R.id.setting_incount_status, R.id.setting_incount_status);
        receiveWhatOrder70002StillWaitsFor(screen);
        WmsSteps.await(screen, () -> WmsSteps.told("已生成"));

        JSONObject task = ((com.alibaba.fastjson.JSONArray) aspx(server, "/app/wms/ToBin/ScatteredToBin.aspx", "ScatteredToBinTaskListJSON", "{\"types\":[\"89\"]}")).getJSONObject(0);
        assertEquals(35, task.getIntValue("sku_qty"));
        assertEquals("已完成", ((JSONObject) aspx(server, "/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", "70002")).getString("statusStr"));
    }

    /** 进仓装箱 as receiver: 一键加载未入库数 loads purchase order 70002's lines still to receive into the list, and they are received into a new box. */
    @Test
    public void receiveWholeOrderIntoABox() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "receiver", "receiver123", "jincang", "jincangzhuangxian"));
        WmsSteps.switchInSettings(screen, R.id.incount_setting_btn, R.id.setting_incount_status, R.id.setting_incount_status);
        WmsSteps.scan(screen, R.id.incount_box_no_edit, "");
        WmsSteps.settle();
        receiveWhatOrder70002StillWaitsFor(screen);
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "保存成功，箱号为：") != null);
        String packId = WmsSteps.textView(screen, "保存成功，箱号为：").getText().toString().replaceAll(".*箱号为：", "").trim();
        assertEquals(new BigDecimal(20), WmsSteps.stock(server, packId, "JN002-BLU-32"));
    }

    /** Scans purchase order 70002, loads the 35 pieces it still waits for with 一键加载未入库数, found by its word, and receives them. */
    private static void receiveWhatOrder70002StillWaitsFor(Activity screen) throws Exception {
        WmsSteps.scan(screen, R.id.incount_plus_order_edit, "70002");
        WmsSteps.settle();
        WmsSteps.textView(screen, "一键加载未入库数").performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> Screens.texts(screen).contains("入库清单（35）"));
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
    }

    /**
     * 默认进仓 with 蓝牙打印 on, purchase order 70001's goods scanned (TS001-RED-M ×3, TS001-BLK-M ×2): the print icon is refused with
     * 请配置打印信息 until 商品条码's 纸张, 模板, 品牌 and 型号 are chosen in 打印设置; then each goods line gets as many labels as its count,
     * and they go on to the printer (none is bound here).
     */
    @Test
    public void goodsLabelsPrintAsManyAsEachLineCounts() throws Exception {
        JustSP.get().putString("printType", "2");
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "morenjincang"));
        WmsSteps.switchInSettings(screen, R.id.setting_print_useblt, R.id.setting_print_useblt);
        WmsSteps.switchInSettings(screen, R.id.setting_incount_status, R.id.setting_incount_status);
        WmsSteps.scan(screen, R.id.incount_plus_order_edit, "70001");
        WmsSteps.settle();
        scanGoodsAndQuantity(screen);
        WmsSteps.scan(screen, R.id.incount_goods_no_edit, "TS001-BLK-M");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.incount_goods_num_edit, "2");
        WmsSteps.settle();
        screen.findViewById(R.id.top_right_btn2).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("请配置打印信息"));
        Screens.choosePrintSettings(Screens.waitForStarted(PrintSetActivity.class), "商品条码", "40x30", "商品标签(40*30)", "TSC", "TTP-244 Pro");
        screen.findViewById(R.id.top_right_btn2).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("请配置打印机"));
        String printed = WmsSteps.workLog(server, "商品标签打印").toJSONString();
        assertTrue(printed, printed.contains("商品条码 TS001-RED-M 纯棉圆领T恤 3张") && printed.contains("商品条码 TS001-BLK-M 纯棉圆领T恤 2张"));
    }
}
