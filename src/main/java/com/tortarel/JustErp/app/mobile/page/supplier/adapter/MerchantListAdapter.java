/*
 * Feeds an AdapterView such as a list with merchant rows: changeData swaps in a list and triggers
 * a refresh, getCount and getItem read that list, and getView inflates or reuses a row view and
 * hands the model to its ViewHolder. The holder looks up the row's five text views once, then each
 * bind fills in name, date and three status tags and sets every tag's colour and background, so a
 * recycled row keeps nothing from its previous merchant.
 */
package com.tortarel.JustErp.app.mobile.page.supplier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.supplier.model.MerchantModel;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MerchantListAdapter extends BaseAdapter {
    Context context;
    /**
     * Starts empty so getCount returns 0 before the first changeData call.
     */
    List<MerchantModel> merchantModelList = new ArrayList<>();

    public MerchantListAdapter(Context context) {
        this.context = context;
    }


    /**
     * Keeps the caller's list object itself rather than a copy, then notifies observers so the
     * list redraws.
     */
    public void changeData(List<MerchantModel> merchantModelList){
        this.merchantModelList = merchantModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return merchantModelList.size();
    }

    @Override
    public MerchantModel getItem(int position) {
        return merchantModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and a holder
        // attached as its tag; otherwise the tag set here earlier is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_merchant_list_view, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ((ViewHolder) convertView.getTag());
        }
        viewHolder.bindViewData(getItem(position));
        return convertView;
    }


    static class ViewHolder {
        TextView mTvCompanyName;
        TextView mTvConfirm;
        TextView mTvEnable;
        TextView mTvSubmeter;
        TextView mTvDate;
        View view;

        ViewHolder(View view) {
            this.view = view;
            mTvCompanyName = (TextView) view.findViewById(R.id.tv_companyName);
            mTvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
            mTvEnable = (TextView) view.findViewById(R.id.tv_enable);
            mTvSubmeter = (TextView) view.findViewById(R.id.tv_submeter);
            mTvDate = (TextView) view.findViewById(R.id.tv_date);
        }

        public void bindViewData(MerchantModel merchantModel) {
            mTvCompanyName.setText(merchantModel.name);
            // Keeps only the text before the first space, so "A B" shows "A"; an empty created
            // string gives a single empty part.
            String date[] = merchantModel.created.split(" ");
            // When that part is empty the date view is cleared.
            if (!StringUtil.isEmpty(date[0])) {
                mTvDate.setText(date[0]);
            } else {
                mTvDate.setText("");
            }
            mTvConfirm.setText(merchantModel.status_desc);
            mTvEnable.setText(merchantModel.enabled_desc);
            mTvSubmeter.setText(merchantModel.tt_desc);

            // Both branches set colour and background, because rows are reused and must not keep
            // the last merchant's look.
            if (merchantModel.status.equals("Confirmed")) {
                mTvConfirm.setTextColor(-16733458);
                mTvConfirm.setBackgroundResource(R.drawable.tag_confirm_bg);
            } else {
                mTvConfirm.setTextColor(-5592406);
                mTvConfirm.setBackgroundResource(R.drawable.tag_not_bg);
            }
            if (merchantModel.enabled) {
                mTvEnable.setTextColor(-10183952);
                mTvEnable.setBackgroundResource(R.drawable.tag_enable_bg);
            } else {
                mTvEnable.setTextColor(-5592406);
                mTvEnable.setBackgroundResource(R.drawable.tag_not_bg);
            }
            // The submeter tag gets its own colour and tag_submeter_bg only when tt_desc contains
            // this character; otherwise it takes the same colour and tag_not_bg used by the other
            // inactive tags.
            if (merchantModel.tt_desc.contains("已")) {
                mTvSubmeter.setTextColor(-14103853);
                mTvSubmeter.setBackgroundResource(R.drawable.tag_submeter_bg);
            } else {
                mTvSubmeter.setTextColor(-5592406);
                mTvSubmeter.setBackgroundResource(R.drawable.tag_not_bg);
            }
        }
    }
}
