/*
 * Displays a two-level list in which product rows can carry SKU rows beneath them. Each
 * SelectProductListMultipleItem reports a ViewType; the constructor registers one layout and
 * holder class per type, and convert casts both the holder and the item's data according to that
 * type. Rendering is handed to a custom item view for each type. DataAssembler builds the items,
 * making products top-level PRODUCT items and adding SKUs as SKU sub-items of a product.
 */
package com.tortarel.JustErp.app.stalls.refactor.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SelectProductListMultipleItem;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.view.SelectProductItemView;
import com.tortarel.JustErp.app.stalls.refactor.view.SelectProductSkuItemView;

/**
 * 摆摊开单，选择产品进来的列表
 */
public class SelectProductAdapter extends BaseMultiItemQuickAdapter<SelectProductListMultipleItem, BaseViewHolder> {


    Context context;

    public SelectProductAdapter(Context context) {
        // The adapter starts with no data list.
        super(null);

        // Each type key is the enum constant's ordinal, paired with its own layout and holder
        // class, so PRODUCT and SKU rows get different layouts and holders.
        addItemType(SelectProductListMultipleItem.ViewType.PRODUCT.ordinal(), R.layout.adapter_item_select_product_layout, ItemProductViewHolder.class);
        addItemType(SelectProductListMultipleItem.ViewType.SKU.ordinal(), R.layout.adapter_select_sku_info_layout, ItemSkuViewHolder.class);

        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, SelectProductListMultipleItem item) {

        SelectProductListMultipleItem.ViewType viewType = item.getViewType();

        // The casts depend on that pairing: a PRODUCT item must carry a ProductInfoModel and a SKU
        // item a SkuInfoModel, or a ClassCastException is thrown. A ViewType without a case is
        // left unbound.
        switch (viewType) {
            case PRODUCT:
                ((ItemProductViewHolder) helper).bindViewData((ProductInfoModel) item.getData());
                break;
            case SKU:
                ((ItemSkuViewHolder) helper).bindViewData((SkuInfoModel) item.getData());
                break;
        }

    }


    /**
     * Holder for PRODUCT rows; it delegates all rendering to the SelectProductItemView found in
     * the layout.
     */
    public class ItemProductViewHolder extends BaseViewHolder {

        SelectProductItemView productItem;

        public ItemProductViewHolder(View view) {
            super(view);
            findView(view);
        }

        private void findView(View view) {
            productItem = (SelectProductItemView) view.findViewById(R.id.productItem);
        }


        public void bindViewData(ProductInfoModel model) {

            // The item view receives this holder together with the model.
            productItem.bindViewData(model, this);
        }
    }


    /**
     * Holder for SKU rows; it delegates rendering to the SelectProductSkuItemView in the layout.
     */
    public class ItemSkuViewHolder extends BaseViewHolder {

        SelectProductSkuItemView skuItemView;


        public ItemSkuViewHolder(View view) {
            super(view);
            skuItemView = (SelectProductSkuItemView) view.findViewById(R.id.skuItemView);
        }


        public void bindViewData(SkuInfoModel model) {

            skuItemView.bindViewData(model, this);
        }
    }
}
