/*
 * Collects contact-card details in a form, prefills it from a VCardBarcode passed in the launch
 * intent, and turns a valid submission into a VCardBarcode that is handed to BarcodeShowActivity.
 * initViews binds the nine text fields and the button, reads the barcode type and any existing
 * barcode from the intent, and calls setupBarcode; onCreate then copies the existing card's values
 * into the fields. Pressing create runs submitBarcode, which trims every field, requires the first
 * four, and starts the display screen with both the barcode object and its encoded text.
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
import com.galsato.qrcode.model.barcode.VCardBarcode
import com.galsato.qrcode.toast.ToastUtils

/**
 *
 * CARD
 */
class CardBarcodeActivity : BaseBarcodeActivity() {
    /**
     * Personal contact fields; name, phone, email and address are the four that submitBarcode
     * requires before building a card.
     */
    lateinit var et_fullname: EditText
    lateinit var et_phone: EditText
    lateinit var et_email: EditText
    lateinit var et_address: EditText

    /**
     * Work fields, all optional on submit; an empty one is passed to VCardBarcode as an empty
     * string.
     */
    lateinit var et_company: EditText
    lateinit var et_phone_work: EditText
    lateinit var et_fax: EditText
    lateinit var et_work_title: EditText
    lateinit var et_homepage: EditText

    lateinit var bt_create: Button

    override val layoutResId: Int
        get() = R.layout.activity_barcode_card

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These fields are read right after super.onCreate, so initViews must already have
        // assigned them by then or the lateinit access throws; prefilling happens only when the
        // intent carried a VCardBarcode, and any other barcode or none leaves the form blank.
        if (currentBarcode != null && currentBarcode is VCardBarcode) {
            val card = currentBarcode as VCardBarcode

            et_fullname.setText(card.name)
            et_phone.setText(card.phone)
            et_email.setText(card.email)
            et_address.setText(card.address)

            et_company.setText(card.organization)
            et_phone_work.setText(card.workPhone)
            et_fax.setText(card.fax)
            et_work_title.setText(card.title)
            et_homepage.setText(card.url)
        }
    }

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.tab_barcode_card)

        et_fullname = findViewById(R.id.et_fullname)
        et_phone = findViewById(R.id.et_phone)
        et_email = findViewById(R.id.et_email)
        et_address = findViewById(R.id.et_address)
        et_company = findViewById(R.id.et_company)
        et_phone_work = findViewById(R.id.et_phone_work)
        et_fax = findViewById(R.id.et_fax)
        et_work_title = findViewById(R.id.et_work_title)
        et_homepage = findViewById(R.id.et_homepage)
        bt_create = findViewById(R.id.bt_create)
        bt_create.setOnClickListener { submitBarcode() }

        // The launching intent must carry a BarcodeType under BARCODE_TYPE_KEY. The non-null cast
        // throws if that extra is absent.
        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)
        setupBarcode()

        console("barcodeType -> ${barcodeType.rawValue()}")
    }

    private fun submitBarcode() {
        val fullName = et_fullname.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        val email = et_email.text.toString().trim()
        val address = et_address.text.toString().trim()
        val company = et_company.text.toString().trim()
        val workPhone = et_phone_work.text.toString().trim()
        val fax = et_fax.text.toString().trim()
        val title = et_work_title.text.toString().trim()
        val homepage = et_homepage.text.toString().trim()

        // Fields are trimmed first, so one holding only spaces counts as empty and blocks
        // submission.
        if (TextUtils.isEmpty(fullName) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(email) || TextUtils.isEmpty(address)) {
            ToastUtils.makeText(this, R.string.msg_title_message_empty).show()
            return
        }

        // The constructor takes title before workPhone, unlike the form order; swapping these
        // arguments would put the job title in the work phone slot.
        val barcode = VCardBarcode(fullName, phone, email, address, company, title, workPhone, fax, homepage)
        barcode.barcodeType = barcodeType

        val intent = Intent(this, BarcodeShowActivity::class.java)
        // The cast selects the Parcelable overload of putExtra. The encoded text is sent
        // separately under BARCODE_CODE_KEY.
        intent.putExtra(BARCODE_KEY, barcode as Parcelable)
        intent.putExtra(BARCODE_CODE_KEY, barcode.encode())
        startActivity(intent)
    }
}
