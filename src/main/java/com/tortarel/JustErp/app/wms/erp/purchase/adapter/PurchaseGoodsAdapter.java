/*
 * Binds each GoodsModel to one row of the purchase SKU list. The adapter base creates a Holder per
 * row and calls convert, which hands the item to Holder.bindView. The Holder looks up its views
 * once, when it is built. bindView then fills in the image, name, SKU, spec and quantity. The
 * quantity label is taken from qtyTitle when it is set, so setQtyTitle must be called before rows
 * are bound for it to affect them.
 */
package com.tortarel.JustErp.app.wms.erp.purchase.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.purchase.model.GoodsModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;

public class PurchaseGoodsAdapter extends BaseQuickAdapter<GoodsModel, PurchaseGoodsAdapter.Holder> {
    private BaseActivity baseActivity;
    /**
     * Optional label for the quantity field; when it is null or empty, bindView falls back to the
     * default purchase-quantity label.
     */
    private String qtyTitle;

    public PurchaseGoodsAdapter(Context context) {
        super(R.layout.item_purchase_skulist);
        // The cast needs the context to be a BaseActivity, or it throws ClassCastException. The
        // activity is kept so bindView can load each item's picture through it.
        this.baseActivity = (BaseActivity) context;
    }

    public void setQtyTitle(String qtyTitle) {
        this.qtyTitle = qtyTitle;
    }

    @Override
    protected void convert(Holder helper, GoodsModel item) {
        helper.bindView(item);
    }

    /**
     * A non-static inner class, so bindView can read the enclosing adapter's baseActivity and
     * qtyTitle.
     */
    public class Holder extends BaseViewHolder {
        public TextView tvName;
        public TextView tvSku;
        public TextView tvSpec;
        public ImageView ivSku;
        public TextView tvQty;
        public TextView tvQtyName;
        public LinearLayout lLInCountQty;
        public TextView tvInCountQty;

        public Holder(View itemView) {
            super(itemView);
            this.ivSku = (ImageView) itemView.findViewById(R.id.iv_sku);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_name);
            this.tvSku = (TextView) itemView.findViewById(R.id.tv_sku);
            this.tvSpec = (TextView) itemView.findViewById(R.id.tv_spec);
            this.tvQty = (TextView) itemView.findViewById(R.id.tv_qty);
            this.tvQtyName = (TextView) itemView.findViewById(R.id.tv_qty_name);
            lLInCountQty = (LinearLayout) itemView.findViewById(R.id.ll_in_count_qty);
            tvInCountQty = (TextView) itemView.findViewById(R.id.tv_in_count_qty);
        }

        public void bindView(GoodsModel item) {
            baseActivity.gotoShowImgActUrl(item.pic, ivSku, false);
            tvName.setText(item.name);
            tvSku.setText(item.sku_id);
            tvSpec.setText(item.properties_value);
            tvQty.setText(item.qty);
            // Both branches set the label because rows are recycled; an empty title must still
            // overwrite text left over from an earlier bind.
            if (TextUtils.isEmpty(qtyTitle)) {
                tvQtyName.setText("采购数量：");
            } else {
                tvQtyName.setText(qtyTitle);
            }
            // Only ioQty, not io_qty, decides this row. When it is empty, the whole in-count
            // layout is GONE and takes no space.
            if (StringUtil.isEmpty(item.ioQty)) {
                lLInCountQty.setVisibility(View.GONE);
            } else {
                lLInCountQty.setVisibility(View.VISIBLE);
                tvInCountQty.setText(item.ioQty);
            }
        }
    }
}
