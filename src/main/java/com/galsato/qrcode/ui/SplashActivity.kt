/*
 * Splash screen that checks runtime permissions before moving on. On Android 6.0 and later it
 * requests whichever of phone state, external storage write and camera are not yet granted, then
 * waits for the result callback. On older versions, or when nothing is missing, it goes straight
 * to navigation, which posts NavigateRunnable on the content view after half a second.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.annotation.TargetApi
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import com.galsato.qrcode.R

class SplashActivity : BaseActivity() {
    companion object {
        private const val TAG = "SplashActivity"
    }

    /**
     * Matched in onRequestPermissionsResult so that only this activity's own request leads to
     * navigation.
     */
    private val requestCode : Int = 1024

    @TargetApi(Build.VERSION_CODES.M)
    private fun requestMissingPermissions() {
        // Collects only the missing permissions; for example, with only camera granted, the
        // request holds phone state and storage.
        val permissions = mutableListOf<String>()

        if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA)

        if(permissions.isEmpty()) {
            navigateNext()
        } else {
            requestPermissions(permissions.toTypedArray(), requestCode)
        }
    }

    private fun navigateNext() {
        findViewById<View>(android.R.id.content).postDelayed(NavigateRunnable(this), 500L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions()
        } else {
            navigateNext()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if(requestCode == this.requestCode) {
            Log.i(logTag, "权限数量： ${grantResults.size}")

            // An empty result means the request was interrupted, so the splash stays without
            // navigating.
            if(grantResults.isEmpty()) {
                Log.i(logTag, "权限请求中...")
                return
            }

            // Navigation goes ahead whether each permission was granted or denied.
            navigateNext()
        }
    }
}
