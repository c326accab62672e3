/*
 * Lists goods for purchase receiving on BaseQuickAdapter, which inflates item_purchase_skulist for
 * each row and calls convert with that row's GoodsModel. convert hands off to Holder.bindView,
 * which fills the image, name, SKU id, spec and quantity views that the Holder constructor looked
 * up once.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.GoodsModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;

/**
 * 采购入库
 */
public class PurchaseGoodsAdapter extends BaseQuickAdapter<GoodsModel, PurchaseGoodsAdapter.Holder>  {

    /**
     * The context passed in must be a BaseActivity, since it is cast here and its gotoShowImgAct
     * loads each row's image.
     */
    private BaseActivity baseActivity;

    public PurchaseGoodsAdapter(Context context) {
        super(R.layout.item_purchase_skulist);
        baseActivity = (BaseActivity) context;
    }

    @Override
    protected void convert(PurchaseGoodsAdapter.Holder holder, GoodsModel model) {
        holder.bindView(model);
    }

    public class Holder extends BaseViewHolder{
        public ImageView ivSku;
        public TextView tvName;
        public TextView tvSku;
        public TextView tvSpec;
        public TextView tvQty;

        public Holder(View view) {
            super(view);
            ivSku = (ImageView) view.findViewById(R.id.iv_sku);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSku = (TextView) view.findViewById(R.id.tv_sku);
            tvSpec = (TextView) view.findViewById(R.id.tv_spec);
            tvQty = (TextView) view.findViewById(R.id.tv_qty);
        }

        public void bindView(GoodsModel goodsModel) {
            // The image is requested by SKU id, not by a picture field of the model.
            baseActivity.gotoShowImgAct(goodsModel.sku_id, ivSku, false);
            tvName.setText(goodsModel.name);
            tvSku.setText(goodsModel.sku_id);
            tvSpec.setText(goodsModel.properties_value);
            tvQty.setText(goodsModel.qty);
        }

    }
}
