/*
 * Turns a list of AreaNode items into checkbox tags for a TagFlowLayout and reads back which ones
 * the user ticked. getView builds one checkbox per position and writes each toggle straight into
 * that node's isChecked, so the node list itself holds the selection. getAreas later walks the
 * same list and returns the names of the checked nodes in list order.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.AreaNode;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class AreaTagAdapter extends TagAdapter {

    private List<AreaNode> mData;
    private Context mContext;
    private TagFlowLayout mFlowLayout;

    /**
     * Replaces the node list and asks the base adapter to redraw; getView and getAreas both read
     * whichever list was passed last.
     */
    public void refreshData(List<AreaNode> areaNodes) {
        mData = areaNodes;
        notifyDataChanged();
    }

    public AreaTagAdapter(Context activity, TagFlowLayout flowLayout, List<AreaNode> datas) {
        super(datas);
        mData = datas;
        mContext = activity;
        mFlowLayout = flowLayout;
    }

    public List<String> getAreas() {
        List<String> areas = new ArrayList<>();
        // A null list yields an empty result rather than null.
        if (mData == null) {
            return areas;
        }

        for (AreaNode areaNode : mData) {
            if (areaNode.isChecked) {
                areas.add(areaNode.name);
            }
        }
        return areas;
    }

    @Override
    public View getView(FlowLayout parent, final int position, Object o) {
        CheckBox contentView = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.view_tag_content_layout, mFlowLayout, false);

        contentView.setText(mData.get(position).name);
        // The initial state is set before the listener is attached, so restoring the checkbox does
        // not write back into the node.
        contentView.setChecked(mData.get(position).isChecked);
        contentView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mData.get(position).isChecked = isChecked;
            }
        });

        return contentView;
    }
}
