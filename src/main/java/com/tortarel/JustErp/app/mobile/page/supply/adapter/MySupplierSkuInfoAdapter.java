/*
 * Lists a supplier's goods in a ListView, each row a map of string fields, with recycled rows
 * cached in Holder. changeListData swaps in a new list and redraws. getView copies the name,
 * codes, properties, stock and two prices into text views and prefixes the SKU with "sku:". It
 * then asks the hosting BaseActivity to load the pic URL into the row image.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的供应商-商品信息
 */
public class MySupplierSkuInfoAdapter extends BaseAdapter {

    /**
     * null before changeListData is called, giving zero rows.
     */
    private ArrayList<Map<String, String>> beanList;
    private LayoutInflater inflater;
    /**
     * Must be a BaseActivity, since getView casts it to one to load images; any other Context
     * makes that cast throw ClassCastException.
     */
    private Context mContext;

    public MySupplierSkuInfoAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void changeListData(ArrayList<Map<String, String>> beanList) {
        this.beanList = beanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (beanList != null) {
            return beanList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, String> bean = beanList.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_supplier_sku_info, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.nameText.setText(bean.get("name"));
        holder.codeText.setText(bean.get("i_id"));
        holder.colorText.setText(bean.get("properties_value"));
        // For example, sku_id "A1" shows as "sku:A1", and a missing key shows "sku:null".
        holder.skuText.setText(String.format("sku:%s", bean.get("sku_id")));
        holder.stockText.setText(bean.get("stock"));
        holder.disPriceText.setText(bean.get("drp_price"));
        holder.mktPriceText.setText(bean.get("market_price"));
        ((BaseActivity) mContext).gotoShowImgActUrl(bean.get("pic"), holder.goodsImage, false);
        return convertView;
    }

    class Holder {
        public TextView nameText;
        public TextView skuText;//SKU
        public TextView codeText;//款号
        public TextView colorText;//颜色
        public TextView stockText;//库存
        public TextView disPriceText;//分销价
        public TextView mktPriceText;//市场价
        public View room;
        public ImageView goodsImage;//商品图片

        public Holder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            skuText = (TextView) convertView.findViewById(R.id.tv_sku);
            codeText = (TextView) convertView.findViewById(R.id.tv_code);
            colorText = (TextView) convertView.findViewById(R.id.tv_color);
            stockText = (TextView) convertView.findViewById(R.id.tv_stock);
            disPriceText = (TextView) convertView.findViewById(R.id.tv_price_distribution);
            mktPriceText = (TextView) convertView.findViewById(R.id.tv_price_mkt);
            goodsImage = (ImageView) convertView.findViewById(R.id.iv_goods);
        }
    }

}
