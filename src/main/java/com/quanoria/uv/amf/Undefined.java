/*
 * Singleton marker whose private constructor leaves INSTANCE as the only object, so an identity
 * comparison with == detects it.
 */
package com.quanoria.uv.amf;

/**
 * The AMF "undefined" value.
 */
public final class Undefined {

    public static final Undefined INSTANCE = new Undefined();

    private Undefined() {
    }

    @Override
    public String toString() {
        return "undefined";
    }
}
