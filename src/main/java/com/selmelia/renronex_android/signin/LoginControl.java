/*
 * Connects the login presenter to the sign-in screen. loginFinal passes the credentials to
 * LoginPresenter, which answers through the ILoginView callbacks implemented here. On a normal
 * success, the user's credentials are stored in CoreManager, crash reports are tagged with the
 * account, and the main screen opens. On a wrong-brand result, the app configuration for that
 * brand is fetched through MobileApi, whose TaskListener replies arrive in onTaskSuccess or
 * onTaskFailed. Every failure path is turned into a StatusCode for LoginListener.onLoginFailed.
 */
package com.selmelia.renronex_android.signin;

import com.selmelia.business.databean.login.UserDataBean;
import com.selmelia.business.module.login.ILoginView;
import com.selmelia.business.module.login.LoginPresenter;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.business.module.startup.StartUtils;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.manager.BuglyManager;
import com.renronex.utils.SDKLog;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.GreenDayAppConfigData;
import com.obleno.common.data.NextSessionData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.androidcore.apisdk.net.UserTransferData;
import com.ralbevo.androidcore.utils.CoreManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LoginControl implements TaskListener, ILoginView {

	private String TAG = "LoginControl";

	private BaseAppCompatActivity activity;
	private LoginListener loginListener;
	private LoginPresenter loginPresenter;
	/**
	 * Set in onLoginWrongBrandId and read when the config reply arrives; it is reset to an empty
	 * string once it has been passed on.
	 */
	private String tempBrandId;

	public LoginControl(BaseAppCompatActivity activity, LoginListener loginListener) {
		this.activity = activity;
		this.loginListener = loginListener;
		loginPresenter = new LoginPresenter(this);
	}

	public void loginFinal(String account, String password) {
		loginPresenter.doLogin(account, password);
	}

	@Override
	public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
		// Results are dropped when a listener exists but reports it can no longer handle them;
		// with no listener they are still processed.
		if (loginListener == null || loginListener.onLoginConfigSuccess()) {
			if (MobileApi.TASK_GET_NEXT_SESSION == taskId) {
				ArrayList<NextSessionData> nextSessionDataList = (ArrayList<NextSessionData>) result;

				// Only the first session in the list is saved; an empty list saves nothing.
				if (nextSessionDataList.size() > 0) {
					nextSessionDataList.get(0).save(activity);
				}
			} else if (MobileApi.TASK_GET_GREEN_DAY_APPCONFIG == taskId) {
				GreenDayAppConfigData.DataBean dataBean = (GreenDayAppConfigData.DataBean) result;
				if (loginListener != null) {
					loginListener.showWrongUser(dataBean, tempBrandId);
				}
				tempBrandId = "";
			}
		}
	}

	@Override
	public void onTaskFailed(int taskId, StatusCode statusCode) {
		SDKLog.d(TAG, "onTaskFailed ");
		if (loginListener != null) {
			loginListener.onLoginFailed(statusCode);
		}
	}

	/**
	 * The reply comes back asynchronously, at onTaskSuccess with TASK_GET_GREEN_DAY_APPCONFIG or
	 * at onTaskFailed.
	 */
	private void getGreenDayConfigure(String brandId) {
		String version = "0.0.0";
		MobileApi.getInstance(activity).getGreenDayAppConfigBrandId(this, version, brandId);
	}

	private void startMainActivity() {
		// The listener is told first; then the activity hides its progress and opens the main
		// screen, and a null activity skips that navigation.
		if (loginListener != null) {
			loginListener.loginSuccess();
		}

		if (activity != null) {
			activity.dismissProgress();
			activity.startMainActivity();
		}
	}

	@NotNull
	@Override public List<Integer> getSupportBrandIds() {
		// Holds the configured brand id followed by 8; if the configured brand is itself 8, the
		// list holds it twice.
		List<Integer> brandList = new ArrayList<>();
		brandList.add(Integer.valueOf(MobileApi.getInstance(activity).getBrandId()));
		brandList.add(8);
		return brandList;
	}

	@Override public void onLoginSuccessFirstStep() {
		// Reads the user stored by the presenter's first login step. It copies that user's brand,
		// client serial, token and identity, plus the device id, into CoreManager along with the
		// server language setting.
		UserDataBean.Data userDataBean = UserDataUtils.Companion.getUserDataBean();
		UserTransferData userTransferData = new UserTransferData(userDataBean.getBrandId(), true,
			userDataBean.getClientSn(), userDataBean.getToken(), userDataBean.getIdentity(),
			StartUtils.Companion.getDeviceId(), "");
		CoreManager.setUserInfoTransferData(userTransferData, SettingUtils.getServerAPPLanguage(activity));
		BuglyManager.setUserId(UserDataUtils.Companion.getUserAccount());
		startMainActivity();
	}

	@Override public void onLoginWrongBrandId(int wrongBrandId) {
		// Same gate as onTaskSuccess; when it fails, no config request is made and tempBrandId is
		// left as it was.
		if (loginListener == null || loginListener.onLoginConfigSuccess()) {
			tempBrandId = String.valueOf(wrongBrandId);
			getGreenDayConfigure(tempBrandId);
		}
	}

	@Override public void showLoadingDialog(boolean cancelable) {}

	@Override public void dismissLoadingDialog() {}

	@Override public void showLoadingDialog() {}

	@Override public void showErrorCode(Entry.Status status) {
		// Both error callbacks convert the presenter's Entry.Status into a StatusCode, so the
		// listener sees a single failure type.
		StatusCode statusCode = new StatusCode(this.activity);
		statusCode.code = status.getCode();
		statusCode.msg = status.getMsg();
		if (loginListener != null) {
			loginListener.onLoginFailed(statusCode);
		}
	}

	@Override public void onLoginFailed(Entry.Status status) {
		StatusCode statusCode = new StatusCode(this.activity);
		statusCode.code = status.getCode();
		statusCode.msg = status.getMsg();
		if (loginListener != null) {
			loginListener.onLoginFailed(statusCode);
		}
	}

	@Override public void showDefaultError() {}

	@Override public void onLoginFinishSuccess() {}

	/**
	 * onLoginConfigSuccess acts as a gate that tells this class whether its callbacks may still
	 * touch the UI.
	 */
	public interface LoginListener {
		void loginSuccess();

		void onLoginFailed(StatusCode statusCode);

		void showWrongUser(GreenDayAppConfigData.DataBean dataBean, String brandID);

		boolean onLoginConfigSuccess();
	}
}
