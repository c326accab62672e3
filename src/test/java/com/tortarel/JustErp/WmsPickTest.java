/*
 * Drives the WMS picking and seeding screens under Robolectric against the server from
 * ServerTestBase, tapping through menus by their tile and row texts. Each test walks the same
 * chain: a tap yields the started Intent, WmsSteps.open launches it, and the next step acts on the
 * new screen. After scanning, confirming or choosing in dialogs, each test checks both the screen
 * and the server's own record, read back through aspx or pickedQty. Settings in JustSP and
 * WmsConfig, and edits to the server's data, are made before the step that is meant to see them,
 * so the order of lines in a test matters. tapRow and listPick hold the two paths reused across
 * tests.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.fahuo.ui.ErpSendsAnpiciActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.dialog.PickPrintDialog;
import com.tortarel.JustErp.app.wms.erp.scattered2bin.BinInfoDialog;
import com.tortarel.JustErp.app.wms.erp.wave.ui.QuestionChooseDialog;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** The WMS home and its menus; picking a wave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsPickTest extends ServerTestBase {

    @Test
    public void pickingAWaveFromTheHomeMenuReachesTheServer() throws Exception {
        // The screenshot is taken on the freshly opened home screen, before any tile is tapped.
        Activity home = WmsSteps.wmsHome(server);
        Screens.screenshot(home, "wms_home");
        // clickTile hands back the Intent the tile started rather than a screen, so its target
        // class can be asserted before the screen is opened.
        Intent sub = WmsSteps.clickTile(home, "拣货");
        assertEquals(JstWdaListViewComActivity.class.getName(), sub.getComponent().getClassName());
        Activity menu = WmsSteps.open(sub);
        Activity list = WmsSteps.open(WmsSteps.clickTile(menu, "波次拣货"));
        // The wave list fills after it opens, so the 单件 2单 row is awaited; looking it up at once
        // could return null.
        WmsSteps.await(list, () -> WmsSteps.textView(list, "单件 2单") != null);

        View row = WmsSteps.row(list, "单件 2单");
        row.performClick();
        // The row tap starts the pick screen, and nextStarted reads that Intent from the list; the
        // assert pins that this wave opens ErpOfflinePickActivity.
        Intent pickIntent = WmsSteps.nextStarted(list);
        assertEquals(ErpOfflinePickActivity.class.getName(), pickIntent.getComponent().getClassName());
        Activity pick = WmsSteps.open(pickIntent);
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        // Waiting for the first line, TS001-RED-M, means the scans below go to a loaded line and
        // not to an empty screen.
        WmsSteps.await(pick, () -> sku.getText().toString().contains("TS001-RED-M"));
        Screens.screenshot(pick, "wms_pick");

        EditText skuField = pick.findViewById(R.id.et_pick_sku);
        // A different goods code is scanned first: the dialog must name TS001-RED-M as the goods
        // to scan, and it is dismissed so the next scan reaches the field.
        WmsSteps.scan(skuField, "JN002-BLU-32");
        WmsSteps.await(pick, () -> WmsSteps.dialogText().contains("商品扫描错误，应该扫描商品：TS001-RED-M"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(skuField, "TS001-RED-M");
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "1");
        // Success is read from the server's record of wave 60001, so it proves the pick of 1 was
        // sent, not only shown.
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60001", "TS001-RED-M") == 1);
    }

    @Test
    public void aCartBoundToAWaveOpensItsPickFromTheWaveList() throws Exception {
        // The picker bound cart CART7 to wave 60002 when starting it (SetCarryId); the cart's code is scanned in the wave list.
        aspx(server, "/app/wms/wave/pickwave.aspx", "SetCarryId", "{\"wave_id\":\"60002\",\"carry_id\":\"CART7\"}");
        Activity menu = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货"));
        Activity list = WmsSteps.open(WmsSteps.clickTile(menu, "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.textView(list, "单件 2单") != null);
        // Scanning C---CART7 into the search field is what opens the pick here; no row is tapped.
        WmsSteps.scan((EditText) list.findViewById(R.id.wave_search_edit), "C---CART7");
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        // TS001-RED-L is wave 60002's line, which shows the cart led to 60002 and not to 60001,
        // whose first line is TS001-RED-M.
        WmsSteps.await(pick, () -> sku.getText().toString().contains("TS001-RED-L"));
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "TS001-RED-L");
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "1");
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60002", "TS001-RED-L") == 1);
    }

    @Test
    public void aWaveIdSearchedAfterLoadingMoreShowsOnlyThatWave() throws Exception {
        Activity list = WmsSteps.openShown(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.phone_menu_list);
        // Both conditions are needed: with more than one row, scrolling to the last one is a real
        // scroll, and the bottom edge is reached.
        WmsSteps.await(list, () -> WmsSteps.textView(list, "单件 2单") != null && rows.getAdapter().getItemCount() > 1);
        // scrolled to the last row and pulled up past the footer: the rows after it are asked for
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // Laying out after the scroll makes canScrollVertically reflect the new position; the
        // assert pins that the list is at its bottom before the pull-up starts.
        WmsSteps.layOut(list);
        View refresh = list.findViewById(R.id.refreshLayout_wave_list);
        assertTrue(!rows.canScrollVertically(1));
        long t = android.os.SystemClock.uptimeMillis();
        // The gesture starts in the middle of the refresh layout, 10 pixels above its bottom edge.
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() - 10;
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 60 pixels, 10 ms apart, lift the finger by 600 pixels; the fifth move, for
        // example, is at y - 300 and time t + 50.
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        // The up event comes 10 ms after the last move, at the same y - 600, so the whole drag
        // counts as one pull.
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x, y - 600, 0));
        // Letting the rows asked for by the pull arrive first leaves the search as the only thing
        // that changes the row count.
        WmsSteps.settle();
        WmsSteps.scan((EditText) list.findViewById(R.id.wave_search_edit), "60002");
        // One row left and no 单件 2单 row means rows loaded by the pull-up do not survive a search
        // for wave 60002.
        WmsSteps.await(list, () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(null, WmsSteps.textView(list, "单件 2单"));
    }

    @Test
    public void aListPickedWaveFinishedWithConfirmOpensThePrintDialogAndIsPicked() throws Exception {
        // listPick returns once the wave's first bin, A-01-02, is listed, so the scans below meet
        // a loaded list.
        Activity pick = listPick("1单 3件", "A-01-02"); // wave 60002

        EditText scan = pick.findViewById(R.id.mEdit);
        WmsSteps.scan(scan, "TS001-RED-L");
        // The single TS001-RED-L scan brings the picked total to 2; the wave's third piece is the
        // JN002-BLU-32 scanned next.
        WmsSteps.await(pick, () -> WmsSteps.text(pick, R.id.mPickedTotalTV).equals("2"));
        WmsSteps.scan(scan, "JN002-BLU-32");
        // The last piece completes the wave, so its scan brings up the completion question, which
        // is confirmed here.
        WmsSteps.confirm("注意:系统检测到已拣货完成，是否完成此批次拣货");
        WmsSteps.await(pick, () -> ShadowDialog.getLatestDialog() instanceof PickPrintDialog && ShadowDialog.getLatestDialog().isShowing());
        // Reading the status back from the server shows that finishing was sent, not only that the
        // print dialog was shown.
        JSONArray wave = (JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", "60002");
        assertEquals("已拣货", wave.getJSONObject(0).getString("status"));
    }

    @Test
    public void aLineReportedShortInListPickingCountsAsDone() throws Exception {
        Activity pick = listPick("0单 3件", "A-02-02");
        // a long press on the row being picked (SK003-WHT x2) opens 缺货; 提交 reports 2 short
        WmsSteps.row(pick, "SK003-WHT").performLongClick();
        // The shortage dialog is taken right after the long press, with no wait, so this relies on
        // the press opening it at once.
        Dialog lack = ShadowDialog.getLatestDialog();
        ((EditText) lack.findViewById(R.id.tv_lack_number)).setText("2");
        lack.findViewById(R.id.btn_commit).performClick();
        // Reporting both pieces short brings the row's quantity from 2 down to 0.
        WmsSteps.await(pick, () -> ((TextView) WmsSteps.row(pick, "SK003-WHT").findViewById(R.id.qty_tv)).getText().toString().equals("0"));
        JSONObject wave = (JSONObject) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadPickInfoList", "{\"wave_id\":\"60003\"}");
        // stockout_qty 2 on the server's first line of wave 60003 shows the shortage was sent, not
        // only shown.
        assertEquals(2, wave.getJSONArray("data").getJSONObject(0).getIntValue("stockout_qty"));

        // With SK003-WHT's 2 counted as done through the shortage, scanning JN002-BLU-30, the last
        // piece, finishes the wave and brings up the completion question.
        WmsSteps.scan((EditText) pick.findViewById(R.id.mEdit), "JN002-BLU-30");
        WmsSteps.await(pick, () -> WmsSteps.dialogText().contains("注意:系统检测到已拣货完成，是否完成此批次拣货"));
    }

    @Test
    public void aListPickedWaveLeftShortIsFinishedOnlyWhenForced() throws Exception {
        Activity pick = listPick("0单 3件", "A-02-02");
        // Only SK003-WHT is scanned: its 2 pieces make the total 2 of 3, leaving JN002-BLU-30 one
        // short.
        WmsSteps.scan((EditText) pick.findViewById(R.id.mEdit), "SK003-WHT");
        WmsSteps.await(pick, () -> WmsSteps.text(pick, R.id.mPickedTotalTV).equals("2"));
        // Finishing by the button with a piece still open asks first whether to finish an
        // unfinished wave.
        pick.findViewById(R.id.mFinishBtn).performClick();
        WmsSteps.confirm("注意:系统检测到批次还未拣完，是否完成此批次拣货");
        // After that confirm, a second dialog lists the short line, JN002-BLU-30 short 1 piece,
        // and asks whether to force the end.
        WmsSteps.await(pick, () -> WmsSteps.dialogText().contains("JN002-BLU-30  缺  1件") && WmsSteps.dialogText().contains("是否强制结束该拣货批次"));
        // Between the two confirms the server still shows 拣货中, so the first confirm alone does not
        // finish the wave.
        assertEquals("拣货中", ((JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", "60003")).getJSONObject(0).getString("status"));
        WmsSteps.confirmDialog();
        WmsSteps.await(pick, () -> ShadowDialog.getLatestDialog() instanceof PickPrintDialog && ShadowDialog.getLatestDialog().isShowing());
        // Only after the forced end does the server show 已拣货, matching the print dialog on screen.
        assertEquals("已拣货", ((JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", "60003")).getJSONObject(0).getString("status"));
    }

    @Test
    public void aWaveTheUserTookReadsItsTypeInThePickedTab() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        // the user picks one of wave 60002's (一单多货) lines, which makes the wave theirs
        aspx(server, "/app/wms/wave/pickwave.aspx", "PickAndReturnNext", "{\"wave_id\":\"60002\",\"sku_id\":\"TS001-RED-L\",\"qty\":\"1\"}");
        list.findViewById(R.id.tv_tab_picked_wave).performClick();
        // The picked tab's row text is the wave id, then its type, each followed by a colon.
        WmsSteps.await(list, () -> WmsSteps.textView(list, "60002:一单多货:") != null);
    }

    /** Unsorted list picking, TS001-RED-L on A-01-02 twice (one line picked already) and on B-01-01: a double-click on A-01-02 picks its open line. */
    @Test
    public void aDoubleClickedBinPicksItsOpenLineInUnsortedListPicking() throws Exception {
        // As listPick notes, this switch makes the wave list open list picking.
        JustSP.get().putBoolean("switch_offline_pick", true);
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "1单 3件") != null);
        JSONArray items = null;
        // The server's db field is reached by reflection, and wave 60002's items are edited in
        // place after the list has loaded, so the change shows up in what the pick screen loads.
        for (Object w : ((JSONObject) ReflectionHelpers.getField(server, "db")).getJSONArray("waves")) if (((JSONObject) w).getIntValue("wave_id") == 60002) items = ((JSONObject) w).getJSONArray("items");
        // Inserted at index 0, a fully picked A-01-02 line (qty 1, picked 1) pushes the wave's own
        // open A-01-02 line to index 1.
        items.add(0, JSONObject.parseObject("{\"wpp_id\": 7, \"sku_id\": \"TS001-RED-L\", \"bin\": \"A-01-02\", \"qty\": 1, \"picked_qty\": 1}"));
        items.add(JSONObject.parseObject("{\"wpp_id\": 8, \"sku_id\": \"TS001-RED-L\", \"bin\": \"B-01-01\", \"qty\": 1, \"picked_qty\": 0}"));
        // open refers to the server's live item, so its picked_qty can be watched after the pick.
        JSONObject open = items.getJSONObject(1);
        // Unsorted list picking is switched on before the row tap, so it is in force when the pick
        // screen opens.
        WmsConfig.getInstance().getConfig().IsListPickNoneSort = true;
        WmsSteps.row(list, "1单 3件").performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        WmsSteps.await(pick, () -> WmsSteps.textView(pick, "A-01-02") != null);
        // TS001-RED-L is now open on two bins, so the scan asks for a bin through BinInfoDialog
        // instead of picking.
        WmsSteps.scan((EditText) pick.findViewById(R.id.mEdit), "TS001-RED-L");
        WmsSteps.await(pick, () -> ShadowDialog.getLatestDialog() instanceof BinInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        View bins = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog window is measured 1080 wide and at most 1920 high, then laid out, so its bin
        // views have real bounds before one is found and clicked.
        bins.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        bins.layout(0, 0, 1080, bins.getMeasuredHeight());
        View bin = WmsSteps.control(bins, "A-01-02");
        // Two clicks in a row make the double-click on A-01-02.
        bin.performClick();
        bin.performClick();
        // The open line at index 1 reaching picked_qty 2 shows the double-click picked it, and not
        // the already picked line added at index 0.
        WmsSteps.await(pick, () -> open.getIntValue("picked_qty") == 2);
    }

    /** Unsorted list picking, TS001-RED-L open on A-01-02 and B-01-01: closing the bin choice without a bin lets the next scan ask again. */
    @Test
    public void aBinChoiceClosedWithoutABinLetsTheNextScanAskAgain() throws Exception {
        JustSP.get().putBoolean("switch_offline_pick", true);
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "1单 3件") != null);
        for (Object w : ((JSONObject) ReflectionHelpers.getField(server, "db")).getJSONArray("waves")) {
            // Only the B-01-01 line is added, so TS001-RED-L is open on two bins, A-01-02 and
            // B-01-01.
            if (((JSONObject) w).getIntValue("wave_id") == 60002) ((JSONObject) w).getJSONArray("items").add(JSONObject.parseObject("{\"wpp_id\": 8, \"sku_id\": \"TS001-RED-L\", \"bin\": \"B-01-01\", \"qty\": 1, \"picked_qty\": 0}"));
        }
        WmsConfig.getInstance().getConfig().IsListPickNoneSort = true;
        WmsSteps.row(list, "1单 3件").performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        WmsSteps.await(pick, () -> WmsSteps.textView(pick, "A-01-02") != null);
        WmsSteps.scan((EditText) pick.findViewById(R.id.mEdit), "TS001-RED-L");
        WmsSteps.await(pick, () -> ShadowDialog.getLatestDialog() instanceof BinInfoDialog && ShadowDialog.getLatestDialog().isShowing());
        // The first dialog is kept so the last wait can demand a new dialog rather than the one
        // cancelled.
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btn_cancel).performClick();
        // The cancel is allowed to finish before the next scan, so the second scan does not meet
        // the closing dialog.
        WmsSteps.settle();
        WmsSteps.scan((EditText) pick.findViewById(R.id.mEdit), "TS001-RED-L");
        // A new BinInfoDialog on the same scan shows that cancelling left no bin chosen.
        WmsSteps.await(pick, () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog() instanceof BinInfoDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** 已拣货 › the door wave 60170 (one of two TS001-RED-M picked, JN002-BLU-30 not): its unpicked goods go to new orders under 缺货. */
    @Test
    public void aDoorWavesUnpickedGoodsMoveToNewOrdersUnderAQuestionType() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        list.findViewById(R.id.tv_tab_picked_wave).performClick();
        WmsSteps.await(list, () -> WmsSteps.row(list, "60170:") != null);
        // The picked tab's rows sit in a ListView, so tapRow's item click is used to open the
        // change screen.
        Activity change = WmsSteps.open(tapRow(list, "60170:"));
        assertEquals("未拣商品拆分为新订单", WmsSteps.text(change, R.id.tv_type_1));
        // For this door wave, the second choice is shown next to the split into new orders.
        assertTrue(WmsSteps.visible(change.findViewById(R.id.tv_type_2)));
        Screens.screenshot(change, "wms_wave_change_door");
        change.findViewById(R.id.tv_type_1).performClick();
        WmsSteps.await(change, () -> ShadowDialog.getLatestDialog() instanceof QuestionChooseDialog);
        Dialog question = ShadowDialog.getLatestDialog();
        Spinner types = question.findViewById(R.id.spinner);
        View window = question.getWindow().getDecorView();
        // The dialog window is measured and laid out so the spinner can take a selection.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 1080, window.getMeasuredHeight());
        // Index 1 of the spinner is the 缺货 question type, as the assert below pins; false asks for
        // no animation.
        types.setSelection(1, false);
        WmsSteps.settle();
        assertEquals("缺货", types.getSelectedItem());
        question.findViewById(R.id.btn_confirm).performClick();
        WmsSteps.await(change, () -> WmsSteps.dialogText().contains("未拣商品已拆分为新订单"));
        WmsSteps.confirmDialog();
        // The change screen is expected to finish by itself once the success dialog is confirmed.
        WmsSteps.await(change, change::isFinishing);
        // Order 50171 carries the goods that were not picked: it must be in Question status under
        // 缺货.
        JSONObject whole = (JSONObject) aspx(server, "/mobile/service/order/order.aspx", "GetOrderDetail", "50171");
        assertEquals("Question", whole.getString("status"));
        assertEquals("缺货", whole.getString("question_type"));
        // Order 50170 keeps one line, the TS001-RED-M that was picked, while the wave stays 已拣货.
        JSONArray kept = ((JSONObject) aspx(server, "/mobile/service/order/order.aspx", "GetOrderDetail", "50170")).getJSONArray("items");
        assertEquals(1, kept.size());
        assertEquals("TS001-RED-M", kept.getJSONObject(0).getString("sku_id"));
        assertEquals("已拣货", ((JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", "60170")).getJSONObject(0).getString("status"));
    }

    /** 播种 › the top-right icon › 批次信息: a wave the user is picking (60002) is marked picked from its 选择操作. */
    @Test
    public void aWaveBeingPickedIsMarkedPickedFromTheSeedListsWaveInfo() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        // Picking one piece on the server makes wave 60002 the user's wave before the seed screen
        // opens.
        aspx(server, "/app/wms/wave/pickwave.aspx", "PickAndReturnNext", "{\"wave_id\":\"60002\",\"sku_id\":\"TS001-RED-L\",\"qty\":\"1\"}");
        Activity seeds = WmsSteps.open(WmsSteps.clickTile(home, "播种"));
        seeds.findViewById(R.id.top_right_btn2).performClick();
        // The menu behind the top-right icon is a PopupWindow, fetched from the application's
        // shadow because it belongs to no dialog.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = pop.getContentView();
        // The popup's content is laid out to the popup's own width and height, so the width check
        // below can hold.
        menu.measure(View.MeasureSpec.makeMeasureSpec(pop.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(pop.getHeight(), View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, pop.getWidth(), pop.getHeight());
        TextView waveInfo = menu.findViewById(R.id.tv_wave_info);
        assertEquals("批次信息", waveInfo.getText().toString());
        // A width above 0 shows the 批次信息 entry was laid out, not just inflated.
        assertTrue(waveInfo.getWidth() > 0);
        waveInfo.performClick();
        Activity info = WmsSteps.open(WmsSteps.nextStarted(seeds));
        WmsSteps.await(info, () -> WmsSteps.row(info, "60002:一单多货:") != null);
        Activity change = WmsSteps.open(tapRow(info, "60002:"));
        // Unlike the door wave, this wave offers no split into new orders.
        assertEquals(false, WmsSteps.visible(change.findViewById(R.id.tv_type_1)));
        assertEquals("批次标记为已拣货", WmsSteps.text(change, R.id.tv_type_3));
        change.findViewById(R.id.tv_type_3).performClick();
        WmsSteps.await(change, () -> WmsSteps.dialogText().contains("批次【60002】已标记为已拣货"));
        // The status read back from the server shows the marking was sent, not only announced in
        // the dialog.
        assertEquals("已拣货", ((JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", "60002")).getJSONObject(0).getString("status"));
    }

    /** With scanning for waves and AI picking on (user scanpick), 获取 gives the user the first wave nobody took (60001) and opens its pick. */
    @Test
    public void getWaveTakesTheNextFreeWaveAndOpensItsPick() throws Exception {
        // The user scanpick is used here; for this user the 获取 button shows on the wave list.
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "scanpick", "scanpick123"), "拣货")), "波次拣货"));
        View get = list.findViewById(R.id.btn_get_wave);
        // The button is awaited because it only becomes visible after the list screen has set
        // itself up.
        WmsSteps.await(list, () -> WmsSteps.visible(get));
        get.performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        WmsSteps.await(pick, () -> sku.getText().toString().contains("TS001-RED-M"));
        String taken = "";
        // The empty query lists every wave with its picker, and the name on 60001 shows which user
        // took it.
        for (Object w : (JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavePageInfo", "{}")) {
            if (((JSONObject) w).getIntValue("wave_id") == 60001) taken = ((JSONObject) w).getString("picker_name");
        }
        // 扫码拣货员 is the picker name expected for scanpick, proving 60001 went to the user who
        // tapped 获取.
        assertEquals("扫码拣货员", taken);
    }

    /** 播种's wave list, whose waves are already picked and none short, offers no 获取 of a wave to pick and marks no wave 缺货. */
    @Test
    public void theSeedWaveListOffersNoWaveToTake() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server, "scanpick", "scanpick123"), "播种"));
        // The row text 多件 2单 3件 已拣3 shows the wave's 3 pieces all picked before the two checks are
        // made.
        WmsSteps.await(list, () -> WmsSteps.row(list, "多件 2单 3件 已拣3") != null);
        assertEquals(false, WmsSteps.visible(list.findViewById(R.id.btn_get_wave)));
        // No view showing 缺货 means no wave in this list is marked short.
        assertEquals(null, WmsSteps.textView(list, "缺货"));
        Screens.screenshot(list, "wms_seed_wave_list");
    }

    /** 快递发货（按批次） of picked wave 60150, whose orders are not checked: its exception icon lists the picked goods that did not leave. */
    @Test
    public void aWavesPickedGoodsNotShippedAreListedFromTheShipScreen() throws Exception {
        Activity send = WmsSteps.menuScreen(server, "发货", "快递发货（按批次）", ErpSendsAnpiciActivity.class);
        // The express number scanned here leads this screen to wave 60150.
        WmsSteps.scan((EditText) send.findViewById(R.id.send_express_order_edit), "ZT7700000150");
        // The screen first reports that the orders were not checked and so cannot ship.
        WmsSteps.await(send, () -> WmsSteps.textView(send, "未验货，不能发货") != null);
        send.findViewById(R.id.iv_error).performClick();
        // The exception icon's message must name the section and both goods that were picked but
        // did not leave.
        WmsSteps.await(send, () -> WmsSteps.told("已拣货出库单异常商品") && WmsSteps.told("TS001-RED-L") && WmsSteps.told("SK003-WHT"));
    }

    /** Taps the row of the wave list (a ListView) that shows TEXT and returns the Intent that the tap starts. */
    private static Intent tapRow(Activity activity, String text) throws InterruptedException {
        View row = WmsSteps.row(activity, text);
        // performItemClick goes through the row's ListView rather than row.performClick, because a
        // ListView hands item taps to its item listener; the id passed is 0.
        ListView rows = (ListView) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        return WmsSteps.nextStarted(activity);
    }

    /**
     * List picking of the wave whose row in 波次拣货 reads ROW, shown once its first bin FIRST_BIN is listed; the user's switch that turns
     * offline picking off makes the wave list open list picking. Wave 60003 ("0单 3件"): SK003-WHT x2 on A-02-02, then JN002-BLU-30 x1 on B-01-01.
     */
    private Activity listPick(String row, String firstBin) throws Exception {
        // This switch must be written before the wave list opens, as it decides that a row tap
        // opens list picking.
        JustSP.get().putBoolean("switch_offline_pick", true);
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, row) != null);
        WmsSteps.row(list, row).performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        // Waiting for the first bin means the returned screen has its lines loaded before the
        // caller scans.
        WmsSteps.await(pick, () -> WmsSteps.textView(pick, firstBin) != null);
        return pick;
    }

    /** With 拣货声音设置's sound on and its bin and quantity chosen, the wave pick screen speaks its line's bin and quantity. */
    @Test
    public void theWavePickScreenSpeaksItsLineAsTheSoundSettingsSay() throws Exception {
        Activity menu = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货"));
        // The sound settings are written after the 拣货 menu opens but before the wave list and pick
        // screens that follow.
        JustSP.get().putString(JustSP.KEY_END_SYSTEM_SOUND_INDEX, "1");
        for (String key : new String[]{"isOpenSound", "isPlayBin", "isPlayQty"}) JustSP.get().putString(key, "true");
        // The shadow TextToSpeech is told Chinese is available, so a Chinese voice can be set up
        // on the pick screen.
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.CHINA);
        Activity list = WmsSteps.open(WmsSteps.clickTile(menu, "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "单件 2单") != null);
        WmsSteps.row(list, "单件 2单").performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        // The spoken text is the bin A-01-01 written with 杠 between its parts, then the quantity
        // 1, with [p200] marks between; comparing it whole pins the format.
        WmsSteps.await(pick, () -> "A杠01杠01[p200]1[p200]。".equals(Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));
    }

    /** 波次拣货 › the split wave 60020 (拆分拣选) offers its area waves; the B区 one chosen is picked alone, and its pick is the wave's;
     *  with the A区 one picked too the wave is picked and leaves the list. */
    @Test
    public void aSplitWaveIsPickedByTheAreaWaveChosen() throws Exception {
        Activity menu = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货"));
        Activity list = WmsSteps.open(WmsSteps.clickTile(menu, "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "多件 1单 4件") != null);
        WmsSteps.row(list, "多件 1单 4件").performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        // The split wave asks for an area through an AlertDialog with a list, which is awaited
        // before any item is read.
        WmsSteps.await(pick, () -> ShadowAlertDialog.getLatestAlertDialog() != null && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems() != null);
        ShadowAlertDialog areas = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, areas.getItems().length);
        // The second of the 2 areas is B区, so clicking index 1 picks the B区 wave alone.
        assertTrue(areas.getItems()[1].toString().startsWith("B区"));
        areas.clickOnItem(1);
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        WmsSteps.await(pick, () -> sku.getText().toString().contains("JN002-BLU-30"));
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "JN002-BLU-30");
        // B区 holds JN002-BLU-30 x2, so quantity 2 completes that area wave.
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "2");
        WmsSteps.await(pick, () -> WmsSteps.told("拣货完成"));
        assertEquals(2, WmsSteps.pickedQty(server, "60020", "JN002-BLU-30"));
        // TS001-RED-M, from the A区 area, is still 0, so picking one area touches only its own
        // goods.
        assertEquals(0, WmsSteps.pickedQty(server, "60020", "TS001-RED-M"));
        // The row is still in the list after the B区 pick, so tapping it again opens a second pick.
        WmsSteps.row(list, "多件 1单 4件").performClick();
        Activity rest = WmsSteps.open(WmsSteps.nextStarted(list));
        // Only one area, A区, is offered now that B区 is picked.
        WmsSteps.await(rest, () -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length == 1);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        for (String goods : new String[] {"TS001-RED-M", "SK003-WHT"}) {
            // Each goods is awaited on screen before scanning, since the screen moves to the next
            // line on its own after each pick of 1.
            WmsSteps.await(rest, () -> WmsSteps.text(rest, R.id.tv_pick_sku).contains(goods));
            WmsSteps.scan((EditText) rest.findViewById(R.id.et_pick_sku), goods);
            WmsSteps.scan(rest.findViewById(R.id.et_pick_qty), "1");
        }
        WmsSteps.await(rest, () -> WmsSteps.pickedQty(server, "60020", "SK003-WHT") == 1);
        Activity after = WmsSteps.open(WmsSteps.clickTile(menu, "波次拣货"));
        WmsSteps.await(after, () -> WmsSteps.row(after, "单件 2单") != null);
        // With both areas picked, the wave's row is gone from a freshly opened list, and the
        // server shows 60020 as 已拣货.
        assertTrue(WmsSteps.row(after, "多件 1单 4件") == null);
        assertEquals("已拣货", ((JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", "60020")).getJSONObject(0).getString("status"));
    }

    /** 拣货切换库位 on and no packs, wave 60002 picked online: JN002-BLU-32 chosen in 批次商品信息 over the line on screen (TS001-RED-L x2) is shown and picked as its own line, 1 due. */
    @Test
    public void aGoodsChosenInTheWavesGoodsIsPickedAsItsOwnLine() throws Exception {
        // Offline picking off, old_pick and 拣货切换库位 are all turned on before the wave list opens.
        for (String key : new String[]{"switch_offline_pick", "old_pick", "pick_change_bin"}) JustSP.get().putBoolean(key, true);
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, "1单 3件") != null);
        WmsSteps.row(list, "1单 3件").performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        WmsSteps.await(pick, () -> WmsSteps.text(pick, R.id.tv_pick_sku).contains("TS001-RED-L"));
        // Packs are turned off after the pick screen is open and before 批次商品信息 is chosen from its
        // menu.
        WmsConfig.getInstance().getConfig().PackActivated = false;
        WmsSteps.pickMenuEntry(pick, "批次商品信息").performClick();
        Intent toInfo = WmsSteps.nextStarted(pick);
        Activity info = WmsSteps.open(toInfo);
        WmsSteps.await(info, () -> WmsSteps.row(info, "JN002-BLU-32") != null);
        WmsSteps.row(info, "JN002-BLU-32").performClick();
        // Robolectric does not pass the info screen's result back on its own, so its code and
        // Intent are handed to the pick screen here.
        Shadows.shadowOf(pick).receiveResult(toInfo, Shadows.shadowOf(info).getResultCode(), Shadows.shadowOf(info).getResultIntent());
        assertEquals("JN002-BLU-32", WmsSteps.text(pick, R.id.tv_pick_sku));
        // JN002-BLU-32 is shown as its own line with 1 due, in place of TS001-RED-L x2.
        assertEquals("1", WmsSteps.text(pick, R.id.tv_pick_qty));
        assertTrue(WmsSteps.text(pick, R.id.tv_pick_sku_info).contains("直筒牛仔裤"));
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "JN002-BLU-32");
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "1");
        // The pick of 1 counts once the server shows JN002-BLU-32 picked 1 in wave 60002.
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60002", "JN002-BLU-32") == 1);
    }
}
