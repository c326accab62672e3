/*
 * Runs one pick request on a background thread and reports the outcome to an inner callback. It
 * sends either a web API post of an offline pick request or a method-style post with a parameter
 * list. status goes from 0 to 1 when the runnable starts, then to 2 on success or -1 on failure.
 * Any attached offline pick record moves in step, to 1, then to 2 or back to 0. Callers set url,
 * the web API flag, pickReqBean or method, and setRequest before start, because the background
 * runnable reads these fields.
 */
package com.tortarel.JustErp.app.wms.erp.pick.apicenter

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickBean
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean
import com.tortarel.JustErp.app.wms.erp.pick.model.response.PickPickResp
import com.tortarel.JustErp.app.wms.erp.pick.util.OfflinePickUtil
import com.tortarel.JustErp.common.util.AsyncUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

class AsyncTask : Task() {
    private var isWebApi = false
    /**
     * Starts from the shared counter and may be replaced by the request's WppId in setRequest.
     */
    override var taskId = ""
    /**
     * 0 before start, 1 while running, 2 on success, -1 on failure.
     */
    var status: Int = 0


    var url = ""
    var method = ""
    private var paramObj: List<Any> = ArrayList()
    private var mCtx: Context? = null

    /**
     * Set through setInnerCallback, and start calls it with taskComplete or taskFailed.
     */
    internal var innerCallbackListener: TaskListener? = null

    override var UIListener: TaskListener? = null

    /**
     * When set, its stored status follows this task's status through OfflinePickUtil.updateStatus.
     */
    private var pickBean: OfflinePickBean? = null

    /**
     * This body is sent only on the web API path, wrapped in BaseReqBean.
     */
    private var pickReqBean: OfflinePickReqBean? = null

    fun getPickBean(): OfflinePickBean? {
        return pickBean
    }

    fun setPickBean(bean: OfflinePickBean) {
        pickBean = bean
    }

    fun getPickReqBean(): OfflinePickReqBean? {
        return pickReqBean
    }

    fun setPickReqBean(bean: OfflinePickReqBean) {
        pickReqBean = bean
    }

    fun setIsWebApi(value: Boolean) {
        isWebApi = value
    }

    fun getIsWebApi(): Boolean {
        return isWebApi
    }


    init {
        // Post-increment of the companion counter, so the first task gets id 0 and the next gets
        // 1.
        taskId = (TASK_ID++).toString()

    }

    fun getParam(): List<Any> {
        return paramObj
    }

    override fun toString(): String {
        return taskId
    }

    /**
     * Stores the context and the parameter list used by the non-web-API post, and takes the task
     * id from the first parameter's WppId.
     */
    override fun setRequest(baseActivity: Context, requestJson: List<Any>) {
        this.mCtx = baseActivity
        this.paramObj = requestJson
        try {
            // An empty list or a first element that is not a JSON object throws here; the catch
            // logs it and keeps the counter-based id.
            val json = JSONObject.parseObject(requestJson[0].toString())
            val wppId = json.getString("WppId")
            taskId = wppId
        } catch (th: Throwable) {
            th.printStackTrace()
        }

    }


    override fun setInnerCallback(listener: TaskListener?) {
        this.innerCallbackListener = listener
    }

    override fun start() {

        // All work, including the move to status 1, runs off the calling thread, and the final
        // status is set later in the network callbacks.
        AsyncUtil.runOnBackground(Runnable {
            // 1 = started
            status = 1
            if (pickBean != null) {
                // Marks the stored offline pick as in progress before the request goes out.
                pickBean!!.let { OfflinePickUtil.updateStatus(it, 1) }
            }
            try {
                if (isWebApi) {
                    // If setRequest was never called, mCtx is null and a null context is passed.
                    JustRequestUtil.postWebapi(mCtx?.applicationContext, url, BaseReqBean(pickReqBean), object : DataListener<PickPickResp>() {
                        override fun onSuccess(eventId: Int, response: BaseResponse<PickPickResp>) {
                            setErrorMsg(response.msg)
                            setErrorCode(response.code)
                            // The inner callback runs before status becomes 2, so a listener
                            // reading status here still sees 1.
                            if (innerCallbackListener != null) {
                                // response.data is turned into JSON text and parsed again, which
                                // hands the callback a JSONObject like the other path does.
                                innerCallbackListener!!.taskComplete(this@AsyncTask, JSON.parseObject(JSON.toJSONString(response.data)))
                            }
                            // 2 = complete
                            status = 2
                            if (pickBean != null) {
                                pickBean!!.let { OfflinePickUtil.updateStatus(it, 2) }
                            }
                        }

                        override fun onFailure(eventId: Int, response: BaseResponse<PickPickResp>) {
                            setErrorMsg(response.msg)
                            setErrorCode(response.code)
                            if (innerCallbackListener != null) {
                                innerCallbackListener!!.taskFailed(this@AsyncTask, null)
                            }
                            // -1 = failed; the stored pick goes back to 0 so it can be retried
                            status = -1
                            if (pickBean != null) {
                                pickBean!!.let { OfflinePickUtil.updateStatus(it, 0) }
                            }
                        }
                    })
                } else {
                    // This path sends method and the parameter list stored by setRequest to url.
                    JustRequestUtil.post(mCtx?.applicationContext, url, method, paramObj, false, object : RequestCallBack<JSONObject>() {
                        override fun onSuccess(response: JSONObject?, msg: String?) {
                            // A success here resets the error text to empty and the code to 0.
                            setErrorMsg("")
                            setErrorCode(0)
                            if (innerCallbackListener != null) {
                                innerCallbackListener!!.taskComplete(this@AsyncTask, response)
                            }
                            status = 2
                            if (pickBean != null) {
                                pickBean!!.let { OfflinePickUtil.updateStatus(it, 2) }
                            }
                        }

                        override fun onFailure(code: Int, msg: String?) {
                            setErrorMsg(msg)
                            setErrorCode(code)
                            if (innerCallbackListener != null) {
                                innerCallbackListener!!.taskFailed(this@AsyncTask, null)
                            }
                            status = -1
                            if (pickBean != null) {
                                pickBean!!.let { OfflinePickUtil.updateStatus(it, 0) }
                            }
                        }
                    })
                }
            } catch (th: Throwable) {
                // Only exceptions thrown while the request is being set up on this thread reach
                // this block, and here the error code keeps its previous value.
                th.printStackTrace()
                // Falls back to toString when the throwable has no message.
                setErrorMsg(th.message ?: th.toString())
                if (innerCallbackListener != null) {
                    innerCallbackListener!!.taskFailed(this@AsyncTask, null)
                }
                status = -1
                if (pickBean != null) {
                    pickBean!!.let { OfflinePickUtil.updateStatus(it, 0) }
                }
            }
        })
    }

    companion object {
        /**
         * Shared by all instances and advanced once in each task's init.
         */
        var TASK_ID = 0
    }


}
