/*
 * Binds a list of NavInfo entries to the rows of a settings list. getCount reports the list size.
 * getView builds a row for each position, fills in the name and detail text, and shows or hides
 * the arrow and the selection mark from the entry's flags. changeListData swaps the backing list
 * and tells the attached view to redraw. A row's background is first set from the spt flag, and a
 * non-empty colour string on the entry then overrides it.
 */
package com.tortarel.JustErp.app.mobile.page.other;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class ErpSettingAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private List<NavInfo> mMenuList;
    private LayoutInflater inflater;

    public ErpSettingAdapter(Context context, List<NavInfo> menuList) {
        // The context must be a BaseActivity because its inflater is used for every row; any other
        // Context type fails here with ClassCastException.
        this.mContext = (BaseActivity) context;
        this.mMenuList = menuList;
        this.inflater = this.mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must look up a NavInfo by position in the
        // list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list itself rather than a copy, so later edits to that list show up at the
     * next redraw.
     */
    public void changeListData(List<NavInfo> menuList) {
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        View loadView;
        NavInfo menuInfo;
        menuInfo = this.mMenuList.get(position);
        holdView = new HoldView();
        // A new row is inflated on every call, and convertView is not consulted.
        loadView = inflater.inflate(R.layout.layout_erp_setting_item_mobile, null);
        holdView.navImg = loadView.findViewById(R.id.floor_right_more);
        holdView.selectImg = loadView.findViewById(R.id.floor_right_select_img);
        holdView.navText = (TextView) loadView.findViewById(R.id.menu_item_name);
        holdView.infoText = (TextView) loadView.findViewById(R.id.menu_item_detail_info);
        loadView.setTag(holdView);
        holdView.navText.setText(menuInfo.getText());
        holdView.infoText.setText(menuInfo.getValue());
        // When the spt flag is set, the row gets a fixed highlight colour, but only on API 16 and
        // above.
        if (menuInfo.isSpt() && Build.VERSION.SDK_INT >= 16) {
            loadView.setBackgroundColor(Color.parseColor("#AFEEEE"));
        }
        if (menuInfo.isNav()) {
            holdView.navImg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text columns line up
            // across rows.
            holdView.navImg.setVisibility(View.INVISIBLE);
        }
        if (menuInfo.isSelected()) {
            holdView.selectImg.setVisibility(View.VISIBLE);
        } else {
            holdView.selectImg.setVisibility(View.INVISIBLE);
        }
        // Color.parseColor throws IllegalArgumentException on a string it cannot read. The catch
        // lets the row still render with the background it already had.
        try {
            if (!StringUtil.isEmpty(menuInfo.getBgColor())) {
                String bgColor = menuInfo.getBgColor();
                if (Build.VERSION.SDK_INT >= 16) {
                    loadView.setBackgroundColor(Color.parseColor(bgColor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadView;
    }

    class HoldView {
        public TextView navText;
        public TextView infoText;
        public View navImg;
        public View selectImg;
    }
}
