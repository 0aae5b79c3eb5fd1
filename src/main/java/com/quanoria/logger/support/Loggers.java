/*
 * Static factory for ILogger instances. createSoLogger chains a PrintStreamLogger inside
 * ExcessiveThrowableSuppressionLogger and SyncLogger, then filters by level and prefixes each
 * message with a name. createNullLogger discards every call.
 */
package com.quanoria.logger.support;

import com.quanoria.logger.ILogger;

/**
 * Ready-made loggers.
 */
public final class Loggers {

    /**
     * The private constructor means the class offers only static factories.
     */
    private Loggers() {
    }

    /** Logger to System.out that keeps entries of the given level and above. */
    public static ILogger createSoLogger(final int minLevel, final String name) {
        // Each call builds a new wrapper chain, so separate loggers do not share one chain
        // instance.
        final ILogger out = new SyncLogger(new ExcessiveThrowableSuppressionLogger(new PrintStreamLogger()));
        return new ILogger() {
            @Override
            public void log(final int level, final String message, final Throwable t, final Object... rest) {
                // The check runs before the name is concatenated, so a dropped entry costs no
                // string work. For example, minLevel 2 drops levels 0 and 1 and keeps 2 and 3.
                if (level >= minLevel) {
                    out.log(level, name + ": " + message, t, rest);
                }
            }
        };
    }

    /** Logger that drops everything. */
    public static ILogger createNullLogger() {
        return new ILogger() {
            @Override
            public void log(final int level, final String message, final Throwable t, final Object... rest) {
            }
        };
    }
}
