/*
 * CameraX calls analyze for each frame. It copies the luminance plane and tries zxing first on the
 * frame as given, then on a rotated copy. Any text found is posted to the main looper, and the
 * frame is closed in every case.
 */
package com.galsato.qrcode.analyzer

import android.os.Handler
import android.os.Looper
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * Decodes a code in each camera frame with zxing from the Y plane of the YUV_420_888 image, as it
 * comes and turned a quarter, and hands the text to listener on the main thread.
 */
class MLQRcodeAnalyzer(private val listener: (String) -> Unit) : ImageAnalysis.Analyzer {

    /**
     * One reader is reused for every frame; decode resets it after each attempt.
     */
    private val reader = MultiFormatReader()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun analyze(image: ImageProxy) {
        try {
            val plane = image.planes[0]
            val buffer = plane.buffer
            // Copies the whole plane, including any padding at the end of each row.
            val data = ByteArray(buffer.remaining())
            buffer.get(data)
            val width = image.width
            val height = image.height
            // rowStride can exceed width, so it is used as the data width with a width-wide crop,
            // which skips each row's padding bytes.
            val rowStride = plane.rowStride

            // A phone held upright gets landscape frames, so a barcode's bars only read once turned.
            val text = decode(PlanarYUVLuminanceSource(data, rowStride, height, 0, 0, width, height, false))
                ?: decode(rotated(data, rowStride, width, height))
            if (text != null) {
                mainHandler.post { listener(text) }
            }
        } finally {
            // Closing the frame lets CameraX hand over the next one; this runs even if decoding
            // throws.
            image.close()
        }
    }

    private fun decode(source: LuminanceSource): String? {
        return try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            reader.reset()
        }
    }

    // Turns the frame 90 degrees clockwise.
    private fun rotated(data: ByteArray, rowStride: Int, width: Int, height: Int): LuminanceSource {
        val rotated = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Source pixel (x, y) goes to row x, column height-1-y of an image height wide. In
                // a frame of width 4 and height 2, pixel (0,0) lands at index 1 and pixel (3,1) at
                // index 6.
                rotated[x * height + (height - 1 - y)] = data[y * rowStride + x]
            }
        }
        // The turned image is height wide and width tall, with no row padding.
        return PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false)
    }
}
