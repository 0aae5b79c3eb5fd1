/*
 * Chooses and builds the connection type for an RTMP-family scheme. The scheme, compared without
 * regard to case, selects a direct socket, HTTP tunnelling or TLS, and two parameters pick between
 * the tunnel implementations and between TLS over a socket or over a tunnel. The parameters map is
 * also written, with useTunneling and, for rtmpe and rtmpte, __use_encryption__, before it goes to
 * the connection constructor, so it must be a mutable, non-null map.
 */
package app.binary;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLContext;

public final class ProtocolConnectionFactory implements ConnectionFactory
{
    private final ScheduledExecutorService scheduler;

    public ProtocolConnectionFactory(final ScheduledExecutorService scheduler)
    {
        this.scheduler = scheduler;
    }
    
    /**
     * Defaults to false when the key is absent; when true, HttpTunnelConnection is built instead
     * of RtmptConnection wherever tunnelling is used.
     */
    private static boolean isHttpTunnelEnabled(final Map<String,Object> parameters) {
        return NetUtil.optBoolean(parameters.get("rtmptUseHttpUrlConnection"),false);
    }

    /**
     * Defaults to true, so RTMPS runs over a TLS socket unless this is turned off explicitly.
     */
    private static boolean isRtmpsBasedOnRtmp(final Map<String, Object> parameters) {
        return NetUtil.optBoolean(parameters.get("rtmpsBasedOnRtmp"),true);
    }

    private static SSLContext getSslContext(Map<String, Object> parameters) {
        return NetUtil.toSSLContext(parameters.get("rtmpsSSLContext"));
    }

    @Override
    public RtmpConnection connect(String scheme, String host, int port, final Map<String, Object> parameters)
    {
        // Read before the scheme is checked, although only the tunnelled branches use it.
        final boolean useHttpUrlConnection = isHttpTunnelEnabled(parameters);

        final SSLContext sslContext = getSslContext(parameters);
        // Without an SSL context, RTMPS is refused rather than run over plain RTMP.
        // This also keeps sslContext non-null inside the rtmps branch.
        if("rtmps".equalsIgnoreCase(scheme) && sslContext == null) {
             throw new IllegalArgumentException(RtmpChannel.getClientName() +" parameter 'INetConnection.Configuration.RTMPS_SSL_CONTEXT' is not defined for RTMPS!");
        }
        BaseConnection conn;
        // Tunnelled schemes are rtmpt, rtmpte, and rtmps with rtmpsBasedOnRtmp off.
        if("rtmpt".equalsIgnoreCase(scheme)) {
       
            /** Use http tunneling */
            parameters.put("useTunneling", true);
            
            if(useHttpUrlConnection) {
                conn = new HttpTunnelConnection(scheduler, parameters, host, port);
            }
            else {
                conn = new RtmptConnection(scheduler, parameters, host, port);
            }
      
        }
        else if("rtmps".equalsIgnoreCase(scheme)) {
            final boolean rtmpsBasedOnRtmp = isRtmpsBasedOnRtmp(parameters);
            // Tunnelling is set to the inverse of rtmpsBasedOnRtmp.
            parameters.put("useTunneling", rtmpsBasedOnRtmp ? false : true);
               
            if(rtmpsBasedOnRtmp) {
                // Each connection gets its own SSLEngine created from the context.
                conn = new RtmpSocketConnection(scheduler, parameters, sslContext.createSSLEngine(), host, port);
            }else {
                if(useHttpUrlConnection) {
                    conn = new HttpTunnelConnection(scheduler, parameters, sslContext, host, port);
                }
                else {
                    conn = new RtmptConnection(scheduler, parameters, sslContext, host, port);
                }
            }
        }
        else if("rtmpe".equalsIgnoreCase(scheme))
        {
            /** Use encrypted connection */
            parameters.put("__use_encryption__", true);
            parameters.put("useTunneling", false);
            // Differs from the default branch only by the encryption flag.
            conn = new RtmpSocketConnection(scheduler, parameters, host, port);
        }
        else if("rtmpte".equalsIgnoreCase(scheme))
        {
            /** Use encrypted connection and http tunneling */
            parameters.put("__use_encryption__", true);
            parameters.put("useTunneling", true);
            
            if(useHttpUrlConnection) {
                conn = new HttpTunnelConnection(scheduler, parameters, host, port);
            }
            else {
                conn = new RtmptConnection(scheduler, parameters, host, port);
            }
        }
        else
        {
            /** Normal connection */
            parameters.put("useTunneling", false);
            // Any other scheme, including plain rtmp and a null scheme, lands here as a direct
            // socket connection.
            conn = new RtmpSocketConnection(scheduler, parameters, host, port);
        }
        return conn;
    }
}
