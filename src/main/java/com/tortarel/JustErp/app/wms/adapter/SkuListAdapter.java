/*
 * Fills a list with SkuListBean rows, using one of two row layouts for the whole adapter depending
 * on the isCommonSku flag. The setters only store flags and the warehouse id, and the inner
 * holders read them each time a row is bound, so a change shows only after rows are rebound, for
 * example through changeListData. Recycled rows keep their holder in the view tag. The Context
 * passed in is cast to BaseActivity, which supplies both the inflater and the image loading.
 */
package com.tortarel.JustErp.app.wms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.model.SkuListBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.ArrayList;

public class SkuListAdapter extends BaseAdapter {

    /**
     * Cast from the constructor argument, so any Context that is not a BaseActivity throws
     * ClassCastException at construction; HoldView also uses it to load item images.
     */
    private BaseActivity mContext;
    private ArrayList<SkuListBean> mMenuList;
    private LayoutInflater inflater;
    /**
     * Public, and also overwritten by the two-argument changeListData; when false, HoldView hides
     * the quantity block and clears the label next to the item code.
     */
    public boolean isShowQty = true;
    /**
     * getView casts a recycled view's tag to the holder type that matches the current value, so
     * rows created under one value can be reused only while the flag keeps that value.
     */
    private boolean isCommonSku = true;
    private boolean showPrice = true;

    /**
     * Starts empty, which matches neither "2" nor "3" in HoldView; it must not be set to null
     * because equalsIgnoreCase is called on it.
     */
    private String mWhId = "";
    /**
     * When false, HoldView hides both the bin row and the urgency row whatever the bean holds.
     */
    private boolean isShowAddInfo;

    /**
     * The list stays null until changeListData is called, so getCount reports 0 until then.
     */
    public SkuListAdapter(Context content) {
        mContext = (BaseActivity) content;
        notifyDataSetChanged();
        inflater = mContext.getLayoutInflater();
    }

    public SkuListAdapter(Context context, ArrayList<SkuListBean> mMenuList) {
        super();
        this.mContext = (BaseActivity) context;
        this.mMenuList = mMenuList;
        notifyDataSetChanged();
        inflater = mContext.getLayoutInflater();
    }

    public void setCommonSku(boolean isCommon) {
        this.isCommonSku = isCommon;
    }


    public void setPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setWhId(String WhId) {
        this.mWhId = WhId;
    }

    public void setShowAddInfo(boolean showAddInfo) {
        isShowAddInfo = showAddInfo;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return mMenuList != null && mMenuList.size() > 0 ? mMenuList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no data; otherwise the position must be within the list's
        // bounds.
        return mMenuList != null && mMenuList.size() > 0 ? mMenuList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list reference itself, so later edits the caller makes to that list are
     * read on the next bind.
     */
    public void changeListData(ArrayList<SkuListBean> mMenuList) {
        this.mMenuList = mMenuList;
        this.notifyDataSetChanged();
    }

    public void changeListData(ArrayList<SkuListBean> mMenuList, boolean isShowQty) {
        this.mMenuList = mMenuList;
        this.isShowQty = isShowQty;
        this.notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads the list directly; this relies on getCount having returned non-zero, which only
        // happens when the list is non-null.
        final SkuListBean bean = mMenuList.get(position);

        if (isCommonSku) {
            HoldView holdView = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_skulist_pick, null);
                holdView = new HoldView(convertView);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            holdView.bindView(bean);
        } else {
            ZuheHolder zuheHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_zuhe_skulist, null);
                zuheHolder = new ZuheHolder(convertView);
                convertView.setTag(zuheHolder);
            } else {
                zuheHolder = (ZuheHolder) convertView.getTag();
            }

