package com.tortarel.JustErp.app.wms.customview;

/**
 * 有效期输入监听
 */

public interface OnExpirationDateChangeListener {
    /**
     *日期 解析结果返回
     * @param date 返回日期
     */
    void onDateChanged(String date);

    /**
     * Takes no argument; the implementer reads any needed state itself.
     */
    void onPatternDate();

    void onShowMsg(String msg);

    void onTextChanged(String beforeText);


}
