/*
 * Draws a logo onto a mutable ARGB_8888 copy of a code bitmap and leaves both input bitmaps as
 * they are.
 */
package com.galsato.qrcode.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

object BitmapUtils {

    /**
     * A copy of the code with the logo drawn in its middle, scaled to a fifth of the code's
     * width; a code of that size still decodes through its error correction.
     */
    fun overlay(code: Bitmap, logo: Bitmap): Bitmap {
        val result = code.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        val logoWidth = result.width / 5
        // The height keeps the logo's aspect ratio. A 500x500 code and a 200x100 logo give a
        // 100x50 logo drawn at (200, 225).
        val logoHeight = logoWidth * logo.height / logo.width
        val left = (result.width - logoWidth) / 2
        val top = (result.height - logoHeight) / 2
        canvas.drawBitmap(logo, null, Rect(left, top, left + logoWidth, top + logoHeight), null)
        return result
    }
}
