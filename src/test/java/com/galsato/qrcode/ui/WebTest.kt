/*
 * Covers the in-app browsers, mainly NormalWebActivity opened through its start method. The checks
 * cover the title and refresh, back and forward history, the certificate-error dialog, link
 * handling and load errors. Each test drives the WebView's clients directly through ShadowWebView.
 * It then reads the URL loaded last, the reload, back and forward counts, and the state of the
 * toolbar views. The link test runs the same checks on three WebViews: one set up by
 * WebViewConfigurator, WebActivity's and NormalWebActivity's.
 */
package com.galsato.qrcode.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.http.SslCertificate
import android.net.http.SslError
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.galsato.qrcode.R
import com.galsato.qrcode.util.WebViewConfigurator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WebTest {

    private val app = RuntimeEnvironment.getApplication()
    private val url = "https://qrcode.example/a"

    /** Opens the page as NormalWebActivity.start asks for it from a screen. */
    private fun page(): NormalWebActivity {
        // start only records an intent on the caller. That intent is taken unchanged to build the
        // page, so it holds exactly the extras start puts in.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        NormalWebActivity.start(caller, url, "Page A")
        val intent = shadowOf(caller).nextStartedActivity
        val page = Robolectric.buildActivity(NormalWebActivity::class.java, intent).setup().get()
        // Runs work the page posted during setup before the checks read its state.
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    private fun webView(page: NormalWebActivity) = page.findViewById<WebView>(R.id.webView)

    @Test
    fun loadsGivenUrlUnderGivenTitleAndRefreshes() {
        val page = page()
        assertEquals(url, shadowOf(webView(page)).lastLoadedUrl)
        assertEquals("Page A", page.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(page.toolbar.menu.performIdentifierAction(R.id.menu_refresh, 0))
        assertEquals(1, shadowOf(webView(page)).reloadInvocations)
        assertFalse(page.isFinishing)
    }

    @Test
    fun backAndForwardFollowHistory() {
        val page = page()
        val web = webView(page)
        val shadow = shadowOf(web)
        val back = page.findViewById<ImageButton>(R.id.ib_goback)
        val forward = page.findViewById<ImageButton>(R.id.ib_goforward)
        val progress = page.findViewById<ProgressBar>(R.id.progress_bar)
        // History entries are pushed explicitly. The back and forward states asserted below follow
        // these entries.
        shadow.pushEntryToHistory(url)
        // A link opens in this page.
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(web, "$url/b"))
        assertEquals("$url/b", shadow.lastLoadedUrl)
        shadow.pushEntryToHistory("$url/b")

        // Progress below 100 shows the bar with that value. At 100 the bar hides, and back and
        // forward are re-enabled to match the history.
        shadow.webChromeClient.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)
        shadow.webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.INVISIBLE, progress.visibility)
        assertTrue(back.isEnabled)
        assertFalse(forward.isEnabled)

        // Each step ends with progress 100 so the buttons update. The final counts show one real
        // goBack and one real goForward.
        back.performClick()
        shadow.webChromeClient.onProgressChanged(web, 100)
        assertEquals(url, web.url)
        assertFalse(back.isEnabled)
        assertTrue(forward.isEnabled)

        forward.performClick()
        shadow.webChromeClient.onProgressChanged(web, 100)
        assertEquals("$url/b", web.url)
        assertEquals(1, shadow.goBackInvocations)
        assertEquals(1, shadow.goForwardInvocations)
    }

    @Test
    fun sslErrorAsksBeforeGoingOn() {
        val page = page()
        val web = webView(page)
        @Suppress("DEPRECATION")
        val error = SslError(SslError.SSL_UNTRUSTED, SslCertificate("qrcode.example", "Unknown CA", Date(), Date()), url)
        // The positive button must proceed and the negative must cancel. Before either is clicked,
        // the handler must not have been answered.
        for ((button, proceeds) in listOf(DialogInterface.BUTTON_POSITIVE to true, DialogInterface.BUTTON_NEGATIVE to false)) {
            val handler = Shadow.newInstanceOf(SslErrorHandler::class.java)
            shadowOf(web).webViewClient.onReceivedSslError(web, handler, error)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(app.getString(R.string.wrong_cert_message), shadowOf(dialog).message)
            assertFalse(shadowOf(handler).wasProceedCalled() || shadowOf(handler).wasCancelCalled())
            dialog.getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(proceeds, shadowOf(handler).wasProceedCalled())
            assertEquals(!proceeds, shadowOf(handler).wasCancelCalled())
        }
    }

    @Test
    fun webLinksOpenInPlaceAndLocalFilesDoNot() {
        // Passing null as the second argument configures the bare WebView without an
        // activity-specific setting.
        val configured = WebView(app).also { WebViewConfigurator.configure(it, null) }
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get().mWebView
        for (view in listOf(configured, web, webView(page()))) {
            val client = shadowOf(view).webViewClient
            client.onPageStarted(view, url, null)
            // Returning true keeps the WebView from loading the URL itself. The http link is then
            // loaded in the same view, while the file URL is not, since the last loaded URL stays
            // at /b.
            assertTrue(client.shouldOverrideUrlLoading(view, "$url/b"))
            assertTrue(client.shouldOverrideUrlLoading(view, "file:///data/data/com.galsato.qrcode/shared_prefs/QRCode.xml"))
            assertEquals("$url/b", shadowOf(view).lastLoadedUrl)
        }
    }

    @Test
    fun failedFaviconKeepsThePageAndFailedPageShowsErrorView() {
        val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        val shadow = shadowOf(web.mWebView)
        val home = shadow.lastLoadedUrl
        // Only the code and description are given. The same error is used for both the subresource
        // case and the main-frame case.
        val notFound = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription() = "not found"
        }
        // A failed favicon, which is not the main frame, leaves the page loaded and the error view
        // hidden. A main-frame failure loads about:blank and shows the error view.
        for (mainFrame in listOf(false, true)) {
            shadow.webViewClient.onReceivedError(web.mWebView, object : WebResourceRequest {
                override fun getUrl() = Uri.parse(if (mainFrame) home else "$home/favicon.ico")
                override fun isForMainFrame() = mainFrame
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }, notFound)
            assertEquals(if (mainFrame) "about:blank" else home, shadow.lastLoadedUrl)
            assertEquals(mainFrame, web.mErrorView.visibility == View.VISIBLE)
        }
    }
}
