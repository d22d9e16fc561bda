/*
 * Shows a list of help question-and-answer items in a RecyclerView, one row per item, writing each
 * item's question and answer into the row's title and description views. A null list shows as zero
 * rows. Row clicks go through dispatchItemClick to an optional listener.
 */
package com.galsato.qrcode.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.HelpItem

class HelpAdapter constructor(private val mRecyclerView: RecyclerView,private var items : List<HelpItem>?) : SafeRefreshAdapter<RecyclerView.ViewHolder>() {

    inner class HelpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.item_title)
        val descView: TextView = itemView.findViewById(R.id.item_desc)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.adapter_usage_help, parent, false)
        return HelpViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The !! holds because getItemCount reports 0 rows for a null list, so a position is bound
        // only when items is set.
        val data = items!![position]
        if (holder is HelpViewHolder) {
            holder.titleView.text = data.question
            holder.descView.text = data.answer
        }
        // The click listener is set again on every bind and captures the position of that bind, so
        // a recycled row reports its newest position.
        holder.itemView.setOnClickListener { dispatchItemClick(holder, position, it) }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemViewType(position: Int): Int = 0

    private fun dispatchItemClick(holder: RecyclerView.ViewHolder, position: Int, view: View?) {
        if (onItemClickListener != null) {
            onItemClickListener!!.onItemClick(holder.itemView, position)
        }
    }
}
