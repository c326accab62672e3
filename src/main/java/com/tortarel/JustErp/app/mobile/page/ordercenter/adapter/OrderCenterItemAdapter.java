/*
 * Binds a list of AllOrderSkuInfo records into rows of item_layout_ordercenter_inner, one row per
 * SKU. Each row shows the image, name, style number, SKU, price, quantity, spec, a gift marker, a
 * refund badge and a total weight. getView builds or reuses a HoldView per row and rewrites the
 * row's fields on each bind, so recycled rows do not keep the previous row's values. The weight
 * line is quantity times unit weight, computed and formatted by the two static helpers. The
 * hosting context has to be a BaseActivity, because image loading goes through it.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderSkuInfo;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 订单中心内嵌listview
 */
public class OrderCenterItemAdapter extends BaseAdapter {

    /**
     * Taken from the activity in the main constructor; getView inflates every new row through it.
     */
    private LayoutInflater inflater;
    private BaseActivity mContext;
    /** 商品列表信息 */
    private List<AllOrderSkuInfo> mMenuList;
    /**
     * Prefix written before each price; when it is empty, prices are formatted through
     * CurrencyUtil instead.
     */
    private String currency;

    public OrderCenterItemAdapter(Context context, List<AllOrderSkuInfo> list, String currency) {
        // The cast throws ClassCastException for any Context that is not a BaseActivity.
        this.mContext = (BaseActivity) context;
        mMenuList = list;
        this.currency = currency;
        inflater = mContext.getLayoutInflater();
    }

    public OrderCenterItemAdapter(Context context, JSONArray array) {
        this.mContext = (BaseActivity) context;
    }

    @Override
    public int getCount() {
        // Reads the list given to the constructor or to changeListData; there is no null check
        // here.
        return mMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item object through getItem, so the list position is the only handle on a
        // row's record.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The old list is emptied in place before the reference is swapped, so other code still
     * holding that list sees it cleared; the new list is kept by reference, not copied.
     */
    public void changeListData(List<AllOrderSkuInfo> list) {
        mMenuList.clear();
        mMenuList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // A fresh holder is made on every call but is replaced by the tagged one when a view is
        // recycled.
        HoldView holdView = new HoldView();

        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_layout_ordercenter_inner,
                    null);
            holdView.layout = (LinearLayout) convertView.findViewById(R.id.layout_ordercenter_item);

            // The white background is set only when the row is first inflated, and only on API 16
            // and above; recycled rows keep the background they already had.
            if (Build.VERSION.SDK_INT >= 16) {
                holdView.layout.setBackgroundColor(Color.WHITE);
            }

            holdView.skuImg = (ImageView) convertView.findViewById(R.id.layout_ordercenter_item_iv);
            holdView.mGoodName = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_goodname);
            holdView.mStyleName = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_stylename);
            holdView.mSkuName = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_skuname);
            holdView.mPrice = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_price);
            holdView.mCount = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_count);
            holdView.specText = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_spec);
            holdView.mGoodStatus = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_status);
            holdView.mWeight = (TextView) convertView.findViewById(R.id.layout_ordercenter_item_weight);
            holdView.mTvGift = (TextView) convertView.findViewById(R.id.tv_gift);

            // The tag is what lets the recycled branch above recover this holder.
            convertView.setTag(holdView);

        }
        String img = mMenuList.get(position).pic;
        if (!StringUtil.isEmpty(img)) {
            mContext.gotoShowImgActUrl(img, holdView.skuImg, false);
        } else {
            // Clearing the drawable stops a recycled row from still showing the previous SKU's
            // image.
            holdView.skuImg.setImageDrawable(null);
        }

        holdView.mGoodName.setText(mMenuList.get(position).name);
        holdView.mTvGift.setVisibility(mMenuList.get(position).is_gift ? View.VISIBLE : View.GONE);
        holdView.mStyleName.setText("款号 : " + mMenuList.get(position).u_i_id);
        holdView.mSkuName.setText("SKU :" + mMenuList.get(position).sku_id);

        // An empty currency, as judged by StringUtil.isEmpty, sends the raw price through
        // CurrencyUtil; otherwise the currency string is simply prefixed, e.g. "USD" and 12.5 give
        // "USD12.5".
        if (StringUtil.isEmpty(currency)) {
            holdView.mPrice.setText(CurrencyUtil.getCurrencySymbol(mMenuList.get(position).price));
        } else {
            holdView.mPrice.setText(currency + mMenuList.get(position).price);
        }

        holdView.mCount.setText("X" + mMenuList.get(position).qty);

        holdView.specText.setText("规格:"
                + mMenuList.get(position).properties_value);

        // Only the refund states waiting, success and closed get a coloured badge; any other
        // value, including null, hides it, which also clears a badge left behind by a recycled
        // row.
        if (TextUtils.equals("waiting",mMenuList.get(position).refund_status)){
            holdView.mGoodStatus.setText("待退款");
            holdView.mGoodStatus.setVisibility(View.VISIBLE);
            holdView.mGoodStatus.setBackgroundResource(R.drawable.shape_red_cornor_bg_3);
        }else if (TextUtils.equals("success",mMenuList.get(position).refund_status)){
            holdView.mGoodStatus.setText("退款成功");
            holdView.mGoodStatus.setVisibility(View.VISIBLE);
            holdView.mGoodStatus.setBackgroundResource(R.drawable.shape_brown_cornor_bg_3);
        }else if (TextUtils.equals("closed",mMenuList.get(position).refund_status)){
            holdView.mGoodStatus.setText("退款关闭");
            holdView.mGoodStatus.setVisibility(View.VISIBLE);
            holdView.mGoodStatus.setBackgroundResource(R.drawable.shape_purple_cornor_bg_3);
        }else {
            holdView.mGoodStatus.setVisibility(View.GONE);
        }

        holdView.mWeight.setVisibility(View.VISIBLE);
        // Fallback text shown if reading the record or computing the weight throws.
        String weights = "0.0";
        try {
            AllOrderSkuInfo allOrderSkuInfo = mMenuList.get(position);
            float wei = getWeights(allOrderSkuInfo.weight, allOrderSkuInfo.qty);
            weights = getTotalWeights(wei);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The weight unit name from the WMS config follows the number after a space.
        holdView.mWeight.setText(weights + " " + WmsConfig.getInstance().getConfig().getWeightName());

        return convertView;
    }

    /**
     * Multiplies through BigDecimal and narrows back to float; new BigDecimal(float) takes the
     * float's exact binary value, so 2.5f times 3 gives exactly 7.5, and a quantity of zero gives
     * 0.
     */
    public static float getWeights(float weight, int num) {
        BigDecimal w = new BigDecimal(weight);
        BigDecimal n = new BigDecimal(num);
        return w.multiply(n).floatValue();
    }

    /**
     * Keeps at most four decimals and drops trailing zeros, using the default locale's separator
     * and DecimalFormat's half-even rounding; e.g. 7.5 gives "7.5", 5.0 gives "5" and 1.23456
     * gives "1.2346".
     */
    public static String getTotalWeights(float weights) {
        DecimalFormat df = new DecimalFormat("#.####");
        String result = df.format(weights);
        return result;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class HoldView {
        public TextView mSoid;
        public TextView mState;
        public LinearLayout layout;
        public ImageView skuImg;
        public TextView mGoodName;
        public TextView mStyleName;
        public TextView mSkuName;
        public TextView mPrice;
        public TextView mCount;
        public TextView specText;
        public TextView mGoodStatus;
        public TextView mWeight;
        public TextView mTvGift;
    }

}
