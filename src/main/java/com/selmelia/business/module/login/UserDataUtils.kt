/*
 * Holds the signed-in user in a memory field backed by the preferences. A read loads from the
 * preferences when the field is empty, and every save writes both. The getters fall back to an
 * empty string or 0 when no user is held, and sign-in state rests only on a non-empty client
 * serial.
 */
package com.selmelia.business.module.login

import android.util.Base64
import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager
import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper
import com.selmelia.business.api.login.RetLogin
import com.selmelia.business.databean.login.UserDataBean
import com.selmelia.business.module.base.IModelCallBack
import retrofit2.Call
import retrofit2.Response

/**
 * The signed-in user, kept in the preferences from sign-in until clear().
 */
class UserDataUtils {
    companion object {
        private const val KEY = "UserDataBean"
        private var userData: UserDataBean.Data? = null

        /**
         * Lets callers write UserDataUtils.getInstance.x; it returns this companion.
         */
        val getInstance: Companion
            get() = this

        @JvmStatic
        fun getUserDataBean(): UserDataBean.Data? {
            // While the field is null, each call reads the preferences again.
            if (userData == null) {
                userData = SharedPreferencesHelper.getObject(KEY, UserDataBean.Data::class.java)
            }
            return userData
        }

        /**
         * The sign-in flow and updateUserInfo replace the user through here; null is how clear
         * signs out.
         */
        internal fun saveUserDataBean(data: UserDataBean.Data?) {
            userData = data
            SharedPreferencesHelper.saveObject(KEY, data)
        }

        /**
         * False when there is no user, or when the serial is null or empty.
         */
        @JvmStatic
        fun isLogin(): Boolean = !getUserDataBean()?.clientSn.isNullOrEmpty()

        @JvmStatic
        fun getClientSn(): String = getUserDataBean()?.clientSn ?: ""

        @JvmStatic
        fun getClientStatus(): Int = getUserDataBean()?.clientStatus ?: 0

        @JvmStatic
        fun getBrandId(): Int = getUserDataBean()?.brandId ?: 0

        @JvmStatic
        fun getUserAccount(): String = getUserDataBean()?.account ?: ""

        @JvmStatic
        fun getLevel(): Int = getUserDataBean()?.level ?: 0

        /** The client serial as sent in web page links (Base64, URL-safe). */
        @JvmStatic
        fun getEncrptyClientSn(): String =
                Base64.encodeToString(getClientSn().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)

        /** Reloads the signed-in user from the server. */
        @JvmStatic
        fun updateUserInfo(callBack: IModelCallBack) {
            // A reply without data fails as a JSON parse error and keeps the held user; otherwise
            // the new data replaces it in memory and in the preferences before onSuccessful.
            RetrofitManager.getInstance().getPackageCall(RetrofitManager.getInstance().getService(RetLogin::class.java).getUserInfo())
                    .enqueue(object : RetrofitCallBack<UserDataBean>() {
                        override fun onTaskDone(call: Call<UserDataBean>, response: Response<UserDataBean>) {
                            val data = response.body()?.data
                            if (data == null) {
                                callBack.onFail(Entry.Status.createJsonParserError())
                                return
                            }
                            saveUserDataBean(data)
                            callBack.onSuccessful()
                        }

                        override fun onTaskError(call: Call<UserDataBean>, status: Entry.Status) {
                            callBack.onFail(status)
                        }
                    })
        }

        @JvmStatic
        fun clear() {
            saveUserDataBean(null)
        }
    }
}
