/*
 * Turns a file into a content URI under the app's own FileProvider authority.
 */
package com.galsato.qrcode.provider

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File

class CustomFileProvider : FileProvider() {

    companion object {
        val FILE_PROVIDER: String = "com.galsato.qrcode.customfileprovider"

        /**
         * The file must lie under a path this provider is configured for, or getUriForFile throws.
         */
        fun getFileUri(context: Context, file:File):Uri{
            return getUriForFile(context, FILE_PROVIDER, file)
        }
    }
}
