/*
 * Declares one method through which an object writes its content to an OutputStream.
 */
package app.binary;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWritable
{
    void writeTo(final OutputStream out) throws IOException;
}
