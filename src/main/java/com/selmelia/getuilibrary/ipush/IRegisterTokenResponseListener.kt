/*
 * Callback contract for a token registration's outcome: failure with an optional message, an
 * error, or success with a result string.
 */
package com.selmelia.getuilibrary.ipush

interface IRegisterTokenResponseListener {
    fun onFailed(msg:String?)
    fun onError()
    fun onSuccess(result:String)
}
