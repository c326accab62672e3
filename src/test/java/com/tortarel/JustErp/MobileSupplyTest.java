package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.mysupplier.MySupplierListActivity;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierSaveActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseInfoActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaseRecommendListActivity;
import com.tortarel.JustErp.app.mobile.page.supply.activity.PurchaserListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Suppliers and purchasing of the mobile ERP (jobs M6, M7, M8, M9, M10). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileSupplyTest extends MobileTestBase {

    @Test
    public void supplierListAddsASupplier() throws Exception {
        Intent intent = dispatch("scm/supplier/list.aspx");
        assertEquals(SupplierListActivity.class.getName(), intent.getComponent().getClassName());
        SupplierListActivity list = open(SupplierListActivity.class, intent);
        ListView rows = list.findViewById(R.id.sku_list_listview);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        int before = rows.getAdapter().getCount();

        list.findViewById(R.id.right_title_text_view).performClick();
        Intent add = Shadows.shadowOf(list).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("add", false));
        SupplierSaveActivity save = open(SupplierSaveActivity.class, add);
        assertEquals("供应商名称", String.valueOf(((EditText) save.findViewById(R.id.ed_name_supplier)).getHint()));
        save.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> dialogText().contains("供应商名称不能为空"));

        ((EditText) save.findViewById(R.id.ed_name_supplier)).setText("新开面料厂");
        save.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(save::isFinishing);
        Screens.waitFor(() -> "添加成功".equals(toast()));
        assertEquals(before + 1, aspx("/mobile/service/scm/supplier.aspx", "GetSuppliersJson", "{\"PageIndex\":1}").getJSONArray("ReturnValue").size());
        assertTrue(aspx("/mobile/service/scm/supplier.aspx", "GetSuppliersJson", "{\"SearchKey\":\"新开面料厂\"}").getJSONArray("ReturnValue").size() == 1);
    }

    @Test
    public void supplierCardTurnsAnEnabledSupplierOff() throws Exception {
        SupplierListActivity list = open(SupplierListActivity.class, dispatch("scm/supplier/list.aspx"));
        ListView rows = list.findViewById(R.id.sku_list_listview);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertTrue(texts(list), texts(list).contains("杭州织造服饰厂") && texts(list).contains("已启用") && !texts(list).contains("未启用"));

        rows.performItemClick(null, 0, 0);
        SupplierSaveActivity card = open(SupplierSaveActivity.class, Shadows.shadowOf(list).getNextStartedActivity());
        com.tortarel.JustErp.lib.utils.com.SlideSwitch enabled = card.findViewById(R.id.check_is_use);
        Screens.waitFor(() -> ((EditText) card.findViewById(R.id.ed_name_supplier)).getText().toString().equals("杭州织造服饰厂"));
        assertTrue(enabled.getState());
        enabled.setState(false);
        card.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "修改成功".equals(toast()));
        assertFalse(aspx("/mobile/service/scm/supplier.aspx", "GetSupplierDetail", "30001").getJSONObject("ReturnValue").getBooleanValue("enabled"));
    }

    @Test
    public void recommendedReplenishmentMakesAPurchaseOrder() throws Exception {
        Intent intent = dispatch("scm/sales/list.aspx");
        assertEquals(PurchaseRecommendListActivity.class.getName(), intent.getComponent().getClassName());
        PurchaseRecommendListActivity list = open(PurchaseRecommendListActivity.class, intent);
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.rv_recommend);
        Screens.waitFor(() -> rows.getAdapter().getItemCount() > 0);

        list.findViewById(R.id.sale_submit_btn).performClick();
        Screens.waitFor(() -> "请选择采购商品！".equals(toast()));

        list.findViewById(R.id.item_sku_select_btn).performClick();
        list.findViewById(R.id.sale_submit_btn).performClick();
        Intent supplier = Shadows.shadowOf(list).getNextStartedActivity();
        if (supplier != null) {
            assertEquals(SupplierListActivity.class.getName(), supplier.getComponent().getClassName());
            Shadows.shadowOf(list).receiveResult(supplier, android.app.Activity.RESULT_OK,
                    new Intent().putExtra("supplyId", "30001").putExtra("name", "杭州棉纺厂"));
        }
        Shadows.shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> "添加成功！".equals(toast()));
        assertTrue(aspx("/mobile/service/scm/sales.aspx", "GetSalesPurchaseSuggestList", "{}").getJSONArray("ReturnValue").isEmpty());
    }

    @Test
    public void purchaseOrderIsConfirmedFromItsCard() throws Exception {
        Intent intent = dispatch("scm/purchase/list.aspx");
        assertEquals(PurchaseListActivity.class.getName(), intent.getComponent().getClassName());
        PurchaseListActivity list = open(PurchaseListActivity.class, intent);
        ListView rows = list.findViewById(R.id.purchase_list_listview);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        int waiting = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row != null && String.valueOf(com.alibaba.fastjson.JSON.toJSON(row)).contains("70003")) waiting = i;
        }
        rows.performItemClick(null, waiting, 0);
        Intent card = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PurchaseInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("70003", card.getStringExtra("poId"));

        PurchaseInfoActivity info = open(PurchaseInfoActivity.class, card);
        ListView lines = info.findViewById(R.id.purchase_sku_listview);
        Screens.waitFor(() -> "70003".equals(((android.widget.TextView) lines.findViewById(R.id.purchase_poid_txt)).getText().toString()));
        // The warehouses it can be received into: the main one and the partners' (LoadPartners).
        lines.findViewById(R.id.po_bin_layout).performClick();
        assertTrue(Shadows.shadowOf(info).getNextStartedActivity().getStringExtra("jsonStr").contains("演示上海分仓"));
        info.findViewById(R.id.top_home_btn).performClick();
        Shadows.shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("Confirmed", aspx("/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", "70003").getJSONObject("ReturnValue").getString("status"));
    }

    @Test
    public void purchaseOrderAboveCostPriceAsksBeforeItIsConfirmed() throws Exception {
        String poId = aspx("/mobile/service/scm/purchase.aspx", "SaveNewPurchase",
                "{\"seller_id\":\"30003\",\"items\":[{\"sku_id\":\"SK003-WHT\",\"qty\":10,\"price\":9}]}").getJSONObject("ReturnValue").getString("po_id");
        PurchaseInfoActivity info = open(PurchaseInfoActivity.class, new Intent(login, PurchaseInfoActivity.class).putExtra("poId", poId));
        ListView lines = info.findViewById(R.id.purchase_sku_listview);
        Screens.waitFor(() -> poId.equals(((android.widget.TextView) lines.findViewById(R.id.purchase_poid_txt)).getText().toString()));
        info.findViewById(R.id.top_home_btn).performClick();
        Shadows.shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();

        Screens.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog warning = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.confirm_check_purchase_warning), Shadows.shadowOf(warning).getMessage().toString());
        assertEquals("WaitConfirm", aspx("/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", poId).getJSONObject("ReturnValue").getString("status"));
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(info::isFinishing);
        assertEquals("Confirmed", aspx("/mobile/service/scm/purchase.aspx", "GetPurchaseDetail", poId).getJSONObject("ReturnValue").getString("status"));
    }

    @Test
    public void mySuppliersListsTheDistributionSuppliers() throws Exception {
        Intent intent = dispatch("drp/my_supplier/list.aspx");
        assertEquals(MySupplierListActivity.class.getName(), intent.getComponent().getClassName());
        MySupplierListActivity list = open(MySupplierListActivity.class, intent);
        Screens.waitFor(() -> texts(list).contains("广州牛仔制衣有限公司"));
    }

    @Test
    public void orderTakingFindsAPurchaserAndOpensItsOrders() throws Exception {
        Intent intent = dispatch("o2o/supplier/order/list.aspx");
        assertEquals(PurchaserListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("jiedan", intent.getStringExtra("from"));
        PurchaserListActivity list = open(PurchaserListActivity.class, intent);
        ListView rows = list.findViewById(R.id.listview);
        Screens.waitFor(() -> rows.getAdapter().getCount() == 2);
        EditText search = list.findViewById(R.id.search_keywords_text);
        search.setText("西湖");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        Intent orders = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PurchaseListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("10004", orders.getStringExtra("companyid"));
        assertEquals("西湖精品屋", orders.getStringExtra("name"));
    }
}
