/*
 * Reads and writes FLV data: the 9-byte file header and the 4-byte size that follows it, tags made
 * of an 11-byte header, a body and a 4-byte trailing size, and AMF0 name/value script data.
 * Reading is pull-based: readTag parses one tag header and hands the body to an ITagProcessor as a
 * stream bounded to the body size, then skips whatever the processor left unread. Writing has
 * stream and byte-array overloads, each of which returns the number of bytes it wrote so callers
 * can track offsets. It also maps codec numbers taken from tags to other codec constants and maps
 * type indices to tag type bytes.
 */
package com.quanoria.uv.fformat;

import app.binary.AmfContext;
import app.binary.Amf0Reader;
import app.binary.AmfWriter;
import app.binary.DataCodec;
import app.binary.LimitedInputStream;

import com.quanoria.io.ByteArray;
import com.quanoria.io.ByteArrayInputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * (De)serializer for FLV file format.
 */
public final class Flv {

    private Flv() {
        /* NOP */
    }

    /**
     * Checks only the three signature bytes; the version and flags are not validated, and off+2
     * must lie within the array.
     */
    public static void checkHeader(final byte[] a, final int off) {
        if (a[off+0] != 'F' ||
            a[off+1] != 'L' ||
            a[off+2] != 'V')
            throw new IllegalArgumentException("Unknown FLV file header!");
    }

    /**
     * Maps an audio codec id from a tag to another codec constant; 2 and 14 share one result, and
     * ids with no case are returned unchanged.
     */
    public static int getAudioCodecByFlvTagCodec(final int codec) {
        switch (codec) {
        case 2                                 :
        case 14                                :
                                                return 3207552;
        case 6                                 :
                                                return 3424978;
        case 7                                 :
                                                return 3941121;
        case 8                                 :
                                                return 3941140;
        case 10                                :
                                                return 3210752;
        case 11                                :
                                                return 4780311;
        default                                :
                                                return codec;
        }
    }

    /**
     * Maps 0, 1 and 2 to the values of Tag.TYPE_AUDIO, TYPE_VIDEO and TYPE_DATA; any other index
     * gives 0.
     */
    public static int getFlvTag(final int type) {
        switch (type) {
        case 0:
            return 8;
        case 1:
            return 9;
        case 2:
            return 18;
        default:
            return 0;
        }
    }

    /**
     * Same kind of mapping for video codec ids; 4 and 5 share one result, and ids with no case are
     * returned unchanged.
     */
    public static int getVideoCodecByFlvTagCodec(final int codec) {
        switch (codec) {
        case 2                                :
                                            return 21720759;
        case 3                                :
                                            return 21582005;
        case 4                                :
        case 5                                :
                                            return 22347526;
        case 6                                :
                                            return 21582006;
        case 7                                :
                                            return 18837176;
        default                               :
                                            return codec;
        }
    }

    /**
     * Leaves the stream at the first tag. For the usual dataOffset of 9 it skips 9 - 9 + 4 = 4
     * bytes, which is just the leading tag size.
     */
    public static Header readHeader(final InputStream inputStream) throws IOException {
        final byte[] header = new byte[9];
        new DataInputStream(inputStream).readFully(header);
        final Header result = readHeader(header, 0);
        final long skip = result.dataOffset - header.length + /* size of FLV tag #0 */ 4;
        if (skip > 0)
            inputStream.skip(skip);
        return result;
    }

    /**
     * Audio is flag bit 2 and video is bit 0. The offset is a big-endian 32-bit value whose top
     * byte is widened to long so that it cannot turn negative; bytes 00 00 00 09 give 9.
     */
    public static Header readHeader(final byte[] a, final int off) {
        checkHeader(a, off);
        final int     version    = a[off+3] & 0xFF;
        final boolean audio      = (a[off+4] & (1 << 2)) != 0;
        final boolean video      = (a[off+4] & (1 << 0)) != 0;
        final long    dataOffset = ((long)(a[off+5] & 0xFF) << 24) +
                                             ((a[off+6] & 0xFF) << 16) +
                                             ((a[off+7] & 0xFF) <<  8) +
                                             ((a[off+8] & 0xFF) <<  0);
        return new Header(version, audio, video, dataOffset);
    }

