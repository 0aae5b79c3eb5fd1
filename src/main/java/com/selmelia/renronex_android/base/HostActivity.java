/*
 * Lets a user pick which API host environment the app talks to, then hands off to the sign-in
 * screen. The four environment buttons share one path: onClick maps the button to a type through
 * getIdToType, which also persists it under KEY_HOST_ENV. changeCurrentENV then marks the chosen
 * button, stores the type as TutorSetting's current environment and reinitialises RetrofitManager
 * with it. initData reads the persisted type back and depends on initView having bound the views
 * first. As written, onCreate forces environment 1 and calls gotoApp straight away, which finishes
 * this activity.
 */
package com.selmelia.renronex_android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.HomeSigninActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.sessionroom.TutorSessionRoomActivity;
import com.obleno.common.TutorSetting;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager;
import com.ralbevo.track.common.MLSFConstans;

public class HostActivity extends Activity implements  View.OnClickListener {
    Button btn_mobapi_stage ;
    Button btn_mobapi_produced ;
    Button btn_mobapi_mobresource ;
    Button btn_mobapi_mobresource_test;
    Button btn_logout;
    TextView tv_title ;
    /**
     * Preference key holding the chosen environment type; 0, the read default, means nothing has
     * been saved yet.
     */
    String KEY_HOST_ENV="key_host_env";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Environment 1 is set before gotoApp, so gotoApp's environment check passes without the
        // mismatch toast.
        TutorSetting.getInstance(this).setCurrentENV(1);
        gotoApp();
    }

    private void initData(){

        tv_title.setText("环境选择(内部版本号：159 )");
        // A stored 0 is treated as first run: environment 1 is applied and announced with a toast.
        // Any other saved type is restored silently.
        if( TutorSetting.getInstance(this).readInteger(KEY_HOST_ENV,0) == 0) {
            changeCurrentENV(1,true);
        }else {
            changeCurrentENV(TutorSetting.getInstance(this).readInteger(KEY_HOST_ENV,0),false);
        }

        // Logout is only offered while a user is logged in.
        btn_logout.setEnabled(UserDataUtils.Companion.isLogin());
    }

    /**
     * Binds the title, the four environment buttons and logout, and sends all their clicks, plus
     * the ok and test buttons, to onClick. initData and changeCurrentENV call methods on these
     * fields, so they throw NullPointerException if this has not run first.
     */
    private void initView(){
        tv_title  = (TextView) findViewById(R.id.tv_title);
        btn_mobapi_stage  = (Button) findViewById(R.id.btn_mobapi_stage);
        btn_mobapi_produced  = (Button) findViewById(R.id.btn_mobapi_produced);
        btn_mobapi_mobresource  = (Button) findViewById(R.id.btn_mobapi_mobresource);
        btn_mobapi_mobresource_test= (Button) findViewById(R.id.btn_mobapi_mobresource_test);
        btn_logout  = (Button) findViewById(R.id.btn_logout);

        btn_mobapi_stage.setOnClickListener(this);
        btn_mobapi_produced.setOnClickListener(this);
        btn_mobapi_mobresource.setOnClickListener(this);
        btn_mobapi_mobresource_test.setOnClickListener(this);
        btn_logout.setOnClickListener(this);

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // All four environment buttons fall through to one branch: the button id becomes a numeric
        // type, which is then applied with a toast.
        switch (v.getId()){
            case R.id.btn_mobapi_stage:
            case R.id.btn_mobapi_produced:
            case R.id.btn_mobapi_mobresource:
            case R.id.btn_mobapi_mobresource_test:
                changeCurrentENV(getIdToType(v.getId()),true);
                break;
            case R.id.btn_test:
                openTutorSessionRoom();
                break;
            case R.id.btn_logout:
                logout();
                break;
            case R.id.btn_ok:
                gotoApp();
                break;
        }
    }

    private void openTutorSessionRoom() {
        TutorSessionRoomActivity.startSessionAcitivity(this);
    }

    private void gotoApp(){

        // Environments 1 and 5 count as production here, and in those a toast warns only when the
        // MLSF local-test flag is on. Any other environment gets a warning toast. Either way the
        // sign-in screen starts and finish() removes this activity from the back stack.
        if(TutorSetting.getInstance(this).getCurrentENV() == 1 || TutorSetting.getInstance(this).getCurrentENV() == 5) {
            if(MLSFConstans.MODE_NETWORK_LOCAL_TEST) {
                Toast.makeText(this, "MLSF没有开启！", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "未切换到正式服务器！", Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent(this, HomeSigninActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Maps a button id to its environment type and saves that type under KEY_HOST_ENV before
     * returning it; for example btn_mobapi_stage gives and saves 3. btn_mobapi_produced, and any
     * id not listed, fall to the default and give 1.
     */
    private int getIdToType(int btnId){
        int type = 0;
        switch (btnId){
            case R.id.btn_mobapi_stage:
                TutorSetting.getInstance(this).save(KEY_HOST_ENV,3);
                type = 3;
                break;
            case R.id.btn_mobapi_mobresource:
                TutorSetting.getInstance(this).save(KEY_HOST_ENV,2);
                type = 2;
                break;
            case R.id.btn_mobapi_mobresource_test:
                TutorSetting.getInstance(this).save(KEY_HOST_ENV,4);
                type = 4;
                break;
            default:
                TutorSetting.getInstance(this).save(KEY_HOST_ENV,1);
                type = 1;
                break;
        }
        return type;
    }

    /**
     * Re-enables all four buttons, then disables the one matching apiHostEnv, so the disabled
     * button marks the active environment. Types 1 to 4 map to buttons. Any other value, such as
     * 5, selects none, leaves TutorSetting's current environment unchanged and shows no toast, yet
     * RetrofitManager is still reinitialised with that value.
     */
    private void changeCurrentENV(final int apiHostEnv, Boolean isShowToast) {
        Button selectBtn = null;
        btn_mobapi_stage.setEnabled(true);
        btn_mobapi_produced.setEnabled(true);
        btn_mobapi_mobresource.setEnabled(true);
        btn_mobapi_mobresource_test.setEnabled(true);
        switch (apiHostEnv){
            case 3:
                selectBtn = btn_mobapi_stage;
                break;
            case 1:
                selectBtn = btn_mobapi_produced;
                break;
            case 2:
                selectBtn = btn_mobapi_mobresource;
                break;
            case 4:
                selectBtn = btn_mobapi_mobresource_test;
                break;
        }

        if (selectBtn != null) {
            selectBtn.setEnabled(false);
            TutorSetting.getInstance(this).setCurrentENV(apiHostEnv);
        }

        // The toast puts the numeric type before the button's label, e.g. 3 followed by the stage
        // button's text.
        if(isShowToast && selectBtn != null) Toast.makeText(this, apiHostEnv + " 已经切换到" + selectBtn.getText(), Toast.LENGTH_SHORT).show();

        RetrofitManager.getInstance().initManager(this, apiHostEnv);
    }

    /**清空用户信息*/
    private void logout() {
        // Disabling the button matches initData, which enables it only while logged in; only
        // TutorSetting's user info is cleared here.
        btn_logout.setEnabled(false);
        TutorSetting.getInstance(this).clearUserInfo();
        Toast.makeText(this,"已清空用户数据!",Toast.LENGTH_SHORT).show();
    }

}
