/*
 * Renders one ListView row per SKU map. Each row shows bin and index, name, property values and
 * quantity. When a pic address is present, the picture is loaded through the hosting BaseActivity.
 * changeListData replaces the map list and redraws. The context must be a BaseActivity, because
 * both the inflater and the image loading come from it.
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
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 类名 ErpQuickSaleSkuListAdapter<br/>
 * 类描述 生成拣货单界面的分页listview中，item对应的adapter<br/>
 */
public class ErpQuickSaleSkuListAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private LayoutInflater inflater;

    private List<HashMap<String, String>> mMenuList = null;

    public ErpQuickSaleSkuListAdapter(Context context, List<HashMap<String, String>> list) {
        mContext = (BaseActivity) context;
        mMenuList = list;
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

    public void changeListData(List<HashMap<String, String>> list) {
        mMenuList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap<String, String> rows1 = mMenuList.get(position); // 获取下标对应数据<br/>
        HoldView holdView = new HoldView();
        // Every call inflates a fresh row and looks up its views again; convertView is not reused
        // and no tag is set.
        convertView = inflater.inflate(R.layout.item_quick_sale_sku_list, null);

        holdView.tv_pick_bin_order_number = (TextView) convertView.findViewById(R.id.tv_pick_bin_order_number);
        holdView.tv_pick_sku = (TextView) convertView.findViewById(R.id.tv_pick_sku);
        holdView.tv_properties_value = (TextView) convertView.findViewById(R.id.tv_properties_value);
        holdView.tv_pick_num = (TextView) convertView.findViewById(R.id.tv_pick_num);
        holdView.iv_pick_sku = (ImageView) convertView.findViewById(R.id.iv_pick_sku);

        // Joins bin and idx with a dash; for example, bin A-01 and idx 3 give A-01-3. A missing
        // key shows as the text null.
        holdView.tv_pick_bin_order_number.setText(rows1.get("bin") + "-" + rows1.get("idx"));
        holdView.tv_pick_sku.setText(rows1.get("name"));
        holdView.tv_properties_value.setText(rows1.get("properties_value"));
        // qty is already a String in the map, so setText receives it as text.
        holdView.tv_pick_num.setText(rows1.get("qty"));
        String SkuImgAddress = rows1.get("pic");
        // An empty or missing pic skips loading, leaving the image view as the layout defines it.
        if (!StringUtil.isEmpty(SkuImgAddress)) {
            mContext.gotoShowImgActUrl(SkuImgAddress, holdView.iv_pick_sku, false);
        }
        return convertView;
    }

    class HoldView {
        public TextView tv_pick_bin_order_number;// 货位-序号
        public TextView tv_pick_sku;// 商品名称
        public TextView tv_properties_value;// Sku属性
        public TextView tv_pick_num;// 单个sku对应数量
        public ImageView iv_pick_sku;
    }
}
