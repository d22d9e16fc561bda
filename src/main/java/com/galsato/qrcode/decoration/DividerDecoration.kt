/*
 * getItemOffsets reserves thicknessPx below or to the right of every item but the last, and onDraw
 * paints a rectangle into that gap for each attached child. Both use isLast, so they agree on
 * which items get a line.
 */
package com.galsato.qrcode.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of thicknessPx in color between neighbouring items: below each row of a VERTICAL list,
 * right of each column of a HORIZONTAL one. The last item gets none.
 */
class DividerDecoration(context: Context, private val orientation: Int, private val thicknessPx: Int, @ColorInt color: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    /**
     * A view whose adapter position is NO_POSITION gets no divider. With no adapter, count is 0,
     * so every view counts as last.
     */
    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position == RecyclerView.NO_POSITION || position >= count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, thicknessPx)
        } else {
            outRect.set(0, 0, thicknessPx, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) {
                continue
            }
            // The cast expects the child's layout params to be RecyclerView.LayoutParams.
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == RecyclerView.VERTICAL) {
                // The line starts below the child's bottom margin, which is where the decoration's
                // gap begins. For a child with bottom 200, margin 8 and thickness 2, it fills y
                // 208 to 210 across the parent's padded width.
                val top = child.bottom + params.bottomMargin
                c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), (top + thicknessPx).toFloat(), paint)
            } else {
                // In the horizontal case the gap is past the right margin, and the line spans the
                // parent's padded height.
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), parent.paddingTop.toFloat(),
                    (left + thicknessPx).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
