/*
 * Binds StockBean rows to item_stocklist views for the stock list screen. The activity hands over
 * its list through changeListData, which swaps the reference and notifies the ListView, and
 * getCount treats a null list as empty. Rows are recycled through a HoldView stored in each view's
 * tag, so child lookups happen only once per inflated row. Image loading is delegated to the
 * hosting activity, so the context must be a BaseActivity.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.BaseActivity;

import java.util.ArrayList;

public class StockListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<StockBean> mStockBeanList;

    /**
     * The context is later cast to BaseActivity in getView, so it must be one; the list may be
     * null.
     */
    public StockListAdapter(Context context, ArrayList<StockBean> mStockBeanList) {
        this.mContext = context;
        this.mStockBeanList = mStockBeanList;
        notifyDataSetChanged();
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0 rows, so the ListView never asks getView for a position in
        // it.
        if (mStockBeanList != null && mStockBeanList.size() > 0) {
            return mStockBeanList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mStockBeanList != null && mStockBeanList.size() > 0) {
            return mStockBeanList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    /**
     * Keeps the caller's reference rather than a copy, so changes the caller makes in place show
     * after the next notify.
     */
    public void changeListData(ArrayList<StockBean> mStockBeanList) {
        this.mStockBeanList = mStockBeanList;
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StockBean stockBean = mStockBeanList.get(position);
        HoldView holdView = null;
        // A recycled row already carries the HoldView set at inflation, which avoids repeating
        // findViewById on each bind.
        if (convertView != null) {
            holdView = (HoldView) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_stocklist, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        }

        // Every field is set on every bind, so a recycled row never shows values left over from
        // its previous item.
        holdView.nameText.setText(stockBean.sku_name);
        holdView.styleIdText.setText(stockBean.sku_iid);
        holdView.skuIdText.setText(stockBean.SkuId);
        holdView.styleText.setText(stockBean.Pv);
        holdView.zaikuStockText.setText(stockBean.Qty);
        holdView.suodingStockText.setText(stockBean.OrderLock);
        holdView.keyongStockText.setText(stockBean.Orderable);
        holdView.caigouStockText.setText(stockBean.PurchaseQty);
        holdView.anquanStockText.setText(stockBean.MinQty);
        String goodPic = stockBean.sku_pic;
        ((BaseActivity) mContext).gotoShowImgActUrl(goodPic, holdView.goodImg, false);
        return convertView;
    }

    /**
     * Caches a row's child views so they are looked up once, when the row is inflated.
     */
    class HoldView {
        private TextView nameText, styleText, skuIdText, styleIdText;
        private ImageView goodImg;

        private TextView keyongStockText, caigouStockText, zaikuStockText, suodingStockText, anquanStockText;

        public HoldView(View rootView) {
            nameText = (TextView) rootView.findViewById(R.id.tv_name);
            styleIdText = (TextView) rootView.findViewById(R.id.tv_styleid);
            skuIdText = (TextView) rootView.findViewById(R.id.tv_skuid);
            styleText = (TextView) rootView.findViewById(R.id.tv_style);
            nameText = (TextView) rootView.findViewById(R.id.tv_name);

            keyongStockText = (TextView) rootView.findViewById(R.id.tv_keyong);
            caigouStockText = (TextView) rootView.findViewById(R.id.tv_caigou);
            zaikuStockText = (TextView) rootView.findViewById(R.id.tv_zaiku);
            suodingStockText = (TextView) rootView.findViewById(R.id.tv_suoding);
            anquanStockText = (TextView) rootView.findViewById(R.id.tv_anquan);

            goodImg = (ImageView) rootView.findViewById(R.id.iv_good);
        }
    }
}
