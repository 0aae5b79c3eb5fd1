/*
 * Retrofit endpoint that posts a CloudCourseCategoryRequest body to the category-list path;
 * nothing is sent until the returned Call is executed or enqueued.
 */
package com.obleno.common.retrofit;

import com.obleno.common.data.CloudCourseCategoryData;
import com.obleno.common.data.CloudCourseCategoryRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RetCloudCourseCategory {

    @POST("Session/CloudCourse/getCategoryList")
    Call<CloudCourseCategoryData> getCloudCourseCategory (@Body CloudCourseCategoryRequest request);

}
