/*
 * Hands the external storage root and the MIME filter to MediaScannerConnection.scanFile, and
 * forwards the completion's path and URI to the caller.
 */
package com.galsato.qrcode.media2

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment

object MediaScanner {

    /**
     * Asks the system media scanner to scan shared storage again for files of the given MIME
     * types. onCompleted runs once, off the main thread, when the scan is over.
     */
    fun scanMedia(context: Context, mimeTypes: Array<String>, onCompleted: (String?, Uri?) -> Unit) {
        // The whole storage root is given as the one path to scan.
        val root = Environment.getExternalStorageDirectory().absolutePath
        MediaScannerConnection.scanFile(context.applicationContext, arrayOf(root), mimeTypes) { path, uri ->
            onCompleted(path, uri)
        }
    }
}
