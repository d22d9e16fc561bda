/*
 * Shows the code passed in the intent as an image and lets the user add or remove a logo, save the
 * picture to the gallery, store it as a named record, or share it. refreshBarcodeImage draws
 * sourceBarcode into resultBitmap, and every button, the toolbar share item and the logo picker
 * result redraw or reuse that picture. A batch has no single picture, so BatchSaveTask and
 * BatchZipTask write one JPEG per code into a folder on a background thread and keep that folder
 * in the batch's filePath. resultPath holds whatever was written for sharing or for a batch, and
 * onDestroy deletes it unless a saved record has taken the file over.
 */
package com.galsato.qrcode.ui.barcode

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.kongzue.dialog.v2.SelectDialog
import com.galsato.qrcode.R
import com.galsato.qrcode.ad.BannerAdManager
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.model.Product
import com.galsato.qrcode.model.barcode.AbstractBarcode
import com.galsato.qrcode.model.barcode.BarcodeType
import com.galsato.qrcode.model.barcode.BatchBarcode
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppConstants
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.provider.CustomFileProvider
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.ui.ActivityLauncher
import com.galsato.qrcode.ui.ImagePickerActivity
import com.galsato.qrcode.ui.RewardVideoActivity
import com.galsato.qrcode.ui.setting.VIPActivity
import com.galsato.qrcode.util.BitmapUtils
import com.galsato.qrcode.util.FileUtil
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds one code in sourceBarcode, plus the picture and file path derived from it, in fields read
 * by the click handlers, both background tasks and onDestroy.
 */
class BarcodeShowActivity : BaseBarcodeActivity(), View.OnClickListener {

    lateinit var imageResult: ImageView
    lateinit var btSaveToAlbum: Button
    lateinit var btHandleLogo: Button
    lateinit var btStudio: Button
    /**
     * Null when the encoder cannot draw the content, and the save and share paths check for that.
     * Only refreshBarcodeImage assigns it.
     */
    var resultBitmap: Bitmap? = null
        private set
    /**
     * Whatever path this names is deleted in onDestroy, so it must be set back to null once a
     * saved Product refers to the same file or folder.
     */
    var resultPath: String? = null

    override val layoutResId: Int get() = R.layout.activity_show_barcode_old

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent must carry a code under BARCODE_KEY: refreshBarcodeImage unwraps
        // sourceBarcode with !!, so a missing extra fails on the next line.
        sourceBarcode = intent.getParcelableExtra<AbstractBarcode>(BaseBarcodeActivity.BARCODE_KEY)
        refreshBarcodeImage()

