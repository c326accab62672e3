/*
 * Fills a ListView with SKU rows showing properties, SKU id, name, quantity and picture from a
 * list of AsSkuItem. The adapter keeps its own list: the constructor and refreshData copy the
 * given items, so changes to the caller's list appear only after refreshData. getView reuses rows
 * through a holder kept as the view tag, and it loads pictures through the hosting BaseActivity.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.AsSkuItem;

import java.util.ArrayList;
import java.util.List;

public class ErpAsItemListViewAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private List<AsSkuItem> mMenuList = new ArrayList<AsSkuItem>();

    class HoldView {
        public TextView menu_item_sku_id;
        public TextView menu_item_properties_value;
        public ImageView skuImg;
        public TextView menu_item_name;
        public TextView menu_item_as_qty;

    }
    private LayoutInflater inflater;


    public ErpAsItemListViewAdapter(Context context) {
        // The cast throws ClassCastException if the context isn't a BaseActivity; its inflater and
        // image loader serve every row.
        this.mContext = (BaseActivity) context;
        this.inflater = mContext.getLayoutInflater();
    }

    public ErpAsItemListViewAdapter(Context context, List<AsSkuItem> menuList) {
        this.mContext = (BaseActivity) context;
        if (menuList != null) {
            this.mMenuList.addAll(menuList);
        }
        this.inflater = mContext.getLayoutInflater();
    }

    /**
     * 刷新
     */
    public void refreshData(List<AsSkuItem> list) {
        // Clearing before adding means a null list leaves the adapter empty rather than unchanged.
        mMenuList.clear();
        if (list != null) {
            mMenuList.addAll(list);
        }
        this.notifyDataSetChanged();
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
        // The row id is just the position, so ids don't follow an item after refreshData reorders
        // the list.
        return position;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final AsSkuItem item = mMenuList.get(position);
        // A fresh holder is built on each call but is only filled when no recycled view arrives; a
        // recycled view brings its own holder from the tag.
        HoldView holdView = new HoldView();
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_erp_checkout_as_item, null);
            holdView.menu_item_sku_id = (TextView) convertView.findViewById(R.id.menu_item_sku_id);
            holdView.menu_item_properties_value = (TextView) convertView.findViewById(R.id.menu_item_properties_value);
            holdView.menu_item_name = (TextView) convertView.findViewById(R.id.menu_item_name);
            holdView.menu_item_as_qty = (TextView) convertView.findViewById(R.id.menu_item_as_qty);
            holdView.skuImg = (ImageView) convertView.findViewById(R.id.sku_item_img);
            convertView.setTag(holdView);
        }
        holdView.menu_item_properties_value.setText(item.properties_value);
        holdView.menu_item_sku_id.setText(item.sku_id);
        holdView.menu_item_name.setText(item.name);
        // For an as_qty of 3 the text reads "X 3".
        holdView.menu_item_as_qty.setText(String.format("X %d",item.as_qty));
        // The image is looked up by sku_id only when pic is non-empty. Otherwise the placeholder
        // is set, so a recycled row does not keep the previous item's picture.
        if(!StringUtil.isEmpty(item.pic))
        {
           mContext.gotoShowImgAct(item.sku_id,holdView.skuImg,false);
        }
        else
        {
           holdView.skuImg.setImageResource(R.drawable.sku_no_img);
        }
        return convertView;

    }
}
