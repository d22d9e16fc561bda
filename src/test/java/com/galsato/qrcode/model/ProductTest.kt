/*
 * Exercises the stored product table. prepare readies it before any add, saved inserts a product
 * with a chosen save time, and queries return rows newest first, in pages. Removing a batch
 * product also deletes its folder and the zip file named after that folder.
 */
package com.galsato.qrcode.model

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductTest {

    /**
     * savetime is set before add so that the stored row carries it; the order of query results
     * rests on it.
     */
    private fun saved(title: String, savetime: Long, scheme: String = "text", filepath: String = ""): Product {
        val product = Product(title, "", "content $title", scheme, filepath)
        product.savetime = savetime
        product.add()
        return product
    }

    @Test
    fun savedProductsArePagedNewestFirst() {
        Product.prepare()
        saved("old", 1000)
        saved("new", 3000)
        saved("mid", 2000)
        assertEquals(3, Product.count)
        // query(2, 0) is the first page of two rows, with times 3000 and 2000; query(2, 1) is the
        // second page and holds only the row at 1000.
        assertEquals(listOf("new", "mid"), Product.query(2, 0).map { it.title })
        assertEquals(listOf("old"), Product.query(2, 1).map { it.title })
    }

    @Test
    fun updateChangesTheStoredRow() {
        Product.prepare()
        val product = saved("draft", 1000)
        product.title = "final"
        product.update()
        assertEquals(listOf("final"), Product.query(10, 0).map { it.title })
    }

    @Test
    fun removeDeletesTheRowAndABatchsFolderAndZip() {
        Product.prepare()
        val dir = Files.createTempDirectory("batch").toFile()
        File(dir, "1.jpg").writeText("x")
        // The zip sits beside the folder, at the folder path plus .zip.
        val zip = File("${dir.path}.zip").apply { writeText("zip") }
        val batch = saved("batch", 1000, "batch", dir.path)
        saved("other", 2000)
        // Only the batch row is removed; the other product stays and is the only row left.
        assertTrue(batch.remove())
        assertFalse(dir.exists())
        assertFalse(zip.exists())
        assertEquals(listOf("other"), Product.query(10, 0).map { it.title })
    }
}
