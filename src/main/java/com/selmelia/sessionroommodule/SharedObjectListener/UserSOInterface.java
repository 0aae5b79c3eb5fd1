/*
 * Callbacks for users joining and leaving a session, and for losing a consultant.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

public interface UserSOInterface {
    void onUserIn(String userName, String role, boolean hasVideo);
    void onUserOut(String userName, String role);
    void onConsultantLost(String userId);
}
