/*
 * Holds a FaceTime contact and an alternate value. encode joins whichever of the two are present
 * with "/" after rawValue and a colon. FaceTimeCreator.parse rebuilds an instance from such text.
 * Either field may be null or empty. The same Creator also restores instances from a Parcel,
 * reading the two strings in the order writeToParcel wrote them.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * FaceTime
 */
class FaceTimeBarcode(var contact: String? = null, var alternate: String? = null) : AbstractBarcode(BarcodeType.FACETIME) {

    override fun encode(): String {
        return if (!TextUtils.isEmpty(contact) && !TextUtils.isEmpty(alternate)) {
            rawValue() + ":" + contact + "/" + alternate
        } else if (!TextUtils.isEmpty(contact) && TextUtils.isEmpty(alternate)) {
            rawValue() + ":" + contact
        } else if (TextUtils.isEmpty(contact) && !TextUtils.isEmpty(alternate)) {
            rawValue() + ":" + alternate
        } else {
            "${rawValue()}:0"
        }
    }

    override fun rawValue(): String {
        return if (barcodeType == BarcodeType.FACETIME) "facetime" else "facetime-audio"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun summary(): String {
        return encode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(contact)
        dest.writeString(alternate)
    }

    constructor(parcel: Parcel) : this() {
        contact = parcel.readString()
        alternate = parcel.readString()
    }

    class FaceTimeCreator : Parcelable.Creator<FaceTimeBarcode> {

        override fun createFromParcel(source: Parcel): FaceTimeBarcode {
            return FaceTimeBarcode(source)
        }

        override fun newArray(size: Int): Array<FaceTimeBarcode?> {
            return arrayOfNulls(size)
        }

        fun parse(raw: String): FaceTimeBarcode {
            val barcode = FaceTimeBarcode()
            val values = raw.split(":".toRegex()).dropLastWhile { it.isEmpty() }
            if (values.size >= 2) {
                var contact = values[1]
                if (contact.contains("/")) {
                    val cs = contact.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                    if (cs.size >= 2) {
                        barcode.contact = cs[0]
                        barcode.alternate = cs[1]
                        return barcode
                    } else {
                        contact = cs[0]
                    }
                } else {
                    if (contact.contains("@")) {
                        barcode.alternate = contact
                        return barcode
                    }
                }

                barcode.contact = contact
            }
            return barcode
        }
    }

    companion object {

        @JvmField
        val CREATOR = FaceTimeCreator()
    }
}
