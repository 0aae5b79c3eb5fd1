package com.selmelia.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In-memory state of the backend replacement: accounts and what each area keeps. The consultants,
 * materials, free-video categories, activities, features and the test account are seeded here at start; everything
 * else is written by requests (or by a test through this object).
 */
public class BackendState {
    public static final long MINUTE = 60_000L;
    /** Classes start on the half hour and last 25 minutes. */
    public static final long SLOT = 30 * MINUTE;
    public static final long CLASS_LENGTH = 25 * MINUTE;

    /** A request the backend refuses: the code goes back in the reply's status (mobapi) or Code (GreenDay). */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final class Account {
        public String account;      // e-mail or phone number the user signs in with
        public String password;
        public int clientSn;
        public String token;
        public String name;
        public int brandId = 1;
        public int clientStatus = 1;
        public String email;
        public String phone;
        public boolean levelTestComplete = true;
        public boolean dcgsTestComplete = true;
        public int contractSn;
        public int sessionsPerWeek = 5;
    }

    public static final class Consultant {
        public String sn, firstName, lastName, image;
        public double score;
    }

    public static final class Word {
        public int sn;
        public String name, speech, english, chinese, sentence;
    }

    public static final class Material {
        public String sn, title, level;
        public int pages;
        public int[] skills; // grammar, listening, pronunciation, reading, sentence, vocabulary
        public final List<Word> words = new ArrayList<>();
    }

    public static final class Session {
        public String sn, consultantSn, materialSn, lobbySn, roomId, randStr;
        public int clientSn, sessionType;
        /** the contract the class was booked on (0: none), which a cancel gives its points back to */
        public int contractSn;
        public long start, end;
        public boolean attended;
        public Map<String, String> rating;
        public Map<Integer, String> homeworkAnswers;
        public String feedbackMsg;
        public int[] feedbackScores; // participation, pronunciation, comprehension, creativity, facility
        /** clients a friend invited to this class (the invite itself is a web page, not rebuilt) */
        public final Set<Integer> invitees = ConcurrentHashMap.newKeySet();
    }

    public static final class Code {
        public String vid, target, code;
        public int type;
        public boolean verified;
    }

    /** A word in a user's word bank; removed is set (ms) when it was taken out. */
    public static final class BankEntry {
        public Word word;
        public long added;
        public Long removed;
    }

    private final AtomicInteger nextClientSn = new AtomicInteger(100001);
    private final AtomicInteger nextSessionSn = new AtomicInteger(500001);
    private final AtomicInteger nextWordSn = new AtomicInteger(1);
    private final Random random = new Random();
    /** by account (e-mail or phone) */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Consultant> consultants = new LinkedHashMap<>();
    public final Map<String, Material> materials = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** verification codes by VID */
    public final Map<String, Code> codes = new ConcurrentHashMap<>();
    public final Map<Integer, Set<String>> favourites = new ConcurrentHashMap<>();
    /** word bank of each client, by word name */
    public final Map<Integer, Map<String, BankEntry>> banks = new ConcurrentHashMap<>();
    public final List<Map<String, String>> envTests = Collections.synchronizedList(new ArrayList<>());
    /** what the class rooms posted to tutormeetweb/user.do: session log lines and talk times */
    public final List<Map<String, String>> roomLog = Collections.synchronizedList(new ArrayList<>());
    /** "clientSn/noticeNo" of the notices a user agreed to */
    public final Set<String> agreements = ConcurrentHashMap.newKeySet();
    /** the app settings' CloudCourse flag: cloud courses offered (the first tab of a non-client) */
    public boolean cloudCourse = true;
    /** free-video categories: index -> {title, English title, colour} */
    public final Map<Integer, String[]> videoCategories = new LinkedHashMap<>();
    /** activities: {activityType, activityId, noticeNo, title, clientStatus} */
    public final List<Object[]> activities = new ArrayList<>();
    /** new features: {featureKey, title} */
    public final List<Object[]> features = new ArrayList<>();
    /** the app's latest version: an older one sent with the app settings is told to upgrade (by default the app's versionName) */
    public String latestVersion = "1.7.4";

