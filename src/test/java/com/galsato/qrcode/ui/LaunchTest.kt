package com.galsato.qrcode.ui

import android.app.Activity
import android.os.Looper
import android.widget.Button
import com.galsato.qrcode.R
import com.galsato.qrcode.dialog.PrivacyPolicyDialog
import com.galsato.qrcode.prefs.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Starts the manifest's launcher intent, as the home screen of a phone does. */
    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val clazz = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(clazz, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun assertWentHome(splash: Activity) {
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    private fun launchAndAgree() {
        val splash = launch()
        assertTrue(splash is SplashActivityV2)
        val dialog = ShadowDialog.getLatestDialog() as PrivacyPolicyDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.action_agree).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AppSettings.isPrivacyAgreed)
        assertWentHome(splash)
    }

    @Test
    fun firstLaunchAgreesToPrivacyAndGoesHome() {
        launchAndAgree()
    }

    @Test
    fun launchAfterConsentSkipsDialog() {
        launchAndAgree()
        ShadowDialog.reset()
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        assertWentHome(splash)
    }
}
