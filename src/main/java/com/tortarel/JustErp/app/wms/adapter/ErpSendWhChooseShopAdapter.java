/*
 * Lists shops with one radio button each, letting the user pick a single shop. The selection lives
 * in the states map, keyed by row position as a string, and in checkedPos. A tap on the row or on
 * its radio button marks only that position true, redraws all rows from the map, and records the
 * position that getPosition later returns.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.ShopNameBean;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 仓发货-选择店铺适配器
 */

public class ErpSendWhChooseShopAdapter extends BaseAdapter {
    private List<ShopNameBean> mMenuList;
    private BaseActivity mContext;
    private LayoutInflater inflater;
    /**
     * Position of the last tapped row, or -1 while nothing has been picked.
     */
    private int checkedPos = -1;
    /**
     * Maps each row position, written as a string, to whether it is checked. getView adds a false
     * entry for each position it draws that has none yet.
     */
    private HashMap<String,Boolean> states = new HashMap<String,Boolean>();

    public ErpSendWhChooseShopAdapter(Context context, List<ShopNameBean> menuList){
        this.mContext = (BaseActivity) context;
        this.mMenuList = menuList;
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

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Replaces only the list; states and checkedPos keep their values, so a chosen position index
     * stays chosen for the new list.
     */
    public void changeListData(List<ShopNameBean> menuList){
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    public int getPosition(){
        return checkedPos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShopNameBean info = mMenuList.get(position);
        HoldView holder = new HoldView();
        if(convertView != null){
            holder = (HoldView) convertView.getTag();
        }else {
            convertView = inflater.inflate(R.layout.layout_erp_send_wh_choose_shop_item, null);
            holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_shop_name);
            holder.layout_choose_shop = (LinearLayout) convertView.findViewById(R.id.layout_choose_shop);
            convertView.setTag(holder);
        }
        //选择店铺
        holder.layout_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String key : states.keySet()){
                    states.put(key,false);
                }
                states.put(String.valueOf(position), true);
                notifyDataSetChanged();
                checkedPos = position;
            }
        });

        // Repeats the row click's steps, so tapping the radio button itself selects the row the
        // same way.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String key : states.keySet()){
                    states.put(key,false);
                }
                states.put(String.valueOf(position), true);
                notifyDataSetChanged();
                checkedPos = position;
            }
        });

        boolean res = false;
        // Each bind sets the radio button explicitly, so a recycled view never shows the check
        // state of the row it held before.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false){
            res = false;
            states.put(String.valueOf(position), false);
        }else {
            res = true;
        }
        holder.radioButton.setChecked(res);
        holder.tv_shop_name.setText(info.name);
        return convertView;
    }


    class HoldView {
        public TextView tv_shop_name;
        public RadioButton radioButton;
        public LinearLayout layout_choose_shop;
    }

}
