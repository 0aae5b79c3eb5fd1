/*
 * Plays one audio URL at a time through a single MediaPlayer, starting at a millisecond offset.
 * start either seeks the existing player or tears it down and prepares a new one asynchronously;
 * onPrepared then applies the stored offset and starts playback. targetVideoUrl marks the loaded
 * source and is emptied on completion or release, so the next start for that URL builds a new
 * player.
 */
package com.selmelia.sessionroomlibrary.base;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class MediaPlayerManager implements MediaPlayer.OnPreparedListener {
    MediaPlayer player = null;
    String targetVideoUrl;
    private int pendingSeek;

    public MediaPlayerManager() {

    }

    public void start(String url, long seekTo) {
        // The seek-only path needs a player that exists, is not playing and still holds this URL;
        // in any other case a new player is opened.
        if (player!= null&&!player.isPlaying()&&!TextUtils.isEmpty(targetVideoUrl )&&targetVideoUrl.equals(url)) {
            // seekTo takes milliseconds, as the offset is given.
            player.seekTo((int) seekTo);
        } else {
            targetVideoUrl = url;
            openMp3(seekTo);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // An offset of zero skips the seek, so playback begins at the start.
        if (pendingSeek > 0) player.seekTo(pendingSeek);
        player.start();
    }

    private void openMp3(long seekTo) {
        if (targetVideoUrl == null) return;

        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }

        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    targetVideoUrl = "";
                }
            });
            player.setDataSource(targetVideoUrl);
            pendingSeek = (int) seekTo;
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(MediaPlayerManager.class.getSimpleName(), "Unable to open content: " + targetVideoUrl, e);
        } catch (IllegalArgumentException e) {
            Log.e(MediaPlayerManager.class.getSimpleName(), "Unable to open content: " + targetVideoUrl, e);
        }
    }

    public void release() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
            targetVideoUrl = "";
        }
    }
}
