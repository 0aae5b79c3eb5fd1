/*
 * Retrofit login calls. login posts account, password and deviceId as form fields, and getUserInfo
 * posts with no body; both reply with UserDataBean.
 */
package com.selmelia.business.api.login

import com.selmelia.business.databean.login.UserDataBean
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RetLogin {
    @FormUrlEncoded
    @POST("user/1/login")
    fun login(@Field("account") account: String, @Field("password") password: String,
              @Field("deviceId") deviceId: String): Call<UserDataBean>

    @POST("user/1/getUserInfo")
    fun getUserInfo(): Call<UserDataBean>
}
