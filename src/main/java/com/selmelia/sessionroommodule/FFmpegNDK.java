/*
 * Exposes native audio and video codec routines to Java as static methods, loading the native
 * libraries once when the class is first used. Native state is held in ByteBuffer contexts
 * returned by the init methods, passed into the encode, decode and resample calls, and handed to
 * NdkContextRelease to free.
 */
package com.selmelia.sessionroommodule;

import android.util.Log;

import com.selmelia.sessionroommodule.Utilities.SizeRef;

import java.nio.ByteBuffer;

public class FFmpegNDK {
    static {
        try {
            System.loadLibrary("avutil-54");
            System.loadLibrary("swresample-1");
            System.loadLibrary("avcodec-56");
            System.loadLibrary("swscale-3");
            System.loadLibrary("decoding");
        }catch (Exception ex){
            Log.e("failed loading:", ex.getMessage());
        }

    }

    public native static void init();
    public native static byte[] audioencode(ByteBuffer voiceContext, byte[] audiobuffer,  ByteBuffer outbuffer, int readsize);
    public native static int audiodecode(ByteBuffer voiceContext, byte[] audiobuffer,  ByteBuffer outbuffer, int buffersize, int readsize);
    public native static int pcmresample(byte[] pcmbuf, ByteBuffer context, int setsize, int flag);
    public native static ByteBuffer encodeNdkContextInit(int pcmsize);
    public native static ByteBuffer NdkContextInit(int pcmsize);
    public native static void NdkContextRelease(ByteBuffer context);

    public native static byte[] videoencode(ByteBuffer context, byte[] image, int width, int height);
    public native static int videodecode2(ByteBuffer context, byte[] packetData, ByteBuffer outbuffer, SizeRef sref);
    public native static void FlvCodecOpen(ByteBuffer context, int w, int h);
}
