/*
 * Adds a count of what is left to the sequential bit reader.
 */
package app.binary;

public interface ExtendedBitReader extends BitReader
{
    int remaining();
}
