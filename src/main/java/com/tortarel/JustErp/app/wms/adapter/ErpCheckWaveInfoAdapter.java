/*
 * Binds pick-log rows for a RecyclerView through ListBaseAdapter, using one layout that holds both
 * a group header section and a SKU detail section. The flag on each PickLogModel selects which
 * section shows: 0 for a header with the group and its total, 1 for a detail line with the SKU
 * fields.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.wms.PickLogModel;

public class ErpCheckWaveInfoAdapter extends ListBaseAdapter<PickLogModel> {

    public ErpCheckWaveInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_pick_log;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

        //header
        TextView txtS2 = holder.getView(R.id.txt_s2);
        TextView txtHj = holder.getView(R.id.txt_hj);

        //detail
        TextView txtSkuId = holder.getView(R.id.txt_sku_id);
        TextView txtPropertiesValue = holder.getView(R.id.txt_properties_value);
        TextView txtQty = holder.getView(R.id.txt_qty);
        TextView txtName = holder.getView(R.id.txt_name);
        TextView txtIId = holder.getView(R.id.txt_i_id);
        TextView txtBin = holder.getView(R.id.txt_bin);

        // mDataList is kept by ListBaseAdapter; position indexes into it directly.
        PickLogModel pickLogModel = mDataList.get(position);


        // Flags other than 0 and 1 change nothing, so the row keeps the sections and text from its
        // previous binding.
        if (pickLogModel.flag == 0) {

            // The header section is shown and the detail section is set to GONE.
            holder.getView(R.id.ll_header).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_detail).setVisibility(View.GONE);

            txtS2.setText("[组]" + pickLogModel.s2);
            txtHj.setText("合计:" + pickLogModel.hj);

        } else if (pickLogModel.flag == 1) {

            // Detail rows hide the header section; the quantity and the other fields are shown as
            // the model's strings.
            holder.getView(R.id.ll_detail).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_header).setVisibility(View.GONE);

            txtSkuId.setText(pickLogModel.sku_id);
            txtPropertiesValue.setText(pickLogModel.properties_value);
            txtQty.setText(pickLogModel.qty);
            txtName.setText(pickLogModel.name);
            txtIId.setText(pickLogModel.i_id);
            txtBin.setText(pickLogModel.bin);
        }

    }
}
