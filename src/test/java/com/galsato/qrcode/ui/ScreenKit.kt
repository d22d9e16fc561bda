/*
 * Gives the screen tests looper helpers, test pictures, picker results and started-screen checks.
 * waitFor repeatedly idles the main looper so that results posted by background threads are
 * delivered. png writes a bitmap to a path, which qrPng and blankPng use to make pictures with and
 * without a code. picked builds the intent a picker returns for such a file, and assertStarted
 * pops the next started intent and checks its class.
 */
package com.galsato.qrcode.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.core.content.FileProvider
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.galsato.qrcode.model.AssetInfo
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Pictures, picked assets and waits shared by the scanner, picture and feedback screen tests. */
internal object ScreenKit {

    /**
     * Runs every task already posted to the main looper, then returns.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds: background work (AsyncTask, HTTP) posts its result there. */
    fun waitFor(done: () -> Boolean) {
        // Waits at most 20 seconds; check then throws IllegalStateException("timed out") and fails
        // the test.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeping gives background threads time to finish before the next idle delivers what
            // they posted.
            Thread.sleep(10)
            idle()
        }
    }

    /** FileProvider keeps the roots it first read in a static map; each test has new folders. */
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun png(file: File, bitmap: Bitmap): File {
        // png creates the parent folder itself, so any path works, including a fresh MediaStore
        // path.
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality of 100 is ignored and the pixels are written exactly.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * The 300-pixel QR bitmap matches the 300 by 300 size given in insert and picked.
     */
    fun qrPng(file: File, text: String) = png(file, QRCodeEncoder.syncEncodeQRCode(text, 300))

    /**
     * A plain white 120 by 120 bitmap holds no code, which drives the decoder's failure path.
     */
    fun blankPng(file: File) = png(file, Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })

    /** What the image picker hands back for [file]. */
    fun picked(file: File) = Intent().putExtra("asset",
        AssetInfo(0, file.name, file.name, file.path, "image/png", 300, 300, file.lastModified(), file.length(), 0, 0))

    /** The next screen [activity] started: its class and, for a result, its request code. */
    fun assertStarted(activity: Activity, clazz: Class<*>, requestCode: Int? = null): Intent {
        val shadow = shadowOf(activity)
        val intent = shadow.nextStartedActivity
        // The request code is checked only when the caller passes one; otherwise only the class is
        // compared.
        if (requestCode != null) assertEquals(requestCode, shadow.nextStartedActivityForResult.requestCode)
        assertEquals(clazz.name, intent.component!!.className)
        return intent
    }
}
