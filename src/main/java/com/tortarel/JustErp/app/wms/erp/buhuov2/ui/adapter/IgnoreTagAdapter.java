/*
 * Shows a list of ignore options as checkbox tags in a tag flow layout and stores each tick on its
 * node. It reports the integer ids of the ticked options, where the area adapter reports names.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.IgnoreNode;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class IgnoreTagAdapter extends TagAdapter {
    private List<IgnoreNode> mData;
    private Context mContext;
    private TagFlowLayout mFlowLayout;

    public void refreshData(List<IgnoreNode> list) {
        mData = list;
        notifyDataChanged();
    }

    public IgnoreTagAdapter(Context context, TagFlowLayout tagFlowLayout, List<IgnoreNode> list) {
        super(list);
        this.mData = list;
        mContext = context;
        mFlowLayout = tagFlowLayout;
    }

    /**
     * Collects the id of every checked node in list order. With a null list it returns an empty
     * list, so the dialog can addAll the result without checking.
     */
    public List<Integer> getIgnoreId() {
        List<Integer> list = new ArrayList<>();
        if (mData == null) return list;
        for (IgnoreNode node : mData) {
            if (node.isChecked) {
                list.add(node.id);
            }
        }
        return list;
    }

    @Override
    public View getView(FlowLayout parent, final int position, Object o) {
        CheckBox tv = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.view_tag_content_layout,
                mFlowLayout, false);
        tv.setText(mData.get(position).name);
        tv.setChecked(mData.get(position).isChecked);
        // The listener is added only after setChecked, so the initial state is not echoed back.
        // Each later change is stored on the node that getIgnoreId reads.
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mData.get(position).isChecked = isChecked;
            }
        });
        return tv;
    }


}
