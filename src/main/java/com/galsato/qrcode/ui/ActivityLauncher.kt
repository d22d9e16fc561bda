/*
 * Launches activities with a scene-transition animation bundle and can close the calling activity
 * afterwards. The shorter overloads fill in defaults (no finish, zero delay) and pass on to a
 * fuller one. Finishing uses finishAfterTransition on Lollipop and up so the exit can animate, and
 * plain finish below that.
 */
package com.galsato.qrcode.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler

import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat

object ActivityLauncher {
    fun startActivity(activity: Activity, clazz: Class<out Activity?>) {
        startActivity(activity, clazz, false)
    }

    fun startActivity(activity: Activity, clazz: Class<out Activity?>, finish: Boolean) {
        // A delay of 0 means the caller finishes at once instead of through a posted runnable.
        startActivity(activity, clazz, finish, 0)
    }

    fun startActivity(
        activity: Activity,
        clazz: Class<out Activity?>,
        finish: Boolean,
        delay: Long
    ) {
        val intent = Intent(activity, clazz)
        ContextCompat.startActivity(
            activity,
            intent,
            ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle()
        )
        if (finish) {
            if (delay > 0) {
                // Posted so the caller stays on screen for delay ms while the new screen animates
                // in. For example, 300 finishes it 300 ms after the launch.
                Handler().postDelayed(Runnable { finishActivity(activity) }, delay)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.finishAfterTransition() else activity.finish()
            }
        }
    }

    fun startActivity(
        activity: Activity,
        clazz: Class<out Activity?>,
        finish: Boolean,
        bundle: Bundle
    ) {
        val intent = Intent(activity, clazz)
        // These extras travel in the Intent. The options bundle passed below is a separate
        // transition bundle.
        intent.putExtras(bundle)
        ContextCompat.startActivity(
            activity,
            intent,
            ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle()
        )
        // Unlike the delay overload, this one finishes immediately whenever finish is true.
        if (finish) if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.finishAfterTransition() else activity.finish()
    }

    fun startActivity(activity: Activity, clazz: Class<out Activity?>, bundle: Bundle) {
        startActivity(activity, clazz, false, bundle)
    }

    fun startActivityForResult(activity: Activity, clazz: Class<out Activity?>, requestCode: Int) {
        val intent = Intent(activity, clazz)
        // The result comes back to this activity's onActivityResult, tagged with requestCode.
        ActivityCompat.startActivityForResult(
            activity, intent, requestCode,
            ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle()
        )
    }

    fun startActivityForResult(
        activity: Activity,
        clazz: Class<out Activity?>,
        bundle: Bundle,
        requestCode: Int
    ) {
        val intent = Intent(activity, clazz)
        intent.putExtras(bundle)
        ActivityCompat.startActivityForResult(
            activity, intent, requestCode,
            ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle()
        )
    }

    /**
     * Used by the delayed path in startActivity, and available to callers that want the same
     * API-dependent finish.
     */
    fun finishActivity(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.finishAfterTransition() else activity.finish()
    }
}
