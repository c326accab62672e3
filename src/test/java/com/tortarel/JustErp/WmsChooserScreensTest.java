/*
 * Drives the WMS app through its wave-type and hot-seller-type chooser screens, with the server
 * from ServerTestBase. Each test clicks a control that starts a chooser and checks which class the
 * started Intent names. It then opens the chooser, picks a row and hands the chooser's result back
 * to the calling screen through returnResult. Last, it checks how the caller reacts: it starts
 * order picking, shows the chosen type, or narrows its list of waves. Robolectric never routes an
 * activity result by itself, so each test must finish the chooser before delivering its result.
 */
package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.main.login.ui.AppLoginActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.hotsale.ui.ErpHotSaleTypeActivity;
import com.tortarel.JustErp.app.wms.erp.wave.ui.WaveTypeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The chooser screens the router names: the wave type list and the hot-seller type list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsChooserScreensTest extends ServerTestBase {

    @Test
    public void orderPickChosenInTheWaveTypeListOpensOrderPick() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Activity menu = WmsSteps.open(WmsSteps.clickTile(home, "拣货"));
        Activity list = WmsSteps.open(WmsSteps.clickTile(menu, "波次拣货"));
        // The wave list must have loaded its rows, one of them reading 单件 2单, before its select
        // button is clicked.
        WmsSteps.await(list, () -> WmsSteps.textView(list, "单件 2单") != null);

        list.findViewById(R.id.wave_select_btn).performClick();
        Intent chooserIntent = WmsSteps.nextStarted(list);
        assertEquals(WaveTypeListActivity.class.getName(), chooserIntent.getComponent().getClassName());
        Activity chooser = WmsSteps.open(chooserIntent);
        // the stand-in's wave list settings show no wave type, so the chooser lists the pick kinds
        assertEquals(true, chooserIntent.getBooleanExtra("excludePickWave", false));
        WmsSteps.await(chooser, () -> WmsSteps.row(chooser, "订单拣") != null);
        WmsSteps.row(chooser, "订单拣").performClick();
        returnResult(list, chooserIntent, chooser);
        Intent orderPick = WmsSteps.nextStarted(list);
        // Picking 订单拣 makes the wave list start another screen with the OrderPick extra set to
        // true.
        assertEquals(true, orderPick.getBooleanExtra("OrderPick", false));
    }

    @Test
    public void hotSellerTypeChosenFiltersTheGroups() throws Exception {
        AppLoginActivity login = Screens.loginScreen(server.port());
        Screens.logIn(login, "demo", "demo123");
        Activity home = WmsSteps.open(new Intent(login, com.tortarel.JustErp.app.wms.MainActivity.class));
        // A one-element array lets the lambda passed to await store the tile it finds, because a
        // lambda may only capture effectively final locals.
        View[] tile = new View[1];
        WmsSteps.await(home, () -> {
            // Lays out the home screen on each poll so that find can reach the tile's view.
            WmsSteps.layOut(home);
            return (tile[0] = WmsSteps.find(home.getWindow().getDecorView(), "baokuan")) != null;
        });
        if (tile[0].hasOnClickListeners()) {
            tile[0].performClick();
        } else {
            // The tile has no click listener of its own here, so the activity's public
            // gotoInfo(View) is called by reflection with the tile; nextStarted then picks up the
            // screen it starts.
            home.getClass().getMethod("gotoInfo", View.class).invoke(home, tile[0]);
        }
        Activity hot = WmsSteps.open(WmsSteps.nextStarted(home));
        androidx.recyclerview.widget.RecyclerView groups = hot.findViewById(R.id.recycler_view);
        WmsSteps.await(hot, () -> groups.getAdapter().getItemCount() > 0);

        hot.findViewById(R.id.layout_pick_type).performClick();
        Intent chooserIntent = WmsSteps.nextStarted(hot);
        assertEquals(ErpHotSaleTypeActivity.class.getName(), chooserIntent.getComponent().getClassName());
        Activity chooser = WmsSteps.open(chooserIntent);
        WmsSteps.await(chooser, () -> WmsSteps.row(chooser, "销售波次") != null);
        TextView type = WmsSteps.textView(chooser, "销售波次");
        android.widget.ListView types = chooser.findViewById(R.id.phone_menu_list);
        // Runs the list's item-click handling at the position of the view that holds 销售波次, not a
        // click on that view alone.
        types.performItemClick(null, types.getPositionForView(type), 0);
        returnResult(hot, chooserIntent, chooser);
        assertEquals(type.getText().toString(), ((TextView) hot.findViewById(R.id.tv_wave_type)).getText().toString());
        WmsSteps.await(hot, () -> groups.getAdapter().getItemCount() > 0);
    }

    /** 波次拣货's 已拣货 tab: 一单多货 chosen in 批次种类 (closed with back) narrows the user's waves to that type and names it. */
    @Test
    public void aTypeChosenInThePickedTabNarrowsItsWaves() throws Exception {
        androidx.fragment.app.FragmentActivity list = WmsSteps.open(WmsSteps.clickTile(WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHome(server), "拣货")), "波次拣货"));
        // the user picks one of wave 60002's (一单多货) lines; wave 60170 (现场取货或大单) is the user's too
        aspx(server, "/app/wms/wave/pickwave.aspx", "PickAndReturnNext", "{\"wave_id\":\"60002\",\"sku_id\":\"TS001-RED-L\",\"qty\":\"1\"}");
        list.findViewById(R.id.tv_tab_picked_wave).performClick();
        WmsSteps.await(list, () -> WmsSteps.textView(list, "60002:") != null && WmsSteps.textView(list, "60170:") != null);
        View picked = null;
        // Scans every fragment the activity holds; picked ends as the view of the last
        // PickedWaveListFragment found.
        for (androidx.fragment.app.Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.tortarel.JustErp.app.wms.erp.wave.ui.fragment.PickedWaveListFragment) picked = f.getView();
        }
        // Looks up the button inside the picked tab's view, because findViewById on the activity
        // returns the first wave_select_btn it meets.
        picked.findViewById(R.id.wave_select_btn).performClick();
        Intent chooserIntent = WmsSteps.nextStarted(list);
        Activity chooser = WmsSteps.open(chooserIntent);
        WmsSteps.await(chooser, () -> WmsSteps.row(chooser, "一单多货") != null);
        WmsSteps.row(chooser, "一单多货").performClick();
        // Back closes the chooser; returnResult then requires it to be finishing and passes on
        // whatever result it set.
        chooser.findViewById(R.id.top_back_btn).performClick();
        returnResult(list, chooserIntent, chooser);
        assertEquals("一单多货", ((TextView) picked.findViewById(R.id.tv_type)).getText().toString());
        // After narrowing, wave 60002 (一单多货) stays listed and wave 60170 of the other type is
        // gone.
        WmsSteps.await(list, () -> WmsSteps.textView(list, "60002:") != null && WmsSteps.textView(list, "60170:") == null);
        Screens.screenshot(list, "wms_picked_tab_type");
    }

    /**
     * Delivers the chooser's result code and result Intent to the caller's onActivityResult,
     * paired with the request Intent that started the chooser.
     */
    private static void returnResult(Activity caller, Intent request, Activity chooser) {
        ShadowActivity shadow = Shadows.shadowOf(chooser);
        // A chooser that is still open fails the test here, instead of sending on a result code it
        // never set.
        assertEquals(true, chooser.isFinishing());
        Shadows.shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }
}
