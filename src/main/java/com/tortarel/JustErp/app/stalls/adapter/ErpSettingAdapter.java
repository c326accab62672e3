/*
 * Feeds a ListView of NavInfo settings rows, each showing its text and value, an arrow for
 * navigable rows and a mark for the selected one. Separator rows get a pale highlight, and a row
 * with its own background colour string overrides that. Rows are built fresh on every getView
 * call, and changeListData swaps in a new list and redraws.
 */
package com.tortarel.JustErp.app.stalls.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class ErpSettingAdapter extends BaseAdapter {

    private BaseActivity mContext;

    private LayoutInflater inflater;

    private List<NavInfo> mMenuList;

    public ErpSettingAdapter(Context mContext, List<NavInfo> menuList) {
        this.mContext = (BaseActivity) mContext;
        this.mMenuList = menuList;
        this.inflater = this.mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * Returns the position itself, boxed, rather than the NavInfo; callers index the list they
     * passed in.
     */
    @Override
    public Object getItem(int position) {

        return position;
    }

    /**
     * Keeps the caller's list rather than a copy; notifyDataSetChanged makes the view re-query the
     * count and rows.
     */
    public void changeListData(List<NavInfo> menuList) {
        mMenuList = menuList;
        notifyDataSetChanged();
    }

    class HoldView {
        public View navImg;
        public TextView navText;
        public TextView infoText;
        public View selectImg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final NavInfo navMenu = mMenuList.get(position);

        HoldView holdView = new HoldView();

        // convertView is not reused: a new row is inflated every time, so no state from an earlier
        // binding can carry into this one.
        convertView = this.inflater.inflate(R.layout.layout_sku_setting_item, null);

        holdView.navImg = convertView.findViewById(R.id.floor_right_more);
        holdView.selectImg = convertView.findViewById(R.id.floor_right_select_img);
        holdView.navText = (TextView) convertView.findViewById(R.id.menu_item_name);

        holdView.infoText = (TextView) convertView.findViewById(R.id.menu_item_detail_info);


        convertView.setTag(holdView);

        holdView.navText.setText(navMenu.getText());
        holdView.infoText.setText(navMenu.getValue());

        // Applies only on JELLY_BEAN or later; older devices keep the layout background.
        if (navMenu.isSpt()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                convertView.setBackgroundColor(Color.parseColor("#AFEEEE"));
            }
        }

        if (navMenu.isNav()) {
            holdView.navImg.setVisibility(View.VISIBLE);

        } else {
            holdView.navImg.setVisibility(View.INVISIBLE);
        }
        if (navMenu.isSelected()) {
            holdView.selectImg.setVisibility(View.VISIBLE);
        } else {
            holdView.selectImg.setVisibility(View.INVISIBLE);
        }

        // Applied after the separator colour, so a set bgColor wins. A malformed string such as
        // "#12" makes Color.parseColor throw; the exception is caught and printed, leaving the
        // earlier background in place.
        try {
            if (!StringUtil.isEmpty(navMenu.getBgColor())) {
                String color = navMenu.getBgColor();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    convertView.setBackgroundColor(Color.parseColor(color));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
