package com.galsato.qrcode.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galsato.qrcode.R
import com.galsato.qrcode.ui.BaseToolbarActivity
import com.galsato.qrcode.ui.NormalWebActivity
import com.galsato.qrcode.util.AppInfo

/**
 * Both legal links share this one click handler and are told apart by view id.
 */
class AboutActivity : BaseToolbarActivity(), View.OnClickListener {

    private var logoView: ImageView? = null
    private lateinit var versionView: TextView

    private fun initViews() {
        getTitleView().setText(R.string.title_about)
        logoView = findViewById(R.id.logo_view)
        versionView = findViewById<View>(R.id.version_view) as TextView

        // With a version name of 1.2, the label reads "<app name> v1.2".
        val version = getString(R.string.app_name) + " v" + AppInfo.versionName()
        versionView.text = version

        findViewById<View>(R.id.privacy_view).setOnClickListener(this)
        findViewById<View>(R.id.agreement_view).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.privacy_view -> NormalWebActivity.openPolicy(this)
            // Clicks from any other view id do nothing.
            R.id.agreement_view -> NormalWebActivity.openAgreement(this)
        }
    }
}
