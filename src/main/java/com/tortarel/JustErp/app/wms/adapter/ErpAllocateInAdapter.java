/*
 * Binds each string in the inherited data list to the tv_pack text of an item_allocate_in row;
 * ListBaseAdapter holds the list and calls onBindItemHolder for each visible position.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;

public class ErpAllocateInAdapter extends ListBaseAdapter<String> {

    public ErpAllocateInAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_allocate_in;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        TextView tv_pack = holder.getView(R.id.tv_pack);
        tv_pack.setText(mDataList.get(position));
    }
}
