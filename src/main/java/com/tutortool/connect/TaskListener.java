package com.tutortool.connect;

import com.tutortool.base.StatusCode;

/** Callbacks of a request task, delivered on the UI thread. */
public interface TaskListener {
    void onTaskSuccess(int taskId, Object result, StatusCode status);

    void onTaskFailed(int taskId, StatusCode status);
}
