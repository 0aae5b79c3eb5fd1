package app.binary;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls waiting for an answer, keyed by transaction id, and the id counter.
 */
public final class InvocationTable {

    private final Map<Integer, PendingInvocation> pending;

    /** Transaction id 1 is the connect call. */
    private int lastId = 0;

    public InvocationTable(final int capacity) {
        pending = new HashMap<Integer, PendingInvocation>(capacity);
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    public synchronized void register(final PendingInvocation invocation) {
        pending.put(invocation.invocation.type, invocation);
    }

    /** Removes and returns the call that the reply answers, or null. */
    public synchronized PendingInvocation take(final Metadata reply) {
        return pending.remove(reply.type);
    }

    public synchronized int size() {
        return pending.size();
    }

    public synchronized void clear() {
        pending.clear();
    }
}
