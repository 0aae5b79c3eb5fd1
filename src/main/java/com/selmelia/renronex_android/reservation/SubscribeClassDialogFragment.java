/*
 * Runs a full-screen class booking dialog with three child panes: a calendar, a class list and a
 * points summary. The calendar listener changes the session type, date or time slot and starts a
 * timetable fetch; the API callbacks then push results into the list and refresh the calendar and
 * points panes. For quota products a regular-session request runs first, and its contract decides
 * whether the timetable is fetched at all. The child panes report back through an app-wide
 * broadcast that is registered only between onStart and onStop; those messages trigger bookings,
 * cancellations, reloads and dismissal. The shared ClassDataListSingleton holds the selected
 * classes and point costs and is cleared when the dialog is dismissed.
 */
package com.selmelia.renronex_android.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.base.TutorApp;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.reservation.control.ReservationControl;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.manager.BuglyManager;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.NewbieGiftData;
import com.obleno.common.data.RegularSession;
import com.obleno.common.data.SessionInfoData;
import com.obleno.common.data.SubscribeClassInfoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import java.util.List;
import java.util.Map;

public class SubscribeClassDialogFragment extends BaseFullScreenFragment implements TaskListener {

    private SubscribeCalendarFragment subscribeCalendarFragment;
    private SubscribeClassInfoListFragment subscribeClassInfoListFragment;
    private SubscribeClassPointsFragment subscribeClassPointsFragment;
    
    private UpdateFragmentBroadcastReceiver updateFragmentBroadcastReceiver;
    private AlertDialog dialog;
    
    private int sessionType;        //選擇的課程類型
    private String sessionTypeName; //課程類型名稱
    private int timeStatus;         //選擇的時段狀態
    private long dateMillisecond;   //選擇的日期（毫秒）
    
    private List<SubscribeClassInfoData> subscribeClassInfoDataList;

    /**
     * Number of selected classes, taken from the broadcast extra for action codes 11 and 16; when
     * it is above zero, leaving asks for confirmation first.
     */
    private int selectSize;
    private ReservationControl reservationControl;

