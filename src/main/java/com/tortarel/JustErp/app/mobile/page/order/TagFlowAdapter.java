/*
 * Adapter for a tag flow layout that shows each search item as a checkbox and keeps the item's
 * mIsChecked in step with the box. Each getView call inflates a fresh box; a check change writes
 * back into the shared list and then tells the optional listener the item's name and new state.
 */
package com.tortarel.JustErp.app.mobile.page.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderSearchItemBean;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;

import java.util.List;

public class TagFlowAdapter extends TagAdapter {
    private List<OrderSearchItemBean> itemBeanList;
    private Context mContext;
    private TagFlowLayout mFlowLayout;
     /**
      * Package-private, so code in this package can also set it directly.
      */
     OnTagClickListener onTagClickListener;

    public TagFlowAdapter(Context context, TagFlowLayout flowLayout, List<OrderSearchItemBean> datas) {
        super(datas);
        itemBeanList = datas;
        this.mContext = context;
        this.mFlowLayout = flowLayout;
    }

    @Override
    public View getView(FlowLayout parent, final int position, Object o) {
        CheckBox tv = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_tv,
                mFlowLayout, false);
        // Concatenating with "" gives text for any value; a null name appears as "null".
        tv.setText("" + itemBeanList.get(position).mName);
        tv.setChecked(itemBeanList.get(position).mIsChecked);

        // The listener is attached after setChecked, so applying the initial state neither writes
        // back nor notifies.
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                itemBeanList.get(position).mIsChecked = isChecked;
                if (onTagClickListener != null) {
                    // Reports the value just stored in the bean, which equals isChecked.
                    onTagClickListener.onTagClick(itemBeanList.get(position).mName, itemBeanList.get(position).mIsChecked);
                }
            }
        });
        return tv;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public interface OnTagClickListener {
         void onTagClick(String name, boolean isSelect);
    }

}
