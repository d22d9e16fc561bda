/*
 * Builds an app-store barcode from a single package name entered by the user, optionally prefilled
 * from a MarketBarcode in the launch intent. initViews binds the input, tips text and button and
 * loads the barcode type and existing barcode before calling setupBarcode; onCreate then sets the
 * example hint and tips and restores the package name. submitBarcode rejects an empty name and
 * opens BarcodeShowActivity with the new barcode.
 */
package com.galsato.qrcode.ui.barcode

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.MarketBarcode
import com.galsato.qrcode.toast.ToastUtils

/**
 *
 * MARKET
 */

class MarketBarcodeActivity: BaseBarcodeActivity() {
    lateinit var et_input: EditText
    lateinit var tv_tips: TextView

    lateinit var bt_create: Button

    override val layoutResId: Int
        get() = R.layout.activity_barcode_market

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The hint and tips are set here rather than in initViews, so they rely on initViews
        // having bound et_input and tv_tips during super.onCreate.
        et_input.hint = "com.example.foo"
        tv_tips.setText(R.string.msg_market_tips)

        if (currentBarcode != null && currentBarcode is MarketBarcode) {
            val barcode = currentBarcode as MarketBarcode

            et_input.setText(barcode.packageName)
        }
    }

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.tab_barcode_market)

        et_input = findViewById(R.id.et_input)
        tv_tips = findViewById(R.id.tv_tips)
        bt_create = findViewById(R.id.bt_create)
        bt_create.setOnClickListener { submitBarcode() }

        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)
        setupBarcode()

        console("barcodeType -> ${barcodeType.rawValue()}")
    }

    private fun submitBarcode() {
        // Only surrounding whitespace is removed; the package name is not otherwise checked before
        // MarketBarcode is built.
        val packageId = et_input.text.toString().trim()

        if (TextUtils.isEmpty(packageId)) {
            ToastUtils.makeText(this, R.string.msg_title_input_empty).show()
            return
        }

        val barcode = MarketBarcode(packageId)
        barcode.barcodeType = barcodeType

        val intent = Intent(this, BarcodeShowActivity::class.java)
        // The barcode goes as a Parcelable and its encoded text goes under BARCODE_CODE_KEY, so the
        // next screen receives both forms.
        intent.putExtra(BARCODE_KEY, barcode as Parcelable)
        intent.putExtra(BARCODE_CODE_KEY, barcode.encode())
        startActivity(intent)
    }
}
