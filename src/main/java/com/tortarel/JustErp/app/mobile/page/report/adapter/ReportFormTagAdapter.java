/*
 * Turns a list of strings into chips for a TagFlowLayout, inflating one selected-condition view
 * for each string and showing the string as its text.
 */
package com.tortarel.JustErp.app.mobile.page.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.common.ui.FlowLayout.FlowLayout;
import com.tortarel.JustErp.common.ui.FlowLayout.TagAdapter;
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout;

import java.util.List;

public class ReportFormTagAdapter extends TagAdapter {

    private List<String> mData;
    private Context mContext;
    private TagFlowLayout mFlowLayout;
    private TextView tv;
    private ImageView iv;

    public ReportFormTagAdapter(Context mContext, TagFlowLayout mFlowLayout,
                                List<String> mData) {
        super(mData);
        this.mData = mData;
        this.mContext = mContext;
        this.mFlowLayout = mFlowLayout;
    }

    @Override
    public View getView(FlowLayout parent, final int poistion, Object t) {
        // Inflated against the flow layout without attaching it, so the layout's parameters apply
        // while adding the view is left to the caller.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_taglayout_selected_condition, mFlowLayout, false);
        tv = (TextView) view.findViewById(R.id.allorder_selected_condition);
        iv = (ImageView) view.findViewById(R.id.erp_ddlb_yx);
        // The text comes from mData by position, not from the passed object t; the + "" turns a
        // null entry into the text "null".
        tv.setText(mData.get(poistion) + "");
        return view;
    }
}
