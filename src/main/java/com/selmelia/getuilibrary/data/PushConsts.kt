package com.selmelia.getuilibrary.data

import com.ralbevo.baseframeworklibrary.common.HostManager

object PushConsts {
    /** Preference key of the push setting, read back when the push service starts alone. */
    const val PUSHSETTING = "PUSHSETTING"

    /** The push server is part of the GreenDay open API. */
    val PUSH_HOST_PRODUCTION: String
        get() = HostManager.getInstance().getHostApiHost(HostManager.HOST_BASE_GREENDAY_TYPE)
}
