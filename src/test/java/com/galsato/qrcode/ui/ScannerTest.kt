/*
 * Drives the QR scanner activity under Robolectric by granting the camera permission, setting the
 * activity up and waiting until its private ImageAnalysis has been created. It then hands
 * hand-built luminance frames straight to the analyzer subscribed on that ImageAnalysis, and reads
 * which result screen was started and with which codes. ScanSupport holds the fixtures shared with
 * the picker and studio tests: ZXing encoding, MediaStore rows with real file paths, a laid-out
 * picker grid, taps and clipboard reads. Frame is a one-plane ImageProxy whose Y buffer is painted
 * from a predicate, and every frame is followed by idling the main looper so posted work has run
 * before anything is asserted.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.provider.MediaStore.Images.ImageColumns
import android.provider.MediaStore.Images.Media
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.analyzer.MLQRcodeAnalyzer
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.ui.ScanSupport.clipboardText
import com.galsato.qrcode.ui.ScanSupport.encode
import com.galsato.qrcode.ui.ScanSupport.grid
import com.galsato.qrcode.ui.ScreenKit.idle
import com.galsato.qrcode.ui.ScanSupport.insert
import com.galsato.qrcode.ui.ScreenKit.blankPng
import com.galsato.qrcode.ui.ScreenKit.qrPng
import com.galsato.qrcode.ui.ScanSupport.tap
import com.galsato.qrcode.ui.ScreenKit.waitFor
import com.galsato.qrcode.ui.setting.VIPActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer

/** Fixtures the scanner, picker and studio tests share. */
internal object ScanSupport {
    /**
     * MultiFormatWriter picks the writer for the format, and the matrix comes back at least w by
     * h. Frame takes its size from the matrix, so with the 480-wide default the 512-byte stride
     * used by qrFrame leaves 32 padding bytes per row.
     */
    fun encode(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE, w: Int = 480, h: Int = 360): BitMatrix =
        MultiFormatWriter().encode(text, format, w, h)

