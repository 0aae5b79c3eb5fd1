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
 * Asks the server whether the level test and the DCGS test are done and stores the answer. When one
 * is missing it offers that test's page; when both are done it tells the listener.
 */
public class DCGSLevelTestControl implements TaskListener {
    private static final String LEVEL_TEST_URL = "http://quiz.example/onlineQuiz/#/generate?clientid=";

    public interface DCGSListener {
        void onDCGSSucess();
    }

    private final BaseAppCompatActivity activity;
    private DCGSListener dcgsListener;

    private DCGSLevelTestControl(BaseAppCompatActivity activity) {
        this.activity = activity;
    }

    public static DCGSLevelTestControl build(BaseAppCompatActivity activity) {
        return new DCGSLevelTestControl(activity);
    }

    public void setDcgsListener(DCGSListener dcgsListener) {
        this.dcgsListener = dcgsListener;
    }

    /** from: the place that asks (0 quick booking, 1 session now, 2 vocabulary, 3 schedule, 4 test page). */
    public void executeCustomerTestTask(int from) {
        activity.showProgress();
        MobileApi.getInstance(activity).checkCustomerTest(this);
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode status) {
        activity.dismissProgress();
        CheckCustomerTestData data = (CheckCustomerTestData) result;
        AppSetting appSetting = AppSetting.getInstance(activity);
        appSetting.setDCGSTestComplete(data.isDCGSTestComplete());
        appSetting.setLevelTestComplete(data.isLevelTestComplete());
        appSetting.setFirstTestComplete(data.isFirstTestComplete());
        appSetting.saveData();
        String levelTestUrl = LEVEL_TEST_URL + UserDataUtils.Companion.getEncrptyClientSn();
        if (!data.isLevelTestComplete()) {
            offerTest(R.string.error_user_level, levelTestUrl, R.string.cap_man_test_dcgs);
        } else if (!data.isDCGSTestComplete()) {
            GreenDayAppConfigData.DataBean dataBean = TutorSetting.getInstance(activity).getObject(GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
            offerTest(R.string.error_user_dcgs, dataBean.getDCGSH5Url() + "&langhref=" + levelTestUrl, R.string.cap_center_dcgs);
        } else if (dcgsListener != null) {
            dcgsListener.onDCGSSucess();
        }
    }

    @Override
    public void onTaskFailed(int taskId, StatusCode status) {
        activity.dismissProgress();
        activity.doErrorHandle(status);
    }

    private void offerTest(int message, final String url, final int title) {
        activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.reminder), activity.getString(message), activity.getString(R.string.iknown), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dismissAlertDialog();
                WebViewData webViewData = new WebViewData();
                webViewData.setTitle(activity.getString(title));
                webViewData.setUri(url);
                activity.showDialogFragment("WebViewFragment", WebFragment.getInstance(webViewData));
            }
        });
    }
}
