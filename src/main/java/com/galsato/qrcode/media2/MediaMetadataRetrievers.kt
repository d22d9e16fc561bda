/*
 * An extension on MediaMetadataRetriever that reads a video's stored dimensions. It always
 * releases the receiver, so each retriever serves a single call.
 */
package com.galsato.qrcode.media2

import android.media.MediaMetadataRetriever

/**
 * Width and height of the video at path, as stored in the file; (0, 0) when it cannot be read.
 * The retriever is released afterwards.
 */
fun MediaMetadataRetriever.getVideoSize(path: String): Pair<Int, Int> {
    return try {
        setDataSource(path)
        // A missing or non-numeric value gives 0 for that side only, e.g. (1920, 0).
        val width = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0
        val height = extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0
        Pair(width, height)
    } catch (e: Exception) {
        e.printStackTrace()
        Pair(0, 0)
    } finally {
        release()
    }
}
