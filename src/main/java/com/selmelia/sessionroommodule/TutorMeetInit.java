/*
 * Holds host names and audio and playback settings in public mutable fields, whose numeric
 * defaults equal the matching TutorMeetConstants values.
 */
package com.selmelia.sessionroommodule;

public class TutorMeetInit {
    public String mobApiHost = "";
    public String playbackWebHost = "";
    public String consoleHost = "";
    public String logHost = "";
    public String materialHost = "";
    public int detectMicActFreq = 250;
    public int continueTalkingBuffer = 3;
    public int playbackInstanceNumber = 1;
}
