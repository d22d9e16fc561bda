/*
 * Stores each saved code as a LitePal database row, with its text, scheme and the path of files
 * made for it. savetime is set when the object is built and drives the newest-first paging in
 * query, and getTimeString formats it for display. remove deletes the files on disk before the
 * row. prepare must run before any query in a process where the database was not initialised.
 */
package com.galsato.qrcode.model

import com.galsato.qrcode.app.AppContext
import com.galsato.qrcode.util.FileUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

class Product : LitePalSupport {
    var title: String
    var subtitle: String
    var id: Int = 0
        private set
    var content: String
    var scheme: String
    var filepath: String
    var savetime: Long = 0

    /**
     * LitePal builds loaded rows through this no-arg constructor and then sets the stored fields,
     * so the savetime taken here is replaced.
     */
    constructor() : this("", "", "", "", "") {}
    constructor(title: String, subtitle: String, content: String, scheme: String, filepath: String) {
        this.title = title
        this.subtitle = subtitle
        this.content = content
        this.scheme = scheme
        this.filepath = filepath
        savetime = System.currentTimeMillis()
    }

    fun add() {
        this.save()
    }

    fun getTimeString(): String {
        // Formatted in the device's default time zone; the locale only sets digits and separators
        // for this numeric pattern.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val date = Date(savetime)
        return sdf.format(date)
    }

    fun update() {
        // Targets the row with this object's id, which LitePal fills on save or load; before that
        // the id is 0.
        this.update(id.toLong())
    }

    fun remove(): Boolean {
        // For batch, filepath names a folder with a sibling archive at filepath.zip; other schemes
        // own only filepath. Files go first, and true is returned only when at least one row was
        // deleted.
        if (scheme.equals("batch")) {
            //先删文件夹
            val tmpDir = File(filepath)
            FileUtil.deleteRecursively(tmpDir)
            //再删压缩包
            val zip = File("$filepath.zip")
            FileUtil.deleteRecursively(zip)
        } else {
            val tmpDir = File(filepath)
            FileUtil.deleteRecursively(tmpDir)
        }
        return delete() > 0
    }

    override fun toString(): String {
        return "$id | $title | $subtitle | $content | $scheme | $filepath | ${getTimeString()}"
    }

    companion object {
        private const val TAG = "Product"

        /**
         * Sets the database up before the first query, also in a process where AppContext did
         * not.
         */
        fun prepare() {
            LitePal.initialize(AppContext.instance)
        }

        val count: Int
            get() = LitePal.count(Product::class.java)

        fun query(pageSize: Int, pageNum: Int): List<Product> {
            // pageNum counts from zero: a page size of 20 with page 2 skips 40 rows and returns
            // rows 41 to 60, newest first.
            return LitePal.limit(pageSize).order("savetime desc").offset(pageSize * pageNum).find(Product::class.java)
        }
    }
}
