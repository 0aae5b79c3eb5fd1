/*
 * Holds assorted helpers for the session room: copying streams, mapping a whiteboard image through
 * the board's pan and zoom, blocking HTTP POST and GET calls that parse the reply as JSON, parsing
 * chat messages marked up with h1/h3/h4 tags into ChatMessage objects, switching on platform voice
 * effects for an audio session, and reducing a PCM byte packet to a loudness level. The only
 * instance state is the three audio effect objects, and enableEchoCanceler replaces each of them
 * on every call.
 */
package com.selmelia.sessionroommodule;

import android.annotation.TargetApi;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selmelia.whiteboardmodule.Components.WbImageView;
import com.selmelia.whiteboardmodule.Whiteboard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static boolean debug = false;
    /**
     * Effects created by enableEchoCanceler; each is released before it is replaced, so a Utils
     * holds at most one of each.
     */
    private AutomaticGainControl mAutomaticGainControl;
    private AcousticEchoCanceler mAcousticEchoCanceler;
    private NoiseSuppressor mNoiseSuppressor;
    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. Any exception ends the copy
     * without reaching the caller, and neither stream is closed here, so the caller owns both.
     */
    public void CopyStream(InputStream is, OutputStream os)
    {
        try {
            final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
    /**
     * Maps the image's stored frame through the board's pan (movingX/Y) and zoom (scaleOverall)
     * about the point initialX/initialY. Example: movingX 10, scale 2, initialX 20, left 50 and
     * width 40 give left 10+round(2*30)=70 and right 70+round(2*40)=150.
     */
    public void updateWhiteboardItem(Whiteboard wb, WbImageView iv) {
        // With no pan and a scale of 1 the transform is the identity, so nothing changes and any
        // earlier override stays in place.
        if (wb.movingX != 0 || wb.movingY != 0 || wb.scaleOverall != 1) {
            int left = wb.movingX + Math.round(wb.scaleOverall * (iv.getLeft() - wb.initialX));
            int top = wb.movingY + Math.round(wb.scaleOverall * (iv.getTop() - wb.initialY));
            iv.setFrameOverride(left, top, left + Math.round(wb.scaleOverall * (iv.getRight() - iv.getLeft())), top + Math.round(wb.scaleOverall * (iv.getBottom() - iv.getTop())));
            wb.invalidate();
        }
    }

    /**
     * Blocks the calling thread, so it must not run on the Android main thread. Returns null when
     * the body is empty, is not JSON, or any IO step fails.
     */
    public JSONObject httpPost(String serviceURL, String data) {
        if (Connection.DEBUG) Log.d("sessionroommodule", "httpPost serviceURL = " + serviceURL);
        if (Connection.DEBUG) Log.d("sessionroommodule", "httpPost data=" + data);

        JSONObject json = null;
        InputStream inputStream = null;
        OutputStreamWriter wr = null;
        try {
            URL url = new URL (serviceURL);
            URLConnection conn = url.openConnection();

            conn.setDoOutput(true);
            // The writer uses the platform default charset, and data is sent as-is with no content
            // type set here.
            wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            //Get the response
            inputStream = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line).append("\n");
            }
            rd.close();
            // An empty body skips parsing and leaves json null instead of raising JSONException.
            if (!TextUtils.isEmpty(sb.toString())) {
                json = new JSONObject(sb.toString());
                if (Connection.DEBUG) Log.d("sessionroommodule", "json = " + json.toString());
            }
        }
        catch (JSONException e) {
            Log.e("sessionroommodule", "JSONException = " + e);
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.e("sessionroommodule", "IOException = " + e);
        } finally {
            Log.w("sessionroommodule", "finally");
            if (inputStream != null) {
                try {
                    inputStream.close();
                    wr.close();
                } catch (Exception e) {
                    Log.e("sessionroommodule", "inputStream close " + e);
                }
            }
        }

        return json;
    }

    /**
     * Blocking GET that reads lines the same way as httpPost. Unlike httpPost, an empty body
     * reaches the JSONObject constructor, which throws, so the result is null.
     */
    public JSONObject httpGet(String serviceURL) {
        if (Connection.DEBUG) Log.d("sessionroommodule", "httpGet serviceURL = " + serviceURL);

        JSONObject json = null;
        try {
            URL url = new URL (serviceURL);
            URLConnection conn = url.openConnection();
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line).append("\n");
            }
            json = new JSONObject(sb.toString());
            if (Connection.DEBUG) Log.d("sessionroommodule", "json = " + json.toString());
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.e("sessionroommodule", "IOException = " + e);
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.e("sessionroommodule", "JSONException = " + e);
        }

        return json;
    }

    /**
     * Non-static inner class, so each instance needs an enclosing Utils. clientSn holds the sender
     * name that parsingMessage receives.
     */
    public class ChatMessage {
        public String name, time, msg;
        public String clientSn;
        public ChatMessage(String name, String time, String msg, String clientSn) {
            this.name = name;
            this.time = time;
            this.msg = msg;
            this.clientSn = clientSn;
        }
    }

    /**
     * Example: "<h1>Ann Lee 10:30</h1><h3>hi</h3>" gives name "Ann Lee", time "10:30" and msg
     * "hi", because the last space in the header splits name from time. A missing h1 tag or a
     * header with no space makes substring throw, so the result is null. If neither h3 nor h4 is
     * present, msg stays empty.
     */
    public ChatMessage parsingMessage(String message, String fromName) {
        ChatMessage chatMessage = null;

        try {
            if (TextUtils.isEmpty(message)) {
                return null;
            }

            String name;
            String time;
            String msg="";

            // "<h1>name time</h1>" header, followed by the text in <h3> or <h4>
            int start=message.indexOf("<h1>" )+4;
            int end=message.indexOf("</h1>" );
            name=message.substring(start, end);
            start=name.lastIndexOf(" " );
            time=name.substring(start+1);
            name=name.substring(0, start);

            if (message.indexOf("<h3>" )>=0)
            {
                start=message.indexOf("<h3>" )+4;
                // Everything after the opening tag is kept, including any other markup; only the
                // closing h3 tags are stripped.
                msg=message.substring(start);
                msg = msg.replaceAll( "</h3>" , "" );
            }
            else if (message.indexOf("<h4>" )>=0)
            {
                start=message.indexOf("<h4>" )+4;
                msg=message.substring(start);
                msg = msg.replaceAll( "</h4>" , "" );
            }

            chatMessage = new ChatMessage(name, time, msg, fromName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return chatMessage;
    }

    /**
     * For the given audio session id, gain control, echo cancellation and noise suppression are
     * each created and enabled when the device reports them available. Any previous instance is
     * released first, so repeated calls do not stack effects. create may return null, which leaves
     * that field null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void enableEchoCanceler(int mAudioSession) {
        if (AutomaticGainControl.isAvailable()) {
            if (mAutomaticGainControl != null) mAutomaticGainControl.release();
            mAutomaticGainControl = AutomaticGainControl.create(mAudioSession);
            if (mAutomaticGainControl != null) {
                mAutomaticGainControl.setEnabled(true);
            } else if (Connection.DEBUG) {
                Log.d("sessionroommodule", "Fail to create AutomaticGainControl.");
            }
        } else if (Connection.DEBUG) {
            Log.d("sessionroommodule", "AutomaticGainControl unavailable");
        }

        if (AcousticEchoCanceler.isAvailable()) {
            if (mAcousticEchoCanceler != null) mAcousticEchoCanceler.release();
            mAcousticEchoCanceler = AcousticEchoCanceler.create(mAudioSession);
            if (mAcousticEchoCanceler != null) {
                mAcousticEchoCanceler.setEnabled(true);
            } else if (Connection.DEBUG) {
                Log.d("sessionroommodule", "Fail to create AcousticEchoCanceler.");
            }
        } else if (Connection.DEBUG) {
            Log.d("sessionroommodule", "AcousticEchoCanceler unavailable");
        }

        if (NoiseSuppressor.isAvailable()) {
            if (mNoiseSuppressor != null) mNoiseSuppressor.release();
            mNoiseSuppressor = NoiseSuppressor.create(mAudioSession);
            if (mNoiseSuppressor != null) {
                mNoiseSuppressor.setEnabled(true);
            } else if (Connection.DEBUG) {
                Log.d("sessionroommodule", "Fail to create NoiseSuppressor.");
            }
        } else if (Connection.DEBUG) {
            Log.d("sessionroommodule", "NoiseSuppressor unavailable");
        }
    }

    /**
     * Squares each signed byte (at most 16384, for -128), sums them, and divides by the caller's
     * count rather than the array length. Example: bytes {3, -4} with count 2 give (9+16)/2 =
     * 12.5, truncated to 12. A count of 0 makes the float result infinite or NaN, and the cast
     * turns that into Integer.MAX_VALUE or 0.
     */
    public int getVolume(int size_ofContionousVoiceCount, byte[] bytes_pkg) {
        // sum of squared samples, averaged over the given count
        int lev = 0;
        for (int i = 0; i < bytes_pkg.length; i++) {
            lev += bytes_pkg[i] * bytes_pkg[i];
        }
        lev = (int) ((float) lev / size_ofContionousVoiceCount);
        return lev;
    }
}
