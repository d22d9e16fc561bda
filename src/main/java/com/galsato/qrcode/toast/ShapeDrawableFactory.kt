/*
 * Builds toast backgrounds and attaches them to views. createRoundedBackground makes a rounded,
 * padded, anti-aliased ShapeDrawable filled with translucent black, and createTintedBackground
 * recolors a fresh one through tintDrawable. getDrawableCompat and setBackgroundCompat each pick
 * the newer or older framework call by SDK level. The object holds no mutable state, and each
 * background call allocates a new drawable.
 */
package com.galsato.qrcode.toast

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * [ShapeDrawable] 工厂
 *
 */
object ShapeDrawableFactory {

    /**
     * Black with alpha 0xCC, about 80% opaque.
     */
    @ColorInt
    private val scrimColor = Color.parseColor("#CC000000")

    /**
     * May return null. The pre-Lollipop Resources.getDrawable call does not take the context's
     * theme.
     */
    fun getDrawableCompat(context: Context, @DrawableRes id: Int): Drawable? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context.getDrawable(id)
        } else {
            context.resources.getDrawable(id)
        }
    }

    /**
     * 创建一个 RoundRectShape Drawable
     *
     * @param context   Activity || Application
     */
    fun createRoundedBackground(context: Context) : Drawable {
        // value is 4 dp
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4f, context.resources.displayMetrics).toInt()
        // Both sizes are truncated to whole pixels; at density 3.0 the radius is 12 px and the
        // padding 24 px.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8f, context.resources.displayMetrics).toInt()

        // 四个角的圆角半径
        val radiusArray = floatArrayOf(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat(),
                radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat())

        // The eight outer radii are x/y pairs for the four corners, so every corner gets the same
        // radius.
        val roundRectShape = RoundRectShape(radiusArray, RectF(0f, 0f, 0f, 0f), floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f))
        val shapeDrawable = ShapeDrawable(roundRectShape)
        shapeDrawable.paint.color = scrimColor
        shapeDrawable.paint.style = Paint.Style.FILL

        // Shape 不是抗锯齿的, 需要设置 paint 的抗锯齿, 否则可能有锯齿
        shapeDrawable.paint.isAntiAlias = true
        // The padding is reported through getPadding, so a view using this background keeps its
        // content 8 dp from each edge.
        shapeDrawable.setPadding(padding, padding, padding, padding)

        return shapeDrawable
    }

    fun setBackgroundCompat(view: View, drawable: Drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The background property setter needs API 16; older versions fall back to
            // setBackgroundDrawable.
            view.background = drawable
        } else {
            view.setBackgroundDrawable(drawable)
        }
    }

    fun createTintedBackground(context: Context, @ColorInt tintColor: Int) : Drawable {
        // A new drawable is built on each call, so tinting one background never changes another.
        val toastBackground = createRoundedBackground(context)
        return tintDrawable(toastBackground, tintColor)
    }

    fun tintDrawable(drawable: Drawable, @ColorInt color: Int): Drawable {
        // Mutates and returns the same drawable. SRC_IN keeps the drawable's alpha shape and takes
        // its color from the tint, so an opaque red tint on the scrim gives red at the scrim's
        // 0xCC alpha.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return drawable
    }
}
