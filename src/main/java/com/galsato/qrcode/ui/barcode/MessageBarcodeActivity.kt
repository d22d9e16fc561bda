/*
 * Builds an SMS barcode from a phone number and message text, optionally prefilled from an
 * SMSBarcode passed in the launch intent. initViews binds the two fields and the button, then
 * reads the barcode type and existing barcode and calls setupBarcode; onCreate copies that
 * barcode's phone and content into the fields. submitBarcode needs a non-blank phone number,
 * allows empty content, and forwards the barcode and its encoded text to BarcodeShowActivity.
 */
package com.galsato.qrcode.ui.barcode

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.SMSBarcode
import com.galsato.qrcode.toast.ToastUtils

/**
 *
 * MESSAGE
 */
class MessageBarcodeActivity : BaseBarcodeActivity() {

    lateinit var et_phone: EditText
    lateinit var et_content: EditText
    lateinit var bt_create: Button

    override val layoutResId: Int
        get() = R.layout.activity_barcode_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (currentBarcode != null && currentBarcode is SMSBarcode) {
            val barcode = currentBarcode as SMSBarcode

            et_phone.setText(barcode.phone)
            et_content.setText(barcode.content)
        }
    }

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.tab_barcode_message)

        et_phone = findViewById(R.id.et_phone)
        et_content = findViewById(R.id.et_content)
        bt_create = findViewById(R.id.bt_create)
        bt_create.setOnClickListener { submitBarcode() }
        // A missing BarcodeType extra makes this cast throw; a missing barcode extra leaves
        // currentBarcode null and the form empty.
        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)
        setupBarcode()

        console("barcodeType -> ${barcodeType.rawValue()}")
    }

    private fun submitBarcode() {
        val phone = et_phone.text.toString().trim()
        val content = et_content.text.toString().trim()

        // Content may be empty; only a blank number shows the phone-specific message and stops
        // here.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.makeText(this, R.string.msg_title_phone_number_empty).show()
            return
        }

        val barcode = SMSBarcode(phone, content)
        barcode.barcodeType = barcodeType

        val intent = Intent(this, BarcodeShowActivity::class.java)
        intent.putExtra(BARCODE_KEY, barcode as Parcelable)
        intent.putExtra(BARCODE_CODE_KEY, barcode.encode())
        startActivity(intent)

    }
}
