/*
 * Turns a failed request's StatusCode into feedback shown through the owning
 * BaseAppCompatActivity. errorHandle first hides the activity's progress indicator, then maps the
 * numeric code to a localized message, some with the code appended, and shows it in an alert with
 * an acknowledge button. The RELOGIN code instead shows a dialog wired to loginClick, which clears
 * the stored user info and restarts at the sign-in screen. The SILENT code produces no dialog at
 * all.
 */
package com.selmelia.renronex_android.base;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.selmelia.renronex_android.HomeSigninActivity;
import com.selmelia.renronex_android.R;
import com.obleno.common.TutorSetting;
import com.tutortool.base.StatusCode;

public class ErrorHandle {

    String TAG = ErrorHandle.class.getSimpleName();
    /**
     * May be null; errorHandle and loginClick both check it and then do nothing.
     */
    BaseAppCompatActivity activity;

    public ErrorHandle(BaseAppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * These are the result codes matched in errorHandle's switch. Each value may appear in only
     * one case label, since Java rejects duplicate labels, and that includes any value equal to
     * the StatusCode constants used there. Codes declared here but absent from the switch, such as
     * 601001 through 603003, 100202 and 100211, get the default message.
     */
    public static final int CODE_ERROR_100101 = 100101;
    public static final int ERROR_CODE_100102 = 100102;
    public static final int ERROR_CODE_100501 = 100501;
    public static final int ERROR_CODE_200000 = 200000;
    public static final int ERROR_CODE_200002 = 200002;
    public static final int ERROR_CODE_200003 = 200003;
    public static final int ERROR_CODE_200004 = 200004;
    public static final int ERROR_CODE_200005 = 200005;
    public static final int CODE_ERROR_ALREDAY_HAVE_ACCOUNT = 200010;
    public static final int CODE_ERROR_UNABLE_ACCOUNT = 200011;
    public static final int CODE_ERROR_TELPHONE_NUMBER = 200012;
    public static final int CODE_ERROR_DEMO_RESERVATION_FAIL = 200014;
    public static final int CODE_ERROR_DEMO_RESERVATION_DUPLICATION = 200015;
    public static final int CODE_ERROR_DEMO_RESERVATION_MATH_USER = 200016;
    public static final int CODE_ERROR_REGISTER_ACCOUNT = 200017;
    public static final int CODE_ERROR_HAVE_NO_ACCOUNT = 200018;
    public static final int CODE_ERROR_ACCOUNT_UNBIND = 200019;
    public static final int CODE_ERROR_ACCOUNT_UNBIND_2 = 100103;
    public static final int CODE_ERROR_EMAIL_UNBIND = 200020;
    public static final int ERROR_CODE_200021 = 200021;
    public static final int ERROR_CODE_200022 = 200022;
    public static final int ERROR_CODE_200023 = 200023;
    public static final int ERROR_CODE_200024 = 200024;
    public static final int ERROR_CODE_200025 = 200025;
    public static final int ERROR_CODE_200026 = 200026;
    public static final int ERROR_CODE_200512 = 200512;
    public static final int ERROR_CODE_200513 = 200513;
    public static final int ERROR_CODE_200514 = 200514;
    public static final int CODE_ERROR_TIME_OUT = 90004;
    public static final int ERROR_CODE_100006 = 100006;
    public static final int ERROR_CODE_90006 = 90006;
    public static final int ERROR_CODE_90007 = 90007;
    public static final int ERROR_CODE_1000006 = 1000006;
    public static final int ERROR_CODE_601001 = 601001;
    public static final int ERROR_CODE_601002 = 601002;
    public static final int ERROR_CODE_601003 = 601003;
    public static final int ERROR_CODE_602001 = 602001;
    public static final int ERROR_CODE_602002 = 602002;
    public static final int ERROR_CODE_602003 = 602003;
    public static final int ERROR_CODE_603001 = 603001;
    public static final int ERROR_CODE_603002 = 603002;
    public static final int ERROR_CODE_603003 = 603003;
    public static final int ERROR_CODE_603304 = 603304;

    public static final int CODE_ERROR_DCGS_SETTING = 100208;
    public static final int CODE_ERROR_ENGLISH_LEVEL = 100209;
    public static final int CODE_ERROR_DCGS_SETTING_AND_ENGLISH_LEVEL = 100210;
    public static final int CODE_ERROR_VERIFY_FAIL = 200006;
    public static final int CODE_ERROR_VERIFY_UNABLE = 200007;

    public static final int ERROR_CODE_100201 = 100201;
    public static final int ERROR_CODE_100202 = 100202;
    public static final int ERROR_CODE_100204 = 100204;
    public static final int ERROR_CODE_100205 = 100205;
    public static final int ERROR_CODE_100206 = 100206;
    public static final int ERROR_CODE_100207 = 100207;
    public static final int ERROR_CODE_100211 = 100211;
    public static final int ERROR_CODE_100401 = 100401;

/**
 * status must not be null; its code and msg are read without a check, and msg is only logged,
 * never shown to the user.
 */
public void errorHandle(StatusCode status) {

        if (activity == null) {
            return;
        }
    // Progress is hidden before the RELOGIN early return and the SILENT case, so no spinner is
    // left running on any path after the null check.
    activity.dismissProgress();
    Log.d(TAG, "errorHandle code=" + status.code);
    Log.d(TAG, "errorHandle msg=" + status.msg);
    // Starting value, which every branch of the switch overwrites. For an unlisted code such as
    // 123, the code_default resource is formatted with 123 as its argument, and the default branch
    // repeats that.
    String errMsg = String.format(activity.getString(R.string.code_default), status.code);
        switch (status.code) {

            // No break here: 100101 falls through to 100102, so both show the same message.
            case CODE_ERROR_100101:

            case ERROR_CODE_100102:
                errMsg = activity.getString(R.string.msg_error_code_100101);
                break;
            case ERROR_CODE_100201:
                // Appending the code makes the message end with the number, e.g. the
                // cap_login_error_100201 text followed by 100201. By contrast, 100207 and 100401
                // below show their text without it.
                errMsg = activity.getString(R.string.cap_login_error_100201) + status.code;
                break;
            case ERROR_CODE_100204:
                errMsg = activity.getString(R.string.cap_login_error_100204) + status.code;
                break;
            case ERROR_CODE_100205:
                errMsg = activity.getString(R.string.cap_login_error_100205) + status.code;
                break;
            case ERROR_CODE_100206:
                errMsg = activity.getString(R.string.cap_login_error_100206) + status.code;
                break;
            case ERROR_CODE_100207:
                errMsg = activity.getString(R.string.cap_login_error_100207);
                break;

            case ERROR_CODE_100401:
                errMsg = activity.getString(R.string.cap_login_error_100401);
                break;
            case ERROR_CODE_100501:
                errMsg = activity.getString(R.string.cap_login_error_100501);
                break;

            // Shows its own dialog, whose button runs loginClick, then returns at once so the
            // generic alert at the end is not shown on top of it.
            case StatusCode.RELOGIN:
                // Session is no longer valid: ask the user to sign in again
                errMsg = activity.getString(R.string.reLogin);
                activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle),
                        errMsg, activity.getString(R.string.iknown), loginClick,false);
                return;
            // Two different codes, 100103 and 200019, share the account_unbind text.
            case CODE_ERROR_ACCOUNT_UNBIND_2:
            case CODE_ERROR_ACCOUNT_UNBIND:
                errMsg = activity.getString(R.string.account_unbind);
                break;
            case CODE_ERROR_TIME_OUT:
                errMsg = activity.getString(R.string.errorcode_90004);
                break;
            case ERROR_CODE_90006:
                errMsg = activity.getString(R.string.errorcode_90006);
                break;
            case ERROR_CODE_90007:
                errMsg = activity.getString(R.string.errorcode_90007);
                break;
            // An empty message makes the final check skip the dialog. This code therefore ends
            // with only the progress dismissal and the log lines.
            case StatusCode.SILENT:
                errMsg = "";
                break;
            case StatusCode.NO_NETWORK:
                errMsg = activity.getString(R.string.checkInternet)+status.code;
                break;
            // 1000006 and 100006 use the same errorcode_100006 text; only 100006 appends its
            // number.
            case ERROR_CODE_1000006:
                errMsg = activity.getString(R.string.errorcode_100006);
                break;
            case ERROR_CODE_100006:
                errMsg = activity.getString(R.string.errorcode_100006)+status.code;
                break;
            case ERROR_CODE_200000:
                errMsg = activity.getString(R.string.errorcode_200000)+status.code;
                break;
            case ERROR_CODE_200002:
                errMsg = activity.getString(R.string.cap_login_error_200002);
                break;
            case ERROR_CODE_200003:
                errMsg = activity.getString(R.string.cap_login_error_200003);
                break;
            case ERROR_CODE_200004:
                errMsg = activity.getString(R.string.cap_login_error_200004);
                break;
            case ERROR_CODE_200005:
                errMsg = activity.getString(R.string.cap_login_error_200005);
                break;
            case CODE_ERROR_DCGS_SETTING:
                errMsg = activity.getString(R.string.code_error_100208);
                break;

            case CODE_ERROR_ENGLISH_LEVEL:
                errMsg = activity.getString(R.string.code_error_100209);
                break;

            case CODE_ERROR_DCGS_SETTING_AND_ENGLISH_LEVEL:
                errMsg = activity.getString(R.string.code_error_100210);
                break;
            case CODE_ERROR_VERIFY_FAIL:
                errMsg = activity.getString(R.string.register_verify_fail);
                break;
            case CODE_ERROR_VERIFY_UNABLE:
                errMsg = activity.getString(R.string.register_verify_unable);
                break;
            case CODE_ERROR_ALREDAY_HAVE_ACCOUNT:
                errMsg = activity.getString(R.string.account_used);
                break;
            case CODE_ERROR_UNABLE_ACCOUNT:
                errMsg = activity.getString(R.string.account_no_exist);
                break;
            case CODE_ERROR_TELPHONE_NUMBER:
                errMsg = activity.getString(R.string.telnumber_error);
                break;
            case CODE_ERROR_DEMO_RESERVATION_FAIL:
                errMsg = activity.getString(R.string.txt_demo_error_other);
                break;
            case CODE_ERROR_DEMO_RESERVATION_DUPLICATION:
                errMsg = activity.getString(R.string.txt_demo_error_duplication);
                break;
            case CODE_ERROR_DEMO_RESERVATION_MATH_USER:
                errMsg = activity.getString(R.string.txt_demo_error_math);
                break;
            case CODE_ERROR_REGISTER_ACCOUNT:
                errMsg = activity.getString(R.string.register_account_fail);
                break;
            case CODE_ERROR_HAVE_NO_ACCOUNT:
                errMsg = activity.getString(R.string.account_unfind);
                break;
            case CODE_ERROR_EMAIL_UNBIND:
                errMsg = activity.getString(R.string.cap_login_error_2000019);
                break;
            case ERROR_CODE_200021:
                errMsg = activity.getString(R.string.errorcode_200021)+status.code;
                break;
            case ERROR_CODE_200022:
                errMsg = activity.getString(R.string.errorcode_200022);
                break;
            case ERROR_CODE_200023:
                errMsg = activity.getString(R.string.errorcode_200023);
                break;
            case ERROR_CODE_200024:
                errMsg = activity.getString(R.string.errorcode_200024);
                break;
            case ERROR_CODE_200025:
                errMsg = activity.getString(R.string.errorcode_200025);
                break;
            case ERROR_CODE_200026:
                errMsg = activity.getString(R.string.errorcode_200026)+status.code;
                break;
            case ERROR_CODE_200512:
               errMsg = activity.getString(R.string.errorcode_200512);
                break;
            case ERROR_CODE_200513:
                errMsg = activity.getString(R.string.errorcode_200513);
                break;
            case ERROR_CODE_200514:
                errMsg = activity.getString(R.string.errorcode_200514) + status.code;
                break;
            case ERROR_CODE_603304:
                errMsg = activity.getString(R.string.errorcode_603304) + status.code;
                break;
            // Same value as the starting message, so every unmatched code, including declared ones
            // not listed above, is formatted into code_default.
            default:
                errMsg = String.format(activity.getString(R.string.code_default), status.code);
                break;
        }

