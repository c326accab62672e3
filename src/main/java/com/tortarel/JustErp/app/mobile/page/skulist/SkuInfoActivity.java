/*
 * Shows one SKU's details read from the server: a header of fixed fields plus a list of extra
 * name/value rows. onCreate sets up the list and passes the skuId extra to getSkuDetail. Its
 * callback hands the response to bindData, which fills the header views and rebuilds mRows.
 * RowAdapter renders mRows, and bindData notifies it only after the rebuild is complete.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 商品（SKU）详情，只读。按 extra "skuId" 从 /mobile/service/sku/sku.aspx GetSku 读取，
 * 显示图片、名称、编码、规格、价格等，下方列出第三方条码（ups）和其它字段（base，按 sort 排序）。
 */
public class SkuInfoActivity extends MobileBaseActivity {

    /**
     * Each entry is a two-element array {name, value}. Third-party barcodes (ups) come first, then
     * base fields in ascending sort order.
     */
    private final List<String[]> mRows = new ArrayList<>();
    private RowAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_info);
        initTitleLayout("商品详情");
        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new RowAdapter();
        listView.setAdapter(mAdapter);
        getSkuDetail(getIntent().getStringExtra("skuId"));
    }

    private void getSkuDetail(String skuId) {
        // An empty id shows a toast and sends no request, leaving the page empty.
        if (StringUtil.isEmpty(skuId)) {
            showToast("商品编码为空");
            return;
        }
        List<Object> params = new ArrayList<>();
        params.add(skuId);
        // The service takes positional parameters: the sku id followed by a boolean flag.
        params.add(false);
        JustRequestUtil.post(this, "/mobile/service/sku/sku.aspx", "GetSku", params, new RequestCallBack<SkuInfoReponsedBean>() {
            @Override
            public void onSuccess(SkuInfoReponsedBean bean, String msg) {
                // A null body is ignored, so the page keeps its empty views.
                if (bean != null) {
                    bindData(bean);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(SkuInfoActivity.this, msg, 3);
            }
        });
    }

    private void bindData(SkuInfoReponsedBean bean) {
        ImageLoaderManager.loadImage(this, bean.pic, (ImageView) findViewById(R.id.iv_goods));
        ((TextView) findViewById(R.id.tv_name)).setText(bean.name);
        ((TextView) findViewById(R.id.tv_sku)).setText(bean.sku_id);
        ((TextView) findViewById(R.id.tv_i_id)).setText(bean.i_id);
        ((TextView) findViewById(R.id.tv_spec)).setText(bean.properties_value);
        ((TextView) findViewById(R.id.tv_sku_code)).setText(bean.sku_code);
        ((TextView) findViewById(R.id.tv_sale_price)).setText(CurrencyUtil.getCurrencySymbol(bean.sale_price));
        ((TextView) findViewById(R.id.tv_market_price)).setText(CurrencyUtil.getCurrencySymbol(bean.market_price));
        // The parent of costText is the row that is shown or hidden, so its label goes with it.
        // The value is set only when the permission check passes.
        TextView costText = (TextView) findViewById(R.id.tv_cost_price);
        // 成本价只对有“查看成本价”权限的用户显示
        if (RoleUtil.isHasSkuAction("查看成本价")) {
            costText.setText(CurrencyUtil.getCurrencySymbol(bean.cost_price));
            ((View) costText.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) costText.getParent()).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_weight)).setText(bean.weight);
        ((TextView) findViewById(R.id.tv_category)).setText(bean.category);
        ((TextView) findViewById(R.id.tv_brand)).setText(bean.brand);
        ((TextView) findViewById(R.id.tv_supplier)).setText(bean.supplier_name);
        ((TextView) findViewById(R.id.tv_status)).setText(bean.enabled == 1 ? "启用" : (bean.enabled == 0 ? "备用" : "禁用"));
        ((TextView) findViewById(R.id.tv_remark)).setText(bean.remark);

        // Cleared first, so a second bindData call replaces the rows rather than appending to
        // them.
        mRows.clear();
        if (bean.ups != null) {
            for (SkuInfoReponsedBean.Ups up : bean.ups) {
                mRows.add(new String[]{up.name, up.value});
            }
        }
        if (bean.base != null) {
            // Sorting a copy leaves bean.base in the order it was received.
            List<SkuInfoReponsedBean.SkuBase> base = new ArrayList<>(bean.base);
            Collections.sort(base, new Comparator<SkuInfoReponsedBean.SkuBase>() {
                @Override
                public int compare(SkuInfoReponsedBean.SkuBase o1, SkuInfoReponsedBean.SkuBase o2) {
                    // Ascending by sort: items with sort 1, 3, 2 are listed as 1, 2, 3. Equal keys
                    // keep their relative order, since Collections.sort is stable.
                    return o1.sort - o2.sort;
                }
            });
            for (SkuInfoReponsedBean.SkuBase item : base) {
                mRows.add(new String[]{item.name, item.value});
            }
        }
        // One notify after both sources are added, so the list redraws with the complete row set.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 一行“名称：值”
     */
    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused without a holder, so both TextViews are looked up on every bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_attach_spec, parent, false);
            }
            String[] row = mRows.get(position);
            ((TextView) convertView.findViewById(R.id.item_title)).setText(row[0] + "：");
            ((TextView) convertView.findViewById(R.id.item_property)).setText(row[1]);
            return convertView;
        }
    }
}
