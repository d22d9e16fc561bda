/*
 * Lets the user pick one image or video from device storage, first by choosing an album and then
 * an item in a grid of that album's assets. On creation it reads an optional filter type from the
 * launching intent and builds both lists. Once both storage permissions are held or granted, it
 * runs a background task that loads assets through MediaLibrary and hands the grouped albums to
 * the folder adapter. Choosing an album fills the grid and hides the folder list; back navigation
 * brings the folder list back before leaving. A tap returns the asset as a RESULT_OK extra, and a
 * long press opens a one-item preview.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kongzue.dialog.v2.WaitDialog
import com.galsato.qrcode.R
import com.galsato.qrcode.decoration.DividerDecoration
import com.galsato.qrcode.decoration.SpacingItemDecoration
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.model.AssetList
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.ui.adapter.AlbumAdapter
import com.galsato.qrcode.ui.adapter.MediaAdapter
import com.previewlibrary.GPreviewBuilder

class AlbumActivity: BaseActivity(), AlbumAdapter.OnAlbumClickListener, MediaAdapter.OnMediaItemClickListener {
    companion object {
        private const val KEY_FILTER_TYPE = "filterType"
        private const val KEY_ASSET = "asset"
        /**
         * Filter codes expected under KEY_FILTER_TYPE; MediaLoadTask maps each one to
         * MediaLibrary's own code.
         */
        private const val TYPE_ALL = -1
        private const val TYPE_IMAGE = 0
        private const val TYPE_VIDEO = 1
        private const val REQUEST_PREVIEW = 1000
        private const val RESULT_PREVIEW = 1001

        /**
         * Public read-only access to the private filter codes, which the background task compares
         * against.
         */
        val typeAll: Int
            get() = TYPE_ALL
        val typeImage: Int
            get() = TYPE_IMAGE
        val typeVideo: Int
            get() = TYPE_VIDEO
    }

    /**
     * Stays TYPE_ALL only when the intent has no extras; with extras but no filterType key,
     * Bundle.getInt yields 0, which is TYPE_IMAGE.
     */
    private var filterType = TYPE_ALL
    private lateinit var mediaGrid: RecyclerView
    private lateinit var folderList: RecyclerView
    private lateinit var mediaAdapter: MediaAdapter
    private lateinit var folderAdapter: AlbumAdapter
    private lateinit var gridLayoutManager: GridLayoutManager

    override val layoutResId: Int
        get() = R.layout.activity_album

    /**
     * The wait dialog is shown on the UI thread before loading, the query runs off the UI thread,
     * and the dialog is dismissed and the albums are shown once it finishes.
     */
    private inner class MediaLoadTask: AsyncTask<Int, Void, List<AssetList>>() {

        override fun onPreExecute() {
            WaitDialog.show(this@AlbumActivity)
        }

        override fun doInBackground(vararg params: Int?): List<AssetList> = MediaLibrary.run {
            // Inside MediaLibrary.run, unqualified names resolve against MediaLibrary first, so
            // the left side is qualified with AlbumActivity to mean this class's codes. Any other
            // value, including null, falls back to loading everything.
            val type = when(params[0]) {
                AlbumActivity.typeAll -> typeAll
                AlbumActivity.typeImage -> typeImage
                AlbumActivity.typeVideo -> typeVideo
                else -> typeAll
            }
            // Videos shorter than the configured minimum duration are passed to the loader as a
            // bound, and the flat asset list is then grouped into albums.
            groupIntoAlbums(loadAssets(this@AlbumActivity, type, AppConfig.minVideoDurationMillis), true)
        }
        override fun onPostExecute(result: List<AssetList>) {
            WaitDialog.dismiss()
            folderAdapter.setAlbums(result!!)
        }
    }

    private fun setupViews() {
        toolbar.setNavigationOnClickListener(this::onBackNavigation)
        toolbar.inflateMenu(R.menu.menu_album)
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected)
        tv_title.setText(R.string.album_title)

        //初始化媒体列表
        mediaGrid = findViewById(R.id.media_grid)
        folderList = findViewById(R.id.folder_list)

        //专辑目录列表
        folderAdapter = AlbumAdapter(this)
        folderAdapter.setListener(this)
        val folderLayoutManager = LinearLayoutManager(this)
        folderLayoutManager.orientation = RecyclerView.VERTICAL
        folderList.layoutManager = folderLayoutManager
        // One dp converted to whole pixels for the divider; at density 3.0 this gives 3, and a
        // fractional result is truncated by toInt.
        val lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, resources.displayMetrics).toInt()
        folderList.addItemDecoration(DividerDecoration(this, DividerItemDecoration.VERTICAL, lineWidth, ContextCompat.getColor(this, R.color.colorDivider)))
        folderList.adapter = folderAdapter

        //多媒体列表
        mediaAdapter = MediaAdapter(this)
        mediaAdapter.setListener(this)
        // Four columns; the SpacingItemDecoration below is given the same count of 4, so a change
        // here needs the same change there.
        gridLayoutManager = GridLayoutManager(this, 4)
        mediaGrid.layoutManager = gridLayoutManager
        // Two dp of spacing between cells, truncated to whole pixels, so 2.625 density gives 5.
        val space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.displayMetrics).toInt()
        mediaGrid.addItemDecoration(SpacingItemDecoration(space, 4))
        mediaGrid.adapter = mediaAdapter
    }

    /**
     * When the grid is showing, the folder list is hidden, so the arrow goes back to the albums.
     * Only from the album list does it cancel and close.
     */
    private fun onBackNavigation(view: View) {
        if(folderList.visibility == View.GONE) {
            showFolderList(true)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Only the close item finishes the screen, but true is returned for every item, marking it
     * handled.
     */
    private fun onMenuItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.menu_close) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        return true
    }

    /**
     * Always makes exactly one of the two lists visible and sets the other to GONE, which is the
     * state both back handlers test.
     */
    private fun showFolderList(isShow: Boolean) {
        folderList.visibility = if(isShow) View.VISIBLE else View.GONE
        mediaGrid.visibility = if(isShow) View.GONE else View.VISIBLE
    }

    /**
     * The caller receives the picked AssetInfo under KEY_ASSET with RESULT_OK.
     */
    override fun onItemClick(model: AssetInfo, position: Int) {
        val intent = Intent()
        intent.putExtra(KEY_ASSET, model)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Stores the thumbnail's on-screen bounds on the asset before the preview starts, then
     * previews a list holding only this asset, at index 0.
     */
    override fun onItemLongClick(model: AssetInfo, position: Int) {
        updateAssetBounds(model, position)
        val assetList = arrayListOf(model)
        val builder = GPreviewBuilder.from(this)
        builder.setData(assetList)
        builder.setCurrentIndex(0)
        builder.setSingleFling(false)
        builder.setDrag(false)
        builder.setType(GPreviewBuilder.IndicatorType.Number)
        builder.start()
    }

    /**
     * Replaces the grid's contents with this album's assets before switching to the grid.
     */
    override fun onAlbumSelected(model: AssetList) {
        mediaAdapter.setData(model.assets)
        showFolderList(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a preview request that came back with RESULT_PREVIEW; the asset is read
        // under the key that AssetInfo.CREATOR supplies.
        if(requestCode == REQUEST_PREVIEW && resultCode == RESULT_PREVIEW) {
            val bundle = data!!.extras
            val modify = bundle!!.getParcelable<AssetInfo>(AssetInfo.CREATOR.extraKey())
            modify!!.toString()
        }
    }

    private fun updateAssetBounds(asset: AssetInfo, position: Int) {
        // Returns null when the item at this position is not laid out, for example after scrolling
        // away; the asset then keeps its earlier bounds.
        val selectedView = gridLayoutManager.findViewByPosition(position)
        val bounds = Rect()
        if(selectedView != null) {
            val imageView = selectedView.findViewById<ImageView>(R.id.img_poster)
            imageView.getGlobalVisibleRect(bounds)
            asset.setThumbRect(bounds)
        }
    }

    override fun onBackPressed() {
        // Mirrors the toolbar arrow, but when leaving it relies on the default result, which is
        // RESULT_CANCELED unless one was set.
        if(folderList.visibility == View.GONE) {
            showFolderList(true)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //初始化Activity
        val intent = intent
        if(intent != null && intent.extras != null) {
            val bundle = intent.extras!!
            filterType = bundle.getInt(KEY_FILTER_TYPE)
        }
        setupViews()

        //加载数据
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Loading starts at once only if read and write are both granted; otherwise both are
            // requested under code 0, and onRequestPermissionsResult starts loading later.
            MediaLoadTask().execute(filterType)
        } else {
            val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ActivityCompat.requestPermissions(this, permissions, 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            // Only the first result, for READ_EXTERNAL_STORAGE, decides whether loading starts. An
            // interrupted request has no results and changes nothing.
            0 -> when(grantResults.firstOrNull()) {
                PackageManager.PERMISSION_DENIED -> {
                    // Nothing loads after a denial; the dialog offers the app's settings page or a
                    // plain dismiss.
                    AlertDialog.Builder(this)
                        .setMessage("请将权限管理中的打开文件读写权限")
                        .setPositiveButton("打开", fun(di: DialogInterface, which: Int) { openAppSettings(di, which) })
                        .setNegativeButton("暂不打开", fun(di: DialogInterface, which: Int) { dismissDialog(di, which) })
                        .show()
                }
                PackageManager.PERMISSION_GRANTED -> {
                    MediaLoadTask().execute(filterType)
                }
            }
        }

    }

    private fun openAppSettings(di: DialogInterface, which: Int) {
        // Opens this app's details page in system settings, built from a package URI of this app's
        // package name, as a new task.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    private fun dismissDialog(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
