/*
 * Checks, under Robolectric, how the media library groups image assets into albums, reads video
 * metadata, unregisters its scanner receiver and picks camera preview sizes. Each test builds its
 * inputs from fakes: AssetInfo rows from image, metadata registered on the shadow retriever, and a
 * shadow camera with a chosen list of preview sizes.
 */
package com.galsato.qrcode.media

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Camera
import android.media.MediaMetadataRetriever
import android.os.Looper
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.util.StoragePaths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class MediaLibraryTest {

    /**
     * Only the path and the image MIME type vary; every other field is fixed, so album grouping
     * can depend only on the path.
     */
    private fun image(path: String) = AssetInfo(0, "", "", path, "image/jpeg", 1, 1, 0, 0, 0, 0)

    @Test
    fun groupsByFirstFolderBelowDcimLargestFirst() {
        val dcim = StoragePaths.dcimPath
        val ext = StoragePaths.externalStoragePath
        val assets = listOf(
            image("$dcim/Screenshots/a.png"),
            image("$dcim/Camera/2020/b.jpg"),
            image("$dcim/Camera/c.jpg"),
            image("$ext/Download/d.jpg"),
            image("$ext/Download/e.jpg"),
            image("$ext/Download/f.jpg"),
        )
        // Download holds three files, Camera two and Screenshots one, which gives the 3, 2, 1
        // order; the file under Camera/2020 still joins Camera because only the first folder below
        // the root names the album. Passing false leaves out the combined album.
        val albums = MediaLibrary.groupIntoAlbums(assets, false)
        assertEquals(listOf(3, 2, 1), albums.map { it.count })
        assertEquals(listOf("Download", "Camera", "Screenshots"), albums.map { it.firstFileName })
        // The album keeps the full path of its folder, not the nested 2020 folder.
        assertEquals("$dcim/Camera", albums[1].firstDirectory)
    }

    @Test
    fun descAddsAnAllAlbumOnTop() {
        val dcim = StoragePaths.dcimPath
        // Passing true puts an extra album first, marked by isChanged, whose count is the sum of
        // all assets: 2 here, on top of the two one-image albums, so 3 albums in all.
        val albums = MediaLibrary.groupIntoAlbums(listOf(image("$dcim/A/a.jpg"), image("$dcim/B/b.jpg")), true)
        assertEquals(3, albums.size)
        assertTrue(albums[0].isChanged)
        assertEquals(2, albums[0].count)
        // A null asset list yields no albums at all, even when the combined album is asked for.
        assertTrue(MediaLibrary.groupIntoAlbums(null, true).isEmpty())
    }

    @Test
    fun videoReadFromItsFileIsAVideo() {
        val path = "/sdcard/clip.mp4"
        // Registers width, height, rotation and duration for the path on the shadow retriever, so
        // readAssetInfo gets them without a real file.
        listOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "640", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "480",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0", MediaMetadataRetriever.METADATA_KEY_DURATION to "1500")
            .forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(path, key, value) }
        val video = MediaLibrary.readAssetInfo(path, MediaLibrary.TYPE_VIDEO)
        // The duration comes back as a Long, 1500, next to the video type and size.
        assertEquals(listOf(MediaLibrary.TYPE_VIDEO, 640, 480, 1500L), listOf(video.type, video.width, video.height, video.duration))
    }

    @Test
    fun scannerReceiverLeavesWhenTheScanIsOver() {
        val app = RuntimeEnvironment.getApplication()
        // ScannerReceiver is an inner class, so it needs an LYMediaScanner instance to be built.
        val receiver = LYMediaScanner().ScannerReceiver()
        app.registerReceiver(receiver, IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED))
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED))
        // Runs the queued broadcast on the main looper before registration is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === receiver })
    }

    @Test
    fun cameraWithOnlySmallSizesFallsBackToItsCurrentSize() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val camera = Camera.open()
        // Clears the default sizes so that only 320x240 is offered, which is smaller than the
        // requested 480x320.
        shadowOf(camera.parameters).initSupportedPreviewSizes()
        shadowOf(camera.parameters).addSupportedPreviewSize(320, 240)
        // With no supported size meeting the request, getPreviewSizes returns only the camera's
        // current preview size, and no 1:1 size is found.
        assertEquals(listOf(camera.parameters.previewSize), CameraSizes.getPreviewSizes(activity, camera, "480x320"))
        assertTrue(CameraSizes.get1x1PreviewSizes(activity, camera).isEmpty())
    }
}
