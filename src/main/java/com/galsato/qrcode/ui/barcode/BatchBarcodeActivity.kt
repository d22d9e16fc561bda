/*
 * Builds a batch of sequential barcodes from a start number, step, count, optional prefix and
 * suffix, a fixed digit width and hex and uppercase switches, and previews the first codes while
 * the user types. Every text edit, switch toggle and picker choice calls generateBarcode, which
 * parses and checks the fields, builds a BatchBarcode and writes a short preview into tvTip. The
 * create button calls the same method with needOpen set, so invalid input then shows a toast and
 * valid input opens BarcodeShowActivity. onCreate must fill placeholderList before the picker is
 * built and before saved values are restored, because both of those paths read it.
 */
package com.galsato.qrcode.ui.barcode

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.OptionsPickerView
import com.kyleduo.switchbutton.SwitchButton
import com.galsato.qrcode.R
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.BatchBarcode
import com.galsato.qrcode.toast.ToastUtils

/**
 * 批量生成
 */
class BatchBarcodeActivity : BaseBarcodeActivity(), View.OnClickListener, TextWatcher {
    override val layoutResId: Int
        get() = R.layout.activity_barcode_batch

    lateinit var etStartNumber: EditText
    lateinit var etStep: EditText
    lateinit var etCount: EditText
    lateinit var etPrefix: EditText
    lateinit var etSuffix: EditText
    lateinit var btCreate: Button
    lateinit var switchHex: SwitchButton
    lateinit var switchCapital: SwitchButton
    lateinit var tvPlaceholder: TextView
    lateinit var tvTip: TextView
    lateinit var optionsPickerView: OptionsPickerView<String>
    /**
     * Index into placeholderList, where 0 means no fixed width and any other index names a width
     * parsed from that entry.
     */
    private var selectedPlaceholder: Int = 0
    /**
     * Entry 0 is a text label and the remaining entries are digit strings that generateBarcode
     * parses to Long.
     */
    lateinit var placeholderList: List<String>

    private fun setupViews() {
        val activity = this
        tv_title.setText(R.string.batch_generate)

        etStartNumber = findViewById(R.id.et_start_number)
        etStep = findViewById(R.id.et_step)
        etCount = findViewById(R.id.et_count)
        etPrefix = findViewById(R.id.et_prefix)
        etSuffix = findViewById(R.id.et_suffix)
        btCreate = findViewById(R.id.bt_create)
        switchHex = findViewById(R.id.switch_hex)
        switchCapital = findViewById(R.id.switch_capital)
        tvPlaceholder = findViewById(R.id.tv_placeholder)
        tvTip = findViewById(R.id.tv_tip)

        etStartNumber.addTextChangedListener(activity)
        etStep.addTextChangedListener(activity)
        etCount.addTextChangedListener(activity)
        etPrefix.addTextChangedListener(activity)
        etSuffix.addTextChangedListener(activity)

        switchHex.setOnCheckedChangeListener { _, _ -> generateBarcode() }
        switchCapital.setOnCheckedChangeListener { _, _ -> generateBarcode() }

        tvPlaceholder.setOnClickListener(activity)
        btCreate.setOnClickListener(activity)

        // The launching intent must carry a BarcodeType under BARCODE_TYPE_KEY. The non-null cast
        // throws if it is absent.
        barcodeType = intent.getSerializableExtra(BARCODE_TYPE_KEY) as BarcodeType
        // Stays null when the intent carries no barcode, and the fields then start empty.
        currentBarcode = intent.getParcelableExtra(BARCODE_KEY)
    }

