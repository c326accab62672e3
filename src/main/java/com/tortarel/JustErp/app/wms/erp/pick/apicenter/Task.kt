package com.tortarel.JustErp.app.wms.erp.pick.apicenter

import android.content.Context
import com.alibaba.fastjson.JSONObject

/**
 * A request a TaskQueue runs: its id, the listener the screen gets the outcome on (UIListener),
 * the queue's own listener (setInnerCallback), and the error message and code of its last run
 * (empty message and 0 after a success).
 */
abstract class Task {
    abstract var taskId: String

    abstract var UIListener: TaskListener?

    val uiListener: TaskListener?
        get() = UIListener

    private var mErrorMsg: String? = ""
    private var mErrorCode: Int = 0

    val errorMsg: String?
        get() = mErrorMsg

    val errorCode: Int
        get() = mErrorCode

    fun setErrorMsg(msg: String?) {
        mErrorMsg = msg
    }

    fun setErrorCode(code: Int) {
        mErrorCode = code
    }

    abstract fun setRequest(baseActivity: Context, requestJson: List<Any>)

    abstract fun setInnerCallback(listener: TaskListener?)

    abstract fun start()

    /**
     * Outcome of one task: the reply on success, the error (may be null) on failure.
     */
    interface TaskListener {
        fun taskComplete(task: AsyncTask?, json: JSONObject?)

        fun taskFailed(task: AsyncTask?, error: Throwable?)
    }
}
