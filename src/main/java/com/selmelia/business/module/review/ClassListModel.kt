/*
 * Fetches one page of the user's class records between two times and hands the parsed data, or a
 * failure status, to the listener.
 */
package com.selmelia.business.module.review

import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager
import com.selmelia.business.api.review.RetClassList
import com.selmelia.business.databean.review.ClassListDataEntry
import retrofit2.Call
import retrofit2.Response

/** The user's class records between two times, a page at a time. */
object ClassListModel {

    interface ClassListListener {
        fun onSuccess(dataBean: ClassListDataEntry.DataBean)
        fun onFail(status: Entry.Status)
    }

    /**
     * page and count are passed to the server unchanged; nothing is checked here.
     */
    @JvmStatic
    fun getClassList(startTime: Long, endTime: Long, page: Int, count: Int, listener: ClassListListener) {
        val call = RetrofitManager.getInstance().getService(RetClassList::class.java).getClassList(startTime, endTime, page, count)
        RetrofitManager.getInstance().getPackageCall(call).enqueue(object : RetrofitCallBack<ClassListDataEntry>() {
            override fun onTaskDone(call: Call<ClassListDataEntry>, response: Response<ClassListDataEntry>) {
                val data = response.body()?.data
                // A body or data of null is reported as a JSON parse error, so onSuccess always
                // gets non-null data.
                if (data == null) listener.onFail(Entry.Status.createJsonParserError()) else listener.onSuccess(data)
            }

            override fun onTaskError(call: Call<ClassListDataEntry>, status: Entry.Status) {
                listener.onFail(status)
            }
        })
    }
}
