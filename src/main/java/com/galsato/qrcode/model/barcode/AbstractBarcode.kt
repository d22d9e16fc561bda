/*
 * Base for parcelable barcode payloads: each subclass passes its BarcodeType, encodes its fields
 * to text, gives a summary and may carry a rendered bitmap.
 */
package com.galsato.qrcode.model.barcode

import android.graphics.Bitmap
import android.os.Parcelable

abstract class AbstractBarcode(barcodeType: BarcodeType): Parcelable {
    var barcodeType = BarcodeType.TEXT
    var bitmap: Bitmap? = null

    init {
        this.barcodeType = barcodeType
    }

    abstract fun encode(): String

    open fun rawValue(): String = barcodeType.rawValue()

    abstract fun summary(): String
}
