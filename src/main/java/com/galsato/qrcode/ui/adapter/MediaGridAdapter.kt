/*
 * Fills a grid of AssetInfo thumbnails laid out as four square columns across the screen. The cell
 * size is worked out once at construction, from a divider dimension resource and the display
 * width. Binding shows a video's duration, the pixel size in debug builds and a rounded thumbnail
 * through GlideImageLoader, and forwards clicks and long clicks. setData replaces the list and
 * redraws every cell.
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
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.util.TimeFormatter

class MediaGridAdapter(private val context: Activity,
                       private var assets: List<AssetInfo>?) : SafeRefreshAdapter<RecyclerView.ViewHolder>() {

    /**
     * Side length of each square cell in pixels; computeItemWidth sets it once from init.
     */
    private var itemWidth = 0
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var listener: OnMediaGridItemListener? = null

    init {
        computeItemWidth()
    }

    private fun computeItemWidth() {
        // 增加相应的间隔空间
        val divider = context.resources.getDimensionPixelSize(R.dimen.common_dimen_2dp)
        val columnCount = 4
        // Four columns have five gaps, counting both outer edges. For example, a 1080 px width
        // with a 6 px divider gives (1080 - 30) / 4 = 262 after integer division.
        this.itemWidth = (context.resources.displayMetrics.widthPixels - divider * (columnCount + 1)) / columnCount
    }

    fun setListener(listener: OnMediaGridItemListener) {
        this.listener = listener
    }

    fun setData(assets: List<AssetInfo>?) {
        this.assets = assets
        // Full refresh; no per-item changes are worked out.
        notifyDataSetChanged()
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int = assets?.size ?: 0

    override fun getItemId(position: Int): Long {
        // Positions double as ids, so an id follows the slot and not the asset.
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val assetInfo = this.assets!![position]
        val viewHolder = holder as MediaGridViewHolder
        //只针对视频进行显示
        if (assetInfo.type == MediaLibrary.TYPE_VIDEO) {
            viewHolder.duration.text = TimeFormatter.formatDuration(assetInfo.duration)
        } else {
            // A recycled cell may still hold a video's duration.
            viewHolder.duration.text = ""
        }
        //调试模式，显示视频或图片的分辨率
        if (AppConfig.isDebug()) {
            viewHolder.resolution.visibility = View.VISIBLE
            // For example, 1280 by 720 is shown as "1280x720".
            viewHolder.resolution.text = String.format("%sx%s", assetInfo.width, assetInfo.height)
        } else {
            // INVISIBLE keeps the label's space, so the cell layout does not shift between modes.
            viewHolder.resolution.visibility = View.INVISIBLE
        }

        viewHolder.itemView.setOnClickListener {
            listener?.onItemClick(assetInfo, position)
        }

        viewHolder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(assetInfo, position)
            // Consuming the long press stops the plain click from firing after it.
            true
        }

        GlideImageLoader.loadRounded(context, assetInfo.path, viewHolder.poster)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_video, null)
        // Every cell is an itemWidth square, so the four columns fill the screen width.
        val layoutParams = android.view.ViewGroup.LayoutParams(itemWidth, itemWidth)
        view.layoutParams = layoutParams
        return MediaGridViewHolder(view)
    }

    inner class MediaGridViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val resolution: TextView = itemView.findViewById(R.id.tv_media_resolution)
        val poster: ImageView = itemView.findViewById(R.id.img_poster)
        val duration: TextView = itemView.findViewById(R.id.tv_video_duration)
    }



    interface OnMediaGridItemListener {
        fun onItemClick(videoInfo: AssetInfo, position: Int)
        fun onItemLongClick(data: AssetInfo, position: Int)
    }
}
