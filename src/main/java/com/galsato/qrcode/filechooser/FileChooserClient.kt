/*
 * Hands every WebView file-chooser request to the FileChooserCallback given at construction,
 * always with an empty accept type.
 */
package com.galsato.qrcode.filechooser

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

open class FileChooserClient(private val mOpenFileChooserCallBack: FileChooserCallback) : WebChromeClient() {

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        mOpenFileChooserCallBack.openChooser(filePathCallback, "")
        // Returning true claims the request, so filePathCallback must later be given a value or
        // null; fileChooserParams is not passed on.
        return true
    }

    interface FileChooserCallback {
        fun openChooser(filePathCallback: ValueCallback<Array<Uri>>, acceptType: String)
    }
}
