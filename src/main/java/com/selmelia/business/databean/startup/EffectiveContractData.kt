/*
 * Contracts in force for the signed-in user, parsed from JSON, with each contract's session counts
 * and the session types it allows.
 */
package com.selmelia.business.databean.startup

import com.ralbevo.androidcore.apisdk.http.Entry

/** Reply of the user's contracts in force (mobapi). */
class EffectiveContractData : Entry() {
    var data: Data? = null

    class Data {
        /**
         * Every collection starts empty, so a reply that leaves a field out gives an empty array
         * or list rather than null.
         */
        var effectiveContract: Array<EffectiveContract> = arrayOf()
        var availableSessionType: IntArray = IntArray(0)
        var effectiveSessionType: IntArray = IntArray(0)
        var powerSession: Boolean = false
        var powerSessionType: IntArray = IntArray(0)
    }

    class EffectiveContract {
        var contractSn: Int = 0
        var productName: String = ""
        var productNameLocal: String = ""
        /** 2 quota, 5 counted per session rule; see ContractInfoSingleton. */
        var productStatus: Int = 0
        var isInService: Boolean = false
        var powerSession: Boolean = false
        var serviceStartDate: Long = 0
        var serviceEndDate: Long = 0
        /**
         * Counts are Float, so the server may report fractional sessions left.
         */
        var availableSessions: Float = 0f
        var contractTotalSessions: Float = 0f
        var availableSessionType: IntArray = IntArray(0)
        var productSessionRules: List<ProductSessionRulesBean> = listOf()

        /**
         * Remaining and total counts shared by the services listed in serviceId.
         */
        class ProductSessionRulesBean {
            var serviceId: IntArray = IntArray(0)
            var availableCount: Float = 0f
            var totalCount: Float = 0f
        }
    }
}
