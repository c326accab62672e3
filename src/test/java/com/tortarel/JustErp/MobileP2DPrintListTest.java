/*
 * Robolectric tests for the quick-sale purchase print list. The first test starts on the purchase
 * list and prints every item. It then opens the batch from the reprint dialog and narrows the
 * labels with the filter panel. The other two open the print list straight from its route, either
 * with an unknown batch or after seeding a day's batches through JustSP. The panel's slide is
 * finished by hand through settle, and lay gives a dialog's window a fixed size so its rows exist.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supply.activity.P2DPurchaseListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.P2DPurchasePrintListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.dialog.P2DPurchaseV2Dialog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The quick-sale purchase print list (/mobile/P2DPurchaser/printList): a print batch's labels, opened from the reprint dialog, and its filter panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileP2DPrintListTest extends MobileTestBase {

    @Test
    @LogInAs(user = "allon", password = "allon123")
    public void reprintDialogsViewLinkListsTheBatchsLabelsAndThePanelNarrowsThem() throws Exception {
        P2DPurchaseListActivity list = open(P2DPurchaseListActivity.class, route("/mobile/P2DPurchaserList"));
        RecyclerView goods = list.findViewById(R.id.rv_p2d);
        Screens.waitFor(() -> goods.getAdapter().getItemCount() == 4);
        list.findViewById(R.id.iv_select_all).performClick();
        list.findViewById(R.id.cb_print).performClick();
        // With no Bluetooth template configured, printing only toasts, but the reprint dialog
        // below still expects exactly one batch for today.
        Screens.waitFor(() -> "请打开新版蓝牙打印并配置模板".equals(toast()));

        list.findViewById(R.id.cb_reprint).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof P2DPurchaseV2Dialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView batches = dialog.findViewById(R.id.rv_print_wave);
        // Nothing lays out the dialog's window here, so without this its recycler has no child
        // rows and getChildAt(0) would be null.
        lay(dialog.getWindow().getDecorView());
        assertEquals(1, batches.getAdapter().getItemCount());   // the batch just printed: the company's PB88001 of 2026-12-10 is not today's
        batches.getChildAt(0).performClick();
        // This is laid out again after the row click, so the selected row's views are measured
        // before its view link is tapped.
        lay(dialog.getWindow().getDecorView());
        batches.getChildAt(0).findViewById(R.id.tv_search_wave).performClick();
        // The dialog starts the print list through the purchase list, so the list's shadow records
        // that Intent.
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(P2DPurchasePrintListActivity.class.getName(), next.getComponent().getClassName());

        P2DPurchasePrintListActivity screen = open(P2DPurchasePrintListActivity.class, next);
        RecyclerView labels = screen.findViewById(R.id.rv_print_list);
        Screens.waitFor(() -> labels.getAdapter().getItemCount() == 11); // the header and the batch's 10 labels
        String shown = texts(screen);
        // A label number is the batch id followed by a four-digit sequence, so the first label is
        // the batch id plus "0001".
        assertTrue(shown, shown.contains(next.getStringExtra("batchId") + "0001") && shown.contains("TS001-BLK-M") && shown.contains("SK003-WHT"));

        screen.findViewById(R.id.top_right_btn1).performClick();
        View panel = screen.findViewById(R.id.v_search);
        settle(panel); // the panel slides in
        assertEquals(View.VISIBLE, panel.getVisibility());
        View start = panel.findViewById(R.id.et_start);
        WmsSteps.layOut(screen);
        // et_start must be the field inside rl_content, visible and with a real height after
        // layout, not just present in the view tree.
        assertTrue(panel.findViewById(R.id.rl_content).findViewById(R.id.et_start) == start && WmsSteps.visible(start) && start.getHeight() > 0);
        ((EditText) panel.findViewById(R.id.et_start)).setText("5");
        ((EditText) panel.findViewById(R.id.et_end)).setText("3");
        panel.findViewById(R.id.cb_sure).performClick();
        // A start of 5 above an end of 3 is refused with this toast, and the labels stay as they
        // were.
        Screens.waitFor(() -> "开始序号不能大于结束序号".equals(toast()));

        ((EditText) panel.findViewById(R.id.et_start)).setText("3");
        ((EditText) panel.findViewById(R.id.et_end)).setText("5");
        Thread.sleep(600); // the sure button takes one tap per half second
        panel.findViewById(R.id.cb_sure).performClick();
        // Sequences 3 to 5 inclusive are three labels, which with the header makes 4 items.
        Screens.waitFor(() -> labels.getAdapter().getItemCount() == 4);
        shown = texts(screen);
        String batch = next.getStringExtra("batchId");
        // The neighbours 0002 and 0006 fall just outside the range and must be gone.
        assertTrue(shown, shown.contains(batch + "0003") && shown.contains(batch + "0005") && !shown.contains(batch + "0002") && !shown.contains(batch + "0006"));
        settle(panel); // the panel slides out
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void unknownBatchShowsTheServersRefusalAndBackClosesThePanelBeforeTheScreen() throws Exception {
        // PB1 is a batch id the server does not know, and its refusal comes back as a dialog.
        Intent intent = route("/mobile/P2DPurchaser/printList?batchId=PB1");
        P2DPurchasePrintListActivity screen = open(P2DPurchasePrintListActivity.class, intent);
        Screens.waitFor(() -> dialogText().contains("打印批次【PB1】不存在"));

        screen.findViewById(R.id.top_right_btn1).performClick();
        View panel = screen.findViewById(R.id.v_search);
        settle(panel);
        EditText start = panel.findViewById(R.id.et_start);
        start.setText("0");
        panel.findViewById(R.id.cb_sure).performClick();
        Screens.waitFor(() -> "序号从1开始".equals(toast()));
        // A start of 0 is refused because sequences begin at 1, and the field is cleared to empty.
        assertEquals("", start.getText().toString());

        screen.onBackPressed();
        // The first back only closes the open panel and leaves the screen running.
        assertFalse(screen.isFinishing());
        settle(panel);
        assertEquals(View.GONE, panel.getVisibility());
        screen.onBackPressed();
        // With the panel gone, the second back finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDayOfTwentyFiveBatchesExpandedKeepsResetAndSureInThePanel() throws Exception {
        JSONArray batches = new JSONArray();   // the day's batches the reprint dialog leaves for the screen
        // This builds 25 batch ids, PB88001 to PB88025, each with one label.
        for (int i = 1; i <= 25; i++) batches.add(new JSONObject().fluentPut("batchId", "PB" + (88000 + i)).fluentPut("totalCount", 1));
        // The batches are saved before the screen opens so that it reads them at start-up.
        JustSP.get().saveTempData(batches.toJSONString());
        P2DPurchasePrintListActivity screen = open(P2DPurchasePrintListActivity.class, route("/mobile/P2DPurchaser/printList?batchId=PB88001"));
        screen.findViewById(R.id.top_right_btn1).performClick();
        View panel = screen.findViewById(R.id.v_search);
        settle(panel);
        panel.findViewById(R.id.ll_expend).performClick();
        WmsSteps.layOut(screen);
        // Once expanded, the panel holds one child per saved batch, 25 in all.
        assertEquals(25, ((ViewGroup) panel.findViewById(R.id.tfl_wave_id)).getChildCount());
        View content = panel.findViewById(R.id.rl_content);
        int[] box = new int[2], at = new int[2];
        content.getLocationInWindow(box);
        for (int id : new int[]{R.id.cb_reset, R.id.cb_sure}) {
            View button = content.findViewById(id);
            button.getLocationInWindow(at);
            // Each button's top and bottom, in window coordinates, must lie within rl_content's
            // box, so the long list cannot push reset or sure out of view.
            assertTrue(button.getHeight() > 0 && at[1] >= box[1] && at[1] + button.getHeight() <= box[1] + content.getHeight());
        }
    }

    /** Ends the panel's slide (the loading spinner keeps the looper's clock from reaching its end). */
    private static void settle(View panel) {
        // Reads the panel's private viewAnimator by reflection, which is null when no slide is
        // running, so nothing is ended then.
        android.animation.Animator slide = org.robolectric.util.ReflectionHelpers.getField(panel, "viewAnimator");
        if (slide != null) slide.end();
    }

    private static void lay(View root) {
        // Measures exactly 1080 by 1900 and lays the view out from the origin, giving every child
        // a real size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1900, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1900);
    }
}
