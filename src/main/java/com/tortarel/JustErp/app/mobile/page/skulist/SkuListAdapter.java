/*
 * Binds a list of SKU beans to list rows, with one of two row layouts chosen by isCommonSku:
 * single-SKU rows through HoldView and combination rows through ZuheHolder. getView reuses rows by
 * storing the holder in each view's tag, and each holder's bindView rewrites that row from one
 * bean. The setter flags and the shared DecimalFormat are state read by every bind. Checkbox
 * changes are written straight into each bean's isCheck, so the selection lives in the list data.
 * changeListData swaps the list and triggers a redraw.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil;
import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.product.SkuListResponsedBean;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.RoleUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 类描述：商品管理主界面adapter
 */
public class SkuListAdapter extends BaseAdapter {

    /**
     * The constructor casts the Context to BaseActivity, so any other Context type throws
     * ClassCastException; the activity supplies the inflater, resources and image loading.
     */
    private BaseActivity mContext;
    private LayoutInflater inflater;
    private ArrayList<SkuListResponsedBean> mMenuList;
    /**
     * Index 0 drops trailing zeros up to four decimals (12 shows "12", 12.5 shows "12.5"); index 1
     * keeps at least two decimals (12 shows "12.00").
     */
    private final String[] STYLE_SHOW = {"#0.####", "#0.00##"};
    /**
     * One formatter is shared by every row; it starts on pattern 1, but bindView switches it to
     * pattern 0 before formatting weight and never switches it back.
     */
    private final DecimalFormat format;
    /**
     * True binds rows with item_skulist_new and HoldView; false binds them with item_zuhe_skulist
     * and ZuheHolder.
     */
    private boolean isCommonSku = true;
    private boolean showPrice = true;

    /**
     * Shows or hides the selection checkbox in both row types.
     */
    private boolean isMultiple = false;

    private boolean isShowPurchaseQty = false;

    /**
     * None of these setters calls notifyDataSetChanged, so a new flag value only affects rows
     * bound after the caller refreshes the list.
     */
    public void setCommonSku(boolean isCommonSku) {
        this.isCommonSku = isCommonSku;
    }

    public void setPrice(boolean price) {
        this.showPrice = price;
    }

    public void setMultiple(boolean multiple) {
        this.isMultiple = multiple;
    }

    public void setShowPurchaseQty(boolean showPurchaseQty) {
        this.isShowPurchaseQty = showPurchaseQty;
    }

