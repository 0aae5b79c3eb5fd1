/*
 * Notified when recording starts and when it stops.
 */
package com.lanvatia.media;

public interface OnRecordStateListener {
	void onStart();

	void onStop();
}
