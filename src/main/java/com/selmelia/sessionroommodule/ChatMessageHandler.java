package com.selmelia.sessionroommodule;

import com.quanoria.uv.client.rtmp.NetConnection;

/**
 * The connection that carries the customer-support chat.
 */
public class ChatMessageHandler {
    public static NetConnection ncCustSuptChat;
}
