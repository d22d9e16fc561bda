/*
 * Checks that FileUtil.zipFolder names each entry by its path under the zipped folder. Three files
 * all called a.jpg, one at the top and one in each of subfolders x and y, must stay three separate
 * entries with their own contents.
 */
package com.galsato.qrcode.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class FileUtilTest {

    @Test
    fun zipKeepsSubfoldersApart() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "batch")
        for (path in listOf("a.jpg", "x/a.jpg", "y/a.jpg")) File(dir, path).apply { parentFile!!.mkdirs() }.writeText(path)
        FileUtil.zipFolder(dir.path, "${dir.path}.zip")
        // Maps each entry name to its text. A folder entry such as x/ would add a key, so the
        // equality below also rules those out.
        val names = ZipFile("${dir.path}.zip").use { zip -> zip.entries().toList().associate { it.name to zip.getInputStream(it).reader().readText() } }
        assertEquals(mapOf("a.jpg" to "a.jpg", "x/a.jpg" to "x/a.jpg", "y/a.jpg" to "y/a.jpg"), names)
    }
}
