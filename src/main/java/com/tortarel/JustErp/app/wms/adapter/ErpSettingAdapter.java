/*
 * Builds a settings menu as a ListView: each NavInfo becomes a row with HTML-formatted text, an
 * optional value line, a navigation arrow, a selection mark, an optional SKU image and an optional
 * background colour. The menu list is replaced through changeListData, and setShowValue switches
 * the value line for all rows. getView inflates a new row on every call, so no state carries over
 * between rows.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.NavInfo;

import java.util.List;

import net.nightwhistler.htmlspanner.HtmlSpanner;

public class ErpSettingAdapter extends BaseAdapter {

    /**
     * Read in getView, so a change shows only after the rows are rebuilt; setShowValue does not
     * trigger that itself.
     */
    private boolean isShowValue = true;

    private ErpBaseActivity mContext;
    private LayoutInflater inflater;
    private List<NavInfo> mMenuList;
    /**
     * One HtmlSpanner is shared by every row to turn each NavInfo's text into styled text.
     */
    HtmlSpanner htmlSpanner = new HtmlSpanner();

    public ErpSettingAdapter(Context context, List<NavInfo> menuList) {
        this.mContext = (ErpBaseActivity) context;
        this.mMenuList = menuList;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.mMenuList.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setShowValue(boolean InputAdd) {
        this.isShowValue = InputAdd;
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void changeListData(List<NavInfo> menuList) {
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavInfo navInfo = this.mMenuList.get(position);
        HoldView holder = new HoldView();
        // 创建并设置布局
        convertView = inflater.inflate(R.layout.layout_erp_setting_item_wms, null);
        // A new view is inflated even when convertView is given, so each row starts with fresh
        // visibility and background and no reset is needed.
        holder.skuImg = (ImageView) convertView.findViewById(R.id.sku_img);
        holder.navImg = convertView.findViewById(R.id.floor_right_more);
        holder.selectImg = convertView.findViewById(R.id.floor_right_select_img);
        holder.navText = (TextView) convertView.findViewById(R.id.menu_item_name);
        holder.infoText = (TextView) convertView.findViewById(R.id.menu_item_detail_info);
        holder.infoText.setVisibility(isShowValue ? View.VISIBLE : View.GONE);

        convertView.setTag(holder);
        holder.navText.setText(htmlSpanner.fromHtml(navInfo.getText()));
        holder.infoText.setText(navInfo.getValue());
        // Separator rows get a pale cyan background; a valid bgColor set below overrides it.
        if (navInfo.isSpt() && Build.VERSION.SDK_INT >= 16) {
            convertView.setBackgroundColor(Color.parseColor("#AFEEEE"));
        }

        if (navInfo.isNav()) {
            holder.navImg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrow's space, so text stays aligned between rows with and
            // without an arrow.
            holder.navImg.setVisibility(View.INVISIBLE);
        }
        if (navInfo.isSelected()) {
            holder.selectImg.setVisibility(View.VISIBLE);
        } else {
            holder.selectImg.setVisibility(View.INVISIBLE);
        }

        // The SKU image is loaded only when the row has a SKU id; otherwise it is removed from the
        // layout.
        if (!StringUtil.isEmpty(navInfo.getSkuId())) {
            holder.skuImg.setVisibility(View.VISIBLE);
            mContext.gotoShowImgAct(navInfo.getSkuId(), holder.skuImg, false);
        } else {
            holder.skuImg.setVisibility(View.GONE);
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; the catch
        // keeps such a row on its earlier background instead of failing the list.
        try {
            if (!StringUtil.isEmpty(navInfo.getBgColor())) {
                String bg = navInfo.getBgColor();
                if (Build.VERSION.SDK_INT >= 16) {
                    convertView.setBackgroundColor(Color.parseColor(bg));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class HoldView {
        public ImageView skuImg;
        public View navImg;
        public View selectImg;
        public TextView navText;
        public TextView infoText;
    }

}