    private fun showPlaceholderPicker() {
        // The list has a single level, so only options1 matters; a choice updates the label and
        // rebuilds the preview.
        val builder = OptionsPickerView.Builder(this, OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            selectedPlaceholder = options1
            tvPlaceholder.text = placeholderList[selectedPlaceholder]
            generateBarcode()
        })
        builder.setSubmitText(getString(R.string.ok))//确定按钮文字
            .setCancelText(getString(R.string.cancel))//取消按钮文字
            .setSubCalSize(16)
            .setTitleSize(16)//标题文字大小
            .setTitleColor(ContextCompat.getColor(this, R.color.colorPrimary))//标题文字颜色
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorPrimary))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(this, R.color.colorPrimary))//取消按钮文字颜色
            .setContentTextSize(16)//滚轮文字大小
            .setLinkage(false)
            .isCenterLabel(false)
            .setSelectOptions(0)
            .setOutSideCancelable(false)
            .isDialog(false)
        optionsPickerView = builder.build()
        // Reads placeholderList, so that list must already be assigned when this runs.
        optionsPickerView.setPicker(placeholderList)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()

        // The label must stay at index 0, because generateBarcode treats index 0 as width 1 and
        // parses every other entry: index 3 gives "4" and a padding of 4.
        placeholderList = listOf(
            getString(R.string.not_fixed),
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20"
        )

        showPlaceholderPicker()
        // Each setText fires afterTextChanged, so the preview is rebuilt once per restored field;
        // a null prefix or suffix becomes an empty field.
        if (currentBarcode is BatchBarcode) {
            val barcode: BatchBarcode = currentBarcode as BatchBarcode
            etStartNumber.setText(barcode.start.toString())
            etStep.setText(barcode.step.toString())
            etCount.setText(barcode.count.toString())
            etPrefix.setText(if (barcode.prefix == null) "" else barcode.prefix)
            etSuffix.setText(if (barcode.suffix == null) "" else barcode.suffix)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * The only TextWatcher callback in use, and all five fields share it.
     */
    override fun afterTextChanged(s: Editable?) {
        generateBarcode()
    }

    /**
     * needOpen separates the silent live preview from the create button, which also reports bad
     * input and opens the result.
     */
    private fun generateBarcode(needOpen: Boolean = false) {
        // These defaults make an empty or non-numeric field fail the checks below, because start
        // -1, step 0 and count 0 each return early.
        var startNumber = -1
        try {
            startNumber = etStartNumber.text.toString().trim().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var step = 0
        try {
            step = etStep.text.toString().trim().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var count = 0
        try {
            count = etCount.text.toString().trim().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val prefix = etPrefix.text.toString().trim()
        val suffix = etSuffix.text.toString().trim()
        // A width of 1 is used while the "not fixed" entry is selected.
        var placeholder: Long = 1
        if (selectedPlaceholder != 0) {
            placeholder = placeholderList[selectedPlaceholder].toLong()
        }

        val hex = switchHex.isChecked
        // Passed to BatchBarcode as its fourth argument, 3 with the hex switch on and 0 with it
        // off.
        var maxValue = 0
        if (hex) {
            maxValue = 3
        }
        val capital = switchCapital.isChecked

        if (startNumber < 0) {
            if (needOpen) {
                ToastUtils.makeText(this, R.string.input_invalid).show()
            }
            return
        }

        if (step < 1) {
            if (needOpen) {
                ToastUtils.makeText(this, R.string.input_invalid).show()
            }
            return
        }

        if (count < 1) {
            if (needOpen) {
                ToastUtils.makeText(this, R.string.input_invalid).show()
            }
            return
        }

        // Caps the batch size, so a count of 5000 builds 1000 codes.
        if (count > 1000) {
            count = 1000
        }

        val barcode = BatchBarcode(startNumber, count, step, maxValue, prefix, suffix)
        barcode.barcodeType = barcodeType
        barcode.uppercase = capital
        barcode.padding = placeholder
        val results = barcode.generateCodes()
        // The preview holds one or two codes followed by "...", whatever the count.
        var content = results[0] + "\n"
        if (results.size >= 2) {
            content += results[1] + "\n"
        }
        content += "..."
        tvTip.text = content
        if (needOpen) {
            // The barcode goes along as a parcelable extra together with its encoded string.
            val intent = Intent(this@BatchBarcodeActivity, BarcodeShowActivity::class.java)
            intent.putExtra(BARCODE_KEY, barcode)
            intent.putExtra(BARCODE_CODE_KEY, barcode.encode())
            startActivity(intent)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_placeholder -> {
                // A focused EditText is passed to hideInput before the picker appears.
                val focusView = window.decorView.findFocus()
                if (focusView is EditText) {
                    hideInput(focusView)
                }
                optionsPickerView.show()
            }
            R.id.bt_create -> {
                generateBarcode(true)
            }
        }
    }
}
