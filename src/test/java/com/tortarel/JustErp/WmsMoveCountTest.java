package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.ErpStockFreezeActivity;
import com.tortarel.JustErp.app.wms.erp.inventorycount.ui.ErpInventoryCountDstActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Moving stock (take off a bin, move and open a box, freeze) and counting, from the app's start:
 * login on the stand-in server, the WMS home (app.wms.MainActivity), its menu tile (and sub-menu tile), then the job's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsMoveCountTest extends ServerTestBase {

    /** 下架: an empty bin is refused; bin, SKU and quantity take the goods off the bin into the warehouse's staging area. */
    @Test
    public void takeOffBin() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "xiajia", null));
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_goods_in_edit), "");
        WmsSteps.await(screen, () -> WmsSteps.told("仓位不能为空！"));

        WmsSteps.scan((EditText) screen.findViewById(R.id.move_goods_in_edit), "A-01-01");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.move_goods_no_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_goods_no_edit), "TS001-RED-M");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.move_goods_num_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_goods_num_edit), "4");
        WmsSteps.await(screen, () -> WmsSteps.told("操作成功"));
        assertEquals(36, WmsSteps.binQty(server, "A-01-01", "TS001-RED-M"));
        assertEquals("4", WmsSteps.text(screen, R.id.move_goods_off_shelves_text));
    }

    /** 下架 with a bin label's code |A-01-01|TS001-RED-M scanned as the goods: the SKU after the bin is looked up and taken off the bin. */
    @Test
    public void takeOffLooksUpTheSkuOfABinAndSkuCode() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "xiajia", null));
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_goods_in_edit), "A-01-01");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.move_goods_no_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_goods_no_edit), "|A-01-01|TS001-RED-M");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.move_goods_num_edit).isFocused());
        assertEquals("TS001-RED-M", WmsSteps.text(screen, R.id.move_goods_no_edit));
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_goods_num_edit), "4");
        WmsSteps.await(screen, () -> WmsSteps.told("操作成功"));
        assertEquals(36, WmsSteps.binQty(server, "A-01-01", "TS001-RED-M"));
    }

    /** 移箱: a box code, then the bin, moves the box there on the server. */
    @Test
    public void moveBox() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "yixiang", null));
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_box_out_edit), "P00001");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.move_goods_info_text).startsWith("JN002-BLU-30"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_box_in_edit), "A-02-02");
        WmsSteps.await(screen, () -> WmsSteps.told("移箱成功"));
        assertTrue(WmsSteps.text(screen, R.id.move_goods_bin_text).contains("A-02-02(1箱)"));
        assertTrue(aspx(server, "/app/wms/Pack/PackCount.aspx", "LoadBinInfo", "A-02-02").toString().contains("P00001"));
    }

    /** 开箱: an unknown box is refused with the server's word; a box opened puts its goods on its bin. */
    @Test
    public void openBox() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "kaixiang", null));
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_box_out_edit), "P09999");
        WmsSteps.await(screen, () -> WmsSteps.told("箱号【P09999】不存在"));
        WmsSteps.dismissDialog();
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_box_out_edit), "P00001");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.send_result_text).contains("P00001开箱成功"));
        assertEquals(18, WmsSteps.binQty(server, "B-01-01", "JN002-BLU-30"));
    }

    /** 冻结库存: more than the bin holds is refused; bin, SKU and quantity freeze that much of the bin's stock on the server. */
    @Test
    public void freezeStock() throws Exception {
        // dongjiekucun shows only with IsOpenWmsPackFreeze: the second company's user.
        Activity screen = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "allon", "allon123"), "冻结库存"));
        assertEquals(ErpStockFreezeActivity.class, screen.getClass());
        assertEquals("冻结库存", WmsSteps.text(screen, R.id.top_title));
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_bin), "A-01-01");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.et_sku_id).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku_id), "TS001-RED-M");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.et_sku_qty).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku_qty), "50");
        WmsSteps.await(screen, () -> WmsSteps.told("输入数量50大于仓内库存数量40"));
        WmsSteps.dismissDialog();
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku_qty), "5");
        WmsSteps.await(screen, () -> WmsSteps.told("操作成功"));
        assertEquals(5, freezeQty("A-01-01", "TS001-RED-M"));
    }

    private int freezeQty(String location, String sku) throws Exception {
        JSONObject info = (JSONObject) aspx(server, "/app/wms/Pack/ItemCount.aspx", "CheckBin", location);
        for (Object row : info.getJSONArray("items")) {
            if (sku.equals(((JSONObject) row).getString("sku_id"))) return ((JSONObject) row).getIntValue("freeze_qty");
        }
        return 0;
    }

    /** The packs the server has on BIN, as the screens' next LoadBinInfo shows them. */
    private String packsOn(String bin) throws Exception {
        return ((JSONObject) aspx(server, "/app/wms/Pack/PackCount.aspx", "LoadBinInfo", bin)).getString("PackIds");
    }

    /** What the main warehouse holds of SKU, as the count screen's next /webapi/WmsApi/Inventory/Getlist shows it. */
    private int warehouseQty(String sku) throws Exception {
        JSONObject reply = post(server, "/webapi/WmsApi/Inventory/Getlist", "{\"data\":{\"whId\":1,\"SkuIds\":[\"" + sku + "\"]}}");
        return reply.getJSONArray("data").getJSONObject(0).getIntValue("qty");
    }

    /**
     * 商品盘点(仓位): nothing counted is refused; a SKU scanned twice adds up in one row, and 确认盘点 makes the sum
     * the warehouse's stock of the SKU.
     */
    @Test
    public void countWarehouse() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "pandian", "shangpinpandian-cw"));
        screen.findViewById(R.id.submit_btn).performClick();
        WmsSteps.await(screen, () -> WmsSteps.told("没有盘点数据"));

        for (String qty : new String[]{"30", "5"}) {
            WmsSteps.scan((EditText) screen.findViewById(R.id.goods_no_edit), "TS001-BLK-M");
            WmsSteps.await(screen, () -> screen.findViewById(R.id.qty_edit).isFocused());
            WmsSteps.scan((EditText) screen.findViewById(R.id.qty_edit), qty);
            WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_no_edit).isFocused());
        }
        androidx.recyclerview.widget.RecyclerView rows = screen.findViewById(R.id.rv_sku_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        WmsSteps.await(screen, () -> WmsSteps.row(screen, " x 35") != null);
        screen.findViewById(R.id.submit_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.told("已更新，盘点数量：[35]"));
        assertEquals(35, warehouseQty("TS001-BLK-M"));
    }

    /**
     * 商品盘点 for batchkeeper (production batches on, packs off): the goods' stock rows show, and a row's count becomes its place's stock;
     * a batch goods' row shows its stock's batch and produced date, and its count becomes that batch's stock.
     */
    @Test
    public void countGoodsByTheirStockRows() throws Exception {
        Intent next = WmsSteps.menu(server, "batchkeeper", "batchkeeper123", "pandian", "shangpinpandian");
        assertEquals(ErpInventoryCountDstActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = WmsSteps.open(next);
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku), "JN002-BLU-32");
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "B-01-02") != null);
        ((EditText) WmsSteps.find(screen, v -> v.getId() == R.id.et_inventory_qty).get(0)).setText("8");
        screen.findViewById(R.id.btn_confirm).performClick();
        WmsSteps.await(screen, () -> "盘点成功".equals(WmsSteps.toast()));
        assertEquals(8, WmsSteps.binQty(server, "B-01-02", "JN002-BLU-32"));

        // CAP004-BLK's two batches put away onto B-01-01: 2 of PB250115 (produced 2025-01-15) and 3 of PB250301
        shelveBatch("补货暂存位", "PB250115", "2025-01-15", 2);
        shelveBatch("进货暂存位", "PB250301", "2025-03-01", 3);
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku), "CAP004-BLK");
        java.util.function.Supplier<List<android.view.View>> row = () -> WmsSteps.find(screen, v -> v.getParent() instanceof androidx.recyclerview.widget.RecyclerView
                && WmsSteps.allTexts(v).contains("B-01-01") && WmsSteps.allTexts(v).contains("PB250115/2025-01-15/"));
        WmsSteps.await(screen, () -> !row.get().isEmpty());
        ((EditText) row.get().get(0).findViewById(R.id.et_inventory_qty)).setText("5");
        screen.findViewById(R.id.btn_confirm).performClick();
        WmsSteps.await(screen, () -> batchQty("B-01-01", "PB250115") == 5);
        assertEquals(3, batchQty("B-01-01", "PB250301"));
    }

    /** 商品盘点 with decimal quantities on: a digit typed before a count of four decimals goes into its integer part (1.2345 becomes 91.2345). */
    @Test
    public void countWithFourDecimalsTakesADigitBeforeThem() throws Exception {
        Intent next = WmsSteps.menu(server, "batchkeeper", "batchkeeper123", "pandian", "shangpinpandian");
        WmsConfig.getInstance().getConfig().IsInventoryQtyUseDecimal = true;
        Activity screen = WmsSteps.open(next);
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku), "JN002-BLU-32");
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "B-01-02") != null);
        EditText qty = (EditText) WmsSteps.find(screen, v -> v.getId() == R.id.et_inventory_qty).get(0);
        qty.setText("1.2345");
        qty.setSelection(0);
        qty.getText().insert(qty.getSelectionStart(), "9");
        assertEquals("91.2345", qty.getText().toString());
    }

    /** Puts QTY of CAP004-BLK away from a staging area onto B-01-01 as a production BATCH (produced on DATE), as batchkeeper's put-away sends it. */
    private void shelveBatch(String from, String batch, String date, int qty) {
        JSONObject d = new JSONObject().fluentPut("skuId", "CAP004-BLK").fluentPut("fromPackId", from).fluentPut("bin", "B-01-01").fluentPut("qty", qty)
                .fluentPut("batchId", batch).fluentPut("producedDate", date);
        assertEquals(0, post(server, "/webapi/WmsApi/Shelve/SkuShelve", new JSONObject().fluentPut("uid", "20062").fluentPut("data", d).toJSONString()).getIntValue("code"));
    }

    /** The quantity of CAP004-BLK's production batch at a place, as the server's CheckBin shows its rows (pb_id). */
    private int batchQty(String place, String batch) {
        for (Object r : ((JSONObject) aspx(server, "/app/wms/Pack/ItemCount.aspx", "CheckBin", place)).getJSONArray("items"))
            if ("CAP004-BLK".equals(((JSONObject) r).getString("sku_id")) && batch.equals(((JSONObject) r).getString("pb_id"))) return ((JSONObject) r).getIntValue("qty");
        return 0;
    }

    /** The reduced WMS home that basicbatch (a company without packs or PDA menus, production batches on) reaches by answering the PDA question after the login: its 盘点 opens the batch count. */
    @Test
    public void theReducedHomesCountOpensTheBatchCount() throws Exception {
        Activity home = WmsSteps.openShown(Screens.pdaHome(server.port(), "basicbatch", "basicbatch123"));
        WmsSteps.await(home, () -> WmsSteps.textView(home, "简版商贸有限公司") != null);
        WmsSteps.textView(home, "盘点").performClick();
        assertEquals(ErpInventoryCountDstActivity.class.getName(), WmsSteps.nextStarted(home).getComponent().getClassName());
    }

    /** 箱盘点: a box scanned twice is refused; the bin, its boxes, then 确认盘点 put the boxes on the bin on the server. */
    @Test
    public void countBoxesInBin() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "pandian", "xiangpandian"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.bin_edit), "A-02-02");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.pack_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.pack_edit), "P00001");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.info_count_now_text).equals("1"));
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "删除") != null);
        WmsSteps.scan((EditText) screen.findViewById(R.id.pack_edit), "P00001");
        WmsSteps.await(screen, () -> WmsSteps.told("不要重复扫描箱号"));

        screen.findViewById(R.id.confirm_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.told("盘点完成"));
        assertEquals("P00001", packsOn("A-02-02"));
    }

    /** 单一商品按箱盘点: a box of another SKU than the first is refused; the boxes of one SKU are counted onto the bin. */
    @Test
    public void countOneSkuByBox() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "pandian", "dyspaxpd"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.bin_edit), "A-02-02");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.pack_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.pack_edit), "P00001");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.info_count_now_text).equals("1"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.pack_edit), "P00002");
        WmsSteps.await(screen, () -> WmsSteps.told("箱【P00002】的商品是【TS001-RED-L】，不是【JN002-BLU-30】"));
        WmsSteps.dismissDialog();

        screen.findViewById(R.id.confirm_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.told("盘点完成"));
        assertEquals("P00001", packsOn("A-02-02"));
    }

    /** 门店盘点: an unknown shop is refused; shop, SKU and count, then 确认盘点, make it the shop's stock on the server. */
    @Test
    public void countShop() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "pandian", "mendianpandian"));
        Field shops = screen.getClass().getDeclaredField("posShops");
        shops.setAccessible(true);
        WmsSteps.await(screen, () -> {
            try {
                return !((java.util.Map<?, ?>) shops.get(screen)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_position_edit), "49999");
        WmsSteps.await(screen, () -> WmsSteps.told("未找到门店或分仓号"));

        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_position_edit), "40002");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_no_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_no_edit), "TS001-RED-M");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_count_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_count_edit), "6");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.info_goods_scan_qty_text).equals("6"));
        screen.findViewById(R.id.confirm_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.told("操作成功！"));
        assertEquals(6, ((JSONObject) aspx(server, "/app/wms/Pack/ItemCount.aspx", "GetPosShopInventory", "-40002", "TS001-RED-M")).getIntValue("Qty"));
    }

    /** 巡仓盘点: an empty bin is refused; bin, SKU and count, then 确认盘点, make the count the bin's stock on the server. */
    @Test
    public void tourCount() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "pandian", "xuncangpandian"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_position_edit), "");
        WmsSteps.await(screen, () -> WmsSteps.told("请扫描仓位"));

        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_position_edit), "A-01-02");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_no_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_no_edit), "TS001-RED-L");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_count_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_count_edit), "20");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_no_edit).isFocused());
        WmsSteps.await(screen, () -> WmsSteps.row(screen, "盘点前库存") != null);
        screen.findViewById(R.id.confirm_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.told("已更新，盘点数量：[20]"));
        assertEquals(20, WmsSteps.binQty(server, "A-01-02", "TS001-RED-L"));
    }

    /** From the task LIST, 盘点计划 1 opened: the count screen, once it names A-01-01 as the bin to count. */
    private static Activity openCountPlan1(Activity list) throws Exception {
        WmsSteps.await(list, () -> WmsSteps.row(list, "盘点计划 1") != null);
        android.widget.ListView tasks = list.findViewById(R.id.phone_menu_list);
        tasks.performItemClick(WmsSteps.row(list, "盘点计划 1"), 0, 0);
        Activity screen = WmsSteps.open(WmsSteps.nextStarted(list));
        EditText bin = screen.findViewById(R.id.bin_edit);
        WmsSteps.await(screen, () -> "A-01-01".contentEquals(String.valueOf(bin.getHint())));
        return screen;
    }

    /** 盘点任务: the task list opens the task; a bin outside the task is refused; the bin the task names, SKU and count save the bin's count. */
    @Test
    public void countTask() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.menu(server, "pandian", "pandianrenwu"));
        Activity screen = openCountPlan1(list);
        EditText bin = screen.findViewById(R.id.bin_edit);
        WmsSteps.scan(bin, "B-01-01");
        WmsSteps.await(screen, () -> WmsSteps.told("仓位【B-01-01】不在盘点任务内，请按提示盘点"));
        WmsSteps.dismissDialog();
        // The refusal asks the server for the next bin again, and its answer empties the bin field: let it come first.
        long until = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > until);

        WmsSteps.scan(bin, "A-01-01");
        // A task without boxes takes box codes and SKUs in one field: what is not a box is looked up as a SKU.
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_position_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_position_edit), "TS001-RED-M");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_count_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_count_edit), "38");
        screen.findViewById(R.id.confirm_btn).performClick();
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.told("已更新，盘点数量：[38]"));
        assertEquals(38, WmsSteps.binQty(server, "A-01-01", "TS001-RED-M"));
        WmsSteps.await(screen, () -> "A-01-02".contentEquals(String.valueOf(bin.getHint())));
    }

    /** 盘点任务 with packs off (batchkeeper): 重置 while counting a bin clears the count and reloads that same bin. */
    @Test
    public void resettingATaskCountReloadsTheSameBin() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.menu(server, "batchkeeper", "batchkeeper123", "pandian", "pandianrenwu"));
        Activity screen = openCountPlan1(list);
        EditText bin = screen.findViewById(R.id.bin_edit);
        WmsSteps.scan(bin, "A-01-01");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_position_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.goods_position_edit), "TS001-RED-M");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_count_edit).isFocused());
        screen.findViewById(R.id.reset_btn).performClick();
        WmsSteps.confirm("是否重置？");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.goods_position_edit).isFocused() || WmsSteps.errorShown() != null);
        assertEquals(null, WmsSteps.errorShown());
        assertEquals("A-01-01", bin.getText().toString());
    }

    /** 盘点任务 with boxes opened (task 2): a code with a quantity (JN002-BLU-30*2) counts into the box; a plain SKU then scanned in the first field waits for its count. */
    @Test
    public void countTaskSkuInTheFirstFieldWaitsForItsCount() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.menu(server, "pandian", "pandianrenwu"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "盘点计划 2") != null);
        ((android.widget.ListView) list.findViewById(R.id.phone_menu_list)).performItemClick(WmsSteps.row(list, "盘点计划 2"), 1, 1);
        Activity screen = WmsSteps.open(WmsSteps.nextStarted(list));
        EditText bin = screen.findViewById(R.id.bin_edit);
        WmsSteps.await(screen, () -> "B-01-01".contentEquals(String.valueOf(bin.getHint())));
        WmsSteps.scan(bin, "B-01-01");
        EditText first = screen.findViewById(R.id.goods_position_edit);
        WmsSteps.await(screen, first::isFocused);
        WmsSteps.scan(first, "P00001");
        EditText sku = screen.findViewById(R.id.goods_no_edit);
        WmsSteps.await(screen, sku::isFocused);
        WmsSteps.scan(sku, "JN002-BLU-30*2");
        WmsSteps.await(screen, () -> "2".equals(WmsSteps.text(screen, R.id.tv_stock_sku_qty_checked)));
        WmsSteps.scan(first, "TS001-RED-M");
        WmsSteps.await(screen, () -> "TS001-RED-M".equals(first.getText().toString()) && screen.findViewById(R.id.goods_count_edit).isFocused());
        WmsSteps.settle();
        assertEquals("0", WmsSteps.text(screen, R.id.tv_stock_sku_qty_checked));
    }

    /** Taking off a bin: a SKU that the bin does not hold is refused with the server's word, the SKU field emptied and the stock kept. */
    @Test
    public void takeOffRefusesSkuNotOnBin() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "xiajia", null));
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_goods_in_edit), "A-01-01");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.move_goods_no_edit).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_goods_no_edit), "JN002-BLU-30");
        WmsSteps.await(screen, () -> WmsSteps.told("【A-01-01】上没有商品【JN002-BLU-30】"));
        assertEquals("", WmsSteps.text(screen, R.id.move_goods_no_edit));
        assertEquals(40, WmsSteps.binQty(server, "A-01-01", "TS001-RED-M"));
        assertEquals(12, WmsSteps.binQty(server, "B-01-01", "JN002-BLU-30"));
    }

    /** Moving a box: an unknown box and an unknown bin are refused with the server's word; the box stays where it was. */
    @Test
    public void moveBoxRefusesUnknownBoxAndBin() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "yixiang", null));
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_box_out_edit), "P09999");
        WmsSteps.await(screen, () -> WmsSteps.told("箱号【P09999】不存在"));
        WmsSteps.dismissDialog();
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_box_out_edit), "P00001");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.move_goods_info_text).startsWith("JN002-BLU-30"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.move_box_in_edit), "ZZ-99-99");
        WmsSteps.await(screen, () -> WmsSteps.told("仓位【ZZ-99-99】不存在"));
        assertEquals("", WmsSteps.text(screen, R.id.move_box_in_edit));
        assertEquals("P00001", packsOn("B-01-01"));
    }

    /** Counting boxes: a bin confirmed with no box scanned is counted empty, so the box the server had there is gone. */
    @Test
    public void countBoxesOfEmptyBin() throws Exception {
        Activity screen = WmsSteps.open(WmsSteps.menu(server, "pandian", "xiangpandian"));
        WmsSteps.scan((EditText) screen.findViewById(R.id.bin_edit), "B-01-01");
        WmsSteps.await(screen, () -> WmsSteps.text(screen, R.id.info_count_stock_text).equals("1"));
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("未扫描箱,确认盘空仓位", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.told("盘点完成"));
        assertEquals("", packsOn("B-01-01"));
    }

    /** Freezing in a box: a box freezes only whole, which the screen asks to confirm; then all of the box's stock is frozen. */
    @Test
    public void freezeBoxFreezesAllOfIt() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        Activity screen = WmsSteps.open(new Intent(login, ErpStockFreezeActivity.class));
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_bin), "P00001");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.et_sku_id).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku_id), "JN002-BLU-30");
        WmsSteps.await(screen, () -> screen.findViewById(R.id.et_sku_qty).isFocused());
        WmsSteps.scan((EditText) screen.findViewById(R.id.et_sku_qty), "2");
        WmsSteps.await(screen, () -> WmsSteps.told("实物箱只能整箱冻结，请确认"));
        WmsSteps.confirmDialog();
        WmsSteps.await(screen, () -> WmsSteps.told("操作成功"));
        assertEquals(6, freezeQty("P00001", "JN002-BLU-30"));
    }
}
