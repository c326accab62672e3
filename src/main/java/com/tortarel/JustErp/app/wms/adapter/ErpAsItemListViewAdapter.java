/*
 * Shows a list of AsSkuItem entries, one layout_erp_checkout_as_item row each, with SKU id,
 * properties value, name, a quantity shown as "X n" and a picture. changeListData replaces the
 * backing list and triggers a redraw, and getView reuses recycled rows through a HoldView stored
 * in the view tag. The picture is loaded through the owning BaseActivity when the item has a pic
 * value, otherwise a fixed placeholder drawable is shown. The Context passed in is cast to
 * BaseActivity, so it must be one.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AsSkuItem;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.List;

public class ErpAsItemListViewAdapter extends BaseAdapter {

    private List<AsSkuItem> mMenuList;
    private BaseActivity mContext;
    private LayoutInflater inflater;

    public ErpAsItemListViewAdapter(Context context, List<AsSkuItem> entryList) {
        // The cast fails with ClassCastException if the context is not a BaseActivity.
        mContext = (BaseActivity) context;
        mMenuList = entryList;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {

        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the given list reference in place of the old one and asks the ListView to rebind
     * every visible row from it.
     */
    public void changeListData(List<AsSkuItem> list) {
        mMenuList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AsSkuItem item = mMenuList.get(position);
        // This fresh holder is kept only for a newly inflated row; for a recycled row it is
        // replaced by the holder saved in the tag.
        HoldView holder = new HoldView();

        {
            if (convertView != null) {
                holder = (HoldView) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.layout_erp_checkout_as_item, null);
                holder.menu_item_sku_id = (TextView) convertView.findViewById(R.id.menu_item_sku_id);
                holder.menu_item_properties_value = (TextView) convertView.findViewById(R.id.menu_item_properties_value);
                holder.menu_item_name = (TextView) convertView.findViewById(R.id.menu_item_name);
                holder.menu_item_as_qty = (TextView) convertView.findViewById(R.id.menu_item_as_qty);
                holder.skuImg = (ImageView) convertView.findViewById(R.id.sku_item_img);
                convertView.setTag(holder);
            }
            // All fields are rewritten on each bind so a recycled row shows only the current item.
            holder.menu_item_properties_value.setText(item.properties_value);
            holder.menu_item_sku_id.setText(item.sku_id);
            holder.menu_item_name.setText(item.name);
            // Renders the quantity after an "X"; for as_qty 3 the text is "X 3", and %d needs an
            // integer value.
            holder.menu_item_as_qty.setText(String.format("X %d", item.as_qty));
            // The else branch resets the image to the placeholder, so a recycled row cannot keep
            // the picture of an earlier item that had one.
            if (!StringUtil.isEmpty(item.pic)) {
                mContext.gotoShowImgAct(item.sku_id, holder.skuImg, false);// 进入图片显示界面
            } else {
                holder.skuImg.setImageResource(R.drawable.sku_no_img);
            }
        }

        return convertView;
    }

    class HoldView {
        public TextView menu_item_sku_id;// 货号
        public TextView menu_item_properties_value;// 款式
        public TextView menu_item_name;
        public TextView menu_item_as_qty;
        public ImageView skuImg;//商品图片
    }
}
