/*
 * Lets the user pick an image from ImagePickerActivity, shows it with a fade and reads a QR code
 * from it off the main thread. The button starts the picker with REQUEST_CODE_PICK_IMAGE, and
 * onActivityResult takes the chosen path. That path goes to Glide for display and to DecodeTask
 * for decoding, which writes the text into tv_code_result or shows an error toast.
 */
package com.galsato.qrcode.ui

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import com.galsato.qrcode.R
import com.galsato.qrcode.app.GlideImageLoader
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.toast.ToastUtils
import java.lang.ref.WeakReference

class QRCodeImageDecodeActivity : BaseActivity(), View.OnClickListener {

    lateinit var imageQRCode: ImageView
    lateinit var tv_code_result: TextView

    override fun initViews() {
        super.initViews()
        tv_title.text = getString(R.string.title_choose_image)
        tv_code_result = findViewById(R.id.tv_code_result)
        imageQRCode = findViewById(R.id.image_qrcode)
        findViewById<View>(R.id.bt_photo_library).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the previous image and result in place.
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            REQUEST_CODE_PICK_IMAGE -> {
                // The picker must return an AssetInfo under "asset"; the non-null assertions throw
                // if data or the extra is absent.
                val asset = data!!.getParcelableExtra<AssetInfo>("asset")!!
                val path = asset.path
                GlideImageLoader.loadWithFade(this, path, imageQRCode)
                DecodeTask(this).execute(path)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_photo_library -> {
                startActivityForResult(
                    Intent(this, ImagePickerActivity::class.java).putExtra("filterType", MediaLibrary.TYPE_IMAGE),
                    REQUEST_CODE_PICK_IMAGE
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Holds the activity only weakly, so a decode that is still running does not keep a closed
     * screen in memory.
     */
    class DecodeTask(activity: Activity) : AsyncTask<String?, Void?, String?>() {
        private val activityRef: WeakReference<Activity>

        override fun doInBackground(vararg params: String?): String? {
            // Called with no path, it returns null, which onPostExecute treats like an image
            // without a code.
            return if (params.isEmpty()) {
                null
            } else {
                QRCodeDecoder.syncDecodeQRCode(params[0])
            }
        }

        override fun onPostExecute(s: String?) {
            // The screen may have been closed and collected while decoding; then nothing shows.
            val activity = activityRef.get() as QRCodeImageDecodeActivity? ?: return
            // Both null and empty text count as no code found.
            if (TextUtils.isEmpty(s)) {
                ToastUtils.error(activity, "未发现二维码").show()
            } else {
                activity.tv_code_result.text = "识别结果：$s"
            }
        }

        init {
            activityRef = WeakReference(activity)
        }
    }

    override val layoutResId: Int get() {
        return R.layout.activity_image_decode
    }

    companion object {
        private const val REQUEST_CODE_PICK_IMAGE = 1002
    }
}
