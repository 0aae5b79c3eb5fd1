/*
 * Open base of request bodies; both fields are read from UserTransferTool each time a body object
 * is constructed.
 */
package com.selmelia.business.databean

import com.google.gson.annotations.SerializedName
import com.ralbevo.androidcore.apisdk.net.UserTransferTool

/**
 * Base of GreenDay request bodies: who asks.
 */
open class GreenDayBody {
    @SerializedName("ClientSn")
    var clientSn: String? = UserTransferTool.getClientSn()
    @SerializedName("Brand")
    var brand: String? = UserTransferTool.getBrandId()
}
