/*
 * Callbacks a weight input uses to report messages and text changes.
 */
package com.tortarel.JustErp.app.wms.customview;

/**
 * 称重输入监听回调
 */

public interface OnWeightChangeListener {

    void onShowMsg(String msg);

    void onTextChanged(String text);

}
