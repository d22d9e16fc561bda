/*
 * Holds a phone number and optional message text, writes them as rawValue, phone and content
 * joined by colons, and reads them back in SMSCreator.parse. The phone is non-null while content
 * may be null. The Parcel constructor reads both in writeToParcel's order and requires the phone
 * to be non-null.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * 短信
 */
class SMSBarcode(var phone: String, var content: String?) : AbstractBarcode(BarcodeType.SMS) {

    /**
     * Phone "123" with content "hi" gives "<rawValue>:123:hi". Null or empty content drops the
     * second colon, giving "<rawValue>:123".
     */
    override fun encode(): String {
        val builder = StringBuilder()
        builder.append(this.rawValue() + ":")
        builder.append(phone)
        //判断是否有内容
        if (!TextUtils.isEmpty(content)) {
            builder.append(":" + content!!)
        }
        return builder.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun summary(): String {
        // Null content shows as an empty string after the space.
        return "$phone ${content ?: ""}"
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(phone)
        parcel.writeString(content)
    }

    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString())

    class SMSCreator : Parcelable.Creator<SMSBarcode> {

        override fun createFromParcel(source: Parcel): SMSBarcode {
            return SMSBarcode(source)
        }

        override fun newArray(size: Int): Array<SMSBarcode?> {
            return arrayOfNulls(size)
        }

        fun parse(text: String): SMSBarcode {
            val barcode = SMSBarcode("", "")
            // At most three parts: phone and content, which keeps any ":" of its own.
            val values = text.split(":".toRegex(), 3).dropLastWhile { it.isEmpty() }
            // Trailing empty pieces are dropped first, so "x:123:" counts as two parts and content
            // keeps its "" default.
            if (values.size == 3) {
                barcode.phone = values[1]
                barcode.content = values[2]
            } else if (values.size == 2) {
                barcode.phone = values[1]
            }
            return barcode
        }
    }

    companion object {

        @JvmField
        val CREATOR = SMSCreator()
    }
}
