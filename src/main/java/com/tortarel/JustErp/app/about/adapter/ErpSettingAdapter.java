/*
 * Renders a settings list of NavInfo rows, each with a label and a value, an optional navigation
 * arrow and an optional selection mark. The list is held by reference and replaced as a whole by
 * changeListData, which triggers a redraw. Each getView call inflates a new row. Background colors
 * are applied in a fixed order, so a row's own color wins over the separator highlight.
 */
package com.tortarel.JustErp.app.about.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.about.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class ErpSettingAdapter extends BaseAdapter {
    private List<NavInfo> mMenuList;
    private BaseActivity mContext;
    private LayoutInflater inflater;

    public ErpSettingAdapter(Context context, List<NavInfo> MenuList) {
        // The context must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException when the adapter is built.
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
        // The new list is kept as given, not copied, so later edits to it by the caller show up on
        // the next redraw.
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavInfo menuInfo = mMenuList.get(position);

        HoldView hv = new HoldView();
        // A fresh row is inflated on every call, so convertView is not reused here.
        View view = inflater.inflate(R.layout.layout_erp_setting_item, null);
        hv.navImg = view.findViewById(R.id.floor_right_more);
        hv.selectImg = view.findViewById(R.id.floor_right_select_img);
        hv.navText = view.findViewById(R.id.menu_item_name);
        hv.infoText = view.findViewById(R.id.menu_item_detail_info);
        view.setTag(hv);
        hv.navText.setText(menuInfo.getText());
        hv.infoText.setText(menuInfo.getValue());
        // separator rows get a highlighted background
        if (menuInfo.isSpt() && Build.VERSION.SDK_INT >= 16) {
            view.setBackgroundColor(Color.parseColor("#AFEEEE"));
        }
        // INVISIBLE rather than GONE keeps the space the arrow occupies, so rows without an arrow
        // keep the same layout.
        if (menuInfo.isNav()) {
            hv.navImg.setVisibility(View.VISIBLE);
        } else {
            hv.navImg.setVisibility(View.INVISIBLE);
        }
        if (menuInfo.isSelected()) {
            hv.selectImg.setVisibility(View.VISIBLE);
        } else {
            hv.selectImg.setVisibility(View.INVISIBLE);
        }

        try {
            // This runs after the separator highlight, so a non-empty bgColor overrides it.
            // Color.parseColor throws IllegalArgumentException for an unrecognized string such as
            // "blue2". The catch prints the trace and the row is still returned with whatever
            // background it already had.
            if (!StringUtil.isEmpty(menuInfo.getBgColor())) {
                String color = menuInfo.getBgColor();
                // As with the separator highlight, the color is only applied on API 16 and above.
                if (Build.VERSION.SDK_INT >= 16) {
                    view.setBackgroundColor(Color.parseColor(color));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    class HoldView {
        public View navImg;
        public View selectImg;
        public TextView navText;
        public TextView infoText;
    }
}
