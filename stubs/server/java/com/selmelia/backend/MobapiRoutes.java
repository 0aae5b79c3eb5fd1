package com.selmelia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selmelia.backend.BackendServer.Request;
import com.selmelia.backend.BackendState.Account;
import com.selmelia.backend.BackendState.BankEntry;
import com.selmelia.backend.BackendState.Consultant;
import com.selmelia.backend.BackendState.Fail;
import com.selmelia.backend.BackendState.Material;
import com.selmelia.backend.BackendState.Session;
import com.selmelia.backend.BackendState.Word;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The mobapi endpoints (under mobcommon/webapi/): classes, consultants, materials, homework,
 * vocabulary, ratings, videos and settings. Each reply is the envelope
 * {"status":100000,"msg":"","data":...}; a refused request gets its own status instead.
 */
final class MobapiRoutes extends Routes {
    static final String BASE = "mobcommon/webapi/";
    static final int OK = 100000;
    static final int RELOGIN = 100013;
    static final int NOT_FOUND = 100401;
    static final int REFUSED = 200000;
    /** An instant ("session now") booking the contracts don't allow. */
    static final int INSTANT_REFUSED = 200513;
    /** A class room that is not open (yet, or any more). */
    static final int CANNOT_ENTER = 100201;
    /** A class the user has already booked: the code the app's class-now result reads as such. */
    static final String BOOKED = "API.1.20.50.100.200.01";
    /** Why a class was not booked or cancelled, by errorCode: the message (customMsgLocal) the app lists under a failed class. */
    static final Map<String, String> REASONS = Map.of("200512", "The class is not open for booking.", "200513", "Only the next class can be booked now.",
            BOOKED, "You have already booked this class.", "200514", "You have used all of this week's classes.",
            "200014", "You have not booked this class.", "200016", "The class has already started.");
    /** What a class costs from the contract it is booked on. */
    static final float POINTS = 1f;
    /** Endpoints a guest (no token) may call too. */
    static final Set<String> OPEN = Set.of("freesession/1/getFreeVideoCategory", "freesession/1/getFreeVideoList", "freesession/1/getDetail");

    private interface Handler {
        Object handle(Request q, Account user) throws Exception;
    }

