/*
 * Checks that the locale list is loaded with the system-language entry first and includes zh_TW
 * and zh_CN entries. It also checks that saving a locale changes the saved Locale, the title shown
 * and the Chinese check. setUp clears the settings store before each test, so a language saved in
 * one test never carries over to another.
 */
package com.galsato.qrcode.model

import android.app.Activity
import com.galsato.qrcode.R
import com.galsato.qrcode.prefs.AppSettings
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocaleConfigTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AppSettings.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun loadsTheAssetWithSystemLanguageFirst() {
        val locales = LocaleConfig.loadLocales(activity)
        assertTrue(locales.size > 3)
        assertEquals(activity.getString(R.string.system_language), locales[0].title)
        assertEquals("", locales[0].locale)
        assertTrue(locales.any { it.locale == "zh_TW" })
    }

    @Test
    fun savedLanguageIsReadBack() {
        // With nothing saved, the title shown is the system-language string.
        assertEquals(activity.getString(R.string.system_language), LocaleConfig.getLocaleTitle(activity))
        val traditional = LocaleConfig.loadLocales(activity).first { it.locale == "zh_TW" }
        traditional.saveLanguage()
        assertEquals(Locale.TRADITIONAL_CHINESE, LocaleConfig.getSavedLocale())
        assertEquals(traditional.title, LocaleConfig.getLocaleTitle(activity))
        // isChinese is false for zh_TW and turns true only once zh_CN is saved, as the next two
        // lines show.
        assertFalse(LocaleConfig.isChinese())
        LocaleConfig.loadLocales(activity).first { it.locale == "zh_CN" }.saveLanguage()
        assertTrue(LocaleConfig.isChinese())
    }
}
