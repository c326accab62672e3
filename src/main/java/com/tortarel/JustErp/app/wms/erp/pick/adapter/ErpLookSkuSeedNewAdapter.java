/*
 * Shows one page of a list of string maps as fixed-height rows, each with a SKU text, a status
 * line, background and text colours, and a batch marker, all read from map keys. Paging works by
 * offset: getCount, getItem, getItemId and getView shift the position they receive by mIndex *
 * mPageSize. getView builds the status line from "text2" together with the "cancel_qty" and "lack"
 * keys. A long press hands the SKU text, the raw "text2" value and the background colour to the
 * listener set through setOnBtnLack.
 */
package com.tortarel.JustErp.app.wms.erp.pick.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.style.view.AutofitTextView;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

import java.util.HashMap;
import java.util.List;

public class ErpLookSkuSeedNewAdapter extends BaseAdapter {

    // BaseActivity context
    private final BaseActivity mContext;
    // 组织数据
    private List<HashMap<String, String>> mMenuList;

    /**
     * Zero-based page shown, so the slice starts at mIndex * mPageSize in mMenuList.
     */
    private final int mIndex;
    /**
     * 每页显示item数量
     */
    private final int mPageSize;

    /**
     * Row height in pixels, applied to every row and also used to pick the text sizes.
     */
    private final int mHeight;

    private final LayoutInflater inflater;
    private onBtnLack mBtnLack;

