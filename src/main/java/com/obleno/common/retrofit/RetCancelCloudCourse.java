/*
 * Retrofit endpoint that posts a CloudCourseCancelRequest body to the cancel path; nothing is sent
 * until the returned Call is executed or enqueued.
 */
package com.obleno.common.retrofit;

import com.obleno.common.data.CloudCourseCancelData;
import com.obleno.common.data.CloudCourseCancelRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RetCancelCloudCourse {
    @POST("Session/CloudCourse/cancelCloudCourse")
    Call<CloudCourseCancelData> cancelCloudCourse(@Body CloudCourseCancelRequest request);
}
