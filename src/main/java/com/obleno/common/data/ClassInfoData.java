/*
 * Mutable holder for the parameters needed to enter one class: room or session id, completion
 * statuses, material, consultant, client and scheduling identifiers. Every field is a nullable
 * String with a plain getter and setter. The only derived value is the demo check on the room id.
 */
package com.obleno.common.data;

public class ClassInfoData{
    //语练岛（多人）：sessionRoomId为多人房间id；分享课（多人）：sessionRoomId为session的id
    private String sessionRoomId;
    /**
     * compStatus and userCompStatus are kept as raw strings, and nothing here parses or validates
     * them.
     */
    private String compStatus;
    private String userCompStatus;
    private String materialSn;
    private String consultantSn;
    private String classType;
    //课程参数
    private String consultantName;
    private String randStr;//SessionDetail的缓存时间
    private String sessionSn;//上课安排的sysId
    private String clientSn;

    /**
     * 如果房间id包含demo
     */
    public boolean isCustomerDemo() {
       // The match is a case-sensitive substring test, so a room id like "Demo01" is not counted.
       // sessionRoomId must be set before this is called, because contains is invoked on it
       // directly.
       return sessionRoomId.contains("demo");
    }

    public String getSessionRoomId() {
        return sessionRoomId;
    }

    public void setSessionRoomId(String sessionRoomId) {
        this.sessionRoomId = sessionRoomId;
    }

    public String getCompStatus() {
        return compStatus;
    }

    public void setCompStatus(String compStatus) {
        this.compStatus = compStatus;
    }

    public String getUserCompStatus() {
        return userCompStatus;
    }

    public void setUserCompStatus(String userCompStatus) {
        this.userCompStatus = userCompStatus;
    }

    public String getMaterialSn() {
        return materialSn;
    }

    public void setMaterialSn(String materialSn) {
        this.materialSn = materialSn;
    }

    public String getConsultantSn() {
        return consultantSn;
    }

    public void setConsultantSn(String consultantSn) {
        this.consultantSn = consultantSn;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getRandStr() {
        return randStr;
    }

    public void setRandStr(String randStr) {
        this.randStr = randStr;
    }

    public String getSessionSn() {
        return sessionSn;
    }

    public void setSessionSn(String sessionSn) {
        this.sessionSn = sessionSn;
    }

    public String getClientSn() {
        return clientSn;
    }

    public void setClientSn(String clientSn) {
        this.clientSn = clientSn;
    }

}
