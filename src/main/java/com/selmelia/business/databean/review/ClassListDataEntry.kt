/*
 * One page of the user's class records as parsed from the server reply; with no SerializedName
 * names, each JSON key matches its property name.
 */
package com.selmelia.business.databean.review

import com.ralbevo.androidcore.apisdk.http.Entry

/** Reply of the user's class records, one page (mobapi). */
class ClassListDataEntry : Entry() {
    var data: DataBean? = null

    class DataBean {
        var rtnData: List<RtnDataBean>? = null

        class RtnDataBean {
            var title: String? = null
            var classType: Int = 0
            var sessionStartDate: Long = 0
            var sessionEndDate: Long = 0
            var isAttend: Boolean = false
        }
    }
}
