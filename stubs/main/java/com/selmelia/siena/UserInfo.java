// Stand-in for the TutorMeet+ live class SDK's participant (the SDK can't be had here).
package com.selmelia.siena;

public class UserInfo {
    public String userId = "";
    public String sessionSn = "";
    public String name = "";
    public String role = "";
}