    // 构造函数
    public SkuListAdapter(Context context, ArrayList<SkuListResponsedBean> menuList) {
        super();
        this.mContext = (BaseActivity) context; // 转换
        this.mMenuList = menuList;
        notifyDataSetChanged();
        this.inflater = mContext.getLayoutInflater();
        format = new DecimalFormat(STYLE_SHOW[1]);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        if (mMenuList != null && mMenuList.size() > 0) {
            return mMenuList.size(); // 返回数组的长度
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; an out-of-range position on a non-empty
        // list throws from ArrayList.get.
        if (mMenuList != null && mMenuList.size() > 0) {
            return mMenuList.get(position);
        } else {
            return null;
        } // 获取数据集中与指定索引对应的数据项
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position; // 获取在列表中与指定索引对应的行id
    }

    /**
     * Keeps a reference to the caller's list rather than a copy; check states survive only if the
     * same bean objects are passed in.
     */
    public void changeListData(ArrayList<SkuListResponsedBean> menuList){
        this.mMenuList=menuList;
        notifyDataSetChanged();
    }
    class HoldView {

        public TextView mItem_skulist_goodid;
        public TextView mItem_skulist_state;
        public ImageView mItem_skulist_iv;
        public TextView mItem_skulist_name;
        public TextView mItem_skulist_style;
        public TextView mItem_skulist_number;
        public TextView mItem_skulist_price;
        public TextView mItem_skulist_weight;
        public TextView mItem_skulist_sku;
        public TextView mItem_skulist_order_able;
        public TextView mTvPartner;//货主

        public CheckBox mCircleView;// 是否选择

        public TextView mTvHotSale;//是否爆款

        public LinearLayout mLlPurchaseQty;
        public TextView mTvPurchaseQty;
        public HoldView(View convertView) {
            mItem_skulist_goodid = convertView.findViewById(R.id.tv_iid);//商品编号
            mItem_skulist_state = convertView.findViewById(R.id.tv_status);//状态
            mItem_skulist_iv = convertView.findViewById(R.id.iv_sku);//商品图片
            mItem_skulist_name = convertView.findViewById(R.id.tv_sku_name);//商品名称
            mItem_skulist_style = convertView.findViewById(R.id.tv_properties_value);//规格
            mItem_skulist_number = convertView.findViewById(R.id.tv_stock_qty);//库存
            mItem_skulist_price = convertView.findViewById(R.id.tv_price);//售价
            mItem_skulist_weight = convertView.findViewById(R.id.tv_weight);//克重
            mItem_skulist_sku = convertView.findViewById(R.id.tv_sku_id);//商品编码
            mItem_skulist_order_able = convertView.findViewById(R.id.tv_able_qty);//可用量
            mTvPartner = convertView.findViewById(R.id.tv_partner);//货主
            mCircleView = convertView.findViewById(R.id.cb_check_sku);

            mTvHotSale = convertView.findViewById(R.id.tv_hot_sale);
            mLlPurchaseQty = convertView.findViewById(R.id.ll_purchase_qty);
            mTvPurchaseQty = convertView.findViewById(R.id.tv_purchase_qty);
        }

        /**
         * Rows are recycled, so each view has to be set from this bean; otherwise it would keep
         * the previous item's content.
         */
        public void bindView(final SkuListResponsedBean bean) {
            mItem_skulist_goodid.setText(bean.i_id);
            mItem_skulist_state.setText(bean.enabled_name);
            // Status color: 0 uses color_FF9500, -1 uses color_FF3B30, and any other value uses
            // color_34C759.
            if (bean.enabled == 0) {
                mItem_skulist_state.setTextColor(mContext.getResources().getColor(R.color.color_FF9500));
            } else if(bean.enabled == -1){
                mItem_skulist_state.setTextColor(mContext.getResources().getColor(R.color.color_FF3B30));
            }else{
                mItem_skulist_state.setTextColor(mContext.getResources().getColor(R.color.color_34C759));
            }
            mItem_skulist_name.setText(bean.name);
            mItem_skulist_style.setText(bean.properties_value);

            mItem_skulist_number.setText(DecimalUtil.getShowBigDecimal(bean.sku_qty));
            mItem_skulist_sku.setText(bean.sku_id);
            mItem_skulist_order_able.setText(DecimalUtil.getShowBigDecimal(bean.order_able));
            // When showPrice is false, the text is not touched and the view is hidden. Otherwise
            // visibility is decided by the permission check below.
            if (showPrice) {//显示价格
                // An empty sale_priceNew clears the text; otherwise it is passed through
                // CurrencyUtil.getCurrencySymbol.
                mItem_skulist_price.setText(StringUtil.isEmpty(bean.sale_priceNew) ? null : CurrencyUtil.getCurrencySymbol(bean.sale_priceNew));
            }
            // The price is visible only when showPrice is true and the role check for viewing the
            // basic sale price passes.
            mItem_skulist_price.setVisibility(showPrice && RoleUtil.isHasSkuAction("查看基本售价") ? View.VISIBLE : View.GONE);//查看基本售价权限 显示
            // With pattern 0, a weight of 1.5 displays as "1.5", followed by the weight unit name
            // from the WMS config.
            format.applyPattern(STYLE_SHOW[0]);
            mItem_skulist_weight.setText(format.format(bean.weight) + WmsConfig.getInstance().getConfig().getWeightName());
            ViewUtil.setLeftBtnImg(mCircleView, 20);//设置复选框样式
            mCircleView.setVisibility(isMultiple ? View.VISIBLE : View.GONE);//是否显示复选框
            String urlPath = bean.pic;
            mContext.gotoShowImgActUrl(urlPath, mItem_skulist_iv, false);
            // The listener is replaced before setChecked, so the recycled checkbox does not fire
            // the previous bean's listener with this bean's state; setChecked then only writes the
            // same value back.
            mCircleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    bean.isCheck = b;
                }
            });
            mCircleView.setChecked(bean.isCheck);

            //是否爆款
            if (StringUtil.isNotEmpty(bean.sales) && JustSP.get().getBoolean("SHOW_HOT_SALE", false)) {
                mTvHotSale.setVisibility(View.VISIBLE);
                mTvHotSale.setText(bean.sales_state + "(" + bean.sales + ")");
            } else {
                mTvHotSale.setVisibility(View.GONE);
                mTvHotSale.setText("");
            }

            // The purchase-quantity row is shown only when the flag set by setShowPurchaseQty is
            // true.
            if (isShowPurchaseQty) {
                mLlPurchaseQty.setVisibility(View.VISIBLE);
                mTvPurchaseQty.setText(String.valueOf(DecimalUtil.getShowBigDecimal(bean.purchase_qty)));
            } else {
                mLlPurchaseQty.setVisibility(View.GONE);
            }

