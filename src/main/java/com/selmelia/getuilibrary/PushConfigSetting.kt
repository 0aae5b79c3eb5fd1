/*
 * Immutable push setting built by Builder: each setter returns the builder for chaining, and
 * initPushSetting copies the current values into a new setting. The identity fields (client
 * serial, device id, brand, server key and package name) go into every push server request, and
 * pushHostUrl is that server's base URL.
 */
package com.selmelia.getuilibrary

/**
 * Who the device's push token belongs to and how its notifications look; built once by the app.
 */
class PushConfigSetting private constructor(b: Builder) {
    /**
     * Values are copied once at build time, so later builder changes do not reach a built setting.
     */
    val lang = b.lang
    val brandId = b.brandId
    val isStage = b.isStage
    val pushHostUrl = b.pushHostUrl
    val deviceId = b.deviceId
    val appVersion = b.appVersion
    val clientSn = b.clientSn
    val packageName = b.packageName
    val resultActivity = b.resultActivity
    val smallIcon = b.smallIcon
    val largeIcon = b.largeIcon
    val pushToDeviceOs = b.pushToDeviceOs
    val pushServerKey = b.pushServerKey

    class Builder {
        /**
         * Internal, so only this module reads the builder's values; unset strings stay null and
         * the icons stay 0.
         */
        internal var lang: String? = null
        internal var brandId: String? = null
        internal var isStage = false
        internal var pushHostUrl: String? = null
        internal var deviceId: String? = null
        internal var appVersion: String? = null
        internal var clientSn: String? = null
        internal var packageName: String? = null
        internal var resultActivity: String? = null
        internal var smallIcon = 0
        internal var largeIcon = 0
        internal var pushToDeviceOs: String? = null
        internal var pushServerKey: String? = null

        fun setLang(lang: String?) = apply { this.lang = lang }
        fun setBrandId(brandId: String?) = apply { this.brandId = brandId }
        fun setIsStage(isStage: Boolean) = apply { this.isStage = isStage }
        fun setPushHostUrl(url: String?) = apply { this.pushHostUrl = url }
        fun setDeviceId(deviceId: String?) = apply { this.deviceId = deviceId }
        fun setAppVersion(appVersion: String?) = apply { this.appVersion = appVersion }
        fun setClientSn(clientSn: String?) = apply { this.clientSn = clientSn }
        fun setPackageName(packageName: String?) = apply { this.packageName = packageName }
        fun setResultActivity(resultActivity: String?) = apply { this.resultActivity = resultActivity }
        fun setSmallIcon(smallIcon: Int) = apply { this.smallIcon = smallIcon }
        fun setLargeIcon(largeIcon: Int) = apply { this.largeIcon = largeIcon }
        fun setPushToDeviceOs(os: String?) = apply { this.pushToDeviceOs = os }
        fun setPushServerKey(key: String?) = apply { this.pushServerKey = key }
        /**
         * Can be called more than once; each call gives a separate setting from the values set so
         * far.
         */
        fun initPushSetting() = PushConfigSetting(this)
    }
}
