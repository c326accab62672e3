/*
 * Opens the phone ERP's warehouse SKU list through its route and narrows it with the filter screen
 * that it opens for a result. The filter screen is filled in and confirmed, and its recorded
 * result code and intent are then handed back to the list by hand, since Robolectric does not
 * return results between activities on its own. The test ends when the list's row count drops.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tortarel.JustErp.app.mobile.page.skulist.SkuListSelectSearchActivity;
import com.tortarel.JustErp.app.wms.erp.common.ui.ErpSkuListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The chooser screens the phone ERP opens through routes for a result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileChooserScreensTest extends MobileTestBase {

    @Test
    public void goodsFilterScreenNarrowsTheWarehouseSkuList() throws Exception {
        ErpSkuListActivity list = open(ErpSkuListActivity.class, route("/wms/erpSkuList"));
        ListView rows = list.findViewById(com.tortarel.JustErp.app.wms.R.id.sku_list_listview);
        // The unfiltered list starts with 7 SKUs.
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 7);

        list.findViewById(com.tortarel.JustErp.app.wms.R.id.sku_list_open).performClick();
        // The filter screen is started for a result, so the same intent is kept to deliver the
        // result back.
        Intent filter = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SkuListSelectSearchActivity.class.getName(), filter.getComponent().getClassName());
        SkuListSelectSearchActivity search = open(SkuListSelectSearchActivity.class, filter);
        // The filter panel is created after the screen opens, so the test waits for its
        // mSkuListSelectPopView field.
        Screens.waitFor(() -> ReflectionHelpers.getField(search, "mSkuListSelectPopView") != null);
        // The panel's inputs live in that object's own view field, which is reached by reflection.
        View panel = ReflectionHelpers.getField(ReflectionHelpers.getField(search, "mSkuListSelectPopView"), "view");
        ((EditText) panel.findViewById(com.tortarel.JustErp.app.mobile.R.id.skulist_input_skuid)).setText("TS001");
        // Confirming finishes the filter screen with RESULT_OK and the filter in its result
        // intent.
        panel.findViewById(com.tortarel.JustErp.app.mobile.R.id.skulist_sure).performClick();
        ShadowActivity chosen = Shadows.shadowOf(search);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, chosen.getResultCode());

        // Hands the filter screen's result code and intent back to the list under the intent that
        // started it.
        Shadows.shadowOf(list).receiveResult(filter, chosen.getResultCode(), chosen.getResultIntent());
        // Filtering by TS001 narrows the list from 7 rows to 3.
        Screens.waitFor(() -> rows.getAdapter().getCount() == 3);
    }
}
