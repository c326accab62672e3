/*
 * A ListView adapter for scanned on-shelve rows of two kinds, chosen by each DataWrapperItem's
 * type. TYPE_SKU rows show a SkuInfoModel with image, bin, properties, name, quantity and an
 * optional price, and any other type is drawn as an IIdBean with a red quantity. Because
 * getItemViewType returns that type, ListView recycles a view only within its own kind, so getView
 * can cast the recycled tag to the matching holder. changeListData swaps the backing list and
 * redraws.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.otherinout.model.IIdBean;
import com.tortarel.JustErp.app.wms.model.onshelves.SkuInfoModel;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.List;

/**
 * Description: ListView的Menu菜单列表Adapter.
 */
public class ErpOnShelvesListViewAdapter extends BaseAdapter {
    /**
     * These values double as view-type indexes, so they must stay within 0 to
     * getViewTypeCount()-1.
     */
    public static final int TYPE_SKU = 0;
    public static final int TYPE_IID = 1;

    private List<DataWrapperItem> mMenuList;
    private BaseActivity mContext;
    private LayoutInflater inflater;

    public ErpOnShelvesListViewAdapter(Context context,
                                       List<DataWrapperItem> menuList) {
        // The context must be a BaseActivity, because the inflater and gotoShowImgAct both come
        // from it, and any other context fails this cast.
        this.mContext = (BaseActivity) context;
        this.mMenuList = menuList;
        inflater = mContext.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return mMenuList.size();
    }

    @Override
    public DataWrapperItem getItem(int position) {
        return mMenuList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, so adding a row kind means raising this count.
        return 2;
    }

    public List<DataWrapperItem> getData() {
        return mMenuList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mMenuList.get(position).type;
    }

    public void changeListData(List<DataWrapperItem> menuList) {
        this.mMenuList = menuList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DataWrapperItem wrapItem = mMenuList.get(position);
        if (wrapItem.type == TYPE_SKU) {
            SkuInfoModel skuInfo = (SkuInfoModel) wrapItem.data;

            HoldView mHoldView = new HoldView();
            if (convertView != null) {
                // A recycled view of this type was inflated by the branch below and always carries
                // a HoldView tag.
                mHoldView = (HoldView) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.layout_erp_incount_item, null);

                mHoldView.skuIdText = convertView.findViewById(R.id.menu_item_sku);

                mHoldView.infoText = convertView.findViewById(R.id.menu_item_info);
                mHoldView.numTxt = convertView.findViewById(R.id.menu_item_num);
                mHoldView.showXTxt = convertView.findViewById(R.id.menu_item_xxx);
                mHoldView.skuImg = convertView.findViewById(R.id.sku_item_img);
                mHoldView.binsTxt = convertView.findViewById(R.id.menu_item_skuInfo);
                mHoldView.mTvName = convertView.findViewById(R.id.tv_sku_name);

                // 价格
                mHoldView.mPriceView = convertView.findViewById(R.id.layout_price);
                mHoldView.mPriceTv = convertView.findViewById(R.id.tv_price);

                convertView.setTag(mHoldView);
            }

            mHoldView.skuIdText.setText(skuInfo.SkuId);
            mHoldView.numTxt.setText(String.valueOf(skuInfo.Qty));

            // 是否展示 上架扫描后是否展示单价/总价
            mHoldView.mPriceView.setVisibility(
                    JustSP.get().getBoolean("key_incount_price_remote") &&
                            JustSP.get().getBoolean("key_incount_price_local_onshelve")
                            ? View.VISIBLE : View.GONE);

            // Shows the unit price, a slash, and then the price multiplied by the quantity.
            mHoldView.mPriceTv.setText(skuInfo.Price + "/" + DecimalUtil.multiply(skuInfo.Price, skuInfo.Qty));

            // Empty values are written as "" so that a recycled row does not keep the previous
            // item's text.
            mHoldView.binsTxt.setText(StringUtil.isNotEmpty(skuInfo.bin) ? skuInfo.bin : "");

            mContext.gotoShowImgAct(skuInfo.SkuId, mHoldView.skuImg, false);

            mHoldView.infoText.setText(StringUtil.isNotEmpty(skuInfo.PropertiesValue) ? skuInfo.PropertiesValue : "");

            if (!StringUtil.isEmpty(skuInfo.name)) {
                mHoldView.mTvName.setVisibility(View.VISIBLE);
                mHoldView.mTvName.setText(skuInfo.name);
            } else {
                // The name text is also cleared, so a reused row cannot show a stale name if it is
                // made visible later.
                mHoldView.mTvName.setVisibility(View.GONE);
                mHoldView.mTvName.setText("");
            }
        } else {
            // This branch handles every type other than TYPE_SKU, not just TYPE_IID.
            IIdViewHolder iidViewHolder = new IIdViewHolder();
            if (convertView != null) {
                iidViewHolder = (IIdViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.layout_erp_iid_list_item, null);
                iidViewHolder.tvIId = convertView.findViewById(R.id.menu_item_iid);
                iidViewHolder.tvINum = convertView.findViewById(R.id.menu_item_num);

                convertView.setTag(iidViewHolder);
            }
            IIdBean iIdBean = (IIdBean) wrapItem.data;
            iidViewHolder.tvIId.setText(iIdBean.iid);
            SpannableString spannableString = new SpannableString(" x " + iIdBean.qty);
            // The span starts at index 3, just after " x ", so only the quantity turns red: qty 12
            // gives " x 12" with "12" in red.
            spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                    3, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            iidViewHolder.tvINum.setText(spannableString);

        }

        return convertView;
    }

    /**
     * This is the view holder stored as the tag on SKU rows.
     */
    class HoldView {

        /*商品编码*/
        public TextView skuIdText;

        /*信息*/
        public TextView infoText;

        /*数量*/
        public TextView numTxt;

        /*数量前的"x"字符*/
        public TextView showXTxt;

        /*商品图片*/
        public ImageView skuImg;

        /*库位信息*/
        public TextView binsTxt;

        /*商品名称*/
        public TextView mTvName;

        /*价格 单价/总价*/
        public View mPriceView;

        public TextView mPriceTv;
    }

    /**
     * This is the view holder stored as the tag on item-code rows.
     */
    public class IIdViewHolder {
        TextView tvIId;
        TextView tvINum;
    }

}
