package com.selmelia.siena.util.okhttp;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Reads a JSON body into the callback's type with Gson. */
public class JsonGenericsSerializator {
    private static final Gson GSON = new Gson();

    public <T> T transform(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
