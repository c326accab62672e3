package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.search.ui.activity.ErpSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Looking up goods from the WMS home's search entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsSearchTest extends WmsTestBase {

    @Test
    public void searchFromTheHomeMenuShowsWhereTheGoodsLie() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Intent intent = WmsSteps.clickTile(home, "查询");
        assertEquals(ErpSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = WmsSteps.open(intent);
        EditText field = search.findViewById(R.id.search_keywords_text);
        assertEquals("请扫描或输入查询信息", field.getHint().toString());

        WmsSteps.scan(field, "");
        WmsSteps.await(search, () -> WmsSteps.told("查询信息不能为空！"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(field, "TS001-RED-M");
        WmsSteps.await(search, () -> WmsSteps.textView(search, "A-01-01") != null);

        // A box that holds the goods shows its 箱号, 仓位 and 数量; 未装箱 is the main warehouse's loose stock (its bin and staging area).
        WmsSteps.scan(field, "TS001-RED-L");
        WmsSteps.await(search, () -> WmsSteps.textView(search, "箱号：P00002") != null);
        String box = WmsSteps.textView(search, "箱号：P00002").getText().toString();
        assertTrue(box, box.contains("仓位：M-CART-01") && box.contains("数量：" + WmsSteps.binQty(server, "P00002", "TS001-RED-L")));
        int loose = WmsSteps.binQty(server, "A-01-02", "TS001-RED-L") + WmsSteps.binQty(server, "拣货暂存位", "TS001-RED-L");
        String stock = WmsSteps.text(search, R.id.search_stock_text);
        assertTrue(stock, stock.contains("未装箱" + loose + "个"));
        Screens.screenshot(search, "wms_search");
    }

    /** 编辑商品 on a goods' search result shows for a user whose rights, which the home screen asks, hold it (demo). */
    @Test
    public void editGoodsShowsForAUserWithTheRight() throws Exception {
        assertEquals(View.VISIBLE, editGoodsOnSearch("demo", "demo123"));
    }

    /** 编辑商品 on a goods' search result stays hidden for a user without the right (picker). */
    @Test
    public void editGoodsStaysHiddenForAUserWithoutTheRight() throws Exception {
        assertEquals(View.GONE, editGoodsOnSearch("picker", "picker123"));
    }

    private int editGoodsOnSearch(String user, String password) throws Exception {
        Activity search = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHomeWithRights(server, user, password), "查询"));
        WmsSteps.scan(search.findViewById(R.id.search_keywords_text), "TS001-RED-M");
        WmsSteps.await(search, () -> WmsSteps.textView(search, "A-01-01") != null);
        return search.findViewById(R.id.tv_label_modify).getVisibility();
    }
}
