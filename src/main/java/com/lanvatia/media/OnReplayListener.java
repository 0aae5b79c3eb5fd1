/*
 * Replay callbacks: a duration before playback, a result code after, plus errors.
 */
package com.lanvatia.media;

import com.lanvatia.core.OnErrorListener;

public interface OnReplayListener extends OnErrorListener {
	void onBeforeReplay(long duration);

	void onAfterReplay(int resultCode);
}
