/*
 * Runs GET requests through one shared OkHttpClient. The builder collects the url and id, and
 * execute enqueues the call, parses a successful body on OkHttp's thread through the callback's
 * parseNetworkResponse, then posts onResponse or onError to the main looper with the same id.
 */
package com.selmelia.siena.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** get().url(u).id(n).build().execute(callback): a GET on OkHttp's threads, its result handed to the callback on the main thread. */
public class OkhttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private final Handler main = new Handler(Looper.getMainLooper());
        private String url;
        private int id;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder id(int id) {
            this.id = id;
            return this;
        }

        public GetBuilder build() {
            return this;
        }

        /**
         * A malformed url makes Request.Builder throw IllegalArgumentException; onError then runs
         * at once on the caller's thread with a null call and nothing is enqueued.
         */
        public <T> void execute(final GenericsCallback<T> callback) {
            Request request;
            try {
                request = new Request.Builder().url(url).build();
            } catch (IllegalArgumentException e) {
                callback.onError(null, e, id);
                return;
            }
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callback.onError(call, e, id));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // try-with-resources closes the body on every path. A non-2xx status such as
                    // 404 becomes an IOException "HTTP 404", and it and any parse failure are
                    // caught and posted as onError.
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        T result = callback.parseNetworkResponse(body.string());
                        main.post(() -> callback.onResponse(result, id));
                    } catch (Exception e) {
                        main.post(() -> callback.onError(call, e, id));
                    }
                }
            });
        }
    }
}
