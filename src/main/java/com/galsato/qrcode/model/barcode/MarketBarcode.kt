/*
 * Holds an app package name and writes it as rawValue followed by "://details?id=" and the name.
 * MarketCreator.parse recovers the name from such text, and Parcel support writes and reads that
 * single string.
 */
package com.galsato.qrcode.model.barcode

import android.os.Parcel
import android.os.Parcelable

/**
 * market type
 */
class MarketBarcode @JvmOverloads constructor(var packageName: String = "") : AbstractBarcode(BarcodeType.MARKET) {

    override fun encode(): String {
        return this.rawValue() + "://details?id=" + packageName
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun summary(): String {
        return packageName
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(packageName)
    }

    constructor(parcel: Parcel) : this() {
        this.packageName = parcel.readString()!!
    }

    class MarketCreator : Parcelable.Creator<MarketBarcode> {

        override fun createFromParcel(source: Parcel): MarketBarcode {
            return MarketBarcode(source)
        }

        override fun newArray(size: Int): Array<MarketBarcode?> {
            return arrayOfNulls(size)
        }

        fun parse(text: String): MarketBarcode {
            val barcode = MarketBarcode()
            val values = text.split("\\?id=".toRegex()).dropLastWhile { it.isEmpty() }
            if (values.size > 1) {
                barcode.packageName = values[1]
            }
            return barcode
        }
    }

    companion object {

        @JvmField
        val CREATOR = MarketCreator()
    }
}
