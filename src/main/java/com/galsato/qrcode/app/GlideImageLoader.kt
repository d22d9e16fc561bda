/*
 * Provides shortcut helpers that load images into views with Glide. Each helper ties the request
 * to the given context's lifecycle. The two path-based loaders show a fallback poster image when
 * loading fails.
 */
package com.galsato.qrcode.app

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.galsato.qrcode.R

object GlideImageLoader {

    /**
     * Rounds corners by 4 px and substitutes the empty-poster image when a load fails. It is built
     * once and shared by every loadRounded(path) call.
     */
    private val roundedOptions =
        RequestOptions.bitmapTransform(RoundedCorners(4)).error(R.mipmap.img_poster_empty)
    private val defaultOptions = RequestOptions().error(R.mipmap.img_poster_empty)

    /**
     * Cross-fades in over duration milliseconds, 200 by default, and falls back to the
     * empty-poster image on error.
     */
    fun loadWithFade(context: Context, path: String, imageView: ImageView, duration: Int = 200) {
        Glide.with(context).load(path).transition(DrawableTransitionOptions.withCrossFade(duration))
            .apply(defaultOptions).into(imageView)
    }

    /**
     * Uses the fixed 4 px radius, a 200 ms fade and Glide's AUTOMATIC disk-caching strategy for
     * remote or local paths.
     */
    fun loadRounded(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transition(DrawableTransitionOptions.withCrossFade(200)).apply(roundedOptions)
            .into(imageView)
    }

    /**
     * This overload takes a resource id and a caller-chosen radius. It sets no error image and no
     * fade transition.
     */
    fun loadRounded(context: Context, resId: Int, imageView: ImageView, radius: Int) {
        Glide.with(context).load(resId).apply(RequestOptions.bitmapTransform(RoundedCorners(radius))).into(imageView)
    }

}
