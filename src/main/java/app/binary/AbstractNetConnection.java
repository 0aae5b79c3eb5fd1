/*
 * Base for INetConnection implementations that keeps the client object, object encoding, proxy
 * type, connect URL, configuration map and a listener set. Both constructors pass their
 * configuration through checkConfiguration, which copies the map and fills defaults through
 * ConfigDefaults.setDefault, so createConnectParameters can read typed entries from it. Subclasses
 * report errors and status through dispatchIOError and dispatchNetStatus, which call every
 * registered listener in turn. addSwfInfo is a static helper that puts a digest and the declared
 * size of a SWF file into a caller's map. uri() hands out the stored connect URL only while
 * connected() reports true.
 */
package app.binary;

import com.quanoria.io.ByteArrayInputStream;
import com.quanoria.logger.ILogger;
import com.quanoria.logger.support.Loggers;
import com.quanoria.uv.ObjectEncoding;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.amf.support.ObjectCreator;
import com.quanoria.uv.client.rtmp.INetConnection;
import com.quanoria.uv.invoker.IMethodInvoker;
import com.quanoria.uv.invoker.support.MethodInvoker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.InflaterInputStream;

public abstract class AbstractNetConnection implements INetConnection {

    /** Stores object for NetConnection.client property. */
    private Object clientObject = this;

    /** Current object encoding (AMF0, AMF3). */
    private ObjectEncoding encoding = defaultObjectEncoding;

    /**
     * Only one of the four names accepted by proxyType(String) is ever stored here; "none" is the
     * starting value.
     */
    private String proxyMode = "none";

    /**
     * Set by connect and exposed by uri() only while connected() is true; stays empty until
     * connect is called.
     */
    private String uri = "";

    /**
     * Assigned once in the constructor from checkConfiguration, which returns a new HashMap, so
     * later edits to the caller's own map are not seen here.
     */
    private Map<String, Object> configMap = null;

    /** Set of event listeners. */
    private Collection<INetConnection.IListener> listeners = new CopyOnWriteArraySet<INetConnection.IListener>();

    /**
     * Creates new instance.
     */
    public AbstractNetConnection() {
        // Builds a full default map and hands it to the main constructor, which runs it through
        // checkConfiguration and copies it again.
        this(createDefaultConfiguration());
    }

    /**
     * Creates new instance.
     *
     * @param configuration
     *           reference to configuration map
     */
    public AbstractNetConnection(Map<String, Object> configuration) {
        // Null is allowed here: checkConfiguration then starts from an empty map.
        this.configMap = checkConfiguration(configuration);
    }

