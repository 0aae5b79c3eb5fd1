/*
 * Holds one OkHttpClient, created once and shared by every caller.
 */
package com.selmelia.getuilibrary.http

import okhttp3.OkHttpClient

object TNetwork {
    val SINGLETON: OkHttpClient = OkHttpClient()
}
