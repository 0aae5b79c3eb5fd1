/*
 * Shows a bar of text tabs and chooses which tab is selected at start-up from login, client status
 * and app configuration. Every tab change is reported to the hosting activity, which must
 * implement OnTabSelectedListener, or onAttach throws. onCreateView binds the tabs, sets their
 * visibility and loads the config bean that onViewCreated then uses to pick the first tab. Both
 * start-up and clicks go through updateContentFragment, which notifies the listener and keeps
 * selectId and preSelectId; preTabSelected uses preSelectId to restore an earlier highlight. A
 * broadcast receiver, registered in onStart and removed in onDestroy, refreshes the device test
 * status image.
 */
package com.selmelia.renronex_android.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.GreenDayAppConfigData;

public class TabFragment extends Fragment implements View.OnClickListener {

    private TextView tabInviteText;
    private TextView tabReservationText,tabToeicText,tabScheduleText,tabVocabularyText;
    private TextView tabDemoText;
    private ImageView testStatusImage;
    private TextView tabSettingText;
    private TextView tabCloudCourseText;

    /**
     * The hosting activity, set in onAttach; updateContentFragment calls it without a null check,
     * so the fragment must be attached first.
     */
    private OnTabSelectedListener listener;

    /**
     * Id of the highlighted tab. It starts at 0, which no resource id equals, so the first
     * updateContentFragment call always reaches the listener.
     */
    private int selectId;
    //记录前一个点击Id，返回的时候显示前一个界面
    private int preSelectId;
    private TestStatusReceiver testStatusReceiver;

    /**
     * All ten tabs in one array, used both to attach the click listener and to set the single
     * highlighted tab.
     */
    private TextView[] textViewArray;
    private TextView tabFreeSessionText;
    private TextView tabPersonlCenterText;

    /**
     * App config read in showTabCloudCourse. It is null when nothing is stored, which hides the
     * cloud course tab and skips the cloud course start-up branch.
     */
    private GreenDayAppConfigData.DataBean dataBean;
    private AppSetting appSetting;

