/*
 * Keeps the app's flags and timestamps in one private SharedPreferences file, storing every value
 * as a string and parsing it back in typed getters that fall back to false or 0. Ad and VIP
 * decisions are worked out on each read: shouldShowAd combines the ad-free flag, VIP access and
 * the reward time left. VIP access comes from a forever flag or the sum of VIP time and reward
 * time left. A per-version counter decides when a rating prompt is due.
 */
package com.galsato.qrcode.prefs

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.galsato.qrcode.app.AppContext
import java.util.Properties

class AppSettings {

    /**
     * Every member lives on the companion and reaches storage through getContext, so callers use
     * it without an instance.
     */
    companion object SettingsStore {

        private const val PREF_NAME = "QRCode"

        private const val REWARD_DATETIME_KEY = "reward_datetime"
        private const val AD_FREE_KEY = "ad_free"
        private const val PRIVACY_AGREE_KEY = "privacy_agree"

        private const val VIP_ENABLED_KEY = "vip_enabled"
        private const val CAL_VIP_EXPIRE_KEY = "cal_vip_expire"
        private const val VIP_FOREVER_KEY = "vip_forever"

        init {
            Properties()
        }

        /**
         * commit writes synchronously, so every key is gone when clear returns.
         */
        fun clear() {
            val editor = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            editor.clear()
            editor.commit()
        }

        fun getString(prefName: String): String? {
            // A missing key and a read that throws both come back as the empty string.
            var result: String? = ""
            try {
                result = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(prefName, "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * Returns false only when getting or using the editor throws; the result of commit is not
         * checked.
         */
        fun putString(prefName: String, value: String): Boolean {
            return try {
                val editor = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                editor.putString(prefName, value)
                editor.commit()
                true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * A missing or non-numeric value fails to parse and gives 0; for example, "1700" gives
         * 1700.
         */
        fun getLong(key: String): Long {
            val value: String? = getString(key)
            if (value != null) {
                try {
                    return value.toLong()
                } catch (ignore: Exception) {
                }
            }
            return 0L
        }

        /**
         * toBoolean is true only for "true" in any case, so a missing key or other text reads as
         * false.
         */
        fun getBoolean(key: String): Boolean {
            val value = getString(key)
            if (value != null) {
                try {
                    return value.toBoolean()
                } catch (ignore: Exception) {
                }
            }
            return false
        }

        fun getContext(): AppContext {
            return AppContext.instance
        }

        /**
         * For example, a reward with five minutes left is enough to hide ads, even without ad-free
         * or VIP.
         */
        fun shouldShowAd(): Boolean {
            return !isAdFree && !hasVipAccess() && rewardRemainingMillis <= 0
        }

        fun setAdFree(adFree: Boolean) {
            // Concatenation stores the literal text "true" or "false", which the getter parses
            // back.
            putString(AD_FREE_KEY, "" + adFree)
        }

        val isAdFree: Boolean
            get() {
                val value = getString(AD_FREE_KEY)
                if (value != null) {
                    try {
                        return value.toBoolean()
                    } catch (ignore: Exception) {
                    }
                }
                return false
            }

        val serverTime: Long
            get() = System.currentTimeMillis() + totalRemainingMillis

        fun setRewardDatetime(datetime: Long) {
            putString(REWARD_DATETIME_KEY, datetime.toString())
        }

        val rewardDatetime: Long
            get() = getLong(REWARD_DATETIME_KEY)

        val rewardRemainingMillis: Long
            get() {
                // More than 24 hours ahead (86,400,000 ms) reads as 0. Otherwise the raw
                // difference is returned, so a reward that ended a minute ago gives -60000.
                val remaining = rewardDatetime - System.currentTimeMillis()
                return if (remaining > 1000 * 60 * 60 * 24) {
                    0L
                } else remaining
            }

        val isRewardNearExpiry: Boolean
            get() = rewardRemainingMillis < 1000L * 60 * 60 * 20

        val totalRemainingMillis: Long
            get() = calVipRemainingMillis + rewardRemainingMillis

        val calVipExpire: Long
            get() = getLong(CAL_VIP_EXPIRE_KEY)

        val calVipRemainingMillis: Long
            get() {
                // Clamped at 0, so a past expiry never counts as negative time.
                val remaining = calVipExpire - System.currentTimeMillis()
                return if (remaining < 0) {
                    0L
                } else remaining
            }

        val isVipForever: Boolean
            get() = getBoolean(VIP_FOREVER_KEY)

        fun hasVipAccess(): Boolean {
            // The forever flag wins without reading either timed value; otherwise, any positive
            // combined time grants access.
            if (isVipForever) {
                return true
            }
            return totalRemainingMillis > 0
        }

        fun setVipEnabled(enabled: Boolean) {
            putString(VIP_ENABLED_KEY, "" + enabled)
        }

        val isVipEnabled: Boolean
            get() {
                val value = getString(VIP_ENABLED_KEY)
                if (value != null) {
                    try {
                        return value.toBoolean()
                    } catch (ignore: Exception) {
                    }
                }
                return false
            }

        fun setPrivacyAgreed(agreed: Boolean) {
            putString(PRIVACY_AGREE_KEY, "" + agreed)
        }

        val isPrivacyAgreed: Boolean
            get() {
                val value = getString(PRIVACY_AGREE_KEY)
                if (value != null) {
                    try {
                        return value.toBoolean()
                    } catch (ignore: Exception) {
                    }
                }
                return false
            }

        fun setRatingSuppressed(suppressed: Boolean) {
            try {
                val versionName =
                    getContext().packageManager.getPackageInfo(getContext().packageName, 0).versionName
                // Stored under the version name, -1 stops prompts for this version. 0 restarts the
                // counter, so the next isRatingDue returns true, since 0 % 4 == 0.
                putString(versionName, "" + (if (suppressed) -1 else 0))
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }

        // Per-version counter stored under the version name; -1 means suppressed, due every 4th check
        val isRatingDue: Boolean
            get() {
                try {
                    val versionName =
                        getContext().packageManager.getPackageInfo(getContext().packageName, 0).versionName
                    val storedCount = getString(versionName)
                    // The first check for a version stores 1 and reports the rating as due.
                    if (TextUtils.isEmpty(storedCount)) {
                        putString(versionName, "1")
                        return true
                    }
                    try {
                        val count = storedCount!!.toInt()
                        if (count == -1) {
                            return false
                        }
                        // Each check stores count + 1 and is due when the old count is a multiple
                        // of 4. Stored 1, 2 and 3 give false, 4 gives true, then 8, and so on.
                        putString(versionName, "${count + 1}")
                        return count % 4 == 0
                    } catch (e: NumberFormatException) {
                        // An unparsable value is left unchanged and the check falls through to
                        // false.
                        e.printStackTrace()
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                return false
            }
    }
}
