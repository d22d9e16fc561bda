/*
 * Drives both feedback screens against a local FeedbackServer: text goes into each screen's field,
 * the submit button is clicked, and the request the server recorded is checked. startServer points
 * AppConfig.baseUrl at the server before each test, and stopServer restores the old value so no
 * test leaks its address to others. waitFor polls until both the background request and the toast
 * on the main thread have happened.
 */
package com.galsato.qrcode.ui

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.galsato.qrcode.R
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.ui.ScreenKit.waitFor
import feedbackserver.FeedbackServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.galsato.qrcode.ui.setting.AdviseActivity as SettingAdviseActivity

@RunWith(RobolectricTestRunner::class)
class AdviseTest {

    /**
     * Non-ASCII text, a comma, an ampersand, a percent sign and spaces at both ends must all reach
     * the server, with the spaces trimmed.
     */
    private val feedback = "  扫描很快, but the flash button is hard to find & 100% grey.  "
    private val defaultUrl = AppConfig.baseUrl
    private lateinit var server: FeedbackServer

    @Before
    fun startServer() {
        server = FeedbackServer.start()
        AppConfig.baseUrl = server.baseUrl()
    }

    @After
    fun stopServer() {
        server.stop()
        AppConfig.baseUrl = defaultUrl
    }

    /** Both screens: the feedback screen and the one under settings, each with its text field and button. */
    private val screens = listOf<Triple<Class<out Activity>, Int, Int>>(
        Triple(AdviseActivity::class.java, R.id.adviseContentEt, R.id.adviseSubmitBtn),
        Triple(SettingAdviseActivity::class.java, R.id.et_content, R.id.bt_submit))

    /**
     * index picks a screen from screens, and 1 - index names the other one, whose field must not
     * exist in this layout.
     */
    private fun submit(index: Int, text: String): Activity {
        val (clazz, field, button) = screens[index]
        val screen: Activity = Robolectric.buildActivity(clazz).setup().get()
        assertNull(screen.findViewById(screens[1 - index].second)) // each draws only its own views
        screen.findViewById<EditText>(field).setText(text)
        screen.findViewById<Button>(button).performClick()
        return screen
    }

    @Test
    fun bothScreensSendTheTypedFeedbackToTheServerAndClose() {
        listOf(R.string.submit_success, R.string.alert_advise_success).forEachIndexed { i, success ->
            val screen = submit(i, feedback)
            // Recorded feedbacks add up across both passes of the loop, so the count to wait for
            // is i + 1.
            waitFor { server.feedbacks().size == i + 1 && ShadowToast.getTextOfLatestToast() == screen.getString(success) }
            val sent = server.feedbacks()[i]
            assertEquals(feedback.trim(), sent["content"])
            // Fixed fields: the app key, an empty title, concatWay none, the platform name and the
            // app's display name.
            assertEquals(listOf(AppConfig.appKey, "", "none", "Android", screen.getString(R.string.app_name)),
                listOf("appKey", "title", "concatWay", "platName", "appName").map { sent[it] })
            // Only the length of the sign is fixed by the test, not its value.
            assertEquals(32, sent["sign"]!!.length)
            assertFalse(screen.isFinishing)
            // The screen closes itself one second after success, not at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(screen.isFinishing)
        }
        // The first screen's wait dialog is gone once the answer came
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun feedbackUnderTwentyCharactersShowsThePromptAndSendsNothing() {
        for (i in screens.indices) {
            // 19 characters after trimming, one short of the 20 minimum, so the prompt shows and
            // no wait dialog opens.
            val screen = submit(i, "  too short, 19 chr  ")
            assertEquals(String.format(screen.getString(R.string.least_characters_prompt), 20), ShadowToast.getTextOfLatestToast())
            assertNull(ShadowDialog.getLatestDialog())
        }
        // Gives any stray request time to arrive before checking that none did.
        Thread.sleep(200)
        assertTrue(server.feedbacks().isEmpty())
    }

    @Test
    fun serverErrorReachesTheScreensErrorPath() {
        // The extra path segment makes the server answer each request with an error.
        AppConfig.baseUrl = server.baseUrl() + "/v0"
        listOf(R.string.scan_begin, R.string.message_network_error).forEachIndexed { i, error ->
            val screen = submit(i, feedback)
            waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(error) }
            // Even two seconds after the error the screen is still open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertFalse(screen.isFinishing)
        }
        assertTrue(server.feedbacks().isEmpty())
    }
}
