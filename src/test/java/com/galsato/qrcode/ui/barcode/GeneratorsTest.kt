/*
 * Runs every barcode generator form end to end. Fields are typed into a form, create is pressed,
 * and the show screen it opens must both hold and draw a barcode whose encode() matches the
 * expected model. The forms table pairs each tile name with field ids, typed text and the barcode
 * those inputs should build. The same table is reused by the scan-prefill and empty-field tests,
 * so its order matters. Batch, calendar and FaceTime screens are checked on their own because
 * their input or output differs from the plain forms.
 */
package com.galsato.qrcode.ui.barcode

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.*
import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GeneratorsTest {

    /**
     * Sets each text on the EditText found by its id, in the order given, so a later pair for the
     * same id overwrites an earlier one; unlisted fields keep their current text.
     */
    private fun Activity.fill(vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /** Clicks create and checks the show screen's code decodes to [expected]'s encode(). */
    private fun createShows(screen: Activity, expected: AbstractBarcode, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
        // The result is checked twice: once on the model the show screen received and once on its
        // decoded image. A form that builds the right model but draws something else still fails.
        // The format check catches a one-dimensional type drawn as QR.
        screen.findViewById<Button>(R.id.bt_create).performClick()
        val show = shown(screen)
        assertEquals(expected.encode(), show.sourceBarcode!!.encode())
        val result = decode(show.resultBitmap!!)
        assertEquals(expected.encode(), result.text)
        assertEquals(format, result.barcodeFormat)
    }

    /**
     * The card serves both as the expected barcode and as the source of the typed field text, so
     * the inputs and the expectation cannot drift apart; the !! asserts that each optional field
     * is set.
     */
    private val card = VCardBarcode("Ann Lee", "5551234", "ann@example.com", "1 Main St",
        "Acme", "Chief", "5555678", "5559999", "https://acme.example")

    /** Each form's fields, as a user types them, and the barcode they make. */
    private val forms = listOf(
        Triple("telephone", listOf(R.id.et_phone to "10086"), TelephoneBarcode("10086")),
        Triple("sms", listOf(R.id.et_phone to "10086", R.id.et_content to "hi there"), SMSBarcode("10086", "hi there")),
        Triple("email", listOf(R.id.et_email to "a@example.com", R.id.et_email_cc to "c@example.com",
            R.id.et_email_bcc to "b@example.com", R.id.et_subject to "Hello", R.id.et_content to "Body"),
            EmailBarcode("a@example.com", "c@example.com", "b@example.com", "Hello", "Body")),
        Triple("vcard", listOf(R.id.et_fullname to card.name, R.id.et_phone to card.phone, R.id.et_email to card.email,
            R.id.et_address to card.address, R.id.et_company to card.organization!!, R.id.et_work_title to card.title!!,
            R.id.et_phone_work to card.workPhone!!, R.id.et_fax to card.fax!!, R.id.et_homepage to card.url!!), card),
        Triple("market", listOf(R.id.et_input to "com.example.app"), MarketBarcode("com.example.app")),
        Triple("wifi", listOf(R.id.et_ssid to "home", R.id.et_ssid_password to "secret"), WIFIBarcode("WPA/WPA2", "home", "secret"))
    )

    @Test
    fun textTilesShowTheirCode() {
        // All three tiles open the same TextBarcodeActivity. Only the "barcode" tile draws
        // CODE_128, so "12345678" must decode as CODE_128 and the other two as QR_CODE.
        for ((name, input) in listOf("text" to "hello world", "http" to "https://example.com", "barcode" to "12345678")) {
            val screen = open<TextBarcodeActivity>(tile(name))
            screen.et_input.setText(input)
            val format = if (name == "barcode") BarcodeFormat.CODE_128 else BarcodeFormat.QR_CODE
            createShows(screen, TextBarcode(input), format)
        }
        // An App Store link comes back from Home's scan as its app id, and the show screen draws the link.
        val store = open<TextBarcodeActivity>(scanned("https://itunes.apple.com/app/id123456?mt=8"))
        // The scanned store link is shown in the field as its bare app id, yet create rebuilds and
        // draws the full link.
        assertEquals("123456", store.et_input.text.toString())
        store.bt_create.performClick()
        assertEquals("https://itunes.apple.com/app/id123456?mt=8", decode(shown(store).resultBitmap!!).text)
    }

    @Test
    fun formTilesBuildTheirBarcode() {
        for ((name, fields, expected) in forms) {
            // Each form is opened as the common BaseBarcodeActivity, because only the create
            // button and fields found by id are used.
            val screen = open<BaseBarcodeActivity>(tile(name))
            screen.fill(*fields.toTypedArray())
            createShows(screen, expected)
        }
    }

    @Test
    fun scannedBarcodePrefillsItsForm() {
        for ((_, _, barcode) in forms) {
            // The expected barcode's encoded text is fed back as a scan. The intent must carry the
            // same barcode type, and the form, opened and created without any typing, must rebuild
            // an equal barcode. This proves the prefill covers every field.
            val intent = scanned(barcode.encode())
            assertEquals(barcode.barcodeType, intent.getSerializableExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY))
            createShows(open<BaseBarcodeActivity>(intent), barcode)
        }
    }

    @Test
    fun requiredFieldLeftEmptyShowsItsToast() {
        // The screens and toasts are listed in the same order as forms; the email and market forms
        // share the same empty-input toast.
        val screens = listOf(TelephoneBarcodeActivity::class.java, MessageBarcodeActivity::class.java, EmailBarcodeActivity::class.java,
            CardBarcodeActivity::class.java, MarketBarcodeActivity::class.java, WIFIBarcodeActivity::class.java)
        val toasts = listOf(R.string.input_telephone, R.string.msg_title_phone_number_empty, R.string.msg_title_input_empty,
            R.string.msg_title_message_empty, R.string.msg_title_input_empty, R.string.input_ssdi)
        for ((i, form) in forms.withIndex()) {
            // The required fields come first: one on each form, four on the card.
            for (empty in form.second.take(if (i == 3) 4 else 1)) {
                // Each pass starts a fresh screen with only the type, so no prefill can hide the
                // blank field.
                val intent = Intent().putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, form.third.barcodeType)
                val activity = Robolectric.buildActivity(screens[i], intent).setup().get()
                // The chosen field gets a single space and the rest their valid text, which shows
                // that blanks are trimmed before the required check. The toasts are reset so the
                // latest one comes from this click.
                activity.fill(*form.second.map { if (it == empty) it.first to " " else it }.toTypedArray())
                ShadowToast.reset()
                activity.findViewById<Button>(R.id.bt_create).performClick()
                assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast())
                assertNull(shadowOf(activity).nextStartedActivity)
            }
        }
    }

    @Test
    fun batchPreviewFollowsFieldsAndSwitches() {
        // Start 10 and step 5 preview as N-10 and N-15. Hex turns them into a and f, and capitals
        // into A and F. Setting the placeholder picker to 3 leaves its label reading 4 and pads
        // each code to four digits, so the preview shows N-000A.
        val screen = open<BatchBarcodeActivity>(tile("batch maker"))
        screen.fill(R.id.et_start_number to "10", R.id.et_step to "5", R.id.et_count to "60", R.id.et_prefix to "N-")
        assertEquals("N-10\nN-15\n...", screen.tvTip.text.toString())
        screen.switchHex.isChecked = true
        assertEquals("N-a\nN-f\n...", screen.tvTip.text.toString())
        screen.switchCapital.isChecked = true
        assertEquals("N-A\nN-F\n...", screen.tvTip.text.toString())
        screen.tvPlaceholder.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as NumberPicker).value = 3
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the dialog click before the label and preview are read.
        idle()
        assertEquals("4", screen.tvPlaceholder.text.toString())
        assertEquals("N-000A\nN-000F\n...", screen.tvTip.text.toString())

        screen.btCreate.performClick()
        val batch = shown(screen).sourceBarcode as BatchBarcode
        // toString is compared whole, so this pins BatchBarcode's field order. The last of 60
        // codes is 10 + 59 × 5 = 305, which is 131 in hex, written in capitals and padded to four
        // digits: N-0131.
        assertEquals("10 60 5 3 N-  true 4 null", batch.toString())
        assertEquals("N-0131", batch.generateCodes().last())
    }

    @Test
    fun invalidBatchNumbersShowInputInvalid() {
        val intent = Intent().putExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY, BarcodeType.BATCH)
        // Each bad pair comes last, so it overrides one valid default: a negative or non-numeric
        // start, a zero step or a zero count. Each must give input_invalid and start nothing.
        for (bad in listOf(R.id.et_start_number to "-1", R.id.et_start_number to "x", R.id.et_step to "0", R.id.et_count to "0")) {
            val screen = Robolectric.buildActivity(BatchBarcodeActivity::class.java, intent).setup().get()
            screen.fill(R.id.et_start_number to "1", R.id.et_step to "1", R.id.et_count to "3", bad)
            ShadowToast.reset()
            screen.btCreate.performClick()
            assertEquals(screen.getString(R.string.input_invalid), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(screen).nextStartedActivity)
        }
    }

    @Test
    fun calendarAndFaceTimeScansOpenTheirScreens() {
        // A minimal VEVENT scanned from Home opens the calendar screen holding the same encoded
        // event. The FaceTime scan keeps only the address after the scheme as alternate.
        val event = "BEGIN:VEVENT\nSUMMARY:Meeting\nDTSTART:1\nDTEND:2\nEND:VEVENT"
        val calendar = open<CalendarBarcodeActivity>(scanned(event))
        assertEquals(calendar.getString(R.string.calendar), calendar.tv_title.text.toString())
        assertEquals(CalendarBarcode(event).encode(), calendar.currentBarcode!!.encode())
        val faceTime = open<FaceTimeBarcodeActivity>(scanned("facetime:ann@example.com"))
        assertEquals("ann@example.com", (faceTime.currentBarcode as FaceTimeBarcode).alternate)
        for (screen in listOf(calendar, faceTime)) {
            // Both screens must stay open rather than finish. Each currentBarcode is handed
            // straight to the show screen, whose image must decode back to its encode().
            assertFalse(screen.isFinishing)
            // Neither screen makes a code of its own; the show screen draws theirs as Studio opens it.
            val show = open<BarcodeShowActivity>(Intent(screen, BarcodeShowActivity::class.java)
                .putExtra(BaseBarcodeActivity.BARCODE_KEY, screen.currentBarcode))
            assertEquals(screen.currentBarcode!!.encode(), decode(show.resultBitmap!!).text)
        }
    }
}
