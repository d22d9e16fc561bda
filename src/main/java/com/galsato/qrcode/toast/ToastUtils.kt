/*
 * Every public method funnels into create, which makes a standard short Toast and swaps its view
 * for a centred white TextView on a background from ShapeDrawableFactory. makeText uses the plain
 * rounded background, and the other four use one tinted with their own fixed colour.
 */
package com.galsato.qrcode.toast

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.StringRes

/**
 * Short toasts with white text on a rounded dark background, tinted by kind. Every member only
 * builds the Toast; the caller shows it.
 */
object ToastUtils {

    @ColorInt
    private val successColor = Color.parseColor("#388E3C")

    @ColorInt
    private val errorColor = Color.parseColor("#D32F2F")

    @ColorInt
    private val warningColor = Color.parseColor("#F57C00")

    @ColorInt
    private val infoColor = Color.parseColor("#1976D2")

    /**
     * Resolves the string resource, then takes the CharSequence path.
     */
    fun makeText(context: Context, @StringRes resId: Int): Toast {
        return makeText(context, context.getString(resId))
    }

    fun makeText(context: Context, text: CharSequence): Toast {
        return create(context, text, ShapeDrawableFactory.createRoundedBackground(context))
    }

    fun success(context: Context, text: CharSequence): Toast {
        return create(context, text, ShapeDrawableFactory.createTintedBackground(context, successColor))
    }

    fun error(context: Context, text: CharSequence): Toast {
        return create(context, text, ShapeDrawableFactory.createTintedBackground(context, errorColor))
    }

    fun warning(context: Context, text: CharSequence): Toast {
        return create(context, text, ShapeDrawableFactory.createTintedBackground(context, warningColor))
    }

    fun showInfo(context: Context, text: CharSequence): Toast {
        return create(context, text, ShapeDrawableFactory.createTintedBackground(context, infoColor))
    }

    private fun create(context: Context, text: CharSequence, background: Drawable): Toast {
        // Toast.makeText gets the text too, but the view set below takes the place of its default
        // layout.
        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        val textView = TextView(context)
        textView.text = text
        textView.setTextColor(Color.WHITE)
        textView.gravity = Gravity.CENTER
        // The background comes from ShapeDrawableFactory and is applied through its compat helper.
        ShapeDrawableFactory.setBackgroundCompat(textView, background)
        // Once the view is replaced, the toast shows only this TextView with its background.
        toast.view = textView
        return toast
    }
}
