/*
 * Retrofit declarations of the three cloud course calls. Each one posts its body object as the
 * request body and returns a Call that the caller must execute or enqueue. Booking replies with
 * only the base Entry.
 */
package com.selmelia.business.api.cloudcourse

import com.ralbevo.androidcore.apisdk.http.Entry
import com.selmelia.business.databean.cloudcourse.CloudAllListBody
import com.selmelia.business.databean.cloudcourse.CloudCourseBody
import com.selmelia.business.databean.cloudcourse.CloudCourseListEntry
import com.selmelia.business.databean.cloudcourse.EnterCloudCourseEntry
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RetCloudCourse {
    @POST("Session/CloudCourse/getCloudCourseList")
    fun getCloudCourseList(@Body body: CloudAllListBody): Call<CloudCourseListEntry>

    @POST("Session/CloudCourse/bookCloudCourse")
    fun bookCloudCourse(@Body body: CloudCourseBody): Call<Entry>

    @POST("Session/CloudCourse/enterCloudCourse")
    fun enterCloudCourse(@Body body: CloudCourseBody): Call<EnterCloudCourseEntry>
}
