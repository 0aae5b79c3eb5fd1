package app.binary;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.MediaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents media data stored in non-contiguous buffers.
 */
public final class MultiBufferMediaData extends MediaData {

	public final int			tagType;
	public final ByteArray[]	buffers;

	public MultiBufferMediaData( int rtime, long timestamp, int tagType, ByteArray[] dataBuffers ) {

		super( rtime, timestamp );
		this.tagType = tagType;
		buffers = dataBuffers;
	}

	public MultiBufferMediaData( int rtime, long timestamp, ByteArray[] dataBuffers ) {

		// The tag type is the first byte of the first buffer, so the array must hold at least one
		// non-empty buffer.
		this( rtime, timestamp, dataBuffers[0].array[dataBuffers[0].offset] & 255, dataBuffers );
	}

	public MultiBufferMediaData( int rtime, ByteArray[] dataBuffers ) {

		this( rtime, -1, dataBuffers );
	}

	@Override
	public InputStream read() throws IOException {

		return new ByteArrayChainInput( buffers );
	}

	@Override
	public int size() {

		return ( int ) ArrayUtil.totalLength( buffers );
	}

	@Override
	public int tag() {

		return tagType;
	}

	/**
	 * Skips offset bytes across buffers, then writes up to length bytes. The return value is
	 * always length, even when the buffers hold fewer bytes.
	 */
	@Override
	public int write( OutputStream out, int offset, int length ) throws IOException {

		int skiped = 0;
		int totalWritten = 0;
		for( final ByteArray ba : buffers ) {
			if( skiped < offset ) {
				// some of buffer contents should be skipped
				// check if current buffer should be skiped
				final int without = ba.length + skiped - offset;
				if( without <= 0 ) {
					// this buffer should be skiped
					skiped += ba.length;
					// skip current buffer and check next buffer
					continue;
				}
				// check if all of the rest of current buffer should be written
				final int writeHere = Math.min( without, length - totalWritten );
				// write the rest of buffer and return value
				out.write( ba.array, ba.offset + offset - skiped, writeHere );
				totalWritten += writeHere;
				if( totalWritten == length )
					return length;
				// reset skiped, we will not skip content any more
				skiped = offset;
			}
			else {
				// write the whole buffer
				final int writeHere = Math.min( ba.length, length - totalWritten );
				out.write( ba.array, ba.offset, writeHere );
				totalWritten += writeHere;
				if( totalWritten == length )
					return length;
			}
		}
		// offset and length do not match the media data
		return length;
	}
}
