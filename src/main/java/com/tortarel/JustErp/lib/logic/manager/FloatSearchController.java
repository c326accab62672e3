/*
 * Singleton that owns one floating search view, placed in its own window through WindowManager.
 * showFloatSearchView builds the view and its layout parameters once, then adds it. show, hide and
 * removeFloatWindowManager add or remove it, with mHasShown tracking whether it is currently
 * added. The start position comes from the saved float_search_x/y values, or defaults near the
 * bottom-right corner. The view, parameters and window manager are kept after hiding, so show can
 * add the view again without rebuilding it.
 */
package com.tortarel.JustErp.lib.logic.manager;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.view.FloatSearchView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 快速查询
 * */
public class FloatSearchController {
    private FloatSearchView mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    /**
     * Also assigned by the constructor, so any construction replaces the shared instance.
     */
    public static FloatSearchController instance;
    public static boolean isWmsAlive=false;
    private boolean mHasShown=false;


    private FloatSearchController() {
        instance=this;
    }

    public static FloatSearchController getInstance() {
        if (instance==null) {
            synchronized (FloatSearchController.class) {
                if (instance==null) {
                    instance=new FloatSearchController();
                }
            }
        }
        return instance;
    }

    /**
     * 展示悬浮球
     * */
    public void showFloatSearchView(Context mContext) {
        // Any Throwable from building or adding the view is only printed. mHasShown is set only if
        // show returns normally.
        try {
            // The Context from the first call is kept for the view and window manager. Later
            // contexts are ignored.
            if (mFloatLayout==null) {
                createFloatSearchView(mContext);
            }
            show();
            mHasShown=true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建悬浮球
     * */
    private void createFloatSearchView(Context mContext){
        wmParams=new WindowManager.LayoutParams();
        mWindowManager=getWindowManager(mContext);
        mFloatLayout=new FloatSearchView(mContext);
        //设置window type
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            wmParams.type=2038;
        } else {
            if (Build.VERSION.SDK_INT>=24) {
                wmParams.type=2002;
            } else {
                String packageName=mContext.getPackageName();
                boolean isSystem=mContext.getPackageManager().checkPermission("android.permission.SYSTEM_ALERT_WINDOW",packageName)==0;
                if (isSystem) {
                    wmParams.type=2002;
                } else {
                    wmParams.type=2005;
                }
            }

        }
        wmParams.format=1;
        // 设置Window flag
        wmParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With start|top gravity, x and y are offsets from the top-left corner.
        wmParams.gravity=Gravity.START | Gravity.TOP;
        DisplayMetrics dm=new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int width=dm.widthPixels;
        int height=dm.heightPixels;
        int x=JustSP.get().getInt("float_search_x");
        int y=JustSP.get().getInt("float_search_y");
        // The saved position is used unless both coordinates are zero or negative. Otherwise, on a
        // 1080x1920 screen at density 3, the default is x = 1080 - 90 = 990 and y = 1920 - 180 =
        // 1740.
        if (x<=0&&y<=0) {
            wmParams.x=width-DensityUtil.dp2px(30);
            wmParams.y=height-DensityUtil.dp2px(60);
        } else {
            wmParams.x=x;
            wmParams.y=y;
        }
        wmParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout.setParams(wmParams);
    }

    public void removeFloatWindowManager(){
        if (mFloatLayout==null) {
            return;
        }
        // Before KitKat, attachment cannot be queried, so the view is assumed to be attached.
        boolean hasAttachedToWindow=Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                mFloatLayout.isAttachedToWindow() : true;
        if(mHasShown && hasAttachedToWindow){
            if(mWindowManager != null){
                mWindowManager.removeView(mFloatLayout);
            }
            mHasShown=false;
        }
    }

    private WindowManager getWindowManager(Context mContext) {
        // Caches the first window manager obtained; later calls reuse it.
        if (mWindowManager==null) {
            mWindowManager=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (mFloatLayout==null) {
            return;
        }
        // The guard prevents removing a view that was never added, which WindowManager rejects
        // with an exception.
        if (mHasShown) {
            mWindowManager.removeViewImmediate(mFloatLayout);
        }
        mHasShown=false;
    }

    public void show() {
        if (mFloatLayout==null) {
            return;
        }
        // Adding the same view twice throws, so the add happens only while the view is not shown.
        if (!mHasShown) {
            mWindowManager.addView(mFloatLayout,wmParams);
        }
        mHasShown=true;
    }
}
