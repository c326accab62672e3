/*
 * Shows IgnoreNode items as checkbox tags in a TagFlowLayout and reports the ids of the ticked
 * ones. Each checkbox writes its state back into the node at its position, so getIgnoreId only has
 * to scan the list. For example, nodes with ids 1, 2 and 3 where the first and third are checked
 * give [1, 3].
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.erp.buhuo.model.IgnoreNode;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class IgnoreTagAdapter extends TagAdapter {

    private List<IgnoreNode> mData;
    private Context mContext;
    private TagFlowLayout mFlowLayout;

    public void refreshData(List<IgnoreNode> ignoreNodes) {
        mData = ignoreNodes;
        notifyDataChanged();
    }

    public IgnoreTagAdapter(Context activity, TagFlowLayout flowLayout, List<IgnoreNode> datas) {
        super(datas);
        mData = datas;
        mContext = activity;
        mFlowLayout = flowLayout;
    }

    public List<Integer> getIgnoreId() {
        List<Integer> ignoreIdList = new ArrayList<>();
        // A null list gives an empty id list, never null.
        if (mData == null) {
            return ignoreIdList;
        }
        for (IgnoreNode node : mData) {
            if(node.isChecked) {
                ignoreIdList.add(node.id);
            }
        }
        return ignoreIdList;
    }

    @Override
    public View getView(FlowLayout parent, final int position, Object o) {
        // Inflated with attachToRoot false, so mFlowLayout only supplies layout params and the
        // view is returned unattached.
        CheckBox contentView = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.view_tag_content_layout, mFlowLayout, false);

        contentView.setText(mData.get(position).name);
        // The checked state is applied before the listener exists, so this restore does not echo
        // back into the node.
        contentView.setChecked(mData.get(position).isChecked);
        contentView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mData is read at click time, so the toggle lands in whichever list is current at
                // that index.
                mData.get(position).isChecked = isChecked;
            }
        });

        return contentView;
    }
}
