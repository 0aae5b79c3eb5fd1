package com.selmelia.backend;

import com.google.gson.JsonElement;
import com.ralbevo.track.flat.event.FData;
import com.ralbevo.track.flat.event.FTrackEvent;
import com.ralbevo.track.flat.event.FTrackEvents;

import java.nio.ByteBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes of the business layer: sign-in and user data, start-up data, contracts, class records,
 * cloud courses (GreenDay), the push server and the analytics collector.
 */
public final class BusinessRoutes {
    static final int OK = 100000;
    static final int WRONG_PASSWORD = 100101;
    static final int TOKEN_INVALID = 100013;
    static final int REFUSED = 100201;
    static final String MOBAPI = "mobcommon/webapi/";
    static final String GREENDAY = "mobapi/";

    /** A contract of a client; in service between its start and end (milliseconds). */
    public static final class Contract {
        public int contractSn;
        public String productName;
        public int productStatus;
        public boolean powerSession;
        public long serviceStartDate;
        public long serviceEndDate;
        public float availableSessions;
        public float contractTotalSessions;
        public int[] availableSessionType = new int[0];
    }

    /** A cloud course (group lecture). */
    public static final class Course {
        public int sessionId;
        public int courseBrand = 2;
        public int level;
        public int category;
        public String title;
        public long start;
        public long end;
        public int capacity;
        public boolean useNewTM;
        public final Set<String> booked = ConcurrentHashMap.newKeySet();
    }

    /** A class the client took part in. */
    public static final class ClassRecord {
        public String title;
        public int classType;
        public long sessionStartDate;
        public long sessionEndDate;
        public boolean isAttend = true;
    }

    /** A dictionary word: its phonetic spelling, meanings by part of speech and example sentences. */
    public static final class Word {
        public String ps;
        public final Map<String, String> meanings = new LinkedHashMap<>();
        public final Map<String, String> sentences = new LinkedHashMap<>();
    }

    /** What these routes keep, beside the accounts of {@link BackendState}. */
    public static final class State {
        public final Map<String, List<Contract>> contracts = new ConcurrentHashMap<>();
        public final Map<Integer, Course> courses = new ConcurrentHashMap<>();
        public final Map<String, List<ClassRecord>> classes = new ConcurrentHashMap<>();
        public final Map<String, String> sessionTypeNames = new LinkedHashMap<>(Map.of("1", "1-on-1", "2", "1-on-2", "3", "1-on-3", "4", "1-on-4",
                "6", "1-on-6", "8", "Cloud course", "91", "Class now", "99", "Lobby"));
        /** cloud-course categories by number */
        public final Map<Integer, String> categoryNames = new LinkedHashMap<>(Map.of(0, "General", 1, "Conversation", 2, "Business", 3, "Travel"));
        public final Map<String, Word> dictionary = new ConcurrentHashMap<>();
        /** push: device id to its token and client; device id to its enabled channels */
        public final Map<String, Map<String, String>> pushTokens = new ConcurrentHashMap<>();
        public final Map<String, Set<String>> channels = new ConcurrentHashMap<>();
        /** analytics: what the collector received, as "user/page/event/label" or "user/page" for a visit */
        public final List<String> trackedEvents = new CopyOnWriteArrayList<>();
        /** the accounts and classes of the same server */
        BackendState backend;
    }

    private static final Map<BackendServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    public static State state(BackendServer s) {
        return STATES.get(s);
    }

    private BusinessRoutes() {
    }

    private static Map<String, Object> reply(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> greenDay(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Code", code);
        m.put("Message", message);
        m.put("Data", data);
        m.put("TimeStamp", System.currentTimeMillis());
        return m;
    }

    private static Map<String, Object> userData(BackendState.Account a, State st) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("account", a.account);
        d.put("clientSn", String.valueOf(a.clientSn));
        d.put("token", a.token);
        d.put("name", a.name);
        d.put("brandId", a.brandId);
        d.put("identity", 1);
        d.put("clientStatus", a.clientStatus);
        d.put("level", st.classes.getOrDefault(String.valueOf(a.clientSn), List.of()).size() / 10 + 1);
        d.put("englishLevelTestComplete", a.levelTestComplete);
        d.put("mgmInvitee", st.backend.sessions.values().stream().anyMatch(x -> x.invitees.contains(a.clientSn)));
        return d;
    }

