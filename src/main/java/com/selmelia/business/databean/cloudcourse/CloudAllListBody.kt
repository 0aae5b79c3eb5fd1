/*
 * Filter sent with the cloud course list request; every numeric field defaults to 0, and keyword
 * defaults to null, which Gson leaves out by default.
 */
package com.selmelia.business.databean.cloudcourse

import com.google.gson.annotations.SerializedName
import com.selmelia.business.databean.GreenDayBody

/** Filter of the cloud course list (GreenDay). */
class CloudAllListBody : GreenDayBody() {
    @SerializedName("CourseBrand")
    var courseBrand: Int = 0
    @SerializedName("Type")
    var type: Int = 0
    @SerializedName("Level")
    var level: Int = 0
    /**
     * Private and set only through setIsNewOrHot, yet Gson still writes it as "IsNewOrHot" because
     * it reads fields directly.
     */
    @SerializedName("IsNewOrHot")
    private var newOrHot: Int = 0
    @SerializedName("PlayType")
    var playType: Int = 0
    @SerializedName("Keyword")
    var keyword: String? = null

    fun setIsNewOrHot(newOrHot: Int) {
        this.newOrHot = newOrHot
    }
}
