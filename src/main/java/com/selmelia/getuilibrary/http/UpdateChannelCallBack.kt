/*
 * Passes the result of an update-channel request to PushHttpPost's responseUpdateChannel listener,
 * if one is set. It sends the result string on success, null on failure, or an error callback when
 * the request itself fails.
 */
package com.selmelia.getuilibrary.http

import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class UpdateChannelCallBack : RetrofitCallBack<JSONObject>() {

    override fun onTaskDone(call: Call<JSONObject>?, response: Response<JSONObject>?) {
        // A missing body yields null through the safe call, which counts as failure.
        if(response?.body()?.optBoolean("IsSuccess") == true){
            val result = response?.body()?.optString("result")
            PushHttpPost.responseUpdateChannel?.onUpdateSuccess(result as String)
        }else{
            PushHttpPost.responseUpdateChannel?.onUpdateFailed(null)
        }
    }

    /**
     * The status is dropped, so the listener only learns that an error occurred.
     */
    override fun onTaskError(call: Call<JSONObject>?, status: Entry.Status?) {
        PushHttpPost.responseUpdateChannel?.onUpdateError()
    }
}
