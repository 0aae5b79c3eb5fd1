/*
 * Scans an MP3 stream for the next frame header or ID3 tag and reads or writes ID3 tags.
 * findFrameOrTagHeader slides a 4-byte window over the input one byte at a time until Mp3FrameUtil
 * recognizes a frame sync or ID3 header. readTag then consumes and discards ID3 tags and hands
 * frames to an ITagProcessor. readTagID3 chooses the version from the header's top three bytes.
 * ID3v1 tags are read into TagID3v1 and written as fixed 128-byte records, while ID3v2 tags are
 * only skipped.
 */
package com.quanoria.uv.fformat;

import app.binary.DataCodec;
import app.binary.Mp3FrameUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * (De)serializer for MP3 file format.
 */
public final class Mp3 {

    /**
     * Written at the start of every ID3v1 tag by writeTagID3v1.
     */
    private static final byte tagMarker[] = "TAG".getBytes();

    // ---------------------------------------------------------------------------------------------

    private Mp3() {
        /* NOP */
    }

    /**
     * Cuts s to size bytes and pads with spaces; "abc" with size 5 gives the bytes of "abc" and
     * then two spaces.
     */
    private static final void writePadded(final OutputStream outputStream, final String s, final int size) throws IOException {
        final byte[] data = s.getBytes();
        final int length = Math.min(data.length, size);
        outputStream.write(data, 0, length);
        for (int i=size-length; i>0; --i)
            outputStream.write(0x20); // ' '
    }

    /**
     * Returns -1 when fewer than 4 bytes are available, or when no header is found before
     * available() falls to 4 or less. Each step shifts out the oldest byte and appends the next
     * one, so the int always holds the last 4 bytes read.
     */
    public static int findFrameOrTagHeader(final InputStream inputStream) throws IOException {
        final int iSize = 4;
        if (inputStream.available() >= iSize) {
            int frameHeader = DataCodec.readInt(inputStream);
            while (true) {
                if (Mp3FrameUtil.isFrameSync(frameHeader) || Mp3FrameUtil.isId3Header(frameHeader))
                    break;
                frameHeader = (frameHeader << 8) + inputStream.read();
                if (inputStream.available() <= iSize)
                    return -1;
            }
            return frameHeader;
        }
        else
            return -1; // EOF
    }

    /**
     * Returns false only when no header was found; a frame's processor receives the stream
     * positioned just after the 4 header bytes.
     */
    public static boolean readTag(final InputStream inputStream, final ITagProcessor processor) throws IOException {
        final int frameHeader = findFrameOrTagHeader(inputStream);
        if (frameHeader == -1)
            return false;
        if (Mp3FrameUtil.isId3Header(frameHeader))
            readTagID3(inputStream, frameHeader);
        else
            processor.onTag(frameHeader, inputStream);
        return true;
    }

