/*
 * Collects a password, a name and an optional parent email for a phone number passed in as a
 * fragment argument, validates them, creates the account and then logs the user in. A submit tap
 * runs the checks in order. When an email is given, the server is first asked whether it is taken,
 * and register() runs only on a negative answer. A registration that returns a client serial
 * number calls doLogin with the same phone number and password, and the LoginControl callback
 * loginSuccess notifies the optional LoginCallbackListener and closes the fragment.
 */
package com.selmelia.renronex_android.register;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.signin.LoginControl;
import com.selmelia.renronex_android.utils.ChannelUtil;
import com.selmelia.renronex_android.utils.NoDoubleClickUtils;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.CheckAccountExistData;
import com.obleno.common.data.GreenDayAppConfigData;
import com.obleno.common.data.RegisterBody;
import com.obleno.common.data.RegisterResult;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterSubmitFragment extends BaseFullScreenFragment
    implements View.OnClickListener, LoginControl.LoginListener {
  private String TAG = "LoginControl";
  private static final String PHONENUMBER_KEY = "phoneNumber";
  private String userName, parentEmail;
  private EditText userNameET;
  private EditText txtParentEmail, txtPassword;
  private Button btnSumit;
  private ImageView imgEye;
  private String phoneNumber, password;
  /**
   * Ignores rapid repeat taps, then stores the trimmed field values in the fields that register()
   * later sends. It stops at the first failed check with an alert: empty password, length outside
   * 6 to 14, characters other than letters, digits and hyphen, empty name, or a non-empty email
   * that fails the pattern. For example, a 5-character password stops at the length check even
   * when the name is also empty.
   */
  private View.OnClickListener onSubmitClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!NoDoubleClickUtils.isDoubleClick()) {
            hideKeyBroad();
            password = txtPassword.getText().toString().trim();
            userName = userNameET.getText().toString().trim();
            parentEmail = txtParentEmail.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
              getBaseAppCompatActivity()
                  .showAlertDialog(getString(R.string.register_empty_pwd));
            } else if (password.length() < 6 || password.length() > 14) {
              getBaseAppCompatActivity()
                  .showAlertDialog(getString(R.string.passowrd_length_error));
            }
            else if (!isValidPassword(password)) {
              getBaseAppCompatActivity()
                  .showAlertDialog(getString(R.string.passowrd_length_error));
            }
            else if (TextUtils.isEmpty(userName)) {
              getBaseAppCompatActivity()
                  .showAlertDialog(getString(R.string.register_empty_prompt));
            } else if (!TextUtils.isEmpty(parentEmail)
                && !isValidEmailAddress(parentEmail)) {
              getBaseAppCompatActivity()
                  .showAlertDialog(getString(R.string.register_error_email));
            } else {
              getBaseAppCompatActivity().showProgress();
              // An empty email skips the existence check, since there is nothing to look up, and
              // register() then sends the empty email.
              if (TextUtils.isEmpty(parentEmail)) {
                register();
              } else {
                checkAccountExist(parentEmail, null);
              }
            }
          }
        }
      };
  private View.OnClickListener onBackClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      };
  /**
   * True while the password is masked; each eye tap swaps the input type and icon, then flips it.
   */
  private boolean isEye = true;
  private View.OnClickListener onEyeClickListener =
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (!isEye) {
            setDefaultEye();
          } else {
            imgEye.setImageResource(R.drawable.closed_eye);
            txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Keeps the cursor at the end of the text after the input type changes.
            txtPassword.setSelection(txtPassword.getText().length());
            // Restores the default typeface, because switching to a password input type can change
            // the field's font.
            txtPassword.setTypeface(Typeface.DEFAULT);
          }
          isEye = !isEye;
        }
      };

  private LoginCallbackListener loginCallbackListener;

  public void setLoginCallbackListener(LoginCallbackListener loginCallbackListener) {
    this.loginCallbackListener = loginCallbackListener;
  }

  /**
   * Stores the phone number in the arguments Bundle, which the framework keeps across fragment
   * recreation.
   */
  public static RegisterSubmitFragment getInstance(String phoneNumber) {
    RegisterSubmitFragment registerSubmitFragment = new RegisterSubmitFragment();
    Bundle bundle = new Bundle();
    bundle.putString(PHONENUMBER_KEY, phoneNumber);
    registerSubmitFragment.setArguments(bundle);
    return registerSubmitFragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads the phone number from the arguments on every resume; register() and doLogin both
    // send this value.
    phoneNumber = getArguments().getString(PHONENUMBER_KEY);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setBackgroundBg();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View parentView = inflater.inflate(R.layout.fragment_register_confirm, container, false);
    userNameET = (EditText) parentView.findViewById(R.id.etName);
    txtParentEmail = (EditText) parentView.findViewById(R.id.etMail);
    txtPassword = (EditText) parentView.findViewById(R.id.etLoginPassword);
    txtPassword.setTypeface(Typeface.DEFAULT);
    txtPassword.setTransformationMethod(new PasswordTransformationMethod());
    imgEye = (ImageView) parentView.findViewById(R.id.imgEye);
    imgEye.setOnClickListener(onEyeClickListener);
    btnSumit = (Button) parentView.findViewById(R.id.btnSumit);
    View imgBack = parentView.findViewById(R.id.imgBack);
    btnSumit.setOnClickListener(onSubmitClickListener);
    imgBack.setOnClickListener(onBackClickListener);
    btnSumit.setText(R.string.register_submit);
    // setDefaultEye overrides this on the next line, so the field starts masked with the open-eye
    // icon, matching isEye being true.
    txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    setDefaultEye();
    return parentView;
  }

  /**
   * Asks the server whether the email or phone account already exists; the submit listener passes
   * only the email, with a null phone. A taken account dismisses progress and shows an alert,
   * while a free one continues to register(). Each callback returns early once the activity is
   * gone, because the fragment may have been detached while the request ran.
   */
  private void checkAccountExist(String emailAccount, String phoneAccount) {
    getBaseAppCompatActivity().showProgress();
    MobileApi.getInstance(getContext())
        .checkAccountExist(new TaskListener() {
          @Override
          public void onTaskSuccess(int taskId, Object result, StatusCode code) {
            if (getBaseAppCompatActivity() == null) {
              return;
            }
            if (result instanceof CheckAccountExistData) {
              CheckAccountExistData checkUserExistData = (CheckAccountExistData) result;
              if (checkUserExistData.isData()) {
                getBaseAppCompatActivity().dismissProgress();
                getBaseAppCompatActivity().showAlertDialog(getString(R.string.account_used));
              } else {
                register();
              }
            }
          }

          @Override
          public void onTaskFailed(int taskId, StatusCode code) {
            if (getBaseAppCompatActivity() != null) {
              getBaseAppCompatActivity().doErrorHandle(code);
            }
          }
        }, emailAccount, phoneAccount);
  }

  /**
   * Builds the request from the values captured at submit time plus fixed ones: auto-activation
   * on, account type 2, sex 0, the brand id from settings and the app channel. The brand id must
   * be a numeric string, since Integer.valueOf throws NumberFormatException otherwise.
   */
  private void register() {
    RegisterBody registerBody = new RegisterBody();
    registerBody.setCellphone(phoneNumber);
    registerBody.setEmail(parentEmail);
    registerBody.setAutoActive(true);
    registerBody.setName(userName);
    registerBody.setAccountType(2);
    registerBody.setPassword(password);
    registerBody.setSex(0);
    registerBody.setBrand(Integer.valueOf(TutorSetting.getInstance(getContext()).getBrandId()));
    registerBody.setChannel(ChannelUtil.getChannel(getActivity()));

    MobileApi.getInstance(getContext())
        .register(new TaskListener() {
          @Override
          public void onTaskSuccess(int taskId, Object result, StatusCode code) {
            if (getBaseAppCompatActivity() == null) {
              return;
            }
            getBaseAppCompatActivity().dismissProgress();
            if (result instanceof RegisterResult) {
              RegisterResult registerResult = (RegisterResult) result;
              // A non-empty client serial number counts as success and triggers login. Otherwise
              // the result's own message and code are copied into the status object, so
              // doErrorHandle reports the server's reason.
              if (registerResult.getData() != null
                  && !TextUtils.isEmpty(registerResult.getData().getClientSn())) {
                doLogin(phoneNumber, password);
              } else if (registerResult != null) {
                code.msg = registerResult.getMessage();
                code.code = registerResult.getCode();
                getBaseAppCompatActivity().doErrorHandle(code);
              }
            } else {
              getBaseAppCompatActivity().doErrorHandle(code);
            }
          }

          @Override
          public void onTaskFailed(int taskId, StatusCode code) {
            if (getBaseAppCompatActivity() != null) {
              getBaseAppCompatActivity().dismissProgress();
              getBaseAppCompatActivity().doErrorHandle(code);
            }
          }
        }, registerBody);
  }

  /**
   * Passes this fragment to LoginControl as its listener, so the outcome arrives in loginSuccess,
   * onLoginFailed or showWrongUser. Progress shows again because register's callback dismissed it.
   */
  public void doLogin(String phoneNumber, String password) {
    Log.d(TAG, "do login task");
    LoginControl loginControl = new LoginControl(getBaseAppCompatActivity(), this);
    loginControl.loginFinal(phoneNumber, password);
    getBaseAppCompatActivity().showProgress();
  }

  /**
   * Masks the password with a text-class password input type and shows the open-eye icon; used at
   * creation and whenever the eye toggles back.
   */
  private void setDefaultEye() {
    imgEye.setImageResource(R.drawable.open_eye);
    txtPassword.setInputType(
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    txtPassword.setSelection(txtPassword.getText().length());
    txtPassword.setTypeface(Typeface.DEFAULT);
  }

  @Override
  public void onClick(View v) {
    // Only the tip view id is handled, and it just hides the keyboard.
    switch (v.getId()) {
      case R.id.tip:
        hideKeyBroad();
        break;
      default:
        break;
    }
  }

  /**
   * Hides the soft keyboard through whichever of the three fields has focus, checking the password
   * first; if none is focused, the keyboard is left as it is.
   */
  private void hideKeyBroad() {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    if (txtPassword != null && txtPassword.isFocused()) {
      imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
    } else if (userNameET != null && userNameET.isFocused()) {
      imm.hideSoftInputFromWindow(userNameET.getWindowToken(), 0);
    } else if (txtParentEmail != null && txtParentEmail.isFocused()) {
      imm.hideSoftInputFromWindow(txtParentEmail.getWindowToken(), 0);
    }
  }

  /**
   * Reports true only while the fragment is attached to an activity.
   */
  @Override
  public boolean onLoginConfigSuccess() {
    return getActivity() != null;
  }

  @Override
  public void onLoginFailed(StatusCode code) {

  }

  @Override
  public void showWrongUser(
          GreenDayAppConfigData.DataBean dataBean, String brandId) {

  }

  /**
   * Notifies the caller before dismissing, so the listener runs while this fragment is still
   * shown.
   */
  @Override
  public void loginSuccess() {
    if (loginCallbackListener != null) {
      loginCallbackListener.loginCallbackSuccess();
    }
    dismiss();
  }

  public boolean isValidEmailAddress(String email) {
    String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
    Pattern p = Pattern.compile(ePattern);
    Matcher m = p.matcher(email);
    return m.matches();
  }

  /**
   * Matches letters, digits and hyphens only. The star also accepts an empty string, which the
   * submit listener has already rejected.
   */
  public boolean isValidPassword(String password) {
    String ePattern = "[A-Za-z0-9\\-]*";
    Pattern p = Pattern.compile(ePattern);
    Matcher m = p.matcher(password);
    return m.matches();
  }

  /**
   * Implemented by the caller to learn that registration ended in a successful login.
   */
  public interface LoginCallbackListener {
    void loginCallbackSuccess();
  }
}
