package com.galsato.qrcode.ui.barcode

import android.os.Bundle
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

    var sourceBarcode: AbstractBarcode? = null

    /**
     * 由 Intent 传入的条码
     */
    var currentBarcode: AbstractBarcode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Intent extra keys shared by every generator screen and BarcodeShowActivity. The sender and
     * the receiver must use the same strings.
     */
    companion object {
        val MIN_SIZE = 90
        val MID_SIZE = 180
        val MAX_SIZE = 260

        val BARCODE_KEY = "barcode"
        val BARCODE_CODE_KEY = "barcode_code"
        val BARCODE_TYPE_KEY = "barcode_type"
    }
}
