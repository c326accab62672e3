/*
 * Renders a menu of NavInfo entries in which each row is either a divider line or a labelled item
 * with an optional info icon. Rows are recycled through a holder on the view's tag. Each bind sets
 * the visibility of both the line and the item, because a recycled row may previously have been
 * the other kind. changeListData swaps in a new list and triggers a redraw.
 */
package com.tortarel.JustErp.app.about.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.about.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private List<NavInfo> mMenuList;
    private BaseActivity mContext;
    private LayoutInflater inflater;

    public MenuAdapter(Context context, List<NavInfo> MenuList) {
        // A BaseActivity context is required; any other Context makes this cast throw
        // ClassCastException.
        this.mContext = (BaseActivity) context;
        this.mMenuList = MenuList;

        this.inflater = mContext.getLayoutInflater();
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

    public void changeListData(List<NavInfo> menuList) {
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NavInfo menuInfo = mMenuList.get(position);
        HoldView hv = new HoldView();
        // A recycled view already carries its holder, so the freshly created one is dropped.
        if ((convertView != null)) {
            hv = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_menu_item, null);
            hv.lineView = convertView.findViewById(R.id.menu_item_line);
            hv.navText = convertView.findViewById(R.id.menu_item_name);
            hv.navView = convertView.findViewById(R.id.menu_item_txt);
            hv.infoImg = convertView.findViewById(R.id.floor_right_info);
            convertView.setTag(hv);
        }

        // Separator rows show only the line; the item view is GONE so it takes no space.
        if (menuInfo.isSpt()) {
            hv.lineView.setVisibility(View.VISIBLE);
            hv.navView.setVisibility(View.GONE);
        } else {
            hv.navText.setText(menuInfo.getText());
            // The row index is stored as a String tag on the label, and on the info icon below, so
            // code holding either view can recover the row, e.g. "3" for the fourth row.
            hv.navText.setTag(String.valueOf(position));

            if (menuInfo.isInfo()) {
                hv.infoImg.setVisibility(View.VISIBLE);
                hv.infoImg.setTag(String.valueOf(position));
            } else {
                hv.infoImg.setVisibility(View.GONE);
            }

            // This reset is explicit because a recycled row may have been a separator, with its
            // line shown and its item hidden.
            hv.lineView.setVisibility(View.GONE);
            hv.navView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class HoldView {
        public TextView navText;
        public View navView;
        public View lineView;
        public View infoImg;
    }


}
