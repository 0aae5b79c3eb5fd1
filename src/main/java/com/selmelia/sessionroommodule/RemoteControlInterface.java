package com.selmelia.sessionroommodule;

import java.util.HashMap;

public interface RemoteControlInterface {

    /**
     * SINGLE_TAP and CONNECT_SUCCESS share the value 0, so a receiver cannot distinguish them by
     * code alone.
     */
    final static int SINGLE_TAP = 0; // When a single gesture is detected on the screen
    final static int CONNECT_SUCCESS = 0; // When connect success

    /**
     * Show some hint to let student know
     * 0 : SINGLE_TAP
     *
     * @param status the status to show Notify msg
     */
    void NotifyMsg(int status);

    void updateConsultantName(String admin);

    /**
     * Update the reward count on the UI
     *
     * @param value         Reward count 1 and reward count 2
     * @param studentSn     student sn
     * @param adminSn       admin sn
     * @param senderCompany Reward Sender Company
     */
    void onRewardUpdate(String value, String studentSn, String adminSn, String senderCompany);

    /**
     * When a exit the app notification is received
     *
     * @param reason the reason to close session
     */
    void exitApp(int reason);

    /**
     * Total talk time for each user
     */
    void getTalkTimeMap(HashMap<String, Integer> mapTotalTT);

    /**
     * Check if public chat is enabled
     *
     * @param isPermitToPublicChat
     */
    void permissionToChat(boolean isPermitToPublicChat);

    /**
     * Set the microphone locked or not
     *
     * @param isLocked Microphone
     */
    void isLockMic(boolean isLocked);

    /**
     * startTime is the offset the sound starts from, in milliseconds.
     */
    void onPlaySoundFromSrvr(String userSn, String filePath, long startTime);

    void onStopPlaySoundFromSrvr(String userSn, String filePath);

    void whiteboardEvent(int state);

    /**
     * userId of Anchor of the session.
     */
    void onAnchorChanged(String sn);

    /**
     * Set the glass camera disabled or not
     *
     * @param isCameraOn Camera
     */
    void onCameraControlRequest(boolean isCameraOn, boolean fromMeetingHost);

    /**
     * Set the camera disabled or not
     *
     * @param allowMotionVideo Camera
     */
    void onCameraControlRequest(boolean allowMotionVideo);

    void onHeadsetStateChanged(boolean connect, String headsetInfo);

    void onUserVideoStateChanged(String studentSn, boolean state);

    void isWhiteboardToolboxEnable(boolean enabled);

    void onAdminMessage(String msg);

    void onSwitch3DScene(String sceneId);

    void muteSpeaker(boolean isMuting);

    void reLoginFromSvr();

    /**
     * User video state
     */
    void videoOnOff(boolean state);

    void onLockPageNavi(boolean state);

    //Check RP loading Finish
    void isLoadingFinish(boolean status);

}
