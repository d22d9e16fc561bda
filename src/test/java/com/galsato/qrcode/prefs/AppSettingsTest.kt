/*
 * Checks the VIP, reward, ad, rating-prompt and clear logic of AppSettings against its string
 * store. Each test starts from a cleared store. Times are set relative to now, so the checks allow
 * a few seconds of drift.
 */
package com.galsato.qrcode.prefs

import com.galsato.qrcode.model.LocaleConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private val hour = 60 * 60 * 1000L

    @Before
    fun clearStore() {
        AppSettings.clear()
    }

    @Test
    fun vipTimeAddsBoughtAndRewardedTime() {
        val now = System.currentTimeMillis()
        // VIP expiry is stored as a millisecond timestamp string under cal_vip_expire.
        AppSettings.putString("cal_vip_expire", "${now + 10 * hour}")
        AppSettings.setRewardDatetime(now + 2 * hour)
        val total = AppSettings.totalRemainingMillis
        // 10 bought hours plus 2 rewarded hours give 12; the 5000 ms slack covers the time that
        // passes between setting and reading.
        assertTrue("$total", total in 12 * hour - 5000..12 * hour)
        assertTrue(AppSettings.hasVipAccess())
    }

    @Test
    fun expiredVipCountsAsNoTime() {
        AppSettings.putString("cal_vip_expire", "${System.currentTimeMillis() - 5 * hour}")
        // A past expiry counts as zero rather than as a negative remainder.
        assertEquals(0L, AppSettings.calVipRemainingMillis)
        assertFalse(AppSettings.hasVipAccess())
        AppSettings.putString("vip_forever", "true")
        // vip_forever grants access even though the stored expiry has passed.
        assertTrue(AppSettings.hasVipAccess())
    }

    @Test
    fun rewardIsNearExpiryBelowTwentyHours() {
        val now = System.currentTimeMillis()
        AppSettings.setRewardDatetime(now + 2 * hour)
        // Two hours left is under the twenty-hour threshold; twenty-one hours is not.
        assertTrue(AppSettings.isRewardNearExpiry)
        AppSettings.setRewardDatetime(now + 21 * hour)
        assertFalse(AppSettings.isRewardNearExpiry)
        // More than a day ahead cannot come from one reward: it counts as none.
        AppSettings.setRewardDatetime(now + 30 * hour)
        assertEquals(0L, AppSettings.rewardRemainingMillis)
        assertTrue(AppSettings.isRewardNearExpiry)
    }

    @Test
    fun adsShowOnlyWithoutAdFreeVipOrReward() {
        // A fresh store shows ads; remaining reward time or the ad-free flag each turns them off.
        assertTrue(AppSettings.shouldShowAd())
        AppSettings.setRewardDatetime(System.currentTimeMillis() + hour)
        assertFalse(AppSettings.shouldShowAd())
        AppSettings.clear()
        AppSettings.setAdFree(true)
        assertFalse(AppSettings.shouldShowAd())
    }

    @Test
    fun ratingPromptIsDueFirstThenEveryFourthCheck() {
        val answers = (1..6).map { AppSettings.isRatingDue }
        // Checks 1 and 5 are due, then every fourth one after that.
        assertEquals(listOf(true, false, false, false, true, false), answers)
        AppSettings.setRatingSuppressed(true)
        // While suppressed the prompt is never due, however often it is asked; lifting suppression
        // makes the next check due again.
        assertFalse(AppSettings.isRatingDue)
        assertFalse(AppSettings.isRatingDue)
        AppSettings.setRatingSuppressed(false)
        assertTrue(AppSettings.isRatingDue)
    }

    @Test
    fun clearEmptiesTheWholeStoreLanguageIncluded() {
        AppSettings.setAdFree(true)
        AppSettings.setPrivacyAgreed(true)
        LocaleConfig("English", "en", "").saveLanguage()
        assertEquals("en", AppSettings.getString(LocaleConfig.LANGUAGE))
        AppSettings.clear()
        assertFalse(AppSettings.isAdFree)
        assertFalse(AppSettings.isPrivacyAgreed)
        // The language key, written through LocaleConfig, is cleared too and reads back empty.
        assertEquals("", AppSettings.getString(LocaleConfig.LANGUAGE))
    }
}
