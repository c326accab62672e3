/*
 * Shows the full, unpaged list of quick-sale SKU rows, each built from a string map. A row shows a
 * bin-index label, name, properties, quantity and an optional picture. changeListData replaces the
 * list and redraws. Picture loading is handed to the hosting BaseActivity, so the context passed
 * in must be one.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.adapter;

import android.annotation.SuppressLint;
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

import java.util.HashMap;
import java.util.List;

public class ErpQuickSaleSkuListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private BaseActivity mContext;
    private List<HashMap<String, String>> mMenuList;

    public ErpQuickSaleSkuListAdapter(Context context, List<HashMap<String, String>> menuList) {
        // The cast throws ClassCastException if the context is not a BaseActivity.
        mContext = (BaseActivity) context;
        mMenuList = menuList;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // Counts every entry; unlike the order adapter there is no paging.
        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    public void changeListData(List<HashMap<String, String>> menuList) {
        mMenuList = menuList;
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on each call and the incoming convertView is replaced.
        HashMap<String, String> item = mMenuList.get(position);
        HoldView holdView = new HoldView();
        convertView = this.inflater.inflate(R.layout.item_quick_sale_sku_list, null);
        holdView.tv_pick_bin_order_number = (TextView) convertView.findViewById(R.id.tv_pick_bin_order_number);
        holdView.tv_pick_sku = (TextView) convertView.findViewById(R.id.tv_pick_sku);
        holdView.tv_properties_value = (TextView) convertView.findViewById(R.id.tv_properties_value);
        holdView.tv_pick_num = (TextView) convertView.findViewById(R.id.tv_pick_num);
        holdView.iv_pick_sku = (ImageView) convertView.findViewById(R.id.iv_pick_sku);
        // Joins bin and index with a dash, e.g. "A01" and "3" give "A01-3"; a missing key shows as
        // "null" through string concatenation.
        holdView.tv_pick_bin_order_number.setText(item.get("bin") + "-" + item.get("idx"));
        holdView.tv_pick_sku.setText(item.get("name"));
        holdView.tv_properties_value.setText(item.get("properties_value"));
        holdView.tv_pick_num.setText(item.get("qty"));
        String img = item.get("pic");
        // Loading starts only for a non-empty picture value; otherwise the image view keeps
        // whatever the layout sets.
        if (!StringUtil.isEmpty(img)) {
            mContext.gotoShowImgActUrl(img, holdView.iv_pick_sku, false);
        }
        return convertView;
    }

    class HoldView {
        public TextView tv_pick_bin_order_number;
        public TextView tv_pick_sku;
        public TextView tv_properties_value;
        public TextView tv_pick_num;
        public ImageView iv_pick_sku;
    }
}
