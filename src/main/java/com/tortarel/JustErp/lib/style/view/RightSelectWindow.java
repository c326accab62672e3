/*
 * Builds a dropdown popup that lists the given strings as tappable rows and reports the tapped
 * text to a listener. The constructor does all setup through init, so show and dismiss can be
 * called right after construction. Each row's layout is picked by its position. The popup dims the
 * background black at 0.4, over dimView when one is given, and a tap dismisses the popup before
 * calling back.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;

public class RightSelectWindow {
    /**
     * Created once in init and reused by every show and dismiss call.
     */
    private EasyPopup  chooseRightWindow;



    public interface OnItemClickListener {
        void onItemClick(String text);
    }
    public RightSelectWindow(Context context, ViewGroup dimView ,OnItemClickListener onItemClickListener, String... strs){
        init(context,dimView,onItemClickListener,strs);
    }
    private void init(Context context, ViewGroup dimView ,final OnItemClickListener onItemClickListener, String[] strs){
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.popu_right_string_select, null);
        for (int i = 0; i < strs.length; i++) {
            View item;
            // The first string always gets the top layout, even when it is the only one, so a
            // single-item list never uses the bottom layout. An empty array adds no rows and
            // leaves the popup empty.
            if (i == 0) {
                item = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_top, null);
            } else if (i == strs.length - 1) {
                item = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_bottom, null);
            } else {
                item = LayoutInflater.from(context).inflate(R.layout.item_right_string_select_center, null);
            }
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView textView = item.findViewById(R.id.tv_item);
            textView.setText(strs[i]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener a tap does nothing, not even dismissing the popup. The
                    // field is read at click time, and init has assigned it by then.
                    if (onItemClickListener != null) {
                        chooseRightWindow.dismiss();
                        // v is the row's own TextView, so its text equals strs[i].
                        TextView textView = (TextView) v;
                        onItemClickListener.onItemClick(textView.getText().toString());
                    }
                }
            });
            contentView.addView(item);
        }
        chooseRightWindow = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setContext(context)
                .setContentView(contentView)
                .apply();
        if(dimView != null){
            chooseRightWindow.setDimView(dimView);
        }
        // apply runs a second time so that the dim view and re-measure flag, both set after the
        // first apply, go through it as well.
        chooseRightWindow.setNeedReMeasureWH(true);
        chooseRightWindow.apply();
    }

    public void show(View anchor,int x,int y){
        chooseRightWindow.showAsDropDown(anchor,x,y);
    }

    public void show(View anchor){
        chooseRightWindow.showAsDropDown(anchor,0,0);
    }

    public void dismiss(){
        chooseRightWindow.dismiss();
    }
}
