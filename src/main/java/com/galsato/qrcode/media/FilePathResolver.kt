/*
 * Turns a content, document or file Uri into a filesystem path string, or returns null when it
 * cannot. resolvePath chooses a branch from the Uri's authority and scheme, using the four
 * authority checks. It then either builds the path from the document id itself or looks it up
 * through queryDataColumn, which reads MediaStore's DATA column for the first matching row.
 */
package com.galsato.qrcode.media

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object FilePathResolver {

    /**
     * Reads the DATA column of the first row that uri and the optional where clause match. Returns
     * null when no row matches or the provider returns no cursor, and a null uri throws before any
     * query. The finally block closes the cursor on every path, including when the column lookup
     * throws.
     */
    fun queryDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                return cursor.getString(index)
            }
        } finally {
            cursor?.close()
        }

        return null
    }

    /**
     * Document Uris are only recognised on KitKat and later. A document Uri with an unrecognised
     * authority, or an external-storage id whose volume is not "primary", skips the scheme checks
     * below and ends at the final null. Any other Uri with a null scheme throws.
     */
    @SuppressLint("NewApi")
    fun resolvePath(context: Context, uri: Uri): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // The id has the form "<volume>:<relative path>"; for example "primary:DCIM/a.jpg"
                // gives the external storage root followed by "/DCIM/a.jpg".
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]

                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().path + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // Only a numeric document id is a row of the downloads table; any other gives null.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null)

                return queryDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Media ids have the form "<kind>:<row id>"; for example "image:42" selects row 42
                // of the external images table, and kinds other than image, video and audio give
                // null.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]

                val contentUri = when (type) {
                    "image" -> android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> return null
                }

                return queryDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
            }
        } else {
            val scheme = uri.scheme!!
            if ("content".equals(scheme, ignoreCase = true)) {
                // Google Photos Uris return their last path segment without any query; other
                // content Uris are queried directly for their DATA column.
                return if (isGooglePhotosUri(uri)) uri.lastPathSegment else queryDataColumn(context, uri, null, null)
            } else if ("file".equals(scheme, ignoreCase = true)) {
                return uri.path
            }
        }

        return null
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }
}