    /**
     * Reads exactly size bytes first, so a short stream throws EOFException before any parsing.
     * Then name/value pairs are read, each with a fresh AmfContext, until the buffer is used up or
     * a name is empty. Map values are copied into a LinkedHashMap.
     */
    public static ScriptData[] readScriptData(final InputStream inputStream, final int size) throws IOException {
        final ByteArray a = new ByteArray(size);
        new DataInputStream(inputStream).readFully(a.array);
        final List<ScriptData> dataList = new ArrayList<ScriptData>(4);
        final ByteArrayInputStream s = new ByteArrayInputStream(a);
        while (s.available() > 0) {
            final AmfContext context = new AmfContext();
            final String name       = (String)Amf0Reader.readValue(s, context, null);
            if (name.length() == 0)
                break;
            Object value  = Amf0Reader.readValue(s, context, null);
            if (value instanceof Map<?, ?>)
                value = new LinkedHashMap<Object, Object>((Map<?, ?>)value);
            dataList.add(new ScriptData(name, value));
        }
        return dataList.toArray(new ScriptData[dataList.size()]);
    }

    /**
     * Returns -1 when available() reports 0, and otherwise returns the tag type byte. The
     * timestamp joins a 24-bit low part with an 8-bit high byte; low 0x000010 with high 0x01 gives
     * 16777232. Unread body bytes are skipped so that the trailing size and the next tag line up.
     */
    public static int readTag(final InputStream inputStream, final ITagProcessor processor) throws IOException {
        final int result;
        if (inputStream.available() == 0) {
            result = -1;
        }
        else {
            final int type      = inputStream.read();
            final int size      = DataCodec.readInt24(inputStream);
            final long timestamp = (long)DataCodec.readInt24(inputStream) + ((long)inputStream.read() << 24);
            final int streamID  = DataCodec.readInt24(inputStream);
            final LimitedInputStream limitedInputStream = new LimitedInputStream(inputStream, size);
            processor.onTag(type, size, timestamp, streamID, limitedInputStream);
            limitedInputStream.skip(limitedInputStream.available());
            final int tagSize = DataCodec.readInt(inputStream);
            processor.onTagSize(tagSize);
            result = type;
        }
        return result;
    }

    /**
     * Writes 9 header bytes and a zero leading tag size, 13 bytes in all.
     */
    public static int writeHeader(final OutputStream outputStream, final Header header) throws IOException {
        final byte[] h = {
                'F'                                     ,
                'L'                                     ,
                'V'                                     ,
                (byte)header.version                    ,
                (byte)((header.audio ? 4 : 0) +
                ((header.video ?     1 : 0)   )), /* type flags */
                0x00                                    , /* first byte of offset */
                0x00                                    , /* second byte of offset */
                0x00                                    , /* third byte of offset */
                (byte)header.dataOffset                 , /* fourth byte of offset */
        };
        outputStream.write(h);
        DataCodec.writeInt(outputStream, 0); // size of FLV tag #0
        return 9 + 4;
    }

    /**
     * Needs 13 writable bytes from off on. Only the low byte of dataOffset is stored and the
     * higher offset bytes are zero, so the default of 9 reads back as 9.
     */
    public static int writeHeader(final byte[] a, final int off, final Header header) {

        a[off+0] = (byte)'F'                                ;
        a[off+1] = (byte)'L'                                ;
        a[off+2] = (byte)'V'                                ;
        a[off+3] = (byte)header.version                     ;
        a[off+4] = (byte)((header.audio ? 4 : 0) + ((header.video ?     1 : 0))); /* type flags */
        a[off+5] = (byte)0x00                               ; /* first byte of offset */
        a[off+6] = (byte)0x00                               ; /* second byte of offset */
        a[off+7] = (byte)0x00                               ; /* third byte of offset */
        a[off+8] = (byte)header.dataOffset                  ; /* fourth byte of offset */

        DataCodec.putInt(a, off+9, 0);

        return 9 + 4;
    }

    /**
     * One AmfContext is shared by every value; the list ends with the bytes 0, 0, 9.
     */
    public static void writeScriptData(final OutputStream outputStream, final ScriptData[] data) throws IOException {
        final AmfContext  context = new AmfContext();
        final DataOutputStream output  = new DataOutputStream(outputStream);
        for (final ScriptData value : data) {
            AmfWriter.writeUtf  (output, value.name);
            AmfWriter.writeValue(output, value.value, context, null);
        }
        outputStream.write(0); /* \x00      */
        outputStream.write(0); /* \x00      */
        outputStream.write(9); /* object end marker */
    }

