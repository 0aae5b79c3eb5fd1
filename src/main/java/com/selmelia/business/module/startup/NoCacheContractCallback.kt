/*
 * Handles the response to the uncached contract request from getContractNoCache. If a body exists,
 * its data goes into the shared field and is saved under the contract key before the caller is
 * told of success.
 */
package com.selmelia.business.module.startup

import com.selmelia.business.databean.startup.EffectiveContractData
import com.selmelia.business.module.base.IModelCallBack
import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper
import com.ralbevo.baseframeworklibrary.common.TraceLog
import retrofit2.Call
import retrofit2.Response

class NoCacheContractCallback internal constructor(private val startupCallback: IModelCallBack) : RetrofitCallBack<EffectiveContractData>() {


    override fun onTaskDone(call: Call<EffectiveContractData>, response: Response<EffectiveContractData>) {
        TraceLog.i()

        // A missing body is reported as a JSON parser error, and the field stays null as
        // getContractNoCache left it.
        if (response?.body() == null) {
            startupCallback.onFail(Entry.Status.createJsonParserError())
            return
        }
        EffectiveContractUtils.effectiveContract=response?.body()!!.data
        SharedPreferencesHelper.saveObject(EffectiveContractUtils.getContractKey(), EffectiveContractUtils.effectiveContract)
        startupCallback.onSuccessful()
    }


    override fun onTaskError(call: Call<EffectiveContractData>, status: Entry.Status) {
        TraceLog.e()

        // Network errors report the same parser-error status, and the incoming status is dropped.
        startupCallback.onFail(Entry.Status.createJsonParserError())
    }


}
