/*
 * Turns a running tick count into elapsed time as baseNanos plus accumulated times one billion
 * divided by tickRate.
 */
package app.binary;

/**
 * Converts an accumulated sample count into elapsed time.
 */
public final class Mp3Encoder {

    public final int tickRate;

    private long baseNanos = 0;
    private long accumulated = 0;

    public Mp3Encoder() {
        this(0);
    }

    public Mp3Encoder(int ticksPerSecond) {
        this.tickRate = ticksPerSecond;
    }

    public Mp3Encoder(int ticksPerSecond, Mp3Encoder from) {
        this.tickRate = ticksPerSecond;
        // Starts at from's elapsed time with a zero count, so the timeline continues under the new
        // rate.
        this.baseNanos = from.getElapsedNanos();
    }

    /**
     * Subtracts two truncated totals, so rounding does not build up: at 44100, three adds of 1152
     * return 26 each as the total goes 26, 52, 78 ms.
     */
    public int advanceAndMeasure(int size) {
        final long before = getElapsedMillis();
        accumulated += size;
        final long duration = getElapsedMillis() - before;
        return (int) duration;
    }

    public long getElapsedMillis() {
        return getElapsedNanos() / 1000000;
    }

    public long getElapsedNanos() {
        // tickRate must be nonzero, since long division by zero throws ArithmeticException.
        return baseNanos + (accumulated * 1000000000) / tickRate;
    }

}