            // The owner label is visible only when merge delivery is enabled and the owner_co_id
            // map value equals the config's AllCoId; its text is set in every case.
            mTvPartner.setVisibility((WmsConfig.getInstance().getConfig().IsTPWMergeDelivery && TextUtils.equals(AppConfig.getMapVal("owner_co_id"), WmsConfig.getInstance().getConfig().AllCoId)) ? View.VISIBLE : View.GONE);
            mTvPartner.setText("货主：" + bean.coidName);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // Rewrites enabled_name from "未启用" to "备用" inside the bean, so the change stays in the
        // list and a later call does nothing more.
        SkuListResponsedBean bean = mMenuList.get(position);
        if (bean.enabled_name != null) {
            if (bean.enabled_name.equals("未启用")) {
                bean.enabled_name = "备用";
            }
        }
        // The holder is created once per inflated view and kept as its tag; a recycled view reuses
        // that tag instead of repeating findViewById.
        if(isCommonSku){
            HoldView hold = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_skulist_new, null);
                hold = new HoldView(convertView);
                convertView.setTag(hold);
            } else {
                hold = (HoldView) convertView.getTag();
            }
            hold.bindView(bean);
        }else{
            ZuheHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_zuhe_skulist, null);
                holder = new ZuheHolder(convertView);
                convertView.setTag(holder);;
            } else {
                holder = (ZuheHolder) convertView.getTag();
            }
            holder.bindView(bean);
        }
        return convertView;
    }
    /**
     * Holder for combination-SKU rows, which show the child SKU codes and one thumbnail per child
     * item.
     */
    class ZuheHolder {
        public TextView skuText;
        public TextView statuText;
        public TextView nameText;
        public TextView priceText;
        public TextView itemsSkuText;
        public TextView countText;
        public LinearLayout imgsLayout;
        public CheckBox mCircleView;
        public ZuheHolder(View view) {
            skuText = view.findViewById(R.id.tv_sku);
            statuText = view.findViewById(R.id.tv_statu);
            nameText = view.findViewById(R.id.tv_name);
            priceText = view.findViewById(R.id.tv_price);
            itemsSkuText = view.findViewById(R.id.tv_sku_items);
            countText = view.findViewById(R.id.tv_count);
            imgsLayout = view.findViewById(R.id.layout_imgs);
            mCircleView = view.findViewById(R.id.layout_item_circle);
        }
        public void bindView(final SkuListResponsedBean bean) {
            skuText.setText("组合商品编码："+bean.sku_id);
            statuText.setText(bean.enabled_name);
            nameText.setText(bean.name);
            // Uses sale_price without an empty check or a permission rule, unlike the single-SKU
            // row.
            priceText.setText(CurrencyUtil.getCurrencySymbol(bean.sale_price));

            String skuStr="子商品SKU：";
            // Clears the thumbnails first, because a recycled row would otherwise keep the
            // previous item's images and keep adding to them.
            imgsLayout.removeAllViews();
            if(bean.items!=null){
                for (int i=0;i<bean.items.size();i++){
                    // With child codes A and B the text grows to "子商品SKU：A；B；", and the trim below
                    // makes it "子商品SKU：A；B".
                    skuStr += bean.items.get(i).sku_id +"；";
                    ImageView iv = (ImageView) inflater.inflate(R.layout.imageview, null);
                    imgsLayout.addView(iv);
                    // Each thumbnail is a square one-fifth of the screen width wide, with a
                    // 10-pixel right margin.
                    int width = ScreenUtil.getInstance(mContext).width/5;
                    int height = ScreenUtil.getInstance(mContext).width/5;
                    LinearLayout.LayoutParams layoutParams_iv = new LinearLayout.LayoutParams(width, height);
                    layoutParams_iv.setMargins(0, 0, 10,0);
                    iv.setLayoutParams(layoutParams_iv);
                    mContext.gotoShowImgActUrl(bean.items.get(i).pic, iv, false);
                }
                // Trims only when at least one child was appended; with no children the text stays
                // as the bare prefix.
                if (skuStr.endsWith("；")) {
                    skuStr = skuStr.substring(0, skuStr.length() - 1);
                }
            }

            // Prefixes the formatted quantity with "x ", so a quantity of 2 displays as "x 2".
            countText.setText("x "+ DecimalUtil.getShowBigDecimal(bean.sku_qty));

            ViewUtil.setLeftBtnImg(mCircleView, 20);//设置复选框样式
            mCircleView.setVisibility(isMultiple ? View.VISIBLE : View.GONE);//是否显示复选框
            // Same order as the single-SKU row: swap the listener, then apply the bean's check
            // state.
            mCircleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    bean.isCheck = b;
                }
            });
            mCircleView.setChecked(bean.isCheck);
            itemsSkuText.setText(skuStr);
        }
    }
}
