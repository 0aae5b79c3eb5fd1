/*
 * Hosts a month calendar child fragment and, when a date is tapped, decides whether to open the
 * booking dialog, the list of classes already scheduled that day, or an alert. Class data is read
 * from ClassDataListSingleton. A refetch starts through ReservationControl in onStart, and a
 * receiver registered there reacts to broadcasts whose integer KEY_OF_ACTION selects a refresh, a
 * refetch or failure handling. Two flags, startActionForClassDialogFragment and
 * continueStartSubscribeClass, carry a pending dialog request until that refresh or failure is
 * handled. Test-completion flags are cached in AppSetting and queried again through MobileApi when
 * the DCGS or level flag is false.
 */
package com.selmelia.renronex_android.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.roomorama.caldroid.CaldroidListener;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.reservation.control.ReservationControl;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.web.WebFragment;
import com.selmelia.renronex_android.web.WebViewData;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.CheckCustomerTestData;
import com.obleno.common.data.GreenDayAppConfigData;
import com.obleno.common.data.SessionInfoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import java.util.Date;
import java.util.List;

public class ReservationFragment extends BaseFragment implements TaskListener {
    private Listener callBackListener;
    private TGFullCalendarFragment tgFullCalendarFragment;
    private ReservationControl reservationControl;
    private SubscribeClassDialogFragment subscribeClassDialogFragment;
    private ReservedClassListFragment reservedClassListFragment;
    private UpdateFragmentBroadcastReceiver updateFragmentBroadcastReceiver;
    /**
     * Month value from onChangeMonth or CalendarUtils.getMonthByMS; a tapped date is compared with
     * it to decide between the booking flow and the list-only path.
     */
    private int dateMonth;
    /**
     * Date the dialogs act on: now after init, then the tapped date or the value passed to
     * startSubscribeClass(long).
     */
    private long dateMillisecond;
    /**
     * Set just before the direct call in startLearningPlan, which clears it at once, so the later
     * call in receiveTaskSessionGetPlan opens nothing unless the flag has been set again.
     */
    private boolean startActionForClassDialogFragment;

