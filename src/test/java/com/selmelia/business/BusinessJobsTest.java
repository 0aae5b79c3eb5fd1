/*
 * Exercises the business modules against the shared in-process backend: sign-in, user data
 * refresh, the effective contract, cloud course listing, booking, entry and cancellation,
 * dictionary lookup, reminder channels and analytics upload. Before each test, setUp removes
 * leftover courses, adds an account, names a session type and initialises CoreManager; signIn
 * brings the user to a signed-in state where a test needs one. Small view stubs turn callbacks
 * into readable strings in events. await pumps the Robolectric main looper so that results posted
 * to the main thread are delivered while the test waits.
 */
package com.selmelia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.androidcore.apisdk.net.UserTransferData;
import com.obleno.common.data.CloudCourseCancelData;
import com.obleno.common.data.CloudCourseCancelRequest;
import com.obleno.common.data.CloudCourseCategoryData;
import com.obleno.common.data.DictWordData;
import com.ralbevo.androidcore.utils.CoreManager;
import com.renronex.utils.TMUtils;
import com.selmelia.renronex_android.cloudcourse.CloudCourseControl;
import com.ralbevo.track.MLSFAgent;
import com.ralbevo.track.dao.LiteDao;
import com.ralbevo.track.flat.data.event.data.MLSFConfig;
import com.ralbevo.track.flat.data.event.data.TTrackEvent;
import com.selmelia.backend.Backend;
import com.selmelia.backend.BackendServer;
import com.selmelia.backend.BackendState;
import com.selmelia.backend.BusinessRoutes;
import com.selmelia.business.databean.cloudcourse.CloudAllListBody;
import com.selmelia.business.databean.cloudcourse.CloudCourseListEntry;
import com.selmelia.business.databean.cloudcourse.EnterCloudCourseEntry;
import com.selmelia.business.databean.startup.EffectiveContractData;
import com.selmelia.business.module.base.IModelCallBack;
import com.selmelia.business.module.cloudcourse.CloudCoursePresenter;
import com.selmelia.business.module.cloudcourse.ICloudCourseView;
import com.selmelia.business.module.login.ILoginView;
import com.selmelia.business.module.login.LoginPresenter;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.business.module.startup.EffectiveContractUtils;
import com.selmelia.business.module.startup.StartUtils;
import com.selmelia.getuilibrary.PushConfigSetting;
import com.selmelia.getuilibrary.PushManager;
import com.selmelia.getuilibrary.data.PushConsts;
import com.selmelia.getuilibrary.ipush.IUpdateRemindClassListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Sign-in, user data, contract, cloud courses and reminder channels against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BusinessJobsTest {
    private BackendServer server;
    private BusinessRoutes.State state;
    private BackendState.Account account;
    private final List<String> events = new ArrayList<>();

    /**
     * Polls at most 500 times with a 10 ms sleep, about five seconds in all. Idling the main
     * looper each round runs the callbacks posted to the main thread, which under Robolectric only
     * run when the looper is idled.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that never held fails with "timed out"
        // instead of passing.
        assertTrue("timed out", done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        server = Backend.shared();
        state = BusinessRoutes.state(server);
        // The backend is shared by all tests, so courses left by an earlier test are removed.
        state.courses.clear();
        // Tests change this account's brand, status and token directly to steer the backend's
        // answers.
        account = server.state.addAccount("amy@example.com", "secret", "Amy");
        // Session type 8 gets a name so the start-up data loaded after sign-in can be checked
        // through StartUtils.getNameBySessionType(8).
        state.sessionTypeNames.put("8", "Cloud course");
        Application app = RuntimeEnvironment.getApplication();
        CoreManager.init(app, 1, app.getPackageName(), "", "1.0", "");
        CoreManager.setDefaultBrandId("1");
        // Clears stored user data so no sign-in from an earlier test carries over.
        UserDataUtils.clear();
    }

    /** What the sign-in screen does with the presenter's callbacks (LoginControl's first step). */
    private class LoginView implements ILoginView {
        /**
         * Brands 1 and 8 are accepted. An account of brand 3 therefore ends in
         * onLoginWrongBrandId.
         */
        @Override public List<Integer> getSupportBrandIds() { return List.of(1, 8); }
        @Override public void onLoginSuccessFirstStep() {
            // Copies the brand, client number, token and identity that the presenter has just
            // stored, plus the device id, into CoreManager, as the sign-in screen does at this
            // step.
            CoreManager.setUserInfoTransferData(new UserTransferData(UserDataUtils.getBrandId(), true,
                    UserDataUtils.getClientSn(), UserDataUtils.getUserDataBean().getToken(),
                    UserDataUtils.getUserDataBean().getIdentity(), StartUtils.getDeviceId(), ""), "en");
            events.add("first");
        }
        @Override public void onLoginWrongBrandId(int brandId) { events.add("brand " + brandId); }
        @Override public void onLoginFailed(Entry.Status status) { events.add("failed " + status.getCode() + " " + status.getMsg()); }
        @Override public void onLoginFinishSuccess() { events.add("finished"); }
        @Override public void showLoadingDialog(boolean cancelable) {}
        @Override public void showLoadingDialog() {}
        @Override public void dismissLoadingDialog() {}
        @Override public void showErrorCode(Entry.Status status) { events.add("error " + status.getMsg()); }
        @Override public void showDefaultError() { events.add("default error"); }
    }

    /**
     * Waits for the final callback and then empties events, so the caller's assertions see only
     * its own steps.
     */
    private void signIn() throws InterruptedException {
        new LoginPresenter(new LoginView()).doLogin("amy@example.com", "secret");
        await(() -> events.contains("finished"));
        events.clear();
    }

    @Test
    public void signInRefusesWrongPasswordWithServerMessageThenSignsIn() throws Exception {
        new LoginPresenter(new LoginView()).doLogin("amy@example.com", "wrong");
        // Waits for any event rather than "finished", which never comes on a refused sign-in. The
        // next assertion checks that the failure was the only event.
        await(() -> !events.isEmpty());
        // The failure carries the backend's code and message unchanged.
        assertEquals(List.of("failed 100101 The account or password is incorrect"), events);
        assertFalse(UserDataUtils.isLogin());

        events.clear();
        new LoginPresenter(new LoginView()).doLogin("amy@example.com", "secret");
        await(() -> events.contains("finished"));
        assertEquals(List.of("first", "finished"), events);
        assertTrue(UserDataUtils.isLogin());
        // The stored client number is the backend account's number, kept as a string.
        assertEquals(String.valueOf(account.clientSn), UserDataUtils.getClientSn());
        assertEquals("Cloud course", StartUtils.getNameBySessionType(8));

        // A change of language drops the start-up data; it is fetched again in the new language.
        state.sessionTypeNames.put("8", "Cloud lecture");
        StartUtils.clearTutorConfig();
        // The name is empty straight after clearing, because the cache is gone before the new
        // fetch completes. The await that follows then waits for the new name.
        assertEquals("", StartUtils.getNameBySessionType(8));
        await(() -> "Cloud lecture".equals(StartUtils.getNameBySessionType(8)));
    }

    @Test
    public void signInOfAnotherBrandIsReported() throws Exception {
        // Brand 3 is outside the supported 1 and 8, so sign-in stops without storing a signed-in
        // user.
        account.brandId = 3;
        new LoginPresenter(new LoginView()).doLogin("amy@example.com", "secret");
        await(() -> !events.isEmpty());
        assertEquals(List.of("brand 3"), events);
        assertFalse(UserDataUtils.isLogin());
    }

    @Test
    public void userDataIsReloadedAfterSignIn() throws Exception {
        signIn();
        // Sign-in stored status 1. Setting the backend account to 5 makes a successful reload
        // visible.
        assertEquals(1, UserDataUtils.getClientStatus());
        account.clientStatus = 5;
        UserDataUtils.updateUserInfo(callBack());
        await(() -> !events.isEmpty());
        assertEquals(List.of("ok"), events);
        assertEquals(5, UserDataUtils.getClientStatus());

        events.clear();
        // Once the server-side token differs from the client's, the reload fails with code 100013.
        account.token = "revoked";
        UserDataUtils.updateUserInfo(callBack());
        await(() -> !events.isEmpty());
        assertEquals(List.of("fail 100013"), events);
    }

    /**
     * Turns success into "ok" and failure into "fail <code>" in events.
     */
    private IModelCallBack callBack() {
        return new IModelCallBack() {
            @Override public void onSuccessful() { events.add("ok"); }
            @Override public void onFail(Entry.Status status) { events.add("fail " + status.getCode()); }
        };
    }

    @Test
    public void effectiveContractIsLoadedAndCached() throws Exception {
        signIn();
        // 86400000 ms is one day. The first contract runs from a day ago to a day ahead, so it is
        // in service; the second ended a day ago.
        long now = System.currentTimeMillis();
        BusinessRoutes.Contract current = new BusinessRoutes.Contract();
        current.contractSn = 11;
        current.serviceStartDate = now - 86400000L;
        current.serviceEndDate = now + 86400000L;
        current.availableSessionType = new int[]{1, 2};
        current.powerSession = true;
        BusinessRoutes.Contract expired = new BusinessRoutes.Contract();
        expired.contractSn = 12;
        expired.serviceStartDate = now - 3 * 86400000L;
        expired.serviceEndDate = now - 86400000L;
        expired.availableSessionType = new int[]{4};
        // Contracts are keyed by the client number as a string.
        state.contracts.put(String.valueOf(account.clientSn), List.of(current, expired));

        EffectiveContractUtils.getContract(callBack());
        await(() -> !events.isEmpty());
        assertEquals(List.of("ok"), events);
        EffectiveContractData.Data data = EffectiveContractUtils.getEffectiveContractData();
        assertEquals(2, data.getEffectiveContract().length);
        assertTrue(data.getEffectiveContract()[0].isInService());
        assertFalse(data.getEffectiveContract()[1].isInService());
        // The first two available session types are 1 and 2, taken from the contract in service.
        assertEquals(List.of(1, 2), List.of(data.getAvailableSessionType()[0], data.getAvailableSessionType()[1]));
        // The in-service contract has powerSession set and two session types, giving two power
        // session types.
        assertEquals(2, data.getPowerSessionType().length);

        // With a cached contract start-up goes on at once; a failed refresh is not reported.
        events.clear();
        // With the token revoked, any request to the backend fails. The immediate "ok" below can
        // therefore only come from cached data.
        account.token = "revoked";
        EffectiveContractUtils.getContract(callBack());
        // There is no await here because, with a contract cached, the callback runs before
        // getContract returns.
        assertEquals(List.of("ok"), events);
        EffectiveContractUtils.getContractNoCache(callBack());
        // getContractNoCache does contact the backend, so the revoked token surfaces as a failure
        // with code -2.
        await(() -> events.size() == 2);
        assertEquals("fail -2", events.get(1));
    }

    /** The cloud course screen's side of the presenter. */
    private class CourseView implements ICloudCourseView {
        List<CloudCourseListEntry.DataBean.SessionListBean> all, booked;
        @Override public void onRefreshBookedList(List<CloudCourseListEntry.DataBean.SessionListBean> l) { booked = l; }
        @Override public void onRefreshAllCourseList(List<CloudCourseListEntry.DataBean.SessionListBean> l) { all = l; events.add("list"); }
        @Override public void onBookedListVisiable(boolean v) { events.add("booked visible " + v); }
        @Override public void onAllListVisiable(boolean v) { events.add("all visible " + v); }
        @Override public void onBookedSuccess() { events.add("booked"); }
        @Override public void onEnterTMRoom(EnterCloudCourseEntry.DataBean d) { events.add("room " + d.getRoomNumber()); }
        @Override public void onEnterTMPlusRoom(String userId) { events.add("tmplus " + userId); }
        @Override public void showLoadingDialog(boolean cancelable) {}
        @Override public void showLoadingDialog() {}
        @Override public void dismissLoadingDialog() {}
        @Override public void showErrorCode(Entry.Status status) { events.add("error " + status.getMsg()); }
        @Override public void showDefaultError() { events.add("default error"); }
    }

    /**
     * Every course lasts one hour (3600000 ms) and has one seat. It is stored in the backend under
     * its id, replacing any course with that id.
     */
    private BusinessRoutes.Course course(int id, long start) {
        BusinessRoutes.Course c = new BusinessRoutes.Course();
        c.sessionId = id;
        c.title = "Course " + id;
        c.start = start;
        c.end = start + 3600000L;
        c.capacity = 1;
        state.courses.put(id, c);
        return c;
    }

    @Test
    public void cloudCourseListBookEnter() throws Exception {
        signIn();
        long now = System.currentTimeMillis();
        // Course 1 starts in five minutes and course 2 in a day; the list returns course 1 first.
        course(1, now + 5 * 60000L);
        course(2, now + 86400000L);
        CourseView view = new CourseView();
        CloudCoursePresenter presenter = new CloudCoursePresenter(view);
        CloudAllListBody body = new CloudAllListBody();
        presenter.getAllCloudListForCatgory(2, body);
        await(() -> events.contains("list"));
        assertEquals(2, view.all.size());
        assertEquals(0, view.all.get(0).getSessionStatus());
        assertTrue(view.booked.isEmpty());

        events.clear();
        presenter.enterSessionRoom(view.all.get(0), 2);
        await(() -> !events.isEmpty());
        // Entering before booking is refused with the backend's message, and no room is reported.
        assertEquals(List.of("error Not signed up for this course"), events);

        events.clear();
        presenter.bookCourse(view.all.get(0), 2);
        await(() -> events.contains("booked"));
        // Booking refreshes the list before it reports success, which is why "list" comes ahead of
        // "booked".
        assertEquals(List.of("list", "booked"), events);

        events.clear();
        presenter.getAllCloudListForCatgory(2, body);
        await(() -> events.contains("list"));
        // After booking, the first course shows status 2 with an enrolment count of "1", filling
        // its single seat, and it now appears in the booked list.
        assertEquals(2, view.all.get(0).getSessionStatus());
        assertEquals("1", view.all.get(0).getEnrollCount());
        assertEquals(1, view.booked.size());

        events.clear();
        presenter.enterSessionRoom(view.all.get(0), 2);
        await(() -> !events.isEmpty());
        // The room number reported here is 1, the booked course's id.
        assertEquals(List.of("room 1"), events);
    }

    @Test
    public void cloudCourseCategoriesAndCancel() throws Exception {
        signIn();
        // Level 2 and category 5 are set so they appear first in the category lists. The user is
        // booked onto the course directly on the backend so the cancellation has something to
        // remove.
        BusinessRoutes.Course c = course(3, System.currentTimeMillis() + 86400000L);
        c.level = 2;
        c.category = 5;
        c.booked.add(UserDataUtils.getClientSn());
        CloudCourseControl control = new CloudCourseControl();
        List<Object> results = new ArrayList<>();
        control.setCloudCourseDataListener(new CloudCourseControl.CloudCourseDataListener() {
            @Override public void returnCategoryData(CloudCourseCategoryData.DataBean bean, Entry.Status status) { results.add(bean); }
            @Override public void cancelCloudCourse(CloudCourseCancelData.DataBean bean, Entry.Status status) { results.add(bean.getStatu()); }
        });
        control.getCategoryData();
        // results collects both kinds of callback in arrival order, so its size shows which answer
        // has arrived.
        await(() -> results.size() == 1);
        CloudCourseCategoryData.DataBean categories = (CloudCourseCategoryData.DataBean) results.get(0);
        assertEquals(5, categories.getTypeList().get(0).getId());
        assertEquals(2, categories.getLevelList().get(0).getId());

        CloudCourseCancelRequest request = new CloudCourseCancelRequest();
        request.setClientSn(UserDataUtils.getClientSn());
        request.setCourseId("3");
        control.cancelCloudCourse(request);
        await(() -> results.size() == 2);
        // Cancelling the same booking a second time: the first call returns "OK" and removes the
        // user, and the second finds no booking and returns "Fail".
        control.cancelCloudCourse(request);
        await(() -> results.size() == 3);
        assertEquals(List.of("OK", "Fail"), results.subList(1, 3));
        assertTrue(c.booked.isEmpty());
    }

    @Test
    public void dictionarySearch() throws Exception {
        BusinessRoutes.Word w = new BusinessRoutes.Word();
        w.ps = "ˈæpəl";
        w.meanings.put("n.", "a round fruit");
        // The word is stored in lower case, yet the search for "Apple" below still finds it.
        state.dictionary.put("apple", w);
        List<String> found = new ArrayList<>();
        TMUtils.OnProgressStatusListener listener = new TMUtils.OnProgressStatusListener() {
            @Override public void onDismissProgress(Entry.Status status) { found.add("done"); }
            @Override public void onShowProgress() {}
            @Override public void onShowDictDialog(DictWordData data) { found.add(data.getData().getDescList().get(0).getAcceptation()); }
            @Override public void onSearchNullWord() { found.add("not found"); }
        };
        // A created activity is passed because dictWordSearch takes an Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        TMUtils.dictWordSearch(activity, "Apple", listener);
        await(() -> found.contains("done"));
        TMUtils.dictWordSearch(activity, "pear", listener);
        await(() -> found.size() == 4);
        // A hit yields its meaning and then "done"; a miss yields "not found" and then "done".
        // That gives four entries for the two searches.
        assertEquals(List.of("a round fruit", "done", "not found", "done"), found);
    }

    @Test
    public void reminderChannelUpdate() throws Exception {
        signIn();
        // The push settings use the signed-in user's client number and this device's id, with the
        // production push host constant.
        PushConfigSetting setting = new PushConfigSetting.Builder().setBrandId("1").setPushHostUrl(PushConsts.INSTANCE.getPUSH_HOST_PRODUCTION())
                .setDeviceId(StartUtils.getDeviceId()).setClientSn(UserDataUtils.getClientSn()).initPushSetting();
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication(), setting);
        List<HashMap<String, Boolean>> updates = new ArrayList<>();
        PushManager.getInstance().setUpdateRemindClassListener(new IUpdateRemindClassListener() {
            @Override public void onUpdateFailed() { events.add("update failed"); }
            @Override public void onUpdateSuccess(HashMap<String, Boolean> map) { updates.add(map); }
        });

        // The push SDK hands the app's intent service a client id, which registers this device's token.
        await(() -> state.pushTokens.containsKey(StartUtils.getDeviceId()));

        PushManager.getInstance().updateAllChannel("five-hour", true);
        await(() -> updates.size() == 1);
        PushManager.getInstance().updateAllChannel("five-hour", true);
        await(() -> updates.size() == 2);
        // For two identical requests, the first reply maps the channel to true and the second to
        // false. Afterwards the backend still lists the channel for this device.
        assertEquals(Boolean.TRUE, updates.get(0).get("five-hour"));
        assertEquals(Boolean.FALSE, updates.get(1).get("five-hour"));
        assertTrue(state.channels.get(StartUtils.getDeviceId()).contains("five-hour"));
    }

    @Test
    public void analyticsReachTheCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MLSFConfig config = new MLSFConfig();
        config.channel = "test";
        MLSFAgent.getInstance().init(app, config);
        // The user id 100001 prefixes each record the collector receives.
        MLSFAgent.getInstance().identify(app, "100001", 1);
        MLSFAgent.getInstance().trackEvent("CloudCourse", "Action", 0L, "Book");
        Activity page = Robolectric.buildActivity(Activity.class).create().get();
        MLSFAgent.getInstance().onCreate(page, "Home");
        MLSFAgent.getInstance().onResume(page);
        // Cleared after onResume so only what onPause uploads is counted.
        state.trackedEvents.clear();
        MLSFAgent.getInstance().onPause(page);
        // Waits until both records have reached the collector and the main store has been emptied.
        await(() -> state.trackedEvents.size() == 2 && LiteDao.getMain(app, TTrackEvent.class).isEmpty());
        assertEquals(List.of("100001//CloudCourse/Book", "100001/Home"), state.trackedEvents);

        // A failed upload keeps the records (fail store); the next upload sends them.
        String host = System.getProperty("renronex.local.host");
        // Points uploads at loopback port 1, where no listener is expected, so the upload fails.
        // The finally block restores the host so later requests reach the backend again.
        System.setProperty("renronex.local.host", "http://127.0.0.1:1/");
        try {
            MLSFAgent.getInstance().trackEvent("Setting", "Action", 0L, "Logout");
            MLSFAgent.getInstance().onPause(page);
            await(() -> LiteDao.getMain(app, TTrackEvent.class).isEmpty() && !LiteDao.getFail(app, TTrackEvent.class).isEmpty());
        } finally {
            System.setProperty("renronex.local.host", host);
        }
        state.trackedEvents.clear();
        // onDestroy uploads again, this time sending the records kept in the fail store.
        MLSFAgent.getInstance().onDestroy();
        await(() -> state.trackedEvents.size() == 2 && LiteDao.getFail(app, TTrackEvent.class).isEmpty());
        assertEquals(List.of("100001//Setting/Logout", "100001/Home"), state.trackedEvents);

        // A record stored while an upload is in flight stays for the next one.
        CountDownLatch inFlight = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // The route holds its reply until answer is counted down, keeping the upload in flight
        // while another event is tracked.
        server.route("held/analysisCollect/dcb", r -> {
            inFlight.countDown();
            answer.await(5, TimeUnit.SECONDS);
            return "ok";
        });
        // Adding "held/" to the host sends uploads to the blocking route instead of the usual
        // collector.
        System.setProperty("renronex.local.host", host + "held/");
        try {
            MLSFAgent.getInstance().trackEvent("Setting", "Action", 0L, "Help");
            MLSFAgent.getInstance().onDestroy();
            assertTrue(inFlight.await(5, TimeUnit.SECONDS));
            MLSFAgent.getInstance().trackEvent("Setting", "Action", 0L, "About");
            answer.countDown();
            // After the held upload finishes, the main store still holds exactly one record.
            await(() -> LiteDao.getMain(app, TTrackEvent.class).size() == 1);
        } finally {
            System.setProperty("renronex.local.host", host);
        }
        // That record is the "About" event tracked during the upload, not "Help", which went out
        // with the held upload.
        assertEquals("About", LiteDao.getMain(app, TTrackEvent.class).get(0).tDatas.get(0).events.get(0).label);
    }
}
