/*
 * Adapter that forwards each network state change reported by NetworkReceiver straight to
 * setNetState on the CoreService given at construction.
 */
package com.lanvatia.core;

import com.lanvatia.cube.android.NetworkReceiver;

class NetStateListener implements NetworkReceiver.OnNetStateChangedListener {

    final CoreService service;

    NetStateListener(CoreService service) {
        this.service = service;
    }

    @Override
    public void onNetStateChanged(NetworkReceiver.NetworkType state) {
        service.setNetState(state);
    }

}// end class NetStateListener
