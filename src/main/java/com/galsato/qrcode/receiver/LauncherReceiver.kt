/*
 * Reacts to boot and shutdown broadcasts; on boot completion it can open the splash screen as a
 * fresh launcher-style task.
 */
package com.galsato.qrcode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.galsato.qrcode.ui.SplashActivityV2

class LauncherReceiver : BroadcastReceiver() {

    private var launchEnabled = false

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent, context or action makes the receiver do nothing.
        intent?.let { received ->
            context?.let {
                received.action?.run {
                    when(this){
                        Intent.ACTION_BOOT_COMPLETED ->{
                            if(launchEnabled){
                                val launch = Intent(it, SplashActivityV2::class.java)
                                launch.action = Intent.ACTION_MAIN
                                launch.addCategory(Intent.CATEGORY_LAUNCHER)
                                // A receiver's context is not an activity, so starting an activity
                                // from it needs FLAG_ACTIVITY_NEW_TASK.
                                launch.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                it.startActivity(launch)
                            }
                        }
                        Intent.ACTION_SHUTDOWN ->{

                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "LauncherReceiver"
    }
}
