/*
 * A Runnable that loads the core by calling the service's miniCore.load with the stored context
 * and create parameters. It passes itself into the EngineLoadCallback, so the callback reaches the
 * service, the listener and the caller's class, method and file names through this task's fields.
 */
package com.lanvatia.core;

import android.content.Context;

import com.lanvatia.cube.param.CoreCreateParam;

class EngineLoadTask implements Runnable {
    
    EngineLoadTask(CoreService service,  Context context, CoreCreateParam createParam, final OnCreateProcessListener listener, String className, String methodName, String fileName) {
        this.service = service;
        this.context = context;
        this.param = createParam;
        this.listener = listener;
        this.className = className;
        this.methodName = methodName;
        this.fileName = fileName;

    }

    @Override
    public void run() {
        service.miniCore.load(context, param, new EngineLoadCallback(this));
    }

    final CoreService service;
    final Context context;
    final CoreCreateParam param;
    final OnCreateProcessListener listener;
    final String className;
    final String methodName;
    final String fileName;
}
