/*
 * Two helpers for runtime permissions: one reads the results of a permission request, and the
 * other shows a dialog with a button to the app's settings page.
 */
package com.galsato.qrcode.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.galsato.qrcode.R

object PermissionHelper {

    /**
     * True when every result of a permission request is granted; an empty result is not.
     */
    fun isAllGranted(grantResults: IntArray): Boolean {
        // An empty array comes back when the request was interrupted, so it counts as denied.
        if (grantResults.isEmpty()) {
            return false
        }
        for (result in grantResults) {
            // A single denial makes the whole request count as denied.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * After a denial: explains why the permission is needed and offers the app's system settings,
     * where it can be turned on.
     */
    fun showPermissionTips(activity: Activity, message: String) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.go_to_settings) { dialog, _ ->
                dialog.dismiss()
                // The dialog is already dismissed before the settings screen opens.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package URI naming this app makes the settings screen open on its details
                // page.
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(intent)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
