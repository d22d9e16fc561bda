/*
 * Base screen that applies the saved locale before the context attaches, inflates the subclass's
 * layout, wires a toolbar, and handles analytics and EventBus registration across the lifecycle. A
 * subclass overrides layoutResId to get setContentView followed by initViews. If it stays at the
 * -1 sentinel, neither runs and toolbar and tv_title stay uninitialised. EventBus registration
 * happens in onStart only when isEventBusEnabled returns true, and onDestroy unregisters whatever
 * is registered.
 */
package com.galsato.qrcode.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.galsato.qrcode.R
import com.galsato.qrcode.model.LocaleConfig
import com.galsato.qrcode.statusbar.StatusBarCompat
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus

@SuppressLint("Registered")
open class BaseActivity : ParallaxBackActivity() {
    open val logTag: String = "BaseActivity"
    /**
     * Assigned in initViews. Reading it before then, or when layoutResId is -1, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var tv_title: TextView

    @get:LayoutRes
    open val layoutResId: Int
        get() = -1

    override fun attachBaseContext(newBase: Context) {
        // Each screen opens in the language LocaleActivity saved; with none saved, the device's.
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(LocaleConfig.getSavedLocale())
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    open fun isEventBusEnabled(): Boolean {
        return false
    }

    // A screen with a navigation drawer says so
    open fun isDrawerEnabled() = false

    // A permission request interrupted before the user answered (empty results); nothing to undo
    open fun onPermissionRequestCancelled() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (layoutResId != -1) {
            setContentView(layoutResId)
            initViews()
        }
    }

    override fun onDestroy() {
        // Guarded because registration happened only if isEventBusEnabled was true when onStart
        // ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onStart() {
        super.onStart()
        try {
            // The registered check stops a repeated onStart (after onStop) from registering twice.
            // If the class has no @Subscribe methods, register throws and the catch swallows it.
            if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    open fun initViews() {
        // The layout must contain R.id.toolbar and R.id.tv_title; a missing toolbar makes this
        // assignment throw.
        toolbar = findViewById(R.id.toolbar)
        // Subclasses that call super can restyle the toolbar afterwards, as BarcodeScanActivity
        // does.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white))
        toolbar.setNavigationOnClickListener { onBackPressed() }
        tv_title = findViewById<TextView>(R.id.tv_title)
        StatusBarCompat.resetDarkIcon(window)
    }
}
