/*
 * Runs the phone step of registration: the user enters a country code, a mobile number and an SMS
 * code. The fragment checks the number locally, asks MobileApi whether the account exists,
 * requests a code, then verifies it before opening RegisterSubmitFragment. A code request chains
 * checkAccountExist into getVerifyCode, whose success stores verificateCodeResult and starts a
 * one-second countdown that GetVerifyCodeHandler drives through decreaseTime and setStatusVerify.
 * Next depends on that stored result, and a successful login reported back from the submit step
 * dismisses this fragment.
 */
package com.selmelia.renronex_android.register;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.web.WebFragment;
import com.selmelia.renronex_android.web.WebViewData;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.CheckAccountExistData;
import com.obleno.common.data.CheckVerificateCodeData;
import com.obleno.common.data.VerificateCodeResult;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.ClearEditText;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterPhoneFragment extends BaseFullScreenFragment implements RegisterSubmitFragment.LoginCallbackListener {

    /**
     * Message "what" value shared by the countdown messages, so decreaseTime can remove all
     * pending ticks with removeMessages.
     */
    private static final int MSG_CODE = 0X5555;
    private static final String CHINA_CODE = "86";
    private static final String TAIWAI_CODE = "886";

    /**
     * Seconds left before a new code may be requested; reset to 60 on each successful request and
     * lowered by one per handler tick.
     */
    private int time = 60;
    /**
     * Set only when Next is pressed, and later handed to RegisterSubmitFragment.getInstance.
     */
    private String phoneNumber;

    private View btnNext;
    private EditText txtVerify;
    private TextView btnVerify;
    private TextView txtServices;
    private View imgBack;
    private ClearEditText accountEditText;
    private ImageView icon;

    private EditText etCountry;
    /**
     * Stays null until a code request succeeds; Next refuses to verify while it is null, because
     * verifyVIDCode reads its data.
     */
    private VerificateCodeResult verificateCodeResult;

    /**
     * Created lazily on the first successful code request and reused for later countdowns.
     */
    private GetVerifyCodeHandler verifyCodeHandler;
    private CheckBox checkBox_agree;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        defaultHidenSoft();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parentView = inflater.inflate( R.layout.fragment_register_phone , container, false);

        btnNext = parentView.findViewById(R.id.btnNext);
        txtVerify = (EditText) parentView.findViewById(R.id.txtVerify);
        btnVerify = (TextView) parentView.findViewById(R.id.btnVerify);
        accountEditText = (ClearEditText) parentView.findViewById(R.id.accountEditText);
        etCountry = (EditText) parentView.findViewById(R.id.etCountry);
        txtServices = (TextView) parentView.findViewById(R.id.txtServices);
        imgBack = parentView.findViewById(R.id.imgBack);
        icon = (ImageView) parentView.findViewById(R.id.icon);
        checkBox_agree = (CheckBox) parentView.findViewById(R.id.checkBox_agree);
        // Terms agreement starts ticked, so Next only complains if the user unticks it.
        checkBox_agree.setChecked(true);
        // Underlines the terms link; setFlags replaces any paint flags set before it, so
        // anti-aliasing is switched back on on the next line.
        txtServices.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtServices.getPaint().setAntiAlias(true);

        btnVerify.setOnClickListener(onVerifyCodeClickListener);
        btnNext.setOnClickListener(onNextClickListener);
        txtServices.setOnClickListener(onServiceClickListener);
        imgBack.setOnClickListener(onBackClickListener);

        accountEditText.requestFocus();
        //set Default country
        setDefaultCountry();


        // Treats a large gap between the root view height and this view's height as an open soft
        // keyboard. The icon is hidden while the gap exceeds 100 pixels, e.g. root 1920 and view
        // 1100 gives 820, so the icon hides, and it shows again when the gap closes.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = parentView.getRootView().getHeight() - parentView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                }
            }
        });
        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Picks the starting dial code from the stored language setting, falling back to the device
     * locale string when the setting is empty.
     */
    private void setDefaultCountry(){
        String lang = SettingUtils.getData(getActivity(), "SETTING_LANGUAGE", "");
        if (TextUtils.isEmpty(lang)) {
            Locale locale = getResources().getConfiguration().locale;
            lang = locale.toString();
        }

        // 86 is always written first, so any language other than the two matched below keeps it,
        // but without a hint.
        etCountry.setText(CHINA_CODE);

        //TODO: Hard code for China, Taiwan, others
        if (lang.equals(Locale.CHINA.toString()) || lang.equals(Locale.CHINESE.toString())) {
            // zh_CN
            etCountry.setText(CHINA_CODE);
            etCountry.setHint(CHINA_CODE);
        }

        // Locale.TAIWAN prints as zh_TW, which matches neither Chinese test above, so at most one
        // branch overrides the text and hint.
        if (lang.equals(Locale.TAIWAN.toString())){
            // zh_TW
            etCountry.setText(TAIWAI_CODE);
            etCountry.setHint(TAIWAI_CODE);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty number, bad format, empty
     * code, no code requested yet, terms not agreed. Only when all pass is the typed code sent to
     * the server.
     */
    private View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyBroad();
            phoneNumber = accountEditText.getText().toString().trim();
            String verifyNumber = txtVerify.getText().toString().trim();

            if (TextUtils.isEmpty(phoneNumber)) {
                getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_empty_cellphone));
            } else if (!isValidPhoneNumber(phoneNumber)) {
                getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_error_phone_format));
                // Sets drawable level 1 on the code field's background, so a level-list or similar
                // drawable can show its error state.
                txtVerify.getBackground().setLevel(1);
            } else if (TextUtils.isEmpty(verifyNumber)) {
                getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_empty_verification_code));
            }  else if(verificateCodeResult == null){
                getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_get_verify_first));
            }
            else {
                if(((CheckBox) checkBox_agree).isChecked()) {
                    verifyVIDCode();
                }else{
                    getBaseAppCompatActivity().showAlertDialog(getString(R.string.please_read_service));
                }
            }
        }
    };

    /**
     * Validates the number locally, then starts the server chain that ends in a countdown when it
     * succeeds.
     */
    private View.OnClickListener onVerifyCodeClickListener = new View.OnClickListener() {//手机获取验证码
        @Override
        public void onClick(View v) {
            String cellPhone = accountEditText.getText().toString().trim();
            if (TextUtils.isEmpty(cellPhone)) {
                getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_empty_cellphone));
            } else if (!isValidPhoneNumber(cellPhone)) {
                getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_error_phone_format));
            } else {
                // Passes no email, so only the phone account is checked.
                checkAccountExist(null, cellPhone);
            }
        }

    };

    private View.OnClickListener onServiceClickListener = new View.OnClickListener() {//条款
        @Override
        public void onClick(View v) {
            WebViewData webViewData = new WebViewData();
            webViewData.setTitle(getString(R.string.register_mail_next_tip_services));
            webViewData.setUri("http://h5.tutor.example:8082/login/tos/dist/view/src/viptos.html");
            WebFragment webViewFragment = WebFragment.getInstance(webViewData);
            webViewFragment.show(getFragmentManager(), "WebViewFragment");
            webViewFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentStyle);
        }
    };

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyBroad();
            dismiss();
        }
    };

    /**
     * Shows progress and asks the server whether the account exists. If it does not, the progress
     * stays up and getVerifyCode takes over; it is dismissed there on success. An existing account
     * ends the chain with an "account used" alert.
     */
    private void checkAccountExist(String emailAccount, final String phoneAccount) {
        getBaseAppCompatActivity().showProgress();
        MobileApi.getInstance(getContext()).checkAccountExist(new TaskListener() {

            @Override
            public void onTaskSuccess(int taskId, Object data, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null
                        && data instanceof CheckAccountExistData) {
                    CheckAccountExistData checkUserExistData = (CheckAccountExistData) data;
                    // isData() true means the account already exists.
                    if (!checkUserExistData.isData()) {
                        getVerifyCode(phoneAccount);
                    } else {
                        getBaseAppCompatActivity().dismissProgress();
                        getBaseAppCompatActivity().showAlertDialog(
                                getString(R.string.account_used));
                    }
                }
            }

            @Override
            public void onTaskFailed(int taskId, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    getBaseAppCompatActivity().doErrorHandle(statusCode);
                }

            }
        }, emailAccount, phoneAccount);
    }


    /**
     * An empty country field falls back to the China code, so a cleared field still sends 86.
     */
    private void getVerifyCode(final String cellPhone){
        String countryCode = etCountry.getText().toString().trim();
        if (TextUtils.isEmpty(countryCode))
        {
            countryCode = CHINA_CODE;
        }


        MobileApi.getInstance(getContext()).getVerifyCode(new TaskListener() {
            @Override
            public void onTaskSuccess(int taskId, Object data, StatusCode statusCode) {
                if (data instanceof VerificateCodeResult){
                    // The stored result is what later ties the typed code to this request in
                    // verifyVIDCode.
                    verificateCodeResult = (VerificateCodeResult) data;

                    // Starts the button at 60 disabled seconds; the first tick comes one second
                    // later and shows 59.
                    time = 60;
                    setStatusVerify(false, time);
                    Message msg = new Message();
                    msg.what = MSG_CODE;
                    if(verifyCodeHandler == null){
                        verifyCodeHandler = new GetVerifyCodeHandler(RegisterPhoneFragment.this);
                    }
                    // Must be true before the first message arrives, or handleMessage ignores it
                    // and the countdown never runs.
                    verifyCodeHandler.isStart = true;
                    verifyCodeHandler.sendMessageDelayed(msg, 1000);
                    txtVerify.requestFocus();
                    // getBaseAppCompatActivity is checked for null here, like the other
                    // callbacks.
                    if (getBaseAppCompatActivity() != null) {
                        getBaseAppCompatActivity().dismissProgress();
                    }
                }
            }

            @Override
            public void onTaskFailed(int taskId, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    getBaseAppCompatActivity().doErrorHandle(statusCode);
                }
            }
        }, cellPhone, countryCode, 0, null);
    }

    /**
     * Sends the data from the stored request result with the typed code. Only a
     * CheckVerificateCodeData whose isData() is true moves on to the submit step; any other reply
     * shows the verification failure alert.
     */
    private void verifyVIDCode()
    {
        String verify = txtVerify.getText().toString();
        MobileApi.getInstance(getContext()).verifyCode(new TaskListener() {
            @Override
            public void onTaskSuccess(int taskId, Object data, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    if(data instanceof CheckVerificateCodeData)
                    {
                        CheckVerificateCodeData checkVerificateCodeData = (CheckVerificateCodeData) data;
                        if(checkVerificateCodeData.isData())
                            startRegisterSubmitFragment();
                        else {
                            getBaseAppCompatActivity().dismissProgress();
                            getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_verify_fail));
                        }

                    }else{
                        getBaseAppCompatActivity().dismissProgress();
                        getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_verify_fail));
                    }
                }
            }

            @Override
            public void onTaskFailed(int taskId, StatusCode statusCode) {
                if(getBaseAppCompatActivity() != null){
                    getBaseAppCompatActivity().dismissProgress();
                    getBaseAppCompatActivity().doErrorHandle(statusCode);
                }
            }
        },verificateCodeResult.getData(), verify, 0);
    }

    /**
     * Registers this fragment as the login callback, so loginCallbackSuccess can close the phone
     * step after the submit step succeeds.
     */
    private void startRegisterSubmitFragment() {
        RegisterSubmitFragment registerSubmitFragment = RegisterSubmitFragment.getInstance(phoneNumber);
        registerSubmitFragment.show(getFragmentManager(), "RegisterSubmitFragment");
        registerSubmitFragment.setLoginCallbackListener(this);
    }

    /**
     * false shows the remaining seconds in a greyed, disabled button; true restores the request
     * label and theme colour and re-enables it. Nothing changes once the fragment has no activity.
     */
    private void setStatusVerify(boolean status, int time) {
        if (getBaseAppCompatActivity() != null) {
            if (!status) {
                btnVerify.setText(String.format(getString(R.string.register_verify_second), String.valueOf(time)));
                btnVerify.setTextColor(getResources().getColor(R.color.ralbevo_sub_text_03));
                btnVerify.setEnabled(false);
            } else {
                btnVerify.setText(getString(R.string.register_confirm_get_verify));
                btnVerify.setTextColor(getResources().getColor(R.color.theme_color));
                btnVerify.setEnabled(true);
            }
        }
    }

    /**
     * Called once per tick. When time reaches 0, e.g. on the 60th tick, it re-enables the button,
     * removes pending ticks and clears isStart.
     */
    private void decreaseTime() {
        time--;
        if (time > 0) {
            setStatusVerify(false, time);
        } else {
            setStatusVerify(true, time);
            verifyCodeHandler.removeMessages(MSG_CODE);
            verifyCodeHandler.isStart = false;
        }
    }

    @Override
    public void loginCallbackSuccess() {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the keyboard using the window token of whichever of the three fields has focus; if
     * none is focused, the keyboard is left as it is.
     */
    private void hideKeyBroad(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (accountEditText != null && accountEditText.isFocused()) {
            imm.hideSoftInputFromWindow(accountEditText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } else if (txtVerify != null && txtVerify.isFocused()) {
            imm.hideSoftInputFromWindow(txtVerify.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } else if (etCountry != null && etCountry.isFocused()) {
            imm.hideSoftInputFromWindow(etCountry.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Accepts an 11-digit number starting with 1 and then a digit from 3 to 8, or a 10-digit
     * number starting with 09. For example 13800000000 and 0900000000 match, while 12800000000
     * fails on its second digit.
     */
    public boolean isValidPhoneNumber(String phoneNumber) {
        Pattern p = Pattern.compile("^[1][3-8]\\d{9}$|^[0][9]\\d{8}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * Holds the fragment weakly, so a pending tick does not keep a destroyed fragment in memory; a
     * cleared reference just skips the countdown step.
     */
    private static class GetVerifyCodeHandler extends Handler {
        private WeakReference<RegisterPhoneFragment> registerPhoneFragmentWeakReference;
        private boolean isStart;

        public GetVerifyCodeHandler(RegisterPhoneFragment registerPhoneFragment) {
            registerPhoneFragmentWeakReference = new WeakReference<RegisterPhoneFragment>(registerPhoneFragment);
        }

        /**
         * While isStart is true, each message runs one decreaseTime and queues the next tick one
         * second later. The tick queued right after the countdown ends finds isStart false and
         * stops the loop.
         */
        @Override
        public void handleMessage(Message msg) {
            if (isStart) {
                if (registerPhoneFragmentWeakReference.get() != null) {
                    registerPhoneFragmentWeakReference.get().decreaseTime();
                }

                Message message = obtainMessage();
                message.what = MSG_CODE;
                sendMessageDelayed(message, 1000);
            }
        }
    }
}
