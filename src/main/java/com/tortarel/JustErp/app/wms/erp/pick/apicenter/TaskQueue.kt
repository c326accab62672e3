package com.tortarel.JustErp.app.wms.erp.pick.apicenter

/**
 * Contract for queues of AsyncTasks; addTask both enqueues and may start execution.
 */
interface TaskQueue {
    /**
     * 添加并执行任务
     *
     * @param task 任务
     */
    fun addTask(task: AsyncTask)

    /**
     * 移除任务
     *
     * @param task 任务
     */
    fun removeTask(task: AsyncTask)

    /**
     * 销毁
     */
    fun destroy()
}
