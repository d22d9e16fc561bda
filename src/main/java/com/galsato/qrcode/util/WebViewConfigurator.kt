/*
 * Sets up a WebView for loading web pages in place: wide viewport, overview-mode layout, DOM
 * storage and database enabled, JavaScript on, zoom and zoom controls off, and file access
 * allowed. Storage paths go to the caller's tempPath when given, otherwise to app-private
 * "database" and "cache" directories. It then installs a WebViewClient that keeps http and https
 * navigation inside the same WebView. The WebChromeClient it installs has an empty progress
 * callback, as do the client's load callbacks, so any progress or page-lifecycle handling has to
 * be added to those overrides. Call configure before the first loadUrl so the settings apply to
 * that load.
 */
package com.galsato.qrcode.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView配置
 **/
object WebViewConfigurator {
    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webview: WebView, tempPath: String?) {
        val mSettings = webview.settings
        mSettings.setUseWideViewPort(true)
        mSettings.setLoadWithOverviewMode(true)
        mSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        mSettings.setDomStorageEnabled(true)
        mSettings.setDatabaseEnabled(true)
        // A non-null tempPath is used for both the database path and the app cache path; getDir
        // creates the named private directory if it is missing.
        if (tempPath != null) {
            mSettings.setDatabasePath(tempPath)
        } else {
            mSettings.setDatabasePath(webview.context.applicationContext
                .getDir("database", Context.MODE_PRIVATE).path)
        }

        mSettings.setAppCacheEnabled(false)
        mSettings.setAppCachePath(
            if ((tempPath != null)) tempPath else webview.context.applicationContext
            .getDir("cache", Context.MODE_PRIVATE).path
        )
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        mSettings.setJavaScriptEnabled(true)
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        mSettings.setLoadsImagesAutomatically(true)
        mSettings.setDisplayZoomControls(false)
        mSettings.setAllowFileAccess(true)
        mSettings.setBuiltInZoomControls(false)
        mSettings.setSupportZoom(false)
        // Set after the settings; replacing either client later drops the in-place navigation rule
        // below.
        webview.setWebViewClient(UrlWebViewClient())
        webview.setWebChromeClient(ProgressChromeClient())
    }

    /**
     * Only shouldOverrideUrlLoading has a body; the other three overrides receive the load events
     * and ignore them.
     */
    private class UrlWebViewClient : WebViewClient() {
        override fun onLoadResource(view: WebView, url: String) {
        }

        override fun onPageFinished(view: WebView, url: String) {
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        }

        /**
         * Loading the URL here and returning true keeps every navigation inside this WebView
         * instead of handing it to another app. Only http(s) links are loaded, so a page cannot
         * open local files or other schemes.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (URLUtil.isNetworkUrl(url)) view.loadUrl(url)
            return true
        }
    }


    /**
     * Receives load progress from 0 to 100 and currently ignores it.
     */
    private class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
        }
    }
}
