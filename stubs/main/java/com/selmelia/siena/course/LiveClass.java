// Stand-in for the TutorMeet+ live class SDK (its media and room service can't be had here): entering reports that the service is unavailable; the participants' settings are kept.
package com.selmelia.siena.course;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvidor.whiteboardmodule.WhiteboardContainer;
import com.selmelia.siena.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class LiveClass {
    private final LiveClassAppLayerCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Boolean> participantVideo = new HashMap<>();
    private boolean cameraEnable;

    public LiveClass(Context context, LiveClassAppLayerCallback callback, UserInfo user, WhiteboardContainer whiteboard) {
        this.callback = callback;
    }

    public void enter() {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError("-1", "live class service unavailable");
            }
        });
    }

    public void reload() {
        enter();
    }

    public void reloadPlayVideo() {
    }

    public void leave(String type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onLeave();
            }
        });
    }

    public void gotoPrePage() {
    }

    public void gotoNextPage() {
    }

    public boolean sendChatMessage(String msg) {
        return false;
    }

    public boolean getCameraEnable() {
        return cameraEnable;
    }

    public void setCameraEnable(UserInfo requester, boolean enable, String helpSn) {
        cameraEnable = enable;
    }

    public boolean getParticipantVideoEnable(UserInfo participant) {
        Boolean enable = participantVideo.get(participant.userId);
        return enable == null || enable;
    }

    public void setParticipantVideoEnable(UserInfo participant, UserInfo requester, boolean enable, String helpSn) {
        participantVideo.put(participant.userId, enable);
    }

    public void setParticipantAudioEnable(UserInfo participant, UserInfo requester, boolean enable, String helpSn) {
    }

    public void setMicrophoneMute(UserInfo requester, boolean muted, String helpSn) {
    }

    public void setMicrophoneEnable(UserInfo requester, boolean enable, String helpSn) {
    }

    public void rejectParticipantMicrophoneControl(UserInfo user, boolean enable, String helpSn) {
    }

    public void setParticipantVolumeLevel(UserInfo participant, UserInfo requester, int level, String helpSn) {
    }

    public void setGlobalVolumeLevel(UserInfo requester, int level, String helpSn) {
    }

    public void setWhiteboardEnable(UserInfo requester, boolean enable, String helpSn) {
    }

    public void setChatEnable(UserInfo requester, boolean enable, String helpSn) {
    }
}
