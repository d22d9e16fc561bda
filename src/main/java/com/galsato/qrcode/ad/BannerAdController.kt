/*
 * Keeps at most one GMBannerAd. load destroys the previous ad, builds one for the banner unit id
 * from AdConfig with both listeners and loads it at the slot size. notifyFailed destroys and
 * clears the ad, while notifyLoaded and notifyShown only log.
 */
package com.galsato.qrcode.ad

import android.app.Activity
import android.util.Log
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback
import com.bytedance.msdk.api.v2.ad.banner.GMNativeToBannerListener
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner

/**
 * Loads one banner for BannerAdManager. The loaded ad is bannerAd; a failed load drops it.
 */
class BannerAdController(
    private val activity: Activity?,
    private val loadCallback: GMBannerAdLoadCallback,
    private val bannerListener: GMBannerAdListener?,
    private val nativeListener: GMNativeToBannerListener
) {
    /**
     * Readable by callers; only load and notifyFailed set it.
     */
    var bannerAd: GMBannerAd? = null
        private set

    /**
     * Without an activity nothing is loaded.
     */
    fun load(slot: GMAdSlotBanner) {
        // With a null activity this returns before the old ad is destroyed, so the old ad stays in
        // place.
        val activity = activity ?: return
        bannerAd?.destroy()
        val ad = GMBannerAd(activity, AdConfig.instance.bannerAdUnitId())
        ad.setAdBannerListener(bannerListener)
        ad.setNativeToBannerListener(nativeListener)
        // Stored before loadAd, so the callback already finds this ad in bannerAd.
        bannerAd = ad
        ad.loadAd(slot, loadCallback)
    }

    fun notifyLoaded() {
        Log.d(TAG, "banner loaded, ready ${bannerAd?.isReady}")
    }

    fun notifyFailed() {
        bannerAd?.destroy()
        bannerAd = null
    }

    fun notifyShown() {
        Log.d(TAG, "banner shown")
    }

    companion object {
        private const val TAG = "BannerAdController"
    }
}
