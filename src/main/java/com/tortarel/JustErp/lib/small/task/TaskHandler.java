/*
 * Runs listener-defined work off the UI thread with Bolts and tracks which runs are still pending.
 * asyncTask hands onConnection to the background executor through a TaskCompletionSource. A
 * continuation on the UI thread then routes the outcome to onCancel, onException or onProcessData
 * and drops the source from taskList. addTaskList and removeTaskList fire onProcessStart when that
 * list goes from empty to one entry and onProcessFinish when it empties. taskList has no locking,
 * and the continuations touch it on the UI thread, so other calls that change it need that same
 * thread.
 */
package com.tortarel.JustErp.lib.small.task;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class TaskHandler {

    private OnTaskHandlerListener mOnTaskHandlerListener;
    private OnTaskStatusListener mOnTaskStatusListener;
    /**
     * Holds sources that have started and have not yet been removed; its size moving between zero
     * and non-zero drives the status listener.
     */
    private ArrayList<TaskCompletionSource<Object>> taskList = new ArrayList<>();

    public TaskHandler(OnTaskHandlerListener onTaskHandler) {
        this.mOnTaskHandlerListener = onTaskHandler;
    }

    public void setOnTaskStatusListener(OnTaskStatusListener listener) {
        this.mOnTaskStatusListener = listener;
    }

    /**
     * Starts the callable on the executor and returns its source at once, and a thrown exception
     * becomes the task's error. If the source is cancelled before the call finishes, setResult
     * throws because the task is already complete, and trySetError then leaves the cancelled state
     * in place.
     */
    public static <TResult> TaskCompletionSource<TResult> callAndReturnTaskCompletionSource(
            final Callable<TResult> callable,
            Executor executor) {
        final TaskCompletionSource<TResult> tcs = Task.create();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tcs.setResult(callable.call());
                } catch (Exception e) {
                    tcs.trySetError(e);
                }
            }
        });
        return tcs;
    }

    public TaskCompletionSource<Object> asyncTask(final int action, final Object... params) {
        // The null check runs on the background thread, so a missing listener shows up as a
        // faulted task rather than as a throw from asyncTask.
        TaskCompletionSource taskCompletionSource = callAndReturnTaskCompletionSource(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (mOnTaskHandlerListener == null) {
                    throw new IllegalArgumentException("mOnTaskHandlerListener can not be null.");
                }
                return mOnTaskHandlerListener.onConnection(action, params);
            }
        }, Task.BACKGROUND_EXECUTOR);
        // The continuation runs on the UI thread, so when asyncTask itself is called there, the
        // add below finishes before this continuation can remove the source.
        taskCompletionSource.getTask().continueWith(new Continuation<Object, Object>() {

            @Override
            public Object then(Task<Object> objectTask) throws Exception {
                // With no listener, the source is still removed before the throw, and the throw
                // only faults the continuation's own task.
                if (mOnTaskHandlerListener == null) {
                    removeTaskList(taskCompletionSource);
                    throw new IllegalArgumentException("mOnTaskHandlerListener can not be null.");
                }
                try {
                    if (objectTask.isCancelled()) {
                        mOnTaskHandlerListener.onCancel(action, params);
                    } else if (objectTask.isFaulted()) {
                        mOnTaskHandlerListener.onException(action, objectTask.getError(), params);
                    } else {
                        mOnTaskHandlerListener.onProcessData(action, objectTask.getResult(), params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                removeTaskList(taskCompletionSource);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        // If the work has already finished by now, addTaskList skips it, so no start or finish
        // event is fired for this run.
        addTaskList(taskCompletionSource);
        return taskCompletionSource;
    }

    /**
     * The source is removed before it is cancelled, so onProcessFinish can fire before the
     * continuation's onCancel. Returns false for null or for a source that has already completed.
     */
    public boolean cancelTask(TaskCompletionSource<Object> taskCompletionSource) {
        if (taskCompletionSource != null) {
            removeTaskList(taskCompletionSource);
            return taskCompletionSource.trySetCancelled();
        }
        return false;
    }

    public OnTaskHandlerListener getTaskHandlerListener() {
        return mOnTaskHandlerListener;
    }

    private void addTaskList(TaskCompletionSource<Object> taskCompletionSource) {
        if (taskCompletionSource != null && !taskCompletionSource.getTask().isCompleted()) {
            if (mOnTaskStatusListener != null && taskList.isEmpty()) {
                mOnTaskStatusListener.onProcessStart();
            }
            taskList.add(taskCompletionSource);
        }
    }

    private void removeTaskList(TaskCompletionSource<Object> taskCompletionSource) {
        if (taskCompletionSource != null) {
            // onProcessFinish fires whenever a removal of a listed task leaves the list empty.
            if (taskList.remove(taskCompletionSource) && mOnTaskStatusListener != null
                    && taskList.isEmpty()) {
                mOnTaskStatusListener.onProcessFinish();
            }
        }
    }

    /**
     * The list is cleared here and onProcessFinish is called once. Each cancelled task's continuation
     * later calls onCancel on the UI thread.
     */
    public void cancelAllTask() {
        // After the clear, each continuation's removeTaskList finds nothing to remove, so
        // onProcessFinish is not fired a second time.
        if (taskList != null && !taskList.isEmpty()) {
            for (TaskCompletionSource<Object> completionSource : taskList) {
                if (completionSource != null) {
                    completionSource.trySetCancelled();
                }
            }
            taskList.clear();
            if (mOnTaskStatusListener != null) {
                mOnTaskStatusListener.onProcessFinish();
            }
        }
    }

    /**
     * True while at least one listed run has not yet been removed by its continuation or by a
     * cancel.
     */
    public boolean hasTaskRunning() {
        return !taskList.isEmpty();
    }

    public interface OnTaskStatusListener {
        public void onProcessStart();

        public void onProcessFinish();
    }
}