    // TextUtils.isEmpty treats null and an empty string alike. This four-argument alert passes no
    // click listener, unlike the RELOGIN call.
    if (!TextUtils.isEmpty(errMsg)) {
        activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.alertTitle), errMsg, activity.getString(R.string.iknown));
    }
}

    /**
     * Resolves a string resource by its name in the app's own package. getIdentifier returns 0 for
     * an unknown name, getString then throws, and the catch leaves the result null. Callers
     * therefore get null rather than an exception.
     */
    private String getStringResourceByName(String aString) {
        String value = null;
        try {
            String packageName = activity.getPackageName();
            int resId = activity.getResources().getIdentifier(aString, "string", packageName);
            value = activity.getString(resId);
        } catch (Exception e) {

        }
        return value;
    }

/**
 * The anonymous class reads activity when clicked, not when created. It therefore sees the value
 * set by the constructor, even though this field initializer runs before the constructor body.
 */
View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (activity != null) {
                // Stored user info is cleared before the sign-in screen starts, and the intent
                // carries tokenFailed set to true.
                TutorSetting.getInstance(activity).clearUserInfo();
                Intent intent = new Intent(activity, HomeSigninActivity.class);
                intent.putExtra("tokenFailed", true);
                activity.startActivity(intent);
                activity.dismissAlertDialog();
                // Finishing the current activity after starting sign-in removes it, so back does
                // not return to the screen that hit the error.
                activity.finish();
            }
        }
    };
}
