package com.tortarel.JustErp.app.main;

/**
 * 主模块（登录、注册、首页等）页面的基类。
 * 在 lib.logic.MainBaseActivity 之上增加 isShowStatuBar：全屏的登录、注册页在 super.onCreate 之前
 * 把它设为 false，基类就不再给状态栏着色。
 */
public class MainBaseActivity extends com.tortarel.JustErp.lib.logic.MainBaseActivity {

    /** 是否设置状态栏颜色，默认设置 */
    protected boolean isShowStatuBar = true;

    @Override
    protected void setStatusBar() {
        if (isShowStatuBar) {
            super.setStatusBar();
        }
    }
}
