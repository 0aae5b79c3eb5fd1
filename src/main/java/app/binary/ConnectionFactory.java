package app.binary;

import java.util.Map;

/**
 * Creates a new {@link RtmpConnection} for the given scheme, host and port.
 */
public interface ConnectionFactory
{
    /**
     * Implementations may write entries into parameters, so the map must be non-null and mutable.
     */
    RtmpConnection connect(final String scheme, final String host, final int port, final Map<String, Object> parameters);
}
