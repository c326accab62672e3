/*
 * Drives the mobile app's supplier and purchasing screens under Robolectric against the test
 * server the base class runs, each test having logged in first (as demo unless LogInAs names
 * another user). A test turns an ERP tile url into an Intent with dispatch, opens the target with
 * open, and polls views with Screens.waitFor until the server's answer is drawn. It moves to the
 * next screen by opening the Intent the shadow recorded as started, then asks the server directly
 * with aspx to check what the screen's action stored. The UI and these direct calls share one
 * server, so counts and statuses asserted here depend on the data it holds when the test begins.
 * ownCompanyKnown must run before a purchase list whose rows depend on the company config having
 * arrived.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.app.mobile.page.mysupplier.MySupplierDetailActivity;
import com.tortarel.JustErp.app.mobile.page.mysupplier.MySupplierListActivity;
import com.tortarel.JustErp.app.mobile.page.mysupplier.MySupplierSkuInfoActivity;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierSaveActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseDetailActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseInfoActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseRecommendListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseSuggestListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaserDetailActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaserListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaserStorageActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaserStorageDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Suppliers and purchasing of the mobile ERP, and the supply side: the companies that buy from the user's company. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileSupplyTest extends MobileTestBase {

    /**
     * Path of the o2o supplier service, used by the order-taking, purchase-in and suggestion tests
     * to read back what the screen saved.
     */
    static final String S = "/mobile/service/o2o/supplier.aspx";

    /** The home screen the login hands on to, once its GetAppConfig has named the user's own company: its purchase lists then hold the confirmed orders too. */
    private void ownCompanyKnown() throws Exception {
        // The main activity is started with the Intent the login produced, which is what requests
        // the app config.
        open(com.tortarel.JustErp.app.main.MainActivity.class, home);
        // The config arrives after the screen starts, so the test polls until the company name in
        // AppConfig matches the uconame the login stored in JustSP, instead of checking once.
        Screens.waitFor(() -> AppConfig.getMapVal("c_co_name").equals(JustSP.get().getString("uconame", "")));
    }

    @Test
    public void supplierListAddsASupplier() throws Exception {
        // dispatch resolves the tile url through the router and the dispatcher activity; the
        // assertion pins which activity the dispatcher picked for it.
        Intent intent = dispatch("scm/supplier/list.aspx");
        assertEquals(SupplierListActivity.class.getName(), intent.getComponent().getClassName());
        SupplierListActivity list = open(SupplierListActivity.class, intent);
        ListView rows = list.findViewById(R.id.sku_list_listview);
        // The adapter is set only once the server's list arrives, so null is checked before the
        // count is read.
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // The count before adding is compared with a page-1 server query later, so the check holds
        // only while every supplier fits on page 1.
        int before = rows.getAdapter().getCount();

        // The right title text starts the add screen, and the started Intent must carry add=true
        // for SupplierSaveActivity to be opened as a new supplier.
        list.findViewById(R.id.right_title_text_view).performClick();
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("add", false));
        SupplierSaveActivity save = open(SupplierSaveActivity.class, add);
        assertEquals("供应商名称", String.valueOf(((EditText) save.findViewById(R.id.ed_name_supplier)).getHint()));
        // Committing with the name field empty must stop at a dialog saying the supplier name may
        // not be empty; the screen stays open.
        save.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> dialogText().contains("供应商名称不能为空"));

        ((EditText) save.findViewById(R.id.ed_name_supplier)).setText("新开面料厂");
        // With a name filled in, the commit finishes the screen and a success toast follows; both
        // are polled because the save answers asynchronously.
        save.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(save::isFinishing);
        Screens.waitFor(() -> "添加成功".equals(toast()));
        // The total grows by exactly one and a search for the new name matches exactly one row, so
        // a second save of the same supplier would fail the second check.
        assertEquals(before + 1, ((JSONArray) aspx(server, "/mobile/service/scm/supplier.aspx", "GetSuppliersJson", "{\"PageIndex\":1}")).size());
        assertTrue(((JSONArray) aspx(server, "/mobile/service/scm/supplier.aspx", "GetSuppliersJson", "{\"SearchKey\":\"新开面料厂\"}")).size() == 1);
    }

    @Test
    public void supplierCardTurnsAnEnabledSupplierOff() throws Exception {
        // The list must hold exactly 3 suppliers, all shown as enabled, and no empty-list text.
        SupplierListActivity list = open(SupplierListActivity.class, dispatch("scm/supplier/list.aspx"));
        ListView rows = list.findViewById(R.id.sku_list_listview);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // texts(list) is the assertion message, so a failure prints everything the screen shows.
        assertTrue(texts(list), texts(list).contains("杭州织造服饰厂") && texts(list).contains("已启用") && !texts(list).contains("未启用"));
        assertFalse(texts(list), texts(list).contains("暂无数据"));

        // The first row opens its supplier card, the Intent of which is taken from the list's
        // shadow.
        rows.performItemClick(null, 0, 0);
        SupplierSaveActivity card = open(SupplierSaveActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        com.tortarel.JustErp.lib.utils.com.SlideSwitch enabled = card.findViewById(R.id.check_is_use);
        // The switch is read only once the name field shows the first supplier, since before the
        // detail arrives it holds its default state.
        Screens.waitFor(() -> ((EditText) card.findViewById(R.id.ed_name_supplier)).getText().toString().equals("杭州织造服饰厂"));
        assertTrue(enabled.getState());
        // Turning the switch off and committing must save enabled=false on supplier 30001, the one
        // read back below.
        enabled.setState(false);
        card.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "修改成功".equals(toast()));
        assertFalse(((JSONObject) aspx(server, "/mobile/service/scm/supplier.aspx", "GetSupplierDetail", "30001")).getBooleanValue("enabled"));
    }

    @Test
    public void recommendedReplenishmentMakesAPurchaseOrder() throws Exception {
        // The sales list url is expected to dispatch to the replenishment recommendation screen.
        Intent intent = dispatch("scm/sales/list.aspx");
        assertEquals(PurchaseRecommendListActivity.class.getName(), intent.getComponent().getClassName());
        PurchaseRecommendListActivity list = open(PurchaseRecommendListActivity.class, intent);
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.rv_recommend);
        Screens.waitFor(() -> rows.getAdapter().getItemCount() > 0);

        // Submitting with no row selected only shows a toast asking to pick goods; no order is
        // made.
        list.findViewById(R.id.sale_submit_btn).performClick();
        Screens.waitFor(() -> "请选择采购商品！".equals(toast()));

        // findViewById on the activity returns the first matching view, so this selects the first
        // row only.
        list.findViewById(R.id.item_sku_select_btn).performClick();
        list.findViewById(R.id.sale_submit_btn).performClick();
        // The one suggested row (CAP004-BLK) has its supplier, so the order goes to it and no supplier list is asked.
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());
        // The latest PopupWindow is the order confirmation; its commit button makes the purchase
        // order.
        Shadows.shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "添加成功！".equals(toast()));
        // After the order the suggestion list is empty, and the purchase list filtered by sku_id
        // (page 1, 20 per page) shows the new order under the expected supplier.
        assertTrue(((JSONArray) aspx(server, "/mobile/service/scm/sales.aspx", "GetSalesPurchaseSuggestList", "{}")).isEmpty());
        JSONArray made = (JSONArray) aspx(server, "/mobile/service/scm/purchase.aspx", "GetPurchaseList", "[{\"name\":\"sku_id\",\"value\":\"CAP004-BLK\"}]", 1, 20);
        assertEquals("义乌小商品配饰行", made.getJSONObject(0).getString("supplier_name"));
    }

    @Test
    public void purchaseOrderIsConfirmedFromItsCard() throws Exception {
        // Without the company config the purchase list would leave confirmed orders out, and the
        // count of at least 3 below counts on them.
        ownCompanyKnown();
        Intent intent = dispatch("scm/purchase/list.aspx");
        assertEquals(PurchaseListActivity.class.getName(), intent.getComponent().getClassName());
        PurchaseListActivity list = open(PurchaseListActivity.class, intent);
        ListView rows = list.findViewById(R.id.purchase_list_listview);
        // The loop finds order 70003 by serializing each row with fastjson and searching its text;
        // the last matching index wins, and waiting stays -1 if none matches.
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        int waiting = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row != null && String.valueOf(com.alibaba.fastjson.JSON.toJSON(row)).contains("70003")) waiting = i;
        }
        rows.performItemClick(null, waiting, 0);
        Intent card = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PurchaseInfoActivity.class.getName(), card.getComponent().getClassName());
        // The card Intent must carry the id of the row that was clicked, as poId.
        assertEquals("70003", card.getStringExtra("poId"));

        PurchaseInfoActivity info = open(PurchaseInfoActivity.class, card);
        ListView lines = info.findViewById(R.id.purchase_sku_listview);
        // The order header sits inside the lines list view, so the wait polls it there until the
        // detail has loaded.
        Screens.waitFor(() -> "70003".equals(((android.widget.TextView) lines.findViewById(R.id.purchase_poid_txt)).getText().toString()));
        // The warehouses it can be received into: the main one and the partners' (LoadPartners).
        lines.findViewById(R.id.po_bin_layout).performClick();
        assertTrue(Shadows.shadowOf(info).getNextStartedActivity().getStringExtra("jsonStr").contains("演示上海分仓"));
        // The top button opens a popup whose confirm button confirms the order; the screen then
        // finishes and the server reports Confirmed.
        info.findViewById(R.id.top_home_btn).performClick();
        Shadows.shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("Confirmed", ((JSONObject) aspx(server, "/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", "70003")).getString("status"));
    }

    @Test
    public void purchaseOrderAboveCostPriceAsksBeforeItIsConfirmed() throws Exception {
        // A fresh order is made directly on the server for supplier 30003, 10 of SK003-WHT at
        // price 9, a price the test takes as above cost; its po_id is kept.
        String poId = ((JSONObject) aspx(server, "/mobile/service/scm/purchase.aspx", "SaveNewPurchase",
                "{\"seller_id\":\"30003\",\"items\":[{\"sku_id\":\"SK003-WHT\",\"qty\":10,\"price\":9}]}")).getString("po_id");
        // The card is opened with an Intent built from the login activity's context carrying the
        // new poId, without passing through the list.
        PurchaseInfoActivity info = open(PurchaseInfoActivity.class, new Intent(login, PurchaseInfoActivity.class).putExtra("poId", poId));
        ListView lines = info.findViewById(R.id.purchase_sku_listview);
        Screens.waitFor(() -> poId.equals(((android.widget.TextView) lines.findViewById(R.id.purchase_poid_txt)).getText().toString()));
        info.findViewById(R.id.top_home_btn).performClick();
        Shadows.shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();

        // Confirming this order shows an AlertDialog instead of finishing the screen; it is polled
        // for until it appears.
        Screens.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog warning = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must be exactly the app's confirm_check_purchase_warning string
        // resource.
        assertEquals(info.getString(R.string.confirm_check_purchase_warning), Shadows.shadowOf(warning).getMessage().toString());
        // While the warning is open the order is still WaitConfirm on the server, so the warning
        // comes before any status change.
        assertEquals("WaitConfirm", ((JSONObject) aspx(server, "/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", poId)).getString("status"));
        // Only the positive button carries the confirmation on; the screen then finishes and the
        // status becomes Confirmed.
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("Confirmed", ((JSONObject) aspx(server, "/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", poId)).getString("status"));
    }

    @Test
    public void mySuppliersListsTheDistributionSuppliers() throws Exception {
        // The drp url dispatches to the distribution suppliers list, and the test passes once a
        // known supplier's name is drawn.
        Intent intent = dispatch("drp/my_supplier/list.aspx");
        assertEquals(MySupplierListActivity.class.getName(), intent.getComponent().getClassName());
        MySupplierListActivity list = open(MySupplierListActivity.class, intent);
        Screens.waitFor(() -> texts(list).contains("广州牛仔制衣有限公司"));
    }

    /** A supplier of 我的供销商, its card's 查看库存和单价 list: a code scanned with the scan button lists that goods alone. */
    @Test
    public void supplierGoodsListSearchesTheScannedCode() throws Exception {
        // The supplier list, its first supplier's card, and that card's stock layout lead to the
        // supplier's goods list.
        MySupplierListActivity list = open(MySupplierListActivity.class, dispatch("drp/my_supplier/list.aspx"));
        Screens.waitFor(() -> texts(list).contains("广州牛仔制衣有限公司"));
        ((ListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        MySupplierDetailActivity card = open(MySupplierDetailActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        card.findViewById(R.id.layout_stock).performClick();
        MySupplierSkuInfoActivity goods = open(MySupplierSkuInfoActivity.class, Shadows.shadowOf(card).getNextStartedActivity());
        ListView rows = goods.findViewById(R.id.listview);
        // More than one row must be shown before scanning, so the narrowing to one row afterwards
        // is visible.
        Screens.waitFor(() -> rows.getAdapter().getCount() > 1);
        goods.findViewById(R.id.iv_scan).performClick();
        // The scan button starts an activity; receiveResult hands back RESULT_OK with a text extra
        // as a scanner would, and the list must narrow to that one goods.
        Intent scan = Shadows.shadowOf(goods).getNextStartedActivity();
        Shadows.shadowOf(goods).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("text", "SK003-WHT"));
        Screens.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(texts(goods), texts(goods).contains("sku:SK003-WHT"));
    }

    @Test
    @LogInAs(user = "allon", password = "allon123")
    public void purchaserCardUpgradesThePurchaserToADistributor() throws Exception {
        // Logged in as allon, the purchaser list holds exactly 2 purchasers; the first is opened.
        PurchaserListActivity list = open(PurchaserListActivity.class, dispatch("o2o/supplier/buyer/list.aspx"));
        ListView rows = list.findViewById(R.id.listview);
        Screens.waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        PurchaserDetailActivity card = open(PurchaserDetailActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        // The card is read only once its name field shows the first purchaser, after the detail
        // has loaded.
        Screens.waitFor(() -> "城东服饰店".equals(((TextView) card.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("周老板", ((TextView) card.findViewById(R.id.tv_user)).getText().toString());
        // The upgrade button makes the purchaser a distributor, confirmed by a toast.
        card.findViewById(R.id.btn_updata).performClick();
        Screens.waitFor(() -> "升级成功".equals(toast()));
        // the company's distributors: the upgraded purchaser alone, the demo company's stay out
        JSONArray distributors = (JSONArray) aspx(server, "/mobile/service/drp/drp.aspx", "GetDistributors");
        assertEquals(1, distributors.size());
        assertEquals("城东服饰店", distributors.getJSONObject(0).getString("name"));
        card.findViewById(R.id.btn_updata).performClick();           // a second time: refused
        // The second upgrade is refused with a dialog naming the purchaser as already a
        // distributor.
        Screens.waitFor(() -> dialogText().contains("【城东服饰店】已是分销商"));
    }

    @Test
    @LogInAs(user = "allon", password = "allon123")
    public void orderTakingSavesWhatArrivesOfAPurchasersOrder() throws Exception {
        // The company config must have arrived before the purchase list below filters by company.
        ownCompanyKnown();
        Intent intent = dispatch("o2o/supplier/order/list.aspx");
        // The order-taking url reaches the same PurchaserListActivity but must be marked
        // from=jiedan; opened that way, a row leads to the purchaser's order list instead of a
        // card.
        assertEquals("jiedan", intent.getStringExtra("from"));
        PurchaserListActivity buyers = open(PurchaserListActivity.class, intent);
        ListView rows = buyers.findViewById(R.id.listview);
        Screens.waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);                            // 城东服饰店
        PurchaseListActivity orders = open(PurchaseListActivity.class, Shadows.shadowOf(buyers).getNextStartedActivity());
        ListView list = orders.findViewById(R.id.purchase_list_listview);
        // its one order with company 1 (72101); 72001 is the demo company's, 72102 another purchaser's
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && texts(orders).contains("已确认"));
        list.performItemClick(null, 0, 0);
        Intent card = Shadows.shadowOf(orders).getNextStartedActivity();
        // The one order shown must be 72101, carried to the detail as poId.
        assertEquals("72101", card.getStringExtra("poId"));
        PurchaseDetailActivity detail = open(PurchaseDetailActivity.class, card);
        LinearLayout lines = detail.findViewById(R.id.layout_parent);
        // The detail builds one child per order line into layout_parent; the wait holds until both
        // lines are there.
        Screens.waitFor(() -> lines.getChildCount() == 2);
        // Only the first line is checked, so the arrival-quantity action applies to it alone.
        lines.getChildAt(0).findViewById(R.id.check).performClick();
        detail.findViewById(R.id.btn_count_plan).performClick();     // 可到货: the checked line's ordered quantity
        Screens.waitFor(() -> "修改预计到货数量成功".equals(toast()));
        // The order detail is read back through the supplier service, and the first line's planned
        // arrival must equal its ordered quantity, 15.
        JSONObject line = ((JSONObject) aspx(server, S, "GetSupplierOrderDetail", "10003", "72101", "true")).getJSONArray("items").getJSONObject(0);
        assertEquals("15", line.getString("plan_arrive_qty"));
    }

    @Test
    @LogInAs(user = "allon", password = "allon123")
    public void purchaseInIsConfirmedWithTheSuppliersPrice() throws Exception {
        // The purchase-in route starts from the purchaser list; the first purchaser opens its
        // purchase-ins.
        PurchaserListActivity buyers = open(PurchaserListActivity.class, dispatch("scm/sales/storage_purchaserList.aspx"));
        ListView rows = buyers.findViewById(R.id.listview);
        Screens.waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        PurchaserStorageActivity ins = open(PurchaserStorageActivity.class, Shadows.shadowOf(buyers).getNextStartedActivity());
        RecyclerView list = ins.findViewById(R.id.rvList);
        // Two purchase-ins must be shown, at least one of them unconfirmed.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 2 && texts(ins).contains("未确认"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_content).performClick();   // 96101
        PurchaserStorageDetailActivity detail = open(PurchaserStorageDetailActivity.class, Shadows.shadowOf(ins).getNextStartedActivity());
        RecyclerView lines = detail.findViewById(R.id.rvList);
        // The affirm button reads 确认 only once the detail has loaded in a confirmable state, so
        // the price is edited after that.
        Screens.waitFor(() -> lines.getAdapter().getItemCount() == 2 && "确认".equals(((TextView) detail.findViewById(R.id.tv_affirm)).getText().toString()));
        ((EditText) lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_sku_price)).setText("26");
        detail.findViewById(R.id.tv_affirm).performClick();
        Screens.waitFor(detail::isFinishing);
        // Read back through the supplier service: the line is Confirmed and its cost price is the
        // 26 typed in, not the earlier one.
        JSONObject line = ((JSONArray) aspx(server, S, "GetPurchaseInItemSupplier", 10003, 96101)).getJSONObject(0);
        assertEquals("Confirmed", line.getString("presend_status"));
        assertEquals("26", line.getString("cost_price"));
    }

    @Test
    @LogInAs(user = "allon", password = "allon123")
    public void purchaseSuggestionOfOneRowBecomesThePurchasersOrder() throws Exception {
        // The suggestion route opens the first purchaser's purchase suggestions.
        PurchaserListActivity buyers = open(PurchaserListActivity.class, dispatch("scm/sales/PurchaserList.aspx"));
        ListView rows = buyers.findViewById(R.id.listview);
        Screens.waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(null, 0, 0);
        PurchaseSuggestListActivity plans = open(PurchaseSuggestListActivity.class, Shadows.shadowOf(buyers).getNextStartedActivity());
        ListView list = plans.findViewById(R.id.purchase_list_listview);
        // TS001-RED-M 26 (6 short) and SK003-WHT 10; TS001-BLK-M is on order already
        Screens.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        View first = list.getChildAt(0);
        // Selecting the first row and pressing its add button raises its quantity by one, from 26
        // to 27.
        first.findViewById(R.id.item_sku_select_btn).performClick();
        first.findViewById(R.id.sku_add_btn).performClick();
        Button submit = plans.findViewById(R.id.sale_submit_btn);
        // The submit label shows the selected total, 27; the unselected row's 10 is not counted.
        assertEquals("采购数(27)", submit.getText().toString());
        submit.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 确认生成采购单?
        // A dialog reports the new purchaser order, whose number is then read back.
        Screens.waitFor(() -> dialogText().contains("成功生成采购商采购单：72103"));
        // The new order has exactly one line, the selected goods at 27, so the unselected
        // suggestion was left out.
        JSONArray lines = ((JSONObject) aspx(server, S, "GetSupplierOrderDetail", "10003", "72103", "true")).getJSONArray("items");
        assertEquals(1, lines.size());
        assertEquals("TS001-RED-M", lines.getJSONObject(0).getString("sku_id"));
        assertEquals("27", lines.getJSONObject(0).getString("qty"));
    }

    @Test
    public void purchaseTypeDialogSetsTheTypeConfirmedInIt() throws Exception {
        PurchaseListActivity list = open(PurchaseListActivity.class, dispatch("scm/purchase/list.aspx"));
        ListView rows = list.findViewById(R.id.purchase_list_listview);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Every row serializing to text with 70003 is clicked; getNextStartedActivity then takes
        // the earliest started Intent.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (String.valueOf(com.alibaba.fastjson.JSON.toJSON(rows.getAdapter().getItem(i))).contains("70003")) rows.performItemClick(null, i, 0);
        }
        PurchaseInfoActivity info = open(PurchaseInfoActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        ListView lines = info.findViewById(R.id.purchase_sku_listview);
        Screens.waitFor(() -> "70003".equals(((TextView) lines.findViewById(R.id.purchase_poid_txt)).getText().toString()));
        // The two type fields are held so their texts can be checked after each dialog.
        TextView itemType = lines.findViewById(R.id.purchase_sku_type_txt);
        TextView poType = lines.findViewById(R.id.purchase_purchase_type_txt);

        // In the goods type dialog the second entry is chosen and confirmed, which must show 半成品.
        lines.findViewById(R.id.po_skutype_layout).performClick();
        android.app.AlertDialog itemTypes = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(itemTypes).clickOnItem(1);
        itemTypes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !itemTypes.isShowing());
        assertEquals("半成品", itemType.getText().toString());
        // Confirming the order type dialog without choosing keeps its default, shown as 普通采购单 and
        // tagged po.
        lines.findViewById(R.id.po_type_layout).performClick();
        android.app.AlertDialog poTypes = ShadowAlertDialog.getLatestAlertDialog();
        poTypes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !poTypes.isShowing());
        assertEquals("普通采购单", poType.getText().toString());
        assertEquals("po", poType.getTag());
        // Reopening the goods type dialog and confirming without a choice must keep 半成品, so the
        // dialog starts from the current choice.
        lines.findViewById(R.id.po_skutype_layout).performClick();
        android.app.AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> !again.isShowing());
        assertEquals("半成品", itemType.getText().toString());

        ((EditText) lines.findViewById(R.id.purchase_purchase_user_txt)).setText("采购员小李");
        info.findViewById(R.id.sale_submit_btn).performClick();
        Screens.waitFor(() -> "修改成功！".equals(toast()));
        // The saved order's item_type must be the goods type chosen in the dialog.
        assertEquals("半成品", ((JSONObject) aspx(server, "/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", "70003")).getString("item_type"));
    }
}
