/*
 * Writes one header line per call: a label taken from LEVEL at index level, the message, then any
 * extra arguments separated by commas. If a throwable is given, its string form and at most its
 * top three stack frames follow as separate lines. The stream is flushed at the end of every call.
 */
package com.quanoria.logger.support;

import com.quanoria.logger.ILogger;

import java.io.PrintStream;

/**
 * Logger that writes to a print stream.
 */
public final class PrintStreamLogger implements ILogger {

    private final PrintStream out; 

    public PrintStreamLogger() {
        this(System.out);
    }

    public PrintStreamLogger(final PrintStream out) {
        this.out = out;
    }

    @Override
    public void log(int level, final String message, final Throwable t, final Object ... rest) {
        /*
         * message header
         */
        this.out.print(LEVEL[level]);
        this.out.print(message);
        // With rest {1, "a"} and message "msg" the line reads "msg 1, a".
        if (rest.length > 0) {
            this.out.print(" ");
            for (int i=0,len=rest.length ; i<len ; i++) {
                this.out.print(rest[i]);
                if (i < len-1) {
                    this.out.print(", ");
                }
            }
        }
        this.out.println();

        /*
         * throwable info
         */
        if (t != null) {
            // Only the throwable lines are written under the stream's lock; the header line is
            // not.
            synchronized (this.out) {
                this.out.println(t);
                final StackTraceElement[] es = t.getStackTrace();
                // Traces with fewer than three frames print all of them.
                final int limit = Math.min(3, es.length);
                for (int i = 0; i < limit; i++) {
                    this.out.print("\tat ");
                    this.out.print(es[i]);
                    this.out.println();
                }
            }
        }

        this.out.flush();
    }

}
