/*
 * Single-choice list of warehouses. Each NavInfo row shows its text, and the check image is
 * visible only on the row whose href equals selectIndex. The owner changes the selection with
 * setSelectIndex and must then redraw the list for the new mark to appear.
 */
package com.tortarel.JustErp.app.wms.erp.purchaseback.adapter;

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

/**
 * 仓库选择
 */
public class ErpPurchaseStoreHouseAdapter extends BaseAdapter {
    private List<NavInfo> mMenuList;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Compared with NavInfo.getHref() for each row, not with a position. It must be non-null,
     * because getView calls equals on it.
     */
    private String selectIndex;

    public void setSelectIndex(String str) {
        this.selectIndex = str;
    }

    public ErpPurchaseStoreHouseAdapter(Context context,
                                        List<NavInfo> menuList, String sIndex) {
        // The cast throws ClassCastException unless the context is an ErpBaseActivity.
        this.mContext = (ErpBaseActivity) context;
        this.mMenuList = menuList;
        inflater = LayoutInflater.from(mContext);
        this.selectIndex = sIndex;
    }

    @Override
    public int getCount() {
        return this.mMenuList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        NavInfo navInfo = mMenuList.get(position);
        HoldView holdView = new HoldView();
        if (view != null) {
            holdView = (HoldView) view.getTag();
        } else {
            view = inflater.inflate(R.layout.store_house_item, null);
            holdView.title = (TextView) view.findViewById(R.id.menu_item_name);
            holdView.skuImg = (ImageView) view.findViewById(R.id.menu_img);
            view.setTag(holdView);
        }
        holdView.title.setText(navInfo.getText());
        // Visibility is set in both branches because a recycled row may still show the mark from
        // an earlier, different warehouse.
        if (selectIndex.equals(navInfo.getHref())) {
            holdView.skuImg.setVisibility(View.VISIBLE);
        } else {
            holdView.skuImg.setVisibility(View.GONE);
        }
        return view;
    }

    class HoldView {
        public TextView title;
        public ImageView skuImg;
    }
}
