/*
 * Abstract base for output streams whose subclasses report and change their write position.
 */
package app.binary;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SeekableOutputStream extends OutputStream {

    public abstract long getPosition() throws IOException;

    public boolean markSupported() {
        return true;
    }

    public abstract void seek(long pos_) throws IOException;

}
