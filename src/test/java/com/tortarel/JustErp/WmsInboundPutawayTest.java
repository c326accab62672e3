package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.ErpOnShelvesActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.service.ServicesPrint;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;
import java.util.List;

/**
 * Receiving into boxes and by box label, quality inspection, box labels, receipt by unique code,
 * and the put-away variants (by box, quick, by inbound order, from a mobile bin, AGV); from the app's start: login on the stand-in server, the WMS home
 * (app.wms.MainActivity), its menu tile and sub-menu tile, then the job's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsInboundPutawayTest extends ServerTestBase {

    /** Receive a purchase into a new box (进仓装箱): nothing scanned refused, then order, new box, SKU and quantity; the box holds them. */
    @Test
    public void receiveIntoBox() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "jincangzhuangxian"));
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.settle();
        WmsSteps.await(screen, () -> WmsSteps.told("当前没有扫描商品"));

        WmsSteps.scan(screen, R.id.incount_plus_order_edit, "70001");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.incount_box_no_edit, "");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.incount_goods_no_edit, "6901234500011");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.incount_goods_num_edit, "3");
        WmsSteps.settle();
        screen.findViewById(R.id.pick_checkout_stop_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "保存成功，箱号为：") != null);
        String packId = WmsSteps.textView(screen, "保存成功，箱号为：").getText().toString().replaceAll(".*箱号为：", "").trim();
        assertEquals(new BigDecimal(3), WmsSteps.stock(server, packId, "TS001-RED-M"));
    }

    /** Receive a supplier's box by its label (按箱进仓): the box's goods come in and show; a box already in is refused. */
    @Test
    public void receiveByBoxLabel() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "anxiangjincang"));
        WmsSteps.scan(screen, R.id.incount_box_no_edit, "XP7000101");
        WmsSteps.await(screen, () -> "1".equals(((TextView) screen.findViewById(R.id.count)).getText().toString()));
        assertEquals(new BigDecimal(10), WmsSteps.stock(server, "XP7000101", "TS001-RED-M"));

        WmsSteps.scan(screen, R.id.incount_box_no_edit, "XP7000101");
        WmsSteps.await(screen, () -> WmsSteps.errorShown() != null);
        assertEquals("箱【XP7000101】已入库", WmsSteps.errorShown());
        assertEquals("1", ((TextView) screen.findViewById(R.id.count)).getText().toString());
    }

    /** A print job went to the network printer's service (ServicesPrint); the screens' other services are passed over. */
    private static boolean printed() {
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ServicesPrint.class.getName().equals(next.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** Reprint a box label (补打箱唛): an empty scan refused, then the box's bin shown and its label sent to the printer. */
    @Test
    public void reprintBoxLabel() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "budaxiangmai"));
        setPackPrinter();
        WmsSteps.scan(screen, R.id.mark_print_pack_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请先扫描箱号|商品唯一码"));

        WmsSteps.scan(screen, R.id.mark_print_pack_edit, "P00001");
        WmsSteps.await(screen, () -> printed());
        assertEquals("B-01-01", ((TextView) screen.findViewById(R.id.mark_print_bin_text)).getText().toString());
        assertEquals("补打箱唛 P00001", WmsSteps.workLog(server, "箱唛").getJSONObject(0).getString("description"));
    }

    /** A batch of box labels (批量打印箱唛): a wrong count refused, then three empty boxes made and their labels sent to the printer. */
    @Test
    public void printBatchOfBoxLabels() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "piliangdayinmai"));
        setPackPrinter();
        WmsSteps.scan(screen, R.id.mark_print_batch_num_edit, "0");
        WmsSteps.await(screen, () -> WmsSteps.told("请输入正确的数量"));

        WmsSteps.scan(screen, R.id.mark_print_start_pack_edit, "XM");
        WmsSteps.scan(screen, R.id.mark_print_batch_num_edit, "3");
        WmsSteps.settle();
        screen.findViewById(R.id.mark_print_confirm_btn).performClick();
        WmsSteps.await(screen, () -> printed());
        assertEquals("新建空箱3个并打印箱唛", WmsSteps.workLog(server, "箱唛").getJSONObject(0).getString("description"));
    }

    /** The box-label printer (PACK), as the print settings screen keeps it. */
    private static void setPackPrinter() {
        AppConfig.setMapVal("PrinterSetting", new JSONObject().fluentPut("PACK", new JSONObject().fluentPut("id", 3).fluentPut("ip", "127.0.0.1").fluentPut("port", 9100)).toJSONString());
    }

    /** A batch of box labels: a count over 100 typed but not entered is refused when print is tapped; no box made, nothing printed. */
    @Test
    public void batchBoxLabelsRefuseACountOver100TypedButNotEntered() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "piliangdayinmai"));
        setPackPrinter();
        WmsSteps.scan(screen, R.id.mark_print_start_pack_edit, "XM");
        ((EditText) screen.findViewById(R.id.mark_print_batch_num_edit)).setText("150");
        screen.findViewById(R.id.mark_print_confirm_btn).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("请先输入数量必须小于100大于1"));
        WmsSteps.settle();
        assertTrue(WmsSteps.workLog(server, "箱唛").isEmpty());
        assertFalse(printed());
    }

    /** Receive goods by unique code (收货登记): an empty scan refused, a piece registered into the receiving staging area. */
    @Test
    public void receiveByUniqueCode() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "allon", "allon123", "shouhuobysn", null));
        BigDecimal before = WmsSteps.stock(server, "进货暂存位", "TS001-BLK-M");
        WmsSteps.scan(screen, R.id.sn_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请确认是否是唯一码"));

        WmsSteps.scan(screen, R.id.sn_edit, "SN250110101");
        WmsSteps.await(screen, () -> WmsSteps.textView(screen, "登记成功") != null);
        assertTrue(WmsSteps.textView(screen, "登记成功").getText().toString().contains("【SN250110101】收货成功"));
        assertEquals(before.add(BigDecimal.ONE), WmsSteps.stock(server, "进货暂存位", "TS001-BLK-M"));

        WmsSteps.scan(screen, R.id.sn_edit, "SN250120201");
        WmsSteps.await(screen, () -> WmsSteps.errorShown() != null);
        assertEquals("唯一码【SN250120201】已收货", WmsSteps.errorShown());
    }

    /** Quality-inspection entry (质检录入): nothing scanned and an unknown inspector refused, then a SKU's inspection saved. */
    @Test
    public void qualityInspectionEntry() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "jincang", "zhijianluru"));
        screen.findViewById(R.id.btn_confirm).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("当前没有扫描商品"));
        WmsSteps.scan(screen, R.id.et_qc_input, "nobody");
        WmsSteps.await(screen, () -> WmsSteps.errorShown() != null);
        assertEquals("质检员【nobody】不存在", WmsSteps.errorShown());
        WmsSteps.dismissDialog();

        WmsSteps.scan(screen, R.id.et_qc_input, "demo");
        WmsSteps.await(screen, () -> "演示管理员".equals(((EditText) screen.findViewById(R.id.et_qc_input)).getText().toString()));
        WmsSteps.scan(screen, R.id.et_sku, "6901234500011");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.et_qty, "3");
        WmsSteps.settle();
        screen.findViewById(R.id.btn_confirm).performClick();
        WmsSteps.await(screen, () -> "质检录入成功".equals(WmsSteps.toast()));
        assertEquals("质检录入 1种商品", WmsSteps.workLog(server, "质检").getJSONObject(0).getString("description"));
    }

    /** Put a box away whole (按箱上架): the box, its own code as the goods, then the bin; the box stands on the bin. */
    @Test
    public void putAwayByBox() throws Exception {
        aspx(server, "/app/wms/InCount/InCount.aspx", "CheckPackAndIn", new JSONObject().fluentPut("pack_id", "XP7000101").toJSONString());
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "shangjia", "anxiangshangjia"));
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_box_no_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描箱号"));

        WmsSteps.scan(screen, R.id.on_shelves_box_no_edit, "XP7000101");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "XP7000101");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_in_edit, "A-02-02");
        WmsSteps.await(screen, () -> "A-02-02".equals(packBin("XP7000101")));
    }

    /** Quick put-away (type 4) with supplier prefixes: once supplier HZZZ is entered, goods carrying GZNZ's prefix are refused. */
    @Test
    public void putAwayRefusesGoodsOfAnotherSuppliersPrefix() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        WMSSettingModel.SkuSubstringSettingBean prefix = new WMSSettingModel.SkuSubstringSettingBean();
        prefix.start_position = 5;
        WmsConfig.getInstance().getConfig().PrefixCode = true;
        WmsConfig.getInstance().getConfig().SkuSubstringSetting = List.of(prefix);
        Activity screen = WmsSteps.open(new Intent(home, ErpOnShelvesActivity.class).putExtra("type", "4"));
        WmsSteps.scan(screen, R.id.et_gys, "HZZZ");
        WmsSteps.await(screen, () -> "杭州织造服饰厂".equals(WmsSteps.text(screen, R.id.et_gys)));
        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "GZNZTS001-RED-M");
        WmsSteps.waitForMessage("供应商不一致。该条商品信息无法扫入");
    }

    /** A put-away (普通上架), then the operation log (操作日志) from the screen's log icon: its row names the operator. */
    @Test
    public void putAwayLogNamesItsOperator() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "shangjia", "putongshangjia"));
        WmsSteps.settle();
        WmsSteps.putAway(screen, "6901234500066", "2", "A-02-02");
        Screens.waitFor(() -> WmsSteps.stockOrZero(server, "通用暂存位", "SK003-WHT").intValue() == 3);
        screen.findViewById(R.id.top_home_btn).performClick();
        Activity log = WmsSteps.open(WmsSteps.nextStarted(screen));
        WmsSteps.await(log, () -> !WmsSteps.find(log, v -> v.getId() == R.id.time_user_tv).isEmpty());
        String row = ((TextView) WmsSteps.find(log, v -> v.getId() == R.id.time_user_tv).get(0)).getText().toString();
        assertTrue(row, row.endsWith("|演示管理员"));
    }

    /** Quick put-away (快速上架): an empty SKU refused, then SKU and quantity received straight onto a bin. */
    @Test
    public void quickPutAway() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "shangjia", "kuaisushangjia"));
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("商品编码不能为空！"));

        WmsSteps.putAway(screen, "6901234500011", "2", "A-01-01");
        WmsSteps.await(screen, () -> WmsSteps.told("商品上架成功！"));
        assertEquals(new BigDecimal(42), WmsSteps.stock(server, "A-01-01", "TS001-RED-M"));
    }

    /** 快速上架V2's 重置, once confirmed, clears what was typed. */
    @Test
    public void quickPutAwayV2ResetClearsTheScreen() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "shangjia", "kuaisushangjiav2"));
        EditText goods = screen.findViewById(R.id.on_shelves_no_edit);
        goods.setText("6901234500011");
        android.view.View reset = WmsSteps.control(screen, "重置");
        Screens.screenshot(screen, "wms_quick_putaway_v2");
        reset.performClick();
        WmsSteps.confirm("是否重置？");
        WmsSteps.await(screen, () -> WmsSteps.told("重置成功！"));
        assertEquals("", goods.getText().toString());
    }

    /** Quick put-away as allon, who may enter purchase prices, with the price input on (kept on the device): the typed price stays on the inbound order. */
    @Test
    public void quickPutAwayKeepsTheTypedPrice() throws Exception {
        Activity home = WmsSteps.wmsHomeWithRights(server, "allon", "allon123");
        JustSP.get().putBoolean("key_incount_price_local_onshelve", true);
        Activity screen = WmsSteps.open(WmsSteps.click(WmsSteps.open(WmsSteps.click(home, "shangjia")), "kuaisushangjia"));
        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "6901234500011");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_num_edit, "2");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.incount_price_edit, "8.8");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_in_edit, "A-01-01");
        WmsSteps.await(screen, () -> WmsSteps.told("商品上架成功！"));
        String ioId = WmsSteps.workLog(server, "快速上架").getJSONObject(0).getString("ioId");
        JSONObject io = (JSONObject) aspx(server, "/app/wms/InCount/InCount.aspx", "LoadInoutSkuSnInfo", new JSONObject().fluentPut("ioId", ioId).toJSONString());
        assertEquals("8.8", io.getJSONArray("items").getJSONObject(0).getString("price"));
    }

    /**
     * 进仓上架 as batchshelver (production batches on): goods kept by production batch are asked their batch, the batch list
     * (生产批次号列表) offers the batches their stock holds, and the chosen one lies on the bin.
     */
    @Test
    public void putAwayTakesTheChosenProductionBatch() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "batchshelver", "batchshelver123", "shangjia", "jincangshangjia"));
        WmsSteps.settle();
        WmsSteps.putAway(screen, "6901234500073", "3", "B-01-01");
        WmsSteps.await(screen, () -> WmsSteps.visible(screen.findViewById(R.id.product_view)));
        screen.findViewById(R.id.ll_select_batch_id).performClick();
        Intent asked = WmsSteps.nextStarted(screen);
        Activity list = WmsSteps.open(asked);
        WmsSteps.await(list, () -> WmsSteps.row(list, "PB250115") != null);
        assertTrue(Screens.texts(list).containsAll(List.of("PB250301", "2025-03-01", "PB250115", "2025-01-15")));
        ((android.widget.ListView) list.findViewById(R.id.supplier_list_listview)).performItemClick(null, 0, 0);
        Shadows.shadowOf(screen).receiveResult(asked, Shadows.shadowOf(list).getResultCode(), Shadows.shadowOf(list).getResultIntent());
        WmsSteps.await(screen, () -> WmsSteps.binQty(server, "B-01-01", "CAP004-BLK") == 3);
        JSONObject bin = (JSONObject) aspx(server, "/app/wms/Pack/ItemCount.aspx", "CheckBin", "B-01-01");
        assertTrue(bin.getJSONArray("items").stream().anyMatch(r -> "CAP004-BLK".equals(((JSONObject) r).getString("sku_id")) && "PB250301".equals(((JSONObject) r).getString("pb_id"))));
    }

    /** Put away by inbound order (按单上架): its lines, more than the staging area holds refused, then a quantity onto a bin. */
    @Test
    public void putAwayByOrder() throws Exception {
        JSONObject in = (JSONObject) aspx(server, "/app/wms/InCount/InCount.aspx", "InCount", new JSONObject().fluentPut("poId", "70001")
                .fluentPut("items", new JSONArray(List.of(new JSONObject().fluentPut("SkuId", "TS001-RED-L").fluentPut("Qty", 4)))).toJSONString());
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "shangjia", "andanshangjia"));
        WmsSteps.scan(screen, R.id.et_io_id, in.getString("io_id"));
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "TS001-RED-L") != null);
        WmsSteps.scan(screen, R.id.et_sku_id, "6901234500028");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.et_qty, "5");
        WmsSteps.await(screen, () -> WmsSteps.told("暂存位数量不足"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(screen, R.id.et_qty, "3");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.et_sku_id, "");
        WmsSteps.scan(screen, R.id.et_bin, "A-01-02");
        WmsSteps.await(screen, () -> WmsSteps.told("商品上架成功！"));
        assertEquals(new BigDecimal(28), WmsSteps.stock(server, "A-01-02", "TS001-RED-L"));
        assertEquals(BigDecimal.ONE, WmsSteps.stock(server, "进货暂存位", "TS001-RED-L"));
    }

    /** Put away from a mobile bin (移动仓位上架): no mobile bin refused, then a SKU from the cart onto a bin. */
    @Test
    public void putAwayFromMobileBin() throws Exception {
        BigDecimal before = WmsSteps.stock(server, "A-02-02", "SK003-WHT");
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "shangjia", "ydcwsj"));
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.et_dynamic_bin, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描移动仓位"));

        WmsSteps.scan(screen, R.id.et_dynamic_bin, "M-CART-01");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.et_sku_id, "6901234500066");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.et_qty, "2");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.et_bin, "A-02-02");
        WmsSteps.await(screen, () -> WmsSteps.stockOrZero(server, "A-02-02", "SK003-WHT").compareTo(before.add(new BigDecimal(2))) == 0);
        assertEquals(new BigDecimal(4), WmsSteps.stock(server, "M-CART-01", "SK003-WHT"));
    }

    /**
     * Defective put-away (次品上架) into a lock warehouse, as allon, whose company makes child lock warehouses for defective
     * goods: the virtual warehouse input switched on in the put-away settings, the company's lock warehouse of the
     * defective kind offered, a SKU from the defective staging area, its quantity and a bin, refused until it is chosen.
     */
    @Test
    public void defectivePutAwayIntoLockWarehouse() throws Exception {
        Activity screen = WmsSteps.openShown(WmsSteps.menu(server, "allon", "allon123", "shangjia", "cipinshangjia"));
        aspx(server, "/app/wms/Pack/MovePack.aspx", "MoveSkuAction", "A-01-01", "次品暂存位", "TS001-RED-M", "", "3");
        BigDecimal before = WmsSteps.stockOrZero(server, "A-02-02", "TS001-RED-M");
        WmsSteps.switchInSettings(screen, R.id.ssi_input_virtual, R.id.right_switch);
        Spinner lock = screen.findViewById(R.id.lwv_virtual).findViewById(R.id.spinner_wh_name);
        WmsSteps.await(screen, () -> lock.getCount() == 2);
        assertTrue(WmsSteps.visible(lock));
        assertEquals("全功能次品锁定仓", lock.getItemAtPosition(1));

        WmsSteps.putAway(screen, "6901234500011", "2", "A-02-02");
        WmsSteps.await(screen, () -> WmsSteps.told("请选择虚拟仓"));
        lock.setSelection(1);
        WmsSteps.scan(screen, R.id.on_shelves_in_edit, "A-02-02");
        WmsSteps.await(screen, () -> WmsSteps.stockOrZero(server, "A-02-02", "TS001-RED-M").compareTo(before.add(new BigDecimal(2))) == 0);
        assertEquals(BigDecimal.ONE, WmsSteps.stock(server, "次品暂存位", "TS001-RED-M"));
    }

    /** AGV put-away (AGV上架): no box refused, then a box's transport task from its bin; the AGV task list holds it. */
    @Test
    public void agvPutAway() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "allon", "allon123", "agv", "agvshangjia"));
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_packet_edit, "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描箱号"));

        WmsSteps.scan(screen, R.id.on_shelves_packet_edit, "P00001");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_from_edit, "B-01-01");
        WmsSteps.settle();
        WmsSteps.scan(screen, R.id.on_shelves_to_edit, "A-02-02");
        WmsSteps.await(screen, () -> WmsSteps.told("指令发送成功！"));
        JSONObject tasks = (JSONObject) aspx(server, "/app/wms/ToPack/ToBin.aspx", "LoadAGVTasks",
                new JSONObject().fluentPut("page_index", 1).fluentPut("page_size", 25).fluentPut("status", "WaitReception").toJSONString());
        assertEquals("P00001", tasks.getJSONArray("datas").getJSONObject(0).getString("pack_id"));
        assertEquals("A-02-02", tasks.getJSONArray("datas").getJSONObject(0).getString("end_point"));
    }

    /** The bin the server's box lookup (Combine.aspx LoadPackInfo) gives for this box. */
    private String packBin(String packId) {
        try {
            Object info = aspx(server, "/app/wms/Combine.aspx", "LoadPackInfo", packId);
            return info instanceof JSONObject ? ((JSONObject) info).getString("bin") : String.valueOf(info);
        } catch (Exception e) {
            return null;
        }
    }

    /** 普通上架 under intelligent replenishment (allon): the goods' stock capacity set on the screen becomes their upper limit on the server. */
    @Test
    public void putAwaySetsTheStockCapacity() throws Exception {
        Activity screen = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "shangjia", "putongshangjia"));
        WmsSteps.scan(screen, R.id.on_shelves_no_edit, "6901234500066");
        // 106 on bins and 5 on the general staging area.
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.tv_pick_temp_qty).equals("拣货暂存：111"));
        screen.findViewById(R.id.tv_stock_capacity_max).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.count_qty_edit)).setText("120");
        dialog.findViewById(R.id.btn_commit).performClick();
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.tv_stock_capacity_max).contains("120"));
        WmsSteps.layOut(screen);
        Screens.screenshot(screen, "WmsInboundPutawayTest-stockCapacity");
        JSONObject bins = JSONObject.parseObject(WmsSteps.api(server, "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", "{\"SkuId\":\"SK003-WHT\",\"FromWarehouseType\":\"default\"}"));
        assertEquals(120, bins.getJSONObject("sku_capacity_info").getIntValue("max_qty"));
    }
}
