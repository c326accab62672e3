package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsDynamicActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The report dashboard of the mobile ERP (job M3): its tiles from the report menu entries, and a tile opening its report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileMoreTest extends MobileTestBase {

    @Test
    public void reportDashboardShowsTheReportTilesAndOpensOne() {
        Intent intent = dispatch("report/index.aspx");
        assertEquals(ReportFormsDynamicActivity.class.getName(), intent.getComponent().getClassName());
        ReportFormsDynamicActivity reports = open(ReportFormsDynamicActivity.class, intent);
        GridView grid = reports.findViewById(com.tortarel.JustErp.app.mobile.R.id.report_forms_gridview);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.append(((MenuModel) grid.getAdapter().getItem(i)).getName()).append(';');
        // sorted by tag; the gray entry takes the place of the entry with its code
        assertEquals("库存统计;日发货;月发货(新);", names.toString());

        grid.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(reports).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && String.valueOf(next.toUri(0)).contains("/app/report/stockReport"));
    }
}
