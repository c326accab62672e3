/*
 * Lists ShopNameBean entries, each with a name and a radio button, and keeps a single selection.
 * Tapping a row's layout or its radio button sets every stored flag in states to false and the
 * tapped position to true. It then redraws the list and records the position in checkedPos, which
 * getPosition returns to the caller. getView reads states to set each radio's checked state,
 * adding a false entry for any position it has not seen yet.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.adapter;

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

public class ErpSendWhChooseShopAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ShopNameBean> mMenuList;
    private BaseActivity mContext;
    /**
     * Holds -1 until a row is tapped; afterwards it holds the last tapped position.
     */
    private int checkedPos = -1;
    // Checked state per position, keyed by the position as a string
    private HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public ErpSendWhChooseShopAdapter(Context context, List<ShopNameBean> list) {
        mContext = (BaseActivity) context;
        mMenuList = list;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the list and redraws, leaving states and checkedPos untouched, so their position keys
     * carry over to the new list.
     */
    public void changeListData(List<ShopNameBean> menuList) {
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    public int getPosition() {
        return checkedPos;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShopNameBean info = mMenuList.get(position);
        HoldView view = new HoldView();
        if (convertView != null) {
            view = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_erp_send_wh_choose_shop_item, null);
            view.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            view.radioButton = (RadioButton) convertView.findViewById(R.id.rb_shop_name);
            view.layout_choose_shop = (LinearLayout) convertView.findViewById(R.id.layout_choose_shop);

            convertView.setTag(view);
        }

        // The row layout and the radio button run the same steps, so tapping either selects the
        // row. The loop clears only keys already present, which covers every position bound so
        // far, because the check below stores false for each. For example, with positions 0 to 2
        // bound and 1 checked, tapping 2 sets 0 and 1 false and 2 true, then redraws.
        view.layout_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(position), true);
                notifyDataSetChanged();
                checkedPos = position;
            }
        });

        view.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(position), true);
                notifyDataSetChanged();
                checkedPos = position;
            }
        });

        // A missing entry counts as unchecked and is stored as false so the clear loops reach it
        // later. The radio is set on every bind because a recycled view still shows the check
        // state of its earlier row.
        boolean res = false;
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), false);

        } else
            res = true;

        view.radioButton.setChecked(res);
        view.tv_shop_name.setText(info.name);

        return convertView;
    }

    /**
     * Caches the name text, radio button and clickable container of one row and is kept in the row
     * view's tag.
     */
    class HoldView {
        public TextView tv_shop_name;
        public RadioButton radioButton;
        public LinearLayout layout_choose_shop;
    }

}
