/*
 * Static wrappers that route engine calls to the single AIEngine instance fetched when this class
 * loads. aiengineNew asks that instance for a native handle and wraps it, together with the
 * online, VAD and core-type values, in an Engine. The other calls take engine.getPointer(), pass
 * it down with their arguments and return the int result unchanged. So a caller first creates an
 * Engine here, then hands that same object to start, feed, stop, cancel, log and delete. The
 * message-type and option constants are the codes compared by the message callbacks and by
 * aiengineOpt.
 */
package com.lanvatia;

import android.content.Context;

import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;

import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class AIEngineProxy {

    public static int AIENGINE_MESSAGE_TYPE_JSON = 1;
    public static int AIENGINE_MESSAGE_TYPE_BIN = 2;
    public static int AIENGINE_OPT_GET_VERSION = 1;
    public static int AIENGINE_OPT_GET_MODULES = 2;
    public static int AIENGINE_OPT_GET_TRAFFIC = 3;
    public static int AIENGINE_OPT_SET_WIFI_STATUS = 4;

    private static AIEngine instance = com.lanvatia.AIEngine.getInstance();

    /**
     * The handle is not checked here; if it is 0, the returned Engine reports isValid() as false.
     */
    public static Engine aiengineNew(String cfg, Context context, boolean isOnline, boolean isVadLoaded,
                                           CoreType[] coreTypes) {
        long pointer = instance.aiengine_new(cfg, context);
        return new Engine(pointer, isOnline, isVadLoaded, coreTypes);
    }

    /**
     * This wrapper and the other engine-taking ones call engine.getPointer() directly, so a null
     * engine throws NullPointerException. aiengineOpt is the exception.
     */
    public static int aiengineDelete(Engine engine) {
        return instance.aiengine_delete(engine.getPointer());
    }

    public static int aiengineStart(Engine engine, String param, byte[] id, AIEngine.aiengine_callback callback, Object context) {
        return instance.aiengine_start(engine.getPointer(), param, id,
                callback, context);
    }

    public static int aiengineFeed(Engine engine, byte[] data, int chunk) {
        return instance.aiengine_feed(engine.getPointer(), data, chunk);
    }

    public static int aiengineStop(Engine engine) {
        return instance.aiengine_stop(engine.getPointer());
    }

    public static int aiengineCancel(Engine engine) {
        return instance.aiengine_cancel(engine.getPointer());
    }

    /**
     * Only the traffic and Wi-Fi status options use the engine's handle, and only when the engine
     * is non-null and valid; every other case passes handle 0. For example, opt 1 (get version)
     * with a valid engine still sends 0, and opt 3 with an invalidated engine also sends 0.
     */
    public static int aiengineOpt(Engine engine, int opt, byte[] buf, int bufSize) {
        if ((AIEngineProxy.AIENGINE_OPT_GET_TRAFFIC == opt || AIEngineProxy.AIENGINE_OPT_SET_WIFI_STATUS == opt)
                && engine != null && engine.isValid()) {
            return instance.aiengine_opt(engine.getPointer(), opt, buf, bufSize);
        } else {
            return instance.aiengine_opt(0, opt, buf, bufSize);
        }
    }

    public static int aiengineGetDeviceId(byte[] id, Object context) {
        return instance.aiengine_get_device_id(id, context);
    }

    public static int aiengineLog(Engine engine, String msg) {
        return instance.aiengine_log(engine.getPointer(), msg);
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private final void writeObject(ObjectOutputStream output) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be serialized");
    }

    private final void readObject(ObjectInputStream input) throws NotSerializableException {
        throw new NotSerializableException("This object cannot be deserialized");
    }
}
