package com.selmelia.business.databean.startup

/** Start-up settings of the signed-in app: names of the session types in the user's language. */
class TutorConfig {
    var sessionTypes: Map<String, String>? = null

    fun getSessionNameByType(sessionType: Int): String = sessionTypes?.get(sessionType.toString()) ?: ""
}
