package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.pick.ui.activity.ErpOfflinePickActivity;
import com.tortarel.JustErp.app.wms.erp.pick.ui.dialog.PickPrintDialog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The WMS home and its menus; picking a wave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsPickTest extends ServerTestBase {

    @Test
    public void pickingAWaveFromTheHomeMenuReachesTheServer() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Screens.screenshot(home, "wms_home");
        Intent sub = WmsSteps.clickTile(home, "拣货");
        assertEquals(JstWdaListViewComActivity.class.getName(), sub.getComponent().getClassName());
        Activity menu = WmsSteps.open(sub);
        Activity list = WmsSteps.open(WmsSteps.clickTile(menu, "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.textView(list, "单件 2单") != null);

        View row = WmsSteps.row(list, "单件 2单");
        row.performClick();
        Intent pickIntent = WmsSteps.nextStarted(list);
        assertEquals(ErpOfflinePickActivity.class.getName(), pickIntent.getComponent().getClassName());
        Activity pick = WmsSteps.open(pickIntent);
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        WmsSteps.await(pick, () -> sku.getText().toString().contains("TS001-RED-M"));
        Screens.screenshot(pick, "wms_pick");

        EditText skuField = pick.findViewById(R.id.et_pick_sku);
        WmsSteps.scan(skuField, "JN002-BLU-32");
        WmsSteps.await(pick, () -> WmsSteps.dialogText().contains("商品扫描错误，应该扫描商品：TS001-RED-M"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(skuField, "TS001-RED-M");
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "1");
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60001", "TS001-RED-M") == 1);
    }

    @Test
    public void aCartBoundToAWaveOpensItsPickFromTheWaveList() throws Exception {
        // The picker bound cart CART7 to wave 60002 when starting it (SetCarryId); the cart's code is scanned in the wave list.
        aspx(server, "/app/wms/wave/pickwave.aspx", "SetCarryId", "{\"wave_id\":\"60002\",\"carry_id\":\"CART7\"}");
        Activity menu = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货"));
        Activity list = WmsSteps.open(WmsSteps.clickTile(menu, "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.textView(list, "单件 2单") != null);
        WmsSteps.scan((EditText) list.findViewById(R.id.wave_search_edit), "C---CART7");
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        TextView sku = pick.findViewById(R.id.tv_pick_sku);
        WmsSteps.await(pick, () -> sku.getText().toString().contains("TS001-RED-L"));
        WmsSteps.scan((EditText) pick.findViewById(R.id.et_pick_sku), "TS001-RED-L");
        WmsSteps.scan(pick.findViewById(R.id.et_pick_qty), "1");
        WmsSteps.await(pick, () -> WmsSteps.pickedQty(server, "60002", "TS001-RED-L") == 1);
    }

    @Test
    public void aListPickedWaveFinishedWithConfirmOpensThePrintDialogAndIsPicked() throws Exception {
        Activity pick = listPick("1单 3件", "A-01-02"); // wave 60002

        EditText scan = pick.findViewById(R.id.mEdit);
        WmsSteps.scan(scan, "TS001-RED-L");
        WmsSteps.await(pick, () -> WmsSteps.text(pick, R.id.mPickedTotalTV).equals("2"));
        WmsSteps.scan(scan, "JN002-BLU-32");
        WmsSteps.confirm("注意:系统检测到已拣货完成，是否完成此批次拣货");
        WmsSteps.await(pick, () -> ShadowDialog.getLatestDialog() instanceof PickPrintDialog && ShadowDialog.getLatestDialog().isShowing());
        JSONArray wave = (JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", "60002");
        assertEquals("已拣货", wave.getJSONObject(0).getString("status"));
    }

    @Test
    public void aLineReportedShortInListPickingCountsAsDone() throws Exception {
        Activity pick = listPick("0单 3件", "A-02-02");
        // a long press on the row being picked (SK003-WHT x2) opens 缺货; 提交 reports 2 short
        WmsSteps.row(pick, "SK003-WHT").performLongClick();
        Dialog lack = ShadowDialog.getLatestDialog();
        ((EditText) lack.findViewById(R.id.tv_lack_number)).setText("2");
        lack.findViewById(R.id.btn_commit).performClick();
        WmsSteps.await(pick, () -> ((TextView) WmsSteps.row(pick, "SK003-WHT").findViewById(R.id.qty_tv)).getText().toString().equals("0"));
        JSONObject wave = (JSONObject) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadPickInfoList", "{\"wave_id\":\"60003\"}");
        assertEquals(2, wave.getJSONArray("data").getJSONObject(0).getIntValue("stockout_qty"));

        WmsSteps.scan((EditText) pick.findViewById(R.id.mEdit), "JN002-BLU-30");
        WmsSteps.await(pick, () -> WmsSteps.dialogText().contains("注意:系统检测到已拣货完成，是否完成此批次拣货"));
    }

    @Test
    public void aListPickedWaveLeftShortIsFinishedOnlyWhenForced() throws Exception {
        Activity pick = listPick("0单 3件", "A-02-02");
        WmsSteps.scan((EditText) pick.findViewById(R.id.mEdit), "SK003-WHT");
        WmsSteps.await(pick, () -> WmsSteps.text(pick, R.id.mPickedTotalTV).equals("2"));
        pick.findViewById(R.id.mFinishBtn).performClick();
        WmsSteps.confirm("注意:系统检测到批次还未拣完，是否完成此批次拣货");
        WmsSteps.await(pick, () -> WmsSteps.dialogText().contains("JN002-BLU-30  缺  1件") && WmsSteps.dialogText().contains("是否强制结束该拣货批次"));
        assertEquals("拣货中", ((JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", "60003")).getJSONObject(0).getString("status"));
        WmsSteps.confirmDialog();
        WmsSteps.await(pick, () -> ShadowDialog.getLatestDialog() instanceof PickPrintDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("已拣货", ((JSONArray) aspx(server, "/app/wms/wave/pickwave.aspx", "LoadWavesByCode", "60003")).getJSONObject(0).getString("status"));
    }

    @Test
    public void aWaveTheUserTookReadsItsTypeInThePickedTab() throws Exception {
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        // the user picks one of wave 60002's (一单多货) lines, which makes the wave theirs
        aspx(server, "/app/wms/wave/pickwave.aspx", "PickAndReturnNext", "{\"wave_id\":\"60002\",\"sku_id\":\"TS001-RED-L\",\"qty\":\"1\"}");
        list.findViewById(R.id.tv_tab_picked_wave).performClick();
        WmsSteps.await(list, () -> WmsSteps.textView(list, "60002:一单多货:") != null);
    }

    /**
     * List picking of the wave whose row in 波次拣货 reads ROW, shown once its first bin FIRST_BIN is listed; the user's switch that turns
     * offline picking off makes the wave list open list picking. Wave 60003 ("0单 3件"): SK003-WHT x2 on A-02-02, then JN002-BLU-30 x1 on B-01-01.
     */
    private Activity listPick(String row, String firstBin) throws Exception {
        JustSP.get().putBoolean("switch_offline_pick", true);
        Activity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        WmsSteps.await(list, () -> WmsSteps.row(list, row) != null);
        WmsSteps.row(list, row).performClick();
        Activity pick = WmsSteps.open(WmsSteps.nextStarted(list));
        WmsSteps.await(pick, () -> WmsSteps.textView(pick, firstBin) != null);
        return pick;
    }
}
