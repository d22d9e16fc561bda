/*
 * Sends user feedback to the server. initViews wires the text box and submit button, and builds an
 * HttpRequestTask around a StringViewModel whose text is observed. onClick checks the trimmed text
 * against minLength, then submitFeedback builds and signs the URL for the task. A non-empty result
 * shows a success toast and leaves the screen a second later.
 */
package com.galsato.qrcode.ui.setting

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.galsato.qrcode.R
import com.galsato.qrcode.ui.BaseActivity
import com.galsato.qrcode.util.SystemUtil
import com.galsato.qrcode.util.UrlUtils
import com.galsato.qrcode.model.viewmodel.StringViewModel
import com.galsato.qrcode.network.ScanListener
import com.galsato.qrcode.network.HttpRequestTask
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.prefs.AppConfig

class AdviseActivity : BaseActivity(), View.OnClickListener, ScanListener {

    lateinit var etContent: EditText
    lateinit var btSubmit: Button

    lateinit var mViewModel: StringViewModel
    lateinit var mPresenter: HttpRequestTask<String>

    /**
     * Minimum count of trimmed characters, also formatted into the hint and into the warning
     * toast.
     */
    private val minLength: Int = 20
    private val handler = Handler()

    override fun initViews() {
        super.initViews()
        tv_title.setText(R.string.title_advise)

        etContent = findViewById(R.id.et_content)
        val tip = getString(R.string.title_advise_desc) + String.format(getString(R.string.least_characters_prompt), minLength)
        etContent.hint = tip

        btSubmit = findViewById(R.id.bt_submit)
        btSubmit.setOnClickListener(this)

        mViewModel = ViewModelProviders.of(this).get(StringViewModel::class.java)
        // Strings posted to the view model's text reach onViewModelResult through this observer
        // while the activity is active.
        mViewModel.text.observe(this, Observer(this::onViewModelResult))
        mPresenter = HttpRequestTask(mViewModel, this)
    }

    /**
     * Any result, even null or empty, ends the progress state through onStopScan, but only a
     * non-empty string counts as success.
     */
    private fun onViewModelResult(result: String?) {
        onStopScan()
        if (!result.isNullOrEmpty()) {
            ToastUtils.makeText(this, R.string.alert_advise_success).show()
            // The one-second delay lets the toast show before goBack calls onBackPressed.
            handler.postDelayed(this::goBack, 1000L)
        }
    }

    private fun goBack() {
        onBackPressed()
    }

    override val layoutResId: Int get() {
        return R.layout.activity_setting_advise
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_submit -> {
                // Trims every char at or below a space at both ends, so "  abc  " counts as 3
                // characters and fails against the minimum of 20.
                val content = etContent.text.toString().trim { it <= ' ' }
                val alert = String.format(getString(R.string.least_characters_prompt), minLength)
                if (!content.isNullOrEmpty() && (content.length >= minLength)) {
                    // The title is sent empty, so only the body carries the feedback.
                    submitFeedback("", content)
                } else {
                    Toast.makeText(this, alert, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun submitFeedback(title: String, content: String) {
        val params = HashMap<String, String?>()
        params["appKey"] = AppConfig.appKey
        params["title"] = title
        params["content"] = content
        params["concatWay"] = "none"
        params["appName"] = getString(R.string.app_name)
        params["appVersion"] = SystemUtil.getVersionName()
        params["platName"] = "Android"
        // Joins brand, model, SDK level and release with underscores, in that order.
        params["systemVersion"] =
            Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE

        // 签名
        val uri = AppConfig.baseUrl + "/addFeedbackInfo"
        val url = UrlUtils.buildUrl(uri, params)
        // 加密
        val signedUrl = UrlUtils.signUrl(url, AppConfig.apiKey)
        mPresenter.fetch(signedUrl)
    }

    override fun onReset() {

    }

    override fun onStartScan() {
        ToastUtils.makeText(this, R.string.message_network_error).show()
    }

    override fun onStopScan() {

    }
}
