/*
 * Wraps one ActivityLauncher.startActivity call to HomeActivity in a Runnable, so it can be posted
 * to a handler or a view.
 */
package com.galsato.qrcode.ui

import android.app.Activity

/**
 * Leaves the launch screen for HomeActivity and finishes it.
 */
class NavigateRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        ActivityLauncher.startActivity(activity, HomeActivity::class.java, true)
    }
}
