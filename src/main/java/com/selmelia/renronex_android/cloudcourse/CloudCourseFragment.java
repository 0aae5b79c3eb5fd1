/*
 * Shows a filterable, pull-to-refresh list of cloud courses and lets the user sign up for, cancel,
 * or enter a course from it. Categories are requested once through CloudCourseControl;
 * returnCategoryData then builds three menu columns (type, level, sort), and each menu pick edits
 * one shared CloudAllListBody before reloading the list through CloudCoursePresenter. The
 * presenter reports back through the ICloudCourseView callbacks, which fill the adapter and the
 * click listeners. The pending course in tempDataBean links a booking or cancel request to the
 * later callback that shows its success dialog, and every result or error path clears it.
 */
package com.selmelia.renronex_android.cloudcourse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.selmelia.business.databean.cloudcourse.CloudAllListBody;
import com.selmelia.business.databean.cloudcourse.CloudCourseListEntry;
import com.selmelia.business.databean.cloudcourse.EnterCloudCourseEntry;
import com.selmelia.business.module.cloudcourse.CloudCoursePresenter;
import com.selmelia.business.module.cloudcourse.ICloudCourseView;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.siena.SienaConfig;
import com.selmelia.renronex_android.HomeSigninActivity;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.SessionRoomControl;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.base.TutorApp;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.sessionroom.TMPlusRoomActivity;
import com.selmelia.renronex_android.utils.DateFormatUtils;
import com.selmelia.renronex_android.utils.DialogUtils;
import com.selmelia.renronex_android.utils.NoDoubleClickUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.CloudCourseCancelData;
import com.obleno.common.data.CloudCourseCancelRequest;
import com.obleno.common.data.CloudCourseCategoryData;
import com.obleno.common.data.GreenDayAppConfigData;
import com.tutortool.base.StatusCode;
import com.view.dropdownmenu.DropDownMenu;
import com.view.dropdownmenu.OnMenuSelectedListener;
import com.view.pulltorecyclerview.CustomSwipeRefreshLayout;
import com.view.pulltorecyclerview.RefreshHeadView;
import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.baseframeworklibrary.common.HostManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click handler for the login and register buttons, the receiver of category and
 * cancel results from CloudCourseControl, the sign-up and enter listener for the adapter rows, and
 * the view that CloudCoursePresenter reports list, booking and error results to.
 */
public class CloudCourseFragment extends BaseFragment implements View.OnClickListener, CloudCourseControl.CloudCourseDataListener, CloudLessonsAdapter.OnCloudCourseSignupClickListener, ICloudCourseView {
    public static final String TAG = CloudCourseFragment.class.getSimpleName();
    /**
     * Passed to the drop-down menu as its show count.
     */
    private final int MENU_ITEM_SHOW_COUNT = 7;
    /**
     * 自定义组件.
     */
    private DropDownMenu mMenu;
    //arrow & text距离
    private final int mArrowMarginTitleMargin = 20;
    //标题字体
    private final int titleTxtSize = 16;
    /**
     * Set only when the host is a MainActivity; onStop, onClick and returnCategoryData call
     * through it.
     */
    private MainActivity mainActivity;
    private RelativeLayout header;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private FamiliarRecyclerView rv_cloud_lessons;
    private CloudLessonsAdapter cloudLessonsAdapter;

    private CloudCourseControl cloudCourseControl;
    /**
     * Holds one list per menu column, in the order initCategoryData adds them (type, then level,
     * then sort), so a column's index here is the tabPosition the menu reports.
     */
    private List<List<CloudCourseCategoryData.CategoryParent>> allCategoryList;
    private List<CloudCourseCategoryData.CategoryParent> typeList;
    private List<CloudCourseCategoryData.CategoryParent> levelList;
    /**
     * Created on the first reload and kept afterwards, so filter choices made in the menu carry
     * over to every later reload, including pull-to-refresh and onResume.
     */
    private CloudAllListBody cloudCourseListRequest;
    private CloudCoursePresenter cloudCoursePresenter;
    /**
     * The course whose booking or cancel is in flight; set just before the request and cleared by
     * whichever result or error callback handles it.
     */
    private CloudCourseListEntry.DataBean.SessionListBean tempDataBean;


    public CloudCourseFragment() {
    }

