/*
 * Shared base for the barcode input screens, holding the chosen barcode type, the barcode handed
 * in by the launching Intent, the Intent extra keys and the on-screen barcode sizes. The
 * subclasses below set barcodeType and currentBarcode from the Intent and pass their own barcodes
 * on under the same keys. setupBarcode copies currentBarcode into sourceBarcode, so it must run
 * after currentBarcode is set.
 */
package com.galsato.qrcode.ui.barcode

import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import com.galsato.qrcode.model.barcode.AbstractBarcode
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.ui.BaseActivity

/**
 * 条码生成页面的基类
 */
open class BaseBarcodeActivity: BaseActivity() {

    /**
     * 条码类型，如文本、网址、条形码等
     */
    var barcodeType: BarcodeType = BarcodeType.TEXT

    /**
     * Assigned only by setupBarcode, as a copy of the currentBarcode reference.
     */
    var sourceBarcode: AbstractBarcode? = null

    /**
     * 由 Intent 传入的条码
     */
    var currentBarcode: AbstractBarcode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun console(msg: String) {
        Log.d(logTag, msg)
    }

    /**
     * 记录由 Intent 传入的条码
     */
    fun setupBarcode() {
        sourceBarcode = currentBarcode
    }

    fun initBarcodeData() {
        setupBarcode()
    }

    companion object {
        val MIN_SIZE = 90
        val MID_SIZE = 180
        val MAX_SIZE = 260

        // 以像素计的条码尺寸
        val minSize: Int
            get() = (MIN_SIZE * Resources.getSystem().displayMetrics.density).toInt()
        /**
         * Each access re-reads the system display density, so at density 2.0 this gives 260 × 2.0
         * = 520 px.
         */
        val maxSize: Int
            get() = (MAX_SIZE * Resources.getSystem().displayMetrics.density).toInt()
        val qrcodeSize: Int
            get() = (MID_SIZE * Resources.getSystem().displayMetrics.density).toInt()

        /**
         * The subclasses send the parcelable barcode under BARCODE_KEY and its encoded string
         * under BARCODE_CODE_KEY, and read the Serializable type from BARCODE_TYPE_KEY.
         */
        val BARCODE_KEY = "barcode"
        val BARCODE_CODE_KEY = "barcode_code"
        val BARCODE_TYPE_KEY = "barcode_type"
    }
}
