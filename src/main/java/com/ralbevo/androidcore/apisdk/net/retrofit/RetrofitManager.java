/*
 * Hands out Retrofit service proxies, caching one Retrofit per base URL and header style until
 * initManager empties the cache. Each cached instance gets its own OkHttpClient whose interceptor
 * reads the user values from UserTransferTool at send time, not at build time, so a later sign-in
 * is picked up without rebuilding anything. Reply bodies go to the JSONObject converter first and
 * to Gson otherwise.
 */
package com.ralbevo.androidcore.apisdk.net.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralbevo.androidcore.apisdk.net.UserTransferData;
import com.ralbevo.androidcore.apisdk.net.UserTransferTool;
import com.ralbevo.baseframeworklibrary.common.HostManager;

import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the two backends (mobapi and GreenDay) on the hosts of the
 * {@link HostManager}. Each request carries the signed-in user: mobapi as query parameters,
 * GreenDay with its API token header. Results are delivered on the main thread.
 */
public class RetrofitManager {
    private static final String TAG = "RetrofitManager";
    private static final RetrofitManager INSTANCE = new RetrofitManager();

    /**
     * The key is baseUrl + greenDay, so one host used with and without the token header gets two
     * entries; the concurrent map lets services be requested from any thread.
     */
    private final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Retrofit runs enqueue callbacks on this executor, which posts each one to the main looper's
     * queue.
     */
    private final Executor mainExecutor = mainHandler::post;
    /**
     * Volatile so a value set by setLog is seen by the interceptor on OkHttp's worker threads.
     */
    private volatile boolean log;

    public static RetrofitManager getInstance() {
        return INSTANCE;
    }

    /**
     * Changing the host type changes the URLs HostManager returns, so the cache is emptied and the
     * next service is built against the new hosts; services handed out earlier keep their old base
     * URL.
     */
    public void initManager(Context context, int hostType) {
        HostManager.getInstance().setHostType(hostType);
        retrofits.clear();
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public <T> T getService(Class<T> service) {
        return retrofit(HostManager.getInstance().getHostApiHost(HostManager.HOST_BASE_MOBAPI_TYPE), false).create(service);
    }

    public <T> T getGreenDayService(Class<T> service) {
        return retrofit(HostManager.getInstance().getHostApiHost(HostManager.HOST_BASE_GREENDAY_TYPE), true).create(service);
    }

    /** A service on any other base URL (the push host), with the GreenDay headers. */
    public <T> T getService(String baseUrl, Class<T> service) {
        return retrofit(baseUrl, true).create(service);
    }

    public <T> RetrofitCall<T> getPackageCall(Call<T> call) {
        return new RetrofitCall<>(call);
    }

    private Retrofit retrofit(String baseUrl, boolean greenDay) {
        // computeIfAbsent builds at most one Retrofit per key, even when first requests race.
        // Retrofit asks converter factories in order: the JSONObject one declines every other
        // type, so Gson handles the rest.
        return retrofits.computeIfAbsent(baseUrl + greenDay, k -> new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client(greenDay))
                .callbackExecutor(mainExecutor)
                .addConverterFactory(new JsonObjectConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build());
    }

    private OkHttpClient client(boolean greenDay) {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            if (greenDay) {
                String apiToken = UserTransferTool.getApiToken();
                if (apiToken != null) {
                    builder.header("APIToken", apiToken);
                }
            } else {
                // Parameters are appended only when their value is non-null; with a user and a
                // lang but no brand, ?a=1 becomes ?a=1&clientSn=…&token=…&lang=….
                HttpUrl.Builder url = request.url().newBuilder();
                UserTransferData user = UserTransferTool.getTransferData();
                if (user != null) {
                    url.addQueryParameter("clientSn", user.clientSn).addQueryParameter("token", user.token);
                }
                String brandId = UserTransferTool.getBrandId();
                if (brandId != null) {
                    url.addQueryParameter("brandId", brandId);
                }
                String lang = UserTransferTool.getMobapiLang();
                if (lang != null) {
                    url.addQueryParameter("lang", lang);
                }
                builder.url(url.build());
            }
            request = builder.build();
            // The rewritten request is logged, so the URL shows the added parameters.
            if (log) {
                Log.i(TAG, request.method() + " " + request.url());
            }
            return chain.proceed(request);
        }).build();
    }

    /** Replies read as {@link JSONObject} (the push calls). */
    private static class JsonObjectConverterFactory extends Converter.Factory {
        /**
         * Returning null tells Retrofit this factory cannot handle the type and it moves on to the
         * next one; only a declared return type of exactly JSONObject matches.
         */
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return body -> {
                try {
                    return new JSONObject(body.string());
                } catch (org.json.JSONException e) {
                    // Text that is not a JSON object becomes an IllegalStateException, which
                    // reaches the callback's onFailure as a non-IO error.
                    throw new IllegalStateException(e);
                }
            };
        }
    }
}
