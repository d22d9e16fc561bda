/*
 * Holds a phone number, writes it after a fixed "tel:" prefix, and reads it back in
 * TelephoneCreator.parse. Parcel support writes and reads the one string, which must be non-null.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable

/**
 * 电话
 */
class TelephoneBarcode(var phone: String) : AbstractBarcode(BarcodeType.TEL) {

    override fun encode(): String {
        return "tel:" + phone
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun summary(): String {
        return phone
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(phone)
    }

    constructor(parcel: Parcel) : this(parcel.readString()!!)

    class TelephoneCreator : Parcelable.Creator<TelephoneBarcode> {

        override fun createFromParcel(source: Parcel): TelephoneBarcode {
            return TelephoneBarcode(source)
        }

        override fun newArray(size: Int): Array<TelephoneBarcode?> {
            return arrayOfNulls(size)
        }

        fun parse(text: String): TelephoneBarcode {
            val barcode = TelephoneBarcode("")
            // Splits on every colon and keeps only the second piece, so "tel:123" gives "123" and
            // "tel:12:34" gives "12". Text with no colon leaves the phone empty.
            val values = text.split(":".toRegex()).dropLastWhile { it.isEmpty() }
            if (values.size > 1) {
                barcode.phone = values[1]
            }
            return barcode
        }
    }

    companion object {

        @JvmField
        val CREATOR = TelephoneCreator()
    }
}
