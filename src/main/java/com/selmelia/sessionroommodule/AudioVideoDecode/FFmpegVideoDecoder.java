/*
 * Decodes queued compressed video frames through a native FFmpeg context and draws them onto
 * videoView on a background print thread. decode() enqueues frames, and the print thread polls
 * them, advances streamPlayer's video clock, decodes and paints. The print thread keeps video in
 * step with audio by dropping frames that lag audioTimestamp and waiting while video runs ahead.
 * In ARMaskMode a second thread repeatedly redraws an overlay over the latest decoded bitmap.
 * initial() must create the native context before frames are decoded, and release() joins the
 * workers before freeing the bitmap, queue and context.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.FFmpegNDK;
import com.selmelia.sessionroommodule.Utilities.SizeRef;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class FFmpegVideoDecoder extends VideoDecoder{
    /**
     * Filled by decode, drained by the print worker or by clearBuffer; the concurrent queue lets
     * these run on different threads.
     */
    public ConcurrentLinkedQueue<VideoFrame> videoFrames = new ConcurrentLinkedQueue<VideoFrame>();
    /**
     * Native decoder state created in initial(), used by every videodecode2 call and freed in
     * release().
     */
    private ByteBuffer videoNdkContext;
    private Thread printThread;
    private StreamPlayer streamPlayer;
    /**
     * Video is dropped when its clock trails audio by more than this, in stream timestamp units.
     */
    private final int VIDEO_TOO_SLOW_THREDHOLD = 1500;
    /**
     * The print worker waits while video is ahead of audio by more than this.
     */
    private final int VIDEO_TOO_FAST_THREDHOLD = 200;
    private Thread maskThread;

    private VideoFrame videoFrame;
    /**
     * The last drawn frame, which MaskPrintWorker reads for its overlay.
     */
    public Bitmap videoBitmap;

    public FFmpegVideoDecoder(StreamPlayer streamPlayer) {
        this.streamPlayer = streamPlayer;
        // Both workers start at once, and each exits its loop as soon as it sees isPlaying false.
        printThread = new Thread(new VideoPrintWorker(), "Video Print");
        printThread.start();
        if (Connection.ARMaskMode) {
            maskThread = new Thread(new MaskPrintWorker(), "Mask Print");
            maskThread.start();
        }
    }

    @Override
    public void clearBuffer() {
        Log.d("sessionroommodule", "FFmpegVideoDecoder clearBuffer");
        // Discarded frames still move the video clock forward, so it matches the point playback
        // would have reached. For example, two frames with timestamp -1 and rTime 40 add 80.
        while (videoFrames.size() > 0) {
            VideoFrame videoFrame = videoFrames.poll();
            if (videoFrame == null)
                break;
            if (videoFrame.timestamp != -1)
                streamPlayer.videoTimestamp = videoFrame.timestamp;
            else
                streamPlayer.videoTimestamp += videoFrame.rTime;
        }
    }

    @Override
    protected void initial() {
        int codecId = getCodecId();
        if (codecId == 22)
            Log.d("sessionroommodule", "video codec: FLV1");
        else if (codecId == 28)
            Log.d("sessionroommodule", "video codec: H264");
        else
            Log.d("sessionroommodule", "video codec: " + codecId);
        // The context is selected by codec id, so subclasses decide FLV1 or H264 decoding.
        videoNdkContext = FFmpegNDK.NdkContextInit(codecId);
    }

    @Override
    protected void decode(byte[] input, int rTime, long timestamp) {
        VideoFrame videoFrame = new VideoFrame(input, rTime, timestamp);
        videoFrames.add(videoFrame);
    }

    @Override
    protected void release() {
        super.release();
        if (printThread != null) {
            try {
                // Waits at most 2000 ms per worker, so release returns even if a worker is still
                // sleeping in a sync wait.
                printThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (maskThread != null) {
            try {
                maskThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (videoBitmap != null) {
            videoBitmap.recycle();
            videoBitmap = null;
        }
        if (videoFrames != null) {
            videoFrames.clear();
        }
        // Freed only after the joins, so workers that have exited no longer use it.
        if (videoNdkContext != null) {
            FFmpegNDK.NdkContextRelease(videoNdkContext);
            videoNdkContext = null;
        }
        streamPlayer = null;
    }

    @Override
    public void pause(){
        isPause =true;
    }

    @Override
    public void resume(){
        isPause =false;
    }

    protected abstract int getCodecId();

    /**
     * A timestamp of -1 means there is no absolute time, and rTime is then added to the clock as a
     * delta.
     */
    public class VideoFrame {
        Bitmap frame = null;
        int rTime = 0;
        long timestamp = -1;
        byte[] buffer;

        public VideoFrame(byte[] buffer, int rTime, long timestamp) {
            this.buffer = buffer;
            this.rTime = rTime;
            this.timestamp = timestamp;
        }
    }

    /**
     * The loop polls the queue, updates the clock, drops or decodes each frame, waits for audio,
     * then paints it.
     */
    private class VideoPrintWorker implements Runnable {
        @Override
        public void run() {
            while (isPlaying) {
                while (isPause && isPlaying) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (videoFrames.size() > 0) {

                    videoFrame = videoFrames.poll();
                    if (videoFrame == null)
                        continue;

                    // The clock is updated before the drop checks, so dropped frames still advance
                    // it.
                    if (streamPlayer != null)
                    {
                        if (videoFrame.timestamp != -1)
                            streamPlayer.videoTimestamp = videoFrame.timestamp;
                        else
                            streamPlayer.videoTimestamp += videoFrame.rTime;
                    }

                    // For example, video at 1000 and audio at 3000 gives 1000 + 1500 < 3000, so
                    // the frame is skipped without decoding.
                    if ((streamPlayer != null) && (streamPlayer.videoTimestamp + VIDEO_TOO_SLOW_THREDHOLD < streamPlayer.audioTimestamp) && isPlaying) {
                        if (Connection.DEBUG_STREAMING)
                            Log.d("sessionroommodule", "[display][" + streamPlayer.publishName + "] video too slow (" + VIDEO_TOO_SLOW_THREDHOLD + ") => drop it, videoTimestamp " + streamPlayer.videoTimestamp);
                        continue;
                    } else if ((streamPlayer != null) && streamPlayer.videoTimestamp == 0) {
                        if (Connection.DEBUG_STREAMING)
                            Log.d("sessionroommodule", "[display] video timestamp is 0 => drop it");
                        continue;
                    }

                    // Sized at 4 bytes per pixel for the current width × height.
                    ByteBuffer videoBufer = ByteBuffer.allocateDirect((width * height) * 4);
                    // the first byte of the frame is skipped before decoding
                    byte[] videoBuffer2 = Arrays.copyOfRange(videoFrame.buffer, 1, videoFrame.buffer.length);
                    SizeRef sizeref = new SizeRef(width, height);
                    // Returns the number of bytes written and updates sizeref with the decoded
                    // dimensions.
                    int buf_size = FFmpegNDK.videodecode2(videoNdkContext, videoBuffer2, videoBufer, sizeref);
                    int decodedVideoWidth = sizeref.getWidth();
                    int decodedVideoHeight = sizeref.getHeight();

                    byte[] videoArray = Arrays.copyOfRange(videoBufer.array(), 0, buf_size);

                    // Reinterprets the pixel bytes as ints in native order, giving buf_size / 4
                    // pixels.
                    IntBuffer intBuf = ByteBuffer.wrap(videoArray)
                            .order(ByteOrder.nativeOrder()).asIntBuffer();
                    int[] array = new int[intBuf.remaining()];
                    intBuf.get(array);

                    // An empty result means the decoder produced no picture, so nothing is drawn
                    // and the clock is not waited on.
                    if (array.length > 0) {
                        try {
                            // For example, video at 5000 and audio at 4700 gives 5200 > 4700, so
                            // the thread sleeps in 10 ms steps until audio catches up or playback
                            // stops.
                            while ((streamPlayer != null) && (streamPlayer.videoTimestamp + VIDEO_TOO_FAST_THREDHOLD > streamPlayer.audioTimestamp) && isPlaying) {
                                if (Connection.DEBUG_STREAMING)
                                    Log.d("sessionroommodule", "[display][" + streamPlayer.publishName + "] video too fast (" + VIDEO_TOO_FAST_THREDHOLD + ") => wait for audio, videoTimestamp " + streamPlayer.videoTimestamp);
                                Thread.sleep(10);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            if ((videoView != null) && (videoView.getVisibility() == View.VISIBLE)) {
                                Canvas c = videoView.getHolder().lockCanvas();
                                if (c != null) {
                                    // In mask mode the bitmap is built at the view size and drawn
                                    // unscaled; otherwise it is built at the decoded size and
                                    // scaled into width × height.
                                    if (Connection.ARMaskMode) {
                                        if (decodedVideoWidth % 2 != 0)
                                            Log.e("sessionroommodule", "FaceDetector invalid because width=" + decodedVideoWidth + " is not even.");
                                        videoBitmap = Bitmap.createBitmap(array, width, height, Bitmap.Config.RGB_565);
                                        c.drawBitmap(videoBitmap, 0, 0, null);
                                    } else {
                                        videoBitmap = Bitmap.createBitmap(array, decodedVideoWidth, decodedVideoHeight, Bitmap.Config.ARGB_8888);
                                        c.drawBitmap(videoBitmap, null, new Rect(0, 0, width, height), null);
                                    }
                                    videoView.getHolder().unlockCanvasAndPost(c);
                                    if (Connection.DEBUG_STREAMING)
                                        if (streamPlayer != null)
                                            Log.d("sessionroommodule", "[display][" + streamPlayer.publishName + "] videoTimestamp " + streamPlayer.videoTimestamp);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The 1 ms pause keeps the loop from spinning when the queue is empty.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (Connection.DEBUG) Log.d("sessionroommodule", "VideoPrintWorker Finish");
        }
    }

    /**
     * It clears the canvas and lets consultantMask draw over the latest videoBitmap, for as long
     * as a mask is set.
     */
    private class MaskPrintWorker implements Runnable {
        @Override
        public void run() {
            Canvas c;

            while (isPlaying) {
                while (isPause && isPlaying) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (Connection.consultantMask != null) {
                    c = videoView.getHolder().lockCanvas();
                    if (c != null) {
                        c.drawColor(0, PorterDuff.Mode.CLEAR);
                        try {
                            Connection.consultantMask.draw(c, videoBitmap);
                        }catch(Exception e){
                            Log.d("sessionroommodule","Drawing consultant mask error occurred");
                        }
                        videoView.getHolder().unlockCanvasAndPost(c);
                    }
                }
            }
            // After playback stops, the surface is cleared once so that no stale overlay remains.
            c = videoView.getHolder().lockCanvas();
            if (c != null) {
                c.drawColor(0, PorterDuff.Mode.CLEAR);
                videoView.getHolder().unlockCanvasAndPost(c);
            }

            if (Connection.DEBUG) Log.d("sessionroommodule", "MaskPrintWorker Finish");
        }
    }
}
