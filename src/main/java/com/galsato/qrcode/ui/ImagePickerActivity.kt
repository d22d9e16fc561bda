/*
 * Shows a four-column grid of media assets loaded off the main thread and returns the one the user
 * picks to the caller as the "asset" extra with RESULT_OK. onCreate reads the filter type from the
 * launch intent, builds the toolbar and grid, then loads assets only once both storage permissions
 * are granted; otherwise it requests them and loads from onRequestPermissionsResult. A toolbar
 * action can instead open the system content chooser, whose returned URI is resolved to a path,
 * checked against the filter type and turned into an AssetInfo. Another action rescans storage and
 * reloads the grid. filterType is the shared state that drives loading, rescanning and the chooser
 * checks.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kongzue.dialog.v2.WaitDialog
import com.galsato.qrcode.R
import com.galsato.qrcode.decoration.SpacingItemDecoration
import com.galsato.qrcode.media.FilePathResolver
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.media2.MediaScanner
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.ui.adapter.MediaGridAdapter
import com.galsato.qrcode.util.FileUtil
import com.galsato.qrcode.util.PermissionHelper

class ImagePickerActivity : BaseActivity(), MediaGridAdapter.OnMediaGridItemListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var pickerAdapter: MediaGridAdapter
    /**
     * Holds one of MediaLibrary's TYPE_ constants after onCreate. It stays -1 when the launch
     * intent has no extras, and becomes 0 when extras exist without the "filterType" key, because
     * getInt defaults to 0.
     */
    private var filterType: Int = -1

    override val layoutResId: Int get() {
        return R.layout.activity_mediapicker
    }

    /**
     * Shows the wait dialog before loading, loads on a background thread, then dismisses the
     * dialog and hands the list to the adapter; it reaches the activity's adapter through the
     * inner-class reference.
     */
    private inner class LoadAssetsTask : AsyncTask<Int, Void, List<AssetInfo>>() {
        override fun doInBackground(vararg params: Int?): List<AssetInfo> {
            // params[0] must be non-null, and both callers pass filterType; the configured minimum
            // video duration is passed to the library with it.
            return MediaLibrary.loadAssets(this@ImagePickerActivity, params[0]!!, AppConfig.minVideoDurationMillis)
        }

        override fun onPostExecute(result: List<AssetInfo>) {
            WaitDialog.dismiss()
            pickerAdapter.setData(result)
        }

        override fun onPreExecute() {
            WaitDialog.show(this@ImagePickerActivity)
        }

    }

    private fun setupViews() {
        toolbar.setNavigationOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        toolbar.inflateMenu(R.menu.menu_pick)
        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.action_pick -> {
                    // Request code 100 ties the chooser's reply to the branch in onActivityResult.
                    // If the chooser cannot be started, the error is only logged.
                    try {
                        val mediaIntent = Intent()
                        mediaIntent.type = "image/*"
                        mediaIntent.action = Intent.ACTION_GET_CONTENT
                        startActivityForResult(Intent.createChooser(mediaIntent, getString(R.string.menu_title_media)), 100)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                R.id.action_rescan -> {
                    WaitDialog.show(this, getString(R.string.msg_rescan))
                    lateinit var mimeTypes: Array<String>
                    when (filterType) {
                        MediaLibrary.TYPE_VIDEO -> mimeTypes = arrayOf("video/*")
                        MediaLibrary.TYPE_IMAGE -> mimeTypes = arrayOf("image/*")
                        MediaLibrary.TYPE_ALL -> mimeTypes = arrayOf("video/*", "image/*")
                    }
                    MediaScanner.scanMedia(this, mimeTypes) { path: String?, uri: Uri? ->
                        runOnUiThread {
                            WaitDialog.dismiss()
                            ToastUtils.success(this, getString(R.string.scan_completed)).show()
                            loadAssetsIfPermitted()
                        }
                    }
                }
            }
            // Returning true marks every menu click as handled, including ids that match no
            // branch.
            true
        }
        tv_title.setText(R.string.menu_title_image)
        recyclerView = findViewById(R.id.recycler_view)
        // Starts with no data; LoadAssetsTask fills it later.
        pickerAdapter = MediaGridAdapter(this, null)
        pickerAdapter.setListener(this)
        recyclerView.adapter = pickerAdapter
        layoutManager = GridLayoutManager(this, 4)
        recyclerView.layoutManager = layoutManager
        val spacing = resources.getDimensionPixelSize(R.dimen.spacing_normal)
        // Padding is applied on the left, top and bottom but not on the right, alongside a
        // SpacingItemDecoration given the same spacing and the span count 4.
        recyclerView.setPadding(spacing, spacing, 0, spacing)
        recyclerView.addItemDecoration(SpacingItemDecoration(spacing, 4))
    }

    /**
     * Stores the on-screen rectangle of the item's poster image in the model. If the item at that
     * position is not laid out, findViewByPosition returns null and the model is left unchanged.
     */
    private fun updateAssetBounds(model: AssetInfo, position: Int) {
        val itemView = layoutManager.findViewByPosition(position)
        val rect = Rect()
        if (itemView != null) {
            val imageView: ImageView = itemView.findViewById(R.id.img_poster)
            imageView.getGlobalVisibleRect(rect)
            model.setThumbRect(rect)
        }
    }

    /**
     * Ends the picker with RESULT_OK and puts the chosen asset under the key "asset", which the
     * caller reads in its onActivityResult.
     */
    fun onItemSelected(model: AssetInfo) {
        val intent = Intent()
        intent.putExtra("asset", model)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Both the read and write storage permissions must be granted before loading. Otherwise it
     * asks for both under request code 1, and loading resumes in onRequestPermissionsResult.
     */
    fun loadAssetsIfPermitted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            LoadAssetsTask().execute(filterType)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }

    override fun onItemLongClick(model: AssetInfo, position: Int) {
        updateAssetBounds(model, position)
        val list: MutableList<AssetInfo> = ArrayList()
        list.add(model)
    }

    override fun onItemClick(model: AssetInfo, position: Int) {
        // An item is returned only if loadDimensions succeeds and the file still exists. A false
        // from loadDimensions is reported as an unsupported type, and a missing file is reported
        // as a lost file.
        if (model.loadDimensions()) {
            if (model.isFileExists()) {
                onItemSelected(model)
            } else {
                ToastUtils.error(this, getString(R.string.file_lost)).show()
            }
        } else {
            ToastUtils.error(this, getString(R.string.unsupported_file_type)).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only non-cancelled replies to the chooser (request 100) are handled. A null intent or
        // URI throws, the exception is caught below, and the picker stays open.
        if (resultCode == RESULT_OK && requestCode == 100) {
            try {
                val uri = data!!.data
                val path = FilePathResolver.resolvePath(this, uri!!)
                // A URI that cannot be resolved to a path ends silently and leaves the picker
                // open.
                if (path.isNullOrEmpty()) {
                    return
                }
                val mimeType = FileUtil.getMimeType(path)
                var asset: AssetInfo? = null
                // Each filter accepts only matching MIME types; for example, a video picked under
                // TYPE_IMAGE shows the unsupported-type toast and returns.
                if (filterType == MediaLibrary.TYPE_VIDEO) {
                    if (!MediaLibrary.isVideoMimeType(mimeType)) {
                        ToastUtils.error(this, getString(R.string.unsupported_file_type)).show()
                        return
                    }
                    asset = MediaLibrary.readAssetInfo(path, MediaLibrary.TYPE_VIDEO)
                } else if (filterType == MediaLibrary.TYPE_IMAGE) {
                    if (!MediaLibrary.isImageMimeType(mimeType)) {
                        ToastUtils.error(this, getString(R.string.unsupported_file_type)).show()
                        return
                    }
                    // Under the image filter an image yields an AssetInfo holding only the path,
                    // with other fields zero or empty. Under typeAll images go through
                    // readAssetInfo(path, MediaLibrary.TYPE_IMAGE) instead.
                    asset = AssetInfo(MediaLibrary.TYPE_IMAGE, "", "", path, "", 0, 0, 0, 0, 0, 0)
                } else if (filterType == MediaLibrary.TYPE_ALL) {
                    if (!MediaLibrary.isVideoMimeType(mimeType) && !MediaLibrary.isImageMimeType(mimeType)) {
                        ToastUtils.error(this, getString(R.string.unsupported_file_type)).show()
                        return
                    }
                    if (MediaLibrary.isVideoMimeType(mimeType)) {
                        asset = MediaLibrary.readAssetInfo(path, MediaLibrary.TYPE_VIDEO)
                    } else if (MediaLibrary.isImageMimeType(mimeType)) {
                        asset = MediaLibrary.readAssetInfo(path, MediaLibrary.TYPE_IMAGE)
                    }
                }
                // asset stays null when filterType matches none of the three constants, so nothing
                // is returned.
                if (asset != null) {
                    onItemSelected(asset)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras
            filterType = bundle!!.getInt("filterType")
        }
        // The views must be built before loading, because LoadAssetsTask writes into the
        // pickerAdapter created in setupViews.
        setupViews()
        loadAssetsIfPermitted()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 matches the request in loadAssetsIfPermitted. An empty grantResults array
        // leaves the grid unloaded, and denial of either permission shows a tips dialog instead of
        // loading.
        if (requestCode == 1) {
            if (grantResults.isEmpty()) {
            } else {
                if (PermissionHelper.isAllGranted(grantResults)) {
                    LoadAssetsTask().execute(filterType)
                } else {
                    PermissionHelper.showPermissionTips(this, getString(R.string.open_storage_permission_tips))
                }
            }
        }
    }

    companion object {
        /**
         * filterType defaults to images. The caller receives the picked asset in its
         * onActivityResult under the requestCode it passes here.
         */
        fun startActivityForResult(context: Activity, allowMulti: Boolean = false, filterType: Int = MediaLibrary.TYPE_IMAGE, requestCode: Int) {
            val intent = Intent(context, ImagePickerActivity::class.java)
            intent.putExtra("filterType", filterType)
            intent.putExtra("asset_multi", allowMulti)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
