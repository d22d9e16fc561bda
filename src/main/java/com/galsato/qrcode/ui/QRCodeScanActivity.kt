/*
 * Runs a live camera scanner that reads any barcode type inside the scan box, in one of two modes
 * picked by the switch. In single mode, each successful read opens ScanResultActivity with that
 * one code. In continuous mode, reads are collected without duplicates in scannedCodes and listed
 * on screen, and they are handed on only through the copy and next buttons, which canProceed may
 * block. The camera starts in onStart, stops in onStop and is released in onDestroy, and a picture
 * from ImagePickerActivity can also be decoded and opened like a single read.
 */
package com.galsato.qrcode.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.text.ClipboardManager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.kongzue.dialog.v2.SelectDialog
import com.kyleduo.switchbutton.SwitchButton
import com.galsato.qrcode.R
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.statusbar.StatusBarCompat
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.ui.setting.VIPActivity
import com.galsato.qrcode.util.PermissionHelper

class QRCodeScanActivity : BaseActivity(), QRCodeView.Delegate, View.OnClickListener {

    lateinit var switchButton: SwitchButton
    lateinit var mZXingView: ZXingView
    lateinit var btFlash: Button
    lateinit var btCopy: ImageButton
    lateinit var btNext: ImageButton
    lateinit var continuousTextView: TextView
    /**
     * Mirrors the switch state; onScanQRCodeSuccess branches on it.
     */
    var continuous = false
    /**
     * Codes from continuous mode, in the order they were first read, each at most once.
     */
    val scannedCodes = ArrayList<String>()

