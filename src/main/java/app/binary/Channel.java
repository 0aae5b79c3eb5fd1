/*
 * Contract for driving media streams and shared objects over a connection. Every operation names
 * the stream or shared object it acts on as its first argument, so one implementation can serve
 * many targets. Events come back through the listener types declared here: NetStreamListener joins
 * the sync callback with the status callbacks, and NetStreamAdapter gives all of them empty
 * bodies.
 */
package app.binary;

import com.quanoria.uv.client.rtmp.INetConnection;
import com.quanoria.uv.client.rtmp.INetStream;
import com.quanoria.uv.client.rtmp.ISharedObject;
import com.quanoria.uv.client.rtmp.IVideo;
import com.quanoria.uv.stream.MediaData;

import java.util.List;
import java.util.Map;

/**
 * Stream and shared object operations carried over a connection.
 */
public interface Channel
{
    void attachStreamListener(INetConnection connection, INetStream stream, NetStreamListener networkStreamListener);

    /**
     * Persistence arrives here as a String, unlike the boolean that a shared object reports
     * through isPersistent.
     */
    void attachSharedObjectListener(INetConnection connection, ISharedObject sharedObject, String persistence, NetStreamListener networkStreamListener);
    
    void seekTo(final INetStream net, final double milliseconds);

    void writeAudio(INetStream net, MediaData audioData);

    void writeVideo(INetStream net, MediaData videoData);

    /**
     * The handler name is followed by its varargs parameters, the same shape
     * callSharedObjectMethod takes for shared objects.
     */
    void invokeStreamMethod(INetStream stream, String handler, Object... arguments);

    void setReceiveAudio(INetStream net, boolean value);
    
    void setSharedObjectProperty(ISharedObject sharedObject, String propertyName, Object propertyValue);
    
    void callSharedObjectMethod(ISharedObject sharedObject, String handler, Object... arguments);

    /**
     * Reports its outcome as a boolean, as publishStream does.
     */
    boolean playVideo(INetStream net, IVideo videoin, Object... options);
    
    boolean publishStream(INetStream net, String name, String flag);

    void receiveVideo(INetStream net, boolean value);

    void writeFlvData(INetStream net, MediaData num);

    void flushSharedObject(ISharedObject sharedObject);

    Map<String, Object> getSharedObjectData(ISharedObject sharedObject);

    int getSharedObjectVersion(ISharedObject sharedObject);
    
    void pauseStream(INetStream net);

    void resumeStream(INetStream net);
    
    void closeStream(INetStream net);

    int getBufferLength(INetStream net);

    int getBufferSize(INetStream net);

    int clearBuffer(INetStream net);

    int getFps(INetStream net);

    /**
     * Single callback for the change list of a shared-object sync; NetStreamListener inherits it,
     * so stream listeners also receive syncs.
     */
    public interface SyncListener
    {

        /**
         * Called with the changes of a sync.
         */
        void onSync(List<ISharedObject.Change> data);
    }

    /**
     * No-op {@link NetStreamListener}.
     */
    public static class NetStreamAdapter implements NetStreamListener
    {

        /**
         * Every callback in this adapter has an empty body, so a subclass overrides only the
         * events it needs and silently drops the rest.
         */
        @Override
        public void onBandwidth(long arg0, long arg1, long arg2, long arg3, long arg4, long arg5)
        {
        }

        @Override
        public void onPeerBandwidth(int arg0)
        {
        }

        @Override
        public void onMetaData(Map<String, Object> arg0)
        {
        }

        @Override
        public void onWindowAckSize(int arg0)
        {
        }

        @Override
        public void onClosed(String arg0)
        {
        }

        @Override
        public void onCuePoint(Map<String, Object> arg0)
        {
        }

        @Override
        public void onNetStatus(Map<String, Object> arg0)
        {
        }

        @Override
        public void onIOError(String arg0)
        {
        }

        @Override
        public void onStatusEvent(String arg0, Map<String, Object> arg1)
        {
        }

        /**
         * Sync changes are discarded here as well; override this to react to shared-object
         * updates.
         */
        @Override
        public void onSync(List<ISharedObject.Change> arg0)
        {
        }

        @Override
        public void onPlayStatus(Map<String, Object> arg0)
        {
        }
    }

    /**
     * Extends the SyncListener with various NetStream-related callbacks.
     */
    public interface NetStreamListener extends SyncListener, NetStatusListener
    {

        void onPeerBandwidth(int bandwidth);

        /**
         * Six unnamed long values, passed by position only.
         */
        void onBandwidth(long arg0, long arg1, long arg2, long arg3, long arg4, long arg5);

        void onClosed(String arg0);

        void onWindowAckSize(int windowSize);
    }

    /**
     * Status and data callbacks.
     */
    public interface NetStatusListener
    {
        /**
         * onIOError gets only the error message, while onStatusEvent and onNetStatus also get the
         * info map.
         */
        void onIOError(String arg0);

        void onStatusEvent(String event, Map<String, Object> info);

        void onNetStatus(Map<String, Object> info);

        void onCuePoint(Map<String, Object> arg0);

        void onMetaData(Map<String, Object> arg0);

        void onPlayStatus(Map<String, Object> arg0);
    }
}
