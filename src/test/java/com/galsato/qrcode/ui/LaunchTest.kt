/*
 * Follows app start from the manifest's launcher intent through the splash screen: the privacy
 * dialog on first launch, agreeing or refusing, the privacy link, the splash ad on later launches
 * and its load timeout, and the splash shown again on return after more than twenty seconds in the
 * background. AppSettings keeps agreement across launches within one test, so later-launch tests
 * first run launchAndAgree. AdFill.fill, a static flag, switches the splash ad to showing an ad
 * and is cleared after every test. Started screens are read from the application shadow's queue.
 */
package com.galsato.qrcode.ui

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.msdk.AdFill
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.galsato.qrcode.R
import com.galsato.qrcode.ad.AdSplashManager
import com.galsato.qrcode.app.AppContext
import com.galsato.qrcode.dialog.PrivacyPolicyDialog
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.util.LinkTextUtils
import com.galsato.qrcode.util.PrivacyUrls
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The fill flag is static, so without this a filled ad would carry into later tests.
     */
    @After
    fun resetFill() {
        AdFill.fill = false
    }

    /** Starts the manifest's launcher intent, as the home screen of a phone does. */
    private fun launch(): Activity {
        // Uses whatever activity the manifest declares as launcher; tests then check it is
        // SplashActivityV2.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val clazz = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(clazz, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun privacyDialog() = ShadowDialog.getLatestDialog() as PrivacyPolicyDialog

    /**
     * Passing requires both that home was the next screen started and that the splash closed
     * itself.
     */
    private fun assertWentHome(splash: Activity) {
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    private fun launchAndAgree() {
        val splash = launch()
        assertTrue(splash is SplashActivityV2)
        // Agreeing saves consent and sends the splash to home.
        privacyDialog().findViewById<Button>(R.id.action_agree).performClick()
        idle()
        assertWentHome(splash)
    }

    /** Lists this app's process with the given importance, as ActivityManager reports it. */
    private fun setImportance(importance: Int) {
        // Replaces the reported process list with a single entry for this app at the given
        // importance.
        val info = RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), arrayOf(app.packageName))
        info.importance = importance
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(info))
    }

    @Test
    fun firstLaunchAgreesToPrivacyAndGoesHome() {
        val splash = launch()
        val dialog = privacyDialog()
        // Neither back nor a touch outside the dialog (at negative coordinates) dismisses it or
        // records consent.
        dialog.onBackPressed()
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50f, -50f, 0))
        assertTrue(dialog.isShowing)
        assertFalse(AppContext.instance.isPrivacyAgree)

        // Agreeing stores consent in AppSettings and in the AppContext instance, then goes home.
        dialog.findViewById<Button>(R.id.action_agree).performClick()
        idle()
        assertTrue(AppSettings.isPrivacyAgreed)
        assertTrue(AppContext.instance.isPrivacyAgree)
        assertWentHome(splash)
    }

    @Test
    fun refusingPrivacyMovesTaskToBackAndSavesNothing() {
        val splash = launch()
        // Refusing only moves the task to the back; no consent is saved and no screen starts.
        privacyDialog().findViewById<Button>(R.id.action_refuse).performClick()
        idle()
        assertTrue(shadowOf(splash).isTaskMovedToBack)
        assertFalse(AppSettings.isPrivacyAgreed)
        assertFalse(AppContext.instance.isPrivacyAgree)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun privacyLinkOpensPrivacyPage() {
        launch()
        val text = privacyDialog().findViewById<TextView>(R.id.privacy_policy_content)
        // single() requires exactly one link span in the policy text.
        val spans = (text.text as Spanned).getSpans(0, text.text.length, LinkTextUtils.LinkSpan::class.java)
        spans.single().onClick(text)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(NormalWebActivity::class.java.name, intent.component!!.className)
        // The started web page loads the URL that PrivacyUrls gives.
        val page = Robolectric.buildActivity(NormalWebActivity::class.java, intent).setup().get()
        val webView = page.findViewById<WebView>(R.id.webView)
        assertEquals(PrivacyUrls.getPrivacyUrl(app), shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun laterLaunchSkipsDialogAndShowsFilledSplashAdUntilDismissed() {
        launchAndAgree()
        // Clearing dialogs lets the null check prove no privacy dialog came up on this launch.
        ShadowDialog.reset()
        AdFill.fill = true
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        // The ad view is added as the container's only child, and home waits while it shows.
        assertEquals(1, splash.findViewById<FrameLayout>(R.id.splash_container).childCount)
        assertNull(shadowOf(app).nextStartedActivity)

        // Once the ad's show time has passed on the main looper clock, the splash goes home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GMSplashAd.SHOW_MILLIS))
        assertWentHome(splash)
    }

    @Test
    fun splashAdLoadTimeoutGoesHome() {
        launchAndAgree()
        // Created only, the splash waits for its ad; the SDK answers a slow load with a timeout.
        val splash = Robolectric.buildActivity(SplashActivityV2::class.java).create().get()
        // Both fields are private and reached by reflection; the timeout callback is invoked
        // directly, as the ad SDK would.
        val ads = ReflectionHelpers.getField<AdSplashManager>(splash, "mAdSplashManager")
        ReflectionHelpers.getField<GMSplashAdLoadCallback>(ads, "loadCallback").onAdLoadTimeout()
        assertWentHome(splash)
    }

    /** AppContext's System.currentTimeMillis follows Robolectric's clock only in an instrumented package. */
    @Test
    @Config(instrumentedPackages = ["com.galsato.qrcode.app"])
    fun returnAfterTwentySecondsInBackgroundShowsSplashWithoutSecondHome() {
        launchAndAgree()
        // An ordinary screen is opened on top, standing in as the one the user leaves and comes
        // back to.
        val page = Robolectric.buildActivity(NormalWebActivity::class.java,
            Intent(app, NormalWebActivity::class.java).putExtra("WEB_URL", "about:blank")).setup()

        // Back within 20 s: no splash.
        setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED)
        page.pause().stop()
        // Ten seconds stays under the twenty-second limit, so returning starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        page.restart().resume()
        assertNull(shadowOf(app).nextStartedActivity)
        // Staying on past 20 s and opening another screen shows no splash either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        Robolectric.buildActivity(NormalWebActivity::class.java, page.intent).setup()
        assertNull(shadowOf(app).nextStartedActivity)

        setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED)
        page.pause().stop()
        // Twenty-one seconds in the background passes the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        page.restart().resume()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivityV2::class.java.name, intent.component!!.className)
        // The default true makes a missing extra fail; a return marks the splash as not a cold
        // start.
        assertFalse(intent.getBooleanExtra(SplashActivityV2.EXTRA_COOL_START, true))

        val splash = Robolectric.buildActivity(SplashActivityV2::class.java, intent).setup().get()
        idle()
        // A splash started on return closes itself without starting a second home screen.
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
