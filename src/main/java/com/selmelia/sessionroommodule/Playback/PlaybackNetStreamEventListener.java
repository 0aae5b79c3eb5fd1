/*
 * Handles status events of one recorded playback stream, chiefly the end of a seek. When a seek
 * completes, it clears the stream's seeking flag and video buffer. For the presenter, it also
 * drops queued whiteboard events. If a global presenter seek was waiting for recovery, it sets
 * PlaybackConnection.doRecoverWb so that the presenter's PlaybackNetStream timer rebuilds the
 * whiteboard on its next time code. The other callbacks do nothing.
 */
package com.selmelia.sessionroommodule.Playback;

import android.util.Log;

import com.quanoria.uv.client.rtmp.INetStream;
import com.selmelia.sessionroommodule.Connection;

import java.util.Map;

public class PlaybackNetStreamEventListener implements INetStream.IListener{

    PlaybackConnection.RecordNetStream recordNetStream;
    public PlaybackNetStreamEventListener(PlaybackConnection.RecordNetStream recordNetStream){
        this.recordNetStream = recordNetStream;
    }

    @Override
    public void onAsyncError(INetStream iNetStream, String s, Exception e) {
    }

    @Override
    public void onIOError(INetStream iNetStream, String s) {
    }

    @Override
    public void onNetStatus(INetStream iNetStream, Map<String, Object> map) {
        // A status map without a code gives null, and switching on a null String throws
        // NullPointerException.
        String code = (String) map.get("code");

        switch (code) {
            case "NetStream.Seek.Notify": {
                // Clearing isSeeking lets onTimeCodeEvent and onCuePointEvent queue events again.
                recordNetStream.isSeeking = false;
                    ((PlaybackReceiver)recordNetStream.netStream.getVideo()).clearBuffer();
                    if (recordNetStream.isPresenter) {
                        // Events queued before the seek belong to the old position.
                        synchronized (recordNetStream.playbackNetStream.sessionEvents) { recordNetStream.playbackNetStream.sessionEvents.clear(); }

                        if (PlaybackConnection.isSeeking) {
                            if (Connection.DEBUG)
                                Log.d("sessionroommodule", "Presenter seek finish");
                            PlaybackConnection.isSeeking = false;
                            // Recovery is handed to the timer thread by flag rather than done
                            // here, and each pending isNeedRecover becomes doRecoverWb only once.
                            if (PlaybackConnection.isNeedRecover) {
                                PlaybackConnection.isNeedRecover = false;
                                PlaybackConnection.doRecoverWb = true;
                            }
                        }
                    }
                break;
            }
            case "NetStream.Unpause.Notify": {
                if (Connection.DEBUG)
                    Log.d("sessionroommodule", recordNetStream.publishName + " unpause");
                break;
            }
            default:

                break;
        }

    }

    @Override
    public void onCuePoint(INetStream iNetStream, Map<String, Object> map) {
    }

    @Override
    public void onMetaData(INetStream iNetStream, Map<String, Object> map) {
    }

    @Override
    public void onPlayStatus(INetStream iNetStream, Map<String, Object> map) {
    }
}
