/*
 * Relays a native engine load result to the caller. On code 0 it stores data[0] as the Engine in
 * CoreImpl.engine and forwards it; otherwise it forwards data[0] as an ErrorCode.ErrorMsg. Unlike
 * CloudLoadCallback, it writes no log.
 */
package com.lanvatia.core.mini;

import com.lanvatia.core.Engine;
import com.lanvatia.cube.util.constant.ErrorCode;

class NativeLoadCallback implements Core.LoadCallback {

    final CoreImpl impl;
    final Core.LoadCallback callback;

    NativeLoadCallback(CoreImpl impl, Core.LoadCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public void onResult(int errorCode, Object... data) {
        if (errorCode == 0) {
            impl.engine = (Engine)data[0];
            callback.onResult(errorCode, impl.engine);
        } else {
            ErrorCode.ErrorMsg errMsg = (ErrorCode.ErrorMsg)data[0];
            callback.onResult(errorCode, errMsg);
        }

    }

}// end class NativeLoadCallback
