/*
 * Shows one page of a list of string maps in a list view. Each row is a fixed-height cell with a
 * SKU text, a second text, a background colour and a text colour, all taken from map keys. mIndex
 * and mPageSize pick the slice: getCount, getItem, getItemId and getView all shift the position
 * they receive by mIndex * mPageSize. A long press on a row hands its two shown texts and its
 * background colour to the listener set through setOnBtnLack.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeedCheckAdapter extends BaseAdapter {

    // BaseActivity context
    private BaseActivity mContext;
    // 组织数据
    private List<HashMap<String, String>> mMenuList;

    /**
     * Zero-based page shown by this adapter. Together with mPageSize it gives the offset mIndex *
     * mPageSize into mMenuList.
     */
    private int mIndex;
    /**
     * 每页显示item数量
     */
    private int mPageSize;

    /**
     * Height in pixels applied to every row. getView also uses it to pick the text sizes.
     */
    private int mHeight;

    private LayoutInflater inflater;

    public ErpLookSkuSeedCheckAdapter(Context context, List<HashMap<String, String>> menuList, int pageIndex,
                                      int pageSize, int mHight) {
        super();
        // The context must be a BaseActivity, since any other context makes this cast throw.
        this.mContext = (BaseActivity) context;
        this.mMenuList = menuList;
        this.inflater = mContext.getLayoutInflater();
        this.mIndex = pageIndex;
        this.mPageSize = pageSize;
        this.mHeight = mHight;
    }

    /**
     * Example with 23 items and 10 per page: on page 1, 23 > 20, so 10 rows are shown; on page 2,
     * 23 <= 30, so 23 - 20 = 3 rows are shown.
     */
    @Override
    public int getCount() {
        // 判断是否为最后一页
        int count = ((mMenuList.size() <= (mIndex + 1) * mPageSize)) ? (mMenuList.size() - mIndex * mPageSize)
                : mPageSize;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mMenuList.get(position + mIndex * mPageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPageSize;
    }

    /**
     * Swaps in a new list while keeping the same page and page size, so the slice is recomputed
     * against the new list before the rows are redrawn.
     */
    public void changeListData(List<HashMap<String, String>> list) {
        this.mMenuList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int inPageindex, View convertView, ViewGroup parent) {
        // Turns the position within the page into an index in the whole list.
        int position = inPageindex + mIndex * mPageSize;
        HashMap<String, String> hashMap = mMenuList.get(position);
        HoldView holdView = new HoldView();
        // A new row is inflated on every call, and convertView is not reused.
        View mView = inflater.inflate(R.layout.activity_erp_look_sku_seeded_item, null);
        mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
        holdView.skuIdText = (TextView) mView.findViewById(R.id.tv_look_sku_seed_1);
        holdView.infoText = (TextView) mView.findViewById(R.id.tv_look_sku_seed_2);
        holdView.mLayout = (RelativeLayout) mView.findViewById(R.id.layout);
        if (hashMap.containsKey("text")) {
            // Rows up to 50dp high get 14sp, and rows above 50dp up to 72dp get 18sp. Taller rows
            // keep the size set in the layout.
            if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
                holdView.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (mHeight > DisplayUtil.dip2px(mContext, 50)
                    && mHeight <= DisplayUtil.dip2px(mContext, 72)) {
                holdView.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            holdView.skuIdText.setText(hashMap.get("text"));
        }
        // The second text is filled only when the row also has a bgcolor key. It gets 18sp or 22sp
        // at the same height steps.
        if (hashMap.containsKey("text2") && hashMap.containsKey("bgcolor")) {
            if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
                holdView.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else if (mHeight > DisplayUtil.dip2px(mContext, 50)
                    && mHeight <= DisplayUtil.dip2px(mContext, 72)) {
                holdView.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            }
            holdView.infoText.setText(hashMap.get("text2"));
        }
        String bgcolor = "";
        if (hashMap.containsKey("bgcolor")) {
            bgcolor = hashMap.get("bgcolor");
            // A value that Color.parseColor cannot read leaves the layout's own background in
            // place.
            if (!StringUtil.isEmpty(bgcolor)) {
                try {
                    int color = Color.parseColor(bgcolor);
                    holdView.mLayout.setBackgroundColor(color);
                } catch (Exception e) {
                    e.getMessage().length();// 类型转换出错
                }
            }
        }
        // The text colour is applied to both texts, and a value that cannot be parsed leaves both
        // unchanged.
        if (hashMap.containsKey("color")) {
            String color = hashMap.get("color");
            if (!StringUtil.isEmpty(color)) {
                try {
                    int textColor = Color.parseColor(color);
                    holdView.skuIdText.setTextColor(textColor);
                    holdView.infoText.setTextColor(textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Captures the background value for the long-press listener. It stays empty when the map
        // has no bgcolor key.
        final String finalBgColor = bgcolor;
        holdView.mLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // The listener must be set through setOnBtnLack before any long press, because it
                // is called without a null check.
                mBtnLack.lack(holdView.skuIdText.getText().toString(), holdView.infoText.getText().toString(), finalBgColor);
                return true;
            }
        });

        return mView;
    }

    class HoldView {
        public RelativeLayout mLayout;
        public TextView skuIdText;
        public TextView infoText;
    }

    public interface onBtnLack {
        void lack(String text, String text2, String bgColor);
    }

    private onBtnLack mBtnLack;

    public void setOnBtnLack(onBtnLack btnLack) {
        mBtnLack = btnLack;
    }

}
