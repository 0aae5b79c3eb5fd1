package com.selmelia.backend;

import com.selmelia.backend.BackendServer.Request;
import com.selmelia.backend.BackendState.Account;
import com.selmelia.backend.BackendState.Code;
import com.selmelia.backend.BackendState.Fail;
import com.selmelia.backend.BackendState.Material;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The GreenDay endpoints (under mobapi/): app settings, activities and agreements, accounts with
 * SMS or e-mail codes, and material MP3s. Each reply is {Code, Message, Data, TimeStamp}, Code
 * 100000 on success.
 */
final class GreenDayRoutes extends Routes {
    static final String BASE = "mobapi/";
    static final String MIN_VERSION = "1.0.0";

    private interface Handler {
        Object handle(Request q) throws Exception;
    }

    static void install(BackendServer s) {
        BackendState st = s.state;
        String base = s.baseUrl();
        on(s, "System/Config/GetAppSetting", q -> {
            String version = str(q, "version").replaceFirst("^JP", "");
            return obj("Mode", "1", "FuncStatus", "1", "h5Host", base + "h5/", "SJSessionHost", base, "ASSessionHost", base, "APIToken", "gd-" + str(q, "brand"),
                    "UseNewTM", "0", "CloudCourse", st.cloudCourse ? "1" : "0", "CrossYear", "1", "DCGSH5Url", base + "h5/dcgs?lang=" + str(q, "language"),
                    "ToeicH5BookAddress", base + "h5/toeic", "H5EvaluationURL", base + "h5/evaluation", "AppBookingList", base + "h5/orders",
                    "upgradeURL", base + "download/app.apk", "upgradeState", older(version, MIN_VERSION) ? "2" : older(version, st.latestVersion) ? "1" : "0",
                    "upgradeText", "This account signs in with the app of brand " + str(q, "brand") + "./nPlease download it.", "upgradeIcon", base + "download/icon.png",
                    "GetActivityType", 3,
                    "eventTraceServer", base, "cagliariServer", base, "manarolaServer", base, "milanoServer", base, "consoleServer", base, "logServiceServer", base);
        });
        on(s, "System/Adv/GetActivity", q -> {
            List<Object> list = new ArrayList<>();
            for (Object[] a : st.activities) {
                if (st.agreements.contains(str(q, "ClientSn") + "/" + a[2]) || !String.valueOf(a[4]).equals(str(q, "ClientStatus"))) continue;
                list.add(obj("ActivityType", a[0], "ActivityId", a[1], "Active", obj("Title", a[3], "SubTitle", "", "Content", a[3], "Tip", "",
                        "NoticeNo", a[2], "JumpUrl", base + "h5/activity/" + a[1], "NativeTitle", a[3], "BackgroundImage", base + "h5/activity/" + a[1] + ".png",
                        "ButtonText", "OK")));
            }
            return list;
        });
        on(s, "System/Config/SetAgreement", q -> st.agreements.add(str(q, "ClientSn") + "/" + str(q, "NoticeNo")));
        on(s, "User/Basic/CheckAccountExist", q -> st.byLogin(str(q, "Email").isEmpty() ? str(q, "Mobile") : str(q, "Email")) != null);
        on(s, "User/Basic/CheckUserExist", q -> st.byLogin(str(q, "Email")) != null);
        on(s, "Notify/SMS/SendVerificateCode", q -> {
            String target = str(q, "Email").isEmpty() || "null".equals(str(q, "Email")) ? str(q, "Mobile") : str(q, "Email");
            Account a = st.byLogin(target);
            int type = (int) num(q, "VerificationType", 0);
            if (type == 0 && a != null) throw new Fail(200010, "account already exists");
            if (type == 1 && a == null) throw new Fail(200018, "no such account");
            return st.newCode(type == 1 ? String.valueOf(a.clientSn) : UUID.randomUUID().toString(), target, type).vid;
        });
        on(s, "Notify/SMS/CheckVerificateCode", q -> {
            Code c = st.codes.get(str(q, "VID"));
            boolean right = c != null && c.type == num(q, "VerificationType", 0) && c.code.equals(str(q, "Code"));
            if (right) c.verified = true;
            return right;
        });
        on(s, "User/Common/Register", q -> {
            String login = str(q, "Cellphone").isEmpty() ? str(q, "Email") : str(q, "Cellphone");
            if (st.byLogin(str(q, "Cellphone")) != null || st.byLogin(str(q, "Email")) != null) throw new Fail(200010, "account already exists");
            if (verified(st, login, 0) == null) throw new Fail(200006, "the number was not verified");
            Account a = st.addAccount(login, str(q, "Password"), str(q, "Name"));
            if (!str(q, "Email").isEmpty()) a.email = str(q, "Email");
            a.brandId = (int) num(q, "Brand", a.brandId);
            return obj("ClientSn", String.valueOf(a.clientSn));
        });
        on(s, "User/Common/SetPassword", q -> {
            Code c = st.codes.get(str(q, "ClientSn"));
            if (c == null || !c.verified || !c.code.equals(str(q, "VerifiyCode"))) throw new Fail(200007, "code not verified");
            st.byClientSn(str(q, "ClientSn")).password = str(q, "Password");
            st.codes.remove(c.vid);
            return true;
        });
        on(s, "OxfordLesson/StudyPlan/GetMaterialMp3", q -> {
            Material m = st.materials.get(str(q, "MaterialId"));
            if (m == null) throw new Fail(100401, "no such material");
            List<Object> pages = new ArrayList<>();
            for (int p = 1; p <= m.pages; p++) {
                pages.add(obj("FileName", m.sn + "_" + p + ".mp3", "Page", p, "PageUrl", base + "material/" + m.sn + "/" + p + ".mp3", "Time", String.format("0:%02d", 20 + 5 * p)));
            }
            return pages;
        });
    }

    private static void on(BackendServer s, String path, Handler h) {
        s.route(BASE + path, q -> {
            long time = now() / 1000;
            try {
                return obj("Code", 100000, "Message", "", "Data", h.handle(q), "TimeStamp", time);
            } catch (Fail f) {
                return obj("Code", f.code, "Message", f.getMessage(), "TimeStamp", time);
            }
        });
    }

    private static Code verified(BackendState st, String target, int type) {
        for (Code c : st.codes.values()) if (c.verified && c.type == type && c.target.equals(target)) return c;
        return null;
    }

    /** Whether dotted version a is older than b. */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int r = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != r) return p < r;
        }
        return false;
    }
}