    /**
     * The arguments bundle is empty, so onCreate reads isFullscreen as false and leaves the style
     * alone unless a caller adds that flag.
     */
    public static CloudCourseFragment newInstance() {
        CloudCourseFragment fragment = new CloudCourseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            this.mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isFullscreen = bundle.getBoolean("isFullscreen");
            if (isFullscreen) {
                // Only runs when the arguments carry isFullscreen set to true.
                this.setStyle(2, R.style.FullScreenAppTheme);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is wired before init so that getLogin can already read the header field.
        View parentView = inflater.inflate(com.selmelia.renronex_android.R.layout.fragment_cloudcourse_main, container, false);
        initHeader(parentView);
        init(parentView);
        return parentView;
    }

    private void init(View parentView) {
        mMenu = (DropDownMenu) parentView.findViewById(com.selmelia.renronex_android.R.id.menu);
        rv_cloud_lessons = (FamiliarRecyclerView) parentView.findViewById(R.id.rv_cloud_lessons);
        cloudLessonsAdapter = new CloudLessonsAdapter(getActivity());
        swipeRefreshLayout = (CustomSwipeRefreshLayout) parentView.findViewById(R.id.swipelayout);
        // Pulling down reloads the list with the current filters and the progress indicator;
        // onRefreshAllCourseList or showErrorCode end the refresh animation.
        swipeRefreshLayout.setCustomHeadview(new RefreshHeadView(getActivity()));
        swipeRefreshLayout.setKeepTopRefreshingHead(false);  //刷新的时候是否显示Head顶部View
        swipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reLoadCloudCourseList(true);
            }
        });
        // The adapter starts empty; rows appear only after onRefreshAllCourseList passes a list to
        // initData.
        rv_cloud_lessons.setAdapter(cloudLessonsAdapter);
        cloudLessonsAdapter.setOnCloudCourseSignupClickListener(this);
    }

    private void initHeader(View headerView) {
        header = (RelativeLayout) headerView.findViewById(R.id.headerView);
        TextView loginButton = (TextView) headerView.findViewById(R.id.loginButton);
        TextView registerButton = (TextView) headerView.findViewById(R.id.registerButton);
        getLogin();
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

    }

    /**
     * Only hides the login/register header when a user is logged in; it never sets it visible
     * again. It runs at view creation and again on each onResume, so the header disappears after a
     * login made elsewhere.
     */
    private void getLogin() {
        if (UserDataUtils.isLogin()) {
            header.setVisibility(View.GONE);
        }

    }

    /**
     * Must run after initCategoryData has filled allCategoryList, because the menu's column count
     * and items come from that list.
     */
    private void initMenuData() {
        mMenu.setmMenuCount(allCategoryList.size());
        mMenu.setmShowCount(MENU_ITEM_SHOW_COUNT);
        mMenu.setShowCheck(true);
        mMenu.setmMenuTitleTextSize(titleTxtSize);
        mMenu.setmMenuTitleTextColor(getResources().getColor(R.color.txt_login_color));
        mMenu.setmMenuListTextSize(titleTxtSize);
        mMenu.setmMenuListTextColor(Color.BLACK);
        mMenu.setmMenuBackColor(getResources().getColor(R.color.white));
        mMenu.setmUpArrow(R.drawable.cloud_arrow_up);
        mMenu.setmDownArrow(R.drawable.cloud_arrow_down);
        mMenu.setShowDivider(false);
        mMenu.setmArrowMarginTitle(mArrowMarginTitleMargin);
        mMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
            @Override
            public void onSelected(View listview, int itemPosition, int tabPosition) {
                // The tab index follows allCategoryList: 0 is the type column, 1 the level column
                // and 2 the sort column.
                switch (tabPosition) {
                    case 1:
                        // Level filter takes the picked entry's id; the leading entry added in
                        // returnCategoryData has id 0, which matches the level 0 the request
                        // starts with, so picking it clears the level filter.
                        cloudCourseListRequest.setLevel(allCategoryList.get(tabPosition).get(itemPosition).getId());
                        reLoadCloudCourseList(true);
                        ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u5168\u90e8\u7ea7\u522b", "\u7ea7\u522b", allCategoryList.get(tabPosition).get(itemPosition).getName());
                        break;
                    case 2:
                        // The sort choice maps by row, not by the entries' ids: row 0 (id 0) sends
                        // isNewOrHot 1 and row 1 (id 1) sends isNewOrHot 2.
                        if (itemPosition == 0) {
                            cloudCourseListRequest.setIsNewOrHot(1);
                            ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u6700\u65b0", "\u6700\u65b0\u4e0a\u8bfe\u65f6\u95f4", "\u5177\u4f53\u4e0a\u8bfe\u65f6\u95f4");
                        } else if (itemPosition == 1) {
                            cloudCourseListRequest.setIsNewOrHot(2);
                            ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u6700\u70ed", "\u6700\u70ed\u4e0a\u8bfe\u65f6\u95f4", "\u5177\u4f53\u4e0a\u8bfe\u65f6\u95f4");
                        }
                        reLoadCloudCourseList(true);
                        initGridData();
                        break;
                    default:
                        // The type column filters by keyword, not by the type field: the type
                        // stays 0 and the picked id is sent as text, e.g. id 5 becomes keyword "5"
                        // and the leading entry becomes "0".
                        cloudCourseListRequest.setType(0);
                        cloudCourseListRequest.setKeyword(String.valueOf(allCategoryList.get(tabPosition).get(itemPosition).getId()));
                        reLoadCloudCourseList(true);
                        ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u5168\u90e8\u5206\u7c7b", "\u7c7b\u522b", allCategoryList.get(tabPosition).get(itemPosition).getName());
                        break;
                }
            }
        });
        mMenu.setmMenuItems(allCategoryList);
        //打开或关闭debug模式
        mMenu.setIsDebug(false);

    }


    private void initGridData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cloudCourseControl = new CloudCourseControl();
        cloudCourseControl.setCloudCourseDataListener(this);
        cloudCourseControl.getCategoryData();
        getBaseAppCompatActivity().showProgress();
    }

    @Override
    public void onResume() {
        // Each return to this screen refreshes the login header and reloads the list with the
        // current filters.
        super.onResume();
        getLogin();
        reLoadCloudCourseList(true);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 加载全部课程列表
     *
     * @param showProgress
     */
    private void reLoadCloudCourseList(boolean showProgress) {
        // Pull-to-refresh and menu picks pass true; showErrorCode passes false so a quiet reload
        // can follow a failed booking.
        if (showProgress) {
            getBaseAppCompatActivity().showProgress();
        }

        if (cloudCourseListRequest == null) {
            // Defaults for the first load: type 0, level 0, isNewOrHot 1 and playType 0, which
            // line up with the leading type entry, the leading level entry and the first sort row
            // shown as menu titles.
            cloudCourseListRequest = new CloudAllListBody();
            cloudCourseListRequest.setType(0);
            cloudCourseListRequest.setLevel(0);
            cloudCourseListRequest.setIsNewOrHot(1);
            cloudCourseListRequest.setPlayType(0);
        }

        if (cloudCoursePresenter == null) {
            cloudCoursePresenter = new CloudCoursePresenter(this);
        }
        // The result comes back through onRefreshAllCourseList or the error callbacks, not as a
        // return value.
        cloudCoursePresenter.getAllCloudListForCatgory(2, cloudCourseListRequest);
    }

    /**
     * Runs on every list result, so the row click listener is set again each time; it looks up the
     * row at click time, so it always reads the current data.
     */
    private void initData(List<CloudCourseListEntry.DataBean.SessionListBean> list) {
        cloudLessonsAdapter.setData(list);
        rv_cloud_lessons.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView parent, View view, int position) {

                final CloudCourseListEntry.DataBean.SessionListBean cloudclassInfoData = cloudLessonsAdapter.getItemPosition(position);
                // A null row from the adapter means no dialog is shown.
                if (null != cloudclassInfoData) {
                    ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u8bfe\u7a0b", "\u8bfe\u7a0b\u540d", cloudclassInfoData.getCourseTitle());
                    DialogUtils.showCloudClassSignUpDialog(getActivity(), cloudclassInfoData, getString(R.string.sign_up), new DialogUtils.OnClickSignUpDialogListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int button, TextView tv) {
                            // Signing up from this dialog books at once without the confirm step
                            // used by the row's sign-up button; tempDataBean is set first so
                            // onRefreshAllCourseList can show the success dialog after
                            // onBookedSuccess reloads.
                            if (UserDataUtils.Companion.isLogin()) {
                                tempDataBean = cloudclassInfoData;
                                cloudCoursePresenter.bookCourse(cloudclassInfoData, 2);
                                ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u62a5\u540d", "\u8bfe\u7a0b\u540d", cloudclassInfoData.getCourseTitle());
                            } else {
                                ZhugeSocialManager.customTrack(TutorApp.getInstance(), "\u4e91\u8bb2\u5802", "\u6ce8\u518c\u62a5\u540d", "\u8bfe\u7a0b\u540d", cloudclassInfoData.getCourseTitle());
                                // A guest is sent to sign in: the host activity is finished and
                                // HomeSigninActivity is started.
                                getActivity().finish();
                                startActivity(new Intent(getActivity(), HomeSigninActivity.class));
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onEnterInClass(@NonNull DialogInterface dialog, int button, TextView tv) {
                            cloudCoursePresenter.enterSessionRoom(cloudclassInfoData, 2);
                            ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u8fdb\u5165\u6559\u5ba4", "\u8bfe\u7a0b\u540d", cloudclassInfoData.getCourseTitle());
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancelClass(@NonNull DialogInterface dialog, int button, TextView tv) {
                            // Progress stays up until cancelCloudCourse returns, which dismisses
                            // it on every path.
                            getBaseAppCompatActivity().showProgress();
                            tempDataBean = cloudclassInfoData;
                            com.obleno.common.data.CloudCourseCancelRequest cloudCourseCancelRequest = new com.obleno.common.data.CloudCourseCancelRequest();
                            // Ids are sent as strings; the request's course id is filled from the
                            // session id, not from the client course id.
                            cloudCourseCancelRequest.setClientCourseId("" + (cloudclassInfoData.getClientCourseId()));
                            cloudCourseCancelRequest.setClientSn(UserDataUtils.Companion.getClientSn());
                            cloudCourseCancelRequest.setCourseId("" + cloudclassInfoData.getSessionId());
                            cloudCourseControl.cancelCloudCourse(cloudCourseCancelRequest);
                            ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u53d6\u6d88\u8bfe\u7a0b", "\u8bfe\u7a0b\u540d", cloudclassInfoData.getCourseTitle());
                            dialog.dismiss();
                        }

                        @Override
                        public void onShare(@NonNull DialogInterface dialog, int sessionId) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        mainActivity.getTime(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginButton:
                // Login goes through the host activity, while register is started here behind a
                // double-click guard.
                mainActivity.startHomeSigninActivity();
                ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u53f3\u4e0a\u767b\u5f55");
                break;
            case R.id.registerButton:
                if (!NoDoubleClickUtils.isDoubleClick()){
                    RenroNexUtils.registerIntent(getActivity());
                    ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u53f3\u4e0a\u6ce8\u518c");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void returnCategoryData(CloudCourseCategoryData.DataBean cloudCourseCategoryData, Entry.Status errorCode) {
        // With no category data the filter columns still get built, each holding only its leading
        // entry.
        if (cloudCourseCategoryData != null) {
            typeList = cloudCourseCategoryData.getTypeList();
            levelList = cloudCourseCategoryData.getLevelList();
        } else {
            typeList = new ArrayList<>();
            levelList = new ArrayList<>();
        }
        // Each column gets a leading entry with id 0, inserted at index 0, whose name also becomes
        // that column's default menu title.
        CloudCourseCategoryData.CategoryParent type = new CloudCourseCategoryData.CategoryParent();
        type.setId(0);
        type.setName(getString(R.string.category_type));
        typeList.add(0, type);

        CloudCourseCategoryData.CategoryParent level = new CloudCourseCategoryData.CategoryParent();
        level.setId(0);
        level.setName(getString(R.string.category_level));
        levelList.add(0, level);
        allCategoryList = new ArrayList<>();
        initCategoryData();
        // Without an error, or when no base activity is available, the host's loading view is
        // hidden; otherwise the status is handed to the activity's error handling.
        if (null == errorCode || getBaseAppCompatActivity() == null) {
            mainActivity.showLoadingView(false);
        } else {
            StatusCode statusCode = new StatusCode(getActivity());
            statusCode.code = errorCode.getCode();
            statusCode.msg = errorCode.getMsg();
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }

    @Override
    public void cancelCloudCourse(CloudCourseCancelData.DataBean cloudCourseCancel, Entry.Status errorCode) {
        // Success is only a non-null result whose status text equals "OK"; anything else with an
        // error status goes to the activity's error handling, and with no error status nothing is
        // shown.
        if (null != cloudCourseCancel && "OK".equals(cloudCourseCancel.getStatu())) {
            String waitTimeStr = "";
            if (tempDataBean != null) {
                // The course date is formatted into the confirmation text; with no pending course
                // the date part is empty.
                waitTimeStr = DateFormatUtils.datesFormater(tempDataBean.getCourseDate());
            }
            DialogUtils.showConfirmDialogIcon(getActivity(), R.drawable.success_dialog_icon, getString(R.string.tips_cancel_cloud_lesson) + "\n" + waitTimeStr + " " + getString(R.string.cancel_cloud_lesson_sucess), null, new DialogUtils.OnClickDialogListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int button) {
                    dialog.dismiss();
                }
            });
            cloudLessonsAdapter.cancelBookSucessData(tempDataBean);
        } else if (errorCode != null && getBaseAppCompatActivity() != null) {
            StatusCode statusCode = new StatusCode(getActivity());
            statusCode.code = errorCode.getCode();
            statusCode.msg = errorCode.getMsg();
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
        // Cleared on every path so a later list refresh does not take this course as a new booking
        // and show the sign-up success dialog.
        tempDataBean = null;
        getBaseAppCompatActivity().dismissProgress();
    }

    private void initCategoryData() {

        // Titles are filled per column below; the third default is then replaced by the first sort
        // row's name.
        String[] title = new String[]{"", "", "全部"};
        // Adding type before level fixes the tab order that the menu listener's switch depends on.
        if (typeList != null) {
            allCategoryList.add(typeList);
            title[0] = typeList.get(0).getName();
        }
        if (levelList != null) {
            allCategoryList.add(levelList);
            title[1] = levelList.get(0).getName();
        }
        List<CloudCourseCategoryData.CategoryParent> sortByList = new ArrayList<>();

        // Builds the two sort rows: id 0 for creation time and id 1 for popularity.
        for (int x = 0; x < 2; x++) {
            CloudCourseCategoryData.CategoryParent sort = new CloudCourseCategoryData.CategoryParent();
            if (x == 0) {
                sort.setId(0);
                sort.setName(getString(R.string.sort_create_time));
            } else if (x == 1) {
                sort.setId(1);
                sort.setName(getString(R.string.sort_hot));
            }
            sortByList.add(sort);
        }
        allCategoryList.add(sortByList);
        title[2] = sortByList.get(0).getName();
        mMenu.setDefaultMenuTitle(title);
        initMenuData();
    }

    /**
     * 报名按钮被点击
     *
     * @param view
     * @param dataBean
     */
    @Override
    public void onCloudCourseSignupClickListener(View view, final CloudCourseListEntry.DataBean.SessionListBean dataBean) {
        if (UserDataUtils.Companion.isLogin()) {
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.confir_signup), getString(R.string.dialog_yes), getString(R.string.dialog_no), new DialogUtils.OnClickDialogListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int button) {
                    if (button == 0) {
                        tempDataBean = dataBean;
                        cloudCoursePresenter.bookCourse(dataBean, 2);
                        ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u62a5\u540d", "\u8bfe\u7a0b\u540d", dataBean.getCourseTitle());
                        dialog.dismiss();
                    } else if (button == 1) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            getActivity().finish();
            startActivity(new Intent(getActivity(), HomeSigninActivity.class));
        }
    }

    @Override
    public void onEnterInCloudCourseClickListener(View view, CloudCourseListEntry.DataBean.SessionListBean dataBean) {

        // The presenter answers with onEnterTMPlusRoom or onEnterTMRoom, which start the
        // classroom.
        cloudCoursePresenter.enterSessionRoom(dataBean, 2);
        ZhugeSocialManager.customTrack(getActivity(), "\u4e91\u8bb2\u5802", "\u8fdb\u5165\u6559\u5ba4", "\u8bfe\u7a0b\u540d", dataBean.getCourseTitle());
    }

    @Override
    public void onEnterTMPlusRoom(String userId) {
        enterLorviDor(userId);
    }

    /**
     * Sets the static log service address on SienaConfig before the room activity starts, then
     * passes the given id under the "userId" extra.
     */
    public void enterLorviDor(String roomId) {
        TutorSetting tutorSetting = TutorSetting.getInstance(getActivity());
        GreenDayAppConfigData.DataBean config = tutorSetting.getObject(GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
        // With no stored app config the log address is left as it was.
        if (config != null) {
            if (!TextUtils.isEmpty(config.getLogServiceServer())) {
                com.selmelia.siena.SienaConfig.LOG_SERVICE_URI = config.getLogServiceServer();
            } else {
                com.selmelia.siena.SienaConfig.LOG_SERVICE_URI = "https://api.meeting-logs.example";
            }
            // Host type 3 overrides both the configured and the default address.
            if (HostManager.getInstance().getHostType() == 3) {//stage 环境使用 stage 日志服务器
                com.selmelia.siena.SienaConfig.LOG_SERVICE_URI = "https://api-stage.meeting-logs.example";
            }
        }

        Intent intent_media = new Intent(getActivity(), TMPlusRoomActivity.class);
        intent_media.putExtra("userId", roomId);
        getActivity().startActivity(intent_media);
    }

    @Override
    public void onEnterTMRoom(EnterCloudCourseEntry.DataBean data) {
        // Hands the entry data to SessionRoomControl with an empty second argument to start the
        // meeting.
        SessionRoomControl sessionRoomControl = new SessionRoomControl(getBaseAppCompatActivity());
        sessionRoomControl.startTutorMeetInit(data, "");
    }

    @Override
    public void onRefreshBookedList(List<CloudCourseListEntry.DataBean.SessionListBean> booklist) {

    }

    @Override
    public void onRefreshAllCourseList(List<CloudCourseListEntry.DataBean.SessionListBean> list) {
        // Ends the pull-to-refresh animation and the progress before binding the new list.
        swipeRefreshLayout.refreshComplete();
        getBaseAppCompatActivity().dismissProgress();
        initData(list);
        // A pending course here means the reload was triggered by onBookedSuccess, so the row is
        // marked booked and the success dialog is shown once, then the pending course is cleared.
        if (tempDataBean != null) {
            cloudLessonsAdapter.addBookSucessData(tempDataBean);
            String waitTimeStr = "";
            if (tempDataBean != null) {
                waitTimeStr = DateFormatUtils.datesFormater(tempDataBean.getCourseDate());
            }
            DialogUtils.showConfirmDialogIcon(getActivity(), R.drawable.success_dialog_icon, getString(R.string.sign_up_success) + "\n" + waitTimeStr + "\n" + getString(R.string.tips_three_minutes), null, new DialogUtils.OnClickDialogListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int button) {
                    dialog.dismiss();
                }
            });
            tempDataBean = null;
        }
    }

    @Override
    public void onBookedListVisiable(boolean visable) {
        // When the presenter reports that a list should be hidden, the adapter's list is emptied
        // in place and the rows are redrawn.
        if (!visable) {
            cloudLessonsAdapter.getDataList().clear();
            cloudLessonsAdapter.notifyDataSetChanged();
            getBaseAppCompatActivity().dismissProgress();

        }

    }

    @Override
    public void onAllListVisiable(boolean visable) {
        // Same as onBookedListVisiable but leaves the progress indicator alone.
        if (!visable) {
            cloudLessonsAdapter.getDataList().clear();
            cloudLessonsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBookedSuccess() {
        reLoadCloudCourseList(true);
    }

    @Override
    public void showLoadingDialog(boolean isCanCancel) {
        getBaseAppCompatActivity().showProgress();
    }

    @Override
    public void dismissLoadingDialog() {
        getBaseAppCompatActivity().dismissProgress();
    }

    @Override
    public void showLoadingDialog() {
        getBaseAppCompatActivity().showProgress();
    }

    @Override
    public void showErrorCode(Entry.Status errorCode) {
        // After a failed booking the list reloads without the progress indicator; tempDataBean is
        // cleared right after the reload call, so that reload does not show the sign-up success
        // dialog.
        swipeRefreshLayout.refreshComplete();
        if (tempDataBean != null) {
            reLoadCloudCourseList(false);
        }
        tempDataBean = null;
        // The status goes to the activity's error handling only when both an error status and a
        // base activity are present.
        if (errorCode == null || getBaseAppCompatActivity() == null) {
        } else {
            StatusCode statusCode = new StatusCode(getActivity());
            statusCode.code = errorCode.getCode();
            statusCode.msg = errorCode.getMsg();
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }

    @Override
    public void showDefaultError() {
        getBaseAppCompatActivity().dismissProgress();
        tempDataBean = null;

    }
}
