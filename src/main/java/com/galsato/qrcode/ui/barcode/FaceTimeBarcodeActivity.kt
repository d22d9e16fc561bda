/*
 * Shows the FaceTime barcode screen: initViews sets the title and reads the barcode type and any
 * existing barcode from the launch intent, and onCreate recognizes a FaceTimeBarcode there but
 * fills no fields from it.
 */
package com.galsato.qrcode.ui.barcode

import android.os.Bundle
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.FaceTimeBarcode

/**
 *
 * FACETIME
 */
class FaceTimeBarcodeActivity : BaseBarcodeActivity() {

    override val layoutResId: Int
        get() = R.layout.activity_barcode_facetime

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (currentBarcode != null && currentBarcode is FaceTimeBarcode) {
            val barcode = currentBarcode as FaceTimeBarcode

        }
    }

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.tab_barcode_facetime)

        // Throws if the launching intent has no BarcodeType under BARCODE_TYPE_KEY.
        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)
    }

}
