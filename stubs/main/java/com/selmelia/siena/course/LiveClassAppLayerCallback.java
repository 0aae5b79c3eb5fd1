// Stand-in for the TutorMeet+ live class SDK's callbacks to the app (the SDK can't be had here).
package com.selmelia.siena.course;

import android.view.View;

import com.selmelia.siena.RoomInfo;
import com.selmelia.siena.UserInfo;
import com.selmelia.siena.course.struct.MediaStats;
import com.selmelia.siena.wrapper.struct.ChatMessage;
import com.selmelia.siena.wrapper.struct.PrivateChatMessage;
import com.selmelia.siena.wrapper.struct.Questionnaire;

import java.util.List;

public interface LiveClassAppLayerCallback {
    void onEnter();
    void onLeave();
    void onError(String code, String msg);
    void onRoomInfo(RoomInfo roomInfo);
    void onRoomClose();
    void onUserEnter(UserInfo userInfo, View videoView);
    void onUserLeave(UserInfo userInfo, View videoView);
    void onChatMessage(List<ChatMessage> chatMessage);
    void onPrivateMessage(PrivateChatMessage privateChatMessage);
    void onPageChange(int page);
    void onTotalPage(int totalPage);
    void onQuestionnaireStart(Questionnaire.Detail detail);
    void onQuestionnaireStop(Questionnaire.Result result);
    void onLogout();
    void onBroadcast(String msg);
    void onRefresh();
    void onReenterRoom();
    void onParticipantVideoEnable(UserInfo participant, UserInfo requester, boolean enable, String helpSn);
    void onParticipantAudioEnable(UserInfo participant, UserInfo requester, boolean enable, String helpSn);
    void onCameraControlRequest(UserInfo requester, boolean enable, boolean facingFront, String helpSn);
    void onCameraControlReject(UserInfo userInfo, boolean enable, boolean facingFront, String helpSn);
    void onMicrophoneMute(UserInfo requester, boolean muted, String helpSn);
    void onMicrophoneEnableRequest(UserInfo requester, boolean enable, String helpSn);
    void onMicrophoneEnableReject(UserInfo userInfo, boolean enable, String helpSn);
    void onParticipantVolumeChange(UserInfo participant, UserInfo requester, int level, String helpSn);
    void onGlobalVolumeChange(UserInfo userInfo, int globalVol, String helpSn);
    void onWhiteboardEnable(UserInfo userInfo, boolean enable, String helpSn);
    void onMaterialLock(boolean locked);
    void onChatEnable(UserInfo userInfo, boolean enable, String helpSn);
    void onChatClear(UserInfo userInfo, String helpSn);
    void onChatHiddenChange(String sessionId, boolean hidden, String helpSn);
    void onHelpIssueQueue(int position, String issue, String helpSn);
    void onHelpIssueConfirm(String helpSn);
    void onHelpIssueResolve(String s, String s1);
    void onHelpIssueClose(String s, String s1, String s2);
    void onHeadsetNotIn();
    void onUpdateUserCameraInfo(String userId, String deviceId, boolean enable);
    void onPlayerLoading(boolean b);
    void onPlayerOnSucceed();
    void onPlayerOnError();
    void onMediaStats(MediaStats mediaStats);
    void onChatSilence(boolean isStop);
    void onPeopleCount(int i);
    void onRoomIsFull();
    void onUserIsBanned();
    void onSystemBroadcast(String s);
    void onUserSilenceStateChanged(boolean b);
}
