/*
 * Describes one image or video file with its metadata, so it can travel between screens as a
 * Parcelable and be shown by the preview library through IThumbViewInfo. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so a field added to one must be
 * added at the same place in the other. loadDimensions fills width and height from the file itself
 * when they are unknown. displayPath reduces the path to a top folder. getBounds reports whatever
 * rectangle setThumbRect last stored.
 */
package com.galsato.qrcode.model

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.os.Parcelable
import com.galsato.qrcode.media2.getVideoSize
import com.galsato.qrcode.util.StoragePaths
import com.previewlibrary.enitity.IThumbViewInfo
import java.io.File

class AssetInfo() : Parcelable, IThumbViewInfo {
    var type = 0
    /**
     * The no-arg constructor leaves these four strings unset; they must be assigned before
     * toString or writeToParcel reads them, or access throws.
     */
    lateinit var title: String
    lateinit var displayName: String
    lateinit var path: String
    lateinit var mimeType: String
    var width = 0
    var height = 0
    var dateModified: Long = 0
    var size: Long = 0
    var duration: Long = 0
    var orientation = 0
    var dateAdded: Long = 0
    var dateTaken: Long = 0
    private var thumbRect: Rect? = null

    constructor(type: Int, title: String, displayName: String, path: String, mimeType: String, width: Int, height: Int, dateModified: Long, size: Long, duration: Long, orientation: Int) : this() {
        this.type = type
        this.title = title
        this.displayName = displayName
        this.path = path
        this.mimeType = mimeType
        this.width = width
        this.height = height
        this.dateModified = dateModified
        this.size = size
        this.duration = duration
        this.orientation = orientation
        dateAdded = 0
        dateTaken = duration
    }

    /**
     * Used only by CREATOR; the !! on each string makes a null in the parcel throw rather than
     * leave a lateinit field unset.
     */
    protected constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        title = parcel.readString()!!
        displayName = parcel.readString()!!
        path = parcel.readString()!!
        mimeType = parcel.readString()!!
        width = parcel.readInt()
        height = parcel.readInt()
        dateModified = parcel.readLong()
        size = parcel.readLong()
        duration = parcel.readLong()
        orientation = parcel.readInt()
        dateAdded = parcel.readLong()
        dateTaken = parcel.readLong()
    }

    fun isFileExists(): Boolean {
        val file = File(path)
        return file.exists()
    }

    // Shortens the file's directory to its first level below the DCIM or external storage root
    val displayPath
        get() : String {
            // The path must contain a separator, since lastIndexOf gives -1 otherwise and
            // substring then throws. For a DCIM root D, "D/Camera/sub/a.jpg" gives dir
            // "D/Camera/sub", pre "Camera/sub", and the result "D/Camera".
            val dir = path.substring(0, path.lastIndexOf(File.separator))
            val dcimPath = StoragePaths.dcimPath + File.separator
            val extPath = StoragePaths.externalStoragePath + File.separator
            // The DCIM prefix is tested before the storage root, so a folder matching both is cut
            // below DCIM.
            return if (dir.startsWith(dcimPath)) {
                val pre = dir.replace(dcimPath, "")
                val array = pre.split(File.separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Empty when nothing but separators follows the prefix; dir is then kept whole.
                if (array.isNotEmpty()) {
                    dcimPath + array[0]
                } else {
                    dir
                }
            } else if (dir.startsWith(extPath)) {
                val pre = dir.replace(extPath, "")
                val array = pre.split(File.separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (array.isNotEmpty()) {
                    extPath + array[0]
                } else {
                    dir
                }
            } else {
                dir
            }
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Probes the file only when a dimension is not positive. Returns false if either dimension is
     * still not positive afterwards (the decoder gives -1 for a missing or unreadable image).
     */
    fun loadDimensions(): Boolean {
        // Positive values already set are kept and the file is not opened.
        if (width <= 0 || height <= 0) {
            // Type 0 is decoded as a bitmap; every other type goes through the media retriever.
            if (type == 0) {
                val options = BitmapFactory.Options()
                // Only the header is read: decodeFile returns no bitmap but fills outWidth and
                // outHeight.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                width = options.outWidth
                height = options.outHeight
            } else {
                val retriever = MediaMetadataRetriever()
                // getVideoSize gives width first and height second.
                val size = retriever.getVideoSize(path)
                width = size.first
                height = size.second
            }
        }
        // The probe condition negated: true only when both sides are now positive.
        return !(width <= 0 || height <= 0)
    }

    fun setThumbRect(rect: Rect?) {
        thumbRect = rect
    }

    override fun getBounds(): Rect {
        // An empty rectangle at the origin is returned when no rectangle was set or it was cleared
        // with null.
        return thumbRect ?: Rect(0, 0, 0, 0)
    }

    override fun getUrl(): String {
        // Both URLs are the local file path, so images and videos are opened from the same source.
        return path
    }

    override fun getVideoUrl(): String {
        return path
    }

    override fun toString(): String {
        return "type: $type title: $title displayName: $displayName path: $path mimeType: $mimeType width: $width height: $height dateModified: $dateModified size: $size duration: $duration orientation: $orientation"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(title)
        dest.writeString(displayName)
        dest.writeString(path)
        dest.writeString(mimeType)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeLong(dateModified)
        dest.writeLong(size)
        dest.writeLong(duration)
        dest.writeInt(orientation)
        dest.writeLong(dateAdded)
        dest.writeLong(dateTaken)
    }

    companion object CREATOR : Parcelable.Creator<AssetInfo> {
        /**
         * The class's simple name, "AssetInfo"; sender and receiver agree on the extra key only
         * through this value.
         */
        val tag: String = AssetInfo::class.java.simpleName

        /**
         * Intent extra under which a screen hands back an AssetInfo.
         */
        fun extraKey(): String {
            return tag
        }

        override fun createFromParcel(parcel: Parcel): AssetInfo {
            return AssetInfo(parcel)
        }

        override fun newArray(size: Int): Array<AssetInfo?> {
            // Slots start as null and are filled by the caller.
            return arrayOfNulls(size)
        }
    }
}
