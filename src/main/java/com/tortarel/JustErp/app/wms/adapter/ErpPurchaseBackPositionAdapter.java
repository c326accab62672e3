/*
 * Lists SkuInfo records in a ListView, one row per record. Each row shows the SKU id, the
 * quantity, the item id joined with its property values, a display name and a product image loaded
 * by Glide. A row is inflated once and its views are kept in a HoldView stored as the view's tag.
 * Recycled rows then only run the text and image binding.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;

import java.util.List;

public class ErpPurchaseBackPositionAdapter extends BaseAdapter {

    private LayoutInflater inflater; // 视图容器
    private Context mContext;

    // 商品数据
    private List<SkuInfo> listData = null;

    public ErpPurchaseBackPositionAdapter(List<SkuInfo> listData, Context context) {
        this.listData = listData;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Counts straight from the list given to the constructor, so that list must not be null.
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkuInfo skuInfo = listData.get(position);
        HoldView holdView = new HoldView();
        // A recycled view already carries its HoldView in its tag, so the findViewById lookups
        // below run only for freshly inflated rows. In that case the HoldView created just above
        // is replaced.
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            // Inflated without a parent, so the layout params on the row XML's root are not
            // applied.
            convertView = inflater.inflate(R.layout.layout_erp_incount_item, null);
            holdView.skuIdText = (TextView) convertView.findViewById(R.id.menu_item_sku);
            holdView.numTxt = (TextView) convertView.findViewById(R.id.menu_item_num);
            holdView.infoText = (TextView) convertView.findViewById(R.id.menu_item_info);
            holdView.menu_item_sn = (TextView) convertView.findViewById(R.id.menu_item_sn);
            holdView.skuImg = (ImageView) convertView.findViewById(R.id.sku_item_img);

            convertView.setTag(holdView);
        }

        holdView.skuIdText.setText(skuInfo.SkuId);
        // Concatenating with an empty string turns Qty into a string before it reaches setText.
        holdView.numTxt.setText(skuInfo.Qty + "");
        holdView.infoText.setText(skuInfo.IId + "/" + skuInfo.PropertiesValue);
        // Prefers the lower-case name field and falls back to Name when it is null or empty. For
        // example, name "" and Name "Shirt" shows Shirt.
        holdView.menu_item_sn.setText((TextUtils.isEmpty(skuInfo.name) ? skuInfo.Name : skuInfo.name));
        // Glide shows good_logo when loading pic fails and cross-fades the image in when it
        // succeeds.
        Glide.with(mContext).load(skuInfo.pic).apply(new RequestOptions().error(R.drawable.good_logo)).transition(new DrawableTransitionOptions().crossFade()).into(holdView.skuImg);
        return convertView;
    }


    class HoldView {
        public TextView skuIdText;
        public TextView numTxt;
        public TextView infoText;
        public TextView menu_item_sn;
        public ImageView skuImg;
    }
}
