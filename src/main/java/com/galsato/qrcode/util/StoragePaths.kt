/*
 * Builds absolute paths on shared external storage. Each getter asks Environment again on every
 * access.
 */
package com.galsato.qrcode.util

import android.os.Environment
import java.io.File

/**
 * 路径管理
 */
object StoragePaths {
    val externalStoragePath: String
        get() = Environment.getExternalStorageDirectory().absolutePath

    val dcimPath: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath

    /**
     * 公共图库目录
     */
    fun resolveDcimPath(subPath:String?): String {
        // A null subPath gives the DCIM folder itself. Screenshots gives the DCIM path plus the
        // separator plus Screenshots.
        var dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath
            subPath?.let {
                dcimDir =  "$dcimDir${File.separator}$it"
            }
        return dcimDir;
    }
}
