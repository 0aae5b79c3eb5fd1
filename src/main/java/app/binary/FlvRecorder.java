/*
 * Records incoming audio, video and metadata as FLV tags, either into a file at a path or into a
 * supplied stream. Each incoming item gets an absolute time from a per-kind clock plus a fixed
 * delay, goes onto an audio or video queue, and writeQueued then moves queued tags to writeTag,
 * interleaving the two kinds by time. The output is opened on first need by getOutput, which
 * writes the FLV header once. release writes what writeQueued allows, then flushes and closes. In
 * append mode the constructor reads the existing file's last tag time and shifts every new
 * timestamp past it.
 */
package app.binary;

import com.quanoria.io.ByteArray;
import com.quanoria.io.ByteArrayOutputStream;
import com.quanoria.uv.fformat.Flv;
import com.quanoria.uv.stream.IMediaStreamAcceptor;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

@SuppressWarnings( { "unused", "unchecked" } )
public final class FlvRecorder implements IMediaStreamAcceptor {

    // Receives each exception raised while writing or closing, and the path once release finishes.
    public static interface ErrorHandler {

        void onError( Exception e );

        void onInfo( String info );
    }

    // Default handler; discards both calls.
    public static class NullErrorHandler implements ErrorHandler {

        public void onError( Exception e ) {
            // do nothing
        }

        public void onInfo( String info ) {
            // do nothing
        }
    }

    // One pending tag: type 8 (audio) or 9 (video) with a MediaData payload, or 18 with a Metadata
    // payload, as writeTag casts them.
    final class QueuedTag {

        public final int    tagType;
        public final long   time;
        public final Object payload;

        public QueuedTag( int tagType, long time, Object payload ) {

            this.tagType = tagType;
            this.time = time;
            this.payload = payload;
        }
    }

    // Shared by every recorder so errorHandler is set from construction on.
    private static final ErrorHandler defaultHandler = new NullErrorHandler();

    // Picks the data's own absolute timestamp when it has one; otherwise rtime counts as an
    // absolute time when it exceeds the clock, and as a step added to it when it does not.
    // Example: clock 1000 with rtime 20 gives 1020, while rtime 1500 gives 1500.
    private static long toAbsoluteTime( long baseTime, MediaData data ) {

        if( data.hasAbsoluteTimestamp() ) {
            return data.timestamp;
        }

        return data.rtime > baseTime ? data.rtime : data.rtime + baseTime;
    }

    // The last 4 bytes of an FLV are the size of the last tag, counted from its start to its
    // trailer, so seeking back that many from the end lands 4 bytes into the tag, on its
    // timestamp. Any exception yields -1.
    private static long readLastTimestamp( String fname ) {

        SeekableInputStream in = null;
        long ts = -1;
        try {
            in = new RandomAccessFileInput( fname );
            final int available = in.available();
            // move to the size field of last tag
            in.seek( available - 4 );
            // move to the timestamp of last tag (four bytes after the tag start)
            in.seek( available - DataCodec.readInt( in ) );
            // FLV stores a 24-bit timestamp followed by an extension byte holding bits 24 to 31.
            // Example: 00 01 F4 then 00 gives 500.
            ts = ( long ) DataCodec.readInt24( in ) + ( ( long ) in.read() << 24 );
        }
        catch( final Exception e ) {
            ts = -1;
        }
        finally {
            if( in != null ) {
                try {
                    in.close();
                }
                catch( final Exception e ) {
                    // ignore
                }
            }
        }
        return ts;
    }

    // Null until getOutput opens the file or the stream constructor supplies one; release sets it
    // back to null.
    private OutputStream         output       = null;
    // The rtime of the very first audio or video packet, shared by both clocks; -1 until then.
    private long                 firstTime    = -1;
    // Last absolute time given to audio; -1 until the first audio packet arrives.
    private long                 audioClock   = -1;
    private long                 videoClock   = -1;
    // Added to every audio timestamp; nonzero only in append mode.
    private final long           audioDelay;
    private final long           videoDelay;
    private ErrorHandler         errorHandler = null;
    private final String         path;
    private final int            bufferSize;
    private final boolean        append;
    private LinkedList< QueuedTag > audioQueue  = null;
    private LinkedList< QueuedTag > videoQueue  = null;

