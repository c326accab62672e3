/*
 * Shows one collapsible card: a header with icon, name and arrow, above a container of item rows
 * built from the group's localItems. Tapping the header toggles the container and records the
 * group name in the shared-preference list that SkuInfoContainerView.initExpend reads. The card
 * hides itself in read mode when the group is not editable and has no items, and it passes data
 * refreshes, edit mode and expansion on to its rows.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuConfigRespBean;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;

public class SkuInfoGroupView extends FrameLayout {

    private final Context mContext;
    private ImageView mIvIcon;
    private TextView mTvName;
    private ImageView mIvArrow;
    private LinearLayout mLlContainer;
    private SkuConfigRespBean.Group mGroup;
    /**
     * Last mode given to setEdit. It starts at 0, so before setEdit runs the visibility rule
     * treats the card as in read mode.
     */
    private int mType;
    /**
     * Starts false, and the container's initial visibility comes from the layout until setExpend
     * is first called.
     */
    private boolean isExpend;
    private LinearLayout mLlGroup;

    public SkuInfoGroupView(Context context) {
        this(context, null);
    }

    public SkuInfoGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkuInfoGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_sku_info_group, this);
        mIvIcon = findViewById(R.id.ic_icon);
        mTvName = findViewById(R.id.tv_name);
        mIvArrow = findViewById(R.id.iv_arrow);
        mLlGroup = findViewById(R.id.ll_group);
        mLlContainer = findViewById(R.id.ll_container);
        // Only the header row toggles the card. Taps on item rows inside the container go to the
        // rows' own handlers.
        mLlGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expendChange();
            }
        });
        setBackgroundResource(R.drawable.shape_white_corner_6);
    }

    /**
     * A null group leaves the card unbound (getGroup returns null), which keeps it visible under
     * the visibility rule.
     */
    public void initData(SkuConfigRespBean.Group group, SkuInfoItemView.SkuInfoItemOptionListener listener) {
        if (group == null) {
            return;
        }
        mGroup = group;
        mTvName.setText(group.group);
        ImageLoaderManager.loadImage(Small.getContext(), group.icon, mIvIcon);
        // Visibility is decided before the rows are added. It uses the group's localItems, not the
        // number of child views.
        doGroupEditVisible();
        if (CommonUtil.isEmptyList(group.localItems)) {
            return;
        }
        for (SkuConfigRespBean.Item item : group.localItems) {
            SkuInfoItemView skuInfoItemView = new SkuInfoItemView(mContext);
            skuInfoItemView.initData(item, listener);
            mLlContainer.addView(skuInfoItemView);
        }
    }

    public void initDataWithGroup(SkuConfigRespBean.Group group, SkuInfoItemView.SkuInfoItemOptionListener listener) {
        // The check is by reference, so a separate group object with the same name does not match
        // and the card is left unchanged.
        if (group == mGroup) {
            // The old rows are removed first so the rebuilt list replaces, rather than adds to,
            // the previous rows.
            mLlContainer.removeAllViews();
            if (!CommonUtil.isEmptyList(group.localItems)) {
                for (SkuConfigRespBean.Item item : group.localItems) {
                    SkuInfoItemView skuInfoItemView = new SkuInfoItemView(mContext);
                    skuInfoItemView.initData(item, listener);
                    mLlContainer.addView(skuInfoItemView);
                }
            }
            doGroupEditVisible();
        }
    }

    /**
     * Each row copies its item's localValue back into its views, which discards unsaved edits only
     * if they were not already written to localValue.
     */
    public void updateData() {
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {
            if (mLlContainer.getChildAt(i) instanceof SkuInfoItemView) {
                ((SkuInfoItemView) mLlContainer.getChildAt(i)).updateData();
            }
        }
    }

    public void updateDateWithItem(SkuConfigRespBean.Item item) {
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {
            if (mLlContainer.getChildAt(i) instanceof SkuInfoItemView) {
                SkuInfoItemView skuInfoItemView = (SkuInfoItemView) (mLlContainer.getChildAt(i));
                skuInfoItemView.updateIfNeed(item);
            }
        }
    }

    /**
     * This applies the same visibility rule as doGroupEditVisible, after storing the mode that
     * rule reads.
     */
    public void setEdit(int type) {
        this.mType = type;
        // The card is shown if it has no group, if the group is editable, or if it is in read mode
        // with at least one item. For example, a read-only group with two items shows in mode 0
        // but is gone in mode 1.
        if (mGroup == null || mGroup.editAble || (mType == 0 && !(CommonUtil.isEmptyList(mGroup.localItems)))) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {
            if (mLlContainer.getChildAt(i) instanceof SkuInfoItemView) {
                ((SkuInfoItemView) mLlContainer.getChildAt(i)).setEdit(type);
            }
        }
    }

    public void setExpend(boolean isExpend) {
        this.isExpend = isExpend;
        mLlContainer.setVisibility(isExpend ? VISIBLE : GONE);
        // The arrow points up (180 degrees) when open and down (0) when closed.
        mIvArrow.setRotation(isExpend ? 180 : 0);
        if (isExpend) {
            // Once the container is shown, each row re-runs its two-line overflow check. A
            // collapse leaves the rows' flags as they were.
            for (int i = 0; i < mLlContainer.getChildCount(); i++) {
                if (mLlContainer.getChildAt(i) instanceof SkuInfoItemView) {
                    ((SkuInfoItemView) mLlContainer.getChildAt(i)).setExpend(true);
                }
            }
        }
    }

    // toggles the group and stores the names of expanded groups
    private void expendChange() {
        // The toggle is applied before the null check, so a card without a group still opens and
        // closes but saves nothing.
        setExpend(!isExpend);
        if (mGroup == null) {
            return;
        }
        List<String> groups = null;
        try {
            groups = JSON.parseArray(JustSP.get().getString("key_sku_detail_expend_status"), String.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (groups == null) {
            groups = new ArrayList<>();
        }
        // A name is added only once, so repeated opening does not grow the list. remove takes out
        // the single stored copy on close.
        if (isExpend) {
            if (!groups.contains(mGroup.group)) {
                groups.add(mGroup.group);
            }
        } else {
            groups.remove(mGroup.group);
        }
        // The list is written back every time, so the next initExpend sees this toggle.
        JustSP.get().putString("key_sku_detail_expend_status", JSON.toJSONString(groups));
    }

    private void doGroupEditVisible() {
        setVisibility(mGroup == null || mGroup.editAble || (mType == 0 && !(CommonUtil.isEmptyList(mGroup.localItems))) ? VISIBLE : GONE);
    }

    /**
     * initExpend reads this to match the card against the stored group names.
     */
    public SkuConfigRespBean.Group getGroup() {
        return mGroup;
    }
}
