package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierListActivity;
import com.tortarel.JustErp.app.mobile.page.supplier.SupplierSaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Suppliers and purchasing of the mobile ERP (jobs M8, M9). */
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
        save.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(() -> dialogText().contains("供应商名称不能为空"));

        ((EditText) save.findViewById(R.id.ed_name_supplier)).setText("新开面料厂");
        save.findViewById(R.id.btn_commit).performClick();
        Screens.waitFor(save::isFinishing);
        assertEquals("添加成功", toast());
        assertEquals(before + 1, aspx("/mobile/service/scm/supplier.aspx", "GetSuppliersJson", "{}").getJSONArray("ReturnValue").size());
        assertTrue(aspx("/mobile/service/scm/supplier.aspx", "GetSuppliersJson", "{\"SearchKey\":\"新开面料厂\"}").getJSONArray("ReturnValue").size() == 1);
    }
}