    public BackendState() {
        String[][] people = {{"Anna", "Smith", "4.8"}, {"Ben", "Jones", "4.6"}, {"Clara", "Brown", "4.9"}};
        for (int i = 0; i < people.length; i++) {
            Consultant c = new Consultant();
            c.sn = String.valueOf(2001 + i);
            c.firstName = people[i][0];
            c.lastName = people[i][1];
            c.score = Double.parseDouble(people[i][2]);
            consultants.put(c.sn, c);
        }
        String[][][] lessons = {
                {{"Travel", "3"}, {"ticket", "n.", "a paper that lets you travel", "票", "I bought a ticket."},
                        {"luggage", "n.", "the bags you take on a trip", "行李", "My luggage is heavy."},
                        {"depart", "v.", "to leave a place", "出发", "We depart at noon."},
                        {"delay", "n.", "a time you wait longer than planned", "延误", "There was a delay."}},
                {{"Food", "2"}, {"recipe", "n.", "how to cook a dish", "食谱", "Follow the recipe."},
                        {"flavour", "n.", "how food tastes", "味道", "I like this flavour."},
                        {"boil", "v.", "to heat water until it bubbles", "煮沸", "Boil the eggs."},
                        {"fresh", "adj.", "recently made or picked", "新鲜的", "The bread is fresh."}}};
        for (int i = 0; i < lessons.length; i++) {
            Material m = new Material();
            m.sn = String.valueOf(3001 + i);
            m.title = lessons[i][0][0];
            m.level = lessons[i][0][1];
            m.pages = 4 + i;
            m.skills = new int[]{40 + 10 * i, 60, 50, 70 - 10 * i, 55, 80};
            for (int w = 1; w < lessons[i].length; w++) {
                String[] d = lessons[i][w];
                Word word = new Word();
                word.sn = nextWordSn.getAndIncrement();
                word.name = d[0];
                word.speech = d[1];
                word.english = d[2];
                word.chinese = d[3];
                word.sentence = d[4];
                m.words.add(word);
            }
            materials.put(m.sn, m);
        }
        videoCategories.put(1, new String[]{"Daily life", "Daily life", "#1E88E5"});
        videoCategories.put(2, new String[]{"Business", "Business", "#43A047"});
        activities.add(new Object[]{3, 1, "N-2026-01", "Welcome", 1});
        activities.add(new Object[]{5, 2, "N-2026-02", "New plans", 1});
        features.add(new Object[]{2, "Across years"});
        // the test account the app's sign-in offers (R.array.test_accounts); BusinessRoutes gives it its contract
        addAccount("demo@example.com", "demo1234", "Demo");
    }

    public Account addAccount(String account, String password, String name) {
        Account a = new Account();
        a.account = account;
        a.password = password;
        a.name = name;
        a.clientSn = nextClientSn.getAndIncrement();
        a.contractSn = 700000 + a.clientSn % 100000;
        a.token = java.util.UUID.randomUUID().toString().replace("-", "");
        if (account.contains("@")) a.email = account;
        else a.phone = account;
        accounts.put(account, a);
        return a;
    }

    public Account byClientSn(String clientSn) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.clientSn).equals(clientSn)) {
                return a;
            }
        }
        return null;
    }

    public Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (a.token.equals(token)) return a;
        }
        return null;
    }

    /** An account by e-mail or phone number. */
    public Account byLogin(String login) {
        for (Account a : accounts.values()) {
            if (login != null && (login.equals(a.email) || login.equals(a.phone))) return a;
        }
        return null;
    }

    /** Sends (here: stores) a new six-digit code for the target; returns it. */
    public Code newCode(String vid, String target, int type) {
        Code c = new Code();
        c.vid = vid;
        c.target = target;
        c.type = type;
        c.code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(vid, c);
        return c;
    }

    /** The code last sent to an e-mail address or phone number (what the user would read), or null. */
    public String verificationCode(String target) {
        for (Code c : codes.values()) {
            if (c.target.equals(target)) return c.code;
        }
        return null;
    }

    /** Slot n of the time table is taught by consultant n mod 3 with material n mod 2. */
    public Consultant consultantAt(long start) {
        List<Consultant> list = new ArrayList<>(consultants.values());
        return list.get((int) ((start / SLOT) % list.size()));
    }

    public Material materialAt(long start) {
        List<Material> list = new ArrayList<>(materials.values());
        return list.get((int) ((start / SLOT) % list.size()));
    }

    /** The user's booking of a slot, or null. */
    public Session booking(int clientSn, long start, int sessionType) {
        for (Session s : sessions.values()) {
            if (s.clientSn == clientSn && s.start == start && s.sessionType == sessionType) return s;
        }
        return null;
    }

    public Session book(Account a, long start, int sessionType, String lobbySn) {
        Session s = new Session();
        s.sn = String.valueOf(nextSessionSn.getAndIncrement());
        s.clientSn = a.clientSn;
        s.start = start;
        s.end = start + CLASS_LENGTH;
        s.sessionType = sessionType;
        s.consultantSn = consultantAt(start).sn;
        s.materialSn = materialAt(start).sn;
        s.lobbySn = lobbySn;
        s.roomId = "room" + s.sn;
        s.randStr = Long.toHexString(random.nextLong());
        sessions.put(s.sn, s);
        return s;
    }

    public List<Session> sessionsOf(int clientSn, long from, long to) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.clientSn == clientSn && s.start >= from && s.start <= to) list.add(s);
        }
        list.sort((x, y) -> Long.compare(x.start, y.start));
        return list;
    }

    public Map<String, BankEntry> bank(int clientSn) {
        return banks.computeIfAbsent(clientSn, k -> new LinkedHashMap<>());
    }

    public Word word(String name) {
        for (Material m : materials.values()) {
            for (Word w : m.words) {
                if (w.name.equalsIgnoreCase(name)) return w;
            }
        }
        return null;
    }
}
