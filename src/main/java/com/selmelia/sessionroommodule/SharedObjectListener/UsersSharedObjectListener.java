/*
 * Turns the sync changes of the users shared object into onUserIn and onUserOut calls on the
 * listener held by Connection. Only code-2 changes are used, and a change whose attribute equals
 * Connection.userName is skipped, so the local user is never reported. A missing new value means
 * the user left, with the role taken from the old value; otherwise role and camera come from the
 * new value.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import com.quanoria.uv.client.rtmp.ISharedObject;
import com.selmelia.sessionroommodule.Connection;

import java.util.List;
import java.util.Map;

/**
 * Follows users_so: each attribute is a user in the room (name~clientSn) whose value holds the
 * user's role and camera; a removed attribute is a user who left.
 */
public class UsersSharedObjectListener extends ISharedObject.ListenerAdapter {
    private final Connection connection;

    public UsersSharedObjectListener(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void onSync(ISharedObject so, List<ISharedObject.Change> changes) {
        // Looked up on each sync, so changes that arrive while no listener is set are dropped, not
        // queued.
        UserSOInterface users = Connection.listenerObject == null ? null : Connection.listenerObject.userSOInterface;
        if (users == null) return;
        for (ISharedObject.Change change : changes) {
            if (change.code != 2 || change.attribute.equals(Connection.userName)) continue;
            if (change.newValue == null) {
                users.onUserOut(change.attribute, role(change.oldValue));
            } else {
                Object camera = change.newValue instanceof Map ? ((Map) change.newValue).get("camera") : null;
                // The camera counts as on only when its text is true, as for a Boolean true or the
                // string true; a missing entry gives false.
                users.onUserIn(change.attribute, role(change.newValue), "true".equals(String.valueOf(camera)));
            }
        }
    }

    private static String role(Object user) {
        // The role is empty when the value is not a map or has no role entry.
        Object role = user instanceof Map ? ((Map) user).get("role") : null;
        return role == null ? "" : role.toString();
    }
}
