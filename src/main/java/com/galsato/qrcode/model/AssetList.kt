package com.galsato.qrcode.model

import java.io.File

/**
 * Assets kept in insertion order, with nulls dropped on add.
 */
class AssetList {
    private val assets: MutableList<AssetInfo>
    var isChanged = false

    init {
        assets = mutableListOf()
    }

    fun add(info: AssetInfo?) {
        info ?: return
        assets.add(info)
    }

    fun getFirstDirectory(): String {
        val info = getFirstAsset()
        // Empty string when the list is empty.
        return info?.displayPath ?: ""
    }

    fun getFirstFileName(): String {
        val info = getFirstAsset()
        if (info != null) {
            val path = info.displayPath
            // Last segment of the shortened directory, not the file name. ".../DCIM/Camera" gives
            // "Camera".
            return path.substring(path.lastIndexOf(File.separator) + 1)
        }
        return ""
    }

    fun getCount(): Int {
        return assets.size
    }

    fun getAssets(): List<AssetInfo> {
        // Returns the live backing list, not a copy.
        return assets
    }

    fun getFirstAsset(): AssetInfo? {
        return if (assets.size == 0) null else assets[0]
    }
}
