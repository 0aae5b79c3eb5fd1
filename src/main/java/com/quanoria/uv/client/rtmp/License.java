package com.quanoria.uv.client.rtmp;

import app.binary.HexUtil;

/**
 * RTMP client-related licensing methods.
 */
public final class License {

    /**
     * This is a static-only holder, so it is never instantiated.
     */
    private License() {}

    /**
     * Returns the product version.
     *
     * @return product version, e.g. {@code 1.0.1}
     */
    public static final String getProductVersion() {
        // The version is a fixed literal, so it must be edited by hand with each release.
        return "1.10.2";
    }

    /**
     * Sets the license key.
     *
     * @param key
     *            license key
     */
    public static void setKey(final String key) {
        // The key is given as hex text and decoded to raw bytes before NetConnection receives it.
        NetConnection.setLicenseKey(HexUtil.hexToBytes(key));
    }

}
