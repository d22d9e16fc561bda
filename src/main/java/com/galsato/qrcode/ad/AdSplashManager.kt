/*
 * Wraps a single GMSplashAd. loadSplashAd destroys any old ad, builds one for the unit id,
 * attaches the listener and loads it, and destroy releases it and clears the field. getSplashAd
 * returns the ad from the last load, even before it has finished loading, or null after destroy.
 */
package com.galsato.qrcode.ad

import android.app.Activity
import android.util.Log
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback

/**
 * Loads one splash ad at a time for the splash screen. The result arrives through loadCallback;
 * the screen then shows getSplashAd() in its container.
 */
class AdSplashManager(
    private val activity: Activity,
    private val forceLoadBottom: Boolean,
    private val loadCallback: GMSplashAdLoadCallback,
    private val adListener: GMSplashAdListener?
) {
    private var splashAd: GMSplashAd? = null

    fun getSplashAd(): GMSplashAd? = splashAd

    /**
     * A new load drops the previous ad.
     */
    fun loadSplashAd(adUnitId: String) {
        splashAd?.destroy()
        val ad = GMSplashAd(activity, adUnitId)
        ad.setAdSplashListener(adListener)
        // Stored before loadAd, so getSplashAd already returns it when the load callback fires.
        splashAd = ad
        ad.loadAd(forceLoadBottom, loadCallback)
    }

    fun onLoadSuccess() {
        splashAd?.let { Log.d(TAG, "splash loaded: " + it.adLoadInfoList) }
    }

    fun destroy() {
        splashAd?.destroy()
        splashAd = null
    }

    companion object {
        private const val TAG = "AdSplashManager"
    }
}
