/*
 * A draggable floating button, placed in a window, that opens the search screen.
 * dispatchTouchEvent records the press on DOWN. On MOVE past the touch slop it moves the window by
 * updating its LayoutParams. On UP it treats a press of 100 ms or less as a click and saves the
 * window position to JustSP. Dragging works only after setParams supplies the LayoutParams used
 * when the view was added to the WindowManager.
 */
package com.tortarel.JustErp.lib.logic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;

import com.tortarel.JustErp.lib.logic.R;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.small.RouterUtil;
import com.tortarel.JustErp.lib.utils.AppUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FloatSearchView extends RelativeLayout implements View.OnClickListener {
    final String ERP_SEARCH = "ErpSearchActivity";
    private onFilterClick onFilterClick;
    private ImageView mSearchIV;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    boolean isMoving;
    float moveX;
    float moveY;
    float startX;
    float startY;
    float endX;
    float endY;
    long startTime;
    public void setOnFilterClick(FloatSearchView.onFilterClick onFilterClick) {
        this.onFilterClick = onFilterClick;
    }

    public FloatSearchView(Context context) {
        super(context);
        init();
    }

    public FloatSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(getContext()).inflate(R.layout.view_float_search, this);
        mSearchIV =  findViewById(R.id.search_iv);
        // Field initializers run before the constructor body calls init(), so the default SLOP of
        // 10 below is overwritten here by the system touch slop.
        SLOP = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    int SLOP = 10;
    long timeStamp = 0;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int rawX = (int)ev.getRawX();
        int rawY = (int)ev.getRawY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                moveX = ev.getX();
                moveY = ev.getY();
                // Stays a normal touch until the finger leaves the slop box or params are missing;
                // once isMoving is set, the drag continues even if the finger comes back inside
                // the box.
                if (!isMoving && (Math.abs(startX - moveX) <= SLOP && Math.abs(startY - moveY) <= SLOP
                        || mWmParams == null || mWindowManager == null)) return super.dispatchTouchEvent(ev);

                isMoving = true;
                // The window follows the finger, offset by the touched point inside the view: a
                // DOWN at local (20,30) and a raw position of (500,800) give x=480, y=770.
                mWmParams.x = (int) (rawX - startX);
                mWmParams.y = (int) (rawY - startY);
                mWindowManager.updateViewLayout(this, mWmParams);
                break;

            case MotionEvent.ACTION_DOWN:
                isMoving = false;
                startX = ev.getX();
                startY = ev.getY();
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                isMoving = false;
                endX = ev.getX();
                endY = ev.getY();

                // A click is decided only by press duration, not distance, and the location is
                // saved on every UP, whether or not the view moved.
                if (Math.abs(System.currentTimeMillis() - startTime) <= 100)
                    onClick(mSearchIV);
                saveFloatLocation();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void saveFloatLocation(){
        if(mWmParams == null) return;
        int x = mWmParams.x;
        int y = mWmParams.y;
        JustSP.get().putInt("float_search_x",x);
        JustSP.get().putInt("float_search_y",y);
    }

    public void setParams(WindowManager.LayoutParams mWmParams) {
        this.mWmParams = mWmParams;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Ignores a second click within 100 ms of the last accepted one, so repeated calls cannot
        // start the search screen twice.
        if(Math.abs(now - timeStamp) < 100){
            return;
        }
        timeStamp = now;
        int id = v.getId();
        if (id == R.id.search_iv) { // search
            // The route is skipped when ErpSearchActivity is already the top activity.
            if (!AppUtil.isTopActivity(ERP_SEARCH, getContext()))
                RouterUtil.startActivity(getContext(), "/wms/search");
        }
    }

    /**
     * Lint restricts values annotated with FILTER_TYPE to PICK_UP and IN_PACK; the annotation is
     * dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {PICK_UP, IN_PACK})
    public @interface FILTER_TYPE {

    }

    public interface onFilterClick{
        void onItemClick(@FILTER_TYPE int type);
    }

    public static final int PICK_UP = 17; // 拣货工作池
    public static final int IN_PACK = 18; //剔除商品
}
