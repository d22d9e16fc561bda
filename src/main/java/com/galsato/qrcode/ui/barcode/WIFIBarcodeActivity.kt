/*
 * Screen for entering a Wi-Fi network name, password and security type and turning them into a
 * barcode. Radio button changes set securityType, and generateCode maps that number to the
 * security string stored in the WIFIBarcode sent to BarcodeShowActivity. initViews reads the type
 * and any existing barcode from the Intent, and onCreate restores the name, password and security
 * choice from it.
 */
package com.galsato.qrcode.ui.barcode

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RadioGroup.OnCheckedChangeListener
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.WIFIBarcode
import com.galsato.qrcode.toast.ToastUtils

/**
 * WIFI二维码的生成类
 */
class WIFIBarcodeActivity: BaseBarcodeActivity(), OnCheckedChangeListener {

    lateinit var et_ssid: EditText
    lateinit var et_ssid_password: EditText
    lateinit var bt_create: Button
    lateinit var rg_type: RadioGroup
    lateinit var rb_wpa: RadioButton
    lateinit var rb_wep: RadioButton
    lateinit var rb_nopass:RadioButton

    /**
     * 0 stands for WPA/WPA2, 1 for WEP and 2 for no password. It starts at 0, matching the WPA
     * button marked selected in initViews.
     */
    private var securityType = 0

    /**
     * 生成二维码
     */
    private fun generateCode() {
        val ssid = et_ssid.text.toString().trim()
        // The password is trimmed but may be empty. Only the network name is required.
        val password = et_ssid_password.text.toString().trim()

        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.makeText(this, R.string.input_ssdi).show()
            return
        }

        // Any value other than 0–2 falls back to "WPA/WPA2", the same as 0.
        val security = when (securityType) {
            0 -> "WPA/WPA2"
            1 -> "WEP"
            2 -> getString(R.string.nopass)
            else -> {
                "WPA/WPA2"
            }
        }

        val barcode = WIFIBarcode(security, ssid, password, false)
        barcode.barcodeType = barcodeType
        val intent = Intent(this, BarcodeShowActivity::class.java)
        intent.putExtra(BARCODE_KEY, barcode)
        intent.putExtra(BARCODE_CODE_KEY, barcode.encode())
        startActivity(intent)
    }

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.input_wifi_info)
        et_ssid = findViewById(R.id.et_ssid)
        et_ssid_password = findViewById(R.id.et_ssid_password)

        val buttonCreate = findViewById<Button>(R.id.bt_create)
        buttonCreate.setOnClickListener { generateCode() }
        bt_create = buttonCreate

        rg_type = findViewById(R.id.rg_type)
        rg_type.setOnCheckedChangeListener(this)

        rb_wpa = findViewById(R.id.rb_wpa)
        // This sets only the view's selected look and not the RadioGroup's checked state, so no
        // change event fires and securityType keeps its default 0.
        rb_wpa.isSelected = true
        rb_wep = findViewById(R.id.rb_wep)
        rb_nopass = findViewById(R.id.rb_nopass)

        val intent = getIntent()
        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)
    }

    override val layoutResId: Int get() {
        return R.layout.activity_bar_wifi
    }

    /**
     * All three selected flags are cleared and then only the checked button's flag is set. An id
     * not listed leaves all three unselected and securityType unchanged.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        rb_wpa.isSelected = false
        rb_wep.isSelected = false
        rb_nopass.isSelected = false
        when (checkedId) {
            R.id.rb_wpa -> {
                securityType = 0
                rb_wpa.isSelected = true
            }
            R.id.rb_wep -> {
                securityType = 1
                rb_wep.isSelected = true
            }
            R.id.rb_nopass -> {
                securityType = 2
                rb_nopass.isSelected = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a WIFIBarcode fills the fields. Any other or missing barcode leaves them empty.
        if (currentBarcode != null && currentBarcode is WIFIBarcode) {
            val barcode = currentBarcode as WIFIBarcode
            val ssid = barcode.ssid
            et_ssid.setText(ssid)

            val password = barcode.password
            et_ssid_password.setText(password)

            // rg_type.check fires onCheckedChanged, which also updates securityType, so making the
            // barcode again keeps the restored security. An empty string counts as no password,
            // and an unknown string leaves the radio state untouched.
            when (barcode.securityType) {
                "WPA/WPA2" -> rg_type.check(rb_wpa.id)
                "WEP" -> rg_type.check(rb_wep.id)
                "", getString(R.string.nopass) -> rg_type.check(rb_nopass.id)
            }
        }
    }
}
