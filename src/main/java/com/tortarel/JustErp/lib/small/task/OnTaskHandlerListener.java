/*
 * Callbacks driven by TaskHandler: onConnection does the work on a background thread, and the
 * other three report its outcome on the UI thread.
 */
package com.tortarel.JustErp.lib.small.task;

public interface OnTaskHandlerListener {
    Object onConnection(int action, Object... params) throws Exception;

    void onException(int action, Exception e, Object... param);

    void onCancel(int action, Object... param);

    void onProcessData(int action, Object result, Object... param) throws Exception;
}
