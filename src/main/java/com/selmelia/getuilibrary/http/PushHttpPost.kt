/*
 * Sends the push server's token and channel requests as JSON maps built from a PushConfigSetting.
 * Every body starts with the same five identity fields from device and adds the fields of its own
 * request. The two listeners are shared by the whole process and are set through PushManager.
 */
package com.selmelia.getuilibrary.http

import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager
import com.selmelia.getuilibrary.PushConfigSetting
import com.selmelia.getuilibrary.ipush.IRegisterTokenResponseListener
import com.selmelia.getuilibrary.ipush.IUpdateChannelResonseListener
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Requests to the push server: the device token and the reminder channels of the user.
 */
object PushHttpPost {
    var registerTokenResponseListener: IRegisterTokenResponseListener? = null
    var responseUpdateChannel: IUpdateChannelResonseListener? = null

    interface RetPush {
        @POST("Push/Token/Register")
        fun registerToken(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<JSONObject>

        @POST("Push/Token/UnRegister")
        fun unRegisterToken(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<JSONObject>

        @POST("Push/Channel/Update")
        fun updateChannel(@Body body: Map<String, @JvmSuppressWildcards Any?>): Call<JSONObject>
    }

    /**
     * Built for each request against the setting's own host, so each setting may point at a
     * different server.
     */
    private fun service(setting: PushConfigSetting) =
            RetrofitManager.getInstance().getService(setting.pushHostUrl, RetPush::class.java)

    private fun device(setting: PushConfigSetting) = mapOf(
            "ClientSn" to setting.clientSn, "DeviceId" to setting.deviceId, "Brand" to setting.brandId,
            "AppKey" to setting.pushServerKey, "PackageName" to setting.packageName)

    fun registerToken(setting: PushConfigSetting, clientId: String) {
        // These keys do not clash with those from device, so the plus only adds to the body:
        // Token, Os, AppVersion and Lang follow the five identity fields.
        val body = device(setting) + mapOf("Token" to clientId, "Os" to setting.pushToDeviceOs,
                "AppVersion" to setting.appVersion, "Lang" to setting.lang)
        RetrofitManager.getInstance().getPackageCall(service(setting).registerToken(body)).enqueue(RegisterTokenCallBack())
    }

    fun unRegisterToken(setting: PushConfigSetting, type: Int) {
        val body = device(setting) + mapOf("Type" to type)
        // The result of unregistering is ignored either way.
        RetrofitManager.getInstance().getPackageCall(service(setting).unRegisterToken(body)).enqueue(object : RetrofitCallBack<JSONObject>() {
            override fun onTaskDone(call: Call<JSONObject>, response: Response<JSONObject>) {}
            override fun onTaskError(call: Call<JSONObject>, status: Entry.Status) {}
        })
    }

    fun updateChannel(setting: PushConfigSetting, channels: List<String>, enable: Boolean) {
        // Every listed channel gets the same enable flag in one request.
        val body = device(setting) + mapOf("Channels" to channels, "Enable" to enable)
        RetrofitManager.getInstance().getPackageCall(service(setting).updateChannel(body)).enqueue(UpdateChannelCallBack())
    }
}
