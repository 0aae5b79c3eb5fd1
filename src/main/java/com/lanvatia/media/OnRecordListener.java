/*
 * Receives each recorded block as bytes, its computed volume, and errors.
 */
package com.lanvatia.media;

import com.lanvatia.core.OnErrorListener;

public interface OnRecordListener extends OnErrorListener {
	void onRealTimeVolume(double volume);
	void callback(byte audioData[], int offsetInBytes, int sizeInBytes);
}
