/*
 * Subclasses call notifyDataSetChangedSafely with their RecyclerView instead of calling
 * notifyDataSetChanged directly.
 */
package com.galsato.qrcode.ui.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's adapters: a refresh asked for while the RecyclerView is computing a layout is
 * posted to run after that pass, where notifying at once would throw.
 */
abstract class SafeRefreshAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    fun notifyDataSetChangedSafely(recyclerView: RecyclerView) {
        if (recyclerView.isComputingLayout) {
            // The posted refresh runs on a later pass of the main loop, after the current layout
            // has finished.
            recyclerView.post { notifyDataSetChanged() }
        } else {
            notifyDataSetChanged()
        }
    }
}
