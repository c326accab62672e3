/*
 * Shows menu entries (NavInfo) with a label, an icon and a count badge. An entry whose href equals
 * MANAGE_CODE becomes a menu-management tile with a fixed label and icon and no badge. Other
 * entries choose their icon by source. Entries with no parent href load an asset named from the
 * getPingYin form of their label, and child entries load a resource named from their href. Each
 * bound NavInfo is stored as the tag of the item layout.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.AssetsUtil;
import com.tortarel.JustErp.lib.utils.BadgeView;
import com.tortarel.JustErp.lib.utils.ResourceUtils;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.List;

public class HotMenuAdapter extends RecyclerView.Adapter {

    private Context mCtx;
    private LayoutInflater mInflater;

    private List<NavInfo> mData;

    /**
     * Href marker that turns an entry into the menu-management tile instead of a normal menu.
     */
    public final static String MANAGE_CODE = "@local_hot_menu_manage";

    public HotMenuAdapter(Context ctx) {
        this.mCtx = ctx;
        this.mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Replaces the list reference and redraws; a null list shows no rows.
     */
    public void refreshData(List<NavInfo> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(R.layout.adapter_wms_menu_nav_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Skips a null list, a position past its end and null entries; such rows are left
            // unbound.
            if (mData != null && position < mData.size() && mData.get(position) != null) {
                ((ItemViewHolder) holder).bindData(position, mData.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View layout;
        TextView navTV;
        ImageView navIV;
        /**
         * Created on the first normal entry and kept on the holder, so a recycled holder reuses
         * one badge.
         */
        BadgeView badgeView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.menu_item_layout);
            navTV = itemView.findViewById(R.id.menu_item_name);
            navIV = itemView.findViewById(R.id.menu_item_img);
        }

        public void bindData(int position, NavInfo data) {
            if (StringUtil.equals(data.getHref(), MANAGE_CODE)) {
                navTV.setText("菜单管理");
                // The badge exists only after this holder has shown a normal entry; hiding it
                // keeps a recycled holder from showing an old count.
                if (badgeView != null) {
                    badgeView.setVisibility(false);
                }
                AssetsUtil.loadImage(mCtx, "menuicon/menu_more.png", R.mipmap.ic_launcher, navIV);
            } else {
                if (badgeView == null) {
                    badgeView = new BadgeView(mCtx);
                }
                // Detached here and attached below to this row's icon after the image is set.
                badgeView.setTargetView(null);
                if (TextUtils.isEmpty(data.getParentHref())) {
                    //设置文本
                    navTV.setText(data.getText());
                    navIV.setPadding(0, 0, 0, 0);
                    // The label's getPingYin form fills the name, giving
                    // menuicon/menu_<value>.png, with the launcher icon passed as the default.
                    String imgPath = "menuicon/menu_" + Tools.getPingYin(data.getText()) + ".png";
                    AssetsUtil.loadImage(mCtx, imgPath, R.mipmap.ic_launcher, navIV);
                } else {
                    navIV.setPadding(0, 0, 0, 0);
                    navTV.setText(data.getText());
                    // Href h maps to resource name menu_h, so href abc looks up menu_abc.
                    String menuCode = "menu_" + data.getHref();
                    AssetsUtil.loadResource(mCtx, ResourceUtils.getResource(mCtx,menuCode), R.mipmap.ic_launcher, navIV);
                }
                int count = data.getCount();
                // The count is shown with a max of 999999 and only when it is above zero.
                badgeView.setMaxCount(999999);
                badgeView.setTargetView(navIV);
                badgeView.setBadgeCount(count);
                badgeView.setBadgeMargin(0, -3, -3, 0);
                badgeView.setVisibility(count > 0);
            }
            layout.setTag(data);

        }

    }
}
