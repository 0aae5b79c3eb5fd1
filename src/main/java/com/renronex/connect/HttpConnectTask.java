package com.renronex.connect;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obleno.common.TutorSetting;
import com.renronex.utils.SDKLog;
import com.selmelia.business.databean.login.UserDataBean;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One HTTP request to the backend, run as an AsyncTask. Method 2 posts: the JSON in
 * {@link #jsonObject} when a subclass filled it, else the form of {@link #addParams}; any other
 * method is a GET with the parameters in the query. A mobapi reply is the envelope
 * {"status":100000,"msg":"","data":...}: only data reaches {@link #dataHandler}, any other status
 * fails the task with that code. Other hosts' replies reach dataHandler whole. The listener hears
 * back on the UI thread.
 */
public abstract class HttpConnectTask extends AsyncTask<Object, Integer, Object> {
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;
    /** Reply bodies by request, shared by all tasks; read only by tasks with setCacheUsed(true). */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    protected TutorSetting setting;
    protected Context context;
    protected JSONObject jsonObject = new JSONObject();
    protected String url;
    protected StatusCode statusCode;

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int method;
    private int taskId;
    private TaskListener listener;
    private boolean cacheUsed;
    private volatile HttpURLConnection connection;

    public HttpConnectTask(Context context) {
        this.context = context;
        this.setting = TutorSetting.getInstance(context);
        this.statusCode = new StatusCode(context);
    }

    /** Turns the reply (a JSON string) into the result handed to onTaskSuccess; may return null. */
    public abstract Object dataHandler(Object response);

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setCacheUsed(boolean cacheUsed) {
        this.cacheUsed = cacheUsed;
    }

    public void addParams(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
    }

    /** Sends the signed-in user's token as the "token" header; a task that must send none overrides this. */
    protected void setToken() {
        UserDataBean.Data user = setting.getUserInfo();
        if (user != null && user.getToken() != null) {
            headers.put("token", user.getToken());
        }
    }

    /** The parameters as a query string with its leading "?", or "" when there are none. */
    public String paramsToGetString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sb.length() == 0 ? '?' : '&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    /** Aborts the request in flight; called off the UI thread. */
    public void shutdownNow() {
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    @Override
    protected Object doInBackground(Object... args) {
        setToken();
        boolean json = method == METHOD_POST && jsonObject.length() > 0;
        String key = url + paramsToGetString() + (json ? jsonObject.toString() : "") + "\n" + headers.get("token");
        String body = cacheUsed ? CACHE.get(key) : null;
        try {
            if (body == null) {
                body = request(json);
                if (body == null) return null;
            }
            String data = unwrap(body);
            if (statusCode.code != StatusCode.OK) return null;
            CACHE.put(key, body);
            return dataHandler(data);
        } catch (SocketTimeoutException e) {
            statusCode.set(StatusCode.TIMEOUT, e.toString());
        } catch (IOException e) {
            statusCode.set(StatusCode.NO_NETWORK, e.toString());
        } catch (RuntimeException e) {
            statusCode.set(StatusCode.PARSE_ERROR, e.toString());
        }
        SDKLog.e("HttpConnectTask", url + ": " + statusCode.msg);
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener == null) return;
        if (statusCode.code == StatusCode.OK) {
            listener.onTaskSuccess(taskId, result, statusCode);
        } else {
            listener.onTaskFailed(taskId, statusCode);
        }
    }

    private String request(boolean json) throws IOException {
        boolean post = method == METHOD_POST;
        String query = paramsToGetString();
        HttpURLConnection c = (HttpURLConnection) new URL(post ? url : url + query).openConnection();
        connection = c;
        try {
            c.setConnectTimeout(CONNECT_TIMEOUT);
            c.setReadTimeout(READ_TIMEOUT);
            for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            if (post) {
                byte[] out = (json ? jsonObject.toString() : query.replaceFirst("^\\?", "")).getBytes(StandardCharsets.UTF_8);
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(out);
                }
            }
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                statusCode.set(StatusCode.SERVER_ERROR, "HTTP " + code);
                return null;
            }
            return read(c.getInputStream());
        } finally {
            c.disconnect();
            connection = null;
        }
    }

    /** The data of a mobapi envelope (filling statusCode), or the whole body for other hosts. */
    private String unwrap(String body) {
        if (!url.startsWith(setting.getApiHost())) return body;
        JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
        statusCode.code = envelope.get("status").getAsInt();
        statusCode.msg = envelope.has("msg") ? envelope.get("msg").getAsString() : "";
        JsonElement data = envelope.get("data");
        if (data == null || data.isJsonNull()) return null;
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