    /** Adds a picture's row to the MediaStore, as a camera app does, and gives the file path it was given. */
    fun insert(name: String, mime: String, modified: Long, size: Int = 300): File {
        // Robolectric's MediaStore fills in the DATA path itself, so the row is inserted first and
        // the path is read back from it afterwards.
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The `!!` fails the test at once if the provider refuses the row, rather than later with
        // a null query.
        val uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(ImageColumns.DISPLAY_NAME, name); put(ImageColumns.MIME_TYPE, mime)
            // Width, height and modification time are what a picker can sort and show without
            // opening the file; `modified` orders the rows in the picker test.
            put(ImageColumns.WIDTH, size); put(ImageColumns.HEIGHT, size); put(ImageColumns.DATE_MODIFIED, modified)
        })!!
        // Only the DATA column is asked for, so column 0 is the path, and the cursor is closed by
        // use.
        val path = resolver.query(uri, arrayOf(ImageColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // The file itself is not written here; creating its folder lets a caller such as qrPng or
        // blankPng write the picture at that exact path.
        return File(path).also { it.parentFile!!.mkdirs() }
    }

    /** The picker's grid once its list has loaded, laid out so rows can be tapped. */
    fun grid(picker: ImagePickerActivity, count: Int): RecyclerView {
        // The picker loads its list off the main thread, so the adapter is only checked after the
        // wait below.
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // The wait dialog goes once the loaded list is in the grid.
        waitFor { !(ShadowDialog.getLatestDialog() as ProgressDialog).isShowing }
        // The expected count is the number of rows the caller inserted, which catches rows dropped
        // or duplicated by the picker's query.
        assertEquals(count, grid.adapter!!.itemCount)
        // A measure spec of 0 means UNSPECIFIED, and the 1080 by 2000 layout gives the
        // RecyclerView room to create holders for the first rows so
        // findViewHolderForAdapterPosition can return them.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 2000)
        return grid
    }

    /** A video and then a picture, as a grid lists them. */
    fun videoThenPicture() = listOf(AssetInfo(MediaLibrary.TYPE_VIDEO, "v", "v.mp4", "/v.mp4", "video/mp4", 300, 300, 2, 9, 61_000, 0),
        AssetInfo(MediaLibrary.TYPE_IMAGE, "p", "p.png", "/p.png", "image/png", 300, 300, 1, 9, 0, 0))

    /** The duration a grid cell shows once it has shown the adapter's video and is recycled for its picture. */
    fun recycledDuration(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, parent: ViewGroup): String {
        // One holder is made and bound twice, first to position 0 (the 61,000 ms video) and then
        // to position 1 (the picture with duration 0), just as a scrolled grid reuses a cell.
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // The returned text shows whether binding the picture replaced the duration the video left
        // in the cell.
        return holder.itemView.findViewById<TextView>(R.id.tv_video_duration).text.toString()
    }

    /**
     * Only positions laid out by grid() have a holder; any other position fails on `!!`.
     */
    fun tap(grid: RecyclerView, position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * A null result means no primary clip, which is how the tests check that nothing was copied.
     */
    fun clipboardText(): String? =
        (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .primaryClip?.getItemAt(0)?.text?.toString()
}

/**
 * JUnit builds a new ScannerTest for each test, so each test gets a fresh app field and an
 * activity controller that no other test has used.
 */
@RunWith(RobolectricTestRunner::class)
class ScannerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tests drive the same controller through setup, pause and resume, so lifecycle steps act on
     * the scanner they inspect.
     */
    private val controller = Robolectric.buildActivity(QRCodeScanActivityV2::class.java)

    /**
     * Only a Y plane is supplied, with one byte per pixel: dark pixels are 0 and light ones -1
     * (0xFF). The bytes from w to stride in each row are left at 0, so an analyzer that ignored
     * the row stride would read shifted, corrupted rows.
     */
    private class Frame(val w: Int, val h: Int, val stride: Int, dark: (Int, Int) -> Boolean) : ImageProxy {
        // Set by close so a test can check that the analyzer closed every frame it was handed,
        // including frames without a code.
        var closed = false
        // The puts use absolute indexes, so the buffer's position stays 0 and it reads from the
        // start.
        private val y = ByteBuffer.allocate(stride * h).also { buf ->
            for (r in 0 until h) for (c in 0 until w) buf.put(r * stride + c, if (dark(c, r)) 0 else -1)
        }
        private val plane = object : ImageProxy.PlaneProxy {
            override fun getRowStride() = stride
            override fun getPixelStride() = 1
            // Each call gets its own position and limit over the same bytes, so one reader cannot
            // leave the buffer exhausted for the next.
            override fun getBuffer(): ByteBuffer = y.duplicate()
        }
        override fun close() { closed = true }
        override fun getCropRect() = Rect(0, 0, w, h)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = h
        override fun getWidth() = w
        override fun getPlanes() = arrayOf<ImageProxy.PlaneProxy>(plane)
        // Throwing makes any use of image info by the analyzer fail the test loudly instead of
        // returning made-up values.
        override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
        // No media Image backs this frame, so an analyzer has to work from the planes.
        override fun getImage(): Image? = null
    }

    /** A camera frame holding [text] as a QR code: the Y plane, each row padded to [stride] bytes. */
    private fun qrFrame(text: String, stride: Int = 512) = encode(text).let { m -> Frame(m.width, m.height, stride) { x, y -> m[x, y] } }

    /**
     * Reads the activity's private field by reflection; it stays null until camera setup has
     * created the ImageAnalysis.
     */
    private fun analysis(scanner: QRCodeScanActivityV2) =
        QRCodeScanActivityV2::class.java.getDeclaredField("imageAnalysis").apply { isAccessible = true }.get(scanner) as ImageAnalysis?

    /** Hands the analyzer the scanner set on its ImageAnalysis one frame, as CameraX does. */
    private fun show(scanner: QRCodeScanActivityV2, text: String) {
        // The subscribed analyzer is whatever the scanner passed to setAnalyzer; calling it
        // directly on the test thread stands in for the camera delivering a frame.
        val field = ImageAnalysis::class.java.getDeclaredField("mSubscribedAnalyzer").apply { isAccessible = true }
        (field.get(analysis(scanner)) as ImageAnalysis.Analyzer).analyze(qrFrame(text))
        // Idling afterwards runs the work the analyzer posted to the main looper, such as starting
        // the result screen.
        idle()
    }

    /** Opens the scanner as Home does once the camera is allowed; CameraX finds no camera here. */
    private fun scanner(): QRCodeScanActivityV2 {
        // Granting first means setup finds the permission already held and goes straight to camera
        // setup without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scanner = controller.setup().get()
        // The ImageAnalysis is created asynchronously, so the test polls for it instead of reading
        // it right after setup.
        waitFor { analysis(scanner) != null }
        // Finding no camera must not close the scanner, or the frames below would go to a
        // finishing screen.
        assertFalse(scanner.isFinishing)
        return scanner
    }

    private fun codesStarted(activity: Activity): ArrayList<String>? {
        // nextStartedActivity pops from Robolectric's queue, so every intent is seen once and null
        // means nothing was started since the last check.
        val intent = shadowOf(activity).nextStartedActivity ?: return null
        assertEquals(ScanResultActivity::class.java.name, intent.component!!.className)
        // The codes travel as a string ArrayList extra named "codes"; asserting the class first
        // keeps any other started screen from passing.
        return intent.getStringArrayListExtra("codes")
    }

    @Test
    fun frameWithQrCodeOpensScanResult() {
        val scanner = scanner()
        // A single frame is enough to open the result screen with exactly that one code.
        show(scanner, "https://example.com/1")
        assertEquals(arrayListOf("https://example.com/1"), codesStarted(scanner))
        // While the result screen opens, further frames start nothing; coming back re-arms.
        show(scanner, "https://example.com/2")
        assertNull(codesStarted(scanner))
        // Pausing and resuming the same activity is what lets the next frame start a result screen
        // again.
        controller.pause().resume()
        show(scanner, "https://example.com/2")
        assertEquals(arrayListOf("https://example.com/2"), codesStarted(scanner))
    }

    @Test
    fun continuousScanGathersCodesOnceEachBehindTheVipGate() {
        val scanner = scanner()
        // Setting the switch in code fires its listener, just as a tap would.
        scanner.switchButton.isChecked = true
        // The repeated "A" must appear only once, and every code ends with a newline, which gives
        // "A\nB\n".
        listOf("A", "B", "A").forEach { show(scanner, it) }
        assertEquals("A\nB\n", scanner.continuousTextView.text.toString())
        assertNull(codesStarted(scanner))
        // In continuous mode codes pile up instead of opening the result screen, and the Next
        // button becomes visible.
        assertEquals(View.VISIBLE, scanner.btNext.visibility)

        // Without VIP access, Copy shows the gate dialog and leaves the clipboard empty.
        scanner.btCopy.performClick()
        val gate = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(scanner.getString(R.string.continuous_scan_error), shadowOf(gate).message)
        assertNull(clipboardText())
        // The gate's positive button sends the user to the VIP page.
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(VIPActivity::class.java.name, shadowOf(scanner).nextStartedActivity.component!!.className)
        // Next is gated as well: without access it starts no result screen.
        scanner.btNext.performClick()
        assertNull(codesStarted(scanner))

        // A reward deadline an hour ahead grants VIP access, so both buttons now work.
        AppSettings.setRewardDatetime(System.currentTimeMillis() + 3_600_000)
        scanner.btCopy.performClick()
        assertEquals("A\nB\n", clipboardText())
        assertEquals(scanner.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
        scanner.btNext.performClick()
        // Next passes the gathered codes in the order they were first seen, with the duplicate
        // already dropped.
        assertEquals(arrayListOf("A", "B"), codesStarted(scanner))

        // Off hides the buttons and frames open the result screen again.
        scanner.switchButton.isChecked = false
        // The buttons become INVISIBLE rather than GONE, so the layout keeps their space.
        assertEquals(View.INVISIBLE, scanner.btNext.visibility)
        show(scanner, "C")
        assertEquals(arrayListOf("C"), codesStarted(scanner))
    }

    @Test
    fun flashButtonTogglesTheTorch() {
        val scanner = scanner()
        // The selected state flips on each click and is the only torch state the test checks.
        scanner.btFlash.performClick()
        assertTrue(scanner.btFlash.isSelected)
        scanner.btFlash.performClick()
        assertFalse(scanner.btFlash.isSelected)
    }

    @Test
    fun cameraPermissionAnswerReachesTheCameraSetup() {
        // Denying before setup makes the scanner ask for the permission instead of starting the
        // camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val scanner = controller.setup().get()
        val request = shadowOf(scanner).lastRequestedPermission
        // Only CAMERA is requested, and no ImageAnalysis exists while the request is still open.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        assertNull(analysis(scanner))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Robolectric never answers permission requests, so the test grants the permission and
        // then delivers the result by hand with the request's own code.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { analysis(scanner) != null }
    }

    @Test
    fun analyzerReadsPaddedRowsAndTurnedBarcodesAndClosesEachFrame() {
        val texts = mutableListOf<String>()
        // The callback collects each decoded text, so the test can check both their order and that
        // empty frames add nothing.
        val analyzer = MLQRcodeAnalyzer { texts.add(it) }
        // A barcode whose bars lie across the frame reads only once the frame is turned.
        val bars = encode("0123456789", BarcodeFormat.CODE_128, 300, 120)
        // The second frame is 120 by 300 and maps pixel (x, y) to bars(y, 119 - x), turning the
        // barcode 90 degrees; for example frame pixel (0, 0) is bars(0, 119). The stride of 640
        // for the 480-wide QR frame adds 160 padding bytes per row, and the all-light third frame
        // holds no code.
        val frames = listOf(qrFrame("qr text", stride = 640), Frame(120, 300, 128) { x, y -> bars[y, 119 - x] },
            Frame(320, 240, 320) { _, _ -> false })
        frames.forEach { analyzer.analyze(it) }
        idle()
        // Exactly two texts in frame order: the empty frame adds nothing and no frame is read
        // twice.
        assertEquals(listOf("qr text", "0123456789"), texts)
        // Closing matters because CameraX does not deliver the next frame until the current one is
        // closed.
        assertTrue(frames.all { it.closed })
    }

    @Test
    fun imageMenuPicksAPictureAndDecodesIt() {
        val scanner = scanner()
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(scanner.toolbar.menu.performIdentifierAction(R.id.action_image, 0))
        val pick = shadowOf(scanner).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, pick.intent.component!!.className)
        // The -2 default tells a missing extra apart from any real filter type.
        assertEquals(MediaLibrary.TYPE_IMAGE, pick.intent.getIntExtra("filterType", -2))
        // Clearing the queue means codesStarted later sees only the result screen, not this picker
        // intent.
        shadowOf(scanner).clearNextStartedActivities()

        // The picker reads the MediaStore, so it needs the storage permissions granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // blank.png is modified at 100 and qr.png at 200; the picks below expect the newer qr.png
        // at position 0 and blank.png at position 1.
        blankPng(insert("blank.png", "image/png", 100))
        qrPng(insert("qr.png", "image/png", 200), "picked")
        fun pickAndReturn(position: Int) {
            // Each pick builds a fresh picker from the scanner's own intent, so the image filter
            // type comes along.
            val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pick.intent).setup().get()
            tap(grid(picker, 2), position)
            // The picker's result is handed back through receiveResult, as the system would do
            // when the picker finishes.
            shadowOf(scanner).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        }
        pickAndReturn(0)
        assertEquals(arrayListOf("picked"), codesStarted(scanner))
        pickAndReturn(1)
        // A picture without a code starts nothing and shows the detection error toast instead.
        assertNull(codesStarted(scanner))
        assertEquals(scanner.getString(R.string.detected_qrcode_error), ShadowToast.getTextOfLatestToast())
    }
}
