/*
 * Shows the detail page of a combination SKU together with the list of component SKUs that make it
 * up. onCreate sets the layout, and initCompose sets the title and sends the GetCombineSku request
 * with the "skuId" intent extra. On success, bindData fills the header views and hands combineSkus
 * to MAdapter, whose rows are filled by Holder. The sale price is shown only when RoleUtil grants
 * the "查看基本售价" action; a null response changes nothing, and a failure shows an error dialog.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.DialogJst;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

public class SkuZuheDetailActivity extends MobileBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sku_zuhe_detail);
        initCompose();
    }

    private void initCompose() {
        initTitleLayout("组合商品详情");
        // If the extra is absent, skuid is null and is still sent as the only request parameter.
        String skuid = getIntent().getStringExtra("skuId");
        getSkuDetail(skuid);
    }

    /**
     * Called only from onSuccess with a non-null model, so the views are looked up once the data
     * has arrived.
     */
    private void bindData(SkuZuheDetailModel model) {
        ImageView goodsImage = (ImageView) findViewById(R.id.iv_zu_goods);//商品图片
        TextView nameText = (TextView) findViewById(R.id.tv_name);//商品名称
        TextView skuText = (TextView) findViewById(R.id.tv_sku);//商品编号
        TextView countText = (TextView) findViewById(R.id.tv_count);//组合商品库存
        TextView specText = (TextView) findViewById(R.id.tv_spec);//规格
        TextView virtualText = (TextView) findViewById(R.id.tv_virtual);//虚拟仓
        TextView priceText = (TextView) findViewById(R.id.tv_price);//销售价
        TextView weightCText = (TextView) findViewById(R.id.tv_weight);//重量
        TextView stockText = (TextView) findViewById(R.id.tv_stock);//占用库存

        nameText.setText(model.name);
        skuText.setText(model.sku_id);
        countText.setText(DecimalUtil.getShowBigDecimal(model.sku_qty));
        specText.setText(model.properties_value);
        // Without the price permission the header price is set to an empty string, while rows hide
        // their whole price layout instead.
        priceText.setText(RoleUtil.isHasSkuAction("查看基本售价") ? CurrencyUtil.getCurrencySymbol(model.sale_price) : "");
        weightCText.setText(model.weight);
        virtualText.setText(model.vc_name);
        stockText.setText(DecimalUtil.getShowBigDecimal(model.v_stock));

        //获取图片
        ImageLoaderManager.loadImage(SkuZuheDetailActivity.this, model.pic, goodsImage);
        ListView lv = (ListView) findViewById(R.id.listview);
        // The rows come from the parsed combineSkus list, not from the combine_skus string field.
        lv.setAdapter(new MAdapter(model.combineSkus));
        // Giving the top text view focus in touch mode keeps the initial focus off the ListView.
        TextView tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setFocusable(true);
        tv_top.setFocusableInTouchMode(true);
        tv_top.requestFocus();
    }

    private void getSkuDetail(final String skuid) {
        List<Object> parameters = new ArrayList<>();
        parameters.add(skuid);
        // The callback is declared for SkuZuheDetailModel, the type onSuccess receives; the
        // parameter list is positional and holds just the SKU id.
        JustRequestUtil.post(this, "/mobile/service/sku/sku.aspx", "GetCombineSku", parameters, new RequestCallBack<SkuZuheDetailModel>() {
            @Override
            public void onSuccess(SkuZuheDetailModel skuZuheDetailModel, String msg) {
                // A null model leaves the views unfilled and shows no message.
                if (skuZuheDetailModel != null) {
                    bindData(skuZuheDetailModel);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                DialogJst.showError(SkuZuheDetailActivity.this, msg, 3);
            }
        });
    }

    /**
     * Adapts the component list for the ListView; its size comes straight from the list it was
     * built with.
     */
    class MAdapter extends BaseAdapter {
        ArrayList<SkuZuheDetailModel.ItemModel> models;

        public MAdapter(ArrayList<SkuZuheDetailModel.ItemModel> models) {
            this.models = models;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ItemModel, so getItem gives callers an
            // index, the same value getItemId gives.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SkuZuheDetailModel.ItemModel model = models.get(position);
            Holder holder;
            // A new row inflates the layout once and stores its Holder in the view's tag; a
            // recycled row reuses that Holder and only rebinds data.
            if (convertView == null) {
                // Inflated with a null parent, so the row's root layout parameters are not
                // resolved against the list.
                convertView = getLayoutInflater().inflate(R.layout.item_sku_zuhe, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.bindView(model);
            return convertView;
        }
    }

    /**
     * Caches the child views of one row so that scrolling does not repeat the findViewById
     * lookups.
     */
    class Holder {
        public TextView nameText;//标题
        public TextView skuText;//商品
        public TextView specText;//规格
        public TextView countText;
        public TextView priceText;//销售价
        public TextView stockText;//实际库存
        public ImageView goodsImg;
        private LinearLayout mLlPrice;

        public Holder(View v) {
            nameText = (TextView) v.findViewById(R.id.tv_name);
            skuText = (TextView) v.findViewById(R.id.tv_sku);
            specText = (TextView) v.findViewById(R.id.tv_spec);
            countText = (TextView) v.findViewById(R.id.tv_count);
            priceText = (TextView) v.findViewById(R.id.tv_price);
            stockText = (TextView) v.findViewById(R.id.tv_stock);
            goodsImg = (ImageView) v.findViewById(R.id.iv_goods);
            mLlPrice = (LinearLayout) v.findViewById(R.id.ll_price);
        }

        /**
         * Every field is rewritten on each bind, since a recycled row still shows the previous
         * item's values.
         */
        public void bindView(SkuZuheDetailModel.ItemModel model) {
            nameText.setText(model.name);
            specText.setText(model.properties_value);
            skuText.setText(model.src_sku_id);
            countText.setText(DecimalUtil.getShowBigDecimal(model.qty));
            priceText.setText(CurrencyUtil.getCurrencySymbol(model.sale_price));
            stockText.setText(DecimalUtil.getShowBigDecimal(model.stock));
            //获取图片
            gotoShowImgActUrl(model.pic, goodsImg, false);
            // The permission is checked again on every bind and sets visibility both ways, so a
            // recycled row never keeps a stale state.
            mLlPrice.setVisibility(!RoleUtil.isHasSkuAction("查看基本售价") ? View.GONE : View.VISIBLE);
        }
    }
}
