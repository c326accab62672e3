/*
 * Drives the report screens opened from the dashboard route, and the WMS photo entry screen,
 * against the stub server. Each report test first opens the home screen and waits for its PDA
 * question. By then, its start-up has stored the server's menu configuration, from which the
 * dashboard builds its tiles. Tiles are opened by their grid position. The expected totals are
 * computed from the server's own answers or from its bundled data file rather than written in.
 * pickOnWheel sets a January 2025 date through a search screen's wheel dialog.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.tortarel.JustErp.app.mobile.page.report.activity.ItemSkuInventorySearchActivity;
import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsDynamicActivity;
import com.tortarel.JustErp.app.mobile.page.report.activity.ReportFormsStockActivity;
import com.tortarel.JustErp.app.mobile.page.report.activity.ShopSaleReportActivity;
import com.tortarel.JustErp.app.mobile.page.report.activity.ShopSaleSearchActivity;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import erpserver.ErpStubServer;

/** The report dashboard of the mobile ERP: its tiles from the report menu entries, and a tile opening its report screen; photo entry's library training and clearing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@MobileTestBase.LogInAs(user = "allon", password = "allon123")   // whose company has the quick-sale (P2D) reports
public class MobileMoreTest extends MobileTestBase {

    @Test
    public void reportDashboardShowsTheReportTilesAndOpensOne() throws Exception {
        // the home screen the login opens keeps the server's menus (GetAppConfig) for the report dashboard
        open(com.tortarel.JustErp.app.main.MainActivity.class, home);
        // The PDA question marks the home's start-up as answered, so the stored configuration can
        // be read.
        Screens.waitFor(() -> dialogText().contains("是否开启手持PDA模式？"));
        // The stored settings are passed as the failure message, so a failed check shows what was
        // kept.
        assertTrue(JustSP.get().getString("WMS_SETTING_INFO"), String.valueOf(JustSP.get().getString("WMS_SETTING_INFO")).contains("\"team\":\"report\""));
        Intent intent = dispatch("report/index.aspx");
        assertEquals(ReportFormsDynamicActivity.class.getName(), intent.getComponent().getClassName());
        ReportFormsDynamicActivity reports = open(ReportFormsDynamicActivity.class, intent);
        GridView grid = reports.findViewById(com.tortarel.JustErp.app.mobile.R.id.report_forms_gridview);
        StringBuilder names = new StringBuilder();
        // The names are joined with semicolons, so their order and their number are checked in one
        // comparison.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.append(((MenuModel) grid.getAdapter().getItem(i)).getName()).append(';');
        // sorted by tag; the gray entry takes the place of the entry with its code
        assertEquals("库存账统计;店铺日销售;店铺月销售;商品销售排行榜;日发货;月发货(新);人员工作量;快销进仓统计;快递发货统计;", names.toString());

        // Tile 0 is 库存账统计, which opens the stock report.
        grid.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(reports).getNextStartedActivity();
        assertEquals(ReportFormsStockActivity.class.getName(), next.getComponent().getClassName());
        ReportFormsStockActivity stock = open(ReportFormsStockActivity.class, next);
        // the stock of every style, as the goods' stock list counts it (main, incoming, return and defective warehouses)
        BigDecimal total = BigDecimal.ZERO;
        // A single page of 100 rows is taken to hold every style. For each row, the four quantity
        // fields are added to the total.
        for (Object row : ((JSONObject) aspx(server, "/mobile/service/report/report.aspx", "GetInventoryList", "{\"filter\":{\"Type\":\"item\"},\"page\":{\"pageIndex\":1,\"pageSize\":100}}")).getJSONArray("data"))
            for (String k : new String[]{"qty", "in_qty", "return_qty", "defective_qty"}) total = total.add(new BigDecimal(((JSONObject) row).getString(k)));
        TextView count = stock.findViewById(com.tortarel.JustErp.app.mobile.R.id.tv_count_total);
        // toPlainString keeps the expected text free of exponent notation.
        String expected = total.toPlainString();
        Screens.waitFor(() -> expected.equals(count.getText().toString()));
        assertTrue(texts(stock).contains("TS001"));
        // its search button opens the conditions screen with its collapsible sections
        stock.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn1).performClick();
        ItemSkuInventorySearchActivity search = open(ItemSkuInventorySearchActivity.class, Shadows.shadowOf(stock).getNextStartedActivity());
        assertTrue(texts(search).contains("品牌"));
    }

    @Test
    public void daySalesReportCountsTheWholeEndDayPickedOnTheWheel() throws Exception {
        // the 店铺日销售 tile's report, searched by order date over all statuses but cancelled, 2025-01-09 to 2025-01-10 picked on the date wheel
        open(com.tortarel.JustErp.app.main.MainActivity.class, home);
        Screens.waitFor(() -> dialogText().contains("是否开启手持PDA模式？"));
        ReportFormsDynamicActivity reports = open(ReportFormsDynamicActivity.class, dispatch("report/index.aspx"));
        ((GridView) reports.findViewById(com.tortarel.JustErp.app.mobile.R.id.report_forms_gridview)).performItemClick(null, 1, 0);
        ShopSaleReportActivity day = open(ShopSaleReportActivity.class, Shadows.shadowOf(reports).getNextStartedActivity());
        TextView total = day.findViewById(com.tortarel.JustErp.app.mobile.R.id.tv_count_total);
        // The test waits for the first search to answer, so that the count read later comes from
        // the new search rather than from this one.
        Screens.waitFor(() -> total.getText().length() > 0);   // its first search (the last seven days' sent orders) answered
        day.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn1).performClick();
        Intent asked = Shadows.shadowOf(day).getNextStartedActivity();
        ShopSaleSearchActivity search = open(ShopSaleSearchActivity.class, asked);
        // its conditions under their titles: the date type's three choices named
        String form = texts(search);
        assertTrue(form, form.contains("日期范围") && form.contains("日期类型 订单日期 发货日期 付款日期"));
        // the quick date choice 昨天 puts yesterday at both ends
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.tv_date).performClick();
        // The quick date choices are the children of the popup's date_group, and child 1 is 昨天.
        ViewGroup presets = Shadows.shadowOf(search.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.tortarel.JustErp.app.mobile.R.id.date_group);
        assertEquals("昨天", ((TextView) presets.getChildAt(1)).getText().toString());
        presets.getChildAt(1).performClick();
        // A quick choice puts its label in the end field instead of a date. The wheel picks below
        // then replace both ends.
        assertEquals("昨天", ((TextView) search.findViewById(com.tortarel.JustErp.app.mobile.R.id.tv_date_end)).getText().toString());
        // This selects 订单日期 as the date type.
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.rbtn_order).performClick();
        ViewGroup statuses = search.findViewById(com.tortarel.JustErp.app.mobile.R.id.flowlayout);
        // Each ticked status box is clicked off, so no box is left ticked.
        for (int i = 0; i < statuses.getChildCount(); i++) if (((CheckBox) statuses.getChildAt(i)).isChecked()) statuses.getChildAt(i).performClick();
        // Start and end are set to 2025-01-09 and 2025-01-10 on the wheel.
        pickOnWheel(search, com.tortarel.JustErp.app.mobile.R.id.tv_date_start, 9);
        pickOnWheel(search, com.tortarel.JustErp.app.mobile.R.id.tv_date_end, 10);
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.btn_commit).performClick();
        // The search screen's result intent is handed back to the report against the request that
        // started it.
        Shadows.shadowOf(day).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(search).getResultIntent());

        // the orders of the data ordered on those days, the 10th counted to its end
        int count = 0, tenth = 0;
        BigDecimal amount = BigDecimal.ZERO, tenthAmount = BigDecimal.ZERO;
        // The expectation is computed from the stub server's bundled data file, read from the
        // classpath next to ErpStubServer.
        JSONObject data = JSON.parseObject(new String(ErpStubServer.class.getResourceAsStream("/erpserver/data.json").readAllBytes(), StandardCharsets.UTF_8));
        for (Object x : data.getJSONArray("orders")) {
            JSONObject o = (JSONObject) x;
            // Only the first ten characters, the yyyy-MM-dd date, are compared. So an order late
            // on 2025-01-10 still falls inside the range, and lexical order matches date order.
            String date = o.getString("order_date").substring(0, 10);
            if (date.compareTo("2025-01-09") < 0 || date.compareTo("2025-01-10") > 0 || "Cancelled".equals(o.getString("status"))) continue;
            BigDecimal a = new BigDecimal(o.getString("freight"));
            // An order's amount is its freight plus price×qty over its items. For example, a
            // freight of 10 and one item of 2×50 give 110.
            for (Object i : o.getJSONArray("items")) a = a.add(new BigDecimal(((JSONObject) i).getString("price")).multiply(new BigDecimal(((JSONObject) i).getString("qty"))));
            count++;
            amount = amount.add(a);
            if (date.equals("2025-01-10")) {
                tenth++;
                tenthAmount = tenthAmount.add(a);
            }
        }
        String expected = String.valueOf(count);
        Screens.waitFor(() -> expected.equals(total.getText().toString()));
        TextView totalAmount = day.findViewById(com.tortarel.JustErp.app.mobile.R.id.tv_amount_total);
        // compareTo ignores scale, so an expected 110 matches a shown 110.00.
        assertEquals(0, amount.compareTo(new BigDecimal(totalAmount.getText().toString())));
        // the totals under their titles, and the 10th's row as values under the columns' titles
        String shown = texts(day);
        assertTrue(shown, shown.contains("总单数 " + count + " 总金额 " + totalAmount.getText()));
        // The pattern groups thousands and keeps two decimals: 1234.5 becomes 1,234.50.
        assertTrue(shown, shown.contains("序号 店铺 日期 金额 单数 1 演示旗舰店 2025-01-10 " + new java.text.DecimalFormat("#,##0.00").format(tenthAmount) + " " + tenth));
    }

    /** 库存账统计 pulled up for its next page while the server can't be reached: the footer's load ends with the failure. */
    @Test
    public void stockReportsFailedNextPageEndsTheLoadMore() throws Exception {
        open(com.tortarel.JustErp.app.main.MainActivity.class, home);
        Screens.waitFor(() -> dialogText().contains("是否开启手持PDA模式？"));
        ReportFormsDynamicActivity reports = open(ReportFormsDynamicActivity.class, dispatch("report/index.aspx"));
        ((GridView) reports.findViewById(com.tortarel.JustErp.app.mobile.R.id.report_forms_gridview)).performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(reports).getNextStartedActivity();
        // The server is stopped after the tile's intent is taken but before the report opens, so
        // its first load fails as well.
        server.stop();
        ReportFormsStockActivity stock = open(ReportFormsStockActivity.class, next);
        // The first load's error dialog is waited for and dismissed before the gesture.
        Screens.waitFor(() -> WmsSteps.errorShown() != null);
        WmsSteps.dismissDialog();
        ViewGroup refresh = stock.findViewById(com.tortarel.JustErp.app.mobile.R.id.refresh_view);
        // Laying the screen out gives the refresh view a real width and height for the touch
        // positions.
        WmsSteps.layOut(stock);
        long t = android.os.SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() - 10;
        // The pull starts 10 px above the bottom. It moves up in ten 60 px steps, 10 ms apart, and
        // lifts 600 px higher at 110 ms.
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x, y - 600, 0));
        // The footer is the refresh view's second child.
        TextView footer = (TextView) refresh.getChildAt(1);
        assertEquals("正在加载...", footer.getText().toString());
        // The next page's request fails on the stopped server. The footer leaves its loading text
        // once that error is shown.
        Screens.waitFor(() -> WmsSteps.errorShown() != null);
        assertEquals("加载成功", footer.getText().toString());
    }

    /** Taps a date field of a search screen and picks that day of January 2025 on the wheel it opens. */
    static void pickOnWheel(Activity search, int field, int day) {
        // Tapping the field opens the wheel dialog, taken as the latest dialog.
        search.findViewById(field).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // The dialog's views are walked breadth-first by growing the list while it is being read.
        // NumberPickers are not opened up, so their inner views are not collected.
        List<View> views = new ArrayList<>(List.of(wheel.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++)
            if (views.get(i) instanceof ViewGroup && !(views.get(i) instanceof NumberPicker))
                for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) views.add(((ViewGroup) views.get(i)).getChildAt(c));
        List<NumberPicker> pickers = new ArrayList<>();
        View ok = null;
        for (View v : views) {
            if (v instanceof NumberPicker) pickers.add((NumberPicker) v);
            // The confirm button is found by its text 确定.
            if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) ok = v;
        }
        // The pickers are taken in tree order as year, month and day. setValue does not call a
        // picker's value-change listener.
        pickers.get(0).setValue(2025);
        pickers.get(1).setValue(1);
        pickers.get(2).setValue(day);
        ok.performClick();
    }

    /** 图片录入 (the WMS menu of the company with image recognition): 提交训练 trains the library over the SKUs with photos, and a SKU's photo manager clears its photos. */
    @Test
    public void photoEntryTrainsTheLibraryAndClearsASkusPhotos() throws Exception {
        // a photo in the library, as photographing the SKU adds it
        api("/webapi/ItemApi/ImageSearch/AddSkuImage", "{\"skuId\":\"CAP004-BLK\",\"name\":\"pics/cap004.jpg\",\"url\":\"http://127.0.0.1/oss/pics/cap004.jpg\"}");
        // The WMS home is opened from the login. Its tupianluru entry is clicked to reach the
        // photo entry screen.
        com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.PhotoCollectMainActivity main = WmsSteps.openShown(WmsSteps.click(
                WmsSteps.openShown(new Intent(login, com.tortarel.JustErp.app.wms.MainActivity.class)), "tupianluru"));
        TextView status = main.findViewById(com.tortarel.JustErp.app.wms.R.id.training_status_tv);
        main.findViewById(com.tortarel.JustErp.app.wms.R.id.commit_practice_btn).performClick();
        Screens.waitFor(() -> "训练成功".equals(status.getText().toString()));
        // One SKU is trained: the one with the photo added above.
        assertEquals("1", ((TextView) main.findViewById(com.tortarel.JustErp.app.wms.R.id.have_training_num_tv)).getText().toString());

        // Scanning the SKU code into the search field starts that SKU's photo manager.
        WmsSteps.scan(main.findViewById(com.tortarel.JustErp.app.wms.R.id.search_keywords_text), "CAP004-BLK");
        com.tortarel.JustErp.app.wms.erp.photosearch.ui.activity.SkuImageManagerActivity manager = WmsSteps.openShown(WmsSteps.nextStarted(main));
        androidx.recyclerview.widget.RecyclerView photos = manager.findViewById(com.tortarel.JustErp.app.wms.R.id.image_rv);
        // The manager lists the single photo added at the start.
        Screens.waitFor(() -> photos.getAdapter().getItemCount() == 1);
        manager.findViewById(com.tortarel.JustErp.app.wms.R.id.clear_all_btn).performClick();
        // The clear button asks for confirmation before deleting the photos.
        WmsSteps.confirm("是否删除所有图片");
        Screens.waitFor(() -> "删除完成".equals(WmsSteps.toast()));
        // After the clear, the server holds no photos for the SKU.
        assertEquals("[]", WmsSteps.api(server, "/webapi/ItemApi/ImageSearch/GetSkuImages", "{\"skuId\":\"CAP004-BLK\"}"));
    }
}
