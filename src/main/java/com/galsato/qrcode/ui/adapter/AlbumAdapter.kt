/*
 * Shows AssetList albums as rows with a rounded cover thumbnail, a name, an item count and a
 * directory. setAlbums replaces the whole list and redraws every row. Until it is called, the item
 * count is 0, so onBindViewHolder never reaches its non-null assertion. A tap passes the bound
 * album to whatever OnAlbumClickListener is registered at that moment.
 */
package com.galsato.qrcode.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.app.GlideImageLoader
import com.galsato.qrcode.model.AssetList

class AlbumAdapter(context: Activity) :
        SafeRefreshAdapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setAlbums runs; getItemCount reports 0 while it is null.
     */
    private var albums: List<AssetList>? = null
    lateinit var mContext: Activity
    private val inflater: LayoutInflater
    /**
     * Optional; while it is null, clicks are ignored through the safe call.
     */
    private var listener: OnAlbumClickListener? = null

    init {
        mContext = context
        inflater = LayoutInflater.from(context)
    }

    fun setListener(listener: OnAlbumClickListener) {
        this.listener = listener
    }

    fun setAlbums(albums: List<AssetList>) {
        this.albums = albums

        // Rebinds every row, because no per-item difference is worked out.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = albums?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_album, null)
        return AlbumViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val albumViewHolder = holder as AlbumViewHolder
        val album = albums!![position]
        // A changed album shows a fixed string resource instead of its first file name.
        if (album.isChanged) {
            albumViewHolder.albumName.setText(R.string.album_change)
        } else {
            albumViewHolder.albumName.text = album.firstFileName
        }

        // For example, a count of 12 is shown as "(12)".
        albumViewHolder.count.text = "(${album.count})"
        albumViewHolder.path.text = album.firstDirectory

        val info = album.firstAsset
        // Each album is expected to have a first asset; a null one throws at this assertion.
        GlideImageLoader.loadRounded(mContext, info!!.path, albumViewHolder.poster)

        // The lambda reads the listener when the tap happens, so a listener set after binding
        // still gets the album captured for this row.
        albumViewHolder.itemView.setOnClickListener {
            listener?.onAlbumSelected(album)
        }
    }

    /**
     * Ids equal positions, so an item keeps its id only while the list order is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    interface OnAlbumClickListener {
        fun onAlbumSelected(list: AssetList)
    }

    /**
     * Looks up the four child views once per holder, so binding skips repeated findViewById calls.
     */
    inner class AlbumViewHolder internal constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        val poster: ImageView = itemView.findViewById(R.id.img_poster)
        val albumName: TextView = itemView.findViewById(R.id.tv_album)
        val count: TextView = itemView.findViewById(R.id.tv_count)
        val path: TextView = itemView.findViewById(R.id.tv_path)
    }
}
