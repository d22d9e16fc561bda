/*
 * Builds HomeActivity with the camera permission granted, then either clicks a feature tile or
 * returns a scanner result to it. Either way it hands back the Intent that Home starts next. open
 * turns such an Intent into a running activity of the class it names. decode reads a generated
 * bitmap back with ZXing so tests can check the encoded text. Each builder idles the main looper
 * after setup, so posted work is done before the caller checks anything.
 */
package com.galsato.qrcode.ui.barcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.FeatureItem
import com.galsato.qrcode.ui.HomeActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The way a user reaches the generators and the show screen, shared by GeneratorsTest and ShowScreenTest.

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

private fun home(): HomeActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    // Lets Home finish work posted during setup before its views are used.
    idle()
    return home
}

/** Clicks Home's tile [identifier] and answers the intent it starts. */
internal fun tile(identifier: String): Intent {
    val home = home()
    val grid = home.findViewById<RecyclerView>(R.id.recycler_view)
    grid.measure(0, 0)
    // The very tall layout binds every tile, so any feature's view holder can be found.
    grid.layout(0, 0, 1080, 10000)
    val index = FeatureItem.getAll().indexOfFirst { it.identifier == identifier }
    // The adapter position is the FeatureItem index plus one, because one item sits before the
    // first feature. An unknown identifier gives index -1, which is position 0.
    grid.findViewHolderForAdapterPosition(index + 1)!!.itemView.performClick()
    return shadowOf(home).nextStartedActivity
}

/** Scans [code] from Home (the scanner hands it back) and answers the screen Home opens for it. */
internal fun scanned(code: String): Intent {
    val home = home()
    home.toolbar.menu.performIdentifierAction(R.id.action_scan, 0)
    val scan = shadowOf(home).nextStartedActivityForResult
    // The scanner's answer is a RESULT_OK intent carrying the text under the code extra. Home
    // reacts by starting the screen that is returned.
    shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("code", code))
    return shadowOf(home).nextStartedActivity
}

/** Opens the screen [intent] names, as the system does, and checks it is a [T]. */
internal inline fun <reified T : Activity> open(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val clazz = Class.forName(intent.component!!.className) as Class<Activity>
    val activity = Robolectric.buildActivity(clazz, intent).setup().get()
    idle()
    return activity as T
}

/** The show screen [from] started. */
internal fun shown(from: Activity): BarcodeShowActivity = open(shadowOf(from).nextStartedActivity)

internal fun decode(bitmap: Bitmap): Result {
    // Pixels are copied row by row with a stride equal to the width. MultiFormatReader.decode
    // throws NotFoundException when no code can be read.
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
}
