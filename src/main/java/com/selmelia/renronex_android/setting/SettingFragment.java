/*
 * Settings screen shown as a full-screen fragment: it lays out reminder switches, a device test
 * row, account, about and logout rows, and a language picker page, and hides sections according to
 * login and contract state. Flipping a reminder switch shows progress and asks the push manager to
 * update that channel. The result comes back through onUpdateSuccess or onUpdateFailed, which post
 * a message to mHandler; the stored AppSetting flag is flipped only on success, and the switches
 * are redrawn from storage either way. While the progress dialog shows, it acts as a lock, and
 * further switch changes are reverted. A broadcast receiver registered in onStart keeps the device
 * test label current, and the language page is swapped in through the ViewSwitcher with a child
 * fragment that reports picks back through complete.
 */
package com.selmelia.renronex_android.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.kyleduo.switchbutton.SwitchButton;
import com.selmelia.business.module.startup.StartUtils;
import com.selmelia.getuilibrary.PushManager;
import com.selmelia.getuilibrary.ipush.IUpdateRemindClassListener;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.base.ErrorHandle;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;
import com.selmelia.renronex_android.setting.dao.OnUserSelectLanguageInterface;
import com.selmelia.renronex_android.utils.NoDoubleClickUtils;
import com.selmelia.renronex_android.utils.TransferUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.tutortool.base.StatusCode;
import com.ralbevo.androidcore.apisdk.net.UserTransferTool;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements four listener interfaces so that the switches, the clickable rows, the language child
 * fragment and the push manager all call back into this one instance.
 */
public class SettingFragment extends BaseFullScreenFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnUserSelectLanguageInterface, IUpdateRemindClassListener {

    public static final String TAG = "SettingFragment";
    /**
     * Action name that TestStatusReceiver is registered for in onStart; any broadcast with it
     * makes the device test label reread the stored status.
     */
    public static final String TEST_STATUS_ACTION = "TEST_STATUS_ACTION";
    private TextView textFiveHour, textOneHour, textFifteenMin, textSixtyFiveMin;
    private TextView textTestStatus, textAppVersion, textAccountInfo;
    private TextView titleText, completeTV;
    private ImageView imageTestStatus, closeImage, backIV;
    private RelativeLayout relativeDeviceTest, relativeSixtyFiveMin, relativeSelmeLia, relativeLogout, relativeLanguageSetting,languageRL;
    private LinearLayout linearNotification, linearDevice, linearAccount;
    /**
     * These switches mirror the four stored reminder flags in AppSetting and are rewritten from
     * storage after every push update result, so a user's change only sticks if the update
     * succeeded.
     */
    private SwitchButton switchFiveHour, switchOneHour, switchFifteenMin, switchSixtyFiveMin;
    private TextView aboutTextView;
    private ScrollView contentScroll;
    private MainActivity mainActivity;
    private TestStatusReceiver testStatusReceiver;
    private AudioManager audioManager;
    private MobileApi mobileApi;
    private AppSetting appSetting;
    private TutorSetting tutorSetting;
    private View viewDeviceTest, viewSixtyFiveMin;
    private ViewSwitcher viewSwitcher;

    /**
     * Rebuilt each time the language page opens, and registered to report the chosen language to
     * complete.
     */
    private ChangeLanguageFragment mChangeLanguageFragment;
    /**
     * Last language reported by the child fragment; it stays null until one is picked, and the
     * Done click does nothing while it is empty.
     */
    private String userSelectedLanguage;
    /**
     * Message codes for mHandler: success is 0 and failed is 1.
     */
    private final int success = 0, failed = 1;
    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * the fragment, and push results posted from onUpdateSuccess or onUpdateFailed are handled
     * there before any view is touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case success:
                    // Redraws the switches from storage while progress is still showing; if
                    // setChecked raises onCheckedChanged, the guard there sees the progress and
                    // only reapplies the stored value instead of sending another update.
                    setNotifySetting();
                    setViewStatus();
                    getBaseAppCompatActivity().dismissProgress();
                    break;
                // On failure the stored flag was left unchanged, so setNotifySetting below moves
                // the switch back. Example: the stored five-hour reminder is on, the user turns it
                // off, the update fails, and the switch returns to on.
                case failed:
                    StatusCode statusCode = new StatusCode(getActivity());
                    statusCode.code = ErrorHandle.ERROR_CODE_100006;
                    getBaseAppCompatActivity().doErrorHandle(statusCode);
                    setViewStatus();
                    setNotifySetting();
                    getBaseAppCompatActivity().dismissProgress();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public SettingFragment() {
    }

