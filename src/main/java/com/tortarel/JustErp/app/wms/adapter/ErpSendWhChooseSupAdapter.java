/*
 * Lists suppliers with a radio button each, letting the user pick a single supplier. The selection
 * is kept in the states map, keyed by row position as a string, and in checkedPos. Tapping a row's
 * layout or its radio button sets that position alone to true, redraws every row from the map, and
 * stores the position for getPosition.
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
import com.tortarel.JustErp.app.wms.model.SupBean;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 仓发货-选择供应商适配器
 */

public class ErpSendWhChooseSupAdapter extends BaseAdapter {
    private List<SupBean> mMenuList;
    private BaseActivity mContext;
    private LayoutInflater inflater;
    /**
     * Index of the supplier last tapped; -1 until the first tap.
     */
    private int checkedPos = -1;
    /**
     * Row position (as a string) to checked flag. Positions get a false entry the first time
     * getView draws them.
     */
    private HashMap<String,Boolean> states = new HashMap<String,Boolean>();

    public ErpSendWhChooseSupAdapter(Context context, List<SupBean> menuList){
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
     * Swaps the list but not states or checkedPos, so a picked index carries over to the new data.
     */
    public void changeListData(List<SupBean> menuList){
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    public int getPosition(){
        return checkedPos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SupBean info = mMenuList.get(position);
        HoldView holder = new HoldView();
        if(convertView != null){
            holder = (HoldView) convertView.getTag();
        }else {
            convertView = inflater.inflate(R.layout.layout_erp_send_wh_choose_sup_item, null);
            holder.tv_sup_name = (TextView) convertView.findViewById(R.id.tv_sup_name);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_sup_name);
            holder.layout_choose_shop = (LinearLayout) convertView.findViewById(R.id.layout_choose_sup);
            convertView.setTag(holder);
        }
        // Turns all known flags off and then this position's on, keeping a single selection. For
        // example, tapping row 1 when row 3 was picked makes "3" false and "1" true, and
        // checkedPos becomes 1.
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

        // The radio button gets the same handler as the row, so both targets select identically.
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
        // A flag that is absent or false shows as unchecked, and a missing one is stored as false.
        // Setting the button on every bind keeps recycled views from carrying a stale check.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false){
            res = false;
            states.put(String.valueOf(position), false);
        }else {
            res = true;
        }
        holder.radioButton.setChecked(res);
        holder.tv_sup_name.setText(info.name);
        return convertView;
    }


    class HoldView {
        public TextView tv_sup_name;
        public RadioButton radioButton;
        public LinearLayout layout_choose_shop;
    }

}
