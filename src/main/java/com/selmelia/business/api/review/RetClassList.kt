/*
 * Retrofit call that posts the class list query as form fields (startTime, endTime, page and
 * count) and replies with ClassListDataEntry.
 */
package com.selmelia.business.api.review

import com.selmelia.business.databean.review.ClassListDataEntry
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RetClassList {
    @FormUrlEncoded
    @POST("session/1/getClassList")
    fun getClassList(@Field("startTime") startTime: Long, @Field("endTime") endTime: Long,
                     @Field("page") page: Int, @Field("count") count: Int): Call<ClassListDataEntry>
}
