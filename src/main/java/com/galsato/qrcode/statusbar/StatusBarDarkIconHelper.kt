/*
 * Sets dark status bar icons for StatusBarCompat's Flyme branch, choosing by API level between a
 * reflective Meizu window flag and the standard light-status-bar bit. The init block resolves
 * reflective handles once, on first use of the object, and stores the statusBarColor field and the
 * LIGHT_STATUS_BAR value; failed lookups leave null or 0. setDarkStatusBarIcon is the only public
 * entry. Below API 23 it edits meizuFlags on the window attributes. From API 23 it flips the decor
 * view's visibility bit and makes the status bar color transparent.
 */
package com.galsato.qrcode.statusbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import java.lang.reflect.Field

object StatusBarDarkIconHelper {

    /**
     * Stays null when WindowManager.LayoutParams has no public statusBarColor field, and
     * setStatusBarColor then does nothing.
     */
    private var statusBarColorField: Field? = null

    /**
     * Stays 0 if the constant cannot be read, which makes setLightStatusBarFlag a no-op: OR with 0
     * and AND with the inverse of 0 both leave the visibility unchanged.
     */
    private var lightStatusBarFlag: Int = 0

    init {
        try {
            Activity::class.java.getMethod("setStatusBarDarkIcon", Int::class.javaPrimitiveType!!)
        } catch (ignored: NoSuchMethodException) {
        }

        try {
            Activity::class.java.getMethod("setStatusBarDarkIcon", Boolean::class.javaPrimitiveType!!)
        } catch (ignored: NoSuchMethodException) {
        }

        try {
            statusBarColorField = WindowManager.LayoutParams::class.java.getField("statusBarColor")
        } catch (ignored: NoSuchFieldException) {
        }

        try {
            lightStatusBarFlag = View::class.java
                            .getField("SYSTEM_UI_FLAG_LIGHT_STATUS_BAR")
                            .getInt(null)
        } catch (ignored: NoSuchFieldException) {
        } catch (ignored: IllegalAccessException) {
        }

    }

    private fun updateMeizuFlag(params: WindowManager.LayoutParams, fieldName: String,
                                add: Boolean): Boolean {
        try {
            // Both the named flag constant and meizuFlags are read from the params' own class. Any
            // reflection failure falls through to return false.
            val realDarkFlagField = params.javaClass.getDeclaredField(fieldName)
            realDarkFlagField.isAccessible = true
            val realDarkFlag = realDarkFlagField.getInt(params)

            val meizuFlagsField = params.javaClass.getDeclaredField("meizuFlags")
            meizuFlagsField.isAccessible = true
            val meizuFlags = meizuFlagsField.getInt(params)

            // Returns true only when the bit actually changes. With meizuFlags 0 and add=true, the
            // flag bit is written and the result is true; an identical second call finds no change
            // and returns false.
            val newFlag = if (add) meizuFlags or realDarkFlag else meizuFlags and realDarkFlag.inv()
            if (meizuFlags != newFlag) {
                meizuFlagsField.setInt(params, newFlag)
                return true
            }
        } catch (ignored: Throwable) {
        }

        return false
    }

    private fun setStatusBarColor(window: Window, newColor: Int) {
        val params = window.attributes
        val statusBarColorField = statusBarColorField
        // The local copy allows a smart cast to non-null on the mutable property.
        if (statusBarColorField != null) {
            try {
                // The field is written only when the color differs. Reassigning window.attributes
                // is what applies the change to the window.
                if (statusBarColorField.getInt(params) != newColor) {
                    statusBarColorField.set(params, newColor)
                    window.attributes = params
                }
            } catch (ignored: IllegalAccessException) {
            }

        }
    }

    private fun setLightStatusBarFlag(view: View, lightStatusBar: Boolean) {
        var flag = view.systemUiVisibility
        flag = if (lightStatusBar) {
            flag or lightStatusBarFlag
        } else {
            flag and lightStatusBarFlag.inv()
        }
        // Skips the setter when no bit changed.
        if (flag != view.systemUiVisibility) {
            view.systemUiVisibility = flag
        }
    }

    fun setDarkStatusBarIcon(window: Window, dark: Boolean) {
        // Below API 23 only the Meizu flag on window.attributes is touched, and the boolean result
        // is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val params = window.attributes
            updateMeizuFlag(params, "MEIZU_FLAG_DARK_STATUS_BAR_ICON", dark)
        } else {
            val decorView = window.decorView
            setLightStatusBarFlag(decorView, dark)
            setStatusBarColor(window, Color.TRANSPARENT)
        }
    }
}
