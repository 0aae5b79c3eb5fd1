/*
 * Walks a user through resetting a forgotten password on one layout whose sections are shown or
 * hidden per step. On the account step the user enters a phone number or email address. It is
 * checked against local patterns and then on the server. An existing phone account moves to the
 * verify step, while an existing email account gets a code mailed to it. On the verify step the
 * user requests or types a code and a new password; the code is checked on the server, then the
 * password is reset using the client serial kept from the last code request, and a weakly held
 * handler drives a 60-second resend countdown.
 */
package com.selmelia.renronex_android.register;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.utils.LangUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.CheckAccountExistData;
import com.obleno.common.data.CheckVerificateCodeData;
import com.obleno.common.data.ResetPasswordResult;
import com.obleno.common.data.VerificateCodeResult;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.ClearEditText;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPasswordFragment extends BaseFullScreenFragment implements View.OnClickListener {
    private EditText etCountry;
    private ClearEditText phone_accountEditText;
    private ClearEditText accountEditText;
    private EditText txtVerify;
    private EditText passwordEditText;
    private ImageView imgEye;
    private TextView btnVerify;
    private Button btnNext;
    private View imgBack;
    private TextView change_verify;
    private TextView forgetPasswordTitle;
    private LinearLayout forget_password_layout;
    /**
     * Holds the last code-request result from either the SMS or the email path; its data string is
     * sent as the client serial both to check the code and to reset the password, and the verify
     * step will not proceed while it is null.
     */
    private VerificateCodeResult verificateCodeResult;
    /**
     * Set only when a phone account passes the local pattern on the account step; the code button
     * refuses to send an SMS while it is empty.
     */
    private String phoneNumber;
    private String verifyCode;
    /**
     * What value every countdown tick message carries; the same value is removed from the queue
     * when the countdown ends.
     */
    private static final int MSG_CODE = 0x5555;
    private GetVerifyCodeHandler verifyCodeHandler;
    /**
     * Seconds left on the resend countdown; set to 60 on each accepted SMS request and lowered by
     * one per handler tick.
     */
    private int time = 60;
    private final int STEP_ACCOUNT = 1;
    private final int STEP_VERIFY = 2;
    /**
     * Picks which branch the Next button runs; it moves to the verify step only after the server
     * confirms a phone account exists.
     */
    private int currentStep = STEP_ACCOUNT;
    private boolean isEmailAddress = false;
    private boolean isPhoneNumber = false;
    private LinearLayout layout_forget_password_phone_account_layout;
    private LinearLayout layout_forget_password_account_layout;
    private LinearLayout layoutVerify;
    private final int VERIFY_PHONE = 0;
    private final int VERIFY_EMAIL = 1;
    /**
     * Decides whether Next reads the phone field or the email field, and which way the toggle
     * switches.
     */
    private int currentVerify = VERIFY_PHONE;
    /**
     * True while the password is masked, so the next eye tap reveals it.
     */
    private boolean isEye = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBackgroundBg();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_forget_password, container, false);
        forgetPasswordTitle = (TextView) parentView.findViewById(R.id.forgetPasswordTitle);
        imgBack = parentView.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(onBackClickListener);
        layout_forget_password_phone_account_layout = (LinearLayout) parentView.findViewById(R.id.layout_forget_password_phone_account_layout);
        etCountry = (EditText) parentView.findViewById(R.id.etCountry);
        phone_accountEditText = (ClearEditText) parentView.findViewById(R.id.phone_accountEditText);
        change_verify = (TextView) parentView.findViewById(R.id.change_verify);
        change_verify.setOnClickListener(ForgetPasswordFragment.this);

        layout_forget_password_account_layout = (LinearLayout) parentView.findViewById(R.id.layout_forget_password_account_layout);
        accountEditText = (ClearEditText) parentView.findViewById(R.id.accountEditText);

        layoutVerify = (LinearLayout) parentView.findViewById(R.id.layoutVerify);
        txtVerify = (EditText) parentView.findViewById(R.id.txtVerify);
        btnVerify = (TextView) parentView.findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(onVerifyCodeClickListener);

        forget_password_layout = (LinearLayout) parentView.findViewById(R.id.layout_forget_password);
        passwordEditText = (EditText) parentView.findViewById(R.id.passwordEditText);
        imgEye = (ImageView) parentView.findViewById(R.id.imgEye);
        imgEye.setOnClickListener(onEyeClickListener);

        btnNext = (Button) parentView.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(onNextClickListener);
        // setStepAccount makes both account layouts visible, so usePhoneVerify must run after it
        // to hide the email layout again.
        setStepAccount();
        usePhoneVerify();
        setDefaultEye();

        // For a Japanese app or system locale only the email route is offered: it switches to
        // email and removes the phone/email toggle.
        if (LangUtils.isJapan(getActivity()) || LangUtils.isSystemJapan()) {
            useEmailVerify();
            change_verify.setVisibility(View.GONE);
        }

        return parentView;
    }

    /**
     * Shows the phone entry and hides the email entry, clearing the email text; the toggle label
     * then offers switching to email.
     */
    private void usePhoneVerify() {
        layout_forget_password_phone_account_layout.setVisibility(View.VISIBLE);
        phone_accountEditText.requestFocus();
        layout_forget_password_account_layout.setVisibility(View.GONE);
        accountEditText.setText("");
        currentVerify = VERIFY_PHONE;
        change_verify.setText(R.string.change_email);
    }

    /**
     * Mirror of usePhoneVerify: shows only the email entry, clears the phone text and makes the
     * toggle offer the phone route.
     */
    private void useEmailVerify() {
        layout_forget_password_phone_account_layout.setVisibility(View.GONE);
        phone_accountEditText.setText("");
        layout_forget_password_account_layout.setVisibility(View.VISIBLE);
        accountEditText.requestFocus();
        currentVerify = VERIFY_EMAIL;
        change_verify.setText(R.string.change_phone);
    }

    /**
     * Sets the title, button label and visibility for the account step; it shows both account
     * layouts, leaving the caller to hide the one not in use.
     */
    private void setStepAccount() {
        forgetPasswordTitle.setText(R.string.forgetPassword_title);
        layout_forget_password_account_layout.setVisibility(View.VISIBLE);
        btnNext.setText(R.string.confirm);
        change_verify.setVisibility(View.VISIBLE);
        layoutVerify.setVisibility(View.GONE);
        forget_password_layout.setVisibility(View.GONE);
        layout_forget_password_phone_account_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both account entries and the toggle, shows the code and password sections and puts
     * focus on the code field.
     */
    private void setStepVerify() {
        forgetPasswordTitle.setText(R.string.forgetPassword_reset_password);
        forget_password_layout.setVisibility(View.VISIBLE);
        layoutVerify.setVisibility(View.VISIBLE);
        change_verify.setVisibility(View.GONE);
        btnNext.setText(R.string.confirm);
        txtVerify.requestFocus();
        layout_forget_password_account_layout.setVisibility(View.GONE);
        layout_forget_password_phone_account_layout.setVisibility(View.GONE);
    }

    /**
     * Masks the password and shows the open-eye icon; moving the selection to the end keeps the
     * cursor after the text once the input type changes.
     */
    private void setDefaultEye() {
        imgEye.setImageResource(R.drawable.open_eye);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setSelection(passwordEditText.getText().length());
    }

    /**
     * Asks the server to mail a code to the given address, passing a null phone and the fixed
     * country code 86. The result is stored so the verify step can reuse its client serial.
     * Progress is dismissed on a code-result reply, and the sent-mail alert appears only when that
     * result's code is OK.
     */
    private void getVerifyEmail(final String email) {
        MobileApi.getInstance(getContext()).getVerifyCode(new TaskListener() {
            @Override
            public void onTaskSuccess(int i, Object o, StatusCode statusCode) {
                if (o instanceof VerificateCodeResult) {
                    verificateCodeResult = (VerificateCodeResult) o;
                    if (getBaseAppCompatActivity() != null) {
                        if (verificateCodeResult.getCode() == StatusCode.OK) {
                            getBaseAppCompatActivity().showAlertDialog(String.format(getString(R.string.verify_mail_send), email));
                        }
                        getBaseAppCompatActivity().dismissProgress();
                    }
                }
            }

            @Override
            public void onTaskFailed(int i, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    getBaseAppCompatActivity().doErrorHandle(statusCode);
                }
            }
        }, null, "86", 1, email);
    }

    /**
     * The Next handler always passes exactly one non-null argument. On a positive answer an empty
     * phone argument means the email route, which requests a mail code and stays on the account
     * step, while a phone account switches to the verify step so the user can request an SMS. A
     * negative answer shows the account_exist message. The activity checks cover replies that
     * arrive after the fragment has lost its activity.
     */
    private void checkAccountExist(final String emailAccount, final String phoneAccount) {
        getBaseAppCompatActivity().showProgress();
        MobileApi.getInstance(getContext()).checkAccountExist(new TaskListener() {
            @Override
            public void onTaskSuccess(int i, Object o, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    getBaseAppCompatActivity().dismissProgress();
                    if (o instanceof CheckAccountExistData) {
                        CheckAccountExistData checkUserExistData = (CheckAccountExistData) o;
                        if (checkUserExistData.isData()) {
                            if (TextUtils.isEmpty(phoneAccount)) {
                                getBaseAppCompatActivity().showProgress();
                                getVerifyEmail(emailAccount);
                            } else {
                                currentStep = STEP_VERIFY;
                                setStepVerify();
                            }
                        } else {
                            getBaseAppCompatActivity().showAlertDialog(getString(R.string.account_exist));
                        }
                    }
                }
            }

            @Override
            public void onTaskFailed(int i, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    getBaseAppCompatActivity().doErrorHandle(statusCode);
                }
            }
        }, emailAccount, phoneAccount);
    }

    /**
     * Last call in the chain started by verifyVIDCode once the code checks out; the progress shown
     * there is dismissed here. On success the fragment closes and the activity shows the success
     * alert.
     */
    private void resetPassword(String clientSn, String verifyCode, String password) {
        MobileApi.getInstance(getContext()).resetPassword(new TaskListener() {
            @Override
            public void onTaskSuccess(int i, Object o, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    getBaseAppCompatActivity().dismissProgress();
                    if (o instanceof ResetPasswordResult) {
                        ResetPasswordResult resetPasswordResult = (ResetPasswordResult) o;
                        if (resetPasswordResult.isData()) {
                            dismiss();
                            getBaseAppCompatActivity().showAlertDialog(getString(R.string.reset_password_success));
                        } else {
                            getBaseAppCompatActivity().showAlertDialog(getString(R.string.reset_password_fail));
                        }
                    }
                }
            }

            @Override
            public void onTaskFailed(int i, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    getBaseAppCompatActivity().doErrorHandle(statusCode);
                }
            }
        }, clientSn, password, verifyCode);
    }

    /**
     * Passing false shows the seconds left and disables the button in a muted color; passing true
     * restores the request label and theme color and enables it. Nothing changes once the fragment
     * has no activity.
     */
    private void setStatusVerify(boolean disable, int time) {
        if (getBaseAppCompatActivity() != null) {
            if (!disable) {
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
     * Called once per handler tick. With time starting at 60, the ticks show 59 down to 1, and the
     * sixtieth tick reaches 0, re-enables the button and stops the loop by clearing queued
     * messages and the start flag.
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

    /**
     * Reads isEye before flipping it: the first tap shows the text with the closed-eye icon, and
     * the next one calls setDefaultEye to mask it again.
     */
    private View.OnClickListener onEyeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isEye) setDefaultEye();
            else {
                imgEye.setImageResource(R.drawable.closed_eye);
                passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
            isEye = !isEye;
        }
    };

    /**
     * Requests an SMS code for the number stored by the account step, defaulting the country code
     * to 86 when its field is empty.
     */
    private View.OnClickListener onVerifyCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(phoneNumber)) {
                getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_empty_cellphone));
            } else {
                String countryCode = etCountry.getText().toString();
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = "86";
                }
                getBaseAppCompatActivity().showProgress();

                MobileApi.getInstance(getContext()).getVerifyCode(new TaskListener() {
                    @Override
                    public void onTaskSuccess(int i, Object o, StatusCode statusCode) {
                        if (o instanceof VerificateCodeResult) {
                            verificateCodeResult = (VerificateCodeResult) o;
                            if (verificateCodeResult.getCode() == StatusCode.OK) {
                                // Only an OK result starts the countdown: the button is disabled
                                // showing 60 and the first tick is queued one second later. The
                                // handler is created once and reused by later requests.
                                time = 60;
                                setStatusVerify(false, time);

                                Message msg = new Message();
                                msg.what = MSG_CODE;

                                if (verifyCodeHandler == null) {
                                    verifyCodeHandler = new GetVerifyCodeHandler(ForgetPasswordFragment.this);
                                }

                                verifyCodeHandler.isStart = true;
                                verifyCodeHandler.sendMessageDelayed(msg, 1000);
                            } else {
                                if (getBaseAppCompatActivity() != null) {
                                    // The result's own code is copied into the status so the
                                    // activity's error handling reports the server's reason rather
                                    // than the transport status.
                                    statusCode.code = verificateCodeResult.getCode();
                                    getBaseAppCompatActivity().doErrorHandle(statusCode);
                                }
                            }

                            // This dismiss runs only when the result is a VerificateCodeResult
                            // and, like the calls above, it checks for a null activity.
                            if (getBaseAppCompatActivity() != null) {
                                getBaseAppCompatActivity().dismissProgress();
                            }
                        }
                    }

                    @Override
                    public void onTaskFailed(int i, StatusCode statusCode) {
                        if (getBaseAppCompatActivity() != null) {
                            getBaseAppCompatActivity().doErrorHandle(statusCode);
                        }
                    }
                }, phoneNumber, countryCode, 1, null);
            }
        }
    };

    /**
     * Reads whichever account field matches the current mode. It then either validates the account
     * or, on the verify step, checks the code and password before verification.
     */
    private View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyBroad();
            String accountName = "";
            if (currentVerify == VERIFY_PHONE)
                accountName = phone_accountEditText.getText().toString().trim();
            else
                accountName = accountEditText.getText().toString().trim();

            if (TextUtils.isEmpty(accountName)) {
                getBaseAppCompatActivity().showAlertDialog(getString(R.string.accountTip));
            } else {
                switch (currentStep) {
                    case STEP_ACCOUNT:
                        // Both patterns are evaluated but a phone match wins; they cannot both
                        // match, because only the email pattern allows an at sign.
                        isPhoneNumber = isValidPhoneNumber(accountName);
                        isEmailAddress = isValidEmailAddress(accountName);
                        if (isPhoneNumber) {
                            // Remembering the number here is what later lets the code button send
                            // an SMS.
                            phoneNumber = accountName;
                            checkAccountExist(null, accountName);
                        } else if (isEmailAddress) {
                            checkAccountExist(accountName, null);
                        } else {
                            getBaseAppCompatActivity().showAlertDialog(getString(R.string.accountTip));
                        }
                        break;
                    case STEP_VERIFY:
                        String verify = txtVerify.getText().toString();
                        if (TextUtils.isEmpty(verify)) {
                            getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_empty_verification_code));
                        } else if (verificateCodeResult == null) {
                            getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_verify_fail));
                        } else {
                            String password = passwordEditText.getText().toString().trim();

                            if (TextUtils.isEmpty(password)) {
                                getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_empty_pwd));
                            } else if (password.length() < 6 || password.length() > 14) {
                                getBaseAppCompatActivity().showAlertDialog(getString(R.string.passowrd_length_error));
                            } else if (!isValidPassword(password)) {
                                getBaseAppCompatActivity().showAlertDialog(getString(R.string.passowrd_length_error));
                            } else {
                                verifyVIDCode(verify);
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    View.OnClickListener confirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyBroad();
            dismiss();
        }
    };

    /**
     * Static and holding the fragment only weakly, so queued messages do not keep it alive. While
     * isStart is set, each message calls decreaseTime and then queues the next tick a second
     * later. Because the flag is read before the tick, the tick that ends the countdown still
     * queues one more message, which then does nothing.
     */
    private static class GetVerifyCodeHandler extends Handler {
        private WeakReference<ForgetPasswordFragment> registerSubmitFragmentWeakReference;
        private boolean isStart;

        public GetVerifyCodeHandler(ForgetPasswordFragment registerSubmitFragment) {
            registerSubmitFragmentWeakReference = new WeakReference<>(registerSubmitFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isStart) {
                if (registerSubmitFragmentWeakReference.get() != null) {
                    registerSubmitFragmentWeakReference.get().decreaseTime();
                }
                Message message = this.obtainMessage();
                message.what = MSG_CODE;
                this.sendMessageDelayed(message, 1000);
            }
        }
    }

    /**
     * Hides the keyboard using the window token of a field from the current step. It reads the
     * input service from the activity, so it needs the fragment to be attached.
     */
    private void hideKeyBroad() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (currentStep == STEP_ACCOUNT && accountEditText != null) {
            imm.hideSoftInputFromWindow(accountEditText.getWindowToken(), 0);
        } else if (currentStep == STEP_VERIFY && txtVerify != null && passwordEditText != null) {
            imm.hideSoftInputFromWindow(txtVerify.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        }
    }

    /**
     * Handles only the phone/email toggle, switching to the other entry mode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_verify:
                switch (currentVerify) {
                    case VERIFY_PHONE:
                        useEmailVerify();
                        break;
                    case VERIFY_EMAIL:
                        usePhoneVerify();
                        break;

                }
                break;
        }
    }

    /**
     * Checks the typed code against the client serial from the last code request. On success the
     * progress stays shown, the trimmed password is re-read from its field and resetPassword
     * dismisses the progress later. A rejected code or unexpected reply dismisses it here with the
     * failure message.
     */
    private void verifyVIDCode(final String verify) {
        getBaseAppCompatActivity().showProgress();
        MobileApi.getInstance(getContext()).verifyCode(new TaskListener() {
            @Override
            public void onTaskSuccess(int i, Object o, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    if (o instanceof CheckVerificateCodeData) {
                        CheckVerificateCodeData checkVerificateCodeData = (CheckVerificateCodeData) o;
                        if (checkVerificateCodeData.isData()) {
                            verifyCode = verify;
                            // The same serial sent for verification identifies the client for the
                            // reset.
                            String clientSn = verificateCodeResult.getData();
                            String password = passwordEditText.getText().toString().trim();
                            resetPassword(clientSn, verifyCode, password);
                        } else {
                            getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_verify_fail));
                            getBaseAppCompatActivity().dismissProgress();
                        }
                    } else {
                        getBaseAppCompatActivity().showAlertDialog(getString(R.string.register_verify_fail));
                        getBaseAppCompatActivity().dismissProgress();
                    }
                }
            }

            @Override
            public void onTaskFailed(int i, StatusCode statusCode) {
                if (getBaseAppCompatActivity() != null) {
                    getBaseAppCompatActivity().dismissProgress();
                    getBaseAppCompatActivity().doErrorHandle(statusCode);
                }
            }
        }, verificateCodeResult.getData(), verify, 1);
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Matches either eleven digits starting with 1 and a second digit from 3 to 8, such as
     * 13812345678, or ten digits starting with 09, such as 0912345678. Anything else fails,
     * including spaces or a leading plus sign.
     */
    public boolean isValidPhoneNumber(String phoneNumber) {
        String rex = "^[1][3-8]\\d{9}$|^[0][9]\\d{8}$";
        Pattern p = Pattern.compile(rex);
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * Allows only ASCII letters, digits and hyphens. The star would accept an empty string, but
     * the Next handler rejects an empty password before this check.
     */
    public boolean isValidPassword(String password) {
        String ePattern = "[A-Za-z0-9\\-]*";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(password);
        return m.matches();
    }
}
