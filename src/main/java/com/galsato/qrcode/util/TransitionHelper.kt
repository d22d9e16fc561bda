/*
 * Builds Slide transitions with a fixed 300 ms duration and sets them as an activity window's
 * enter or return transition. Both apply methods do nothing below Lollipop, where window
 * transitions do not exist. The caller passes the edge (a Gravity value) and the mode
 * (Visibility.MODE_IN or MODE_OUT), which go straight to createSlide.
 */
package com.galsato.qrcode.util

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.transition.Slide

/**
 * 过场动画辅助类
 **/
object TransitionHelper {
    private const val DURATION = 300L

    fun applyEnterTransition(slideEdge: Int, mode: Int, activity: Activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            val transition = createSlide(DURATION, slideEdge, mode)
            activity.window.enterTransition = transition
        }
    }

    fun applyReturnTransition(slideEdge: Int, mode: Int, activity: Activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            val transition = createSlide(DURATION, slideEdge, mode)
            activity.window.returnTransition = transition
        }
    }

    /**
     * The annotation only silences lint; callers on older API levels must guard the call, as the
     * two apply methods do.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun createSlide(duration: Long, slideEdge: Int, mode: Int): Slide {
        return Slide().apply {
            this.duration = duration
            this.slideEdge = slideEdge
            this.mode = mode
            // Leaves the status bar background out of the slide, so it stays put while the content
            // moves.
            excludeTarget(android.R.id.statusBarBackground, true)
        }
    }
}
