/*
 * Lists NavInfo entries as titled rows and shows a marker image only on rows whose href equals the
 * current selection string. The selection is held in selectIndex and can be swapped with
 * setSelectIndex. The marker moves only once the list redraws its rows.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class ErpPurchaseStoreHouseAdapter extends BaseAdapter {
    private LayoutInflater inflater; // 视图容器
    private Context mContext;
    private String selectIndex;
    // 功能数据
    private List<NavInfo> mMenuList = null;

    public ErpPurchaseStoreHouseAdapter(Context context, List<NavInfo> list,
                                        String selectIndex) {
        // The context is cast to ErpBaseActivity, so passing any other Context throws
        // ClassCastException during construction.
        this.mContext = (ErpBaseActivity) context;
        this.mMenuList = list;
        inflater = LayoutInflater.from(mContext);
        this.selectIndex = selectIndex;
    }

    /**
     * Does not notify the list itself. The caller must trigger a redraw, for example with
     * notifyDataSetChanged, before the marker moves.
     */
    public void setSelectIndex(String selectIndex) {
        this.selectIndex = selectIndex;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavInfo menuItem = mMenuList.get(position); // 获取下标对应数据
        HoldView holdView = new HoldView();
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.store_house_item, null);
            holdView.title = (TextView) convertView.findViewById(R.id.menu_item_name);
            holdView.skuImg = (ImageView) convertView.findViewById(R.id.menu_img);

            convertView.setTag(holdView);
        }

        holdView.title.setText(menuItem.getText());
        // Compares selectIndex with the item's href, so selectIndex must not be null. For example,
        // selectIndex "2" marks only the items whose href is "2"; all others hide the image with
        // GONE and take no space.
        if (selectIndex.equals(menuItem.getHref())) {
            holdView.skuImg.setVisibility(View.VISIBLE);
        } else {
            holdView.skuImg.setVisibility(View.GONE);
        }

        return convertView;
    }

    class HoldView {
        public TextView title;
        public ImageView skuImg;
    }

}
