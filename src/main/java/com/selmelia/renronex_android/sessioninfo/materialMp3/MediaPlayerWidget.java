/*
 * Wraps one MediaPlayer that plays an MP3 from a downloaded copy or from its url, and reports
 * progress about once a second. start reuses or creates the player, resets it, sets the prepare,
 * completion and error callbacks, and prepares it asynchronously. Playback begins only in
 * onPrepared, which also starts the position reports. isPlaying answers from the STATE field, not
 * from the player. The position handler queues its next report only while that state is playing,
 * so completion, error, reset and release all end the report loop.
 */
package com.selmelia.renronex_android.sessioninfo.materialMp3;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaPlayerWidget {

    /**
     * Created on the first report and then reused; reset and release remove its pending messages.
     */
    private GetPostionHandler getPostionHandler;
    public static final int PLAY_POSTION = 0x55;
    private static final int STATUS_PLAYING = 0x11;
    private static final int STATUS_STOP = 0x12;
    public static final int PLAY_DELAY = 1000;
    public static  final int STARTED =0x13;
    public static  final int NOT_STARTED =0x14;
    private MediaPlayer mediaPlayer;
    /**
     * Set to playing as soon as prepareAsync is called, so isPlaying is already true while the
     * file is still being prepared.
     */
    private int STATE=STATUS_STOP;
    private OnMp3PlayListener onMp3PlayListener;

    public MediaPlayerWidget(){
        STATE=STATUS_STOP;
    }


    public int start(String path){

        if(mediaPlayer==null) {
            mediaPlayer = new MediaPlayer();
        }
        // Stops any current track and clears pending reports, which returns the player to the idle
        // state that setDataSource needs.
        reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                schedulePositionReport();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                STATE=STATUS_STOP;
                if (onMp3PlayListener != null) {
                    onMp3PlayListener.onCompletion();
                }
            }
        });

        // An error drops the state to stopped and sends the listener the same onCompletion call as
        // a normal end, so the listener cannot tell the two apart.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                STATE=STATUS_STOP;
                if (onMp3PlayListener != null) {
                    onMp3PlayListener.onCompletion();
                }
                return false;
            }
        });
        // Prefer a previously downloaded copy, fall back to streaming the url
        String localPath= Mp3DownLoader.getFileFromLoacal(path);
        // An empty result means no copy was found in the download folder, so the original url is
        // streamed instead.
        if(TextUtils.isEmpty(localPath)){
            localPath=path;
        }
        try {
            mediaPlayer.setDataSource(localPath);
        } catch (IOException e) {
            e.printStackTrace();
            // The state is still stopped from reset, and nothing is prepared.
            return NOT_STARTED;
        }

        STATE=STATUS_PLAYING;
        mediaPlayer.prepareAsync();



        return STARTED;
    }

    public void reset() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

        }
        STATE=STATUS_STOP;
        if(getPostionHandler!=null){
            getPostionHandler.removeMessages(PLAY_POSTION);
        }

    }

    public void release(){

        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;

        }
        STATE=STATUS_STOP;
        if(getPostionHandler!=null){
            getPostionHandler.removeMessages(PLAY_POSTION);
        }


    }

    /**
     * True from start until completion, error, reset or release, including the time spent
     * preparing.
     */
    public boolean isPlaying() {
        return STATE == STATUS_PLAYING;
    }

    /**
     * Stops and releases the player, like release() above.
     */
    public void destory() {
        reset();
        STATE=STATUS_STOP;
        release();
        mediaPlayer=null;

    }


    /**
     * onPlayDurtion receives the current position and the total length in milliseconds;
     * onCompletion fires both at the normal end and after an error.
     */
    public interface OnMp3PlayListener{
        public void onPlayDurtion(int current,int all);
        public void onCompletion();
    }

    public void setOnCompletionListener(OnMp3PlayListener l){

        onMp3PlayListener=l;
    }

    private void schedulePositionReport(){
        if(getPostionHandler==null){
            getPostionHandler=new GetPostionHandler(this);
        }
        Message message=getPostionHandler.obtainMessage();
        message.what=PLAY_POSTION;
        // Uses a fixed 1000 ms delay, the same value as PLAY_DELAY.
        getPostionHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Runs on the main looper and holds the widget only weakly, so a queued message does not keep
     * a discarded widget alive.
     */
    public static class GetPostionHandler extends Handler {
        private WeakReference<MediaPlayerWidget> mediaPlayerWidgetWeakReference;
        public GetPostionHandler(MediaPlayerWidget playWedgit){
            super(Looper.getMainLooper());
           mediaPlayerWidgetWeakReference=new WeakReference<>(playWedgit);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case PLAY_POSTION:
                    MediaPlayerWidget playWedgit=mediaPlayerWidgetWeakReference.get();
                    if(playWedgit!=null&&playWedgit.onMp3PlayListener!=null){
                        // A report is sent and the next one queued only while the widget says it
                        // is playing; once playback stops, the chain ends on its own.
                        if(playWedgit.mediaPlayer!=null&&playWedgit.isPlaying()) {
                            playWedgit.onMp3PlayListener.onPlayDurtion(playWedgit.mediaPlayer.getCurrentPosition(), playWedgit.mediaPlayer.getDuration());
                            playWedgit.schedulePositionReport();
                        }
                    }
                    break;
            }
        }
    }
}
