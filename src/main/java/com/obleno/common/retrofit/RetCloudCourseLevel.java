/*
 * Retrofit endpoint that posts a CloudCourseLevelRequest body to the SearchCloudCourseDetail path
 * and parses the reply as CloudCourseDetailData once the Call runs.
 */
package com.obleno.common.retrofit;

import com.obleno.common.data.CloudCourseDetailData;
import com.obleno.common.data.CloudCourseLevelRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RetCloudCourseLevel {

    @POST("Session/CloudCourse/SearchCloudCourseDetail")
    Call<CloudCourseDetailData> getCloudCourseLevel (@Body CloudCourseLevelRequest request);

}
