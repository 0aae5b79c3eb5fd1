/*
 * Wraps a Retrofit call and forwards every Call method to it unchanged, so executing, enqueueing,
 * cancelling and reading the request behave exactly as on the wrapped call. Only clone rewraps, so
 * a copy is still this type.
 */
package com.ralbevo.androidcore.apisdk.net.retrofit;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The call handed out by {@link RetrofitManager#getPackageCall}; enqueued with a
 * {@link RetrofitCallBack}, its result arrives on the main thread.
 */
public class RetrofitCall<T> implements Call<T> {
    /**
     * The delegate, set once by the constructor, so one wrapper always drives the same underlying
     * call.
     */
    private final Call<T> call;

    /**
     * Package-private, so outside this package a wrapper comes only from
     * RetrofitManager.getPackageCall.
     */
    RetrofitCall(Call<T> call) {
        this.call = call;
    }

    @Override
    public Response<T> execute() throws IOException {
        return call.execute();
    }

    @Override
    public void enqueue(Callback<T> callback) {
        call.enqueue(callback);
    }

    @Override
    public boolean isExecuted() {
        return call.isExecuted();
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }

    /**
     * Retrofit's clone gives a fresh call that can run even after this one has executed; wrapping
     * it keeps the type.
     */
    @Override
    public Call<T> clone() {
        return new RetrofitCall<>(call.clone());
    }

    @Override
    public Request request() {
        return call.request();
    }

    @Override
    public Timeout timeout() {
        return call.timeout();
    }
}
