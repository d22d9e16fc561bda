/*
 * Shows the about screen. setupViews runs from onCreate: it puts the app name and version into the
 * text view and routes taps on the privacy and agreement rows to onClick, where either row opens
 * the web screen with its default address.
 */
package com.galsato.qrcode.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galsato.qrcode.R
import com.galsato.qrcode.ui.BaseActivity
import com.galsato.qrcode.ui.NormalWebActivity
import com.galsato.qrcode.util.SystemUtil

class AboutActivity : BaseActivity(), View.OnClickListener {

    private var logoView: ImageView? = null
    private lateinit var versionView: TextView

    private fun setupViews() {
        tv_title.setText(R.string.title_about)
        logoView = findViewById(R.id.logo_view)
        versionView = findViewById(R.id.version_view)

        // The label is the app name, then " v", then the version name, so a version name of 1.2.0
        // shows as the app name followed by " v1.2.0".
        val version = getString(R.string.app_name) + " v" + SystemUtil.getVersionName()
        versionView.text = version

        findViewById<View>(R.id.privacy_view).setOnClickListener(this)
        findViewById<View>(R.id.agreement_view).setOnClickListener(this)
    }

    override val layoutResId: Int get() {
        return R.layout.activity_setting_about
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.privacy_view -> NormalWebActivity.startWithDefaultUrl(this)
            R.id.agreement_view -> NormalWebActivity.startWithDefaultUrl(this)
        }
    }
}
