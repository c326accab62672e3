package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.tortarel.JustErp.app.mobile.page.order.OrderListActivity;
import com.tortarel.JustErp.app.mobile.page.order.activity.HourupOrderListActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderCenterSeachActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderInfoActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.OrderCenterActivity;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoSearchShopInfo;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderBean;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderCenterBean;
import com.tortarel.JustErp.lib.logic.util.DialogJst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The orders of the mobile ERP: the O2O pick tabs and their counts; the order centre's counts, its list of orders waiting for review with the review and the cancel, the order card's payments and review, its search by key type, by status and by shop, days and exception type, its search's next page, 确认 after a search that found nothing and a review from a second search's list; a scanned code's orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileOrdersTest extends MobileTestBase {

    /** 订单拣货 (O2O): each tab shows its name, the counted ones with the server's count of their orders (the O2O orders are the second company's: none for demo). */
    @Test
    public void o2oOrderTabsShowTheirNamesAndCounts() throws Exception {
        Intent intent = route("/mobile/order/o2o/list");
        assertEquals(HourupOrderListActivity.class.getName(), intent.getComponent().getClassName());
        HourupOrderListActivity list = open(HourupOrderListActivity.class, intent);
        android.widget.TextView toPick = list.findViewById(com.tortarel.JustErp.app.mobile.R.id.tab_wait_pick);
        Screens.waitFor(() -> toPick.getText().toString().equals("0\n待拣货"));
        assertTrue(texts(list), texts(list).contains("全部 已完成 配送取消"));
    }

    @Test
    public void orderCentreReviewsAWaitingOrder() throws Exception {
        Intent intent = route("/mobile/orderCenter");
        assertEquals(OrderCenterActivity.class.getName(), intent.getComponent().getClassName());
        OrderCenterActivity centre = open(OrderCenterActivity.class, intent);
        GridView grid = centre.findViewById(com.tortarel.JustErp.app.mobile.R.id.report_forms_gridview);
        Screens.waitFor(() -> grid.getAdapter() != null);
        int waiting = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            OrderCenterBean item = (OrderCenterBean) grid.getAdapter().getItem(i);
            if ("待审核单".equals(item.mName)) {
                waiting = i;
                assertEquals(2, item.mValue);
            }
        }
        grid.performItemClick(null, waiting, 0);
        Intent next = Shadows.shadowOf(centre).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("TYPE", 0));

        AllOrderActivity list = open(AllOrderActivity.class, next);
        ExpandableListView orders = list.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);
        Screens.waitFor(() -> orders.getExpandableListAdapter().getGroupCount() == 2);

        list.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_sure).performClick();
        Screens.waitFor(() -> "请先选择订单".equals(toast()));

        ((android.widget.CheckBox) list.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_checkall)).setChecked(true);
        list.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_sure).performClick();
        Screens.waitFor(() -> "审核完成".equals(toast()));
        assertTrue(((com.alibaba.fastjson.JSONArray) aspx(server, "/mobile/service/order/order.aspx", "GetOrderList", "{\"SearchType\":\"waitconfirm\"}")).isEmpty());
    }

    /** 订单查询's search: its key-type pop-up's 收货人 lists that receiver's orders; the same word as 内部单号, the type it starts on, finds none. */
    @Test
    public void orderSearchFindsTheOrdersOfTheChosenKeyType() throws Exception {
        OrderCenterActivity centre = open(OrderCenterActivity.class, route("/mobile/orderCenter"));
        centre.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn2).performClick();
        AllOrderCenterSeachActivity search = open(AllOrderCenterSeachActivity.class, Shadows.shadowOf(centre).getNextStartedActivity());
        android.widget.TextView keyType = search.findViewById(com.tortarel.JustErp.app.mobile.R.id.tv_keytype);
        android.widget.EditText keyword = search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_text);
        assertEquals("内部单号", keyType.getText().toString());
        assertEquals("输入内部单号/线上单号/快递单号/账号/收货人", keyword.getHint().toString());
        WmsSteps.layOut(search);
        Screens.screenshot(search, "order_search");

        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.layout_select_style_result).performClick();
        android.widget.RadioGroup types = Shadows.shadowOf(search.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.tortarel.JustErp.app.mobile.R.id.group);
        assertEquals(java.util.List.of("内部单号", "线上单号", "快递单号", "账号", "收货人"), WmsSteps.texts(types));
        types.getChildAt(4).performClick();
        assertEquals("收货人", keyType.getText().toString());
        keyword.setText("王五");
        assertEquals(java.util.List.of(50121, 50003), foundOrderIds(search));

        centre.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn2).performClick();
        search = open(AllOrderCenterSeachActivity.class, Shadows.shadowOf(centre).getNextStartedActivity());
        ((android.widget.EditText) search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_text)).setText("王五");
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_search).performClick();
        AllOrderActivity none = open(AllOrderActivity.class, Shadows.shadowOf(search).getNextStartedActivity());
        Screens.waitFor(() -> texts(none).contains("暂无数据"));
        Screens.screenshot(none, "order_search_none");
    }

    /** 订单查询's search with 已审核待配快递 ticked lists the orders the order centre counts as waiting for delivery, and no other; the search screen opens again with it ticked. */
    @Test
    public void orderSearchByStatusFindsTheOrdersWaitingForDelivery() throws Exception {
        OrderCenterActivity centre = open(OrderCenterActivity.class, route("/mobile/orderCenter"));
        GridView grid = centre.findViewById(com.tortarel.JustErp.app.mobile.R.id.report_forms_gridview);
        Screens.waitFor(() -> grid.getAdapter() != null);
        int waitingForDelivery = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            OrderCenterBean item = (OrderCenterBean) grid.getAdapter().getItem(i);
            if ("已审待配快递".equals(item.mName)) waitingForDelivery = item.mValue;
        }
        assertEquals(3, waitingForDelivery);
        centre.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn2).performClick();
        AllOrderCenterSeachActivity search = open(AllOrderCenterSeachActivity.class, Shadows.shadowOf(centre).getNextStartedActivity());
        WmsSteps.textView(search, "已审核待配快递").performClick();
        assertEquals(java.util.List.of(50123, 50122, 50121), foundOrderIds(search));

        centre.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn2).performClick();
        search = open(AllOrderCenterSeachActivity.class, Shadows.shadowOf(centre).getNextStartedActivity());
        assertTrue(((android.widget.CheckBox) WmsSteps.textView(search, "已审核待配快递")).isChecked());
    }

    /** 订单查询's search with 被拆分 ticked lists the split orders (the data has none), not the orders being delivered. */
    @Test
    public void orderSearchBySplitStatusListsNoOrderBeingDelivered() throws Exception {
        AllOrderCenterSeachActivity search = searchScreen();
        WmsSteps.textView(search, "被拆分").performClick();
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_search).performClick();
        AllOrderActivity found = open(AllOrderActivity.class, Shadows.shadowOf(search).getNextStartedActivity());
        ExpandableListView orders = found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);
        Screens.waitFor(() -> "没有更多数据".equals(toast()) || orders.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(0, orders.getExpandableListAdapter().getGroupCount());
    }

    /**
     * 订单查询's search narrowed by the shop chosen in its pop-up, the days picked (the 12th) and the exception type 缺货 lists
     * that one exception order: 演示旗舰店 chosen first and then 演示档口 alone leaves 演示档口's order only.
     */
    @Test
    public void orderSearchByShopDaysAndExceptionTypeFindsThatOrder() throws Exception {
        AllOrderCenterSeachActivity search = searchScreen();
        chooseShop(search, "演示旗舰店");
        chooseShop(search, "演示档口");
        assertEquals("演示档口", WmsSteps.text(search, com.tortarel.JustErp.app.mobile.R.id.ordersearch_select_shopname));
        MobileMoreTest.pickOnWheel(search, com.tortarel.JustErp.app.mobile.R.id.ordersearch_start_time, 12);
        MobileMoreTest.pickOnWheel(search, com.tortarel.JustErp.app.mobile.R.id.ordersearch_end_time, 12);
        WmsSteps.textView(search, "缺货").performClick();
        assertEquals(java.util.List.of(50301), foundOrderIds(search));
    }

    /** Ticks the shop NAME alone in the search screen's shop pop-up and presses its 确定. */
    private static void chooseShop(AllOrderCenterSeachActivity search, String name) throws InterruptedException {
        android.widget.PopupWindow before = Shadows.shadowOf(search.getApplication()).getLatestPopupWindow();
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_select_shop).performClick();
        Screens.waitFor(() -> Shadows.shadowOf(search.getApplication()).getLatestPopupWindow() != before);
        android.view.View popup = Shadows.shadowOf(search.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(java.util.List.of("选择店铺", "确定", "全选"), WmsSteps.texts(popup));
        android.widget.ListView shops = popup.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_popview_lv);
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            if (name.equals(((AllOrderInfoSearchShopInfo) shops.getAdapter().getItem(i)).shop_name))
                shops.getAdapter().getView(i, null, shops).findViewById(com.tortarel.JustErp.app.mobile.R.id.view_checkbox).performClick();
        }
        popup.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_popview_sure).performClick();
    }

    /** 订单查询's search for the orders up to the 10th has more than a page: the list scrolled to its end loads the search's next page, and its rows are then the search's first orders, each once. */
    @Test
    public void orderSearchLoadsTheSearchsNextPage() throws Exception {
        AllOrderCenterSeachActivity search = searchScreen();
        MobileMoreTest.pickOnWheel(search, com.tortarel.JustErp.app.mobile.R.id.ordersearch_end_time, 10);
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_search).performClick();
        Intent asked = Shadows.shadowOf(search).getNextStartedActivity();
        AllOrderActivity found = WmsSteps.openShown(asked);
        ExpandableListView orders = found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);
        Screens.waitFor(() -> orders.getExpandableListAdapter().getGroupCount() == 10);

        orders.setSelection(orders.getCount() - 1);
        WmsSteps.layOut(found);
        android.widget.AbsListView.OnScrollListener scrolled = org.robolectric.util.ReflectionHelpers.getField(orders, "mOnScrollListener");
        scrolled.onScrollStateChanged(orders, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.waitFor(() -> orders.getExpandableListAdapter().getGroupCount() > 10);

        java.util.List<Integer> searched = new java.util.ArrayList<>();
        com.alibaba.fastjson.JSONObject whole = com.alibaba.fastjson.JSON.parseObject(asked.getStringExtra("ORDERDATA")).fluentPut("PageSize", 100);
        for (Object o : (com.alibaba.fastjson.JSONArray) aspx(server, "/mobile/service/order/order.aspx", "GetOrderList", whole.toJSONString()))
            searched.add(((com.alibaba.fastjson.JSONObject) o).getIntValue("o_id"));
        java.util.List<Integer> shown = shownOrderIds(orders);
        assertEquals(searched.subList(0, shown.size()), shown);
    }

    /** Searching again from the result list (its search icon, another order number, 确定), then 审核 on that order's card and 返回: the list still shows the second search's order. */
    @Test
    public void reviewingAnOrderOfASecondSearchKeepsThatSearchsList() throws Exception {
        AllOrderActivity found = searchedFor50002Then50001();
        ExpandableListView orders = found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);

        Intent card = openCard(found, orders);
        AllOrderInfoActivity info = reviewOnCard(card);
        Screens.waitFor(() -> Shadows.shadowOf(info).getResultCode() == android.app.Activity.RESULT_OK);
        info.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_back_btn).performClick();
        Shadows.shadowOf(found).receiveResult(card, Shadows.shadowOf(info).getResultCode(), Shadows.shadowOf(info).getResultIntent());
        Screens.waitFor(() -> orders.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(java.util.List.of(50001), shownOrderIds(orders));
    }

    /** Cancelling from the list of a second search reloads that search's orders. */
    @Test
    public void cancellingAnOrderOfASecondSearchKeepsThatSearchsList() throws Exception {
        AllOrderActivity found = searchedFor50002Then50001();
        ExpandableListView orders = found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);

        ((android.widget.CheckBox) found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_checkall)).setChecked(true);
        found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_cancle).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.tortarel.JustErp.app.mobile.R.id.orderinfo_selectreason_popview_ok).performClick();
        Screens.waitFor(() -> dialogText().contains("已取消1个订单"));
        WmsSteps.settle();
        assertEquals(java.util.List.of(50001), shownOrderIds(orders));
    }

    /** The result list of a search for 50002, searched again from it for 50001. */
    private AllOrderActivity searchedFor50002Then50001() throws Exception {
        AllOrderActivity found = searchOrderNumber("50002");
        ExpandableListView orders = found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);
        Screens.waitFor(() -> java.util.List.of(50002).equals(shownOrderIds(orders)));
        searchAgain(found, "50001");
        Screens.waitFor(() -> java.util.List.of(50001).equals(shownOrderIds(orders)));
        return found;
    }

    /** The order ids of the result list's rows. */
    private static java.util.List<Integer> shownOrderIds(ExpandableListView orders) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int i = 0; i < orders.getExpandableListAdapter().getGroupCount(); i++) ids.add(((OrderBean) orders.getExpandableListAdapter().getGroup(i)).o_id);
        return ids;
    }

    /** A second search from the result list that finds nothing leaves no order ticked: 确认 asks for one, and the order ticked before stays unreviewed. */
    @Test
    public void confirmingAfterAnEmptySecondSearchAsksForAnOrder() throws Exception {
        AllOrderActivity found = searchOrderNumber("50002");
        Screens.waitFor(() -> WmsSteps.textView(found, "/50002") != null);
        WmsSteps.textView(found, "/50002").performClick();

        searchAgain(found, "99999");
        Screens.waitFor(() -> texts(found).contains("暂无数据"));
        found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_sure).performClick();
        Screens.waitFor(() -> "请先选择订单".equals(toast()));
        assertEquals("WaitConfirm", ((com.alibaba.fastjson.JSONObject) aspx(server, "/mobile/service/order/order.aspx", "GetOrderDetail", "50002")).getString("status"));
    }

    /** 订单查询's search screen, opened from the order centre's search icon. */
    private AllOrderCenterSeachActivity searchScreen() {
        OrderCenterActivity centre = open(OrderCenterActivity.class, route("/mobile/orderCenter"));
        centre.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn2).performClick();
        return open(AllOrderCenterSeachActivity.class, Shadows.shadowOf(centre).getNextStartedActivity());
    }

    /** 订单查询's search from the order centre for the order number NUMBER, and the result list it opens. */
    private AllOrderActivity searchOrderNumber(String number) throws Exception {
        AllOrderCenterSeachActivity search = searchScreen();
        ((android.widget.EditText) search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_text)).setText(number);
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_search).performClick();
        return WmsSteps.openShown(Shadows.shadowOf(search).getNextStartedActivity());
    }

    /** Searches again from the result list FOUND: its search icon, the order number NUMBER and 确定, the search screen's answer handed back to the list. */
    private static void searchAgain(AllOrderActivity found, String number) {
        found.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn2).performClick();
        Intent asked = Shadows.shadowOf(found).getNextStartedActivity();
        AllOrderCenterSeachActivity again = open(AllOrderCenterSeachActivity.class, asked);
        ((android.widget.EditText) again.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_text)).setText(number);
        again.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_sure).performClick();
        Shadows.shadowOf(found).receiveResult(asked, 100, Shadows.shadowOf(again).getResultIntent());
    }

    /** Searches with the search screen's conditions and returns the result list's order ids. */
    private java.util.List<Integer> foundOrderIds(AllOrderCenterSeachActivity search) throws Exception {
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_search).performClick();
        AllOrderActivity found = open(AllOrderActivity.class, Shadows.shadowOf(search).getNextStartedActivity());
        ExpandableListView orders = found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);
        Screens.waitFor(() -> orders.getExpandableListAdapter().getGroupCount() > 0);
        return shownOrderIds(orders);
    }

    /** The card of an order waiting for review shows its payment and no error box, and its action menu's 审核 reviews it. */
    @Test
    public void orderCardReviewsTheOrderThroughItsActionMenu() throws Exception {
        AllOrderActivity list = WmsSteps.openShown(new Intent(login, AllOrderActivity.class).putExtra("TITLE", "待审核订单").putExtra("TYPE", 1));
        ExpandableListView orders = list.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);
        Screens.waitFor(() -> orders.getExpandableListAdapter().getGroupCount() == 2);
        Intent card = openCard(list, orders);
        int oId = card.getIntExtra("O_ID", 0);
        AllOrderInfoActivity info = reviewOnCard(card);
        Screens.waitFor(() -> texts(info).contains("支付宝 2025011022001000002 ¥148.90"));
        WmsSteps.settle();
        assertNull(WmsSteps.errorShown());
        Screens.waitFor(() -> ((com.alibaba.fastjson.JSONObject) aspx(server, "/mobile/service/order/order.aspx", "GetOrderDetail", String.valueOf(oId))).getString("status").equals("Confirmed"));
    }

    /** Taps, as a finger does, the first goods row of the result list's first order (below the list's condition header) and returns the Intent of the order card it opens; the list's window must be shown (WmsSteps.openShown), as the list sends a tap's click only while attached. */
    private static Intent openCard(AllOrderActivity list, ExpandableListView orders) throws InterruptedException {
        android.view.View row = orders.getChildAt(2 - orders.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        orders.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        orders.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Intent[] card = new Intent[1];
        Screens.waitFor(() -> (card[0] = Shadows.shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(AllOrderInfoActivity.class.getName(), card[0].getComponent().getClassName());
        return card[0];
    }

    /** Opens the order card of CARD and, once it shows the order, presses 审核 in its action menu. */
    private static AllOrderInfoActivity reviewOnCard(Intent card) throws InterruptedException {
        AllOrderInfoActivity info = open(AllOrderInfoActivity.class, card);
        android.widget.TextView soId = info.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_ordercenter_info_soid);
        Screens.waitFor(() -> soId.getText().toString().startsWith("TB"));
        info.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn2).performClick();
        android.widget.ListView actions = Shadows.shadowOf(info.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.tortarel.JustErp.app.mobile.R.id.orderinfo_selectfunction_lv);
        assertEquals("审核", ((com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderActionBean.Action) actions.getAdapter().getItem(0)).name);
        actions.performItemClick(null, 0, 0);
        return info;
    }

    @Test
    public void cancellingWaitingOrdersShowsTheServersMessage() throws Exception {
        AllOrderActivity list = open(AllOrderActivity.class, new Intent(login, AllOrderActivity.class).putExtra("TITLE", "待审核订单").putExtra("TYPE", 1));
        ExpandableListView orders = list.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);
        Screens.waitFor(() -> orders.getExpandableListAdapter().getGroupCount() == 2);
        ((android.widget.CheckBox) list.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_checkall)).setChecked(true);
        list.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_cancle).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.tortarel.JustErp.app.mobile.R.id.orderinfo_selectreason_popview_ok).performClick();
        Screens.waitFor(() -> dialogText().contains("已取消2个订单"));
        assertEquals("Cancelled", ((com.alibaba.fastjson.JSONObject) aspx(server, "/mobile/service/order/order.aspx", "GetOrderDetail", "50001")).getString("status"));
    }

    /** 打回转异常 on the finance review list loads the send-back reasons behind the loading dialog, then lists them in its window. */
    @Test
    public void sendBackReasonsLoadBehindTheLoadingDialog() throws Exception {
        OrderListActivity list = open(OrderListActivity.class, new Intent(login, OrderListActivity.class).putExtra("type", 6));
        ExpandableListView orders = list.findViewById(com.tortarel.JustErp.app.mobile.R.id.listview);
        Screens.waitFor(() -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() > 0 && !DialogJst.isShowing());
        list.findViewById(com.tortarel.JustErp.app.mobile.R.id.iv_all_check).performClick();
        list.findViewById(com.tortarel.JustErp.app.mobile.R.id.btn_cancel).performClick();
        assertTrue(DialogJst.isShowing());
        android.widget.ListView reasons = Shadows.shadowOf(list.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.tortarel.JustErp.app.mobile.R.id.orderinfo_selectreason_popview_lv);
        Screens.waitFor(() -> reasons.getAdapter().getCount() == 4 && !DialogJst.isShowing());
    }

    @Test
    public void aScannedCodeListsOnlyItsOrder() throws Exception {
        // A code of no order: the list says so, after the toast too.
        OrderListActivity none = open(OrderListActivity.class, new Intent(login, OrderListActivity.class).putExtra("type", 0).putExtra("scanKeyType", "TB29990000000"));
        Screens.waitFor(() -> "未找到相关数据".equals(toast()));
        assertTrue(texts(none), texts(none).contains("暂无数据"));

        // The order list as the home's scan opens it (MainActivity.jumpToOrderList) with an order's shop number.
        OrderListActivity list = open(OrderListActivity.class, new Intent(login, OrderListActivity.class).putExtra("type", 0).putExtra("scanKeyType", "TB20250110002"));
        ExpandableListView orders = list.findViewById(com.tortarel.JustErp.app.mobile.R.id.listview);
        Screens.waitFor(() -> orders.getExpandableListAdapter() != null && orders.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(1, orders.getExpandableListAdapter().getGroupCount());
        assertTrue(texts(list), texts(list).contains("TB20250110002") && !texts(list).contains("TB20250110001"));
    }

    /** An order waiting for financial review (待财审), found by its number, is passed by its card's 强制财审. */
    @Test
    public void anOrderWaitingForFinancialReviewIsForcedThroughOnItsCard() throws Exception {
        OrderCenterActivity centre = open(OrderCenterActivity.class, route("/mobile/orderCenter"));
        centre.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn2).performClick();
        AllOrderCenterSeachActivity search = open(AllOrderCenterSeachActivity.class, Shadows.shadowOf(centre).getNextStartedActivity());
        ((android.widget.EditText) search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_text)).setText("50007");
        search.findViewById(com.tortarel.JustErp.app.mobile.R.id.ordersearch_search).performClick();
        AllOrderActivity found = WmsSteps.openShown(Shadows.shadowOf(search).getNextStartedActivity());
        ExpandableListView orders = found.findViewById(com.tortarel.JustErp.app.mobile.R.id.erp_all_ordercenter_lv);
        Screens.waitFor(() -> orders.getExpandableListAdapter().getGroupCount() == 1);
        AllOrderInfoActivity info = open(AllOrderInfoActivity.class, openCard(found, orders));
        Screens.waitFor(() -> texts(info).contains("TB20250107001"));
        info.findViewById(com.tortarel.JustErp.app.mobile.R.id.top_right_btn2).performClick();
        android.widget.ListView actions = Shadows.shadowOf(info.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.tortarel.JustErp.app.mobile.R.id.orderinfo_selectfunction_lv);
        assertEquals("强制财审", ((com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderActionBean.Action) actions.getAdapter().getItem(0)).name);
        actions.performItemClick(null, 0, 0);
        Screens.waitFor(() -> "操作成功".equals(toast()));
        assertEquals("Confirmed", ((com.alibaba.fastjson.JSONObject) aspx(server, "/mobile/service/order/order.aspx", "GetOrderDetail", "50007")).getString("status"));
    }

    /** 订单拣货 (O2O) of the second company: an order's 打印 sends it to the company's cloud printer. */
    @Test
    @LogInAs(user = "allon", password = "allon123")
    public void anO2oOrderIsPrintedOnTheCloudPrinter() throws Exception {
        HourupOrderListActivity list = open(HourupOrderListActivity.class, route("/mobile/order/o2o/list"));
        Screens.waitFor(() -> texts(list).contains("52002 | DY20261214002"));
        WmsSteps.row(list, "52002 | DY20261214002").findViewById(com.tortarel.JustErp.app.mobile.R.id.print_btn).performClick();
        Screens.waitFor(() -> "请求成功，请等待打印".equals(toast()));
        assertTrue(WmsSteps.workLog(server, "云打印").toJSONString().contains("订单 52002 发送到云打印机9180030"));
    }
}
