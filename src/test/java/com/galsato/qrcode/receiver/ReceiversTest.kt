/*
 * Checks that the manifest routes system broadcasts to the app's receivers and that each receiver
 * handles them. It also checks that the domain service stays sticky, holds one timer and asks to
 * be started again when destroyed, and that a timer with only a delay fires once. broadcast
 * asserts the routing, sends the intent and drains the main looper, so onReceive has run before
 * the test goes on.
 */
package com.galsato.qrcode.receiver

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galsato.qrcode.service.DomainServicePre
import com.galsato.qrcode.util.TimerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Sends [intent] as the system would, after checking the manifest routes it to [receiver]. */
    private fun broadcast(intent: Intent, receiver: Class<out BroadcastReceiver>) {
        // The intent action is the failure message, naming the broadcast that was not routed.
        assertTrue(intent.action, shadowOf(app).getReceiversForIntent(intent).any { receiver.isInstance(it) })
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bootBroadcastReachesLauncherReceiverWhichOpensNothing() {
        broadcast(Intent(Intent.ACTION_BOOT_COMPLETED), LauncherReceiver::class.java)
        broadcast(Intent(Intent.ACTION_SHUTDOWN), LauncherReceiver::class.java)
        assertNull(shadowOf(app).nextStartedActivity)
        // A null context, or an intent with no action, must return without throwing.
        LauncherReceiver().onReceive(null, Intent(Intent.ACTION_BOOT_COMPLETED))
        LauncherReceiver().onReceive(app, Intent())
    }

    @Test
    fun mediaAndVolumeBroadcastsReachTheirReceivers() {
        // Registers free-space figures for the files folder, so the receiver's storage query has
        // values to read.
        ShadowStatFs.registerStats(app.filesDir, 262144, 1000, 1000)
        for (action in listOf(Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_EJECT)) {
            broadcast(Intent(action, Uri.fromFile(app.filesDir)), USBReceiver::class.java)
        }
        // A mount broadcast must carry the mounted path
        assertThrows(NullPointerException::class.java) { USBReceiver().onReceive(app, Intent(Intent.ACTION_MEDIA_MOUNTED)) }
        broadcast(Intent("android.media.VOLUME_CHANGED_ACTION"), VolumeBroadcastReceiver::class.java)
        broadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1), VolumeBroadcastReceiver::class.java)
    }

    @Test
    fun domainServiceKeepsItsTimerAndStartsAgainWhenDestroyed() {
        // Reads TimerManager's private timers map by reflection; the later checks read this same
        // object as the service adds and removes timers.
        val timers = TimerManager::class.java.getDeclaredField("timers").apply { isAccessible = true }
            .get(TimerManager.instance) as Map<*, *>
        val intent = Intent(app, DomainServicePre::class.java)
        val controller = Robolectric.buildService(DomainServicePre::class.java, intent).create()
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(intent, 0, 1))
        // The system restarts a sticky service with no intent.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 2))
        // Two starts still leave a single timer, keyed timer_foregound.
        assertEquals(setOf("timer_foregound"), timers.keys)
        assertNull(controller.get().onBind(intent))
        controller.destroy()
        assertTrue(timers.isEmpty())
        // Destroying the service cancels its timer and starts the service again.
        assertEquals(DomainServicePre::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun delayOnlyTimerRunsOnce() {
        var runs = 0
        TimerManager.instance.schedule("once", Handler(Looper.getMainLooper()), Runnable { runs++ }, 0)
        // Gives the timer time to post its runnable before the looper is drained; a repeat would
        // show up as 2.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runs)
    }
}
