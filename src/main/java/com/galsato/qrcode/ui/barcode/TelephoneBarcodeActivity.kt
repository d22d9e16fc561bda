/*
 * Screen for entering a phone number and turning it into a barcode. initViews binds the views and
 * reads the barcode type and any existing barcode from the Intent. onCreate then fills the field
 * from that barcode, and the create button builds a TelephoneBarcode and opens BarcodeShowActivity
 * with it. onCreate uses et_input after super.onCreate, so the views must be bound by then.
 */
package com.galsato.qrcode.ui.barcode

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.TelephoneBarcode
import com.galsato.qrcode.toast.ToastUtils

/**
 * 电话条码的生成类
 */
class TelephoneBarcodeActivity: BaseBarcodeActivity() {

    lateinit var et_input: EditText
    lateinit var bt_create: Button

    /**
     * 生成二维码
     */
    private fun generateCode() {
        // Trimming first means input made only of spaces counts as empty and only shows the prompt
        // toast.
        val content = et_input.text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeText(this, R.string.input_telephone).show()
            return
        }

        val barcode = TelephoneBarcode(content)
        barcode.barcodeType = barcodeType
        val intent = Intent(this, BarcodeShowActivity::class.java)
        intent.putExtra(BARCODE_KEY, barcode)
        // The barcode and its encoded string are sent together, so the next screen gets both the
        // object and the text to render.
        intent.putExtra(BARCODE_CODE_KEY, barcode.encode())
        startActivity(intent)
    }

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.telephone)

        et_input = findViewById(R.id.et_phone)
        bt_create = findViewById(R.id.bt_create)
        bt_create.setOnClickListener { generateCode() }

        val intent = getIntent()
        // The non-null cast throws if the Intent lacks BARCODE_TYPE_KEY, so every caller must
        // supply it.
        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)

    }

    override val layoutResId: Int get() {
       return R.layout.activity_bar_telephone
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The field is filled only when the passed barcode is a TelephoneBarcode; a missing
        // barcode or one of another type leaves it empty.
        if (currentBarcode != null && currentBarcode is TelephoneBarcode) {
            val content = (currentBarcode as TelephoneBarcode).phone
            et_input.setText(content)
        }
    }
}
