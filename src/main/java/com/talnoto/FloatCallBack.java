/*
 * Callback for a floating view: show it, hide it, or guide the user by index.
 */
package com.talnoto;

// 悬浮视图注册
public interface FloatCallBack {
    void show();
    void hide();
    void guideUser(int index);
}
