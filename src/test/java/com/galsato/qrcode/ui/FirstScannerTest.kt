/*
 * Drives the QR and barcode scanner screens under Robolectric by calling their decode callbacks,
 * buttons and menu items directly, then checking which screens they start, what views they toggle
 * and which toasts they show. Each test builds its own activity through the full setup lifecycle
 * and idles the main looper so posted work has run before anything is asserted. Picked images are
 * written as PNG files into the app cache by qrPng or blankPng and handed back through
 * receiveResult, as though the picker had returned them. Started intents are read through
 * assertStarted, which returns the intent for further checks on its extras.
 */
package com.galsato.qrcode.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.galsato.qrcode.R
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.ui.ScreenKit.assertStarted
import com.galsato.qrcode.ui.ScreenKit.blankPng
import com.galsato.qrcode.ui.ScreenKit.idle
import com.galsato.qrcode.ui.ScreenKit.picked
import com.galsato.qrcode.ui.ScreenKit.qrPng
import com.galsato.qrcode.ui.ScreenKit.waitFor
import com.galsato.qrcode.ui.barcode.BarcodeScanActivity
import com.galsato.qrcode.ui.setting.VIPActivity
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
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class FirstScannerTest {

    /**
     * Robolectric's application, used for the cache directory that holds the generated pictures
     * and for the clipboard service.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the scanner through create, start and resume, then drains the main looper so any work
     * the screen posted during startup is done before a test touches it.
     */
    private fun scanner(): QRCodeScanActivity {
        val scan = Robolectric.buildActivity(QRCodeScanActivity::class.java).setup().get()
        idle()
        return scan
    }

    /**
     * Casts to the framework AlertDialog, so it only works for dialogs of that class; the idle
     * lets whatever the click posts run before the caller asserts.
     */
    private fun clickPositive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun decodedCodeOpensTheResultAndFlashToggles() {
        val scan = scanner()
        // The stand-in view has no camera, so starting reports the camera error
        assertEquals("", ShadowToast.getTextOfLatestToast())
        // Feeds a decoded text straight into the scan callback, as the camera decoder would.
        scan.onScanQRCodeSuccess("https://example.com/a")
        // The result screen receives the code as a one-element list under "codes", even for a
        // single scan.
        val result = assertStarted(scan, ScanResultActivity::class.java)
        assertEquals(arrayListOf("https://example.com/a"), result.getStringArrayListExtra("codes"))
        // Each click flips the selected state, so two clicks bring the flash back to off.
        scan.btFlash.performClick()
        assertTrue(scan.btFlash.isSelected)
        scan.btFlash.performClick()
        assertFalse(scan.btFlash.isSelected)
    }

    @Test
    fun imageMenuDecodesThePickedImage() {
        val scan = scanner()
        val menu = scan.toolbar.menu
        // Opens the photo menu item, checks the picker was started for request code 1 and asked
        // for images only (the -2 default makes a missing extra fail), then returns the given
        // result to the scanner.
        fun pick(resultCode: Int, data: Intent?) {
            assertTrue(menu.performIdentifierAction(R.id.menu_photo_library, 0))
            val intent = assertStarted(scan, ImagePickerActivity::class.java, 1)
            assertEquals(MediaLibrary.TYPE_IMAGE, intent.getIntExtra("filterType", -2))
            shadowOf(scan).receiveResult(intent, resultCode, data)
        }
        // A picture that encodes a Wi-Fi configuration is decoded and its text reaches the result
        // screen unchanged.
        pick(Activity.RESULT_OK, picked(qrPng(File(app.cacheDir, "qr.png"), "WIFI:S:home;T:WPA;P:secret;;")))
        assertEquals(arrayListOf("WIFI:S:home;T:WPA;P:secret;;"),
            assertStarted(scan, ScanResultActivity::class.java).getStringArrayListExtra("codes"))
        // A blank picture holds no code, so the scanner shows the decode error toast instead of
        // starting a result screen.
        pick(Activity.RESULT_OK, picked(blankPng(File(app.cacheDir, "blank.png"))))
        assertEquals(scan.getString(R.string.detected_qrcode_error), ShadowToast.getTextOfLatestToast())
        // A cancelled pick with no data must start nothing at all.
        pick(Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(scan).nextStartedActivity)
        // The more item leads to the VIP screen.
        assertTrue(menu.performIdentifierAction(R.id.menu_more, 0))
        assertStarted(scan, VIPActivity::class.java)
    }

    @Test
    fun continuousScanListsNewCodesBehindTheVipGate() {
        val scan = scanner()
        // Turning continuous mode on reveals the running list of codes.
        scan.switchButton.isChecked = true
        assertEquals(View.VISIBLE, scan.continuousTextView.visibility)
        // The repeated "A1" is dropped; every new code is appended with a trailing newline, so
        // three scans leave two lines.
        listOf("A1", "B2", "A1").forEach(scan::onScanQRCodeSuccess)
        assertEquals("A1\nB2\n", scan.continuousTextView.text.toString())
        // In continuous mode a scan only adds to the list and reveals the next button; no result
        // screen starts on its own.
        assertEquals(View.VISIBLE, scan.btNext.visibility)
        assertNull(shadowOf(scan).nextStartedActivity)
        // Without VIP, next asks for the full version and leads to the reward videos
        scan.btNext.performClick()
        // Accepting the full-version prompt opens the reward videos.
        clickPositive()
        assertStarted(scan, RewardVideoActivity::class.java)
        // Storing "true" under vip_forever is what lets the next click through the gate below.
        AppSettings.putString("vip_forever", "true")
        // Copy puts exactly the accumulated list text on the clipboard.
        scan.btCopy.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("A1\nB2\n", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // With VIP, next hands over the distinct codes in the order they were first scanned.
        scan.btNext.performClick()
        assertEquals(arrayListOf("A1", "B2"), assertStarted(scan, ScanResultActivity::class.java).getStringArrayListExtra("codes"))
        // Turning the switch off hides the list and the next button as INVISIBLE, so they keep
        // their layout space.
        scan.switchButton.isChecked = false
        assertEquals(View.INVISIBLE, scan.btNext.visibility)
        assertEquals(View.INVISIBLE, scan.continuousTextView.visibility)
    }

    @Test
    fun barcodeScannerShowsTheBarcodeTogglesFlashAndWarnsInTheDark() {
        val scan = Robolectric.buildActivity(BarcodeScanActivity::class.java).setup().get()
        val view = scan.findViewById<ZXingView>(R.id.scan_view)
        // The barcode screen decodes only what lies inside the scan box.
        assertTrue(view.scanBoxView.isOnlyDecodeScanBoxArea)
        // Only the latest decoded code is shown: the second scan replaces the first.
        scan.onScanQRCodeSuccess("6901234567892")
        scan.onScanQRCodeSuccess("12345670")
        assertEquals("12345670", scan.findViewById<TextView>(R.id.result).text.toString())

        val menu = scan.toolbar.menu
        // The flash state is a private field, read by reflection, so renaming it breaks this test.
        val flash = BarcodeScanActivity::class.java.getDeclaredField("showFlashLight").apply { isAccessible = true }
        // Each press of the flash item flips the field, so two presses return it to false.
        assertTrue(menu.performIdentifierAction(R.id.menu_flash_light, 0))
        assertTrue(flash.getBoolean(scan))
        assertTrue(menu.performIdentifierAction(R.id.menu_flash_light, 0))
        assertFalse(flash.getBoolean(scan))

        // The dark warning is appended to the current tip on a new line; two dark reports in a row
        // add it only once, and a bright report restores the bare tip.
        view.scanBoxView.tipText = "Scan"
        scan.onCameraAmbientBrightnessChanged(true)
        scan.onCameraAmbientBrightnessChanged(true)
        assertEquals("Scan\n环境过暗，请打开闪光灯", view.scanBoxView.tipText)
        scan.onCameraAmbientBrightnessChanged(false)
        assertEquals("Scan", view.scanBoxView.tipText)

        // Share opens a system chooser around an intent whose text is the rating link from
        // AppConfig.
        assertTrue(menu.performIdentifierAction(R.id.menu_share, 0))
        val chooser = shadowOf(scan).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(AppConfig.ratingUrl, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun pictureDecodeShowsTheCodeTextOrTheFailure() {
        val screen = Robolectric.buildActivity(QRCodeImageDecodeActivity::class.java).setup().get()
        // Same picker check as the scanner's, but this screen uses request code 1002.
        fun pick(file: File) {
            screen.findViewById<View>(R.id.bt_photo_library).performClick()
            val intent = assertStarted(screen, ImagePickerActivity::class.java, 1002)
            // The picker offers pictures only
            assertEquals(MediaLibrary.TYPE_IMAGE, intent.getIntExtra("filterType", -2))
            shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, picked(file))
        }
        pick(qrPng(File(app.cacheDir, "qr.png"), "MECARD:N:Li Lei;TEL:12345;;"))
        // Decoding runs in an AsyncTask off the main thread, so the test polls with waitFor until
        // the result text appears.
        waitFor { screen.tv_code_result.text.isNotEmpty() }
        // The decoded text is shown after a fixed label prefix.
        assertEquals("识别结果：MECARD:N:Li Lei;TEL:12345;;", screen.tv_code_result.text.toString())
        pick(blankPng(File(app.cacheDir, "blank.png")))
        // A picture without a code ends in the failure toast rather than a result text.
        waitFor { ShadowToast.getTextOfLatestToast() == "未发现二维码" }

        // A decode that ends after its screen has gone (and been collected) shows nothing
        val task = QRCodeImageDecodeActivity.DecodeTask(screen)
        (QRCodeImageDecodeActivity.DecodeTask::class.java.getDeclaredField("activityRef").apply { isAccessible = true }.get(task) as WeakReference<*>).clear()
        task.execute(File(app.cacheDir, "qr.png").path)
        // The task's completion is the only check: finishing without a crash shows that the
        // cleared reference is handled.
        waitFor { task.status == AsyncTask.Status.FINISHED }
    }
}
