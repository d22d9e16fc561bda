/*
 * Adds a bottom offset of bottomSpacing pixels to every RecyclerView item, on top of the default
 * offsets, so rows are spaced vertically.
 */
package com.galsato.qrcode.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val bottomSpacing: Int, space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = bottomSpacing
    }
}
