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
import com.galsato.qrcode.ui.BaseToolbarActivity
import com.galsato.qrcode.util.AppInfo
import com.galsato.qrcode.util.RequestSigner
import viewmodel.AdviseViewModel
import mvp.BaseView
import mvp.Presenter
import toast.ToastUtil
import config.ApiConfig

class AdviseActivity : BaseToolbarActivity(), View.OnClickListener, BaseView {

    lateinit var etContent: EditText
    lateinit var btSubmit: Button

    lateinit var mViewModel: AdviseViewModel
    lateinit var mPresenter: Presenter<String>

    /**
     * The minimum trimmed length of feedback text. The hint and the rejection toast both format
     * this value, so they stay in step with the check.
     */
    private val minLength: Int = 20
    private val handler = Handler()

    private fun initViews() {
        getTitleView().setText(R.string.title_advise)

        etContent = findViewById<View>(R.id.et_content) as EditText
        val tip = getString(R.string.title_advise_desc) + String.format(getString(R.string.least_characters_prompt), minLength)
        etContent.hint = tip

        btSubmit = findViewById<View>(R.id.bt_submit) as Button
        btSubmit.setOnClickListener(this)

        mViewModel = ViewModelProviders.of(this).get(AdviseViewModel::class.java)
        // LiveData delivers results only while this activity is at least started.
        mViewModel.resultLiveData().observe(this, Observer(this::onViewModelResult))
        mPresenter = Presenter(mViewModel, this)
    }

    private fun onViewModelResult(result: String?) {
        dismissLoading()
        "advise ---> $result"
        // A null or empty result is not treated as success, so the screen stays open. Loading is
        // dismissed either way.
        if (!result.isNullOrEmpty()) {
            ToastUtil.makeText(this, R.string.alert_advise_success).show()
            // The one-second delay lets the success toast show before the screen closes.
            handler.postDelayed(this::goBack, 1000L)
        }
    }

    private fun goBack() {
        onBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_advise
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_submit -> {
                // Trimming every char up to ' ' strips spaces and control characters at both ends.
                // Whitespace-only input therefore becomes empty.
                val content = etContent.text.toString().trim { it <= ' ' }
                val alert = String.format(getString(R.string.least_characters_prompt), minLength)
                // For example, 19 characters after trimming are rejected and 20 are accepted.
                if (!content.isNullOrEmpty() && (content.length >= minLength)) {
                    // The title is always sent empty; only the content comes from the user.
                    submitFeedback("", content)
                } else {
                    Toast.makeText(this, alert, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun submitFeedback(title: String, content: String) {
        val params = HashMap<String, String>()
        params["appKey"] = ApiConfig.appKey().toString()
        params["title"] = title
        params["content"] = content
        params["concatWay"] = "none"
        params["appName"] = getString(R.string.app_name)
        params["appVersion"] = AppInfo.versionName()
        params["platName"] = "Android"
        // Brand, model, SDK level and release are joined with underscores, e.g.
        // "brand_model_33_13".
        params["systemVersion"] =
            Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT + "_" + Build.VERSION.RELEASE

        // 签名
        val uri = ApiConfig.baseUrl() + "/addFeedbackInfo"
        val signed = RequestSigner.sign(uri, params)
        // 加密
        val encrypted = RequestSigner.encrypt(signed, ApiConfig.secret())
        mPresenter.request(encrypted)
    }

    override fun showLoading() {

    }

    override fun showError() {
        ToastUtil.makeText(this, R.string.message_network_error).show()
    }

    override fun hideLoading() {

    }
}
