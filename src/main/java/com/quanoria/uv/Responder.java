package com.quanoria.uv;

import java.util.Map;

/**
 * Receives the answer to a remote call: the result, or the status of a failure.
 */
public interface Responder {

    void onResult(Object result);

    void onStatus(Map<String, Object> status);
}
