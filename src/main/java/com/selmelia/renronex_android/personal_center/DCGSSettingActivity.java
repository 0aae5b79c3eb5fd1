/*
 * Shows two cards, one for the English level test and one for the DCGS settings. Each card opens a
 * web page in a dialog when tapped. Every onResume checks whether both tests are complete. If they
 * are, the cards are built directly. If not, a DCGSLevelTestControl task is started, and its
 * success callback builds them. The web dialog's refresh callback calls onResume again, so
 * finishing a test in the dialog repeats the check.
 */
package com.selmelia.renronex_android.personal_center;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.DCGSLevelTestControl;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.web.WebFragment;
import com.selmelia.renronex_android.web.WebViewData;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.GreenDayAppConfigData;
import com.obleno.common.data.PersonalDCGSData;

import java.util.ArrayList;
import java.util.List;

public class DCGSSettingActivity extends BaseAppCompatActivity implements View.OnClickListener, DCGSLevelTestControl.DCGSListener, WebFragment.RefreshListener {
    private FamiliarRecyclerView dcgs_setting_gridView;
    private DCGSSettingAdapter dcgsSettingAdapter;
    private ImageView iv_back;
    private final String TAG = "DCGSSettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dcgs_setting);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags must be true to skip the test task. If either is false, the cards are built
        // only when onDCGSSucess is called.
        if (AppSetting.getInstance(this).isLevelTestComplete()
                && AppSetting.getInstance(this).isDCGSTestComplete()) {
            setData();
        } else {
            DCGSLevelTestControl dcgsLevelTestControl = DCGSLevelTestControl.build(this);
            dcgsLevelTestControl.setDcgsListener(this);
            // Runs the customer test task with argument 4, with this activity as the listener that
            // receives onDCGSSucess.
            dcgsLevelTestControl.executeCustomerTestTask(4);
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        dcgs_setting_gridView = (FamiliarRecyclerView) findViewById(R.id.dcgs_setting_gridView);
        dcgsSettingAdapter = new DCGSSettingAdapter(this);
        dcgs_setting_gridView.setAdapter(dcgsSettingAdapter);
    }

    /**
     * Builds the two cards in a fixed order. The click handler below depends on that order:
     * position 0 is the level test and position 1 is the settings card.
     */
    private void setData() {
        List<PersonalDCGSData> dataList = new ArrayList<>();

        PersonalDCGSData personalCenterData = new PersonalDCGSData();
        personalCenterData.setTopDrawableBg(R.drawable.english_ability);
        personalCenterData.setTitle(getString(R.string.dcgs_title_en_test));
        // The finished flag comes from AppSetting, while the level text below comes from the user
        // data bean.
        personalCenterData.setFinished(AppSetting.getInstance(this).isLevelTestComplete());
        // A completed test shows the user's level as "Lv." plus its number. Otherwise the card
        // shows "Lv.0" along with an edit icon and a prompt to take the test.
        if (UserDataUtils.Companion.getUserDataBean().getEnglishLevelTestComplete()) {
            personalCenterData.setDesc("Lv." + UserDataUtils.getLevel());
        } else {
            personalCenterData.setDesc("Lv.0");
            personalCenterData.setDrawableRes(R.drawable.dcgs_edit);
            personalCenterData.setFuncation(getString(R.string.dcgs_go_en_test));
        }
        personalCenterData.setBgDrawableRes(R.drawable.en_test_bg);
        dataList.add(personalCenterData);

        personalCenterData = new PersonalDCGSData();
        personalCenterData.setTopDrawableBg(R.drawable.dcgs_setting);
        personalCenterData.setTitle(getString(R.string.dcgs_title_setting));
        personalCenterData.setDesc(getString(R.string.dcgs_setting_desc));
        personalCenterData.setDrawableRes(R.drawable.dcgs_settings);
        personalCenterData.setFuncation(getString(R.string.dcgs_go_edit_setting));
        personalCenterData.setFinished(AppSetting.getInstance(this).isDCGSTestComplete());
        personalCenterData.setBgDrawableRes(R.drawable.dcgs_bg);
        dataList.add(personalCenterData);

        dcgsSettingAdapter.setData(dataList);
        // The click listener is set again on each setData call and replaces the previous one.
        dcgs_setting_gridView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position) {
                switch (position) {
                    case 0:
                        openH5WebInfo("http://member.quiz.example/onlineQuiz/#/generate?clientid="
                                + UserDataUtils.Companion.getEncrptyClientSn(), getString(R.string.cap_man_test_dcgs));
                        break;
                    case 1:
                        TutorSetting tutorSetting = TutorSetting.getInstance(DCGSSettingActivity.this);
                        // getObject may yield no config; nothing is opened then.
                        GreenDayAppConfigData.DataBean dataBean = tutorSetting.getObject(GreenDayAppConfigData.DataBean.class.getSimpleName(), GreenDayAppConfigData.DataBean.class);
                        if (dataBean != null) {
                            // The settings page URL is the configured DCGS base URL with the quiz
                            // page address added as the langhref parameter. That address also
                            // carries the encrypted client serial number.
                            String dcgsH5Url = dataBean.getDCGSH5Url() + "&langhref=" + "http://member.quiz.example/onlineQuiz/#/generate?clientid="
                                    + UserDataUtils.Companion.getEncrptyClientSn();
                            openH5WebInfo(dcgsH5Url, getString(R.string.dcgs_title_setting));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Wraps the URL and title in WebViewData and shows a WebFragment dialog. The dialog reports
     * back through refreshPriorityUI, which reruns the resume check.
     */
    public void openH5WebInfo(String uri, String title) {
        WebViewData webViewData = new WebViewData();
        webViewData.setTitle(title);
        webViewData.setUri(uri);
        WebFragment webViewFragment = WebFragment.getInstance(webViewData);
        webViewFragment.setRefreshListener(this);
        webViewFragment.show(getSupportFragmentManager(), "WebViewFragment");
        webViewFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentStyle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onDCGSSucess() {
        // Builds the cards once the test task reports success.
        setData();
    }

    @Override
    public void refreshPriorityUI() {
        // Calls onResume directly, so the completion check runs again without a lifecycle change.
        onResume();
    }
}