    public ErpLookSkuSeedNewAdapter(Context context, List<HashMap<String, String>> menuList, int pageIndex,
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
     * Example with 45 items and 20 per page: pages 0 and 1 show 20 rows each, and on page 2, 45 <=
     * 60, so 45 - 40 = 5 rows are shown.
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
     * Replaces the list while keeping the page and page size, then redraws against the new slice.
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
        View mView = inflater.inflate(R.layout.activity_erp_look_sku_seeded_item_new, null);
        mView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight));
        holdView.skuIdText = (AutofitTextView) mView.findViewById(R.id.text);
        holdView.normalText = (AutofitTextView) mView.findViewById(R.id.layout_normal_text2);
        holdView.infoText = (AutofitTextView) mView.findViewById(R.id.text2);
        holdView.lackText = (AutofitTextView) mView.findViewById(R.id.text_lack);
        holdView.lackNumberText = (AutofitTextView) mView.findViewById(R.id.text_lack_number);
        holdView.mLayout = (RelativeLayout) mView.findViewById(R.id.layout_look_sku_seed_new);
        holdView.mLayoutLack = (LinearLayout) mView.findViewById(R.id.layout_lack);
        holdView.layout_batch = (RelativeLayout) mView.findViewById(R.id.layout_batch);
        if (hashMap.containsKey("text")) {
            // Rows up to 50dp high get 14sp for the SKU text, and rows above 50dp up to 72dp get
            // 18sp. Taller rows keep the size set in the layout.
            if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
                holdView.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (mHeight > DisplayUtil.dip2px(mContext, 50)
                    && mHeight <= DisplayUtil.dip2px(mContext, 72)) {
                holdView.skuIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            holdView.skuIdText.setText(hashMap.get("text"));
        }
        String bgcolor = "";
        // The status line appears, and the lack layout hides, only when the row has both "text2"
        // and "bgcolor". Without them, the visibility set in the layout stands.
        if (hashMap.containsKey("text2") && hashMap.containsKey("bgcolor")) {
            holdView.normalText.setVisibility(View.VISIBLE);
            holdView.mLayoutLack.setVisibility(View.GONE);
            if (mHeight <= DisplayUtil.dip2px(mContext, 50)) {
                holdView.normalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else if (mHeight > DisplayUtil.dip2px(mContext, 50)
                    && mHeight <= DisplayUtil.dip2px(mContext, 72)) {
                holdView.normalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            }
            String status = hashMap.get("text2");
            // cancel_qty is checked before lack, and only the presence of these keys counts, not
            // their values. Examples: text2 "3" with cancel_qty gives "3,部分作废", text2 "0" gives
            // "作废", and a text2 that already contains "作废" becomes just "作废". With lack instead,
            // "3" becomes "3,部分缺货", and any text containing "缺货" becomes "部分缺货".
            if (hashMap.containsKey("cancel_qty")
                    && StringUtil.isNotEmpty(status)
                    && !status.contains("作废")) {
                if (status.equalsIgnoreCase("0")) {
                    status = "作废";
                } else {
                    status += ",部分作废";
                }
                holdView.normalText.setText(status);
            } else if (hashMap.containsKey("cancel_qty")
                    && StringUtil.isNotEmpty(status)
                    && status.contains("作废")) {
                status = "作废";
                holdView.normalText.setText(status);
            } else if (hashMap.containsKey("lack")
                    && StringUtil.isNotEmpty(status)
                    && !status.contains("缺货")) {
                status += ",部分缺货";
                holdView.normalText.setText(status);
            } else if (hashMap.containsKey("lack")
                    && StringUtil.isNotEmpty(status)
                    && status.contains("缺货")) {
                status = "部分缺货";
                holdView.normalText.setText(status);
            } else {
                holdView.normalText.setText(status);
            }

            // The other three texts are emptied whenever the status line is used.
            holdView.infoText.setText("");
            holdView.lackText.setText("");
            holdView.lackNumberText.setText("");
        }
        // The background is set only on API 16 and later. A colour that cannot be parsed keeps the
        // layout's own background.
        if (hashMap.containsKey("bgcolor") && StringUtil.isNotEmpty(hashMap.get("bgcolor"))) {
            bgcolor = hashMap.get("bgcolor");
            if (!StringUtil.isEmpty(bgcolor)) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int color = Color.parseColor(bgcolor);
                        holdView.mLayout.setBackgroundColor(color);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (hashMap.containsKey("color")) {
            String color = hashMap.get("color");
            if (hashMap.containsKey("bgcolor") && StringUtil.isNotEmpty(hashMap.get("bgcolor"))) {
                bgcolor = hashMap.get("bgcolor");
            }
            if (!StringUtil.isEmpty(color)) {
                // "red" is handled specially: the SKU text turns blue_text, and normalText turns
                // white on a "#FC3E0B" background and red_text otherwise. Any other value goes to
                // Color.parseColor, and the colour is applied to infoText rather than normalText; a
                // value it cannot parse leaves the text colours unchanged.
                if (color.equalsIgnoreCase("red")) {
                    holdView.skuIdText.setTextColor(mContext.getResources().getColor(R.color.blue_text));
                    holdView.normalText.setTextColor((StringUtil.isNotEmpty(bgcolor) && bgcolor.equalsIgnoreCase("#FC3E0B")) ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.red_text));
                } else {
                    try {
                        int textColor = Color.parseColor(color);
                        holdView.skuIdText.setTextColor(textColor);
                        holdView.infoText.setTextColor(textColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        // The batch layout is shown only when is_limit_producedbatch equals "true", ignoring case.
        // A missing key or any other value hides it. Either change is made only on API 16 and
        // later.
        if (hashMap.containsKey("is_limit_producedbatch")) {
            String is_limit_producedbatch = hashMap.get("is_limit_producedbatch");
            if (StringUtil.isNotEmpty(is_limit_producedbatch)
                    && is_limit_producedbatch.equalsIgnoreCase("true")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holdView.layout_batch.setVisibility(View.VISIBLE);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holdView.layout_batch.setVisibility(View.GONE);
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holdView.layout_batch.setVisibility(View.GONE);
            }
        }

        // Stays empty when bgcolor is missing or empty, so the listener then gets an empty string.
        final String finalBgColor = bgcolor;
        // The listener gets the raw "text2" value, not the status line built above, and gets null
        // when the key is absent.
        final String pickNumber = hashMap.get("text2");
        holdView.mLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // mBtnLack must be set before any long press, because it is called without a null
                // check.
                mBtnLack.lack(holdView.skuIdText.getText().toString(), pickNumber, finalBgColor);
                return true;
            }
        });

        return mView;
    }

    public void setOnBtnLack(onBtnLack btnLack) {
        mBtnLack = btnLack;
    }

    public interface onBtnLack {
        void lack(String text, String text2, String bgColor);
    }

    /**
     * Holds the views of one row while getView binds them. A new holder is made for each row and
     * is not stored on the view.
     */
    static class HoldView {
        public RelativeLayout mLayout;
        public RelativeLayout layout_batch;
        public AutofitTextView skuIdText;
        public AutofitTextView normalText;
        public AutofitTextView infoText;
        public AutofitTextView lackText;
        public AutofitTextView lackNumberText;
        public LinearLayout mLayoutLack;
    }

}
