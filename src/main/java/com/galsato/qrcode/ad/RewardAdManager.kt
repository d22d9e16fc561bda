/*
 * Keeps one GMRewardAd and the unit id it was loaded with. loadAd destroys the old ad, stores the
 * new one and starts its load with the orientation, and destroy releases it. The print methods
 * only log that state.
 */
package com.galsato.qrcode.ad

import android.app.Activity
import android.util.Log
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback

/**
 * Loads rewarded video ads for one screen. The result arrives through loadCallback; the screen
 * attaches its listeners to getRewardAd() and shows it.
 */
class RewardAdManager(private val activity: Activity, private val loadCallback: GMRewardedAdLoadCallback) {

    private var rewardAd: GMRewardAd? = null
    /**
     * The last unit id passed to loadAd, used only in log lines; empty until the first load.
     */
    private var adUnitId = ""

    fun getRewardAd(): GMRewardAd? = rewardAd

    /**
     * A new load drops the previous ad. orientation: 1 vertical, 2 horizontal.
     */
    fun loadAd(adUnitId: String, orientation: Int) {
        rewardAd?.destroy()
        this.adUnitId = adUnitId
        val ad = GMRewardAd(activity, adUnitId)
        // Stored before loadAd, so the load callback can already reach the ad through getRewardAd.
        rewardAd = ad
        ad.loadAd(orientation, loadCallback)
    }

    fun printLoadInfo() {
        rewardAd?.let { Log.d(TAG, "reward loaded: $adUnitId, ready ${it.isReady}") }
    }

    fun printAdnInfo() {
        rewardAd?.let { Log.d(TAG, "reward load info: " + it.adLoadInfoList) }
    }

    fun printShowInfo() {
        Log.d(TAG, "reward shown: $adUnitId")
    }

    fun destroy() {
        rewardAd?.destroy()
        rewardAd = null
    }

    companion object {
        private const val TAG = "RewardAdManager"
    }
}
