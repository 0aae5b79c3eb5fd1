/*
 * Builds a request for server-side video composition. Between start() and composeVideo(),
 * setInputFileStartTime records input files with start times and fixed overlay rectangles, and
 * addMaterial records material paths with their offsets from start. composeVideo fixes the
 * duration, stamps it on the data map's output entry and on each input, drops materials past it,
 * then posts the data map as JSON through a shared asynchronous client and reports the reply to
 * the delegate. stop() clears the lists and timers; close() also clears data and the delegate and
 * cannot be undone.
 */
package com.selmelia.sessionroommodule;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class VideoComposer {
    //setup
    private ArrayList<HashMap<String, Object>> inputFiles = new ArrayList<>();
    /**
     * One map per material: Path, and Time as an offset in ms from start().
     */
    private ArrayList<HashMap<String, Object>> materialsFilePath = new ArrayList<>();
    private HashMap<String, Object> data = new HashMap<>();

    //state
    private long startSystemTime, forceDuration;
    private boolean isFirstMaterial;

    //delegate
    public VideoComposerInterface delegate;
    private Context context;

    private enum State {
        State_Inited,
        State_Started,
        State_Stopped,
        State_Closed
    }
    /**
     * Starts as null rather than State_Inited, so the recording methods return false until start()
     * runs.
     */
    protected State state;

    public final static String INNER_TAG = "[" + VideoComposer.class.getSimpleName() + "] "; //$NON-NLS-1$ //$NON-NLS-2$
    private static final boolean DEBUG = Connection.DEBUG;

    /**
     * Static, so the response timeout set in composeVideo applies to every VideoComposer.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * Also runs from the stopped or initial null state. Calling it again restarts the clock
     * without clearing recorded inputs.
     */
    public boolean start() {
        if (state == State.State_Closed) {
            return false;
        }

        printDebugString("start");
        startSystemTime = System.currentTimeMillis();
        state = State.State_Started;
        return true;
    }

    public boolean stop() {
        if (state == State.State_Closed) {
            return false;
        }

        printDebugString("stop");
        inputFiles.clear();
        materialsFilePath.clear();
        startSystemTime = 0;
        isFirstMaterial = true;
        forceDuration = 0;
        state = State.State_Stopped;
        return true;
    }

    /**
     * stop() runs while the state is not yet Closed, so its cleanup takes place; after that, start
     * and stop refuse to run.
     */
    public boolean close() {
        printDebugString("close");

        stop();
        data.clear();
        delegate = null;
        state = State.State_Closed;
        context = null;
        return true;
    }

    public boolean started() {
        return state == State.State_Started;
    }

    /**
     * Inputs are matched by exact path, and a match only gets its start time replaced while
     * keeping its rectangle. New paths containing "presenter" are placed at Y 20 and all others at
     * Y 280, which is 20 units below the first box (20+240+20).
     */
    public boolean setInputFileStartTime(String filePath, long startTime) {
        if (state != State.State_Started) {
            return false;
        }

        printDebugString("setInputFileStartTime " + filePath + ", " + startTime);
        boolean hasNewInput = true;

        Iterator iterator = inputFiles.iterator();
        while (iterator.hasNext()) {
            HashMap inputFile = (HashMap) iterator.next();
            if (inputFile.containsKey("FilePath") && inputFile.get("FilePath").equals(filePath)) {
                inputFile.put("StartTime", getFormatedTime(startTime));
                hasNewInput = false;
                break;
            }
        }

        if (hasNewInput) {
            HashMap<String, Object> inputFile = new HashMap<>();
            inputFile.put("FilePath", filePath);
            inputFile.put("StartTime", getFormatedTime(startTime));

            if (filePath.contains("presenter")) {
                inputFile.put("X", 700);
                inputFile.put("Y", 20);
                inputFile.put("W", 240);
                inputFile.put("H", 240);
            } else {
                inputFile.put("X", 700);
                inputFile.put("Y", 280);
                inputFile.put("W", 240);
                inputFile.put("H", 240);
            }

            inputFiles.add(inputFile);
        }

        return true;
    }

    public boolean addMaterial(String filePath) {
        if (state != State.State_Started) {
            return false;
        }

        printDebugString("addMaterial: " + filePath);
        HashMap<String, Object> material = new HashMap<>();
        material.put("Path", filePath);
        // isFirstMaterial is set true only by stop(), so time 0 goes to the first material added
        // after a stop(); every other material gets the ms elapsed since start().
        if (isFirstMaterial) {
            material.put("Time", (long) 0);
            isFirstMaterial = false;
        } else {
            material.put("Time", System.currentTimeMillis() - startSystemTime);
        }
        materialsFilePath.add(material);

        return true;
    }

    /**
     * Caps the duration at 60000 ms. Example: 75000 becomes 60000, each input gets Duration
     * "00:01:00.000", a material at Time 61000 is removed, and the output entry gets the raw ms
     * value. Expects data to already hold an OutputFile map.
     */
    private boolean setDuration(long duration) {
        if (state != State.State_Started) {
            return false;
        }

        printDebugString("setDuration: " + duration);
        long maxDuration = 60000;
        if (duration > maxDuration) {
            duration = maxDuration;
        }
        printDebugString("final duration: " + duration);

        HashMap<String, Object> output = (HashMap<String, Object>)data.get("OutputFile");
        output.put("Duration", duration);

        Iterator iterator = inputFiles.iterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> inputFile = (HashMap<String, Object>) iterator.next();
            inputFile.put("Duration", getFormatedTime(duration));
        }

        iterator = materialsFilePath.iterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> material = (HashMap<String, Object>) iterator.next();
            long time = (long) material.get("Time");
            if (time > duration) {
                printDebugString("remove material:" + material.get("Path") + ", " + material.get("Time"));
                // Iterator.remove lets the list shrink while it is being walked.
                iterator.remove();
            }
        }
        return true;
    }

    /**
     * Freezes the elapsed time now, so a later composeVideo uses it instead of the time at its own
     * call; stop() resets it to 0.
     */
    public long forceDuration() {
        forceDuration =  System.currentTimeMillis() - startSystemTime;
        return forceDuration;
    }

    /**
     * Returns true once the request is queued. The result arrives later through
     * delegate.didFinishVideoComposing and is dropped if close() has cleared the delegate.
     * Exceptions while building the request are only printed.
     */
    public boolean composeVideo() {
        if (state != State.State_Started) {
            return false;
        }

        printDebugString("composeVideo start");

        if (forceDuration != 0) {
            setDuration(forceDuration);
        } else {
            setDuration(System.currentTimeMillis() - startSystemTime);
        }

        try {
            String gw = "http://172.16.7.163:3000";
            String path = "/videocomposer/generate";
            String url = gw + path;

            // The request body is built from the data map alone.
            JSONObject jsonObject = new JSONObject(data);
            String jsonStr = jsonObject.toString();
            printDebugString("[Http Post] " + url + ", " + jsonStr);

            StringEntity entity = new StringEntity(jsonStr);
            httpClient.setResponseTimeout(60 * 1000);
            httpClient.post(context, url, entity, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    if (delegate != null) {
                        printDebugString("[Http Post] onFailure: " + i + ", " + s);
                        delegate.didFinishVideoComposing(false, s);
                    }
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    if (delegate != null) {
                        printDebugString("[Http Post] onSuccess: " + i + ", " + s);
                        delegate.didFinishVideoComposing(true, s);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Splits ms into hours (wrapping at 24), minutes, seconds and millis. Example: 3723456 ms
     * gives 01:02:03.456.
     */
    private String getFormatedTime(long timeInMiliseconds) {
        String hhmmssms = null;
        int ms = (int) (timeInMiliseconds % 1000);
        int sec = (int) (timeInMiliseconds / 1000) % 60;
        int min = (int) ((timeInMiliseconds / (1000 * 60)) % 60);
        int hr = (int) ((timeInMiliseconds / (1000 * 60 * 60)) % 24);

        hhmmssms = String.format("%02d:%02d:%02d.%03d", hr, min, sec, ms);
        return hhmmssms;
    }

    private void printDebugString(String str) {
        if (DEBUG) {
            Log.d("sessionroommodule", INNER_TAG + str);
        }
    }
}
