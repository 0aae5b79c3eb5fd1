/*
 * Reports an update's outcome: a bare failure, or success carrying a map from String keys to
 * Boolean flags.
 */
package com.selmelia.getuilibrary.ipush

import java.util.HashMap

interface IUpdateRemindClassListener {
    fun onUpdateFailed()
    fun onUpdateSuccess(channelMap: HashMap<String, Boolean>)
}
