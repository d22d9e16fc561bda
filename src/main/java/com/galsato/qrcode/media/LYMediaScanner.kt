/*
 * Passes the system media scanner's start and finish broadcasts to a ScanCallback through an inner
 * receiver. The finish broadcast also unregisters that receiver from the delivering context and
 * clears the outer context, receiver and listener, so one registration covers one scan.
 */
package com.galsato.qrcode.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LYMediaScanner {
    private var context: Context? = null
    private var receiver: ScannerReceiver? = null
    private var listener: ScanCallback? = null

    interface ScanCallback {
        fun onScanStarted()
        fun onScanFinished()
    }

    inner class ScannerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without an action throws here.
            val action = intent.action!!
            if (Intent.ACTION_MEDIA_SCANNER_STARTED == action) {
                if (listener != null) {
                    listener!!.onScanStarted()
                }
            }
            if (Intent.ACTION_MEDIA_SCANNER_FINISHED == action) {
                if (listener != null) {
                    listener!!.onScanFinished()
                }
                // Scan is over: unregister and release the held references
                context.unregisterReceiver(this)
                receiver = null
                this@LYMediaScanner.context = null
                listener = null
            }
        }
    }
}
