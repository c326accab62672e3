/*
 * Lists custom label groups as single-choice rows with a check box, and exposes the chosen item
 * through selectedModel. onBindItemHolder labels each group with its match type and, on first
 * bind, preselects a row from the saved key_incount_custom_label preference. It also wires taps on
 * the row or the box so they move the check. lastCheckBox and lastCheckIndex remember the checked
 * row, so a new choice can uncheck the old one both on screen and in the item's isChecked flag. A
 * 展开/收起 toggle shows or hides each group's labels text.
 */
package com.tortarel.JustErp.app.wms.erp.incount.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortarel.JustErp.app.wms.R;
import com.tortarel.JustErp.app.wms.adapter.ListBaseAdapter;
import com.tortarel.JustErp.app.wms.adapter.SuperViewHolder;
import com.tortarel.JustErp.app.wms.erp.incount.model.CustomLabelResBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;

public class ErpCustomLabelAdapter extends ListBaseAdapter<CustomLabelResBean.ItemBean> {
    /**
     * Box and position of the currently checked row. -1 means none has been chosen yet, which is
     * the only state in which preference-based preselection runs.
     */
    private CheckBox lastCheckBox = null;
    private int lastCheckIndex = -1;
    /**
     * The item last selected, read by callers after a choice; it stays null until a row is
     * preselected or tapped.
     */
    public CustomLabelResBean.ItemBean selectedModel = null;
    public String mBin = "";
    public boolean showCheckBox = false;

    public ErpCustomLabelAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_custom_label;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        TextView groupNameTv = (TextView) holder.getView(R.id.tv_info);
        final TextView mTvLabel = (TextView) holder.getView(R.id.tv_label);
        final TextView mTvChange = (TextView) holder.getView(R.id.tv_change);
        View lineView = holder.getView(R.id.tv_line);
        RelativeLayout itemLayout = (RelativeLayout) holder.getView(R.id.layout_item);
        final CheckBox checkBox = (CheckBox) holder.getView(R.id.box);
        String groupName= mDataList.get(position).groupName;
       //组合规则 排除、包含
        if(StringUtil.equalsIgnoreCase(mDataList.get(position).matchType,"exclude")){
            groupName = groupName + "(排除)";
        }else if(StringUtil.equalsIgnoreCase(mDataList.get(position).matchType,"include")){
            groupName = groupName + "(包含)";
        }
        groupNameTv.setText(groupName);
        mTvLabel.setText(mDataList.get(position).labels);
        ViewUtil.setLeftBtnImg(checkBox, 20);
        checkBox.setVisibility(View.VISIBLE);
        // && binds tighter than ||. While no row is selected yet, a row starts checked when its
        // groupName matches the saved key_incount_custom_label value, ignoring case. It also
        // starts checked when nothing is saved and it is the 匹配所有采购单 group.
        if(lastCheckIndex == -1 && (StringUtil.equalsIgnoreCase(JustSP.get().getString("key_incount_custom_label", ""), mDataList.get(position).groupName)||StringUtil.isEmpty(JustSP.get().getString("key_incount_custom_label", ""))&&StringUtil.equalsIgnoreCase(mDataList.get(position).groupName,"匹配所有采购单"))){
            mDataList.get(position).isChecked = true;
            lastCheckIndex = position;
            selectedModel = mDataList.get(position);
        }
        // Rows are recycled, so each bind resets the box state from lastCheckIndex rather than
        // keeping the previous position's state.
        checkBox.setChecked(position == lastCheckIndex);
        if(position == lastCheckIndex){
            // Keeping the bound box lets the next tap uncheck it directly.
            lastCheckBox = checkBox;
        }
        // For the 匹配所有采购单 group both the label text and its toggle are hidden.
        if(StringUtil.equalsIgnoreCase("匹配所有采购单",mDataList.get(position).groupName)){
            mTvLabel.setVisibility(View.GONE);
            mTvChange.setVisibility(View.GONE);
        }else{
            mTvChange.setVisibility(View.VISIBLE);
            // The toggle's current text decides visibility: 展开 keeps the labels hidden, while 收起
            // or any other text shows them.
            mTvLabel.setVisibility(StringUtil.equalsIgnoreCase(mTvChange.getText().toString(),"展开") ? View.GONE : View.VISIBLE);
        }
        // Only the last row hides its separator line.
        if(position==mDataList.size()-1){
            lineView.setVisibility(View.GONE);
        }else{
            lineView.setVisibility(View.VISIBLE);
        }
        itemLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // A tap always selects and never deselects. setChecked(true) runs first, so
              // isChecked() below is true and selectedModel becomes this row's item.
              checkBox.setChecked(true);
              if (mDataList != null && position < mDataList.size()) {
                  mDataList.get(position).isChecked = checkBox.isChecked();
                  // The previous box is cleared only when it differs from this one, so retapping
                  // the checked row leaves it checked. Example: with row 2 checked, tapping row 4
                  // unchecks row 2's box and item, then records row 4.
                  if (lastCheckBox != null && lastCheckBox != checkBox) {
                      lastCheckBox.setChecked(false);
                      (mDataList.get(lastCheckIndex)).isChecked = false;
                  }
                  lastCheckBox = checkBox;
                  lastCheckIndex = position;
                      if (checkBox.isChecked()) {
                          selectedModel = mDataList.get(position);
                      } else {
                          selectedModel = null;
                      }
              }

          }
      });
        // Same steps as the row listener, so tapping the box itself behaves like tapping the row.
        checkBox.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              checkBox.setChecked(true);
              if (mDataList != null && position < mDataList.size()) {
                  mDataList.get(position).isChecked = checkBox.isChecked();
                  if (lastCheckBox != null && lastCheckBox != checkBox) {
                      lastCheckBox.setChecked(false);
                      (mDataList.get(lastCheckIndex)).isChecked = false;
                  }
                  lastCheckBox = checkBox;
                  lastCheckIndex = position;
                  if (checkBox.isChecked()) {
                      selectedModel = mDataList.get(position);
                  } else {
                      selectedModel = null;
                  }
              }
          }
      });
        mTvChange.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Flips between 展开 (labels hidden) and 收起 (labels shown), using the button text as
              // the only state.
              if(StringUtil.equalsIgnoreCase(mTvChange.getText().toString(),"展开"))
              {
                  mTvChange.setText("收起");
                  mTvLabel.setVisibility(View.VISIBLE);
              }else
              {
                  mTvChange.setText("展开");
                  mTvLabel.setVisibility(View.GONE);
              }
          }
      });
    }

    public void setShowCheckBox(boolean mIsChangeSource) {
        this.showCheckBox = mIsChangeSource;

    }

    public void setBin(String bin) {
        mBin = bin;
    }
}
