/*
 * Sign-in screen that collects an account and password, checks that the account is an email
 * address or phone number, and passes valid input to LoginControl. LoginControl reports back
 * through the LoginListener methods here. A login starts from either the sign-in button or the
 * keyboard's Done action. Failures restore the sign-in view and pass the StatusCode to the
 * activity's error handling. If the server says the account belongs to another brand,
 * showWrongUser shows either an upgrade dialog or a brand-specific message and then clears the
 * saved user. An eye icon toggles password visibility, and a test-account screen can fill both
 * fields.
 */
package com.selmelia.renronex_android.signin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmelia.business.databean.login.UserDataBean;
import com.selmelia.renronex_android.HomeSigninActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.manager.test.Account;
import com.selmelia.renronex_android.manager.test.TestAccountActivity;
import com.selmelia.renronex_android.register.ForgetPasswordFragment;
import com.selmelia.renronex_android.utils.DialogUtils;
import com.selmelia.renronex_android.utils.NoDoubleClickUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.GreenDayAppConfigData;
import com.tutortool.base.StatusCode;
import com.view.ClearEditText;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SigninFragment extends BaseFragment implements View.OnClickListener, LoginControl.LoginListener,
        TextView.OnEditorActionListener {
    final String TAG = "SigninFragment";

    ScrollView scrollView;
    TextView signupTextView;
    ClearEditText accountEditText;
    EditText passwordEditText;
    Button guestButton;
    TextView signinButton;

    TextView signinStateTextView;

    View signinFragmentView;
    private LoginControl loginControl;
    /**
     * Set only by checkInput when validation passes, and reset to null on login failure;
     * upLoadData reports whatever it holds at that moment.
     */
    private String account;

    private ImageView imgEye;
    /**
     * True while the password is masked; the eye handler flips it after each toggle.
     */
    private boolean isEye = true;

    /**
     * When set, onLoginFailed asks it to show its sign-in view again, but only while it is still
     * running.
     */
    HomeSigninActivity homeSigninActivity;

    public void setHomeSigninActivity(HomeSigninActivity homeSigninActivity) {
        this.homeSigninActivity = homeSigninActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the soft keyboard hidden on start
        getActivity()
                .getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        signinFragmentView = inflater.inflate(R.layout.fragment_signin, container, false);
        scrollView = (ScrollView) signinFragmentView.findViewById(R.id.scrollView);
        signupTextView = (TextView) signinFragmentView.findViewById(R.id.signupTextView);
        accountEditText = (ClearEditText) signinFragmentView.findViewById(R.id.accountEditText);
        passwordEditText = (EditText) signinFragmentView.findViewById(R.id.passwordEditText);
        signinButton = (TextView) signinFragmentView.findViewById(R.id.signinButton);
        guestButton = (Button) signinFragmentView.findViewById(R.id.guestButton);
        signinStateTextView = (TextView) signinFragmentView.findViewById(R.id.signinStateTextView);
        signinButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        signupTextView.setOnClickListener(this);
        // This fragment is the LoginListener, so login callbacks come back to the methods below.
        loginControl = new LoginControl(getBaseAppCompatActivity(), this);

        imgEye = (ImageView) signinFragmentView.findViewById(R.id.imgEye);
        imgEye.setOnClickListener(onEyeClickListener);

        tv_login_forget_password = (TextView) signinFragmentView.findViewById(R.id.tv_login_forget_password);
        tv_login_forget_password.setOnClickListener(this);

        tv_login_forget_password.setVisibility(View.GONE);
        // The guest button gets different text only for that package and only when
        // SettingUtils.isCNJian is true.
        if (getActivity().getPackageName().equals("com.ralbevo.vipmobile")
                && SettingUtils.isCNJian(getContext())) {
            guestButton.setText(R.string.guestCloudCourse);
        }
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEditText.setOnEditorActionListener(this);
        passwordEditText.setTypeface(Typeface.DEFAULT);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

        TutorSetting setting = TutorSetting.getInstance(getBaseAppCompatActivity());

        // Prefills the account from the saved user, if there is one; the saved password is not
        // filled in here.
        UserDataBean.Data user = setting.getUserInfo();
        if (setting.getUserInfo() != null) {
            accountEditText.setText(user.getAccount());
        }

        // The input type set earlier is replaced here, and hidePassword then switches it back to
        // masked with the open-eye icon, so the screen starts masked to match isEye being true.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        hidePassword();

        return signinFragmentView;
    }

    private View.OnClickListener onEyeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isEye true means masked, so a click reveals the text and shows the closed-eye icon;
            // otherwise hidePassword masks it again.
            if (!isEye) {
                hidePassword();
            } else {
                imgEye.setImageResource(R.drawable.closed_eye);
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Puts the cursor back after the last character once the input type has changed.
                passwordEditText.setSelection(passwordEditText.getText().length());
                // Reset to the default typeface because password input types can switch the field
                // to a monospace font.
                passwordEditText.setTypeface(Typeface.DEFAULT);
            }
            isEye = !isEye;
        }
    };

    private void hidePassword() {
        imgEye.setImageResource(R.drawable.open_eye);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setSelection(passwordEditText.getText().length());
        passwordEditText.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the test-account picker fills the fields; a null account
        // extra leaves them unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TestAccountActivity.REQUESTCODE_ACCOUNT) {
                Account account = (Account) data.getSerializableExtra(TestAccountActivity.INTENT_EXTRA_ACCOUNT);
                if (account != null) {
                    accountEditText.setText(account.getName());
                    passwordEditText.setText(account.getPass());
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public boolean isValidPhoneNumber(String phoneNumber) {
        // Accepts exactly 11 digits starting with 1, such as 12345678901, or exactly 10 digits
        // starting with 09, such as 0900000000; spaces, dashes and country prefixes fail.
        Pattern p = Pattern.compile("^[1]\\d{10}$|^[0][9]\\d{8}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Both fields must be non-empty, and the untrimmed account must match the email or phone
     * pattern; only then is the trimmed text stored in account. Neither pattern allows surrounding
     * spaces, so padded input is rejected. The password is checked only for being non-empty.
     */
    private boolean checkInput() {
        boolean result = false;
        if (accountEditText.getText().length() == 0 || passwordEditText.getText().length() == 0) {
            result = false;
        } else {
            if (isValidEmailAddress(accountEditText.getText().toString())) {
                account = accountEditText.getText().toString().trim();
                result = true;
            } else if (isValidPhoneNumber(accountEditText.getText().toString())) {
                account = accountEditText.getText().toString().trim();
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts the asynchronous login and shows the activity's progress indicator; the success and
     * wrong-brand paths dismiss it.
     */
    public void doLogin(String account, String password) {
        Log.d(TAG, "do login task");
        loginControl.loginFinal(account, password);
        getBaseAppCompatActivity().showProgress();
    }

    public void onClick(View v) {
        // The keyboard is hidden on every click, before the view id is checked.
        hideKeyBroad();

        if (v.getId() == R.id.signinButton) {
            // Repeat taps inside NoDoubleClickUtils' window are ignored, so one tap starts one
            // login.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                if (checkInput()) {
                    doLogin(account, passwordEditText.getText().toString());
                    // The tracking event is sent when the request starts, before the result is
                    // known.
                    upLoadData("登录");
                } else {
                    //帐号或密码错误
                    getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.accountAndPasswd), getString(R.string.iknown));
                }
            }
        } else if (v.getId() == R.id.guestButton) {
            // Guest mode opens the main screen directly, with no login call.
            getBaseAppCompatActivity().startMainActivity();
            getBaseAppCompatActivity().dismissProgress();
        } else if (v.getId() == signupTextView.getId()) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                RenroNexUtils.registerIntent(getActivity());
            }
        } else if (v.getId() == tv_login_forget_password.getId()) {
            ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
            forgetPasswordFragment.show(getFragmentManager(), "ForgetPasswordFragment");
        }
    }

    private void hideKeyBroad() {
        // The focused view supplies the window token; with no focused view there is nothing to
        // hide.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Done on the password field runs the same validation and login as the button, but without the
     * double-click guard, the tracking event or the invalid-input dialog. It consumes the action
     * either way.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyBroad();
            if (checkInput()) {
                doLogin(account, passwordEditText.getText().toString());
            }
            return true;
        }
        return false;
    }

    /**
     * If there is a download URL, a dialog appears only when the upgrade text and icon URL are
     * both present, and its form depends on the upgrade state. If there is no URL, an OK-only
     * message is chosen by brand id.
     */
    private void showWrongUserPrompt(String brandId, GreenDayAppConfigData.DataBean dataBean) {
        //1 為選擇更新(使用者可以選擇不更新) 2為強制更新
        final String apkUrl = dataBean.getUpgradeURL();
        Log.d(SigninFragment.class.getSimpleName(),apkUrl + "");
        String body = "";
        String mainButton = getString(R.string.go_to_download);
        String cancelButton = getString(R.string.cancel);
        int iconRes = R.drawable.question_wrong;

        if (!TextUtils.isEmpty(apkUrl)) {
            body = dataBean.getUpgradeText();
            String iconUrl = dataBean.getUpgradeIcon();
            if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(iconUrl)) {
                // "/n" in the server text is replaced with the app's line-break string.
                body = body.replace("/n", getString(R.string.re_line));
                // Any state other than "1" or "2" shows no dialog, although showWrongUser still
                // dismisses progress afterwards.
                switch (dataBean.getUpgradeState()) {
                    case "1":
                        DialogUtils.showConfirmDialogWithIconDownload(getActivity(), dataBean.getUpgradeIcon(), body,
                                mainButton, new DialogUtils.OnClickDialogListener() {
                                    @Override
                                    public void onClick(@NonNull DialogInterface dialog, int button) {
                                        openDownloadIntent(getActivity(), dataBean.getUpgradeURL());
                                    }
                                }, cancelButton,
                                new DialogUtils.OnClickDialogListener() {
                                    @Override
                                    public void onClick(@NonNull DialogInterface dialog, int button) {
                                        dialog.dismiss();
                                    }
                                },
                                true);
                        break;
                    case "2":
                        DialogUtils.showConfirmDialogWithIconDownload(getActivity(), dataBean.getUpgradeIcon(), body,
                                mainButton, new DialogUtils.OnClickDialogListener() {
                                    @Override
                                    public void onClick(@NonNull DialogInterface dialog, int button) {
                                        openDownloadIntent(getActivity(), dataBean.getUpgradeURL());
                                    }
                                }, null, null,false);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Brand ids 4, 3 or 33, 2, and 8 each select their own message; any other id leaves
            // the body empty.
            if (String.valueOf(4).equals(brandId)) {
                body = getResources().getString(R.string.msg_login_jr_account);
            } else if (String.valueOf(3).equals(brandId)
                    || String.valueOf(33).equals(brandId)) {
                body = getResources().getString(R.string.msg_login_tutor_jr_account);
            } else if (String.valueOf(2).equals(brandId)) {
                body = getResources().getString(R.string.msg_login_ralbevo_account);
            } else if (String.valueOf(8).equals(brandId)) {
                body = getResources().getString(R.string.msg_login_ralbevo_jp_account);
            }

            // Without an upgrade link the dialog has only an OK button, which dismisses it.
            cancelButton = null;
            mainButton = getString(R.string.cap_dialog_ok);

            DialogUtils.showConfirmDialogWithIconResDownload(getActivity(), iconRes, body, mainButton,
                    new DialogUtils.OnClickDialogListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int button) {
                            dialog.dismiss();
                        }
                    }, cancelButton,
                    new DialogUtils.OnClickDialogListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int button) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    private void openDownloadIntent(Activity activity, String upgradeUrl) {
        if (!TextUtils.isEmpty(upgradeUrl)) {
            String url;
            if(upgradeUrl.contains("http")){
                url=upgradeUrl;
            }else{
                url="http://"+upgradeUrl;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onLoginConfigSuccess() {
        if (getActivity() != null) {
            return true;
        } else {
            return false;
        }
    }

    public void onLoginFailed(StatusCode statusCode) {
        // Shows the sign-in layout again through both the stored view and getView(), then hands
        // the status to the activity's error handling.
        Log.d(TAG, "onTaskFailed:" + statusCode.msg);
        if (signinFragmentView != null) {
            signinFragmentView.setVisibility(View.VISIBLE);
        }

        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
        if (homeSigninActivity != null && homeSigninActivity.isActivityRunning()) {
            homeSigninActivity.showSignView();
        }
        if (getBaseAppCompatActivity() != null) {
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
        upLoadData("登录失败");
        // Cleared after the tracking event, so that event still carries the attempted account.
        account = null;
    }

    @Override
    public void showWrongUser(GreenDayAppConfigData.DataBean dataBean, String brandId) {
        if (dataBean != null) {
            Log.i(TAG, "upgrade state: " + dataBean.getUpgradeState());
            showWrongUserPrompt(brandId, dataBean);
        } else {
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.msg_error_code_100101), "", null);
        }
        getBaseAppCompatActivity().dismissProgress();
        TutorSetting.getInstance(getActivity()).clearUserInfo();
    }

    @Override
    public void loginSuccess() {
        //成功
        upLoadData("登录成功");
    }

    /**
     * Sends a tracking event with the given status and the current account, which is null unless
     * checkInput has succeeded since the last failure.
     */
    private void upLoadData(String status) {
        HashMap<String, String> str = new HashMap<>();
        str.put("status", status);
        str.put("account",account);
        ZhugeSocialManager.customMlsfTrack("登录", str);
    }

    /**
     * Assigned in onCreateView; onClick compares against its id, so it must exist before any click
     * is handled.
     */
    private TextView tv_login_forget_password;
}
