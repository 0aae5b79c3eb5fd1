/*
 * Bare public String fields with no methods: several server addresses, a status, the video name
 * and a material URL.
 */
package com.obleno.common.data;

/** Where a recording is played from. */
public class VideoDetailData {
    public String serverIP;
    public String origServerIP;
    public String proxyExternalServerIP;
    public String internalServerIP;
    public String origInternalServerIP;
    public String compStatus;
    public String videoName;
    public String materialUrl;
}
