/*
 * Scans QR codes from the back camera with CameraX: a preview feeds the PreviewView, and an image
 * analysis use case sends each decoded string to onResult. In single mode, onResult opens
 * ScanResultActivity with one code. In continuous mode, it gathers unique codes into a scrolling
 * list that the copy and next buttons act on. initViews must run first: it wires the views, asks
 * for the camera permission and binds the camera. cameraInfo and cameraControl are filled only
 * after binding, so tap-to-focus is attached at that point. scannedCodes, continuousMode and
 * isNavigating are shared by the scan callback, the switch and the buttons.
 */
package com.galsato.qrcode.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Vibrator
import android.text.ClipboardManager
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import com.kongzue.dialog.v2.SelectDialog
import com.kyleduo.switchbutton.SwitchButton
import com.galsato.qrcode.R
import com.galsato.qrcode.analyzer.MLQRcodeAnalyzer
import com.galsato.qrcode.statusbar.StatusBarCompat
import com.galsato.qrcode.media.MediaLibrary
import com.galsato.qrcode.model.AssetInfo
import com.galsato.qrcode.prefs.AppConfig
import com.galsato.qrcode.prefs.AppSettings
import com.galsato.qrcode.toast.ToastUtils
import com.galsato.qrcode.ui.setting.VIPActivity
import com.galsato.qrcode.util.PermissionHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class QRCodeScanActivityV2 : BaseActivity(), View.OnClickListener {

    lateinit var ivOutline: AppCompatImageView
    lateinit var ivFill: AppCompatImageView
    lateinit var ivScanline: AppCompatImageView
    lateinit var focusMarkerContainer: View

    /**
     * Single worker thread for frame analysis; created in initViews and shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    lateinit var viewFinder: PreviewView
    private var cameraInfo: CameraInfo? = null
    private var cameraControl: CameraControl? = null
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * Set when a single-mode result starts ScanResultActivity so later frames are ignored; cleared
     * again in onResume.
     */
    private var isNavigating: Boolean = false

    lateinit var continuousTextView: TextView
    lateinit var switchButton: SwitchButton
    var continuousMode: Boolean = false
    /**
     * Codes found in continuous mode, unique and in scan order; not cleared when the switch is
     * turned off, so they reappear when it is turned back on.
     */
    var scannedCodes: ArrayList<String> = arrayListOf()

    lateinit var btNext: ImageButton
    lateinit var btCopy: ImageButton
    lateinit var btFlash: Button

    override val layoutResId: Int get() {
        return R.layout.activity_qrscan_v2
    }

    /**
     * 触发对焦动画
     */
    private fun animateFocusMarker(x: Float, y: Float) {
        // 更新动画位置
        val size = focusMarkerContainer.width
        // Both axes subtract half the width, and size is an Int, so the half is rounded down:
        // width 121 and a touch at (300, 500) give translations (240, 440).
        val tx = x - size / 2
        val ty = y - size / 2
        focusMarkerContainer.translationX = tx
        focusMarkerContainer.translationY = ty

        // 暂停动画
        focusMarkerContainer.animate().setListener(null).cancel()
        ivFill.animate().setListener(null).cancel()

        ivFill.scaleX = 0.0f
        ivFill.scaleY = 0.0f
        ivFill.alpha = 1.0f

        focusMarkerContainer.scaleX = 1.36f
        focusMarkerContainer.scaleY = 1.36f
        focusMarkerContainer.alpha = 1.0f

        // The outline shrinks from 1.36x to 1x over 330 ms while the fill grows from nothing to
        // full size; each then fades out over 100 ms.
        focusMarkerContainer.animate()
            .scaleX(1.0f).scaleY(1.0f)
            .setStartDelay(0)
            .setDuration(330)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    focusMarkerContainer.animate().alpha(0.0f).setStartDelay(50).setDuration(100).setListener(null).start()
                }
            }).start()

        ivFill.animate()
            .scaleX(1.0f).scaleY(1.0f)
            .setDuration(330)
            .setListener(object : AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    ivFill.animate().alpha(0.0f).setDuration(100).setListener(null).start()
                }
            }).start()
    }

    /**
     * 处理扫描识别结果
     */
    private fun onResult(code: String?) {
        // Empty or null decodes are dropped before any state changes.
        if (code.isNullOrEmpty()) return
        if (isNavigating) return // Prevent multiple navigation triggers

        if (continuousMode) {
            // Skipping duplicates keeps each code in the list once and avoids a vibration per
            // repeated frame.
            if (scannedCodes.contains(code)) return // 过滤重复码

            // 震动提示
            scannedCodes.add(code)
            vibrate()
            // The buttons appear on the first code collected, so copy and next are never shown
            // with an empty list.
            if (btNext.visibility != View.VISIBLE) {
                btNext.visibility = View.VISIBLE
                btCopy.visibility = View.VISIBLE
            }

            var text = ""
            scannedCodes.forEach {item ->
                text += "$item\n"
            }

            continuousTextView.text = text

            // 滚动
            val contentHeight = continuousTextView.lineCount * continuousTextView.lineHeight
            // Keeps the newest line visible: 12 lines of 40 px in a 300 px view give a content
            // height of 480 and a scroll to 180.
            if (contentHeight > continuousTextView.height) {
                continuousTextView.scrollTo(0, contentHeight - continuousTextView.height)
            }
        } else {
            // Set before startActivity so frames that arrive before the screen is left cannot open
            // a second result screen.
            isNavigating = true
            // 跳转
            val intent = Intent(this, ScanResultActivity::class.java)
            intent.putExtra("codes", arrayListOf(code))
            startActivity(intent)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchFocus() {
        // The listener returns true for every event, so the PreviewView consumes all touches.
        viewFinder.setOnTouchListener { v, event ->
            val action = event.action
            // Only the finger going down focuses; moving and lifting it keep that focus running.
            if (action != MotionEvent.ACTION_DOWN) return@setOnTouchListener true
            animateFocusMarker(event.x, event.y)
            // The display-oriented factory maps the touch through the display's rotation.
            val factory = DisplayOrientedMeteringPointFactory(ViewCompat.getDisplay(viewFinder)!!, cameraInfo!!, viewFinder.width.toFloat(), viewFinder.height.toFloat())
            val point = factory.createPoint(event.x, event.y)
            // Autofocus and auto exposure use the same point, and the camera drops the region
            // after 5 seconds.
            val meteringAction = FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
                    .addPoint(point, FocusMeteringAction.FLAG_AE)
                    .setAutoCancelDuration(5, TimeUnit.SECONDS)
                    .build()
            try {
                cameraControl!!.startFocusAndMetering(meteringAction)
            }catch (e: ExecutionException){
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            true
        }
    }

    override fun initViews() {
        super.initViews()
        toolbar.inflateMenu(R.menu.scan)
        // The VIP menu item stays visible only when AppConfig.isPremium is true.
        if (!AppConfig.isPremium) {
            toolbar.menu.findItem(R.id.action_vip).isVisible = false
        }
        toolbar.setOnMenuItemClickListener {item ->
            when(item.itemId) {
                R.id.action_vip -> {
                    ActivityLauncher.startActivity(this, VIPActivity::class.java)
                }
                R.id.action_image -> {
                    // Request code 1 is the code onActivityResult checks for a picked image.
                    ImagePickerActivity.startActivityForResult(this, false, MediaLibrary.TYPE_IMAGE, 1)
                }
            }
            true
        }
        StatusBarCompat.addStatusBarPadding(this, toolbar)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        tv_title.text = ""

        // 下一步
        btCopy = findViewById(R.id.bt_copy)
        btNext = findViewById(R.id.bt_next)
        btCopy.setOnClickListener(this)
        btNext.setOnClickListener(this)

        // 连续扫描
        continuousTextView = findViewById(R.id.tv_continuous)
        continuousTextView.movementMethod = ScrollingMovementMethod.getInstance()

        switchButton = findViewById(R.id.switch_button)
        // The switch decides where new results go; the text list and buttons follow it, and the
        // buttons show only if codes were already collected.
        switchButton.setOnCheckedChangeListener { _, isChecked ->
            continuousMode = isChecked
            if (continuousMode) {
                continuousTextView.visibility = View.VISIBLE
            } else {
                continuousTextView.visibility = View.INVISIBLE
            }

            if (continuousMode && scannedCodes.size != 0) {
                btNext.visibility = View.VISIBLE
                btCopy.visibility = View.VISIBLE
            } else {
                btNext.visibility = View.INVISIBLE
                btCopy.visibility = View.INVISIBLE
            }
        }

        // 开灯
        btFlash = findViewById(R.id.bt_flash)

        // 扫描框
        focusMarkerContainer = findViewById(R.id.focus_marker_container)
        focusMarkerContainer.alpha = 0.0f
        ivFill = findViewById(R.id.iv_fill)
        ivOutline = findViewById(R.id.iv_outline)
        ivScanline = findViewById(R.id.iv_scan_line)

        viewFinder = findViewById(R.id.view_finder)

        // 初始化Camera的
        cameraExecutor = Executors.newSingleThreadExecutor()

        btFlash.setOnClickListener{ v ->
            try {
                // The button's selected state is the only record of whether the torch is on; each
                // click asks for the opposite state and then flips it.
                val isSelected = btFlash.isSelected

                if (isSelected) {
                    cameraControl?.enableTorch(false)
                } else {
                    cameraControl?.enableTorch(true)
                }

                btFlash.isSelected = !isSelected
            }catch (e: Exception) {
                return@setOnClickListener
            }
        }

        // Runs after all views are found, because the camera setup posts to viewFinder and the
        // scan callback uses the text view and buttons.
        requestCameraPermission()

        startScanLineAnimation()
    }

    @SuppressLint("CheckResult")
    private fun requestCameraPermission() {
        RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe{
                    // Posting waits until viewFinder is attached, so its display can be read for
                    // the metrics and rotation.
                    viewFinder.post {
                        val lensFacing = CameraSelector.LENS_FACING_BACK
                        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
                        val cameraProvideFuture = ProcessCameraProvider.getInstance(this)
                        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
                        val screenAspectRatio = computeAspectRatio(metrics.widthPixels, metrics.heightPixels)
                        val rotation = viewFinder.display.rotation

                        // The listener runs on the main executor, so binding, the camera fields
                        // and the touch listener are all set on the UI thread.
                        cameraProvideFuture.addListener({
                            val cameraProvider = cameraProvideFuture.get()
                            val preview = Preview.Builder()
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build()

                            preview.setSurfaceProvider(viewFinder.surfaceProvider)

                            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is
                            // busy, so decoding works on the newest frame rather than a backlog.
                            val imageAnalysis = ImageAnalysis.Builder()
                                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                .setTargetAspectRatio(screenAspectRatio)
                                .setTargetRotation(rotation)
                                .build()

                            imageAnalysis.setAnalyzer(cameraExecutor, MLQRcodeAnalyzer(::onResult))
                            this.imageAnalysis = imageAnalysis

                            // 解绑前需要清除所有
                            cameraProvider.unbindAll()

                            // A device with no back camera fails the selection; the screen stays open.
                            val camera = try { cameraProvider.bindToLifecycle(
                                    this,
                                    cameraSelector,
                                    preview,
                                    imageAnalysis)
                            } catch (e: IllegalArgumentException) {
                                return@addListener
                            }

                            cameraInfo = camera.cameraInfo
                            cameraControl = camera.cameraControl

                            // 触发对焦
                            setupTouchFocus()
                        }, ContextCompat.getMainExecutor(this))

                    }
                }
    }

    /**
     * When AppConfig.isPremium is false this always allows copy and next. Otherwise continuous
     * results are blocked without VIP access, and a dialog offers the VIP screen.
     */
    private val canProceed: Boolean
        @SuppressLint("CheckResult")
        get() {
            if (!AppConfig.isPremium) {
                return true
            }
            val hasVip = AppSettings.hasVipAccess()
            if (switchButton.isChecked && !hasVip) {
                // The dialog callback ignores which button it reports and opens VIPActivity.
                SelectDialog.show(this, "", getString(R.string.continuous_scan_error), getString(R.string.confirm), getString(R.string.cancel)) { dialog, which ->
                    ActivityLauncher.startActivity(this, VIPActivity::class.java)
                }
                return false
            }
            return true
        }

    private fun startScanLineAnimation() {
        // The scan line stays at its X position and moves from its layout position down by half
        // the parent's height.
        val translateAnimation = TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.5f)
        // Each sweep takes 5 seconds and reverses endlessly at a constant speed.
        translateAnimation.duration = 5000
        translateAnimation.repeatCount = Animation.INFINITE
        translateAnimation.repeatMode = Animation.REVERSE
        translateAnimation.interpolator = LinearInterpolator()
        ivScanline.animation = translateAnimation
    }

    /**
     * 短震动提示
     */
    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(50)
    }

    /**
     * 选择最接近屏幕比例的预览比例（4:3 或 16:9）
     */
    private fun computeAspectRatio(width: Int, height: Int): Int {
        // The long side over the short side makes the ratio independent of orientation. For
        // example, 1080x2340 gives 2.167, which is nearer 16/9 (0.389 away) than 4/3 (0.833 away),
        // so 16:9 is chosen. A tie goes to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The picker returns an AssetInfo under "asset", and its path is decoded as a QR
                // image.
                val asset = data!!.getParcelableExtra<AssetInfo>("asset")
                val result = QRCodeDecoder.syncDecodeQRCode(asset!!.path)
                if (result.isNullOrEmpty()) {
                    ToastUtils.error(this, getString(R.string.detected_qrcode_error)).show()
                } else {
                    val intent = Intent(this, ScanResultActivity::class.java)
                    // Uses the same "codes" extra and one-element list as a single-mode camera
                    // scan.
                    intent.putExtra("codes", arrayListOf(result))
                    startActivity(intent)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.bt_copy -> {
                // Both buttons do nothing on an empty list, then go through the canProceed check.
                if (scannedCodes.size == 0) return
                if (!canProceed) return
                // Each code is followed by a newline, the same layout as the on-screen list.
                var text = ""
                this.scannedCodes.forEach {item ->
                    text += "$item\n"
                }
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                clipboard?.text = text
                ToastUtils.makeText(this, getString(R.string.copied)).show()
            }
            R.id.bt_next -> {
                if (scannedCodes.size == 0) return
                if (!canProceed) return
                val intent = Intent(this, ScanResultActivity::class.java)
                // The whole collected list is passed; the list is not cleared, so returning keeps
                // the earlier codes.
                intent.putExtra("codes", scannedCodes)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // The analyzer is detached before the executor stops, so no further frames reach onResult
        // during teardown.
        imageAnalysis?.clearAnalyzer()
        cameraExecutor.shutdown()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // This handles only request code 16; an empty result array ends the handling without a
            // tip.
            16 -> {
                if (grantResults.isEmpty()) {
                    return
                }
                if (!PermissionHelper.isAllGranted(grantResults)) {
                    PermissionHelper.showPermissionTips(this, getString(R.string.open_permission_tips))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Coming back to this screen re-enables single-mode navigation, so scanning works again
        // after returning from the result screen.
        isNavigating = false
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
