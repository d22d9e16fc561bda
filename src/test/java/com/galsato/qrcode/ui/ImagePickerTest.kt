/*
 * Tests the image picker against a MediaStore filled by ScanSupport.insert, covering grid order,
 * returning a tapped asset, lost or unreadable files, the rescan and system-chooser menu items,
 * and the storage permission request. The picker is opened with the extras the scanner's image
 * menu sends, in single-selection mode. A chosen asset comes back as a parcelable AssetInfo under
 * "asset" with RESULT_OK, and the picker finishes. CompletingMediaScanner replaces
 * MediaScannerConnection.scanFile only in the test whose Config names it, recording each request
 * and completing it at once.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galsato.qrcode.R
import com.galsato.qrcode.ui.ScanSupport.grid
import com.galsato.qrcode.ui.ScanSupport.insert
import com.galsato.qrcode.ui.ScanSupport.recycledDuration
import com.galsato.qrcode.ui.ScanSupport.videoThenPicture
import com.galsato.qrcode.ui.adapter.MediaGridAdapter
import com.galsato.qrcode.ui.ScreenKit.blankPng
import com.galsato.qrcode.ui.ScanSupport.tap
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.model.AssetInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The system media scanner: it scans what it is asked to and says when it is done. */
@Implements(MediaScannerConnection::class)
class CompletingMediaScanner {
    companion object {
        /**
         * Each request is recorded as its paths and mime types; null mime types are recorded as an
         * empty list.
         */
        val asked = mutableListOf<Pair<List<String>, List<String>>>()

        /**
         * JvmStatic makes this a real static method, matching the static scanFile it replaces.
         */
        @JvmStatic
        @Implementation
        fun scanFile(context: Context, paths: Array<String>, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
            asked.add(paths.toList() to mimeTypes.orEmpty().toList())
            // The callback runs synchronously for every path with a null Uri, so the scan has
            // finished before scanFile returns.
            paths.forEach { callback?.onScanCompleted(it, null) }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class ImagePickerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read before write; the permission assertion compares against this exact order.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Opens the picker with the intent the scanner's image menu builds. */
    private fun picker(): ImagePickerActivity {
        // asset_multi false selects single pick, so one tap returns at once.
        val intent = Intent(app, ImagePickerActivity::class.java).putExtra("filterType", MediaLibrary.TYPE_IMAGE).putExtra("asset_multi", false)
        return Robolectric.buildActivity(ImagePickerActivity::class.java, intent).setup().get()
    }

    /**
     * A successful pick finishes the picker with RESULT_OK; returns the chosen asset's path.
     */
    private fun returned(picker: ImagePickerActivity): String {
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        return shadowOf(picker).resultIntent.getParcelableExtra<AssetInfo>("asset")!!.path
    }

    @Test
    fun gridListsMediaStoreImagesNewestFirstAndATapReturnsTheAsset() {
        shadowOf(app).grantPermissions(*storage)
        // The third value orders the grid: new.png at 200 comes before old.png at 100.
        blankPng(insert("old.png", "image/png", 100))
        val new = blankPng(insert("new.png", "image/png", 200))
        insert("clip.gif", "image/gif", 300).writeText("gif")
        val picker = picker()
        val grid = grid(picker, 2)
        // A cell recycled from a video to a picture shows no duration
        assertEquals("", recycledDuration(MediaGridAdapter(picker, videoThenPicture()), grid))
        // The first cell is the newest picture, and tapping it returns that file.
        tap(grid, 0)
        assertEquals(new.path, returned(picker))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tapOnALostOrUnreadableFileSaysSoAndStays() {
        shadowOf(app).grantPermissions(*storage)
        // Recorded in MediaStore, but its file is never written.
        insert("lost.png", "image/png", 200)
        // No size recorded and none readable from the file
        insert("broken.png", "image/png", 100, 0).writeText("no picture")
        val picker = picker()
        val grid = grid(picker, 2)
        // The lost file sorts first at 200, so it is tapped first and reported lost.
        tap(grid, 0)
        assertEquals(picker.getString(R.string.file_lost), ShadowToast.getTextOfLatestToast())
        // The unreadable file cannot be used and is reported as an unsupported type.
        tap(grid, 1)
        assertEquals(picker.getString(R.string.unsupported_file_type), ShadowToast.getTextOfLatestToast())
        // Neither failure closes the picker.
        assertFalse(picker.isFinishing)
    }

    @Test
    @Config(shadows = [CompletingMediaScanner::class])
    fun menuRescansAndPicksThroughTheSystemChooser() {
        shadowOf(app).grantPermissions(*storage)
        val picker = picker()
        // Nothing is in the store when the picker first loads.
        grid(picker, 0)
        // Added after loading, so only the rescan brings this picture into the grid.
        val photo = blankPng(insert("photo.png", "image/png", 100))
        assertTrue(picker.toolbar.menu.performIdentifierAction(R.id.action_rescan, 0))
        // Rescan asks the media scanner for the whole external storage root, for images only.
        assertEquals(listOf(listOf(Environment.getExternalStorageDirectory().absolutePath) to listOf("image/*")), CompletingMediaScanner.asked)
        // A progress dialog with the rescan message is shown while the scan runs.
        assertTrue(ShadowDialog.getShownDialogs().any { shadowOf(it as ProgressDialog).message == picker.getString(R.string.msg_rescan) })
        assertEquals(picker.getString(R.string.scan_completed), ShadowToast.getTextOfLatestToast())
        // After the completion toast, the grid reloads with the new picture.
        grid(picker, 1)

        assertTrue(picker.toolbar.menu.performIdentifierAction(R.id.action_pick, 0))
        val chooser = shadowOf(picker).nextStartedActivityForResult
        // The system chooser is started for request code 100, wrapping a GET_CONTENT intent for
        // any image.
        assertEquals(100, chooser.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val content = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", content.action to content.type)
        // A file Uri coming back from the chooser is returned as that file's path.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(photo.path, returned(picker))
    }

    @Test
    fun deniedStorageShowsTipsAndGrantedLoads() {
        shadowOf(app).denyPermissions(*storage)
        blankPng(insert("a.png", "image/png", 100))
        val picker = picker()
        // Building the picker without storage access requests both permissions.
        val request = shadowOf(picker).lastRequestedPermission
        assertEquals(storage.toList(), request.requestedPermissions.toList())
        // Two denials show the tips pointing to storage settings.
        picker.onRequestPermissionsResult(request.requestCode, storage, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        val tips = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(picker.getString(R.string.open_storage_permission_tips), tips.findViewById<TextView>(android.R.id.message)!!.text)

        // A later grant loads the grid, which then shows the one stored picture.
        picker.onRequestPermissionsResult(request.requestCode, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        grid(picker, 1)
    }
}
