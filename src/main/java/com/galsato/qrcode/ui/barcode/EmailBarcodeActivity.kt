/*
 * Builds an email barcode from a form with recipient, CC, BCC, subject and body, optionally
 * prefilled from an EmailBarcode in the launch intent. initViews binds the views, marks the four
 * secondary fields as optional in their hints, and reads the barcode type and existing barcode
 * from the intent before calling setupBarcode; onCreate then fills the fields from that barcode.
 * submitBarcode requires only the recipient and forwards the barcode and its encoded text to
 * BarcodeShowActivity.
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
import com.galsato.qrcode.model.barcode.EmailBarcode
import com.galsato.qrcode.toast.ToastUtils

/**
 *
 * EMAIL
 */
class EmailBarcodeActivity : BaseBarcodeActivity() {

    lateinit var et_email: EditText
    lateinit var et_email_bcc: EditText
    lateinit var et_email_cc: EditText
    lateinit var et_subject: EditText
    lateinit var et_content: EditText

    lateinit var bt_create: Button

    override val layoutResId: Int
        get() = R.layout.activity_barcode_email

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, which must have bound the fields through initViews; any other
        // barcode type or none leaves the form blank.
        if (currentBarcode != null && currentBarcode is EmailBarcode) {
            val barcode = currentBarcode as EmailBarcode
            et_email.setText(barcode.email)
            et_email_cc.setText(barcode.cc)
            et_email_bcc.setText(barcode.bcc)
            et_subject.setText(barcode.subject)
            et_content.setText(barcode.body)
        }
    }

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.tab_barcode_email)

        et_email = findViewById(R.id.et_email)
        et_email_cc = findViewById(R.id.et_email_cc)
        et_email_bcc = findViewById(R.id.et_email_bcc)
        et_subject = findViewById(R.id.et_subject)
        et_content = findViewById(R.id.et_content)
        bt_create = findViewById(R.id.bt_create)
        bt_create.setOnClickListener { submitBarcode() }

        // Each hint joins the field's label and the optional marker with parentheses, so with
        // strings A and B the hint reads A(B), with no space before the bracket.
        et_email_cc.hint = getString(R.string.tip_email_cc) + "(" + getString(R.string.hint_optional) + ")"
        et_email_bcc.hint = getString(R.string.tip_email_bcc) + "(" + getString(R.string.hint_optional) + ")"
        et_subject.hint = getString(R.string.tip_subject) + "(" + getString(R.string.hint_optional) + ")"
        et_content.hint = getString(R.string.tip_content) + "(" + getString(R.string.hint_optional) + ")"

        // A missing BarcodeType extra makes this cast throw, while a missing barcode extra just
        // leaves currentBarcode null.
        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)
        setupBarcode()

        console("barcodeType -> ${barcodeType.rawValue()}")
    }


    private fun submitBarcode() {
        val email = et_email.text.toString().trim()
        val emailCc = et_email_cc.text.toString().trim()
        val emailBcc = et_email_bcc.text.toString().trim()
        val subject = et_subject.text.toString().trim()
        val content = et_content.text.toString().trim()

        // Only the recipient is checked; an empty CC, BCC, subject or body goes into EmailBarcode
        // as an empty string.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.makeText(this, R.string.msg_title_input_empty).show()
            return
        }

        val barcode = EmailBarcode(email, emailCc, emailBcc, subject, content)
        barcode.barcodeType = barcodeType

        val intent = Intent(this, BarcodeShowActivity::class.java)
        intent.putExtra(BARCODE_KEY, barcode as Parcelable)
        intent.putExtra(BARCODE_CODE_KEY, barcode.encode())
        startActivity(intent)
    }
}
