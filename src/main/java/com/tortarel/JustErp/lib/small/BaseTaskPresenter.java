package com.tortarel.JustErp.lib.small;

import com.tortarel.JustErp.lib.small.task.OnTaskHandlerListener;
import com.tortarel.JustErp.lib.small.task.TaskHandler;

/**
 * Base of the presenters that run work off the UI thread: asyncTask(action, params) calls
 * onConnection(action, params) on a background thread, then onProcessData with its result (or
 * onException / onCancel) on the UI thread. Subclasses override the callbacks for their actions.
 */
public class BaseTaskPresenter implements OnTaskHandlerListener {

    private final TaskHandler mTaskHandler = new TaskHandler(this);

    public void asyncTask(int action, Object... params) {
        mTaskHandler.asyncTask(action, params);
    }

    @Override
    public Object onConnection(int action, Object... params) throws Exception {
        return null;
    }

    @Override
    public void onException(int action, Exception e, Object... params) {
        e.printStackTrace();
    }

    @Override
    public void onCancel(int action, Object... params) {
    }

    @Override
    public void onProcessData(int action, Object result, Object... params) throws Exception {
    }
}
