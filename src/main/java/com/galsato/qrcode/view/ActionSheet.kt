/*
 * Bottom sheet dialog whose window, once created, is made as tall as the screen minus the status
 * bar and as wide as the screen. The two helpers read the display height and the system status bar
 * height; if their difference is zero, the window falls back to MATCH_PARENT.
 */
package com.galsato.qrcode.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 底部内容弹出弹窗
 **/
class ActionSheet(context: Context) : BottomSheetDialog(context) {
    /**
     * The constructor's context must be an Activity; any other Context fails this cast when the
     * dialog is constructed.
     */
    private val activity: Activity = context as Activity

    companion object {
        private fun readScreenHeight(activity: Activity): Int {
            val metric = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metric)
            return metric.heightPixels
        }

        private fun readStatusBarHeight(context: Context): Int {
            val resources = context.resources
            // Looks up the platform dimension by name; a missing resource gives id 0, and the
            // height then counts as 0.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For example, a 2340 px display height with an 84 px status bar gives a 2256 px window.
        val height = readScreenHeight(activity) - readStatusBarHeight(activity)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, if ((height == 0)) WindowManager.LayoutParams.MATCH_PARENT else height)
    }
}
