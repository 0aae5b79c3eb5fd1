/*
 * Contract for traffic counting: packets are recorded as sent or received with a timestamp,
 * listeners hear each packet, and byte totals and rates can be read back.
 */
package app.binary;

public interface BandwidthMonitor {

    /** Listens for packet sent/received events */
    interface BandwidthListener {
        void onPacketSent(final boolean isData, final long timestamp);

        void onPacketReceived(final boolean isData, final long timestamp);
    }

    void recordPacket(final boolean isSent, final long timestamp);

    void addListener(BandwidthListener listener);

    long getBytesIn();

    long getBytesOut();

    long getSentRate();

    long getReceivedRate();
}
