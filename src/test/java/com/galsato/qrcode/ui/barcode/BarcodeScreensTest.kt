/*
 * Drives the barcode entry screens and the show screen under Robolectric, checking what each
 * screen passes on when create is pressed. Entry screens start with a barcode type and,
 * optionally, a barcode in the intent extras. The intent they start is read from the activity's
 * shadow and must target BarcodeShowActivity before its extras are checked. The show screen starts
 * straight from a barcode, and its drawn bitmap is decoded with ZXing to prove which code it
 * holds. Toasts and alert dialogs are read from Robolectric's shadows rather than from the screen.
 */
package com.galsato.qrcode.ui.barcode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.AbstractBarcode
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.BatchBarcode
import com.galsato.qrcode.model.barcode.TextBarcode
import com.galsato.qrcode.model.barcode.WIFIBarcode
import com.galsato.qrcode.ui.RewardVideoActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BarcodeScreensTest {

    /**
     * Builds the intent every entry screen reads: the type always, the barcode only when one is
     * given, so passing null opens an empty form. setup() runs create, start and resume, so the
     * views are filled before the test touches them. reified lets this one helper start any
     * Activity subclass.
     */
    private inline fun <reified T : Activity> launch(type: BarcodeType, barcode: AbstractBarcode? = null): T {
        val intent = Intent().putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, type)
        if (barcode != null) intent.putExtra(BaseBarcodeActivity.BARCODE_KEY, barcode)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Returns null when the screen started nothing, so tests can assert that rejected input went
     * nowhere. When something was started, it must be the show screen or the test fails here.
     * nextStartedActivity consumes the entry, so a second call sees the next start.
     */
    private fun showIntent(activity: Activity): Intent? {
        val next = shadowOf(activity).nextStartedActivity ?: return null
        assertEquals(BarcodeShowActivity::class.java.name, next.component!!.className)
        return next
    }

    /**
     * Opens the show screen with only the barcode extra and no type, the same extra the entry
     * screens hand over.
     */
    private fun showScreen(barcode: AbstractBarcode): BarcodeShowActivity {
        val intent = Intent().putExtra(BaseBarcodeActivity.BARCODE_KEY, barcode)
        return Robolectric.buildActivity(BarcodeShowActivity::class.java, intent).setup().get()
    }

    /**
     * Copies the bitmap into an int array one row at a time, with the stride equal to the width,
     * so a 100x100 bitmap fills 10000 ints. MultiFormatReader then tries every format. If no code
     * is found the decode throws, which fails the calling test.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun textScreenSendsTrimmedTextToShowScreen() {
        // The HTTP type selects the website title. The surrounding spaces are trimmed before the
        // text goes on, both as the code string and inside a TextBarcode that keeps the HTTP type.
        val activity = launch<TextBarcodeActivity>(BarcodeType.HTTP)
        assertEquals(activity.getString(R.string.website), activity.tv_title.text.toString())
        activity.et_input.setText("  https://example.com ")
        activity.bt_create.performClick()
        val next = showIntent(activity)!!
        assertEquals("https://example.com", next.getStringExtra(BaseBarcodeActivity.BARCODE_CODE_KEY))
        assertEquals(BarcodeType.HTTP, next.getParcelableExtra<TextBarcode>(BaseBarcodeActivity.BARCODE_KEY)!!.barcodeType)
    }

    @Test
    fun blankTextStartsNothing() {
        // Input made only of spaces counts as empty: a toast asks for text and no screen is
        // started.
        val activity = launch<TextBarcodeActivity>(BarcodeType.TEXT)
        activity.et_input.setText("   ")
        activity.bt_create.performClick()
        assertEquals(activity.getString(R.string.input_text), ShadowToast.getTextOfLatestToast())
        assertNull(showIntent(activity))
    }

    @Test
    fun wifiScreenPrefillsAndSendsCheckedSecurity() {
        // A WIFI barcode passed in prefills the form, and its "WEP" security checks the WEP radio
        // button. Switching to WPA makes the sent barcode carry "WPA/WPA2", while the password
        // passes through unchanged.
        val activity = launch<WIFIBarcodeActivity>(BarcodeType.WIFI, WIFIBarcode("WEP", "home", "pw", false))
        assertEquals("home", activity.et_ssid.text.toString())
        assertTrue(activity.rb_wep.isChecked)
        activity.rg_type.check(R.id.rb_wpa)
        activity.bt_create.performClick()
        val barcode = showIntent(activity)!!.getParcelableExtra<WIFIBarcode>(BaseBarcodeActivity.BARCODE_KEY)!!
        assertEquals("WPA/WPA2", barcode.securityType)
        assertEquals("pw", barcode.password)
        // A code made with no password opens with that option checked.
        val open = launch<WIFIBarcodeActivity>(BarcodeType.WIFI, WIFIBarcode(activity.getString(R.string.nopass), "home", "", false))
        assertTrue(open.rb_nopass.isChecked)
    }

    @Test
    fun batchScreenPreviewsAndClampsCountTo1000() {
        // Start 7 and step 2 preview as the first two codes, 7 and 9, followed by an ellipsis. The
        // count is typed as 5000, but the barcode sent on is capped at 1000.
        val activity = launch<BatchBarcodeActivity>(BarcodeType.BATCH)
        activity.etStartNumber.setText("7")
        activity.etStep.setText("2")
        activity.etCount.setText("5000")
        assertEquals("7\n9\n...", activity.tvTip.text.toString())
        activity.btCreate.performClick()
        val barcode = showIntent(activity)!!.getParcelableExtra<BatchBarcode>(BaseBarcodeActivity.BARCODE_KEY)!!
        assertEquals(1000, barcode.count)
    }

    @Test
    fun showScreenDrawsCodeThatDecodesBack() {
        // The drawn image decodes back to the same text, and a single code leaves the album button
        // enabled.
        val activity = showScreen(TextBarcode("hello"))
        assertEquals("hello", decode(activity.resultBitmap!!))
        assertTrue(activity.btSaveToAlbum.isEnabled)
    }

    @Test
    fun showScreenKeepsBatchPlaceholderOutOfAlbum() {
        // A batch stands for many codes, so the show screen keeps it out of the album by disabling
        // the save button.
        val batch = BatchBarcode(1, 3, 1, 0, "", "")
        val activity = showScreen(batch)
        assertFalse(activity.btSaveToAlbum.isEnabled)
    }

    @Test
    fun logoWithoutVipAsksForRewardVideoInsteadOfSaving() {
        val activity = showScreen(TextBarcode("hello"))
        // Any bitmap on the source barcode counts as a logo. Without VIP, saving is replaced by a
        // dialog.
        activity.sourceBarcode!!.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        activity.btSaveToAlbum.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The start caused by the dialog's positive button is posted to the main looper, so the
        // looper is idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RewardVideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
