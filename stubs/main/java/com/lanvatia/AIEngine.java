// Stand-in for the native speech-scoring engine (libaiengine, JNI): scores the fed PCM locally, opens no server.
package com.lanvatia;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each started session collects 16 kHz mono 16-bit little-endian PCM. A 20 ms frame counts as voiced
 * when its RMS reaches VOICED_RMS. On stop the session answers once through its callback: the
 * voiced time against the time the reference text needs (0.3 s a word) gives the integrity, the
 * voiced share of the recording the fluency, and the two the overall score.
 */
public class AIEngine {

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    static final int FRAME_SAMPLES = 320;
    static final int VOICED_RMS = 1000;
    static final double SECONDS_PER_WORD = 0.3;

    private static final AIEngine instance = new AIEngine();

    private final AtomicLong handles = new AtomicLong();
    private final Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();

    public static AIEngine getInstance() {
        return instance;
    }

    public long aiengine_new(String cfg, Context context) {
        try {
            new JSONObject(cfg);
        } catch (JSONException e) {
            return 0;
        }
        return handles.incrementAndGet();
    }

    public int aiengine_delete(long engine) {
        sessions.remove(engine);
        return 0;
    }

    public int aiengine_start(long engine, String param, byte[] id, aiengine_callback callback, Object context) {
        if (engine == 0) {
            return -1;
        }
        JSONObject launch;
        try {
            launch = new JSONObject(param);
        } catch (JSONException e) {
            return -1;
        }
        String tokenId = UUID.randomUUID().toString().replace("-", "");
        byte[] token = tokenId.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(token, 0, id, 0, Math.min(token.length, id.length));
        sessions.put(engine, new Session(tokenId, launch, callback));
        return 0;
    }

    public int aiengine_feed(long engine, byte[] data, int size) {
        Session session = sessions.get(engine);
        if (session == null) {
            return -1;
        }
        session.feed(data, size);
        return 0;
    }

    public int aiengine_stop(long engine) {
        Session session = sessions.remove(engine);
        if (session == null) {
            return -1;
        }
        byte[] message = session.result().getBytes(StandardCharsets.UTF_8);
        session.callback.run(session.tokenId.getBytes(StandardCharsets.US_ASCII), AIEngineProxy.AIENGINE_MESSAGE_TYPE_JSON,
                message, message.length);
        return 0;
    }

    public int aiengine_cancel(long engine) {
        sessions.remove(engine);
        return 0;
    }

    /** 1: version; 6: serial registration, which this stand-in always refuses; others: nothing. */
    public int aiengine_opt(long engine, int opt, byte[] buf, int size) {
        String answer;
        if (opt == AIEngineProxy.AIENGINE_OPT_GET_VERSION) {
            answer = "{\"version\":\"stand-in\"}";
        } else if (opt == 6) {
            answer = "{\"error\":\"serial number registration is not available\"}";
        } else {
            return 0;
        }
        return put(answer, buf, size);
    }

    public int aiengine_get_device_id(byte[] id, Object context) {
        String deviceId = context instanceof Context ? Settings.Secure.getString(
                ((Context) context).getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        return put(deviceId == null ? "unknown" : deviceId, id, id.length);
    }

    public int aiengine_log(long engine, String msg) {
        return 0;
    }

    private static int put(String text, byte[] buf, int size) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(bytes.length, Math.min(size, buf.length));
        java.util.Arrays.fill(buf, 0, Math.min(size, buf.length), (byte) 0);
        System.arraycopy(bytes, 0, buf, 0, n);
        return n;
    }

    private static final class Session {
        final String tokenId;
        final JSONObject launch;
        final aiengine_callback callback;
        long frameEnergy;
        int frameFill;
        int frames;
        int voicedFrames;
        long samples;

        Session(String tokenId, JSONObject launch, aiengine_callback callback) {
            this.tokenId = tokenId;
            this.launch = launch;
            this.callback = callback;
        }