    static void install(BackendServer s) {
        BackendState st = s.state;
        String base = s.baseUrl();
        on(s, "session/1/getTime", (q, u) -> obj("now", now(), "instantSessionTime", instantSlot(st, u)));
        on(s, "session/1/getplan", (q, u) -> {
            List<Session> list = st.sessionsOf(u.clientSn, num(q, "beginTime", 0), num(q, "endTime", 0) == 0 ? Long.MAX_VALUE : num(q, "endTime", 0));
            if (num(q, "isDesc", 0) == 1) list.sort(Comparator.comparingLong((Session x) -> x.start).reversed());
            // the whole plan (from 0) leads with the classes that haven't ended, the next one first: the app's next-class button reads the first
            else if (num(q, "beginTime", 0) == 0) list.sort(Comparator.comparing((Session x) -> x.end < now()));
            List<Object> out = new ArrayList<>();
            for (Session x : list.subList(0, (int) Math.min(list.size(), num(q, "num", list.size())))) out.add(plan(st, x));
            return out;
        });
        on(s, "session/1/getTimeTbl", (q, u) -> {
            int type = (int) num(q, "sessionType", 0);
            List<Object> out = new ArrayList<>();
            for (long t = Math.max(nextSlot(num(q, "beginTime", 0) - 1), nextSlot(now())); t < num(q, "endTime", 0) && out.size() < 96; t += BackendState.SLOT) {
                Consultant c = st.consultantAt(t);
                Material m = st.materialAt(t);
                boolean booked = st.booking(u.clientSn, t, type) != null;
                // the statuses SubscribeClassInfoViewData reads: 1 bookable, 2 booked (cancelable), 11 full (the week's quota is used up)
                out.add(obj("startTime", t, "endTime", t + BackendState.CLASS_LENGTH, "sessionType", type, "sessionStatus", booked ? 2 : weekFull(st, u, t) ? 11 : 1, "usePoints", POINTS,
                        "classDetail", obj("title", m.title, "titleEN", m.title, "titleLocal", m.title, "description", m.title + " lesson", "descriptionLocal", m.title + " lesson",
                                "materialSn", m.sn, "materialImage", base + "material/" + m.sn + "/1.png", "consultant", c.firstName + " " + c.lastName,
                                "consultantSn", Integer.parseInt(c.sn), "consultantImage", base + "consultant/" + c.sn + ".png", "level", m.level,
                                "lobbySn", (int) (t / BackendState.SLOT % 100000), "isClientLevelMatched", true, "isDuplicate", booked)));
            }
            return out;
        });
        on(s, "session/1/reserve", (q, u) -> {
            List<Object> out = new ArrayList<>();
            JsonArray data = array(q.param("data"));
            if (data.size() == 0) throw new Fail(INSTANT_REFUSED, "no class to book (an instant booking without a power session type sends none)");
            for (JsonElement e : data) {
                JsonObject r = e.getAsJsonObject();
                long start = r.get("startTime").getAsLong();
                int type = r.get("sessionType").getAsInt();
                boolean now = r.has("isSessionNow") && r.get("isSessionNow").getAsBoolean();
                BusinessRoutes.Contract contract = contract(s, u, r.has("contractSn") ? r.get("contractSn").getAsInt() : 0, type);
                if (now && (contract == null || !contract.powerSession)) throw new Fail(INSTANT_REFUSED, "the contract allows no instant class of type " + type);
                String error = start % BackendState.SLOT != 0 || start <= now() ? "200512"
                        : st.booking(u.clientSn, start, type) != null ? BOOKED
                        : now && start != instantSlot(st, u) ? "200513"
                        : weekFull(st, u, start) ? "200514" : null;
                if (error == null) {
                    st.book(u, start, type, r.has("lobbySn") ? r.get("lobbySn").getAsString() : null).contractSn = contract == null ? 0 : contract.contractSn;
                    if (contract != null) contract.availableSessions -= POINTS;
                }
                out.add(result(error, start, type, "reserve"));
            }
            return out;
        });
        on(s, "session/1/cancel", (q, u) -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : array(q.param("data"))) {
                JsonObject r = e.getAsJsonObject();
                long start = r.get("startTime").getAsLong();
                int type = r.get("sessionType").getAsInt();
                Session x = st.booking(u.clientSn, start, type);
                String error = x == null ? "200014" : start <= now() ? "200016" : null;
                if (error == null) {
                    st.sessions.remove(x.sn);
                    BusinessRoutes.Contract contract = contract(s, u, x.contractSn, type);
                    if (x.contractSn != 0 && contract != null) contract.availableSessions += POINTS;
                }
                out.add(result(error, start, type, "cancel"));
            }
            return out;
        });
        on(s, "contract/1/getRegularSession", (q, u) -> {
            long week = weekStart(num(q, "baseDate", now()));
            List<Session> booked = st.sessionsOf(u.clientSn, week, week + WEEK - 1);
            int attended = (int) booked.stream().filter(x -> x.attended).count();
            return List.of(obj("sessionType", (int) num(q, "sessionType", 0), "contract", List.of(obj("contractSn", u.contractSn, "productSn", 1, "productStatus", 2,
                    "isInService", true, "serviceStartDate", week, "serviceEndDate", week + 52 * WEEK,
                    "session", obj("attendSessionsOfWeek", attended, "totalSessionsOfWeek", u.sessionsPerWeek, "bookingSessionsOfWeek", booked.size(),
                            "availableSessionsOfWeek", Math.max(0, u.sessionsPerWeek - booked.size()), "sessionStatus", booked.size() < u.sessionsPerWeek ? 1 : 0)))));
        });
        on(s, "session/1/isNewbie", (q, u) -> {
            boolean newbie = st.sessionsOf(u.clientSn, 0, Long.MAX_VALUE).isEmpty();
            return obj("isNewbie", newbie, "title", newbie ? "Welcome gift" : "", "titleLocal", newbie ? "Welcome gift" : "",
                    "context", newbie ? "Your first class is free." : "", "contextLocal", newbie ? "Your first class is free." : "", "psContext", "");
        });
        on(s, "user/1/checkCustomerTest", (q, u) -> obj("isDcgsTestComplete", u.dcgsTestComplete, "isLevelTestComplete", u.levelTestComplete,
                "isFirstTestComplete", u.dcgsTestComplete && u.levelTestComplete));
        on(s, "consultant/1/getconsultantinfobysn", (q, u) -> {
            Consultant c = consultant(st, str(q, "consultantSn"));
            return List.of(obj("consultantSn", c.sn, "firstName", c.firstName, "lastName", c.lastName, "consultantImage", base + "consultant/" + c.sn + ".png",
                    "score", String.valueOf(c.score), "isFavorite", st.favourites.getOrDefault(u.clientSn, Set.of()).contains(c.sn)));
        });
        on(s, "consultant/1/setFavoriteConsultant", (q, u) -> {
            Consultant c = consultant(st, str(q, "consultantSn"));
            Set<String> mine = st.favourites.computeIfAbsent(u.clientSn, k -> new TreeSet<>());
            boolean changed = "1".equals(str(q, "action")) ? mine.add(c.sn) : mine.remove(c.sn);
            return obj("success", changed, "isFavorite", mine.contains(c.sn));
        });
        on(s, "session/1/getSessionInfoBySessionSn", (q, u) -> {
            Session x = session(st, u, str(q, "sessionSn"));
            Material m = st.materials.get(x.materialSn);
            Consultant c = st.consultants.get(x.consultantSn);
            return List.of(obj("lobbySn", x.lobbySn, "sessionTypeSn", x.sessionType, "sessionTitleEN", m.title, "sessionTitleLocal", m.title, "sessionTitleCN", m.title,
                    "sessionTitleTW", m.title, "sessionIntroductionEN", m.title + " lesson", "sessionIntroductionLocal", m.title + " lesson",
                    "sessionBeginDateTS", x.start, "sessionEndDateTS", x.end, "sessionBeginDate", day(x.start, "yyyy-MM-dd HH:mm"), "sessionEndDate", day(x.end, "yyyy-MM-dd HH:mm"),
                    "maxCount", x.lobbySn == null ? 1 : 6, "canCancel", x.start > now(), "consultantSn", c.sn, "consultantImg", base + "consultant/" + c.sn + ".png",
                    "materialSn", m.sn, "materialImg", base + "material/" + m.sn + "/1.png", "sessionLevel", m.level, "sessionMinLevel", m.level, "sessionMaxLevel", m.level, "sessionPeriod", 1,
                    "attend", x.attended ? 1 : x.end > now() ? 2 : 0, "usedPoint", 1.0, "checkInStatus", x.attended ? 1 : 0,
                    "followConsultant", st.favourites.getOrDefault(u.clientSn, Set.of()).contains(c.sn) ? 1 : 0));
        });
        on(s, "material/1/getMaterialInfoBySn", (q, u) -> {
            Material m = material(st, str(q, "materialSn"));
            return List.of(obj("materialSn", m.sn, "grammar", m.skills[0], "listening", m.skills[1], "pronunciation", m.skills[2], "reading", m.skills[3],
                    "sentence", m.skills[4], "vocabulary", m.skills[5]));
        });
        on(s, "aftersession/1/getConsultantFeeback", (q, u) -> {
            Session x = session(st, u, str(q, "sessionSn"));
            if (x.feedbackScores == null) return List.of();
            String[] names = {"participation", "pronunciation", "comprehension", "creativity", "facility"};
            Map<String, Object> score = obj();
            for (int i = 0; i < names.length; i++) score.put(names[i], obj("value", x.feedbackScores[i]));
            return List.of(obj("feedbackScore", score, "feedbackMSG", x.feedbackMsg));
        });
        on(s, "material/1/getMaterials", (q, u) -> {
            Material m = material(st, str(q, "filePath"));
            List<String> urls = new ArrayList<>();
            for (int p = 1; p <= m.pages; p++) urls.add(base + "material/" + m.sn + "/" + p + ".png");
            return obj("materialUrl", urls, "materialNum", m.pages);
        });
        on(s, "aftersession/1/getHomeworkBySessionSn", (q, u) -> homework(st, session(st, u, str(q, "sessionSn"))));
        on(s, "aftersession/1/SubmitHomeworks", (q, u) -> {
            Session x = session(st, u, str(q, "HomeworkSn"));
            if (x.homeworkAnswers != null) throw new Fail(REFUSED, "homework already submitted");
            x.homeworkAnswers = new java.util.HashMap<>();
            for (JsonElement block : array(q.param("Questions"))) {
                for (JsonElement a : block.getAsJsonObject().getAsJsonArray("Questions")) {
                    JsonObject answer = a.getAsJsonObject();
                    x.homeworkAnswers.put(answer.get("Number").getAsInt(), URLDecoder.decode(answer.get("Answer").getAsString(), StandardCharsets.UTF_8));
                }
            }
            return homework(st, x);
        });
        on(s, "vocabulary/1/preview", (q, u) -> {
            List<Object> out = new ArrayList<>();
            for (Word w : material(st, str(q, "materialSn")).words) {
                if (out.size() < num(q, "wordCount", 100)) out.add(word(base, w, inBank(st, u, w)));
            }
            return out;
        });
        on(s, "vocabulary/1/add", (q, u) -> {
            int added = 0;
            for (JsonElement e : array(q.param("words"))) {
                Word w = st.word(URLDecoder.decode(e.getAsString(), StandardCharsets.UTF_8));
                if (w == null || inBank(st, u, w)) continue;
                BankEntry b = new BankEntry();
                b.word = w;
                b.added = now();
                st.bank(u.clientSn).put(w.name, b);
                added++;
            }
            return obj("result", added > 0, "count", added);
        });
        on(s, "vocabulary/2/delete", (q, u) -> {
            int removed = 0;
            for (JsonElement e : array(q.param("words"))) {
                for (BankEntry b : st.bank(u.clientSn).values()) {
                    if (b.removed == null && (b.word.name.equalsIgnoreCase(e.getAsString()) || String.valueOf(b.word.sn).equals(e.getAsString()))) {
                        b.removed = now();
                        removed++;
                    }
                }
            }
            return obj("result", removed > 0, "count", removed);
        });
        on(s, "vocabulary/2/getBank", (q, u) -> {
            List<BankEntry> words = bank(st, u);
            if (num(q, "type", 0) == 2) words.sort(Comparator.comparing((BankEntry b) -> b.word.name.toLowerCase(Locale.US)));
            int page = (int) num(q, "pageIndex", 1);
            List<Object> out = new ArrayList<>();
            for (int i = (page - 1) * 100; i < Math.min(words.size(), page * 100); i++) out.add(word(base, words.get(i).word, true));
            return out;
        });
        on(s, "vocabulary/1/getwordcount", (q, u) -> obj("count", bank(st, u).size()));
        on(s, "vocabulary/1/getdiff", (q, u) -> {
            long from = num(q, "beginTime", 0), to = num(q, "endTime", Long.MAX_VALUE);
            List<Object> added = new ArrayList<>(), removed = new ArrayList<>();
            for (BankEntry b : st.bank(u.clientSn).values()) {
                if (b.removed == null && b.added >= from && b.added <= to) added.add(word(base, b.word, true));
                if (b.removed != null && b.removed >= from && b.removed <= to) removed.add(obj("sn", b.word.sn));
            }
            return obj("addList", added, "removeList", removed);
        });
        on(s, "aftersession/1/getClassRating", (q, u) -> {
            Session x = session(st, u, str(q, "sessionSn"));
            List<Object> classmates = new ArrayList<>();
            for (Session o : st.sessions.values()) {
                if (o != x && o.start == x.start && o.lobbySn != null && o.lobbySn.equals(x.lobbySn)) {
                    Account mate = st.byClientSn(String.valueOf(o.clientSn));
                    classmates.add(obj("classmateClientSn", String.valueOf(o.clientSn), "classmateFullName", mate == null ? "" : mate.name));
                }
            }
            Map<String, String> r = x.rating == null ? Map.of() : x.rating;
            return obj("sessionSn", x.sn, "rating", r.get("rating"), "suggestion", r.get("suggestion"), "compliment", r.get("compliment"),
                    "isContactClient", Boolean.parseBoolean(r.get("isContactClient")), "classmateRating", classmates);
        });
        on(s, "aftersession/1/setRating", (q, u) -> {
            Session x = session(st, u, str(q, "sessionSn"));
            if (!x.attended) throw new Fail(REFUSED, "class not attended");
            x.rating = Map.of("rating", str(q, "rating"), "suggestion", str(q, "suggestion"), "compliment", str(q, "compliment"), "isContactClient", str(q, "isContactClient"));
            return obj("sessionSn", x.sn);
        });
        on(s, "session/1/getclientAttendListDate", (q, u) -> {
            TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
            for (Session x : st.sessionsOf(u.clientSn, 0, Long.MAX_VALUE)) if (x.attended || x.start < now()) months.add(day(x.start, "yyyy-MM"));
            return obj("classDateList", new ArrayList<>(months));
        });
        on(s, "session/2/getVideoRecords", (q, u) -> {
            List<Object> videos = new ArrayList<>();
            for (Session x : st.sessionsOf(u.clientSn, num(q, "startDate", 0), num(q, "endDate", Long.MAX_VALUE))) {
                Material m = st.materials.get(x.materialSn);
                Consultant c = st.consultants.get(x.consultantSn);
                videos.add(obj("sessionSn", x.sn, "materialSn", m.sn, "title", m.title, "titleLocal", m.title, "titleCn", m.title, "titleTw", m.title,
                        "consultantSn", c.sn, "consultantName", c.firstName + " " + c.lastName, "sessionType", x.sessionType, "level", m.level,
                        "fileSn", x.attended ? Integer.parseInt(x.sn) : 0, "fileType", "mp4", "fileGenerated", x.attended, "attend", x.attended ? 1 : 0, "isCanShow", true,
                        "videoBrand", String.valueOf(u.brandId), "sessionStartDate", x.start / 1000, "sessionEndDate", x.end / 1000, "classAttendDate", day(x.start, "yyyy-MM-dd"),
                        "classStartTime", day(x.start, "HH:mm"), "classEndTime", day(x.end, "HH:mm"), "recordingUrl", base + "video/" + x.sn,
                        "canSetRating", x.attended && x.rating == null, "completeStatus", x.rating == null ? 0 : 1));
            }
            return obj("videoCount", videos.size(), "videoInfo", videos);
        });
        on(s, "aftersession/2/getClassList", (q, u) -> {
            List<Object> list = new ArrayList<>();
            for (Session x : st.sessionsOf(u.clientSn, num(q, "startTime", 0), num(q, "endTime", Long.MAX_VALUE))) {
                Material m = st.materials.get(x.materialSn);
                Consultant c = st.consultants.get(x.consultantSn);
                list.add(obj("sessionSn", x.sn, "title", m.title, "introduction", m.title + " lesson", "consultantSn", c.sn, "consultantName", c.firstName + " " + c.lastName,
                        "materialSn", m.sn, "sessionStartDate", x.start, "sessionEndDate", x.end, "attendDate", day(x.start, "yyyy-MM-dd"), "isAttend", x.attended,
                        "canSetRating", x.attended && x.rating == null, "completeStatus", x.rating == null ? 0 : 1,
                        "isFavorite", st.favourites.getOrDefault(u.clientSn, Set.of()).contains(c.sn)));
            }
            if ("true".equals(str(q, "isDesc"))) java.util.Collections.reverse(list);
            return obj("rtnData", list);
        });
        on(s, "session/1/viewvideo", (q, u) -> {
            Session x = session(st, u, str(q, "sessionSn"));
            return obj("recordingUrl", base + "video/" + x.sn + "?playtype=playback&user_sn=" + u.clientSn + "&file_name=" + x.sn + "_" + str(q, "fileSn") + "_" + x.roomId
                    + "&compStatus=" + str(q, "videoBrand") + "&comp_status_logo=" + str(q, "videoBrand"));
        });
        s.route(BASE + "aftersession/1/getrecordingurl", q -> {
            // asked by the playback room with no token: the recording of a class that was attended or of a free video
            Session x = st.sessions.get(str(q, "sessionSn"));
            boolean recorded = x != null ? x.attended && x.roomId.equals(str(q, "sessionRoomId")) : st.materials.containsKey(str(q, "sessionSn")) && str(q, "sessionRoomId").equals("room" + str(q, "sessionSn"));
            return obj("status", OK, "msg", "", "data", recorded ? base + "recording?sessionSn=" + str(q, "sessionSn") + "&sessionRoomId=" + str(q, "sessionRoomId") : "");
        });
        // a recording's event lines, "time-type-params": the room's init ("a") and the end of the class ("o")
        s.route("recording", q -> "0-a-" + str(q, "sessionRoomId") + "-0\r\n" + BackendState.CLASS_LENGTH + "-o-" + str(q, "sessionSn") + "\r\n");
        on(s, "aftersession/1/getVideoUrl", (q, u) -> obj("externalVideoUrl", base + "video/" + session(st, u, str(q, "sessionSn")).sn));
        on(s, "mgm/1/getMgmInviteeClassList", (q, u) -> {
            List<Object> out = new ArrayList<>();
            for (Session x : st.sessions.values()) {
                if (!x.invitees.contains(u.clientSn)) continue;
                out.add(obj("fromSn", String.valueOf(x.clientSn), "toSn", x.sn + "-" + u.clientSn, "sessionSn", x.sn, "sponsorClientSn", x.clientSn,
                        "sessionSeq", 1, "sessionTime", x.start, "canEnterTime", x.start - BackendState.SLOT, "status", 1, "isSessionFinished", x.end < now()));
            }
            return out;
        });
        on(s, "session/2/enter", (q, u) -> {
            String sn = str(q, "sessionSn");
            String invite = str(q, "inviteeRecordSn");
            if (sn.isEmpty() && invite.endsWith("-" + u.clientSn)) {
                Session x = st.sessions.get(invite.substring(0, invite.indexOf('-')));
                if (x == null || !x.invitees.contains(u.clientSn)) throw new Fail(NOT_FOUND, "no such invitation: " + invite);
                sn = x.sn;
            } else if (sn.isEmpty()) {
                return obj("canEnter", true, "classInfo", obj("sessionSn", "", "clientSn", String.valueOf(u.clientSn), "sessionRoomId", "demo" + u.clientSn,
                        "randStr", "demo", "classType", "8", "compStatus", String.valueOf(u.brandId), "materialSn", st.materials.keySet().iterator().next()));
            }
            Session x = st.sessions.get(sn);
            if (x == null || x.clientSn != u.clientSn && !x.invitees.contains(u.clientSn)) throw new Fail(NOT_FOUND, "no such class: " + sn);
            Consultant c = st.consultants.get(x.consultantSn);
            if (now() < x.start - BackendState.SLOT || now() > x.end) throw new Fail(CANNOT_ENTER, "the class room is not open");
            return obj("canEnter", true, "classInfo", obj("sessionSn", x.sn, "clientSn", String.valueOf(u.clientSn),
                    "sessionRoomId", x.roomId, "randStr", x.randStr, "classType", x.lobbySn == null ? "1" : "2", "compStatus", String.valueOf(u.brandId),
                    "materialSn", x.materialSn, "consultantSn", c.sn, "consultantName", c.firstName + " " + c.lastName));
        });
        on(s, "session/1/customerAttend", (q, u) -> {
            // the user's own class is marked attended; an invited class, the demo ("") and a signed-up cloud course are admitted too
            String sn = str(q, "sessionSn");
            Session x = st.sessions.get(sn);
            boolean mine = x != null && x.clientSn == u.clientSn;
            if (!mine && !sn.isEmpty() && (x == null || !x.invitees.contains(u.clientSn)) && BusinessRoutes.bookedRoom(s, sn, String.valueOf(u.clientSn)) == null) {
                throw new Fail(NOT_FOUND, "no such class: " + sn);
            }
            if (mine) x.attended = true;
            return obj("sessionSn", sn, "attend", 1);
        });
        on(s, "session/1/checkin", (q, u) -> {
            Session x = session(st, u, str(q, "sessionSn"));
            x.attended = true;
            return obj("result", true, "checkInStatus", 1);
        });
        on(s, "freesession/1/getFreeVideoCategory", (q, u) -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, String[]> e : st.videoCategories.entrySet()) {
                list.add(obj("index", e.getKey(), "title", e.getValue()[0], "titleEn", e.getValue()[1], "textColorCode", e.getValue()[2],
                        "iconUrl", base + "free/icon" + e.getKey() + "@" + str(q, "ratio") + ".png", "bannerUrl", base + "free/banner" + e.getKey() + ".png"));
            }
            return obj("sessionBannerUrl", base + "free/banner@" + str(q, "ratio") + ".png", "categoryInfo", list);
        });
        on(s, "freesession/1/getFreeVideoList", (q, u) -> {
            int category = (int) num(q, "category", 0);
            if (!st.videoCategories.containsKey(category)) throw new Fail(NOT_FOUND, "no such category");
            List<Object> videos = new ArrayList<>();
            for (Material m : st.materials.values()) {
                Consultant c = st.consultantAt(Long.parseLong(m.sn) * BackendState.SLOT);
                videos.add(obj("filename", "free_" + category + "_room" + m.sn + "_" + m.sn, "title", m.title, "consultName", c.firstName + " " + c.lastName,
                        "thumbnail", base + "material/" + m.sn + "/1.png"));
            }
            return obj("videos", videos);
        });
        on(s, "freesession/1/getDetail", (q, u) -> {
            String file = str(q, "fileName");
            String host = hostPort(s);
            return obj("serverIP", host, "origServerIP", host, "proxyExternalServerIP", host, "internalServerIP", host, "origInternalServerIP", host,
                    "compStatus", "1", "videoName", file, "materialUrl", base + "material/" + file.replaceFirst("^.*_", "") + "/");
        });
        on(s, "config/1/getNewFeature", (q, u) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] f : st.features) list.add(obj("featureKey", f[0], "title", f[1], "imageUrl", base + "feature/" + f[0] + "@" + str(q, "ratio") + ".png"));
            return list;
        });
        on(s, "envTest/1/testErrReason", (q, u) -> envTest(st, q, u, false));
        on(s, "envTest/1/testPass", (q, u) -> envTest(st, q, u, true));
    }

    /** Installs a route that needs a signed-in user (by the token parameter or header), unless it is OPEN. */
    private static void on(BackendServer s, String path, Handler h) {
        s.route(BASE + path, q -> {
            try {
                String token = q.param("token") != null ? q.param("token") : q.headers.get("Token");
                Account user = token == null ? null : s.state.byToken(token);
                String clientSn = q.param("clientSn");
                if (user == null && !OPEN.contains(path) || user != null && clientSn != null && !clientSn.isEmpty() && !clientSn.equals(String.valueOf(user.clientSn))) {
                    throw new Fail(RELOGIN, "please sign in again");
                }
                return obj("status", OK, "msg", "", "data", h.handle(q, user));
            } catch (Fail f) {
                return obj("status", f.code, "msg", f.getMessage());
            }
        });
    }

    /** The class-now slot: the next one the user doesn't hold a class in. */
    private static long instantSlot(BackendState st, Account u) {
        long t = nextSlot(now());
        while (!st.sessionsOf(u.clientSn, t, t).isEmpty()) t += BackendState.SLOT;
        return t;
    }

    private static Map<String, Object> plan(BackendState st, Session x) {
        Material m = st.materials.get(x.materialSn);
        Consultant c = st.consultants.get(x.consultantSn);
        return obj("sessionSn", x.sn, "lobbySn", x.lobbySn, "startTime", x.start, "endTime", x.end, "sessionType", x.sessionType, "title", m.title,
                "titleEN", m.title, "titleLocal", m.title, "consultantSn", c.sn, "consultantName", c.firstName + " " + c.lastName, "materialSn", m.sn,
                "canCancel", x.start > now(), "status", x.end < now() ? 0 : now() >= x.start - BackendState.SLOT ? 2 : now() >= x.start - 2 * BackendState.SLOT ? 1 : 0, "attendSn", x.sn, "usePoints", String.valueOf(POINTS),
                "canShowMGMInviteInfo", obj("canShow", false),
                "HumanStartDate", day(x.start, "yyyy-MM-dd HH:mm"), "HumanEndDate", day(x.end, "yyyy-MM-dd HH:mm"));
    }

    private static Map<String, Object> result(String error, long start, int type, String what) {
        return obj("isSuccess", error == null, "errorCode", error == null ? "0" : error, "startTime", start, "sessionType", type,
                "successCount", error == null ? "1" : "0", "usePoints", error == null ? 1f : 0f,
                "message", error == null ? what + " ok" : what + " refused (" + error + ")", "errorDesc", error == null ? "" : what + " refused", "customMsgLocal", error == null ? "" : REASONS.get(error), "customMsgEN", error == null ? "" : REASONS.get(error),
                "canShowMGMInviteInfo", obj("canShow", false));
    }

    private static Session session(BackendState st, Account u, String sn) {
        Session x = st.sessions.get(sn);
        if (x == null || x.clientSn != u.clientSn) throw new Fail(NOT_FOUND, "no such class: " + sn);
        return x;
    }

    /** Whether the user's classes of the week of t already use up the weekly quota. */
    private static boolean weekFull(BackendState st, Account u, long t) {
        return st.sessionsOf(u.clientSn, weekStart(t), weekStart(t) + WEEK - 1).size() >= u.sessionsPerWeek;
    }

    /** The in-service contract a class is booked on: the one named by contractSn, else the first that lists the session type; null if none. */
    private static BusinessRoutes.Contract contract(BackendServer s, Account u, int contractSn, int type) {
        for (BusinessRoutes.Contract c : BusinessRoutes.state(s).contracts.getOrDefault(String.valueOf(u.clientSn), List.of())) {
            boolean listed = java.util.stream.IntStream.of(c.availableSessionType).anyMatch(t -> t == type);
            if (now() >= c.serviceStartDate && now() < c.serviceEndDate && (contractSn != 0 ? c.contractSn == contractSn : listed)) return c;
        }
        return null;
    }

    private static Consultant consultant(BackendState st, String sn) {
        Consultant c = st.consultants.get(sn);
        if (c == null) throw new Fail(NOT_FOUND, "no such consultant: " + sn);
        return c;
    }

    private static Material material(BackendState st, String sn) {
        Material m = st.materials.get(sn);
        if (m == null) throw new Fail(NOT_FOUND, "no such material: " + sn);
        return m;
    }

    private static boolean inBank(BackendState st, Account u, Word w) {
        BankEntry b = st.bank(u.clientSn).get(w.name);
        return b != null && b.removed == null;
    }

    private static List<BankEntry> bank(BackendState st, Account u) {
        List<BankEntry> list = new ArrayList<>();
        for (BankEntry b : st.bank(u.clientSn).values()) if (b.removed == null) list.add(b);
        list.sort(Comparator.comparingLong((BankEntry b) -> b.added).reversed());
        return list;
    }

    /** A word as VocabularyData; sn is 0 when it is not in the user's word bank. */
    private static Map<String, Object> word(String base, Word w, boolean inBank) {
        return obj("sn", inBank ? w.sn : 0, "name", w.name, "explanation", w.english, "cExplanation", w.chinese, "mp3", base + "audio/" + w.name + ".mp3",
                "define", List.of(obj("name", w.name, "speech", w.speech, "englishDescription", w.english)),
                "sentence", List.of(obj("english", w.sentence, "chinese", w.chinese)));
    }

    /**
     * The homework of a class, made from its material's words: the first half asks for the word of
     * a meaning (answered with the word), the second half matches each word with one of the
     * meanings listed A, B, ... in the RandomDefinition of those questions in turn (answered with
     * the letter's 1-based index, as HomeworkFragment sends it). With answers stored, each question
     * carries its HomeworkAnswer and Score is the share answered right.
     */
    private static Map<String, Object> homework(BackendState st, Session x) {
        List<Word> words = st.materials.get(x.materialSn).words;
        List<Object> questions = new ArrayList<>();
        int right = 0;
        int firstMatch = (words.size() + 1) / 2;
        List<String> meanings = new ArrayList<>();
        for (Word w : words.subList(firstMatch, words.size())) meanings.add(w.english);
        java.util.Collections.rotate(meanings, 1);
        for (int i = 0; i < words.size(); i++) {
            Word w = words.get(i);
            List<String> options = new ArrayList<>();
            boolean byWord = i < firstMatch;
            for (int k = 0; k < words.size() && byWord; k++) options.add(words.get((i + k) % words.size()).name);
            if (byWord) java.util.Collections.rotate(options, i % options.size());
            String answer = byWord ? w.name : String.valueOf(meanings.indexOf(w.english) + 1);
            String given = x.homeworkAnswers == null ? null : x.homeworkAnswers.get(i + 1);
            if (answer.equals(given)) right++;
            questions.add(obj("QuestionNumber", i + 1, "QuestionSn", w.sn, "sn", w.sn, "QuestionTypeId", byWord ? 1 : 2,
                    "Question", byWord ? w.english : w.name, "Definition", w.english, "RandomDefinition", byWord ? null : meanings.get(i - firstMatch),
                    "QuestionSelect", options, "QuestionAnswer", answer, "HomeworkAnswer", given));
        }
        String score = x.homeworkAnswers == null ? null : String.valueOf(Math.round(100.0 * right / words.size()));
        return obj("HomeworkSn", Integer.parseInt(x.sn), "SessionSn", x.sn, "MaterialSn", Integer.parseInt(x.materialSn), "Valid", 1,
                "CreatedTime", day(x.end, "yyyy-MM-dd HH:mm"), "Score", score, "Questions", questions);
    }

    private static Map<String, Object> envTest(BackendState st, Request q, Account u, boolean passed) {
        Map<String, String> r = new java.util.LinkedHashMap<>(q.params);
        r.remove("token");
        r.put("clientSn", String.valueOf(u.clientSn));
        r.put("passed", String.valueOf(passed));
        st.envTests.add(r);
        return obj("result", true, "count", st.envTests.stream().filter(t -> t.get("clientSn").equals(String.valueOf(u.clientSn))).count());
    }

    private static String day(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(t);
    }
}
