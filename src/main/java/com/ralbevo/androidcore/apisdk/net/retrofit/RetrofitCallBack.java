/*
 * Splits each Retrofit reply into one of two abstract outcomes that subclasses implement: a done
 * callback for a usable reply, or an error callback carrying an Entry.Status. onResponse checks
 * the HTTP status first and the body envelope second, while onFailure turns a thrown error into a
 * status.
 */
package com.ralbevo.androidcore.apisdk.net.retrofit;

import com.google.gson.JsonParser;
import com.ralbevo.androidcore.apisdk.http.Entry;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sorts a Retrofit result: HTTP errors, transport errors, unreadable bodies and envelopes with a
 * failing status go to onTaskError, the rest to onTaskDone.
 */
public abstract class RetrofitCallBack<T> implements Callback<T> {
    public abstract void onTaskDone(Call<T> call, Response<T> response);

    public abstract void onTaskError(Call<T> call, Entry.Status status);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // The HTTP status is tested before the body, since Retrofit leaves body null on a non-2xx
        // reply; the code and message then come from the error body.
        if (!response.isSuccessful()) {
            onTaskError(call, new Entry.Status(response.code(), errorMessage(response)));
        } else if (body instanceof Entry && !((Entry) body).isSuccess()) {
            onTaskError(call, ((Entry) body).getStatus());
        } else {
            // A successful body that is not an Entry, or is null, counts as done.
            onTaskDone(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Retrofit reports transport trouble as an IOException; any other throwable, such as a
        // converter failing to read the body, gets the parser error.
        onTaskError(call, t instanceof IOException
                ? new Entry.Status(Entry.Status.NETWORK_ERROR, t.getMessage())
                : Entry.Status.createJsonParserError());
    }

    /**
     * Reads an error body such as {"msg":"expired"} and returns its msg text; no body, non-JSON
     * text or a missing msg field throws, and the HTTP reason phrase is used instead.
     */
    private static String errorMessage(Response<?> response) {
        try {
            return JsonParser.parseString(response.errorBody().string()).getAsJsonObject().get("msg").getAsString();
        } catch (Exception e) {
            return response.message();
        }
    }
}
