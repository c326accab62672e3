/*
 * Backs a RecyclerView of menu entries that can be reordered by drag and removed by swipe or by a
 * delete icon, through the ItemTouchHelperAdapter callbacks. onMove reorders mData in place while
 * the drag runs, and onDragFinished hands the reordered list to the listener. Removal is only
 * reported: onSwipe passes the position to onDeleteMenu, and the caller is expected to change the
 * list and call refreshData. Icons come from assets for top-level entries and from named resources
 * for child entries.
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
import com.tortarel.JustErp.common.ui.sortrecyclerview.ItemTouchHelperAdapter;
import com.tortarel.JustErp.lib.logic.model.NavInfo;
import com.tortarel.JustErp.lib.utils.AssetsUtil;
import com.tortarel.JustErp.lib.utils.ResourceUtils;
import com.tortarel.JustErp.lib.utils.Tools;

import java.util.Collections;
import java.util.List;

/**
 * 说明 ：侧滑删除菜单管理界面 -- 列表适配器
 */
public class EditableCardMenuAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
    private Context mCtx;
    private LayoutInflater mInflater;
    private List<NavInfo> mData;
    /**
     * When no listener is set, both a finished drag and a delete request have no effect.
     */
    private onMeneManageListener onMeneManageListener = null;

    public EditableCardMenuAdapter(Context ctx) {
        this.mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setOnMeneManageListener(EditableCardMenuAdapter.onMeneManageListener onMeneManageListener) {
        this.onMeneManageListener = onMeneManageListener;
    }

    /**
     * onMenuSorted receives the adapter's own list after reordering, not a copy; onDeleteMenu
     * receives only a position, and the adapter does not remove the entry itself.
     */
    public interface onMeneManageListener {
        public void onMenuSorted(List<NavInfo> menuList);
        public void onDeleteMenu(int position);
    }

    public void refreshData(List<NavInfo> list) {
        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(R.layout.adapter_wms_sort_menu_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // A missing list, an out-of-range position or a null entry leaves the row as it was
            // bound before.
            if (mData == null || position >= mData.size() || mData.get(position) == null) {
                return;
            }
            ((ItemViewHolder) holder).bindData(position, mData.get(position));
        }
    }

    @Override
    public void onDragFinished() {
        if(onMeneManageListener != null){
            onMeneManageListener.onMenuSorted(mData);
        }
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the moved entry one slot at a time and the entries in between by
        // one; e.g. from 1 to 3 swaps (1,2) and then (2,3), so the entry at 1 ends at 3 and the
        // old 2 and 3 move up to 1 and 2.
        notifyItemMoved(fromPosition, toPosition);
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
    }

    @Override
    public void onSwipe(int position) {
        // Also rejects -1, which getAdapterPosition returns while a row has no adapter position.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        if(onMeneManageListener != null){
            onMeneManageListener.onDeleteMenu(position);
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
        View delIV;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.menu_item_layout);
            navTV = itemView.findViewById(R.id.menu_item_name);
            navIV = itemView.findViewById(R.id.menu_item_img);
            delIV = itemView.findViewById(R.id.delete_iv);
        }

        public void bindData(final int position, NavInfo data) {
            navTV.setText(data.getText());

            navIV.setPadding(0, 0, 0, 0);

            // An empty parent href marks a top-level entry with an asset icon named from
            // Tools.getPingYin of its text. Other entries use the resource named "menu_" plus the
            // href.
            if (TextUtils.isEmpty(data.getParentHref())) {
                String file = "menuicon/menu_" + Tools.getPingYin(data.getText()) + ".png";
                AssetsUtil.loadImage(mCtx, file, R.mipmap.ic_launcher, navIV);
            } else {
                navIV.setPadding(0, 0, 0, 0);
                navTV.setText(data.getText());
                String file = "menu_" + data.getHref();
                int source = ResourceUtils.getResource(mCtx, file);
                AssetsUtil.loadResource(mCtx, source, R.mipmap.ic_launcher, navIV);
            }

            // Tapping delete goes through the same path as a swipe, with the row's position at tap
            // time, as a drag moves rows without binding them again.
            delIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSwipe(getAdapterPosition());
                }
            });
        }
    }
}
