// Stand-in for the TutorMeet+ live class SDK's private chat line (the SDK can't be had here).
package com.selmelia.siena.wrapper.struct;

public class PrivateChatMessage extends ChatMessage {
}
