package com.selmelia.siena.util.okhttp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/** Result of an OkhttpUtils request as T: the body itself for String, else the body read by the serializator. */
public abstract class GenericsCallback<T> {
    private final JsonGenericsSerializator serializator;

    public GenericsCallback(JsonGenericsSerializator serializator) {
        this.serializator = serializator;
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    @SuppressWarnings("unchecked")
    T parseNetworkResponse(String body) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return type == String.class ? (T) body : serializator.transform(body, type);
    }
}
