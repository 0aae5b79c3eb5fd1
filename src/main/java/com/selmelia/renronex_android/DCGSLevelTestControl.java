package com.selmelia.renronex_android;

import android.view.View;

import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.CheckCustomerTestData;
import com.obleno.common.data.GreenDayAppConfigData;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.web.WebFragment;
import com.selmelia.renronex_android.web.WebViewData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

/**
 * Asks the server whether the user finished the English level test and the DCGS (learning goal)
 * test. Both done: the asking screen goes on. Otherwise an alert leads to the test that is missing.
 */
public class DCGSLevelTestControl implements TaskListener {

    public interface DCGSListener {
        void onDCGSSucess();
    }

    private final BaseAppCompatActivity activity;
    private DCGSListener dcgsListener;
    private int from;

    private DCGSLevelTestControl(BaseAppCompatActivity activity) {
        this.activity = activity;
        // A screen that lists the tests (DCGS setting) hears of them being done, also when a test page asks (passTest).
        if (activity instanceof DCGSListener) dcgsListener = (DCGSListener) activity;
    }

    public static DCGSLevelTestControl build(BaseAppCompatActivity activity) {
        return new DCGSLevelTestControl(activity);
    }

    public void setDcgsListener(DCGSListener dcgsListener) {
        this.dcgsListener = dcgsListener;
    }

    /** from tells the asking screen: 0 calendar, 1 class now, 2 word bank, 3 schedule, 4 web or DCGS setting. */
    public void executeCustomerTestTask(int from) {
        this.from = from;
        // A test page asks on the WebView's own thread (passTest): the screen's work runs on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showProgress();
                MobileApi.getInstance(activity).checkCustomerTest(DCGSLevelTestControl.this);
            }
        });
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
        activity.dismissProgress();
        if (taskId != MobileApi.TASK_CHECK_CUSTOMER_TEST || !(result instanceof CheckCustomerTestData)) return;
        CheckCustomerTestData data = (CheckCustomerTestData) result;
        AppSetting appSetting = AppSetting.getInstance(activity);
        appSetting.setDCGSTestComplete(data.isDCGSTestComplete());
        appSetting.setLevelTestComplete(data.isLevelTestComplete());
        appSetting.setFirstTestComplete(data.isFirstTestComplete());
        appSetting.saveData();
        final String levelTestUrl = "http://quiz.example/onlineQuiz/#/generate?clientid=" + UserDataUtils.Companion.getEncrptyClientSn();
        if (!data.isLevelTestComplete()) {
            activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.reminder),
                    activity.getString(R.string.error_user_level), activity.getString(R.string.iknown), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTest(levelTestUrl, activity.getString(R.string.cap_man_test_dcgs));
                        }
                    });
        } else if (!data.isDCGSTestComplete()) {
            activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.reminder),
                    activity.getString(R.string.error_user_dcgs), activity.getString(R.string.iknown), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GreenDayAppConfigData.DataBean dataBean = TutorSetting.getInstance(activity).getObject(
                                    GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
                            String base = dataBean == null ? "" : dataBean.getDCGSH5Url();
                            openTest(base + "&langhref=" + levelTestUrl, activity.getString(R.string.cap_center_dcgs));
                        }
                    });
        } else if (from == 0 || from == 1) {
            // both tests done: the asking button goes on with what it asked for (booking, class now)
            activity.findViewById(from == 0 ? R.id.subscribeClassButton : R.id.sessionNowButton).performClick();
        } else if ((from == 2 || from == 3) && activity instanceof MainActivity) {
            ((MainActivity) activity).updateContentFragment(R.id.tabReservationText, true, false);
        } else if (dcgsListener != null) {
            dcgsListener.onDCGSSucess();
        }
    }

    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        activity.doErrorHandle(statusCode);
    }

    private void openTest(String uri, String title) {
        activity.dismissAlertDialog();
        WebViewData webViewData = new WebViewData();
        webViewData.setTitle(title);
        webViewData.setUri(uri);
        WebFragment.getInstance(webViewData).show(activity.getSupportFragmentManager(), "WebViewFragment");
    }
}
