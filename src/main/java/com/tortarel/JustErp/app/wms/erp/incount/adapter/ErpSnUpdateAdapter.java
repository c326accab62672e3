/*
 * Lists serial numbers, each with a 1-based index and a delete button. The delete button hands the
 * row position to the deleteSn listener, which decides what to remove, and changeListData replaces
 * the whole list and redraws.
 */
package com.tortarel.JustErp.app.wms.erp.incount.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ListBaseAdapter;
import com.tortarel.JustErp.app.wms.adapter.SuperViewHolder;

import java.util.List;

public class ErpSnUpdateAdapter extends ListBaseAdapter<String> {
    private deleteSn mDeleteSn;

    public ErpSnUpdateAdapter(Context context) {
        super(context);
    }

    public void changeListData(List<String> menuList) {
        mDataList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_sn_update;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        TextView tvIndex = (TextView) holder.getView(R.id.tv_index);
        TextView tvSN = (TextView) holder.getView(R.id.tv_sn);
        TextView tvDelete = (TextView) holder.getView(R.id.tv_delete);

        // The index shown is the position plus one, so the first serial reads 1.
        tvIndex.setText(String.valueOf(position + 1));
        tvSN.setText(mDataList.get(position));
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. setUpdateSn must have been called before
                // the first tap, because mDeleteSn is used without a null check.
                mDeleteSn.delete(position);
            }
        });
    }

    public void setUpdateSn(deleteSn deleteSn) {
        mDeleteSn = deleteSn;
    }

    public interface deleteSn {
        void delete(int position);
    }
}
