/*
 * Covers quick-sale picking, label and unique-code scanning, seeding, and the WMS settings and
 * tool screens. Each test opens its screen through WmsSteps.menuShown or workloadEntry, drives it,
 * and proves the result through aspx, WmsSteps.api, JustSP or AppConfig. tapCell and soundOption
 * poll under Screens.waitFor with a layout pass each time, because a RecyclerView only has
 * children once laid out. seedRow scrolls the list row by row for the same reason. row and
 * settingSwitch search lists by text, editTexts walks a dialog's view tree in order, and
 * fullPickBins reads the full-send bin list that several tests use as proof.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpFullPickActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpQuickSaleBySnActivity;
import com.tortarel.JustErp.app.wms.erp.p2d.ui.ErpQuickSalePickActivity;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.activity.ErpTopSpeedSaleLabelScanActivity;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.activity.PickupArrivedActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Quick sale (P2D) and the WMS tools, from the app's start: login on the stand-in server, the WMS home
 * (app.wms.MainActivity, what /wms/main opens), its menu tile (and sub-menu tile), then the job's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsP2DToolsTest extends ServerTestBase {

    /** Taps the grid cell that shows TEXT. */
    private static void tapCell(Activity activity, RecyclerView grid, String text) throws Exception {
        // A one-element array lets the lambda store the cell, since a captured local must stay
        // effectively final.
        View[] cell = new View[1];
        Screens.waitFor(() -> {
            // Lays the activity out on every poll, so the grid's children exist and carry their
            // bound texts.
            WmsSteps.layOut(activity);
            for (int i = 0; i < grid.getChildCount(); i++) {
                // There is no break, so if several cells match, the last one found is kept.
                if (WmsSteps.allTexts(grid.getChildAt(i)).contains(text)) cell[0] = grid.getChildAt(i);
            }
            return cell[0] != null;
        });
        // The click happens after the wait, once the cell has been found.
        cell[0].performClick();
    }

    /** The row of the seeding list that shows SKU, the list scrolled to each of its rows in turn. */
    private static View seedRow(Activity activity, RecyclerView rows, String sku) {
        // A null adapter ends the loop at once and the method returns null, so a caller's await
        // simply polls again.
        for (int p = 0; rows.getAdapter() != null && p < rows.getAdapter().getItemCount(); p++) {
            // Only rows on screen are children, so each position is scrolled to and laid out
            // before its children are checked. The first child whose tv_sku_id equals the SKU is
            // returned.
            rows.scrollToPosition(p);
            WmsSteps.layOut(activity);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView id = rows.getChildAt(i).findViewById(R.id.tv_sku_id);
                if (id != null && id.getText().toString().equals(sku)) return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The seeding search (播种查询条件设置) of 快销播种查询, opened by allon from its tile. */
    private Activity seedSearch() throws Exception {
        // The seeding list is opened first, and its top-right setting button starts the search
        // screen that is returned.
        Activity seed = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "kxbzcx", null));
        seed.findViewById(R.id.top_right_setting).performClick();
        return WmsSteps.openShown(WmsSteps.nextStarted(seed));
    }

    private String fullPickBins() {
        // Lists the full-send bins that still have orders. "[]" means no bin is left to pick.
        return String.valueOf(aspx(server, "/app/wms/P2D/CreateCheckout.aspx", "DistrictList", "{\"SendMode\":\"full_send\",\"OrderRange\":\"0\"}"));
    }

    @Test
    public void quickSaleFullPickScansTheOrdersCodesAndFinishesTheBatch() throws Exception {
        ErpFullPickActivity zones = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "kuaixiaojianhuo", "zhengdanjianxuan"));
        // Picking a zone loads its boxes, and tapping a box starts the pick screen.
        tapCell(zones, zones.findViewById(R.id.zoom_ry), "快销A区");
        RecyclerView boxes = zones.findViewById(R.id.box_ry);
        tapCell(zones, boxes, "KX-A-01");
        WmsSteps.layOut(zones);
        // After the tap only the chosen box is left in the grid.
        assertEquals(1, boxes.getAdapter().getItemCount());

        ErpQuickSalePickActivity pick = WmsSteps.openShown(WmsSteps.nextStarted(zones));
        Screens.waitFor(() -> "KX-A-01".equals(((TextView) pick.findViewById(R.id.tv_pick_bin)).getText().toString()));
        EditText sn = pick.findViewById(R.id.edit_sku);
        WmsSteps.scan(sn, "KX250003");
        // A unique code out of turn is refused, and the message names the code expected next.
        WmsSteps.waitForMessage("扫描唯一码有误，正确的唯一码为KX250001");
        // The dialog is dismissed so the next scan reaches the field.
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(sn, "KX250001");
        // The first right code counts at once, with no wait: 1 picked.
        assertEquals("1", ((TextView) pick.findViewById(R.id.tv_pick_qty)).getText().toString());
        WmsSteps.scan(sn, "KX250002");
        // The second code completes the order, and the pick screen finishes itself.
        Screens.waitFor(pick::isFinishing);
        // With its only order picked, no full-send bin is left.
        assertEquals("[]", fullPickBins());
    }

    /** 废单拣选 (the second company's quick-sale tile): a cancelled order's bin is finished with 完成拣货; the order leaves its bin, which is offered no more. */
    @Test
    public void cancelledOrderPickFinishedWithItsButtonFreesTheBin() throws Exception {
        ErpFullPickActivity boxes = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "kuaixiaojianhuo", "feidanjianxuan"));
        // The box grid's search field carries the hint "搜索".
        assertEquals("搜索", ((EditText) boxes.findViewById(R.id.wave_sku_search_edit)).getHint().toString());
        tapCell(boxes, boxes.findViewById(R.id.box_ry), "KX-B-01");
        Screens.screenshot(boxes, "p2d_cancelled_bins");
        ErpQuickSalePickActivity pick = WmsSteps.openShown(WmsSteps.nextStarted(boxes));
        // The pick screen opens on batch 70001.
        Screens.waitFor(() -> WmsSteps.text(pick, R.id.top_title).equals("批次号：70001"));
        Screens.screenshot(pick, "p2d_cancelled_pick");
        pick.findViewById(R.id.btn_finish_pick).performClick();
        // The finish button opens a popup, and its commit button confirms the finish.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(pick::isFinishing);
        // No bin with cancelled orders is left.
        assertEquals("[]", String.valueOf(aspx(server, "/app/wms/P2D/CreateCheckout.aspx", "DistrictList", "{\"SendMode\":\"cancel_order\",\"OrderRange\":\"0\"}")));
        // The work log records that cancelled order 95003 was taken out of KX-B-01.
        assertTrue(WmsSteps.api(server, "/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"快销拣货\"]}").contains("废单95003 快销位KX-B-01 已拣出"));
    }

    @Test
    public void uniqueCodeRegistrationCompletesTheOrderForWholePicking() throws Exception {
        ErpQuickSaleBySnActivity register = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "weiyimasaomiao", null));
        EditText sn = register.findViewById(R.id.sn_edit);
        // An empty scan is refused with a prompt to check the unique code.
        WmsSteps.scan(sn, "");
        WmsSteps.waitForMessage("请确认是否是唯一码");
        WmsSteps.scan(sn, "KX259999");
        WmsSteps.waitForMessage("唯一码【KX259999】不存在");
        ShadowDialog.getLatestDialog().dismiss();
        // The unknown code KX259999 changes nothing, so KX-A-02 is still not offered for full
        // picking.
        assertTrue(!fullPickBins().contains("KX-A-02"));

        WmsSteps.scan(sn, "KX250004");
        TextView info = register.findViewById(R.id.tv_info);
        Screens.waitFor(() -> info.getText().toString().equals("唯一码【KX250004】到货登记成功"));
        // Registering KX250004 completes its order, so its bin KX-A-02 joins the full-send list.
        assertTrue(fullPickBins().contains("KX-A-02"));
        // The same code in lower case counts as already scanned, and the message quotes the
        // scanned text as typed.
        WmsSteps.scan(sn, "kx250004");
        WmsSteps.waitForMessage("唯一码[kx250004] 已扫描！");
    }

    @Test
    public void labelScanWithCabinetCheckTakesOnlyTheCabinetsOwnLabels() throws Exception {
        ErpTopSpeedSaleLabelScanActivity scan = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "kxbqsm", null));
        ((CompoundButton) WmsSteps.textView(scan, "校验播种柜")).setChecked(true);
        EditText sn = scan.findViewById(R.id.sn_edit);
        WmsSteps.scan(sn, "");
        WmsSteps.waitForMessage("校验播种柜不能为空！");
        // Reads the screen's private mBindIdList by reflection and waits until it is set before
        // scanning a label.
        Screens.waitFor(() -> ReflectionHelpers.getField(scan, "mBindIdList") != null);
        WmsSteps.scan(sn, "KX250004");
        // With the check on, a label scanned before any cabinet is refused.
        WmsSteps.waitForMessage("请先扫描播种柜！");

        WmsSteps.scan(sn, "KX-A-01");
        TextView cabinet = scan.findViewById(R.id.tv_sn_info);
        // A cabinet code is taken at once and shown as the current cabinet.
        assertEquals("KX-A-01", cabinet.getText().toString());
        WmsSteps.scan(sn, "KX250004");
        // KX250004 belongs to KX-A-02, so it is refused while KX-A-01 is current.
        WmsSteps.waitForMessage("快销标签【KX250004】属于播种柜KX-A-02，不是KX-A-01");
        ShadowDialog.getLatestDialog().dismiss();

        // Scanning KX-A-02 switches the current cabinet, and the same label is then accepted.
        WmsSteps.scan(sn, "KX-A-02");
        WmsSteps.scan(sn, "KX250004");
        TextView info = scan.findViewById(R.id.tv_info);
        Screens.waitFor(() -> info.getText().toString().equals("唯一码【KX250004】已到货，放入播种柜KX-A-02"));
        // One label has been taken.
        assertEquals("已扫描：1", ((TextView) scan.findViewById(R.id.tv_check_sku_qty)).getText().toString());
        // The label's arrival completes the order, so KX-A-02 is offered for full picking.
        assertTrue(fullPickBins().contains("KX-A-02"));
    }

    @Test
    public void stallPickupArrivalAsksTheQuantityOfAScannedSku() throws Exception {
        PickupArrivedActivity arrived = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "nhbqsm", null));
        EditText code = arrived.findViewById(R.id.sn_edit);
        WmsSteps.scan(code, "");
        WmsSteps.waitForMessage("请扫描");
        TextView info = arrived.findViewById(R.id.tv_info);
        WmsSteps.scan(code, "6901234500011");
        // A barcode with nothing waiting is reported without asking for a quantity.
        Screens.waitFor(() -> info.getText().toString().equals("【6901234500011】没有待到仓的拿货"));

        WmsSteps.scan(code, "6901234500035");
        // Barcode 6901234500035 has 5 pieces waiting, so a quantity is asked.
        Screens.waitFor(() -> info.getText().toString().equals("请输入到仓数量，待到仓5件"));
        EditText qty = arrived.findViewById(R.id.arrive_num_edit);
        WmsSteps.scan(qty, "6");
        // 6 is more than the 5 waiting and is refused.
        Screens.waitFor(() -> info.getText().toString().equals("到仓数量6超过待到仓数量5"));
        WmsSteps.scan(qty, "3");
        Screens.waitFor(() -> "已到货数量：3".equals(((TextView) arrived.findViewById(R.id.tv_check_sku_qty)).getText().toString()));
        // 3 of the 5 arrive, so the stall receipt shows 5 - 3 = 2 still waiting.
        assertTrue(WmsSteps.api(server, "/webapi/WmsApi/PDAP2DSkuSn/StallInReceive", "{\"skuSn\":\"TS001-BLK-M\"}").contains("待到仓2件"));
    }

    @Test
    public void quickSaleSeedingSeedsTheWaitingPiecesIntoTheCabinet() throws Exception {
        Activity seed = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "kxbzcx", null));
        RecyclerView rows = seed.findViewById(R.id.rv_p2d_seed);
        View[] row = new View[1];
        // The assignment inside the condition keeps the row that was found for the assertions
        // below.
        WmsSteps.await(seed, () -> (row[0] = seedRow(seed, rows, "SK003-WHT")) != null);
        assertEquals("1", ((TextView) row[0].findViewById(R.id.tv_wait_seed_qty)).getText().toString());
        row[0].findViewById(R.id.tv_seed).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("待播：1", ((TextView) dialog.findViewById(R.id.tv_seed_status)).getText().toString());
        // Only 1 piece waits, so raising the quantity above it is refused.
        dialog.findViewById(R.id.iv_add).performClick();
        WmsSteps.waitForMessage("数量不能超过待播种数");

        // The dialog's confirm button is found by its text within the dialog's window.
        WmsSteps.control(dialog.getWindow().getDecorView(), "确定").performClick();
        WmsSteps.waitForMessage("播种成功");
        // The row is looked up again, since the list reloads after seeding and old row views may
        // be rebound.
        Screens.waitFor(() -> seedRow(seed, rows, "SK003-WHT").findViewById(R.id.tv_seed_done).getVisibility() == View.VISIBLE);
        // The completed bind list holds SK003-WHT.
        assertTrue(WmsSteps.api(server, "/webapi/WmsApi/PDAP2DSkuSn/LoadBindManager", "{\"isComplete\":1}").contains("\"skuId\":\"SK003-WHT\""));
    }

    /** 选择商品 of the seeding search: the filter panel offers the seeding goods' states, categories and areas; the goods chosen under its filter come back to the search. */
    @Test
    public void seedSearchChoosesGoodsUnderTheFilterPanelsChoice() throws Exception {
        Activity search = seedSearch();
        search.findViewById(R.id.rl_select_sku).performClick();
        Intent pick = WmsSteps.nextStarted(search);
        Activity goods = WmsSteps.openShown(pick);
        View panel = goods.findViewById(R.id.v_search);
        WmsSteps.await(goods, () -> panel.getVisibility() == View.VISIBLE);
        // Waits for the panel's slide-in animation, so its heights are final.
        WmsSteps.settle(); // the panel slides in
        WmsSteps.layOut(goods);
        ViewGroup content = panel.findViewById(R.id.rl_content);
        for (int id : new int[]{R.id.tfl_seed_status, R.id.tfl_category_first, R.id.tfl_seed_area}) {
            // Each filter group must be inside rl_content, shown and laid out with a height.
            assertTrue(content.findViewById(id) == panel.findViewById(id) && WmsSteps.visible(content.findViewById(id)) && content.findViewById(id).getHeight() > 0);
        }
        assertTrue(content.findViewById(R.id.cb_sure) == panel.findViewById(R.id.cb_sure) && content.findViewById(R.id.cb_sure).getHeight() > 0);
        // Finds a filter tag by its name, and fails listing the group's texts when none matches.
        java.util.function.BiFunction<Integer, String, View> tag = (id, name) -> {   // the tag of the flow layout ID that shows NAME
            ViewGroup tags = content.findViewById(id);
            for (int i = 0; i < tags.getChildCount(); i++) {
                if (((TextView) tags.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(name)) return tags.getChildAt(i);
            }
            throw new AssertionError("no tag " + name + " in " + WmsSteps.allTexts(tags));
        };
        tag.apply(R.id.tfl_seed_status, "待播种").performClick();
        tag.apply(R.id.tfl_category_first, "T恤").performClick();
        // One tag is chosen in each of the three groups before the panel is confirmed.
        tag.apply(R.id.tfl_seed_area, "KX-A-").performClick();
        content.findViewById(R.id.cb_sure).performClick();

        RecyclerView rows = goods.findViewById(R.id.rv_p2d_product);
        View[] row = new View[1];
        WmsSteps.await(goods, () -> (row[0] = seedRow(goods, rows, "TS001-RED-L")) != null);
        // Two goods match the three filters, and TS001-RED-L is one of them.
        assertEquals(2, rows.getAdapter().getItemCount());
        // The chosen tags are shown joined with slashes in the order of the groups.
        assertEquals("待播种/T恤/KX-A-", WmsSteps.text(goods, R.id.tv_filter_value));
        row[0].performClick();
        WmsSteps.settle(); // the panel slides out
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("1", WmsSteps.text(goods, R.id.tv_select_qty));
        goods.findViewById(R.id.cb_sure).performClick();
        // Confirming the choice finishes the goods screen.
        assertTrue(goods.isFinishing());
        // Hands the goods screen's result code and intent to the search screen through its shadow,
        // as the reply to the pick intent.
        Shadows.shadowOf(search).receiveResult(pick, Shadows.shadowOf(goods).getResultCode(), Shadows.shadowOf(goods).getResultIntent());
        assertEquals("已选1个", WmsSteps.text(search, R.id.tv_sku_choose_num));
        assertEquals("TS001-RED-L", WmsSteps.text(search, R.id.tv_sku_choose_des));
        // The one goods chosen also counts as one chosen area on the search screen.
        assertEquals("已选1个", WmsSteps.text(search, R.id.tv_choose_area_num));
    }

    /** 选择商品 before anything is seeded: 已播种 offers its 全部（0） and chooses no goods. */
    @Test
    public void seedSearchWithNothingSeededOffersAnEmptySeededChoice() throws Exception {
        Activity search = seedSearch();
        search.findViewById(R.id.rl_select_sku).performClick();
        Activity goods = WmsSteps.openShown(WmsSteps.nextStarted(search));
        View panel = goods.findViewById(R.id.v_search);
        WmsSteps.await(goods, () -> panel.getVisibility() == View.VISIBLE);
        WmsSteps.settle(); // the panel slides in
        // The third tag of the status group is the seeded option, with a count of 0.
        View seeded = ((ViewGroup) panel.findViewById(R.id.tfl_seed_status)).getChildAt(2);
        // Spaces are removed before comparing, since allTexts joins the tag's texts.
        assertEquals("已播种（0）", WmsSteps.allTexts(seeded).replace(" ", ""));
        seeded.performClick();
        WmsSteps.layOut(goods);
        // Choosing the seeded option leaves only the area choice "全部（0）".
        assertEquals("全部（0）", WmsSteps.allTexts(panel.findViewById(R.id.tfl_seed_area)).replace(" ", ""));
        panel.findViewById(R.id.cb_sure).performClick();
        WmsSteps.settle(); // the panel slides out and the goods load
        assertEquals("已播种/全部", WmsSteps.text(goods, R.id.tv_filter_value));
        assertEquals(0, ((RecyclerView) goods.findViewById(R.id.rv_p2d_product)).getAdapter().getItemCount());
        // An empty choice loads no goods and raises no error.
        assertEquals(null, WmsSteps.errorShown());
    }

    @Test
    public void operationLogListsTheScannedSkusOperations() throws Exception {
        // Registers KX250004's unique code on the server first, so the log has one operation for
        // its goods.
        aspx(server, "/app/scm/PurchaseWave/CancelSkuSn.aspx", "RegisterSkusn", "KX250004", true);
        Activity log = WmsSteps.openShown(WmsSteps.menuShown(server, "caozuorizhi", null));
        EditText sku = log.findViewById(R.id.ed_input);
        TextView count = log.findViewById(R.id.op_count_tv);
        WmsSteps.scan(sku, "CAP004-BLK");
        // Goods with no operations show a count of 0.
        Screens.waitFor(() -> count.getText().toString().equals("操作条数：0"));

        WmsSteps.scan(sku, "SK003-WHT");
        Screens.waitFor(() -> count.getText().toString().equals("操作条数：1"));
        RecyclerView list = log.findViewById(R.id.task_list);
        Screens.waitFor(() -> {
            WmsSteps.layOut(log);
            // The list is laid out on each poll until its single row is a child.
            return list.getChildCount() == 1;
        });
        assertEquals("唯一码登记：SK003-WHT", ((TextView) list.getChildAt(0).findViewById(R.id.operate_tv)).getText().toString());
    }

    @Test
    public void quickSaleScanSoundSettingsAreKept() throws Exception {
        Activity sounds = WmsSteps.openShown(WmsSteps.menuShown(server, "tishiyinshezhi", null));
        sounds.findViewById(R.id.btn_speed_label_scan).performClick();
        // The settings intent is kept, so the screen can be opened again to show the stored
        // values.
        Intent settings = Shadows.shadowOf(sounds).getNextStartedActivity();
        Activity speed = WmsSteps.openShown(settings);
        ((CompoundButton) speed.findViewById(R.id.ss_search_sound)).setChecked(true);
        soundOption(speed, "播报柜号").performClick();

        // A second screen from the same intent must read back the choices made on the first.
        Activity again = WmsSteps.openShown(settings);
        assertTrue(((CompoundButton) again.findViewById(R.id.ss_search_sound)).isChecked());
        assertTrue(soundOption(again, "播报柜号").isChecked());
        // An option that was not touched stays unticked.
        assertTrue(!soundOption(again, "店铺简称").isChecked());
    }

    /** 提示音设置 › 系统's two voices: a tap on one ticks it and unticks the other. */
    @Test
    public void theSystemSoundTicksOneVoiceAtATime() throws Exception {
        Activity sounds = WmsSteps.openShown(WmsSteps.menuShown(server, "tishiyinshezhi", null));
        WmsSteps.control(sounds, "系统").performClick();
        Activity system = WmsSteps.openShown(Shadows.shadowOf(sounds).getNextStartedActivity());
        CompoundButton first = system.findViewById(R.id.btn_0), second = system.findViewById(R.id.btn_1);
        // The first voice starts ticked and the second unticked.
        assertTrue(first.isChecked() && !second.isChecked());
        second.performClick();
        // Ticking one voice unticks the other at once, so at most one of the two is ticked.
        assertTrue(second.isChecked() && !first.isChecked());
        WmsSteps.settle(); // the ticks' animations
        WmsSteps.layOut(system);
        Screens.screenshot(system, "wms_system_sound");
        first.performClick();
        assertTrue(first.isChecked() && !second.isChecked());
    }

    /** The check box of the sound option named DESC. */
    private static CompoundButton soundOption(Activity activity, String desc) throws Exception {
        // Lays the screen out at a tall size, so every option row is a child. The last row whose
        // text matches supplies the check box.
        RecyclerView options = activity.findViewById(R.id.mrv_sound_content);
        CompoundButton[] box = new CompoundButton[1];
        Screens.waitFor(() -> {
            WmsSteps.layOutTall(activity);
            for (int i = 0; i < options.getChildCount(); i++) {
                if (((TextView) options.getChildAt(i).findViewById(R.id.item_desc)).getText().toString().equals(desc)) {
                    box[0] = options.getChildAt(i).findViewById(R.id.item_cb);
                }
            }
            return box[0] != null;
        });
        return box[0];
    }

    @Test
    public void perItemScanDefaultIsKeptAndShownAgain() throws Exception {
        Intent intent = WmsSteps.menuShown(server, "zhuojiansaomiao", null);
        Activity settings = WmsSteps.openShown(intent);
        // Ticking the switch stores the choice at once, as the string "true".
        settingSwitch(settings, "入库逐件扫描").setChecked(true);
        assertEquals("true", JustSP.get().getString("IN_COUNT_EACH"));

        Activity again = WmsSteps.openShown(intent);
        // A second screen from the same intent shows the stored choice.
        assertTrue(settingSwitch(again, "入库逐件扫描").isChecked());
        assertTrue(!settingSwitch(again, "出库逐件扫描").isChecked());
        // The untouched out-scan setting reads "false".
        assertEquals("false", JustSP.get().getString("OUT_COUNT_EACH"));
    }

    private static CompoundButton settingSwitch(Activity activity, String text) {
        // Searches only the direct children of the setting list, and fails when no row has the
        // label.
        ViewGroup list = activity.findViewById(R.id.scan_each_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.each_scan_info_txt)).getText().toString().equals(text)) {
                return list.getChildAt(i).findViewById(R.id.each_scan_info_slide);
            }
        }
        throw new AssertionError("no setting " + text);
    }

    @Test
    public void skuCapacitySetsTheLimitsOfABin() throws Exception {
        // The capacity tile shows only with the upgraded replenishment: the second company's user.
        Activity capacity = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "shangpinkurong", null));
        EditText sku = capacity.findViewById(R.id.et_sku);
        EditText bin = capacity.findViewById(R.id.et_bin);
        // A bin scanned before any goods is refused.
        WmsSteps.scan(bin, "A-01-01");
        WmsSteps.waitForMessage("请先扫描商品");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(sku, "6901234500011");
        TextView limits = capacity.findViewById(R.id.tv_sku_capacity);
        // The goods' capacity line shows once the goods have loaded.
        Screens.waitFor(() -> limits.getText().toString().startsWith("商品库容"));
        WmsSteps.scan(bin, "A-01-01");
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("仓位【A-01-01】库容", Shadows.shadowOf(dialog).getTitle().toString());
        EditText[] edits = editTexts(dialog.getWindow().getDecorView());
        // The first field is the upper limit and the second the lower one. Upper 5 with lower 8 is
        // refused because the lower limit is above the upper.
        edits[0].setText("5");
        edits[1].setText("8");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        WmsSteps.waitForMessage("下限不能大于上限");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(bin, "A-01-01");
        android.app.AlertDialog second = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText[] limitsEdit = editTexts(second.getWindow().getDecorView());
        // Upper 50 and lower 10 are accepted and stored as maxQty 50 and minQty 10 for A-01-01.
        limitsEdit[0].setText("50");
        limitsEdit[1].setText("10");
        second.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> WmsSteps.api(server, "/webapi/WmsApi/SkuCapacity/GetSkuCapacity", "{\"skuId\":\"TS001-RED-M\"}")
                .contains("{\"bin\":\"A-01-01\",\"maxQty\":50,\"minQty\":10}"));
    }

    /** The text fields of a dialog, in order. */
    private static EditText[] editTexts(View root) {
        // Walks the tree depth-first from the front of a deque. Children are pushed in reverse, so
        // the first child comes next and the fields come back in on-screen order.
        java.util.List<EditText> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (!todo.isEmpty()) {
            View v = todo.pollFirst();
            if (v instanceof EditText) found.add((EditText) v);
            if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) todo.addFirst(((ViewGroup) v).getChildAt(i));
        }
        return found.toArray(new EditText[0]);
    }

    @Test
    public void labelReprintSendsTheLabelsPrintCommand() throws Exception {
        Activity reprint = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "kxbqbd", null));
        EditText code = reprint.findViewById(R.id.ed_search);
        WmsSteps.scan(code, "KX250001");
        // With no print settings stored, the scan asks for them and opens the print settings
        // screen.
        WmsSteps.waitForMessage("请配置打印信息");
        assertEquals("com.tortarel.JustErp.app.mobile.page.other.ui.PrintSetActivity", WmsSteps.nextStarted(reprint).getComponent().getClassName());

        // the label template and printer, as the print settings store them for quick-sale labels
        JustSP.get().putString(QrSettingBean.getKeyTemplateId("快销采购"), "3");
        JustSP.get().putString(QrSettingBean.getKeyBrandId("快销采购"), "1");
        JustSP.get().putString(QrSettingBean.getKeyModelId("快销采购"), "TSC-244");
        WmsSteps.scan(code, "KX259999");
        // An unknown code is refused.
        WmsSteps.waitForMessage("商品编码【KX259999】不存在");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(code, "KX250001");
        // The reprint is logged with its label and cabinet KX-A-01.
        Screens.waitFor(() -> WmsSteps.api(server, "/webapi/WmsApi/WorkLog/GetWorkLog", "{\"SkuIds\":[\"TS001-RED-M\"]}").contains("补打快销标签KX250001 播种柜KX-A-01"));
        // The field is cleared after a reprint, ready for the next scan.
        Screens.waitFor(() -> code.getText().toString().isEmpty());
    }

    @Test
    public void hotSellerGroupBecomesAPickWave() throws Exception {
        Activity hot = WmsSteps.openShown(WmsSteps.menuShown(server, "baokuan", null));
        RecyclerView groups = hot.findViewById(R.id.recycler_view);
        View[] row = new View[1];
        WmsSteps.await(hot, () -> {
            // Lays the screen out at a tall size, so the group row is a child.
            WmsSteps.layOutTall(hot);
            for (int i = 0; i < groups.getChildCount(); i++) {
                if (WmsSteps.allTexts(groups.getChildAt(i)).contains("SK003-WHT")) row[0] = groups.getChildAt(i);
            }
            return row[0] != null;
        });
        // The SK003-WHT group has 3 orders waiting.
        assertEquals("待成批3单", ((TextView) row[0].findViewById(R.id.tv_order_nub)).getText().toString());
        row[0].performClick();
        // Tapping the group asks whether to make a wave of its 3 orders, and the positive button
        // agrees.
        WmsSteps.waitForMessage("SK003-WHT*3,共3单是否生成销售波次批次");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        Intent pick = WmsSteps.nextStarted(hot);
        // The new wave opens the offline pick screen.
        assertEquals("com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickActivity", pick.getComponent().getClassName());
        // The group's goods are gone from the simulation data once the wave has been made.
        assertTrue(!String.valueOf(aspx(server, "/app/wms/Wave/IntelligenceWave.aspx", "LoadSimulationData")).contains("SK003-WHT"));
    }

    @Test
    public void expressPrinterSettingKeepsTheChosenPrinter() throws Exception {
        Activity settings = WmsSteps.openShown(WmsSteps.menuShown(server, "dayinshezhi", null));
        ListView companies = settings.findViewById(R.id.phone_menu_list);
        Screens.waitFor(() -> companies.getAdapter().getCount() > 3);
        // The item is clicked by position with a null view, found through row.
        companies.performItemClick(null, row(companies, "顺丰速运"), 0);
        // This company has no printer on the server.
        WmsSteps.waitForMessage("服务器暂无打印机配置~");
        ShadowDialog.getLatestDialog().dismiss();

        companies.performItemClick(null, row(companies, "中通快递"), 0);
        WmsSteps.waitForMessage("请选择打印机");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The chosen printer shows in the company's row once stored.
        Screens.waitFor(() -> WmsSteps.allTexts(companies.getAdapter().getView(row(companies, "中通快递"), null, companies)).contains("192.168.1.51:9100(76*130)"));
        // The printer setting is kept in AppConfig under "PrinterSetting".
        assertTrue(AppConfig.getMapVal("PrinterSetting").contains("\"ip\":\"192.168.1.51\""));
    }

    /** The position of the list row that shows TEXT. */
    private static int row(ListView list, String text) {
        // Each row is built fresh from the adapter, so rows off screen are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (WmsSteps.allTexts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void packRegistrationByExpressNumberCountsTheParcelOnce() throws Exception {
        // The pack registration screen is opened from the workload entry "打包登记" and its
        // express-number layout.
        Activity register = WmsSteps.workloadEntry(server, "打包登记", R.id.layout_express_number);
        EditText express = register.findViewById(R.id.edit_expressNumber);
        WmsSteps.scan(express, "ZT7799999999");
        // An unknown express number is refused.
        WmsSteps.waitForMessage("快递单号【ZT7799999999】不存在");
        ShadowDialog.getLatestDialog().dismiss();

        WmsSteps.scan(express, "ZT7700000001");
        WmsSteps.waitForMessage("补入成功");
        // A new parcel counts once, so the count reads 1.
        assertEquals("1", ((TextView) register.findViewById(R.id.tv_packageNum)).getText().toString());
        WmsSteps.scan(express, "ZT7700000001");
        // Scanning the same parcel again is refused as a repeat.
        WmsSteps.waitForMessage("订单重复登记");
        assertTrue(WmsSteps.api(server, "/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"打包登记\"]}").contains("快递单ZT7700000001"));
    }

    @Test
    public void splitPickOffersTheBinsWithTheLowestArrivalRateAsked() throws Exception {
        ErpFullPickActivity split = WmsSteps.openShown(WmsSteps.menuShown(server, "allon", "allon123", "kuaixiaojianhuo", "chaidanjianxuan"));
        RecyclerView boxes = split.findViewById(R.id.box_ry);
        // Two boxes are offered before any minimum is set.
        Screens.waitFor(() -> boxes.getAdapter().getItemCount() == 2);
        EditText minimum = split.findViewById(R.id.mini_edit);
        WmsSteps.scan(minimum, "");
        // An empty minimum is refused.
        WmsSteps.waitForMessage("数量信息不能为空！");

        WmsSteps.scan(minimum, "60");
        // A minimum of 60 leaves one box: KX-A-02, at half arrived, is dropped.
        Screens.waitFor(() -> boxes.getAdapter().getItemCount() == 1);
        tapCell(split, boxes, "KX-A-01");
        // The pick started from the grid is in split mode.
        assertEquals("split_send", WmsSteps.nextStarted(split).getStringExtra("mSendMode"));

        // Half of KX-A-02's labels have arrived: split picking takes its order with that half.
        WmsSteps.scan(minimum, "50");
        // At 50 the half-arrived KX-A-02 is offered again, since 50 is not below 50, so two boxes
        // show.
        Screens.waitFor(() -> boxes.getAdapter().getItemCount() == 2);
        tapCell(split, boxes, "KX-A-02");
        ErpQuickSalePickActivity pick = WmsSteps.openShown(WmsSteps.nextStarted(split));
        Screens.waitFor(() -> "KX-A-02".equals(((TextView) pick.findViewById(R.id.tv_pick_bin)).getText().toString()));
        // One code, KX250003, is enough to finish the split pick of KX-A-02's order.
        WmsSteps.scan(pick.findViewById(R.id.edit_sku), "KX250003");
        Screens.waitFor(pick::isFinishing);
        // The work log records order 95002 as picked from KX-A-02.
        assertTrue(WmsSteps.api(server, "/webapi/WmsApi/WorkLog/GetWorkLog", "{\"Types\":[\"快销拣货\"]}").contains("订单95002 快销位KX-A-02 已拣选"));
    }
}
