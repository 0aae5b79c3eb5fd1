/*
 * Single shared object that links the app, the push SDK and the push server requests. initialize
 * stores the setting in memory and in the preferences, then starts the SDK with its intent
 * service. The token and channel calls read the setting from memory or, failing that, from the
 * preferences, and do nothing when neither has one. Channel results come back here from
 * PushHttpPost and are turned into a map for the remind listener.
 */
package com.selmelia.getuilibrary

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper
import com.selmelia.getuilibrary.data.PushConsts
import com.selmelia.getuilibrary.http.PushHttpPost
import com.selmelia.getuilibrary.ipush.IRegisterTokenResponseListener
import com.selmelia.getuilibrary.ipush.IUpdateChannelResonseListener
import com.selmelia.getuilibrary.ipush.IUpdateRemindClassListener
import com.selmelia.getuilibrary.service.GetuiIntentService
import org.json.JSONObject
import java.util.HashMap

/**
 * The app's side of push: starts the push SDK, hands the device token and the reminder channels
 * to the push server and shows what arrives.
 */
class PushManager private constructor() : IUpdateChannelResonseListener {

    /**
     * Lets the app choose what tapping a notification opens; it gets an intent carrying all of the
     * message's values.
     */
    interface ICreatePendingIntentListener {
        fun createNotifyPendingIntent(context: Context, intent: Intent): PendingIntent
    }

    companion object {
        private const val CHANNEL_ID = "push"
        private val instance = PushManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private var setting: PushConfigSetting? = null
    private var pendingIntentListener: ICreatePendingIntentListener? = null
    private var updateRemindClassListener: IUpdateRemindClassListener? = null

    /** The setting given to initialize, or the saved one when the push service runs alone. */
    private fun setting(): PushConfigSetting? =
            setting ?: SharedPreferencesHelper.getObject(PushConsts.PUSHSETTING, PushConfigSetting::class.java)

    fun initialize(context: Context, pushConfigSetting: PushConfigSetting) {
        // Stored before the SDK starts, so a call made after the SDK starts finds a setting.
        setting = pushConfigSetting
        PushTools.savePushSettingInfo(pushConfigSetting)
        com.igexin.sdk.PushManager.getInstance().initialize(context)
        com.igexin.sdk.PushManager.getInstance().registerPushIntentService(context, GetuiIntentService::class.java)
    }

    fun setOnCreatePendingIntentListener(listener: ICreatePendingIntentListener) {
        pendingIntentListener = listener
    }

    fun setRegisterTokenResponseListener(listener: IRegisterTokenResponseListener) {
        PushHttpPost.registerTokenResponseListener = listener
    }

    fun setUpdateRemindClassListener(listener: IUpdateRemindClassListener) {
        updateRemindClassListener = listener
        // Also makes this object PushHttpPost's channel response listener; until this is called,
        // channel results are not routed here.
        PushHttpPost.responseUpdateChannel = this
    }

    fun registerClientToken(clientId: String) {
        setting()?.let { PushHttpPost.registerToken(it, clientId) }
    }

    /**
     * type is passed to the server unchanged.
     */
    fun unRegisterClientToken(type: Int) {
        setting()?.let { PushHttpPost.unRegisterToken(it, type) }
    }

    fun updateAllChannel(channels: List<String>, enable: Boolean) {
        setting()?.let { PushHttpPost.updateChannel(it, channels, enable) }
    }

    fun updateAllChannel(channel: String, enable: Boolean) = updateAllChannel(listOf(channel), enable)

    /** The message's "title" and "content" as a notification; a tap hands all its values on. */
    fun showNotification(context: Context, bundle: Bundle) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on; creating the same channel id each time keeps a
        // single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.packageName, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(setting()?.smallIcon ?: 0)
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("content"))
                .setAutoCancel(true)
        // Without a listener, the notification has no tap action.
        pendingIntentListener?.let { builder.setContentIntent(it.createNotifyPendingIntent(context, Intent().putExtras(bundle))) }
        // The id is the clock in milliseconds cut to an Int, so notifications shown at different
        // times stay separate instead of replacing each other.
        manager.notify(System.currentTimeMillis().toInt(), builder.build())
    }

    /** The server's result maps each channel asked for to whether it changed. */
    override fun onUpdateSuccess(channelStr: String) {
        // For example, {"a":true,"b":false} becomes a→true and b→false; a value that is neither a
        // boolean nor its text makes getBoolean throw.
        val json = JSONObject(channelStr)
        val map = HashMap<String, Boolean>()
        for (key in json.keys()) {
            map[key] = json.getBoolean(key)
        }
        updateRemindClassListener?.onUpdateSuccess(map)
    }

    /**
     * Failure and error both reach the listener the same way, and the message is dropped.
     */
    override fun onUpdateFailed(message: String?) {
        updateRemindClassListener?.onUpdateFailed()
    }

    override fun onUpdateError() {
        updateRemindClassListener?.onUpdateFailed()
    }
}
