/*
 * Loads the effective contract data and keeps it in a companion field backed by SharedPreferences,
 * stored under a key built from the version code and client serial. getContract checks for a
 * stored copy, reports success at once if one exists, and still enqueues a network request whose
 * result goes to ContractCallback along with that flag. getContractNoCache skips the check and
 * hands the response to NoCacheContractCallback. Both clear the in-memory field first, so
 * getEffectiveContractData falls back to the stored copy until a response replaces it.
 */
package com.selmelia.business.module.startup

import com.selmelia.business.api.startup.RetEffectiveContract
import com.selmelia.business.databean.startup.EffectiveContractData
import com.selmelia.business.module.base.IModelCallBack
import com.ralbevo.androidcore.apisdk.net.UserTransferTool
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager
import com.ralbevo.androidcore.utils.DeviceInfo
import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper
import com.ralbevo.baseframeworklibrary.common.TraceLog

class EffectiveContractUtils {
    companion object {

        /**
         * The callbacks in this package set this from responses. Null means not loaded yet, and
         * getEffectiveContractData then reads SharedPreferences.
         */
        internal var effectiveContract: EffectiveContractData.Data? = null

        @JvmStatic
        @JvmName("getContract")
        fun getContract(startupCallback: IModelCallBack) {
            // Clearing the field makes the check below read the stored copy rather than whatever
            // an earlier call left in memory.
            effectiveContract = null

            var hasCache = false

            if(EffectiveContractUtils.getEffectiveContractData() != null) {
                hasCache = true
            }
            TraceLog.i(" hasCache = " + hasCache.toString())

            if(hasCache) {
                TraceLog.i(" hasCache = true onSuccessful()")
                // Success is reported before the request is enqueued, so a caller with a stored
                // copy does not wait on the network.
                startupCallback.onSuccessful()
            }

            val requestCall = RetrofitManager.getInstance().getPackageCall(
                    RetrofitManager.getInstance().getService(RetEffectiveContract::class.java).effectiveContract)
            requestCall.enqueue(ContractCallback(hasCache, startupCallback))


        }

        @JvmStatic
        @JvmName("getContractNoCache")
        fun getContractNoCache(startupCallback: IModelCallBack) {
            effectiveContract = null
            val requestCall = RetrofitManager.getInstance().getPackageCall(
                    RetrofitManager.getInstance().getService(RetEffectiveContract::class.java).effectiveContract)
            requestCall.enqueue(NoCacheContractCallback(startupCallback))
        }


        @JvmStatic
        @JvmName("getEffectiveContractData")
        fun getEffectiveContractData() : EffectiveContractData.Data? {
            TraceLog.i()
            // If nothing is stored, getObject's result leaves the field null, so the next call
            // tries SharedPreferences again.
            if(effectiveContract == null) {
                TraceLog.i(" get shared preferences")
                effectiveContract = SharedPreferencesHelper.getObject(getContractKey(),EffectiveContractData.Data::class.java)
            }
            return effectiveContract
        }

        internal fun getContractKey() : String {
            // The key differs per app version and client. For example, version code 12 and serial
            // "A1" give "EffectiveContractData12A1", so data saved under another version is not
            // found.
            return "EffectiveContractData" + DeviceInfo.VersionCode + UserTransferTool.getClientSn()
        }

    }
}
