package com.selmelia.business.databean.cloudcourse

import com.google.gson.annotations.SerializedName
import com.selmelia.business.databean.GreenDayBody

/** One cloud course asked for by the user: to book it or to enter its room (GreenDay). */
class CloudCourseBody(@SerializedName("CourseBrand") val courseBrand: Int,
                      @SerializedName("CourseId") val courseId: Int) : GreenDayBody()