    @Override
    public void onTaskSuccess(int taskId, Object object, StatusCode statusCode) {
        // Copies all three test flags into AppSetting and calls saveData only after every setter,
        // so they are saved together.
        switch (taskId) {
            case MobileApi.TASK_CHECK_CUSTOMER_TEST:
                CheckCustomerTestData checkCustomerTestData = (CheckCustomerTestData) object;
                AppSetting.getInstance(getBaseAppCompatActivity()).setDCGSTestComplete(checkCustomerTestData.isDCGSTestComplete());
                AppSetting.getInstance(getBaseAppCompatActivity()).setLevelTestComplete(checkCustomerTestData.isLevelTestComplete());
                AppSetting.getInstance(getBaseAppCompatActivity()).setFirstTestComplete(checkCustomerTestData.isFirstTestComplete());
                AppSetting.getInstance(getBaseAppCompatActivity()).saveData();
                Log.e("ReservationFragment", "AppSetting.getInstance(getContext()).isFirstTestComplete() =" + AppSetting.getInstance(getBaseAppCompatActivity()).isFirstTestComplete() + "AppSetting.getInstance(getContext()).isDCGSTestComplete() = " + AppSetting.getInstance(getBaseAppCompatActivity()).isDCGSTestComplete() + "AppSetting.getInstance(getContext()).isLevelTestComplete() = " + AppSetting.getInstance(getBaseAppCompatActivity()).isLevelTestComplete());
                break;
        }
    }

    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        // Every task failure goes to the activity's shared error handler.
        getBaseAppCompatActivity().doErrorHandle(statusCode);
    }

    public interface Listener {
        public void onMonthChanged(long timeMillisecond);
    }

    final CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            // Taps are ignored while either dialog is visible, so dialogs never stack.
            if (subscribeClassDialogFragment != null && subscribeClassDialogFragment.isVisible()) {
                return;
            }
            if (reservedClassListFragment != null && reservedClassListFragment.isVisible()) {
                return;
            }
            ZhugeSocialManager.customTrack(getContext(), "\u8bfe\u7a0b\u65e5\u5386", "\u5177\u4f53\u65e5\u671f");
            // Both cached flags must be true to act at once; otherwise the flags are fetched again
            // first and the tap is handled in that reply.
            if (AppSetting.getInstance(getContext()).isDCGSTestComplete() && AppSetting.getInstance(getContext()).isLevelTestComplete()) {
                // Any client status other than 1 blocks booking with an alert.
                if (UserDataUtils.Companion.getUserDataBean().getClientStatus() != 1) {
                    getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.contract_out_of_service), getString(R.string.iknown));
                } else if (CalendarUtils.isSameMonth(date.getTime(), dateMonth)) {
                    calSelectedDate(date);
                    startLearningPlan(date.getTime());
                } else {
                    calSelectedDate(date);
                    List<SessionInfoData> sessionInfoDataList = ClassDataListSingleton.getSingleton(getActivity()).getInScheduleClassDataListByMS(date.getTime());

                    if(sessionInfoDataList!=null&&sessionInfoDataList.size()>0)
                        startReservedClassListFragment(date.getTime(), sessionInfoDataList);
                }
            } else {
                // Captured once so both callbacks update and save the same settings object.
                final AppSetting appSetting = AppSetting.getInstance(getContext());
                MobileApi.getInstance(getContext()).checkCustomerTest(new TaskListener() {
                    @Override
                    public void onTaskSuccess(int taskID, Object result, StatusCode statusCode) {
                        if (MobileApi.TASK_CHECK_CUSTOMER_TEST == taskID) {
                            CheckCustomerTestData checkCustomerTestData = (CheckCustomerTestData) result;
                            appSetting.setDCGSTestComplete(checkCustomerTestData.isDCGSTestComplete());
                            appSetting.setLevelTestComplete(checkCustomerTestData.isLevelTestComplete());
                            appSetting.setFirstTestComplete(checkCustomerTestData.isFirstTestComplete());
                            appSetting.saveData();
                            // The reply arrives later, so the activity is checked before use.
                            if (getBaseAppCompatActivity() != null) {
                                getBaseAppCompatActivity().showProgress();
                            }
                            if (CalendarUtils.isSameMonth(date.getTime(), dateMonth)) {
                                calSelectedDate(date);
                                startLearningPlan(date.getTime());
                            } else {
                                if (getBaseAppCompatActivity() != null) {
                                    getBaseAppCompatActivity().dismissProgress();
                                }
                                calSelectedDate(date);
                                List<SessionInfoData> sessionInfoDataList = ClassDataListSingleton.getSingleton(getActivity()).getInScheduleClassDataListByMS(date.getTime());
                                if(sessionInfoDataList!=null&&sessionInfoDataList.size()>0)
                                    startReservedClassListFragment(date.getTime(), sessionInfoDataList);
                            }
                        }
                    }

                    @Override
                    public void onTaskFailed(int taskID, StatusCode statusCode) {
                        // Clearing both flags makes the next tap query the server again.
                        appSetting.setDCGSTestComplete(false);
                        appSetting.setLevelTestComplete(false);
                        getBaseAppCompatActivity().doErrorHandle(statusCode);
                    }
                });
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {
            String text = "month: " + month + " year: " + year;
            // Stores the month reported by the calendar, then passes the date built from year and
            // month to the optional Listener.
            dateMonth = month;
            monthChanged(CalendarUtils.getDate(year, month));
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }

        @Override
        public void onCaldroidViewCreated() {
            // Calendar cells are redrawn once the calendar view exists.
            tgFullCalendarFragment.refreshView();
        }

    };

    final BaseFullScreenFragment.TGCallbackListener fragmentActionCallBackListener = new BaseFullScreenFragment.TGCallbackListener() {
        @Override
        public void onResult(BaseFullScreenFragment fragment, Object result) {
            // The list dialog reports a Bundle; a KEY_OF_ACTION of 1 opens the booking checks for
            // the current dateMillisecond.
            if (fragment instanceof ReservedClassListFragment && result instanceof Bundle) {
                Bundle bundle = (Bundle) result;
                if (1 == bundle.getInt("KEY_OF_ACTION")) {
                    startSubscribeClass();
                }
            }
        }

        @Override
        public void onBackClick(BaseFullScreenFragment fragment) {
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_reservation_main, container, false);

        tgFullCalendarFragment = new TGFullCalendarFragment();
        // tgFullCalendarFragment is assigned before the listener is attached, because
        // onCaldroidViewCreated dereferences it.
        addChildFragment(R.id.contentFragment, tgFullCalendarFragment);
        tgFullCalendarFragment.setCaldroidListener(listener);
        updateFragmentBroadcastReceiver = new UpdateFragmentBroadcastReceiver();
        // The receiver is created here but registered only in onStart.
        reservationControl = new ReservationControl(getBaseAppCompatActivity());
        init();
        return contentView;
    }

    /**
     * Paired with the registration in onStart; unregistering a receiver that is not registered
     * throws IllegalArgumentException, so the two calls must stay balanced.
     */
    @Override
    public void onStop() {
        super.onStop();
        //************************************ Receiver.
        getBaseAppCompatActivity().unregisterReceiver(updateFragmentBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        getBaseAppCompatActivity().showProgress();
        // Each start refetches session plan and contract data.
        apiGetSessionAndContract();
        //************************************ Receiver.
        getBaseAppCompatActivity().registerReceiver(updateFragmentBroadcastReceiver, new IntentFilter("ACTION_UPDATE_SUBSCRIBE_FRAGMENT"));
    }

    private void init() {
        startActionForClassDialogFragment = false;
        dateMillisecond = CalendarUtils.getNowTime();
    }

    /**
     * When true, the next plan refresh or plan failure runs startSubscribeClass for
     * dateMillisecond; set from outside through setContinueStartSubscribeClass.
     */
    private boolean continueStartSubscribeClass = false;

    private void apiGetSessionAndContract() {
        reservationControl.startSessionGetPlanAndContractInfoAction();
    }

    public void setListener(Listener callBackListener) {
        this.callBackListener = callBackListener;
    }

    private void calSelectedDate(Date selectedDate) {
        calendarMoveToDate(selectedDate);
    }

    public void preMonth() {
        tgFullCalendarFragment.prevMonth();
    }

    public void nextMonth() {
        tgFullCalendarFragment.nextMonth();
    }

    private void monthChanged(Date date) {
        if (callBackListener != null) {
            callBackListener.onMonthChanged(date.getTime());
        }
    }

    /**
     * Records the tapped date and its month, then sets the flag and consumes it at once, so the
     * choice uses the class data already cached.
     */
    private void startLearningPlan(long timeMillisecond) {
        dateMillisecond = timeMillisecond;
        dateMonth = CalendarUtils.getMonthByMS(timeMillisecond);
        getBaseAppCompatActivity().showProgress();
        startActionForClassDialogFragment = true;
        startActionForClassDialogFragment();
    }

    /**
     * Acts only while the flag is set. No classes for dateMillisecond opens the booking checks;
     * otherwise the list opens, so a day with two scheduled sessions shows both.
     */
    private void startActionForClassDialogFragment() {
        if (startActionForClassDialogFragment) {
            getBaseAppCompatActivity().dismissProgress();
            startActionForClassDialogFragment = false;
            List<SessionInfoData> sessionInfoDataList = ClassDataListSingleton.getSingleton(getActivity()).getInScheduleClassDataListByMS(dateMillisecond);
            if (sessionInfoDataList==null||sessionInfoDataList.size()==0) {
                startSubscribeClass(dateMillisecond);
            } else {
                startReservedClassListFragment(dateMillisecond, sessionInfoDataList);
            }
        }
    }

    private void startReservedClassListFragment(long dateMillisecond, List<SessionInfoData> sessionInfoDataList) {
        this.dateMillisecond = dateMillisecond;
        reservedClassListFragment = new ReservedClassListFragment();
        reservedClassListFragment.setData(this.dateMillisecond, sessionInfoDataList);
        reservedClassListFragment.setTGCallbackListener(fragmentActionCallBackListener);
        getBaseAppCompatActivity().showDialogFragment("dialogReserved", reservedClassListFragment);
    }

    /**
     * Public entry that fixes the target date before the checks run.
     */
    public void startSubscribeClass(long timeMillisecond) {
        dateMillisecond = timeMillisecond;
        startSubscribeClass();
    }


    /**
     * Checks run in order: contract in service, then level test, then DCGS test; the first failing
     * check shows its alert, and the booking dialog opens only when all pass.
     */
    private void startSubscribeClass() {
        if (!ContractInfoSingleton.getSingleton().isContractInService()) {
            getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.error_user_contract), getString(R.string.iknown));
        } else if (!AppSetting.getInstance(getActivity()).isLevelTestComplete()) {
            getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.error_user_level), getString(R.string.iknown), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "http://quiz.example/onlineQuiz/#/generate?clientid=" + UserDataUtils.Companion.getEncrptyClientSn();
                    openH5WebInfo(url, getString(R.string.cap_man_test_dcgs));
                    getBaseAppCompatActivity().dismissAlertDialog();
                }
            });
        } else if (!AppSetting.getInstance(getActivity()).isDCGSTestComplete()) {
            getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.error_user_dcgs), getString(R.string.iknown), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TutorSetting tutorSetting = TutorSetting.getInstance(getActivity());
                    // If no config object is cached, the alert closes without opening a page.
                    GreenDayAppConfigData.DataBean dataBean = tutorSetting.getObject(GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
                    if (dataBean != null) {
                        String url = dataBean.getDCGSH5Url() + "&langhref=" + "http://quiz.example/onlineQuiz/#/generate?clientid=" + UserDataUtils.Companion.getEncrptyClientSn();
                        openH5WebInfo(url, getString(R.string.cap_center_dcgs));
                    }
                    getBaseAppCompatActivity().dismissAlertDialog();
                }
            });
        } else {
            // A new dialog is made only when none is attached and this fragment is still added,
            // which prevents a second copy and avoids using a detached fragment.
            if (subscribeClassDialogFragment == null || !subscribeClassDialogFragment.isAdded()) {
                if (isAdded()) {
                    subscribeClassDialogFragment = new SubscribeClassDialogFragment();
                    subscribeClassDialogFragment.setDateMillisecond(dateMillisecond);
                    subscribeClassDialogFragment.setTGCallbackListener(fragmentActionCallBackListener);
                    getBaseAppCompatActivity().showDialogFragment("SubscribeClassDialogFragment", subscribeClassDialogFragment);
                }
            }
        }
    }

    public void openH5WebInfo(String uri, String title) {
        WebViewData webViewData = new WebViewData();
        webViewData.setTitle(title);
        webViewData.setUri(uri);
        WebFragment webViewFragment = WebFragment.getInstance(webViewData);
        webViewFragment.show(getFragmentManager(), "WebViewFragment");
        webViewFragment.setStyle(1, R.style.DialogFragmentStyle);
    }

    /**
     * After fresh data the steps run in this order: redraw, run any pending tap action, refresh an
     * open list, then any pending external booking request.
     */
    private void receiveTaskSessionGetPlan() {
        tgFullCalendarFragment.refreshView();

        // START => startActionForClassDialogFragment();
        startActionForClassDialogFragment();

        // Refresh the reserved class list if it is showing.
        if (reservedClassListFragment != null && reservedClassListFragment.isVisible()) {
            // The list is queried again from the singleton so it shows the fresh data.
            reservedClassListFragment.setData(dateMillisecond, ClassDataListSingleton.getSingleton(getActivity()).getInScheduleClassDataListByMS(dateMillisecond));
            reservedClassListFragment.refreshView();
        }

        // START => startSubscribeClass(long timeMillisecond);
        if (continueStartSubscribeClass) {
            continueStartSubscribeClass = false;
            startSubscribeClass(dateMillisecond);
        }
    }

    /**
     * Only plan-fetch failures are handled. A pending tap action is dropped, but a pending
     * external booking request still runs its checks on whatever data is cached.
     */
    private void receiveCallAPIFailed(int taskId) {
        switch (taskId) {
            case MobileApi.TASK_SESSION_GET_PLAN:
                if (startActionForClassDialogFragment) {
                    startActionForClassDialogFragment = false;
                }
                if (continueStartSubscribeClass) {
                    continueStartSubscribeClass = false;
                    startSubscribeClass(dateMillisecond);
                }
                break;
        }
    }

    private class UpdateFragmentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of -1 means a broadcast without the extra matches no case.
            int action = intent.getIntExtra("KEY_OF_ACTION", -1);
            switch (action) {
                case 15:
                    // The loading view is hidden only when the host is MainActivity.
                    if (getBaseAppCompatActivity() instanceof MainActivity) {
                        ((MainActivity) getBaseAppCompatActivity()).showLoadingView(false);
                    }
                    receiveTaskSessionGetPlan();
                    break;
                case 2:
                    apiGetSessionAndContract();
                    break;
                case -100:
                    // API call failed.
                    if (getBaseAppCompatActivity() instanceof MainActivity) {
                        ((MainActivity) getBaseAppCompatActivity()).showLoadingView(false);
                    }
                    // A missing task id yields -1, which receiveCallAPIFailed ignores.
                    int taskId = intent.getIntExtra("KEY_OF_ACTION_TASK_ID", -1);
                    receiveCallAPIFailed(taskId);
                    break;
            }
        }

    }


    /**
     * Both tap paths use this to bring the tapped date into view.
     */
    public void calendarMoveToDate(Date date) {
        tgFullCalendarFragment.moveToDate(date);
    }

    // true-立即執行 startSubscribeClass(long timeMillisecond); in API-sessionGetPlan..
    public void setContinueStartSubscribeClass(boolean continueStartSubscribeClass) {
        // Read and cleared by receiveTaskSessionGetPlan or receiveCallAPIFailed, whichever runs
        // first.
        this.continueStartSubscribeClass = continueStartSubscribeClass;
    }

}
