package com.selmelia.business.module.login

import com.ralbevo.androidcore.apisdk.http.Entry
import com.selmelia.business.module.base.IBaseView

interface ILoginView : IBaseView {
    /** Brands this app may sign in; an account of another brand is reported, not signed in. */
    fun getSupportBrandIds(): List<Int>
    fun onLoginSuccessFirstStep()
    fun onLoginWrongBrandId(wrongBrandId: Int)
    fun onLoginFailed(status: Entry.Status)
    fun onLoginFinishSuccess()
}
