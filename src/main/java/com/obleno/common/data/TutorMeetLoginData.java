/*
 * Holds the login reply mostly as public String fields that callers read directly, plus a private
 * role read through getRole. Every value, including bandwidths and status fields, is a String, so
 * any numeric or boolean use needs parsing.
 */
package com.obleno.common.data;

/** tutormeetweb login.do reply: the class room the user may join and how to reach it. */
public class TutorMeetLoginData {
    public String sessionSn;
    public String status;
    public String description;
    public String server;
    public String ename;
    public String firstName;
    public String closeType;
    public String compStatus;
    public String compStatusLogo;
    public String lobbySession;
    public String rating;
    public String recordStatus;
    public String roomType;
    public String sessionRoomId;
    public String randStr;
    public String relay;
    public String internalServer;
    public String proxyServer;
    public String proxyServerLocation;
    public String vpn;
    public String location;
    /**
     * Bandwidth values are text and need parsing before comparison.
     */
    public String clientToServerBandwidth;
    public String serverToClientBandwidth;
    private String role;

    public String getRole() {
        return role;
    }
}
