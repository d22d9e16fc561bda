/*
 * Shows a web page in an embedded WebView, with a toolbar title, a refresh menu item and back and
 * forward buttons. Callers launch it through start or startWithDefaultUrl, which put the URL and
 * title in the intent. onCreate builds the views in initView and then loads that URL. Link taps
 * stay inside the view, and the progress bar follows loading. When a page reaches 100 percent,
 * updateNavButtons syncs the buttons with the WebView history, and certificate errors pause the
 * load until the user answers a dialog.
 */
package com.galsato.qrcode.ui

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.URLUtil
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import com.kongzue.dialog.v2.SelectDialog
import com.galsato.qrcode.R
import com.galsato.qrcode.util.PrivacyUrls

class NormalWebActivity : BaseActivity(), View.OnClickListener {

    private lateinit var webView: WebView
    lateinit var progressBar: ProgressBar
    lateinit var ibGoBack: ImageButton
    lateinit var ibGoForward: ImageButton

    private fun initView() {
        val title = intent.getStringExtra("TITLE_EXTRA")
        if (!TextUtils.isEmpty(title)) {
            tv_title.text = title
        }

        // The refresh item is matched by id; any other item is still reported as handled because
        // the listener always returns true.
        toolbar.inflateMenu(R.menu.menu_webview)
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_refresh -> {
                    webView.reload()
                }
            }
            true
        }
        ibGoBack = findViewById(R.id.ib_goback)
        ibGoForward = findViewById(R.id.ib_goforward)
        ibGoBack.setOnClickListener(this)
        ibGoForward.setOnClickListener(this)
        // Selected is the "no history" look that updateNavButtons also uses, and both buttons
        // start in it because nothing has loaded yet.
        ibGoBack.isSelected = true
        ibGoForward.isSelected = true
        progressBar = findViewById(R.id.progress_bar)

        webView = findViewById(R.id.webView)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.useWideViewPort = true
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.databaseEnabled = true
        settings.setGeolocationEnabled(true)
        settings.displayZoomControls = false
        settings.setSupportMultipleWindows(true)

        // History, form data and cache are wiped before the first load, and clearCache(true) also
        // removes disk files, so the back button and cached content start empty.
        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)

        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, as the platform
            // decides, instead of blocking all of them.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        if (sdkInt >= Build.VERSION_CODES.M) {
            settings.offscreenPreRaster = false
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                showSslErrorDialog(handler)
            }

            // Only http(s) links open here; local files and other schemes are not opened.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true always cancels the WebView's own handling, so an https link is
                // loaded by loadUrl in this same view while a tel: or file: link is dropped with
                // no message.
                if (URLUtil.isNetworkUrl(url)) view.loadUrl(url)
                return true
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {

            }

            override fun onProgressChanged(view: WebView?, progress: Int) {
                // History only includes the new page once loading completes, so the buttons are
                // refreshed at 100 and not on every progress step.
                if (progress >= 100) {
                    progressBar.visibility = View.INVISIBLE
                    updateNavButtons()
                } else {
                    progressBar.visibility = View.VISIBLE
                    // The animated setProgress overload exists only from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar.setProgress(progress, true)
                    } else {
                        progressBar.progress = progress
                    }
                }
            }
        }
    }

    /**
     * A button is enabled and unselected when the WebView can move that way, otherwise disabled
     * and selected; it runs only from onProgressChanged at completion.
     */
    fun updateNavButtons() {
        if (webView.canGoBack()) {
            ibGoBack.isSelected = false
            ibGoBack.isEnabled = true
        } else {
            ibGoBack.isSelected = true
            ibGoBack.isEnabled = false
        }
        if (webView.canGoForward()) {
            ibGoForward.isSelected = false
            ibGoForward.isEnabled = true
        } else {
            ibGoForward.isSelected = true
            ibGoForward.isEnabled = false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ib_goback -> {
                // The checks guard against taps made before updateNavButtons has caught up with
                // the history.
                if (webView.canGoBack()) {
                    webView.goBack()
                }
            }
            R.id.ib_goforward -> {
                if (webView.canGoForward()) {
                    webView.goForward()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        val webUrl = intent.getStringExtra("WEB_URL")
        // start and startWithDefaultUrl always put WEB_URL; a launch without it throws here
        // through the non-null assertion.
        webView.loadUrl(webUrl!!)
    }

    /**
     * The pending load waits on handler until a button is pressed: the first calls proceed and
     * continues the page, the second calls cancel and stops it.
     */
    fun showSslErrorDialog(handler: SslErrorHandler) {
        SelectDialog.show(this,
                getString(R.string.title_notice),
                getString(R.string.wrong_cert_message),
                getString(R.string.continue_to_visit),
                { _, _ -> handler.proceed() },
                getString(R.string.cancel),
                { _, _ -> handler.cancel() })
    }

    override val layoutResId get() = R.layout.activity_web

    companion object {
        fun start(context: Context, webUrl: String, title: String) {
            val intent = Intent(context, NormalWebActivity::class.java)
            intent.putExtra("WEB_URL", webUrl)
            intent.putExtra("TITLE_EXTRA", title)
            context.startActivity(intent)
        }

        /**
         * Opens the URL from PrivacyUrls, with the title_privacy string as the title.
         */
        fun startWithDefaultUrl(context: Context) {
            val intent = Intent(context, NormalWebActivity::class.java)
            intent.putExtra("WEB_URL", PrivacyUrls.getPrivacyUrl(context))
            intent.putExtra("TITLE_EXTRA", context.getString(R.string.title_privacy))
            context.startActivity(intent)
        }
    }
}
