// Stand-in for the TutorMeet+ live class SDK's chat line (the SDK can't be had here).
package com.selmelia.siena.wrapper.struct;

public class ChatMessage {
    public static class Message {
        public String content = "";
    }

    public String sender = "";
    public String name = "";
    public Message msg = new Message();
    public long timestamp;
}
