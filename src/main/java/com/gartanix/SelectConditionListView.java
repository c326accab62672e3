/*
 * Shows a list of condition strings as tags in a flow layout inside a height-capped scroll view,
 * both found in the layout inflated by init. setConditionTextList rebuilds every tag from scratch.
 * It hides the whole view for a null or empty list. setSingleLine and setExpandView only pass
 * through to the scroll view and the flow layout.
 */
package com.gartanix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

import java.util.List;

/**
 * 底层是 scrollView+FlowLinearLayout
 *
 * @see FlowLinearLayout
 */
public class SelectConditionListView extends LinearLayout {

    /**
     * Kept for inflating tags and loading images later.
     */
    Context context;

    FlowLinearLayout flowLinearLayout;//流式布局
    FixHeightScrollView scrollView;//固定高度200，如果超出的就是限制的高度，否则就是setSingleLine(true)来修复的高度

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
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_select_condition_list, this);
        flowLinearLayout = (FlowLinearLayout) findViewById(R.id.flowLinearLayout);
        scrollView = (FixHeightScrollView) findViewById(R.id.scrollView);
    }

    public void setSingleLine(boolean singleLine) {
        scrollView.setSingleLine(singleLine);
    }

    public void setExpandView(View view) {
        flowLinearLayout.setExpandView(view);
    }


    public void setConditionTextList(List<String> arrayList) {
        //这个方法要每次都 调用removeAll ，否则每次调用都会有之前的。
        flowLinearLayout.removeAllViews();
        if (arrayList == null || arrayList.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            for (int i = 0; i < arrayList.size(); i++) {
                // Each tag is inflated without a parent. It is added with wrap_content size so the
                // flow layout measures it by its content.
                View view = inflate(context, R.layout.view_taglayout_selected_condition_line, null);

                TextView textView = (TextView) view.findViewById(R.id.allorder_selected_condition);

                ImageView iv_logo = (ImageView) view.findViewById(R.id.erp_ddlb_yx);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                flowLinearLayout.addView(view, layoutParams);
                String text = arrayList.get(i);
                try {
                    // '=' is checked before '~', so for "a~b=c" the text is "a~b". Trailing empty
                    // parts are dropped, so "abc=" yields one part and falls to the last branch,
                    // showing "abc".
                    String[] arrays = text.split("=");
                    String[] arrays1 = text.split("~");
                    if (arrays.length > 1) {//标签文字需要放置图片的代码,如果=有多个，则文字只显示第一个
                        textView.setText(arrays[0]);
                        // The part after the first '=' is parsed as a drawable resource id. A
                        // non-number throws, and the catch then shows the whole string.
                        iv_logo.setImageResource(Integer.valueOf(arrays[1]));
                    } else if (arrays1.length > 1) {//标签文字需要放置图片，如果~有多个，则文字只显示第一个
                        textView.setText(arrays1[0]);
                        String path = arrays1[1];
                        // The part after the first '~' is appended to the public root URL. For
                        // example, "Shop~img/a.png" shows "Shop" and loads the root plus
                        // "img/a.png".
                        String url = MapiConfig.URL_ROOT_PUBLIC + path;
                        ImageLoaderManager.loadImage(context, url, iv_logo);
                    } else {//没有图片标签时，标签文字为去掉分隔符后的整个字符串
                        textView.setText(text.replace("~", "").replace("=", ""));
                    }
                } catch (Exception e) {
                    textView.setText(text);
                }
            }
        }
    }

    public void clear() {//清空
        // Only the tags are removed; this view's visibility is left as it is.
        flowLinearLayout.removeAllViews();
    }
}
