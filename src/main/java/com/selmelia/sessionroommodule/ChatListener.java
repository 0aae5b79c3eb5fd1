package com.selmelia.sessionroommodule;

import java.util.ArrayList;

/**
 * Chat messages of the room: public chat, chat history, IT support chat and help requests.
 */
public interface ChatListener {
    void chatChange(Utils.ChatMessage chatMessage);

    void chatHistory(ArrayList<Utils.ChatMessage> chatList);

    void chatChangeFromIT(Utils.ChatMessage chatMessage);

    void helpMsgConfirmFromSrvr(String helpType, String helpMsg, int helpCtrlType);
}
