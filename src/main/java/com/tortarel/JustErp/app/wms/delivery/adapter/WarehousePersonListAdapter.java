/*
 * Shows a list of WarehouseUserModel entries, one person's name per row of
 * adapter_warehouse_person_item. BaseQuickAdapter inflates the rows and calls convert for each
 * item, which hands the item to the nested ViewHolder to fill in.
 */
package com.tortarel.JustErp.app.wms.delivery.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel;

public class WarehousePersonListAdapter extends BaseQuickAdapter<WarehouseUserModel, WarehousePersonListAdapter.ViewHolder> {
    Context context;

    public WarehousePersonListAdapter(Context c) {
        super(R.layout.adapter_warehouse_person_item);
        context = c;
    }

    @Override
    protected void convert(final ViewHolder helper, final WarehouseUserModel item) {
        helper.bindData(item);
    }

    public class ViewHolder extends BaseViewHolder {
        View view;
        TextView mTvPersonName;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            // The name view is looked up once when the holder is built, so each later rebind only
            // sets text.
            mTvPersonName = (TextView) view.findViewById(R.id.tv_personName);
        }

        public void bindData(WarehouseUserModel data) {
            // A null name shows an empty row, since TextView treats null text as empty.
            mTvPersonName.setText(data.name);
        }
    }


}
