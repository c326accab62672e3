/*
 * Shows a numbered list of serial-number strings on top of ListBaseAdapter, which supplies
 * mDataList and the row layout hook, with a delete button on each row. Deletion is reported by
 * position through the deleteSn callback set with setUpdateSn. changeListData swaps the whole list
 * and redraws.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;

import java.util.List;

public class ErpSnUpdateAdapter extends ListBaseAdapter<String> {

    public ErpSnUpdateAdapter(Context context) {
        super(context);
    }

    public void changeListData(List<String> moduleInfos){
        this.mDataList = moduleInfos;
        this.notifyDataSetChanged();
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_sn_update;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        TextView tvIndex = (TextView) holder.getView(R.id.tv_index);
        TextView tvSn = (TextView) holder.getView(R.id.tv_sn);
        TextView tvDelete = (TextView) holder.getView(R.id.tv_delete);
        // Positions are zero-based, so the number shown is one higher; position 0 shows "1".
        tvIndex.setText(String.valueOf(position+1));
        tvSn.setText(mDataList.get(position));
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the position, so the callback's owner has to remove the entry from
                // its own list.
                mDeleteSn.delete(position);
            }
        });
    }

    public interface deleteSn{
        public void delete(int position);
    }

    private deleteSn mDeleteSn;
    public void setUpdateSn(deleteSn deleteSn){
        mDeleteSn = deleteSn;
    }
}
