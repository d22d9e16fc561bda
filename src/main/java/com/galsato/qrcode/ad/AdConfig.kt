/*
 * Holds the ad ids as private constants and hands them out: the unit ids through the lazily built
 * AdConfig.instance, and the splash id and banner slot size straight from the companion.
 * AdConfigHelper passes appId() to the SDK at start-up.
 */
package com.galsato.qrcode.ad

import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner

/**
 * The GroMore app id and ad unit ids. The placeholders are filled in for a release build.
 */
class AdConfig private constructor() {

    fun appId(): String = APP_ID

    fun rewardAdUnitId(): String = REWARD_AD_UNIT_ID

    fun bannerAdUnitId(): String = BANNER_AD_UNIT_ID

    fun interstitialAdUnitId(): String = INTERSTITIAL_AD_UNIT_ID

    companion object AdConfigInstance {
        private const val APP_ID = "YOUR_GROMORE_APP_ID"
        private const val SPLASH_AD_UNIT_ID = "YOUR_SPLASH_AD_UNIT_ID"
        private const val REWARD_AD_UNIT_ID = "YOUR_REWARD_AD_UNIT_ID"
        private const val BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID"
        private const val INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"

        /**
         * Built on first use; the private constructor makes this the only AdConfig there is.
         */
        val instance: AdConfig by lazy { AdConfig() }

        fun getSplashAdId(): String = SPLASH_AD_UNIT_ID

        // 320x50 dp, the banner container's minimum height (ad_height_50)
        fun config(): GMAdSlotBanner = GMAdSlotBanner(320, 50)
    }
}
