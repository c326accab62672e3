package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.activity.MyClientListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The customers of the Work tab's CRM (job M18): the user's own customer list. */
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
}
