/*
 * Holds one audio item's type, names, path, MIME type, timestamps, size, duration, artist and trim
 * window, and flattens it into a Parcel so it can move between Android components. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, and CREATOR rebuilds
 * instances through AudioInfoCreator.
 */
package com.galsato.qrcode.media

import android.os.Parcel
import android.os.Parcelable

class AudioInfo() : Parcelable {

    /**
     * Only the Parcel constructor assigns type, so other code can read it but not change it.
     */
    var type: Int = 0
        private set
    private var title: String? = null
    private var displayName: String? = null
    private var path: String? = null
    private var mimeType: String? = null
    private var dateModified: Long = 0
    private var size: Long = 0
    private var duration: Long = 0
    private var artist: String? = null
    private var trimStart: Long = 0
    private var trimDuration: Long = 0

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on only one side shifts and corrupts every value read after it.
     */
    protected constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        title = parcel.readString()
        displayName = parcel.readString()
        path = parcel.readString()
        mimeType = parcel.readString()
        dateModified = parcel.readLong()
        size = parcel.readLong()
        duration = parcel.readLong()
        artist = parcel.readString()
        trimStart = parcel.readLong()
        trimDuration = parcel.readLong()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "type: $type title: $title displayName: $displayName path: $path mimeType: $mimeType dateModified: $dateModified size: $size duration: $duration artist: $artist trimStart: $trimStart trimDuration: $trimDuration"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(title)
        dest.writeString(displayName)
        dest.writeString(path)
        dest.writeString(mimeType)
        dest.writeLong(dateModified)
        dest.writeLong(size)
        dest.writeLong(duration)
        dest.writeString(artist)
        dest.writeLong(trimStart)
        dest.writeLong(trimDuration)
    }

    class AudioInfoCreator : Parcelable.Creator<AudioInfo> {
        override fun createFromParcel(parcel: Parcel): AudioInfo {
            return AudioInfo(parcel)
        }

        override fun newArray(size: Int): Array<AudioInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = AudioInfoCreator()
    }
}
