/*
 * Shows the codes passed in the "codes" extra as one block of text and lets the user copy it or
 * save it under a name. initViews joins the codes and fills the text view. The button click checks
 * that text and opens an input dialog, whose OK handler calls saveProduct with the entered name
 * and the whole joined text.
 */
package com.galsato.qrcode.ui

import android.app.Dialog
import android.os.Bundle
import android.text.ClipboardManager
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.kongzue.dialog.v2.InputDialog
import com.galsato.qrcode.R
import com.galsato.qrcode.model.Product
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.toast.ToastUtils

class ScanResultActivity : BaseActivity(), View.OnClickListener {

    override val layoutResId: Int
        get() = R.layout.activity_scan_result

    lateinit var tvText: TextView
    lateinit var btAddRemark: Button

    /**
     * Set from the intent in initViews; its size is stored with each saved product.
     */
    lateinit var codeData: ArrayList<String>


    private fun showRemarkDialog(code: String) {
        val dialog = InputDialog.show(this,
            null,
            getString(R.string.enter_product_name),
            object : com.kongzue.dialog.listener.InputDialogOkButtonClickListener {
                override fun onClick(dialog: Dialog?, text: String?) {
                    // An empty name shows a toast and leaves the dialog open; only a non-empty
                    // name saves and dismisses it.
                    if (null == text || text.isEmpty()) {
                        ToastUtils.showInfo(this@ScanResultActivity, getString(R.string.input_is_empty)).show()
                    } else {
                        saveProduct(text, code)
                        dialog?.dismiss()
                    }
                }
            })
        dialog.setCanCancel(true)
        val data = com.kongzue.dialog.util.InputInfo()
        // Limits the name the dialog accepts to 50 characters.
        data.setMAX_LENGTH(50)
        dialog.setInputInfo(data)
    }

    private fun saveProduct(remark: String, code: String) {
        // The joined text fills both code fields and the number of codes is stored as text, so two
        // scanned codes give "2".
        val product = Product(remark, code, code, BarcodeType.SCAN.rawValue(), codeData.size.toString())
        product.add()
        val msg = getString(R.string.save_successful)
        ToastUtils.success(this@ScanResultActivity, msg).show()
    }

    override fun initViews() {
        super.initViews()
        toolbar.inflateMenu(R.menu.menu_copy)
        toolbar.setOnMenuItemClickListener {

            when (it.itemId) {
                R.id.menu_copy -> {
                    val copyText = tvText.text.toString()
                    // Cast to a nullable type, so if no clipboard service is returned the copy is
                    // skipped but the success toast still shows.
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                    clipboard?.text = copyText
                    val msg = getString(R.string.copied)
                    ToastUtils.success(this@ScanResultActivity, msg).show()
                }
            }
            // Returns true for every menu item, so every click is reported as handled.
            return@setOnMenuItemClickListener true
        }
        tv_title.setText(R.string.scan_result)
        tvText = findViewById(R.id.tv_text)
        btAddRemark = findViewById(R.id.bt_add_remark)
        btAddRemark.setOnClickListener(this)

        // The !! throws if the intent has no "codes" extra.
        codeData = intent.getStringArrayListExtra("codes")!!
        var code = ""
        for (c in codeData) {
            // Each code gets a trailing newline: ["a", "b"] becomes "a\nb\n", and an empty list
            // leaves the text empty.
            code += c + "\n"
        }
        tvText.text = code
    }

    override fun onClick(v: View) {
        val text = tvText.text.toString()
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showInfo(this, getString(R.string.input_is_empty)).show()
            return
        }
        // The dialog receives the whole displayed text, trailing newline included.
        showRemarkDialog(text)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
