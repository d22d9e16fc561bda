/*
 * Holds an email address plus optional cc, bcc, subject and body, and converts them to and from a
 * single "<raw>:<address>?key:value&..." string. encode appends each present field, with an '&'
 * after every field except body. parse splits that text back into fields. The parcel constructor
 * reads the five strings in the order writeToParcel writes them.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable

class EmailBarcode(var email: String) : AbstractBarcode(
    BarcodeType.EMAIL) {
    var cc: String? = null
    var bcc: String? = null
    var subject: String? = null
    var body: String? = null

    companion object CREATOR : Parcelable.Creator<EmailBarcode> {

        /**
         * Expects "<scheme>:<address>?key:value&key:value". Input without '?' gives only the
         * address.
         */
        fun parse(str: String): EmailBarcode {
            var email = ""
            var cc: String? = null
            var bcc: String? = null
            var subject: String? = null
            var body: String? = null

            if (str.contains("?")) {
                // Splits only at the first '?', so any later '?' stays inside the values.
                val array = str.split("\\?".toRegex(), 2).dropLastWhile { it.isEmpty() }
                if (array.size >= 2) {
                    email = array[0].split(":".toRegex()).dropLastWhile { it.isEmpty() }.let {
                        if(it.size >= 2){
                            it[1]
                        }else{
                            ""
                        }
                    }
                    // Everything after the first '?' is read. Only an '&' before a known key or at
                    // the end separates, so values keep their own ':' and '&'; unknown keys are
                    // ignored.
                    val pairs = array[1].split("&(?=(cc|bcc|subject|body):|$)".toRegex()).dropLastWhile { it.isEmpty() }
                    for (pair in pairs) {
                        // Only the first ':' separates key from value, so "subject:Re: hi" keeps
                        // "Re: hi".
                        val keyValue = pair.split(":".toRegex(), 2).dropLastWhile { it.isEmpty() }
                        if (keyValue.size >= 2) {
                            val v = keyValue[1]
                            when (keyValue[0]) {
                                "cc" -> cc = v
                                "bcc" -> bcc = v
                                "subject" -> subject = v
                                "body" -> body = v
                            }
                        }
                    }
                }
            } else {
                email = str.substringAfter(":")
            }
            return EmailBarcode(email).apply {
                this.cc = cc
                this.bcc = bcc
                this.subject = subject
                this.body = body
            }
        }

        override fun createFromParcel(parcel: Parcel): EmailBarcode {
            return EmailBarcode(parcel)
        }

        override fun newArray(size: Int): Array<EmailBarcode?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only the address must be non-null, because the primary constructor requires it; the four
     * optional strings may come back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
        cc = parcel.readString()
        bcc = parcel.readString()
        subject = parcel.readString()
        body = parcel.readString()
    }

    /**
     * All arguments are non-null, so every optional field is set, and encode writes all four keys
     * even when a value is empty, as in "cc:&".
     */
    constructor(email: String, cc: String, bcc: String, subject: String, body: String): this(email){
        this.email = email
        this.cc = cc
        this.bcc = bcc
        this.subject = subject
        this.body = body
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(email)
        dest.writeString(cc)
        dest.writeString(bcc)
        dest.writeString(subject)
        dest.writeString(body)
    }

    override fun encode(): String {
        val builder = StringBuilder()
        builder.append(rawValue() + ":")
        builder.append("$email?")
        if (cc != null) {
            builder.append("cc:"+cc!!+"&")
        }
        if (bcc != null) {
            builder.append("bcc:"+bcc!!+"&")
        }
        if (subject != null) {
            builder.append("subject:"+subject!!+"&")
        }
        if (body != null) {
            builder.append("body:"+body!!)
        }
        return builder.toString()
    }

    /**
     * A null subject or body becomes empty, so an address alone yields the address followed by two
     * spaces.
     */
    override fun summary() = "$email ${subject?:""} ${body?:""}"
}
