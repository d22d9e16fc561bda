/*
 * Shows the calendar barcode screen. The toolbar gets a close icon, white title text and a back
 * action, then the barcode type and any existing barcode are read from the intent before
 * initBarcodeData runs.
 */
package com.galsato.qrcode.ui.barcode

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.CalendarBarcode

class CalendarBarcodeActivity : BaseBarcodeActivity() {
    override val layoutResId: Int
        get() = R.layout.activity_barcode_calendar


    private fun setupViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_close_white)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white))
        // The close icon leaves the screen through onBackPressed.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        findViewById<TextView>(R.id.tv_title).setText(R.string.calendar)

        // The non-null cast throws if the intent lacks BARCODE_TYPE_KEY.
        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        // Null when the intent carries no barcode.
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)

        // Runs only after barcodeType and currentBarcode have both been set from the intent.
        initBarcodeData()

        "barcodeType -> " + barcodeType.rawValue()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupViews()

        if (currentBarcode is CalendarBarcode) {
            val barcode = currentBarcode as CalendarBarcode
        }
    }
}
