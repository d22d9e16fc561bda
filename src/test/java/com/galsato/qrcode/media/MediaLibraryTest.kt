package com.galsato.qrcode.media

import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.util.StoragePaths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaLibraryTest {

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
        val albums = MediaLibrary.groupIntoAlbums(assets, false)
        assertEquals(listOf(3, 2, 1), albums.map { it.count })
        assertEquals(listOf("Download", "Camera", "Screenshots"), albums.map { it.firstFileName })
        assertEquals("$dcim/Camera", albums[1].firstDirectory)
    }

    @Test
    fun descAddsAnAllAlbumOnTop() {
        val dcim = StoragePaths.dcimPath
        val albums = MediaLibrary.groupIntoAlbums(listOf(image("$dcim/A/a.jpg"), image("$dcim/B/b.jpg")), true)
        assertEquals(3, albums.size)
        assertTrue(albums[0].isChanged)
        assertEquals(2, albums[0].count)
        assertTrue(MediaLibrary.groupIntoAlbums(null, true).isEmpty())
    }
}
