/*
 * Request holder for cancelling a cloud course. @SerializedName binds its four String fields to
 * the keys ClientSn, GroupName, ClientCourseId and CourseId. Each field stays null until it is
 * set.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

public class CloudCourseCancelRequest extends BaseEntry {
    @SerializedName("ClientSn")
    private String clientSn;
    @SerializedName("GroupName")
    private String groupName;
    /**
     * ClientCourseId and CourseId are separate identifiers, and both are kept as strings.
     */
    @SerializedName("ClientCourseId")
    private String clientCourseId;
    @SerializedName("CourseId")
    private String courseId;

    public String getClientSn() {
        return clientSn;
    }

    public void setClientSn(String clientSn) {
        this.clientSn = clientSn;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getClientCourseId() {
        return clientCourseId;
    }

    public void setClientCourseId(String clientCourseId) {
        this.clientCourseId = clientCourseId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
