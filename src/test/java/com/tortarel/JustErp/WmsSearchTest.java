package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.app.about.JstQuickSettingActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.search.ui.activity.ErpProductLabelActivity;
import com.tortarel.JustErp.app.wms.erp.search.ui.activity.ErpSearchActivity;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.view.FloatSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Looking up goods from the WMS home's search entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WmsSearchTest extends ServerTestBase {

    @Test
    public void searchFromTheHomeMenuShowsWhereTheGoodsLie() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Intent intent = WmsSteps.clickTile(home, "查询");
        assertEquals(ErpSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = WmsSteps.open(intent);
        EditText field = search.findViewById(R.id.search_keywords_text);
        assertEquals("请扫描或输入查询信息", field.getHint().toString());
        // No goods found yet: no 商品详情 of them.
        assertEquals(null, WmsSteps.textView(search, "商品详情"));

        WmsSteps.scan(field, "");
        WmsSteps.await(search, () -> WmsSteps.told("查询信息不能为空！"));
        WmsSteps.dismissDialog();

        WmsSteps.scan(field, "TS001-RED-M");
        WmsSteps.await(search, () -> WmsSteps.textView(search, "A-01-01") != null);
        // The found goods' stock jump shows; its details jump shows once the goods type is chosen for them.
        assertTrue(WmsSteps.textView(search, "商品详情") == null && WmsSteps.textView(search, "商品库存") != null);
        WmsSteps.chooseType(search, "商品编码/\n唯一码");
        assertTrue(WmsSteps.textView(search, "商品详情") != null);

        // A box that holds the goods shows its 箱号, 仓位 and 数量; 未装箱 is the main warehouse's loose stock (its bin and staging area).
        WmsSteps.scan(field, "TS001-RED-L");
        WmsSteps.await(search, () -> WmsSteps.textView(search, "箱号：P00002") != null);
        String box = WmsSteps.textView(search, "箱号：P00002").getText().toString();
        assertTrue(box, box.contains("仓位：M-CART-01") && box.contains("数量：" + WmsSteps.binQty(server, "P00002", "TS001-RED-L")));
        int loose = WmsSteps.binQty(server, "A-01-02", "TS001-RED-L") + WmsSteps.binQty(server, "拣货暂存位", "TS001-RED-L");
        String stock = WmsSteps.text(search, R.id.search_stock_text);
        assertTrue(stock, stock.contains("未装箱" + loose + "个"));
        // 已装 counts the main warehouse's boxes only (not the return warehouse's P00301): P00002 and what it holds.
        assertTrue(stock, stock.contains("已装1箱 共" + WmsSteps.binQty(server, "P00002", "TS001-RED-L") + "个"));
        Screens.screenshot(search, "wms_search");

        // A box on its way (DB00001, at 调拨在途) is in no warehouse: neither 已装 nor 主仓实际库存 counts it.
        WmsSteps.scan(field, "SK003-WHT");
        WmsSteps.await(search, () -> WmsSteps.text(search, R.id.search_stock_text).contains("已装0箱 共0个"));
        int inMain = WmsSteps.binQty(server, "A-02-02", "SK003-WHT") + WmsSteps.binQty(server, "M-CART-01", "SK003-WHT")
                + WmsSteps.binQty(server, "拣货暂存位", "SK003-WHT") + WmsSteps.binQty(server, "通用暂存位", "SK003-WHT");
        String transit = WmsSteps.text(search, R.id.search_stock_text);
        assertTrue(transit, transit.contains("主仓实际库存：" + inMain + "\n") && transit.contains("未装箱" + inMain + "个"));
    }

    /**
     * 悬浮查询 switched on in 方便性开关 floats the search button over the WMS screens (by the right edge): dragged straight to the left,
     * its window follows the finger at the same height, and the place is kept.
     */
    @Test
    public void theFloatingSearchButtonIsDraggedStraightAcross() throws Exception {
        Activity home = WmsSteps.wmsHome(server);
        Activity quick = WmsSteps.open(new Intent(home, JstQuickSettingActivity.class));
        quick.findViewById(R.id.switch_float_search).findViewById(R.id.right_switch).performClick();
        Activity search = WmsSteps.open(WmsSteps.clickTile(home, "查询"));
        View button = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(search.getWindowManager())).getViews()) if (v instanceof FloatSearchView) button = v;
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) button.getLayoutParams();
        int x = window.x, y = window.y;

        touch(button, MotionEvent.ACTION_DOWN, x + 20, y + 20);
        for (int dx = 50; dx <= 200; dx += 50) touch(button, MotionEvent.ACTION_MOVE, x + 20 - dx, y + 20);
        touch(button, MotionEvent.ACTION_UP, x - 180, y + 20);
        assertEquals("window at", (x - 200) + "," + y, window.x + "," + window.y);
        assertEquals(x - 200, JustSP.get().getInt("float_search_x"));
    }

    /** A touch at the screen point RAWX, RAWY as the button's window hands it on: in the button's own coordinates, a moment later. */
    private static void touch(View button, int action, int rawX, int rawY) {
        SystemClock.sleep(50);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) button.getLayoutParams();
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.offsetLocation(-window.x, -window.y);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * 编辑商品 on a goods' search result (修改标签, which opens the goods label editor) and the purchase price input of quick put-away
     * (上架 from the search screen, 快速采购上架) show for a user whose rights, which the home screens ask, hold them (allon).
     */
    @Test
    public void editGoodsAndPriceShowForAUserWithTheRights() throws Exception {
        Activity search = searchWithRights("allon", "allon123");
        View label = search.findViewById(R.id.tv_label_modify);
        assertTrue(WmsSteps.visible(label) && label.getWidth() > 0);
        assertEquals("修改标签", ((TextView) label).getText().toString());
        label.performClick();
        assertEquals(ErpProductLabelActivity.class.getName(), WmsSteps.nextStarted(search).getComponent().getClassName());

        Activity quick = quickPutAway(search);
        assertTrue(WmsSteps.visible(quick.findViewById(R.id.layout_incount_price_edit)));
        // and its switch in the quick put-away settings (上架设置)
        quick.findViewById(R.id.top_right_setting).performClick();
        Activity settings = WmsSteps.openShown(WmsSteps.nextStarted(quick));
        assertTrue(settings.findViewById(R.id.ss_price).isShown());
    }

    /** Both stay hidden for a user without the rights (picker). */
    @Test
    public void editGoodsAndPriceStayHiddenForAUserWithoutTheRights() throws Exception {
        Activity search = searchWithRights("picker", "picker123");
        assertEquals(View.GONE, search.findViewById(R.id.tv_label_modify).getVisibility());
        Activity quick = quickPutAway(search);
        assertFalse(WmsSteps.visible(quick.findViewById(R.id.layout_incount_price_edit)));
        quick.findViewById(R.id.top_right_setting).performClick();
        Activity settings = WmsSteps.openShown(WmsSteps.nextStarted(quick));
        assertFalse(settings.findViewById(R.id.ss_price).isShown());
    }

    private Activity searchWithRights(String user, String password) throws Exception {
        Activity search = WmsSteps.open(WmsSteps.clickTile(WmsSteps.wmsHomeWithRights(server, user, password), "查询"));
        WmsSteps.scan(search.findViewById(R.id.search_keywords_text), "TS001-RED-M");
        WmsSteps.await(search, () -> WmsSteps.textView(search, "A-01-01") != null);
        return search;
    }

    /** 上架 on the search screen, then 快速采购上架 in its menu, with the purchase price input switched on in its settings (kept on the device). */
    private static Activity quickPutAway(Activity search) throws Exception {
        JustSP.get().putBoolean("key_incount_price_local_onshelve", true);
        search.findViewById(R.id.btn_up).performClick();
        return WmsSteps.open(WmsSteps.click(WmsSteps.open(WmsSteps.nextStarted(search)), "kuaisushangjia"));
    }
}
