/*
 * Shows a plain list of strings, one per row, in the item_allocate_in layout, using the list and
 * binding hooks of ListBaseAdapter.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.adapter;

import android.content.Context;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ListBaseAdapter;
import com.tortarel.JustErp.app.wms.adapter.SuperViewHolder;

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
        TextView textView=holder.getView(R.id.tv_pack);
        // The row text is the string at this position, shown as is.
        textView.setText(mDataList.get(position));
    }


}