    /**
     * Factory with an empty argument bundle; nothing is read from the arguments.
     */
    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mainActivity stays null for any other host; the close, device test and logout clicks
        // call through it.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mobileApi = MobileApi.getInstance(getActivity());
        appSetting = AppSetting.getInstance(getActivity());
        tutorSetting = TutorSetting.getInstance(getActivity());
        // Registers this fragment for update results, so calls to updateAllChannel from
        // onCheckedChanged report back to onUpdateSuccess or onUpdateFailed.
        PushManager.getInstance().setUpdateRemindClassListener(this);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_setting_main, container, false);
        closeImage = (ImageView) parentView.findViewById(R.id.closeImage);
        linearNotification = (LinearLayout) parentView.findViewById(R.id.linearNotification);
        textFiveHour = (TextView) parentView.findViewById(R.id.textFiveHourNotify);
        textOneHour = (TextView) parentView.findViewById(R.id.textOneHourNotify);
        textFifteenMin = (TextView) parentView.findViewById(R.id.textFifteenMinNotify);
        textSixtyFiveMin = (TextView) parentView.findViewById(R.id.textSixtyFiveMinNotify);
        switchFiveHour = (SwitchButton) parentView.findViewById(R.id.switchFiveHourNotify);
        switchOneHour = (SwitchButton) parentView.findViewById(R.id.switchOneHourNotify);
        switchFifteenMin = (SwitchButton) parentView.findViewById(R.id.switchFifteenMinNotify);
        relativeSixtyFiveMin = (RelativeLayout) parentView.findViewById(R.id.relativeSixtyFiveMinNotify);
        switchSixtyFiveMin = (SwitchButton) parentView.findViewById(R.id.switchSixtyFiveMinNotify);
        viewSixtyFiveMin = parentView.findViewById(R.id.viewSixtyFiveMinNotify);
        linearDevice = (LinearLayout) parentView.findViewById(R.id.linearDevice);
        viewDeviceTest = parentView.findViewById(R.id.viewDeviceTest);
        relativeDeviceTest = (RelativeLayout) parentView.findViewById(R.id.relativeDeviceTest);
        imageTestStatus = (ImageView) parentView.findViewById(R.id.imageTestStatus);
        textTestStatus = (TextView) parentView.findViewById(R.id.textTestStatus);
        relativeSelmeLia = (RelativeLayout) parentView.findViewById(R.id.relativeSelmeLia);
        relativeLanguageSetting = (RelativeLayout) parentView.findViewById(R.id.relativeLanguageSetting);
        relativeLanguageSetting.setVisibility(View.GONE); //将语言设置隐藏
        languageRL = (RelativeLayout) parentView.findViewById(R.id.rl_language);
        completeTV = (TextView) parentView.findViewById(R.id.tv_complete);
        titleText = (TextView) parentView.findViewById(R.id.titleText);
        contentScroll = (ScrollView) parentView.findViewById(R.id.contentScroll);
        backIV = (ImageView) parentView.findViewById(R.id.iv_back);
        viewSwitcher = (ViewSwitcher) parentView.findViewById(R.id.viewSwitch);
        textAppVersion = (TextView) parentView.findViewById(R.id.textAppVersion);
        textAccountInfo = (TextView) parentView.findViewById(R.id.textAccountInfo);
        linearAccount = (LinearLayout) parentView.findViewById(R.id.linearAccount);
        relativeLogout = (RelativeLayout) parentView.findViewById(R.id.relativeLogout);

        // The saved language defaults to an empty string, so the Done button starts disabled only
        // when a value was saved and it equals the device locale's country code.
        if(Locale.getDefault().getCountry().equals(SettingUtils.getData(getContext(),"SETTING_LANGUAGE",""))){
            completeViewCanSelect(false);
        }
        // Section visibility: a logged-out user loses notifications, account and device test; a
        // logged-in user without a contract in service loses only notifications; with a contract,
        // the sixty-five minute row is also hidden unless the tutor setting reports a power
        // session.
        if (!mobileApi.isLogin()) {
            linearNotification.setVisibility(View.GONE);
            linearAccount.setVisibility(View.GONE);
            viewDeviceTest.setVisibility(View.GONE);
            relativeDeviceTest.setVisibility(View.GONE);
        } else {
            if (!ContractInfoSingleton.getSingleton().isContractInService()) {
                linearNotification.setVisibility(View.GONE);
            } else {
                if (!tutorSetting.isPowerSession()) {
                    relativeSixtyFiveMin.setVisibility(View.GONE);
                    viewSixtyFiveMin.setVisibility(View.GONE);
                }
                // The ripple on the device test row is only added for users with a contract in
                // service.
                getBaseAppCompatActivity().setMaterialRippleLayout(relativeDeviceTest);
            }
            if (tutorSetting.getUserInfo() != null) {
                textAccountInfo.setText(tutorSetting.getUserInfo().getAccount());
            }
        }

        // Switch states are set before the listeners are attached below, so loading the stored
        // values never starts a push update.
        switchFiveHour.setChecked(appSetting.isNotifyFiveHour());
        switchOneHour.setChecked(appSetting.isNotifyOneHour());
        switchFifteenMin.setChecked(appSetting.isNotifyFifteenMin());
        switchSixtyFiveMin.setChecked(appSetting.isNotifySixtyFiveMin());

        setNotifySetting();
        switchFiveHour.setOnCheckedChangeListener(this);
        switchOneHour.setOnCheckedChangeListener(this);
        switchFifteenMin.setOnCheckedChangeListener(this);
        switchSixtyFiveMin.setOnCheckedChangeListener(this);
        textAppVersion.setText(RenroNexUtils.getAppVersion(getActivity()));
        aboutTextView = (TextView) parentView.findViewById(R.id.aboutTextView);
        setTestStatus();

        getBaseAppCompatActivity().setMaterialRippleLayout(relativeSelmeLia);
        getBaseAppCompatActivity().setMaterialRippleLayout(relativeLogout);
        backIV.setOnClickListener(this);
        completeTV.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        relativeSelmeLia.setOnClickListener(this);
        relativeDeviceTest.setOnClickListener(this);
        relativeLogout.setOnClickListener(this);

        // Hands the content and root views to the full-screen base class, together with the
        // zoom-in and zoom-out animations used for the content.
        setMainContentView(parentView.findViewById(R.id.contentRelative), R.anim.zoom_in, R.anim.zoom_out, false);
        setBackgroundView(parentView.findViewById(R.id.rootRelative));
        return parentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered on the host activity, so test results broadcast while this
        // screen is visible update the label at once.
        testStatusReceiver = new TestStatusReceiver();
        IntentFilter intentFilter = new IntentFilter(TEST_STATUS_ACTION);
        getActivity().registerReceiver(testStatusReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from the same activity it was registered on in onStart.
        getActivity().unregisterReceiver(testStatusReceiver);
    }

    /**
     * Maps the stored device test status to the label. 0 shows the marker icon and the not-tested
     * text in the highlight color. 1 and 2 hide the icon and show succeeded or failed in the
     * normal text color. Any other value leaves the label untouched.
     */
    private void setTestStatus() {
        switch (appSetting.getDeviceTestStatus()) {
            case 0:
                imageTestStatus.setVisibility(View.VISIBLE);
                textTestStatus.setText(getString(R.string.nonTest));
                textTestStatus.setTextColor(Color.parseColor("#ff5555"));
                break;
            case 1:
                imageTestStatus.setVisibility(View.INVISIBLE);
                textTestStatus.setText(getString(R.string.testSucceed));
                textTestStatus.setTextColor(Color.parseColor("#4a4a4a"));
                break;
            case 2:
                imageTestStatus.setVisibility(View.INVISIBLE);
                textTestStatus.setText(getString(R.string.testFailed));
                textTestStatus.setTextColor(Color.parseColor("#4a4a4a"));
                break;
            default:
                break;
        }
    }

    /**
     * Called by the language child fragment with each pick. The final if/else decides the outcome:
     * Done is enabled only when the pick differs from the saved SETTING_LANGUAGE value. For
     * example, with "SYSTEM" saved, picking "SYSTEM" disables it, while picking any other code
     * enables it.
     */
    @Override
    public void complete(String language) {
        userSelectedLanguage = language;
        if(Locale.getDefault().getCountry().equals(SettingUtils.getData(getContext(),"SETTING_LANGUAGE",""))){
            completeViewCanSelect(false);
        }
        if(userSelectedLanguage.equals(SettingUtils.getData(getContext(),"SETTING_LANGUAGE",""))){
            completeViewCanSelect(false);
        }else{
            completeViewCanSelect(true);
        }
    }
    /**
     * Selected and clickable are switched together, so a disabled Done both looks unselected and
     * ignores taps.
     */
    private void completeViewCanSelect(boolean canSelect){
        completeTV.setSelected(canSelect);
        completeTV.setClickable(canSelect);
    }
    /**
     * Ignores results that arrive after the fragment is removed or when no progress is showing, so
     * only an update started from this screen is applied. Only the first channel key found is
     * handled, checked in the order five hour, one hour, fifteen minutes, sixty-five minutes. A
     * true value flips and saves the stored flag, so it now matches the switch the user already
     * moved; in every case the success message then triggers a redraw.
     */
    @Override
    public void onUpdateSuccess(HashMap<String, Boolean> map) {
        if (!isAdded() || !getBaseAppCompatActivity().isProgressShowing())
            return;
        if (map.containsKey(appSetting.getChannelKeyFiveHour())) {
            boolean success = map.get(appSetting.getChannelKeyFiveHour());
            if (success) {
                appSetting.setNotifyFiveHour(!appSetting.isNotifyFiveHour());
                appSetting.saveData();
            }
        } else if (map.containsKey(appSetting.getChannelKeyOneHour())) {
            boolean success = map.get(appSetting.getChannelKeyOneHour());
            if (success) {
                appSetting.setNotifyOneHour(!appSetting.isNotifyOneHour());
                appSetting.saveData();
            }
        } else if (map.containsKey(appSetting.getChannelKeyFifteenMin())) {
            boolean success = map.get(appSetting.getChannelKeyFifteenMin());
            if (success) {
                appSetting.setNotifyFifteenMin(!appSetting.isNotifyFifteenMin());
                appSetting.saveData();
            }
        } else if (map.containsKey(appSetting.getChannelKeySixtyFiveMin())) {
            boolean success = map.get(appSetting.getChannelKeySixtyFiveMin());
            if (success) {
                appSetting.setNotifySixtyFiveMin(!appSetting.isNotifySixtyFiveMin());
                appSetting.saveData();
            }
        }
        // Posted even when the map held no known key or reported false; in those cases the redraw
        // puts the switches back to their stored values.
        mHandler.sendEmptyMessage(success);

    }

    @Override
    public void onUpdateFailed() {
        // Same guard as onUpdateSuccess. The stored flags are not touched, so the failed message
        // only shows the error and restores the switches.
        if (!isAdded() || !getBaseAppCompatActivity().isProgressShowing())
            return;
        mHandler.sendEmptyMessage(failed);
    }

    /**
     * Sends one tracking event per reminder with its stored on or off value, so after a result it
     * records the state actually kept rather than the switch position the user tapped.
     */
    public void setViewStatus() {
        ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u4e0a\u8bfe\u524d5\u5c0f\u65f6\u63d0\u9192","\u70b9\u51fb\u540e\u72b6\u6001",
                appSetting.isNotifyFiveHour()?"\u5f00":"\u5173");
        ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u4e0a\u8bfe\u524d1\u5c0f\u65f6\u63d0\u9192","\u70b9\u51fb\u540e\u72b6\u6001",
                appSetting.isNotifyOneHour()?"\u5f00":"\u5173");
        ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u4e0a\u8bfe\u524d15\u5206\u949f\u63d0\u9192","\u70b9\u51fb\u540e\u72b6\u6001",
                appSetting.isNotifyFifteenMin()?"\u5f00":"\u5173");
        ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u4e0a\u8bfe\u524d65\u5206\u949f\u63d0\u9192","\u70b9\u51fb\u540e\u72b6\u6001",
                appSetting.isNotifySixtyFiveMin()?"\u5f00":"\u5173");
    }

    /**
     * Each reminder label uses the darker text color when its stored flag is on and the light gray
     * when it is off, and each switch is set to its stored flag.
     */
    private void setNotifySetting() {
        textFiveHour.setTextColor((appSetting.isNotifyFiveHour()) ? Color.parseColor("#4a4a4a") : Color.parseColor("#C7C7CB"));
        textOneHour.setTextColor((appSetting.isNotifyOneHour()) ? Color.parseColor("#4a4a4a") : Color.parseColor("#C7C7CB"));
        textFifteenMin.setTextColor((appSetting.isNotifyFifteenMin()) ? Color.parseColor("#4a4a4a") : Color.parseColor("#C7C7CB"));
        textSixtyFiveMin.setTextColor((appSetting.isNotifySixtyFiveMin()) ? Color.parseColor("#4a4a4a") : Color.parseColor("#C7C7CB"));
        switchFiveHour.setChecked(appSetting.isNotifyFiveHour());
        switchOneHour.setChecked(appSetting.isNotifyOneHour());
        switchFifteenMin.setChecked(appSetting.isNotifyFifteenMin());
        switchSixtyFiveMin.setChecked(appSetting.isNotifySixtyFiveMin());
    }

    /**
     * Each switch follows the same steps. If progress is already showing, another update is
     * pending, so the switch is set back to its stored value and nothing is sent. Otherwise
     * progress is shown, which locks further changes, and the new checked value is sent for that
     * switch's channel key. The stored flag changes only later, in onUpdateSuccess.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView == switchFiveHour) {
            if (getBaseAppCompatActivity().isProgressShowing()) {
                switchFiveHour.setChecked(appSetting.isNotifyFiveHour());
                return;
            }
            getBaseAppCompatActivity().showProgress();
            PushManager.getInstance().updateAllChannel(appSetting.getChannelKeyFiveHour(), isChecked);
        } else if (buttonView == switchOneHour) {
            if (getBaseAppCompatActivity().isProgressShowing()) {
                switchOneHour.setChecked(appSetting.isNotifyOneHour());
                return;
            }
            getBaseAppCompatActivity().showProgress();
            PushManager.getInstance().updateAllChannel(appSetting.getChannelKeyOneHour(), isChecked);
        } else if (buttonView == switchFifteenMin) {
            if (getBaseAppCompatActivity().isProgressShowing()) {
                switchFifteenMin.setChecked(appSetting.isNotifyFifteenMin());
                return;
            }
            getBaseAppCompatActivity().showProgress();
            PushManager.getInstance().updateAllChannel(appSetting.getChannelKeyFifteenMin(), isChecked);
        } else if (buttonView == switchSixtyFiveMin) {
            if (getBaseAppCompatActivity().isProgressShowing()) {
                switchSixtyFiveMin.setChecked(appSetting.isNotifySixtyFiveMin());
                return;
            }
            getBaseAppCompatActivity().showProgress();
            PushManager.getInstance().updateAllChannel(appSetting.getChannelKeySixtyFiveMin(), isChecked);
        }
    }

    @Override
    public void onClick(View v) {

        // Closing runs the dismiss animation and asks the main activity to return to the previous
        // tab.
        if (v == closeImage) {
            ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u5173\u95ed");
            dismissDialogFragmentAnimation();
            mainActivity.preTabSelected();
        } else if (v == relativeDeviceTest) {
            ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u8bbe\u5907\u68c0\u6d4b");
            // The double-click check keeps a quick second tap from opening a second test dialog.
            if(!NoDoubleClickUtils.isDoubleClick()) {
                mainActivity.showProgress();
                Handler handler = new Handler();
                // The dialog is shown 15 ms after progress appears, from a new Handler on this
                // thread, rather than inside the click itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBaseAppCompatActivity().showDialogFragment("EnvTestDialogFragment", EnvTestDialogFragment.newInstance());
                    }
                }, 15);
            }
        } else if (v == relativeLogout) {
            ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u6ce8\u9500");
            // Only opens a confirmation dialog; the actual logout runs in logoutClick when the
            // user confirms.
            getBaseAppCompatActivity().showConfirmDialog(R.drawable.learning_icon_tips, getString(R.string.sureLogout), "", getString(R.string.confirm), logoutClick, getString(R.string.cancel));
        } else if (v == relativeSelmeLia) {
            ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u5173\u4e8e");
            RenroNexUtils.websiteIntent(getContext());
        }else if(v == relativeLanguageSetting){
            ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u8bed\u8a00\u8bbe\u7f6e");
            if(!NoDoubleClickUtils.isDoubleClick()){
                // false opens the language page.
                showPrevious(false);
            }
        }else if(v == backIV){
            ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u8bed\u8a00\u8bbe\u7f6e","\u7528\u6237\u64cd\u4f5c","\u8fd4\u56de");
            // true returns to the main settings page.
            showPrevious(true);
        }else if(v == completeTV){
            // Nothing happens until a language has been picked. Both branches pass the picked
            // value on unchanged, so "SYSTEM" and a specific code take the same path: the language
            // is updated, the cached tutor config is cleared, the API language is reset from the
            // saved setting, and the app restarts.
            if(!TextUtils.isEmpty(userSelectedLanguage)){
               String language;
               if(userSelectedLanguage.equals("SYSTEM")){
                   language = "SYSTEM";
                   RenroNexUtils.updateLanguage(getContext(),"SYSTEM");
               }else{
                   language = userSelectedLanguage;
                   RenroNexUtils.updateLanguage(getContext(),userSelectedLanguage);
               }
                ZhugeSocialManager.customTrack(getContext(),"\u8bbe\u7f6e","\u8bed\u8a00\u8bbe\u7f6e","\u7528\u6237\u64cd\u4f5c",language);
                StartUtils.clearTutorConfig();
                UserTransferTool.setMobapiLang(SettingUtils.getServerAPPLanguage(getActivity()));
                RenroNexUtils.restartApplication(getActivity());
            }
        }
    }

    /**
     * Runs when the logout confirmation is accepted. The steps in order are: unregister the push
     * token; reset ACROSS_YEARS_DAY to 0 and save it; clear the three test completion flags and
     * save them before appSetting.logout; log out of the API; clear the transfer data; close the
     * dialog; and open the sign-in activity.
     */
    View.OnClickListener logoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PushManager.getInstance().unRegisterClientToken(0);
            TutorSetting ts = TutorSetting.getInstance(getContext());
            ts.save("ACROSS_YEARS_DAY", (long)0);
            ts.saveData();
            appSetting.setDCGSTestComplete(false);
            appSetting.setLevelTestComplete(false);
            appSetting.setFirstTestComplete(false);
            appSetting.saveData();
            appSetting.logout();
            mobileApi.logout();
            TransferUtils.clear();
            getBaseAppCompatActivity().dismissAlertDialog();
            mainActivity.startHomeSigninActivity();
        }
    };

    /**
     * True only for a logged-in user whose contract is in service; it decides whether the
     * notification section comes back when the user leaves the language page.
     */
    public boolean isVIP() {
        return mobileApi.isLogin() && ContractInfoSingleton.getSingleton().isContractInService();
    }

    /**
     * Switches between the main settings page and the language page. With show true, notifications
     * reappear only for isVIP users and the account section only when logged in, the title shows
     * and the language header hides. With show false, all three hide and the language header
     * shows. Example: a logged-in user without a contract gets the account section back but not
     * notifications.
     */
    private void showPrevious(boolean show){
        linearNotification.setVisibility(show ? isVIP() ? View.VISIBLE : View.GONE : View.GONE);
        linearAccount.setVisibility(show ? (mobileApi.isLogin() ? View.VISIBLE : View.GONE) : View.GONE);
        titleText.setVisibility(show? View.VISIBLE:View.GONE);
        languageRL.setVisibility(show? View.GONE:View.VISIBLE);
        // Slides in from the left when going back and from the right when opening the language
        // page.
        viewSwitcher.setInAnimation(getContext(),show?android.R.anim.slide_in_left:R.anim.slide_in_right);
        if(show){
            viewSwitcher.showPrevious();
        }else {
            // A new child fragment is added each time the page opens, and it is registered so its
            // picks reach complete.
            mChangeLanguageFragment = new ChangeLanguageFragment();
            mChangeLanguageFragment.setLanguageListener(this);
            addChildFragment(R.id.fl_ChangeLanguage,mChangeLanguageFragment);
            viewSwitcher.showNext();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, Fragment's private mChildFragmentManager field is cleared by
        // reflection, so a later attach builds a new child manager instead of reusing the one from
        // the old host. If the field cannot be found or set, the exception is printed and detach
        // still completes.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only while the fragment is added, since setTestStatus touches its views and string
     * resources.
     */
    private class TestStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 当在设备检测返回的时候 状态文字会立即改变
            if (isAdded())
                setTestStatus();
        }
    }
}