    /**
     * This method adds the values of the entries {@code swfHash} (digest of SWF stream) and
     * {@code swfSize} (size read from the SWF header) to the specified {@code map}.
     */
    protected static void addSwfInfo(Map<String, Object> map, File swf) throws Exception {
        // Declared outside the try so the finally block can close whichever stream is current,
        // including the inflater that may later wrap the file stream.
        InputStream in = null;
        try {
            in = new FileInputStream(swf);

            // read first 8 bytes:
            byte[] bytes = new byte[8];
            // The first 8 bytes are the SWF header: a 3-byte signature whose first byte is 'F' or
            // 'C', a version byte and a 4-byte little-endian file length.
            in.read(bytes);

            // The header stream starts at offset 4, past signature and version, so readIntLE takes
            // the length field, which for a compressed file is the uncompressed size.
            final int swfSize = DataCodec.readIntLE(new ByteArrayInputStream(bytes, 4));
            final HmacDigest hmac = DigestFactory.createDigest(DigestFactory.DEFAULT_ALGORITHM);

            // The first byte is fed to the digest as 'F' whatever the file holds, so together with
            // inflating the body below, the compressed and uncompressed forms of the same movie
            // give the same digest.
            hmac.update((byte) 'F'); // NOTE: *hard coded "FWS"*
            hmac.update(bytes, 1, bytes.length - 1);

            // compressed SWF:
            if (bytes[0] == 'C') {
                in = new InflaterInputStream(in);
            }

            // The body is read in 8 KB chunks into a new buffer; the header buffer is no longer
            // needed once it has been hashed.
            bytes = new byte[8 *1024];

            int len = 0;
            // The loop ends when available() reports 0 or read reports end of stream with -1.
            while (in.available() > 0) {
                len = in.read(bytes);
                if (len < 0) {
                    break;
                }

                hmac.update(bytes, 0, len);
            }

            // The map is only written when the whole file was read without an exception; the
            // digest comes from computeMac and the size from the header.
            map.put("swfHash", hmac.computeMac());
            map.put("swfSize", swfSize);
        } finally {
            // Closing the outer stream also closes the file stream when the inflater wraps it; a
            // failing close is ignored so it cannot replace an exception from the try block.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Checks specified configuration map and sets default values if entry is missing.
     *
     * @param config
     *           configuration (can be {@code null})
     *
     * @return updated configuration
     */
    public static Map<String, Object> checkConfiguration(Map<String, Object> config) {
        // The caller's map is never modified: null becomes a new empty map and any other map is
        // copied before defaults are added.
        if (config == null) {
            config = new HashMap<String, Object>();
        } else {
            config = new HashMap<String, Object>(config);
        }

        // add missing properties:
        ConfigDefaults.setDefault(config, "IOTimeout", Integer.class, 50);
        // rcvBufSize and sndBufSize default to 256 * 1024 = 262144 and streamBufSize to 524288.
        ConfigDefaults.setDefault(config, "rcvBufSize", Integer.class, 256 * 1024);
        ConfigDefaults.setDefault(config, "sndBufSize", Integer.class, 256 * 1024);
        ConfigDefaults.setDefault(config, "streamBufSize", Integer.class, 512 * 1024);
        ConfigDefaults.setDefault(config, "rtmptUseHttpUrlConnection", Boolean.class, false);
        ConfigDefaults.setDefault(config, "enableMediaStreamAbsoluteTimestamp", Boolean.class, false);
        ConfigDefaults.setDefault(config, "rtmptEnableFcsIdent", Boolean.class, false);

        // stream and connection observation:
        ConfigDefaults.setDefault(config, "enableAcknowledgementEventNotification", Boolean.class, false);
        ConfigDefaults.setDefault(config, "enableInactivityTimeoutEventNotification", Boolean.class, false);
        ConfigDefaults.setDefault(config, "enableMediaDataTimeoutEventNotification", Boolean.class, false);
        ConfigDefaults.setDefault(config, "createStreamTimeout", Integer.class, 30);
        ConfigDefaults.setDefault(config, "handshakeTimeout", Integer.class, 30);
        ConfigDefaults.setDefault(config, "inactivityTimeout", Integer.class, -1);
        ConfigDefaults.setDefault(config, "mediaDataTimeout", Integer.class, 3);

        // 2 * 1024 * 1024 = 2097152 bytes.
        ConfigDefaults.setDefault(config, "maxRtmpPacketSize", Integer.class, 2 * 1024 * 1024); // maximum allowed packet size

        ConfigDefaults.setDefault(config, "maxUploadBandwidth", Integer.class, -1); // unlimited

        ConfigDefaults.setDefault(config, "setFirstMediaFrameRtimeToZero", Boolean.class, true);

        ConfigDefaults.setDefault(config, "windowAcknowledgementSize", Integer.class, 128 * 1024);
        // windowAcknowledgementSize defaults to 131072; 128 is the standard RTMP default chunk
        // size.
        ConfigDefaults.setDefault(config, "chunkSize", Integer.class, 128); // RTMP chunk size

        // connect parameters:
        ConfigDefaults.setDefault(config, "fpad", Boolean.class, false);
        // Each of these entries is read back by createConnectParameters with a cast to the same
        // type given here.
        ConfigDefaults.setDefault(config, "pageUrl", String.class, "");
        ConfigDefaults.setDefault(config, "swfUrl", String.class, "");
        ConfigDefaults.setDefault(config, "flashVer", String.class, "WIN 10,1,53,64");
        ConfigDefaults.setDefault(config, "videoCodecs", Integer.class, 252);
        ConfigDefaults.setDefault(config, "audioCodecs", Integer.class, 3191);
        ConfigDefaults.setDefault(config, "videoFunction", Integer.class, 1);
        ConfigDefaults.setDefault(config, "capabilities", Integer.class, 15);

        // method invoker:
        Object methodInvoker = config.get("methodInvoker");
        // A missing entry or one that is not an IMethodInvoker is replaced by a new MethodInvoker,
        // so later code can cast this entry without a check.
        if (methodInvoker == null || !(methodInvoker instanceof IMethodInvoker)) {
            config.put("methodInvoker", new MethodInvoker());
        }

        // object creator:
        Object obj = config.get("objectCreator");
        if (obj == null || !(obj instanceof IObjectCreator)) {
            config.put("objectCreator", new ObjectCreator());
        }

        // logger:
        obj = config.get("logger");
        // The same rule holds for objectCreator above and for the logger: anything that is not an
        // ILogger is replaced by one from Loggers.createSoLogger.
        if ((obj == null) || !(obj instanceof ILogger)) {
            config.put("logger", Loggers.createSoLogger(2, "Logger"));
        }

        return config;
    }

    /**
     * Creates connect parameters for the specified connect URL and application name.
     *
     * @param nc
     *           network connection
     * @param connectUrl
     *           connect URL
     * @param appName
     *           the name of the application to connect to
     * @return connect parameters
     */
    public static Map<String, Object> createConnectParameters(INetConnection nc, String connectUrl, String appName) {
        // Every value comes from nc's configuration and is cast and unboxed, so that map must hold
        // fpad and the Integer entries, as one from checkConfiguration should; a missing Boolean
        // or Integer entry throws NullPointerException on unboxing.
        return ConnectParamsBuilder.build(
            appName,
            ((Boolean) nc.configuration().get("fpad")).booleanValue(),
            (String) nc.configuration().get("pageUrl"),
            (String) nc.configuration().get("swfUrl"),
            connectUrl,
            (String) nc.configuration().get("flashVer"),
            ((Integer) nc.configuration().get("videoCodecs")).intValue(),
            ((Integer) nc.configuration().get("audioCodecs")).intValue(),
            ((Integer) nc.configuration().get("videoFunction")).intValue(),
            ((Integer) nc.configuration().get("capabilities")).intValue(),
            nc.objectEncoding()
        );
    }

    /**
     * Creates default configuration map.
     *
     * @return default configuration map
     */
    public static Map<String, Object> createDefaultConfiguration() {
        // Starting from an empty map yields a configuration that holds only the default entries.
        return checkConfiguration(new HashMap<String, Object>(16));
    }

    protected final void dispatchIOError(String text) {
        // Listeners are held in a CopyOnWriteArraySet, so the loop walks a snapshot: a listener
        // added or removed during dispatch does not disturb it, and each listener is called once.
        for (final INetConnection.IListener l: listeners) {
            l.onIOError(this, text);
        }
    }

    /**
     * Same snapshot iteration as dispatchIOError; the info object is passed to each listener
     * unchanged.
     */
    protected final void dispatchNetStatus(Map<String, Object> infoObject) {
        for (final INetConnection.IListener l: listeners) {
            l.onNetStatus(this, infoObject);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addEventListener(INetConnection.IListener listener) {
        // Adding the same listener twice has no effect because the set keeps a single entry.
        listeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object client() {
        return this.clientObject;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void client(Object client) {
        // Null resets the client to this connection, so client() never returns null.
        this.clientObject = (client == null ? this : client);
    }

    /**
     * Returns current configuration.
     *
     * @return current configuration
     */
    @Override
    public final Map<String, Object> configuration() {
        return this.configMap;
    }

    /**
     * Stores the connect URL.
     *
     * @param connectUrl
     *           connect URL
     * @param params
     *           optional list of parameters
     */
    @Override
    public void connect(String connectUrl, Object... params) {
        // Only records the URL and ignores params; uri() will not expose it until connected()
        // returns true.
        this.uri = connectUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectEncoding objectEncoding() {
        return this.encoding;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void objectEncoding(ObjectEncoding encoding) {
        // Null falls back to AMF0, not to defaultObjectEncoding that the field starts with.
        this.encoding = (encoding == null ? ObjectEncoding.AMF0 : encoding);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String proxyType() {
        return this.proxyMode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void proxyType(String type) {
        // Matching is exact and case-sensitive, so "HTTP" is accepted but "http" is rejected; null
        // never matches and also throws.
        final String[] PROXY_TYPES = new String[] {"none", "HTTP", "CONNECT", "best"};

        for (int i = 0; i < PROXY_TYPES.length; i++) {
            if (PROXY_TYPES[i].equals(type)) {
                this.proxyMode = type;

                return;
            }
        }

        throw new IllegalArgumentException("Proxy type '" + type + "' is not supported!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeEventListener(INetConnection.IListener listener) {
        listeners.remove(listener);
    }

    @Override
    public String uri() {
        // Returns null while not connected, even after connect has stored a URL.
        return (connected()) ? uri : null;
    }
}