    override fun initViews() {
        super.initViews()
        toolbar.inflateMenu(R.menu.menu_qrcode_scan)
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_more -> {
                    ActivityLauncher.startActivity(this, VIPActivity::class.java)
                }
                R.id.menu_photo_library -> {
                    ImagePickerActivity.startActivityForResult(this, false, MediaLibrary.TYPE_IMAGE, 1)
                }
            }
            true
        }

        StatusBarCompat.addStatusBarPadding(this, toolbar)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        tv_title.text = ""
        btCopy = findViewById(R.id.bt_copy)
        btNext = findViewById(R.id.bt_next)
        btCopy.setOnClickListener(this)
        btNext.setOnClickListener(this)
        continuousTextView = findViewById(R.id.tv_continuous)
        switchButton = findViewById(R.id.switch_button)
        switchButton.setOnCheckedChangeListener { _, isChecked ->
            continuous = isChecked
            if (continuous) {
                continuousTextView.visibility = View.VISIBLE
            } else {
                continuousTextView.visibility = View.INVISIBLE
            }
            // Turning the switch off hides the buttons but keeps scannedCodes, so turning it back
            // on shows them again for the earlier codes.
            if (continuous && scannedCodes.size != 0) {
                btNext.visibility = View.VISIBLE
                btCopy.visibility = View.VISIBLE
            } else {
                btNext.visibility = View.INVISIBLE
                btCopy.visibility = View.INVISIBLE
            }
        }
        btFlash = findViewById(R.id.bt_flash)
        mZXingView = findViewById(R.id.zxingview)
        initScanner()
        btFlash.setOnClickListener {
            try {
                if (btFlash.isSelected) {
                    mZXingView.closeFlashlight()
                } else {
                    mZXingView.openFlashlight()
                }
                // The button follows the flash only once the toggle has worked.
                btFlash.isSelected = !btFlash.isSelected
            } catch (e: Exception) {
            }
        }
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(50)
    }

    private fun initScanner() {
        mZXingView.setDelegate(this)
        mZXingView.scanBoxView.setTipText(getString(R.string.text_tip_scan_qr_code))
        // Decoding uses only the scan box area of the frame rather than the whole preview.
        mZXingView.scanBoxView.isOnlyDecodeScanBoxArea = true
        // Accepts all supported barcode types, with no extra decode hints.
        mZXingView.setType(BarcodeType.ALL, null)
    }

    /**
     * Returns true at once when AppConfig.isPremium is false, or when the switch is off or
     * AppSettings.hasVipAccess is true. Otherwise it shows a dialog whose confirm button opens
     * RewardVideoActivity, and it returns false right away without waiting for an answer, so the
     * copy or next action is dropped and must be tapped again.
     */
    fun canProceed(): Boolean {
        if (!AppConfig.isPremium) return true
        val hasVip = AppSettings.hasVipAccess()
        if (!switchButton.isChecked || hasVip) {
            return true
        } else {
            SelectDialog.show(this, "", getString(R.string.need_full_version),
                    getString(R.string.full_version),
                    getString(R.string.cancel)
            ) { _, _ ->
                ActivityLauncher.startActivity(this, RewardVideoActivity::class.java)
            }
            return false
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        ToastUtils.error(this, "").show()
    }

    /**
     * In continuous mode a repeat read returns early, so reading A, B, A lists "A\nB\n" and
     * vibrates twice, and the whole list text is rebuilt on each new code. In single mode every
     * read starts a new ScanResultActivity with a one-element list under "codes".
     */
    override fun onScanQRCodeSuccess(result: String) {
        if (continuous) {
            if (scannedCodes.contains(result)) return
            scannedCodes.add(result)
            vibrate()
            // The copy and next buttons appear with the first collected code.
            if (btNext.visibility != View.VISIBLE) {
                btNext.visibility = View.VISIBLE
                btCopy.visibility = View.VISIBLE
            }
            var text = ""
            for (code in scannedCodes) {
                text += code + "\n"
            }
            continuousTextView.text = text
        } else {
            val intent = Intent(this, ScanResultActivity::class.java)
            intent.putExtra("codes", arrayListOf(result))
            startActivity(intent)
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) return
        when (requestCode) {
            // Request code 1 is the one the photo library menu item passes to ImagePickerActivity;
            // the decode runs synchronously here.
            1 -> {
                val asset = data!!.getParcelableExtra<AssetInfo>("asset")!!
                val result = QRCodeDecoder.syncDecodeQRCode(asset.path)
                // A picture with no code ends with an error toast and no result screen.
                if (result == null || result.isEmpty()) {
                    ToastUtils.error(this, getString(R.string.detected_qrcode_error)).show()
                    return
                }
                val intent = Intent(this, ScanResultActivity::class.java)
                intent.putExtra("codes", arrayListOf(result))
                startActivity(intent)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_copy -> {
                // The empty check comes first, so the canProceed dialog never appears when there
                // is nothing to copy.
                if (scannedCodes.size == 0) return
                if (!canProceed()) return
                var text = ""
                for (code in scannedCodes) {
                    text += code + "\n"
                }
                // A missing clipboard service makes the copy a no-op, but the success toast still
                // shows.
                val manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                manager?.text = text
                ToastUtils.success(this, getString(R.string.copied)).show()
            }
            R.id.bt_next -> {
                if (scannedCodes.size == 0) return
                if (!canProceed()) return
                val intent = Intent(this, ScanResultActivity::class.java)
                // The list itself goes into the intent, one code per entry, in read order.
                intent.putExtra("codes", scannedCodes)
                startActivity(intent)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The scanner view is released before the activity's own teardown.
        mZXingView.onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            16 -> {
                // An empty result, as when the request is interrupted, is ignored; any denied
                // permission shows the tips dialog.
                if (grantResults.isEmpty()) {
                    return
                } else if (!PermissionHelper.isAllGranted(grantResults)) {
                    PermissionHelper.showPermissionTips(this, getString(R.string.open_permission_tips))
                }
            }
        }
    }

    /**
     * Camera use is paired with onStart and onStop, so the preview and recognition stop while the
     * screen is hidden and resume when it returns.
     */
    override fun onStart() {
        super.onStart()
        mZXingView.startCamera()
        mZXingView.startSpotAndShowRect()
    }

    override fun onStop() {
        mZXingView.stopCamera()
        super.onStop()
    }

    override val layoutResId get() = R.layout.activity_qrcode_scan
}
