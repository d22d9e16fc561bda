/*
 * Exercises what the show screen does with a finished code: adding and removing a logo, saving to
 * the album or to the Studio product store, and sharing single images or zipped batches through
 * the file provider. Codes are made by driving the real text and batch entry screens, so each test
 * starts from what a user would create. Shared files are read back through the chooser's
 * EXTRA_STREAM content URI and decoded, so the tests check the delivered bytes rather than flags.
 * Native graphics mode lets bitmaps be drawn and compressed for real. VIP gating is steered
 * through AppSettings reward time and the static AdFill switch.
 */
package com.galsato.qrcode.ui.barcode

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import com.bytedance.msdk.AdFill
import com.galsato.qrcode.R
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.model.Product
import com.galsato.qrcode.model.barcode.BatchBarcode
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.provider.CustomFileProvider
import com.galsato.qrcode.ui.ScreenKit
import com.galsato.qrcode.ui.ImagePickerActivity
import com.galsato.qrcode.ui.RewardVideoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShowScreenTest {

    @Before
    fun setUp() {
        // The batch tasks run at once, their results arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Product and the file-provider roots are reset so that no stored product or remembered
        // root from an earlier test carries over. saveToStudioAddsNamedProduct relies on a count
        // of 0.
        Product.prepare()
        ScreenKit.forgetFileProviderRoots()
    }

    @After
    fun noFill() {
        // AdFill.fill is static and one test turns it on to let reward videos load, so it is
        // switched off after every test.
        AdFill.fill = false
    }

    private fun textShown(text: String): BarcodeShowActivity {
        val screen = open<TextBarcodeActivity>(tile("text"))
        screen.et_input.setText(text)
        screen.bt_create.performClick()
        return shown(screen)
    }

    /**
     * Start 1 and step 1 make the codes prefix1 to prefixcount, so count 3 with prefix "B" gives
     * B1, B2 and B3.
     */
    private fun batchShown(count: Int, prefix: String = "B"): BarcodeShowActivity {
        val screen = open<BatchBarcodeActivity>(tile("batch maker"))
        listOf(screen.etPrefix to prefix, screen.etStartNumber to "1", screen.etStep to "1", screen.etCount to "$count")
            .forEach { (field, text) -> field.setText(text) }
        screen.btCreate.performClick()
        return shown(screen)
    }

    private fun share(show: BarcodeShowActivity) {
        // Sharing goes through the toolbar menu item. Idling lets the posted batch work and the
        // chooser start finish before the test reads them.
        show.toolbar.menu.performIdentifierAction(R.id.menu_share, 0)
        idle()
    }

    /** The file the chooser [show] started shares, read through its content URI. */
    private fun sharedStream(show: BarcodeShowActivity): java.io.InputStream {
        // The chooser wraps the real send intent in EXTRA_INTENT. Its stream URI must use the
        // app's provider authority, and opening it through the content resolver proves the
        // provider can serve the file.
        val chooser = shadowOf(show).nextStartedActivity
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(CustomFileProvider.FILE_PROVIDER, uri.authority)
        return show.contentResolver.openInputStream(uri)!!
    }

    /** The zip's entries, each JPEG decoded back to its code. */
    private fun zipCodes(show: BarcodeShowActivity): Map<String, String> = ZipInputStream(sharedStream(show)).use { zip ->
        generateSequence { zip.nextEntry }.associate { it.name to decode(BitmapFactory.decodeStream(zip)).text }
    }

    private fun nameDialog(name: String) {
        // The latest alert dialog's view is the name field. The text is typed into it and then
        // confirmed.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * A logo sits in the middle of the code, so the centre pixel shows whether one is drawn.
     */
    private fun center(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    /** Leaves [show] as the user does, which runs its onDestroy. */
    private fun leave(show: BarcodeShowActivity) = InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(show)

    @Test
    fun logoPickedInPickerIsAddedAndRemoved() {
        val show = textShown("hello")
        share(show)
        show.btHandleLogo.performClick()
        // The logo button starts the picker for a result, and that same request intent is used to
        // open the picker.
        val pick = shadowOf(show).nextStartedActivityForResult
        val picker = open<ImagePickerActivity>(pick.intent)
        val logo = File(show.filesDir, "logo.png")
        val red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        FileOutputStream(logo).use { red.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A 40x40 red PNG written to filesDir is offered as the picked asset. The picker's result
        // code and intent are then delivered back to the show screen as the system would deliver
        // them.
        picker.onItemClick(AssetInfo(0, "logo", "logo.png", logo.path, "image/png", 0, 0, 0, 0, 0, 0), 0)
        shadowOf(show).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(Color.RED, center(show.resultBitmap!!))
        // The code still decodes with the red logo covering its centre.
        assertEquals("hello", decode(show.resultBitmap!!).text)
        assertEquals(show.getString(R.string.launch_image_delete), show.btHandleLogo.text.toString())
        // With reward time left, a share after the logo was added sends the code with the logo.
        AppSettings.setRewardDatetime(System.currentTimeMillis() + 3_600_000)
        // Clears the earlier share's chooser so that sharedStream reads the start from this share.
        shadowOf(show).clearNextStartedActivities()
        share(show)
        val shared = center(BitmapFactory.decodeStream(sharedStream(show)))
        // The shared image's red is checked by range rather than exact value, which allows for
        // colour shifts in the written file.
        assertTrue(Color.red(shared) > 200 && Color.green(shared) < 60)

        // A second press removes the logo: the model's bitmap becomes null, the centre loses its
        // red and the label reverts.
        show.btHandleLogo.performClick()
        assertNull(show.sourceBarcode!!.bitmap)
        assertNotEquals(Color.RED, center(show.resultBitmap!!))
        assertEquals(show.getString(R.string.insert_logo), show.btHandleLogo.text.toString())
    }

    @Test
    fun saveToAlbumWritesPngToGallery() {
        // As on a device, the public DCIM folder lies in external storage, which the provider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val show = textShown("hello")
        show.btSaveToAlbum.performClick()
        assertEquals(show.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast())
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Exactly one file ending in upper-case .PNG must be in DCIM.
        val png = dcim.listFiles()!!.single { it.name.endsWith(".PNG") }
        assertEquals("hello", decode(BitmapFactory.decodeFile(png.path)).text)
        // The media scanner broadcast carries a content URI from the provider, not a file path.
        val scan = shadowOf(show.application).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(CustomFileProvider.FILE_PROVIDER, scan.data!!.authority)
    }

    @Test
    fun barcodeTheEncoderCannotDrawFailsToSaveAndShare() {
        val screen = open<TextBarcodeActivity>(tile("barcode"))
        // The barcode tile cannot draw "café", so no bitmap exists. Both save and share then
        // report failure by toast.
        screen.et_input.setText("café")
        screen.bt_create.performClick()
        val show = shown(screen)
        assertNull(show.resultBitmap)
        show.btSaveToAlbum.performClick()
        assertEquals(show.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast())
        share(show)
        assertEquals(show.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun batchOfLinksIsSharedWithEveryCode() {
        // The prefix itself is a link, and each code decodes to the prefix plus its number. The
        // values are sorted so the zip entry order does not matter.
        val show = batchShown(2, "https://x.y/")
        share(show)
        assertEquals(listOf("https://x.y/1", "https://x.y/2"), zipCodes(show).values.sorted())
    }

    @Test
    fun albumSaveTheProviderCannotShareFails() {
        // Robolectric keeps the public folders apart from external storage, outside the provider's paths.
        val show = textShown("hello")
        // This repeats the album save without moving DCIM into external storage, so the provider
        // cannot cover the file and the save reports failure.
        show.btSaveToAlbum.performClick()
        assertEquals(show.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveToStudioAddsNamedProduct() {
        val show = textShown("hello")
        show.btStudio.performClick()
        // An empty name is refused with a toast and stores nothing.
        nameDialog("")
        assertEquals(show.getString(R.string.input_is_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(0, Product.count)
        nameDialog("Mine")
        // "Mine" saves one product whose subtitle and content are the text and whose scheme is
        // TEXT. Its image file must survive the screen's onDestroy.
        val product = Product.query(10, 0).single()
        assertEquals(listOf("Mine", "hello", "hello", "TEXT"), listOf(product.title, product.subtitle, product.content, product.scheme))
        assertEquals("hello", decode(BitmapFactory.decodeFile(product.filepath)).text)
        leave(show)
        assertTrue(File(product.filepath).exists())
    }

    @Test
    fun shareSendsImageThroughFileProvider() {
        val show = textShown("hello")
        share(show)
        assertEquals("hello", decode(BitmapFactory.decodeStream(sharedStream(show))).text)
    }

    @Test
    fun batchIsSavedToStudioAndSharedAsZipOfJpegs() {
        val show = batchShown(3)
        share(show)
        // The batch is shared as a zip with one JPEG per code, each named after the code it holds.
        assertEquals(mapOf("B1.jpg" to "B1", "B2.jpg" to "B2", "B3.jpg" to "B3"), zipCodes(show))
        show.btStudio.performClick()
        // Idling lets the batch work posted by the Studio click finish and its name dialog appear
        // before the dialog is filled.
        idle()
        nameDialog("Batch")
        val product = Product.query(10, 0).single()
        assertEquals("Batch", product.title)
        // The saved folder outlives the screen.
        leave(show)
        // The product's filepath is a folder that holds one JPEG per code.
        assertEquals(listOf("B1.jpg", "B2.jpg", "B3.jpg"), File(product.filepath).list()!!.sorted())
    }

    @Test
    fun batchOverFiftyAsksForVipUntilRewardsGiveIt() {
        // 51 is one over the limit of 50 named in the dialog, and its positive button opens the
        // reward screen. With AdFill on, three watched videos grant VIP. The same screen then
        // shares all 51 codes without asking again.
        val show = batchShown(51)
        share(show)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(show.getString(R.string.limited_batch_count_tip, 50), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val reward = open<RewardVideoActivity>(shadowOf(show).nextStartedActivity)
        AdFill.fill = true
        repeat(3) {
            reward.btWatchVideo.performClick()
            idle()
        }
        assertTrue(AppSettings.hasVipAccess())
        share(show)
        assertEquals(51, zipCodes(show).size)
    }

    @Test
    fun vipGateAsksOnlyForLogoOrOverFifty() {
        // Exactly 50 codes share without any dialog.
        val fifty = batchShown(50)
        share(fifty)
        assertEquals(50, zipCodes(fifty).size)

        val logo = open<BarcodeShowActivity>(Intent(fifty, BarcodeShowActivity::class.java)
            .putExtra(BaseBarcodeActivity.BARCODE_KEY, BatchBarcode(1, 51, 1, 0, "", "")))
        // A 51-code batch with a logo gets the logo message, not the batch-count tip. Declining it
        // starts nothing.
        logo.sourceBarcode!!.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        share(logo)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(logo.getString(R.string.show_barcode_msg_exeception), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(shadowOf(logo).nextStartedActivity)
    }
}
