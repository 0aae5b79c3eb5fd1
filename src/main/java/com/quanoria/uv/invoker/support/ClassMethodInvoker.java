/*
 * Dispatches a named call to an Invoker looked up in a per-instance map and reports the outcome
 * through an IMethodInvoker callback. The lookup and the call are wrapped in one Runnable that
 * runs on the supplied executor, or inline on the caller's thread when the executor is null.
 */
package com.quanoria.uv.invoker.support;

import com.quanoria.uv.invoker.IMethodInvoker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class ClassMethodInvoker implements IMethodInvoker {
    private final Executor executor;
    private final Map<String, Invoker> invokers;

    public ClassMethodInvoker(final Executor executor) {
        this.executor = executor;

        invokers = new HashMap<String, Invoker>(8);
    }

    @Override
    public void invoke(final Object target, final String methodName,
            final IMethodInvoker.ICallback callback, final Object... args) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Invoker invoker = invokers.get(methodName);
                if (invoker == null) {
                    callback.onException(new Exception("The method doesn't exist!"));
                    return;
                }
                try {
                    Object result = invoker.invoke(target, args);
                    // The callback receives either the Invoker's result or the exception it
                    // throws; an unknown name is reported as an Exception without any Invoker
                    // being called.
                    if (callback != null) callback.onResult(result);
                }
                catch (Exception e) {
                    if (callback != null) callback.onException(e);
                }
            }
        };
        if (executor == null) r.run(); else executor.execute(r);
    }

    public class Invoker {
        public Object invoke(Object target, Object[] args) throws Exception {
            return null;
        }
    }
}