    public static void install(BackendServer s) {
        State st = new State();
        STATES.put(s, st);
        BackendState bs = s.state;
        st.backend = bs;
        for (BackendState.Account a : bs.accounts.values()) {
            weeklyContract(s, a);
        }

        s.route(MOBAPI + "user/1/login", r -> {
            BackendState.Account a = bs.accounts.get(String.valueOf(r.param("account")));
            if (a == null || !a.password.equals(r.param("password"))) {
                return reply(WRONG_PASSWORD, "The account or password is incorrect", null);
            }
            return reply(OK, "", userData(a, st));
        });
        s.route(MOBAPI + "user/1/getUserInfo", r -> mobapi(bs, r, a -> reply(OK, "", userData(a, st))));
        // the same for every user: sign-in asks for it before the user is published, so with no token
        s.route(MOBAPI + "config/1/getStartData", r -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("sessionTypes", st.sessionTypeNames);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("tutormeetHost", s.baseUrl());
            d.put("tutorConfig", config);
            return reply(OK, "", d);
        });
        s.route(MOBAPI + "contract/2/getEffectiveContract", r -> mobapi(bs, r, a -> effectiveContract(st, a)));
        s.route(MOBAPI + "user/1/getUserAchievementBasicData", r -> mobapi(bs, r, a -> {
            List<ClassRecord> records = st.classes.getOrDefault(String.valueOf(a.clientSn), List.of());
            double hours = 0;
            for (ClassRecord c : records) {
                hours += (c.sessionEndDate - c.sessionStartDate) / 3600000.0;
            }
            Map<String, Object> d = userData(a, st);
            d.put("headImgUrl", "");
            d.put("totalAttendClassHour", hours);
            d.put("avgAttendClassShowScore", 0);
            return reply(OK, "", d);
        }));
        s.route(MOBAPI + "session/1/getClassList", r -> mobapi(bs, r, a -> {
            long from = Long.parseLong(r.param("startTime"));
            long to = Long.parseLong(r.param("endTime"));
            int page = Integer.parseInt(r.param("page"));
            int count = Integer.parseInt(r.param("count"));
            List<ClassRecord> in = new ArrayList<>();
            for (ClassRecord c : st.classes.getOrDefault(String.valueOf(a.clientSn), List.of())) {
                if (c.sessionStartDate >= from && c.sessionStartDate <= to) {
                    in.add(c);
                }
            }
            int first = Math.min(in.size(), (page - 1) * count);
            return reply(OK, "", Map.of("rtnData", in.subList(first, Math.min(in.size(), first + count))));
        }));

