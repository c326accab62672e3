/*
 * Adapter for a menu list of NavInfo entries, drawing each one either as a separator line or as a
 * named row with optional arrow and info views. Rows are recycled through a HoldView kept in the
 * view tag, and changeListData swaps the backing list and redraws it.
 */
package com.tortarel.JustErp.app.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private List<NavInfo> mMenuList;
    private LayoutInflater inflater;

    public MenuAdapter(Context context, List<NavInfo> menuList) {
        // The context must be a BaseActivity, since it is cast here and its layout inflater builds
        // every row.
        this.mContext = (BaseActivity) context;
        this.mMenuList = menuList;
        this.inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.mMenuList.size();
    }

    /**
     * Keeps the passed list itself, so later changes to that list show up the next time rows are
     * drawn.
     */
    public void changeListData(List<NavInfo> menuList) {
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavInfo info = mMenuList.get(position);
        HoldView holdView = new HoldView();
        // A recycled row already carries its HoldView in the tag; the HoldView created above is
        // filled only for a freshly inflated row.
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {

            convertView = inflater.inflate(R.layout.layout_menu_item_mobile, null);

            holdView.lineView = convertView.findViewById(R.id.menu_item_line);
            holdView.navImg = convertView.findViewById(R.id.floor_right_more);
            holdView.navText = (TextView) convertView.findViewById(R.id.menu_item_name);
            holdView.navView = convertView.findViewById(R.id.menu_item_txt);
            holdView.infoImg = convertView.findViewById(R.id.floor_right_info);
            holdView.navBtn = (Button) convertView.findViewById(R.id.menu_item_name_btn);

            convertView.setTag(holdView);
        }
        // Each branch sets both lineView and navView, so a recycled row does not keep the
        // visibility of the other row kind.
        if (info.isSpt()) {
            holdView.lineView.setVisibility(View.VISIBLE);
            holdView.navView.setVisibility(View.GONE);
        } else {
            holdView.navText.setText(info.getText());
            // The row position is stored as a string tag on the text, the info image and the
            // button, so the row can be found from the view alone.
            holdView.navText.setTag(String.valueOf(position));
            if (info.isNav()) {
                holdView.navImg.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space in the layout.
                holdView.navImg.setVisibility(View.INVISIBLE);
            }
            if (info.isInfo()) {
                holdView.infoImg.setVisibility(View.VISIBLE);
                holdView.navBtn.setVisibility(View.VISIBLE);
                holdView.infoImg.setTag(String.valueOf(position));
                holdView.navBtn.setText(info.getText());
                holdView.navBtn.setTag(String.valueOf(position));
            } else {
                holdView.infoImg.setVisibility(View.GONE);
                holdView.navBtn.setVisibility(View.GONE);
            }
            holdView.lineView.setVisibility(View.GONE);
            holdView.navView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    class HoldView {
        public View lineView;
        public Button navBtn;
        public View navImg;
        public View infoImg;
        public TextView navText;
        public View navView;
    }
}
