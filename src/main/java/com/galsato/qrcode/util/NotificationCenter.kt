/*
 * Holds one shared registry that maps string keys to entries, each pairing a list of action names
 * with a weakly held listener. When its broadcast receiver gets an intent, it walks the registry
 * and calls every live listener whose actions include the intent's action. Because the references
 * are weak, the registry does not keep listeners alive, and instance creates the registry together
 * with the singleton.
 */
package com.galsato.qrcode.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.lang.ref.WeakReference

/**
 * 类名称：通知中心
 */
class NotificationCenter private constructor() {

    /**
     * 广播监听接口
     */
    interface OnNotificationListener {
        fun onNotification(context: Context?, intent: Intent)
    }

    inner class ReceiverEntry(
        /**
         * 动作
         */
        private var actions: Array<String>,
        listener: WeakReference<OnNotificationListener>
    ) {
        /**
         * 监听器
         */
        var listener: WeakReference<OnNotificationListener> = listener
            private set

        /**
         * An entry with no actions matches nothing. Otherwise, a match needs exact string equality
         * with one of the actions.
         */
        fun matchesAction(name: String): Boolean {
            if (actions.isEmpty()) {
                return false
            }
            for (tmp in actions) {
                if (name == tmp) {
                    return true
                }
            }
            return false
        }
    }

    private var receivers: HashMap<String, ReceiverEntry>? = null
    /**
     * 广播接收器
     */
    private class NotificationBroadcastReceiver : BroadcastReceiver() {
        /**
         * Any exception, such as an intent with a null action failing the !!, is swallowed. It
         * ends the walk for this broadcast, so later entries are not called.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            try {
                val receivers = instance!!.receivers!!
                val keys = receivers.keys.iterator()
                while (keys.hasNext()) {
                    val key = keys.next()
                    if (receivers[key] != null) {
                        val receiverEntry = receivers[key]
                        if (receiverEntry != null) {
                            if (receiverEntry.matchesAction(action!!)
                                && receiverEntry.listener.get() != null
                            ) {
                                // A listener that has already been collected is skipped, but its
                                // entry stays in the map.
                                receiverEntry.listener.get()!!.onNotification(context,intent)
                            }
                        } else {
                            keys.remove()
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }


    companion object {
        @Volatile
        private var notificationCenter: NotificationCenter? = null
        val instance: NotificationCenter?
            get() {
                // Double-checked locking: the unlocked check skips the lock once the instance
                // exists, and the second check inside the lock stops two threads from each
                // creating one.
                if (notificationCenter == null) {
                    synchronized(NotificationCenter::class.java) {
                        if (notificationCenter == null) {
                            notificationCenter = NotificationCenter()
                            notificationCenter!!.receivers = HashMap()
                        }
                    }
                }
                return notificationCenter!!
            }


    }
}