    /**
     * The returned count covers the 11-byte header, the body and the 4-byte trailer; a 100-byte
     * body gives 115.
     */
    public static int writeTag(final OutputStream outputStream, final int type, final long timestamp, final byte[] data, final int off, final int size) throws IOException {
        writeTagHeader(outputStream, type, timestamp, size);
        outputStream.write(data, off, size);
        writeTagTrailer(outputStream, size);
        return 11 + size + 4;
    }

    /**
     * The stream id is always written as 0. Timestamp 16777232 is split into low 24 bits 0x000010
     * and high byte 0x01; bits above 32 are lost.
     */
    public static int writeTagHeader(final OutputStream outputStream, final int type, final long timestamp, final int dataSize) throws IOException {
        outputStream.write(type                                );
        DataCodec.writeInt24(outputStream, dataSize            );
        DataCodec.writeInt24(outputStream, (int)(timestamp & 0xFFFFFF));
        outputStream.write( (int)(timestamp >> 24 & 0xFF)   );
        outputStream.write( 0                                  ); // stream id
        outputStream.write( 0                                  );
        outputStream.write( 0                                  );
        return 11;
    }

    /**
     * Same layout as the stream overload; needs 11 writable bytes from off on.
     */
    public static int writeTagHeader(final byte[] a, final int off, final int type, final long timestamp, final int dataSize) {
                a[off+0] = (byte)type                               ;
        DataCodec.putInt24(a, off+1, dataSize                       );
        DataCodec.putInt24(a, off+4, (int)(timestamp & 0xFFFFFF));
                a[off+7] = (byte)((int)(timestamp >> 24 & 0xFF)     );
                a[off+8] = (byte)0                                  ; // stream id
                a[off+9] = (byte)0                                  ;
                a[off+10] = (byte)0                                 ;
        return 11;
    }

    /**
     * Stores the whole tag length, header included: a 100-byte body is followed by 111.
     */
    public static int writeTagTrailer(final OutputStream outputStream, final int size) throws IOException {
        DataCodec.writeInt(outputStream, 11+size);
        return 4;
    }

    /**
     * Stores size exactly as given, with no 11 added.
     */
    public static int writeTagTrailer(final byte[] a, final int off, final int size) {
        DataCodec.putInt(a, off, size);
        return 4;

    }

    // ---------------------------------------------------------------------------------------------

    public interface ITagProcessor {

        /**
         * inputStream ends after size bytes; readTag skips anything left unread.
         */
        void onTag(int type, int size, long timestamp, int streamID, InputStream inputStream) throws IOException;

        /**
         * Receives the 4-byte size that follows each tag body.
         */
        void onTagSize(int size);
    }

    /**
     * @immutable
     */
    public static final class Header {

        public final int     version;
        public final boolean audio;
        public final boolean video;
        /**
         * Byte offset at which header data ends; readHeader uses it to skip to the first tag.
         */
        public final long    dataOffset;

        public Header(final int version, final boolean audio, final boolean video, final long dataOffset) {
            this.version    = version;
            this.audio      = audio;
            this.video      = video;
            this.dataOffset = dataOffset;
        }

        /**
         * Version 1 and offset 9, the length of the header writeHeader produces.
         */
        public Header(final boolean audio, final boolean video) {
            this(1, audio, video, 9);
        }

        @Override
        public String toString() {
            return "Flv.Header[version=" + version +
                     ",audio="   + audio +
                     ",video="   + video +
                     ",dataOffset=" + dataOffset + ']';
        }
    }

    public static class ScriptData {

        public final String name;
        public final Object value;

        public ScriptData(final String name, final Object value) {
            this.name  = name;
            this.value = value;
        }
    }

    /**
     * Type is narrowed to a byte, so values above 127 are stored as negative bytes.
     */
    public static final class Tag {

        public static final byte TYPE_AUDIO = 0x08;
        public static final byte TYPE_VIDEO = 0x09;
        public static final byte TYPE_DATA  = 0x12;

        public final byte type;
        public final int  dataSize;
        public final long timestamp;

        public Tag(final int type, final int dataSize, final long timestamp) {
            this.type      = (byte)type;
            this.dataSize  = dataSize;
            this.timestamp = timestamp;
        }

    }

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public static class TagProcessorAdapter implements ITagProcessor {

        /**
         * Reads nothing; readTag skips the whole body.
         */
        public void onTag(final int type, final int size, final long timestamp, final int streamID, final InputStream inputStream) throws IOException {
        }

        public void onTagSize(final int size) {
        }
    }
}
