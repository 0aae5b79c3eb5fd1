package com.selmelia.sessionroommodule.SharedObjectListener;

/**
 * Callbacks for users joining, leaving, or a consultant being lost.
 */
public interface UserSOInterface {
    void onUserIn(String userId, String userName, boolean camera);
    void onUserOut(String userId, String userName);
    void onConsultantLost(String userId);
}
