/*
 * Builds a vertical stack of collapsible group cards, one per group, and passes calls on to them:
 * full data refresh, single-item refresh, edit-mode switching and expansion. Expansion is restored
 * from a JSON list of group names kept in shared preferences under "key_sku_detail_expend_status".
 * Each group card writes that same list when the user toggles it. initData must run first, because
 * every other method acts only on the SkuInfoGroupView children that initData adds.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SkuInfoContainerView extends LinearLayout {

    private final Context mContext;

    public SkuInfoContainerView(Context context) {
        this(context, null);
    }

    public SkuInfoContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkuInfoContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Appends a new card per group without clearing existing children, so calling it twice shows
     * every group twice. Cards are added in list order, and initExpend treats child index 0 as the
     * first group.
     */
    public void initData(ArrayList<SkuConfigRespBean.Group> dataList, SkuInfoItemView.SkuInfoItemOptionListener listener) {
        for (int i = 0; i < dataList.size(); i++) {
            SkuConfigRespBean.Group group = dataList.get(i);
            SkuInfoGroupView skuInfoGroupView = new SkuInfoGroupView(mContext);
            skuInfoGroupView.initData(group, listener);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The 8dp margins go on the left, top and right with no bottom margin, so the gap
            // between two cards comes only from the lower card's top margin.
            layoutParams.setMargins(DensityUtil.dp2px(8), DensityUtil.dp2px(8), DensityUtil.dp2px(8), 0);
            addView(skuInfoGroupView, layoutParams);
        }
    }

    /**
     * A type of 2 expands only the first card. A type of 1 opens or closes every card from the
     * stored list. Any other value expands the stored cards and leaves the rest as they are.
     */
    public void initExpend(int type) {
        List<String> groups = null;
        try {
            // If the preference is missing or holds malformed JSON, the catch and the null check
            // below leave an empty list, so no stored group matches.
            groups = JSON.parseArray(JustSP.get().getString("key_sku_detail_expend_status"), String.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (groups == null) {
            groups = new ArrayList<>();
        }
        // stays true while no visible group has been expanded; then the first group is expanded
        boolean isExpand = true;
        SkuInfoGroupView firstGroupView = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SkuInfoGroupView) {
                SkuInfoGroupView skuInfoGroupView = (SkuInfoGroupView) getChildAt(i);
                SkuConfigRespBean.Group group = skuInfoGroupView.getGroup();
                // firstGroupView is set only when child 0 is a group card. If it is not, the
                // fallback at the end does nothing.
                if (i == 0) {
                    firstGroupView = skuInfoGroupView;
                }
                // Cards other than the first are skipped, so they keep whatever expansion they had
                // before.
                if (2 == type) {
                    if (i == 0) {
                        skuInfoGroupView.setExpend(true);
                        if(skuInfoGroupView.getVisibility()==VISIBLE){
                            isExpand = false;
                        }
                    } else {
                        continue;
                    }
                } else if (1 == type) {
                    boolean isOpen = groups.contains(group.group);
                    skuInfoGroupView.setExpend(isOpen);
                    if (isOpen&&group.editAble&&skuInfoGroupView.getVisibility()==VISIBLE) {
                        isExpand = false;
                    }
                } else {
                    if (groups.contains(group.group)) {
                        skuInfoGroupView.setExpend(true);
                        if(skuInfoGroupView.getVisibility()==VISIBLE){
                            isExpand= false;
                        }
                    } else {
                        continue;
                    }
                }


            }
        }
        // This fallback leaves at least the first card open when no visible card was expanded
        // above. In mode 2 it repeats the expansion of a first card that is hidden.
        if (isExpand && firstGroupView != null) {
            firstGroupView.setExpend(true);
        }
    }

    /**
     * Each card rebuilds its rows only if the group is the same object it was built from, so the
     * one matching card reacts.
     */
    public void initDataWithGroup(SkuConfigRespBean.Group group, SkuInfoItemView.SkuInfoItemOptionListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SkuInfoGroupView) {
                SkuInfoGroupView skuInfoGroupView = (SkuInfoGroupView) getChildAt(i);
                skuInfoGroupView.initDataWithGroup(group, listener);
            }
        }
    }

    public void updateData() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SkuInfoGroupView) {
                SkuInfoGroupView skuInfoGroupView = (SkuInfoGroupView) getChildAt(i);
                skuInfoGroupView.updateData();
            }
        }
    }

    /**
     * Every card is asked, and inside each card the item rows compare the item by reference, so
     * only the row built from this object refreshes.
     */
    public void updateDateWithItem(SkuConfigRespBean.Item item) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof SkuInfoGroupView) {
                SkuInfoGroupView skuInfoGroupView = (SkuInfoGroupView) view;
                skuInfoGroupView.updateDateWithItem(item);
            }
        }
    }

    /**
     * Mode 0 is read-only display. Any other value is an edit mode.
     */
    public void setEdit(int type) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SkuInfoGroupView) {
                SkuInfoGroupView skuInfoGroupView = (SkuInfoGroupView) getChildAt(i);
                skuInfoGroupView.setEdit(type);
            }
        }
        // Expansion is recomputed only for edit modes. Switching back to 0 keeps the cards'
        // current open state.
        if (type != 0) {
            initExpend(type);
        }
    }
}
