/*
 * Builds a one-line text of an object's public instance fields for logs.
 */
package com.ralbevo.track.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class TrackFlatUtils {
    /** "name=value, ..." of the object's public fields. */
    public static String getClassPrint(Object object) {
        StringBuilder sb = new StringBuilder();
        // getFields lists public fields only, inherited ones included; statics are skipped, and a
        // null value prints as "name=null".
        for (Field f : object.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                sb.append(sb.length() == 0 ? "" : ", ").append(f.getName()).append('=').append(f.get(object));
            } catch (IllegalAccessException ignored) {
            }
        }
        return sb.toString();
    }
}
