/*
 * RecyclerView adapter that shows DataNode entries as checkbox rows and flips a node's checked
 * flag in place when its row is tapped. The adapter keeps its own list but holds the same node
 * objects, so getData and any caller holding those nodes see the toggled values. refreshData
 * replaces the list contents and redraws every row.
 */
package com.tortarel.JustErp.app.mobile.page.stock.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.app.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class StockListSettingAdapter extends RecyclerView.Adapter {
    /**
     * Never reassigned, only cleared and refilled, so it is never null.
     */
    private List<DataNode> mData = new ArrayList();
    private Context mCtx;
    private LayoutInflater mInflater;

    public StockListSettingAdapter(Context ctx, List<DataNode> data) {
        this.mCtx = ctx;
        // The list is copied into mData but the nodes are shared. data must not be null, since
        // ArrayList.addAll throws on a null collection.
        this.mData.addAll(data);
    }

    public List<DataNode> getData() {
        return mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created lazily from the constructor's context and reused for every row.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(mCtx);
        }

        return new ItemHolder(mInflater.inflate(R.layout.item_check_box_text_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bindData(mData.get(position));
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView desc;

        public ItemHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_check);
            desc = itemView.findViewById(R.id.tv_des);
        }

        public void bindData(DataNode data) {
            // The checkbox itself takes no clicks, so the row listener below is the only place the
            // flag changes and the box just mirrors it.
            checkBox.setClickable(false);
            checkBox.setChecked(data.checked);
            desc.setText(data.desc);
            // A new listener is set at every bind, replacing the one for the node this recycled
            // holder showed before. A tap therefore always toggles the node bound now.
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            data.checked = !data.checked;
                            checkBox.setChecked(data.checked);
                        }
                    });
        }
    }

    /**
     * Replaces all rows and triggers a full redraw; the given list is copied, but its nodes are
     * shared.
     */
    public void refreshData(List<DataNode> list) {
        mData.clear();
        mData.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * ext is an optional payload set only by the four-argument constructor; the three-argument one
     * leaves it null.
     */
    public static class DataNode {
        public int id;
        public String desc;
        public boolean checked;
        public Object ext;

        public DataNode(int id, String desc, boolean checked) {
            this.id = id;
            this.desc = desc;
            this.checked = checked;
        }

        public DataNode(int id, String desc, boolean checked, Object ext) {
            this.id = id;
            this.desc = desc;
            this.checked = checked;
            this.ext = ext;
        }
    }
}
