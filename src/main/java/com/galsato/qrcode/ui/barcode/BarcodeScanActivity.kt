/*
 * Full-screen one-dimensional barcode scanner that decodes only inside the ZXingView scan box,
 * shows each decoded text in a TextView and vibrates briefly. The camera follows the activity: it
 * starts with spotting in onStart, stops in onStop and is released in onDestroy. For that reason
 * scanView must be found in setupUi, called from onCreate, before any of these run. After a
 * success, startSpot resumes scanning, so later results replace the text. Toolbar menu items
 * toggle the flashlight and share a rating link.
 */
package com.galsato.qrcode.ui.barcode

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.galsato.qrcode.R
import com.galsato.qrcode.statusbar.StatusBarCompat
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.ui.BaseActivity

class BarcodeScanActivity : BaseActivity(), QRCodeView.Delegate {

    private var resultView: TextView? = null
    private var scanView: ZXingView? = null
    /**
     * Local flag for the flashlight state. It starts false, so the first tap opens the light.
     */
    private var showFlashLight: Boolean = false

    override val layoutResId: Int
        get() = R.layout.activity_barscan

    public override fun onCreate(savedInstanceState: Bundle?) {
        // BaseActivity 已根据 layoutResId 设置布局并初始化 toolbar
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate because it relies on toolbar and tv_title set by
        // BaseActivity.initViews.
        setupUi()
    }

    override fun onDestroy() {
        scanView!!.onDestroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        scanView!!.startCamera()
        scanView!!.startSpotAndShowRect()
    }

    override fun onStop() {
        scanView!!.stopCamera()
        super.onStop()
    }


    private fun setupUi() {
        // Replaces the back arrow set by BaseActivity with a close icon.
        toolbar.setNavigationIcon(R.mipmap.ic_close)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar.inflateMenu(R.menu.menu_barscan)
        toolbar.setOnMenuItemClickListener {
            when(it.itemId) {
                R.id.menu_flash_light -> {
                    if(showFlashLight) {
                        showFlashLight = false
                        scanView!!.closeFlashlight()
                    }else{
                        showFlashLight = true
                        scanView!!.openFlashlight()
                    }
                }
                R.id.menu_share -> {
                    try {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.putExtra(Intent.EXTRA_TEXT, AppConfig.ratingUrl)
                        intent.type = "text/plain"
                        startActivity(Intent.createChooser(intent, getString(R.string.menu_share)))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Returning true marks every menu click as handled, including ids not matched above.
            true
        }

        StatusBarCompat.addStatusBarPadding(this, toolbar)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        tv_title.text = ""
        resultView = findViewById(R.id.result)
        scanView = findViewById(R.id.scan_view)
        setupScanner()
    }

    private fun vibrateDevice() {
        val vibrator = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(50)
    }

    private fun setupScanner() {
        scanView!!.setDelegate(this)
        scanView!!.getScanBoxView().setOnlyDecodeScanBoxArea(true)
        scanView!!.getScanBoxView().setOnlyDecodeScanBoxArea(true)
        scanView!!.changeToScanBarcodeStyle()
        // Restricts decoding to one-dimensional barcode formats.
        scanView!!.setType(BarcodeType.ONE_DIMENSION, null)
    }

    override fun onScanQRCodeOpenCameraError() {
        ToastUtils.makeText(this, "").show()
    }

    override fun onScanQRCodeSuccess(result: String) {
        resultView!!.text = result
        vibrateDevice()
        // Resumes spotting so the next barcode in view is read as well.
        scanView!!.startSpot()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // Appended to the scan box tip while the scene is dark, and cut off again when it
        // brightens.
        val isDarkText = "\n环境过暗，请打开闪光灯"
        val tipText = scanView!!.getScanBoxView().tipText

        if (isDark) {
            // The contains check stops repeated dark callbacks from appending the hint more than
            // once.
            if (!tipText.contains(isDarkText)) {
                scanView!!.getScanBoxView().tipText = tipText + isDarkText
            }
        } else {
            if (tipText.contains(isDarkText)) {
                // Keeps only the text before the hint. For example, tip "A" plus the hint becomes
                // "A" again.
                val finalTipText = tipText.substring(0, tipText.indexOf(isDarkText))
                scanView!!.getScanBoxView().tipText = finalTipText
            }
        }
    }
}
