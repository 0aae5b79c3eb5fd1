package com.selmelia.sessionroommodule;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.quanoria.uv.amf.ClassObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The connection related information.
 * Before the connection is initiated, the client should populate the
 * connection parameters first.
 */
public class ConnectionParams implements Serializable {

    public final String osId = "2"; // [String] The mobile OS id. Android

    // client confidential
    public boolean publishCamera; // [boolean] If the client wants to publish the camera to the server.
    public int clockStartMin; // [int] The class clock start minute.
    public int closeType; // [int] The class close type.
    public String cname; // [String] The stream name.
    public int commProcMode;
    public String compStatus="";
    public String compStatusLogo="";
    public String fileName="";
    public String childCompStatus="";
    public String childUserSn="";
    public String stealth="";
    public boolean armask = false;

    public String relay=""; //can only be Y or N

    public String vpn = ""; //1 means internalServer
    public String proxyServer;
    public String proxyServerLocation="";

    public String internalServer;
    public String userCompStatus="";
    public String origServerIP="";
    public String origInternalServerIP="";
    public String location="";
    public String localIP="";
    public String firstName; // [String] The user first name.
    public String materialSn=""; // [String] The material sn.
    public String pptPath=""; // [String] The whiteboard ppt path.
    public boolean liveDelay; // [boolean] If the class is live delay.
    public boolean lobbySession; // [boolean] If the session is lobby.
    public boolean enterpriseSession; // [boolean] If the session is enterprise.
    public String rating; // [String] The current user rating.
    public String recordStatus; // [String] The record status.
    public String role; // [String] Teacher/student.
    public int roomType;
    public String sessionRoomId; // [String] The session room id.
    public String sessionSn; // [String] The session sn.
    public String userName; // [String] The user name.
    public String userSn; // [String] The user sn.
    public int userType; // [int] The user type.
    public String webHostName; // [String] The web host name.
    public String serverUrl; // [String] The current server url.

    // client system
    public String brandId; // [String] The brand id.
    public String randStr; // [String] The random string.

    // client optional
    public int audioSampleRate = 16000; // [int] The audio sample rate.
    public int talkTime=0;
    public int clientToServerBandwidth; // [int] The client to server bandwidth.
    public int serverToClientBandwidth; // [int] The server to client bandwidth.

    // tutorroom
    public String classType=""; // [String] The tutor room class type.
    public boolean isGlassSession; // [boolean] If the room is Glass session.

    public int level;

    public boolean filterNumber;
    public boolean filterEmail;
    public boolean filterSocialMedia;
    public boolean filterSwear;


    /**
     * Every content filter starts enabled and level starts at 0; callers must switch filters off
     * explicitly.
     */
    public ConnectionParams (){
            level = 0;
            filterNumber=true;
            filterEmail =true;
            filterSocialMedia = true;
            filterSwear = true;
    }

    public void setAsStudent(){
        this.publishCamera = false;
    }

    public void setAsCohost(){
        this.publishCamera = true;
    }

    public String getRtmpUrl(){
        //relay=N --> rtmp://(server)/tutormeet/
        //relay=Y (internal)--> rtmp://(proxy)/?rtmp://(internal server)/tutormeet/
        //relay=Y (public)--> rtmp://(proxy)/?rtmp://(server)/tutormeet/
        if(relay.equals("Y") && (!TextUtils.isEmpty(this.proxyServer))){
            if (this.vpn.equals("1") && !TextUtils.isEmpty(this.internalServer)){
                return "rtmp://" + this.proxyServer + "/?rtmp://" + this.internalServer + "/" + TutorMeetConstants.APP_NAME + "/";
            }else{
                return "rtmp://" + this.proxyServer + "/?rtmp://" + this.serverUrl + "/" + TutorMeetConstants.APP_NAME + "/";
            }

        }else{
            // Uses the literal "tutormeet" rather than APP_NAME, so changing the constant does not
            // change the direct URL.
            return "rtmp://" + this.serverUrl + "/tutormeet/";
        }
    }

    /**
     * Whenever a proxy is set, internalIp is used and ip is ignored; relay and vpn play no part
     * here.
     */
    public String getPlaybackRtmpUrl(String ip, String internalIp) {
        if(!TextUtils.isEmpty(this.proxyServer)){
            //internal ip will be used by default
            return "rtmp://" + this.proxyServer + "/?rtmp://" + internalIp + "/" + TutorMeetConstants.PLAYBACK_APP_NAME + "/";
        }else{
            return "rtmp://" + ip + "/" + TutorMeetConstants.PLAYBACK_APP_NAME + "/";
        }
    }

