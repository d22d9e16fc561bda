/*
 * TextView that shrinks its font size until the whole text fits on one line in a given width. The
 * fitting runs once after inflation, against the view's maxWidth. Other code can call
 * fitTextToWidth again after changing the text or the width. Shrinking only lowers the size; it
 * never enlarges text that already fits.
 */
package com.galsato.qrcode.view

import android.content.Context
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

@Suppress(names = ["MemberVisibilityCanBePrivate"])
class AdjustTextView : AppCompatTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet,
                defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 调整文本以适配指定宽度。
     *
     * @param suggestedWidth 文本显示区域的建议宽度。
     */
    fun fitTextToWidth(suggestedWidth: Int) {
        // 从TextView获取当前文本内容
        val s: CharSequence = text

        // 检查文本是否为空，如果是，则不进行任何操作
        if (TextUtils.isEmpty(s)) {
            return
        }

        // 根据TextView的填充设置，计算可用于显示文本的实际宽度
        // 同时留出最小的边距（这里为10像素）以确保文本不会过于拥挤
        val textViewWidth = (suggestedWidth - paddingLeft
            - paddingRight - 10)

        // 如果可用宽度小于或等于0，说明没有足够的空间来显示文本，直接返回
        if (textViewWidth <= 0) {
            return
        }

        // 复制当前的文本样式，以便根据需要调整字体大小
        val paint = TextPaint(getPaint())

        // 获取当前的文本字体大小
        var textSize = paint.textSize

        // 循环减小字体大小，直到文本宽度小于或等于可用宽度
        while (paint.measureText(s.toString()) > textViewWidth) {

            // Steps of one pixel: with 200 px suggested and 10 px padding each side, 170 px is
            // available, and a 16 px text measuring 180 px shrinks to 15, 14, and so on until it
            // measures at most 170.
            textSize -= 1f // 减小字体大小
            paint.textSize = textSize // 应用新的字体大小
        }

        // 设置文本的新大小，注意单位为像素
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        // 请求重新绘制
        invalidate()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs after the XML attributes are applied, so the size is fitted against the maxWidth
        // set in the layout.
        fitTextToWidth(maxWidth)
    }
}
