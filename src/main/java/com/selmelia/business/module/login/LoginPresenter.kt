/*
 * Signs a user in by sending the account, the password and this install's device id, then checks
 * the account's brand against the ones the screen supports. It saves the user and loads the
 * start-up data before telling the screen it has succeeded. Each failure path closes the loading
 * dialog and reports once.
 */
package com.selmelia.business.module.login

import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager
import com.selmelia.business.api.login.RetLogin
import com.selmelia.business.databean.login.UserDataBean
import com.selmelia.business.module.base.IModelCallBack
import com.selmelia.business.module.startup.StartUtils
import retrofit2.Call
import retrofit2.Response

/**
 * Sign-in in two steps: the account and the start-up data that the signed-in app reads, then the
 * first step (the screen publishes the user and opens the main screen).
 */
class LoginPresenter(private val view: ILoginView) {

    fun doLogin(account: String, password: String) {
        view.showLoadingDialog(false)
        val service = RetrofitManager.getInstance().getService(RetLogin::class.java)
        RetrofitManager.getInstance().getPackageCall(service.login(account, password, StartUtils.getDeviceId()))
                .enqueue(object : RetrofitCallBack<UserDataBean>() {
                    override fun onTaskDone(call: Call<UserDataBean>, response: Response<UserDataBean>) {
                        // A reply whose body or data is null is a generic error, and nothing is
                        // saved.
                        val data = response.body()?.data
                        if (data == null) {
                            view.dismissLoadingDialog()
                            view.showDefaultError()
                            return
                        }
                        // An account of an unsupported brand is reported with its brand id and
                        // never saved; for example, brand 3 against supported [1, 2] stops here.
                        if (data.brandId !in view.getSupportBrandIds()) {
                            view.dismissLoadingDialog()
                            view.onLoginWrongBrandId(data.brandId)
                            return
                        }
                        // Saved before the start-up request, so isLogin is already true while that
                        // request runs; if it fails, the user stays saved.
                        UserDataUtils.saveUserDataBean(data)
                        // the main screen, which the first step opens, reads the start-up data when it is created
                        StartUtils.loadStartData(object : IModelCallBack {
                            override fun onSuccessful() {
                                // The first step comes before the dialog closes, and the finish
                                // call comes after it.
                                view.onLoginSuccessFirstStep()
                                view.dismissLoadingDialog()
                                view.onLoginFinishSuccess()
                            }

                            override fun onFail(status: Entry.Status) {
                                view.dismissLoadingDialog()
                                view.showErrorCode(status)
                            }
                        })
                    }

                    override fun onTaskError(call: Call<UserDataBean>, status: Entry.Status) {
                        view.dismissLoadingDialog()
                        view.onLoginFailed(status)
                    }
                })
    }
}
