/*
 * Covers four screens that reach images: WebActivity's file chooser and load errors,
 * AlbumActivity's MediaStore folders and grid, CameraActivity's focus, zoom, capture, recording
 * and menu, and CropResultActivity's save to the Download folder. Each test builds its activity
 * under Robolectric and feeds it platform input directly, such as activity results, provider rows,
 * surface callbacks, touch events or permission answers. It then reads the outcome from shadows.
 * ScreenKit.forgetFileProviderRoots runs before every test. ScreenKit's waitFor and idle let
 * background and posted work finish before the assertions run.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.MediaStore.Images.ImageColumns
import android.provider.Settings
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.provider.CustomFileProvider
import com.galsato.qrcode.ui.ScanSupport.recycledDuration
import com.galsato.qrcode.ui.ScanSupport.videoThenPicture
import com.galsato.qrcode.ui.ScreenKit.blankPng
import com.galsato.qrcode.ui.ScreenKit.idle
import com.galsato.qrcode.ui.ScreenKit.qrPng
import com.galsato.qrcode.ui.ScreenKit.waitFor
import com.galsato.qrcode.ui.adapter.MediaAdapter
import com.galsato.qrcode.util.StoragePaths
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebAlbumCameraTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The MediaStore's image table as the album reads it: the rows a test inserts. */
    class MediaImages : ContentProvider() {
        // Inserted values are kept in insertion order. insert hands back the URI it was given.
        private val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?) = uri.also { rows.add(values!!) }
        // Cursor columns come from the first inserted row's keys, so at least one insert must come
        // before a query. Each stored row then fills those columns. Any URI other than the
        // external images one gets null.
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(rows[0].keySet().toTypedArray()).apply { rows.forEach { row -> addRow(columnNames.map { row.get(it) }) } }
            .takeIf { uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI }
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Lays the list out at 1080 by 4000 before each lookup so the requested row is bound. Calling
     * it again after a click rebinds rows whose content changed.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Before
    fun setUp() = ScreenKit.forgetFileProviderRoots()

    @Test
    fun webFileInputGetsTheAlbumOrCameraPictureAndNullOnCancel() {
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val view = shadowOf(web.mWebView)
        // On creation the activity loads its fixed start page.
        assertEquals("http://www.sample-studio.example/index.html", view.lastLoadedUrl)
        // Every value handed to the file-input callback is appended here. After the four choices
        // below it holds the picked URI, the camera output, then null and null.
        val answers = mutableListOf<Array<Uri>?>()
        /** The page's file input (the chrome client hands it on), the chooser's [item], then the picker's answer. */
        fun choose(item: Int, resultCode: Int, data: Intent?): Intent {
            // The started activity's request code equals the chooser item clicked: 0 for the album
            // pick, 1 for the camera. receiveResult routes the answer back by that code.
            web.openChooser({ answers.add(it) }, "")
            shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(item)
            val request = shadowOf(web).nextStartedActivityForResult
            assertEquals(item, request.requestCode)
            shadowOf(web).receiveResult(request.intent, resultCode, data)
            return request.intent
        }
        val picked = Uri.parse("content://media/external/images/media/7")
        assertEquals(Intent.ACTION_PICK, choose(0, Activity.RESULT_OK, Intent().setData(picked)).action)
        assertArrayEquals(arrayOf(picked), answers.last())
        // The camera result carries no data. The answer is instead the EXTRA_OUTPUT URI that the
        // activity put in the capture intent, under CustomFileProvider's authority. That same URI
        // is the data of the last broadcast.
        val camera = choose(1, Activity.RESULT_OK, null)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        @Suppress("DEPRECATION")
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(CustomFileProvider.FILE_PROVIDER, output.authority)
        assertArrayEquals(arrayOf(output), answers.last())
        assertEquals(output, shadowOf(app).broadcastIntents.last().data)
        // A cancelled camera result answers null. Cancelling the chooser dialog itself also
        // answers null, once idle has run the cancel handling.
        choose(1, Activity.RESULT_CANCELED, null)
        web.openChooser({ answers.add(it) }, "")
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertEquals(listOf(null, null), answers.drop(2))

        // A page whose title tells of an error, or one that fails to load, shows the error view
        val error = web.findViewById<View>(R.id.load_error_layout)
        // An error-like page title alone is enough to show the error view.
        view.webChromeClient.onReceivedTitle(web.mWebView, "Server Error")
        assertEquals(View.VISIBLE, error.visibility)
        @Suppress("DEPRECATION")
        view.webViewClient.onReceivedError(web.mWebView, -2, "host lookup", "http://www.sample-studio.example/a")
        assertEquals("about:blank", view.lastLoadedUrl)
    }

    @Test
    fun albumListsMediaStoreImagesOpensAnAlbumAndReturnsThePick() {
        // Both storage permissions are granted in advance, so the album reads images instead of
        // requesting them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dcim = StoragePaths.dcimPath
        Robolectric.buildContentProvider(MediaImages::class.java).create(MediaStore.AUTHORITY)
        // Three PNGs are written in two DCIM folders, with DATE_MODIFIED 30, 20 and 10. One
        // provider row is inserted per file.
        listOf("Camera/a.png" to 30L, "Camera/b.png" to 20L, "Screenshots/c.png" to 10L).forEach { (name, date) ->
            val file = blankPng(File(dcim, name))
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(ImageColumns.DATA, file.path); put(ImageColumns.TITLE, file.name); put(ImageColumns.DISPLAY_NAME, file.name)
                put(ImageColumns.WIDTH, 120); put(ImageColumns.HEIGHT, 120); put(ImageColumns.MIME_TYPE, "image/png")
                put(ImageColumns.DATE_MODIFIED, date); put(ImageColumns.SIZE, file.length()); put(ImageColumns.ORIENTATION, 0)
            })
        }
        val intent = Intent(app, AlbumActivity::class.java).putExtra("filterType", MediaLibrary.TYPE_IMAGE)
        val album = Robolectric.buildActivity(AlbumActivity::class.java, intent).setup().get()
        val folders = album.findViewById<RecyclerView>(R.id.folder_list)
        val grid = album.findViewById<RecyclerView>(R.id.media_grid)
        // Loading happens off the main thread, so the test polls until the folder list has rows.
        waitFor { folders.adapter!!.itemCount > 0 }
        // All pictures first, then the albums, largest first
        val texts = (0..2).map { i -> listOf(R.id.tv_album, R.id.tv_count).map { folders.row(i).findViewById<TextView>(it).text.toString() } }
        assertEquals(listOf(listOf(album.getString(R.string.album_change), "(3)"), listOf("Camera", "(2)"), listOf("Screenshots", "(1)")), texts)
        // Choosing Camera hides the folder list and fills the grid with its two images. Back then
        // shows the folders again instead of closing the screen.
        folders.row(1).performClick()
        assertEquals(View.GONE to 2, folders.visibility to grid.adapter!!.itemCount)
        album.onBackPressed()
        assertEquals(View.VISIBLE, folders.visibility)
        folders.row(1).performClick()
        // A long press on a cell shows a dialog, which is dismissed before the real pick.
        assertTrue(grid.row(0).performLongClick())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // Clicking the second Camera cell finishes with RESULT_OK and an AssetInfo extra named
        // asset, whose path points to b.png.
        grid.row(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(album).resultCode)
        @Suppress("DEPRECATION")
        assertEquals("$dcim/Camera/b.png", shadowOf(album).resultIntent.getParcelableExtra<AssetInfo>("asset")!!.path)
        // A cell recycled from a video to a picture shows no duration
        assertEquals("", recycledDuration(MediaAdapter(album, videoThenPicture()), grid))
    }

    @Test
    fun albumWithoutStoragePermissionOffersTheSettings() {
        // Built without storage permissions, the album requests them, with WRITE_EXTERNAL_STORAGE
        // last.
        val album = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(album).lastRequestedPermission.requestedPermissions.last())
        // -1 is PackageManager.PERMISSION_DENIED. The dialog's positive button then opens this
        // app's details page in Settings.
        album.onRequestPermissionsResult(0, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(-1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(album).nextStartedActivity.action)
        // Closing from the menu finishes with RESULT_CANCELED.
        assertTrue(album.toolbar.menu.performIdentifierAction(R.id.menu_close, 0))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).resultCode)
    }

    @Test
    fun cameraFocusesZoomsRecordsSavesThePictureSquareAndFollowsTheMenu() {
        // Camera 0 faces back by default and camera 1 faces front, giving the switch action two
        // cameras to alternate between.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // Later reads through Camera.open(0).parameters see these values. Flash starts at off with
        // off, on and auto supported, and zoom is enabled with a maximum of 30.
        val parameters = Camera.open(0).parameters
        shadowOf(parameters).setSupportedFlashModes("off", "on", "auto")
        parameters.flashMode = "off"
        parameters.set("zoom-supported", "true")
        parameters.set("max-zoom", 30)
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        // Reads a private field of the activity by reflection; used below for its camera and its
        // media recorder.
        fun field(name: String) = CameraActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity)
        val holder = shadowOf(activity.surfaceView).fakeSurfaceHolder
        // Creating the surface makes the activity open camera 0.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())

        // Once the surface has its size, the camera focuses
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 1080, 1920) }
        // Focus is requested asynchronously, so the test polls until the shadow camera reports it.
        waitFor { shadowOf(field("camera") as Camera).hasRequestedAutoFocus() }

        // Spreading two fingers to twice their spacing zooms one step, however many moves report it
        fun pinch(action: Int, spread: Float) = activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2,
            arrayOf(PointerProperties().apply { id = 0 }, PointerProperties().apply { id = 1 }),
            arrayOf(PointerCoords().apply { x = 100f; y = 100f }, PointerCoords().apply { x = 100f + spread; y = 100f }),
            0, 0, 1f, 1f, 0, 0, 0, 0))
        // Both pointers sit at y 100, with the second one spread px to the right of the first at x
        // 100. The second finger lands 200 px away, which sets the base spacing. Each move then
        // reports 400 px, twice that, and the zoom ends at 1.
        pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f)
        repeat(3) { pinch(MotionEvent.ACTION_MOVE, 400f) }
        assertEquals(1, Camera.open(0).parameters.zoom)

        // The camera hands over the JPEG it took: a 64x48 picture becomes a 48x48 one in the gallery folder.
        // The save task runs at once here; MediaStore.insertImage then fails under Robolectric (no ImageDecoder).
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        activity.onPictureTaken(jpeg.toByteArray(), Camera.open(0))
        // DCIM must hold exactly this one file, named IMG_ followed by a 14-digit stamp. Decoding
        // bounds only reads the size, not the pixels.
        val saved = File(StoragePaths.dcimPath).listFiles()!!.single()
        assertTrue(saved.name.matches(Regex("IMG_\\d{14}\\.jpg")))
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(saved.path, bounds)
        assertEquals(48 to 48, bounds.outWidth to bounds.outHeight)

        // Stopping a recording releases its recorder
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
            ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_HIGH, 2, 2, 1_000_000, 30, 640, 480, 3, 96_000, 44_100, 1))
        // The first click starts recording and selects the button. The recorder is read while it
        // runs, and the second click stops it.
        activity.bt_takevideo.performClick()
        assertTrue(activity.bt_takevideo.isSelected)
        val recorder = field("mediaRecorder") as MediaRecorder
        activity.bt_takevideo.performClick()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)

        val menu = activity.toolbar.menu
        // Each flash press moves to the next mode, cycling off, on, auto and back to off.
        assertEquals(listOf("on", "auto", "off"), (1..3).map {
            menu.performIdentifierAction(R.id.item_flash, 0)
            Camera.open(0).parameters.flashMode
        })
        // Starting from camera 0, each switch opens the other camera: 1, then 0.
        assertEquals(listOf(1, 0), (1..2).map {
            menu.performIdentifierAction(R.id.item_switch, 0)
            ShadowCamera.getLastOpenedCameraId()
        })
    }

    @Test
    fun cropResultShowsTheImageAndSavesItToDownloadsWithANotification() {
        // As on a device, the public Download folder lies in the external storage
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        val file = qrPng(File(app.externalCacheDir, "crop.png"), "crop")
        val intent = Intent(app, CropResultActivity::class.java).setData(Uri.fromFile(file))
        val crop = Robolectric.buildActivity(CropResultActivity::class.java, intent).setup().get()
        // The image loads asynchronously, so the test waits until the view has a drawable.
        waitFor { crop.imageView.drawable != null }
        // Saving asks for the storage permission first; a denial saves nothing
        val menu = crop.toolbar.menu
        assertTrue(menu.performIdentifierAction(R.id.action_save, 0))
        val request = shadowOf(crop).lastRequestedPermission
        crop.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        // as does a request interrupted before the answer, which has no results
        crop.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf())
        // With no toast shown, neither the denial nor the empty answer saved anything.
        assertNull(ShadowToast.getLatestToast())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Once the permission is held, the same action saves at once and shows the success toast.
        assertTrue(menu.performIdentifierAction(R.id.action_save, 0))
        assertEquals("已保存到相册~", ShadowToast.getTextOfLatestToast())
        val manager = app.getSystemService(NotificationManager::class.java)
        // The notification posted under id 911 carries a PendingIntent whose saved intent views
        // the copy.
        val pending = shadowOf(shadowOf(manager).getNotification(911).contentIntent)
        // Apps that target Android 12 or later must say whether the PendingIntent is mutable
        assertEquals(PendingIntent.FLAG_IMMUTABLE, pending.flags and PendingIntent.FLAG_IMMUTABLE)
        val view = pending.savedIntent
        assertEquals(Intent.ACTION_VIEW to CustomFileProvider.FILE_PROVIDER, view.action to view.data!!.authority)
        // The copy is named by the viewed URI's last path segment. That name ends in _crop.png,
        // and the file's bytes match the source exactly.
        val copy = File(downloads, view.data!!.lastPathSegment!!)
        assertTrue(copy.name.endsWith("_crop.png"))
        assertArrayEquals(file.readBytes(), copy.readBytes())

        // Only a file that is there can be copied
        listOf(Uri.parse("content://media/external/images/media/1"), Uri.fromFile(File(app.cacheDir, "gone.png"))).forEach { data ->
            val other = Robolectric.buildActivity(CropResultActivity::class.java, Intent(app, CropResultActivity::class.java).setData(data)).setup().get()
            // Neither a content URI nor a file URI for a missing file can be copied; both show the
            // failure toast.
            other.toolbar.menu.performIdentifierAction(R.id.action_save, 0)
            assertEquals("保存到相册失败~", ShadowToast.getTextOfLatestToast())
        }
    }
}
