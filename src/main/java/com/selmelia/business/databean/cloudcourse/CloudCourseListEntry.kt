/*
 * Gson reply model of the cloud course list: the base Entry plus Data. Data holds two lists of the
 * same session record, BookedList and SessionList. A field missing from the JSON keeps its
 * default: null for objects, strings and lists, and 0 for numbers.
 */
package com.selmelia.business.databean.cloudcourse

import com.google.gson.annotations.SerializedName
import com.ralbevo.androidcore.apisdk.http.Entry

/** Reply of the cloud course list (GreenDay). */
class CloudCourseListEntry : Entry() {
    @SerializedName("Data")
    var data: DataBean? = null

    /**
     * Either list may be null when the reply omits it, so callers check before iterating.
     */
    class DataBean {
        @SerializedName("BookedList")
        var bookedList: List<SessionListBean>? = null
        @SerializedName("SessionList")
        var sessionList: List<SessionListBean>? = null

        class SessionListBean {
            @SerializedName("SessionId")
            var sessionId: Int = 0
            @SerializedName("ClientCourseId")
            var clientCourseId: Int = 0
            @SerializedName("CourseTitle")
            var courseTitle: String? = null
            @SerializedName("CourseDescription")
            var courseDescription: String? = null
            /** start, in milliseconds */
            @SerializedName("CourseDate")
            var courseDate: Long = 0
            @SerializedName("CoursePic")
            var coursePic: String? = null
            @SerializedName("TeacherPic")
            var teacherPic: String? = null
            @SerializedName("TeacherType")
            var teacherType: String? = null
            @SerializedName("ConsultantName")
            var consultantName: String? = null
            /**
             * A string field: Gson fills it from either a JSON string or a JSON number.
             */
            @SerializedName("EnrollCount")
            var enrollCount: String? = null
            /** CloudCourseControl.STATUS_CLOUDSESSION_* */
            @SerializedName("SessionStatus")
            var sessionStatus: Int = 0
        }
    }
}
