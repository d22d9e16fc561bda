/*
 * Holds plain text, a web link or an app store link read from a barcode, and turns it back into
 * barcode text. fromText sets the type from the prefix and, for app store links, keeps only the
 * numeric id. encode then rebuilds a full link from that id. The content is parcelled before the
 * type.
 */
package com.galsato.qrcode.model.barcode

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class TextBarcode(var content: String) : AbstractBarcode(BarcodeType.TEXT) {

    companion object CREATOR : Parcelable.Creator<TextBarcode> {

        override fun createFromParcel(parcel: Parcel): TextBarcode {
            return TextBarcode(parcel)
        }

        override fun newArray(size: Int): Array<TextBarcode?> {
            return arrayOfNulls(size)
        }

        fun fromText(text: String): TextBarcode {
            val textBarcode = TextBarcode("")
            textBarcode.barcodeType =
                if (text.startsWith("https://itunes.apple.com")) BarcodeType.APPSTORE
                else if (text.startsWith("http://") || text.startsWith("https://")) BarcodeType.HTTP
                else BarcodeType.TEXT
            var content = text
            when (textBarcode.barcodeType) {
                BarcodeType.TEXT -> content = text
                BarcodeType.BARCODE -> content = text
                BarcodeType.HTTP -> content = text
                BarcodeType.APPSTORE -> {
                    // Keeps only the app id between "/id" and the query string; the id is digits, so
                    // a name such as "/idle-heroes" is passed over.
                    val strs = text.split("/id(?=\\d)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // With no "/id" before a digit, the type stays APPSTORE but content becomes
                    // empty.
                    if (strs.size < 2) {
                        content = ""
                    }
                    else {
                        val substrs = strs[1].split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (substrs.isEmpty()) {
                            return textBarcode
                        }
                        else {
                            content = substrs[0]
                        }
                    }
                }
                else -> return textBarcode
            }

            textBarcode.content = content
            return textBarcode
        }
    }

    /**
     * Reads in writeToParcel's order, content then type. The read type replaces the TEXT type set
     * by the primary constructor.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
        barcodeType = parcel.readSerializable() as BarcodeType
    }

    override fun encode(): String {
        return if (barcodeType == BarcodeType.APPSTORE) {
            "https://itunes.apple.com/app/id" + content + "?mt=8"
        } else content
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun summary(): String {
        return content
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeSerializable(barcodeType)
    }

}
