/*
 * Abstract base for input streams that report their position and can jump to another one.
 * Subclasses supply getPosition and seek, and may override getLength, whose default answer is -1.
 * Two static helpers serve such subclasses: one clamps a long byte count to an int for
 * available(), the other range-checks a seek target.
 */
package app.binary;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableInputStream extends InputStream {

    /**
     * returns<br />
     * {@code pos_} for all {@code pos_} up to {@code Integer#MAX_VALUE}<br />
     * {@code Integer#MAX_VALUE} for all larger {@code pos_}<br />
     * @param pos_ the value to inspect
     * @return the number of available bytes, given a (long) seek position
     */
    public static int available(final long pos_){
        // Example: 5000000000 becomes Integer.MAX_VALUE, while 100 stays 100.
        return (pos_ > Integer.MAX_VALUE)? Integer.MAX_VALUE : (int) pos_;
    }

    /**
     * checks that the seek offset value lies within the bounds [0..length)
     *
     * @param pos_ input
     * @param length maximum permissible seek position + 1
     */
    public static void checkSeekPosition(final long pos_, final long length){
        // [0..length)
        Validate.checkLongRange("pos", pos_, 0, (length - 1));
    }

    //returns -1 if unable to find length
    public long getLength() throws IOException {
        return -1;
    }

    public abstract long getPosition() throws IOException;

    @Override
    public boolean markSupported(){
        return true;
    }

    public abstract void seek(long pos) throws IOException;

}
