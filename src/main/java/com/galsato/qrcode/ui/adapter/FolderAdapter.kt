/*
 * Shows a single-choice list of LocaleConfig titles, with an icon marking the selected row.
 * selectedPosition holds the chosen index, with -1 meaning none. setSelectedPosition stores a new
 * index and refreshes through the base class's notifyDataSetChangedSafely, and selectedItem maps
 * the index back to a config. Row taps only report the view and position to the listener; the
 * adapter never changes the selection itself.
 */
package com.galsato.qrcode.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.model.LocaleConfig

class FolderAdapter(private val recyclerView: RecyclerView, data: List<LocaleConfig>) :
        SafeRefreshAdapter<RecyclerView.ViewHolder>() {
    private var listener: OnFolderClickListener? = null
    /**
     * -1 means nothing is selected; any other value is expected to be a valid index into data.
     */
    private var selectedPosition = -1
    private val context: Context = recyclerView.context
    private var data: List<LocaleConfig>? = data

    val selectedItem: LocaleConfig?
        get() {
            if (selectedPosition == -1) {
                return null
            }
            // For example, a selectedPosition of 2 returns the third config.
            return data!![selectedPosition]
        }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        // Passes the recycler view so the base class can decide how to refresh it.
        notifyDataSetChangedSafely(recyclerView)
    }

    fun getItem(position: Int): LocaleConfig? {
        // List.get throws for an index outside the list rather than returning null.
        return data?.get(position)
    }

    fun setListener(listener: OnFolderClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val config = data!![position]
        val viewHolder = holder as FolderViewHolder
        viewHolder.title.text = config.title
        // INVISIBLE keeps the icon's space, so titles line up in selected and unselected rows.
        viewHolder.icon.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE

        viewHolder.itemView.setOnClickListener {
            // Reports the position captured at bind time.
            listener?.onItemClick(viewHolder.itemView, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_single_text, parent, false)
        return FolderViewHolder(view)
    }

    inner class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)
    }

    interface OnFolderClickListener {
        fun onItemClick(view: View, position: Int)
    }
}
