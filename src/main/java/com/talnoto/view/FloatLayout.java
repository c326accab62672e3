/*
 * Floating debug overlay, placed through a WindowManager, that shows recent network calls. Each
 * NetWorkEvent arrives on the main thread. It is pushed to the front of an in-memory list and
 * prepended as text to a panel, both capped at a count read from shared preferences, and a dot
 * flashes. Dragging moves the window through the layout params given by setParams, which must be
 * set before any drag, and a quick tap toggles the panel. The button serializes the list to JSON
 * and opens the detail screen, while a CleanLogEvent empties both list and text.
 */
package com.talnoto.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talnoto.DebugHttpPackDetailActivity;
import com.tortarel.JustErp.lib.logic.model.CleanLogEvent;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.style.R;
import com.tortarel.JustErp.lib.utils.datepicker.ScreenUtil;
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatLayout extends FrameLayout implements View.OnClickListener {

    private final WindowManager mWindowManager;
    /**
     * Supplied by setParams; its x and y are rewritten while dragging.
     */
    private WindowManager.LayoutParams mWmParams;

    private TextView mDebugInfoTV;
    private View mFloatView;
    private View mDotView;

    /**
     * Default cap, overwritten from the key_debug_count preference on every network event.
     */
    public static int LIMIT_COUNT = 20;
    /**
     * Separator between entries in the panel text, also used to count them.
     */
    public static String SPLIT_LINE = "--------------------------------------";

    private boolean isClick;
    private float mTouchStartX;
    private float mTouchStartY;
    private long mTouchDownTime;

    /**
     * Newest first; after each insert it holds at most LIMIT_COUNT events, and it is what the
     * detail screen receives.
     */
    private LinkedList<NetWorkEvent> mData = new LinkedList<>();

    public FloatLayout(Context context) {
        this(context, null);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_littlemonk_layout, this);
        mFloatView = findViewById(R.id.float_btn);
        mFloatView.setOnClickListener(this);
        mDebugInfoTV = findViewById(R.id.tv_debug);
        mDotView = findViewById(R.id.green_dot);
        // Limits the panel to half the screen height.
        mDebugInfoTV.setMaxHeight(ScreenUtil.getInstance(getContext()).getScreenHeight() / 2);
        // Registers at construction; onAttachedToWindow checks isRegistered so it does not
        // register a second time.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press time, compared on release to tell a tap from a hold.
                mTouchDownTime = System.currentTimeMillis();
                isClick = false;
                //获取相对View坐标
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                // 如果移动量大于 touch slop 才移动
                if (Math.abs(mTouchStartX - mMoveStartX) > ViewConfiguration.getTouchSlop()
                        || Math.abs(mTouchStartY - mMoveStartY) > ViewConfiguration.getTouchSlop()) {
                    // 更新浮动窗口位置参数
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);
                    mWindowManager.updateViewLayout(this, mWmParams);  // 刷新显示
                    // Returning here skips the tap toggle below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                //当从点击到弹起时间不超过200，视为点击
                isClick = (System.currentTimeMillis() - mTouchDownTime > 200.0) ? false : true;
                break;
        }
        // isClick is reset to false on DOWN and is only set on UP, so only a quick release toggles
        // the panel.
        if (isClick) {
            mDebugInfoTV.setVisibility((mDebugInfoTV.getVisibility() == View.VISIBLE)
                    ? GONE : VISIBLE);
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams wmParams) {
        mWmParams = wmParams;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private String mLogInfo = "";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEventMainThread(NetWorkEvent event) {

        LIMIT_COUNT = JustSP.get().getInt("key_debug_count", 20);

        // Keeps the newest LIMIT_COUNT - 1 so the insert below gives exactly LIMIT_COUNT; with a
        // limit of 20 and 20 held, 19 are kept, then 20.
        if (mData.size() >= LIMIT_COUNT) {
            List<NetWorkEvent> left = new ArrayList<>();
            for (int i = 0; i < LIMIT_COUNT - 1; i++) {
                left.add(mData.get(i));
            }
            mData.clear();
            mData.addAll(left);
        }

        mData.add(0,event);

        // The panel text is the stored history; trim drops surrounding blank lines.
        mLogInfo = mDebugInfoTV.getText().toString().trim();
        String[] split = mLogInfo.split(SPLIT_LINE);

        // n entries joined by n - 1 separators split into n parts; at the cap, everything from the
        // last separator on (the oldest entry) is cut, one entry per event.
        if (split.length >= LIMIT_COUNT) {
            int lastIndex = mLogInfo.lastIndexOf(SPLIT_LINE);
            mLogInfo = lastIndex >= 0 ? mLogInfo.substring(0, lastIndex) : "";
        }
        if (!TextUtil.isEmpty(mLogInfo)) {
            // The separator goes between the new entry and the older text and is left out when
            // there is no older text.
            mLogInfo = "\n\n" + SPLIT_LINE + "\n\n" + mLogInfo;
        }
        mLogInfo = "Cost: " + event.costTime + "ms"
                + "\nUrl: " + event.url
                + "\nquery: " + event.query
                + "\nMethod: " + event.method
                + "\nArgs: " + event.args
                + "\nResponse: " + event.response
                + mLogInfo;
        mDebugInfoTV.setText(mLogInfo);

        showAlpha();
    }

    private void showAlpha() {
        mDotView.setVisibility(View.VISIBLE);
        // Fades the dot in and back out over 300 ms, then hides it when the animation ends.
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(mDotView, ALPHA, 0F, 1.0F, 0F)
                .setDuration(300);
        shakeAnimator.start();
        shakeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDotView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CleanLogEvent event) {
        // Clears both the list and the panel, so the next event starts a fresh history.
        if (mData != null) {
            mData.clear();
        }
        if (mDebugInfoTV != null) {
            mDebugInfoTV.setText("");
        }
    }

    private void gotoDetail() {
        Intent intent = new Intent(getContext(), DebugHttpPackDetailActivity.class);
        // The list reaches the detail screen as JSON in shared storage, not as an intent extra.
        JustSP.get().saveTempData(JSON.toJSONString(mData));
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Only the float button opens the detail screen.
        if (v == mFloatView) {
            gotoDetail();
        }
    }
}
