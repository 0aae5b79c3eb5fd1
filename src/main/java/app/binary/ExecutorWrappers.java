/*
 * Builds a named single-thread executor and a SerialExecutor that queues tasks and keeps at most
 * one drain task on its target at a time. Tasks therefore run in submission order and never
 * overlap, while the target can still serve other work. The running flag marks that a drain is
 * scheduled or active. Shutdown only sets a flag, and termination waits for the drain to stop.
 */
package app.binary;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Executors for the library's background work.
 */
public final class ExecutorWrappers {

    private ExecutorWrappers() {
    }

    /** A single-thread executor whose thread carries the given name. */
    public static ExecutorService executorFor(final String name) {
        // RtmpChannel's thread factory gives the single worker thread its name.
        return Executors.newSingleThreadExecutor(RtmpChannel.createThreadFactory(name));
    }

    /**
     * An executor that runs its tasks one at a time, in order, on the given executor; shutting it
     * down leaves the given executor running.
     */
    public static ExecutorService wrap(final ExecutorService executor) {
        return new SerialExecutor(executor);
    }

    static final class SerialExecutor extends AbstractExecutorService {
        private final ExecutorService target;
        private final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
        private boolean running = false;
        private boolean shutdown = false;

        SerialExecutor(final ExecutorService target) {
            this.target = target;
        }

        @Override
        public synchronized void execute(final Runnable task) {
            tasks.add(task);
            // Only the first task after an idle spell schedules a drain. Tasks added while a drain
            // is pending or running just join the queue, which keeps them serial.
            if (!running) {
                running = true;
                target.execute(this::drain);
            }
        }

        private void drain() {
            while (true) {
                final Runnable next;
                synchronized (this) {
                    // The queue is polled under the lock so that execute cannot add a task between
                    // an empty poll and running being cleared. That gap would leave a task
                    // stranded with no drain.
                    next = tasks.poll();
                    if (next == null) {
                        running = false;
                        // This wakes any awaitTermination waiting on this monitor.
                        notifyAll();
                        return;
                    }
                }
                try {
                    // The task runs outside the lock, so it may itself submit further tasks
                    // without blocking.
                    next.run();
                } catch (final RuntimeException e) {
                    synchronized (this) {
                        // Before the exception is rethrown, a new drain is scheduled for any
                        // remaining tasks, so one failing task does not stall the queue.
                        if (tasks.isEmpty()) {
                            running = false;
                            notifyAll();
                        } else {
                            target.execute(this::drain);
                        }
                    }
                    throw e;
                }
            }
        }

        @Override
        public synchronized void shutdown() {
            shutdown = true;
        }

        @Override
        public synchronized List<Runnable> shutdownNow() {
            shutdown = true;
            // Only tasks that have not started are removed and returned; a task that is already
            // running still finishes.
            final List<Runnable> left = new java.util.ArrayList<Runnable>(tasks);
            tasks.clear();
            return left.isEmpty() ? Collections.<Runnable>emptyList() : left;
        }

        @Override
        public synchronized boolean isShutdown() {
            return shutdown;
        }

        @Override
        public synchronized boolean isTerminated() {
            return shutdown && !running;
        }

        @Override
        public synchronized boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
            final long end = System.nanoTime() + unit.toNanos(timeout);
            while (!isTerminated()) {
                final long left = end - System.nanoTime();
                if (left <= 0) {
                    return false;
                }
                // timedWait releases this monitor while it waits and wakes on drain's notifyAll.
                // The loop then checks the remaining time again.
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
            return true;
        }
    }
}