            zuheHolder.bindView(bean);
        }
        return convertView;
    }

    /**
     * Binds one common-SKU row; besides the bean, it reads the adapter's isShowQty, mWhId and
     * isShowAddInfo at every bind.
     */
    class HoldView {
        public TextView mItem_skulist_goodid_name;
        public TextView mItem_skulist_goodid;
        public TextView mItem_skulist_state;
        public ImageView mItem_skulist_iv;
        public TextView mItem_skulist_name;
        public TextView mItem_skulist_style;
        public TextView mItem_skulist_number;
        public TextView mItem_skulist_price;
        public TextView mItem_skulist_sku;
        public TextView mTvHotSale;
        public RelativeLayout layout_qty;
        public TextView mTvPartnerName;
        public LinearLayout mLayoutPartner;
        public LinearLayout mLlBin, mLlEmergency;
        public TextView mTvBin, mTvEmergency;

        public HoldView(View layout) {
            mItem_skulist_goodid_name = (TextView) layout
                    .findViewById(R.id.item_skulist_goodid_name);
            mItem_skulist_goodid = (TextView) layout.findViewById(R.id.item_skulist_goodid);
            mItem_skulist_state = (TextView) layout.findViewById(R.id.item_skulist_state);
            mItem_skulist_iv = (ImageView) layout.findViewById(R.id.item_skulist_iv);
            mItem_skulist_name = (TextView) layout.findViewById(R.id.item_skulist_name);
            mItem_skulist_style = (TextView) layout.findViewById(R.id.item_skulist_style);
            mItem_skulist_number = (TextView) layout.findViewById(R.id.item_skulist_number);
            mItem_skulist_price = (TextView) layout.findViewById(R.id.item_skulist_price);
            mItem_skulist_sku = (TextView) layout.findViewById(R.id.item_skulist_sku);
            mTvHotSale = layout.findViewById(R.id.tv_hot_sale);
            layout_qty = layout.findViewById(R.id.layout_skulist_qty);
            mTvPartnerName = layout.findViewById(R.id.tv_partner_name);
            mLayoutPartner = layout.findViewById(R.id.layout_partner);
            mLlBin = layout.findViewById(R.id.ll_bin);
            mLlEmergency = layout.findViewById(R.id.ll_emergency);
            mTvBin = layout.findViewById(R.id.tv_bin);
            mTvEmergency = layout.findViewById(R.id.tv_emergency);
        }

        public void bindView(SkuListBean bean) {
            mItem_skulist_goodid.setText(bean.IId);
            mItem_skulist_name.setText(bean.name);
            mItem_skulist_style.setText(bean.properties_value);

            if (isShowQty) {
                layout_qty.setVisibility(View.VISIBLE);
                // Picks which quantity to show. With PackActivated false: warehouse "2" shows
                // ReturnQty, "3" shows InQty, and any other id also shows InQty. With
                // PackActivated true, every warehouse shows qty.
                if (mWhId.equalsIgnoreCase("2") && !WmsConfig.getInstance().getConfig().PackActivated) {
                    mItem_skulist_number.setText(String.valueOf(bean.ReturnQty));
                } else if (mWhId.equalsIgnoreCase("3") && !WmsConfig.getInstance().getConfig().PackActivated) {
                    mItem_skulist_number.setText(String.valueOf(bean.InQty));
                } else {
                    mItem_skulist_number.setText(String.valueOf(WmsConfig.getInstance().getConfig().PackActivated ? bean.qty : bean.InQty));
                }
                mItem_skulist_goodid_name.setText("款号：");
            } else {
                mItem_skulist_goodid_name.setText("");
                layout_qty.setVisibility(View.GONE);
            }

            // The hot-sale tag appears only when sales is non-empty and the SHOW_HOT_SALE
            // preference is true (it defaults to false); the text is set in both branches, so the
            // hidden view still holds this row's text.
            if (StringUtil.isNotEmpty(bean.sales) && JustSP.get().getBoolean("SHOW_HOT_SALE", false)) {
                mTvHotSale.setVisibility(View.VISIBLE);
                mTvHotSale.setText(bean.sales_state + "(" + bean.sales + ")");
            } else {
                mTvHotSale.setVisibility(View.GONE);
                mTvHotSale.setText(bean.sales_state + "(" + bean.sales + ")");
            }

            // The partner row is hidden when the name is empty, but the name text is still written
            // so a recycled row never shows a previous partner.
            mLayoutPartner.setVisibility(StringUtil.isEmpty(bean.PartnerBName) ? View.GONE : View.VISIBLE);
            mTvPartnerName.setText(bean.PartnerBName);

            mItem_skulist_sku.setText(bean.sku_id);
            // Image loading is handed to the activity with the row's ImageView as the target.
            mContext.gotoShowImgActUrl(bean.pic, mItem_skulist_iv, false);

            // Each branch sets visibility explicitly so a recycled row cannot keep bin or urgency
            // rows from an earlier bean.
            if (isShowAddInfo) {
                if (StringUtil.isNotEmpty(bean.upshelfBins)) {
                    mLlBin.setVisibility(View.VISIBLE);
                    mTvBin.setText(bean.upshelfBins);
                } else {
                    mLlBin.setVisibility(View.GONE);
                }
                if (StringUtil.isNotEmpty(bean.urgencyLevel)) {
                    mLlEmergency.setVisibility(View.VISIBLE);
                    mTvEmergency.setText(bean.urgencyLevel);
                } else {
                    mLlEmergency.setVisibility(View.GONE);
                }
            } else {
                mLlBin.setVisibility(View.GONE);
                mLlEmergency.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Binds a combination-item row: it writes the code label, name and count, and it writes
     * nothing to the status, price or image fields beyond clearing the image container.
     */
    class ZuheHolder {
        public TextView skuText, statuText, nameText, priceText, itemsSkuText, countText;
        public LinearLayout imgsLayout;

        public ZuheHolder(View view) {
            skuText = (TextView) view.findViewById(R.id.tv_sku);
            statuText = (TextView) view.findViewById(R.id.tv_statu);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            itemsSkuText = (TextView) view.findViewById(R.id.tv_sku_items);
            countText = (TextView) view.findViewById(R.id.tv_count);
            imgsLayout = (LinearLayout) view.findViewById(R.id.layout_imgs);
        }

        public void bindView(SkuListBean bean) {
            skuText.setText("组合商品编码：" + bean.IId);
            nameText.setText(bean.name);

            // Clears child views left over from the previous bind of this recycled row; nothing is
            // added back here.
            imgsLayout.removeAllViews();
            countText.setText("x " + bean.qty);
            itemsSkuText.setText("子商品SKU：");

        }
    }

}
