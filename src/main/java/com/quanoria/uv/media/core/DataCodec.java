/*
 * Integer identifiers for data-track codecs; -1 marks an unknown codec.
 */
package com.quanoria.uv.media.core;

public final class DataCodec {

    private DataCodec() {
    }

    public static final int UNKNOWN = -1;

    public static final int AMF = 0x2000001;

    public static final int VND_ONVIF_METADATA = 0x2010001;
}
