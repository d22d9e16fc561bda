/*
 * Listens for volume changes and headset plugging, reading either the music and ring stream
 * volumes or the plug state from the broadcast.
 */
package com.galsato.qrcode.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

class VolumeBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        intent.action?.let {
            when (it) {
                // The volume action has no public Intent constant, so it is matched by its literal
                // string.
                VOLUME_CHANGED_ACTION -> {
                    val mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // The text puts the music volume before the ring volume, so music 7 and ring 5
                    // gives the label followed by 7 - 5.
                    val volumeInfo = "当前音量：" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) +
                            " - " + mAudioManager.getStreamVolume(AudioManager.STREAM_RING)
                }
                Intent.ACTION_HEADSET_PLUG -> {
                    // The headset state extra is 1 when plugged and 0 when unplugged; 0 is also
                    // the fallback when the extra is missing.
                    val state = intent.getIntExtra("state", 0)
                }
            }
        }
    }

    companion object {
        private const val TAG = "VolumeBroadcastReceiver"
        private val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
    }
}
