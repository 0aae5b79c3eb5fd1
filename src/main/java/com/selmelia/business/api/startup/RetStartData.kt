/*
 * Retrofit call, declared as a property getter, posting with no body for start data.
 */
package com.selmelia.business.api.startup

import com.selmelia.business.databean.startup.TrackStartData
import retrofit2.Call
import retrofit2.http.POST

interface RetStartData {
    @get:POST("config/1/getStartData")
    val startData: Call<TrackStartData>
}
