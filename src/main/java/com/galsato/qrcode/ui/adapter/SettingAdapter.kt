/*
 * Holds the current list, inflates item_setting for each row and fills the row's four views on
 * bind. setItems swaps the list and refreshes through SafeRefreshAdapter, and a click on a row
 * reports its current adapter position to the one registered listener.
 */
package com.galsato.qrcode.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.SettingItem

/**
 * Rows of the settings list: icon, title, description and subtitle of each SettingItem.
 */
class SettingAdapter(private val recyclerView: RecyclerView, items: List<SettingItem>) :
        SafeRefreshAdapter<RecyclerView.ViewHolder>() {
    private var listener: OnItemClickListener? = null
    /**
     * setItems replaces the whole list; this class never changes it in place.
     */
    private var items: List<SettingItem> = items

    fun setItems(items: List<SettingItem>) {
        this.items = items
        notifyDataSetChangedSafely(recyclerView)
    }

    fun getItem(position: Int): SettingItem? {
        // A position out of range gives null instead of throwing.
        return items.getOrNull(position)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_setting, parent, false)
        return SettingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Indexed directly, unlike getItem, since RecyclerView binds only positions below
        // getItemCount.
        val item = items[position]
        val viewHolder = holder as SettingViewHolder
        viewHolder.icon.setImageResource(item.iconResId)
        viewHolder.title.text = item.title
        viewHolder.description.text = item.description
        viewHolder.subtitle.text = item.subtitle
        // A new click listener is set on every bind, replacing the one left over from the row's
        // earlier position.
        viewHolder.itemView.setOnClickListener {
            // adapterPosition is read when the click happens, so the row reports where it is now;
            // it can be NO_POSITION while the list is refreshing.
            listener?.onItemClick(viewHolder.itemView, viewHolder.adapterPosition)
        }
    }

    inner class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val description: TextView = itemView.findViewById(R.id.tv_desc)
        val subtitle: TextView = itemView.findViewById(R.id.tv_subtitle)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
