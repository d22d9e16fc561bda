/*
 * Base activity that requests window features before AppCompat creation and attaches a left-edge
 * swipe-back layout. The order in onCreate matters: window features must be requested before
 * super.onCreate. onPreCreate gives subclasses the same early slot.
 */
package com.galsato.qrcode.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.github.anzewei.parallaxbacklayout.ParallaxHelper
import com.github.anzewei.parallaxbacklayout.widget.ParallaxBackLayout

open class ParallaxBackActivity : AppCompatActivity() {
    val isSwipeBackEnabled: Boolean
        get() = true

    fun hideInput(view: View) {
        val manager =
            applicationContext.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The view only supplies the window token, so any view in the same window works.
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // 在 super.onCreate 之前调用，供子类扩展
    protected open fun onPreCreate() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 启用内容转场
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        }

        // 无标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        onPreCreate()
        super.onCreate(savedInstanceState)
        // isSwipeBackEnabled always returns true and cannot be overridden, so every subclass gets
        // the swipe layout.
        if (isSwipeBackEnabled) {
            val layout = ParallaxHelper.getParallaxBackLayout(this, true)!!
            layout.setEdgeMode(1)
            layout.setEdgeFlag(ParallaxBackLayout.EDGE_LEFT)
            layout.setLayoutType(1, null)
            // 清空默认的滑动回调
            layout.setSlideCallback(object : ParallaxBackLayout.ParallaxSlideCallback {
                override fun onStateChanged(state: Int) {}
                override fun onPositionChanged(position: Float) {}
            })
        }
    }

}
