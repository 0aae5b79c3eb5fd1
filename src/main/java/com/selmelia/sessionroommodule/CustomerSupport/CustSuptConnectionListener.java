/*
 * Sends one pending customer-support chat message as soon as the support RTMP connection reports
 * success. The constructor captures the message and its metadata. onNetStatus forwards every
 * status code to a registered interface and, on success, calls executeCustSuptCmd, which invokes
 * the remote method "custSuptMsgFromClient4" on ChatMessageHandler.ncCustSuptChat. The error
 * callbacks do nothing.
 */
package com.selmelia.sessionroommodule.CustomerSupport;

import android.text.TextUtils;
import android.util.Log;

import com.quanoria.uv.Responder;
import com.quanoria.uv.client.rtmp.INetConnection;
import com.selmelia.sessionroommodule.ChatMessageHandler;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.TutorMeetConstants;

import java.util.Map;

public class CustSuptConnectionListener implements INetConnection.IListener {

    /**
     * Only the message, classroom, type, index, new message id, client status and logo reach the
     * server call. The label and receiver fields are replaced by fixed values in onNetStatus.
     */
    private String toCustSuptMsg;
    private String toCustSuptLabel;
    private String toCustSuptReceiver;
    private String toCustSuptReceiverLabel;
    private String currentClassRoom;
    private int toCustSupType;
    private int toCustSupMsgIndex;
    private String toCustSuptNewMsgId;
    private String clientStatus;
    private String compStatusLogo;

    public CustSuptConnectionListener(String toCustSuptMsg, String toCustSuptLabel, String toCustSuptReceiver, String toCustSuptReceiverLabel, String currentClassRoom, boolean toCustSupChat, int toCustSupType, int toCustSupMsgIndex, String toCustSuptNewMsgId, String clientStatus, String compStatusLogo) {
        this.toCustSuptMsg = toCustSuptMsg;
        this.toCustSuptLabel = toCustSuptLabel;
        this.toCustSuptReceiver = toCustSuptReceiver;
        this.toCustSuptReceiverLabel = toCustSuptReceiverLabel;
        this.currentClassRoom = currentClassRoom;
        this.toCustSupType = toCustSupType;
        this.toCustSupMsgIndex = toCustSupMsgIndex;
        this.toCustSuptNewMsgId = toCustSuptNewMsgId;
        this.clientStatus = clientStatus;
        this.compStatusLogo =  compStatusLogo;
    }

    @Override
    public void onAsyncError(INetConnection iNetConnection, String s, Exception e) {

    }

    @Override
    public void onIOError(INetConnection iNetConnection, String s) {

    }

    @Override
    public void onSecurityError(INetConnection iNetConnection, String s) {

    }

    @Override
    public void onNetStatus(INetConnection iNetConnection, Map<String, Object> map) {
        // The code is forwarded before the success check, so the registered interface also sees
        // failure and close codes. The forward is skipped unless both the listener object and its
        // interface are non-null.
        Object code = map.get("code");
        if(Connection.listenerObject!=null && Connection.listenerObject.custSuptNetConnInterface!=null) Connection.listenerObject.custSuptNetConnInterface.onNetStatus((String)code);
        // Equality is tested on the raw map value, so a missing code (null) falls into the
        // disconnect branch.
        if ("NetConnection.Connect.Success".equals(code)) {
            //CONNECT_SUCCESS
            if (Connection.DEBUG) Log.d("sessionroommodule", "ncCustSuptChat: CONNECT_SUCCESS");


            // Sends an empty label, CUSTOMER_SUPPORT as receiver, IT as receiver label and true
            // for the chat flag, whatever the constructor received for those. The message is sent
            // on every success status, so a later reconnect sends it again.
            executeCustSuptCmd(toCustSuptMsg, "", TutorMeetConstants.CUSTOMER_SUPPORT, TutorMeetConstants.IT, currentClassRoom, true, toCustSupType, toCustSupMsgIndex, toCustSuptNewMsgId, clientStatus, compStatusLogo);
        }else {
            //DISCONNECT
            if (Connection.DEBUG) Log.d("sessionroommodule", "ncCustSuptChat: DISCONNECT");
        }
    }

    public void executeCustSuptCmd(String toCustSuptMsg, String toCustSuptLabel, String toCustSuptReceiver, String toCustSuptReceiverLabel,
                                   String currentClassRoom, boolean toCustSupChat, int toCustSupType, int toCustSupMsgIndex, String toCustSuptNewMsgId, String clientStatus, String compStatusLogo){
        // TextUtils.isEmpty treats null and "" alike, so no remote call is made for either.
        if(TextUtils.isEmpty(toCustSuptMsg)){
            if (Connection.DEBUG) Log.d("sessionroommodule", "custSuptMsgFromClient4 toCustSuptMsg is empty");
            return;
        }

        // The responder only logs the result and status, so no caller learns whether delivery
        // succeeded.
        Responder responder = new Responder() {
            @Override
            public void onResult(Object result) {
                if (Connection.DEBUG) Log.d("sessionroommodule", "custSuptMsgFromClient4 onResult: "+result);
            }

            @Override
            public void onStatus(Map<String, Object> status) {
                if (Connection.DEBUG) Log.d("sessionroommodule", "custSuptMsgFromClient4 onStatus: "+status);
            }
        };

        // Arguments reach the remote method by position, so reordering them changes what the
        // server receives.
        ChatMessageHandler.ncCustSuptChat.call("custSuptMsgFromClient4", responder, toCustSuptMsg, toCustSuptLabel, toCustSuptReceiver, toCustSuptReceiverLabel,
                currentClassRoom, toCustSupChat, toCustSupType, toCustSupMsgIndex, toCustSuptNewMsgId, clientStatus, compStatusLogo);
        if (Connection.DEBUG) Log.d("sessionroommodule", "custSuptMsgFromClient4");
    }
}
