/*
 * Sequential bit-level reader contract that the codec header parsers consume.
 */
package app.binary;

public interface BitReader
{
    int readBit();

    int readBits(int length);

    int readByte();

    int readShort();

    int peekBits(int length);

    void skipBits(int length);
}
