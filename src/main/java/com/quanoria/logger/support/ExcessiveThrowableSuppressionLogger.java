/*
 * Wraps another logger and passes on unchanged every call that has no throwable. For a call with a
 * throwable it looks for a stored signature whose top three stack frames match. A new signature is
 * stored and its call passed on. A repeat increments that signature's count and is passed on only
 * when the count reaches a multiple of 64.
 */
package com.quanoria.logger.support;

import com.quanoria.logger.ILogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Decorator for loggers. A throwable whose top stack frames were already seen
 * is passed on only every 64th time it repeats.
 */
public final class ExcessiveThrowableSuppressionLogger implements ILogger {

    /**
     * Stores a throwable's stack trace and how many times it has repeated since it was first seen.
     */
    final class Signature {
        public int hitCount = 0;
        private final StackTraceElement[] signature;

        public Signature(final Throwable t) {
            this.signature = t.getStackTrace();
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            // The argument is cast to Throwable, so a signature is compared with the throwable
            // being logged, not with another Signature.
            final StackTraceElement[] signatureThat = ((Throwable) o).getStackTrace();
            // Compares at most three frames, and only as many as the shorter trace has. A 5-frame
            // trace and a 2-frame trace are compared on 2 frames; an empty trace matches any
            // signature.
            final int limit = Math.min(3, Math.min(this.signature.length, signatureThat.length));
            for (int i = 0; i < limit; i++) {
                if (!this.signature[i].equals(signatureThat[i])) {
                    return result;
                }
            }
            result = true;
            return result;
        }
    }

    private List<Signature> history = new ArrayList<Signature>();
    private final ILogger delegate;

    public ExcessiveThrowableSuppressionLogger(final ILogger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void log(int level, String message, Throwable throwable, Object ... rest) {
        boolean log = true;
        if (throwable != null) {
            boolean found = false;
            boolean toDelegate = true;

            for (final Signature s : this.history) {
                if (s.equals(throwable)) {
                    found = true;
                    // Repeats set hitCount to 1 through 63, which are dropped, and then to 64,
                    // which is passed on. So occurrences 1, 65, 129 and so on reach the delegate.
                    toDelegate = ((++s.hitCount & 63) == 0);
                    break;
                }
            }
            if (!found) {
                this.history.add(new Signature(throwable));
            }

            log = toDelegate;
        }

        if (log) {
            this.delegate.log(level, message, throwable, rest);
        }
    }

}
