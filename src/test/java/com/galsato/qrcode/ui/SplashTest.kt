/*
 * Drives SplashActivity under Robolectric to check which permissions it requests at start-up and
 * when it hands over to HomeActivity. Each test builds a fresh splash and reads the request
 * Robolectric recorded. It then answers that request by calling onRequestPermissionsResult
 * directly and advances the paused main looper to see when Home is started. Permissions granted on
 * the application shadow apply to every splash built after them in the same test.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are the exact permissions the splash must request, in this order. Removing the last
     * one (CAMERA) gives the request expected when the camera is already granted.
     */
    private val listed = listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)

    /**
     * Runs the full setup cycle from an explicit Intent, so the start-up permission request is
     * already recorded when this returns.
     */
    private fun splash(): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup().get()

    /** Half a second after the answer, the splash opens Home and finishes. */
    private fun assertGoesHomeAfterHalfASecond(splash: SplashActivity) {
        // The 499 ms and 1 ms steps pin the delay exactly: nothing may finish before 500 ms, and
        // that final millisecond must trigger Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertFalse(splash.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun asksForListedPermissionsThenGoesHomeGrantedOrNot() {
        // Home must follow either answer, so the same flow runs once with all permissions granted
        // and once with all denied.
        for (answer in listOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)) {
            val splash = splash()
            val request = shadowOf(splash).lastRequestedPermission
            assertEquals(listed, request.requestedPermissions.toList())
            // Draining this first means the later check sees only the activity that the answer
            // starts.
            shadowOf(splash).nextStartedActivity
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(listed.size) { answer })
            assertGoesHomeAfterHalfASecond(splash)
        }
    }

    @Test
    fun asksOnlyForMissingOnesWaitsOnAnInterruptedRequestAndSkipsAskingWhenAllGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val splash = splash()
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(listed.dropLast(1), request.requestedPermissions.toList())
        shadowOf(splash).nextStartedActivity
        // An empty results array is how an interrupted request arrives. A full second later
        // nothing has started, so the splash keeps waiting.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(splash).nextStartedActivity)

        // Once every listed permission is held, a new splash records no request at all and still
        // goes home on the same timing.
        shadowOf(app).grantPermissions(*listed.toTypedArray())
        val granted = splash()
        assertNull(shadowOf(granted).lastRequestedPermission)
        assertGoesHomeAfterHalfASecond(granted)
    }
}
