package com.quanoria.uv.invoker;

/**
 * Calls a named method on a target object and reports the outcome.
 */
public interface IMethodInvoker {

    void invoke(Object target, String method, ICallback callback, Object... args);

    /** Outcome of an invocation. */
    interface ICallback {
        void onResult(Object result);

        void onException(Exception e);
    }
}
