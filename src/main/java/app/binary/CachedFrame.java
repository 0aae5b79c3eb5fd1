/*
 * Serializable record of a cached frame; the three transient fields are not written on
 * serialization and come back null after deserializing.
 */
package app.binary;

import java.io.Serializable;

/**
 * Frame stored in cache.
 */
public final class CachedFrame implements Serializable {
    public long id;
    public long rtime;
    public long timestamp;
    public byte[] bytes;
    public byte[] extra;
    public byte[] data;
    public transient byte[] cachedBytes = null;
    public transient Rc4Cipher cachedEncoder = null;
    public transient Rc4Cipher cachedDecoder = null;

    public CachedFrame() {
    }

    /**
     * Sets only id and bytes; the other fields keep their defaults.
     */
    public CachedFrame(long id, byte[] bytes) {
        this.id = id;
        this.bytes = bytes;
    }
}
