/*
 * Shows NavInfo menu entries in a RecyclerView with a label and an icon, resolving the icon from a
 * resource named menu_ plus the entry's href. Rows are bound only when the list, position and
 * entry are all present, and each bound NavInfo is kept as the tag of the item layout.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.ResourceUtils;

import java.util.List;

public class JstWdaListAdapter extends RecyclerView.Adapter {

    private Context mCtx;
    private LayoutInflater mInflater;

    private List<NavInfo> mData;

    public JstWdaListAdapter(Context ctx) {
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
        return new ItemViewHolder(mInflater.inflate(R.layout.adapter_jstwda_menu_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Skips a null list, a position past its end and null entries, leaving those rows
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

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.menu_item_layout);
            navTV = itemView.findViewById(R.id.menu_item_name);
            navIV = itemView.findViewById(R.id.menu_item_img);
        }

        public void bindData(int position, NavInfo data) {
            //设置文本
            navTV.setText(data.getText());
            // Href abc looks up menu_abc through ResourceUtils, and the result goes straight to
            // setImageResource with no default icon.
            String menuCode = "menu_" + data.getHref();
            navIV.setImageResource(ResourceUtils.getResource(mCtx, menuCode));
            layout.setTag(data);
        }

    }

}
