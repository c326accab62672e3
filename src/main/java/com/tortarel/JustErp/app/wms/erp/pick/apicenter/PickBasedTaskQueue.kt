/*
 * Runs queued AsyncTasks one at a time in FIFO order and acts as each task's inner callback.
 * addTask starts the head task only when the queue was idle. taskComplete and taskFailed both lead
 * to finishTask, which drops the head unless its error code is a network error. finishTask then
 * forwards the result to the task's uiListener and schedules the next head on the main thread
 * after 500 ms. A network failure is restarted in place until MAX_RETRIES starts have been used,
 * and only then is it finished.
 */
package com.tortarel.JustErp.app.wms.erp.pick.apicenter

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.CallResponse
import java.util.HashSet
import java.util.LinkedList
import java.util.Queue

class PickBasedTaskQueue : TaskQueue, Task.TaskListener {
    private val TAG = "pick-Task-queue"
    /**
     * Main-looper handler, so every launch after the first runs on the UI thread.
     */
    private val UI_HANDLER = Handler(Looper.getMainLooper())
    val taskQueue: Queue<AsyncTask> = LinkedList()
    val taskIdSet: HashSet<String> = HashSet()
    private var sizeChangeListener: OnQueueSizeChangeListener? = null

    fun setOnQueueSizeChangeListener(listener: OnQueueSizeChangeListener?) {
        this.sizeChangeListener = listener
    }

    override fun addTask(task: AsyncTask) {
        taskQueue.offer(task)
        taskIdSet.add(task.taskId)

        // A size of 1 after the offer means the queue was empty, so only the first task of an idle
        // queue starts here; later tasks are started by finishTask.
        if (taskQueue.size == 1 && !isRunning) {
            launchNextTask()
        }

        sizeChangeListener?.onQueueSizeChanged(taskQueue.size)
    }

    override fun removeTask(task: AsyncTask) {}
    val size: Int
        get() = taskQueue.size

    fun isEmpty(): Boolean = taskQueue.isEmpty()

    fun clearQueue() {
        taskQueue.clear()
    }

    fun getTaskQueueDescription(): String {
        // Example: tasks with ids a and b give "[a,b,]", including the trailing comma.
        var description = "["
        for (task in taskQueue) {
            description += task.taskId + ","
        }
        description += "]"
        return description
    }

    val currentTask: AsyncTask
        get() = taskQueue.peek()

    override fun destroy() {
        isRunning = false
    }

    private var isRunning = false

    /**
     * Peeks rather than polls, so the task stays at the head while it runs and finishTask can
     * decide whether to drop it; runCount is reset to 1, so a kept task that is relaunched here
     * gets a fresh set of retries.
     */
    private fun launchNextTask() {
        val task = taskQueue.peek()
        if (task == null) {
            DebugLog.e(TAG, "impossible: NO task in queue, unexpected!")
        } else {
            DebugLog.e(TAG, "start task (" + task.taskId + ")")
            task.setInnerCallback(this)
            task.start()
            isRunning = true
            runCount = 1
        }
    }

    override fun taskComplete(task: AsyncTask?, json: JSONObject?) {
        DebugLog.e(TAG, "task (" + task?.taskId + ") complete")
        finishTask(task, null, json)
    }

    override fun taskFailed(task: AsyncTask?, error: Throwable?) {
        if (task == null) {
            return
        }
        if (CallResponse.isNetError(task.errorCode)) {
            // runCount counts starts: the launch sets 1 and retries raise it to 2 and 3, so a
            // third network failure (3 < 3 is false) goes to finishTask.
            if (runCount < MAX_RETRIES) {
                sizeChangeListener?.onQueueSizeChanged(taskQueue.size)
                if (taskQueue.size > 0) {
                    // network error: retry the same task
                    runCount++
                    DebugLog.w(
                        TAG,
                        "task (" + task.taskId + ") failed, try again. runCount: $runCount"
                    )
                    task.setInnerCallback(this)
                    task.start()
                }
            } else {
                finishTask(task, error, null)
            }
        } else {
            finishTask(task, error, null)
        }
    }

    private var runCount = 0
    private val MAX_RETRIES = 3

    private fun finishTask(task: AsyncTask?, error: Throwable?, json: JSONObject?) {
        isRunning = false

        if (task == null) {
            return
        }


        // A task with a network error is not polled, so it stays at the head and launchNextTask
        // restarts that same task 500 ms later.
        if (!CallResponse.isNetError(task.errorCode)) {
            // 逻辑完成，移除
            taskQueue.poll()
            DebugLog.i(TAG, "task (" + task.taskId + ") code200 移除")

        } else {
            DebugLog.e(TAG, "task (" + task.taskId + ") 非200 保留")
        }
        // An empty errorMsg selects taskComplete and anything else selects taskFailed; exceptions
        // thrown by the UI listener are caught, so the queue keeps advancing.
        try {
            if (StringUtil.isEmpty(task.errorMsg)) {
                if (task.uiListener != null) {
                    task.uiListener!!.taskComplete(task, json)
                }
            } else {
                if (task.uiListener != null) {
                    task.uiListener!!.taskFailed(task, error)
                }
            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, "", e)
        }

        // Detaches this queue as the task's inner callback before the size is reported and the
        // next launch is scheduled.
        task.setInnerCallback(null)
        sizeChangeListener?.onQueueSizeChanged(taskQueue.size)

        if (!taskQueue.isEmpty()) {
            UI_HANDLER.postDelayed({ launchNextTask() }, 500)
        }
    }

    interface OnQueueSizeChangeListener {
        fun onQueueSizeChanged(size: Int)
    }

}
