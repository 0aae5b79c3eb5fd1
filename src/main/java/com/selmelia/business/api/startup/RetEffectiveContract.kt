/*
 * Retrofit call, declared as a property getter, posting with no body for the effective contract.
 */
package com.selmelia.business.api.startup

import com.selmelia.business.databean.startup.EffectiveContractData
import retrofit2.Call
import retrofit2.http.POST

interface RetEffectiveContract {
    @get:POST("contract/2/getEffectiveContract")
    val effectiveContract: Call<EffectiveContractData>
}
