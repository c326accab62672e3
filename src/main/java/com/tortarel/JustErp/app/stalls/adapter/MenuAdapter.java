/*
 * Feeds a ListView of NavInfo stall menu rows. Separator rows show only a divider line; other rows
 * show the text, an arrow when navigable, and an info icon plus a button when isInfo is set. The
 * row whose text is exactly 散客 also shows a checkbox that mirrors the key_billing_default
 * preference and writes "true" or "false" to it. Rows are recycled through a HoldView tag, and the
 * text, icon and button carry the row position as a String tag so a handler can recover the row
 * from the clicked view.
 */
package com.tortarel.JustErp.app.stalls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private BaseActivity mContext;

    private LayoutInflater inflater;

    private List<NavInfo> mMenuList;

    public MenuAdapter(Context mContext, List<NavInfo> menuList) {
        this.mContext = (BaseActivity) mContext;
        this.mMenuList = menuList;
        this.inflater = this.mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * Always null; use the position to index the list passed in.
     */
    @Override
    public Object getItem(int position) {

        return null;
    }

    public void changeListData(List<NavInfo> menuList) {
        mMenuList = menuList;
        notifyDataSetChanged();
    }

    class HoldView {
        public View lineView;
        public View navImg;
        public TextView navText;
        public View navView;

        public View infoImg;

        public Button navBtn;

        public CheckBox defaultDrpBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final NavInfo navMenu = mMenuList.get(position);

        HoldView holdView = new HoldView();
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = this.inflater.inflate(R.layout.layout_stall_menu_item, null);
            holdView.lineView = convertView.findViewById(R.id.menu_item_line);
            holdView.navImg = convertView.findViewById(R.id.floor_right_more);
            holdView.navText = (TextView) convertView.findViewById(R.id.menu_item_name);
            holdView.navView = convertView.findViewById(R.id.menu_item_txt);
            holdView.infoImg = convertView.findViewById(R.id.floor_right_info);
            holdView.navBtn = (Button) convertView.findViewById(R.id.menu_item_name_btn);
            holdView.defaultDrpBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holdView);

            // The final copy lets the anonymous listener capture this holder.
            final HoldView finalHoldView = holdView;
            holdView.defaultDrpBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is attached once per inflated row and reads the box at click
                    // time, so recycled rows still store the current state.
                    mContext.mSp.putString("key_billing_default", finalHoldView.defaultDrpBox.isChecked() + "");
                }
            });
        }

        // Both branches set the divider and text-block visibility, because a recycled row may
        // previously have been the other kind.
        if (navMenu.isSpt()) {
            holdView.lineView.setVisibility(View.VISIBLE);
            holdView.navView.setVisibility(View.GONE);

        } else {
            holdView.navText.setText(navMenu.getText());
            // Position as a String, for example "4" for the fifth row.
            holdView.navText.setTag(String.valueOf(position));

            if (navMenu.getText() != null) {
                holdView.defaultDrpBox.setVisibility(navMenu.getText().equals("散客") ? View.VISIBLE : View.GONE);
                // The checked state is reread from the preference on every bind; equalsIgnoreCase
                // accepts "TRUE" as well as "true".
                holdView.defaultDrpBox.setChecked(mContext.mSp.getString("key_billing_default").equalsIgnoreCase("true"));
            }

            if (navMenu.isNav()) {
                holdView.navImg.setVisibility(View.VISIBLE);

            } else {
                holdView.navImg.setVisibility(View.INVISIBLE);
            }
            // The button repeats the menu text, and both it and the icon get the position tag.
            if (navMenu.isInfo()) {
                holdView.infoImg.setVisibility(View.VISIBLE);
                holdView.navBtn.setVisibility(View.VISIBLE);
                holdView.infoImg.setTag(String.valueOf(position));
                holdView.navBtn.setText(navMenu.getText());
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
    public long getItemId(int position) {
        return position;
    }
}
