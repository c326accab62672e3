/*
 * Binds ProductInfoModel entries to editable rows of item_product_edit_layout. Each row shows
 * name, properties, sale price and image, with delete, minus and plus controls and a quantity
 * field. Each holder finds its views and attaches its listeners once, when it is created.
 * bindViewData then runs for each model shown and keeps that model in the holder. The holder's
 * productInfoModel therefore always matches the row currently displayed, even after the holder is
 * recycled.
 */
package com.tortarel.JustErp.app.stalls.refactor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tortarel.JustErp.app.stalls.R;
import com.tortarel.JustErp.app.stalls.refactor.model.ProductInfoModel;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

/**
 *货品开单
 */
public class SkuInfoListAdapter extends BaseQuickAdapter<ProductInfoModel, SkuInfoListAdapter.ProductInfoViewHolder> {

    /**
     * Used by bindViewData to load each row's image.
     */
    Context context;

    public SkuInfoListAdapter(Context context) {
        super(R.layout.item_product_edit_layout);
        this.context = context;
    }

    @Override
    protected void convert(ProductInfoViewHolder helper, ProductInfoModel item) {

        helper.bindViewData(item);

    }


    /**
     * Declared as an inner class so the holder can reach the adapter's context field.
     */
    class ProductInfoViewHolder extends BaseViewHolder {

        private TextView tvDelete;
        private ImageView imageSkuImage;
        private TextView tvSkuName;
        private TextView tvSkuProperties;
        private TextView tvSkuPrice;
        private ImageView skuSubtractBtn;
        private TextView tvSkuQty;
        private ImageView skuAddBtn;

        private ProductInfoModel productInfoModel;

        public ProductInfoViewHolder(View view) {
            super(view);
            findView(view);
            // Listeners are attached once per holder rather than on each bind, because the holder
            // is reused for different rows. Any listener logic must read the productInfoModel
            // field, not a model captured when the listener was created.
            initEvent();
        }

        private void findView(View view) {
            tvDelete = (TextView) view.findViewById(R.id.tv_delete);
            imageSkuImage = (ImageView) view.findViewById(R.id.image_skuImage);
            tvSkuName = (TextView) view.findViewById(R.id.tv_sku_name);
            tvSkuProperties = (TextView) view.findViewById(R.id.tv_sku_properties);
            tvSkuPrice = (TextView) view.findViewById(R.id.tv_sku_price);
            skuSubtractBtn = (ImageView) view.findViewById(R.id.sku_subtract_btn);
            tvSkuQty = (TextView) view.findViewById(R.id.tv_sku_qty);
            skuAddBtn = (ImageView) view.findViewById(R.id.sku_add_btn);

        }

        private void initEvent() {
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            skuSubtractBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            skuAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }


        public void bindViewData(ProductInfoModel productInfoModel) {

            // Overwritten on every bind, so it tracks whichever model this recycled holder shows
            // now.
            this.productInfoModel = productInfoModel;
            // When StringUtil.isEmpty reports the name or properties empty, an empty string is
            // shown instead of the raw value.
            tvSkuName.setText(StringUtil.isEmpty(productInfoModel.name) ? "" : productInfoModel.name);
            tvSkuProperties.setText(StringUtil.isEmpty(productInfoModel.properties_value) ? "" : productInfoModel.properties_value);
            // The price is shown through String.valueOf, with no currency or decimal formatting
            // applied.
            tvSkuPrice.setText(String.valueOf(productInfoModel.sale_price));
            // The image is reloaded on every bind, so a recycled row replaces the picture left by
            // its previous model.
            ImageLoaderManager.loadImage(context, productInfoModel.pic, imageSkuImage);

        }
    }

}
