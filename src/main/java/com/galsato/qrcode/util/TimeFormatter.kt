/*
 * Turns milliseconds into display strings: a local date and time, and a video length.
 */
package com.galsato.qrcode.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {

    /**
     * Date and time of a millisecond timestamp, e.g. "2024-05-01 13:45:10".
     */
    fun format(millis: Long): String {
        // A new formatter is made for each call, since SimpleDateFormat keeps state while
        // formatting; it uses the default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(millis))
    }

    /**
     * Length of a video: "mm:ss", or "h:mm:ss" from one hour on. 65,000 ms gives "01:05".
     */
    fun formatDuration(durationMillis: Long): String {
        // Leftover milliseconds are dropped, so 999 ms gives "00:00".
        val totalSeconds = durationMillis / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            // Locale.US keeps the digits ASCII. 3,725,000 ms is 1 h 2 min 5 s, shown as "1:02:05".
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}
