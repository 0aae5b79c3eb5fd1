package com.selmelia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/** Small helpers the route groups share. */
class Routes {
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String str(BackendServer.Request q, String name) {
        String v = q.param(name);
        return v == null ? "" : v;
    }

    static long num(BackendServer.Request q, String name, long def) {
        String v = q.param(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(v.trim());
        }
    }

    static JsonArray array(String json) {
        JsonElement e = JsonParser.parseString(json == null || json.isEmpty() ? "[]" : json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** "127.0.0.1:PORT", the host part the app puts behind "http://" itself. */
    static String hostPort(BackendServer s) {
        return s.baseUrl().replaceFirst("^http://", "").replaceFirst("/$", "");
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** Midnight at the start of the week of t (local time). */
    static long weekStart(long t) {
        java.util.Calendar week = java.util.Calendar.getInstance();
        week.setTimeInMillis(t);
        week.set(java.util.Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        week.set(java.util.Calendar.HOUR_OF_DAY, 0);
        week.set(java.util.Calendar.MINUTE, 0);
        week.set(java.util.Calendar.SECOND, 0);
        week.set(java.util.Calendar.MILLISECOND, 0);
        if (week.getTimeInMillis() > t) week.add(java.util.Calendar.DAY_OF_MONTH, -7);
        return week.getTimeInMillis();
    }

    static final long WEEK = 7 * 24 * 60 * BackendState.MINUTE;

    /** The first class start (a half hour) after t. */
    static long nextSlot(long t) {
        return (t / BackendState.SLOT + 1) * BackendState.SLOT;
    }
}
