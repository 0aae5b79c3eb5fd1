/*
 * Receives Getui SDK callbacks. The client id is passed on to PushManager for registration. A
 * transmitted message's payload is parsed as a JSON object into a Bundle of string values, which
 * PushManager turns into a notification. Process id, online state and command results are only
 * logged.
 */
package com.selmelia.getuilibrary.service;

import android.content.Context;
import android.os.Bundle;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.selmelia.getuilibrary.PushManager;
import com.ralbevo.baseframeworklibrary.common.TraceLog;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息
 * onReceiveMessageData 处理透传消息
 * onReceiveClientId 接收 cid
 * onReceiveOnlineState cid 离线上线通知
 * onReceiveCommandResult 各种事件处理回执
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        TraceLog.i("onReceiveServicePid is " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String cid) {
        // The cid is logged and then handed to PushManager's registerClientToken.
        TraceLog.i("onReceiveClientId is " + cid);
        //回传Token
        PushManager.getInstance().registerClientToken(cid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // These fields are read before the try block so both the success log and the failure log
        // can print them.
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        try {
            // The payload bytes are decoded with the platform default charset and must form a JSON
            // object; a null payload, a JSON array or malformed text throws into the catch block,
            // so no notification is shown.
            JSONObject jsonObj = new JSONObject(new String(payload));
            Iterator<String> it = jsonObj.keys();
            TraceLog.i(" content= "+ jsonObj.toString());
            Bundle b = new Bundle();
            while (it.hasNext()){
                String key = it.next();
                TraceLog.i("onReceiveMessageData ->  Key: "+key +"; value: "+ jsonObj.getString(key));
                // Each top-level key becomes a Bundle string entry holding the string form of its
                // value, so {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}".
                b.putString(key,jsonObj.getString(key));
            }

            // This runs only after every key has been copied; if any earlier step throws, it is
            // skipped.
            PushManager.getInstance().showNotification(context,b);
            TraceLog.i("onReceiveMessageData ->  appid = " + appid + ",taskid= " + taskid + ",messageid= " + messageid + ",cid= " + cid + ",pkg= " + pkg);
        } catch (Exception e) {
            TraceLog.i("onReceiveMessageData exception ->  appid = " + appid + ",taskid= " + taskid + ",messageid= " + messageid + ",cid= " + cid + ",pkg= " + pkg);
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        TraceLog.i("onReceiveOnlineState");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        TraceLog.i("onReceiveCommandResult");
    }

}
