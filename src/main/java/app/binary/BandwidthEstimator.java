package app.binary;

/**
 * Estimates bandwidth from timestamped byte counts.
 */
public final class BandwidthEstimator
{
    /**
     * The windows are fed separately: recordSample fills the short one and recordLongSample the
     * long one.
     */
    private final SampleWindow shortWindow = new SampleWindow(16);
    private final SampleWindow longWindow = new SampleWindow(64);
    /**
     * -1 until the first recordSample call.
     */
    private long lastEstimate = -1;

    /**
     * Returns last bandwidth estimate.
     */
    public long getLastEstimate()
    {
        return lastEstimate;
    }

    /**
     * Adds a new sample and updates the last estimate.
     */
    public void recordSample(final long timestamp, final long bytes)
    {
        shortWindow.addSample(timestamp, bytes);
        // The estimate is read from the long window, which this method does not add to.
        lastEstimate = longWindow.estimateCurrent(timestamp, bytes);
    }

    public long getShortTermRate()
    {
        return shortWindow.estimateRate();
    }

    public void recordLongSample(final long timestamp, final long bytes)
    {
        longWindow.addSample(timestamp, bytes);
    }

    public long getLongTermRate()
    {
        return longWindow.estimateRate();
    }

    /**
     * Maintains a bandwidth sample window to estimate bandwidth stepping backwards in buffer.
     */
    static final class SampleWindow
    {
        /**
         * -1 means empty. The index counts every sample ever added, and the index modulo the array
         * length picks the slot, so the oldest samples are overwritten once the window is full.
         */
        private int latestIndex = -1;
        private final long[] times;
        private final long[] bytes;

        public SampleWindow(int size)
        {
            this.times = new long[size];
            this.bytes = new long[size];
        }

        /**
         * Normally looks back 4 samples; early on it uses fewer. latestIndex 0 to 2 uses 1, 3 uses
         * 2, and 4 uses 3.
         */
        public long estimateRate()
        {
            int range = 4;
            if (latestIndex < 3)
            {
                range = 1;
            }
            else if (latestIndex < 5)
            {
                range = latestIndex - 1;
            }
            return estimateRateOver(range);
        }

        /**
         * With totals in bytes and timestamps in milliseconds, the result is bits per second. For
         * example, 50,000 bytes over 400 ms gives 8000*50000/400 = 1,000,000. Returns -1 when
         * there are too few samples or the timestamps are equal.
         */
        public long estimateRateOver(int range)
        {
            long rate = -1;
            if (latestIndex >= range)
            {
                int current = latestIndex % times.length;
                int back = (latestIndex - range) % times.length;
                long duration = times[current] - times[back];
                if (duration != 0)
                {
                    rate = 8000 * (bytes[current] - bytes[back]) / duration;
                }
            }
            return rate;
        }

        /**
         * total is a running byte count, not a delta.
         */
        public void addSample(long timestamp, long total)
        {
            latestIndex++;
            final int idx = latestIndex % times.length;
            times[idx] = timestamp;
            bytes[idx] = total;
        }

        /**
         * When total is below the latest recorded total, returns the time elapsed since the newest
         * sample at or above it. Otherwise it subtracts the time the extra bytes need at the
         * one-step rate when that rate is positive, with a floor of 10. For example, 300 ms elapsed and 1000 extra bytes at
         * 80,000 gives 300 - 100 = 200.
         */
        public long estimateCurrent(long timestamp, long total)
        {
            int back = latestIndex;
            if (back < 0)
            {
                return 0;
            }
            int latest = back % times.length;
            long deltaBytes = total - bytes[latest];
            if (deltaBytes < 0)
            {
                for (;; --back)
                {
                    latest = back % times.length;
                    if (bytes[latest] >= total)
                    {
                        return timestamp - times[latest];
                    }
                }
            }
            else
            {
                final long rate = estimateRateOver(1);
                if (rate <= 0)
                {
                    return Math.max(10, timestamp - times[latest]);
                }
                return Math.max(10, timestamp - times[latest] - 8000 * deltaBytes / rate);
            }
        }
    }
}
