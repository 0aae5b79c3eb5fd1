/*
 * Defines a chunk header value type and the base class for encoders that write a message as
 * chunks. Header's public constructors set the format code fmt from the fields they are given: 0
 * when all are supplied, 1 without a streamId of its own, 2 with only csid and timestamp, 3 with
 * only csid. The variants that take another header copy the fields they omit from it. A
 * ChunkEncoder keeps its header and a copy of that header's fmt, and subclasses supply getType and
 * writeTo.
 */
package app.binary;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Chunk encoder.
 */
public abstract class ChunkEncoder {

    public static final class Header implements Serializable {

        public int fmt;

        public int csid;

        public int timestamp;

        public int length;

        public int typeId;

        public int streamId;

        /**
         * Leaves every field 0, which also makes fmt 0.
         */
        public Header() {
        }

        public Header(int csid) {
            this(3, csid, 0, 0, 0, 0);
        }

        public Header(int csid, int timestamp) {
            this(2, csid, timestamp, 0, 0, 0);
        }

        /**
         * typeId is declared byte here, so a caller holding an int must cast it to reach this fmt
         * 1 constructor; streamId becomes 0.
         */
        public Header(int csid, int timestamp, int length, byte typeId) {
            this(1, csid, timestamp, length, typeId, 0);
        }

        public Header(int csid, int timestamp, int length, int typeId, int streamId) {
            this(0, csid, timestamp, length, typeId, streamId);
        }

        /**
         * Every public constructor ends here; values are stored without range checks.
         */
        private Header(int fmt, int csid, int timestamp, int length, int typeId, int streamId) {
            this.fmt = fmt;
            this.csid = csid;
            this.timestamp = timestamp;
            this.length = length;
            this.typeId = typeId;
            this.streamId = streamId;
        }

        /**
         * fmt 1 header that takes only streamId from firstHeader, while length and typeId come
         * from the arguments.
         */
        public Header(int csid, int timestamp, int length, int typeId, Header firstHeader) {
            this(1, csid, timestamp, length, typeId, firstHeader.streamId);
        }

        /**
         * fmt 2 header that copies length, typeId and streamId from recentHeader.
         */
        public Header(int csid, int timestamp, Header recentHeader) {
            this(2, csid, timestamp, recentHeader.length, recentHeader.typeId, recentHeader.streamId);
        }

        /**
         * fmt 3 header with timestamp 0 and every other field copied from recentHeader.
         */
        public Header(int csid, Header recentHeader) {
            this(3, csid, 0, recentHeader.length, recentHeader.typeId, recentHeader.streamId);
        }

        /**
         * Compares all six fields, including csid and timestamp.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null) {
                if (obj == this) {
                    result = true;
                } else if (obj instanceof Header) {
                    Header header = (Header) obj;
                    result = fmt == header.fmt && csid == header.csid && timestamp == header.timestamp
                            && length == header.length && typeId == header.typeId && streamId == header.streamId;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Sums only fmt, typeId and length, so a header with fmt 0, typeId 20 and length 100
            // hashes to 120. Equal headers always hash alike, and headers that differ only in
            // csid, timestamp or streamId share a hash. The fields are public and mutable, so
            // changing any of these three on a header held in a hash-based collection changes its
            // hash.
            return fmt + typeId + length;
        }

        @Override
        public String toString() {
            return "Header [" + fmt + "," + csid + "," + timestamp + "," + length + "," + typeId + "," + streamId
                    + "]";
        }

    }

    /**
     * Copied once at construction; a later change to header.fmt does not update it.
     */
    public final int fmt;

    public final Header header;

    public ChunkEncoder(Header header) {
        this.fmt = header.fmt;
        this.header = header;
    }

    public InputStream openInput() throws IOException {
        // Returns null unless a subclass overrides it.
        return null;
    }

    public abstract int getType();

    /**
     * Subclasses write the encoded message to os and decide how the two chunk-size bounds and the
     * returned int are used.
     */
    public abstract int writeTo(OutputStream os, int minChunkSize, int maxChunkSize) throws IOException;

}
