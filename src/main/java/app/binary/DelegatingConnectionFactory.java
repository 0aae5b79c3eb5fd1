/*
 * Connection factory that builds one ProtocolConnectionFactory over the given scheduler and
 * forwards every connect call to it unchanged.
 */
package app.binary;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/** Delegates to a {@link ProtocolConnectionFactory} */
public final class DelegatingConnectionFactory implements ConnectionFactory
{
    /**
     * Created in the constructor and never replaced.
     */
    private final ConnectionFactory delegate;

    public DelegatingConnectionFactory(final ScheduledExecutorService scheduler)
    {
        this.delegate = new ProtocolConnectionFactory(scheduler);
    }

    @Override
    public RtmpConnection connect(final String scheme, final String host, final int port, Map<String, Object> parameters)
    {
        return delegate.connect(scheme, host, port, parameters);
    }
}
