/*
 * Carries an event subject and start and end times as longs, and encodes them as SUMMARY, DTSTART
 * and DTEND lines between BEGIN and END markers. The parcel constructor reads the three values in
 * the order writeToParcel writes them.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable

class CalendarBarcode(private val subject: String = "",
                      private val startTime: Long = 0,
                      private val endTime: Long = 0) : AbstractBarcode(
    BarcodeType.CALENDAR) {
    companion object CREATOR : Parcelable.Creator<CalendarBarcode> {
        override fun createFromParcel(parcel: Parcel): CalendarBarcode {
            return CalendarBarcode(parcel)
        }

        override fun newArray(size: Int): Array<CalendarBarcode?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The subject is a non-null String, so writeToParcel always writes a non-null string, which
     * the !! here depends on.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(subject)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }

    override fun encode(): String {
        val builder = java.lang.StringBuilder()
        builder.append("BEGIN:" + rawValue() + "\n")
        //SUMMARY:事件标题
        builder.append("SUMMARY:$subject\n")
        // Times are written as their raw numbers, not as formatted dates, so the defaults give
        // "DTSTART:0".
        builder.append("DTSTART:$startTime\n")
        builder.append("DTEND:$endTime\n")
        builder.append("END:" + rawValue())
        return builder.toString()
    }

    /**
     * The summary is the subject alone.
     */
    override fun summary() = subject
}
