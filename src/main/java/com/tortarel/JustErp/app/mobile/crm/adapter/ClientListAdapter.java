/*
 * Binds each ClientModel to a customer row. BaseQuickAdapter inflates layout_item_customer and
 * calls convert for every row it binds, and convert hands the item to the ViewHolder. The
 * ViewHolder looks up its TextViews once when it is built and only fills them in bindView.
 */
package com.tortarel.JustErp.app.mobile.crm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.crm.model.ClientModel;
import com.tortarel.JustErp.common.util.StringUtil;

public class ClientListAdapter extends BaseQuickAdapter<ClientModel,ClientListAdapter.ViewHolder>  {
    Context context;

    public ClientListAdapter(Context context) {
        super(R.layout.layout_item_customer);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder helper, final ClientModel item) {
        helper.bindView(item);
    }

    public static class ViewHolder extends BaseViewHolder {
        TextView numText, companyNameText, nameAndLevelText, dateText;
        TextView tvStrongOpen;
        TextView tvGrade;

        public ViewHolder(View view) {
            super(view);
            numText = (TextView) view.findViewById(R.id.tv_num);
            companyNameText = view.findViewById(R.id.tv_name_company);
            nameAndLevelText = view.findViewById(R.id.tv_name);
            dateText = view.findViewById(R.id.tv_date);
            tvStrongOpen = view.findViewById(R.id.tv_strongOpen);
            tvGrade = view.findViewById(R.id.tv_grade);
        }


        public void bindView(ClientModel item) {
            // The serial number is 1-based, so the row at adapter position 0 shows 1.
            numText.setText("" + (getAdapterPosition() + 1));
            companyNameText.setText(item.cus_buyer_id);
            nameAndLevelText.setText(item.ownername);
            // When StringUtil.isEmpty reports cuslevel empty, only the prefix is shown, with
            // nothing appended.
            tvGrade.setText("等级" + (StringUtil.isEmpty(item.cuslevel)?"":item.cuslevel));
            // A leftDays of 3 shows 3 after the label; zero or a negative value shows the label
            // with nothing after it.
            tvStrongOpen.setText("    强开剩余：" + (item.leftDays > 0?(item.leftDays + ""):""));
            String created_date = item.created;
            // created must be non-null. Splitting on a space keeps only the part before the first
            // space, and a value with no space comes back whole as infos[0].
            String[] infos = created_date.split(" ");
            String date = infos != null? infos[0] : created_date;
            dateText.setText(date);
        }

    }
}
