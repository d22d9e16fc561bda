/*
 * Describes the app's selectable languages, read from a JSON array in the locale.txt asset whose
 * objects carry title, locale and comments strings. loadLocales turns the array into LocaleConfig
 * entries, saveLanguage stores one entry's locale code in AppSettings under the language key, and
 * getSavedLocale and getLocaleTitle read that code back. An empty stored code means the system
 * language throughout. isLanguageChanged is a shared flag that this class declares but does not
 * set.
 */
package com.galsato.qrcode.model

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.galsato.qrcode.R
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.util.FileUtil
import java.util.Locale
import org.json.JSONArray

class LocaleConfig {
    lateinit var title: String
    lateinit var locale: String
    lateinit var comments: String

    constructor() {}
    constructor(title: String, locale: String, comments: String) {
        this.title = title
        this.locale = locale
        this.comments = comments
    }

    fun saveLanguage(){
        // Stores the raw code from the file; getSavedLocale recognises only en, zh_CN and zh_TW
        // and treats any other code as the device default.
        AppSettings.putString(LANGUAGE, locale)
    }

    override fun toString(): String {
        return "$title $locale $comments"
    }

    companion object {
        val LANGUAGE = "language"
        val ASSETS_PATH = "locale.txt"
        var isLanguageChanged = false

        fun isChinese() : Boolean {
            val savedLocale = getSavedLocale()
            // Only the country is compared: zh_CN and a device default such as en_CN give true,
            // zh_TW gives TW and false, and English has an empty country and gives false.
            return savedLocale.country.equals(Locale.SIMPLIFIED_CHINESE.country)
        }

        fun loadLocales(context: Activity): List<LocaleConfig> {
            val data: MutableList<LocaleConfig> = ArrayList()
            // Any exception, from a missing asset, bad JSON or a missing key, is printed, and the
            // entries parsed before it are still returned, possibly none.
            try {
                // Loading JSON from asset folder
                val inputStream = context.assets.open(ASSETS_PATH)
                val json = FileUtil.readText(inputStream)
                val jsonArray = JSONArray(json)
                for (i in 0 until jsonArray.length()) {
                    val separate = jsonArray.getJSONObject(i)
                    var title = separate.getString("title")
                    // The untranslated system entry is shown in the current app language instead
                    // of the file's text.
                    if ("system language" == title) {
                        title = context.getString(R.string.system_language)
                    }
                    val locale = separate.getString("locale")
                    val comments = separate.getString("comments")
                    data.add(LocaleConfig(title, locale, comments))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


            return data
        }

        /**
         * A language tag in the form the locale file uses: "zh-CN" gives "zh_CN", null gives "".
         */
        fun normalize(tag: String?): String {
            return tag.orEmpty().replace('-', '_')
        }

        fun getSavedLocale(): Locale {
            val lang = AppSettings.getString(LANGUAGE)
            // Nothing saved means follow the system language.
            if (TextUtils.isEmpty(lang)) {
                return Locale.getDefault()
            }
            return  when (lang) {
                "en" -> {
                    Locale.ENGLISH
                }
                "zh_CN" -> {
                    Locale.SIMPLIFIED_CHINESE
                }
                "zh_TW" -> {
                    Locale.TRADITIONAL_CHINESE
                }
                else -> {
                    Locale.getDefault()
                }
            }
        }

        fun getLocaleTitle(context: Context): String {
            val lang = AppSettings.getString(LANGUAGE)
            if (TextUtils.isEmpty(lang)) {
                return context.getString(R.string.system_language)
            }
            try {
                // Loading JSON from asset folder
                val inputStream = context.assets.open(ASSETS_PATH)
                val json = FileUtil.readText(inputStream)
                val jsonArray = JSONArray(json)
                for (i in 0 until jsonArray.length()) {
                    val separate = jsonArray.getJSONObject(i)
                    // Returns the raw title, so the system entry is not translated here; no match
                    // or a read error ends in an empty string.
                    if (lang == separate.getString("locale")) {
                        return separate.getString("title")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }
    }

}
