/*
 * One input screen shared by the text, website, app store, market and linear barcode types.
 * initViews binds the views and reads the type and any existing barcode from the Intent. onCreate
 * then picks the title, hint and tip for that type and fills the field from a passed TextBarcode.
 * The create button wraps the trimmed input in a TextBarcode tagged with the same type, so one
 * TextBarcode class serves all five types.
 */
package com.galsato.qrcode.ui.barcode

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.TextBarcode
import com.galsato.qrcode.toast.ToastUtils

/**
 * 文本二维码的生成类
 */
class TextBarcodeActivity: BaseBarcodeActivity() {

    lateinit var et_input: EditText
    lateinit var tv_tips: TextView
    lateinit var bt_create: Button

    /**
     * 生成二维码
     */
    private fun generateCode() {
        // Spaces around the input are dropped before the empty check and before encoding, so "
        // abc " is encoded as "abc".
        val inputString = et_input.text.toString().trim()
        if (TextUtils.isEmpty(inputString)) {
            ToastUtils.makeText(this, R.string.input_text).show()
            return
        }

        val barcode = TextBarcode(inputString)
        // The type read from the Intent is copied onto the barcode, which tells
        // BarcodeShowActivity which of the five types to treat it as.
        barcode.barcodeType = barcodeType
        val intent = Intent(this, BarcodeShowActivity::class.java)
        intent.putExtra(BARCODE_KEY, barcode)
        intent.putExtra(BARCODE_CODE_KEY, barcode.encode())
        startActivity(intent)
    }

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.qrcode_text)

        et_input = findViewById(R.id.et_code_input)
        tv_tips = findViewById(R.id.tv_tips)
        bt_create = findViewById(R.id.bt_create)
        bt_create.setOnClickListener { generateCode() }

        val intent = getIntent()
        // The non-null cast throws if BARCODE_TYPE_KEY is missing from the Intent.
        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)
    }

    override val layoutResId: Int get() {
        return R.layout.activity_bar_text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This replaces the title that initViews set for the five listed types. Any other type
        // keeps that title and the layout's own hint and tip.
        when (barcodeType) {
            BarcodeType.TEXT -> {
                tv_title.text = getString(R.string.text)
                et_input.hint = "text..."
                tv_tips.setText(R.string.bar_text_tip)
            }
            BarcodeType.HTTP -> {
                tv_title.text = getString(R.string.website)
                et_input.hint = "http(s)://..."
                tv_tips.setText(R.string.http_tip)
            }
            BarcodeType.APPSTORE ->  {
                tv_title.text = getString(R.string.market)
                et_input.hint = "APP ID"
                tv_tips.setText(R.string.app_store_tip)
            }
            BarcodeType.MARKET -> {
                tv_title.text = getString(R.string.publisher)
                et_input.hint = "com.example.foo"
                tv_tips.setText(R.string.android_market_tip)
            }
            BarcodeType.BARCODE -> {
                tv_title.text = getString(R.string.barcode)
                et_input.hint = "1235..."
                tv_tips.setText(R.string.barcode_tip)
            }
            else -> {}
        }

        // Only a TextBarcode fills the field. A null or differently typed barcode leaves the input
        // empty whatever barcodeType is.
        if (currentBarcode != null && currentBarcode is TextBarcode) {
            val content = (currentBarcode as TextBarcode).content
            et_input.setText(content)
        }
    }
}
