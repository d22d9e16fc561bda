/*
 * Holds at most one interstitial for the whole app; each show call replaces it, and the ad is
 * shown from its load callback only while it is still the current one.
 */
package com.galsato.qrcode.ads

import android.app.Activity
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback
import com.galsato.qrcode.ad.BannerAdManager

/**
 * Interstitial ads: show loads one and shows it when it arrives; release drops it.
 */
object AdManager {

    private var interstitialAd: GMInterstitialAd? = null

    fun show(activity: Activity, adUnitId: String) {
        // The same rule as the splash: no ads for VIP, reward time or the no-ads channel
        if (!BannerAdManager.isAdEnabled()) return
        release()
        val ad = GMInterstitialAd(activity, adUnitId)
        interstitialAd = ad
        ad.loadAd(object : GMInterstitialAdLoadCallback {
            override fun onInterstitialLoad() {
                // The identity check ignores a load that finishes after release or after a newer
                // show replaced this ad, and a finishing activity gets no ad.
                if (interstitialAd === ad && !activity.isFinishing) {
                    ad.showAd(activity)
                }
            }

            override fun onInterstitialLoadFail(adError: AdError) {
                // Clears the field only if a newer ad has not already taken it.
                if (interstitialAd === ad) interstitialAd = null
            }
        })
    }

    fun release() {
        interstitialAd?.destroy()
        interstitialAd = null
    }
}
