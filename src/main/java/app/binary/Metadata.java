package app.binary;

import java.io.Serializable;
import java.util.Arrays;

/**
 * RTMP metadata.
 */
public final class Metadata implements Serializable {

    /** message type */
    public int type;

    /** name */
    public String name;

    /** argument */
    public Object arg;

    /** value */
    public Object value;

    /** Constructs a message object. */
    public Metadata() {
    }

    /**
     * Constructs a message object.
     * 
     * @param name
     *            name
     * @param value
     *            argument
     */
    public Metadata(String name, Object value) {
        this.type = 0;
        this.name = name;
        this.arg = value;
        this.value = null;
    }

    /**
     * Constructs a message object.
     * 
     * @param name
     *            name
     * @param arg
     *            argument
     * @param value
     *            value
     */
    public Metadata(String name, Object arg, Object value) {
        this.type = 0;
        this.name = name;
        this.arg = arg;
        this.value = value;
    }

    /**
     * Constructs a message object.
     * 
     * @param type
     *            message type
     * @param name
     *            name
     * @param arg
     *            argument
     * @param value
     *            value
     */
    public Metadata(int type, String name, Object arg, Object value) {
        this.type = type;
        this.name = name;
        this.arg = arg;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof Metadata) {
                result = EqualityUtils.equalsMessage(this, (Metadata) obj);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return type == 0 ? name.hashCode() : type;
    }

    @Override
    public String toString() {
        return (type == 0 ? "Notify [" : ("Invoke [" + type + ","))
                + name
                + ","
                + arg
                + ","
                + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value)
                + "]";
    }

}
