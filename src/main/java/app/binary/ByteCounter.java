/*
 * Counts bytes and events passing through wrapped streams and reports to one BandwidthListener
 * each time a running total crosses its next threshold. Two Counter instances, one for input and
 * one for output, each keep a byte total and an event total with separate thresholds, and both
 * thresholds advance by the counter's one interval. CountingInputStream and CountingOutputStream
 * add to both totals of their direction on every read, skip or write. SecondaryInputStream and
 * SecondaryOutputStream add only to the event total. recordPacket can change a counter's interval
 * at any time, and addListener swaps the listener that every Counter reads through the enclosing
 * instance.
 */
package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte counter.
 */

public class ByteCounter implements BandwidthMonitor {

    /**
     * Counter.
     */

    final class Counter {

        /**
         * Passed to the listener unchanged so a report can be told apart by direction; the input
         * counter is built with true and the output counter with false.
         */
        private final boolean inbound;

        /**
         * Running event total; getSentRate and getReceivedRate return it as is.
         */
        private long count;

        /**
         * Event total at which the next onPacketReceived report fires; it starts at interval and
         * grows by interval after each report.
         */
        private long nextCountThreshold;

        /**
         * Step between reports for both totals of this counter; not final because recordPacket
         * replaces it.
         */
        private long interval;

        /**
         * Running byte total, returned by getBytesIn or getBytesOut.
         */
        private long bytes;

        /**
         * Byte total at which the next onPacketSent report fires, advanced the same way as
         * nextCountThreshold.
         */
        private long nextBytesThreshold;

        public Counter(boolean inbound, long interval) {
            this.inbound = inbound;
            this.interval = interval;
            this.nextCountThreshold = this.nextBytesThreshold = interval;
        }

        /**
         * Fires at most one report per call and raises the threshold by a single interval. With
         * interval 131072, adds of 100000 and then 40000 report once at 140000 and set the next
         * threshold to 262144. One add that jumps from 0 to 300000 reports once and leaves the
         * threshold at 262144, still below the total, so the following add reports again.
         */
        public void addBytes(long bytes) {
            this.bytes += bytes;
            if (this.bytes >= this.nextBytesThreshold) {
                listener.onPacketSent(inbound, this.bytes);
                this.nextBytesThreshold += interval;
            }
        }

        /**
         * Same threshold scheme as addBytes, applied to the event total and reported through
         * onPacketReceived.
         */
        public void addCount(long count) {
            this.count += count;
            if (this.count >= this.nextCountThreshold) {
                listener.onPacketReceived(inbound, this.count);
                this.nextCountThreshold += interval;
            }
        }

    }

    /**
     * Wraps an input stream; available and close pass straight through without counting.
     */
    public final class CountingInputStream extends InputStream {

        private final InputStream stream;

        public CountingInputStream(InputStream stream) {
            this.stream = stream;
        }

        public int available() throws IOException {
            return stream.available();
        }

        public void close() throws IOException {
            stream.close();
        }

        /**
         * Counts one byte and one event per call.
         */
        public int read() throws IOException {
            int b = stream.read();
            countInput(1);
            countInEvents(1);
            return b;
        }

        /**
         * Counts the value the wrapped read returns, not the requested length, so a read that
         * delivers 10 of 512 requested bytes adds 10.
         */
        public int read(byte[] b, int off, int length) throws IOException {
            int n = stream.read(b, off, length);
            countInput(n);
            countInEvents(n);
            return n;
        }

        /**
         * The parameter is overwritten with the amount the wrapped stream actually skipped, and
         * that amount is both recorded and returned.
         */
        public long skip(long n) throws IOException {
            n = stream.skip(n);
            countInput(n);
            countInEvents(n);
            return n;
        }

    }

    /**
     * Output counterpart of CountingInputStream; flush and close pass through without counting.
     */
    public final class CountingOutputStream extends OutputStream {

        private final OutputStream stream;

        public CountingOutputStream(OutputStream stream) {
            this.stream = stream;
        }

        public void close() throws IOException {
            stream.close();
        }

        public void flush() throws IOException {
            stream.flush();
        }

        public void write(int b) throws IOException {
            stream.write(b);
            countOutput(1);
            countOutEvents(1);
        }