    private Map<Long, SessionInfoData> tmpCancelDataMap;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back is acted on only at ACTION_UP, so one press triggers once, and it is always
        // consumed even when nothing happens. This stops the dialog from closing without the
        // confirmation check or in the middle of an animation.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isHandledByMe = false;
                //press back to dismiss dialog fragment
                if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                    if (isCancelable() && !isAnimationRunning()) {
                        showDialogForDismissFragment();
                    }
                    isHandledByMe = true;
                }
                return isHandledByMe;
            }

        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.dialogfragment_subscribe_class, container, false);
		init(v);
		return v;
    }
   
    private void init(View v){
    	// The content layout is registered as the animated main view, and the child fragments are
    	// added into the same container below.
    	setMainContentView(v.findViewById(R.id.contentLayout));
    	
    	v.findViewById(R.id.background).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialogForDismissFragment();
			}
    	});

		// This must run before the calendar is built, because newInstance reads the chosen type,
		// time status and date.
		defaultSelect();

        subscribeCalendarFragment = SubscribeCalendarFragment.newInstance(sessionType, timeStatus, dateMillisecond);
        subscribeCalendarFragment.setListener(subscribeCalendarFragmentListener);
        subscribeClassInfoListFragment = new SubscribeClassInfoListFragment();
        // The list fragment must exist before this call; passing null gives it an empty initial
        // state until the first timetable response arrives.
        receiveSubscribeClassInfo(null);
        subscribeClassPointsFragment = new SubscribeClassPointsFragment();
        // The receiver is created here and registered in onStart, which the fragment lifecycle
        // runs after onCreateView.
        updateFragmentBroadcastReceiver = new UpdateFragmentBroadcastReceiver();

        addChildFragment(R.id.contentLayout, subscribeCalendarFragment);
        addChildFragment(R.id.contentLayout, subscribeClassInfoListFragment);
        addChildFragment(R.id.contentLayout, subscribeClassPointsFragment);
    }

    private void defaultSelect(){
    	setSessionType(RenroNexUtils.getDefaultSelectSessionType(getActivity()));
        setTimeStatus(AppSetting.getInstance(getBaseAppCompatActivity()).getSubscribeTimeStatus());
        // On first use dateMillisecond is 0, so the default is the next day's value minus 1000 ms.
        // When that value falls within today, setDateMillisecond replaces it with the current
        // time.
        setDateMillisecond((dateMillisecond == 0)?(CalendarUtils.getNextDayMS(CalendarUtils.getNowTime())-1000): dateMillisecond);
    }

    //存Type、typeName
    private void setSessionType(int sessionType){
    	this.sessionType = sessionType;
        this.sessionTypeName = RenroNexUtils.getSessionTypeName(getBaseAppCompatActivity(), this.sessionType);
    }

    //存Time status，並將已儲存的時段重設為0
    private void setTimeStatus(int timeStatus){
    	this.timeStatus = timeStatus;
        // Resetting the stored value means a saved time status is used for one opening only; the
        // next defaultSelect reads 0 unless a new value is saved.
        AppSetting.getInstance(getBaseAppCompatActivity()).setSubscribeTimeStatus(0);
        AppSetting.getInstance(getBaseAppCompatActivity()).saveData();
    }

    //存下拉式日選單日期
    public void setDateMillisecond(long millisecond){
    	// A date within today is replaced by the current time, so the query range for today starts
    	// now instead of at the stored moment.
    	if(CalendarUtils.isToday(millisecond)){
            this.dateMillisecond = CalendarUtils.getNowTime();
        } else {
            this.dateMillisecond = millisecond;
        }
    }

    @Override
    protected void onStartAnimationDone() {
        super.onStartAnimationDone();
        // check the user is Newbie to show gift pop up window
        checkNewbieGift();
        // The newbie check and the first class-list load wait for the opening animation to finish,
        // so no result is applied while it runs.
        subscribeCalendarFragment.initClassInfoListByApi();
    }

    //呼叫getsessiontimetbl 
    private void sessionGetTimeTblFromServer() {
        sessionGetTimeTblFromServer(true);
    }

    private void sessionGetTimeTblFromServer(boolean showProgressDialog) {
        boolean isQuotaProduct = TutorSetting.getInstance(getBaseAppCompatActivity()).readBoolean("IS_QUOTA_PRODUCT", false);
        // Quota products skip the direct fetch: the regular-session response decides whether the
        // timetable is requested, and then always without a progress dialog. Because of this,
        // showProgressDialog has no effect on that path.
        if(isQuotaProduct){
            //配額產品先取得 regular session
            sessionGetRegularSession();
        }else{
            // The query covers one day, from the selected moment up to getNextDayMS of that
            // moment.
            sessionGetTimeTblFromServer(sessionType, dateMillisecond, CalendarUtils.getNextDayMS(dateMillisecond), showProgressDialog);
        }
    }
    
    //向api要資料getsessiontimetbl
    private void sessionGetTimeTblFromServer(int sessionType, long beginTime, long endTime, boolean showProgressDialog) {
        if(showProgressDialog){
            getBaseAppCompatActivity().showProgress();
        }
        // The refresh spinner starts on every request; it is stopped in the regular-session branch
        // of onTaskSuccess.
        subscribeClassInfoListFragment.swipeRefreshLayoutStart();
        MobileApi.getInstance(getBaseAppCompatActivity()).getSessionGetTimeTbl(this, sessionType, beginTime, endTime);
    }

    private void sessionGetRegularSession(){
        subscribeClassInfoListFragment.swipeRefreshLayoutStart();
        MobileApi.getInstance(getBaseAppCompatActivity()).getRegularSession(this, String.valueOf(dateMillisecond), sessionType);
    }

    //接收api回來的訂課資訊
    private void receiveSubscribeClassInfo(List<SubscribeClassInfoData> tmpList) {
    	this.subscribeClassInfoDataList = tmpList;
    	subscribeClassInfoListFragment.setData(sessionType, sessionTypeName, timeStatus, dateMillisecond, subscribeClassInfoDataList);
    	subscribeClassInfoListFragment.refreshView();
    }

    // call new Gift Record API
    private void checkNewbieGift(){
        if(AppSetting.getInstance(getBaseAppCompatActivity()).isCallNewbieAPI()){
            //pad:0 ,phone:1
            MobileApi.getInstance(getBaseAppCompatActivity()).getTaskCheckNewbieGift(this, RenroNexUtils.isTabletDevice(getBaseAppCompatActivity())? 0:1);
        }
    }

    //拿到api回來的newbie gift data
    private void receiveCheckNewbieGift(NewbieGiftData data){
        if(data != null){
            // The stored flag follows the server's answer, so checkNewbieGift stops calling the
            // API once the user is no longer a newbie.
            AppSetting.getInstance(getBaseAppCompatActivity()).setCallNewbieAPI(data.isNewbie());
            AppSetting.getInstance(getBaseAppCompatActivity()).saveData();
            subscribeCalendarFragment.setNewbieGiftView(data);
        }
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
        try {
            // The progress dialog is dismissed before any result is handled, whichever task
            // finished, even if handling then throws.
            getBaseAppCompatActivity().dismissProgress();
            switch (taskId) {
                case MobileApi.TASK_SESSION_GET_TIME_TBL:
                    // The timetable result replaces the whole list, and then the calendar and
                    // points panes are refreshed from the new state.
                    List<SubscribeClassInfoData> classDataList = (List<SubscribeClassInfoData>) result;
                    receiveSubscribeClassInfo(classDataList);
                    subscribeCalendarFragment.refreshCalendarView();
                    subscribeClassPointsFragment.refreshView();
                    break;
                case MobileApi.TASK_CHECK_NEWBIE_GIFT:
                    NewbieGiftData newbieData = (NewbieGiftData) result;
                    receiveCheckNewbieGift(newbieData);
                    break;
                case MobileApi.TASK_GET_REGULAR_SESSION:
                    subscribeCalendarFragment.refreshCalendarView();
                    subscribeClassInfoListFragment.swipeRefreshLayoutStop();
                    List<RegularSession> regularSession = (List<RegularSession>) result;
                    if(regularSession != null && regularSession.size()>0){
                        // Only the first contract of the first regular session is read. Example:
                        // total 3 and attended 1 gives 2 available, so the one-day timetable is
                        // fetched; total 3 and attended 3 gives 0, so the list is cleared instead.
                        RegularSession.Contract contract = regularSession.get(0).getContract().get(0);
                        int totalSessionsOfWeek = contract.getSessions().getTotalSessionsOfWeek();
                        int attendSessionsOfWeek = contract.getSessions().getAttendSessionsOfWeek();
                        int availableSessions = totalSessionsOfWeek - attendSessionsOfWeek;
                        // When the contract is not in service or its product status is not 2,
                        // nothing more happens and the list keeps its previous content.
                        if(contract.isInService() && contract.getProductStatus() == 2){
                            if (availableSessions > 0) { //剩餘課程數 > 0
                                sessionGetTimeTblFromServer(sessionType, dateMillisecond, CalendarUtils.getNextDayMS(dateMillisecond), false);
                            } else {
                                // 沒有剩餘堂數，清空列表
                                subscribeClassInfoListFragment.clearData();
                                subscribeClassInfoListFragment.refreshView();
                                subscribeClassInfoListFragment.refreshListViewForRegularSession();
                                subscribeClassInfoListFragment.swipeRefreshLayoutStop();
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            BuglyManager.requestFailedException(result.toString(), e.getMessage(), statusCode);
        }
    }

    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        BaseAppCompatActivity baseAppCompatActivity = getBaseAppCompatActivity();
        // The activity reference is checked because the fragment may already be detached when the
        // failure arrives; in that case no UI is updated.
        if(baseAppCompatActivity != null){
            baseAppCompatActivity.dismissProgress();
            baseAppCompatActivity.doErrorHandle(statusCode);
            receiveCallAPIFailed(taskId);
        }
    }

    @Override
    public void onStart(){
    	super.onStart();
    	showGuideSubscribeDialogFragment();
    	// The registration here is undone in onStop, so broadcasts only reach the fragment while
    	// it is started.
    	getBaseAppCompatActivity().registerReceiver(updateFragmentBroadcastReceiver, new IntentFilter("ACTION_UPDATE_SUBSCRIBE_FRAGMENT"));
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	getBaseAppCompatActivity().unregisterReceiver(updateFragmentBroadcastReceiver);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the shared selection and point costs means the next opening does not start with
        // choices left over from this one.
        ClassDataListSingleton.getSingleton(getBaseAppCompatActivity()).clearSelectedAndPointsData();
    }

    private class UpdateFragmentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Action codes arrive as an int extra. A missing extra gives -1, which matches no
            // case, so the broadcast is ignored.
            int action = intent.getIntExtra("KEY_OF_ACTION", -1);
            switch (action) {
                case 18:
                    subscribeClassInfoListFragment.dismissSubscribeLobbyDialogFragment();
                    break;
                case 12:
                    SubscribeClassInfoData subscribeClassInfoData = intent.getParcelableExtra("KEY_OF_ACTION_DATA");
                    // A single changed class is pushed into the list, so only its selection state
                    // is redrawn and nothing is refetched.
                    subscribeClassInfoListFragment.refreshViewForSelectedData(subscribeClassInfoData);
                    break;
                case 11:
                case 16:
                    selectSize = intent.getIntExtra("KEY_OF_ACTION_SIZE", 0);
                    // The points pane is refreshed whenever the selection count changes.
                    subscribeClassPointsFragment.refreshView();
                    break;
                case 13: //送出預約
                    reserveClasses();
                    break;
                case 14: //送出取消
                    long[] tmpCancelData = intent.getLongArrayExtra("KEY_OF_ACTION_DATALIST_MILLISECOND");
                    cancelClasses(tmpCancelData);
                    break;
                case 15: //重新取得課表，不顯示進度框
                    sessionGetTimeTblFromServer(false);
                    break;
                case 10:
                    int actionStatus = intent.getIntExtra("KEY_OF_ACTION_STATUS", -1);
                    // A missing status extra gives -1, which takes the direct-dismiss path in
                    // receiveDismissDialogAction.
                    receiveDismissDialogAction(actionStatus);
                    break;
                case -100:
                    int taskId = intent.getIntExtra("KEY_OF_ACTION_TASK_ID", -1);
                    // Failures reported by child panes go through the same handler as
                    // onTaskFailed, so the panes are reset the same way.
                    receiveCallAPIFailed(taskId);
                    break;
            }
        }

    }

    //接收關閉時候的點選事件
    private void receiveDismissDialogAction(int actionStatus){
        // Status 1 goes through the confirmation check; every other value closes the dialog at
        // once, with no prompt.
        if(1 == actionStatus){
            showDialogForDismissFragment();
        }else{
            dismissDialogFragmentAnimation();
        }
    }

    private void showDialogForDismissFragment() {
        ZhugeSocialManager.customTrack(TutorApp.getInstance(), "订课", "返回", "用户操作", "空白处");
        // With no selection the dialog closes at once. Otherwise a confirmation is built only when
        // none is showing, so repeated back presses or taps on the background do not stack
        // prompts.
        if(selectSize<=0){
            dismissDialogFragmentAnimation();
        }else if(dialog == null || !dialog.isShowing()){
            dialog = RenroNexUtils.getConfirmDialog(getActivity(), R.drawable.learning_icon_tips, "",
                    getString(R.string.confirm_cancel_subscribe_action),
                    getString(R.string.subscribe_class_isok_continue),
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            ZhugeSocialManager.customTrack(TutorApp.getInstance(), "订课", "离开弹框", "用户操作", "再看看");
                            dialog.dismiss();
                        }
                    },
                    getString(R.string.reserve_isok_cancel),
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            ZhugeSocialManager.customTrack(TutorApp.getInstance(), "订课", "离开弹框", "用户操作", "确定离开");
                            // The leave button starts the closing animation and then dismisses the
                            // prompt; the stay button only dismisses the prompt.
                            dismissDialogFragmentAnimation();
                            dialog.dismiss();
                        }
                    }
            );

            dialog.show();
        }
    }

    //送出取消
    private void cancelClasses(long[] timeArray) {
        // The progress dialog is shown before the cancellation request is sent with the selected
        // start times.
        getBaseAppCompatActivity().showProgress();
        getReservationControl().startCancelClassAction(timeArray);
    }

    //送出預約
    private void reserveClasses(){
        getBaseAppCompatActivity().showProgress();
        // The booking request sends the point-cost list from the shared singleton, not data held
        // by this fragment.
        getReservationControl().startReserveClassAction(ClassDataListSingleton.getSingleton(getBaseAppCompatActivity()).getPointsCostDataList());
    }

    private ReservationControl getReservationControl(){
        return (reservationControl == null)? new ReservationControl(getBaseAppCompatActivity()): reservationControl;
    }

    private void receiveCallAPIFailed(int taskId){
        switch(taskId){
            // Only a failed timetable fetch clears the list and refreshes the calendar; for any
            // task, the points pane is refreshed at the end.
            case MobileApi.TASK_SESSION_GET_TIME_TBL:
                receiveSubscribeClassInfo(null);
                subscribeCalendarFragment.refreshCalendarView();
                break;
        }
        subscribeClassPointsFragment.refreshView();
    }

    //第一次使用SubscribeClassDialogFragment時會跳出說明頁
    private void showGuideSubscribeDialogFragment(){
        if (AppSetting.getInstance(getBaseAppCompatActivity()).isFirstTimeUseSubscribeClassDialogFragment()) {
            GuideSubscribeDialogFragment guideSubscribeDialogFragment = new GuideSubscribeDialogFragment();
            getBaseAppCompatActivity().showDialogFragment(GuideSubscribeDialogFragment.class.getSimpleName(), guideSubscribeDialogFragment);
            // The flag is saved as soon as the guide appears, so later onStart calls never show it
            // again.
            AppSetting.getInstance(getBaseAppCompatActivity()).setFirstTimeUseSubscribeClassDialogFragment(false);
            AppSetting.getInstance(getBaseAppCompatActivity()).saveData();
        }
    }

    private SubscribeCalendarFragment.Listener subscribeCalendarFragmentListener = new SubscribeCalendarFragment.Listener() {
		@Override
		public void changeDataFromServer(int sessionType, long dateMillisecond) {
			// The fields are updated before the fetch because sessionGetTimeTblFromServer reads
			// sessionType and dateMillisecond, not these parameters.
			setSessionType(sessionType);
			setDateMillisecond(dateMillisecond);
			sessionGetTimeTblFromServer();
			subscribeClassPointsFragment.setCurrSessionType(sessionType);
		}

		@Override
		public void changeDataFromExistList(int timeStatus) {
			setTimeStatus(timeStatus);
			// A time-slot change only scrolls the list that is already loaded; no request is sent.
			subscribeClassInfoListFragment.scrollListByTimeStatus(timeStatus);
		}
    };

}
