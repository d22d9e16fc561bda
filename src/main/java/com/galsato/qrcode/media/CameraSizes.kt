/*
 * Picks camera preview and picture sizes and crops captured JPEG data to a rotated square. Ratio
 * helpers call filterSizesByRatio, which takes querySupportedSizes' list (largest first, with
 * sizes below a width-by-height preset removed) and keeps only exact aspect-ratio matches. For
 * cropping, decodeSquareRegion measures the image and chooses a square, then decodeRegionRotated
 * decodes it, turns it 90 degrees and, for PICTURE_TYPE, flips it.
 */
package com.galsato.qrcode.media

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Camera
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.ArrayList
import java.util.Collections

object CameraSizes {

    // Ratio filters, e.g. "16x9"
    private const val RATIO_4_3: String = "4x3"
    private const val RATIO_16_9: String = "16x9"
    private const val RATIO_1_1: String = "1x1"

    // Size limit preset, e.g. "480x320"
    private const val PRESET_DEFAULT: String = "480x320"

    /**
     * querySupportedSizes and filterSizesByRatio treat any value other than PREVIEW_TYPE as a
     * picture request, while the decode methods treat any value other than PICTURE_TYPE like a
     * preview.
     */
    private const val PREVIEW_TYPE = 0
    private const val PICTURE_TYPE = 1

    /**
     * Sorts by pixel area, largest first: 1920x1080 (2073600) comes before 1280x720 (921600).
     * Equal areas such as 1600x900 and 1200x1200 return 0, so the stable sort keeps their original
     * order.
     */
    private fun compareByArea(lhs: Camera.Size, rhs: Camera.Size): Int {
        val lhsArea = lhs.height * lhs.width
        val rhsArea = rhs.height * rhs.width

        if (rhsArea < lhsArea) return -1
        else return if (rhsArea > lhsArea) 1 else 0
    }

    /**
     * Decodes only the bounds first. For outWidth 1920 and outHeight 1080, size is 1080 and the
     * extent is 1920, so with margin 0 PICTURE_TYPE takes Rect(840, 0, 1920, 1080) at the far end,
     * and preview takes Rect(0, 0, 1080, 1080) shifted right by margin.
     */
    fun decodeSquareRegion(data: ByteArray, type: Int, margin: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(data, 0, data.size, options)

        var pictureWidth = options.outHeight
        var pictureHeight = options.outWidth
        val size = if (pictureWidth > pictureHeight) pictureHeight else pictureWidth
        // From here on pictureWidth holds the longer side, however the image is stored.
        if (pictureWidth <= pictureHeight) pictureWidth = pictureHeight

        options.inJustDecodeBounds = false

        val area = if (type == PICTURE_TYPE)
            Rect(pictureWidth - size - margin, 0, pictureWidth - margin, size)
        else
            Rect(0 + margin, 0, size + margin, size)

        return decodeRegionRotated(data, area, type)
    }

