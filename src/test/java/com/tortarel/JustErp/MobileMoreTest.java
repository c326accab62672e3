package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsDynamicActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The report dashboard of the mobile ERP (job M3): its tiles from the report menu entries, and a tile opening its report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileMoreTest extends MobileTestBase {

    Intent home;

    /** As the shared login, keeping the Intent of the home screen the login opens. */
    @Override
    @Before
    public void startServerAndLogIn() throws Exception {
        server = erpserver.ErpStubServer.start(0);
        login = Screens.loginScreen(server.port());
        home = Screens.logIn(login, "demo", "demo123");
    }

    @Test
    public void reportDashboardShowsTheReportTilesAndOpensOne() throws Exception {
        // the home screen the login opens keeps the server's menus (GetAppConfig) for the report dashboard
        open(com.tortarel.JustErp.app.main.MainActivity.class, home);
        Screens.waitFor(() -> dialogText().contains("是否开启手持PDA模式？"));
        assertTrue(JustSP.get().getString("WMS_SETTING_INFO"), String.valueOf(JustSP.get().getString("WMS_SETTING_INFO")).contains("\"team\":\"report\""));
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
        // the url is on the ERP server, so the report opens in the web page host
        assertEquals(com.tortarel.JustErp.app.webinfo.x5.MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith(":" + server.port() + "/app/report/stockReport"));
    }
}
