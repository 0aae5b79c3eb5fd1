/*
 * Saves push settings as an object in SharedPreferences under one fixed key.
 */
package com.selmelia.getuilibrary

import com.selmelia.getuilibrary.data.PushConsts
import com.ralbevo.baseframeworklibrary.common.SharedPreferencesHelper

object PushTools {
    fun savePushSettingInfo(pushConfigSetting: PushConfigSetting?){
        SharedPreferencesHelper.saveObject(PushConsts.PUSHSETTING, pushConfigSetting)
    }
}
