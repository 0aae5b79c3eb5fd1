package com.selmelia.business.module.base

import com.ralbevo.androidcore.apisdk.http.Entry

/**
 * What every presenter asks of its screen: a loading dialog and error display.
 */
interface IBaseView {
    fun showLoadingDialog(cancelable: Boolean)
    fun showLoadingDialog()
    fun dismissLoadingDialog()
    fun showErrorCode(status: Entry.Status)
    fun showDefaultError()
}
