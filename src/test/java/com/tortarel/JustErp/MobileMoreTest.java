package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.tortarel.JustErp.app.mobile.page.report.activity.ItemSkuInventorySearchActivity;
import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsDynamicActivity;
import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsStockActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.math.BigDecimal;

/** The report dashboard of the mobile ERP: its tiles from the report menu entries, and a tile opening its report screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@MobileTestBase.LogInAs(user = "allon", password = "allon123")   // whose company has the quick-sale (P2D) reports
public class MobileMoreTest extends MobileTestBase {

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
        assertEquals("库存账统计;店铺日销售;店铺月销售;商品销售排行榜;日发货;月发货(新);人员工作量;快销进仓统计;快递发货统计;", names.toString());

        grid.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportFormsStockActivity.class.getName(), next.getComponent().getClassName());
        ReportFormsStockActivity stock = open(ReportFormsStockActivity.class, next);
        // the stock of every style, as the goods' stock list counts it (main, incoming, return and defective warehouses)
        BigDecimal total = BigDecimal.ZERO;
        for (Object row : aspx("/mobile/service/report/report.aspx", "GetInventoryList", "{\"filter\":{\"Type\":\"item\"},\"page\":{\"pageIndex\":1,\"pageSize\":100}}")
                .getJSONObject("ReturnValue").getJSONArray("data"))
            for (String k : new String[]{"qty", "in_qty", "return_qty", "defective_qty"}) total = total.add(new BigDecimal(((JSONObject) row).getString(k)));
        TextView count = stock.findViewById(com.tortarel.JustErp.app.mobile.R.id.tv_count_total);
        String expected = total.toPlainString();
        Screens.waitFor(() -> expected.equals(count.getText().toString()));
        assertTrue(texts(stock).contains("TS001"));
        // its search button opens the conditions screen with its collapsible sections
        stock.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn1).performClick();
        ItemSkuInventorySearchActivity search = open(ItemSkuInventorySearchActivity.class, Shadows.shadowOf(stock).getNextStartedActivity());
        assertTrue(texts(search).contains("品牌"));
    }
}
