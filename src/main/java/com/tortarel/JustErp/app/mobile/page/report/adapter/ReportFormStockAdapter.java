/*
 * Binds stock report items to list rows showing name, item id, total amount, total quantity and a
 * picture, recycling rows through a ViewHolder kept as the view's tag. A flag set by the caller
 * decides whether the amount column is shown.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.report.MBaseAdapter;
import com.tortarel.JustErp.app.mobile.page.report.bean.ReportFormStockModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;

public class ReportFormStockAdapter extends MBaseAdapter<ReportFormStockModel.ItemsBean> {

    /**
     * Read in every getView, so rows built before it changes keep their old visibility until they
     * are rebound.
     */
    private boolean isShowAmount;

    public void setShowAmount(boolean showAmount) {
        isShowAmount = showAmount;
    }

    public ReportFormStockAdapter(Context context) {
        super(context);
    }

    @Override
    public Object getItem(int position) {
        // Gives null for a null or empty list, otherwise the bean at that position.
        if (beanList != null && beanList.size() > 0) {
            return beanList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ReportFormStockModel.ItemsBean data = beanList.get(position);
        View view;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // from its tag. Every field below is set on each call, so nothing from the previous item
        // remains.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_stock_list, null);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tv_i_id = (TextView) view.findViewById(R.id.tv_i_id);
            viewHolder.tv_total_amount = (TextView) view.findViewById(R.id.tv_total_amount);
            viewHolder.tv_total_qty = (TextView) view.findViewById(R.id.tv_total_qty);
            viewHolder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tv_name.setText(data.name);
        viewHolder.tv_i_id.setText(data.i_id);
        viewHolder.tv_total_amount.setText(DecimalUtil.getShowBigDecimal(data.total_amount));
        viewHolder.tv_total_qty.setText(DecimalUtil.getShowBigDecimal(data.total_qty));
        // Visibility is set on every bind, not only on inflation, because a recycled row may come
        // from either setting.
        viewHolder.tv_total_amount.setVisibility(isShowAmount ? View.VISIBLE : View.GONE);

        // With no picture the logo placeholder is shown and the image is made non-clickable;
        // otherwise the context, which must be a BaseActivity, loads the URL.
        if (StringUtil.isEmpty(data.pic)) {
            viewHolder.iv_pic.setImageResource(R.drawable.erp_msg_logo);
            viewHolder.iv_pic.setClickable(false);
        } else {
            ((BaseActivity) mContext).gotoShowImgActUrl(data.pic, viewHolder.iv_pic, false);
        }
        return view;
    }

    class ViewHolder {
        private TextView tv_name;
        private ImageView iv_pic;
        private TextView tv_i_id;
        private TextView tv_total_amount;
        private TextView tv_total_qty;
    }
}
