/*
 * A single Robolectric test walks the launch path. It builds the launcher activity and captures
 * it, accepts the privacy dialog if one shows, then builds whatever activity was started next and
 * captures that. show renders a view tree to a numbered PNG and prints its visible texts, and idle
 * drains the main looper after each step so posted work has run first.
 */
package com.galsato.qrcode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command, kept out of the normal test run (mvn -B -o test -Dtest=AppStart): starts
 * the app as Android does (the Application from the manifest, then its launcher intent), agrees
 * to the privacy dialog as a user would and goes on to Home. For each screen it passes it prints
 * the texts shown and writes a PNG into target/screenshots.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {

    private val app = RuntimeEnvironment.getApplication()
    private val outDir = File("target/screenshots")
    /**
     * Numbers the screenshots in the order they are taken, so 01 is the launch screen.
     */
    private var count = 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(intent: Intent): Activity {
        // The intent names its class as a string, so the class is loaded by name and cast.
        @Suppress("UNCHECKED_CAST")
        val clazz = Class.forName(intent.component!!.className) as Class<Activity>
        // setup runs create, start and resume and makes the activity visible, as a real launch
        // would.
        val activity = Robolectric.buildActivity(clazz, intent).setup().get()
        idle()
        return activity
    }

    private fun texts(view: View, out: MutableList<String>) {
        // Views that are invisible or gone are skipped along with all their children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun show(name: String, root: View) {
        // A view not laid out yet has zero size. It is measured at most to the screen size and
        // laid out at its measured size, so the bitmap has real dimensions.
        if (root.width == 0 || root.height == 0) {
            val dm = root.resources.displayMetrics
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The second capture of a view named X is written as 02-X.png.
        val file = File(outDir, "%02d-%s.png".format(++count, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val lines = ArrayList<String>()
        texts(root, lines)
        println("== $name -> ${file.path}")
        lines.forEach { println("   $it") }
    }

    @Test
    fun start() {
        outDir.mkdirs()
        println("== application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = start(launch)
        show(splash.javaClass.simpleName, splash.window.decorView)

        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            show(dialog.javaClass.simpleName, dialog.window!!.decorView)
            // Presses the agree button as a user would; idle then lets any navigation this causes
            // be queued.
            dialog.findViewById<Button>(R.id.action_agree).performClick()
            idle()
        }

        // Takes the intent the app asked to start, which Robolectric records instead of launching;
        // if there is none, the test fails.
        val next = shadowOf(app).nextStartedActivity ?: error("the launcher started nothing")
        val home = start(next)
        show(home.javaClass.simpleName, home.window.decorView)
    }
}
