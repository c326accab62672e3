/*
 * Builds the tag views of a TagFlowLayout from CommonTagFlowBean items and keeps each tag's
 * checked state on the bean itself, so redraws and callers see the same state. getView fills the
 * name, an optional sub-name, an optional icon and a suffix icon. It then attaches a click handler
 * whose behaviour is chosen by flags: single-check, click-only or free multi-toggle. The optional
 * listener is told of each click that gets past the single-check early return.
 */
package com.tortarel.JustErp.lib.logic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;
import com.tortarel.JustErp.common.ui.R;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.List;

public class CommonTagFlowAdapter extends TagAdapter<CommonTagFlowBean> {

    private Context mContext;
    private TagFlowLayout mFlowLayout;
    private OnCommonTagClickListener onCommonTagClickListener;
    /**
     * When false, tags in the normal mode are made non-clickable, so they only display their
     * stored state.
     */
    private boolean canCheck = true;
    /**
     * Click-only mode keeps tags clickable but draws them unselected, and clicks never change
     * isChecked.
     */
    private boolean onlyClicK = false;
    // 设置是否单选模式
    private boolean isSingleCheck = false;

    public CommonTagFlowAdapter(Context context, TagFlowLayout flowLayout) {
        this.mContext = context;
        this.mFlowLayout = flowLayout;
    }

    public CommonTagFlowAdapter(Context context, TagFlowLayout flowLayout, List<CommonTagFlowBean> datas) {
        super(datas);
        this.mContext = context;
        this.mFlowLayout = flowLayout;
    }

    public void setOnTagClickListener(OnCommonTagClickListener onCommonTagClickListener) {
        this.onCommonTagClickListener = onCommonTagClickListener;
    }

    public interface OnCommonTagClickListener {
        void onTagClick(int position, CommonTagFlowBean bean);
    }

    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
    }

    public void setOnlyClicK(boolean onlyClicK) {
        this.onlyClicK = onlyClicK;
    }

    public void setSingleCheck(boolean isSingleCheck) {
        this.isSingleCheck = isSingleCheck;
    }

    @Override
    public View getView(FlowLayout parent, final int position, final CommonTagFlowBean bean) {
        // Inflated against mFlowLayout with attachToRoot false, so the item gets layout params
        // from the flow layout without being attached to it here.
        LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_common_tag_flow_item, mFlowLayout, false);
        TextView name = ll.findViewById(R.id.tv_name);
        name.setText(bean.mName);

        TextView s_name = ll.findViewById(R.id.tv_sub_name);
        if (StringUtil.isEmpty(bean.subName)) {
            s_name.setVisibility(View.GONE);
        } else {
            s_name.setText(bean.subName);
            s_name.setVisibility(View.VISIBLE);
        }

        ll.setSelected(bean.isChecked);
        ll.setBackgroundResource(bean.isChecked ? R.drawable.order_search_item_yes : R.drawable.order_search_item_no);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSingleCheck) {
                    // 单选模式下的逻辑
                    if (bean.isChecked) { // 已选中则不处理
                        // Clicking the tag that is already selected does nothing and does not
                        // notify the listener, so a click in single mode never leaves every tag
                        // unchecked.
                        return;
                    }
                    // Clears every bean and then toggles this one, which was false and so becomes
                    // true. It redraws all views because the previously selected tag must change
                    // too. With empty data nothing changes, but the listener is still called.
                    if (!CommonUtil.isEmptyList(getData())) {
                        // 将所有条目的选中状态设置为未选中
                        for (CommonTagFlowBean item : getData()) {
                            item.isChecked = false;
                        }
                        // 将当前条目设置为选中
                        bean.isChecked = !bean.isChecked;
                        // 刷新数据变化
                        notifyDataChanged();
                    }
                } else if (onlyClicK) { // 为只点击的情况
                    ll.setBackgroundResource(R.drawable.order_search_item_no);
                } else {
                    // Multi-toggle updates only this view in place, because no other tag changes.
                    bean.isChecked = !bean.isChecked;
                    v.setSelected(bean.isChecked);
                    ll.setBackgroundResource(bean.isChecked ? R.drawable.order_search_item_yes : R.drawable.order_search_item_no);
                }
                if (onCommonTagClickListener != null) {
                    onCommonTagClickListener.onTagClick(position, bean);
                }
            }
        });

        ImageView image = ll.findViewById(R.id.iv_icon);
        if (!TextUtils.isEmpty(bean.imageUrl)) {
            // Any value starting with http, https included, is used as a full URL. Anything else
            // is relative, e.g. "/img/a.png" becomes MapiConfig.URL_ROOT_PUBLIC + "/img/a.png".
            if (bean.imageUrl.startsWith("http")) {
                // 是完整地址，不需要拼接根路径
                ImageLoaderManager.loadImage(mContext, bean.imageUrl, image);
            } else {
                // 需要拼接根路径
                String stringUri = MapiConfig.URL_ROOT_PUBLIC + bean.imageUrl;
                ImageLoaderManager.loadImage(mContext, stringUri, image);
            }
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        ImageView iv_suffix = ll.findViewById(R.id.icon_suffix);
        // The image is set from suffixResId even when hidden; only isShowSuffix decides
        // visibility.
        iv_suffix.setImageResource(bean.suffixResId);
        iv_suffix.setVisibility(bean.isShowSuffix ? View.VISIBLE : View.GONE);

        // Must come after setOnClickListener, which makes a view clickable; otherwise canCheck
        // false would be undone.
        if (onlyClicK) {
            ll.setClickable(true);
            ll.setSelected(false);
        } else {
            ll.setClickable(canCheck);
        }

        return ll;
    }

}
