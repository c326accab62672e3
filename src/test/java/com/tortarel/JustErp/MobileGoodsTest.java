package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuListNewV2Activity;
import com.tortarel.JustErp.app.mobile.page.stock.StockListNewActivity;
import com.tortarel.JustErp.app.mobile.page.stock.StockMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Goods and stock of the mobile ERP: the goods list and card, the stock list with its quantities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobileGoodsTest extends MobileTestBase {

    @Test
    public void skuListFindsAGoodAndOpensItsCard() throws Exception {
        Intent intent = dispatch("erp/sku/list.aspx");
        assertEquals(SkuListNewV2Activity.class.getName(), intent.getComponent().getClassName());
        SkuListNewV2Activity list = open(SkuListNewV2Activity.class, intent);
        EditText input = list.findViewById(R.id.ed_input);

        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> dialogText().contains("请输入商品编码/国标码/辅助码"));

        assertEquals("TS001-RED-M", goodsCard(list, "TS001-RED-M", "纯棉圆领T恤").getIntent().getStringExtra("skuId"));
    }

    @Test
    public void comboTabListsASetAndItsCardShowsItsParts() throws Exception {
        // The menu rights the home fetches on start; the combo tab needs its own.
        com.tortarel.JustErp.lib.logic.util.RoleUtil.getMenuActionSetting(login);
        Screens.waitFor(() -> com.tortarel.JustErp.lib.logic.util.RoleUtil.isHasMenuAction("zhzspjkc"));
        SkuListNewV2Activity list = open(SkuListNewV2Activity.class, dispatch("erp/sku/list.aspx"));
        ListView rows = list.findViewById(R.id.sku_list_listview);
        list.findViewById(R.id.btn_zuhe).performClick();
        Screens.waitFor(() -> rows.getAdapter() != null && texts(list).contains("纯棉圆领T恤两件装"));
        rows.performItemClick(null, 0, 0);
        Intent card = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals("TS001-SET2", card.getStringExtra("skuId"));
        com.tortarel.JustErp.app.mobile.page.skulist.SkuZuheDetailActivity info = open(com.tortarel.JustErp.app.mobile.page.skulist.SkuZuheDetailActivity.class, card);
        // As many sets as the scarcer part's stock makes (TS001-BLK-M: 32).
        Screens.waitFor(() -> texts(info).contains("TS001-SET2") && texts(info).contains("TS001-BLK-M"));
        assertEquals("32", ((android.widget.TextView) info.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void stockListShowsAGoodsStock() throws Exception {
        Intent intent = dispatch("erp/stock/list.aspx");
        assertEquals(StockMainActivity.class.getName(), intent.getComponent().getClassName());
        StockMainActivity main = open(StockMainActivity.class, intent);
        GridView grid = main.findViewById(R.id.main_gradview);
        grid.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(StockListNewActivity.class.getName(), next.getComponent().getClassName());

        StockListNewActivity stock = open(StockListNewActivity.class, next);
        ListView rows = stock.findViewById(R.id.listview);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        EditText input = stock.findViewById(R.id.ed_input);
        input.setText("JN002");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.waitFor(() -> texts(stock).contains("直筒牛仔裤") && !texts(stock).contains("纯棉圆领T恤"));
        // 可用数 of the style: its main-warehouse stock less what confirmed orders hold.
        assertTrue(texts(stock), texts(stock).contains("可用数：26 主仓实际库存：28 订单占有：2"));
    }
}
