/*
 * Hosts a WebView that opens a fixed home page and lets pages ask for an image from the album or
 * camera. FileChooserClient hands the page's file callback to openChooser, which stores it and
 * shows a two-item dialog; the picked item launches a picker intent, kept in pendingIntent, and
 * onActivityResult turns the result into a Uri for the stored callback. Load errors and error-like
 * page titles show mErrorView, progress drives pb_web, and back steps through the WebView history
 * before leaving.
 */
package com.galsato.qrcode.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.URLUtil
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.galsato.qrcode.filechooser.FileChooserClient
import com.galsato.qrcode.media.MediaPicker
import com.galsato.qrcode.util.WebViewConfigurator
import com.galsato.qrcode.R

class WebActivity : BaseActivity(), FileChooserClient.FileChooserCallback {

	lateinit var mWebView: WebView
	lateinit var pb_web: ProgressBar
	lateinit var mErrorView: View

	private val homeUrl = "http://www.sample-studio.example/index.html"

	/**
	 * Pending page callbacks; each is answered at most once and then cleared, either with the
	 * picked Uri or with null through resetFileCallbacks.
	 */
	private var uploadMessage: ValueCallback<Uri?>? = null
	private var uploadMessageArray: ValueCallback<Array<Uri>>? = null

	/**
	 * The picker intent that was started, kept so onActivityResult can pass it alongside the
	 * returned intent to MediaPicker.
	 */
	private var pendingIntent: Intent? = null

	private fun setTitleAppName() {
		tv_title.setText(R.string.app_name)
	}

	/**
	 * Answering null tells the page that no file was picked rather than leaving its request
	 * waiting.
	 */
	private fun resetFileCallbacks() {
		if (uploadMessage != null) {
			uploadMessage!!.onReceiveValue(null)
			uploadMessage = null
		}
		if (uploadMessageArray != null) {
			uploadMessageArray!!.onReceiveValue(null)
			uploadMessageArray = null
		}
	}

	fun showImageChooser() {
		val builder = AlertDialog.Builder(this).apply {
			setOnCancelListener { onChooserCancel(this@WebActivity, it) }
			setTitle("选择一张人脸图片")
			setItems(arrayOf<CharSequence>("相册", "拍照")) { dialog, which ->
				onChooserItemSelected(this@WebActivity, dialog, which)
			}
		}
		builder.show()
	}

	override fun openChooser(
		filePathCallback: ValueCallback<Array<Uri>>,
		acceptType: String,
	) {
		uploadMessageArray = filePathCallback
		showImageChooser()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
		// A cancelled or failed picker still has to answer the page, so any pending callback gets
		// null.
		if (resultCode != RESULT_OK) {
			resetFileCallbacks()
			return
		}
		if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_ALBUM) {
			try {
				// With no pending callback there is nothing to deliver to, so the result is
				// dropped.
				if (uploadMessage == null && uploadMessageArray == null) {
					return
				}
				val result = MediaPicker.getResultUri(this, pendingIntent, intent)
				if (result == null) {
					resetFileCallbacks()
					return
				}
				// handleResult runs only after a non-null Uri was found and before the callbacks
				// receive it.
				MediaPicker.handleResult(this, pendingIntent, intent)

				if(uploadMessage != null){
					uploadMessage!!.onReceiveValue(result)
					uploadMessage = null
				}
				if (uploadMessageArray != null) {
					// The multi-file callback gets a one-element array holding the single picked
					// Uri.
					uploadMessageArray!!.onReceiveValue(arrayOf(result))
					uploadMessageArray = null
				}

				if (requestCode == REQUEST_CAMERA) {
					// 更新图库
					val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result)
					sendBroadcast(mediaScanIntent)
				}

			} catch (e: Exception) {
				e.printStackTrace()
			} finally {
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setTitleAppName()
		pb_web = findViewById(R.id.pb_web)
		mErrorView = findViewById(R.id.load_error_layout)
		mWebView = findViewById(R.id.webview)

		WebViewConfigurator.configure(mWebView, null)
		mWebView.setWebChromeClient(object : FileChooserClient(this@WebActivity) {
			override fun onProgressChanged(view: WebView, newProgress: Int) {
				pb_web.setProgress(newProgress)
				// The bar shows while loading and hides once progress reaches 100.
				pb_web.setVisibility(if (newProgress >= 100) View.INVISIBLE else View.VISIBLE)
			}

			override fun onReceivedTitle(view: WebView, title: String) {
				super.onReceivedTitle(view, title)
				// For example, a title of "Server Error" matches through the lowercase check, and
				// "404 Not Found" through the first test.
				if (title.contains("404")
					|| title.contains("500")
					|| title.lowercase().contains("error")
				) {
					mErrorView.setVisibility(View.VISIBLE)
				}
			}
		})
		mWebView.setWebViewClient(object : WebViewClient() {
			override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {}
			// Every http(s) link opens inside this WebView instead of handing off to another app;
			// links to local files or other schemes are not opened.
			override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
				if (URLUtil.isNetworkUrl(url)) view.loadUrl(url)
				return true
			}

			override fun onLoadResource(view: WebView, url: String) {}
			override fun onReceivedError(
				view: WebView?,
				errorCode: Int,
				description: String,
				failingUrl: String,
			) {
				super.onReceivedError(view, errorCode, description, failingUrl)
				if (view != null) {
					// Replacing the failed page with about:blank keeps the WebView's built-in
					// error page from staying on screen under mErrorView.
					view.loadUrl("about:blank")
				}
				mErrorView.setVisibility(View.VISIBLE)
			}

			override fun onReceivedError(
				view: WebView?,
				request: WebResourceRequest,
				error: WebResourceError,
			) {
				super.onReceivedError(view, request, error)
				// A failed image, stylesheet or favicon leaves the loaded page as it is.
				if (!request.isForMainFrame) return
				if (view != null) {
					view.loadUrl("about:blank")
				}
				mErrorView.setVisibility(View.VISIBLE)
			}

			override fun onPageFinished(view: WebView, url: String) {}
		})
		mWebView.loadUrl(homeUrl)
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		// Back moves through the WebView's history first; only with no history left does the
		// activity's default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack()
			return true
		}
		return super.onKeyDown(keyCode, event)
	}

	override val layoutResId: Int get() {
		return R.layout.content_web
	}

	companion object {
		/**
		 * These values match the dialog item indexes: item 0 (album) starts with request code 0
		 * and item 1 (camera) with request code 1.
		 */
		private val REQUEST_ALBUM = 0
		private val REQUEST_CAMERA = 1

		private fun onChooserCancel(activity: WebActivity, dialog: DialogInterface) {
			activity.resetFileCallbacks()
		}

		private fun onChooserItemSelected(
			activity: WebActivity,
			dialog: DialogInterface,
			which: Int,
		) {
			var intent: Intent? = null
			var command = REQUEST_ALBUM
			when (which) {
				0 -> {
					intent = MediaPicker.createAlbumIntent()
					activity.pendingIntent = intent
					command = REQUEST_ALBUM
				}
				1 -> {
					intent = MediaPicker.createCameraIntent(activity)
					activity.pendingIntent = intent
					command = REQUEST_CAMERA
				}
				else -> {
					// Any other index closes the dialog without launching a picker.
					dialog.dismiss()
					dialog.cancel()
					return
				}
			}
			activity.startActivityForResult(intent, command)
		}
	}
}
