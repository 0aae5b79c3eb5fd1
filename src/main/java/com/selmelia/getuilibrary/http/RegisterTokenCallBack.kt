package com.selmelia.getuilibrary.http

import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class RegisterTokenCallBack : RetrofitCallBack<JSONObject>() {
    override fun onTaskDone(call: Call<JSONObject>?, response: Response<JSONObject>?) {
       // When the body is missing, optBoolean is never called and the value is null, which
       // counts as a failure.
       if(response?.body()?.optBoolean("IsSuccess") == true) {
           val result = response?.body()?.optString("result")
           // An absent "result" field becomes an empty string from optString, not null.
           PushHttpPost.registerTokenResponseListener?.onSuccess(result as String)
       }else{
           PushHttpPost.registerTokenResponseListener?.onFailed(null)
       }
    }

    override fun onTaskError(call: Call<JSONObject>?, status: Entry.Status?) {
        PushHttpPost.registerTokenResponseListener?.onError()
    }

}
