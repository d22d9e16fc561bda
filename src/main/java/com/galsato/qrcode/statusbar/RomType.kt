/*
 * Detects MIUI by a system property and Flyme by the build strings, and says whether the platform
 * light status bar is available.
 */
package com.galsato.qrcode.statusbar

import android.os.Build

/**
 * Which vendor system the device runs; MIUI and Flyme set dark status-bar icons their own way.
 */
object RomType {

    private fun getSystemProperty(key: String): String {
        return try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // gives an empty string, which isMiui reads as not MIUI.
            val clazz = Class.forName("android.os.SystemProperties")
            clazz.getMethod("get", String::class.java).invoke(null, key) as? String ?: ""
        } catch (ignored: Exception) {
            ""
        }
    }

    fun isMiui(): Boolean {
        return getSystemProperty("ro.miui.ui.version.name").isNotEmpty()
    }

    fun isFlyme(): Boolean {
        // Matches Flyme anywhere in the display string, or a Meizu manufacturer, ignoring case.
        return Build.DISPLAY.orEmpty().contains("Flyme", true) || "Meizu".equals(Build.MANUFACTURER, true)
    }

    /**
     * The platform light status bar (dark icons) exists from Android M on.
     */
    fun isStatusBarLightSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
}
