/*
 * Popup panel that fills its parent with a dark backdrop, paired with a full-size mask view it
 * creates during construction. Dismissing it starts a slide-down animation on the panel and a
 * fade-out on the mask, then removes both from the panel's parent. "Attached" here means only
 * having a parent. dismissIfAttached guards the cast in dismiss, which needs a ViewGroup parent.
 * Clicks reach onClick as the View.OnClickListener. A click on the mask closes the popup only when
 * setCancelableOnTouchOutside(true) was called; a click on any other view closes it regardless.
 * The constructor's context must be an Activity.
 */
package com.galsato.qrcode.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

class LYPopupView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), View.OnClickListener {

    /**
     * When false, clicks whose view id is MASK_VIEW_ID are ignored; set through
     * setCancelableOnTouchOutside.
     */
    private var cancelableOnTouchOutside = false

    /**
     * Stays 0, a fully transparent colour, so the mask is invisible unless this value changes.
     */
    private var maskColor = 0

    private fun setup(activity: Activity) {

        setBackgroundColor(backgroundColor)

        val maskView = View(activity)
        this.maskView = maskView
        maskView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        maskView.setBackgroundColor(maskColor)
        maskView.id = MASK_VIEW_ID
    }

    /**
     * Callers should go through dismissIfAttached: with no parent the cast to ViewGroup fails.
     */
    fun dismiss() {
        this.startAnimation(createSlideOutAnimation())
        maskView!!.startAnimation(createFadeOutAnimation())
        val parent = this.parent as ViewGroup
        parent.removeView(maskView)
        parent.removeView(this@LYPopupView)
    }

    fun dismissIfAttached() {
        if (!isAttachedToWindow) {
            return
        }
        dismiss()
    }

    private fun createSlideOutAnimation(): Animation {
        // Moves from the view's own position down by one full view height, so the panel ends just
        // below where it started.
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1f
        )
        translateAnimation.setInterpolator(LinearInterpolator())
        translateAnimation.setDuration(TRANSLATE_DURATION.toLong())
        // fillAfter keeps the final offset or alpha after the animation ends instead of snapping
        // back.
        translateAnimation.fillAfter = true
        return translateAnimation
    }

    private fun createFadeOutAnimation(): Animation {
        val alphaAnimation = AlphaAnimation(1f, 0f)
        alphaAnimation.setDuration(ALPHA_DURATION.toLong())
        alphaAnimation.fillAfter = true
        return alphaAnimation
    }

    /**
     * Counts any parent as attached, whether or not that parent is on a window, so a popup added
     * to a detached container still dismisses.
     */
    override fun isAttachedToWindow(): Boolean {
        val parent = this.parent as ViewGroup?
        return parent != null
    }

    private var maskView: View? = null

    /**
     * Black at alpha 221 of 255, about 87% opaque.
     */
    private val backgroundColor: Int = Color.argb(221, 0, 0, 0)

    /**
     * The init block must stay below maskView and backgroundColor: initializers run in declaration
     * order, so above them backgroundColor would still be 0 and maskView's null initializer would
     * overwrite the view setup creates.
     */
    init {
        setup(context as Activity)
    }

    /**
     * Mask clicks are ignored unless cancelable is set; clicks on every other view id dismiss.
     */
    override fun onClick(view: View) {
        if (view.id == MASK_VIEW_ID && !cancelableOnTouchOutside) {
            return
        }
        dismissIfAttached()
    }

    fun setCancelableOnTouchOutside(cancel: Boolean) {
        cancelableOnTouchOutside = cancel
    }

    companion object {
        private const val TRANSLATE_DURATION = 100
        private const val ALPHA_DURATION = 100
        private const val MASK_VIEW_ID = 100
    }
}
