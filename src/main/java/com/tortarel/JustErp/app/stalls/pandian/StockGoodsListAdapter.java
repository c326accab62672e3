/*
 * Renders each SkuModel as one row of item_stock_goods_list, showing its image, name, spec, style
 * number, SKU and stock quantity. convert passes each item to the row's Holder, which finds its
 * views once in its constructor and fills them in bindView.
 */
package com.tortarel.JustErp.app.stalls.pandian;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuModel;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

public class StockGoodsListAdapter extends BaseQuickAdapter<SkuModel,StockGoodsListAdapter.Holder> {

    /**
     * Used only by the image loader in bindView.
     */
    private Context context;
    public StockGoodsListAdapter(Context context) {
        super(R.layout.item_stock_goods_list);
        this.context=context;
    }

    @Override
    protected void convert(Holder helper, SkuModel item) {
        helper.bindView(item);
    }

    /**
     * Declared as an inner class rather than a static one so that bindView can reach the adapter's
     * context.
     */
    public class Holder extends BaseViewHolder{
        public ImageView ivGoods,ivDelete;
        public TextView tvName,tvSpec,tvIId,tvSku,tvStock;
        public Holder(View itemView) {
            super(itemView);
            ivGoods=itemView.findViewById(R.id.iv_goods);
            ivDelete=itemView.findViewById(R.id.iv_delete);
            tvName=itemView.findViewById(R.id.tv_name);
            tvSpec=itemView.findViewById(R.id.tv_spec);
            tvIId=itemView.findViewById(R.id.tv_i_id);
            tvSku=itemView.findViewById(R.id.tv_sku);
            tvStock=itemView.findViewById(R.id.tv_stock);
        }

        public void bindView(SkuModel item){
            ImageLoaderManager.loadImage(context,item.pic,ivGoods);
            tvName.setText(item.name);
            tvSpec.setText(item.properties_value);
            tvIId.setText("款号  "+item.i_id);
            tvSku.setText("SKU  "+item.sku_id);
            // qty is shown as it is, with no label, unlike the style number and SKU lines.
            tvStock.setText(item.qty);
        }

    }
}
