/*
 * A RecyclerView subclass with only the three standard view constructors, so it can be inflated
 * from XML and behaves exactly like RecyclerView.
 */
package com.galsato.qrcode.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class Recy : RecyclerView {
    constructor(context: Context)
            : super(context)

    constructor(context: Context, attributeSet: AttributeSet?)
            : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr)
}
