/*
 * Loads a brand's cloud course list from the GreenDay service, books a course and enters its room,
 * pushing each result to the view. Every request goes through enqueue, which closes the loading
 * dialog and turns a missing body or an error into the view's error display. The presenter keeps
 * the last session list it showed, so a booking can hand that list back before the booked-list
 * reload.
 */
package com.selmelia.business.module.cloudcourse

import com.ralbevo.androidcore.apisdk.http.Entry
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager
import com.selmelia.business.api.cloudcourse.RetCloudCourse
import com.selmelia.business.databean.cloudcourse.CloudAllListBody
import com.selmelia.business.databean.cloudcourse.CloudCourseBody
import com.selmelia.business.databean.cloudcourse.CloudCourseListEntry
import com.selmelia.business.databean.cloudcourse.EnterCloudCourseEntry
import retrofit2.Call
import retrofit2.Response

/**
 * Cloud courses (group lectures) of a course brand: the list, booking one and entering its room.
 */
class CloudCoursePresenter(private val view: ICloudCourseView) {
    /** the course list the screen shows, as last handed to it */
    private var shown: List<CloudCourseListEntry.DataBean.SessionListBean>? = null

    private fun service() = RetrofitManager.getInstance().getGreenDayService(RetCloudCourse::class.java)

    /**
     * Runs a call and hands a non-null body to done; the dialog is closed first on both paths, so
     * done starts with the dialog gone.
     */
    private fun <T> enqueue(call: Call<T>, done: (T) -> Unit) {
        RetrofitManager.getInstance().getPackageCall(call).enqueue(object : RetrofitCallBack<T>() {
            override fun onTaskDone(call: Call<T>, response: Response<T>) {
                view.dismissLoadingDialog()
                val body = response.body()
                if (body == null) view.showDefaultError() else done(body)
            }

            override fun onTaskError(call: Call<T>, status: Entry.Status) {
                view.dismissLoadingDialog()
                // A cancelled call ends quietly: only the dialog is closed.
                if (!call.isCanceled) view.showErrorCode(status)
            }
        })
    }

    fun getAllCloudListForCatgory(courseBrand: Int, body: CloudAllListBody) {
        // Writes the brand into the caller's body object, so that body keeps this brand
        // afterwards.
        body.courseBrand = courseBrand
        enqueue(service().getCloudCourseList(body)) { entry: CloudCourseListEntry ->
            val data = entry.data
            // With no data both lists are hidden and the last shown list stays as it was.
            if (data == null) {
                view.onBookedListVisiable(false)
                view.onAllListVisiable(false)
            } else {
                view.onRefreshBookedList(data.bookedList ?: listOf())
                // A missing session list is stored and shown as empty; for example, data with
                // sessionList null gives the screen an empty list.
                shown = data.sessionList ?: listOf()
                view.onRefreshAllCourseList(shown!!)
            }
        }
    }

    fun bookCourse(bean: CloudCourseListEntry.DataBean.SessionListBean, courseBrand: Int) {
        view.showLoadingDialog(false)
        // Only a non-null reply body counts as success; its contents are not read.
        enqueue(service().bookCloudCourse(CloudCourseBody(courseBrand, bean.sessionId))) { _: Entry ->
            // The screen counts the new sign-up into the list it shows (the booking result), so that
            // list goes back first; the reload that onBookedSuccess asks for then brings the server's count.
            shown?.let { view.onRefreshAllCourseList(it) }
            view.onBookedSuccess()
        }
    }

    fun enterSessionRoom(bean: CloudCourseListEntry.DataBean.SessionListBean, courseBrand: Int) {
        view.showLoadingDialog(false)
        enqueue(service().enterCloudCourse(CloudCourseBody(courseBrand, bean.sessionId))) { entry: EnterCloudCourseEntry ->
            val data = entry.data
            when {
                data == null -> view.showDefaultError()
                // A missing room number is sent as an empty string.
                data.useNewTM -> view.onEnterTMPlusRoom(data.roomNumber ?: "")
                else -> view.onEnterTMRoom(data)
            }
        }
    }
}
