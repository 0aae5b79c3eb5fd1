/*
 * Builds the plain HashMap objects used as status messages, error messages and connect parameters;
 * every method is static and returns a new mutable map on each call.
 */
package app.binary;

import com.quanoria.uv.ObjectEncoding;

import java.util.HashMap;
import java.util.Map;

public final class ConnectParamsBuilder {

    /**
     * Stores the three arguments under code, level and description; a null argument is kept as a
     * null value, which HashMap allows.
     */
    public static Map<String, Object> buildMessage(String result, String level, String description) {
        Map<String, Object> message = new HashMap<String, Object>(8);
        message.put("code", result);
        message.put("level", level);
        message.put("description", description);
        return message;
    }

    /**
     * Same as buildMessage with the level fixed to error.
     */
    public static Map<String, Object> errorMessage(String result, String description) {
        return buildMessage(result, "error", description);
    }

    /**
     * Each argument is stored under its own name except fpadUrl, which goes under pageUrl; the int
     * and boolean arguments are boxed.
     */
    public static Map<String, Object> build(String app, boolean fpad, String fpadUrl, String swfUrl,
            String tcUrl, String flashVer, int videoCodecs, int audioCodecs, int videoFunction, int capabilities,
            ObjectEncoding eoe) {
        Map<String, Object> args = new HashMap<String, Object>(16);
        // Only AMF0 maps to 0; every other value, null included, maps to 3.
        final int v = eoe == ObjectEncoding.AMF0 ? 0 : 3;
        args.put("app", app);
        args.put("fpad", fpad);
        args.put("pageUrl", fpadUrl);
        args.put("swfUrl", swfUrl);
        args.put("tcUrl", tcUrl);
        args.put("flashVer", flashVer);
        args.put("videoCodecs", videoCodecs);
        args.put("audioCodecs", audioCodecs);
        args.put("videoFunction", videoFunction);
        args.put("capabilities", capabilities);
        args.put("objectEncoding", v);
        return args;
    }

    /**
     * Same as buildMessage with the level fixed to status.
     */
    public static Map<String, Object> statusMessage(String result, String description) {
        return buildMessage(result, "status", description);
    }

}