        /**
         * Counting happens after the wrapped write returns, so a write that throws adds nothing.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            stream.write(b, off, len);
            countOutput(len);
            countOutEvents(len);
        }

    }

    /**
     * Adds only to the input event total, so reads through this wrapper leave getBytesIn
     * unchanged.
     */
    public final class SecondaryInputStream extends InputStream {

        private final InputStream stream;

        public SecondaryInputStream(InputStream stream) {
            this.stream = stream;
        }

        public int available() throws IOException {
            return stream.available();
        }

        public void close() throws IOException {
            stream.close();
        }

        public int read() throws IOException {
            int b = stream.read();            
            countInEvents(1);
            return b;
        }

        public int read(byte[] b, int off, int length) throws IOException {
            int n = stream.read(b, off, length);            
            countInEvents(n);
            return n;
        }

        public long skip(long n) throws IOException {
            n = stream.skip(n);            
            countInEvents(n);
            return n;
        }

    }

    /**
     * Adds only to the output event total, so writes through this wrapper leave getBytesOut
     * unchanged.
     */
    public final class SecondaryOutputStream extends OutputStream {

        private final OutputStream stream;

        public SecondaryOutputStream(OutputStream stream) {
            this.stream = stream;
        }

        public void close() throws IOException {
            stream.close();
        }

        public void flush() throws IOException {
            stream.flush();
        }

        public void write(int b) throws IOException {
            stream.write(b);            
            countOutEvents(1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            stream.write(b, off, len);            
            countOutEvents(len);
        }

    }

    /**
     * No-op listener; its shared instance NULL_LISTENER is installed by default and whenever
     * addListener gets null, so Counter can call the listener without checking for null.
     */
    static class NullListener implements BandwidthListener {
        public void onPacketSent(boolean output, long bytes) {
        }

        public void onPacketReceived(boolean output, long events) {
        }
    }

    private static final BandwidthListener NULL_LISTENER = new NullListener();

    private final Counter inCounter;

    private final Counter outCounter;

    /**
     * Holds a single listener; addListener replaces it rather than adding another.
     */
    private BandwidthListener listener = NULL_LISTENER;

    public ByteCounter() {
        // Uses 1 << 17 = 131072 as the interval for both counters.
        this(1 << 17, 1 << 17);
    }

    /**
     * reportInterval sets the input counter's interval and eventInterval the output counter's;
     * inside each counter that one value drives both the byte and the event thresholds.
     */
    public ByteCounter(int reportInterval, int eventInterval) {
        this.inCounter = new Counter(true, reportInterval);
        this.outCounter = new Counter(false, eventInterval);
    }

    public void addListener(BandwidthListener listener) {
        this.listener = listener == null ? NULL_LISTENER : listener;
    }

    /**
     * Makes bytes the chosen counter's new interval and shifts both pending thresholds by the
     * difference, so progress already counted is kept. Example: with interval 131072 and next
     * threshold 262144, recordPacket(true, 65536) gives delta -65536, threshold 196608 and
     * interval 65536, and later reports come every 65536.
     */
    public void recordPacket(boolean input, long bytes) {
        Counter counter = input ? inCounter : outCounter;
        long delta = bytes - counter.interval;
        counter.nextBytesThreshold += delta;
        counter.nextCountThreshold += delta;
        counter.interval = bytes;
    }

    /**
     * Returns input bytes.
     * 
     * @return number of input bytes
     */
    public long getBytesIn() {
        return inCounter.bytes;
    }

    public void countInput(long bytes) {
        inCounter.addBytes(bytes);
    }

    public void countInEvents(long evencts) {
        inCounter.addCount(evencts);
    }

    /**
     * Returns the input event total as a count.
     */
    public final long getSentRate() {
        return inCounter.count;
    }

    /**
     * Returns output bytes.
     * 
     * @return number of output bytes
     */
    public long getBytesOut() {
        return outCounter.bytes;
    }

    public void countOutput(long bytes) {
        outCounter.addBytes(bytes);
    }

    public void countOutEvents(long events) {
        outCounter.addCount(events);
    }

    /**
     * Returns the output event total as a count.
     */
    public final long getReceivedRate() {
        return outCounter.count;
    }

}
