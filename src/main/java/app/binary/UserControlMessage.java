/*
 * Holds a type and three int values, all final, plus a settable payload, and compares messages by
 * those values.
 */
package app.binary;

import java.io.Serializable;
import java.util.Arrays;

/**
 * User control message.
 */
public final class UserControlMessage implements Serializable {

    /** @serial first value */
    public final int first;

    /** @serial type */
    public final int type;

    /** @serial second value */
    public final int second;

    /** @serial third value */
    public final int third;

    /** @serial payload/ */
    public Object payload;

    /**
     * Values not supplied default to -1, so new UserControlMessage(6, 10) has second and third -1
     * and hashCode 6 + 10 - 1 - 1 = 14.
     */
    public UserControlMessage(int type, int first) {
        this(type, first, -1, -1);
    }

    public UserControlMessage(int type, int first, int second) {
        this(type, first, second, -1);
    }

    public UserControlMessage(int type, int first, int second, int third) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (obj == null) {
            result = false;
        } else if (obj == this) {
            result = true;
        } else if (!(obj instanceof UserControlMessage)) {
            result = false;
        } else {
            UserControlMessage message = (UserControlMessage) obj;
            if (type != message.type) {
                result = false;
            } else if (first != message.first) {
                result = false;
            } else if (second != message.second) {
                result = false;
            } else if (third != message.third) {
                result = false;
            } else {
                // The payload is compared only when this message has one: the other message must
                // have one too, and both are cast to byte[] and compared by content, so any other
                // non-null payload type throws ClassCastException. When this payload is null, the
                // payloads are not compared.
                if (payload != null) {
                    if (message.payload == null) {
                        result = false;
                    } else {
                        result = Arrays.equals((byte[]) payload, (byte[]) message.payload);
                    }
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Leaves out the payload, so messages that differ only in payload share a hash.
        return type + first + second + third;
    }

    @Override
    public String toString() {
        // The payload is not printed.
        return "UserControlMessage [" + type + "," + first + "," + second + "," + third + "]";
    }

}
