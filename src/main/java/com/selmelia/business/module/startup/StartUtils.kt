/*
 * Keeps the start-up data in the preferences and reads it from there on every call, starting a
 * background reload when it is missing and a user is signed in. The device id is made once as a
 * random UUID and kept under its own key. loadStartData stores fresh data, and clearTutorConfig
 * drops it so that the next read fetches it again.
 */
package com.selmelia.business.module.startup

import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager
import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper
import com.selmelia.business.api.startup.RetStartData
import com.selmelia.business.databean.startup.TrackStartData
import com.selmelia.business.databean.startup.TutorConfig
import com.selmelia.business.module.base.IModelCallBack
import com.selmelia.business.module.login.UserDataUtils
import retrofit2.Call
import retrofit2.Response
import java.util.UUID

/**
 * Start-up data of the signed-in app (session type names, class-room host) and this install's
 * device id.
 */
class StartUtils {
    companion object {
        private const val KEY_DEVICE_ID = "StartUtils.deviceId"
        internal const val KEY_START_DATA = "TrackStartData"

        @JvmStatic
        fun getDeviceId(): String {
            // The first call stores a new random id; later calls return the same one for as long
            // as the preferences keep it.
            var id = SharedPreferencesHelper.getObject(KEY_DEVICE_ID, String::class.java)
            if (id == null) {
                id = UUID.randomUUID().toString()
                SharedPreferencesHelper.saveObject(KEY_DEVICE_ID, id)
            }
            return id
        }

        /** Dropped data (a change of language) is asked for again; it is there on a later read. */
        @JvmStatic
        fun getTrackStartData(): TrackStartData.Data? {
            val data = SharedPreferencesHelper.getObject(KEY_START_DATA, TrackStartData.Data::class.java)
            // The reload's result is ignored, and this call still returns null; each read that
            // finds nothing while signed in starts another request.
            if (data == null && UserDataUtils.isLogin()) {
                loadStartData(object : IModelCallBack {
                    override fun onSuccessful() {}
                    override fun onFail(status: Entry.Status) {}
                })
            }
            return data
        }

        @JvmStatic
        fun getTutorConfig(): TutorConfig? = getTrackStartData()?.tutorConfig

        /**
         * Session types are keyed by their number as text; for example, type 3 looks up "3". An
         * unknown type, or no data yet, gives an empty string.
         */
        @JvmStatic
        fun getNameBySessionType(sessionType: Int): String = getTutorConfig()?.getSessionNameByType(sessionType) ?: ""

        internal fun loadStartData(callBack: IModelCallBack) {
            RetrofitManager.getInstance().getPackageCall(RetrofitManager.getInstance().getService(RetStartData::class.java).startData)
                    .enqueue(object : RetrofitCallBack<TrackStartData>() {
                        override fun onTaskDone(call: Call<TrackStartData>, response: Response<TrackStartData>) {
                            val data = response.body()?.data
                            // With no data nothing is stored, so any earlier start-up data stays.
                            if (data == null) {
                                callBack.onFail(Entry.Status.createJsonParserError())
                                return
                            }
                            // Stored before onSuccessful, so a caller reading getTrackStartData
                            // there finds the new data.
                            SharedPreferencesHelper.saveObject(KEY_START_DATA, data)
                            callBack.onSuccessful()
                        }

                        override fun onTaskError(call: Call<TrackStartData>, status: Entry.Status) {
                            callBack.onFail(status)
                        }
                    })
        }

        /** The start-up data is in the user's language: a change of language drops it. */
        @JvmStatic
        fun clearTutorConfig() {
            SharedPreferencesHelper.saveObject(KEY_START_DATA, null)
        }
    }
}
