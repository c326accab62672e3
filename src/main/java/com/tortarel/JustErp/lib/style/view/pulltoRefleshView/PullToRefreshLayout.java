/*
 * Moves a content view between a refresh header and a load-more footer, two fixed-height TextViews
 * it creates, using one vertical offset, mOffset; onLayout places all three shifted by that
 * offset. dispatchTouchEvent sees each gesture before the children. Once a vertical pull starts
 * where the content cannot scroll further, it changes mOffset at half the finger speed and sends
 * the content a cancel. A state machine sets the indicator texts and decides on release whether to
 * hold the indicator open and call the listener or spring back. refreshFinish and loadmoreFinish
 * set DONE and post a delayed spring back; when the animation reaches 0, the state returns to
 * INIT.
 */
package com.tortarel.JustErp.lib.style.view.pulltoRefleshView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Container of one scrolling content view (first child; usually a PullableListView) with a refresh
 * header above it and a load-more footer below it, both created here. Pulling down at the top past
 * the header height and letting go calls onRefresh; pulling up at the bottom past the footer height
 * calls onLoadMore (when load-more is allowed). The caller ends each with refreshFinish /
 * loadmoreFinish(SUCCEED or FAIL); the result text shows briefly, then the view springs back.
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Any result other than SUCCEED shows the failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * The RELEASE states mean the pull has passed mHeaderHeight; in DONE the result text is
     * showing and pulls are ignored.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_RELEASE_TO_LOAD = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_DONE = 5;

    /**
     * Offset moves half a pixel per finger pixel, so a 60dp header needs a 120dp pull to arm.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int RESULT_SHOW_MS = 500;
    private static final int ANIM_MS = 200;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener mListener;
    private final TextView mHeader;
    private final TextView mFooter;
    private View mContent;
    /**
     * Also the footer height and the pull distance that arms a refresh or a load.
     */
    private final int mHeaderHeight;
    private final int mTouchSlop;
    /**
     * Runs the delayed spring back on the main thread; cleared on detach.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mState = STATE_INIT;
    private boolean mCanLoadMore = true;
    /** Content offset: above 0 the header shows, below 0 the footer shows. */
    private float mOffset = 0;
    private float mLastY;
    private float mDownY;
    /**
     * True while this layout owns the gesture instead of the content.
     */
    private boolean mDragging;
    private ValueAnimator mAnimator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        mHeader = newIndicator(context);
        mFooter = newIndicator(context);
        // Inflated children are added after the constructor, so header and footer come first;
        // content() skips them instead of taking child 0.
        addView(mHeader);
        addView(mFooter);
        updateTexts();
    }

    private TextView newIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    /**
     * True when neither a refresh nor a load-more is running.
     */
    public boolean isUnused() {
        return mState != STATE_REFRESHING && mState != STATE_LOADING;
    }

    /**
     * Shows the header and starts a refresh as if the user had pulled.
     */
    public void autoRefresh() {
        // Ignored while a refresh or load is already running.
        if (mState == STATE_REFRESHING || mState == STATE_LOADING) {
            return;
        }
        setState(STATE_REFRESHING);
        animateOffsetTo(mHeaderHeight);
        // The listener is called at once, not after the header animation ends.
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    public void refreshFinish(int refreshResult) {
        finish(refreshResult == SUCCEED ? "刷新成功" : "刷新失败", mHeader);
    }

    public void loadmoreFinish(int loadResult) {
        finish(loadResult == SUCCEED ? "加载成功" : "加载失败", mFooter);
    }

    private void finish(String text, TextView indicator) {
        // If the content is already at rest, no result text is shown and the state returns
        // straight to INIT.
        if (mOffset == 0) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            setState(STATE_INIT);
            return;
        }
        // DONE blocks new pulls in dispatchTouchEvent until the spring back reaches 0.
        setState(STATE_DONE);
        indicator.setText(text);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateOffsetTo(0);
            }
        }, RESULT_SHOW_MS);
    }

    private void setState(int state) {
        mState = state;
        updateTexts();
    }

    private void updateTexts() {
        // DONE falls to default, so the result text written by finish stays visible.
        switch (mState) {
            case STATE_RELEASE_TO_REFRESH:
                mHeader.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                mHeader.setText("正在刷新...");
                break;
            case STATE_RELEASE_TO_LOAD:
                mFooter.setText("释放立即加载");
                break;
            case STATE_LOADING:
                mFooter.setText("正在加载...");
                break;
            case STATE_INIT:
                mHeader.setText("下拉刷新");
                mFooter.setText("上拉加载更多");
                break;
            default:
                break;
        }
    }

    private View content() {
        // The cached view is looked up again if it has left this layout; the result is null when
        // only header and footer remain.
        if (mContent == null || mContent.getParent() != this) {
            mContent = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeader && child != mFooter) {
                    mContent = child;
                    break;
                }
            }
        }
        return mContent;
    }

    private boolean canPullDown() {
        View v = content();
        if (v == null) {
            // With no content, pulling is allowed in both directions.
            return true;
        }
        if (v instanceof PullableListView) {
            return ((PullableListView) v).canPullDown();
        }
        // Direction -1 asks whether the view can still scroll toward its top.
        return !v.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View v = content();
        if (v == null) {
            return true;
        }
        if (v instanceof PullableListView) {
            return ((PullableListView) v).canPullUp();
        }
        return !v.canScrollVertically(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View c = content();
        if (c != null) {
            measureChild(c, widthMeasureSpec, heightMeasureSpec);
            // The content gets the full spec; only without an exact height does the layout take
            // the content's measured height.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = c.getMeasuredHeight();
            }
        }
        // Header and footer are both full width and exactly mHeaderHeight tall.
        int indicatorSpec = MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY);
        mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), indicatorSpec);
        mFooter.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), indicatorSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Example with a 120px header: offset 120 puts the header at 0–120 and the content top at
        // 120; offset -120 lifts the content so the footer fills the bottom 120px.
        int offset = (int) mOffset;
        mHeader.layout(0, offset - mHeaderHeight, width, offset);
        View c = content();
        if (c != null) {
            c.layout(0, offset, width, offset + c.getMeasuredHeight());
        }
        // Without content, the footer sits just below the layout's own height.
        int contentBottom = c != null ? offset + c.getMeasuredHeight() : offset + height;
        mFooter.layout(0, contentBottom, width, contentBottom + mHeaderHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN always reaches the children, so taps work until a pull begins.
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastY is updated on every move, so the first pull step uses only the latest
                // move and not the whole slop distance.
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // No pulling while the result shows or while an animation runs.
                if (mState == STATE_DONE || mAnimator != null && mAnimator.isRunning()) {
                    break;
                }
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    boolean down = ev.getY() > mDownY;
                    // A pull starts downward at the top when no load runs, upward at the bottom
                    // when load-more is allowed and no refresh runs, or in any direction while
                    // already displaced, so a held indicator can be pushed back.
                    if ((down && canPullDown() && mState != STATE_LOADING)
                            || (!down && mCanLoadMore && canPullUp() && mState != STATE_REFRESHING)
                            || mOffset != 0) {
                        mDragging = true;
                    }
                }
                if (mDragging) {
                    float next = mOffset + dy * DRAG_RATE;
                    // Keeps the offset on the side already pulled. From rest, an upward pull stays
                    // at 0 while the content can still scroll.
                    if (mState == STATE_REFRESHING || mOffset > 0) {
                        next = Math.max(0, next);
                    } else if (mState == STATE_LOADING || mOffset < 0) {
                        next = Math.min(0, next);
                    } else if (next < 0 && !canPullUp()) {
                        next = 0;
                    }
                    if (!mCanLoadMore && next < 0) {
                        next = 0;
                    }
                    mOffset = next;
                    // While work runs the state keeps its value. Otherwise, with a 120px header,
                    // offset 130 arms refresh, -125 arms load and 60 returns to INIT.
                    if (mState != STATE_REFRESHING && mState != STATE_LOADING) {
                        if (mOffset >= mHeaderHeight) {
                            setState(STATE_RELEASE_TO_REFRESH);
                        } else if (-mOffset >= mHeaderHeight) {
                            setState(STATE_RELEASE_TO_LOAD);
                        } else {
                            setState(STATE_INIT);
                        }
                    }
                    requestLayout();
                    // keep the content from scrolling or clicking while pulled
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    // A copy is changed to CANCEL so ev itself is untouched; it is recycled right
                    // after.
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a pull is ended here; other releases reach the children as taps.
                if (mDragging) {
                    mDragging = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * An armed state starts its work and holds the indicator fully open; a running state holds it
     * or closes it depending on the side; any other state springs back to 0.
     */
    private void release() {
        if (mState == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            animateOffsetTo(mHeaderHeight);
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (mState == STATE_RELEASE_TO_LOAD) {
            setState(STATE_LOADING);
            animateOffsetTo(-mHeaderHeight);
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else if (mState == STATE_REFRESHING) {
            // The clamp in dispatchTouchEvent keeps the offset at or above 0 during a refresh, so
            // it is either held open or closed.
            animateOffsetTo(mOffset > 0 ? mHeaderHeight : 0);
        } else if (mState == STATE_LOADING) {
            animateOffsetTo(mOffset < 0 ? -mHeaderHeight : 0);
        } else {
            animateOffsetTo(0);
        }
    }

    /**
     * Cancels the previous animation so only one animator writes mOffset.
     */
    private void animateOffsetTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIM_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                // The animator's final value is exactly the target 0, so this test fires when the
                // spring back ends and pulls are allowed again.
                if (mOffset == 0 && mState == STATE_DONE) {
                    setState(STATE_INIT);
                }
                requestLayout();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token removes every pending callback, including a spring back posted by finish.
        mHandler.removeCallbacksAndMessages(null);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
