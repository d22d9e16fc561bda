/*
 * Switches status bar icons between dark and light, and pads views so they sit below the status
 * bar. resetDarkIcon uses the RomType checks to pick one strategy, and every branch passes false.
 * The strategies are a reflective MIUI extra flag followed by the platform flags,
 * StatusBarDarkIconHelper, or the decor view's system UI visibility bits. getStatusBarHeight feeds
 * addStatusBarPadding, which grows a view's fixed height and its top padding by the same amount.
 * Nothing is cached, so each call reads the current view and window state.
 */
package com.galsato.qrcode.statusbar

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window

object StatusBarCompat {

    /**
     * SDK level from which addStatusBarPadding changes anything; below it the view is left
     * untouched.
     */
    private const val minPaddingSdk = Build.VERSION_CODES.KITKAT

    /**
     * setLightStatusBarFlags toggles this bit on API 21 and 22, in place of
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which it uses from API 23.
     */
    private const val legacyLightFlag = 0x10

    private fun applyPlatformDarkIcon(window: Window, dark: Boolean) {
        StatusBarDarkIconHelper.setDarkStatusBarIcon(window, dark)
    }

    private fun setMiuiDarkIcon(window: Window, dark: Boolean) {
        // Modify the extra_flag_status_bar_dark_mode to control it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // This block runs only below API 23, and setDarkIconFlags acts only from API 23, so
            // exactly one of the two takes effect on any device. A missing class, field or method
            // is swallowed silently.
            val clz = window::class.java
            try {
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParams)
                val extraFlagField =
                    clz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                extraFlagField.invoke(window, if (dark) darkModeFlag else 0, darkModeFlag)
            } catch (ignored: Exception) {
            }
        }
        setDarkIconFlags(window, dark)
    }

    private fun setLightStatusBarFlags(window: Window, dark: Boolean) {
        var vis = window.decorView.systemUiVisibility

        // Read, modify, write keeps every other visibility bit. For example, vis 0x500 with
        // dark=true on API 23 becomes 0x2500, because LIGHT_STATUS_BAR is 0x2000. Below API 21,
        // vis is written back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            vis =
                if (dark) vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vis = if (dark) vis or legacyLightFlag else vis and legacyLightFlag.inv()
        }

        window.decorView.systemUiVisibility = vis
    }

    private fun setDarkIconFlags(window: Window, dark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Unlike setLightStatusBarFlags, this assigns the whole value. Any other visibility
            // bits set earlier are cleared, leaving only LAYOUT_FULLSCREEN, plus LIGHT_STATUS_BAR
            // when dark is true. Below API 23 nothing happens.
            window.decorView.systemUiVisibility =
                if (dark) View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform dimen is absent. The fallback converts 24 dp
        // to pixels with the system display metrics, so density 2.0 gives 48 px, truncated by
        // toInt.
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24f, Resources.getSystem().displayMetrics).toInt()
    }

    fun resetDarkIcon(window: Window) {
        if (RomType.isMiui()) {
            setMiuiDarkIcon(window, false)
        } else if (RomType.isFlyme()) {
            applyPlatformDarkIcon(window, false)
        } else if (RomType.isStatusBarLightSupported()) {
            setLightStatusBarFlags(window, false)
        } else {
            setDarkIconFlags(window, false)
        }
    }

    fun addStatusBarPadding(context: Context, view: View) {
        if (Build.VERSION.SDK_INT >= minPaddingSdk) {
            val params = view.layoutParams
            // Only a positive fixed height grows; MATCH_PARENT and WRAP_CONTENT are negative and
            // stay as they are. Without the extra height, the added top padding would eat into the
            // content area. Each call adds the inset again, so calling twice doubles it.
            if (params != null && params.height > 0) {
                params.height += getStatusBarHeight(context)
            }
            view.setPadding(view.paddingLeft, view.paddingTop + getStatusBarHeight(context),
                    view.paddingRight, view.paddingBottom)
        }
    }
}
