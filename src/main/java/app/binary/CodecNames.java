/*
 * Returns the video codec name for an id, else the audio one, else null.
 */
package app.binary;

public final class CodecNames {

	public static String nameOf( int codedId ) {

		String name = VideoCodecUtil.codecName( codedId );
		if( name == null ) {
			name = Mp3FrameUtil.audioCodecName( codedId );
			if( name == null ) {
				name = null;
			}
		}
		return name;
	}
}
