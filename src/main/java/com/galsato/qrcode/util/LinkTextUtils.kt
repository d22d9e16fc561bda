/*
 * applyLinks puts each LinkSpan on its text inside content and sets up the TextView so the spans
 * receive taps.
 */
package com.galsato.qrcode.util

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

object LinkTextUtils {

    /**
     * Makes the first place where text occurs in a TextView a link in the given colour.
     */
    class LinkSpan(val text: String, @ColorInt private val color: Int, private val action: () -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            action()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            // The link keeps its colour but is drawn without an underline.
            ds.isUnderlineText = false
        }
    }

    /**
     * Shows content in textView with each span's text made clickable; a span whose text is not
     * in content is left out.
     */
    fun applyLinks(textView: TextView, content: String, vararg spans: LinkSpan) {
        val spannable = SpannableString(content)
        for (span in spans) {
            // indexOf finds only the first match. In "Read the terms and the terms", a span for
            // "terms" covers characters 9 up to 14.
            val start = content.indexOf(span.text)
            if (start >= 0) {
                spannable.setSpan(span, start, start + span.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        textView.text = spannable
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // The transparent highlight hides the coloured block a tapped link would otherwise get.
        textView.highlightColor = Color.TRANSPARENT
    }
}
