/*
 * Binds each StockOrderModel into an item_diaobo_list row. convert hands every item to
 * Holder.bindView, which writes the order number with its label, the warehouse, the creator and
 * the creation time into views the Holder looked up once in its constructor.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.R;

public class PandianListAdapter extends BaseQuickAdapter<StockOrderModel, PandianListAdapter.Holder> {

    private Context context;

    public PandianListAdapter(Context context) {
        super(R.layout.item_diaobo_list);
        this.context = context;
    }

    @Override
    protected void convert(Holder helper, StockOrderModel item) {
        helper.bindView(item);
    }

    public class Holder extends BaseViewHolder {
        public TextView tvNum;// 盘点单号
        public TextView tvWarehouse;// 仓库
        public TextView tv1;
        public TextView tvCreater;// 创建人
        public TextView tvDate;// 创建时间

        public Holder(View itemView) {
            super(itemView);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvWarehouse = itemView.findViewById(R.id.tv_warehouse);
            tv1 = itemView.findViewById(R.id.tv_1);
            tvCreater = itemView.findViewById(R.id.tv_creater);
            tvDate = itemView.findViewById(R.id.tv_date);
        }

        public void bindView(StockOrderModel model) {
            // The order number is shown after a fixed label.
            tvNum.setText("盘点单号:" + model.io_id);
            tvWarehouse.setText(model.warehouse);
            tvCreater.setText(model.creator_name);
            tvDate.setText(model.created);
        }

    }
}
