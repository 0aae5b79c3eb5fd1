// Replacement for the app's material file server: serves the material MP3 pages of the backend replacement.
package com.selmelia.backend;

/** The material MP3 files that GetMaterialMp3 names (material/SN/PAGE.mp3): one short text body per page. */
final class MaterialFileRoutes {
    static void install(BackendServer s) {
        for (BackendState.Material m : s.state.materials.values()) {
            for (int p = 1; p <= m.pages; p++) {
                String body = "material " + m.sn + " page " + p + " audio";
                s.route("material/" + m.sn + "/" + p + ".mp3", q -> body);
            }
        }
    }
}
