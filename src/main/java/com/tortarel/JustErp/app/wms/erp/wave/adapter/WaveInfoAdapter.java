/*
 * Feeds a list widget one row per WaveInfoModel, showing each wave as a single line of text. The
 * activity passes a list in the constructor or through changeListData, which swaps the reference
 * and asks the widget to redraw. getCount and getView then read that same list by position. Each
 * row is inflated once and later reused through a tag that holds its child views.
 */
package com.tortarel.JustErp.app.wms.erp.wave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveInfoModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.WaveType;

import java.util.List;

public class WaveInfoAdapter extends BaseAdapter {

    private List<WaveInfoModel> mMenuList;

    private BaseActivity mContext;
    private LayoutInflater inflater;
    private boolean isShow = false;

    /**
     * The context must be a BaseActivity: it is cast to one here and its inflater builds every new
     * row, so any other Context throws ClassCastException.
     */
    public WaveInfoAdapter(Context context, List<WaveInfoModel> list) {
        this.mContext = (BaseActivity) context;
        this.mMenuList = list;
        inflater = mContext.getLayoutInflater();
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }


    @Override
    public int getCount() {
        return mMenuList.size();
    }

    /**
     * The list is kept by reference and must not be null, because getCount reads its size on the
     * next redraw.
     */
    public void changeListData(List<WaveInfoModel> data) {
        this.mMenuList = data;
        notifyDataSetChanged();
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
    public View getView(final int position, View view, ViewGroup arg2) {
        WaveInfoModel menuItem = mMenuList.get(position);
        HoldView holdView = new HoldView();
        // A recycled view already carries its HoldView as a tag, so the fresh holder built above
        // is dropped and the view lookups are not repeated.
        if (view != null) {
            holdView = (HoldView) view.getTag();
        } else {
            view = inflater.inflate(R.layout.layout_menu_item_wms, null);
            holdView.lineView = view.findViewById(R.id.menu_item_line);
            holdView.lineViewOne = view.findViewById(R.id.line_view_one);
            holdView.navImg = view.findViewById(R.id.floor_right_more);
            holdView.navText = (TextView) view.findViewById(R.id.menu_item_name);
            holdView.navView = view.findViewById(R.id.menu_item_txt);
            holdView.infoImg = view.findViewById(R.id.floor_right_info);
            holdView.navBtn = (Button) view.findViewById(R.id.menu_item_name_btn);

            view.setTag(holdView);
        }
        // Builds "id:type" and appends ":picker" only when a picker name is present, so wave 12
        // with no picker shows "12:" followed by the type name.
        String name = menuItem.wave_id + ":" + WaveType.getWaveTypeName(menuItem.wave_type_name) + (StringUtil.isNotEmpty(menuItem.picker_name) ? ":" + menuItem.picker_name : "");

        holdView.navText.setText(name);

        // Puts the row position on the text view as a string, so code holding only that view can
        // find its row.
        holdView.navText.setTag(String.valueOf(position));

        holdView.lineView.setVisibility(View.GONE);

        return view;
    }

    static class HoldView {
        public View infoImg;
        public View lineView;
        public View lineViewOne;
        public View navImg;
        public TextView navText;
        public Button navBtn;
        public View navView;
    }

}