    /**
     * Builds a one-line route and client description, "localIP->[proxy(loc) ->]server(location)
     * Mobile:Linux ...", prefixed with "rtmp ".
     */
    public String getSysInfo(Context context){
        String appVername="";
        try {
            // On lookup failure appVername stays "", so "appV:" is sent with no value rather than
            // the call failing.
            PackageInfo appInfo =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVername = appInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String sysInfo= " Mobile:Linux " + Locale.getDefault().getLanguage() + " "+ this.serverToClientBandwidth +" "+ this.compStatus + " "+ TutorMeetConstants.AUDIO_CODEC + " bunId:" + context.getPackageName() +" appV:"+ appVername +" SdkV:" + Connection.VERSION;
        // Chooses the same target server as getRtmpUrl, so the reported route matches the URL in
        // use.
        if(this.relay.equals("Y") && !TextUtils.isEmpty(this.proxyServer)){
            if (this.vpn.equals("1") && !TextUtils.isEmpty(this.internalServer)){
                sysInfo = internalServer + "("+this.location+")" + " " + sysInfo;
            }else{
                sysInfo = serverUrl + "("+this.location+")" + " " + sysInfo;
            }
        }else{
            sysInfo = serverUrl + "("+this.location+")" + " " + sysInfo;
        }

        // Prepended after the server part, so the local IP and proxy end up leading the string.
        if(this.relay.equals("Y") && !TextUtils.isEmpty(this.proxyServer)){
                sysInfo = localIP + "->" + proxyServer + "("+ proxyServerLocation + ") ->" + sysInfo;
        }else {
                sysInfo = localIP + "->" + sysInfo;
        }
        if (Connection.DEBUG)
            Log.d("sessionroommodule", sysInfo);
        return 	"rtmp "	+	sysInfo;
    }


    /**
     * Packs the fields into an AMF "ConnectClass" object whose keys are the names the server
     * reads; renaming a key changes the protocol.
     */
    public ClassObject getParams() {
        final String className = "ConnectClass";

        final Map<String, Object> propertyValues = new HashMap<>();
        propertyValues.put("auth", "0");
        // RTMP vs RTMFP
        propertyValues.put("protocol", "rtmp");
        propertyValues.put("streamFileFormat", "");
        propertyValues.put("streamFileFormatPrefix", "");
        propertyValues.put("password", "");
        // camera goes as the string "true"/"false", not a boolean.
        propertyValues.put("camera", ""+ this.publishCamera);
        propertyValues.put("clockStartMin", this.clockStartMin);
        propertyValues.put("closeType", this.closeType);
        propertyValues.put("cname", this.cname);
        propertyValues.put("commProcMode", this.commProcMode);
        propertyValues.put("compStatus", this.compStatus);
        propertyValues.put("userCompStatus", this.userCompStatus);
        propertyValues.put("firstName", this.firstName);
        propertyValues.put("liveDelay", this.liveDelay);
        propertyValues.put("lobbySession", this.lobbySession);
        propertyValues.put("enterpriseSession", this.enterpriseSession);
        propertyValues.put("rating", this.rating);
        propertyValues.put("recordStatus", this.recordStatus);
        propertyValues.put("role", this.role);
        propertyValues.put("roomType", this.roomType);
        propertyValues.put("sessionRoomId", this.sessionRoomId);
        propertyValues.put("sessionSn", this.sessionSn);
        propertyValues.put("userName", this.userName);
        propertyValues.put("userSn", this.userSn);
        propertyValues.put("userType", this.userType);
        propertyValues.put("classType", this.classType);
        propertyValues.put("webHostName", this.webHostName);
        propertyValues.put("pptPath", this.pptPath);
        propertyValues.put("audioSampleRate", this.audioSampleRate);
        propertyValues.put("compStatusLogo", this.compStatusLogo);
        propertyValues.put("fileName", this.fileName);
        propertyValues.put("armask", this.armask);
        propertyValues.put("serverUrl", this.serverUrl);
        propertyValues.put("location", this.location);
        // stealth is sent only when non-empty; otherwise the key is absent.
        if (!TextUtils.isEmpty(this.stealth))
            propertyValues.put("stealth", this.stealth);

        // A TutorGlass webcast room counts as a glass session even when isGlassSession is false.
        if(this.isGlassSession || this.roomType== TutorMeetConstants.ROOM_TYPE_TUTORGLASS_WEBCAST){
            propertyValues.put("glassSession", true);
        }else{
            propertyValues.put("glassSession", false);
        }

        propertyValues.put("level", this.level);
        // The key is spelled "filerNumber"; the receiving side reads it under that exact name.
        propertyValues.put("filerNumber", this.filterNumber);
        propertyValues.put("filterEmail", this.filterEmail);
        propertyValues.put("filterSocialMedia", this.filterSocialMedia);
        propertyValues.put("filterSwear", this.filterSwear);

        return new ClassObject(className, propertyValues);
    }


}
