/*
 * Models a contact card with four non-null and five nullable fields, and converts it to and from
 * vCard text. fromText reads the text line by line and fills the field whose property prefix
 * starts the line. encode writes those same prefixes: the four main lines every time, and the
 * optional lines only when non-empty. The Parcel constructor and writeToParcel share one fixed
 * field order.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class VCardBarcode(
    var name: String = "",
    var phone: String = "",
    var email: String = "",
    var address: String = "") : AbstractBarcode(BarcodeType.VCARD) {

    /**
     * The optional fields stay null unless set, and encode leaves out any of them that is null or
     * empty.
     */
    var organization: String? = null
    var title: String? = null
    var workPhone: String? = null
    var fax: String? = null
    var url: String? = null

    companion object CREATOR : Parcelable.Creator<VCardBarcode> {

        override fun createFromParcel(parcel: Parcel): VCardBarcode {
            return VCardBarcode(parcel)
        }

        override fun newArray(size: Int): Array<VCardBarcode?> {
            return arrayOfNulls(size)
        }

        /**
         * Each line is checked on its own, so a later line with the same field overwrites an
         * earlier one. Lines are split on "\n" only, so text with "\r\n" endings keeps a trailing
         * "\r" on each value.
         */
        fun fromText(text: String): VCardBarcode {
            val vCardBarcode = VCardBarcode()
            var value: String

            val lines = text.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (line in lines) {
                // The marker lines are compared exactly with the raw value that encode writes, so
                // a marker with anything extra falls through to the field checks and matches none.
                if (("BEGIN:" + vCardBarcode.rawValue()) == line) continue
                if (("END:" + vCardBarcode.rawValue()) == line) continue
                // This matches only a bare "VERSION:". A line such as "VERSION:3.0" passes on and
                // is ignored, since no field prefix below matches it.
                if ("VERSION:" == line) continue
                // Trailing empty pieces are dropped, so "FN:" yields one piece and is skipped by
                // the next check, leaving the field at its default.
                // Only the first ':' separates, so values such as a homepage keep their own.
                val values = line.split(":".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (values.size <= 1) continue
                value = values[1]
                if (line.startsWith("FN:")) {
                    vCardBarcode.name = value
                }
                // Work phone and fax lines start with "TEL;", not "TEL:", so they reach only their
                // own checks below.
                if (line.startsWith("TEL;CELL;VOICE:") || line.startsWith("TEL:")) {
                    vCardBarcode.phone = value
                }
                if (line.startsWith("EMAIL;WORK:") || line.startsWith("EMAIL:")) {
                    vCardBarcode.email = value
                }
                if (line.startsWith("ADR;WORK:")) {
                    vCardBarcode.address = value
                }
                if (line.startsWith("ORG:")) {
                    vCardBarcode.organization = value
                }
                if (line.startsWith("TEL;WORK;VOICE:")) {
                    vCardBarcode.workPhone = value
                }
                if (line.startsWith("TEL;WORK;FAX:")) {
                    vCardBarcode.fax = value
                }
                if (line.startsWith("TITLE:")) {
                    vCardBarcode.title = value
                }
                // A URL line with parameters, such as "URL;type=work:...", also fills url.
                if (line.startsWith("URL:") || line.startsWith("URL;")) {
                    vCardBarcode.url = value
                }
            }

            return vCardBarcode
        }
    }

    constructor(name: String, phone: String, email: String, address: String,
            organization: String?, title: String?, workPhone: String?,
            fax: String?, url: String?) : this(name, phone, email, address) {
        this.organization = organization
        this.title = title
        this.workPhone = workPhone
        this.fax = fax
        this.url = url
    }

    /**
     * Reads strings in writeToParcel's order: name, phone, email and address, then organization,
     * title, workPhone, fax and url. A null in any of the first four throws.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString())

    /**
     * A card is always a vCard, also when the card editor was opened for a scanned MECARD.
     */
    override fun rawValue() = BarcodeType.VCARD.rawValue()

    /**
     * Example: name "Ann", phone "5", empty email and address, and only organization "X" set give
     * the BEGIN line, "VERSION:3.0", "FN:Ann", "TEL;CELL;VOICE:5", "EMAIL;WORK:", "ADR;WORK:",
     * "ORG:X" and the END line. There is no newline after END.
     */
    override fun encode(): String {
        val result = StringBuilder()

        result.append("BEGIN:" + rawValue() + "\n")
        result.append("VERSION:3.0\n")
        result.append("FN:" + name + "\n")
        result.append("TEL;CELL;VOICE:" + phone + "\n")
        result.append("EMAIL;WORK:" + email + "\n")
        result.append("ADR;WORK:" + address + "\n")

        if (!TextUtils.isEmpty(organization)) {
            result.append("ORG:" + organization + "\n")
        }

        if (!TextUtils.isEmpty(workPhone)) {
            result.append("TEL;WORK;VOICE:" + workPhone + "\n")
        }

        if (!TextUtils.isEmpty(fax)) {
            result.append("TEL;WORK;FAX:" + fax + "\n")
        }

        if (!TextUtils.isEmpty(title)) {
            result.append("TITLE:" + title + "\n")
        }

        if (!TextUtils.isEmpty(url)) {
            result.append("URL:" + url + "\n")
        }

        result.append("END:" + rawValue())

        return result.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Joins the four main fields with single spaces, so empty fields leave runs of spaces.
     */
    override fun summary(): String {
        return "$name $phone $email $address"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeString(address)
        parcel.writeString(organization)
        parcel.writeString(title)
        parcel.writeString(workPhone)
        parcel.writeString(fax)
        parcel.writeString(url)
    }

}
