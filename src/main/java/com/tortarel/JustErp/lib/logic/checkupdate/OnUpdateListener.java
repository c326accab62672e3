package com.tortarel.JustErp.lib.logic.checkupdate;

/**
 * @Note APK更新的监听器
 */
public interface OnUpdateListener {

    /**
     * 更新
     */
    void onUpdate();

    /**
     * 取消更新
     */
    void onCancel();

}