    fun decodeRegionRotated(data: ByteArray, rect: Rect, type: Int): Bitmap? {
        System.gc()
        // If decoding fails, bm stays null and null is returned.
        var bm: Bitmap? = null
        var input: InputStream? = null
        try {
            input = ByteArrayInputStream(data)
            val decoder = BitmapRegionDecoder.newInstance(input, false)
            try {
                // An IllegalArgumentException from decodeRegion is swallowed, which leaves bm
                // null.
                bm = decoder.decodeRegion(rect, BitmapFactory.Options())
            }
            catch (e: IllegalArgumentException) {
            }
            decoder.recycle()
        }
        catch (e: Throwable) {
            e.printStackTrace()
        }
        // Closing is in its own try so it still runs after a decode failure.
        try {
            input?.close()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        val width = rect.width()
        val height = rect.height()
        val matrix = Matrix()
        // Turns 90 degrees about the region's centre, using integer halves such as (540, 540) for
        // a 1080 square. PICTURE_TYPE is also flipped top to bottom, and createBitmap moves the
        // result so its bounds start at zero.
        matrix.setRotate(90f, (width / 2).toFloat(), (height / 2).toFloat())
        if (type == PICTURE_TYPE)
            matrix.postScale(1f, -1f)
        val rotatedImage = Bitmap.createBitmap(bm ?: return null, 0, 0, width, height, matrix, true)

        // createBitmap may return the source itself, so only a distinct source is recycled, which
        // keeps the returned bitmap usable.
        if (bm != rotatedImage)
            bm.recycle()

        return rotatedImage
    }

    fun getCameraPictureSize(camera: Camera): Camera.Size {
        return camera.parameters.pictureSize
    }

    fun getCameraPreviewSize(camera: Camera): Camera.Size {
        return camera.parameters.previewSize
    }

    fun getPictureSizes(context: Activity, camera: Camera, limitPresetString: String): MutableList<Camera.Size> {
        return querySupportedSizes(context, camera, limitPresetString, PICTURE_TYPE)
    }

    fun getPictureSizesForRatio(context: Activity, camera: Camera, limitPresetString: String,
                                ratio: String?): MutableList<Camera.Size> {
        return filterSizesByRatio(context, camera, limitPresetString, ratio, PICTURE_TYPE)
    }

    /**
     * A null ratio makes filterSizesByRatio match the display's aspect ratio instead of a fixed
     * one.
     */
    fun getDefaultPictureSizes(context: Activity, camera: Camera): MutableList<Camera.Size> {
        return getPictureSizesForRatio(context, camera, PRESET_DEFAULT, null)
    }

    fun get16x9PictureSizes(context: Activity, camera: Camera): MutableList<Camera.Size> {
        return getPictureSizesForRatio(context, camera, PRESET_DEFAULT, RATIO_16_9)
    }

    fun get1x1PictureSizes(context: Activity, camera: Camera): MutableList<Camera.Size> {
        return getPictureSizesForRatio(context, camera, PRESET_DEFAULT, RATIO_1_1)
    }

    fun get4x3PictureSizes(context: Activity, camera: Camera): MutableList<Camera.Size> {
        return getPictureSizesForRatio(context, camera, PRESET_DEFAULT, RATIO_4_3)
    }

    fun getPreviewSizes(context: Activity, camera: Camera, limitPresetString: String): MutableList<Camera.Size> {
        return querySupportedSizes(context, camera, limitPresetString, PREVIEW_TYPE)
    }

    fun getPreviewSizesForRatio(context: Activity, camera: Camera, limitPresetString: String,
                                ratio: String?): MutableList<Camera.Size> {
        return filterSizesByRatio(context, camera, limitPresetString, ratio, PREVIEW_TYPE)
    }

    fun getDefaultPreviewSizes(context: Activity, camera: Camera): MutableList<Camera.Size> {
        return getPreviewSizesForRatio(context, camera, PRESET_DEFAULT, null)
    }

    fun get16x9PreviewSizes(context: Activity, camera: Camera): MutableList<Camera.Size> {
        return getPreviewSizesForRatio(context, camera, PRESET_DEFAULT, RATIO_16_9)
    }

    fun get1x1PreviewSizes(context: Activity, camera: Camera): MutableList<Camera.Size> {
        return getPreviewSizesForRatio(context, camera, PRESET_DEFAULT, RATIO_1_1)
    }

    fun get4x3PreviewSizes(context: Activity, camera: Camera): MutableList<Camera.Size> {
        return getPreviewSizesForRatio(context, camera, PRESET_DEFAULT, RATIO_4_3)
    }

    /**
     * Returns supported sizes of the requested kind, largest first, keeping only those at least as
     * wide and as tall as the preset. If the list is null, throws, or ends up empty, it returns a
     * one-item list holding the camera's current size instead.
     */
    fun querySupportedSizes(context: Activity, camera: Camera, limitPresetString: String?,
                            type: Int): MutableList<Camera.Size> {
        var preferredSize: Camera.Size
        var supportedSizes: MutableList<Camera.Size>? = null
        val params = camera.parameters
        if (type == PREVIEW_TYPE) {
            preferredSize = params.previewSize
            try {
                supportedSizes = params.supportedPreviewSizes
            }
            catch (e: Throwable) {
                // Falls back to the current size below
            }
        }
        else {
            preferredSize = params.pictureSize
            try {
                supportedSizes = params.supportedPictureSizes
            }
            catch (e: Throwable) {
                // Falls back to the current size below
            }
        }

        if (null == supportedSizes) {
            return arrayListOf(preferredSize)
        }

        // Uses a fresh ArrayList so sorting and removal leave supportedSizes untouched.
        val sizes = ArrayList(supportedSizes)

        // Sort and filter by limit
        Collections.sort(sizes, Comparator { lhs: Camera.Size, rhs: Camera.Size -> compareByArea(lhs, rhs) })

        var min_width = 0
        var min_height = 0
        if (limitPresetString != null) {
            // "480x320" sets minimums of 480 wide and 320 high, and a preset without two numeric
            // parts throws. A null preset keeps both at 0, so nothing is removed.
            val limitPresets = limitPresetString.split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            min_width = limitPresets[0].toInt()
            min_height = limitPresets[1].toInt()
        }

        // Remove everything smaller than our preset
        val sizeIterator: MutableIterator<Camera.Size> = sizes.iterator()
        while (sizeIterator.hasNext()) {
            val previewSize = sizeIterator.next()
            val width = previewSize.width
            val height = previewSize.height
            // Both dimensions must reach the minimum: against 480x320, 640x480 stays but 800x300
            // goes.
            if (width >= min_width && height >= min_height) continue
            sizeIterator.remove()
        }

        if (sizes.size == 0) {
            return arrayListOf(preferredSize)
        }

        return sizes
    }

    /**
     * The target ratio starts as the display's longer by shorter side, so a 1080x2340 screen
     * compares against 2340:1080 in either orientation. A non-empty ratio string such as "16x9"
     * replaces that target with 16 and 9.
     */
    fun filterSizesByRatio(context: Activity, camera: Camera, limitPresetString: String,
                           ratio: String?, type: Int): MutableList<Camera.Size> {
        var minWidth: Int
        var minHeight: Int
        val metrics = context.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        if (width < height) {
            minWidth = height
            minHeight = width
        }
        else {
            minWidth = width
            minHeight = height
        }
        if (ratio != null && "" != ratio) {
            val ratios = ratio.split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            minWidth = ratios[0].toInt()
            minHeight = ratios[1].toInt()
        }
        val sizes: MutableList<Camera.Size> =
            if (type == PREVIEW_TYPE) getPreviewSizes(context, camera, limitPresetString)
            else getPictureSizes(context, camera, limitPresetString)
        val sizeIterator: MutableIterator<Camera.Size> = sizes.iterator()
        while (sizeIterator.hasNext()) {
            val previewSize = sizeIterator.next()
            val w = previewSize.width
            val h = previewSize.height
            // Do the comparison in int
            if (w * minHeight == h * minWidth) continue
            sizeIterator.remove()
        }

        // Unlike querySupportedSizes, this has no fallback, so the list is empty when no size
        // matches exactly.
        return sizes
    }
}
