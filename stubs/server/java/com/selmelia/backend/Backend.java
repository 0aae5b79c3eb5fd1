// Replacement for the app's backend: starts one BackendServer per JVM with every route group.
package com.selmelia.backend;

/** The one in-process backend of this JVM; each call points the app's hosts at it again (renronex.local.host). */
public final class Backend {
    public static final String LOCAL_HOST_PROPERTY = "renronex.local.host";
    private static BackendServer shared;

    private Backend() {
    }

    public static synchronized BackendServer shared() {
        if (shared == null) {
            try {
                BackendServer s = new BackendServer();
                MobapiRoutes.install(s);
                GreenDayRoutes.install(s);
                TutorMeetRoutes.install(s);
                BusinessRoutes.install(s);
                MaterialFileRoutes.install(s);
                shared = s.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(LOCAL_HOST_PROPERTY, shared.baseUrl());
        return shared;
    }
}
