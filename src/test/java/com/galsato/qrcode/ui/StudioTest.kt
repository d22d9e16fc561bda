/*
 * Covers how scanned codes are saved and reopened. ScanResultActivity shows, copies and saves a
 * scan as a Product; StudioActivity lists saved products, reopens each by its scheme and deletes
 * them from a swipe menu. Products are written with chosen savetime values so the list order can
 * be checked. The list is measured and laid out by hand at a fixed size, which is what makes its
 * view holders bound and findable. Titles are then read back from each row's R.id.tv_title.
 */
package com.galsato.qrcode.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.galsato.qrcode.R
import com.galsato.qrcode.ui.ScanSupport.clipboardText
import com.galsato.qrcode.model.Product
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.TelephoneBarcode
import com.galsato.qrcode.model.barcode.TextBarcode
import com.galsato.qrcode.ui.barcode.BarcodeShowActivity
import com.galsato.qrcode.ui.barcode.BaseBarcodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StudioTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Depth-first search of a view tree. It returns the receiver if it matches, otherwise the
     * first match among the descendants, or null when nothing matches.
     */
    private fun View.find(match: (View) -> Boolean): View? = if (match(this)) this else
        (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(match) } }

    /**
     * Sets savetime before add(), so the stored row carries the time the list sorts by. The
     * optional file becomes the product's file path.
     */
    private fun saved(title: String, content: String, scheme: String, savetime: Long, file: String = ""): Product {
        return Product(title, "", content, scheme, file).also { it.savetime = savetime; it.add() }
    }

    private fun studio(): StudioActivity {
        return Robolectric.buildActivity(StudioActivity::class.java).setup().get().also { laid(it) }
    }

    /**
     * Zero measure specs followed by a 1080 by 2000 layout give the list a real size, so rows get
     * bound. Without this, row() would hit the !! on a null holder.
     */
    private fun laid(studio: StudioActivity) {
        studio.mRecyclerView.measure(0, 0)
        studio.mRecyclerView.layout(0, 0, 1080, 2000)
    }

    private fun row(studio: StudioActivity, position: Int) =
        studio.mRecyclerView.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Titles come back in adapter order, which is the on-screen order rather than the insertion
     * order.
     */
    private fun titles(studio: StudioActivity) = (0 until studio.productRecyclerAdapter.itemCount)
        .map { (row(studio, it).findViewById<TextView>(R.id.tv_title)).text.toString() }

    @Test
    fun scanResultShowsCopiesAndSavesTheCodes() {
        val intent = Intent(app, ScanResultActivity::class.java).putExtra("codes", arrayListOf("A", "B"))
        val result = Robolectric.buildActivity(ScanResultActivity::class.java, intent).setup().get()
        assertEquals("A\nB\n", result.tvText.text.toString())
        assertTrue(result.toolbar.menu.performIdentifierAction(R.id.menu_copy, 0))
        assertEquals("A\nB\n", clipboardText())
        assertEquals(result.getString(R.string.copied), ShadowToast.getTextOfLatestToast())

        // A remark is required. Pressing the positive button with an empty field only shows a
        // toast, keeps the dialog open and stores nothing.
        result.btAddRemark.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(result.getString(R.string.input_is_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals(0, Product.count)

        (dialog.window!!.decorView.find { it is EditText } as EditText).setText("Shelf")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(result.getString(R.string.save_successful), ShadowToast.getTextOfLatestToast())
        // The remark becomes the title, the codes joined with trailing newlines become the
        // content, and the scheme is SCAN.
        val product = Product.query(10, 0).single()
        assertEquals(listOf("Shelf", "A\nB\n", BarcodeType.SCAN.rawValue(), "2"),
            listOf(product.title, product.content, product.scheme, product.filepath))
    }

    @Test
    fun studioListsNewestFirstAndReopensEachKind() {
        assertEquals(View.VISIBLE, studio().emptyView.visibility)

        // These are inserted with savetimes 1000, 3000, 2000 and 500. Newest first therefore
        // orders them shelf, note, call, bars.
        saved("call", "tel:5550100", BarcodeType.TEL.rawValue(), 1000)
        saved("shelf", "A\nB\n", BarcodeType.SCAN.rawValue(), 3000)
        saved("note", "hello", BarcodeType.TEXT.rawValue(), 2000)
        saved("bars", "6901234567892", BarcodeType.BARCODE.rawValue(), 500)
        val studio = studio()
        assertEquals(View.GONE, studio.emptyView.visibility)
        assertEquals(listOf("shelf", "note", "call", "bars"), titles(studio))

        // A SCAN product reopens the scan result screen, with its content split back into codes:
        // "A\nB\n" becomes A and B.
        row(studio, 0).performClick()
        val scan = shadowOf(studio).nextStartedActivity
        assertEquals(ScanResultActivity::class.java.name, scan.component!!.className)
        assertEquals(arrayListOf("A", "B"), scan.getStringArrayListExtra("codes"))

        // A TEL product opens BarcodeShowActivity with a TelephoneBarcode parcel and its raw
        // content as the code extra.
        row(studio, 2).performClick()
        val show = shadowOf(studio).nextStartedActivity
        assertEquals(BarcodeShowActivity::class.java.name, show.component!!.className)
        assertTrue(show.getParcelableExtra<TelephoneBarcode>(BaseBarcodeActivity.BARCODE_KEY) is TelephoneBarcode)
        assertEquals("tel:5550100", show.getStringExtra(BaseBarcodeActivity.BARCODE_CODE_KEY))

        // A saved one-dimensional barcode reopens as one
        row(studio, 3).performClick()
        val bars = shadowOf(studio).nextStartedActivity.getParcelableExtra<TextBarcode>(BaseBarcodeActivity.BARCODE_KEY)!!
        assertEquals(BarcodeType.BARCODE, bars.barcodeType)
    }

    @Test
    fun swipeDeleteRemovesTheRowAndItsFiles() {
        val kept = File(app.filesDir, "kept.jpg").apply { writeText("jpg") }
        val gone = File(app.filesDir, "gone.jpg").apply { writeText("jpg") }
        Product.prepare()
        saved("kept", "one", BarcodeType.TEXT.rawValue(), 1000, kept.path)
        saved("gone", "two", BarcodeType.TEXT.rawValue(), 2000, gone.path)
        val studio = studio()

        // Opens the row's right menu and lets the animation run for a second. computeScroll then
        // settles the row before the delete label's parent is clicked. Laying out again afterwards
        // rebinds the rows that remain.
        fun swipeDelete(position: Int) {
            studio.mRecyclerView.smoothOpenRightMenu(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val row = row(studio, position)
            row.computeScroll()
            (row.find { it is TextView && it.text == studio.getString(R.string.delete) }!!.parent as View).performClick()
            laid(studio)
        }
        // The newest row, gone (2000), leaves both the list and storage and its file is deleted.
        // The other product's file stays.
        swipeDelete(0)
        assertEquals(listOf("kept"), titles(studio))
        assertEquals(listOf("kept"), Product.query(10, 0).map { it.title })
        assertFalse(gone.exists())
        assertTrue(kept.exists())

        // Deleting the last product shows the empty view and sets the list to INVISIBLE, not GONE.
        swipeDelete(0)
        assertEquals(0, Product.count)
        assertFalse(kept.exists())
        assertEquals(View.VISIBLE, studio.emptyView.visibility)
        assertEquals(View.INVISIBLE, studio.mRecyclerView.visibility)
    }
}
