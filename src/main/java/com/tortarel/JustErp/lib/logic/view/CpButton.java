/*
 * A text view acting as a button that filters rapid repeat clicks and reports each accepted click
 * to UMeng analytics. It registers itself as its own click listener, and the caller's listener is
 * stored and called from inside that handler.
 */
package com.tortarel.JustErp.lib.logic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;
import com.tortarel.JustErp.lib.utils.AppUtil;

import java.util.Map;

public class CpButton extends AppCompatTextView implements View.OnClickListener {
    private View.OnClickListener listener;
    private Map<String,Object> extra = null;
    public CpButton(Context context) {
        super(context);
        init();
    }

    public CpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CpButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init(){
        // Goes through super because the overridden setOnClickListener would store this view as
        // its own delegate instead of installing it.
        super.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.listener = l;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The map is sent with each click event as extra data; null is allowed and is the default.
     */
    public void putExtra(Map<String,Object> e){
        extra = e;
    }

    @Override
    public void onClick(View v) {

        if(AppUtil.isFastClick(v)) {
            return;
        }
        if(listener != null){
            listener.onClick(v);
        }
        // Posted after the caller's listener, and any Throwable is caught, so a failing analytics
        // call never breaks the click.
        try{
            UMengEvent.postElementClick(getText().toString(),extra);
        }catch ( Throwable e){
            e.printStackTrace();
        }

    }
}
