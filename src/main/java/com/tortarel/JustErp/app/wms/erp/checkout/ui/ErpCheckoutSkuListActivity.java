/*
 * Lists the checkout order's items with their checked count out of the ordered quantity. It
 * returns either one tapped sku or the ticked skus to the caller. A row tap finishes the page at
 * once. Ticking keeps the page open and rewrites the result on each toggle.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.MenuAdapter;
import com.tortarel.JustErp.app.wms.erp.checkout.CheckoutHelper;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderItemModel;
import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods of the order being checked (/wms/checkout/checkoutSkuList), from CheckoutHelper. A tapped
 * row hands its sku_id back as "skuId": with result 301 to the spot check (it opens this page with
 * from=1 and counts its scans locally), with RESULT_OK to the other checkout screens. Where goods may be
 * checked by a tap (IsPdaClickGoodCheckout), each row's 验货 ticks its goods; leaving the page hands the
 * ticked sku_ids back as "checkedSkuList" with RESULT_OK.
 */
public class ErpCheckoutSkuListActivity extends ErpBaseActivity {

    private ListView mListView;
    /**
     * Filled once in onCreate and shared with the adapter, whose positions index this list
     * directly.
     */
    private List<NavInfo> menuList = new ArrayList<>();
    private boolean isFromSpot;
    /**
     * Holds each ticked sku_id at most once. A toggle removes an existing entry or adds a missing
     * one.
     */
    private final ArrayList<String> checkedSkuList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wda_listview);
        mListView = (ListView) findViewById(R.id.phone_menu_list);
        ((TextView) findViewById(R.id.top_title)).setText("商品信息");
        // Only the exact extra "1" marks the spot check; a missing extra gives false.
        isFromSpot = "1".equals(getIntent().getStringExtra("from"));

        CheckoutOrderModel order = CheckoutHelper.getInstance().getCheckOutOrder();
        if (order != null && order.Items != null) {
            for (CheckoutOrderItemModel item : order.Items) {
                NavInfo info = new NavInfo();
                info.setSpt(false);
                // The spot check shows its locally counted quantity, and other callers show the
                // server's checked_qty. For example, 3 scanned of 5 reads "(3/5)".
                int checkedQty = isFromSpot ? item.localCheckedQty : item.checked_qty;
                info.setText(item.sku_id + "  (" + checkedQty + "/" + item.qty + ")  " + item.name + ":" + item.properties_value);
                info.setValue(item.sku_id);
                menuList.add(info);
            }
        }
        mListView.setAdapter(new MenuAdapter(mBaseContext, menuList) {
            @Override
            public View getView(int index, View view, ViewGroup parent) {
                view = super.getView(index, view, parent);
                Button tick = view.findViewById(R.id.menu_item_name_btn);
                String skuId = menuList.get(index).getValue();
                // The tick button shows only outside the spot check and when the config allows tap
                // checking. Visibility and label are set on every getView call, so a recycled row
                // cannot keep another row's state.
                tick.setVisibility(!isFromSpot && WmsConfig.getInstance().getConfig().IsPdaClickGoodCheckout ? View.VISIBLE : View.GONE);
                // Non-focusable so that the button does not take focus from the row, which lets
                // the list's item click still fire.
                tick.setFocusable(false);
                tick.setText(checkedSkuList.contains(skuId) ? "取消验货" : "验货");
                tick.setOnClickListener(v -> {
                    if (!checkedSkuList.remove(skuId)) checkedSkuList.add(skuId);
                    // The result is rewritten with the current list after every toggle. Going back
                    // then returns whatever is ticked at that moment, even an empty list after
                    // unticking everything.
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("checkedSkuList", checkedSkuList));
                    notifyDataSetChanged();
                });
                return view;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("skuId", menuList.get(position).getValue());
                // A row tap replaces any earlier tick result with only skuId set. The spot check
                // receives code 301, and every other caller receives RESULT_OK.
                setResult(isFromSpot ? 301 : RESULT_OK, data);
                finish();
            }
        });
    }
}
