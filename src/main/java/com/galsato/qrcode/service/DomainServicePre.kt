/*
 * Runs a repeating timer task inside a sticky background service. onStartCommand cancels and then
 * reschedules the timer under one fixed name, and onDestroy cancels it. The service's handler is
 * handed to TimerManager along with the task.
 */
package com.galsato.qrcode.service

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder

import com.galsato.qrcode.util.TimerManager

class DomainServicePre : Service() {

    private val timerForegound = "timer_foregound"

    /**
     * Created without a Looper argument, this handler is bound to the thread that constructs the
     * service.
     */
    private val mHandler = Handler()
    private var moveToFrontEnabled = false

    private fun startTimerTask() {
        TimerManager.instance.schedule(timerForegound, mHandler, Runnable {
            if (moveToFrontEnabled) {
            } else {

            }
        }, 0, DOMAIN_INTERVAL)
    }

    private fun stopTimerTask() {
        TimerManager.instance.cancelTimer(timerForegound)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        stopTimerTask()
        super.onDestroy()
        // Starting itself from onDestroy means that stopping this service brings a new instance
        // up, where the system lets it: from the background, Android 8 and later refuse the start.
        try {
            startService(Intent(this, DomainServicePre::class.java))
        } catch (e: IllegalStateException) {
        }
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
    }

    /**
     * Cancelling before scheduling keeps a single timer under this name however many start
     * commands arrive; START_STICKY lets the system recreate the service after killing it, passing
     * a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopTimerTask()
        startTimerTask()
        return Service.START_STICKY
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    companion object {
        /**
         * 30000 ms, that is 30 seconds, passed to schedule after the 0 argument.
         */
        private const val DOMAIN_INTERVAL = 30000L
        private const val TAG = "DomainServicePre"
    }
}
