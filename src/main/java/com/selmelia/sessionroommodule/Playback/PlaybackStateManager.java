/*
 * Tracks the playback state of recorded streams and reports changes to a delegate. A background
 * HandlerThread checks once per second whether any stream in PlaybackConnection.recordNetStreams
 * is paused or was sought within the last five seconds, and switches between Playing and Seeking
 * accordingly. Other states are set only through setState, and the monitor leaves them untouched.
 * start must be called for the monitor to run, and stop or close ends it.
 */
package com.selmelia.sessionroommodule.Playback;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.selmelia.sessionroommodule.Connection;

public class PlaybackStateManager {
    private static final String TAG = PlaybackStateManager.class.getSimpleName();
    private static final boolean DEBUG = Connection.DEBUG;

    private HandlerThread mStateMonitorThread;
    private Handler mStateMonitorTimer;

    public StateManagerDelegate delegate;

    private State state = State.None;

    public enum State {
        None,
        Inited,
        Parsing,
        Playing,
        Seeking,
        Paused,
        Closed
    }

    public PlaybackStateManager(StateManagerDelegate managerDelegate) {
        super();

        delegate = managerDelegate;
    }

    public void start() {
        // Stopping first means a repeated start replaces the old thread instead of leaving a
        // second monitor running.
        stop();
        mStateMonitorThread = new HandlerThread(TAG);
        mStateMonitorThread.start();

        mStateMonitorTimer = new Handler(mStateMonitorThread.getLooper());

        mStateMonitorTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only Playing and Seeking are monitored; in other states the task just
                // reschedules itself.
                if (state == State.Playing || state == State.Seeking) {
                    boolean isSeeking = false;
                    long curTime = System.currentTimeMillis();
                    for (PlaybackConnection.RecordNetStream recordNetStream: PlaybackConnection.recordNetStreams) {
                        // Example: a seek 3000 ms ago is within 5000 ms, so the state becomes
                        // Seeking. Once 5000 ms pass with no new seek or pause, the next tick
                        // returns it to Playing.
                        if (curTime - recordNetStream.lastSeekSystemTime <= 5000 || recordNetStream.playbackNetStream.isPause) {
                            if (DEBUG) Log.d(TAG,
                                    recordNetStream.publishName + ": state = " + state +
                                    ", curTime: " + curTime +
                                    ", seekTime = " + recordNetStream.lastSeekSystemTime +
                                    ", isPause = " + recordNetStream.playbackNetStream.isPause);
                            isSeeking = true;
                            break;
                        }
                    }
                    if (delegate != null) {
                        // The delegate hears only transitions, not every tick.
                        if (state == State.Playing && isSeeking) {
                            delegate.onStateChanged(State.Seeking);
                        } else if (state == State.Seeking && !isSeeking) {
                            delegate.onStateChanged(State.Playing);
                        }

                    }

                    State orgState = state;
                    state = isSeeking? State.Seeking: State.Playing;
                    if(orgState != state && DEBUG) Log.d(TAG,"state: " + state);
                }
                // Reposts itself so the check repeats every 1000 ms until stop removes pending
                // callbacks.
                mStateMonitorTimer.postDelayed(this, 1000);
            }
        }, 1000);
    }

    public void stop() {
        if (mStateMonitorTimer != null) {
            mStateMonitorTimer.removeCallbacksAndMessages(null);
            mStateMonitorTimer = null;
        }
        if (mStateMonitorThread != null) {
            mStateMonitorThread.quit();
            mStateMonitorThread = null;
        }
    }

    public void close() {
        stop();
    }

    public void setState(State recordState) {
        if(DEBUG) Log.d(TAG, "setState: " + recordState);
        // Notifies the delegate even when the state does not change.
        state  = recordState;

        if (delegate != null) {
            delegate.onStateChanged(state);
        }
    }

    public interface StateManagerDelegate {
        void onStateChanged(State state);
    }
}
