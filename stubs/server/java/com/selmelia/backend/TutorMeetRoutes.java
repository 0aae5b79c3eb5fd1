package com.selmelia.backend;

import com.selmelia.backend.BackendState.Account;
import com.selmelia.backend.BackendState.Session;

/**
 * The TutorMeet web side: the init file that tells the app where its TutorMeet hosts are (all of
 * them this server), login.do, which admits a user to the room of a class they booked, and user.do, where the
 * rooms post their session log and talk time.
 */
final class TutorMeetRoutes extends Routes {
    static void install(BackendServer s) {
        BackendState st = s.state;
        s.route("tutormeet/config/tutormeet_init.txt", q -> obj("AUDIO_SAMPLE_RATE", "22050", "MATERIAL_HOST", hostPort(s),
                "TUTOR_CONSOLE_APP_HOST", hostPort(s), "LOG_HOST", hostPort(s), "WEB_AUTH_HOST", hostPort(s)));
        s.route("tutormeetweb/user.do", q -> {
            st.roomLog.add(new java.util.LinkedHashMap<>(q.params));
            return obj("status", "");
        });
        s.route("tutormeetweb/login.do", q -> {
            if (!"tutormeetLogin".equals(str(q, "action"))) return obj("sessionSn", "", "status", "unknown action");
            String room = str(q, "session_room_id");
            Account a = st.byClientSn(str(q, "user_sn"));
            if (a == null) return obj("sessionSn", "", "status", "unknown user");
            Session x = st.sessions.get(str(q, "session_sn"));
            boolean demo = str(q, "session_sn").isEmpty() && room.equals("demo" + a.clientSn);
            BusinessRoutes.Course c = BusinessRoutes.bookedRoom(s, str(q, "session_sn"), str(q, "user_sn"));
            boolean cloud = c != null && room.equals(String.valueOf(c.sessionId)) && BusinessRoutes.roomRandString(c).equals(str(q, "session_room_rand_str"));
            if (!demo && !cloud && (x == null || x.clientSn != a.clientSn && !x.invitees.contains(a.clientSn) || !x.roomId.equals(room) || !x.randStr.equals(str(q, "session_room_rand_str")))) {
                return obj("sessionSn", "", "status", "room refused");
            }
            return obj("sessionSn", demo ? room : cloud ? str(q, "session_sn") : x.sn, "status", "", "description", "", "server", hostPort(s), "ename", a.name, "firstName", a.name,
                    "closeType", "0", "compStatus", str(q, "comp_status"), "compStatusLogo", str(q, "comp_status"),
                    "lobbySession", demo || cloud || x.lobbySn == null ? "N" : "Y", "rating", "", "recordStatus", "0", "roomType", str(q, "class_type"),
                    "sessionRoomId", room, "randStr", str(q, "session_room_rand_str"), "relay", "N", "vpn", "", "location", "",
                    "clientToServerBandwidth", "512", "serverToClientBandwidth", "1024", "role", "student");
        });
    }
}
