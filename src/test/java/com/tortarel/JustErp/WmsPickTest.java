package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tortarel.JustErp.app.wms.JstWdaListViewComActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import erpserver.ErpStubServer;

/** W0 the WMS home and its menus; W1 picking a wave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsPickTest {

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
    public void wmsHomeShowsTheServersMenusAndOpensTheirSubMenus() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        for (String text : Screens.texts(home)) System.out.println("  " + text);
        Screens.screenshot(home, "wms_home");

        Intent sub = WmsSteps.clickTile(home, "拣货");
        assertEquals(JstWdaListViewComActivity.class.getName(), sub.getComponent().getClassName());
        Activity menu = WmsSteps.open(sub);
        WmsSteps.await(menu, () -> WmsSteps.tile(menu, "波次拣货") != null);
        for (String text : Screens.texts(menu)) System.out.println("  " + text);
        Intent waves = WmsSteps.clickTile(menu, "波次拣货");
        System.out.println(waves);
        Activity list = WmsSteps.open(waves);
        WmsSteps.await(list, () -> WmsSteps.textView(list, "60001") != null);
        for (String text : Screens.texts(list)) System.out.println("  " + text);
        Screens.screenshot(list, "wms_wave_list");
    }
}
