/*
 * Runs the MobileApi task calls that the screens use against an in-process backend replacement,
 * one flow per test, and checks both the parsed results and the backend state they change. signIn
 * creates one account and contract the first time it runs. Before every test it also sets the
 * client's transfer data and loads the user info and contract, which MobileApi then relies on.
 * call and run start a task with a TaskListener and idle the Robolectric main looper until one of
 * its callbacks has fired; modelCall does the same for IModelCallBack. The account outlives each
 * test, so a test that changes a limit, token, flag or version restores it in a finally block.
 */
package com.obleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obleno.common.data.AddVocabularyData;
import com.obleno.common.data.CheckAccountExistData;
import com.obleno.common.data.CheckVerificateCodeData;
import com.obleno.common.data.ClassResultData;
import com.obleno.common.data.ConsultantFeedbackData;
import com.obleno.common.data.ConsultantInfoData;
import com.obleno.common.data.DeleteVocabularyData;
import com.obleno.common.data.EnterData;
import com.obleno.common.data.EvaluationData;
import com.obleno.common.data.FeedbackData;
import com.obleno.common.data.GetVocabularyDiffListData;
import com.obleno.common.data.HomeworkData;
import com.obleno.common.data.MaterialInfoData;
import com.obleno.common.data.RegisterBody;
import com.obleno.common.data.RegisterResult;
import com.obleno.common.data.SessionHistoryData;
import com.obleno.common.data.SessionInfoBySessionSnData;
import com.obleno.common.data.SessionInfoData;
import com.obleno.common.data.SetFavoriteConsultantData;
import com.obleno.common.data.SubmitHomeworkData;
import com.obleno.common.data.SubscribeClassInfoData;
import com.obleno.common.data.TutorMeetInitData;
import com.obleno.common.data.TutorMeetLoginData;
import com.obleno.common.data.VerificateCodeResult;
import com.obleno.common.data.VocabularyData;
import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.androidcore.apisdk.net.UserTransferData;
import com.ralbevo.androidcore.utils.CoreManager;
import com.selmelia.backend.Backend;
import com.selmelia.backend.BackendServer;
import com.selmelia.backend.BackendState;
import com.selmelia.backend.BusinessRoutes;
import com.selmelia.business.module.base.IModelCallBack;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.business.module.startup.EffectiveContractUtils;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/** The jobs the screens run through MobileApi, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MobileApiJobsTest {
    /**
     * Static, so that it is created once and every test signs in as the same client; its contract
     * is stored at the same time.
     */
    private static BackendState.Account account;
    private BackendServer server;
    private MobileApi api;

    /** What a listener heard: the result on success, the status either way. */
    static final class Reply {
        /**
         * done records that either callback ran. success is set only by onTaskSuccess, so after a
         * failure it stays false and status holds the failure code.
         */
        boolean done, success;
        Object result;
        StatusCode status;
    }

    /** Starts a call and waits, idling the main looper, until its listener hears back. */
    @SuppressWarnings("unchecked")
    <T> T call(ToIntFunction<TaskListener> start) throws InterruptedException {
        // Fails the test with the status code and message unless the task succeeded. The result is
        // cast to whatever type the caller assigns it to, so a wrong target type shows up as a
        // ClassCastException at the caller.
        Reply r = run(start);
        assertTrue("failed: " + (r.status == null ? null : r.status.code + " " + r.status.msg), r.success);
        return (T) r.result;
    }

    /**
     * Unlike call, run also returns failures, for tests that expect a task to fail; the task id
     * that the start function returns is ignored.
     */
    Reply run(ToIntFunction<TaskListener> start) throws InterruptedException {
        Reply r = new Reply();
        start.applyAsInt(new TaskListener() {
            @Override
            public void onTaskSuccess(int taskId, Object result, StatusCode status) {
                r.done = r.success = true;
                r.result = result;
                r.status = status;
            }

            @Override
            public void onTaskFailed(int taskId, StatusCode status) {
                r.done = true;
                r.status = status;
            }
        });
        // Up to 500 rounds of idling the main looper and sleeping 10 ms give a task about five
        // seconds. Idling runs whatever is queued on the main looper, so callbacks posted there
        // are delivered inside this loop.
        for (int i = 0; i < 500 && !r.done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer", r.done);
        return r;
    }

    private void modelCall(java.util.function.Consumer<IModelCallBack> start) throws InterruptedException {
        // done[0] records that either callback ran and done[1] that it succeeded; the assertion
        // after the loop requires success, so a failed or unanswered model call fails the test.
        boolean[] done = new boolean[2];
        start.accept(new IModelCallBack() {
            @Override
            public void onSuccessful() {
                done[0] = done[1] = true;
            }

            @Override
            public void onFail(Entry.Status status) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done[1]);
    }

    /** Signs the test user in the way the sign-in screen leaves it: transfer data, user info, contract. */
    @Before
    public void signIn() throws Exception {
        server = Backend.shared();
        // Only the first test creates the account and its contract; later tests reuse both.
        if (account == null) {
            account = server.state.addAccount("amy@example.com", "secret", "Amy");
            account.sessionsPerWeek = 20;
            BusinessRoutes.Contract c = new BusinessRoutes.Contract();
            c.contractSn = 42;
            c.productStatus = 2;
            // The service window runs from one day before now to thirty days after it (86_400_000
            // ms is a day), so the contract is in force whenever the tests run.
            c.serviceStartDate = System.currentTimeMillis() - 86_400_000L;
            c.serviceEndDate = System.currentTimeMillis() + 86_400_000L * 30;
            c.availableSessionType = new int[]{1, 99};
            c.powerSession = true;
            // The contract list is keyed by the client serial number as a string, the same key the
            // tests use to read it back.
            BusinessRoutes.state(server).contracts.put(String.valueOf(account.clientSn), List.of(c));
        }
        Application app = RuntimeEnvironment.getApplication();
        CoreManager.init(app, 1, app.getPackageName(), "", "1.0", "");
        CoreManager.setDefaultBrandId("1");
        // Carries the account's client serial and token; the expired-token case in
        // failuresReachTheListenerWithTheirCodes changes account.token to get a different status
        // from the same call.
        CoreManager.setUserInfoTransferData(new UserTransferData(1, true, String.valueOf(account.clientSn), account.token, 1, "device", ""), "en");
        // Both loads must succeed before the api is fetched. After logout the failure test gets
        // MISS_USER_INFO, so this runs before every test rather than only with the first one.
        modelCall(UserDataUtils::updateUserInfo);
        modelCall(EffectiveContractUtils::getContractNoCache);
        api = MobileApi.getInstance(app);
    }

    private BackendState.Session book(long start) {
        // Creates a booking directly in backend state, bypassing MobileApi, with 1 as the third
        // argument where other tests pass 2 or 3 to server.state.book.
        return server.state.book(account, start, 1, null);
    }

    private long nextSlot(int ahead) {
        // Integer division floors now to the start of the current slot before adding ahead slots.
        // If now is 10.4 slots since the epoch, nextSlot(2) gives the start of slot 12 and
        // nextSlot(-3) the start of slot 7, which is already past.
        return (System.currentTimeMillis() / BackendState.SLOT + ahead) * BackendState.SLOT;
    }

    @Test
    public void reserveFromTimeTableThenCancel() throws Exception {
        long now = System.currentTimeMillis();
        // The window starts 40 slots after now and covers four slots; its first slot must report
        // status 1 before anything is booked.
        List<SubscribeClassInfoData> table = call(l -> api.getSessionGetTimeTbl(l, 1, now + 40 * BackendState.SLOT, now + 44 * BackendState.SLOT));
        SubscribeClassInfoData slot = table.get(0);
        assertEquals(1, slot.getSessionStatus());
        BusinessRoutes.Contract contract = BusinessRoutes.state(server).contracts.get(String.valueOf(account.clientSn)).get(0);
        // The contract's available sessions before booking; reserving must take exactly the slot's
        // use points off this value, and cancelling must put them back.
        float points = contract.availableSessions;
        com.obleno.common.data.CheckCustomerTestData tests = call(api::checkCustomerTest);
        assertTrue(tests.isLevelTestComplete());
        com.obleno.common.data.NewbieGiftData gift = call(l -> api.getTaskCheckNewbieGift(l, 2));
        // The newbie flag must match whether the account has no sessions at all in backend state.
        assertEquals(server.state.sessionsOf(account.clientSn, 0, Long.MAX_VALUE).isEmpty(), gift.isNewbie());
        String week = String.valueOf(slot.getStartTime());
        List<com.obleno.common.data.RegularSession> quota = call(l -> api.getRegularSession(l, week, 1));
        // The week's booked count before reserving; the same query afterwards must show exactly
        // one more.
        int booked = quota.get(0).getContract().get(0).getSessions().getBookingSessionsOfWeek();
        List<ClassResultData> reserved = call(l -> api.getTaskSessionReserve(l, List.of(slot)));
        assertTrue(reserved.get(0).isSuccess());
        assertEquals(points - slot.getUsePoints(), contract.availableSessions, 0.001);
        List<com.obleno.common.data.RegularSession> used = call(l -> api.getRegularSession(l, week, 1));
        assertEquals(booked + 1, used.get(0).getContract().get(0).getSessions().getBookingSessionsOfWeek());
        // Reserving the slot that is already held must fail.
        List<ClassResultData> again = call(l -> api.getTaskSessionReserve(l, List.of(slot)));
        assertFalse(again.get(0).isSuccess());
        // The week's quota used up: the other slots show full and a booking of one is refused.
        SubscribeClassInfoData next = table.get(1);
        List<com.obleno.common.data.RegularSession> nextWeek = call(l -> api.getRegularSession(l, String.valueOf(next.getStartTime()), 1));
        // Setting the weekly limit to the count already booked in next's week leaves no room. The
        // table and a reservation of next must then report the full state, and the finally block
        // restores the limit of 20 set in signIn.
        account.sessionsPerWeek = nextWeek.get(0).getContract().get(0).getSessions().getBookingSessionsOfWeek();
        try {
            List<SubscribeClassInfoData> full = call(l -> api.getSessionGetTimeTbl(l, 1, now + 40 * BackendState.SLOT, now + 44 * BackendState.SLOT));
            // Under that limit the booked slot is expected to report status 2 and the next slot
            // 11, and reserving next returns error code 200514.
            assertEquals(2, full.get(0).getSessionStatus());
            assertEquals(11, full.get(1).getSessionStatus());
            List<ClassResultData> over = call(l -> api.getTaskSessionReserve(l, List.of(next)));
            assertEquals("200514", over.get(0).getErrorCode());
        } finally {
            account.sessionsPerWeek = 20;
        }

        // With both start and end set to the slot's start time, the plan holds only the booking
        // just made, with the material the time table offered.
        List<SessionInfoData> plan = call(l -> api.getSessionGetPlan(l, slot.getStartTime(), slot.getStartTime()));
        assertEquals(1, plan.size());
        assertEquals(slot.getClassDetail().getMaterialSn(), plan.get(0).getMaterialSn());
        // Cancelling takes the plan entries as returned; afterwards the points are back at their
        // starting value and the plan for that time is empty.
        List<ClassResultData> cancelled = call(l -> api.getTaskSessionCancel(l, plan));
        assertTrue(cancelled.get(0).isSuccess());
        assertEquals(points, contract.availableSessions, 0.001);
        List<SessionInfoData> after = call(l -> api.getSessionGetPlan(l, slot.getStartTime(), slot.getStartTime()));
        assertTrue(after.isEmpty());
    }

    @Test
    public void sessionInfoChainWithFavouriteConsultant() throws Exception {
        // Booked four slots ahead and given five feedback scores and a message directly in backend
        // state, so the feedback call has data to return.
        BackendState.Session x = book(nextSlot(4));
        x.feedbackScores = new int[]{5, 4, 3, 4, 5};
        x.feedbackMsg = "Well done";
        SessionInfoBySessionSnData info = call(l -> api.getSessionInfo(l, x.sn, false));
        assertEquals(x.consultantSn, info.getConsultantSn());
        ConsultantInfoData consultant = call(l -> api.getConsultantInfo(l, info.getConsultantSn()));
        assertEquals(server.state.consultants.get(x.consultantSn).firstName, consultant.getFirstName());
        MaterialInfoData material = call(l -> api.getMaterialInfo(l, info.getMaterialSn()));
        // The material's skills[1] is expected back as its listening value.
        assertEquals(server.state.materials.get(x.materialSn).skills[1], material.getListening());
        ArrayList<ConsultantFeedbackData> feedback = call(l -> api.getConsultantFeedback(l, x.sn));
        // Index 2 of the feedback scores set above, 3, is expected back as the comprehension
        // value.
        assertEquals(3, feedback.get(0).getFeedbackScore().getComprehension().getValue());
        assertEquals("Well done", feedback.get(0).getFeedbackMSG());

        // Following the consultant with 1 must change the followConsultant value that a fresh
        // getSessionInfo returns.
        SetFavoriteConsultantData favourite = call(l -> api.setFavoriteConsultant(l, x.consultantSn, 1));
        assertTrue(favourite.isSuccess());
        SessionInfoBySessionSnData again = call(l -> api.getSessionInfo(l, x.sn, false));
        assertEquals(1, again.getFollowConsultant());
    }

    @Test
    public void nextClassStatusFollowsTheClassTime() throws Exception {
        // preview within the hour that the next-class tap looks ahead (MainActivity, task 37); later classes are not offered yet
        BackendState.Session ended = book(nextSlot(-3)), soon = server.state.book(account, nextSlot(1), 3, null), within = book(nextSlot(2)), tonight = book(nextSlot(10));
        // ended is three slots back, soon one slot ahead with 3 as the type argument, within two
        // slots ahead and tonight ten; the plan query runs from ended.start to tonight.start.
        List<SessionInfoData> plan = call(l -> api.getSessionGetPlanWithInquire(l, ended.start, tonight.start, 0, 50));
        java.util.Map<String, SessionInfoData> bySn = new java.util.HashMap<>();
        // Keyed by session serial, so each booking's status can be checked whatever order the plan
        // lists them in.
        for (SessionInfoData p : plan) bySn.put(p.getSessionSn(), p);
        assertEquals(com.selmelia.renronex_android.MainActivity.CLASS_STATUS_EMPTY, bySn.get(ended.sn).getStatus());
        assertEquals(com.selmelia.renronex_android.MainActivity.CLASS_STATUS_CAN_INTO, bySn.get(soon.sn).getStatus());
        assertEquals(com.selmelia.renronex_android.MainActivity.CLASS_STATUS_CAN_PREVIEW, bySn.get(within.sn).getStatus());
        assertEquals(com.selmelia.renronex_android.MainActivity.CLASS_STATUS_EMPTY, bySn.get(tonight.sn).getStatus());
        // The class ten slots ahead must also not be offered for inviting a friend.
        assertFalse(new com.selmelia.renronex_android.reservation.viewdata.ReservedClassViewData(bySn.get(tonight.sn)).isInviteFriendEnable());
    }

    @Test
    public void cachedTaskAnswersFromItsCacheUntilAskedWithout() throws Exception {
        // Any one material will do; the test changes its first skill value between two identical
        // requests.
        BackendState.Material m = server.state.materials.values().iterator().next();
        int before = m.skills[0];
        MaterialInfoData first = call(l -> api.getMaterialInfo(l, m.sn));
        // The backend now holds a different value, but the second request must return the same
        // grammar as the first, so it was answered from the cache. The value is restored before
        // the assertion, so other tests see it unchanged.
        m.skills[0] = before + 1;
        MaterialInfoData cached = call(l -> api.getMaterialInfo(l, m.sn));
        m.skills[0] = before;
        assertEquals(first.getGrammar(), cached.getGrammar());
    }

    @Test
    public void homeworkIsGradedOnceSubmitted() throws Exception {
        BackendState.Session x = book(nextSlot(6));
        // A new booking's homework has no score yet and must contain at least one question of type
        // 2, which the answer loop treats as matching.
        HomeworkData homework = call(l -> api.getHomework(l, x.sn));
        assertNull(homework.getScore());
        List<HomeworkData.QuestionsEntity> matching = new ArrayList<>();
        for (HomeworkData.QuestionsEntity q : homework.getQuestions()) if (q.getQuestionTypeId() == 2) matching.add(q);
        assertFalse(matching.isEmpty());
        com.google.gson.JsonArray answers = new com.google.gson.JsonArray();
        for (HomeworkData.QuestionsEntity q : homework.getQuestions()) {
            com.google.gson.JsonObject a = new com.google.gson.JsonObject();
            a.addProperty("Number", q.getQuestionNumber());
            // Question 1 gets a wrong answer and every other question its stored answer, so
            // exactly one answer out of n is wrong.
            a.addProperty("Answer", q.getQuestionNumber() == 1 ? "wrong" : q.getQuestionAnswer());
            // a matching question is answered with the letter (1-based) of the meaning shown for it
            for (int i = 0; i < matching.size() && q.getQuestionTypeId() == 2; i++) {
                // A matching question's answer becomes i + 1, where matching entry i shows a
                // definition equal to this question's definition; if the second matching entry
                // shows it, the answer is 2.
                if (matching.get(i).getRandomDefinition().equals(q.getDefinition())) a.addProperty("Answer", i + 1);
            }
            answers.add(a);
        }
        // Wraps the answers array in an object with an unquoted Questions key inside a one-element
        // array, the form the submit call is given.
        String questions = "[{Questions:" + answers + "}]";
        SubmitHomeworkData graded = call(l -> api.submitHomework(l, Integer.toString(homework.getHomeworkSn()), questions));
        int n = homework.getQuestions().size();
        // With one wrong answer out of n, the expected score is round(100·(n−1)/n): 75 for four
        // questions, 67 for three (66.7 rounded). The graded first answer keeps the text "wrong".
        assertEquals(String.valueOf(Math.round(100.0 * (n - 1) / n)), graded.getScore());
        assertEquals("wrong", graded.getQuestions().get(0).getHomeworkAnswer());

        // The second submission of the same homework goes through run because it must fail, with
        // status 200000.
        Reply twice = run(l -> api.submitHomework(l, Integer.toString(homework.getHomeworkSn()), questions));
        assertFalse(twice.success);
        assertEquals(200000, twice.status.code);
    }

    @Test
    public void vocabularyAddedToAndRemovedFromTheWordBank() throws Exception {
        BackendState.Session x = book(nextSlot(8));
        // Taken one millisecond before the add, so the diff window below covers both the add and
        // the delete.
        long since = System.currentTimeMillis() - 1;
        ArrayList<VocabularyData> preview = call(l -> api.vocabularyPreview(l, x.materialSn, "100"));
        VocabularyData word = preview.get(0);
        // The preview is expected to give sn 0 for a word that is not in the bank; after the add,
        // the same preview returns a nonzero sn.
        assertEquals(0, word.sn);
        // The add request carries the word with spaces written as %20, while the delete below
        // sends the plain name.
        AddVocabularyData added = call(l -> api.addVocabulary(l, new ArrayList<>(List.of(word.name.replace(" ", "%20")))));
        assertTrue(added.getResult());
        ArrayList<VocabularyData> bank = call(l -> api.getVocabularyBank(l, 0, 1, 0));
        assertEquals(word.name, bank.get(0).name);
        com.obleno.common.data.GetVocabularyCountData count = call(api::getVocabularyCount);
        // The count must equal the number of entries the bank call returned.
        assertEquals(bank.size(), count.getCount());
        ArrayList<VocabularyData> marked = call(l -> api.vocabularyPreview(l, x.materialSn, "100"));
        assertTrue(marked.get(0).sn != 0);

        DeleteVocabularyData deleted = call(l -> api.deleteVocabulary(l, new ArrayList<>(List.of(word.name))));
        assertTrue(deleted.getResult());
        GetVocabularyDiffListData diff = call(l -> api.getVocabularyDiff(l, since, System.currentTimeMillis() + 1));
        // The word was added and removed inside the window, so the diff lists no additions and one
        // removal with the sn that the marked preview showed.
        assertTrue(diff.getAddList().isEmpty());
        assertEquals(marked.get(0).sn, diff.getRemoveList().get(0).getSn());
    }

    @Test
    public void enterClassThroughTutorMeetThenRateIt() throws Exception {
        // Booked one slot ahead with 2 as the type argument, and startEnterTask must report it as
        // enterable.
        BackendState.Session x = server.state.book(account, nextSlot(1), 2, null);
        EnterData enter = call(l -> api.startEnterTask(l, x.sn, null, null, null));
        assertTrue(enter.isCanEnter());
        TutorMeetInitData init = call(api::tutorMeetInit);
        // The init host, like the playback hosts checked later, is compared with the backend's
        // base URL once the scheme and trailing slash are added.
        assertEquals(server.baseUrl(), "http://" + init.WEB_AUTH_HOST + "/");
        // The login takes both the enter result and the init data, and it must come back with the
        // booking's session serial and room id.
        TutorMeetLoginData login = call(l -> api.tutorMeetLogin(l, enter, init));
        assertEquals(x.sn, login.sessionSn);
        assertEquals(x.roomId, login.sessionRoomId);
        call(l -> api.customerAttend(l, x.sn));

        // A booking four slots in the past that customerAttend never marks, so its attend flag
        // must stay 0.
        BackendState.Session missed = book(nextSlot(-4));
        SessionHistoryData records = call(l -> api.getVideoRecord(l, missed.start, x.start, false));
        java.util.Map<String, com.obleno.common.data.VideoInfoData> bySn = new java.util.HashMap<>();
        for (com.obleno.common.data.VideoInfoData v : records.getVideoInfo()) bySn.put(v.getSessionSn(), v);
        com.obleno.common.data.VideoInfoData video = bySn.get(x.sn);
        // The video list reports start dates in seconds, so the booking's start in milliseconds is
        // divided by 1000.
        assertEquals(x.start / 1000, video.getSessionStartDate());
        assertEquals(1, video.getAttend());
        assertEquals(0, bySn.get(missed.sn).getAttend());
        com.obleno.common.data.ViewVideoData playback = call(l -> api.viewVideo(l, x.sn, video.getMaterialSn(), video.getFileSn(), video.getVideoBrand()));
        // The playback file name joins the session serial, file serial and room id with
        // underscores.
        assertEquals(x.sn + "_" + video.getFileSn() + "_" + x.roomId, playback.getFileName());
        com.obleno.common.data.VideoUrData glass = call(l -> api.getVideoUrl(l, x.sn));
        assertTrue(glass.getExternalVideoUrl().startsWith(server.baseUrl()));
        com.obleno.common.data.AttendListData months = call(api::getAttendListDate);
        // Months are formatted as a four-digit year, a dash and a two-digit month, and the months
        // of both bookings must be listed.
        assertTrue(months.classDateList.containsAll(List.of(String.format("%tY-%<tm", x.start), String.format("%tY-%<tm", missed.start))));
        EvaluationData open = call(l -> api.getEvaluationList(l, x.start, x.start, false));
        // Before rating, the evaluation entry allows a rating and the classmate list is empty.
        // After setRating it no longer allows one, and the backend keeps the rating JSON string
        // exactly as sent.
        assertTrue(open.getRtnData().get(0).canSetRating());
        FeedbackData rating = call(l -> api.getClassRating(l, x.sn));
        assertTrue(rating.classmateRating.isEmpty());
        call(l -> api.setRating(l, x.sn, "{\"teacher\":5}", "more speaking", "great", false));
        EvaluationData rated = call(l -> api.getEvaluationList(l, x.start, x.start, false));
        assertFalse(rated.getRtnData().get(0).canSetRating());
        assertEquals("{\"teacher\":5}", x.rating.get("rating"));
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        String phone = "13800000001";
        // The phone number must not exist yet, so registration creates a new account.
        CheckAccountExistData exists = call(l -> api.checkAccountExist(l, null, phone));
        assertFalse(exists.isData());
        VerificateCodeResult sent = call(l -> api.getVerifyCode(l, phone, "86", 0, null));
        // The code that was sent is read straight from backend state.
        String code = server.state.verificationCode(phone);
        // The wrong code is chosen to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        CheckVerificateCodeData wrong = call(l -> api.verifyCode(l, sent.getData(), code.equals("000000") ? "111111" : "000000", 0));
        assertFalse(wrong.isData());
        CheckVerificateCodeData right = call(l -> api.verifyCode(l, sent.getData(), code, 0));
        assertTrue(right.isData());
        RegisterBody body = new RegisterBody();
        body.setCellphone(phone);
        body.setName("Bo");
        body.setPassword("pw");
        body.setAccountType(2);
        body.setBrand(1);
        RegisterResult registered = call(l -> api.register(l, body));
        // Registration must answer 100000 and return the client serial of the account now stored
        // under that phone.
        assertEquals(100000, registered.getCode());
        assertEquals(String.valueOf(server.state.byLogin(phone).clientSn), registered.getData().getClientSn());
        CheckAccountExistData now = call(l -> api.checkAccountExist(l, null, phone));
        assertTrue(now.isData());
    }

    @Test
    public void failuresReachTheListenerWithTheirCodes() throws Exception {
        // The previous host property is kept so that the finally block can put it back.
        String host = System.getProperty("renronex.local.host");
        // Binding to port 0 and closing the socket at once gives a local port with nothing
        // listening, so the request is refused and the listener must receive NO_NETWORK.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("renronex.local.host", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        Reply noAnswer;
        try {
            noAnswer = run(api::getTime);
        } finally {
            System.setProperty("renronex.local.host", host);
        }
        assertEquals(StatusCode.NO_NETWORK, noAnswer.status.code);

        String token = account.token;
        // A token the backend does not match makes the same call fail with 100013; the real token
        // is put back in the finally block.
        account.token = "expired";
        Reply relogin;
        try {
            relogin = run(api::getTime);
        } finally {
            account.token = token;
        }
        assertEquals(100013, relogin.status.code);

        // After logout, a task that needs user info fails with MISS_USER_INFO; signIn sets the
        // user again before the next test.
        api.logout();
        Reply noUser = run(l -> api.getSessionGetPlan(l, 0, 0));
        assertEquals(StatusCode.MISS_USER_INFO, noUser.status.code);
    }

    @Test
    public void startUpConfigActivitiesAndAgreement() throws Exception {
        // Sends the app's own version. The upgrade state must be 0 while the backend's latest
        // version equals it and 1 once latestVersion becomes greater by appending ".1", which the
        // finally block undoes.
        String version = com.selmelia.renronex_android.utils.RenroNexUtils.getAppVersion(RuntimeEnvironment.getApplication());
        com.obleno.common.data.GreenDayAppConfigData.DataBean config = call(l -> api.getGreenDayAppConfig(l, version));
        assertEquals(server.baseUrl() + "h5/", config.getH5Host());
        assertEquals("0", config.getUpgradeState());
        server.state.latestVersion = version + ".1";
        try {
            assertEquals("1", this.<com.obleno.common.data.GreenDayAppConfigData.DataBean>call(l -> api.getGreenDayAppConfig(l, version)).getUpgradeState());
        } finally {
            server.state.latestVersion = version;
        }
        com.obleno.common.data.ActiveData active = call(l -> api.getActiveConfig(l, "2.0.0", 1));
        com.obleno.common.data.ActiveData.DataBean first = active.getDataBeans().get(0);
        // Agreeing to the first activity's notice removes that activity, so the next list must be
        // one entry shorter.
        com.obleno.common.data.ActiveConfirm agreed = call(l -> api.activeAgreementConfig(l, first.getActive().getNoticeNo(), first.getActivityType(), first.getActivityId()));
        assertEquals(100000, agreed.getCode());
        com.obleno.common.data.ActiveData left = call(l -> api.getActiveConfig(l, "2.0.0", 1));
        assertEquals(active.getDataBeans().size() - 1, left.getDataBeans().size());
        List<com.obleno.common.data.GetNewFeatureData> features = call(api::getNewFeature);
        assertEquals(2, features.get(0).getFeatureKey());
    }

    @Test
    public void freeVideoCategoryToPlaybackHost() throws Exception {
        com.obleno.common.data.FreeVideoCategoryData categories = call(l -> api.getFreeVideoCategory(l, 2));
        // Category, list and detail calls are chained, each feeding the next, and the detail's
        // server IP must match the backend host.
        int index = categories.getCategoryInfo().get(0).getIndex();
        com.obleno.common.data.FreeVideoCategoryListData list = call(l -> api.getFreeVideoList(l, index, 1));
        String file = list.getVideos().get(0).getFilename();
        com.obleno.common.data.VideoDetailData detail = call(l -> api.getVideoDetail(l, file));
        assertEquals(file, detail.videoName);
        assertEquals(server.baseUrl(), "http://" + detail.serverIP + "/");
    }

    @Test
    public void environmentTestResultsAreRecorded() throws Exception {
        // Counted first, so the two records this test adds are found at before and before + 1 even
        // when earlier tests have added some.
        int before = server.state.envTests.size();
        call(l -> api.testErrReason(l, 2, 1, 0, "2.0.0"));
        call(l -> api.testPass(l, 60, 70, "2.0.0"));
        assertEquals(before + 2, server.state.envTests.size());
        // Values are stored as strings, so the headset reason 1 and microphone volume 70 passed as
        // ints come back as "1" and "70".
        assertEquals("1", server.state.envTests.get(before).get("headsetReason"));
        assertEquals("70", server.state.envTests.get(before + 1).get("micVol"));
    }

    @Test
    public void materialSlidesAndTheirMp3s() throws Exception {
        BackendState.Material m = server.state.materials.values().iterator().next();
        com.obleno.common.data.MaterialData slides = call(l -> api.getMaterials(l, m.sn, 1));
        // The material has one slide URL and one MP3 entry per page; entry 1 is page 2, so page
        // numbers count from 1.
        assertEquals(m.pages, slides.getMaterialUrl().size());
        com.obleno.common.data.MaterialMp3Post post = new com.obleno.common.data.MaterialMp3Post();
        post.setMaterialId(m.sn);
        post.setSessionPeriod(1);
        com.obleno.common.data.MaterialMp3Data mp3 = call(l -> api.getMaterialMp3(l, post));
        assertEquals(m.pages, mp3.getData().size());
        assertEquals(2, mp3.getData().get(1).getPage());
        assertTrue(mp3.getData().get(1).getPageUrl().startsWith(server.baseUrl()));
    }

    @Test
    public void invitedFriendEntersTheLearningBoxClass() throws Exception {
        // A second account books the class and lists the test account as invitee, so the test
        // account enters a class that is not its own.
        BackendState.Account friend = server.state.addAccount("friend@example.com", "pw", "Bo");
        BackendState.Session x = server.state.book(friend, nextSlot(1), 1, null);
        x.invitees.add(account.clientSn);
        ArrayList<com.obleno.common.data.InviteeSessionInfoData> invites = call(api::getMGMInviteeClassList);
        assertEquals(x.sn, invites.get(0).getSessionSn());
        // Enters with an empty session serial and the invite's toSn; the result must name the
        // friend's session and allow entry.
        EnterData enter = call(l -> api.startEnterTask(l, "", invites.get(0).getToSn(), null, null));
        assertEquals(x.sn, enter.getClassInfo().getSessionSn());
        assertTrue(enter.isCanEnter());
        call(l -> api.customerAttend(l, x.sn));
        // Attending as an invitee must leave the booking's attended flag false.
        assertFalse(x.attended);
    }

    @Test
    public void resetPasswordWithTheEmailCode() throws Exception {
        BackendState.Account user = server.state.addAccount("reset@example.com", "old", "Cy");
        // For the email case the phone is null, the type is 1 and the account name is given; the
        // data returned is the account's client serial, which the later calls pass back.
        VerificateCodeResult sent = call(l -> api.getVerifyCode(l, null, "86", 1, user.account));
        assertEquals(String.valueOf(user.clientSn), sent.getData());
        CheckVerificateCodeData checked = call(l -> api.verifyCode(l, sent.getData(), server.state.verificationCode(user.account), 1));
        assertTrue(checked.isData());
        com.obleno.common.data.ResetPasswordResult reset = call(l -> api.resetPassword(l, sent.getData(), "new", server.state.verificationCode(user.account)));
        assertTrue(reset.isData());
        assertEquals("new", user.password);
        // An unknown email does not fail the task: it succeeds with code 200018 in the result.
        VerificateCodeResult unknown = call(l -> api.getVerifyCode(l, null, "86", 1, "nobody@example.com"));
        assertEquals(200018, unknown.getCode());
    }

    @Test
    public void sessionNowBooksTheNextInstantClass() throws Exception {
        // The server's instant-session time is used as the start of the class to book now.
        com.obleno.common.data.TimeData time = call(api::getTime);
        SubscribeClassInfoData now = new SubscribeClassInfoData();
        now.setStartTime(time.getInstantSessionTime());
        now.setSessionType(1);
        BusinessRoutes.Contract contract = BusinessRoutes.state(server).contracts.get(String.valueOf(account.clientSn)).get(0);
        // With powerSession off the instant reservation must fail with 200513; the flag is
        // restored in the finally block before the successful attempt.
        contract.powerSession = false;
        Reply refused;
        try {
            refused = run(l -> api.getTaskSessionRightNowReserve(l, List.of(now)));
        } finally {
            contract.powerSession = true;
        }
        assertEquals(200513, refused.status.code);
        List<ClassResultData> reserved = call(l -> api.getTaskSessionRightNowReserve(l, List.of(now)));
        assertTrue(reserved.get(0).isSuccess());
        // The booking must now exist in backend state at that start time with 1 as the type
        // argument.
        assertTrue(server.state.booking(account.clientSn, time.getInstantSessionTime(), 1) != null);
        // the held slot again: the code the app's class-now result reads as "already have a class"
        List<ClassResultData> again = call(l -> api.getTaskSessionRightNowReserve(l, List.of(now)));
        assertEquals("API.1.20.50.100.200.01", again.get(0).getErrorCode());
    }
}