    // ---------------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    public static Object readTagID3(final InputStream inputStream, final int tagHeader) throws IOException {
        // Only the top three header bytes are compared; the low byte is already part of the tag
        // body. A header matching neither pattern consumes nothing more, and null is returned in
        // every case.
        if ((tagHeader & 0xFFFFFF00) == 0x54414700)
            readTagID3v1(inputStream, tagHeader);
        else if ((tagHeader & 0xFFFFFF00) == 0x49443300)
            readTagID3v2(inputStream, tagHeader);
        return null;
    }

    /**
     * initialTagID -1 means the stream is at the very start of the tag. Otherwise the 4 header
     * bytes were already read and the low byte is the first title byte. Fields total 3 + 30 + 30 +
     * 30 + 4 + 30 + 1 = 128 bytes, the size writeTagID3v1 produces. A space in the last comment
     * byte means no track number; track values above 127 come back negative because the byte is
     * signed.
     */
    public static TagID3v1 readTagID3v1(final InputStream inputStream, final int initialTagID) throws IOException {
        final byte[] title   = new byte[30];
        final byte[] artist  = new byte[30];
        final byte[] album   = new byte[30];
        final byte[] year    = new byte[ 4];
        final byte[] comment = new byte[30];
        if (initialTagID == -1) {
            // skip "TAG" marker
            inputStream.skip(3);
            inputStream.read(title);
        }
        else {
            title[0] = (byte)(initialTagID & 0xFF);
            inputStream.read(title, 1, title.length-1);
        }
        inputStream.read(artist);
        inputStream.read(album);
        inputStream.read(year);
        inputStream.read(comment);
        final int genre = inputStream.read();
        final int trackNumber = comment[29] == 0x20 ? 0 : comment[29];
        return new TagID3v1(new String(title).trim(), new String(artist).trim(), new String(album).trim(), new String(year).trim(), new String(comment).trim(), trackNumber, genre);
    }

    public static TagID3v2 readTagID3v2(final InputStream inputStream, final int initialTagID) throws IOException {
        // The header is 10 bytes: skip 6 at the start of the tag, or 2 when the first 4 bytes were
        // already consumed, leaving the 4 size bytes.
        inputStream.skip(6 - (initialTagID == -1 ? 0 : 4));
        /*1 byte:  version
        1 byte:  revision
        1 byte:  flags
        4 bytes: size*/
        int size = (inputStream.read() & 0x7F) << 21 | (inputStream.read() & 0x7F) << 14 | (inputStream.read() & 0x7F) << 7 | (inputStream.read() & 0x7F);
        // Skips the body using 7 bits per size byte, so 00 00 02 01 gives 257. When skip() returns
        // 0 it reads single bytes instead, and it stops early at end of stream.
        while (size > 0) {
            final long skipped = inputStream.skip(size);
            if (skipped > 0)
                size -= skipped;
            else if (inputStream.read() != -1)
                --size;
            else
                break;
        }
        return new TagID3v2();
    }

    /**
     * Always 128 bytes. A non-zero track number shortens the comment to 28 bytes, followed by a
     * zero byte and the track byte; only the low byte of the track and genre is written.
     */
    public static int writeTagID3v1(final OutputStream outputStream, final TagID3v1 tag) throws IOException {
        outputStream.write(tagMarker);
        writePadded     (outputStream, tag.title,   30);
        writePadded     (outputStream, tag.artist,  30);
        writePadded     (outputStream, tag.album,   30);
        writePadded     (outputStream, tag.year,     4);
        if (tag.trackNumber != 0) {
            writePadded (outputStream, tag.comment, 28);
            outputStream.write(0x00);
            outputStream.write(0x00FF & tag.trackNumber);
        }
        else
            writePadded (outputStream, tag.comment, 30);
        outputStream.write(0x00FF & tag.genre);
        return 128;
    }

    // ---------------------------------------------------------------------------------------------

    public interface ITagProcessor {

        /**
         * type is the 4-byte frame header, and the stream is positioned right after it.
         */
        void onTag(int type, InputStream inputStream) throws IOException;
    }

    public static final class TagID3v1 {

        public final String title;
        public final String artist;
        public final String album;
        public final String year;
        public final String comment;
        public final int    trackNumber;
        public final int    genre;

        public TagID3v1(final String title, final String artist, final String album, final String year, final String comment, final int trackNumber, final int genre) {
            this.title       = title;
            this.artist      = artist;
            this.album       = album;
            this.year        = year;
            this.comment     = comment;
            this.trackNumber = trackNumber;
            this.genre       = genre;
        }
    }

    /**
     * Has no fields; readTagID3v2 returns one after skipping the tag.
     */
    public static final class TagID3v2 {
    }

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public static class TagProcessorAdapter implements ITagProcessor {

        /**
         * Reads nothing from the stream, so readTag resumes scanning at the bytes after the frame
         * header.
         */
        public void onTag(final int type, final InputStream inputStream) throws IOException {
        }
    }
}
