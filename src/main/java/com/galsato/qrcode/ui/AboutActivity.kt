/*
 * Shows the app name and version and, unless ads are already off, hides an unlock sequence behind
 * long presses on the logo and the version text. setupViews picks a random target and shows it,
 * while the two long-press handlers share the press counters. Reaching the right counts turns on
 * the ad-free setting and removes both handlers.
 */
package com.galsato.qrcode.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.util.SystemUtil

import java.util.Random

import com.galsato.qrcode.R

class AboutActivity : BaseActivity() {

    private var logoView: ImageView? = null
    private var versionView: TextView? = null
    private var countView: TextView? = null
    /**
     * Between 3 and 5, from nextInt(3) + 3; it stays 0 when ad-free, because no handlers are
     * attached then.
     */
    private var target = 0
    private var logoPressCount = 0
    private var versionPressCount = 0

    override val layoutResId: Int get() {
        return R.layout.activity_about
    }

    private fun setupViews() {
        tv_title.setText(R.string.en_about)
        logoView = findViewById(R.id.aboutAppIcon)
        versionView = findViewById(R.id.aboutAppFullVersionTv)
        countView = findViewById(R.id.aboutClickCountTv)

        versionView!!.text = getString(R.string.app_name) + " " + SystemUtil.getVersionName()

        if (!AppSettings.isAdFree) {
            logoView!!.setOnLongClickListener { onLogoLongClick(it) }
            versionView!!.setOnLongClickListener { onVersionLongClick(it) }
            // With a target of 5, the sequence is five logo presses, then 5 / 2 = 2 version
            // presses, then one more logo press to unlock.
            target = Random().nextInt(3) + 3
            countView!!.text = "" + target
        } else {
            // INVISIBLE keeps the counter's layout space, unlike GONE.
            countView!!.visibility = View.INVISIBLE
        }
    }

    // Unlocks once the logo was long-pressed `target` times and the version `target / 2` times after that
    private fun onLogoLongClick(view: View): Boolean {
        // If the logo is pressed again before the version count matches, logoPressCount passes
        // target and version presses stop counting, so the sequence cannot complete in this
        // activity instance.
        if (logoPressCount == target && versionPressCount == target / 2) {
            AppSettings.setAdFree(true)
            logoView!!.setOnLongClickListener(null)
            versionView!!.setOnLongClickListener(null)
            countView!!.visibility = View.INVISIBLE
            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }
        logoPressCount++
        return true
    }

    private fun onVersionLongClick(view: View): Boolean {
        if (logoPressCount == target) {
            versionPressCount++
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }
}
