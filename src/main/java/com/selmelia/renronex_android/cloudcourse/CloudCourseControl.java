/*
 * Requests the cloud-course category list and cancels a course sign-up through Retrofit, and
 * reports each result to a single registered listener. Both requests are enqueued, so they return
 * at once and the answer arrives later in a RetrofitCallBack. On success the listener gets the
 * data bean with a null status. On error it gets a null bean with the status, unless the call was
 * canceled. Set the listener before the response arrives, because a null listener means the result
 * is dropped. The class also defines the session status codes that CloudLessonsAdapter switches
 * on.
 */
package com.selmelia.renronex_android.cloudcourse;

import com.obleno.common.data.CloudCourseCancelData;
import com.obleno.common.data.CloudCourseCancelRequest;
import com.obleno.common.data.CloudCourseCategoryData;
import com.obleno.common.data.CloudCourseCategoryRequest;
import com.obleno.common.retrofit.RetCancelCloudCourse;
import com.obleno.common.retrofit.RetCloudCourseCategory;
import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitCallBack;
import com.ralbevo.androidcore.apisdk.net.retrofit.RetrofitManager;

import retrofit2.Call;
import retrofit2.Response;

public class CloudCourseControl {
    public static final int SORT_BY_NEW = 1;
    public static final int SORT_BY_HOT = 2;
    public static final int BY_ALL = 0;
    /**
     * Read when each callback fires, not when the request is sent, so replacing the listener
     * redirects answers that are still pending.
     */
    private CloudCourseDataListener cloudCourseDataListener;

    public void setCloudCourseDataListener(CloudCourseDataListener cloudCourseDataListener) {
        this.cloudCourseDataListener = cloudCourseDataListener;
    }

    /**
     * In every call exactly one argument is non-null: the bean on success, or the status on error.
     */
    public interface CloudCourseDataListener {
        void returnCategoryData(CloudCourseCategoryData.DataBean bean, Entry.Status status);
        void cancelCloudCourse(CloudCourseCancelData.DataBean dataBean, Entry.Status status);
    }

    public void getCategoryData() {
        CloudCourseCategoryRequest request = new CloudCourseCategoryRequest();
        // Brand 2 and type 0 are fixed here, and callers have no way to change them.
        request.setCourseBrand(2);
        request.setType(0);
        Call<CloudCourseCategoryData> call = RetrofitManager.getInstance().getPackageCall(RetrofitManager.getInstance().getGreenDayService(RetCloudCourseCategory.class).getCloudCourseCategory(request));
        call.enqueue(new RetrofitCallBack<CloudCourseCategoryData>() {
            @Override
            public void onTaskDone(Call<CloudCourseCategoryData> call, Response<CloudCourseCategoryData> rep) {
                // A successful response with no body or no data triggers no callback at all, so
                // the listener hears nothing in that case.
                if (rep.body() != null && rep.body().getData() != null && cloudCourseDataListener != null) {
                    cloudCourseDataListener.returnCategoryData(rep.body().getData(), null);
                }
            }

            @Override
            public void onTaskError(Call<CloudCourseCategoryData> call, Entry.Status status) {
                // A canceled call stays silent instead of reporting an error status.
                if (!call.isCanceled() && cloudCourseDataListener != null) {
                    cloudCourseDataListener.returnCategoryData(null, status);
                }

            }
        });
    }
    
    /**
     * The caller builds the whole request; this method only sends it and routes the answer.
     */
    public void cancelCloudCourse(CloudCourseCancelRequest request){
        Call<CloudCourseCancelData> call = RetrofitManager.getInstance().getPackageCall(RetrofitManager.getInstance().getGreenDayService(RetCancelCloudCourse.class).cancelCloudCourse(request));
        call.enqueue(new RetrofitCallBack<CloudCourseCancelData>() {
            @Override
            public void onTaskDone(Call<CloudCourseCancelData> call, Response<CloudCourseCancelData> response) {
                // This response reads its payload through getDatas, not getData as the category
                // call does.
                if (response.body() !=null && response.body().getDatas() !=null && cloudCourseDataListener != null){
                    cloudCourseDataListener.cancelCloudCourse(response.body().getDatas(), null);
                }

            }

            @Override
            public void onTaskError(Call<CloudCourseCancelData> call, Entry.Status status) {
                if (!call.isCanceled() && cloudCourseDataListener != null) {
                    cloudCourseDataListener.cancelCloudCourse(null, status);
                }

            }
        });
    }

    /**
     * Session status codes, stored in SessionListBean.getSessionStatus and mapped to button states
     * in CloudLessonsAdapter.onBindViewHolder.
     */
    public static final int STATUS_CLOUDSESSION_REMBER_FULL = -1;//	人數額滿
    public static final int STATUS_CLOUDSESSION_NOT_SIGNUP = 0;//	未報名
    public static final int STATUS_CLOUDSESSION_SIGNUP = 1;//	已報名
    public static final int STATUS_CLOUDSESSION_UPCOMING_CLASS = 2;//	即將開課
    public static final int STATUS_CLOUDSESSION_ENTERIN_CLASS = 3;//	上課中
    public static final int STATUS_CLOUDSESSION_SIGNUP_TIMEUP = 4;//	報名已截止
}
