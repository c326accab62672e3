package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.activity.CommonClientListActivity;
import com.tortarel.JustErp.app.mobile.crm.activity.MyClientListActivity;
import com.tortarel.JustErp.app.mobile.page.supplier.MerchantListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The customers of the Work tab's CRM (job M18), the company list (M11), and the tile dispatcher's refusal of a url it has no screen for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileCustomersTest extends MobileTestBase {

    @Test
    public void myCustomersListsTheUsersCustomers() throws Exception {
        Intent intent = dispatch("mineClient");
        assertEquals(MyClientListActivity.class.getName(), intent.getComponent().getClassName());
        MyClientListActivity list = open(MyClientListActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        TextView count = list.findViewById(R.id.tv_count);
        Screens.waitFor(() -> "共2条记录".equals(count.getText().toString()));
        assertEquals(2, ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
    }

    @Test
    public void publicCustomersHaveTheirTitleAndABackButton() throws Exception {
        Intent intent = dispatch("commonClient");
        assertEquals(CommonClientListActivity.class.getName(), intent.getComponent().getClassName());
        CommonClientListActivity list = open(CommonClientListActivity.class, intent);
        assertEquals("公有客户", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
        WmsSteps.textView(list, "返回").performClick();
        assertEquals(true, list.isFinishing());
    }

    @Test
    public void companyManagementListsTheCompany() throws Exception {
        Intent intent = dispatch("admin/company/list.aspx");
        assertEquals(MerchantListActivity.class.getName(), intent.getComponent().getClassName());
        MerchantListActivity list = open(MerchantListActivity.class, intent);
        android.widget.ListView rows = list.findViewById(R.id.merchant_listView);
        Screens.waitFor(() -> rows.getAdapter().getCount() > 0 && texts(list).contains("演示商贸有限公司"));
    }

    @Test
    public void dispatcherRefusesATileWithoutAScreen() throws Exception {
        Intent main = route("/mobile/main?from=erp/unknown/list.aspx");
        com.tortarel.JustErp.app.mobile.MainActivity dispatcher = org.robolectric.Robolectric.buildActivity(com.tortarel.JustErp.app.mobile.MainActivity.class, main).create().start().get();
        Screens.waitFor(() -> "暂不支持[erp/unknown/list.aspx]".equals(toast()));
        assertEquals(true, dispatcher.isFinishing());
        assertEquals(null, org.robolectric.Shadows.shadowOf(dispatcher).getNextStartedActivity());
    }
}
