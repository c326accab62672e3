/*
 * Shows one page of a list of string maps as fixed-height rows, for example SKU text and a second
 * line with optional background and text colors. The page is chosen by a page index and page size
 * given to the constructor, and every position is shifted by index times page size into the full
 * list. Each row is inflated anew and sized to the given height, which also picks the font sizes.
 * A long press on a row passes its two texts and background color to the onBtnLack callback, which
 * must be set through setOnBtnLack.
 */
package com.tortarel.JustErp.app.wms.adapter;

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
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.utils.DisplayUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeedCheckAdapter extends BaseAdapter {

    private List<HashMap<String, String>> mMenuList;
    private BaseActivity mContext;
    private LayoutInflater inflater;
    /**
     * Zero-based page number; with page size 10, page 2 covers list entries 20 to 29.
     */
    private int mIndex;
    private int mPageSize;
    /**
     * Row height in pixels, applied to every row and compared against 50dp and 72dp to pick font
     * sizes.
     */
    private int mHeight;

    public ErpLookSkuSeedCheckAdapter(Context context, List<HashMap<String, String>> entryList, int index, int pageSize, int height) {
        mContext = (BaseActivity) context;
        mMenuList = entryList;
        inflater = mContext.getLayoutInflater();
        mIndex = index;
        mPageSize = pageSize;
        mHeight = height;
    }

    @Override
    public int getCount() {
        //当前页的条数：最后一页为剩余条数，其余为每页的条数
        int totalPage = mMenuList.size() <= (mIndex + 1) * mPageSize ? (mMenuList.size() - mIndex * mPageSize) : mPageSize;
        // Returns a full page unless this is the last one: with 23 entries, page size 10 and page
        // 2, 23 <= 30 gives 23 - 20 = 3, while page 0 gives 10.
        return totalPage;
    }

    @Override
    public Object getItem(int position) {
        // Returns the map from the full list, shifted by the start of the current page.
        return mMenuList.get(position + mIndex * mPageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + mIndex * mPageSize;
    }

    /**
     * Only the list is replaced; page index, page size and height stay as given to the
     * constructor.
     */
    public void changeListData(List<HashMap<String, String>> list) {
        mMenuList = list;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Converts the page position into an index in the full list, so position 0 on page 2 with
        // page size 10 reads entry 20.
        final HashMap<String, String> item = mMenuList.get(position + mIndex * mPageSize);
        HoldView holder = new HoldView();
        {

            // A fresh row is inflated on every call and convertView is not reused, so text sizes,
            // colors and backgrounds set for one item never carry over to another.
            convertView = inflater.inflate(R.layout.activity_erp_look_sku_seeded_item, null);
            // Forces every row to the given pixel height while filling the list width.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));

            holder.skuIdText = (TextView) convertView.findViewById(R.id.tv_look_sku_seed_1);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_look_sku_seed_2);
            holder.mLayout = (RelativeLayout) convertView.findViewById(R.id.layout);

            // 根据行高调整字号
            final String text = "text";
            // Rows up to 50dp get 14sp and rows from 50dp to 72dp get 18sp for the first text;
            // taller rows keep the size from the layout.
            if (item.containsKey(text)) {
                if (mHeight <= DisplayUtil.dip2px(mContext, 50.0F)) {
                    holder.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                } else if (mHeight > DisplayUtil.dip2px(mContext, 50.0F) && mHeight <= DisplayUtil.dip2px(mContext, 72.0F)) {
                    holder.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                }
                holder.skuIdText.setText(item.get(text));
            }
            final String text2 = "text2";
            // The second text uses larger sizes for the same height ranges: 18sp up to 50dp and
            // 22sp up to 72dp.
            if (item.containsKey(text2)) {
                if (mHeight <= DisplayUtil.dip2px(mContext, 50.0F)) {
                    holder.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
                } else if (mHeight > DisplayUtil.dip2px(mContext, 50.0F) && mHeight <= DisplayUtil.dip2px(mContext, 72.0F)) {
                    holder.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
                }
                holder.infoText.setText(item.get(text2));
            }
            final String bgcolor = "bgcolor";
            // A missing key gives an empty string, which skips the background change and is also
            // what the long-press callback receives.
            final String bgColor = item.containsKey(bgcolor) ? item.get(bgcolor) : "";
            if (!StringUtil.isEmpty(bgColor)) {
                // Color.parseColor throws IllegalArgumentException for text it cannot parse, so a
                // bad value leaves the layout background unchanged.
                try {
                    holder.mLayout.setBackgroundColor(Color.parseColor(bgColor));
                } catch (Exception e) {
                    e.getMessage().length();
                }
            }
            final String color = "color";
            if (item.containsKey(color)) {
                String textColor = item.get(color);
                if (!StringUtil.isEmpty(textColor)) {
                    // The same color is applied to both texts; if parsing fails both keep their
                    // layout colors.
                    try {
                        holder.skuIdText.setTextColor(Color.parseColor(textColor));
                        holder.infoText.setTextColor(Color.parseColor(textColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //添加缺货按钮长按监听
            holder.mLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Reads the texts shown at press time and the raw background string, which is
                    // passed on even if it could not be parsed as a color.
                    mBtnLack.lack(holder.skuIdText.getText().toString(), holder.infoText.getText().toString(), bgColor);
                    // Returning true consumes the long press so no further long-click handling
                    // runs.
                    return true;
                }
            });
        }

        return convertView;
    }

    class HoldView {
        public TextView skuIdText;// sku名称
        public TextView infoText;// 描述
        public RelativeLayout mLayout;
    }

    private onBtnLack mBtnLack;

    /**
     * Must be set before any row is long-pressed, because the listener calls the callback without
     * a null check.
     */
    public void setOnBtnLack(onBtnLack btnLack) {
        mBtnLack = btnLack;
    }

    public interface onBtnLack {
        void lack(String sku, String classes, String bgColor);
    }
}
