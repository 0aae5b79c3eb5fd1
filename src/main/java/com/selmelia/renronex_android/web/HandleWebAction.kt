/*
 * Closes the web view screen with result code 200 when the URL contains "/booking" after its first
 * character.
 */
package com.selmelia.renronex_android.web

import com.selmelia.renronex_android.base.BaseAppCompatActivity

fun parseUrl(activity: BaseAppCompatActivity, url: String) {
    when {
        // A match at index 0 does not count, because the test needs an index above 0; the activity
        // must be a WebViewActivity, or the cast throws.
        url.indexOf("/booking", 0) > 0 -> {
            val act = activity as WebViewActivity
            act.setResult(200)
            act.finish()
        }
    }
}
