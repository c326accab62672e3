package com.tortarel.JustErp.app.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortarel.JustErp.app.main.R;
import com.tortarel.JustErp.lib.utils.DisplayUtil;

public class SettingGuideView extends LinearLayout implements View.OnClickListener{
    public SettingGuideView(Context context) {
        this(context, null);
    }

    public SettingGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_setting_guide, this);
        View mArrowView = findViewById(R.id.iv_arrow);
        // The arrow's parent in the layout must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mArrowView.getLayoutParams();
        int statusHeight = DisplayUtil.getStatusBarHeight(context);
        // A status bar height of 0 falls back to 20dp. Example: 72px status bar plus 135px toolbar
        // at 3x density gives a top margin of 207px.
        statusHeight = statusHeight == 0 ? DisplayUtil.dip2px(context, 20) : statusHeight;
        int toolbarHeight = DisplayUtil.dip2px(context,45);
        lp.topMargin = statusHeight + toolbarHeight;
        View mIKnow = findViewById(R.id.iv_i_know);
        mIKnow.setOnClickListener(this);
        View mTipLayout = findViewById(R.id.rl_tip);
        // Touches on the tip box are consumed, so tapping it does not reach the overlay's own
        // click listener and does not dismiss.
        mTipLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Taps on any part of the overlay not consumed by a child go to onClick as well.
        this.setOnClickListener(this);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public DismissListener mListener;

    public void setDismissListener(DismissListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every click source leads here; with no listener set, taps do nothing.
        if (mListener != null)
            mListener.onDismiss();
    }
}
