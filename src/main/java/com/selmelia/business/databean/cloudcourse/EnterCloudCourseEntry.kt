package com.selmelia.business.databean.cloudcourse

import com.google.gson.annotations.SerializedName
import com.ralbevo.androidcore.apisdk.http.Entry

/** Reply of entering a cloud course: its class room (GreenDay). */
class EnterCloudCourseEntry : Entry() {
    @SerializedName("Data")
    var data: DataBean? = null

    class DataBean {
        @SerializedName("ClientSn")
        var clientSn: String? = null
        @SerializedName("SessionSn")
        var sessionSn: String? = null
        @SerializedName("RoomNumber")
        var roomNumber: String? = null
        @SerializedName("RoomRandString")
        var roomRandString: String? = null
        /** The room runs on the new class-room (TMPlus) rather than TutorMeet. */
        @SerializedName("UseNewTM")
        var useNewTM: Boolean = false
    }
}
