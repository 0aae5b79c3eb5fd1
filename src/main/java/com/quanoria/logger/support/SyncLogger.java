/*
 * Forwards each log call to the wrapped logger while holding this wrapper's monitor, so calls made
 * through the same wrapper run one at a time.
 */
package com.quanoria.logger.support;

import com.quanoria.logger.ILogger;

/**
 * Additional layer to make any logger synchronized.
 */
public final class SyncLogger implements ILogger {

    private final ILogger delegate;

    public SyncLogger(final ILogger delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized void log(int level, final String message, final Throwable t, final Object ... rest) {
        this.delegate.log(level, message, t, rest);
    }

}
