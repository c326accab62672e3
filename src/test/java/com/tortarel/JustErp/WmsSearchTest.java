package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.search.ui.activity.ErpSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import erpserver.ErpStubServer;

/** W87 looking up goods from the WMS home's search entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsSearchTest {

    private ErpStubServer server;

    @Before
    public void startServer() {
        server = ErpStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void searchFromTheHomeMenuShowsWhereTheGoodsLie() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Intent intent = WmsSteps.clickTile(home, "查询");
        assertEquals(ErpSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = WmsSteps.open(intent);
        EditText field = search.findViewById(R.id.search_keywords_text);

        WmsSteps.scan(field, "");
        WmsSteps.await(search, () -> WmsSteps.told("查询信息不能为空！"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(field, "TS001-RED-M");
        WmsSteps.await(search, () -> WmsSteps.textView(search, "A-01-01") != null);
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
