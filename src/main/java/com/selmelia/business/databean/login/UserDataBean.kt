package com.selmelia.business.databean.login

import com.ralbevo.androidcore.apisdk.http.Entry

/** Reply of sign-in and user info (mobapi). */
class UserDataBean : Entry() {
    var data: Data? = null

    /** Its field names are the {placeholders} of web page URLs (TransferUtils). */
    class Data {
        var account: String? = null
        var clientSn: String? = null
        var token: String? = null
        var name: String? = null
        var brandId: Int = 0
        var identity: Int = 0
        var clientStatus: Int = 0
        var level: Int = 0
        var mgmInvitee: Boolean = false
        var englishLevelTestComplete: Boolean = false
    }
}
