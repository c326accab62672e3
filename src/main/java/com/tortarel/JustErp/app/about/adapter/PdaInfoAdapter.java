/*
 * Shows a list of NavInfo labels and values in which each value is parsed as HTML, so markup in it
 * is rendered as styled text. Rows are recycled through a holder kept on the view's tag.
 * changeListData replaces the list reference and triggers a redraw.
 */
package com.tortarel.JustErp.app.about.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.about.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

public class PdaInfoAdapter extends BaseAdapter {
    private List<NavInfo> mMenuList;
    private BaseActivity mContext;
    private LayoutInflater inflater;

    public PdaInfoAdapter(Context context, List<NavInfo> MenuList) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        NavInfo menuInfo = mMenuList.get(position);
        HoldView hv = new HoldView();
        // A recycled row already holds its views in the tag, so the new holder is replaced by that
        // one.
        if ((convertView != null)) {
            hv = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.layout_pda_info_item, null);
            hv.navText = convertView.findViewById(R.id.menu_item_name);
            hv.infoText = convertView.findViewById(R.id.menu_item_detail_info);
            convertView.setTag(hv);
        }
        hv.navText.setText(menuInfo.getText());
        // Html.fromHtml turns tags such as <b>v1</b> into bold spans, while plain text passes
        // through unchanged.
        hv.infoText.setText(Html.fromHtml(menuInfo.getValue()));

        return convertView;
    }

    class HoldView {
        public TextView navText;
        public TextView infoText;
    }


}
