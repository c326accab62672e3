/*
 * Shows selected filter conditions as tags in a flow layout inside a FixHeightScrollView, inflated
 * on construction. setConditionTextList rebuilds every tag from its strings and hides the whole
 * view when the list is null or empty. A string "label=number" sets that number as a drawable
 * resource on the tag icon. A string "label~path" loads an image from MapiConfig.URL_ROOT_PUBLIC
 * plus the path. Anything else shows as text with both markers removed.
 */
package com.tortarel.JustErp.app.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartanix.FlowLinearLayout;
import com.tortarel.JustErp.app.mobile.R;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.List;

/**
 * 已选条件列表，用于部分列表筛选条件的展示
 */
public class SelectConditionListView extends LinearLayout {

    Context context;
    FlowLinearLayout flowLinearLayout;
    FixHeightScrollView scrollView;

    public SelectConditionListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SelectConditionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        View.inflate(context, R.layout.view_select_condition_list, this);
        flowLinearLayout = (FlowLinearLayout) findViewById(R.id.flowLinearLayout);
        scrollView = (FixHeightScrollView) findViewById(R.id.scrollView);

    }

    // 设置单行显示
    public void setSingleLine(boolean singleLine) {
        scrollView.setSingleLine(singleLine);
    }

    /**
     * 展开视图
     * @param expandView
     */
    public void setExpandView(View expandView) {
        flowLinearLayout.setExpandView(expandView);
    }

    public void setConditionTextList(List<String> conditionTextList) {
        // Tags are cleared first so repeated calls replace the tags instead of adding to them.
        flowLinearLayout.removeAllViews();
        if (conditionTextList == null || conditionTextList.size() == 0) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        for (int i = 0; i < conditionTextList.size(); i++) {
            View view = View.inflate(context, R.layout.view_taglayout_selected_condition, null);
            TextView tv = (TextView) view.findViewById(R.id.allorder_selected_condition);
            ImageView iconView = (ImageView) view.findViewById(R.id.erp_ddlb_yx);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            flowLinearLayout.addView(view, layoutParams);

            String text = conditionTextList.get(i);
            try {
                // "=" is tested before "~": for "a~b=c" the label is "a~b" and "c" is parsed as
                // the resource.
                String[] imgText = text.split("=");
                String[] imgPathText = text.split("~");
                // A trailing marker splits to one part, so "x=" falls to the last branch and shows
                // "x".
                if(imgText.length > 1){
                    tv.setText(imgText[0]);
                    // A non-numeric value such as "Shop=abc" throws here, and the catch shows the
                    // raw text "Shop=abc".
                    iconView.setImageResource(Integer.valueOf(imgText[1]));
                }else if(imgPathText.length > 1){
                    tv.setText(imgPathText[0]);
                    String imgPath = imgPathText[1];
                    ImageLoaderManager.loadImage(context, MapiConfig.URL_ROOT_PUBLIC + imgPath, iconView);
                }else {
                    tv.setText(text.replace("~","").replace("=",""));
                }
            } catch (Exception e) {
                // The text set before the failure is overwritten with the whole unparsed string.
                tv.setText(text);
            }
        }
    }
    /**
     * Removes the tags but leaves visibility unchanged, unlike an empty list passed to
     * setConditionTextList.
     */
    public void clear() {
        flowLinearLayout.removeAllViews();
    }

}
