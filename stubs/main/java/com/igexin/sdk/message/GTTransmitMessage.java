// Stand-in for the Getui push SDK's GTTransmitMessage (the SDK is not served): a pass-through message.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private String appid, clientId, messageId, pkgName, taskId;
    private byte[] payload;

    public String getAppid() { return appid; }
    public String getClientId() { return clientId; }
    public String getMessageId() { return messageId; }
    public String getPkgName() { return pkgName; }
    public String getTaskId() { return taskId; }
    public byte[] getPayload() { return payload; }
}