        synchronized void feed(byte[] data, int size) {
            for (int i = 0; i + 1 < size; i += 2) {
                int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                frameEnergy += (long) sample * sample;
                samples++;
                if (++frameFill == FRAME_SAMPLES) {
                    frames++;
                    if (Math.sqrt(frameEnergy / (double) FRAME_SAMPLES) >= VOICED_RMS) {
                        voicedFrames++;
                    }
                    frameEnergy = 0;
                    frameFill = 0;
                }
            }
        }

        synchronized String result() {
            JSONObject request = launch.optJSONObject("request");
            String coreType = request == null ? "" : request.optString("coreType");
            List<String> words = new ArrayList<String>();
            if (request != null) {
                collectWords(request.opt("refText"), words);
            }
            try {
                if (coreType.isEmpty() || coreType.endsWith(".syn")) {
                    return error(41001, "core type not supported: " + coreType);
                }
                if (words.isEmpty()) {
                    return error(41002, "refText is empty");
                }
                if (frames == 0) {
                    return error(41003, "no audio data");
                }
                return score(request, words);
            } catch (JSONException e) {
                return "{\"errId\":41000,\"error\":\"internal\"}";
            }
        }

        private String score(JSONObject request, List<String> words) throws JSONException {
            double voicedSeconds = voicedFrames * FRAME_SAMPLES / 16000.0;
            double integrity = Math.min(1, voicedSeconds / (SECONDS_PER_WORD * words.size()));
            double fluency = Math.min(1, voicedFrames / (0.7 * frames));
            int rank = request.optInt("rank", 100);
            int overall = (int) Math.round(rank * integrity * (0.5 + 0.5 * fluency));
            int wordScore = (int) Math.round(rank * (0.5 + 0.5 * fluency));
            int spokenWords = (int) Math.round(integrity * words.size());

            JSONObject result = new JSONObject();
            result.put("overall", overall);
            result.put("rank", rank);
            result.put("accuracy", overall);
            result.put("pron", overall);
            result.put("integrity", (int) Math.round(rank * integrity));
            result.put("fluency", new JSONObject().put("overall", (int) Math.round(rank * fluency)));
            result.put("rhythm", new JSONObject().put("overall", (int) Math.round(rank * fluency)));
            result.put("wavetime", samples * 1000 / 16000);
            JSONObject resultParam = launch.optJSONObject("result");
            if (resultParam == null || resultParam.optInt("use_details", 1) == 1) {
                JSONArray details = new JSONArray();
                for (int i = 0; i < words.size(); i++) {
                    details.put(new JSONObject().put("char", words.get(i)).put("score", i < spokenWords ? wordScore : 0));
                }
                result.put("details", details);
            }
            JSONObject json = new JSONObject();
            json.put("eof", 1);
            json.put("tokenId", tokenId);
            json.put("result", result);
            return json.toString();
        }

        private String error(int errId, String error) throws JSONException {
            return new JSONObject().put("errId", errId).put("error", error).put("tokenId", tokenId).toString();
        }

        /** Words of the reference text: every string in it but answer marks, question ids and roles. */
        private static void collectWords(Object refText, List<String> words) {
            if (refText instanceof String) {
                for (String word : ((String) refText).trim().split("[\\s,.;!?，。；！？]+")) {
                    if (!word.isEmpty()) {
                        words.add(word);
                    }
                }
            } else if (refText instanceof JSONArray) {
                JSONArray array = (JSONArray) refText;
                for (int i = 0; i < array.length(); i++) {
                    collectWords(array.opt(i), words);
                }
            } else if (refText instanceof JSONObject) {
                JSONObject object = (JSONObject) refText;
                for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                    String key = keys.next();
                    if (!"answer".equals(key) && !"qid".equals(key) && !"role".equals(key) && !"prons".equals(key)) {
                        collectWords(object.opt(key), words);
                    }
                }
            }
        }
    }
}
