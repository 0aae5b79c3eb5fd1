/*
 * Reports the end of an asynchronous load: success, or failure with its status.
 */
package com.selmelia.business.module.base

import com.ralbevo.androidcore.apisdk.http.Entry

interface IModelCallBack {
    fun onSuccessful()
    fun onFail(status: Entry.Status)
}