    public TabFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppSetting is needed later in onCreateView and setTestStatus, which both run after
        // onCreate.
        appSetting = AppSetting.getInstance(getActivity());
        preSelectId = -1;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_fragment, container, false);
        tabInviteText = (TextView) rootView.findViewById(R.id.tabInviteText);
        tabDemoText = (TextView) rootView.findViewById(R.id.tabDemoText);
        tabReservationText = (TextView) rootView.findViewById(R.id.tabReservationText);
        tabToeicText = (TextView) rootView.findViewById(R.id.tabToeicText);
        tabScheduleText = (TextView) rootView.findViewById(R.id.tabScheduleText);
        tabVocabularyText = (TextView) rootView.findViewById(R.id.tabVocabularyText);
        tabFreeSessionText = (TextView) rootView.findViewById(R.id.tabFreeSessionText);

        testStatusImage = (ImageView) rootView.findViewById(R.id.testStatusImage);
        tabSettingText = (TextView) rootView.findViewById(R.id.tabSettingText);
        tabCloudCourseText = (TextView) rootView.findViewById(R.id.tabCloudCourseText);
        tabPersonlCenterText = (TextView) rootView.findViewById(R.id.tabPersonlCenterText);

        // The invite tab starts hidden for every locale; only onViewCreated's CN invitee branch
        // shows it again.
        tabInviteText.setVisibility(View.GONE);

        // Outside CN the vocabulary tab follows the IS_SHOWWORDS setting and is shown only for 1;
        // in CN it keeps its layout visibility.
        if (!SettingUtils.isCN(getContext())) {//CN 不显示，JP 根据情况
            int isShow = appSetting.readInteger("IS_SHOWWORDS", 0);
            if (isShow == 1) {
                tabVocabularyText.setVisibility(View.VISIBLE);
            } else {
                tabVocabularyText.setVisibility(View.GONE);
            }
            tabInviteText.setVisibility(View.GONE);
        }

        showTabCloudCourse();

        // The TOEIC tab is always hidden here, though it still gets a click listener below.
        tabToeicText.setVisibility(View.GONE);
        textViewArray = new TextView[]{tabInviteText,tabDemoText, tabReservationText,tabToeicText,tabScheduleText,tabVocabularyText,tabFreeSessionText,tabSettingText,tabCloudCourseText,tabPersonlCenterText};
        for (TextView textView : textViewArray) {
            textView.setOnClickListener(this);
        }

        return rootView;
    }

    /**
     * The cloud course tab needs both the cloudCourse flag in the stored config bean and a tablet
     * device; for example, a phone with the flag on still hides it. The bean is looked up by its
     * class's simple name and kept in dataBean for onViewCreated.
     */
    private void showTabCloudCourse() {
        TutorSetting tutorSetting = TutorSetting.getInstance(getActivity());
        dataBean = tutorSetting.getObject(GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
        if (dataBean != null && dataBean.getCloudCourse()) {
            tabCloudCourseText.setVisibility(View.VISIBLE);
        } else {
            tabCloudCourseText.setVisibility(View.GONE);
        }

        if(!RenroNexUtils.isTabletDevice(getActivity())){
            tabCloudCourseText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check stops repeated onStart calls from registering a second receiver; the
        // receiver stays registered until onDestroy.
        if (testStatusReceiver == null) {
            testStatusReceiver = new TestStatusReceiver();
            IntentFilter intentFilter = new IntentFilter("TEST_STATUS_ACTION");
            getActivity().registerReceiver(testStatusReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (testStatusReceiver != null) getActivity().unregisterReceiver(testStatusReceiver);
    }

    /**
     * Hides the test status image for statuses 1 and 2. INVISIBLE keeps the image's space in the
     * layout. Any other status leaves the image as it is, so this method never shows it.
     */
    private void setTestStatus() {
        switch (appSetting.getDeviceTestStatus()) {
            case 1:
                testStatusImage.setVisibility(View.INVISIBLE);
                break;
            case 2:
                testStatusImage.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Start-up tab: a logged-out user gets free session. A logged-in user gets cloud course
        // when it is enabled and client status is not 1, and reservation when status is 1.
        // Otherwise an MGM invitee with valid invitee session data gets free session outside CN or
        // the invite tab in CN, and everyone else gets free session. All of these pass zhuge
        // false, unlike clicks.
        if (!MobileApi.getInstance(getActivity()).isLogin()) {
            if (!getActivity().getPackageName().equals(TutorApp.PACKAGE_NAME_JAPAN)) {
            }
            updateContentFragment(tabFreeSessionText.getId(),false,false);
            tabPersonlCenterText.setVisibility(View.GONE);
        } else
        if (dataBean != null && dataBean.getCloudCourse() && UserDataUtils.Companion.getClientStatus() != 1) {
            //显示云课堂，默认显示云课堂
            updateContentFragment(tabCloudCourseText.getId(),false,false);
            tabSettingText.setVisibility(View.VISIBLE);
        } else {
            tabSettingText.setVisibility(View.VISIBLE);
            // Client status 1 also refreshes the test status image and hides the demo tab.
            if ( UserDataUtils.Companion.getClientStatus() == 1) {
                setTestStatus();
                tabDemoText.setVisibility(View.GONE);
                updateContentFragment(tabReservationText.getId(), false,false);
            } else {
                if (TutorSetting.getInstance(getActivity()).getUserInfo().getMgmInvitee()) {
                    if (appSetting.getValidInviteeSessionInfoData() !=null) {
                        if (!SettingUtils.isCN(getContext())) {//CN 显示，JP 不显示
                            updateContentFragment(tabFreeSessionText.getId(),false,false);
                        }else{
                            // The invite tab has to be made visible here because onCreateView hid
                            // it.
                            tabInviteText.setVisibility(View.VISIBLE);
                            updateContentFragment(tabInviteText.getId(),false,false);
                        }
                    } else {
                        updateContentFragment(tabFreeSessionText.getId(),false,false);
                    }
                } else {
                    updateContentFragment(tabFreeSessionText.getId(),false,false);
                }
            }
        }

        // Personal center ends hidden on every path, which repeats the logged-out hide above.
        tabPersonlCenterText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(final View view) {
        // Clicks pass zhuge true and never ask for the booking view.
        updateContentFragment(view.getId(),false,true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked at attach time, so a host that is not a listener fails before any tab is
        // selected.
        if (!(activity instanceof OnTabSelectedListener)) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement TabFragment.OnTabSelectedListener");
        }
        listener = (OnTabSelectedListener) activity;



    }

    /**
     * 前一个如果也是TAB位置则跳到界面
     */
    public void preTabSelected() {
        // Restores only the highlight and selectId, never calling the listener, and leaves
        // preSelectId as it was. Per tab: invite needs MGM invitee status; reservation, TOEIC and
        // schedule need login plus client status 1; vocabulary needs login only; cloud course,
        // free session, personal center and setting always restore. Example: after free session
        // then setting, this re-highlights free session.
        if (preSelectId == selectId || preSelectId == -1){//当前位置等于点击位置,或者初始化的位置
            //不处理
        }else{
            switch (preSelectId){
                case   R.id.tabInviteText://优惠劵页面
                    if (TutorSetting.getInstance(getActivity()).getUserInfo().getMgmInvitee()) {
                        setTextViewSelected(preSelectId);
                        selectId = preSelectId;
                    }
                    break;
                case R.id.tabReservationText:
                    if (MobileApi.getInstance(getActivity()).isLogin() && UserDataUtils.Companion.getClientStatus() == 1) {
                        setTextViewSelected( preSelectId );
                        selectId = preSelectId;
                    }
                    break;
                case   R.id.tabToeicText:
                    if (MobileApi.getInstance(getActivity()).isLogin() && UserDataUtils.Companion.getClientStatus() == 1) {
                        setTextViewSelected(preSelectId);
                        selectId = preSelectId;
                    }
                    break;
                case   R.id.tabScheduleText:
                    if (MobileApi.getInstance(getActivity()).isLogin() && UserDataUtils.Companion.getClientStatus() == 1) {
                        setTextViewSelected(preSelectId);
                        selectId = preSelectId;
                    }
                    break;
                case   R.id.tabVocabularyText:
                    if (MobileApi.getInstance(getActivity()).isLogin()) {
                        setTextViewSelected(preSelectId);
                        selectId = preSelectId;
                    }
                    break;
                case R.id.tabCloudCourseText:
                    setTextViewSelected(preSelectId);
                    selectId = preSelectId;
                    break;
                case R.id.tabFreeSessionText:
                    setTextViewSelected(preSelectId);
                    selectId = preSelectId;
                    break;
                case R.id.tabPersonlCenterText:
                    setTextViewSelected(preSelectId);
                    selectId = preSelectId;
                    break;
                case R.id.tabSettingText:
                    setTextViewSelected( preSelectId );
                    selectId = preSelectId;
                    break;
            }
        }
    }
    /**
     * Updates the main content {@link android.widget.FrameLayout} with the corresponding fragment
     * when the user has made a selection on the {@link TabFragment}.
     *
     * @param id The ID of the selected object, which corresponds to the ID of the
     * <code>resource</code> that was used to generate the <code>fragment</code>
     */
    public void updateContentFragment(final int id,boolean isShowSubscribeClass, boolean zhuge) {
        // Choosing the current tab again only opens the booking view, and only when asked. A
        // different id always reaches the listener first, even when a guarded case below then
        // leaves the highlight and selectId unchanged, e.g. reservation while client status is not
        // 1.
        if (id == selectId ){//当前位置等于点击位置
            if (isShowSubscribeClass) listener.onShowBook();
        }else {
            listener.onTabSelected(id, isShowSubscribeClass, zhuge);
            // Only the invite and setting tabs record the previous tab, so preTabSelected can step
            // back from them. Example: with free session selected, choosing setting makes
            // preSelectId free session and selectId setting.
            switch (id) {
                case R.id.tabInviteText://优惠劵页面
                    setTextViewSelected(id);
                    preSelectId = selectId;
                    selectId = id;
                    break;
                case R.id.tabReservationText:
                    if (MobileApi.getInstance(getActivity()).isLogin() && UserDataUtils.Companion.getClientStatus() == 1) {
                        setTextViewSelected(id);
                        selectId = id;
                    }
                    break;
                case R.id.tabToeicText:
                    if (MobileApi.getInstance(getActivity()).isLogin() && UserDataUtils.Companion.getClientStatus() == 1) {
                        setTextViewSelected(id);
                        selectId = id;
                    }
                    break;
                case R.id.tabScheduleText:
                    if (MobileApi.getInstance(getActivity()).isLogin() && UserDataUtils.Companion.getClientStatus() == 1) {
                        setTextViewSelected(id);
                        selectId = id;
                    }
                    break;
                case R.id.tabVocabularyText:
                    // Here vocabulary needs client status 1 as well as login, unlike in
                    // preTabSelected.
                    if (MobileApi.getInstance(getActivity()).isLogin() && UserDataUtils.Companion.getClientStatus() == 1) {
                        setTextViewSelected(id);
                        selectId = id;
                    }
                    break;
                case R.id.tabCloudCourseText:
                    setTextViewSelected(id);
                    selectId = id;
                    break;
                case R.id.tabFreeSessionText:
                    setTextViewSelected(id);
                    selectId = id;
                    break;
                case R.id.tabPersonlCenterText:
                    setTextViewSelected(id);
                    selectId = id;
                    break;
                case R.id.tabSettingText:
                    setTextViewSelected(id);
                    preSelectId = selectId;
                    selectId = id;
                    break;
            }
        }
    }

    /**
     * Each TEST_STATUS_ACTION broadcast re-reads the device test status from AppSetting.
     */
    private class TestStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            setTestStatus();
        }
    }
    /**
     * 设置当前点击颜色
     */
    private void setTextViewSelected(int Rid) {
        // When Rid matches a tab, exactly one tab ends selected; an id not in the array clears
        // every highlight.
        for (TextView textView : textViewArray) {
            if (Rid == textView.getId()) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
        }
    }

    /**
     * Implemented by the hosting activity. onTabSelected gets the new tab's view id, the booking
     * flag and the zhuge flag; onShowBook is called when the current tab is chosen again with the
     * booking flag set.
     */
    public interface OnTabSelectedListener {

        void onTabSelected(final int resource, final boolean isbook, boolean zhuge);
        void onShowBook();
    }
}
