/*
 * Configures Glide's caches for the whole app. The in-memory cache is sized from the device's
 * screen-based calculation and the disk cache is capped in app-internal storage.
 */
package com.galsato.qrcode.app

import android.content.Context

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class CustomAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The memory cache is sized to hold roughly two screens' worth of pixels, as estimated by
        // MemorySizeCalculator.
        val calculator = MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2f).build()
        // 104,857,600 bytes = 100 × 1024 × 1024, i.e. 100 MiB.
        val cacheSize100MegaBytes = 104857600L
        builder.setMemoryCache(LruResourceCache(calculator.memoryCacheSize.toLong()))
        // Cached images go to the app's internal cache directory, which is not visible to other
        // apps.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, cacheSize100MegaBytes))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
    }
}
