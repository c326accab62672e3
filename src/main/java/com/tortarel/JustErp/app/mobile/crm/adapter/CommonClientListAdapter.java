/*
 * Fills the common-client row layout from a ClientModel. convert passes each item to the
 * ViewHolder, whose views are found once in its constructor and rewritten on every bind, so a
 * recycled row shows only the current item's values.
 */
package com.tortarel.JustErp.app.mobile.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.ClientModel;

public class CommonClientListAdapter extends BaseQuickAdapter<ClientModel, CommonClientListAdapter.ViewHolder> {
    Context context;

    public CommonClientListAdapter(Context context) {
        super(R.layout.adapter_item_common_client_layout);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder helper, ClientModel item) {
        helper.bindViewData(item);
    }

    public static class ViewHolder extends BaseViewHolder{

        /** ------组件------ */
        TextView tvSerial, tvCompanyName, tvClientName, tvGrade;
        RelativeLayout layoutSerial;
        ImageView imageArrow;

        public ViewHolder(View view) {
            super(view);
            tvSerial = view.findViewById(R.id.tv_serial);
            layoutSerial = view.findViewById(R.id.layout_serial);
            imageArrow = view.findViewById(R.id.image_arrow);
            tvCompanyName = view.findViewById(R.id.tv_companyName);
            tvClientName = view.findViewById(R.id.tv_clientName);
            tvGrade = view.findViewById(R.id.tv_grade);
        }


        public void bindViewData(ClientModel item) {
            // Adds one to the adapter position so the first row reads 1 rather than 0.
            tvSerial.setText("" + (getAdapterPosition() + 1));
            tvCompanyName.setText(item.cus_buyer_id);
            // Shows contacter, where the customer list shows ownername.
            tvClientName.setText(item.contacter);
            // cuslevel is set as it is, without the prefix or the empty check that
            // ClientListAdapter applies.
            tvGrade.setText(item.cuslevel);
        }
    }

}
