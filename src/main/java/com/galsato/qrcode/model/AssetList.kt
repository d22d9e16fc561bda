/*
 * Collects AssetInfo entries in insertion order, skipping nulls, and derives a folder path and
 * name from the first entry's displayPath; isChanged is a flag this class never sets itself.
 */
package com.galsato.qrcode.model

import java.io.File

class AssetList {
    val assets: MutableList<AssetInfo>
    var isChanged = false

    init {
        assets = mutableListOf()
    }

    fun add(info: AssetInfo?) {
        info ?: return
        assets.add(info)
    }

    val firstDirectory: String
        get() {
        val info = firstAsset
        return info?.displayPath ?: ""
    }

    val firstFileName: String
        get() {
        val info = firstAsset
        if (info != null) {
            val path = info.displayPath
            // Keeps the part after the last separator, so a displayPath of D/Camera gives Camera,
            // a folder name, not a file name.
            return path.substring(path.lastIndexOf(File.separator) + 1)
        }
        return ""
    }

    val count: Int
        get() {
        return assets.size
    }

    val firstAsset: AssetInfo?
        get() {
        return if (assets.size == 0) null else assets[0]
    }
}