    // Delegating with append false and bufferSize 0 gives zero delays and empty queues. The header
    // is written here, so getOutput later returns this stream as is and writes no second header.
    public FlvRecorder( String path, OutputStream output ) throws Exception {

        // create queues
        this( path, false, 0 );
        this.output = output;
        // write header
        Flv.writeHeader( output, new Flv.Header( true, true ) );
    }

    // In append mode new times start 100 past the existing file's last tag; example: last tag at
    // 60000 gives delays of 60100. A last time of 0 or less, including the -1 error result, means
    // no shift.
    public FlvRecorder( String path, boolean append, int bufferSize ) throws Exception {

        this.path = path;
        this.append = append;
        this.bufferSize = bufferSize;
        errorHandler = defaultHandler;
        if( append ) {

            // Determine the last timestamp of the FLV at "path".
            final long lastTs = readLastTimestamp( path );
            if( lastTs <= 0 ) {
                audioDelay = 0;
                videoDelay = 0;
            }
            else {
                final long delta = 100;
                audioDelay = lastTs + delta;
                videoDelay = lastTs + delta;
            }
        }
        else {
            // not append, no delay
            audioDelay = 0;
            videoDelay = 0;
        }
        // create queues
        audioQueue = new LinkedList< QueuedTag >();
        videoQueue = new LinkedList< QueuedTag >();
    }

    private QueuedTag pollQueue( LinkedList<QueuedTag> queue ) {

        return queue.isEmpty() ? null : queue.removeFirst();
    }

    // When one queue is empty, the other is written in full if its minimum is 0, or half of it
    // once it holds at least 8 video or 16 audio tags. When both hold tags, the earlier head is
    // written repeatedly until either queue falls to its minimum, so leftovers of one kind wait
    // for the other. Every caller passes 0 and 0.
    private void writeQueued( int minAudioSize, int minVideoSize ) {

        final int audioSize = audioQueue.size();
        final int videoSize = videoQueue.size();
        if( audioSize == 0 ) {
            int count = 0;
            if( minVideoSize == 0 ) {
                count = videoSize;
            }
            else if( videoSize >= 8 ) {
                count = videoSize / 2;
            }
            for( int i = 0; i < count; ++i ) {

                writeTag( pollQueue( videoQueue ) );
            }
        }
        else if( videoSize == 0 ) {
            int count = 0;
            if( minAudioSize == 0 ) {
                count = audioSize;
            }
            else if( audioSize >= 16 ) {
                count = audioSize / 2;
            }
            for( int i = 0; i < count; ++i ) {

                writeTag( pollQueue( audioQueue ) );
            }
        }
        else if( audioSize > minAudioSize && videoSize > minVideoSize ) {
            while( audioQueue.size() > minAudioSize && videoQueue.size() > minVideoSize ) {

                final QueuedTag q1 = audioQueue.getFirst();
                final QueuedTag q2 = videoQueue.getFirst();
                // Ties go to video; example: both heads at 40 write the video tag first.
                writeTag( q2.time <= q1.time ? pollQueue( videoQueue ) : pollQueue( audioQueue ) );
            }
        }
    }

    // Opens the output if needed, then writes header, body and trailer for types 18, 8 and 9; any
    // other type writes nothing. An exception goes to the handler and the tag is not retried.
    private void writeTag( QueuedTag tag ) {

        try {
            // opens the output on first use
            final OutputStream outputStream = getOutput();
            switch( tag.tagType ) {

                case 18 :
                    final Metadata metadata = ( Metadata ) tag.payload;
                    // The AMF encoding goes into this fixed buffer, and the byte count it reports
                    // sizes both the tag header and the trailer.
                    final byte[] buf = new byte[16 * 1024];
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream( buf );
                    AmfDecoder.encode( baos, metadata, new AmfContext(), null );
                    final int length = baos.getWritten();
                    Flv.writeTagHeader( outputStream, tag.tagType, tag.time, length );
                    outputStream.write( buf, 0, length );
                    Flv.writeTagTrailer( outputStream, length );
                    break;

                case 8 :
                case 9 :
                    final MediaData data = ( MediaData ) tag.payload;
                    final int mlen = data.size();
                    Flv.writeTagHeader( outputStream, tag.tagType, tag.time, mlen );
                    data.write( outputStream, 0, mlen );
                    Flv.writeTagTrailer( outputStream, mlen );
                    break;
            }
        }
        catch( final Exception e ) {
            errorHandler.onError( e );
        }
    }

