/*
 * Lists images and videos from MediaStore's external tables as AssetInfo objects, reads one file's
 * metadata directly, and groups assets into AssetList albums. loadAssets chooses loadImages,
 * loadVideos or both from a TYPE_* value. Each loader walks every row, keeps only rows whose MIME
 * type is in the matching whitelist, and sorts its result newest first. groupIntoAlbums then
 * buckets such a list by displayPath and orders the buckets by count.
 */
package com.galsato.qrcode.media

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.model.AssetList
import java.io.File

object MediaLibrary {
    private val IMAGE_MIME_TYPES = arrayOf("image/jpg", "image/jpeg", "image/png", "image/*")
    private val VIDEO_MIME_TYPES = arrayOf("video/mp4", "video/quicktime", "video/mpeg", "video/3gpp", "video/x-msvideo")

    val TYPE_ALL = -1
    val TYPE_IMAGE = 0
    val TYPE_VIDEO = 1

    /**
     * The result is positive when a2 is newer, so newer items come first; for example,
     * dateModified 100 versus 200 gives 100 and a2 sorts ahead.
     */
    private fun compareImagesDesc(a1: AssetInfo, a2: AssetInfo): Int {
        return (a2.dateModified - a1.dateModified).toInt()
    }

    private fun compareVideosDesc(a1: AssetInfo, a2: AssetInfo): Int {
        return (a2.dateModified - a1.dateModified).toInt()
    }

    /**
     * A larger count sorts first.
     */
    private fun compareAlbumsDesc(a1: AssetList, a2: AssetList): Int {
        return a2.count - a1.count
    }

    fun isImageMimeType(mimeType: String): Boolean {
        for (temp in IMAGE_MIME_TYPES) {
            if (temp.equals(mimeType, true)) {
                return true
            }
        }
        return false
    }

    fun isVideoMimeType(mimeType: String): Boolean {
        for (temp in VIDEO_MIME_TYPES) {
            if (temp.equals(mimeType, true)) {
                return true;
            }
        }
        return false
    }

    /**
     * @param minDurationMillis 视频最短时间
     */
    fun loadAssets(context: Activity, type: Int, vararg minDurationMillis: Long): List<AssetInfo> {
        // Any type other than TYPE_IMAGE or TYPE_VIDEO, including TYPE_ALL, loads both, with
        // images before videos. Each part keeps its own sort, and the joined list is not
        // re-sorted. A loader returning null adds nothing, so the result is never null.
        return ArrayList<AssetInfo>().apply {
            if (type == TYPE_IMAGE) {
                loadImages(context)?.also {
                    this.addAll(it)
                }
            } else if (type == TYPE_VIDEO) {
                loadVideos(context, *minDurationMillis)?.also {
                    this.addAll(it)
                }
            } else {
                loadImages(context)?.also {
                    this.addAll(it)
                }
                loadVideos(context, *minDurationMillis)?.also {
                    this.addAll(it)
                }
            }
        }
    }

    fun loadImages(context: Activity): List<AssetInfo>? {
        // The cursor is not closed here because managedQuery hands its lifecycle to the activity.
        val cursor = context.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,null)
        // Null means the table had no rows; an empty list means rows existed but none passed the
        // MIME filter.
        if (cursor == null || cursor.count == 0) {
            return null
        } else {
            ArrayList<AssetInfo>().also { images ->
                for (i in 0..(cursor.count - 1)) {
                    cursor.moveToPosition(i)

                    // Null strings become "", so an empty MIME type fails the filter below instead
                    // of throwing.
                    val filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)) ?: ""
                    val fileTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE)) ?: ""
                    val fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME)) ?: ""
                    val imageWidth = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH))
                    val imageHeight = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT))
                    val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE)) ?: ""
                    val dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED))
                    val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE))
                    val rotation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION))

                    if (isImageMimeType(mimeType)) {
                        // Images carry duration 0 and take their rotation from the ORIENTATION
                        // column.
                        images.add(AssetInfo(TYPE_IMAGE, fileTitle, fileName, filePath, mimeType, imageWidth, imageHeight, dateModified, size, 0L, rotation))
                    }
                }
                images.sortWith { a1, a2 -> compareImagesDesc(a1, a2) }
                return images
            }
        }
    }

    fun loadVideos(context: Activity, vararg minDurationMillis: Long): List<AssetInfo>? {
        val cursor = context.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        if (cursor == null || cursor.count == 0) {
            return null
        } else {
            ArrayList<AssetInfo>().also { videos ->
                for (i in 0..(cursor.count - 1)) {
                    cursor.moveToPosition(i)

                    val filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)) ?: ""
                    val fileTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE)) ?: ""
                    val fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME)) ?: ""
                    val videoWidth = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH))
                    val videoHeight = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT))
                    val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE)) ?: ""
                    val dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED))
                    val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE))
                    val duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION))

                    // 排除过短的视频
                    if (isVideoMimeType(mimeType) && duration != 0L && (minDurationMillis.isEmpty() || duration >= minDurationMillis[0])) {
                        videos.add(AssetInfo(TYPE_VIDEO, fileTitle, fileName, filePath, mimeType, videoWidth, videoHeight, dateModified, size, duration, 0))
                    }
                }
                videos.sortWith { a1, a2 -> compareVideosDesc(a1, a2) }
                return videos
            }
        }
    }

    /**
     * Reads width, height, rotation and duration straight from the file with
     * MediaMetadataRetriever, and if any of those four keys is missing the !! throws. Title and
     * name are left empty, dateModified is 0, and the size comes from the file length.
     */
    fun readAssetInfo(path: String, type: Int = 0): AssetInfo {
        val videoRetriever = MediaMetadataRetriever()
        videoRetriever.setDataSource(path)
        val videoWidth = videoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!.toInt()
        val videoHeight = videoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!.toInt()
        val video_rotation = videoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!.toInt()
        val video_duration = videoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
        val file = File(path)
        val size = file.length()
        val mimeType = videoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) ?: ""
        videoRetriever.release()
        return AssetInfo(type, "", "", path, mimeType, videoWidth, videoHeight, 0, size, video_duration, video_rotation)
    }

    /**
     * A null list gives an empty result.
     */
    fun groupIntoAlbums(list: List<AssetInfo>?, desc: Boolean): List<AssetList> {
        val map = HashMap<String, AssetList>()
        if (list == null) {
            return ArrayList()
        }

        // With desc set, an extra list that collects every asset is built alongside the per-path
        // albums.
        val all = if (desc) AssetList().apply {
            this.isChanged = true
        } else null
        for (temp in list) {
            val key = temp.displayPath
            val assetList = map.getOrPut(key) {
                AssetList()
            }
            assetList.add(temp)
            all?.add(temp)
        }

        return ArrayList<AssetList>(map.values).also { albums ->
            if (all != null) {
                // The extra list is put at index 0 before sorting, and the sort is stable, so it
                // stays ahead of any album with an equal count. Ties between albums otherwise
                // follow the HashMap's unspecified order.
                albums.add(0, all)
            }
            albums.sortWith { a1, a2 -> compareAlbumsDesc(a1, a2) }
        }
    }
}
