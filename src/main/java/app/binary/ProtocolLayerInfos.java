package app.binary;

import com.quanoria.uv.ProtocolLayerInfo;

/**
 * {@link ProtocolLayerInfo} related helpers.
 */
public final class ProtocolLayerInfos
{
    /**
     * Creates new {@link ProtocolLayerInfo} depending on the state of the given monitor.
     *
     * @param monitor bandwidth monitor
     */
    public static ProtocolLayerInfo createLayerInfo(final BandwidthMonitor monitor, final long bytesBuffered, final long drops)
    {
        // A sent rate of zero selects the constructor without rates, so the rates are left out
        // rather than reported as zero.
        return monitor.getSentRate() == 0 ? new ProtocolLayerInfo(monitor.getBytesIn(), monitor.getBytesOut(), bytesBuffered, drops) :
                new ProtocolLayerInfo(monitor.getBytesIn(), monitor.getBytesOut(), bytesBuffered, drops, monitor.getSentRate(),
                        monitor.getReceivedRate());
    }
}
