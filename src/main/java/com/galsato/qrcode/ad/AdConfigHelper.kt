/*
 * Starts the mediation SDK at most once per process, setting the flag only after initialize
 * returns.
 */
package com.galsato.qrcode.ad

import android.content.Context
import com.bytedance.msdk.api.v2.GMMediationAdSdk

/**
 * Starts the ad SDK. AppContext calls this only after privacy consent, in the main process.
 */
object AdConfigHelper {

    @Volatile
    private var initialized = false

    fun init(context: Context) {
        if (initialized) return
        // The application context is passed, so the SDK holds no activity.
        GMMediationAdSdk.initialize(context.applicationContext, AdConfig.instance.appId())
        initialized = true
    }
}
