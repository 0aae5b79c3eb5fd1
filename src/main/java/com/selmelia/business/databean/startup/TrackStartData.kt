package com.selmelia.business.databean.startup

import com.ralbevo.androidcore.apisdk.http.Entry

/** Reply of the start-up data (mobapi). */
class TrackStartData : Entry() {
    var data: Data? = null

    class Data {
        var tutormeetHost: String = ""
        var tutorConfig: TutorConfig? = null
    }
}
