/*
 * Callbacks a batch-number input uses to report a parsed date, messages and text changes.
 */
package com.tortarel.JustErp.app.wms.customview;

/**
 * 生产批号输入监听
 */

public interface OnBatchChangeListener {
    /**
     *
     * @param date 返回日期
     */
    void onDateChanged(String date);

    void onPatternDate();

    void onShowMsg(String msg);

    void onTextChanged(String beforeText);


}
