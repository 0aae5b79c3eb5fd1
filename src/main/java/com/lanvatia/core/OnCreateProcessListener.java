/*
 * Declares a callback that receives a status and an Engine on completion, plus whatever
 * OnErrorListener declares.
 */
package com.lanvatia.core;

/**
 * 引擎初始化回调
 */
public interface OnCreateProcessListener extends OnErrorListener {
    void onCompletion(int status, Engine engine);
}
