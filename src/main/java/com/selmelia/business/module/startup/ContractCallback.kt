package com.selmelia.business.module.startup

import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper
import com.selmelia.business.databean.startup.EffectiveContractData
import com.selmelia.business.module.base.IModelCallBack
import retrofit2.Call
import retrofit2.Response

/**
 * Result of getContract: a new contract is kept and reported; a failure is reported only when no
 * cached contract has let start-up go on already.
 */
class ContractCallback internal constructor(private val hasCache: Boolean, private val startupCallback: IModelCallBack) : RetrofitCallBack<EffectiveContractData>() {

    override fun onTaskDone(call: Call<EffectiveContractData>, response: Response<EffectiveContractData>) {
        val data = response.body()?.data
        if (data == null) {
            onTaskError(call, Entry.Status.createJsonParserError())
            return
        }
        EffectiveContractUtils.effectiveContract = data
        SharedPreferencesHelper.saveObject(EffectiveContractUtils.getContractKey(), data)
        startupCallback.onSuccessful()
    }

    override fun onTaskError(call: Call<EffectiveContractData>, status: Entry.Status) {
        if (!hasCache) {
            startupCallback.onFail(status)
        }
    }
}
