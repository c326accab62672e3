/*
 * Shows the product lines of an order in a ListView, each line a map of string fields. The list
 * comes in through the constructor or changeListData. getView binds a map into a recycled row held
 * by HoldView, labels code, spec, price and quantity, and shows a gift marker when is_gift is
 * "true". It also tags the select, edit and row views with the map so whatever reads those tags
 * gets the line back. The picture loads by URL when pic is set, otherwise by sku_id, through the
 * hosting MobileBaseActivity.
 */
package com.tortarel.JustErp.app.mobile.page.supply.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.MobileBaseActivity;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.List;
import java.util.Map;

public class OrderItemProductAdapter extends BaseAdapter {
    private List<Map<String, String>> mMenuList;
    private LayoutInflater inflater;
    /**
     * Filled by a cast in the constructor, so an Activity that is not a MobileBaseActivity throws
     * ClassCastException; getView needs this type for its image-loading helpers.
     */
    private MobileBaseActivity mContext;

    public OrderItemProductAdapter(Activity context, List<Map<String, String>> menuList) {
        mContext = (MobileBaseActivity) context;
        // Keeps the caller's list by reference.
        mMenuList = menuList;
        notifyDataSetChanged();
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        if (mMenuList != null && mMenuList.size() > 0) {
            return mMenuList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; otherwise position must be in range or List.get
        // throws.
        if (mMenuList != null && mMenuList.size() > 0) {
            return mMenuList.get(position);
        }
        return null;
    }

    public void changeListData(List<Map<String, String>> menuList) {
        this.mMenuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id follows the row's place, not the product.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // A new HoldView is built on every call but replaced by the tag on recycled rows, so it is
        // only filled in when a row is inflated.
        HoldView holder = new HoldView();
        Map<String, String> map = mMenuList.get(position);
        if (convertView != null) {
            holder = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_order_sku_edit, null);
            holder.editImg = (ImageView) convertView.findViewById(R.id.item_purchase_sku_edit_btn);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.item_sku_select_btn);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.item_purchase_sku_name);
            holder.skunoTxt = (TextView) convertView.findViewById(R.id.item_sku_no);
            holder.specsTxt = (TextView) convertView.findViewById(R.id.item_sku_spec);
            holder.styleTxt = (TextView) convertView.findViewById(R.id.item_sku_style_id);
            holder.priceTxt = (TextView) convertView.findViewById(R.id.item_sku_price);
            holder.qtyTxt = (TextView) convertView.findViewById(R.id.item_sku_qty);
            holder.skuImg = (ImageView) convertView.findViewById(R.id.item_sku_imgview);
            holder.tvGift = (TextView) convertView.findViewById(R.id.tv_gift);
            holder.itemView = convertView.findViewById(R.id.item_purchase_sku_select);
            convertView.setTag(holder);
        }

        holder.nameTxt.setText(map.get("name"));
        holder.skunoTxt.setText("款式编码：" + map.get("i_id"));
        holder.specsTxt.setText("颜色规格：" + map.get("properties_value"));
        holder.priceTxt.setText("¥ " + map.get("price"));
        holder.qtyTxt.setText("x" + map.get("qty"));
        // Only the exact lowercase string "true" shows the gift label, and a missing or other
        // value hides it. Both outcomes set visibility, so recycled rows are reset.
        holder.tvGift.setVisibility("true".equals(map.get("is_gift")) ? View.VISIBLE : View.GONE);//是否为礼品
        holder.styleTxt.setText("商品编码：" + map.get("sku_id"));
        // All three views carry the line's map as their tag.
        holder.selectImg.setTag(map);
        holder.editImg.setTag(map);
        holder.itemView.setTag(map);

        // Every row gets the same delete-status drawable; an exception is printed rather than
        // rethrown, so binding continues.
        try {
            holder.selectImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_status_del));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String picUrl = map.get("pic");
        //没有图片链接时按商品编码加载图片
        if (StringUtil.isEmpty(picUrl)) {
            if (!StringUtil.isEmpty(map.get("sku_id"))) {
                mContext.gotoShowImgAct(map.get("sku_id"), holder.skuImg, false);
            }
        } else {
            mContext.gotoShowImgActUrl(picUrl, holder.skuImg, false);
        }

        return convertView;
    }

    /**
     * Static holder with one instance per inflated row; its fields are filled only in getView's
     * inflate branch.
     */
    static class HoldView {
        private ImageView editImg;// 编辑按钮
        private ImageView selectImg;// 选中按钮
        private TextView skunoTxt;// 款式编码
        private TextView nameTxt;// 名称
        private TextView styleTxt;// 商品编码
        private TextView specsTxt;// 规格
        private TextView priceTxt;// 价格
        private TextView qtyTxt;// 数量
        private ImageView skuImg;// 图片
        private TextView tvGift;
        private View itemView;
    }

}