        s.route(GREENDAY + "Session/CloudCourse/getCategoryList", r -> {
            List<Map<String, Object>> types = new ArrayList<>();
            List<Map<String, Object>> levels = new ArrayList<>();
            for (Course c : st.courses.values()) {
                addCategory(types, c.category, st.categoryNames.getOrDefault(c.category, "Topic " + c.category));
                addCategory(levels, c.level, "Level " + c.level);
            }
            return greenDay(OK, "", Map.of("TypeList", types, "LevelList", levels));
        });
        s.route(GREENDAY + "Session/CloudCourse/getCloudCourseList", r -> {
            String clientSn = r.param("ClientSn");
            String keyword = r.param("Keyword");
            int level = Integer.parseInt(r.params.getOrDefault("Level", "0"));
            int brand = Integer.parseInt(r.params.getOrDefault("CourseBrand", "0"));
            List<Course> list = new ArrayList<>();
            for (Course c : st.courses.values()) {
                if (c.courseBrand == brand && (level == 0 || c.level == level)
                        && (keyword == null || keyword.isEmpty() || "0".equals(keyword) || keyword.equals(String.valueOf(c.category)))) {
                    list.add(c);
                }
            }
            list.sort("2".equals(r.param("IsNewOrHot"))
                    ? Comparator.comparingInt((Course c) -> -c.booked.size())
                    : Comparator.comparingLong((Course c) -> c.start));
            List<Map<String, Object>> sessions = new ArrayList<>();
            List<Map<String, Object>> booked = new ArrayList<>();
            for (Course c : list) {
                Map<String, Object> m = session(s, c, clientSn);
                sessions.add(m);
                if (c.booked.contains(String.valueOf(clientSn))) {
                    booked.add(m);
                }
            }
            return greenDay(OK, "", Map.of("SessionList", sessions, "BookedList", booked));
        });
        s.route(GREENDAY + "Session/CloudCourse/bookCloudCourse", r -> {
            Course c = st.courses.get(Integer.parseInt(r.param("CourseId")));
            String clientSn = r.param("ClientSn");
            if (c == null || bs.byClientSn(clientSn) == null) {
                return greenDay(REFUSED, "No such course or user", null);
            }
            if (System.currentTimeMillis() >= c.start) {
                return greenDay(REFUSED, "Sign-up for this course has closed", null);
            }
            if (c.booked.contains(clientSn)) {
                return greenDay(REFUSED, "Already signed up", null);
            }
            if (c.booked.size() >= c.capacity) {
                return greenDay(REFUSED, "The course is full", null);
            }
            c.booked.add(clientSn);
            return greenDay(OK, "", null);
        });
        s.route(GREENDAY + "Session/CloudCourse/cancelCloudCourse", r -> {
            Course c = st.courses.get(Integer.parseInt(r.param("CourseId")));
            boolean removed = c != null && System.currentTimeMillis() < c.start && c.booked.remove(r.param("ClientSn"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("Status", removed ? "OK" : "Fail");
            d.put("PlainResult", removed ? "cancelled" : "not signed up or already started");
            d.put("ErrCode", removed ? "" : String.valueOf(REFUSED));
            return greenDay(removed ? OK : REFUSED, removed ? "" : "Cannot cancel", d);
        });
        s.route(GREENDAY + "Session/CloudCourse/enterCloudCourse", r -> {
            Course c = st.courses.get(Integer.parseInt(r.param("CourseId")));
            String clientSn = r.param("ClientSn");
            long now = System.currentTimeMillis();
            if (c == null || !c.booked.contains(clientSn)) {
                return greenDay(REFUSED, "Not signed up for this course", null);
            }
            if (now < c.start - 10 * 60000L || now > c.end) {
                return greenDay(REFUSED, "The class room is not open", null);
            }
            ClassRecord record = new ClassRecord();
            record.title = c.title;
            record.classType = 8;
            record.sessionStartDate = c.start;
            record.sessionEndDate = c.end;
            st.classes.computeIfAbsent(clientSn, k -> new CopyOnWriteArrayList<>()).add(record);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("ClientSn", clientSn);
            d.put("SessionSn", "cloud" + c.sessionId);
            d.put("RoomNumber", String.valueOf(c.sessionId));
            d.put("RoomRandString", roomRandString(c));
            d.put("UseNewTM", c.useNewTM);
            return greenDay(OK, "", d);
        });

        s.route(GREENDAY + "Dict/Search", r -> {
            String word = String.valueOf(r.param("word")).trim().toLowerCase();
            Word w = st.dictionary.get(word);
            List<Map<String, String>> prons = new ArrayList<>();
            List<Map<String, String>> descs = new ArrayList<>();
            List<Map<String, String>> sents = new ArrayList<>();
            if (w != null) {
                prons.add(Map.of("Ps", w.ps));
                w.meanings.forEach((pos, meaning) -> descs.add(Map.of("Pos", pos, "Acceptation", meaning)));
                w.sentences.forEach((orig, trans) -> sents.add(Map.of("Orig", orig, "Trans", trans)));
            }
            return greenDay(OK, "", Map.of("Word", word, "PronList", prons, "DescList", descs, "SentList", sents));
        });
        s.route(GREENDAY + "Push/Token/Register", r -> {
            Map<String, String> device = new HashMap<>();
            device.put("token", r.param("Token"));
            device.put("clientSn", r.param("ClientSn"));
            st.pushTokens.put(r.param("DeviceId"), device);
            return push(true, UUID.randomUUID().toString());
        });
        s.route(GREENDAY + "Push/Token/UnRegister", r -> {
            st.channels.remove(r.param("DeviceId"));
            return push(st.pushTokens.remove(r.param("DeviceId")) != null, "");
        });
        s.route(GREENDAY + "Push/Channel/Update", r -> {
            String device = r.param("DeviceId");
            if (!st.pushTokens.containsKey(device)) {
                return push(false, "no push token for this device");
            }
            boolean enable = Boolean.parseBoolean(r.param("Enable"));
            Set<String> set = st.channels.computeIfAbsent(device, k -> ConcurrentHashMap.newKeySet());
            Map<String, Boolean> changed = new LinkedHashMap<>();
            for (JsonElement channel : r.json.getAsJsonArray("Channels")) {
                changed.put(channel.getAsString(), enable ? set.add(channel.getAsString()) : set.remove(channel.getAsString()));
            }
            return push(true, BackendServer.GSON.toJson(changed));
        });

        s.route("analysisCollect/dcb", r -> {
            FTrackEvents all = FTrackEvents.getRootAsFTrackEvents(ByteBuffer.wrap(r.bytes));
            for (int i = 0; i < all.eventsLength(); i++) {
                FTrackEvent e = all.events(i);
                for (int j = 0; j < e.datasLength(); j++) {
                    FData d = e.datas(j);
                    for (int k = 0; k < d.eventsLength(); k++) {
                        st.trackedEvents.add(e.userId() + "/" + d.pageName() + "/" + d.events(k).name() + "/" + d.events(k).label());
                    }
                    if (d.eventsLength() == 0) {
                        st.trackedEvents.add(e.userId() + "/" + d.pageName());
                    }
                }
            }
            return "ok";
        });
        s.route(GREENDAY + "Health/GetServerTime", r -> greenDay(OK, "", String.valueOf(System.currentTimeMillis())));
    }

    private static Object mobapi(BackendState bs, BackendServer.Request r, java.util.function.Function<BackendState.Account, Object> f) {
        BackendState.Account a = bs.byClientSn(r.param("clientSn"));
        if (a == null || !a.token.equals(r.param("token"))) {
            return reply(TOKEN_INVALID, "Please sign in again", null);
        }
        return f.apply(a);
    }

    private static Map<String, Object> push(boolean ok, String result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSuccess", ok);
        m.put("result", result);
        return m;
    }

    private static void addCategory(List<Map<String, Object>> list, int id, String name) {
        for (Map<String, Object> m : list) {
            if (m.get("Id").equals(id)) {
                return;
            }
        }
        list.add(Map.of("Id", id, "Name", name));
    }

    /** Gives the account the weekly-quota contract that getRegularSession names (its contractSn) as its only contract. */
    public static Contract weeklyContract(BackendServer s, BackendState.Account a) {
        Contract c = new Contract();
        c.contractSn = a.contractSn;
        c.productName = "Weekly classes";
        c.productStatus = 2;
        c.serviceEndDate = Long.MAX_VALUE;
        c.availableSessionType = new int[]{1};
        // a year of its weekly quota; each booking takes one (session/1/reserve), a cancel gives it back
        c.contractTotalSessions = c.availableSessions = a.sessionsPerWeek * 52;
        state(s).contracts.put(String.valueOf(a.clientSn), List.of(c));
        return c;
    }

    /** The key of a cloud course's TutorMeet room (its room number is the course id). */
    static String roomRandString(Course c) {
        return UUID.nameUUIDFromBytes(("room" + c.sessionId).getBytes()).toString();
    }

    /** The course whose room the client may enter as session "cloud" + id: one they signed up for. */
    static Course bookedRoom(BackendServer s, String sessionSn, String clientSn) {
        for (Course c : state(s).courses.values()) {
            if (sessionSn.equals("cloud" + c.sessionId) && c.booked.contains(clientSn)) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> session(BackendServer s, Course c, String clientSn) {
        long now = System.currentTimeMillis();
        int status;
        if (c.booked.contains(String.valueOf(clientSn))) {
            // its room opens 3 minutes before the start (tips_three_minutes)
            status = now >= c.start - 3 * 60000L ? 3 : now >= c.start - 10 * 60000L ? 2 : 1;
        } else if (now >= c.start) {
            status = 4;
        } else {
            status = c.booked.size() >= c.capacity ? -1 : 0;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("SessionId", c.sessionId);
        m.put("ClientCourseId", c.sessionId);
        m.put("CourseTitle", c.title);
        m.put("CourseDescription", c.title + " lecture");
        m.put("CoursePic", s.baseUrl() + "cloudcourse/" + c.sessionId + ".png");
        BackendState.Consultant teacher = s.state.consultantAt(c.start);
        m.put("TeacherPic", s.baseUrl() + "consultant/" + teacher.sn + ".png");
        m.put("TeacherType", teacher.firstName + " " + teacher.lastName);
        m.put("ConsultantName", teacher.firstName + " " + teacher.lastName);
        m.put("CourseDate", c.start);
        m.put("EnrollCount", String.valueOf(c.booked.size()));
        m.put("SessionStatus", status);
        return m;
    }

    private static Map<String, Object> effectiveContract(State st, BackendState.Account a) {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> list = new ArrayList<>();
        Set<Integer> available = new java.util.TreeSet<>();
        Set<Integer> power = new java.util.TreeSet<>();
        for (Contract c : st.contracts.getOrDefault(String.valueOf(a.clientSn), List.of())) {
            boolean inService = now >= c.serviceStartDate && now < c.serviceEndDate;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("contractSn", c.contractSn);
            m.put("productName", c.productName);
            m.put("productNameLocal", c.productName);
            m.put("productStatus", c.productStatus);
            m.put("isInService", inService);
            m.put("powerSession", c.powerSession);
            m.put("serviceStartDate", c.serviceStartDate);
            m.put("serviceEndDate", c.serviceEndDate);
            m.put("availableSessions", c.availableSessions);
            m.put("contractTotalSessions", c.contractTotalSessions);
            m.put("availableSessionType", c.availableSessionType);
            // service 1 books classes, 2 books an instant class ("session now", MainActivity.setSessionNowBtnStatus)
            m.put("productSessionRules", List.of(Map.of("serviceId", c.powerSession ? new int[]{1, 2} : new int[]{1},
                    "availableCount", c.availableSessions, "totalCount", c.contractTotalSessions)));
            list.add(m);
            for (int t : inService ? c.availableSessionType : new int[0]) {
                available.add(t);
                if (c.powerSession) {
                    power.add(t);
                }
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("effectiveContract", list);
        d.put("availableSessionType", available);
        d.put("effectiveSessionType", available);
        d.put("powerSession", !power.isEmpty());
        d.put("powerSessionType", power);
        return reply(OK, "", d);
    }
}
