/*
 * Reads MP3 frames from a file and passes each one, with a payload-type byte and its 4-byte header
 * in front, to the listener as audio data. Each retrieve call reads one frame through TagReader,
 * which builds the message and keeps a sample clock built from the frame's sample rate. That clock
 * also stamps the end and exception callbacks. Callers repeat retrieve until it returns false;
 * release closes the file.
 */
package app.binary;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.fformat.Mp3;
import com.quanoria.uv.stream.IMediaStream;
import com.quanoria.uv.stream.support.FileMediaStream;
import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings( { "independent-inner-class", "independent-nested-class", "unused" } )
public class Mp3FileStream extends FileMediaStream implements IMediaStream {

	final class TagReader extends Mp3.TagProcessorAdapter {

		private int	sampleTime	= 0;

		public TagReader() {

			super();
		}

		@Override
		public void onTag( int header, InputStream in ) throws IOException {

			// Frames with a sample rate of 0 produce no message.
			final int sampleRate = Mp3FrameUtil.sampleRate( header );
			if( sampleRate != 0 ) {
				if( clock == null ) {
					clock = new Mp3Encoder( sampleRate );
				}
				else {
					if( clock.tickRate != sampleRate ) {
						// A rate change builds a new clock from the old one at the new rate.
						final Mp3Encoder newClock = new Mp3Encoder( sampleRate, clock );
						clock = newClock;
					}
				}
				// frameLength includes the 4-byte header, so one extra byte holds the payload type
				// and the read fills the remaining length minus 5.
				final ByteArray body = new ByteArray( Mp3FrameUtil.frameLength( header ) + 1 );
				// write payload type
				body.array[body.offset] = ( byte ) Mp3HeaderBits.encodeHeader( 2, 3, 1, Mp3FrameUtil.hasPadding( header ) ? 1 : 0 );
				// write header
				DataCodec.putInt( body.array, body.offset + 1, header );
				// write body
				in.read( body.array, body.offset + 1 + 4, body.array.length - 5 );
				// The message's rtime is the previous frame's length, and its tag the payload type
				// byte; the clock then moves ahead by 1152 samples for the next frame.
				final MediaDataByteArray msg = new MediaDataByteArray( sampleTime, body );
				sampleTime = clock.advanceAndMeasure( 1152 );
				listener.onAudioData( msg );
			}
		}
	}

	private SeekableInputStream		reader		= null;
	private TagReader				tagHandler	= null;
	private Mp3Encoder				clock		= null;
	private IListener				listener	= null;

	public Mp3FileStream( File file ) throws Exception {

		super( file );
		reader = new RandomAccessFileInput( file );
		tagHandler = new TagReader();
	}

	// Elapsed milliseconds of the sample clock; 0 before the first frame.
	private long currentTime() {

		return clock == null ? 0 : clock.getElapsedMillis();
	}

	@Override
	public void release() {

		try {
			if( reader != null ) {
				reader.close();
				reader = null;
			}
		}
		catch( final IOException e ) {
			// ignore
		}
		super.release();
	}

	// Returns true when a tag was read. At the end of the file it calls onEnd and returns false.
	// An exception goes to onException and also returns false. After release it returns false with
	// no callback.
	public boolean retrieve( IListener listener ) {

		boolean streaming = false;
		if( reader != null ) {
			this.listener = listener;
			try {
				final boolean hasTag = Mp3.readTag( reader, tagHandler );
				if( hasTag ) {
					streaming = true;
				}
				else {
					listener.onEnd( currentTime() );
				}
			}
			catch( final Exception e ) {
				listener.onException( currentTime(), e );
			}
		}
		return streaming;
	}
}
