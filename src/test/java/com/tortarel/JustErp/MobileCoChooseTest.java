/*
 * Drives the goods card's history cost price dialog through its warehouse row. With the company's
 * history-price switch turned on in the stub server's data, tapping the row starts the company
 * chooser for a result. The chooser filters its list and returns a company, and the same dialog
 * reloads that company's price periods. The second test leaves the switch as the data has it, and
 * checks that the row hides its arrow and starts nothing. The helpers find a visible view by its
 * text, read a list row's checked text, and lay a dialog out to gather its texts.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.CoListChooseActivity;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuInfoNewV2Activity;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuListNewV2Activity;
import com.tortarel.JustErp.app.mobile.page.skulist.model.WmsCoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The SKU card's history cost prices per warehouse company: the company chooser /mobile/CoListChoose. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileCoChooseTest extends MobileTestBase {

    @Test
    public void historyPricesOfAChosenWarehouseCompany() throws Exception {
        // The switch is set in the server's in-memory data, reached by reflection, before the card
        // opens, so the card's own load of the company configuration reads it.
        JSONObject db = ReflectionHelpers.getField(server, "db");
        db.getJSONArray("companies").getJSONObject(0).getJSONObject("settings").getJSONObject("companyConfig").put("IsHistoryPriceOpen", true);
        SkuInfoNewV2Activity card = openCard();
        // The card's private flag is polled by reflection until that load is done. Tapping earlier
        // would open the dialog with the warehouse row closed, as in the second test.
        Screens.waitFor(() -> ReflectionHelpers.<Boolean>getField(card, "isHistoryPriceOpen"));

        withText(card, "查看历史成本价").performClick();
        Screens.waitFor(() -> dialogText().contains("2024-01-01~2024-02-29"));
        assertTrue(dialogText().contains("本仓"));
        Dialog history = ShadowDialog.getLatestDialog();
        View warehouse = history.findViewById(R.id.ll_warehouse);

        // The chooser is started for a result. The shadow hands back its intent, so the test opens
        // the chooser itself and later delivers the result against that same intent.
        warehouse.performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(card).getNextStartedActivityForResult();
        assertEquals(CoListChooseActivity.class.getName(), started.intent.getComponent().getClassName());
        // The card passes its current company's id as a string extra. After the choice below, the
        // same extra carries 10002.
        assertEquals("10001", started.intent.getStringExtra("wms_co_id"));
        CoListChooseActivity chooser = open(CoListChooseActivity.class, started.intent);
        ListView rows = chooser.findViewById(R.id.supplier_list_listview);
        // The chooser's rows load asynchronously. The wait holds until both companies are listed,
        // with the current one, 主仓, first and checked.
        Screens.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertTrue(row(rows, 0).isChecked());
        assertEquals("主仓", row(rows, 0).getText().toString());

        ((EditText) chooser.findViewById(R.id.et_search)).setText("YSSH");
        // The count is read right after setText, so the filter runs from the text change itself.
        // YSSH is not part of the kept row's shown name, so the match is on another field of the
        // row.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("演示上海分仓", row(rows, 0).getText().toString());
        assertFalse(row(rows, 0).isChecked());
        // Tapping the unchecked row finishes the chooser with RESULT_OK and the chosen WmsCoBean
        // under coInfo.
        rows.performItemClick(null, 0, 0);
        assertTrue(chooser.isFinishing());
        Intent result = Shadows.shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultCode());
        assertEquals(10002, ((WmsCoBean) result.getSerializableExtra("coInfo")).wms_co_id);

        // The result is given back with the request's own intent so the card can match it. The
        // dialog found before is reused: its texts show the new company's period and name, and the
        // old period is gone.
        Shadows.shadowOf(card).receiveResult(started.intent, Activity.RESULT_OK, result);
        Screens.waitFor(() -> texts(history).contains("2024-02-01~2024-04-30"));
        assertTrue(texts(history).contains("演示上海分仓"));
        assertFalse(texts(history).contains("2024-01-01~2024-02-29"));

        // A second tap sends the newly chosen id, so the card keeps the choice for its next
        // request.
        warehouse.performClick();
        assertEquals("10002", Shadows.shadowOf(card).getNextStartedActivityForResult().intent.getStringExtra("wms_co_id"));
    }

    @Test
    public void warehouseRowIsClosedWhileHistoryPricesAreOff() throws Exception {
        SkuInfoNewV2Activity card = openCard();
        withText(card, "查看历史成本价").performClick();
        Screens.waitFor(() -> dialogText().contains("2024-01-01~2024-02-29"));
        // With the switch left as the data has it, the warehouse row's arrow is gone.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.iv_warehouse_arrow).getVisibility());

        ShadowDialog.getLatestDialog().findViewById(R.id.ll_warehouse).performClick();
        // No activity is started from the closed row.
        assertNull(Shadows.shadowOf(card).getNextStartedActivity());
    }

    /** The goods list finds TS001-RED-M and opens its card, as MobileGoodsTest does. */
    private SkuInfoNewV2Activity openCard() throws Exception {
        return goodsCard(open(SkuListNewV2Activity.class, dispatch("erp/sku/list.aspx")), "TS001-RED-M", "纯棉圆领T恤");
    }

    /** The texts of a shown dialog's views (its list laid out on a phone-sized window first). */
    private static String texts(Dialog dialog) {
        // The decor view is measured and laid out at an exact 1080×1560 window so that list-based
        // views build their child rows. Without this pass, their texts would not be in the tree.
        View decor = dialog.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1560, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1560);
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        // The texts are joined with single spaces, so callers test for substrings. A substring can
        // also span two neighbouring views.
        return String.join(" ", texts);
    }

    private static void collect(View view, List<String> texts) {
        // The walk is depth-first, parent before children. EditText and Button are TextViews too,
        // so their texts count as well.
        if (view instanceof TextView) texts.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static CheckedTextView row(ListView rows, int position) {
        // getView with a null convertView builds a fresh row on each call, so the checked state
        // read is the adapter's current one. The row layout must hold android.R.id.text1 as a
        // CheckedTextView.
        return (CheckedTextView) rows.getAdapter().getView(position, null, rows).findViewById(android.R.id.text1);
    }

    private static View withText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Only a visible TextView with exactly this text matches, and the first one in depth-first
        // order wins.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())) && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // A null result makes the caller's performClick throw.
        return null;
    }
}
