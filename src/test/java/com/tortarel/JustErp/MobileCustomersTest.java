/*
 * Exercises the CRM screens reached from the home screen's Work tab, and checks the stub server's
 * customer and pre-sale services after each save. workTile walks the home screen to the tab and
 * taps the named tile. It then runs the route the tile starts through the dispatcher activity and
 * returns the screen intent the dispatcher starts. Each test opens that screen, drives it, and
 * reads the server back through aspx or customer. Some tests reach their screen through dispatch
 * instead, one of them under another login, and one feeds the dispatcher a route it has no screen
 * for.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.activity.ClientDetailManagerActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.CommonClientListActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.ConflictQueryActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.MainCategoryListActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.MyClientListActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.PreSaleRequestDetailActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.PreSaleRequestListActivity;
import com.tortarel.JustErp.app.mobile.crm.model.PreSaleModel;
import com.tortarel.JustErp.app.mobile.page.supplier.MerchantListActivity;
import com.tortarel.JustErp.lib.logic.model.crm.CrmPowerModel;
import com.tortarel.JustErp.lib.logic.model.erp.MenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The customers of the Work tab's CRM, the company list, and the tile dispatcher's refusal of a url it has no screen for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@MobileTestBase.LogInAs(user = "allon", password = "allon123")   // the Work tab is company 1's; the company list is demo's
public class MobileCustomersTest extends MobileTestBase {

    /**
     * These are the service paths the tests query directly to check what a screen saved.
     */
    private static final String CUS = "/mobile/service/crm/customer.aspx", PS = "/mobile/service/crm/presale.aspx";

    /**
     * The home screen's Work tab, shown, left and shown again (the tab asks the user's CRM rights when it comes back), its tile NAME
     * tapped: the screen the dispatcher opens for the route the tile starts.
     */
    private Intent workTile(String name) throws Exception {
        com.tortarel.JustErp.app.main.MainActivity main = WmsSteps.openShown(home);
        // The home asks on start whether to turn on PDA mode. The question is answered with its
        // negative button before the footer is used.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "是否开启手持PDA模式？".equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_work).getVisibility());
        View foot = main.findViewById(R.id.foot);
        // The footer's tabs are found by their tags. Tag "3" shows the tiles and tag "2" leaves
        // them.
        foot.findViewWithTag("3").performClick();
        Screens.waitFor(() -> main.findViewById(R.id.plus_items) != null && main.findViewById(R.id.plus_items).isShown());
        AdapterView<?> tiles = main.findViewById(R.id.plus_items);
        foot.findViewWithTag("2").performClick();
        Screens.waitFor(() -> !tiles.isShown());
        foot.findViewWithTag("3").performClick();
        // The wait needs both the cached CRM rights and the four tiles that follow from them.
        // Before the rights arrive, the adapter may be missing or shorter.
        Screens.waitFor(() -> CrmPowerModel.getCacheCrmPowerModel() != null && tiles.getAdapter() != null && tiles.getAdapter().getCount() == 4);
        // The search matches the tile name by substring and has no bound. A name with no tile runs
        // past the adapter's end, and getItem throws.
        int at = 0;
        while (!((MenuModel) tiles.getAdapter().getItem(at)).getName().contains(name)) at++;
        // The click goes through the adapter view with a freshly built row view, so no touch
        // dispatch is involved.
        tiles.performItemClick(tiles.getAdapter().getView(at, null, tiles), at, at);
        Intent[] route = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // consumes each intent, so the first non-null read must be stored.
        Screens.waitFor(() -> (route[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null);
        // The dispatcher is only created and started; that is enough for it to start the tile's
        // screen, whose intent is returned.
        Activity dispatcher = Robolectric.buildActivity(com.tortarel.JustErp.app.mobile.MainActivity.class, route[0]).create().start().get();
        return Shadows.shadowOf(dispatcher).getNextStartedActivity();
    }


    private static BaseQuickAdapter<?, ?> rows(Activity list) {
        // Each list screen used here holds a RecyclerView under the same id, backed by a
        // BaseQuickAdapter.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // This polls for the next started activity, like workTile, because several screens start
        // the next one after an asynchronous load.
        Screens.waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private JSONObject customer(String buyerId) {
        // The id is placed into the JSON text as it is, so it must hold no quote or backslash.
        return ((JSONObject) aspx(server, CUS, "GetCusDetail", "{\"buyer_id\":\"" + buyerId + "\"}")).getJSONObject("customer");
    }

    @Test
    public void myCustomersCardSavesAChangedDuty() throws Exception {
        MyClientListActivity list = open(MyClientListActivity.class, workTile("我的客户"));
        // The count and capacity texts are set once the list's load answers. The user holds 2
        // customers out of 50 places.
        Screens.waitFor(() -> "共2条记录".equals(((TextView) list.findViewById(R.id.tv_count)).getText().toString()));
        assertEquals("客户数/库容：2/50", ((TextView) list.findViewById(R.id.tv_capacity)).getText().toString());
        // The adapter's click listener is called directly with a null view. Row 0 is customer
        // 81001, whose saved duty is read back at the end.
        rows(list).getOnItemClickListener().onItemClick(rows(list), null, 0);
        ClientDetailManagerActivity card = open(ClientDetailManagerActivity.class, next(list));
        EditText duty = card.findViewById(R.id.edit_duty);
        Screens.waitFor(() -> "店长".equals(duty.getText().toString()));
        assertEquals("滨江数码专营店", ((EditText) card.findViewById(R.id.edit_clientName)).getText().toString());
        duty.setText("总经理");
        card.findViewById(R.id.btn_submit).performClick();
        // The toast confirms the save on screen. The server read that follows proves the new duty
        // was stored.
        Screens.waitFor(() -> "修改成功".equals(toast()));
        assertEquals("总经理", customer("81001").getString("duties"));
    }

    @Test
    public void myCustomersAddsACustomerFilledInOnTheForm() throws Exception {
        MyClientListActivity list = open(MyClientListActivity.class, workTile("我的客户"));
        View add = list.findViewById(R.id.top_right_btn2);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        ClientDetailManagerActivity form = open(ClientDetailManagerActivity.class, next(list));
        ((EditText) form.findViewById(R.id.edit_clientName)).setText("下城童鞋店");
        // The form loads its regions asynchronously. The address picker used later needs them
        // before it can be opened and confirmed.
        Screens.waitFor(() -> !form.clientDetailInfoController.regionModelList.isEmpty());
        form.findViewById(R.id.layout_grade).performClick();
        // The positive button accepts the grade dialog's preselected choice, which the form shows
        // as VIP.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> "VIP".equals(((TextView) form.findViewById(R.id.tv_grade)).getText().toString()));
        form.findViewById(R.id.layout_mainProduct).performClick();
        Intent pick = next(form);
        MainCategoryListActivity categories = open(MainCategoryListActivity.class, pick);
        // Row 1 of the category list is 鞋包. The confirm button then finishes the list with the
        // choice in its result intent.
        rows(categories).getOnItemClickListener().onItemClick(rows(categories), null, 1);
        categories.findViewById(R.id.btn_confirm).performClick();
        // the result crosses to the form parceled, as the system hands it over, not as the list's own object
        Parcel parcel = Parcel.obtain();
        Shadows.shadowOf(categories).getResultIntent().writeToParcel(parcel, 0);
        // The parcel is rewound after writing, so that createFromParcel reads the intent from its
        // start.
        parcel.setDataPosition(0);
        Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
        Screens.waitFor(() -> "鞋包".equals(((TextView) form.findViewById(R.id.tv_mainProduct)).getText().toString()));
        form.findViewById(R.id.layout_address).performClick();
        // Confirming the address picker at once accepts the region it has preselected.
        form.findViewById(R.id.shan_address_select_ok).performClick();
        ((EditText) form.findViewById(R.id.edit_addressDetail)).setText("中山北路1号");
        ((EditText) form.findViewById(R.id.edit_linkmanName)).setText("冯老板");
        ((EditText) form.findViewById(R.id.tv_phoneNum)).setText("13900000031");
        ((EditText) form.findViewById(R.id.edit_duty)).setText("老板");
        form.findViewById(R.id.radio_sexMan).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        Screens.waitFor(() -> "添加成功".equals(toast()));
        // The user's own customers are searched by part of the new name. One match, and a held
        // count of 3 (the 2 from before plus this one), show it was added exactly once.
        JSONObject mine = (JSONObject) aspx(server, CUS, "GetCustomerNew", "{\"pub\":false,\"cus_buyer_id\":\"下城\"}");
        assertEquals(1, mine.getJSONObject("dp").getIntValue("DataCount"));
        assertEquals(3, mine.getJSONObject("capacity").getIntValue("hasQty"));
        JSONObject added = customer(mine.getJSONArray("data").getJSONObject(0).getString("buyer_id"));
        // The three fields are joined into one string, so a failure shows all of them together.
        assertEquals("VIP 鞋包 冯老板", added.getString("cuslevel") + " " + added.getString("product_category") + " " + added.getString("contacter"));
    }

    @Test
    public void publicCustomerIsPickedUpFromItsCard() throws Exception {
        CommonClientListActivity pool = open(CommonClientListActivity.class, workTile("公有客户"));
        // The pool starts with two public customers, and picking one leaves one.
        Screens.waitFor(() -> rows(pool).getData().size() == 2);
        rows(pool).getOnItemClickListener().onItemClick(rows(pool), null, 0);
        ClientDetailManagerActivity card = open(ClientDetailManagerActivity.class, next(pool));
        Screens.waitFor(() -> "萧山童装批发".equals(((EditText) card.findViewById(R.id.edit_clientName)).getText().toString()));
        // This button opens a popup menu. The shadow application's latest popup gives its content
        // view.
        card.findViewById(R.id.top_right_btn3).performClick();
        View menu = Shadows.shadowOf(card.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_pickClient).getVisibility());
        assertEquals("捡取", ((TextView) menu.findViewById(R.id.btn_pickClient)).getText().toString());
        menu.findViewById(R.id.btn_pickClient).performClick();
        Screens.waitFor(() -> "捡取成功".equals(toast()));
        assertEquals(1, ((JSONObject) aspx(server, CUS, "GetCustomerNew", "{\"pub\":true}")).getJSONArray("data").size());
        // The picked row is customer 81003. Its owner name on the server is now the one the
        // conflict query also shows for held customers.
        assertEquals("全功能管理员", customer("81003").getString("ownername"));
    }

    @Test
    public void preSaleRequestIsSubmittedForReview() throws Exception {
        PreSaleRequestListActivity list = open(PreSaleRequestListActivity.class, workTile("售前申请"));
        // Row 0 is request 6001, in draft, whose status the server reports as WaitConfirm once it
        // is submitted.
        Screens.waitFor(() -> rows(list).getData().size() == 3);
        rows(list).getOnItemClickListener().onItemClick(rows(list), null, 0);
        PreSaleRequestDetailActivity detail = open(PreSaleRequestDetailActivity.class, next(list));
        Screens.waitFor(() -> "草拟".equals(((TextView) detail.findViewById(R.id.tv_statu)).getText().toString()));
        detail.findViewById(R.id.top_home_btn).performClick();
        Button submit = Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_tjsh);
        // The submit button in the popup is not clickable at first, so the test waits before
        // clicking it.
        Screens.waitFor(submit::isClickable);
        submit.performClick();
        Screens.waitFor(() -> dialogText().contains("提交成功"));
        // This service takes the bare request id as its argument, not a JSON object.
        assertEquals("WaitConfirm", ((JSONObject) aspx(server, PS, "GetPresalesDetail", "6001")).getString("status"));
    }

    /** A request submitted on its detail screen comes back to its list row with the new status, its category kept. */
    @Test
    public void preSaleRowKeepsItsCategoryWhenTheSubmittedDetailReturns() throws Exception {
        PreSaleRequestListActivity list = open(PreSaleRequestListActivity.class, workTile("售前申请"));
        Screens.waitFor(() -> rows(list).getData().size() == 3);
        rows(list).getOnItemClickListener().onItemClick(rows(list), null, 0);
        // The request intent is kept so the detail's result can be delivered against it.
        Intent asked = next(list);
        PreSaleRequestDetailActivity detail = open(PreSaleRequestDetailActivity.class, asked);
        Screens.waitFor(() -> "草拟".equals(((TextView) detail.findViewById(R.id.tv_statu)).getText().toString()));
        detail.findViewById(R.id.top_home_btn).performClick();
        Button submit = Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_tjsh);
        Screens.waitFor(submit::isClickable);
        submit.performClick();
        // The detail sets RESULT_OK once the submission is answered.
        Screens.waitFor(() -> Shadows.shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        // On the result, the list updates row 0 from the intent. The status comes from the statu
        // extra, and the category must stay as loaded.
        Shadows.shadowOf(list).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(detail).getResultIntent());
        PreSaleModel.DataBean row = (PreSaleModel.DataBean) rows(list).getData().get(0);
        // The expected status is whatever the detail returned, so the test does not fix its text.
        assertEquals(Shadows.shadowOf(detail).getResultIntent().getStringExtra("statu"), row.getStatus());
        assertEquals("数码", row.getC_name());
    }

    @Test
    public void conflictQueryShowsWhoHoldsEachMatchingCustomer() throws Exception {
        ConflictQueryActivity query = open(ConflictQueryActivity.class, workTile("冲突查询"));
        ((EditText) query.findViewById(R.id.edit_clientName)).setText("店");
        query.findViewById(R.id.btn_toQuery).performClick();
        Screens.waitFor(() -> texts(query).contains("名称冲突：滨江数码专营店") && texts(query).contains("名称冲突：余杭家纺旗舰店"));
        // Held customers show their owner's name, while public ones are labelled 公有客户.
        assertTrue(texts(query).contains("占有人：全功能管理员"));
        assertTrue(texts(query).contains("公有客户"));
    }

    @Test
    public void publicCustomersHaveTheirTitleAndABackButton() throws Exception {
        // The commonClient route resolves directly to the public customer list, without the Work
        // tab.
        Intent intent = dispatch("commonClient");
        assertEquals(CommonClientListActivity.class.getName(), intent.getComponent().getClassName());
        CommonClientListActivity list = open(CommonClientListActivity.class, intent);
        assertEquals("公有客户", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
        // The back button is found by its text. Clicking it finishes the list.
        WmsSteps.textView(list, "返回").performClick();
        assertEquals(true, list.isFinishing());
    }

    @Test
    @LogInAs(user = "demo", password = "demo123")
    public void companyManagementListsTheCompany() throws Exception {
        // The method-level login replaces the class's one, because the company list belongs to
        // demo.
        Intent intent = dispatch("admin/company/list.aspx");
        assertEquals(MerchantListActivity.class.getName(), intent.getComponent().getClassName());
        MerchantListActivity list = open(MerchantListActivity.class, intent);
        android.widget.ListView rows = list.findViewById(R.id.merchant_listView);
        // The wait itself is the check: it ends once rows are loaded and the company name is among
        // the shown texts.
        Screens.waitFor(() -> rows.getAdapter().getCount() > 0 && texts(list).contains("演示商贸有限公司"));
    }

    @Test
    public void dispatcherRefusesATileWithoutAScreen() throws Exception {
        // The unknown list url travels in the from parameter of the dispatcher's route.
        Intent main = route("/mobile/main?from=erp/unknown/list.aspx");
        com.tortarel.JustErp.app.mobile.MainActivity dispatcher = org.robolectric.Robolectric.buildActivity(com.tortarel.JustErp.app.mobile.MainActivity.class, main).create().start().get();
        // The toast quotes the route it refused.
        Screens.waitFor(() -> "暂不支持[erp/unknown/list.aspx]".equals(toast()));
        assertEquals(true, dispatcher.isFinishing());
        // The refused dispatcher finishes without starting a screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(dispatcher).getNextStartedActivity());
    }

    @Test
    public void myCustomersCardSavesOnceTheNameIsBackFromADuplicate() throws Exception {
        MyClientListActivity list = open(MyClientListActivity.class, workTile("我的客户"));
        Screens.waitFor(() -> "共2条记录".equals(((TextView) list.findViewById(R.id.tv_count)).getText().toString()));
        rows(list).getOnItemClickListener().onItemClick(rows(list), null, 0);
        ClientDetailManagerActivity card = open(ClientDetailManagerActivity.class, next(list));
        EditText duty = card.findViewById(R.id.edit_duty), name = card.findViewById(R.id.edit_clientName);
        View illegal = card.findViewById(R.id.tv_illegal_clientName);
        Screens.waitFor(() -> "店长".equals(duty.getText().toString()));
        // 余杭家纺旗舰店 is another customer's name, as the conflict query shows. Typing it brings up the
        // duplicate-name marker.
        name.setText("余杭家纺旗舰店");
        Screens.waitFor(() -> illegal.getVisibility() == View.VISIBLE);
        // Restoring the card's own name hides the marker again. The save that follows must then go
        // through, as the server read confirms.
        name.setText("滨江数码专营店");
        Screens.waitFor(() -> illegal.getVisibility() == View.GONE);
        duty.setText("总经理");
        card.findViewById(R.id.btn_submit).performClick();
        Screens.waitFor(() -> "修改成功".equals(toast()));
        assertEquals("总经理", customer("81001").getString("duties"));
    }
}