    // Opens the file for appending when append is set, wraps it in a buffer only when bufferSize
    // is positive, and writes the FLV header right after opening.
    public final OutputStream getOutput() throws IOException {

        if( output != null ) return output;
        output = new FileOutputStream( path, append );
        output = ( bufferSize > 0 ) ? new BufferedOutputStream( output, bufferSize ) : output;
        Flv.writeHeader( output, new Flv.Header( true, true ) );
        return output;
    }

    // Empty packets are ignored. The first packet of either kind sets firstTime; a clock that is
    // still -1 starts at minus firstTime, so toAbsoluteTime returns that packet's rtime whenever
    // rtime is positive.
    public void onAudioData( MediaData mediaData ) {

        final int len = mediaData.size();
        if( len > 0 ) {
            if( firstTime < 0 ) {
                firstTime = mediaData.rtime;
                audioClock = -mediaData.rtime;
            }
            else {
                if( audioClock < 0 ) {
                    audioClock = -firstTime;
                }
            }
            audioClock = toAbsoluteTime( audioClock, mediaData );
            audioQueue.add( new QueuedTag( 8,
                                           audioDelay + audioClock,
                                           mediaData ) );
            writeQueued( 0, 0 );
        }
    }

    // Only Metadata is queued; anything else is ignored. Joining the longer queue (video on a tie)
    // lets writeQueued order it by time among that kind's tags. A clock still at -1 adds its delay
    // minus 1 to the max.
    public void onNotify( Object notify ) {

        final int tagType = 18;
        if( notify instanceof Metadata ) {
            // Put metadata into the longer queue, timestamped at the later of
            // the current audio and video times (including any append delay).
            final long ts = Math.max( audioDelay + audioClock, videoDelay + videoClock );
            ( ( ( audioQueue.size() > videoQueue.size() ) ? audioQueue : videoQueue ) ).add( new QueuedTag( tagType, ts, notify ) );
            writeQueued( 0, 0 );
        }
    }

    // Packets of 5 bytes or fewer are ignored; the clocks start up just as in onAudioData.
    public void onVideoData( MediaData mediaData ) {

        if( mediaData.size() > 5 ) {
            if( firstTime < 0 ) {
                firstTime = mediaData.rtime;
                videoClock = -mediaData.rtime;
            }
            else {
                if( videoClock < 0 ) {
                    videoClock = -firstTime;
                }
            }
            final int tag = mediaData.tag();
            // Drop unknown frame types and AVC keyframe packets with a packet type above 1.
            final int codecId = FlvTagBits.getChannel( tag );
            final int frameType = FlvTagBits.getFormat( tag );
            if( frameType >= 5 ) {
                // discard unknown frame
                return;
            }
            if( codecId == 7 && frameType == 1 ) {
                // read the packet type, and discard the packet if it is greater than 1.
                int packetType = 0;
                // The packet type is the byte right after the tag byte.
                if( mediaData instanceof MediaDataByteArray ) {
                    final ByteArray buf = ( ( MediaDataByteArray ) mediaData ).payload;
                    packetType = buf.array[buf.offset + 1] & 0xff;
                }
                else {
                    // Otherwise the first two bytes are read from the data's stream; a read
                    // failure counts as type 0, so the packet is kept.
                    final byte[] buf = new byte[2];
                    try {
                        final InputStream in = mediaData.read();
                        in.read( buf );
                        packetType = buf[1] & 0xff;
                    }
                    catch( final IOException ex ) {
                        packetType = 0;
                    }
                }
                if( packetType > 1 )
                    return;
            }
            videoClock = toAbsoluteTime( videoClock, mediaData );
            videoQueue.add( new QueuedTag( 9,
                                           videoDelay + videoClock,
                                           mediaData ) );
            writeQueued( 0, 0 );
        }
    }

    // Does nothing if no output was ever opened or supplied. The final writeQueued stops once
    // either queue empties while both still hold tags, as described for it. The handler gets the
    // path even after a failed close.
    public void release() {

        if( output != null ) {
            try {
                writeQueued( 0, 0 );
                output.flush();
                output.close();
                output = null;
            }
            catch( final Exception e ) {
                errorHandler.onError( e );
            }
            finally {
                errorHandler.onInfo( path );
            }
        }
    }
}
