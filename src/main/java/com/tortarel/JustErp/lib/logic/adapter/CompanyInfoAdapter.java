/*
 * RecyclerView adapter for a single-choice company list: each row shows a Node's content with a
 * checkbox. The chosen Node's position is kept in selIndex. A row click stores that Node's
 * position and redraws the whole list, so only rows whose Node position matches are checked.
 */
package com.tortarel.JustErp.lib.logic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.dialog.CompanyChooseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司选择弹窗
 */
public class CompanyInfoAdapter extends RecyclerView.Adapter {
    private List<CompanyChooseDialog.Node> mData = new ArrayList<>();
    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Compared with Node.position, not the adapter row index. It defaults to 0, so the Node with
     * position 0 starts checked unless setSelIndex is called.
     */
    private int selIndex;

    public CompanyInfoAdapter(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public int getSelIndex() {
        return selIndex;
    }

    public void setSelIndex(int selIndex) {
        this.selIndex = selIndex;
    }

    /**
     * Returns the adapter's own list, not a copy; edits made through it are not announced to the
     * RecyclerView.
     */
    public List<CompanyChooseDialog.Node> getData() {
        return mData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.choose_company_item_layout, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemHolder) {
            ((ItemHolder) viewHolder).bindData(mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Copies the items into the adapter's list, and null just empties it; selIndex is left
     * unchanged.
     */
    public void clearAndAddList(List<CompanyChooseDialog.Node> list) {
        mData.clear();
        if (list != null) mData.addAll(list);
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView desc;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.check_box);

            desc = itemView.findViewById(R.id.tv_name);
        }

        public void bindData(final CompanyChooseDialog.Node item) {
            checkBox.setChecked(selIndex == item.position);
            desc.setText(item.content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A full refresh is needed so the previously checked row is rebound and
                    // unchecked.
                    selIndex = item.position;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
