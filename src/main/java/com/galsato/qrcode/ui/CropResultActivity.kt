/*
 * Shows a cropped image passed as the intent's data URI and lets the user save a copy into the
 * public Downloads directory from the toolbar menu. onCreate decodes the image in the background,
 * bounded by uCrop's maximum bitmap size, into the ImageView. A save first checks write permission
 * on API 23 and above, then copies the file. On success it shows a toast and posts a notification
 * whose tap opens the copy through a FileProvider URI. Only file-scheme URIs can be copied; a null
 * URI or any other scheme reports failure.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.galsato.qrcode.R
import com.galsato.qrcode.provider.CustomFileProvider
import com.galsato.qrcode.toast.ToastUtils
import com.yalantis.ucrop.callback.BitmapLoadCallback
import com.yalantis.ucrop.model.ExifInfo
import com.yalantis.ucrop.util.BitmapLoadUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

class CropResultActivity: BaseActivity() {
    companion object {
        private const val REQUEST_STORAGE_PERMISSION = 1001
    }

    lateinit var imageView: ImageView
    /**
     * The same id names the channel created on API 26+ and the builder that posts to it, so the
     * two must match.
     */
    private val channelId = "3000"
    /**
     * A fixed id, so each new save replaces the previous save notification.
     */
    private val notificationId = 911

    private fun checkPermissionAndSave() {
        // Below API 23, storage permission is granted at install time, so saving proceeds
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission()
        } else {
            saveImageToGallery()
        }
    }

    private fun saveImageToGallery() {
        // Saves the same URI that onCreate displayed.
        val source = intent.data
        val image = copyFileToDownloads(source)
        if(image != null) {
            ToastUtils.success(this, "已保存到相册~").show()
            showSaveNotification(image)
        } else {
            ToastUtils.error(this, "保存到相册失败~").show()
        }
    }

    private fun onBackClick(view: View) {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_save -> checkPermissionAndSave()
        }
        return true
    }
    private fun showSaveNotification(image: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Wraps the saved file in a content URI under the CustomFileProvider authority;
        // FileProvider requires that authority to match a declared provider.
        val photoUri = FileProvider.getUriForFile(this, CustomFileProvider.FILE_PROVIDER, image)
        intent.setDataAndType(photoUri, "image/*")
        // Grants read and write on the URI to every app whose activity can view images, since a
        // content URI from this provider is otherwise closed to other apps.
        val resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val manager = (getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
        val builder: NotificationCompat.Builder
        // From API 26 a notification needs a channel; creating an existing channel again is
        // harmless, so every save can call this.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(createNotificationChannel())
            builder = NotificationCompat.Builder(this, channelId)
        } else {
            builder = NotificationCompat.Builder(this)
        }

        builder.setContentTitle(getString(R.string.app_name))
            .setContentText("图片已保存，点击查看.")
            .setTicker("已保存到相册~").setSmallIcon(R.drawable.icon_notification)
            .setOngoing(false).setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)

        val notification = builder.build()
        // Posting under the same id replaces any earlier save notification rather than stacking
        // it.
        manager.notify(notificationId, notification)
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun requestStoragePermission() {
        // Only write permission is checked here; an empty list means it is already held, so the
        // save runs without a prompt.
        val permissions = arrayListOf<String>()
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if(permissions.size == 0) {
            saveImageToGallery()
        } else {
            requestPermissions(permissions.toTypedArray(), REQUEST_STORAGE_PERMISSION)
        }
    }

    private fun copyFileToDownloads(croppedFileUri: Uri?): File? {
        if(croppedFileUri != null && croppedFileUri.scheme == "file") {
            val downloadsDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
            // The current time in milliseconds prefixes the source's file name, so saving crop.jpg
            // at 123456 writes 123456_crop.jpg, and repeat saves do not collide.
            val filename = String.format("%d_%s", Calendar.getInstance().timeInMillis, croppedFileUri.lastPathSegment)
            val saveFile = File(downloadsDirectoryPath, filename)

            val source = File(croppedFileUri.path!!);
            try {
                // Both streams are closed even when opening the copy or the transfer fails.
                FileInputStream(source).use { inStream ->
                    FileOutputStream(saveFile).use { outStream ->
                        val inChannel = inStream.channel
                        val outChannel = outStream.channel
                        // Copies through file channels, starting at position 0 and covering the
                        // source's full size.
                        inChannel.transferTo(0, inChannel.size(), outChannel)
                    }
                }
            } catch (e: IOException) {
                // A missing or unreadable source, or a failed write, returns null and the caller
                // shows the failure toast.
                return null
            }
            // Returned only after both streams have closed without an IOException.
            return saveFile
        }
        // Reached for a null URI or any non-file scheme, which the caller reports as a failed
        // save.
        return null
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(): NotificationChannel {
        // Low importance, so the channel's notifications make no sound; the channel's light is set
        // to yellow.
        val channel = NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        channel.description = getString(R.string.app_name)
        channel.enableLights(true)
        channel.lightColor = Color.YELLOW
        return channel
    }

    fun setupToolbar() {
        toolbar.setNavigationOnClickListener(this::onBackClick)
        toolbar.inflateMenu(R.menu.menu_crop)
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick)
        tv_title.setText("裁剪图片")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_result)
        initViews()
        imageView = findViewById(R.id.imageView)
        val source = intent.data
        if(source != null) {
            try {
                // The device's maximum bitmap size bounds both width and height of the decoded
                // preview.
                val size = BitmapLoadUtils.calculateMaxBitmapSize(this)
                BitmapLoadUtils.decodeBitmapInBackground(this, source, null, size, size, object : BitmapLoadCallback {
                    override fun onBitmapLoaded(bitmap: Bitmap, exifInfo: ExifInfo, imageInputPath: String, imageOutputPath: String?) {
                        imageView.setImageBitmap(bitmap)
                    }

                    override fun onFailure(bitmapWorkerException: Exception) {
                        // The preview stays empty when the image can't be decoded
                    }

                })
            } catch (e: Exception) {
                // The preview stays empty when the image can't be decoded
            }
        }

        setupToolbar()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when(requestCode) {
            // Other request codes go to the superclass.
            REQUEST_STORAGE_PERMISSION -> {
                // Saving runs only when permission is granted; a denial, or an interrupted request
                // with no results, leaves the screen unchanged.
                if(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    saveImageToGallery()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
