/*
 * Compile-time constants plus a mutable baseUrl, which the rest of the app reads directly. Only
 * isDebug looks anything up at run time, through AppContext.instance.
 */
package com.galsato.qrcode.prefs

import android.content.pm.ApplicationInfo
import com.galsato.qrcode.app.AppContext

/**
 * Fixed app settings, not stored per user.
 */
object AppConfig {

    /**
     * VIP features are on sale, so the VIP menu shows and the VIP gates stay in force.
     */
    const val isPremium = true

    /**
     * Feedback server root. A run or a test may point it at another host, loopback included.
     */
    var baseUrl = "http://qrcode.example/api"

    const val appKey = "YOUR_FEEDBACK_APP_KEY"

    /**
     * Key that UrlUtils.signUrl signs requests with.
     */
    const val apiKey = "YOUR_FEEDBACK_API_KEY"

    /**
     * Link shared with friends and opened to rate the app.
     */
    const val ratingUrl = "https://play.google.com/store/apps/details?id=com.galsato.qrcode"

    /**
     * Shortest video, in milliseconds, that the pickers list.
     */
    const val minVideoDurationMillis = 1000L

    /**
     * Code posted with ParamsHolder once watching ads has extended the VIP time.
     */
    const val requestCode = 1001

    /**
     * True for a debuggable build.
     */
    fun isDebug(): Boolean {
        // Reads the FLAG_DEBUGGABLE bit of the installed application's flags, so AppContext must
        // already exist when this is called.
        return (AppContext.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
