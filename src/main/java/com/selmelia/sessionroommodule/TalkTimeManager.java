/*
 * Measures how much the local user talks from a stream of microphone amplitude samples, reports
 * those counts to a server and turns everyone's reported talk time into percentages for a
 * listener. Each update() call classifies one sample as talking or silent, counts talking samples,
 * sends a throttled talking notice and feeds a continuous-talking detector that fires a callback
 * and, for students, an alert call. start() creates one HandlerThread whose looper runs up to
 * three self-repeating timers: an HTTP upload of the count, an RPC sync of the running count, and
 * a fetch of per-user talk time. The counters are written by whatever thread calls update() and
 * are read and reset by timer callbacks on the background thread. stop() cancels the timers and
 * zeroes the counters.
 */
package com.selmelia.sessionroommodule;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.quanoria.uv.Responder;
import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.client.rtmp.NetConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class TalkTimeManager {

    private static final String TAG = TalkTimeManager.class.getSimpleName();

    private static final boolean DEBUG = Connection.DEBUG_TALK_TIME;

    /**
     * getTalkTimeMap receives each user name mapped to a rounded share of the total in percent;
     * onContinuousTalkingCount receives the run length, in samples, once it reaches
     * continuousTalkingThreshold.
     */
    public interface TalkTimeEvent {
        void getTalkTimeMap(HashMap<String, Integer> talkTimeMap);
        void onContinuousTalkingCount(int counter);
    }

    private NetConnection mNetConnection;
    private ClassObject mParamsObject;
    private TalkTimeEvent mEvent;

    /**
     * All three handlers share this thread's looper, so timer callbacks never run concurrently
     * with each other; each field is null before start() and after stop().
     */
    private HandlerThread mTalkTimeThread;
    private Handler mTalkTimeUpdateTimer;
    private Handler mTalkTimeSyncTimer;
    private Handler mTalkTimeGetTimer;

    /**
     * Talking samples since the last HTTP upload; the update timer and stop() reset it, while the
     * sync timer only reads it.
     */
    private int mMicrophoneTalkCount;
    /**
     * Samples of any kind since the last talking notice; it throttles sendTalkingMessage().
     */
    private int mDetectTalkingCounter;

    /**
     * Length of the current talking run, which also counts silent samples that fall inside the
     * run; the buffer counter counts consecutive silent samples while a run is active.
     */
    private int mContinuousTalkingCounter;
    private int mContinuousTalkingBufferCounter;

    private int mLevel;

    public boolean enableContinuousTalkingCheck;

    /**
     * Measured in samples; it stays 0 for roles other than host and student, but
     * checkContinuousTalking() only runs for those two roles.
     */
    public int continuousTalkingThreshold;


    public TalkTimeManager(NetConnection connection, ClassObject paramsObject) {
        mNetConnection = connection;
        mParamsObject = paramsObject;

        if (mParamsObject != null) {
            // The stored value is unboxed through a cast, so "level" must hold an Integer; an
            // absent key gives level 0.
            mLevel = mParamsObject.propertyValues.containsKey("level") ? (int) mParamsObject.propertyValues.get("level") : 0;
        }

        // Hosts get 120; students get 90 above level 8, 60 for levels 5 to 8 and 30 otherwise, so
        // a level 6 student is alerted after 60 samples.
        if (isMeetingHost()) {
            continuousTalkingThreshold = 120;
        } else if (isStudent()) {
            if (mLevel > 8) {
                continuousTalkingThreshold = 90;
            } else if (mLevel > 4) {
                continuousTalkingThreshold = 60;
            } else {
                continuousTalkingThreshold = 30;
            }
        }
    }

    public void setEvent(TalkTimeEvent event) {
        mEvent = event;
    }

    public void start() {
        mMicrophoneTalkCount = 0;
        mDetectTalkingCounter = 0;

        mTalkTimeThread = new HandlerThread(TAG);
        mTalkTimeThread.start();

        if (isMeetingHost() || isStudent()) {
            // nextInt(180) yields 0 to 179, so the first upload reports 120 to 299; it is posted
            // synchronously on the calling thread before any timer starts.
            int randomPeriod = 120 + new Random().nextInt(180);
            updateTalkTime(randomPeriod);
            // The first timed upload comes after 720000 ms, which is 12 minutes, and it repeats
            // every 12 minutes.
            startTalkTimeUpdateTimer(720000);

            startTalkTimeSyncTimer(30000);
        }

        // Hosts and admins fetch shares once immediately and then every 30 seconds.
        if (isMeetingHost() || isAdmin()) {
            getTalkTime();
            startTalkTimeGetTimer(30000);
        }
    }

    /**
     * Pending callbacks are removed before the looper quits, and the counters are zeroed so a
     * later start() begins from nothing.
     */
    public void stop() {
        if (mTalkTimeUpdateTimer != null) {
            mTalkTimeUpdateTimer.removeCallbacksAndMessages(null);
            mTalkTimeUpdateTimer = null;
        }

        if (mTalkTimeSyncTimer != null) {
            mTalkTimeSyncTimer.removeCallbacksAndMessages(null);
            mTalkTimeSyncTimer = null;
        }

        if (mTalkTimeGetTimer != null) {
            mTalkTimeGetTimer.removeCallbacksAndMessages(null);
            mTalkTimeGetTimer = null;
        }

        if (mTalkTimeThread != null) {
            mTalkTimeThread.quit();
            mTalkTimeThread = null;
        }

        if (mMicrophoneTalkCount != 0) {
            mMicrophoneTalkCount = 0;
        }

        if (mDetectTalkingCounter != 0) {
            mDetectTalkingCounter = 0;
        }

        mContinuousTalkingCounter = 0;
        mContinuousTalkingBufferCounter = 0;
    }

    public void close() {
        stop();

        mNetConnection = null;
        mParamsObject = null;
        mEvent = null;
    }

    /**
     * A talking sample extends the run and clears the silence buffer; a silent sample extends both
     * only while a run exists, and once the buffer exceeds CONTINUE_TALKING_BUFFER the run is
     * dropped. With a threshold of 30, 25 talking samples, 2 silent ones within the buffer and 3
     * more talking samples reach 30 and fire.
     */
    private void checkContinuousTalking(boolean talking) {
        if (isMeetingHost() || isStudent()) {
            if (!talking) {
                if (mContinuousTalkingCounter > 0) {
                    mContinuousTalkingBufferCounter++;
                    mContinuousTalkingCounter++;
                    if (DEBUG) Log.d("sessionroommodule", "no talking => accumulate continuous talking buffer counter: " + mContinuousTalkingBufferCounter);
                }

                // This check runs even with no active run, but the buffer only grows while the run
                // counter is positive.
                if (mContinuousTalkingBufferCounter > TutorMeetConstants.CONTINUE_TALKING_BUFFER) {
                    if (DEBUG) Log.d("sessionroommodule", "exceed continuous talking buffer => reset all");
                    mContinuousTalkingBufferCounter = 0;
                    mContinuousTalkingCounter = 0;
                }
            } else {
                mContinuousTalkingBufferCounter = 0;
                mContinuousTalkingCounter++;
                if (DEBUG) Log.d("sessionroommodule", "talking => accumulate continuous talking counter: " + mContinuousTalkingCounter);
            }

            // The counter is reset after firing, so each further alert needs another full
            // threshold of samples; the buffer counter is left as it is.
            if (mContinuousTalkingCounter >= continuousTalkingThreshold) {
                if (DEBUG) Log.d("sessionroommodule", "continuous talking threshold reached: " + mContinuousTalkingCounter);
                if (mEvent != null) {
                    mEvent.onContinuousTalkingCount(mContinuousTalkingCounter);
                }
                if (isStudent()) {
                    sendContinuousTalkingAlert(mContinuousTalkingCounter);
                }
                mContinuousTalkingCounter = 0;
            }

        }
    }

    public void update(double amplitudeEMA) {
        boolean talking;

        // Samples above 33.0 count as talking; 33.0 itself counts as silent.
        if (amplitudeEMA > 33.0) {
            talking = true;
        } else {
            talking = false;
        }

        mDetectTalkingCounter++;
        if (talking) {
            mMicrophoneTalkCount++;

            if (DEBUG) Log.d("sessionroommodule", "update amplitude=" + String.format("%.2f", amplitudeEMA));
            if (DEBUG) Log.d("sessionroommodule", "update counter=" + mMicrophoneTalkCount);

            // The counter must exceed 7, so after start() or a notice the earliest next notice is
            // on the eighth sample, giving at most one notice per 8 samples.
            if (mDetectTalkingCounter > 7) {
                sendTalkingMessage();
            }
        }

        checkContinuousTalking(talking);
    }

    /**
     * Returns only the talking samples since the last upload, not the session total.
     */
    public int talkTime() {
        return mMicrophoneTalkCount;
    }

    /**
     * The runnable reposts itself before doing its work, so the next run is timed from the start
     * of the current one.
     */
    private void startTalkTimeUpdateTimer(final int duration) {
        if (mTalkTimeThread != null) {
            mTalkTimeUpdateTimer = new Handler(mTalkTimeThread.getLooper());
            mTalkTimeUpdateTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) Log.d("sessionroommodule", "talkTimeUpdateTimer");
                    mTalkTimeUpdateTimer.postDelayed(this, duration);

                    if (isMeetingHost() || isStudent()) {
                        updateTalkTime(mMicrophoneTalkCount);
                        mMicrophoneTalkCount = 0;
                    }
                }
            }, duration);
        }
    }

    /**
     * A zero count sends nothing; absent parameters are encoded as empty strings in a
     * form-urlencoded body.
     */
    private void updateTalkTime(int talkTime) {
        if (talkTime == 0) return;

        final String URL = TutorMeetConstants.WEB_PROTOCOL + "://" + TutorMeetConstants.LOG_HOST + "/" +
                TutorMeetConstants.WEB_APP_NAME + "/user.do";

        String BODY = null;

        try {
            String userSn = mParamsObject.propertyValues.containsKey("userSn") ? mParamsObject.propertyValues.get("userSn") + "" : "";
            String userType = mParamsObject.propertyValues.containsKey("userType") ? mParamsObject.propertyValues.get("userType") + "" : "";
            String compStatus = mParamsObject.propertyValues.containsKey("compStatus") ? mParamsObject.propertyValues.get("compStatus") + "" : "";
            String sessionSn = mParamsObject.propertyValues.containsKey("sessionSn") ? mParamsObject.propertyValues.get("sessionSn") + "" : "";
            String talkTimeStr = "";

            // Counts above 3600 are reported as 3200, so 4000 sends "3200" while 3600 sends
            // "3600".
            if (talkTime > 3600) {
                talkTimeStr = "3200";
            } else {
                talkTimeStr = talkTime + "";
            }

            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run in practice.
            BODY = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("updateTalkTime", "UTF-8");
            BODY += "&" + URLEncoder.encode("userSn", "UTF-8") + "=" + URLEncoder.encode(userSn, "UTF-8");
            BODY += "&" + URLEncoder.encode("userType", "UTF-8") + "=" + URLEncoder.encode(userType, "UTF-8");
            BODY += "&" + URLEncoder.encode("comp_status", "UTF-8") + "=" + URLEncoder.encode(compStatus, "UTF-8");
            BODY += "&" + URLEncoder.encode("sessionSn", "UTF-8") + "=" + URLEncoder.encode(sessionSn, "UTF-8");
            BODY += "&" + URLEncoder.encode("talkTime", "UTF-8") + "=" + URLEncoder.encode(talkTimeStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (DEBUG) Log.d("sessionroommodule", "updateTalkTime: " + URL);

        Utils utils = new Utils();
        // The response is only logged; a failed post leaves the count already cleared by the
        // caller.
        JSONObject response = utils.httpPost(URL, BODY);

        if (DEBUG) Log.d("sessionroommodule", "updateTalkTime done - " + response);
    }

    private void startTalkTimeSyncTimer(final int duration) {
        if (mTalkTimeThread != null) {
            mTalkTimeSyncTimer = new Handler(mTalkTimeThread.getLooper());
            mTalkTimeSyncTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) Log.d("sessionroommodule", "talkTimeSyncTimer");
                    mTalkTimeSyncTimer.postDelayed(this, duration);

                    // The running count is sent without being reset, so each sync carries the
                    // total since the last HTTP upload.
                    if (mMicrophoneTalkCount > 0) {
                        syncTalkTime();
                    }
                }
            }, duration);
        }
    }

    /**
     * No responder is passed, so the server's reply is ignored.
     */
    private void syncTalkTime() {
        if (mNetConnection != null) {
            mNetConnection.call("talkTimeFromClient", null, getUserName(), mMicrophoneTalkCount);

            if (DEBUG) Log.d("sessionroommodule", "syncTalkTime: " + mMicrophoneTalkCount);
        }
    }

    private void startTalkTimeGetTimer(final int duration) {
        if (mTalkTimeThread != null) {
            mTalkTimeGetTimer = new Handler(mTalkTimeThread.getLooper());
            mTalkTimeGetTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) Log.d("sessionroommodule", "talkTimeGetTimer");
                    mTalkTimeGetTimer.postDelayed(this, duration);

                    getTalkTime();
                }
            }, duration);
        }
    }

    /**
     * Expects a LinkedHashMap of user name to talk count. For {a=30, b=10} the total is 40, giving
     * a=75 and b=25; three equal values give 33 each, so rounding can make the shares sum to
     * something other than 100. A zero total produces no callback.
     */
    private void getTalkTime() {
        if (mNetConnection != null) {
            mNetConnection.call("getTalkTimeFromClient", new Responder() {
                @Override
                public void onResult(Object result) {
                    if (result instanceof LinkedHashMap) {
                        int total = 0;

                        // The cast is unchecked; a value that is not an Integer fails with
                        // ClassCastException when it is unboxed in the loop.
                        LinkedHashMap<String, Integer> talkTimeMap = (LinkedHashMap<String, Integer>) result;
                        for (int value : talkTimeMap.values()) {
                            total += value;
                        }

                        if (total != 0) {
                            HashMap<String, Integer> talkTimePercentageMap = new HashMap<String, Integer>();

                            for (Map.Entry<String, Integer> talkTime : talkTimeMap.entrySet()) {
                                String name = talkTime.getKey();
                                int time = talkTime.getValue();
                                int percentage = Math.round(((float) time / total) * 100);

                                talkTimePercentageMap.put(name, percentage);

                                if (DEBUG) Log.d("sessionroommodule", "getTalkTime: " + name + " -> " + percentage);
                            }

                            if (mEvent != null) {
                                mEvent.getTalkTimeMap(talkTimePercentageMap);
                            }
                        }
                    }
                }

                @Override
                public void onStatus(Map<String, Object> status) {
                }
            });
        }
    }

    private void sendTalkingMessage() {
        // The throttle counter is reset before the call, so the next notice needs another 8
        // samples.
        mDetectTalkingCounter = 0;

        mNetConnection.call("talkingFromClient", null, getUserName(), true);

        if (DEBUG) Log.d("sessionroommodule", "sendTalkingMessage");
    }

    private void sendContinuousTalkingAlert(int talkTime) {
        mNetConnection.call("showContinueTalkingAlertFromClient", null, getUserName(), talkTime);

        if (DEBUG) Log.d("sessionroommodule", String.format("showContinueTalkingAlertFromClient: %d", talkTime));
    }

    /**
     * The role helpers read mParamsObject on every call, so after close() all three return false;
     * a present params object must hold a "role" value, since equals is called on it.
     */
    private boolean isMeetingHost() {
        return (mParamsObject != null) && mParamsObject.propertyValues.get("role").equals(TutorMeetConstants.ROLE_COORDINATOR);
    }

    private boolean isStudent() {
        return (mParamsObject != null) && mParamsObject.propertyValues.get("role").equals(TutorMeetConstants.ROLE_STUDENT);
    }

    private boolean isAdmin() {
        return (mParamsObject != null) && mParamsObject.propertyValues.get("role").equals(TutorMeetConstants.ROLE_ADMIN);
    }

    /**
     * Falls back to an empty name only when the params object is null; a missing "userName" key
     * yields null.
     */
    private String getUserName() {
        return mParamsObject != null ? (String) mParamsObject.propertyValues.get("userName") : "";
    }

}
