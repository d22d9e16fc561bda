/*
 * Collects written feedback, checks that it reaches a minimum length and sends it as a signed
 * request. The click handler validates the text and calls submitAdvice, which builds the query and
 * hands it to HttpRequestTask. The reply comes back through the StringViewModel's LiveData to
 * onSubmitResult, while the ScanListener callbacks show and dismiss the wait dialog. A non-empty
 * reply shows a success toast and closes the screen a second later.
 */
package com.galsato.qrcode.ui

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import com.kongzue.dialog.v2.WaitDialog
import com.galsato.qrcode.model.viewmodel.StringViewModel
import com.galsato.qrcode.network.HttpRequestTask
import com.galsato.qrcode.network.ScanListener
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.util.SystemUtil
import com.galsato.qrcode.util.UrlUtils

import com.galsato.qrcode.R

class AdviseActivity : BaseActivity(), View.OnClickListener, ScanListener {

    lateinit var et_content: EditText
    lateinit var bt_submit: Button

    lateinit var mViewModel: StringViewModel

    /**
     * Minimum trimmed length in UTF-16 chars, also filled into the hint and the rejection toast.
     */
    private val minLength = 20

    private val handler = Handler()

    lateinit var mPresenter: HttpRequestTask<String>

    override val layoutResId: Int get() {
        return R.layout.activity_advise
    }

    private fun setupViews() {
        tv_title.setText(R.string.example_advice)
        et_content = findViewById(R.id.adviseContentEt)
        var advice = getString(R.string.advice)
        val promptFormat = getString(R.string.least_characters_prompt)
        advice += String.format(promptFormat, minLength)
        et_content.hint = advice

        bt_submit = findViewById(R.id.adviseSubmitBtn)
        bt_submit.setOnClickListener(this)


        // The view model must exist before HttpRequestTask is built with it, and the observer is
        // registered before any fetch; LiveData delivers the reply to onSubmitResult only while
        // the activity is at least started.
        mViewModel = ViewModelProviders.of(this).get(StringViewModel::class.java)
        mViewModel.text.observe(this, { result -> onSubmitResult(result) })
        mPresenter = HttpRequestTask(mViewModel, this)
    }

    private fun onSubmitResult(result: String?) {
        onStopScan()
        // A null or empty reply only dismisses the dialog, with no message, leaving the user on
        // this screen.
        if (result == null || result.isEmpty()) {
            return
        }
        ToastUtils.makeText(this, R.string.submit_success).show()
        // The one-second delay lets the success toast appear before onBackPressed leaves the
        // screen.
        handler.postDelayed({ goBack() }, 1000)
    }

    private fun goBack() {
        onBackPressed()
    }

    fun submitAdvice(title: String, content: String) {
        val args = HashMap<String, String?>()
        args["appKey"] = AppConfig.appKey
        args["title"] = title
        args["content"] = content
        args["concatWay"] = "none"

        val appName = getString(R.string.app_name)
        args["appName"] = appName
        args["appVersion"] = SystemUtil.getVersionName()
        args["platName"] = "Android"
        // For example, SDK 33 with release 13 gives the brand, the model, then 33 and 13, joined
        // by underscores.
        args["systemVersion"] = "${Build.BRAND}_${Build.MODEL}_${Build.VERSION.SDK_INT}_${Build.VERSION.RELEASE}"
        val url = UrlUtils.buildUrl(AppConfig.baseUrl + "/addFeedbackInfo", args)
        // The signed URL, not the plain one, is the one fetched.
        val signedUrl = UrlUtils.signUrl(url, AppConfig.apiKey)
        mPresenter.fetch(signedUrl)
    }

    /**
     * onReset shows the wait dialog, while onStartScan and onStopScan both dismiss it.
     */
    override fun onReset() {
        WaitDialog.show(this)
    }

    override fun onStartScan() {
        WaitDialog.dismiss()
        ToastUtils.makeText(this, R.string.scan_begin).show()
    }

    override fun onStopScan() {
        WaitDialog.dismiss()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.adviseSubmitBtn -> {
                // The trim drops every char up to and including space at both ends, so "   hello
                // " counts as 5 chars and is rejected.
                val text = et_content.text.toString().trim { it <= ' ' }
                val promptFormat = getString(R.string.least_characters_prompt)
                val prompt = String.format(promptFormat, minLength)
                if (TextUtils.isEmpty(text) || text.length < minLength) {
                    Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show()
                    return
                }
                // The title is always empty from this screen; only the content carries the user's
                // text.
                submitAdvice("", text)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }
}