        BannerAdManager.setupBanner(this)
    }

    fun refreshBarcodeImage() {
        val content = sourceBarcode!!.encode()
        if (sourceBarcode!!.barcodeType == BarcodeType.BATCH) {
            // A batch has no single code to draw, so a placeholder image is shown
            resultBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_batch)
            btSaveToAlbum.isEnabled = false
        } else if (sourceBarcode!!.barcodeType == BarcodeType.BARCODE) {
            // Converted from dp to pixels with the screen density, so on a density of 2.0 the 10
            // dp padding becomes 20 px and the 4 dp margin becomes 8 px.
            val paddingDp = 10f
            val paddingPixel = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                paddingDp,
                resources.displayMetrics
            ).toInt()
            val marginDp = 4f
            val marginPixel = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                marginDp,
                resources.displayMetrics
            ).toInt()
            // A one-dimensional code gets its own bounds, maxSize and minSize, instead of the
            // square qrcodeSize used for QR codes below.
            resultBitmap =
                cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeBarcode(
                    content,
                    BaseBarcodeActivity.maxSize,
                    BaseBarcodeActivity.minSize,
                    paddingPixel,
                    marginPixel
                )
        } else {
            // Every type other than BATCH and BARCODE is drawn as a square QR code of qrcodeSize.
            resultBitmap =
                cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(content, BaseBarcodeActivity.qrcodeSize)
            // The logo is drawn only on this branch, never on a one-dimensional barcode or the
            // batch placeholder, and only on a code that could be drawn.
            if (resultBitmap != null && sourceBarcode?.bitmap != null) {
                resultBitmap = BitmapUtils.overlay(resultBitmap!!, sourceBarcode!!.bitmap!!)
            }
        }
        // A null resultBitmap clears the view, so content that cannot be encoded shows no stale
        // picture.
        imageResult.setImageBitmap(resultBitmap)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.bt_handle_logo) {
            // Request code 1 is the value onActivityResult checks before it reads the picked logo.
            if (sourceBarcode?.bitmap == null) { //插入Logo
                ImagePickerActivity.startActivityForResult(this, requestCode = 1)
            } else { //删除Logo

                // Clearing the logo undoes what onActivityResult set up, reversing the button
                // state and dropping any image already written with the old logo.
                sourceBarcode?.bitmap = null
                btHandleLogo.isSelected = false
                btHandleLogo.setText(R.string.insert_logo)
                if (sourceBarcode!!.barcodeType == BarcodeType.BATCH) {
                    (sourceBarcode as BatchBarcode).cleanup()
                } else {
                    // A cached share image still contains the removed logo, so forgetting its path
                    // makes shareBarcode write a new one.
                    resultPath = null
                }
                refreshBarcodeImage()
            }
        } else if (v.id == R.id.bt_save_to_album) {
            // Saving goes through the same unlock check as sharing, and stops here when a dialog
            // was shown instead.
            if (!ensureUnlocked()) {
                return
            }
            // Content the encoder cannot draw leaves no picture to save.
            FileUtil.saveBitmapToGallery(
                this,
                resultBitmap ?: return ToastUtils.error(this, getString(R.string.save_failed)).show(),
                Runnable {
                    ToastUtils.success(this, getString(R.string.save_successful)).show()
                },
                Runnable {
                    ToastUtils.error(this, getString(R.string.save_failed)).show()
                }
            )
        } else if (v.id == R.id.bt_studio) {
            val barcodeType = sourceBarcode!!.barcodeType
            if (barcodeType == BarcodeType.BATCH) {
                val batch = sourceBarcode as BatchBarcode
                if (batch.filePath.isNullOrEmpty()) {
                    // A batch without a folder gets a new timestamped one. Otherwise an empty
                    // targetDir reuses the folder already written, for example by a share.
                    BatchSaveTask(this, createBatchDirectory()).execute(batch)
                } else {
                    BatchSaveTask(this, "").execute(batch)
                }
            } else {
                // Single codes are saved at once, while batches first need their images written by
                // BatchSaveTask, which then opens showBatchSaveDialog.
                showSingleSaveDialog()
            }

        }
    }

    /**
     * Called after a logo is picked for a batch and does nothing here.
     */
    fun onBatchModelUpdated(model: BatchBarcode) {}
    private fun showSingleSaveDialog() {
        val msg = getString(R.string.barcode_save_name_desc)
        val dialogHandle = com.kongzue.dialog.v2.InputDialog.show(this, null, msg, object : com.kongzue.dialog.listener.InputDialogOkButtonClickListener {
            override fun onClick(dialog: Dialog?, inputText: String?) {
                // Returning without dismiss keeps the dialog open, so the user can type a name and
                // try again.
                if (inputText == null || inputText.isEmpty()) {
                    ToastUtils.warning(
                        this@BarcodeShowActivity,
                        getString(R.string.input_is_empty)
                    ).show()
                    return
                }
                var toast: Toast
                if (resultBitmap != null) {
                    // The JPEG goes to the app's external files, not to resultPath, so onDestroy
                    // leaves it in place for the Product record.
                    val directory = getExternalFilesDir(AppConstants.QRCODE)
                    val savedPath =
                        FileUtil.saveBitmapAsJpeg(resultBitmap!!, directory!!.absolutePath)
                    if (savedPath.isNullOrEmpty()) {
                        toast =
                            ToastUtils.error(this@BarcodeShowActivity, getString(R.string.save_failed))
                    } else {
                        // The record keeps the user's name, the summary, the encoded content, the
                        // raw type value and the saved image path, in that order.
                        Product(
                            inputText,
                            sourceBarcode!!.summary(),
                            sourceBarcode!!.encode(),
                            sourceBarcode!!.barcodeType.rawValue(),
                            savedPath
                        ).add()
                        toast = ToastUtils.success(this@BarcodeShowActivity, getString(R.string.save_successful))
                    }
                } else {
                    toast = ToastUtils.error(this@BarcodeShowActivity, getString(R.string.save_failed))
                }
                toast.show()
                dialog?.dismiss()
            }
        })
        dialogHandle.setCanCancel(true)
        val style = com.kongzue.dialog.util.InputInfo()
        // Names are capped at 50 characters in the input field.
        style.setMAX_LENGTH(50)
        dialogHandle.setInputInfo(style)
    }
    private fun showBatchSaveDialog() {
        val msg = getString(R.string.barcode_save_name_desc)
        val dialogHandle = com.kongzue.dialog.v2.InputDialog.show(this, null, msg, object : com.kongzue.dialog.listener.InputDialogOkButtonClickListener {
            override fun onClick(dialog: Dialog?, inputText: String?) {
                if (inputText == null || inputText.isEmpty()) {
                    ToastUtils.warning(
                        this@BarcodeShowActivity,
                        getString(R.string.input_is_empty)
                    ).show()
                    return
                }
                var toast: Toast
                val batch = sourceBarcode as BatchBarcode
                // filePath is set only by a task that wrote the images, so an empty value means
                // there is nothing on disk to record.
                if (!batch.filePath.isNullOrEmpty()) {
                    Product(
                        inputText,
                        sourceBarcode!!.summary(),
                        sourceBarcode!!.encode(),
                        sourceBarcode!!.barcodeType.rawValue(),
                        batch.filePath!!
                    ).add()
                    // The record now owns the folder, so leaving the screen no longer deletes it.
                    batch.filePath = null
                    resultPath = null
                    toast = ToastUtils.success(this@BarcodeShowActivity, getString(R.string.save_successful))
                } else {
                    toast = ToastUtils.error(this@BarcodeShowActivity, getString(R.string.save_failed))
                }
                toast.show()
                dialog?.dismiss()
            }
        })
        dialogHandle.setCanCancel(true)
        val style = com.kongzue.dialog.util.InputInfo()
        style.setMAX_LENGTH(50)
        dialogHandle.setInputInfo(style)
    }

    /**
     * The folder name is "batch_" followed by a 14-digit year-to-second timestamp, so two batches
     * started within the same second share a folder. getExternalFilesDir creates the folder and
     * returns null when external storage is unavailable, which the !! turns into an exception.
     */
    fun createBatchDirectory(): String {
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        val dirName: String = "batch_${dateFormat.format(Date())}"
        val file = getExternalFilesDir(AppConstants.QRCODE + File.separator + dirName)!!
        return file.absolutePath
    }


    // Without VIP, a code with a logo or a batch of more than 50 codes asks for a reward video first
    private fun ensureUnlocked(): Boolean {
        // When AppConfig.isPremium is false the method returns true at once, and the logo and
        // batch checks below run only when it is true.
        if (!AppConfig.isPremium) {
            return true
        }
        val vipValid = AppSettings.hasVipAccess()
        var canLock = false
        var errorMsg: String? = null
        var confirmText: String? = null
        var listener: DialogInterface.OnClickListener? = null
        // The logo check comes first, so a batch with a logo and no VIP access gets the logo
        // message, not the count message.
        if (sourceBarcode!!.bitmap != null && !vipValid) {
            errorMsg = getString(R.string.show_barcode_msg_exeception)
            confirmText = getString(R.string.show_barcode_msg_button_confirm)
            canLock = true
            listener =
                DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                    ActivityLauncher.startActivity(this, RewardVideoActivity::class.java)
                }
        } else if (sourceBarcode!!.barcodeType == BarcodeType.BATCH) {
            val batch = sourceBarcode as BatchBarcode
            // The limit is strict: a batch of 50 codes passes, while 51 codes shows the tip with
            // 50 filled into its format string.
            if (batch.count > 50 && !vipValid) {
                errorMsg =
                    String.format(
                        getString(R.string.limited_batch_count_tip),
                        50
                    )
                confirmText = getString(R.string.show_barcode_msg_button_confirm)
                canLock = true

                listener =
                    DialogInterface.OnClickListener { _: DialogInterface, _: Int ->
                        ActivityLauncher.startActivity(
                            this,
                            RewardVideoActivity::class.java
                        )
                    }
            }
        }

        // Both blocked cases open the reward video screen from the confirm button. Returning false
        // makes the caller abandon the save or share, even if the video is then watched.
        if (canLock) {
            SelectDialog.show(
                this, "", errorMsg!!,
                confirmText,
                getString(R.string.show_barcode_msg_button_cancel),
                listener
            )
            return false
        }
        return true
    }

    fun sendFileIntent(filepath: String, single: Boolean = true) {
        val intent = Intent(Intent.ACTION_SEND)
        val fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CustomFileProvider.getFileUri(this, File(filepath))
        } else {
            Uri.fromFile(File(filepath))
        }
        intent.putExtra(Intent.EXTRA_STREAM, fileUri)

        val fileMime = FileUtil.getMediaMimeType(filepath)
        intent.type = fileMime
        // A single code is always shared as an image. A zip keeps the MIME type FileUtil derives
        // from its path.
        if (single) {
            intent.type = "image/*"
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Without this grant the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
    }

    // Writes every code of the batch as an image into targetDir, then asks for a name to save it
    class BatchSaveTask(activity: Activity, private val targetDir: String) :
        AsyncTask<BatchBarcode, Void, BatchBarcode>(){
        /**
         * The task holds the activity only weakly so it does not keep a closed screen alive. When
         * the activity is gone, onPreExecute and onPostExecute skip their work.
         */
        private val activityRef = WeakReference(activity)

        override fun onPreExecute() {
            val activity = activityRef.get() as BarcodeShowActivity?
            activity?.run {
                com.kongzue.dialog.v2.WaitDialog.show(activity)
            }
        }

        override fun doInBackground(vararg params: BatchBarcode): BatchBarcode {
            val batchCode = params[0]
            // An empty targetDir means the images already exist in batchCode.filePath, so nothing
            // is written again.
            if (!targetDir.isNullOrEmpty()) {
                val texts = batchCode.generateCodes()
                texts.forEach {
                    // The file name is the code text itself, with '/' as '_' so a link stays one
                    // file; two equal codes in a batch write the same file and only one remains.
                    val filename = it.replace(File.separatorChar, '_') + ".jpg"
                    var bitmap = cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(it, BaseBarcodeActivity.qrcodeSize)
                    if (batchCode.bitmap != null) {
                        bitmap = BitmapUtils.overlay(bitmap, batchCode.bitmap!!)
                    }

                    FileUtil.saveBitmapAsJpeg(bitmap, targetDir, filename)
                }
                // filePath is set only after every image is written, and onPostExecute treats it
                // as the success signal.
                batchCode.filePath = targetDir
            }
            return batchCode
        }

        override fun onPostExecute(batchCode: BatchBarcode) {
            val activity = activityRef.get() as BarcodeShowActivity?
            activity?.run {
                com.kongzue.dialog.v2.WaitDialog.dismiss()
                // filePath stays empty only when no folder was given and the batch had none
                // before.
                if (batchCode.filePath.isNullOrEmpty()) {
                    ToastUtils.error(
                        activity,
                        getString(R.string.save_failed)
                    ).show()
                } else {
                    // Storing the batch folder in resultPath lets onDestroy delete it together
                    // with the images, unless the name dialog records it.
                    activity.resultPath = batchCode.filePath
                    // The name dialog runs on the UI thread here, after the wait dialog is closed.
                    activity.showBatchSaveDialog()
                }
            }

        }
    }

    // Writes the batch images if needed, zips the folder and shares the archive
    class BatchZipTask(activity: Activity, private val targetDir: String) :
        AsyncTask<BatchBarcode, Void, String>() {
        private val activityRef = WeakReference(activity)
        override fun onPreExecute() {
            val activity = activityRef.get() as BarcodeShowActivity?
            activity?.run {
                com.kongzue.dialog.v2.WaitDialog.show(activity)
            }
        }

        /**
         * Writes images the same way as BatchSaveTask, then zips the folder. The result is the zip
         * path, or an empty string when zipping fails.
         */
        override fun doInBackground(vararg params: BatchBarcode): String {
            val batchCode = params[0]
            if (!targetDir.isNullOrEmpty()) {
                val texts = batchCode.generateCodes()
                texts.forEach {
                    val filename = it.replace(File.separatorChar, '_') + ".jpg"
                    var bitmap = cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode(it, BaseBarcodeActivity.qrcodeSize)
                    if (batchCode.bitmap != null) {
                        bitmap = BitmapUtils.overlay(bitmap, batchCode.bitmap!!)
                    }

                    FileUtil.saveBitmapAsJpeg(bitmap, targetDir, filename)
                }
                batchCode.filePath = targetDir
            }
            // With an empty targetDir this relies on a folder written earlier, for example by
            // BatchSaveTask.
            val source = batchCode.filePath!!
            // The archive sits beside the folder, not inside it: a folder at /x/batch_A gives
            // /x/batch_A.zip.
            val dest = "${source}.zip"
            // Any exception from zipping becomes an empty string, which onPostExecute reports as a
            // failed share.
            return try {
                FileUtil.zipFolder(source, dest)
                dest
            } catch (e: Exception) {
                ""
            }
        }

        override fun onPostExecute(result: String) {
            val activity = activityRef.get() as BarcodeShowActivity?
            activity?.run {
                com.kongzue.dialog.v2.WaitDialog.dismiss()
                if (result.isNotEmpty()) {
                    sendFileIntent(result, false)
                } else {
                    ToastUtils.error(
                        activity,
                        getString(R.string.share_failed)
                    ).show()
                }
            }

        }
    }

    /**
     * Both share paths go through the same unlock check as saving to the album, and return early
     * when it shows a dialog.
     */
    private fun shareBarcode() {
        if (!ensureUnlocked()) {
            return
        }
        if (sourceBarcode!!.barcodeType == BarcodeType.BATCH) {
            val batch = sourceBarcode as BatchBarcode
            if (batch.filePath.isNullOrEmpty()) {
                // A batch without a folder gets a new one, while an existing folder is zipped as
                // it is.
                BatchZipTask(this,createBatchDirectory()).execute(batch)
            } else {
                BatchZipTask(this,"").execute(batch)
            }
        } else {
            // A cached image is reused until a logo change clears resultPath, so repeated shares
            // do not write new files.
            if (resultPath.isNullOrEmpty()) {
                val cacheDirectory = externalCacheDir
                // Content the encoder cannot draw leaves no picture, and the share fails too.
                resultPath = resultBitmap?.let { FileUtil.saveBitmapAsJpeg(it, cacheDirectory!!.absolutePath) }
                if (TextUtils.isEmpty(resultPath)) {
                    ToastUtils.warning(this, getString(R.string.share_failed))
                        .show()
                    return
                }
            }
            // resultPath is non-empty here because the empty case returned above.
            sendFileIntent(resultPath!!)
        }
    }

    /**
     * Runs after both save flows, so any file still named by resultPath is temporary. That is a
     * single-code share image, or a batch folder that was never saved as a record.
     */
    override fun onDestroy() {
        BannerAdManager.releaseBanner()
        if (!TextUtils.isEmpty(resultPath)) {
            FileUtil.deleteRecursively(File(resultPath))
        }
        // A batch is cleaned up whether or not it was saved.
        if (sourceBarcode!!.barcodeType == BarcodeType.BATCH) {
            (sourceBarcode as BatchBarcode).cleanup()
        }
        super.onDestroy()
    }
    override fun initViews() {
        super.initViews()
        toolbar.inflateMenu(R.menu.menu_barcode_show)
        // The VIP item is hidden when isPremium is false, the same case in which ensureUnlocked
        // skips its checks.
        if (!AppConfig.isPremium) {
            toolbar.menu.findItem(R.id.menu_vip).isVisible = false
        }
        toolbar.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.menu_share -> shareBarcode()
                R.id.menu_vip -> ActivityLauncher.startActivity(
                    this@BarcodeShowActivity, VIPActivity::class.java
                )
            }

            // Returning true marks every item click as handled, including ids not matched above.
            true
        }

        tv_title.setText(R.string.barcode_show)
        // refreshBarcodeImage and the click handlers use these lateinit views, so they must be
        // bound before the first redraw.
        imageResult = findViewById(R.id.img_result)
        btStudio = findViewById(R.id.bt_studio)
        btSaveToAlbum = findViewById(R.id.bt_save_to_album)
        btHandleLogo = findViewById(R.id.bt_handle_logo)
        btStudio.setOnClickListener(this)
        btSaveToAlbum.setOnClickListener(this)
        btHandleLogo.setOnClickListener(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 1, the logo picker, is handled. Any other
        // result leaves the code unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // A successful picker result is expected to carry an AssetInfo under "asset". A
            // missing extra fails at the !! unwraps.
            val assetInfo = data!!.getParcelableExtra<AssetInfo>("asset")
            val logoImagePath = assetInfo!!.path
            if (sourceBarcode != null) {
                // decodeFile returns null for a file it cannot read, so the redraw below then
                // shows the code without a logo.
                sourceBarcode?.bitmap = BitmapFactory.decodeFile(logoImagePath)
            }
            btHandleLogo.isSelected = true
            btHandleLogo.setText(R.string.launch_image_delete)
            refreshBarcodeImage()

            // A batch's images already on disk lack the new logo, so the batch is cleaned up and
            // the hook is called.
            if (sourceBarcode!!.barcodeType == BarcodeType.BATCH) {
                val batch = sourceBarcode as BatchBarcode
                batch.cleanup()
                onBatchModelUpdated(batch)
            } else {
                // The next share writes a fresh image with the logo.
                resultPath = null
            }
        }
    }
}
