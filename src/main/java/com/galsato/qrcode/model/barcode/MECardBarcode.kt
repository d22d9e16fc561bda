/*
 * Holds a contact card of name, phone, email and address. It writes the card as rawValue followed
 * by N:, TEL:, EMAIL: and ADR: fields ended by ";", and MECardCreator.parse reads such text back.
 * Parcel support writes and reads the four strings in the same order, and the Parcel constructor
 * requires each of them to be non-null.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable

/**
 * 名片
 */
class MECardBarcode(var name: String = "", var phone: String = "", var email: String = "", var address: String = "") : AbstractBarcode(BarcodeType.MECARD) {

    /**
     * Writes every field even when it is empty, so name "Ann" and phone "123" give
     * "<rawValue>:N:Ann;TEL:123;EMAIL:;ADR:;;".
     */
    override fun encode(): String {
        return this.rawValue() + ":" +
                "N:" + name + ";" +
                "TEL:" + phone + ";" +
                "EMAIL:" + email + ";" +
                "ADR:" + address +
                ";;"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun summary(): String {
        // Empty fields still leave their separating space.
        return "$name $phone $email $address"
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeString(address)
    }

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()!!
        phone = parcel.readString()!!
        email = parcel.readString()!!
        address = parcel.readString()!!
    }

    class MECardCreator : Parcelable.Creator<MECardBarcode> {

        override fun createFromParcel(source: Parcel): MECardBarcode {
            return MECardBarcode(source)
        }

        override fun newArray(size: Int): Array<MECardBarcode?> {
            return arrayOfNulls(size)
        }

        fun parse(text: String): MECardBarcode {
            val barcode = MECardBarcode()
            // Skips the prefix and its colon, so text must begin with rawValue and a colon;
            // shorter text makes substring throw.
            val content = text.substring(barcode.rawValue().length + 1)
            // Fields may come in any order. Unknown keys are ignored, and a missing field keeps
            // its default empty string.
            val values = content.split(";".toRegex()).dropLastWhile { it.isEmpty() }
            for (i in values.indices) {
                // Only the key's colon separates, so "ADR:a:b" gives "a:b". A bare "TEL:" splits
                // to one part and is skipped, leaving the default "".
                val keyValue = values[i].split(":".toRegex(), 2).dropLastWhile { it.isEmpty() }
                if (keyValue.size > 1) {
                    val value = keyValue[1]
                    if (values[i].startsWith("N:")) { //name
                        barcode.name = value
                    } else if (values[i].startsWith("TEL:")) { //phone
                        barcode.phone = value
                    } else if (values[i].startsWith("EMAIL:")) { //email
                        barcode.email = value
                    } else if (values[i].startsWith("ADR:")) { //address
                        barcode.address = value
                    }
                }
            }
            return barcode
        }
    }

    companion object {

        @JvmField
        val CREATOR = MECardCreator()
    }
}
