/*
 * Handles storage media broadcasts; only the mounted case does work, reading the mounted volume's
 * block layout through StatFs to build size text.
 */
package com.galsato.qrcode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.StatFs
import android.text.TextUtils

class USBReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        intent.action?.let {
            when (it) {
                Intent.ACTION_MEDIA_SHARED -> {
                }
                Intent.ACTION_MEDIA_REMOVED -> {
                }
                Intent.ACTION_MEDIA_BAD_REMOVAL -> {
                }
                Intent.ACTION_MEDIA_MOUNTED -> {
                    // Both the intent data and its path are asserted non-null, so a mounted
                    // broadcast without a data URI throws a NullPointerException here.
                    val uri = intent.data!!
                    val mountPath = uri.path!!
                    if (!TextUtils.isEmpty(mountPath)) {
                        val sf = StatFs(mountPath)
                        //每个区块占字节数
                        val blockSize = sf.blockSize.toLong()
                        //区块总数
                        val blockCount = sf.blockCount.toLong()
                        val blockInfo = "blockSize: $blockSize   | totalBlocks: $blockCount"
                        // The sizes are Long so the byte product cannot overflow Int; for example
                        // 4096-byte blocks times 7,864,320 blocks gives 32,212,254,720 bytes,
                        // which divided by 1024 twice is 30720 MB.
                        val sizeInfo = "文件大小：" + blockSize * blockCount / 1024 / 1024 + " MB"
                    }
                }
                Intent.ACTION_MEDIA_UNMOUNTED -> {
                }
                Intent.ACTION_MEDIA_EJECT -> {
                }
            }
        }
    }

    companion object {
        private const val TAG = "USBReceiver"
    }

}
