/*
 * Models Wi-Fi network settings and converts them to and from their barcode text. fromText drops
 * the type prefix, splits the rest into ";"-separated key:value entries and fills the field named
 * by each known key. encode writes all four keys back in a fixed order. The parcel methods share
 * the order securityType, ssid, password, hidden, with hidden stored as one byte.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable

class WIFIBarcode constructor(
    var securityType: String = "",
    var ssid: String = "",
    var password: String = "",
    var hidden: Boolean = false) : AbstractBarcode(BarcodeType.WIFI) {

    companion object CREATOR : Parcelable.Creator<WIFIBarcode> {

        override fun createFromParcel(parcel: Parcel): WIFIBarcode {
            return WIFIBarcode(parcel)
        }

        override fun newArray(size: Int): Array<WIFIBarcode?> {
            return arrayOfNulls(size)
        }

        fun fromText(text: String): WIFIBarcode {
            val wifiCodeInfo = WIFIBarcode()
            // Skip the type prefix and its ":" separator
            val wifiCodeInfoStr = text.substring(wifiCodeInfo.rawValue().length + 1)
            var value: String?
            var key: String

            // Example: the rest "T:WPA;S:Home;P:pw;H:false;" splits into four entries. The empty
            // piece after the final ";" is dropped.
            val values = wifiCodeInfoStr.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (s in values) {
                // Only the first ":" separates, so keyValue[1] keeps any ":" of the value. An entry with an
                // empty value, such as "P:", splits to one piece and leaves the default.
                val keyValue = s.split(":".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (keyValue.size >= 2) {
                    key = keyValue[0]
                    value = keyValue[1]

                    // Unknown keys are ignored, and a repeated key keeps its last value.
                    // parseBoolean is true only for "true" in any letter case, so "H:1" leaves
                    // hidden false.
                    when (key) {
                        "T" -> wifiCodeInfo.securityType = value
                        "S" -> wifiCodeInfo.ssid = value
                        "P" -> wifiCodeInfo.password = value
                        "H" -> wifiCodeInfo.hidden = java.lang.Boolean.parseBoolean(value)
                    }
                }
            }
            return wifiCodeInfo
        }
    }

    /**
     * Reads in writeToParcel's order, and any nonzero byte means hidden.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readByte() != 0.toByte())

    /**
     * For WPA, "Home", "pw" and not hidden, this gives the prefix and ":", then
     * "T:WPA;S:Home;P:pw;H:false;". fromText reads that back to the same fields.
     */
    override fun encode(): String {
        var text: String = rawValue() + ":"
        text += "T:$securityType;"
        text += "S:$ssid;"
        text += "P:$password;"
        text += "H:$hidden;"
        return text
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun summary(): String {
        return "$ssid $securityType"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(securityType)
        parcel.writeString(ssid)
        parcel.writeString(password)
        parcel.writeByte(if (hidden) 1 else 0)
    }

}
