/*
 * Gives out, through getNoAdsKey, the channel name whose builds show no ads.
 */
package com.galsato.qrcode.prefs

object NoAdsConfig {
    /**
     * Builds from this distribution channel (UMENG_CHANNEL) show no ads.
     */
    private const val NO_ADS_CHANNEL = "noads"

    fun getNoAdsKey(): String {
        return NO_ADS_CHANNEL
    }
}
