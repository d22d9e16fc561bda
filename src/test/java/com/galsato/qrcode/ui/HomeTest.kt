/*
 * Exercises the home screen: its feature grid, banner, toolbar and menu, the back-press rating and
 * exit flows, and the camera permission step in front of the scanner. Each test builds a fresh
 * HomeActivity, idles the main looper and reads the next started intent from the activity's
 * shadow. Camera permission is granted or denied on the application shadow before the screen is
 * built, so the check made at click time sees it. The grid is measured and laid out by hand so
 * every tile's view holder exists, and since its first row is the banner header, item i sits at
 * adapter position i + 1.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.FeatureItem
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.ui.barcode.BaseBarcodeActivity
import com.galsato.qrcode.ui.barcode.BatchBarcodeActivity
import com.galsato.qrcode.ui.barcode.CardBarcodeActivity
import com.galsato.qrcode.ui.barcode.EmailBarcodeActivity
import com.galsato.qrcode.ui.barcode.MarketBarcodeActivity
import com.galsato.qrcode.ui.barcode.MessageBarcodeActivity
import com.galsato.qrcode.ui.barcode.TelephoneBarcodeActivity
import com.galsato.qrcode.ui.barcode.TextBarcodeActivity
import com.galsato.qrcode.ui.barcode.WIFIBarcodeActivity
import com.galsato.qrcode.ui.setting.VIPActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the home screen through create, start and resume, then drains posted work.
     */
    private fun home(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Runs every task queued on the main looper up to the current clock time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Zero measure specs are UNSPECIFIED; the 1080 by 10000 layout is tall enough that the header
     * and all twelve tiles get bound, so each can be found by adapter position.
     */
    private fun grid(home: HomeActivity): RecyclerView {
        val grid = home.findViewById<RecyclerView>(R.id.recycler_view)
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 10000)
        return grid
    }

    /** The tile of the item at [index]: the grid's row after the banner header. */
    private fun tile(grid: RecyclerView, index: Int) =
        grid.findViewHolderForAdapterPosition(index + 1)!!.itemView

    /** Opens the started intent's screen as the system would, and checks it comes up. */
    private fun open(intent: Intent, clazz: Class<out Activity>) {
        // Checks the target class before building it, so a wrong target fails here rather than
        // during setup.
        assertEquals(clazz.name, intent.component!!.className)
        // buildActivity needs a concrete Class<T>, hence the unchecked cast of the bounded class.
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(clazz as Class<Activity>, intent).setup().get()
        idle()
        // A screen that rejects its intent would already be finishing after setup.
        assertFalse(screen.isFinishing)
    }

    /** The scanner's camera needs a device, so it is not opened here. */
    private fun assertScanner(home: HomeActivity) {
        // The home screen must start the V2 scanner, not the older one.
        assertEquals(QRCodeScanActivityV2::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun gridTilesOpenTheirGenerators() {
        // With the camera granted, the scan tile opens the scanner directly instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val home = home()
        val grid = grid(home)
        // Listed in grid order; each identifier maps to the screen it opens and the barcode type
        // it passes, with null meaning the intent carries no type. Barcode, text and http all
        // share TextBarcodeActivity and differ only by type.
        val expected = mapOf(
            "barcode" to (TextBarcodeActivity::class.java to BarcodeType.BARCODE),
            "text" to (TextBarcodeActivity::class.java to BarcodeType.TEXT),
            "scan" to (QRCodeScanActivityV2::class.java to null),
            "http" to (TextBarcodeActivity::class.java to BarcodeType.HTTP),
            "telephone" to (TelephoneBarcodeActivity::class.java to BarcodeType.TEL),
            "sms" to (MessageBarcodeActivity::class.java to BarcodeType.SMS),
            "email" to (EmailBarcodeActivity::class.java to BarcodeType.EMAIL),
            "wifi" to (WIFIBarcodeActivity::class.java to BarcodeType.WIFI),
            "vcard" to (CardBarcodeActivity::class.java to BarcodeType.VCARD),
            "market" to (MarketBarcodeActivity::class.java to BarcodeType.MARKET),
            "batch maker" to (BatchBarcodeActivity::class.java to BarcodeType.BATCH),
            "studio" to (StudioActivity::class.java to null)
        )
        // mapOf keeps insertion order, so this equality also checks the order of
        // FeatureItem.getAll.
        val items = FeatureItem.getAll()
        assertEquals(expected.keys.toList(), items.map { it.identifier })
        items.forEachIndexed { i, item ->
            val view = tile(grid, i)
            // Titles and icons are stored as resource names and resolved with getIdentifier, a
            // string for the title and a mipmap for the icon; an unknown name resolves to 0 and
            // getString(0) throws.
            assertEquals(home.getString(home.resources.getIdentifier(item.title, "string", home.packageName)),
                view.findViewById<TextView>(R.id.item_title).text)
            assertEquals(home.resources.getIdentifier(item.icon, "mipmap", home.packageName),
                shadowOf(view.findViewById<ImageView>(R.id.item_imageview).drawable).createdFromResId)
            // Clicking a tile starts its screen; the started intent is taken off the queue at once
            // so the next tile is checked on its own.
            view.performClick()
            val started = shadowOf(home).nextStartedActivity
            val (clazz, type) = expected.getValue(item.identifier)
            // The identifier is the failure message, naming the tile that went wrong.
            assertEquals(item.identifier, clazz.name, started.component!!.className)
            // For tiles with no type, the extra must be absent, which reads as null.
            assertEquals(item.identifier, type, started.getSerializableExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY))
        }
    }

    @Test
    fun bannerToolbarAndMenuOpenTheirScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val home = home()
        grid(home)
        // The first banner page opens the scanner.
        home.headerBanner.viewPager.getChildAt(0).performClick()
        assertScanner(home)

        val menu = home.toolbar.menu
        // The VIP entry is shown in the menu.
        assertTrue(menu.findItem(R.id.action_app_vip).isVisible)
        assertTrue(menu.performIdentifierAction(R.id.action_scan, 0))
        assertScanner(home)
        assertTrue(menu.performIdentifierAction(R.id.action_app_vip, 0))
        open(shadowOf(home).nextStartedActivity, VIPActivity::class.java)

        val toolbar = home.toolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        open(shadowOf(home).nextStartedActivity, SettingActivity::class.java)
    }

    /** Presses back while the rating is due (0 restarts this version's count) and clicks [button]. */
    private fun rateDialogButton(home: HomeActivity, button: Int) {
        // Clearing the suppression makes back show the rating dialog instead of the exit toast.
        AppSettings.setRatingSuppressed(false)
        home.onBackPressed()
        // Here the dialog is the appcompat AlertDialog, unlike the framework one used by the
        // scanner test.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.rating_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun backWhenRatingDueShowsRatingDialog() {
        val home = home()
        // The negative button opens an in-app web page.
        rateDialogButton(home, DialogInterface.BUTTON_NEGATIVE)
        open(shadowOf(home).nextStartedActivity, NormalWebActivity::class.java)

        // The positive button opens the store page for this package and stops the rating from
        // being due.
        rateDialogButton(home, DialogInterface.BUTTON_POSITIVE)
        val market = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=${home.packageName}", market.dataString)
        assertFalse(AppSettings.isRatingDue)

        // The neutral button closes the home screen.
        rateDialogButton(home, DialogInterface.BUTTON_NEUTRAL)
        assertTrue(home.isFinishing)
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        // Suppressing the rating means back goes straight to the exit confirmation.
        AppSettings.setRatingSuppressed(true)
        val home = home()
        home.onBackPressed()
        assertEquals(home.getString(R.string.exit_again), ShadowToast.getTextOfLatestToast())
        // 2.1 seconds pass, beyond the two-second window, so the next back opens a new window
        // instead of leaving.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS)
        // Clearing recorded toasts means the not-null check below proves a fresh toast was shown.
        ShadowToast.reset()
        home.onBackPressed()
        assertFalse(home.isFinishing)
        assertNotNull(ShadowToast.getLatestToast())
        // Only one second after the last press, still inside the window, so this back press
        // finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun deniedCameraShowsTipsThatOpenAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val home = home()
        // Without the permission, the scan item asks for the camera alone.
        assertTrue(home.toolbar.menu.performIdentifierAction(R.id.action_scan, 0))
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        // A denial shows tips whose positive button opens this app's page in the system settings.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        val tips = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(home.getString(R.string.open_permission_tips),
            tips.findViewById<TextView>(android.R.id.message)!!.text)
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${home.packageName}", settings.dataString)
    }

    @Test
    fun grantedAfterAskingOpensScanner() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val home = home()
        assertTrue(home.toolbar.menu.performIdentifierAction(R.id.action_scan, 0))
        val request = shadowOf(home).lastRequestedPermission
        // Granting on the application too keeps any later permission check in step with the
        // granted result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Once granted, the pending scan goes ahead and the scanner starts.
        assertScanner(home)
    }
}
