/*
 * Exercises the home screen and its drawer: grid tiles and scan entries, the camera permission
 * flow, the drawer header items, routing of scan results to generator screens, and interstitial
 * ads on resume. drawerHome builds the activity and drains the main looper. started pops the next
 * started intent and checks its target class. screenAndType reduces an intent to a short label for
 * comparison, and open launches an intent as a real activity to show the screen comes up.
 * resetFill puts the static AdFill.fill back after each test.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.msdk.AdFill
import com.galsato.qrcode.R
import com.galsato.qrcode.model.FeatureItem
import com.galsato.qrcode.model.barcode.WIFIBarcode
import com.galsato.qrcode.ui.barcode.BaseBarcodeActivity
import com.galsato.qrcode.ui.setting.AboutActivity
import com.galsato.qrcode.ui.setting.SettingSectionActivity
import com.galsato.qrcode.util.PrivacyUrls
import org.junit.After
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerHomeTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun resetFill() {
        AdFill.fill = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun drawerHome() = Robolectric.buildActivity(DrawerHomeActivity::class.java,
        Intent(app, DrawerHomeActivity::class.java)).setup().also { idle() }

    private fun started(activity: Activity, clazz: Class<*>): Intent {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(clazz.name, intent.component!!.className)
        return intent
    }

    /**
     * An intent to TextBarcodeActivity with type HTTP becomes "TextBarcode HTTP"; an intent with
     * no type gives "null" after the space.
     */
    private fun screenAndType(intent: Intent) = intent.component!!.className.substringAfterLast('.')
        .removeSuffix("Activity") + " " + intent.getSerializableExtra(BaseBarcodeActivity.BARCODE_TYPE_KEY)

    /** Opens the started intent's screen as the system would, and checks it comes up. */
    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val clazz = Class.forName(intent.component!!.className) as Class<Activity>
        assertFalse(Robolectric.buildActivity(clazz, intent).setup().get().isFinishing)
        idle()
    }

    @Test
    fun gridOpensGeneratorsAndScanStartsScanner() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val home = drawerHome().get()
        assertEquals(home.getString(R.string.app_name), home.tv_title.text)
        // The VIP menu item stays hidden on the home toolbar.
        assertFalse(home.toolbar.menu.findItem(R.id.menu_vip).isVisible)

        // Lays the grid out tall enough that every tile has a bound view holder.
        val grid = home.findViewById<RecyclerView>(R.id.recycler_view).apply { measure(0, 0); layout(0, 0, 1080, 10000) }
        val expected = listOf("TextBarcode BARCODE", "TextBarcode TEXT", "QRCodeScan null", "TextBarcode HTTP",
            "TelephoneBarcode TEL", "MessageBarcode SMS", "EmailBarcode EMAIL", "WIFIBarcode WIFI", "CardBarcode VCARD",
            "MarketBarcode MARKET", "BatchBarcode BATCH", "Studio null")
        FeatureItem.getAll().forEachIndexed { i, item ->
            val tile = grid.findViewHolderForAdapterPosition(i + 1)!!.itemView
            assertEquals(home.getString(home.resources.getIdentifier(item.title, "string", home.packageName)),
                tile.findViewById<TextView>(R.id.textView).text)
            tile.performClick()
            assertEquals(expected[i], screenAndType(shadowOf(home).nextStartedActivity))
        }

        // The first banner page starts the scanner directly, while the toolbar scan action starts
        // it for a result.
        home.headerBanner.viewPager.getChildAt(0).performClick()
        started(home, QRCodeScanActivity::class.java)
        assertTrue(home.toolbar.menu.performIdentifierAction(R.id.action_scan, 0))
        open(shadowOf(home).nextStartedActivityForResult.intent)
    }

    @Test
    fun scanAsksForCameraFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val home = drawerHome().get()
        assertTrue(home.toolbar.menu.performIdentifierAction(R.id.action_scan, 0))
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Drops any activity started before the answers, so the later null check sees only what
        // the answers cause.
        shadowOf(home).nextStartedActivity

        // Interrupted: nothing; denied: the tips; granted: the scanner.
        val answer = { results: IntArray -> home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results) }
        // An empty results array, as when the request is interrupted, opens no dialog.
        answer(IntArray(0))
        assertNull(ShadowDialog.getLatestDialog())
        answer(intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(home.getString(R.string.open_permission_tips),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        assertNull(shadowOf(home).nextStartedActivity)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        answer(intArrayOf(PackageManager.PERMISSION_GRANTED))
        started(home, QRCodeScanActivity::class.java)
    }

    @Test
    fun drawerHeaderItemsOpenWhatTheyNameAndCloseTheDrawer() {
        // Installed 36 hours ago: the second day of use
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime =
            System.currentTimeMillis() - Duration.ofHours(36).toMillis()
        val home = drawerHome().get()
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        val header = home.mNavView.getHeaderView(0)
        assertEquals("v1.0", header.findViewById<TextView>(R.id.version).text)
        assertEquals(String.format(home.getString(R.string.used_day), 2),
            header.findViewById<TextView>(R.id.tvNoUsedDays).text)

        // Each header item maps either to a URL string, which must open in NormalWebActivity as
        // its WEB_URL extra, or to an activity class that must open.
        val items = listOf(R.id.content to "https://support.qq.com/products/PRODUCT_ID/blog/POST_ID",
            R.id.billing to "https://support.qq.com/product/PRODUCT_ID", R.id.shareGroup to PrivacyUrls.getPrivacyUrl(app),
            R.id.purchase to SettingSectionActivity::class.java, R.id.imageUrl to AboutActivity::class.java)
        // The slide ends on a frame drawn after a second; Robolectric draws none, so the test ends it.
        fun settle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            drawer.computeScroll()
            idle()
        }
        // The navigation button has no id to look up, so it is found as the toolbar's first
        // ImageButton child.
        val navigation = (0 until home.toolbar.childCount).map { home.toolbar.getChildAt(it) }.first { it is ImageButton }
        for ((id, target) in items) {
            navigation.performClick()
            settle()
            assertTrue(drawer.isDrawerOpen(Gravity.LEFT))
            header.findViewById<View>(id).performClick()
            if (target is String) assertEquals(target, started(home, NormalWebActivity::class.java).getStringExtra("WEB_URL"))
            else open(started(home, target as Class<*>))
            // The drawer closes only after the new screen has been started, so it needs its own
            // settle steps after the click.
            settle()
            settle()
            assertFalse(drawer.isDrawerOpen(Gravity.LEFT))
        }
        // Signing out finishes the home screen.
        header.findViewById<View>(R.id.tvSignOut).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun scanResultOpensGeneratorOfItsTypePrefilled() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val home = drawerHome().get()
        fun scan(resultCode: Int, result: Intent?) {
            home.toolbar.menu.performIdentifierAction(R.id.action_scan, 0)
            shadowOf(home).receiveResult(started(home, QRCodeScanActivity::class.java), resultCode, result)
        }
        // A cancelled scan with no result opens nothing.
        scan(Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(home).nextStartedActivity)
        // The MECARD text opens CardBarcode typed MECARD, and the WIFI text still parses with its
        // fields in a different order.
        val results = mapOf("tel:123456" to "TelephoneBarcode TEL", "hello" to "TextBarcode TEXT",
            "MECARD:N:Ann;TEL:1;;" to "CardBarcode MECARD", "WIFI:S:Home;T:WPA;P:secret;;" to "WIFIBarcode WIFI")
        lateinit var intent: Intent
        for ((code, expected) in results) {
            scan(Activity.RESULT_OK, Intent().putExtra("code", code))
            intent = shadowOf(home).nextStartedActivity
            assertEquals(expected, screenAndType(intent))
        }
        // intent is the last one started, for the WIFI code, and its parcelled barcode arrives
        // with ssid and password filled in.
        val wifi = intent.getParcelableExtra<WIFIBarcode>(BaseBarcodeActivity.BARCODE_KEY)!!
        assertEquals("Home" to "secret", wifi.ssid to wifi.password)
        open(intent)
    }

    @Test
    fun everyFifthResumeAsksForAnInterstitial() {
        val controller = drawerHome()
        // With the resume during setup, that makes five resumes with no ad filled and no dialog;
        // five more with fills on bring one up.
        repeat(4) { controller.pause().resume() }
        idle()
        assertNull(ShadowDialog.getLatestDialog())

        AdFill.fill = true
        repeat(5) { controller.pause().resume() }
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Destroying the activity dismisses the dialog.
        controller.pause().stop().destroy()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
