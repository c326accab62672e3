/*
 * Binds NavInfo menu entries to a RecyclerView using a single view type. Each row shows the
 * entry's name and an icon loaded from assets, and its layout is tagged with the entry. A null
 * list counts as zero items. onBindViewHolder skips positions that have no entry.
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
import com.tortarel.JustErp.lib.utils.AssetsUtil;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.List;

public class SimpleMenuAdapter extends RecyclerView.Adapter {

    private Context mCtx;
    private List<NavInfo> mData;
    private LayoutInflater mInflater;

    public SimpleMenuAdapter(Context ctx, List<NavInfo> mData) {
        this.mCtx = ctx;
        this.mData = mData;
        this.mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params
        // while leaving RecyclerView to attach the view itself.
        View view = mInflater.inflate(R.layout.adapter_wms_menu_nav_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            // A null list, an out-of-range position or a null entry returns early and leaves the
            // holder showing whatever it was last bound to.
            if(mData == null || position >= mData.size() || mData.get(position) == null)
                return;

            ((ItemViewHolder) holder).bindData(position, mData.get(position));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, which matches the guard in onBindViewHolder.
        return mData == null ? 0 : mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        View layout;
        TextView navTV;
        ImageView navIV;

        public ItemViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.menu_item_layout);
            navTV = (TextView) itemView.findViewById(R.id.menu_item_name);
            navIV = (ImageView) itemView.findViewById(R.id.menu_item_img);
        }

        public void bindData(int position, NavInfo data){
            navTV.setText(data.getText());
            // Hyphens in the name become underscores before Tools.getPingYin runs. For example,
            // the text "A-B" is converted as "A_B", and the result goes into
            // menuicon/menu_<result>.png.
            String iconPath = "menuicon/menu_" + Tools.getPingYin(data.getText().replace("-", "_")) + ".png";
            // R.mipmap.ic_launcher is passed to AssetsUtil.loadImage along with the icon path and
            // the target view.
            AssetsUtil.loadImage(mCtx, iconPath, R.mipmap.ic_launcher, navIV);
            // The whole NavInfo entry is kept as the layout's tag.
            layout.setTag(data);
        }
    }
}
