/*
 * Shows the feedback screen. setupViews runs from onCreate to set the title and the row listener,
 * and a tap on the feedback row opens the fixed support page in the in-app web screen under the
 * feedback title.
 */
package com.galsato.qrcode.ui.setting

import android.os.Bundle
import android.view.View
import com.galsato.qrcode.R
import com.galsato.qrcode.ui.BaseActivity
import com.galsato.qrcode.ui.NormalWebActivity

class FeedbackActivity : BaseActivity() {

    private fun onFeedbackClick(v: View) {
        val title = getString(R.string.setting_feedback)
        val uri = "https://support.qq.com/product/PRODUCT_ID"
        NormalWebActivity.start(this, uri, title)
    }

    fun setupViews() {
        tv_title.setText(R.string.setting_feedback)

        findViewById<View>(R.id.feedback_view).setOnClickListener {
            onFeedbackClick(it)
        }

    }

    override val layoutResId: Int get() {
        return R.layout.activity_feedback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }
}
