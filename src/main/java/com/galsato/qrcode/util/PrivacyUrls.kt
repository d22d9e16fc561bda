/*
 * Builds the privacy page address on a fixed host, using the cn/ page when
 * LocaleConfig.isChinese() is true.
 */
package com.galsato.qrcode.util

import android.content.Context
import com.galsato.qrcode.model.LocaleConfig

class PrivacyUrls {
    companion object {
        fun getPrivacyUrl(context: Context): String {
            val url =  if (LocaleConfig.isChinese()) "cn/privacy.html" else "privacy.html"
            return "http://qrcode.example/${url}"
        }
    }
}
