/*
 * createAlbumIntent and createCameraIntent build the two requests. When the result comes back,
 * getResultUri picks the image from whichever request was sent, and handleResult withdraws the
 * camera's write access. The caller passes the request it sent as pendingIntent, because its
 * EXTRA_OUTPUT is what tells a camera result from an album one.
 */
package com.galsato.qrcode.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.galsato.qrcode.provider.CustomFileProvider
import java.io.File

/**
 * Intents that let the user pick an image from the album or take one with the camera, and the
 * image each gives back.
 */
object MediaPicker {

    fun createAlbumIntent(): Intent {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        return intent
    }

    /**
     * The camera writes the photo to a new file in the external cache, shared through the app's
     * file provider.
     */
    fun createCameraIntent(activity: Activity): Intent {
        // A millisecond timestamp names each photo, so requests made in different milliseconds
        // never share a file.
        val file = File(activity.externalCacheDir, "camera_${System.currentTimeMillis()}.jpg")
        val uri = CustomFileProvider.getFileUri(activity, file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // These flags let the camera app read and write the provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        return intent
    }

    /**
     * A camera request's image is where it told the camera to write; an album pick comes back as
     * the returned intent's data. Null when there is neither.
     */
    fun getResultUri(context: Context, pendingIntent: Intent?, intent: Intent?): Uri? {
        // An album request carries no EXTRA_OUTPUT, so output is null and the returned intent's
        // data is used instead.
        val output = pendingIntent?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        return output ?: intent?.data
    }

    /**
     * Once the image is taken, the camera no longer needs to write to the shared file.
     */
    fun handleResult(context: Context, pendingIntent: Intent?, intent: Intent?) {
        val output = pendingIntent?.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) ?: return
        // Only the write grant is revoked; for an album request this returns before reaching here.
        context.revokeUriPermission(output, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
}
