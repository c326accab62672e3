package com.tortarel.JustErp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuInfoNewV2Activity;
import com.tortarel.JustErp.app.mobile.page.skulist.SkuListNewV2Activity;
import com.tortarel.JustErp.app.mobile.page.stock.StockKuanDetailActivity;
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
        assertTrue(texts(stock), texts(stock).contains("可用数：21 主仓实际库存：28 订单占有：7"));
        // The style's row opens its detail, which lists its goods.
        rows.performItemClick(null, 0, 0);
        StockKuanDetailActivity kuan = open(StockKuanDetailActivity.class, Shadows.shadowOf(stock).getNextStartedActivity());
        Screens.waitFor(() -> texts(kuan).contains("JN002-BLU-30"));
    }

    /** 新增商品 from the goods list: the card offers the brand and supplier of the goods added last, and the goods saved with only its code and name takes them. */
    @Test
    public void aNewGoodsTakesTheDefaultsOfTheGoodsAddedLast() throws Exception {
        // The home the login hands on to fetches the configuration and the rights the add button needs.
        org.robolectric.Robolectric.buildActivity(com.tortarel.JustErp.app.main.MainActivity.class, home).create().start().resume();
        Screens.waitFor(() -> com.tortarel.JustErp.lib.logic.util.RoleUtil.isHasSkuAction("编辑商品") && com.tortarel.JustErp.lib.logic.util.CompanyUtil.isOwnerCompany());
        // Rights kept from an earlier login may already answer; the home's own start-up calls are let finish before the list opens.
        WmsSteps.settle();
        SkuListNewV2Activity list = open(SkuListNewV2Activity.class, dispatch("erp/sku/list.aspx"));
        ListView rows = list.findViewById(R.id.sku_list_listview);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        assertTrue(WmsSteps.visible(list.findViewById(R.id.iv_sku_add)));
        list.findViewById(R.id.iv_sku_add).performClick();
        Intent[] card = new Intent[1];
        Screens.waitFor(() -> (card[0] = Shadows.shadowOf(list).getNextStartedActivity()) != null);
        SkuInfoNewV2Activity info = open(SkuInfoNewV2Activity.class, card[0]);
        Screens.waitFor(() -> field(info, "供应商名称") != null && "义乌小商品配饰行".equals(String.valueOf(field(info, "供应商名称").getHint())));
        Screens.screenshot(info, "goods_new_card");
        field(info, "商品编码").setText("HAT005-KHK");
        field(info, "商品名称").setText("渔夫帽");
        info.findViewById(R.id.tv_save).performClick();
        Screens.waitFor(() -> "保存成功".equals(toast()));
        String saved = api("/webapi/ItemApi/Mobile/GetItemSku", "{\"skuId\":\"HAT005-KHK\"}").getJSONObject("data").toJSONString();
        assertTrue(saved, saved.contains("{\"code\":\"supplier_name\",\"value\":\"义乌小商品配饰行\"}"));
    }

    /** The goods card's field of this name, as typed into; null while the card has none. */
    private static EditText field(android.app.Activity card, String name) {
        for (android.view.View v : WmsSteps.find(card, v -> v instanceof com.tortarel.JustErp.app.mobile.view.SkuInfoItemView))
            if (name.equals(((android.widget.TextView) v.findViewById(R.id.tv_name)).getText().toString())) return v.findViewById(R.id.et_value);
        return null;
    }
}
