/*
 * Holds the name of the folder that made codes are saved into.
 */
package com.galsato.qrcode.prefs

object AppConstants {
    /**
     * Folder under the app's external files where made codes are saved.
     */
    const val QRCODE = "qrcode"
}
