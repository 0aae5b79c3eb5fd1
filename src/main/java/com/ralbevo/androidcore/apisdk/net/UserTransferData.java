/*
 * Holds the signed-in user's fields as one immutable value. UserTransferTool stores it whole and
 * reads it back, and callers use its public fields.
 */
package com.ralbevo.androidcore.apisdk.net;

/**
 * The signed-in user as the network layer needs it for its requests.
 */
public class UserTransferData {
    /**
     * getBrandId turns this into the brand string that requests use.
     */
    public final int brandId;
    public final boolean login;
    public final String clientSn;
    public final String token;
    public final int identity;
    public final String deviceId;
    public final String extra;

    public UserTransferData(int brandId, boolean login, String clientSn, String token, int identity, String deviceId, String extra) {
        this.brandId = brandId;
        this.login = login;
        this.clientSn = clientSn;
        this.token = token;
        this.identity = identity;
        this.deviceId = deviceId;
        this.extra = extra;
    }
}
