/*
 * Broadcast receiver that maps the active network reported by ConnectivityManager to WIFI, MOBILE
 * or UNKNOWN and forwards the result to the one listener set with setNetStateListener; setting a
 * new listener replaces the old one.
 */
package com.lanvatia.cube.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态变化广播接收器
 */
public class NetworkReceiver extends BroadcastReceiver {

	public enum NetworkType {
		WIFI, MOBILE, UNKNOWN
	}

	public interface OnNetStateChangedListener {
		void onNetStateChanged(NetworkType type);
	}

	private OnNetStateChangedListener netStateListener;

	public void setNetStateListener(OnNetStateChangedListener listener) {
		this.netStateListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener the connectivity service is not even queried.
		if (netStateListener == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or any type other than Wi-Fi or mobile, is reported as UNKNOWN.
		NetworkType type = NetworkType.UNKNOWN;
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			type = NetworkType.WIFI;
		} else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			type = NetworkType.MOBILE;
		}
		netStateListener.onNetStateChanged(type);
	}
}
