/*
 * Groups the listener interfaces through which the session room code reports events, with one
 * public field per feature area, from customer support and the tutoring room to login. Every field
 * starts as null and is assigned directly by the client.
 */
package com.selmelia.sessionroommodule;

import com.selmelia.sessionroommodule.CustomerSupport.CustSuptNetConnInterface;
import com.selmelia.sessionroommodule.Playback.PlaybackInterface;
import com.selmelia.sessionroommodule.SharedObjectListener.ARMaskSOInterface;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesInterface;
import com.selmelia.sessionroommodule.SharedObjectListener.UserSOInterface;
import com.selmelia.sessionroommodule.StreamPublish.PublishInterface;

public class ListenerObject {
    // CustomerSupport
    public CustSuptNetConnInterface custSuptNetConnInterface;

    //TutorRoom
    public ChatListener chatMsgChangeListener;
    public PagesInterface pagesInterface;
    public RemoteControlInterface remoteControlInterface;
    public VideoComposerInterface videoComposerInterface;
    public PublishInterface publishInterface;
    public ErrorMsgInterface errorMsgInterface;
    public UserSOInterface userSOInterface;
    public PlaybackInterface playbackInterface;
    public ARMaskSOInterface arMaskSOInterface;

    //login
    public LoginInterface loginCallback;

}
