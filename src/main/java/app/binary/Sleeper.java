package app.binary;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class Sleeper
{
    /**
     * Thread names are "prefix1-prefix2-N", with N counting from 0 in each factory. For example,
     * ("rtmp", "io") gives "rtmp-io-0", then "rtmp-io-1".
     */
    public static ThreadFactory newThreadFactory(final String prefix1, final String prefix2)
    {
        final String prefix = prefix1 + "-" + prefix2 + "-";

        return new PrefixThreadFactory(prefix);
    }

    /**
     * Any exception, including interruption, is swallowed, so callers cannot tell an early wake-up
     * from a full sleep. The thread's interrupt flag stays cleared after an InterruptedException.
     */
    public static void sleepQuietly(final long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (final Exception ignored)
        {
        }
    }

    /**
     * A {@link ThreadFactory} with configurable thread construction.
     */
    public static final class ConfigurableThreadFactory implements ThreadFactory
    {
        private final AtomicInteger threadCounter = new AtomicInteger(0);
        private final ThreadGroup   threadGroup;
        private final String        namePrefix;
        private final boolean       daemon;
        private final int           priority;

        /**
         * Creates a {@link ConfigurableThreadFactory} for daemon {@code namePrefix} threads.
         *
         * @param namePrefix thread name prefix
         */
        public ConfigurableThreadFactory(final String namePrefix)
        {
            this(namePrefix, true, Thread.NORM_PRIORITY);
        }

        /**
         * Creates a {@link ThreadFactory} with given attributes.
         * <p>
         * Uses current {@link SecurityManager} (if any) to set thread's {@link ThreadGroup}.
         *
         * @param namePrefix thread name prefix
         * @param daemon specifies whether the thread is a daemon thread
         * @param priority the thread priority
         */
        public ConfigurableThreadFactory(final String namePrefix, final boolean daemon, final int priority)
        {
            // The thread group is taken once, here, and every thread this factory creates joins
            // it.
            final SecurityManager securityManager = System.getSecurityManager();
            this.threadGroup = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix;
            this.daemon = daemon;
            this.priority = priority;
        }

        @Override
        public Thread newThread(final Runnable runnable)
        {
            // A stack size of 0 leaves the choice to the JVM. The atomic counter keeps concurrent
            // calls from reusing a number.
            final Thread thread = new Thread(threadGroup, runnable, namePrefix + threadCounter.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from the creating thread, so these
            // are set only when they differ.
            if (thread.isDaemon() != daemon)
            {
                thread.setDaemon(daemon);
            }

            if (thread.getPriority() != priority)
            {
                thread.setPriority(priority);
            }

            return thread;
        }
    }

    public static final class PrefixThreadFactory implements ThreadFactory
    {
        private final String        namePrefix;
        private final AtomicInteger threadCounter = new AtomicInteger(0);
        public PrefixThreadFactory(final String namePrefix)
        {
            this.namePrefix = namePrefix;
        }
        @Override
        public Thread newThread(final Runnable runnable)
        {
            // Daemon status, priority and group are inherited from whichever thread calls
            // newThread.
            return new Thread(runnable, namePrefix + threadCounter.getAndIncrement());
        }
    }
}
