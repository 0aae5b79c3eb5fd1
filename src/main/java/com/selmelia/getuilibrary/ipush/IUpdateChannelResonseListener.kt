/*
 * Reports a channel update's outcome: failure with an optional message, an error, or success with
 * a channel string.
 */
package com.selmelia.getuilibrary.ipush

interface IUpdateChannelResonseListener {
    fun onUpdateFailed(message: String?)
    fun onUpdateError()
    fun onUpdateSuccess(channelStr: String)
}
