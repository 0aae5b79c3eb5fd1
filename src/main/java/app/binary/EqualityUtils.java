/*
 * Supplies the field-by-field equality checks that the equals methods of Metadata and
 * SharedObjectMessage call. equalsSharedObject walks the two event lists side by side and calls
 * equalsEvent on each pair, while equalsMessage compares Metadata fields; nested values go through
 * Comparison.deepEquals.
 */
package app.binary;

import util.Comparison;

public final class EqualityUtils {

    /**
     * Unlike SharedObjectEvent.equals, this also compares data; both arguments must be non-null
     * because their fields are read directly.
     */
    public static boolean equalsEvent(final SharedObjectMessage.SharedObjectEvent e1,
            final SharedObjectMessage.SharedObjectEvent e2) {
        if (e1.type == e2.type && Comparison.deepEquals(e1.key, e2.key) && Comparison.deepEquals(e1.data, e2.data)) {
            return true;
        }
        return false;
    }

    /**
     * m1.name must be non-null since equals is called on it; a null m2.name then yields false.
     */
    public static boolean equalsMessage(final Metadata m1, final Metadata m2) {
        if (m1.type == m2.type && m1.name.equals(m2.name) && Comparison.deepEquals(m1.arg, m2.arg)
                && Comparison.deepEquals(m1.value, m2.value)) {
            return true;
        }
        return false;
    }

    /**
     * Names are compared ignoring case. Events are compared by position, so the same events in
     * another order make the messages unequal. The size check comes first so the loop can index
     * m2.events with m1's bounds, and both event lists must be non-null.
     */
    public static boolean equalsSharedObject(final SharedObjectMessage m1, final SharedObjectMessage m2) {
        if (!m1.name.equalsIgnoreCase(m2.name)) {
            return false;
        }
        if (m1.version != m2.version) {
            return false;
        }
        if (m1.persistent != m2.persistent) {
            return false;
        }
        if (m1.events.size() != m2.events.size()) {
            return false;
        }
        for (int i = 0, n = m1.events.size(); i < n; i++) {
            final SharedObjectMessage.SharedObjectEvent e1 = m1.events.get(i);
            final SharedObjectMessage.SharedObjectEvent e2 = m2.events.get(i);
            if (!equalsEvent(e1, e2)) {
                return false;
            }
        }
        return true;
    }
}
