/*
 * Base class for the video decoders that StreamPlayer drives. initial runs from this constructor,
 * before any subclass field initializers. doRelease clears isPlaying before calling release, whose
 * base version drops the view.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.view.SurfaceView;

public abstract class VideoDecoder{
    public long timestamp = 0;
    protected SurfaceView videoView;
    protected boolean isPlaying = true;
    protected boolean isPause = false;
    protected int width;
    protected int height;
    public VideoDecoder(){
        initial();
    }
    protected abstract void initial();
    public final void doRelease(){
        isPlaying = false;
        release();
    }
    public final void doDecode(byte[] input, int rTime, long timestamp){
        decode(input, rTime, timestamp);
    }
    /**
     * Caches the view's current size; a null view keeps the previous width and height.
     */
    public void attachVideoView(SurfaceView videoView){
        this.videoView = videoView;
        if(videoView != null){
            this.width = videoView.getWidth();
            this.height = videoView.getHeight();
        }
    }
    public abstract void pause();
    public abstract void resume();
    protected abstract void decode(byte[] input, int rTime, long timestamp);
    protected void release(){
        videoView = null;
    }
    public abstract void clearBuffer();
}
