/*
 * Fills a grid of AssetInfo thumbnails laid out as four square cells across the screen width. init
 * works out the cell width once from the display metrics, and onCreateViewHolder applies it to
 * each new cell. Binding sets a duration for videos, a resolution label in debug builds and a
 * rounded thumbnail through GlideImageLoader. Clicks and long clicks pass the asset and its
 * position to the listener. setData swaps the list and redraws every cell.
 */
package com.galsato.qrcode.ui.adapter

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsato.qrcode.R
import com.galsato.qrcode.app.GlideImageLoader
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.util.TimeFormatter

class MediaAdapter @JvmOverloads constructor(
        private val context: Activity,
        private var assets: List<AssetInfo>? = null) : SafeRefreshAdapter<RecyclerView.ViewHolder>() {
    /**
     * Side length of each square cell in pixels; it is set only in init.
     */
    private var itemWidth = 0
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: OnMediaItemClickListener? = null

    init {
        computeItemWidth()
    }

    private fun computeItemWidth() {
        val res = context.resources
        val displayMetrics = res.displayMetrics
        // Converts 2dp to pixels; at a density of 3 this gives 6 px.
        val divider = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, res.displayMetrics).toInt()
        val count = 4
        // Four columns leave five gaps, counting both edges. For example, (1080 - 6 * 5) / 4 =
        // 262, because integer division drops the .5.
        itemWidth = (displayMetrics.widthPixels - divider * (count + 1)) / count
    }

    fun setData(assets: List<AssetInfo>?) {
        this.assets = assets
        notifyDataSetChanged()
    }

    fun setListener(listener: OnMediaItemClickListener) {
        this.listener = listener
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int = if (assets != null) assets!!.size else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_video, null)
        // Forces every cell to an itemWidth square whatever the layout file declares.
        val layoutParams = android.view.ViewGroup.LayoutParams(itemWidth, itemWidth)
        view.layoutParams = layoutParams
        return MediaViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val assetInfo = assets!![position]
        val mediaViewHolder = holder as MediaViewHolder
        //只针对视频进行显示
        if (assetInfo.type == MediaLibrary.TYPE_VIDEO) {
            mediaViewHolder.duration.text = TimeFormatter.formatDuration(assetInfo.duration)
        } else {
            // A recycled cell may still hold a video's duration.
            mediaViewHolder.duration.text = ""
        }

        // INVISIBLE rather than GONE keeps the cell layout the same in both modes.
        if (AppConfig.isDebug()) {
            mediaViewHolder.resolution.visibility = View.VISIBLE
            // For example, a width of 1920 and height of 1080 give "1920x1080".
            mediaViewHolder.resolution.text = String.format("%sx%s", assetInfo.width, assetInfo.height)
        } else {
            mediaViewHolder.resolution.visibility = View.INVISIBLE
        }

        mediaViewHolder.itemView.setOnClickListener {
            listener?.onItemClick(assetInfo, position)
        }

        mediaViewHolder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(assetInfo, position)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }

        GlideImageLoader.loadRounded(context, assetInfo.path, mediaViewHolder.poster)
    }

    interface OnMediaItemClickListener {
        fun onItemClick(videoInfo: AssetInfo, position: Int)

        fun onItemLongClick(data: AssetInfo, position: Int)
    }

    inner class MediaViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val resolution: TextView = itemView.findViewById(R.id.tv_media_resolution)
        val poster: ImageView = itemView.findViewById(R.id.img_poster)
        val duration: TextView = itemView.findViewById(R.id.tv_video_duration)
    }

    /**
     * Ids equal positions, so they hold only while the list order is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
