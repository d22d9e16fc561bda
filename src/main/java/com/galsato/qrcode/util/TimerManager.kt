/*
 * Runs callbacks after a delay, once or repeatedly, under a string name, through one shared
 * instance. Each scheduling creates a fresh daemon Timer whose task only posts the runnable to the
 * given Handler, so the work runs on that handler's thread. Timer and task are kept together in a
 * map keyed by name. Scheduling under a name cancels whatever was stored there first, so one name
 * never has two live timers. cancelTimer stops both and drops the entry.
 */
package com.galsato.qrcode.util

import android.os.Handler
import java.util.Timer
import java.util.TimerTask

class TimerManager protected constructor() {
    /**
     * One entry per timer name; an entry stays here after a one-shot task fires, until cancelTimer
     * or a later schedule under the same name removes it.
     */
    private val timers = HashMap<String, TimerEntry>()

    companion object {
        @Volatile
        private var singleton: TimerManager? = null

        // Double-checked locking: the volatile field lets most reads skip the lock, and the second
        // null check inside the lock stops two threads from each creating an instance.
        val instance: TimerManager
            get() {
                if (singleton == null) {
                    synchronized(TimerManager::class.java) {
                        if (singleton == null) {
                            singleton = TimerManager()
                        }
                    }
                }

                return singleton!!
            }
    }

    fun schedule(
        timerName: String, handler: Handler,
        runnable: Runnable, delay: Long
    ) {
        schedule(timerName, handler, runnable, delay, 0)
    }

    fun schedule(
        timerName: String, handler: Handler,
        runnable: Runnable, delay: Long, period: Long
    ) {
        // Cancelling first means a second call with the same name replaces the earlier timer
        // instead of leaving it running unreferenced.
        cancelTimer(timerName)
        // The true argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        val timer = Timer(true)
        val task = HandlerTask(handler, runnable)
        val entry = TimerEntry(timer, task)
        timers[timerName] = entry

        // A period of 0 runs the task once, after delay.
        if (period > 0) timer.schedule(task, delay, period) else timer.schedule(task, delay)
    }

    /**
     * Bridges the timer thread to the handler's thread: run() only enqueues the runnable, so a
     * slow runnable blocks the handler's looper, not the timer.
     */
    private class HandlerTask constructor(
        private val handler: Handler,
        private val runnable: Runnable
    ) : TimerTask() {

        override fun run() {
            handler.post(runnable)
        }
    }

    inner class TimerEntry constructor(
        timer: Timer,
        timerTask: TimerTask
    ) {
        private val timer: Timer? = timer
        private val task: TimerTask? = timerTask

        fun getTimer(): Timer? {
            return timer
        }

        fun getTask(): TimerTask? {
            return task
        }
    }

    /**
     * An unknown name returns at once, so calling this for a name that was never scheduled or was
     * already cancelled is harmless.
     */
    fun cancelTimer(timerName: String) {
        val entry = timers[timerName] ?: return
        val timer = entry.getTimer()
        val task = entry.getTask()
        if (timer != null) {
            timer.purge()
            timer.cancel()
        }
        task?.cancel()
        timers.remove(timerName)
    }
}
